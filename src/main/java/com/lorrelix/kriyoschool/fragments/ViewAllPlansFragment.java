/*
 * Shows a plan comparison screen with two lists. Paid features appear in a one-column list that
 * toggles between a short and a full set, and free features appear in a two-column grid. An
 * upgrade button opens another screen. The feature lists are filled once in onCreate, and
 * onViewCreated binds them to adapters and click listeners. A tokenised GET request tagged
 * "PrimeSubs" reports back through the IResult callbacks. A success opens a details screen with
 * the parsed offer, and errors close the progress dialog and show a snack or log out.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AllPlansDisplayAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PromoModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService, built with this fragment as its listener, delivers
 * responses to notifySuccess and notifyError.
 */
public class ViewAllPlansFragment extends Fragment implements IResult {
    private LinearLayout expandCollapseLay;
    private TextView expandCollapseText;
    private RecyclerView proFeaturesView, freeFeaturesView;
    private MaterialButton btnUpgrade;

    /**
     * The first adapter shows the paid features from proFeaturesAdapterList, and the second shows
     * freeFeaturesList.
     */
    private AllPlansDisplayAdapter allPlansDisplayAdapter1, allPlansDisplayAdapter2;
    private ArrayList<String> proDefaultFeaturesList = new ArrayList<>();
    private ArrayList<String> proTotalFeaturesList = new ArrayList<>();
    private ArrayList<String> freeFeaturesList = new ArrayList<>();
    /**
     * Holds whichever paid set is currently shown. It is always refilled in place with clear and
     * addAll, then adapter 1 is notified.
     */
    private ArrayList<String> proFeaturesAdapterList = new ArrayList<>();

    /**
     * Kept on the fragment instance, so onViewCreated can restore the expanded or collapsed state
     * when the view is rebuilt.
     */
    private boolean isShowingAll = false;
    private Shared shared;
    private Userdata userdata;
    private Userdata.Details currentuser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collapsed paid list has these 9 entries.
        proDefaultFeaturesList.add("Student Assessments");
        proDefaultFeaturesList.add("Progress Reports");
        proDefaultFeaturesList.add("Staff Communication");
        proDefaultFeaturesList.add("Inventory Management");
        proDefaultFeaturesList.add("Student & Staff ID Cards");
        proDefaultFeaturesList.add("Premium Customer Support");
        proDefaultFeaturesList.add("Customisable Configurations");
        proDefaultFeaturesList.add("Unlimited Archive Profiles");
        proDefaultFeaturesList.add("Unlimited Staff Users");

        // The defaults are copied first, so the expanded list keeps the same 9 leading rows and
        // adds 18 more, 27 in total.
        proTotalFeaturesList.addAll(proDefaultFeaturesList);
        proTotalFeaturesList.add("Centralised Admission Inquires");
        proTotalFeaturesList.add("Digital fee invoices & receipts");
        proTotalFeaturesList.add("Customisable to your needs");
        proTotalFeaturesList.add("Digital Diary to Engage Parents");
        proTotalFeaturesList.add("Insightful Reports");
        proTotalFeaturesList.add("Custom Staff Permissions");
        proTotalFeaturesList.add("Contactless Check-in/out");
        proTotalFeaturesList.add("Lesson Plans & Assignments");
        proTotalFeaturesList.add("Daycare specific features");
        proTotalFeaturesList.add("Share Photos, Videos & Docs");
        proTotalFeaturesList.add("Digital Notice Board");
        proTotalFeaturesList.add("Events & Holiday Calendar");
        proTotalFeaturesList.add("Activity Log of the School");
        proTotalFeaturesList.add("Expenses Management");
        proTotalFeaturesList.add("Live School Bus Tracking");
        proTotalFeaturesList.add("CCTV Live Streaming");
        proTotalFeaturesList.add("No Cap on Usage");
        proTotalFeaturesList.add("Reliable in-app Support");

        freeFeaturesList.add("Children Attendance");
        freeFeaturesList.add("Programs");
        freeFeaturesList.add("Digital Diary");
        freeFeaturesList.add("Children Profiles");
        freeFeaturesList.add("Daily Report");
        freeFeaturesList.add("Staff Profiles");

        // currentuser must be non-null here, because initView and the request both dereference it.
        shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentuser = shared.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.view_all_plans_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host activity must be a MainActivity, since the following calls cast getActivity()
        // to it.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("View All Plans");

        // Must run before the branch below, because the branch writes to expandCollapseText, which
        // initView assigns.
        initView(view);
        // Repeats the click handler's logic without flipping the flag, so a recreated view shows
        // the state left by the last toggle.
        if (isShowingAll) {
            proFeaturesAdapterList.clear();
            proFeaturesAdapterList.addAll(proTotalFeaturesList);
            expandCollapseText.setText("view less");
        } else {
            proFeaturesAdapterList.clear();
            proFeaturesAdapterList.addAll(proDefaultFeaturesList);
            expandCollapseText.setText("view all the features");
        }
        //set pro plans features data
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        // A span count of 1 makes the grid a single-column list.
        proFeaturesView.setLayoutManager(manager);
        proFeaturesView.addItemDecoration(new GridItemDecoration1(getActivity()));
        allPlansDisplayAdapter1 = new AllPlansDisplayAdapter(getActivity(), proFeaturesAdapterList, 1);
        proFeaturesView.setAdapter(allPlansDisplayAdapter1);
        allPlansDisplayAdapter1.notifyDataSetChanged();
        //set free plans features data
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 2);
        // A span count of 2 lays the 6 free features out in 3 rows of 2.
        freeFeaturesView.setLayoutManager(manager1);
        freeFeaturesView.addItemDecoration(new GridItemDecoration1(getActivity()));
        allPlansDisplayAdapter2 = new AllPlansDisplayAdapter(getActivity(), freeFeaturesList, 2);
        freeFeaturesView.setAdapter(allPlansDisplayAdapter2);
        allPlansDisplayAdapter2.notifyDataSetChanged();

        expandCollapseLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the rebuild. Starting from false, a click sets it to
                // true, fills 27 entries and shows "view less", and a second click restores the 9
                // defaults.
                isShowingAll = !isShowingAll;
                if (isShowingAll) {
                    proFeaturesAdapterList.clear();
                    proFeaturesAdapterList.addAll(proTotalFeaturesList);
                    expandCollapseText.setText("view less");
                } else {
                    proFeaturesAdapterList.clear();
                    proFeaturesAdapterList.addAll(proDefaultFeaturesList);
                    expandCollapseText.setText("view all the features");
                }
                // Only adapter 1 is notified, because the free list never changes.
                allPlansDisplayAdapter1.notifyDataSetChanged();
            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click may arrive after the fragment has detached, in which case there is no
                // activity to navigate with.
                if (getActivity() != null) {
                    Fragment fragment = new UpgradeFragment();
                    // The new screen receives this fragment's own arguments unchanged, which may
                    // be null.
                    fragment.setArguments(getArguments());
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }
        });
    }


    /**
     * The progress dialog shown here is closed in notifySuccess or notifyError. Without a
     * connection, only a snack appears and no request is sent.
     */
    private void calPrimeOfferApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService volleyService = new VolleyService(this);
                // The tag "PrimeSubs" is what notifySuccess matches on to recognise this response.
                volleyService.tokenBase(Request.Method.GET, "https://api.example/Prod/api/Prime2020_Offer/" + currentuser.getSchoolid(), null, "PrimeSubs", userdata.getToken());

            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        expandCollapseLay = view.findViewById(R.id.expand_collapse_lay);
        expandCollapseText = view.findViewById(R.id.expand_collapse_text);
        proFeaturesView = view.findViewById(R.id.pro_plans_view);
        freeFeaturesView = view.findViewById(R.id.free_plans_view);
        btnUpgrade = view.findViewById(R.id.upgrade_btn);

        // The null check comes first so equals is never called on null. Only the exact string "1"
        // hides the button, and any other value, including null, shows it with the upgrade text.
        if (currentuser.getPartOfFranchise() != null && currentuser.getPartOfFranchise().equals("1")) {
            btnUpgrade.setVisibility(View.GONE);
        } else {
            btnUpgrade.setText("Upgrade to PRO");
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Responses with any other tag are ignored.
        if (requestType.equals("PrimeSubs")) {
            JSONObject object = (JSONObject) response;
            try {
                boolean status = object.getBoolean("status");
                // Only a true status leads to parsing and navigation.
                if (status) {
                    JSONArray detailsArray = object.getJSONArray("details");
                    // Only the first element of details is used. An empty array throws
                    // JSONException, which the catch below handles.
                    JSONObject jsonObject = detailsArray.getJSONObject(0);

                    Gson gson = new Gson();
                    // The TypeToken resolves to the plain PromoModel type, so Gson maps the first
                    // detail object's fields onto it.
                    Type type = new TypeToken<PromoModel>() {
                    }.getType();
                    PromoModel promoModel = gson.fromJson(jsonObject.toString(), type);
                    // The dialog is closed before the screen changes.
                    MyProgressDialog.dismiss();
                    gotoPrimeDetailsFrag(promoModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * putParcelable requires PromoModel to be Parcelable. The receiving fragment reads it back
     * under the key "promoModel".
     */
    private void gotoPrimeDetailsFrag(PromoModel ll) {
        if (getActivity() != null) {
            KriyoPrimeDetailsFragment detailsFragment = new KriyoPrimeDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("promoModel", ll);
            detailsFragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(detailsFragment);
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Dismissing first closes the dialog for every error type, including those matched by
        // neither branch below.
        MyProgressDialog.dismiss();
        // A connectivity failure shows the activity's snack, provided the fragment is still
        // attached.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {

                // The raw error body bytes are decoded as UTF-8 text before being parsed as JSON.
                String responseBody = new String(error.networkResponse.data, "utf-8");

                int statusCode = error.networkResponse.statusCode;

                // A body that is not a JSON object throws here, which skips the status check and
                // ends in the empty catch.
                JSONObject jsonObject = new JSONObject(responseBody);
                jsonObject.getString("message");
                // Status 498 triggers the activity's logout flow, with this fragment passed as the
                // callback target.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }

            } catch (JSONException | UnsupportedEncodingException e) {

            }
        }
    }
}
