// Stand-in for the Google Maps SDK's GoogleMap: keeps the markers, polylines, camera and UI
// settings the app sets, and draws the lines and markers plainly on a View (Web-Mercator
// projection around the camera target, no map tiles); not the real SDK.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final View view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        // The view handles no touch, so the map never pans or zooms by gesture, whatever the
        // UiSettings say.
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                render(canvas);
            }
        };
    }

    public final Marker addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
        return new Marker(options);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, view, polylines);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.move.apply(camera, view);
        view.invalidate();
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // This is only stored, so no location dot is drawn and no permission is checked. The SDK
        // throws SecurityException when location permission is missing.
        myLocationEnabled = enabled;
    }

    static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    static double mercatorY(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private float[] toScreen(LatLng p) {
        // The projection ignores the camera's tilt and bearing, which the SDK applies.
        double scale = 256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
        return new float[]{(float) (view.getWidth() / 2.0 + (mercatorX(p) - mercatorX(camera.target)) * scale),
                (float) (view.getHeight() / 2.0 + (mercatorY(p) - mercatorY(camera.target)) * scale)};
    }

    private void render(Canvas canvas) {
        float density = view.getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.rgb(232, 228, 216));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : polylines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                float[] xy = toScreen(p);
                if (path.isEmpty()) path.moveTo(xy[0], xy[1]);
                else path.lineTo(xy[0], xy[1]);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        for (MarkerOptions marker : markers) {
            if (marker.getPosition() == null) continue;
            float[] xy = toScreen(marker.getPosition());
            paint.setColor(Color.HSVToColor(new float[]{marker.getIcon() == null ? 0 : marker.getIcon().hue, 1, 1}));
            canvas.drawCircle(xy[0], xy[1], 6 * density, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), xy[0] + 8 * density, xy[1], paint);
            }
        }
    }
}
