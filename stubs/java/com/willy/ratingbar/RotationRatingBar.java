// Stand-in for SimpleRatingBar's rotating-star rating bar (com.willy.ratingbar), which is not served anywhere
// here: the plain five-star bar, without the animation.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class RotationRatingBar extends BaseRatingBar {
    public RotationRatingBar(Context context) {
        super(context);
    }

    public RotationRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
