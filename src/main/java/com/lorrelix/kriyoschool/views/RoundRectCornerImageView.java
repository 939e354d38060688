/*
 * Clips each draw of the image to a rounded rectangle the size of the view, runs the normal image
 * drawing inside that clip, then restores the canvas.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundRectCornerImageView extends AppCompatImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * The corner radius is 8dp converted to pixels, and nothing here changes it after
     * construction.
     */
    private float radius;

    public RoundRectCornerImageView(Context context) {
        super(context);
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so a resize is picked up with
        // no extra handling.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip limited to the image drawing done here.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
