/*
 * Composes and posts a new staff conversation. The user picks staff through another fragment, and
 * the chosen list comes back through setData. They set like/comment options and group or broadcast
 * delivery, type a message, and attach up to five images plus up to two PDF or audio files, which
 * can be picked or recorded. On save, sendImagedataToS3 starts an Amazon S3 upload for each usable
 * attachment. Each TransferListener adds the resulting URL to s3UriList and counts down
 * isPostData; the call that brings it to zero deletes the compressed temp files and calls
 * postActivityData. postActivityData sends one JSON request through VolleyService, and the reply
 * arrives in notifySuccess or notifyError.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedPersonsAdapter;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewStaffConversation extends Fragment implements SelectAttachmentsType, IResult {

    private MaterialButton btnSelStaff;
    private TextView txSelStaffCount;
    /**
     * This is the same list instance handed to SelectedPersonsAdapter and passed to the staff
     * picker. setData therefore refills it with clear/addAll rather than replacing it, which keeps
     * the adapter bound to the current data.
     */
    private ArrayList<StaffModel> selStaffList = new ArrayList<>();
    private RecyclerView staffReview;
    private SelectedPersonsAdapter selectedStaffAdaper;
    private CheckBox likeCheckBox, commentCheckBox;
    private LinearLayout cbLikeLay, cbCommentLay;
    private TextView txNoStaff;
    /**
     * A null value means the option is off; "Like" or "Comment" means it is on. postActivityData
     * combines the two into the Action field.
     */
    private String likeVal, commentVal;
    private SwitchMaterial deliveryTypeSwitch;
    /**
     * Holds either "Group" (switch checked) or "Broadcast" (switch unchecked) and defaults to
     * Group. It is sent as typeofcommunication.
     */
    private String msgDeliveryTypeVal = "Group";
    private ImageView attachIcon, staffArrow, staffIcon;
    private AttachModel attachModel;
    /**
     * Newly picked or captured images that still need uploading. Each is also in totalImagesList;
     * the onActivityResult gallery branch rebuilds both lists together.
     */
    public ArrayList<AttachModel> attachList = new ArrayList<>();
    /**
     * Images counted as already selected. They are copied to the front of totalImagesList on each
     * gallery result and reported to the picker as alSelCount.
     */
    public ArrayList<AttachModel> dataBaseImagesList = new ArrayList<>();
    /**
     * Backing list of the photo grid adapter. The five-photo limit in pickFromCamera and
     * pickFromGallery is checked against its size.
     */
    private ArrayList<AttachModel> totalImagesList = new ArrayList<>();
    /**
     * Collects URIs of attachments the user removed, filled by the two delete callbacks in
     * initView and by containsRemoveList.
     */
    public ArrayList<Uri> deleteFilesList = new ArrayList<>();
    /**
     * PDF and audio attachments, tagged "pdf" or "audio", backing the lower list adapter. Both
     * kinds share the limit of two files.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    private RecyclerView attachOthersView;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    private RecyclerView attachPhotosView;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    private Uri mCapturedImageURI;
    private Button btnSave;
    String image;
    /**
     * Maps a folder key to the image paths selected under it. It is sent to the multi-pick screen
     * and read back from it, and camera captures are filed under one fixed key so they appear
     * there too.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    AmazonS3Client s3;
    TransferUtility transferUtility;
    AWSUtility awsUtility = new AWSUtility();
    //Image uri for amazon s3
    Uri myUri;
    /**
     * Number of attachments not yet finished. It is decremented on success, on upload error, or
     * when a file cannot be prepared, and whichever path brings it to zero triggers
     * postActivityData.
     */
    int isPostData;
    /**
     * Overwritten for every upload in the loop. Each listener therefore receives its own key
     * through the typekey parameter instead of reading this field later.
     */
    String imageKey;
    private TextInputEditText etMessage;
    /**
     * Upload paths per kind, each built from the school id. transferObserverListener compares its
     * key argument against them to decide whether a completed upload is an image, PDF or audio.
     */
    private String bNameImages, bNamePdfs, bNameAudios;
    private AudioRecordFloatingView audioRecordFloatingView;
    private CountDownTimer timer;
    private MediaRecorder mRecorder;
    /**
     * Horizontal 0 to 100 upload dialog. It is created by showDialog when the first upload starts,
     * and onProgressUpdate assumes it exists.
     */
    private ProgressDialog downloadProgress;
    /**
     * Divisor for the progress percentage, set to the total attachment count at the start of each
     * save.
     */
    private int finalImages;
    /**
     * Compressed image copies made for upload. They are deleted once all uploads have finished.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Attachments that reached S3, holding their resource URL and type, in completion order.
     * postActivityData turns them into the attachments array.
     */
    ArrayList<AttachModel> s3UriList = new ArrayList<>();
    /**
     * Absolute path of the captured photo. Below Android Q it is set before the camera starts; on
     * Q and above it is resolved from mCapturedImageURI when the result arrives.
     */
    private String cameraOutputPath;
    private TextView staffHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The S3 client and TransferUtility are built once per fragment instance rather than per
        // view. The transfer utility uses the application context, not the activity.
        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3)
                .context(getActivity().getApplicationContext())
                .build();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation only; all view lookups and listener wiring happen in onViewCreated through
        // initView.
        return inflater.inflate(R.layout.frag_staff_communication_lay, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).lockDrawer();
        // UNSPECIFIED lets the system choose the orientation. Together with the casts around this
        // line, the fragment assumes its host is MainActivity: it locks the drawer, hides the
        // toolbar icons and profile picture, and sets the title.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("New Conversation");

        // initView must run before the restore steps below and before setStaffView, because those
        // touch views that it looks up.
        initView(view);

        // The view is recreated when the user returns from the staff picker while the fields
        // survive, so the checkboxes are restored from likeVal/commentVal instead of the layout's
        // defaults.
        if (likeVal != null) {
            likeCheckBox.setChecked(true);
        } else {
            likeCheckBox.setChecked(false);
        }

        if (commentVal != null) {
            commentCheckBox.setChecked(true);
        } else {
            commentCheckBox.setChecked(false);
        }
        // Restores the switch from the stored delivery type. A null value is reset to the Group
        // default with the switch checked, keeping field and switch consistent.
        if (msgDeliveryTypeVal != null) {
            if (msgDeliveryTypeVal.equals("Group")) {
                deliveryTypeSwitch.setChecked(true);
            } else {
                deliveryTypeSwitch.setChecked(false);
            }
        } else {
            msgDeliveryTypeVal = "Group";
            deliveryTypeSwitch.setChecked(true);
        }


        // Opens the staff picker with the current selection under "selected", so it can show the
        // existing choices. replaceFragment swaps this fragment out, and setData is the entry
        // point that replaces the selection.
        btnSelStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selected", selStaffList);
                    bundle.putInt("int", 0);
                    AddProgramStaffFragment mFragobj = new AddProgramStaffFragment();
                    mFragobj.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(mFragobj);
                }
            }
        });

        // The whole row toggles the checkbox. Checkbox state and likeVal are flipped together so
        // the posted Action always matches what is shown.
        cbLikeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeCheckBox.isChecked()) {
                    likeCheckBox.setChecked(false);
                    likeVal = null;
                } else {
                    likeCheckBox.setChecked(true);
                    likeVal = "Like";
                }
            }
        });

        // Same pattern as the like row: the checkbox and commentVal change together, with null
        // meaning off.
        cbCommentLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentCheckBox.isChecked()) {
                    commentCheckBox.setChecked(false);
                    commentVal = null;
                } else {
                    commentCheckBox.setChecked(true);
                    commentVal = "Comment";
                }
            }
        });

        // Only this listener changes the delivery type after the view is set up. Checked maps to
        // "Group" and unchecked maps to "Broadcast".
        deliveryTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    msgDeliveryTypeVal = "Group";
                } else {
                    msgDeliveryTypeVal = "Broadcast";
                }
            }
        });


        attachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the attachment chooser anchored at the tapped view. Passing this fragment
                // as the listener routes the user's choice into pickFromCamera, pickFromGallery,
                // pickFromPdf, pickFromAudio or recordAudio.
                new SelectAttachmentsClass().setViewAt(getActivity(), v, 1, AddNewStaffConversation.this);
            }
        });

        // The staff icon, the header text and the arrow all toggle the same selected-staff grid.
        staffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        staffHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });
        staffArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        // Saving requires at least one staff member and a message that is not blank after
        // trimming. The blocking wait dialog shown here is dismissed by postActivityData when
        // offline, or by notifySuccess/notifyError.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selStaffList.size() > 0) {
                    if (etMessage.getText().toString().trim().length() != 0) {
                        AppController.getInstance().trackEvent("Post New Conversation");
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        AppController.getInstance().trackEvent("Post New notice");
                        sendImagedataToS3();
                    } else {
                        AppController.getInstance().setToast("Enter message");
                    }
                } else {
                    AppController.getInstance().setToast("Select atleast one staff");
                }
            }
        });
    }


    /**
     * Starts one S3 upload per prepared attachment and returns without waiting. Completion is
     * handled in the listeners. For example, two images and one PDF set isPostData and finalImages
     * to 3, and the third finished transfer calls postActivityData.
     */
    private void sendImagedataToS3() {
        Userdata.Details details = new Shared().getCurrentSchool(getActivity());
        compressfilesList.clear();
        s3UriList.clear();
        isPostData = otherAttachList.size() + attachList.size();
        finalImages = otherAttachList.size() + attachList.size();
        // With no attachments at all, the else branch posts immediately with an empty attachments
        // array.
        if (otherAttachList.size() > 0 || attachList.size() > 0) {
            // counts started uploads; the progress dialog is shown once, for the first one
            int uploadCount = 0;
            if (attachList.size() > 0) {
                // Building this path also marks the images path as in use, so completed transfers
                // whose key equals it are recorded as type "image".
                bNameImages = "lssplprod/" + details.getSchoolid() + "/StaffCommunication/Images";
                for (int i = 0; i < attachList.size(); i++) {
                    attachModel = attachList.get(i);
                    FileUtils fileUtils = new FileUtils(getActivity());
                    // A model with a null path is passed over and leaves both counters unchanged.
                    if (attachModel.getPath() != null) {
                        int bitmapHeight = 1200;
                        int bitmapWidht = 1200;
                        // The image is compressed to fit within 1200 by 1200 into a new file. A
                        // null result counts as a failed attachment in the else branch.
                        String filePath = fileUtils.compressImage(attachModel.getPath(), bitmapWidht, bitmapHeight);//Compress Image to specific size
                        if (filePath != null) {
                            Uri uri = Uri.parse(attachModel.getPath());
                            String fileName = uri.getLastPathSegment();
                            long dateTime = new Date().getTime();
                            // The key combines "and_", the current time in milliseconds and the
                            // URL-encoded last segment of the original path. For example, a
                            // segment "IMG 1.jpg" becomes "IMG+1.jpg", because URLEncoder turns
                            // spaces into plus signs.
                            imageKey = "and_" + dateTime + URLEncoder.encode(fileName);
                            File file = new File(filePath);
                            TransferObserver transferObserver = transferUtility.upload(
                                    bNameImages,
                                    imageKey,
                                    file
                            );
                            // Only the first started upload of the whole save creates and shows
                            // the dialog at 1%. This step raises uploadCount by two, so the values
                            // passed on are 2, 3, 4 and so on.
                            if (uploadCount == 0) {
                                uploadCount++;
                                showDialog();
                                onProgressUpdate(1);
                            }
                            // The compressed copy is remembered so the finishing step can delete
                            // it after every transfer has ended.
                            compressfilesList.add(file);
                            uploadCount++;
                            transferObserverListener(transferObserver, bNameImages, imageKey, uploadCount);
                        } else {
                            // A failed compression still counts as finished. If it was the last
                            // outstanding item, the same finishing sequence as in the listeners
                            // runs here: dismiss the dialog, delete the temp files, report how
                            // many uploaded, and post.
                            finalImages--;
                            isPostData--;
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int j = 0; j < compressfilesList.size(); j++) {
                                        File cfile = compressfilesList.get(j);
                                        cfile.delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    }
                }
            }

            if (otherAttachList.size() > 0) {
                // Splits the non-image attachments by their type tag. Entries tagged neither "pdf"
                // nor "audio" are not uploaded.
                ArrayList<AttachModel> pdfList = new ArrayList<>();
                ArrayList<AttachModel> audiosList = new ArrayList<>();
                for (AttachModel model : otherAttachList) {
                    if (model.getType().equals("pdf")) {
                        pdfList.add(model);
                    } else if (model.getType().equals("audio")) {
                        audiosList.add(model);
                    }
                }
                if (pdfList.size() > 0) {
                    bNamePdfs = "lssplprod/" + details.getSchoolid() + "/StaffCommunication/Pdfs";
                    for (int i = 0; i < pdfList.size(); i++) {
                        attachModel = pdfList.get(i);
                        // The stored content URI is turned into a local File for upload. A null
                        // result is treated as a failed PDF.
                        File pdfFile = FileUtils.getTempFile(getContext(), attachModel.getPath());
                        if (pdfFile != null) {
                            long dateTime = new Date().getTime();
                            // PDF keys put "CHECK" between the timestamp and the file name and use
                            // the name without URL encoding.
                            imageKey = "and_" + dateTime + "CHECK" + pdfFile.getName();
                            TransferObserver transferObserver = transferUtility.upload(
                                    bNamePdfs,
                                    imageKey,
                                    pdfFile
                            );
                            if (uploadCount == 0) {
                                uploadCount++;
                                showDialog();
                                onProgressUpdate(1);
                            }
                            uploadCount++;
                            transferObserverListener(transferObserver, bNamePdfs, imageKey, uploadCount);
                        } else {
                            // A PDF that could not be prepared counts as done. finalImages is
                            // reduced only when this was the last item, just before the finishing
                            // sequence.
                            isPostData--;
                            if (isPostData == 0) {
                                finalImages--;
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int j = 0; j < compressfilesList.size(); j++) {
                                        File cfile = compressfilesList.get(j);
                                        cfile.delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    }
                }

                if (audiosList.size() > 0) {
                    bNameAudios = "lssplprod/" + details.getSchoolid() + "/StaffCommunication/Audios";
                    for (int i = 0; i < audiosList.size(); i++) {
                        attachModel = audiosList.get(i);
                        FileUtils utils = new FileUtils(getActivity());
                        // The stored URI, either a picked content URI or a recording's URI, is
                        // resolved to a filesystem path. Commas are removed from its last segment
                        // before it becomes part of the key.
                        String audioPath = utils.getAudioRealPathFromURI(attachModel.getPath());
                        if (audioPath != null) {
                            File file = new File(audioPath);
                            Uri uri = Uri.parse(audioPath);
                            String fileName = uri.getLastPathSegment();
                            fileName = fileName.replace(",", "");
                            long dateTime = new Date().getTime();
                            imageKey = "and_" + dateTime + "CHECK" + fileName;
                            TransferObserver transferObserver = transferUtility.upload(
                                    bNameAudios,
                                    imageKey,
                                    file
                            );
                            if (uploadCount == 0) {
                                uploadCount++;
                                showDialog();
                                onProgressUpdate(1);
                            }
                            uploadCount++;
                            transferObserverListener(transferObserver, bNameAudios, imageKey, uploadCount);
                        } else {
                            // An audio that cannot be resolved to a path counts as done, with the
                            // same finishing sequence when it was the last outstanding item.
                            isPostData--;
                            if (isPostData == 0) {
                                finalImages--;
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int j = 0; j < compressfilesList.size(); j++) {
                                        File cfile = compressfilesList.get(j);
                                        cfile.delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // s3UriList was cleared above, so the post carries no attachments.
            postActivityData();
        }
    }

    /**
     * Builds a determinate dialog from 0 to 100. Back can cancel it but outside touches cannot,
     * and it is shown only while the activity is not finishing.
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
     * Guards only against a detached fragment. downloadProgress must already have been created by
     * showDialog, which the upload loop calls before its first update.
     */
    private void onProgressUpdate(int perct) {
        if (getActivity() != null) {
            downloadProgress.setProgress(perct);
        }
    }


    /**
     * Serializes the post: staff ids in selection order, delivery type, teacher and school details
     * from the stored current school, the like/comment Action, the trimmed message and the
     * uploaded attachments.
     */
    private void postActivityData() {
        JSONObject object = new JSONObject();
        Userdata.Details details = new Shared().getCurrentSchool(getActivity());
        Userdata userdata = new Shared().getuserData(getActivity());
        JSONArray staffArray = new JSONArray();
        for (int a = 0; a < selStaffList.size(); a++) {
            StaffModel model = selStaffList.get(a);
            staffArray.put(model.get_id());
        }
        try {
            object.put("staff", staffArray);
            object.put("typeofcommunication", msgDeliveryTypeVal);
            object.put("teacherid", details.get_id());
            object.put("teachername", details.getFirstname());
            object.put("schoolid", details.getSchoolid());
            // With like on and comment off, Action is "Like"; with both on it is "Like & Comment".
            // With neither, action stays null, and Android's JSONObject.put with a null value
            // leaves the Action key out.
            String action = null;
            if (likeVal != null && commentVal != null) {
                action = "Like & Comment";
            } else if (likeVal != null) {
                action = "Like";
            } else if (commentVal != null) {
                action = "Comment";
            }
            object.put("Action", action);
            object.put("mainMessage", etMessage.getText().toString().trim());

            JSONArray array = new JSONArray();

            // Attachments are listed in the order their uploads completed, which can differ from
            // the order the user picked them.
            if (s3UriList.size() != 0) {
                for (int i = 0; i < s3UriList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", s3UriList.get(i).getType());
                    jsonObject.put("path", s3UriList.get(i).getPath());
                    array.put(jsonObject);
                }
            }

            object.put("attachments", array);
            // MyProgressDialog is shown again for the network call. The reply is matched in
            // notifySuccess through the "addSC" request type passed here, along with the user's
            // token.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(AddNewStaffConversation.this);
                mVolleyService.tokenBase(1, "https://api.school-portal.example/Prod/api/Add_SCActivity", object, "addSC", userdata.getToken());
            } else {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();
            }

        } catch (JSONException e) {
            // A JSON error here leaves any wait dialog open.
            e.printStackTrace();
        }
    }

    /**
     * Works only when staff are selected. Rotation 270 marks the expanded grid and 0 the collapsed
     * one, matching setStaffView.
     */
    private void expandOrCollapseChildsView() {
        if (selStaffList.size() > 0) {
            if (staffReview.getVisibility() == View.VISIBLE) {
                staffReview.setVisibility(View.GONE);
                staffArrow.setRotation(0);
            } else {
                staffReview.setVisibility(View.VISIBLE);
                staffArrow.setRotation(270);
            }
        }
    }

    /**
     * Looks up all views and wires the three lists to their adapters. The adapters get the
     * fragment's own lists, so later changes to those lists show up after a notifyDataSetChanged
     * call.
     */
    private void initView(View view) {
        btnSelStaff = view.findViewById(R.id.btn_add_staff);
        txSelStaffCount = view.findViewById(R.id.sel_staff_count);
        staffReview = view.findViewById(R.id.sel_staff_view);
        txNoStaff = view.findViewById(R.id.no_staff_text);
        cbLikeLay = view.findViewById(R.id.cb_like_lay);
        cbCommentLay = view.findViewById(R.id.cb_comment_lay);
        likeCheckBox = view.findViewById(R.id.like_check);
        commentCheckBox = view.findViewById(R.id.comment_check);
        deliveryTypeSwitch = view.findViewById(R.id.toggle_switch);
        etMessage = view.findViewById(R.id.message_txt);
        attachIcon = view.findViewById(R.id.attach_icon);
        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        btnSave = view.findViewById(R.id.done_btn);
        staffArrow = view.findViewById(R.id.ic_arrow);
        staffIcon = view.findViewById(R.id.staff_icon);
        staffHeader = view.findViewById(R.id.staff_header);

        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        // The recorder overlay starts hidden; recordAudio shows it and its listener hides it
        // again.
        audioRecordFloatingView.setVisibility(View.GONE);

        selectedStaffAdaper = new SelectedPersonsAdapter(getActivity(), selStaffList);
        int noOfColumns = Utility.calculateNoOfColumns(getActivity(), 100.0f, 70);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), noOfColumns, LinearLayoutManager.VERTICAL, false);
        staffReview.setLayoutManager(layoutManager);
        staffReview.addItemDecoration(new EqualSpacingItemDecoration(20));
        staffReview.setAdapter(selectedStaffAdaper);

        attachPhotosView.setHasFixedSize(true);
        int noOfColumns2 = Utility.calculateNoOfColumns(getActivity(), 91.0f, 52);
        GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), noOfColumns2, LinearLayoutManager.VERTICAL, false);
        attachPhotosView.setLayoutManager(layoutManager2);
        // Removing a photo records its URI, drops it from the grid list, then lets
        // containsRemoveList drop it from the database and new-image lists, matching by path.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), totalImagesList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                deleteFilesList.add(Uri.parse(attachModel.getPath()));
                totalImagesList.remove(attachModel);
                containsRemoveList(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachPhotosView.setAdapter(attachAdapter);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(layoutmanager);
        // For PDFs and audio, only remote entries, whose paths start with http (which also covers
        // https), are recorded for deletion. Local ones are simply removed from the list.
        otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if (attachModel != null) {
                    if (attachModel.getPath().startsWith("https") || attachModel.getPath().startsWith("http")) {
                        deleteFilesList.add(Uri.parse(attachModel.getPath()));
                    }
                    otherAttachList.remove(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
            }
        });

        attachOthersView.setAdapter(otherAttachDisplayAdapter);
    }

    /**
     * Asks the media scanner to index the captured file so it shows up in media stores. The
     * completion callback does nothing.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Paths are compared as strings. The database list stops at the first match and also records
     * the URI, while the new-image list is scanned for every match.
     */
    private void containsRemoveList(AttachModel attachModel) {
        if (dataBaseImagesList.size() > 0) {
            for (int a = 0; a < dataBaseImagesList.size(); a++) {
                if (dataBaseImagesList.get(a).getPath().equals(attachModel.getPath())) {
                    dataBaseImagesList.remove(a);
                    deleteFilesList.add(Uri.parse(attachModel.getPath()));
                    break;
                }
            }
        }

        if (attachList.size() > 0) {
            for (int b = 0; b < attachList.size(); b++) {
                if (attachList.get(b).getPath().equals(attachModel.getPath())) {
                    attachList.remove(b);
                }
            }
        }
    }

    /**
     * A null argument clears the selection. The views must already exist, because setStaffView
     * updates them immediately.
     */
    public void setData(ArrayList<StaffModel> selectList) {
        selStaffList.clear();
        if (selectList != null) {
            selStaffList.addAll(selectList);
        }
        setStaffView();
    }

    /**
     * Leaving the screen stops and releases any active recording. IllegalStateException from stop,
     * such as when recording never started, is caught so the recorder is still dropped and the
     * timer cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.release();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            mRecorder = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // Logs a screen_view event with a fixed screen name and class each time the fragment
            // resumes.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add diary activity");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NewDiaryFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * With staff selected, it shows the grid and a count such as "(3)", turns the arrow to the
     * expanded 270 position, and makes the button an edit action. With none, it shows the empty
     * text and an add button instead.
     */
    @SuppressLint("SetTextI18n")
    private void setStaffView() {
        if (selStaffList.size() > 0) {
            txNoStaff.setVisibility(View.GONE);
            staffReview.setVisibility(View.VISIBLE);
            staffArrow.setRotation(270);
            staffArrow.setVisibility(View.VISIBLE);
            txSelStaffCount.setText("(" + selStaffList.size() + ")");
            btnSelStaff.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            btnSelStaff.setText("edit");
        } else {
            staffArrow.setVisibility(View.INVISIBLE);
            txSelStaffCount.setText("");
            staffReview.setVisibility(View.GONE);
            txNoStaff.setVisibility(View.VISIBLE);
            btnSelStaff.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            btnSelStaff.setText("add");
        }
        selectedStaffAdaper.notifyDataSetChanged();
    }

    /**
     * Launches the camera with request code 0, provided fewer than five photos are shown. Where
     * the photo is written depends on the API level, and onActivityResult works out the final path
     * from that.
     */
    @Override
    public void pickFromCamera() {
        if (totalImagesList.size() < 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // On Q and above, a Downloads row is inserted through MediaStore under an
                // app-specific subfolder, and its content URI is given to the camera as
                // EXTRA_OUTPUT with write permission. The real path is resolved only on the
                // result.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();

                final ContentValues contentValues = new ContentValues();
                // File names are "K_Img_" followed by the current milliseconds and ".jpg", so
                // successive captures get distinct names.
                String timeStamp = String.valueOf(new Date().getTime());
                String imageFileName = "K_Img_" + timeStamp + ".jpg";
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, imageFileName);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                Uri contentUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                mCapturedImageURI = contentUri;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(cameraIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Below Q, the folders are created in public Downloads, and a FileProvider URI for
                // the target file goes to the camera. cameraOutputPath is known before the
                // capture.
                Intent videoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File downloadspath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File folder = new File(downloadspath.getAbsolutePath(), "Kriyo");
                folder.mkdirs();
                File foderkriyoimages = new File(folder.getAbsolutePath(), "KriyoImages");
                if (!foderkriyoimages.exists()) {
                    foderkriyoimages.mkdirs();
                }
                String timeStamp = String.valueOf(new Date().getTime());
                String imageFileName = "K_Img_" + timeStamp + ".jpg";
                File MediaFile = new File(foderkriyoimages, imageFileName);
                cameraOutputPath = MediaFile.getAbsolutePath();
                Uri filecompath = FileProvider.getUriForFile(
                        getActivity(),
                        "com.lorrelix.kriyoschool.fileprovider", MediaFile);
                mCapturedImageURI = filecompath;
                videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, filecompath);
                videoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(videoIntent, 0);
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
        // Before reopening the multi-pick screen, selGalleryMap is pruned to the paths still in
        // attachList, so photos deleted from the grid are not shown as selected again.
        if (totalImagesList.size() < 5) {
            if (attachList.size() != 0) {
                ArrayList<String> unSelList = new ArrayList<String>();
                ArrayList<String> pathsList;
                // Each entry's paths are iterated over a copy because the entry's own list is
                // modified. For example, {A:[p1,p2]} with only p1 in attachList becomes {A:[p1]},
                // and a key whose list empties is queued for removal.
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    pathsList = new ArrayList<>();
                    pathsList.addAll(entry.getValue());
                    for (int i = 0; i < pathsList.size(); i++) {
                        for (int an = 0; an < attachList.size(); an++) {
                            if ((pathsList.get(i)).equals((attachList.get(an).getPath()))) {
                                break;
                            } else if (an + 1 == attachList.size()) {
                                entry.getValue().remove(pathsList.get(i));
                                if (entry.getValue().size() == 0) {
                                    unSelList.add(entry.getKey());
                                }
                            }
                        }
                    }
                }

                // Keys are removed after the loop, because removing them from the map while
                // iterating over its entry set would fail.
                if (unSelList.size() > 0) {
                    for (String str : unSelList) {
                        selGalleryMap.remove(str);
                    }
                }
            } else {
                // With no new images left, any earlier selection map is discarded.
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }

            // The custom multi-pick screen receives the current selection, the limit of 5 and the
            // count of database images, and replies with request code 1.
            Intent galleryIntent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            galleryIntent.putExtra("selMap", selGalleryMap);
            galleryIntent.putExtra("maxLimit", 5);
            galleryIntent.putExtra("alSelCount", dataBaseImagesList.size());
            try {
                startActivityForResult(galleryIntent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }


    @Override
    public void pickFromPdf() {
        // PDFs and audio share the limit of two files. The picked PDF comes back with request code
        // 2, and a persistable permission is taken on it there.
        if (otherAttachList.size() < 2) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.setType("application/pdf");
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityForResult(i, 2);
            } catch (ActivityNotFoundException ex) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 NonMedia files");
        }
    }

    @Override
    public void pickFromAudio() {
        // Picks from the device's audio collection with request code 3. If no app can handle the
        // pick, a toast is shown instead.
        if (otherAttachList.size() < 2) {
            try {
                Intent MusicIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                MusicIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(MusicIntent, 3);
            } catch (ActivityNotFoundException ex) {
                try {
                    AppController.getInstance().setToast("No activity found");
                } catch (ActivityNotFoundException ex2) {
                    AppController.getInstance().setToast("No activity found");
                }
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 NonMedia files");
        }
    }

    @Override
    public void recordAudio() {
        // Prepares the destination before showing the recorder overlay. The captured finals carry
        // the File (below Q), the write descriptor (Q and above) and the URI that is later stored
        // as the attachment path.
        if (otherAttachList.size() < 2) {
            File outFile = null;
            Uri MediaUri = null;
            ParcelFileDescriptor outFileDisc = null;
            // On Q and above, the recording goes to a MediaStore Downloads row opened in "w" mode.
            // Its content URI becomes the stored path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                final ContentValues contentValues = new ContentValues();
                String timeStamp = String.valueOf(new Date().getTime());
                String audioFileName = "K_Audio_" + timeStamp + ".M4A";
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, audioFileName);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                Uri contentUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                MediaUri = contentUri;
                try {
                    outFileDisc = getActivity().getContentResolver().
                            openFileDescriptor(contentUri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                File downloadspath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File folder = new File(downloadspath.getAbsolutePath(), "Kriyo");
                folder.mkdirs();
                File foderKriyoAudios = new File(folder.getAbsolutePath(), "KriyoAudios");
                if (!foderKriyoAudios.exists()) {
                    foderKriyoAudios.mkdirs();
                }
                String timeStamp = String.valueOf(new Date().getTime());
                String audioFileName = "K_Audio_" + timeStamp + ".M4A";
                String absPath = foderKriyoAudios.getAbsolutePath();
                String completePath = absPath + "/" + audioFileName;
                outFile = new File(completePath);
                MediaUri = Uri.fromFile(outFile);
            }
            audioRecordFloatingView.setVisibility(View.VISIBLE);
            final File finalOutFile = outFile;
            final Uri finalMediaUri = MediaUri;
            final ParcelFileDescriptor finalOutFileDisc = outFileDisc;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @Override
                public void Start() {
                    // A one-element array lets the anonymous timer update the elapsed seconds.
                    final int[] s = {0};
                    mRecorder = new MediaRecorder();
                    // MediaRecorder needs this order: audio source, then output format, then
                    // encoder and output file, all before prepare.
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    } else {
                        mRecorder.setOutputFile(finalOutFile.getAbsolutePath());
                    }
                    // Caps the recording at 10 MiB, which is 10,485,760 bytes.
                    mRecorder.setMaxFileSize(1024 * 1024 * 10);
                    try {
                        mRecorder.prepare();
                        // A countdown of Long.MAX_VALUE with one-second ticks acts as an
                        // open-ended stopwatch. For example, s = 3725 is shown as 1:02:05.
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                s[0]++;
                                Integer.valueOf(s[0]);
                                int hours = s[0] / 3600;
                                int minutes = (s[0] % 3600) / 60;
                                int seconds = s[0] % 60;

                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hours, minutes, seconds));

                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        timer.start();
                        mRecorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppController.getInstance().setToast("Unable to start recording");
                        audioRecordFloatingView.updateItems();
                    }
                }

                // Stopping always cancels the timer and releases the recorder. A RuntimeException
                // from stop marks the take as unusable, so nothing is attached.
                @Override
                public void Stop() {
                    if (timer != null) {
                        timer.cancel();
                    }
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
                    // Size is counted in whole MiB using integer division, so a 9.9 MiB file
                    // counts as 9 and is accepted, while a 10.0 MiB file counts as 10 and is
                    // rejected.
                    int AudioSize = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AudioSize = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));
                    } else {
                        AudioSize = Integer.parseInt(String.valueOf(finalOutFile.length() / 1024 / 1024));
                    }
                    String path = String.valueOf(finalMediaUri);
                    if (AudioSize < 10) {
                        AttachModel model = new AttachModel();
                        model.setType("audio");
                        model.setPath(path);
                        otherAttachList.add(model);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }

                    if (otherAttachList.size() > 0) {
                        attachOthersView.setVisibility(View.VISIBLE);
                    } else {
                        attachOthersView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    @Override
    public void pickVideoFromGallery() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the shared wait dialog when the view goes away, so it does not outlive the
        // screen.
        MyProgressDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_CANCELED means nothing was picked.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else {
            // PDF result: a persistable permission is taken using the flags granted on the result,
            // so the content URI can still be opened later when uploading.
            if (requestCode == 2) {
                Uri realpdfImagePath = intent.getData();
                if (realpdfImagePath != null) {
                    int modeFlag = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(realpdfImagePath, modeFlag);
                    attachModel = new AttachModel();
                    attachModel.setType("pdf");
                    attachModel.setPath(realpdfImagePath.toString());
                    otherAttachList.add(attachModel);

                    if (otherAttachList.size() > 0) {
                        attachOthersView.setVisibility(View.VISIBLE);
                    } else {
                        attachOthersView.setVisibility(View.GONE);
                    }

                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1) {
                // Gallery result: the returned map is taken as the full new selection. For
                // example, with one database image and {X:[a,b]}, totalImagesList becomes [db, a,
                // b] and attachList becomes [a, b].
                attachList.clear();
                totalImagesList.clear();
                totalImagesList.addAll(dataBaseImagesList);
                selGalleryMap.clear();
                selGalleryMap.putAll((HashMap<String, ArrayList<String>>) intent.getSerializableExtra("selMap"));
                if (!selGalleryMap.isEmpty()) {
                    for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                        ArrayList<String> el = entry.getValue();
                        for (int a = 0; a < el.size(); a++) {
                            attachModel = new AttachModel();
                            attachModel.setType("image");
                            attachModel.setPath(el.get(a));
                            totalImagesList.add(attachModel);
                            attachList.add(attachModel);
                        }
                    }
                }

                if (totalImagesList.size() > 0) {
                    attachPhotosView.setVisibility(View.VISIBLE);
                } else {
                    attachPhotosView.setVisibility(View.GONE);
                }
                attachAdapter.notifyDataSetChanged();
            }  else if (requestCode == 0) {

                // Camera result: on Q and above, the file path is resolved from the inserted
                // content URI; below Q, cameraOutputPath was set before launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils fileUtils = new FileUtils(getActivity());
                    String str = String.valueOf(mCapturedImageURI);
                    cameraOutputPath = fileUtils.getRealPathFromURI(str);
                }
                if (cameraOutputPath != null) {
                    scanFile(cameraOutputPath);
                    // The capture is filed under the fixed camera key, creating its list when the
                    // map is empty or the key is missing. A later gallery round-trip therefore
                    // keeps the capture selected.
                    if (selGalleryMap.isEmpty()) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", list);
                    } else if (selGalleryMap.containsKey("KriyoImages")) {
                        ArrayList<String> a = selGalleryMap.get("KriyoImages");
                        a.add(cameraOutputPath);
                    } else {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", list);
                    }
                    attachModel = new AttachModel();
                    attachModel.setType("image");
                    attachModel.setPath(cameraOutputPath);
                    attachList.add(attachModel);
                    totalImagesList.add(attachModel);
                    attachAdapter.notifyDataSetChanged();

                    if (totalImagesList.size() > 0) {
                        attachPhotosView.setVisibility(View.VISIBLE);
                    } else {
                        attachPhotosView.setVisibility(View.GONE);
                    }
                }
            }  else if (requestCode == 3) {
                // Audio result: the size check runs on a temp copy, but the original URI string is
                // what gets stored and uploaded.
                Uri audioImagePath = intent.getData();
                File audioTempFile = audioImagePath != null ? FileUtils.getTempFile(getContext(), audioImagePath.toString()) : null;
                if (audioTempFile != null) {
                    // Uses the same whole-MiB rule as recording: files under 10 MiB are accepted.
                    int AudioSize = Integer.parseInt(String.valueOf(audioTempFile.length() / 1024 / 1024));
                    if (AudioSize < 10) {
                        attachModel = new AttachModel();
                        attachModel.setType("audio");
                        attachModel.setPath(audioImagePath.toString());
                        otherAttachList.add(attachModel);
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }
                }
                if (otherAttachList.size() > 0) {
                    attachOthersView.setVisibility(View.VISIBLE);
                } else {
                    attachOthersView.setVisibility(View.GONE);
                }
                otherAttachDisplayAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Attaches a listener to one transfer. key is the upload path that identifies the kind of
     * attachment, and typekey is the object key.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final String typekey, final int sended) {
        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state is acted on here. Failures are counted in onError.
                if (state.name().equals("COMPLETED")) {

                    if (key.equals(bNameImages)) {
                        // getResourceUrl builds the object's URL from the path and key. That URL
                        // is what gets posted.
                        image = s3.getResourceUrl(bNameImages, typekey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("image");
                            s3UriList.add(attachModel);
                            // Integer division sets each file's share. With finalImages 3, the
                            // share is 33, so completions show 33, 66 and 99.
                            int perct = (100 / finalImages) * (s3UriList.size());
                            onProgressUpdate(perct);
                            isPostData--;
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int j = 0; j < compressfilesList.size(); j++) {
                                        File cfile = compressfilesList.get(j);
                                        cfile.delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    } else if (key.equals(bNamePdfs)) {
                        image = s3.getResourceUrl(bNamePdfs, typekey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("pdf");
                            s3UriList.add(attachModel);
                            int perct = (100 / finalImages) * (s3UriList.size());
                            onProgressUpdate(perct);
                            isPostData--;
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int j = 0; j < compressfilesList.size(); j++) {
                                        File cfile = compressfilesList.get(j);
                                        cfile.delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    } else if (key.equals(bNameAudios)) {
                        image = s3.getResourceUrl(bNameAudios, typekey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("audio");
                            s3UriList.add(attachModel);
                            int perct = (100 / finalImages) * (s3UriList.size());
                            onProgressUpdate(perct);
                            isPostData--;
                            if (isPostData == 0) {
                                // Unlike the image and PDF branches, this one dismisses the dialog
                                // and deletes the temp files before checking that the activity is
                                // present.
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }
                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    File cfile = compressfilesList.get(j);
                                    cfile.delete();
                                }
                                if (getActivity() != null) {
                                    AppController.getInstance().setToast(s3UriList.size() + " files uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Byte progress of the current file is spread over the share not yet completed.
                // For example, with finalImages 2, one file done gives defPer 50, and halfway
                // through the second gives 50 + 25 = 75. A bytesTotal of 0 is skipped to avoid
                // dividing by zero.
                if(bytesTotal!=0) {
                    int defPer = (100 / finalImages) * (s3UriList.size());
                    float bytesper = ((float) bytesCurrent / (float) bytesTotal) * (100 - defPer);
                    int per = (int) bytesper;
                    if (per != 100) {
                        onProgressUpdate(defPer + per);
                    }
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed transfer counts as finished but adds nothing to s3UriList. If it is the
                // last one, the post still goes out with whatever succeeded, and the toast reports
                // only the successful count.
                isPostData--;
                if (isPostData == 0) {
                    if (getActivity() != null) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int j = 0; j < compressfilesList.size(); j++) {
                            File cfile = compressfilesList.get(j);
                            cfile.delete();
                        }
                        AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                        postActivityData();
                    }
                }
            }
        });
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "addSC" reply is handled. After the toast, the host pops this screen through
        // safelyPopUpTransact.
        if (requestType.equals("addSC")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Posted New Coversation");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Add Conversation");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Network failures show the host's snackbar. Error types other than network and server
        // only close the dialog.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The server body is decoded as UTF-8 JSON, and its "message" field is read before
                // the status code is checked.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String serverMessage = jsonObject.getString("message");
                // Status 498 logs the user out through the host instead of showing a message.
                if (code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(AddNewStaffConversation.this);
                    }
                } else {
                    if (serverMessage != null) {
                        AppController.getInstance().setToast(serverMessage);
                    }
                }
            } catch (JSONException e) {

            } catch (UnsupportedEncodingException e) {

            }
        }
    }
}
