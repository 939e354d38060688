/*
 * Builds a tabbed attendance screen with one tab per program, plus a STAFF tab when the user has
 * staff-attendance permission. When the user has staff permission but not general attendance, only
 * the STAFF tab is built and no request is sent. Otherwise program names are fetched for the
 * school, "untagged" is dropped, the rest are sorted and STAFF is appended, and each tab gets an
 * AttendanceChildFrag. The held pagerItems list is given to each new pager adapter. Any arguments
 * bundle sets isStaffAtt, which makes the first loaded list jump to the STAFF tab.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.SmartTabLayout;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own request's result through IResult, under the tag "userPrg".
 */
public class AttendanceParentFrag extends Fragment implements IResult {

    private ViewPager viewPager;

    private SmartTabLayout viewPagerTab;

    private PagerAdapter mPagerAdapter;

    private Shared sp;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    /**
     * Tab titles and their child fragments, held on the fragment so they outlive the view; every
     * MypagerAdapter built here wraps this list.
     */
    private ArrayList<PagerItem> pagerItems = new ArrayList<>();

    private LinearLayout emptyContentLay;

    public HashMap<String, ArrayList<SummaryChiledModel>> stdSelForMap = new HashMap<>();
    public ArrayList<StaffModel> selectedstaffList = new ArrayList<>();

    public boolean isLocked = false;

    /**
     * isApiCalled picks between fetching and rebuilding from pagerItems; isStaffAtt asks for a
     * one-time jump to the STAFF tab.
     */
    private boolean isApiCalled = false, isStaffAtt = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

        // Only the presence of a bundle matters here; its contents are not read.
        if (getArguments() != null) {
            isStaffAtt = true;
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
        return rootview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Attendance");
        }
        initView(view);

        if (!isApiCalled) {

            // Example: StaffAttendance granted and Attendance not gives a single STAFF tab with no
            // request; every other combination goes to getStaffPrgs.
            if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.StaffAttendance)) && !((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.Attendance))) {

                pagerItems.clear();
                pagerItems.add(new PagerItem("STAFF", AttendanceChildFrag.newInstance("STAFF")));
                // The child fragment manager makes the tab fragments belong to this fragment, not
                // to the activity.
                mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                viewPager.setAdapter((MypagerAdapter) mPagerAdapter);
                viewPagerTab.setViewPager(viewPager);
                mPagerAdapter.notifyDataSetChanged();
                viewPager.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);


            } else {
                getStaffPrgs();
            }


        } else {
            // Rebuilds the pager from the pagerItems already held, with no request, and picks the
            // list or empty view from its size.
            mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
            viewPager.setAdapter((MypagerAdapter) mPagerAdapter);
            viewPagerTab.setViewPager(viewPager);
            mPagerAdapter.notifyDataSetChanged();

            if (pagerItems.size() > 0) {
                viewPager.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }

        }

    }

    private void getStaffPrgs() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // The path carries the school id followed by the current school's _id.
                String URL = "https://school-api.example/Prod/api/Specific_Staff_Programs/" + currentSchool.getSchoolid() + "/" + currentSchool.get_id();
                // The tag "userPrg" must match the check in both callbacks; responses under other
                // tags are ignored there.
                mVolleyService.tokenBase(0, URL, null, "userPrg", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current tab alive.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);


    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // A result that arrives after the fragment has left its activity is dropped; onDestroyView
        // has already dismissed the dialog.
        if (getActivity() != null) {
            if (requestType.equals("userPrg")) {
                JSONObject apiObj = (JSONObject) response;
                try {
                    boolean status = apiObj.getBoolean("status");
                    if (status) {
                        JSONArray mJsonArray = apiObj.getJSONArray("details");
                        ArrayList<String> prgList = new ArrayList<>();
                        // Cleared before refilling so that a repeated response does not duplicate
                        // tabs.
                        pagerItems.clear();
                        if (mJsonArray.length() > 0) {
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                                // Only the exact, case-sensitive name "untagged" is skipped;
                                // "Untagged" would still get a tab.
                                if (!(mJsonObject.getString("programname").equals("untagged"))) {
                                    prgList.add(mJsonObject.getString("programname"));
                                }
                            }
                        }
                        // Example: ["b", "A", "untagged"] becomes ["b", "A"] and then ["A", "b"];
                        // STAFF is added afterwards, so it always comes last.
                        if (prgList.size() > 1) {
                            Collections.sort(prgList, new Comparator<String>() {
                                @Override
                                public int compare(final String str1, final String str2) {
                                    return str1.compareToIgnoreCase(str2);
                                }
                            });
                        }

                        if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.StaffAttendance))) {
                            prgList.add("STAFF");
                        }
                        // Each title becomes both the tab label and the argument given to its
                        // child fragment.
                        for (int i = 0; i < prgList.size(); i++) {
                            pagerItems.add(new PagerItem(prgList.get(i), AttendanceChildFrag.newInstance(prgList.get(i))));
                        }

                        // With no programs and no staff permission the list is empty and the empty
                        // layout is shown.
                        if (pagerItems.size() > 0) {
                            emptyContentLay.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                        } else {
                            emptyContentLay.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }
                        // A new adapter is built for each response so that the tab strip picks up
                        // the new titles.
                        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                        viewPager.setAdapter((MypagerAdapter) mPagerAdapter);
                        viewPagerTab.setViewPager(viewPager);

                        mPagerAdapter.notifyDataSetChanged();

                        // The jump happens once; movetoposition clears the flag afterwards.
                        if (isStaffAtt) {
                            movetoposition();
                        }
                        // The progress dialog is dismissed here on a true status; a JSON error
                        // leaves it showing until onDestroyView.
                        MyProgressDialog.dismiss();
                    } else {
                        // A false status dismisses the dialog and shows the empty layout without
                        // touching pagerItems.
                        MyProgressDialog.dismiss();
                        emptyContentLay.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (getActivity() != null) {
            if (requestType.equals("userPrg")) {
                MyProgressDialog.dismiss();
                String json = null, message, code;
                NetworkResponse response = error.networkResponse;
                // NetworkError shows only the snackbar and leaves the views as they were; a
                // ServerError parses the body for a code and message.
                if (error instanceof NetworkError) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else if (error instanceof ServerError) {
                    try {
                        json = new String(response.data, StandardCharsets.UTF_8);
                        code = String.valueOf(response.statusCode);
                        JSONObject mainObj = new JSONObject(json);
                        message = mainObj.getString("message");
                        // Status code 498 passes control to MainActivity's logout call; any other
                        // code toasts the server's "message" when present.
                        if (code.equals("498")) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).calAPILogout(this);
                            }
                        } else {
                            if (message != null) {
                                AppController.getInstance().setToast(message);
                            }
                        }
                    } catch (JSONException e1) {
                    }

                    // Runs after every ServerError, even when the body could not be parsed or the
                    // logout path was taken.
                    emptyContentLay.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);

                }

            }
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).lockImage.setVisibility(View.GONE);
        }
        MyProgressDialog.dismiss();
    }

    private void movetoposition() {
        // Selects the first tab titled STAFF; if there is none, the pager stays where it is and
        // the flag is still cleared.
        for (int i = 0; i < pagerItems.size(); i++) {
            if (pagerItems.get(i).getTitle().equals("STAFF")) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
        isStaffAtt = false;
    }

}
