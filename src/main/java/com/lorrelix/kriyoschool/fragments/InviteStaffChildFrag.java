/*
 * Shows the current school's staff or drivers with their login status and sends each one their
 * login credentials again. The section title given to newInstance chooses the mode: exactly
 * "Staff" gives staff mode, and any other title gives driver mode. calApi fetches the list through
 * VolleyService, and notifySuccess parses it into inviteStaffList and counts who has logged in.
 * getDataSortSync then filters and orders a copy of that list off the UI thread and hands the
 * result to the adapter. When a row is tapped, the adapter calls selectedStaff, which stores
 * selctedStaff and opens an options dialog; setSelection then sends the message by SMS, mail, a
 * WhatsApp link or a generated PDF.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.StaffReinviteAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.OnStaffReInviteSent;
import com.lorrelix.kriyoschool.models.StaffReinviteModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteStaffChildFrag extends Fragment implements
        IResult, SwipeRefreshLayout.OnRefreshListener, OnStaffReInviteSent {

    /**
     * Full list from the latest successful response. It is cleared and refilled only when the
     * response status is true, and each getDataSortSync run copies it as its source.
     */
    private ArrayList<StaffReinviteModel> inviteStaffList = new ArrayList<>();
    /**
     * Filtered and ordered rows currently shown. onPostExecute replaces it, and setVisibleLayout
     * reads its size for the "Displaying N results" text.
     */
    private ArrayList<StaffReinviteModel> adapterInviteStaffList = new ArrayList<>();
    private RelativeLayout headerLay;
    /**
     * The two counts are reset and recomputed after every parse. i is 0 only until the first
     * network fetch; after that, a recreated view reuses the cached list and counts instead of
     * fetching again.
     */
    private int notLoggedInCountVal = 0, loggedInCountVal = 0, i = 0;
    private Shared sp;
    private Userdata userdata;
    private RecyclerView inviteStaffView;
    private TextView txLoggedInCount, txNotLoggedInCount;
    private LinearLayoutManager linearLayoutManager;
    /**
     * stSearchVal is null whenever the search box is empty or holds only whitespace.
     * getDataSortSync and the empty-state choice in onPostExecute both test it for null.
     */
    private String pgrNameNoSpace, stSearchVal = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Userdata.Details currentUser;
    private LinearLayout emptyContentLay;
    private TextView emptyMsg1, emptyMsg2;
    private StaffReinviteAdapter staffReinviteAdapter;
    private SearchView searchView;
    private LinearLayout sortLay;
    private EnqSortOptionsDialog sortOptionsDialog;
    private TextView txSelSortTag;
    private ArrayList<String> sortOptionsList;
    /**
     * stSortVal is overwritten in onCreate with the mode's first option and later by the sort
     * dialog. Title is read from the arguments in onViewCreated, before calApi first runs.
     */
    private String stSortVal = "All Staff", Title;
    private TextView txResultsCount;
    /**
     * Empty-state texts used by setVisibleLayout. The next11 and next21 parts carry font markup,
     * so the texts that contain them are shown through Html.fromHtml.
     */
    private String st11 = "No staff added", st12 = "No driver added", next11 = "<font color='#ff4181'>See all features >> Profiles >> Staff Profiles >> '+'</font>";
    private String st21 = "To add staff , Click on "+next11+" button in the bottom right corner of the screen";
    private String next21 = "<font color='#ff4181'>See all features >> Profiles >> Driver Profiles '+'</font>";
    private String st22 = "To add driver , Click on "+next21+" button in the bottom right corner of the screen";
    /**
     * st3 is shown when a search matches nothing, and st4 when the sort filter leaves nothing.
     */
    private String st3 = "No entries for this search", st4 = "No entries for this sort";
    private CardView summaryCard;
    private Dialog alertDialog,msgDialog;
    private LinearLayout firstDtLay;
    /**
     * Person the invite is for. It is set by selectedStaff and again when an invite option is
     * picked, and setSelection, geneartePdf and setpopUp read it without a null check.
     */
    private StaffReinviteModel selctedStaff;
    private SelectItemsDialog selectInviteOptiosDialog;

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";

    /**
     * The title decides the mode for the whole fragment: onCreate, calApi, setVisibleLayout and
     * the parse branch all compare it with "Staff".
     */
    public static InviteStaffChildFrag newInstance(int sectionNumber, String Title) {
        InviteStaffChildFrag inviteStaffChildFrag = new InviteStaffChildFrag();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_TITLE, Title);
        inviteStaffChildFrag.setArguments(args);
        return inviteStaffChildFrag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search action gets attached.
        setHasOptionsMenu(true);
        sp =new Shared();
        // The token and school are read once per fragment instance and reused for every request
        // URL and message text.
        userdata=sp.getuserData(getActivity());
        currentUser=sp.getCurrentSchool(getActivity());
        sortOptionsList = new ArrayList<String>();
        // getArguments must be non-null here, so the fragment has to be built through newInstance.
        // The first option ("All Staff" or "All Drivers") matches neither filter branch in
        // doInBackground, so it shows everyone.
        if (getArguments().getString(ARG_SECTION_TITLE).equals("Staff")) {
            sortOptionsList.add("All Staff");
            stSortVal = "All Staff";
        } else {
            sortOptionsList.add("All Drivers");
            stSortVal = "All Drivers";
        }
        // These two labels must match exactly the strings compared in doInBackground, or the
        // filter falls back to showing all rows.
        sortOptionsList.add("Not Logged In");
        sortOptionsList.add("Logged In");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views in this layout are looked up in initView once onViewCreated runs.
        View rootView = inflater.inflate(R.layout.invite_parents_child_frag_lay, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).center_title1.setText("Invite Staff");
        // Must run before anything below, because setValuesToUi, the sort label and the listeners
        // all use the views bound here.
        initView(rootView);
        Title = getArguments().getString(ARG_SECTION_TITLE);
        try {
            // URLEncoder turns spaces into '+', and the replaceAll changes each one to %20. For
            // example, "Driver List" becomes "Driver%20List".
            pgrNameNoSpace = URLEncoder.encode(Title, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        txSelSortTag.setText(stSortVal);
        // On the first view creation the list is fetched. When the view is rebuilt for the same
        // instance, the fields still hold the last data, so only the counts and the filter are
        // reapplied.
        if (i == 0) {
            calApi();
            i++;
        } else {
            setValuesToUi();
            new getDataSortSync().execute();
        }
        sortLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortPopup();
            }
        });
        // Pull-to-refresh is allowed only while the first row is fully visible. When scrolled
        // down, the first completely visible position is not 0 (or is -1), so swiping is disabled.
        inviteStaffView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

    }

    /**
     * Opens the sort choice dialog. A pick updates stSortVal and its label, then reruns the
     * filter, which also picks up whatever search text is current.
     */
    private void openSortPopup() {
        if (getActivity() != null) {
            sortOptionsDialog = new EnqSortOptionsDialog(getActivity(), sortOptionsList, "inviteSort", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        stSortVal = (String) tag;
                        txSelSortTag.setText(stSortVal);
                        new getDataSortSync().execute();
                    }
                }
            });
            // The dialog is shown only while the activity is alive and not finishing; the title is
            // set after show.
            if(getActivity() != null && !getActivity().isFinishing()) {
                sortOptionsDialog.show();
                sortOptionsDialog.setTitle("Select");
            }
        }
    }

    /**
     * Builds the endpoint from the mode and the school id and passes the user token. The request
     * tag ("staffList" or "driverList") is what notifySuccess and notifyError use to pick their
     * branch.
     */
    private void calApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                if(Title.equals("Staff")){
                    new VolleyService(InviteStaffChildFrag.this).tokenBase(0, "https://api.campusapp.example/Prod/api/Staff_Last_Login/" + currentUser.getSchoolid(), null, "staffList",userdata.getToken());
                } else {
                    new VolleyService(InviteStaffChildFrag.this).tokenBase(0, "https://api.campusapp.example/Prod/api/Driver_Last_Login/" + currentUser.getSchoolid(), null, "driverList",userdata.getToken());
                }
            } else {
                // With no network no callback will arrive, so the refresh spinner has to be
                // stopped here.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Writes the counts computed in notifySuccess, or the ones kept from an earlier load, into the
     * summary card.
     */
    private void setValuesToUi() {
        txLoggedInCount.setText(String.valueOf(loggedInCountVal));
        txNotLoggedInCount.setText(String.valueOf(notLoggedInCountVal));
    }

    /**
     * Binds the views and sets up the list. The adapter first gets inviteStaffList, and each later
     * filter run replaces its data via setData; passing this as OnStaffReInviteSent routes row
     * taps to selectedStaff.
     */
    private void initView(View rootView) {
        summaryCard = (CardView) rootView.findViewById(R.id.summary_card_view);
        txLoggedInCount = (TextView) rootView.findViewById(R.id.tx_st_logged_in_val);
        txNotLoggedInCount = (TextView) rootView.findViewById(R.id.tx_st_not_loggedin_val);
        headerLay = (RelativeLayout) rootView.findViewById(R.id.relative_lay);
        inviteStaffView = (RecyclerView) rootView.findViewById(R.id.invite_parents_view);
        emptyContentLay = (LinearLayout) rootView.findViewById(R.id.empty_lay);
        emptyMsg1 = (TextView) rootView.findViewById(R.id.text_1);
        emptyMsg2 = (TextView) rootView.findViewById(R.id.text_2);
        firstDtLay = rootView.findViewById(R.id.first_dt_lay);
        firstDtLay.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        txResultsCount = (TextView) rootView.findViewById(R.id.tx_results_count);
        txSelSortTag = rootView.findViewById(R.id.tx_sel_sorted_item);
        sortLay = (LinearLayout) rootView.findViewById(R.id.sort_lay);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        inviteStaffView.setLayoutManager(linearLayoutManager);
        staffReinviteAdapter = new StaffReinviteAdapter(getActivity(), inviteStaffList,this);
        inviteStaffView.setAdapter(staffReinviteAdapter);
    }

    /**
     * Turns on the shared main menu's search action and styles it for the toolbar. The query
     * listener is attached only after any saved query is restored, so restoring does not start an
     * extra filter run.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        MenuItem itemm = menu.findItem(R.id.action_search);
        itemm.setVisible(true);
        searchView = (SearchView) itemm.getActionView();
        LinearLayout searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(-10, 0, 8, 0);
        searchEditFrame.setLayoutParams(layoutParams);
        searchView.setPadding(0, 0, 0, 0);
        // Without a max width, the expanded search view would not stretch across the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Search");
        ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchCloseIcon.setImageResource(R.drawable.ic_search_black_24dp);
        searchCloseIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        ImageView img = (ImageView) searchView.findViewById(R.id.search_close_btn);
        img.setImageResource(R.drawable.clear);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        if (searchTextView != null) {
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // If the font asset cannot be loaded, the search text keeps its default typeface.
            try {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-Regular.ttf");
                searchTextView.setTypeface(font);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            searchTextView.setTextColor(Color.WHITE);
            searchTextView.setHintTextColor(Color.WHITE);
        }
        // Sets the search cursor drawable through TextView's private field
        try {
            // Any failure here is ignored and the default cursor stays.
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(searchTextView, R.drawable.cusror);
        } catch (Exception e) {
        }
        // Restores the query when the menu is rebuilt while a search is active, so the box matches
        // the filtered list.
        if (stSearchVal != null) {
            searchView.setIconified(false);
            searchView.setQuery(stSearchVal, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke starts a new filter task. Whitespace-only input counts as no
                // search, so " " clears the filter rather than matching names that contain a
                // space.
                if (newText.trim().length() > 0) {
                    stSearchVal = newText;
                } else {
                    stSearchVal = null;
                }
                new getDataSortSync().execute();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    /**
     * Refetches the list; the spinner is stopped in notifySuccess, notifyError or the offline
     * branch of calApi.
     */
    @Override
    public void onRefresh() {
        calApi();
    }

    /**
     * Stops both loading indicators before anything else, even if the fragment has been detached.
     * The response is cast to JSONObject, and its request type picks the parse branch.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        if (getActivity() != null) {
            JSONObject jResp = (JSONObject) response;
            try {
                // A missing status key throws JSONException, which is caught at the end and leaves
                // the screen as it was.
                Boolean status = jResp.getBoolean("status");
                if (requestType.equals("staffList")) {
                    if (status) {
                        inviteStaffList.clear();
                        // A missing key, an empty array or a false status all lead to the "no
                        // staff/driver added" empty state (type 0).
                        if (jResp.has("details")) {
                            JSONArray dataArray = jResp.getJSONArray("details");
                            if (dataArray.length() > 0) {
                                for (int k = 0; k < dataArray.length(); k++) {
                                    JSONObject res = dataArray.getJSONObject(k);
                                    StaffReinviteModel staffReinviteModel = new StaffReinviteModel();
                                    staffReinviteModel.setFirstName(res.getString("staffname"));
                                    staffReinviteModel.setCountryCode(res.getString("countryCode"));
                                    staffReinviteModel.setEmail(res.getString("email"));
                                    staffReinviteModel.setMobile(res.getString("mobile"));
                                    // A JSON null or an absent lastLogin leaves the model's value
                                    // unset. A row counts as logged in only when lastLogin was
                                    // present.
                                    if(!res.isNull("lastLogin")) {
                                        staffReinviteModel.setLastLogin(res.getString("lastLogin"));
                                    }
                                    // The password and other fields are kept so the invite
                                    // messages can include the login credentials.
                                    staffReinviteModel.setPassword(res.getString("password"));
                                    staffReinviteModel.setProfilePic(res.getString("staffpic"));
                                    // The role set here decides the texts, logos and PDF layout in
                                    // setSelection and geneartePdf.
                                    staffReinviteModel.setRole("Staff");
                                    inviteStaffList.add(staffReinviteModel);
                                }
                                // Counts are rebuilt from scratch on each load. For example, 5
                                // entries of which 2 have lastLogin give 2 logged in and 3 not
                                // logged in.
                                loggedInCountVal=0;notLoggedInCountVal = 0;
                                for(StaffReinviteModel staffReinviteModel : inviteStaffList){
                                    if(staffReinviteModel.getLastLogin()!=null){
                                        loggedInCountVal+=1;
                                    } else {
                                        notLoggedInCountVal+=1;
                                    }
                                }
                                setValuesToUi();
                                // Applies the current sort and search to the fresh list.
                                new getDataSortSync().execute();
                            } else {
                                setVisibleLayout(false, 0);
                            }
                        } else {
                            setVisibleLayout(false, 0);
                        }
                    } else {
                        setVisibleLayout(false, 0);
                    }
                } else if (requestType.equals("driverList")) {
                    if (status) {
                        inviteStaffList.clear();
                        if (jResp.has("details")) {
                            JSONArray dataArray = jResp.getJSONArray("details");
                            if (dataArray.length() > 0) {
                                for (int k = 0; k < dataArray.length(); k++) {
                                    JSONObject res = dataArray.getJSONObject(k);
                                    StaffReinviteModel staffReinviteModel = new StaffReinviteModel();
                                    staffReinviteModel.setFirstName(res.getString("staffname"));
                                    staffReinviteModel.setMobile(res.getString("mobile"));
                                    staffReinviteModel.setCountryCode(res.getString("countryCode"));
                                    if(!res.isNull("lastLogin")) {
                                        staffReinviteModel.setLastLogin(res.getString("lastLogin"));
                                    }
                                    staffReinviteModel.setPassword(res.getString("password"));
                                    staffReinviteModel.setProfilePic(res.getString("staffpic"));
                                    staffReinviteModel.setRole("Driver");
                                    inviteStaffList.add(staffReinviteModel);
                                }
                                loggedInCountVal=0;notLoggedInCountVal = 0;
                                for(StaffReinviteModel staffReinviteModel : inviteStaffList){
                                    if(staffReinviteModel.getLastLogin()!=null){
                                        loggedInCountVal+=1;
                                    } else {
                                        notLoggedInCountVal+=1;
                                    }
                                }
                                setValuesToUi();
                                new getDataSortSync().execute();
                            } else {
                                setVisibleLayout(false, 0);
                            }
                        } else {
                            setVisibleLayout(false, 0);
                        }
                    } else {
                        setVisibleLayout(false, 0);
                    }
                } else if (requestType.equals("126")) {
                    MyProgressDialog.dismiss();
                    if (getActivity() != null) {
                        setpopUp();
                    }
                }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

    /**
     * Confirmation dialog whose text depends on selctedStaff's role, so selctedStaff must already
     * be set.
     */
    public void setpopUp(){
        msgDialog = new Dialog(getActivity());
        msgDialog.setContentView(R.layout.permission_alert_popup);
        msgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        msgDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        msgDialog.getWindow().setGravity(Gravity.CENTER);
        // Applies the dialog animation style to the window attributes before the dialog is shown.
        msgDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        msgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView headertxt = (TextView) msgDialog.findViewById(R.id.header);
        TextView optionstxt = (TextView) msgDialog.findViewById(R.id.txview);
        headertxt.setText("SMS Sent");
        if(selctedStaff.getRole().equals("Staff")){
            optionstxt.setText("Welcome message to the staff sent");
        } else {
            optionstxt.setText("Welcome message to the driver sent");
        }
        Button dialogButton = (Button) msgDialog.findViewById(R.id.buttonok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
            }
        });
        if(getActivity() != null && !getActivity().isFinishing()) {
            msgDialog.show();
        }
    }

    /**
     * A NetworkError only shows the offline snack. A ServerError is parsed: status 498 hands off
     * to calAPILogout, and the list requests show an empty state. Any other error type only stops
     * the indicators.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // networkResponse is read without a null check, so this assumes a ServerError
                // always carries a response.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject errorObj = new JSONObject(responseBody);
                // If the body has no "message" key, getString throws and all the branches below
                // are skipped.
                errorObj.getString("message");
                    if (statusCode == 498) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout( InviteStaffChildFrag.this);
                        }
                    } else  if (requestType.equals("staffList")) {
                        // A failed staff fetch shows type 0, the "no staff added" message, while a
                        // failed driver fetch passes 1 and so shows the search-empty text.
                        setVisibleLayout(false, 0);
                    } else if (requestType.equals("driverList")) {
                        setVisibleLayout(false, 1);
                    }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }


    /**
     * Called by the adapter when a row is tapped. It stores the person and offers the invite
     * channels.
     */
    @Override
    public void selectedStaff(StaffReinviteModel selStaff) {
        selctedStaff=selStaff;
        setReInviteOptions(selStaff);
    }



    /**
     * Posts the person's credentials and the school's name, locality and city with tag "126". The
     * role field is added only for staff. A progress dialog is shown first and dismissed in
     * notifySuccess or notifyError.
     */
    private void sendMsg(StaffReinviteModel selStaff) {
        MyProgressDialog.show(getActivity(),R.string.wait_message);
        JSONObject params=new JSONObject();
        try {
            params.put("staffname",selStaff.getFirstName());
            params.put("email",selStaff.getEmail());
            params.put("mobile",selStaff.getMobile());
            params.put("countryCode",selStaff.getCountryCode());
            params.put("password",selStaff.getPassword());
            params.put("schoolname",currentUser.getSchoolname());
            params.put("schoollocality",currentUser.getSchoollocality());
            params.put("schoolcity",currentUser.getCity());
            if(selStaff.getRole().equals("Staff")){
                params.put("role","staff");
            }

            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                new VolleyService(InviteStaffChildFrag.this).tokenBase(1, "https://api.campusapp.example/Prod/api/staff_driver_Reinvite",params, "126",userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers SMS, Whatsapp, then Email only when an email is present, then PDF. For example, a
     * driver without email gets three options and a staff member with email gets four. The
     * listener sets selctedStaff again before acting.
     */
    private void setReInviteOptions(final StaffReinviteModel selStaff) {
        ArrayList<String> optionsList = new ArrayList<>();
        optionsList.add("SMS");
        optionsList.add("Whatsapp");
        if(selStaff.getEmail()!=null && !selStaff.getEmail().isEmpty()){
            optionsList.add("Email");
        }
        optionsList.add("PDF");
        selectInviteOptiosDialog = new SelectItemsDialog(getActivity(), optionsList, "staffInviteOptions", new SelectItemsDialog.SelectTag() {
            @Override
            public void setTag(Object tag) {
                if (getActivity() != null) {
                    String inviteOption = (String) tag;
                    selctedStaff=selStaff;
                    setSelection(inviteOption);
                }
            }
        });
        if(getActivity() != null && !getActivity().isFinishing()) {
            selectInviteOptiosDialog.show();
            selectInviteOptiosDialog.setTitle("Invite Staff");
        }
    }

    /**
     * Builds the plain-text message used by SMS and WhatsApp. The credentials label is "Mobile
     * Number" only when the school country is exactly "India", and "Phone Number" otherwise.
     */
    private void setSelection(String inviteOption) {
        String msg1="";
        String countrycode=currentUser.getSchoolCountry(),cname;
        if(countrycode.equals("India")){
            cname="Mobile Number";
        } else {
            cname="Phone Number";
        }
        if(selctedStaff.getRole().equals("Driver")){
            msg1=" Dear "+selctedStaff.getFirstName()+", "+currentUser.getSchoolname()+" has added you as a driver on Kriyo Transport app. You can access your route through this app. Login using below credentials\n"+
                    "\nCountry Code : "+selctedStaff.getCountryCode()+
                    "\n"+cname+" : "+selctedStaff.getMobile()+
                     "\nPassword : "+selctedStaff.getPassword()+
                    "\n\nDownload the Kriyo Transport app from http://transport.campusapp.example/android for Android, http://transport.campusapp.example/ios for iOS";
        } else {
            msg1="Dear "+selctedStaff.getFirstName()+", "+currentUser.getSchoolname()+" has added you as a staff on Kriyo School app. You can now manage your school and communicate with parents through this app. Login using below credentials" +
                    "\n\nCountry Code : "+selctedStaff.getCountryCode()+
                    "\n"+cname+" : "+selctedStaff.getMobile()+
                    "\nPassword : "+selctedStaff.getPassword()+
                    "\n\nDownload the Kriyo School app from http://download.campusapp.example";
        }
        // Cases match the option labels from setReInviteOptions exactly. Email and PDF build their
        // own HTML text instead of msg1.
        switch (inviteOption) {
            case "SMS": {
                // Sends only after the SMS consent flag is set. Otherwise displayAlert asks, and
                // its OK button saves consent and calls setSelection("SMS") again, which then
                // reaches this branch.
                if (sp.getSMSAccess((getActivity()))) {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // Country code and number are joined with no separator. For example, "+1" and
                    // "5550100" give "sms:+15550100".
                    sendIntent.setData(Uri.parse("sms:" + selctedStaff.getCountryCode()+selctedStaff.getMobile()));
                    sendIntent.putExtra("sms_body", msg1);
                    try {
                        // startActivityForResult throws when no app handles the intent; the catch
                        // shows a toast instead of crashing.
                        startActivityForResult(sendIntent, 10);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppController.getInstance().setToast("Your default messaging app was not found!");
                        MyProgressDialog.dismiss();
                    }
                } else {
                    displayAlert();
                }
                break;
            }
            case "Email": {
                // The intent is limited to one mail app package, so when that app is missing the
                // catch below shows a toast. The body is HTML converted with Html.fromHtml.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setPackage("com.google.android.gm");
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{selctedStaff.getEmail()});
                i.setType("message/rfc822");
                String label = "Enquiries";
                // "Inquiries" is used only for "United States"; every other country, India
                // included, gets "Enquiries".
                if(countrycode.equals("India")){
                    label = "Enquiries";
                } else if(countrycode.equals("United States")){
                    label = "Inquiries";
                }
                if(selctedStaff.getRole().equals("Staff")){
                    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<big>Dear <b>" + selctedStaff.getFirstName() + ", </b><br/><br/>Welcome to KRIYO!<br/><br/><b>" +currentUser.getSchoolname()+ "</b>, "+currentUser.getSchoollocality()+" has added you as a staff on Kriyo School app.<br/>" +
                            "You can now manage "+label+" , Admissions, send Diary notes and many more updates to parents.<br/>" +
                            "You can also collect school fee and track the school bus from the same app.<br/><br/>Download <b>'Kriyo School' </b>" +
                            "app from the store and login using the below credentials. <br/><br/>Country Code : "+selctedStaff.getCountryCode()+"<br/>"+cname+" : "+selctedStaff.getMobile()+"<br/>Password : "+
                            selctedStaff.getPassword()+"<br/><br/>You can also download the app directly using the below link.<br/><font color='blue'> http://download.campusapp.example</font>"+
                            "<br/><br/>You can also use Kriyo on laptop/desktop by logging into <font color='blue'>https://web.campusapp.example</font>using the above credentials." +
                            "<br/><br/>Once you login to the app, check out our feature explainers in HELP section and chat with us from the app itself for any queries.<br/><br/>For any further help, feel free to write to" +
                            "\u00a0help@campusapp.example</big>"));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Login Credentials for Kriyo School app");
                } else {
                    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<big>Dear <b>" + selctedStaff.getFirstName() + ", </b><br/><br/>Welcome to KRIYO!<br/><br/><b>" +currentUser.getSchoolname()+ "</b>, "+currentUser.getSchoollocality()+" has added you as a driver on Kriyo Transport app.<br/>" +
                            "You can now send Pick-up or Drop updates of children to their parents.<br/><br/>Download <b>'Kriyo Transport' </b>" +
                            "app from the store and login using the below credentials. <br/><br/>Country Code : "+selctedStaff.getCountryCode()+"<br/>"+cname+" : "+selctedStaff.getMobile()+"<br/>Password : "+
                            selctedStaff.getPassword()+"<br/><br/>You can also download the app directly using the below links. <br/>For <b>Android Phones</b> http://transport.campusapp.example/android<br/>" +
                            "For <b>iPhones</b> http://transport.campusapp.example/ios<br/><br/> Once you login to the app, you can go to HELP section in the menu." +
                            "<br/>" +
                            "<br/>For any further help, feel free to write to" +
                            "\u00a0help@campusapp.example</big>"));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Login Credentials for Kriyo Transport app");
                }
                try {
                    startActivityForResult(i, 12);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppController.getInstance().setToast("No activity found to send mail.");
                }
                break;
            }
            case "Whatsapp": {
                Uri uri;
                // The message is URL-encoded so that newlines, '&' and spaces do not break the
                // query string of the deep link.
                uri = Uri.parse("whatsapp://send?phone=" + selctedStaff.getCountryCode()+selctedStaff.getMobile() + "&text=" + URLEncoder.encode(msg1));
                Intent whatsapp_intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivityForResult(whatsapp_intent, 11);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppController.getInstance().setToast("Whatsapp is not installed in your device");
                }
                break;
            }
            case "PDF": {
                // Only devices from M up to below Q ask for runtime storage permission before
                // writing the PDF, and a denial does nothing. Older devices hold it from install,
                // and Q and above write through MediaStore without it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions1 = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ((MainActivity) getActivity()).requestPermissions((MainActivity) getActivity(), permissions1, 181, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode) {
                                geneartePdf(selctedStaff);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
                    } else {
                        geneartePdf(selctedStaff);
                    }
                } else {
                    geneartePdf(selctedStaff);
                }
                break;
            }
        }
    }

    /**
     * SMS consent dialog. Both buttons save the choice through Shared; only OK goes on to send, by
     * calling setSelection("SMS") again.
     */
    private void displayAlert() {
        alertDialog = new Dialog(getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(R.layout.sms_charge_alert);
        TextView header = (TextView) alertDialog.findViewById(R.id.headertext);
        header.setText("Alert");
        TextView transText = (TextView) alertDialog.findViewById(R.id.txview);
        transText.setText(getContext().getResources().getString(R.string.sms_alert_msg));
        Button okButton = (Button) alertDialog.findViewById(R.id.buttonok);
        Button cancelButton = (Button) alertDialog.findViewById(R.id.buttonexit);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.saveSMSAccess(true, getActivity());
                setSelection("SMS");
                alertDialog.dismiss();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.saveSMSAccess(false, getActivity());
                alertDialog.dismiss();
            }
        });
        // The dialog is shown only while the activity is alive and not finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            alertDialog.show();
        }

    }

    /**
     * Renders a single 800x1120 page with a logo, a title and the HTML credentials text, plus two
     * app badges for staff. It saves the page under Downloads and opens a share chooser for the
     * file. The page is finished before it is written, and the document is closed after writing.
     */
    private void geneartePdf(StaffReinviteModel selStaff) {
        PdfDocument document = new PdfDocument();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = 800;
        int height = 1120;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawPaint(paint);
        paint.setColor(Color.BLACK);
        // Keeps the paint's default typeface so the body settings can switch back to it after the
        // bold title font.
        Typeface boldTypeface = paint.getTypeface();
        Typeface font = Typeface.create(Typeface.createFromAsset(getActivity().getAssets(), "customfont/Delius-Regular.ttf"), Typeface.BOLD);
        paint.setTypeface(font);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        Resources res = getResources();
        Bitmap bm = null;
        if(selctedStaff.getRole().equals("Staff")) {
            bm = BitmapFactory.decodeResource(res, R.drawable.logo);
        } else {
            bm = BitmapFactory.decodeResource(res, R.drawable.kriyo_transport_logo);
        }
        if (bm != null) {
            // The logo is scaled to 100x100 and drawn with its left edge at 800/2 - 170 = 230 and
            // its top at y 50, to the left of the title.
            int Width = width / 2  - 170;
            int mw = 100, mh = 100;
            Bitmap bitmap = Bitmap.createScaledBitmap(bm, mw, mh, true);
            canvas.drawBitmap(bitmap, Width, 50, null);
        }
        if(selctedStaff.getRole().equals("Staff")) {
            // The paint is center-aligned, so the title is centered on x 420 with its baseline at
            // y 110, level with the lower part of the logo.
            canvas.drawText("Kriyo for Schools", width / 2 + 20, 110, paint);
        } else {
            canvas.drawText("Kriyo for Drivers", width / 2 + 20, 110, paint);
        }

        paint.setTypeface(Typeface.create(boldTypeface, Typeface.NORMAL));
        // The body uses this separate TextPaint with default settings; the paint changes on the
        // surrounding lines do not affect it.
        TextPaint mTextPaint = new TextPaint();
        paint.setTextSize(500);

        String msg1 = "";
        String countrycode = currentUser.getSchoolCountry(), cname;
        if (countrycode.equals("India")) {
            cname = "Mobile Number";
        } else {
            cname = "Phone Number";
        }
        String label = "Enquiries";

        if(countrycode.equals("India")){
            label = "Enquiries";
        } else if(countrycode.equals("United States")){
            label = "Inquiries";
        }
            if (selctedStaff.getRole().equals("Staff")) {
                msg1 = "<big>Dear " + "<b>" + selStaff.getFirstName() + "</b>,<br/><br/>Welcome to KRIYO!<br/><br/><b>" +currentUser.getSchoolname()+ "</b>, "+currentUser.getSchoollocality()+" has added you as a staff on Kriyo School app.<br/>" +
                        "You can now manage "+label+" , Admissions, Attendance, send Diary notes and many more updates to parents.<br/>" +
                        "You can also collect school fee and track the school bus from the same app.<br/><br/>Download <b>'Kriyo School' </b>" +
                        "app from the store and login using the below credentials. <br/><br/>Country Code : " + selStaff.getCountryCode() +
                        "<br/>" + cname + " : " + selStaff.getMobile() + "<br/>Password : " + selStaff.getPassword()+"<br/><br/>You can also download the app directly using the below link. <br/><font color= '#007AFF'>http://download.campusapp.example</font><br/>" +
                        "<br/>You can also use Kriyo on laptop/desktop by logging into <font color='#007AFF'>https://web.campusapp.example</font> using the above credentials." +
                            "<br/><br/>Once you login to the app, check out our feature explainers in HELP section and chat with us from the app itself for any queries.<br/><br/>For any further help, feel free to write to"+
                        "\u00a0help@campusapp.example"+
                        "</big>";
            } else {
                msg1 = "<big>Dear " + "<b>" + selStaff.getFirstName() + "</b>,<br/><br/>Welcome to KRIYO!<br/><br/><b>" +currentUser.getSchoolname()+ "</b>, "+currentUser.getSchoollocality()+" has added you as a driver on Kriyo Transport app.<br/>" +
                        "You can now send Pick-up or Drop updates of children to their parents.<br/><br/>Download <b>'Kriyo Transport' </b>" +
                        "app from the store and login using the below credentials. <br/><br/>Country Code : " + selStaff.getCountryCode() +
                        "<br/>" + cname + " : " + selStaff.getMobile() + "<br/>Password : " + selStaff.getPassword() +
                        "<br/><br/>You can also download the app directly using the below links. <br/>For <b>Android Phones </b><font color='#007AFF'>http://transport.campusapp.example/android</font><br/>For <b>iPhones </b><font color='#007AFF'>http://transport.campusapp.example/ios</font><br/><br/>For any further help, feel free to write to"+
                        "\u00a0help@campusapp.example"+
                        "</big>";
            }


        // Lays the HTML body out 640 wide (800 - 160), which leaves an 80-point margin on each
        // side once translated.
        StaticLayout mTextLayout = new StaticLayout(Html.fromHtml(msg1), mTextPaint, width - 160, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
        canvas.save();
        // Measures the glyph bounds of the raw markup string on one line, and that height is used
        // as the estimated line height for placing the badges.
        int lineHeight = getTextHeight(msg1, mTextPaint);
        int YAxis = 200;
        // Everything drawn until restore is offset by (80, 200), including the badges, so their
        // coordinates are relative to the body's top-left corner.
        canvas.translate(80, YAxis);
        mTextLayout.draw(canvas);
        if (selctedStaff.getRole().equals("Staff")) {

            // The badges go 20 units below the estimated end of the text. For example, 20 lines at
            // a height of 15 give 220 + 300 = 520, which is y 720 on the page.
            int newheight = 220 + mTextLayout.getLineCount() * lineHeight;
            paint.setTextAlign(Paint.Align.CENTER);
            Bitmap bm2 = BitmapFactory.decodeResource(res, R.drawable.school_android);
            if (bm2 != null) {
                // Both badges are scaled to 200x200. This one sits at x 100 in translated space
                // (180 on the page), and the second at 350 (430 on the page).
                int Width = width / 2  - 300;
                int mw = 200, mh = 200;
                Bitmap bitmap = Bitmap.createScaledBitmap(bm2, mw, mh, true);
                canvas.drawBitmap(bitmap, Width, newheight, null);
            }
            Bitmap bm1 = BitmapFactory.decodeResource(res, R.drawable.school_ios);
            if (bm1 != null) {
                int Width = width / 2  -50 ;
                int mw = 200, mh = 200;
                Bitmap bitmap = Bitmap.createScaledBitmap(bm1, mw, mh, true);
                canvas.drawBitmap(bitmap, Width, newheight, null);
            }


        }
        // Undoes the translate before the page is finished.
        canvas.restore();
        document.finishPage(page);
        // A timestamp is appended to the file name so that repeated invites for the same person
        // get different names.
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(c.getTime());
        Uri uri = null ;
         String folder = "" ;
        if(selctedStaff.getRole().equals("Staff")){
            folder = "StaffInvites";
        } else {
            folder ="DriverInvites";
        }
        OutputStream fos = null;
        // On Q and above the file goes through MediaStore into a role-specific subfolder of
        // Downloads, and the inserted item's Uri is the one shared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, selStaff.getFirstName()+"'s invite"+date+".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + folder);
            Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                fos = resolver.openOutputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }
            uri=imageUri;
        } else {
            // Below Q the file is written directly into a fixed subfolder of public Downloads, the
            // same for both roles. FileProvider then turns the path into a content Uri that other
            // apps can be granted access to.
            String extr = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

            File f = new File(extr);
            File file = new File(f.getAbsolutePath(), "Kriyo");
            file.mkdirs();
            File mFolder2 = new File(file.getAbsolutePath(), "PdfInvites");

            if (!mFolder2.exists()) {
                mFolder2.mkdirs();
            }

            File mypath = new File(mFolder2.getAbsolutePath(), selStaff.getFirstName()+"'s invite"+date+".pdf");
            try {
                fos = new FileOutputStream(mypath);
                uri = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", mypath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }
        }

        try {
            // A write failure only shows a toast; the document is still closed and the share sheet
            // still opens if a Uri exists.
            document.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            AppController.getInstance().setToast("Something wrong: " + e.toString());

        }
        document.close();
        if (uri != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            if(selctedStaff.getRole().equals("Staff")) {
                share.putExtra(Intent.EXTRA_SUBJECT, "Login Credentials for Kriyo School app");
            } else {
                share.putExtra(Intent.EXTRA_SUBJECT, "Login Credentials for Kriyo Transport app");
            }
            share.setType("application/pdf");
            // Grants the receiving app read access to the content Uri.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(share);

        } else {
            AppController.getInstance().setToast("Something went wrong");
        }
    }

    /**
     * With resultCheck true the list and the result count are shown. With false, t picks the empty
     * state: 0 means no data at all (role-specific add instructions, with the header and summary
     * hidden), 1 means the search matched nothing, and any other value means the sort filter left
     * nothing.
     */
    public void setVisibleLayout(boolean resultCheck, int t) {
        if (resultCheck) {
            summaryCard.setVisibility(View.VISIBLE);
            headerLay.setVisibility(View.VISIBLE);
            inviteStaffView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
            // Callers must assign adapterInviteStaffList before calling this, because the count is
            // read from it; onPostExecute does that first.
            txResultsCount.setText("Displaying " + adapterInviteStaffList.size() + " results");
        } else {
            inviteStaffView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
            txResultsCount.setText("No Results");
            if (t == 0) {
                if(Title.equals("Staff")) {
                    emptyMsg1.setText(st11);
                    emptyMsg2.setText(Html.fromHtml(st21));
                } else {
                    emptyMsg1.setText(st12);
                    emptyMsg2.setText(Html.fromHtml(st22));
                }
                emptyMsg2.setVisibility(View.VISIBLE);
                headerLay.setVisibility(View.GONE);
                summaryCard.setVisibility(View.GONE);

            } else if (t == 1) {
                emptyMsg2.setText(st3);
                emptyMsg1.setVisibility(View.GONE);
                headerLay.setVisibility(View.VISIBLE);
                summaryCard.setVisibility(View.VISIBLE);
            } else {
                emptyMsg2.setText(st4);
                emptyMsg1.setVisibility(View.GONE);
                headerLay.setVisibility(View.VISIBLE);
                summaryCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the height of the tight glyph bounds for the whole string drawn as one line, not a
     * font line height.
     */
    private int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }
    /**
     * Dismisses the progress dialog and every dialog this fragment may have open, so none is left
     * attached to a window whose view is gone. It also stops the refresh spinner.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if(msgDialog != null && msgDialog.isShowing()){
            msgDialog.dismiss();
        }
        if(sortOptionsDialog != null && sortOptionsDialog.isShowing()){
            sortOptionsDialog.dismiss();
        }
        if(selectInviteOptiosDialog !=null && selectInviteOptiosDialog.isShowing()){
            selectInviteOptiosDialog.dismiss();
        }
    }

    /**
     * Filters and orders without reading fragment fields off the UI thread. onPreExecute copies
     * the list, the sort and the search; doInBackground fills resultList from those copies;
     * onPostExecute publishes it. Each trigger creates a new instance, and execute() runs
     * instances one after another, so the last one started finishes last.
     */
    private class getDataSortSync extends AsyncTask<String, String, String> {
        private ArrayList<StaffReinviteModel> sourceList = new ArrayList<>();
        private final ArrayList<StaffReinviteModel> resultList = new ArrayList<>();
        private String sortVal, searchVal;

        @Override
        protected String doInBackground(String... strings) {
            // These locals shadow the fragment fields, so the code below reads only the snapshots
            // taken in onPreExecute.
            ArrayList<StaffReinviteModel> adapterInviteStaffList = resultList;
            ArrayList<StaffReinviteModel> inviteStaffList = sourceList;
            String stSortVal = sortVal, stSearchVal = searchVal;
            ArrayList<StaffReinviteModel> sortList = new ArrayList<StaffReinviteModel>();
            // "Not Logged In" keeps rows without lastLogin and "Logged In" keeps rows that have
            // it. Any other value, or null, keeps all rows.
            if (stSortVal != null) {
                if (stSortVal.equals("Not Logged In")) {
                    for(StaffReinviteModel staffReinviteModel : inviteStaffList){
                        if(staffReinviteModel.getLastLogin()==null){
                            sortList.add(staffReinviteModel);
                        }
                    }
                }
                else if (stSortVal.equals("Logged In")) {
                    for(StaffReinviteModel staffReinviteModel : inviteStaffList){
                        if(staffReinviteModel.getLastLogin()!=null){
                            sortList.add(staffReinviteModel);
                        }
                    }
                } else {
                    sortList.addAll(inviteStaffList);
                }
            } else {
                sortList.addAll(inviteStaffList);
            }
            // Matching is case-insensitive and trims both sides. A name, mobile or email
            // containing the query keeps the row, so "555" matches a mobile of "5550100". Email is
            // null-checked because driver rows may lack one.
            if (stSearchVal != null && !stSearchVal.isEmpty()) {
                for (StaffReinviteModel staffReinviteModel : sortList) {
                    if (staffReinviteModel.getFirstName().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())
                            || staffReinviteModel.getMobile().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())
                            || (staffReinviteModel.getEmail()!=null && staffReinviteModel.getEmail().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())) ) {
                        adapterInviteStaffList.add(staffReinviteModel);
                    }
                }
            } else {
                adapterInviteStaffList.addAll(sortList);
            }
            // Orders by first name ignoring case; lists of 0 or 1 items need no sorting.
            if (adapterInviteStaffList.size() > 1) {
                Collections.sort(adapterInviteStaffList, new Comparator<StaffReinviteModel>() {
                    @Override
                    public int compare(StaffReinviteModel o1, StaffReinviteModel o2) {
                        return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the list here so that a response arriving while the task runs cannot change
            // the list doInBackground is iterating.
            sourceList = new ArrayList<>(inviteStaffList);
            sortVal = stSortVal;
            searchVal = stSearchVal;
            // A progress dialog is shown for every run and dismissed in onPostExecute.
            MyProgressDialog.show(getActivity(), R.string.wait_message);
        }

        @Override
        protected void onPostExecute(String s) {
            MyProgressDialog.dismiss();
            // The choice of empty state reads the current fields rather than the snapshots. No
            // results with a non-empty source gives 1 when a search is active and 2 otherwise, and
            // an empty source gives 0.
            adapterInviteStaffList = resultList;
            if (adapterInviteStaffList.size() > 0) {
                setVisibleLayout(true, 0);
            } else if(inviteStaffList.size()>0){
                if (stSearchVal != null && !stSearchVal.isEmpty()) {
                    setVisibleLayout(false, 1);
                } else {
                    setVisibleLayout(false, 2);
                }
            }else {
                setVisibleLayout(false, 0);
            }
            // The adapter always receives the result, even an empty one, so rows from an earlier
            // filter are cleared.
            staffReinviteAdapter.setData(adapterInviteStaffList);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
