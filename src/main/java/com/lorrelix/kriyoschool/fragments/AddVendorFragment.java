/*
 * Collects a new vendor's company, contact-person and bank details in a form with three
 * collapsible sections, checks them, optionally uploads a cropped logo to Amazon S3, and posts
 * everything as JSON through VolleyService. A save tap or Done on the last bank field runs
 * checkValidations, then checkContactPersonValidations and possibly
 * checkContactPersonPhoneNumberValidations, then saveData. saveData either starts an S3 upload
 * whose listener calls postData when the transfer completes or fails, or calls postData directly.
 * The server reply comes back through the IResult callbacks notifySuccess and notifyError. Picking
 * a logo runs through a dialog, the gallery or camera, onActivityResult and a crop fragment that
 * replaces this one; the crop comes back through setImageData, and fields such as result and the
 * country codes carry the state across the rebuilt view.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so the VolleyService created in postData can report back; every request from
 * this fragment uses the type string "AddVendor", which notifySuccess checks.
 */
public class AddVendorFragment extends Fragment implements IResult {

    /**
     * Each "Dt" header layout toggles the visibility of its matching "Val" layout, which holds
     * that section's inputs.
     */
    private LinearLayout layVendorDt, layContactPersonDt, layBankDt, layVendorValDt, layContactPersonValDT, layBankValDt;
    private RelativeLayout layPcSel, picPlaceholderLay;
    private TextView txCompanyNameHeader, txCompanyPhoneHeader;
    private ImageView imgCompanyLogo, imgArrow1, imgArrow2, imgArrow3;
    private TextInputEditText etCompanyName, etCompanyPhone, etCompanyMail, etCompanyAddress, etCity, etState, etCountry, etPAN, etGSTIN,
            etOtherID, etAddNotes, etCoPersonName, etCoPersonPhone, etCoPersonMail, etBankName, etBranchName, etAccoutNo, etBranchCode;

    /**
     * ccpCompanyPhone and ccpCoPersonCCP supply dialing codes and set the phone length limits, and
     * ccpCountryName fills the read-only-style etCountry field through its change listener.
     */
    private CountryCodePicker ccpCompanyPhone, ccpCoPersonCCP, ccpCountryName;
    private Button btnSave;
    /**
     * Read from shared preferences in onCreate; its school id is used both in the S3 folder path
     * and as typeId in the posted JSON, so it must be loaded before saveData runs.
     */
    private Userdata.Details currentUser;
    /**
     * image holds the S3 resource URL returned after a completed upload, and myUri is that URL
     * parsed; postData sends myUri as companyLogo, and a null myUri leaves the logo out.
     */
    private String image;
    private Uri myUri;
    private Dialog optionsDilaog;
    /**
     * Crop output set by setImageData; when it is non-null, saveData uploads it before posting,
     * and the remove option in the photo dialog clears it.
     */
    private CropImage.ActivityResult result;
    /**
     * Filled by the picker listeners and reapplied at the end of onViewCreated, so the selections
     * come back when the view is rebuilt on the same fragment instance.
     */
    private String stCountry, stSelCompanyPhoneCC, stSelCountryCC, stSelContactPersonCC;
    /**
     * Built in saveData and read again in the COMPLETED callback to form the resource URL, so it
     * must not change while a transfer is running.
     */
    private String imageKey;
    /**
     * Absolute path of the camera photo: set before launching the camera below Android Q, and
     * resolved from mCapturedImageURI in onActivityResult on Q and later.
     */
    private String cameraOutputPath;
    private android.net.Uri mCapturedImageURI;
    /**
     * The same client builds transferUtility for the upload and later answers getResourceUrl for
     * the uploaded key.
     */
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Horizontal upload-progress dialog created in showDialog; it is separate from
     * MyProgressDialog, which covers the API call.
     */
    private ProgressDialog downloadProgress;

    /*required marker and email regx pattern*/
    private String stColoredStar = "<font color='#ff4181'>*</font>";
    private Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
    /**
     * Time of the last accepted save tap in milliseconds; it starts at 0, so the first tap always
     * passes the 10 second check.
     */
    private long buttonClickedTime;

    /**
     * compressfilesList holds the file at the crop result's real path and is emptied from disk
     * after the upload completes or fails; croppedFilesList holds the compressed file that was
     * uploaded and is deleted in deleteCroppedFiles after the server replies.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    private ArrayList<File> croppedFilesList = new ArrayList<>();

    /*amazon s3 intialising*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets up the S3 client and TransferUtility once per fragment instance, so they already
        // exist before any saveData call.
        super.onCreate(savedInstanceState);
        // Builds the S3 client from the app's credentials helper; transferUtility needs both this
        // client and an application context to run transfers.
        s3 = new AWSUtility().credentialsProvider(getActivity());
        transferUtility =
                TransferUtility.builder()
                        .s3Client(s3)
                        .context(getActivity().getApplicationContext())
                        .build();
        // Loads the school whose id scopes the upload path and the vendor record.
        Shared shared = new Shared();
        currentUser=shared.getCurrentSchool(getActivity());
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.frag_add_vendor_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Host-level setup that assumes a MainActivity host: locks portrait, pans instead of
        // resizing for the keyboard, hides the keyboard, locks the drawer and sets the screen
        // title.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).center_title1.setText(R.string.add_vendor_tittle);
        }

        // Must run before any listener below is attached, since every listener refers to fields
        // that initView fills.
        initView(view);

        // Expanded sections show their arrow rotated 270 degrees and collapsed ones at 0, so the
        // arrow always mirrors the section's visibility.
        layVendorDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layVendorValDt.getVisibility() == View.VISIBLE) {
                    layVendorValDt.setVisibility(View.GONE);
                    imgArrow1.setRotation(0f);
                } else {
                    layVendorValDt.setVisibility(View.VISIBLE);
                    imgArrow1.setRotation(270f);
                }
            }
        });

        // Same toggle as the vendor section, applied to the contact-person inputs and the second
        // arrow.
        layContactPersonDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layContactPersonValDT.getVisibility() == View.VISIBLE) {
                    layContactPersonValDT.setVisibility(View.GONE);
                    imgArrow2.setRotation(0f);
                } else {
                    layContactPersonValDT.setVisibility(View.VISIBLE);
                    imgArrow2.setRotation(270f);
                }
            }
        });

        // Same toggle for the bank section and the third arrow.
        layBankDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layBankValDt.getVisibility() == View.VISIBLE) {
                    layBankValDt.setVisibility(View.GONE);
                    imgArrow3.setRotation(0f);
                } else {
                    layBankValDt.setVisibility(View.VISIBLE);
                    imgArrow3.setRotation(270f);
                }
            }
        });

        // On finger lift this turns the cursor and touch focus back on, undoing the cursor hidden
        // by the previous field's Next action; returning false lets the EditText still handle the
        // touch normally.
        etCompanyName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etCompanyName.setCursorVisible(true);
                    etCompanyName.setFocusable(true);
                    etCompanyName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Masking with IME_MASK_ACTION keeps only the action bits of actionId; on Next the cursor
        // moves visibly to the phone field, and returning false lets the system still move focus.
        etCompanyName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etCompanyName.setCursorVisible(false);
                        etCompanyPhone.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Stores the chosen code for restoring later and caps the phone field at 10 characters for
        // IN or US and 12 for others, matching the exact 10-character rule in checkValidations for
        // those two countries.
        ccpCompanyPhone.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                stSelCompanyPhoneCC = ccpCompanyPhone.getSelectedCountryNameCode();
                if (getActivity() != null) {
                    if (ccpCompanyPhone.getSelectedCountryNameCode().equals("IN") || ccpCompanyPhone.getSelectedCountryNameCode().equals("US")) {
                        ((MainActivity) getActivity()).setEditTextMaxLength(etCompanyPhone, 10);
                    } else {
                        ((MainActivity) getActivity()).setEditTextMaxLength(etCompanyPhone, 12);
                    }
                }
            }
        });

        // Same touch handling as the company name, applied to the company phone.
        etCompanyPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etCompanyPhone.setCursorVisible(true);
                    etCompanyPhone.setFocusable(true);
                    etCompanyPhone.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from phone to company email.
        etCompanyPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etCompanyPhone.setCursorVisible(false);
                        etCompanyMail.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the company email.
        etCompanyMail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etCompanyMail.setCursorVisible(true);
                    etCompanyMail.setFocusable(true);
                    etCompanyMail.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from email to address.
        etCompanyMail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etCompanyMail.setCursorVisible(false);
                        etCompanyAddress.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the address field.
        etCompanyAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etCompanyAddress.setCursorVisible(true);
                    etCompanyAddress.setFocusable(true);
                    etCompanyAddress.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from address to city.
        etCompanyAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etCompanyAddress.setCursorVisible(false);
                        etCity.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the city field.
        etCity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etCity.setCursorVisible(true);
                    etCity.setFocusable(true);
                    etCity.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from city to state.
        etCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etCity.setCursorVisible(false);
                        etState.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the state field.
        etState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etState.setCursorVisible(true);
                    etState.setFocusable(true);
                    etState.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // The state field reacts to Done rather than Next and opens the country picker, because
        // the country is chosen from a dialog instead of being typed.
        etState.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        etState.setCursorVisible(false);
                        ccpCountryName.launchCountrySelectionDialog();
                        break;
                }
                return false;
            }
        });

        // Tapping the country field opens the picker; its text is written by the ccpCountryName
        // change listener further down.
        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ccpCountryName.launchCountrySelectionDialog();
            }
        });


        // Next from the country field only makes the contact-name cursor visible.
        etCountry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etCoPersonName.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the contact person's name.
        etCoPersonName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etCoPersonName.setCursorVisible(true);
                    etCoPersonName.setFocusable(true);
                    etCoPersonName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // The contact name reacts to Done rather than Next, moving the visible cursor to the
        // contact phone.
        etCoPersonName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        etCoPersonName.setCursorVisible(false);
                        etCoPersonPhone.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });


        // Same length rule as the company phone: 10 characters for IN or US, 12 otherwise, and the
        // code is kept for restoring.
        ccpCoPersonCCP.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                stSelContactPersonCC = ccpCoPersonCCP.getSelectedCountryNameCode();
                if (getActivity() != null) {
                    if (ccpCoPersonCCP.getSelectedCountryNameCode().equals("IN") || ccpCoPersonCCP.getSelectedCountryNameCode().equals("US")) {
                        ((MainActivity) getActivity()).setEditTextMaxLength(etCoPersonPhone, 10);
                    } else {
                        ((MainActivity) getActivity()).setEditTextMaxLength(etCoPersonPhone, 12);
                    }
                }
            }
        });

        // Same touch handling for the contact phone.
        etCoPersonPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etCoPersonPhone.setCursorVisible(true);
                    etCoPersonPhone.setFocusable(true);
                    etCoPersonPhone.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from contact phone to contact email.
        etCoPersonPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etCoPersonPhone.setCursorVisible(false);
                        etCoPersonMail.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the contact email.
        etCoPersonMail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etCoPersonMail.setCursorVisible(true);
                    etCoPersonMail.setFocusable(true);
                    etCoPersonMail.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from the contact email into the bank section.
        etCoPersonMail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etCoPersonMail.setCursorVisible(false);
                        etBankName.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the bank name.
        etBankName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etBankName.setCursorVisible(true);
                    etBankName.setFocusable(true);
                    etBankName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from bank name to branch name.
        etBankName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etBankName.setCursorVisible(false);
                        etBranchName.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the branch name.
        etBranchName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etBranchName.setCursorVisible(true);
                    etBranchName.setFocusable(true);
                    etBranchName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from branch name to account number.
        etBranchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etBranchName.setCursorVisible(false);
                        etAccoutNo.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the account number.
        etAccoutNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etAccoutNo.setCursorVisible(true);
                    etAccoutNo.setFocusable(true);
                    etAccoutNo.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Next moves the visible cursor from account number to branch code.
        etAccoutNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etAccoutNo.setCursorVisible(false);
                        etBranchCode.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the branch code.
        etBranchCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etBranchCode.setCursorVisible(true);
                    etBranchCode.setFocusable(true);
                    etBranchCode.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        // Done on the last field hides the keyboard and runs the full validation and save path;
        // unlike the save button, this route has no 10 second throttle.
        etBranchCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        etBranchCode.setCursorVisible(false);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideKeyboard(getActivity());
                        }
                        checkValidations();
                        break;
                }
                return false;
            }
        });

        // Writes the chosen country name into etCountry and keeps both the name and the code so
        // onViewCreated can restore them.
        ccpCountryName.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                etCountry.setText(ccpCountryName.getSelectedCountryName());
                stCountry = ccpCountryName.getSelectedCountryName();
                stSelCountryCC = ccpCountryName.getSelectedCountryNameCode();
            }
        });

        // Tapping the logo placeholder opens the gallery, camera or remove dialog.
        picPlaceholderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    openPhotoSelPopup();
                }
            }
        });

        //restore previously selected values
        if (stSelCompanyPhoneCC != null) {
            // These fields are non-null only if a selection was made earlier on this instance, so
            // this block matters when the view is rebuilt, for example after returning from the
            // crop fragment.
            ccpCompanyPhone.setCountryForNameCode(stSelCompanyPhoneCC);
        }
        if (stCountry != null) {
            etCountry.setText(stCountry);
        }
        if (stSelCountryCC != null) {
            ccpCountryName.setCountryForNameCode(stSelCountryCC);
        }
        if (stSelContactPersonCC != null) {
            ccpCoPersonCCP.setCountryForNameCode(stSelContactPersonCC);
        }

        // Prefers a pending crop result for the logo preview and otherwise shows myUri, the
        // uploaded S3 URL; the vendor drawable is passed as the placeholder.
        if (result != null) {
            AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.ic_vendor_defalut, imgCompanyLogo, 120, 120);
        } else {
            AppController.getInstance().setImageCircle(String.valueOf(myUri), R.drawable.ic_vendor_defalut, imgCompanyLogo, 120, 120);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts at most one save per 10,000 ms; for example, a tap at time t is
                // accepted, a tap at t+4000 is ignored, and one at t+10001 goes through, and only
                // accepted taps reset the timestamp.
                if (new Date().getTime() - buttonClickedTime > 10000L) {
                    buttonClickedTime = new Date().getTime();
                    AppController.getInstance().trackEvent("Post New Vendor");
                    checkValidations();
                }
            }
        });
    }

    /*profile photo selection dialog*/
    private void openPhotoSelPopup() {
        // Builds a fresh dialog on each call, with a transparent background and no title bar, that
        // can be dismissed by tapping outside it.
        if (getActivity() != null) {
            optionsDilaog = new Dialog(getActivity());
            if (optionsDilaog.getWindow() != null) {
                optionsDilaog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            optionsDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDilaog.setCanceledOnTouchOutside(true);
            optionsDilaog.setContentView(R.layout.profile_pic_photo_sel_dialog_lay);
            optionsDilaog.setCancelable(true);
            optionsDilaog.setCanceledOnTouchOutside(true);
            LinearLayout galleryLay = optionsDilaog.findViewById(R.id.attach_gallery_lay);
            LinearLayout cameraLay = optionsDilaog.findViewById(R.id.attach_camera_lay);
            LinearLayout removeLay = optionsDilaog.findViewById(R.id.attach_remove_lay);

            // The remove option is offered only when a crop result exists to remove.
            if (result == null) {
                removeLay.setVisibility(View.GONE);
                removeLay.setVisibility(View.GONE);
            } else {
                removeLay.setVisibility(View.VISIBLE);
                removeLay.setVisibility(View.VISIBLE);
            }

            // Each option dismisses the dialog first, then starts its flow.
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

            // Clearing result makes saveData skip the upload; myUri is left untouched, so a
            // previously uploaded logo URL would still be posted.
            removeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    result = null;
                    imgCompanyLogo.setImageResource(R.drawable.ic_vendor_defalut);
                }
            });
            // Shows the dialog only while the host activity is not finishing, since showing a
            // window on a finishing activity fails.
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    optionsDilaog.show();
                }
            }
        }
    }

    /**
     * First step of the chain: the name must be non-empty, the phone must pass the country rule,
     * and the email is checked only if one was typed, before the contact-person checks run.
     */
    private void checkValidations() {
        if (etCompanyName.getText().toString().length() > 0) {
            // An empty phone fails; otherwise any phone passes for countries other than IN and US,
            // while IN or US need exactly 10 characters not starting with 0, so 9876543210 passes
            // and 0876543210 or 987654321 fail.
            if (etCompanyPhone.getText().toString().trim().length() == 0) {
                AppController.getInstance().setToast("Enter a vendor Phone");
            } else if (!ccpCompanyPhone.getSelectedCountryNameCode().equals("IN") && !ccpCompanyPhone.getSelectedCountryNameCode().equals("US") ||
                    ((etCompanyPhone.getText().toString().trim().length() == 10 && !etCompanyPhone.getText().toString().trim().startsWith("0")))) {

                // The email is optional, and an entered one must match EMAIL_ADDRESS_PATTERN
                // before the chain continues.
                if (etCompanyMail.getText().toString().trim().length() > 0) {
                    if (checkEmail(etCompanyMail.getText().toString())) {
                        checkContactPersonValidations();
                    } else {
                        AppController.getInstance().setToast("Enter a valid vendor email address");
                    }
                } else {
                    checkContactPersonValidations();
                }
            } else {
                AppController.getInstance().setToast("Enter a valid vendor Phone");
            }

        } else {
            AppController.getInstance().setToast("Enter vendor name");
        }
    }

    /**
     * The contact phone is optional; when present with IN or US it must be 10 characters not
     * starting with 0, while other countries skip the length check, and either way the optional
     * contact email is checked next before saveData.
     */
    private void checkContactPersonValidations() {
        if (etCoPersonPhone.getText().toString().trim().length() > 0) {
            if (ccpCoPersonCCP.getSelectedCountryNameCode().equals("IN") || ccpCoPersonCCP.getSelectedCountryNameCode().equals("US")) {
                if (etCoPersonPhone.getText().toString().trim().length() == 10 && !etCoPersonPhone.getText().toString().trim().startsWith("0")) {
                    checkContactPersonPhoneNumberValidations();

                } else {
                    AppController.getInstance().setToast("Enter a valid contact person's phone");
                }
            } else {
                checkContactPersonPhoneNumberValidations();
            }

        } else {
            if (etCoPersonMail.getText().toString().trim().length() > 0) {
                if (checkEmail(etCoPersonMail.getText().toString())) {
                    saveData();
                } else {
                    AppController.getInstance().setToast("Enter a valid contact person's email address");
                }
            } else {
                saveData();
            }
        }
    }

    /**
     * Checks the optional contact email and reaches saveData only if it is empty or valid; the
     * same rule is repeated inline in the no-phone branch above.
     */
    private void checkContactPersonPhoneNumberValidations() {
        if (etCoPersonMail.getText().toString().trim().length() > 0) {
            if (checkEmail(etCoPersonMail.getText().toString())) {
                saveData();
            } else {
                AppController.getInstance().setToast("Enter a valid contact person's email address");
            }
        } else {
            saveData();
        }
    }

    /**
     * Clears both cleanup lists for this attempt, then either uploads the crop result first or,
     * when there is none, posts directly.
     */
    private void saveData() {
        compressfilesList.clear();
        croppedFilesList.clear();
        if (result != null) {
            FileUtils fileUtils = new FileUtils(getActivity());

            //low res
            String compressedFilePath = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            // The real file behind the crop URI is queued in compressfilesList so the upload
            // callbacks can delete it.
            String filePath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));

            File file = new File(filePath);
            if (file.exists()) {
                compressfilesList.add(file);
            }

            if (compressedFilePath != null) {
                String imageName = Uri.parse(compressedFilePath).getLastPathSegment();
                // The key is "and_", then the time in milliseconds, then the URL-encoded file
                // name; for example, at time 1234 a file named "crop 1.jpg" gets the key
                // "and_1234crop+1.jpg", since URLEncoder turns spaces into plus signs.
                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(imageName);

                File upFile = new File(compressedFilePath);
                // The folder string passed here must match the one in the COMPLETED callback,
                // which rebuilds the object URL from the same folder and imageKey.
                TransferObserver observer = transferUtility.upload("lssplprod/" + currentUser.getSchoolid() + "/Vendors", imageKey, upFile);
                // showDialog has to come before onProgressUpdate, which calls setProgress on
                // downloadProgress.
                showDialog();
                onProgressUpdate(1);
                // The compressed upload file is kept for deletion only after the server answers
                // the post, in notifySuccess.
                croppedFilesList.add(upFile);
                // Attaches the listener that carries the flow on to postData when the transfer
                // reaches COMPLETED or reports an error.
                transferObserverListener(observer);
            } else {
                // When compression returns no path, the logo is dropped: the progress dialog is
                // closed, the queued files are deleted, and the vendor is posted without a new
                // logo.
                AppController.getInstance().setToast("Unable to upload profile pic");
                if (getActivity() != null) {
                    ProgressDialog pd = downloadProgress;
                    if (pd != null && pd.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        File compressedFile = compressfilesList.get(i);
                        compressedFile.delete();
                    }
                    postData();
                }
            }
        } else {
            postData();
        }
    }

    /**
     * Shows the wait dialog, builds the vendor JSON from the form, and sends it when a network is
     * available; the reply arrives in notifySuccess or notifyError.
     */
    private void postData() {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        JSONObject mObject = new JSONObject();

        try {
            mObject.put("companyName", etCompanyName.getText().toString().trim());
            // On Android, JSONObject.put with a null value removes the key, so with no uploaded
            // logo the request has no companyLogo entry at all.
            if (myUri != null) {
                mObject.put("companyLogo", String.valueOf(myUri));
            } else {
                mObject.put("companyLogo",null);
            }
            mObject.put("companyEmail",etCompanyMail.getText().toString().trim());
            mObject.put("companyAddress",etCompanyAddress.getText().toString().trim());
            mObject.put("companyPhone",etCompanyPhone.getText().toString().trim());
            // The dialing code is sent with its plus sign, for example "+91", next to the
            // two-letter country code such as "IN".
            mObject.put("companyCountryCode",ccpCompanyPhone.getSelectedCountryCodeWithPlus());
            mObject.put("companycountry_name_code",ccpCompanyPhone.getSelectedCountryNameCode());
            mObject.put("city", etCity.getText().toString().trim());
            mObject.put("state",etState.getText().toString().trim());
            mObject.put("country",etCountry.getText().toString().trim());
            mObject.put("PANno",etPAN.getText().toString().trim());
            mObject.put("OtherId", etOtherID.getText().toString().trim());
            mObject.put("GSTINno",etGSTIN.getText().toString().trim());

            mObject.put("name", etCoPersonName.getText().toString().trim());
            mObject.put("email",etCoPersonMail.getText().toString().trim());
            mObject.put("mobile",etCoPersonPhone.getText().toString().trim());
            mObject.put("countryCode",ccpCoPersonCCP.getSelectedCountryCodeWithPlus());
            mObject.put("country_name_code",ccpCoPersonCCP.getSelectedCountryNameCode());
            mObject.put("BankName",etBankName.getText().toString().trim());
            mObject.put("BranchName",etBranchName.getText().toString().trim());
            mObject.put("AccountNumber",etAccoutNo.getText().toString().trim());
            mObject.put("BranchCode",etBranchCode.getText().toString().trim());

            // Ties the vendor to the current school through a fixed type of "School" and the
            // school id.
            mObject.put("type","School");
            mObject.put("typeId",currentUser.getSchoolid());
            mObject.put("additionalInfo",etAddNotes.getText().toString());

            // updated is a one-entry array recording who created the record and when, in epoch
            // milliseconds.
            JSONArray jsonArray = new JSONArray();
            JSONObject innerObject = new JSONObject();
            innerObject.put("updatedByName", currentUser.getFirstname());
            innerObject.put("updatedByid", currentUser.get_id());
            innerObject.put("updatedTime", new Date().getTime());

            jsonArray.put(innerObject);

            mObject.put("updated", jsonArray);

            // Online, this posts with the stored user token and the "AddVendor" type; offline, it
            // shows the host's snackbar and closes the wait dialog opened at the top.
            if (AppController.getInstance().haveNetworkConnection()) {
                if (getActivity() != null) {
                    Userdata userdata =new Shared().getuserData(getActivity());
                    VolleyService  mVolleyService = new VolleyService(AddVendorFragment.this);
                    mVolleyService.tokenBase( Request.Method.POST,"https://vendor-api.example/Prod/api/AddVendor", mObject, "AddVendor",userdata.getToken());

                }
            } else {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                    MyProgressDialog.dismiss();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }

            }
        } catch (Exception e) {
            // Any failure while building or sending is only logged, so the wait dialog shown at
            // the top stays up in that case.
            e.printStackTrace();
        }
    }

    /**
     * Uses matches(), so the whole address must fit the pattern and not just part of it.
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Asks for the read permission that fits the API level: READ_MEDIA_IMAGES from Android 13,
     * READ_EXTERNAL_STORAGE from Android 6, and none below that. It then opens the app's custom
     * picker with request code 1, whose path comes back in the "selImage" extra; a denial does
     * nothing.
     */
    private void goToPickImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int req) {
                        if (req == 101) {
                            Intent imagePickerIntent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(imagePickerIntent, 1);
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
                            Intent imagePickerIntent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(imagePickerIntent, 1);
                        }

                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            }
        } else {
            Intent imagePickerIntent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
            startActivityForResult(imagePickerIntent, 1);
        }
    }

    /**
     * Asks for camera and storage permissions (request code 100), prepares a destination for the
     * photo and starts the camera with request code 0; how the destination is made depends on
     * whether the device runs Android Q or later.
     */
    private void goToCaptureImageFromCamera() {
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentResolver resolver = getActivity().getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                // On Q and later, the photo is written to a new MediaStore
                                // Downloads row in a fixed subfolder, named with the current
                                // milliseconds so each shot gets its own entry.
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator +
                                        "Kriyo" + File.separator + "KriyoImages");
                                // The inserted row's URI becomes the camera's output target;
                                // onActivityResult later turns it back into a file path.
                                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                // Lets the camera app write into the URI this app created.
                                callCameraApplicationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(callCameraApplicationIntent, 0);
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
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                // Same MediaStore flow as the branch above, for Android Q through
                                // 12, where READ_EXTERNAL_STORAGE stands in for READ_MEDIA_IMAGES.
                                Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentResolver resolver = getActivity().getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator +
                                        "Kriyo" + File.separator + "KriyoImages");
                                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                callCameraApplicationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(callCameraApplicationIntent, 0);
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // Below Q, the photo goes to a real file in a subfolder of the
                                // public Downloads directory; both folder levels are created if
                                // missing.
                                File mediaDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                                File kriyoFolder = new File(mediaDir.getAbsolutePath(), "Kriyo");
                                kriyoFolder.mkdirs();

                                File externalKriyoFolder = new File(kriyoFolder.getAbsolutePath(), "KriyoImages");
                                if (!externalKriyoFolder.exists()) {
                                    externalKriyoFolder.mkdirs();
                                }

                                File imageFile = new File(externalKriyoFolder, "K_Img_" + new Date().getTime() + ".jpg");
                                // The path is stored before the camera starts, because on these
                                // versions onActivityResult reads it directly instead of resolving
                                // a URI.
                                cameraOutputPath = imageFile.getAbsolutePath();

                                // FileProvider wraps the file in a content URI the camera app can
                                // write to; the authority string must match the provider declared
                                // for the app.
                                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", imageFile);

                                callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                callCameraApplicationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(callCameraApplicationIntent, 0);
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
                    // Below Android 6 there are no runtime permissions, so the same file-based
                    // setup runs at once.
                    Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    File mediaDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                    File kriyoFolder = new File(mediaDir.getAbsolutePath(), "Kriyo");
                    kriyoFolder.mkdirs();

                    File externalKriyoFolder = new File(kriyoFolder.getAbsolutePath(), "KriyoImages");
                    if (!externalKriyoFolder.exists()) {
                        externalKriyoFolder.mkdirs();
                    }

                    File imageFile = new File(externalKriyoFolder, "K_Img_" + new Date().getTime() + ".jpg");
                    cameraOutputPath = imageFile.getAbsolutePath();

                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", imageFile);

                    callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    callCameraApplicationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        startActivityForResult(callCameraApplicationIntent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Gallery results (code 1) and camera results (code 0) both end in startCropImageFragment with
     * a file URI; a cancelled result returns before any intent data is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        Uri imageResource;
        if (requestCode == 1) {
            String selectedImage = data.getStringExtra("selImage");
            File selFile = new File(selectedImage);

            imageResource = Uri.fromFile(selFile);
            startCropImageFragment(imageResource);
        } else if (requestCode == 0) {
            // On Q and later, the file path is recovered from the MediaStore URI created before
            // the camera started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }
            if (cameraOutputPath != null) {
                // Registers the new photo with the media scanner before cropping, so it shows up
                // in galleries.
                scanFile();
                File selFile = new File(cameraOutputPath);
                imageResource = Uri.fromFile(selFile);
                startCropImageFragment(imageResource);
            }
        }
    }

    /**
     * Public entry point for the crop result: it stores result for saveData and updates the logo
     * preview when the result has a URI.
     */
    public void setImageData(Intent data, int req) {
        if (data != null) {
            result = CropImage.getActivityResult(data);
            if (result.getUri() != null) {
                AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.ic_vendor_defalut, imgCompanyLogo, 120, 120);
            }
        }
    }

    /**
     * Asks the media scanner to index cameraOutputPath; the completion callback does nothing.
     */
    private void scanFile() {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Passes the source URI and shape 0 to the crop fragment and swaps it in through MainActivity,
     * which destroys this view; onViewCreated's restore block then runs when this fragment
     * returns.
     */
    private void startCropImageFragment(Uri imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUrl);
        bundle.putInt("shape", 0);

        CropImageFragment imageFragment = new CropImageFragment();
        imageFragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(imageFragment);
    }


    /**
     * Binds every view field; this must finish before onViewCreated attaches listeners.
     */
    private void initView(View v) {
        txCompanyNameHeader = v.findViewById(R.id.txCompanyNameHeader);
        txCompanyPhoneHeader = v.findViewById(R.id.txCompanyPhoneHeader);

        // Html.fromHtml renders the colored asterisk from stColoredStar after the required
        // headers.
        txCompanyNameHeader.setText(Html.fromHtml("Vendor Name" + stColoredStar));
        txCompanyPhoneHeader.setText(Html.fromHtml("Vendor Phone" + stColoredStar));

        layVendorDt = v.findViewById(R.id.vendor_dt_header_lay);
        layContactPersonDt = v.findViewById(R.id.contact_person_dt_header_lay);
        layBankDt = v.findViewById(R.id.bank_dt_header_lay);
        layVendorValDt = v.findViewById(R.id.venodr_dt_val_lay);
        layContactPersonValDT = v.findViewById(R.id.contact_person_dt_val_lay);
        layBankDt = v.findViewById(R.id.bank_dt_header_lay);
        layBankValDt = v.findViewById(R.id.bank_dt_val_lay);

        layPcSel = v.findViewById(R.id.pic_sel_lay);

        picPlaceholderLay = v.findViewById(R.id.pic_placeholder_lay);
        imgCompanyLogo = v.findViewById(R.id.company_logo_img);

        etCompanyName = v.findViewById(R.id.et_company_name_val);
        ccpCompanyPhone = v.findViewById(R.id.ccp);
        etCompanyPhone = v.findViewById(R.id.et_company_phone_val);
        etCompanyMail = v.findViewById(R.id.et_company_mail_val);
        etCompanyAddress = v.findViewById(R.id.et_company_address_val);
        etCity = v.findViewById(R.id.et_city_val);
        etState = v.findViewById(R.id.et_state_val);
        etCountry = v.findViewById(R.id.et_counry_val);
        ccpCountryName = v.findViewById(R.id.ccp_country);
        etPAN = v.findViewById(R.id.et_pan_val);
        etGSTIN = v.findViewById(R.id.et_gstin_val);
        etOtherID = v.findViewById(R.id.et_otherID_val);
        etAddNotes = v.findViewById(R.id.et_additional_notes_val);

        etCoPersonName = v.findViewById(R.id.et_person_name_val);
        etCoPersonPhone = v.findViewById(R.id.et_person_phone_val);
        ccpCoPersonCCP = v.findViewById(R.id.ccp_person);
        etCoPersonMail = v.findViewById(R.id.et_person_mail_val);

        etBankName = v.findViewById(R.id.et_bank_name_val);
        etBranchName = v.findViewById(R.id.et_branch_name_val);
        etAccoutNo = v.findViewById(R.id.et_account_no_val);
        etBranchCode = v.findViewById(R.id.et_branch_code_val);
        btnSave = v.findViewById(R.id.save_btn);

        imgArrow1 = v.findViewById(R.id.ic_arrow);
        imgArrow2 = v.findViewById(R.id.ic_arrow2);
        imgArrow3 = v.findViewById(R.id.ic_arrow3);

    }

    /**
     * Builds a new 0 to 100 horizontal dialog with no count text; it cannot be cancelled, so it
     * stays until the upload callbacks dismiss it.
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
     * Sets the upload percentage; it relies on showDialog having created downloadProgress first.
     */
    private void onProgressUpdate(int progress) {
        if (getActivity() != null) {
            downloadProgress.setProgress(progress);
        }
    }

    /**
     * Deletes the compressed upload files through FileUtils once the API has answered, and stops
     * if the fragment is detached partway through.
     */
    private void deleteCroppedFiles() {
        if (getActivity() != null && croppedFilesList.size() > 0) {
            FileUtils fileUtils = new FileUtils(getActivity());
            for (int i = 0; i < croppedFilesList.size(); i++) {
                if (getActivity() != null) {
                    File file = croppedFilesList.get(i);
                    fileUtils.deleteImage(file, getActivity());
                }
            }
        }
    }

    /**
     * Continues the save after the S3 transfer: on completion it stores the URL and posts, and on
     * error it posts without the new logo; in both cases the local source files are removed.
     */
    public void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // The state is compared by its name; only COMPLETED moves on, and other states
                // such as IN_PROGRESS are ignored.
                if (state.name().equals("COMPLETED")) {
                    // Rebuilds the public URL from the same folder and key used in saveData; myUri
                    // then carries it into postData as companyLogo.
                    image = s3.getResourceUrl("lssplprod/" + currentUser.getSchoolid() + "/Vendors", imageKey);
                    if (image != null) {
                        myUri = Uri.parse(image);
                        // Swaps the upload dialog for the generic wait dialog before postData
                        // shows its own.
                        MyProgressDialog.show(getActivity(), R.string.adds);

                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }

                        for (int i = 0; i < compressfilesList.size(); i++) {
                            File file = compressfilesList.get(i);
                            file.delete();
                        }

                        AppController.getInstance().setToast("Profile pic uploaded");

                        postData();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Converts bytes to a percentage, for example 150000 of 600000 bytes gives 0.25
                // times 100, which is 25; a zero total is skipped to avoid dividing by zero.
                if (bytesTotal != 0) {
                    onProgressUpdate((int) (((float) bytesCurrent / bytesTotal) * 100));
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // The vendor is still posted after a failed upload, with whatever myUri already
                // held.
                AppController.getInstance().setToast("Unable to upload vendor logo");
                if (getActivity() != null) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }

                    for (int i = 0; i < compressfilesList.size(); i++) {
                        File file = compressfilesList.get(i);
                        file.delete();
                    }
                    postData();
                }
            }
        });
    }

    /**
     * Closes any open dialog when the view goes away, for example when the crop fragment replaces
     * this one, so no window outlives its view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (optionsDilaog != null && optionsDilaog.isShowing()) {
            optionsDilaog.dismiss();
        }

        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();
        }

        MyProgressDialog.dismiss();
    }


    /**
     * Handles only "AddVendor" replies: it closes the wait dialog and deletes the compressed
     * files, then on status true shows the message and pops this screen through MainActivity; on
     * status false it shows the message if the body has one.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("AddVendor")) {
            MyProgressDialog.dismiss();
            deleteCroppedFiles();
            try {
                JSONObject mJsonObject = new JSONObject(response.toString());

                if (mJsonObject.getBoolean("status")) {
                    String message=null;
                    message = mJsonObject.getString("message");
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("AddVendor");
                    }
                }
                else {
                    MyProgressDialog.dismiss();
                    if(mJsonObject.has("message"))
                    {
                        String message = null;
                        message = mJsonObject.getString("message");
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A network failure shows the host's snackbar; a server error has its body decoded as UTF-8
     * JSON, and a 498 status goes to the host's logout call, while other statuses show the
     * message. Since the message is read before the status is tested, a body that doesn't parse or
     * has no message skips both. The wait dialog is dismissed in every case.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String result = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.getString("message");
                if (statusCode==498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }
                else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
        MyProgressDialog.dismiss();
    }
}
