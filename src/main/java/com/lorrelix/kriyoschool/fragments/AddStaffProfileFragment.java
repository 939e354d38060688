/*
 * Builds and submits the form that creates a staff record for the school held in shared
 * preferences. Choices made in dialogs are stored in string fields, and onViewCreated rebuilds
 * every button label from those fields, so earlier choices reappear whenever the view is
 * recreated. Programs are fetched on request and toggled in a two-column grid. Permissions start
 * from the school's list, can be replaced through setData2, and are shown in Allowed and Not
 * Allowed sections. Saving validates the input, uploads a cropped photo to S3 if one is pending,
 * then posts JSON; the "108" response either pops the screen or offers an invite prompt.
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
import android.provider.MediaStore;
import android.text.Html;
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
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EditPrgrmTagSelectionAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.EmailAlertPopUp;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PasswordGenerator;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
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

public class AddStaffProfileFragment extends Fragment implements IResult {
    /**
     * Compiled once in onCreate and used only by checkEmail, which calls matches(), so the whole
     * input must fit the pattern, not just part of it.
     */
    private Pattern EMAIL_ADDRESS_PATTERN;
    Userdata userdata;
    Userdata.Details currentSchool;
    Shared shared;
    private Button btnSave;
    private EditText etFirstName, etLastName, etMobile, etEmail, etAddress;
    private CountryCodePicker ccp;
    private MaterialButton btnBirth, btnGender, btnBloodGroup, btnDateOfJoining, btnUpdatePrg, btnUpdatePer;
    private LinearLayout picSelLay;
    String cc;
    private ImageView imgStaffPic,prgArrow,perArrow;
    private TextView txNoPrg,txFirstNameHeader,txMobileNoHeader, prgHeader,perHeader;
    private RecyclerView prgView,perView;
    private EditPrgrmTagSelectionAdapter prgSelectionAdapter;
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Every program name from the last successful fetch, with "untagged" left out. The same list
     * instance is handed to the grid adapter in initView, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<String> programsList = new ArrayList<>();
    /**
     * The ticked subset of programsList. It is shared with the adapter through setSelectedData,
     * and postingData sends it as "programs".
     */
    private ArrayList<String> selProgramsList = new ArrayList<>();
    /**
     * selPermissionList and unSelPermissionList split totalpermissionsList into allowed and not
     * allowed entries. onCreate and setData2 keep each entry of the total in exactly one of the
     * two lists.
     */
    private ArrayList<String> selPermissionList = new ArrayList<>();
    private ArrayList<String> totalpermissionsList = new ArrayList<>();
    private ArrayList<String> unSelPermissionList = new ArrayList<>();
    /**
     * Month abbreviations at indexes 0 to 11, matching the 0-based month used by Calendar and
     * DatePicker. The list is used both to format dates as "d Mon yyyy" and to turn a stored month
     * name back into its index.
     */
    private ArrayList<String> alphabetList = new ArrayList<>();
    private ArrayList<String> genderOptions ,bloodGroupOptions;
    private Dialog optionsDilaog,gendialog,birthdaydialog,blooddialog,invitePopup;
    private MaterialCheckBox selAllPrgCheckBox;
    private LinearLayout selAllPrgCheckLay;
    private Drawable addDrawableGreen,addDrawableArrow;
    private ImageView prgIcon,perIcon;
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Dates are held as "d Mon yyyy" text, for example "5 Mar 2020". Null means nothing has been
     * chosen, and postingData then sends an empty string.
     */
    private String stBirthDate,stGender,stBloodGroup, stDateJoining;
    private EmailAlertPopUp emailAlertPopUp;
    private String cameraOutputPath;
    /**
     * image receives the S3 resource URL after an upload completes. imageKey is the object key
     * built in sendImagedataToS3 and read again by the transfer listener.
     */
    String image ,imageKey;
    /**
     * Set by setImageData once cropping finishes. While it is non-null, sendImagedataToS3 uploads
     * a photo and the photo popup offers a Remove option.
     */
    CropImage.ActivityResult result;
    private ProgressDialog downloadProgress;
    /**
     * Time in milliseconds of the last Save tap that was accepted. It starts at 0, so the first
     * tap always passes the 10-second check.
     */
    private long buttonClickedTime;
    /**
     * compressfilesList holds the crop output at its real path and is deleted after each upload
     * attempt. croppedFilesList holds the compressed file that was uploaded, deleted by
     * deleteCroppedFiles once the "108" response arrives.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    /**
     * Shown in the empty-programs text. It changes after a fetch returns no programs, and initView
     * reapplies it so the message survives view recreation.
     */
    private String stEmptyText="No program selected";
    /**
     * mCapturedImageURI is the output target given to the camera. myUri is the uploaded photo URL
     * sent as "profilepic"; it stays null until an upload completes.
     */
    private Uri mCapturedImageURI;
    Uri myUri;
    int sDay,sMonth,sYear;
    /**
     * Maps each program name to its staff count as text, filled from the programs response and
     * passed to the grid adapter.
     */
    private HashMap<String, String> prgChildCount = new HashMap<>();

    /**
     * Runs once per fragment instance, before any view exists, so the lists and clients built here
     * outlive view recreation. It reads the user and current school from shared preferences,
     * builds the S3 client and TransferUtility used for photo uploads, tints the plus drawable and
     * splits the school permissions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        shared = new Shared();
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
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());
        // The S3 client is kept because transferObserverListener later asks it for the uploaded
        // object's URL. The transfer utility uses the application context so it is not bound to
        // the activity.
        s3 = new AWSUtility().credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();
        // mutate() gives this drawable its own state, so the green tint does not change other
        // places that load the same icon.
        addDrawableGreen = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_black_24dp, null).mutate();
        addDrawableGreen.setColorFilter(getResources().getColor(R.color.new_green_color), PorterDuff.Mode.SRC_ATOP);
        addDrawableArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icoon_polygon, null).mutate();
        EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

        totalpermissionsList.clear();
        selPermissionList.clear();
        unSelPermissionList.clear();
        // If the school's permissions lack the customised-permissions entry, every permission
        // starts out allowed and the not-allowed list stays empty. Otherwise nothing is allowed.
        // For example, [A, B] gives allowed [A, B] and not allowed []; [A, Custom] gives allowed
        // [] and not allowed [A, Custom].
        totalpermissionsList.addAll(currentSchool.getSchoolPermissions());
        if (!currentSchool.getSchoolPermissions().contains(getContext().getResources().getString(R.string.CustomisedStaffPermissions)))
            selPermissionList.addAll(currentSchool.getSchoolPermissions());
        if (selPermissionList.size() > 0) {
            for (String s : totalpermissionsList) {
                if (!selPermissionList.contains(s)) {
                    unSelPermissionList.add(s);
                }
            }
        } else {
            unSelPermissionList.addAll(totalpermissionsList);
        }
        genderOptions = new ArrayList<>();
        genderOptions.add("Male");
        genderOptions.add("Female");
        genderOptions.add("Other");
        // The dialog shows these options in this order, and a tapped position indexes straight
        // back into this list.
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


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.add_staff_profile_frag_lay_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Locks the host activity to portrait, pans rather than resizes for the keyboard, locks
        // the drawer, hides the header icons and profile picture, and sets the title. The cast
        // means this fragment only works inside MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Add Staff");
        }
        // Must run before the listeners below, since they all use views that initView looks up.
        initView(view);
        // Keeps the mobile field's maximum length in step with the selected country: 10 digits for
        // IN and US, 12 for all others. This matches the 10-digit check that savedata applies to
        // those two countries.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                if (getActivity() != null) {
                    if (ccp.getSelectedCountryNameCode().equals("IN"))
                        ((MainActivity) getActivity()).setEditTextMaxLength(etMobile, 10);
                    else if (ccp.getSelectedCountryNameCode().equals("US"))
                        ((MainActivity) getActivity()).setEditTextMaxLength(etMobile, 10);
                    else
                        ((MainActivity) getActivity()).setEditTextMaxLength(etMobile, 12);
                }
            }
        });

        // Starts the picker on the school's country. The cc check further down may then restore a
        // country the user picked before leaving for another screen.
        ccp.setCountryForNameCode(currentSchool.getCountry_name_code());

        // Each field shows its cursor when touched. Returning false lets the normal touch handling
        // (focus, keyboard) carry on.
        etFirstName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etFirstName.setCursorVisible(true);
                return false;
            }
        });

        // On the keyboard's Next action, the cursor is shown on the following field. Returning
        // false leaves focus movement to the framework.
        etFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etLastName.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        etLastName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etLastName.setCursorVisible(true);
                return false;
            }
        });


        etLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etMobile.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        etMobile.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etMobile.setCursorVisible(true);
                return false;
            }
        });

        etMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etEmail.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        etEmail.setOnTouchListener((v, event) -> {
            etEmail.setCursorVisible(true);
            return false;
        });

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etAddress.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        etAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etAddress.setCursorVisible(true);
                return false;
            }
        });

        // The address field is last, so Next hides the keyboard and its cursor instead of moving
        // on.
        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                    etAddress.setCursorVisible(false);
                }
                return false;
            }
        });

        picSelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    openPhotoSelPopup();
                }
            }
        });
        // A saved birth date is split on spaces and its month name mapped back through
        // alphabetList. For example, "5 Mar 2020" opens the picker at year 2020, month 2, day 5.
        // With no saved date the picker opens on today.
        btnBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stBirthDate != null) {
                    String[] arrString = stBirthDate.split(" ");
                    String strDay = arrString[0];
                    String strMonth = arrString[1];
                    String strYear = arrString[2];
                    birthday_dialog(Integer.parseInt(strYear), (alphabetList.indexOf(strMonth)), Integer.parseInt(strDay), btnBirth, 0);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    int mYear = calendar.get(Calendar.YEAR);
                    int mMonth = calendar.get(Calendar.MONTH);
                    int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                    birthday_dialog(mYear, mMonth, mDay, btnBirth, 0);
                }

            }
        });
        btnGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender_dialog();
            }
        });
        btnBloodGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blood_group();

            }
        });
        btnDateOfJoining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the birth button, this reads the date back from the button label.
                // onViewCreated sets that label from stDateJoining, and "Select date" marks it as
                // unset.
                if (!btnDateOfJoining.getText().toString().trim().equalsIgnoreCase("Select date")) {
                    String[] parts = btnDateOfJoining.getText().toString().split(" ");
                    String strDay = parts[0];
                    String strMonth = parts[1];
                    String strYear = parts[2];
                    birthday_dialog(Integer.parseInt(strYear), (alphabetList.indexOf(strMonth)), Integer.parseInt(strDay), btnDateOfJoining, 1);
                } else {
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    birthday_dialog(mYear, mMonth, mDay, btnDateOfJoining, 1);
                }
            }
        });
        // A tap toggles that program in the selection, then syncs the select-all box. For example,
        // with 3 programs and 2 selected, tapping the third makes the sizes 3 and 3, so the box is
        // checked.
        prgView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), prgView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    if (!selProgramsList.contains(programsList.get(position))) {
                        selProgramsList.add(programsList.get(position));
                    } else {
                        selProgramsList.remove(programsList.get(position));
                    }
                    prgSelectionAdapter.setSelectedData(selProgramsList);
                    if (selProgramsList.size() == programsList.size())
                        selAllPrgCheckBox.setChecked(true);
                    else
                        selAllPrgCheckBox.setChecked(false);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The whole row acts as the select-all toggle. A checked box clears the selection; an
        // unchecked one selects every loaded program.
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
        // This button is visible only while no programs are loaded, and it triggers the fetch. The
        // country code is saved first so the picker can be restored if the view is rebuilt.
        btnUpdatePrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cc = ccp.getSelectedCountryNameCode();
                getSchoolPrgApi();
            }
        });
        // Opens the permission editor with the current allowed list and "state_add" set to 0.
        // setData2 is the method here that accepts an edited list back.
        btnUpdatePer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cc = ccp.getSelectedCountryNameCode();
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    AddStaffPermissionFragment addStaffPermissionFragment = new AddStaffPermissionFragment();
                    bundle.putStringArrayList("permission", selPermissionList);
                    bundle.putInt("state_add", 0);
                    addStaffPermissionFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(addStaffPermissionFragment);
                }
            }
        });
        // The arrow, icon and header text all toggle the same program section.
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
        // The arrow, icon and header text all toggle the same permission section.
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
        // A tap is accepted only if more than 10000 ms have passed since the last accepted one.
        // For example, a second tap 4 s later is ignored and one 11 s later goes through. The
        // window starts even if validation then rejects the form.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((new Date().getTime() - buttonClickedTime) > 10000) {
                    buttonClickedTime = new Date().getTime();
                    AppController.getInstance().trackEvent( "Post New Staff");
                    savedata();
                }
            }
        });


        if (cc != null) {
            ccp.setCountryForNameCode(cc);
        }

        // A pending crop result takes priority. Otherwise the preview shows myUri, which holds the
        // uploaded photo URL once an upload has completed.
        if (result != null) {
            AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.staff_profile_image, imgStaffPic, 100, 100);
        } else {
            AppController.getInstance().setImageCircle(String.valueOf(myUri), R.drawable.staff_profile_image, imgStaffPic, 100, 100);
        }
        // The edit-permissions button appears only when the activity reports the
        // customised-permissions permission for this user.
        if (((MainActivity)getActivity()).hasPermission(getContext().getResources().getString(R.string.CustomisedStaffPermissions))){
            btnUpdatePer.setVisibility(View.VISIBLE);
        }else{
            btnUpdatePer.setVisibility(View.GONE);
        }

        // Labels are rebuilt from the stored fields because the view may have been recreated after
        // a visit to the crop or permission screen.
        if (stBirthDate != null) {
            btnBirth.setText(stBirthDate);
        } else {
            btnBirth.setText("Select date");
        }

        if (stBloodGroup != null) {
            btnBloodGroup.setText(stBloodGroup);
        } else {
            btnBloodGroup.setText("Select");
        }

        if (stGender != null) {
            btnGender.setText(stGender);
        } else {
            btnGender.setText("Select");
        }


        if (stDateJoining != null) {
            btnDateOfJoining.setText(stDateJoining);
        } else {
            btnDateOfJoining.setText("Select date");
        }
        setButtonsText();
        setProgramsView();
        setPermissionsView();
    }

    /**
     * Sorts both permission lists without regard to case, then rebuilds the two sections: type 1
     * is Allowed and type 2 is Not Allowed. The sections keep references to these list objects, so
     * their contents show after the data-set notification.
     */
    private void setPermissionsView() {
        if (selPermissionList.size() > 1) {
            Collections.sort(selPermissionList, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
        }
        if (unSelPermissionList.size() > 1) {
            Collections.sort(unSelPermissionList, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
        }
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
            sectionAdapter.addSection(new ExpandableSection(1, selPermissionList));
            sectionAdapter.addSection(new ExpandableSection(2, unSelPermissionList));
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One titled block of permissions in the sectioned grid. With expanded false it reports no
     * items, so only the header would show; every instance here stays expanded.
     */
    private class ExpandableSection extends Section {
        private ArrayList<String> perList;
        boolean expanded = true;
        private int type;

        public ExpandableSection(int type, ArrayList<String> perList) {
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

        /**
         * position is relative to this section's own list, not to the whole adapter.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.txPer.setText(perList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * The header's colour and text come from the type given at construction: green "Allowed"
         * for 1 and red "Not Allowed" for any other value.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            if (type == 1) {
                headerHolder.txCircle.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.per_green_color)));
                headerHolder.txHeader.setTextColor(getActivity().getResources().getColor(R.color.per_green_color));
                headerHolder.txHeader.setText("Allowed");
            } else {
                headerHolder.txCircle.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_red)));
                headerHolder.txHeader.setTextColor(getActivity().getResources().getColor(R.color.home_txt_red));
                headerHolder.txHeader.setText("Not Allowed");
            }

        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView txPer;

            ItemViewHolder(View itemView) {
                super(itemView);
                txPer = itemView.findViewById(R.id.per_val);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView txCircle;
            private TextView txHeader;

            HeaderViewHolder(View itemView) {
                super(itemView);
                txCircle = itemView.findViewById(R.id.tx_circle);
                txHeader = itemView.findViewById(R.id.tx_per_header);
            }
        }
    }

    /**
     * An unset date shows the green plus icon and grey text, and a set one shows black text with
     * no icon. Gender and blood group change only their text colour.
     */
    private void setButtonsText() {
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
        } else {
            btnBloodGroup.setTextColor(getResources().getColor(R.color.black));
        }
        if (stGender == null) {
            btnGender.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnGender.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Builds the photo source dialog each time it is opened. The Remove option is shown only while
     * a crop result is pending.
     */
    private void openPhotoSelPopup() {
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
            LinearLayout cameraLay = optionsDilaog.findViewById(R.id.attach_camera_lay);
            LinearLayout removeLay = optionsDilaog.findViewById(R.id.attach_remove_lay);
            if (result == null) {
                removeLay.setVisibility(View.GONE);
                removeLay.setVisibility(View.GONE);
            } else {
                removeLay.setVisibility(View.VISIBLE);
                removeLay.setVisibility(View.VISIBLE);
            }
            galleryLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    goToPickImageFromGallery();

                }
            });
            cameraLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    goToCaptureImageFromCamera();
                }
            });
            // Clearing result makes sendImagedataToS3 skip the upload and post without a new
            // photo.
            removeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    result = null;
                    imgStaffPic.setImageResource(R.drawable.staff_profile_image);
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                optionsDilaog.show();
            }

        }
    }


    /**
     * Picks the storage permission by API level: READ_MEDIA_IMAGES from 33, READ_EXTERNAL_STORAGE
     * from 23 to 32, and no runtime request below 23. The custom pick action is started with
     * request code 1, and onActivityResult reads the chosen path from the "selImage" extra. A
     * denied permission does nothing.
     */
    private void goToPickImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int req) {
                        if (req == 101) {
                            Intent pickImage = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(pickImage, 1);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            } else {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int req) {
                        if (req == 101) {
                            Intent pickImage = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(pickImage, 1);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            }
        } else {
            Intent pickImage = new Intent("little_soldiers.ACTION_IMAGE_PICK");
            startActivityForResult(pickImage, 1);
        }
    }

    /**
     * Starts the camera with request code 0, writing to a file named with the current millisecond
     * time. From API 29 the target is a MediaStore Downloads row, and its file path is resolved
     * only in onActivityResult. Below 29 a FileProvider URI is used and cameraOutputPath is set
     * before launch. A failure to start, such as no camera app, is only printed.
     */
    private void goToCaptureImageFromCamera() {
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 33 the request asks for CAMERA and READ_MEDIA_IMAGES. The insert places
                // the image under a relative Downloads path through the content resolver, so no
                // direct file access is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,  Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                final ContentResolver resolver = getActivity().getContentResolver();
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(cameraIntent, 0);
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
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                        // For API 29 to 32 the same MediaStore insert is used, and the storage
                        // permission asked for is READ_EXTERNAL_STORAGE.
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                final ContentResolver resolver = getActivity().getContentResolver();
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(cameraIntent, 0);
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


            } else {
                // Below API 29 the app writes into the public Downloads folder itself, so from API
                // 23 it also asks for WRITE_EXTERNAL_STORAGE. Below 23 it launches with no runtime
                // request. mkdirs is safe to call when the folders already exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File imagesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File kriyo = new File(imagesFolder.getAbsolutePath(), "Kriyo");
                                kriyo.mkdirs();
                                File image = new File(kriyo.getAbsolutePath(), "KriyoImages");
                                if (!image.exists()) {
                                    image.mkdirs();
                                }
                                String uniqueString = String.valueOf(new Date().getTime());
                                File imageFile = new File(image, "K_Img_" + uniqueString + ".jpg");
                                cameraOutputPath = imageFile.getAbsolutePath();
                                // The authority string must match the FileProvider declared for
                                // the app, or getUriForFile throws.
                                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", imageFile);

                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(cameraIntent, 0);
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
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File imagesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File kriyo = new File(imagesFolder.getAbsolutePath(), "Kriyo");
                    kriyo.mkdirs();
                    File image = new File(kriyo.getAbsolutePath(), "KriyoImages");
                    if (!image.exists()) {
                        image.mkdirs();
                    }
                    String uniqueString = String.valueOf(new Date().getTime());
                    File imageFile = new File(image, "K_Img_" + uniqueString + ".jpg");
                    cameraOutputPath = imageFile.getAbsolutePath();
                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", imageFile);

                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        startActivityForResult(cameraIntent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Looks up every view and wires the two grids. The program adapter receives the same list
     * objects the fragment mutates, so notifyDataSetChanged is enough to show changes.
     */
    private void initView(View view) {
        imgStaffPic = view.findViewById(R.id.profile_image);
        picSelLay = (LinearLayout) view.findViewById(R.id.pic_sel_lay);
        txFirstNameHeader = view.findViewById(R.id.staff_fname_header);
        // The red asterisk marks the two fields that savedata requires: first name and mobile
        // number.
        txFirstNameHeader.setText(Html.fromHtml("First Name<font color='#ff4181'>*</font>"));
        etFirstName = (EditText) view.findViewById(R.id.first_name_et);
        etLastName = (EditText) view.findViewById(R.id.last_name_et);
        txMobileNoHeader = view.findViewById(R.id.staff_mobile_header);
        txMobileNoHeader.setText(Html.fromHtml("Mobile Number<font color='#ff4181'>*</font>"));
        ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
        etMobile = (EditText) view.findViewById(R.id.phone_number_et);
        etEmail = (EditText) view.findViewById(R.id.email_et);
        etAddress = (EditText) view.findViewById(R.id.address_et);
        btnBirth = view.findViewById(R.id.birth_date_btn);
        btnGender = view.findViewById(R.id.gender_btn);
        btnBloodGroup = view.findViewById(R.id.blood_group_btn);
        btnDateOfJoining = view.findViewById(R.id.date_joining_btn);

        prgArrow= view.findViewById(R.id.ic_arrow);
        prgIcon= view.findViewById(R.id.prg_icon);
        prgHeader=view.findViewById(R.id.prg_header);
        btnUpdatePrg = view.findViewById(R.id.btn_add_program);
        selAllPrgCheckBox = view.findViewById(R.id.prg_all_check);
        selAllPrgCheckLay = view.findViewById(R.id.prg_all_check_lay);
        prgView = view.findViewById(R.id.prg_view);
        txNoPrg = view.findViewById(R.id.no_prg_text);
        txNoPrg.setText(stEmptyText);
        perArrow= view.findViewById(R.id.ic_arrow2);
        perIcon= view.findViewById(R.id.per_icon);
        perHeader=view.findViewById(R.id.per_header);
        btnUpdatePer = view.findViewById(R.id.btn_edit_per);
        perView = view.findViewById(R.id.per_reView);
        btnSave = (Button) view.findViewById(R.id.done_btn);


        // Links the mobile field to the country picker so the picker works with the number typed
        // there.
        ccp.registerCarrierNumberEditText(etMobile);

        prgView.setNestedScrollingEnabled(false);
        prgView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        prgSelectionAdapter = new EditPrgrmTagSelectionAdapter(getContext(), programsList, selProgramsList);
        prgView.setAdapter(prgSelectionAdapter);
        // Sorts whatever programsList already holds. It is empty on the first view, but when the
        // view is recreated the earlier fetch results are still there.
        Collections.sort(programsList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        // The lookup reads sectionAdapter lazily during layout, so it is safe that the adapter is
        // created only afterwards.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // section headers (view type 0) span both columns
                if (sectionAdapter.getSectionItemViewType(position) == 0)
                    return 2;
                return 1;
            }
        });
        perView.setLayoutManager(gridLayoutManager);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        perView.setAdapter(sectionAdapter);

    }


    /**
     * Shared by the birth and joining dates: type 0 is the birthday and caps the picker at today,
     * and type 1 has no upper limit. mon is 0-based. On Done, day 5, month 2 and year 2020 become
     * "5 Mar 2020". That text is stored in the field matching the type and written to the given
     * button.
     */
    private void birthday_dialog(int year, int mon, int day, final MaterialButton btnText, int type) {
        if (getActivity() != null) {
            birthdaydialog = new Dialog(getActivity());
            birthdaydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            birthdaydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            birthdaydialog.setCanceledOnTouchOutside(true);
            birthdaydialog.setContentView(R.layout.birthday);

            Button done = (Button) birthdaydialog.findViewById(R.id.done_textView);
            Button cancel = (Button) birthdaydialog.findViewById(R.id.cancel_textview);
            TextView selectTime=(TextView) birthdaydialog.findViewById(R.id.selectTime);
            final DatePicker datePicker = (DatePicker) birthdaydialog.findViewById(R.id.dialog_date_datePicker);
            Calendar c = Calendar.getInstance();
            datePicker.updateDate(year, mon, day);
            if(type==0) {
                datePicker.setMaxDate(c.getTimeInMillis());
                selectTime.setText("Select Birthday");
            }else {
                selectTime.setText("Select Joining Date");
            }
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mDay = datePicker.getDayOfMonth();
                    int mMonth = datePicker.getMonth();
                    int mYear = datePicker.getYear();
                    sDay=mDay;
                    sMonth=mMonth;
                    sYear=mYear;
                    String date = String.valueOf(mDay) + " " + alphabetList.get(mMonth) + " " + String.valueOf(mYear);
                    if(type==0) {
                        stBirthDate = date;
                    }else{
                        stDateJoining = date;
                    }

                    btnText.setText(date);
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
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (birthdaydialog != null)
                    birthdaydialog.show();
            }
        }
    }



    /**
     * Lists bloodGroupOptions in a dialog. A tap stores the option at that position in
     * stBloodGroup and updates the button, so postingData and later label rebuilds see the choice.
     */
    private void blood_group() {
        if (getActivity() != null) {
            blooddialog = new Dialog(getActivity());
            blooddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            blooddialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            blooddialog.setCanceledOnTouchOutside(true);
            blooddialog.setContentView(R.layout.dialog);
            RecyclerView recyclerView = (RecyclerView) blooddialog.findViewById(R.id.dialoglist);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            SelectItemsDialogAdapter cAdapter = new SelectItemsDialogAdapter(getActivity(), bloodGroupOptions, "bloodOptions");
            recyclerView.setAdapter(cAdapter);
            cAdapter.notifyDataSetChanged();
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    blooddialog.dismiss();
                    String pos = bloodGroupOptions.get(position);
                    stBloodGroup = pos;
                    btnBloodGroup.setText(pos);
                    btnBloodGroup.setTextColor(getResources().getColor(R.color.black));

                }

                @Override
                public void onLongClick(View view, int pos) {

                }
            }));
            if (!getActivity().isFinishing()) {
                if (blooddialog != null)
                    blooddialog.show();
            }
        }
    }

    /**
     * Same flow as the blood group dialog, over genderOptions and stGender, with the title changed
     * to "Select gender".
     */
    private void gender_dialog() {
        if (getActivity() != null) {
            gendialog = new Dialog(getActivity());
            gendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gendialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            gendialog.setCanceledOnTouchOutside(true);
            gendialog.setContentView(R.layout.dialog);
            RecyclerView recyclerView = (RecyclerView) gendialog.findViewById(R.id.dialoglist);
            TextView selectText = gendialog.findViewById(R.id.select);
            selectText.setText("Select gender");
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            SelectItemsDialogAdapter cAdapter = new SelectItemsDialogAdapter(getActivity(), genderOptions, "genderOptions");
            recyclerView.setAdapter(cAdapter);
            cAdapter.notifyDataSetChanged();
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    gendialog.dismiss();
                    String gender = genderOptions.get(position);
                    stGender = gender;
                    btnGender.setText(gender);
                    btnGender.setTextColor(getResources().getColor(R.color.black));

                }

                @Override
                public void onLongClick(View view, int pos) {

                }
            }));
            if (!getActivity().isFinishing()) {
                if (gendialog != null)
                    gendialog.show();
            }
        }
    }

    /**
     * Handles two request types. "108" is the add-staff reply: the compressed upload file is
     * deleted, then a non-empty "url" array means each URL is requested with type "126" (spaces
     * become %20) before the staff list is flagged as changed and the screen pops. An empty array
     * opens the invite prompt instead. "getSchoolPrograms" rebuilds the program grid. Type "126"
     * successes match neither branch and are ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("108")) {
            deleteCroppedFiles();
            try {
                if (((JSONObject) response).has("url")) {
                    JSONArray jsonArray = ((JSONObject) response).getJSONArray("url");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // For example, "a b" becomes "a%20b". Only spaces are rewritten; the
                            // URL is otherwise used as the server sent it.
                            String message = jsonArray.getString(i).replaceAll(" ", "%20");
                            new VolleyService(this).tokenBaseS(0, message, "126", null);

                        }
                        // Flags the staff list screen to reload when it is shown again.
                        InitialStaffFragment.isStaffChanged=true;
                        MyProgressDialog.dismiss();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
                    } else {
                        MyProgressDialog.dismiss();
                        showInvitepopup();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("getSchoolPrograms")) {
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                try {
                    // When status is true, the list and the count map are rebuilt from "details".
                    // "untagged" is skipped, and a null staff list counts as "0". For example,
                    // details [untagged, Nursery with 3 staff, art with none] give the sorted
                    // names [art, Nursery] and counts {Nursery: "3", art: "0"}.
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        programsList.clear();
                        prgChildCount.clear();
                        if (jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            Type objType = new TypeToken<List<ProgramsModel>>() {
                            }.getType();
                            List<ProgramsModel> data = gson.fromJson(jsonArray.toString(), objType);
                            for (int i = 0; i < data.size(); i++) {
                                if (!data.get(i).getProgramname().equals("untagged")) {
                                    programsList.add(data.get(i).getProgramname());
                                    if(data.get(i).getStaff()!=null){
                                        prgChildCount.put(data.get(i).getProgramname(),String.valueOf(data.get(i).getStaff().size()));
                                    }else{
                                        prgChildCount.put(data.get(i).getProgramname(),"0");
                                    }
                                }
                            }
                            Collections.sort(programsList, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                }
                            });
                        }
                        // An empty result changes both the live text and stEmptyText, so the new
                        // message is kept if the view is rebuilt.
                        if (programsList.size() == 0) {
                            stEmptyText="No programs are added yet!";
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
     * Reuses the delete-program alert layout with new labels. It cannot be cancelled, so the user
     * must choose one of the two buttons. Both buttons flag the staff list as changed; Invite pops
     * with "goToInviteStaff" and Later with "SinglePop".
     */
    private void showInvitepopup() {
        if (getActivity() != null) {
            invitePopup = new Dialog(getActivity());
            invitePopup.setContentView(R.layout.alert_delete_program);
            invitePopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            invitePopup.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            invitePopup.getWindow().setGravity(Gravity.CENTER);
            invitePopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            invitePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            invitePopup.setCanceledOnTouchOutside(false);
            invitePopup.setCancelable(false);
            Button cancel = (Button) invitePopup.findViewById(R.id.buttonok);
            Button invite = (Button) invitePopup.findViewById(R.id.buttonexit);
            TextView popupText = invitePopup.findViewById(R.id.txview);
            popupText.setText("Staff details Added");
            invite.setText("Invite Staff");
            invite.setAllCaps(false);
            invite.setTextColor(getActivity().getResources().getColor(R.color.link_color));
            cancel.setText("Later");
            cancel.setTextColor(getActivity().getResources().getColor(R.color.not_in));
            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invitePopup != null) {
                        invitePopup.dismiss();
                    }
                    if (getActivity() != null) {
                        InitialStaffFragment.isStaffChanged=true;
                        ((MainActivity) getActivity()).safelyPopUpTransact("goToInviteStaff");
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invitePopup != null) {
                        invitePopup.dismiss();
                    }
                    InitialStaffFragment.isStaffChanged=true;
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (invitePopup != null)
                    invitePopup.show();
            }
        }
    }

    /**
     * The progress dialog is dismissed first whatever the error. A NetworkError shows the
     * activity's snack. A ServerError has its body parsed as JSON, and "message" is read before
     * the status code is checked, so a body without it goes to the empty catch. Other error kinds
     * only dismiss the progress dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {

                String responseBody = new String(error.networkResponse.data, "utf-8");
                int sCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                if (sCode == 498) {                                                      //session expired
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (requestType.equals("126")) {
                    AppController.getInstance().setToast("Sms service currently unavailable");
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
     * Replaces this fragment with the crop screen, passing the source image and shape 0.
     * setImageData is the method here that takes the finished crop result.
     */
    private void startCropImageFragment(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri);
        args.putInt("shape", 0);
        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.setArguments(args);
        ((MainActivity) getActivity()).replaceFragment(cropImageFragment);

    }

    /**
     * A cancelled result returns before data is read. Code 1 is the gallery pick, whose path comes
     * in the "selImage" extra. Code 0 is the camera: from API 29 the file path is resolved from
     * the MediaStore URI at this point. The file is then scanned and sent to cropping; a null path
     * skips both.
     */
    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent data) {
        super.onActivityResult(requestcode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestcode == 1) {
            String imgPath = data.getStringExtra("selImage");
            File file = new File(imgPath);
            startCropImageFragment(Uri.fromFile(file));
        } else if (requestcode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }
            if (cameraOutputPath != null) {
                scanFile();
                File file = new File(cameraOutputPath);
                startCropImageFragment(Uri.fromFile(file));
            }
        }
    }

    /**
     * Builds the add-staff JSON from the form and posts it with request type "108"; notifySuccess
     * and notifyError handle the reply. A new password is generated on each call. A JSONException
     * is only printed, and whatever was built so far is still sent.
     */
    public void postingData() {
        JSONObject jsonObject = new JSONObject();
        try {
            char[] pass = PasswordGenerator.generatePswd(6, 6, 1);
            String password = new String(pass);
            // Upper-cases the first character only, for example "anita" becomes "Anita". savedata
            // has already ensured the trimmed first name is not empty. The untrimmed text is used
            // here, so a leading space stays first.
            jsonObject.put("firstname", etFirstName.getText().toString().substring(0, 1).toUpperCase() + etFirstName.getText().toString().substring(1));
            if (etLastName.getText().toString().trim().length() > 0) {
                jsonObject.put("lastname", etLastName.getText().toString().substring(0, 1).toUpperCase() + etLastName.getText().toString().substring(1));
            } else {
                jsonObject.put("lastname", "");
            }
            jsonObject.put("schoolid", currentSchool.getSchoolid());
            if (stGender == null) {
                jsonObject.put("gender", "");
            } else {
                jsonObject.put("gender", stGender);
            }
            jsonObject.put("address", etAddress.getText().toString());
            jsonObject.put("mobile", etMobile.getText().toString());
            jsonObject.put("password", password);
            // When myUri is null, org.json's put removes the key, so "profilepic" is left out of
            // the request.
            jsonObject.put("profilepic", myUri);
            jsonObject.put("email", etEmail.getText().toString());
            if (stBloodGroup == null) {
                jsonObject.put("bloodgroup", "");
            } else {
                jsonObject.put("bloodgroup", stBloodGroup);
            }
            if (stBirthDate == null) {
                jsonObject.put("dateofbirth", "");
            } else {
                jsonObject.put("dateofbirth", stBirthDate);
            }
            if (stDateJoining == null) {
                jsonObject.put("joiningDate", "");
            } else {
                jsonObject.put("joiningDate", stDateJoining);
            }
            jsonObject.put("country", ccp.getSelectedCountryName());
            jsonObject.put("countryCode", ccp.getSelectedCountryCodeWithPlus());
            jsonObject.put("country_name_code", ccp.getSelectedCountryNameCode());

            // "untagged" is removed from the selection. If nothing is left, the array holds just
            // "untagged", so the server always receives at least one program.
            JSONArray jsonArray = new JSONArray();
            if(selProgramsList.contains("untagged"))
                selProgramsList.remove("untagged");
            if(selProgramsList.size()>0) {
                for (int i = 0; i < selProgramsList.size(); i++) {
                    jsonArray.put(selProgramsList.get(i));
                }
            }else{
                jsonArray.put("untagged");
            }
            jsonObject.put("programs", jsonArray);

            JSONArray permissionArray = new JSONArray();
            for (int i = 0; i < selPermissionList.size(); i++) {
                permissionArray.put(selPermissionList.get(i));
            }
            jsonObject.put("permissions", permissionArray);

            // One update entry: the current school's _id and the current time in milliseconds.
            JSONArray updateArr = new JSONArray();
            JSONObject update = new JSONObject();
            update.put("updatedBy", currentSchool.get_id());
            update.put("updatedTime", new Date().getTime());
            updateArr.put(update);
            jsonObject.put("updated", updateArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (AppController.getInstance().haveNetworkConnection()) {
                // Method 1 with the user's token. The reply comes back through notifySuccess or
                // notifyError under type "108".
                new VolleyService(this).tokenBase(1, "https://api.schoolapp.example/Prod/api/AddStaff", jsonObject, "108", userdata.getToken());
            } else {
                MyProgressDialog.dismiss();
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showSnack();
                else AppController.getInstance().setToast("Check your Internet Connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the allowed permissions with the given list and rebuilds the not-allowed list as
     * every school permission not in it. For example, total [A, B, C] and input [B] give allowed
     * [B] and not allowed [A, C]; an empty input makes all three not allowed. It uses ccp, so the
     * view must already exist.
     */
    public void setData2(ArrayList<String> permissionList) {
        if (cc != null) {
            ccp.setCountryForNameCode(cc);
        }
        selPermissionList.clear();
        unSelPermissionList.clear();
        if (permissionList.size() > 0) {
            selPermissionList.addAll(permissionList);
        }
        if (selPermissionList.size() > 0) {
            for (String s : totalpermissionsList) {
                if (!selPermissionList.contains(s)) {
                    unSelPermissionList.add(s);
                }
            }
        } else {
            unSelPermissionList.addAll(totalpermissionsList);
        }
        setPermissionsView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point after validation. With a crop result it compresses the image with 300 and 300,
     * uploads it, and lets the transfer listener call postingData when the upload ends. Without
     * one it posts at once. If compression returns no path, it shows a toast, deletes the crop
     * file and posts without a photo.
     */
    public void sendImagedataToS3() {
        compressfilesList.clear();
        croppedFilesList.clear();
        if (result != null) {
            FileUtils fileUtils = new FileUtils(getActivity());
            String filePath = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            String ogPath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));
            File file = new File(ogPath);
            if (file.exists()) {
                compressfilesList.add(file);
            }
            if (filePath != null) {
                Uri uri = Uri.parse(filePath);
                String filename = uri.getLastPathSegment();
                // URLEncoder turns spaces into plus signs. For example, a file named "pic 1.jpg"
                // at time 123 gives the key "and_123pic+1.jpg".
                imageKey = "and" + "_" + new Date().getTime() + URLEncoder.encode(filename);
                File imagefile = new File(filePath);

                // The upload goes into a Staff folder under the current school's id in the fixed
                // bucket path. The same path and key are used later to build the resource URL.
                TransferObserver transferObserver = transferUtility.upload("lssplprod/" + currentSchool.getSchoolid() + "/Staff", imageKey, imagefile);
                showDialog();
                // showDialog creates the progress dialog just before this, so setting 1 shows
                // movement before the first byte count arrives.
                onProgressUpdate(1);
                croppedFilesList.add(imagefile);
                transferObserverListener(transferObserver);

            } else {
                AppController.getInstance().setToast("Unable to upload profile pic");
                if (getActivity() != null) {
                    if (downloadProgress != null && downloadProgress.isShowing())
                        downloadProgress.dismiss();
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        compressfilesList.get(i).delete();
                    }
                    postingData();
                }
            }

        } else {
            MyProgressDialog.show(getActivity(), R.string.adds);
            postingData();
        }

    }


    /**
     * Reads the crop result from the returned intent and shows it as the circular preview. A null
     * intent leaves the previous result untouched.
     */
    public void setImageData(Intent data, int resultCode) {
        if (data != null) {
            result = CropImage.getActivityResult(data);
            if (result.getUri() != null) {
                AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.staff_profile_image, imgStaffPic, 100, 100);
            }

        }
    }


    /**
     * Only the COMPLETED state is acted on. The object's URL becomes myUri, the upload dialog is
     * swapped for the "adds" progress dialog, the crop file is deleted and the record is posted.
     * On error the record is posted without a new photo. Other states are ignored.
     */
    public void transferObserverListener(TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    image = s3.getResourceUrl("lssplprod/" + currentSchool.getSchoolid() + "/Staff", imageKey);
                    if (image != null) {
                        myUri = Uri.parse(image);
                        MyProgressDialog.show(getActivity(), R.string.adds);
                        if (downloadProgress != null && downloadProgress.isShowing())
                            downloadProgress.dismiss();
                        for (int i = 0; i < compressfilesList.size(); i++) {
                            compressfilesList.get(i).delete();
                        }
                        AppController.getInstance().setToast("Profile pic uploaded");
                        postingData();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Skips reports with a zero total to avoid dividing by zero. For example, 150 of
                // 600 bytes gives 25 percent.
                if (bytesTotal != 0) {
                    float percentdonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                    int percentDone = (int) percentdonef;
                    onProgressUpdate(percentDone);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                AppController.getInstance().setToast("Unable to upload profile pic");
                if (getActivity() != null) {
                    if (downloadProgress != null && downloadProgress.isShowing())
                        downloadProgress.dismiss();
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        compressfilesList.get(i).delete();
                    }
                    postingData();
                }

            }
        });
    }

    /**
     * Logs a screen-view analytics event each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add New Staff");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddStaffProfileFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Closes every dialog this fragment may have open, so none outlives the view it belongs to.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (downloadProgress != null && downloadProgress.isShowing())
            downloadProgress.dismiss();
        if (emailAlertPopUp != null && emailAlertPopUp.isShowing()) {
            emailAlertPopUp.dismiss();
        }
        if (optionsDilaog != null && optionsDilaog.isShowing()) {
            optionsDilaog.dismiss();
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
        if (invitePopup != null && invitePopup.isShowing()) {
            invitePopup.dismiss();
        }
    }


    /**
     * A horizontal, non-cancellable bar from 0 to 100. A null number format hides the "x/100" text
     * and shows only the percentage.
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
            downloadProgress.show();
        }

    }

    /**
     * Expects downloadProgress to have been created by showDialog before the first call.
     */
    private void onProgressUpdate(int val) {
        if (getActivity() != null) {
            downloadProgress.setProgress(val);
        }

    }


    /**
     * Called when the add-staff reply arrives, after the upload has served its purpose. Each file
     * is removed through FileUtils.deleteImage.
     */
    private void deleteCroppedFiles() {
        if (getActivity() != null) {
            if (croppedFilesList.size() > 0) {
                FileUtils fileUtils = new FileUtils(getActivity());
                for (int i = 0; i < croppedFilesList.size(); i++) {
                    if (getActivity() != null) {
                        fileUtils.deleteImage(croppedFilesList.get(i), getActivity());
                    }
                }
            }
        }
    }

    /**
     * Registers the new camera file with the media scanner so it appears in media listings. The
     * completion callback does nothing.
     */
    private void scanFile() {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Checks the fields in order: first name, then mobile number. For IN and US the number must be
     * exactly 10 characters and not start with 0, so "9876543210" passes and "0987654321" fails;
     * other countries need only a non-empty number. An empty email opens a prompt to add one or
     * proceed. A non-empty email must match the pattern, and then the wait dialog is shown and
     * sendImagedataToS3 starts.
     */
    private void savedata() {
        if (etFirstName.getText().toString().trim().length() != 0) {
            if (etMobile.getText().toString().trim().length() != 0) {
                if ((ccp.getSelectedCountryNameCode().equals("IN"))||(ccp.getSelectedCountryNameCode().equals("US"))) {
                    if (etMobile.getText().toString().trim().length() == 10 && !etMobile.getText().toString().trim().startsWith("0")) {
                        if (etEmail.getText().toString().trim().length() == 0) {
                            setEmailAlertDialog();
                        } else {
                            if (etEmail.getText().toString().trim().length() != 0) {
                                if (checkEmail(etEmail.getText().toString())) {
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
                    } else {
                        AppController.getInstance().setToast("Enter a valid Mobile Number");
                    }
                } else {
                    if (etEmail.getText().toString().trim().length() == 0) {
                        setEmailAlertDialog();
                    } else {
                        if (etEmail.getText().toString().trim().length() != 0) {
                            if (checkEmail(etEmail.getText().toString())) {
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
                AppController.getInstance().setToast("Enter a Mobile Number");
            }

        } else {
            AppController.getInstance().setToast("Enter First Name");
        }
    }

    /**
     * Add email closes the prompt, focuses the email field and forces the keyboard open so the
     * user can type at once. Proceed closes it and continues the save without an email.
     */
    private void setEmailAlertDialog() {
        if (getActivity() != null) {
            emailAlertPopUp = new EmailAlertPopUp(getActivity(), true, 0, new EmailAlertPopUp.OnOptionsClick() {
                @Override
                public void addEmailClick() {
                    if (emailAlertPopUp != null)
                        emailAlertPopUp.dismissDilog();
                    etEmail.requestFocus();
                    etEmail.setCursorVisible(true);

                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                @Override
                public void proceedClick() {
                    if (emailAlertPopUp != null)
                        emailAlertPopUp.dismissDilog();
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    sendImagedataToS3();

                }
            });
            emailAlertPopUp.setCanceledOnTouchOutside(false);
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (emailAlertPopUp != null)
                    emailAlertPopUp.show();
            }
        }
    }


    private boolean checkEmail(String email) {
        Pattern emailPattern = EMAIL_ADDRESS_PATTERN;
        return emailPattern.matcher(email).matches();
    }

    /**
     * Requests the school's programs with GET (method 0) and the user's token, tagged
     * "getSchoolPrograms" for notifySuccess. With no connection it only shows the snack.
     */
    private void getSchoolPrgApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(0, "https://api.schoolapp.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null, "getSchoolPrograms", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }
    /**
     * With programs loaded it shows the grid and the select-all row; otherwise it shows the empty
     * text and the fetch button. The count map is pushed to the adapter before the refresh so the
     * counts show with the names.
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
     * Hides or shows the whole permission grid: the arrow is rotated 270 degrees when open and 0
     * when closed. The sections' own expanded flags are not changed.
     */
    private void expandOrCollapsePerView() {
        if(perView.getVisibility()==View.VISIBLE){
            perView.setVisibility(View.GONE);
            perArrow.setRotation(0);
        }else{
            perView.setVisibility(View.VISIBLE);
            perArrow.setRotation(270);
        }
    }
    /**
     * Same toggle as the permission view, applied to the program grid.
     */
    private void expandOrCollapsePrgView() {
        if(prgView.getVisibility()==View.VISIBLE){
            prgView.setVisibility(View.GONE);
            prgArrow.setRotation(0);
        }else{
            prgView.setVisibility(View.VISIBLE);
            prgArrow.setRotation(270);
        }
    }

}
