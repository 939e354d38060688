/*
 * Shows the signed-in staff member's calendar programs as one swipeable tab per program, with a
 * button for adding an event to the program in the selected tab. The first time the view is
 * created, the list of programs is requested from the school API for the current school, and
 * notifySuccess builds a sorted tab list from the reply. When the view is created again, the
 * stored tabs and adapter are reattached without a new request. resetData repeats the request and
 * can reselect a tab by name, and notifyError handles network failures, session expiry (status
 * 498) and server messages.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calender_Main extends Fragment implements IResult {
    /**
     * Program names kept from the last successful reply, sorted case-insensitively, with the
     * entries named "untagged" left out; each index here is the page index of that program's tab.
     */
    public ArrayList<String> title = new ArrayList<>();
    public Map<Integer, String> map = new HashMap<>();
    Shared sp;
    Userdata.Details userSchool, currentSchool;
    Userdata userdata;
    FloatingActionButton fab;
    private ImageView fab2;
    MypagerAdapter mPagerAdapter;
    public ViewPager viewPager;
    public SmartTabLayout viewPagerTab;
    /**
     * One entry per tab, built from title in the same order, so getCurrentItem() indexes straight
     * into this list.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Counts how many times the program request has been sent from onViewCreated; it stays above
     * zero for the life of this fragment instance, so later view creations reuse pagerItems and
     * mPagerAdapter instead of fetching again.
     */
    int i = 0;
    /**
     * Set only by resetData: when true and name is non-null, the next successful reply selects the
     * tab titled name.
     */
    boolean refresh = false;
    private LinearLayout emptyContentLay;
    private RelativeLayout mainLayout;
    private Boolean isEventTrigger = false;
    String name;
    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        title = new ArrayList<>();
        View view = inflater.inflate(R.layout.homefragmentmain, container, false);


        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());
        ((MainActivity) getActivity()).center_title1.setText("Calendar");
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        fab = view.findViewById(R.id.fab);
        fab2 = view.findViewById(R.id.fab2);
        // fab2 is shown only when the user lacks the Calendar permission, so its visibility
        // decides what a tap does: open the add-event screen, or show the permission popup.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fab2.getVisibility() == View.GONE) {
                    EventfragmentFragment NewFragment = new EventfragmentFragment();
                    Bundle args = new Bundle();
                    // With no adapter there are no tabs, and the event screen opens without a
                    // "program" argument; otherwise it gets the title of the visible tab.
                    if (viewPager.getAdapter() != null) {
                        args.putString("program", pagerItems.get(viewPager.getCurrentItem()).getTitle());
                        NewFragment.setArguments(args);
                    }
                    AppController.getInstance().trackEvent("Add Event");
                    ((MainActivity) getActivity()).replaceFragment(NewFragment);

                } else {
                    ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Calendar));
                }
            }
        });
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        mainLayout = view.findViewById(R.id.main_lay);
        viewPager = view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current tab alive, so swiping to a neighbour does not
        // rebuild its calendar fragment.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = view.findViewById(R.id.viewpagertab);
        // A new request is made only on the first view creation (or when isEventTrigger is true);
        // otherwise the branch below restores the state built earlier.
        if (i == 0 || isEventTrigger) {

            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                userSchool = sp.getCurrentSchool(getActivity());
                IResult mResultCallback;
                VolleyService mVolleyService;
                mResultCallback = Calender_Main.this;
                mVolleyService = new VolleyService(mResultCallback);
                // The request tag "100" is what notifySuccess checks, so the tag and that check
                // must match.
                mVolleyService.tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Specific_Staff_Programs/" + userSchool.getSchoolid() + "/" + userSchool.get_id(), null, "100", userdata.getToken());

            } else {
                ((MainActivity) getActivity()).showSnack();
            }
            i++;
        } else {
            // The view was rebuilt, so the adapter and tab strip are attached again to the new
            // ViewPager and SmartTabLayout. Permission visibility is checked again each time.
            if (pagerItems.size() > 0) {
                if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Calendar))) {
                    fab2.setVisibility(View.GONE);

                } else {
                    fab2.setVisibility(View.VISIBLE);

                }
                viewPager.setAdapter(mPagerAdapter);
                viewPagerTab.setViewPager(viewPager);
                mainLayout.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                fab.show();
            } else {
                fab.hide();
                fab2.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Called with the parsed JSON reply. It rebuilds title and pagerItems from "details" and
     * switches between the tab layout and the empty layout.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dismissed before any check, so the dialog closes even when the tag does not match or the
        // fragment is detached.
        MyProgressDialog.dismiss();
        JSONObject reader;
        if (requestType.equals("100")) {
            // The reply can arrive after the fragment has left its activity; in that case nothing
            // is updated.
            if (getActivity() != null) {
                try {
                    reader = (JSONObject) response;
                    if (reader.getBoolean("status")) {
                        JSONArray details = reader.getJSONArray("details");
                        if (details.length() > 0) {
                            // Both lists are cleared before they are refilled, so a repeated
                            // request (for example from resetData) replaces the tabs and does not
                            // add to them.
                            title.clear();
                            pagerItems.clear();
                            viewPager.setVisibility(View.VISIBLE);
                            viewPagerTab.setVisibility(View.VISIBLE);
                            JSONObject jsonObject;
                            for (int i = 0; i < details.length(); i++) {
                                jsonObject = details.getJSONObject(i);
                                try {
                                    // Entries named "untagged" get no tab. An entry without
                                    // "programname" is logged and skipped, and the others still
                                    // load.
                                    if (!jsonObject.getString("programname").equals("untagged"))
                                        title.add(jsonObject.getString("programname"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (title.size() > 0) {
                                mainLayout.setVisibility(View.VISIBLE);
                                emptyContentLay.setVisibility(View.GONE);
                                // Sorting happens before the fragments are created, so each page
                                // index matches its position. Example: names "beta", "untagged",
                                // "Alpha" give title ["Alpha", "beta"], so tab 0 is Alpha.
                                Collections.sort(title, new Comparator<String>() {
                                    @Override
                                    public int compare(String s1, String s2) {
                                        return s1.compareToIgnoreCase(s2);
                                    }
                                });

                                for (int i = 0; i < title.size(); i++) {
                                    pagerItems.add(new PagerItem(title.get(i),
                                            CalendersFragment.newInstance(i, title.get(i))));
                                }
                                if (pagerItems.size() > 0) {
                                    // A new adapter is created on each successful reply; it is
                                    // also the one that onViewCreated reattaches later.
                                    mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                                    viewPager.setAdapter(mPagerAdapter);
                                    viewPagerTab.setViewPager(viewPager);
                                    // If several tabs share the requested name, the loop keeps
                                    // going, so the last match ends up selected.
                                    if (refresh && name != null) {
                                        for (int i = 0; i < pagerItems.size(); i++) {
                                            if (pagerItems.get(i).getTitle().equals(name))
                                                viewPager.setCurrentItem(i);
                                        }
                                    }
                                }
                                fab.show();
                                if (getActivity() != null) {
                                    // Same rule as in onViewCreated: the hint button fab2 is shown
                                    // only when the Calendar permission is missing.
                                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Calendar))) {
                                        fab2.setVisibility(View.GONE);

                                    } else {
                                        fab2.setVisibility(View.VISIBLE);

                                    }
                                }

                            } else {
                                // Every program was "untagged" (or had no name), so this is
                                // handled like an empty list.
                                fab.hide();
                                fab2.setVisibility(View.GONE);
                                mainLayout.setVisibility(View.GONE);
                                emptyContentLay.setVisibility(View.VISIBLE);

                            }

                        } else {
                            fab.hide();
                            fab2.setVisibility(View.GONE);
                            emptyContentLay.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);

                        }
                    } else {
                        // When "status" is false, the current tabs and layouts are left unchanged.
                        String message = reader.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Closes the wait dialog, then handles the failure by type: a network error shows the
     * activity's snackbar, and a server error is read as JSON.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The error body is decoded as UTF-8 JSON; if it is not valid JSON or has no
                // "message", the exception is swallowed and nothing is shown.
                String res = new String(error.networkResponse.data,
                        StandardCharsets.UTF_8);
                int code = error.networkResponse.statusCode;
                JSONObject reader = new JSONObject(res);
                String message = reader.getString("message");

                // Status 498 hands this fragment to the activity's logout call instead of showing
                // the message; any other server error shows "message" as a toast.
                if (code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (message != null)
                    AppController.getInstance().setToast(message);
            } catch (JSONException e) {
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the program request again and sets name and refresh, so the reply can reselect the tab
     * titled name. It does nothing when detached, and unlike onViewCreated it does not check for a
     * network connection first.
     */
    public void resetData(String name, boolean refresh) {
        if (getActivity() != null) {
            this.name = name;
            this.refresh = refresh;
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            userSchool = sp.getCurrentSchool(getActivity());
            IResult mResultCallback;
            VolleyService mVolleyService;
            mResultCallback = Calender_Main.this;
            mVolleyService = new VolleyService(mResultCallback);
            mVolleyService.tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Specific_Staff_Programs/" + userSchool.getSchoolid() + "/" + userSchool.get_id(), null, "100", userdata.getToken());
        }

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


        // Closes any wait dialog that is still open when the view goes, because a reply arriving
        // later will not touch the views (getActivity() may be null).
        MyProgressDialog.dismiss();
    }

}
