/*
 * Shows the current school's drivers in a three-column grid, loaded by a token-authenticated GET
 * through VolleyService, which reports back through notifySuccess or notifyError. The details list
 * is shared with the adapter, so each response clears and refills it in place and then notifies
 * the adapter. A request is made when the view is created, if the static isDriverChanged flag is
 * set or the list is empty, and again on pull-to-refresh. A successful response clears the flag.
 * Tapping a cell opens ViewDriverProfileFragment for that driver, and the floating button opens
 * AddDriverProfileFragment.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.InitialDriversAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own IResult callback for network responses and as its own SwipeRefreshLayout
 * listener, so all three request sites report back to the methods below.
 */
public class InitialDriversFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private GridLayoutManager lLayout;
    RecyclerView recycler_view;
    /**
     * A single list instance is created in onCreate and given to the adapter. It is never
     * reassigned, so any new data must replace its contents rather than the reference.
     */
    ArrayList<DriverModel> details;
    InitialDriversAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Userdata userdata;
    Userdata.Details currentSchool;
    private CustomFontTextView defaultText;
    /**
     * Static, so it is shared by every instance of this fragment. When true, onViewCreated
     * refetches even if details already holds drivers. Only notifySuccess sets it back to false.
     */
    public static Boolean isDriverChanged = false;
    FloatingActionButton fab;
    Button done;
    /**
     * HTML text for the empty state, with next embedded as a coloured plus sign. It is rendered
     * through Html.fromHtml wherever no drivers can be shown.
     */
    String next = "<font color='#48cfae'>'+'</font>", message=" No Drivers are added!<br />To add  new driver, click on " + next + " button in the bottom right corner of this screen.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the loaded drivers outlive a destroyed
        // view, and returning to this fragment can redisplay them without a new request.
        details = new ArrayList<>();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driverprofile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Forces portrait orientation each time the view is built.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        lLayout = new GridLayoutManager(getActivity(), 3);
        recycler_view = (RecyclerView) view.findViewById(R.id.grid);

        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 3);
        recycler_view.setLayoutManager(lLayout);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        defaultText = (CustomFontTextView) view.findViewById(R.id.default_text);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Maps a tap to an adapter position, which indexes details directly. This works because
        // details is sorted before the adapter is notified, so the grid order and the list order
        // match.
        recycler_view.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_view, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                DriverModel item = details.get(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("Drivermodel", item);
                ViewDriverProfileFragment fragm = new ViewDriverProfileFragment();
                fragm.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(fragm);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Adjusts the host activity's shared chrome for this screen: sets the toolbar title, hides
        // the icon row, locks the drawer and dismisses the keyboard.
        TextView centerTitle = (TextView) ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);

        centerTitle.setText("Driver Profiles");
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        Shared shared = new Shared();
        // The stored login token and current school supply the Authorization token and the school
        // id appended to each request URL.
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());
        // Bound before any request is made, so the grid fills as soon as a response refills the
        // shared list.
        adapter = new InitialDriversAdapter(getActivity(), details);
        recycler_view.setAdapter(adapter);

        // Decision example: flag false with five drivers already loaded only redraws them; flag
        // false with an empty list fetches; flag true always fetches. When offline, a snackbar is
        // shown and nothing is requested.
        if (isDriverChanged) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-backend.example/Prod/api/School_Drivers_List/" + currentSchool.getSchoolid(), null, "15", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } else {
            if (details != null && details.size() > 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-backend.example/Prod/api/School_Drivers_List/" + currentSchool.getSchoolid(), null, "15", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            }

        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).replaceFragment(new AddDriverProfileFragment());
            }
        });

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Both loading indicators are stopped first, so every successful response ends the loading
        // state even if parsing later fails.
        MyProgressDialog.dismiss();
        isDriverChanged = false;
        mSwipeRefreshLayout.setRefreshing(false);
        JSONObject object1 = null;
        // A false status takes the same empty-state path as an empty details array.
        object1 = (JSONObject) response;
        try {
            if (object1.getBoolean("status")) {
                JSONArray details1 = object1.getJSONArray("details");
                Gson gson = new Gson();
                Type type = new TypeToken<List<DriverModel>>() {
                }.getType();
                // Clear-then-addAll keeps the same list object the adapter holds, and removes
                // stale entries so a refresh cannot duplicate drivers.
                details.clear();
                details.addAll((ArrayList<DriverModel>) gson.fromJson(details1.toString(), type));
                if (details.size() > 0)

                {
                    recycler_view.setVisibility(View.VISIBLE);
                    defaultText.setVisibility(View.GONE);
                    // Case-insensitive name order; for example, "bala", "Anil", "charu" become
                    // Anil, bala, charu.
                    Collections.sort(details, new Comparator<DriverModel>() {
                        @Override
                        public int compare(DriverModel o1, DriverModel o2) {
                            return o1.getDrivername().compareToIgnoreCase(o2.getDrivername());
                        }
                    });
                    adapter.notifyDataSetChanged();
                } else {
                    recycler_view.setVisibility(View.GONE);
                    defaultText.setText(Html.fromHtml(message));
                    defaultText.setVisibility(View.VISIBLE);
                }
            } else {
                recycler_view.setVisibility(View.GONE);
                defaultText.setText(Html.fromHtml(message));
                defaultText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // On a malformed response, the error is only logged, and the grid keeps whatever it
            // showed before.
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // Connectivity failures only show the snackbar. The null check covers a callback that
        // arrives after the fragment has detached. Errors that are neither connectivity failures
        // nor ServerError only stop the loading indicators.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The error body is decoded as UTF-8 and parsed as JSON. If it is not JSON, the
                // JSONException skips both the logout and the empty state below.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errorcode = error.networkResponse.statusCode;
                JSONObject dataError = new JSONObject(responseBody);
                dataError.getString("message");
                // A 498 status hands this fragment to the activity's calAPILogout. Any other
                // server status shows the empty-state message.
                if (errorcode == 498) {
                    if (getActivity() != null) ((MainActivity) getActivity()).calAPILogout(InitialDriversFragment.this);
                } else {
                    recycler_view.setVisibility(View.GONE);
                    defaultText.setText(Html.fromHtml(this.message));
                    defaultText.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike the initial load, a pull-to-refresh shows no progress dialog. The spinner is stopped
     * in notifySuccess or notifyError, or here when offline.
     */
    @Override
    public void onRefresh() {
        // Unlike the initial load, a pull-to-refresh shows no progress dialog. The spinner is
        // stopped in notifySuccess or notifyError, or here when offline.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            // Same request as the initial load, so a refresh also clears isDriverChanged on
            // success.
            new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-backend.example/Prod/api/School_Drivers_List/" + currentSchool.getSchoolid(), null, "15", userdata.getToken());
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before onViewCreated has assigned the layout. Stopping the
        // spinner here keeps it from still showing when the fragment is resumed.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // Logs an analytics screen view on every resume, not just the first display.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Driver's profiles");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "InitialDriversFragment");
            FirebaseAnalytics td = FirebaseAnalytics.getInstance(getActivity());
            td.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog opened in onViewCreated if the user leaves before a response
        // arrives, so it does not stay over the next screen.
        MyProgressDialog.dismiss();
    }
}
