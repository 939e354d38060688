/*
 * Collects and submits a Play & Learn activity post: selected children, an Indoor or Outdoor type,
 * sub-activity tags, start and end times, free text, up to five photos, and up to two PDFs and two
 * audio clips. Children and tags are chosen in separate fragments and come back through
 * setDataChiled2 and setData, so selections live in fields and onViewCreated redraws the views
 * from them. Attachments come in through the SelectAttachmentsType callbacks, then
 * onActivityResult (request codes 0 to 3) or the in-place recorder. On submit, postActivityData
 * turns the fields into a JSON record with an attachment list, stores it locally and starts a
 * background upload.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.ProgramChiledAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedPermissionAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.filesUploadTasks.FileUploadManager;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.NewAttachModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DialogTime;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the network callback target through IResult and as the receiver of the attachment
 * chooser's pick and record calls through SelectAttachmentsType.
 */
public class PlayAndLearnFragment extends Fragment implements IResult, SelectAttachmentsType {
    private TextView stopTime, startTime, tvSelChildCount, noChild, noAct, selChildHeader, childText, txActTypeHeader;
    private EditText details;
    /**
     * startMinutes and endMinutes hold accepted times as the time dialog's first value times 60
     * plus its second, and are compared to keep start before end. HourConvertIntegerValue keeps
     * the last value computed that way. meridiem is 0 for AM and 1 otherwise when parsed from the
     * shown time text.
     */
    int endMinutes, startMinutes, HourConvertIntegerValue, meridiem;
    private LinearLayout startDisplayLay, endDisplayLay;
    private MaterialButton childSelect, actSelect, btnStartTime, btnEndTime;
    private RecyclerView childView, actView, attachPhotosView, attachOthersView;
    /**
     * Selected sub-activity tags. setData refills this list in place, and postActivityData sends
     * it as the subactivity array.
     */
    ArrayList<String> activityNames = new ArrayList<>();

    private ProgramChiledAdapter programChiledAdapter;
    SelectedPermissionAdapter selectedActivitiesAdapter;


    /**
     * Program name mapped to the children chosen under it. It is handed to the child picker and
     * becomes studentdetails in the request, one entry per key.
     */
    HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<>();
    /**
     * fromTimeString and toTimeString copy the shown times so onViewCreated can restore them.
     * dummytime is the last formatted string from the time dialog and becomes the shown text once
     * a time is accepted. actType is the checked chip's text, or null when no chip is checked.
     */
    String fromTimeString, toTimeString, detailstext = null, dummytime, actType;
    /**
     * HTML fragment appended to required-field headers and rendered through Html.fromHtml, so the
     * header shows a coloured asterisk.
     */
    String stColoredStar="<font color='#ff4181'>*</font>";

    private ImageView attach_btn, childArrow, selChildIcon;
    /**
     * The open time dialog is kept here so onDestroyView can dismiss it.
     */
    private DialogTime da;
    private Button submit;
    /**
     * Set by the recorder's Start callback and cleared by Stop or onPause. Non-null means a
     * recorder may still be running.
     */
    private MediaRecorder mRecorder;
    /**
     * mCapturedImageURI is the camera output target. On Android Q and later it is a MediaStore row
     * that onActivityResult resolves to a file path. myUri is set from the "path" field of a
     * successful response.
     */
    Uri mCapturedImageURI, myUri;
    Userdata userdata;
    Userdata.Details currentSchool;
    private AudioRecordFloatingView audioRecordFloatingView;
    /**
     * Ticks once a second to show the elapsed recording time. It is cancelled and cleared by Stop
     * and onPause.
     */
    private CountDownTimer timer;
    /**
     * File path of the last camera shot. Before Q it is set before the camera launches; from Q on
     * it is resolved after the camera returns.
     */
    private String cameraOutputPath;
    private ChipGroup typeChipGroup;
    private Chip indoorChip, outdoorChip;

    /**
     * Album key mapped to chosen image paths. It is sent to the gallery picker as selMap and
     * replaced by what the picker returns. Camera shots are filed under the key "KriyoImages".
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    /**
     * Image attachments shown in the photo grid. The pick methods cap this list at five.
     */
    ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    /**
     * Non-image attachments, typed "pdf" or "audio". getPdfsCount and getAudiosCount count these
     * to enforce the two-per-type limits.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();


    private NewSelectPhotosDisplayAdapter attachAdapter;
    AttachModel attachModel;

    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    /**
     * Each selected child once, flattened from stdMap and sorted by first name. Its size gates
     * submit and drives the child list view.
     */
    ArrayList<SummaryChiledModel> actChildsList = new ArrayList<SummaryChiledModel>();

    public PlayAndLearnFragment() {
        // Required empty public constructor
    }

    /*Text watcher for  text box*/
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            detailstext = details.getText().toString().trim();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.play_learn_frag_new_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Sets up the host screen: portrait lock, locked drawer, hidden icons and profile picture,
        // and the title. Every getActivity() cast here requires the host to be a MainActivity, or
        // a ClassCastException is thrown.
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Play & Learn");

        // initView must run first because the watcher, the restore block and the listeners below
        // all use the views it looks up.
        initView(view);
        details.addTextChangedListener(watch);
        // currentSchool supplies the teacher id, school id and first name used when posting.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());

        // Field values outlive the view when this fragment is replaced by the child or activity
        // pickers and then restored. This block rebuilds the times and their visibility from those
        // kept values.
        if (fromTimeString != null && !fromTimeString.isEmpty()) {
            startTime.setText(fromTimeString);
            btnStartTime.setVisibility(View.GONE);
            startDisplayLay.setVisibility(View.VISIBLE);
        } else {
            startDisplayLay.setVisibility(View.GONE);
            btnStartTime.setVisibility(View.VISIBLE);
        }

        if (toTimeString != null && !toTimeString.isEmpty()) {
            stopTime.setText(toTimeString);
            btnEndTime.setVisibility(View.GONE);
            endDisplayLay.setVisibility(View.VISIBLE);
        } else {
            endDisplayLay.setVisibility(View.GONE);
            btnEndTime.setVisibility(View.VISIBLE);
        }
        // Redraws the child and tag lists from the kept fields. setPlaytype re-checks the chip
        // matching the kept actType, since the new view starts with no chip checked.
        setChildData();
        setActivitiesData();
        if (actType != null)
            setPlaytype(actType);
        // initView built new adapters over the kept attachment lists, so they are refreshed here
        // and each grid is shown only when its list is non-empty.
        otherAttachDisplayAdapter.notifyDataSetChanged();
        attachAdapter.notifyDataSetChanged();
        if (attachPhotosList.size() > 0)
            attachPhotosView.setVisibility(View.VISIBLE);
        else
            attachPhotosView.setVisibility(View.GONE);
        if (otherAttachList.size() > 0)
            attachOthersView.setVisibility(View.VISIBLE);
        else
            attachOthersView.setVisibility(View.GONE);

        // The start-time button and the shown start time both open the same dialog, so a chosen
        // time can be edited by tapping its text. The end-time pair below works the same way.
        btnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startsleeptime();
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startsleeptime();
            }
        });
        stopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                stopsleeptime();
            }
        });
        btnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                stopsleeptime();
            }
        });
        // Passes the current program-to-children map to the picker fragment and replaces this
        // screen with it. setDataChiled2 takes a map of the same shape and rebuilds the selection.
        childSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("stdMap", stdMap);
                ActivitiesSelChildParentFrag activitiesSelChildParentFrag = new ActivitiesSelChildParentFrag();
                activitiesSelChildParentFrag.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(activitiesSelChildParentFrag);
            }
        });
        // The child icon, header and arrow all toggle the selected-children grid.
        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseChildsView();
            }
        });
        selChildHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseChildsView();
            }
        });
        childArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseChildsView();
            }
        });
        // Opens the attachment chooser anchored at the tapped view, with this fragment receiving
        // the pick and record calls.
        attach_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    new SelectAttachmentsClass().setViewAt(getActivity(), view, 1, PlayAndLearnFragment.this);

            }
        });
        // Passes the current tags as itemsList and the tag "PlayNLearn" as activity to the tag
        // selector. setData accepts the list that replaces them.
        actSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ActivitiesTagsSelection newFragment = new ActivitiesTagsSelection();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("itemsList", activityNames);
                bundle.putString("activity", "PlayNLearn");
                newFragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(newFragment);
            }
        });
        // A checked id that matches no chip, as when the selection is cleared, returns null from
        // findViewById, and actType becomes null.
        typeChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                Chip chip = chipGroup.findViewById(i);
                if (chip != null) {
                    actType = chip.getText().toString();
                } else {
                    actType = null;
                }
            }
        });
        // Validation order: children first, then type. Times, details, tags and attachments may be
        // empty. The progress dialog shown here is dismissed by postActivityData only when
        // offline; otherwise the screen is popped and onDestroyView dismisses it.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actChildsList.size() != 0) {
                    if (actType != null) {
                        AppController.getInstance().trackEvent("Play & Learn Activity Post");
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        postActivityData();
                    } else
                        AppController.getInstance().setToast("Select Activity Type");
                } else
                    AppController.getInstance().setToast("Select atleast one Child");
            }
        });

    }

    /**
     * Builds the JSON request from the form fields and a parallel attachment list, then saves both
     * as one local post record and starts its upload, or shows the offline snackbar.
     */
    private void postActivityData() {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("activityname", "Play & Learn");
            reqData.put("details", details.getText().toString().trim());
            reqData.put("teacherid", currentSchool.get_id());
            reqData.put("schoolid", currentSchool.getSchoolid());
            // Times are sent as their shown text, for example "3:45 PM", or as an empty string
            // when no time was chosen.
            reqData.put("fromtime", startTime.getText().toString().trim());
            reqData.put("totime", stopTime.getText().toString().trim());
            reqData.put("playactivities", actType);
            JSONArray studentsarray = new JSONArray();
            // Uses stdMap rather than actChildsList, so the grouping by program is kept. For
            // example, {"A": [c1, c2], "B": [c3]} yields two objects, with students [c1, c2] and
            // [c3]. A child listed under two programs appears in both.
            for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
                JSONObject body = new JSONObject();
                body.put("programname", entry.getKey());
                JSONArray array = new JSONArray();
                for (SummaryChiledModel model : entry.getValue()) {
                    array.put(model.getId());
                }
                body.put("students", array);
                studentsarray.put(body);
            }
            reqData.put("studentdetails", studentsarray);

            JSONArray activityArray = new JSONArray();
            for (int i = 0; i < activityNames.size(); i++)
                activityArray.put(activityNames.get(i));
            reqData.put("subactivity", activityArray);

            // Each attachment becomes a NewAttachModel with a school-specific bucket path. Photos
            // go to the Images folder; other attachments go to Pdfs when typed "pdf" and to Audios
            // otherwise.
            ArrayList<NewAttachModel> selAttachmentsList = new ArrayList<>();

            for (int j = 0; j < attachPhotosList.size(); j++) {
                AttachModel pojo = attachPhotosList.get(j);
                NewAttachModel pojoAttach = new NewAttachModel();
                pojoAttach.setPath(pojo.getPath());
                pojoAttach.setType(pojo.getType());
                pojoAttach.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Images");
                selAttachmentsList.add(pojoAttach);
            }

            for (int j = 0; j < otherAttachList.size(); j++) {
                AttachModel pojo = otherAttachList.get(j);
                NewAttachModel pojoAttach = new NewAttachModel();
                pojoAttach.setType(pojo.getType());

                pojoAttach.setPath(pojo.getPath());
                if (pojo.getType().equals("pdf"))
                    pojoAttach.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Pdfs");
                else
                    pojoAttach.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Audios");
                selAttachmentsList.add(pojoAttach);
            }
            // Online only: the record gets the uid "and_<teacher id>_<epoch millis>", the request
            // JSON and the attachment list, is inserted into the local database, and is handed to
            // FileUploadManager before the screen pops. Offline, nothing is stored and the form
            // stays as it was.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                String uid = "and_" + currentSchool.get_id() + "_" + String.valueOf(new Date().getTime());
                DatabasePostModel pojo = new DatabasePostModel();
                pojo.setUid(uid);
                pojo.setJsonString(reqData.toString());
                pojo.setAttachments(selAttachmentsList);
                pojo.setActCount(1);
                pojo.setNotiID(new Date().getTime());
                pojo.setActName("Play & Learn");
                pojo.setTeacherName(currentSchool.getFirstname());
                DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(pojo);
                FileUploadManager.startUpload(pojo, getContext().getApplicationContext());
                if (selAttachmentsList.size() > 0)
                    AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            } else {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the end-time dialog at the shown end time, parsed from text shaped like "3:45 PM":
     * split on ":" gives "3" and "45 PM", and split on the space gives minute 45 and meridiem 1.
     * With no end time shown, it opens at the current time using the 12-hour Calendar.HOUR and
     * AM_PM.
     */
    private void stopsleeptime() {
        if (stopTime.getText().toString().length() != 0) {
            String[] time = stopTime.getText().toString().split(":");
            String hour = String.valueOf(time[0]);
            String[] minuteandampm = time[1].split(" ");
            String minute = String.valueOf(minuteandampm[0]);
            if (minuteandampm[1].equals("AM"))
                meridiem = 0;
            else
                meridiem = 1;
            openDialogDate(1, Integer.parseInt(hour), Integer.parseInt(minute), meridiem);
        } else {
            final Calendar c = Calendar.getInstance();
            //current time
            int hour = c.get(Calendar.HOUR);
            int minute = c.get(Calendar.MINUTE);
            int meridiem = c.get(Calendar.AM_PM);
            openDialogDate(1, hour, minute, meridiem);
        }
    }

    /**
     * Opens the start-time dialog in the same way: parsed from the shown start time if present,
     * otherwise at the current time.
     */
    private void startsleeptime() {
        if (startTime.getText().toString().length() != 0) {
            String[] time = startTime.getText().toString().split(":");
            String hour = String.valueOf(time[0]);
            String[] minuteandampm = time[1].split(" ");
            String minute = String.valueOf(minuteandampm[0]);
            if (minuteandampm[1].equals("AM"))
                meridiem = 0;
            else
                meridiem = 1;
            openDialogDate(0, Integer.parseInt(hour), Integer.parseInt(minute), meridiem);
        } else {
            final Calendar c = Calendar.getInstance();
            //current time
            int hour = c.get(Calendar.HOUR);
            int minute = c.get(Calendar.MINUTE);
            int meridiem = c.get(Calendar.AM_PM);
            openDialogDate(0, hour, minute, meridiem);
        }
    }

    /**
     * Looks up every view, marks required headers, and creates the adapters over the field lists,
     * so lists kept across view recreation are shown again.
     */
    private void initView(View view) {
        childSelect = view.findViewById(R.id.btn_add_child);
        selChildHeader = view.findViewById(R.id.child_header);
        childArrow = view.findViewById(R.id.ic_arrow);
        selChildIcon = view.findViewById(R.id.child_icon);
        tvSelChildCount = view.findViewById(R.id.sel_child_count);
        noChild = view.findViewById(R.id.no_child_text);
        childView = view.findViewById(R.id.sel_childs_view);
        typeChipGroup = view.findViewById(R.id.type_chip_group);
        indoorChip = view.findViewById(R.id.chip_indoor);
        outdoorChip = view.findViewById(R.id.chip_outdoor);
        actSelect = view.findViewById(R.id.btn_add_act_item);
        actView = view.findViewById(R.id.act_items_view);
        noAct = view.findViewById(R.id.no_item_text);
        startTime = view.findViewById(R.id.tx_start_time);
        stopTime = view.findViewById(R.id.tx_end_time);
        startDisplayLay = view.findViewById(R.id.start_time_display_lay);
        endDisplayLay = view.findViewById(R.id.end_time_display_lay);
        btnStartTime = view.findViewById(R.id.btn_start_time);
        btnEndTime = view.findViewById(R.id.btn_end_time);
        details = view.findViewById(R.id.message_txt);
        attach_btn = view.findViewById(R.id.attach_icon);
        submit = view.findViewById(R.id.done_btn);
        txActTypeHeader = view.findViewById(R.id.act_type_header);

        selChildHeader.setText(Html.fromHtml("Children"+stColoredStar));
        txActTypeHeader.setText(Html.fromHtml("Type"+stColoredStar));

        // The tag list uses a flexbox layout so tags wrap across lines. setActivitiesData applies
        // the same settings again.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexDirection(0);
        layoutManager.setJustifyContent(0);
        layoutManager.setAlignItems(4);
        actView.setLayoutManager(layoutManager);
        programChiledAdapter = new ProgramChiledAdapter(getActivity(), actChildsList);
        selectedActivitiesAdapter = new SelectedPermissionAdapter(getActivity(), activityNames);
        // The recording panel stays hidden until recordAudio shows it.
        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        audioRecordFloatingView.setVisibility(View.GONE);


        attachPhotosView = view.findViewById(R.id.attach_list_photos);

        // Deleting a photo removes it only from attachPhotosList. pickFromGallery later drops the
        // matching path from selGalleryMap before the picker opens.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                attachPhotosList.remove(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachPhotosView.setVisibility(View.VISIBLE);
        attachPhotosView.setHasFixedSize(true);
        // The photo grid's column count comes from Utility.calculateNoOfColumns given these two
        // widths, so it adapts to the screen.
        int view_Width = 91;
        int column_Width = 52;
        int mNoOfColumns = Utility.calculateNoOfColumns(
                getActivity(), view_Width,column_Width);
        GridLayoutManager gLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        attachPhotosView.setLayoutManager(gLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        attachOthersView.setLayoutManager(linearLayoutManager);
        // Null delete events from the other-attachments list are ignored.
        otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if (attachModel != null) {
                    otherAttachList.remove(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
            }
        });
        attachOthersView.setAdapter(otherAttachDisplayAdapter);
    }

    /**
     * Shows the selected children or the empty message, and switches the add button between "edit"
     * and "add" to match.
     */
    private void setChildData() {
        if (actChildsList.size() > 0) {
            noChild.setVisibility(View.GONE);
            childView.setVisibility(View.VISIBLE);
            GridLayoutManager gLayoutManager = new GridLayoutManager(getActivity(), 4);
            childView.setLayoutManager(gLayoutManager);
            childView.setAdapter(programChiledAdapter);
            childView.addItemDecoration(new GridItemDecoration1(getActivity()));
            // Sorts case-insensitively by first name before the adapter gets the list, so the
            // order on screen does not depend on the map's program order.
            Collections.sort(actChildsList, new Comparator<SummaryChiledModel>() {
                @Override
                public int compare(SummaryChiledModel lhs, SummaryChiledModel rhs) {
                    return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                }
            });
            // 270 degrees marks the expanded state; expandOrCollapseChildsView uses 0 for
            // collapsed.
            childArrow.setRotation(270);
            childArrow.setVisibility(View.VISIBLE);
            programChiledAdapter.setData(actChildsList);
            // For example, three children give "(3 selected)".
            tvSelChildCount.setText("("+actChildsList.size()+" selected)");
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            childSelect.setText("edit");
            programChiledAdapter.notifyDataSetChanged();
        } else {
            childArrow.setVisibility(View.INVISIBLE);
            tvSelChildCount.setText("");
            childView.setVisibility(View.GONE);
            noChild.setVisibility(View.VISIBLE);
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            childSelect.setText("add");
            tvSelChildCount.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or capture leaves every list unchanged.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        // The request codes match the pick methods: 0 is the camera, 1 the gallery picker, 2 a PDF
        // document and 3 an audio pick.
        switch (requestCode) {
            case 0:
                // From Q on, the camera wrote into a MediaStore row, so its file path is only
                // known now and is resolved from the row's URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils fileUtils = new FileUtils(getActivity());
                    cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                }

                if (cameraOutputPath != null) {
                    // After the scan, the shot is filed under "KriyoImages" in selGalleryMap so
                    // the next gallery pick sends it along in selMap. The empty-map branch and the
                    // missing-key branch do the same thing.
                    scanFile(cameraOutputPath);
                    if (selGalleryMap.isEmpty()) {
                        ArrayList<String> pathList = new ArrayList<>();
                        pathList.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", pathList);
                    } else {
                        if (selGalleryMap.containsKey("KriyoImages")) {
                            selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                        } else {
                            ArrayList<String> pathList = new ArrayList<>();
                            pathList.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", pathList);
                        }
                    }
                    attachModel = new AttachModel();
                    attachModel.setType("image");
                    attachModel.setPath(cameraOutputPath);
                    attachPhotosList.add(attachModel);
                    attachAdapter.notifyDataSetChanged();
                    if (attachPhotosList.size() > 0)
                        attachPhotosView.setVisibility(View.VISIBLE);
                    else
                        attachPhotosView.setVisibility(View.GONE);
                }
                break;

            // The gallery picker returns the full selection in "selMap", so the photo list and map
            // are rebuilt from it instead of appended to. A camera shot stays only if the returned
            // map still lists it.
            case 1:
                attachPhotosList.clear();
                selGalleryMap.clear();
                selGalleryMap.putAll((HashMap<String, ArrayList<String>>) intent.getSerializableExtra("selMap"));
                if (!selGalleryMap.isEmpty()) {
                    for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                        ArrayList<String> childsList = entry.getValue();
                        for (int i = 0; i < childsList.size(); i++) {
                            attachModel = new AttachModel();
                            attachModel.setType("image");
                            attachModel.setPath(childsList.get(i));
                            attachPhotosList.add(attachModel);
                        }
                    }
                }
                if (attachPhotosList.size() > 0)
                    attachPhotosView.setVisibility(View.VISIBLE);
                else
                    attachPhotosView.setVisibility(View.GONE);
                attachAdapter.notifyDataSetChanged();
                break;

            // Takes a persistable grant so the stored content URI stays readable beyond the
            // current session. Only the read and write bits of the returned flags are passed,
            // since takePersistableUriPermission accepts no others.
            case 2:
                Uri finalPdfFileUri = intent.getData();

                if (finalPdfFileUri != null) {
                    int takeFlags = intent.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(finalPdfFileUri, takeFlags);
                    attachModel = new AttachModel();
                    attachModel.setType("pdf");
                    attachModel.setPath(finalPdfFileUri.toString());
                    otherAttachList.add(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                    if (otherAttachList.size() > 0)
                        attachOthersView.setVisibility(View.VISIBLE);
                    else
                        attachOthersView.setVisibility(View.GONE);

                }
                break;
            // The picked audio is copied to a temp file only to measure its size; the attachment
            // stores the content URI string. Size is in whole megabytes by integer division:
            // 10,485,759 bytes gives 9 and is accepted, while 10,485,760 gives 10 and is refused.
            case 3:
                Uri finalAudioUri = intent.getData();
                int fileSizeMb = 0;

                File audioOutFile1 = finalAudioUri != null ? FileUtils.getTempFile(getContext(), finalAudioUri.toString()) : null;
                if (audioOutFile1 != null) {
                    fileSizeMb = Integer.parseInt(String.valueOf(audioOutFile1.length() / 1024 / 1024));
                    if (fileSizeMb < 10) {
                        attachModel = new AttachModel();
                        attachModel.setType("audio");
                        attachModel.setPath(finalAudioUri.toString());
                        otherAttachList.add(attachModel);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }
                }
                if (otherAttachList.size() > 0)
                    attachOthersView.setVisibility(View.VISIBLE);
                else
                    attachOthersView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * statues 0 sets the start time and any other value sets the end time. In both listeners,
     * timeChange stores the dialog's formatted text in dummytime, and timechanged computes the
     * first value times 60 plus the second, validates it, and on success shows dummytime. The
     * shown text is therefore the string last passed to timeChange.
     */
    private void openDialogDate(final int statues, int startHours, int startMinutes, int meridiem) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        da = new DialogTime(getActivity(), startHours, startMinutes, meridiem, 0);
        if (statues == 0) {
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int statues, int dial) {
                    PlayAndLearnFragment.this.HourConvertIntegerValue = statues * 60 + dial;
                    int endtime = PlayAndLearnFragment.this.HourConvertIntegerValue;
                    Calendar c = Calendar.getInstance();
                    // The current time in minutes since midnight on the 24-hour clock. At 14:30 it
                    // is 870, so choosing 15:00 (900) is refused as a future time.
                    int currentTime = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
                    if (endtime > currentTime) {
                        AppController.getInstance().setToast("Cannot select Future time");
                    } else if (PlayAndLearnFragment.this.stopTime.getText().toString().length() == 0) {
                        PlayAndLearnFragment.this.startMinutes = endtime;
                        PlayAndLearnFragment.this.startTime.setText(PlayAndLearnFragment.this.dummytime);
                        fromTimeString = startTime.getText().toString();
                        btnStartTime.setVisibility(View.GONE);
                        startDisplayLay.setVisibility(View.VISIBLE);
                    } else if (endtime >= PlayAndLearnFragment.this.endMinutes) {
                        AppController.getInstance().setToast(" 'End' time cannot be lessthan 'Start' time");
                    } else {
                        PlayAndLearnFragment.this.startMinutes = endtime;
                        PlayAndLearnFragment.this.startTime.setText(PlayAndLearnFragment.this.dummytime);
                        fromTimeString = startTime.getText().toString();
                        btnStartTime.setVisibility(View.GONE);
                        startDisplayLay.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void timeChange(String result) {
                    dummytime = result;
                }
            });
            // The dialog is shown only while the host activity is present and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                da.show();
            }
        } else {
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int statues, int dial) {
                    PlayAndLearnFragment.this.HourConvertIntegerValue = statues * 60 + dial;
                    int endtime = PlayAndLearnFragment.this.HourConvertIntegerValue;
                    Calendar c = Calendar.getInstance();
                    int currentTime = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);


                    if (endtime > currentTime) {
                        AppController.getInstance().setToast("'Choose time less than current time'");
                    } else if (PlayAndLearnFragment.this.startTime.getText().toString().length() == 0) {
                        endMinutes = endtime;
                        PlayAndLearnFragment.this.stopTime.setText(PlayAndLearnFragment.this.dummytime);
                        toTimeString = stopTime.getText().toString();
                        btnEndTime.setVisibility(View.GONE);
                        endDisplayLay.setVisibility(View.VISIBLE);
                    } else if (PlayAndLearnFragment.this.startMinutes >= endtime) {
                        AppController.getInstance().setToast("'Start time' should be less than 'End time'");
                    } else {
                        endMinutes = endtime;
                        PlayAndLearnFragment.this.stopTime.setText(PlayAndLearnFragment.this.dummytime);
                        toTimeString = stopTime.getText().toString();
                        btnEndTime.setVisibility(View.GONE);
                        endDisplayLay.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void timeChange(String result) {
                    dummytime = result;
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                da.show();
            }
        }
    }

    /**
     * Response type "22" stores the "path" field of the response as myUri. Type "24" dismisses the
     * progress dialog, confirms with a toast and pops the screen. Any other type is ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("22")) {
            try {
                JSONObject resObj = new JSONObject(response.toString());
                myUri = Uri.parse(resObj.getString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Play & Learn update sent");
            if (getActivity() != null)
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
        }
    }

    /**
     * Always dismisses the progress dialog. A NetworkError shows the host's snackbar. A
     * ServerError has its body read as UTF-8 JSON: status 498 calls the host's logout with this
     * fragment, and any other status shows the body's "message". A body that is not valid JSON, or
     * other error types, produce nothing beyond the dismiss.
     */
    @Override
    public void notifyError(String requestType, VolleyError errors) {
        MyProgressDialog.dismiss();
        if (errors instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (errors instanceof ServerError) {
            try {
                JSONObject reqObj = null;
                String responseBody = new String(errors.networkResponse.data, StandardCharsets.UTF_8);
                int status = errors.networkResponse.statusCode;
                reqObj = new JSONObject(responseBody);
                String message = reqObj.getString("message");
                if (status == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    if (message != null)
                        AppController.getInstance().setToast(message);
                }

            } catch (final JSONException e) {
            }
        }
    }

    /**
     * Replaces the selection with the given map and flattens it into actChildsList, adding each
     * child once by id through MainActivity.contains3. For example, {P1: [a, b], P2: [b, c]} gives
     * a, b, c. The view must exist, because setChildData updates it.
     */
    public void setDataChiled2(HashMap<String, ArrayList<SummaryChiledModel>> setConcatStdMap2) {
        actChildsList.clear();
        stdMap.clear();
        stdMap.putAll(setConcatStdMap2);
        for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
            ArrayList<SummaryChiledModel> childList = entry.getValue();
            for (SummaryChiledModel pojo : childList) {
                // The empty-list branch adds the first child without the lookup; the result is the
                // same either way.
                if (actChildsList.isEmpty()) {
                    actChildsList.add(pojo);
                } else {
                    if (!((MainActivity) getActivity()).contains3(actChildsList, pojo.getId()))
                        actChildsList.add(pojo);
                }
            }
        }
        setChildData();
    }
    /**
     * Only "Indoor" and "Outdoor" check a chip, and checking one also fires the chip group
     * listener, which sets actType again from the chip text. Any other string is kept in actType,
     * but no chip is checked.
     */
    private void setPlaytype(String mType) {
        if (mType != null) {
            actType = mType;
            switch (mType) {
                case "Indoor":
                    indoorChip.setChecked(true);
                    break;
                case "Outdoor":
                    outdoorChip.setChecked(true);
                    break;
            }
        }
    }
    /**
     * Replaces the tags in place and redraws the tag list.
     */
    public void setData(ArrayList<String> list) {
        activityNames.clear();
        activityNames.addAll(list);
        setActivitiesData();

    }
    /**
     * Shows the tag list or the empty message and switches the tag button between "edit" and
     * "add". Unlike children, tags keep the order they were given.
     */
    private void setActivitiesData() {
        if (activityNames.size() > 0) {
            noAct.setVisibility(View.GONE);
            actView.setVisibility(View.VISIBLE);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
            layoutManager.setFlexDirection(0);
            layoutManager.setJustifyContent(0);
            layoutManager.setAlignItems(4);
            actView.setLayoutManager(layoutManager);
            actView.setAdapter(selectedActivitiesAdapter);
            actView.addItemDecoration(new GridItemDecoration1(getActivity()));
            actSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            actSelect.setText("edit");
            selectedActivitiesAdapter.notifyDataSetChanged();
        } else {
            actView.setVisibility(View.GONE);
            noAct.setVisibility(View.VISIBLE);
            actSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            actSelect.setText("add");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Logs a screen-view event with this screen's name and class each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add Play & Learn Activity");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PlayAndLearnFragment");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any recording in progress. stop() throws a RuntimeException if
        // no audio was recorded yet, e.g. when the screen is left right after Start, as in Stop;
        // the recorder is released and the field cleared either way.
        if (mRecorder != null) {
            try {
                mRecorder.stop();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        // Stops the elapsed-time ticker so it does not keep updating the hidden panel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns true as soon as any of the eight inputs has content: children, type, details text,
     * photos, other attachments, start time, tags or end time. Returns false only when all of them
     * are empty.
     */
    public boolean checkData() {
        return actChildsList.size() > 0 || actType != null || details.getText().toString().trim().length() != 0 || attachPhotosList.size() > 0 ||
                otherAttachList.size() > 0 || startTime.getText().toString().trim().length() != 0 || activityNames.size() > 0 || stopTime.getText().toString().trim().length() != 0
                ;
    }

    /**
     * Dismisses the progress and time dialogs so neither remains on screen after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (da != null && da.isShowing())
            da.dismiss();

    }

    /**
     * Allowed while fewer than five photos are attached. From Q on, it inserts a Downloads
     * MediaStore row under Kriyo/KriyoImages named "K_Img_<epoch millis>.jpg" and gives the camera
     * that row's URI. Before Q, it creates the folder and file and passes a FileProvider URI, with
     * the path known in advance. Launch failures are only printed.
     */
    @Override
    public void pickFromCamera() {
        if (attachPhotosList.size() < 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver contentResolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                //Create the file
                mCapturedImageURI = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                //Add the pic URI to the intent to be started
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(takePhotoIntent, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File kriyoDir = new File(picturesDirectory.getAbsolutePath(), "Kriyo");
                kriyoDir.mkdirs();

                //Folder for images files
                File kriyoImageDIR = new File(kriyoDir.getAbsolutePath(), "KriyoImages");
                if (!kriyoImageDIR.exists()) {
                    kriyoImageDIR.mkdirs();
                }

                File image = new File(kriyoImageDIR, "K_Img_" + new Date().getTime() + ".jpg");

                cameraOutputPath = image.getAbsolutePath();
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", image);

                //Add the pic URI to the intent to be started
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(takePhotoIntent, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }

    }

    /**
     * Allowed while fewer than five photos are attached. Before launching, it trims selGalleryMap
     * to the paths still in attachPhotosList, or clears it when no photos remain, so deleted
     * photos are not sent back as selected.
     */
    @Override
    public void pickFromGallery() {
        if (attachPhotosList.size() < 5) {
            if (attachPhotosList.size() != 0) {
                ArrayList<String> delkey = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    // Iterates a copy because the loop removes from the live list; removing while
                    // indexing the live list would skip the element after each removal.
                    ArrayList<String> selChildsList = new ArrayList<>();
                    selChildsList.addAll(entry.getValue());
                    for (int i = 0; i < selChildsList.size(); i++) {
                        // drop gallery selections that are no longer attached
                        boolean isAttached = false;
                        for (int j = 0; j < attachPhotosList.size(); j++) {
                            if (selChildsList.get(i).equals(attachPhotosList.get(j).getPath())) {
                                isAttached = true;
                                break;
                            }
                        }
                        if (!isAttached) {
                            entry.getValue().remove(selChildsList.get(i));
                            if (entry.getValue().size() == 0) {
                                delkey.add(entry.getKey());
                            }
                        }
                    }
                }
                // Emptied album keys are removed only after the map iteration ends, since removing
                // during the entry loop would throw ConcurrentModificationException.
                if (delkey.size() > 0) {
                    for (String str : delkey) {
                        selGalleryMap.remove(str);
                    }
                }
            } else {
                if (!selGalleryMap.isEmpty())
                    selGalleryMap.clear();
            }
            // A custom multi-pick action that receives the trimmed selection and the limit of
            // five. Results return under request code 1.
            Intent iGallery = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            iGallery.putExtra("selMap", selGalleryMap);
            iGallery.putExtra("maxLimit", 5);
            try {
                startActivityForResult(iGallery, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            AppController.getInstance().setToast("Maximum limit is 5 photos");
    }

    /**
     * Allowed while fewer than two PDFs are attached. The system document picker is limited to
     * local PDF documents, and the result returns under request code 2.
     */
    @Override
    public void pickFromPdf() {
        if(getPdfsCount()<2) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException ex) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        } else
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
    }

    /**
     * Allowed while fewer than two audio clips are attached. The count includes both picked and
     * recorded clips, because both are typed "audio". The result returns under request code 3.
     */
    @Override
    public void pickFromAudio() {
        if(getAudiosCount()<2) {
            try {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException ex) {
                AppController.getInstance().setToast("No activity found");
            }
        } else
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
    }


    @Override
    public void pickVideoFromGallery() {

    }

    /**
     * Prepares the output destination, then shows the recording panel; recording itself starts
     * from the panel's Start. From Q on, a Downloads MediaStore row under Kriyo/KriyoAudios is
     * created and opened for writing, and the descriptor is kept for the recorder and for the size
     * check. Before Q, a File in the same folder is used.
     */
    @Override
    public void recordAudio() {
        if (getAudiosCount()<2) {
            Uri finalAudioUri1 = null;
            File audioOutFile = null;
            Uri finalAudioUri = null;
            ParcelFileDescriptor outFileDisc = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                //Create the file
                finalAudioUri1 = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    // If the row cannot be opened for writing, outFileDisc stays null.
                    outFileDisc = getActivity().getContentResolver().openFileDescriptor(finalAudioUri1, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                finalAudioUri = finalAudioUri1;
            } else {
                File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File kriyoDir = new File(picturesDirectory.getAbsolutePath(), "Kriyo");
                kriyoDir.mkdirs();
                //Folder for audio files
                File kriyoAudioDIR = new File(kriyoDir.getAbsolutePath(), "KriyoAudios");
                if (!kriyoAudioDIR.exists()) {
                    kriyoAudioDIR.mkdirs();
                }
                audioOutFile = new File(kriyoAudioDIR.getAbsolutePath(), "K_Audio_" + new Date().getTime() + ".M4A");
                finalAudioUri = Uri.fromFile(audioOutFile);
            }


            audioRecordFloatingView.setVisibility(View.VISIBLE);
            // Effectively final copies, so the listener's anonymous class can capture them.
            Uri finalAudioUri2 = finalAudioUri;
            File finalAudioOutFile = audioOutFile;
            ParcelFileDescriptor finalOutFileDisc = outFileDisc;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    // Cancel only hides the view. The view hides its cancel button while a
                    // recording runs, so no recording is left running here.
                    audioRecordFloatingView.setVisibility(View.GONE);
                }


                @Override
                public void Start() {
                    // A one-element array because the timer's anonymous class cannot assign to a
                    // captured local int.
                    final int[] count = {0};
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    else
                        mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
                    // The cap is 10 × 1024 × 1024 bytes, matching the under-10 MB rule that Stop
                    // applies.
                    mRecorder.setMaxFileSize(10485760);
                    try {
                        mRecorder.prepare();
                        // A countdown of Long.MAX_VALUE never finishes in practice; it serves as a
                        // one-second ticker until Stop or onPause cancels it.
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                count[0]++;
                                new Integer(count[0]);
                                // Elapsed seconds shown as h:mm:ss: 3725 seconds gives 1 hour, 2
                                // minutes and 5 seconds, so "1:02:05".
                                long seconds = count[0];
                                int minutes = (int) (seconds / 60);
                                int hours = minutes / 60;
                                minutes = minutes % 60;
                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hours, minutes, seconds % 60));
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        timer.start();
                        mRecorder.start();
                    } catch (Exception e) {
                        // If prepare or start throws, a toast is shown and the panel is asked to
                        // update its items. mRecorder keeps the failed instance until Stop or
                        // onPause clears it.
                        e.printStackTrace();
                        AppController.getInstance().setToast("Unable to start recording");
                        audioRecordFloatingView.updateItems();
                    }

                }

                // Stops the ticker and recorder and hides the panel. stop() throws when nothing
                // was recorded; in that case the recorder is still released and no attachment is
                // added.
                @Override
                public void Stop() {
                    if (timer != null)
                        timer.cancel();
                    boolean recorded = true;
                    if (mRecorder != null) {
                        try {
                            mRecorder.stop();

                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            recorded = false;
                        }
                        mRecorder.release();
                    }
                    mRecorder = null;
                    timer = null;
                    audioRecordFloatingView.setVisibility(View.GONE);
                    if (!recorded) return;
                    int fileSizeMb = 0;
                    // Size is in whole megabytes, taken from the descriptor's stat size from Q on
                    // and from the file length before Q. Clips of 10 MB or more are refused.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        fileSizeMb = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));
                    else
                        fileSizeMb = Integer.parseInt(String.valueOf(finalAudioOutFile.length() / 1024 / 1024));
                    // The attachment path is the URI string: a content URI from Q on, and a file
                    // URI before.
                    String finalMedia = String.valueOf(finalAudioUri2);
                    if (fileSizeMb < 10) {
                        AttachModel audioModel = new AttachModel();
                        audioModel.setType("audio");
                        audioModel.setPath(finalMedia);
                        otherAttachList.add(audioModel);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }


                    if (otherAttachList.size() > 0)
                        attachOthersView.setVisibility(View.VISIBLE);
                    else
                        attachOthersView.setVisibility(View.GONE);
                }
            });
        } else
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
    }
    /* Method to make the image appear in the gallery */
    private void scanFile(String path) {
        // Asks the media scanner to index the path so the shot is listed with other media. The
        // completion callback is empty, so nothing waits for the scan.
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }
    /**
     * Does nothing when no children are selected. Otherwise it toggles the grid, with the arrow at
     * 0 degrees when collapsed and 270 when expanded.
     */
    private void expandOrCollapseChildsView() {
        if (actChildsList.size() > 0) {
            if (childView.getVisibility() == View.VISIBLE) {
                childView.setVisibility(View.GONE);
                childArrow.setRotation(0);
            } else {
                childView.setVisibility(View.VISIBLE);
                childArrow.setRotation(270);
            }
        }
    }
    /**
     * Counts attachments typed "audio", both picked and recorded, for the two-clip limit.
     */
    private int getAudiosCount() {
        int count = 0;
        for (AttachModel model : otherAttachList) {
            if (model.getType().equals("audio")) {
                count++;
            }
        }
        return count;
    }
    /**
     * Counts attachments typed "pdf" for the two-document limit.
     */
    private int getPdfsCount() {
        int count = 0;
        for (AttachModel model:otherAttachList) {
            if (model.getType().equals("pdf")) {
                count++;
            }
        }
        return count;
    }
}
