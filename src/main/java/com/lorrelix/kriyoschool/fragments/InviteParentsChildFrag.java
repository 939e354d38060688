/*
 * Shows a school's children with their parents' login status and lets staff resend login
 * credentials to a parent. On the first view creation it fetches the list from the server, keyed
 * by school id and the URL-encoded title argument. notifySuccess parses that reply into
 * parentReInviteList, sorts it and counts children, parents, logged-in and not-logged-in parents,
 * then starts getDataSortSync. That task filters the master list by the chosen sort option and
 * search text on a worker thread and copies the result into adapterInvitesList, the list the
 * RecyclerView adapter holds; it then shows either the list or an empty state. Tapping a parent
 * opens a chooser for SMS, Whatsapp, Email or PDF, and each sends a credentials message built from
 * the current school's app name and download links.
 */
package com.lorrelix.kriyoschool.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import android.view.Display;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ParentReInviteAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.OnParentReInviteSent;
import com.lorrelix.kriyoschool.models.ParentReInviteModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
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

/**
 * This fragment is the network callback (IResult), the pull-to-refresh listener and the adapter's
 * parent-tap listener (OnParentReInviteSent). Results, refreshes and row taps all come back to
 * this one instance and its shared lists.
 */
public class InviteParentsChildFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener, OnParentReInviteSent {

    /**
     * Bundle keys written by newInstance; the title key is read back in onViewCreated.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";


    /**
     * The framework needs an empty public constructor to recreate the fragment; arguments arrive
     * through newInstance instead.
     */
    public InviteParentsChildFrag() {
    }

    /**
     * userdata supplies the auth token for every request, and currentUser supplies the school id,
     * school name and parent-app name and links.
     */
    private Shared sp;
    private Userdata userdata;
    private Userdata.Details currentUser;

    private RelativeLayout headerLay;
    private RecyclerView inviteParentsView;
    private LinearLayout emptyContentLay;
    private CardView summaryCard;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ParentReInviteAdapter mParentInviteAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Master list from the last successful fetch, kept sorted by child name. It is never shown
     * directly; getDataSortSync reads a copy of it.
     */
    private ArrayList<ParentReInviteModel> parentReInviteList = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter in initView. It is cleared and refilled in
     * place rather than replaced, so the adapter and this field keep pointing at one object.
     */
    private ArrayList<ParentReInviteModel> adapterInvitesList = new ArrayList<>();
    private Dialog alertDialog;

    /**
     * Current search text, or null when the query is blank. It is kept across view recreation so
     * onCreateOptionsMenu can put it back into the SearchView.
     */
    private String stSearchVal = null;
    /**
     * Must equal one of the labels added in onCreate. getDataSortSync matches "Not Logged In" and
     * "Logged In" by exact text and treats any other value as all parents.
     */
    private String stSortVal = "All Parents";
    private String st1 = "No Children added";
    /**
     * HTML fragment spliced into st2; setVisibleLayout renders st2 with Html.fromHtml, so this
     * path shows in the given colour.
     */
    private String next = "<font color='#ff4181'>" +
            "See all features >> Profiles >> Children Profiles >> '+'" +
            "</font>";
    private String st2 = "To add children , Click on " + next + " button in the bottom right corner of the screen";
    /**
     * st3 shows when a search removes every row and st4 when a sort option does; st1 and st2 show
     * when the school has no children at all.
     */
    private String st3 = "No entries for this search";
    private String st4 = "No entries for this sort";

    private Dialog msgDialog;

    @Nullable
    private String Title;
    /**
     * Title after URL encoding, used as the last path segment of the list request.
     */
    private String pgrNameNoSpace;

    /**
     * Stores the section number and title in the arguments bundle, which survives fragment
     * recreation.
     */
    public static InviteParentsChildFrag newInstance(int sectionNumber, String Title) {
        InviteParentsChildFrag fragment = new InviteParentsChildFrag();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_TITLE, Title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the search action to the toolbar.
        setHasOptionsMenu(true);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        // Sort choices shown by openSortPopup; these labels double as the filter keys in
        // getDataSortSync.
        sortOptionsList = new ArrayList<>();
        sortOptionsList.add("All Parents");
        sortOptionsList.add("Not Logged In");
        sortOptionsList.add("Logged In");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.invite_parents_child_frag_lay, container, false);
        return rootView;

    }


    /**
     * Dialogs are kept in fields so onDestroyView can dismiss any that are still open.
     */
    private TextWithSingleButtonPopup infoPopDialog;
    private EnqSortOptionsDialog sortOptionsDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Pans the window instead of resizing it when the keyboard opens. Orientation, keyboard,
        // drawer and title are all set on the host activity, which must be a MainActivity or these
        // casts fail.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).center_title1.setText("Invite Parents");

        // Views must be bound before anything below touches txSelSortTag, the adapter or the swipe
        // layout.
        initView(view);

        Title = getArguments().getString(ARG_SECTION_TITLE);
        try {
            // URLEncoder uses form encoding, where spaces become '+'; replacing '+' with %20 gives
            // path encoding. For example, "Class 1 A" becomes "Class+1+A" and then
            // "Class%201%20A". A literal '+' in the title is already encoded as %2B, so the
            // replacement does not touch it.
            pgrNameNoSpace = URLEncoder.encode(Title, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        txSelSortTag.setText(stSortVal);
        // i lives as long as the fragment instance, so only the first view creation fetches from
        // the server. Later recreations of the view, such as a return from the back stack,
        // redisplay the cached counts and re-run the filter on the cached master list.
        if (i == 0) {
            calApi();
            i++;
        } else {
            setValuesToUi();
            new getDataSortSync().execute();
        }

        sortLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSortPopup();
            }
        });

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoPopup();
            }
        });

        // Pull-to-refresh is enabled only while the first row is fully visible, so a downward
        // swipe in the middle of the list scrolls instead of refreshing.
        inviteParentsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
     * Builds a fresh sort dialog each time. Picking an option stores it, updates the label and
     * re-filters the cached list without calling the server.
     */
    private void openSortPopup() {
        if (getActivity() != null) {
            sortOptionsDialog = new EnqSortOptionsDialog(getActivity(), sortOptionsList, "inviteSort", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object value) {
                    // The selection callback can arrive after the fragment is detached; with no
                    // activity there is nothing to show the progress dialog or views in.
                    if (getActivity() != null) {

                        stSortVal = (String) value;

                        txSelSortTag.setText(stSortVal);
                        new getDataSortSync().execute();

                    }
                }
            });

            // A dialog cannot be shown for a finishing activity, so showing is skipped then; the
            // title is set after show.
            if (getActivity() != null && !getActivity().isFinishing()) {
                sortOptionsDialog.show();
                sortOptionsDialog.setTitle("Select");
            }
        }
    }


    /**
     * Requests the parent list for the current school and title, and the reply returns under the
     * "invitesList" tag to notifySuccess or notifyError.
     */
    private void calApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {

                new VolleyService(this).tokenBase(0,
                        "https://api.school-app.example/Prod/api/Parent_Login_Details/" + currentUser.getSchoolid() + "/" + pgrNameNoSpace
                        , null, "invitesList", userdata.getToken());

            } else {
                // With no network, any running refresh spinner is stopped here, because no
                // callback will arrive to stop it.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * txResultsCount shows how many child rows are displayed; emptyMsg1 and emptyMsg2 are the two
     * lines of the empty state.
     */
    private TextView txParentsCountVal, txLoggedInCount, txNotLoggedInCount, txStudentsCountVal, txResultsCount, emptyMsg1, emptyMsg2;
    private ImageView imgInfo;
    private TextView txSelSortTag;
    private LinearLayout sortLay;

    /**
     * Binds all views, wires the adapter to adapterInvitesList with this fragment as tap listener,
     * and keeps the layout manager in a field for the scroll listener.
     */
    private void initView(View view) {

        summaryCard = (CardView) view.findViewById(R.id.summary_card_view);
        txParentsCountVal = (TextView) view.findViewById(R.id.tx_parents_count_val);
        txStudentsCountVal = (TextView) view.findViewById(R.id.tx_st_count_val);
        txLoggedInCount = (TextView) view.findViewById(R.id.tx_st_logged_in_val);
        txNotLoggedInCount = (TextView) view.findViewById(R.id.tx_st_not_loggedin_val);
        headerLay = (RelativeLayout) view.findViewById(R.id.relative_lay);
        inviteParentsView = (RecyclerView) view.findViewById(R.id.invite_parents_view);
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_lay);
        emptyMsg1 = (TextView) view.findViewById(R.id.text_1);
        emptyMsg2 = (TextView) view.findViewById(R.id.text_2);
        imgInfo = (ImageView) view.findViewById(R.id.img_info);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        txResultsCount = (TextView) view.findViewById(R.id.tx_results_count);

        txSelSortTag = (TextView) view.findViewById(R.id.tx_sel_sorted_item);
        sortLay = (LinearLayout) view.findViewById(R.id.sort_lay);

        inviteParentsView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        inviteParentsView.setLayoutManager(linearLayoutManager);
        mParentInviteAdapter = new ParentReInviteAdapter(getActivity(), adapterInvitesList, this);
        inviteParentsView.setAdapter(mParentInviteAdapter);
    }

    private SearchView searchView;
    private ArrayList<String> sortOptionsList;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates the shared main menu, shows its search action, and restyles the SearchView's
        // internal parts, found by their appcompat ids, to white icons and white 12sp text in a
        // custom font.
        inflater.inflate(R.menu.main, menu);
        // Retrieve the SearchView
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        myActionMenuItem.setVisible(true);
        searchView = (SearchView) myActionMenuItem.getActionView();

        LinearLayout linearLayout1 = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The negative left margin shifts the edit frame 10 pixels left of its normal position.
        params.setMargins(-10, 0, 8, 0);

        linearLayout1.setLayoutParams(params);

        searchView.setPadding(0, 0, 0, 0);
        // Integer.MAX_VALUE lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Search");
        ImageView iconSearch = (ImageView) searchView.findViewById(R.id.search_button);
        iconSearch.setImageResource(R.drawable.ic_search_black_24dp);
        iconSearch.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.clear);
        AutoCompleteTextView searchEditText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        if (searchEditText != null) {
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            try {
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-Regular.ttf");
                searchEditText.setTypeface(tf);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            searchEditText.setTextColor(Color.WHITE);
            searchEditText.setHintTextColor(Color.WHITE);
        }

        // Sets a private TextView field by reflection; any failure is swallowed, so the default
        // cursor stays.
        try {
            Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursor.setAccessible(true);
            cursor.set(searchEditText, R.drawable.cusror); //Sets a custom cursor drawable through reflection
        } catch (Exception e) {
        }
        // Restores an active query after the menu is rebuilt; passing false sets the text without
        // submitting it.
        if (stSearchVal != null) {
            searchView.setIconified(false);
            searchView.setQuery(stSearchVal, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            // Every keystroke starts a new filter task. Whitespace-only text counts as no search,
            // so clearing the field shows the sorted list again.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.trim().length() > 0) {
                    stSearchVal = newText;
                } else {
                    stSearchVal = null;
                }
                new getDataSortSync().execute();
                return false;
            }
        });
    }


    /**
     * Swipe-to-refresh always re-fetches from the server. The spinner is stopped in notifySuccess,
     * in notifyError or in calApi's offline branch.
     */
    @Override
    public void onRefresh() {
        calApi();
    }


    /**
     * Counts view creations so that only the first one calls the server; see onViewCreated.
     */
    private int i = 0;

    /**
     * The "invitesList" branch rebuilds the master list only when the reply's status is true, and
     * a missing or empty "details" array shows the no-children state. The "inviting" branch closes
     * the progress dialog and confirms the send.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("invitesList")) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                // Cleared before parsing, so each successful fetch replaces earlier data rather
                // than adding to it.
                parentReInviteList.clear();
                JSONObject jobj = (JSONObject) response;
                try {
                    if (jobj.getBoolean("status")) {

                        if (jobj.has("details")) {

                            JSONArray jsonArray = jobj.getJSONArray("details");
                            if (jsonArray.length() > 0) {

                                Gson gson = new Gson();
                                // Gson needs a TypeToken to keep the generic element type
                                // List<ParentReInviteModel> at runtime.
                                Type listType = new TypeToken<List<ParentReInviteModel>>() {
                                }.getType();

                                List<ParentReInviteModel> list = gson.fromJson(jsonArray.toString(), listType);

                                parentReInviteList.addAll(list);

                                // Sorts case-insensitively by child name; getDataSortSync sorts
                                // the filtered list the same way again.
                                Collections.sort(parentReInviteList, new Comparator<ParentReInviteModel>() {
                                    @Override
                                    public int compare(ParentReInviteModel lhs, ParentReInviteModel rhs) {
                                        return lhs.getChildname().compareToIgnoreCase(rhs.getChildname());
                                    }
                                });

                                // A parent counts as logged in exactly when getLastLogin() is
                                // non-null. For example, child A with parents [logged in, never
                                // logged in] and child B with [never logged in] give 2 children, 3
                                // parents, 1 logged in and 2 not logged in.
                                childCountVal = parentReInviteList.size();

                                // These counters are fields that still hold the previous fetch's
                                // totals, so they must be reset before tallying.
                                parentsCountVal = 0;
                                loggedInCountVal = 0;
                                notLoggedInCountVal = 0;

                                if (parentReInviteList.size() > 0) {
                                    for (ParentReInviteModel model : parentReInviteList) {
                                        parentsCountVal = parentsCountVal + model.getParents().size();
                                        for (ParentReInviteModel.Parents parents : model.getParents()) {
                                            if (parents.getLastLogin() != null) {
                                                loggedInCountVal = loggedInCountVal + 1;

                                            } else {
                                                notLoggedInCountVal = notLoggedInCountVal + 1;

                                            }
                                        }
                                    }
                                    // The counts are shown first; the filter task then fills the
                                    // list for the current sort and search.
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
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestType.equals("inviting")) {
            // Reached after a send request tagged "inviting". The popup is built only while the
            // fragment is attached, because it needs the activity as its context.
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                setpopUp();
            }
        }

    }

    /**
     * Totals from the last successful fetch. They are fields rather than locals so a recreated
     * view can show them again through setValuesToUi.
     */
    private int childCountVal = 0, parentsCountVal = 0, notLoggedInCountVal = 0, loggedInCountVal = 0;

    private void setValuesToUi() {
        txStudentsCountVal.setText(String.valueOf(childCountVal));
        txParentsCountVal.setText(String.valueOf(parentsCountVal));
        txLoggedInCount.setText(String.valueOf(loggedInCountVal));
        txNotLoggedInCount.setText(String.valueOf(notLoggedInCountVal));
    }

    /**
     * Builds and shows the "SMS Sent" confirmation in a centred dialog with a transparent
     * background. It is kept in msgDialog so onDestroyView can close it.
     */
    public void setpopUp() {


        //setting msg pop up dialog
        msgDialog = new Dialog(getActivity());
        // The layout must be set before the findViewById calls below, which look up views inside
        // it.
        msgDialog.setContentView(R.layout.permission_alert_popup);
        msgDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        msgDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        msgDialog.getWindow().setGravity(Gravity.CENTER);
        msgDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        msgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView header = (TextView) msgDialog.findViewById(R.id.header);
        TextView txMessgae = (TextView) msgDialog.findViewById(R.id.txview);
        Button btnOk = (Button) msgDialog.findViewById(R.id.buttonok);

        header.setText("SMS Sent");
        txMessgae.setText("Welcome message to the parent sent");

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            msgDialog.show();
        }
    }


    /**
     * Any error stops the refresh spinner (list requests only) and closes the progress dialog.
     * Network errors show the snackbar. Server error bodies are parsed as JSON: status 498 asks
     * the activity to log out, and other failures of the list request show the no-children state.
     * Parse failures are ignored, so the screen keeps its current state.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("invitesList")) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        MyProgressDialog.dismiss();

        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String res = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;

                JSONObject object = new JSONObject(res);
                // getString throws when the body has no "message" key; control then jumps to the
                // catch and skips the status-code handling below.
                String status = object.getString("message");

                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (requestType.equals("invitesList")) {
                        setVisibleLayout(false, 0);
                    }
                }

            } catch (JSONException | UnsupportedEncodingException e) {

            }
        }
    }

    /**
     * check true shows the list, header and summary with a result count. check false shows the
     * empty layout, and emptyType picks the text: 0 for no children (header and summary hidden,
     * both messages set), 1 for a search with no matches, any other value for a sort with no
     * matches.
     */
    public void setVisibleLayout(boolean check, int emptyType) {

        if (check) {
            summaryCard.setVisibility(View.VISIBLE);
            headerLay.setVisibility(View.VISIBLE);

            inviteParentsView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);

            // Counts child rows, not parents, because adapterInvitesList holds one entry per
            // child.
            txResultsCount.setText("Displaying " + adapterInvitesList.size() + " results");

        } else {

            inviteParentsView.setVisibility(View.GONE);

            emptyContentLay.setVisibility(View.VISIBLE);
            txResultsCount.setText("No Results");

            if (emptyType == 0) {
                emptyMsg1.setText(st1);
                emptyMsg2.setText(Html.fromHtml(st2));
                emptyMsg2.setVisibility(View.VISIBLE);
                headerLay.setVisibility(View.GONE);
                summaryCard.setVisibility(View.GONE);
            } else if (emptyType == 1) {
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
     * Called when a row is tapped in the adapter; opens the delivery options for that parent and
     * child.
     */
    @Override
    public void selectedParent(ParentReInviteModel.Parents selParent, String childName) {
        setReInviteOptions(selParent, childName);
    }

    private SelectItemsDialog selectInviteOptiosDialog;

    /**
     * Posts one re-invite record wrapped as {"reinvite":[{...}]}. The record carries the parent's
     * name, email, mobile, country code and password, the child's name, and the school name and
     * id. The reply comes back under the "inviting" tag.
     */
    private void sendMsg(ParentReInviteModel.Parents p, String childName) {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        JSONObject bodyObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstname", p.getParentname());
            jsonObject.put("childname", childName);
            jsonObject.put("email", p.getEmail());
            jsonObject.put("mobile", p.getMobile());
            jsonObject.put("countryCode",p.getCountryCode());
            jsonObject.put("password", p.getPassword());
            jsonObject.put("schoolname", currentUser.getSchoolname());
            jsonObject.put("schoolid", currentUser.getSchoolid());

            jsonArray.put(jsonObject);

            bodyObj.put("reinvite", jsonArray);

            if (((MainActivity) getActivity()).haveNetworkConnection()) {

                new VolleyService(this).tokenBase(1,
                        "https://api.school-app.example/Prod/api/KriyoReinvite_parents", bodyObj, "inviting", userdata.getToken());

            } else {
                ((MainActivity) getActivity()).showSnack();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "SMS", "Whatsapp" and "PDF" are always offered; "Email" is offered only when the parent has
     * a non-empty address. The chosen label goes to setSelection, whose switch matches these exact
     * strings.
     */
    private void setReInviteOptions(final ParentReInviteModel.Parents selParent, final String childName) {
        ArrayList<String> list = new ArrayList<>();
        list.add("SMS");
        list.add("Whatsapp");
        if (selParent.getEmail() != null && !selParent.getEmail().isEmpty()) {
            list.add("Email");
        }

        list.add("PDF");

        selectInviteOptiosDialog =
                new SelectItemsDialog(getActivity(), list, "parentInviteOptions", new SelectItemsDialog.SelectTag() {
                    @Override
                    public void setTag(Object selval) {
                        if (getActivity() != null) {
                            String str_item = (String) selval;
                            setSelection(selParent, childName, str_item);
                        }
                    }
                });

        if (getActivity() != null && !getActivity().isFinishing()) {
            selectInviteOptiosDialog.show();
            selectInviteOptiosDialog.setTitle("Invite Parent");
        }
    }

    /**
     * Builds the plain-text credentials message and dispatches it by option. The app name and
     * links fall back to the built-in defaults when the school has none set.
     */
    private void setSelection(final ParentReInviteModel.Parents selParent, final String childName, String option) {

        String st_app_name = "Kriyo for Parents";
        String androidLink = "http://parentapp.example";
        String iosLink = "http://parentapp.example";

        if (currentUser.getParentAppName() != null) {
            st_app_name = currentUser.getParentAppName();
        }
        if (currentUser.getAndroidParentApp() != null) {
            androidLink = currentUser.getAndroidParentApp();
        }
        if (currentUser.getiOSParentApp() != null) {
            iosLink = currentUser.getiOSParentApp();
        }
        // When both links are equal, only one link is shown; otherwise both are labelled, e.g. "a
        // for Android, b for iOS".
        String app_link = androidLink;

        if (androidLink != null && iosLink != null) {
            if (!androidLink.equals(iosLink)) {
                app_link = app_link + " for Android, " + iosLink + " for iOS";
            }
        } else {
            app_link = app_link + " for Android, " + iosLink + " for iOS";
        }
        // The message uses the parent's mobile as the username and includes the stored password in
        // plain text.
        String stMessage =
                "Dear " + selParent.getParentname() + ",\n\nYour child " + childName
                        + "'s school " + currentUser.getSchoolname() + " sends all the updates about your child through the " + st_app_name
                        + " app. To get instant updates, login using the below credentials\n\nUsername: " + selParent.getMobile()
                        + "\nPassword: " + selParent.getPassword() +
                        "\n\nClick on the below link to download the app " + app_link;
        switch (option) {
            case "Whatsapp":
                // The message is URL-encoded into the text parameter. The phone is the country
                // code followed directly by the mobile, so "44" and "7700900123" give
                // phone=447700900123.
                Uri uri = Uri.parse("whatsapp://send?phone=" + selParent.getCountryCode() + selParent.getMobile() + "&text=" + URLEncoder.encode(stMessage));

                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                try {

                    // startActivityForResult throws when no installed app handles the URI; that
                    // case becomes a toast.
                    startActivityForResult(intent1, 11);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Whatsapp is not installed in your device");
                }
                break;
            case "SMS":
                // The SMS path needs a stored consent flag. Without it, displayAlert asks first;
                // on OK it saves the flag and calls setSelection again, which then reaches this
                // intent.
                if (sp.getSMSAccess(getActivity())) {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    // The sms: URI sets the recipient and the "sms_body" extra pre-fills the text;
                    // the messaging app does the sending.
                    smsIntent.setData(Uri.parse("sms:" + selParent.getCountryCode() + selParent.getMobile()));
                    smsIntent.putExtra("sms_body", stMessage);
                    try {
                        startActivityForResult(smsIntent, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppController.getInstance().setToast("Your default messaging app was not found!");
                    }
                } else {
                    displayAlert(selParent, childName, option);
                }
                break;
            case "Email":
                Intent i = new Intent(Intent.ACTION_SEND);
                String msg = "Dear <b>" + selParent.getParentname() + "</b>,<br/><br/>Your child <b>" + childName
                        + "'s </b>school <b>" + currentUser.getSchoolname() + "</b> sends all the updates about your child through the " + st_app_name
                        + " app. To get instant updates, login using the below credentials." +
                        "<br/><br/>Username: " + selParent.getMobile() + "<br/>Password: " + selParent.getPassword() +
                        "<br/><br/> Click on this link to download the app " + app_link;
                // The intent is pinned to one mail-app package, so when that app is absent
                // startActivityForResult throws and the toast appears. The HTML body is sent both
                // as EXTRA_HTML_TEXT and as styled EXTRA_TEXT.
                i.setPackage("com.google.android.gm");
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{selParent.getEmail()});
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_HTML_TEXT, msg);
                i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(msg));
                i.putExtra(Intent.EXTRA_SUBJECT, "Stay Connected with your child's School on " + st_app_name + " app");
                try {
                    startActivityForResult(i, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("No activity found to send mail.");
                }
                break;
            case "PDF":
                // Storage permissions are requested only from API 23 through 28. API 29 and later
                // write through MediaStore, and older versions grant permissions at install time,
                // so both of those generate the PDF directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        ((MainActivity) getActivity()).requestPermissions((MainActivity) getActivity(), new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 181, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode) {
                                geneartePdf(selParent, childName);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
                    } else {
                        geneartePdf(selParent, childName);
                    }
                } else {
                    geneartePdf(selParent, childName);
                }
                break;
        }
    }

    /**
     * Draws a one-page credentials letter, saves it under Downloads/Kriyo/PdfInvites and opens a
     * share chooser for it. It uses the same name and link defaults as setSelection, but wraps the
     * links in coloured HTML for the body text.
     */
    private void geneartePdf(ParentReInviteModel.Parents selParent, String childName) {
        String st_app_name = "Kriyo for Parents";
        String androidLink = "http://parentapp.example";
        String iosLink = "http://parentapp.example";

        if (currentUser.getParentAppName() != null) {
            st_app_name = currentUser.getParentAppName();
        }
        if (currentUser.getAndroidParentApp() != null) {
            androidLink = currentUser.getAndroidParentApp();
        }
        if (currentUser.getiOSParentApp() != null) {
            iosLink = currentUser.getiOSParentApp();
        }
        String app_link;

        if (androidLink != null && iosLink != null) {
            if (androidLink.equals(iosLink)) {
                app_link = "<font color='#007AFF'>" + androidLink + "</font>";
            } else {
                app_link = "<font color='#007AFF'>" + androidLink + "</font>" + " for Android, " + "<font color='#007AFF'>" + iosLink + "</font>" + " for iOS";
            }

        } else {
            app_link = "<font color='#007AFF'>" + androidLink + "</font>" + " for Android, " + "<font color='#007AFF'>" + iosLink + "</font>" + " for iOS";
        }


        // height is a field, so it is reset here and each PDF starts its layout 100 points from
        // the top.
        height = 100;
        PdfDocument doc = new PdfDocument();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The page is 800 x 1120 points; page number 1 is the only page.
        int pageWidth = 800;
        int pageHeight = 1120;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        PdfDocument.Page page = doc.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawPaint(paint);

        // text title
        paint.setColor(Color.BLACK);
        // The original typeface is saved so the body text can use it instead of the bold asset
        // font.
        Typeface old_font = paint.getTypeface();
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Delius-Regular.ttf");
        font = Typeface.create(font, Typeface.BOLD);
        paint.setTypeface(font);
        paint.setTextSize(20);
        // With centre alignment, x is the middle of the title: 800 / 2 + 60 = 460. The baseline
        // sits at 100 + 10 = 110.
        paint.setTextAlign(Paint.Align.CENTER);
        Resources res = getResources();
        canvas.drawText("Login Credentials for Parents", pageWidth / 2 + 60, height + 10, paint);

        //pdf content text
        font = Typeface.create(old_font, Typeface.NORMAL);
        // The body uses the paint's original typeface in normal weight at size 15.
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(font);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(15);
        height = height + 100;

        String disStMessage =
                "Dear <b>" + selParent.getParentname() + "</b>,<br/><br/>Your child <b>" + childName
                        + "'s </b>school <b>" + currentUser.getSchoolname() + "</b> sends all the updates about your child through the <b>" + st_app_name
                        + "</b> app.<br/><br/> You can now get instant updates, communicate with teachers, pay fees and track school bus and a lot more just in a single app." +
                        "<br/><br/>Login using below credentials.<br/><br/>Username : " + selParent.getMobile() + "<br/>Password : " + selParent.getPassword() +
                        "<br/><br/> Download the <b> " + st_app_name + "</b> app from the store or from " + app_link+"<br/><br/><b>Have multiple kids? </b>You can get all their updates in the same app. Just make sure to get the same mobile number added in all their profiles at school.";

        // Html.fromHtml turns the markup into spans, so bold names and coloured links keep their
        // styles. The wrap width is 800 - 160 = 640, matching the 80-point left offset plus an
        // equal right margin.
        StaticLayout mTextLayout = new StaticLayout(Html.fromHtml(disStMessage), textPaint, pageWidth - 160, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);

        // StaticLayout always draws from (0, 0), so save, translate and restore move the origin to
        // (80, 200) only while the body is drawn.
        canvas.save();
        // Measures the raw markup string on a single line, so l is the tallest glyph's bounding
        // height, not the height of the whole layout.
        int l = getTextHeight(disStMessage, textPaint);
        canvas.translate(80, height);
        mTextLayout.draw(canvas);
        int nlines = mTextLayout.getLineCount();
        // For example, 14 lines with l = 18 give height = 14 * 18 + 110 = 362. The value stays in
        // the field until the next call overwrites it.
        height = (nlines * l) + 110;
        canvas.restore();
        // Finish the page
        doc.finishPage(page);
        OutputStream[] os = {null};
        Uri uri = null;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The timestamp in yyyy-MM-dd HH:mm:ss makes the file name differ from one second to the
        // next for the same child.
        String currentDate = simpleDateFormat.format(calendar.getTime());
        File file = null;
        // From API 29 the file is inserted into the MediaStore Downloads collection under a
        // relative path, which needs no storage permission. Earlier versions write a real file in
        // the public Downloads folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, childName + "'s parents invite" + currentDate + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "PdfInvites");

            // insert returns the content URI that both the output stream and the share intent use.
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                os[0] = resolver.openOutputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }
        } else {
            final File myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File Kriyo = new File(myDir.getAbsolutePath(), "Kriyo");

            // mkdirs creates Downloads/Kriyo when needed and simply returns false when it already
            // exists.
            Kriyo.mkdirs();
            File PdfInvites = new File(Kriyo.getAbsolutePath(), "PdfInvites");
            if (!PdfInvites.exists()) {
                PdfInvites.mkdirs();
            }

            file = new File(PdfInvites.getAbsolutePath(), childName + "'s parents invite" + currentDate + ".pdf");
            try {
                os[0] = new FileOutputStream(file);
                // Other apps are given a FileProvider content URI rather than a file path. The
                // authority string must match the provider declared for this app.
                uri = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }
        }

        try {
            // A write failure shows a toast, but the document is still closed and sharing is still
            // attempted with the uri.
            doc.writeTo(os[0]);
        } catch (IOException e) {
            e.printStackTrace();
            AppController.getInstance().setToast("Something wrong: " + e.toString());
        }
        // close the document
        doc.close();

        // The read-grant flag lets the receiving app open the content URI.
        if (uri != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, " Login Credentials for Kriyo for Parents app");
            share.setType("application/pdf");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(share);
        } else {
            AppController.getInstance().setToast("Something went wrong");
        }

    }

    /**
     * Vertical drawing position for the PDF, reset at the start of each geneartePdf call.
     */
    private int height;

    /**
     * Gets the bounds of the whole string laid out on one line and returns only their height, so
     * longer text does not make the result larger.
     */
    private int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Consent dialog for SMS. OK stores consent as true and repeats the original selection; Cancel
     * stores false and closes the dialog.
     */
    private void displayAlert(final ParentReInviteModel.Parents selParent, final String childName, final String option) {
        alertDialog = new Dialog(getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(R.layout.sms_charge_alert);

        TextView header = (TextView) alertDialog.findViewById(R.id.headertext);
        header.setText("Alert");
        TextView alertmsg = (TextView) alertDialog.findViewById(R.id.txview);
        alertmsg.setText(getContext().getResources().getString(R.string.sms_alert_msg));
        Button btnOk = (Button) alertDialog.findViewById(R.id.buttonok);
        Button btnCancel = (Button) alertDialog.findViewById(R.id.buttonexit);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.saveSMSAccess(true, getActivity());
                setSelection(selParent, childName, option);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.saveSMSAccess(false, getActivity());
                alertDialog.dismiss();
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Info popup that neither outside touches nor the back button can close.
     */
    private void infoPopup() {
        infoPopDialog = new TextWithSingleButtonPopup(getActivity(), "To edit the parent details, go to 'Profiles > Children Profiles'", new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {

            }
        });
        infoPopDialog.setCanceledOnTouchOutside(false);
        infoPopDialog.setCancelable(false);
        if (getActivity() != null && !getActivity().isFinishing() && infoPopDialog != null) {
            infoPopDialog.show();
        }
    }

    /**
     * Closes the progress dialog, the refresh spinner and every dialog this fragment may have
     * opened, so none stays attached to the window after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MyProgressDialog.dismiss();
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (infoPopDialog != null && infoPopDialog.isShowing()) {
            infoPopDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
        if (sortOptionsDialog != null && sortOptionsDialog.isShowing()) {
            sortOptionsDialog.dismiss();
        }
        if (selectInviteOptiosDialog != null && selectInviteOptiosDialog.isShowing()) {
            selectInviteOptiosDialog.dismiss();
        }
    }

    /**
     * Filters and sorts on a worker thread. onPreExecute, on the main thread, copies the master
     * list and shows progress; doInBackground writes only to its own resultList; onPostExecute,
     * back on the main thread, copies the result into the adapter's list and picks what to
     * display. A sort change, a search keystroke, a fetch or a view recreation each start a new
     * task.
     */
    private class getDataSortSync extends AsyncTask<String, String, String> {

        private ArrayList<ParentReInviteModel> srcList;
        private ArrayList<ParentReInviteModel> resultList = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // These locals shadow the fragment fields of the same names, so the code below reads
            // the copy and writes resultList, never the lists the UI uses. stSortVal and
            // stSearchVal are still read from the fragment when this runs.
            ArrayList<ParentReInviteModel> parentReInviteList = srcList;
            ArrayList<ParentReInviteModel> adapterInvitesList = resultList;

            adapterInvitesList.clear();
            ArrayList<ParentReInviteModel> list1 = new ArrayList<>();
            // Each sort filter builds new child models with the id, name and picture copied and
            // only the matching parents. Children left with no parents are dropped. For example,
            // under "Logged In" a child whose two parents never logged in disappears, while a
            // child with one logged-in parent keeps only that parent.
            if (stSortVal != null) {
                if (stSortVal.equals("Not Logged In")) {

                    for (ParentReInviteModel model : parentReInviteList) {
                        ParentReInviteModel nModel = new ParentReInviteModel();
                        nModel.setChildid(model.getChildid());
                        nModel.setChildname(model.getChildname());
                        nModel.setChildprofile(model.getChildprofile());
                        ArrayList<ParentReInviteModel.Parents> parList = new ArrayList<>();
                        for (ParentReInviteModel.Parents parents : model.getParents()) {
                            if (parents.getLastLogin() == null) {
                                parList.add(parents);
                            }
                        }
                        if (parList.size() > 0) {
                            nModel.setParents(parList);
                            list1.add(nModel);
                        }
                    }

                } else if (stSortVal.equals("Logged In")) {

                    for (ParentReInviteModel model : parentReInviteList) {
                        ParentReInviteModel nModel = new ParentReInviteModel();
                        nModel.setChildid(model.getChildid());
                        nModel.setChildname(model.getChildname());
                        nModel.setChildprofile(model.getChildprofile());
                        ArrayList<ParentReInviteModel.Parents> parList = new ArrayList<>();
                        for (ParentReInviteModel.Parents parents : model.getParents()) {
                            if (parents.getLastLogin() != null) {
                                parList.add(parents);
                            }
                        }
                        if (parList.size() > 0) {
                            nModel.setParents(parList);
                            list1.add(nModel);
                        }
                    }
                } else {
                    list1.addAll(parentReInviteList);
                }

            } else {
                list1.addAll(parentReInviteList);
            }
            // Search is case-insensitive and ignores surrounding spaces. A child whose name
            // matches keeps all its already sort-filtered parents; otherwise only parents whose
            // name, mobile or email matches are kept. The email test runs only for non-null
            // emails, because && binds tighter than ||.
            if (stSearchVal != null && !stSearchVal.isEmpty()) {
                for (ParentReInviteModel model : list1) {
                    if (model.getChildname().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())) {
                        adapterInvitesList.add(model);
                    } else {
                        ParentReInviteModel nModel = new ParentReInviteModel();
                        nModel.setChildid(model.getChildname());
                        nModel.setChildname(model.getChildname());
                        nModel.setChildprofile(model.getChildprofile());
                        ArrayList<ParentReInviteModel.Parents> parList = new ArrayList<>();
                        for (ParentReInviteModel.Parents parents : model.getParents()) {
                            if (parents.getParentname().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())
                                    || parents.getMobile().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())
                                    || parents.getEmail() != null && parents.getEmail().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())) {
                                parList.add(parents);
                            }
                        }
                        if (parList.size() > 0) {
                            nModel.setParents(parList);
                            adapterInvitesList.add(nModel);
                        }
                    }
                }
            } else {
                adapterInvitesList.addAll(list1);
            }

            // Lists with zero or one item are left unsorted, since sorting cannot change them.
            if (adapterInvitesList.size() > 1) {

                Collections.sort(adapterInvitesList, new Comparator<ParentReInviteModel>() {
                    @Override
                    public int compare(ParentReInviteModel lhs, ParentReInviteModel rhs) {
                        return lhs.getChildname().compareToIgnoreCase(rhs.getChildname());
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the main thread, so a fetch that refills parentReInviteList while the task
            // runs cannot change the list the worker iterates.
            srcList = new ArrayList<>(parentReInviteList);
            MyProgressDialog.show(getActivity(), R.string.wait_message);
        }

        @Override
        protected void onPostExecute(String s) {
            MyProgressDialog.dismiss();
            // The adapter's list is refilled in place before setData is called.
            adapterInvitesList.clear();
            adapterInvitesList.addAll(resultList);
            // Picks the empty state. No rows with a non-empty master list means the filters
            // removed everything: this is blamed on the search if one is active, otherwise on the
            // sort. An empty master list means there are no children.
            if (adapterInvitesList.size() > 0) {
                setVisibleLayout(true, 0);
            } else {
                if (parentReInviteList.size() > 0) {
                    if (stSearchVal != null && !stSearchVal.isEmpty()) {
                        setVisibleLayout(false, 1);
                    } else {
                        setVisibleLayout(false, 2);
                    }

                } else {
                    setVisibleLayout(false, 0);
                }

            }
            mParentInviteAdapter.setData(getActivity(), adapterInvitesList);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
