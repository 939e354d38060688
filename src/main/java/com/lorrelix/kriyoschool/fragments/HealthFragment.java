/*
 * Runs the health-update form: the teacher picks children, one type (Sick, Medicine, Growth or
 * Incident), an event time, a message or growth measurements, and up to five photos, two PDFs and
 * two audio clips. Child selection comes in through setDataChiled2 as a program-to-children map,
 * and setChildData redraws the grid from the flattened list. Attachment pickers start with request
 * codes 0 to 3, and onActivityResult turns each result into an AttachModel in attachPhotosList or
 * otherAttachList. On submit, postActivityData packs everything into JSON, stores a
 * DatabasePostModel through DatabasePostDB and hands it to FileUploadManager. The chosen time is
 * saved through Shared, read back in onViewCreated and removed in onDestroy and onDetach.
 */
package com.lorrelix.kriyoschool.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so network callbacks arrive in notifySuccess and notifyError, and
 * SelectAttachmentsType so the attachment menu opened from attach_btn can call the pickFrom and
 * recordAudio methods below. Form state lives in fields rather than views, so it outlives a view
 * rebuild when the screen comes back from another fragment.
 */
public class HealthFragment extends Fragment implements IResult, SelectAttachmentsType {
    private RecyclerView healthchildview;
    private ImageView attach_btn;
    private ImageView childArrow, selChildIcon;
    private TextView childText, tvSelChildCount;
    private EditText details;
    private Button submit;
    private MaterialButton childSelect;
    private TextView noChild;
    private TextView time;
    /**
     * Kept as a field so onDestroyView can dismiss the time dialog if it is still showing when the
     * view goes away.
     */
    DialogTime da1;
    /**
     * Both are filled in timechanged by parsing with sdf, which reads only hours, minutes and
     * AM/PM, so the comparison covers the time of day and ignores the date.
     */
    private Date timeSel, timeCurr;
    private TextView healthTypeHeader, txMessageHeader;
    private Chip sickChip, medicineChip, growthChip, incidentChip;
    /**
     * Holds 0 for AM and 1 for anything else after the time label is parsed; it is passed to
     * DialogTime and recomputed in postActivityData.
     */
    int meridiem;
    /**
     * Minutes into the picked half day, computed as hour * 60 + minute in timechanged; for example
     * 3:15 gives 3 * 60 + 15 = 195.
     */
    int hourConvertIntegerValue;
    /**
     * Built as a month-day-year string in postActivityData and then replaced by the value
     * MainActivity.getTimeStamp returns; it is sent as eventtime.
     */
    String timeStamp;
    /**
     * Latest formatted time reported by the picker through timeChange; timechanged checks this
     * text against the current time before it is shown in the label.
     */
    String dummyTime;
    /**
     * Text of the checked chip, or null when no chip is checked; submit validation, setHType and
     * the JSON healthtype field all depend on it.
     */
    String healthtype;
    Userdata userdata;
    Userdata.Details currentSchool;
    ProgramChiledAdapter programChiledAdapter;
    /**
     * Selects which measurement the single growth input edits: "Height", "Weight" or "Head
     * Circum". The text watcher, the unit toggle and setGrowthValues all switch on these exact
     * strings.
     */
    String growthType;
    /**
     * Copy of the trimmed message text kept current by watch; the submit checks and the JSON read
     * the EditText directly instead.
     */
    String detailstext = null;
    private LinearLayout growthHeaderLay, heightHeaderLay, weightHeaderLay, headCirHeaderLay, growthValuesLay;
    private TextView heightTxt, weightTxt, headCirTxt;
    private MaterialButtonToggleGroup healthToggleGroup;
    private View heightSep, weightSep, headCirSep, growthSep;

    /**
     * Sets the default units and measure once per fragment instance, before any view exists.
     * setGrowthValues calls equals on the unit strings, so they must be non-null before the growth
     * section is first shown. A view rebuild does not run this again, so unit choices persist.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        heightUnits = "cm";
        weightUnits = "kg";
        headCirUnits = "cm";
        growthType = "Height";
    }

    // Sdf is used for compare times
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * Flat list of the selected children with each id appearing once, sorted by first name; the
     * adapter shares this instance, and submit needs it to be non-empty.
     */
    ArrayList<SummaryChiledModel> healthChildsList = new ArrayList<>();
    /**
     * Program name mapped to the children chosen in it, as given to setDataChiled2; it is handed
     * back to the child picker for editing and sent as studentdetails, one entry per program.
     */
    HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<>();
    /**
     * Gallery folder mapped to the image paths chosen there, sent to the multi-pick gallery so
     * earlier choices show as selected; camera shots are filed under a fixed folder key.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();

    //Attachments
    ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    /**
     * Holds PDFs and audio clips together, told apart only by type "pdf" or "audio"; getPdfsCount
     * and getAudiosCount scan it to enforce the limit of two each.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    private NewSelectPhotosDisplayAdapter attachAdapter;
    /**
     * Scratch field reassigned for every attachment built in onActivityResult; each new
     * AttachModel is added to a list right after it is filled.
     */
    AttachModel attachModel;
    private RecyclerView attachPhotosView, attachOthersView;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    private AudioRecordFloatingView audioRecordFloatingView;

    /**
     * Absolute path of the camera image. Below Android Q it is set before the camera starts; on Q
     * and later onActivityResult derives it from mCapturedImageURI.
     */
    private String cameraOutputPath;
    /**
     * Output URI handed to the camera: a MediaStore Downloads row on Q and later, a FileProvider
     * URI before that.
     */
    Uri mCapturedImageURI;

    /**
     * Non-null only while a recording is set up or running; both Stop and onPause release it and
     * set it back to null.
     */
    private MediaRecorder mRecorder;
    /**
     * Ticks once a second during recording to update the elapsed-time label; it is cancelled and
     * cleared wherever the recorder is stopped.
     */
    private CountDownTimer timer;

    /**
     * Raw text typed for each measurement, or null when its field was left empty; submit for
     * Growth needs at least one to be non-null.
     */
    private String heightVal, weightVal, headCirVal;
    /**
     * Unit label chosen for each measurement; postActivityData appends it after the value, so a
     * height of 102 in cm is sent as "102 cm".
     */
    private String heightUnits, weightUnits, headCirUnits;
    private MaterialButton type1Button, type2Button;
    private EditText etGrowthValues;

    private ChipGroup healthChipGroup;

    /**
     * HTML fragment appended to the Children, Type and Message headers to mark them as required;
     * init renders it with Html.fromHtml.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";
    /**
     * Attached to the message field in init so detailstext follows every edit.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the EditText instead of the CharSequence argument and trims it, so leading or
            // trailing spaces alone give an empty string.
            detailstext = details.getText().toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.health_frag_new_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every cast here and below assumes the host activity is MainActivity; the screen is
        // locked to portrait and the drawer is locked while the form is open.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Health");
        }
        // Views must be bound before anything else here touches them; user and school data are
        // loaded next because postActivityData reads currentSchool.
        init(view);
        Shared sh = new Shared();
        userdata = sh.getuserData(getActivity());
        currentSchool = sh.getCurrentSchool(getActivity());

        // On a rebuild, for example after returning from the child picker, healthChildsList still
        // holds the earlier selection, so the grid is restored from it.
        setChildData();

        // The attachment lists are fields and survive a view rebuild, so the new adapters are
        // refreshed and each list is shown only when it has items.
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

        // Restores the time saved by the picker; when nothing is stored, the label shows the
        // current time in the same "hh:mm a" form, such as 03:07 PM, which selecttime and
        // postActivityData later split apart.
        if (sh.getActivityTime(getActivity(), "time") != null) {
            time.setText(sh.getActivityTime(getActivity(), "time"));
        }
        if (time.getText().toString().length() == 0)
            time.setText(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));

        // Re-checks the chip for a type kept from before a rebuild and shows or hides the growth
        // section to match.
        setHType();

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecttime();
            }
        });

        attach_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Opens the attachment menu anchored at the tapped icon; the choice comes back
                    // through the SelectAttachmentsType methods of this fragment.
                    new SelectAttachmentsClass().setViewAt(getActivity(), v, 1, HealthFragment.this);
                }
            }
        });

        // Passes the current program-to-children map to ActivitiesSelChildParentFrag so an edit
        // starts from the existing selection; setDataChiled2 is the method that accepts a new map.
        childSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("stdMap", stdMap);
                ActivitiesSelChildParentFrag fragobj1 = new ActivitiesSelChildParentFrag();
                fragobj1.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(fragobj1);
            }
        });

        // The icon, the header text and the arrow all toggle the same child grid.
        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseChildsView();
            }
        });

        childText.setOnClickListener(new View.OnClickListener() {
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

        healthChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // When the checked chip is unchecked, checkedId is View.NO_ID and findViewById
                // returns null, which clears healthtype.
                Chip chip = (Chip) group.findViewById(checkedId);
                if (chip != null)
                    healthtype = chip.getText().toString();
                else
                    healthtype = null;

                // setHType sets the same chip checked again; because it is already checked, this
                // does not loop back into this listener.
                setHType();
            }
        });

        // Each header switches which measurement the shared input edits; growthType is changed
        // before setGrowthValues so the value and units loaded belong to the new measurement.
        heightHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                growthType = "Height";
                setGrowthValues();
            }
        });
        weightHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                growthType = "Weight";
                setGrowthValues();
            }
        });
        headCirHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                growthType = "Head Circum";
                setGrowthValues();
            }
        });

        etGrowthValues.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Also runs when setGrowthValues fills the field with setText; since growthType
            // already names the new measurement, the loaded value is written back to that same
            // field, and an empty field stores null.
            @Override
            public void afterTextChanged(Editable s) {
                if (growthType != null)
                    switch (growthType) {
                        case "Height":
                            if (s.length() > 0)
                                heightVal = s.toString();
                            else
                                heightVal = null;
                            break;
                        case "Weight":
                            if (s.length() > 0)
                                weightVal = s.toString();
                            else
                                weightVal = null;
                            break;
                        case "Head Circum":
                            if (s.length() > 0)
                                headCirVal = s.toString();
                            else
                                headCirVal = null;
                            break;
                    }
            }
        });

        healthToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // A toggle change fires twice, once for the button that lost its check and once
                // for the one that gained it; only the checked event records a unit.
                MaterialButton md = (MaterialButton) group.findViewById(checkedId);
                if (!isChecked)
                    return;
                // The unit goes to whichever measurement is being edited; setGrowthValues checking
                // a button also passes through here, which keeps the stored unit equal to the
                // button shown.
                switch (growthType) {
                    case "Height":
                        heightUnits = md.getText().toString();
                        break;
                    case "Weight":
                        weightUnits = md.getText().toString();
                        break;
                    case "Head Circum":
                        headCirUnits = md.getText().toString();
                        break;
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: at least one child, then a type, then content for that
                // type. Growth needs one measurement and allows an empty message; Sick, Medicine
                // and Incident need a non-blank message.
                if (healthChildsList.size() > 0) {
                    if (healthtype != null) {
                        if (healthtype.equals("Growth")) {
                            if (heightVal == null && weightVal == null && headCirVal == null) {
                                AppController.getInstance().setToast("Enter atleast one growth parameter");
                            } else {
                                // The progress dialog stays up through postActivityData; that
                                // method dismisses it only in the offline branch, and
                                // onDestroyView dismisses it when the screen is popped.
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                postActivityData();
                            }
                        } else if (healthtype.equals("Sick") || healthtype.equals("Medicine") || healthtype.equals("Incident")) {
                            if (details.getText().toString().trim().length() != 0) {
                                // The analytics event is logged only for the message-based types,
                                // not for Growth.
                                AppController.getInstance().trackEvent("Health Activity Post");
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                postActivityData();
                            } else {
                                if (healthtype.equals("Sick"))
                                    AppController.getInstance().setToast("Enter message");
                                else if (healthtype.equals("Medicine"))
                                    AppController.getInstance().setToast("Enter message");
                                else if (healthtype.equals("Incident"))
                                    AppController.getInstance().setToast("Enter message");
                            }
                        }
                    } else {
                        AppController.getInstance().setToast("Select Health Update type");
                    }
                } else {
                    AppController.getInstance().setToast("Select atleast one Child");
                }
            }
        });

    }

    /**
     * Splits the label to prefill the picker, for example "03:07 PM" gives hour 3, minute 7 and
     * meridiem 1. The fallback uses Calendar.HOUR, which runs 0 to 11, together with AM_PM.
     */
    private void selecttime() {
        if (time.getText().toString().length() != 0) {
            String str = time.getText().toString();
            String[] split = str.split(":");
            String hour = split[0];
            String[] split2 = split[1].split(" ");
            String min = split2[0];
            String am = split2[1];
            if (am.equals("AM"))
                meridiem = 0;
            else

                meridiem = 1;

            openDialogDate(Integer.parseInt(hour), Integer.parseInt(min), meridiem);
        } else {
            Calendar c = Calendar.getInstance();
            openDialogDate(c.get(Calendar.HOUR), c.get(Calendar.MINUTE), c.get(Calendar.AM_PM));
        }
    }

    /**
     * Binds every view and builds the adapters over the field lists; it must run before the other
     * setup in onViewCreated, which dereferences these views.
     */
    private void init(@NonNull View view) {
        childArrow = view.findViewById(R.id.ic_arrow);
        selChildIcon = view.findViewById(R.id.child_icon);
        childText = view.findViewById(R.id.child_header);
        childSelect = view.findViewById(R.id.btn_add_child);
        tvSelChildCount = view.findViewById(R.id.sel_child_count);
        tvSelChildCount.setText("");
        healthchildview = view.findViewById(R.id.sel_childs_view);
        noChild = view.findViewById(R.id.no_child_text);
        time = view.findViewById(R.id.sel_time);
        healthChipGroup = view.findViewById(R.id.health_type_chip_group);
        sickChip = view.findViewById(R.id.chip_sick);
        medicineChip = view.findViewById(R.id.chip_medicine);
        growthChip = view.findViewById(R.id.chip_growth);
        incidentChip = view.findViewById(R.id.chip_incident);
        growthHeaderLay = view.findViewById(R.id.growth_header_lay);

        heightHeaderLay = view.findViewById(R.id.height_lay);
        weightHeaderLay = view.findViewById(R.id.weight_lay);
        headCirHeaderLay = view.findViewById(R.id.head_circum_lay);

        heightTxt = view.findViewById(R.id.height_text);
        heightSep = view.findViewById(R.id.height_sep);
        weightTxt = view.findViewById(R.id.weight_text);
        weightSep = view.findViewById(R.id.weight_sep);
        headCirTxt = view.findViewById(R.id.head_cir_text);
        headCirSep = view.findViewById(R.id.head_circum_sep);

        growthValuesLay = view.findViewById(R.id.growth_values_lay);
        growthSep = view.findViewById(R.id.sep4);

        healthToggleGroup = view.findViewById(R.id.toggle_group);
        type1Button = view.findViewById(R.id.type1);
        type2Button = view.findViewById(R.id.type2);

        etGrowthValues = view.findViewById(R.id.et_growth_value);

        details = (EditText) view.findViewById(R.id.message_txt);
        attach_btn = view.findViewById(R.id.attach_icon);
        submit = (Button) view.findViewById(R.id.done_btn);
        healthTypeHeader = view.findViewById(R.id.health_type_header);
        txMessageHeader = view.findViewById(R.id.message_header);

        // Html.fromHtml renders the marker appended to each header as styled text.
        childText.setText(Html.fromHtml("Children" + stColoredStar));
        healthTypeHeader.setText(Html.fromHtml("Type" + stColoredStar));
        txMessageHeader.setText(Html.fromHtml("Message" + stColoredStar));

        // The adapter holds the same list instance as healthChildsList, so setDataChiled2 updates
        // it in place before setChildData refreshes it.
        programChiledAdapter = new ProgramChiledAdapter(getActivity(), healthChildsList);

        details.addTextChangedListener(watch);

        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        // Deleting a photo removes it only from attachPhotosList; selGalleryMap keeps the path
        // until pickFromGallery prunes paths that are no longer attached.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                attachPhotosList.remove(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachPhotosView.setVisibility(View.VISIBLE);
        attachPhotosView.setHasFixedSize(true);
        // Column count for the photo grid is computed by Utility.calculateNoOfColumns from the
        // screen and the two sizes passed.
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        attachPhotosView.setLayoutManager(gridLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(layoutManager);
        // The delete callback ignores null models, and any pdf or audio entry removed here frees a
        // slot counted by getPdfsCount or getAudiosCount.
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
        // The floating recorder stays hidden until recordAudio shows it.
        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        audioRecordFloatingView.setVisibility(View.GONE);
    }
    /**
     * Builds the event time from today's date and the time label, without zero padding and with
     * the current second; 03:07 PM at second 42 gives the time part "3:7:42 PM" after the
     * month-day-year part. MainActivity.getTimeStamp then converts that string.
     */
    private void postActivityData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (time.getText().toString().length() != 0) {
            String str = time.getText().toString();
            String[] hrandmin = str.split(":");
            String hour = hrandmin[0];
            String[] minandmeridiem = hrandmin[1].split(" ");
            String min = minandmeridiem[0];
            String am = minandmeridiem[1];
            if (am.equals("AM"))
                meridiem = 0;
            else
                meridiem = 1;
            timeStamp = month + "-" + day + "-" + year + " " + Integer.parseInt(hour) + ":" + Integer.parseInt(min) + ":" + c.get(Calendar.SECOND) + " " + am;
            timeStamp = String.valueOf(((MainActivity) getActivity()).getTimeStamp(timeStamp));
        }

        // Top-level fields come from the form and currentSchool; details is sent for every type,
        // even when empty for Growth.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activityname", "Health");
            jsonObject.put("details", details.getText().toString().trim());
            jsonObject.put("teacherid", currentSchool.get_id());
            jsonObject.put("schoolid", currentSchool.getSchoolid());
            jsonObject.put("eventtime", timeStamp);
            jsonObject.put("healthtype", healthtype);
            // Each measurement is sent as value plus unit, for example "25 kg", and an unmeasured
            // one as an empty string; non-Growth types send no measurement keys.
            if (healthtype.equals("Growth")) {
                if (heightVal != null)
                    jsonObject.put("height", heightVal.trim() + " " + heightUnits);
                else
                    jsonObject.put("height", "");
                if (weightVal != null)
                    jsonObject.put("weight", weightVal.trim() + " " + weightUnits);
                else
                    jsonObject.put("weight", "");
                if (headCirVal != null)
                    jsonObject.put("headcircumference", headCirVal.trim() + " " + headCirUnits);
                else
                    jsonObject.put("headcircumference", "");
            }
            // One object per program with the ids of its children; a child chosen in two programs
            // appears under both here, unlike in healthChildsList.
            JSONArray jsonarray = new JSONArray();
            for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("programname", entry.getKey());
                JSONArray jsonArray = new JSONArray();
                for (SummaryChiledModel model : entry.getValue()) {
                    jsonArray.put(model.getId());
                }
                jsonObject1.put("students", jsonArray);
                jsonarray.put(jsonObject1);
            }
            jsonObject.put("studentdetails", jsonarray);
            //Attachments work

            ArrayList<NewAttachModel> newAttachModels = new ArrayList<>();

            // Each photo gets a bucket path under its own folder built from the school id; the
            // path and type are copied from the AttachModel.
            for (int i = 0; i < attachPhotosList.size(); i++) {
                AttachModel model = attachPhotosList.get(i);
                NewAttachModel attachModel = new NewAttachModel();
                attachModel.setPath(model.getPath());
                attachModel.setType(model.getType());
                attachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Images");
                newAttachModels.add(attachModel);
            }

            for (int i = 0; i < otherAttachList.size(); i++) {
                AttachModel model = otherAttachList.get(i);
                NewAttachModel attachModel = new NewAttachModel();
                attachModel.setType(model.getType());
                attachModel.setPath(model.getPath());
                // Any type other than "pdf" in otherAttachList gets the audio folder path.
                if (model.getType().equals("pdf"))
                    attachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Pdfs");
                else
                    attachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Audios");
                newAttachModels.add(attachModel);
            }

            // With a network, the record is stored locally first and then handed to
            // FileUploadManager, and the screen is popped at once without waiting for the upload.
            // Without one, the dialog is closed and the form stays filled.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // The uid combines the teacher id with the current time in milliseconds, so two
                // posts by one teacher differ as long as they are not in the same millisecond.
                String uid = "and_" + currentSchool.get_id() + "_" + String.valueOf((new Date()).getTime());
                DatabasePostModel model = new DatabasePostModel();
                model.setUid(uid);
                model.setJsonString(jsonObject.toString());
                model.setAttachments(newAttachModels);
                model.setActCount(1);
                model.setNotiID((new Date()).getTime());
                model.setActName("Health");
                model.setTeacherName(currentSchool.getFirstname());
                // The record is inserted before the upload starts, so the upload works from a
                // stored row.
                DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(model);
                FileUploadManager.startUpload(model, getContext().getApplicationContext());
                if (newAttachModels.size() > 0) {
                    // The long toast appears only when there are files to upload.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent backIntent) {
        super.onActivityResult(requestCode, resultCode, backIntent);
        // Returning on RESULT_CANCELED means every branch below
        // can assume the picker or camera finished. The PDF, gallery and audio branches read
        // backIntent without a null check.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Request codes match the pickers below: 0 camera, 1 gallery, 2 PDF, 3 audio picker.
        // Recorded audio does not come through here; its Stop callback adds it.
        if (requestCode == 2) {
            //PDFs
            Uri uri;
            uri = backIntent.getData();
            if (uri != null) {
                int takeFlags = backIntent.getFlags();
                // Only the read and write grant bits from the result may be passed to
                // takePersistableUriPermission; persisting them keeps the document URI readable
                // after this activity's temporary grant ends.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(uri.toString());
                otherAttachList.add(attachModel);
                otherAttachDisplayAdapter.notifyDataSetChanged();
            }

            // Visibility is recomputed after every PDF result, so a null URI leaves the list shown
            // or hidden as before.
            if (otherAttachList.size() > 0) {
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }
        } else if (requestCode == 1) {
            // The gallery returns the whole current selection, built from the map sent to it, so
            // the photo list is rebuilt rather than appended to; camera shots filed in the map
            // come back this way too.
            attachPhotosList.clear();
            selGalleryMap.clear();
            // The extra is read as a raw HashMap and copied into the typed map without checks, so
            // the picker must return folder names mapped to lists of path strings.
            selGalleryMap.putAll((HashMap) backIntent.getSerializableExtra("selMap"));
            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> imgs = entry.getValue();
                    for (int i = 0; i < imgs.size(); i++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(imgs.get(i));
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
            // On Q and later the file path is resolved from the content URI the camera wrote into;
            // below Q it was set before the camera started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }
            if (cameraOutputPath != null) {
                // The media scan makes the new photo visible to the gallery, including the gallery
                // picker used by pickFromGallery.
                scanFile(cameraOutputPath);

                // Filing the shot under the fixed folder key makes a later gallery pick show it as
                // selected, so the rebuild in the request-code-1 branch keeps it.
                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> imgs = new ArrayList<>();
                    imgs.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", imgs);
                } else {
                    if (selGalleryMap.containsKey("KriyoImages")) {
                        selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                    } else {
                        ArrayList<String> imgs = new ArrayList<>();
                        imgs.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", imgs);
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
            // The picked audio is copied to a temp file only to measure its size in whole
            // megabytes, rounded down: 9.9 MB counts as 9 and is accepted, 10.2 MB counts as 10
            // and is rejected.
            Uri audioUri = backIntent.getData();
            File audioOutFile = audioUri != null ? FileUtils.getTempFile(getContext(), audioUri.toString()) : null;
            if (audioOutFile != null) {
                int size = Integer.parseInt(String.valueOf(audioOutFile.length() / 1024 / 1024));
                if (size < 10) {
                    attachModel = new AttachModel();
                    attachModel.setType("audio");
                    // The stored path is the picker's URI string, not the temp file, which only
                    // served the size check.
                    attachModel.setPath(audioUri.toString());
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
     * Opens the time picker prefilled with the given time; timeChange reports each formatted value
     * into dummyTime, and timechanged accepts or rejects it.
     */
    private void openDialogDate(int hour, final int minute, int meridiem) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        final Shared sp = new Shared();

        da1 = new DialogTime(getActivity(), hour, minute, meridiem, 0);
        da1.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
            @Override
            public void timechanged(int hour, int minute) {
                // For example a pick of 2:30 stores 2 * 60 + 30 = 150.
                hourConvertIntegerValue = (hour * 60) + minute;
                try {
                    // Both times are parsed with sdf from "hh:mm a" text, so they share the same
                    // base date and compare by time of day only. If it is 10:15 AM, picking 11:00
                    // AM is refused, while 10:15 AM or earlier is shown and saved.
                    timeCurr = sdf.parse(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                    timeSel = sdf.parse(dummyTime);
                } catch (Exception e) {
                }
                if (timeCurr.after(timeSel)) {
                    time.setText(dummyTime);
                    // Saving through Shared lets onViewCreated restore the time after a view
                    // rebuild.
                    sp.saveActivityTime(getActivity(), dummyTime);
                } else if (timeCurr.before(timeSel)) {
                    AppController.getInstance().setToast("Cannot select Future time");
                } else {
                    time.setText(dummyTime);
                    sp.saveActivityTime(getActivity(), dummyTime);
                }
            }

            @Override
            public void timeChange(String hour) {
                dummyTime = hour;

            }
        });
        // The dialog is shown only while the host activity is alive, since showing it on a
        // finishing activity would fail to attach a window.
        if (getActivity() != null && !getActivity().isFinishing())
            da1.show();
    }

    /**
     * Shows a four-column grid of the selected children sorted by first name, sets the count label
     * such as "(3 selected)" and turns the button into edit; with no children it shows the empty
     * text and an add button.
     */
    public void setChildData() {
        if (healthChildsList.size() > 0) {
            noChild.setVisibility(View.GONE);
            healthchildview.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            healthchildview.setLayoutManager(gridLayoutManager);
            healthchildview.setAdapter(programChiledAdapter);
            healthchildview.addItemDecoration(new GridItemDecoration1(getActivity()));
            // The sort ignores case, so "amy" comes before "Ben"; it also fixes the order of the
            // unordered map walk in setDataChiled2.
            Collections.sort(healthChildsList, new Comparator<SummaryChiledModel>() {
                @Override
                public int compare(SummaryChiledModel o1, SummaryChiledModel o2) {
                    return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                }
            });
            // Rotation 270 marks the grid as expanded, matching the state
            // expandOrCollapseChildsView switches between.
            childArrow.setRotation(270);
            childArrow.setVisibility(View.VISIBLE);
            programChiledAdapter.setData(healthChildsList);
            tvSelChildCount.setText("(" + healthChildsList.size() + " selected)");
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            childSelect.setText("edit");
            programChiledAdapter.notifyDataSetChanged();
        } else {
            healthchildview.setVisibility(View.GONE);
            noChild.setVisibility(View.VISIBLE);
            noChild.setVisibility(View.VISIBLE);
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            childSelect.setText("add");
            tvSelChildCount.setText("");
        }
    }

    /**
     * Replaces the whole selection with the given program map and flattens it into
     * healthChildsList, skipping a child when MainActivity.contains3 finds its id already listed,
     * so a child chosen in two programs appears once.
     */
    public void setDataChiled2(HashMap<String, ArrayList<SummaryChiledModel>> map) {
        healthChildsList.clear();
        stdMap.clear();
        stdMap.putAll(map);
        for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
            ArrayList<SummaryChiledModel> allStudentsInactivitySelectedList = entry.getValue();

            for (SummaryChiledModel model : allStudentsInactivitySelectedList) {
                // The first child is added without the lookup since the list is empty.
                if (healthChildsList.isEmpty()) {
                    healthChildsList.add(model);
                } else {
                    if (((MainActivity) getActivity()).contains3(healthChildsList, model.getId())) {
                        continue;
                    } else {
                        healthChildsList.add(model);
                    }
                }
            }

        }
        setChildData();
    }

    /**
     * Checks the chip matching healthtype and shows the growth header, values and separator only
     * for Growth; an unknown or null type hides them.
     */
    private void setHType() {
        if (healthtype != null) {
            switch (healthtype) {
                case "Sick":
                    sickChip.setChecked(true);
                    break;
                case "Medicine":
                    medicineChip.setChecked(true);
                    break;
                case "Growth":
                    growthChip.setChecked(true);
                    break;
                case "Incident":
                    incidentChip.setChecked(true);
                    break;
            }

            if (healthtype.equals("Growth")) {
                growthHeaderLay.setVisibility(View.VISIBLE);
                growthValuesLay.setVisibility(View.VISIBLE);
                growthSep.setVisibility(View.VISIBLE);
                // Growth also loads the current measurement's value, units and highlight into the
                // shared controls.
                setGrowthValues();
            } else {
                growthHeaderLay.setVisibility(View.GONE);
                growthValuesLay.setVisibility(View.GONE);
                growthSep.setVisibility(View.GONE);
            }
        } else {
            growthHeaderLay.setVisibility(View.GONE);
            growthValuesLay.setVisibility(View.GONE);
            growthSep.setVisibility(View.GONE);
        }
    }

    /**
     * Loads two font weights from assets and styles the measurement tabs: the active one gets the
     * blue colour, the semibold font and a 3 dp underline, and the others get black, the regular
     * font and a 1 dp grey line. When a font is missing its typeface stays null and the text keeps
     * its font.
     */
    private void setGrowthValues() {
        Typeface typeface = null, typeface1 = null;
        try {
            typeface1 = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-SemiBold.ttf");
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-Regular.ttf");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        switch (growthType) {
            case "Height":
                if (heightVal != null)
                    etGrowthValues.setText(heightVal);
                else
                    etGrowthValues.setText("");
                // Height offers inch or cm, with the metric unit on the second button.
                type1Button.setText("inch");
                type2Button.setText("cm");
                // setChecked here fires the toggle listener, which writes the same unit back, so
                // the stored unit and the buttons stay in step.
                if (heightUnits.equals("cm"))
                    type2Button.setChecked(true);
                else
                    type1Button.setChecked(true);
                heightTxt.setTextColor(getActivity().getResources().getColor(R.color.home_blue_color));
                if (typeface1 != null)
                    heightTxt.setTypeface(typeface1);

                weightTxt.setTextColor(getActivity().getResources().getColor(R.color.black));
                if (typeface != null)
                    weightTxt.setTypeface(typeface);
                headCirTxt.setTextColor(getActivity().getResources().getColor(R.color.black));
                if (typeface != null)
                    headCirTxt.setTypeface(typeface);
                heightSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(3)));
                weightSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(1)));
                headCirSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(1)));
                heightSep.setBackgroundColor(getActivity().getResources().getColor(R.color.home_blue_color));
                weightSep.setBackgroundColor(getActivity().getResources().getColor(R.color.viewcolor));
                headCirSep.setBackgroundColor(getActivity().getResources().getColor(R.color.viewcolor));
                break;
            case "Weight":
                if (weightVal != null)
                    etGrowthValues.setText(weightVal);
                else
                    etGrowthValues.setText("");
                // Weight offers lb or kg; the kg default set in onCreate checks the second button.
                type1Button.setText("lb");
                type2Button.setText("kg");
                if (weightUnits.equals("kg"))
                    type2Button.setChecked(true);
                else
                    type1Button.setChecked(true);
                heightTxt.setTextColor(getActivity().getResources().getColor(R.color.black));
                if (typeface != null)
                    heightTxt.setTypeface(typeface);
                weightTxt.setTextColor(getActivity().getResources().getColor(R.color.home_blue_color));
                if (typeface1 != null)
                    weightTxt.setTypeface(typeface1);
                headCirTxt.setTextColor(getActivity().getResources().getColor(R.color.black));
                if (typeface != null)
                    headCirTxt.setTypeface(typeface);
                heightSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(1)));
                weightSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(3)));
                headCirSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(1)));
                heightSep.setBackgroundColor(getActivity().getResources().getColor(R.color.viewcolor));
                weightSep.setBackgroundColor(getActivity().getResources().getColor(R.color.home_blue_color));
                headCirSep.setBackgroundColor(getActivity().getResources().getColor(R.color.viewcolor));
                break;
            case "Head Circum":
                if (headCirVal != null)
                    etGrowthValues.setText(headCirVal);
                else
                    etGrowthValues.setText("");
                // Head circumference uses the same inch or cm pair as height, but keeps its own
                // unit in headCirUnits.
                type1Button.setText("inch");
                type2Button.setText("cm");
                if (headCirUnits.equals("cm"))
                    type2Button.setChecked(true);
                else
                    type1Button.setChecked(true);

                heightTxt.setTextColor(getActivity().getResources().getColor(R.color.black));
                if (typeface != null)
                    heightTxt.setTypeface(typeface);
                weightTxt.setTextColor(getActivity().getResources().getColor(R.color.black));
                if (typeface != null)
                    weightTxt.setTypeface(typeface);
                headCirTxt.setTextColor(getActivity().getResources().getColor(R.color.home_blue_color));
                if (typeface1 != null)
                    headCirTxt.setTypeface(typeface1);

                heightSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(1)));
                weightSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(1)));
                headCirSep.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, (int) convertDpToPx(3)));

                heightSep.setBackgroundColor(getActivity().getResources().getColor(R.color.viewcolor));
                weightSep.setBackgroundColor(getActivity().getResources().getColor(R.color.viewcolor));
                headCirSep.setBackgroundColor(getActivity().getResources().getColor(R.color.home_blue_color));

                break;
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Reacts only to request type "24"; success dismisses the dialog, shows a toast and pops
        // the screen if the activity is still attached.
        if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Health update sent");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    /**
     * Network and no-connection errors show MainActivity's snackbar; a server error has its body
     * read as JSON and either logs out or shows the server's message.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
        }
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The body is decoded as UTF-8 and must be a JSON object holding a message field,
                // or getString throws and the error is dropped without a toast.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int responseCode = error.networkResponse.statusCode;
                JSONObject object = new JSONObject(responseBody);
                String message = object.getString("message");
                // 498: session token expired
                if (responseCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null)
                        AppController.getInstance().setToast(message);
                }
            } catch (UnsupportedEncodingException | JSONException e) {
            }
        }
    }

    /**
     * Clears the saved time so a new health form starts with the current time; onDetach does the
     * same.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Shared shared = new Shared();
        shared.removeActivityTime(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Shared shared = new Shared();
        shared.removeActivityTime(getActivity());
    }

    /**
     * Logs a screen view to Firebase Analytics each time the fragment resumes, only while
     * attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add health activity");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HealthFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    /**
     * Stops and releases a running recorder and cancels the tick timer, so recording does not
     * continue while the screen is paused; stopping a recorder in the wrong state throws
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
     * Returns true when any part of the form holds input: children, a type, a message, attachments
     * or a time label.
     */
    public boolean checkData() {
        if (healthChildsList.size() > 0 || healthtype != null || details.getText().toString().trim().length() != 0
                || attachPhotosList.size() > 0 || otherAttachList.size() > 0
                || time.getText().toString().trim().length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dismissing the progress and time dialogs here keeps them from outliving the view they belong
     * to, which would leak their windows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (da1 != null && da1.isShowing()) {
            da1.dismiss();
        }
    }

    /**
     * ***************************************
     * start of attachments
     */

    @Override
    public void pickFromCamera() {
        // Allows a new shot only while fewer than five photos are attached. On Q and later the
        // output is a new MediaStore Downloads row in a subfolder; before Q it is a file in the
        // public Downloads folder exposed through FileProvider.
        if (attachPhotosList.size() < 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                // The row is created before the camera starts so the camera has a URI to write
                // into; the file path is read back from it in onActivityResult.
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                // The write grant lets the camera app write into the URI this app owns.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(cameraIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "Kriyo");
                folder.mkdirs();
                File ima = new File(folder.getAbsolutePath(), "KriyoImages");
                if (!ima.exists()) {
                    ima.mkdirs();
                }

                File file = new File(ima, "K_Img_" + new Date().getTime() + ".jpg");
                cameraOutputPath = file.getAbsolutePath();
                // The FileProvider authority must match the one declared for the app, or
                // getUriForFile throws.
                Uri outputFileUri = FileProvider.getUriForFile(getActivity(),
                        "com.lorrelix.kriyoschool.fileprovider", file);
                mCapturedImageURI = outputFileUri;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(cameraIntent, 0);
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
        // The photo limit of five applies to the gallery as well; the picker also gets maxLimit so
        // it can cap the selection itself.
        if (attachPhotosList.size() < 5) {
            // Drop gallery selections that are no longer among the attached photos
            if (attachPhotosList.size() != 0) {

                // Folders whose last path was removed are collected and deleted after the loop,
                // since removing map entries while iterating entrySet would throw
                // ConcurrentModificationException.
                ArrayList<String> safeRemove = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {

                    // The loop walks a copy because matching paths are removed from the entry's
                    // own list. For example, with paths a and b in a folder and only a still
                    // attached, b is removed; if a was deleted too, the folder empties and is
                    // queued for removal.
                    ArrayList chack3_img = new ArrayList<>();
                    chack3_img.addAll(entry.getValue());
                    for (int j = 0; j < chack3_img.size(); j++) {
                        boolean found = false;
                        for (int k = 0; k < attachPhotosList.size(); k++) {
                            if (((String) chack3_img.get(j)).equals(attachPhotosList.get(k).getPath())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            entry.getValue().remove(chack3_img.get(j));
                            if (entry.getValue().size() == 0) {
                                safeRemove.add(entry.getKey());
                            }
                        }
                    }
                }
                if (safeRemove.size() > 0) {
                    for (String folderType : safeRemove) {
                        selGalleryMap.remove(folderType);
                    }
                }
            } else {
                // With no photos attached, every earlier gallery choice is dropped so the picker
                // opens with nothing selected.
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }
            // The picker is started by a custom action with the pruned map; its result returns
            // under request code 1.
            Intent Intent_img = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            Intent_img.putExtra("selMap", selGalleryMap);
            Intent_img.putExtra("maxLimit", 5);
            try {
                startActivityForResult(Intent_img, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    @Override
    public void pickFromPdf() {
        // Allows a new PDF only while fewer than two are attached; ACTION_OPEN_DOCUMENT returns a
        // document URI whose permission onActivityResult then persists.
        if (getPdfsCount() < 2) {
            Intent pdfIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pdfIntent.setType("application/pdf");
            pdfIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivityForResult(pdfIntent, 2);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
        }

    }

    @Override
    public void pickFromAudio() {
        // Allows picking only while fewer than two audio clips are attached, counting recorded and
        // picked clips together.
        if (getAudiosCount() < 2) {
            try {
                Intent audioIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                audioIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(audioIntent, 3);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    @Override
    public void recordAudio() {
        // Prepares the output before showing the recorder control: on Q and later a MediaStore
        // Downloads row opened for writing, before that a file in the public Downloads folder. The
        // Start, Stop and cancel callbacks then run the recording.
        if (getAudiosCount() < 2) {
            Uri audiPathFromCollection = null;
            File audioOutFile = null;
            ParcelFileDescriptor outFileDisc = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                audiPathFromCollection = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    outFileDisc = getActivity().getContentResolver().openFileDescriptor(audiPathFromCollection, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "Kriyo");
                folder.mkdirs();
                File ima = new File(folder.getAbsolutePath(), "KriyoAudios");
                if (!ima.exists()) {
                    ima.mkdirs();
                }
                audioOutFile = new File(ima.getAbsolutePath(), "K_Audio_" + new Date().getTime() + ".M4A");
                audiPathFromCollection = Uri.fromFile(audioOutFile);
            }

            audioRecordFloatingView.setVisibility(View.VISIBLE);
            // Copies into effectively final locals so the anonymous listener can use them.
            ParcelFileDescriptor finalOutFileDisc = outFileDisc;
            File finalAudioOutFile = audioOutFile;
            Uri finalAudioUri = audiPathFromCollection;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    // Cancel only hides the control; the output location prepared above is left as
                    // is.
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @Override
                public void Start() {
                    // A one-element array lets the timer's anonymous class update the seconds
                    // count.
                    final int[] count = {0};
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    } else {
                        mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
                    }
                    // Limit recordings to 10 MB
                    mRecorder.setMaxFileSize(10485760);
                    try {
                        mRecorder.prepare();
                        // A duration of Long.MAX_VALUE keeps the timer running until it is
                        // cancelled in Stop or onPause. The label reads hours, padded minutes and
                        // seconds, so 3725 ticks give 1:02:05.
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            @Override
                            public void onTick(long l) {
                                count[0]++;
                                new Integer(count[0]);
                                int nf = count[0];
                                int hours = nf / 60 / 60;
                                int minutes = (nf / 60) % 60;

                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hours,
                                        minutes, nf % 60));
                            }

                            @Override
                            public void onFinish() {

                            }
                        };

                        // If prepare or start fails, the control goes back to idle, and its Stop
                        // releases the recorder and attaches nothing.
                        timer.start();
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
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, such as a stop right after start; the flag then keeps the empty
                    // output from being attached.
                    boolean recorded = true;
                    if (mRecorder != null) {
                        try {
                            mRecorder.stop();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            recorded = false;
                        }
                        // The recorder is released whether or not stop succeeded, and both fields
                        // are cleared so onPause finds nothing to stop.
                        mRecorder.release();
                    }
                    mRecorder = null;
                    timer = null;
                    audioRecordFloatingView.setVisibility(View.GONE);
                    if (!recorded) return;

                    // Size is measured in whole megabytes, rounded down, with the same under-10
                    // rule as picked audio.
                    int size = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        size = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));

                    } else {
                        size = Integer.parseInt(String.valueOf(finalAudioOutFile.length() / 1024 / 1024));
                    }
                    // The stored path is the URI as a string: a content URI on Q and later, a file
                    // URI before that.
                    String filepath = String.valueOf(finalAudioUri);
                    if (size < 10) {
                        AttachModel model = new AttachModel();
                        model.setType("audio");
                        model.setPath(filepath);
                        otherAttachList.add(model);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }

                    // List visibility is recomputed after every attempt, including a rejected one.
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
        //Not needed for this screen
    }
    /**
     * ***************************************
     * end of attachments
     */

    private void scanFile(String path) {
        // Asks the media scanner to index the new file so it shows up in galleries; the completion
        // callback does nothing.
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Toggles the child grid only when children are selected; arrow rotation 0 means collapsed and
     * 270 expanded, matching setChildData.
     */
    private void expandOrCollapseChildsView() {
        if (healthChildsList.size() > 0) {
            if (healthchildview.getVisibility() == View.VISIBLE) {
                healthchildview.setVisibility(View.GONE);
                childArrow.setRotation(0);
            } else {
                healthchildview.setVisibility(View.VISIBLE);
                childArrow.setRotation(270);
            }
        }
    }

    // Get Pdf Count
    private int getPdfsCount() {
        // Counts entries typed "pdf"; pickFromPdf allows a new one only while this is below 2.
        int pdfCount = 0;
        for (AttachModel am : otherAttachList) {
            if (am.getType().equals("pdf")) {
                pdfCount++;
            }
        }
        return pdfCount;
    }

    // Get Audios Count
    private int getAudiosCount() {
        // Counts entries typed "audio", both picked and recorded; pickFromAudio and recordAudio
        // allow a new one only while this is below 2.
        int audioCount = 0;
        for (AttachModel am : otherAttachList) {
            if (am.getType().equals("audio")) {
                audioCount++;
            }
        }
        return audioCount;
    }

    private float convertDpToPx(float dp) {
        Resources r = getActivity().getResources();
        // Converts density-independent pixels with the screen metrics; at a density of 2.0, 3 dp
        // gives 6 px, which setGrowthValues casts to int for the underline heights.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

}
