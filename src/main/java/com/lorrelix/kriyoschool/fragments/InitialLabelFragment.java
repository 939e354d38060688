/*
 * Shows a school's labels in two lists, built-in "Default" labels and the user's custom ones, and
 * opens the add and edit screens for them. When the view is built, it either redraws from the
 * static labels cache or fetches labels from the server. The reply comes back through
 * notifySuccess or notifyError under request type "402". A successful reply refills the cache and
 * splits it into two name-sorted lists behind two adapters. The static isLabelChanged flag,
 * cleared after a successful fetch, forces a fresh fetch the next time the view is built.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lorrelix.kriyoschool.adapters.LabelListAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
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

public class InitialLabelFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = InitialLabelFragment.class.getSimpleName();
    /**
     * Static cache of every label from the last successful fetch, kept across view rebuilds of
     * this screen; the cached branch of onViewCreated and the FAB click both read it.
     */
    private static ArrayList<LabelModel> labels;
    /**
     * When true, onViewCreated skips the cache and fetches again; notifySuccess sets it back to
     * false once a reply has status true.
     */
    public static Boolean isLabelChanged = false;
    /**
     * Colour codes of every fetched label, filled only in notifySuccess and passed to the add and
     * edit screens under "colors".
     */
    ArrayList<String> labelcolorlist = new ArrayList<>();
    /**
     * Copies of the labels whose type is "Default", sorted by name; this is the list behind
     * deflabelListAdapter, so adapter positions index into it.
     */
    ArrayList<LabelModel> defaultlabelnames = new ArrayList<>();
    /**
     * Copies of every non-"Default" label, sorted by name and backing cuslabelListAdapter, so a
     * tapped row's position indexes into it.
     */
    ArrayList<LabelModel> customlabelnames = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    FloatingActionButton fab;
    Shared sp;
    RecyclerView defaultview, customview;
    RelativeLayout defaultlayout, customlayout;
    Userdata userdata;
    /**
     * Selected school; its id is appended to the labels request URL in calApi and onRefresh.
     */
    Userdata.Details currentSchool;
    private LabelListAdapter cuslabelListAdapter;
    private LabelListAdapter deflabelListAdapter;
    private TextView mCardTextView;
    private CustomFontTextView customDefaultText;

    public InitialLabelFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Replaces the static cache with an empty list, so the cached branch only has data when
        // onViewCreated runs again without a new onCreate on the same instance.
        labels = new ArrayList();
        ((MainActivity)getActivity()).hideKeyboard(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_labels, container, false);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.center_title);
        mTitle.setText("Labels");
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

         // The stored user supplies the request token and the school supplies the id; calApi and
         // onRefresh need both.
         sp = new Shared();
         userdata = sp.getuserData(getActivity());
         currentSchool = sp.getCurrentSchool(getActivity());

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mCardTextView = (TextView) view.findViewById(R.id.cardText);
        defaultlayout = (RelativeLayout) view.findViewById(R.id.defaultlayout);
        customlayout = (RelativeLayout) view.findViewById(R.id.customlayout);
        defaultview = (RecyclerView) view.findViewById(R.id.defaultview);
        customview = (RecyclerView) view.findViewById(R.id.customview);
        customDefaultText = view.findViewById(R.id.custom_default_text);
        // Html.fromHtml is used so that only the "+" sign is drawn in the accent colour.
        customDefaultText.setText(Html.fromHtml("To add custom labels, select <font color='#48cfae'>+</font> button on the bottom right corner of this screen. "));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        defaultview.setLayoutManager(mLayoutManager);
        defaultview.setHasFixedSize(true);
        // The adapters keep the same list objects for their whole life, so every later refresh
        // clears and refills those lists in place and then calls notifyDataSetChanged.
        deflabelListAdapter = new LabelListAdapter(getActivity(), defaultlabelnames);
        defaultview.setAdapter(deflabelListAdapter);

        LinearLayoutManager customManager = new LinearLayoutManager(getContext());
        customview.setLayoutManager(customManager);
        customview.setHasFixedSize(true);
        cuslabelListAdapter = new LabelListAdapter(getActivity(), customlabelnames);
        customview.setAdapter(cuslabelListAdapter);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // Boolean is unboxed here, so the flag must never be null.
        if(isLabelChanged == true){
            calApi();
        }
        else {
        // Rebuilds both sections from the cache without a network call; an empty cache falls
        // through to calApi.
        if (labels != null && labels.size() > 0) {


            // The add button shows only below ten labels; for example, 9 cached labels show it and
            // 10 hide it.
            if (labels.size() < 10) {
                fab.show();
            } else {
                fab.hide();
            }

            // Cleared first so a rebuild does not append duplicates; each entry is copied field by
            // field into a new LabelModel, so the cache objects are not shared with the adapters.
            customlabelnames.clear();
            defaultlabelnames.clear();
            // Both sections are made visible here, and the checks that follow hide any section
            // that turns out to be empty.
            customlayout.setVisibility(View.VISIBLE);
            defaultlayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < labels.size(); i++) {
                LabelModel Model = labels.get(i);
                LabelModel oModel = new LabelModel();

                if (Model.getType().equals("Default")) {
                    oModel.setType(Model.getType());
                    oModel.set_id(Model.get_id());
                    oModel.setName(Model.getName());
                    oModel.setColourCode(Model.getColourCode());
                    defaultlabelnames.add(oModel);

                } else {
                    oModel.setType(Model.getType());
                    oModel.set_id(Model.get_id());
                    oModel.setName(Model.getName());
                    oModel.setColourCode(Model.getColourCode());
                    customlabelnames.add(oModel);
                }


            }
            if (defaultlabelnames.size() > 0) {
                defaultlayout.setVisibility(View.VISIBLE);
                // Case-insensitive name order; for example, "apple", "Banana", "cherry" stay in
                // that order instead of the uppercase name coming first.
                Collections.sort(defaultlabelnames, new Comparator<LabelModel>() {
                    public int compare(final LabelModel object1, final LabelModel object2) {
                        return object1.getName().compareToIgnoreCase(object2.getName());
                    }
                });
                deflabelListAdapter.notifyDataSetChanged();
            } else {
                defaultlayout.setVisibility(View.GONE);
            }
            // With no custom labels, the hint text replaces the empty custom list.
            if (customlabelnames.size() > 0) {
                customview.setVisibility(View.VISIBLE);
                customDefaultText.setVisibility(View.GONE);
                Collections.sort(customlabelnames, new Comparator<LabelModel>() {
                    public int compare(final LabelModel object1, final LabelModel object2) {
                        return object1.getName().compareToIgnoreCase(object2.getName());
                    }
                });
                cuslabelListAdapter.notifyDataSetChanged();
            } else {
                customDefaultText.setVisibility(View.VISIBLE);
                customview.setVisibility(View.GONE);
            }


        } else {
            calApi();

        }      }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add screen only while the cache holds at most ten labels, and logs the
                // tap as a select-content analytics event first.
                if (labels.size() <= 10) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Add New Label");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    AddLabelFragment editFragment = new AddLabelFragment();
                    Bundle bundle1 = new Bundle();
                    // The colour codes of the current labels go to the add screen under "colors".
                    bundle1.putStringArrayList("colors", labelcolorlist);
                    editFragment.setArguments(bundle1);
                    ((MainActivity) getActivity()).replaceFragment(editFragment);

                }
            }
        });

        customview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), customview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position maps straight into customlabelnames because that sorted list is the
                // one the custom adapter draws.
                LabelModel model = customlabelnames.get(position);

                EditLabelFragment editFragment = new EditLabelFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putStringArrayList("colors", labelcolorlist);
                // The edit screen gets the tapped label as a Parcelable along with all current
                // colour codes.
                bundle1.putParcelable("label", model);
                editFragment.setArguments(bundle1);
                ((MainActivity) getActivity()).replaceFragment(editFragment);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        defaultview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), defaultview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Default labels cannot be edited from here; a tap only shows a toast.
                AppController.getInstance().setToast("These are default labels");

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Sends the labels request with a progress dialog, which notifySuccess or notifyError
     * dismisses; without a connection it only shows the activity's snackbar, and no request or
     * dialog is started.
     */
    private void calApi() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            VolleyService mVolleyService = new VolleyService(this);
            // GET to the school's labels endpoint with the user's token; "402" tags the request so
            // the callbacks can tell its reply apart.
            mVolleyService.tokenBase(Request.Method.GET, "https://api.labels.example/Prod/api/labels/" + currentSchool.getSchoolid(), null, "402", userdata.getToken());

        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only "402" replies are parsed, but the refresh spinner and progress dialog are cleared
        // for any request type.
        if (requestType.equals("402")) {

            try {

                // With status false, nothing on screen changes; the server message is read but not
                // shown.
                Boolean status = ((JSONObject) response).getBoolean("status");
                if (status) {
                    isLabelChanged = false;
                    // The labels come from the first element of the "details" array, under its
                    // "labels" key.
                    JSONObject obj = ((JSONObject) response).getJSONArray("details").getJSONObject(0);

                    JSONArray labels2 = obj.getJSONArray("labels");
                    // A non-empty array replaces all three lists; an empty one only shows the hint
                    // card and hides both sections, leaving the previous lists as they were.
                    if (labels2.length() > 0) {
                        defaultlabelnames.clear();
                        customlabelnames.clear();
                        labels.clear();

                        Gson gson = new Gson();

                        Type type = new TypeToken<List<LabelModel>>() {
                        }.getType();
                        // Gson fills the cache from the raw array, while the two display lists are
                        // built below straight from the JSON objects.
                        List<LabelModel> userList = gson.fromJson(labels2.toString(), type);
                        labels.addAll(userList);

                        if (labels.size() < 10) {
                            fab.show();
                        } else {
                            fab.hide();
                        }

                        // Colours are rebuilt in label order; for example, 3 labels give 3 codes,
                        // duplicates included.
                        labelcolorlist.clear();
                        for (int i = 0; i < labels.size(); i++) {
                            labelcolorlist.add(labels.get(i).getColourCode());
                        }
                        // Each entry must have "type", "_id", "name" and "colourCode"; if a key is
                        // missing, getString throws, the catch prints the stack trace, and the
                        // lists stay partly filled with the adapters not notified.
                        for (int i = 0; i < labels2.length(); i++) {
                            JSONObject Model = labels2.getJSONObject(i);
                            LabelModel oModel = new LabelModel();

                            // An exact, case-sensitive "Default" match puts an entry in the
                            // default section; any other type counts as custom. For example, 3
                            // "Default" and 2 other entries give sections of 3 and 2, and the add
                            // button shows because 5 is below 10.
                            if (Model.getString("type").equals("Default")) {
                                oModel.setType(Model.getString("type"));
                                oModel.set_id(Model.getString("_id"));
                                oModel.setName(Model.getString("name"));
                                oModel.setColourCode(Model.getString("colourCode"));
                                defaultlabelnames.add(oModel);

                            } else {
                                oModel.setType(Model.getString("type"));
                                oModel.set_id(Model.getString("_id"));
                                oModel.setName(Model.getString("name"));
                                oModel.setColourCode(Model.getString("colourCode"));
                                customlabelnames.add(oModel);
                            }


                        }

                        customlayout.setVisibility(View.VISIBLE);
                        defaultlayout.setVisibility(View.VISIBLE);

                        if (defaultlabelnames.size() > 0) {
                            defaultlayout.setVisibility(View.VISIBLE);
                            Collections.sort(defaultlabelnames, new Comparator<LabelModel>() {
                                public int compare(final LabelModel object1, final LabelModel object2) {
                                    return object1.getName().compareToIgnoreCase(object2.getName());
                                }
                            });

                            deflabelListAdapter.notifyDataSetChanged();
                        } else {
                            defaultlayout.setVisibility(View.GONE);
                        }
                        if (customlabelnames.size() > 0) {
                            customview.setVisibility(View.VISIBLE);
                            customDefaultText.setVisibility(View.GONE);
                            Collections.sort(customlabelnames, new Comparator<LabelModel>() {
                                public int compare(final LabelModel object1, final LabelModel object2) {
                                    return object1.getName().compareToIgnoreCase(object2.getName());
                                }
                            });

                            cuslabelListAdapter.notifyDataSetChanged();
                        } else {
                            customDefaultText.setVisibility(View.VISIBLE);
                            customview.setVisibility(View.GONE);
                        }
                    } else {
                        // No labels at all: the card text invites the user to add one, and both
                        // sections are hidden.
                        mCardTextView.setVisibility(View.VISIBLE);
                        customlayout.setVisibility(View.GONE);
                        defaultlayout.setVisibility(View.GONE);
                        mCardTextView.setText(Html.fromHtml("To add labels, select <font color='#48cfae'>+</font> button on the bottom right corner of this screen. "));

                    }

                } else {
                    String msg = ((JSONObject) response).getString("message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Runs after parsing, whether it succeeded or not, so neither the swipe spinner nor the
        // dialog is left running.
        mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {

        // Both indicators are cleared first, whatever the error type.
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // Connection failures show the snackbar only if the fragment is still attached to its
        // activity.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            String jsonError = null;
            String message;
            JSONObject obj;
            int response = 0;
            try {
                // The error body is decoded as UTF-8 JSON, and its "message" is read before the
                // status check. So a body that is not JSON, or that has no "message" key, ends in
                // the empty catch, and neither the logout nor the hint card happens.
                jsonError = new String(error.networkResponse.data, "utf-8");
                response = error.networkResponse.statusCode;
                obj = new JSONObject(jsonError);
                message = obj.getString("message");
                // Status 498 makes the activity log the user out, with this fragment passed as the
                // result listener.
                if (response == 498) {
                    if (getActivity() != null) {

                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    // Any other server error shows the hint card and hides both lists; the section
                    // layouts keep their current visibility.
                    mCardTextView.setVisibility(View.VISIBLE);
                    defaultview.setVisibility(View.GONE);
                    customview.setVisibility(View.GONE);

                    mCardTextView.setText(Html.fromHtml("To add labels, select <font color='#48cfae'>+</font> button on the bottom right corner of this screen. "));

                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Unlike calApi, no progress dialog is shown because the swipe spinner already shows
        // progress; the callbacks stop the spinner when the reply arrives.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(this);
            mVolleyService.tokenBase(Request.Method.GET, "https://api.labels.example/Prod/api/labels/" + currentSchool.getSchoolid(), null, "402", userdata.getToken());
        } else {
            // With no connection, the spinner is stopped here because no callback will arrive to
            // stop it.
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before onViewCreated has assigned the layout; stopping the
        // spinner keeps it from still running when the screen comes back.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen-view analytics event each time the screen resumes, and only while the
        // fragment is attached.
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Labels Summary");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, InitialLabelFragment.class.getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any dialog opened by calApi so it does not stay on screen after the view is
        // gone.
        MyProgressDialog.dismiss();
    }
}
