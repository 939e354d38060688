/*
 * Shows the current school's routes as a list sorted by name, fetched by a token-authenticated GET
 * through VolleyService and delivered to the IResult callbacks. It reuses the programs layout and
 * rewrites its title and empty-state texts for routes. onViewCreated loads the stored user and
 * school, builds the views, wires taps, and fetches when the static isRouteChanged flag is set or
 * the list is empty. notifySuccess refills the routes list held by the adapter and redraws it, and
 * notifyError clears the loading indicators and may show the empty layout or start a logout.
 * Tapping a row passes that route to ViewRouteFragment, and the floating button opens
 * AddRouteFragment.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.lorrelix.kriyoschool.adapters.RouteListAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.RoutesModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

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
 * Serves as both the Volley result callback and the pull-to-refresh listener for this screen.
 */
public class InitialRoutesFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    Shared sp;
    private TextView emptyText1,emptyText2;
    Userdata userdata;
    Userdata.Details currentSchool;
    /**
     * Empty-state hint in HTML; the font tag colours the plus sign and Html.fromHtml renders it in
     * onViewCreated.
     */
    String next = "<font color='#48cfae'>+</font>";
    String first = "To add routes, select "+next+" button on the bottom right corner of this screen.";
    private RouteListAdapter routeListAdapter;
    private RecyclerView expandableListView;
    /**
     * An instance field created in onCreate, so it survives a view rebuild for as long as this
     * fragment instance lives.
     */
    private ArrayList<RoutesModel> routes;
    private LinearLayout emptyContentLay;
    /**
     * When true, onViewCreated fetches even if routes already has items; notifySuccess clears it
     * only when the reply's status is true.
     */
    public static Boolean isRouteChanged = false;
    SwipeRefreshLayout mSwipeRefreshLayout;
    FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        routes = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the programs layout, so the ids text_1, text_2 and programs_listView are shared
        // with that screen.
        return inflater.inflate(R.layout.fragment_initialprogram, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The title is set through the toolbar's center_title view.
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        TextView titletext = toolbar.findViewById(R.id.center_title);
        titletext.setText("Routes");
        ((MainActivity)getActivity()).lockDrawer();
        ((MainActivity)getActivity()).hideKeyboard(getActivity());

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // The user and school are read here, before any fetch, so the token and school id used in
        // calApi and onRefresh are loaded first.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());


        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText1 = view.findViewById(R.id.text_1);
        emptyText2 = view.findViewById(R.id.text_2);
        // Overwrites the layout's own empty-state texts with route wording.
        emptyText1.setText("No Routes added");
        emptyText2.setText(Html.fromHtml(first));

        expandableListView = view.findViewById(R.id.programs_listView);
        fab = view.findViewById(R.id.fab);
        // Makes sure the button is visible on this screen.
        fab.show();
        expandableListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        expandableListView.setLayoutManager(linearLayoutManager);
        // The adapter keeps this same list, so in-place changes in notifySuccess show after
        // notifyDataSetChanged.
        routeListAdapter = new RouteListAdapter(getContext(), routes);
        expandableListView.setAdapter(routeListAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // A tap position indexes straight into routes, which works because the adapter shows that
        // same list in the same sorted order.
        expandableListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), expandableListView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                RoutesModel model = routes.get(position);
                Bundle bundle = new Bundle();
                // ViewRouteFragment receives the tapped route as a Parcelable under the key
                // "Product".
                bundle.putParcelable("Product", model);
                // set Fragmentclass Arguments
                ViewRouteFragment fragobj = new ViewRouteFragment();
                fragobj.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(fragobj);
            }

            // A long press does nothing.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Same rule as the programs screen: fetch on a set flag or an empty list; otherwise show
        // the routes already held and redraw.
        if(isRouteChanged){
            calApi();
        } else {
            if (routes != null && routes.size()>0) {
                if(routeListAdapter != null) {
                    emptyContentLay.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                    routeListAdapter.notifyDataSetChanged();
                }
            } else {
                calApi();
            }
        }
        // Logs an analytics select event for adding a route, then opens AddRouteFragment.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Add Route");

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                ((MainActivity) getActivity()).replaceFragment(new AddRouteFragment());
            }
        });
    }

    private void calApi() {
        boolean isNetwork = ((MainActivity) getActivity()).haveNetworkConnection();
        if (isNetwork) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            IResult mResultCallback = InitialRoutesFragment.this;
            VolleyService mVolleyService = new VolleyService(mResultCallback);
            // The "402" tag is what notifySuccess checks; the school id is appended to the route
            // path and the token authenticates the call.
            mVolleyService.tokenBase(
                    Request.Method.GET,
                    "https://api.school.example/Prod/api/Get_Routes_OF_School/" +
                            currentSchool.getSchoolid(),
                    null,
                    "402", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Replies with other tags skip parsing but still clear the spinner and dialog at the end.
        if (requestType.equals("402")) {
            try {
                JSONObject object = (JSONObject) response;
                Boolean status = object.getBoolean("status");
                if (status) {
                    isRouteChanged = false;
                    JSONArray array = object.getJSONArray("details");
                    if (array.length() > 0) {
                        emptyContentLay.setVisibility(View.GONE);
                        expandableListView.setVisibility(View.VISIBLE);
                        routes.clear();
                        Gson gson = new Gson();
                        // The TypeToken captures the generic list type so Gson builds RoutesModel
                        // objects.
                        Type type = new TypeToken<List<RoutesModel>>() {
                        }.getType();
                        List<RoutesModel> pr = gson.fromJson(array.toString(), type);
                        routes.addAll(pr);

                        // Case-insensitive name order, which also sets the positions the tap
                        // handler uses.
                        Collections.sort(routes, new Comparator<RoutesModel>() {
                            @Override
                            public int compare(RoutesModel lhs, RoutesModel rhs) {
                                return lhs.getRouteName().compareToIgnoreCase(rhs.getRouteName());
                            }
                        });

                        routeListAdapter.notifyDataSetChanged();
                    } else {
                        // An empty reply clears the list and redraws, so no old rows remain behind
                        // the empty layout.
                        routes.clear();
                        routeListAdapter.notifyDataSetChanged();
                        emptyContentLay.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached after success, a false status or a JSON error alike.
        mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // Either connection failure shows the snackbar; other non-server errors only stop the
        // indicators.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // Decoding by charset name can throw UnsupportedEncodingException, which is caught
                // below with the JSON error.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int status = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                // A body without a message throws JSONException here and skips the status check.
                data.getString("message");
                // Status 498 calls the activity's calAPILogout with this fragment; other server
                // statuses show the empty layout.
                if (status == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    emptyContentLay.setVisibility(View.VISIBLE);
                    expandableListView.setVisibility(View.GONE);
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

    @Override
    public void onRefresh() {
        // Refreshes without the progress dialog, since the pull spinner already shows.
        if(((MainActivity) getActivity()).haveNetworkConnection()){
            IResult mResultCallback = InitialRoutesFragment.this;
            VolleyService mVolleyService = new VolleyService(mResultCallback);
            mVolleyService.tokenBase(
                    Request.Method.GET,
                    "https://api.school.example/Prod/api/Get_Routes_OF_School/" +
                            currentSchool.getSchoolid(),
                    null,
                    "402", userdata.getToken());
        }
        else{
            // No request is sent, so the spinner is stopped here and the snackbar reports the
            // missing connection.
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner and its animation when the screen is left.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {

            // OBTAIN THE FIREBASE ANALYTICS INSTANCE:
            FirebaseAnalytics mFirebaseAnalytics;

            // LOGGING FIREBASE ANALYTICS EVENT - SCREEN NAME:
            String screenName = "Routes Summary";
            // Logs a screen-view event each time the fragment resumes.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "InitialRoutesFragment");
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog left open when the view is torn down before a reply.
        MyProgressDialog.dismiss();
    }

}
