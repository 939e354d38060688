/*
 * Shows a school's pickup points in a swipe-to-refresh list, loads them with a token-based Volley
 * request, and opens a detail screen when a row is tapped. onViewCreated sets up the host toolbar
 * and views, gives the adapter the same list object the fragment keeps, and then either fetches
 * from the network or reuses the data it already has. Results come back through the IResult
 * callbacks notifySuccess and notifyError. These refill and sort the list in place, switch between
 * the list and the empty-state layout, and stop the progress dialog and the refresh spinner. The
 * public static isPickuppointchanged flag forces a fresh load on the next view creation, and only
 * a successful status response clears it.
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.PickupListAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PickupPointModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService, which is built with this fragment as its listener, can
 * deliver responses to notifySuccess and notifyError.
 */
public class PickupPointsFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    FloatingActionButton fab;
    Shared sp;
    Userdata.Details currentSchool;
    Userdata userdata ;
    private RecyclerView expandableListView;
    private PickupListAdapter pickupListAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout ;
    private LinearLayout emptyContentLay;
    private TextView txEmpty1, txEmpty2;
    /**
     * Static, so it is shared by every instance and can be set from outside. While it is true,
     * onViewCreated fetches even when the list already has items.
     */
    public static Boolean isPickuppointchanged = false;
    /**
     * The adapter holds this same list object, so it is only changed in place with clear, addAll
     * and sort, never reassigned.
     */
    private ArrayList<PickupPointModel> pickuppoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created in onCreate rather than in onViewCreated, so a view rebuilt for the same
        // fragment instance still finds the earlier data and can skip the network call.
        pickuppoints = new ArrayList<>();

    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_initialprogram, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar mToolbar =((MainActivity) getActivity()).toolbar;
        (( MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        (( MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        TextView titleTv = mToolbar.findViewById(R.id.center_title);
        titleTv.setText("Pickup Points");
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        emptyContentLay = (LinearLayout)view.findViewById(R.id.empty_content_lay);
        txEmpty1 = (TextView) view.findViewById(R.id.text_1);
        txEmpty2 = (TextView) view.findViewById(R.id.text_2);
        expandableListView = (RecyclerView) view.findViewById(R.id.programs_listView);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        expandableListView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        expandableListView.setLayoutManager(mLayoutManager);
        // Passing pickuppoints itself means notifyDataSetChanged is enough to show later changes
        // to the list.
        pickupListAdapter  = new PickupListAdapter(getContext(), pickuppoints);
        expandableListView.setAdapter(pickupListAdapter );
        txEmpty2.setText(Html.fromHtml("To add pickuppoints, select <font color='#48cfae'>+</font> button on the bottom right corner of this screen. "));
        txEmpty1.setText("No pickuppoints are added yet!");
        expandableListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), expandableListView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes pickuppoints directly, which relies on the adapter showing
                // the list in the same order.
                PickupPointModel pickupmodel =  pickuppoints.get(position);
                Bundle bundle = new Bundle();
                // The detail fragment receives the tapped model as a Parcelable under the "data"
                // key.
                bundle.putParcelable("data",  pickupmodel);
                ViewPickupFragment viewPickup = new ViewPickupFragment();
                viewPickup.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(viewPickup);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // A swipe calls onRefresh on this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // For example, a first visit with an empty list calls calApi. A return with 3 kept items
        // and the flag false only re-shows them. If the flag is true, the data is fetched again no
        // matter what the list holds.
        if(isPickuppointchanged) {
            calApi();
        } else {
            if(pickuppoints != null && pickuppoints.size() >0) {
                if (pickupListAdapter != null) {
                    emptyContentLay.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                    pickupListAdapter.notifyDataSetChanged();
                }
            } else {
                calApi();
            }

        }

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).replaceFragment(new AddPickupPointFragment());
            }
        });
    }

    /**
     * Unlike onRefresh, this path shows a blocking progress dialog. Offline, no request is sent
     * and only a snackbar appears. The "402" tag is what notifySuccess matches to recognise the
     * response.
     */
    private void calApi(){
        if(((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(),R.string.wait_message);
            VolleyService mVolleyService = new VolleyService(this);
            // The school id from shared preferences is appended to the endpoint path, and the
            // stored user token authorises the call.
            mVolleyService.tokenBase(0, "https://api.example/Prod/api/Get_pickupPoint_OF_School/"+currentSchool.getSchoolid(), null, "402", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // A response with any other tag skips parsing but still reaches the spinner and dialog
        // shutdown at the end.
        if(requestType.equals("402")) {
            try {
                JSONObject json = (JSONObject) response;
                // A missing "status" or "details" key throws JSONException, which is caught below.
                // Nothing on screen changes then, apart from the indicators stopping.
                Boolean status = json.getBoolean("status");
                if (status) {
                    // The flag is cleared only on a true status, so a failed load keeps the forced
                    // reload for the next visit.
                    isPickuppointchanged = false;
                    JSONArray detailsArry = ((JSONObject) response).getJSONArray("details");
                    if(detailsArry.length() > 0) {
                        emptyContentLay.setVisibility(View.GONE);
                        expandableListView.setVisibility(View.VISIBLE);
                        // An empty "details" array also empties the kept list in the branch below,
                        // so removed items are not reused on a later visit.
                        pickuppoints.clear();
                        Gson gson = new Gson();
                        Type userListType = new TypeToken<List<PickupPointModel>>(){}.getType();
                        // Gson maps the raw JSON array to models through the TypeToken, since a
                        // generic List type cannot be passed as a plain class.
                        List<PickupPointModel> list = gson.fromJson(detailsArry.toString(), userListType);
                        pickuppoints.addAll(list);
                        Comparator<PickupPointModel> comp = new Comparator<PickupPointModel>() {
                            @Override
                            public int compare(PickupPointModel lhs, PickupPointModel rhs) {
                                // The sort ignores case, so the names "bus stop", "Avenue" and
                                // "Central" are ordered as Avenue, bus stop, Central.
                                return lhs.getPickuppointName().compareToIgnoreCase(rhs.getPickuppointName());
                            }
                        };
                        Collections.sort(pickuppoints, comp);
                        pickupListAdapter.notifyDataSetChanged();
                    } else {
                        pickuppoints.clear();
                        pickupListAdapter.notifyDataSetChanged();
                        emptyContentLay.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }
                } else {
                    String message = ((JSONObject) response).getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after every success callback, whether the tag matched, the status was false, or
        // parsing failed, so the spinner and dialog never stay up after a reply.
        mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Both indicators are stopped before the error type is checked, so every failure ends the
        // loading state.
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // The getActivity null checks cover a callback that arrives after the fragment has been
        // detached.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // A ServerError with status 498 is passed to the activity's logout call with this
            // fragment as the listener. Any other server status shows the empty state but leaves
            // the list contents untouched. Other error types, such as timeouts, only stop the
            // indicators.
            if(error.networkResponse.statusCode == 498){
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).calAPILogout(this);
                }
            } else {
                emptyContentLay.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Sends the same request as calApi without the dialog, because the swipe spinner already
        // shows progress. The spinner is stopped later by notifySuccess or notifyError, or right
        // away here when offline.
        if(((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(this);
            mVolleyService.tokenBase(0, "https://api.example/Prod/api/Get_pickupPoint_OF_School/"+currentSchool.getSchoolid(), null, "402", userdata.getToken());
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check guards the case where onPause runs before onViewCreated has assigned the
        // layout. Stopping the refresh here keeps the spinner from still running when the screen
        // comes back.
        if(mSwipeRefreshLayout!=null) {
            mSwipeRefreshLayout.setRefreshing(false); mSwipeRefreshLayout.destroyDrawingCache();mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            Bundle bundle = new Bundle();
            // Logs a screen_view analytics event on every resume, including returns from the
            // detail or add screens.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Pickup points summary");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PickupPointsFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps a progress dialog from outliving the view when a request is still
        // pending as the view is destroyed.
        MyProgressDialog.dismiss();
    }

}
