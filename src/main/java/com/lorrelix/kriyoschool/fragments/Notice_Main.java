/*
 * Shows the staff member's programs as swipeable tabs, one NoticesFragment page per program. On
 * the first view creation, or whenever isEventTrigger is true, getPrgApi requests the program list
 * through VolleyService. notifySuccess then drops "untagged", sorts the names, builds pagerItems
 * and a new pager adapter, and may reselect a tab named through resetData. Later view recreations
 * reattach the saved pagerItems and mPagerAdapter without any request. The add button opens
 * AddNoticeFragment for the current tab's program, or shows the permission popup when fab2 is
 * visible.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public class Notice_Main extends Fragment implements IResult {
    /**
     * Program names from the last successful reply, in sorted order. Page i of the pager is built
     * from title.get(i). The list is replaced in onCreateView.
     */
    public ArrayList<String> title = new ArrayList<>();
    public SmartTabLayout viewPagerTab;
    public ViewPager viewPager;

    /**
     * Kept across view recreation. The cached branch of onViewCreated and the add button both read
     * it.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();

    MypagerAdapter mPagerAdapter;
    Shared sp;
    Userdata userdata;
    Userdata.Details userSchool;
    /**
     * Counts the loads started from onViewCreated; 0 means the program list was never requested.
     * The loop counters in notifySuccess are separate locals that shadow this field.
     */
    int i = 0;
    /**
     * refresh and name are set by resetData. After the next successful load, the tab whose title
     * equals name is selected. refresh stays true for later loads.
     */
    boolean refresh = false;
    String name;
    private LinearLayout emptyContentLay;
    private Boolean isEventTrigger = false;
    private RelativeLayout mainLayout;
    private ImageView fab2;
    FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = new ArrayList<>();
        return inflater.inflate(R.layout.homefragmentmain, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Notice Board");

        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());

        mainLayout = (RelativeLayout) view.findViewById(R.id.main_lay);
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab2 = (ImageView) view.findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fab2's visibility stands in for the permission check. It is GONE when the user
                // has the NoticeBoard permission, and also when no programs exist.
                if (fab2.getVisibility() == View.GONE) {
                    AddNoticeFragment fm = new AddNoticeFragment();
                    Bundle bundle = new Bundle();
                    // The current tab's program is passed only when the pager has an adapter;
                    // otherwise AddNoticeFragment gets no arguments at all.
                    if (viewPager.getAdapter() != null) {
                        bundle.putString("program", pagerItems.get(viewPager.getCurrentItem()).getTitle());
                        fm.setArguments(bundle);
                    }
                    AppController.getInstance().trackEvent("Add Notice");
                    ((MainActivity) getActivity()).replaceFragment(fm);
                } else {
                    ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.NoticeBoard));
                }
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the visible tab alive.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        // A reload runs on the first view creation or when isEventTrigger is set. Otherwise the
        // result of the earlier load is shown again.
        if (i == 0 || isEventTrigger) {
            getPrgApi();
            i++;
        } else {
            if (pagerItems.size() > 0) {
                if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.NoticeBoard))) {
                    fab2.setVisibility(View.GONE);
                } else {
                    fab2.setVisibility(View.VISIBLE);
                }
                // Reattaches the saved adapter to the newly inflated ViewPager and tab strip
                // without using the network.
                viewPager.setAdapter(mPagerAdapter);
                viewPagerTab.setViewPager(viewPager);
                mainLayout.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                fab.show();
            } else {
                fab2.setVisibility(View.GONE);
                fab.hide();
                mainLayout.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing if the fragment is detached, and only shows a snackbar when there is no
     * connection. userSchool is read again from Shared before the request, so the currently
     * selected school's id and the user's id go into the path. The "staffPrgms" tag routes the
     * reply in notifySuccess.
     */
    private void getPrgApi() {
        if (getActivity() != null) {

            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                userSchool = sp.getCurrentSchool(getActivity());
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.notices.example/Prod/api/Specific_Staff_Programs/" + userSchool.getSchoolid() + "/" + userSchool.get_id(), null, "staffPrgms", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();

            }
        }

    }


    public void notifySuccess(String requestType, Object data) {
        // The dialog is dismissed before any check, so it closes even when the reply is ignored.
        MyProgressDialog.dismiss();
        // A reply that comes while another screen covers the board (its view is gone) is let go:
        // swapping the adapter then would drop the pages that the board's saved tabs name.
        if (requestType.equals("staffPrgms") && getView() != null) {
            JSONObject main_obj = (JSONObject) data;

            try {
                // If status is false or details is empty, nothing changes and the previous tabs
                // stay in place.
                if (main_obj.getBoolean("status")) {
                    JSONArray root = main_obj.getJSONArray("details");
                    if (root.length() > 0) {
                        // Both lists are cleared before rebuilding, so a reload replaces the tabs
                        // instead of adding to them.
                        title.clear();
                        pagerItems.clear();
                        viewPager.setVisibility(View.VISIBLE);
                        viewPagerTab.setVisibility(View.VISIBLE);
                        for (int i = 0; i < root.length(); i++) {
                            JSONObject js = root.getJSONObject(i);
                            try {
                                // Entries named "untagged" are skipped, and an entry without
                                // "programname" is logged and skipped. For example, ["Math",
                                // "untagged", "art"] gives tabs "art" at 0 and "Math" at 1.
                                if (!js.getString("programname").equals("untagged")) {
                                    title.add(js.getString("programname"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (title.size() > 0) {
                            mainLayout.setVisibility(View.VISIBLE);
                            emptyContentLay.setVisibility(View.GONE);

                            Collections.sort(title, new Comparator<String>() {
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                }
                            });
                            for (int i = 0; i < title.size(); i++) {
                                pagerItems.add(new PagerItem(title.get(i), NoticesFragment.newInstance(i, title.get(i))));
                            }
                            // Pages are nested fragments, so they use the child fragment manager.
                            mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                            viewPager.setAdapter(mPagerAdapter);
                            viewPagerTab.setViewPager(viewPager);
                            // Tab titles are compared by exact, case-sensitive equality. If
                            // several tabs match, the last one is selected; if none match, the
                            // first tab stays selected.
                            if (refresh && name != null) {
                                for (int i = 0; i < pagerItems.size(); i++) {
                                    if (pagerItems.get(i).getTitle().equals(name)) {
                                        viewPager.setCurrentItem(i);
                                    }
                                }
                            }
                            fab.show();
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.NoticeBoard))) {
                                fab2.setVisibility(View.GONE);
                            } else {
                                fab2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            fab.hide();
                            fab2.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.GONE);
                            emptyContentLay.setVisibility(View.VISIBLE);
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Network errors show the snackbar. For server errors, the body is parsed as JSON for its
     * "message": status 498 triggers the activity's logout call, and any other status shows the
     * message as a toast. A body that is not JSON, or has no "message", is silently ignored. Other
     * error types only close the dialog.
     */
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }

        } else if (error instanceof ServerError)
            try {
                String respChk = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int chkerrCode = error.networkResponse.statusCode;
                JSONObject chkerr = new JSONObject(respChk);
                String messageInErr = chkerr.getString("message");
                if (chkerrCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }

                } else {
                    if (messageInErr != null) {
                        AppController.getInstance().setToast(messageInErr);
                    }
                }
            } catch (JSONException ex) {
            }
    }

    /**
     * Stores the tab name to reselect, then requests the program list again. The result arrives
     * through notifySuccess.
     */
    public void resetData(String name, boolean refresh) {
        this.name = name;
        this.refresh = refresh;
        getPrgApi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog left open by getPrgApi when the view goes away.
        MyProgressDialog.dismiss();
    }
}
