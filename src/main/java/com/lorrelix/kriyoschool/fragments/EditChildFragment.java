/*
 * Edits an existing child record. onCreate copies the child, its programs and its parents out of
 * the fragment arguments into fields, and onViewCreated fills the form and wires pickers for
 * dates, gender, blood group, programs, parents and photos. Save runs a validation chain, uploads
 * a new child photo and then any new parent photos to S3, and posts the edited record only after
 * those uploads settle. Server replies come back through notifySuccess and notifyError, told apart
 * by the request-type string passed to each VolleyService call. Replaced or removed photos wait in
 * deletefileUrisList until a save, delete or graduate succeeds.
 */
package com.lorrelix.kriyoschool.fragments;

import static android.app.Activity.RESULT_CANCELED;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EditChildParentAdapter;
import com.lorrelix.kriyoschool.adapters.EditPrgrmTagSelectionAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.AddChildParentDialog;
import com.lorrelix.kriyoschool.utils.CryptLib;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.EmailAlertPopUp;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PasswordGenerator;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IResult callback for every request it starts. The request-type strings are "5551"
 * for the edit, "getSchoolPrograms" for the program list, "slotsCheck" before an activation,
 * "deAct", "del" and "graduating" for the menu actions, "10" for the notification-settings cleanup
 * and "126" for each follow-up URL. All handling happens in notifySuccess and notifyError by
 * comparing these strings, so a new request needs a new string and a branch in both.
 */
public class EditChildFragment extends Fragment implements IResult {
    /**
     * The child as it arrived in the arguments. Its parent list is the baseline that
     * stopnotificationsettings and postEditChildDetails compare the edited parents against.
     * childParentsArray holds the same Parents objects, so field changes such as a new photo also
     * show through this model; only list membership is kept separate.
     */
    public ChiledModel editChildModel;
    /**
     * Crop result for a newly chosen child photo. When it is non-null, sendImagedataToS3 has a
     * local image to upload; removing the photo sets it back to null.
     */
    CropImage.ActivityResult result;
    /**
     * Remote URL of the child's current profile picture, sent as "profilepic" on save. It is
     * cleared when the photo is replaced or removed, and the child upload listener sets it again
     * once the new image is on S3.
     */
    Uri myUri = null;
    /**
     * Month abbreviations in calendar order, so index 0 is "Jan". The index matches Calendar.MONTH
     * and DatePicker months, which lets dates round-trip through the "day Mon year" text.
     */
    ArrayList<String> alphabetList;
    /**
     * HTML fragment appended to a header before Html.fromHtml, which draws a coloured asterisk
     * after required field names.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";
    /**
     * imageKey holds the S3 object key of the most recent upload. The child-photo listener reads
     * this field when its transfer completes, while the parent-photo listeners get their own key
     * as a parameter, so later parent uploads overwriting the field do not affect them.
     */
    String imageKey, image;
    TransferUtility transferUtility;
    AmazonS3Client s3;
    Shared sp;
    private Userdata.Details currentUser;
    Userdata userdata;

    /**
     * Zero until displayData first copies the model into the text fields. The field lives on the
     * fragment, not the view, so it survives view recreation.
     */
    private int i;

    private Button btnSave;
    private Dialog blooddialog, birthdaydialog, gendialog, deleteDialog, graduateFirstAlertDialog,
            graduateSecondAlertDialog, optionsDilaog, invitePopup;
    int sYear, sMonth, sDay;
    private EditText etFirstName, etLastName, etUniqueID, etAddress, etAllergies, etNotes;
    private MaterialButton btnBday, btnGender, btnBloodgroup, btnDateJoin, btnUpdatePrg;
    private ArrayList<String> menuOptions, bloodGroupOptions, genderOptions;
    /**
     * Dates are held as "day Mon year" text, as written by birthday_dialog. A null value means the
     * field is unset: the button shows a placeholder and postEditChildDetails sends an empty
     * string.
     */
    private String stBirthDate, stDateJoining, stGender, stBloodGroup, studentId;
    /**
     * Name of the program list the child was opened from. It must be non-null because
     * setSaveBtnText and onPrepareOptionsMenu call equals on it. "Deactivated" hides the options
     * menu and can turn Save into ACTIVATE.
     */
    public String prgName;
    /**
     * Time of the last accepted Save tap, in epoch milliseconds. It starts at 0, so the first tap
     * always passes the 10-second check.
     */
    private long buttonClickedTime;
    private ImageView imgChildPic, imgPrgArrow, imgParentArrow, imgPrgIcon;
    private LinearLayout selPicLay, selAllPrgCheckLay, parentHeaderLay;
    private TextView txFirstNameHeader, txGenderHeader, txParentsHeader, txprgHeader, txNoPrg;
    private RecyclerView prgView, parentsView;
    private Drawable addDrawableArrow, addDrawableGreen, addDrawableGreen2;

    /**
     * Maps a program name to the Programs entry whose times, status and updatedOn are posted on
     * save. onCreate adds the child's own programs, and the program-list response adds any school
     * program not already present. Every name that can enter selProgramsList therefore has an
     * entry here.
     */
    private HashMap<String, ChiledModel.Programs> prgMap = new HashMap<>();

    /**
     * All school programs except "untagged". The list is filled only by the getSchoolPrograms
     * response, so it stays empty until the add/edit button is tapped, and the program section
     * shows read-only chips until then.
     */
    private ArrayList<String> programsList = new ArrayList<>();
    /**
     * Names of the programs the child belongs to. The same list object is handed to the program
     * adapters, and taps, select-all and sorting change it in place.
     */
    private ArrayList<String> selProgramsList = new ArrayList<>();
    /**
     * Parents currently on the form, in display order. Positions in this list key childParentMap
     * and newChildParentMap and are the adapter positions used to highlight rows.
     */
    private ArrayList<ChiledModel.Parents> childParentsArray = new ArrayList<>();
    /**
     * Both maps are rebuilt by goTosend at the start of each save. childParentMap holds every
     * parent to post, and newChildParentMap holds only those with a local photo still to upload.
     * sendParentPicsToS3 and postEditChildDetails must not run before goTosend creates them.
     */
    private Map<Integer, ChiledModel.Parents> childParentMap, newChildParentMap;


    private EditPrgrmTagSelectionAdapter prgSelectionAdapter;
    private SelectedProgramAdapter selectedProgramAdapter;
    private EditChildParentAdapter editChildParentAdapter;
    private MaterialCheckBox selAllPrgCheckBox;
    private CustomPopupWindow customPopupWindow;


    private final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );

    private ProgressDialog downloadProgress;
    /**
     * Counters for the parent photo batch. finalImages is the number of uploads started,
     * sendedImages the number that completed, and sendingImages the number settled in any way
     * (completed, failed or skipped because compression failed). The batch ends when sendingImages
     * reaches the size of newChildParentMap.
     */
    private int finalImages, sendedImages, sendingImages;
    /**
     * The parent whose photo is being chosen. It is set before openPhotoSelPopup is called for a
     * parent, and setImageData and the remove option change it.
     */
    private ChiledModel.Parents selParentModel;
    private EmailAlertPopUp emailAlertPopUp;


    private ArrayList<File> croppedFilesList = new ArrayList<>();
    private ArrayList<File> compressfilesList = new ArrayList<>();

    /**
     * Row of selParentModel in childParentsArray, or -1 when the parent comes from the add-parent
     * dialog and is not in the list yet. It goes back to -1 after each update.
     */
    private int selParentPosition = -1;
    /**
     * Request code of the image flow in progress. setImageData reads it after cropping to decide
     * whether the crop belongs to the child (0 or 1) or to a parent (100 or 101).
     */
    private int selectedReqType;
    /**
     * Parent photo flows use these request codes, and the child flow uses 1 for the gallery and 0
     * for the camera, as passed from the selPicLay click.
     */
    private final int PARENT_CAMERA_REQUEST = 100, PARENT_GALLERY_REQUEST = 101;

    /**
     * Absolute path of the camera output file. Below Android Q it is set before the camera is
     * launched; on Q and later onActivityResult derives it from mCapturedImageURI.
     */
    private String cameraOutputPath;
    private Uri mCapturedImageURI;
    /**
     * Photo URLs waiting to be removed from S3. Entries are added when a photo is replaced,
     * removed or the record is deleted or graduated, and the list is emptied by deleteDataFromS3
     * after a successful server call.
     */
    private ArrayList<Uri> deletefileUrisList = new ArrayList<>();
    private AddChildParentDialog addChildParentDialog;

    /**
     * Program name to number of enrolled students, as text. It is rebuilt from each program-list
     * response and passed to the grid adapter.
     */
    private HashMap<String, String> prgChildCount = new HashMap<>();

    public EditChildFragment() {
        // Required empty public constructor
    }


    /**
     * setHasOptionsMenu(true) is what makes onPrepareOptionsMenu run for this fragment. When
     * arguments are present they must carry both "ChildModel" and "programname". The S3 client and
     * TransferUtility are built here once and shared by all uploads and deletes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            editChildModel = bundle.getParcelable("ChildModel");
            prgName = bundle.getString("programname");
            // An empty or missing picture leaves myUri null, so the remove option stays hidden and
            // the placeholder face is shown.
            if (editChildModel.getProfilepic() != null && !editChildModel.getProfilepic().isEmpty()) {
                myUri = Uri.parse(editChildModel.getProfilepic());
            }
            studentId = editChildModel.get_id();

            // The lists are cleared first so a second onCreate on the same instance does not
            // append duplicates.
            selProgramsList.clear();
            childParentsArray.clear();
            prgMap.clear();

            // Each program is copied into a new Programs object keyed by name. If a name appears
            // twice, selProgramsList gets it twice and prgMap keeps the later entry's times and
            // status.
            for (int i = 0; i < editChildModel.getPrograms().size(); i++) {
                ChiledModel.Programs programs = new ChiledModel.Programs();
                programs.setProgramname(editChildModel.getPrograms().get(i).getProgramname());
                programs.setStarttime(editChildModel.getPrograms().get(i).getStarttime());
                programs.setEndtime(editChildModel.getPrograms().get(i).getEndtime());
                programs.setStatus(editChildModel.getPrograms().get(i).getStatus());
                programs.setUpdatedOn(editChildModel.getPrograms().get(i).getUpdatedOn());

                selProgramsList.add(programs.getProgramname());
                prgMap.put(programs.getProgramname(), programs);
            }

            // Only references are copied, so the list can gain or lose parents without touching
            // the model's list, but each Parents object is shared with editChildModel.
            childParentsArray.addAll(editChildModel.getParents());
            if (editChildModel.getGender() != null && !editChildModel.getGender().isEmpty()) {
                stGender = editChildModel.getGender();
            }

            if (editChildModel.getBloodgroup() != null && !editChildModel.getBloodgroup().isEmpty()) {
                stBloodGroup = editChildModel.getBloodgroup();
            }

            if (editChildModel.getBirthday() != null && !editChildModel.getBirthday().isEmpty()) {
                stBirthDate = editChildModel.getBirthday();
            }

            // Fields left null here are shown with placeholders and sent as empty strings on save.
            if (editChildModel.getJoiningDate() != null && !editChildModel.getJoiningDate().isEmpty()) {
                stDateJoining = editChildModel.getJoiningDate();
            }
        }


        // openOptionsPopup matches taps by these exact strings, so renaming an entry needs the
        // same change in its switch.
        menuOptions = new ArrayList<>();
        menuOptions.add("Deactivate");
        menuOptions.add("Delete");
        menuOptions.add("Graduate");

        alphabetList = new ArrayList<>();
        alphabetList.add("Jan");
        alphabetList.add("Feb");
        alphabetList.add("Mar");
        alphabetList.add("Apr");
        alphabetList.add("May");
        alphabetList.add("Jun");
        alphabetList.add("Jul");
        alphabetList.add("Aug");
        alphabetList.add("Sep");
        alphabetList.add("Oct");
        alphabetList.add("Nov");
        alphabetList.add("Dec");


        // Options appear in this order in the blood-group dialog, and the tapped string is stored
        // as is in stBloodGroup.
        bloodGroupOptions = new ArrayList<>();
        bloodGroupOptions.add("A1+");
        bloodGroupOptions.add("A1B+");
        bloodGroupOptions.add("A+");
        bloodGroupOptions.add("A-");
        bloodGroupOptions.add("B+");
        bloodGroupOptions.add("B-");
        bloodGroupOptions.add("AB+");
        bloodGroupOptions.add("AB-");
        bloodGroupOptions.add("O+");
        bloodGroupOptions.add("O-");
        bloodGroupOptions.add("Other");


        genderOptions = new ArrayList<>();
        genderOptions.add("Male");
        genderOptions.add("Female");
        genderOptions.add("Other");


        // mutate gives each copy its own state, so the green tint does not spread to other users
        // of the same drawable resource. Each date button gets a separate copy.
        addDrawableGreen = getResources().getDrawable(R.drawable.ic_add_black_24dp).mutate();
        addDrawableGreen.setColorFilter(getResources().getColor(R.color.new_green_color),
                PorterDuff.Mode.SRC_ATOP);

        addDrawableGreen2 = getResources().getDrawable(R.drawable.ic_add_black_24dp).mutate();
        addDrawableGreen2.setColorFilter(getResources().getColor(R.color.new_green_color),
                PorterDuff.Mode.SRC_ATOP);

        // Loaded and mutated here, but not read anywhere else in this fragment.
        addDrawableArrow = getResources().getDrawable(R.drawable.ic_icoon_polygon).mutate();

        // currentUser supplies the school id, name and user id used in request bodies and S3
        // paths; userdata supplies the auth token sent with every request.
        sp = new Shared();
        currentUser = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

        // The credentials provider returns the S3 client used for uploads, resource URLs and
        // deletes. TransferUtility runs the uploads and takes the application context so it does
        // not hold the activity.
        AWSUtility awsUtility = new AWSUtility();
        s3 = awsUtility.credentialsProvider(getActivity());

        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(getActivity().getApplicationContext())
                .build();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_child_frag_lay_new, container, false);
    }

    /**
     * The host must be MainActivity, since its fields and methods are used through casts. init
     * must run before displayData, because displayData writes into the views that init looks up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).center_title1.setText("Edit Child");


        init(view);
        displayData();

        etFirstName.setCursorVisible(true);
        // Each touch listener returns false so the EditText still handles the touch and receives
        // focus. The listener only makes the cursor visible again after etNotes' Done action hid
        // it.
        etFirstName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etFirstName.setCursorVisible(true);
                return false;
            }
        });
        etFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Masking with IME_MASK_ACTION drops any flag bits from actionId so it can be
                // compared with the plain action constants. Returning false keeps the default
                // focus move.
                int result = actionId & EditorInfo.IME_MASK_ACTION;
                switch (result) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etLastName.setCursorVisible(true);
                        break;

                }
                return false;
            }
        });

        etLastName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etLastName.setCursorVisible(true);
                return false;
            }
        });
        etLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                int result = actionId & EditorInfo.IME_MASK_ACTION;
                switch (result) {
                    // Done on the last-name field opens the birthday picker straight away, which
                    // continues the form's entry order.
                    case EditorInfo.IME_ACTION_DONE:
                        popupbirthday(btnBday, 0);

                        break;

                }
                return false;
            }
        });


        btnBday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupbirthday(btnBday, 0);
            }
        });

        btnGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender_dialog();
            }
        });

        btnBloodgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blood_group();
            }
        });
        // id 1 tells birthday_dialog to store the pick in stDateJoining and to set no maximum
        // date.
        btnDateJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDateJoin(btnDateJoin, 1);
            }
        });

        etUniqueID.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etUniqueID.setCursorVisible(true);
                return false;
            }
        });

        etUniqueID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                int result = actionId & EditorInfo.IME_MASK_ACTION;
                switch (result) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etAddress.setCursorVisible(true);
                        break;

                }
                return false;
            }
        });


        etAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etAddress.setCursorVisible(true);
                return false;
            }
        });
        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                int result = actionId & EditorInfo.IME_MASK_ACTION;
                switch (result) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etAddress.setCursorVisible(true);
                        break;

                }
                return false;
            }
        });

        etAllergies.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etAllergies.setCursorVisible(true);
                return false;
            }
        });

        etAllergies.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                int result = actionId & EditorInfo.IME_MASK_ACTION;
                switch (result) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etNotes.setCursorVisible(true);
                        break;

                }
                return false;
            }
        });

        etNotes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etNotes.setCursorVisible(true);
                return false;
            }
        });

        etNotes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                int result = actionId & EditorInfo.IME_MASK_ACTION;
                switch (result) {
                    // Done on the notes field closes the keyboard and hides the cursor.
                    case EditorInfo.IME_ACTION_DONE:
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                        etNotes.setCursorVisible(false);
                        break;

                }
                return false;
            }
        });

        // Codes 1 (gallery) and 0 (camera) mark this as the child's own photo when
        // onActivityResult and setImageData see them.
        selPicLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    openPhotoSelPopup(1, 0);
                }

            }
        });

        prgView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                prgView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // prgSelectionAdapter is null while the section shows read-only chips, so taps are
                // ignored until the program list has been fetched.
                if (position != RecyclerView.NO_POSITION && prgSelectionAdapter != null) {
                    // A tap toggles that program's membership. For example, with programs [A, B]
                    // and selection [A], tapping B gives [A, B], which ticks select-all and may
                    // change Save to ACTIVATE.
                    if (!selProgramsList.contains(programsList.get(position))) {
                        selProgramsList.add(programsList.get(position));
                    } else {
                        selProgramsList.remove(programsList.get(position));
                    }

                    prgSelectionAdapter.setSelectedData(selProgramsList);

                    if (selProgramsList.size() == programsList.size()) {
                        selAllPrgCheckBox.setChecked(true);
                    } else {
                        selAllPrgCheckBox.setChecked(false);
                    }
                    setSaveBtnText();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // Toggles between no programs and all fetched programs. The adapter is refreshed, but the
        // Save text is not recomputed here.
        selAllPrgCheckLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selAllPrgCheckBox.isChecked()) {
                    selProgramsList.clear();
                    selAllPrgCheckBox.setChecked(false);
                } else {
                    selProgramsList.clear();
                    selProgramsList.addAll(programsList);
                    selAllPrgCheckBox.setChecked(true);
                }

                if (prgSelectionAdapter != null) {
                    prgSelectionAdapter.setSelectedData(selProgramsList);
                }
            }
        });

        btnUpdatePrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the school's program list. Its response switches the section from chips
                // to the selectable grid.
                getSchoolPrgApi();
            }
        });

        imgPrgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon, the arrow and the header text all toggle the same program view.
                expandOrCollapsePrgView();
            }
        });

        imgPrgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePrgView();
            }
        });

        txprgHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePrgView();
            }
        });

        parentHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseParentView();

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within 10 seconds
                if ((new Date().getTime() - buttonClickedTime) > 10000) {
                    buttonClickedTime = new Date().getTime();

                    AppController.getInstance().trackEvent("Post New Child");

                    savedata();
                }
            }
        });


    }

    /**
     * Only a child opened from the Deactivated list can show ACTIVATE. It shows when at least one
     * real program is selected: [untagged] gives SAVE, [A] gives ACTIVATE, [untagged, A] gives
     * ACTIVATE, and an empty selection gives SAVE. checkParentvalidations reads this text to
     * decide whether the slots check runs.
     */
    private void setSaveBtnText() {
        if (prgName.equals("Deactivated")) {
            if (selProgramsList.size() > 1) {
                btnSave.setText("ACTIVATE");
            } else if (selProgramsList.size() == 1) {
                if (selProgramsList.get(0).equals("untagged")) {
                    btnSave.setText("SAVE");
                } else {
                    btnSave.setText("ACTIVATE");
                }
            } else {
                btnSave.setText("SAVE");
            }
        } else {
            btnSave.setText("SAVE");
        }
    }

    /**
     * Looks up every view and sets up both lists. On a first creation programsList is still empty,
     * so the grid adapter starts empty. displayData then calls setProgramsView, which rebuilds the
     * program view to match the current data.
     */
    private void init(View v) {
        txFirstNameHeader = v.findViewById(R.id.txFirstNameHeader);
        txGenderHeader = v.findViewById(R.id.tx_gender_header);
        txParentsHeader = v.findViewById(R.id.tx_parents_header);


        // Html.fromHtml renders the appended marker, so these three headers show a coloured
        // asterisk.
        txFirstNameHeader.setText(Html.fromHtml("First Name"
                + stColoredStar));
        txGenderHeader.setText(Html.fromHtml("Gender" + stColoredStar));
        txParentsHeader.setText(Html.fromHtml("Parents" + stColoredStar));


        imgChildPic = v.findViewById(R.id.profile_image);
        selPicLay = v.findViewById(R.id.pic_sel_lay);
        etFirstName = v.findViewById(R.id.first_name_et);
        etLastName = v.findViewById(R.id.last_name_et);
        btnBday = v.findViewById(R.id.birth_date_btn);
        btnGender = v.findViewById(R.id.gender_btn);
        btnBloodgroup = v.findViewById(R.id.blood_group_btn);
        btnDateJoin = v.findViewById(R.id.date_joining_btn);
        etUniqueID = v.findViewById(R.id.unique_id_et);
        etAddress = v.findViewById(R.id.address_et);
        etAllergies = v.findViewById(R.id.allergy_et);
        etNotes = v.findViewById(R.id.notes_et);
        imgPrgArrow = v.findViewById(R.id.ic_arrow);
        imgPrgIcon = v.findViewById(R.id.prg_icon);
        txprgHeader = v.findViewById(R.id.prg_header);
        btnUpdatePrg = v.findViewById(R.id.btn_add_program);
        selAllPrgCheckBox = v.findViewById(R.id.prg_all_check);
        selAllPrgCheckLay = v.findViewById(R.id.prg_all_check_lay);
        prgView = v.findViewById(R.id.prg_view);
        txNoPrg = v.findViewById(R.id.no_prg_text);
        imgParentArrow = v.findViewById(R.id.ic_arrow2);
        parentHeaderLay = v.findViewById(R.id.parent_header_lay);
        parentsView = v.findViewById(R.id.parents_view);
        btnSave = v.findViewById(R.id.done_btn);


        prgView.setNestedScrollingEnabled(false);
        prgView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager =
                new GridLayoutManager(getActivity(), 2);
        prgView.setLayoutManager(mLayoutManager);
        prgSelectionAdapter = new EditPrgrmTagSelectionAdapter(getContext(),
                programsList, selProgramsList);
        prgView.setAdapter(prgSelectionAdapter);

        //sort
        Collections.sort(programsList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        parentsView.setHasFixedSize(true);
        RecyclerView.LayoutManager pLayoutManager = new LinearLayoutManager(getActivity());
        parentsView.setLayoutManager(pLayoutManager);

        // The parent adapter edits childParentsArray in place and reports camera taps, deleted
        // photos and add-parent taps back here.
        editChildParentAdapter = new EditChildParentAdapter(getActivity(),
                childParentsArray, new EditChildParentAdapter.ChildParentCamPicListener() {
            @Override
            public void OnCamClicked(ChiledModel.Parents am, int position) {
                // Remembering the row lets setImageData and the remove option write the updated
                // parent back to the same position.
                selParentModel = am;
                selParentPosition = position;
                openPhotoSelPopup(PARENT_GALLERY_REQUEST, PARENT_CAMERA_REQUEST);
            }

            @Override
            public void OnPicDeleted(String nativePic) {
                // The URL is only queued here; the S3 delete happens after the next successful
                // save.
                deletefileUrisList.add(Uri.parse(nativePic));
            }

            @Override
            public void OnAddNewParent() {
                openAddParentPopUp();
            }
        });

        parentsView.setAdapter(editChildParentAdapter);
    }


    /**
     * Replaces this fragment with the cropper. Shape 0 is passed to the cropper as given. The crop
     * result reaches this fragment through setImageData.
     */
    private void startCropImageFragment(Uri uri) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri);
            bundle.putInt("shape", 0);
            CropImageFragment fragment = new CropImageFragment();
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }
    }

    /**
     * Routes picker results into cropping. Gallery codes (1, 101) read the picked file path from
     * the "selImage" extra. Camera codes (0, 100) use the camera output file. selectedReqType is
     * saved so setImageData can tell child from parent later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or camera changes nothing, including selectedReqType.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == 1 || requestCode == PARENT_GALLERY_REQUEST) {
            // cropimage fragment
            selectedReqType = requestCode;
            String imagePath = data.getStringExtra("selImage");
            startCropImageFragment(Uri.fromFile(new File(imagePath)));
        } else if(requestCode == 0 || requestCode == PARENT_CAMERA_REQUEST){
            selectedReqType = requestCode;
            // On Q and later the photo was written through MediaStore, so the file path is
            // recovered from the content URI. Below Q, cameraOutputPath was set before the camera
            // started.
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.Q) {
                cameraOutputPath = new FileUtils(getActivity())
                        .getRealPathFromURI(String.valueOf(mCapturedImageURI));

            }
            // A null path skips the media scan and cropping.
            if (cameraOutputPath != null) {
                scanFile();
                startCropImageFragment(Uri.fromFile(new File(cameraOutputPath)));
            }
        }

    }

    /**
     * Handles every successful reply, chosen by the request-type string; unknown types are
     * ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {

        // All three menu actions end by closing the progress dialog, showing a toast and popping
        // this screen. Deactivation does not run the S3 delete, so anything queued stays queued.
        if (requestType.equals("deAct") || requestType.equals("del") || requestType.equals("graduating")) {
            MyProgressDialog.dismiss();
            if (requestType.equals("deAct")){
                AppController.getInstance().setToast(editChildModel.getFirstname() + " is deactivated");
            }else if (requestType.equals("del")){
                // Delete and graduate remove the photos queued by setDeleteImgesList from S3.
                goToDeleteUri();
                AppController.getInstance().setToast(editChildModel.getFirstname() + " is deleted");
            }else {
                goToDeleteUri();
                AppController.getInstance().setToast(editChildModel.getFirstname() + " is graduated");
            }


            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Edit Child");
            }
        } else if (requestType.equals("5551")) {
            // Reply to the edit. Cropped files are deleted and the notification-settings cleanup
            // runs (which also empties the S3 delete queue) before the returned URLs are read.
            MyProgressDialog.dismiss();
            deleteCroppedFiles();
            try {
                stopnotificationsettings(editChildModel, userdata, childParentsArray);

                // Without a "url" key in the reply, neither the toast nor the navigation below
                // runs.
                if (((JSONObject) response).has("url") &&
                        ((JSONObject) response).getJSONArray("url") != null) {
                    JSONArray mArray = ((JSONObject) response).getJSONArray("url");
                    if (mArray.length() > 0) {

                        for (int i = 0; i < mArray.length(); i++) {
                            String url = mArray.getString(i);
                            // Only spaces are escaped, e.g. "a b" becomes "a%20b". Each URL is
                            // then requested with type "126", whose failure shows an SMS toast in
                            // notifyError.
                            url = url.replaceAll(" ",
                                    "%20");

                            new com.lorrelix.kriyoschool.services.VolleyService
                                    (this).tokenBaseS(0, url,
                                    "126", null);
                        }
                        AppController.getInstance().setToast("Child details Updated");
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).safelyPopUpTransact("Edit Child");
                        }
                    } else {
                        MyProgressDialog.dismiss();
                        showInvitepopup();

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("getSchoolPrograms")) {
            // The list is cleared before parsing, so a failed or empty reply leaves no stale
            // programs behind.
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                programsList.clear();

                JSONObject jsonObject = (JSONObject) response;
                try {
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        if (jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            Type mType = new TypeToken<List<ProgramsModel>>() {
                            }.getType();
                            List<ProgramsModel> programsArray =
                                    gson.fromJson(jsonArray.toString(), mType);
                            prgChildCount.clear();
                            for (int i = 0; i < programsArray.size(); i++) {
                                // "untagged" is not offered as a choice; postEditChildDetails adds
                                // it back on its own when nothing else is selected.
                                if (!programsArray.get(i).getProgramname().equals("untagged")) {
                                    programsList.add(programsArray.get(i).getProgramname());

                                    // Programs the child is already in keep their stored times and
                                    // status. A new one takes its first timing's from/to and a
                                    // null status and updatedOn.
                                    if (!prgMap.containsKey(programsArray.get(i).getProgramname())) {
                                        ChiledModel.Programs programs = new ChiledModel.Programs();
                                        programs.setProgramname(programsArray.get(i).getProgramname());
                                        programs.setStarttime(programsArray.get(i).getTimings().get(0).getFrom());
                                        programs.setEndtime(programsArray.get(i).getTimings().get(0).getTo());
                                        programs.setStatus(null);
                                        programs.setUpdatedOn(null);
                                        prgMap.put(programs.getProgramname(), programs);
                                    }

                                    // A null student list counts as "0".
                                    if (programsArray.get(i).getStudents() != null) {
                                        prgChildCount.put(programsArray.get(i).getProgramname(),
                                                String.valueOf(programsArray.get(i).getStudents().size()));
                                    } else {
                                        prgChildCount.put(programsArray.get(i).getProgramname(), "0");
                                    }
                                }

                            }
                            if (programsList.size() > 1) {
                                //sort
                                Collections.sort(programsList, new Comparator<String>() {
                                    @Override
                                    public int compare(String s1, String s2) {
                                        return s1.compareToIgnoreCase(s2);
                                    }
                                });
                            }
                        }
                        // Runs even when the list came back empty, in which case setProgramsView
                        // shows chips for the current selection instead of the grid.
                        setProgramsView();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }else if (requestType.equals("slotsCheck")) {

            // Activation goes ahead only when the server reports status true; otherwise the
            // progress dialog is closed and nothing else happens.
            if(getActivity()!=null) {
                MyProgressDialog.dismiss();
                JSONObject jsonObject = (JSONObject) response;
                try {
                    if (jsonObject.getBoolean("status")) {
                        if(getActivity()!=null) {
                            goTosend();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }


        }
    }

    /**
     * Switches the program section between two modes. With fetched programs it shows a two-column
     * checkbox grid and the select-all row. Without them it shows the selected names as flex chips
     * with an add/edit button.
     */
    private void setProgramsView() {
        if (programsList.size() > 0) {

            // The old adapter and layout manager are dropped so the grid starts from the current
            // programsList and selProgramsList.
            prgView.setAdapter(null);
            prgSelectionAdapter = null;
            RecyclerView.LayoutManager mLayoutManager =
                    new GridLayoutManager(getActivity(), 2);
            prgView.setLayoutManager(mLayoutManager);
            prgSelectionAdapter = new EditPrgrmTagSelectionAdapter(getContext(),
                    programsList, selProgramsList);
            prgView.setAdapter(prgSelectionAdapter);

            //sort
            Collections.sort(programsList, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });

            btnUpdatePrg.setVisibility(View.GONE);
            selAllPrgCheckLay.setVisibility(View.VISIBLE);

            prgSelectionAdapter.setCountMap(prgChildCount);
            prgSelectionAdapter.notifyDataSetChanged();

            // The select-all box is ticked only when the counts are equal, e.g. 4 of 4 selected.
            if (programsList.size() == selProgramsList.size()) {
                selAllPrgCheckBox.setChecked(true);
            } else {
                selAllPrgCheckBox.setChecked(false);
            }

            prgView.setVisibility(View.VISIBLE);
        } else {
            // Chip mode: prgSelectionAdapter becomes null, which makes grid taps no-ops.
            prgView.setAdapter(null);
            prgSelectionAdapter = null;
            FlexboxLayoutManager mLayoutManager =
                    new FlexboxLayoutManager(getActivity());
            mLayoutManager.setFlexDirection(FlexDirection.ROW);
            mLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            mLayoutManager.setAlignItems(AlignItems.STRETCH);
            prgView.setLayoutManager(mLayoutManager);

            selectedProgramAdapter = new SelectedProgramAdapter(getContext(),
                    selProgramsList, 0);
            prgView.setAdapter(selectedProgramAdapter);

            //sort
            Collections.sort(selProgramsList, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });

            // An empty selection hides the chips, shows the "no programs" text and labels the
            // button "add".
            if (selProgramsList.size() > 0) {
                btnUpdatePrg.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
                btnUpdatePrg.setText("edit");
                txNoPrg.setVisibility(View.GONE);
                prgView.setVisibility(View.VISIBLE);
            } else {
                btnUpdatePrg.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
                btnUpdatePrg.setText("add");
                txNoPrg.setVisibility(View.VISIBLE);
                prgView.setVisibility(View.GONE);
            }

            btnUpdatePrg.setVisibility(View.VISIBLE);
            selAllPrgCheckLay.setVisibility(View.GONE);

            selectedProgramAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Compares the original parents with the edited list by mobile number plus country code. Each
     * original parent no longer present is sent to the server so its notification settings are
     * removed. For example, originals A and B with only A kept send one entry for B.
     */
    private void stopnotificationsettings(ChiledModel editChildModel, Userdata userdata, ArrayList<ChiledModel.Parents> childParentsArray) {
        JSONObject mainObject = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < editChildModel.getParents().size(); i++) {
            boolean isMobileSame = false;
            for (int j = 0; j < childParentsArray.size(); j++) {
                if (editChildModel.getParents().get(i).getMobile().equals(childParentsArray.get(j).getMobile()) &&
                        editChildModel.getParents().get(i).getCountryCode().equals(childParentsArray.get(j).getCountryCode())
                ) {
                    isMobileSame = true;
                    break;
                }
            }
            if (!isMobileSame) {
                try {
                    // One object per removed parent, so each parent's mobile is sent.
                    JSONObject stdObject = new JSONObject();
                    stdObject.put("id", editChildModel.get_id());
                    stdObject.put("mobile", editChildModel.getParents().get(i).getMobile());
                    stdObject.put("countryCode", editChildModel.getParents().get(i).getCountryCode());
                    array.put(stdObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Nothing is sent when no parent was removed. The request uses type "10", whose server
        // errors are not shown as toasts.
        try {
            if (array.length() > 0) {
                mainObject.put("std", array);
                if (AppController.getInstance().haveNetworkConnection()) {
                    new com.lorrelix.kriyoschool.services.VolleyService
                            (this).tokenBase(2, "https://api.school-portal.example/Prod/api/Delete_notification_settings_of_child", mainObject, "10", userdata.getToken());
                }else {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showSnack();
                    } else {
                        AppController.getInstance().setToast("Check your Internet Connection");
                    }

                }

            }
            // Runs whether or not a request was sent, so the queued S3 deletes happen after every
            // successful edit.
            MyProgressDialog.dismiss();
            deleteDataFromS3();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the local cropped files collected during the uploads. Each call rechecks
     * getActivity() because FileUtils needs a live activity.
     */
    private void deleteCroppedFiles() {
        if (getActivity() != null && croppedFilesList.size() > 0) {
            FileUtils fileUtils = new FileUtils(getActivity());
            for (int i = 0; i < croppedFilesList.size(); i++) {
                if (getActivity() != null) {
                    fileUtils.deleteImage(croppedFilesList.get(i), getActivity());
                }
            }
        }
    }

    /**
     * Closes any progress dialog first. A network error shows the host snackbar. For a server
     * error the JSON body is read: 498 logs the user out, "126" shows an SMS-unavailable toast,
     * and any other type except "10" shows the server's message. A body without "message" throws
     * JSONException, which is caught, so no toast appears.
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
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statusCode = error.networkResponse.statusCode;
                JSONObject mJsonObject = new JSONObject(responseBody);
                String message = mJsonObject.getString("message");

                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (requestType.equals("126")) {
                    AppController.getInstance().setToast("Sms service currently unavailable");
                } else if (message != null && !requestType.equals("10")) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException ignored) {

            }
        }
    }

    /**
     * Writes the model's text fields only on the first call, so a recreated view keeps what the
     * user typed. The picker buttons, photo, programs, parents and Save text are redrawn on every
     * call from the fragment fields.
     */
    private void displayData() {
        if (i == 0) {
            i++;
            if (editChildModel != null) {
                etFirstName.setText(((MainActivity) getActivity()).captilizeFirstLetter(editChildModel.getFirstname()));
                if (editChildModel.getLastname() != null) {
                    etLastName.setText(((MainActivity) getActivity()).captilizeFirstLetter(editChildModel.getLastname()));
                }

                if (editChildModel.getAddress() != null) {
                    etAddress.setText(editChildModel.getAddress());
                }
                if (editChildModel.getAllergies() != null) {
                    etAllergies.setText(editChildModel.getAllergies());
                }
                if (editChildModel.getAadhaarId() != null) {
                    etUniqueID.setText(editChildModel.getAadhaarId());
                }
                if (editChildModel.getAditionalNotes() != null) {
                    etNotes.setText(editChildModel.getAditionalNotes());
                }

            }
        }

        if (stBirthDate != null && !stBirthDate.isEmpty()) {
            btnBday.setText(stBirthDate);
        } else {
            btnBday.setText("Select date");
        }

        if (stBloodGroup != null && !stBloodGroup.isEmpty()) {
            btnBloodgroup.setText(stBloodGroup);
        } else {
            btnBloodgroup.setText("Select");
        }

        if (stDateJoining != null && !stDateJoining.isEmpty()) {
            btnDateJoin.setText(stDateJoining);
        } else {
            btnDateJoin.setText("Select date");
        }

        if (stGender != null && !stGender.isEmpty()) {
            btnGender.setText(stGender);
        } else {
            btnGender.setText("Select");
        }

        // A new crop that has not been uploaded yet takes priority over the stored URL.
        if (result != null) {
            AppController.getInstance().setImageCircle(String.valueOf(result.getUri()),
                    R.drawable.child_face_green,
                    imgChildPic, 118, 118);
        } else {
            AppController.getInstance().setImageCircle(String.valueOf(myUri),
                    R.drawable.child_face_green,
                    imgChildPic, 118, 118);
        }

        setButtonsText();
        setProgramsView();
        setParentsView();
        setSaveBtnText();
    }

    /**
     * Filled fields get black text and no icon; empty date fields get the green plus icon and grey
     * text. Blood group and gender change only colour.
     */
    private void setButtonsText() {
        if (stBirthDate != null && !stBirthDate.isEmpty()) {
            btnBday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnBday.setTextColor(getResources().getColor(R.color.black));
        } else {
            btnBday.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen, null, null, null);

            btnBday.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        }
        if (stDateJoining != null && !stDateJoining.isEmpty()) {
            btnDateJoin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnDateJoin.setTextColor(getResources().getColor(R.color.black));
        } else {
            btnDateJoin.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen2, null, null, null);
            btnDateJoin.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        }

        if (stBloodGroup != null && !stBloodGroup.isEmpty()) {
            btnBloodgroup.setTextColor(getResources().getColor(R.color.black));
        } else {
            btnBloodgroup.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        }

        if (stGender != null && !stGender.isEmpty()) {
            btnGender.setTextColor(getResources().getColor(R.color.black));

        } else {
            btnGender.setTextColor(getResources().getColor(R.color.txt_color_grey_2));

        }


    }

    /**
     * The footer is the add-parent row, shown while there are at most two parents, so three is the
     * most the form offers.
     */
    private void setParentsView() {
        if (childParentsArray.size() > 2) {
            editChildParentAdapter.removeFooter();
        } else {
            editChildParentAdapter.addFooter();
        }
        editChildParentAdapter.notifyDataSetChanged();
    }

    /**
     * First step of the save upload chain. A new child photo is compressed and uploaded, and its
     * listener continues to sendParentPicsToS3. Without a photo, or when compression fails, the
     * chain goes straight to the parent photos.
     */
    public void sendImagedataToS3() {
        // Both file lists belong to one save. Clearing them keeps files from an earlier attempt
        // out of this cleanup.
        compressfilesList.clear();
        croppedFilesList.clear();
        if (result != null) {
            FileUtils fileUtils = new FileUtils(getActivity());
            // The image is compressed with the arguments 300, 300. The returned path is the file
            // that is uploaded and later deleted.
            String compressImage = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            String filePath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));

            // The cropped source file is recorded so deleteCroppedFiles can remove it after a
            // successful save.
            File file = new File(filePath);
            if (file.exists()) {
                croppedFilesList.add(file);
            }

            if (compressImage != null) {
                Uri uri = Uri.parse(compressImage);
                String filename = uri.getLastPathSegment();
                // The key is "and_", the current epoch milliseconds and the URL-encoded file name,
                // so "my pic.jpg" gives "and_<millis>my+pic.jpg".
                String encodedFIleName = URLEncoder.encode(filename);
                imageKey = "and_" + new Date().getTime() + encodedFIleName;
                File imageFile = new File(compressImage);
                TransferObserver observer = transferUtility.upload("lssplprod/"
                                + currentUser.getSchoolid()
                                + "/Students",
                        imageKey, imageFile);
                // The dialog starts at 1 so the bar is visibly started before the first progress
                // event.
                showDialog();
                onProgressUpdate(1);
                compressfilesList.add(imageFile);

                transferObserverListener(observer);
            } else {
                AppController.getInstance().setToast("Unable to upload child profile pic");
                if (getActivity() != null) {
                    sendParentPicsToS3();
                }
            }

        } else {
            if (getActivity() != null) {
                sendParentPicsToS3();
            }
        }
    }

    /**
     * Applies a crop result. Called from outside this fragment with the crop intent; the
     * requestCode argument is not read, and selectedReqType decides the target instead.
     */
    public void setImageData(Intent data, int requestCode) {
        if (data != null) {
            // Codes 0 and 1 belong to the child photo; the parent codes 100 and 101 fall into this
            // branch.
            if(selectedReqType
                    != 1 && selectedReqType
                    != 0){
                CropImage.ActivityResult r = CropImage.getActivityResult(data);
                if (r.getUri() != null) {
                    // The local crop becomes the parent's nativePic, which makes goTosend put the
                    // parent in the upload map. The old remote picture is queued for S3 deletion
                    // and cleared.
                    selParentModel.setNativePic(String.valueOf(r.getUri()));
                    if (selParentModel.getProfilepic() != null) {
                        deletefileUrisList.add(Uri.parse(selParentModel.getProfilepic()));
                        selParentModel.setProfilepic(null);
                    }

                    if (selParentPosition != -1) {
                        childParentsArray.set(selParentPosition, selParentModel);
                        editChildParentAdapter.notifyItemChanged(selParentPosition);
                        selParentPosition = -1;
                    } else {
                        if(addChildParentDialog != null) {
                            addChildParentDialog.updatePic(selParentModel);
                            if(!addChildParentDialog.isShowing()){
                                addChildParentDialog.show();
                            }
                        }
                    }
                }
            }else {
                // The result is kept for sendImagedataToS3. The previous remote photo is queued
                // for deletion and myUri is cleared until the new upload completes.
                result = CropImage.getActivityResult(data);
                if (result.getUri() != null) {
                    if (myUri!= null) {
                        deletefileUrisList.add(myUri);
                        myUri = null;
                    }

                    AppController.getInstance().setImageCircle(String.valueOf(result.getUri()),
                            R.drawable.child_face_green,
                            imgChildPic, 118, 118);
                }
            }
        }
    }

    /**
     * Listener for the child photo upload. Either outcome continues to the parent uploads, so the
     * save goes on even when the child photo fails.
     */
    public void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // On completion the object's URL is built from the same bucket path and the
                // imageKey field, and becomes the child's profilepic.
                if (state.name().equals("COMPLETED")) {
                    image = s3.getResourceUrl("lssplprod/"
                            + currentUser.getSchoolid()
                            + "/Students", imageKey);
                    if (image != null) {
                        myUri = Uri.parse(image);
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        AppController.getInstance().setToast(" Child profile pic uploaded");
                        sendParentPicsToS3();
                    }

                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                if (bytesTotal != 0L) {
                    // Progress is a percentage, e.g. 512 of 2048 bytes gives 25.
                    onProgressUpdate((int) ((bytesCurrent / (float) bytesTotal) * 100.0f));
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // After a failure myUri keeps its current value, which is null when setImageData
                // cleared it for the replaced photo.
                AppController.getInstance().setToast("Unable to upload child profile pic");
                if (getActivity() != null) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    sendParentPicsToS3();

                }

            }

        });

    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Edit child");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "EditChildFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Every dialog created by this fragment is dismissed here so none stays attached to the
     * activity window after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();
        }
        if (blooddialog != null && blooddialog.isShowing()) {
            blooddialog.dismiss();
        }

        if (birthdaydialog != null && birthdaydialog.isShowing()) {
            birthdaydialog.dismiss();
        }

        if (gendialog != null && gendialog.isShowing()) {
            gendialog.dismiss();
        }

        if (emailAlertPopUp != null && emailAlertPopUp.isShowing()) {
            emailAlertPopUp.dismiss();
        }
        if (customPopupWindow != null && customPopupWindow.isShowing()) {
            customPopupWindow.dismiss();
        }

        if (graduateFirstAlertDialog != null && graduateFirstAlertDialog.isShowing()) {
            graduateFirstAlertDialog.dismiss();
        }

        if (graduateSecondAlertDialog != null && graduateSecondAlertDialog.isShowing()) {
            graduateSecondAlertDialog.dismiss();
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        if(addChildParentDialog != null && addChildParentDialog.isShowing()){
            addChildParentDialog.dismiss();
        }

        if (optionsDilaog != null && optionsDilaog.isShowing()) {
            optionsDilaog.dismiss();
        }

        if (invitePopup != null && invitePopup.isShowing()) {
            invitePopup.dismiss();
        }

    }

    /**
     * Removes every queued photo from S3.
     */
    private void deleteDataFromS3() {
        if (deletefileUrisList != null && deletefileUrisList.size() > 0) {
            // The deletes are blocking network calls, so they run on a background thread, over a
            // copy of the list.
            final ArrayList<Uri> files = new ArrayList<>(deletefileUrisList);
            new Thread(() -> {
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).getPath() != null &&
                            !files.get(i).getPath().isEmpty()) {
                        // The path loses its leading slash and is split at the last "/":
                        // "/b/Students/x.jpg" becomes "b/Students" as the first deleteObject
                        // argument and "x.jpg" as the second.
                        String mString = files.get(i).getPath()
                                .substring(1, files.get(i).getPath().length());

                        String mString1 = mString.substring(0,
                                mString.lastIndexOf('/'));
                        String mString2 = mString.substring(mString.lastIndexOf('/') + 1);
                        try {
                            s3.deleteObject(mString1, mString2);
                        } catch (AmazonServiceException e) {
                            System.err.println(e.getErrorMessage());
                        } catch (AmazonClientException e) {
                            System.err.println(e.getMessage());
                        }
                    }

                }
            }).start();
            // Clearing right after the thread starts is possible because the thread works on its
            // own copy.
            deletefileUrisList.clear();
        }
    }

    /**
     * Second step of the save chain. It starts one upload for each parent with a local photo; the
     * last one to settle (finish, fail or fail compression) calls postEditChildDetails. With no
     * new parent photos it posts at once.
     */
    public void sendParentPicsToS3() {
        if (!newChildParentMap.isEmpty()) {
            // The counters start from zero for each save.
            finalImages = 0;
            sendedImages = 0;
            sendingImages = 0;
            for (Map.Entry<Integer, ChiledModel.Parents> entry :
                    newChildParentMap.entrySet()) {
                int key = entry.getKey();

                FileUtils fileUtils = new FileUtils(getActivity());
                if (entry.getValue() != null) {
                    Uri mUri = Uri.parse(entry.getValue().getNativePic());
                    String compressImage = fileUtils.compressImage(String.valueOf(mUri),
                            300, 300);

                    String filePath = fileUtils.getRealPathFromURI(String.valueOf(mUri));
                    File file = new File(filePath);
                    if (file.exists()) {
                        croppedFilesList.add(file);
                    }

                    if (compressImage != null) {
                        Uri uri = Uri.parse(compressImage);
                        String filename = uri.getLastPathSegment();
                        String encodedFIleName = URLEncoder.encode(filename);
                        // The key has the same "and_" + epoch milliseconds + encoded name form as
                        // the child photo. Each listener receives its key, so overwriting imageKey
                        // on the next loop pass does no harm.
                        imageKey = "and_" + new Date().getTime() + encodedFIleName;
                        File imageFile = new File(compressImage);
                        TransferObserver observer = transferUtility.upload("lssplprod/"
                                        + currentUser.getSchoolid()
                                        + "/Parents",
                                imageKey, imageFile);
                        // Only the first started upload opens the progress dialog.
                        if (finalImages == 0) {
                            showDialog();
                            onProgressUpdate(1);
                        }
                        // finalImages is incremented before the listener is attached, so the
                        // listener's division by finalImages always sees at least 1.
                        finalImages++;
                        compressfilesList.add(imageFile);
                        transferObserverListener(observer, imageKey, key);

                    } else {
                        // A photo that cannot be compressed is counted as settled without an
                        // upload. If it is the last one, the batch is finished here.
                        sendingImages++;
                        if (sendingImages == newChildParentMap.size()) {
                            if (sendedImages == 1) {
                                AppController.getInstance().setToast(1 + " file is uploaded");
                            } else {
                                AppController.getInstance().setToast(sendedImages
                                        + " files are uploaded");
                            }
                            if (downloadProgress != null && downloadProgress.isShowing()) {
                                downloadProgress.dismiss();
                            }

                            for (int i = 0; i < compressfilesList.size(); i++) {
                                compressfilesList.get(i).delete();
                            }

                            postEditChildDetails();
                        }
                    }
                }
            }
        } else {
            postEditChildDetails();
        }
    }

    /**
     * Listener for one parent photo. mapKey is the parent's position in the maps; completion
     * stores the S3 URL on that parent.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key,
                                         int mapKey) {


        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    String image = s3.getResourceUrl("lssplprod/"
                            + currentUser.getSchoolid()
                            + "/Parents", key);
                    ChiledModel.Parents parents =
                            newChildParentMap.get(mapKey);
                    // The parent object is the same one held in childParentMap, so the put just
                    // confirms the entry that postEditChildDetails reads.
                    parents.setProfilepic(image);
                    childParentMap.put(mapKey, parents);
                    sendedImages++;
                    sendingImages++;
                    // Integer steps: with three uploads each completion adds 33, so two
                    // completions show 66.
                    onProgressUpdate((100 / finalImages) * sendedImages);

                    if (sendingImages == newChildParentMap.size()) {

                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }

                        for (int i = 0; i < compressfilesList.size(); i++) {
                            compressfilesList.get(i).delete();
                        }

                        if (sendedImages == 1) {
                            AppController.getInstance().setToast(1 + " file is uploaded");
                        } else {
                            AppController.getInstance().setToast(sendedImages + " files are uploaded");
                        }
                        postEditChildDetails();

                    }

                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                if (bytesTotal != 0L) {
                    // Progress of the current file is scaled into what is left. With three
                    // uploads, one done (33) and half of the next, it shows 33 + 0.5 × 67 = 66.
                    int progress = (100 / finalImages) * sendedImages;
                    int singleProgress = (int) ((bytesCurrent / (float) bytesTotal) * (100
                            - progress));

                    if (singleProgress != 100) {
                        onProgressUpdate(progress
                                + singleProgress);
                    }
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                sendingImages++;
                if (sendingImages == newChildParentMap.size()) {

                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }

                    for (int i = 0; i < compressfilesList.size(); i++) {
                        compressfilesList.get(i).delete();
                    }

                    if (sendedImages == 1) {
                        AppController.getInstance().setToast(1 + " file is uploaded");
                    } else {
                        AppController.getInstance().setToast(sendedImages + " files are uploaded");
                    }
                    postEditChildDetails();

                }
            }

        });

    }

    /**
     * One horizontal dialog serves all uploads. It cannot be cancelled, and a null number format
     * hides the "n/100" text under the bar.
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
            if (getActivity() != null && !getActivity().isFinishing()) {
                downloadProgress.show();
            }
        }
    }

    private void onProgressUpdate(int i) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(i);
        }
    }

    /**
     * Shown when no real program is selected. This popup is built with mode 1, while
     * setEmailAlertDialog uses 0. Proceeding continues to the parent checks; the other button only
     * closes it.
     */
    private void setAlert() {
        emailAlertPopUp = new EmailAlertPopUp(getActivity(), false, 1,
                new EmailAlertPopUp.OnOptionsClick() {
                    @Override
                    public void addEmailClick() {
                        emailAlertPopUp.dismissDilog();
                    }

                    @Override
                    public void proceedClick() {
                        emailAlertPopUp.dismissDilog();
                        checkParentvalidations();
                    }
                });
        emailAlertPopUp.setCanceledOnTouchOutside(false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            emailAlertPopUp.show();
        }
    }

    /**
     * Asks the media scanner to index the new camera file so it appears in the media store. The
     * callback does nothing.
     */
    private void scanFile() {
        android.media.MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath}, null,
                new android.media.MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

    }

    /**
     * Deactivates ("1") or deletes ("2") the child with one request; the last URL segment carries
     * the setting. Any setting other than "1" is reported as "del", so notifySuccess deletes the
     * queued photos for it.
     */
    private void goTocallApi(String setting) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                String reqString = "deAct";
                if (!setting.equals("1")){
                    reqString = "del";
                }

                MyProgressDialog.show(getActivity(), R.string.Deactive);

                try {
                    JSONArray updatedArray = new JSONArray();
                    JSONObject updatedObject = new JSONObject();
                    updatedObject.put("updatedBy", currentUser.get_id());
                    updatedObject.put("updatedTime", new Date().getTime());
                    updatedArray.put(updatedObject);
                    JSONObject mainObject = new JSONObject();
                    mainObject.put("updated", updatedArray);
                    // The program list is sent empty, alongside who made the change and when.
                    mainObject.put("programs", new JSONArray());
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                                        new com.lorrelix.kriyoschool.services.VolleyService
                                (this).tokenBase(1, "https://api.school-portal.example/Prod/api/Activate_Deactivate/" +
                                editChildModel.get_id() + "/" + setting, mainObject, reqString, userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                ((MainActivity) getActivity()).showSnack();
            }

        }
    }

    /**
     * Graduates the child, sending the current user's first name as graduatedBy.
     * setDeleteImgesList has already queued the photos that the "graduating" reply deletes.
     */
    private void goToGraduate() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.Deactive);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("graduatedBy", currentUser.getFirstname());
                    MyProgressDialog.show(getActivity(), R.string.wait_message);

                    new com.lorrelix.kriyoschool.services.VolleyService
                            (this).tokenBase(1, "https://api.school-portal.example" +
                            "/Prod/api/Graduate_Child/" + currentUser.getSchoolid() +
                            "/" + editChildModel.get_id(), jsonObject, "graduating", userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                ((MainActivity) getActivity()).showSnack();
            }

        }
    }

    private void goToDeleteUri() {
        deleteDataFromS3();
    }

    /**
     * Builds the full edited record and sends it as type "5551". Text fields are trimmed, unset
     * pickers become "", transport and food are always false, and the parents come from
     * childParentMap, so goTosend must have run first.
     */
    private void postEditChildDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the first character is upper-cased, e.g. "ann" becomes "Ann". savedata has
            // already rejected an empty first name.
            jsonObject.put("firstname", etFirstName.getText().toString().substring(0, 1).toUpperCase()
                    + etFirstName.getText().toString().substring(1));
            if (etLastName.getText().toString().trim().length() > 0) {
                jsonObject.put("lastname", etLastName.getText().toString().substring(0, 1).toUpperCase()
                        + etLastName.getText().toString().substring(1));
            } else {
                jsonObject.put("lastname", "");
            }

            if (stBirthDate == null) {
                jsonObject.put("birthday", "");
            } else {
                jsonObject.put("birthday", stBirthDate);
            }

            if (stBloodGroup == null) {
                jsonObject.put("bloodgroup", "");
            } else {
                jsonObject.put("bloodgroup", stBloodGroup);
            }
            if (stGender == null) {
                jsonObject.put("gender", "");
            } else {
                jsonObject.put("gender", stGender);
            }

            if (stDateJoining == null) {
                jsonObject.put("joiningDate", "");
            } else {
                jsonObject.put("joiningDate", stDateJoining);
            }

            jsonObject.put("address", etAddress.getText().toString().trim());
            jsonObject.put("allergies", etAllergies.getText().toString().trim());

            jsonObject.put("profilepic", myUri);
            jsonObject.put("schoolname", currentUser.getSchoolname());
            jsonObject.put("schoolid", currentUser.getSchoolid());
            jsonObject.put("transport", false);
            jsonObject.put("food", false);
            jsonObject.put("aadhaarId", etUniqueID.getText().toString().trim());
            jsonObject.put("aditionalNotes", etNotes.getText().toString().trim());


            JSONArray programArray = new JSONArray();

            for (int i = 0; i < selProgramsList.size(); i++) {
                String program = selProgramsList.get(i);
                // "untagged" is never posted next to real programs.
                if (!program.equalsIgnoreCase("untagged")) {
                    JSONObject programObject = new JSONObject();
                    programObject.put("programname", program);

                    String startTime = null;
                    String endTime = null;
                    // Times come from prgMap and are left out of the object when null.
                    if (prgMap.containsKey(program)) {
                        startTime = prgMap.get(program).getStarttime();
                        endTime = prgMap.get(program).getEndtime();
                    }

                    if (startTime != null) {
                        programObject.put("starttime", startTime);
                    }

                    if (endTime != null) {
                        programObject.put("endtime", endTime);
                    }

                    // Every selected name has a prgMap entry, because both the child's own
                    // programs and fetched programs are added to it.
                    programObject.put("status", (prgMap.get(program).getStatus()));
                    programObject.put("updatedOn", (prgMap.get(program)
                            .getUpdatedOn()));
                    programArray.put(programObject);
                }
            }

            // With nothing real selected, the child is posted in a single "untagged" program with
            // empty times.
            if (programArray.length() == 0) {
                JSONObject pObject = new JSONObject();
                pObject.put("programname", "untagged");
                pObject.put("starttime", "");
                pObject.put("endtime", "");
                programArray.put(pObject);
            }
            jsonObject.put("programs", programArray);

            JSONArray parentArray = new JSONArray();

            for (Map.Entry<Integer, ChiledModel.Parents> entry :
                    childParentMap.entrySet()
            ) {
                ChiledModel.Parents parents = entry.getValue();
                JSONObject parentObject = new JSONObject();

                // A parent without both an id and a password is matched against the original
                // parents by mobile and country code.
                if (parents.get_id() == null || parents.getPassword() == null) {
                    // reuse the stored id and password of an existing parent with the same number
                    boolean isPSaved = false;
                    for (int i = 0; i < editChildModel.getParents().size(); i++) {
                        if (parents.getMobile().equals(editChildModel.getParents().get(i).getMobile()) &&
                                parents.getCountryCode().equals(editChildModel.getParents().get(i).getCountryCode())) {
                            parentObject.put("_id", editChildModel.getParents().get(i).get_id());
                            parentObject.put("password", editChildModel.getParents().get(i).getPassword());
                            isPSaved = true;
                            break;
                        }
                    }
                    // No original parent matched, so this entry is posted without an _id and with
                    // a newly generated password.
                    if (!isPSaved) {
                        char[] rand = PasswordGenerator.generatePswd(6, 6, 1);
                        String pswd = new String(rand);
                        String encrypt = null;
                        try {
                            CryptLib _crypt = new CryptLib();
                            try {
                                encrypt = _crypt.encryptSimple(pswd, "ENCRYPTION_KEY_PLACEHOLDER", "1234123412341234").replaceAll("\n", "");
                            } catch (InvalidKeyException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            } catch (IllegalBlockSizeException e) {
                                e.printStackTrace();
                            } catch (BadPaddingException e) {
                                e.printStackTrace();
                            }
                        } catch (NoSuchAlgorithmException mE) {
                            mE.printStackTrace();
                        } catch (NoSuchPaddingException mME) {
                            mME.printStackTrace();
                        }
                        parentObject.put("password", encrypt);
                    }

                } else {
                    parentObject.put("_id", parents.get_id());
                    parentObject.put("password", parents.getPassword());
                }
                // profilepic is the uploaded URL, or whatever value the parent already had when it
                // had no new photo or its upload failed.
                parentObject.put("profilepic", parents.getProfilepic());
                parentObject.put("relation", parents.getRelation());
                parentObject.put("email", parents.getEmail());
                parentObject.put("mobile", parents.getMobile());
                parentObject.put("firstname", parents.getFirstname());
                parentObject.put("lastname", parents.getLastname());
                parentObject.put("country", parents.getCountry());
                parentObject.put("countryCode", parents.getCountryCode());
                parentObject.put("country_name_code", parents.getCountry_name_code());

                parentArray.put(parentObject);
            }

            jsonObject.put("parents", parentArray);

            // Each save posts a single updated entry: the current user's id and the time in epoch
            // milliseconds.
            JSONArray updatedArray = new JSONArray();
            JSONObject updatedObject = new JSONObject();
            updatedObject.put("updatedBy", currentUser.get_id());
            updatedObject.put("updatedTime", new Date().getTime());
            updatedArray.put(updatedObject);
            jsonObject.put("updated", updatedArray);


            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.updating);
                new com.lorrelix.kriyoschool.services.VolleyService
                        (this).tokenBase(2, "https://api.school-portal.example" +
                        "/Prod/api/EditStudent/" + studentId, jsonObject, "5551", userdata.getToken());
            } else {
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
     * The three-dots item comes from the host's menu; this fragment only sets its visibility and
     * click handler. Children opened from the Deactivated list get no menu.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.three_dots);
        if (prgName.equals("Deactivated")) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsPopup(v, menuOptions);
            }
        });
    }

    /**
     * Builds a list popup of menuList anchored to the tapped view. Picking an item closes the
     * popup and starts that action's confirmation.
     */
    private void openOptionsPopup(View view, final ArrayList<String> menuList) {
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.child_menu_options_lay);

        ViewGroup mPopUpView = customPopupWindow.getLayout();
        TextView header = mPopUpView.findViewById(R.id.header_hint);
        View headerSep = mPopUpView.findViewById(R.id.header_sep);
        RecyclerView selectItemsView = mPopUpView.findViewById(R.id.select_items_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        selectItemsView.setLayoutManager(mLayoutManager);
        selectItemsView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));

        SelectItemsDialogAdapter adapter = new SelectItemsDialogAdapter(getActivity(),
                menuList, "childMenuOptions");
        selectItemsView.setAdapter(adapter);

        header.setVisibility(View.GONE);
        headerSep.setVisibility(View.GONE);

        adapter.setType(1);
        adapter.notifyDataSetChanged();

        selectItemsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                selectItemsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                customPopupWindow.dismiss();
                String item = menuList.get(position);
                // Deactivate and Delete share one confirmation dialog with codes "1" and "2";
                // Graduate goes through two dialogs.
                switch (item) {
                    case "Deactivate":
                        goToCofirmPopup("1");
                        break;
                    case "Delete":
                        goToCofirmPopup("2");
                        break;
                    case "Graduate":
                        show1stPopup();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        customPopupWindow.showPopupWindow(view);
    }

    /**
     * Queues the child's photo and every parent photo for S3 deletion. The files are removed only
     * if the delete or graduate request succeeds.
     */
    private void setDeleteImgesList() {
        if (editChildModel.getProfilepic() != null
                && !editChildModel.getProfilepic().isEmpty()) {
            deletefileUrisList.add(Uri.parse(editChildModel.getProfilepic()));
        }

        for (ChiledModel.Parents parents :
                editChildModel.getParents()) {
            if (parents.getProfilepic() != null && !parents.getProfilepic().isEmpty()) {
                deletefileUrisList.add(Uri.parse(parents.getProfilepic()));
            }
        }
    }

    /**
     * Photo-source dialog shared by the child and parents. galReq == 1 means the child; anything
     * else means selParentModel. The remove option shows only when there is a photo to remove.
     */
    private void openPhotoSelPopup(final int galReq, final int camReq) {
        if (getActivity() != null) {
            optionsDilaog = new Dialog(getActivity());
            if (optionsDilaog.getWindow() != null) {
                optionsDilaog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            optionsDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDilaog.setCanceledOnTouchOutside(true);
            optionsDilaog.setContentView(R.layout.profile_pic_photo_sel_dialog_lay);
            optionsDilaog.setCancelable(true);
            optionsDilaog.setCanceledOnTouchOutside(true);

            LinearLayout attachGalleryLay = optionsDilaog.findViewById(R.id.attach_gallery_lay);
            LinearLayout attachCameraLay = optionsDilaog.findViewById(R.id.attach_camera_lay);
            LinearLayout removeLay = optionsDilaog.findViewById(R.id.attach_remove_lay);

            // For the child, either a pending crop or a stored URL counts as a photo.
            if (galReq == 1) {
                if (result == null && myUri == null){
                    removeLay.setVisibility(View.GONE);
                }else {
                    removeLay.setVisibility(View.VISIBLE);
                }
            }else {
                if (selParentModel.getProfilepic() == null && selParentModel.getNativePic() == null){
                    removeLay.setVisibility(View.GONE);
                }else {
                    removeLay.setVisibility(View.VISIBLE);
                }
            }


            attachGalleryLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    goToPickImageFromGallery(galReq);
                }
            });
            attachCameraLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    goToCaptureImageFromCamera(camReq);
                }
            });

            removeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    // Removing the child's photo clears both the pending crop and the stored URL
                    // and shows the placeholder.
                    if (galReq == 1) {
                        result = null;
                        myUri = null;
                        imgChildPic.setImageResource(R.drawable.child_face_green);
                    }else {
                        // The parent loses both its local and remote picture, and the remote one
                        // is queued for S3 deletion.
                        selParentModel.setNativePic(null);
                        if (selParentModel.getProfilepic() != null) {
                            deletefileUrisList.add(Uri.parse(selParentModel.getProfilepic()));
                            selParentModel.setProfilepic(null);
                        }
                        selParentModel.setProfilepic(null);

                        if (selParentPosition != -1) {
                            childParentsArray.set(selParentPosition, selParentModel);
                            editChildParentAdapter.notifyItemChanged(selParentPosition);
                            selParentPosition = -1;
                        } else {
                            if(addChildParentDialog != null) {
                                addChildParentDialog.updatePic(selParentModel);
                                if(!addChildParentDialog.isShowing()){
                                    addChildParentDialog.show();
                                }
                            }
                        }
                    }
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                optionsDilaog.show();
            }

        }

    }

    /**
     * Opens a dialog for a new, empty parent. Confirming adds it to the list; its camera button
     * reuses the parent photo flow with selParentPosition still at -1.
     */
    private void openAddParentPopUp() {
        if (getActivity() != null) {
            ChiledModel.Parents parents = new ChiledModel.Parents();
            addChildParentDialog = new AddChildParentDialog(getActivity(), parents,
                    new AddChildParentDialog.ChildParentChangeListener() {
                        @Override
                        public void OnChildParentChange(ChiledModel.Parents am) {
                            childParentsArray.add(am);
                            // The footer rule matches setParentsView: the add row stays while
                            // fewer than three parents exist.
                            if (childParentsArray.size() < 3) {
                                editChildParentAdapter.addFooter();
                            } else {
                                editChildParentAdapter.removeFooter();
                            }
                            editChildParentAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void OnCamViewClicked(ChiledModel.Parents am) {
                            selParentModel = am;
                            openPhotoSelPopup(PARENT_GALLERY_REQUEST, PARENT_CAMERA_REQUEST);
                        }
                    });

            if (getActivity() != null && !getActivity().isFinishing()) {
                addChildParentDialog.show();
            }

        }
    }


    /**
     * Opens the date picker at the stored birthday, or at today when none is set. The stored text
     * must be in the "day Mon year" form, e.g. "5 Mar <year>" gives day 5, month index 2.
     */
    private void popupbirthday(MaterialButton txBtn, int id) {
        int mDay, mMin, msec;

        if (stBirthDate != null) {
            String[] sbday = stBirthDate.split(" ");
            mDay = Integer.parseInt(sbday[0]);
            String mMonth = sbday[1];
            mMin = alphabetList.indexOf(mMonth);
            msec = Integer.parseInt(sbday[2]);
            birthday_dialog(msec, mMin, mDay, txBtn, id);
        } else {
            final Calendar mCalendar = Calendar.getInstance();
            mMin = mCalendar.get(Calendar.MONTH);
            mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            msec = mCalendar.get(Calendar.YEAR);

            birthday_dialog(msec, mMin, mDay, txBtn, id);
        }
    }

    /**
     * Blood-group picker. A tap stores the option text and updates the button at once.
     */
    private void blood_group() {
        if (getActivity() != null) {
            blooddialog = new Dialog(getActivity());
            blooddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            blooddialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            blooddialog.setCanceledOnTouchOutside(true);
            blooddialog.setContentView(R.layout.dialog);

            RecyclerView dialog_list = (RecyclerView) blooddialog.findViewById(R.id.dialoglist);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            dialog_list.setLayoutManager(mLayoutManager);
            dialog_list.addItemDecoration(new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL));

            SelectItemsDialogAdapter adapter =
                    new SelectItemsDialogAdapter(getActivity(), bloodGroupOptions,
                            "bloodOptions");
            dialog_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            dialog_list.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    dialog_list, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    blooddialog.dismiss();
                    String item = bloodGroupOptions.get(position);
                    stBloodGroup = item;
                    btnBloodgroup.setText(item);
                    btnBloodgroup.setTextColor(getResources().getColor(R.color.black));
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (blooddialog != null) {
                    blooddialog.show();
                }
            }
        }
    }

    /**
     * Gender picker. The stored text is what savedata checks against "Select" to require a gender.
     */
    private void gender_dialog() {
        if (getActivity() != null) {
            gendialog = new Dialog(getActivity());
            gendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gendialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            gendialog.setCanceledOnTouchOutside(true);
            gendialog.setContentView(R.layout.dialog);
            RecyclerView dialog_list = (RecyclerView) gendialog.findViewById(R.id.dialoglist);
            TextView dialogHint = (TextView) gendialog.findViewById(R.id.select);
            dialogHint.setText("Select gender");
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            dialog_list.setLayoutManager(mLayoutManager);
            dialog_list.addItemDecoration(new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL));

            SelectItemsDialogAdapter adapter =
                    new SelectItemsDialogAdapter(getActivity(), genderOptions,
                            "genderOptions");
            dialog_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            dialog_list.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    dialog_list, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    gendialog.dismiss();
                    String item = genderOptions.get(position);
                    stGender = item;

                    btnGender.setText(item);
                    btnGender.setTextColor(getResources().getColor(R.color.black));
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (gendialog != null) {
                    gendialog.show();
                }
            }
        }
    }

    /**
     * Same parsing as popupbirthday, applied to the joining date, with id 1 so the picker has no
     * upper limit.
     */
    private void popupDateJoin(MaterialButton txBtn, int id) {
        int mDay, mMin, msec;

        if (stDateJoining != null) {
            String[] sbday = stDateJoining.split(" ");
            mDay = Integer.parseInt(sbday[0]);
            String mMonth = sbday[1];
            mMin = alphabetList.indexOf(mMonth);
            msec = Integer.parseInt(sbday[2]);
            birthday_dialog(msec, mMin, mDay, txBtn, id);
        } else {
            final Calendar mCalendar = Calendar.getInstance();
            mMin = mCalendar.get(Calendar.MONTH);
            mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            msec = mCalendar.get(Calendar.YEAR);

            birthday_dialog(msec, mMin, mDay, txBtn, id);
        }
    }

    /**
     * Requests the school's programs with type "getSchoolPrograms"; notifySuccess fills
     * programsList and switches to the grid.
     */
    private void getSchoolPrgApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                        new com.lorrelix.kriyoschool.services.VolleyService
                            (this).tokenBase(0,
                            "https://api.school-portal.example/Prod/api/Programs_List/"
                                    + currentUser.getSchoolid(), null, "getSchoolPrograms", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }


    /**
     * Toggles the program list only when something is selected; the arrow turns to 270 degrees
     * when open and 0 when closed.
     */
    private void expandOrCollapsePrgView() {
        if (selProgramsList.size() > 0) {
            if (prgView.getVisibility() == View.VISIBLE) {
                prgView.setVisibility(View.GONE);
                imgPrgArrow.setRotation(0);
            } else {
                prgView.setVisibility(View.VISIBLE);
                    imgPrgArrow.setRotation(270);
            }
        }

    }

    /**
     * Same toggle for the parent list, which needs at least one parent.
     */
    private void expandOrCollapseParentView() {
        if (childParentsArray.size() > 0) {
            if (parentsView.getVisibility() == View.VISIBLE) {
                parentsView.setVisibility(View.GONE);
                imgParentArrow.setRotation(0);
            } else {
                parentsView.setVisibility(View.VISIBLE);
                imgParentArrow.setRotation(270);
            }
        }

    }


    /**
     * Opens the app's image-pick activity, which returns the chosen path in "selImage". The
     * permission request always uses PARENT_GALLERY_REQUEST; reqType, held by the callback,
     * carries whether the result is for the child or a parent. Android 13+ asks for
     * READ_MEDIA_IMAGES, 6 to 12 for READ_EXTERNAL_STORAGE, and older versions ask for nothing at
     * runtime.
     */
    private void goToPickImageFromGallery(final int reqType) {
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                            PARENT_GALLERY_REQUEST,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == PARENT_GALLERY_REQUEST) {
                                        Intent gallery = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                        startActivityForResult(gallery, reqType);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {

                                }
                            });
                } else {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PARENT_GALLERY_REQUEST,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == PARENT_GALLERY_REQUEST) {
                                        Intent gallery = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                        startActivityForResult(gallery, reqType);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {

                                }
                            });
                }
            } else {
                Intent gallery = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                startActivityForResult(gallery, reqType);
            }
        }

    }

    /**
     * Starts the camera with an output target. On Q and later a Downloads/Kriyo/KriyoImages row is
     * inserted through MediaStore and its URI is kept in mCapturedImageURI. Below Q the file is
     * created in public Downloads and shared through the FileProvider authority, which must match
     * the manifest. The permission code is always PARENT_CAMERA_REQUEST; reqType tells child from
     * parent.
     */
    private void goToCaptureImageFromCamera(final int reqType) {
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES},
                            PARENT_CAMERA_REQUEST,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == PARENT_CAMERA_REQUEST) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" +
                                                new Date().getTime() + ".jpg");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                                Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator +
                                                        "KriyoImages");


                                        // The inserted content URI is the camera's output, and
                                        // onActivityResult turns it back into a file path.
                                        mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        try {
                                            startActivityForResult(intent, reqType);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {

                                }
                            });
                } else {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                            PARENT_CAMERA_REQUEST,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == PARENT_CAMERA_REQUEST) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" +
                                                new Date().getTime() + ".jpg");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                                Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator +
                                                        "KriyoImages");


                                        mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        try {
                                            startActivityForResult(intent, reqType);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {

                                }
                            });
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            PARENT_CAMERA_REQUEST,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == PARENT_CAMERA_REQUEST) {
                                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        File directory = Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_DOWNLOADS);

                                        File newDirectory = new File(directory.getAbsolutePath(), "Kriyo");
                                        newDirectory.mkdirs();


                                        File newDirectory2 = new File(newDirectory.getAbsolutePath(), "KriyoImages");
                                        if (!newDirectory2.exists()) {
                                            newDirectory2.mkdirs();
                                        }
                                        File photo = new File(newDirectory2, "K_Img_" + new Date().getTime() + ".jpg");

                                        // Setting the path before launching lets onActivityResult
                                        // go straight to scanning and cropping below Q.
                                        cameraOutputPath = photo.getAbsolutePath();
                                        mCapturedImageURI = FileProvider.getUriForFile(getActivity(),
                                                "com.lorrelix.kriyoschool.fileprovider", photo);
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        try {
                                            startActivityForResult(takePictureIntent, reqType);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {

                                }
                            });
                } else {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File directory = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS);
                    File newDirectory = new File(directory.getAbsolutePath(), "Kriyo");
                    newDirectory.mkdirs();
                    File newDirectory2 = new File(newDirectory.getAbsolutePath(), "KriyoImages");
                    if (!newDirectory2.exists()) {
                        newDirectory2.mkdirs();
                    }
                    File photo = new File(newDirectory2, "K_Img_" + new Date().getTime() + ".jpg");

                    cameraOutputPath = photo.getAbsolutePath();
                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(),
                            "com.lorrelix.kriyoschool.fileprovider", photo);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        startActivityForResult(takePictureIntent, reqType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shared date dialog. id 0 edits the birthday, capped at today; any other id edits the joining
     * date with no cap. msec, mMin and mDay are the initial year, zero-based month and day.
     */
    private void birthday_dialog(int msec, final int mMin, final int mDay, final MaterialButton btnText, final int id) {
        if (getActivity() != null) {
            birthdaydialog = new Dialog(getActivity());
            birthdaydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            birthdaydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            birthdaydialog.setCanceledOnTouchOutside(true);
            birthdaydialog.setContentView(R.layout.birthday);
            Button mdone = birthdaydialog.findViewById(R.id.done_textView);
            Button mcancel = (Button) birthdaydialog.findViewById(R.id.cancel_textview);
            TextView select = (TextView) birthdaydialog.findViewById(R.id.selectTime);
            final DatePicker datePicker =
                    (DatePicker) birthdaydialog.findViewById(R.id.dialog_date_datePicker);
            Calendar c = Calendar.getInstance();

            datePicker.updateDate(msec, mMin, mDay);

            if (id == 0) {
                datePicker.setMaxDate(c.getTimeInMillis());
                select.setText("Select Birthday");
            } else {
                select.setText("Select Joining Date");
            }

            mdone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int day = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();

                    sDay = day;
                    sMonth = month;
                    sYear = year;

                    // Day 5 in the month at index 2 gives "5 Mar <year>", the form popupbirthday
                    // and popupDateJoin parse back.
                    String mdate = String.valueOf(day) + ' ' + alphabetList.get(month) + ' ' + String.valueOf(year);
                    if (id == 0) {
                        stBirthDate = mdate;
                    } else {
                        stDateJoining = mdate;
                    }

                    btnText.setText(mdate);
                    btnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    btnText.setTextColor(getResources().getColor(R.color.black));
                    if (birthdaydialog != null) {
                        birthdaydialog.dismiss();
                    }

                }
            });

            mcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (birthdaydialog != null) {
                        birthdaydialog.dismiss();
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (birthdaydialog != null) {
                    birthdaydialog.show();
                }
            }
        }
    }

    /**
     * Stops at the first missing field: first name, then gender (button still "Select"), then at
     * least one parent. With no real program selected it asks for confirmation first; otherwise it
     * goes straight to the parent checks.
     */
    private void savedata() {
        if (etFirstName.getText().toString().trim().length() == 0) {
            AppController.getInstance().setToast("Enter First Name");
        } else if (btnGender.getText().toString().trim().equals("Select")) {
            AppController.getInstance().setToast("Select Gender");

        } else if (childParentsArray.size() == 0) {
            AppController.getInstance().setToast("Add a Parent");

        } else if (selProgramsList.size() == 0
                || (selProgramsList.size() == 1
                && selProgramsList.get(0).equalsIgnoreCase("untagged"))) {
            setAlert();
        } else {
            checkParentvalidations();
        }
    }

    /**
     * Checks each parent in order and stops at the first hard error, outlining that parent's card
     * in red. A missing email is not an error: it is collected and handled after the loop. Mobile
     * numbers must be unique per country code before anything is sent.
     */
    private void checkParentvalidations() {
        ArrayList<Integer> emailAlertList = new ArrayList<>();
        ArrayList<String> uniqueMobileNumbers = new ArrayList<>();
        for (int i = 0; i < childParentsArray.size(); i++) {
            ChiledModel.Parents parents = childParentsArray.get(i);
            if (parents.getFirstname() == null || parents.getFirstname().isEmpty()) {
                AppController.getInstance().setToast("Enter First Name");
                showErrorAtTemplate(i);
                return;
            } else if (parents.getRelation() == null || parents.getRelation().isEmpty()) {
                AppController.getInstance().setToast("Select Relation");
                showErrorAtTemplate(i);
                return;
            } else if (parents.getMobile() == null || parents.getMobile().isEmpty()) {
                AppController.getInstance().setToast("Enter Mobile Number");
                showErrorAtTemplate(i);
                return;
            } else if ((parents.getCountry_name_code().equals("IN")
                    || parents.getCountry_name_code().equals("US"))
                    && (parents.getMobile().trim().length() != 10
                    || parents.getMobile().trim().startsWith
                    ("0"))) {
                // India and US numbers must be exactly 10 characters after trimming and must not
                // start with "0".
                AppController.getInstance().setToast("Enter a valid Mobile Number");
                showErrorAtTemplate(i);
                return;
            } else if (parents.getEmail() == null || parents.getEmail().isEmpty()) {
                // Parents without an email are collected so their cards can be outlined and the
                // user asked to add or skip emails.
                emailAlertList.add(i);
            } else {
                if (!checkEmail(parents.getEmail())) {
                    AppController.getInstance().setToast("Enter a valid E-mail Address ");
                    showErrorAtTemplate(i);
                    return;
                }
            }

            // Numbers are compared as country code plus mobile, e.g. "+91" + "9876543210". Two
            // parents with the same pair make the unique count smaller than the parent count.
            if (!uniqueMobileNumbers.contains(parents.getCountryCode() + parents.getMobile())) {
                uniqueMobileNumbers.add(parents.getCountryCode() + parents.getMobile());

            }
        }

        if (uniqueMobileNumbers.size() == childParentsArray.size()) {
            if (emailAlertList.size() > 0) {
                for (int i = 0; i < emailAlertList.size(); i++) {
                    RecyclerView.ViewHolder mViewHolder =
                            parentsView.findViewHolderForAdapterPosition(emailAlertList.get(i));
                    // A row that is not laid out (parents list collapsed) has no card to mark.
                    if (mViewHolder == null) continue;
                    MaterialCardView materialCard =
                            mViewHolder.itemView.findViewById(R.id.material_card);
                    materialCard.setStrokeColor(ColorStateList.valueOf(
                            getActivity().getResources().getColor(R.color.home_txt_red)));
                    materialCard.setStrokeWidth((int) convertDpToPx(2));
                }
                setEmailAlertDialog(emailAlertList);
            } else {
                // Activation checks slots first; a status-true reply then continues to goTosend.
                if (btnSave.getText().toString().equalsIgnoreCase("ACTIVATE")) {
                    callSlotsCheckApi();
                }
                else {
                    goTosend();
                }

            }
        } else {
            AppController.getInstance().setToast("Mobile Number must be unique for each parent");
        }
    }

    /**
     * Asks whether to add the missing emails or go on without them. Both choices clear the red
     * outlines. Adding focuses the first listed parent's email field; proceeding follows the same
     * activate-or-send choice as checkParentvalidations.
     */
    private void setEmailAlertDialog(ArrayList<Integer> emailAlertList) {
        if (getActivity() != null) {
            emailAlertPopUp = new EmailAlertPopUp(getActivity(), false, 0,
                    new EmailAlertPopUp.OnOptionsClick() {
                        @Override
                        public void addEmailClick() {

                            if (emailAlertPopUp != null) {
                                emailAlertPopUp.dismissDilog();
                            }
                            deleteCardBorders(emailAlertList);
                            focusEditText(emailAlertList.get(0));
                        }

                        @Override
                        public void proceedClick() {
                            if (emailAlertPopUp != null) {
                                emailAlertPopUp.dismissDilog();
                            }
                            deleteCardBorders(emailAlertList);
                            if (btnSave.getText().toString().equalsIgnoreCase("ACTIVATE")) {
                                callSlotsCheckApi();
                            }
                            else {
                                goTosend();
                            }
                        }
                    });
            emailAlertPopUp.setCanceledOnTouchOutside(false);
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (emailAlertPopUp != null) {
                    emailAlertPopUp.show();
                }
            }
        }
    }

    /**
     * Checks slots for the school before an activation; the "slotsCheck" reply starts goTosend
     * only on status true.
     */
    private void callSlotsCheckApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new com.lorrelix.kriyoschool.services.VolleyService
                        (this).tokenBase(0,
                        "https://api.school-portal.example/Prod/api/SlotsChecking/" + currentUser.getSchoolid(),
                        null, "slotsCheck", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Focuses a parent's email field and forces the keyboard open; a row that is not laid out is
     * skipped.
     */
    private void focusEditText(Integer integer) {
        RecyclerView.ViewHolder mViewHolder = parentsView.findViewHolderForAdapterPosition(integer);
        if (mViewHolder == null) return;
        EditText emailEditText = mViewHolder.itemView.findViewById(R.id.email_et);
        emailEditText.setCursorVisible(true);
        emailEditText.setFocusable(true);
        emailEditText.requestFocus();
        ((InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Removes the red outlines added for missing emails, skipping rows that are not on screen.
     */
    private void deleteCardBorders(ArrayList<Integer> emailAlertList) {
        for (int i = 0; i < emailAlertList.size(); i++) {
            RecyclerView.ViewHolder mViewHolder = parentsView.findViewHolderForAdapterPosition(emailAlertList.get(i));
            if (mViewHolder == null) continue;
            MaterialCardView materialCard = mViewHolder.itemView.findViewById(R.id.material_card);
            materialCard.setStrokeColor(Color.TRANSPARENT);
            materialCard.setStrokeWidth(0);
        }
    }

    /**
     * Starts the save upload chain. It rebuilds both parent maps from the current list, keyed by
     * position, then uploads the child photo.
     */
    private void goTosend() {

        AppController.getInstance().trackEvent("Post New Child");

        MyProgressDialog.show(getActivity(), R.string.wait_message);

        childParentMap = new HashMap<>();
        newChildParentMap = new HashMap<>();

        for (int i = 0; i < childParentsArray.size(); i++) {
            ChiledModel.Parents parents = childParentsArray.get(i);
            childParentMap.put(i, parents);
            // A parent with a nativePic has a new local photo that must be uploaded before
            // posting.
            if (parents.getNativePic() != null) {
                newChildParentMap.put(i, parents);
            }

        }

        sendImagedataToS3();
    }

    private void showErrorAtTemplate(int i) {
        RecyclerView.ViewHolder mViewHolder = parentsView.findViewHolderForAdapterPosition(i);
        if (mViewHolder == null) return;
        MaterialCardView materialCard =
                mViewHolder.itemView.findViewById(R.id.material_card);
        materialCard.setStrokeColor(ColorStateList.valueOf(
                getActivity().getResources().getColor(R.color.home_txt_red)));
        materialCard.setStrokeWidth((int) convertDpToPx(2));
    }

    /**
     * Multiplies by the display density, e.g. 2 dp at density 3.0 gives 6 px.
     */
    private float convertDpToPx(float dp) {
        return dp * getActivity().getResources().getDisplayMetrics().density;
    }

    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }


    /**
     * Confirmation for deactivate ("1") or delete ("2"). Confirming a delete first queues every
     * stored photo for S3 removal, then calls the server.
     */
    private void goToCofirmPopup(String action) {
        if (getActivity() != null) {
            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

            deleteDialog.getWindow().setGravity(Gravity.CENTER);
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textView = deleteDialog.findViewById(R.id.txview);
            Button buttonOk = deleteDialog.findViewById(R.id.buttonok);
            Button buttonCancel = deleteDialog.findViewById(R.id.buttonexit);
            buttonOk.setText("YES");
            buttonCancel.setText("No");
            if (action.equals("1")){
                textView.setText("Are you sure you want to deactivate this profile?");
            }else {
                textView.setText("Data would be deleted permanently");
            }

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    if(action.equals("2")) {
                        setDeleteImgesList();
                    }
                    goTocallApi(action);
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (deleteDialog != null) {
                    deleteDialog.show();
                }
            }
        }
    }

    /**
     * First of two confirmations for graduation; proceeding opens the second one.
     */
    private void show1stPopup() {
        if (getActivity() != null) {
            graduateFirstAlertDialog = new Dialog(getActivity());
            graduateFirstAlertDialog.setContentView(R.layout.alert_delete_program);
            graduateFirstAlertDialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
            graduateFirstAlertDialog.getWindow().
                    setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

            graduateFirstAlertDialog.getWindow().setGravity(Gravity.CENTER);
            graduateFirstAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            graduateFirstAlertDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textView = graduateFirstAlertDialog.findViewById(R.id.txview);
            Button buttonOk = graduateFirstAlertDialog.findViewById(R.id.buttonok);
            Button buttonCancel = graduateFirstAlertDialog.findViewById(R.id.buttonexit);
            textView.setText("You are trying to graduate a child profile. " +
                    "This will permanently archive the data and is not reversible");
            buttonOk.setText("PROCEED");
            buttonCancel.setText("CANCEL");

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateFirstAlertDialog.dismiss();
                    show2ndPopup();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateFirstAlertDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (graduateFirstAlertDialog != null) {
                    graduateFirstAlertDialog.show();
                }
            }
        }
    }

    private void show2ndPopup() {
        if (getActivity() != null) {
            graduateSecondAlertDialog = new Dialog(getActivity());
            graduateSecondAlertDialog.setContentView(R.layout.alert_delete_program);
            graduateSecondAlertDialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
            graduateSecondAlertDialog.getWindow().
                    setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

            graduateSecondAlertDialog.getWindow().setGravity(Gravity.CENTER);
            graduateSecondAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            graduateSecondAlertDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textView = graduateSecondAlertDialog.findViewById(R.id.txview);
            Button buttonOk = graduateSecondAlertDialog.findViewById(R.id.buttonok);
            Button buttonCancel = graduateSecondAlertDialog.findViewById(R.id.buttonexit);
            textView.setText("You will be able to access this child's data only " +
                    "from the web version of the app");
            buttonOk.setText(" GRADUATE");
            buttonCancel.setText("CANCEL");

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateSecondAlertDialog.dismiss();
                    // Photos are queued before the request so the "graduating" reply can delete
                    // them.
                    setDeleteImgesList();
                    goToGraduate();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateSecondAlertDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (graduateSecondAlertDialog != null) {
                    graduateSecondAlertDialog.show();
                }
            }
        }
    }


    /**
     * Shown after a save whose reply had no follow-up URLs. The dialog cannot be dismissed by back
     * or outside taps, so the user must choose Skip (back to the list) or Invite Parents.
     */
    private void showInvitepopup() {
        if (getActivity() != null) {
            invitePopup = new Dialog(getActivity());
            invitePopup.setContentView(R.layout.alert_delete_program);
            invitePopup.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
            invitePopup.getWindow().
                    setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

            invitePopup.getWindow().setGravity(Gravity.CENTER);
            invitePopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            invitePopup.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            invitePopup.setCanceledOnTouchOutside(false);
            invitePopup.setCancelable(false);

            // The shared dialog layout is reused: its OK button becomes Skip and its exit button
            // becomes Invite Parents.
            Button skip = invitePopup.findViewById(R.id.buttonok);
            Button invite = invitePopup.findViewById(R.id.buttonexit);

            TextView textView = invitePopup.findViewById(R.id.txview);
            textView.setText("Child details Updated");

            invite.setText("Invite Parents");
            invite.setAllCaps(false);
            invite.setTextColor(getActivity().getResources().getColor(R.color.link_color));

            skip.setText("Skip");
            skip.setTextColor(getActivity().getResources().getColor(R.color.not_in));

            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(invitePopup != null){
                        invitePopup.dismiss();
                    }

                    if(getActivity() != null){
                        ((MainActivity) getActivity()).safelyPopUpTransact("goToInviteParent");
                    }
                }
            });

            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(invitePopup != null){
                        invitePopup.dismiss();
                    }
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("Edit Child");
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (invitePopup != null) {
                    invitePopup.show();
                }
            }
        }
    }


}
