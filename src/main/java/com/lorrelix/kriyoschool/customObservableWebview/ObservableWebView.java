/*
 * Records vertical scroll in onScrollChanged and touch state in onTouchEvent, and passes both to a
 * list of callbacks. A down touch sets firstScroll and dragging and resets the direction to STOP.
 * The next scroll change reports firstScroll as true once and then clears it. Up or cancel clears
 * dragging and reports the last direction, which stays STOP if no scroll followed the down. Each
 * dispatch walks a copy of the list, so a callback may add or remove callbacks while it runs.
 */
package com.lorrelix.kriyoschool.customObservableWebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that reports its scrolling to {@link ObservableScrollViewCallbacks}: every scroll
 * change, the start of a touch, and its end with the direction of the last scroll (UP while the
 * page moves up, that is, the scroll position grows).
 */
public class ObservableWebView extends WebView implements Scrollable {

    /**
     * Holds no duplicates, because addScrollViewCallbacks checks contains first. Calls go out in
     * the order the callbacks were added.
     */
    private final List<ObservableScrollViewCallbacks> callbacks = new ArrayList<>();
    private ViewGroup touchInterceptionViewGroup;
    /**
     * The previous top offset, used to find the direction. For example, going from 100 to 140
     * gives UP and from 140 to 90 gives DOWN. An equal value keeps the last direction.
     */
    private int prevScrollY;
    private int scrollY;
    private boolean firstScroll;
    private boolean dragging;
    private ScrollState scrollState = ScrollState.STOP;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollY = t;
        if (t > prevScrollY) {
            scrollState = ScrollState.UP;
        } else if (t < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = t;
        for (ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onScrollChanged(t, firstScroll, dragging);
        }
        // Only the first scroll change after a down touch sees true. firstScroll is false until
        // the first down touch.
        firstScroll = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstScroll = true;
                dragging = true;
                // Resets the direction so that a tap with no scroll reports STOP on release.
                scrollState = ScrollState.STOP;
                if (touchInterceptionViewGroup != null) {
                    // The page keeps the gesture; the given parent must not take it over.
                    touchInterceptionViewGroup.requestDisallowInterceptTouchEvent(true);
                }
                for (ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                for (ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onUpOrCancelMotionEvent(scrollState);
                }
                break;
            default:
                break;
        }
        // Always hands the event to WebView, so the page still scrolls and takes taps; this class
        // only watches.
        return super.onTouchEvent(event);
    }

    @Override
    @Deprecated
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // Replaces every registered callback with this one; passing null leaves the list empty.
        callbacks.clear();
        if (listener != null) {
            callbacks.add(listener);
        }
    }

    @Override
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    @Override
    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks.remove(listener);
    }

    @Override
    public void clearScrollViewCallbacks() {
        callbacks.clear();
    }

    @Override
    public void scrollVerticallyTo(int y) {
        // Vertical only: x is forced to 0.
        scrollTo(0, y);
    }

    @Override
    public int getCurrentScrollY() {
        // Returns the last offset seen by onScrollChanged, not getScrollY. It is 0 until the first
        // scroll change.
        return scrollY;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionViewGroup = viewGroup;
    }
}
