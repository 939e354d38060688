/*
 * Shows the current school's staff as a three-column grid. The data comes from a
 * token-authenticated GET sent through VolleyService, which reports back to this fragment's
 * notifySuccess or notifyError. onCreate reads the user and school from Shared and creates the
 * details list once. The adapter keeps a reference to that list, and each successful response
 * refills it in place, sorted by first name. The static isStaffChanged flag forces a reload
 * whenever the view is rebuilt, and a successful response clears it. Tapping a tile opens that
 * person's profile, the floating button opens the add-staff screen, and pull-to-refresh repeats
 * the same request.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lorrelix.kriyoschool.adapters.InitialStaffAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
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

public class InitialStaffFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Being static, the flag belongs to the class rather than to one fragment instance. When it is
     * true, onViewCreated refetches even if a list is already held. notifySuccess sets it back to
     * false.
     */
    public static Boolean isStaffChanged = false;
    Userdata userdata;
    Userdata.Details currentSchool;
    /**
     * Assigned once in onCreate and never replaced, so the adapter, the tap handler and
     * notifySuccess all work on the same list object.
     */
    ArrayList<StaffModel> details;
    InitialStaffAdapter adapter;
    private RecyclerView staffView;
    private FloatingActionButton fab;
    SwipeRefreshLayout mSwipeRefreshLayout;
    public InitialStaffFragment() {}
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated because onCreate does not run again when only
        // the view is rebuilt. A list filled earlier therefore survives, and the middle branch in
        // onViewCreated can redraw it without a new request.
        details = new ArrayList<>();
        setHasOptionsMenu(true);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_staff_summary_lay, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        TextView centertitle = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        centertitle.setText("Staff Profiles");
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        staffView = view.findViewById(R.id.staff_reView);
        GridLayoutManager manager = new GridLayoutManager(getActivity(),3);
        staffView.setLayoutManager(manager);
        int spacingInPixels = 20;
        staffView.addItemDecoration(new EqualSpacingItemDecoration(spacingInPixels));
        fab =  view.findViewById(R.id.fab);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        staffView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), staffView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The touch listener may report NO_POSITION (-1) for a touch that hits no item,
                // and details.get(-1) would throw, so that case is skipped.
                if(position!=RecyclerView.NO_POSITION){
                    StaffModel article = details.get(position);
                    Bundle b = new Bundle();
                    // The StaffModel travels as a Parcelable under the key "Product", so whatever
                    // reads these arguments has to use the same key.
                    b.putParcelable("Product", article);
                    ViewStaffProfileFragment detailsFragment = new ViewStaffProfileFragment();
                    detailsFragment.setArguments(b);
                    ((MainActivity) getActivity()).replaceFragment(detailsFragment);
                }
            }
            @Override
            public void onLongClick(View view, int position) {}
        }));
        // The adapter receives the details list itself, not a copy, so in-place changes show up
        // after notifyDataSetChanged.
        adapter = new InitialStaffAdapter(getActivity(),details,1);
        staffView.setAdapter(adapter);
        // There are three cases: a forced reload when the flag is set, a plain redraw when the
        // list already has items, and a first load otherwise. For example, coming back with 12
        // staff held and the flag false takes the middle branch and sends no request.
        if(isStaffChanged) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // The dialog stays up until notifySuccess, notifyError or onDestroyView dismisses
                // it.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(InitialStaffFragment.this).tokenBase(Request.Method.GET,
                        "https://api.school-service.example/Prod/api/Staff_List/" + currentSchool.getSchoolid(),
                        null, "15", userdata.getToken());
            } else ((MainActivity) getActivity()).showSnack();
        }else if(details!=null && details.size()>0) {
            if(adapter!=null)adapter.notifyDataSetChanged();
        }else {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(InitialStaffFragment.this).tokenBase(Request.Method.GET, "https://api.school-service.example/Prod/api/Staff_List/" + currentSchool.getSchoolid(), null, "15", userdata.getToken());
            } else ((MainActivity) getActivity()).showSnack();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().trackEvent("Add New Staff");
                ((MainActivity) getActivity()).replaceFragment(new AddStaffProfileFragment());
            }
        });
    }
    @Override
    public void notifySuccess(String requestType, Object response) {
        // Both the initial load and pull-to-refresh end here, so the dialog and the refresh
        // spinner are both stopped first.
        MyProgressDialog.dismiss();
        isStaffChanged=false;
        mSwipeRefreshLayout.setRefreshing(false);
        // The response is cast to a JSONObject and is expected to hold a boolean "status" and,
        // when that is true, a "details" array.
        JSONObject jsonObject = (JSONObject) response;
        try {
            if (jsonObject.getBoolean("status") == true) {
                JSONArray jsonArray = jsonObject.getJSONArray("details");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<StaffModel>>() {}.getType();
                // The list is cleared and refilled rather than replaced, so the adapter's
                // reference to it stays valid.
                details.clear();
                details.addAll((ArrayList<StaffModel>) gson.fromJson(jsonArray.toString(), listType));
                // The comparison ignores case, so "alice", "Bob", "carl" keep that order, whereas
                // a case-sensitive sort would put "Bob" first.
                Collections.sort(details, new Comparator<StaffModel>() {
                    @Override public int compare(final StaffModel o1, final StaffModel o2) {
                        return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                    }
                });
                adapter.notifyDataSetChanged();
            } else if (jsonObject.getBoolean("status") == false) {
                String message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // Connection failures only show the snack; the error types not handled below give no
        // feedback beyond the dialog closing.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if(getActivity()!=null) ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The server's error body is decoded as UTF-8 and parsed as JSON so that its
                // "message" can be read.
                String res = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(res);
                String msg = jsonObject.getString("message");
                // A 498 status asks MainActivity to log out, passing this fragment; any other
                // server error shows the message as a toast. If the body is not JSON or has no
                // "message", getString throws first and the error is dropped silently, even for
                // 498.
                if(code==498){
                    if(getActivity()!=null) ((MainActivity)getActivity()).calAPILogout(this);
                }else if(msg!=null)AppController.getInstance().setToast(msg);
            } catch (JSONException | UnsupportedEncodingException ignored) {}
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onRefresh() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            // This sends the same request as onViewCreated but shows no progress dialog, because
            // the swipe spinner is already visible.
            new VolleyService(InitialStaffFragment.this).tokenBase(Request.Method.GET, "https://api.school-service.example/Prod/api/Staff_List/" + currentSchool.getSchoolid(),
                    null, "15", userdata.getToken());
        } else {
            // Offline, the spinner is turned off at once so it does not keep spinning with no
            // request behind it.
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that happens before onViewCreated has assigned the view.
        // Clearing the refresh state keeps the spinner from still showing when the fragment
        // returns.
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
            // A screen-view event is logged on every resume, not just the first.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Staff Summary");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "InitialStaffFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the progress dialog from outliving the view when a request is
        // still pending while the view is torn down.
        MyProgressDialog.dismiss();
    }
}
