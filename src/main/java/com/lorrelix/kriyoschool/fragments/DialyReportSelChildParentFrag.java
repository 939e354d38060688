/*
 * Builds a tabbed pager of the staff member's programs for the Child Activity Log screen. On first
 * view creation it sends one authenticated GET for the current school and staff id. notifySuccess
 * then turns the returned program names into sorted PagerItem tabs, each holding a
 * DialyReportSelChildFrag for that name. When the view is recreated after the request was sent,
 * the pagerItems kept in this fragment instance are shown again with no new call. The host
 * activity is cast to MainActivity throughout, so the fragment only works inside that activity.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PagerItem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
*
*
    Shows the current staff's programs as tabs, each opening the child activity log for that program
*
*
* */


public class DialyReportSelChildParentFrag extends Fragment implements IResult {

    /**
     * Shown instead of the pager whenever there are no program tabs or the server reports a false
     * status.
     */
    private LinearLayout emptyContentLay;
    private Shared sp;
    /**
     * School entry read from Shared in onCreate; its school id and _id form the request path, and
     * its admin flag controls the extra "untagged" tab.
     */
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private PagerAdapter mPagerAdapter;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    /**
     * Tab list kept across view recreation; cleared and refilled only by a successful "staffPrgs"
     * response.
     */
    private ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Set once the first fetch has been attempted, so later onViewCreated calls rebuild the pager
     * from pagerItems instead of calling the API.
     */
    private boolean isApiCalled = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read once per fragment instance, so the URL and token in getStaffPrgs
        // come from the data stored when the fragment was created.
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fixes portrait orientation, locks the drawer, hides the header icons and sets the title
        // on the host activity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockImage.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Child Activity Log");
        }

        initView(view);
        if (!isApiCalled) {
            getStaffPrgs();
            isApiCalled = true;
        } else {
            // The old adapter belonged to the destroyed view, so a new one is bound to the fresh
            // ViewPager and tab strip, with tabs from the existing pagerItems.
            mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
            viewPager.setAdapter(mPagerAdapter);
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

    /**
     * Requests this staff member's programs; the "staffPrgs" request type is what notifySuccess
     * and notifyError match on to handle the reply.
     */
    private void getStaffPrgs() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // The progress dialog stays up until notifySuccess or notifyError dismisses it.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-backend.example/Prod/api/Specific_Staff_Programs/" +
                        currentSchool.getSchoolid() + "/" + currentSchool.get_id(), null, "staffPrgs", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View v) {
        viewPager = v.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current tab alive, so at most three child fragments
        // hold views at a time.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = v.findViewById(R.id.viewpagertab);
        emptyContentLay = v.findViewById(R.id.empty_content_lay);
    }


    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("staffPrgs")) {
            if (getActivity() != null) {
                JSONObject obj = (JSONObject) response;
                try {
                    // A false status dismisses the progress dialog and shows the empty layout,
                    // leaving pagerItems untouched.
                    if (obj.getBoolean("status")) {
                        JSONArray array = obj.getJSONArray("details");
                        ArrayList<String> strings = new ArrayList<>();
                        // Clearing here, before the rebuild, keeps a repeat response from adding
                        // duplicate tabs.
                        pagerItems.clear();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                strings.add(array.getJSONObject(i).getString("programname"));
                            }
                        }
                        // Sorts names case-insensitively, e.g. ["Toddler", "art", "Baby"] becomes
                        // ["art", "Baby", "Toddler"].
                        if (strings.size() > 1) {
                            Collections.sort(strings, new Comparator<String>() {
                                @Override
                                public int compare(String data1, String data2) {
                                    return data1.compareToIgnoreCase(data2);
                                }
                            });
                        }
                        // Admins always get an "untagged" tab even if the server did not list one;
                        // the check is an exact, case-sensitive match.
                        if (currentSchool.isAdmin()) {
                            if (!strings.contains("untagged"))
                                strings.add(("untagged"));
                        }
                        // Moves "untagged" to the end, e.g. ["art", "untagged", "Zoo"] becomes
                        // ["art", "Zoo", "untagged"].
                        if (strings.contains("untagged")) {
                            strings.remove("untagged");
                            strings.add("untagged");
                        }

                        // Each tab pairs the program name with a new DialyReportSelChildFrag
                        // created for that name.
                        for (int i = 0; i < strings.size(); i++) {
                            pagerItems.add(new PagerItem(strings.get(i), DialyReportSelChildFrag.newInstance(strings.get(i))));
                        }

                        if (pagerItems.size() > 0) {
                            emptyContentLay.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                        } else {
                            emptyContentLay.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }

                        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                        viewPager.setAdapter(mPagerAdapter);
                        viewPagerTab.setViewPager(viewPager);
                        mPagerAdapter.notifyDataSetChanged();
                        MyProgressDialog.dismiss();
                    } else {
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


    /**
     * Only "staffPrgs" failures are handled; the progress dialog is dismissed before the error is
     * inspected.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("staffPrgs")) {
            MyProgressDialog.dismiss();
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                try {
                    // The server error body is expected to be JSON with a "message" field; if
                    // parsing fails, the catch below skips both the logout and the toast.
                    String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    int responseCode = error.networkResponse.statusCode;
                    JSONObject errorObj = new JSONObject(responseBody);
                    String errorMessage = errorObj.getString("message");
                    // Status 498 makes the activity run its logout call with this fragment as the
                    // callback; other server errors show the server's message as a toast.
                    if (responseCode == 498) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }
                    } else if (errorMessage != null) {
                        AppController.getInstance().setToast(errorMessage);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }
}
