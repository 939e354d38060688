/*
 * Shows children profiles as one pager tab per school program. The first time a view is created,
 * it requests the current school's program list with the user's token. For the reply, it builds
 * one PagerItem per program name, each wrapping a ChildrenProfilesMainFragment.newInstance for
 * that name, and shows them under a SmartTabLayout. Names are sorted case-insensitively, with
 * "untagged" moved last, and childproid maps the other names to their ids. pagerItems and
 * isApiCalled live on the fragment, so a recreated view rebuilds the pager from the cached list
 * instead of refetching. resetData and resetAndInvite refresh every tab, and movetoposition
 * selects a pending tab once.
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
import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkError;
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
import com.lorrelix.kriyoschool.utils.CustomViewPager;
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
 * Receives the program-list response through IResult under the request tag "schPrgs".
 */
public class ChildrenProfilesParentFragment extends Fragment implements IResult {

    private Shared sp;
    private Userdata userdata;
    private Userdata.Details currentSchool;
    public CustomViewPager viewPager;
    public SmartTabLayout viewPagerTab;
    private MypagerAdapter mPagerAdapter;
    /**
     * The list the pager adapter reads; notifySuccess clears and refills it, and the same list is
     * reused when the view is recreated.
     */
    private ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Set to true right after the first fetch attempt, so later calls to onViewCreated take the
     * rebuild branch.
     */
    private boolean isApiCalled = false;
    public ArrayList<SummaryChiledModel> selectedChildList = new ArrayList<>();
    FragmentManager childFragmentManager;
    /**
     * Maps each program name except "untagged" to its "_id"; entries are overwritten on reload but
     * never removed.
     */
    public HashMap<String, String> childproid = new HashMap<>();
    private LinearLayout emptyContentLay;
    /**
     * Name of the tab to select next, set by resetData or resetAndInvite and cleared by
     * movetoposition after one use.
     */
    private String prgName;

    public ChildrenProfilesParentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
        // Captured once here and passed to the adapter in initView; notifySuccess fetches the
        // child manager again when it builds its adapter.
        childFragmentManager = getChildFragmentManager();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockImage.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Children Profiles");
        }
        initView(view);
        // The first creation fetches from the server; later creations, such as returning from the
        // back stack, only reattach the adapter to the new views.
        if (!isApiCalled) {
            getSchoolPrgs();
            isApiCalled = true;
        } else {
            // initView has just built a new adapter over the same pagerItems, and the tab strip
            // must be bound to the new pager.
            viewPager.setAdapter(mPagerAdapter);
            mPagerAdapter.notifyDataSetChanged();
            viewPagerTab.setViewPager(viewPager);
            // Either the pager or the empty-content layout is visible, never both.
            if (pagerItems.size() > 0) {
                viewPager.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getSchoolPrgs() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService volleyService = new VolleyService(this);
                // The school id is appended to the path, and the "schPrgs" tag selects the
                // matching case in notifySuccess and notifyError.
                volleyService.tokenBase(0, "https://api.schoolapp.example/Prod/api/Programs_List/" +
                        currentSchool.getSchoolid(), null, "schPrgs", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current tab alive.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = view.findViewById(R.id.viewpagertab);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        // The adapter wraps the live pagerItems list, so changes to that list show after
        // notifyDataSetChanged.
        mPagerAdapter = new MypagerAdapter(childFragmentManager, pagerItems);
        viewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        JSONObject loginObj;
        JSONArray jsonArray;
        switch (requestType) {
            case "schPrgs":
                loginObj = (JSONObject) response;
                try {
                    // When status is false, the empty layout is shown, and pagerItems keeps
                    // whatever it held before.
                    if (loginObj.getBoolean("status")) {
                        jsonArray = loginObj.getJSONArray("details");

                        ArrayList<String> prgList = new ArrayList<>();
                        // Clearing first means a repeated response rebuilds the tabs instead of
                        // appending duplicates.
                        pagerItems.clear();
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Every name is added, including "untagged", so a name that
                                // appears twice in the reply gives two tabs.
                                prgList.add(jsonObject.getString("programname"));
                                if (!jsonObject.getString("programname").equals("untagged")) {
                                    childproid.put(jsonObject.getString("programname"),
                                            jsonObject.getString("_id"));
                                }
                            }
                        }
                        if (prgList.size() > 1) {
                            // Case-insensitive order puts "art" before "Biology" even though
                            // uppercase sorts first by plain compareTo.
                            Collections.sort(prgList, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                }
                            });
                        }

                        // "untagged" always goes to the last tab
                        if (prgList.contains("untagged")) {
                            // Example: ["untagged","Zoology","art"] sorts to
                            // ["art","untagged","Zoology"], and moving "untagged" gives
                            // ["art","Zoology","untagged"]; remove(Object) drops only the first
                            // occurrence.
                            prgList.remove("untagged");
                            prgList.add("untagged");
                        }

                        for (int i = 0; i < prgList.size(); i++) {
                            pagerItems.add(new PagerItem(prgList.get(i), ChildrenProfilesMainFragment.newInstance(prgList.get(i))));
                        }

                        if (pagerItems.size() > 0) {
                            emptyContentLay.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                        } else {
                            emptyContentLay.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }

                        // A fresh adapter over the refilled list is attached, and the tab strip is
                        // bound again after notifyDataSetChanged so the titles match the new
                        // pages.
                        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                        viewPager.setAdapter(mPagerAdapter);
                        viewPagerTab.setViewPager(viewPager);
                        mPagerAdapter.notifyDataSetChanged();
                        viewPagerTab.setViewPager(viewPager);
                        MyProgressDialog.dismiss();
                        // Runs after the tabs exist, so a pending prgName can find its tab.
                        movetoposition();
                    } else {
                        MyProgressDialog.dismiss();
                        emptyContentLay.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        switch (requestType) {
            case "schPrgs":
                // The dialog is dismissed for every error on this request before the error type is
                // checked.
                MyProgressDialog.dismiss();
                // In Volley, NoConnectionError is a subclass of NetworkError, so this branch
                // covers both.
                if (error instanceof NetworkError) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).showSnack();
                } else if (error instanceof ServerError) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = error.networkResponse.statusCode;
                        JSONObject jsonObject = new JSONObject(errorResponse);
                        String message = jsonObject.getString("message");
                        // 498 hands the session to MainActivity's logout call; any other server
                        // status shows the server's "message" as a toast.
                        if (errorCode == 498) {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).calAPILogout(this);
                        } else if (message != null)
                            AppController.getInstance().setToast(message);
                    } catch (JSONException ignored) {
                    }
                }
                break;
        }
    }

    /**
     * Calls refreshData with the given name on every tab's fragment, then switches to that tab.
     */
    public void resetData(String prgname) {
        if (getActivity() != null) {
            prgName = prgname;
            for (int i = 0; i < pagerItems.size(); i++) {
                // The cast holds because notifySuccess only puts ChildrenProfilesMainFragment
                // instances into pagerItems.
                ChildrenProfilesMainFragment childrenProfilesFragment = (ChildrenProfilesMainFragment) mPagerAdapter.getItem(i);
                childrenProfilesFragment.refreshData(prgname);
            }
            movetoposition();
        }
    }

    public void resetAndInvite(String prgname) {
        if (getActivity() != null) {
            prgName = prgname;
            for (int i = 0; i < pagerItems.size(); i++) {
                ChildrenProfilesMainFragment childrenProfilesFragment = (ChildrenProfilesMainFragment) mPagerAdapter.getItem(i);
                childrenProfilesFragment.refreshData(prgname);
            }
            movetoposition();
            // With the parent-access permission, it logs the event and opens
            // ParentLoginCheckFragment with the program name as "prgName"; without it,
            // MainActivity shows its pop-up for that permission.
            if (((MainActivity) getActivity()).hasPermission(getResources().getString(R.string.ParentAccessStatus))) {
                AppController.getInstance().trackEvent("Invite Parents");
                ParentLoginCheckFragment parentLoginCheckFragment = new ParentLoginCheckFragment();
                Bundle bundle = new Bundle();
                bundle.putString("prgName", prgname);
                parentLoginCheckFragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(parentLoginCheckFragment);
            } else
                ((MainActivity) getActivity()).setpopUp(getResources().getString(R.string.ParentAccessStatus));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Selects the first tab whose title exactly matches prgName, case-sensitive. If none matches,
     * the current tab stays. prgName is cleared either way, so each request causes at most one
     * jump.
     */
    private void movetoposition() {
        if (prgName != null) {
            for (int i = 0; i < pagerItems.size(); i++) {
                if (pagerItems.get(i).getTitle().equals(prgName)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
            prgName = null;
        }
    }

}
