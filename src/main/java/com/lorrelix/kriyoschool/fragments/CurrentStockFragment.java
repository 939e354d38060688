/*
 * Hosts the current stock screen: a ViewPager with two tabs, one for stock items only and one for
 * bundles with stock, plus an indicator view positioned by hand to follow the pager's scroll. On
 * view creation it locks the activity to portrait and adjusts the activity's header. The edit
 * button opens UpdateStockQuanFrag, and the bundles page shows or hides it through the public
 * editFab field.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.TabFragmentAdapter;

public class CurrentStockFragment extends Fragment {
    private ViewPager mViewPager;
    private TabLayout mTabs;
    private View mIndicator;
    /**
     * Width of one tab in pixels, set after layout; it is both the indicator's width and the step
     * of its left offset.
     */
    private int indicatorWidth;
    /**
     * Public so the bundles page can show or hide it; assigned at the end of initView.
     */
    public FloatingActionButton editFab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.current_stock_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Locks portrait, hides the profile picture and icon row, locks the drawer and sets the
        // title.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Current Stock Items");
        }

        initView(view);
        // size the tab indicator to one tab's width once the layout is measured
        mTabs.post(new Runnable() {
            @Override
            public void run() {
                // Posting waits for layout so the width is measured; for example, 1080 px over 2
                // tabs gives 540 px.
                indicatorWidth = mTabs.getWidth()/ mTabs.getTabCount();
                FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
                indicatorParams.width = indicatorWidth;
                mIndicator.setLayoutParams(indicatorParams);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
                // The margin follows the scroll: at position 0 with offset 0.5 and a 540 px
                // indicator it is 270 px, halfway toward the second tab.
                params.leftMargin = (int) ((positionOffset + position) * indicatorWidth);
                mIndicator.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Replaces this screen with the quantity update screen through the activity.
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    ((MainActivity)getActivity()).replaceFragment(new UpdateStockQuanFrag());
            }
        });
    }

    private void initView(View v) {
        mTabs = v.findViewById(R.id.tab);
        mIndicator = v.findViewById(R.id.indicator);
        mViewPager = v.findViewById(R.id.viewPager);
        // Pages are added to the child fragment manager so they belong to this fragment; the order
        // of addFragment calls sets the tab order and titles.
        TabFragmentAdapter pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());

        pagerAdapter.addFragment(CurrentStockItemsFragment.newInstance(),"Only Stocks");
        pagerAdapter.addFragment(CurrentBundlesAndItemsFragment.newInstance(),"Bundles & Stocks");
        mViewPager.setAdapter(pagerAdapter);
        mTabs.setupWithViewPager(mViewPager);
        editFab = v.findViewById(R.id.fab);
    }
}
