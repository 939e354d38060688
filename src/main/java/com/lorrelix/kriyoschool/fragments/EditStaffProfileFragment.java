/*
 * Edits an existing staff member's profile and saves it to the server. onCreate takes the staff
 * record from the fragment arguments and builds the full, allowed and not-allowed permission
 * lists. onViewCreated wires the form, and setInitData fills it once from that record. Save runs
 * savedata, which validates the form and may show an email prompt. sendImagedataToS3 then uploads
 * a newly cropped picture to S3, and postingData sends the edit request after the upload ends or
 * when there is no new picture. Server replies come back through notifySuccess and notifyError,
 * keyed by the tag string given to each VolleyService call; deleting goes through the same path
 * with its own tag.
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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EditPrgrmTagSelectionAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.EmailAlertPopUp;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.LogoutUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.TextUtils;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network callbacks as an IResult. Each VolleyService call in this class passes a tag
 * ("200", "5000", "getSchoolPrograms" or "126"), and notifySuccess and notifyError branch on that
 * same tag to know which reply arrived.
 */
public class EditStaffProfileFragment extends Fragment implements IResult{

    private ImageView imgStaffPic;
    private LinearLayout picSelLay;
    private TextView txMobileNoHeader,txNoPrg,txFirstNameHeader;
    private ImageView prgArrow,prgIcon,perArrow,perIcon;
    private TextView prgHeader,perHeader;
    private MaterialButton btnUpdatePrg,btnBirth,btnGender,btnBloodGroup,btnDateOfJoining,btnUpdatePer;
    private EditText etFirstName,etLastName,etMobile,etEmail,etAddress;
    private CountryCodePicker ccp;
    private RecyclerView prgView,perView;
    private Button btnSave;
    /**
     * Names of every program in the school. It stays empty until the "getSchoolPrograms" reply
     * fills it. While it is empty, setProgramsView shows only the staff member's assigned
     * programs, read-only, and not the selectable grid.
     */
    private ArrayList<String> programsList = new ArrayList<>();
    /**
     * Programs assigned to this staff member. It is seeded from the staff record, toggled by taps
     * on the program grid or the select-all row, and sent as the "programs" array by postingData.
     */
    private ArrayList<String> selProgramsList = new ArrayList<>();
    private ProgressDialog downloadProgress;
    private Dialog dialog,birthdaydialog,gendialog,blooddialog,optionsDilaog,invitePopup;
    private EmailAlertPopUp emailAlertPopUp;
    /**
     * A null value means the field was never set: its button shows placeholder text and
     * postingData sends an empty string. Both dates are kept as "day Mon year", for example "5 Mar
     * 2001", the same format birthday_dialog writes and the date buttons parse back.
     */
    private String stGender,stBirthDate,stBloodGroup,stDateJoining;
    /**
     * Permissions ticked for this staff member. Together with unSelPermissionList it splits
     * totalpermissionsList into two groups, and the two lists are rebuilt together in onCreate and
     * setData2.
     */
    private ArrayList<String> selPermissionList = new ArrayList<>();
    /**
     * Every permission the current school offers, copied from the school record in onCreate. It is
     * the universe from which the not-allowed list is derived.
     */
    private ArrayList<String> totalpermissionsList = new ArrayList<>();
    private ArrayList<String> unSelPermissionList = new ArrayList<>();

    /**
     * Month abbreviations whose index 0 to 11 matches the month numbering of Calendar and
     * DatePicker. The same list formats a picked date and parses a stored one back through
     * indexOf, so the spellings must match the stored date strings exactly.
     */
    private ArrayList<String> alphabetList = new ArrayList<>();
    private Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+");
    private ArrayList<String> genderOptions,bloodGroupOptions;
    private EditPrgrmTagSelectionAdapter prgSelectionAdapter;
    private SelectedProgramAdapter selectedProgramAdapter;
    /**
     * Temporary compressed files made for an upload. They are deleted once the upload completes or
     * fails.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Cropped source images, kept until the edit request succeeds and then removed by
     * deleteCroppedFiles.
     */
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    /**
     * Result of the last crop. A non-null value means a new picture is waiting to be uploaded on
     * save, and it also makes the Remove option visible in the photo popup.
     */
    CropImage.ActivityResult result;
    String image;
    /**
     * URL of the profile picture sent as "profilepic". It starts from the stored picture, is
     * cleared when a new crop replaces it, and is set to the S3 URL after a successful upload.
     */
    Uri myUri;
    /**
     * Key of the object most recently uploaded. The COMPLETED handler reads it to build the
     * picture URL.
     */
    String imageKey;
    /**
     * Database id of the staff record being edited. It is appended to both the edit URL and the
     * delete URL.
     */
    private String objectId;

    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Output location given to the camera app. On Android 10 and later it is the content URI of a
     * new MediaStore row; on older versions it is a FileProvider URI.
     */
    private Uri mCapturedImageURI;
    /**
     * File path of the camera output, used for cropping and media scanning. Older versions set it
     * before the camera starts; Android 10 and later resolve it from mCapturedImageURI in
     * onActivityResult.
     */
    private String cameraOutputPath;

    /**
     * Time in milliseconds of the last accepted Save click, used to ignore repeat clicks within 10
     * seconds.
     */
    private long buttonClickedTime;

    /**
     * addDrawableGreen is a green-tinted plus icon shown on date buttons that have no value yet.
     * addDrawableArrow only has its bounds reset in setButtonsText.
     */
    private Drawable addDrawableGreen,addDrawableArrow;

    private StaffModel staffModel;
    Shared shared;
    Userdata.Details currentSchool;
    Userdata userdata;

    AmazonS3Client s3;
    TransferUtility transferUtility;

    String cc;
    int sDay;
    int sMonth;
    int sYear;

    /**
     * Guards setInitData so the fields are copied from staffModel only the first time. When the
     * view is created again for the same fragment instance, for example on return from the crop or
     * permission screens, the user's unsaved edits are kept.
     */
    private int i = 0;
    /**
     * Previous picture URL queued for removal from S3. It is deleted only after the server
     * confirms the edit or the delete, and it is restored into myUri if a new upload fails.
     */
    private Uri deleteFileUri;

    /**
     * Text for the empty program state, which also serves as a flag. Once the program list loads
     * empty it holds "No programs are added yet!", and setProgramsView checks for that exact text
     * to choose its layout.
     */
    private String stEmptyText = "No program selected";

    /**
     * Maps a program name to its staff count, kept as a string, for display in the selectable
     * program grid.
     */
    private HashMap<String,String> prgChildCount = new HashMap<>();

    private MaterialCheckBox selAllPrgCheckBox;
    private LinearLayout selAllPrgCheckLay;

    /**
     * Reads the signed-in user and current school from shared preferences and prepares the S3
     * client used for uploads and deletes. It also builds the option lists and copies the staff
     * record's programs and permissions from the "Product" argument. The school record must be
     * present, because its permission list is read without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());

        s3  = new AWSUtility().credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();

        // mutate() gives this drawable its own state, so the green color filter does not tint
        // other uses of the same icon resource.
        addDrawableGreen = getResources().getDrawable(R.drawable.ic_add_black_24dp).mutate();
        addDrawableGreen.setColorFilter(getResources().getColor(R.color.new_green_color), PorterDuff.Mode.SRC_ATOP);

        addDrawableArrow = getResources().getDrawable(R.drawable.ic_icoon_polygon).mutate();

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

        genderOptions = new ArrayList<>();
        genderOptions.add("Male");
        genderOptions.add("Female");
        genderOptions.add("Other");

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

        // The lists are fields, so clearing them first means no entries are carried over before
        // they are refilled.
        totalpermissionsList.clear();
        selPermissionList.clear();
        unSelPermissionList.clear();

        totalpermissionsList.addAll(currentSchool.getSchoolPermissions());

        selProgramsList.clear();

        if(bundle!=null) {
            staffModel = bundle.getParcelable("Product");
            if(staffModel!=null) {
                selProgramsList.addAll(staffModel.getPrograms());

                selPermissionList.addAll(staffModel.getPermissions());
            }
        }

        // Builds the not-allowed list as every school permission that is not ticked. For example,
        // total [A, B, C] with ticked [B] gives not-allowed [A, C]; with nothing ticked, all three
        // are not allowed.
        if(selPermissionList.size()>0){
            for (String str : totalpermissionsList) {
                if (!selPermissionList.contains(str)) {
                    unSelPermissionList.add(str);
                }
            }
        }else {
            unSelPermissionList.addAll(totalpermissionsList);
        }
    }

    /**
     * Hides the delete action when the staff member is an admin. The click is attached to the
     * item's action view, so a tap on that view opens the delete confirmation through deletedata.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mnu1 = menu.findItem(R.id.menu_delete_);
        if (staffModel.isAdmin()){
            mnu1.setVisible(false);
        }else mnu1.setVisible(true);
        mnu1.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletedata();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_staff_profile_frag_lay_new, container, false);
    }

    /**
     * initView must run first, because every listener below and setInitData use the views it looks
     * up. The host activity is switched to portrait, its drawer is locked and its header icons are
     * hidden while this screen shows.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getActivity()!=null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Pan mode moves the window so the focused field stays visible above the keyboard,
            // without resizing the layout.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ((MainActivity)getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Edit Staff");
        }

        initView(view);

        // Caps the mobile field at 10 digits for India and the US and at 12 digits for other
        // countries. savedata separately requires exactly 10 digits for those two countries.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {

                if(getActivity()!=null){
                    if(ccp.getSelectedCountryNameCode().equals("IN")){
                        ((MainActivity)getActivity()).setEditTextMaxLength(etMobile,10);
                    }else if(ccp.getSelectedCountryNameCode().equals("US")){
                        ((MainActivity)getActivity()).setEditTextMaxLength(etMobile,10);
                    }else {
                        ((MainActivity)getActivity()).setEditTextMaxLength(etMobile,12);
                    }
                }
            }
        });

        setInitData();

        // Shows the cursor once the field is touched. Returning false lets the normal touch
        // handling still run, so focus and cursor placement work as usual.
        etFirstName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etFirstName.setCursorVisible(true);
                return false;
            }
        });

        etFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Masking with IME_MASK_ACTION removes the IME option flags, so only the action
                // itself is compared. Returning false lets the default Next handling move focus on
                // to the next field.
                int imeAction = action & EditorInfo.IME_MASK_ACTION;
                if (imeAction == EditorInfo.IME_ACTION_NEXT) {
                    etLastName.setCursorVisible(true);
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
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                int imeAction = action & EditorInfo.IME_MASK_ACTION;
                if (imeAction == EditorInfo.IME_ACTION_NEXT) {
                    etMobile.setCursorVisible(true);
                }
                return false;
            }

        });

        etMobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etMobile.setCursorVisible(true);
                return false;
            }
        });

        etMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                int imeAction = action & EditorInfo.IME_MASK_ACTION;
                if (imeAction == EditorInfo.IME_ACTION_NEXT) {
                    etEmail.setCursorVisible(true);
                }
                return false;
            }

        });

        etEmail.setOnTouchListener((view1, event) -> {
            etEmail.setCursorVisible(true);
            return false;
        });

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                int imeAction = action & EditorInfo.IME_MASK_ACTION;
                if (imeAction == EditorInfo.IME_ACTION_NEXT) {
                    etAddress.setCursorVisible(true);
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

        // The address is the last text field, so Next here hides the keyboard and the cursor and
        // does not move focus on.
        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                int imeAction = actionId & EditorInfo.IME_MASK_ACTION ;
                if (imeAction == EditorInfo.IME_ACTION_NEXT){
                    ((MainActivity)getActivity()).hideKeyboard(getActivity());
                    etAddress.setCursorVisible(false);
                }
                return false;
            }
        });

        picSelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null){
                    openPhotoSelPopup();
                }
            }
        });

        // A stored birth date such as "5 Mar 2001" splits into day 5, month index 2 from
        // alphabetList and year 2001 to preset the picker. With no stored date the picker opens on
        // today. The stored text must have exactly three space-separated parts.
        btnBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stBirthDate != null) {
                    String[] strTime = stBirthDate.split(" ");
                    String str = strTime[0];
                    String alphabet = strTime[1];
                    String year = strTime[2];
                    birthday_dialog(Integer.parseInt(year), alphabetList.indexOf(alphabet), Integer.parseInt(str), btnBirth,0);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    birthday_dialog(year, month, day,btnBirth,0);
                }
            }
        });

        btnGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender_dialog();
            }
        });

        btnBloodGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blood_group();
            }
        });

        // The joining date is parsed from the button text and not from stDateJoining. The
        // placeholder "Select date" means nothing has been picked, so the picker opens on today.
        btnDateOfJoining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!btnDateOfJoining.getText().toString().trim().equalsIgnoreCase("Select date")) {
                    String str = btnDateOfJoining.getText().toString();
                    String[] strTime = str.split(" ");
                    String day = strTime[0];
                    String alphabet = strTime[1];
                    String year = strTime[2];
                    birthday_dialog(Integer.parseInt(year), alphabetList.indexOf(alphabet), Integer.parseInt(day), btnDateOfJoining,1);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    birthday_dialog(year, month, day,btnDateOfJoining,1);
                }
            }
        });

        // Toggles the tapped program in or out of the selection; the position indexes
        // programsList, the list the grid adapter was built over. The select-all box is ticked
        // only when every program is selected. Taps do nothing while prgSelectionAdapter is null,
        // which happens when the full program list has not loaded.
        prgView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), prgView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                if(position!=RecyclerView.NO_POSITION) {

                    if(prgSelectionAdapter!=null){
                        if (!selProgramsList.contains(programsList.get(position))) {
                            selProgramsList.add(programsList.get(position));
                        } else {
                            selProgramsList.remove(programsList.get(position));
                        }
                        prgSelectionAdapter.setSelectedData(selProgramsList);

                        if(selProgramsList.size() == programsList.size()){
                            selAllPrgCheckBox.setChecked(true);
                        }else selAllPrgCheckBox.setChecked(false);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Flips between selecting every loaded program and selecting none, and keeps the checkbox
        // in step with the list.
        selAllPrgCheckLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selAllPrgCheckBox.isChecked()){
                    selProgramsList.clear();
                    selAllPrgCheckBox.setChecked(false);
                }else {
                    selProgramsList.clear();
                    selProgramsList.addAll(programsList);
                    selAllPrgCheckBox.setChecked(true);
                }

                if(prgSelectionAdapter!=null){
                    prgSelectionAdapter.setSelectedData(selProgramsList);
                }
            }
        });

        // Remembers the chosen country so setInitData and setData2 can restore it later, then
        // loads the school's program list. Its reply switches the program area to the selectable
        // grid.
        btnUpdatePrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cc = ccp.getSelectedCountryNameCode();
                getSchoolPrgApi();
            }
        });

        // Opens the permission editor with the current ticked list and state_add 1. setData2
        // accepts a permission list back and rebuilds the two permission groups.
        btnUpdatePer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cc = ccp.getSelectedCountryNameCode();
                if(getActivity()!=null){
                    Bundle bundle = new Bundle();
                    AddStaffPermissionFragment addStaffPermissionFragment = new AddStaffPermissionFragment();
                    bundle.putStringArrayList("permission",selPermissionList);
                    bundle.putInt("state_add",1);
                    addStaffPermissionFragment.setArguments(bundle);
                    ((MainActivity)getActivity()).replaceFragment(addStaffPermissionFragment);
                }
            }
        });

        prgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePrgView();
            }
        });

        prgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePrgView();
            }
        });

        prgHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePrgView();
            }
        });

        perArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePerView();
            }
        });

        perIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePerView();
            }
        });

        perHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePerView();
            }
        });
        
        // The first click always passes, because buttonClickedTime starts at 0. Any click within
        // 10,000 ms of the last accepted one is ignored, even if that earlier save stopped at
        // validation.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long presentClickTime = new Date().getTime();
                if (presentClickTime-buttonClickedTime > 10000){
                    buttonClickedTime = new Date().getTime();
                    AppController.getInstance().trackEvent("Post New Staff");
                    savedata();
                }
            }
        });
    }

    /**
     * On the first call it copies the staff record into the form and the st* fields. Every call
     * then redraws the buttons, the picture, the country, the mobile lock, the permission button
     * and both lists from the current field values, so it can be run again after the view is
     * recreated.
     */
    private void setInitData(){

        if(staffModel!=null&&getActivity()!=null){

            if (i==0){
                i++;
                // Each text field is set directly from the staff record, so a null value from the
                // record is passed straight to setText.
                objectId = staffModel.get_id();
                etFirstName.setText(((MainActivity)getActivity()).captilizeFirstLetter(staffModel.getFirstname()));
                etLastName.setText(((MainActivity)getActivity()).captilizeFirstLetter(staffModel.getLastname()));

                cc = staffModel.getCountry_name_code();
                etMobile.setText(staffModel.getMobile());
                etEmail.setText(staffModel.getEmail());
                etAddress.setText(staffModel.getAddress());


                // Empty strings are treated like null, so a field that was saved blank shows its
                // placeholder text.
                if(staffModel.getDateofbirth()!=null&&!staffModel.getDateofbirth().isEmpty()) stBirthDate = staffModel.getDateofbirth();
                if(staffModel.getBloodgroup()!=null&&!staffModel.getBloodgroup().isEmpty()) stBloodGroup = staffModel.getBloodgroup();
                if(staffModel.getJoiningDate()!=null&&!staffModel.getJoiningDate().isEmpty()) stDateJoining = staffModel.getJoiningDate();
                if(staffModel.getGender()!=null&&!staffModel.getGender().isEmpty()) stGender = staffModel.getGender();

                String pic = staffModel.getProfilepic();
                if (pic != null&&!pic.isEmpty()) {
                    myUri = Uri.parse(pic);
                }
            }

            if (stGender != null) {
                btnGender.setText(stGender);
            } else btnGender.setText("Select");

            if (stBirthDate != null) {
                btnBirth.setText(stBirthDate);
            } else btnBirth.setText("Select date");

            if (stBloodGroup != null) {
                btnBloodGroup.setText(stBloodGroup);
            } else btnBloodGroup.setText("Select");

            if (stDateJoining != null) {
                btnDateOfJoining.setText(stDateJoining);
            } else btnDateOfJoining.setText("Select date");

            ccp.setCountryForNameCode(cc);

            // A fresh crop that has not been uploaded yet takes priority over the stored picture
            // URL. If neither exists, the placeholder image is shown.
            if (result!=null) {
                AppController.getInstance().setImageCircle(String.valueOf(result.getUri()),R.drawable.staff_profile_image,imgStaffPic,118,118);
            } else {
                AppController.getInstance().setImageCircle(String.valueOf(myUri),R.drawable.staff_profile_image,imgStaffPic,118,118);
            }

            // The mobile number is locked when the admin being edited has the same mobile number
            // and country code as the signed-in user stored in preferences.
            if (staffModel.isAdmin()&&staffModel.getMobile().equals(shared.getUserMobile(getActivity()))&&staffModel.getCountryCode().equals(shared.getCcp(getActivity()))){
                editTextDisableMode(etMobile);
            }

            // The permission editor is offered only when the signed-in user holds the
            // CustomisedStaffPermissions permission and the staff member being edited is not an
            // admin.
            if(((MainActivity)getActivity()).hasPermission(getContext().getResources().getString(R.string.CustomisedStaffPermissions))) {
                if (staffModel.isAdmin()) {
                    btnUpdatePer.setVisibility(View.GONE);
                } else {
                    btnUpdatePer.setVisibility(View.VISIBLE);
                }
            }else btnUpdatePer.setVisibility(View.GONE);

            setButtonsText();
            setProgramsView();
            setPermissionsView();
        }
    }

    /**
     * Looks up every view, links the country picker to the mobile field and installs the adapters.
     * The program grid adapter is created over programsList while that list is still empty. The
     * permission list uses a two-column grid whose section headers take a full row.
     */
    private void initView(View v){

        imgStaffPic = (ImageView)v.findViewById(R.id.profile_image);
        picSelLay = (LinearLayout)v.findViewById(R.id.pic_sel_lay);

        txFirstNameHeader = (TextView)v.findViewById(R.id.staff_fname_header);
        // Html.fromHtml renders the red asterisk that marks the required fields.
        txFirstNameHeader.setText(Html.fromHtml("First Name<font color='#ff4181'>*</font>"));
        etFirstName = (EditText)v.findViewById(R.id.first_name_et);
        etLastName = (EditText)v.findViewById(R.id.last_name_et);

        txMobileNoHeader = (TextView)v.findViewById(R.id.staff_mobile_header);
        txMobileNoHeader.setText(Html.fromHtml("Mobile Number<font color='#ff4181'>*</font>"));
        ccp = (CountryCodePicker)v.findViewById(R.id.ccp);
        etMobile = (EditText)v.findViewById(R.id.phone_number_et);

        etEmail = (EditText)v.findViewById(R.id.email_et);
        etAddress = (EditText)v.findViewById(R.id.address_et);

        btnBirth = (MaterialButton)v.findViewById(R.id.birth_date_btn);
        btnGender = (MaterialButton)v.findViewById(R.id.gender_btn);
        btnBloodGroup = (MaterialButton)v.findViewById(R.id.blood_group_btn);
        btnDateOfJoining = (MaterialButton)v.findViewById(R.id.date_joining_btn);

        prgArrow = (ImageView) v.findViewById(R.id.ic_arrow);
        prgIcon = v.findViewById(R.id.prg_icon);
        prgHeader = v.findViewById(R.id.prg_header);
        btnUpdatePrg = v.findViewById(R.id.btn_add_program);
        selAllPrgCheckBox = (MaterialCheckBox) v.findViewById(R.id.prg_all_check);
        selAllPrgCheckLay = (LinearLayout) v.findViewById(R.id.prg_all_check_lay);
        prgView = (RecyclerView)v.findViewById(R.id.prg_view);
        txNoPrg = (TextView)v.findViewById(R.id.no_prg_text);
        txNoPrg.setText(stEmptyText);

        perArrow = (ImageView) v.findViewById(R.id.ic_arrow2);
        perIcon = v.findViewById(R.id.per_icon);
        perHeader = v.findViewById(R.id.per_header);
        btnUpdatePer = v.findViewById(R.id.btn_edit_per);
        perView = (RecyclerView)v.findViewById(R.id.per_reView);

        btnSave = (Button)v.findViewById(R.id.done_btn);

        // Linking the picker to the mobile field lets the country picker work with the number
        // typed there.
        ccp.registerCarrierNumberEditText(etMobile);

        prgView.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
        prgView.setLayoutManager(gridLayoutManager);
        prgSelectionAdapter = new EditPrgrmTagSelectionAdapter(getContext(),programsList,selProgramsList);
        prgView.setAdapter(prgSelectionAdapter);
        Collections.sort(programsList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        final GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getContext(), 2);
        gridLayoutManager1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // section headers span the full row
                if (sectionAdapter.getSectionItemViewType(position) == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        perView.setLayoutManager(gridLayoutManager1);
        sectionAdapter = new SectionedRecyclerViewAdapter();

        perView.setAdapter(sectionAdapter);
    }

    /**
     * Asks for confirmation before deleting. On OK, with a network connection, the current picture
     * URL is queued in deleteFileUri and the delete request is sent with tag "5000". The picture
     * is removed from S3 only after the server reports success. The dialog closes whether or not
     * the request was sent.
     */
    private void deletedata() {
        if(getActivity()!=null){
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Button ok = (Button) dialog.findViewById(R.id.buttonok);
            Button cancel = (Button) dialog.findViewById(R.id.buttonexit);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(((MainActivity)getActivity()).haveNetworkConnection()){
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            if(myUri!=null){
                                deleteFileUri = myUri;
                            }
                            new VolleyService(EditStaffProfileFragment.this).tokenBase(3,"https://api.school-app.example/Prod/api/delete/delete_staff/"+objectId,null,"5000",userdata.getToken());
                        }else {
                            ((MainActivity)getActivity()).showSnack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            if(getActivity()!=null&&!getActivity().isFinishing()){
                dialog.show();
            }
        }
    }

    /**
     * Shows a date picker preset to year, month index mon (0 to 11) and day. Type 0 is the birth
     * date and caps the picker at today; type 1 is the joining date and has no cap. Done writes
     * the date without zero padding, so day 7, month 0, year 1990 becomes "7 Jan 1990", stores it
     * in the matching st* field and shows it on the button.
     */
    private void birthday_dialog(int year, int mon, int day, final MaterialButton btnText, final int type) {
if(getActivity()!=null) {
    birthdaydialog = new Dialog(getActivity());
    birthdaydialog.getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
    birthdaydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    birthdaydialog.setCanceledOnTouchOutside(true);
    birthdaydialog.setContentView(R.layout.birthday);
    Button done = (Button) birthdaydialog.findViewById(R.id.done_textView);
    Button cancel = (Button) birthdaydialog.findViewById(R.id.cancel_textview);
    TextView txTitle = (TextView) birthdaydialog.findViewById(R.id.selectTime);

    final DatePicker datePicker = (DatePicker) birthdaydialog.findViewById(R.id.dialog_date_datePicker);

    final Calendar calendar = Calendar.getInstance();
    datePicker.updateDate(year, mon, day);
    if(type == 0){
        datePicker.setMaxDate(calendar.getTimeInMillis());
        txTitle.setText("Select Birthday");
    }else txTitle.setText("Select Joining Date");

    done.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();
            sDay = day;
            sMonth = month;
            sYear = year;
            String st = day + " " + alphabetList.get(month) + " " + year;

            if(type == 0){
                stBirthDate = st;
            }else stDateJoining = st;

            btnText.setText(st);
            // Removes the green plus icon that setButtonsText shows on an unset date, now that the
            // button has a value.
            btnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnText.setTextColor(getResources().getColor(R.color.black));

            if (birthdaydialog != null) {
                birthdaydialog.dismiss();
            }
        }
    });

    cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (birthdaydialog != null) {
                birthdaydialog.dismiss();
            }
        }
    });
    if(getActivity()!=null&&!getActivity().isFinishing()) {
        if (birthdaydialog!=null) {
            birthdaydialog.show();
        }
    }
}
    }

    /**
     * Lists the blood group options in a dialog. A tap closes the dialog and writes the picked
     * value to stBloodGroup and the button; the position indexes bloodGroupOptions directly.
     */
    private void blood_group() {
if(getActivity()!=null){
    blooddialog = new Dialog(getActivity());
    blooddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    blooddialog.getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
    blooddialog.setCanceledOnTouchOutside(true);
    blooddialog.setContentView(R.layout.dialog);
    RecyclerView recyclerView = (RecyclerView) blooddialog
            .findViewById(R.id.dialoglist);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    SelectItemsDialogAdapter selectItemsDialogAdapter = new SelectItemsDialogAdapter(getActivity(), bloodGroupOptions,"bloodOptions");
    recyclerView.setAdapter(selectItemsDialogAdapter);
    selectItemsDialogAdapter.notifyDataSetChanged();
    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(View view, int position) {
            blooddialog.dismiss();
            String bloodGroup = bloodGroupOptions.get(position);
            stBloodGroup = bloodGroup;
            btnBloodGroup.setText(bloodGroup);
            btnBloodGroup.setTextColor(getResources().getColor(R.color.black));
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    }));
    if(getActivity()!=null&&!getActivity().isFinishing()) {
        if (blooddialog!=null) {
            blooddialog.show();
        }
    }
}
    }

    /**
     * Same list dialog as the blood group one, over genderOptions. The pick goes into stGender and
     * the gender button.
     */
    private void gender_dialog() {

if(getActivity()!=null) {
    gendialog = new Dialog(getActivity());
    gendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    gendialog.getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));

    gendialog.setCanceledOnTouchOutside(true);
    gendialog.setContentView(R.layout.dialog);
    RecyclerView recyclerView = (RecyclerView) gendialog.findViewById(R.id.dialoglist);
    TextView txTitle = (TextView)gendialog.findViewById(R.id.select);
    txTitle.setText("Select gender");
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    SelectItemsDialogAdapter selectItemsDialogAdapter = new SelectItemsDialogAdapter(getActivity(), genderOptions,"genderOptions");
    recyclerView.setAdapter(selectItemsDialogAdapter);
    selectItemsDialogAdapter.notifyDataSetChanged();
    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(View view, int position) {
            gendialog.dismiss();
            String bloodGroup = genderOptions.get(position);
            stGender = bloodGroup;
            btnGender.setText(bloodGroup);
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
     * Handles three request tags: "200" for the edit reply, "5000" for the delete reply and
     * "getSchoolPrograms" for the program list. Tag "126", used for the follow-up URL calls, has
     * no branch here, so a successful reply to it is ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {

        if(requestType.equals("200")){
            // Once the edit succeeds, the local cropped files are no longer needed and a replaced
            // picture can be removed from S3.
            deleteCroppedFiles();
            if(deleteFileUri!=null){
                deletePicFromS3(deleteFileUri);
            }
            try {
                // Each URL in the "url" array is requested with tag "126"; if one fails,
                // notifyError shows the SMS-unavailable message. With at least one URL the screen
                // returns to the staff list; with an empty array the invite popup appears instead.
                if(((JSONObject) response).has("url")){
                    JSONArray array = ((JSONObject) response).getJSONArray("url");
                    if(array.length()>0){
                        for (int i=0;i<array.length();i++) {
                            String stProfileId = array.getString(i);
                            // Spaces are replaced with %20 so the URL can be requested, for
                            // example "a b" becomes "a%20b".
                            stProfileId = stProfileId.replaceAll(" ","%20");
                            new VolleyService(this).tokenBaseS(0,stProfileId,"126",null);
                        }
                        InitialStaffFragment.isStaffChanged = true;

                        MyProgressDialog.dismiss();

                        if(getActivity()!=null){
                            ((MainActivity)getActivity()).safelyPopUpTransact("Edit Staff");
                        }
                    }else {
                        MyProgressDialog.dismiss();
                        InitialStaffFragment.isStaffChanged = true;
                        showInvitepopup();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(requestType.equals("5000")){
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                boolean status = jsonObject.getBoolean("status");

                if(status){
                    if(deleteFileUri!=null){
                        deletePicFromS3(deleteFileUri);
                    }

                    InitialStaffFragment.isStaffChanged = true;

                    AppController.getInstance().setToast("Staff deleted");

                    if(getActivity()!=null){
                        if(objectId.equals(currentSchool.get_id())){
                            LogoutUtils.errorHandle(getActivity());
                        }else   ((MainActivity)getActivity()).safelyPopUpTransact("Edit Staff");
                    }
                }else if(!jsonObject.getBoolean("status")){
                    AppController.getInstance().setToast(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestType.equals("getSchoolPrograms")){
            MyProgressDialog.dismiss();

            if(getActivity()!=null){
                JSONObject jsonObject = (JSONObject)response;
                try {
                    boolean status = jsonObject.getBoolean("status");

                    if(status){
                        JSONArray array = jsonObject.getJSONArray("details");
                        programsList.clear();
                        //program name to staff count map
                        prgChildCount.clear();
                        if(array.length()>0){
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<ProgramsModel>>() {}.getType();
                            List<ProgramsModel> programsModelList = gson.fromJson(array.toString(), type);

                            for (int i=0;i<programsModelList.size();i++){
                                if(!programsModelList.get(i).getProgramname().equals("untagged")){
                                    programsList.add(programsModelList.get(i).getProgramname());
                                    if(programsModelList.get(i).getStaff()!=null){
                                        prgChildCount.put(programsModelList.get(i).getProgramname(),String.valueOf(programsModelList.get(i).getStaff().size()));
                                    }else prgChildCount.put(programsModelList.get(i).getProgramname(),"0");
                                }
                            }

                            Collections.sort(programsList, new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return o1.compareToIgnoreCase(o2);
                                }
                            });
                        }

                        if(programsList.size()==0){
                            stEmptyText = "No programs are added yet!";
                            txNoPrg.setText("No programs are added yet!");
                        }

                        setProgramsView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always closes the wait dialog first. A NetworkError shows the connection snackbar. A
     * ServerError is read as JSON with a "message": status 498 calls the activity's logout, tag
     * "126" shows the SMS-unavailable message, and other tags show the server's own message.
     * Bodies that are not valid JSON, and other error types, show nothing more.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            
            if(getActivity()!=null){
                ((MainActivity)getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                
                String errMessage = new String(error.networkResponse.data, StandardCharsets.UTF_8);

                int errCode = error.networkResponse.statusCode;
                JSONObject object = new JSONObject(errMessage);
                String errorMsg = object.getString("message");

                if(errCode==498){
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).calAPILogout(this);
                    }
                }else {
                    if (requestType.equals("126")) {
                        AppController.getInstance().setToast("Sms service currently unavailable");
                    } else if (errorMsg != null) {
                        AppController.getInstance().setToast(errorMsg);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Opens the crop screen on the given image with shape 0, replacing this fragment. setImageData
     * accepts the cropped result.
     */
    private void startCropImageFragment(Uri uri){
        Bundle bundle1 = new Bundle();
        bundle1.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri);
        bundle1.putInt("shape",0);
        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.setArguments(bundle1);
        ((MainActivity)getActivity()).replaceFragment(cropImageFragment);
    }

    /**
     * A cancelled result is ignored. Request 1 is the gallery pick, whose result carries a file
     * path under "selImage". Request 0 is the camera: on Android 10 and later the file path is
     * resolved from the MediaStore URI made before launch, and on older versions cameraOutputPath
     * was set before the camera started. Either way the image is then cropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED){
            return;
        }else {
            if(requestCode == 1){
                String selPath = data.getStringExtra("selImage");
                File imgPathFile = new File(selPath);
                final Uri source = Uri.fromFile(imgPathFile);

                startCropImageFragment(source);
            }else if(requestCode == 0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils utils = new FileUtils(getActivity());
                    cameraOutputPath = utils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                }
                if(cameraOutputPath!=null){
                    // Registers the new photo with the media scanner before cropping.
                    scanFile();
                    File imgPathFile = new File(cameraOutputPath);
                    final Uri source = Uri.fromFile(imgPathFile);
                    startCropImageFragment(source);
                }
            }
        }
    }

    /**
     * When a new crop arrives while a stored picture exists, the old URL moves to deleteFileUri
     * and myUri is cleared. postingData then sends the new URL once it is uploaded, and the old
     * object is deleted after the server confirms. The crop is previewed at once, before any
     * upload.
     */
    public void setImageData(Intent resultCropData,int req) {

        if(myUri!=null&&resultCropData!=null){
            deleteFileUri = myUri;
            myUri = null;
        }

        if (resultCropData != null) {
            final CropImage.ActivityResult mresult = CropImage.getActivityResult(resultCropData);
            result = mresult;

            if (mresult.getUri() != null) {

                AppController.getInstance().setImageCircle(String.valueOf(result.getUri()),R.drawable.staff_profile_image,imgStaffPic,118,118);
                }
            }

    }

    /**
     * Builds the full staff JSON from the form and the st* fields and sends it with method code 2
     * and tag "200". A JSONException while building is only logged, and the request still goes
     * with the fields added so far. Without a network connection the progress dialog closes and a
     * connection message appears instead.
     */
    public void postingData() {
        try {
            //CompleteObject
            JSONObject completeObject = new JSONObject();

            try {
                //First name
                completeObject.put("firstname", etFirstName.getText().toString().substring(0, 1).toUpperCase() + etFirstName.getText().toString().substring(1));
                //lastName
                if (etLastName.getText().toString().trim().length() > 0) {
                    // The trimmed length decides whether there is a last name, but the untrimmed
                    // text is what gets sent.
                    completeObject.put("lastname", etLastName.getText().toString().substring(0, 1).toUpperCase() + etLastName.getText().toString().substring(1));
                } else  completeObject.put("lastname", "");

                //SchoolId
                completeObject.put("schoolid", currentSchool.getSchoolid());

                //Gender
                if(stGender==null) completeObject.put("gender", "");
                else completeObject.put("gender", stGender);

                //Address
                completeObject.put("address", etAddress.getText().toString());

                //mobile
                completeObject.put("mobile", etMobile.getText().toString());

                //password
                completeObject.put("password",staffModel.getPassword());

                //bloodGroup
                if(stBloodGroup==null) completeObject.put("bloodgroup", "");
                else completeObject.put("bloodgroup", stBloodGroup);

                //birthDate
                if(stBirthDate==null) completeObject.put("dateofbirth", "");
                else completeObject.put("dateofbirth", stBirthDate);

                //DateOfJoining
                if(stDateJoining==null) completeObject.put("joiningDate", "");
                else completeObject.put("joiningDate", stDateJoining);

                //Profile pic
                completeObject.put("profilepic", myUri);

                //email
                completeObject.put("email", etEmail.getText().toString());

                completeObject.put("country", ccp.getSelectedCountryName());
                completeObject.put("countryCode", ccp.getSelectedCountryCodeWithPlus());
                completeObject.put("country_name_code", ccp.getSelectedCountryNameCode());

                // The admin flag comes from the loaded record and is not editable here.
                completeObject.put("admin",  staffModel.getAdmin());

                //permissions
                JSONArray permissionJsonArray = new JSONArray();
                for (int i = 0; i < selPermissionList.size(); i++) {
                    permissionJsonArray.put(selPermissionList.get(i));
                }
                completeObject.put("permissions", permissionJsonArray);

                //JsonArray ProgramJsonArray
                JSONArray programJsonArray = new JSONArray();

                // "untagged" is never sent next to real programs. When nothing else is selected it
                // becomes the only entry, so no selection is sent as ["untagged"].
                if (selProgramsList.contains("untagged")) {
                    selProgramsList.remove("untagged");
                }

                if (selProgramsList.size() > 0) {
                    for (int i = 0; i < selProgramsList.size(); i++) {
                        programJsonArray.put(selProgramsList.get(i));
                    }
                } else programJsonArray.put("untagged");

                completeObject.put("programs", programJsonArray);

                //Updated Array
                JSONArray updatedArray = new JSONArray();

                // Keeps the record's earlier update entries and appends one for this save, made
                // from the current school entry's id and the current time in milliseconds.
                if(staffModel.getUpdated()!=null&&!staffModel.getUpdated().isEmpty()){
                    for (Prog.Updated updated : staffModel.getUpdated()){
                        JSONObject object = new JSONObject();
                        object.put("updatedBy",updated.getUpdatedBy());
                        object.put("updatedTime",updated.getUpdatedTime());
                        updatedArray.put(object);
                    }
                }

                JSONObject updatedTimeObject = new JSONObject();
                updatedTimeObject.put("updatedBy",currentSchool.get_id());
                updatedTimeObject.put("updatedTime",new Date().getTime());
                updatedArray.put(updatedTimeObject);

                completeObject.put("updated",updatedArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (AppController.getInstance().haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.updating);
                    new VolleyService(EditStaffProfileFragment.this).tokenBase(2,"https://api.school-app.example/Prod/api/EditStaff/"+objectId,completeObject,"200",userdata.getToken());
                } else {
                    MyProgressDialog.dismiss();
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).showSnack();
                    }else AppController.getInstance().setToast("Check your Internet Connection");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Setting the key listener to null stops all typing, and together with the focus and click
     * flags the field becomes read-only. Grey text and a light font show that it is locked.
     */
    public void editTextDisableMode(EditText et) {
        et.setCursorVisible(false);
        et.setLongClickable(false);
        et.setClickable(false);
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        et.setSelected(false);
        et.setKeyListener(null);
        et.setTextColor(getActivity().getResources().getColor(R.color.ash));
        TextUtils.textFontLight(getActivity(), et);
    }

    /**
     * Takes back an edited permission list and rebuilds the allowed and not-allowed groups the
     * same way onCreate does. For example, ticked [B] from school permissions [A, B, C] gives
     * not-allowed [A, C]. The country saved earlier is applied again first.
     */
    public void setData2(ArrayList<String> perList) {

        if(cc!=null){
            ccp.setCountryForNameCode(cc);
        }

        selPermissionList.clear();
        unSelPermissionList.clear();

        if(perList.size()>0){
            selPermissionList.addAll(perList);
        }

        if(selPermissionList.size()>0){
            for (String str : totalpermissionsList) {
                if (!selPermissionList.contains(str)) {
                    unSelPermissionList.add(str);
                }
            }
        }else {
            unSelPermissionList.addAll(totalpermissionsList);
        }

        setPermissionsView();
    }

    /**
     * Splits the picture URL's path into a bucket string and an object key: everything before the
     * last slash, without the leading slash, is passed as the bucket, and the last segment as the
     * key. The URL must therefore be path-style, with the bucket first. Failures are only printed.
     */
    private void deletePicFromS3(Uri uri){
        if(uri!=null){
            String stKey = uri.getPath().substring(1,uri.getPath().length()); // returns lssplprod/folder/file.jpg
            String stFolder = stKey.substring(0,stKey.lastIndexOf('/')); // returns lssplprod/folder
            String stFileName = stKey.substring(stKey.lastIndexOf('/') + 1); // returns file.jpg

            // The S3 delete is a blocking network call, so it runs on a background thread.
            new Thread(() -> {
                try{
                    s3.deleteObject(stFolder, stFileName);
                }catch (AmazonServiceException e){
                    System.err.println(e.getErrorMessage());
                }catch (AmazonClientException e) {
                    System.err.println(e.getMessage());
                }
            }).start();
        }
    }

    /**
     * Without a new crop it posts the form straight away. Otherwise it compresses the crop (with
     * arguments 300 and 300), keeps the cropped file for later cleanup and uploads the compressed
     * file to the school's Staff folder. The key is "and_" plus the current time in milliseconds
     * plus the URL-encoded file name. If compression gives no file, the form is saved without
     * uploading.
     */
    public void sendImagedataToS3(){
        compressfilesList.clear();
        croppedFilesList.clear();

        if(result!=null){
            FileUtils fileUtils = new FileUtils(getActivity());
            String pathToReducedImage = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            String stCroppedPath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));
            File CroppedFile = new File(stCroppedPath);
            if(CroppedFile.exists()){
                croppedFilesList.add(CroppedFile);
            }

            if (pathToReducedImage != null) {
                Uri uri_UploadingFile = Uri.parse(pathToReducedImage);
                String stFileName = uri_UploadingFile.getLastPathSegment();
                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(stFileName);

                File fileToUpload = new File(pathToReducedImage);

                String folder = "lssplprod"+"/"+currentSchool.getSchoolid()+"/Staff";

                TransferObserver transferObserver =
                        transferUtility.upload(
                                folder,
                                imageKey,
                                fileToUpload); /* The file you want to upload */

                // The progress dialog starts at 1% so it does not look stalled before the first
                // progress callback.
                showDialog();
                onProgressUpdate(1);
                compressfilesList.add(fileToUpload);
                transferObserverListener(transferObserver);
            } else {
                AppController.getInstance().setToast("Unable to upload profile pic");

                if(getActivity()!=null){ //Activity may be killed or destroyed

                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    
                    for (int i=0;i<compressfilesList.size();i++){
                        File file = compressfilesList.get(i);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    postingData();
                }
            }
        }else postingData();
    }

    /**
     * Drives the save once the upload settles. COMPLETED builds the picture URL from the same
     * folder and key, deletes the temporary files and posts the form. onError shows a message,
     * deletes the same files and posts the form without the new picture.
     */
    public void transferObserverListener(TransferObserver transferObserver){

        transferObserver.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {

                // Comparing the state name with "COMPLETED" matches TransferState.COMPLETED. The
                // other states only wait.
                if(state.name().equals("COMPLETED")){
                    image = s3.getResourceUrl("lssplprod"+"/"+currentSchool.getSchoolid()+"/Staff", imageKey);

                    // If getResourceUrl returns null, the form is not posted from this handler.
                    if(image!=null){
                        myUri = Uri.parse(image);
                        //profile pic upload dialog
                        if(downloadProgress!=null&&downloadProgress.isShowing()){
                            downloadProgress.dismiss();
                        }

                        for (int i=0;i<compressfilesList.size();i++){
                            File file = compressfilesList.get(i);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        AppController.getInstance().setToast("Profile pic uploaded");

                        postingData();
                    }

                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Converts bytes into a percentage, for example 512000 of 2048000 bytes gives 25.
                // A total of 0 is skipped to avoid dividing by zero.
                if(bytesTotal!=0) {
                    int percentage = (int) ((float) bytesCurrent / bytesTotal * 100.0f);
                    onProgressUpdate(percentage);
                }
            }

            @Override
            public void onError(int id, Exception ex) {

                AppController.getInstance().setToast("Unable to upload profile pic");
                if(getActivity()!=null){
                    if(downloadProgress!=null&&downloadProgress.isShowing()){
                        downloadProgress.dismiss();
                    }

                    for (int i=0;i<compressfilesList.size();i++){
                        File file = compressfilesList.get(i);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // Even when the upload fails, the profile is still saved. The previous
                    // picture is restored so it is kept and not deleted.
                    if(deleteFileUri!=null){
                        myUri = deleteFileUri;
                        deleteFileUri = null;
                    }
                    postingData();
                }

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Logs a Firebase "screen_view" event each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getActivity()!=null){
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Edit staff");
            bundle.putString("screen_class", "EditStaffProfileFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("screen_view", bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dismisses every dialog this fragment may have opened, so none stays on screen after its view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();

        if(downloadProgress!=null&&downloadProgress.isShowing()){
            downloadProgress.dismiss();
        }
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        if(birthdaydialog!=null&&birthdaydialog.isShowing()){
            birthdaydialog.dismiss();
        }
        if(gendialog!=null&&gendialog.isShowing()){
            gendialog.dismiss();
        }
        if(blooddialog!=null&&blooddialog.isShowing()){
            blooddialog.dismiss();
        }
        if(optionsDilaog!=null&&optionsDilaog.isShowing()){
            optionsDilaog.dismiss();
        }
        if(invitePopup!=null&&invitePopup.isShowing()){
            invitePopup.dismiss();
        }
    }

    /**
     * Shown when the email field is empty. "Add email" focuses the email field and forces the
     * keyboard open. "Proceed" continues the save without an email, through the same upload and
     * post path as a valid email. Tapping outside does not close it.
     */
    private void setEmailAlertDialog(){
        emailAlertPopUp = new EmailAlertPopUp(getActivity(), true, 0, new EmailAlertPopUp.OnOptionsClick() {
            @Override
            public void addEmailClick() {
                if(getActivity()!=null) {
                    emailAlertPopUp.dismissDilog();
                    etEmail.requestFocus();
                    etEmail.setCursorVisible(true);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }

            @Override
            public void proceedClick() {
                emailAlertPopUp.dismissDilog();
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                sendImagedataToS3();
            }
        });
        emailAlertPopUp.setCanceledOnTouchOutside(false);

        if(getActivity()!=null&&!getActivity().isFinishing()){
            emailAlertPopUp.show();
        }
    }

    /**
     * A horizontal 0 to 100 upload bar with the numeric count hidden. It cannot be cancelled, so
     * the user waits for the transfer callbacks to close it.
     */
    private void showDialog() {
        if(getActivity()!=null){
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

    private void onProgressUpdate(int progress) {
        if (downloadProgress != null)
            downloadProgress.setProgress(progress);
    }

    /**
     * Removes the cropped files collected by sendImagedataToS3, checking before each file that the
     * fragment is still attached.
     */
    private void deleteCroppedFiles(){
        if(getActivity()!=null&&croppedFilesList.size()>0){
            FileUtils fileUtils = new FileUtils(getActivity());
            for (int i=0;i<croppedFilesList.size();i++){
                if(getActivity()!=null){
                    fileUtils.deleteImage(croppedFilesList.get(i),getActivity());
                }
            }
        }
    }

    /**
     * Registers the camera file with the media scanner so it becomes visible to gallery apps.
     * Nothing needs to happen when the scan completes.
     */
    private void scanFile() {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{cameraOutputPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Checks run in order: the first name is required; the mobile number is required; for India
     * and the US it must be exactly 10 digits and must not start with 0, so "0987654321" is
     * rejected; other countries get no length check here. An empty email opens the email prompt,
     * while a non-empty one must match the pattern before the upload and post start.
     */
    private void savedata() {

        if (etFirstName.getText().toString().trim().length() == 0) {
            AppController.getInstance().setToast("Enter First Name");
        } else {

            if (etMobile.getText().toString().trim().length()==0){
                AppController.getInstance().setToast("Enter a Mobile Number");
            }else {
                if (ccp.getSelectedCountryNameCode().equals("IN") || ccp.getSelectedCountryNameCode().equals("US")) {
                    if (etMobile.getText().toString().trim().length() != 10 || etMobile.getText().toString().startsWith("0")) {
                        AppController.getInstance().setToast("Enter a valid Mobile Number");
                    } else {

                        if (etEmail.getText().toString().trim().length() == 0) {
                            setEmailAlertDialog();
                        } else {
                            String email = etEmail.getText().toString();
                            if (email.trim().length() != 0) {
                                if (checkEmail(email)) {
                                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                                    sendImagedataToS3();
                                } else {
                                    AppController.getInstance().setToast("Enter a valid email address");
                                }
                            } else {
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                sendImagedataToS3();
                            }
                        }
                    }
                } else {
                    if (etEmail.getText().toString().trim().length() == 0) {
                        setEmailAlertDialog();
                    } else {
                        String email = etEmail.getText().toString();
                        if (email.trim().length() != 0) {
                            if (checkEmail(email)) {
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                sendImagedataToS3();
                            } else {
                                AppController.getInstance().setToast("Enter a valid email address");
                            }
                        } else {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            sendImagedataToS3();
                        }
                    }
                }
            }
        }
    }

    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Styles the four picker buttons by whether a value is set. Unset dates get the green plus
     * icon and grey text; set values get black text and no icon.
     */
    private void setButtonsText() {
        addDrawableGreen.setBounds(0, 0, 0, 0);
        addDrawableArrow.setBounds(0, 0, 0, 0);


        if (stBirthDate == null) {
            btnBirth.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen, null, null, null);
            btnBirth.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnBirth.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnBirth.setTextColor(getResources().getColor(R.color.black));
        }

        if (stDateJoining == null) {
            btnDateOfJoining.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen, null, null, null);
            btnDateOfJoining.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnDateOfJoining.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnDateOfJoining.setTextColor(getResources().getColor(R.color.black));
        }

        if (stBloodGroup == null) {
            btnBloodGroup.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else btnBloodGroup.setTextColor(getResources().getColor(R.color.black));

        if (stGender == null) {
            btnGender.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else btnGender.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Offers gallery, camera and, only while a new crop exists, Remove. Remove clears both the
     * crop and the stored picture URL, so the next save sends no picture.
     */
    private void openPhotoSelPopup(){
        if(getActivity()!=null){
            optionsDilaog = new Dialog(getActivity());
            if (optionsDilaog.getWindow() != null) {
                optionsDilaog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            optionsDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDilaog.setCanceledOnTouchOutside(true);
            optionsDilaog.setContentView(R.layout.profile_pic_photo_sel_dialog_lay);
            optionsDilaog.setCancelable(true);
            optionsDilaog.setCanceledOnTouchOutside(true);

            LinearLayout galleryLay = (LinearLayout)optionsDilaog.findViewById(R.id.attach_gallery_lay);
            LinearLayout cameralay = (LinearLayout)optionsDilaog.findViewById(R.id.attach_camera_lay);
            LinearLayout removeLay = (LinearLayout)optionsDilaog.findViewById(R.id.attach_remove_lay);

            if(result==null){
                removeLay.setVisibility(View.GONE);
            }else removeLay.setVisibility(View.VISIBLE);

            //Gallery
            galleryLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    goToPickImageFromGallery();
                }
            });

            //Camera
            cameralay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    goToCaptureImageFromCamera();
                }
            });

            //Remove
            removeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();

                    result = null;
                    myUri = null;
                    imgStaffPic.setImageResource(R.drawable.staff_profile_image);
                }
            });

            if(getActivity()!=null&&!getActivity().isFinishing()){
                optionsDilaog.show();
            }
        }
    }

    /**
     * Asks for READ_MEDIA_IMAGES on Android 13 and later and READ_EXTERNAL_STORAGE on Android 6 to
     * 12; below Android 6 the pick starts without a runtime request. The pick uses a custom action
     * with request code 1, whose result carries the path under "selImage". A denial does nothing.
     */
    private void goToPickImageFromGallery(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int req) {
                        if (req == 101) {
                            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }
                });
            } else {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int req) {
                        if (req == 101) {
                            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }
                });
            }
        }else {
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Starts the camera with request code 0 after the permissions for that Android version are
     * granted. On Android 10 and later the output is a new MediaStore Downloads row with a
     * timestamped name under a fixed subfolder, and its path is resolved later. On older versions
     * a file in the public Downloads folder is shared through FileProvider and its path is
     * recorded before launch.
     */
    private void goToCaptureImageFromCamera() {
        if(getActivity()!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,android.Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100){
                                final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                                final ContentResolver resolver = getActivity().getContentResolver();
                                final ContentValues cv = new ContentValues();
                                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime()+ ".jpg");
                                cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator  + "Kriyo" + File.separator + "KriyoImages");

                                final Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);

                                // The camera writes to this content URI, and onActivityResult
                                // converts it to a file path.
                                mCapturedImageURI = uri;
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                try {
                                    startActivityForResult(intent, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {


                        }
                    });
                } else {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100){
                                final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                                final ContentResolver resolver = getActivity().getContentResolver();
                                final ContentValues cv = new ContentValues();
                                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime()+ ".jpg");
                                cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator  + "Kriyo" + File.separator + "KriyoImages");

                                final Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);

                                mCapturedImageURI = uri;
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                try {
                                    startActivityForResult(intent, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {


                        }
                    });
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                    @Override
                    public void onGranted(int requset) {
                        if (requset == 100){
                            final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            File pictureStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File dir = new File(pictureStorage.getAbsolutePath(), "Kriyo");
                            dir.mkdirs();
                            File imageDir = new File(dir.getAbsolutePath(), "KriyoImages");
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File file = new File(imageDir, "K_Img_"  + new Date().getTime() +  ".jpg");
                            cameraOutputPath = file.getAbsolutePath();
                            // FileProvider gives the camera app a content URI for the file, and
                            // the write-permission flag lets it write there.
                            mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            try {
                                startActivityForResult(intent, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {


                    }
                });
            } else {
                final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File pictureStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File dir = new File(pictureStorage.getAbsolutePath(), "Kriyo");
                dir.mkdirs();
                File imageDir = new File(dir.getAbsolutePath(), "KriyoImages");
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                File file = new File(imageDir, "K_Img_"  + new Date().getTime() +  ".jpg");
                cameraOutputPath = file.getAbsolutePath();
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests the school's program list with tag "getSchoolPrograms". Without a network
     * connection it only shows the connection snackbar.
     */
    private void getSchoolPrgApi(){
        if(getActivity()!=null){
            if(((MainActivity)getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(), R.string.wait_message);

                String url = "https://api.school-app.example/Prod/api/Programs_List/" +currentSchool.getSchoolid();
                new VolleyService(this).tokenBase(0,url,null,"getSchoolPrograms",userdata.getToken());
            }else {
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }

    /**
     * With the full program list loaded it shows a two-column selectable grid with staff counts,
     * the select-all row and a synced checkbox, and hides the add/edit button. Otherwise it shows
     * the assigned programs as a read-only flexbox row, or the empty text when the school has no
     * programs or none are assigned, along with an add or edit button. The adapter and layout
     * manager are rebuilt because the mode can change.
     */
    private void setProgramsView(){

        if(programsList.size()>0){
            prgView.setAdapter(null);
            prgSelectionAdapter = null;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
            prgView.setLayoutManager(gridLayoutManager);
            prgSelectionAdapter = new EditPrgrmTagSelectionAdapter(getContext(),programsList,selProgramsList);
            prgView.setAdapter(prgSelectionAdapter);
            Collections.sort(programsList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
            btnUpdatePrg.setVisibility(View.GONE);
            selAllPrgCheckLay.setVisibility(View.VISIBLE);
            prgSelectionAdapter.setCountMap(prgChildCount);
            prgSelectionAdapter.notifyDataSetChanged();

            if(programsList.size() == selProgramsList.size()){
                selAllPrgCheckBox.setChecked(true);
            }else selAllPrgCheckBox.setChecked(false);

            prgView.setVisibility(View.VISIBLE);
        }else {
            prgView.setAdapter(null);
            prgSelectionAdapter = null;

            // This text is set only after the program list loaded empty, so the empty message is
            // shown instead of the chip list.
            if(stEmptyText.equals("No programs are added yet!")){
                txNoPrg.setVisibility(View.VISIBLE);
                prgView.setVisibility(View.GONE);
            }else {

                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
                layoutManager.setFlexDirection(FlexDirection.ROW);
                layoutManager.setJustifyContent(JustifyContent.FLEX_START);
               layoutManager.setAlignItems(AlignItems.STRETCH);
                prgView.setLayoutManager(layoutManager);

                selectedProgramAdapter = new SelectedProgramAdapter(getContext(),selProgramsList,0);
                prgView.setAdapter(selectedProgramAdapter);

                //sort the List
                Collections.sort(selProgramsList, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });

                if (selProgramsList.size()>0){
                    txNoPrg.setVisibility(View.GONE);
                    prgView.setVisibility(View.VISIBLE);
                }else {
                    txNoPrg.setVisibility(View.VISIBLE);
                    prgView.setVisibility(View.GONE);
                }
            }

            // The button says "edit" when programs are assigned and "add" when none are.
            if(selProgramsList.size()>0){
                btnUpdatePrg.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
                btnUpdatePrg.setText("edit");
            }else {
                btnUpdatePrg.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
                btnUpdatePrg.setText("add");
            }
            btnUpdatePrg.setVisibility(View.VISIBLE);
            selAllPrgCheckLay.setVisibility(View.GONE);
            selectedProgramAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the permission list and turns its arrow: 270 degrees when open, 0 when
     * closed.
     */
    private void expandOrCollapsePerView() {
        if (perView.getVisibility() == View.VISIBLE) {
            perView.setVisibility(View.GONE);
            perArrow.setRotation(0);
        } else {
            perView.setVisibility(View.VISIBLE);
            perArrow.setRotation(90 * 3);
        }
    }

    /**
     * Same toggle for the program area, with the arrow at 270 degrees when open and 0 when closed.
     */
    private void expandOrCollapsePrgView() {
        if (prgView.getVisibility() == View.VISIBLE) {
            prgView.setVisibility(View.GONE);
            prgArrow.setRotation(0);
        } else {
            prgView.setVisibility(View.VISIBLE);
            prgArrow.setRotation(90 * 3);
        }
    }

    /**
     * Sorts both permission lists without regard to case and rebuilds the adapter with two
     * sections: type 1 ("Allowed") over the ticked list and type 2 ("Not Allowed") over the rest.
     * The sections hold the list objects themselves, so later changes to those lists show after
     * the next notify.
     */
    private void setPermissionsView(){

        if(selPermissionList.size()>1){
            Collections.sort(selPermissionList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }

        if(unSelPermissionList.size()>1){
            Collections.sort(unSelPermissionList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }

        if(sectionAdapter!=null){
            sectionAdapter.removeAllSections();
            sectionAdapter.addSection(new ExpandableSection(1, selPermissionList));
            sectionAdapter.addSection(new ExpandableSection(2, unSelPermissionList));
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A header plus one row per permission. The header color and title depend on type: 1 is green
     * "Allowed" and any other value is red "Not Allowed". When expanded is false the section
     * reports no items, so only its header shows.
     */
    private class ExpandableSection extends Section {
        private ArrayList<String> perList;
        boolean expanded = true;
        private int type;

        public ExpandableSection(int type,ArrayList<String> perList) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.per_item_lay)
                    .headerResourceId(R.layout.per_header_lay)
                    .build());

            this.type = type;
            this.perList = perList;
        }

        @Override
        public int getContentItemsTotal() {
            return expanded ? perList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            itemViewHolder.txPer.setText(perList.get(position));


        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (type == 1) {
                headerViewHolder.txCircle.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.per_green_color)));
                headerViewHolder.txHeader.setTextColor(getActivity().getResources().getColor(R.color.per_green_color));
                headerViewHolder.txHeader.setText("Allowed");
            } else {
                headerViewHolder.txCircle.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_red)));
                headerViewHolder.txHeader.setTextColor(getActivity().getResources().getColor(R.color.home_txt_red));
                headerViewHolder.txHeader.setText("Not Allowed");
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView txCircle,txHeader;

            HeaderViewHolder(View view) {
                super(view);
                txCircle = (TextView) view.findViewById(R.id.tx_circle);
                txHeader = (TextView) view.findViewById(R.id.tx_per_header);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView txPer;

           ItemViewHolder(View view) {
                super(view);
                txPer = (TextView) view.findViewById(R.id.per_val);
            }
        }
    }

    /**
     * Shown after a successful edit whose reply carries an empty "url" array. The delete dialog
     * layout is reused with its buttons relabelled: "Invite Staff" goes to the invite screen and
     * "Skip" returns to the staff list. It cannot be cancelled, so one of the two must be picked.
     */
    private void showInvitepopup(){
        if(getActivity()!=null){

            invitePopup = new Dialog(getActivity());
            invitePopup.setContentView(R.layout.alert_delete_program);
            invitePopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            invitePopup.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            invitePopup.getWindow().setGravity(Gravity.CENTER);
            invitePopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            invitePopup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            invitePopup.setCanceledOnTouchOutside(false);
            invitePopup.setCancelable(false);

            Button done = (Button) invitePopup.findViewById(R.id.buttonok);
            Button invite = (Button) invitePopup.findViewById(R.id.buttonexit);

            TextView txMessage = (TextView)invitePopup.findViewById(R.id.txview);
            txMessage.setText("Staff details Updated");
            invite.setText("Invite Staff");
            invite.setAllCaps(false);
            invite.setTextColor(getActivity().getResources().getColor(R.color.link_color));

            done.setText("Skip");
            done.setTextColor(getActivity().getResources().getColor(R.color.not_in));

            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invitePopup != null) {
                        invitePopup.dismiss();
                    }
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).safelyPopUpTransact("goToInviteStaff");
                    }
                }
            });

            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invitePopup != null) {
                        invitePopup.dismiss();
                    }

                    InitialStaffFragment.isStaffChanged = true;

                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).safelyPopUpTransact("Edit Staff");
                    }
                }
            });

            if(getActivity()!=null&&!getActivity().isFinishing()){
                invitePopup.show();
            }
        }
    }
}
