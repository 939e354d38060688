/*
 * Shows a tabbed pager of the staff member's programs, one tab per program name, each tab holding
 * an ActivitiesSelChildFrag built for that name. onCreate reads the current school and user data
 * from Shared and copies any "stdMap" argument into stdSelForMap. onViewCreated sets up the host
 * activity and views, then either sends the programs request once or rebuilds the pager from the
 * cached pagerItems when the view is recreated. The result comes back through notifySuccess or
 * notifyError under the "userPrg" request type, which fill the tabs or show the empty layout; the
 * host activity must be a MainActivity because it is cast to one throughout.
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

public class ActivitiesSelChildParentFrag extends Fragment implements IResult {
    private PagerAdapter mPagerAdapter;
    /**
     * Owned by the fragment instance rather than the view, so tabs built from an earlier response
     * can be reused when only the view is recreated.
     */
    private ArrayList<PagerItem> pagerItems = new ArrayList<>();
    private ViewPager viewPager;
    private Shared sp;
    private SmartTabLayout viewPagerTab;
    /**
     * Replaced wholesale in onCreate only when the arguments carry a "stdMap" entry; otherwise it
     * keeps its current contents.
     */
    public HashMap<String, ArrayList<SummaryChiledModel>> stdSelForMap = new HashMap<>();
    private LinearLayout emptyContentLay;
    /**
     * Set to true as soon as the request is sent, not when it succeeds, so a failed or empty load
     * is not retried on view recreation and the cached pagerItems, possibly empty, are shown
     * instead.
     */
    private boolean isApiCalled = false;
    private Userdata.Details currentSchool;
    private Userdata userdata;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

        Bundle argBundle = getArguments();
        if (argBundle != null) {
            // Unchecked cast: a "stdMap" value of another type throws ClassCastException here.
            HashMap<String, ArrayList<SummaryChiledModel>> stdForMap = (HashMap<String, ArrayList<SummaryChiledModel>>) argBundle.getSerializable("stdMap");
            if (stdForMap != null) {
                // Clearing first makes the argument map replace the previous entries instead of
                // merging with them.
                stdSelForMap.clear();
                stdSelForMap.putAll(stdForMap);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockImage.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Select Children");
        }
        // Must run before either branch below, since both touch viewPager, viewPagerTab and
        // emptyContentLay.
        initView(view);

        if (!isApiCalled) {
            getStaffPrgs();
            isApiCalled = true;
        } else {
            // A fresh adapter on the child fragment manager is needed because the old pager view
            // was destroyed with the previous view.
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

    private void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = view.findViewById(R.id.viewpagertab);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
    }

    private void getStaffPrgs() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // Path is the school id followed by the current school's _id; a null currentSchool
                // from Shared would throw here.
                String url = "https://api.school-app.example/Prod/api/Specific_Staff_Programs/" + currentSchool.getSchoolid() + "/" + currentSchool.get_id();
                // The "userPrg" tag is what notifySuccess and notifyError match on to handle this
                // response.
                mVolleyService.tokenBase(Request.Method.GET, url, null, "userPrg", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Responses with other tags, or arriving after the fragment has left its activity, are
        // ignored.
        if (getActivity() != null && requestType.equals("userPrg")) {
            try {
                JSONObject mainObj = (JSONObject) response;
                boolean status = mainObj.getBoolean("status");
                if (status) {
                    JSONArray detailsArray = mainObj.getJSONArray("details");
                    ArrayList<String> dummyList = new ArrayList<>();
                    // Cleared before parsing, so a JSONException thrown inside the loop leaves
                    // pagerItems empty while the views keep their previous state.
                    pagerItems.clear();

                    if (detailsArray.length() > 0) {
                        for (int i = 0; i < detailsArray.length(); i++) {
                            JSONObject detailsContent = detailsArray.getJSONObject(i);
                            String prgName = detailsContent.getString("programname");
                            // Programs named exactly "untagged" get no tab; for example "Art",
                            // "untagged", "music" yields "Art" and "music".
                            if (!prgName.equals("untagged")) {
                                dummyList.add(prgName);
                            }
                        }
                    }

                    // Case-insensitive order: "music", "Art", "drama" becomes "Art", "drama",
                    // "music"; duplicate names are kept and each gets its own tab.
                    if (dummyList.size() > 1) {
                        Collections.sort(dummyList, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.compareToIgnoreCase(o2);
                            }
                        });
                    }

                    for (int i = 0; i < dummyList.size(); i++) {
                        // The tab title and the child fragment's argument are the same program
                        // name.
                        pagerItems.add(new PagerItem(dummyList.get(i), ActivitiesSelChildFrag.newInstance(dummyList.get(i))));
                    }

                    if (pagerItems.size() > 0) {
                        emptyContentLay.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                    } else {
                        emptyContentLay.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }

                    // The adapter is rebuilt on every successful response, and the tab strip is
                    // rebound to the pager after it.
                    mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                    viewPager.setAdapter(mPagerAdapter);
                    viewPagerTab.setViewPager(viewPager);
                    mPagerAdapter.notifyDataSetChanged();
                    // The progress dialog is dismissed here, or in the branch below when status is
                    // false. If the JSON fails to parse, neither line is reached.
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

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (getActivity() != null && requestType.equals("userPrg")) {
            // Dismissed before branching, so the dialog closes for every error kind handled under
            // this tag.
            MyProgressDialog.dismiss();
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                try {
                    // The body is decoded as UTF-8 and must be JSON with a "message" field;
                    // otherwise the JSONException is swallowed and only the empty layout is shown.
                    String responseString = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    int statusCode = error.networkResponse.statusCode;
                    JSONObject errorReader = new JSONObject(responseString);
                    String errorMsg = errorReader.getString("message");
                    // Status 498 hands control to the host's logout call instead of showing the
                    // server message.
                    if (statusCode == 498) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }
                    } else {
                        if (errorMsg != null) {
                            AppController.getInstance().setToast(errorMsg);
                        }
                    }
                } catch (JSONException ignore) {
                }
                // Only server errors reach this; network errors and other VolleyError kinds leave
                // the pager and the empty layout as they were.
                emptyContentLay.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
        }
    }
}
