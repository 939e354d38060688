package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorrelix.kriyoschool.interfaces.RemainedTextClickListener;

/**
 * Shows a long text cut short with a "… more" tail. Tapping the text reports to the listener set
 * with makeNewListener, which decides what the rest of the text is used for.
 */
public class ReadMoreTextView extends AppCompatTextView {

    private static final int TRIM_LENGTH = 120;
    private static final String MORE = "… more";

    public ReadMoreTextView(Context context) {
        super(context);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every setText goes through here. Text over 120 characters is cut, and getText() then returns
     * the cut text with its tail; the full text is not kept by this view.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.length() > TRIM_LENGTH) {
            // Keeps any spans that lie in the first 120 characters. E.g. a 200-character text
            // shows as 120 characters plus "… more", 126 in all.
            SpannableStringBuilder trimmed = new SpannableStringBuilder(text, 0, TRIM_LENGTH);
            int start = trimmed.length();
            trimmed.append(MORE);
            // The tail takes the default link colour when one is set, otherwise the current text
            // colour.
            int linkColor = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
            trimmed.setSpan(new ForegroundColorSpan(linkColor), start, trimmed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(trimmed, type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * Replaces the listener told when the text is tapped.
     */
    public void makeNewListener(final RemainedTextClickListener listener) {
        // A null listener removes the click handler altogether.
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemainedTextClicked();
            }
        });
    }
}
