/*
 * Shows the children of one program as a three-column grid inside a tab and lets the user pick
 * children whose parents will get an SMS. The program name arrives as the tab title. It is
 * URL-encoded and becomes the path of a token-authorised GET, whose reply comes back through
 * notifySuccess or notifyError under the tag "childList". The parsed children are sorted and held
 * in totalChildsList, which feeds the adapter. Picks are not stored here but in the hosting
 * SmsSelChildrenParentFrag's public selChildsList, so this fragment must be nested in that
 * fragment. The done button turns that shared list into contact models and opens
 * SMSContactsFragment.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.lorrelix.kriyoschool.adapters.SmsSelChildAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SMSListModel;
import com.lorrelix.kriyoschool.models.SmsModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult to receive the Volley replies and OnRefreshListener so that a swipe reloads
 * the grid.
 */
public class SmsSelChildrenChildFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private TextView allFab;
    private FastScrollRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Shared sp;
    private TextView txEmptyText1, txEmptyText2;
    private LinearLayout emptyContentLay;
    private Userdata.Details currentSchool;
    private SmsSelChildAdapter smsSelChildAdapter;
    /**
     * Holds only this program's children, sorted by first name. It is cleared and refilled on each
     * successful fetch.
     */
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    private Userdata userdata;
    private String prgTitle, pgrNameNoSpace;
    /**
     * onViewCreated runs again on the same instance whenever its view is rebuilt. This counter
     * limits the automatic fetch to the first view, and later views reuse totalChildsList.
     */
    private int apiCallCount = 0;
    /**
     * Kept on the instance so that a rebuilt view restores the All button's filled or outlined
     * look. An item tap that removes a child resets it to false.
     */
    private boolean isAllSelected = false;
    private Button doneBtn;


    /**
     * Passes the program name through the arguments Bundle, so a fragment the system recreates
     * still has its title.
     */
    public static SmsSelChildrenChildFrag newInstance(String title) {
        SmsSelChildrenChildFrag smsSelChildrenChildFrag = new SmsSelChildrenChildFrag();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", title);
        smsSelChildrenChildFrag.setArguments(args);
        return smsSelChildrenChildFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes getArguments() is non-null, so the fragment must be built through newInstance.
        prgTitle = getArguments().getString("TAB_TITLE", null);
        try {
            // URLEncoder turns spaces into "+", which a URL path does not read as a space, so each
            // "+" becomes "%20": "Class 1A" gives "Class+1A" and then "Class%201A". A literal plus
            // in the name is already "%2B" at this point, so it is left alone.
            pgrNameNoSpace = URLEncoder.encode(prgTitle, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sp = new Shared();
        // The school and user are read once here. calGetStudentsApi uses them for the URL path and
        // the auth token.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_sel_child_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        if (apiCallCount == 0) {
            calGetStudentsApi();
            apiCallCount++;
        }

        // On a rebuilt view the list may already be filled from an earlier fetch, so visibility is
        // set from it here. On a first view the fetch is still in flight, and notifySuccess sets
        // visibility again.
        if (totalChildsList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
            allFab.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
            allFab.setVisibility(View.GONE);
        }

        // The new view does not carry the style set on the old one, so the All button's look is
        // restored from the flag.
        if (isAllSelected) {
            allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
            allFab.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
            allFab.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
        }

        // Rebinds the cached children to the adapter that initView created for this view.
        smsSelChildAdapter.setData(totalChildsList);

        allFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all replaces the parent's whole list with this tab's children, so picks
                // made on other tabs are dropped. Deselect empties the parent's list outright.
                if (!isAllSelected) {
                    allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                    allFab.setTextColor(getActivity().getResources().getColor(R.color.white));
                    ((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList.clear();
                    ((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList.addAll(totalChildsList);
                } else {
                    allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                    allFab.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                    ((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList.clear();
                }
                // Flipped after the branch, so the branch reads the state from before the tap.
                isAllSelected = !isAllSelected;
                // Full rebind so that every cell is drawn again against the changed selection
                // list.
                smsSelChildAdapter.notifyDataSetChanged();
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // NO_POSITION (-1) has no item behind it, so such a tap is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    ImageView imgCheck = (ImageView) view.findViewById(R.id.check);
                    // Membership is tested by id through contains. The removal itself goes through
                    // ArrayList.remove, which matches entries using the model's equals.
                    if (contains(((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList,
                            totalChildsList.get(position).getId())) {
                        ((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList.remove(totalChildsList.get(position));
                        // After any child is removed the tab is no longer fully picked, so the All
                        // flag drops. Adding a child never sets it back to true.
                        isAllSelected = false;
                        imgCheck.setVisibility(View.GONE);
                    } else {
                        ((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList.add(totalChildsList.get(position));
                        imgCheck.setVisibility(View.GONE);
                    }
                    smsSelChildAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap after the fragment has detached finds no activity and does nothing.
                if (getActivity() != null) {
                    SMSContactsFragment smsContactsFrag = new SMSContactsFragment();

                    ArrayList<SMSListModel> smsList = new ArrayList<>();
                    // With nothing picked, the loop is skipped and an empty list is still handed
                    // on.
                    if (((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList.size() > 0) {
                        for (int i = 0; i < ((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList.size(); i++) {
                            SummaryChiledModel childsModel = ((SmsSelChildrenParentFrag) (getParentFragment())).selChildsList.get(i);
                            // Builds one entry per picked child, carrying its first name and id.
                            // Each entry holds one SmsModel per parent, with that parent's first
                            // name, mobile and, only when present, email.
                            SMSListModel smsListModel = new SMSListModel();
                            smsListModel.setChildName(childsModel.getFirstname());
                            smsListModel.setChildId(childsModel.getId());
                            ArrayList<SmsModel> _smsList = new ArrayList<>();
                            for (SummaryChiledModel.Parents parentModel : childsModel.getParents()) {
                                SmsModel smsModel = new SmsModel();
                                smsModel.setName(parentModel.getFirstname());
                                if (parentModel.getEmail() != null)
                                    smsModel.setEmail(parentModel.getEmail());
                                smsModel.setMobile(parentModel.getMobile());
                                _smsList.add(smsModel);
                            }
                            smsListModel.setSmsList(_smsList);
                            smsList.add(smsListModel);
                        }
                    }
                    Bundle bundle = new Bundle();
                    // The list goes into the new fragment's arguments under the key "smsList", and
                    // the fragment is then shown through MainActivity.replaceFragment.
                    bundle.putParcelableArrayList("smsList", smsList);
                    smsContactsFrag.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(smsContactsFrag);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A swipe refetches this program's children. The spinner stops in notifySuccess, in
        // notifyError or in the offline branch of calGetStudentsApi.
        calGetStudentsApi();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "childList" tag set in calGetStudentsApi is handled here, and the spinner is
        // stopped only for that tag.
        if (requestType.equals("childList")) {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            JSONObject jsonObject = (JSONObject) response;
            try {
                // A false status leaves the old list and views as they were, and the progress
                // dialog is not dismissed on that path.
                if (jsonObject.getBoolean("status")) {
                    JSONArray detailsArr = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<SummaryChiledModel>>() {
                    }.getType();
                    // Gson needs the TypeToken to know the element type of the list. Without it
                    // the elements would not be parsed as SummaryChiledModel.
                    ArrayList<SummaryChiledModel> summaryChiledModelList = gson.fromJson(detailsArr.toString(), listType);

                    // Sorts case-insensitively by first name, so "amy" comes before "Ben".
                    Collections.sort(summaryChiledModelList, new Comparator<SummaryChiledModel>() {
                        @Override
                        public int compare(SummaryChiledModel s1, SummaryChiledModel s2) {
                            return s1.getFirstname().compareToIgnoreCase(s2.getFirstname());
                        }
                    });
                    // Cleared before refilling, so a refresh that returns fewer children leaves no
                    // stale entries.
                    totalChildsList.clear();
                    if (summaryChiledModelList.size() > 0) {
                        totalChildsList.addAll(summaryChiledModelList);

                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                        allFab.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                        allFab.setVisibility(View.GONE);
                    }
                    // setData receives the same list instance the adapter was built with in
                    // initView.
                    smsSelChildAdapter.setData(totalChildsList);
                    MyProgressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The spinner and the progress dialog stop for every request type, before the tag is
        // checked.
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
        if (requestType.equals("childList")) {
            if (error instanceof NetworkError) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showSnack();
            } else if (error instanceof ServerError) {
                try {
                    // A ServerError carries the HTTP response, and its body and status code are
                    // read here.
                    String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    int errorCode = error.networkResponse.statusCode;
                    // 498: session token expired
                    if (errorCode == 498) {
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).calAPILogout(this);
                    } else {
                        // Any other status is expected to carry a JSON body with a "message"
                        // field. A body that is not JSON, or that lacks the field, throws a
                        // JSONException, which is swallowed and leaves the views unchanged.
                        JSONObject errorObj = new JSONObject(responseBody);
                        String responseMsg = errorObj.getString("message");
                        emptyContentLay.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        if (responseMsg != null) {
                            AppController.getInstance().setToast(responseMsg);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    private void initView(View view) {
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        txEmptyText1 = (TextView) view.findViewById(R.id.text_1);
        txEmptyText2 = (TextView) view.findViewById(R.id.text_2);
        allFab = (TextView) view.findViewById(R.id.all_fab);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        mRecyclerView = (FastScrollRecyclerView) view.findViewById(R.id.grid);
        // Three children per row, with EqualSpacingItemDecoration putting 20 units of spacing
        // around the items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        EqualSpacingItemDecoration decoration = new EqualSpacingItemDecoration(20);
        mRecyclerView.addItemDecoration(decoration);
        // The adapter also receives the parent fragment, which holds the shared selection list.
        // The cast requires this fragment to be hosted by SmsSelChildrenParentFrag.
        smsSelChildAdapter = new SmsSelChildAdapter(getActivity(), totalChildsList, (SmsSelChildrenParentFrag) (getParentFragment()));
        mRecyclerView.setAdapter(smsSelChildAdapter);


        txEmptyText1.setText("No Children added");
        // Html.fromHtml with a mode flag exists only from API 24 (N), so older devices use the
        // one-argument form. Both show the same text, with the menu path coloured.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children " +
                    " in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner.", Html.FROM_HTML_MODE_LEGACY));
        else
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children " +
                    " in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner."));

        doneBtn = view.findViewById(R.id.done_btn);
    }

    private void calGetStudentsApi() {
        // Does nothing while detached, since the network check and the snackbar both go through
        // MainActivity.
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                VolleyService mVolleyService = new VolleyService(this);
                // The path ends with the school id and the encoded program name from onCreate, so
                // a name with spaces stays one path segment.
                String SERVER = "https://api.school-app.example/Prod/api/Students_By_Programname/" + currentSchool.getSchoolid() + "/" + pgrNameNoSpace;
                // The tag "childList" routes the reply to notifySuccess or notifyError, and the
                // user's token authorises the request. No progress dialog is shown here.
                mVolleyService.tokenBase(Request.Method.GET, SERVER, null, "childList", userdata.getToken());

            } else {
                // When offline no reply will ever come, so the refresh spinner is stopped here.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }


    /**
     * Linear scan that compares ids with equals. It returns false for an empty list.
     */
    boolean contains(ArrayList<SummaryChiledModel> list, String typemsg) {
        for (SummaryChiledModel item : list) {
            if (item.getId().equals(typemsg)) {
                return true;
            }
        }
        return false;
    }

}
