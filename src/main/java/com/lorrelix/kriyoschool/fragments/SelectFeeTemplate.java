/*
 * Shows the current school's fee templates in a list and hands the one the user taps to the host
 * activity. On the first view creation with a network connection, it sends a token-authenticated
 * GET for all templates of the school ID read from Shared. The reply is parsed with Gson, sorted
 * by name ignoring case, and copied into the list the adapter shares. Swipe-to-refresh sends the
 * same request, and success and error callbacks both stop the spinner and dismiss the progress
 * dialog. The host must be a MainActivity and must implement SendTemplateData, or attaching fails.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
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
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectBillTemplatesAdapter;
import com.lorrelix.kriyoschool.decorators.DividerDecorator;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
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

public class SelectFeeTemplate extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "FeeTemplate";
    RecyclerView feeTemplateList;

    /**
     * The adapter is built on this same list, so it is only ever cleared and refilled in place.
     * Replacing the list would leave the adapter showing the old one.
     */
    private ArrayList<ChiledFeeEdit> feeEditsModels = new ArrayList<ChiledFeeEdit>();
    FloatingActionButton floatinglabels;
    SelectBillTemplatesAdapter selectBillTemplatesAdapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout emptyContentLay;
    private TextView emptyText1, emptyText2;
    Shared sp;
    Userdata userdata;
    Userdata.Details userSchool;
    /**
     * Stays true until a fetch is actually sent. If the device is offline, the next view creation
     * tries again. Once a fetch has been sent, later view creations on this instance redisplay the
     * list held in memory instead of fetching.
     */
    boolean firstTime = true;
    String next = "<font color='#ff4181'>Home Page >> Admin Tools >> Fee Templates >> '+'</font>";
    /**
     * Holds HTML markup and is rendered through Html.fromHtml for the empty-state hint.
     */
    String msg = "Add a Fee Template in "+next+" button in the bottom right corner of this screen.";
    /**
     * Set in onAttach and cleared in onDetach. Row clicks pass the chosen template through it.
     */
    public SendTemplateData sendTemplateData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fee_template, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Fee Templates");
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());
        floatinglabels = view.findViewById(R.id.floatinglabels);
        floatinglabels.hide();
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText1 = view.findViewById(R.id.text_1);
        emptyText2 =  view.findViewById(R.id.text_2);
        emptyText1.setText("No Fee Templates added");
        emptyText2.setText(Html.fromHtml(msg));
        feeTemplateList = view.findViewById(R.id.fee_template_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        feeTemplateList.setLayoutManager(mLayoutManager);
        feeTemplateList.addItemDecoration(new DividerDecorator(getActivity()));
        // The adapter receives feeEditsModels itself, not a copy, so changes to that list plus
        // notifyDataSetChanged refresh the rows.
        selectBillTemplatesAdapter = new SelectBillTemplatesAdapter(getActivity(), feeEditsModels);
        feeTemplateList.setAdapter(selectBillTemplatesAdapter);

        feeTemplateList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), feeTemplateList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Hand the selected template to the host activity
                ChiledFeeEdit models = feeEditsModels.get(position);
                sendTemplateData.sendTemplateData(models);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));



        // Example: if the view is first created offline, a snackbar shows and firstTime stays
        // true. When the view is created again with network, the request is sent. After that,
        // returning to this screen only toggles between the list and the empty layout based on the
        // cached size.
        if(firstTime) {
            if(((MainActivity) getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // The tag "121" is what notifySuccess matches on. The URL ends with the school ID,
                // and the user token goes along for authentication.
                new VolleyService(this).tokenBase(Request.Method.GET,
                        "https://api.school-fees.example/Prod/api/getAlltemplates/" +userSchool.getSchoolid(),
                        null, "121",userdata.getToken());
                firstTime = false;
            }
            else{
                ((MainActivity) getActivity()).showSnack();
            }
        } else {
            if(feeEditsModels.size() > 0){
                feeTemplateList.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            }
            else {
                feeTemplateList.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
            selectBillTemplatesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The refresh spinner is stopped before the tag check, so it stops for any successful
        // reply.
        mSwipeRefreshLayout.setRefreshing(false);
        if(requestType.equals("121")) {
            // A reply can arrive after the fragment is detached. In that case parsing is skipped,
            // but the progress dialog below is still dismissed.
            if(getActivity() != null) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    if(jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        Gson gson = new Gson();
                        // A TypeToken is needed because Gson cannot recover the element type of a
                        // generic List from a plain class literal.
                        Type type = new TypeToken<List<ChiledFeeEdit>>(){}.getType();
                        ArrayList<ChiledFeeEdit> alarmModels = gson.fromJson(jsonArray.toString(), type);
                        // Sorting ignores case, so names "exam", "Bus" and "annual" end up as
                        // annual, Bus, exam. A case-sensitive sort would put Bus first.
                        Collections.sort(alarmModels, new CustomComparater());
                        // The list is cleared and refilled rather than reassigned, which keeps the
                        // object the adapter holds. An empty details array leaves the list empty
                        // and shows the empty-state layout.
                        feeEditsModels.clear();
                        feeEditsModels.addAll(alarmModels);
                        selectBillTemplatesAdapter.notifyDataSetChanged();
                        if(feeEditsModels.size() > 0){
                            feeTemplateList.setVisibility(View.VISIBLE);
                            emptyContentLay.setVisibility(View.GONE);
                        }
                        else {
                            feeTemplateList.setVisibility(View.GONE);
                            emptyContentLay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        jsonObject.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MyProgressDialog.dismiss();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // Only network and server errors get handling beyond stopping the dialog and spinner. Any
        // other VolleyError type is dropped silently.
        if (error instanceof NetworkError) {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The server's error body is decoded as UTF-8 and parsed as JSON. A body that is
                // not JSON, or has no "message" key, ends in the empty catch and shows nothing.
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String tittle = jsonObject.getString("message");
                // Status 498 makes the activity run its logout call. Any other server error status
                // shows the server's message as a toast.
                if(statusCode == 498) {
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if(tittle != null) {
                    AppController.getInstance().setToast(tittle);
                }
            } catch (JSONException e) {
            }
        }
    }
    @Override
    public void onRefresh() {
        // A refresh shows no progress dialog, since the swipe layout's own spinner is on screen.
        // When offline, that spinner has to be stopped by hand here.
        if(getActivity() != null) {
            if(((MainActivity) getActivity()).haveNetworkConnection()) {
                new VolleyService(this).tokenBase(Request.Method.GET,
                        "https://api.school-fees.example/Prod/api/getAlltemplates/" +userSchool.getSchoolid(),
                        null, "121",userdata.getToken());
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }
    /**
     * Orders templates by name using String.compareToIgnoreCase. Every template name must be
     * non-null, because a null name throws during the sort.
     */
    public class CustomComparater implements Comparator<ChiledFeeEdit> {
        @Override
        public int compare(ChiledFeeEdit o1, ChiledFeeEdit o2) {
            return o1.getTemplateName().compareToIgnoreCase(o2.getTemplateName());
        }
    }
    /**
     * The host activity implements this to receive the template the user tapped in the list.
     */
    public interface SendTemplateData {
        void sendTemplateData(ChiledFeeEdit models);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot receive selections, instead of failing on
        // the first tap.
        if(context instanceof SendTemplateData) {
            sendTemplateData = (SendTemplateData) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach means the fragment stops pointing at an activity it is
        // no longer attached to.
        sendTemplateData = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view analytics event is logged on every resume, including when the user returns
        // from another screen.
        if(getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Select Fee Template");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SelectFeeTemplate");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any progress dialog still open from a pending fetch, so it does not outlive
        // the view it was shown for.
        MyProgressDialog.dismiss();
    }
}
