/*
 * Shows a searchable grid of app features grouped into titled sections, and routes a tap on a tile
 * to the matching screen, permission popup, choice dialog, media capture or network check.
 * onCreate builds the full catalogue in actsMap once. applyFiltersOnData copies all of it, or only
 * the prefix matches, into actsAdapterMap, and setListToView turns each entry into an
 * ExpandableSection. A tap calls selectedActivity with the tile name, which either replaces the
 * fragment through MainActivity, opens a dialog, starts a camera or picker activity whose result
 * comes back through onActivityResult, or sends a Volley request whose reply arrives in
 * notifySuccess or notifyError. The capture and permission callbacks and onActivityResult share
 * the URI, path and selGalleryMap fields, so those fields must be set before the external activity
 * starts.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectGalleryOptionsAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration2;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.OnItemClickListener;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.views.SearchEditText;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that every VolleyService built with `this` reports back to notifySuccess
 * or notifyError. The request tag string passed to tokenBase or Login ("getSchoolPrevTimeAT",
 * "checkin", "credentials" and so on) is the only thing those callbacks use to tell the replies
 * apart.
 */
public class SeeAllFeaturesFragment extends Fragment implements IResult {

    /**
     * Grid that holds the section adapter. applyFiltersOnData hides it when a search leaves no
     * section and shows emptySearchText in its place.
     */
    private RecyclerView featuresView;
    /**
     * Kept in a field so that onResume can attach the same listener again after onPause has
     * cleared it from the search view.
     */
    private SearchEditText.OnSearchClickListener listener;
    private SearchEditText searchEditText;
    private TextView emptySearchText;
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Current filter prefix. Null means no filter, so every section is shown. It is written by the
     * text watcher, the search-button callback and the clear callback, and each of them then calls
     * applyFiltersOnData.
     */
    private String searchedString;
    /**
     * Filtered copy of actsMap that the adapter is built from, and it is refilled on every filter
     * pass. A LinkedHashMap keeps the sections in the order setMapWithData inserted them:
     * Activities, Track & Act, Profiles, Admin Tools, Help Center.
     */
    private LinkedHashMap<String, ArrayList<HomePageActsModel>> actsAdapterMap = new LinkedHashMap<>();
    /**
     * Full feature catalogue, built once in onCreate and only read after that. Filtering reads
     * from here, so clearing the search restores every tile without rebuilding the models.
     */
    private LinkedHashMap<String, ArrayList<HomePageActsModel>> actsMap;
    /**
     * Current school and user details from Shared. selectedActivity and setChat reload it before
     * use, so permission checks there see whatever Shared holds at tap time rather than at
     * creation time.
     */
    private Userdata.Details cureentUser;
    private Shared sp;
    private Dialog subscribeAlertDialog;
    private Userdata userdata;
    /**
     * Used only to parse "yyyy-MM-dd" strings back into Dates, so that two instants can be
     * compared by calendar day. Locale.US keeps the parsed digits in ASCII form whatever the
     * device language is.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * One field serves both the photo and the video source dialog. Whichever dialog was built last
     * is the one onDestroyView dismisses.
     */
    private Dialog camera;
    /**
     * When true, the "Photos" action takes images from the fragment arguments instead of opening
     * the camera/gallery chooser. That case resets it to false after one use.
     */
    private boolean isSharedPhotos = false;
    /**
     * Output targets handed to the camera app. onActivityResult reads them back to find the
     * captured file. The video URI is also saved across recreation under "picUri".
     */
    private Uri mCapturedImageURI, mCapturedVideoURI;
    /**
     * Absolute paths of the captured files. Below Android Q they are set before the camera starts.
     * On Q and later, onActivityResult derives them from the URIs instead.
     */
    private String cameraOutputPath, videoFileAbsPath;
    /**
     * Selected photos grouped by parent folder name, each key mapping to a list of absolute paths.
     * It is cleared before each new selection and passed to SelectedPhotosDisplayFragment as
     * "selMap".
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    /**
     * Request codes for video results. They keep video results apart from the photo request codes
     * 0 (camera) and 1 (gallery) in onActivityResult's switch.
     */
    private final int REQUEST_TAKE_GALLERY_VIDEO = 550, VIDEO_CAPTURE = 551;
    private static final int MEDIA_TYPE_VIDEO = 727;

    /**
     * Created on first use and then reused, so the option list each dialog shows is fixed when it
     * is first built.
     */
    private SelectItemsDialog smsOptionsDilaog, qrOptionsDilaog;

    String[] optionsArray = {"Photos", "Video", "Albums" };

    /**
     * Loads the user and school before the view exists, because setMapWithData reads the school's
     * country and subscriptions while building the catalogue.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        cureentUser = sp.getCurrentSchool(getActivity());
        // Must run after cureentUser is set. The country test and the subscription test inside
        // setMapWithData dereference it.
        setMapWithData();
    }

    /**
     * Restores the video output URI. If the activity was recreated while the camera app was
     * recording, onActivityResult can still resolve the file on Android Q and later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(savedInstanceState != null){
            mCapturedVideoURI = savedInstanceState.getParcelable("picUri");
        }
        return inflater.inflate(R.layout.see_all_features_summary_lay, container, false);
    }

    /**
     * Adjusts the host MainActivity's chrome (portrait lock, hidden profile picture and icons,
     * title, locked drawer, hidden keyboard), then builds the grid and wires the three search
     * inputs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Features");
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        }
        // initView must come before applyFiltersOnData, which writes to featuresView,
        // emptySearchText and searchEditText.
        initView(view);
        // First pass with searchedString still null, so every section from actsMap is shown.
        applyFiltersOnData();

        // Makes the field focusable on touch. Returning false lets the same touch continue to the
        // EditText's own handling, so the caret and keyboard still appear.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                return false;
            }
        });

        // The search button uses the trimmed text. A field holding only spaces therefore resets
        // the filter to null and shows all sections again.
        listener = new SearchEditText.OnSearchClickListener() {

            @Override
            public void onSearchClick(View view) {
                String enteredString = searchEditText.getText().toString().trim();
                if(!TextUtils.isEmpty(enteredString)){
                    searchEditText.setFocusableInTouchMode(true);
                    searchEditText.setFocusable(true);
                    searchedString = enteredString;
                }else{
                    searchedString = null;
                }
                applyFiltersOnData();
            }

            // Clearing drops the filter and hides the keyboard, then rebuilds the full list.
            @Override
            public void onClerClick() {
                searchedString = null;
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                }
                applyFiltersOnData();
            }
        };
        searchEditText.setOnSearchClickListener(listener);

        // Filters on every keystroke using the untrimmed text. For example, typing "sl" keeps a
        // tile named "Sleep", but "sl " with a trailing space matches nothing until the space is
        // removed.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text becomes the filter. Empty text resets it to null, so deleting
                // the last character shows the full catalogue.
                if(s.length() > 0) {
                    searchedString = s.toString();
                    if (s.length() > 0) {
                        searchedString = s.toString();
                    } else if (s.length() == 0) {
                        searchedString = null;
                    }
                }else if(s.length() == 0){
                    searchedString = null;
                }
                applyFiltersOnData();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rebuilds actsAdapterMap and then the adapter. With a filter, each section keeps only the
     * tiles whose lower-cased name starts with the lower-cased filter, and sections left with no
     * tiles are dropped. Matching is against the start of the whole name only, not against later
     * words. Example: "sl" keeps "Sleep", and "ee" keeps nothing from it.
     */
    private void applyFiltersOnData(){
        // Cleared first so that sections from the previous filter never carry over into this pass.
        actsAdapterMap.clear();
        if(searchedString != null) {
            for (Map.Entry<String, ArrayList<HomePageActsModel>> entry : actsMap.entrySet()) {
                ArrayList<HomePageActsModel> levelTwoModels = entry.getValue();
                ArrayList<HomePageActsModel> newList = new ArrayList<>();
                for(HomePageActsModel model : levelTwoModels){
                    if(model.getName().toLowerCase().startsWith(searchedString.toLowerCase())){
                        newList.add(model);
                    }
                }
                if(newList.size() > 0){
                    actsAdapterMap.put(entry.getKey(), newList);
                }
            }
            // Only the empty-result case shows the "no results" text. Any surviving section brings
            // the grid back.
            if(actsAdapterMap.size() > 0){
                featuresView.setVisibility(View.VISIBLE);
                emptySearchText.setVisibility(View.GONE);
            }else{
                featuresView.setVisibility(View.GONE);
                emptySearchText.setVisibility(View.VISIBLE);
            }
        }else{
            searchEditText.isShowNormal = false;
            // Puts the same list objects as actsMap into the map rather than copies. This is fine
            // only because the adapter never changes the lists.
            actsAdapterMap.putAll(actsMap);
            featuresView.setVisibility(View.VISIBLE);
            emptySearchText.setVisibility(View.GONE);
        }
        setListToView();
    }

    /**
     * Reuses the adapter when it exists and removes its old sections, then adds one
     * ExpandableSection per map entry in map order. notifyDataSetChanged is needed because the
     * section set is replaced all at once.
     */
    private void setListToView(){
        if(sectionAdapter != null) {
            sectionAdapter.removeAllSections();
        }else {
            sectionAdapter = new SectionedRecyclerViewAdapter();
            featuresView.setAdapter(sectionAdapter);
        }
        for(Map.Entry<String, ArrayList<HomePageActsModel>> entry : actsAdapterMap.entrySet()){
            sectionAdapter.addSection(new ExpandableSection(entry.getKey(), entry.getValue()));
        }
        sectionAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        featuresView = view.findViewById(R.id.features_view);
        searchEditText = view.findViewById(R.id.searchView);
        emptySearchText = view.findViewById(R.id.default_text);

        // Four columns per row. Tiles take one column each.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // Because headers and footers take the whole row, each section's tiles start again at the
        // first column. A section with 6 tiles therefore lays out as a row of 4 and a row of 2,
        // followed by its footer.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // view types 0 and 1 (section header and footer) span the full width
                return ((sectionAdapter.getSectionItemViewType(position) == 0)
                        || (sectionAdapter.getSectionItemViewType(position) == 1))
                        ? 4 // this will span the full width of the recyclerview
                        : 1; // this will set the normal width
            }
        });

        featuresView.setLayoutManager(gridLayoutManager);
        featuresView.addItemDecoration(new GridItemDecoration2(getActivity()));

        // Set here so that the span lookup above never sees a null adapter during the first
        // layout. setListToView then only clears and refills it.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        featuresView.setAdapter(sectionAdapter);
    }

    /**
     * Builds the fixed catalogue. Each HomePageActsModel takes a name, an icon, permission keys
     * and a check type. onBindItemViewHolder reads the check type this way: 0 checks the school
     * and then the user, 1 checks the school only, and -1 checks the subscription. An empty key
     * array means no badge is ever drawn.
     */
    private void setMapWithData(){
        actsMap = new LinkedHashMap<>();

        ArrayList<HomePageActsModel> dailyActsList = new ArrayList<>();
        // Two keys: in onBindItemViewHolder the tile is badged only when both keys are missing, so
        // either attendance permission is enough.
        dailyActsList.add(new HomePageActsModel(getString(R.string.attendance), R.drawable.vector_act_checkinout, new String[]{getString(R.string.Attendance), getString(R.string.StaffAttendance)}, 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.qrscanner), R.drawable.ic_qr_code, new String[0], 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.diary), R.drawable.vector_act_diary, new String[]{getString(R.string.Diary)}, 0));
        // Check type 1: only the school's permission list is consulted, matching the "Parent
        // Notes" case in selectedActivity, which also skips the per-user check.
        dailyActsList.add(new HomePageActsModel(getString(R.string.parentnote), R.drawable.parentnote_with_background, new String[]{getString(R.string.ParentNotes)}, 1));
        dailyActsList.add(new HomePageActsModel(getString(R.string.shareMedia), R.drawable.ic_share_media, new String[0], 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.play_learn), R.drawable.vector_act_play, new String[]{getString(R.string.Play)}, 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.observations), R.drawable.vector_act_observation, new String[]{getString(R.string.Observations)}, 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.activity_star), R.drawable.vector_act_star, new String[]{getString(R.string.Star)}, 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.food), R.drawable.vector_act_food, new String[]{getString(R.string.Food)}, 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.activity_sleep), R.drawable.vector_act_sleep, new String[]{getString(R.string.Sleep)}, 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.activity_potty), R.drawable.vector_drawable_pottyicon1, new String[]{getString(R.string.Potty)}, 0));
        dailyActsList.add(new HomePageActsModel(getString(R.string.health), R.drawable.vector_act_health, new String[]{getString(R.string.Health)}, 0));
        // The map key is the header text that onBindHeaderViewHolder displays.
        actsMap.put("Activities", dailyActsList);

        ArrayList<HomePageActsModel> trackActsList = new ArrayList<>();
        trackActsList.add(new HomePageActsModel(getString(R.string.noticeBoard), R.drawable.noticeboard_act_icon, new String[]{getString(R.string.NoticeBoard)}, 1));
        trackActsList.add(new HomePageActsModel(getString(R.string.calendar), R.drawable.calendar_act_icon, new String[]{getString(R.string.Calendar)}, 1));
        // No keys, so this tile never shows a badge. Its tap is redirected to the "Activity Log"
        // chooser in the item click listener.
        trackActsList.add(new HomePageActsModel(getString(R.string.history), R.drawable.history_act_icon, new String[0], 0));
        trackActsList.add(new HomePageActsModel(getString(R.string.feeInvoices), R.drawable.ic_fav_invoices, new String[]{getString(R.string.BillingReceipts)}, 0));

        // Second chance to load the school if onCreate found none in Shared. The country test just
        // below needs a non-null value.
        if (cureentUser == null) {
            cureentUser = sp.getCurrentSchool(getActivity());
        }

        // US and Canadian schools get the inquires label, and all others get the enquires label.
        // Both variants carry the same two permission keys, and either key is enough to avoid the
        // badge.
        if (cureentUser.getSchoolCountry().equals("United States") || cureentUser.getSchoolCountry().equals("Canada")) {
            trackActsList.add(new HomePageActsModel(getString(R.string.inquires), R.drawable.enquiries_logo, new String[]{getString(R.string.EnquiresNew), getString(R.string.EnquiresSummary)}, 0));
        } else {
            trackActsList.add(new HomePageActsModel(getString(R.string.enquires), R.drawable.enquiries_logo, new String[]{getString(R.string.EnquiresNew), getString(R.string.EnquiresSummary)}, 0));
        }
        trackActsList.add(new HomePageActsModel(getString(R.string.location), R.drawable.ic_fav_route_tracker, new String[]{getString(R.string.TransportTracking)}, 0));
        trackActsList.add(new HomePageActsModel(getString(R.string.cctvAccess), R.drawable.ic_fav_cctv, new String[]{getString(R.string.cctv_view)}, 0));
        trackActsList.add(new HomePageActsModel(getString(R.string.expensemanagement), R.drawable.ic_fav_expenses, new String[]{getString(R.string.ExpenseManagement), getString(R.string.ExpenseAddition)}, 0));
        trackActsList.add(new HomePageActsModel(getString(R.string.ssratio), R.drawable.room_ratio_icon_new, new String[]{getString(R.string.ChildrenProfiles)}, 0));
        trackActsList.add(new HomePageActsModel(getString(R.string.smsHeader), R.drawable.sms_new, new String[]{getString(R.string.sms)}, 0));
        trackActsList.add(new HomePageActsModel(getString(R.string.inventoryManagement), R.drawable.ic_inventory_mng, new String[0], 0));
        trackActsList.add(new HomePageActsModel(getString(R.string.staffCommunication), R.drawable.ic_staff_communication, new String[0], 0));
        trackActsList.add(new HomePageActsModel(getString(R.string.assessments), R.drawable.ic_assessments, new String[]{getString(R.string.assessments_per)}, 0));
        // The subscription tile is added only while the subscription is active. It uses check type
        // -1, so binding tests the subscription instead of school or user permissions.
        if (containsInsubscriptions(getString(R.string.chrysalis_check))) {
            trackActsList.add(new HomePageActsModel(getString(R.string.chrysalis), R.drawable.ic_chrysalis_logo, new String[]{getString(R.string.chrysalis_check)}, -1));
        }
        trackActsList.add(new HomePageActsModel(getString(R.string.reports_feature), R.drawable.ic_reports, new String[]{getString(R.string.reports_per)}, 0));
        // Same order rule as above: the tiles appear in exactly the order they are added.
        actsMap.put("Track & Act", trackActsList);

        ArrayList<HomePageActsModel> profilesActsList = new ArrayList<>();
        profilesActsList.add(new HomePageActsModel(getString(R.string.programs), R.drawable.ic_program_home_icon, new String[]{getString(R.string.Programs)}, 0));
        profilesActsList.add(new HomePageActsModel(getString(R.string.studentprofile), R.drawable.ic_child_profile_home_icon, new String[]{getString(R.string.ChildrenProfiles)}, 0));
        profilesActsList.add(new HomePageActsModel(getString(R.string.staffprofile), R.drawable.ic_staff_profile_home_icon, new String[]{getString(R.string.StaffProfiles)}, 0));
        profilesActsList.add(new HomePageActsModel(getString(R.string.driverProfile), R.drawable.ic_driver_profile_home_icon, new String[]{getString(R.string.TransportTracking)}, 0));
        profilesActsList.add(new HomePageActsModel(getString(R.string.deactivatedChildren), R.drawable.ic_deact_child_profile_home_icon, new String[]{getString(R.string.ChildrenProfiles)}, 0));
        profilesActsList.add(new HomePageActsModel(getString(R.string.about_school), R.drawable.school_profile_new_home, new String[]{getString(R.string.SchoolProfile)}, 1));
        // Several tiles here share the ChildrenProfiles or TransportTracking key, so a single
        // permission controls the badge on each of them.
        actsMap.put("Profiles", profilesActsList);

        ArrayList<HomePageActsModel> adminActsList = new ArrayList<>();
        adminActsList.add(new HomePageActsModel(getString(R.string.diaryTemplates), R.drawable.ic_diary_templates, new String[]{getString(R.string.TagSettings)}, 0));
        adminActsList.add(new HomePageActsModel(getString(R.string.feeTemplates), R.drawable.ic_fee_setup, new String[]{getString(R.string.FeeTemplates)}, 0));
        adminActsList.add(new HomePageActsModel(getString(R.string.tagSettings), R.drawable.ic_tag_settings, new String[]{getString(R.string.TagSettings)}, 0));
        adminActsList.add(new HomePageActsModel(getString(R.string.transportsetup), R.drawable.ic_transport_setup, new String[]{getString(R.string.TransportTracking)}, 0));
        adminActsList.add(new HomePageActsModel(getString(R.string.qrDownload), R.drawable.ic_qr_download, new String[]{getString(R.string.QRSettings)}, 0));
        adminActsList.add(new HomePageActsModel(getString(R.string.allergiesinfo), R.drawable.ic_allergies_info, new String[]{getString(R.string.ChildrenProfiles)}, 0));
        adminActsList.add(new HomePageActsModel(getString(R.string.parentLoginCheck), R.drawable.ic_invite_parents, new String[]{getString(R.string.ParentAccessStatus)}, 0));
        adminActsList.add(new HomePageActsModel(getString(R.string.staffReinvite), R.drawable.ic_invite_staff, new String[]{getString(R.string.ParentAccessStatus)}, 0));
        actsMap.put("Admin Tools", adminActsList);

        ArrayList<HomePageActsModel> helpActsList = new ArrayList<>();
        // Help tiles have no keys and never show a badge. Tapping "Help" or "FAQ's" opens the
        // chat/FAQ screen through setChat.
        helpActsList.add(new HomePageActsModel(getString(R.string.help), R.drawable.faqs, new String[0], 0));
        helpActsList.add(new HomePageActsModel(getString(R.string.whats_new), R.drawable.whats_new_icon, new String[0], 0));
        actsMap.put("Help Center", helpActsList);

    }

    /**
     * Finds the first subscription whose name equals id and decides on that one alone, returning
     * true only if the school's expiry, read as a millisecond count, is strictly later than now.
     * Example: expiry 2000 against a clock of 1000 gives true, and equal values give false. A
     * missing list, no matching name, or a null or empty expiry all give false. The expiry comes
     * from the school record, not from the matched subscription.
     */
    private boolean containsInsubscriptions(String id) {
        if (cureentUser.getSubscriptions() != null && cureentUser.getSubscriptions().size() > 0) {
            for (int i = 0; i < cureentUser.getSubscriptions().size(); i++) {
                if (cureentUser.getSubscriptions().get(i).getName().equals(id)) {
                    long l = new Date().getTime();
                    // Long.parseLong expects a plain decimal millisecond count and throws
                    // NumberFormatException on anything else.
                    if (cureentUser.getExpiryDate() != null && !cureentUser.getExpiryDate().isEmpty() && Long.parseLong(cureentUser.getExpiryDate()) > l) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Logs a screen_view analytics event on every resume, then attaches the search listener again
     * after onPause removed it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "See All Features");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SeeAllFeaturesFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
        if(listener != null) {
            searchEditText.setOnSearchClickListener(listener);
        }
    }

    /**
     * Detaches the search callback while paused, so a search-button click is not delivered to a
     * fragment that is off screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        searchEditText.setOnSearchClickListener(null);
    }

    /**
     * Central dispatcher keyed by the visible tile name or a dialog option name. Most cases check
     * MainActivity.hasPermission with one permission key, then replace the fragment, or show
     * setpopUp with that same key when the permission is missing. A name that matches no case does
     * nothing.
     */
    private void selectedActivity(String name) {
        if (getActivity() != null) {
            // Reloads the school so that the permission, subscription and location checks below
            // use the latest stored values.
            cureentUser = sp.getCurrentSchool(getActivity());
            switch (name) {
                // With permission, either imports shared images from the arguments or opens the
                // camera/gallery chooser. Without it, shows the permission popup.
                case "Photos":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Photos))) {
                        if (isSharedPhotos) {
                            ArrayList<Uri> sharedPhotosList = new ArrayList<>();
                            selGalleryMap.clear();
                            // A "sharedPhotos" list takes precedence over a single "sharedPhoto"
                            // value. If neither is present, the list stays empty.
                            if (getArguments() != null && getArguments().getParcelableArrayList("sharedPhotos") != null) {
                                sharedPhotosList.addAll(getArguments().getParcelableArrayList("sharedPhotos"));
                            } else if (getArguments() != null && getArguments().getParcelable("sharedPhoto") != null) {
                                sharedPhotosList.add(getArguments().getParcelable("sharedPhoto"));
                            }
                            // More than 20 images is refused with a toast, while exactly 20 goes
                            // through.
                            if (sharedPhotosList.size() > 20) {
                                isSharedPhotos = false;
                                AppController.getInstance().setToast("Maximum limit is 20 photos");
                            } else {
                                // Permission sets depend on the Android version. Below Q, M and
                                // later ask for camera plus read and write storage, and pre-M
                                // needs no runtime request. From T on, READ_MEDIA_IMAGES replaces
                                // storage access. Q to S ask for camera plus read storage.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        ((MainActivity) getActivity()).requestPermissions(getActivity(),
                                                new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 100, new PermissionListener() {
                                                    @Override
                                                    public void onGranted(int requset) {
                                                        // Acts only on request code 100, the code passed to
                                                        // requestPermissions above.
                                                        if(requset == 100) {
                                                            for (int i = 0; i < sharedPhotosList.size(); i++) {
                                                                // Paths that cannot be resolved are skipped. The
                                                                // rest are grouped by parent directory name.
                                                                // Example: ".../DCIM/Camera/a.jpg" and
                                                                // ".../DCIM/Camera/b.jpg" both land under key
                                                                // "Camera" as a two-item list.
                                                                String path = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(sharedPhotosList.get(i)));
                                                                if (path != null) {
                                                                    String folder = new File(path).getParentFile().getName();
                                                                    if (selGalleryMap.isEmpty()) {
                                                                        ArrayList<String> list = new ArrayList<>();
                                                                        list.add(path);
                                                                        selGalleryMap.put(folder, list);
                                                                    } else {
                                                                        if (selGalleryMap.containsKey(folder)) {
                                                                            selGalleryMap.get(folder).add(path);
                                                                        } else {
                                                                            ArrayList<String> list = new ArrayList<>();
                                                                            list.add(path);
                                                                            selGalleryMap.put(folder, list);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Called after the loop even if every path was
                                                            // skipped, in which case the next screen receives an
                                                            // empty map.
                                                            startCropImageFragment();
                                                        }
                                                    }

                                                    @Override
                                                    public void onDenied(List<String> deniedpermissions) {
                                                    }
                                                });
                                    } else {
                                        // Pre-M devices grant permissions at install time, so this
                                        // runs at once without a callback.
                                        for (int i = 0; i < sharedPhotosList.size(); i++) {
                                            String path = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(sharedPhotosList.get(i)));
                                            String folder = new File(path).getParentFile().getName();
                                            if (selGalleryMap.isEmpty()) {
                                                ArrayList<String> list = new ArrayList<>();
                                                list.add(path);
                                                selGalleryMap.put(folder, list);
                                            } else {
                                                if (selGalleryMap.containsKey(folder)) {
                                                    selGalleryMap.get(folder).add(path);
                                                } else {
                                                    ArrayList<String> list = new ArrayList<>();
                                                    list.add(path);
                                                    selGalleryMap.put(folder, list);
                                                }
                                            }
                                        }
                                        startCropImageFragment();
                                    }
                                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                                    ((MainActivity) getActivity()).requestPermissions(getActivity(),
                                            new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"}, 100, new PermissionListener() {
                                                @Override
                                                public void onGranted(int requset) {
                                                    if(requset == 100) {
                                                        for (int i = 0; i < sharedPhotosList.size(); i++) {
                                                            String path = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(sharedPhotosList.get(i)));
                                                            if (path != null) {
                                                                String folder = new File(path).getParentFile().getName();
                                                                if (selGalleryMap.isEmpty()) {
                                                                    ArrayList<String> list = new ArrayList<>();
                                                                    list.add(path);
                                                                    selGalleryMap.put(folder, list);
                                                                } else {
                                                                    if (selGalleryMap.containsKey(folder)) {
                                                                        selGalleryMap.get(folder).add(path);
                                                                    } else {
                                                                        ArrayList<String> list = new ArrayList<>();
                                                                        list.add(path);
                                                                        selGalleryMap.put(folder, list);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        startCropImageFragment();
                                                    }
                                                }

                                                @Override
                                                public void onDenied(List<String> deniedpermissions) {
                                                }
                                            });
                                }else{
                                    ((MainActivity) getActivity()).requestPermissions(getActivity(),
                                            new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE" }, 100, new PermissionListener() {
                                                @Override
                                                public void onGranted(int requset) {
                                                    if(requset == 100) {
                                                        for (int i = 0; i < sharedPhotosList.size(); i++) {
                                                            String path = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(sharedPhotosList.get(i)));
                                                            if (path != null) {
                                                                String folder = new File(path).getParentFile().getName();
                                                                if (selGalleryMap.isEmpty()) {
                                                                    ArrayList<String> list = new ArrayList<>();
                                                                    list.add(path);
                                                                    selGalleryMap.put(folder, list);
                                                                } else {
                                                                    if (selGalleryMap.containsKey(folder)) {
                                                                        selGalleryMap.get(folder).add(path);
                                                                    } else {
                                                                        ArrayList<String> list = new ArrayList<>();
                                                                        list.add(path);
                                                                        selGalleryMap.put(folder, list);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        startCropImageFragment();
                                                    }
                                                }

                                                @Override
                                                public void onDenied(List<String> deniedpermissions) {
                                                }
                                            });
                                }
                            }

                        }else{
                            initiatePopUp();
                        }
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Photos));
                    }
                    // Cleared whatever the outcome above, so the next "Photos" tap opens the
                    // chooser instead of importing again.
                    if (isSharedPhotos) {
                        isSharedPhotos = false;
                    }
                    break;

                // Opens the video source chooser when the key is held. The chooser then sets up
                // the capture or picker flow.
                case "Videos":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ActivitesVideos))) {
                        initiatePopUpVideo();
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ActivitesVideos));
                    }
                    break;

                // The singular and plural names lead to the same screen under the same permission
                // key.
                case "Assessment":
                    if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.assessments_per))) {
                        ((MainActivity) getActivity()).replaceFragment(new AssessmentsSummaryParentFrag());
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.assessments_per));
                    }
                    break;

                case "Assessments":
                    if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.assessments_per))) {
                        ((MainActivity) getActivity()).replaceFragment(new AssessmentsSummaryParentFrag());
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.assessments_per));
                    }
                    break;

                case "Reports":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.reports_per))) {
                        ((MainActivity) getActivity()).replaceFragment(new ReportsFrag());
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.reports_per));
                    }
                    break;

                // Either attendance key is enough. Online, it shows a progress dialog and asks the
                // server for the school's last unmark time under tag "getSchoolPrevTimeAT".
                // notifySuccess decides whether to unmark first or open attendance directly. The
                // dialog is dismissed in notifySuccess, notifyError or onStop.
                case "Attendance":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Attendance)) || ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.StaffAttendance))) {
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            VolleyService volleyService = new VolleyService(this);
                            volleyService.tokenBase(0, "https://api.school-portal.example/Prod/api/schoolUnmarkTime/" + cureentUser.getSchoolid(), null, "getSchoolPrevTimeAT", userdata.getToken());
                        } else {
                            ((MainActivity) getActivity()).showSnack();
                        }
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Attendance));
                    }
                    break;

                // Offers parent or staff messaging. The dialog is built on first use, and later
                // taps show the same instance again if it is not already on screen.
                case "SMS / Email":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.sms))) {
                        AppController.getInstance().trackEvent("Send SMS To Parents");
                        ArrayList<String> options = new ArrayList<>();
                        options.add("To Parents");
                        options.add("To Staff");
                        if (smsOptionsDilaog == null) {
                            smsOptionsDilaog = new SelectItemsDialog(getActivity(), options, "smsOptions", new SelectItemsDialog.SelectTag() {
                                @Override
                                public void setTag(Object selectedItem) {
                                    if (getActivity() != null) {
                                        switch (((String) selectedItem)) {
                                            case "To Parents":
                                               ((MainActivity) getActivity()).replaceFragment(new SmsSelChildrenParentFrag());
                                                break;
                                            // The staff picker is opened with an empty "selected"
                                            // list and mode value 2.
                                            case "To Staff":
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelableArrayList("selected", new ArrayList<>());
                                                bundle.putInt("int", 2);
                                                AddProgramStaffFragment addProgramStaffFragment = new AddProgramStaffFragment();
                                                addProgramStaffFragment.setArguments(bundle);
                                               ((MainActivity) getActivity()).replaceFragment(addProgramStaffFragment);
                                                break;
                                        }
                                    }

                                }
                            });
                            // Shown only while the activity is alive, so no dialog window is
                            // attached to a finishing activity. The title is set after show.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                smsOptionsDilaog.show();
                                smsOptionsDilaog.setTitle("Send SMS / Email");
                            }
                        } else if (!smsOptionsDilaog.isShowing()) {
                            smsOptionsDilaog.show();
                        }
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.sms));
                    }
                    break;

                case "Transport Setup":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TransportTracking))) {
                        TransportSetupFragment transportSetupFragment = new TransportSetupFragment();
                        AppController.getInstance().trackEvent("TransPort SetUp");
                       ((MainActivity) getActivity()).replaceFragment(transportSetupFragment);
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TransportTracking));
                    }
                    break;
                case "Route Tracker":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TransportTracking))) {
                        AppController.getInstance().trackEvent("Route Tracker");
                        RouteFragment routeFragment = new RouteFragment();
                       ((MainActivity) getActivity()).replaceFragment(routeFragment);
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TransportTracking));
                    }
                    break;
                case "Diary":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Diary))) {
                       ((MainActivity) getActivity()).replaceFragment(new RecentDiarySummaryFrag());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Diary));
                    }
                    break;
                case "Observations":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Observations))) {
                       ((MainActivity) getActivity()).replaceFragment(new ObservationFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Observations));
                    }
                    break;

                case "Star":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Star))) {
                       ((MainActivity) getActivity()).replaceFragment(new StarFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Star));
                    }
                    break;
                case "Health":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Health))) {
                       ((MainActivity) getActivity()).replaceFragment(new HealthFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Health));
                    }
                    break;

                case "Sleep":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Sleep))) {
                       ((MainActivity) getActivity()).replaceFragment(new SleepFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Sleep));
                    }
                    break;
                case "Food":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Food))) {
                       ((MainActivity) getActivity()).replaceFragment(new FoodFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Food));
                    }
                    break;
                case "Potty":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Potty))) {
                       ((MainActivity) getActivity()).replaceFragment(new PottyFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Potty));
                    }
                    break;
                case "Play & Learn":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Play))) {
                       ((MainActivity) getActivity()).replaceFragment(new PlayAndLearnFragment());

                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Play));
                    }
                    break;

                case "Tag Settings":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {

                        TagSettingFragment tagSettingFragment = new TagSettingFragment();
                        AppController.getInstance().trackEvent("Tag Settings Summary");
                       ((MainActivity) getActivity()).replaceFragment(tagSettingFragment);
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TagSettings));
                    }
                    break;
                case "Diary Templates":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
                        DiaryTemplatesFragment diaryTemplatesFragment = new DiaryTemplatesFragment();
                       ((MainActivity) getActivity()).replaceFragment(diaryTemplatesFragment);
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TagSettings));
                    }
                    break;
                case "Fee Templates":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.FeeTemplates))) {
                        FeeTemplate feeSettingFragment = new FeeTemplate();
                        AppController.getInstance().trackEvent("Fee Templates Summary");
                       ((MainActivity) getActivity()).replaceFragment(feeSettingFragment);
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.FeeTemplates));
                    }
                    break;

                // Both names open the same report screen under the same ChildDailyReport key.
                case "Child Activity Log":
                case "Daily Reports":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildDailyReport))) {
                        AppController.getInstance().trackEvent("Child's Daily Report");
                       ((MainActivity) getActivity()).replaceFragment(new DialyReportSelChildParentFrag());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildDailyReport));
                    }
                    break;
                // Both spellings are handled, so the country-dependent label still reaches this
                // screen. Either enquiry permission lets it through.
                case "Enquiries":
                case "Inquiries":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresSummary)) || ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresNew))) {
                        AppController.getInstance().trackEvent("Enquiries Summary");
                       ((MainActivity) getActivity()).replaceFragment(new EnquiriesSummaryFrag());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.EnquiresSummary));
                    }
                    break;
                case "Allergies Info":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                        AppController.getInstance().trackEvent("Allergies Info");
                       ((MainActivity) getActivity()).replaceFragment(new AllergiesInfoMainFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    }
                    break;
                // Same server pre-check as attendance, but tagged "getSchoolPrevTimeRR".
                // notifySuccess then opens the room ratio screen.
                case "Room Ratio":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            VolleyService volleyService = new VolleyService(this);
                            volleyService.tokenBase(0, "https://api.school-portal.example/Prod/api/schoolUnmarkTime/" + cureentUser.getSchoolid(), null, "getSchoolPrevTimeRR", userdata.getToken());
                        } else {
                           ((MainActivity) getActivity()).showSnack();
                        }
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    }
                    break;

                // No permission check here, unlike most other cases.
                case "Staff Communication":
                   ((MainActivity) getActivity()).replaceFragment(new StaffCommunicationSummaryFrag());
                    break;
                // Inventory reuses TagSettingFragment, opened with "fromType" 1.
                case "Inventory Management":
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("fromType", 1);
                    TagSettingFragment tagSettingFragment = new TagSettingFragment();
                    tagSettingFragment.setArguments(bundle1);
                    AppController.getInstance().trackEvent("InventoryManagement");
                   ((MainActivity) getActivity()).replaceFragment(tagSettingFragment);
                    break;
                case "StockItems":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                       ((MainActivity) getActivity()).replaceFragment(new CurrentStockFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                    }
                    break;
                // The "History" tile never arrives here directly, because its click listener sends
                // "Activity Log" instead. This case is reached by name from elsewhere, such as the
                // log chooser's options.
                case "History":
                case "School Activity Log":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.History))) {
                       ((MainActivity) getActivity()).replaceFragment(new SchActLogSummaryFrag());
                        AppController.getInstance().trackEvent("History");
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.History));
                    }
                    break;
                case "Expenses":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ExpenseManagement)) || ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ExpenseAddition))) {
                        AppController.getInstance().trackEvent("Expense Management");
                       ((MainActivity) getActivity()).replaceFragment(new ExpensesSummaryFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ExpenseManagement));
                    }
                    break;
                case "Staff Profiles":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.StaffProfiles))) {
                        AppController.getInstance().trackEvent("Staff Profiles Summary");
                       ((MainActivity) getActivity()).replaceFragment(new InitialStaffFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.StaffProfiles));
                    }
                    break;
                case "Invite Staff":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentAccessStatus))) {
                        AppController.getInstance().trackEvent("Invite Staff");
                       ((MainActivity) getActivity()).replaceFragment(new StaffReInviteFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentAccessStatus));
                    }
                    break;
                case "Invite Parents":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentAccessStatus))) {
                        AppController.getInstance().trackEvent("Invite Parents");
                       ((MainActivity) getActivity()).replaceFragment(new ParentLoginCheckFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentAccessStatus));
                    }
                    break;
                // The option list is worked out on every tap, but the dialog keeps the list it was
                // first created with. Later taps reuse that dialog unchanged.
                case "QR Download":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.QRSettings))) {
                        AppController.getInstance().trackEvent("QR Download");
                        ArrayList<String> options = new ArrayList<>();
                        options.add("For Children");
                        options.add("For Staff");
                        // The form option is added only when both the school and the user hold the
                        // new-enquiry permission. Its label follows the same country rule as the
                        // tile.
                        if (cureentUser.getSchoolPermissions().contains(getActivity().getResources().getString(R.string.EnquiresNew)) && cureentUser.getPermissions().contains(getActivity().getResources().getString(R.string.EnquiresNew))) {
                            if (!cureentUser.getSchoolCountry().equals("United States") && !cureentUser.getSchoolCountry().equals("Canada")) {
                                options.add("Enquiry Form");
                            } else {
                                options.add("Inquiry Form");
                            }
                        }
                        // Only schools whose type is exactly "Listing+App" get the school page QR
                        // option.
                        if (cureentUser.getSchoolType() != null && cureentUser.getSchoolType().equals("Listing+App")){
                            options.add("School Page");
                        }
                        options.add("GPS Attendance QR");
                        if (qrOptionsDilaog == null) {
                            qrOptionsDilaog = new SelectItemsDialog(getActivity(), options, "paymentOptions", new SelectItemsDialog.SelectTag() {
                                @Override
                                public void setTag(Object selectedItem) {
                                    switch (((String) selectedItem)) {
                                        case "For Children":
                                            QrcodeenerateMainFrament qrcode = new QrcodeenerateMainFrament();
                                           ((MainActivity) getActivity()).replaceFragment(qrcode);
                                            break;
                                        case "For Staff":
                                            QRDownloadforStaffFragment qrDownloadforStaffFragment = new QRDownloadforStaffFragment();
                                           ((MainActivity) getActivity()).replaceFragment(qrDownloadforStaffFragment);
                                            break;

                                        case "Enquiry Form":
                                        case "Inquiry Form":
                                                ShareEnquiryFormFrag shareEnquiryFormFrag = new ShareEnquiryFormFrag();
                                               ((MainActivity) getActivity()).replaceFragment(shareEnquiryFormFrag);
                                                break;
                                        case "GPS Attendance QR":
                                            // A latitude or longitude of exactly 0.0 counts as
                                            // unset, and then a toast is shown instead of the QR
                                            // screen.
                                            if (cureentUser.getLocation() != null && cureentUser.getLocation().getLat() != 0.0 && cureentUser.getLocation().getLon() != 0.0) {
                                                QRNavigationFragment qrNavigationFragment = new QRNavigationFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("QRType", "scQR");
                                                qrNavigationFragment.setArguments(bundle);
                                               ((MainActivity) getActivity()).replaceFragment(qrNavigationFragment);
                                            } else {
                                                AppController.getInstance().setToast("You haven't added the location coordinates in the School Profile yet!");
                                            }
                                            break;
                                        case "School Page":
                                            QRNavigationFragment qrNavigationFragment = new QRNavigationFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("QRType", "sp");
                                            qrNavigationFragment.setArguments(bundle);
                                           ((MainActivity) getActivity()).replaceFragment(qrNavigationFragment);
                                            break;
                                    }
                                }
                            });
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                qrOptionsDilaog.show();
                                qrOptionsDilaog.setTitle("QR Download");
                            }
                        } else if (!qrOptionsDilaog.isShowing()) {
                            qrOptionsDilaog.show();
                        }
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.QRSettings));
                    }
                    break;

                case "Fee Invoices":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.BillingReceipts))) {
                        AppController.getInstance().trackEvent("Billing & Receipts Summary");
                        BillingAndPaymentFragment billingAndPaymentFragment = new BillingAndPaymentFragment();
                       ((MainActivity) getActivity()).replaceFragment(billingAndPaymentFragment);
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.BillingReceipts));
                    }
                    break;
                // Checks only the school's permission list, matching check type 1 in the
                // catalogue. The user's own permissions are not consulted.
                case "Notice Board":
                    if (cureentUser.getSchoolPermissions().contains(getContext().getResources().getString(R.string.NoticeBoard))) {
                       ((MainActivity) getActivity()).replaceFragment(new Notice_Main());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.NoticeBoard));
                    }
                    break;

                // Live chat, help and FAQ all open the same FAQ/chat screen.
                case "Live Chat":
                    setChat();
                    break;

                case "Help":
                case "FAQ's":
                    setChat();
                    break;

                case "What's New":
                   ((MainActivity) getActivity()).replaceFragment(new ReleaseDetailsFragment());
                    break;

                // Type 0 lists Photos, Video and Albums. Choosing one calls back into this method
                // with that option's name.
                case "Share Media":
                    setOptionsPopup(0);
                    break;

                case "Parent Notes":
                    if (cureentUser.getSchoolPermissions().contains(getContext().getResources().getString(R.string.ParentNotes))) {
                       ((MainActivity) getActivity()).replaceFragment(new ParentNoteMainFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentNotes));
                    }
                    break;

                case "Calendar":
                    if (cureentUser.getSchoolPermissions().contains(getContext().getResources().getString(R.string.Calendar))) {
                       ((MainActivity) getActivity()).replaceFragment(new Calender_Main());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Calendar));
                    }
                    break;

                // Type 1 lists the school log, child log and outbox options.
                case "Activity Log":
                    setOptionsPopup(1);
                    break;

                case "CCTV View":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.cctv_view))) {
                        AppController.getInstance().trackEvent("CCTV View");
                       ((MainActivity) getActivity()).replaceFragment(new CCTVParentFragment());
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.cctv_view));
                    }
                    break;

                case "Programs":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Programs))) {
                       ((MainActivity) getActivity()).replaceFragment(new InitialProgramFragment());
                        AppController.getInstance().trackEvent("Programs Summary");
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Programs));
                    }
                    break;

                case "Outbox":
                   ((MainActivity) getActivity()).replaceFragment(new OutboxFragment());
                    break;

                case "Children Profiles":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                       ((MainActivity) getActivity()).replaceFragment(new ChildrenProfilesParentFragment());
                        AppController.getInstance().trackEvent("Children Profiles Summary");
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    }
                    break;
                case "Deactivated Children":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                       ((MainActivity) getActivity()).replaceFragment(new DisplayDeactivatedChildrenFragment());
                        AppController.getInstance().trackEvent("Deactivated Children Profiles");
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    }
                    break;

                case "Driver Profiles":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TransportTracking))) {
                        InitialDriversFragment driverMainFragment = new InitialDriversFragment();
                       ((MainActivity) getActivity()).replaceFragment(driverMainFragment);
                    } else {
                       ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TransportTracking));
                    }
                    break;
                case "School Profile":
                    AppController.getInstance().trackEvent("View School");
                    Fragment fragment = new ViewSchoolData();
                   ((MainActivity) getActivity()).replaceFragment(fragment);
                    break;

                // No permission check, only the network test and the same last-unmark pre-check
                // under tag "getSchoolPrevTimeQR".
                case "QR Check in":
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService volleyService = new VolleyService(this);
                        volleyService.tokenBase(0, "https://api.school-portal.example/Prod/api/schoolUnmarkTime/" + cureentUser.getSchoolid(), null, "getSchoolPrevTimeQR", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                    break;
                case "Demo Videos":
                    ((MainActivity) getActivity()).replaceFragment(new HelpVideoFragment());
                    break;

                // Checked again at tap time, because the expiry can pass after the tile list was
                // built. Active subscriptions log in to the external service, and others get the
                // subscribe prompt.
                case "Chrysalis":
                    if (containsInsubscriptions(getString(R.string.chrysalis_check))) {
                        callSkollyApi();
                    } else {
                        goToSubscribePopup(getString(R.string.chrysalis_check));
                    }
                    break;
                case "Albums":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Albums))) {
                        AlbumsSummaryFragment photosPageFragment = new AlbumsSummaryFragment();
                        ((MainActivity) getActivity()).replaceFragment(photosPageFragment);
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Albums));
                    }
                    break;
            }
        }
    }

    /**
     * Builds a confirmation dialog from a shared two-button layout and replaces its text. PROCEED
     * dismisses it and opens the support chat, CANCEL only dismisses.
     */
    private void goToSubscribePopup(String id) {
        if (getActivity() != null) {
            subscribeAlertDialog = new Dialog(getActivity());
            subscribeAlertDialog.setContentView(R.layout.alert_delete_program);
            subscribeAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            subscribeAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            subscribeAlertDialog.getWindow().setGravity(Gravity.CENTER);
            subscribeAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            subscribeAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txview = subscribeAlertDialog.findViewById(R.id.txview);
            Button buttonok = subscribeAlertDialog.findViewById(R.id.buttonok);
            Button buttonexit = subscribeAlertDialog.findViewById(R.id.buttonexit);
            txview.setText("Write to Kriyo Support to subscribe to Chrysalis Digital Library");
            buttonok.setText("PROCEED");
            buttonexit.setText("CANCEL");
            buttonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscribeAlertDialog.dismiss();
                    goToWriteKriyoPage();
                }
            });

            buttonexit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscribeAlertDialog.dismiss();
                }
            });
            // Shown only when the activity is not finishing, so the dialog is not attached to a
            // closing window.
            if (getActivity() != null && !getActivity().isFinishing()) {
                subscribeAlertDialog.show();
            }
        }
    }

    /**
     * Subscription requests go through the same chat/FAQ screen as the help tiles.
     */
    private void goToWriteKriyoPage() {
        setChat();
    }
    /**
     * Takes the login details from the first subscription named like the check string: key1 as
     * username, key2 as password, key3 as the base URL. It then sends a Login request tagged
     * "credentials", which notifySuccess turns into a web view.
     */
    private void callSkollyApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.show);
                String username = null, password = null, url = null;
                for (int i = 0; i < cureentUser.getSubscriptions().size(); i++) {
                    if (cureentUser.getSubscriptions().get(i).getName().equals(getString(R.string.chrysalis_check))) {
                        username = cureentUser.getSubscriptions().get(i).getKey1();
                        password = cureentUser.getSubscriptions().get(i).getKey2();
                        url = cureentUser.getSubscriptions().get(i).getKey3();
                        break;
                    }
                }

                // The base URL must already end in "?" or "&", because the query is appended
                // directly. Example: base ending in "?" with username "a b" gives
                // "...?username=a%20b&password=...", since Uri.encode escapes spaces and reserved
                // characters.
                String loginUrl = url + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
                VolleyService volleyService = new VolleyService(this);
                volleyService.Login(1, loginUrl, null, "credentials");
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Fills the chat SDK user from the freshly reloaded school record. It then sets the user, sets
     * the user properties, asks MainActivity to restore the chat user, and opens the FAQ screen.
     * If setUser throws MethodNotAllowedException, the remaining steps are skipped and only the
     * stack trace is printed.
     */
    private void setChat() {
        cureentUser = sp.getCurrentSchool(getActivity());
        FreshchatUser freschatuser = Freshchat.getInstance(getActivity()).getUser();
        freschatuser.setFirstName(cureentUser.getFirstname());
        // Packs school name, locality, city and package into the last-name field. Example: "A",
        // "B", "C", "P" gives "@A @B @C @ P", with a space after the last "@".
        freschatuser.setLastName("@" + cureentUser.getSchoolname() + " @" + cureentUser.getSchoollocality() + " @" + cureentUser.getCity() + " @ " + cureentUser.getPackage_());
        // A null email is sent as an empty string instead.
        if (cureentUser.getEmail() != null) {
            freschatuser.setEmail(cureentUser.getEmail());
        } else {
            freschatuser.setEmail("");
        }
        freschatuser.setPhone(cureentUser.getCountryCode(), cureentUser.getMobile());

        Map<String, String> userproperties = new HashMap<String, String>();
        userproperties.put("School_Name", cureentUser.getSchoolname());
        // Locality and city are added only when non-null, while school name and package are always
        // put, even if null.
        if (cureentUser.getSchoollocality() != null) {
            userproperties.put("Locality", cureentUser.getSchoollocality());
        }
        if (cureentUser.getCity() != null) {
            userproperties.put("City", cureentUser.getCity());
        }
        userproperties.put("Package", cureentUser.getPackage_());
        userproperties.put("Module", "Live Chat");
        userproperties.put("Help_Category", "Live Chat");
        userproperties.put("Help_FAQ", "Live Chat");

        try {
            Freshchat.getInstance(getActivity()).setUser(freschatuser);
            Freshchat.getInstance(getActivity().getApplicationContext()).setUserProperties(userproperties);
            ((MainActivity) getActivity()).setFreshChatUserRestore();
            // FAQ categories appear as a grid. The contact option is hidden from the app bar but
            // offered on FAQ screens and after a "not helpful" answer.
            FaqOptions optionsobject = new FaqOptions().showFaqCategoriesAsGrid(true).showContactUsOnAppBar(false).showContactUsOnFaqScreens(true).showContactUsOnFaqNotHelpful(true);
            Freshchat.showFAQs(getActivity().getApplicationContext(), optionsobject);
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each Volley reply by its tag. The three "getSchoolPrevTime" tags decide whether an
     * unmark call must run first, the "checkin", "barcode" and "rr" tags are the replies to that
     * call, and "credentials" is the subscription login reply.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {

        // The reply's "time" field is either JSON null or the last unmark moment in milliseconds.
        if (requestType.equals("getSchoolPrevTimeAT") || requestType.equals("getSchoolPrevTimeQR") || requestType.equals("getSchoolPrevTimeRR")) {
            JSONObject result = (JSONObject) response;
            String lastMarkedTime = null;
            try {
                lastMarkedTime = result.isNull("time") ? null : result.getString("time");
                // No previous unmark exists, so one is requested now under a follow-up tag. That
                // reply then opens the target screen through the branches further down.
                if (lastMarkedTime == null) {
                    if (requestType.equals("getSchoolPrevTimeAT")) {
                        VolleyService volleyService = new VolleyService(this);
                        volleyService.tokenBase(2, "https://api.school-portal.example/Prod/api/Making_Unmark/" + cureentUser.getSchoolid(), null, "checkin", userdata.getToken());
                    } else if (requestType.equals("getSchoolPrevTimeQR")) {
                        VolleyService volleyService = new VolleyService(this);
                        volleyService.tokenBase(2, "https://api.school-portal.example/Prod/api/Making_Unmark/" + cureentUser.getSchoolid(), null, "barcode", userdata.getToken());
                    } else if (requestType.equals("getSchoolPrevTimeRR")) {
                        VolleyService volleyService = new VolleyService(this);
                        volleyService.tokenBase(2, "https://api.school-portal.example/Prod/api/Making_Unmark/" + cureentUser.getSchoolid(), null, "rr", userdata.getToken());
                    }
                } else {
                    // Both the last unmark time and now are formatted as local "yyyy-MM-dd" and
                    // parsed back to midnight, so the test below compares calendar days and
                    // ignores the time of day. Example: last unmark at 23:00 yesterday and now
                    // 01:00 today gives an earlier day, so an unmark runs first. Last unmark at
                    // 08:00 today is the same day, so the target screen opens at once.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(Long.parseLong(lastMarkedTime));
                    String lastTime = DateFormat.format("yyyy-MM-dd", cal).toString();
                    long mills = new Date().getTime();
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeInMillis(new Date().getTime());
                    String date = DateFormat.format("yyyy-MM-dd", cal1).toString();
                    Date rempavDate = null, todayDate = null;
                    try {
                        rempavDate = format.parse(lastTime);
                        todayDate = format.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar cal2 = Calendar.getInstance();
                    Calendar cal3 = Calendar.getInstance();
                    cal2.setTime(rempavDate);
                    cal3.setTime(todayDate);

                    // A strictly earlier day triggers a new unmark. The same day skips it and
                    // opens the screen directly.
                    if (requestType.equals("getSchoolPrevTimeAT")) {
                        if (cal2.before(cal3)) {
                            VolleyService volleyService = new VolleyService(this);
                            volleyService.tokenBase(2, "https://api.school-portal.example/Prod/api/Making_Unmark/" + cureentUser.getSchoolid(), null, "checkin", userdata.getToken());
                        } else {
                            // The progress dialog is dismissed here, because no further request
                            // follows on this path.
                            MyProgressDialog.dismiss();
                            if (getActivity() != null) {
                                AppController.getInstance().trackEvent("Attendance");
                               ((MainActivity) getActivity()).replaceFragment(new AttendanceParentFrag());
                            }
                        }
                    } else if (requestType.equals("getSchoolPrevTimeQR")) {
                        if (cal2.before(cal3)) {
                            VolleyService volleyService = new VolleyService(this);
                            volleyService.tokenBase(2, "https://api.school-portal.example/Prod/api/Making_Unmark/" + cureentUser.getSchoolid(), null, "barcode", userdata.getToken());
                        } else {
                            MyProgressDialog.dismiss();
                            if (getActivity() != null) {
                                AppController.getInstance().trackEvent("QR Check in");
                               ((MainActivity) getActivity()).replaceFragment(new BarcodeFragment());
                            }
                        }
                    } else if (requestType.equals("getSchoolPrevTimeRR")) {
                        if (cal2.before(cal3)) {
                            VolleyService volleyService = new VolleyService(this);
                            volleyService.tokenBase(2, "https://api.school-portal.example/Prod/api/Making_Unmark/" + cureentUser.getSchoolid(), null, "rr", userdata.getToken());
                        } else {
                            MyProgressDialog.dismiss();
                            if (getActivity() != null) {
                                AppController.getInstance().trackEvent("Room Ratio");
                               ((MainActivity) getActivity()).replaceFragment(new SSRatioFragment());
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("rr")) {
            // Reply to the unmark call for room ratio: the dialog is closed and the screen opened,
            // but only if the fragment is still attached.
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                AppController.getInstance().trackEvent("Room Ratio");
                ((MainActivity) getActivity()).replaceFragment(new SSRatioFragment());
            }

        } else if (requestType.equals("checkin")) {
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                AppController.getInstance().trackEvent("Attendance");

                ((MainActivity) getActivity()).replaceFragment(new AttendanceParentFrag());
            }

        } else if (requestType.equals("barcode")) {
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                AppController.getInstance().trackEvent("QR Check in");
                ((MainActivity) getActivity()).replaceFragment(new BarcodeFragment());
            }
        } else if (requestType.equals("credentials")) {
            // The dialog is dismissed before the attachment check, so it closes even when the
            // result is dropped.
            MyProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            try {
                // Expects {"data":{"jwt":...}}. A missing field throws JSONException, which is
                // caught below, and then nothing is opened.
                JSONObject jsonObject = jsonResponse.getJSONObject("data");
                String token = jsonObject.getString("jwt");
                String redirectUrl = null;
                for (int i = 0; i < cureentUser.getSubscriptions().size(); i++) {
                    if (cureentUser.getSubscriptions().get(i).getName().equals(getString(R.string.chrysalis_check))) {
                        redirectUrl = cureentUser.getSubscriptions().get(i).getKey4();
                        break;
                    }
                }
                // The redirect is the matching subscription's key4 with the token appended
                // directly. For example, a key4 ending in "token=" produces "...token=<jwt>".
                String finalUrl = redirectUrl + token;

                Bundle bundle = new Bundle();
                bundle.putString("url", finalUrl);
                // The "url" and "orientation" values are read by WebviewFragment.
                bundle.putInt("orientation", 2);
                WebviewFragment webviewFragment = new WebviewFragment();
                webviewFragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(webviewFragment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every error closes the progress dialog. A network failure shows the connectivity snackbar,
     * and a server error with status 498 starts the logout flow. Any other error only closes the
     * dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError && error.networkResponse.statusCode== 498) {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).calAPILogout(this);
            }
        }
    }

    /**
     * Builds the video source dialog from the photo dialog's layout. The camera row creates an
     * output file location and starts a video capture. The gallery row starts a single-video
     * picker. Both results return to onActivityResult under VIDEO_CAPTURE or
     * REQUEST_TAKE_GALLERY_VIDEO.
     */
    private void initiatePopUpVideo() {
        camera = new Dialog(getActivity());
        if (camera.getWindow() != null) {
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        camera.setCanceledOnTouchOutside(true);
        camera.setContentView(R.layout.photo_frag_dialog);
        camera.setCancelable(true);
        camera.setCanceledOnTouchOutside(true);
        TextView selImageText = camera.findViewById(R.id.select_photo);
        // The layout is shared with the photo chooser, so the heading text is replaced for videos.
        selImageText.setText("Select video from");
        LinearLayout attachLay = camera.findViewById(R.id.attach_gallery_lay);

        LinearLayout cameraLay = camera.findViewById(R.id.attach_camera_lay);
        cameraLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera.dismiss();
                // On Q and later, the output is a MediaStore Downloads row, so no file path is
                // known until onActivityResult resolves the URI. Before Q, the file is created
                // directly and its path stored at once.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_VIDEO" }, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if(requset == 100) {
                                    Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    ContentResolver resolver = getActivity().getContentResolver();
                                    ContentValues contentValues = new ContentValues();
                                    // The millisecond timestamp in the name keeps two recordings
                                    // made in separate milliseconds from sharing a file name.
                                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_VID_" + new Date().getTime() + ".mp4");
                                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoVideos");
                                    // The inserted row's URI becomes the camera's output target
                                    // and is saved so that onActivityResult, or
                                    // onSaveInstanceState, can find it.
                                    mCapturedVideoURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                    video.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                                    video.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    // A quality value of 1 asks the camera app for high quality,
                                    // as defined for this MediaStore extra.
                                    video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    try {
                                        // A failure to start the camera app, for example no
                                        // matching activity, is caught and only printed.
                                        startActivityForResult(video, VIDEO_CAPTURE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedpermissions) {
                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if(requset == 100) {
                                    Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    ContentResolver resolver = getActivity().getContentResolver();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_VID_" + new Date().getTime() + ".mp4");
                                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoVideos");
                                    mCapturedVideoURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                    video.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                                    video.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    try {
                                        startActivityForResult(video, VIDEO_CAPTURE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedpermissions) {
                            }
                        });
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Below Q, the app folder under public Downloads is created first. mkdirs
                    // returns false when the folder already exists, which is ignored.
                    Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File kriyoFolder = new File(externalDir.getAbsolutePath(), "Kriyo");
                    kriyoFolder.mkdirs();
                    File kriyoVidsFolder = new File(kriyoFolder.getAbsolutePath(), "KriyoVideos");
                    if (!kriyoVidsFolder.exists()) {
                        kriyoVidsFolder.mkdirs();
                    }
                    String filename = "K_VID_" + new Date().getTime() + ".mp4";
                    File file = new File(kriyoVidsFolder, filename);
                    // Stored because onActivityResult derives the path from the URI only on Q and
                    // later. On older versions this value is what it uses.
                    videoFileAbsPath = file.getAbsolutePath();
                    // FileProvider turns the file into a content URI that the camera app is
                    // granted write access to via FLAG_GRANT_WRITE_URI_PERMISSION. The authority
                    // string must match a declared provider, or getUriForFile throws
                    // IllegalArgumentException.
                    mCapturedVideoURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                    callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                    callCameraApplicationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        startActivityForResult(callCameraApplicationIntent, VIDEO_CAPTURE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File kriyoFolder = new File(externalDir.getAbsolutePath(), "Kriyo");
                    kriyoFolder.mkdirs();
                    File kriyoVidsFolder = new File(kriyoFolder.getAbsolutePath(), "KriyoVideos");
                    if (!kriyoVidsFolder.exists()) {
                        kriyoVidsFolder.mkdirs();
                    }
                    String filename = "K_VID_" + new Date().getTime() + ".mp4";
                    File file = new File(kriyoVidsFolder, filename);
                    videoFileAbsPath = file.getAbsolutePath();
                    mCapturedVideoURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                    callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                    callCameraApplicationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        startActivityForResult(callCameraApplicationIntent, VIDEO_CAPTURE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The gallery row asks only for read access to media (READ_MEDIA_VIDEO on T and later,
        // READ_EXTERNAL_STORAGE before that), using request code 101, then starts the picker by
        // its custom action.
        attachLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera.dismiss();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.READ_MEDIA_VIDEO" }, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if(req == 101) {
                                    // The picker is started by a custom action string. If no
                                    // activity handles it, the exception is caught and nothing
                                    // else happens.
                                    Intent in1 = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                                    try {
                                        startActivityForResult(in1, REQUEST_TAKE_GALLERY_VIDEO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedpermissions) {
                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if(req == 101) {
                                    Intent in1 = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                                    try {
                                        startActivityForResult(in1, REQUEST_TAKE_GALLERY_VIDEO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedpermissions) {
                            }
                        });
                    }
                } else {
                    Intent in1 = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                    try {
                        startActivityForResult(in1, REQUEST_TAKE_GALLERY_VIDEO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Shown only for a live activity, and after both row listeners are attached.
        if (getActivity() != null && !getActivity().isFinishing() && camera != null) {
            camera.show();
        }
    }


    /**
     * Ignores anything but RESULT_OK, so a cancelled capture or pick leaves the screen unchanged.
     * Each request code then turns its result into a file path and hands it to the preview
     * fragment for photos or the video preview fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera photo path comes from the URI on Q and later, or from the path stored
                // before launch on older versions. The file is scanned into the media index, and
                // it becomes the only entry in selGalleryMap, under the capture folder name as its
                // key.
                case 0: //Camera photo
                    AppController.getInstance().trackEvent("Camera Request");
                    selGalleryMap.clear();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedImageURI));
                    }
                    if (cameraOutputPath != null) {
                        scanFile(cameraOutputPath);
                        if (selGalleryMap.isEmpty()) {
                            ArrayList<String> photos = new ArrayList<>();
                            photos.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", photos);
                        } else {
                            if (selGalleryMap.containsKey("KriyoImages")) {
                                selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                            } else {
                                ArrayList<String> photos = new ArrayList<>();
                                photos.add(cameraOutputPath);
                                selGalleryMap.put("KriyoImages", photos);
                            }
                        }
                        startCropImageFragment();
                    }
                    break;
                case 1: //Gallery photos
                    AppController.getInstance().trackEvent("Gallery Request");
                    selGalleryMap.clear();
                    // The picker returns its own folder-to-paths map as the serializable "selMap"
                    // extra, which replaces the current selection.
                    selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
                    startCropImageFragment();
                    break;
                case REQUEST_TAKE_GALLERY_VIDEO: //Gallery video
                    AppController.getInstance().trackEvent(" Gallery Video Request");
                    // The picker reports the chosen item as a URI string under "selImage".
                    Uri selectedImageUri = Uri.parse(data.getStringExtra("selImage"));
                    String videoAbsFilePath = new FileUtils(getActivity()).getRealVideoPathFromURI(String.valueOf(selectedImageUri));
                    // The size is in whole megabytes, rounded down: 52,428,800 bytes gives 51,200
                    // KB, which is 50 MB and is accepted. 53,477,376 bytes gives 52,224 KB, which
                    // is 51 MB and is refused with the toast.
                    int size = Integer.parseInt(String.valueOf((new File(videoAbsFilePath).length() / 1024) / 1024));
                    if (size <= 50) {
                        goToVideoViewFrag(videoAbsFilePath);
                    } else {
                        AppController.getInstance().setToast("Video is too big to upload here. You can compress it and then upload");
                    }
                    break;
                case VIDEO_CAPTURE: //Camera video
                    AppController.getInstance().trackEvent("Cam Video Request");
                    // On Q and later, the path is resolved from the saved output URI. That URI may
                    // have come back through onCreateView after recreation.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        videoFileAbsPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedVideoURI));
                    }
                    if (videoFileAbsPath != null) {
                        // Scanning makes the new recording visible to gallery apps before the same
                        // 50 MB rule is applied.
                        scanFile(videoFileAbsPath);
                        int size1 = Integer.parseInt(String.valueOf((new File(videoFileAbsPath).length() / 1024) / 1024));
                        if (size1 <= 50) {
                            goToVideoViewFrag(videoFileAbsPath);
                        } else {
                            AppController.getInstance().setToast("Video is too big to upload here. You can compress it and then upload");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Hands the absolute path to VideoPreviewFragment under "videoPath".
     */
    private void goToVideoViewFrag(String videoAbsFilePath) {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", videoAbsFilePath);
        VideoPreviewFragment videoPreviewFragment = new VideoPreviewFragment();
        videoPreviewFragment.setArguments(bundle);
       ((MainActivity) getActivity()).replaceFragment(videoPreviewFragment);
    }

    /**
     * Passes the current selGalleryMap under "selMap" and replaces the screen. The next selection
     * clears the map only when it starts, not here.
     */
    private void startCropImageFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("selMap", selGalleryMap);
        SelectedPhotosDisplayFragment selectedPhotosDisplayFragment = new SelectedPhotosDisplayFragment();
        selectedPhotosDisplayFragment.setArguments(bundle);
       ((MainActivity) getActivity()).replaceFragment(selectedPhotosDisplayFragment);
    }

    /**
     * Photo version of the source dialog: the camera row captures one JPEG under request code 0.
     * The gallery row opens a multi-picker with "maxLimit" 50 under request code 1.
     */
    private void initiatePopUp() {
        camera = new Dialog(getActivity());
        if (camera.getWindow() != null) {
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        camera.setCanceledOnTouchOutside(true);
        camera.setContentView(R.layout.photo_frag_dialog);
        camera.setCancelable(true);
        LinearLayout attachLay = camera.findViewById(R.id.attach_gallery_lay);

        LinearLayout cameraLay = camera.findViewById(R.id.attach_camera_lay);
        cameraLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera.dismiss();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES" }, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if(requset == 100) {
                                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    ContentResolver resolver = getActivity().getContentResolver();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                    // The display name carries the same millisecond timestamp
                                    // scheme as videos, with the "K_Img_" prefix.
                                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                    // Saved so that onActivityResult case 0 can resolve the real
                                    // file path on Q and later.
                                    mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                    it.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                    it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    try {
                                        startActivityForResult(it, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedpermissions) {

                            }
                        });
                    }else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if(requset == 100) {
                                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    ContentResolver resolver = getActivity().getContentResolver();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                    mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                    it.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                    it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    try {
                                        startActivityForResult(it, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        @Override
                            public void onDenied(List<String> deniedpermissions) {

                            }
                        });
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if(requset == 100) {
                                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File kriyoFolder = new File(externalDir.getAbsolutePath(), "Kriyo");
                                kriyoFolder.mkdirs();
                                File kriyoImgsFolder = new File(kriyoFolder.getAbsolutePath(), "KriyoImages");
                                if (!kriyoImgsFolder.exists()) {
                                    kriyoImgsFolder.mkdirs();
                                }
                                String filename = "K_Img_" + new Date().getTime() + ".jpg";
                                File file = new File(kriyoImgsFolder, filename);
                                // Stored before launch. onActivityResult uses it as is on versions
                                // below Q.
                                cameraOutputPath = file.getAbsolutePath();
                                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                                it.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(it, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedpermissions) {
                        }
                    });

                } else {

                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File kriyoFolder = new File(externalDir.getAbsolutePath(), "Kriyo");
                    kriyoFolder.mkdirs();
                    File kriyoImgsFolder = new File(kriyoFolder.getAbsolutePath(), "KriyoImages");
                    if (!kriyoImgsFolder.exists()) {
                        kriyoImgsFolder.mkdirs();
                    }
                    String filename = "K_Img_" + new Date().getTime() + ".jpg";
                    File file = new File(kriyoImgsFolder, filename);
                    cameraOutputPath = file.getAbsolutePath();
                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        startActivityForResult(it, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        attachLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera.dismiss();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.READ_MEDIA_IMAGES"}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if(req == 101) {
                                    Intent in1 = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                                    // The picker may return up to 50 images, unlike the limit of
                                    // 20 used for images passed in from a share.
                                    in1.putExtra("maxLimit", 50);
                                    try {
                                        startActivityForResult(in1, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedpermissions) {
                            }
                        });
                    }else{
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if(req == 101) {
                                    Intent in1 = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                                    in1.putExtra("maxLimit", 50);
                                    try {
                                        startActivityForResult(in1, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedpermissions) {
                            }
                        });
                    }
                } else {
                    Intent in1 = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                    in1.putExtra("maxLimit", 50);
                    try {
                        startActivityForResult(in1, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing() && camera != null) {
            camera.show();
        }
    }

    /**
     * Asks the media scanner to index the file so it shows up in gallery apps. The application
     * context keeps the scan independent of this fragment. The completion callback does nothing.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

       /**
        * Holds the most recent options chooser so that a second one never stacks on top and
        * onDestroyView can close it.
        */
       private Dialog optionsDialog;
    /**
     * Shows a list dialog whose options are HomePageActsModel rows: type 0 lists photo, video and
     * album sharing, and any other value lists the two activity logs and the outbox. Tapping an
     * option closes the dialog and passes the option's name to selectedActivity, so those resource
     * strings must equal the case labels there.
     */
    private void setOptionsPopup(int type) {
        if (getActivity() != null) {
            // Any chooser already on screen is closed before a new one is built.
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }
            optionsDialog = new Dialog(getActivity());
            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            optionsDialog.setCanceledOnTouchOutside(true);
            optionsDialog.setContentView(R.layout.dialog);
            TextView selectText = optionsDialog.findViewById(R.id.select);
            if (type == 0) {
                selectText.setText("I want to share");
            } else {
                selectText.setText("Go to");
            }
            RecyclerView recyclerView = optionsDialog.findViewById(R.id.dialoglist);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            ArrayList<HomePageActsModel> optionslist = new ArrayList<>();
            if (type == 0) {
                optionslist.add(new HomePageActsModel(getString(R.string.photos), R.drawable.ic_attach_image_new, new String[]{getString(R.string.Photos)}, 0));
                optionslist.add(new HomePageActsModel(getString(R.string.video), R.drawable.ic_attach_video_new, new String[]{getString(R.string.ActivitesVideos)}, 0));
                optionslist.add(new HomePageActsModel(getString(R.string.albums), R.drawable.ic_albums, new String[]{getString(R.string.Albums)}, 0));
            } else {
                optionslist.add(new HomePageActsModel(getString(R.string.schoolActivityLog), R.drawable.ic_history_no_bg, new String[]{getString(R.string.History)}, 0));
                optionslist.add(new HomePageActsModel(getString(R.string.childActivityLog), R.drawable.ic_daily_reports_no_bg, new String[]{getString(R.string.ChildDailyReport)}, 0));
                optionslist.add(new HomePageActsModel(getString(R.string.outbox), R.drawable.ic_outbox_no_bg, new String[0], 0));
            }


            SelectGalleryOptionsAdapter menuAdapter = new SelectGalleryOptionsAdapter(getActivity(), optionslist, new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    optionsDialog.dismiss();

                    HomePageActsModel modelObj = optionslist.get(position);

                    selectedActivity(modelObj.getName());

                }
            });
            recyclerView.setAdapter(menuAdapter);
            menuAdapter.notifyDataSetChanged();
            // Shown only if it is not already visible.
            if (optionsDialog != null && !optionsDialog.isShowing()) {
                optionsDialog.show();
            }
        }
    }

    /**
     * Saves the video output URI under "picUri", the key onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mCapturedVideoURI != null){
            outState.putParcelable("picUri", mCapturedVideoURI);
        }
    }

    /**
     * Closes every dialog this fragment may have open, so that no dialog stays attached after the
     * view is gone. The cached SMS and QR dialogs remain in their fields and are shown again on
     * the next tap.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(smsOptionsDilaog != null && smsOptionsDilaog.isShowing()){
            smsOptionsDilaog.dismiss();
        }

        if(qrOptionsDilaog != null && qrOptionsDilaog.isShowing()){
            qrOptionsDilaog.dismiss();
        }
        if (optionsDialog != null && optionsDialog.isShowing()){
            optionsDialog.dismiss();
        }
        if (camera != null && camera.isShowing()){
            camera.dismiss();

        }
    }

    /**
     * Closes the progress dialog and cancels the named pending requests when the fragment leaves
     * the screen, so their replies do not navigate away later.
     */
    @Override
    public void onStop() {
        super.onStop();
        MyProgressDialog.dismiss();
        AppController.getInstance().cancelPendingRequests("getSchoolPrevTimeQR");
        AppController.getInstance().cancelPendingRequests("getSchoolPrevTimeAT");
        AppController.getInstance().cancelPendingRequests("checkin");
        AppController.getInstance().cancelPendingRequests("barcode");
    }

    /**
     * One grid section per catalogue category: a header with the category title, the category's
     * tiles, and a footer layout. expanded is true from construction and is not changed here, so
     * every tile is counted.
     */
    private class ExpandableSection extends Section{

        boolean expanded = true;
        private ArrayList<HomePageActsModel> actsList;
        private String featureType;

        public ExpandableSection(String featureType, ArrayList<HomePageActsModel> actsList){
            super(SectionParameters.builder().itemResourceId(R.layout.home_features_item_lay)
                    .headerResourceId(R.layout.home_features_header_item_lay)
                    .footerResourceId(R.layout.home_feature_footer_layout).build());
            this.featureType = featureType;
            this.actsList = actsList;
        }

        @Override
        public int getContentItemsTotal() {
            // Reporting 0 would collapse the section to its header and footer.
            return expanded ? actsList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * Binds one tile: icon size, label, icon, permission badge and click action. Every badge
         * branch sets visibility explicitly, so a recycled holder never keeps the badge from a
         * previous tile.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            HomePageActsModel actModel = actsList.get(position);
            // These five names get a fixed 42dp square icon, and all other tiles use their icon's
            // natural size.
            if(actModel.getName().equals("Chrysalis") || actModel.getName().equals("Inventory Management") ||
                    actModel.getName().equals("Staff Communication") || actModel.getName().equals("Assessments") || actModel.getName().equals("Reports")){
                // For example, at density 2.0 this is 84 px, and at 2.625 it is 110.25, which
                // rounds to 110 px.
                int size = convertDpToPx(42);
                int sizeH = convertDpToPx(42);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(size, sizeH);
                itemHolder.imgFeatureIcon.setLayoutParams(layoutParams1);
            }else{
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                itemHolder.imgFeatureIcon.setLayoutParams(layoutParams1);
            }
            // Relabels an "Enquiries" model for US and Canadian schools at bind time.
            if (actModel.getName().equals("Enquiries")) {
                if (cureentUser.getSchoolCountry().equals("United States") || cureentUser.getSchoolCountry().equals("Canada")) {
                    itemHolder.txFeatureName.setText("Inquiries");
                } else {
                    itemHolder.txFeatureName.setText("Enquiries");
                }
            }else {
                itemHolder.txFeatureName.setText(actModel.getName());
            }
            itemHolder.imgFeatureIcon.setImageResource(actModel.getPhoto());
            // With one key, type -1 checks the subscription. Otherwise, a key missing from the
            // school list shows the denied icon. If the school has it, type 1 shows nothing, and
            // type 0 shows the locked icon when the user lacks the key.
            if (actModel.getPermissions() != null && actModel.getPermissions().length > 0) {
                if (actModel.getPermissions().length == 1) {
                    if(actModel.getTypePerCheck() == -1){
                        if (containsInsubscriptions(actModel.getPermissions()[0])) {
                            itemHolder.imgPerIcon.setVisibility(View.GONE);
                        }else{
                            itemHolder.imgPerIcon.setImageResource(R.drawable.permission_denied);
                            itemHolder.imgPerIcon.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (!cureentUser.getSchoolPermissions().contains(actModel.getPermissions()[0])) {
                            itemHolder.imgPerIcon.setImageResource(R.drawable.permission_denied);
                            itemHolder.imgPerIcon.setVisibility(View.VISIBLE);
                        } else {
                            if (actModel.getTypePerCheck() == 1) {
                                itemHolder.imgPerIcon.setVisibility(View.GONE);
                            } else {
                                if (!cureentUser.getPermissions().contains(actModel.getPermissions()[0])) {
                                    itemHolder.imgPerIcon.setImageResource(R.drawable.permission_locked);
                                    itemHolder.imgPerIcon.setVisibility(View.VISIBLE);
                                } else {
                                    itemHolder.imgPerIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    // With two or more keys, only the first two are checked, and the badge appears
                    // only when both are missing. Example: a school holding only the second key,
                    // with a user who also holds it, shows no badge.
                    if (!cureentUser.getSchoolPermissions().contains(actModel.getPermissions()[0]) && !cureentUser.getSchoolPermissions().contains(actModel.getPermissions()[1])) {
                        itemHolder.imgPerIcon.setImageResource(R.drawable.permission_denied);
                        itemHolder.imgPerIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (actModel.getTypePerCheck() == 1) {
                            itemHolder.imgPerIcon.setVisibility(View.GONE);
                        } else {
                            if (!cureentUser.getPermissions().contains(actModel.getPermissions()[0]) && !cureentUser.getPermissions().contains(actModel.getPermissions()[1])) {
                                itemHolder.imgPerIcon.setImageResource(R.drawable.permission_locked);
                                itemHolder.imgPerIcon.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.imgPerIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                // Tiles with no keys never get a badge.
                itemHolder.imgPerIcon.setVisibility(View.GONE);
            }

            // The "History" tile opens the log chooser instead of dispatching its own name. Every
            // other tile dispatches its model name, which must match a case label in
            // selectedActivity.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actModel.getName().equals("History")) {
                        selectedActivity("Activity Log");
                    }else{
                        selectedActivity(actModel.getName());
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Header text is the map key this section was built from.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.txFeatureHeader.setText(featureType);
        }

        /**
         * Holds the tile's icon, permission badge icon and label, looked up once per recycled
         * view.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView imgFeatureIcon, imgPerIcon;
            private TextView txFeatureName;

            ItemViewHolder(View itemView) {
                super(itemView);
                imgFeatureIcon = itemView.findViewById(R.id.feature_icon);
                imgPerIcon = itemView.findViewById(R.id.per_den);
                txFeatureName = itemView.findViewById(R.id.feature_name);

            }

        }

        /**
         * Holds only the category title view.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView txFeatureHeader;

            HeaderViewHolder(View itemView) {
                super(itemView);
                txFeatureHeader = itemView.findViewById(R.id.tx_feature_header);
            }

        }
    }

    /**
     * Converts dp to pixels using the current display density, rounding to the nearest pixel.
     */
    private int convertDpToPx(float dp){
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
