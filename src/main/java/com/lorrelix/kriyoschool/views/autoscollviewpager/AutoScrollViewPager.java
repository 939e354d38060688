/*
 * Advances the pager one page every four seconds through a self-rescheduling runnable posted to
 * the main thread's handler. running is set by onResume and cleared by onPause, and it decides
 * whether schedule posts again. Touches and detaching only remove the pending post.
 */
package com.lorrelix.kriyoschool.views.autoscollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager that moves to the next page every few seconds, wrapping from the last page to the
 * first. It runs between the host's onResume and onPause and pauses while the user touches it.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL_MS = 4000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps: with 5 pages, page 4 goes to page 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reschedules even with 0 or 1 pages, so pages added later start moving without
            // another onResume.
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void schedule() {
        // Removing first keeps at most one pending advance, so repeated calls do not speed the
        // pager up.
        handler.removeCallbacks(next);
        if (running) {
            handler.postDelayed(next, INTERVAL_MS);
        }
    }

    public void onResume() {
        running = true;
        schedule();
    }

    public void onPause() {
        running = false;
        handler.removeCallbacks(next);
    }

    public void onDestroy() {
        onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger held down stops the timer. Lifting or cancelling restarts the full
            // interval, but only while running.
            handler.removeCallbacks(next);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending advance so the runnable does not run on a detached view.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
