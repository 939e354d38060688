/*
 * Draws the text through a three-stop gradient (text colour, white, text colour) and slides that
 * gradient sideways on every animation frame, so a white band passes over the text. onSizeChanged
 * builds the gradient for the new width. onAttachedToWindow starts a repeating animator that sets
 * offset and redraws. onDraw applies offset as the gradient's translation before the text is
 * drawn, and detaching cancels the animator.
 */
package com.lorrelix.kriyoschool.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view with a light band sweeping across its text while it is on screen.
 */
public class ShimmerTextView extends AppCompatTextView {

    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private ValueAnimator animator;
    private float offset;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        // The gradient spans x = -w to 0, left of the text. CLAMP paints everything past it in the
        // edge colour, which is the text colour, so the text looks plain until the band is moved
        // over it.
        gradient = new LinearGradient(-w, 0, 0, 0, new int[]{color, Color.WHITE, color},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // offset runs from 0 to 2 × width in each 1.5 s cycle. With width 200 and fraction
                // 0.5 it is 200, which puts the band over 0..200 with white at x = 100.
                offset = (float) animation.getAnimatedValue() * getWidth() * 2;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradient != null) {
            // The shift is set before super.onDraw so the text is drawn at this frame's position.
            matrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(matrix);
        }
        super.onDraw(canvas);
    }
}
