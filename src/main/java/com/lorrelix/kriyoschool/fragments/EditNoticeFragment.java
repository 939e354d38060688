/*
 * Lets a user edit or delete an existing school notice that arrives as a parcelled NoticeModel in
 * the fragment arguments. The form is prefilled from the model, and its image, PDF and audio
 * attachments are split into lists that the pick, record and delete handlers keep changing until
 * submit. On submit, each new image and each local PDF or audio is uploaded to S3 through
 * TransferUtility, with isPostData counting down the outstanding uploads; the PUT request is sent
 * once it reaches zero, or at once when there is nothing to upload. URIs of removed attachments
 * collect in deleteFilesList and are deleted from S3 only after the server confirms an update or
 * delete in notifySuccess. Program selection starts as a chip list of the notice's programs and
 * switches to a full selectable grid once the program list has been fetched.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.adapters.TagSelectionAdapter;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.NoticeModel;
import com.lorrelix.kriyoschool.models.Prog;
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
import com.lorrelix.kriyoschool.views.CustomFontTextView;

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
 * A Fragment that is both the Volley result callback (IResult) for its own requests, told apart by
 * the request tag string, and the SelectAttachmentsType target that the attachment popup calls
 * back into for camera, gallery, PDF, audio and recording picks.
 */
public class EditNoticeFragment extends Fragment implements IResult, SelectAttachmentsType {

    private TextView txPrgHeader, txTitleHeader, txMessageHeader;
    private RecyclerView programsview, attachPhotosView, attachOthersView;
    private TextView noprogram;
    EditText details;
    private EditText noticeTitle;
    CustomFontTextView programtext;
    Userdata.Details currentSchool;
    Userdata userdata;
    Shared sp = new Shared();
    /**
     * Number of files queued for upload in the current save; onProgressChanged and onStateChanged
     * divide 100 by it to give each file an equal share of the progress bar.
     */
    private int finalImages;
    private Button submit;
    private Dialog dialog;
    private CheckBox pri_check, isArc;
    private LinearLayout mark_imp_lay, isArcLay, selAllPrgCheckLay;
    private MaterialCheckBox selAllPrgCheckBox;
    /**
     * Trimmed copy of the message text, refreshed by watch on every edit; submit and
     * postActivityData read the EditText directly instead.
     */
    String detailstext = null;
    String image;
    AWSUtility awsUtility = new AWSUtility();
    /**
     * Attachments uploaded to S3 during the current save, each holding the URL from
     * getResourceUrl; cleared on every submit and appended after the kept server attachments in
     * the PUT body.
     */
    ArrayList<AttachModel> s3UriList = new ArrayList<>();
    /**
     * URIs whose S3 objects are to be removed once the server confirms an update or delete;
     * deleteDataFromS3 empties it, and notifyError takes a failed delete's entries back out.
     */
    public ArrayList<Uri> deleteFilesList = new ArrayList<>();
    /**
     * Compressed image copies made for upload; whichever path ends a save deletes them once the
     * last upload has finished or failed.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * bName(Bucket Name) --- Indicates directory
     */
    private String bNameImages, bNamePdfs, bNameAudios;
    /**
     * Object key of the most recent upload; each observer gets its own key as a parameter, so the
     * callbacks do not depend on this field.
     */
    String imageKey;
    /**
     * Gallery selection keyed by the picker's folder key, sent to and returned by the multi-pick
     * screen; camera shots are added under KriyoImages so a later gallery pick receives them as
     * already selected.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    /**
     * Scratch model reused by the pick handlers and upload callbacks; every use assigns a fresh
     * instance before filling it.
     */
    AttachModel attachModel;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    /**
     * PDF and audio attachments in display order, mixing server entries (paths starting with http)
     * and local picks or recordings (content or file URIs) that still need uploading.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    /**
     * Server images the notice still keeps; its entries go into the PUT body unchanged and their
     * count is passed to the gallery picker.
     */
    public ArrayList<AttachModel> dataBaseImagesList = new ArrayList<>();
    /**
     * Images picked or shot in this session and not yet uploaded; sendImagedataToS3 uploads
     * exactly these.
     */
    public ArrayList<AttachModel> newImagesList = new ArrayList<>();
    private ImageView attach_btn;
    /**
     * Every photo shown in the grid, server and new together; its size enforces the five-photo
     * limit in pickFromCamera and pickFromGallery.
     */
    ArrayList<AttachModel> attach_List = new ArrayList<>();
    /**
     * Full program list from the programs API, without the untagged entry; it stays empty until
     * the edit button fetches it, and while empty setPrograms shows only the selected chips.
     */
    ArrayList<String> programsList = new ArrayList<>();
    /**
     * Programs the notice is tagged with, seeded from the model and sent as the programs array;
     * taps and the select-all row edit it in place.
     */
    ArrayList<String> selProgramsList = new ArrayList<>();
    SelectedProgramAdapter selectedProgramAdapter;
    private MaterialButton mProAdd;
    String stColoredStar = "<font color='#ff4181'>*</font>";
    private TagSelectionAdapter prgSelectionAdapter;
    private MediaRecorder mRecorder;
    private AudioRecordFloatingView audioRecordFloatingView;
    private CountDownTimer timer;
    /**
     * Output URI handed to the camera; on Android Q and later onActivityResult resolves it into
     * cameraOutputPath.
     */
    Uri mCapturedImageURI;
    /**
     * File path of the last camera shot: set before launching the camera below Q, and after it
     * returns on Q and later.
     */
    private String cameraOutputPath;
    private ProgressDialog downloadProgress;
    /**
     * Notice being edited, from the arguments; its id and the school id form both request paths,
     * and its original attachments are what a delete queues for S3 removal.
     */
    public NoticeModel noticeModel;
    /**
     * fromPrg is the program name from the arguments and becomes a path segment of the delete URL.
     */
    public String fromPrg, programnames;
    private DataLostPop dataLostPop;
    /**
     * Countdown of uploads still pending in a save; every completion, failure or skipped file
     * decrements it, and the one that brings it to zero sends the PUT.
     */
    int isPostData;
    /**
     * S3 client from AWSUtility, used both by transferUtility for uploads and directly for
     * getResourceUrl and deleteObject.
     */
    AmazonS3Client s3;
    TransferUtility transferUtility;
    Uri myUri;

    /**
     * Reads the notice before any view exists so setDataIntially can fill the form in
     * onViewCreated; without arguments the lists stay empty and noticeModel stays null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundlearg = getArguments();
        if (bundlearg != null) {
            noticeModel = bundlearg.getParcelable("notice");
            fromPrg = bundlearg.getString("programname");
            selProgramsList.clear();
            // selProgramsList is a separate list, so toggling programs never alters the list held
            // by noticeModel; the change reaches the server only through the PUT.
            selProgramsList.addAll(noticeModel.getPrograms());

            attach_List.clear();
            dataBaseImagesList.clear();
            otherAttachList.clear();
            // Attachments are split by type: images go both to the displayed grid and to
            // dataBaseImagesList, while every other type goes to otherAttachList. A notice with
            // two images and one PDF yields two grid entries and one row in the other list.
            if (noticeModel.getAttachments().size() > 0) {
                for (AttachModel model : noticeModel.getAttachments()) {
                    if (model.getType().equals("image")) {
                        attach_List.add(model);
                        dataBaseImagesList.add(model);
                    } else {
                        otherAttachList.add(model);
                    }
                }
            }
        }
    }

    /**
     * Reveals the delete action and wires its action view directly, since clicks on a custom
     * action view do not reach onOptionsItemSelected; the click only opens the confirmation dialog
     * in deletedata.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_delete_);
        item.setVisible(true);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().trackEvent("Delete Notice");
                deletedata(noticeModel);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent; initView then turns the layout's add-program button into an
        // edit button and sets the field headers.
        return inflater.inflate(R.layout.frag_add_notice_lay_new, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // After the base call, the host MainActivity is locked to portrait with its drawer locked,
        // its icon row hidden and its title set; these casts require the fragment to be hosted by
        // MainActivity.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Edit Notice");

        // User token and current school come from shared preferences and feed every request URL
        // and token header below.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        s3UriList.clear();

        // The S3 client and TransferUtility must exist before any upload in sendImagedataToS3 or
        // delete in deleteDataFromS3; the utility is built on the application context rather than
        // the activity.
        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();

        initView(view);
        // The watcher is attached before setDataIntially, so filling the message from the model
        // already sets detailstext.
        details.addTextChangedListener(watch);
        setDataIntially();

        // Taps on a program toggle it in selProgramsList, but only in grid mode:
        // prgSelectionAdapter is null while only the selected chips are shown, so taps then do
        // nothing. After each toggle the adapter is refreshed and the select-all box recomputed.
        programsview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), programsview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (prgSelectionAdapter != null && position != RecyclerView.NO_POSITION) {
                    if (!selProgramsList.contains(programsList.get(position))) {
                        selProgramsList.add(programsList.get(position));
                    } else {
                        selProgramsList.remove(programsList.get(position));
                    }
                    prgSelectionAdapter.setSelectedData(selProgramsList);
                    setCheckBoxSelection();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        attach_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup reports the chosen source back through this fragment's
                // SelectAttachmentsType methods, such as pickFromGallery or recordAudio.
                if (getActivity() != null) {
                    new SelectAttachmentsClass().setViewAt(getActivity(), view, 1, EditNoticeFragment.this);
                }
            }
        });


        mProAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the full program list; the success handler switches the program view
                // from chips to the selectable grid.
                setprogramsToList();
            }
        });

        // Select-all only adds or removes names from the fetched programsList; selected programs
        // outside that list stay. With programsList [A, B] and selected [A, C], checking gives [A,
        // C, B] and unchecking afterwards gives [C].
        selAllPrgCheckLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selAllPrgCheckBox.isChecked()) {
                    for (String s : programsList) {
                        selProgramsList.remove(s);
                    }
                    selAllPrgCheckBox.setChecked(false);
                } else {
                    for (String s : programsList) {
                        if (!selProgramsList.contains(s)) {
                            selProgramsList.add(s);
                        }
                    }
                    selAllPrgCheckBox.setChecked(true);
                }
                if (prgSelectionAdapter != null) {
                    prgSelectionAdapter.setSelectedData(selProgramsList);
                }
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploaded URLs from an earlier attempt are dropped so a repeated submit does not
                // send them twice. Checks run in order programs, message, title; an archived
                // notice first shows setpopUp, whose OK starts the same upload path as the direct
                // branch.
                s3UriList.clear();
                if (selProgramsList.size() > 0) {
                    if (details.getText().toString().trim().length() != 0) {
                        if (noticeTitle.getText().toString().trim().length() != 0) {
                            if (isArc.isChecked()) {
                                setpopUp();
                            } else {
                                AppController.getInstance().trackEvent("Edit notice");
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                sendImagedataToS3();
                            }
                        } else {
                            AppController.getInstance().setToast("Enter Notice Title");
                        }
                    } else {
                        AppController.getInstance().setToast("Enter Notice Details");

                    }
                } else {
                    AppController.getInstance().setToast("Select atleast one Program");
                }
            }
        });
        // Tapping anywhere on the row flips the important checkbox, which postActivityData sends
        // as priority 1 or 0.
        mark_imp_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pri_check.isChecked()) {
                    pri_check.setChecked(false);
                } else {
                    pri_check.setChecked(true);
                }
            }
        });
        // Unarchiving takes effect at once, while archiving waits for the warning dialog in
        // setDialog, whose OK sets the checkbox.
        isArcLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isArc.isChecked()) {
                    isArc.setChecked(false);
                } else {
                    setDialog();
                }
            }
        });
    }

    /**
     * Binds views, marks the three required headers, and builds the two attachment lists, whose
     * delete callbacks keep the shared attachment lists and deleteFilesList in step.
     */
    private void initView(View view) {
        txPrgHeader = view.findViewById(R.id.tx_prg_header);
        txTitleHeader = view.findViewById(R.id.tx_title_header);
        txMessageHeader = view.findViewById(R.id.tx_message_header);
        // Html.fromHtml renders the appended font tag, so each header ends in a coloured asterisk
        // marking the field as required.
        txPrgHeader.setText(Html.fromHtml("Programs" + stColoredStar));
        txTitleHeader.setText(Html.fromHtml("Notice Title" + stColoredStar));
        txMessageHeader.setText(Html.fromHtml("Message" + stColoredStar));

        attach_btn = view.findViewById(R.id.attach_icon);
        mProAdd = view.findViewById(R.id.btn_add_program);
        // The layout's add-program button is relabelled as edit; clicking it fetches the program
        // list rather than adding a program.
        mProAdd.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
        mProAdd.setText("edit");

        submit = view.findViewById(R.id.done_btn);
        details = view.findViewById(R.id.message_txt);
        noticeTitle = view.findViewById(R.id.title_txt);
        pri_check = view.findViewById(R.id.imp_check);
        mark_imp_lay = view.findViewById(R.id.imp_check_lay);
        noprogram = view.findViewById(R.id.no_prg_text);
        noprogram.setVisibility(View.GONE);
        programtext = view.findViewById(R.id.programs);
        programsview = view.findViewById(R.id.prg_view);
        programsview.setVisibility(View.VISIBLE);
        selAllPrgCheckBox = view.findViewById(R.id.prg_all_check);
        selAllPrgCheckLay = view.findViewById(R.id.prg_all_check_lay);
        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        audioRecordFloatingView.setVisibility(View.GONE);

        isArc = view.findViewById(R.id.arc_check);
        isArcLay = view.findViewById(R.id.arc_check_lay);
        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        attachOthersView = view.findViewById(R.id.attach_list_others);

        attachPhotosView.setHasFixedSize(true);
        // The photo grid's column count comes from Utility.calculateNoOfColumns, so thumbnails
        // wrap into as many columns as that returns.
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 91.0F, 52);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        attachPhotosView.setLayoutManager(mLayoutManager);
        // Removing a photo queues its path in deleteFilesList, drops it from the grid list, and
        // containsRemoveList drops it from dataBaseImagesList or newImagesList, so it is neither
        // uploaded nor kept in the saved attachments.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attach_List, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                deleteFilesList.add(Uri.parse(attachModel.getPath()));
                attach_List.remove(attachModel);
                containsRemoveList(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(layoutManager);
        // Only server attachments (http or https paths) are queued for S3 deletion; a local PDF or
        // audio that was never uploaded is simply dropped from the list.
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
     * Warning shown before archiving; the checkbox becomes checked only when the user presses OK,
     * and the dialog is shown only while the activity is alive. Header and message are set on the
     * popup after it is shown.
     */
    private void setDialog() {
        dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
            @Override
            public void onClickOk() {
                dataLostPop.dismissDilog();
                isArc.setChecked(true);
            }
        }, false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            dataLostPop.show();
        }
        dataLostPop.setHeadeandMsg("Alert", "Parents can no longer see this archived notice", 1);
    }

    /**
     * Fills the form from noticeModel: a priority of exactly "1" checks the important box and a
     * status of exactly "Archive" checks the archive box; null or any other value leaves them
     * unchecked.
     */
    private void setDataIntially() {
        noticeTitle.setText(noticeModel.getTitle());
        details.setText(noticeModel.getDetails());
        if (noticeModel.getPriority() != null) {
            if (noticeModel.getPriority().equals("1")) {
                pri_check.setChecked(true);
            } else {
                pri_check.setChecked(false);
            }
        } else {
            pri_check.setChecked(false);
        }
        if (noticeModel.getStatus() != null) {
            if (noticeModel.getStatus().equals("Archive")) {
                isArc.setChecked(true);
            } else {
                isArc.setChecked(false);
            }
        } else {
            isArc.setChecked(false);
        }

        // programsList is still empty at this point, so setPrograms shows the chip view of the
        // notice's own programs.
        setPrograms();
        setAttachments();
    }

    /**
     * Chooses between two program views. With a fetched list it shows every program in a
     * two-column grid with selections marked, hides the edit button and shows select-all; with no
     * list it shows only the selected programs as wrapping chips and shows the edit button. Each
     * branch nulls the other branch's adapter field, which the tap handler uses to tell the modes
     * apart.
     */
    private void setPrograms() {
        if (programsList.size() > 0) {
            programsview.setAdapter(null);
            selectedProgramAdapter = null;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            programsview.setLayoutManager(gridLayoutManager);
            prgSelectionAdapter = new TagSelectionAdapter(getContext(), programsList, selProgramsList, 0);
            programsview.setAdapter(prgSelectionAdapter);
            // Sorting ignores case, so "art" comes before "Biology"; notifyDataSetChanged below
            // redraws after the reorder.
            Collections.sort(programsList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
            mProAdd.setVisibility(View.GONE);
            selAllPrgCheckLay.setVisibility(View.VISIBLE);
            prgSelectionAdapter.notifyDataSetChanged();
            // The fresh grid needs the select-all box to reflect whether every listed program is
            // already selected.
            setCheckBoxSelection();
        } else {
            programsview.setAdapter(null);
            prgSelectionAdapter = null;
            FlexboxLayoutManager manager = new FlexboxLayoutManager(getActivity());
            manager.setFlexDirection(FlexDirection.ROW);
            manager.setJustifyContent(JustifyContent.FLEX_START);
            manager.setAlignItems(AlignItems.STRETCH);
            programsview.setLayoutManager(manager);
            selectedProgramAdapter = new SelectedProgramAdapter(getContext(), selProgramsList, 0);
            programsview.setAdapter(selectedProgramAdapter);
            // The chip view sorts selProgramsList itself, which also reorders the programs array
            // later sent in the PUT body.
            Collections.sort(selProgramsList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
            mProAdd.setVisibility(View.VISIBLE);
            selAllPrgCheckLay.setVisibility(View.GONE);
            selectedProgramAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the select-all box when every name in programsList appears in selProgramsList. With
     * programsList [A, B] and selected [A, B, X], count is 2 and the box is checked; with selected
     * [A, X] it is 1 and unchecked. An empty programsList gives 0 equal to 0, so the box is
     * checked.
     */
    private void setCheckBoxSelection() {
        int count = 0;
        for (String s : selProgramsList) {
            if (programsList.contains(s)) {
                count++;
            }
        }
        if (count == programsList.size()) {
            selAllPrgCheckBox.setChecked(true);
        } else {
            selAllPrgCheckBox.setChecked(false);
        }
    }

    /**
     * Hides each attachment list when it is empty and redraws both; called once after the form is
     * filled from the model.
     */
    private void setAttachments() {
        if (attach_List.size() > 0) {
            attachPhotosView.setVisibility(View.VISIBLE);
        } else {
            attachPhotosView.setVisibility(View.GONE);
        }
        if (otherAttachList.size() > 0) {
            attachOthersView.setVisibility(View.VISIBLE);
        } else {
            attachOthersView.setVisibility(View.GONE);
        }
        attachAdapter.notifyDataSetChanged();
        otherAttachDisplayAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps detailstext in step with the message field; only onTextChanged does any work.
     */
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
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, a screen_view event is logged to Firebase Analytics with
        // this screen's name and class.
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Edit Notice");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "EditNoticeFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Responses are told apart by the tag given when the request was made: "15" is the delete
        // from deletedata and "24" the update from postActivityData. Both run the queued S3
        // deletes only now, after the server has accepted the change, then close the progress
        // dialog, show a toast and pop back.
        if (requestType.equals("15")) {
            deleteDataFromS3();
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Notice Deleted");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Edit Notice");
            }
        } else if (requestType.equals("24")) {
            deleteDataFromS3();
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Notice Updated");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Edit Notice");
            }
        } else if (requestType.equals("schPrgms") || requestType.equals("staffPrgms")) {
            // Admin and staff program lists share one format. A true status replaces programsList
            // with every programname except "untagged", sorted ignoring case, and setPrograms
            // switches to the grid; a false status or bad JSON leaves the view as it was.
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                JSONObject jsonobject = (JSONObject) response;
                try {
                    boolean status = jsonobject.getBoolean("status");
                    if (status) {
                        programsList.clear();
                        JSONArray array = jsonobject.getJSONArray("details");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject programObject = array.getJSONObject(i);
                                if (!programObject.getString("programname").equals("untagged")) {
                                    programsList.add(programObject.getString("programname"));
                                }
                            }
                            Collections.sort(programsList, new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return o1.compareToIgnoreCase(o2);
                                }
                            });
                        }
                        setPrograms();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes every dialog this screen may have open so none outlives the view it was shown
        // over.
        MyProgressDialog.dismiss();
        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dataLostPop != null && dataLostPop.isShowing()) {
            dataLostPop.dismiss();
        }
        // Leaving the screen mid-recording stops the timer and releases the recorder, so the
        // microphone is not held once the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The progress dialog is closed for every failure, whichever request it was.
        MyProgressDialog.dismiss();
        // A failed delete leaves the notice in place, so its files are taken off the delete queue
        // again; a later save must not delete them.
        if (requestType.equals("15") && noticeModel.getAttachments() != null) {
            for (AttachModel model : noticeModel.getAttachments()) {
                deleteFilesList.remove(Uri.parse(model.getPath()));
            }
        }
        // Network failures show the activity's snackbar. A ServerError body is decoded as UTF-8
        // JSON and its message shown, except that status 498 calls the activity's logout with this
        // fragment; a body that is not JSON is ignored.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String result = new String(error.networkResponse.data, "utf-8");
                int status = error.networkResponse.statusCode;
                JSONObject jsonerro = new JSONObject(result);
                String message = jsonerro.getString("message");
                if (status == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Builds and sends the update request body. It reads the form, selProgramsList,
     * dataBaseImagesList, otherAttachList and s3UriList as they are at call time, which is why it
     * is called only after the last upload settles or when there is nothing to upload.
     */
    private void postActivityData() {
        JSONObject object = new JSONObject();
        try {
            object.put("title", noticeTitle.getText().toString().trim());
            object.put("details", details.getText().toString().trim());
            object.put("schoolid", currentSchool.getSchoolid());
            JSONArray programsarray = new JSONArray();
            for (int i = 0; i < selProgramsList.size(); i++) {
                programsarray.put(selProgramsList.get(i));
            }
            object.put("programs", programsarray);
            JSONArray updatedarray = new JSONArray();
            // The edit history is carried over entry by entry and a new entry is appended with the
            // current school record's _id and the current time in epoch milliseconds, so a notice
            // edited twice before ends up with three entries.
            if (noticeModel.getUpdated() != null && !noticeModel.getUpdated().isEmpty()) {
                for (Prog.Updated updated : noticeModel.getUpdated()) {
                    JSONObject updatedobject = new JSONObject();
                    updatedobject.put("updatedBy", updated.getUpdatedBy());
                    updatedobject.put("updatedTime", updated.getUpdatedTime());
                    updatedarray.put(updatedobject);
                }
            }
            JSONObject updatedObject = new JSONObject();
            updatedObject.put("updatedBy", currentSchool.get_id());
            updatedObject.put("updatedTime", new Date().getTime());
            updatedarray.put(updatedObject);
            object.put("updated", updatedarray);

            // The attachments array is rebuilt from scratch in three parts: server images still
            // kept, server PDFs and audios (http paths), and files uploaded in this save. Local
            // files whose upload failed or was skipped are therefore absent from the saved notice.
            JSONArray attachmentarray = new JSONArray();
            if (dataBaseImagesList.size() > 0) {
                for (int i = 0; i < dataBaseImagesList.size(); i++) {
                    JSONObject attachmentobject = new JSONObject();
                    attachmentobject.put("type", dataBaseImagesList.get(i).getType());
                    attachmentobject.put("path", dataBaseImagesList.get(i).getPath());
                    attachmentarray.put(attachmentobject);
                }
            }

            ArrayList<AttachModel> dataBasePdfsList = new ArrayList<>();
            if (otherAttachList.size() > 0) {
                for (int i = 0; i < otherAttachList.size(); i++) {
                    if (otherAttachList.get(i).getPath().startsWith("http") || otherAttachList.get(i).getPath().startsWith("https")) {
                        JSONObject attachmentobject = new JSONObject();
                        attachmentobject.put("type", otherAttachList.get(i).getType());
                        attachmentobject.put("path", otherAttachList.get(i).getPath());
                        attachmentarray.put(attachmentobject);
                    }
                }
            }
            if (s3UriList.size() > 0) {
                for (int i = 0; i < s3UriList.size(); i++) {
                    JSONObject attachmentobject = new JSONObject();
                    attachmentobject.put("type", s3UriList.get(i).getType());
                    attachmentobject.put("path", s3UriList.get(i).getPath());
                    attachmentarray.put(attachmentobject);
                }
            }
            object.put("attachments", attachmentarray);
            // Priority is sent as "1" or "0" and status as "Archive" or "Active", the same values
            // setDataIntially reads back.
            if (pri_check.isChecked()) {
                object.put("priority", "1");
            } else {
                object.put("priority", "0");
            }
            String status = "";
            if (isArc.isChecked()) {
                status = "Archive";
            } else {
                status = "Active";
            }
            object.put("status", status);
            // Sent as a PUT with tag "24"; offline, the progress dialog is closed and the
            // activity's snackbar is shown, or a toast when there is no activity.
            if (AppController.getInstance().haveNetworkConnection()) {
                new VolleyService(EditNoticeFragment.this).tokenBase(Request.Method.PUT, "https://api.school.example/Prod/api/" + "Edit_School_Notice_Board/" + currentSchool.getSchoolid() + "/" + noticeModel.get_id(), object, "24", userdata.getToken());
            } else {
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
     * Routes picker results by the request code each launcher used: 0 camera, 1 gallery, 2 PDF, 3
     * audio. A cancelled result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            // action cancelled
        } else if (requestCode == 2) {
            // Get the Uri of the selected file
            Uri uri = data.getData();
            if (uri != null) {
                // Only the read and write grant flags the picker actually returned are kept, and
                // the permission is made persistable so the document URI is still readable when
                // sendImagedataToS3 copies it later.
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(String.valueOf(uri));
                otherAttachList.add(attachModel);
                if (otherAttachList.size() > 0) {
                    attachOthersView.setVisibility(View.VISIBLE);
                } else {
                    attachOthersView.setVisibility(View.GONE);
                }
                otherAttachDisplayAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1) {
            // The gallery picker returns the whole selection, not just additions, so the grid is
            // rebuilt as server images plus every path in the returned map, and newImagesList is
            // rebuilt from the map alone.
            attach_List.clear();
            newImagesList.clear();
            attach_List.addAll(dataBaseImagesList);
            selGalleryMap.clear();
            selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> listImg = entry.getValue();
                    for (int i = 0; i < listImg.size(); i++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(listImg.get(i));
                        attach_List.add(attachModel);
                        newImagesList.add(attachModel);
                    }
                }
            }
            if (attach_List.size() > 0) {
                attachPhotosView.setVisibility(View.VISIBLE);
            } else {
                attachPhotosView.setVisibility(View.GONE);
            }
            attachAdapter.notifyDataSetChanged();
        } else if (requestCode == 0) {
            // On Q and later the shot was written through a MediaStore URI, so its file path is
            // only known now; below Q pickFromCamera set cameraOutputPath before launching.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils utils = new FileUtils(getActivity());
                cameraOutputPath = utils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }

            //If camera picks image successfully then the below function will run
            if (cameraOutputPath != null) {
                //If the image is from camera the only way to make it display in gallery is send scan request on its path
                scanFile(cameraOutputPath);
                // The shot is recorded under the KriyoImages key, creating that entry when absent,
                // so the next gallery pick sends it as already selected and it survives when the
                // map comes back.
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
                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);
                attach_List.add(attachModel);
                newImagesList.add(attachModel);
                if (attach_List.size() > 0) {
                    attachPhotosView.setVisibility(View.VISIBLE);
                } else {
                    attachPhotosView.setVisibility(View.GONE);
                }
                attachAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 3) {
            // Get the Uri of the selected file
            Uri uri = data.getData();
            // The audio is copied to a temp file to measure it. Size is whole megabytes after two
            // integer divisions: 10,485,759 bytes gives 10239 KB and then 9 MB, accepted;
            // 10,485,760 bytes gives 10 MB, refused with a toast.
            File file = uri != null ? FileUtils.getTempFile(getContext(), uri.toString()) : null;
            if (file != null) {
                long size = file.length() / 1024;
                String aSize = String.valueOf(size / 1024);
                int sizeMb = Integer.parseInt(aSize);
                if (sizeMb < 10) {
                    attachModel = new AttachModel();
                    attachModel.setType("audio");
                    attachModel.setPath(String.valueOf(uri));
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

    /**
     * Asks for confirmation before deleting. On OK with a connection, all of the notice's original
     * attachments are queued for S3 deletion, then a PUT with no body and tag "15" is sent;
     * notifySuccess runs the deletes and notifyError takes them off the queue. Either button
     * closes the dialog.
     */
    private void deletedata(final NoticeModel noticeModel) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.alert_delete_program);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button ok = dialog.findViewById(R.id.buttonok);
        Button exit = dialog.findViewById(R.id.buttonexit);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        if (noticeModel.getAttachments() != null && noticeModel.getAttachments().size() > 0) {
                            for (AttachModel model : noticeModel.getAttachments()) {
                                deleteFilesList.add(Uri.parse(model.getPath()));
                            }
                        }
                        MyProgressDialog.show(getActivity(), R.string.delnotice);
                        // The program name from the arguments is part of the delete path, between
                        // the school id and the notice id.
                        new VolleyService(EditNoticeFragment.this).tokenBase(Request.Method.PUT, "https://api.school.example/Prod/api/" + "Delete_notice/" + currentSchool.getSchoolid() + "/" + fromPrg + "/" + noticeModel.get_id(), null, "15", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Removes every queued object from S3, then empties the queue; nothing happens when the queue
     * is empty.
     */
    private void deleteDataFromS3() {
        if (deleteFilesList != null && deleteFilesList.size() > 0) {
            // The deletes are blocking network calls, so they run on a background thread, over a
            // copy of the list.
            final ArrayList<Uri> files = new ArrayList<>(deleteFilesList);
            new Thread(() -> {
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).getPath() != null && !files.get(i).getPath().isEmpty()) {
                        // The leading slash of the URI path is dropped, everything before the last
                        // slash is used as the bucket name and the rest as the object key: a path
                        // "/a/b/c.jpg" gives bucket "a/b" and key "c.jpg". Failures are only
                        // printed, so one failed delete does not stop the rest.
                        String fullPath = files.get(i).getPath().substring(1, files.get(i).getPath().length());
                        String bucketname = fullPath.substring(0, fullPath.lastIndexOf('/'));
                        String objectKey = fullPath.substring(fullPath.lastIndexOf('/') + 1);
                        try {
                            s3.deleteObject(bucketname, objectKey);
                        } catch (AmazonServiceException e) {
                            System.err.println(e.getErrorMessage());
                        } catch (AmazonClientException e) {
                            System.err.println(e.getMessage());
                        }
                    }
                }
            }).start();
            // The queue is cleared right after the thread starts; the thread reads only its copy,
            // so clearing does not affect the deletes in progress.
            deleteFilesList.clear();
        }
    }

    /**
     * Opens the camera only while fewer than five photos are shown. The output target is a
     * timestamped JPEG under Download/Kriyo/KriyoImages: on Q and later a MediaStore Downloads
     * row, below Q a file exposed through FileProvider. The write grant lets the camera app write
     * to that URI, and the result comes back with request code 0.
     */
    @Override
    public void pickFromCamera() {
        if (attach_List.size() < 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_" + "Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                // The inserted row's URI is kept in mCapturedImageURI so onActivityResult can
                // resolve it to a file path.
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                mCapturedImageURI = uri;
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(cameraIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent camIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File storageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                File mediaStorageDir = new File(storageDir.getAbsolutePath(), "Kriyo");
                mediaStorageDir.mkdirs();
                File subDirectory = new File(mediaStorageDir.getAbsolutePath(), "KriyoImages");
                if (!subDirectory.exists()) {
                    subDirectory.mkdirs();
                }
                File Image = new File(subDirectory, "K_" + "Img_" + new Date().getTime() + ".jpg");
                cameraOutputPath = Image.getAbsolutePath();
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri tempURI = FileProvider.getUriForFile(getActivity(),
                        "com.lorrelix.kriyoschool.fileprovider", Image);
                camIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
                mCapturedImageURI = tempURI;
                camIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(camIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Opens the multi-pick gallery with request code 1 while fewer than five photos are shown.
     */
    @Override
    public void pickFromGallery() {
        if (attach_List.size() < 5) {
            /*Check if user removed any image then remove those image list under launch key*/
            if (newImagesList.size() != 0) {
                // Before relaunching, selGalleryMap is pruned to paths still in newImagesList, so
                // photos removed from the grid are no longer preselected. Each value list is
                // walked through a copy so entries can be removed from the original, and emptied
                // keys are removed after the loop so the map is not changed while it is iterated.
                // For example {F: [x, y]} with only y still new becomes {F: [y]}.
                ArrayList<String> removeList = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> sendImagesList = new ArrayList<>();
                    sendImagesList.addAll(entry.getValue());
                    for (int i = 0; i < sendImagesList.size(); i++) {
                        boolean isMatches = false;
                        for (int j = 0; j < newImagesList.size(); j++) {
                            if (sendImagesList.get(i).equals(newImagesList.get(j).getPath())) {
                                isMatches = true;
                                break;
                            }
                        }
                        if (!isMatches) {
                            entry.getValue().remove(sendImagesList.get(i));
                            if (entry.getValue().size() == 0) {
                                removeList.add(entry.getKey());
                            }
                        }
                    }
                }
                if (removeList.size() > 0) {
                    for (String launcher : removeList) {
                        selGalleryMap.remove(launcher);
                    }
                }
            } else {
                /*if user removed all the images then the hasmap will clear*/
                if (!selGalleryMap.isEmpty()) {
                    // With no new images left, the whole selection is dropped.
                    selGalleryMap.clear();
                }
            }

            /*Intent starts here*/
            Intent bottomIntent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            // The picker gets the current selection, the five-photo cap and, as alSelCount, the
            // number of server images already attached.
            bottomIntent.putExtra("selMap", selGalleryMap);
            bottomIntent.putExtra("maxLimit", 5);
            bottomIntent.putExtra("alSelCount", dataBaseImagesList.size());
            try {
                startActivityForResult(bottomIntent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    @Override
    public void pickFromPdf() {
        // At most two PDFs, counting server and local ones. ACTION_OPEN_DOCUMENT is used because
        // it returns a URI whose permission onActivityResult can make persistable.
        if (getPdfsCount() < 2) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException ex) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
        }
    }

    @Override
    public void pickFromAudio() {
        // At most two audios, picked, recorded and saved ones together; the pick returns with
        // request code 3.
        if (getAudiosCount() < 2) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException ex) {
                AppController.getInstance().setToast("No activity found");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }

    }

    @Override
    public void pickVideoFromGallery() {

    }

    /**
     * Records an audio clip while fewer than two audios are attached. The output is a timestamped
     * M4A under Download/Kriyo/KriyoAudios, opened as a writable file descriptor on Q and later
     * and as a plain file below Q. The floating view then drives recording through its listener:
     * Start creates and starts the recorder and a one-second ticker, Stop ends both and attaches
     * the file when it is under 10 MB.
     */
    @Override
    public void recordAudio() {
        if (getAudiosCount() < 2) {
            Uri outFileUri;
            ParcelFileDescriptor fileDisc = null;
            File outFile = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_" + "Audio_" + new Date().getTime() + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                outFileUri = uri;
                try {
                    fileDisc = getActivity().getContentResolver().openFileDescriptor(outFileUri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                File storageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                File mediaStorageDir = new File(storageDir.getAbsolutePath(), "Kriyo");
                mediaStorageDir.mkdirs();
                File subDirectory = new File(mediaStorageDir.getAbsolutePath(), "KriyoAudios");
                if (!subDirectory.exists()) {
                    subDirectory.mkdirs();
                }
                outFile = new File(subDirectory.getAbsolutePath(), "K_" + "Audio_" + new Date().getTime() + ".M4A");
                outFileUri = Uri.fromFile(outFile);
            }
            // Final copies let the listener's callbacks use whichever output was prepared for this
            // API level.
            final ParcelFileDescriptor outFileDisc = fileDisc;
            final File audioOutFile = outFile;
            audioRecordFloatingView.setVisibility(View.VISIBLE);
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @Override
                public void Start() {
                    // A one-element array lets the anonymous timer increment the elapsed-second
                    // count.
                    final int[] count = {0};
                    mRecorder = new MediaRecorder();
                    // MediaRecorder requires this order: source before output format, encoder and
                    // output file after the format, and prepare before start; calling them out of
                    // order throws IllegalStateException.
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(outFileDisc.getFileDescriptor());
                    } else {
                        mRecorder.setOutputFile(audioOutFile.getAbsolutePath());
                    }
                    // The recorder is capped at 10 × 1024 × 1024 bytes of output.
                    mRecorder.setMaxFileSize(10 * 1024 * 1024);
                    try {
                        mRecorder.prepare();

                        // Long.MAX_VALUE as the length means the timer never finishes on its own;
                        // it ticks each second until Stop or onDestroyView cancels it.
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) { // adjust the milli seconds here
                            public void onTick(long millisUntilFinished) {
                                // The tick count is the elapsed seconds, shown as h:mm:ss: after
                                // 3725 ticks minutes is 62, so hours is 1, minutes 2 and seconds
                                // 5, giving "1:02:05".
                                Integer timer = ++count[0];
                                long timeSeconds = Long.valueOf(timer);
                                int minutes = ((int) timeSeconds / 60);
                                int hours = minutes / 60;
                                minutes = minutes % 60;
                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hours,
                                        minutes, timeSeconds % 60));
                            }

                            public void onFinish() {


                            }
                        };
                        timer.start();
                        mRecorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppController.getInstance().setToast("Unable to start recording");
                        // If prepare or start throws, the user is told and updateItems is called
                        // on the floating view.
                        audioRecordFloatingView.updateItems();
                    }
                }

                @Override
                public void Stop() {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // stop() throws when nothing was recorded, as when Stop follows a failed
                    // start; recorded then becomes false and the method returns after releasing
                    // the recorder and hiding the view, adding no attachment.
                    boolean recorded = true;
                    if (mRecorder != null) {
                        try {
                            mRecorder.stop();
                        } catch (RuntimeException e) {
                            //it is called before start()
                            e.printStackTrace();
                            recorded = false;
                        }
                        mRecorder.release();
                    }
                    mRecorder = null;
                    timer = null;
                    audioRecordFloatingView.setVisibility(View.GONE);
                    if (!recorded) return;
                    int sizeMb;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Size uses the same two integer divisions as a picked audio, read from
                        // the descriptor on Q and later and from the file below Q; under 10 whole
                        // MB the clip is attached as an audio with its URI as the path.
                        long filesize = outFileDisc.getStatSize() / 1024;
                        String audioSize = String.valueOf(filesize / 1024);
                        sizeMb = Integer.parseInt(audioSize);
                    } else {
                        long filesize = audioOutFile.length() / 1024;
                        String audioSize = String.valueOf(filesize / 1024);
                        sizeMb = Integer.parseInt(audioSize);
                    }
                    String sAudioUri = String.valueOf(outFileUri);
                    if (sizeMb < 10) {
                        AttachModel model = new AttachModel();
                        model.setType("audio");
                        model.setPath(sAudioUri);
                        otherAttachList.add(model);
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }
                    if (otherAttachList.size() > 0) {
                        attachOthersView.setVisibility(View.VISIBLE);
                    } else {
                        attachOthersView.setVisibility(View.GONE);
                    }
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
            });

        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }

    }

    /**
     * Confirmation shown before saving an archived notice; its OK runs the same event tracking,
     * progress dialog and upload as an unarchived submit.
     */
    public void setpopUp() {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.permission_alert_popup);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView header = dialog.findViewById(R.id.header);
        TextView txt = dialog.findViewById(R.id.txview);
        header.setText("Alert");
        txt.setText("It will be displayed below the active notices");
        Button ok = dialog.findViewById(R.id.buttonok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppController.getInstance().trackEvent("Edit notice");
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                sendImagedataToS3();
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Starts a save. Local PDFs and audios are those whose paths do not start with http; together
     * with new images they set both counters, so two new images and one local PDF give isPostData
     * and finalImages of 3. Uploads then start in order images, PDFs, audios, each with its own
     * observer; with nothing to upload the PUT goes out at once.
     */
    public void sendImagedataToS3() {
        compressfilesList.clear();
        ArrayList<AttachModel> localAttachList = new ArrayList<>();
        if (otherAttachList.size() > 0) {
            /*Collect attachments that are not uploaded yet*/
            for (int i = 0; i < otherAttachList.size(); i++) {
                if (!otherAttachList.get(i).getPath().startsWith("http") && !otherAttachList.get(i).getPath().startsWith("https")) {
                    localAttachList.add(otherAttachList.get(i));
                }
            }
        }
        isPostData = newImagesList.size() + localAttachList.size();
        finalImages = newImagesList.size() + localAttachList.size();
        if (newImagesList.size() > 0 || localAttachList.size() > 0) {
            /**Step 1 --Upload Images*/
            int progressPart = 0;
            // Images go under the school's Notices/Images folder name, which onStateChanged later
            // compares against to recognise image uploads.
            if (newImagesList.size() > 0) {/*Check for Images*/
                bNameImages = "lssplprod" + "/" + currentSchool.getSchoolid() + "/" + "Notices/Images";
                for (int i = 0; i < newImagesList.size(); i++) {
                    AttachModel notesDetails = newImagesList.get(i);
                    FileUtils utils = new FileUtils(getActivity());
                    if (notesDetails.getPath() != null) {
                        // Each image is first compressed to at most 1200 × 1200; the key is "and_"
                        // plus the current milliseconds plus the URL-encoded last path segment, so
                        // a space in a file name becomes "+".
                        String compressedImage = utils.compressImage(notesDetails.getPath(), 1200, 1200);
                        if (compressedImage != null) {
                            Uri myUri = Uri.parse(notesDetails.getPath());
                            String filePath = myUri.getLastPathSegment();
                            String attachImageName = "and_" + new Date().getTime() + URLEncoder.encode(filePath);/***URL-encode the file name**/
                            imageKey = attachImageName;
                            File file = new File(compressedImage);
                            TransferObserver imageObserver = transferUtility.upload(
                                    bNameImages,
                                    attachImageName,
                                    file
                            );
                            // Only the first queued upload of the whole save opens the progress
                            // dialog, set to 1%; progressPart then counts the queued files.
                            if (progressPart == 0) {
                                progressPart++;
                                showDialog();
                                onProgressUpdate(1);
                            }
                            // The compressed copy is kept so it can be deleted once the last
                            // upload settles.
                            compressfilesList.add(file);
                            transferObserverListener(imageObserver, bNameImages, imageKey, ++progressPart);
                        } else {
                            // A picture that cannot be compressed is skipped and both counters
                            // drop; if it was the last pending file, the save finishes here
                            // exactly as in the upload callbacks.
                            finalImages--;
                            isPostData--;
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int j = 0; j < compressfilesList.size(); j++) {
                                        compressfilesList.get(j).delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    }
                }
            }
            /**Step 1 ends**/

            /*Segregate based on Type of Media*/
            ArrayList<AttachModel> pdfsList = new ArrayList<>();
            // Local attachments are split by type so each kind uploads under its own folder name
            // and is recognised in onStateChanged by that name.
            ArrayList<AttachModel> audiosList = new ArrayList<>();
            for (AttachModel model : localAttachList) {
                if (model.getType().equals("pdf")) {
                    pdfsList.add(model);
                } else if (model.getType().equals("audio")) {
                    audiosList.add(model);
                }
            }

            /**Step 2 --Upload Pdfs*/

            if (pdfsList.size() > 0) {/*Check for Pdfs*/
                bNamePdfs = "lssplprod" + "/" + currentSchool.getSchoolid() + "/" + "Notices/Pdfs";
                for (int i = 0; i < pdfsList.size(); i++) {
                    AttachModel attachModel = pdfsList.get(i);
                    // PDFs are uploaded from a temp copy of the content URI; the key puts "CHECK"
                    // between the timestamp and the file name.
                    File pdffile = FileUtils.getTempFile(getContext(), attachModel.getPath());
                    if (pdffile != null) {
                        String attachImageName = "and_" + new Date().getTime() + "CHECK" + pdffile.getName();
                        imageKey = attachImageName;
                        TransferObserver imageObserver = transferUtility.upload(
                                bNamePdfs,
                                attachImageName,
                                pdffile
                        );
                        if (progressPart == 0) {
                            progressPart++;
                            showDialog();
                            onProgressUpdate(1);
                        }
                        transferObserverListener(imageObserver, bNamePdfs, imageKey, ++progressPart);
                    } else {
                        // A PDF that cannot be copied is skipped and isPostData drops; when it was
                        // the last pending file the save finishes here.
                        isPostData--;
                        if (isPostData == 0) {
                            finalImages--;
                            if (getActivity() != null) {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }
                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    compressfilesList.get(j).delete();
                                }
                                AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                postActivityData();
                            }
                        }
                    }
                }
            }
            /**Step 2 ends**/

            /**Step 3 --Upload Audios*/

            if (audiosList.size() > 0) {/*Check for Audios*/
                bNameAudios = "lssplprod" + "/" + currentSchool.getSchoolid() + "/" + "Notices/Audios";
                for (int i = 0; i < audiosList.size(); i++) {
                    AttachModel attachModel = audiosList.get(i);
                    FileUtils utils = new FileUtils(getActivity());
                    // Audios are uploaded from their resolved file path, with commas removed from
                    // the file name used in the key.
                    String filePath = utils.getAudioRealPathFromURI(attachModel.getPath());
                    File file;
                    if (filePath != null) {
                        file = new File(filePath);
                        Uri myUri = Uri.parse(filePath);
                        String filename = myUri.getLastPathSegment().replace(",", "");
                        String attachImageName = "and_" + new Date().getTime() + "CHECK" + filename;
                        imageKey = attachImageName;
                        TransferObserver imageObserver = transferUtility.upload(
                                bNameAudios,
                                attachImageName,
                                file
                        );
                        if (progressPart == 0) {
                            progressPart++;
                            showDialog();
                            onProgressUpdate(1);
                        }
                        transferObserverListener(imageObserver, bNameAudios, imageKey, ++progressPart);
                    } else {
                        // An audio whose path cannot be resolved is skipped the same way,
                        // finishing the save when it was the last pending file.
                        isPostData--;
                        if (isPostData == 0) {
                            finalImages--;
                            if (getActivity() != null) {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }
                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    compressfilesList.get(j).delete();
                                }
                                AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                postActivityData();
                            }
                        }
                    }
                }
            }
            /**Step 3 ends**/
        }
        /*If no images available,directly push the data into api*/
        else {
            // With no new images and no local files, the kept attachments are posted straight
            // away.
            postActivityData();
        }
    }

    /**
     * Attaches progress and completion handling to one upload. key is the folder name the file
     * went to and tells onStateChanged which type to record; typeKey is the object key used to
     * build the file's URL.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final String typeKey, final int sended) {

        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onError(int id, Exception e) {
                // A failed upload is counted as settled but adds no URL, so the file is left out
                // of the post and the toast counts only successful uploads.
                isPostData--;
                if (isPostData == 0) {
                    if (getActivity() != null) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int j = 0; j < compressfilesList.size(); j++) {
                            compressfilesList.get(j).delete();
                        }
                        AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                        postActivityData();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                if (bytesTotal != 0) {
                    // Each file owns an equal share of 100 and completed files fill their shares;
                    // the current file's bytes spread over what remains. With finalImages 4 and
                    // one file done, divider is 25, forCompletedFile 25 and progress 75; halfway
                    // through the next file total is 37, showing 62%.
                    int divider = (100 / finalImages);
                    int forCompletedFile = (divider * s3UriList.size());
                    int progress = (100 - forCompletedFile);
                    int total = (int) ((float) bytesCurrent / bytesTotal * progress);
                    if (total != 100)
                        onProgressUpdate(forCompletedFile + total);
                }
            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on; the folder name passed in picks the attachment type,
                // so the three folder fields must still hold the values set in sendImagedataToS3.
                if (state.name().equals("COMPLETED")) {
                    if (key.equals(bNameImages)) {
                        // getResourceUrl gives the object's URL, which becomes the attachment path
                        // saved with the notice and later parsed by deleteDataFromS3.
                        image = s3.getResourceUrl(bNameImages, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("image");
                            s3UriList.add(attachModel);
                            // The bar jumps to the filled shares: with finalImages 3 and two
                            // completed, 100 / 3 is 33 and the bar shows 66.
                            onProgressUpdate(100 / finalImages * s3UriList.size());
                            isPostData--;
                            // The upload that brings isPostData to zero closes the progress
                            // dialog, deletes the compressed copies, reports the uploaded count
                            // and sends the PUT.
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int j = 0; j < compressfilesList.size(); j++) {
                                        compressfilesList.get(j).delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postActivityData();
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
                            onProgressUpdate(100 / finalImages * s3UriList.size());
                            isPostData--;
                            if (isPostData == 0) {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }
                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    compressfilesList.get(j).delete();
                                }
                                if (getActivity() != null) {
                                    AppController.getInstance().setToast(s3UriList.size() + " files uploaded");
                                    postActivityData();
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
                            onProgressUpdate(100 / finalImages * s3UriList.size());
                            isPostData--;
                            if (isPostData == 0) {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }
                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    compressfilesList.get(j).delete();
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
        });
    }

    /**
     * Drops a removed photo from the list it came from. A server image is removed from
     * dataBaseImagesList and its path queued for S3 deletion; a new image is removed from
     * newImagesList, so it is neither uploaded nor preselected in the next gallery pick.
     */
    private void containsRemoveList(AttachModel attachModel) {
        if (dataBaseImagesList.size() > 0) {
            for (int i = 0; i < dataBaseImagesList.size(); i++) {
                if (dataBaseImagesList.get(i).getPath().equals(attachModel.getPath())) {
                    dataBaseImagesList.remove(i);
                    deleteFilesList.add(Uri.parse(attachModel.getPath()));
                    break;
                }
            }
        }
        if (newImagesList.size() > 0) {
            for (int i = 0; i < newImagesList.size(); i++) {
                if (newImagesList.get(i).getPath().equals(attachModel.getPath())) {
                    newImagesList.remove(i);
                }
            }
        }
    }

    /**
     * Creates the upload progress dialog: horizontal, 0 to 100, not cancelable, with the number
     * format cleared so only the percentage shows.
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
     * Ignored until showDialog has created the dialog.
     */
    private void onProgressUpdate(int currentprogress) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(currentprogress);
        }
    }

    /* Invoke the method using the overall path*/
    private void scanFile(String path) {

        // The media scanner indexes the new camera file so gallery apps list it; completion is not
        // awaited.
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Counts PDFs in otherAttachList, server and local alike, for the two-PDF limit in
     * pickFromPdf.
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
     * Counts audios in otherAttachList, picked, recorded or already saved, for the two-audio
     * limit.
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

    private void setprogramsToList() {
        getProgramsApi();
    }

    /**
     * Admins fetch the school's whole program list and others only the programs for their own
     * staff record; both tags are handled alike in notifySuccess. Offline, only the snackbar is
     * shown.
     */
    private void getProgramsApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                if (currentSchool.isAdmin()) {
                    new VolleyService(EditNoticeFragment.this).tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/" + "Programs_List/" + currentSchool.getSchoolid(), null, "schPrgms", userdata.getToken());
                } else {
                    new VolleyService(EditNoticeFragment.this).tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/" + "Specific_Staff_Programs/" + currentSchool.getSchoolid() + "/" + currentSchool.get_id(), null, "staffPrgms", userdata.getToken());
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }
}
