/*
 * Shows a three-column grid of the children in one program and lets the user pick them one at a
 * time or all at once. The fragment gets the program title as an argument, loads the school and
 * user from `Shared`, and fetches the children with `calGetStudentsApi`. The result comes back
 * through `notifySuccess` or `notifyError`. Picks are not kept here but in the parent
 * `ActivitiesSelChildParentFrag`'s `stdSelForMap`, keyed by the program title, and the Done button
 * passes that whole map to the host activity. The fragment must sit inside that parent fragment
 * and be attached to a context implementing `OnSelectedChildListener`, or the casts and `onAttach`
 * fail.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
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
import com.lorrelix.kriyoschool.adapters.ActSelChildAdapter;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `IResult` so `VolleyService` can deliver the network result back here, and the
 * refresh listener so a swipe reloads the list.
 */
public class ActivitiesSelChildFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private FastScrollRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout emptyContentLay;
    private TextView txEmptyText1, txEmptyText2;


    /**
     * The same list instance is handed to the adapter and refilled in place, never replaced.
     * Because fragment fields outlive the view, a recreated view can show it again without a new
     * request.
     */
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();

    private ActSelChildAdapter actSelChildAdapter;
    private Shared sp;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private TextView allFab;
    /**
     * `prgTitle` is the key into the parent's selection map. `pgrNameNoSpace` is its URL-encoded
     * form, used as a request path segment.
     */
    private String pgrNameNoSpace,prgTitle;
    private Button doneBtn;
    /**
     * Set in `onAttach` from the host context and used only by the Done button.
     */
    private OnSelectedChildListener mListner;
    /**
     * Stays 0 until the first fetch starts and is only ever raised to 1. From then on,
     * `onViewCreated` redraws from the cached list instead of fetching.
     */
    private int loadCount = 0;
    /**
     * True while the All button is shown filled. It becomes true only when this title's stored
     * selection is as long as the full child list.
     */
    private boolean isAllSelected = false;




    // newInstance constructor for creating fragment with arguments
    public static ActivitiesSelChildFrag newInstance(String prgTitle) {
        ActivitiesSelChildFrag fragment = new ActivitiesSelChildFrag();


        Bundle args = new Bundle();
        // The key must match the one read back in `onCreate`.
        args.putString("TAB_TITLE", prgTitle);


        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




        // The title both keys the shared selection map and, once encoded, becomes the last segment
        // of the request URL.
        prgTitle = getArguments().getString("TAB_TITLE", null);
        try {
            // `URLEncoder` form-encodes, so spaces become "+", which a path does not treat as a
            // space. For example, "Day Care" becomes "Day+Care" and then "Day%20Care".
            pgrNameNoSpace=  URLEncoder.encode(prgTitle, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The school id and the user token loaded here are later used to build and sign the
        // student request.
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.act_sel_child_frag_lay,
                container, false);






        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and the adapter must exist before either branch below touches them.
        initView(view);

        // Only the first view creation fetches from the server. Later recreations reuse
        // `totalChildsList`, and after that a failed first load is retried only by swiping to
        // refresh.
        if (loadCount == 0){
            calGetStudentsApi();
            loadCount++;
        }else {
            if(totalChildsList.size() > 0){
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                allFab.setVisibility(View.VISIBLE);
            }else {
                mRecyclerView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
                allFab.setVisibility(View.GONE);
            }

            // Recomputes the All state from the shared map. For example, 12 children with 12
            // stored for this title gives a filled button. This check only sets the flag to true
            // and never clears it.
            if(totalChildsList.size() > 0){
                if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.containsKey(prgTitle)) {
                    if (totalChildsList.size() == ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.get(prgTitle).size()){
                        isAllSelected = true;
                    }
                }
            }
            if (isAllSelected){
                allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background_filled, null));
                allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            }else {
                allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background, null));
                allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.home_pink_color, null));
            }


            // Binds the cached list to the adapter that `initView` just created.
            actSelChildAdapter.setData(totalChildsList);
        }


        // Toggles between picking every child of this program and clearing this program's
        // selection, using the value `isAllSelected` had before the tap.
        allFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAllSelected){
                    allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background_filled, null));
                    allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    // The stored list is a copy, so a later `clear()` on it cannot empty
                    // `totalChildsList`.
                    if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.isEmpty()) {
                        ArrayList<SummaryChiledModel> summaryChiledLstSelected = new ArrayList<>();
                        summaryChiledLstSelected.addAll(totalChildsList);

                        // An empty list is never stored, so a missing key means nothing is picked
                        // for this title.
                        if (summaryChiledLstSelected.size() > 0)
                            ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.put(prgTitle, summaryChiledLstSelected);
                    }else {
                        // Clearing before refilling avoids duplicates. For example, 3 children
                        // picked by hand out of 10 gives 10 entries, not 13.
                        if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.containsKey(prgTitle)) {
                            ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.get(prgTitle).clear();
                            ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.get(prgTitle).addAll(totalChildsList);
                        }else {
                            ArrayList<SummaryChiledModel> summaryChiledLstSelected = new ArrayList<>();
                            summaryChiledLstSelected.addAll(totalChildsList);

                            if (summaryChiledLstSelected.size() > 0)
                                ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.put(prgTitle, summaryChiledLstSelected);
                        }
                    }


                }else {
                    allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background, null));
                    allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.home_pink_color, null));

                    // Removes only this title's entry, so picks made under other program titles
                    // stay in the map.
                    if (!((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.isEmpty()){
                        if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.containsKey(prgTitle)) {
                            ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.remove(prgTitle);
                        }
                    }
                }
                // Flipped after both branches, since each branch reads the old value.
                isAllSelected = !isAllSelected;
                // Redraws every cell so the check marks follow the changed selection.
                actSelChildAdapter.notifyDataSetChanged();
            }
        });

        // Single taps toggle one child. The check icon on the tapped cell is read as that child's
        // current state.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View v, int position) {


                        // Taps that resolve to no adapter position, such as during a layout
                        // change, are ignored.
                        if (position != RecyclerView.NO_POSITION) {

                            ImageView imgCheck =  v.findViewById(R.id.check);
                            if (imgCheck.getVisibility() == View.VISIBLE){
                                imgCheck.setVisibility(View.GONE);
                                // Unpicking any child means the set is no longer complete, so the
                                // All state drops at once.
                                isAllSelected = false;
                                // Removes the child from this title's list by id.
                                containsId(((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap, totalChildsList.get(position).getId());
                            }else {
                                imgCheck.setVisibility(View.VISIBLE);
                                // An empty map or a missing key both start a one-element list for
                                // this title. An existing key has the child appended.
                                if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.isEmpty()) {
                                    ArrayList<SummaryChiledModel> summaryChiledLstSelected = new ArrayList<>();
                                    summaryChiledLstSelected.add(totalChildsList.get(position));
                                   ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.put(prgTitle, summaryChiledLstSelected);
                                }else {
                                    if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.containsKey(prgTitle)) {
                                        ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.get(prgTitle).add(totalChildsList.get(position));
                                    }else {
                                        ArrayList<SummaryChiledModel> summaryChiledLstSelected = new ArrayList<>();
                                        summaryChiledLstSelected.add(totalChildsList.get(position));
                                        ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.put(prgTitle, summaryChiledLstSelected);
                                    }
                                }
                            }

                            // Recomputed after every tap. For example, with 5 children, picking
                            // the fifth makes the stored size 5 and turns the All button filled.
                            if(totalChildsList.size() > 0){
                                if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.containsKey(prgTitle)) {
                                    if (totalChildsList.size() == ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.get(prgTitle).size()){
                                        isAllSelected = true;
                                    }
                                }
                            }


                            if (isAllSelected){
                                allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background_filled, null));
                                allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                            }else {
                                allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background, null));
                                allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.home_pink_color, null));
                            }

                            // A full redraw keeps the other cells' check marks in step with the
                            // map.
                            actSelChildAdapter.notifyDataSetChanged();
                        }
                    }

                    // Long presses are deliberately ignored.
                    @Override
                    public void onLongClick(View v, int position) {



                    }
                }));

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the whole parent map, covering every program title, not just this
                // fragment's picks.
                mListner.onSelectedChilds(((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap);

            }
        });
    }



    /**
     * Runs on every view creation, so each new view gets a fresh grid and adapter wrapped around
     * the same `totalChildsList`.
     */
    private void initView(View view){
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        txEmptyText1 =  view.findViewById(R.id.text_1);
        txEmptyText2 =  view.findViewById(R.id.text_2);
        allFab =  view.findViewById(R.id.all_fab);

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);

        // A swipe calls `onRefresh`, which re-runs the student request.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);



        mRecyclerView = view.findViewById(R.id.grid);

        // Configure the recyclerView

        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Three children are laid out per row.
        mRecyclerView.setLayoutManager(linearLayoutManager);


        mRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(20));


        // The adapter gets the shared list plus the parent fragment and title, the same pair this
        // fragment uses to reach the selection map.
        actSelChildAdapter = new ActSelChildAdapter(getActivity(),totalChildsList, (ActivitiesSelChildParentFrag) getParentFragment(), prgTitle);


        // Set the adapter for RecyclerView
        mRecyclerView.setAdapter(actSelChildAdapter);

        txEmptyText1.setText("No Children added");
        // The two-argument `Html.fromHtml` exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children  in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner.", Html.FROM_HTML_MODE_LEGACY));
        } else {
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children  in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner."));
        }

        doneBtn = view.findViewById(R.id.done_btn);

    }

    @Override
    public void notifySuccess(String requestType, Object response) {


        // Any other request type is ignored here.
        if(requestType.equals("childList")){

            // The refresh spinner stops as soon as a reply arrives, whatever its status.
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);


            JSONObject jsonObject = (JSONObject)response;
            try {
                // Only a true status replaces the list. A false status leaves the current grid as
                // it is.
                boolean status = jsonObject.getBoolean("status");
                if (status){
                    JSONArray detailsArray = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    // A `TypeToken` keeps the generic element type that erasure would otherwise
                    // lose, so Gson builds `SummaryChiledModel` objects.
                    Type type = new TypeToken<List<SummaryChiledModel>>(){}.getType();
                    ArrayList<SummaryChiledModel> summaryChiledLst = gson.fromJson(detailsArray.toString(), type);
                    // Sorts by first name without regard to case, so "anna", "Ben" and "carl" keep
                    // that order.
                    Collections.sort(summaryChiledLst, new Comparator<SummaryChiledModel>(){
                        @Override
                        public int compare(SummaryChiledModel s1, SummaryChiledModel s2) {
                            return s1.getFirstname().compareToIgnoreCase(s2.getFirstname());
                        }
                    });
                    // Clearing first makes a refresh replace the children instead of adding them
                    // again after the old ones.
                    totalChildsList.clear();
                    if (summaryChiledLst.size() > 0){

                        totalChildsList.addAll(summaryChiledLst);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                        allFab.setVisibility(View.VISIBLE);
                    }
                    else{
                        mRecyclerView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                        allFab.setVisibility(View.GONE);
                    }

                    actSelChildAdapter.setData(totalChildsList);

                    // The reply can arrive after the fragment leaves its parent, so the parent is
                    // checked before the map is read.
                    if(totalChildsList.size() > 0 && getParentFragment() != null){
                        if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.containsKey(prgTitle)) {
                            if (totalChildsList.size() == ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.get(prgTitle).size()){
                                isAllSelected = true;
                            }
                        }
                    }

                    // `getResources` needs an attached fragment, so the button styling is skipped
                    // once the fragment has detached.
                    if (getActivity() != null){
                        if (isAllSelected){
                            allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background_filled, null));
                            allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                        }else {
                            allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background, null));
                            allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.home_pink_color, null));
                        }
                    }


                    // Closes the shared progress dialog, but only on a successful status.
                    MyProgressDialog.dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The spinner and the dialog are stopped for every failed request, before the request type
        // is checked.
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);

        MyProgressDialog.dismiss();

        if(requestType.equals("childList")){
            // A missing connection only shows the activity's snackbar and leaves the grid
            // untouched.
            if (error instanceof NetworkError) {
                if (getActivity() != null){
                    ((MainActivity)getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                try {
                    // The server's error body is decoded as UTF-8 and must be JSON. A body that is
                    // not JSON goes silently to the catch below, even for status 498.
                    String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);

                    int   statusCode = error.networkResponse.statusCode;

                    JSONObject resJson = new JSONObject(response);


                    // Status 498 asks `MainActivity` to run its logout call, passing this fragment
                    // as the callback.
                    if(statusCode == 498){

                        if (getActivity() != null){
                            ((MainActivity)getActivity()).calAPILogout(this);
                        }

                    }else{
                        JSONObject jsonObject = new JSONObject(response);
                        boolean status = jsonObject.getBoolean("status");
                        String message = jsonObject.getString("message");


                        // Any other server error hides the grid, shows the empty layout, and
                        // toasts the server's message.
                        emptyContentLay.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);

                        if (message != null){
                            AppController.getInstance().setToast(message);
                        }

                    }

                } catch (JSONException e) {
                    // returned data is not a JSONObject
                }
            }
        }

    }

    /**
     * Re-fetches for the same school and title. `notifySuccess` then replaces the list.
     */
    @Override
    public void onRefresh() {
        calGetStudentsApi();
    }

    /**
     * Builds the request as /schoolId/encodedProgramName with the user token. Without a connection
     * it stops any running refresh spinner and shows the snackbar.
     */
    private void calGetStudentsApi(){

        // No request is made while the fragment is detached.
        if (getActivity() != null){
            if(((MainActivity)getActivity()).haveNetworkConnection()){
                // The service is built with this fragment so its callbacks return to
                // `notifySuccess` or `notifyError` under the "childList" tag.
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.backend-service.example/Prod/api/Students_By_Programname/"+currentSchool.getSchoolid()+"/"+pgrNameNoSpace,null,"childList", userdata.getToken());
            }else{
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity)getActivity()).showSnack();
            }
        }

    }




    /**
     * Removes the first stored child whose id matches from this title's list. The key is checked
     * on the parent's map, while the list is read from the argument, which callers pass as that
     * same map.
     */
    void containsId(HashMap<String, ArrayList<SummaryChiledModel>> list, String id){
        if (((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.containsKey(prgTitle)) {
            SummaryChiledModel summaryChiled = null;
            ArrayList<SummaryChiledModel> liresSummaryChiledModels = list.get(prgTitle);
            for (SummaryChiledModel name : liresSummaryChiledModels) {
                if (name.getId().equals(id)) {
                    summaryChiled = name;
                    break;
                }
            }

            if (summaryChiled != null) {
                //summaryChiled was found so you can remove it from the list
                liresSummaryChiledModels.remove(summaryChiled);
                // Dropping an emptied entry keeps the rule that a present key always holds at
                // least one picked child.
                if(liresSummaryChiledModels.size() == 0)
                    ((ActivitiesSelChildParentFrag) getParentFragment()).stdSelForMap.remove(prgTitle);
            }


        }


    }


    /**
     * Implemented by the host activity, which receives the full selection map when Done is
     * pressed.
     */
    public interface OnSelectedChildListener {
        void onSelectedChilds(HashMap<String, ArrayList<SummaryChiledModel>>  slctChilds);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the listener fails at once rather than later on Done.
        if (context instanceof OnSelectedChildListener) {
            mListner = (OnSelectedChildListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
