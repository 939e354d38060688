/*
 * Hosts a two-tab pager of invite screens, one tab for staff and one for drivers, inside the main
 * activity. On view creation it switches the activity to portrait, locks its drawer, hides its
 * header icons and profile picture and sets its title. The tab list is built once in onCreate and
 * handed to the pager adapter in onViewCreated. An optional fromType argument decides which tab
 * opens first.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StaffReInviteFragment extends Fragment {
    private static final String TAG = "StaffReInvite Fragment";
    Shared sp;
    Userdata userdata;

    private FloatingActionButton fab;

    MypagerAdapter mPagerAdapter;
    public ViewPager viewPager;
    public SmartTabLayout viewPagerTab;
    Toolbar toolbar;

    public ArrayList<String> title = new ArrayList<>();
    public Map<Integer, String> map = new HashMap<>();
    ArrayList<PagerItem> pagerItems = new ArrayList<>();

    /**
     * Taken from the "fromType" argument; only its presence matters, because any non-null value
     * opens the Driver tab.
     */
    private String stFromType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate rather than onViewCreated, so the list and its child fragments are
        // made once per fragment instance even when the view is rebuilt; each child's index
        // matches its tab position.
        pagerItems.add(new PagerItem("Staff", InviteStaffChildFrag.newInstance(0, "Staff")));
        pagerItems.add(new PagerItem("Driver", InviteStaffChildFrag.newInstance(1, "Driver")));

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            stFromType = bundle.getString("fromType");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(getActivity().getString(R.string.staffReinvite));
        sp = new Shared();
        fab = view.findViewById(R.id.fab);
        fab.hide();
        userdata = sp.getuserData(getActivity());
        viewPager = view.findViewById(R.id.viewpager);
        // With only two pages, a limit of one keeps the other tab alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = view.findViewById(R.id.viewpagertab);
        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager.setAdapter(mPagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        mPagerAdapter.notifyDataSetChanged();

        // Example: any fromType string selects index 1 (Driver), while no arguments or no such key
        // leave the field null and select index 0 (Staff).
        if (stFromType != null){
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homefragmentmain, container, false);
    }
}
