/*
 * Lists one program's assessments for the current school as expandable groups, one group per
 * assessment name, with a search by child name and a share toggle on each entry. callGetApi sends
 * a GET tagged "assList", and notifySuccess parses the reply with Gson into totalAssessmentsList.
 * It then starts getDataSortSync, which filters and groups that list on a worker thread and hands
 * the groups to onPostExecute, where setSections sorts them and rebuilds the sectioned adapter.
 * Search edits, share replies and failed list fetches all rerun the same task, so
 * totalAssessmentsList stays the single source and the shown sections are always derived from it.
 * Tapping an entry opens a dialog that either opens the view screen or posts the inverted share
 * flag, tagged "assNotify".
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AssessmentSectionModel;
import com.lorrelix.kriyoschool.models.AssessmentSummaryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Volley results through IResult, where the request type string picks the branch, and
 * pull-to-refresh through OnRefreshListener.
 */
public class AssessmentsSummaryChildFrag extends Fragment implements IResult,SwipeRefreshLayout.OnRefreshListener {
    private TextView emptyText1,emptyText2;
    private String stBlankText1,stBlankText2,stNoResultsText;
    private LinearLayout emptyContentLay;
    private RecyclerView assessmentsView;
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Unfiltered list from the last fetch that returned a true status. It is only replaced whole,
     * never filtered in place, so clearing the search shows every entry again.
     */
    private ArrayList<AssessmentSummaryModel> totalAssessmentsList;
    /**
     * Groups currently on screen. onPostExecute replaces this with the worker's result, and
     * setSections then sorts it in place.
     */
    private ArrayList<AssessmentSectionModel> assSectionsList;
    /**
     * Tags returned by sectionAdapter.addSection, kept in the same order as assSectionsList and
     * cleared on every rebuild.
     */
    private ArrayList<String> sectionTags;
    private Shared sp;
    private String stPrgTitle,stPrgID;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton addFab;
    private Dialog optionsDialog;
    private ArrayList<String> optionsList;
    /**
     * Entry whose share flag was just posted. notifySuccess flips its flag on an "assNotify"
     * reply, so it must be set before the request goes out.
     */
    private AssessmentSummaryModel selectedModel;
    private SearchView searchView;
    /**
     * Current search text, with null meaning no filter. onQueryTextChange stores null for blank or
     * whitespace-only input.
     */
    private String stSearchVal = null;
    /**
     * Set after the first fetch. When the view is recreated on the same fragment instance,
     * onViewCreated regroups the held list instead of fetching again.
     */
    private boolean isApiCalled = false;

    /**
     * Packs the program name and ID under the argument keys that onViewCreated reads back.
     */
    public static AssessmentsSummaryChildFrag newInstance(String programname, String prgID) {
        AssessmentsSummaryChildFrag fragment = new AssessmentsSummaryChildFrag();
        Bundle bundle = new Bundle();
        bundle.putString("TAB_TITLE", programname);
        bundle.putString("PRG_ID", prgID);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the lists up front so getDataSortSync can read totalAssessmentsList.size() before
     * any fetch has finished.
     */
    public AssessmentsSummaryChildFrag() {
        totalAssessmentsList=new ArrayList<>();
        assSectionsList=new ArrayList<>();
        sectionTags=new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the search view is never
        // installed.
        setHasOptionsMenu(true);
        sp=new Shared();
        // The school ID and the user token read here go into every request this fragment sends.
        currentSchool=sp.getCurrentSchool(getActivity());
        userdata=sp.getuserData(getActivity());
        stBlankText1="No assessments are added";
        // The text holds a font tag, so onPostExecute passes it through Html.fromHtml to color the
        // plus sign.
        stBlankText2="To add an assessment, Click on <font color='#ff4181'>'+'</font> button in the bottom right corner of this screen";
        stNoResultsText="No entries for this search";
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.assessments_summary_child_frag_lay,container,false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the arguments were set through newInstance. Without them getArguments() is null
        // and this line throws.
        stPrgTitle=getArguments().getString("TAB_TITLE",null);
        stPrgID=getArguments().getString("PRG_ID",null);
        initView(view);
        // The first view fetches from the network. A recreated view only regroups the list already
        // held, which also restores the current search filter.
        if(isApiCalled)
            new getDataSortSync().execute();
        else {
            // Flag 0 shows the blocking progress dialog, which notifySuccess or notifyError
            // dismisses.
            callGetApi(0);
            isApiCalled=true;
        }
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the parent to AssessmentsSummaryParentFrag to forward its childproid map.
                // Any other parent type would throw ClassCastException here.
                if(getActivity()!=null &&  getParentFragment()!=null){
                    AddAssessmentFrag addAssessFrag=new AddAssessmentFrag();
                    Bundle bundle=new Bundle();
                    bundle.putString("program",stPrgTitle);
                    bundle.putString("programid",stPrgID);
                    bundle.putSerializable("prgMap",((AssessmentsSummaryParentFrag)getParentFragment()).childproid);
                    addAssessFrag.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(addAssessFrag);
                }

            }
        });
    }

    /**
     * Binds the views and installs an empty sectioned adapter, which setSections fills later. This
     * must run before any getDataSortSync result arrives, because onPostExecute uses these views.
     */
    private void initView(View view) {
        emptyContentLay=(LinearLayout)view.findViewById(R.id.empty_content_lay);
        emptyText1=(TextView)view.findViewById(R.id.text_1);
        emptyText2=(TextView)view.findViewById(R.id.text_2);
        // Only the first empty-state line is fixed. The second line is chosen in onPostExecute,
        // depending on whether a search is active.
        emptyText1.setText(stBlankText1);

        assessmentsView=(RecyclerView)view.findViewById(R.id.assessments_view);
        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity());
        llm1.setOrientation(LinearLayoutManager.VERTICAL);
        assessmentsView.setLayoutManager(llm1);
        sectionAdapter=new SectionedRecyclerViewAdapter();
        assessmentsView.setAdapter(sectionAdapter);

        addFab=(FloatingActionButton)view.findViewById(R.id.add_fab);
        mSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
    }


    /**
     * Flag 0 is the first load and shows the progress dialog. Flag 1 is a refresh from swipe or
     * refreshData and relies on the swipe indicator instead. When offline, no request is sent: the
     * swipe indicator stops and a snack is shown. The reply comes back tagged "assList".
     */
    private void callGetApi(int flag) {
        if(getActivity()!=null){
            boolean isConnected=((MainActivity)getActivity()).haveNetworkConnection();
            if(isConnected) {
                if(flag==0){
                    MyProgressDialog.show(getActivity(),R.string.wait_message);
                }

                // Builds the request path from the school ID and the program ID, and sends the
                // user token with it.
                new VolleyService(this).tokenBase(Request.Method.GET,"https://api.schoolapp.example/Prod/api/Get_Program_Specific_Assessments/"+currentSchool.getSchoolid()+"/"+stPrgID,null, "assList",userdata.getToken());
            }
            else{
                // Checks for null because refreshData can reach this path before initView has
                // bound the swipe layout.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Refetches for stPrgID, the program given at creation, using flag 1, so no blocking dialog is
     * shown.
     */
    public void refreshData(String prgID){
        callGetApi(1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchView=(SearchView) searchItem.getActionView();
        LinearLayout ll=(LinearLayout)searchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(-10,0,8,0);
        ll.setLayoutParams(layoutParams);
        searchView.setPadding(0,0,0,0);
        // Integer.MAX_VALUE lifts the width cap, so the expanded search field can span the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Child Name");
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.ic_search_black_24dp);
        searchButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.clear);

        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        if (searchTextView != null) {
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            try {
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"customfont/Poppins-Regular.ttf");
                searchTextView.setTypeface(typeface);
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
            searchTextView.setTextColor(Color.WHITE);
            searchTextView.setHintTextColor(Color.WHITE);
        }
        try {
            // Sets the cursor drawable through reflection on a private TextView field. Any
            // exception is ignored, which leaves the default cursor.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchTextView,R.drawable.cusror);
        }catch (Exception e){}

        // Restores a search that survived menu recreation. The view is expanded and the query is
        // set without submitting it.
        if(stSearchVal!=null){
            searchView.setIconified(false);
            searchView.setQuery(stSearchVal, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps the SearchView's default submit handling, because
                // filtering already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke starts a new regroup task. Typing "an" runs it twice, first for
                // "a" and then for "an".
                if(s.trim().length()>0)
                    stSearchVal=s;
                else
                    stSearchVal=null;

                new getDataSortSync().execute();
                return false;
            }
        });

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dismisses the dialog first, whatever the request type.
        MyProgressDialog.dismiss();
        if(mSwipeRefreshLayout!=null && mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if(requestType.equals("assList")){
            JSONObject object=(JSONObject)response;
            try {
                if(object.getBoolean("status")){
                    JSONArray detailsArray=object.getJSONArray("details");
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic List<AssessmentSummaryModel> type, so Gson
                    // builds model objects rather than maps.
                    Type getingType = new TypeToken<List<AssessmentSummaryModel>>(){}.getType();
                    // The old list is replaced only after a true status. A reply with a false
                    // status keeps the previous data on screen.
                    List<AssessmentSummaryModel> assList = gson.fromJson(detailsArray.toString(), getingType);
                    // Copies the parsed items into a fresh ArrayList that becomes the new source
                    // list.
                    totalAssessmentsList=new ArrayList<>(assList);
                    new getDataSortSync().execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(requestType.equals("assNotify")){
            JSONObject object=(JSONObject)response;
            try {
                if(object.getBoolean("status")){
                    // Picks the toast from the old flag before flipping it: true shows "Unshared".
                    // The local flip updates the badge and the next dialog's labels without a
                    // refetch.
                    if(selectedModel.getNotifyParents())
                        AppController.getInstance().setToast("Unshared Successfully");
                    else
                        AppController.getInstance().setToast("Shared Successfully");
                    selectedModel.setNotifyParents(!selectedModel.getNotifyParents());
                    // Regroups so the changed badge is bound again.
                    new getDataSortSync().execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if(mSwipeRefreshLayout!=null && mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Network failures only show the snack. Server errors go on to read a message from the
        // body.
        if (error instanceof NetworkError) {
            if(getActivity()!=null)
                ((MainActivity) getActivity()).showSnack();
        }
        else if (error instanceof ServerError){
            try {
                // Decodes the error body as UTF-8 JSON and reads its "message". A parse or
                // encoding failure skips both the logout and the toast.
                String er=new String(error.networkResponse.data ,"utf-8");
                int responseCode=error.networkResponse.statusCode;
                JSONObject errorObj=new JSONObject(er);
                String message=errorObj.getString("message");
                // Status 498 asks MainActivity to log out and passes this fragment as the
                // callback.
                if(responseCode==498){
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                }else if(message!=null && !requestType.equals("assList")){
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException errorr) {

            }
        }
        // Regroups the held list so the progress dialog closes and the old data, or the empty
        // state, is shown.
        if(requestType.equals("assList")){

            new getDataSortSync().execute();
        }
        MyProgressDialog.dismiss();
    }
    @Override
    public void onRefresh() {
        callGetApi(1);
    }

    /**
     * Sorts the groups by groupUpdatedOn, newest first, and each group's entries by updatedOn. It
     * then adds one expanded ExpandableSection per group, with index i. The sort compares strings,
     * so it matches numeric order only when timestamps have the same number of digits: "999" sorts
     * before "1000".
     */
    private void setSections(){
        if(sectionAdapter!=null){
            sectionAdapter.removeAllSections();
            sectionTags.clear();
            if(assSectionsList.size()>0){
                Collections.sort(assSectionsList,new CustomComparator2());
                for(int i=0;i<assSectionsList.size();i++){
                    Collections.sort(assSectionsList.get(i).getAssList(),new CustomComparator());
                    String sectionTag=sectionAdapter.addSection(new ExpandableSection(assSectionsList.get(i),true,i));
                    sectionTags.add(sectionTag);
                }
            }

        }
    }
    /**
     * Merges as well as checks. On the first group whose name equals the entry's assessment name,
     * it appends the entry, adds its student count and raises groupUpdatedOn to the larger value,
     * then returns true. Example: a group with 3 kids updated at "1000" plus an entry with 2
     * students at "1500" becomes 5 kids at "1500". It returns false when no name matches.
     * Non-numeric timestamps make Long.parseLong throw.
     */
    private boolean contains(ArrayList<AssessmentSectionModel> assSectionList,AssessmentSummaryModel sm) {
        boolean flag=false;
        for(int i=0;i<assSectionList.size();i++){
            if(assSectionList.get(i).getGroupByName().equals(sm.getAssessmentName())){
                assSectionList.get(i).getAssList().add(sm);
                int kiedsCnt=assSectionList.get(i).getkidsCount();
                assSectionList.get(i).setkidsCount(kiedsCnt+sm.getStudents().size());
                if(Long.parseLong(assSectionList.get(i).getGroupUpdatedOn())<Long.parseLong(sm.getUpdatedOn()))
                    assSectionList.get(i).setGroupUpdatedOn(sm.getUpdatedOn());
                return true;
            }
        }
        return flag;
    }


    /**
     * Filters and groups on a worker thread, then publishes on the main thread. onPreExecute shows
     * the dialog, and onPostExecute swaps in the groups and sets the empty state.
     */
    private class getDataSortSync extends AsyncTask<String, String, String> {
        /**
         * Handoff from doInBackground to onPostExecute, so the fragment's list is only replaced on
         * the main thread.
         */
        private ArrayList<AssessmentSectionModel> builtSections;
        @Override
        protected String doInBackground(String... strings) {
            ArrayList<AssessmentSummaryModel> totalAssessmentsListNew=new ArrayList<>();
            // A new grouped list is built on every run, so sections are always rebuilt from
            // scratch and never accumulate across searches.
            ArrayList<AssessmentSectionModel> assSectionsList=new ArrayList<>();
            // An empty source list leaves builtSections empty, and onPostExecute then shows the
            // empty state.
            if(totalAssessmentsList.size()>0){
                // Keeps an entry if any of its students' first or last names contains the query,
                // ignoring case. The break adds each entry at most once. Example: "li" matches
                // "Alice", so that entry is kept once even if other students also match.
                if(stSearchVal!=null && !stSearchVal.isEmpty()){
                    for(AssessmentSummaryModel p: totalAssessmentsList){
                        for(int i=0;i<p.getStudentsArray().size();i++){
                            if(p.getStudentsArray().get(i).getFirstname().toLowerCase().contains(stSearchVal.toLowerCase()) ||
                                    (p.getStudentsArray().get(i).getLastname()!=null && p.getStudentsArray().get(i).getLastname().toLowerCase().contains(stSearchVal.toLowerCase()))) {
                                totalAssessmentsListNew.add(p);
                                break;
                            }
                        }
                    }
                }
                else
                totalAssessmentsListNew.addAll(totalAssessmentsList);


                // Groups entries in order of first appearance. A new group starts with the entry's
                // name, time and student count, and later entries with the same name are merged by
                // contains. kidsCount sums the entries' students, so a child in two entries of one
                // group counts twice.
                if(totalAssessmentsListNew.size()>0){
                    for(int i=0;i<totalAssessmentsListNew.size();i++){
                        AssessmentSummaryModel s=totalAssessmentsListNew.get(i);
                        if(assSectionsList.isEmpty()){
                            AssessmentSectionModel model=new AssessmentSectionModel();
                            model.setGroupByName(s.getAssessmentName());
                            model.setGroupUpdatedOn(s.getUpdatedOn());
                            model.setkidsCount(s.getStudents().size());
                            ArrayList<AssessmentSummaryModel> unList=new ArrayList<>();
                            unList.add(s);
                            model.setAssList(unList);
                            assSectionsList.add(model);
                        }
                        else {
                            boolean isContains=contains(assSectionsList,s);
                            if(!isContains){
                                AssessmentSectionModel model=new AssessmentSectionModel();
                                model.setGroupByName(s.getAssessmentName());
                                model.setGroupUpdatedOn(s.getUpdatedOn());
                                model.setkidsCount(s.getStudents().size());
                                ArrayList<AssessmentSummaryModel> unList=new ArrayList<>();
                                unList.add(s);
                                model.setAssList(unList);
                                assSectionsList.add(model);
                            }
                        }
                    }
                }
            }

            // The new grouping is handed to onPostExecute, which replaces the sections on the
            // main thread before notifyDataSetChanged.
            builtSections=assSectionsList;

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run shows the dialog, and onPostExecute dismisses it.
            MyProgressDialog.show(getActivity(),R.string.wait_message);
        }

        @Override
        protected void onPostExecute(String s) {
            // Replaces the fragment's groups on the main thread before setSections reads them.
            AssessmentsSummaryChildFrag.this.assSectionsList=builtSections;
            setSections();
            MyProgressDialog.dismiss();
            // With groups, the list shows and the empty layout hides. Otherwise the empty text
            // depends on whether the search or the data itself produced no groups.
            if(assSectionsList.size()>0){
                assessmentsView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            }
            else{
                assessmentsView.setVisibility(View.GONE);
                // An active search shows the no-results text and hides the headline. Without one,
                // the add hint from stBlankText2 shows under the headline.
                if(stSearchVal!=null && !stSearchVal.isEmpty()){
                    emptyText2.setText(stNoResultsText);
                    emptyText1.setVisibility(View.GONE);
                }
                else{
                    emptyText2.setText(Html.fromHtml(stBlankText2));
                    emptyText1.setVisibility(View.VISIBLE);
                }

                emptyContentLay.setVisibility(View.VISIBLE);
            }
            // Called after the sections are replaced, so item counts and headers are bound again
            // from the new groups.
            sectionAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
        }
    }

    /**
     * Reverses compareToIgnoreCase by negating it, so groups with larger timestamp strings come
     * first.
     */
    private class CustomComparator2 implements Comparator<AssessmentSectionModel> {
        @Override
        public int compare(AssessmentSectionModel o1, AssessmentSectionModel o2) {
            //descending order
            return o1.getGroupUpdatedOn().compareToIgnoreCase(o2.getGroupUpdatedOn())*-1;
        }
    }
    /**
     * Same reversed string order as CustomComparator2, applied to the entries within one group.
     */
    private class CustomComparator implements Comparator<AssessmentSummaryModel>{
        @Override
        public int compare(AssessmentSummaryModel o1, AssessmentSummaryModel o2) {
            //descending order
            return o1.getUpdatedOn().compareToIgnoreCase(o2.getUpdatedOn())*-1;
        }
    }
    /**
     * One assessment-name group. The header shows the name and the kid count, and the rows are the
     * group's entries while expanded.
     */
    private class ExpandableSection extends Section {
        /**
         * Starts as true from setSections. Each header click toggles it.
         */
        boolean expanded;
        private AssessmentSectionModel assSectionModel;
        private int itemPos;

        public ExpandableSection(AssessmentSectionModel notiModel,boolean isExpand,int pos) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.ass_sec_item_lay)
                    .headerResourceId(R.layout.ass_sec_header_lay)
                    .build());
            assSectionModel = notiModel;
            expanded = isExpand;
            itemPos=pos;

        }
        @Override
        public int getContentItemsTotal() {
            // A collapsed section reports zero rows, so only its header is shown.
            return expanded ? assSectionModel.getAssList().size() : 0; // Number of items of this section

        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            // return a custom instance of ViewHolder for the items of this section
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // position is relative to this section, so it indexes straight into the group's list.
            AssessmentSummaryModel model=  assSectionModel.getAssList().get(position);
            // The badge reads "Shared" on green or "Not Shared" on grey, depending on the entry's
            // notifyParents flag.
            if(model.getNotifyParents()){
                itemHolder.txShared.setText("Shared");
                itemHolder.txShared.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.food_green)));
            }

            else{
                itemHolder.txShared.setText("Not Shared");
                itemHolder.txShared.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_grey)));
            }

            itemHolder.txUpdatedBy.setText(model.getUpdatedBy());
            // Treats updatedOn as epoch milliseconds. A non-numeric value makes parseLong throw
            // during binding.
            itemHolder.txUpdatedOn.setText(formatDate(Long.parseLong(model.getUpdatedOn())));
            if(model.getAdditionalNotes()!=null && !model.getAdditionalNotes().isEmpty()){
                itemHolder.txNotes.setText(model.getAdditionalNotes());
                itemHolder.txNotes.setVisibility(View.VISIBLE);
            }
            else
                itemHolder.txNotes.setVisibility(View.GONE);
            // Linkify runs even when the notes are hidden. Any exception is only logged to
            // Crashlytics with its message.
            try{
                Linkify.addLinks(itemHolder.txNotes, Linkify.ALL);
                itemHolder.txNotes.setLinksClickable(true);
                itemHolder.txNotes.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }

            // Shows up to five avatars. More than five students shows the first five plus a "+N"
            // count: 8 students show five avatars and "+3". Counts from 1 to 5 go through the
            // switch, which hides the unused slots and the count.
            if(model.getStudentsArray()!=null && !model.getStudentsArray().isEmpty()){
                if(model.getStudentsArray().size()>5){

                    itemHolder.imgChild1.setVisibility(View.VISIBLE);
                    itemHolder.imgChild2.setVisibility(View.VISIBLE);
                    itemHolder.imgChild3.setVisibility(View.VISIBLE);
                    itemHolder.imgChild4.setVisibility(View.VISIBLE);
                    itemHolder.imgChild5.setVisibility(View.VISIBLE);
                    itemHolder.txCountMore.setVisibility(View.VISIBLE);

                    // Loads each profile picture as a 70 by 70 circular thumbnail, with the green
                    // child face as the placeholder.
                    AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(0).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild1,70,70);
                    AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(1).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild2,70,70);
                    AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(2).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild3,70,70);
                    AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(3).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild4,70,70);
                    AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(4).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild5,70,70);
                    int extraChilds=model.getStudentsArray().size()-5;
                    itemHolder.txCountMore.setText("+"+String.valueOf(extraChilds));
                }
                else{
                    switch (model.getStudentsArray().size()){
                        case 1:

                            itemHolder.imgChild1.setVisibility(View.VISIBLE);
                            itemHolder.imgChild2.setVisibility(View.GONE);
                            itemHolder.imgChild3.setVisibility(View.GONE);
                            itemHolder.imgChild4.setVisibility(View.GONE);
                            itemHolder.imgChild5.setVisibility(View.GONE);
                            itemHolder.txCountMore.setVisibility(View.GONE);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(0).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild1,70,70);
                            break;
                        case 2:
                            itemHolder.imgChild1.setVisibility(View.VISIBLE);
                            itemHolder.imgChild2.setVisibility(View.VISIBLE);
                            itemHolder.imgChild3.setVisibility(View.GONE);
                            itemHolder.imgChild4.setVisibility(View.GONE);
                            itemHolder.imgChild5.setVisibility(View.GONE);
                            itemHolder.txCountMore.setVisibility(View.GONE);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(0).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild1,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(1).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild2,70,70);
                            break;
                        case 3:
                            itemHolder.imgChild1.setVisibility(View.VISIBLE);
                            itemHolder.imgChild2.setVisibility(View.VISIBLE);
                            itemHolder.imgChild3.setVisibility(View.VISIBLE);
                            itemHolder.imgChild4.setVisibility(View.GONE);
                            itemHolder.imgChild5.setVisibility(View.GONE);
                            itemHolder.txCountMore.setVisibility(View.GONE);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(0).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild1,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(1).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild2,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(2).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild3,70,70);
                            break;
                        case 4:
                            itemHolder.imgChild1.setVisibility(View.VISIBLE);
                            itemHolder.imgChild2.setVisibility(View.VISIBLE);
                            itemHolder.imgChild3.setVisibility(View.VISIBLE);
                            itemHolder.imgChild4.setVisibility(View.VISIBLE);
                            itemHolder.imgChild5.setVisibility(View.GONE);
                            itemHolder.txCountMore.setVisibility(View.GONE);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(0).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild1,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(1).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild2,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(2).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild3,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(3).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild4,70,70);

                            break;
                        case 5:

                            itemHolder.imgChild1.setVisibility(View.VISIBLE);
                            itemHolder.imgChild2.setVisibility(View.VISIBLE);
                            itemHolder.imgChild3.setVisibility(View.VISIBLE);
                            itemHolder.imgChild4.setVisibility(View.VISIBLE);
                            itemHolder.imgChild5.setVisibility(View.VISIBLE);
                            itemHolder.txCountMore.setVisibility(View.GONE);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(0).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild1,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(1).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild2,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(2).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild3,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(3).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild4,70,70);
                            AppController.getInstance().setImageThumbNailCircle(model.getStudentsArray().get(4).getProfilepic(),R.drawable.child_face_green,itemHolder.imgChild5,70,70);

                            break;
                    }


                }

            }

            // The click opens the options dialog for the entry at the position captured when this
            // row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity()!=null){
                        showOptionsPopup(assSectionModel.getAssList().get(position));
                    }

                }
            });
        }


        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The header shows the summed kid count that was built during grouping.
            headerHolder.txAssessmentName.setText(assSectionModel.getGroupByName());
            headerHolder.txStdCnt.setText(String.valueOf(assSectionModel.getkidsCount()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the row count and rebinds the whole adapter, so the section's item
                    // total is read again.
                    expanded = !expanded;
                    if(sectionAdapter!=null)
                        sectionAdapter.notifyDataSetChanged();
                }
            });
        }
        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }
        /**
         * Caches the five avatar slots, the overflow count, the author, the time, the notes and
         * the shared badge.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView txCountMore,txUpdatedBy,txUpdatedOn,txNotes,txShared;
            private ImageView imgChild1,imgChild2,imgChild3,imgChild4,imgChild5;

            public ItemViewHolder(View itemView) {

                super(itemView);
                imgChild1=(ImageView)itemView.findViewById(R.id.child1);
                imgChild2=(ImageView)itemView.findViewById(R.id.child2);
                imgChild3=(ImageView)itemView.findViewById(R.id.child3);
                imgChild4=(ImageView)itemView.findViewById(R.id.child4);
                imgChild5=(ImageView)itemView.findViewById(R.id.child5);
                txCountMore =(TextView)itemView.findViewById(R.id.tx_count_more);
                txUpdatedBy=(TextView)itemView.findViewById(R.id.tx_updated_by);
                txUpdatedOn=(TextView)itemView.findViewById(R.id.tx_updated_on);
                txNotes=(TextView)itemView.findViewById(R.id.tx_details);
                txShared=(TextView)itemView.findViewById(R.id.is_shared_text);


            }
        }

        /**
         * Caches the name and kid-count views for a group header.
         */
        public class HeaderViewHolder  extends RecyclerView.ViewHolder {
            private TextView txAssessmentName,txStdCnt;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                txAssessmentName=(TextView) itemView.findViewById(R.id.tx_assessment_name);
                txStdCnt=(TextView)itemView.findViewById(R.id.tx_std_cnt);

            }
        }

        /**
         * Formats in the US locale as 12-hour time with an AM/PM marker, followed by day, short
         * month and year, in the device's default time zone.
         */
        private String formatDate(long milliSeconds) {
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa, dd MMM yyyy", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        }



    }
    /**
     * Builds a new untitled, transparent dialog on every call. It offers "View" plus a share or
     * unshare label based on the entry's current flag. The chosen label decides the action: "View"
     * opens the view screen, and anything else sends the share toggle.
     */
    private void showOptionsPopup(AssessmentSummaryModel model) {
        if(getActivity()!=null){
            optionsDialog = new Dialog(getActivity());
            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            optionsDialog.setCanceledOnTouchOutside(true);
            optionsDialog.setContentView(R.layout.dialog);
            TextView txHeading=(TextView)optionsDialog.findViewById(R.id.select);
            txHeading.setText("Go to");
            RecyclerView dialogList=(RecyclerView) optionsDialog.findViewById(R.id.dialoglist);
            dialogList.setLayoutManager(new LinearLayoutManager(getContext()));
            dialogList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // Kept in a field because the touch listener looks up the tapped label here by
            // position.
            optionsList=new ArrayList<>();
            optionsList.add("View");
            if(model.getNotifyParents())
                optionsList.add("Unshare");
            else
                optionsList.add("Share with Parents");
            SelectItemsDialogAdapter adpter=new SelectItemsDialogAdapter(getActivity(),optionsList,"AssessOptions");
            dialogList.setAdapter(adpter);
            adpter.notifyDataSetChanged();
            dialogList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), dialogList, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    optionsDialog.dismiss();
                    if(optionsList.get(position).equals("View")){
                        gotoViewAssessment(model);
                    }
                    else{
                        callShareParentsApi(model);

                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            // Shows the dialog only if it is not already visible.
            if (optionsDialog != null && !optionsDialog.isShowing()) {
                optionsDialog.show();
            }
        }

    }

    /**
     * Posts the teacher's ID and name with the inverted share flag. selectedModel is set before
     * sending so the reply can flip it. When offline only a snack is shown, and a JSON build
     * failure closes the dialog again.
     */
    private void callShareParentsApi(AssessmentSummaryModel model) {
        if(getActivity()!=null){
            boolean isConnected=((MainActivity)getActivity()).haveNetworkConnection();
            if(isConnected) {
                MyProgressDialog.show(getActivity(),R.string.wait_message);
                JSONObject param=new JSONObject();
                try {
                    param.put("teacherid",currentSchool.get_id());
                    param.put("teachername",currentSchool.getFirstname());
                    // Sends the desired new state, not the current one: an unshared entry sends
                    // true.
                    param.put("notifyParents",!model.getNotifyParents());
                    selectedModel=model;
                    new VolleyService(this).tokenBase(Request.Method.POST,"https://api.schoolapp.example/Prod/api/Assessment_notifyParents/"+model.get_id(),param, "assNotify",userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyProgressDialog.dismiss();
                }
            }
            else{
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Opens the view screen with the assessment ID, the program title and ID, and the parent's
     * childproid map. The cast assumes the parent is AssessmentsSummaryParentFrag.
     */
    private void gotoViewAssessment(AssessmentSummaryModel model) {
        if(getActivity()!=null){
            Bundle bundle=new Bundle();
            bundle.putString("assessmentID",model.get_id());
            bundle.putString("program",stPrgTitle);
            bundle.putString("programid",stPrgID);
            bundle.putSerializable("prgMap",((AssessmentsSummaryParentFrag)getParentFragment()).childproid);
            ViewAssessmentFrag viewAssessFrag=new ViewAssessmentFrag();
            viewAssessFrag.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(viewAssessFrag);
        }
    }
}
