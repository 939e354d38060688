/*
 * Runs an add-driver form inside MainActivity. The form takes a name, a phone number with a
 * country picker, a license id, and an optional profile photo and license photo. Photos come from
 * a chooser dialog that starts the camera or a picker activity. Profile photos go to
 * CropImageFragment and come back as an Intent through setImageData. License photos are used as
 * taken. On save the form is validated and any chosen photos are compressed and uploaded to S3
 * through TransferUtility. When sendingImages reaches imgsize, postingData sends the driver JSON
 * by Volley, and notifySuccess and notifyError handle the replies for request types "108" and
 * "126".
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
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.lorrelix.kriyoschool.utils.PasswordGenerator;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.RealPathUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the IResult to every VolleyService it creates, so responses to the add call
 * (type 108) and to the follow-up GETs (type 126) come back to this instance.
 */
public class AddDriverProfileFragment extends Fragment implements IResult {
    EditText mName, mMobile,mLicenseid;
    Button save;
    RelativeLayout licenselayout;
    ImageView circleImageView,licensepic;
    /**
     * Time in ms of the last accepted tap on save. It starts at 0, so the first tap always passes
     * the 10 s gap check.
     */
    private long buttonClickedTime;
    private CountryCodePicker ccp;
    Shared shared;
    Userdata userdata;
    Userdata.Details currentSchool;
    /**
     * Country name code saved when the chooser opens. It is reapplied to ccp after a camera or
     * picker result, after a crop result, and when the view is rebuilt, so the picker keeps the
     * user's choice instead of falling back to the school's country.
     */
    String cc;
    Dialog camera;
    /**
     * Request code for a license photo from the camera, used without cropping. Profile photos from
     * the camera use request code 0 and go to the crop screen.
     */
    private final int CAMERA_NO_CROP_REQUEST = 1889;
    /**
     * Request code for a license photo from the picker, used without cropping. Profile picks use
     * request code 1 and go to the crop screen.
     */
    private final int GALLERY_NO_CROP_REQUEST = 1887;
    /**
     * Horizontal 0–100 progress dialog for the upload phase. showDialog creates it once per save;
     * it is dismissed when the last image settles or in onDestroyView.
     */
    private ProgressDialog downloadProgress;
    AmazonS3Client s3;
    TransferUtility transferUtility;
    String image;
    /**
     * licenseresult holds a license photo taken with the camera, as a file URI. Every assignment
     * in this class that sets it or liscenseGallery clears the other, so at most one license
     * source is set.
     */
    Uri myUri,licenseresult;
    /**
     * Bucket argument for the uploads. It is rebuilt from the school id at the start of
     * sendImagedataToS3 and read again by the listener to build each resource URL.
     */
    private String bNameImages;
    String imageKey;
    /**
     * Which image the chooser is working on: "1" for the profile photo, "2" for the license. Being
     * static, it is shared by every instance of this class.
     */
    private static String picKey;
    /**
     * Resource URLs of finished uploads, keyed by the order number sendImagedataToS3 hands out:
     * the first upload started gets 1, the second gets 2.
     */
    HashMap<Integer,String> map = new HashMap<>();
    /**
     * imgsize is the number of images expected (1 or 2) and is set by savedata. sendingImages
     * counts images that are finished, whether uploaded, failed or not compressed. sendedImages
     * counts successful uploads, and finalPostingImages counts uploads actually started.
     */
    int imgsize,sendingImages,sendedImages,finalPostingImages;
    /**
     * Files deleted from disk once sendingImages reaches imgsize, whether or not their uploads
     * succeeded.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Source files deleted through FileUtils.deleteImage only after the add request returns in
     * notifySuccess.
     */
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    private TextView mobileHint;
    private Dialog invitePopup;
    FragmentManager fm;
    /**
     * Output target handed to the camera. On Android Q and later it is a MediaStore Downloads row;
     * below Q it is a FileProvider URI for a file created beforehand.
     */
    private Uri mCapturedImageURI;
    /**
     * Filesystem path of the camera output. Below Q it is set before the camera starts; on Q and
     * later it is resolved from mCapturedImageURI when the result arrives.
     */
    private String cameraOutputPath;
    /**
     * Crop result for the profile photo. When it is non-null, savedata and sendImagedataToS3 treat
     * a profile photo as chosen.
     */
    CropImage.ActivityResult result;
    /**
     * License photo picked from the gallery, as a file URI built from the picker's selImage path.
     */
    Uri liscenseGallery;

    public AddDriverProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created before the view exists so onViewCreated can load the stored user and current
        // school before anything else reads them.
        shared = new Shared();



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_driverprofile, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // userdata supplies the token for the add request. currentSchool supplies the school id,
        // country, country name code and _id used in validation and in the payload.
        userdata = shared.getuserData(getActivity());
        currentSchool =  shared.getCurrentSchool(getActivity());

        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()). lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        TextView center_title = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        center_title.setText("Add Driver");


        mName = (EditText) view.findViewById(R.id.name);
        mMobile = (EditText) view.findViewById(R.id.mobile);
        mLicenseid=(EditText) view.findViewById(R.id.licenseid);
        licenselayout=(RelativeLayout)view.findViewById(R.id.licenselayout);
        licensepic=(ImageView) view.findViewById(R.id.licensepic);
        mobileHint=(TextView) view.findViewById(R.id.hint);

        // Only the label wording changes with the school's country. The length rule in savedata
        // follows the country chosen in the picker instead.
        if(currentSchool.getSchoolCountry().equals("India")){
            mobileHint.setText("Mobile Number*");

        } else {
            mobileHint.setText("Phone Number*");
        }

        // Saves the current country before the chooser opens, so it can be put back after the
        // camera or picker returns.
        licenselayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cc = ccp.getSelectedCountryNameCode();
                picKey="2";
                InitiatePopup(picKey);
            }
        });



        // Builds the S3 client from AWSUtility's credentials, then a TransferUtility on the
        // application context rather than the activity.
        AWSUtility awsUtility = new AWSUtility();
        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();


        // The save action reuses the button with id button_delete in this layout and is made
        // visible here.
        save = (Button) view.findViewById(R.id.button_delete);
        save.setVisibility(View.VISIBLE);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that come within 10 000 ms of the last accepted one; for example, a
                // tap at 5 000 after one at 0 is ignored. This keeps a quick second tap from
                // starting a second save while uploads or the add request are still running.
                if ((new Date().getTime() - buttonClickedTime) > 10000) {
                    buttonClickedTime = new Date().getTime();
                    savedata();
                }
            }
        });
        circleImageView=(ImageView) view.findViewById(R.id.image);
        ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
        ccp.registerCarrierNumberEditText(mMobile);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // IN and US numbers are capped at 10 characters and all other countries at 12.
                // savedata further requires exactly 10 characters for IN and US.
                if(ccp.getSelectedCountryNameCode().equals("IN") || ccp.getSelectedCountryNameCode().equals("US")){
                    ((MainActivity) getActivity()).setEditTextMaxLength(mMobile,10);

                } else {
                    ((MainActivity) getActivity()).setEditTextMaxLength(mMobile,12);
                }
            }
        });

        // Fields outlive the fragment's view, so a rebuilt view shows the profile and license
        // images chosen before.
        if(result!=null){
            AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.vector_act_drivers, circleImageView, 100, 100);
        }

        // A camera license photo takes precedence over a gallery one here, though at most one of
        // them is set at a time.
        if(licenseresult!=null){
            AppController.getInstance().setImage(String.valueOf(licenseresult), R.drawable.placeholder, licensepic);
        } else if(liscenseGallery!=null){
            AppController.getInstance().setImage(String.valueOf(liscenseGallery), R.drawable.placeholder,  licensepic);
        }

        // Opens the same chooser for the profile photo; picKey "1" routes camera and gallery
        // results to the crop screen.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cc = ccp.getSelectedCountryNameCode();
                picKey="1";
                InitiatePopup(picKey);
            }
        });

        // Prefers the country saved before the chooser opened; on a first visit it starts from the
        // school's country name code.
        if(cc!=null){
            ccp.setCountryForNameCode(cc);
        } else {
            ccp.setCountryForNameCode(currentSchool.getCountry_name_code());
        }


    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        switch (requestType) {
            // Add-driver reply. Cropped source files are deleted first, whatever the reply
            // contains.
            case "108":
                deleteCroppedFiles();
                try {
                    // The rest depends on the url key. A non-empty array closes the screen, and an
                    // empty one shows the invite dialog.
                    if(((JSONObject) response).has("url")) {
                        JSONArray jsonArray = ((JSONObject) response).getJSONArray("url");
                        if(jsonArray.length() > 0) {

                            for(int i=0;i<jsonArray.length();i++) {
                                // Spaces are escaped so the string can be sent as a GET; for
                                // example, "a b" becomes "a%20b". Each URL is sent as type 126,
                                // whose success is ignored and whose server error shows the SMS
                                // toast.
                                String mail = jsonArray.getString(i).replaceAll(" ", "%20");
                                new VolleyService(this).tokenBaseS(Request.Method.GET,mail, "126", null);
                            }




                            // The GETs are only queued. The wait dialog closes and the screen pops
                            // without waiting for them, and isDriverChanged is set before leaving.
                            MyProgressDialog.dismiss();
                            InitialDriversFragment.isDriverChanged=true;

                            AppController.getInstance().setToast("Driver details Added");

                            if(getActivity()!=null) {
                                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
                            }
                        } else {
                            // An empty url array still follows a successful add, so the invite
                            // dialog opens instead of returning straight to the list.
                            MyProgressDialog.dismiss();
                            showInvitepopup();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "126":
                break;
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError volleyError) {
        // Closes the wait dialog on any error. The save button still ignores taps until 10 s after
        // the last accepted one.
        MyProgressDialog.dismiss();
        // Connection and network failures show MainActivity's snack, but only while the fragment
        // is attached.
        if (volleyError instanceof NoConnectionError || volleyError instanceof NetworkError) {

            if(getActivity()!=null) {
                ((MainActivity) getActivity()).showSnack();
            }

        } else if (volleyError instanceof ServerError) {

            try {
                // Parses the server body as UTF-8 JSON. Status 498 logs out through MainActivity.
                // Any other status shows the message field. If parsing fails or message is
                // missing, the exception is swallowed and nothing is shown.
                String json = new String(volleyError.networkResponse.data, "utf-8");

                int json1 = volleyError.networkResponse.statusCode;
                JSONObject js = new JSONObject(json);
                String pic = js.getString("message");
                if (json1 == 498) {
                    if(((MainActivity)getActivity()) !=null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(AddDriverProfileFragment.this);
                        }
                    }
                } else {
                    // Errors from the follow-up GETs (type 126) show a fixed SMS message instead
                    // of the server's text.
                    if (requestType.equals("126")) {
                        AppController.getInstance().setToast("Sms service currently unavailable");
                    } else if (pic != null) {
                        AppController.getInstance().setToast(pic);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException je) {
            }

        }
    }

    /**
     * Builds and shows the image chooser for key "1" (profile) or "2" (license). Each option
     * dismisses the dialog first. Camera and gallery then request runtime permissions from
     * MainActivity according to the SDK level and start an activity whose request code tells
     * onActivityResult whether to crop. A denied permission does nothing.
     */
    private void InitiatePopup( final String key) {

        if (getActivity() != null) {

            camera = new Dialog(getActivity());
            // Clears the window background and drops the title so only the custom layout is
            // visible.
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
            camera.setContentView(R.layout.profile_pic_photo_sel_dialog_lay);
            final LinearLayout attach_gallery_lay = (LinearLayout) camera.findViewById(R.id.attach_gallery_lay);
            final LinearLayout attach_camera_lay = (LinearLayout) camera.findViewById(R.id.attach_camera_lay);
            final LinearLayout attach_remove_lay = (LinearLayout) camera.findViewById(R.id.attach_remove_lay);

            camera.setCancelable(true);
            camera.setCanceledOnTouchOutside(true);

            // The remove option appears only when there is an image to remove for this key: result
            // for the profile, either license field for the license.
            if(key.equals("1")) {
                if (result == null) {
                    attach_remove_lay.setVisibility(View.GONE);
                } else {
                    attach_remove_lay.setVisibility(View.VISIBLE);

                }
            } else {
                if(licenseresult==null && liscenseGallery==null){
                    attach_remove_lay.setVisibility(View.GONE);
                } else {
                    attach_remove_lay.setVisibility(View.VISIBLE);
                }
            }

            attach_remove_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (camera != null) {
                        camera.dismiss();
                    }
                    // Clearing the fields is enough. savedata and sendImagedataToS3 read only
                    // these fields, so a removed image is neither counted nor uploaded.
                    if(key.equals("1")){

                        result = null;

                        circleImageView.setImageResource(R.drawable.vector_act_drivers);

                    } else  {
                        licenseresult=null;
                        liscenseGallery=null;
                        licensepic.setImageResource(R.drawable.placeholder);

                    }

                }
            });

            attach_camera_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (camera != null) {
                        camera.dismiss();
                    }


                    // From Android Q the photo is written through MediaStore, so no file path
                    // exists until the result arrives. From API 33 the permission is
                    // READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset == 100) {
                                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();

                                        // Inserts a Downloads row named K_Img_<millis>.jpg under
                                        // Download/Kriyo/KriyoImages. resolver.insert returns that
                                        // row's URI, which the camera writes into through
                                        // EXTRA_OUTPUT with the write grant.
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");

                                        mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                        takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        // The request code is chosen by picKey, not key. Both hold
                                        // the same value because picKey is set just before the
                                        // chooser opens with it.
                                        try {
                                            if (picKey.equals("1")) {
                                                startActivityForResult(takePicture, 0);
                                            } else {
                                                startActivityForResult(takePicture, CAMERA_NO_CROP_REQUEST);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }

                                // A denied permission leaves the screen as it was; no message is
                                // shown.
                                @Override
                                public void onDenied(List<String> deniedPermissions) {

                                }
                            });
                        }else {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset == 100) {
                                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();

                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");

                                        mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                        takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        try {
                                            if (picKey.equals("1")) {
                                                startActivityForResult(takePicture, 0);
                                            } else {
                                                startActivityForResult(takePicture, CAMERA_NO_CROP_REQUEST);
                                            }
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




                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                // On Android M to P there is no MediaStore insert. The folder and
                                // file are created directly, so cameraOutputPath is known before
                                // the camera runs.
                                if (requset == 100) {
                                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    File kriyo_folder = new File(folder.getAbsolutePath(), "Kriyo");
                                    // mkdirs on an existing folder only returns false, so this
                                    // first call needs no existence check.
                                    kriyo_folder.mkdirs();
                                    File kriyo_img_folder = new File(kriyo_folder.getAbsolutePath(), "KriyoImages");
                                    if (!kriyo_img_folder.exists()) {
                                        kriyo_img_folder.mkdirs();
                                    }
                                    File file = new File(kriyo_img_folder, "K_Img_" + new Date().getTime() + ".jpg");

                                    cameraOutputPath = file.getAbsolutePath();
                                    // The file is exposed through a FileProvider URI, and the
                                    // authority given must match the provider the app declares.
                                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                    takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                    try {
                                        if (picKey.equals("1")) {
                                            startActivityForResult(takePicture, 0);
                                        } else {
                                            startActivityForResult(takePicture, CAMERA_NO_CROP_REQUEST);
                                        }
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

                        // Below M there are no runtime permissions, so the camera starts at once
                        // with the same folder and file setup.
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File kriyo_folder = new File(folder.getAbsolutePath(), "Kriyo");
                        kriyo_folder.mkdirs();
                        File kriyo_img_folder = new File(kriyo_folder.getAbsolutePath(), "KriyoImages");
                        if (!kriyo_img_folder.exists()) {
                            kriyo_img_folder.mkdirs();
                        }
                        File file = new File(kriyo_img_folder, "K_Img_" + new Date().getTime() + ".jpg");

                        cameraOutputPath = file.getAbsolutePath();
                        mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);

                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                        takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        try {
                            if (picKey.equals("1")) {
                                startActivityForResult(takePicture, 0);
                            } else {
                                startActivityForResult(takePicture, CAMERA_NO_CROP_REQUEST);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }

                }
            });


            attach_gallery_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (camera != null) {
                        camera.dismiss();
                    }

                    // Gallery access uses request code 101, so its grant is checked separately
                    // from the camera's 100.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == 101) {

                                        // Starts the picker by a custom action string. Its result
                                        // carries the chosen path in the selImage extra, which
                                        // onActivityResult reads.
                                        Intent picGallery = new Intent("little_soldiers.ACTION_IMAGE_PICK");

                                        try {
                                            if (picKey.equals("1")) {
                                                startActivityForResult(picGallery, 1);
                                            } else {
                                                startActivityForResult(picGallery, GALLERY_NO_CROP_REQUEST);
                                            }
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

                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == 101) {

                                        Intent picGallery = new Intent("little_soldiers.ACTION_IMAGE_PICK");


                                        try {
                                            if (picKey.equals("1")) {
                                                startActivityForResult(picGallery, 1);
                                            } else {
                                                startActivityForResult(picGallery, GALLERY_NO_CROP_REQUEST);
                                            }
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
                        // Below M the picker starts without asking for permission.
                        Intent picGallery = new Intent("little_soldiers.ACTION_IMAGE_PICK");

                        try {
                            if (picKey.equals("1")) {
                                startActivityForResult(picGallery, 1);
                            } else {
                                startActivityForResult(picGallery, GALLERY_NO_CROP_REQUEST);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }
                }
            });

            // Showing a dialog for an activity that is finishing would fail, so show is skipped in
            // that case.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (camera != null && !camera.isShowing()) {
                    camera.show();
                }
            }


        }


    }

    /**
     * Passes the image to CropImageFragment through arguments: the source under
     * CROP_IMAGE_EXTRA_SOURCE, and shape 0 when picKey is "1" or 1 otherwise. MainActivity then
     * swaps the crop fragment in, and setImageData accepts the crop result as an Intent.
     */
    private void startCropImageFragment(Uri uri) {

        Bundle resultBundle = new Bundle();
        resultBundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri);
        if(picKey.equals("1")) {
            resultBundle.putInt("shape", 0);
        } else {
            resultBundle.putInt("shape", 1);
        }
        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.setArguments(resultBundle);
        ((MainActivity) getActivity()).replaceFragment(cropImageFragment);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled camera or picker leaves every image field unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == CAMERA_NO_CROP_REQUEST) {

            // On Q and later the path is resolved only now, from the MediaStore URI the camera
            // wrote into.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }



            if (cameraOutputPath != null) {

                // Hands the new file to the media scanner, then keeps it as the camera license
                // photo and clears any gallery license.
                scanFile();

                licenseresult=Uri.fromFile(new File(cameraOutputPath));
                liscenseGallery=null;
                AppController.getInstance().setImage(String.valueOf(licenseresult), R.drawable.vector_act_drivers, licensepic);

            }

        }else if (requestCode == 0) {

            // Request code 0 is a profile photo from the camera. It is resolved the same way, then
            // cropped instead of being stored.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }



            if (cameraOutputPath != null) {

                scanFile();

                startCropImageFragment(Uri.fromFile(new File(cameraOutputPath)));

            }

        } else if (requestCode == 1) {

            // Request code 1 is a profile photo from the picker. Its path comes from the selImage
            // extra and goes to the crop screen.
            String selectedImagePath = data.getStringExtra("selImage");

            startCropImageFragment(Uri.fromFile(new File(selectedImagePath)));
        } else if (requestCode == GALLERY_NO_CROP_REQUEST){
            String selectedImagePath = data.getStringExtra("selImage");
            // Stores the picked license and clears any camera license, so only one license source
            // stays set.
            liscenseGallery= Uri.fromFile(new File(selectedImagePath));
            licenseresult=null;

            AppController.getInstance().setImage(String.valueOf(liscenseGallery), R.drawable.placeholder,  licensepic);
        }


        // Puts back the country saved before the chooser opened, in case the picker was reset
        // while this screen was away.
        if (cc != null) {
            ccp.setCountryForNameCode(cc);
        }
    }

    /**
     * Resets the counters and lists, then for each chosen image compresses it, starts an S3 upload
     * and attaches a listener. An image that fails to compress counts as finished at once.
     * Whichever path brings sendingImages up to imgsize dismisses the progress dialog, deletes the
     * compressed files and calls postingData. The transfers run in the background, so this method
     * returns before any upload ends.
     */
    public void sendImagedataToS3() {
        // Without this reset, a second save on the same fragment would add to the counts and URLs
        // left by the previous attempt.
        map.clear();
        sendedImages = 0;
        finalPostingImages = 0;
        sendingImages = 0;
        compressfilesList.clear();
        croppedFilesList.clear();
        // Bucket argument built from the current school id; the listener reuses it to build each
        // object's URL.
        bNameImages = "lssplprod/"+currentSchool.getSchoolid()+"/Drivers";


        // map key of the next upload: 1 for the profile pic, then the license pic
        int data=0;
        if (result != null) {

            imageKey = String.valueOf(new Date().getTime());

            FileUtils fileUtils = new FileUtils(getActivity());

            String compressedImagePath = fileUtils.compressImage(String.valueOf(result.getUri()),300,300);

            // The cropped source file is recorded so deleteCroppedFiles can remove it after the
            // server accepts the driver.
            String croppedImgPath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));

            File croppedFile = new File(croppedImgPath);

            if (croppedFile.exists()) {
                croppedFilesList.add(croppedFile);
            }


            // A null result from compressImage means there is nothing to upload for this image.
            if (compressedImagePath!=null) {
                Uri uri = Uri.parse(compressedImagePath);
                String fileName = uri.getLastPathSegment();


                // The object key is and_ followed by the current millis and the URL-encoded file
                // name; for example, a b.jpg at millis 42 gives and_42a+b.jpg.
                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(fileName);

                File file = new File(compressedImagePath);
                TransferObserver uploadObserver = transferUtility.upload(bNameImages, imageKey, file);
                // Only the first upload started opens the progress dialog, so both images share
                // one dialog starting at 1.
                if (finalPostingImages == 0) {
                    showDialog();
                    onProgressUpdate(1);
                }
                // data is incremented before use, so the profile upload always gets map key 1.
                data++;
                compressfilesList.add(file);
                finalPostingImages++;
                transferObserverListener(uploadObserver, imageKey, data);

            } else {
                // A failed compression counts as finished. If this was the last image expected,
                // the driver is posted with whatever was uploaded.
                sendingImages++;
                AppController.getInstance().setToast("  Driver profile pic is not uploaded");
                if (sendingImages == imgsize) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        File file = compressfilesList.get(i);
                        file.delete();
                    }
                    postingData();

                }
            }
        }

        // The license gets map key 2 after a profile upload has started, and key 1 otherwise. For
        // example, no profile photo plus a camera license gives key 1.
        if (licenseresult != null) {

            FileUtils fileUtils = new FileUtils(getActivity());
            String compressedImagePath = fileUtils.compressImage(String.valueOf(licenseresult),300,300);



            String croppedImgPath = fileUtils.getRealPathFromURI(String.valueOf(licenseresult));

            File croppedFile = new File(croppedImgPath);

            if (croppedFile.exists()) {
                croppedFilesList.add(croppedFile);
            }



            if (compressedImagePath != null ) {
                Uri uri = Uri.parse(compressedImagePath);
                String fileName = uri.getLastPathSegment();
                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(fileName);
                File file = new File(compressedImagePath);

                TransferObserver uploadObserver = transferUtility.upload(bNameImages, imageKey, file);
                if (finalPostingImages == 0) {
                    showDialog();
                    onProgressUpdate(1);
                }

                // Counting this start before the listener is attached means progress math later
                // divides by the number of uploads actually started.
                finalPostingImages++;
                compressfilesList.add(file);
                data++;
                transferObserverListener(uploadObserver, imageKey, data);

            } else {
                sendingImages++;
                AppController.getInstance().setToast("  Driver liscence is not uploaded");
                if (sendingImages == imgsize) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        File file = compressfilesList.get(i);
                        file.delete();
                    }
                    postingData();

                }
            }

        } else if( liscenseGallery!=null){
            // Gallery license: compressed by RealPathUtil instead and uploaded under <millis>.jpg,
            // for example 42.jpg.
            imageKey = String.valueOf(new Date().getTime());


            RealPathUtil realPathUtil = new RealPathUtil(getActivity());
            String compressedImagePath = realPathUtil.compressImage(String.valueOf(liscenseGallery));


            String filePath = realPathUtil.getRealPathFromURI(getActivity(), liscenseGallery);
            File file = new File(filePath);
            if (file.exists()) {
                compressfilesList.add(file);
            }


            if (compressedImagePath != null) {
                File file1 = new File(compressedImagePath);


                TransferObserver uploadObserver = transferUtility.upload(bNameImages, imageKey + ".jpg", file1);
                if (finalPostingImages == 0) {
                    showDialog();
                    onProgressUpdate(1);

                }
                finalPostingImages++;
                compressfilesList.add(file1);
                data++;

                // Passes the same key with .jpg, so getResourceUrl builds the URL of the object
                // that was actually stored.
                transferObserverListener(uploadObserver, imageKey + ".jpg", data);

            } else {
                sendingImages++;
                AppController.getInstance().setToast("  Driver liscence is not uploaded");
                if (sendingImages == imgsize) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        File file2 = compressfilesList.get(i);
                        file2.delete();
                    }
                    postingData();
                }
            }

        }

    }

    /**
     * Accepts a CropImage result Intent. For the profile it stores the ActivityResult in result
     * and shows the image round at 100 by 100. requestCode is not read, and the country is
     * restored first as in onActivityResult.
     */
    public void setImageData(Intent resultparam, int requestCode){

        if (cc != null) {
            ccp.setCountryForNameCode(cc);
        }
        if(picKey.equals("1")) {

            if (resultparam != null) {

                result = CropImage.getActivityResult(resultparam);
                if (result.getUri() != null) {

                    AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.vector_act_drivers, circleImageView, 100, 100);
                }

            }
        }

    }
    /**
     * Routes an image URI by picKey. Profile images go to the crop screen; license images are
     * stored as a gallery license and shown. When picKey is null, nothing happens.
     */
    private void displayImage(Uri uri){

        if(picKey!=null) {
            if (picKey.equals("1")) {
                startCropImageFragment(uri);
            } else {
                liscenseGallery=uri;
                licenseresult=null;
                AppController.getInstance().setImage(String.valueOf(liscenseGallery), R.drawable.placeholder,  licensepic);
            }
        }

    }

    /**
     * Attaches one listener per upload. key is the S3 object key and value is the map key from
     * sendImagedataToS3. Success and failure both advance sendingImages, and whichever callback
     * brings it to imgsize finishes the batch and posts the driver.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final int value) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state is handled here; other state changes are ignored.
                if (state.name().equals("COMPLETED")) {
                    // getResourceUrl builds the object URL from bucket and key; this is the URL
                    // later posted as profilepic or licensepic.
                    image = s3.getResourceUrl(bNameImages, key);

                    if (image != null) {
                        myUri = Uri.parse(image);
                        map.put(value, image);
                        sendedImages++;
                        sendingImages++;
                        if(imgsize!=1) {
                            // Uses integer math. With two uploads started, 100 / 2 * 1 = 50 after
                            // the first finishes and 100 / 2 * 2 = 100 after the second.
                            // Single-image batches report byte progress only.
                            onProgressUpdate(100 / finalPostingImages * sendedImages);
                        }
                        if (sendingImages == imgsize) {
                            if (downloadProgress != null && downloadProgress.isShowing()) {
                                downloadProgress.dismiss();

                            }
                            for (int i = 0; i < compressfilesList.size(); i++) {
                                File file = compressfilesList.get(i);
                                file.delete();
                            }
                            // The toast counts successful uploads only, chosen singular or plural
                            // by that count.
                            if (sendedImages == 1) {
                                AppController.getInstance().setToast(sendedImages + " file is uploaded");
                            } else {
                                AppController.getInstance().setToast(sendedImages + " files are uploaded");
                            }
                            postingData();
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Updates with no known total size are skipped.
                if (bytesTotal != 0) {
                    if (imgsize == 1) {
                        // With one image the bar follows its bytes directly; for example, 300 of
                        // 1200 bytes shows 25.
                        onProgressUpdate((int) ((float) bytesCurrent / (float) bytesTotal * 100.0f));
                    } else {
                        // With two images the finished share is fixed and the running file fills
                        // the rest. After one has finished the share is 50, and half of the second
                        // file adds (int)(0.5 * 50) = 25, so the bar shows 75.
                        int percentage = 100 / finalPostingImages * sendedImages;
                        int individualFileProgress = (int) ((float) bytesCurrent / (float) bytesTotal * (float) (100 - percentage));

                        // With nothing finished yet, a fully sent file gives exactly 100. That
                        // update is skipped here, and onStateChanged reports the step instead.
                        if (individualFileProgress != 100) {
                            onProgressUpdate(percentage + individualFileProgress);
                        }
                    }
                }

            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload counts as finished so the driver is still posted; its URL is
                // simply missing from map.
                sendingImages++;
                if (sendingImages == imgsize) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();

                    }
                    for (int i = 0; i < compressfilesList.size(); i++) {
                        File file = compressfilesList.get(i);
                        file.delete();
                    }
                    if (finalPostingImages == 1) {
                        AppController.getInstance().setToast(finalPostingImages + " file is uploaded");

                    } else {
                        AppController.getInstance().setToast(finalPostingImages + " files are uploaded");
                    }

                    postingData();
                }

            }
        });
    }

    /**
     * Returns true when the name (ignoring spaces), mobile or license id holds any text. Chosen
     * images are not checked.
     */
    public boolean checkDataBefrOnBack(){
        if (mName.getText().toString().trim().length() != 0 || mMobile.getText().toString().length() != 0 || mLicenseid.getText().toString().length()!=0) {

            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Builds the add-driver JSON from the form, the picker and map, then POSTs it with the user's
     * token as type 108 when a network is available.
     */
    public void postingData(){
        JSONObject jsonObject=new JSONObject();
        try {
            // A generated password is sent with the new driver. It is not shown or stored by this
            // screen.
            char[] password=PasswordGenerator.generatePswd(6,6,1);
            String pass=new String(password);
            // Upper-cases only the first character, so "ravi kumar" becomes "Ravi kumar".
            // savedata's non-empty name check keeps substring(0,1) in range.
            jsonObject.put("driverName",mName.getText().toString().substring(0,1).toUpperCase()+mName.getText().toString().substring(1));
            jsonObject.put("schoolid",currentSchool.getSchoolid());
            jsonObject.put("mobile",mMobile.getText().toString());
            jsonObject.put("licenseid",mLicenseid.getText().toString());
            jsonObject.put("password",pass);
            jsonObject.put("country",ccp.getSelectedCountryName());
            jsonObject.put("countryCode",ccp.getSelectedCountryCodeWithPlus());
            jsonObject.put("country_name_code",ccp.getSelectedCountryNameCode());


            // In org.json, put with a null value removes the key, so an image with no URL leaves
            // its field out of the payload.
            if(map.size()==0){
                jsonObject.put("profilepic",null);
                jsonObject.put("licensepic",null);
            }
            else if(map.size()==1){
                if(result!=null){
                    jsonObject.put("profilepic",map.get(1));
                    jsonObject.put("licensepic",null);
                }
                else{
                    jsonObject.put("licensepic", map.get(1));
                    jsonObject.put("profilepic", null);
                }

            }else{
                if(map.containsKey(1)) {
                    jsonObject.put("profilepic", map.get(1));
                }
                else{
                    jsonObject.put("profilepic", null);
                }
                if(map.containsKey(2)) {
                    jsonObject.put("licensepic", map.get(2));
                }
                else{
                    jsonObject.put("licensepic", null);
                }

            }

            // updated is a one-element array recording who made the change (the current school's
            // _id) and when (epoch millis).
            JSONArray jsonArray = new JSONArray();
            JSONObject innerObj = new JSONObject();
            innerObj.put("updatedBy", currentSchool.get_id());
            innerObj.put("updatedTime", new Date().getTime());
            jsonArray.put(innerObj);

            jsonObject.put("updated", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            if (AppController.getInstance().haveNetworkConnection()) {



                // Type 108 routes the reply to the 108 case of notifySuccess, or to notifyError on
                // failure.
                new VolleyService(this).tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/AddDriver", jsonObject, "108" ,userdata.getToken());


            } else {

                // Without an attached activity the snack cannot be shown, so a toast is used
                // instead.
                if(getActivity()!=null) {
                    ((MainActivity) getActivity()).showSnack();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }

            }
        } catch (Exception WE) {
            WE.printStackTrace();
        }
    }

    /**
     * Validates the form, then starts the save. The name is required, the mobile is required, and
     * for IN or US the mobile must be exactly 10 characters after trimming and must not start with
     * 0. For example, 0987654321 is rejected and 9876543210 passes. The messages say Mobile or
     * Phone according to the school's country.
     */
    private void savedata() {
        if (mName.getText().toString().trim().length() != 0) {
            if (mMobile.getText().toString().trim().length() == 0) {
                if(currentSchool.getSchoolCountry().equals("India")) {
                    AppController.getInstance().setToast("Enter a Mobile Number");
                } else {
                    AppController.getInstance().setToast("Enter a Phone Number");
                }
            } else if((ccp.getSelectedCountryNameCode().equals("IN") || ccp.getSelectedCountryNameCode().equals("US")) && (mMobile.getText().toString().trim().length() != 10 || mMobile.getText().toString().startsWith("0"))){
                if(currentSchool.getSchoolCountry().equals("India")){
                    AppController.getInstance().setToast("Enter a valid Mobile Number");

                } else {
                    AppController.getInstance().setToast("Enter a valid Phone Number");

                }

            } else {




                // The wait dialog stays up until notifySuccess or notifyError dismisses it, or
                // until the view is destroyed.
                MyProgressDialog.show(getActivity(), R.string.wait_message);

                if((result != null || licenseresult!=null || liscenseGallery!=null )) {

                    // imgsize must be set before sendImagedataToS3 runs, because its completion
                    // checks compare against it. A profile photo plus either license source gives
                    // 2, and any single image gives 1.
                    if(result != null && (licenseresult!=null || liscenseGallery!=null)){
                        imgsize = 2;
                    } else {
                        imgsize=1;
                    }
                    sendImagedataToS3();


                } else {

                    // With no images chosen, the driver is posted at once with an empty map.
                    postingData();
                }


            }


        } else {
            AppController.getInstance().setToast("Add driver name");
        }


    }
    @Override
    public void onResume() {
        super.onResume();

        // Logs a screen_view event with this screen's name and class each time the fragment
        // resumes while attached.
        if (getActivity() != null) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"Add new driver");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"AddDriverProfileFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses every dialog this fragment may have shown, so none stays attached after its
        // view is gone.
        MyProgressDialog.dismiss();
        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();

        }
        if (camera != null && camera.isShowing()) {
            camera.dismiss();
        }

        if(invitePopup!=null && invitePopup.isShowing()){
            invitePopup.dismiss();
        }
    }

    /**
     * Creates the upload progress dialog, out of 100 with no number text. It is not cancellable,
     * so back presses do not close it mid-upload, and it is not shown when the activity is
     * finishing.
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
            if (!getActivity().isFinishing()) {
                downloadProgress.show();
            }
        }
    }

    /**
     * Progress reported before showDialog has created the dialog is ignored.
     */
    private void onProgressUpdate(int percentage) {

        if (downloadProgress != null) {
            downloadProgress.setProgress(percentage);
        }

    }

    /**
     * Deletes the cropped sources collected by sendImagedataToS3 through FileUtils.deleteImage.
     * The activity is checked again before each file because it is passed into every call.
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
     * Registers cameraOutputPath with the media scanner so the new photo is indexed; the
     * completion callback does nothing.
     */
    private void scanFile() {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Non-cancellable dialog shown after a successful add with an empty url list. Invite Driver
     * dismisses it and navigates with goToInviteDriver. Later sets isDriverChanged and pops back
     * to the previous screen.
     */
    private void showInvitepopup() {
        if (getActivity() != null) {
            invitePopup = new Dialog(getActivity());
            invitePopup.setContentView(R.layout.alert_delete_program);
            invitePopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            invitePopup.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            invitePopup.getWindow().setGravity(Gravity.CENTER);
            // The window animation comes from R.style.DialogTheme, and the transparent background
            // leaves only the layout's own shape visible.
            invitePopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            invitePopup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            invitePopup.setCanceledOnTouchOutside(false);
            invitePopup.setCancelable(false);


            final Button continuePost = (Button) invitePopup.findViewById(R.id.buttonok);
            Button cancelPop = (Button) invitePopup.findViewById(R.id.buttonexit);
            TextView popupInfo = (TextView) invitePopup.findViewById(R.id.txview);

            popupInfo.setText("Driver details Added");
            cancelPop.setText("Invite Driver");
            cancelPop.setAllCaps(false);
            cancelPop.setTextColor(getActivity().getResources().getColor(R.color.link_color));

            continuePost.setText("Later");
            continuePost.setTextColor(getActivity().getResources().getColor(R.color.not_in));

            cancelPop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (invitePopup != null) {
                        invitePopup.dismiss();
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("goToInviteDriver");
                    }

                }
            });

            continuePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (invitePopup != null) {
                        invitePopup.dismiss();
                    }
                    InitialDriversFragment.isDriverChanged=true;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
                    }
                }
            });


            // As with the chooser, the dialog is shown only for a live activity and only if it is
            // not already showing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (invitePopup != null && !invitePopup.isShowing()) {
                    invitePopup.show();
                }
            }
        }
    }



}
