/*
 * Builds the screen where a user writes a notice: a title, a message, one or more target programs,
 * an importance flag and an archive flag, plus photo, PDF and audio attachments. Program names
 * come from one of two network lists, chosen by the school's admin flag, and are toggled in a
 * grid. Attachments arrive through picker and camera results in onActivityResult, or through the
 * in-screen audio recorder. On submit, sendImagedataToS3 uploads the attachments to S3 and counts
 * them down in isPostData. When that count reaches zero it calls postActivityData, which sends the
 * notice JSON; Volley replies come back through notifySuccess and notifyError, matched by request
 * tag.
 */
package com.lorrelix.kriyoschool.fragments;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.TagSelectionAdapter;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.DataLostPop;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the Volley result receiver (IResult, whose tags are "24" for the notice post and
 * "schPrgms"/"staffPrgms" for program lists) and as the target of the attachment menu
 * (SelectAttachmentsType), whose pick methods start activities whose results return to
 * onActivityResult.
 */
public class AddNoticeFragment extends Fragment implements IResult, SelectAttachmentsType {
    /**
     * Shows programsList in the grid and highlights the entries held in selProgramsList; it must
     * be told of changes through setSelectedData or notifyDataSetChanged.
     */
    private TagSelectionAdapter prgSelectionAdapter;
    private RecyclerView programsview, attachPhotosView, attachOthersView;
    private TextView txPrgHeader, txTitleHeader, txMessageHeader, noprogram;
    /**
     * Message body; its text is trimmed and must be non-empty before submit proceeds.
     */
    EditText details;
    private EditText noticeTitle;
    private MaterialButton mProAdd;
    private MaterialCheckBox selAllPrgCheckBox;
    private LinearLayout selAllPrgCheckLay;
    private Button submit;
    private LinearLayout mark_imp_lay, isArcLay;
    private CheckBox pri_check, isArc;
    /**
     * Confirmation dialog shown on submit when the notice is marked as archived; the upload only
     * starts from its OK button.
     */
    private Dialog dialog;
    /**
     * Time of the last submit that passed the debounce, in epoch milliseconds; starts at 0, so the
     * first tap always passes.
     */
    private long buttonClickedTime;
    private ImageView attach_btn;
    /**
     * Absolute path of the camera photo. Below Android Q it is set before the camera starts; on Q
     * and later it is resolved from mCapturedImageURI when the result returns.
     */
    private String cameraOutputPath;
    /**
     * Archive confirmation popup; isArc becomes checked only from its OK callback.
     */
    private DataLostPop dataLostPop;
    //AUdio
    private MediaRecorder mRecorder;
    /**
     * Per-second ticker that drives the elapsed-time label while recording; cancelled together
     * with the recorder.
     */
    private CountDownTimer timer;
    private AudioRecordFloatingView audioRecordFloatingView;
    /**
     * Value of the "program" argument, read in onCreate when arguments are present.
     */
    public String programnames;

    /**
     * Displays attachPhotosList; its delete callback removes the tapped model from that list.
     */
    private NewSelectPhotosDisplayAdapter attachAdapter;
    /**
     * Displays attachOthersList, which mixes "pdf" and "audio" models.
     */
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    /**
     * Horizontal upload progress dialog, created in showDialog only when the first upload begins;
     * it stays null if nothing was uploaded.
     */
    private ProgressDialog downloadProgress;

    /**
     * Every program name offered for selection, refilled and sorted case-insensitively from the
     * program list response.
     */
    ArrayList<String> programsList = new ArrayList<>();
    /**
     * Program names currently selected; each name appears at most once because rulse removes it on
     * a second tap.
     */
    ArrayList<String> selProgramsList = new ArrayList<>();

    Shared sp = new Shared();
    /**
     * Trimmed copy of the message, refreshed by the watcher on every text change.
     */
    String detailstext = null;

    Userdata userdata;
    Userdata.Details currentSchool;

    /**
     * Object key of the most recent upload; reused across loop iterations, so each listener
     * receives its own copy as a parameter.
     */
    String imageKey;
    String image;
    /**
     * S3 bucket paths per attachment kind, for example "lssplprod/<schoolid>/Notices/Images". The
     * transfer listener compares its bucket argument with these fields to decide which type a
     * finished upload is.
     */
    private String bNameImages, bNamePdfs, bNameAudios;
    /**
     * Divisor for progress percentages: the number of attachments at submit, lowered when an image
     * cannot be compressed.
     */
    private int finalImages;
    AWSUtility awsUtility = new AWSUtility();
    TransferUtility transferUtility;
    AmazonS3Client s3;
    Uri myUri;
    AttachModel attachModel;
    /**
     * Count of attachments still pending in the current upload round. Each failure or finish
     * lowers it by one, and postActivityData runs when it reaches zero.
     */
    int isPostData;
    /**
     * Output URI handed to the camera: a MediaStore Downloads entry on Q and later, a FileProvider
     * URI below Q.
     */
    Uri mCapturedImageURI;
    /**
     * Remote attachments for the notice payload, in completion order, each with a type and an S3
     * resource URL; cleared at each submit.
     */
    ArrayList<AttachModel> s3UriList = new ArrayList<>();
    /**
     * Compressed image files created for upload; they are deleted once the upload round finishes.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Gallery picker selection as folder name to image paths. It is sent back to the picker so
     * earlier picks stay selected, and camera shots are added under "KriyoImages".
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();


    /**
     * Local photo attachments, at most five by the checks in pickFromCamera and pickFromGallery.
     */
    private ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    /**
     * Local PDF and audio attachments, capped at two of each by getPdfsCount and getAudiosCount.
     */
    private ArrayList<AttachModel> attachOthersList = new ArrayList<>();

    /**
     * Red asterisk in HTML, appended to the required field headers and rendered through
     * Html.fromHtml.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            programnames = getArguments().getString("program");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without a parent, so the layout's root layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.frag_add_notice_lay_new, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("New Notice");

        txPrgHeader = view.findViewById(R.id.tx_prg_header);
        txTitleHeader = view.findViewById(R.id.tx_title_header);
        txMessageHeader = view.findViewById(R.id.tx_message_header);

        txPrgHeader.setText(Html.fromHtml("Programs" + stColoredStar));
        txTitleHeader.setText(Html.fromHtml("Notice Title" + stColoredStar));
        txMessageHeader.setText(Html.fromHtml("Message" + stColoredStar));
        attach_btn = view.findViewById(R.id.attach_icon);
        mProAdd = view.findViewById(R.id.btn_add_program);
        selAllPrgCheckBox = view.findViewById(R.id.prg_all_check);
        selAllPrgCheckLay = view.findViewById(R.id.prg_all_check_lay);
        submit = view.findViewById(R.id.done_btn);
        details = view.findViewById(R.id.message_txt);
        noticeTitle = view.findViewById(R.id.title_txt);
        noprogram = view.findViewById(R.id.no_prg_text);
        pri_check = view.findViewById(R.id.imp_check);
        mark_imp_lay = view.findViewById(R.id.imp_check_lay);
        isArcLay = view.findViewById(R.id.arc_check_lay);
        isArc = view.findViewById(R.id.arc_check);
        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        audioRecordFloatingView.setVisibility(View.GONE);

        programsview = view.findViewById(R.id.prg_view);
        programsview.setNestedScrollingEnabled(false);
        // Two-column grid for program tags.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        programsview.setLayoutManager(layoutManager);
        prgSelectionAdapter = new TagSelectionAdapter(getContext(), programsList, selProgramsList, 0);
        programsview.setAdapter(prgSelectionAdapter);
        // Sorts whatever programsList already holds. On a fresh fragment the list is empty, but it
        // keeps earlier entries when only the view is recreated.
        Collections.sort(programsList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });


        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        attachPhotosView.setHasFixedSize(true);
        // Column count for attachment thumbnails is computed from the screen by Utility.
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        attachPhotosView.setLayoutManager(gridLayoutManager);
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                // Removing by object identity or equality drops just the tapped photo.
                // selGalleryMap is not touched here; pickFromGallery prunes it later against this
                // list.
                attachPhotosList.remove(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager attachOthersViewManager = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(attachOthersViewManager);
        otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), attachOthersList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if (attachModel != null) {
                    // The index lookup guards against a model that is no longer in the list, so a
                    // stale delete event does nothing.
                    int index = attachOthersList.indexOf(attachModel);
                    if (index != -1) {
                        attachOthersList.remove(index);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        attachOthersView.setAdapter(otherAttachDisplayAdapter);

        // Starts each new view with no remote attachment results left from an earlier upload.
        s3UriList.clear();
        // Creates the S3 client from AWSUtility's credentials; TransferUtility uses it for every
        // upload in sendImagedataToS3.
        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(getActivity().getApplicationContext())
                .build();

        details.addTextChangedListener(watch);
        // User token and current school are read once here and used later for every request URL,
        // bucket path and payload.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        /***photos*/
        if (attachPhotosList.size() > 0) {
            attachPhotosView.setVisibility(View.VISIBLE);
        } else {
            attachPhotosView.setVisibility(View.GONE);
        }
        /***others*/
        if (attachOthersList.size() > 0) {
            attachOthersView.setVisibility(View.VISIBLE);
        } else {
            attachOthersView.setVisibility(View.GONE);
        }
        // Shows either the program grid or the empty state with the button that loads programs.
        setProgramsView();

        attachAdapter.notifyDataSetChanged();
        otherAttachDisplayAdapter.notifyDataSetChanged();


        programsview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), programsview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Ignores touches that don't map to an adapter row, such as during a layout
                // change.
                if (position != RecyclerView.NO_POSITION) {
                    rulse(programsList.get(position));
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        selAllPrgCheckLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as select-all or clear-all. Selecting copies every name in programsList, so
                // the "all" state matches rulse's size comparison.
                if (selAllPrgCheckBox.isChecked()) {
                    selProgramsList.clear();
                    selAllPrgCheckBox.setChecked(false);
                } else {
                    selProgramsList.clear();
                    selProgramsList.addAll(programsList);
                    selAllPrgCheckBox.setChecked(true);
                }
                prgSelectionAdapter.setSelectedData(selProgramsList);
            }
        });

        attach_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                // Opens the attachment type menu anchored to the icon; each choice calls back into
                // one of the pick or record methods below.
                new SelectAttachmentsClass().setViewAt(getActivity(), v, 1, AddNoticeFragment.this);
            }
        });

        mProAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setprogramsToList();
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ten-second debounce: a tap at t=5,000 ms after a passing tap at t=0 gives 5,000,
                // which is not above 10,000, so it is ignored. The timestamp is updated before
                // validation, so a tap that fails validation also blocks taps for ten seconds.
                if ((new Date().getTime() - buttonClickedTime) > 10000) {
                    buttonClickedTime = new Date().getTime();
                    // Clears remote results from any earlier attempt so the payload holds only
                    // this round's uploads.
                    s3UriList.clear();
                    if (selProgramsList.size() == 0) {
                        AppController.getInstance().setToast("Select atleast one Program");
                        return;
                    }
                    if (details.getText().toString().trim().length() == 0) {
                        AppController.getInstance().setToast("Enter Notice Details");
                        return;
                    }
                    if (noticeTitle.getText().toString().trim().length() == 0) {
                        AppController.getInstance().setToast("Enter Notice Title");
                        return;
                    }
                    // An archived notice needs one more confirmation; setpopUp starts the same
                    // upload path from its OK button.
                    if (isArc.isChecked()) {
                        setpopUp();
                    } else {
                        AppController.getInstance().trackEvent("Post New notice");
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        sendImagedataToS3();
                    }

                }
            }
        });
        mark_imp_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row toggles the importance checkbox, whose state becomes the priority
                // field in the payload.
                if (pri_check.isChecked()) {
                    pri_check.setChecked(false);
                } else {
                    pri_check.setChecked(true);
                }
            }
        });
        isArcLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking archive happens at once; checking it goes through the alert in
                // setDialog, which sets the box only on OK.
                if (isArc.isChecked()) {
                    isArc.setChecked(false);
                } else {
                    setDialog();
                }
            }
        });
    }

    private void setprogramsToList() {
        getProgramsApi();
    }

    private void getProgramsApi() {
        if (getActivity() != null) {
            // Admins get the school's full program list; other users get the programs tied to
            // their own id. Each reply carries its own tag, and notifySuccess handles both the
            // same way.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                if (currentSchool.isAdmin()) {
                    new VolleyService(this).tokenBase(0,
                            "https://api.school.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null
                            , "schPrgms", userdata.getToken());
                } else {
                    new VolleyService(this).tokenBase(0,
                            "https://api.school.example/Prod/api/Specific_Staff_Programs/" + currentSchool.getSchoolid() +
                                    "/" + currentSchool.get_id(), null, "staffPrgms",
                            userdata.getToken());
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Keeps detailstext equal to the trimmed message after every keystroke.
     */
    TextWatcher watch = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int count) {
            detailstext = details.getText().toString().trim();
        }

    };

    /**
     * Toggles one program and syncs the select-all box. For example, with three programs and two
     * selected, tapping the third makes the sizes match and checks the box.
     */
    private void rulse(String prgName) {
        if (!selProgramsList.contains(prgName)) {
            selProgramsList.add(prgName);
        } else {
            selProgramsList.remove(prgName);
        }
        prgSelectionAdapter.setSelectedData(selProgramsList);
        if (selProgramsList.size() == programsList.size()) {
            selAllPrgCheckBox.setChecked(true);
        } else {
            selAllPrgCheckBox.setChecked(false);
        }
    }

    /**
     * Builds the notice payload from the form and s3UriList. Programs become a string array,
     * attachments an array of {type, path}, and "updated" a single-entry array with the user id
     * and the current epoch milliseconds. priority is "1" or "0", and status is "Archive" or
     * "Active".
     */
    private void postActivityData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", noticeTitle.getText().toString().trim());
            jsonObject.put("details", details.getText().toString().trim());
            jsonObject.put("schoolid", currentSchool.getSchoolid());

            JSONArray mjsonalarprg = new JSONArray();
            for (int i = 0; i < selProgramsList.size(); i++) {
                mjsonalarprg.put(selProgramsList.get(i));
            }
            jsonObject.put("programs", mjsonalarprg);
            JSONArray attachments = new JSONArray();
            // With no attachments, or when every upload failed, an empty attachments array is
            // sent.
            if (s3UriList.size() != 0) {
                for (int i = 0; i < s3UriList.size(); i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type", s3UriList.get(i).getType());
                    jsonObject1.put("path", s3UriList.get(i).getPath());
                    attachments.put(jsonObject1);
                }
            }
            jsonObject.put("attachments", attachments);
            JSONArray updatedArr = new JSONArray();
            JSONObject updatedObj = new JSONObject();
            updatedObj.put("updatedBy", currentSchool.get_id());
            updatedObj.put("updatedTime", new Date().getTime());
            updatedArr.put(updatedObj);
            jsonObject.put("updated", updatedArr);

            jsonObject.put("priority", (pri_check.isChecked() ? "1" : "0"));
            jsonObject.put("status", (isArc.isChecked() ? "Archive" : "Active"));

            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // Posts with method 1 and tag "24"; notifySuccess handles the reply by leaving
                // this screen.
                new VolleyService(AddNoticeFragment.this).tokenBase(1,
                        "https://api.school.example/Prod/api/New_Notice", jsonObject, "24", userdata.getToken());
            } else {
                // Dismisses the wait dialog shown at submit, since no request will complete it.
                MyProgressDialog.dismiss();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }
            }
        } catch (JSONException e) {
            // A JSON error only logs, so the wait dialog from submit stays up.
            e.printStackTrace();
        }


    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // A successful notice post shows a toast and pops this screen through MainActivity.
        if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Notice Added");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Add Notice");
            }
        } else if (requestType.equals("schPrgms") || requestType.equals("staffPrgms")) {
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                JSONObject jobj = (JSONObject) response;
                try {
                    // Replaces the program list only when the response status is true; any other
                    // status leaves the current list and view as they are.
                    if (jobj.getBoolean("status")) {
                        JSONArray jsonArray = jobj.getJSONArray("details");
                        programsList.clear();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Skips entries named "untagged", so they can never be selected.
                                if (!object.getString("programname").equals("untagged")) {
                                    programsList.add(object.getString("programname"));
                                }
                            }
                            Collections.sort(programsList, new Comparator<String>() {
                                @Override
                                public int compare(String lhs, String rhs) {
                                    return lhs.compareToIgnoreCase(rhs);
                                }
                            });
                        }
                        // Runs even when the array is empty, which clears the grid and shows the
                        // empty state again.
                        setProgramsView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Switches between the program grid with its select-all row and the empty message with the
     * load button, then refreshes the adapter. The select-all box is recomputed by size
     * comparison.
     */
    private void setProgramsView() {
        if (programsList.size() > 0) {
            programsview.setVisibility(View.VISIBLE);
            noprogram.setVisibility(View.GONE);
            mProAdd.setVisibility(View.GONE);
            selAllPrgCheckLay.setVisibility(View.VISIBLE);
            if (selProgramsList.size() == programsList.size()) {
                selAllPrgCheckBox.setChecked(true);
            } else {
                selAllPrgCheckBox.setChecked(false);
            }
        } else {
            programsview.setVisibility(View.GONE);
            noprogram.setVisibility(View.VISIBLE);
            mProAdd.setVisibility(View.VISIBLE);
            selAllPrgCheckLay.setVisibility(View.GONE);
        }
        prgSelectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // A NetworkError shows the host's connectivity message. A ServerError is read as a JSON
        // body with a "message" field. Other error types only dismiss the wait dialog.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            String json = null;
            String Message;
            try {
                json = new String(error.networkResponse.data,
                        "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObj = new JSONObject(json);

                Message = jsonObj.getString("message");
                // Status 498 makes the host run its logout call instead of showing the message.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (Message != null)
                        AppController.getInstance().setToast(Message);
                }

            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultdata) {
        super.onActivityResult(requestCode, resultCode, resultdata);
        // A cancelled picker, camera or audio chooser leaves every list unchanged.
        if (resultCode == Activity.RESULT_CANCELED)
            return;

        if (requestCode == 2) {
            // PDF picked through ACTION_OPEN_DOCUMENT; keep access to it across restarts
            Uri uri = resultdata.getData();

            if (uri != null) {
                // Only the read and write grants the result actually carries are kept, since
                // persisting a grant that wasn't given is rejected by the content resolver.
                int flags = resultdata.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(uri, flags);
                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(uri.toString());
                attachOthersList.add(attachModel);
                otherAttachDisplayAdapter.notifyDataSetChanged();
            }
            // Visibility follows the list size because this list also holds audios.
            if (attachOthersList.size() > 0) {
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }
        } else if (requestCode == 1) {
            // The gallery result returns the whole selection, so the photo list is rebuilt from
            // the map rather than appended. Camera shots stay because they were stored in the map
            // under "KriyoImages".
            attachPhotosList.clear();
            selGalleryMap.clear();
            selGalleryMap.putAll((HashMap<String, ArrayList<String>>) resultdata.getSerializableExtra("selMap"));
            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> list = entry.getValue();
                    for (int j = 0; j < list.size(); j++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(list.get(j));
                        attachPhotosList.add(attachModel);
                    }
                }
            }

            if (attachPhotosList.size() > 0) {
                attachPhotosView.setVisibility(View.VISIBLE);
            } else {
                attachPhotosView.setVisibility(View.GONE);
            }
            attachAdapter.notifyDataSetChanged();
        } else if (requestCode == 0) {

            // On Q and later the camera wrote to a MediaStore URI, so its file path is resolved
            // now; below Q the path was set before launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }

            if (cameraOutputPath != null) {
                // Asks the media scanner to index the new photo so it appears in media queries.
                scanFile(cameraOutputPath);
                // Files the shot under "KriyoImages" in the gallery map, creating the list when
                // needed, so the next gallery pick and rebuild keep it.
                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> camList = new ArrayList<>();
                    camList.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", camList);
                } else {
                    if (selGalleryMap.containsKey("KriyoImages")) {
                        selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                    } else {
                        ArrayList<String> camList = new ArrayList<>();
                        camList.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", camList);
                    }
                }


                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);
                attachPhotosList.add(attachModel);
                attachAdapter.notifyDataSetChanged();

                if (attachPhotosList.size() > 0) {
                    attachPhotosView.setVisibility(View.VISIBLE);
                } else {
                    attachPhotosView.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 3) {
            Uri uri = resultdata.getData();

            // The chosen audio is copied or resolved to a temporary file only to measure its size;
            // the stored path stays the original URI.
            File audioTempFile = uri != null ? FileUtils.getTempFile(getContext(), uri.toString()) : null;
            if (audioTempFile != null) {
                int durationInMinute;
                // Whole megabytes from the byte count. For example, 9,961,472 bytes / 1024 / 1024
                // = 9.5, truncated to 9, which passes; 10 MB or more is refused.
                durationInMinute = Integer.parseInt(String.valueOf(audioTempFile.length() / 1024 / 1024));
                if (durationInMinute < 10) {
                    attachModel = new AttachModel();
                    attachModel.setType("audio");
                    attachModel.setPath(uri.toString());
                    attachOthersList.add(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                } else {
                    AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                }
            }
            if (attachOthersList.size() > 0) {
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the stored activity time through Shared both here and in onDetach, whichever
        // runs.
        new Shared().removeActivityTime(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        new Shared().removeActivityTime(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Reports this screen to Firebase Analytics as "Add Notice" each time it resumes.
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(
                    getActivity(), "Add Notice", getActivity().getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-recording stops and releases the recorder and its ticker. stop
        // throws IllegalStateException if recording never started; the recorder is nulled either
        // way.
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
     * Returns false only when the title, the message, the program selection and both attachment
     * lists are all empty; any content makes it true.
     */
    public boolean checkBefreBackPressData() {
        if (noticeTitle.getText().toString().trim().length() == 0 &&
                details.getText().toString().trim().length() == 0 &&
                selProgramsList.size() == 0 && attachPhotosList.size() == 0 && attachOthersList.size() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes both progress dialogs so none outlives the view.
        MyProgressDialog.dismiss();
        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();
        }
    }

    @Override
    public void pickFromCamera() {
        // Photo cap of five counts gallery and camera photos together.
        if ((attachPhotosList.size() >= 5)) {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent cam_intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            ContentResolver resolver = getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            // The MediaStore entry is created first so the camera writes straight into
            // Downloads/Kriyo/KriyoImages under a timestamped name; its URI is resolved to a path
            // when the result returns.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
            mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            cam_intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            cam_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivityForResult(cam_intent, 0);
            } catch (Exception ec) {
                ec.printStackTrace();
            }
        } else {
            Intent cam_intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // Below Q the folder is created on public storage, and the file is shared through the
            // app's FileProvider authority so the camera app can write to it.
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File path2 = new File(path.getAbsolutePath(), "Kriyo");
            path2.mkdirs();

            File path3 = new File(path2.getAbsolutePath(), "KriyoImages");
            if (!path3.exists())
                path3.mkdirs();

            File outputFile = new File(path3, "K_Img_" + (new Date()).getTime() + ".jpg");
            cameraOutputPath = outputFile.getAbsolutePath();
            mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", outputFile);
            cam_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            cam_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivityForResult(cam_intent, 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


    }

    @Override
    public void pickFromGallery() {
        // Same five-photo cap as the camera.
        if ((attachPhotosList.size() >= 5)) {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
            return;
        }

        // Prunes the gallery map before reopening the picker. Any stored path no longer in
        // attachPhotosList, for example one removed through the delete icon, is dropped, and
        // folders left empty are removed after the loop.
        if (attachPhotosList.size() != 0) {
            ArrayList<String> removeKeyList = new ArrayList<>();
            ArrayList<String> removeList;
            for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                // Iterates over a copy so entries can be removed from the live list inside the
                // loop.
                removeList = new ArrayList<>();
                // add one by one elements in temp list
                removeList.addAll(entry.getValue());

                // iterate over arraylist using a local variable
                for (int localList = 0; localList < removeList.size(); localList++) {
                    boolean removeListItemCanceled = false;
                    //iterate over an arraylist
                    for (int numPhotos = 0; numPhotos < attachPhotosList.size(); numPhotos++) {

                        //match element of local list with array list elements
                        if (removeList.get(localList).equals(attachPhotosList.get(numPhotos).getPath())) {
                            removeListItemCanceled = true;
                            break;
                        }
                    }
                    if (!removeListItemCanceled) {
                        entry.getValue().remove(removeList.get(localList));

                        if (entry.getValue().size() == 0) {
                            removeKeyList.add(entry.getKey());
                        }
                    }
                }
            }
            // Keys are removed only after the entry-set loop finishes, because removing map keys
            // during that iteration would throw ConcurrentModificationException.
            if (removeKeyList.size() > 0) {
                for (String emptyKey : removeKeyList) {
                    selGalleryMap.remove(emptyKey);
                }
            }
        } else if (!selGalleryMap.isEmpty()) {
            selGalleryMap.clear();
        }
        // Starts a custom multi-image picker by action name, passing the current selection and the
        // limit of 5; its result returns with request code 1.
        Intent gall_intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
        gall_intent.putExtra("selMap", selGalleryMap);
        gall_intent.putExtra("maxLimit", 5);
        try {
            startActivityForResult(gall_intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pickFromPdf() {
        // PDFs and audios are counted separately within attachOthersList, so up to two of each are
        // allowed.
        if (getPdfsCount() >= 2) {
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
            return;
        }
        // ACTION_OPEN_DOCUMENT makes the returned URI eligible for the persistable grant taken in
        // onActivityResult.
        Intent getContentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        getContentIntent.setType("application/pdf");
        getContentIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        getContentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivityForResult(getContentIntent, 2);
        } catch (ActivityNotFoundException exception) {
            AppController.getInstance().setToast("No activity found to pick pdf");
        }
    }

    @Override
    public void pickVideoFromGallery() {

    }

    @Override
    public void pickFromAudio() {
        // Picked and recorded audios share the two-audio cap.
        if (getAudiosCount() >= 2) {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
            return;
        }
        try {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException exception) {
            AppController.getInstance().setToast("No activity found");
        }
    }

    @Override
    public void recordAudio() {
        if (getAudiosCount() >= 2) {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
            return;
        }
        // Prepares the output target before the recorder view appears. On Q and later that is a
        // writable file descriptor for a new MediaStore Downloads entry; below Q it is a file
        // under Downloads/Kriyo/KriyoAudios.
        Uri audioUri = null;
        File outcompressedFile = null;
        ParcelFileDescriptor outFileDisc = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            ContentResolver resolver = getActivity().getContentResolver();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
            audioUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                outFileDisc = getActivity().getContentResolver().openFileDescriptor(audioUri, "w");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File path2 = new File(path.getAbsolutePath(), "Kriyo");
            path2.mkdirs();

            File path3 = new File(path2.getAbsolutePath(), "KriyoAudios");
            if (!path3.exists())
                path3.mkdirs();

            outcompressedFile = new File(path3.getAbsolutePath(), "K_Audio_" + (new Date()).getTime() + ".M4A");
            audioUri = Uri.fromFile(outcompressedFile);
        }

        // Final copies so the anonymous listener can use them; only the target matching the SDK
        // level is non-null.
        Uri finaloutUri = audioUri;
        ParcelFileDescriptor finalOutFileDisc = outFileDisc;
        File finalOutcompressedFile = outcompressedFile;
        audioRecordFloatingView.setVisibility(View.VISIBLE);
        audioRecordFloatingView.setListener(new AudioRecordListener() {
            @Override
            public void cancel() {
                audioRecordFloatingView.setVisibility(View.GONE);
            }

            @Override
            public void Start() {
                // Single-element array used as a mutable counter that the timer's anonymous class
                // can update.
                int count[] = new int[]{0};
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                } else {
                    mRecorder.setOutputFile(finalOutcompressedFile.getAbsolutePath());
                }
                // The recorder itself stops writing at 10 MB.
                mRecorder.setMaxFileSize(10 * 1024 * 1024);
                try {
                    mRecorder.prepare();
                    // A countdown of Long.MAX_VALUE with a 1-second interval works as an
                    // open-ended ticker. For example, at 3,725 ticks: mins = 62, hours = 1, mins
                    // becomes 2, secs = 5, shown as "1:02:05".
                    timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            count[0] = count[0] + 1;
                            new Integer(count[0]).longValue();

                            int mins = count[0] / 60;
                            int hours = mins / 60;
                            mins %= 60;
                            long secs = count[0] % 60;
                            audioRecordFloatingView.updateText(String.format("%d:%02d:%02d",
                                    hours, mins, secs));
                        }

                        @Override
                        public void onFinish() {

                        }

                    };
                    if (timer != null) {
                        timer.start();
                    }
                    mRecorder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Unable to start recording");
                    // Resets the recording view after a failed prepare or start.
                    audioRecordFloatingView.updateItems();
                }
            }

            @Override
            public void Stop() {
                // Stopping the ticker first keeps the label from moving after recording ends.
                if (timer != null) {
                    timer.cancel();
                }
                boolean recorded = true;
                if (mRecorder != null) {
                    try {
                        // stop throws when no valid audio was captured, such as a very short
                        // recording. The clip is then not attached, though the recorder is still
                        // released.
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
                int mDuration;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Size check in whole megabytes, taken from the descriptor on Q and later or
                    // from the file below Q. For example, 4,194,304 bytes gives 4, which is
                    // accepted.
                    mDuration = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));
                } else {
                    mDuration = Integer.parseInt(String.valueOf(finalOutcompressedFile.length() / 1024 / 1024));
                }
                // The attachment stores the output URI as a string, a content URI on Q and later
                // or a file URI below; sendImagedataToS3 resolves it back to a path.
                String path = String.valueOf(finaloutUri);
                if (mDuration < 10) {
                    AttachModel attachModel = new AttachModel();
                    attachModel.setType("audio");
                    attachModel.setPath(path);
                    attachOthersList.add(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                } else {
                    AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                }

                if (attachOthersList.size() > 0) {
                    attachOthersView.setVisibility(View.VISIBLE);
                } else {
                    attachOthersView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Creates the determinate 0 to 100 upload dialog. It can be dismissed with back but not by
     * tapping outside.
     */
    private void showDialog() {
        if (getActivity() != null) {
            downloadProgress = new ProgressDialog(getActivity());
            downloadProgress.setMessage("Uploading");
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgress.setCancelable(true);
            downloadProgress.setCanceledOnTouchOutside(false);
            if (!getActivity().isFinishing()) {
                downloadProgress.show();
            }
        }
    }

    /**
     * Expects showDialog to have run first, since downloadProgress is only created there.
     */
    private void onProgressUpdate(int value) {
        if (getActivity() != null) {
            downloadProgress.setProgress(value);
        }
    }

    /**
     * Starts one upload per attachment: photos are compressed to at most 1200x1200, PDFs and
     * audios are uploaded as files. Each attachment lowers isPostData exactly once, right away
     * when its file can't be prepared, otherwise in the transfer listener. The notice is posted
     * when the count reaches zero, or at once when there are no attachments.
     */
    public void sendImagedataToS3() {
        compressfilesList.clear();
        isPostData = attachOthersList.size() + attachPhotosList.size();
        finalImages = attachOthersList.size() + attachPhotosList.size();
        // Zero means no transfer has started yet. The first real upload shows the progress dialog
        // at 1% and bumps the counter twice, so the first listener receives 2.
        int uploadCount = 0;
        if (attachOthersList.size() > 0 || attachPhotosList.size() > 0) {
            if (attachPhotosList.size() > 0) {
                bNameImages = "lssplprod/" + currentSchool.getSchoolid() + "/Notices/Images";
                File ImgfileToUpload = null;
                for (int i = 0; i < attachPhotosList.size(); i++) {
                    attachModel = attachPhotosList.get(i);
                    FileUtils fileUtils = new FileUtils(getActivity());
                    if (attachModel.getPath() != null) {
                        String imgPath = fileUtils.compressImage(attachModel.getPath(), 1200, 1200);
                        if (imgPath != null) {
                            Uri imgURI = Uri.parse(attachModel.getPath());
                            // The key is "and_" plus the current epoch milliseconds plus the
                            // URL-encoded last path segment of the original path, for example
                            // "and_1700000000000IMG_1.jpg".
                            String sloatImagePath = imgURI.getLastPathSegment();
                            imageKey = "and_" + new Date().getTime() + URLEncoder.encode(sloatImagePath);

                            ImgfileToUpload = new File(imgPath);
                            final TransferObserver observer = transferUtility.upload(bNameImages, imageKey, ImgfileToUpload);
                            if (uploadCount == 0) {
                                uploadCount++;
                                showDialog();
                                onProgressUpdate(1);
                            }

                            // Compressed copies are kept so they can be deleted once the round
                            // ends.
                            compressfilesList.add(ImgfileToUpload);

                            uploadCount++;
                            transferObserverListener(observer, bNameImages, imageKey, uploadCount);
                        } else {
                            // A failed compression also shrinks the progress divisor and the
                            // pending count. If it was the last pending item, the round is
                            // finished right here.
                            finalImages--;
                            if (--isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int file = 0; file < compressfilesList.size(); file++)
                                        compressfilesList.get(file).delete();
                                    String res = s3UriList.size() + " file(s) uploaded";
                                    AppController.getInstance().setToast(res);
                                    postActivityData();
                                }
                            }
                        }
                    }
                }

            }
            if (attachOthersList.size() > 0) {
                // PDFs and audios share one list and are split by type string; models of any other
                // type are never uploaded, and their share of isPostData is never counted down.
                ArrayList<AttachModel> pdfs = new ArrayList<>();
                ArrayList<AttachModel> audios = new ArrayList<>();
                for (AttachModel model : attachOthersList) {
                    if (model.getType().equals("pdf")) {
                        pdfs.add(model);
                    } else if (model.getType().equals("audio")) {
                        audios.add(model);
                    }
                }
                if (pdfs.size() > 0) {
                    bNamePdfs = "lssplprod/" + currentSchool.getSchoolid() + "/Notices/Pdfs";
                    File PdffileToUpload = null;
                    for (int i = 0; i < pdfs.size(); i++) {
                        attachModel = pdfs.get(i);
                        // Copies the PDF's content URI to a temporary file that can be uploaded.
                        PdffileToUpload = FileUtils.getTempFile(getContext(), attachModel.getPath());
                        if (PdffileToUpload == null) {
                            if (--isPostData == 0) {
                                finalImages--;
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int file = 0; file < compressfilesList.size(); file++)
                                        compressfilesList.get(file).delete();
                                    String res = s3UriList.size() + " file(s) uploaded";
                                    AppController.getInstance().setToast(res);
                                    postActivityData();
                                }
                            }
                        } else {
                            // PDF and audio keys insert the literal "CHECK" between the timestamp
                            // and the file name.
                            imageKey = "and_" + new Date().getTime() + "CHECK" + PdffileToUpload.getName();
                            final TransferObserver observer = transferUtility.upload(bNamePdfs, imageKey, PdffileToUpload);
                            if (uploadCount == 0) {
                                uploadCount++;
                                showDialog();
                                onProgressUpdate(1);
                            }
                            uploadCount++;
                            transferObserverListener(observer, bNamePdfs, imageKey, uploadCount);
                        }
                    }
                }
                if (audios.size() > 0) {
                    bNameAudios = "lssplprod/" + currentSchool.getSchoolid() + "/Notices/Audios";
                    File AudiofileToUpload = null;
                    for (int i = 0; i < audios.size(); i++) {
                        attachModel = audios.get(i);
                        FileUtils fileUtils = new FileUtils(getActivity());
                        // Resolves the stored content or file URI string to a filesystem path; a
                        // null result counts as a finished item.
                        String audioPath = fileUtils.getAudioRealPathFromURI(attachModel.getPath());
                        if (audioPath == null) {
                            if (--isPostData == 0) {
                                finalImages--;
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int file = 0; file < compressfilesList.size(); file++)
                                        compressfilesList.get(file).delete();
                                    String res = s3UriList.size() + " file(s) uploaded";
                                    AppController.getInstance().setToast(res);
                                    postActivityData();
                                }
                            }
                        } else {
                            AudiofileToUpload = new File(audioPath);
                            // Commas are removed from the audio file name before it becomes part
                            // of the key.
                            String fileName = Uri.parse(audioPath).getLastPathSegment().replace(",", "");
                            imageKey = "and_" + new Date().getTime() + "CHECK" + fileName;
                            final TransferObserver observer = transferUtility.upload(bNameAudios, imageKey, AudiofileToUpload);
                            if (uploadCount == 0) {
                                uploadCount++;
                                showDialog();
                                onProgressUpdate(1);
                            }
                            uploadCount++;
                            transferObserverListener(observer, bNameAudios, imageKey, uploadCount);
                        }
                    }
                }

            }

        } else {
            // With no attachments the notice is posted directly, with an empty attachments array.
            postActivityData();
        }
    }

    /**
     * Attaches a listener to one transfer. k is the bucket path, used to decide the attachment
     * type, and typeKey is the object key used to build the resource URL when the transfer
     * completes.
     */
    public void transferObserverListener(TransferObserver transferObserver, final
    String k, final String typeKey, final int sended) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state counts an item as done; other states are ignored here,
                // and failures go through onError.
                if (state.name().equals("COMPLETED")) {
                    if (k.equals(bNameImages)) {
                        image = s3.getResourceUrl(bNameImages, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            if (myUri != null) {
                                attachModel = new AttachModel();
                                attachModel.setPath(image);
                                attachModel.setType("image");
                                s3UriList.add(s3UriList.size(), attachModel);
                                // Integer division first: with finalImages = 3 each completion
                                // adds 33, so after three completions the bar shows 99, not 100.
                                int size = 100 / finalImages * s3UriList.size();
                                onProgressUpdate(size);
                                // After the last pending item the compressed copies are deleted,
                                // the number of successful uploads is shown, and the notice is
                                // posted with whatever s3UriList holds.
                                isPostData--;
                                if (isPostData == 0) {
                                    if (getActivity() != null) {
                                        if (downloadProgress != null && downloadProgress.isShowing()) {
                                            downloadProgress.dismiss();
                                        }
                                        for (int file = 0; file < compressfilesList.size(); file++)
                                            compressfilesList.get(file).delete();
                                        String res = s3UriList.size() + " file(s) uploaded";
                                        AppController.getInstance().setToast(res);
                                        postActivityData();
                                    }
                                }

                            }
                        }

                    } else if (k.equals(bNamePdfs)) {
                        image = s3.getResourceUrl(bNamePdfs, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            if (myUri != null) {
                                attachModel = new AttachModel();
                                attachModel.setPath(image);
                                attachModel.setType("pdf");
                                s3UriList.add(s3UriList.size(), attachModel);
                                int size = 100 / finalImages * s3UriList.size();
                                onProgressUpdate(size);
                                isPostData--;
                                if (isPostData == 0) {
                                    if (getActivity() != null) {
                                        if (downloadProgress != null && downloadProgress.isShowing()) {
                                            downloadProgress.dismiss();
                                        }
                                        for (int file = 0; file < compressfilesList.size(); file++)
                                            compressfilesList.get(file).delete();
                                        String res = s3UriList.size() + " file(s) uploaded";
                                        AppController.getInstance().setToast(res);
                                        postActivityData();
                                    }
                                }

                            }
                        }

                    } else if (k.equals(bNameAudios)) {
                        image = s3.getResourceUrl(bNameAudios, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            if (myUri != null) {
                                attachModel = new AttachModel();
                                attachModel.setPath(image);
                                attachModel.setType("audio");
                                s3UriList.add(s3UriList.size(), attachModel);
                                int size = 100 / finalImages * s3UriList.size();
                                onProgressUpdate(size);
                                isPostData--;
                                if (isPostData == 0) {

                                    // In the audio branch the dialog and temp files are handled
                                    // before the activity check, and the toast reads "files
                                    // uploaded" instead of "file(s) uploaded".
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int file = 0; file < compressfilesList.size(); file++)
                                        compressfilesList.get(file).delete();
                                    if (getActivity() != null) {
                                        String res = s3UriList.size() + " files uploaded";
                                        AppController.getInstance().setToast(res);
                                        postActivityData();
                                    }
                                }

                            }
                        }

                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                if (total != 0) {
                    // Fills the share not yet covered by completed files. For example, with
                    // finalImages = 4 and one file done: prevVal = 25, remaining = 75, and a
                    // transfer half done adds 37, for 62.
                    float onPregress = (float) current / total;
                    int herevlue = 100 / finalImages;
                    int prevVal = herevlue * s3UriList.size();
                    int remainingVal = (100 - prevVal);
                    int sizeProgress = (int) (onPregress * remainingVal);
                    if (sizeProgress != 100) {
                        int totProg = prevVal + sizeProgress;
                        onProgressUpdate(totProg);
                    }
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed transfer counts as finished, so the notice is still posted once the
                // rest finish, without that attachment.
                isPostData--;
                if (isPostData == 0) {
                    if (getActivity() != null) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int file = 0; file < compressfilesList.size(); file++)
                            compressfilesList.get(file).delete();
                        String res = s3UriList.size() + " file(s) uploaded";
                        AppController.getInstance().setToast(res);
                        postActivityData();
                    }
                }
            }

        });
    }

    private void scanFile(String path) {
        // Scans the given path so the media provider indexes the file; the completion callback
        // does nothing.
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    private void setDialog() {
        // The confirmation's OK callback is the only place that checks the archive box; closing
        // the popup any other way leaves it unchecked.
        dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
            @Override
            public void onClickOk() {
                dataLostPop.dismissDilog();
                isArc.setChecked(true);
            }
        }, false);
        if (getActivity() != null && !getActivity().isFinishing())
            dataLostPop.show();
        dataLostPop.setHeadeandMsg("Alert", "Parents can no longer see this archived notice", 1);
    }

    /**
     * Shown only when archive is checked at submit. Its OK button tracks the event, shows the wait
     * dialog and starts the upload, the same steps submit runs for an active notice.
     */
    public void setpopUp() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.permission_alert_popup);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // set the custom dialog components - text and button
            TextView text = dialog.findViewById(R.id.header);
            TextView txview = dialog.findViewById(R.id.txview);
            text.setText("Alert");
            txview.setText("It will be displayed below the active notices");

            Button dialogButton = (Button) dialog.findViewById(R.id.buttonok);
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    AppController.getInstance().trackEvent("Post New notice");
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    sendImagedataToS3();
                }
            });

            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
        }
    }

    /**
     * Counts attachments typed "pdf"; the result drives the two-PDF limit in pickFromPdf.
     */
    private int getPdfsCount() {
        int pdfCount = 0;
        for (AttachModel attachModel : attachOthersList) {
            if (attachModel.getType().equals("pdf")) {
                pdfCount++;
            }
        }
        return pdfCount;
    }

    /**
     * Counts attachments typed "audio", covering both picked and recorded clips, for the two-audio
     * limit.
     */
    private int getAudiosCount() {
        int audioCount = 0;
        for (AttachModel attachModel : attachOthersList) {
            if (attachModel.getType().equals("audio")) {
                audioCount++;
            }
        }
        return audioCount;
    }
}
