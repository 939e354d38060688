/*
 * Loads a school's list of programs with room ratios from a GET endpoint and shows it sorted by
 * program name, with the "untagged" entry moved last. calApi opens the shared progress dialog and
 * sends a token-authenticated request tagged "ssratio". VolleyService reports back through
 * notifySuccess or notifyError, and both close the dialog and stop the swipe spinner. A swipe
 * refresh runs calApi again, and tapping a row opens RoomRatioDetailsFragment with that row's
 * program name. The user, token and school are read from Shared in onViewCreated, before the first
 * request.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SSRatioAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SSRatioModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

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
 * Implementing IResult is what lets new VolleyService(this) deliver responses and errors to this
 * fragment.
 */
public class SSRatioFragment extends Fragment implements
        IResult , SwipeRefreshLayout.OnRefreshListener{

    private Shared sp;
    private Userdata.Details userSchool;
    private Userdata userdata;
    private SSRatioAdapter ssRatioAdapter;
    /**
     * Makes the automatic load run only on the first view creation of this instance; when the view
     * is rebuilt for the same instance, the retained ssratioList is shown without a new request.
     */
    private int isFirstTime = 0;
    private RecyclerView ssRatioPrgView;
    
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * Shared by reference with SSRatioAdapter; notifySuccess refills it in place and then notifies
     * the adapter.
     */
    private ArrayList<SSRatioModel> ssratioList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.ss_ratio_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Room Ratio");
        }
        // These must be set before calApi, which reads userSchool for the URL and userdata for the
        // token.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());

        
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //Setting up the refresh indicator colours
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        ssRatioPrgView = view.findViewById(R.id.ss_ratio_view);
        ssRatioPrgView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ssRatioPrgView.setLayoutManager(layoutManager);
        ssRatioAdapter = new SSRatioAdapter(getContext(), ssratioList);
        ssRatioPrgView.setAdapter(ssRatioAdapter);

        if (isFirstTime == 0) {
            calApi();
            isFirstTime++;
        }

        // The position is checked against NO_POSITION before it indexes ssratioList, so taps
        // during a layout change are ignored.
        ssRatioPrgView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                ssRatioPrgView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (position != RecyclerView.NO_POSITION) {
                    Bundle bundle = new Bundle();
                    // The details screen receives only the program name, under the key
                    // "programName".
                    bundle.putString("programName", ssratioList.get(position).getProgramname());
                    RoomRatioDetailsFragment roomRatioDetails = new RoomRatioDetailsFragment();
                    roomRatioDetails.setArguments(bundle);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).replaceFragment(roomRatioDetails);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Fires the request asynchronously; the school id is the last path segment, and the reply
     * arrives in notifySuccess or notifyError tagged "ssratio".
     */
    private void calApi() {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        VolleyService mVolleyService = new VolleyService(this);
        mVolleyService.tokenBase(Request.Method.GET,
                "https://api.school-backend.example/Prod/api/get_Room_Ratio/" + userSchool.getSchoolid(),
                null, "ssratio", userdata.getToken());
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only "ssratio" replies are handled; any other tag leaves the dialog and the spinner
        // untouched.
        if (requestType.equals("ssratio")) {
            MyProgressDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            try {
                // getBoolean throws JSONException when "status" is missing, and the catch swallows
                // it, so the previous rows stay on screen.
                Boolean status = ((JSONObject) response).getBoolean("status");
                if (status) {
                    JSONArray ssratio = (JSONArray) ((JSONObject) response).get("details");
                    // The list is cleared only when status is true, so a false status keeps the
                    // old rows, and an empty "details" array empties the list.
                    ssratioList.clear();
                    if (ssratio.length() > 0) {
                        final Gson gson = new Gson();
                        final Type classReportListType =  new TypeToken<List<SSRatioModel>>(){}.getType();
                        // The TypeToken carries the generic element type past erasure, so Gson
                        // builds SSRatioModel objects instead of maps.
                        ArrayList<SSRatioModel> sortingList = gson.fromJson(ssratio.toString(),
                                classReportListType);
                        ssratioList.addAll(sortingList);
                        // Sorts case-insensitively; for example, ["Zumba", "untagged", "Art"]
                        // sorts to ["Art", "untagged", "Zumba"], and the loop below then gives
                        // ["Art", "Zumba", "untagged"].
                        if (ssratioList.size()>1)
                            Collections.sort(ssratioList, new Comparator<SSRatioModel>() {
                                @Override
                                public int compare(SSRatioModel classModel, SSRatioModel t1) {
                                    return classModel.getProgramname().compareToIgnoreCase(t1.getProgramname());
                                }
                            });

                        // Untagged programs go to the end of the list
                        for (int i = 0; i < ssratioList.size(); i++) {
                            // The match is exact and case-sensitive, and only the first "untagged"
                            // entry moves. The break matters because remove and add shift the
                            // indexes the loop is walking.
                            if (ssratioList.get(i).getProgramname().equals("untagged")) {
                                final SSRatioModel ssRatioModel = ssratioList.get(i);
                                ssratioList.remove(ssRatioModel);
                                ssratioList.add(ssRatioModel);
                                break;
                            }
                        }
                    }
                    // The adapter is notified even when details was empty, so the cleared list is
                    // drawn.
                    ssRatioAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // Network failures show the activity's snackbar. Server errors read the JSON body, and any
        // other error type only stops the progress indicators.
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // Assumes a ServerError carries a networkResponse whose body is UTF-8 JSON; a body
                // that is not JSON ends in the ignored JSONException.
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(responseBody);
                int statuscode = error.networkResponse.statusCode;
                final String message = jsonObject.getString("message");
                if (getActivity() != null) {
                    // Status 498 hands this fragment to the activity's logout call, and any other
                    // code toasts the server's message; a body without "message" makes getString
                    // throw, so that error is dropped silently.
                    if (statuscode == 498) {
                        ((MainActivity) getActivity())
                                .calAPILogout(SSRatioFragment.this);
                    } else if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void onRefresh() {
        // Both callbacks stop the spinner; calApi also opens the progress dialog on top of it.
        calApi();
    }
}
