// Stand-in for the Google Maps SDK's Polyline: a line GoogleMap keeps and draws; setting its
// points or removing it redraws the map view; not the real SDK.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final View mapView;
    private final List<Polyline> mapLines;
    private List<LatLng> points = new ArrayList<>();

    /** Stand-in plumbing: made by GoogleMap.addPolyline, which keeps it in mapLines and draws it on mapView. */
    public Polyline(PolylineOptions options, View mapView, List<Polyline> mapLines) {
        this.options = options;
        this.mapView = mapView;
        this.mapLines = mapLines;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        mapView.invalidate();
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public void remove() {
        mapLines.remove(this);
        mapView.invalidate();
    }
}
