/*
 * Shows one staff communication record and lets the signed-in staff member like it, comment on it,
 * reply in threads, and edit or delete what they own. The record is fetched by the id in the
 * fragment arguments. Every network call goes through VolleyService with a string tag, and
 * notifySuccess branches on that tag to replace scViewModel (full fetch), swap in its response
 * list (likes, comments, replies) or apply a message edit. Drawing runs setData, then
 * setLikeCommentData, which filters the responses and draws either the comment sections or the
 * likes list according to isCommentSelected. Sending first uploads any local attachments to S3
 * through TransferUtility, counting pending uploads in isPostData; when that reaches zero,
 * postData picks the request from the compose state (isMessageEdit, selCommentObj, selReplyPos,
 * actionType). setNewComment, editMainMessage and setCommentText set that state and the compose
 * attachment lists, so one of them is expected to run before a send.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.LikesAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedPersonsAdapter;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.Attachments;
import com.lorrelix.kriyoschool.models.SCViewModel;
import com.lorrelix.kriyoschool.models.StaffComSummaryModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.DataLostPop;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;
import com.lorrelix.kriyoschool.views.CustomPhotosView2;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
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
 * Implements IResult to receive each request's success or error by tag, the swipe-refresh listener
 * to reload the record, and SelectAttachmentsType so the attachment popup opened from the attach
 * icon can call back into pickFromCamera, pickFromGallery, pickFromPdf, pickFromAudio and
 * recordAudio.
 */
public class ViewStaffConversationFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener, SelectAttachmentsType {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * stObjID is the record id from the "objID" argument and is appended to the fetch URL.
     * stCommentID is the optional comment or like id to scroll to; setFinalSections or
     * setLikesData (depending on isNotiLike) consumes it once and sets it to null, so later
     * refreshes scroll to the newest item instead.
     */
    private String stObjID, stCommentID;
    private View commentSelHint, likeSelHint;
    /**
     * Selects which tab setLikeCommentData draws: true for comments, false for likes. Tapping a
     * tab, liking and starting a new comment change it, and the first fetch overrides it from the
     * record's Action when no comment id was passed in.
     */
    private boolean isCommentSelected = true;
    private TextView txStaffHeader, txSenderName, txSentTime, txLikeCount, txCommentCount, selstaffCountTxt, emptyText;
    private CheckBox likeCheckBox, commentCheckBox;
    private ImageView staffArrowIcon, msgEditIcon, staffEditIcon, attachIcon, likeIcon, commentIcon, imgSend, messageSettingIcon;
    private SwitchMaterial deliveryTypeSwitch;
    private LinearLayout messageSettingsLay, setting1Lay, setting2Lay, llLikeCommentLay, viewOnlyToSenderLay, llLikeLay, llCommentLay, sendCommentLayout;
    private TextInputLayout txInputLayCR;
    private RecyclerView staffReview, rvCommentsView, rvLikesView, attachPhotosView, attachOthersView;
    private NestedScrollView mNestedScrollView;
    private RelativeLayout likeCommentIconLay;
    private EditText etReplyText;
    private TextView txMessage;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private LikesAdapter mLikesAdapter;
    private NewSelectedPdfDisplayAdapter commentsOtherAttachDisplayAdapter, otherAttachDisplayAdapter;
    private RecyclerView commentsPhotosView, commentsOtherAttachView;
    private NewSelectPhotosDisplayAdapter commentsAttachAdapter, attachAdapter;

    /**
     * Recipients of the record, refilled from scViewModel in setData. The list is passed to
     * SelectedPersonsAdapter in initView and is cleared and refilled in place before the adapter
     * is notified; the staff editor is also built from it.
     */
    private ArrayList<StaffComSummaryModel.Staff> selStaffList = new ArrayList<>();
    /**
     * Read-only lists for the main message's own attachments, split into type "image" and
     * everything else; setMessageAttachments rebuilds both from scViewModel.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    private ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    private SelectedPersonsAdapter selectedStaffAdaper;
    /**
     * Scratch holder shared by onActivityResult, sendImagedataToS3 and the upload listener; each
     * use assigns it before reading it.
     */
    private AttachModel attachModel;
    /**
     * Responses that pass the visibility filter in setLikeCommentData, split into comments (with
     * their replies) and likes; both are cleared and rebuilt on every pass. diaryLikesList feeds
     * LikesAdapter, and setFinalSections builds one section per entry of diaryCommentsList.
     */
    private ArrayList<SCViewModel.Response> diaryCommentsList = new ArrayList<>();
    private ArrayList<SCViewModel.Response> diaryLikesList = new ArrayList<>();
    /**
     * Target of the next send. null means a new top-level comment; otherwise it is the comment
     * being edited or replied to, as set by setCommentText. postData clears it after handing it to
     * calEditApi.
     */
    private SCViewModel.Response selCommentObj = null;
    /**
     * Index into selCommentObj's replies, or -1 when the comment itself is the target.
     */
    private int selReplyPos = -1;
    /**
     * 1 means edit and 2 means reply, as passed from setOptionsPopUp through setCommentText; -1
     * when nothing is targeted. calEditApi treats any value other than 1 as a new reply.
     */
    private int actionType = -1;
    /**
     * Recomputed by setLikeCommentData from the visible responses; they choose between the filled
     * and outline like and comment icons.
     */
    private boolean isUserCommented = false, isUserLiked = false;
    /**
     * True when opened with the "isLike" argument; the screen then starts on the likes tab and
     * treats an incoming stCommentID as a like id rather than a comment id.
     */
    private boolean isNotiLike = false;

    private Dialog deleteDialog;
    private DataLostPop dataLostPop;

    private Userdata.Details currentUser;
    private Userdata userdata;
    /**
     * Ids chosen as scroll targets by setFinalSections and setLikesData; "-1" until a list has
     * been drawn.
     */
    String viewCommentID = "-1";
    String viewNotiID = "-1";
    /**
     * When true, postData sends the text as a replacement for the main message through
     * callMessageEditApi instead of posting a comment. Only editMainMessage sets it;
     * setNewComment, setCommentText and a successful edit response clear it.
     */
    private boolean isMessageEdit = false;

    /**
     * Delete-record menu item captured in onPrepareOptionsMenu. setData toggles the owner controls
     * only when this is non-null, so until the menu has been prepared the edit icons and
     * sender-only layout keep their layout defaults.
     */
    private MenuItem item3;
    /**
     * Compose-box attachments for the comment, reply or message being written. Entries whose path
     * starts with http are already on the server (loaded when editing) and are resent as they are;
     * any other path is a local file or content URI that sendImagedataToS3 uploads first.
     */
    private ArrayList<AttachModel> otherAttachListComments = new ArrayList<>();
    private ArrayList<AttachModel> attachPhotosListComments = new ArrayList<>();

    /**
     * Multi-picker selection: each key maps to a list of file paths, and camera shots go under a
     * fixed key. It is sent to the picker as "selMap" so earlier picks show as selected, replaced
     * by the picker's result, and pruned in pickFromGallery when photos were removed from the
     * compose box.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    /**
     * Live recorder and its elapsed-time timer while recordAudio is capturing; the Stop callback
     * or onPause releases and nulls both.
     */
    private MediaRecorder mRecorder;
    private AudioRecordFloatingView audioRecordFloatingView;
    private ProgressDialog downloadProgress;
    /**
     * Camera output target. Below Android Q the file path is known before launch and kept in
     * cameraOutputPath; from Q on only the MediaStore URI is known, and onActivityResult resolves
     * the path from it.
     */
    private Uri mCapturedImageURI;
    private String cameraOutputPath;
    private CountDownTimer timer;
    /**
     * Compressed image copies made for upload; they are deleted once the whole upload batch has
     * finished, whether its files succeeded or failed.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    private AWSUtility awsUtility;
    /**
     * Uploads still outstanding in the current batch. Each completion, failure or file that can't
     * be prepared subtracts one, and whichever path brings it to zero calls postData.
     */
    private int isPostData;
    /**
     * Number of local files in the batch, used to split the progress bar into equal shares: with 4
     * files each completed upload is worth 100/4 = 25.
     */
    private int finalImages;
    /**
     * image holds the last uploaded file's URL. The three bName fields are S3 bucket paths per
     * attachment kind, built from the school id; transferObserverListener compares the bucket it
     * was given against them to decide the uploaded file's type.
     */
    private String image, bNameImages, bNamePdfs, bNameAudios;
    Uri myUri;
    private AmazonS3Client s3;
    /**
     * URLs and types of files uploaded in the current send. It is cleared at the start of each
     * send and appended to the payload by callMessageEditApi, calEditApi and calNewCommentAPi.
     */
    private ArrayList<AttachModel> s3UriList = new ArrayList<>();
    private String imageKey;
    /**
     * First-view flag. onViewCreated fetches the record only while this is 0 and then bumps it, so
     * a view recreated for the same fragment instance, for example after returning from the staff
     * editor, redraws from the cached scViewModel without a network call.
     */
    private int i = 0;
    private TransferUtility transferUtility;
    private TextWithSingleButtonPopup alertMsgPopup;

    /**
     * The loaded record, null until the first "scDt" response. Most handlers read it without a
     * null check, so the like, comment and edit actions expect the fetch to have completed.
     */
    private SCViewModel scViewModel;

    /**
     * Reads the arguments and builds per-instance helpers. setHasOptionsMenu lets
     * onPrepareOptionsMenu wire the delete item; stCommentID and isNotiLike are optional and keep
     * their defaults (null, false) when absent. The S3 client and TransferUtility are built once
     * here and reused for every upload.
     */
    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = this.getArguments();
        if(bundle!=null){
            stObjID = bundle.getString("objID");
            if(bundle.containsKey("commentID")) {
                stCommentID = bundle.getString("commentID");
            }
            if(bundle.containsKey("isLike")) {
                isNotiLike = bundle.getBoolean("isLike");
            }
        }
        // A like notification opens on the likes tab; notifySuccess may still change this when no
        // comment id came with it.
        if(isNotiLike){
            isCommentSelected = false;
        }
        // currentUser supplies the staff id compared against responses, replies and the record's
        // teacher id; userdata supplies the token sent with every request.
        currentUser = new Shared().getCurrentSchool(getActivity());
        userdata = new Shared().getuserData(getActivity());
        awsUtility = new AWSUtility();
        s3 = awsUtility.credentialsProvider(getActivity());
        // The transfer utility is given the application context rather than the activity.
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_staff_conversation_lay, container, false);
    }

    /**
     * Configures the host activity, binds the views and wires all listeners. The host must be
     * MainActivity, because its drawer, keyboard, header icons and title are driven directly.
     * Whether data comes from the network or from the cached record depends on the first-view flag
     * i.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Pan mode moves the window so the focused reply field stays in view when the keyboard
        // opens, without resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Staff Communication Details");

        // Must run before the listeners below and before setData, which all dereference the fields
        // it fills.
        initView(rootView);

        // First creation fetches; later recreations redraw from scViewModel, and setData does
        // nothing if no fetch has succeeded yet.
        if(i==0){
            i++;
            callApi(0);
        }else{
            setData();
        }

        // The attachment popup is anchored on the icon and reports the user's choice back through
        // this fragment's SelectAttachmentsType methods.
        attachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null){
                    SelectAttachmentsClass selectAttachmentsClass = new SelectAttachmentsClass();
                    selectAttachmentsClass.setViewAt(getActivity(), v, 1, ViewStaffConversationFrag.this);
                }
            }
        });

        // Resets the compose box to a fresh top-level comment, discarding any edit or reply target
        // in progress and its attachments.
        commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewComment();
            }
        });

        // Toggles the current user's like; calLikeUnlikeApi decides between adding and removing
        // from the loaded responses.
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calLikeUnlikeApi();
            }
        });

        // The tab switches only redraw from diaryLikesList or diaryCommentsList; they don't
        // refetch, so they show what the last response produced.
        llLikeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The header title, its arrow and the recipient count each toggle the recipient grid.
        txStaffHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        staffArrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        selstaffCountTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        messageSettingsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseSettingsView();
            }
        });

        // Opens the staff editor with the current recipients converted to StaffModel (id, first
        // name, picture) plus the whole record under "scModel". When the user comes back,
        // onViewCreated sees i != 0 and redraws from scViewModel rather than refetching.
        staffEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null) {
                    Bundle bundle = new Bundle();
                    ArrayList<StaffModel> staffModels = new ArrayList<>();
                    for(int i=0;i<selStaffList.size();i++){
                        StaffModel staffModel = new StaffModel();
                        staffModel.set_id(selStaffList.get(i).get_id());
                        staffModel.setFirstname(selStaffList.get(i).getFirstname());
                        staffModel.setProfilepic(selStaffList.get(i).getProfilepic());
                        staffModels.add(staffModel);
                    }
                    bundle.putParcelableArrayList("selected", staffModels);
                    bundle.putInt("int", 3);
                    bundle.putParcelable("scModel", scViewModel);
                    AddProgramStaffFragment addProgramStaffFragment = new AddProgramStaffFragment();
                    addProgramStaffFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(addProgramStaffFragment);
                }
            }
        });

        // The send icon is clickable only while the trimmed text is non-empty; alpha 4 out of 255
        // leaves it almost invisible when disabled. Whitespace-only input counts as empty,
        // matching the trim in postData.
        etReplyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length()>0){
                    imgSend.setClickable(true);
                    imgSend.setImageAlpha(255);
                }else if(s.toString().trim().length()==0){
                    imgSend.setClickable(false);
                    imgSend.setImageAlpha(4);
                }
            }
        });

        // Sending always goes through the upload step first; sendImagedataToS3 calls postData
        // itself once nothing is left to upload.
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImagedataToS3();
            }
        });

        // Runs after the watcher is attached, so the watcher fires and the send icon starts
        // disabled.
        etReplyText.setText("");
        txInputLayCR.setHint("Commenting");

        // Loads the main message into the compose box for editing; setData shows this icon only to
        // the sender.
        msgEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMainMessage();
            }
        });
    }

    /**
     * Sends the full record back with the new message text. Recipients, communication type,
     * teacher, school and Action are copied from selStaffList and scViewModel. Attachments are the
     * server ones kept in the compose lists, followed by those uploaded in this send. The tag
     * "editSC" makes notifySuccess update only the message, its editor and time, and the
     * attachments.
     */
    private void callMessageEditApi(String message) {
        JSONObject parent = new JSONObject();
        Userdata userdata = new Shared().getuserData(getActivity());
        JSONArray staffArray = new JSONArray();
        for(int i=0;i<selStaffList.size();i++){
            staffArray.put(selStaffList.get(i).get_id());
        }
        try {
            parent.put("_id", scViewModel.get_id());
            parent.put("staff", staffArray);
            parent.put("typeofcommunication", scViewModel.getTypeofcommunication());
            parent.put("teacherid", scViewModel.getTeacherid());
            parent.put("teachername", scViewModel.getTeachername());
            parent.put("schoolid", scViewModel.getSchoolid());
            parent.put("Action", scViewModel.getAction());
            parent.put("mainMessage", message);
            JSONArray activityAttachmentsArray = new JSONArray();
            if (attachPhotosListComments.size()>0){
                for (int a=0;a<attachPhotosListComments.size();a++){
                    // Only server-side entries pass; the http prefix also matches https. Local
                    // entries are skipped because their uploaded URLs are already in s3UriList. An
                    // existing attachment the user removed from the compose box is absent here,
                    // which is how the edit drops it.
                    if (attachPhotosListComments.get(a).getPath().startsWith("http") || attachPhotosListComments.get(a).getPath().startsWith("https")){
                        JSONObject attachmentObject = new JSONObject();
                        attachmentObject.put("type", attachPhotosListComments.get(a).getType());
                        attachmentObject.put("path", attachPhotosListComments.get(a).getPath());
                        activityAttachmentsArray.put(attachmentObject);
                    }
                }
            }
            if (otherAttachListComments.size()>0){
                for (int b=0;b<otherAttachListComments.size();b++){
                    if (otherAttachListComments.get(b).getPath().startsWith("http") || otherAttachListComments.get(b).getPath().startsWith("https")){
                        JSONObject attachmentObject = new JSONObject();
                        attachmentObject.put("type", otherAttachListComments.get(b).getType());
                        attachmentObject.put("path", otherAttachListComments.get(b).getPath());
                        activityAttachmentsArray.put(attachmentObject);
                    }
                }
            }

            // New uploads from this send are appended after the kept server attachments.
            for (AttachModel attachModel : s3UriList){
                JSONObject attachmentObject = new JSONObject();
                attachmentObject.put("type", attachModel.getType());
                attachmentObject.put("path", attachModel.getPath());
                activityAttachmentsArray.put(attachmentObject);
            }
            parent.put("attachments", activityAttachmentsArray);

            // Offline, nothing is sent and the compose state is left as it is, so the user can try
            // sending again.
            if(((MainActivity) getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService volleyService = new VolleyService(this);
                volleyService.tokenBase(2, "https://api.school-app.example/Prod/api/Edit_SCActivity", parent, "editSC", userdata.getToken());
            }else{
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the compose box to editing the main message. The comment target is cleared so
     * postData routes on isMessageEdit alone. The record's current attachments are copied into the
     * compose lists with their server paths; they stay attached unless the user deletes them
     * before sending.
     */
    private void editMainMessage() {
        etReplyText.setText(scViewModel.getMainMessage());
        etReplyText.setFocusable(true);
        etReplyText.setCursorVisible(true);
        selCommentObj = null;
        selReplyPos = -1;
        actionType = -1;
        txInputLayCR.setHint("Editing Message");
        sendCommentLayout.setVisibility(View.VISIBLE);
        isMessageEdit = true;

        attachPhotosListComments.clear();
        otherAttachListComments.clear();
        if(scViewModel.getAttachments().size()>0){
            for(int i=0;i<scViewModel.getAttachments().size();i++){
                AttachModel commentAttach = new AttachModel();
                commentAttach.setType(scViewModel.getAttachments().get(i).getType());
                commentAttach.setPath(scViewModel.getAttachments().get(i).getPath());
                // Any type other than "image" goes to the non-photo list, matching how
                // setMessageAttachments splits the main message's attachments.
                if (commentAttach.getType().equals("image")) {
                    attachPhotosListComments.add(commentAttach);
                }else{
                    otherAttachListComments.add(commentAttach);
                }
                // Refreshed inside the loop, so after the last pass both adapters and both
                // visibilities match the final lists.
                commentsAttachAdapter.notifyDataSetChanged();
                commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                if (attachPhotosListComments.size() > 0) {
                    commentsPhotosView.setVisibility(View.VISIBLE);
                } else {
                    commentsPhotosView.setVisibility(View.GONE);
                }
                if (otherAttachListComments.size() > 0) {
                    commentsOtherAttachView.setVisibility(View.VISIBLE);
                } else {
                    commentsOtherAttachView.setVisibility(View.GONE);
                }
            }
        }else{
            // No attachments: both compose lists stay empty after the clear above, so both rows
            // are hidden.
            commentsPhotosView.setVisibility(View.GONE);
            commentsOtherAttachView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides both settings rows together and rotates the arrow to 270 degrees when open
     * and back to 0 when closed. Does nothing before the record has loaded.
     */
    private void expandOrCollapseSettingsView() {
        if(scViewModel!=null) {
            if (setting1Lay.getVisibility() == View.VISIBLE) {
                setting1Lay.setVisibility(View.GONE);
                setting2Lay.setVisibility(View.GONE);
                messageSettingIcon.setRotation(0);
            } else {
                setting1Lay.setVisibility(View.VISIBLE);
                setting2Lay.setVisibility(View.VISIBLE);
                messageSettingIcon.setRotation(270);
            }
        }
    }

    /**
     * Same toggle for the recipient grid. It also needs at least one recipient, so a record
     * without recipients never expands.
     */
    private void expandOrCollapseChildsView() {
        if(scViewModel!=null && scViewModel.getStaff().size()>0) {
            if (staffReview.getVisibility() == View.VISIBLE) {
                staffReview.setVisibility(View.GONE);
                staffArrowIcon.setRotation(0);
            } else {
                staffReview.setVisibility(View.VISIBLE);
                staffArrowIcon.setRotation(270);
            }
        }
    }

    /**
     * Adds or removes the current user's like. It scans the responses for a "Like" by this staff
     * id whose status is not "2", the status this screen sends for deletion. If one is found, it
     * is marked "2" through the hide/delete endpoint; otherwise a new Like is created. Both
     * requests use tag "SCU", so success replaces the response list and redraws.
     */
    private void calLikeUnlikeApi() {
        // Forces the likes tab so the redraw after the response shows the changed like list.
        isCommentSelected = false;
        String commentID ="";
        for (SCViewModel.Response response : scViewModel.getResponse()){
            // Example: responses [Like by me with status "2", Like by me with status "0"] skip the
            // first and pick the second, so the call becomes an unlike.
            if(response.getType() != null && response.getType().equals("Like") && response.getStaffId().equals(currentUser.get_id()) && !"2".equals(response.getStatus())) {
                commentID = response.get_id();
                break;
            }
        }
        try {
            if (commentID.isEmpty()) {
                JSONObject parent = new JSONObject();
                // As in calNewCommentAPi, an empty commentId marks a new entry; calEditApi sends
                // an existing id to the same endpoint to update one.
                parent.put("commentId", "");
                parent.put("schoolid", scViewModel.getSchoolid());
                parent.put("ObjectId", scViewModel.get_id());
                parent.put("type", "Like");
                parent.put("staffId", currentUser.get_id());
                parent.put("teachername", currentUser.getFirstname());
                if(((MainActivity) getActivity()).haveNetworkConnection()){
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService volleyService = new VolleyService(this);
                    volleyService.tokenBase(1, "https://api.school-app.example/Prod/api/Add_Edit_SCActivity_Comment", parent, "SCU", userdata.getToken());
                }else{
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).showSnack();
                    else
                        AppController.getInstance().setToast("Check your Internet Connection");
                }
            } else {
                JSONObject parent = new JSONObject();
                parent.put("commentId", commentID);
                parent.put("schoolid", scViewModel.getSchoolid());
                parent.put("ObjectId", scViewModel.get_id());
                // Status 2 is the same value updateRorCStatus uses to delete comments and replies;
                // replyId is empty because a like is a top-level response.
                parent.put("status", 2);
                parent.put("replyId", "");
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService volleyService = new VolleyService(this);
                    volleyService.tokenBase(2, "https://api.school-app.example/Prod/api/Hide_Delete_Status", parent, "SCU", userdata.getToken());
                } else {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).showSnack();
                    else
                        AppController.getInstance().setToast("Check your Internet Connection");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all compose state for a new top-level comment: empty text (which also disables send
     * through the watcher), no target, no edit mode, and empty, hidden attachment lists. It sets
     * the comments-tab flag but does not redraw the tab itself.
     */
    private void setNewComment() {
        etReplyText.setText("");
        etReplyText.setFocusable(true);
        etReplyText.setCursorVisible(true);
        selCommentObj = null;
        selReplyPos = -1;
        actionType = -1;
        txInputLayCR.setHint("Commenting");
        sendCommentLayout.setVisibility(View.VISIBLE);
        isCommentSelected = true;
        isMessageEdit = false;

        attachPhotosListComments.clear();
        otherAttachListComments.clear();
        commentsAttachAdapter.notifyDataSetChanged();
        commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
        commentsPhotosView.setVisibility(View.GONE);
        commentsOtherAttachView.setVisibility(View.GONE);
    }

    /**
     * Builds one of three requests from the target chosen in setCommentText. actionType 1 with a
     * reply index edits that reply. actionType 1 with -1 edits the comment through the endpoint
     * that also creates comments, passing its existing id. Any other actionType posts a new reply
     * under the comment. All three use tag "SCU", so success replaces the response list. Nothing
     * happens while the fragment is detached.
     */
    private void calEditApi(String comment, SCViewModel.Response selCommentObj, int selReplyPos, int actionType) {
        if(getActivity()!=null){
            if(actionType == 1){
                try {
                    JSONObject parent = new JSONObject();
                    if (selReplyPos != -1) {
                        // For a reply edit, the reply's own id is sent and replyingTo is copied
                        // from the stored reply, so the edit keeps the reply's original target.
                        SCViewModel.Replies replyObj = selCommentObj.getReplies().get(selReplyPos);
                        parent.put("schoolid", scViewModel.getSchoolid());
                        parent.put("ObjectId", scViewModel.get_id());
                        parent.put("commentId", selCommentObj.get_id());
                        parent.put("replyId", replyObj.get_id());
                        parent.put("comment", comment);
                        parent.put("name", currentUser.getFirstname());
                        parent.put("id", currentUser.get_id());
                        parent.put("replyingTo", replyObj.getReplyingTo());
                        JSONArray replyAttachmentsArray = new JSONArray();
                        // Kept server attachments, then this send's uploads, as in
                        // callMessageEditApi; an attachment the user removed is dropped by being
                        // absent.
                        if(attachPhotosListComments.size()>0){
                            for(int a=0;a<attachPhotosListComments.size();a++){
                                if (attachPhotosListComments.get(a).getPath().startsWith("http") || attachPhotosListComments.get(a).getPath().startsWith("https")){
                                    JSONObject attachmentObject = new JSONObject();
                                    attachmentObject.put("type", attachPhotosListComments.get(a).getType());
                                    attachmentObject.put("path", attachPhotosListComments.get(a).getPath());
                                    replyAttachmentsArray.put(attachmentObject);
                                }
                            }
                        }
                        if(otherAttachListComments.size()>0){
                            for(int b=0;b<otherAttachListComments.size();b++){
                                if (otherAttachListComments.get(b).getPath().startsWith("http") || otherAttachListComments.get(b).getPath().startsWith("https")){
                                    JSONObject attachmentObject = new JSONObject();
                                    attachmentObject.put("type", otherAttachListComments.get(b).getType());
                                    attachmentObject.put("path", otherAttachListComments.get(b).getPath());
                                    replyAttachmentsArray.put(attachmentObject);
                                }
                            }
                        }

                        for (AttachModel attachModel : s3UriList){
                            JSONObject attachmentObject = new JSONObject();
                            attachmentObject.put("type", attachModel.getType());
                            attachmentObject.put("path", attachModel.getPath());
                            replyAttachmentsArray.put(attachmentObject);
                        }
                        parent.put("ReplyAttachments", replyAttachmentsArray);

                        if(((MainActivity) getActivity()).haveNetworkConnection()){
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            VolleyService volleyService = new VolleyService(this);
                            volleyService.tokenBase(2, "https://api.school-app.example/Prod/api/Add_Edit_Reply", parent, "SCU", userdata.getToken());
                        }else {
                            if(getActivity()!=null)
                                ((MainActivity) getActivity()).showSnack();
                            else
                                AppController.getInstance().setToast("Check your Internet Connection");
                        }
                    } else {
                        // Editing a comment: the type stays "Comment", and the existing commentId
                        // turns the create call into an update.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("commentId", selCommentObj.get_id());
                            jsonObject.put("schoolid", scViewModel.getSchoolid());
                            jsonObject.put("ObjectId", scViewModel.get_id());
                            jsonObject.put("type", "Comment");
                            jsonObject.put("comment", comment);
                            jsonObject.put("staffId", currentUser.get_id());
                            jsonObject.put("teachername", currentUser.getFirstname());

                            JSONArray commentAttachmentsArray = new JSONArray();
                            if(attachPhotosListComments.size()>0){
                                for(int a=0;a<attachPhotosListComments.size();a++){
                                    if (attachPhotosListComments.get(a).getPath().startsWith("http") || attachPhotosListComments.get(a).getPath().startsWith("https")){
                                        JSONObject attachmentObject = new JSONObject();
                                        attachmentObject.put("type", attachPhotosListComments.get(a).getType());
                                        attachmentObject.put("path", attachPhotosListComments.get(a).getPath());
                                        commentAttachmentsArray.put(attachmentObject);
                                    }
                                }
                            }
                            if(otherAttachListComments.size()>0){
                                for(int b=0;b<otherAttachListComments.size();b++){
                                    if (otherAttachListComments.get(b).getPath().startsWith("http") || otherAttachListComments.get(b).getPath().startsWith("https")){
                                        JSONObject attachmentObject = new JSONObject();
                                        attachmentObject.put("type", otherAttachListComments.get(b).getType());
                                        attachmentObject.put("path", otherAttachListComments.get(b).getPath());
                                        commentAttachmentsArray.put(attachmentObject);
                                    }
                                }
                            }

                            for (AttachModel attachModel : s3UriList){
                                JSONObject attachmentObject = new JSONObject();
                                attachmentObject.put("type", attachModel.getType());
                                attachmentObject.put("path", attachModel.getPath());
                                commentAttachmentsArray.put(attachmentObject);
                            }
                            jsonObject.put("commentAttachments", commentAttachmentsArray);
                            if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                VolleyService volleyService = new VolleyService(this);
                                volleyService.tokenBase(1, "https://api.school-app.example/Prod/api/Add_Edit_SCActivity_Comment", jsonObject, "SCU", userdata.getToken());
                            } else {
                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).showSnack();
                                else
                                    AppController.getInstance().setToast("Check your Internet Connection");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // New reply: replyId is empty, and replyingTo names the reply being answered, or
                // is empty when answering the comment itself. Only uploaded files are attached,
                // because setCommentText emptied the compose lists for a reply and any local picks
                // made since then are in s3UriList.
                try {
                    JSONObject parent = new JSONObject();
                    parent.put("schoolid", scViewModel.getSchoolid());
                    parent.put("ObjectId", scViewModel.get_id());
                    parent.put("commentId", selCommentObj.get_id());
                    parent.put("replyId", "");
                    parent.put("comment", comment);
                    parent.put("name", currentUser.getFirstname());
                    parent.put("id", currentUser.get_id());
                    if (selReplyPos != -1) {
                        SCViewModel.Replies replyObj = selCommentObj.getReplies().get(selReplyPos);
                        parent.put("replyingTo", replyObj.get_id());
                    } else {
                        parent.put("replyingTo", "");
                    }
                    JSONArray replyAttachmentsArray = new JSONArray();

                    for (AttachModel attachModel : s3UriList){
                        JSONObject attachmentObject = new JSONObject();
                        attachmentObject.put("type", attachModel.getType());
                        attachmentObject.put("path", attachModel.getPath());
                        replyAttachmentsArray.put(attachmentObject);
                    }
                    parent.put("ReplyAttachments", replyAttachmentsArray);

                    if(((MainActivity) getActivity()).haveNetworkConnection()){
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService volleyService = new VolleyService(this);
                        volleyService.tokenBase(2, "https://api.school-app.example/Prod/api/Add_Edit_Reply", parent, "SCU", userdata.getToken());
                    }else{
                        if(getActivity()!=null)
                            ((MainActivity) getActivity()).showSnack();
                        else
                            AppController.getInstance().setToast("Check your Internet Connection");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the full record by stObjID with tag "scDt". dis 0 shows the blocking progress
     * dialog; any other value (swipe refresh passes 1) relies on the swipe spinner instead. When
     * offline the spinner is stopped here, because no callback will arrive to stop it.
     */
    private void callApi(int dis) {
        if(getActivity()!=null) {
            try {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    Userdata userdata = new Shared().getuserData(getActivity());
                    if (dis == 0)
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService volleyService = new VolleyService(this);
                    volleyService.tokenBase(0, "https://api.school-app.example/Prod/api/Get_Specific_SCActivity/" + stObjID, null, "scDt", userdata.getToken());
                } else {
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                    ((MainActivity) getActivity()).showSnack();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Binds the views and sets up five lists: comments as a sectioned adapter (one section per
     * comment, a header row for the comment and item rows for its replies), likes through
     * LikesAdapter, the recipient grid, and the two compose-attachment lists. The main message's
     * own attachment lists are set up in setMessageAttachments, which rebuilds their adapters for
     * each record.
     */
    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        this.mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        // The recorder overlay stays hidden until recordAudio shows it.
        audioRecordFloatingView.setVisibility(View.GONE);

        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);

        txStaffHeader = (TextView) view.findViewById(R.id.staff_header);
        staffArrowIcon = (ImageView) view.findViewById(R.id.ic_arrow);
        selstaffCountTxt = (TextView) view.findViewById(R.id.sel_staff_count);
        staffReview = (RecyclerView) view.findViewById(R.id.staff_view);

        messageSettingsLay = (LinearLayout) view.findViewById(R.id.message_setting_header_lay);
        messageSettingIcon = (ImageView) view.findViewById(R.id.ic_arrow2);

        likeCheckBox = (CheckBox) view.findViewById(R.id.like_check);
        commentCheckBox = (CheckBox) view.findViewById(R.id.comment_check);
        deliveryTypeSwitch = (SwitchMaterial) view.findViewById(R.id.toggle_switch);

        txMessage = (TextView) view.findViewById(R.id.tx_details);
        txSenderName = (TextView) view.findViewById(R.id.person_name);
        txSentTime = (TextView) view.findViewById(R.id.time);
        msgEditIcon = (ImageView) view.findViewById(R.id.edit_icon);
        staffEditIcon = (ImageView) view.findViewById(R.id.edit_icon_staff);
        attachPhotosView = (RecyclerView) view.findViewById(R.id.attach_list_photos);
        attachOthersView = (RecyclerView) view.findViewById(R.id.attach_list_others);
        llLikeCommentLay = (LinearLayout) view.findViewById(R.id.like_comment_lay);

        llLikeLay = (LinearLayout) view.findViewById(R.id.like_layout);
        llCommentLay = (LinearLayout) view.findViewById(R.id.comment_lay);

        txLikeCount = (TextView) view.findViewById(R.id.like_count);
        txCommentCount = (TextView) view.findViewById(R.id.comment_count);

        rvCommentsView = (RecyclerView) view.findViewById(R.id.comments_view);
        rvLikesView = (RecyclerView) view.findViewById(R.id.likes_view);
        emptyText = (TextView) view.findViewById(R.id.default_text);
        commentSelHint = view.findViewById(R.id.comment_sel_hint);
        likeSelHint = view.findViewById(R.id.like_sel_hint);
        sendCommentLayout = (LinearLayout) view.findViewById(R.id.reply_lay);
        etReplyText = (EditText) view.findViewById(R.id.comment);
        imgSend = (ImageView) view.findViewById(R.id.img_send);
        attachIcon = (ImageView) view.findViewById(R.id.attach_icon);

        likeIcon = (ImageView) view.findViewById(R.id.like_icon);
        commentIcon = (ImageView) view.findViewById(R.id.comment_icon);
        likeCommentIconLay = (RelativeLayout) view.findViewById(R.id.like_comment_icon_lay);
        viewOnlyToSenderLay = (LinearLayout) view.findViewById(R.id.view_only_to_sender_lay);

        setting1Lay = (LinearLayout) view.findViewById(R.id.setting_1_lay);
        setting2Lay = (LinearLayout) view.findViewById(R.id.setting_2_lay);
        txInputLayCR = (TextInputLayout) view.findViewById(R.id.tx_input_lay_cr);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCommentsView.setLayoutManager(mLayoutManager);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        rvCommentsView.setAdapter(sectionAdapter);

        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        mLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        rvLikesView.setLayoutManager(mLayoutManager2);
        mLikesAdapter = new LikesAdapter(getActivity(), diaryLikesList);
        rvLikesView.setAdapter(mLikesAdapter);

        selectedStaffAdaper = new SelectedPersonsAdapter(getActivity(), selStaffList);
        // The column count comes from Utility.calculateNoOfColumns; EqualSpacingItemDecoration
        // puts 20 px of spacing between the cells.
        int numberOfColumns = Utility.calculateNoOfColumns(getActivity(), 100, 70);
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(getActivity(), numberOfColumns);
        staffReview.setLayoutManager(mLayoutManager1);
        int spacingInPixels = 20;
        staffReview.addItemDecoration(new EqualSpacingItemDecoration(spacingInPixels));
        staffReview.setAdapter(selectedStaffAdaper);

        commentsPhotosView = view.findViewById(R.id.attach_list_photos_comments);
        commentsOtherAttachView = view.findViewById(R.id.attach_list_others_comments);

        commentsPhotosView.setHasFixedSize(true);
        int numberOfColumnsSelectPhotos = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager mLayoutManagerSelectPhotos = new GridLayoutManager(getActivity(), numberOfColumnsSelectPhotos);
        commentsPhotosView.setLayoutManager(mLayoutManagerSelectPhotos);
        // Deleting a compose photo removes it from the list only; selGalleryMap keeps its path
        // until pickFromGallery reconciles the two.
        commentsAttachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosListComments, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                attachPhotosListComments.remove(attachModel);
                commentsAttachAdapter.notifyDataSetChanged();
            }
        });
        commentsPhotosView.setAdapter(commentsAttachAdapter);

        commentsOtherAttachView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager2SelectPdf = new LinearLayoutManager(getActivity());
        commentsOtherAttachView.setLayoutManager(mLayoutManager2SelectPdf);
        // Same for PDFs and audio, with a guard against a null model.
        commentsOtherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachListComments, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if (attachModel != null) {
                    otherAttachListComments.remove(attachModel);
                    commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                }
            }
        });
        commentsOtherAttachView.setAdapter(commentsOtherAttachDisplayAdapter);
    }

    /**
     * Each response first clears the progress dialog and swipe spinner, then is acted on only if
     * the body's "status" is true; a false status does nothing further. The tag picks the
     * handling: "scDt" replaces the whole record, "SCU" replaces only its response list, "editSC"
     * updates the main message, and "DSC" leaves the screen. A JSON error is printed and stops the
     * handling at that point.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        JSONObject jsonObject = (JSONObject) response;
        try {
            if (jsonObject.getBoolean("status")) {
                if(requestType.equals("scDt")){
                    // The fetch returns an array, and only its first element is used.
                    JSONObject details = jsonObject.getJSONArray("details").getJSONObject(0);
                    Gson gson = new Gson();
                    Type type = new TypeToken<SCViewModel>(){}.getType();
                    scViewModel = gson.fromJson(details.toString(), type);
                    // Default tab from the record's Action, applied only when no comment id was
                    // passed in: "Like" opens likes, any other non-empty value opens comments, and
                    // an empty or missing Action keeps the current choice.
                    if (stCommentID == null && (scViewModel.getAction()!=null && !scViewModel.getAction().isEmpty())){
                        if (scViewModel.getAction().equals("Like")){
                            isCommentSelected = false;
                        }else if (scViewModel.getAction().equals("Comment")){
                            isCommentSelected = true;
                        }else {
                            isCommentSelected = true;
                        }
                    }
                    // Comments are sorted by commentUpdatedOn and each comment's replies by
                    // replyUpdatedOn, ascending and compared as text. The last entry is what
                    // setFinalSections and setLikesData scroll to when no id is targeted.
                    Collections.sort(scViewModel.getResponse(), new CustomComparator());
                    for(int a=0;a<scViewModel.getResponse().size();a++){
                        if(scViewModel.getResponse().get(a).getReplies()!=null && !scViewModel.getResponse().get(a).getReplies().isEmpty()){
                            Collections.sort(scViewModel.getResponse().get(a).getReplies(), new CustomComparator2());
                        }
                    }
                    setData();
                }else if(requestType.equals("SCU") ||requestType.equals("editSC")){
                    // Both tags read a "details" object; its "Response" array is parsed up front
                    // but only the "SCU" branch uses it.
                    JSONObject details = jsonObject.getJSONObject("details");
                    JSONArray Response = details.getJSONArray("Response");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<SCViewModel.Response>>(){}.getType();
                    if (requestType.equals("editSC")){
                        isMessageEdit = false;
                        // After a message edit the compose box goes back to commenting when the
                        // record takes comments. When Action is "Like" or missing it is hidden
                        // instead, matching setData, which shows no comment icon for those
                        // actions.
                        if (scViewModel.getAction()!=null && !scViewModel.getAction().equals("Like")) {
                            etReplyText.setText("");
                            txInputLayCR.setHint("Commenting");

                            attachPhotosListComments.clear();
                            otherAttachListComments.clear();
                            commentsAttachAdapter.notifyDataSetChanged();
                            commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                            commentsPhotosView.setVisibility(View.GONE);
                            commentsOtherAttachView.setVisibility(View.GONE);
                        }else{
                            sendCommentLayout.setVisibility(View.GONE);
                        }
                        AppController.getInstance().setToast("Message edited successfully");
                        // Only the message, its editor and edit time, and the attachment list are
                        // taken from the response; recipients and responses stay as loaded.
                        scViewModel.setMainMessage(details.getString("mainMessage"));
                        scViewModel.setMessageUpdatedBy(details.getString("messageUpdatedBy"));
                        scViewModel.setMessageUpdatedOn(details.getString("messageUpdatedOn"));
                        JSONArray attachments = details.getJSONArray("attachments");
                        ArrayList<Attachments> attachmentsList = new ArrayList<>();
                        for (int a=0;a<attachments.length();a++) {
                            Attachments attachObj = new Attachments();
                            attachObj.set_id(attachments.getJSONObject(a).getString("_id"));
                            attachObj.setPath(attachments.getJSONObject(a).getString("path"));
                            attachObj.setType(attachments.getJSONObject(a).getString("type"));
                            attachmentsList.add(attachObj);
                        }
                        // Attachments are rebuilt field by field with their server ids, then
                        // setMainMessageData redraws the message block.
                        scViewModel.setAttachments(attachmentsList);
                        setMainMessageData();
                    }else{
                        // The new list replaces the old one whole, and the compose box returns to
                        // a fresh comment with empty text and no attachments. postData has already
                        // cleared selCommentObj; selReplyPos and actionType are not reset here and
                        // are only read again once a new target is set.
                        scViewModel.setResponse(gson.fromJson(Response.toString(), type));
                        etReplyText.setText("");
                        txInputLayCR.setHint("Commenting");
                        attachPhotosListComments.clear();
                        otherAttachListComments.clear();
                        commentsAttachAdapter.notifyDataSetChanged();
                        commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                        commentsPhotosView.setVisibility(View.GONE);
                        commentsOtherAttachView.setVisibility(View.GONE);

                        Collections.sort(scViewModel.getResponse(), new CustomComparator());
                        for(int a=0;a<scViewModel.getResponse().size();a++){
                            if(scViewModel.getResponse().get(a).getReplies()!=null && !scViewModel.getResponse().get(a).getReplies().isEmpty()){
                                Collections.sort(scViewModel.getResponse().get(a).getReplies(), new CustomComparator2());
                            }
                        }
                        // Redraws the counts, icons and current tab only; the header and
                        // recipients are not touched.
                        setLikeCommentData();
                    }
                }else if(requestType.equals("DSC")){
                    // Deleting the record leaves the screen by popping this fragment.
                    AppController.getInstance().setToast("Successfully deleted");
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).safelyPopUpTransact(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the main message block: the text with clickable links, the last editor's name if the
     * message was edited (otherwise the teacher's name), the edit time if present (otherwise the
     * creation time), and the attachments. The times must be epoch milliseconds held as strings,
     * since they are parsed with Long.parseLong.
     */
    private void setMainMessageData() {
        txMessage.setText(scViewModel.getMainMessage());
        try {
            // Link styling uses the activity's resources; any exception, for example while
            // detached, is logged to Crashlytics and the plain text stays.
            Linkify.addLinks(txMessage, Linkify.ALL);
            txMessage.setLinksClickable(true);
            txMessage.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        if(scViewModel.getMessageUpdatedBy()!=null && !scViewModel.getMessageUpdatedBy().isEmpty()){
            txSenderName.setText(scViewModel.getMessageUpdatedBy());
        }else{
            txSenderName.setText(scViewModel.getTeachername());
        }

        if(scViewModel.getMessageUpdatedOn()!=null && !scViewModel.getMessageUpdatedOn().isEmpty()){
            txSentTime.setText(formatDate(Long.parseLong(scViewModel.getMessageUpdatedOn())));
        }else{
            txSentTime.setText(formatDate(Long.parseLong(scViewModel.getCreatedOn())));
        }
        setMessageAttachments();
    }

    /**
     * Redraws everything from scViewModel and does nothing before the first fetch. The owner-only
     * controls (delete menu, sender-only layout, edit icons) are shown when the record's teacher
     * id equals the current user's id. Action decides which like and comment controls exist, then
     * setLikeCommentData fills them.
     */
    private void setData() {
        if(scViewModel!=null) {
            // Skipped until onPrepareOptionsMenu has captured the menu item; that method applies
            // its own owner check.
            if (item3!=null){
                if(currentUser!=null && scViewModel.getTeacherid().equals(currentUser.get_id())) {
                    item3.setVisible(true);
                    viewOnlyToSenderLay.setVisibility(View.VISIBLE);
                    msgEditIcon.setVisibility(View.VISIBLE);
                    staffEditIcon.setVisibility(View.VISIBLE);
                }else{
                    item3.setVisible(false);
                    viewOnlyToSenderLay.setVisibility(View.GONE);
                    msgEditIcon.setVisibility(View.GONE);
                    staffEditIcon.setVisibility(View.GONE);
                }
            }

            selStaffList.clear();
            selStaffList.addAll(scViewModel.getStaff());
            if(selectedStaffAdaper!=null) {
                selectedStaffAdaper.notifyDataSetChanged();
            }
            // The count is shown in parentheses; for example, 3 recipients give "(3)".
            selstaffCountTxt.setText("("+String.valueOf(scViewModel.getStaff().size())+")");

            setMainMessageData();

            // Known actions: "Like & Comment" shows both controls, "Like" only likes, "Comment"
            // only comments. Another non-empty value shows the containers but leaves the
            // individual controls as they were. An empty or missing Action hides every like and
            // comment view and skips setLikeCommentData, so the counts and lists keep their
            // earlier content.
            if (scViewModel.getAction()!=null && !scViewModel.getAction().isEmpty()) {
                llLikeCommentLay.setVisibility(View.VISIBLE);
                likeCommentIconLay.setVisibility(View.VISIBLE);
                if (scViewModel.getAction().equals("Like & Comment")) {
                    likeCheckBox.setChecked(true);
                    commentCheckBox.setChecked(true);
                    likeCommentIconLay.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);
                    commentIcon.setVisibility(View.VISIBLE);
                    llLikeLay.setVisibility(View.VISIBLE);
                    llCommentLay.setVisibility(View.VISIBLE);
                } else if (scViewModel.getAction().equals("Like")) {
                    likeCheckBox.setChecked(true);
                    commentCheckBox.setChecked(false);
                    likeCommentIconLay.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);
                    commentIcon.setVisibility(View.GONE);
                    llLikeLay.setVisibility(View.VISIBLE);
                    llCommentLay.setVisibility(View.GONE);
                } else if (scViewModel.getAction().equals("Comment")) {
                    likeCheckBox.setChecked(false);
                    commentCheckBox.setChecked(true);
                    likeCommentIconLay.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.GONE);
                    commentIcon.setVisibility(View.VISIBLE);
                    llLikeLay.setVisibility(View.GONE);
                    llCommentLay.setVisibility(View.VISIBLE);
                }
                setLikeCommentData();
            } else {
                likeCheckBox.setChecked(false);
                commentCheckBox.setChecked(false);
                llLikeCommentLay.setVisibility(View.GONE);
                rvCommentsView.setVisibility(View.GONE);
                rvLikesView.setVisibility(View.GONE);
                llLikeLay.setVisibility(View.GONE);
                llCommentLay.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                likeCommentIconLay.setVisibility(View.GONE);
                likeIcon.setVisibility(View.GONE);
                commentIcon.setVisibility(View.GONE);
            }

            // The switch is on for "Group" and also when the type is missing; any other value
            // turns it off.
            if (scViewModel.getTypeofcommunication()!=null) {
                if (scViewModel.getTypeofcommunication().equals("Group")) {
                    deliveryTypeSwitch.setChecked(true);
                } else {
                    deliveryTypeSwitch.setChecked(false);
                }
            }else{
                deliveryTypeSwitch.setChecked(true);
            }
            setMessageAttachments();
        }
    }

    /**
     * Splits the main message's attachments by type into the two read-only lists and shows each
     * list only when it has entries. Each call creates new layout managers and adapters, passing
     * no delete listener, and replaces the previous ones.
     */
    private void setMessageAttachments() {
        attachPhotosList.clear();
        otherAttachList.clear();
        if(scViewModel.getAttachments()!=null && scViewModel.getAttachments().size()>0) {
            for (Attachments attachments : scViewModel.getAttachments()) {
                AttachModel attachModel = new AttachModel();
                attachModel.setPath(attachments.getPath());
                attachModel.setType(attachments.getType());
                if (attachments.getType().equals("image")) {
                    attachPhotosList.add(attachModel);
                } else {
                    otherAttachList.add(attachModel);
                }
            }

            if (attachPhotosList.size() > 0) {
                attachPhotosView.setHasFixedSize(true);
                int numberOfColumnsSelectPhotos = Utility.calculateNoOfColumns(getActivity(), 91, 52);
                GridLayoutManager mLayoutManagerSelectPhotos = new GridLayoutManager(getActivity(), numberOfColumnsSelectPhotos);
                attachPhotosView.setLayoutManager(mLayoutManagerSelectPhotos);
                attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, null);
                attachPhotosView.setAdapter(attachAdapter);
                attachAdapter.notifyDataSetChanged();
                attachPhotosView.setVisibility(View.VISIBLE);
            } else {
                attachPhotosView.setVisibility(View.GONE);
            }
            if (otherAttachList.size() > 0) {
                attachOthersView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager2SelectPdf = new LinearLayoutManager(getActivity());
                attachOthersView.setLayoutManager(mLayoutManager2SelectPdf);
                otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachList, null);
                attachOthersView.setAdapter(otherAttachDisplayAdapter);
                otherAttachDisplayAdapter.notifyDataSetChanged();
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }
        }else{
            attachOthersView.setVisibility(View.GONE);
            attachPhotosView.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the visible likes and comments, their counts and the user's own like and comment
     * state, then draws whichever tab isCommentSelected names.
     */
    private void setLikeCommentData() {
        diaryCommentsList.clear();
        diaryLikesList.clear();
        int likeCount = 0;
        int commentCount = 0;
        isUserCommented = false;
        isUserLiked = false;
        if(scViewModel.getResponse()!=null && !scViewModel.getResponse().isEmpty()) {
            for (SCViewModel.Response staffResponse : scViewModel.getResponse()) {
                // Visibility rule: status "0" is shown to everyone, status "1" only to its own
                // author, and any other status (such as "2", used for deletion) is skipped.
                // Example: [Like by me "0", Comment by someone else "1", Comment by me "1", Like
                // by someone else "2"] gives 1 like and 1 comment, with both of the user's icons
                // filled.
                if (staffResponse.getStatus().equals("0") || (staffResponse.getStatus().equals("1") && staffResponse.getStaffId().equals(currentUser.get_id()))) {
                    // Only type "Like" counts as a like; everything else, including a missing
                    // type, is treated as a comment.
                    if (staffResponse.getType() != null && staffResponse.getType().equals("Like")) {
                        likeCount = likeCount + 1;
                        diaryLikesList.add(staffResponse);
                        if (staffResponse.getStaffId().equals(currentUser.get_id())) {
                            isUserLiked = true;
                        }
                    } else {
                        commentCount = commentCount + 1;
                        diaryCommentsList.add(staffResponse);
                        if (staffResponse.getStaffId().equals(currentUser.get_id())) {
                            isUserCommented = true;
                        }
                    }
                }
            }
        }

        // The singular is used only for exactly one; zero reads "0 likes".
        if(likeCount == 1){
            txLikeCount.setText("1 like");
        }else {
            txLikeCount.setText(String.valueOf(likeCount) + " likes");
        }

        if(commentCount == 1){
            txCommentCount.setText("1 comment");
        }else{
            txCommentCount.setText(String.valueOf(commentCount) + " comments");
        }

        if(isUserCommented){
            // Filled icons mark that the current user has a visible comment or like.
            commentIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_comment_filled));
        }else{
            commentIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_comment));
        }

        if(isUserLiked){
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_filled));
        }else{
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_like));
        }

        if (isCommentSelected){
            setFinalSections();
        }else{
            setLikesData();
        }
    }

    /**
     * Shows the likes tab: hides the comments and the compose box, clears the comment sections and
     * fills LikesAdapter. The scroll target is the last like. If the screen was opened from a like
     * notification with an id, that id is stored once in viewNotiID and stCommentID is cleared.
     */
    private void setLikesData() {
        rvCommentsView.setVisibility(View.GONE);
        likeSelHint.setVisibility(View.VISIBLE);
        commentSelHint.setVisibility(View.INVISIBLE);
        sendCommentLayout.setVisibility(View.GONE);
        if (sectionAdapter!=null) {
            sectionAdapter.removeAllSections();
        }
        if (mLikesAdapter !=null && diaryLikesList.size()>0) {
            rvLikesView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            mLikesAdapter.setData(getActivity(), diaryLikesList);
            if(isNotiLike && stCommentID!=null && !stCommentID.isEmpty()){
                viewNotiID = stCommentID;
                stCommentID = null;
            }else {
                viewNotiID = diaryLikesList.get(diaryLikesList.size() - 1).get_id();
            }

            // Scrolls after layout to the last like's row, at its offset inside the RecyclerView
            // plus the RecyclerView's own offset in the scroll view; if that child isn't laid out,
            // no scroll happens. With 4 likes the index is 3.
            int likesCount = diaryLikesList.size()-1;
            if (likesCount!=-1 && rvLikesView != null) {
                rvLikesView.post(() -> {
                    if (rvLikesView!=null && rvLikesView.getChildAt(likesCount) != null) {
                        float itemY = rvLikesView.getY() + rvLikesView.getChildAt(likesCount).getY();
                        mNestedScrollView.smoothScrollTo(0, (int) itemY);
                    }
                });
            }
        }else{
            // With no visible likes, the empty-state text is shown instead.
            rvLikesView.setVisibility(View.GONE);
            emptyText.setText("No likes yet!");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the comments tab and the compose box and rebuilds one ExpandableSection per visible
     * comment. Replies with status "2" are removed from the comment's own reply list here, so
     * later code, including the position count below and the edit/delete check in setOptionsPopUp,
     * sees only the remaining replies. The scroll target is the passed-in comment id once (when
     * not opened from a like), otherwise the newest comment.
     */
    private void setFinalSections() {
        commentSelHint.setVisibility(View.VISIBLE);
        likeSelHint.setVisibility(View.GONE);
        rvLikesView.removeAllViews();
        rvLikesView.setVisibility(View.GONE);
        sendCommentLayout.setVisibility(View.VISIBLE);
        if (sectionAdapter !=null) {
            sectionAdapter.removeAllSections();

            if (diaryCommentsList.size() > 0) {
                emptyText.setVisibility(View.GONE);
                rvCommentsView.setVisibility(View.VISIBLE);
                for (int i = 0; i < diaryCommentsList.size(); i++) {
                    if (diaryCommentsList.get(i).getReplies().size() > 0) {
                        // Iterates a copy so that removing from the real list does not disturb the
                        // loop.
                        ArrayList<SCViewModel.Replies> replies = new ArrayList<>();
                        replies.addAll(diaryCommentsList.get(i).getReplies());
                        for (int a = 0; a < replies.size(); a++) {
                            if (replies.get(a).getStatus().equals("2")) {
                                diaryCommentsList.get(i).getReplies().remove(replies.get(a));
                            }
                        }
                        // Re-sorted so the remaining replies stay in ascending time order.
                        Collections.sort(diaryCommentsList.get(i).getReplies(), new CustomComparator2());
                    }
                    // The comment's index is stored in its section and passed along by the
                    // section's click handlers.
                    sectionAdapter.addSection(new ExpandableSection(diaryCommentsList.get(i), i));
                }
                sectionAdapter.notifyDataSetChanged();
                if(!isNotiLike && (stCommentID!=null && !stCommentID.isEmpty())){
                    viewCommentID = stCommentID;
                    stCommentID = null;
                }else {
                    viewCommentID = diaryCommentsList.get(diaryCommentsList.size() - 1).get_id();
                }

                // Adapter position of the target comment, counting the reply rows above it
                int commentPos = -1;
                // Each comment adds its header row, and each comment before the target also adds
                // its reply rows. Example: comments A (2 replies), B (0) and C (1) with target C
                // give 0, then 0+2=2, then 3, then 4, which is C's header. If the id is absent,
                // the count runs past the last row, getChildAt returns null, and no scroll
                // happens.
                for (int a = 0; a < diaryCommentsList.size(); a++) {
                    commentPos = commentPos + 1;
                    if (viewCommentID.equals(diaryCommentsList.get(a).get_id())) {
                        break;
                    } else {
                        commentPos = commentPos + diaryCommentsList.get(a).getReplies().size();
                    }
                }

                int finalCommentPos = commentPos;
                if (finalCommentPos != -1 && rvCommentsView != null) {
                    rvCommentsView.post(() -> {
                        if (rvCommentsView!=null && rvCommentsView.getChildAt(finalCommentPos) != null) {
                            float itemY = rvCommentsView.getY() + rvCommentsView.getChildAt(finalCommentPos).getY();
                            mNestedScrollView.smoothScrollTo(0, (int) itemY);
                        }
                    });
                }
            } else {
                // No visible comments: the empty-state text is shown, and the adapter is notified
                // of the removed sections.
                rvCommentsView.setVisibility(View.GONE);
                emptyText.setText("No comments yet!");
                emptyText.setVisibility(View.VISIBLE);
                sectionAdapter.notifyDataSetChanged();
            }
        }else{
            rvCommentsView.setVisibility(View.GONE);
            emptyText.setText("No comments yet!");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the progress dialog and spinner, then reacts by error kind. Network errors show the
     * offline snack. Server errors read "message" from the body: status 498 triggers logout
     * through MainActivity, and for any other status a failed "SCU" call refetches the whole
     * record so the screen matches the server before the message is shown as a toast. Other error
     * kinds, and bodies that aren't JSON, get no further handling.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject1 = new JSONObject(responseBody);
                String message = jsonObject1.getString("message");
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if(requestType.equals("SCU")){
                        callApi(0);
                    }
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException ex) {
            }
        }
    }

    /**
     * Orders replies by replyUpdatedOn, compared as text ignoring case.
     */
    private class CustomComparator2 implements Comparator<SCViewModel.Replies> {
        @Override
        public int compare(SCViewModel.Replies o1, SCViewModel.Replies o2) {
            return o1.getReplyUpdatedOn().compareToIgnoreCase(o2.getReplyUpdatedOn());
        }
    }

    /**
     * Orders comments and likes by commentUpdatedOn in the same way.
     */
    private class CustomComparator implements Comparator<SCViewModel.Response> {
        @Override
        public int compare(SCViewModel.Response o1, SCViewModel.Response o2) {
            return o1.getCommentUpdatedOn().compareToIgnoreCase(o2.getCommentUpdatedOn());
        }
    }

    /**
     * Swipe refresh refetches without the blocking dialog; notifySuccess or notifyError stops the
     * spinner.
     */
    @Override
    public void onRefresh() {
        callApi(1);
    }

    /**
     * Launches the camera (request code 0) to write a new photo into the public Downloads tree
     * under an app folder, named from the current time in milliseconds. Allowed only while the
     * compose box holds fewer than 5 photos, server photos included.
     */
    @Override
    public void pickFromCamera() {
        if(attachPhotosListComments.size()<5){
            // From Android Q, a MediaStore Downloads row with a relative path is inserted and its
            // URI handed to the camera, as scoped storage expects; the file path is resolved after
            // capture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_"+new Date().getTime() +".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+File.separator+"Kriyo"+File.separator+"KriyoImages");
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try{
                    startActivityForResult(cameraIntent, 0);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            } else {
                // Older versions create the folders directly, keep the absolute path in
                // cameraOutputPath and hand the camera a FileProvider URI with write permission.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File appFolder = new File(folder.getAbsolutePath(), "Kriyo");
                appFolder.mkdirs();
                File imageFolder = new File(appFolder.getAbsolutePath(),"KriyoImages");
                if(!imageFolder.exists()){
                    imageFolder.mkdirs();
                }
                File photo = new File(imageFolder, "K_Img_"+new Date().getTime() +".jpg");
                cameraOutputPath = photo.getAbsolutePath();
                Uri fileProvider = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", photo);
                mCapturedImageURI = fileProvider;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try{
                    startActivityForResult(cameraIntent, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Opens the multi-image picker (request code 1) with the current selection map and a limit of
     * 5, allowed only while the compose box has fewer than 5 photos.
     */
    @Override
    public void pickFromGallery() {
        if(attachPhotosListComments.size()<5){
            if(attachPhotosListComments.size()!=0) {
                // Drop gallery selections that are no longer among the attached photos
                ArrayList<String> alreadyList = new ArrayList<>();
                // Example: a map {A: [p1, p2]} with only p1 still attached becomes {A: [p1]}. Keys
                // whose lists become empty are collected and removed after the loop, so the map is
                // not changed while its entries are being iterated.
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> innerList = new ArrayList<>();
                    innerList.addAll(entry.getValue());
                    for (int i = 0; i < innerList.size(); i++) {
                        boolean found = false;
                        for (int j = 0; j < attachPhotosListComments.size(); j++) {
                            if (innerList.get(i).equals(attachPhotosListComments.get(j).getPath())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            entry.getValue().remove(innerList.get(i));
                            if (entry.getValue().size() == 0) {
                                alreadyList.add(entry.getKey());
                            }
                        }
                    }
                }
                if(alreadyList.size()>0){
                    for(String name: alreadyList){
                        selGalleryMap.remove(name);
                    }
                }
            }else{
                // With no photos left in the compose box, the picker starts with an empty
                // selection.
                if(!selGalleryMap.isEmpty())
                selGalleryMap.clear();
            }

            // The picker is reached through a custom intent action; the "selMap" extra lets it
            // pre-select earlier picks and "maxLimit" caps the selection.
            Intent i2 = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            i2.putExtra("selMap", selGalleryMap);
            i2.putExtra("maxLimit", 5);
            try {
                startActivityForResult(i2, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else{
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Opens the document picker for one local PDF (request code 2), allowed while the compose box
     * holds fewer than 2 PDFs. ACTION_OPEN_DOCUMENT is used so onActivityResult can take a
     * persistable read grant on the returned URI; if no picker app exists, a toast is shown.
     */
    @Override
    public void pickFromPdf() {
        if(getPdfsCount()<2) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.setType("application/pdf");
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityForResult(i, 2);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        }else{
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
        }
    }

    /**
     * Picks an audio file from the media store (request code 3); the limit of 2 audios counts
     * picked and recorded clips alike.
     */
    @Override
    public void pickFromAudio() {
        if(getAudiosCount()<2) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found");
            }
        }else{
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    @Override
    public void pickVideoFromGallery() {
    }

    /**
     * Prepares an output target, then shows the recorder overlay and lets its callbacks drive the
     * MediaRecorder: Start begins capture and an elapsed-time counter, Stop finishes and attaches
     * the clip, and cancel only hides the overlay. Blocked once 2 audios are already attached.
     */
    @Override
    public void recordAudio() {
        if(getAudiosCount()<2) {
            ContentResolver resolver = null;
            Uri audioUri = null;
            File audioOutFile = null;
            ParcelFileDescriptor descriptor = null;
            // From Android Q the clip goes to a new MediaStore Downloads row opened for writing
            // through a file descriptor; older versions write a plain file under Downloads. In
            // both cases the name is built from the current time in milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                audioUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    descriptor = getActivity().getContentResolver().openFileDescriptor(audioUri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File appFolder = new File(folder.getAbsolutePath(), "Kriyo");
                appFolder.mkdirs();
                File audioFolder = new File(appFolder.getAbsolutePath(), "KriyoAudios");
                if (!audioFolder.exists()) {
                    audioFolder.mkdirs();
                }
                audioOutFile = new File(audioFolder.getAbsolutePath(), "K_Audio_" + new Date().getTime() + ".M4A");
                audioUri = Uri.fromFile(audioOutFile);
            }

            audioRecordFloatingView.setVisibility(View.VISIBLE);
            // Effectively final copies so the anonymous listener can capture them.
            ParcelFileDescriptor finalOutFileDisc = descriptor;
            File finalAudioOutFile = audioOutFile;
            Uri finalAudioUri = audioUri;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @SuppressLint("DefaultLocale")
                @Override
                public void Start() {
                    final int[] current_Sec = {0};
                    // A new recorder on each Start: microphone input, MPEG-4 container, AAC
                    // encoding, capped at 10 × 1024 × 1024 = 10,485,760 bytes, matching the 10 MB
                    // limit checked after stopping.
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    } else {
                        mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
                    }
                    mRecorder.setMaxFileSize(10 * 1024 * 1024);
                    try {
                        mRecorder.prepare();
                        // Long.MAX_VALUE makes the timer effectively open-ended; each 1-second
                        // tick advances a counter shown as h:mm:ss. Example: 3725 seconds give 62
                        // minutes, so 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            public void onTick(long millisUntilFinished) {
                                current_Sec[0] = current_Sec[0] + 1;
                                Integer currentSc = new Integer(current_Sec[0]);
                                long currentSeconds = current_Sec[0];
                                long currentMins = currentSeconds / 60;
                                int minutes = (int) currentMins;
                                int hours = minutes / 60;
                                int finalMinutes = minutes % 60;
                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hours,finalMinutes, currentSeconds % 60));
                            }

                            public void onFinish() {

                            }
                        };
                        // The counter starts just before the recorder. If prepare or start throws,
                        // a toast is shown and the overlay's updateItems is called.
                        timer.start();
                        mRecorder.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppController.getInstance().setToast("Unable to start recording");
                        audioRecordFloatingView.updateItems();
                    }
                }

                @Override
                public void Stop() {
                    // The timer is cancelled first so the display stops. stop() throws a
                    // RuntimeException when no valid audio was captured; the recorder is still
                    // released, and the clip is then discarded.
                    if(timer!=null)
                        timer.cancel();
                    boolean recorded = true;
                    if (mRecorder != null) {
                        try {
                            mRecorder.stop();
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                            recorded = false;
                        }
                        mRecorder.release();
                    }
                    mRecorder = null;
                    timer = null;
                    audioRecordFloatingView.setVisibility(View.GONE);
                    if (!recorded) return;
                    // Size in whole megabytes by integer division: 9.9 MB rounds down to 9 and is
                    // accepted, while 10.2 MB becomes 10 and is rejected.
                    int audioSize = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        audioSize = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));
                    }else{
                        audioSize = Integer.parseInt(String.valueOf(finalAudioOutFile.length() / 1024 / 1024));
                    }
                    // The stored path is the URI string (a content URI from Q on, a file URI
                    // before), which sendImagedataToS3 later resolves to a real path.
                    String audioUris = String.valueOf(finalAudioUri);
                    if (audioSize < 10) {
                        AttachModel audio = new AttachModel();
                        audio.setType("audio");
                        audio.setPath(audioUris);
                        otherAttachListComments.add(audio);
                        commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }
                    if (otherAttachListComments.size() > 0) {
                        commentsOtherAttachView.setVisibility(View.VISIBLE);
                    } else {
                        commentsOtherAttachView.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    /**
     * Counts PDFs among the compose box's non-photo attachments, server ones included; used for
     * the limit of 2.
     */
    private int getPdfsCount() {
        int count = 0;
        for (AttachModel attach : otherAttachListComments){
            if (attach.getType().equals("pdf")){
               count++;
            }
        }
        return count;
    }

    /**
     * The same count for audio, shared by picking and recording.
     */
    private int getAudiosCount() {
        int count = 0;
        for (AttachModel attach : otherAttachListComments){
            if (attach.getType().equals("audio")){
                count++;
            }
        }
        return count;
    }

    /**
     * Public entry point for reloading the record with the blocking dialog.
     */
    public void refreshData(){
        callApi(0);
    }

    /**
     * One comment thread in the comments list: the header row draws the comment and each item row
     * one of its replies. expanded is not changed anywhere in this class, so every reply is
     * counted and shown. itemPosition is the comment's index in diaryCommentsList.
     */
    private class ExpandableSection extends Section {
        boolean expanded = true;
        private SCViewModel.Response scResponse;
        private int itemPosition;
        NewSelectedPdfDisplayAdapter otherAttachAdapter;

        public ExpandableSection(SCViewModel.Response scResponse,int itemPos) {
            super(SectionParameters.builder().itemResourceId(R.layout.reply_item_lay).
                    headerResourceId(R.layout.comment_item_lay).build());
            this.scResponse = scResponse;
            this.itemPosition = itemPos;
        }

        @Override
        public int getContentItemsTotal() {
            // Row count for the section; the position arithmetic in setFinalSections relies on it
            // matching the reply list.
            return expanded ? scResponse.getReplies().size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final SCViewModel.Replies reply = scResponse.getReplies().get(position);
            itemHolder.txPersonName.setTextColor(Color.parseColor("#555555"));
            if(reply.getId().equals(currentUser.get_id())){
                itemHolder.txPersonName.setText(reply.getName()+" (You)");
            }else {
                itemHolder.txPersonName.setText(reply.getName());
            }
            String text = reply.getComment().trim();
            // A reply starting with '@' has its first word coloured as the mention: for "@Name
            // thanks" the mention is "@Name" and the rest is "thanks". A reply that is only a
            // mention is coloured whole.
            if(text.charAt(0) == '@'){
                if(text.contains(" ")){
                    String replyText = text.substring(0, text.indexOf(' '));
                    String finalText = text.substring(text.indexOf(' ')+1);
                    itemHolder.txMsg.setText(Html.fromHtml("<font color=#48CFAE>"+replyText+" </font><font color=#555555>"+finalText+"</font>"));
                }else{
                    itemHolder.txMsg.setText(Html.fromHtml("<font color=#48CFAE>"+text+"</font>"));
                }
            }else {
                itemHolder.txMsg.setText(Html.fromHtml("<font color=#555555>"+text+"</font>"));
            }
            try{
                Linkify.addLinks(itemHolder.txMsg, Linkify.ALL);
                itemHolder.txMsg.setLinksClickable(true);
                itemHolder.txMsg.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
            }catch (Exception ex){
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
            itemHolder.txTime.setText(formatDate(Long.parseLong(reply.getReplyUpdatedOn())));
            // Only live replies (status "0") get the menu icon and open the popup on tap; any
            // other status shows the hidden hint instead.
            if(reply.getStatus().equals("0")) {
                itemHolder.imgMenu.setVisibility(View.VISIBLE);
                if(reply.getStatus().equals("0")){
                    itemHolder.hideHint.setVisibility(View.GONE);
                }else {
                    itemHolder.hideHint.setVisibility(View.VISIBLE);
                }
            }else{
                itemHolder.imgMenu.setVisibility(View.GONE);
                itemHolder.hideHint.setVisibility(View.VISIBLE);
            }

            ArrayList<String> replyPhotos = new ArrayList<>();
            ArrayList<AttachModel> replyOthers = new ArrayList<>();
            if (reply.getReplyAttachments() != null && reply.getReplyAttachments().size() > 0) {
                for (Attachments attachment : reply.getReplyAttachments()) {
                    AttachModel attachModel = new AttachModel();
                    attachModel.setType(attachment.getType());
                    attachModel.setPath(attachment.getPath());
                    if (attachment.getType().equals("image")) {
                        replyPhotos.add(attachment.getPath());
                    }else{
                        replyOthers.add(attachModel);
                    }
                }
            }
            if(replyPhotos.size()>0) {
                // Photos go to the custom photo grid by path; other types get a new adapter on
                // each bind. Clearing the adapter when there are none keeps a recycled row from
                // showing an earlier reply's files.
                itemHolder.replyPhotosView.setImages(replyPhotos, 1);
                itemHolder.replyPhotosView.setVisibility(View.VISIBLE);
            }else {
                itemHolder.replyPhotosView.setVisibility(View.GONE);
            }
            if(replyOthers.size()>0) {
                otherAttachAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), replyOthers, null);
                itemHolder.replyOthersView.setAdapter(otherAttachAdapter);
                otherAttachAdapter.notifyDataSetChanged();
                itemHolder.replyOthersView.setVisibility(View.VISIBLE);
            }else {
                itemHolder.replyOthersView.setAdapter(null);
                itemHolder.replyOthersView.setVisibility(View.GONE);
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(reply.getStatus().equals("0")) {
                        // Passes the reply's index so the popup acts on this reply rather than on
                        // the comment.
                        setOptionsPopUp(scResponse, position, itemHolder.imgMenu, itemPosition);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Draws the comment itself in the same way, without mention colouring. Unlike replies,
         * tapping a header always opens the popup whatever its status, with -1 standing for the
         * comment.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.txPersonName.setTextColor(Color.parseColor("#555555"));
            if(scResponse.getStaffId().equals(currentUser.get_id())){
                headerHolder.txPersonName.setText(scResponse.getStaffName()+" (You)");
            }else {
                headerHolder.txPersonName.setText(scResponse.getStaffName());
            }
            headerHolder.txMsg.setText(scResponse.getComment());
            try{
                Linkify.addLinks(headerHolder.txMsg, Linkify.ALL);
                headerHolder.txMsg.setLinksClickable(true);
                headerHolder.txMsg.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
            }catch (Exception ex){
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
            headerHolder.txTime.setText(formatDate(Long.parseLong(scResponse.getCommentUpdatedOn())));
            if(scResponse.getStatus().equals("0")) {
                headerHolder.hideHint.setVisibility(View.GONE);
            }else {
                headerHolder.hideHint.setVisibility(View.VISIBLE);
            }
            ArrayList<String> commentPhotos = new ArrayList<>();
            ArrayList<AttachModel> commentOthers = new ArrayList<>();
            if (scResponse.getCommentAttachments() != null && scResponse.getCommentAttachments().size() > 0) {
                for (Attachments attachment : scResponse.getCommentAttachments()) {
                    AttachModel attachModel = new AttachModel();
                    attachModel.setType(attachment.getType());
                    attachModel.setPath(attachment.getPath());
                    if (attachment.getType().equals("image")) {
                        commentPhotos.add(attachment.getPath());
                    }else{
                        commentOthers.add(attachModel);
                    }
                }
            }
            if(commentPhotos.size()>0) {
                headerHolder.commentPhotosView.setImages(commentPhotos, 1);
                headerHolder.commentPhotosView.setVisibility(View.VISIBLE);
            }else {
                headerHolder.commentPhotosView.setVisibility(View.GONE);
            }
            if(commentOthers.size()>0) {
                otherAttachAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), commentOthers, null);
                headerHolder.commentOthersView.setAdapter(otherAttachAdapter);
                otherAttachAdapter.notifyDataSetChanged();
                headerHolder.commentOthersView.setVisibility(View.VISIBLE);
            }else {
                headerHolder.commentOthersView.setAdapter(null);
                headerHolder.commentOthersView.setVisibility(View.GONE);
            }

            headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOptionsPopUp(scResponse, -1, headerHolder.imgMenu, itemPosition);
                }
            });
        }

        /**
         * Caches the header row's views; the attachment list gets its layout manager once here, so
         * each bind only swaps adapters.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView txPersonName, txMsg, txTime;
            private ImageView imgMenu;
            private LinearLayout hideHint;
            private CustomPhotosView2 commentPhotosView;
            private RecyclerView commentOthersView;
            HeaderViewHolder(View headerView) {
                super(headerView);
                txPersonName = (TextView) headerView.findViewById(R.id.person_name);
                txMsg = (TextView) headerView.findViewById(R.id.msg);
                txTime = (TextView) headerView.findViewById(R.id.time);
                imgMenu = (ImageView) headerView.findViewById(R.id.dots_menu);
                hideHint = (LinearLayout) headerView.findViewById(R.id.hide_lay);

                commentPhotosView = (CustomPhotosView2) headerView.findViewById(R.id.photos_view);
                commentOthersView = (RecyclerView) headerView.findViewById(R.id.attach_list_others);
                commentOthersView.setHasFixedSize(true);
                commentOthersView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        }

        /**
         * Same caching for a reply row.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView txPersonName, txMsg, txTime;
            private ImageView imgMenu;
            private LinearLayout hideHint;
            private CustomPhotosView2 replyPhotosView;
            private RecyclerView replyOthersView;

            ItemViewHolder(View itemView) {
                super(itemView);
                txPersonName = (TextView) itemView.findViewById(R.id.person_name);
                txMsg = (TextView) itemView.findViewById(R.id.msg);
                txTime = (TextView) itemView.findViewById(R.id.time);
                imgMenu = (ImageView) itemView.findViewById(R.id.dots_menu);
                hideHint = (LinearLayout) itemView.findViewById(R.id.hide_lay);

                replyPhotosView = (CustomPhotosView2) itemView.findViewById(R.id.photos_view);
                replyOthersView = (RecyclerView) itemView.findViewById(R.id.attach_list_others);
                replyOthersView.setHasFixedSize(true);
                replyOthersView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        }
    }

    /**
     * Builds the comment/reply popup anchored on the row's menu icon. Hide and unhide are always
     * hidden. Edit and delete stay only for the author (the comment's staffId or the reply's id,
     * compared with the current user), and reply is always offered. position -1 means the comment;
     * any other value is a reply index.
     */
    private void setOptionsPopUp(SCViewModel.Response scResponse, int position, ImageView imgMenu, int itemPosition) {
        final androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(getActivity(), imgMenu);
        popup.getMenuInflater().inflate(R.menu.comment_menu, popup.getMenu());
        popup.getMenu().findItem(R.id.action_unhide).setVisible(false);
        popup.getMenu().findItem(R.id.action_hide).setVisible(false);
        if (position == -1){
            if (!scResponse.getStaffId().equals(currentUser.get_id())) {
                popup.getMenu().findItem(R.id.action_edit).setVisible(false);
                popup.getMenu().findItem(R.id.action_delete).setVisible(false);
            }
        }else{
            if (!scResponse.getReplies().get(position).getId().equals(currentUser.get_id())) {
                popup.getMenu().findItem(R.id.action_edit).setVisible(false);
                popup.getMenu().findItem(R.id.action_delete).setVisible(false);
            }
        }
        // If the reflection fails, the menu still opens, only without icons.
        try {
            // Force the popup to show the menu item icons
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopupHelper = mFieldPopup.get(popup);
            mPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(mPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!getActivity().isFinishing()){
            popup.show();
        }
        // The listener is set after show(), which still works because item clicks arrive later.
        popup.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        // A comment that has replies can't be edited or deleted; a notice is shown
                        // instead. The check uses the reply list after setFinalSections removed
                        // deleted replies. Replies have no such check.
                        if (position == -1) {
                            if(scResponse.getReplies().size()>0){
                                showAlertNoActionPopup("You can't edit this comment as it has replies to it");
                            }else{
                                setCommentText(scResponse, position, 1);
                            }
                        }else{
                            setCommentText(scResponse, position, 1);
                        }
                        break;
                    case R.id.action_delete:
                        if (position == -1) {
                            if(scResponse.getReplies().size()>0){
                                showAlertNoActionPopup("You can't delete this comment as it has replies to it");
                            }else{
                                setAlertPopUp(scResponse, position, 2);
                            }
                        }else{
                            setAlertPopUp(scResponse, position, 2);
                        }
                        break;
                    case R.id.action_reply:
                        setCommentText(scResponse, position, 2);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Single-button notice that can't be dismissed by touching outside or pressing back; it is
     * shown only while the activity isn't finishing.
     */
    private void showAlertNoActionPopup(String msg) {
        if(getActivity() != null) {
            alertMsgPopup = new TextWithSingleButtonPopup(getActivity(), msg, new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {
                }
            });
            alertMsgPopup.setCanceledOnTouchOutside(false);
            alertMsgPopup.setCancelable(false);
            if (!getActivity().isFinishing()) {
                if (alertMsgPopup != null && !alertMsgPopup.isShowing()) {
                    alertMsgPopup.show();
                }
            }
        }
    }

    /**
     * Asks for confirmation before deleting. The warning differs for a whole comment, which takes
     * its replies with it, and a single reply. On OK the dialog closes and updateRorCStatus sends
     * the deletion.
     */
    private void setAlertPopUp(SCViewModel.Response scResponse, int position, int type) {
        String title;
        if (position == -1){
            title = "You are about to delete the comment and replies to it";
        }else{
            title = "You are about to delete the reply";
        }
        if (getActivity() != null) {
            dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
                @Override
                public void onClickOk() {
                    dataLostPop.dismissDilog();
                    updateRorCStatus(scResponse, position);
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                dataLostPop.show();
            }
            dataLostPop.setHeadeandMsg("Alert", title, 5);
        }
    }

    /**
     * Marks a comment (empty replyId) or one of its replies with status "2" through the
     * hide/delete endpoint. Tag "SCU" means success replaces the response list, and the visibility
     * rules then drop the item.
     */
    private void updateRorCStatus(SCViewModel.Response scResponse, int position) {
        JSONObject parent = new JSONObject();
        try {
            parent.put("commentId", scResponse.get_id());
            parent.put("schoolid", scViewModel.getSchoolid());
            parent.put("ObjectId", scViewModel.get_id());
            if(position==-1){
                parent.put("replyId", "");
            }else {
                parent.put("replyId", scResponse.getReplies().get(position).get_id());
            }
            parent.put("status", "2");
            if(getActivity()!=null && ((MainActivity) getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService volleyService = new VolleyService(this);
                volleyService.tokenBase(2, "https://api.school-app.example/Prod/api/Hide_Delete_Status", parent, "SCU", userdata.getToken());
            }else {
                if(getActivity()!=null)
                    ((MainActivity) getActivity()).showSnack();
                else
                    AppController.getInstance().setToast("Check your Internet Connection");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCommentText(SCViewModel.Response scResponse, int position, int type) {
        selCommentObj = scResponse;
        selReplyPos = position;
        actionType = type;
        etReplyText.setText("");
        etReplyText.setFocusable(true);
        etReplyText.setCursorVisible(true);
        isMessageEdit = false;

        attachPhotosListComments.clear();
        otherAttachListComments.clear();
        commentsAttachAdapter.notifyDataSetChanged();
        commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
        commentsPhotosView.setVisibility(View.GONE);
        commentsOtherAttachView.setVisibility(View.GONE);

        if (type == 2){
            if (position != -1) {
                // Replying to a reply mentions that reply's author; replying to the comment
                // mentions the commenter. Example: answering a comment by Name gives the hint
                // "Replying to Name" and the text "@Name ".
                txInputLayCR.setHint("Replying to " + scResponse.getReplies().get(position).getName());
                etReplyText.setText("@" + scResponse.getReplies().get(position).getName()+" ");
            } else {
                txInputLayCR.setHint("Replying to " + scResponse.getStaffName());
                etReplyText.setText("@" + scResponse.getStaffName()+" ");
            }
        }else{
            if (position != -1) {
                txInputLayCR.setHint("Editing your reply");
                etReplyText.setText(scResponse.getReplies().get(position).getComment());

                // Existing reply attachments are loaded as server entries, so they survive the
                // edit unless the user removes them.
                if(scResponse.getReplies().get(position).getReplyAttachments()!=null && scResponse.getReplies().get(position).getReplyAttachments().size()>0){
                    for(int i=0;i<scResponse.getReplies().get(position).getReplyAttachments().size();i++){
                        AttachModel commentAttach = new AttachModel();
                        commentAttach.setType(scResponse.getReplies().get(position).getReplyAttachments().get(i).getType());
                        commentAttach.setPath(scResponse.getReplies().get(position).getReplyAttachments().get(i).getPath());
                        if (commentAttach.getType().equals("image")) {
                            attachPhotosListComments.add(commentAttach);
                        }else{
                            otherAttachListComments.add(commentAttach);
                        }
                        commentsAttachAdapter.notifyDataSetChanged();
                        commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                        if (attachPhotosListComments.size() > 0) {
                            commentsPhotosView.setVisibility(View.VISIBLE);
                        } else {
                            commentsPhotosView.setVisibility(View.GONE);
                        }
                        if (otherAttachListComments.size() > 0) {
                            commentsOtherAttachView.setVisibility(View.VISIBLE);
                        } else {
                            commentsOtherAttachView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    commentsPhotosView.setVisibility(View.GONE);
                    commentsOtherAttachView.setVisibility(View.GONE);
                }
            }else{
                txInputLayCR.setHint("Editing your comment");
                etReplyText.setText(scResponse.getComment());
                if(scResponse.getCommentAttachments()!=null && scResponse.getCommentAttachments().size()>0){
                    for(int i=0;i<scResponse.getCommentAttachments().size();i++){
                        AttachModel commentAttach = new AttachModel();
                        commentAttach.setType(scResponse.getCommentAttachments().get(i).getType());
                        commentAttach.setPath(scResponse.getCommentAttachments().get(i).getPath());
                        if (commentAttach.getType().equals("image")) {
                            attachPhotosListComments.add(commentAttach);
                        }else{
                            otherAttachListComments.add(commentAttach);
                        }
                        commentsAttachAdapter.notifyDataSetChanged();
                        commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                        if (attachPhotosListComments.size() > 0) {
                            commentsPhotosView.setVisibility(View.VISIBLE);
                        } else {
                            commentsPhotosView.setVisibility(View.GONE);
                        }
                        if (otherAttachListComments.size() > 0) {
                            commentsOtherAttachView.setVisibility(View.VISIBLE);
                        } else {
                            commentsOtherAttachView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    commentsPhotosView.setVisibility(View.GONE);
                    commentsOtherAttachView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts a new top-level comment: empty commentId, type "Comment", the user's id and first
     * name, and only this send's uploaded files, since a new comment starts with empty compose
     * lists. Tag "SCU" refreshes the response list on success.
     */
    private void calNewCommentAPi(String comment) {
        if(getActivity()!=null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("commentId", "");
                jsonObject.put("schoolid", scViewModel.getSchoolid());
                jsonObject.put("ObjectId", scViewModel.get_id());
                jsonObject.put("type", "Comment");
                jsonObject.put("staffId", currentUser.get_id());
                jsonObject.put("teachername", currentUser.getFirstname());
                jsonObject.put("comment", comment);

                JSONArray commentAttachmentsArray = new JSONArray();
                for (AttachModel attachModel : s3UriList){
                    JSONObject attachmentObject = new JSONObject();
                    attachmentObject.put("type", attachModel.getType());
                    attachmentObject.put("path", attachModel.getPath());
                    commentAttachmentsArray.put(attachmentObject);
                }
                jsonObject.put("commentAttachments", commentAttachmentsArray);

                if(((MainActivity) getActivity()).haveNetworkConnection()){
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService volleyService = new VolleyService(this);
                    volleyService.tokenBase(1, "https://api.school-app.example/Prod/api/Add_Edit_SCActivity_Comment", jsonObject, "SCU", userdata.getToken());
                }else {
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).showSnack();
                    else
                        AppController.getInstance().setToast("Check your Internet Connection");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats epoch milliseconds in the device's time zone as 12-hour time with an AM/PM marker,
     * then a two-digit day, short month name and four-digit year; Locale.US keeps the month names
     * and the marker in English.
     */
    private String formatDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa, dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Time-only form of formatDate: hours, minutes and the AM/PM marker.
     */
    private String formatDate2(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Captures the delete menu item and shows it only to the record's sender once the record has
     * loaded. Clicks are taken from the item's action view, which does not go through
     * onOptionsItemSelected.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        item3 = menu.findItem(R.id.menu_delete_);
        item3.setVisible(false);
        if(getActivity()!=null) {
            if (currentUser != null && scViewModel!=null && scViewModel.getTeacherid().equals(currentUser.get_id())) {
                item3.setVisible(true);
            } else {
                item3.setVisible(false);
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
     * Shows a centred confirmation dialog with a transparent background. OK dismisses it and sends
     * the record deletion with its id, deletedBy and school id under tag "DSC", whose success pops
     * this screen; Cancel only dismisses.
     */
    private void setDeleteAlertPopUp() {
        if(getActivity()!=null) {
            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            deleteDialog.getWindow().setGravity(Gravity.CENTER);
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button btnOK = (Button) deleteDialog.findViewById(R.id.buttonok);
            Button btnCancel = (Button) deleteDialog.findViewById(R.id.buttonexit);

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    if(getActivity()!=null){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("_id", scViewModel.get_id());
                            jsonObject.put("deletedBy", scViewModel.getDeletedBy());
                            jsonObject.put("schoolid", scViewModel.getSchoolid());

                            if(((MainActivity) getActivity()).haveNetworkConnection()){
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                VolleyService volleyService = new VolleyService(ViewStaffConversationFrag.this);
                                volleyService.tokenBase(2, "https://api.school-app.example/Prod/api/delete_SCactivity", jsonObject, "DSC", userdata.getToken());
                            }else {
                                ((MainActivity) getActivity()).showSnack();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            if(getActivity()!=null&&!getActivity().isFinishing())
                deleteDialog.show();
        }
    }

    /**
     * Stops a running swipe spinner so it doesn't stay active after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Leaving mid-recording stops and releases the recorder and cancels the timer; an
     * IllegalStateException from stop() is caught. The Stop callback does not run on this path, so
     * the partial clip is not attached.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mRecorder!=null){
            try {
                mRecorder.stop();
                mRecorder.release();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
            mRecorder = null;
        }

        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Handles the four picker results by request code: 2 for PDF, 1 for gallery, 0 for camera and
     * 3 for audio. Cancelled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if(resultCode!=Activity.RESULT_CANCELED){
            if (requestCode == 2) {
                uri = data.getData();
                if (uri != null) {
                    int takeFlags = data.getFlags();
                    // Only the read and write bits of the returned flags are kept, as
                    // takePersistableUriPermission requires, so the PDF URI stays readable when it
                    // is uploaded later.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    attachModel = new AttachModel();
                    attachModel.setType("pdf");
                    attachModel.setPath(uri.toString());
                    otherAttachListComments.add(attachModel);
                    commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                }
                if (otherAttachListComments.size() > 0) {
                    commentsOtherAttachView.setVisibility(View.VISIBLE);
                } else {
                    commentsOtherAttachView.setVisibility(View.GONE);
                }
            } else if (requestCode == 1) {
                // The picker's result is the full local photo selection, so every local photo is
                // removed first, iterating backwards so removals don't shift indexes not yet
                // visited, and the returned paths are then added. Server photos are kept.
                if(attachPhotosListComments.size()>0){
                    for(int k=attachPhotosListComments.size()-1;k>=0;k--){
                        AttachModel model = attachPhotosListComments.get(k);
                        if(model.getPath().startsWith("http") || model.getPath().startsWith("https")){
                            continue;
                        }else{
                            attachPhotosListComments.remove(k);
                        }
                    }
                }
                selGalleryMap.clear();
                // The returned map replaces the stored one and becomes the starting selection next
                // time.
                selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
                if (!selGalleryMap.isEmpty()) {
                    for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                        ArrayList<String> imgArr = entry.getValue();
                        for (int j = 0; j < imgArr.size(); j++) {
                            attachModel = new AttachModel();
                            attachModel.setType("image");
                            attachModel.setPath(imgArr.get(j));
                            attachPhotosListComments.add(attachModel);
                        }
                    }
                }
                if (attachPhotosListComments.size() > 0) {
                    commentsPhotosView.setVisibility(View.VISIBLE);
                } else {
                    commentsPhotosView.setVisibility(View.GONE);
                }
                commentsAttachAdapter.notifyDataSetChanged();
            } else if (requestCode == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on, the path is resolved from the MediaStore URI now that the camera
                    // has written to it.
                    cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedImageURI));
                }
                if(cameraOutputPath!=null){
                    // Scanning makes the new photo visible to media apps. The photo is also filed
                    // under the camera key in selGalleryMap so the multi-picker treats it as
                    // already selected.
                    scanFile(cameraOutputPath);
                    if (selGalleryMap.isEmpty()) {
                        selGalleryMap.put("KriyoUpload", new ArrayList<>());
                        ArrayList<String> cameraImages = selGalleryMap.get("KriyoUpload");
                        cameraImages.add(cameraOutputPath);
                    } else {
                        if (selGalleryMap.containsKey("KriyoUpload")) {
                            ArrayList<String> cameraImages = selGalleryMap.get("KriyoUpload");
                            cameraImages.add(cameraOutputPath);
                        } else {
                            selGalleryMap.put("KriyoUpload", new ArrayList<>());
                            ArrayList<String> cameraImages = selGalleryMap.get("KriyoUpload");
                            cameraImages.add(cameraOutputPath);
                        }
                    }
                    attachModel = new AttachModel();
                    attachModel.setType("image");
                    attachModel.setPath(cameraOutputPath);
                    attachPhotosListComments.add(attachModel);
                    commentsAttachAdapter.notifyDataSetChanged();
                    if (attachPhotosListComments.size() > 0) {
                        commentsPhotosView.setVisibility(View.VISIBLE);
                    } else {
                        commentsPhotosView.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == 3) {
                uri = data.getData();
                // The audio is copied to a temporary file only to measure it; the original URI
                // string is what gets stored. The same whole-megabyte rule as for recording
                // applies: sizes under 10 are accepted.
                File audioTempFile = uri != null ? FileUtils.getTempFile(getContext(),uri.toString()) : null;
                if (audioTempFile != null) {
                    int audioSize = Integer.parseInt(String.valueOf(audioTempFile.length() / 1024 / 1024));
                    if (audioSize < 10) {
                        attachModel = new AttachModel();
                        attachModel.setType("audio");
                        attachModel.setPath(uri.toString());
                        otherAttachListComments.add(attachModel);
                        commentsOtherAttachDisplayAdapter.notifyDataSetChanged();
                        if (otherAttachListComments.size() > 0) {
                            commentsOtherAttachView.setVisibility(View.VISIBLE);
                        } else {
                            commentsOtherAttachView.setVisibility(View.GONE);
                        }
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }
                }
            }
        }
    }

    /**
     * Asks the media scanner to index one file; the completion callback does nothing.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Uploads the compose box's local attachments to S3, then posts the text; server attachments
     * (http paths) are skipped. With nothing local, postData runs at once. Otherwise it runs from
     * whichever step finishes the last pending upload: here, for files that can't be prepared, or
     * in the transfer listener.
     */
    private void sendImagedataToS3() {
        if (attachPhotosListComments.size()>0 || otherAttachListComments.size()>0) {
            compressfilesList.clear();
            s3UriList.clear();
            ArrayList<AttachModel> photos = new ArrayList<>();
            ArrayList<AttachModel> others = new ArrayList<>();
            if(attachPhotosListComments.size()>0){
                for (AttachModel attach : attachPhotosListComments){
                    if(attach.getPath().startsWith("http")||attach.getPath().startsWith("https")){
                        continue;
                    }else{
                        photos.add(attach);
                    }
                }
            }
            if(otherAttachListComments.size()>0){
                for (AttachModel attach : otherAttachListComments){
                    if(attach.getPath().startsWith("http")||attach.getPath().startsWith("https")){
                        continue;
                    }else{
                        others.add(attach);
                    }
                }
            }
            if(photos.size()>0 || others.size()>0){
                // Both counters start at the number of local files. Example: 2 local photos and 1
                // PDF give 3. Each completion adds one URL and moves the bar to 33, then 66, and
                // the third brings isPostData to 0 and triggers postData.
                isPostData = photos.size() + others.size();
                finalImages = photos.size() + others.size();
                int forDialog = 0;
                // Photos are compressed to fit within 1200×1200 and uploaded under a key made of
                // "and_", the current time in milliseconds and the URL-encoded last path segment.
                if (photos.size()>0){
                    bNameImages = "lssplprod/" + currentUser.getSchoolid() + "/StaffCommunication/Images";
                    for (int i = 0; i < photos.size(); i++) {
                        attachModel = photos.get(i);
                        FileUtils utils = new FileUtils(getActivity());
                        if (attachModel.getPath() != null) {
                            final String compressedFilePath = utils.compressImage(attachModel.getPath(), 1200, 1200);
                            if(compressedFilePath!=null){
                                Calendar cal = Calendar.getInstance();
                                Uri imgUri = Uri.parse(attachModel.getPath());
                                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(imgUri.getLastPathSegment());

                                File imgFile = new File(compressedFilePath);
                                TransferObserver observer = transferUtility.upload(bNameImages, imageKey, imgFile);
                                // The first file to start uploading opens the progress dialog at
                                // 1%.
                                if (forDialog == 0) {
                                    forDialog = forDialog + 1;
                                    showDialog();
                                    onProgressUpdate(1);
                                }
                                compressfilesList.add(imgFile);
                                forDialog = forDialog + 1;
                                transferObserverListener(observer, bNameImages, imageKey, forDialog);
                            }else{
                                // A photo that can't be compressed is dropped from both counters;
                                // if it was the last one pending, the batch finishes here with the
                                // same cleanup as in the listener.
                                finalImages = finalImages - 1;
                                isPostData = isPostData - 1;
                                if(isPostData == 0){
                                    if (getActivity() != null) {
                                        if (downloadProgress != null && downloadProgress.isShowing()) {
                                            downloadProgress.dismiss();
                                        }
                                        for (int a=0;a<compressfilesList.size();a++){
                                            compressfilesList.get(a).delete();
                                        }
                                        AppController.getInstance().setToast(s3UriList.size()+ " file(s) uploaded");
                                        postData();
                                    }
                                }
                            }
                        }
                    }
                }

                if (others.size()>0){
                    ArrayList<AttachModel> others_pdf = new ArrayList<>();
                    ArrayList<AttachModel> others_audio = new ArrayList<>();
                    // Non-photo files are split by type; only "pdf" and "audio" are handled below.
                    for(AttachModel attach : others){
                        if(attach.getType().equals("pdf")){
                            others_pdf.add(attach);
                        } else if(attach.getType().equals("audio")){
                            others_audio.add(attach);
                        }
                    }

                    if (others_pdf.size()>0){
                        bNamePdfs = "lssplprod/" + currentUser.getSchoolid() + "/StaffCommunication/Pdfs";
                        for (int i = 0; i < others_pdf.size(); i++) {
                            attachModel = others_pdf.get(i);
                            // PDFs are copied to a temporary file from their content URI; the key
                            // adds a fixed marker and the file name.
                            File pdfFile = FileUtils.getTempFile(getContext(),attachModel.getPath());
                            // A PDF that can't be copied counts as done, and finishes the batch if
                            // it was the last one pending.
                            if(pdfFile==null){
                                isPostData = isPostData - 1;
                                if(isPostData == 0){
                                    finalImages = finalImages - 1;
                                    if (getActivity() != null) {
                                        if (downloadProgress != null && downloadProgress.isShowing()) {
                                            downloadProgress.dismiss();
                                        }
                                        for (int a=0;a<compressfilesList.size();a++){
                                            compressfilesList.get(a).delete();
                                        }
                                        AppController.getInstance().setToast(s3UriList.size()+ " file(s) uploaded");
                                        postData();
                                    }
                                }
                            }else{
                                imageKey = "and_" + new Date().getTime() +"CHECK"+ pdfFile.getName();
                                TransferObserver observer = transferUtility.upload(bNamePdfs, imageKey, pdfFile);
                                if (forDialog == 0) {
                                    forDialog = forDialog + 1;
                                    showDialog();
                                    onProgressUpdate(1);
                                }
                                forDialog = forDialog + 1;
                                transferObserverListener(observer, bNamePdfs, imageKey, forDialog);
                            }
                        }
                    }

                    if (others_audio.size()>0){
                        bNameAudios = "lssplprod/" + currentUser.getSchoolid() + "/StaffCommunication/Audios";
                        for (int i = 0; i < others_audio.size(); i++) {
                            attachModel = others_audio.get(i);
                            // Audio URIs are resolved to a real file path; commas are removed from
                            // the file name used in the key.
                            String audioUri = new FileUtils(getActivity()).getAudioRealPathFromURI(attachModel.getPath());
                            if(audioUri==null){
                                isPostData = isPostData - 1;
                                if(isPostData == 0){
                                    finalImages = finalImages - 1;
                                    if (getActivity() != null) {
                                        if (downloadProgress != null && downloadProgress.isShowing()) {
                                            downloadProgress.dismiss();
                                        }
                                        for (int a=0;a<compressfilesList.size();a++){
                                            compressfilesList.get(a).delete();
                                        }
                                        AppController.getInstance().setToast(s3UriList.size()+ " file(s) uploaded");
                                        postData();
                                    }
                                }
                            }else{
                                File audioFile = new File(audioUri);
                                String AudiofileNAme = Uri.parse(audioUri).getLastPathSegment().replace(",","");
                                imageKey = "and_" + new Date().getTime() +"CHECK"+ AudiofileNAme;
                                TransferObserver observer = transferUtility.upload(bNameAudios, imageKey, audioFile);
                                if (forDialog == 0) {
                                    forDialog = forDialog + 1;
                                    showDialog();
                                    onProgressUpdate(1);
                                }
                                forDialog = forDialog + 1;
                                transferObserverListener(observer, bNameAudios, imageKey, forDialog);
                            }
                        }
                    }
                }
            } else {
                // Only server attachments: nothing to upload, and s3UriList was cleared above, so
                // the payload carries just the kept attachments.
                postData();
            }
        } else {
            // No attachments at all; clearing keeps the previous send's uploads out of this
            // payload.
            s3UriList.clear();
            postData();
        }
    }

    /**
     * Non-cancellable horizontal progress dialog from 0 to 100 with the count text turned off; it
     * is not shown if the activity is finishing.
     */
    private void showDialog() {
        if (getActivity() != null) {
            downloadProgress = new ProgressDialog(getActivity());
            downloadProgress.setMessage("Uploading");
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgress.setProgressNumberFormat(null);
            downloadProgress.setCancelable(false);
            if (!getActivity().isFinishing()) {
                downloadProgress.show();
            }
        }
    }

    /**
     * Does nothing until showDialog has created the dialog.
     */
    private void onProgressUpdate(int progressValue) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(progressValue);
        }
    }

    /**
     * Tracks one upload; key is the bucket path it went to and typeKey its object key. On
     * completion the object's URL is taken from the S3 client and recorded in s3UriList with the
     * type implied by the bucket, and the pending count drops. The upload that brings the count to
     * zero closes the dialog, deletes the compressed copies, shows how many files made it and
     * calls postData.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final String typeKey, final int maxfile) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on here; failures are counted in onError.
                if (state.name().toString().equals("COMPLETED")) {
                    if (key.equals(bNameImages)) {
                        image = s3.getResourceUrl(bNameImages, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("image");
                            s3UriList.add(attachModel);
                            // Progress moves in whole shares: with 3 files, each completed file
                            // adds 100/3 = 33.
                            onProgressUpdate((100/finalImages)*s3UriList.size());
                            isPostData = isPostData - 1;
                            if(isPostData == 0){
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int a=0;a<compressfilesList.size();a++){
                                        compressfilesList.get(a).delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size()+ " file(s) uploaded");
                                    postData();
                                }
                            }
                        }
                    } else if (key.equals(bNamePdfs)) {
                        image = s3.getResourceUrl(bNamePdfs, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("pdf");
                            s3UriList.add(attachModel);
                            onProgressUpdate((100/finalImages)*s3UriList.size());
                            isPostData = isPostData - 1;
                            if(isPostData == 0){
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int a=0;a<compressfilesList.size();a++){
                                        compressfilesList.get(a).delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size()+ " file(s) uploaded");
                                    postData();
                                }
                            }
                        }
                    } else if (key.equals(bNameAudios)) {
                        image = s3.getResourceUrl(bNameAudios, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("audio");
                            s3UriList.add(attachModel);
                            onProgressUpdate((100/finalImages)*s3UriList.size());
                            isPostData = isPostData - 1;
                            if(isPostData == 0){
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }
                                for (int a=0;a<compressfilesList.size();a++){
                                    compressfilesList.get(a).delete();
                                }
                                if(getActivity()!=null) {
                                    AppController.getInstance().setToast(s3UriList.size() + " files uploaded");
                                    postData();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(int i, long bytesCurrent, long bytesTotal) {
                if (bytesTotal != 0) {
                    // Within the current file, progress fills the part of the bar not yet earned
                    // by completed files. Example: with 3 files and one done, perInc is 33, and a
                    // file half sent adds 0.5 × 67 = 33, showing 66.
                    int currPer = 100/finalImages;
                    int perInc = currPer*s3UriList.size();
                    int percentDone = (int) ((float) bytesCurrent / (float) bytesTotal * (100-perInc));
                    if (percentDone != 100) {
                        onProgressUpdate(perInc+percentDone);
                    }
                }
            }

            @Override
            public void onError(int i, Exception e) {
                // A failed upload still counts as finished so the batch can complete; its file is
                // missing from s3UriList and from the uploaded count.
                isPostData = isPostData - 1;
                if(isPostData==0){
                    if (getActivity() != null) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int a=0;a<compressfilesList.size();a++){
                            compressfilesList.get(a).delete();
                        }
                        AppController.getInstance().setToast(s3UriList.size()+ " file(s) uploaded");
                        postData();
                    }
                }
            }
        });
    }

    /**
     * Sends the trimmed compose text; nothing is sent when it is empty. isMessageEdit takes
     * priority, then a null target means a new comment, and otherwise calEditApi edits or replies.
     * The target is cleared right after that call is made, whatever its outcome, so the next send
     * defaults to a new comment.
     */
    private void postData() {
        String comment = etReplyText.getText().toString().trim();
        if (comment.length() > 0) {
            if (isMessageEdit){
                callMessageEditApi(comment);
            }else if (selCommentObj == null) {
                calNewCommentAPi(comment);
            } else {
                calEditApi(comment, selCommentObj, selReplyPos, actionType);
                selCommentObj = null;
            }
        }
    }
}
