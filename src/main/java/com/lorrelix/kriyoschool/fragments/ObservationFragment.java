/*
 * Lets the user compose an observation record: select children grouped by program, observation
 * tags, a time of day, message text, photos, PDFs and audio clips, then queue the record for
 * upload. Child and tag choices arrive through setDataChiled2 and setData, which refill field
 * lists that the adapters share, so the screen redraws from the same data. Attachments come from
 * the SelectAttachmentsType callbacks, which launch the camera or a picker with request codes 0 to
 * 3 that onActivityResult dispatches on, or from the in-place audio recorder. On submit,
 * postActivityData turns stdMap, the tags, the text and every attachment into a DatabasePostModel
 * row and hands it to FileUploadManager before leaving the screen. The chosen time is kept through
 * Shared while the fragment lives and is cleared on destroy and detach.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.button.MaterialButton;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IResult supplies the notifySuccess and notifyError network callbacks, and SelectAttachmentsType
 * supplies the camera, gallery, PDF, audio and recording entry points that the attachment popup
 * calls back into.
 */
public class ObservationFragment extends Fragment implements IResult, SelectAttachmentsType {


    private TextView txMessageHeader, childText, tvSelChildCount;

    /**
     * Set to 0 when the time label ends in AM and 1 otherwise, by both postActivityData and
     * selecttime, and passed to DialogTime as its initial AM or PM value.
     */
    int meridiem;

    private EditText details;
    private ImageView attach_btn, selChildIcon, childArrow;
    private TextView noobservationtext, time, noChild;
    private MaterialButton observationselect, childSelect;
    ProgramChiledAdapter programChiledAdapter;
    private SelectedPermissionAdapter observationAdapter;
    private Button submit;

    AttachModel attachModel;

    /**
     * HTML fragment appended to the required-field headers and rendered by Html.fromHtml, so the
     * star shows in its own colour.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";

    private CheckBox notify_chick;

    /**
     * Ticks once a second while recording to show elapsed time; Stop and onPause cancel it and set
     * it to null.
     */
    private CountDownTimer timer;
    /**
     * Absolute path of the last camera photo; below Android Q it is set before the camera starts,
     * and on Q and above it is resolved from mCapturedImageURI after the capture.
     */
    private String cameraOutputPath;
    /**
     * myUri is set from the "path" field of a request-type "23" response; mCapturedImageURI is the
     * destination URI that the camera intent writes into.
     */
    Uri myUri, mCapturedImageURI;
    /**
     * Kept as a field so onDestroyView can dismiss the time dialog if it is still showing.
     */
    private DialogTime da;
    Userdata userdata;

    private AudioRecordFloatingView audioRecordFloatingView;
    /**
     * Non-null only between Start and Stop of a recording, or until onPause stops and releases it.
     */
    private MediaRecorder mRecorder;

    private NewSelectPhotosDisplayAdapter attachAdapter;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;

    Userdata.Details currentSchool;

    /**
     * timeStamp holds the eventtime sent to the server and keeps its earlier value, null at first,
     * when the time label is empty; dummyTime holds the latest string reported by the dialog's
     * timeChange, which timechanged then checks.
     */
    String timeStamp, dummyTime;

    private RecyclerView observationlistview, observationchildview;
    private RecyclerView attachPhotosView; // This will show selected Photos locations
    private RecyclerView attachOthersView;

    /**
     * Both are parsed from hh:mm a strings, so their date parts match and comparing them compares
     * time of day only.
     */
    private Date timeSel, timeCurr;

    /**
     * Trimmed copy of the message text, refreshed by watch on every edit.
     */
    String detailstext = null;

    int hourConvertIntegerValue;

    /**
     * US locale keeps the AM and PM markers in the form that the split logic in postActivityData
     * and selecttime expects.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * Flat list of the selected children with duplicates across programs removed;
     * programChiledAdapter holds this same list, and setChildData sorts it in place by first name.
     */
    ArrayList<SummaryChiledModel> observedChildList = new ArrayList<SummaryChiledModel>();
    /**
     * Selected observation tags in selection order; sent as observationtype and shared with
     * observationAdapter.
     */
    ArrayList<String> observationsList = new ArrayList<String>();
    // Attachment Photos
    ArrayList<AttachModel> attachPhotosList = new ArrayList<AttachModel>();
    /**
     * PDF and audio attachments; each item's type string ("pdf" or "audio") drives the per-type
     * limits of 2 and the upload folder.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<AttachModel>();

    /**
     * Maps a program name to the children selected in it; it feeds studentdetails in the payload
     * and is handed to the child selector so that it opens with the current picks.
     */
    HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<>();
    /**
     * Maps a folder key to the photo paths chosen from it; it goes to the gallery picker as the
     * preselection and comes back as the full new selection.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_observation_new_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Locks the screen to portrait and adjusts the MainActivity toolbar and drawer, so the
        // host activity must be MainActivity for these casts to succeed.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Observations");


        // init must run first, because every later step uses the views and adapters it creates.
        init(view);
        // text change listener
        details.addTextChangedListener(watch);

        // userdata and currentSchool come from stored preferences; currentSchool supplies the ids
        // and name used when posting.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());

        // The attachment lists are fields and outlive the view, so when the view is rebuilt the
        // photos and files already held are redrawn here and their sections are shown only if
        // non-empty.
        otherAttachDisplayAdapter.notifyDataSetChanged();
        attachAdapter.notifyDataSetChanged();
        if (attachPhotosList.size() > 0) attachPhotosView.setVisibility(View.VISIBLE);
        else attachPhotosView.setVisibility(View.GONE);
        if (otherAttachList.size() > 0) attachOthersView.setVisibility(View.VISIBLE);
        else attachOthersView.setVisibility(View.GONE);

        // Children and tags kept in the fields are redrawn the same way.
        setChildData();
        setObservationData();

        //selecting time
        if (shared.getActivityTime(getActivity(), "time") != null) {
            time.setText(shared.getActivityTime(getActivity(), "time"));
        }
        if (time.getText().toString().length() == 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            time.setText(sdf.format(new Date()));

        }

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecttime();
            }
        });

        // The popup calls back into this fragment's SelectAttachmentsType methods when an option
        // is chosen.
        attach_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    new SelectAttachmentsClass().setViewAt(getActivity(), v, 1, ObservationFragment.this);
                }
            }
        });

        // Opens the tag selector with the current tags under "itemsList"; setData is the public
        // entry that replaces the tags here.
        observationselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivitiesTagsSelection fragment = new ActivitiesTagsSelection();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("itemsList", observationsList);
                bundle.putString("activity", "Observation");

                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(fragment);

            }
        });
        // stdMap is passed serialized so the child selector starts from the current selection;
        // setDataChiled2 accepts a map of the same shape.
        childSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("stdMap", stdMap);
                ActivitiesSelChildParentFrag fragment = new ActivitiesSelChildParentFrag();
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(fragment);
            }
        });
        // The icon, the header text and the arrow all toggle the child grid open or closed.
        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });
        childText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });
        childArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });
        // Checks run in order: at least one child first, then non-blank text. Only after both pass
        // are the event tracked and the progress dialog shown; the dialog is dismissed on the
        // offline path or by onDestroyView once the screen is popped.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (observedChildList.size() > 0) {


                    if (details.getText().toString().trim().length() != 0) {
                        AppController.getInstance().trackEvent("Observations Post");
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        postActivityData();
                    } else {
                        AppController.getInstance().setToast("Enter Observation details");
                    }
                } else {
                    AppController.getInstance().setToast("Select atleast one Child");
                }
            }
        });
    }


    /**
     * Shows either the tag list or the placeholder text, and switches the button between "edit"
     * with an edit icon and "add" with an add icon, depending on whether any tags are selected.
     */
    private void setObservationData() {
        if (observationsList.size() > 0) {
            noobservationtext.setVisibility(View.GONE);
            observationlistview.setVisibility(View.VISIBLE);
            observationlistview.setAdapter(observationAdapter);
            observationlistview.addItemDecoration(new GridItemDecoration1(getActivity()));
            observationAdapter.notifyDataSetChanged();

            observationselect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            observationselect.setText("edit");
        } else {
            observationlistview.setVisibility(View.GONE);
            noobservationtext.setVisibility(View.VISIBLE);

            observationselect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            observationselect.setText("add");
        }
    }

    /**
     * Binds the views, marks the children and message headers as required, and builds the adapters
     * on the field lists themselves, so later in-place changes followed by notifyDataSetChanged
     * update the screen.
     */
    private void init(View view) {

        tvSelChildCount = view.findViewById(R.id.sel_child_count);
        tvSelChildCount.setText("");

        childArrow = view.findViewById(R.id.ic_arrow);
        // The arrow stays invisible until setChildData finds at least one child.
        childArrow.setVisibility(View.INVISIBLE);

        selChildIcon = view.findViewById(R.id.child_icon);
        childText = view.findViewById(R.id.child_header);
        childSelect = view.findViewById(R.id.btn_add_child);
        observationchildview = view.findViewById(R.id.sel_childs_view);
        noChild = view.findViewById(R.id.no_child_text);
        time = view.findViewById(R.id.sel_time);
        notify_chick = view.findViewById(R.id.notify_check);
        observationselect = view.findViewById(R.id.btn_add_observation);
        observationlistview = view.findViewById(R.id.observes_view);
        noobservationtext = view.findViewById(R.id.no_item_text);
        attach_btn = view.findViewById(R.id.attach_icon);

        details = view.findViewById(R.id.message_txt);
        submit = view.findViewById(R.id.done_btn);
        txMessageHeader = view.findViewById(R.id.message_header);

        childText.setText(Html.fromHtml("Children" + stColoredStar));
        txMessageHeader.setText(Html.fromHtml("Message" + stColoredStar));

        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        // The recorder overlay stays hidden until recordAudio shows it.
        audioRecordFloatingView.setVisibility(View.GONE);

        // Tags are laid out as a row of chips starting at the left edge.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        observationlistview.setLayoutManager(flexboxLayoutManager);

        programChiledAdapter = new ProgramChiledAdapter(getActivity(), observedChildList);
        observationAdapter = new SelectedPermissionAdapter(getActivity(), observationsList);


        //Photos View
        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        // Deleting a photo removes it from attachPhotosList, and pickFromGallery later prunes
        // selGalleryMap to match.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                attachPhotosList.remove(attachModel);
                attachAdapter.notifyDataSetChanged();

            }
        });
        // Shown here unconditionally; onViewCreated then hides it when no photos are held.
        attachPhotosView.setVisibility(View.VISIBLE);
        attachPhotosView.setHasFixedSize(true);
        // Utility.calculateNoOfColumns picks the grid's column count for the current screen.
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        attachPhotosView.setLayoutManager(mGridLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);

        // Audio and PDF

        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(linearLayoutManager);
        // A null model from the adapter is ignored; otherwise the PDF or audio item is removed.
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
     * Builds the observation JSON, pairs each attachment with an upload folder, stores everything
     * as one DatabasePostModel and starts the background upload, then pops this screen; when
     * offline it only dismisses the progress dialog and warns the user.
     */
    private void postActivityData() {

        Calendar c = Calendar.getInstance();
        //Get current year
        int year = c.get(Calendar.YEAR);
        //Get current month(Note: Zero based, Jan is zero,Feb is 1. So please rise it by 1)
        int month = c.get(Calendar.MONTH) + 1;
        //Get current day of month
        int date = c.get(Calendar.DAY_OF_MONTH);


        // Assumes the label has the hh:mm AM shape. For "09:05 PM", the split on ":" gives "09"
        // and "05 PM", and the split on the space gives "05" and "PM", so meridiem becomes 1.
        if (time.getText().toString().length() != 0) {
            String[] splitTime = time.getText().toString().split(":");
            String hourse = splitTime[0];
            String[] splitminutes = splitTime[1].split(" ");
            String minutes = splitminutes[0];
            String am = splitminutes[1];
            if (am.equals("AM")) {
                meridiem = 0;
            } else {
                meridiem = 1;
            }
            // The date part is month-day-year from today's calendar with no zero padding, and
            // parseInt drops leading zeros, so 09:05 PM at second 42 yields the time part 9:5:42
            // PM.
            String getDateAndTime = month + "-" + date + "-" + year + " " + (Integer.parseInt(hourse)) + ":" + Integer.parseInt(minutes) + ":" + c.get(Calendar.SECOND) + " " + am;
            // MainActivity.getTimeStamp converts the string, and its result is stored as text for
            // eventtime.
            timeStamp = String.valueOf(((MainActivity) getActivity()).getTimeStamp(getDateAndTime));

        }
        JSONObject observationObj = new JSONObject();
        try {
            observationObj.put("activityname", "Observation");

            observationObj.put("details", details.getText().toString().trim());
            // teacherid is the current school record's _id, and schoolid is its school id.
            observationObj.put("teacherid", currentSchool.get_id());
            observationObj.put("schoolid", currentSchool.getSchoolid());
            observationObj.put("eventtime", timeStamp);

            JSONArray studentdetails = new JSONArray();

            // Produces one object per program. For stdMap {A:[c1,c2], B:[c2]} the result is
            // [{programname:A, students:[id1,id2]}, {programname:B, students:[id2]}], so a child
            // selected in two programs appears under both, unlike observedChildList.
            for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
                JSONObject stuobj = new JSONObject();
                stuobj.put("programname", entry.getKey());
                JSONArray array = new JSONArray();

                for (SummaryChiledModel data : entry.getValue()) {
                    array.put(data.getId());
                }

                stuobj.put("students", array);

                studentdetails.put(stuobj);
            }
            observationObj.put("studentdetails", studentdetails);
            JSONArray observationarray = new JSONArray();
            for (int observationpos = 0; observationpos < observationsList.size(); observationpos++) {
                observationarray.put(observationsList.get(observationpos));
            }
            observationObj.put("observationtype", observationarray);
            observationObj.put("notifyTeam", notify_chick.isChecked());

            /*All Attachments
             *
             * */
            ArrayList<NewAttachModel> uploadLocList = new ArrayList<>();
            // Photos
            for (int i = 0; i < attachPhotosList.size(); i++) {
                AttachModel model = attachPhotosList.get(i);
                NewAttachModel model1 = new NewAttachModel();
                model1.setPath(model.getPath());
                model1.setType(model.getType());
                // Image folders are built from a fixed root, the school id, "Activities" and
                // "Images".
                model1.setS3BucketName("lssplprod" + "/" + currentSchool.getSchoolid() + "/" + "Activities" + "/" + "Images");

                uploadLocList.add(model1);
            }
            // PDFS and Audios
            for (int i = 0; i < otherAttachList.size(); i++) {
                AttachModel model = otherAttachList.get(i);
                NewAttachModel model1 = new NewAttachModel();
                model1.setType(model.getType());
                model1.setPath(model.getPath());

                // Any type other than "pdf" goes to the Audios folder; only "pdf" and "audio"
                // items are ever added to otherAttachList.
                if (model.getType().equals("pdf")) {
                    model1.setS3BucketName("lssplprod" + "/" + currentSchool.getSchoolid() + "/" + "Activities" + "/" + "Pdfs");
                } else
                    model1.setS3BucketName("lssplprod" + "/" + currentSchool.getSchoolid() + "/" + "Activities" + "/" + "Audios");

                uploadLocList.add(model1);

            }


            // Without a network connection nothing is stored, so the form stays on screen with all
            // its input.
            if (AppController.getInstance().haveNetworkConnection()) {

                long currentTimeStamp = new java.util.Date().getTime();
                // The id combines a fixed prefix, the user's _id and the current milliseconds.
                String unique_id_filendir = "and_" + currentSchool.get_id() + "_" + String.valueOf(currentTimeStamp);
                DatabasePostModel model = new DatabasePostModel();
                model.setUid(unique_id_filendir);
                model.setJsonString(observationObj.toString());
                model.setAttachments(uploadLocList);
                // actCount is 1 and notiID is the current time in milliseconds.
                model.setActCount(1);
                model.setNotiID(new java.util.Date().getTime());
                model.setActName("Observation");
                model.setTeacherName(currentSchool.getFirstname());

                // The row is written first, and then the same model goes to
                // FileUploadManager.startUpload with the application context, which stays valid
                // after this fragment is popped.
                DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(model);
                FileUploadManager.startUpload(model, getContext().getApplicationContext());

                // The long toast is shown only when there are attachments to upload.
                if (uploadLocList.size() > 0) {
                    AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                }


                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            } else {
                // Offline path: dismiss the progress dialog, then show MainActivity's snackbar, or
                // a toast when the fragment is no longer attached.
                MyProgressDialog.dismiss();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches on the request codes used by the pick methods: 0 camera, 1 gallery, 2 PDF, 3
     * audio. A cancelled result returns before any data is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final Activity activity = getActivity();
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else if (requestCode == 2) {
            // PDF result: the read and write permission bits granted by the picker are made
            // persistable, so the document URI stays readable after a process restart, which the
            // later background upload depends on.
            Uri selectedFile = data.getData();
            if (selectedFile != null) {
                int takeFlags = data.getFlags();
                // takePersistableUriPermission accepts only the read and write grant bits, so the
                // other flags are masked out.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(selectedFile, takeFlags);

                attachModel = new AttachModel();
                attachModel.setType("pdf");
                // The content URI string is stored as the path; the document is not copied.
                attachModel.setPath(selectedFile.toString());

                otherAttachList.add(attachModel);
                otherAttachDisplayAdapter.notifyDataSetChanged();
            }
            if (otherAttachList.size() > 0)

                attachOthersView.setVisibility(View.VISIBLE);
            else attachOthersView.setVisibility(View.GONE);

        } else if (requestCode == 1) {

            // Photos from Gallery

            attachPhotosList.clear();
            // The gallery picker returns the complete new selection, which was seeded by
            // pickFromGallery, so both the map and the photo list are rebuilt from it rather than
            // appended to.
            selGalleryMap.clear();

            selGalleryMap.putAll((HashMap<? extends String, ? extends ArrayList<String>>) data.getSerializableExtra("selMap"));
            if (!selGalleryMap.isEmpty()) {
                // Each returned path becomes one image item. The order across folders follows
                // HashMap iteration, so it is not fixed.
                for (HashMap.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {

                    //Get file path list
                    ArrayList<String> files = entry.getValue();
                    for (int i = 0; i < files.size(); i++) {

                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(files.get(i));

                        attachPhotosList.add(attachModel);
                    }

                }

            }
            if (attachPhotosList.size() > 0) attachPhotosView.setVisibility(View.VISIBLE);
            else attachPhotosView.setVisibility(View.GONE);
            attachAdapter.notifyDataSetChanged();

        } else if (requestCode == 0) {
            // On Q and above the camera wrote to a MediaStore URI, so the file path is resolved
            // through FileUtils; below Q, pickFromCamera already set cameraOutputPath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils utils = new FileUtils(getActivity());
                cameraOutputPath = utils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }


            if (cameraOutputPath != null) {

                // Scanning registers the new photo with the media index so pickers can list it.
                scanFile(cameraOutputPath);

                //Map

                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", list);
                } else {

                    if (selGalleryMap.containsKey("KriyoImages")) {
                        selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                    } else {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", list);
                    }
                }


                //Model
                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);
                attachPhotosList.add(attachModel);

                attachAdapter.notifyDataSetChanged();

                if (attachPhotosList.size() > 0) attachPhotosView.setVisibility(View.VISIBLE);
                else attachPhotosView.setVisibility(View.GONE);
            }
        } else if (requestCode == 3) {
            Uri selectedFile = data.getData();
            // A temp file is obtained only to measure the size; when the URI is null the size
            // check is skipped and the visibility update below still runs.
            File file = selectedFile != null ? FileUtils.getTempFile(getContext(), selectedFile.toString()) : null;
            if (file != null) {
                // Whole mebibytes are computed by dividing twice: 157,286,400 bytes gives 150 and
                // is rejected, while 104,857,599 bytes gives 99 and is accepted.
                int file_size = Integer.parseInt(String.valueOf(file.length() / 1024 / 1024));

                if (file_size < 100) {
                    attachModel = new AttachModel();
                    attachModel.setType("audio");
                    // The picked content URI string is stored, not the temp file's path.
                    attachModel.setPath(selectedFile.toString());

                    otherAttachList.add(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();

                } else
                    AppController.getInstance().setToast("You can upload audios smaller than 100MB");
            }

            if (otherAttachList.size() > 0)

                attachOthersView.setVisibility(View.VISIBLE);
            else attachOthersView.setVisibility(View.GONE);
        }


    }


    /**
     * Shows a DialogTime seeded with the given hour, minute and AM/PM value. Its listener receives
     * the formatted time through timeChange and a confirmation through timechanged, and only a
     * time that is not later than now is accepted.
     */
    private void openDialogDate(int hours, int minutes, int meridiem) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        final Shared sp = new Shared();
        da = new DialogTime(getActivity(), hours, minutes, meridiem, 0);
        da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {

            @Override
            public void timechanged(int hours1, int min1) {

                // Minutes since the start of the hour count: e.g. 2 and 30 give 150.
                hourConvertIntegerValue = hours1 * 60;
                hourConvertIntegerValue = hourConvertIntegerValue + min1;

                try {
                    // The current time is formatted and re-parsed with the same pattern, so it
                    // carries the same default date as the selected time. For example, now at
                    // 10:15 AM and 11:00 AM selected makes timeCurr before timeSel, which gives
                    // the future-time toast.
                    timeCurr = sdf.parse(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                    timeSel = sdf.parse(dummyTime);

                    // Earlier and equal times are both accepted, and the value is saved through
                    // Shared so onViewCreated restores it if the view is rebuilt.
                    if (timeCurr.after(timeSel)) {
                        time.setText(dummyTime);
                        sp.saveActivityTime(getActivity(), dummyTime);

                    } else if (timeCurr.before(timeSel)) {
                        AppController.getInstance().setToast("Cannot select Future time");
                    } else {
                        time.setText(dummyTime);
                        sp.saveActivityTime(getActivity(), dummyTime);
                    }
                } catch (Exception e) {


                }
            }

            @Override
            public void timeChange(String timevalue) {
                dummyTime = timevalue;

            }
        });

        // The dialog is shown only while the host activity is alive and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            da.show();
        }

    }


    /**
     * With children present, it shows them in a 4-column grid sorted by first name, marks the
     * section expanded, and sets the count label and "edit" button; with none, it shows the
     * placeholder and an "add" button.
     */
    public void setChildData() {
        if (observedChildList.size() > 0) {
            noChild.setVisibility(View.GONE);
            observationchildview.setVisibility(View.VISIBLE);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
            observationchildview.setLayoutManager(mGridLayoutManager);
            observationchildview.addItemDecoration(new GridItemDecoration1(getActivity()));
            observationchildview.setAdapter(programChiledAdapter);
            // The sort mutates the shared list in place, ignoring case, before the adapter
            // receives it.
            Collections.sort(observedChildList, new Comparator<SummaryChiledModel>() {
                @Override
                public int compare(SummaryChiledModel o1, SummaryChiledModel o2) {
                    return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                }
            });

            // A rotation of 270 marks the expanded state, matching expandOrCollapseChildsView.
            childArrow.setRotation(270);
            childArrow.setVisibility(View.VISIBLE);
            programChiledAdapter.setData(observedChildList);
            // Three selected children show "(3 selected)".
            tvSelChildCount.setText("(" + observedChildList.size() + " selected)");
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            childSelect.setText("edit");
        } else {
            childArrow.setVisibility(View.INVISIBLE);
            tvSelChildCount.setText("");
            observationchildview.setVisibility(View.GONE);
            noChild.setVisibility(View.VISIBLE);
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            childSelect.setText("add");
            tvSelChildCount.setText("");
        }
    }

    /**
     * The two request types are checked independently: "23" stores the returned path in myUri, and
     * "24" dismisses the progress dialog, confirms the save and pops the screen when still
     * attached.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("23")) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                String path = obj.getString("path");
                myUri = Uri.parse(path);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Observations Saved");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    /**
     * The progress dialog is always dismissed first. A NetworkError shows the snackbar, a
     * ServerError is parsed for a message, and other error types produce nothing further.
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
                // The error body is decoded as UTF-8 JSON and must contain "message"; otherwise
                // the JSONException is caught and nothing is shown.
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statuscode = error.networkResponse.statusCode;

                JSONObject responseObject = new JSONObject(responseBody);
                String message = responseObject.getString("message");
                // A 498 status calls MainActivity's logout routine with this fragment as the
                // callback; any other status toasts the server message.
                if (statuscode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }

                } else if (message != null) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException je) {
            }
        }
    }

    /**
     * Replaces the tags in place, so observationAdapter, which holds the same list, sees the
     * change; an empty list makes setObservationData hide the list again.
     */
    public void setData(ArrayList<String> permissionslist) {
        observationsList.clear();
        observationsList.addAll(permissionslist);
        observationlistview.setVisibility(View.VISIBLE);
        setObservationData();
    }

    /**
     * Rebuilds stdMap from the selector's result and flattens it into observedChildList, skipping
     * children whose id MainActivity.contains3 already finds. For A {c1,c2} and B {c2,c3}, the
     * list gets c1, c2 and c3 once each, while stdMap keeps c2 under both programs.
     */
    public void setDataChiled2(HashMap<String, ArrayList<SummaryChiledModel>> selectedStudents) {

        observedChildList.clear();
        stdMap.clear();

        stdMap.putAll(selectedStudents);

        for (HashMap.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {

            ArrayList<SummaryChiledModel> list = entry.getValue();

            for (SummaryChiledModel data : list) {

                // The first child is added without a lookup because the list is empty.
                if (observedChildList.isEmpty()) {
                    observedChildList.add(data);

                } else if (((MainActivity) getActivity()).contains3(observedChildList, data.getId())) {

                    continue;

                } else {

                    observedChildList.add(data);

                }
            }
        }

        // setChildData then sorts the flat list and refreshes the grid, label and button.
        setChildData();

    }

    /**
     * Clears the saved time so the next observation starts from the current time.
     */
    @Override
    public void onDestroy()

    {
        super.onDestroy();
        final Shared sp = new Shared();
        sp.removeActivityTime(getActivity());
    }

    /**
     * Detach clears the saved time as well.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        final Shared sp = new Shared();
        sp.removeActivityTime(getActivity());

    }

    /**
     * Reads the hour, minute and AM/PM from the label, e.g. "12:40 AM" gives 12, 40 and 0. With an
     * empty label it falls back to Calendar, where HOUR runs from 0 to 11 and AM_PM uses the same
     * 0 or 1 convention.
     */
    private void selecttime() {

        if (time.getText().toString().length() != 0) {
            String[] splitTime = time.getText().toString().split(":");
            String hourse = splitTime[0];
            String[] splitminutes = splitTime[1].split(" ");
            String minutes = splitminutes[0];
            String am = splitminutes[1];
            if (am.equals("AM")) {
                meridiem = 0;
            } else {
                meridiem = 1;
            }
            openDialogDate(Integer.parseInt(hourse), Integer.parseInt(minutes), meridiem);

        } else {
            Calendar c = Calendar.getInstance();
            openDialogDate(c.get(Calendar.HOUR), c.get(Calendar.MINUTE), c.get(Calendar.AM_PM));

        }


    }


    /**
     * Only onTextChanged does any work: it refreshes detailstext.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            detailstext = details.getText().toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Logs a screen_view event to Firebase Analytics on every resume while attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add Observation activity");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ObservationFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Stops and releases any active recording and cancels its timer, so the microphone is not held
     * while the fragment is paused. Stopping a recorder that never started throws
     * IllegalStateException, which is caught.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mRecorder = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }


    }

    /**
     * Returns true when any input is present: tags, children, non-blank text, photos, other
     * attachments or a non-blank time label.
     */
    public boolean checkData() {

        if (observationsList.size() > 0 ||
                observedChildList.size() > 0 ||
                details.getText().toString().trim().length() != 0 ||
                attachPhotosList.size() > 0 ||
                otherAttachList.size() > 0 ||
                time.getText().toString().trim().length() != 0)


            return true;

        return false;
    }

    /**
     * Dismisses the progress dialog and the time dialog so neither stays on screen after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (da != null && da.isShowing()) {
            da.dismiss();
        }
    }


    //View implementation
    @Override
    public void pickFromCamera() {

        // The 5-photo limit is checked before the camera starts; the result arrives with request
        // code 0.
        if (attachPhotosList.size() < 5) {

            // On Q and above a new row in MediaStore Downloads under a fixed subfolder supplies
            // the output URI; cameraOutputPath is resolved from it after the capture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The file name is unique per millisecond.
                String displayName = "K_Img_" + new Date().getTime() + ".jpg";
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                // insert returns the new row's content URI, or null if the row cannot be created.
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                // The write grant lets the camera app write into the supplied URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Below Q the photo goes into a fixed subfolder of the public Downloads directory,
                // and the folders are created first.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File folder = new File(dir.getAbsolutePath(), "Kriyo");
                folder.mkdirs();
                File dir2 = new File(folder.getAbsolutePath(), "KriyoImages");
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File file = new File(dir2, "K_Img_" + new Date().getTime() + ".jpg");
                cameraOutputPath = file.getAbsolutePath();
                // FileProvider exposes the file as a content URI; the authority must match a
                // provider declared in the app manifest.
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }

    }

    @Override
    public void pickFromGallery() {

        if (attachPhotosList.size() < 5) {

            if (attachPhotosList.size() != 0) {
                // Drop gallery selections that are no longer among the attached photos
                ArrayList<String> removeList = new ArrayList<>();
                for (HashMap.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {

                    //Get file path list
                    ArrayList<String> files = new ArrayList<>();
                    // The loop walks a copy, so removing from the live list does not shift the
                    // indexes being visited.
                    files.addAll(entry.getValue());
                    for (int i = 0; i < files.size(); i++) {
                        boolean found = false;
                        for (int j = 0; j < attachPhotosList.size(); j++) {
                            if (files.get(i).equals(attachPhotosList.get(j).getPath())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            entry.getValue().remove(files.get(i));
                            // Emptied keys are gathered and removed after the loop, because
                            // removing keys from the map while iterating its entrySet would throw
                            // ConcurrentModificationException.
                            if (entry.getValue().size() == 0) {
                                removeList.add(entry.getKey());
                            }
                        }
                    }

                }

                if (removeList.size() > 0) {
                    for (String data : removeList) {
                        selGalleryMap.remove(data);

                    }
                }
            } else {
                // With no photos attached, the preselection is cleared completely.
                if (!selGalleryMap.isEmpty())
                    selGalleryMap.clear();
            }

            // A custom multiple-pick action receives the current selection and a limit of 5; its
            // result is handled as request code 1.
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            intent.putExtra("selMap", selGalleryMap);
            intent.putExtra("maxLimit", 5);
            try {
                startActivityForResult(intent, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }

    }

    @Override
    public void pickFromPdf() {

        // Only PDF items count toward the 2-PDF limit; audio items are counted separately.
        int countPdfs = getPdfsCount();

        if (countPdfs < 2) {
            // ACTION_OPEN_DOCUMENT is what allows onActivityResult to take a persistable
            // permission on the returned URI.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                // With no app able to handle the intent, a toast is shown instead.
                AppController.getInstance().setToast("No activity found to pick pdf");
            }

        } else {
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");

        }

    }

    @Override
    public void pickFromAudio() {

        // Picked and recorded audio share the 2-audio limit through getAudiosCount.
        int countAudios = getAudiosCount();
        if (countAudios < 2) {
            try {
                // Picks from the shared audio collection; the result arrives as request code 3 and
                // is size-checked against 100 MB there.
                Intent sharingIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                sharingIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(sharingIntent, 3);
            } catch (ActivityNotFoundException e) {

                AppController.getInstance().setToast("No activity found");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    /**
     * Video picking is not supported by this screen; the callback does nothing.
     */
    @Override
    public void pickVideoFromGallery() {

    }

    /**
     * Prepares a destination before showing the recorder overlay, then leaves the rest to the
     * overlay's callbacks: Start records from the microphone to AAC in MPEG-4, and Stop ends the
     * recording and attaches it if it is under 10 MB.
     */
    @Override
    public void recordAudio() {


        int countAudios = getAudiosCount();

        if (countAudios < 2) {
            Uri audioUri = null;
            ParcelFileDescriptor finalOutFileDisc = null;
            File audioOutFile = null;
            // On Q and above a MediaStore Downloads row is created and opened for writing as a
            // descriptor; if opening fails, the descriptor stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                String displayName = "K_Audio_" + new Date().getTime() + ".M4A";
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                audioUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {

                    finalOutFileDisc = getActivity().getContentResolver().openFileDescriptor(audioUri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }


            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File folder = new File(dir.getAbsolutePath(), "Kriyo");
                folder.mkdirs();
                File dir2 = new File(folder.getAbsolutePath(), "KriyoAudios");
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                audioOutFile = new File(dir2.getAbsolutePath(), "K_Audio_" + new Date().getTime() + ".M4A");
                audioUri = Uri.fromFile(audioOutFile);
            }

            audioRecordFloatingView.setVisibility(View.VISIBLE);
            // Effectively final copies, so the anonymous listener can capture them.
            ParcelFileDescriptor finalOutFileDisc1 = finalOutFileDisc;
            File finalAudioOutFile = audioOutFile;
            Uri finalAudioUri = audioUri;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    // Cancel only hides the overlay; no recorder exists until Start runs.
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @Override
                public void Start() {

                    // A one-element array lets the anonymous timer update the elapsed-second
                    // count.
                    final int[] count = {0};
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The recorder writes through the MediaStore descriptor on Q and above and
                        // to the absolute file path below it.
                        mRecorder.setOutputFile(finalOutFileDisc1.getFileDescriptor());
                    } else
                        mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
                    // Here, we are limiting the maximum file size to 10Mb.
                    mRecorder.setMaxFileSize(10 * 1024 * 1024);

                    try {
                        // prepare must succeed before the timer is built; an exception here or
                        // from start is handled by the catch below.
                        mRecorder.prepare();

                        //Start a count timer and show it in textview.
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            // The timer's duration is Long.MAX_VALUE ms, so it keeps ticking about
                            // once a second until Stop or onPause cancels it; count[0] holds the
                            // elapsed seconds.
                            public void onTick(long millisUntilFinished) {

                                count[0] = count[0] + 1;

                                Integer curTime = new Integer(count[0]);
                                /*Calculate Hours, Minutes and seconds from the curtime.
                                and show it in timerText.
                                 */
                                int hours, minutes, seconds;
                                long secondsLong = (count[0]);
                                int secondsInt = (int) secondsLong;
                                // For 3725 seconds: 1 hour leaves 125, which is 2 minutes and 5
                                // seconds, displayed as "1:02:05".
                                hours = secondsInt / 60 / 60;
                                secondsInt = secondsInt - (hours * 60 * 60);
                                minutes = secondsInt / 60;
                                secondsInt = secondsInt - (minutes * 60);
                                seconds = secondsInt;
                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hours, minutes, seconds));


                            }

                            public void onFinish() {
                            }
                        };
                        timer.start();
                        // If prepare or start fails, the control goes back to idle, and its Stop
                        // releases the recorder and attaches nothing.
                        mRecorder.start();


                    } catch (Exception e) {
                        e.printStackTrace();
                        // The user sees a toast, and updateItems resets the overlay's controls.
                        AppController.getInstance().setToast("Unable to start recording");
                        audioRecordFloatingView.updateItems();
                    }
                }

                @Override
                public void Stop() {

                    // The timer is cancelled first so the displayed time stops.
                    if (timer != null) {
                        timer.cancel();
                    }

                    boolean recorded = true;
                    if (mRecorder != null) {
                        try {
                            // stop throws a RuntimeException when nothing usable was recorded; the
                            // recording is then marked as failed, the recorder is still released
                            // and nothing is attached.
                            mRecorder.stop();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            recorded = false;
                        }
                        mRecorder.release();
                    }
                    // Clearing both fields means a later onPause finds nothing to stop.
                    mRecorder = null;
                    timer = null;
                    audioRecordFloatingView.setVisibility(View.GONE);
                    if (!recorded) return;

                    int file_size = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Size in whole mebibytes, taken from the descriptor on Q and above and
                        // from the file below: 10,485,760 bytes gives 10 and is rejected, while
                        // 9.9 MiB gives 9 and is accepted.
                        file_size = Integer.parseInt(String.valueOf(finalOutFileDisc1.getStatSize() / 1024 / 1024));
                    } else {
                        file_size = Integer.parseInt(String.valueOf(finalAudioOutFile.length() / 1024 / 1024));
                    }


                    String path = String.valueOf(finalAudioUri);
                    if (file_size < 10) {
                        AttachModel model = new AttachModel();
                        model.setType("audio");
                        model.setPath(path);

                        otherAttachList.add(model);
                        otherAttachDisplayAdapter.notifyDataSetChanged();

                    } else
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");

                    if (otherAttachList.size() > 0)

                        attachOthersView.setVisibility(View.VISIBLE);
                    else attachOthersView.setVisibility(View.GONE);
                }
            });
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");

        }

    }

    /**
     * Asks the media scanner to index one file, letting it infer the MIME type; the completion
     * callback does nothing.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(
                getContext().getApplicationContext(),
                new String[]{path},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }


    /**
     * Toggles the child grid only when children exist; a rotation of 0 means collapsed and 270
     * means expanded, as set in setChildData.
     */
    private void expandOrCollapseChildsView() {
        if (observedChildList.size() > 0) {
            if (observationchildview.getVisibility() == View.VISIBLE) {
                observationchildview.setVisibility(View.GONE);
                childArrow.setRotation(0);
            } else {
                observationchildview.setVisibility(View.VISIBLE);
                childArrow.setRotation(270);
            }
        }
    }


    /**
     * Counts items whose type is "pdf"; pickFromPdf uses the count for its limit of 2.
     */
    private int getPdfsCount() {
        int count = 0;
        for (AttachModel model : otherAttachList) {
            if (model.getType().equals("pdf")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts items whose type is "audio"; used by both pickFromAudio and recordAudio for the limit
     * of 2.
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
}
