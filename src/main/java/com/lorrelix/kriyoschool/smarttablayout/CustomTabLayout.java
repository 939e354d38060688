/*
 * Builds a horizontally scrolling strip of tab views from a list of CCTV links and keeps one of
 * them marked. setData rebuilds the strip and may pick a starting tab by label. Each tab's click
 * handler marks it through selectTab and then tells the single registered listener. Tabs are added
 * in list order, so a child's index in the strip equals the link's position in the list.
 */
package com.lorrelix.kriyoschool.smarttablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.CCTVModel;

import java.util.ArrayList;

/**
 * A scrollable row of tabs, one per CCTV link, titled with the links' labels. Tapping a tab marks
 * it and reports its position.
 */
public class CustomTabLayout extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private final LinearLayout tabStrip;
    private OnTabClickListener listener;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows one tab per link, marking the one whose label is selLabel and reporting it to the
     * listener as if tapped (so its stream opens); null removes all tabs.
     */
    public void setData(ArrayList<CCTVModel.CCTVLinks> links, String selLabel) {
        // Clearing first lets setData be called again with a new list without leaving old tabs
        // behind.
        tabStrip.removeAllViews();
        if (links == null) {
            return;
        }
        int selected = -1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < links.size(); i++) {
            final int position = i;
            String label = links.get(i).getLabel();
            View tab = inflater.inflate(R.layout.custom_tab_layout_tab, tabStrip, false);
            ((TextView) tab.findViewById(R.id.custom_tab_title)).setText(label);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is marked before the listener runs, so the strip already shows the
                    // new choice when the listener reacts.
                    selectTab(position);
                    if (listener != null) {
                        listener.onTabClicked(position);
                    }
                }
            });
            tabStrip.addView(tab);
            // Only the first tab whose label equals selLabel is chosen. With labels Gate, Hall,
            // Gate and selLabel Gate, tab 0 is picked. A null label never matches, and with no
            // match selected stays -1.
            if (label != null && label.equals(selLabel) && selected < 0) {
                selected = i;
            }
        }
        // With no match, no tab is marked and the listener is not called.
        if (selected >= 0) {
            selectTab(selected);
            if (listener != null) {
                listener.onTabClicked(selected);
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // INVISIBLE rather than GONE keeps the indicator's space, so tab sizes don't shift
            // between selections.
            tab.findViewById(R.id.custom_tab_indicator).setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
    }
}
