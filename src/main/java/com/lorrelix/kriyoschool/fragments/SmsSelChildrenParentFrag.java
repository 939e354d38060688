/*
 * Hosts the SMS child picker. It fetches the programs available to the current staff member and
 * builds one tab per program, each holding a SmsSelChildrenChildFrag. The reply arrives through
 * notifySuccess or notifyError under the tag "staffPrgs". The program names become sorted
 * PagerItems for a MypagerAdapter on the child fragment manager, which lets each tab reach this
 * fragment through getParentFragment(). The public selChildsList is the one selection that all
 * tabs read and write. While shown, the fragment locks the activity to portrait, locks the drawer
 * and replaces the header icons with a title.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsSelChildrenParentFrag extends Fragment implements IResult {
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private PagerAdapter mPagerAdapter;
    private ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Kept here and shared across tabs, so picks outlive any one tab's view. Child fragments
     * change this list directly.
     */
    public ArrayList<SummaryChiledModel> selChildsList = new ArrayList<>();
    private Shared sp;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private LinearLayout emptyContentLay;
    /**
     * Set on the first view, so later rebuilt views reuse pagerItems instead of fetching again.
     */
    private boolean isApiCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header changes reach into MainActivity's views, so they run only while attached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockImage.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Select Children");
        }
        initView(view);

        if (!isApiCalled) {
            isApiCalled = true;
            getStaffPrgs();
        } else {
            // A rebuilt view has a new ViewPager, so an adapter is created again over the cached
            // pagerItems and reattached to the tab strip.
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

    private void getStaffPrgs() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // The dialog shown here is dismissed by whichever callback handles the reply. The
                // child tabs also dismiss it after their own fetch succeeds.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // The path carries the school id and the current school's _id from the stored
                // details.
                String SERVER = "https://api.school-app.example/Prod/api/Specific_Staff_Programs/" + currentSchool.getSchoolid() + "/" + currentSchool.get_id();
                mVolleyService.tokenBase(Request.Method.GET, SERVER, null, "staffPrgs", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("staffPrgs")) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                if (jsonObject.getBoolean("status")) {
                    JSONArray detailsArr = jsonObject.getJSONArray("details");
                    ArrayList<String> strings = new ArrayList<>();
                    // Cleared before rebuilding, so a repeated reply produces no duplicate tabs.
                    pagerItems.clear();
                    if (detailsArr.length() > 0) {
                        for (int i = 0; i < detailsArr.length(); i++) {
                            JSONObject object = detailsArr.getJSONObject(i);
                            String prgName = object.getString("programname");
                            strings.add(prgName);
                        }
                    }
                    // Names sort case-insensitively. A list of one name, or of none, needs no
                    // sort.
                    if (strings.size() > 1) {
                        Collections.sort(strings, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.compareToIgnoreCase(o2);
                            }
                        });
                    }
                    // Admins always get an "untagged" tab, while others get it only if the server
                    // listed it.
                    if (currentSchool.isAdmin() && !strings.contains("untagged")) {
                        strings.add("untagged");
                    }
                    // keep the "untagged" tab last
                    if (strings.contains("untagged")) {
                        // For example, ["Yoga", "art", "untagged"] sorts to ["art", "untagged",
                        // "Yoga"] and then becomes ["art", "Yoga", "untagged"].
                        strings.remove("untagged");
                        strings.add("untagged");
                    }

                    for (int i = 0; i < strings.size(); i++) {
                        // Each tab gets a new child fragment, with the program name serving as
                        // both its title and its query key.
                        pagerItems.add(new PagerItem(strings.get(i), SmsSelChildrenChildFrag.newInstance(strings.get(i))));
                    }
                    // With no programs from the server and no admin flag, the empty layout
                    // replaces the pager.
                    if (pagerItems.size() > 0) {
                        emptyContentLay.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                    } else {
                        emptyContentLay.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }

                    // A reply that arrives after the user has left the screen finds no activity and
                    // builds no tabs.
                    if (getActivity() != null) {
                        // Using the child fragment manager nests the tab fragments, so their
                        // getParentFragment() returns this fragment.
                        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                        viewPager.setAdapter(mPagerAdapter);
                        viewPagerTab.setViewPager(viewPager);
                        mPagerAdapter.notifyDataSetChanged();
                    }
                    MyProgressDialog.dismiss();
                } else {
                    // A false status shows the empty layout and leaves pagerItems untouched.
                    MyProgressDialog.dismiss();
                    emptyContentLay.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A JSONException is only logged, which skips the dismiss calls above.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Errors for other tags are ignored entirely, including the dialog dismiss.
        if (requestType.equals("staffPrgs")) {
            MyProgressDialog.dismiss();
            if (error instanceof NetworkError) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showSnack();
            } else if (error instanceof ServerError) {
                try {
                    String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    int errorCode = error.networkResponse.statusCode;
                    // The body is parsed before the status is checked. A 498 whose body is not
                    // JSON with a "message" field therefore lands in the catch, and no logout
                    // happens.
                    JSONObject errorObj = new JSONObject(responseBody);
                    String responseMsg = errorObj.getString("message");
                    // 498: session token expired
                    if (errorCode == 498) {
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).calAPILogout(this);
                    } else {
                        if (responseMsg != null) {
                            AppController.getInstance().setToast(responseMsg);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
    }
}
