/*
 * Lists the children of one program, named by the tab title, in a three-column grid, and opens a
 * summary screen for the child that is tapped. onCreate URL-encodes the title, and it is combined
 * with the current school's id to fetch students once per fragment instance; a swipe refresh
 * fetches again. Replies come back through the IResult callbacks under the tag "childList". There
 * the children are sorted by first name, replace totalChildsList and are pushed to the adapter.
 * The empty-state layout shows instead when there are no children or when a server error other
 * than 498 arrives.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorrelix.kriyoschool.adapters.DialyReportsSelChildAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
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

public class DialyReportSelChildFrag extends Fragment implements IResult,SwipeRefreshLayout.OnRefreshListener{
    private FastScrollRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Shared sp;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    /**
     * Kept across view recreation, so onViewCreated can show it again without a new request. The
     * click handler indexes into it by adapter position.
     */
    private ArrayList<SummaryChiledModel> totalChildsList=new ArrayList<>();
    /**
     * prgTitle is the raw program name handed to the summary screen. pgrNameNoSpace is its encoded
     * form, used as a URL path segment.
     */
    private String pgrNameNoSpace,prgTitle;
    private DialyReportsSelChildAdapter dialyReportsSelChildAdapter;
    private TextView txEmptyText1,txEmptyText2;
    private LinearLayout emptyContentLay;
    /**
     * Only ever moves from 0 to 1, acting as a flag that the first fetch for this instance has
     * started.
     */
    private int requestCount=0;
    public DialyReportSelChildFrag() {
        // Required empty public constructor
    }

    /**
     * The title is stored in the arguments so it survives the system recreating the fragment.
     * onCreate reads it back.
     */
    public static DialyReportSelChildFrag newInstance(String title) {
        DialyReportSelChildFrag fragment = new DialyReportSelChildFrag();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set through newInstance; without them getArguments() returns null and
        // this line throws.
        prgTitle = getArguments().getString("TAB_TITLE", null);
        try {
            // URLEncoder turns spaces into '+', which is then rewritten as %20 for a path segment.
            // For example, "Pre K" becomes "Pre+K" and then "Pre%20K". If encoding throws, the
            // field stays null.
            pgrNameNoSpace= URLEncoder.encode(prgTitle, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sp=new Shared();
        currentSchool=sp.getCurrentSchool(getActivity());
        userdata=sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialy_report_child_sel_lay, container, false);
        return view;
    }

    /**
     * Does nothing while detached. Without a connection it stops the refresh spinner, so a
     * pull-to-refresh does not keep spinning, then shows the snackbar.
     */
    private void calGetStudentsApi(){
        if (getActivity() != null){
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Both callbacks check the tag "childList", and the user's token is sent with the
                // request.
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-backend.example/Prod/api/Students_By_Programname/" + currentSchool.getSchoolid()
                        + "/" + pgrNameNoSpace, null, "childList",userdata.getToken());
            }else {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                ((MainActivity) getActivity()).showSnack();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The first view creation fetches from the server. Later view creations for the same
        // instance reuse the list already loaded and only reset the adapter data and visibility.
        if (requestCount==0){
            calGetStudentsApi();
            requestCount++;
        }else {
            dialyReportsSelChildAdapter.setData(totalChildsList);
            if (totalChildsList.size()>0){
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            }else {
                mRecyclerView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Ignores taps that resolve to no adapter position. Otherwise the position indexes
                // totalChildsList, which matches the adapter because both hold the same data
                // passed through setData.
                if (position!=RecyclerView.NO_POSITION){
                    SummaryChiledModel model=totalChildsList.get(position);
                    Bundle bundle=new Bundle();
                    bundle.putString("title",prgTitle);
                    // The selected child goes along as a Parcelable with the program title, and
                    // MainActivity swaps the summary fragment in.
                    bundle.putParcelable("chiled_data",model);
                    Fragment_summary fragment_summary=new Fragment_summary();
                    fragment_summary.setArguments(bundle);
                    ((MainActivity)getActivity()).replaceFragment(fragment_summary);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("childList")) {
            // The spinner is stopped first, so a refresh ends even if parsing below fails.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // The response must already be a JSONObject for this tag; any other type makes the
            // cast throw.
            JSONObject object=(JSONObject)response;
            try {
                // With status false the list, the views and the progress dialog are all left as
                // they were.
                if (object.getBoolean("status")){
                    JSONArray childList=object.getJSONArray("details");
                    Gson gson=new Gson();
                    Type type=new TypeToken<List<SummaryChiledModel>>(){}.getType();
                    ArrayList<SummaryChiledModel> chiledModels=gson.fromJson(childList.toString(),type);
                    // Sorted before copying, so the grid shows children by first name while
                    // ignoring case, for example "amy" before "Ben".
                    Collections.sort(chiledModels, new Comparator<SummaryChiledModel>() {
                        @Override
                        public int compare(SummaryChiledModel o1, SummaryChiledModel o2) {
                            return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                        }
                    });
                    // Clearing first makes each refresh replace the list instead of adding
                    // duplicates. An empty result switches to the empty-state layout.
                    totalChildsList.clear();
                    if (chiledModels.size()>0){
                        totalChildsList.addAll(chiledModels);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                    }else {
                        mRecyclerView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                    }
                    dialyReportsSelChildAdapter.setData(totalChildsList);
                    MyProgressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The spinner and the progress dialog close for any error and any tag, before the tag is
        // checked.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        MyProgressDialog.dismiss();
        if (requestType.equals("childList")) {
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                try {
                    String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    int statusCode = error.networkResponse.statusCode;
                    // Status 498 goes straight to MainActivity's logout without parsing the body.
                    // Other server errors need a JSON body with "message"; otherwise the exception
                    // is swallowed and the views stay as they were.
                    if (statusCode == 498){
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }
                    }else {
                        JSONObject object = new JSONObject(response);
                        String message = object.getString("message");
                        // A server error other than 498 replaces the grid with the empty-state
                        // layout before the message is shown as a toast.
                        emptyContentLay.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    private void initView(View v){
        emptyContentLay=v.findViewById(R.id.empty_content_lay);
        mSwipeRefreshLayout=v.findViewById(R.id.swipe_container);
        txEmptyText1=v.findViewById(R.id.text_1);
        txEmptyText2=v.findViewById(R.id.text_2);
        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        );
        mRecyclerView=v.findViewById(R.id.grid);
        // Three columns per row, with EqualSpacingItemDecoration given a spacing of 20.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(),3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(20));
        dialyReportsSelChildAdapter=new DialyReportsSelChildAdapter(getActivity(),totalChildsList);
        mRecyclerView.setAdapter(dialyReportsSelChildAdapter);
        txEmptyText1.setText("No Children added");
        // The Html.fromHtml overload that takes a mode flag exists from API 24 (N), so older
        // devices use the single-argument form. The font tag colors the navigation path inside the
        // hint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children  in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner.", Html.FROM_HTML_MODE_LEGACY));
        } else {
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children  in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner."));
        }
    }

    @Override
    public void onRefresh() {
        calGetStudentsApi();
    }
}
