/*
 * Lists the staff conversations for the current school and user, fetched with Volley, sorted
 * newest first, and opens one when tapped. onCreate reads the school record and user data from
 * shared preferences; onViewCreated binds the views and calls callApi(0). The reply comes back
 * through notifySuccess or notifyError under the request type "getConvSummary". Both update the
 * shared staffComsList and call setData, which refreshes the list or shows the empty message.
 * Swipe refresh and refreshData call callApi(1), which skips the blocking dialog because the swipe
 * spinner already shows progress.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.StaffComSummaryAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.StaffComSummaryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffCommunicationSummaryFrag extends Fragment implements IResult,
        SwipeRefreshLayout.OnRefreshListener {

    private FloatingActionButton addFab;
    private RecyclerView conversationsView;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place. Assigning
     * a new list would leave the adapter showing the old data.
     */
    private ArrayList<StaffComSummaryModel> staffComsList=new ArrayList<>();
    private StaffComSummaryAdapter staffComSummaryAdapter;
    /**
     * Used only as the loop counter in notifySuccess.
     */
    private int index = 0;
    private TextView emptyText1,emptyText2;
    private LinearLayout emptyContentLay;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Userdata.Details currentUser;
    private ImageView lockImg;
    /**
     * Supplies the token sent with each request.
     */
    private Userdata userdata;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp=new Shared();

        currentUser=sp.getCurrentSchool(getActivity());
        userdata=sp.getuserData(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.staff_communication_summary_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Staff Communication");
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        initView(view);

        // An argument of 0 marks the first load, which shows the progress dialog.
        callApi(0);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {

                    // Permission is checked again on each tap, whatever the lock icon shows.
                    // Without permission, a popup is shown instead of opening the new-conversation
                    // screen.
                    if (((MainActivity)getActivity()).hasPermission(getActivity().getResources().getString(R.string.staff_communiation_per)))
                            ((MainActivity) getActivity()).replaceFragment(new AddNewStaffConversation());
                    else
                        ((MainActivity)getActivity()).setpopUp(getContext()
                                .getResources().getString(R.string.staff_communiation_per));
                }
            }
        });


        //Touch listener implemented for Recyclerview
        conversationsView.addOnItemTouchListener(new RecyclerTouchListener
                (getActivity(), conversationsView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // The position indexes staffComsList directly, which matches the adapter's
                        // order because both share one list. Only the conversation id is passed
                        // on, under "objID".
                        if (position != RecyclerView.NO_POSITION) {
                            Bundle args = new Bundle();
                            ViewStaffConversationFrag frag = new ViewStaffConversationFrag();
                            args.putString("objID", staffComsList.get(position).get_id());
                            frag.setArguments(args);
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).replaceFragment(frag);
                            }
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));

    }

    /**
     * Runs after both success and error. After a failed load, the existing rows stay on screen, or
     * the empty message shows if the list is empty.
     */
    private void setData() {
        if (staffComSummaryAdapter != null)
            staffComSummaryAdapter.notifyDataSetChanged();

        if (staffComsList.size() > 0) {
            conversationsView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        } else {
            conversationsView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request carries the user's token and is tagged "getConvSummary" so the reply is routed
     * to the matching case. An argument of 1, from refresh, relies on the swipe spinner instead of
     * the dialog.
     */
    private void callApi(int i) {
        // When there is no network, a snackbar is shown instead. Any running swipe spinner is
        // stopped on this path.
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            if (i == 0)
                MyProgressDialog.show(getActivity(), R.string.wait_message);

            // The path ends with the school id and then the user id.
            String url="https://api.school-app.example/Prod/api/Get_SCActivity/"+currentUser.getSchoolid()+
                    "/"+currentUser.get_id();

            IResult resultCall=this;
            VolleyService service=new VolleyService(resultCall);
            service.tokenBase(Request.Method.GET,url,null,
                    "getConvSummary",userdata.getToken());
        } else {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        }
    }


    private void initView(View v) {
        lockImg = (ImageView)v.findViewById(R.id.fab_lock);
        addFab = (FloatingActionButton)v. findViewById(R.id.create_new_conv);

        mSwipeRefreshLayout =(SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        conversationsView = (RecyclerView)v. findViewById(R.id.pre_convs_view);
        emptyContentLay =(LinearLayout) v.findViewById(R.id.empty_content_lay);
        emptyText1 = (TextView) v.findViewById(R.id.text_1);
        emptyText2 = (TextView) v.findViewById(R.id.text_2);

        emptyText1.setText("No conversation is added yet!");
        // Html.fromHtml renders the font tag, coloring the plus sign in the hint.
        emptyText2.setText(Html.fromHtml("Click on <font color='#ff4181'>+</font> button in " +
                "the bottom right corner of this screen to communicate with your Staff"));

        conversationsView.setHasFixedSize(true);
        conversationsView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        conversationsView.setLayoutManager(manager);

        staffComSummaryAdapter = new StaffComSummaryAdapter(getActivity(),
                staffComsList);
        conversationsView.setAdapter(staffComSummaryAdapter);


        // Chooses the image: permission_denied when the school lacks the feature, the blue lock
        // when the school has it but the user does not, and no icon when both have it. The
        // hasPermission check below then decides visibility on its own and overrides what this
        // block set, while keeping the image chosen here.
        if (currentUser.getSchoolPermissions().contains(getActivity().getResources().
                getString(R.string.staff_communiation_per))) {
            if (currentUser.getPermissions().contains(getActivity().getResources().
                    getString(R.string.staff_communiation_per))) {

                lockImg.setVisibility(View.GONE);
            } else {
                lockImg.setImageResource(R.drawable.permission_locked_blue);
                lockImg.setVisibility(View.VISIBLE);
            }
        }
        else {
            lockImg.setImageResource(R.drawable.permission_denied);
            lockImg.setVisibility(View.VISIBLE);
        }

        if (((MainActivity) getActivity()).hasPermission(getActivity().getResources()
                .getString(R.string.staff_communiation_per)))
                lockImg.setVisibility(View.GONE);
        else
            lockImg.setVisibility(View.VISIBLE);

    }

    @Override
    public void onRefresh() {
        callApi(1);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        switch (requestType) {
            case "getConvSummary":
                // The dialog and spinner are stopped before parsing, so a JSONException, which is
                // only logged, cannot leave them running.
                MyProgressDialog.dismiss();

                if (mSwipeRefreshLayout != null) {
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }

                try {
                    JSONObject object = new JSONObject(response.toString());
                    boolean status = object.getBoolean("status");

                    // A false status leaves the current list and views unchanged.
                    if (status) {
                        JSONArray array = object.getJSONArray("details");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<StaffComSummaryModel>>(){}.getType();
                        staffComsList.clear();
                        staffComsList.addAll((ArrayList<StaffComSummaryModel>)
                                gson.fromJson(array.toString(), listType));

                        // Conversations with no messageUpdatedOn take createdOn, so the comparator
                        // has a value to compare for them.
                        for (index = 0; index < staffComsList.size(); index++) {
                            if (staffComsList.get(index).getMessageUpdatedOn() == null)
                                staffComsList.get(index).setMessageUpdatedOn(staffComsList.get(index).getCreatedOn());
                        }

                        // Sorting is skipped for zero or one item, where the order cannot change.
                        if (staffComsList.size() > 1)
                            Collections.sort(staffComsList, new CustomComparator());

                        setData();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (mSwipeRefreshLayout != null) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
        }


        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();

        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;

                JSONObject jsonObject = new JSONObject(responseBody);

                String message = jsonObject.getString("message");
                if (statusCode == 498) {
                    if(getActivity()!=null)
                        ((MainActivity)getActivity()).calAPILogout(this);
                } else if (!(message == null))
                    AppController.getInstance().setToast(message);

            } catch (JSONException | UnsupportedEncodingException e) {
            }

        }

        // Reapplies the list-or-empty visibility from whatever the list currently holds.
        if(requestType.equals("getConvSummary"))
            setData();

        MyProgressDialog.dismiss();
    }

    /**
     * Public entry point for a reload, behaving like a swipe refresh without showing the dialog.
     */
    public void refreshData() {

        onRefresh();
    }

    /**
     * Compares the timestamp strings ignoring case and negates the result to sort newest first.
     * For "B" against "A", compareToIgnoreCase gives a positive value and the negation a negative
     * one, so "B" sorts first. This matches time order only when every timestamp has the same
     * fixed-width layout with larger units first.
     */
    private class CustomComparator implements Comparator<StaffComSummaryModel> {
        @Override
        public int compare(StaffComSummaryModel lhs, StaffComSummaryModel rhs) {
            return lhs.getMessageUpdatedOn().compareToIgnoreCase(rhs.getMessageUpdatedOn()) * -1;
        }
    }

    @Override
    public void onDestroy() {
        // Stops any running swipe spinner so it is not left animating after destruction.
        super.onDestroy();
        if (mSwipeRefreshLayout != null) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}
