/*
 * Draws two concentric filled circles behind the normal text. The outer one is in strokeColor, and
 * the inner one is in solidColor and smaller by strokeWidth, so the rim left visible serves as the
 * outline. onMeasure makes the view square by taking the larger measured side, and onDraw takes
 * the radius from the smaller side. The three setters change the drawing inputs and invalidate, so
 * the next draw uses them.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn centred in a filled circle with an outline, used for counts. The view is kept
 * square so the circle fits it.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;
    /**
     * Both colours start at 0, which is fully transparent, until their setters are called.
     */
    private int strokeColor;
    private int solidColor;

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // The outline defaults to 1dp, since the density is the number of pixels in one dp.
        strokeWidth = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, text measured at 40x24 px becomes 40x40, so the circle has room for the
        // wider side.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(strokeColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(solidColor);
        // Math.max keeps the inner radius from going negative when the outline is wider than the
        // radius, in which case only the outer circle shows; for example, radius 20 with
        // strokeWidth 3 px gives an inner radius of 17.
        canvas.drawCircle(cx, cy, Math.max(0, radius - strokeWidth), paint);
        // The text is drawn last so that it sits on top of both circles.
        super.onDraw(canvas);
    }

    /**
     * Width of the outline in dp.
     */
    public void setStrokeWidth(int dp) {
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setSolidColor(int color) {
        solidColor = color;
        invalidate();
    }
}
