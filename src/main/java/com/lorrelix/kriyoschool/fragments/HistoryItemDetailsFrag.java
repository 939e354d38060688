/*
 * Shows one recorded school activity and lets staff manage it. The fragment fetches the record by
 * id, then setData rebuilds the screen from the parsed model: sender and time, the children
 * grouped by program, the free text, an activity-specific middle block, attachments, and for diary
 * posts a likes and comments area. Requests go through VolleyService with this fragment as the
 * IResult callback, and each result is routed in notifySuccess or notifyError by its request-type
 * string. Comment actions only replace the model's diary responses before redrawing. Editing the
 * whole post hands it to NewDiaryFragment and re-fetches when that screen reports back.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lorrelix.kriyoschool.adapters.LikesAdapter;
import com.lorrelix.kriyoschool.adapters.MainAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ActivityData;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.Attachments;
import com.lorrelix.kriyoschool.models.HistoryDetailsModel;
import com.lorrelix.kriyoschool.models.HistoryDiaryM;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DataLostPop;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.CustomFontTextView;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so VolleyService can hand results back here; the request tags this class
 * issues are "historyDetails", "deleteAct", "AorE" and "delete", and notifySuccess branches on
 * them.
 */
public class HistoryItemDetailsFrag extends Fragment implements IResult {

    /**
     * Holds the auth token passed with each request this fragment sends.
     */
    private Userdata userdata;
    private Shared sp;
    /**
     * Selected school profile: supplies the school id for URLs and bodies, the admin flag checked
     * for the delete menu, and the staff id, first name and color code written into comment
     * requests.
     */
    private Userdata.Details currentSchool;
    private NestedScrollView mNestedScrollView;
    private TextView txSentDetails;
    /**
     * Parsed record from the "historyDetails" response; null until the first fetch succeeds, which
     * is why the edit button and the children header check it before acting.
     */
    private HistoryDetailsModel mHistoryDetailsModel;
    private LinearLayout childHeaderLay;
    /**
     * Record id taken from the "_id" argument; used in the detail URL, in the post-delete body and
     * as "objID" when opening the editor.
     */
    public String stHistoryID;
    private String stActName;
    /**
     * Creation time as an epoch-millisecond string. It comes from the optional "createdOn"
     * argument so the delete menu can be decided before the fetch, and setData overwrites it from
     * the model once loaded.
     */
    private String stCreatedOn;
    private RecyclerView mChildsView;
    private MainAdapter mHistoryDetailsAdapter;
    private ImageView imgChildArrow;
    private TextView txSelChildCount;
    private LinearLayout mMiddleLayout;
    private TextView txDetails;
    private RecyclerView mAttachListOthersView, mAttachListPhotosView;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    /**
     * Attachment lists rebuilt by setData: entries whose type is exactly "image" go to the photo
     * grid, all others to the document list.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<AttachModel>();
    private ArrayList<AttachModel> attachPhotosList = new ArrayList<AttachModel>();
    private View mAttachSep;
    private LinearLayout mNotiHeaderLay, mNotiValLay;
    private TextView txSelNotiVal;
    private FloatingActionButton fab;
    private LinearLayout llLikeCommentLay, llLikeLay, llCommentLay;
    private CustomFontTextView txLikeCount, txCommentCount;
    private RecyclerView rvCommentsView, rvLikesView;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private LikesAdapter mLikesAdapter;
    /**
     * Selects the comments tab when true and the likes tab when false; starts on comments and is
     * reset from the post's diaryAction after each successful fetch.
     */
    private boolean isCommentSelected = true;
    private TextView txLikeSelValType, txCommentSelValType;
    private LinearLayout mLikeCommentsOptionsHeaderLay, mLikeCommentOptionsValLay;
    private LinearLayout mLikeValLay, mCommentValLay;
    private View commentSelHint, likeSelHint;
    private TextView emptyText;
    private LinearLayout sendCommentLayout;
    private EditText etReplyText;
    private ImageView imgSend, imgClose;
    /**
     * Optional "commentID" argument naming a comment to scroll to; setFinalSections uses it once
     * and then sets it to null so later redraws keep the current scroll position.
     */
    private String stCommentID;
    /**
     * Visible comments and likes split out of the model's diary responses by setLikeCommentData;
     * the likes list is the same instance handed to mLikesAdapter in initView.
     */
    private ArrayList<ActivityData.DiaryResponse> diaryCommentsList = new ArrayList<ActivityData.DiaryResponse>();
    private ArrayList<ActivityData.DiaryResponse> diaryLikesList = new ArrayList<ActivityData.DiaryResponse>();
    private Dialog deleteDialog;
    /**
     * True once the first fetch has been started; when the view is recreated, the model kept in
     * the field is redrawn with setData instead of fetching again.
     */
    private boolean isCalledApi = false;
    /**
     * Set to true when the editor opened by goToEdit reports back with request code 252.
     */
    public boolean isRefresh = false;
    private DataLostPop dataLostPop;
    /**
     * Delete menu item cached by onPrepareOptionsMenu so setData can recompute its visibility once
     * the record has loaded; null until the menu has been prepared.
     */
    MenuItem item3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables the options menu so onPrepareOptionsMenu runs and configures the delete item.
        setHasOptionsMenu(true);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        // Arguments: "_id" and "actName" are read whenever a bundle exists, while "createdOn" and
        // "commentID" are optional and leave their fields null when absent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            stHistoryID = bundle.getString("_id");
            stActName = bundle.getString("actName");
            if (bundle.containsKey("createdOn")) {
                stCreatedOn = bundle.getString("createdOn");
            }
            if(bundle.containsKey("commentID")){
                stCommentID = bundle.getString("commentID");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the views are bound later in initView, called from
        // onViewCreated.
        return inflater.inflate(R.layout.history_item_details_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fixes portrait orientation and makes the window pan instead of resize, so opening the
        // keyboard for the reply box shifts the content up.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(stActName);
        // Views must be bound before setData or calApi run, since both write to the fields
        // initView fills.
        initView(view);
        // On first creation the record is fetched and setData runs later from notifySuccess; on a
        // later view creation the model kept in the field is drawn directly.
        if (isCalledApi) {
            setData();
        } else {
            calApi();
            isCalledApi = true;
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToEdit reads the model throughout, so the button does nothing until the first
                // fetch has produced it.
                if (mHistoryDetailsModel != null) {
                    goToEdit();
                }
            }
        });

        llLikeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs only redraws from the already split lists; no request is sent.
                isCommentSelected = false;
                setLikesData();
            }
        });

        llCommentLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommentSelected = true;
                setFinalSections();
            }
        });

        childHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });
    }

    /**
     * Toggles the children grid; the arrow is rotated 270 degrees while the grid is shown and back
     * to 0 when hidden. Nothing happens before the record has loaded or when it lists no program
     * groups.
     */
    private void expandOrCollapseChildsView() {
        if (mHistoryDetailsModel != null && mHistoryDetailsModel.getStudentsInfo().size() > 0) {
            if (mChildsView.getVisibility() == View.VISIBLE) {
                mChildsView.setVisibility(View.GONE);
                imgChildArrow.setRotation(0);
            } else {
                mChildsView.setVisibility(View.VISIBLE);
                imgChildArrow.setRotation(270);
            }
        }
    }

    /**
     * Converts the loaded record into the argument bundle NewDiaryFragment expects and replaces
     * the current screen with it. Students are regrouped as a map from program name to
     * SummaryChiledModel entries carrying id, name (as first name) and profile picture; two groups
     * with the same program name collapse into one map entry, the later one winning.
     */
    private void goToEdit() {
        HashMap<String, List<SummaryChiledModel>> selStudents = new HashMap<>();
        for (int i = 0; i < mHistoryDetailsModel.getStudentsInfo().size(); i++) {
            String stProgName = mHistoryDetailsModel.getStudentsInfo().get(i).getProgramname();
            List<SummaryChiledModel> stdList = new ArrayList<>();
            for (int j = 0; j < mHistoryDetailsModel.getStudentsInfo().get(i).getStudents().size(); j++) {
                HistoryDetailsModel.Students unit = mHistoryDetailsModel.getStudentsInfo().get(i).getStudents().get(j);

                SummaryChiledModel unit2 = new SummaryChiledModel();
                unit2.setId(unit.getId());
                unit2.setFirstname(unit.getName());
                unit2.setProfilepic(unit.getProfilepic());
                stdList.add(unit2);
            }
            selStudents.put(stProgName, stdList);
        }

        NewDiaryFragment fragInfo = new NewDiaryFragment();
        // Registering this fragment as target with request code 252 is what lets onActivityResult
        // re-fetch the record and set isRefresh when the editor reports back.
        fragInfo.setTargetFragment(HistoryItemDetailsFrag.this, 252);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selStdList", selStudents);
        bundle.putString("selComType", mHistoryDetailsModel.getTypeofcommunication());
        bundle.putString("objID", stHistoryID);
        // The sub-action string is passed only when the post also has a non-empty diary action,
        // the same condition setData uses before showing the like/comment options.
        if (mHistoryDetailsModel.getDiaryAction() != null && !mHistoryDetailsModel.getDiaryAction().isEmpty()) {
            if (mHistoryDetailsModel.getDiarySubAction() != null && !mHistoryDetailsModel.getDiarySubAction().isEmpty()) {
                bundle.putString("diarySubaction", mHistoryDetailsModel.getDiarySubAction());
            }
        }

        if (mHistoryDetailsModel.getDetails() != null && !mHistoryDetailsModel.getDetails().isEmpty()) {
            bundle.putString("details", mHistoryDetailsModel.getDetails());
        }

        // Attachments are copied into new AttachModel objects holding only path and type, and
        // placed in the bundle as a parcelable list under "attachments".
        if (mHistoryDetailsModel.getAttachments() != null && !mHistoryDetailsModel.getAttachments().isEmpty()) {
            ArrayList<AttachModel> list = new ArrayList<>();
            for (int i = 0; i < mHistoryDetailsModel.getAttachments().size(); i++) {
                AttachModel unit = new AttachModel();
                unit.setPath(mHistoryDetailsModel.getAttachments().get(i).getPath());
                unit.setType(mHistoryDetailsModel.getAttachments().get(i).getType());
                list.add(unit);
            }

            bundle.putParcelableArrayList("attachments", list);
        }

        // Only a null check here, so an empty notify-team value is still passed on.
        if (mHistoryDetailsModel.getDiaryNotifyTeam() != null) {
            bundle.putString("diaryNotifyTeam", mHistoryDetailsModel.getDiaryNotifyTeam());
        }

        fragInfo.setArguments(bundle);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(fragInfo);
        }
    }

    /**
     * Rebuilds the whole screen from mHistoryDetailsModel and can run many times: after each
     * fetch, after each comment action returns refreshed reactions, and when the view is
     * recreated. It resets the like/comment area, decides the delete menu and edit button, fills
     * the common header, builds the activity-specific block and finally the attachment lists. With
     * a null model only the resets and the menu check run.
     */
    private void setData() {
        // Hidden up front because only the "Diary" branch below calls setLikeCommentData, which
        // shows the area again; every other activity type keeps it hidden.
        llLikeCommentLay.setVisibility(View.GONE);
        rvLikesView.setVisibility(View.GONE);
        rvCommentsView.setVisibility(View.GONE);

        if (mHistoryDetailsModel != null) {
            stCreatedOn = mHistoryDetailsModel.getCreatedOn();
        }

        // Same visibility rule as onPrepareOptionsMenu, repeated because the record, and with it
        // stCreatedOn, may arrive after the menu was prepared. The item needs the delete
        // permission and then either an admin profile or a post created today.
        if(item3 != null){
            item3.setVisible(false);
            if(((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.deleteapost))){
                if (currentSchool.isAdmin()) {
                    item3.setVisible(true);
                } else {
                    if (stCreatedOn != null) {
                        // createdOn must parse as a millisecond long; isToday compares it with the
                        // current day in the device time zone.
                        if (DateUtils.isToday(Long.parseLong(stCreatedOn))) {
                            item3.setVisible(true);
                        }
                    }
                }
            }
        }

        if (mHistoryDetailsModel != null) {
            // The edit button appears only for diary posts and only with the diary permission;
            // stActName is the "actName" argument, not the model's activity name.
            if (stActName.equals("Diary")) {
                if(((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.diary))){
                    fab.show();
                }else {
                    fab.hide();
                }
            } else {
                fab.hide();
            }

            String staffName = mHistoryDetailsModel.getTeachername();
            // Builds "Sent by <name> at <time>" and styles three ranges. "Sent by " is 8
            // characters, so with a 5-character name the ranges are 0..8, 8..13 and 13 to 13 plus
            // the date text length, which ends exactly at the string's end. createdOn must parse
            // as a long or this throws.
            String dateStr = " at " + formatDate(Long.parseLong(mHistoryDetailsModel.getCreatedOn()));
            SpannableString content = new SpannableString("Sent by " + staffName + dateStr);
            StyleSpan SS_Nor = new StyleSpan(R.font.poppins);
            content.setSpan(SS_Nor, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan SS_Price = new StyleSpan(R.font.poppins_bold);
            content.setSpan(SS_Price, 8, 8 + staffName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan SS_Nor2 = new StyleSpan(R.font.poppins);
            content.setSpan(SS_Nor2, 8 + staffName.length(), 8 + staffName.length() + dateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txSentDetails.setText(content);

            // Groups students per program for MainAdapter: each program becomes a HistoryDiaryM
            // key of type 1 mapped to its student list, and the header count sums all lists, so
            // groups of 3 and 2 students show "(5)".
            HashMap<HistoryDiaryM, List<HistoryDetailsModel.Students>> listChild = new HashMap<HistoryDiaryM, List<HistoryDetailsModel.Students>>();
            int childCount = 0;
            for (int i = 0; i < mHistoryDetailsModel.getStudentsInfo().size(); i++) {
                String stProgName = mHistoryDetailsModel.getStudentsInfo().get(i).getProgramname();
                HistoryDiaryM unit = new HistoryDiaryM();
                unit.setName(stProgName);
                unit.setType(1);

                listChild.put(unit, mHistoryDetailsModel.getStudentsInfo().get(i).getStudents());
                childCount = childCount + mHistoryDetailsModel.getStudentsInfo().get(i).getStudents().size();
            }
            txSelChildCount.setText("(" + String.valueOf(childCount) + ")");

            mHistoryDetailsAdapter = new MainAdapter(getActivity(), listChild);
            // Three columns, with the span width of each position delegated to the adapter's
            // getSpanCount.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mHistoryDetailsAdapter.getSpanCount(position);
                }
            });
            mChildsView.setLayoutManager(gridLayoutManager);
            mChildsView.setAdapter(mHistoryDetailsAdapter);
            mHistoryDetailsAdapter.notifyDataSetChanged();

            String stDetails;
            // Photo and video posts carry their text in the comments field, every other type in
            // details; null, empty or whitespace-only text hides the view.
            if (mHistoryDetailsModel.getActivityname().equals("Photo") || mHistoryDetailsModel.getActivityname().equals(getActivity().getString(R.string.activity_video))) {
                stDetails = mHistoryDetailsModel.getComments();
            } else {
                stDetails = mHistoryDetailsModel.getDetails();
            }

            if (stDetails != null && stDetails.trim().length() != 0) {
                txDetails.setVisibility(View.VISIBLE);
                txDetails.setText(stDetails);
                // Linkify makes URLs, emails and phone numbers in the text tappable; any failure
                // here is logged to Crashlytics and the plain text stays in place.
                try {
                    Linkify.addLinks(txDetails, Linkify.ALL);
                    txDetails.setLinksClickable(true);
                    txDetails.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
            } else {
                txDetails.setVisibility(View.GONE);
            }

            // Cleared first because setData can run repeatedly; without this each redraw would
            // append another copy of the middle block.
            mMiddleLayout.removeAllViews();
            View v = null;
            LayoutInflater inflater = null;
            if (getActivity() != null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each case sets the toolbar title from the model and, where a layout exists for
                // that type, inflates it into v. Diary, Star, Fee, Photo and Video inflate
                // nothing, so the middle area is hidden for them; an activity name matching no
                // case keeps the title set in onViewCreated.
                switch (mHistoryDetailsModel.getActivityname()) {
                    case "Observation": {
                        ((MainActivity) getActivity()).center_title1.setText("Observation");
                        if (inflater != null) {
                            v = inflater.inflate(R.layout.act_observation_details_lay, null);

                            TextView txEventTime = (TextView) v.findViewById(R.id.tx_event_time);
                            TextView txObserveTypeHeader = (TextView) v.findViewById(R.id.tx_observe_type_header);
                            TextView txObservationVal = (TextView) v.findViewById(R.id.tx_observation_val);

                            // Event time is an epoch-millisecond string shown as hour and minute
                            // only; a missing or non-numeric value makes parseLong throw.
                            txEventTime.setText(formatDate2(Long.parseLong(mHistoryDetailsModel.getEventtime())));

                            if (mHistoryDetailsModel.getObservationtype() != null && mHistoryDetailsModel.getObservationtype().size() > 0) {
                                // The list's toString gives "[a, b]"; stripping the brackets
                                // leaves "a, b" for display.
                                txObservationVal.setText(mHistoryDetailsModel.getObservationtype().toString().replace("[", "").replace("]", ""));
                                txObservationVal.setVisibility(View.VISIBLE);
                                txObserveTypeHeader.setVisibility(View.VISIBLE);
                            } else {
                                txObservationVal.setVisibility(View.GONE);
                                txObserveTypeHeader.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }

                    case "Food": {
                        String stItemType = mHistoryDetailsModel.getItemType();
                        ((MainActivity) getActivity()).center_title1.setText("Food" + " | " + stItemType);
                        if (inflater != null) {
                            v = inflater.inflate(R.layout.act_food_details_lay, null);

                            TextView txMealTypeVal = (TextView) v.findViewById(R.id.tx_meal_type_val);
                            TextView txEventTime = (TextView) v.findViewById(R.id.tx_event_time);

                            LinearLayout quaMealItemLay = (LinearLayout) v.findViewById(R.id.quant_meal_item_lay);
                            LinearLayout quantityLay = (LinearLayout) v.findViewById(R.id.quantity_lay);
                            LinearLayout mealItemsLay = (LinearLayout) v.findViewById(R.id.meal_items_lay);

                            TextView txQuantityVal = (TextView) v.findViewById(R.id.tx_quantity_val);
                            TextView txMealItemsVal = (TextView) v.findViewById(R.id.tx_mealItems_val);

                            txMealTypeVal.setText(mHistoryDetailsModel.getItemType() + " at");
                            txEventTime.setText(formatDate2(Long.parseLong(mHistoryDetailsModel.getEventtime())));

                            // Four cases: quantity and item names both present fill and show both
                            // rows; only one of them shows just that row; neither hides the whole
                            // quantity/items block.
                            if ((mHistoryDetailsModel.getQuantity() != null && !mHistoryDetailsModel.getQuantity().isEmpty()) && (mHistoryDetailsModel.getItemname() != null && mHistoryDetailsModel.getItemname().size() > 0)) {
                                txQuantityVal.setText(mHistoryDetailsModel.getQuantity());
                                String stMealItems = mHistoryDetailsModel.getItemname().toString().replace("[", "").replace("]", "");
                                txMealItemsVal.setText(stMealItems);
                                quantityLay.setVisibility(View.VISIBLE);
                                mealItemsLay.setVisibility(View.VISIBLE);
                                quaMealItemLay.setVisibility(View.VISIBLE);
                            } else if (mHistoryDetailsModel.getQuantity() != null && !mHistoryDetailsModel.getQuantity().isEmpty()) {
                                txQuantityVal.setText(mHistoryDetailsModel.getQuantity());
                                quantityLay.setVisibility(View.VISIBLE);
                                mealItemsLay.setVisibility(View.GONE);
                                quaMealItemLay.setVisibility(View.VISIBLE);
                            } else if (mHistoryDetailsModel.getItemname() != null && mHistoryDetailsModel.getItemname().size() > 0) {
                                String stMealItems = mHistoryDetailsModel.getItemname().toString().replace("[", "").replace("]", "");
                                txMealItemsVal.setText(stMealItems);
                                quantityLay.setVisibility(View.GONE);
                                mealItemsLay.setVisibility(View.VISIBLE);
                                quaMealItemLay.setVisibility(View.VISIBLE);
                            } else {
                                quaMealItemLay.setVisibility(View.GONE);
                            }
                        }

                        break;
                    }

                    case "Diary": {
                        String diaryType = mHistoryDetailsModel.getTypeofcommunication();
                        ((MainActivity) getActivity()).center_title1.setText("Diary" + " | " + diaryType);

                        // The notify-team rows are shown only when both the notify-team value and
                        // the diary action are non-empty.
                        if (mHistoryDetailsModel.getDiaryNotifyTeam() != null && !mHistoryDetailsModel.getDiaryNotifyTeam().isEmpty()) {
                            if(mHistoryDetailsModel.getDiaryAction() != null && !mHistoryDetailsModel.getDiaryAction().isEmpty()){
                                String visibility = mHistoryDetailsModel.getDiaryNotifyTeam();
                                // Maps the stored codes "0", "1" and "2" to their labels; any
                                // other value leaves the label text unchanged while the rows are
                                // still shown.
                                switch (visibility) {
                                    case "0":
                                        txSelNotiVal.setText("Only for me");
                                        break;
                                    case "1":
                                        txSelNotiVal.setText("Selected program's staff");
                                        break;
                                    case "2":
                                        txSelNotiVal.setText("Selected program's staff + admin");
                                        break;
                                }
                                mNotiHeaderLay.setVisibility(View.VISIBLE);
                                mNotiValLay.setVisibility(View.VISIBLE);
                            }else {
                                mNotiHeaderLay.setVisibility(View.GONE);
                                mNotiValLay.setVisibility(View.GONE);
                            }
                        } else {
                            mNotiHeaderLay.setVisibility(View.GONE);
                            mNotiValLay.setVisibility(View.GONE);
                        }

                        if(mHistoryDetailsModel.getDiaryAction() != null && !mHistoryDetailsModel.getDiaryAction().isEmpty()){
                            if(mHistoryDetailsModel.getDiarySubAction() != null && !mHistoryDetailsModel.getDiarySubAction().isEmpty()){
                                // The sub-action is a comma-separated list such as "C,LV". A
                                // string made only of commas splits into an empty array, which
                                // takes the branch that hides the options.
                                String[] diarySubAction = mHistoryDetailsModel.getDiarySubAction().split(",");
                                if(diarySubAction.length > 0){
                                    String stLike = null;
                                    String stComment = null;
                                    for (int k = 0; k < diarySubAction.length; k++) {
                                        String stSubAction = diarySubAction[k];
                                        // Codes of the same kind overwrite each other, so the last
                                        // one wins: "C,LV" shows "Comment" and "Like & see who all
                                        // Liked", while "L,LV" shows only the latter for likes and
                                        // hides the comment row.
                                        switch (stSubAction) {
                                            case "CC":
                                            case "C":
                                                stComment = "Comment";
                                                break;
                                            case "LC":
                                            case "L":
                                                stLike = "Like";
                                                break;
                                            case "CV":
                                                stComment = "Comment & view all the comments";
                                                break;
                                            case "LV":
                                                stLike = "Like & see who all Liked";
                                                break;
                                        }
                                    }
                                    if (stLike != null) {
                                        txLikeSelValType.setText(stLike);
                                        mLikeValLay.setVisibility(View.VISIBLE);
                                    } else {
                                        mLikeValLay.setVisibility(View.GONE);
                                    }

                                    if (stComment != null) {
                                        txCommentSelValType.setText(stComment);
                                        mCommentValLay.setVisibility(View.VISIBLE);
                                    } else {
                                        mCommentValLay.setVisibility(View.GONE);
                                    }

                                    mLikeCommentsOptionsHeaderLay.setVisibility(View.VISIBLE);
                                    mLikeCommentOptionsValLay.setVisibility(View.VISIBLE);

                                }else {
                                    mLikeCommentsOptionsHeaderLay.setVisibility(View.GONE);
                                    mLikeCommentOptionsValLay.setVisibility(View.GONE);
                                }
                            }else {
                                mLikeCommentsOptionsHeaderLay.setVisibility(View.GONE);
                                mLikeCommentOptionsValLay.setVisibility(View.GONE);
                            }
                        }else {
                            mLikeCommentsOptionsHeaderLay.setVisibility(View.GONE);
                            mLikeCommentOptionsValLay.setVisibility(View.GONE);
                        }

                        // The only call in setData that fills and shows the like/comment area; it
                        // runs even when the options rows above were hidden.
                        setLikeCommentData();
                        break;
                    }

                    case "Sleep": {
                        ((MainActivity) getActivity()).center_title1.setText("Sleep");
                        if (inflater != null) {
                            v = inflater.inflate(R.layout.act_sleep_details_lay, null);

                            LinearLayout startTimeLay = (LinearLayout) v.findViewById(R.id.start_time_lay);
                            LinearLayout endTimeLay = (LinearLayout) v.findViewById(R.id.end_time_lay);

                            TextView txSleepStartTimeVal = (TextView) v.findViewById(R.id.tx_sleep_start_time_val);
                            TextView txSleepEndTimeVal = (TextView) v.findViewById(R.id.tx_sleep_end_time_val);

                            if (mHistoryDetailsModel.getFromtime() != null && !mHistoryDetailsModel.getFromtime().isEmpty()) {
                                txSleepStartTimeVal.setText(mHistoryDetailsModel.getFromtime());
                                startTimeLay.setVisibility(View.VISIBLE);
                            } else {
                                startTimeLay.setVisibility(View.GONE);
                            }

                            if (mHistoryDetailsModel.getTotime() != null && !mHistoryDetailsModel.getTotime().isEmpty()) {
                                txSleepEndTimeVal.setText(mHistoryDetailsModel.getTotime());
                                endTimeLay.setVisibility(View.VISIBLE);
                            } else {
                                endTimeLay.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }

                    case "Potty": {
                        String pottyType = mHistoryDetailsModel.getDiaperstate();
                        ((MainActivity) getActivity()).center_title1.setText(pottyType + " | " + mHistoryDetailsModel.getDiapertype());
                        if (inflater != null) {
                            v = inflater.inflate(R.layout.act_potty_details_lay, null);

                            TextView txDiaperTypeVal = (TextView) v.findViewById(R.id.tx_dyper_type_val);
                            TextView txEventTime = (TextView) v.findViewById(R.id.tx_event_time);

                            // Diaper posts read "<type> diaper changed at"; otherwise the type
                            // picks "Peed at" or "pooed at", and an unlisted type keeps the
                            // layout's default text.
                            if (mHistoryDetailsModel.getDiaperstate().equals("Diaper")) {
                                txDiaperTypeVal.setText(mHistoryDetailsModel.getDiapertype() + " diaper changed at");
                            } else {
                                String pT = mHistoryDetailsModel.getDiapertype();
                                switch (pT) {
                                    case "Pee":
                                    case "Urine":
                                        txDiaperTypeVal.setText("Peed at");
                                        break;
                                    case "Poo":
                                    case "Bio-Mass":
                                        txDiaperTypeVal.setText("pooed at");
                                        break;
                                }
                            }

                            txEventTime.setText(formatDate2(Long.parseLong(mHistoryDetailsModel.getEventtime())));
                        }
                        break;
                    }

                    case "Health": {
                        String healthType = mHistoryDetailsModel.getHealthtype();
                        ((MainActivity) getActivity()).center_title1.setText("History" + " | " + healthType);
                        if (inflater != null) {
                            v = inflater.inflate(R.layout.act_health_details_lay, null);

                            TextView txHealthType = (TextView) v.findViewById(R.id.tx_health_type_detail);
                            TextView txEventTime = (TextView) v.findViewById(R.id.tx_event_time);

                            LinearLayout growthValuesLay = (LinearLayout) v.findViewById(R.id.growth_values_lay);
                            LinearLayout heightLay = (LinearLayout) v.findViewById(R.id.height_lay);
                            LinearLayout weightLay = (LinearLayout) v.findViewById(R.id.weight_lay);
                            LinearLayout headCircumLay = (LinearLayout) v.findViewById(R.id.head_circum_lay);

                            TextView txHeightVal = (TextView) v.findViewById(R.id.tx_height_val);
                            TextView txWeightVal = (TextView) v.findViewById(R.id.tx_weight_val);
                            TextView txHeadCircumVal = (TextView) v.findViewById(R.id.tx_head_circum_val);

                            // The phrase depends on the health type; any other type keeps the
                            // layout's default text.
                            String healthT = mHistoryDetailsModel.getHealthtype();
                            switch (healthT) {
                                case "Sick":
                                    txHealthType.setText("Sickness observed at");
                                    break;
                                case "Incident":
                                    txHealthType.setText("Incident happened at");
                                    break;
                                case "Medicine":
                                    txHealthType.setText("Medicine given at");
                                    break;
                                case "Growth":
                                    txHealthType.setText("Growth measured at");
                                    break;
                            }

                            txEventTime.setText(formatDate2(Long.parseLong(mHistoryDetailsModel.getEventtime())));

                            // Measurement rows exist only for "Growth": each of height, weight and
                            // head circumference shows when non-empty, and the enclosing block
                            // shows even if all three are empty.
                            if (mHistoryDetailsModel.getHealthtype().equals("Growth")) {
                                if (mHistoryDetailsModel.getHeight() != null && !mHistoryDetailsModel.getHeight().isEmpty()) {
                                    txHeightVal.setText(mHistoryDetailsModel.getHeight());
                                    heightLay.setVisibility(View.VISIBLE);
                                } else {
                                    heightLay.setVisibility(View.GONE);
                                }

                                if (mHistoryDetailsModel.getWeight() != null && !mHistoryDetailsModel.getWeight().isEmpty()) {
                                    txWeightVal.setText(mHistoryDetailsModel.getWeight());
                                    weightLay.setVisibility(View.VISIBLE);
                                } else {
                                    weightLay.setVisibility(View.GONE);
                                }

                                if (mHistoryDetailsModel.getHeadcircumference() != null && !mHistoryDetailsModel.getHeadcircumference().isEmpty()) {
                                    txHeadCircumVal.setText(mHistoryDetailsModel.getHeadcircumference());
                                    headCircumLay.setVisibility(View.VISIBLE);
                                } else {
                                    headCircumLay.setVisibility(View.GONE);
                                }

                                growthValuesLay.setVisibility(View.VISIBLE);
                            } else {
                                growthValuesLay.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }

                    case "Star":
                        // Star posts show "<startype> Star" as the title and have no middle block.
                        String startType = mHistoryDetailsModel.getStartype();
                        ((MainActivity) getActivity()).center_title1.setText(startType + " Star");
                        break;

                    case "Fee":
                        ((MainActivity) getActivity()).center_title1.setText("Fee Reminder");
                        break;

                    case "Photo":
                        ((MainActivity) getActivity()).center_title1.setText("Photos");
                        break;

                    case "Video":
                        ((MainActivity) getActivity()).center_title1.setText("Videos");
                        break;

                    case "Play & Learn": {
                        ((MainActivity) getActivity()).center_title1.setText("Play & Learn");
                        if (inflater != null) {
                            v = inflater.inflate(R.layout.act_play_learn_details_lay, null);

                            TextView txActTypeVal = (TextView) v.findViewById(R.id.tx_act_type_val);
                            LinearLayout activityNameLay = (LinearLayout) v.findViewById(R.id.activity_name_lay);
                            TextView txActNameVal = (TextView) v.findViewById(R.id.tx_act_name_val);
                            LinearLayout timingsLay = (LinearLayout) v.findViewById(R.id.timings_lay);
                            LinearLayout startTimeLay = (LinearLayout) v.findViewById(R.id.start_time_lay);
                            LinearLayout endTimeLay = (LinearLayout) v.findViewById(R.id.end_time_lay);

                            TextView txPnlStartTimeVal = (TextView) v.findViewById(R.id.tx_PNL_start_time_val);
                            TextView txPnlEndTimeVal = (TextView) v.findViewById(R.id.tx_PNL_end_time_val);

                            txActTypeVal.setText(mHistoryDetailsModel.getPlayactivities());

                            // Sub-activities are shown comma-separated after stripping the
                            // brackets from the list's toString.
                            if (mHistoryDetailsModel.getSubactivity() != null && !mHistoryDetailsModel.getSubactivity().isEmpty()) {
                                txActNameVal.setText(mHistoryDetailsModel.getSubactivity().toString().replace("[", "").replace("]", ""));
                                activityNameLay.setVisibility(View.VISIBLE);
                            } else {
                                activityNameLay.setVisibility(View.GONE);
                            }

                            // Same four-way pattern as Food: both times, only start, only end, or
                            // neither, which hides the timings block.
                            if ((mHistoryDetailsModel.getFromtime() != null && !mHistoryDetailsModel.getFromtime().isEmpty()) && (mHistoryDetailsModel.getTotime() != null && !mHistoryDetailsModel.getTotime().isEmpty())) {
                                txPnlStartTimeVal.setText(mHistoryDetailsModel.getFromtime());
                                txPnlEndTimeVal.setText(mHistoryDetailsModel.getTotime());
                                startTimeLay.setVisibility(View.VISIBLE);
                                endTimeLay.setVisibility(View.VISIBLE);
                                timingsLay.setVisibility(View.VISIBLE);
                            } else if (mHistoryDetailsModel.getFromtime() != null && !mHistoryDetailsModel.getFromtime().isEmpty()) {
                                txPnlStartTimeVal.setText(mHistoryDetailsModel.getFromtime());
                                startTimeLay.setVisibility(View.VISIBLE);
                                endTimeLay.setVisibility(View.GONE);
                                timingsLay.setVisibility(View.VISIBLE);
                            } else if (mHistoryDetailsModel.getTotime() != null && !mHistoryDetailsModel.getTotime().isEmpty()) {
                                txPnlEndTimeVal.setText(mHistoryDetailsModel.getTotime());
                                startTimeLay.setVisibility(View.GONE);
                                endTimeLay.setVisibility(View.VISIBLE);
                                timingsLay.setVisibility(View.VISIBLE);
                            } else {
                                timingsLay.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                }
            }

            // Only types that inflated a layout show the middle area.
            if (v != null) {
                mMiddleLayout.addView(v);
                mMiddleLayout.setVisibility(View.VISIBLE);
            } else {
                mMiddleLayout.setVisibility(View.GONE);
            }

            // Cleared before refilling so repeated setData calls don't duplicate attachments.
            attachPhotosList.clear();
            otherAttachList.clear();
            if (mHistoryDetailsModel.getAttachments() != null && mHistoryDetailsModel.getAttachments().size() > 0) {
                for (Attachments attachments : mHistoryDetailsModel.getAttachments()) {
                    AttachModel uu = new AttachModel();
                    uu.setPath(attachments.getPath());
                    uu.setType(attachments.getType());

                    // The attachment type must be non-null for this comparison; exactly "image"
                    // goes to the photo grid, any other type to the document list.
                    if (attachments.getType().equals("image")) {
                        attachPhotosList.add(uu);
                    } else {
                        otherAttachList.add(uu);
                    }
                }

                // The photo grid and the document list are each shown only when their split list
                // is non-empty.
                if (attachPhotosList.size() > 0) {
                    mAttachListPhotosView.setHasFixedSize(true);
                    // The column count comes from Utility.calculateNoOfColumns for the current
                    // screen.
                    int columns = Utility.calculateNoOfColumns(getActivity(), 91, 52);
                    GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), columns);
                    mAttachListPhotosView.setLayoutManager(layoutManager1);
                    attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, null);
                    mAttachListPhotosView.setAdapter(attachAdapter);
                    attachAdapter.notifyDataSetChanged();
                    mAttachListPhotosView.setVisibility(View.VISIBLE);
                } else {
                    mAttachListPhotosView.setVisibility(View.GONE);
                }

                if (otherAttachList.size() > 0) {
                    mAttachListOthersView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    mAttachListOthersView.setLayoutManager(layoutManager);
                    otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachList, null);
                    mAttachListOthersView.setAdapter(otherAttachDisplayAdapter);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                    mAttachListOthersView.setVisibility(View.VISIBLE);
                } else {
                    mAttachListOthersView.setVisibility(View.GONE);
                }

                // The separator shows whenever there is at least one attachment of either kind.
                mAttachSep.setVisibility(View.VISIBLE);
            } else {
                mAttachListOthersView.setVisibility(View.GONE);
                mAttachListPhotosView.setVisibility(View.GONE);
                mAttachSep.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats an epoch-millisecond time as 12-hour "hh:mm aa, dd MMM yyyy" in the device time
     * zone, with US month names and AM/PM markers; used for the sender line and for comment and
     * reply times.
     */
    private String formatDate(long timeStamp) {
        DateFormat formatter = new SimpleDateFormat("hh:mm aa, dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return formatter.format(calendar.getTime());
    }

    /**
     * Same conversion but keeps only the 12-hour time and AM/PM marker, used for event times
     * within the day.
     */
    private String formatDate2(long timeStamp) {
        DateFormat formatter = new SimpleDateFormat("hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return formatter.format(calendar.getTime());
    }

    /**
     * Fetches the record. Without a connection a snackbar is shown and nothing else happens;
     * otherwise a progress dialog opens and a GET with the school id and record id in the path is
     * sent under the tag "historyDetails", whose response is handled in notifySuccess.
     */
    private void calApi() {
        if (getActivity() != null) {
            try {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(Request.Method.GET, "https://api.school-portal.example/Prod/api/History_Detail_Activity_Info/" + currentSchool.getSchoolid() + "/" + stHistoryID, null, "historyDetails", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view field; must run before setData, which assumes these are non-null.
     */
    private void initView(View view) {
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        txSentDetails = (TextView) view.findViewById(R.id.tx_sent_details);
        childHeaderLay = (LinearLayout) view.findViewById(R.id.child_header_lay);
        imgChildArrow = (ImageView) view.findViewById(R.id.ic_arrow);
        txSelChildCount = (TextView) view.findViewById(R.id.sel_child_count);
        mChildsView = (RecyclerView) view.findViewById(R.id.childs_view);
        mMiddleLayout = (LinearLayout) view.findViewById(R.id.middle_lay);
        txDetails = (TextView) view.findViewById(R.id.tx_details);

        mAttachListOthersView = (RecyclerView) view.findViewById(R.id.attach_list_others);
        mAttachListPhotosView = (RecyclerView) view.findViewById(R.id.attach_list_photos);
        mAttachSep = view.findViewById(R.id.atach_sep_lay);

        mNotiHeaderLay = (LinearLayout) view.findViewById(R.id.noti_header_lay);
        mNotiValLay = (LinearLayout) view.findViewById(R.id.noti_val_lay);
        txSelNotiVal = (TextView) view.findViewById(R.id.tx_sel_noti);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        llLikeCommentLay = (LinearLayout) view.findViewById(R.id.like_comment_lay);
        llLikeLay = (LinearLayout) view.findViewById(R.id.like_layout);
        llCommentLay = (LinearLayout) view.findViewById(R.id.comment_lay);

        txLikeCount = (CustomFontTextView) view.findViewById(R.id.like_count);
        txCommentCount = (CustomFontTextView) view.findViewById(R.id.comment_count);

        rvCommentsView = (RecyclerView) view.findViewById(R.id.comments_view);
        LinearLayoutManager rvCommentsViewlayoutManager = new LinearLayoutManager(getActivity());
        rvCommentsViewlayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvCommentsView.setLayoutManager(rvCommentsViewlayoutManager);
        // The sectioned adapter is created once per view; setFinalSections clears and refills its
        // sections on each redraw.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        rvCommentsView.setAdapter(sectionAdapter);

        rvLikesView = (RecyclerView) view.findViewById(R.id.likes_view);
        LinearLayoutManager rvLikesViewlayoutManager = new LinearLayoutManager(getActivity());
        rvLikesViewlayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvLikesView.setLayoutManager(rvLikesViewlayoutManager);
        // The adapter receives the diaryLikesList field itself; setLikeCommentData clears and
        // refills that same list and setLikesData passes it again through setData.
        mLikesAdapter = new LikesAdapter(getActivity(), diaryLikesList);
        rvLikesView.setAdapter(mLikesAdapter);

        emptyText = (TextView) view.findViewById(R.id.default_text);

        commentSelHint = view.findViewById(R.id.comment_sel_hint);
        likeSelHint = view.findViewById(R.id.like_sel_hint);
        sendCommentLayout = view.findViewById(R.id.reply_lay);
        etReplyText = view.findViewById(R.id.comment);
        imgSend = view.findViewById(R.id.img_send);

        mLikeCommentsOptionsHeaderLay = (LinearLayout) view.findViewById(R.id.like_comment_header_lay);
        mLikeCommentOptionsValLay = (LinearLayout) view.findViewById(R.id.like_comment_val_lay);
        mLikeValLay = (LinearLayout) view.findViewById(R.id.like_val_lay);
        mCommentValLay = (LinearLayout) view.findViewById(R.id.comment_val_lay);
        txLikeSelValType = (TextView) view.findViewById(R.id.tx_sel_like_type);
        txCommentSelValType = (TextView) view.findViewById(R.id.tx_sel_comment_type);
    }

    /**
     * Success handler for every request this fragment sends. It closes the progress dialog first,
     * then ignores responses whose "status" is false. "historyDetails" replaces the model and
     * redraws, "deleteAct" confirms and leaves the screen, and any other tag ("AorE" and "delete")
     * parses the returned reactions into the existing model and redraws.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        JSONObject jsonObject = (JSONObject) response;
        try {
            boolean stStatus = jsonObject.getBoolean("status");
            if (stStatus) {
                if (requestType.equals("historyDetails")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<HistoryDetailsModel>() {
                    }.getType();
                    // Gson maps the "details" object onto HistoryDetailsModel.
                    mHistoryDetailsModel = gson.fromJson(jsonObject1.toString(), type);
                    if (mHistoryDetailsModel != null) {
                        // setData needs the activity for resources and permissions, so a response
                        // arriving after detach stores the model without drawing it.
                        if(getActivity() != null){
                            // Picks the starting tab from the diary action: "Like" opens likes,
                            // any other non-empty value opens comments, and an empty or missing
                            // action keeps the current choice.
                            if(mHistoryDetailsModel.getDiaryAction() != null && !mHistoryDetailsModel.getDiaryAction().isEmpty()){
                                if(mHistoryDetailsModel.getDiaryAction().equals("Like")){
                                    isCommentSelected = false;
                                }else if(mHistoryDetailsModel.getDiaryAction().equals("Comment")){
                                    isCommentSelected = true;
                                }else {
                                    isCommentSelected = true;
                                }
                            }
                            setData();
                        }
                    }
                } else if(requestType.equals("deleteAct")){
                    // Leaves this screen through the activity once the post is deleted.
                    AppController.getInstance().setToast("Successfully deleted");
                    if(getActivity() != null){
                        ((MainActivity) getActivity()).safelyPopUpTransact("Act deleted");
                    }
                }else {
                    // Comment responses return the record's updated reactions; only diaryResponse
                    // is copied into the existing model, so this path needs a model loaded by an
                    // earlier "historyDetails" fetch.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ActivityData>() {
                    }.getType();
                    ActivityData data = gson.fromJson(jsonObject1.toString(), type);
                    mHistoryDetailsModel.setDiaryResponse(data.getDiaryResponse());
                    setData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failures show the activity's snackbar. Server errors parse the body as JSON: status
     * 498 starts the activity's logout call, otherwise the body's "message" is toasted. A body
     * that is not JSON or lacks "message" stops before the status check, so nothing is shown; all
     * other error types are ignored.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // networkResponse carries the raw body bytes, decoded here as UTF-8.
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int errorCode = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                String errorMessage = data.getString("message");
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (errorMessage != null) {
                    AppController.getInstance().setToast(errorMessage);
                }
            } catch (JSONException jsonException) {
            }
        }
    }

    /**
     * Caches the delete item and applies the visibility rule: hidden by default, shown only with
     * the delete permission and then either for admins or for a post whose creation time falls
     * today. Before the fetch stCreatedOn comes from the arguments, and setData repeats the rule
     * once the model arrives. Clicks are taken from the item's action view, which must exist for
     * the listener to be set.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        item3 = menu.findItem(R.id.menu_delete_);

        if(getActivity() != null){
            item3.setVisible(false);
            if(((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.deleteapost))){
                if (currentSchool.isAdmin()) {
                    item3.setVisible(true);
                } else {
                    if (stCreatedOn != null) {
                        if (DateUtils.isToday(Long.parseLong(stCreatedOn))) {
                            item3.setVisible(true);
                        }
                    }
                }
            }
        }

        item3.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeleteAlertPopUp();
            }
        });
    }

    /**
     * Asks for confirmation before deleting the whole post. Confirming closes the dialog and, when
     * online, sends a PUT under the tag "deleteAct"; offline it shows the snackbar. Cancel only
     * closes the dialog.
     */
    private void setDeleteAlertPopUp() {
        if (getActivity() != null) {
            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            // Transparent window background and wrap-content size let the layout's own shape show,
            // centered on screen.
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            deleteDialog.getWindow().setGravity(Gravity.CENTER);
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button buttonOk = (Button) deleteDialog.findViewById(R.id.buttonok);
            Button buttonExit = (Button) deleteDialog.findViewById(R.id.buttonexit);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    if(getActivity() != null){
                        // The body names the school, the record id and the current profile id as
                        // "deletedBy".
                        JSONObject paramObject = new JSONObject();
                        try {
                            paramObject.put("schoolid", currentSchool.getSchoolid());
                            paramObject.put("id", stHistoryID);
                            paramObject.put("deletedBy", currentSchool.get_id());

                            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                VolleyService mVolleyService = new VolleyService(HistoryItemDetailsFrag.this);
                                mVolleyService.tokenBase(Request.Method.PUT, "https://api.school-portal.example/Prod/api/delete_activity", paramObject, "deleteAct", userdata.getToken());
                            } else {
                                ((MainActivity) getActivity()).showSnack();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });

            // Showing a dialog for a finishing activity would fail, so it is skipped then.
            if (getActivity() != null && !getActivity().isFinishing()) {
                deleteDialog.show();
            }
        }
    }

    /**
     * Closes the progress dialog and the delete dialog, both of which belong to the activity
     * window, so neither stays on screen after this view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if(deleteDialog != null){
            if(deleteDialog.isShowing()){
                deleteDialog.dismiss();
            }
        }
    }

    /**
     * Both codes re-fetch the record; 252, the code goToEdit registers, also sets isRefresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 254 || requestCode == 252){
            if(requestCode == 252){
                isRefresh = true;
            }
            calApi();
        }
    }

    /**
     * Splits the model's diary responses into visible comments and likes, shows both counts and
     * draws the selected tab. Entries typed "Comment" count unless their status is "2"; every
     * other type counts as a like, whatever its status. For example 3 comments, one of status "2",
     * plus 2 likes show 2 and 2. With no diary action the whole area and the empty text are
     * hidden.
     */
    private void setLikeCommentData() {
        diaryCommentsList.clear();
        diaryLikesList.clear();
        if(mHistoryDetailsModel.getDiaryAction() != null && !mHistoryDetailsModel.getDiaryAction().isEmpty()) {
            llLikeCommentLay.setVisibility(View.VISIBLE);
            int likesCount = 0, commentCount = 0;
            // A missing or empty response list leaves both counts at 0, while the area and both
            // tabs are still shown.
            if (mHistoryDetailsModel.getDiaryResponse() != null && !mHistoryDetailsModel.getDiaryResponse().isEmpty()) {
                for (ActivityData.DiaryResponse unit : mHistoryDetailsModel.getDiaryResponse()) {
                    if (unit.getType().equals("Comment")) {
                        if (!unit.getStatus().equals("2")) {
                            commentCount = commentCount + 1;
                            diaryCommentsList.add(unit);
                        }
                    } else {
                        likesCount = likesCount + 1;
                        diaryLikesList.add(unit);
                    }
                }
            }

            txLikeCount.setText(String.valueOf(likesCount));
            txLikeCount.setVisibility(View.VISIBLE);

            txCommentCount.setText(String.valueOf(commentCount));
            txCommentCount.setVisibility(View.VISIBLE);
            llLikeLay.setVisibility(View.VISIBLE);
            llCommentLay.setVisibility(View.VISIBLE);

            // Redraws the tab chosen in notifySuccess or by the last tab click.
            if (isCommentSelected) {
                setFinalSections();
            } else {
                setLikesData();
            }
        }else {
            llLikeCommentLay.setVisibility(View.GONE);
            rvCommentsView.setVisibility(View.GONE);
            rvLikesView.setVisibility(View.GONE);
            llLikeLay.setVisibility(View.GONE);
            llCommentLay.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the likes tab: hides the comment list and reply box, clears the comment sections, and
     * either lists the likes or shows an empty message. "No Likes yet!" appears when the diary
     * action is set and is not "Comment"; otherwise the message says likes were not allowed.
     */
    private void setLikesData() {
        rvCommentsView.setVisibility(View.GONE);
        likeSelHint.setVisibility(View.VISIBLE);
        commentSelHint.setVisibility(View.GONE);
        sendCommentLayout.setVisibility(View.GONE);
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
        }
        // Likes are listed only when the adapter exists and the split list is non-empty.
        if (mLikesAdapter != null && diaryLikesList.size() > 0) {
            rvLikesView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            mLikesAdapter.setData(getActivity(), diaryLikesList);
        } else {
            rvLikesView.setVisibility(View.GONE);
            if(mHistoryDetailsModel.getDiaryAction() != null && !mHistoryDetailsModel.getDiaryAction().isEmpty() && !mHistoryDetailsModel.getDiaryAction().equals("Comment")){
                emptyText.setText("No Likes yet!");
            }else {
                emptyText.setText("You didn't allow Parents to Like this post");
            }
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the comments tab by rebuilding one section per visible comment, ordered by comment
     * time, each with its replies of status other than "2" ordered by reply time. Replies are
     * removed from, and sorted inside, the reply lists of the response objects themselves, so the
     * model changes too. After the build it scrolls to the comment named by stCommentID, if any.
     */
    private void setFinalSections() {
        commentSelHint.setVisibility(View.VISIBLE);
        likeSelHint.setVisibility(View.GONE);
        rvLikesView.removeAllViews();
        rvLikesView.setVisibility(View.GONE);
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
            if (diaryCommentsList.size() > 0) {
                emptyText.setVisibility(View.GONE);
                // Sorted in place, so diaryCommentsList keeps this order for the scroll position
                // worked out below.
                Collections.sort(diaryCommentsList, new CustomComparator());
                for (int i = 0; i < diaryCommentsList.size(); i++) {
                    if (diaryCommentsList.get(i).getReplies().size() > 0) {
                        // Iterates over a copy while removing from the original list, so removals
                        // don't shift the indices still to be visited.
                        List<ActivityData.Replies> list = new ArrayList<>();
                        list.addAll(diaryCommentsList.get(i).getReplies());
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).getStatus().equals("2")) {
                                diaryCommentsList.get(i).getReplies().remove(list.get(j));
                            }
                        }
                        Collections.sort(diaryCommentsList.get(i).getReplies(), new CustomComparator2());
                    }
                    // Each section keeps a reference to its response object, so the header and
                    // reply binders read the reply list as filtered and sorted just above.
                    sectionAdapter.addSection(new ExpandableSection(diaryCommentsList.get(i)));
                }

                rvCommentsView.setVisibility(View.VISIBLE);
                // Sections were replaced wholesale, so a full data-set refresh is needed.
                sectionAdapter.notifyDataSetChanged();

                if(stCommentID != null && !stCommentID.isEmpty()){
                    // Adapter position of the target comment: each section is one header plus its replies
                    int scrollPos = -1;
                    // For comments A with 2 replies, B with none and target C: A's header is 0,
                    // its replies 1 and 2, B is 3, and the loop stops with C at 4. If no id
                    // matches, the value ends on the last row's position.
                    for (int a = 0; a < diaryCommentsList.size(); a++) {
                        scrollPos = scrollPos + 1;
                        if (stCommentID.equals(diaryCommentsList.get(a).get_id())) {
                            break;
                        }
                        int h_h = diaryCommentsList.get(a).getReplies().size();
                        scrollPos = scrollPos + h_h;
                    }

                    if (scrollPos != -1) {
                        if (rvCommentsView != null) {
                            final int finalScrollPos = scrollPos;
                            // Posted so the rows have been laid out; the target is the list's own
                            // top plus that row's offset inside it, and nothing happens if no
                            // child exists at that index.
                            rvCommentsView.post(() -> {
                                if (rvCommentsView != null && rvCommentsView.getChildAt(finalScrollPos) != null) {
                                    float month = rvCommentsView.getY() + rvCommentsView.getChildAt(finalScrollPos).getY();
                                    mNestedScrollView.smoothScrollTo(0, (int) month);
                                }
                            });
                        }
                    }

                    // Cleared after one use so later redraws don't scroll again.
                    stCommentID = null;
                }
            } else {
                rvCommentsView.setVisibility(View.GONE);
                // "No comments yet!" appears when the diary action is set and is not "Like";
                // otherwise the message says comments were not allowed.
                if(mHistoryDetailsModel.getDiaryAction() != null && !mHistoryDetailsModel.getDiaryAction().isEmpty() && !mHistoryDetailsModel.getDiaryAction().equals("Like")){
                    emptyText.setText("No comments yet!");
                }else {
                    emptyText.setText("You didn't allow Parents to comment on this post");
                }
                emptyText.setVisibility(View.VISIBLE);
                sectionAdapter.notifyDataSetChanged();
            }
        } else {
            rvCommentsView.setVisibility(View.GONE);
            if(mHistoryDetailsModel.getDiaryAction() != null && !mHistoryDetailsModel.getDiaryAction().isEmpty() && !mHistoryDetailsModel.getDiaryAction().equals("Like")){
                emptyText.setText("No comments yet!");
            }else {
                emptyText.setText("You didn't allow Parents to comment on this post");
            }
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders comments by their updated-on strings with case-insensitive string comparison, which
     * is oldest first when the strings are millisecond values of equal length.
     */
    private class CustomComparator implements Comparator<ActivityData.DiaryResponse> {
        @Override
        public int compare(ActivityData.DiaryResponse o1, ActivityData.DiaryResponse o2) {
            return o1.getCommentUpdatedOn().compareToIgnoreCase(o2.getCommentUpdatedOn());
        }
    }

    /**
     * Same ordering for replies, by reply updated-on.
     */
    private class CustomComparator2 implements Comparator<ActivityData.Replies> {
        @Override
        public int compare(ActivityData.Replies o1, ActivityData.Replies o2) {
            return o1.getReplyUpdatedOn().compareToIgnoreCase(o2.getReplyUpdatedOn());
        }
    }

    /**
     * One section of the comment list: the comment is the header row, built from comment_item_lay,
     * and its replies are the item rows, built from reply_item_lay.
     */
    private class ExpandableSection extends Section {
        boolean expanded = true;
        private ActivityData.DiaryResponse diaryResponse;

        public ExpandableSection(ActivityData.DiaryResponse diaryResponse) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.reply_item_lay)
                    .headerResourceId(R.layout.comment_item_lay)
                    .build());
            this.diaryResponse = diaryResponse;
        }

        @Override
        public int getContentItemsTotal() {
            // expanded starts true, so each section shows all of its replies.
            return expanded ? diaryResponse.getReplies().size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * Binds one reply; position indexes this comment's reply list. Staff replies show their
         * name, others read "<child>'s <relation> <name>" with fallbacks "Child", "Parent" and an
         * empty name. A non-null color code must be a format Color.parseColor accepts.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            ActivityData.Replies unit = diaryResponse.getReplies().get(position);
            String color = unit.getColorcode();
            if (color != null) {
                itemHolder.txPersonName.setTextColor(Color.parseColor(color));
            }else {
                itemHolder.txPersonName.setTextColor(Color.parseColor("#555555"));
            }

            if(unit.getRole().equals("Staff")){
                itemHolder.txPersonName.setText(unit.getName());
            }else {
                String studentName = unit.getChildName() != null ? unit.getChildName() : "Child";
                String relation = unit.getRelation() != null ? unit.getRelation() : "Parent";
                String parentName = unit.getName() != null ? unit.getName() : "";
                String response = studentName + "'s " + relation + " " + parentName;
                itemHolder.txPersonName.setText(response);
            }

            // A reply starting with "@" gets its first word in the accent color and the rest in
            // gray, so "@name thanks" colors "@name". Text is HTML-escaped before being wrapped in
            // font tags so user characters stay literal; the trimmed reply must be non-empty for
            // charAt(0).
            String originalText = unit.getComment().trim();
            if (originalText.charAt(0) == '@') {
                if (originalText.contains(" ")) {
                    String firstWord = originalText.substring(0, originalText.indexOf(' '));    //Get 1st word
                    String remainingWords = originalText.substring(originalText.indexOf(' ') + 1);

                    itemHolder.txMsg.setText(Html.fromHtml(
                            "<font color=#48CFAE>" + TextUtils.htmlEncode(firstWord) + " </font><font color=#555555>" + TextUtils.htmlEncode(remainingWords) + "</font>"));
                } else {
                    itemHolder.txMsg.setText(Html.fromHtml(
                            "<font color=#48CFAE>" + TextUtils.htmlEncode(originalText) + "</font>"));
                }
            } else {
                itemHolder.txMsg.setText(Html.fromHtml(
                        "<font color=#555555>" + TextUtils.htmlEncode(originalText) + "</font>"));
            }

            // Reply time uses the full date-time format; reply updated-on must parse as a long.
            itemHolder.txTime.setText(formatDate(Long.parseLong(unit.getReplyUpdatedOn())));

            // Under a comment whose status is "0" the menu dots show and the hide hint appears
            // only when the reply's own status differs from "0"; under any other comment status
            // the dots are hidden and the hint always shows.
            if (diaryResponse.getStatus().equals("0")) {
                itemHolder.imgMenu.setVisibility(View.VISIBLE);
                if (unit.getStatus().equals("0")) {
                    itemHolder.hideHint.setVisibility(View.GONE);
                } else {
                    itemHolder.hideHint.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.imgMenu.setVisibility(View.GONE);
                itemHolder.hideHint.setVisibility(View.VISIBLE);
            }

            // Tapping a reply opens the options menu only while its comment has status "0".
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (diaryResponse.getStatus().equals("0")) {
                        setOptionsPopUp(diaryResponse, position, itemHolder.imgMenu);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Binds the comment header with the same author fallbacks and color rule as replies; the
         * time comes from the comment's updated-on milliseconds.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            String studentName = diaryResponse.getChildName() != null ? diaryResponse.getChildName() : "Child";
            String relation = diaryResponse.getParentRelation() != null ? diaryResponse.getParentRelation() : "Parent";
            String parentName = diaryResponse.getParentName() != null ? diaryResponse.getParentName() : "";
            String color = diaryResponse.getColorcode();
            if (color != null) {
                headerHolder.txPersonName.setTextColor(Color.parseColor(diaryResponse.getColorcode()));
            } else {
                headerHolder.txPersonName.setTextColor(Color.parseColor("#555555"));
            }
            String response = studentName + "'s " + relation + " " + parentName;
            headerHolder.txPersonName.setText(response);
            headerHolder.txMsg.setText(diaryResponse.getComment());
            headerHolder.txTime.setText(formatDate(Long.parseLong(diaryResponse.getCommentUpdatedOn())));

            // The hide hint shows whenever the comment's status is not "0".
            if (diaryResponse.getStatus().equals("0")) {
                headerHolder.hideHint.setVisibility(View.GONE);
            } else {
                headerHolder.hideHint.setVisibility(View.VISIBLE);
            }

            headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Header taps always open the menu, with position -1 marking the comment
                    // itself rather than a reply.
                    setOptionsPopUp(diaryResponse, -1, headerHolder.imgMenu);
                }
            });
        }

        /**
         * Holders for reply and header rows bind the same five view ids from their respective
         * layouts.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView txPersonName, txMsg, txTime;
            private ImageView imgMenu;
            private LinearLayout hideHint;

            ItemViewHolder(View itemView) {
                super(itemView);
                txPersonName = (TextView) itemView.findViewById(R.id.person_name);
                txMsg = (TextView) itemView.findViewById(R.id.msg);
                txTime = (TextView) itemView.findViewById(R.id.time);
                imgMenu = (ImageView) itemView.findViewById(R.id.dots_menu);
                hideHint = (LinearLayout) itemView.findViewById(R.id.hide_lay);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView txPersonName, txMsg, txTime;
            private ImageView imgMenu;
            private LinearLayout hideHint;

            HeaderViewHolder(View itemView) {
                super(itemView);
                txPersonName = (TextView) itemView.findViewById(R.id.person_name);
                txMsg = (TextView) itemView.findViewById(R.id.msg);
                txTime = (TextView) itemView.findViewById(R.id.time);
                imgMenu = (ImageView) itemView.findViewById(R.id.dots_menu);
                hideHint = (LinearLayout) itemView.findViewById(R.id.hide_lay);
            }
        }
    }

    /**
     * Builds the three-dot menu for a comment (position -1) or one of its replies and routes each
     * choice. For a comment, edit is removed along with whichever of hide or unhide does not fit
     * its status. A reply with status "0" loses unhide, and edit too unless the current profile id
     * equals the reply's id; any other reply status removes hide, edit and reply.
     */
    private void setOptionsPopUp(ActivityData.DiaryResponse diaryResponse, int position, ImageView imgMenu) {
        PopupMenu popup = new PopupMenu(getActivity(), imgMenu);//popup is the instance of popupmenu
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.comment_menu, popup.getMenu());

        if (position == -1) {
            if (diaryResponse.getStatus().equals("0")) {
                popup.getMenu().findItem(R.id.action_unhide).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.action_hide).setVisible(false);
            }
            popup.getMenu().findItem(R.id.action_edit).setVisible(false);
        } else {
            ActivityData.Replies unit = diaryResponse.getReplies().get(position);
            if (unit.getStatus().equals("0")) {
                popup.getMenu().findItem(R.id.action_unhide).setVisible(false);
                if (!currentSchool.get_id().equals(unit.getId())) {
                    popup.getMenu().findItem(R.id.action_edit).setVisible(false);
                }
            } else {
                popup.getMenu().findItem(R.id.action_hide).setVisible(false);
                popup.getMenu().findItem(R.id.action_edit).setVisible(false);
                popup.getMenu().findItem(R.id.action_reply).setVisible(false);
            }
        }

        // Forces menu icons to be shown through the popup's internal helper
        try {
            Field fieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            fieldPopup.setAccessible(true);
            Object menuPopupHelper = fieldPopup.get(popup);
            Class<?> classPopupHelper = menuPopupHelper.getClass();
            Method setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", new Class[]{boolean.class});
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            // If the field or method cannot be reached, the error is printed and the menu still
            // shows, just without forced icons.
            e.printStackTrace();
        }
        // The popup is not shown while the activity is finishing.
        if (!getActivity().isFinishing()) {
            popup.show();
        }

        // Edit and reply open the reply box in modes 1 and 2, hide and delete ask for confirmation
        // first with status 1 and 2, and unhide sends status 0 immediately.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        setCommentText(diaryResponse, position, 1);
                        break;
                    case R.id.action_hide:
                        setAlertPopUp(diaryResponse, position, 1);
                        break;
                    case R.id.action_unhide:
                        updateRorCStatus(diaryResponse, position, 0);
                        break;
                    case R.id.action_reply:
                        setCommentText(diaryResponse, position, 2);
                        break;
                    case R.id.action_delete:
                        setAlertPopUp(diaryResponse, position, 2);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Confirmation step for hide (status 1) and delete (status 2): picks the message from the
     * status and from whether position marks the comment or a reply, then calls updateRorCStatus
     * only after OK.
     */
    private void setAlertPopUp(ActivityData.DiaryResponse diaryResponse, int position, int status) {
        String message = "";
        if (status == 2) {
            if (position == -1) {
                message = "You are about to delete the comment and replies to it";
            } else {
                message = "You are about to delete the reply";
            }
        } else {
            message = "This message will be hidden to parents";
        }
        if (getActivity() != null) {
            dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
                @Override
                public void onClickOk() {
                    dataLostPop.dismissDilog();
                    updateRorCStatus(diaryResponse, position, status);
                }
            }, false);
            if (getActivity() != null && !getActivity().isFinishing()) {
                dataLostPop.show();
            }
            dataLostPop.setHeadeandMsg("Alert", message, 1);
        }
    }

    /**
     * Opens the reply box in edit mode (postStatus 1, prefilled with the reply's current text) or
     * reply mode (2, prefilled with "@<name> " of the reply author or of the comment's parent).
     * Edit is offered only for replies, so position is a reply index in mode 1. Send trims the
     * text, hides the box and submits only non-empty text.
     */
    private void setCommentText(ActivityData.DiaryResponse diaryResponse, int position, int postStatus) {

        etReplyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                // Keeps the send icon dimmed and unclickable while the box is empty.
                if (text.length() > 0) {
                    imgSend.setClickable(true);
                    imgSend.setImageAlpha(255);
                } else if (text.length() == 0) {
                    imgSend.setClickable(false);
                    imgSend.setImageAlpha(4);
                }
            }
        });

        // Clearing after the watcher is attached sets the disabled state; the prefill below then
        // enables it again.
        etReplyText.setText("");
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stvalue = etReplyText.getText().toString().trim();
                sendCommentLayout.setVisibility(View.GONE);
                if (stvalue.length() > 0) {
                    calDiaryCommentApi(stvalue, diaryResponse, position, postStatus);
                }
            }
        });

        if (postStatus == 2) {
            if (position != -1) {
                etReplyText.setText("@" + diaryResponse.getReplies().get(position).getName() + " ");
            } else {
                etReplyText.setText("@" + diaryResponse.getParentName() + " ");
            }
        } else {
            etReplyText.setText(diaryResponse.getReplies().get(position).getComment());
        }
        sendCommentLayout.setVisibility(View.VISIBLE);
        // Focus plus the forced soft keyboard let typing start at once.
        etReplyText.setFocusable(true);
        etReplyText.setCursorVisible(true);
        etReplyText.requestFocus();

        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Sends an edited reply (postStatus 1) or a new reply (any other value) to the same PUT
     * endpoint under the tag "AorE", after which notifySuccess refreshes the model's reactions.
     * Both bodies carry the school id, record id, comment id, text, role "Staff" and the current
     * profile's first name and id. In edit mode a comment-level position (-1) builds nothing and
     * sends nothing.
     */
    private void calDiaryCommentApi(String comment, ActivityData.DiaryResponse diaryResponse, int position, int postStatus) {
        if (postStatus == 1) {
            try {
                JSONObject paramas = new JSONObject();
                if (position != -1) {
                    // Edits keep the reply's own id, its replyingTo target and its color code.
                    ActivityData.Replies unit = diaryResponse.getReplies().get(position);
                    paramas.put("schoolid", currentSchool.getSchoolid());
                    paramas.put("ObjectId", mHistoryDetailsModel.get_id());
                    paramas.put("commentId", diaryResponse.get_id());
                    paramas.put("replyId", unit.get_id());
                    paramas.put("comment", comment);
                    paramas.put("role", "Staff");
                    paramas.put("name", currentSchool.getFirstname());
                    paramas.put("id", currentSchool.get_id());
                    paramas.put("replyingTo", unit.getReplyingTo());
                    paramas.put("colorcode", unit.getColorcode());
                    paramas.put("childName", "");
                    paramas.put("relation", "");

                    // Offline, the snackbar shows while attached and a toast otherwise.
                    if (AppController.getInstance().haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(Request.Method.PUT, "https://api.school-portal.example/Prod/api/Add_Edit_CommentReply", paramas, "AorE", userdata.getToken());
                    } else {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showSnack();
                        }else {
                            AppController.getInstance().setToast("Check your Internet Connection");
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject paramas = new JSONObject();
                // New replies use an empty replyId and the current profile's color code;
                // replyingTo is the targeted reply's id, or empty when answering the comment
                // itself.
                paramas.put("schoolid", currentSchool.getSchoolid());
                paramas.put("ObjectId", mHistoryDetailsModel.get_id());
                paramas.put("commentId", diaryResponse.get_id());
                paramas.put("replyId", "");
                paramas.put("comment", comment);
                paramas.put("role", "Staff");
                paramas.put("name", currentSchool.getFirstname());
                paramas.put("id", currentSchool.get_id());
                paramas.put("colorcode", currentSchool.getColorcode());
                paramas.put("childName", "");
                paramas.put("relation", "");
                if (position != -1) {
                    paramas.put("replyingTo", diaryResponse.getReplies().get(position).get_id());
                } else {
                    paramas.put("replyingTo", "");
                }

                if (AppController.getInstance().haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(Request.Method.PUT, "https://api.school-portal.example/Prod/api/Add_Edit_CommentReply", paramas, "AorE", userdata.getToken());
                } else {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showSnack();
                    }else {
                        AppController.getInstance().setToast("Check your Internet Connection");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a status change for a comment (position -1, empty replyId) or one reply: 0 from
     * unhide, 1 from hide and 2 from delete. All use the tag "delete", so notifySuccess refreshes
     * the reactions from the response and redraws.
     */
    private void updateRorCStatus(ActivityData.DiaryResponse diaryResponse, int position, int status) {
        JSONObject paramas = new JSONObject();
        try {
            paramas.put("commentId", diaryResponse.get_id());
            paramas.put("schoolid", currentSchool.getSchoolid());
            paramas.put("ObjectId", mHistoryDetailsModel.get_id());

            if (position == -1) {
                paramas.put("replyId", "");
            } else {
                paramas.put("replyId", diaryResponse.getReplies().get(position).get_id());
            }
            paramas.put("status", status);

            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.PUT, "https://api.school-portal.example/Prod/api/Update_ReactionStatus", paramas, "delete", userdata.getToken());
            } else {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
