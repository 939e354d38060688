/*
 * Shows school updates on two swipeable pages, one for items from parents and one for items from
 * the school. onCreate copies both lists from the fragment arguments and builds the page items.
 * onViewCreated restyles the host MainActivity, attaches the pages to a ViewPager and tab strip,
 * and opens the page named by the "type" argument. onPrepareOptionsMenu shows the "dateSt"
 * argument in the toolbar's time item.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.models.HomepageDetailsModel;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class HomePageDetailsMainFrag extends Fragment {
    private FloatingActionButton fab;
    private MypagerAdapter mPagerAdapter;
    private ArrayList<PagerItem> pagerItems = new ArrayList<>();
    private ArrayList<HomepageDetailsModel> fromSchoolList = new ArrayList<>();
    private ArrayList<HomepageDetailsModel> fromParentsList = new ArrayList<>();
    /**
     * type picks the opening page and dateSt is the label for the menu; both stay null when no
     * arguments are supplied.
     */
    private String type = null, dateSt = null;
    public SmartTabLayout viewPagerTab;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle b = getArguments();
        // The lists are emptied first so they hold only the contents copied from the current
        // arguments.
        fromSchoolList.clear();
        fromParentsList.clear();
        if (b != null) {
            type = b.getString("type");
            fromSchoolList.addAll(b.getParcelableArrayList("schlist"));
            fromParentsList.addAll(b.getParcelableArrayList("parlist"));
            dateSt = b.getString("dateSt");
        }
        // The order of these two adds fixes the page indexes, parents at 0 and school at 1, which
        // the setCurrentItem calls in onViewCreated rely on. Both pages get section number 0, so
        // only their titles tell them apart.
        pagerItems.add(new PagerItem("From Parents", HomepageDetailsFrag.newInstance(0, "From Parents", fromParentsList)));
        pagerItems.add(new PagerItem("From School", HomepageDetailsFrag.newInstance(0, "From School", fromSchoolList)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homefragmentmain, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Updates");

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With two pages, a limit of one keeps both page fragments alive while swiping between
        // them.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager.setAdapter(mPagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        mPagerAdapter.notifyDataSetChanged();
        // Only an exact, case-sensitive match with "From School" opens page 1; any other string,
        // such as "From Parents", opens page 0.
        if (type.equals("From School"))
            viewPager.setCurrentItem(1);
        else
            viewPager.setCurrentItem(0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu must contain ev_time with an action view holding ev_time_text and icon. The
        // icon is hidden so that only the date text shows.
        MenuItem item = menu.findItem(R.id.ev_time);
        item.setVisible(true);
        final TextView evTime = (TextView) item.getActionView().findViewById(R.id.ev_time_text);
        final ImageView evTimeIc = (ImageView) item.getActionView().findViewById(R.id.icon);
        evTimeIc.setVisibility(View.GONE);
        if (evTime != null && dateSt != null) {
            evTime.setText(dateSt);
        }
    }
}
