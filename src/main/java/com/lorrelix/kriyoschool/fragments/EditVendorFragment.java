/*
 * Lets a user edit an existing vendor record and delete it. The form has three sections (vendor,
 * contact person, bank) and is filled from the VendorModel passed in the fragment's arguments.
 * Save runs checkValidations, then checkContactPersonValidations, then saveData, which ends in
 * postData. postData sends the form as a JSON PUT through VolleyService, and the reply comes back
 * through the IResult callbacks. A new logo can come from the gallery or the camera, goes through
 * CropImageFragment, and is held in result until saveData uploads it to S3; only after that upload
 * completes or fails does the transfer listener call postData. State shared across these steps
 * lives in fields (result, myUri, imageKey, the two file lists, the country codes), so it persists
 * while this fragment instance does, even when its view is rebuilt.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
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
import com.lorrelix.kriyoschool.models.VendorModel;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so each VolleyService built with this fragment reports back to notifySuccess
 * and notifyError. Those callbacks tell requests apart by the tag string given to tokenBase,
 * "EditVendor" or "DeleteVendor".
 */
public class EditVendorFragment extends Fragment implements IResult {

    /**
     * Arrow icons for the three collapsible sections; each is turned to 270 degrees while its
     * section is open and back to 0 when it is closed.
     */
    private ImageView imgArrow1;
    private ImageView imgArrow2;
    private ImageView imgArrow3;

    /**
     * Header rows that act as toggles, each showing or hiding the matching value layout declared
     * further down.
     */
    private LinearLayout layVendorDt;
    private LinearLayout layContactPersonDt;
    private LinearLayout layBankDt;

    /**
     * Headers of the two fields that checkValidations requires; initView appends a colored
     * asterisk to each.
     */
    private TextView txCompanyNameHeader;
    private TextView txCompanyPhoneHeader;

    private LinearLayout layVendorValDt;
    private LinearLayout layContactPersonValDT;
    private LinearLayout layBankValDt;

    private RelativeLayout layPcSel;
    private RelativeLayout picPlaceholderLay;

    private ImageView imgCompanyLogo;

    private TextInputEditText etCompanyName;
    private TextInputEditText etCompanyMail;
    private TextInputEditText etCompanyAddress;
    private TextInputEditText etCity;
    private TextInputEditText etState;
    private TextInputEditText etCountry;
    private TextInputEditText etPAN;
    private TextInputEditText etGSTIN;
    private TextInputEditText etOtherID;

    private TextInputEditText etCoPersonName;
    private TextInputEditText etCoPersonMail;

    private TextInputEditText etBankName;
    private TextInputEditText etBranchName;
    private TextInputEditText etAccoutNo;
    private TextInputEditText etBranchCode;

    /**
     * The company phone and contact person pickers supply dialing codes and decide the phone
     * length rules; ccpCountryName only feeds the country text field through its listener.
     */
    private CountryCodePicker ccpCompanyPhone;
    private CountryCodePicker ccpCountryName;
    private CountryCodePicker ccpCoPersonCCP;

    /**
     * Country name codes and country name kept on the fragment, so setInitData can reapply them to
     * the pickers and the country field each time the view is built.
     */
    private String stSelCompanyPhoneCC;
    private String stCountry;
    private String stSelCountryCC;
    private String stSelContactPersonCC;
    private TextInputEditText etCompanyPhone;
    private TextInputEditText etCoPersonPhone;

    private Button btnSave;

    /**
     * Copy of myUri taken when deletion is confirmed; notifySuccess removes that logo object from
     * S3 only after the server reports the vendor deleted.
     */
    private Uri deleteFileUri;

    private TextInputEditText etAddNotes;

    /**
     * Logo address sent as companyLogo. It starts as the vendor's stored logo and is replaced by
     * the S3 URL once a new upload completes; when it is null, the key is left out of the payload.
     */
    private Uri myUri;
    private VendorModel vendorModel;

    /**
     * HTML fragment appended to required-field headers and rendered with Html.fromHtml as a
     * colored asterisk.
     */
    private String stColoredStar = "<font color='#ff4181'>*</font>";
    private Dialog optionsDilaog;

    private Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+");

    private Userdata.Details currentUser;

    /**
     * Counter checked by setInitData. While it is 0 the form is filled from vendorModel; it is
     * then incremented, so later calls only reapply the picker codes, the country text and the
     * logo.
     */
    private int i =0;
    /**
     * Absolute path of the camera photo. Below API 29 it is set before the camera starts; from API
     * 29 it is resolved from mCapturedImageURI in onActivityResult.
     */
    private String cameraOutputPath;
    /**
     * Output location passed to the camera as EXTRA_OUTPUT: a new MediaStore Downloads row from
     * API 29, a FileProvider URI below that.
     */
    private Uri mCapturedImageURI;
    /**
     * Crop outcome stored by setImageData. A non-null value means a new logo is pending, and it
     * decides the Remove option, the image shown and whether saveData uploads before posting.
     */
    private CropImage.ActivityResult result;
    private Dialog dialog;
    private String stVendorID;
    /**
     * compressfilesList receives the on-disk crop file found through getRealPathFromURI, deleted
     * when the upload completes or fails. croppedFilesList receives the compressed copy that was
     * uploaded, deleted by deleteCroppedFiles once a server reply succeeds.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    private ArrayList<File> croppedFilesList = new ArrayList<>();

    /**
     * S3 client built in onCreate and used for the upload through transferUtility, for
     * getResourceUrl after the upload, and for deleteObject.
     */
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Object key of the latest upload; the completed callback needs it again to build the resource
     * URL.
     */
    private String imageKey;
    private String image;
    /**
     * Time of the last accepted Save click in milliseconds. It starts at 0, so the first click
     * always passes the 10 second check.
     */
    private long buttonClickedTime;
    /**
     * Horizontal upload progress dialog created by showDialog; onProgressUpdate writes to it, so
     * showDialog has to run first.
     */
    private ProgressDialog downloadProgress;

    public EditVendorFragment() {

    }


    /**
     * Builds the S3 client and TransferUtility before any view exists, because saveData and
     * deletePicFromS3 depend on them. When arguments exist they must hold a VendorModel under
     * "vendorDetails"; its id becomes stVendorID, the path suffix of both the edit and the delete
     * requests. Without arguments, vendorModel stays null and setInitData leaves the form blank.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called, which is where the delete action is
        // shown.
        setHasOptionsMenu(true);
        s3 = new AWSUtility().credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();
        // School details supply the S3 folder (school id) and the staff fields in both payloads.
        currentUser = new Shared().getCurrentSchool(getActivity());
        Bundle mBundle = this.getArguments();
        if (mBundle != null) {
            vendorModel = mBundle.getParcelable("vendorDetails");
            stVendorID = vendorModel.get_id();
        }

    }

    /**
     * Only inflates the layout; view lookups and listeners are set in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_add_vendor_lay, container, false);
    }

    /**
     * Locks portrait, pans instead of resizing for the keyboard, locks the drawer and sets the
     * title on MainActivity, then wires every field. setInitData runs after the section, field and
     * phone-picker listeners are attached but before the country-name listener. Any change
     * setInitData makes to ccpCountryName therefore happens before that listener exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).center_title1.setText(R.string.edit_vendor_title);

        }

        initView(view);

        // The three toggles share one rule: VISIBLE becomes GONE with the arrow at 0 degrees, and
        // any other visibility becomes VISIBLE with the arrow at 270.
        layVendorDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layVendorValDt.getVisibility() == View.VISIBLE) {
                    layVendorValDt.setVisibility(View.GONE);
                    imgArrow1.setRotation(0);
                } else {
                    layVendorValDt.setVisibility(View.VISIBLE);
                    imgArrow1.setRotation(270);
                }

            }
        });
        layContactPersonDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layContactPersonValDT.getVisibility() == View.VISIBLE) {
                    layContactPersonValDT.setVisibility(View.GONE);
                    imgArrow2.setRotation(0);
                } else {
                    layContactPersonValDT.setVisibility(View.VISIBLE);
                    imgArrow2.setRotation(270);
                }

            }
        });
        layBankDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layBankValDt.getVisibility() == View.VISIBLE) {
                    layBankValDt.setVisibility(View.GONE);
                    imgArrow3.setRotation(0);
                } else {
                    layBankValDt.setVisibility(View.VISIBLE);
                    imgArrow3.setRotation(270);
                }
            }
        });
        // Each touch listener turns the cursor and focusability back on when the finger lifts,
        // undoing the cursor hiding done by the previous field's editor action. Returning false
        // lets the EditText still handle the touch itself, placing the cursor and taking focus.
        etCompanyName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etCompanyName.setCursorVisible(true);
                    etCompanyName.setFocusable(true);
                    etCompanyName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        // The editor-action listeners form a chain through the form: on the matching IME action
        // the current field hides its cursor and the next one shows it. Returning false keeps the
        // keyboard's default handling of the action, such as moving focus.
        etCompanyName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etCompanyName.setCursorVisible(false);
                    etCompanyPhone.setCursorVisible(true);
                }
                return false;
            }
        });
        // Keeps stSelCompanyPhoneCC current and sets the phone field's maximum length from the
        // chosen country: 10 characters for IN or US, 12 for any other code. checkValidations adds
        // an exact-10, no-leading-zero rule only for IN and US.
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

        etCompanyPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etCompanyPhone.setCursorVisible(true);
                    etCompanyPhone.setFocusable(true);
                    etCompanyPhone.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etCompanyPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etCompanyPhone.setCursorVisible(false);
                    etCompanyMail.setCursorVisible(true);
                }
                return false;
            }
        });

        etCompanyMail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etCompanyMail.setCursorVisible(true);
                    etCompanyMail.setFocusable(true);
                    etCompanyMail.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etCompanyMail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etCompanyMail.setCursorVisible(false);
                    etCompanyAddress.setCursorVisible(true);
                }
                return false;
            }
        });

        etCompanyAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etCompanyAddress.setCursorVisible(true);
                    etCompanyAddress.setFocusable(true);
                    etCompanyAddress.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etCompanyAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etCompanyAddress.setCursorVisible(false);
                    etCity.setCursorVisible(true);
                }
                return false;
            }
        });

        etCity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etCity.setCursorVisible(true);
                    etCity.setFocusable(true);
                    etCity.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etCity.setCursorVisible(false);
                    etState.setCursorVisible(true);
                }
                return false;
            }
        });

        etState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etState.setCursorVisible(true);
                    etState.setFocusable(true);
                    etState.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etState.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // State is the last address field, so DONE here opens the country picker instead
                // of moving to a text field; the chosen country reaches etCountry through
                // ccpCountryName's listener.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    etState.setCursorVisible(false);
                    ccpCountryName.launchCountrySelectionDialog();
                }
                return false;
            }
        });

        // The country field is filled from the picker, and tapping it opens the same selection
        // dialog.
        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccpCountryName.launchCountrySelectionDialog();

            }
        });

        // Only shows the contact name cursor; the country field's cursor is left as it is.
        etCountry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etCoPersonName.setCursorVisible(true);
                }
                return false;
            }
        });

        etCoPersonName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etCoPersonName.setCursorVisible(true);
                    etCoPersonName.setFocusable(true);
                    etCoPersonName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etCoPersonName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike its neighbours, this field reacts to IME_ACTION_DONE rather than NEXT
                // before passing the cursor to the contact phone field.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    etCoPersonName.setCursorVisible(false);
                    etCoPersonPhone.setCursorVisible(true);
                }
                return false;
            }
        });
        // Applies the same 10 or 12 length rule to the contact person's phone and records the
        // choice in stSelContactPersonCC.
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

        etCoPersonPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etCoPersonPhone.setCursorVisible(true);
                    etCoPersonPhone.setFocusable(true);
                    etCoPersonPhone.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etCoPersonPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etCoPersonPhone.setCursorVisible(false);
                    etCoPersonMail.setCursorVisible(true);
                }
                return false;
            }
        });
        etCoPersonMail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etCoPersonMail.setCursorVisible(true);
                    etCoPersonMail.setFocusable(true);
                    etCoPersonMail.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etCoPersonMail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {

                    etCoPersonMail.setCursorVisible(false);
                    etBankName.setCursorVisible(true);
                }
                return false;
            }
        });

        etBankName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etBankName.setCursorVisible(true);
                    etBankName.setFocusable(true);
                    etBankName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etBankName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {

                    etBankName.setCursorVisible(false);
                    etBranchName.setCursorVisible(true);
                }
                return false;
            }
        });
        etBranchName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etBranchName.setCursorVisible(true);
                    etBranchName.setFocusable(true);
                    etBranchName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etBranchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {

                    etBranchName.setCursorVisible(false);
                    etAccoutNo.setCursorVisible(true);
                }
                return false;
            }
        });
        etAccoutNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etAccoutNo.setCursorVisible(true);
                    etAccoutNo.setFocusable(true);
                    etAccoutNo.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etAccoutNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {

                    etAccoutNo.setCursorVisible(false);
                    etBranchCode.setCursorVisible(true);
                }
                return false;
            }
        });
        etBranchCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    etBranchCode.setCursorVisible(true);
                    etBranchCode.setFocusable(true);
                    etBranchCode.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etBranchCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE on the last bank field hides the keyboard and starts the same validation
                // and save chain as the Save button, but without its 10 second click check.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    etBranchCode.setCursorVisible(false);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                    }
                    checkValidations();
                }
                return false;
            }
        });

        // Opens the gallery, camera or remove chooser for the logo.
        picPlaceholderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    openPhotoSelPopup();
                }

            }
        });

        // On the first call this fills the form from vendorModel; on every call it reapplies the
        // saved picker codes, the country text and the logo.
        setInitData();

        // Records the visible country name, shown in etCountry, and its name code, which
        // setInitData reapplies to the picker.
        ccpCountryName.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                etCountry.setText(ccpCountryName.getSelectedCountryName());
                stCountry = ccpCountryName.getSelectedCountryName();
                stSelCountryCC = ccpCountryName.getSelectedCountryNameCode();

            }
        });
        /* Vendors Edit */
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 10000 ms of the last accepted one. For example, a click 4 s
                // after an accepted click does nothing, while one 11 s after is accepted and
                // restarts the window.
                if (new Date().getTime() - buttonClickedTime > 10000) {
                    buttonClickedTime = new Date().getTime();
                    AppController.getInstance().trackEvent("Post New Vendor");
                    checkValidations();
                }
            }
        });


    }

    /**
     * Model values are copied only when they are non-null and non-empty, so a blank value leaves
     * the layout's default in place. The logo shown comes from result when a crop is pending,
     * otherwise from myUri. With neither, String.valueOf produces the text "null", which
     * setImageCircle receives along with the default drawable.
     */
    private void setInitData() {
        if (vendorModel != null) {
            if (i == 0) {
                // A stored logo address is kept in myUri, so postData sends it again unless a new
                // upload replaces it; without one, the default vendor image is shown.
                if (vendorModel.getCompanyLogo() != null && !vendorModel.getCompanyLogo().isEmpty()) {
                    myUri = Uri.parse(vendorModel.getCompanyLogo());
                } else {
                    imgCompanyLogo.setImageResource(R.drawable.ic_vendor_defalut);

                }

                if (vendorModel.getCompanyName() != null && !vendorModel.getCompanyName().isEmpty()) {
                    etCompanyName.setText(vendorModel.getCompanyName());
                }
                if (vendorModel.getCompanyPhone() != null && !vendorModel.getCompanyPhone().isEmpty()) {
                    etCompanyPhone.setText(vendorModel.getCompanyPhone());
                }
                // Only checked for null, so an empty code is still stored and later passed to
                // setCountryForNameCode.
                if (vendorModel.getCompanyCountryCode() != null) {
                    stSelCompanyPhoneCC = vendorModel.getCompanyCountryCode();
                }
                if (vendorModel.getCompanyEmail() != null && !vendorModel.getCompanyEmail().isEmpty()) {
                    etCompanyMail.setText(vendorModel.getCompanyEmail());
                }
                if (vendorModel.getCompanyAddress() != null && !vendorModel.getCompanyAddress().isEmpty()) {
                    etCompanyAddress.setText(vendorModel.getCompanyAddress());
                }
                if (vendorModel.getCity() != null && !vendorModel.getCity().isEmpty()) {
                    etCity.setText(vendorModel.getCity());
                }
                if (vendorModel.getState() != null && !vendorModel.getState().isEmpty()) {
                    etState.setText(vendorModel.getState());
                }
                // The country is stored in stCountry rather than written into etCountry directly;
                // the block below writes it to the field on every call.
                if (vendorModel.getCountry() != null && !vendorModel.getCountry().isEmpty()) {
                    stCountry = vendorModel.getCountry();
                }

                /* PAN, other and GSTIN*/
                if (vendorModel.getPANno() != null && !vendorModel.getPANno().isEmpty()) {
                    etPAN.setText(vendorModel.getPANno());
                }
                if (vendorModel.getGSTINno() != null && !vendorModel.getGSTINno().isEmpty()) {
                    etGSTIN.setText(vendorModel.getGSTINno());
                }
                if (vendorModel.getOtherId() != null && !vendorModel.getOtherId().isEmpty()) {
                    etOtherID.setText(vendorModel.getOtherId());
                }

                /* Add notes */
                if (vendorModel.getAdditionalNotes() != null && !vendorModel.getAdditionalNotes().isEmpty()) {
                    etAddNotes.setText(vendorModel.getAdditionalNotes());
                }

                if (vendorModel.getName() != null && !vendorModel.getName().isEmpty()) {
                    etCoPersonName.setText(vendorModel.getName());
                }
                if (vendorModel.getMobile() != null && !vendorModel.getMobile().isEmpty()) {
                    etCoPersonPhone.setText(vendorModel.getMobile());
                }
                if (vendorModel.getCountryCode() != null) {
                    stSelContactPersonCC = vendorModel.getCountryCode();
                }
                if (vendorModel.getEmail() != null && !vendorModel.getEmail().isEmpty()) {
                    etCoPersonMail.setText(vendorModel.getEmail());
                }
                if (vendorModel.getBankName() != null && !vendorModel.getBankName().isEmpty()) {
                    etBankName.setText(vendorModel.getBankName());
                }

                if (vendorModel.getBranchName() != null && !vendorModel.getBranchName().isEmpty()) {
                    etBranchName.setText(vendorModel.getBranchName());
                }
                if (vendorModel.getAccountNumber() != null && !vendorModel.getAccountNumber().isEmpty()) {
                    etAccoutNo.setText(vendorModel.getAccountNumber());
                }
                if (vendorModel.getBranchCode() != null && !vendorModel.getBranchCode().isEmpty()) {
                    etBranchCode.setText(vendorModel.getBranchCode());
                }
            // Marks the model as applied, so later calls skip the copy above.
            i++;
            }
            // Runs on every call, restoring the pickers and the country field from this fragment's
            // fields after the view is rebuilt.
            if (stSelCompanyPhoneCC!=null){
                ccpCompanyPhone.setCountryForNameCode(stSelCompanyPhoneCC);
            }
            if (stCountry != null) {
                etCountry.setText(stCountry);
            }
            if (stSelContactPersonCC!=null){
                ccpCoPersonCCP.setCountryForNameCode(stSelContactPersonCC);
            }
            // A pending crop takes priority over the saved logo address.
            if (result != null) {
                AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.ic_vendor_defalut, imgCompanyLogo, 120, 120);

            } else {
                /* company logo set */
                AppController.getInstance().setImageCircle(String.valueOf(myUri), R.drawable.ic_vendor_defalut, imgCompanyLogo, 120, 120);
            }


            // stSelCountryCC is set only by the country picker listener, so on the first call it
            // is null and the picker keeps whatever the layout gives it.
            if (stSelCountryCC != null) {
                ccpCountryName.setCountryForNameCode(stSelCountryCC);
            }
        }

    }

    /**
     * Looks up every view in the inflated layout. It must run before any listener is attached or
     * setInitData is called, because both use these fields.
     */
    private void initView(@NonNull View v) {
        txCompanyNameHeader = v.findViewById(R.id.txCompanyNameHeader);
        txCompanyPhoneHeader = v.findViewById(R.id.txCompanyPhoneHeader);

        // The asterisk marks the two fields that checkValidations requires: vendor name and vendor
        // phone.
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

        etCoPersonName=v.findViewById(R.id.et_person_name_val);
        etCoPersonPhone =v.findViewById(R.id.et_person_phone_val);
        ccpCoPersonCCP =v.findViewById(R.id.ccp_person);
        etCoPersonMail =v.findViewById(R.id.et_person_mail_val);

        etBankName=v.findViewById(R.id.et_bank_name_val);
        etBranchName=v.findViewById(R.id.et_branch_name_val);
        etAccoutNo=v.findViewById(R.id.et_account_no_val);
        etBranchCode=v.findViewById(R.id.et_branch_code_val);

        btnSave=v.findViewById(R.id.save_btn);

        imgArrow1=v.findViewById(R.id.ic_arrow);
        imgArrow2=v.findViewById(R.id.ic_arrow2);
        imgArrow3=v.findViewById(R.id.ic_arrow3);
    }

    /**
     * Builds a new chooser dialog on each call and keeps it in optionsDilaog so onDestroyView can
     * dismiss it. Each option dismisses the dialog before acting.
     */
    private void openPhotoSelPopup() {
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

            LinearLayout layGallery = optionsDilaog.findViewById(R.id.attach_gallery_lay);
            LinearLayout layCamera = optionsDilaog.findViewById(R.id.attach_camera_lay);
            LinearLayout layRemove = optionsDilaog.findViewById(R.id.attach_remove_lay);

            // Remove is offered only while a crop result is pending.
            if (result == null) {
                layRemove.setVisibility(View.GONE);
                layRemove.setVisibility(View.GONE);

            } else {
                layRemove.setVisibility(View.VISIBLE);
                layRemove.setVisibility(View.VISIBLE);

            }

            layGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();

                    /* Pick image from gallery */
                    goToPickImageFromGallery();
                }
            });

            layCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDilaog.dismiss();
                    /* Capture image with camera */
                    goToCaptureImageFromCamera();
                }
            });

            layRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    // Discards the pending crop and shows the default image. myUri is left as it
                    // is, so a logo already stored for the vendor is still sent as companyLogo on
                    // save.
                    result = null;
                    imgCompanyLogo.setImageResource(R.drawable.ic_vendor_defalut);

                }
            });

            // Skips showing the dialog when the activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                optionsDilaog.show();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. The name must be non-empty,
     * measured untrimmed, so spaces alone pass. The phone must be non-empty after trimming. For IN
     * or US the trimmed phone must be exactly 10 characters and not start with 0: 9876543210
     * passes, while 0987654321 and 987654321 fail. Other countries get no length check here. The
     * company email is optional but must match the pattern when given. Success moves on to the
     * contact person checks.
     */
    private void checkValidations(){
        if (etCompanyName.getText().toString().length()>0){
            if (etCompanyPhone.getText().toString().trim().length()==0){
                AppController.getInstance().setToast("Enter a company Phone");
            }else{
                if (ccpCompanyPhone.getSelectedCountryNameCode().equals("IN") || ccpCompanyPhone.getSelectedCountryNameCode().equals("US")) {
                    if (etCompanyPhone.getText().toString().trim().length()!=10 || etCompanyPhone.getText().toString().trim().startsWith("0")) {
                        AppController.getInstance().setToast("Enter a valid company Phone");
                    }else{
                        if (etCompanyMail.getText().toString().trim().length()>0){
                            if (checkEmail(etCompanyMail.getText().toString())) {
                                checkContactPersonValidations();
                            } else {
                                AppController.getInstance().setToast("Enter a valid company email address");
                            }
                        }else{
                            checkContactPersonValidations();
                        }
                    }
                }else {
                    if (etCompanyMail.getText().toString().trim().length()>0){
                        if (checkEmail(etCompanyMail.getText().toString())) {
                            checkContactPersonValidations();
                        } else {
                            AppController.getInstance().setToast("Enter a valid company email address");
                        }
                    }else{
                        checkContactPersonValidations();
                    }

                }
            }
        }else{
            AppController.getInstance().setToast("Enter company name");
        }
    }
    /**
     * Every contact person field is optional. A phone, if entered, must follow the IN/US rule of
     * exactly 10 characters without a leading 0, and an email, if entered, must match the pattern.
     * Any combination that passes reaches saveData, and each failure shows its own toast and stops
     * there.
     */
    private void checkContactPersonValidations() {
        if (etCoPersonPhone.getText().toString().trim().length()>0){
            if (ccpCoPersonCCP.getSelectedCountryNameCode().equals("IN") || ccpCoPersonCCP.getSelectedCountryNameCode().equals("US")) {
                if (etCoPersonPhone.getText().toString().trim().length()!=10 || etCoPersonPhone.getText().toString().trim().startsWith("0") ) {
                    AppController.getInstance().setToast("Enter a valid contact person's phone");
                }else{
                    if (etCoPersonMail.getText().toString().trim().length()>0){
                        if (checkEmail(etCoPersonMail.getText().toString())) {
                            saveData();
                        } else {
                            AppController.getInstance().setToast("Enter a valid contact person's email address");
                        }
                    }else{
                        saveData();
                    }

                }
            }else{
                if (etCoPersonMail.getText().toString().trim().length()>0){
                    if (checkEmail(etCoPersonMail.getText().toString())) {
                        saveData();
                    } else {
                        AppController.getInstance().setToast("Enter a valid contact person's email address");
                    }
                }else{
                    saveData();
                }

            }
        }else{
            if (etCoPersonMail.getText().toString().trim().length()>0){
                if (checkEmail(etCoPersonMail.getText().toString())) {
                    saveData();
                } else {
                    AppController.getInstance().setToast("Enter a valid contact person's email address");
                }
            }else{
                saveData();
            }
        }
    }

    /**
     * With no pending crop this posts at once. With a pending crop it compresses the image,
     * uploads it and leaves postData to the transfer listener. Both file lists are cleared first,
     * so later deletions only touch files from this save.
     */
    private void saveData() {
        compressfilesList.clear();
        croppedFilesList.clear();

        if (result != null) {
            FileUtils fileUtils = new FileUtils(getActivity());
            // compressImage receives the crop URI with size arguments 300 and 300 and returns the
            // compressed file's path; a null path sends the code to the else branch.
            // getRealPathFromURI maps the same URI to the crop file on disk.
            String compressPath = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            String originalpath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));
            File filecomp = new File(originalpath);
            // The uncompressed crop file is queued for deletion once the upload completes or
            // fails.
            if (filecomp.exists()) {
                /* Compress files list */
                compressfilesList.add(filecomp);
            }
            if (compressPath != null) {
                Uri imageuri = Uri.parse(compressPath);
                String name = imageuri.getLastPathSegment();
                // The key is "and_" plus the current epoch milliseconds plus the URL-encoded file
                // name. For example, time 12345 and name "my logo.jpg" give
                // "and_12345my+logo.jpg". The timestamp makes repeated uploads of one name differ
                // unless they fall in the same millisecond.
                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(name);
                File newFile = new File(compressPath);

                // Uploads into the school's Vendors folder, passing that folder path where
                // TransferUtility takes the bucket name; deletePicFromS3 later splits a URL back
                // into the same folder and key.
                TransferObserver observer = transferUtility.upload("lssplprod/" + currentUser.getSchoolid() + "/Vendors", imageKey, newFile);

                // showDialog must come before onProgressUpdate because it creates
                // downloadProgress.
                showDialog();
                onProgressUpdate(1);

                /* Cropped files list */
                croppedFilesList.add(newFile);
                // The listener is attached right after the upload starts; from here
                // transferObserverListener carries the save forward.
                transferObserverListener(observer);
            } else {
                // Without a compressed file no logo is uploaded, but the edit is still posted with
                // whatever myUri already holds.
                AppController.getInstance().setToast("Unable to upload profile pic");

                if (getActivity() != null) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        compressfilesList.get(i).delete();
                    }

                    postData();
                }
            }
        } else {
            postData();
        }

    }

    /**
     * Builds the full vendor object from the current field values, trimmed except for the
     * additional notes, and sends it as a PUT tagged "EditVendor" with the user's token. The reply
     * arrives in notifySuccess or notifyError. The wait dialog opened first is closed by those
     * callbacks, or here when offline.
     */
    private void postData() {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        JSONObject payloadobj = new JSONObject();
            try {
                payloadobj.put("companyName", etCompanyName.getText().toString().trim());
                if (myUri != null) {
                    payloadobj.put("companyLogo", String.valueOf(myUri));

                } else {
                    // JSONObject.put with a null value removes the key, so with no logo
                    // companyLogo is left out rather than sent as JSON null.
                    payloadobj.put("companyLogo", null);

                }
                payloadobj.put("companyEmail", etCompanyMail.getText().toString().trim());
                payloadobj.put("companyAddress", etCompanyAddress.getText().toString().trim());
                payloadobj.put("companyPhone", etCompanyPhone.getText().toString().trim());
                // Each phone is sent with two values from its picker: the dialing code with a plus
                // sign and the country name code.
                payloadobj.put("companyCountryCode", ccpCompanyPhone.getSelectedCountryCodeWithPlus());
                payloadobj.put("companycountry_name_code", ccpCompanyPhone.getSelectedCountryNameCode());

                payloadobj.put("city", etCity.getText().toString().trim());
                payloadobj.put("state", etState.getText().toString().trim());
                payloadobj.put("country", etCountry.getText().toString().trim());

                payloadobj.put("PANno", etPAN.getText().toString().trim());
                payloadobj.put("OtherId", etOtherID.getText().toString().trim());
                payloadobj.put("GSTINno", etGSTIN.getText().toString().trim());

                payloadobj.put("name", etCoPersonName.getText().toString().trim());
                payloadobj.put("email", etCoPersonMail.getText().toString().trim());
                payloadobj.put("mobile", etCoPersonPhone.getText().toString().trim());
                payloadobj.put("countryCode", ccpCoPersonCCP.getSelectedCountryCodeWithPlus());
                payloadobj.put("country_name_code", ccpCoPersonCCP.getSelectedCountryNameCode());
                payloadobj.put("BankName", etBankName.getText().toString().trim());

                payloadobj.put("BranchName", etBranchName.getText().toString().trim());

                payloadobj.put("AccountNumber", etAccoutNo.getText().toString().trim());
                payloadobj.put("BranchCode", etBranchCode.getText().toString().trim());

                // Ties the vendor to the current school and records the staff member making the
                // edit.
                payloadobj.put("type", "School");
                payloadobj.put("typeId", currentUser.getSchoolid());
                payloadobj.put("staffName", currentUser.getFirstname());
                payloadobj.put("staffID", currentUser.get_id());

                payloadobj.put("additionalInfo",etAddNotes.getText().toString());

                // The request is sent only when there is a connection and the fragment is
                // attached. Offline with an activity, the snackbar replaces the wait dialog;
                // offline without one, only a toast is shown.
                if (AppController.getInstance().haveNetworkConnection()) {
                    if (getActivity() != null) {
                        Userdata userdata = new Shared().getuserData(getActivity());
                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(Request.Method.PUT, "https://api.vendors.example/Prod/api/EditVendor/" + stVendorID, payloadobj, "EditVendor",userdata.getToken());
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
                // Any failure while building or sending the payload is only printed.
                e.printStackTrace();
            }

    }

    /**
     * Whole-string match, so surrounding spaces make an address fail; callers trim only for the
     * emptiness check and pass the untrimmed text here.
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Asks for image read permission before opening the picker: READ_MEDIA_IMAGES from API 33,
     * READ_EXTERNAL_STORAGE from 23 to 32, and nothing below 23. Once permission is granted under
     * request code 101, it launches the app's own image-pick action with request code 1;
     * onActivityResult expects the chosen path back in the "selImage" extra. A denial does
     * nothing.
     */
    private void goToPickImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (requestCode == 101) {
                            Intent mediaImageIntent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(mediaImageIntent, 1);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });

            } else {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (requestCode == 101) {
                            Intent mediaImageIntent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(mediaImageIntent, 1);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            }
        } else {
            Intent mediaImageIntent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
            startActivityForResult(mediaImageIntent, 1);
        }
    }

    /* OnCameraClick */
    private void goToCaptureImageFromCamera() {
        // Prepares a place for the full-size photo and starts the camera with request code 0. From
        // API 29 the photo gets a new MediaStore Downloads entry (a millisecond-stamped name, JPEG
        // type, a subfolder of Downloads) whose content URI is passed to the camera. From 23 to 28
        // a file is created in the same public folder, its path kept in cameraOutputPath and
        // shared through FileProvider. Permissions are requested under code 100 first, except
        // below 23.
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    /* Android-13 */
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requestCode) {
                            if (requestCode == 100) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentResolver resolver = getActivity().getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                String fileName = "K_Img_" + new Date().getTime() + ".jpg";
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                // The new row's URI is what onActivityResult later turns back into
                                // a file path.
                                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                // Lets the camera app write into the URI it was given.
                                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // startActivityForResult throws when no app handles
                                // ACTION_IMAGE_CAPTURE; that failure is only printed.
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
                    /* Android 10 to 12: scoped storage, the photo goes into the shared Downloads collection */
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requestCode) {
                            if (requestCode == 100) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentResolver resolver = getActivity().getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                String fileName = "K_Img_" + new Date().getTime() + ".jpg";
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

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

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /* Android 6 to 9 */
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (requestCode == 100) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File photo = null;
                            // mkdirs on both levels ensures the target folder exists; it returns
                            // false without throwing when the folder already exists.
                            File externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File customDir = new File(externalStorageDirectory.getAbsolutePath(), "Kriyo");
                            customDir.mkdirs();
                            String fileName = "K_Img_" + new Date().getTime() + ".jpg";
                            File outFile = new File(customDir.getAbsolutePath(), "KriyoImages");
                            if (!outFile.exists()) {
                                outFile.mkdirs();
                            }
                            photo = new File(outFile, fileName);
                            // Stored now, because below API 29 onActivityResult uses this path
                            // directly to scan and crop the photo.
                            cameraOutputPath = photo.getAbsolutePath();
                            // getUriForFile needs an authority whose provider covers this path, or
                            // it throws IllegalArgumentException.
                            mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", photo);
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
                File photo = null;
                File externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File customDir = new File(externalStorageDirectory.getAbsolutePath(), "Kriyo");
                customDir.mkdirs();
                String fileName = "K_Img_" + new Date().getTime() + ".jpg";
                File outFile = new File(customDir.getAbsolutePath(), "KriyoImages");
                if (!outFile.exists()) {
                    outFile.mkdirs();
                }
                photo = new File(outFile, fileName);
                cameraOutputPath = photo.getAbsolutePath();
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", photo);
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

    /**
     * Routes picker and camera results to the crop screen, and ignores cancelled results. Request
     * 1 expects a non-null intent carrying a "selImage" path. Request 0 relies on fields set
     * before the camera started, because a capture given EXTRA_OUTPUT writes the photo to that
     * location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 1) {
            String imgPath = data.getStringExtra("selImage");
            Uri media = Uri.fromFile(new File(imgPath));
            startCropImageFragment(media);
        } else if (requestCode == 0) {
            // From API 29 the photo was written through a content URI, so its file path is
            // resolved here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                String captureImagePath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                cameraOutputPath = captureImagePath;
            }
            // The media scanner is told about the photo before it is handed to the crop screen.
            if (cameraOutputPath != null) {
                scanFile();
                Uri media = Uri.fromFile(new File(cameraOutputPath));
                startCropImageFragment(media);
            }
        }
    }

    /**
     * Public entry point for a finished crop. CropImage.getActivityResult reads the result from
     * the intent, result keeps it for saveData and the chooser, and the image is shown with size
     * arguments 120 and 120. A null intent leaves any earlier result in place, and requestCode is
     * not used.
     */
    public void setImageData(Intent data, int requestCode) {
        if (data != null) {
            result = CropImage.getActivityResult(data);
            if (result.getUri() != null) {
                AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.ic_vendor_defalut, imgCompanyLogo, 120, 120);
            }
        }
    }


    /**
     * Passes cameraOutputPath to the media scanner; the completion callback does nothing.
     */
    private void scanFile() {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Opens CropImageFragment with the source URI under "CROP_IMAGE_EXTRA_SOURCE" and "shape" set
     * to 0, swapping it in through MainActivity.replaceFragment.
     */
    private void startCropImageFragment(Uri imageUri) {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
        mBundle.putInt("shape",0);

        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.setArguments(mBundle);
        ((MainActivity) getActivity()).replaceFragment(cropImageFragment);


    }

    /**
     * Upload dialog on a 0 to 100 scale. A null number format hides the count text, and the dialog
     * cannot be cancelled, so it stays up until the transfer listener, saveData or onDestroyView
     * dismisses it.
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
     * val is a percentage from 0 to 100, matching the maximum set in showDialog.
     */
    private void onProgressUpdate(int val) {
        if (getActivity() != null) {
            downloadProgress.setProgress(val);
        }
    }

    /**
     * Deletes the compressed logo copies queued by saveData through FileUtils.deleteImage;
     * notifySuccess calls it for either request tag, and it acts only while the fragment is
     * attached.
     */
    private void deleteCroppedFiles() {
        if (getActivity() != null) {
            if (croppedFilesList.size() > 0) {
                FileUtils fileUtils = new FileUtils(getActivity());
                /* Delete Cropped Image files */
                for (int i = 0; i < croppedFilesList.size(); i++) {
                    if (getActivity() != null) {
                        fileUtils.deleteImage(croppedFilesList.get(i), getActivity());
                    }
                }
            }

        }

    }


    /**
     * Carries a logo save forward from the upload's callbacks. On COMPLETED it looks up the
     * object's URL, stores it in myUri, deletes the uncompressed crop and posts the form. On error
     * it deletes the same files and posts anyway, so the other edits are saved with the previous
     * logo address. Other states, such as a paused or cancelled transfer, trigger nothing here.
     */
    public void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Compares the state's enum name as text; WAITING, IN_PROGRESS and every other
                // state fall through.
                if (state.name().equals("COMPLETED")) {
                    // Uses the same folder and key as the upload; the resulting URL is what
                    // deletePicFromS3 later parses.
                    image = s3.getResourceUrl("lssplprod/" + currentUser.getSchoolid() + "/Vendors", imageKey);
                    if (image != null) {
                        myUri = Uri.parse(image);
                        // Switches from the upload bar to the shared wait dialog before posting.
                        MyProgressDialog.show(getActivity(), R.string.adds);
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int i = 0; i < compressfilesList.size(); i++) {
                            compressfilesList.get(i).delete();
                        }

                        AppController.getInstance().setToast("Profile pic uploaded");
                        postData();
                    }

                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Skips reports whose total is 0. Otherwise, for example, 512 of 2048 bytes gives
                // 25.0, truncated to 25.
                if (0 != bytesTotal) {
                    float percentage = (((float) bytesCurrent / (float) bytesTotal) * (float) (100));
                    int perc = (int) percentage;
                    onProgressUpdate(perc);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // The form is still posted after a failed upload, without a new logo.
                AppController.getInstance().setToast("Unable to upload company logo");
                if (getActivity() != null) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        compressfilesList.get(i).delete();
                    }

                    postData();
                }

            }

        });
    }

    /**
     * Closes any chooser, upload or wait dialog still showing when the view goes away, so none
     * stays attached to a window the fragment no longer shows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (optionsDilaog != null) {
            if (optionsDilaog.isShowing()) {
                optionsDilaog.dismiss();
            }
        }
        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();
        }
        MyProgressDialog.dismiss();
    }


    /**
     * Handles both request tags. On any reply it closes the wait dialog and deletes the queued
     * compressed files. When "status" is true, it toasts the server message and pops the back
     * stack through MainActivity; for a delete it also removes the logo object from S3 if a logo
     * address was captured at confirmation. When status is false, only the message is shown, if
     * present, and the screen stays open. A reply without a "status" boolean throws JSONException,
     * which is only printed.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("EditVendor") || requestType.equals("DeleteVendor")) {
            MyProgressDialog.dismiss();
            deleteCroppedFiles();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // A false status keeps the user on the form, so the entered values can be
                    // corrected and saved again.
                    if (jsonObject.getBoolean("status")) {
                        if (requestType.equals("DeleteVendor")){
                            if (deleteFileUri!=null){
                                deletePicFromS3(deleteFileUri);
                            }
                        }
                        String msg = jsonObject.getString("message");
                        if (msg != null) {
                            AppController.getInstance().setToast(msg);

                        }
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).safelyPopUpTransact("EditVendor");
                        }
                    } else {
                        MyProgressDialog.dismiss();
                        if (jsonObject.has("message")) {
                            String msg = jsonObject.getString("message");
                            if (msg != null) {
                                AppController.getInstance().setToast(msg);

                            }
                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
        }
    }

    /**
     * NetworkError shows MainActivity's snackbar. ServerError reads the body as UTF-8 JSON: status
     * 498 calls calAPILogout, and any other status toasts the "message" field. A body that is not
     * JSON or lacks a message is ignored. Other error types only reach the final dismiss.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }

        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;

                JSONObject jsonObject = new JSONObject(responseBody);
                String msgs = jsonObject.getString("message");
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }

                } else if (msgs != null) {
                    AppController.getInstance().setToast(msgs);
                }

            } catch (JSONException e) {

            } catch (UnsupportedEncodingException e) {

            }
        }
        // Runs for every error type, so the wait dialog is closed after any failed request.
        MyProgressDialog.dismiss();

    }

    /**
     * Makes the delete item visible each time the menu is prepared and attaches the click handler
     * to its action view, so the item needs an action layout. A tap opens the confirmation dialog.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_delete_);
        item.setVisible(true);

        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteAlertPopup();
            }
        });
    }

    /* Delete confirmation popup */
    private void openDeleteAlertPopup() {
        // Builds a new centered confirmation dialog on each call and keeps it in dialog. buttonok
        // confirms the deletion, and buttonexit only closes the dialog.
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());

            dialog.setContentView(R.layout.alert_delete_program);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout (WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button useCameraBtn = dialog.findViewById(R.id.buttonok);
            Button useGallery = dialog.findViewById(R.id.buttonexit);
            TextView txView = dialog.findViewById(R.id.txview);


            txView.setText("Vendor would be deleted permanently");



            useCameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures the current logo address before the request, because notifySuccess
                    // needs it after the reply. With no logo, deleteFileUri keeps its earlier
                    // value, which is null unless an earlier confirmation set it.
                    if (myUri!=null){
                        deleteFileUri=myUri;
                    }
                    if (dialog != null) {
                        dialog.dismiss();

                    }
                    deleteVendor();


                }
            });
            useGallery.setOnClickListener(new View.OnClickListener() {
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
    }
    /**
     * Splits the logo URL's path into the folder and key used at upload. For example,
     * "/folder/42/Vendors/and_1a.jpg" gives folder "folder/42/Vendors" and key "and_1a.jpg". The
     * path needs a slash after its leading one, or substring(0, -1) throws. The delete runs on a
     * plain thread and reports no result back to the screen.
     */
    private void deletePicFromS3(Uri deleteUri) {
        if (deleteUri!=null)
        {
            String fullPath = deleteUri.getPath();
            fullPath = fullPath.substring(1, deleteUri.getPath().length());

            String parentPath = fullPath.substring(0, fullPath.lastIndexOf('/')); // bucket path
            String fileName = fullPath.substring(fullPath.lastIndexOf('/') + 1); // object key

            // deleteObject is a blocking network call, so it runs on a background thread.
            new Thread(() -> {
                try {

                    // Service-side and client-side errors, such as no connectivity, are caught and
                    // logged.
                    s3.deleteObject(parentPath, fileName);

                } catch (AmazonServiceException e) {

                    System.err.println(e.getErrorMessage());

                } catch (AmazonClientException e) {
                    System.err.println(e.getMessage());
                }
            }).start();
        }
    }

    /**
     * Shows the wait dialog, then, when online and attached, sends a PUT tagged "DeleteVendor"
     * with the staff id and name for this vendor id; notifySuccess handles the reply. Offline, it
     * follows the same snackbar or toast pattern as postData.
     */
    private void deleteVendor() {
        MyProgressDialog.show(getActivity(), R.string.wait_message);

        if (AppController.getInstance().haveNetworkConnection()) {
            if (getActivity() != null) {
                JSONObject payloadobj = new JSONObject();

                    try {
                    payloadobj.put("staffID", currentUser.get_id());
                    payloadobj.put("staffName", currentUser.getFirstname());

                    Userdata userdata = new Shared().getuserData(getActivity());
                    VolleyService mVolleyService = new VolleyService(EditVendorFragment.this);
                    mVolleyService.tokenBase(Request.Method.PUT, "https://api.vendors.example/Prod/api/deleteVendor/" + stVendorID, payloadobj, "DeleteVendor", userdata.getToken());


                } catch (JSONException e) {
                    // A JSON failure here is only printed.
                    e.printStackTrace();
                }
            }

        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
                MyProgressDialog.dismiss();

            } else {
                AppController.getInstance().setToast("Check your Internet Connection");
            }
        }
    }


}
