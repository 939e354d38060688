/*
 * Shows the current school's vendors in a swipe-to-refresh list, either for browsing or, when
 * arguments are supplied, for picking one vendor to hand back to the host activity. onCreate reads
 * the user and school from shared preferences, onViewCreated binds the views and starts the first
 * fetch, and the vendor list is sent as a token-authenticated GET through VolleyService. The
 * result returns to notifySuccess or notifyError, which stop any dialog or spinner and refill,
 * sort and redraw the one vendorsList object that the adapter also holds. The host activity must
 * implement OnVendorSelListener and be a MainActivity, because the code casts it to both.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.VendorsSummaryAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.models.VendorModel;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorsSummaryFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter receives this same list object, so it is only ever cleared and refilled, never
     * reassigned, so that notifyDataSetChanged shows the new rows.
     */
    private ArrayList<VendorModel> vendorsList = new ArrayList<>();
    private VendorsSummaryAdapter vendorsSummaryAdapter;
    private RecyclerView vendorsReView;
    private LinearLayout emptyContentLay;
    private TextView emptyTxt1, emptyTxt2;
    private FloatingActionButton addVendorFab;
    /**
     * Stays at 0 until the first fetch starts; after that, new views of the same instance reuse
     * the vendors already held instead of fetching again.
     */
    private int vendorsCallCount = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Userdata.Details currentUser;
    private Userdata userdata;
    /**
     * True when the fragment was given arguments; a tap then returns the vendor through mListener
     * instead of opening its details, and the add button is hidden.
     */
    private boolean isFromSel = false;
    private VendorModel selVendorModel;
    private OnVendorSelListener mListener;

    /**
     * Receives the vendor tapped in selection mode; onAttach requires the host context to
     * implement it.
     */
    public interface OnVendorSelListener {
        public void onVendorSelected(VendorModel vendorModel);
    }

    public VendorsSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
        // Arguments mean the list is opened for picking a vendor
        Bundle b = getArguments();
        if (b != null) {
            isFromSel = true;
            selVendorModel = b.getParcelable("selVendor");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_vendors_summary_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).center_title1.setText(R.string.vendors_tittle);
        }
        // initView must run first, because the fetch, setView and the listeners below all use the
        // views and adapter it creates.
        initView(view);
        if (vendorsCallCount == 0) {
            // Load vendors only the first time the view is created
            callGetVendorsApi(0);
            vendorsCallCount++;
        } else {
            // Shows the retained list at once, or the empty layout if it holds nothing.
            setView();
        }
        addVendorFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).replaceFragment(new AddVendorFragment());
                }
            }
        });
        vendorsReView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                vendorsReView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    if (isFromSel) {
                        // Uses the list position directly, which is valid because the adapter
                        // displays vendorsList in the same order.
                        mListener.onVendorSelected(vendorsList.get(position));
                    } else {
                        Bundle b = new Bundle();
                        ViewVendorFragment viewVendorFragment = new ViewVendorFragment();
                        b.putParcelable("vendorDetails", vendorsList.get(position));
                        viewVendorFragment.setArguments(b);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).replaceFragment(viewVendorFragment);
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void setView() {
        // Redraws the rows first, then shows either the list or the empty message; with zero
        // vendors the RecyclerView is hidden and the empty layout is visible.
        vendorsSummaryAdapter.notifyDataSetChanged();
        if (vendorsList.size() > 0) {
            vendorsReView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        } else {
            vendorsReView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends no request when there is no connection: the dialog is not shown, a running swipe
     * spinner is stopped and the snack bar is shown.
     */
    private void callGetVendorsApi(int callType) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {

                // Type 0 (first load or refreshData) shows a blocking progress dialog; type 1
                // comes from a swipe, where the swipe spinner already shows progress.
                if (callType == 0)
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService;
                IResult mResultCallback;
                mResultCallback = this;
                mVolleyService = new VolleyService(mResultCallback);

                String url = "https://vendors-api.example/Prod/api/AllVendors/" + currentUser.getSchoolid();
                // The "vendorsSummary" tag is how notifySuccess and notifyError recognise this
                // request's reply; the user's token authorises the call.
                mVolleyService.tokenBase(Request.Method.GET, url, null, "vendorsSummary", userdata.getToken());
            } else {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        //Setting on Refresh Listener to the SwipeRefreshLayout.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_lay);
        emptyTxt1 = (TextView) view.findViewById(R.id.text_1);
        emptyTxt2 = (TextView) view.findViewById(R.id.text_2);

        vendorsReView = (RecyclerView) view.findViewById(R.id.vendors_view);

        vendorsReView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        vendorsReView.setLayoutManager(linearLayoutManager);
        // Passing isFromSel and the preselected vendor lets the adapter render selection mode and
        // mark the current choice.
        vendorsSummaryAdapter = new VendorsSummaryAdapter(getActivity(), vendorsList, isFromSel, selVendorModel);
        vendorsReView.setAdapter(vendorsSummaryAdapter);
        // Html.fromHtml colours the plus sign so the hint matches the add button.
        emptyTxt2.setText(Html.fromHtml("Click on<font color='#ff4181'> + </font>to add a new vendor."));
        emptyTxt1.setText("No vendor added yet!");
        addVendorFab = (FloatingActionButton) view.findViewById(R.id.fab);

        if (isFromSel) {
            addVendorFab.setVisibility(View.GONE);
        } else {
            addVendorFab.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRefresh() {
        // Swipe refresh fetches without the progress dialog; if there is no connection,
        // callGetVendorsApi stops the spinner itself.
        callGetVendorsApi(1);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("vendorsSummary")) {
            // Both the dialog and the spinner are stopped whatever the response holds, so neither
            // is left running after a reply.
            MyProgressDialog.dismiss();
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            JSONObject vendorsResponse = (JSONObject) response;
            try {
                // When "status" is false nothing changes, and the earlier vendors stay on screen.
                if (vendorsResponse.getBoolean("status")) {
                    JSONArray details = vendorsResponse.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<VendorModel>>() {
                    }.getType();
                    // Gson maps each element of "details" to a VendorModel by field name.
                    List<VendorModel> vendorDetails = gson.fromJson(details.toString(), listType);

                    // Clearing and refilling the existing list, rather than assigning the new one,
                    // keeps the adapter pointing at the data shown.
                    vendorsList.clear();
                    vendorsList.addAll(vendorDetails);
                    // Case-insensitive order: names "apex", "Beta", "acme" become "acme", "apex",
                    // "Beta".
                    Collections.sort(vendorsList, (v1, v2) -> v1.getName().compareToIgnoreCase(v2.getName()));
                    setView();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the dialog and spinner are already stopped and
                // the previous list stays.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("vendorsSummary")) {
            MyProgressDialog.dismiss();
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            // Network failures show the activity's snack bar; error types that are neither network
            // nor server errors only stop the progress indicators.
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                // 498 means the session token is no longer valid
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    // Other server errors just redraw the current list, which leaves earlier
                    // vendors or the empty message visible.
                    setView();
                }
            }
        }
    }

    /**
     * Public hook for forcing a full reload: the list is emptied first so stale vendors vanish
     * while the request runs.
     */
    public void refreshData() {
        vendorsList.clear();
        // The adapter is null until initView has run, so before the view exists only the list is
        // cleared and the fetch started.
        if (vendorsSummaryAdapter != null)
            setView();
        // Reloads with the progress dialog; the call does nothing if the fragment is not attached
        // to an activity.
        callGetVendorsApi(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a spinner that is still running when the view is torn down before a reply arrives.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnVendorSelListener throws, so every host
        // must implement it even outside selection mode.
        if (context instanceof OnVendorSelListener) {
            mListener = (OnVendorSelListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to its former host.
        mListener = null;
    }
}
