/*
 * Edits a school's profile: a SchoolModel passed in the fragment arguments fills the form, and the
 * user can change text fields, phone numbers, GPS coordinates, the logo and up to five photos.
 * onCreate copies the stored photo URLs into the grid, pager and kept-photo lists, and
 * onViewCreated wires listeners and calls setSchoolData. Saving runs saveschooldata, then
 * sendImagedataToS3, then the transfer callbacks, then postschooldata, then notifySuccess. The S3
 * client, the upload counters and deleteImages are shared across these steps. Stored images the
 * user removes are queued in deleteImages and deleted from S3 only after the server accepts the
 * edit.
 */
package com.lorrelix.kriyoschool.fragments;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.SchoolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.autoscollviewpager.AutoScrollViewPager;
import com.lorrelix.kriyoschool.views.autoscollviewpager.BaseViewPagerAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so VolleyService can report the edit request to notifySuccess and
 * notifyError. Implements SelectAttachmentsType so SelectAttachmentsClass can call pickFromGallery
 * or pickFromCamera; the audio, video and PDF callbacks have empty bodies.
 */
public class EditSchoolFragment extends Fragment implements IResult, SelectAttachmentsType {

    private ImageView imgSelLogo;
    /**
     * Output URI handed to the camera app in pickFromCamera. On Android Q and above,
     * onActivityResult turns it back into a file path through FileUtils.
     */
    Uri mCapturedImageURI;
    /**
     * Parsed form of the URL of the most recently completed photo upload, set in
     * transferObserverListener.
     */
    Uri myUri;
    /**
     * Social links copied from the model in onViewCreated; setSchoolData spreads them over the
     * five link fields by their type string.
     */
    ArrayList<SchoolModel.Followus> followaccountsList = new ArrayList<>();
    /**
     * URLs of stored images the user dropped (removed photos, a removed logo, or the logo a new
     * upload replaced). deleteDataFromS3 deletes them only after a successful save and then clears
     * the list, so abandoning the edit deletes nothing.
     */
    public ArrayList<Uri> deleteImages = new ArrayList<>();
    /**
     * Stored photo URLs shown in the auto-scrolling pager. Deleting a tile in the grid does not
     * touch this list, so the pager keeps showing the photo until the screen is rebuilt.
     */
    ArrayList<String> schoolImages = new ArrayList<>();
    Userdata userdata;
    /**
     * Supplies the school id used in the S3 bucket paths and the endpoint, the title text, and the
     * id written into the updated history.
     */
    Userdata.Details currentSchool;
    Shared sp;
    /**
     * Read from the "schoolModel" argument in onCreate. onViewCreated and postschooldata
     * dereference it without a check, so the argument must be set before this fragment is shown.
     */
    SchoolModel schoolModel;
    private Button btnSave;
    private EditText etSchoolName, etLocality, etCity,
            etLocationCoords, etPrimaryContact, etSecondaryContact, etEmail,
            etAddress, etWorking, etTimings, etPrograms, etCompnay,
            etWebsite, etFacebook, etTwitter, etYoutube, etInsta;
    private CountryCodePicker ccp, ccp2;

    private ImageView imgAddPhotos, imgSchoolLogo;
    private RecyclerView reViewAttachList;

    private Dialog camera, dialog;
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /**
     * Absolute path of the latest camera capture. Below Q it is fixed before the camera starts; on
     * Q and above it is resolved from mCapturedImageURI when the result arrives.
     */
    private String cameraOutputPath;
    AttachModel attachModel;
    /**
     * Stored photos the user has kept. The same AttachModel instances sit in image_attach_List,
     * and postschooldata writes these paths first in the pics array.
     */
    public ArrayList<AttachModel> dataBaseImages = new ArrayList<>();
    /**
     * Backing list of the attachment grid, made of kept stored photos plus new picks. Its size
     * enforces the five-photo cap in pickFromGallery and pickFromCamera.
     */
    ArrayList<AttachModel> image_attach_List = new ArrayList<>();
    /**
     * Photos whose upload completed during the current save. It is cleared at the start of
     * sendImagedataToS3, and postschooldata appends these URLs after the kept stored photos.
     */
    public ArrayList<AttachModel> s3urlList = new ArrayList<>();

    /**
     * Helper that builds the S3 client from the activity; onCreate calls it once.
     */
    AWSUtility awsUtility = new AWSUtility();
    /**
     * Used for uploads via transferUtility, for getResourceUrl to turn a bucket and key into a
     * URL, and for deleteObject.
     */
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Local paths picked or captured in this session but not yet uploaded. onActivityResult
     * rebuilds it, onDelete prunes it, and sendImagedataToS3 uploads each entry.
     */
    public ArrayList<AttachModel> newImagesList = new ArrayList<>();
    private NewSelectPhotosDisplayAdapter attachAdapter;
    private AutoScrollViewPager myPager = null;
    private ProgressDialog downloadProgress;
    /**
     * Number of uploads counted for the progress bar. It starts at newImagesList.size() and drops
     * by one for each image whose compression fails, so each completed upload adds 100 /
     * finalImages percent.
     */
    private int finalImages;
    /**
     * Countdown of uploads that have not settled yet. A completion, an upload error or a
     * compression failure each decrements it, and whichever step brings it to zero calls
     * postschooldata exactly once.
     */
    int isPostData;

    /**
     * Compressed temporary copies of the photos being uploaded, deleted once every upload in the
     * batch has settled.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();

    /**
     * Cropped logo files recorded in setImageData, for deleteCroppedFiles to remove after a
     * successful save.
     */
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    /**
     * Maps a folder name to the paths selected from it; camera shots go under "KriyoImages". The
     * map is sent to the multiple-image picker so earlier choices come back preselected, and the
     * picker's returned map replaces it.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();

    /**
     * GALLERY_LOGO_REQUEST is the code that routes a picked logo image to cropping in
     * onActivityResult. Photo picks use code 1 and photo captures use code 0.
     */
    private final int CAMERA_LOGO_REQUEST = 1889, GALLERY_LOGO_REQUEST = 1887;
    private MaterialButton btnLocRefresh;
    /**
     * Assigned inside checkGPSStatus. getLocationLtLng calls that check before
     * requestSingleUpdate, so this field is never read before it is set on that path.
     */
    LocationManager locationManager;
    private final int PLACE_PICKER_REQUEST = 3;
    /**
     * A value of 0 for either coordinate means no location. setSchoolData shows "Add" in that
     * case, and the Remove branch of btnLocRefresh resets both values to 0.
     */
    private double sclat = 0, scLong = 0;
    /**
     * URL of the current logo, or null when there is none. An empty string from the model is
     * normalised to null in onCreate, and postschooldata sends this value as "logo".
     */
    private String schoolLogo;
    String imageKey, image;
    /**
     * Bucket path of the latest upload batch. The transfer listeners act only when their key still
     * equals this field, so reassigning it before a transfer finishes causes that transfer's
     * completion to be ignored.
     */
    private String bNameImages;
    /**
     * Compressed logo file; it is deleted once its upload completes.
     */
    private File compressedLogo;
    /**
     * Passed to requestSingleUpdate. A null looper makes the location callback run on the calling
     * thread's looper.
     */
    Looper looper = null;
    LocationListener locationListener;
    private String stSchoolLogoS3 = null;

    private BaseViewPagerAdapter<String> mBaseViewPagerAdapter;

    /**
     * Pager taps do nothing; the adapter constructor requires a click listener.
     */
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener listener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener() {

        @Override
        public void onItemClick(int position, Object url) {
        }
    };

    /**
     * Runs before the view exists, so the lists, logo and coordinates are ready when onViewCreated
     * calls setSchoolData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            schoolModel = bundle.getParcelable("schoolModel");
            // Each stored URL becomes one AttachModel instance placed in both dataBaseImages and
            // image_attach_List. That is why onDelete can find the same object in both lists. The
            // raw URL also goes to schoolImages for the pager.
            if (schoolModel.getPics() != null) {
                for (int i = 0; i < schoolModel.getPics().size(); i++) {
                    attachModel = new AttachModel();
                    attachModel.setPath(schoolModel.getPics().get(i));
                    dataBaseImages.add(attachModel);
                    image_attach_List.add(attachModel);
                    schoolImages.add(schoolModel.getPics().get(i));
                }
            }

            // A null or empty logo string becomes null, and setSchoolData then shows the pick-logo
            // button instead of the logo image.
            if (schoolModel.getLogo() != null && !schoolModel.getLogo().isEmpty())
                schoolLogo = schoolModel.getLogo();
            else
                schoolLogo = null;

            // A missing location leaves both coordinates at 0, which is the "no location" state.
            if (schoolModel.getLocation() != null) {
                sclat = schoolModel.getLocation().getLat();
                scLong = schoolModel.getLocation().getLon();
            }

        }

        // The S3 client and TransferUtility are built once here and reused for the logo upload,
        // the photo uploads and the deletions.
        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_edit_school_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Locks portrait orientation and hides the host's icons, profile picture and drawer while
        // the edit screen is shown. It also assumes the host is MainActivity.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());

            // currentSchool is dereferenced without a null check, so shared preferences must
            // already hold a current school.
            if (currentSchool.getSchoolname() != null)
                ((MainActivity) getActivity()).center_title1.setText(currentSchool.getSchoolname());
        }

        initView(view);

        // SelectAttachmentsClass shows the attachment choices and calls back into this fragment's
        // SelectAttachmentsType methods.
        imgAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    new SelectAttachmentsClass().setViewAt(getActivity(), view, 3, EditSchoolFragment.this);
            }
        });

        imgSelLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API 33 and above asks for READ_MEDIA_IMAGES, API 23 to 32 asks for
                // READ_EXTERNAL_STORAGE, and older devices open the picker directly. A grant with
                // request code 101 opens the picker; a denial does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode) {
                                if (requestCode == 101) {
                                    // Custom picker action. Its result carries the chosen file
                                    // path in the "selImage" extra, which onActivityResult reads
                                    // under GALLERY_LOGO_REQUEST.
                                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                    startActivityForResult(intent, GALLERY_LOGO_REQUEST);
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                101, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode) {
                                if (requestCode == 101) {
                                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                    startActivityForResult(intent, GALLERY_LOGO_REQUEST);
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
                    }
                } else {
                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                    startActivityForResult(intent, GALLERY_LOGO_REQUEST);
                }


            }
        });

        imgSchoolLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePopUp();
            }
        });

        // Receives the single update started in getLocationLtLng. It dismisses the wait dialog
        // shown there, stores the coordinates, shows them as "lat, lon" and switches the button to
        // "Remove". The provider callbacks are left empty.
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                MyProgressDialog.dismiss();
                sclat = location.getLatitude();
                scLong = location.getLongitude();
                etLocationCoords.setText(String.valueOf(sclat) + ", " + String.valueOf(scLong));
                btnLocRefresh.setText("Remove");
            }

            public void onProviderDisabled(String provider) {
            }


            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // The button's label selects the action. "Add" asks for fine and coarse location and then
        // fetches a fix; any other label clears both coordinates and the field, and sets the label
        // back to "Add".
        btnLocRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    if (btnLocRefresh.getText().toString().equals("Add")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(),
                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                    101, new PermissionListener() {
                                        @Override
                                        public void onGranted(int requestCode) {
                                            if (requestCode == 101) {
                                                getLocationLtLng();
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }
                                    });
                        } else {
                            getLocationLtLng();
                        }
                    } else {
                        sclat = 0;
                        scLong = 0;
                        etLocationCoords.setText("");
                        btnLocRefresh.setText("Add");
                    }
                }
            }
        });


        // IN and US numbers are capped at 10 characters and other countries at 12. saveschooldata
        // checks for exactly 10 digits only for IN and US.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                if (getActivity() != null) {
                    if (ccp.getSelectedCountryNameCode().equals("IN") || ccp.getSelectedCountryNameCode().equals("US"))
                        ((MainActivity) getActivity()).setEditTextMaxLength(etPrimaryContact, 10);
                    else {
                        ((MainActivity) getActivity()).setEditTextMaxLength(etPrimaryContact, 12);
                    }
                }
            }
        });

        // Applies the same 10 or 12 character cap to the secondary number whenever its country
        // changes.
        ccp2.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                if (ccp2.getSelectedCountryNameCode().equals("IN") || ccp2.getSelectedCountryNameCode().equals("US"))
                    ((MainActivity) getActivity()).setEditTextMaxLength(etSecondaryContact, 10);
                else {
                    ((MainActivity) getActivity()).setEditTextMaxLength(etSecondaryContact, 12);
                }
            }
        });


        // Validation, upload and posting all start from saveschooldata.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveschooldata();
            }
        });

        // Each pager page is an R.layout.imageview item. The item's URL string is loaded through
        // AppController.setImage, with a placeholder shown until it arrives.
        mBaseViewPagerAdapter = new BaseViewPagerAdapter(getActivity(), R.layout.imageview, listener) {

            @Override
            public void loadContent(View view, int position, Object url) {
                ImageView image = view.findViewById(R.id.image);
                String u = (String) url;
                AppController.getInstance().setImage(u, R.drawable.placeholder, image);
            }

            @Override
            public void setSubTitle(TextView tv, int position, Object url) {

            }
        };

        // The adapter must be set before setSchoolData adds the stored URLs to it.
        myPager.setAdapter(mBaseViewPagerAdapter);
        // Clearing before addAll keeps links from being duplicated when the view is recreated
        // while the fragment instance survives.
        followaccountsList.clear();
        if (schoolModel.getFollowus() != null)
            followaccountsList.addAll(schoolModel.getFollowus());
        // Runs last, because it needs every view found in initView and the pager adapter created
        // above.
        setSchoolData(schoolModel);
    }

    /**
     * Finds all form views, links each country picker to its number field, and sets up the
     * attachment grid over image_attach_List.
     */
    private void initView(View view) {
        myPager = view.findViewById(R.id.viewPager);
        etSchoolName = view.findViewById(R.id.et_school_name_val);
        etLocality = view.findViewById(R.id.et_locality_val);
        etCity = view.findViewById(R.id.et_city_val);
        etLocationCoords = view.findViewById(R.id.et_gps_val);
        btnLocRefresh = view.findViewById(R.id.btn_refresh);
        ccp = view.findViewById(R.id.ccp);
        etPrimaryContact = view.findViewById(R.id.et_mobile);
        ccp2 = view.findViewById(R.id.ccp2);
        etSecondaryContact = view.findViewById(R.id.et_alt_mobile);
        etEmail = view.findViewById(R.id.et_email_val);
        etAddress = view.findViewById(R.id.et_address_val);
        etWorking = view.findViewById(R.id.et_workdays_val);
        etTimings = view.findViewById(R.id.et_timings_val);
        etPrograms = view.findViewById(R.id.et_programs_val);
        etCompnay = view.findViewById(R.id.et_company_val);
        etWebsite = view.findViewById(R.id.et_website_link);
        etFacebook = view.findViewById(R.id.et_facebook_link);
        etTwitter = view.findViewById(R.id.et_twitter_link);
        etYoutube = view.findViewById(R.id.et_youtube_link);
        etInsta = view.findViewById(R.id.et_instagram_link);
        btnSave = view.findViewById(R.id.btn_save);
        imgAddPhotos = view.findViewById(R.id.attach_btn);
        imgSchoolLogo = view.findViewById(R.id.logo_image);
        imgSelLogo = view.findViewById(R.id.attach_btn2);

        // Registers each number field with its picker, so the picker is associated with the field
        // it governs.
        ccp.registerCarrierNumberEditText(etPrimaryContact);
        ccp2.registerCarrierNumberEditText(etSecondaryContact);

        reViewAttachList = view.findViewById(R.id.attach_list);
        // Removing a tile updates the lists by the tile's origin. A new pick is dropped from
        // newImagesList so it is not uploaded, and a stored photo is queued in deleteImages and
        // dropped from dataBaseImages so it is left out of pics. The grid list always loses the
        // tile.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), image_attach_List, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if (newImagesList.size() > 0 && newImagesList.contains(attachModel)) {
                    newImagesList.remove(attachModel);
                }

                if (dataBaseImages.size() > 0 && dataBaseImages.contains(attachModel)) {
                    deleteImages.add(Uri.parse(attachModel.getPath()));
                    dataBaseImages.remove(attachModel);
                }

                image_attach_List.remove(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });

        reViewAttachList.setVisibility(VISIBLE);
        reViewAttachList.setHasFixedSize(true);
        // Column count comes from Utility.calculateNoOfColumns for the current screen, so the grid
        // adapts to the device width.
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        reViewAttachList.setLayoutManager(layoutManager);
        reViewAttachList.setAdapter(attachAdapter);
    }

    /**
     * Does nothing when the activity is gone. With GPS off it shows the settings prompt. With GPS
     * on and fine or coarse permission granted, it shows the wait dialog and asks for one
     * fine-accuracy fix. With GPS on but no permission, nothing happens.
     */
    private void getLocationLtLng() {
        if (getActivity() != null) {
            if (checkGPSStatus()) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getActivity(),
                                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                    criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // locationManager was just assigned by checkGPSStatus in the condition above.
                    // The wait dialog shown here is dismissed only by locationListener.
                    locationManager.requestSingleUpdate(criteria, locationListener, looper);
                }
            } else {
                setLocationAlertPopup();
            }
        }
    }

    /**
     * Besides answering, this assigns locationManager. Only the GPS provider counts, so a device
     * with network location alone is treated as location off.
     */
    private boolean checkGPSStatus() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Builds a fresh dialog on each tap. The camera option is hidden, which leaves gallery and
     * remove for the logo.
     */
    private void initiatePopUp() {
        if (getActivity() != null) {
            camera = new Dialog(getActivity());
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
            camera.setCanceledOnTouchOutside(true);
            camera.setContentView(R.layout.profile_pic_photo_sel_dialog_lay);
            camera.setCancelable(true);
            camera.setCanceledOnTouchOutside(true);
            LinearLayout camera_lay, gallery_lay, remove_lay;
            TextView select_photo;
            gallery_lay = camera.findViewById(R.id.attach_gallery_lay);
            camera_lay = camera.findViewById(R.id.attach_camera_lay);
            remove_lay = camera.findViewById(R.id.attach_remove_lay);
            camera_lay.setVisibility(GONE);

            select_photo = camera.findViewById(R.id.select_photo);
            select_photo.setText("Select Logo");

            // Dismisses first, then follows the same permission branches as the pick-logo button,
            // ending in the picker with GALLERY_LOGO_REQUEST.
            gallery_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    camera.dismiss();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(),
                                    new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                                        @Override
                                        public void onGranted(int requestCode) {
                                            if (requestCode == 101) {
                                                Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                                startActivityForResult(intent, GALLERY_LOGO_REQUEST);
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }
                                    });
                        } else {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(),
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                                        @Override
                                        public void onGranted(int requestCode) {
                                            if (requestCode == 101) {
                                                Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                                startActivityForResult(intent, GALLERY_LOGO_REQUEST);
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {
                                        }
                                    });
                        }
                    } else {
                        Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                        startActivityForResult(intent, GALLERY_LOGO_REQUEST);
                    }
                }
            });

            // Shows the pick-logo button again and queues the stored logo for deletion after a
            // successful save. Setting schoolLogo to null means postschooldata sends no logo URL.
            remove_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    camera.dismiss();
                    imgSchoolLogo.setVisibility(GONE);
                    imgSelLogo.setVisibility(VISIBLE);
                    if (schoolLogo != null && !schoolLogo.isEmpty()) {
                        deleteImages.add(Uri.parse(schoolLogo));
                        schoolLogo = null;
                    }
                }
            });
            // Skips show() while the activity is finishing, since a dialog cannot be attached to a
            // closing window.
            if (getActivity() != null && !getActivity().isFinishing()) camera.show();
        }
    }

    /**
     * Only request type "402", the tag postschooldata passes with the edit request, is handled.
     * The order matters: images are deleted from S3 only once the server holds the new record, so
     * a failed request keeps every image the old record still points to.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("402")) {
            deleteCroppedFiles();
            // Runs S3 deletions one after another on this thread before the screen pops, so the
            // pop waits until every queued image has been tried.
            deleteDataFromS3();
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("School details updated");
            // Sets the static flag on ViewSchoolData before popping back.
            ViewSchoolData.isSchoolChanged = true;
            if (getActivity() != null)
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
        }
    }


    /**
     * Fields whose model value is null keep their layout defaults. The location, logo, pager and
     * link sections are driven by fields set in onCreate and onViewCreated, not by the parameter.
     */
    private void setSchoolData(final SchoolModel schoolModel) {

        if (schoolModel.getSchoolname() != null)
            etSchoolName.setText(schoolModel.getSchoolname());

        if (schoolModel.getLocality() != null)
            etLocality.setText(schoolModel.getLocality());

        if (schoolModel.getCity() != null)
            etCity.setText(schoolModel.getCity());

        // Both coordinates must be non-zero to count as a location. For example, lat 12.9 with lon
        // 0 shows "Add" and an empty field.
        if (sclat != 0 && scLong != 0) {
            btnLocRefresh.setText("Remove");
            etLocationCoords.setText(String.valueOf(sclat) + ", " + String.valueOf(scLong));
        } else {
            btnLocRefresh.setText("Add");
            etLocationCoords.setText("");
        }

        if (schoolModel.getPrimaryCN() != null)
            etPrimaryContact.setText(schoolModel.getPrimaryCN());

        if (schoolModel.getSecondaryCN() != null)
            etSecondaryContact.setText(schoolModel.getSecondaryCN());

        if (schoolModel.getEmail() != null)
            etEmail.setText(schoolModel.getEmail());

        if (schoolModel.getAddress() != null)
            etAddress.setText(schoolModel.getAddress());

        if (schoolModel.getWorkingdays() != null)
            etWorking.setText(schoolModel.getWorkingdays());

        if (schoolModel.getTimings() != null)
            etTimings.setText(schoolModel.getTimings());

        if (schoolModel.getPrograms() != null)
            etPrograms.setText(schoolModel.getPrograms());

        // Restores the saved country and applies the same 10 or 12 length cap that the change
        // listener uses, because restoring the country here goes through the picker without
        // calling getActivity() checks.
        if (schoolModel.getPrimarycountry_name_code() != null) {
            ccp.setCountryForNameCode(schoolModel.getPrimarycountry_name_code());
            if (schoolModel.getPrimarycountry_name_code().equals("IN") || schoolModel.getPrimarycountry_name_code().equals("US"))
                ((MainActivity) getActivity()).setEditTextMaxLength(etPrimaryContact, 10);
            else {
                ((MainActivity) getActivity()).setEditTextMaxLength(etPrimaryContact, 12);
            }
        }
        if (schoolModel.getSecondarycountry_name_code() != null) {
            ccp2.setCountryForNameCode(schoolModel.getSecondarycountry_name_code());
            if (schoolModel.getSecondarycountry_name_code().equals("IN") || schoolModel.getSecondarycountry_name_code().equals("US"))
                ((MainActivity) getActivity()).setEditTextMaxLength(etSecondaryContact, 10);
            else {
                ((MainActivity) getActivity()).setEditTextMaxLength(etSecondaryContact, 12);
            }
        }

        if (schoolModel.getSchool_Display_Name() != null)
            etCompnay.setText(schoolModel.getSchool_Display_Name());

        // Exactly one of the two logo views is visible: the loaded logo when a URL exists,
        // otherwise the pick-logo button.
        if (schoolLogo != null) {
            imgSchoolLogo.setVisibility(VISIBLE);
            imgSelLogo.setVisibility(GONE);
            AppController.getInstance().setImage(schoolLogo, R.drawable.placeholder, imgSchoolLogo);
        } else {
            imgSchoolLogo.setVisibility(GONE);
            imgSelLogo.setVisibility(VISIBLE);
        }

        // The pager shows only stored photos; new picks appear only in the grid.
        if (schoolImages.size() > 0) {
            myPager.setVisibility(VISIBLE);
            mBaseViewPagerAdapter.add(schoolImages);
        } else myPager.setVisibility(GONE);

        // The grid list was filled in onCreate, before the adapter existed, so it is refreshed
        // here.
        attachAdapter.notifyDataSetChanged();

        // Matched by exact, case-sensitive type string; other types are ignored. If two entries
        // share a type, the later one overwrites the field.
        for (int i = 0; i < followaccountsList.size(); i++) {
            SchoolModel.Followus model = followaccountsList.get(i);
            switch (model.getType()) {
                case "Facebook":
                    etFacebook.setText(model.getPath());
                    break;
                case "Twitter":
                    etTwitter.setText(model.getPath());
                    break;
                case "Youtube":
                    etYoutube.setText(model.getPath());
                    break;
                case "Website":
                    etWebsite.setText(model.getPath());
                    break;
                case "Instagram":
                    etInsta.setText(model.getPath());
                    break;
            }
        }
    }

    /**
     * Always dismisses the wait dialog. NetworkError shows the host's snack message. A ServerError
     * body is parsed as JSON: status 498 logs out through MainActivity, and other statuses toast
     * the body's "message". Parse and encoding failures are swallowed, and other error types get
     * no further feedback.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            String json;
            try {
                NetworkResponse response = error.networkResponse;
                json = new String(response.data, "utf-8");
                int errCode = response.statusCode;
                JSONObject obj = new JSONObject(json);
                String msg = obj.getString("message");
                if (errCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    if (msg != null) {
                        AppController.getInstance().setToast(msg);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException ignored) {
            }
        }
    }

    /**
     * Pauses pager auto-scroll before the superclass pause; onResume restarts it.
     */
    @Override
    public void onPause() {
        myPager.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        myPager.onResume();
        if (getActivity() != null) {
            // Reports this screen to Firebase Analytics as "Edit school", under the host
            // activity's class name.
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Edit school", getActivity().getClass().getSimpleName());
        }
    }

    /**
     * Refuses once the grid holds five tiles. Otherwise it reconciles selGalleryMap with
     * newImagesList, so tiles deleted from the grid do not return as preselected. It then opens
     * the multiple picker with the map, a limit of 5 and the count of kept stored photos.
     */
    @Override
    public void pickFromGallery() {
        if (image_attach_List.size() < 5) {
            if (newImagesList.size() != 0) {
                // drop gallery selections that are no longer in the attachment list
                ArrayList<String> removeNames = new ArrayList<>();
                // Example: with map {"Camera":[a,b]} and newImagesList holding only a, b reaches
                // the last index without a match and is removed, leaving {"Camera":[a]}. If both
                // are gone, "Camera" is queued in removeNames. Iterating a copy (childImages) lets
                // the real list shrink without shifting the indexes being scanned.
                for (Map.Entry<String, ArrayList<String>> item : selGalleryMap.entrySet()) {
                    ArrayList<String> childImages = new ArrayList<>();
                    childImages.addAll(item.getValue());
                    for (int j = 0; j < childImages.size(); j++) {
                        for (int i = 0; i < newImagesList.size(); i++) {
                            if (childImages.get(j).equals(newImagesList.get(i).getPath()))
                                break;
                            if (i == newImagesList.size() - 1) {
                                item.getValue().remove(childImages.get(j));
                                if (item.getValue().size() == 0)
                                    removeNames.add(item.getKey());
                            }
                        }
                    }
                }
                // Keys are removed after the loop, because removing map entries while iterating
                // entrySet would throw ConcurrentModificationException.
                if (removeNames.size() > 0) {
                    for (String item : removeNames)
                        selGalleryMap.remove(item);
                }
            } else {
                // With no new picks left, every previous selection is stale, so the whole map is
                // cleared.
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            intent.putExtra("selMap", selGalleryMap);
            intent.putExtra("maxLimit", 5);
            intent.putExtra("alSelCount", dataBaseImages.size());
            startActivityForResult(intent, 1);
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Uses the same five-tile cap as the gallery. On Q and above, a MediaStore Downloads row under
     * Download/Kriyo/KriyoImages is created and its URI given to the camera. Below Q, the
     * directories are made under public Downloads and a FileProvider URI for a new file is used.
     * Both file names are "K_Img_" plus the current milliseconds plus ".jpg".
     */
    @Override
    public void pickFromCamera() {
        if (image_attach_List.size() < 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // startActivityForResult throws when no camera app can handle the intent; the
                // exception is only printed and no tile is added.
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File kriyoDir = new File(dir.getAbsolutePath(), "Kriyo");
                kriyoDir.mkdirs();
                File file = new File(kriyoDir.getAbsolutePath(), "KriyoImages");
                if (!file.exists()) file.mkdirs();
                File imgFile = new File(file, "K_Img_" + new Date().getTime() + ".jpg");
                // The path is known before capture here, while on Q and above it is resolved only
                // after the result, because the MediaStore row has no path until the resolver
                // creates it.
                cameraOutputPath = imgFile.getAbsolutePath();
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", imgFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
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

    /**
     * A cancelled result returns early for every request code, so data is non-null in the branches
     * below.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) return;

        // The picker's map is the full new selection, so the grid is rebuilt from the kept stored
        // photos plus every returned path, and earlier new picks are replaced rather than added
        // to. Example: 2 stored photos and a map holding 3 paths give a grid of 5 and a
        // newImagesList of 3.
        if (requestCode == 1) {
            image_attach_List.clear();
            newImagesList.clear();
            image_attach_List.addAll(dataBaseImages);
            selGalleryMap.clear();
            // The picker sends its selection back as a serializable HashMap under "selMap"; its
            // cast is unchecked.
            selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> item : selGalleryMap.entrySet()) {
                    ArrayList<String> childImages = item.getValue();
                    for (int j = 0; j < childImages.size(); j++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(childImages.get(j));
                        image_attach_List.add(attachModel);
                        newImagesList.add(attachModel);
                    }

                }
            }
            attachAdapter.notifyDataSetChanged();

        } else if (requestCode == 0) {
            // On Q and above, the capture URI from pickFromCamera is resolved to a file path now
            // that the camera has written it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedImageURI));
            if (cameraOutputPath != null) {
                // Scans the capture into the media index, then files it under "KriyoImages" in
                // selGalleryMap so the gallery picker shows it preselected. Both the empty-map and
                // missing-key branches start a new one-item list.
                scanFile();
                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> sams = new ArrayList<>();
                    sams.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", sams);
                } else {
                    if (selGalleryMap.containsKey("KriyoImages"))
                        selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                    else {
                        ArrayList<String> sams = new ArrayList<>();
                        sams.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", sams);
                    }
                }
                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);
                image_attach_List.add(attachModel);
                newImagesList.add(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == GALLERY_LOGO_REQUEST) {
            // The picked path is wrapped as a file URI and handed to the crop screen; nothing is
            // uploaded at this point.
            String mCapturedImageURL = data.getStringExtra("selImage");
            File f = new File(mCapturedImageURL);
            startCropImageFragment(Uri.fromFile(f));
        } else if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(getContext(), data);
                if (place != null) {
                    place.getLatLng();
                    sclat = place.getLatLng().latitude;
                    scLong = place.getLatLng().longitude;
                    etLocationCoords.setText(String.valueOf(sclat) + ", " + String.valueOf(scLong));
                }
            }
        }
    }

    /**
     * Last crop result, kept for setImageData.
     */
    CropImage.ActivityResult result;

    /**
     * Needs a non-null result intent carrying a CropImage result. The crop output is compressed
     * with 300, 300 passed to FileUtils.compressImage and uploaded under the school's SchoolLogo
     * path. The actual logo swap waits for transferObserverListener2.
     */
    public void setImageData(Intent data, int requestCode) {

        // The old logo is queued for deletion once the new upload completes. It is removed from S3
        // only after a successful save, in notifySuccess, so a failed upload or an abandoned edit
        // leaves it in place.

        if (data != null) {
            bNameImages = "lssplprod/" + currentSchool.getSchoolid() + "/SchoolLogo";
            result = CropImage.getActivityResult(data);
            if (result.getUri() != null) {
                FileUtils fileUtils = new FileUtils(getActivity());
                String compressedImage = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
                // The cropped file is remembered so deleteCroppedFiles can remove it later; the
                // compressed copy is tracked separately in compressedLogo.
                String cciPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(result.getUri()));
                File kroppedImage = new File(cciPath);
                if (kroppedImage.exists())
                    croppedFilesList.add(kroppedImage);

                Uri keyValue = result.getUri();
                String fileNme = keyValue.getLastPathSegment();
                Long timestamp = new Date().getTime();
                // The key is "and_", then the current milliseconds, then the URL-encoded last path
                // segment. For example, segment "my logo.jpg" at millis 123 gives
                // "and_123my+logo.jpg". URLEncoder turns spaces into "+", and the timestamp keeps
                // repeated names from colliding.
                imageKey = "and_" + timestamp + URLEncoder.encode(fileNme);

                if (compressedImage != null) {
                    File firstFile = new File(compressedImage);
                    compressedLogo = firstFile;
                    TransferObserver transferObserver = transferUtility.upload(
                            bNameImages,
                            imageKey,
                            firstFile
                    );
                    // The dialog is created right after the upload starts and set to 1%;
                    // onProgressChanged then moves it up to the transferred share.
                    showDialog();
                    onProgressUpdate(1);

                    transferObserverListener2(transferObserver, bNameImages, imageKey);
                } else {

                    // When compression fails, no upload starts and the old logo stays in place.
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    AppController.getInstance().setToast("Unable to upload school logo");
                }
            }
        } else {
            AppController.getInstance().setToast("Unable to upload school logo");
        }
    }

    /**
     * Resets the per-save lists and counters, then uploads each new photo. When there are no new
     * photos, the request is posted at once. Because both counters start at the list size, posting
     * waits until every upload has completed or failed.
     */
    public void sendImagedataToS3() {
        s3urlList.clear();
        compressfilesList.clear();
        croppedFilesList.clear();
        isPostData = newImagesList.size();
        finalImages = newImagesList.size();

        if (newImagesList.size() > 0) {
            // Photos go to the school's School path; transferObserverListener compares its key
            // against this value.
            bNameImages = "lssplprod/" + currentSchool.getSchoolid() + "/School";
            int j = 0;
            for (int i = 0; i < newImagesList.size(); i++) {
                attachModel = newImagesList.get(i);
                FileUtils fileUtils = new FileUtils(getActivity());

                if (attachModel.getPath() != null) {
                    // Each photo is compressed with 1200, 1200 passed to FileUtils.compressImage
                    // before upload. A null result means that image is skipped.
                    String compressedImage = fileUtils.compressImage(attachModel.getPath(), 1200, 1200);

                    Uri file = Uri.parse(attachModel.getPath());
                    String fileNme = file.getLastPathSegment();
                    Long timestamp = new Date().getTime();
                    imageKey = "and_" + timestamp + URLEncoder.encode(fileNme);
                    if (compressedImage != null) {
                        File firstFile = new File(compressedImage);
                        TransferObserver transferObserver = transferUtility.upload(
                                bNameImages,
                                imageKey,
                                firstFile
                        );

                        // Shows the progress dialog only for the first upload started; later
                        // uploads reuse it.
                        if (j == 0) {
                            j++;
                            showDialog();
                            onProgressUpdate(1);
                        }

                        j++;
                        // Compressed copies are collected so the last settling upload can delete
                        // them.
                        compressfilesList.add(firstFile);

                        transferObserverListener(transferObserver, bNameImages, imageKey);
                    } else {
                        // A skipped image leaves the progress total and the countdown. Example:
                        // with 3 new photos and the second failing compression, both counters
                        // become 2, and the remaining two completions post the form. If every
                        // photo fails, the last failure posts with s3urlList empty and a toast of
                        // "0 file(s) uploaded".
                        finalImages--;
                        isPostData--;
                        if (isPostData == 0) {
                            if (getActivity() != null) {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }
                                for (int k = 0; k < compressfilesList.size(); k++) {
                                    compressfilesList.get(k).delete();
                                }
                                AppController.getInstance().setToast(s3urlList.size() + " file(s) uploaded");
                                postschooldata();
                            }
                        }
                    }
                }
            }
        } else {
            postschooldata();
        }
    }

    /**
     * Tracks the logo upload. Comparing state.name() with "COMPLETED" matches
     * TransferState.COMPLETED. On completion the new URL replaces schoolLogo, and the previous
     * logo is queued for deletion only at that moment.
     */
    private void transferObserverListener2(TransferObserver transferObserver, final String key, final String typeKey) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    if (key.equals(bNameImages)) {
                        if (schoolLogo != null && !schoolLogo.isEmpty())
                            deleteImages.add(Uri.parse(schoolLogo));
                        // getResourceUrl builds the object's URL from the bucket path and key;
                        // that URL becomes the saved logo and the image shown.
                        schoolLogo = s3.getResourceUrl(bNameImages, typeKey);
                        if (downloadProgress != null && downloadProgress.isShowing())
                            downloadProgress.dismiss();

                        if (compressedLogo != null && compressedLogo.exists())
                            compressedLogo.delete();

                        imgSelLogo.setVisibility(GONE);
                        imgSchoolLogo.setVisibility(VISIBLE);
                        AppController.getInstance().setImage(schoolLogo, R.drawable.placeholder, imgSchoolLogo);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Example: 512 of 2048 bytes gives (512/2048)*100 = 25%. Zero totals are skipped
                // to avoid dividing by zero.
                if (bytesTotal != 0) {
                    double number = ((float) bytesCurrent / bytesTotal) * 100;
                    int percent = (int) number;
                    onProgressUpdate(percent);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                if (downloadProgress != null && downloadProgress.isShowing()) {
                    downloadProgress.dismiss();
                }

                AppController.getInstance().setToast("Unable to upload school logo");

            }
        });
    }

    /**
     * Tracks one photo upload of a batch. Each completion adds its URL to s3urlList and moves the
     * bar to (100 / finalImages) times the number completed. The completion that brings isPostData
     * to zero deletes the compressed copies and posts the form.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final String typeKey) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    if (key.equals(bNameImages)) {
                        image = s3.getResourceUrl(bNameImages, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("image");
                            s3urlList.add(attachModel);
                            // Integer division. With 3 uploads each is worth 33, so after two
                            // completions the bar shows 66 rather than 67.
                            int s3percent = 100 / finalImages;
                            onProgressUpdate(s3percent * s3urlList.size());
                            isPostData--;
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int i = 0; i < compressfilesList.size(); i++) {
                                        (compressfilesList.get(i)).delete();
                                    }
                                    AppController.getInstance().setToast(s3urlList.size() + " file(s) uploaded");
                                    postschooldata();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (bytesTotal != 0) {
                    // Maps this transfer's byte fraction onto the part of the bar not yet earned
                    // by finished uploads. Example: 3 uploads with 1 done gives current 33; this
                    // transfer at half gives (int)(0.5*67) = 33, for 66 in total. Values of
                    // exactly 100 are not applied.
                    int s3percent = 100 / finalImages;
                    int current = s3percent * s3urlList.size();
                    double number = ((float) bytesCurrent / bytesTotal) * (100 - current);
                    int percent = (int) number;
                    if (percent != 100) onProgressUpdate(current + percent);
                }
            }

            // A failed upload still counts as settled but adds no URL, so the form is posted
            // without that photo. The toast counts only the successful uploads.
            @Override
            public void onError(int id, Exception ex) {
                isPostData--;
                if (isPostData == 0) {
                    if (getActivity() != null) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int i = 0; i < compressfilesList.size(); i++) {
                            (compressfilesList.get(i)).delete();
                        }
                        AppController.getInstance().setToast(s3urlList.size() + " file(s) uploaded");
                        postschooldata();
                    }
                }
            }
        });
    }

    /**
     * Dismisses every dialog this fragment may have shown, so none stays attached after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (downloadProgress != null && downloadProgress.isShowing())
            downloadProgress.dismiss();

        if (camera != null && camera.isShowing())
            camera.dismiss();

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Runs after a successful save. For each queued URL, the path minus its leading slash is split
     * at the last "/" into a bucket path and an object key, then deleted. Errors are printed and
     * the loop goes on; the queue is cleared after every URL has been tried.
     */
    private void deleteDataFromS3() {
        if (deleteImages != null && deleteImages.size() > 0) {
            Uri strimgUrl;
            for (int i = 0; i < deleteImages.size(); i++) {
                // URIs with a null or empty path are skipped rather than split.
                if (deleteImages.get(i).getPath() != null && !deleteImages.get(i).getPath().isEmpty()) {
                    strimgUrl = deleteImages.get(i);
                    // URL path is "/<bucket path>/<object key>"
                    String fileUrl = deleteImages.get(i).getPath().substring(1, strimgUrl.getPath().length());
                    // Example: path "/school/42/School/and_1a.jpg" becomes fileUrl
                    // "school/42/School/and_1a.jpg", bucket "school/42/School" and key
                    // "and_1a.jpg".
                    String bucketName = fileUrl.substring(0, fileUrl.lastIndexOf('/'));
                    String objectKey = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);

                    // deleteObject is a blocking network call and runs on this thread. The
                    // permissive policy stops StrictMode from flagging network access here, and it
                    // stays set on the thread afterwards.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    try {
                        s3.deleteObject(bucketName, objectKey);
                    } catch (AmazonServiceException e) {
                        System.err.println(e.getErrorMessage());
                    } catch (AmazonClientException e) {
                        System.err.println(e.getMessage());
                    }
                }
            }
            deleteImages.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pager's auto-scroll once the fragment is destroyed.
        myPager.onDestroy();
    }

    /**
     * The crop screen gets the source URI under "CROP_IMAGE_EXTRA_SOURCE" and shape 1, and
     * replaces this fragment through MainActivity.
     */
    private void startCropImageFragment(Uri selImgUri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", selImgUri);
        bundle.putInt("shape", 1);
        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(cropImageFragment);
    }

    /**
     * Creates a new determinate 0 to 100 bar each time, and users cannot cancel it. The null
     * number format hides the "current/max" text so only the percentage bar shows.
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
            if (!getActivity().isFinishing()) downloadProgress.show();
        }
    }

    /**
     * Does nothing until showDialog has created the dialog, so early progress callbacks are
     * harmless.
     */
    private void onProgressUpdate(int percentage) {
        if (downloadProgress != null) downloadProgress.setProgress(percentage);
    }

    /**
     * Deletes through FileUtils.deleteImage with the activity, checking for the activity again on
     * each pass because the screen may be closing.
     */
    private void deleteCroppedFiles() {
        if (getActivity() != null && croppedFilesList.size() > 0) {
            FileUtils fileUtils = new FileUtils(getActivity());
            for (int i = 0; i < croppedFilesList.size(); i++) {
                if (getActivity() != null)
                    fileUtils.deleteImage(croppedFilesList.get(i), getActivity());
            }
        }
    }

    /**
     * Adds the captured file to the media index so picker and gallery apps can list it; the
     * completion callback is empty.
     */
    private void scanFile() {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /*****LOCATION ENABLE DIALOG******/
    private void setLocationAlertPopup() {
        String text;
        if (getActivity() != null) {
            // The dialog is built once and kept in the dialog field; later calls only reshow it
            // when hidden. Its Settings button opens the system location settings, and GPS is
            // checked again on the next Add tap.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.alert_delete_program);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Button yes = dialog.findViewById(R.id.buttonok);
                Button no = dialog.findViewById(R.id.buttonexit);
                TextView tv = dialog.findViewById(R.id.txview);
                text = "Enable 'Location Services' in your device settings to add location coordinates";
                tv.setText(text);

                yes.setText("Settings");
                yes.setTextColor(getResources().getColor(R.color.blue));
                no.setText("Cancel");
                no.setTextColor(getResources().getColor(R.color.not_in));
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                if (!getActivity().isFinishing()) dialog.show();
            } else {
                if (!dialog.isShowing()) {
                    if (!getActivity().isFinishing()) dialog.show();
                }
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failure toasts and returns before any dialog or
     * upload. Name, locality, city and primary number are required. For IN and US, a number must
     * have exactly 10 trimmed characters and must not start with "0". The secondary number and
     * email are optional but checked when present.
     */
    private void saveschooldata() {
        if (etSchoolName.getText().toString().trim().length() != 0) {

            if (etLocality.getText().toString().trim().length() != 0) {

                if (etCity.getText().toString().trim().length() != 0) {

                    if (etPrimaryContact.getText().toString().trim().length() != 0) {

                        if (ccp.getSelectedCountryNameCode().equals("IN") || ccp.getSelectedCountryNameCode().equals("US")) {
                            // The empty then-branch means a valid number passes through. For
                            // example, an IN number "0987654321" fails on the leading zero, and
                            // "98765" fails on length.
                            if (!(etPrimaryContact.getText().toString().trim().length() != 10
                                    || etPrimaryContact.getText().toString().startsWith("0"))) {

                            } else {
                                AppController.getInstance().setToast("Enter a valid Mobile Number");
                                return;
                            }
                        }

                        if (etSecondaryContact.getText().toString().trim().length() != 0) {

                            if (ccp2.getSelectedCountryNameCode().equals("IN") || ccp2.getSelectedCountryNameCode().equals("US")) {
                                if (!(etSecondaryContact.getText().toString().trim().length() != 10
                                        || etSecondaryContact.getText().toString().startsWith("0"))) {
                                } else {
                                    AppController.getInstance().setToast("Enter a valid Primary Contact Number");
                                    return;
                                }
                            }
                        }

                        if (etPrimaryContact.getText().toString().trim().length() != 0 &&
                                etSecondaryContact.getText().toString().trim().length() != 0) {
                            // A duplicate is rejected only when both numbers have the same
                            // country, so the same digits under two different countries are
                            // accepted.
                            if (ccp.getSelectedCountryNameCode().equals(ccp2.getSelectedCountryNameCode())) {
                                if (etPrimaryContact.getText().toString().trim().equals(etSecondaryContact.getText().toString().trim())) {
                                    AppController.getInstance().setToast("Add different number for Secondary ContactF Number");
                                    return;
                                }
                            }
                        }

                        if (etEmail.getText().toString().trim().length() != 0) {

                            if (checkEmail(etEmail.getText().toString().trim())) {

                            } else {
                                AppController.getInstance().setToast("Enter a valid email address");
                                return;
                            }
                        }

                    } else {
                        AppController.getInstance().setToast("Enter Primary Contact Number ");
                        return;
                    }

                } else {
                    AppController.getInstance().setToast("Enter City");
                    return;

                }

            } else {
                AppController.getInstance().setToast("Enter Locality");
                return;

            }

        } else {
            AppController.getInstance().setToast("Enter School Name");
            return;
        }

        // This wait dialog covers compression and upload setup; postschooldata shows it again
        // before the request, and notifySuccess or notifyError dismisses it.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        sendImagedataToS3();
    }

    /**
     * The input is trimmed by the caller; the pattern must match the whole string.
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Builds the full record from the form rather than only the changed fields. Text fields are
     * trimmed, and country is copied from the model unchanged. The location is always sent, as 0,0
     * when removed. pics lists kept stored photos, then this save's uploads, and followus lists
     * only non-empty links in a fixed order.
     */
    private void postschooldata() {
        JSONObject object = new JSONObject();
        try {
            object.put("email", etEmail.getText().toString().trim());
            object.put("timings", etTimings.getText().toString().trim());
            object.put("address", etAddress.getText().toString().trim());
            object.put("programs", etPrograms.getText().toString().trim());
            object.put("workingdays", etWorking.getText().toString().trim());
            object.put("PrimaryCN", etPrimaryContact.getText().toString().trim());
            object.put("SecondaryCN", etSecondaryContact.getText().toString().trim());
            object.put("country", schoolModel.getCountry());
            object.put("PrimaryCC", ccp.getSelectedCountryCodeWithPlus());
            object.put("SecondaryCC", ccp2.getSelectedCountryCodeWithPlus());
            object.put("Primarycountry_name_code", ccp.getSelectedCountryNameCode());
            object.put("Secondarycountry_name_code", ccp2.getSelectedCountryNameCode());
            object.put("School_Display_Name", etCompnay.getText().toString().trim());
            object.put("schoolname", etSchoolName.getText().toString().trim());
            object.put("city", etCity.getText().toString().trim());
            object.put("locality", etLocality.getText().toString().trim());
            JSONObject locationObject = new JSONObject();
            locationObject.put("lat", sclat);
            locationObject.put("lon", scLong);

            object.put("location", locationObject);
            object.put("logo", schoolLogo);
            JSONArray picsArray = new JSONArray();
            if (dataBaseImages.size() > 0) {
                for (int i = 0; i < dataBaseImages.size(); i++) {
                    picsArray.put(dataBaseImages.get(i).getPath());
                }
            }
            if (s3urlList.size() != 0) {
                for (int i = 0; i < s3urlList.size(); i++) {
                    picsArray.put(s3urlList.get(i).getPath());
                }
            }
            object.put("pics", picsArray);

            JSONArray followusclass = new JSONArray();

            if (etFacebook.getText().toString().trim().length() != 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", "Facebook");
                obj.put("path", etFacebook.getText().toString().trim());
                followusclass.put(obj);
            }
            if (etTwitter.getText().toString().trim().length() != 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", "Twitter");
                obj.put("path", etTwitter.getText().toString().trim());
                followusclass.put(obj);
            }
            if (etYoutube.getText().toString().trim().length() != 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", "Youtube");
                obj.put("path", etYoutube.getText().toString().trim());
                followusclass.put(obj);
            }
            if (etWebsite.getText().toString().trim().length() != 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", "Website");
                obj.put("path", etWebsite.getText().toString().trim());
                followusclass.put(obj);
            }
            if (etInsta.getText().toString().trim().length() != 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", "Instagram");
                obj.put("path", etInsta.getText().toString().trim());
                followusclass.put(obj);
            }

            object.put("followus", followusclass);

            // Earlier update entries are copied in order, then one entry for this edit is added,
            // using currentSchool's _id and the current milliseconds.
            JSONArray updatedClass = new JSONArray();
            if (schoolModel.getUpdated() != null && !schoolModel.getUpdated().isEmpty()) {
                for (SchoolModel.Updated updated : schoolModel.getUpdated()) {
                    JSONObject obj = new JSONObject();
                    obj.put("updatedBy", updated.getUpdatedBy());
                    obj.put("updatedTime", updated.getUpdatedTime());
                    updatedClass.put(obj);
                }
            }

            JSONObject obj = new JSONObject();
            obj.put("updatedBy", currentSchool.get_id());
            obj.put("updatedTime", new Date().getTime());

            updatedClass.put(obj);
            object.put("updated", updatedClass);

            // The request uses the school id at the end of the endpoint and the saved token. Its
            // "402" tag brings the response back to notifySuccess or notifyError. Without a
            // connection, the host's snack or a toast is shown instead.
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                IResult mResultCallback = this;
                VolleyService mVolleyService = new VolleyService(mResultCallback);
                mVolleyService.tokenBase(2,
                        "https://api.school-service.example/Prod/api/Edit_School/" + currentSchool.getSchoolid(),
                        object, "402", userdata.getToken());
            } else if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            } else
                AppController.getInstance().setToast("Check your Internet Connection");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The attachment picker may call these, but this screen adds only images, so audio, recording,
     * video and PDF requests do nothing.
     */
    @Override
    public void pickFromAudio() {

    }

    @Override
    public void recordAudio() {

    }

    @Override
    public void pickVideoFromGallery() {

    }

    @Override
    public void pickFromPdf() {

    }
}
