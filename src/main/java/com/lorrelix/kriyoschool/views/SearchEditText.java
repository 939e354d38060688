/*
 * Adds two compound drawables to an edit text and routes taps on them to OnSearchClickListener.
 * updateIcons resets the icons on every text change, when the listener is set and after a clear,
 * and the clear icon depends on both the text and isShowNormal. Touch handling looks only at
 * ACTION_UP. In right-to-left layouts x is mirrored so the end icon is always tested on its own
 * side, and a hit on either icon consumes the event. An editor action listener installed in init
 * catches the keyboard's search key.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.lorrelix.kriyoschool.R;

/**
 * A search box: a search icon at the start and a clear icon at the end. Tapping the search icon
 * or the keyboard's search key reports onSearchClick; tapping the clear icon empties the box and
 * reports onClerClick. The clear icon shows while there is text or while isShowNormal is set (a
 * search is applied).
 */
public class SearchEditText extends AppCompatEditText {

    public interface OnSearchClickListener {
        void onSearchClick(android.view.View view);

        void onClerClick();
    }

    /**
     * Set by the screens while a search string is applied to their list.
     */
    public boolean isShowNormal;

    /**
     * May be null, so every call through it checks first.
     */
    private OnSearchClickListener listener;
    private Drawable searchIcon;
    private Drawable clearIcon;

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        searchIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_edit_text_search);
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_edit_text_clear);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setCompoundDrawablePadding((int) (8 * getResources().getDisplayMetrics().density));
        // Installed through super; a later setOnEditorActionListener call on this view replaces
        // it, which would stop search-key reports.
        super.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) {
                        listener.onSearchClick(SearchEditText.this);
                    }
                    // The search action counts as handled even when no listener is set.
                    return true;
                }
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcons();
            }
        });
        // Sets the first icons: with empty text and isShowNormal false, only the search icon
        // shows.
        updateIcons();
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
        updateIcons();
    }

    private void updateIcons() {
        // If the search drawable could not be loaded, the icons are left as they are.
        if (searchIcon == null) {
            return;
        }
        // isShowNormal keeps the clear icon on an empty box while a search is applied, so it can
        // still be cleared.
        boolean showClear = isShowNormal || (getText() != null && getText().length() > 0);
        // Relative placement puts search at the start and clear at the end in either layout
        // direction.
        setCompoundDrawablesRelativeWithIntrinsicBounds(searchIcon, null, showClear ? clearIcon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawablesRelative();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // In RTL the end icon is on the left, so x is measured from the right edge; for
            // example, with width 500 a touch at 20 becomes 480.
            float x = rtl ? getWidth() - event.getX() : event.getX();
            // The clear zone is the end padding plus the icon width, counted from the far edge:
            // with width 500, padding 16 and a 24 px icon, x must be at least 460. drawables[2] is
            // null while the clear icon is hidden, so taps there are then ordinary text taps.
            if (drawables[2] != null && x >= getWidth() - getPaddingEnd() - drawables[2].getBounds().width()) {
                setText("");
                // setText("") has already run updateIcons through the watcher while isShowNormal
                // was still set, so the icons are updated again after clearing the flag to hide
                // the clear icon.
                isShowNormal = false;
                updateIcons();
                if (listener != null) {
                    listener.onClerClick();
                }
                return true;
            }
            // The search zone runs from the start edge to the start padding plus the icon width.
            if (drawables[0] != null && x <= getPaddingStart() + drawables[0].getBounds().width()) {
                if (listener != null) {
                    listener.onSearchClick(this);
                }
                return true;
            }
        }
        // Other events, including DOWN and MOVE, keep the normal cursor and selection behaviour.
        return super.onTouchEvent(event);
    }
}
