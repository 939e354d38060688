/*
 * Shows one enquiry's timeline of notes and offers a bottom-sheet of actions for contacting the
 * parent and changing the enquiry. onCreate reads the parcelled enquiry, copies its notes in
 * reverse order, builds the action tiles and loads the saved user and school. onViewCreated binds
 * the list and requests the staff list. Each action builds an EnqNote and posts it under a request
 * tag. Contact actions ("type1") also insert the note locally, while the other changes ("type2")
 * show a progress dialog and, on success, ask the parent EnqTimeLineDetailsFrag to reload. Replies
 * come back through the IResult callbacks, which route by that tag.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EnqActionsAdapter;
import com.lorrelix.kriyoschool.adapters.EnqTimeLineAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.dateandtimepicker.SlideDateTimeListener;
import com.lorrelix.kriyoschool.dateandtimepicker.SlideDateTimePicker;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.EnquiriesModel;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnqTimeLineFrag extends Fragment implements IResult {
    private RecyclerView timeLineView;
    private Userdata userdata;
    private Userdata.Details currentUser;
    /**
     * Notes in display order; the same list instance is handed to the adapter, and contact actions
     * insert new notes at index 0 so they appear at the top.
     */
    private ArrayList<EnquiriesModel.EnqNote> enqTrackList = new ArrayList<EnquiriesModel.EnqNote>();
    private EnqTimeLineAdapter enqTimeLineAdapter;
    private EnquiriesModel enqModel;
    private ExtendedFloatingActionButton callFab;
    private BottomSheetDialog actionsPopUp;
    /**
     * Tiles for the actions sheet, built once in onCreate; a tap reads the tile's label here and
     * goToAction dispatches on that text, so each label string must equal one of its case strings
     * for the tap to do anything.
     */
    private ArrayList<HomePageActsModel> enqActionsList;
    private EnqActionsAdapter activitiesSectionsAdapter;
    /**
     * Filled only by the "staffList" reply and cleared before each refill; until that reply
     * arrives the Assign to dialog is given an empty list.
     */
    private ArrayList<StaffModel> toAssignStaffList;
    private CustomPopupWindow customPopupWindow;
    private SelectItemsDialogAdapter selectItemsDialogAdapter;
    /**
     * Kept as fields so their button listeners can dismiss the same instance that was shown.
     */
    private Dialog addNoteDialog, markImpConfirmationPopup;
    /**
     * Same pattern as the parser in timestampFollowup, so a picked follow-up date formatted here
     * parses back to milliseconds; the round trip keeps only minutes, so seconds and milliseconds
     * of the picked time are dropped.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy",Locale.US);
    private SelectItemsDialog assignedToDialog;

    /**
     * Stores the enquiry under the key "enq" that onCreate reads back, so the fragment should be
     * created through this method; onCreate calls getArguments() without a null check.
     */
    public static EnqTimeLineFrag newInstance(EnquiriesModel enqModel) {
        Bundle args = new Bundle();
        args.putParcelable("enq", enqModel);
        EnqTimeLineFrag fragment = new EnqTimeLineFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        enqModel = getArguments().getParcelable("enq");
        enqTrackList.clear();
        // Null model or null note list leaves the timeline empty instead of failing.
        if (enqModel != null && enqModel.getEnqNote() != null)
            enqTrackList.addAll(enqModel.getEnqNote());
        // Reversing puts the last stored note at index 0, the same end where the contact actions
        // insert new notes, so the list reads in one direction.
        if (enqTrackList.size() > 1) Collections.reverse(enqTrackList);
        enqActionsList = new ArrayList<>();
        // Order here is the order of the 4-column grid; the grid position indexes straight back
        // into this list.
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_call), R.drawable.ic_call_popup, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_message), R.drawable.ic_message_popup, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_email), R.drawable.ic_email_popup, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_whatsapp), R.drawable.ic_whatsapp_popup, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_add_notes), R.drawable.ic_notes_popup, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_set_followup), R.drawable.ic_followup_popup, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_mark_imp), R.drawable.ic_important_popup, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_enroll), R.drawable.ic_enquiry_popups, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_change_label), R.drawable.ic_status_popup, new String[]{}, 0));
        enqActionsList.add(new HomePageActsModel(getString(R.string.enq_assignto), R.drawable.staff_profile_image, new String[]{}, 0));

        // The token from userdata and the school id from currentUser are used by every request
        // below, so both must be loaded before any action runs.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
        toAssignStaffList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enq_time_line_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Requested each time the view is created, so the Assign to choices are refreshed whenever
        // the fragment is shown again.
        callStafffListApi();
        callFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionsPopup();
            }
        });
    }

    /**
     * Casts the host to MainActivity for the connectivity check and snackbar, so this fragment
     * must be hosted by MainActivity; the reply is tagged "staffList" so notifySuccess can route
     * it.
     */
    private void callStafffListApi() {
        if (getActivity() != null)
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                VolleyService mVolleyService = new VolleyService(EnqTimeLineFrag.this);
                mVolleyService.tokenBase(0, "https://api.school-portal.example/Prod/api/School_Staff_List/" + currentUser.getSchoolid(), null, "staffList", userdata.getToken());
            } else ((MainActivity) getActivity()).showSnack();
    }

    /**
     * A new sheet is built on each FAB tap and kept in actionsPopUp, so every action handler can
     * close it after it runs.
     */
    private void openActionsPopup() {
        if (getActivity() != null) {
            actionsPopUp = new BottomSheetDialog(getActivity());
            actionsPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            actionsPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            actionsPopUp.setCanceledOnTouchOutside(true);
            actionsPopUp.setContentView(R.layout.enq_actions_popup_lay);

            RecyclerView actionsView = actionsPopUp.findViewById(R.id.actions_view);
            actionsView.setHasFixedSize(true);
            actionsView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            actionsView.addItemDecoration(new EqualSpacingItemDecoration(20));
            activitiesSectionsAdapter = new EnqActionsAdapter(getActivity(), enqActionsList);
            actionsView.setAdapter(activitiesSectionsAdapter);

            activitiesSectionsAdapter.notifyDataSetChanged();

            actionsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), actionsView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Ignores touches that land outside any tile, which would otherwise index the
                    // list with NO_POSITION (-1).
                    if (position != RecyclerView.NO_POSITION) {
                        HomePageActsModel homePageActsModel = enqActionsList.get(position);
                        goToAction(homePageActsModel.getName(), view);
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            // Showing a dialog for a finishing activity fails, so the sheet is shown only while
            // the activity is alive.
            if (getActivity() != null && !getActivity().isFinishing())
                if (getActivity() != null) actionsPopUp.show();
        }
    }

    /**
     * Dispatches on the visible label text, not on the position; a label that matches no case is
     * ignored.
     */
    private void goToAction(String actionName, View view) {
        switch (actionName) {
            case "Call":
                goToCall(view);
                break;
            case "Message":
                goToMessage(view);
                break;
            case "Email":
                goToEmail();
                break;
            case "Whatsapp":
                goToWhatsapp(view);
                break;
            case "Add Notes":
                goToAddNotes();
                break;
            case "Set Followup":
                goToSetFollowup(); //Call date & time picker dialog
                break;
            case "Mark as Important":
                goToMarkImp();
                break;
            case "Enroll":
                goToEnroll();
                break;
            case "Change Status":
                goToChangeLabel();
                break;
            case "Assign to":
                goToAssignTo();
                break;
        }
    }

    /**
     * With a usable secondary contact the user first picks a number (mode 0 = call); otherwise the
     * primary number is dialled directly, e.g. country code "+1" and mobile "5550100" become
     * "+15550100".
     */
    private void goToCall(View view) {
        if (getActivity() != null)
            if (enqModel.getSecodaryContact() != null && !enqModel.getSecodaryContact().isEmpty()
                    && enqModel.getSecodaryCountryCode() != null)
                openCalActionsPopup(view, 0);
            else callTheNumber(enqModel.getCountryCode() + enqModel.getMobile());
    }

    /**
     * position is the action mode (0 call, 1 SMS, 2 WhatsApp) chosen by the caller; the chooser
     * lists the primary number at row 0 and the secondary at row 1, and the tapped row picks the
     * number passed on.
     */
    private void openCalActionsPopup(View view, int position) {
        if (getActivity() != null) {
            customPopupWindow = new CustomPopupWindow(getActivity());
            customPopupWindow.initLayout(R.layout.select_items_popup_lay);
            RecyclerView cusPopView = customPopupWindow.getLayout().findViewById(R.id.select_items_view);
            cusPopView.setLayoutManager(new LinearLayoutManager(getActivity()));
            final ArrayList<String> contactsList = new ArrayList<>();
            contactsList.add(enqModel.getCountryCode() + enqModel.getMobile());
            contactsList.add(enqModel.getSecodaryCountryCode() + enqModel.getSecodaryContact());
            selectItemsDialogAdapter = new SelectItemsDialogAdapter(getActivity(), contactsList, "enqCallOptions");
            cusPopView.setAdapter(selectItemsDialogAdapter);
            selectItemsDialogAdapter.notifyDataSetChanged();
            // The inner onLongClick parameter shadows the outer position, but onClick still reads
            // the outer mode.
            cusPopView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), cusPopView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position2) {
                    customPopupWindow.dismiss();
                    String num = contactsList.get(position2);
                    if (position == 0) callTheNumber(num);
                    else if (position == 1) messageToTheNumber(num);
                    else if (position == 2)
                        whatsappToTheNumber(num);
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            customPopupWindow.showPopupWindow(view);
        }
    }

    /**
     * The call is logged before the dialer opens. The note goes to the top of the local list and
     * is posted silently as "type1", so the timeline updates without a server reload. ACTION_DIAL
     * only fills the dialer, so the user still places the call.
     */
    private void callTheNumber(String num) {
        if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();
        Long mTime = Calendar.getInstance().getTimeInMillis();
        String pattime = formatDate1(mTime);
        EnquiriesModel.EnqNote trackModel = new EnquiriesModel.EnqNote();
        trackModel.setNote(currentUser.getFirstname() + " called " + enqModel.getParentname());
        trackModel.setAction("call");
        trackModel.setTime(pattime);
        trackModel.setStaffName(currentUser.getFirstname());
        enqTrackList.add(0, trackModel);
        enqTimeLineAdapter.setData(enqTrackList);
        postingData(trackModel, "type1", null);
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + num));
            startActivityForResult(callIntent, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the timeline update body. The action appears both at top level and inside "obj". The
     * followup argument carries the follow-up milliseconds or the priority flag, depending on the
     * action. "type2" shows a progress dialog, and notifySuccess answers it by reloading the
     * parent; "type1" shows nothing and has no success handling.
     */
    private void postingData(EnquiriesModel.EnqNote trackModel, String requestType, String followup) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("action", trackModel.getAction());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("note", trackModel.getNote());
            jsonObject.put("action", trackModel.getAction());
            jsonObject.put("time", trackModel.getTime());
            jsonBody.put("obj", jsonObject);
            jsonBody.put("schoolid", currentUser.getSchoolid());
            jsonBody.put("enquiryid", enqModel.get_id());
            if (trackModel.getAction().equals("followup"))
                jsonBody.put("followup", followup); /*Time in milli seconds*/
            else if (trackModel.getAction().equals("important"))
                jsonBody.put("priority", followup); /*1 or 0*/

            // Without a connection nothing is sent and only the snackbar is shown; for "type1" the
            // locally added note still stays in the list.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                if (requestType.equals("type2"))
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(EnqTimeLineFrag.this);
                mVolleyService.tokenBase(1, "https://api.school-portal.example/Prod/api/Enquiry_TimeLineUpdate", jsonBody, requestType, userdata.getToken());
            } else ((MainActivity) getActivity()).showSnack();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same number choice as goToCall, using chooser mode 1 so the picked number is messaged
     * instead of dialled.
     */
    private void goToMessage(View view) {
        if (getActivity() != null)
            if (enqModel.getSecodaryContact() != null && !enqModel.getSecodaryContact().isEmpty()
                    && enqModel.getSecodaryCountryCode() != null)
                openCalActionsPopup(view, 1);
            else messageToTheNumber(enqModel.getCountryCode() + enqModel.getMobile());
    }

    /**
     * Logs a "message" note locally and posts it silently before opening the SMS app through an
     * sms: URI; a missing SMS app is swallowed by the catch.
     */
    private void messageToTheNumber(String num) {
        if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();
        Long mTime = Calendar.getInstance().getTimeInMillis();
        String pattime = formatDate1(mTime);
        EnquiriesModel.EnqNote trackModel = new EnquiriesModel.EnqNote();
        trackModel.setNote(currentUser.getFirstname() + " messaged " + enqModel.getParentname());
        trackModel.setAction("message");
        trackModel.setTime(pattime);
        trackModel.setStaffName(currentUser.getFirstname());
        enqTrackList.add(0, trackModel);
        enqTimeLineAdapter.setData(enqTrackList);
        postingData(trackModel, "type1", null);
        try {
            Intent sendMsg = new Intent(Intent.ACTION_VIEW);
            sendMsg.setData(Uri.parse("sms:" + num));
            startActivity(sendMsg);
        } catch (Exception ignored) {
        }
    }

    /**
     * The intent is pinned to one mail app package. If that app is absent, startActivityForResult
     * throws and the catch shows a toast. The note has already been inserted and posted by then,
     * because those steps come before the start.
     */
    private void goToEmail() {
        if (enqModel.getEmail() != null && !enqModel.getEmail().isEmpty()) {
            Intent mail = new Intent(Intent.ACTION_SEND);
            mail.setPackage("com.google.android.gm");
            mail.putExtra(Intent.EXTRA_EMAIL, new String[]{enqModel.getEmail()});
            mail.setType("message/rfc822");
            try {
                long currtime = Calendar.getInstance().getTimeInMillis();
                String pattime = formatDate1(currtime);
                EnquiriesModel.EnqNote trackModel = new EnquiriesModel.EnqNote();
                trackModel.setNote(currentUser.getFirstname() + " emailed " + enqModel.getParentname());
                trackModel.setAction("email");
                trackModel.setTime(pattime);
                trackModel.setStaffName(currentUser.getFirstname());
                enqTrackList.add(0, trackModel);
                enqTimeLineAdapter.setData(enqTrackList);
                if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();
                postingData(trackModel, "type1", null);
                startActivityForResult(mail, 1);
            } catch (Exception e) {
                e.printStackTrace();
                AppController.getInstance().setToast("No activity found to send mail.");
            }
        } else AppController.getInstance().setToast("Email ID is not provided");
    }

    /**
     * Same number choice as goToCall, using chooser mode 2 for WhatsApp.
     */
    private void goToWhatsapp(View view) {
        if (getActivity() != null)
            if (enqModel.getSecodaryContact() != null && !enqModel.getSecodaryContact().isEmpty()
                    && enqModel.getSecodaryCountryCode() != null)
                openCalActionsPopup(view, 2);
            else whatsappToTheNumber(enqModel.getCountryCode() + enqModel.getMobile());
    }

    private void whatsappToTheNumber(String num) {
        try {
            long currtime = Calendar.getInstance().getTimeInMillis();
            Uri uri = Uri.parse("whatsapp://send?phone=" + num);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            String followPattime = formatDate1(currtime);
            EnquiriesModel.EnqNote trackModel = new EnquiriesModel.EnqNote();
            trackModel.setNote(currentUser.getFirstname() + " messaged " + enqModel.getParentname() + " through whatsapp");
            trackModel.setAction("watsapp");
            trackModel.setTime(followPattime);
            trackModel.setStaffName(currentUser.getFirstname());
            enqTrackList.add(0, trackModel);
            enqTimeLineAdapter.setData(enqTrackList);
            postingData(trackModel, "type1", null);
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            AppController.getInstance().setToast("Whatsapp is not installed in your device");
        }
    }

    /**
     * Note dialog whose Add button stays disabled and dimmed to 20% until the text holds a
     * non-blank character. The note is not inserted locally. It is posted as "type2", and the
     * parent reload brings it back from the server.
     */
    private void goToAddNotes() {
        if (getActivity() != null) {
            addNoteDialog = new Dialog(getActivity());
            addNoteDialog.setContentView(R.layout.enq_add_note_popup_lay);
            addNoteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            addNoteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            addNoteDialog.getWindow().setGravity(Gravity.CENTER);
            addNoteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme; //style id
            addNoteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            final EditText message = (EditText) addNoteDialog.findViewById(R.id.message_txt);
            final Button add = (Button) addNoteDialog.findViewById(R.id.add);
            Button cancel = (Button) addNoteDialog.findViewById(R.id.cancel);
            add.setClickable(false);
            add.setFocusable(false);
            add.setEnabled(false);
            add.setAlpha(.2f);
            message.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Trimming keeps the button disabled for input made only of spaces or
                    // newlines.
                    if (s.length() > 0 && !s.toString().trim().isEmpty()) {
                        add.setClickable(true);
                        add.setFocusable(true);
                        add.setEnabled(true);
                        add.setAlpha(1f);
                    } else {
                        add.setClickable(false);
                        add.setFocusable(false);
                        add.setEnabled(false);
                        add.setAlpha(.2f);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addNoteDialog != null) addNoteDialog.dismiss();
                    Long mTime = Calendar.getInstance().getTimeInMillis();
                    String pattime = formatDate1(mTime);
                    EnquiriesModel.EnqNote trackModel = new EnquiriesModel.EnqNote();
                    // The note body is the staff name, a fixed phrase, a newline and the trimmed
                    // text.
                    trackModel.setNote(currentUser.getFirstname() + " added a new note\n " + message.getText().toString().trim());
                    trackModel.setAction("addnote");
                    trackModel.setTime(pattime);
                    trackModel.setStaffName(currentUser.getFirstname());
                    if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();
                    postingData(trackModel, "type2", null);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addNoteDialog != null) addNoteDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) addNoteDialog.show();
        }
    }

    /**
     * The picker opens on the stored follow-up, which is parsed as a millisecond count, or on now
     * when none is stored. The minimum date of now keeps past times from being chosen.
     */
    private void goToSetFollowup() {
        if (getActivity() != null) {
            Long todaysTime = System.currentTimeMillis();
            Date todDate = new Date(todaysTime);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm aa",Locale.US);
            Date date1;
            if (enqModel.getFollowup() != null && !enqModel.getFollowup().isEmpty()) {
                long timeFollow = Long.parseLong(enqModel.getFollowup());
                date1 = new Date(timeFollow);
            } else date1 = todDate;

            new SlideDateTimePicker.Builder(getFragmentManager())
                    .setListener(listener1)
                    .setInitialDate(date1)
                    .setMinDate(todDate)
                    .setIndicatorColor(R.color.home_pink_color)
                    .build()
                    .show();
        }
    }

    /**
     * The picked date is formatted with mFormatter, shown in the note text and parsed back to
     * milliseconds for the "followup" field. A Firebase event is logged before the "type2" post.
     */
    private SlideDateTimeListener listener1 = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            Long timeInMillis = Calendar.getInstance().getTimeInMillis();
            String currentTime = formatDate1(timeInMillis);
            String stringDate = mFormatter.format(date);
            long stringFollowupLong = timestampFollowup(stringDate);
            EnquiriesModel.EnqNote trackModel = new EnquiriesModel.EnqNote();
            trackModel.setNote(currentUser.getFirstname() + " has set the follow up date as " + stringDate);
            trackModel.setAction("followup");
            trackModel.setTime(currentTime);
            trackModel.setStaffName(currentUser.getFirstname());
            Bundle params = new Bundle();
            params.putString("Type", "Follow up Date");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("Follow_up_added", params);
            if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();
            postingData(trackModel, "type2", String.valueOf(stringFollowupLong));
        }

        @Override
        public void onDateTimeCancel() {
        }
    };

    /**
     * Parses the mFormatter pattern back to epoch milliseconds; a parse failure returns 0, which
     * would then be posted as the follow-up.
     */
    private long timestampFollowup(String s) {
        long timestamp = 0;
        SimpleDateFormat f = new SimpleDateFormat("hh:mm aa dd MMM yyyy",Locale.US);
        try {
            Date d = f.parse(s);
            timestamp = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * One dialog serves both directions. Priority "1" means the enquiry is already important, so
     * confirming sends "0" to clear it; any other value, including null, sends "1".
     */
    private void goToMarkImp() {
        if (getActivity() != null) {
            markImpConfirmationPopup = new Dialog(getActivity());
            markImpConfirmationPopup
                    .setContentView(R.layout.alert_delete_program);

            markImpConfirmationPopup.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);

            markImpConfirmationPopup.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            markImpConfirmationPopup.getWindow().setGravity(Gravity.CENTER);

            markImpConfirmationPopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme; //style id
            markImpConfirmationPopup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView title = (TextView) markImpConfirmationPopup
                    .findViewById(R.id.txview);

            // Wording follows the school country: "inquiry" for United States and Canada,
            // "enquiry" elsewhere.
            if (enqModel.getPriority() != null && enqModel.getPriority().equals("1"))
                title.setText("Removing the 'Important' flag!");
            else if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada"))
                title.setText("Marking this inquiry as important!");
            else title.setText("Marking this enquiry as important!");

            Button btnOk = (Button) markImpConfirmationPopup
                    .findViewById(R.id.buttonok);

            Button btnCancel = (Button) markImpConfirmationPopup
                    .findViewById(R.id.buttonexit);

            btnOk.setText("PROCEED");
            btnCancel.setText("CANCEL");

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markImpConfirmationPopup != null && markImpConfirmationPopup.isShowing())
                        markImpConfirmationPopup.dismiss();
                    Long mTime = Calendar.getInstance().getTimeInMillis();
                    String pattime = formatDate1(mTime);
                    EnquiriesModel.EnqNote trackModel = new EnquiriesModel.EnqNote();
                    trackModel.setAction("important");
                    trackModel.setTime(pattime);
                    trackModel.setStaffName(currentUser.getFirstname());
                    if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();
                    // Re-reads the priority at confirm time, so the value sent matches the title
                    // shown when the dialog opened.
                    if (enqModel.getPriority() != null && enqModel.getPriority().equals("1")) {
                        trackModel.setNote(currentUser.getFirstname() + " removed the 'Important' flag");
                        postingData(trackModel, "type2", "0");
                    } else {
                        trackModel.setNote(currentUser.getFirstname() + " marked it as important");
                        postingData(trackModel, "type2", "1");
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markImpConfirmationPopup != null && markImpConfirmationPopup.isShowing())
                        markImpConfirmationPopup.dismiss();
                }
            });

            if (getActivity() != null && !getActivity().isFinishing())
                markImpConfirmationPopup.show();
        }
    }

    /**
     * Enrolment first asks the server for free slots ("slotsCheck"). Only a true status in that
     * reply opens AddChildFragment, in notifySuccess. Already enrolled students get a toast, and
     * no request is made.
     */
    private void goToEnroll() {
        if (getActivity() != null) {
            if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();
            if (!enqModel.getEnrolled()) {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(EnqTimeLineFrag.this);
                    mVolleyService.tokenBase(0, "https://api.school-portal.example/Prod/api/SlotsChecking/" + currentUser.getSchoolid(), null, "slotsCheck", userdata.getToken());
                } else ((MainActivity) getActivity()).showSnack();
            } else AppController.getInstance().setToast("This student is already admitted");
        }
    }

    /**
     * Copies the enquiry's current labels into fresh LabelModel objects, which go to the label
     * selection screen as its preselected items under the "EnqStatusTags" mode.
     */
    private void goToChangeLabel() {
        if (getActivity() != null) {
            ArrayList<LabelModel> itemList = new ArrayList<>();
            if (enqModel.getLabelNames() != null && enqModel.getLabelNames().size() > 0)
                for (int i = 0; i < enqModel.getLabelNames().size(); i++) {
                    LabelModel labelModel = new LabelModel();
                    labelModel.setName(enqModel.getLabelNames().get(i).getName());
                    labelModel.setColourCode(enqModel.getLabelNames().get(i).getColourCode());
                    labelModel.setType(enqModel.getLabelNames().get(i).getType());
                    labelModel.set_id(enqModel.getLabelNames().get(i).get_id());
                    itemList.add(labelModel);
                }

            if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();

            EnquiriesLabelsSelectionFrag ldf = new EnquiriesLabelsSelectionFrag();
            Bundle args = new Bundle();
            args.putParcelableArrayList("itemsList", itemList);
            args.putString("activity", "EnqStatusTags");
            ldf.setArguments(args);
            ((MainActivity) getActivity()).replaceFragment(ldf);
        }
    }

    /**
     * The picked tag is cast to StaffModel, matching the list handed to the dialog. The note names
     * the chosen staff member, and the change is posted through postingAssignedToData.
     */
    private void goToAssignTo() {
        if (getActivity() != null) {
            assignedToDialog = new SelectItemsDialog(getActivity(), toAssignStaffList, "assignedStaffOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        StaffModel st1 = ((StaffModel) tag);
                        Long mTime = Calendar.getInstance().getTimeInMillis();
                        String pattime = formatDate1(mTime);
                        EnquiriesModel.EnqNote trackModel = new EnquiriesModel.EnqNote();
                        trackModel.setNote(currentUser.getFirstname() + " assigned this enquiry to " + st1.getFirstname());
                        trackModel.setAction("assignto");
                        trackModel.setTime(pattime);
                        trackModel.setStaffName(currentUser.getFirstname());
                        if (actionsPopUp != null && actionsPopUp.isShowing()) actionsPopUp.dismiss();
                        postingAssignedToData(trackModel, st1);
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                assignedToDialog.show();
                // Title is set after show().
                assignedToDialog.setTitle("Select staff");
            }
        }
    }

    /**
     * Same body as postingData plus the new and previous assignee ids, the assigning staff name
     * and the school country. It is always tagged "type2", so it shows progress and reloads the
     * parent on success.
     */
    private void postingAssignedToData(EnquiriesModel.EnqNote trackModel, StaffModel st) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("action", trackModel.getAction());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("note", trackModel.getNote());
            jsonObject.put("action", trackModel.getAction());
            jsonObject.put("time", trackModel.getTime());
            jsonBody.put("obj", jsonObject);
            jsonBody.put("schoolid", currentUser.getSchoolid());
            jsonBody.put("enquiryid", enqModel.get_id());
            jsonBody.put("assignedTo", st.get_id());
            jsonBody.put("prevassignedTo", enqModel.getAssignedTo());
            jsonBody.put("assigningBy", currentUser.getFirstname());
            jsonBody.put("schoolCountry", currentUser.getSchoolCountry());

            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(EnqTimeLineFrag.this);
                mVolleyService.tokenBase(1, "https://api.school-portal.example/Prod/api/Enquiry_TimeLineUpdate", jsonBody, "type2", userdata.getToken());
            } else ((MainActivity) getActivity()).showSnack();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Display timestamp for notes in the pattern "dd MMM, yyyy  hh:mm aa" with two spaces before
     * the time; Locale.US keeps month names and AM/PM in English whatever the device language.
     */
    private String formatDate1(Long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy  hh:mm aa",Locale.US);
        String formattedDate = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        formattedDate = sdf.format(cal.getTime());
        return formattedDate;
    }

    /**
     * The adapter receives enqTrackList itself, so later setData calls pass back the same list.
     * Its "Edit" option switches the parent pager, and every other option deletes the row.
     */
    private void initView(View view) {
        timeLineView = view.findViewById(R.id.time_line_view);
        callFab = view.findViewById(R.id.call_fab);
        timeLineView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        timeLineView.setLayoutManager(layoutManager);
        enqTimeLineAdapter = new EnqTimeLineAdapter(getActivity(), enqTrackList, new EnqTimeLineAdapter.OptionClickListener() {
            @Override
            public void onOptionSelected(String SelOption, int itemPos) {
                if (SelOption.equals("Edit")) goToEdit();
                else goToDeleted(itemPos);
            }
        });
        timeLineView.setAdapter(enqTimeLineAdapter);
        enqTimeLineAdapter.notifyDataSetChanged();
    }

    /**
     * Public entry for replacing the enquiry after a reload. Notes are reversed as in onCreate. If
     * the view was never built, this creates the adapter, which needs timeLineView to exist
     * already.
     */
    public void resetData(EnquiriesModel enqModel) {
        this.enqModel = enqModel;
        enqTrackList.clear();
        enqTrackList.addAll(enqModel.getEnqNote());
        Collections.reverse(enqTrackList);
        if (enqTimeLineAdapter != null) enqTimeLineAdapter.setData(enqTrackList);
        else {
            enqTimeLineAdapter = new EnqTimeLineAdapter(getActivity(), enqTrackList, new EnqTimeLineAdapter.OptionClickListener() {
                @Override
                public void onOptionSelected(String SelOption, int pos) {
                    if (SelOption.equals("Edit")) goToEdit();
                    else goToDeleted(pos);
                }
            });
            timeLineView.setAdapter(enqTimeLineAdapter);
            enqTimeLineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the row from the shared list by index and redraws; itemPos must be a valid index
     * into enqTrackList.
     */
    private void goToDeleted(int itemPos) {
        enqTrackList.remove(itemPos);
        enqTimeLineAdapter.setData(enqTrackList);
        enqTimeLineAdapter.notifyDataSetChanged();
    }

    /**
     * Requires the parent fragment to be EnqTimeLineDetailsFrag and moves its pager to page 1 with
     * a smooth scroll.
     */
    private void goToEdit() {
        EnqTimeLineDetailsFrag timeLineDetailsFrag = (EnqTimeLineDetailsFrag) getParentFragment();
        timeLineDetailsFrag.viewPager.setCurrentItem(1, true);
    }

    /**
     * Routes replies by request tag. "staffList" refills the assignable staff, "type2" closes
     * progress and reloads the parent, and "slotsCheck" opens the add-child screen. "type1" has no
     * branch, so its replies are ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("staffList")) {
            JSONObject object = (JSONObject) response;
            // Cleared before parsing so a repeated fetch replaces the list; a false status or a
            // JSON error leaves it empty.
            toAssignStaffList.clear();
            try {
                boolean mSuccess = object.getBoolean("status");
                if (mSuccess) {
                    JSONArray mDetailsArray = object.getJSONArray("details");
                    if (mDetailsArray.length() > 0) {
                        for (int i = 0; i < mDetailsArray.length(); i++) {
                            String name = mDetailsArray.getJSONObject(i).getString("staffname");
                            String id = mDetailsArray.getJSONObject(i).getString("staffid");
                            StaffModel staffModel = new StaffModel();
                            staffModel.setFirstname(name);
                            staffModel.set_id(id);
                            toAssignStaffList.add(staffModel);
                        }
                        // Sorted by first name ignoring case so the dialog lists staff
                        // alphabetically.
                        if (toAssignStaffList.size() > 1)
                            Collections.sort(toAssignStaffList, new CustomComparator());
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (requestType.equals("type2")) {
            MyProgressDialog.dismiss();
            EnqTimeLineDetailsFrag timeLineDetailsFrag = (EnqTimeLineDetailsFrag) getParentFragment();
            timeLineDetailsFrag.resetData();
        } else if (requestType.equals("slotsCheck")) {
            if (getActivity() != null) {
                MyProgressDialog.dismiss();
                JSONObject object = (JSONObject) response;
                try {
                    boolean mSuccess = object.getBoolean("status");
                    if (mSuccess) {
                        if (getActivity() != null) {
                            AppController.getInstance().trackEvent("Add New Child");
                            AddChildFragment addChildFragment = new AddChildFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("enqModel", enqModel);
                            addChildFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(addChildFragment);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Case-insensitive name order, e.g. "anita" sorts before "Bala"; a null first name on the left
     * side would throw.
     */
    private class CustomComparator implements Comparator<StaffModel> {
        @Override
        public int compare(StaffModel o1, StaffModel o2) {
            return (o1.getFirstname()).compareToIgnoreCase(o2.getFirstname());
        }
    }

    /**
     * Only "type2" and "slotsCheck" showed a progress dialog, so only they dismiss it. Network
     * errors show the snackbar. Server errors read "message" from the JSON body. Status 498
     * triggers logout, and other statuses toast the message unless the failed request was
     * "staffList". Unparseable bodies are ignored.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("type2") || requestType.equals("slotsCheck"))
            MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String res = new String(error.networkResponse.data, "utf-8");
                int status_code = error.networkResponse.statusCode;
                JSONObject json = new JSONObject(res);
                String message = json.getString("message");
                if (status_code == 498) {
                    if (getActivity() != null) ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    if (message != null && !requestType.equals("staffList"))
                        AppController.getInstance().setToast(message);
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e1) {
            }
        }
    }

    /**
     * Only delegates; the dialer (code 0) and mail (code 1) results need no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
