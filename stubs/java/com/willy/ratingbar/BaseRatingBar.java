// Stand-in for SimpleRatingBar's star rating bar (com.willy.ratingbar), which is not served anywhere here.
// Five stars in a row; a tap on a star sets the rating to that star and tells the listener (fromUser true).
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseRatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;
    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    /**
     * Always five stars, and layout attributes reach only LinearLayout, unlike the library bar,
     * which reads its star count from them.
     */
    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < STARS; i++) {
            final int value = i + 1;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(32);
            star.setPadding(8, 0, 8, 0);
            star.setContentDescription(value + " star");
            star.setOnClickListener(v -> {
                setRating(value);
                if (listener != null) listener.onRatingChange(this, rating, true);
            });
            addView(star);
        }
        paint();
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        paint();
    }

    public float getRating() {
        return rating;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void paint() {
        // Rating 2.5 colours three whole stars; the library draws a partial star.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? Color.parseColor("#FFB300") : Color.parseColor("#BDBDBD"));
        }
    }
}
