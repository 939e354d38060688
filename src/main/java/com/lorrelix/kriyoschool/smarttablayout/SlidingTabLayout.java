/*
 * Mirrors a ViewPager's pages as a strip of tab views and keeps the two in step in both
 * directions. Tapping a tab moves the pager, and the pager's page-change listener marks the
 * matching tab and scrolls it toward the centre. setViewPager must run after the pager has its
 * adapter, because the tabs are built once from the adapter's count and titles. Later badge and
 * color calls find tabs by their position in the strip.
 */
package com.lorrelix.kriyoschool.smarttablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.kriyoschool.R;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled with the pages' titles. Each tab
 * can carry a small count badge set with showMsg.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private int countTextColor = Color.WHITE;
    private int countTextBgColor = Color.RED;
    /**
     * One listener instance is kept so that setViewPager can remove it from a previous pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager stops its page changes from moving this strip's selection.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Tabs are built once here; if the adapter's page count changes later, setViewPager has to
        // be called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = inflater.inflate(R.layout.sliding_tab_layout_tab, tabStrip, false);
            ((TextView) tab.findViewById(R.id.sliding_tab_title)).setText(adapter.getPageTitle(i));
            styleBadge((TextView) tab.findViewById(R.id.sliding_tab_count));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the tab gets marked when the pager reports the page
                    // through pageListener.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // The listener reports only later page changes, so the pager's current page is marked
        // here.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.findViewById(R.id.sliding_tab_indicator).setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the tab sits centred. With the tab at left 600 and width 200 in a view
            // 1000 wide, the target is 600 - (1000 - 200) / 2 = 200. Tabs near the start would
            // give a negative value, which is clamped to 0.
            smoothScrollTo(Math.max(0, selected.getLeft() - (getWidth() - selected.getWidth()) / 2), 0);
        }
    }

    private void styleBadge(TextView badge) {
        GradientDrawable background = new GradientDrawable();
        // A 100dp corner radius rounds the ends of the badge background into a pill shape.
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        background.setColor(countTextBgColor);
        badge.setBackground(background);
        badge.setTextColor(countTextColor);
    }

    private TextView badgeAt(int position) {
        View tab = tabStrip.getChildAt(position);
        // Returns null for a position with no tab, which showMsg treats as nothing to do.
        return tab == null ? null : (TextView) tab.findViewById(R.id.sliding_tab_count);
    }

    /**
     * Shows a number on the badge of the tab at this position.
     */
    public void showMsg(int position, int count) {
        showMsg(position, String.valueOf(count));
    }

    /**
     * Shows a text on the badge of the tab at this position.
     */
    public void showMsg(int position, CharSequence text) {
        TextView badge = badgeAt(position);
        if (badge != null) {
            badge.setText(text);
            badge.setVisibility(VISIBLE);
        }
    }

    public void setCountTextColor(int color) {
        countTextColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // The new color is applied to existing badges here and, through the field, to tabs
            // built later.
            styleBadge(badgeAt(i));
        }
    }

    public void setCountTextBgColor(int color) {
        countTextBgColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            styleBadge(badgeAt(i));
        }
    }
}
