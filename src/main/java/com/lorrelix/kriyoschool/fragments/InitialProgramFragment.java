/*
 * Shows the current school's programs as a sorted list, fetched by a token-authenticated GET
 * through VolleyService, with the reply coming back through the IResult callbacks. onCreate loads
 * the stored user and school, onViewCreated builds the views and decides whether to fetch, and
 * calApi or onRefresh start the request that ends in notifySuccess or notifyError. The static
 * programs list is the same object the adapter holds, so each successful reply refills it in place
 * and only needs notifyDataSetChanged. The static isProgramChanged flag forces a fresh fetch the
 * next time the view is built and is cleared after a successful reply.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ProgramListAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley result callback and its own pull-to-refresh listener, so both the first
 * load and later refreshes report back to notifySuccess or notifyError here.
 */
public class InitialProgramFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    Shared sp;
    Userdata userdata;
    Userdata.Details currentSchool;
    private RecyclerView programsView;
    private ProgramListAdapter programListAdapter;
    private LinearLayout emptyContentLay;
    private FloatingActionButton fab;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * When true, onViewCreated fetches even if programs already has items; notifySuccess sets it
     * back to false only when the reply's status is true.
     */
    public static Boolean isProgramChanged = false;

    /**
     * Static, so it lives past a view rebuild; onCreate swaps in a new empty list, and the adapter
     * built in initView captures whichever list is current at that moment.
     */
    private static ArrayList<ProgramsModel> programs;

    public InitialProgramFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A newly created fragment starts empty, which sends onViewCreated down the calApi branch.
        programs = new ArrayList<>();

        sp = new Shared();
        // The user supplies the token and the current school supplies the id appended to the
        // request URL, so both must be loaded before calApi runs.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_initialprogram, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The casts below need the host activity to be a MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Programs");
        }
        // initView must run before the fetch decision, because that branch and notifySuccess use
        // emptyContentLay, programsView and the adapter.
        initView(view);
        if (isProgramChanged) {
            calApi();
        } else {
            // For example, a view rebuilt with five programs still in the list and the flag false
            // shows them with no network call, while an empty list triggers calApi.
            if (programs != null && programs.size() > 0) {
                if (programListAdapter != null) {
                    emptyContentLay.setVisibility(View.GONE);
                    programsView.setVisibility(View.VISIBLE);
                    programListAdapter.notifyDataSetChanged();
                }
            } else {
                calApi();
            }
        }
        // Logs an analytics select event for adding a program, then swaps in AddProgramFragment.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Add New Program");

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    ((MainActivity) getActivity()).replaceFragment(new AddProgramFragment());
                }
            }
        });
    }

    private void initView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // A pull gesture goes to onRefresh, which skips the progress dialog because the refresh
        // spinner is already showing.
        mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        TextView emptyText2 = view.findViewById(R.id.text_2);

        programsView = view.findViewById(R.id.programs_listView);
        fab = view.findViewById(R.id.fab);
        programsView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        programsView.setLayoutManager(linearLayoutManager);
        programsView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The adapter keeps this same list reference, so clear and addAll in notifySuccess reach
        // it without building a new adapter.
        programListAdapter = new ProgramListAdapter(getContext(), programs);
        programsView.setAdapter(programListAdapter);

        // The font tag colours the plus sign, and Html.fromHtml turns the markup into styled text
        // for the empty-state hint.
        String next = "<font color='#ff4181'>+</font>";
        final String first = "To add programs, Click on" + next + " button in the bottom" +
                " right corner of this screen.";

        emptyText2.setText(Html.fromHtml(first));
    }

    private void calApi() {
        // Needs the fragment to be attached to a MainActivity to check connectivity and show the
        // snackbar.
        boolean isNetwork = ((MainActivity) getActivity()).haveNetworkConnection();
        if (isNetwork) {
            // Dismissed again in notifySuccess, notifyError or onDestroyView, whichever comes
            // first.
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            IResult mResultCallback = InitialProgramFragment.this;
            VolleyService mVolleyService = new VolleyService(mResultCallback);
            // The "402" tag is handed back to both callbacks; notifySuccess only parses replies
            // carrying this tag, and the body is null for this GET.
            mVolleyService.tokenBase(
                    Request.Method.GET,
                    "https://api.school.example/Prod/api/Programs_List/" +
                            currentSchool.getSchoolid(),
                    null,
                    "402", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Other tags are ignored here, but the spinner and dialog below are still cleared for
        // them.
        if (requestType.equals("402")) {
            try {
                JSONObject object = (JSONObject) response;
                Boolean status = object.getBoolean("status");
                // If status is false, the list and its views stay as they were.
                if (status) {
                    isProgramChanged = false;
                    JSONArray array = object.getJSONArray("details");
                    // With an empty array, programs is not cleared here, so items from an earlier
                    // reply stay in the list while the list view is hidden.
                    if (array.length() > 0) {
                        emptyContentLay.setVisibility(View.GONE);
                        programsView.setVisibility(View.VISIBLE);
                        programs.clear();
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<ProgramsModel>
                        // type so Gson can build model objects rather than maps.
                        Type type = new TypeToken<List<ProgramsModel>>() {
                        }.getType();
                        List<ProgramsModel> pr = gson.fromJson(array.toString(), type);
                        programs.addAll(pr);

                        // Sorts by name ignoring case, so "art", "Biology" and "chess" come out in
                        // that order.
                        Collections.sort(programs, new Comparator<ProgramsModel>() {
                            @Override
                            public int compare(ProgramsModel lhs, ProgramsModel rhs) {
                                return lhs.getProgramname().compareToIgnoreCase(rhs.getProgramname());
                            }
                        });

                        programListAdapter.notifyDataSetChanged();
                    } else {
                        emptyContentLay.setVisibility(View.VISIBLE);
                        programsView.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs on every path through this method, including a false status or a JSONException.
        mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Clears both loading indicators first, so every error kind stops them.
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // A network failure shows the snackbar; error kinds other than network or server errors
        // only clear the indicators.
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The error body is decoded as UTF-8 and parsed as JSON.
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int status = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                // If the body has no message, getString throws JSONException and the status
                // handling below is skipped.
                data.getString("message");
                // Status 498 calls the activity's calAPILogout with this fragment; any other
                // server status shows the empty layout instead of the list.
                if (status == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    emptyContentLay.setVisibility(View.VISIBLE);
                    programsView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Does nothing when detached, leaving the spinner to be stopped by onPause.
        if(getActivity() != null) {
            boolean isNetwork = ((MainActivity) getActivity()).haveNetworkConnection();
            if (isNetwork) {
                IResult mResultCallback = InitialProgramFragment.this;
                VolleyService mVolleyService = new VolleyService(mResultCallback);
                mVolleyService.tokenBase(
                        Request.Method.GET,
                        "https://api.school.example/Prod/api/Programs_List/" +
                                currentSchool.getSchoolid(),
                        null,
                        "402", userdata.getToken());
            } else {
                // No request was sent, so the spinner is stopped here because no callback will do
                // it.
                mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner and its animation when the screen is left, so it is not still running
        // when the fragment comes back.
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

            // OBTAIN THE FIREBASE ANALYTICS INSTANCE:
            FirebaseAnalytics mFirebaseAnalytics;

            // LOGGING FIREBASE ANALYTICS EVENT - SCREEN NAME:
            String screenName = "Programs Summary";
            // Logs a screen-view event with a fixed screen name and class each time the fragment
            // resumes.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "InitialProgramFragment");
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a progress dialog still open when the view goes away before a reply arrives.
        MyProgressDialog.dismiss();
    }

}
