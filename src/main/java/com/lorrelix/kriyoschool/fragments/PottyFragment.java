/*
 * Collects a potty or diaper entry for one or more children and queues it for upload. The teacher
 * picks children in a separate selection fragment, which receives stdMap, while setDataChiled
 * takes a program-to-children map back in. The teacher also picks a Diaper or Potty tab and a type
 * chip, sets a time through DialogTime, and adds up to five photos, two PDFs and two audio clips.
 * Each attachment pick starts an activity whose result arrives in onActivityResult. On submit,
 * postDataToServer builds a JSON body from these fields, stores it with the attachment list in the
 * Room post table and hands it to FileUploadManager. Form state lives in instance fields rather
 * than in views, and onViewCreated re-applies it to freshly inflated views.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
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
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PottyFragment extends Fragment implements IResult, SelectAttachmentsType {

    /**
     * Flat list of the selected children shown in the grid, with each child id at most once.
     * setDataChiled rebuilds it from stdMap, and recyc2 sorts it by first name. Submit checks its
     * size to require at least one child.
     */
    ArrayList<SummaryChiledModel> chiledRecycler = new ArrayList<>();
    /**
     * openDialogDate parses both the current time and the picked time with this one 12-hour
     * pattern. Both Date values therefore fall on the same base day and compare by time of day
     * alone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * Active tab, "Diaper" or "Potty". It is posted as diaperstate and decides which chip set
     * onViewCreated re-checks; the shown code never sets it back to null.
     */
    String diaperstate = "Diaper";
    Userdata userdata;
    /**
     * Last time string reported by DialogTime through timeChange; timechanged validates it against
     * the current time before it is shown or saved.
     */
    String dummyTime;
    /**
     * Picked time as minutes, hour * 60 + minute; for example hour 9 and minute 30 give 570.
     */
    int hourConvertIntegerValue;
    private Date timeCurr, timeSel;
    private Button submit;
    private DialogTime da;
    private RecyclerView child_recycler;
    TextView noChild;
    private TextView tvSelChildCount, children, pottyTypeHeader;
    private LinearLayout diaperlay, pottylay;
    private ChipGroup diaperChipGroup, pottyChipGroup;
    private Chip wetChip, soiledChip, dryChip, peeChip, pooChip;
    private TextView time;
    private ImageView childArrow, selChildIcon, attachment;
    private MaterialButton childSelect;
    /**
     * Text of the checked chip in the active tab, or null when none is checked. Both tab click
     * handlers reset it, so a type left over from the other tab is not posted.
     */
    private String diapertype = null;
    private EditText details;
    /**
     * Trimmed copy of the details text kept up to date by watch; postDataToServer reads the
     * EditText directly instead.
     */
    String detailstext = null;
    ProgramChiledAdapter programChiledAdapter;
    Userdata.Details currentSchool;
    private AudioRecordFloatingView audioRecordFloatingView;
    /**
     * Preference helper used for the logged-in user, the current school and the saved activity
     * time.
     */
    final Shared sp = new Shared();
    /**
     * Event time returned by MainActivity.getTimeStamp for the displayed time; posted as
     * eventtime.
     */
    String timeStamp;
    /**
     * 0 for AM and 1 for PM, set whenever the displayed time text is parsed.
     */
    int meridiem;
    private CountDownTimer timer;
    private MediaRecorder mRecorder;
    private RecyclerView attachPhotosView, attachOthersView;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    /**
     * Program name mapped to the children picked in that program. Unlike chiledRecycler it can
     * hold the same child under two programs. It is what goes to the selection fragment and what
     * builds studentdetails in the post.
     */
    HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<>();
    /**
     * File path of the last camera photo. Before Android Q it is fixed before the camera starts;
     * from Q on it is resolved from mCapturedImageURI after the result comes back.
     */
    private String cameraOutputPath;
    private DatabasePostDB databasePostDB;
    /**
     * Album name mapped to the photo paths selected there. It is passed to the multi-image picker
     * so earlier choices stay ticked, and camera shots are filed under "KriyoImages".
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    /**
     * Attached photos in display order; its size enforces the five-photo limit in pickFromCamera
     * and pickFromGallery.
     */
    ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    AttachModel attachModel;
    Uri mCapturedImageURI, myUri;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    /**
     * PDF and audio attachments together, told apart by type "pdf" or "audio"; getPdfsCount and
     * getAudiosCount count each kind against its limit of two.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    /**
     * HTML snippet appended to required-field headers so that Html.fromHtml renders a colored
     * asterisk after the label.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";
    private View pottySep, diaperSep;

    /**
     * Gets the Room database once at creation because postDataToServer writes to it from a click
     * handler. setHasOptionsMenu lets the fragment take part in the toolbar menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        databasePostDB = DatabasePostDB.getInstance(getActivity());
    }

    /**
     * Keeps detailstext in step with the details box on every edit; the other two callbacks do
     * nothing.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            detailstext = details.getText().toString().trim();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_potty_new_lay, container, false);
        return v;
    }

    /**
     * Binds the views, restores the form from fields and Shared, and then wires the listeners. The
     * restore runs before the chip-group listeners exist, so checking chips during the restore
     * cannot pass through those listeners and reset diapertype.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity is cast to MainActivity throughout the fragment. This block locks
        // portrait mode and the drawer, hides the keyboard, the toolbar icons and the profile
        // picture, and sets the centered title.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            Toolbar toolBar = ((MainActivity) getActivity()).toolbar;
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            TextView centerTitle = toolBar.findViewById(R.id.center_title);
            centerTitle.setText(getString(R.string.potty));
        }

        // init must run first because every view field used below stays null until it assigns it.
        init(view);


        details.addTextChangedListener(watch);

        // currentSchool supplies the teacher id, school id and first name used in the post. The
        // adapter is created before recyc2 because recyc2 attaches it to the grid.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        programChiledAdapter = new ProgramChiledAdapter(getActivity(), chiledRecycler);

        recyc2();

        // A time saved earlier by openDialogDate takes precedence. Otherwise the field gets the
        // current time, so the time text is never empty after these two checks.
        if (sp.getActivityTime(getActivity(), "time") != null) {
            time.setText(sp.getActivityTime(getActivity(), "time"));
        }

        if (time.getText().toString().length() == 0) {
            time.setText(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        }

        time.setOnClickListener(v -> selecttime());

        // setDiaperSelected and setPottySelected uncheck every chip, so the saved diapertype is
        // checked again right after. For example, diaperstate "Potty" with diapertype "Poo" ends
        // on the Potty tab with only the Poo chip checked.
        if (diaperstate != null) {
            if (diaperstate.equals("Diaper")) {
                setDiaperSelected();
                if (diapertype != null) {
                    if (diapertype.equals("Wet")) {
                        wetChip.setChecked(true);
                    } else if (diapertype.equals("Dry")) {
                        dryChip.setChecked(true);
                    } else if (diapertype.equals("Soiled")) {
                        soiledChip.setChecked(true);
                    }
                }
            } else if (diaperstate.equals("Potty")) {
                setPottySelected();
                if (diapertype != null) {
                    if (diapertype.equals("Pee")) {
                        peeChip.setChecked(true);
                    } else if (diapertype.equals("Poo")) {
                        pooChip.setChecked(true);
                    }
                }
            }

        }

        // Attachment lists kept in fields can already hold items when the view is rebuilt, so the
        // adapters are refreshed and each list is shown only if it is non-empty.
        otherAttachDisplayAdapter.notifyDataSetChanged();
        attachAdapter.notifyDataSetChanged();
        if (attachPhotosList.size() > 0) {
            attachPhotosView.setVisibility(View.VISIBLE);
        } else {
            attachPhotosView.setVisibility(View.GONE);
        }

        if (otherAttachList.size() > 0) {
            attachOthersView.setVisibility(View.VISIBLE);
        } else {
            attachOthersView.setVisibility(View.GONE);
        }


        // Opens the child-selection fragment with the current stdMap, so it starts from the
        // existing selection.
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

        // The child icon, header and arrow all toggle the selected-children grid.
        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        children.setOnClickListener(new View.OnClickListener() {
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


        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        children.setOnClickListener(new View.OnClickListener() {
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
        // SelectAttachmentsClass shows the attachment choices. This fragment, as the
        // SelectAttachmentsType, receives the chosen action in pickFromCamera, pickFromGallery,
        // pickFromPdf, pickFromAudio or recordAudio.
        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    new SelectAttachmentsClass().setViewAt(getActivity(), v, 1, PottyFragment.this);

                }
            }
        });


        // Switching tabs clears diapertype before the chips are unchecked, so a Diaper type never
        // travels with a Potty state.
        diaperlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diaperstate = "Diaper";
                diapertype = null;
                setDiaperSelected();
            }
        });

        pottylay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diaperstate = "Potty";
                diapertype = null;
                setPottySelected();
            }
        });

        // chipGroup.findViewById(i) returns null when i matches no chip, for example when the
        // selection is cleared, and in that case diapertype becomes null.
        diaperChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                Chip checkedChip = chipGroup.findViewById(i);
                if (checkedChip != null) {
                    diapertype = checkedChip.getText().toString();
                } else {
                    diapertype = null;
                }
            }
        });

        pottyChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                Chip checkedChip = chipGroup.findViewById(i);
                if (checkedChip != null) {
                    diapertype = checkedChip.getText().toString();
                } else {
                    diapertype = null;
                }
            }
        });


        // Validation runs in a fixed order: at least one child, then a state, then a type. Only
        // after all three pass are the analytics event and the progress dialog issued and
        // postDataToServer called.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chiledRecycler.size() > 0) {
                    if (diaperstate != null) {
                        if (diapertype != null) {
                            AppController.getInstance().trackEvent("Potty Activity Post");
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            postDataToServer();
                        } else {
                            if (diaperstate.equals("Diaper"))
                                AppController.getInstance().setToast("Select Diaper state");
                            else
                                AppController.getInstance().setToast("Select Potty state");
                        }
                    } else {
                        AppController.getInstance().setToast("Select Diaper/Potty state");
                    }
                } else {
                    AppController.getInstance().setToast("Select atleast one Child");
                }
            }
        });
    }

    /**
     * Marks the Potty tab active with a 3dp underline in the highlight color and thins the Diaper
     * underline to 1dp. It shows only the potty chips and unchecks all five chips.
     */
    private void setPottySelected() {
        diaperSep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) convertDpToPx(1)));
        diaperSep.setBackgroundColor(getActivity().getResources().getColor(R.color.viewcolor));

        pottySep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) convertDpToPx(3)));
        pottySep.setBackgroundColor(getActivity().getResources().getColor(R.color.home_blue_color));

        diaperChipGroup.setVisibility(View.GONE);
        pottyChipGroup.setVisibility(View.VISIBLE);

        wetChip.setChecked(false);
        soiledChip.setChecked(false);
        dryChip.setChecked(false);

        peeChip.setChecked(false);
        pooChip.setChecked(false);
    }

    /**
     * Mirror of setPottySelected for the Diaper tab: a 3dp highlighted underline on Diaper, 1dp on
     * Potty, only the diaper chips shown, and every chip unchecked.
     */
    private void setDiaperSelected() {
        pottySep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) convertDpToPx(1)));
        pottySep.setBackgroundColor(getActivity().getResources().getColor(R.color.viewcolor));

        diaperSep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) convertDpToPx(3)));
        diaperSep.setBackgroundColor(getActivity().getResources().getColor(R.color.home_blue_color));

        pottyChipGroup.setVisibility(View.GONE);
        diaperChipGroup.setVisibility(View.VISIBLE);

        wetChip.setChecked(false);
        soiledChip.setChecked(false);
        dryChip.setChecked(false);

        peeChip.setChecked(false);
        pooChip.setChecked(false);
    }

    /**
     * Builds the post body and, when online, stores it locally and starts the background upload.
     * The progress dialog shown by submit is dismissed here only in the offline branch; on the
     * online path the fragment is popped and onDestroyView dismisses it.
     */
    private void postDataToServer() {

        if (getActivity() != null) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The text follows "hh:mm a". For example, "03:07 PM" splits into "03" and "07 PM",
            // then into minute "07" and meridiem "PM".
            if (time.getText().toString().length() != 0) {
                String[] time1 = this.time.getText().toString().split(":");

                String hour = time1[0];
                String[] minutes = time1[1].split(" ");
                String minute = minutes[0];
                String meridi = minutes[1];

                if (meridi.equals("AM"))
                    meridiem = 0;
                else
                    meridiem = 1;

                // Month, day, hour and minute are written without zero padding, and the seconds
                // come from the clock. For example, 03:07 PM becomes "3:7:<seconds> PM" after the
                // month-day-year part, which MainActivity.getTimeStamp turns into the stored
                // value.
                String dateTime = month + "-" + day + "-" + year + " " + Integer.parseInt(hour) + ":" + Integer.parseInt(minute) + ":" + calendar.get(Calendar.SECOND) + " " + meridi;
                timeStamp = String.valueOf(((MainActivity) getActivity()).getTimeStamp(dateTime));
            }

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("activityname", "Potty");
                jsonObj.put("details", details.getText().toString().trim());
                jsonObj.put("teacherid", currentSchool.get_id());
                jsonObj.put("schoolid", currentSchool.getSchoolid());

                JSONArray studentdetails = new JSONArray();
                // One studentdetails object per program key, each holding the ids of that
                // program's children. A child picked under two programs is sent in both objects.
                for (HashMap.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
                    JSONObject childObj = new JSONObject();
                    childObj.put("programname", entry.getKey());
                    JSONArray students = new JSONArray();
                    for (SummaryChiledModel childModel : entry.getValue()) {
                        students.put(childModel.getId());
                    }
                    childObj.put("students", students);
                    studentdetails.put(childObj);
                }
                jsonObj.put("studentdetails", studentdetails);
                jsonObj.put("diaperstate", diaperstate);
                jsonObj.put("diapertype", diapertype);
                jsonObj.put("eventtime", timeStamp);

                // Photos go to the Images folder of the school's storage path; each NewAttachModel
                // keeps the local path and type for FileUploadManager.
                ArrayList<NewAttachModel> attachments = new ArrayList<>();
                for (int i = 0; i < attachPhotosList.size(); i++) {
                    AttachModel attachModel = attachPhotosList.get(i);
                    NewAttachModel newAttachModel = new NewAttachModel();
                    newAttachModel.setPath(attachModel.getPath());
                    newAttachModel.setType(attachModel.getType());
                    newAttachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Images");
                    attachments.add(newAttachModel);
                }

                for (int i = 0; i < otherAttachList.size(); i++) {
                    AttachModel attachModel = otherAttachList.get(i);
                    NewAttachModel newAttachModel = new NewAttachModel();
                    newAttachModel.setType(attachModel.getType());
                    newAttachModel.setPath(attachModel.getPath());
                    // Items that are not "pdf" are the audio clips, the only other type this
                    // fragment adds to otherAttachList.
                    if (attachModel.getType().equals("pdf")) {
                        newAttachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Pdfs");
                    } else {
                        newAttachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Audios");
                    }
                    attachments.add(newAttachModel);
                }


                // Without a network connection nothing is stored: the dialog is dismissed, a
                // snackbar is shown, and the user stays on the filled form.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    // Record id made from the teacher id and the current milliseconds, prefixed
                    // with "and_".
                    String randomString = "and_" + currentSchool.get_id() + "_" + String.valueOf(new Date().getTime());
                    DatabasePostModel databasePostModel = new DatabasePostModel();
                    databasePostModel.setUid(randomString);
                    databasePostModel.setJsonString(jsonObj.toString());
                    databasePostModel.setAttachments(attachments);
                    databasePostModel.setActCount(1);
                    databasePostModel.setNotiID(new Date().getTime());
                    databasePostModel.setActName("Potty");
                    databasePostModel.setTeacherName(currentSchool.getFirstname());
                    // The insert comes before startUpload, so the local record already exists when
                    // the upload manager is handed the same model.
                    databasePostDB.databasePostDuo().insertOnlySingleRecord(databasePostModel);
                    FileUploadManager.startUpload(databasePostModel, getContext().getApplicationContext());
                    // The long toast appears only when files must be uploaded. A post without
                    // attachments closes silently.
                    if (attachments.size() > 0) {
                        AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                    }
                    ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
                } else {
                    MyProgressDialog.dismiss();
                    ((MainActivity) getActivity()).showSnack();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the selection with the given map and rebuilds the flat list without duplicate ids.
     * For example, {Nursery: [A, B], Playgroup: [B, C]} yields A, B, C, because B is skipped the
     * second time when MainActivity.contains3 finds its id.
     */
    public void setDataChiled(HashMap<String, ArrayList<SummaryChiledModel>> stdMap1) {
        stdMap.clear();
        stdMap.putAll(stdMap1);
        chiledRecycler.clear();
        for (HashMap.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
            for (SummaryChiledModel model : entry.getValue()) {
                if (chiledRecycler.isEmpty()) {
                    chiledRecycler.add(model);
                } else {
                    if (!((MainActivity) getActivity()).contains3(chiledRecycler, model.getId())) {
                        chiledRecycler.add(model);
                    }
                }
            }
        }
        recyc2();
    }

    /**
     * Looks up every view and sets up the two attachment lists: a grid for photos and a vertical
     * list for PDFs and audio.
     */
    private void init(View view) {

        childArrow = view.findViewById(R.id.ic_arrow);
        selChildIcon = view.findViewById(R.id.child_icon);
        children = view.findViewById(R.id.child_header);
        childSelect = view.findViewById(R.id.btn_add_child);
        tvSelChildCount = view.findViewById(R.id.sel_child_count);
        child_recycler = view.findViewById(R.id.sel_childs_view);
        noChild = view.findViewById(R.id.no_child_text);
        time = view.findViewById(R.id.sel_time);
        diaperlay = view.findViewById(R.id.diaper_lay);
        pottylay = view.findViewById(R.id.potty_lay);
        diaperChipGroup = view.findViewById(R.id.diaper_chip_group);
        pottyChipGroup = view.findViewById(R.id.potty_chip_group);
        pottySep = view.findViewById(R.id.potty_sep);
        diaperSep = view.findViewById(R.id.diaper_sep);
        wetChip = view.findViewById(R.id.chip_wet);
        soiledChip = view.findViewById(R.id.chip_soiled);
        dryChip = view.findViewById(R.id.chip_dry);
        peeChip = view.findViewById(R.id.chip_pee);
        pooChip = view.findViewById(R.id.chip_poo);
        details = view.findViewById(R.id.message_txt);
        attachment = view.findViewById(R.id.attach_icon);
        submit = view.findViewById(R.id.done_btn);
        pottyTypeHeader = view.findViewById(R.id.potty_type_header);

        // Html.fromHtml is what makes the font tag in stColoredStar display as a colored asterisk
        // instead of literal markup.
        children.setText(Html.fromHtml("Children" + stColoredStar));
        pottyTypeHeader.setText(Html.fromHtml("Type" + stColoredStar));

        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        // Deleting a photo removes it from attachPhotosList only. pickFromGallery later prunes
        // selGalleryMap against this list, so the picker no longer shows the photo as selected.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                attachPhotosList.remove(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });


        attachPhotosView.setVisibility(View.VISIBLE);
        attachPhotosView.setHasFixedSize(true);
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        attachPhotosView.setLayoutManager(gridLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(layoutManager2);
        // The null check guards the delete callback; removing from otherAttachList also frees a
        // slot in the PDF or audio limit.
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

        // The recording control stays hidden until recordAudio shows it.
        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        audioRecordFloatingView.setVisibility(View.GONE);

    }

    /**
     * For request type "22", the "path" field of the JSON response is kept in myUri. For "24", the
     * progress dialog is dismissed, a confirmation toast is shown, and the fragment is popped.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {

        if (requestType.equals("22")) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                myUri = Uri.parse(jsonObject.getString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Potty update sent");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    /**
     * Network-level failures show a snackbar. A server error is read as a JSON body with a
     * "message" field: status 498 is passed to MainActivity.calAPILogout, and other statuses toast
     * the message. A body that is not JSON, or has no "message", shows nothing.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(PottyFragment.this);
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
     * Shows the sorted child grid with an edit button when children are selected, or the empty
     * text with an add button when none are. The arrow is set to 270 degrees, the expanded
     * position that expandOrCollapseChildsView also uses.
     */
    public void recyc2() {
        if (chiledRecycler.size() > 0) {
            noChild.setVisibility(View.GONE);
            child_recycler.setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 4);
            child_recycler.setLayoutManager(layoutManager1);
            child_recycler.setAdapter(programChiledAdapter);
            child_recycler.addItemDecoration(new GridItemDecoration1(getActivity()));
            // The sort ignores case, so "bob" and "Alice" come out as Alice, then bob.
            Collections.sort(chiledRecycler, new Comparator<SummaryChiledModel>() {
                @Override
                public int compare(SummaryChiledModel lhs, SummaryChiledModel rhs) {
                    return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                }
            });
            childArrow.setRotation(270f);
            childArrow.setVisibility(View.VISIBLE);
            programChiledAdapter.setData(chiledRecycler);
            tvSelChildCount.setText("(" + chiledRecycler.size() + " selected)");
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            childSelect.setText("edit");
        } else {
            childArrow.setVisibility(View.INVISIBLE);
            tvSelChildCount.setText("");
            child_recycler.setVisibility(View.GONE);
            noChild.setVisibility(View.VISIBLE);
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            childSelect.setText("add");
            tvSelChildCount.setText("");
        }
    }

    /**
     * Request codes match the launches in this fragment: 0 is the camera, 1 the multi-image
     * picker, 2 the PDF picker and 3 the audio picker. A cancelled result of any kind returns
     * before data is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // The PDF uri comes from ACTION_OPEN_DOCUMENT, so its permission can be made persistable.
        // That keeps the uri readable after this session, when the background upload opens it.
        if (requestCode == 2) {
            Uri otherFileUri = data.getData();
            if (otherFileUri != null) {
                // Only the read and write grant bits present in the result intent are kept,
                // because takePersistableUriPermission accepts only those.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                        .FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(otherFileUri, takeFlags);
                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(otherFileUri.toString());
                otherAttachList.add(attachModel);
                otherAttachDisplayAdapter.notifyDataSetChanged();
            }

            if (otherAttachList.size() > 0) {
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }
        } else if (requestCode == 1) {
            // The picker returns the full selection, including photos already attached, so both
            // the list and the map are rebuilt from selMap rather than appended to.
            attachPhotosList.clear();
            selGalleryMap.clear();
            selGalleryMap.putAll((HashMap) data.getSerializableExtra("selMap"));

            if (!selGalleryMap.isEmpty()) {
                for (HashMap.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> imagesList = entry.getValue();
                    for (int j = 0; j < imagesList.size(); j++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(imagesList.get(j));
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
            // From Android Q on, the photo was written through a MediaStore uri, so its file path
            // is looked up from mCapturedImageURI. Before Q, pickFromCamera already set
            // cameraOutputPath. Either way this branch reads nothing from data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }
            if (cameraOutputPath != null) {
                scanFile(cameraOutputPath);
                // The camera photo is filed under "KriyoImages" in selGalleryMap, so the next
                // gallery pick shows it as selected and keeps it when the list is rebuilt.
                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> imagesList = new ArrayList<>();
                    imagesList.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", imagesList);
                } else {
                    if (selGalleryMap.containsKey("KriyoImages")) {
                        selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                    } else {
                        ArrayList<String> imagesList = new ArrayList<>();
                        imagesList.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", imagesList);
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
            // The audio is copied to a temporary file through FileUtils.getTempFile only to
            // measure its size; the attachment keeps the original content uri string.
            Uri filePath = data.getData();
            File audioTempFile = filePath != null ? FileUtils.getTempFile(getContext(), filePath.toString()) : null;
            if (audioTempFile != null) {
                // The size is taken in whole megabytes, rounded down. For example 10,400,000 bytes
                // gives 9, so a file is refused only from 10 MiB up.
                int size = Integer.parseInt(String.valueOf(audioTempFile.length() / 1024 / 1024));
                if (size < 10) {
                    attachModel = new AttachModel();
                    attachModel.setType("audio");
                    attachModel.setPath(filePath.toString());
                    otherAttachList.add(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                } else {
                    AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                }
            }

            if (otherAttachList.size() > 0) {
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Opens the time picker at the given hour, minute and meridiem. DialogTime first reports the
     * text through timeChange, which becomes dummyTime, and then calls timechanged to accept or
     * reject it.
     */
    private void openDialogDate(int hour, int mini, int meridiem1) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        final Shared sp = new Shared();
        da = new DialogTime(getActivity(), hour, mini, meridiem1, 0);
        da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {

            @Override
            public void timechanged(int hour, int mini) {
                hourConvertIntegerValue = hour * 60 + mini;
                try {
                    // The current time is formatted and parsed again so it carries only hours and
                    // minutes, like timeSel. For example, with the clock at 10:15 AM, 11:00 AM is
                    // rejected as future, while 09:30 AM or 10:15 AM is shown and saved.
                    timeCurr = sdf.parse(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                    timeSel = sdf.parse(dummyTime);

                    if (timeCurr.after(timeSel)) {
                        time.setText(dummyTime);
                        sp.saveActivityTime(getActivity(), dummyTime);
                    } else if (timeCurr.before(timeSel)) {
                        AppController.getInstance().setToast("Cannot select Future time");
                    } else {
                        time.setText(dummyTime);
                        sp.saveActivityTime(getActivity(), dummyTime);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void timeChange(String minus) {
                dummyTime = minus;
            }

        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            da.show();
        }
    }

    /**
     * The saved activity time is cleared when the fragment is destroyed, so the next potty entry
     * starts from the current time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Shared sp = new Shared();
        sp.removeActivityTime(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Shared sp = new Shared();
        sp.removeActivityTime(getActivity());
    }


    /**
     * Opens the picker at the displayed time by splitting "hh:mm a" the same way postDataToServer
     * does, with AM mapped to 0 and PM to 1.
     */
    private void selecttime() {
        if (time.getText().toString().length() != 0) {
            String[] time1 = this.time.getText().toString().split(":");
            String hour = time1[0];
            String[] minutes = time1[1].split(" ");
            String minute = minutes[0];
            String meridi = minutes[1];
            if (meridi.equals("AM"))
                meridiem = 0;
            else
                meridiem = 1;
            openDialogDate(Integer.parseInt(hour), Integer.parseInt(minute), meridiem);
        } else {
            Calendar cal = Calendar.getInstance();
            // Calendar.HOUR runs 0 to 11; for example, 12:40 PM opens the picker with 0, 40 and
            // AM_PM 1.
            openDialogDate(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
        }
    }

    /**
     * Logs a screen-view event with a fixed screen name and class each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add Potty Activity");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PottyFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Stops a recording in progress when the fragment leaves the foreground. stop throws
     * IllegalStateException if the recorder was never started, and that is caught, so release
     * still runs.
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
     * The conditions are joined with OR, so one non-empty field is enough to return true.
     */
    public boolean checkData() {

        return chiledRecycler.size() > 0 || diaperstate != null || diapertype != null || details.getText().toString().trim().length() != 0 ||
                attachPhotosList.size() > 0 || otherAttachList.size() > 0 || time.getText().toString().trim().length() != 0;
    }

    /**
     * Dismisses the progress dialog and an open time picker together with the view, so neither
     * outlives the fragment's window. This also ends the dialog left open by a successful post.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (da != null && da.isShowing()) {
            da.dismiss();
        }
    }


    /**
     * Starts the camera with a target location fixed in advance, so the full-size photo is written
     * there and onActivityResult can find it. The five-photo limit counts photos already attached.
     */
    @Override
    public void pickFromCamera() {
        if (attachPhotosList.size() < 5) {
            // From Android Q on, a row is inserted in the Downloads collection under
            // Download/Kriyo/KriyoImages, and the camera writes into that row through its uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                mCapturedImageURI = imageUri;
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                camera_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(camera_intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Before Q, the file is created in the public Downloads/Kriyo/KriyoImages folder
                // and shared with the camera through this app's FileProvider authority. The path
                // is kept in cameraOutputPath for onActivityResult.
                Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File downloadDirsss = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File kriyoDir = new File(downloadDirsss.getAbsolutePath(), "Kriyo");
                kriyoDir.mkdirs();
                File imagesPath = new File(kriyoDir.getAbsolutePath(), "KriyoImages");
                if (!imagesPath.exists()) {
                    imagesPath.mkdirs();
                }
                String imageFileName = "K_Img_" + new Date().getTime() + ".jpg";
                File imgFile = new File(imagesPath, imageFileName);
                cameraOutputPath = imgFile.getAbsolutePath();
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", imgFile);
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                camera_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(camera_intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    @Override
    public void pickVideoFromGallery() {

    }

    /**
     * Opens the app's multi-image picker with the current selection and a limit of five. The
     * selection is first pruned against attachPhotosList, or cleared when no photos are attached.
     */
    @Override
    public void pickFromGallery() {
        if (attachPhotosList.size() < 5) {
            if (attachPhotosList.size() != 0) {
                // Drop gallery selections whose photos are no longer attached
                ArrayList<String> strings1 = new ArrayList<>();
                // Paths are read from a copy so the entry's own list can be changed during the
                // loop. For example, album X with paths a and b, when only a is still attached,
                // keeps a; if neither is attached, X is removed after the loop.
                for (HashMap.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> newImgPathList = new ArrayList<>();
                    newImgPathList.addAll(entry.getValue());
                    for (int i = 0; i < newImgPathList.size(); i++) {
                        boolean isExist = false;
                        for (int j = 0; j < attachPhotosList.size(); j++) {
                            if (newImgPathList.get(i).equals(attachPhotosList.get(j).getPath())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            entry.getValue().remove(newImgPathList.get(i));
                            if (entry.getValue().size() == 0) {
                                strings1.add(entry.getKey());
                            }
                        }
                    }
                }

                if (strings1.size() > 0) {
                    for (String s : strings1) {
                        selGalleryMap.remove(s);
                    }
                }

            } else {
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }

            // Custom intent action handled by the app's picker. selMap carries the preselection
            // and maxLimit its cap of five.
            Intent i = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            i.putExtra("selMap", selGalleryMap);
            i.putExtra("maxLimit", 5);
            try {
                startActivityForResult(i, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Opens the system document picker for PDFs when fewer than two are attached, restricted to
     * local files and asking for read permission.
     */
    @Override
    public void pickFromPdf() {
        if (getPdfsCount() < 2) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
     * Picks an existing audio file from the media store when fewer than two audios are attached.
     * The result is handled under request code 3.
     */
    @Override
    public void pickFromAudio() {
        if (getAudiosCount() < 2) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }

    }

    /**
     * Prepares an output location and shows the recording control. The recorder itself is created
     * only when the control calls Start, and Stop attaches the file as audio if it is under 10 MB.
     */
    @Override
    public void recordAudio() {
        if (getAudiosCount() < 2) {

            Uri myuri = null;
            File OutputFile = null;
            ParcelFileDescriptor outFileDisc = null;

            // From Q on, a Downloads row under Download/Kriyo/KriyoAudios is inserted and opened
            // for writing; the recorder writes through that descriptor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver audioResolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                myuri = audioResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    outFileDisc = getActivity().getContentResolver().openFileDescriptor(myuri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Before Q, the file is created directly in the public Downloads/Kriyo/KriyoAudios
                // folder, and a file uri is kept as its attachment path.
                File downloadDirss = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File kriyoDirss = new File(downloadDirss.getAbsolutePath(), "Kriyo");
                kriyoDirss.mkdirs();
                File voicePath = new File(kriyoDirss.getAbsolutePath(), "KriyoAudios");
                if (!voicePath.exists()) {
                    voicePath.mkdirs();
                }
                String voiceFileName = "K_Audio_" + new Date().getTime() + ".M4A";
                OutputFile = new File(voicePath.getAbsolutePath(), voiceFileName);
                myuri = Uri.fromFile(OutputFile);
            }
            audioRecordFloatingView.setVisibility(View.VISIBLE);
            // Effectively final copies so the anonymous listener can capture the descriptor, file
            // and uri chosen above.
            ParcelFileDescriptor finalOutFileDisc = outFileDisc;
            File finalOutputFile = OutputFile;
            Uri finalMyuri = myuri;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @Override
                public void Start() {
                    // Single-element array so the timer's inner class can increase the
                    // elapsed-second count.
                    final int[] count = {0};
                    // MediaRecorder settings must come in this order: source, output format,
                    // encoder and output file, then prepare and start.
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    } else {
                        mRecorder.setOutputFile(finalOutputFile.getAbsolutePath());
                    }
                    // Caps the recording at 10 × 1024 × 1024 bytes, the same 10 MB bound Stop
                    // checks before attaching.
                    mRecorder.setMaxFileSize(10485760);
                    try {
                        mRecorder.prepare();
                        // Long.MAX_VALUE as the total duration means the timer keeps ticking every
                        // second until Stop or onPause cancels it.
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                count[0]++;
                                Integer val = count[0];
                                long seconds_passed = count[0];
                                // Elapsed seconds shown as h:mm:ss. For example, 3725 seconds give
                                // 62 minutes, hours 1, leftover minutes 2 and seconds 5, so the
                                // display reads "1:02:05".
                                int minutes = (int) (seconds_passed / 60);
                                int hours = minutes / 60;
                                int leftOverMinutes = minutes % 60;

                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hours, leftOverMinutes, seconds_passed % 60));
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        timer.start();
                        // If prepare or start fails, the control goes back to idle, and its Stop
                        // releases the recorder and attaches nothing.
                        mRecorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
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
                    int size1 = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Q on, the size comes from the descriptor the recorder wrote to;
                        // before Q it comes from the file. Both are whole megabytes rounded down.
                        size1 = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));

                    } else {
                        size1 = Integer.parseInt(String.valueOf(finalOutputFile.length() / 1024 / 1024));

                    }
                    String myuriaudio = String.valueOf(finalMyuri);
                    if (size1 < 10) {
                        AttachModel audioModel = new AttachModel();
                        audioModel.setType("audio");
                        audioModel.setPath(myuriaudio);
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


    /**
     * Asks the media scanner to index the new camera photo so other apps can see it; the
     * completion callback does nothing.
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
     * Only acts when children are selected. It toggles the grid and turns the arrow between 0
     * degrees when collapsed and 270 degrees when expanded.
     */
    private void expandOrCollapseChildsView() {
        if (chiledRecycler.size() > 0) {
            if (child_recycler.getVisibility() == View.VISIBLE) {
                child_recycler.setVisibility(View.GONE);
                childArrow.setRotation(0f);
            } else {
                child_recycler.setVisibility(View.VISIBLE);
                childArrow.setRotation(270f);
            }
        }
    }

    /**
     * Multiplies by the screen density; for example, 3dp at density 2.75 gives 8.25, which callers
     * truncate to 8 pixels.
     */
    private float convertDpToPx(float dp) {
        return dp * (getActivity().getResources().getDisplayMetrics().density);
    }


    /**
     * Counts PDF entries in otherAttachList, which pickFromPdf checks against its limit of two.
     */
    private int getPdfsCount() {
        int count = 0;
        for (AttachModel attachModel : otherAttachList) {
            if (attachModel.getType().equals("pdf")) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Counts audio entries in otherAttachList, which pickFromAudio and recordAudio check against
     * their limit of two.
     */
    private int getAudiosCount() {
        int count = 0;
        for (AttachModel attachModel : otherAttachList) {
            if (attachModel.getType().equals("audio")) {
                count = count + 1;
            }
        }
        return count;
    }
}
