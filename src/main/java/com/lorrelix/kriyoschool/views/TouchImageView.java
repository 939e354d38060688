/*
 * Zooms the image by scaling the view itself and pans it by moving the view's translation. Every
 * touch goes to a pinch detector and a tap detector before drags are handled. scale is shared by
 * the pinch handler, the double-tap reset, drag handling and the pager check. clampTranslation
 * keeps translation within the bounds the current scale allows.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can zoom with two fingers (1x to 4x) and pan while zoomed; a double tap
 * goes back to 1x. A single tap is a click.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private float scale = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The product is clamped to 1..4. At scale 3 a factor of 1.5 gives 4.5, which is
                // stored as 4, and a pinch below 1 stays at 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                // Shrinking lowers the allowed pan, so the current translation is clamped again.
                clampTranslation();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scale = 1f;
                setScaleX(1f);
                setScaleY(1f);
                setTranslationX(0);
                setTranslationY(0);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves while panning,
                // which would shift view-relative coordinates under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed, not during a pinch, and not right after a finger lift
                // (lastX is NaN). The position is still recorded so the next move pans from here.
                if (scale > 1f && !scaleDetector.isInProgress() && !Float.isNaN(lastX)) {
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                    clampTranslation();
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the last recorded point may belong to the other
                // finger, so the next move is skipped instead of jumping.
                lastX = Float.NaN;
                lastY = Float.NaN;
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // While zoomed the pager leaves horizontal drags to the image.
        return scale > 1f || super.canScrollHorizontally(direction);
    }

    private void clampTranslation() {
        // With the default centre pivot, the scaled view overhangs each side by size × (scale − 1)
        // / 2. Width 400 at scale 2 allows translation from −200 to 200, so no gap opens at an
        // edge.
        float maxX = (getWidth() * (scale - 1f)) / 2f;
        float maxY = (getHeight() * (scale - 1f)) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
    }
}
