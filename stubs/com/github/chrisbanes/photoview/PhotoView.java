// Stand-in for PhotoView (com.github.chrisbanes:PhotoView): an ImageView that, when zoomable,
// scales with a pinch between 1x and 3x; not the real library.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private boolean zoomable = true;
    private final ScaleGestureDetector pinch;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch scales the whole view about its centre, with no panning or double-tap.
                // PhotoView instead zooms the image through a matrix and also supports dragging.
                float scale = Math.max(1f, Math.min(3f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return zoomable ? pinch.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
