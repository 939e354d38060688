/*
 * Lists a school's enquiries in a filterable, searchable list. On creation it reads the signed-in
 * user and school from Shared and seeds default sort tags. It then issues two Volley calls: one
 * for the enquiries and one for the school's labels. Both answer through notifySuccess or
 * notifyError, keyed by request tag. Enquiry results fill allEnqs, and setMAp builds per-tag
 * counts from them. The getDataSortSync task then filters allEnqs by the chosen tag and search
 * text into adapterEnqList, which backs the RecyclerView and its click handler.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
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
import com.lorrelix.kriyoschool.adapters.EnquriesSummaryAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.EnquiriesModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so VolleyService can report back with the request tag passed in callApi or
 * callTagsApi. Also acts as the SwipeRefreshLayout listener, so a pull-to-refresh lands in
 * onRefresh.
 */
public class EnquiriesSummaryFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private Drawable drawableDel;
    private Shared sp;
    private Userdata userdata;
    private Userdata.Details currentUser;
    private SearchView searchView;
    private boolean isSearchClicked = false, isApiCalled = false;
    /**
     * allEnqs holds the full list from the last successful enquiry response. adapterEnqList is the
     * filtered, sorted subset shown on screen; item positions from the RecyclerView index into it.
     */
    private ArrayList<EnquiriesModel> allEnqs, adapterEnqList;
    /**
     * selSortTag is the active filter tag, one of the entries of statusTagsList. stSearchVal is
     * null whenever no non-blank search text is entered. st1 and st2 are the empty-state texts,
     * and st2 carries HTML that is rendered through Html.fromHtml.
     */
    private String selSortTag, stSearchVal = null, st1, st2;
    private LinearLayout runCampaignLay, shareEnqFormLay, emptyContentLay, sortedLay;
    private FloatingActionButton fab;
    private RecyclerView enquiriesView;
    private TextView emptyTxt1, emptyTxt2, txResultsCount, txSelSortedItem;
    private EnquriesSummaryAdapter enquriesSummaryAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Sort options in display order: the "All" tag, "Assigned To Me", "Important", then any labels
     * loaded from the server.
     */
    private ArrayList<String> statusTagsList;
    private EnqSortOptionsDialog sortOptionsDialog;
    private TextWithSingleButtonPopup feeTemplateDialog;
    private EditText etSearchTxt;
    String msg2 = "No entries for this sort", msg3 = "No entries for this search";
    /**
     * Maps a tag name to how many enquiries fall under it. Rebuilt by setMAp and handed to
     * RunCampaignFragment as a Serializable.
     */
    private HashMap<String, Integer> countMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        allEnqs = new ArrayList<>();
        adapterEnqList = new ArrayList<>();
        statusTagsList = new ArrayList<>();
        // Schools in the United States or Canada get the "Inquiries" spelling. Every later string
        // that compares against the "All" tag must use the same spelling rule, or the filter in
        // getDataSortSync would not recognise it.
        if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada")) {
            statusTagsList.add("All Inquiries");
            selSortTag = "All Inquiries";
        } else {
            statusTagsList.add("All Enquiries");
            selSortTag = "All Enquiries";
        }
        statusTagsList.add("Assigned To Me");
        statusTagsList.add("Important");

        //Tint Clearable Edittext Right Drawable
        drawableDel = getResources().getDrawable(R.drawable.clear_text);
        drawableDel.setTint(Color.WHITE);

        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada")) {
            st1 = "No inquiries are added";
            st2 = "To add inquiry, Click on " + "<font color='#ff4181'>'+'</font>" + " button in the bottom right corner of this screen";
        } else {
            st1 = "No enquiries are added";
            st2 = "To add enquiry, Click on " + "<font color='#ff4181'>'+'</font>" + " button in the bottom right corner of this screen";
        }

        // Users without the summary permission start filtered to "Assigned To Me". This overrides
        // the default "All" tag set a few lines above.
        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresSummary))) {
            if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada")) {
                selSortTag = "All Inquiries";
            } else {
                selSortTag = "All Enquiries";
            }
        } else {
            selSortTag = "Assigned To Me";
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enquiries_summary_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity)getActivity()).lockDrawer();
        // Uses the same country rule as onCreate to title the toolbar "Inquiries" or "Enquiries".
        if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada")) {
            ((MainActivity)getActivity()).center_title1.setText("Inquiries");
        } else {
            ((MainActivity)getActivity()).center_title1.setText("Enquiries");
        }

        // Must run before any of the view fields below are used, because it is what assigns them.
        initView(view);

        // The add button appears only for users holding the EnquiresNew permission.
        if (((MainActivity)getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresNew))) {
            fab.show();
        } else {
            fab.hide();
        }

        // When isApiCalled is true, the filter is rerun on the data already in allEnqs, or the
        // empty state is shown, instead of fetching again.
        if (isApiCalled) {
            if (allEnqs.size() > 0) {
                new getDataSortSync().execute();
            } else {
                enquiriesView.setVisibility(View.GONE);
                emptyTxt1.setText(st1);
                emptyTxt2.setText(Html.fromHtml(st2));
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        } else {
            // loadType 1 shows the blocking progress dialog. A pull-to-refresh passes 2 instead,
            // so only the swipe spinner shows.
            callApi(1);
        }
        // The label request is independent of the enquiry request, and their responses can arrive
        // in either order. openSortPopup simply uses whatever statusTagsList and countMap hold at
        // the moment it is tapped.
        callTagsApi();
        txSelSortedItem.setText(selSortTag);

        sortedLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSortPopup();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).replaceFragment(new AddNewEnquiryFrag());
                }
            }
        });

        runCampaignLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // A campaign needs at least one enquiry. It receives the full unfiltered
                    // allEnqs, not the filtered adapter list, together with the tag list and
                    // counts.
                    if (allEnqs.size() > 0) {
                        RunCampaignFragment runCampaignFragment = new RunCampaignFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("allEnq", allEnqs);
                        bundle.putStringArrayList("statusList", statusTagsList);
                        bundle.putSerializable("countMap", countMap);
                        runCampaignFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).replaceFragment(runCampaignFragment);
                    } else {
                        // With no enquiries loaded, a non-cancelable notice is shown instead of
                        // opening the campaign screen.
                        renewalAlertPopup();
                    }
                }
            }
        });

        shareEnqFormLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceFragment(new ShareEnquiryFormFrag());
            }
        });

        // The tapped position is looked up in adapterEnqList, so the index refers to the filtered,
        // sorted rows currently shown rather than to allEnqs.
        enquiriesView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), enquiriesView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    if (getActivity() != null && adapterEnqList.size() > 0) {
                        EnquiriesModel enqModel = adapterEnqList.get(position);
                        String title = enqModel.getParentname();
                        // Builds the detail title. With a relation and a child name, parent "P",
                        // child "C" and relation "Mother" give "P - C's Mother". Without a child
                        // name it gives "P - Child's Mother". With no relation the title is just
                        // the parent name.
                        if (enqModel.getRelation() != null && !enqModel.getRelation().isEmpty()) {
                            if (enqModel.getChildname() != null && !enqModel.getChildname().isEmpty()) {
                                title = enqModel.getParentname() + " - " + enqModel.getChildname() + "'s " + enqModel.getRelation();
                            } else {
                                title = enqModel.getParentname() + " - Child's " + enqModel.getRelation();
                            }
                        }
                        EnqTimeLineDetailsFrag enqTimeLineDetailsFrag = new EnqTimeLineDetailsFrag();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("enqID", enqModel.get_id());
                        bundle.putParcelable("enq", enqModel);
                        enqTimeLineDetailsFrag.setArguments(bundle);
                        ((MainActivity) getActivity()).replaceFragment(enqTimeLineDetailsFrag);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * The popup's button listener is empty, and the dialog is made non-cancelable, so neither the
     * back key nor an outside touch closes it.
     */
    private void renewalAlertPopup() {
        if (getActivity() != null) {
            String msg = "You have't added any enquiry yet!";
            feeTemplateDialog = new TextWithSingleButtonPopup(getActivity(),msg, new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {
                }
            });
            feeTemplateDialog.setCanceledOnTouchOutside(false);
            feeTemplateDialog.setCancelable(false);
            // Showing a dialog on an activity that is finishing can throw on Android, hence the
            // extra check here.
            if (getActivity() != null && !getActivity().isFinishing()) {
                feeTemplateDialog.show();
            }
        }
    }

    private void callTagsApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Fetches the school's labels with the user's token. The response is handled under
                // the "getLabels" tag in notifySuccess.
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.enquiries.example/Prod/api/labels/" + currentUser.getSchoolid(),
                        null, "getLabels", userdata.getToken());
            } else {
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }

    private void callApi(int loadType) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                String accTag;
                // The last path segment is "2" for users holding the summary permission and "1"
                // otherwise. This matches the permission check used in onCreate.
                if (((MainActivity)getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresSummary))) {
                    accTag = "2";
                } else {
                    accTag = "1";
                }
                if (loadType == 1) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                }
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.enquiries.example/Prod/api/StaffSpecific_Enquires/" + currentUser.getSchoolid()
                                + "/" + currentUser.get_id() + "/" + accTag, null,
                        "enqSummary", userdata.getToken());
            } else {
                // With no connection, the swipe spinner is stopped here, because no response will
                // arrive to stop it. The null check covers a call made before initView has set the
                // layout.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }


    private void initView(View v) {
        runCampaignLay = v.findViewById(R.id.run_campaign_lay);
        shareEnqFormLay = v.findViewById(R.id.share_enquiry_form_lay);
        txResultsCount = v.findViewById(R.id.tx_results_count);
        sortedLay = v.findViewById(R.id.sort_lay);
        txSelSortedItem = v.findViewById(R.id.tx_sel_sorted_item);
        enquiriesView = v.findViewById(R.id.enquiries_view);
        emptyContentLay = v.findViewById(R.id.empty_lay);
        emptyTxt1 = v.findViewById(R.id.text_1);
        emptyTxt2 = v.findViewById(R.id.text_2);
        fab = v.findViewById(R.id.fab);

        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        enquiriesView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        enquiriesView.setLayoutManager(mLayoutManager);
        // The adapter is built around the adapterEnqList instance itself. That is why
        // onPostExecute clears and refills this same list rather than replacing it.
        enquriesSummaryAdapter = new EnquriesSummaryAdapter(getActivity(), adapterEnqList);
        enquiriesView.setAdapter(enquriesSummaryAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchView = (SearchView) searchItem.getActionView();
        LinearLayout search_edit_frame = searchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The negative left margin pulls the search text frame leftward so it sits flush inside
        // the toolbar.
        params.setMargins(-10, 0, 8, 0);
        search_edit_frame.setLayoutParams(params);
        searchView.setPadding(0, 0, 0, 0);
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setQueryHint("Child/Enquirer/Staff Name/Mobile Number");

        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search_black_24dp);
        searchIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeIcon.setImageResource(R.drawable.clear);

        //Set search text color
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        if (searchTextView != null) {
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // If the font asset fails to load, the catch leaves the default typeface in place, and
            // text size and colour are still applied.
            try {
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-Regular.ttf");
                searchTextView.setTypeface(typeface);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            searchTextView.setTextColor(Color.WHITE);
            searchTextView.setHintTextColor(Color.WHITE);
        }
        //Set text cursor
        try {
            // Sets TextView's private cursor drawable field through reflection. Any exception,
            // such as the field not existing, is swallowed, and the default cursor remains.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cusror);
        } catch (Exception e) {
        }

        // After the menu is recreated, the last search text is put back without submitting. The
        // SearchView is expanded first so that the text is visible.
        if (stSearchVal != null) {
            searchView.setIconified(false);
            searchView.setQuery(stSearchVal, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Whitespace-only input counts as no search. Every keystroke starts a fresh
                // getDataSortSync task over the current filter.
                if (newText.trim().length() > 0)
                    stSearchVal = newText;
                else
                    stSearchVal = null;
                new getDataSortSync().execute();
                return false;
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            ((MainActivity)getActivity()).center_title1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two request tags, "enqSummary" and "getLabels", come from callApi and callTagsApi. The
     * progress dialog and the swipe spinner are cleared for every enqSummary response.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        String status;
        JSONObject respObj;
        // The progress dialog and the swipe spinner are cleared before the status is checked. A
        // false status therefore ends the load silently and leaves the previous list in place.
        if (requestType.equals("enqSummary")) {
            try {
                respObj = (JSONObject) response;
                MyProgressDialog.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);
                if (respObj.getBoolean("status")) {
                    JSONArray dataArray = respObj.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<EnquiriesModel>>() {}.getType();
                    List<EnquiriesModel> enqList = gson.fromJson(dataArray.toString(), type);
                    // allEnqs is replaced rather than appended to. countMap is cleared so that
                    // setMAp recounts from zero instead of adding onto the counts from an earlier
                    // refresh.
                    allEnqs.clear();
                    allEnqs.addAll(enqList);
                    countMap.clear();
                    if (allEnqs.size() > 0) {
                        MyProgressDialog.dismiss();
                        mSwipeRefreshLayout.setRefreshing(false);
                        setMAp();
                        // Re-applies the current tag and search text to the fresh data, so a
                        // refresh keeps the user's filter.
                        new getDataSortSync().execute();
                    } else {
                        MyProgressDialog.dismiss();
                        mSwipeRefreshLayout.setRefreshing(false);
                        txResultsCount.setText("No results");
                        enquiriesView.setVisibility(View.GONE);
                        emptyTxt1.setText(st1);
                        emptyTxt2.setText(Html.fromHtml(st2));
                        emptyContentLay.setVisibility(View.VISIBLE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("getLabels")) {
            try {
                if (((JSONObject) response).getBoolean("status")) {
                    // Labels are read only from the first element of "details".
                    JSONArray dataArray = ((JSONObject) response).getJSONArray("details").getJSONObject(0).getJSONArray("labels");
                    // The defaults seeded in onCreate are discarded only on a successful response.
                    // A false status leaves the three built-in tags as they were.
                    statusTagsList.clear();
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            statusTagsList.add(dataArray.getJSONObject(i).getString("name"));
                        }
                    }
                    if (statusTagsList.size() > 1) {
                        Collections.sort(statusTagsList, new Comparator<String>() {
                            @Override
                            public int compare(String obj1, String obj2) {
                                // Ascending order, ignoring case
                                return obj1.compareToIgnoreCase(obj2);
                            }
                        });
                    }
                    // Inserting at index 0 in reverse order places the built-ins ahead of the
                    // sorted labels. For example, labels "b" and "A" end up as All, Assigned To
                    // Me, Important, A, b.
                    statusTagsList.add(0, "Important");
                    statusTagsList.add(0, "Assigned To Me");
                    if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada")) {
                        statusTagsList.add(0, "All Inquiries");
                    } else {
                        statusTagsList.add(0, "All Enquiries");
                    }
                } else {
                    MyProgressDialog.dismiss();
                    status = ((JSONObject) response).getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts each label name across all enquiries. Both branches of the isEmpty check do the same
     * thing: they add 1 to an existing count or start it at 1. For example, three enquiries, two
     * labelled "Hot" and one assigned to the current user, give Hot=2, All Enquiries=3 and
     * Assigned To Me=1.
     */
    private void setMAp() {
        int assignCount = 0, priorityCount = 0;
        for (int i = 0; i < allEnqs.size(); i++) {
            EnquiriesModel model = allEnqs.get(i);
            for (int j = 0; j < model.getLabelNames().size(); j++) {
                if (countMap.isEmpty()) {
                    if (countMap.containsKey(model.getLabelNames().get(j).getName())) {
                        int count = countMap.get(model.getLabelNames().get(j).getName()) + 1;
                        countMap.put(model.getLabelNames().get(j).getName(), count);
                    } else {
                        countMap.put(model.getLabelNames().get(j).getName(), 1);
                    }
                } else {
                    if (countMap.containsKey(model.getLabelNames().get(j).getName())) {
                        int count = countMap.get(model.getLabelNames().get(j).getName()) + 1;
                        countMap.put(model.getLabelNames().get(j).getName(), count);
                    } else {
                        countMap.put(model.getLabelNames().get(j).getName(), 1);
                    }
                }
            }
            if (model.getAssignedTo() != null) {
                if (model.getAssignedTo().equals(currentUser.get_id())) {
                    assignCount++;
                }
            }
            if (model.getPriority() != null) {
                if (model.getPriority().equals("1")) {
                    priorityCount++;
                }
            }
        }
        if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada")) {
            countMap.put("All Inquiries", allEnqs.size());
        } else {
            countMap.put("All Enquiries", allEnqs.size());
        }
        // The built-in counts are stored only when positive, so openSortPopup's default of 0 shows
        // for them otherwise. A label literally named "Important" or "Assigned To Me" has its
        // count replaced when the built-in count is positive.
        if (assignCount > 0) {
            countMap.put("Assigned To Me", assignCount);
        }
        if (priorityCount > 0) {
            countMap.put("Important", priorityCount);
        }
    }

    /**
     * Each entry is built as "count-tag", e.g. "3-Important", and setTag splits it back on the
     * first "-" only, so a tag that itself has a hyphen stays whole.
     */
    private void openSortPopup() {
        if (getActivity() != null) {
            ArrayList<String> requiredSortTagsList = new ArrayList<>();
            for (int i = 0; i < statusTagsList.size(); i++) {
                String tag = statusTagsList.get(i);
                int count = 0;
                if (countMap.containsKey(tag)) {
                    count = countMap.get(tag);
                }
                String show = String.valueOf(count) + "-" + tag;
                requiredSortTagsList.add(show);
            }
            // The "enqSort" string is passed through to EnqSortOptionsDialog. The chosen entry
            // comes back through setTag as the same "count-tag" string.
            sortOptionsDialog = new EnqSortOptionsDialog(getActivity(), requiredSortTagsList, "enqSort", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        String[] parts = ((String) tag).split("-", 2);
                        String count = parts[0];
                        String strTag = parts[1];
                        selSortTag = strTag;
                        txSelSortedItem.setText(selSortTag);
                        new getDataSortSync().execute();
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                sortOptionsDialog.show();
                // The title is set after show().
                sortOptionsDialog.setTitle("Select");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Only enquiry failures are handled. For these, the spinners are always cleared first, so
        // the UI is never left loading.
        if (requestType.equals("enqSummary")) {
            MyProgressDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity)getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                // A 498 server status hands off to MainActivity's logout flow. Other server errors
                // show the empty state, and error types other than network or server errors only
                // clear the spinners.
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).calAPILogout(this);
                    }
                } else {
                    enquiriesView.setVisibility(View.GONE);
                    emptyTxt1.setText(st1);
                    emptyTxt2.setText(Html.fromHtml(st2));
                    emptyContentLay.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestType.equals("getLabels")) {

        }
    }

    @Override
    public void onRefresh() {
        // Refetches with loadType 2, so the swipe spinner is the only progress indicator.
        callApi(2);
    }

    /**
     * Filters allEnqs by selSortTag, then by stSearchVal, into adapterEnqList, sorted newest
     * first. doInBackground filters a copy of allEnqs taken on the main thread into its own list,
     * and onPostExecute copies the result into adapterEnqList before calling setData.
     */
    private class getDataSortSync extends AsyncTask<String, String, String> {
        /**
         * sourceList is filled in onPreExecute, so the filtering loop never iterates allEnqs while
         * a new response might be replacing it.
         */
        private ArrayList<EnquiriesModel> sourceList;
        private final ArrayList<EnquiriesModel> resultList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sourceList = new ArrayList<>(allEnqs);
            MyProgressDialog.show(getActivity(), R.string.wait_message);
        }

        @Override
        protected String doInBackground(String... strings) {
            resultList.clear();
            ArrayList<EnquiriesModel> tempList = new ArrayList<>();
            // If selSortTag is null, tempList stays empty, and the screen ends up showing "No
            // results".
            if (selSortTag != null) {
                if (selSortTag.equals("All Inquiries") || selSortTag.equals("All Enquiries")) {
                    tempList.addAll(sourceList);
                } else {
                    if (selSortTag.equals("Assigned To Me")) {
                        for (EnquiriesModel model : sourceList) {
                            if (model.getAssignedTo() != null) {
                                if (model.getAssignedTo().equals(currentUser.get_id())) {
                                    tempList.add(model);
                                }
                            }
                        }
                    } else if (selSortTag.equals("Important")){
                        for (EnquiriesModel model : sourceList) {
                            if (model.getPriority() != null) {
                                if (model.getPriority().equals("1")) {
                                    tempList.add(model);
                                }
                            }
                        }
                    } else {
                        // Any other tag is treated as a label name and matched case-insensitively.
                        // The break adds each enquiry at most once, even if it carries the same
                        // label twice.
                        for (EnquiriesModel model : sourceList) {
                            for (EnquiriesModel.LabelNames label : model.getLabelNames()) {
                                if (label.getName().equalsIgnoreCase(selSortTag)) {
                                    tempList.add(model);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // An empty tagged list skips both the search and the sort, so resultList stays empty
            // and onPostExecute shows the empty state.
            if (tempList.size() > 0) {
                if (stSearchVal != null && !stSearchVal.isEmpty()) {
                    for (EnquiriesModel model: tempList) {
                        // Joins the enquired programs with commas. For example, "Toddler" and
                        // "Nursery" become "Toddler,Nursery", and a query is then matched against
                        // that single joined string.
                        StringBuilder programs = null;
                        if (model.getEnquiriedPrograms() != null && !model.getEnquiriedPrograms().isEmpty()){
                            for (String p: model.getEnquiriedPrograms()){
                                if (programs != null){
                                    programs.append(",");
                                    programs.append(p);
                                } else {
                                    programs = new StringBuilder(p);
                                }
                            }
                        }
                        // The query matches on any of these fields: parent name, channel, mobile,
                        // programs, child name or secondary contact. Each comparison is trimmed
                        // and lowercased. Because && binds tighter than ||, the programs check
                        // forms its own clause.
                        if (model.getParentname().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim()) ||
                                (model.getChannel() != null && model.getChannel().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())) ||
                                model.getMobile().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim()) ||
                                (programs != null && !programs.toString().equals("")) &&
                                        programs.toString().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim()) ||
                                (model.getChildname() != null && model.getChildname().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())) ||
                                (model.getSecodaryContact() != null && model.getSecodaryContact().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim()))) {
                            resultList.add(model);
                        }
                    }
                } else {
                    resultList.addAll(tempList);
                }
                if (resultList.size() > 1) {
                    Collections.sort(resultList, new CustomComparator());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String status) {
            // Runs on the main thread, so it is the only place the list backing the adapter
            // changes. It dismisses the dialog shown in onPreExecute.
            MyProgressDialog.dismiss();
            adapterEnqList.clear();
            adapterEnqList.addAll(resultList);
            if (adapterEnqList.size() > 0){
                txResultsCount.setText("Displaying " + adapterEnqList.size() + " results");
                enquiriesView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                txResultsCount.setText("No results");
                enquiriesView.setVisibility(View.GONE);
                // On an empty result, only the second empty-state line is set, to msg3. The first
                // line keeps whatever text it last had.
                emptyTxt2.setText(msg3);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
            enquriesSummaryAdapter.setData(adapterEnqList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing, so none outlives the fragment.
        if (sortOptionsDialog != null) {
            if (sortOptionsDialog.isShowing()) {
                sortOptionsDialog.dismiss();
            }
        }
        if (feeTemplateDialog != null) {
            if (feeTemplateDialog.isShowing()) {
                feeTemplateDialog.dismiss();
            }
        }
    }

    /**
     * Public entry point for a full reload that shows the progress dialog, the same as the first
     * load in onViewCreated.
     */
    public void refresh() {
        callApi(1);
    }

    /**
     * Reverses compareToIgnoreCase on the raw date strings, so the result is descending
     * lexicographic order. Whether that is chronological depends on the format of the strings the
     * server sends.
     */
    public class CustomComparator implements Comparator<EnquiriesModel> {
        @Override
        public int compare(EnquiriesModel obj1, EnquiriesModel obj2) {
            // Newest enquiry date first
            return obj1.getDateofenquiry().compareToIgnoreCase(obj2.getDateofenquiry()) * -1;
        }
    }
}
