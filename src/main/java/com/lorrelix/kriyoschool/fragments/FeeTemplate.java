/*
 * Lists the fee template names of the current school, fetched from the server and sorted
 * case-insensitively. onViewCreated reads the user and school from Shared and wires the list and
 * add button. On the first view creation it starts one token-authenticated request tagged "121",
 * and later view creations redraw from the list kept in the field. notifySuccess replaces the list
 * contents and toggles between the list and the empty-state layout. notifyError maps network
 * failures to a snackbar and server status 498 to a logout. Swipe-to-refresh repeats the same
 * request without the progress dialog.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.TemplateAdapter;
import com.lorrelix.kriyoschool.decorators.DividerDecorator;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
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
 * Receives request results through IResult and pull-to-refresh through
 * SwipeRefreshLayout.OnRefreshListener. Both feed the same request tag.
 */
public class FeeTemplate extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "FeeTemplate";
    public SwipeRefreshLayout mSwipeRefreshLayout;
    FloatingActionButton floatinglabels;
    RecyclerView feeTemplateList;
    LinearLayout emptyContentLay;
    TextView emptyText1;
    TextView emptyText2;
    Shared sp;
    Userdata.Details userSchool;
    Userdata userdata;
    TemplateAdapter templateAdapter;
    /**
     * This list object is handed to TemplateAdapter and is only cleared and refilled in place,
     * never reassigned. Row taps also index into it by position.
     */
    private ArrayList<String> feeEditsModels = new ArrayList<>();
    /**
     * Field state survives view recreation while the fragment instance lives, so only the first
     * onViewCreated fetches.
     */
    boolean firstTime = true;
    /**
     * HTML snippet that colours the '+' sign. It is rendered through Html.fromHtml into the second
     * empty-state line.
     */
    String next = "<font color='#48cfae'>'+'</font>";
    String msg = "To add a Fee Template,Click on " + next + " button in the bottom right corner of this screen.";


    public FeeTemplate() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fee_template, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Fee Templates");
        // User and school are read once per view creation. The token and school id used by both
        // fetch paths come from here.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText1 = view.findViewById(R.id.text_1);
        emptyText2 = view.findViewById(R.id.text_2);
        emptyText1.setText("No Fee Templates added");
        emptyText2.setText(Html.fromHtml(msg));

        floatinglabels = view.findViewById(R.id.floatinglabels);
        floatinglabels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNewFeeTemplateFrag addNewFeeTemplateFrag = new AddNewFeeTemplateFrag();
                // Track analytics event
                AppController.getInstance().trackEvent("Add New Fee Template");
                ((MainActivity) getActivity()).replaceFragment(addNewFeeTemplateFrag);
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        templateAdapter = new TemplateAdapter(getActivity(), feeEditsModels);
        feeTemplateList = view.findViewById(R.id.fee_template_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        feeTemplateList.setLayoutManager(layoutManager);
        feeTemplateList.addItemDecoration(new DividerDecorator(getActivity()));
        feeTemplateList.setAdapter(templateAdapter);
        feeTemplateList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), feeTemplateList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Ignores taps that resolve to no adapter position.
                if (position != RecyclerView.NO_POSITION) {
                    // The tapped template name is passed to ViewFeeTemplateFrag under the key
                    // "feedata".
                    String feeTempName = feeEditsModels.get(position);
                    ViewFeeTemplateFrag viewFeeTemplateFrag = new ViewFeeTemplateFrag();
                    Bundle bundle = new Bundle();
                    bundle.putString("feedata", feeTempName);
                    viewFeeTemplateFrag.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(viewFeeTemplateFrag);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));
        // Without a connection only a snackbar appears. firstTime stays true, so a later view
        // creation will try the fetch again.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            if (firstTime) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // Method 0 is Volley's GET. The school id ends the URL, there is no body, "121"
                // routes the reply in notifySuccess, and the user's token authorises the call.
                mVolleyService.tokenBase(0, "https://api.school-app.example/Prod/api/get_Template/" + userSchool.getSchoolid(), null, "121", userdata.getToken());
                // Cleared as soon as the request is sent, not on success. If the request fails,
                // later view creations show the cached list and do not refetch; swipe refresh is
                // the way to reload.
                firstTime = false;
            } else {
                // Cached path: shows the list if it has names, otherwise the empty-state layout.
                if (feeEditsModels.size() > 0) {
                    setVisibleLayout(true);
                    templateAdapter.notifyDataSetChanged();
                } else {
                    setVisibleLayout(false);
                }
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Stops the refresh spinner for both the first fetch and swipe refreshes.
        mSwipeRefreshLayout.setRefreshing(false);
        switch (requestType) {
            case "121":
                // Parsing is skipped when detached, but the progress dialog is still dismissed
                // below.
                if (getActivity() != null) {
                    JSONObject jsonObject = (JSONObject) response;
                    try {
                        Boolean status = jsonObject.getBoolean("status");
                        if (status) {
                            JSONArray jsonarr = jsonObject.getJSONArray("details");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            // Gson turns the "details" array into a list of template names.
                            ArrayList<String> tempterms = gson.fromJson(jsonarr.toString(), type);
                            // Case-insensitive ordering. For example, "bus", "Annual" and "art"
                            // become "Annual", "art", "bus".
                            if (tempterms.size() > 1) {
                                Collections.sort(tempterms, new Comparator<String>() {
                                    @Override
                                    public int compare(String s1, String s2) {
                                        //sort the data in ArrayList
                                        return s1.compareToIgnoreCase(s2);
                                    }
                                });
                            }
                            // Clears and refills in place so the adapter's list reference stays
                            // valid before notifyDataSetChanged.
                            feeEditsModels.clear();
                            feeEditsModels.addAll(tempterms);
                            if (feeEditsModels.size() > 0) {
                                setVisibleLayout(true);
                                templateAdapter.notifyDataSetChanged();
                            } else {
                                setVisibleLayout(false);
                            }
                        } else {
                            String message = jsonObject.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                MyProgressDialog.dismiss();
                break;
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The dialog and spinner are stopped first, whatever kind of error arrives.
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        if (error instanceof com.android.volley.NetworkError) {
            if (getActivity() != null){
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // Status 498 asks MainActivity to log the user out. Any other server status shows the
            // empty-state layout. Error types other than network and server errors only stop the
            // indicators.
            if(error.networkResponse.statusCode == 498) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).calAPILogout(FeeTemplate.this);
                }
            }else {
                setVisibleLayout(false);
            }
        }

    }

    /**
     * Same request as the first load, under the same tag, so notifySuccess handles it identically.
     * No progress dialog is shown here because the swipe spinner is the indicator.
     */
    @Override
    public void onRefresh() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(this);
            mVolleyService.tokenBase(0, "https://api.school-app.example/Prod/api/get_Template/" + userSchool.getSchoolid(), null, "121", userdata.getToken());
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }

    }

    /**
     * true shows the list and hides the empty-state layout, and false does the opposite. The two
     * are never visible together.
     */
    public void setVisibleLayout(boolean check) {
        if (check) {
            emptyContentLay.setVisibility(View.GONE);
            feeTemplateList.setVisibility(View.VISIBLE);
        } else {
            emptyContentLay.setVisibility(View.VISIBLE);
            feeTemplateList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Fee templates summary");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FeeTemplate");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog that a request still in flight would otherwise leave on screen after
        // the view is gone.
        MyProgressDialog.dismiss();
    }
}
