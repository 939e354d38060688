package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that draws a fixed prefix (a currency symbol) in front of what the user types.
 * The prefix is only drawn; getText() holds the typed value alone.
 */
public class PrefixedEditText extends AppCompatEditText {

    private String prefix = "";
    private int basePaddingLeft = -1;

    public PrefixedEditText(Context context) {
        super(context);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        // The padding from before the first call is kept, so a later setPrefix replaces the room
        // for the prefix instead of adding more.
        if (basePaddingLeft < 0) {
            basePaddingLeft = getPaddingLeft();
        }
        // A 4dp gap between the prefix and the text, only when there is a prefix.
        int gap = this.prefix.isEmpty() ? 0 : (int) (4 * getResources().getDisplayMetrics().density);
        int prefixWidth = (int) Math.ceil(getPaint().measureText(this.prefix));
        setPadding(basePaddingLeft + prefixWidth + gap, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prefix.isEmpty()) {
            getPaint().setColor(getCurrentTextColor());
            // basePaddingLeft is always set by now, because the prefix is only non-empty after
            // setPrefix. Adding getScrollX cancels the scroll applied to the canvas, so the prefix
            // stays put while the text scrolls. It is drawn on the first line's baseline.
            canvas.drawText(prefix, basePaddingLeft + getScrollX(), getLineBounds(0, null), getPaint());
        }
    }
}
