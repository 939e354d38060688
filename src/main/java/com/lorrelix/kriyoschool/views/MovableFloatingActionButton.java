/*
 * Handles its own touch stream. ACTION_DOWN records the raw screen point and the offset from that
 * point to the view's position. Each ACTION_MOVE places the view at the finger plus that offset,
 * clamped to the parent, and ACTION_UP chooses between a click and a finished drag. Raw
 * coordinates are used because the view moves during the drag, and that movement would shift
 * coordinates taken relative to it.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating button the user can drag anywhere inside its parent. A touch that moves less than
 * the touch slop counts as a click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    /**
     * The finger's screen position at ACTION_DOWN, compared with the ACTION_UP position to tell a
     * tap from a drag.
     */
    private float downRawX, downRawY;
    /**
     * The offset from the finger to the view's x/y, kept for the whole drag so the view does not
     * jump under the finger: with the view at x 300 and the finger down at 340, dX is -40, and a
     * move to 400 places the view at 360.
     */
    private float dX, dY;

    public MovableFloatingActionButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                // Returning true claims the gesture, so the following MOVE and UP events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                if (parent == null) {
                    return true;
                }
                // Clamped to between 0 and the parent's width minus the button's width, so the
                // button stays fully inside its parent.
                float newX = Math.max(0, Math.min(parent.getWidth() - view.getWidth(), event.getRawX() + dX));
                float newY = Math.max(0, Math.min(parent.getHeight() - view.getHeight(), event.getRawY() + dY));
                // A zero-length animation moves the view at once.
                view.animate().x(newX).y(newY).setDuration(0).start();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getRawX() - downRawX) < slop && Math.abs(event.getRawY() - downRawY) < slop) {
                    // performClick runs the normal OnClickListener, because this touch listener
                    // consumes the events that would otherwise trigger it.
                    return performClick();
                }
                // A drag ends here without a click.
                return true;
            default:
                return false;
        }
    }
}
