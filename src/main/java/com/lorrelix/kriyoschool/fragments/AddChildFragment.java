/*
 * Collects a new child's profile, parents and program tags, uploads any chosen photos to Amazon
 * S3, and then posts the child record to the backend. onCreate loads the signed-in user and school
 * from Shared and builds the S3 transfer client; onViewCreated binds the form, optionally
 * pre-fills it from an enquiry, and wires the listeners. Saving runs savedata, then
 * checkParentValidations, then goTosend, then sendImagedataToS3, then sendParentPicsToS3, then
 * postChildDetails, and the reply arrives in notifySuccess. Photo picks go through
 * onActivityResult into CropImageFragment, and the host hands the crop back through setImageData.
 * The fragment fields hold all form state between these steps.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.models.EnquiriesModel;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.AddChildParentDialog;
import com.lorrelix.kriyoschool.utils.CryptLib;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IResult lets each VolleyService created with this fragment report back through
 * notifySuccess and notifyError. Those methods branch on the request ID passed when the call was
 * made: "555" adds the student, "getSchoolPrograms" loads the program list, "enroll" converts an
 * enquiry, and "126" is used for each follow-up URL fetch.
 */
public class AddChildFragment extends Fragment implements IResult {

    private RecyclerView parentsView, prgView;
    private ImageView imgChildPic;

    private AddChildParentDialog addChildParentDialog;
    /**
     * Month abbreviations at indexes 0 to 11, matching the zero-based month used by Calendar and
     * DatePicker. birthday_dialog uses this list to build "day Mon year" strings, and
     * popupbirthday and popupDateJoin use indexOf to turn the abbreviation back into a month
     * index.
     */
    ArrayList<String> alphabetList;
    /**
     * Filled from the "enqModel" argument the first time the view is built. While it is non-null,
     * a successful save also calls the enroll endpoint and pops back with the enquiry-specific
     * tag.
     */
    private EnquiriesModel enquiriesModel;
    /**
     * Time of the last accepted Save tap, in epoch milliseconds. A tap within 10000 ms of it is
     * ignored. For example, a second tap 4000 ms after the first does nothing.
     */
    private long buttonClickedTime;
    private MaterialButton btnUpdatePrg;
    private MaterialButton btnBday, btnGender, btnBloodgroup, btnDateJoin;
    private EditText etFirstName, etLastName,  etUniqueID, etAddress, etAllergies, etNotes;
    private MaterialCheckBox selAllPrgCheckBox;
    private LinearLayout selAllPrgCheckLay;
    private LinearLayout selPicLay;
    /**
     * Each drawable is mutated so that its green color filter does not change other users of the
     * same resource. The birthday and joining buttons each get their own instance.
     */
    private Drawable addDrawableArrow,addDrawableGreen,addDrawableGreen2;

    /**
     * Public S3 URL of the uploaded child photo, set when that upload completes, and sent as
     * "profilepic". While it is null, JSONObject.put leaves that key out of the payload.
     */
    Uri myUri = null;
    private final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
            + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
    private ArrayList<String> bloodGroupOptions, genderOptions;
    private Dialog  gendialog, blooddialog;
    private TextView txFirstNameHeader, txGenderHeader, txParentsHeader, txNoPrg,
            txprgHeader;
    private LinearLayout parentHeaderLay;
    private ImageView imgPrgArrow, imgParentArrow, imgPrgIcon;
    private Button btnSave;
    /**
     * Crop output files collected during the upload steps. deleteCroppedFiles removes them once
     * the add-student call succeeds.
     */
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    private EmailAlertPopUp emailAlertPopUp;
    private Dialog birthdaydialog,invitePopup;
    private Dialog optionsDilaog;
    /**
     * Year, month and day last confirmed in the date dialog. The month is zero-based.
     */
    int sYear, sMonth, sDay;
    /**
     * Maps a program name to its model. postChildDetails reads the first timing slot of each
     * selected program from it.
     */
    private HashMap<String, ProgramsModel> prgMap = new HashMap<>();
    private EditChildParentAdapter editChildParentAdapter;
    /**
     * The same list instance is handed to EditChildParentAdapter, so adding or replacing entries
     * here followed by a notify call updates the parent rows.
     */
    private ArrayList<ChiledModel.Parents> childParentsArray = new ArrayList<>();
    /**
     * List index of the parent whose photo is being changed. A value of -1 means the photo belongs
     * to the parent inside AddChildParentDialog. It is reset to -1 after each use.
     */
    private int selParentPosition = -1;
    /**
     * Request codes for parent photos: 100 for the camera and 101 for the gallery. The child photo
     * uses 0 for the camera and 1 for the gallery. onActivityResult and setImageData tell the
     * flows apart by these numbers.
     */
    private int PARENT_CAMERA_REQUEST = 100;
    private int PARENT_GALLERY_REQUEST = 101;
    /**
     * HTML fragment appended to the headers of required fields and rendered with Html.fromHtml.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";
    private ArrayList<String> programsList = new ArrayList<>();
    private ArrayList<String> selProgramsList = new ArrayList<>();
    /**
     * Maps a program name to its student count, stored as text, which is passed to the program
     * adapter.
     */
    private HashMap<String, String> prgChildCount = new HashMap<>();
    /**
     * Request code of the last picker result. setImageData treats 0 or 1 as the child photo and
     * any other code as a parent photo.
     */
    private int selectedReqType;
    /**
     * Crop result of the child photo. A null value means no child photo is chosen, which hides the
     * Remove option and skips the child upload.
     */
    CropImage.ActivityResult result;
    /**
     * Absolute file path of the camera capture. Below Android Q it is set before the camera
     * launches; on Q and above onActivityResult resolves it from mCapturedImageURI.
     */
    private String cameraOutputPath;
    private Uri mCapturedImageURI;
    private ProgressDialog downloadProgress;
    /**
     * Compressed copies made for upload. They are deleted when the uploads that use them finish or
     * fail.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Selected values kept in fields rather than read from the buttons, so onViewCreated can
     * restore the labels if the view is rebuilt. postChildDetails sends an empty string for each
     * one that is still null.
     */
    private String stDateJoining,stBirthDate,stBloodGroup,stGender;

    AmazonS3Client s3;
    String image;
    String imageKey;
    /**
     * Built once in onCreate from the S3 client. Every photo upload goes through it.
     */
    TransferUtility transferUtility;

    private ChiledModel.Parents selParentModel;
    /**
     * goTosend fills both maps keyed by list index. childParentMap holds every parent and is what
     * gets posted. newChildParentMap holds only parents with a local photo to upload, and a
     * finished upload writes its URL back into childParentMap under the same key.
     */
    private Map<Integer, ChiledModel.Parents> childParentMap, newChildParentMap;
    /**
     * Upload counters for parent photos. finalImages counts uploads started, sendedImages counts
     * uploads completed, and sendingImages counts uploads finished by success or failure. The
     * batch is done when sendingImages equals the size of newChildParentMap.
     */
    private int sendedImages,finalImages,sendingImages;
    Userdata userdata;
    Shared sp;
    private Userdata.Details currentUser;

    public String programname;
    private EditPrgrmTagSelectionAdapter prgSelectionAdapter;
    /**
     * Sets up state that does not depend on the view: arguments, user and school data, the S3
     * clients, the option lists and the tinted drawables.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("program")) {
                programname = bundle.getString("program");
            }

        }

        // currentUser supplies the school id used in S3 paths and API calls. userdata supplies the
        // token for every Volley request.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        AWSUtility awsUtility = new AWSUtility();
        s3 = awsUtility.credentialsProvider(getActivity());

        // The transfer utility is given the application context so that it is not tied to this
        // fragment's activity.
        transferUtility =
                TransferUtility.builder()
                        .s3Client(s3)
                        .context(getActivity().getApplicationContext())
                        .build();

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

        bloodGroupOptions = new ArrayList<>();
        // This order is the order shown in the blood group dialog, and the tapped position indexes
        // back into this list.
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

        addDrawableGreen= ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_black_24dp, null).mutate();
        addDrawableGreen.setColorFilter(getResources().getColor(R.color.new_green_color), PorterDuff.Mode.SRC_ATOP);
        addDrawableGreen2= ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_black_24dp, null).mutate();
        addDrawableGreen2.setColorFilter(getResources().getColor(R.color.new_green_color), PorterDuff.Mode.SRC_ATOP);
        addDrawableArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icoon_polygon, null).mutate();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_child_frag_lay_new, container, false);
    }

    /**
     * Changes the host chrome, binds views, pre-fills from an enquiry, wires every listener, and
     * then restores the saved selections. It assumes the host is MainActivity, because every
     * activity call here is made through that cast.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
           ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Add Child");
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        }
        initView(view);


        // Runs only while enquiriesModel is still null, so rebuilding the view does not add the
        // enquiry parent a second time.
        if (enquiriesModel == null && getArguments() != null) {
            if (getArguments().containsKey("enqModel"))
                enquiriesModel = getArguments().getParcelable("enqModel");
            if (enquiriesModel!=null){
                // Enquiry fields can hold the literal text "null" as well as being null or empty,
                // so each field is checked for all three before use.
                if (enquiriesModel.getChildname() != null && !enquiriesModel.getChildname().isEmpty() && !enquiriesModel.getChildname().equals("null"))
                    etFirstName.setText(enquiriesModel.getChildname());
                if (enquiriesModel.getGender() != null && !enquiriesModel.getGender().isEmpty() && !enquiriesModel.getGender().equals("null")) {
                    btnGender.setText(enquiriesModel.getGender());
                    stGender=enquiriesModel.getGender();
                }
                if (enquiriesModel.getChildDOB()!=null && !enquiriesModel.getChildDOB().equals("null") && !enquiriesModel.getChildDOB().isEmpty()){
                    // The enquiry birth date is epoch milliseconds held as text. formatBirthTime
                    // turns it into the "dd MMM yyyy" form, which popupbirthday later splits back
                    // into day, month and year.
                    String date=formatBirthTime(Long.parseLong(enquiriesModel.getChildDOB()));
                    btnBday.setText(date);
                    stBirthDate=date;
                }

                String cityStr = null;
                String addressStr = null;
                if (enquiriesModel.getCity() != null && !enquiriesModel.getCity().equals("null") && !enquiriesModel.getCity().isEmpty()) {
                    cityStr = enquiriesModel.getCity();
                }

                if (enquiriesModel.getLocality() != null && !enquiriesModel.getLocality().equals("null") && !enquiriesModel.getLocality().isEmpty()) {
                    addressStr = enquiriesModel.getLocality();
                }

                // When both parts are present, the address becomes "locality, city". Otherwise
                // whichever part exists is used on its own.
                if (cityStr != null && addressStr!=null) {
                    etAddress.setText(addressStr +", "+cityStr);
                }
                else if (cityStr!=null){
                    etAddress.setText(cityStr);
                }
                else if (addressStr!=null){
                    etAddress.setText(addressStr);
                }

                // Builds the first parent from the enquiry contact. The relation defaults to
                // "Guardian" when the enquiry has none.
                ChiledModel.Parents parent=new ChiledModel.Parents();
                parent.setFirstname(enquiriesModel.getParentname());
                parent.setMobile(enquiriesModel.getMobile());
                parent.setCountryCode(enquiriesModel.getCountryCode());
                parent.setCountry(enquiriesModel.getCountry());
                parent.setCountry_name_code(enquiriesModel.getCountry_name_code());
                if (enquiriesModel.getEmail() != null && !enquiriesModel.getEmail().equals("null") && !enquiriesModel.getEmail().isEmpty()) {
                    parent.setEmail(enquiriesModel.getEmail());
                }
                if (enquiriesModel.getRelation() != null && !enquiriesModel.getRelation().equals("null") && !enquiriesModel.getRelation().isEmpty()) {
                    parent.setRelation(enquiriesModel.getRelation());
                }
                else
                    parent.setRelation("Guardian");
                childParentsArray.add(parent);
                // Refreshes the parent list and its footer now that one parent has been added.
                setParentsView();
            }
        }

        etFirstName.setCursorVisible(true);
        etFirstName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etFirstName.setCursorVisible(true);
                return false;
            }
        });



        etFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

                // The action ID is masked with IME_MASK_ACTION before it is compared. Returning
                // false lets the default handling still move focus.
                switch (actionID & EditorInfo.IME_MASK_ACTION) {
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
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

                switch (actionID & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        // Pressing Done on the last name opens the birthday picker in mode 0.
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

        btnDateJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 opens the same date dialog for the joining date, which has no maximum
                // date.
                popupDateJoin(btnDateJoin, 1);
            }
        });


        etUniqueID.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                etUniqueID.setCursorVisible(true);
                return false;
            }
        });
        etUniqueID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

                switch (actionID & EditorInfo.IME_MASK_ACTION) {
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
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

                switch (actionID & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etAddress.setCursorVisible(true);
                        break;

                }
                return false;
            }
        });
        etAllergies.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                etAllergies.setCursorVisible(true);
                return false;
            }
        });
        etAllergies.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

                switch (actionID & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etNotes.setCursorVisible(true);
                        break;

                }
                return false;
            }
        });
        etNotes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                etNotes.setCursorVisible(true);
                return false;
            }
        });

        etNotes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

                switch (actionID & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                        etNotes.setCursorVisible(false);
                        break;

                }
                return false;
            }
        });
        selPicLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Codes 1 and 0 mark this as the child photo, for the gallery and the camera
                    // respectively.
                    openPhotoSelPopup(1, 0);
                }
            }
        });

        // Tapping a program toggles it in selProgramsList. The select-all box is ticked exactly
        // when every program is selected; for example, picking all 3 of 3 ticks it, and untapping
        // one clears it.
        prgView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), prgView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int pos) {

                if (pos != RecyclerView.NO_POSITION) {
                    if (!selProgramsList.contains(programsList.get(pos))) {
                        selProgramsList.add(programsList.get(pos));
                    } else {
                        selProgramsList.remove(programsList.get(pos));
                    }

                    prgSelectionAdapter.setSelectedData(selProgramsList);

                    if (selProgramsList.size() == programsList.size())
                        selAllPrgCheckBox.setChecked(true);
                    else
                        selAllPrgCheckBox.setChecked(false);
                }
            }

            @Override
            public void onLongClick(View view, int pos) {

            }
        }));

        // The box toggles between all programs selected and none selected. Both branches clear the
        // list first, so no duplicates can build up.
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
                prgSelectionAdapter.setSelectedData(selProgramsList);
            }
        });
        btnUpdatePrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is shown only when no programs are loaded (see setProgramsView). It
                // fetches them again.
                getSchoolPrgApi();
            }
        });
        imgPrgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                // Debounce: save runs only if more than 10 seconds have passed since the last
                // accepted tap. The timestamp is stored before savedata runs.
                if ((new Date().getTime() - buttonClickedTime) > 10000L) {
                    buttonClickedTime = new Date().getTime();
                    AppController.getInstance().trackEvent("Post New Child");
                    savedata();
                }
            }
        });

        // A local crop result takes priority over the uploaded URL. String.valueOf turns a null
        // myUri into the text "null", and child_face_green is passed as the placeholder.
        if (result != null) {

            AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.child_face_green, imgChildPic,118,118);

        } else {
            AppController.getInstance().setImageCircle(String.valueOf(myUri), R.drawable.child_face_green, imgChildPic,118,118);
        }

        // Restores the labels from the stored values, falling back to the prompt texts. savedata
        // relies on the gender button reading "Select" when no gender is chosen.
        if (stBirthDate!=null && !stBirthDate.isEmpty()){
            btnBday.setText(stBirthDate);
        }
        else{
            btnBday.setText("Select date");
        }

        if (stBloodGroup!=null && !stBloodGroup.isEmpty())
            btnBloodgroup.setText(stBloodGroup);
        else
            btnBloodgroup.setText("Select");

        if (stGender!=null && !stGender.isEmpty())
            btnGender.setText(stGender);
        else
            btnGender.setText("Select");


        if (stDateJoining!=null && !stDateJoining.isEmpty())
            btnDateJoin.setText(stDateJoining);
            else
            btnDateJoin.setText("Select date");


        // Applies colors and icons for the restored values, then program visibility, then the
        // parent footer, in that order.
        setButtonsText();
        setProgramsView();
        setParentsView();
    }


    /**
     * Opens the date dialog at the stored joining date, or at today if none is set. The stored
     * text is split on spaces; for example "7 Aug 2021" becomes day 7, month index 7 and year
     * 2021.
     */
    private void popupDateJoin(MaterialButton txBtn, int v) {

        if (stDateJoining != null) {
            String[] bdate = stDateJoining.split(" ");
            String day = bdate[0];
            String alphaMonth = bdate[1];
            // indexOf maps the abbreviation back to the zero-based month that DatePicker expects.
            int month = alphabetList.indexOf(alphaMonth);
            String year = bdate[2];
            birthday_dialog(Integer.parseInt(year), month, Integer.parseInt(day), txBtn, v);
        } else {
            Calendar cal = Calendar.getInstance();
            birthday_dialog(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), txBtn, v);
        }
    }



    /**
     * Checks the form in a fixed order and stops at the first problem with a toast.
     */
    private void savedata() {

        // A missing gender is detected by the button text still reading "Select". If no programs
        // are selected, or only "untagged" is, setAlert asks for confirmation first and continues
        // to checkParentValidations only if the user proceeds.
        if (etFirstName.getText().toString().trim().length()==0)
            AppController.getInstance().setToast("Enter First Name");
        else if (btnGender.getText().toString().trim().equals("Select"))
            AppController.getInstance().setToast("Select Gender");
        else if (childParentsArray.size()==0)
            AppController.getInstance().setToast("Add a Parent");
        else if ((selProgramsList.size() == 0) || (selProgramsList.size() == 1 && selProgramsList.get(0).equalsIgnoreCase("untagged")))
            setAlert();
        else
            checkParentValidations();
    }


    private void checkParentValidations() {
        // positions collects rows with no email. mobileList collects distinct country code plus
        // mobile strings, which is used for the uniqueness check after the loop.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<String> mobileList = new ArrayList<>();
        // Each parent is checked in order: first name, relation, mobile, the country-specific
        // mobile format, and then email. The first failing row gets a toast and a red border, and
        // the method returns.
        for (int j = 0; j < childParentsArray.size(); j++) {
            ChiledModel.Parents am = childParentsArray.get(j);
            if (am.getFirstname() == null || am.getFirstname().isEmpty()) {
                AppController.getInstance().setToast("Enter First Name");
                showErrorAtTemplate(j);
                return;
            } else if (am.getRelation() == null || am.getRelation().isEmpty()) {
                AppController.getInstance().setToast("Select Relation");
                showErrorAtTemplate(j);
                return;
            } else if (am.getMobile() == null || am.getMobile().isEmpty()) {
                AppController.getInstance().setToast("Enter Mobile Number");
                showErrorAtTemplate(j);
                return;
            } else if ((am.getCountry_name_code().equals("IN") || am.getCountry_name_code().equals("US"))
                    && (am.getMobile().trim().length() != 10 || am.getMobile().trim().startsWith("0"))) {
                // For country codes IN and US, the trimmed mobile must be exactly 10 digits long
                // and must not start with 0. For example, "0987654321" is rejected.
                AppController.getInstance().setToast("Enter a valid Mobile Number");
                showErrorAtTemplate(j);
                return;
            } else if (am.getEmail() == null || am.getEmail().isEmpty()) {
                // A missing email is not an error. The row is remembered so the user can be
                // prompted about it after the loop.
                positions.add(j);
            } else if (am.getEmail() != null && !am.getEmail().isEmpty() && (!checkEmail(am.getEmail()))) {
                AppController.getInstance().setToast("Enter a valid E-mail Address ");
                showErrorAtTemplate(j);
                return;
            }
            // Identical country code plus mobile strings are stored only once. Two parents both
            // with +91 and 9876543210 leave one entry against two parents.
            if (!mobileList.contains(am.getCountryCode()+am.getMobile())){
                mobileList.add(am.getCountryCode()+am.getMobile());
            }
        }

        // Any duplicate makes the distinct count smaller than the parent count, and the save
        // stops.
        if (mobileList.size()!=childParentsArray.size()){
            AppController.getInstance().setToast("Mobile Number must be unique for each parent");
            return;
        }

        // Rows without an email get a red 2dp border, and the popup then offers adding an email or
        // proceeding. Either choice removes the borders again.
        if (positions.size() > 0) {
            for (int i=0; i<positions.size(); i++) {
                RecyclerView.ViewHolder viewHolder = parentsView.findViewHolderForAdapterPosition(positions.get(i));
                View view2 = viewHolder.itemView;
                MaterialCardView card1 = view2.findViewById(R.id.material_card);
                card1.setStrokeColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_red)));
                card1.setStrokeWidth((int) convertDpToPx(2));
            }
            setEmailAlertDialog(positions);

        } else
            goTosend();
    }

    /**
     * Mode 0 of EmailAlertPopUp. "Add email" focuses the first row missing an email. "Proceed"
     * continues to goTosend.
     */
    private void setEmailAlertDialog(final ArrayList<Integer> positions) {
        if (getActivity() != null) {
            emailAlertPopUp = new EmailAlertPopUp(getActivity(), false, 0, new EmailAlertPopUp.OnOptionsClick() {
                @Override
                public void addEmailClick() {
                    if (emailAlertPopUp != null)
                        emailAlertPopUp.dismissDilog();
                    deleteCardBorders(positions);
                    focusEditText(positions.get(0));
                }

                @Override
                public void proceedClick() {
                    if (emailAlertPopUp != null)
                        emailAlertPopUp.dismissDilog();
                    deleteCardBorders(positions);
                    goTosend();
                }
            });
            emailAlertPopUp.setCanceledOnTouchOutside(false);
            if (getActivity() != null && !getActivity().isFinishing() && emailAlertPopUp != null)
                emailAlertPopUp.show();
        }

    }

    /**
     * Shows the caret in that row's email field and forces the soft keyboard open.
     */
    private void focusEditText(Integer position) {
        RecyclerView.ViewHolder viewHolder = parentsView.findViewHolderForAdapterPosition(position);
        View itemView = viewHolder.itemView;
        EditText emailET = itemView.findViewById(R.id.email_et);
        emailET.setCursorVisible(true);
        emailET.setFocusable(true);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    /**
     * Clears the red borders that checkParentValidations drew on the given rows.
     */
    private void deleteCardBorders(ArrayList<Integer> positions) {
        for (int i=0; i<positions.size(); i++) {
            RecyclerView.ViewHolder viewHolder = parentsView.findViewHolderForAdapterPosition(positions.get(i));
            View view2 = viewHolder.itemView;
            MaterialCardView card1 = view2.findViewById(R.id.material_card);
            card1.setStrokeColor(Color.TRANSPARENT);
            card1.setStrokeWidth(0);
        }
    }

    /**
     * Shows the wait dialog, copies the parent list into the two maps keyed by list index, and
     * starts the upload chain with the child photo. The wait dialog is dismissed again in
     * notifySuccess or notifyError.
     */
    private void goTosend() {
        AppController.getInstance().trackEvent("Post New Child");
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        childParentMap = new HashMap<>();
        newChildParentMap = new HashMap<>();
        for (int i=0; i<childParentsArray.size(); i++) {
            ChiledModel.Parents parent = childParentsArray.get(i);
            childParentMap.put(i, parent);
            // Only parents holding a local photo path are queued for upload. Any other parent
            // keeps whatever profilepic it already has.
            if (parent.getNativePic() != null)
                newChildParentMap.put(i, parent);

        }
        sendImagedataToS3();
    }

    /**
     * Toggles the parent list only when it has rows. Rotation 270 marks the list as open and 0 as
     * closed.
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
     * galReq and camReq become the request codes for the picker and the camera: (1, 0) for the
     * child, or (101, 100) for a parent. The Remove option is shown only when a child crop result
     * exists.
     */
    private void openPhotoSelPopup(int galReq, int camReq) {
        if (getActivity() != null) {
            optionsDilaog = new Dialog(getActivity());
            if (optionsDilaog.getWindow() != null)
                optionsDilaog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            optionsDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDilaog.setCanceledOnTouchOutside(true);
            optionsDilaog.setContentView(R.layout.profile_pic_photo_sel_dialog_lay);
            optionsDilaog.setCancelable(true);
            optionsDilaog.setCanceledOnTouchOutside(true);

            LinearLayout galleryLay = optionsDilaog.findViewById(R.id.attach_gallery_lay);
            LinearLayout camLay = optionsDilaog.findViewById(R.id.attach_camera_lay);
            LinearLayout removeLay = optionsDilaog.findViewById(R.id.attach_remove_lay);

if (result==null){
    removeLay.setVisibility(View.GONE);
    removeLay.setVisibility(View.GONE);

}
else{
    removeLay.setVisibility(View.VISIBLE);
    removeLay.setVisibility(View.VISIBLE);

}
            galleryLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    goToPickImageFromGallery(galReq);
                }
            });

            camLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    goToCaptureImageFromCamera(camReq);
                }
            });

            removeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    // Removing the child photo clears result and shows the placeholder. Removing a
                    // parent photo clears both picture fields and writes the model back to its
                    // list row, or to the open add-parent dialog when selParentPosition is -1.
                    if (galReq == 1) {
                        result=null;
                        imgChildPic.setImageResource(R.drawable.child_face_green);
                    } else {
                        selParentModel.setNativePic(null);
                        selParentModel.setProfilepic(null);
                        if (selParentPosition!=-1)
                        {
                            childParentsArray.set(selParentPosition, selParentModel);
                            editChildParentAdapter.notifyItemChanged(selParentPosition);
                            selParentPosition=-1;
                        }
                        else {
                            if (addChildParentDialog!=null){
                                addChildParentDialog.updatePic(selParentModel);
                                if (!addChildParentDialog.isShowing())
                                    addChildParentDialog.show();
                            }
                        }
                    }
                }
            });

            if (getActivity() != null && !getActivity().isFinishing())
                optionsDilaog.show();
        }

    }

    /**
     * Binds every view and attaches the two adapters. Both adapters share the list instances held
     * by this fragment, so later changes to those lists only need a notify call.
     */
    private void initView(View view) {
        txFirstNameHeader = view.findViewById(R.id.txFirstNameHeader);
        txGenderHeader = view.findViewById(R.id.tx_gender_header);
        txParentsHeader = view.findViewById(R.id.tx_parents_header);

        // Html.fromHtml renders the trailing star from stColoredStar in color after each required
        // label.
        txFirstNameHeader.setText(Html.fromHtml("First Name" + stColoredStar));
        txGenderHeader.setText(Html.fromHtml("Gender" + stColoredStar));
        txParentsHeader.setText(Html.fromHtml("Parents" + stColoredStar));

        imgChildPic = view.findViewById(R.id.profile_image);
        selPicLay = view.findViewById(R.id.pic_sel_lay);

        etFirstName = view.findViewById(R.id.first_name_et);
        etLastName = view.findViewById(R.id.last_name_et);

        btnBday = view.findViewById(R.id.birth_date_btn);

        btnGender = view.findViewById(R.id.gender_btn);
        btnBloodgroup = view.findViewById(R.id.blood_group_btn);
        btnDateJoin = view.findViewById(R.id.date_joining_btn);
        etUniqueID = view.findViewById(R.id.unique_id_et);
        etAddress = view.findViewById(R.id.address_et);
        etAllergies = view.findViewById(R.id.allergy_et);
        etNotes = view.findViewById(R.id.notes_et);

        imgPrgArrow = view.findViewById(R.id.ic_arrow);
        imgPrgIcon = view.findViewById(R.id.prg_icon);
        txprgHeader = view.findViewById(R.id.prg_header);
        btnUpdatePrg = view.findViewById(R.id.btn_add_program);
        selAllPrgCheckBox = view.findViewById(R.id.prg_all_check);
        selAllPrgCheckLay = view.findViewById(R.id.prg_all_check_lay);
        prgView = view.findViewById(R.id.prg_view);
        txNoPrg = view.findViewById(R.id.no_prg_text);

        imgParentArrow = view.findViewById(R.id.ic_arrow2);
        parentHeaderLay = view.findViewById(R.id.parent_header_lay);
        parentsView = view.findViewById(R.id.parents_view);

        btnSave = view.findViewById(R.id.done_btn);
        prgView.setNestedScrollingEnabled(false);
        prgView.setHasFixedSize(true);

        // Programs are shown in a two-column grid. The selection adapter reads programsList and
        // selProgramsList directly.
        RecyclerView.LayoutManager programsLayoutManager = new GridLayoutManager(getActivity(), 2);
        prgView.setLayoutManager(programsLayoutManager);
        prgSelectionAdapter = new EditPrgrmTagSelectionAdapter(getContext(), programsList, selProgramsList);
        prgView.setAdapter(prgSelectionAdapter);
        // Sorts any programs already loaded, for example after the view is rebuilt, ignoring case.
        Collections.sort(programsList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        parentsView.setHasFixedSize(true);
        RecyclerView.LayoutManager parentLayoutManager = new LinearLayoutManager(getActivity());
        parentsView.setLayoutManager(parentLayoutManager);
        // Tapping a row's camera stores that parent and its index and opens the photo options with
        // the parent request codes. OnAddNewParent opens the add-parent dialog.
        editChildParentAdapter = new EditChildParentAdapter(getActivity(), childParentsArray, new EditChildParentAdapter.ChildParentCamPicListener() {
            @Override
            public void OnCamClicked(ChiledModel.Parents am, int position) {
                selParentModel = am;
                selParentPosition = position;
                openPhotoSelPopup(PARENT_GALLERY_REQUEST, PARENT_CAMERA_REQUEST);
            }


            @Override
            public void OnAddNewParent() {
                openAddParentPopUp();
            }

            @Override
            public void OnPicDeleted(String url) {

            }
        });
        parentsView.setAdapter(editChildParentAdapter);
    }

    /**
     * Opens the birthday picker at the stored birth date, or at today. The stored "d MMM yyyy"
     * text is parsed back the same way as in popupDateJoin.
     */
    private void popupbirthday(MaterialButton txBtn, int v) {
        if (stBirthDate != null) {
            String[] bdate = stBirthDate.split(" ");
            String day = bdate[0];
            String alphaMonth = bdate[1];
            int month = alphabetList.indexOf(alphaMonth);
            String year = bdate[2];
            birthday_dialog(Integer.parseInt(year), month, Integer.parseInt(day), txBtn, v);
        } else {
            Calendar cal = Calendar.getInstance();
            birthday_dialog(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), txBtn, v);
        }
    }

    /**
     * Shows the blood group options in a list dialog. A tap stores the option at that position,
     * shows it on the button in black, and closes the dialog.
     */
    private void blood_group() {
        if (getActivity() != null) {
            blooddialog = new Dialog(getActivity());
            blooddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            blooddialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            blooddialog.setCanceledOnTouchOutside(true);
            blooddialog.setContentView(R.layout.dialog);
            RecyclerView recycl = blooddialog.findViewById(R.id.dialoglist);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recycl.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration1 = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);


            recycl.addItemDecoration(dividerItemDecoration1);
            SelectItemsDialogAdapter selectItemsCreateStoryDialogAdapter =
                    new SelectItemsDialogAdapter(getActivity(), bloodGroupOptions, "bloodOptions");
            recycl.setAdapter(selectItemsCreateStoryDialogAdapter);
            selectItemsCreateStoryDialogAdapter.notifyDataSetChanged();
            recycl.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycl, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    blooddialog.dismiss();
                    String spg = bloodGroupOptions.get(position);
                    stBloodGroup = spg;
                    btnBloodgroup.setText(stBloodGroup);
                    btnBloodgroup.setTextColor(getResources().getColor(R.color.black));

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            if (!getActivity().isFinishing() && blooddialog != null)
                blooddialog.show();
        }
    }


    /**
     * Uses the same list dialog layout as the blood group picker, with its title changed to
     * "Select gender". A tap stores the chosen gender and updates the button.
     */
    private void gender_dialog() {

        if (getActivity() != null) {
            gendialog = new Dialog(getActivity());
            gendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gendialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            gendialog.setCanceledOnTouchOutside(true);
            gendialog.setContentView(R.layout.dialog);
            RecyclerView recycl = gendialog.findViewById(R.id.dialoglist);

            TextView txNo = gendialog.findViewById(R.id.select);
            txNo.setText("Select gender");

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recycl.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration1 = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            recycl.addItemDecoration(dividerItemDecoration1);
            SelectItemsDialogAdapter selectItemsCreateStoryDialogAdapter =
                    new SelectItemsDialogAdapter(getActivity(), genderOptions, "genderOptions");
            recycl.setAdapter(selectItemsCreateStoryDialogAdapter);
            selectItemsCreateStoryDialogAdapter.notifyDataSetChanged();
            recycl.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycl, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    gendialog.dismiss();
                    String spg = genderOptions.get(position);
                    stGender = spg;
                    btnGender.setText(stGender);
                    btnGender.setTextColor(getResources().getColor(R.color.black));

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            if (!getActivity().isFinishing() && gendialog != null)
                gendialog.show();

        }

    }

    /**
     * Hands the picked image URI to CropImageFragment with shape 0 through MainActivity. The crop
     * result comes back later through setImageData.
     */
    private void startCropImageFragment(Uri imageUri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
        bundle.putInt("shape", 0);

        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.setArguments(bundle);

        ((MainActivity) getActivity()).replaceFragment(cropImageFragment);
    }

    /**
     * Logs a Firebase Analytics screen view each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add Child");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddChildFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }



    /**
     * Routes the picker and camera results into the cropper. A cancelled result is ignored. The
     * request code is saved in selectedReqType so setImageData knows whose photo the crop belongs
     * to.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 1 || requestCode == PARENT_GALLERY_REQUEST) {
            selectedReqType = requestCode;
            // The gallery picker returns a file path in the "selImage" extra, which is turned into
            // a file URI for the cropper.
            String selImage = data.getStringExtra("selImage");
            Uri uri = Uri.fromFile(new File(selImage));
            startCropImageFragment(uri);
        } else if (requestCode == 0 || requestCode == PARENT_CAMERA_REQUEST) {
            selectedReqType = requestCode;
            // On Android Q and later the camera wrote into a MediaStore entry, so its file path is
            // resolved from mCapturedImageURI here. On older versions cameraOutputPath was set
            // before the camera launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                FileUtils fileUtils = new FileUtils(getActivity());
                String selectedFilePath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                cameraOutputPath = selectedFilePath;
            }
            if (cameraOutputPath != null) {
                // Registers the new capture with the media scanner before cropping it.
                scanFile();
                Uri uri = Uri.fromFile(new File(cameraOutputPath));
                startCropImageFragment(uri);
            }
        }
    }

    /**
     * Handles success replies by request ID. Only "555" and "getSchoolPrograms" act here; any
     * other ID is ignored.
     */
    @Override
    public void notifySuccess(String requestID, Object response) {

        if (requestID.equals("555")) {

            // Deletes the crop files first, so they are removed before the reply is parsed or the
            // fragment leaves.
            deleteCroppedFiles();

            try {
                JSONObject jobjnew = new JSONObject(response.toString());
                MyProgressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }

                // When the child came from an enquiry, also posts the enroll call with the school
                // id, the enquiry id and a note. The note text is "<current user's first name>
                // created <child first name>'s profile", with action "Enroll" and the current time
                // from formatDate1.
                if (enquiriesModel!=null){

                    Userdata.Details currentSchool = sp.getCurrentSchool(getActivity());

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("schoolid",enquiriesModel.getSchoolid());
                    jsonObject.put("enquiryid",enquiriesModel.get_id());

                    JSONObject enqNote=new JSONObject();
                    enqNote.put("note", currentSchool.getFirstname() +" created "+ etFirstName.getText().toString().trim()+"'s profile");
                    enqNote.put("action","Enroll");
                    Calendar calendar = Calendar.getInstance();
                    long cTime = calendar.getTimeInMillis();
                    enqNote.put("time",formatDate1(cTime));
                    jsonObject.put("enqNote", enqNote);

                    if (AppController.getInstance().haveNetworkConnection()) {

                        // Sent as a POST (method 1) with request ID "enroll". notifySuccess does
                        // nothing for that ID.
                        new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/Enquiry_to_Enroll", jsonObject, "enroll", userdata.getToken());

                    }
                    else if (getActivity()!=null)
                        ((MainActivity)getActivity()).showSnack();
                    else
                        AppController.getInstance().setToast("Check your Internet Connection");

                    // Each entry of the "url" array has its spaces replaced by %20 and is fetched
                    // with request ID "126". If the array has entries, the fragment pops back with
                    // the given tag; if it is empty, the invite popup is shown. When the "url" key
                    // is absent, neither happens.
                    if (jobjnew.has("url")) {
                        JSONArray jarray = ((JSONObject) response).getJSONArray("url");
                        if (jarray.length() > 0) {
                            for(int i=0; i<jarray.length();i++){
                                String url = jarray.getString(i).replaceAll(" ", "%20");
                                new VolleyService(this).tokenBaseS(0, url, "126", null);
                            }
                            AppController.getInstance().setToast("Child details Added");
                            ((MainActivity) getActivity()).safelyPopUpTransact("Add Child From Enq");
                        } else {
                            MyProgressDialog.dismiss();
                            showInvitepopup("Add Child From Enq");
                        }
                    }


                }
                else {
                // Same handling as the enquiry branch, but without the enroll call and using the
                // "Add Child" tag.
                if (jobjnew.has("url")) {
                    JSONArray jarray = ((JSONObject) response).getJSONArray("url");
                    if (jarray.length() > 0) {

                        for(int i=0; i<jarray.length();i++){
                            String url = jarray.getString(i).replaceAll(" ", "%20");
                            new VolleyService(this).tokenBaseS(0, url, "126", null);
                        }

                        AppController.getInstance().setToast("Child details Added");
                        ((MainActivity) getActivity()).safelyPopUpTransact("Add Child");
                    } else {
                        MyProgressDialog.dismiss();
                        showInvitepopup("Add Child");
                    }
                }}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (requestID.equals("getSchoolPrograms")) {
            MyProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            // Clears the previous list and map before filling them from the reply, so loading
            // again does not duplicate programs.
            programsList.clear();
            prgMap.clear();

            JSONObject jobj = (JSONObject) response;
            try {
                if (jobj.getBoolean("status")) {

                    JSONArray jsonArray = jobj.getJSONArray("details");
                    if (jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ProgramsModel>>() {
                        }.getType();
                        List<ProgramsModel> programsModelsList = gson.fromJson(jsonArray.toString(), type);
                        prgChildCount.clear();

                        for (int i = 0; i < programsModelsList.size(); i++) {
                            // The "untagged" program is left out of the choices. Each kept program
                            // records its student count, or "0" when it has no students list.
                            if (!programsModelsList.get(i).getProgramname().equals("untagged")) {
                                programsList.add(programsModelsList.get(i).getProgramname());
                                prgMap.put(programsModelsList.get(i).getProgramname(),programsModelsList.get(i));

                                if (programsModelsList.get(i).getStudents() != null)
                                    prgChildCount.put(programsModelsList.get(i).getProgramname(), String.valueOf(programsModelsList.get(i).getStudents().size()));
                                else
                                    prgChildCount.put(programsModelsList.get(i).getProgramname(), "0");
                            }
                        }
                        // Sorts the names ignoring case, so "art" comes before "Music".
                        if (programsList.size()>1)
                        Collections.sort(programsList, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return lhs.compareToIgnoreCase(rhs);
                            }
                        });

                    }
                    // Refreshes visibility and counts whenever status is true, including when
                    // "details" is empty.
                    setProgramsView();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A network error shows the host's snackbar. A server error has its body parsed as JSON for
     * "message": status 498 triggers the host logout, request "126" shows an SMS toast, and any
     * other request shows the message itself. The wait dialog is dismissed in every case.
     */
    @Override
    public void notifyError(String requestID, VolleyError error) {
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int errorCode = error.networkResponse.statusCode;
                JSONObject errorObj = new JSONObject(responseBody);
                String errorMessage = errorObj.getString("message");
                if (errorCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                }
                else if (requestID.equals("126"))
                    AppController.getInstance().setToast("Sms service currently unavailable");
                else if (errorMessage != null)
                    AppController.getInstance().setToast(errorMessage);
            } catch (JSONException ignored) {
            }
        }
        MyProgressDialog.dismiss();
    }

    /**
     * Shared date dialog. sy, sm and sd give the starting date with a zero-based month. n equal to
     * 0 edits the birth date and n equal to 1 edits the joining date.
     */
    private void birthday_dialog(int sy, int sm, int sd, final MaterialButton btnText, int n) {

        if (getActivity() != null) {
        birthdaydialog = new Dialog(getActivity());
        birthdaydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        birthdaydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        birthdaydialog.setCanceledOnTouchOutside(true);
        birthdaydialog.setContentView(R.layout.birthday);
        Button dialog_date_done = birthdaydialog.findViewById(R.id.done_textView);

        Button cancel = birthdaydialog.findViewById(R.id.cancel_textview);

        TextView selectTime = birthdaydialog.findViewById(R.id.selectTime);
        DatePicker datePicker = birthdaydialog.findViewById(R.id.dialog_date_datePicker);
        Calendar calendar = Calendar.getInstance();
        datePicker.updateDate(sy, sm, sd);

        // A birthday cannot be later than now. The joining date has no upper limit.
        if (n == 0) {
            datePicker.setMaxDate(calendar.getTimeInMillis());
            selectTime.setText("Select Birthday");
        } else {
            selectTime.setText("Select Joining Date");
        }
        dialog_date_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds "day Mon year" without zero padding. For example, day 7 with month index
                // 7 gives "7 Aug" followed by the year. The string goes to stBirthDate or
                // stDateJoining depending on n.
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                sDay = day;
                sMonth = month;
                sYear = year;
                String monthStr=alphabetList.get(month);
                String Day_of_month = String.valueOf(day);
                String Year = String.valueOf(year);
                String time = Day_of_month + " " + monthStr + " " + Year;

                if (n == 0) {
                    stBirthDate = time;
                } else {
                    stDateJoining = time;
                }

                // Also removes the green plus icon and switches the text to black, to mark the
                // field as filled.
                btnText.setText(time);
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btnText.setTextColor(getResources().getColor(R.color.black));

                if (birthdaydialog != null)
                    birthdaydialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (birthdaydialog != null)
                    birthdaydialog.dismiss();


            }
        });
        if (getActivity() != null && !getActivity().isFinishing() && birthdaydialog != null)
            birthdaydialog.show();
        }
    }

    /**
     * Called from outside with the crop result Intent. A selectedReqType of 0 or 1 means the crop
     * is the child photo; any other value means a parent photo.
     */
    public void setImageData(Intent data, int requestCode) {

        if (data != null) {
            if (!(selectedReqType == 1 || selectedReqType == 0)) {
                // This local variable shadows the field, so a parent crop never replaces the child
                // photo result.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (result.getUri() != null) {
                    // The crop URI becomes the parent's local photo. It goes into that list row,
                    // or into the open add-parent dialog when no row index is set.
                    selParentModel.setNativePic(String.valueOf(result.getUri()));
                    if (selParentPosition!=-1)
                    {
                        childParentsArray.set(selParentPosition, selParentModel);
                        editChildParentAdapter.notifyItemChanged(selParentPosition);
                        selParentPosition=-1;
                    }
                    else {
                        if (addChildParentDialog!=null){
                            addChildParentDialog.updatePic(selParentModel);
                            if (!addChildParentDialog.isShowing())
                                addChildParentDialog.show();
                        }
                    }
                }
                return;
            }

            // Stores the child crop in the field that sendImagedataToS3 and openPhotoSelPopup
            // read.
            result = CropImage.getActivityResult(data);
            if (result.getUri() != null) {
                AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.child_face_green, imgChildPic,118,118);
            }
        }
    }


    /**
     * First step of the upload chain. It resets the file lists and uploads the child photo if
     * there is one. Every outcome, whether success, failure or no photo, goes on to
     * sendParentPicsToS3.
     */
    public void sendImagedataToS3() {
        compressfilesList.clear();
        croppedFilesList.clear();
        if (result != null) {
            FileUtils fileUtils = new FileUtils(getActivity());
            // Compresses to a copy using the arguments 300 and 300. The original crop file is
            // queued for deletion after the save.
            String compressedPath = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            String croppedFilePath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));
            File croppedFile = new File(croppedFilePath);
            if (croppedFile.exists())
                croppedFilesList.add(croppedFile);

            if (compressedPath != null) {
                String fileName = Uri.parse(compressedPath).getLastPathSegment();
                try {
                    // The key is "and_" plus the current epoch milliseconds plus the URL-encoded
                    // file name, so two uploads of the same file name get different keys.
                    imageKey = "and_" + new Date().getTime() + URLEncoder.encode(fileName, "UTF-8");

                    File file = new File(compressedPath);
                    // Uploads into the school's Students folder. The listener added below
                    // continues the chain once the upload completes or fails.
                    TransferObserver uploadObserver =
                            transferUtility.upload("lssplprod/" + currentUser.getSchoolid() + "/Students", imageKey, file);
                    showDialog();
                    onProgressUpdate(1);
                    compressfilesList.add(file);
                    transferObserverListener(uploadObserver);
                } catch (UnsupportedEncodingException e) {
                    // If the key cannot be built, the child photo is skipped and the chain moves
                    // on to the parent photos.
                    e.printStackTrace();
                    AppController.getInstance().setToast("Unable to upload child profile pic");
                    if (getActivity() != null) {
                        sendParentPicsToS3();
                    }
                }

            } else {
                // If compression gave no path, the child is saved without a photo.
                AppController.getInstance().setToast("Unable to upload child profile pic");
                if (getActivity() != null) {
                    sendParentPicsToS3();
                }
            }
        } else {
            sendParentPicsToS3();
        }
    }

    /**
     * Uploads every queued parent photo at the same time, and calls postChildDetails once every
     * upload has finished. With nothing queued, it posts straight away.
     */
    public void sendParentPicsToS3() {
        if (newChildParentMap.isEmpty()) {
            postChildDetails();
        } else {
            finalImages = 0;
            sendedImages = 0;
            sendingImages = 0;
            for (Map.Entry<Integer, ChiledModel.Parents> entry : newChildParentMap.entrySet()) {
                int imageMapKey = entry.getKey();
                FileUtils fileUtils = new FileUtils(getActivity());

                // For each queued parent: compress the local photo, remember the crop file, then
                // upload the copy into the school's Parents folder.
                if (entry.getValue() != null) {

                    Uri resultUri = Uri.parse(entry.getValue().getNativePic());
                    String compressedPath = fileUtils.compressImage(String.valueOf(resultUri), 300, 300);
                    String croppedFilePath = fileUtils.getRealPathFromURI(String.valueOf(resultUri));
                    File croppedFile = new File(croppedFilePath);
                    if (croppedFile.exists())
                        croppedFilesList.add(croppedFile);

                    if (compressedPath != null) {
                        String fileName = Uri.parse(compressedPath).getLastPathSegment();
                        try {
                            imageKey = "and_" + new Date().getTime() + URLEncoder.encode(fileName, "UTF-8");

                            File file = new File(compressedPath);
                            TransferObserver uploadObserver =
                                    transferUtility.upload("lssplprod/" + currentUser.getSchoolid() + "/Parents", imageKey, file);
                            // Only the first upload started opens the progress dialog. finalImages
                            // then counts this upload as started.
                            if (finalImages == 0) {
                                showDialog();
                                onProgressUpdate(1);
                            }
                            finalImages = finalImages + 1;
                            compressfilesList.add(file);
                            // The key and the map index are passed to the listener because the
                            // imageKey field is overwritten by each pass of the loop.
                            transferObserverListener(uploadObserver, imageKey, imageMapKey);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // A parent whose key could not be built counts as finished. If it is
                            // the last one outstanding, the chain reports the count, cleans up and
                            // posts.
                            sendingImages++;
                            if (sendingImages == newChildParentMap.size()) {

                                if (sendedImages == 1)
                                    AppController.getInstance().setToast("1 file is uploaded");
                                else
                                    AppController.getInstance().setToast(sendedImages + " files are uploaded");

                                if (downloadProgress != null && downloadProgress.isShowing())
                                    downloadProgress.dismiss();

                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    compressfilesList.get(j).delete();
                                }
                                postChildDetails();
                            }
                        }

                    } else {
                        // Same completion check for a photo that could not be compressed.
                        sendingImages++;
                        if (sendingImages == newChildParentMap.size()) {

                            if (sendedImages == 1)
                                AppController.getInstance().setToast("1 file is uploaded");
                            else
                                AppController.getInstance().setToast(sendedImages + " files are uploaded");

                            if (downloadProgress != null && downloadProgress.isShowing())
                                downloadProgress.dismiss();

                            for (int j = 0; j < compressfilesList.size(); j++) {
                                compressfilesList.get(j).delete();
                            }
                            postChildDetails();
                        }
                    }
                }
            }
        }
    }

    /**
     * Listener for the child photo upload. On COMPLETED it stores the S3 URL in myUri, deletes the
     * compressed files and continues with the parent photos.
     */
    public void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    // Reads the imageKey field, which still holds the child key here because the
                    // parent loop has not started yet.
                    image = s3.getResourceUrl("lssplprod/" + currentUser.getSchoolid() + "/Students", imageKey);
                    if (image != null) {
                        myUri = Uri.parse(image);
                        if (downloadProgress != null && downloadProgress.isShowing())
                            downloadProgress.dismiss();

                        for (int j = 0; j < compressfilesList.size(); j++) {
                            compressfilesList.get(j).delete();
                        }

                        AppController.getInstance().setToast(" Child profile pic uploaded");

                        sendParentPicsToS3();

                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Converts bytes into a percentage for the dialog. For example, 512 of 1024 bytes
                // gives 50.
                if (bytesTotal != 0) {
                    float percentage = (bytesCurrent / (float) bytesTotal * 100);
                    onProgressUpdate((int) percentage);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed child upload still continues with the parents, and myUri stays null.
                AppController.getInstance().setToast("Unable to upload child profile pic");
                if (getActivity() != null) {
                    if (downloadProgress != null && downloadProgress.isShowing())
                        downloadProgress.dismiss();

                    for (int j = 0; j < compressfilesList.size(); j++) {
                        compressfilesList.get(j).delete();
                    }
                    sendParentPicsToS3();
                }
            }
        });
    }

    /**
     * Listener for one parent upload. Completion writes the photo URL into childParentMap under
     * imageMapKey, updates the shared counters, and the last upload to finish triggers
     * postChildDetails.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String imageKey, final int imageMapKey) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    String resourceUrl = s3.getResourceUrl("lssplprod/" + currentUser.getSchoolid() + "/Parents", imageKey);
                    ChiledModel.Parents model = newChildParentMap.get(imageMapKey);
                    model.setProfilepic(resourceUrl);
                    childParentMap.put(imageMapKey, model);
                    sendedImages++;
                    sendingImages++;
                    // Each finished upload adds 100 / finalImages using integer division. With 3
                    // uploads each adds 33, so two finished uploads show 66.
                    int per = 100 / finalImages;
                    int percentage = per * sendedImages;
                    onProgressUpdate(percentage);
                    // Compares against the number of queued parents, not the number started, so
                    // photos that failed before upload still count as finished.
                    if (sendingImages == newChildParentMap.size()) {

                        if (downloadProgress != null && downloadProgress.isShowing())
                            downloadProgress.dismiss();

                        for (int j = 0; j < compressfilesList.size(); j++) {
                            compressfilesList.get(j).delete();
                        }

                        if (sendedImages == 1)
                            AppController.getInstance().setToast("1 file is uploaded");
                        else
                            AppController.getInstance().setToast(sendedImages + " files are uploaded");
                        postChildDetails();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (bytesTotal != 0) {
                    int per = 100 / finalImages;
                    int pre = per * sendedImages;
                    // Scales this transfer's progress into the range left after the finished
                    // uploads. With pre at 33 and half of the bytes sent, it shows 33 + 33 = 66.
                    float percentage = (bytesCurrent / (float) bytesTotal * (100 - pre));
                    if ((int) percentage != 100)
                        onProgressUpdate(pre + ((int) percentage));
                }

            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload counts as finished but not as sent. That parent is posted
                // without a new picture URL.
                sendingImages++;
                if (sendingImages == newChildParentMap.size()) {

                    if (downloadProgress != null && downloadProgress.isShowing())
                        downloadProgress.dismiss();

                    for (int j = 0; j < compressfilesList.size(); j++) {
                        compressfilesList.get(j).delete();
                    }

                    if (sendedImages == 1)
                        AppController.getInstance().setToast("1 file is uploaded");
                    else
                        AppController.getInstance().setToast(sendedImages + " files are uploaded");

                    postChildDetails();

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Dismisses the wait dialog, the upload progress dialog and every popup this fragment may have
     * open, so none of them stays shown after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (downloadProgress != null && downloadProgress.isShowing())
            downloadProgress.dismiss();
        if (emailAlertPopUp != null && emailAlertPopUp.isShowing()) {
            emailAlertPopUp.dismissDilog();
        }
        if (birthdaydialog != null && birthdaydialog.isShowing())
            birthdaydialog.dismiss();

        if (optionsDilaog != null && optionsDilaog.isShowing())
            optionsDilaog.dismiss();
        if (gendialog != null && gendialog.isShowing())
            gendialog.dismiss();
        if (blooddialog != null && blooddialog.isShowing())
            blooddialog.dismiss();

        if (addChildParentDialog != null && addChildParentDialog.isShowing())
            addChildParentDialog.dismiss();

        if (invitePopup!=null && invitePopup.isShowing()){
            invitePopup.dismiss();
        }
    }

    /**
     * Creates a new horizontal progress dialog from 0 to 100 that cannot be cancelled.
     * onProgressUpdate feeds it values.
     */
    private void showDialog() {
        if (getActivity() != null) {
            downloadProgress = new ProgressDialog(getActivity());
            downloadProgress.setMessage("Uploading");
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A null number format hides the count text under the bar, leaving only the
            // percentage.
            downloadProgress.setProgressNumberFormat(null);
            downloadProgress.setCancelable(false);
            if (!getActivity().isFinishing())
                downloadProgress.show();
        }
    }

    private void onProgressUpdate(int percentage) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(percentage);
        }
    }

    private String formatBirthTime(long milliseconds) {
        // Uses Locale.US so the month abbreviations match alphabetList. The day is zero-padded, as
        // in "05", which parseInt still reads as 5.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return formatter.format(calendar.getTime());
    }

    private String formatDate1(Long milliseconds) {
        // Produces "dd MMM, yyyy  hh:mm aa": a 12-hour clock with an AM/PM marker and two spaces
        // before the time.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy  hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Mode 1 of EmailAlertPopUp, shown when no tagged program is selected. "Proceed" continues to
     * the parent checks, and the other button only closes the popup.
     */
    private void setAlert() {
        if (getActivity() != null) {
            emailAlertPopUp = new EmailAlertPopUp(getActivity(), false, 1, new EmailAlertPopUp.OnOptionsClick() {
                @Override
                public void addEmailClick() {
                    if (emailAlertPopUp != null)
                        emailAlertPopUp.dismissDilog();
                }

                @Override
                public void proceedClick() {
                    if (emailAlertPopUp != null)
                        emailAlertPopUp.dismissDilog();
                    checkParentValidations();
                }
            });
            emailAlertPopUp.setCanceledOnTouchOutside(false);
            if (getActivity() != null && !getActivity().isFinishing() && emailAlertPopUp != null) {
                if (!emailAlertPopUp.isShowing())
                    emailAlertPopUp.show();
            }
        }
    }
    private void deleteCroppedFiles() {
        // Deletes each crop file through FileUtils.deleteImage, checking that the activity is
        // still attached before each file.
        if (getActivity() != null && croppedFilesList.size() > 0) {
            FileUtils fileUtils = new FileUtils(getActivity());
            for (int j = 0; j < croppedFilesList.size(); j++) {
                if (getActivity() != null)
                    fileUtils.deleteImage(croppedFilesList.get(j), getActivity());
            }
        }
    }
    private void scanFile() {
        // Asks the media scanner to index the camera file. The completion callback does nothing.
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Builds the add-student payload from the form, the selected programs and childParentMap, then
     * posts it with request ID "555". The reply is handled in notifySuccess.
     */
    private void postChildDetails() {
        //call api
        JSONObject jsonObject = new JSONObject();
        try {
            // Upper-cases only the first character; "anna" becomes "Anna". This relies on savedata
            // having rejected an empty first name.
            jsonObject.put("firstname", etFirstName.getText().toString().substring(0, 1).toUpperCase() + etFirstName.getText().toString().substring(1));
            if (etLastName.getText().toString().trim().length() > 0)
                jsonObject.put("lastname", etLastName.getText().toString().substring(0, 1).toUpperCase() + etLastName.getText().toString().substring(1));
            else
                jsonObject.put("lastname", "");

            // Each optional selection is sent as an empty string when it was never picked.
            if (stBirthDate==null)
                jsonObject.put("birthday","");
            else
            jsonObject.put("birthday",stBirthDate);


            if (stBloodGroup==null)
                jsonObject.put("bloodgroup","");
            else
            jsonObject.put("bloodgroup",stBloodGroup);

            jsonObject.put("address", etAddress.getText().toString().trim());
            jsonObject.put("allergies", etAllergies.getText().toString().trim());
            // This is the S3 URL from the child upload. It stays null when there was no photo or
            // the upload failed.
            jsonObject.put("profilepic", myUri);

            jsonObject.put("schoolname", currentUser.getSchoolname());
            jsonObject.put("schoolid", currentUser.getSchoolid());

            // Transport and food are always sent as false.
            jsonObject.put("transport",false);
            jsonObject.put("food",false);

            if (stGender==null)
                jsonObject.put("gender","");
            else
            jsonObject.put("gender",stGender);

            jsonObject.put("aadhaarId", etUniqueID.getText().toString().trim());

            if (stDateJoining==null)
                jsonObject.put("joiningDate","");
            else
            jsonObject.put("joiningDate",stDateJoining);

            jsonObject.put("aditionalNotes",etNotes.getText().toString().trim());

            JSONArray jsonArray = new JSONArray();

            // Each tagged program is sent with the from and to times of its first timing slot, and
            // a missing time is omitted. "untagged" is skipped here.
            for (int j = 0; j < selProgramsList.size(); j++) {
                String prgName = selProgramsList.get(j);
                if (!prgName.equalsIgnoreCase("untagged")) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("programname", prgName);
                    String from = prgMap.get(prgName).getTimings().get(0).getFrom();
                    String to = prgMap.get(prgName).getTimings().get(0).getTo();
                    if (from != null)
                        jsonObject2.put("starttime", from);
                    if (to != null)
                        jsonObject2.put("endtime", to);
                    jsonArray.put(jsonObject2);
                }
            }
            //if no tagged program is selected add untagged here
            if (jsonArray.length() == 0) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("programname", "untagged");
                jsonObject2.put("starttime", "");
                jsonObject2.put("endtime", "");
                jsonArray.put(jsonObject2);
            }
            // The array holds either the tagged programs or the single untagged entry added above.
            jsonObject.put("programs", jsonArray);

            JSONArray parentsJsonArray = new JSONArray();
            // Each parent gets a freshly generated password, encrypted with CryptLib, and its
            // contact and location fields.
            for (Map.Entry<Integer, ChiledModel.Parents> entry : childParentMap.entrySet()) {
                ChiledModel.Parents parent = entry.getValue();
                //generate random pswd and encrypt
                char[] pswdCharArray = PasswordGenerator.generatePswd(6, 6, 1);
                String pswd = new String(pswdCharArray);

                // If encryption throws, encodePwd stays null, and JSONObject.put then leaves the
                // "password" key out for that parent.
                String encodePwd = null;
                try {
                    CryptLib cryptLib = new CryptLib();

                    try {
                        encodePwd = cryptLib.encryptSimple(pswd, "ENCRYPTION_KEY_PLACEHOLDER", "1234123412341234");
                        // Strips newlines from the encrypted text before it is put into the JSON.
                        encodePwd = encodePwd.replaceAll("\n", "");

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
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                }

                JSONObject parentJsonObject = new JSONObject();
                parentJsonObject.put("profilepic", parent.getProfilepic());
                parentJsonObject.put("relation", parent.getRelation());
                parentJsonObject.put("email", parent.getEmail());
                parentJsonObject.put("mobile", parent.getMobile());
                parentJsonObject.put("firstname", parent.getFirstname());
                parentJsonObject.put("lastname", parent.getLastname());
                parentJsonObject.put("password", encodePwd);
                parentJsonObject.put("country", parent.getCountry());
                parentJsonObject.put("countryCode", parent.getCountryCode());
                parentJsonObject.put("country_name_code", parent.getCountry_name_code());
                parentsJsonArray.put(parentJsonObject);
            }


            jsonObject.put("parents", parentsJsonArray);

            // Records one audit entry with the current user's id and the epoch milliseconds of
            // this request.
            JSONArray updateBy = new JSONArray();
            JSONObject job = new JSONObject();
            Date date = new Date();
            job.put("updatedBy", currentUser.get_id());
            job.put("updatedTime", date.getTime());
            updateBy.put(job);
            jsonObject.put("updated", updateBy);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Posts only when a connection is available. Otherwise it shows the host's snackbar,
            // or a toast if the fragment is detached.
            if (AppController.getInstance().haveNetworkConnection()) {

                new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/AddStudent", jsonObject, "555", userdata.getToken());

            }
            else if (getActivity()!=null)
                ((MainActivity)getActivity()).showSnack();
            else
                AppController.getInstance().setToast("Check your Internet Connection");


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Requests read permission for images, then opens the picker action with reqType as the
     * request code. Android 13 and later asks for READ_MEDIA_IMAGES, Android 6 to 12 asks for
     * READ_EXTERNAL_STORAGE, and older versions launch without asking.
     */
    private void goToPickImageFromGallery(final int reqType) {
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    // The permission callback checks its own request code 101
                                    // before launching. Denial does nothing.
                                    if (req==101)
                                    {
                                        Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                        startActivityForResult(intent, reqType);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });
                } else {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req==101)
                                    {
                                        Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                        startActivityForResult(intent, reqType);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });
                }

            } else {
                Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                startActivityForResult(intent, reqType);
            }
        }
    }

    /**
     * Prepares a target for the photo and starts the camera with reqType as the request code. On
     * Android Q and later the target is a MediaStore entry; below Q it is a file exposed through
     * FileProvider.
     */
    private void goToCaptureImageFromCamera(final int reqType) {
        if (getActivity() != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    // Creates a Downloads entry with a time-stamped JPEG name. The
                                    // camera writes into it through EXTRA_OUTPUT, with write
                                    // permission granted on the URI.
                                    if (requset == 100) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();

                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                        // mCapturedImageURI is kept so onActivityResult can
                                        // resolve the file path after capture.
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
                                public void onDenied(List<String> permissions) {

                                }
                            });
                }
                else {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100,
                            new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset == 100) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();

                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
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
                                public void onDenied(List<String> permissions) {

                                }
                            });
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100,
                        new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                // Before Q, creates the folder tree under public Downloads and
                                // records the absolute path in cameraOutputPath before launching.
                                // onActivityResult crops that file.
                                if (requset == 100) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    File subFolder = new File(folder.getAbsolutePath(), "Kriyo");
                                    subFolder.mkdirs();
                                    File innerFolder = new File(subFolder.getAbsolutePath(), "KriyoImages");
                                    if (!innerFolder.exists())
                                        innerFolder.mkdirs();
                                    File image = new File(innerFolder, "K_Img_" + new Date().getTime() + ".jpg");

                                    cameraOutputPath = image.getAbsolutePath();
                                    // Wraps the file in a content URI using the app's FileProvider
                                    // authority, so the camera app can write to it.
                                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", image);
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
                            public void onDenied(List<String> permissions) {

                            }
                        });
            } else {
                // Below Android 6 no runtime permission is requested, and the file is prepared the
                // same way.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File subFolder = new File(folder.getAbsolutePath(), "Kriyo");
                subFolder.mkdirs();
                File innerFolder = new File(subFolder.getAbsolutePath(), "KriyoImages");
                if (!innerFolder.exists())
                    innerFolder.mkdirs();
                File image = new File(innerFolder, "K_Img_" + new Date().getTime() + ".jpg");
                cameraOutputPath = image.getAbsolutePath();

                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", image);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(intent, reqType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fetches the school's program list with a GET (method 0) and request ID "getSchoolPrograms".
     * It shows the wait dialog only when online; otherwise it shows the snackbar.
     */
    private void getSchoolPrgApi() {
        if (getActivity()!=null){
            if (((MainActivity)getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(),R.string.wait_message);
                new VolleyService(this).tokenBase(0, "https://api.backend.example/Prod/api/Programs_List/" + currentUser.getSchoolid(), null, "getSchoolPrograms",userdata.getToken());               }
            else
                ((MainActivity)getActivity()).showSnack();

        }

    }
    /**
     * Toggles the program grid only when at least one program is selected. Rotation 270 means open
     * and 0 means closed.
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
     * A filled date field shows black text with no icon, and an empty one shows grey text with the
     * green plus. Blood group and gender only switch text color.
     */
    private void setButtonsText() {
        if (stBirthDate!=null && !stBirthDate.isEmpty()){
            btnBday.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
            btnBday.setTextColor(getResources().getColor(R.color.black));
        }
        else {
            btnBday.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen,null,null,null);
            btnBday.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        }
        if (stDateJoining!=null && !stDateJoining.isEmpty()){
            btnDateJoin.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
            btnDateJoin.setTextColor(getResources().getColor(R.color.black));
        }
        else {
            btnDateJoin.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen2,null,null,null);
            btnDateJoin.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        }
        if (stBloodGroup!=null && !stBloodGroup.isEmpty()){
            btnBloodgroup.setTextColor(getResources().getColor(R.color.black));
        }
        else {
            btnBloodgroup.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        }
        if (stGender!=null && !stGender.isEmpty()){
            btnGender.setTextColor(getResources().getColor(R.color.black));
        }
        else {
            btnGender.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        }

    }
    /**
     * Shows the grid and the select-all row when programs exist. Otherwise it shows the
     * empty-state text and the fetch button. Counts are pushed to the adapter in both cases.
     */
    private void setProgramsView() {
        if (programsList.size() > 0) {
            prgView.setVisibility(View.VISIBLE);
            txNoPrg.setVisibility(View.GONE);
            btnUpdatePrg.setVisibility(View.GONE);
            selAllPrgCheckLay.setVisibility(View.VISIBLE);
        } else {
            prgView.setVisibility(View.GONE);
            txNoPrg.setVisibility(View.VISIBLE);
            btnUpdatePrg.setVisibility(View.VISIBLE);
            selAllPrgCheckLay.setVisibility(View.GONE);
        }
        prgSelectionAdapter.setCountMap(prgChildCount);
        prgSelectionAdapter.notifyDataSetChanged();
    }
    /**
     * Keeps the adapter footer while there are at most two parents. For example, 3 parents removes
     * it and 2 adds it back.
     */
    private void setParentsView() {
        if (childParentsArray.size() > 2) {
            editChildParentAdapter.removeFooter();
        } else
            editChildParentAdapter.addFooter();
        editChildParentAdapter.notifyDataSetChanged();

    }
    /**
     * Returns true only when the whole address matches EMAIL_ADDRESS_PATTERN.
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Draws a red 2dp border on the card of parent row j so the user can see which row failed.
     */
    private void showErrorAtTemplate(int j) {
        RecyclerView.ViewHolder viewHolder = parentsView.findViewHolderForAdapterPosition(j);
        View view2 = viewHolder.itemView;
        MaterialCardView card1 = view2.findViewById(R.id.material_card);
        card1.setStrokeColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_red)));
        card1.setStrokeWidth((int) convertDpToPx(2));
    }

    /**
     * Converts dp to pixels using the screen density. For example, 2dp at density 3.0 gives 6px.
     */
    private float convertDpToPx(float dp) {
        Resources r = getActivity().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }



    /**
     * Opens a dialog for a new, empty parent. On confirm the parent is appended and the footer
     * rule is applied: under 3 parents the footer stays.
     */
    private void openAddParentPopUp() {
        if (getActivity() != null) {
            ChiledModel.Parents parentModel = new ChiledModel.Parents();
            addChildParentDialog = new AddChildParentDialog(getActivity(), parentModel, new AddChildParentDialog.ChildParentChangeListener() {

                @Override
                public void OnChildParentChange(ChiledModel.Parents parent) {

                    childParentsArray.add(parent);
                    if (childParentsArray.size() < 3)
                        editChildParentAdapter.addFooter();
                    else
                        editChildParentAdapter.removeFooter();

                    editChildParentAdapter.notifyDataSetChanged();
                }

                @Override
                public void OnCamViewClicked(ChiledModel.Parents model) {
                    // selParentPosition is not set here, so while it is -1 the cropped photo goes
                    // back into this dialog rather than into a list row.
                    selParentModel = model;
                    openPhotoSelPopup(PARENT_GALLERY_REQUEST, PARENT_CAMERA_REQUEST);
                }
            });
            if (getActivity() != null && !getActivity().isFinishing())
                addChildParentDialog.show();
        }

    }
    /**
     * Shows the "Child details Added" popup, which can only be closed with its buttons. "Invite
     * Parents" pops back with an invite tag, and the enquiry variant gets its own tag. "Later"
     * pops back with poupHint.
     */
    private void showInvitepopup(String poupHint) {
        if (getActivity() != null) {
        invitePopup = new Dialog(getActivity());
        invitePopup.setContentView(R.layout.alert_delete_program);
        invitePopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        invitePopup.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        invitePopup.getWindow().setGravity(Gravity.CENTER);
        invitePopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        invitePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        invitePopup.setCanceledOnTouchOutside(false);
        invitePopup.setCancelable(false);
        Button finishBtn = invitePopup.findViewById(R.id.buttonok);
        Button noBtn = invitePopup.findViewById(R.id.buttonexit);
        TextView message = invitePopup.findViewById(R.id.txview);
        message.setText("Child details Added");
        noBtn.setText("Invite Parents");
        noBtn.setAllCaps(false);
        noBtn.setTextColor(getActivity().getResources().getColor(R.color.link_color));
        finishBtn.setText("Later");
        finishBtn.setTextColor(getActivity().getResources().getColor(R.color.not_in));
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invitePopup != null)
                    invitePopup.dismiss();
                if (getActivity() != null) {

                    if (poupHint.equals("Add Child From Enq")){
                        ((MainActivity) getActivity()).safelyPopUpTransact("goToInviteParentEnq");
                    }

                    else{
                        ((MainActivity) getActivity()).safelyPopUpTransact("goToInviteParent");
                    }

                }

            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invitePopup != null)
                    invitePopup.dismiss();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).safelyPopUpTransact(poupHint);
                }

            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
            invitePopup.show();
        }
    }

}
