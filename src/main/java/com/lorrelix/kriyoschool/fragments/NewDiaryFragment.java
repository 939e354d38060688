/*
 * Builds a diary post for a set of children and hands it to a local outbox for background upload.
 * onCreate reads the fragment arguments, which can prefill children, communication type, like and
 * comment options, notify choice, message and existing attachments. onViewCreated then binds views
 * and listeners. Attachments arrive through the SelectAttachmentsType callbacks and
 * onActivityResult, and land in four shared lists: new local images, already-remote images, their
 * union for display, and non-image files. On Done, postActivityData turns the form into JSON,
 * stores it as a DatabasePostModel and starts FileUploadManager. Other screens feed results back
 * through setData, setDataChiled and setTemplate.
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.ProgramChiledAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.filesUploadTasks.FileUploadManager;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.NewAttachModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;

import java.io.File;
import java.io.FileNotFoundException;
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
 * Passes itself to SelectAttachmentsClass as the receiver of attachment choices. Each pick method
 * starts a picker with a request code, and onActivityResult handles it: 0 camera, 1 multi-image
 * gallery, 2 PDF, 3 audio pick, 4 video pick.
 */
public class NewDiaryFragment extends Fragment implements SelectAttachmentsType {

    private Button doneButton;
    private MaterialButton pickTemplate, updateChildBtn,updateComTypeBtn;
    Userdata.Details currentSchool;
    Userdata userdata;
    /**
     * Flat list of selected children, built from stdMap with duplicates removed by id.
     * setChildData sorts it by first name, and the child grid adapter shows it.
     */
    private ArrayList<SummaryChiledModel> selChildsList = new ArrayList<>();
    /**
     * Program name mapped to the children chosen in that program. The keys become "programname"
     * entries in the posted JSON. A child listed under two programs appears under both there, even
     * though it appears once in selChildsList.
     */
    HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<>();

    private LinearLayout rbLikeLay, rbLikeViewLay, rbCommentLay, rbCommentViewLay, rbNotifyMeLay, rbNotifyStaffLay, rbNotifyStaffAdminLay;
    private RadioButton rbLike, rbLikeView, rbComment, rbCommentView, rbNotifyMe, rbNotifyStaff, rbNotifyStaffAdmin;
    private ImageView attachIcon, selChildIcon, childArrow;
    private TextView tvchildEmpty, tvComTypeEmpty, selComType, tvSelChildCount, selChildHeader, txComTypeHeader, txMsgHeader;

    private EditText etMessage;
    /**
     * Trimmed copy of the message box, refreshed on every edit by the TextWatcher in initView, so
     * setTemplate can append to whatever the user has typed.
     */
    String detailstext = null;

    private RecyclerView rvChildsView, attachPhotosView;
    private ProgramChiledAdapter displaySelChildAdapter;

    /**
     * Images picked in this session from the gallery or camera. Only these are turned into
     * NewAttachModel upload entries with the images bucket path.
     */
    public ArrayList<AttachModel> attach_List = new ArrayList<>();
    /**
     * Images passed in through the "attachments" argument. Their paths go into the JSON unchanged,
     * with no upload, and their count is sent to the gallery picker as "alSelCount".
     */
    public ArrayList<AttachModel> dataBaseImagesList = new ArrayList<>();
    /**
     * Everything the photo grid shows: dataBaseImagesList plus attach_List. Its size is what the
     * five-photo cap in pickFromCamera and pickFromGallery checks.
     */
    private ArrayList<AttachModel> totalImagesList = new ArrayList<>();
    /**
     * Uris of attachments the user removed. Removed images are always added here, and removed
     * non-image files only when their path starts with "http".
     */
    public ArrayList<Uri> deleteFilesList = new ArrayList<>();

    private NewSelectPhotosDisplayAdapter attachAdapter;
    private AttachModel attachModel;
    /**
     * Output Uri handed to the camera app. On Android Q and later, onActivityResult for request 0
     * resolves it back to a file path.
     */
    private Uri mCapturedImageURI;
    private RecyclerView attachOthersView;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    /**
     * Null means likes are off. Otherwise holds "L", "LV" or "LC" from the arguments, and the
     * radio handlers set only "L" or "LV".
     */
    private String likeValues;
    /**
     * Null means comments are off. Otherwise holds "C", "CV" or "CC" from the arguments, and the
     * radio handlers set only "C" or "CV".
     */
    private String commentValues;
    private String comType;
    /**
     * Identifier from the arguments, sent as "ObjectId" only on the path taken when the fragment
     * has arguments.
     */
    private String objID = null;

    /**
     * "-1" means no notification. "0", "1" and "2" match the notify-me, notify-staff and
     * notify-staff-admin radios. It can be anything but "-1" only while likes or comments are on.
     */
    private String diaryNotifyTeam = "-1";

    Shared sp = new Shared();

    /**
     * Gallery selection, keyed by folder name, holding file paths. It is sent to the picker as
     * "selMap" and replaced by the map the picker returns. Camera shots are added under
     * "KriyoImages" so the picker sees them as selected.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();

    private AudioRecordFloatingView audioRecordFloatingView;
    /**
     * Live recorder while an audio recording runs. Stop in the record listener and onPause both
     * release it and set it to null.
     */
    private MediaRecorder mRecorder;
    private CountDownTimer timer;
    /**
     * Camera target path. Below Android Q, pickFromCamera sets it before launching the camera; on
     * Q and later, onActivityResult derives it from mCapturedImageURI.
     */
    private String cameraOutputPath;

    /**
     * PDF, audio and video attachments, both remote and local. The per-type counters read this
     * list to enforce their limits.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    /**
     * HTML snippet appended to the three section headers and rendered by Html.fromHtml as a
     * coloured required-field star.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Loads the user and current school from shared preferences. currentSchool supplies the
        // teacher id, school id and first name that postActivityData puts into every post.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        Bundle bundle = this.getArguments();
        if (bundle != null) {

            // The "selStdList" argument is a serializable map from program name to children,
            // copied into stdMap so later edits do not write into the bundle's map.
            stdMap.putAll(((HashMap<String, ArrayList<SummaryChiledModel>>) bundle.getSerializable("selStdList")));

            // Flattens the map into selChildsList, using MainActivity.contains3 to skip ids
            // already added. For example, program A with children 1 and 2 plus program B with 2
            // and 3 gives the list 1, 2, 3. The first child is added without a lookup because the
            // list is empty.
            for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
                for (SummaryChiledModel chiledModel : entry.getValue()) {
                    if (selChildsList.isEmpty()) {
                        selChildsList.add(chiledModel);
                    } else {
                        if (!((MainActivity) getActivity()).contains3(selChildsList, chiledModel.getId())) {
                            selChildsList.add(chiledModel);
                        }
                    }
                }
            }

            comType=bundle.getString("selComType");

            if (bundle.containsKey("diarySubaction")) {
                String action = bundle.getString("diarySubaction");
                // The sub-action string is comma separated. For example, "L,CV" sets likeValues to
                // "L" and commentValues to "CV". Unknown tokens are ignored, and a later token of
                // the same kind overwrites an earlier one.
                String[] items = action.split(",");
                if (items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        String type = items[i];
                        switch (type) {
                            case "L":
                                likeValues = "L";
                                break;
                            case "C":
                                commentValues = "C";
                                break;
                            case "LV":
                                likeValues = "LV";
                                break;
                            case "CV":
                                commentValues = "CV";
                                break;
                            case "LC":
                                likeValues = "LC";
                                break;
                            case "CC":
                                commentValues = "CC";
                                break;
                        }
                    }
                }
            }

            if (bundle.containsKey("details")) {
                detailstext = bundle.getString("details");
            }

            // Existing attachments are split by type. Images go to both the display list and
            // dataBaseImagesList, so they are posted as remote paths and count toward the photo
            // cap. Every other type goes to otherAttachList.
            if (bundle.containsKey("attachments")) {
                ArrayList<AttachModel> attachModelList = bundle.getParcelableArrayList("attachments");
                for (AttachModel model : attachModelList) {
                    if (model.getType().equals("image")) {
                        totalImagesList.add(model);
                        dataBaseImagesList.add(model);
                    } else {
                        otherAttachList.add(model);
                    }
                }
            }

            if (bundle.containsKey("diaryNotifyTeam")) {
                diaryNotifyTeam = bundle.getString("diaryNotifyTeam");
            }
            // Stays null when the key is absent. It is still written as "ObjectId" on the argument
            // path.
            objID = bundle.getString("objID");

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_diary_new_screen_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        ((MainActivity) getActivity()).center_title1.setText("Diary");
        // Must run before anything below, because every view, adapter and listener used afterwards
        // is looked up or created here.
        initView(view);

        // Shows the children taken from the arguments, or the empty state, and sets the add or
        // edit label on the children button.
        setChildData();

        // Mirrors setData: with a type, shows it and offers "edit"; without one, shows the empty
        // text and offers "add".
        if (comType != null) {
            selComType.setText(comType);
            selComType.setVisibility(View.VISIBLE);
            tvComTypeEmpty.setVisibility(View.GONE);
            updateComTypeBtn.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            updateComTypeBtn.setText("edit");
        } else {
            selComType.setVisibility(View.GONE);
            tvComTypeEmpty.setVisibility(View.VISIBLE);
            updateComTypeBtn.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            updateComTypeBtn.setText("add");
        }

        // "LV" checks the like-view radio. Any other non-null value, including "LC", checks the
        // plain like radio, while likeValues keeps the value it came with until the user taps a
        // like radio.
        if (likeValues != null) {
            if (likeValues.equals("LV")) {
                rbLikeView.setChecked(true);
            } else {
                rbLike.setChecked(true);
            }
        }
        // Same mapping for comments: "CV" checks comment-view, and "C" or "CC" check the plain
        // comment radio.
        if (commentValues != null) {
            if (commentValues.equals("CV")) {
                rbCommentView.setChecked(true);
            } else {
                rbComment.setChecked(true);
            }
        }

        // Values outside "-1" to "2" match no case, so all three notify radios keep their layout
        // defaults.
        switch (diaryNotifyTeam) {
            case "0":
                rbNotifyMe.setChecked(true);
                break;
            case "1":
                rbNotifyStaff.setChecked(true);
                break;
            case "2":
                rbNotifyStaffAdmin.setChecked(true);
                break;
            case "-1":
                rbNotifyMe.setChecked(false);
                rbNotifyStaff.setChecked(false);
                rbNotifyStaffAdmin.setChecked(false);
                break;
        }

        // Prefills the message only with non-empty argument text. Setting it also fires the
        // TextWatcher, which keeps detailstext in sync.
        if (detailstext != null) {
            if(detailstext.isEmpty()==false) {
                etMessage.setText(detailstext);
            }
        }

        // Hides each attachment list when it is empty, so a fresh post shows no empty grids.
        if(totalImagesList.size()>0){
            attachPhotosView.setVisibility(View.VISIBLE);
        }else {
            attachPhotosView.setVisibility(View.GONE);
        }

        if(otherAttachList.size()>0){
            attachOthersView.setVisibility(View.VISIBLE);
        }else {
            attachOthersView.setVisibility(View.GONE);
        }

        attachAdapter.notifyDataSetChanged();
        otherAttachDisplayAdapter.notifyDataSetChanged();

        updateChildBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the current program map to the selection screen so the current choices
                // start out selected. setDataChiled takes a replacement map and rebuilds the list.
                Bundle bundle = new Bundle();
                bundle.putSerializable("stdMap", stdMap);
                ActivitiesSelChildParentFrag parentFrag = new ActivitiesSelChildParentFrag();
                parentFrag.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(parentFrag);
            }
        });

        updateComTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection screen works with lists, so the single type is wrapped in a list
                // of zero or one items. setData reads back only the first element.
                ArrayList<String> selComtypesList= new ArrayList<>();
                if(comType!=null){
                    selComtypesList.add(comType);
                }
                ActivitiesTagsSelection comTypeView = new ActivitiesTagsSelection();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("itemsList", selComtypesList);
                bundle.putString("activity", "Diary");
                comTypeView.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(comTypeView);
            }
        });

        attachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the attachment chooser anchored to the tapped icon, with this fragment as
                // the callback target for camera, gallery, PDF, audio, recording and video.
                new SelectAttachmentsClass().setViewAt(getActivity(), v, 0, NewDiaryFragment.this);
            }
        });

        pickTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the template list. setTemplate is the entry that puts a chosen template
                // into the message box.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).replaceFragment(new SelectDiaryTemplatesScreen());
            }
        });

        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        selChildHeader.setOnClickListener(new View.OnClickListener() {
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

        // Like and like-view behave as one toggle group. Tapping the checked option clears both
        // and sets likeValues to null; if comments are also off, the notify choice is reset to
        // "-1" because notifications need likes or comments. Tapping the other option selects it
        // alone and sets "L".
        rbLikeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbLike.isChecked()) {
                    rbLike.setChecked(false);
                    rbLikeView.setChecked(false);
                    likeValues = null;
                    if (commentValues == null) {
                        diaryNotifyTeam = "-1";
                        rbNotifyMe.setChecked(false);
                        rbNotifyStaff.setChecked(false);
                        rbNotifyStaffAdmin.setChecked(false);
                    }
                } else {
                    rbLike.setChecked(true);
                    rbLikeView.setChecked(false);
                    likeValues = "L";
                }
            }
        });
        // Same as the like handler but selects "LV". Either like option being checked counts as
        // checked here, since both clear together.
        rbLikeViewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbLikeView.isChecked()) {
                    rbLikeView.setChecked(false);
                    rbLike.setChecked(false);
                    likeValues = null;
                    if (commentValues == null) {
                        diaryNotifyTeam = "-1";
                        rbNotifyMe.setChecked(false);
                        rbNotifyStaff.setChecked(false);
                        rbNotifyStaffAdmin.setChecked(false);
                    }
                } else {
                    rbLikeView.setChecked(true);
                    rbLike.setChecked(false);
                    likeValues = "LV";
                }
            }
        });
        // Comment and comment-view form a second toggle group. Turning comments off also resets
        // the notify choice when likes are off too. Turning them on sets "C".
        rbCommentLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbComment.isChecked()) {
                    rbComment.setChecked(false);
                    rbCommentView.setChecked(false);
                    commentValues = null;
                    if (likeValues == null) {
                        diaryNotifyTeam = "-1";
                        rbNotifyMe.setChecked(false);
                        rbNotifyStaff.setChecked(false);
                        rbNotifyStaffAdmin.setChecked(false);
                    }
                } else {
                    rbComment.setChecked(true);
                    rbCommentView.setChecked(false);
                    commentValues = "C";
                }
            }
        });
        // Selects "CV" exclusively, or clears both comment options. As elsewhere, notify resets
        // only when likeValues is also null.
        rbCommentViewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rbCommentView.isChecked()) {
                    rbCommentView.setChecked(false);
                    rbComment.setChecked(false);
                    commentValues = null;
                    if (likeValues == null) {
                        diaryNotifyTeam = "-1";
                        rbNotifyMe.setChecked(false);
                        rbNotifyStaff.setChecked(false);
                        rbNotifyStaffAdmin.setChecked(false);
                    }
                } else {
                    rbCommentView.setChecked(true);
                    rbComment.setChecked(false);
                    commentValues = "CV";
                }
            }
        });

        // All three notify handlers share one pattern. With likes and comments both off, they
        // force "-1" and show a toast. Tapping the checked option clears it to "-1". Otherwise the
        // tapped option becomes the only one checked, with "0", "1" or "2" respectively.
        rbNotifyMeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeValues == null && commentValues == null) {
                    rbNotifyMe.setChecked(false);
                    rbNotifyStaff.setChecked(false);
                    rbNotifyStaffAdmin.setChecked(false);
                    diaryNotifyTeam = "-1";
                    AppController.getInstance().setToast("You need to enable Likes or Comments to turn ON notifications");
                } else if (rbNotifyMe.isChecked()) {
                    rbNotifyMe.setChecked(false);
                    rbNotifyStaff.setChecked(false);
                    rbNotifyStaffAdmin.setChecked(false);
                    diaryNotifyTeam = "-1";
                } else {
                    rbNotifyMe.setChecked(true);
                    rbNotifyStaff.setChecked(false);
                    rbNotifyStaffAdmin.setChecked(false);
                    diaryNotifyTeam = "0";
                }

            }
        });

        rbNotifyStaffLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeValues == null && commentValues == null) {
                    rbNotifyMe.setChecked(false);
                    rbNotifyStaff.setChecked(false);
                    rbNotifyStaffAdmin.setChecked(false);
                    diaryNotifyTeam = "-1";
                    AppController.getInstance().setToast("You need to enable Likes or Comments to turn ON notifications");
                } else if (rbNotifyStaff.isChecked()) {
                    rbNotifyMe.setChecked(false);
                    rbNotifyStaff.setChecked(false);
                    rbNotifyStaffAdmin.setChecked(false);
                    diaryNotifyTeam = "-1";
                } else {
                    rbNotifyMe.setChecked(false);
                    rbNotifyStaff.setChecked(true);
                    rbNotifyStaffAdmin.setChecked(false);
                    diaryNotifyTeam = "1";
                }
            }
        });

        rbNotifyStaffAdminLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeValues == null && commentValues == null) {
                    rbNotifyMe.setChecked(false);
                    rbNotifyStaff.setChecked(false);
                    rbNotifyStaffAdmin.setChecked(false);
                    diaryNotifyTeam = "-1";
                    AppController.getInstance().setToast("You need to enable Likes or Comments to turn ON notifications");
                } else if (rbNotifyStaffAdmin.isChecked()) {
                    rbNotifyMe.setChecked(false);
                    rbNotifyStaff.setChecked(false);
                    rbNotifyStaffAdmin.setChecked(false);
                    diaryNotifyTeam = "-1";
                } else {
                    rbNotifyMe.setChecked(false);
                    rbNotifyStaff.setChecked(false);
                    rbNotifyStaffAdmin.setChecked(true);
                    diaryNotifyTeam = "2";
                }
            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: at least one child, then a communication type, then a non-blank
                // message. The first failing check shows its own toast, and nothing is posted.
                if (selChildsList.size() != 0) {
                    if (comType != null) {
                        if (etMessage.getText().toString().trim().length() != 0) {

                            AppController.getInstance().trackEvent(" Diary Activity Post");

                            // Shown before posting. It is dismissed when there is no network and
                            // in onDestroyView after the screen is popped.
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            postActivityData();
                        } else {
                            AppController.getInstance().setToast("Enter Communication details");
                        }
                    } else {
                        AppController.getInstance().setToast("Select Communication Type");
                    }
                } else {
                    AppController.getInstance().setToast("Select atleast one Child");
                }

            }
        });
    }

    private void postActivityData() {
        // Builds the JSON body, collects the files that still need uploading, then stores both as
        // one DatabasePostModel. Remote attachments go straight into the JSON, while local files
        // travel as NewAttachModel entries. Each entry carries a bucket path made of a fixed
        // prefix, the school id and a type folder.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("activityname", "Diary");
            jsonObject.put("details", etMessage.getText().toString().trim());
            jsonObject.put("teacherid", currentSchool.get_id());
            jsonObject.put("schoolid", currentSchool.getSchoolid());

            jsonObject.put("typeofcommunication", comType);

            // Assignment posts carry an empty "diaryTag" array, and other types omit the key.
            if (comType.equals("Assignment")) {
                JSONArray jsonArray1 = new JSONArray();
                jsonObject.put("diaryTag", jsonArray1);
            }

            JSONArray attachJsonArray = new JSONArray();
            // Images from the arguments are already remote, so their type and path are posted as
            // they are.
            if (dataBaseImagesList.size() > 0) {
                for (int i = 0; i < dataBaseImagesList.size(); i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type", dataBaseImagesList.get(i).getType());
                    jsonObject1.put("path", dataBaseImagesList.get(i).getPath());
                    attachJsonArray.put(jsonObject1);
                }
            }

            // local attachments still need uploading; remote ones go straight into the JSON
            ArrayList<AttachModel> attachModelArrayList = new ArrayList<>();

            // A path starting with "http" counts as already uploaded. Anything else, such as a
            // content Uri or a file path, goes to attachModelArrayList for upload.
            if (otherAttachList.size() > 0) {
                for (int i = 0; i < otherAttachList.size(); i++) {
                    if (otherAttachList.get(i).getPath().startsWith("http") || otherAttachList.get(i).getPath().startsWith("https")) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("type", otherAttachList.get(i).getType());
                        jsonObject1.put("path", otherAttachList.get(i).getPath());
                        attachJsonArray.put(jsonObject1);
                    } else {
                        attachModelArrayList.add(otherAttachList.get(i));
                    }
                }
            }

            // The "attachments" key is present only when at least one remote attachment exists.
            // Locally picked files are not in this array.
            if (attachJsonArray.length() > 0) {
                jsonObject.put("attachments", attachJsonArray);
            }

            // One object per program, with its name and child ids, for example
            // {"programname":"A","students":[1,2]}. It is built from stdMap, not from the
            // de-duplicated list.
            JSONArray childList = new JSONArray();
            for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("programname", entry.getKey());

                JSONArray chidsIDList = new JSONArray();
                ArrayList<SummaryChiledModel> cList = entry.getValue();
                for (SummaryChiledModel summaryChiledModel : cList) {
                    chidsIDList.put(summaryChiledModel.getId());
                }
                jsonObject1.put("students", chidsIDList);
                childList.put(jsonObject1);
            }
            jsonObject.put("studentdetails", childList);

            String diaryAction = null;
            String diarySubAction = null;

            // Both options on gives "Like & Comment" with sub-action "L,CV", for example. Only one
            // gives "Like" or "Comment" with its own value. With both off, the two locals stay
            // null.
            if (likeValues != null && commentValues != null) {
                diaryAction = "Like & Comment";
                diarySubAction = likeValues + "," + commentValues;
            } else if (likeValues != null) {
                diaryAction = "Like";
                diarySubAction = likeValues;
            } else if (commentValues != null) {
                diaryAction = "Comment";
                diarySubAction = commentValues;
            }

            // In org.json, putting a null value removes the key, so with likes and comments both
            // off neither "diaryAction" nor "diarySubAction" is sent.
            jsonObject.put("diaryAction", diaryAction);

            jsonObject.put("diarySubAction", diarySubAction);

            // "-1" becomes a null put, which leaves "DiaryNotifyTeam" out of the body. Any other
            // value is sent as a string.
            if (diaryNotifyTeam.equals("-1")) {
                jsonObject.put("DiaryNotifyTeam", null);
            } else {
                jsonObject.put("DiaryNotifyTeam", diaryNotifyTeam);
            }

            ArrayList<NewAttachModel> newAttachArrayList = new ArrayList<>();

            // Each new gallery or camera image is queued with the Images folder of the school's
            // bucket path.
            for (int i = 0; i < attach_List.size(); i++) {
                AttachModel attachModel = attach_List.get(i);
                NewAttachModel newAttachModel = new NewAttachModel();
                newAttachModel.setPath(attachModel.getPath());
                newAttachModel.setType(attachModel.getType());
                newAttachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Images");
                newAttachArrayList.add(newAttachModel);
            }

            // Local non-image files are queued by type. "video" goes to Videos, "pdf" to Pdfs, and
            // every other type, which here means audio, goes to Audios.
            for (int i = 0; i < attachModelArrayList.size(); i++) {
                AttachModel model = attachModelArrayList.get(i);
                if (model.getType().equals("video")) {
                    NewAttachModel modelVideo = new NewAttachModel();
                    modelVideo.setType("video");
                    modelVideo.setPath(model.getPath());
                    modelVideo.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Videos");
                    newAttachArrayList.add(modelVideo);
                } else {
                    NewAttachModel newAttachModel = new NewAttachModel();
                    newAttachModel.setType(model.getType());
                    newAttachModel.setPath(model.getPath());


                    if (model.getType().equals("pdf")) {
                        newAttachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Pdfs");
                    } else {
                        newAttachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Audios");
                    }
                    newAttachArrayList.add(newAttachModel);
                }
            }

            // Without a connection nothing is stored, and the user only sees MainActivity's
            // snackbar, so the form stays as it was.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // The argument path adds "ObjectId" and "teachername", labels the record "Diary
                // update", and pops with "Diary Edit". Without arguments the record is "Diary" and
                // pops with "SinglePop".
                if (getArguments() != null) {
                    jsonObject.put("ObjectId", objID);
                    jsonObject.put("teachername", currentSchool.getFirstname());
                    // Record id is "and_", the teacher id, an underscore and the current epoch
                    // milliseconds. For example, teacher "t1" at 1000 ms gives "and_t1_1000".
                    String uid = "and_" + currentSchool.get_id() + "_" + String.valueOf(new Date().getTime());
                    DatabasePostModel databasePostModel = new DatabasePostModel();
                    databasePostModel.setUid(uid);
                    databasePostModel.setJsonString(jsonObject.toString());
                    databasePostModel.setAttachments(newAttachArrayList);
                    databasePostModel.setActCount(1);
                    databasePostModel.setNotiID(new Date().getTime());
                    databasePostModel.setActName("Diary update");
                    databasePostModel.setTeacherName(currentSchool.getFirstname());
                    // The record is inserted before FileUploadManager starts, so the upload works
                    // from a stored entry.
                    DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(databasePostModel);
                    FileUploadManager.startUpload(databasePostModel, getContext().getApplicationContext());
                    if (newAttachArrayList.size() > 0) {
                        AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                    }
                    ((MainActivity) getActivity()).safelyPopUpTransact("Diary Edit");
                } else {
                    String uid = "and_" + currentSchool.get_id() + "_" + String.valueOf(new Date().getTime());
                    DatabasePostModel databasePostModel = new DatabasePostModel();
                    databasePostModel.setUid(uid);
                    databasePostModel.setJsonString(jsonObject.toString());
                    databasePostModel.setAttachments(newAttachArrayList);
                    databasePostModel.setActCount(1);
                    databasePostModel.setNotiID(new Date().getTime());
                    databasePostModel.setActName("Diary");
                    databasePostModel.setTeacherName(currentSchool.getFirstname());
                    DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(databasePostModel);
                    FileUploadManager.startUpload(databasePostModel, getContext().getApplicationContext());
                    if (newAttachArrayList.size() > 0) {
                        AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                    }
                    ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
                }

            } else {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            // A JSON failure only logs, so nothing is stored or popped.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no children are selected. Rotation 270 marks the grid as expanded and 0 as
     * collapsed, matching the state setChildData leaves.
     */
    private void expandOrCollapseChildsView() {
        if (selChildsList.size() > 0) {
            if (rvChildsView.getVisibility() == View.VISIBLE) {
                rvChildsView.setVisibility(View.GONE);
                childArrow.setRotation(0);
            } else {
                rvChildsView.setVisibility(View.VISIBLE);
                childArrow.setRotation(270);
            }
        }
    }

    private void initView(View v) {


        doneButton = (Button) v.findViewById(R.id.done_btn);
        pickTemplate = v.findViewById(R.id.btn_pick_template);
        updateChildBtn  = v.findViewById(R.id.btn_add_child);
        updateComTypeBtn  = v.findViewById(R.id.btn_add_com);

        rbLikeLay = (LinearLayout) v.findViewById(R.id.rb_like_lay);
        rbLikeViewLay = (LinearLayout) v.findViewById(R.id.rb_like_view_lay);
        rbCommentLay = (LinearLayout) v.findViewById(R.id.rb_comment_lay);
        rbCommentViewLay = (LinearLayout) v.findViewById(R.id.rb_comment_view_lay);
        rbNotifyMeLay = (LinearLayout) v.findViewById(R.id.rb_notify_me_lay);
        rbNotifyStaffLay = (LinearLayout) v.findViewById(R.id.rb_notify_staff_lay);
        rbNotifyStaffAdminLay = (LinearLayout) v.findViewById(R.id.rb_notify_staff_admin_lay);

        etMessage = (EditText) v.findViewById(R.id.message_txt);

        attachIcon = (ImageView) v.findViewById(R.id.attach_icon);
        tvchildEmpty = (TextView) v.findViewById(R.id.no_child_text);
        tvComTypeEmpty = (TextView) v.findViewById(R.id.no_com_text);
        rvChildsView = (RecyclerView) v.findViewById(R.id.sel_childs_view);
        selComType = (TextView) v.findViewById(R.id.com_type_text);
        audioRecordFloatingView = v.findViewById(R.id.audio_record_view);
        // Hidden until recordAudio shows it, and hidden again by its cancel and Stop callbacks.
        audioRecordFloatingView.setVisibility(View.GONE);

        rbLike = (RadioButton) v.findViewById(R.id.rb_like);
        rbLikeView = (RadioButton) v.findViewById(R.id.rb_like_view);
        rbComment = (RadioButton) v.findViewById(R.id.rb_comment);
        rbCommentView = (RadioButton) v.findViewById(R.id.rb_comment_view);
        rbNotifyMe = (RadioButton) v.findViewById(R.id.rb_notify_me);
        rbNotifyStaff = (RadioButton) v.findViewById(R.id.rb_notify_staff);
        rbNotifyStaffAdmin = (RadioButton) v.findViewById(R.id.rb_notify_staff_admin);

        tvSelChildCount = (TextView) v.findViewById(R.id.sel_child_count);
        // Count text and arrow start empty and hidden; setChildData fills them once children are
        // known.
        tvSelChildCount.setText("");
        childArrow = (ImageView) v.findViewById(R.id.ic_arrow);
        childArrow.setVisibility(View.INVISIBLE);

        selChildIcon = (ImageView) v.findViewById(R.id.child_icon);

        selChildHeader = (TextView) v.findViewById(R.id.child_header);
        txComTypeHeader = (TextView) v.findViewById(R.id.com_type_header);
        txMsgHeader = (TextView) v.findViewById(R.id.msg_header);

        // Html.fromHtml renders the font tag in stColoredStar, so each required header ends in a
        // coloured star.
        selChildHeader.setText(Html.fromHtml("Children" + stColoredStar));
        txComTypeHeader.setText(Html.fromHtml("Communication Type"+ stColoredStar));
        txMsgHeader.setText(Html.fromHtml("Message"+ stColoredStar));


        // The adapter starts with the same list object that setChildData later sorts and passes
        // through setData.
        displaySelChildAdapter = new ProgramChiledAdapter(getActivity(), selChildsList);

        // Selected children are shown four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        rvChildsView.setLayoutManager(layoutManager);
        rvChildsView.setAdapter(displaySelChildAdapter);
        rvChildsView.addItemDecoration(new GridItemDecoration1(getActivity()));

        attachPhotosView = (RecyclerView) v.findViewById(R.id.attach_list_photos);
        attachPhotosView.setHasFixedSize(true);

        int col = Utility.calculateNoOfColumns(getActivity(), 91, 52);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), col);
        attachPhotosView.setLayoutManager(gridLayoutManager);
        // The grid adapter shares totalImagesList. Deleting an image records its Uri, removes it
        // from the display list, and then removes it from dataBaseImagesList or attach_List by
        // path in containsRemoveList, so it is neither posted nor uploaded.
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

        attachOthersView = (RecyclerView) v.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);

        LinearLayoutManager layoutManager11 = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(layoutManager11);
        // Removing a non-image attachment records its Uri only for remote paths. A local file is
        // simply dropped from otherAttachList, which removes it from both the posted JSON and the
        // upload queue.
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

        // Only onTextChanged does work: it stores the trimmed text so setTemplate appends to the
        // latest typed message.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                detailstext = etMessage.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        etMessage.addTextChangedListener(textWatcher);

    }

    /**
     * With children selected, sorts them by first name ignoring case, shows them expanded, and
     * shows a count like "(3 selected)". With none, shows the empty text and an "add" button.
     */
    private void setChildData() {
        if (selChildsList.size() > 0) {
            tvchildEmpty.setVisibility(View.GONE);
            rvChildsView.setVisibility(View.VISIBLE);
            Collections.sort(selChildsList, new Comparator<SummaryChiledModel>() {
                @Override
                public int compare(SummaryChiledModel o1, SummaryChiledModel o2) {
                    return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                }
            });
            // Set to 270 because the grid was just made visible, so a later tap in
            // expandOrCollapseChildsView collapses it.
            childArrow.setRotation(270);
            childArrow.setVisibility(View.VISIBLE);
            displaySelChildAdapter.setData(selChildsList);

            tvSelChildCount.setText("(" + selChildsList.size() + " selected)");
            updateChildBtn.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            updateChildBtn.setText("edit");

        } else {

            childArrow.setVisibility(View.INVISIBLE);
            tvSelChildCount.setText("");
            rvChildsView.setVisibility(View.GONE);
            tvchildEmpty.setVisibility(View.VISIBLE);
            updateChildBtn.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            updateChildBtn.setText("add");
            tvSelChildCount.setText("");

        }
    }

    /**
     * Asks the media scanner to index the captured photo so it shows up in the device gallery. The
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns here, before any request code reads data. Other non-OK codes
        // still reach the branches below.
        if (resultCode == Activity.RESULT_CANCELED) return;

        if (requestCode == 2) {
            Uri uri = data.getData();
            if (uri != null) {
                // Keeps only the read and write grant bits the document picker set. Taking them as
                // persistable lets the stored Uri string stay readable after this session.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ContentResolver resolver = getActivity().getContentResolver();
                resolver.takePersistableUriPermission(uri, takeFlags);
                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(uri.toString());
                otherAttachList.add(attachModel);
                if (otherAttachList.size() > 0) {
                    attachOthersView.setVisibility(View.VISIBLE);
                } else {
                    attachOthersView.setVisibility(View.GONE);
                }
                otherAttachDisplayAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1) {

            // The picker returns the full selection, so the new-image list is rebuilt from
            // scratch. For example, two images from the arguments plus a returned map with three
            // paths gives five displayed and three to upload.
            attach_List.clear();
            totalImagesList.clear();
            totalImagesList.addAll(dataBaseImagesList);

            selGalleryMap.clear();
            selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));

            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> imagesList = entry.getValue();
                    for (int i = 0; i < imagesList.size(); i++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(imagesList.get(i));
                        totalImagesList.add(attachModel);
                        attach_List.add(attachModel);
                    }
                }
            }

            if (totalImagesList.size() > 0) {
                attachPhotosView.setVisibility(View.VISIBLE);
            } else {
                attachPhotosView.setVisibility(View.GONE);
            }

            attachAdapter.notifyDataSetChanged();

        } else if (requestCode == 0) {

            // On Q and later the camera wrote to a MediaStore Uri, so the real path is looked up.
            // Below Q, cameraOutputPath was already set by pickFromCamera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }

            if (cameraOutputPath != null) {
                scanFile(cameraOutputPath);

                // Files the shot under "KriyoImages" in the gallery map, creating the entry if
                // needed, so the next gallery pick shows it as selected instead of dropping it.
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
                totalImagesList.add(attachModel);
                attachAdapter.notifyDataSetChanged();

                if (totalImagesList.size() > 0) {
                    attachPhotosView.setVisibility(View.VISIBLE);
                } else {
                    attachPhotosView.setVisibility(View.GONE);
                }
            }

        } else if (requestCode == 3) {
            // Size is whole megabytes by integer division, so 9.9 MB counts as 9 and is accepted,
            // while exactly 10 MB is rejected. The stored path is the picked Uri string, not the
            // temp file.
            Uri audioUri = data.getData();
            File audioFile = audioUri != null ? FileUtils.getTempFile(getContext(), audioUri.toString()) : null;
            if (audioFile != null) {
                String mb = String.valueOf(audioFile.length() / 1024 / 1024);
                if (Integer.parseInt(mb) < 10) {
                    attachModel = new AttachModel();
                    attachModel.setType("audio");
                    attachModel.setPath(audioUri.toString());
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
        } else if (requestCode == 4) {

            AppController.getInstance().trackEvent(" Cam Video Request");

            FileUtils fileUtils = new FileUtils(getActivity());
            // The picker returns the video as a Uri string in "selImage", and it is resolved to a
            // file path for the size check and for upload. The limit is whole megabytes up to 50,
            // so 50.9 MB counts as 50 and is accepted.
            Uri videoPath = Uri.parse(data.getStringExtra("selImage"));
            String realPath = fileUtils.getRealVideoPathFromURI(String.valueOf(videoPath));
            File videoFile = new File(realPath);
            String mb = String.valueOf(videoFile.length() / 1024 / 1024);

            if (Integer.parseInt(mb) <= 50) {
                attachModel = new AttachModel();
                attachModel.setType("video");
                attachModel.setPath(realPath);
                otherAttachList.add(attachModel);
                otherAttachDisplayAdapter.notifyDataSetChanged();
            } else {
                AppController.getInstance().setToast("Video is too big to upload here. You can compress it and then upload");
            }

            if (otherAttachList.size() > 0) {
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops and releases a running recorder and its timer when the screen leaves the foreground.
     * stop can throw IllegalStateException if recording never started, and that is only logged.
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

    @Override
    public void onResume() {
        super.onResume();
        // Logs a Firebase Analytics screen view each time the fragment resumes.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add diary activity");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NewDiaryFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
    /**
     * True when any input exists: children, a type, non-blank text, new images or non-image
     * attachments. Images that came only through the arguments are not counted.
     */
    public boolean checkData(){

        return selChildsList.size()>0||comType!=null||etMessage.getText().toString().trim().length()!=0||attach_List.size()>0||otherAttachList.size()>0;
    }

    /**
     * Takes the first selected type, or null for a null or empty list, and updates the type row
     * the same way onViewCreated does.
     */
    public void setData(ArrayList<String> selectedComType) {

        if(selectedComType!=null && selectedComType.size()>0){
            comType=selectedComType.get(0);
        }else{
            comType=null;
        }

        if (comType != null) {
            selComType.setText(comType);
            selComType.setVisibility(View.VISIBLE);
            tvComTypeEmpty.setVisibility(View.GONE);
            updateComTypeBtn.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            updateComTypeBtn.setText("edit");
        } else {
            selComType.setText("");
            selComType.setVisibility(View.GONE);
            tvComTypeEmpty.setVisibility(View.VISIBLE);
            updateComTypeBtn.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            updateComTypeBtn.setText("add");
        }

    }

    /**
     * Replaces the program map and rebuilds the de-duplicated child list with the same contains3
     * check as onCreate, then refreshes the children section.
     */
    public void setDataChiled(HashMap<String, ArrayList<SummaryChiledModel>> stdMap) {
        selChildsList.clear();
        this.stdMap.clear();
        this.stdMap.putAll(stdMap);
        for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : this.stdMap.entrySet()) {
            for (SummaryChiledModel chiledModel : entry.getValue()) {
                if (selChildsList.isEmpty()) {
                    selChildsList.add(chiledModel);
                } else {
                    if (!((MainActivity) getActivity()).contains3(selChildsList, chiledModel.getId())) {
                        selChildsList.add(chiledModel);
                    }
                }
            }
        }
        setChildData();
    }

    @Override
    public void pickFromCamera() {

        // The cap of five counts every displayed image, including those from the arguments.
        if (totalImagesList.size() < 5) {

            // On Q and later, a Downloads row under Kriyo/KriyoImages is inserted and its content
            // Uri becomes the camera output. The file name is "K_Img_" plus epoch milliseconds,
            // such as "K_Img_1000.jpg".
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String imageName = "K_Img_" + new Date().getTime() + ".jpg";

                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS
                        + File.separator + "Kriyo" + File.separator + "KriyoImages");

                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Below Q, the file is created in the public Downloads/Kriyo/KriyoImages folder
                // and shared with the camera through the app's FileProvider authority. Its
                // absolute path is kept for onActivityResult.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                File file = new File(pictures.getAbsolutePath(), "Kriyo");
                file.mkdirs();

                File imgDir = new File(file.getAbsolutePath(), "KriyoImages");
                if (!imgDir.exists()) {
                    imgDir.mkdirs();
                }
                String imageName = "K_Img_" + new Date().getTime() + ".jpg";
                File mediaFile = new File(imgDir, imageName);
                cameraOutputPath = mediaFile.getAbsolutePath();

                mCapturedImageURI = FileProvider.getUriForFile(getActivity(),
                        "com.lorrelix.kriyoschool.fileprovider", mediaFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(takePictureIntent, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    @Override
    public void pickFromGallery() {

        if (totalImagesList.size() < 5) {
            // Trims the gallery map to paths still in attach_List, so images deleted from the grid
            // are not reselected. For example, attach_List holding a.jpg with map
            // {"X":[a.jpg,b.jpg],"Y":[c.jpg]} becomes {"X":[a.jpg]}.
            if (attach_List.size() != 0) {
                // drop gallery selections that are no longer attached, and empty folders with them
                ArrayList<String> mapList = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> map : selGalleryMap.entrySet()) {
                    // Loops over a copy because the entry's own list is changed inside the loop.
                    ArrayList<String> galleryList = new ArrayList<>();
                    galleryList.addAll(map.getValue());
                    for (int i = 0; i < galleryList.size(); i++) {
                        boolean show = true;
                        for (int j = 0; j < attach_List.size(); j++) {
                            if (galleryList.get(i).equals(attach_List.get(j).getPath())) {
                                show = false;
                                break;
                            }
                        }
                        if (show) {
                            map.getValue().remove(galleryList.get(i));
                            if (map.getValue().size() == 0) {
                                mapList.add(map.getKey());
                            }
                        }
                    }
                }
                // Empty folder keys are removed only after the entry loop, because removing them
                // during entrySet iteration would change the map being walked.
                if (mapList.size() > 0) {
                    for (String key : mapList) {
                        selGalleryMap.remove(key);
                    }
                }
            } else {
                // With no new images attached, the map is cleared, since every path in it has been
                // deleted.
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }

            // Custom multi-pick action. It gets the current selection, a total cap of five, and
            // the count of images that came with the arguments, and returns a new "selMap".
            Intent in = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            in.putExtra("selMap", selGalleryMap);
            in.putExtra("maxLimit", 5);
            in.putExtra("alSelCount", dataBaseImagesList.size());
            try {
                startActivityForResult(in, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    @Override
    public void pickFromPdf() {
        // Counts only PDFs already in otherAttachList, so PDFs do not use up audio or video slots.
        if (getPdfsCount() < 5) {
            Intent intent;
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // Opens the system document picker for local PDFs only. The result arrives as request
            // 2, where read access is persisted.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
        }
    }

    /**
     * Each counter scans otherAttachList for one type string; the pick and record methods use them
     * to enforce per-type limits.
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


    private int getAudiosCount() {
        int count = 0;
        for (AttachModel model : otherAttachList) {
            if (model.getType().equals("audio")) {
                count++;
            }
        }
        return count;
    }

    private int getVideosCount() {
        int count = 0;
        for (AttachModel model : otherAttachList) {
            if (model.getType().equals("video")) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void pickFromAudio() {
        // Audio picking and recording share the same two-audio cap.
        if (getAudiosCount() < 2) {
            try {
                Intent audioPicker = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                audioPicker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(audioPicker, 3);
            } catch (ActivityNotFoundException ex) {
                try {
                    AppController.getInstance().setToast("No activity found");
                } catch (ActivityNotFoundException fallbackEx) {
                    AppController.getInstance().setToast("No activity found");
                }
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    @Override
    public void recordAudio() {
        if (getAudiosCount() < 2) {

            Uri audioUri=null;
            ParcelFileDescriptor outFileDisc=null;
            File audioOutFile=null;

            // On Q and later, recording writes through a file descriptor on a new Downloads row
            // under Kriyo/KriyoAudios. Below Q, it writes to a file in the public
            // Downloads/Kriyo/KriyoAudios folder. Both names are "K_Audio_" plus epoch
            // milliseconds and ".M4A".
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS
                        + File.separator + "Kriyo" + File.separator + "KriyoAudios");

                audioUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    outFileDisc= getActivity().getContentResolver().openFileDescriptor(audioUri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }else {

                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(pictures.getAbsolutePath(), "Kriyo");
                file.mkdirs();
                File audioDir = new File(file.getAbsolutePath(), "KriyoAudios");
                if (!audioDir.exists()) {
                    audioDir.mkdirs();
                }
                audioOutFile = new File(audioDir.getAbsolutePath(), "K_Audio_" + new Date().getTime() + ".M4A");
                audioUri= Uri.fromFile(audioOutFile);
            }

            audioRecordFloatingView.setVisibility(View.VISIBLE);

            // Final copies let the anonymous listener use the target prepared for this recording.
            ParcelFileDescriptor finalOutFileDisc = outFileDisc;
            File finalAudioOutFile = audioOutFile;
            Uri finalAudioUri = audioUri;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @Override
                public void Start() {

                    // A one-element array so the timer callback can increment the elapsed seconds.
                    final int[] count = {0};

                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                    if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    }else {
                        mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
                    }

                    // 10485760 bytes is 10 × 1024 × 1024, which matches the under-10 MB rule
                    // applied to picked audio.
                    mRecorder.setMaxFileSize(Long.parseLong("10485760"));

                    try {
                        mRecorder.prepare();
                        // Long.MAX_VALUE makes this an open-ended one-second ticker. For example,
                        // after 3725 ticks hh is 1, mm is 2, seconds are 5, and the view shows
                        // "1:02:05".
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                                count[0] = count[0] + 1;
                                Integer i = new Integer(count[0]);
                                long uptodate = count[0];
                                int hh = (int) (uptodate / 60 / 60);
                                int mm = (int) (uptodate / 60) % 60;
                                String tt = String.format("%d:%02d:%02d", hh, mm, uptodate % 60);
                                audioRecordFloatingView.updateText(tt);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        // Starts the timer just before the recorder. If prepare fails first, no
                        // timer is created and the floating view's updateItems is called.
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
                    if (timer != null) {
                        timer.cancel();
                    }
                    boolean recorded = true;
                    if (mRecorder != null) {
                        try {
                            // MediaRecorder.stop throws a RuntimeException when no valid audio was
                            // captured, for example after an immediate stop. Then the recorder is
                            // still released and nothing is attached.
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

                    String mb = null;

                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // Size is measured from the descriptor on Q and later and from the file
                        // below Q, in whole megabytes with the same under-10 rule as picked audio.
                        mb = String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024);
                    } else {
                        mb = String.valueOf(finalAudioOutFile.length() / 1024 / 1024);
                    }


                    // The attachment path is the Uri string: a content Uri on Q and later, a file
                    // Uri below. Both are uploaded later because neither starts with "http".
                    String audioPath = String.valueOf(finalAudioUri);
                    if (Integer.parseInt(mb) < 10) {
                        AttachModel audioModel = new AttachModel();
                        audioModel.setType("audio");
                        audioModel.setPath(audioPath);
                        otherAttachList.add(audioModel);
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
        // Only one video may be attached, counted from otherAttachList. The custom pick action
        // replies as request 4.
        if (getVideosCount() < 1) {
            Intent in = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
            startActivityForResult(in, 4);
        } else {
            AppController.getInstance().setToast("Maximum limit is 1 Video");
        }
    }

    /**
     * Appends the template after the current text with one space between, or uses it alone when
     * the box is empty. For example, "Hi" plus "Bring books" gives "Hi Bring books".
     */
    public void setTemplate(String template) {

        if(detailstext != null && detailstext.length()>0){
            etMessage.setText(detailstext+" "+template);
        }else {
            etMessage.setText(template);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes sure the progress dialog shown by Done does not outlive the view once the screen
        // is popped.
        MyProgressDialog.dismiss();
    }

    /**
     * Matches by path. The first match in dataBaseImagesList is removed and its Uri is recorded
     * again, while matching entries are removed from attach_List so the image is no longer
     * uploaded.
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

        if (attach_List.size() > 0) {
            for (int i = 0; i < attach_List.size(); i++) {
                if (attach_List.get(i).getPath().equals(attachModel.getPath())) {
                    attach_List.remove(i);
                }
            }
        }
    }
}
