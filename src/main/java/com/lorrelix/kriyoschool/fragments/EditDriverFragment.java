/*
 * Edits or deletes one driver record passed in as a parcelable argument, letting the user change
 * name, phone, licence id, country and two pictures, a profile picture and a licence picture.
 * Pictures are picked through a chooser dialog that starts camera or gallery activities; the
 * profile picture also passes through a separate crop fragment, whose result comes back through
 * setImageData. Pending picks wait in result, licenseresult and liscensegallery. On save, savedata
 * checks the form, sendImagedataToS3 uploads pending pictures to Amazon S3 and gathers their URLs
 * in map, and postingData sends the PUT whose reply reaches notifySuccess or notifyError. Old
 * picture URLs queue in deleteUris and leave S3 only after an edit or delete request succeeds.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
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
import com.lorrelix.kriyoschool.models.DriverDataModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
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

public class EditDriverFragment extends Fragment implements IResult {
    /**
     * Holds the resource URL of the most recently completed upload; the transfer listener
     * overwrites it each time before copying it into map.
     */
    String image;
    ImageView circleImageView;
    ImageView licensepic;
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * S3 bucket path for driver pictures, built from a fixed prefix, the school id and "Drivers".
     * The transfer listener reads it to build each uploaded object's URL, so every upload must use
     * this same path.
     */
    private String bNameImages;
    /**
     * Object key of the latest upload, built as "and_" plus the current time in milliseconds plus
     * the URL-encoded file name; each pending picture overwrites it in turn.
     */
    String imageKey;
    RelativeLayout licenselayout;
    Shared shared;
    private Dialog invitePopup;
    /**
     * File path of the photo the camera writes. Below Android Q it is set before the camera
     * starts; from Q on, onActivityResult resolves it from mCapturedImageURI.
     */
    private String cameraOutputPath;
    DriverDataModel driverDataModel;
    Userdata userdata;
    /**
     * Number of pictures the current save intends to upload, 1 or 2, set by savedata before
     * sendImagedataToS3 runs. Completion is detected when sendingImages reaches this value.
     */
    int imgsize;
    /**
     * Count of uploads that finished with a resource URL; the multi-picture progress bar scales
     * with it.
     */
    int sendedImages;
    /**
     * Count of pictures that are finished for any reason: upload completed, upload failed, or
     * compression returned no file. When it equals imgsize, postingData runs exactly once from
     * whichever path got there last.
     */
    int sendingImages;
    /**
     * Count of uploads actually started in this save. The first start opens the progress dialog,
     * and the progress maths divides 100 by this value.
     */
    int finalPostingImages;
    EditText mName, mLicenseid, mMobile;
    /**
     * Content or FileProvider URI handed to the camera as EXTRA_OUTPUT, so the camera writes the
     * full-size photo there instead of returning a thumbnail.
     */
    private Uri mCapturedImageURI;
    /**
     * Country name code captured when a picture chooser opens, so the picker can be restored after
     * the camera, gallery or crop screens return.
     */
    String cc;
    Button save;
    private CountryCodePicker ccp;
    FragmentManager fm;
    Userdata.Details currentSchool;
    /**
     * Licence photo taken with the camera, held as a file URI until the next save uploads it.
     * Setting it clears liscensegallery, so at most one pending licence source exists.
     */
    Uri licenseresult;
    View v;
    private Dialog dialog;
    /**
     * Pending cropped profile picture. While it is non-null, setData shows it instead of the
     * model's stored URL, and savedata counts it as an upload.
     */
    CropImage.ActivityResult result;
    /**
     * Maps an upload slot to its S3 URL. Slot 1 is the profile picture when one is uploaded. The
     * licence takes slot 2 when both pictures upload, and slot 1 when it uploads alone.
     */
    HashMap<Integer, String> map = new HashMap<>();
    /**
     * Marks which picture the open chooser targets: "1" for the profile picture, "2" for the
     * licence. Result handlers read it to pick a request code and crop shape. Being static, one
     * value is shared by every instance.
     */
    private static String picKey;
    Dialog camera;


    private ProgressDialog downloadProgress;
    /**
     * Request code for a licence photo from the camera; profile photos use code 0, which leads to
     * cropping.
     */
    private final int CAMERA_NO_CROP_REQUEST = 1889;
    /**
     * Licence image chosen from the gallery, kept as a file URI; it and licenseresult clear each
     * other.
     */
    private Uri liscensegallery;
    /**
     * Request code for a licence image from the gallery; profile gallery picks use code 1 and go
     * through cropping.
     */
    private final int GALLERY_NO_CROP_REQUEST = 1887;
    /**
     * URLs of pictures removed or replaced in this session. deleteDataFromS3 deletes them from S3
     * only after a successful edit or delete reply, so abandoning the screen leaves the stored
     * objects untouched.
     */
    private ArrayList<Uri> deleteUris;
    /**
     * Files to delete once all uploads of a save finish: each compressed copy and, for a gallery
     * licence, its resolved source path.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Real paths of cropped or camera source images, deleted through FileUtils.deleteImage only
     * after the edit request succeeds.
     */
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    private TextView mobileHint;

    /**
     * Makes the delete action visible and routes taps on its action view to the confirmation
     * dialog. Runs because onCreate enabled the options menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_delete_);
        searchItem.setVisible(true);
        View view = searchItem.getActionView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletedata();
            }
        });

    }


    /**
     * Creates the shared-preferences helper and the deletion queue before any view exists, because
     * onViewCreated and the picture handlers both read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment gets no menu callbacks and the delete action never appears.
        setHasOptionsMenu(true);
        shared = new Shared();
        deleteUris = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_add_driverprofile, container, false);

        return rootview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Loads the signed-in user for the auth token and the current school for its id, country
        // and admin id; later requests and uploads depend on both being present.
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        TextView toolBarTitleText = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        toolBarTitleText.setText("Edit Driver");
        mName = (EditText) view.findViewById(R.id.name);
        mMobile = (EditText) view.findViewById(R.id.mobile);
        mLicenseid = (EditText) view.findViewById(R.id.licenseid);
        licenselayout = (RelativeLayout) view.findViewById(R.id.licenselayout);
        licensepic = (ImageView) view.findViewById(R.id.licensepic);
        circleImageView = (ImageView) view.findViewById(R.id.image);
        ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
        // Ties the mobile field to the picker so the selected country applies to the number typed
        // there.
        ccp.registerCarrierNumberEditText(mMobile);
        mobileHint = (TextView) view.findViewById(R.id.hint);

        // Only the label changes by school country: "Mobile Number*" for India, "Phone Number*"
        // for any other value.
        if(currentSchool.getSchoolCountry().equals("India")){
            mobileHint.setText("Mobile Number*");
        }else{
            mobileHint.setText("Phone Number*");
        }

        // Keeps the number field's limit in line with the validation in savedata, which requires
        // exactly 10 digits for IN and US.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {

                // For example, switching to IN caps input at 10 characters, while any other
                // country such as GB allows up to 12.
                if (ccp.getSelectedCountryNameCode().equals("IN") || ccp.getSelectedCountryNameCode().equals("US")) {
                    ((MainActivity) getActivity()).setEditTextMaxLength(mMobile, 10);
                } else {
                    ((MainActivity) getActivity()).setEditTextMaxLength(mMobile, 12);

                }


            }
        });

        // The driver arrives under the "DriverdataModel" key. The rest of the fragment reads
        // driverDataModel without null checks, so callers are expected to supply it.
        Bundle bundle = getArguments();

        if (bundle != null) {
            // setData fills the form and prefers pending picks held in fields, so pictures picked
            // before the view was rebuilt still show.
            driverDataModel = bundle.getParcelable("DriverdataModel");
            setData(driverDataModel);
        }


        // Tapping the licence area opens the chooser for the licence picture; the current country
        // is saved first so it can be restored on return.
        licenselayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cc = ccp.getSelectedCountryNameCode();
                picKey = "2";
                InitiatePopup(picKey, driverDataModel);
            }
        });

        // Builds the S3 client from credentials supplied by AWSUtility; the same client serves
        // TransferUtility uploads, resource URL lookup and object deletion.
        s3 = new AWSUtility().credentialsProvider(getActivity());
        transferUtility = new TransferUtility(s3, getActivity().getApplicationContext());
        // The layout's button_delete view serves as the save button on this screen.
        save = (Button) view.findViewById(R.id.button_delete);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               savedata();
            }
        });
        // Applied after setData, so a country chosen before leaving for the camera or crop screen
        // wins over the country stored on the driver.
        if (cc != null) {
            ccp.setCountryForNameCode(cc);

        }
        // Tapping the round image opens the chooser for the profile picture with picKey "1", which
        // routes camera and gallery results through cropping.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cc = ccp.getSelectedCountryNameCode();
                picKey = "1";
                InitiatePopup(picKey, driverDataModel);
            }
        });


    }


    /**
     * Handles replies by request tag: "108" is the edit PUT from postingData, "126" the follow-up
     * GETs it starts, and "5000" the delete from deletedata.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {

        // After an edit succeeds, local crop sources and queued S3 objects are cleaned up before
        // the reply body is read, so cleanup happens whatever the body contains.
        if (requestType.equals("108")) {
            deleteCroppedFiles();
            deleteDataFromS3();
            try {
                // Both outcomes below depend on the reply carrying a "url" array: a non-empty
                // array means notify and leave, and an empty one means offer the invite dialog.
                if(((JSONObject) response).has("url")){
                    JSONArray mainlist = ((JSONObject) response).getJSONArray("url");
                    if(mainlist.length()>0){
                        for (int i = 0; i < mainlist.length(); i++) {
                            String temp = mainlist.getString(i);
                            // Spaces in the returned URL are percent-encoded so Volley can request
                            // it; for example "a b" becomes "a%20b".
                            temp = temp.replaceAll(" ", "%20");
                            // Each URL gets its own GET tagged "126"; success needs no handling,
                            // and a server error shows an SMS-unavailable toast in notifyError.
                            new VolleyService(this).tokenBaseS(Request.Method.GET, temp, "126", null);
                        }
                        // The screen pops without waiting for the "126" GETs;
                        // InitialDriversFragment.isDriverChanged tells the list screen to refresh.
                        MyProgressDialog.dismiss();
                        InitialDriversFragment.isDriverChanged = true;
                        AppController.getInstance().setToast("Driver details updated");
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).safelyPopUpTransact("Edit Driver");
                        }

                    }else{
                        // With no URLs returned, the screen stays until the user chooses Skip or
                        // Invite Driver in the popup.
                        MyProgressDialog.dismiss();
                        InitialDriversFragment.isDriverChanged = true;
                        showInvitepopup();
                    }
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
        } else if(requestType.equals("126")){

        }else if (requestType.equals("5000")) {
            try {
                // The reply is re-parsed from its string form and must carry a boolean "status"; a
                // missing key throws and is only logged.
                JSONObject response_ = new JSONObject(response.toString());
                if (response_.getBoolean("status")) {
                    // Deletes the driver's pictures, which deletedata queued just before sending
                    // the request.
                    deleteDataFromS3();

                    InitialDriversFragment.isDriverChanged=true;
                    AppController.getInstance().setToast("Driver deleted");
                    if(getActivity()!=null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("Edit Driver");
                    }

                }else if (!response_.getBoolean("status")) {
                    // On a false status the server's "message" is shown, and the screen stays
                    // open.
                    AppController.getInstance().setToast(response_.getString("message"));
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
    }


    /**
     * Deletes every queued picture URL from S3 and empties the queue. It runs only from the
     * success branches of notifySuccess.
     */
    private void deleteDataFromS3()
    {
        // An empty queue skips the worker thread entirely.
        if(deleteUris!=null&&deleteUris.size()>0) {
            // deleteObject is a blocking network call, so the deletes run on a background thread,
            // over a copy of the queue.
            final ArrayList<Uri> uris = new ArrayList<>(deleteUris);
            // Each delete failure is only printed, so one missing object does not stop the rest.
            new Thread(() -> {
                for (int i = 0; i < uris.size(); i++) {
                    // Entries with no path, such as a URL without one, are skipped.
                    if(uris.get(i).getPath()!=null&& !uris.get(i).getPath().isEmpty()) {
                        // URL path is "/<bucket path>/<object key>"
                        String imgUrl = uris.get(i).getPath().substring(1, uris.get(i).getPath().length());
                        // For a path "/a/b/c.jpg", imgUrl is "a/b/c.jpg", the bucket name is "a/b"
                        // and the key is "c.jpg", matching how uploads place keys under
                        // bNameImages.
                        String bucketName = imgUrl.substring(0, imgUrl.lastIndexOf('/'));
                        String keyName = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
                        try {
                            s3.deleteObject(bucketName, keyName);
                        } catch (AmazonServiceException e) {
                            System.err.println(e.getErrorMessage());
                        } catch (AmazonClientException e) {
                            System.err.println(e.getMessage());
                        }
                    }
                }
            }).start();
            // The queue empties at once, so a later save or delete does not send the same objects
            // again.
            deleteUris.clear();
        }
    }

    /**
     * Always dismisses the wait dialog first, so a failed request never leaves the user blocked.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Connectivity failures show the activity's snackbar; error types other than these and
        // ServerError are otherwise ignored.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // A server error body is read as UTF-8 JSON that must hold "message"; if parsing
            // fails, nothing is shown.
            String res;


            try {
                // networkResponse is read without a null check, so this branch relies on
                // ServerError carrying a response.
                res = new String(error.networkResponse.data, "utf-8");
                int errorcode = error.networkResponse.statusCode;

                JSONObject err = new JSONObject(res);
                String messageres = err.getString("message");
                // Status 498 hands off to the activity's logout call before any message is
                // considered.
                if (errorcode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (requestType.equals("126")) {
                    // Failures of the "126" follow-up GETs get this fixed text instead of the
                    // server message.
                    AppController.getInstance().setToast("Sms service currently unavailable");
                } else if (messageres != null) {
                    AppController.getInstance().setToast(messageres);
                }

            } catch (JSONException | UnsupportedEncodingException ignored) {

            }

        }
    }


    /**
     * Builds and shows the picture chooser for the given key ("1" profile, "2" licence) with
     * Remove, Camera and Gallery options. Each option dismisses the dialog before acting.
     */
    private void InitiatePopup(final String key, DriverDataModel model) {
        if (getActivity() != null) {
            camera = new Dialog(getActivity());
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
            camera.setContentView(R.layout.profile_pic_photo_sel_dialog_lay);
            final LinearLayout gallery = camera.findViewById(R.id.attach_gallery_lay);
            final LinearLayout camera_ = camera.findViewById(R.id.attach_camera_lay);
            final LinearLayout remove = camera.findViewById(R.id.attach_remove_lay);
            camera.setCancelable(true);
            camera.setCanceledOnTouchOutside(true);

            // Remove is offered only when the target picture has something to clear: a pending
            // pick or a URL stored on the model.
            if (key.equals("1")) {
                // For the profile picture, both the pending crop and the stored URL decide whether
                // Remove shows.
                if (result == null && model.getProfilepic() == null && result == null) {
                    remove.setVisibility(View.GONE);
                } else {
                    remove.setVisibility(View.VISIBLE);

                }
            } else {

                // The licence has three possible sources: a camera photo, a stored URL or a
                // gallery pick.
                if (licenseresult == null && model.getLicensepic() == null && liscensegallery == null) {
                    remove.setVisibility(View.GONE);
                } else {
                    remove.setVisibility(View.VISIBLE);

                }
            }

            // Removal puts the placeholder back and clears one source, checked in order: stored
            // URL first, then the pending pick. A stored URL is queued for S3 deletion and nulled
            // on the model, so the next save sends no URL for it.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    camera.dismiss();
                    // For example, with a stored profile URL and a new crop both present, the
                    // first tap clears only the stored URL, and the crop still uploads on save.
                    if (key.equals("1")) {
                        circleImageView.setImageResource(R.drawable.vector_act_drivers);
                        if (model.getProfilepic() != null && !model.getProfilepic().isEmpty()) {
                            deleteUris.add(Uri.parse(model.getProfilepic()));
                            model.setProfilepic(null);
                        } else if (result != null) {
                            result = null;
                        }
                    } else {
                        licensepic.setImageResource(R.drawable.placeholder);
                        if (model.getLicensepic() != null && !model.getLicensepic().isEmpty()) {
                            deleteUris.add(Uri.parse(model.getLicensepic()));
                            model.setLicensepic(null);
                        } else if (licenseresult != null) {
                            licenseresult = null;
                        } else if (liscensegallery != null) {
                            liscensegallery = null;
                        }
                    }

                }
            });

            // Camera capture differs by Android version: from Q a MediaStore Downloads entry
            // receives the photo, before Q a FileProvider file does; Android 13 and later ask for
            // READ_MEDIA_IMAGES instead of storage permission.
            camera_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (camera != null) {
                        camera.dismiss();
                    }
                    // Scoped-storage path: nothing is written through File, so cameraOutputPath is
                    // resolved from the URI in onActivityResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Permission request code 100 is checked in onGranted; a denial does
                        // nothing, and the chooser is already closed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            ((MainActivity)getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset == 100) {
                                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Intent intent = null;
                                        intent= takePictureIntent;
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();
                                        // The name uses the current time in milliseconds, so
                                        // captures taken a moment apart get distinct entries.
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                                                "K_Img_" + new Date().getTime() + ".jpg");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                        contentValues.put
                                                (MediaStore.MediaColumns.RELATIVE_PATH,
                                                        Environment.DIRECTORY_DOWNLOADS + File.separator +
                                                                "Kriyo" + File.separator + "KriyoImages");
                                        // Creating the row first gives the camera a writable URI;
                                        // the FLAG_GRANT_WRITE_URI_PERMISSION flag lets the camera
                                        // app write to it.
                                        mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        try {
                                            // Profile photos use request code 0 so
                                            // onActivityResult sends them to cropping; licence
                                            // photos skip cropping.
                                            if (picKey.equals("1")) {

                                                startActivityForResult(intent, 0);
                                            } else {
                                                startActivityForResult(intent, CAMERA_NO_CROP_REQUEST);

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

                        }else {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset == 100) {
                                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Intent intent = null;
                                        intent = takePictureIntent;
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                                                "K_Img_" + new Date().getTime() + ".jpg");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                        contentValues.put
                                                (MediaStore.MediaColumns.RELATIVE_PATH,
                                                        Environment.DIRECTORY_DOWNLOADS + File.separator +
                                                                "Kriyo" + File.separator + "KriyoImages");
                                        mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        try {
                                            if (picKey.equals("1")) {

                                                startActivityForResult(intent, 0);
                                            } else {
                                                startActivityForResult(intent, CAMERA_NO_CROP_REQUEST);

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
                    }else {
                        // Android M to P: runtime permissions, including write access, are needed
                        // before creating the folders and the output file under public Downloads.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset == 100) {
                                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Intent intent = null;

                                        // Creates the app's nested image folder under public
                                        // Downloads; mkdirs does nothing if it already exists.
                                        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                        File KriyoFolder = new File(downloadFolder.getAbsolutePath(), "Kriyo");
                                        KriyoFolder.mkdirs();
                                        File K_ImgFolder = new File(KriyoFolder.getAbsolutePath(), "KriyoImages");
                                        if (!K_ImgFolder.exists()) {
                                            K_ImgFolder.mkdirs();
                                        }
                                        // cameraOutputPath is fixed here, before the camera runs,
                                        // because onActivityResult only resolves a path itself
                                        // from Q on.
                                        File outPutfile = new File(K_ImgFolder, "K_Img_" + new Date().getTime() + ".jpg");
                                        cameraOutputPath = outPutfile.getAbsolutePath();
                                        // FileProvider wraps the file in a content URI that the
                                        // camera app may write to; the authority must match the
                                        // provider declared for the app.
                                        mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", outPutfile);
                                        intent = takePictureIntent;
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        try {
                                            if (picKey.equals("1")) {

                                                startActivityForResult(intent, 0);
                                            } else {
                                                startActivityForResult(intent, CAMERA_NO_CROP_REQUEST);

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
                            // Below M, permissions are granted at install, so the camera starts
                            // directly with the same file setup.
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Intent intent = null;

                            File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File KriyoFolder = new File(downloadFolder.getAbsolutePath(), "Kriyo");
                            KriyoFolder.mkdirs();
                            File K_ImgFolder = new File(KriyoFolder.getAbsolutePath(), "KriyoImages");
                            if (!K_ImgFolder.exists()) {
                                K_ImgFolder.mkdirs();
                            }
                            File outPutfile = new File(K_ImgFolder, "K_Img_" + new Date().getTime() + ".jpg");
                            cameraOutputPath = outPutfile.getAbsolutePath();
                            mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", outPutfile);
                            intent = takePictureIntent;
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                if (picKey.equals("1")) {
                                    startActivityForResult(intent, 0);
                                } else {
                                    startActivityForResult(intent, CAMERA_NO_CROP_REQUEST);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }
            });


            // Gallery picks go through a custom pick action whose result carries a file path under
            // "selImage". Android 13 and later ask for READ_MEDIA_IMAGES, and earlier versions
            // from M ask for READ_EXTERNAL_STORAGE.
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    camera.dismiss();
                    // Permission request code 101 is checked in onGranted; denial leaves the
                    // screen unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == 101) {
                                        // If no activity handles this action,
                                        // startActivityForResult throws and the exception is only
                                        // printed.
                                        Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                        try {
                                            // Request code 1 marks a profile gallery pick, which
                                            // goes to cropping; licence picks use
                                            // GALLERY_NO_CROP_REQUEST.
                                            if (picKey.equals("1")) {
                                                startActivityForResult(intent, 1);

                                            } else {
                                                startActivityForResult(intent, GALLERY_NO_CROP_REQUEST);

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
                        }else {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == 101) {
                                        Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                        try {
                                            if (picKey.equals("1")) {
                                                startActivityForResult(intent, 1);

                                            } else {
                                                startActivityForResult(intent, GALLERY_NO_CROP_REQUEST);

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
                        // Before M no runtime permission is needed, so the pick starts straight
                        // away.
                        Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                        try {
                           if (picKey.equals("1")) {
                                startActivityForResult(intent, 1);
                            } else {
                                startActivityForResult(intent, GALLERY_NO_CROP_REQUEST);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });


            // Showing a dialog on a finishing activity would fail, so the chooser appears only
            // while the host is alive.
            if (getActivity() != null&&!getActivity().isFinishing()) {
                camera.show();
            }
        }
    }

    /**
     * Opens CropImageFragment in place of this screen with the source URI; the crop result later
     * returns through setImageData.
     */
    private void startCropImageFragment(Uri path) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", path);
        // The crop shape flag is 0 for the profile picture and 1 for the licence, read by
        // CropImageFragment.
        if (picKey.equals("1")) {
            bundle.putInt("shape", 0);
        } else {
            bundle.putInt("shape", 1);
        }
        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(cropImageFragment);
    }

    /**
     * Routes camera and gallery results by request code: codes 0 and 1 (profile) go to cropping,
     * the two no-crop codes (licence) update the licence preview directly. A cancelled result
     * changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning early keeps any earlier pending pick, and it skips the country restore at the
        // end.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Licence photo from the camera: stored as a file URI in licenseresult, which replaces any
        // gallery pick.
        if (requestCode == CAMERA_NO_CROP_REQUEST) {
            // From Q the output path is unknown until the camera has written to the MediaStore
            // entry, so it is resolved from the URI now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }

            // A null path (resolution failed) leaves the licence unchanged.
            if (cameraOutputPath != null) {
                scanFile();
                // Scanning lets the gallery index the new photo; the licence keeps a file URI so
                // compression and real-path lookup can read it on save.
                licenseresult = Uri.fromFile(new File(cameraOutputPath));
                // Only one licence source may be pending, so the camera photo discards any earlier
                // gallery pick.
                liscensegallery = null;
                AppController.getInstance().setImage(String.valueOf(licenseresult), R.drawable.vector_act_drivers, licensepic);
            }

        } else if (requestCode == 0) {
            // Same path resolution as for licence photos, but the photo then goes to the crop
            // fragment instead of the preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
          }
            if (cameraOutputPath != null) {
                scanFile();
                Uri uri = Uri.fromFile(new File(cameraOutputPath));
                startCropImageFragment(uri);
            }
        } else if (requestCode == 1) {
            // The picker returns a file path under "selImage", which is turned into a file URI for
            // the cropper.
            String path = data.getStringExtra("selImage");
            Uri uri = Uri.fromFile(new File(path));
            startCropImageFragment(uri);

        } else if (requestCode == GALLERY_NO_CROP_REQUEST) {

            // Licence gallery pick: stored in liscensegallery and replaces any camera photo,
            // mirroring the camera branch above.
            String path = data.getStringExtra("selImage");
            liscensegallery = Uri.fromFile(new File(path));
            licenseresult = null;
            AppController.getInstance().setImage(String.valueOf(liscensegallery), R.drawable.placeholder, licensepic);

        }

        // Restores the country chosen before the picker opened, since returning from another
        // screen may otherwise reset it.
        if (cc != null) {
            ccp.setCountryForNameCode(cc);

        }
    }


    /**
     * Uploads each pending picture to S3 after compressing it, and starts postingData once every
     * picture is finished. A single save uploads at most two pictures: the profile crop in slot 1
     * and one licence source in the next slot.
     */
    public void sendImagedataToS3() {
        // All counters and file lists are reset so a retried save does not mix in state from an
        // earlier attempt.
        map.clear();
        sendingImages = 0;
        finalPostingImages = 0;
        sendedImages = 0;
        compressfilesList.clear();
        croppedFilesList.clear();
        // The profile and licence-camera uploads must use this path, because the listener builds
        // each resource URL from bNameImages.
        bNameImages = "lssplprod/" + currentSchool.getSchoolid() + "/Drivers";
        // Stays 0 when there is no profile upload, so a licence alone takes slot 0 + 1 = 1; with a
        // profile upload it becomes 1 and the licence takes slot 2.
        int imagecount = 0;
        if (result != null) {
            FileUtils fileUtils=new FileUtils(getActivity());
            // Compresses to a 300 by 300 target and returns the new file path, or null when
            // compression fails.
            String path = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            // The cropped source file is only collected here and deleted after the edit succeeds,
            // so a failed request leaves the crop in place.
            String getRealPath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));
            File deleteFile = new File(getRealPath);
            if (deleteFile.exists()) {
                croppedFilesList.add(deleteFile);
            }
            if (path != null) {
                Uri.Builder builder = Uri.parse(path).buildUpon();
                String iName = builder.build().getLastPathSegment();
                // For example, a compressed file "x.jpg" at time 1700 would get the key
                // "and_1700x.jpg"; the timestamp keeps repeated uploads of one file name apart.
                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(iName);
                File compressPath = new File(path);
                // The upload starts at once; its listener below counts it toward imgsize.
                TransferObserver transferObserver = transferUtility.upload(bNameImages, imageKey, compressPath);

                // The progress dialog opens only with the first started upload, and starts at 1 so
                // the bar shows movement.
                if (finalPostingImages == 0) {
                    showDialog();
                    onProgressUpdate(1);
                }
                // Counts uploads actually started; both the progress step and the final toast use
                // it.
                finalPostingImages++;
                compressfilesList.add(compressPath);
                // Sets the slot the next licence upload builds on, so the licence goes to slot 2.
                imagecount = 1;
                transferObserverListener(transferObserver, imageKey, imagecount);
            } else {
                // A picture that cannot be compressed still counts as finished, so the batch can
                // reach imgsize and post without it.
                sendingImages++;
                AppController.getInstance().setToast("Driver profile pic  is not uploaded");

                // Reaching imgsize here means no upload is left running, so cleanup and posting
                // happen on this path instead of in the listener.
                if (sendingImages == imgsize) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int k = 0; k < compressfilesList.size(); k++) {
                        File deletPath = compressfilesList.get(k);
                        deletPath.delete();
                    }
                    postingData();

                }
            }
        }
        // Only one licence branch runs: a camera photo in licenseresult wins over a gallery pick.
        if (licenseresult != null) {
            FileUtils fileUtils=new FileUtils(getActivity());
            // The licence camera photo is compressed the same way as the profile crop, and its
            // source is collected for deletion after success.
            String path = fileUtils.compressImage(String.valueOf(licenseresult), 300, 300);
            String getRealPath = fileUtils.getRealPathFromURI(String.valueOf(licenseresult));
            File deleteFile = new File(getRealPath);
            if (deleteFile.exists()) {
                croppedFilesList.add(deleteFile);
            }

            if (path != null) {
                Uri.Builder builder = Uri.parse(path).buildUpon();
                String iName = builder.build().getLastPathSegment();
                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(iName);
                File compressPath = new File(path);
                // The bucket path is written out here but equals bNameImages, which the listener
                // uses to build this upload's URL.
                TransferObserver transferObserver = transferUtility.upload("lssplprod/" + currentSchool.getSchoolid() + "/Drivers" ,
                        imageKey, compressPath);

                if (finalPostingImages == 0) {
                    showDialog();
                    onProgressUpdate(1);
                }
                finalPostingImages++;
                compressfilesList.add(compressPath);
                // Slot 1 when the licence uploads alone, slot 2 when a profile upload started
                // before it.
                transferObserverListener(transferObserver, imageKey, imagecount + 1);
            } else {
                // A failed licence compression counts as finished, so postingData still runs and
                // keeps the stored licence URL.
                sendingImages++;

                AppController.getInstance().setToast("  Driver liscence is not uploaded");
                if (sendingImages == imgsize) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int k = 0; k < compressfilesList.size(); k++) {
                        File deletPath = compressfilesList.get(k);
                        deletPath.delete();
                    }
                    postingData();

                }
            }

        } else if (liscensegallery != null) {
            // This key is replaced below once the compressed file name is known.
            imageKey = String.valueOf(new Date().getTime());
            // Gallery picks go through RealPathUtil, which takes a URI for path lookup, instead of
            // FileUtils.
            RealPathUtil realPathUtil = new RealPathUtil(getActivity());
            String path = realPathUtil.compressImage(String.valueOf(liscensegallery));
            String getRealPath = realPathUtil.getRealPathFromURI(getActivity(), liscensegallery);

            // The resolved source path goes into compressfilesList, so it is deleted with the
            // compressed copies when the batch finishes.
            File deleteFile = new File(getRealPath);
            if (deleteFile.exists()) {
                compressfilesList.add(deleteFile);
            }
            if (path != null) {
                Uri.Builder builder = Uri.parse(path).buildUpon();
                String iName = builder.build().getLastPathSegment();
                imageKey = "and_" + new Date().getTime() + URLEncoder.encode(iName);
                File compressPath = new File(path);
                TransferObserver transferObserver = transferUtility.upload(bNameImages,
                        imageKey, compressPath);
                if (finalPostingImages == 0) {
                    showDialog();
                    onProgressUpdate(1);
                }
                finalPostingImages++;
                compressfilesList.add(compressPath);
                // Uses the same slot rule as the camera licence: slot 1 alone, slot 2 after a
                // profile upload.
                transferObserverListener(transferObserver, imageKey, imagecount+1);
            } else {
                // As in the other branches, a failed compression counts toward imgsize so the save
                // still posts.
                sendingImages++;

                AppController.getInstance().setToast("Driver liscence is not uploaded");
                if (sendingImages == imgsize) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int k = 0; k < compressfilesList.size(); k++) {
                        File deletPath = compressfilesList.get(k);
                        deletPath.delete();
                    }
                    postingData();

                }
            }
        }
    }

    /**
     * Takes the Intent carrying a crop result, read through CropImage.getActivityResult, and
     * applies it to the profile picture. Only picKey "1" is handled; the requestCode argument is
     * not read.
     */
    public void setImageData(Intent PickedData, int requestCode) {
        if (picKey.equals("1")) {

            // A stored profile URL is queued for S3 deletion and cleared on the model as soon as a
            // new crop arrives, so the save sends the new picture or, failing that, none.
            if (driverDataModel.getProfilepic() != null && !driverDataModel.getProfilepic().isEmpty()) {
                deleteUris.add(Uri.parse(driverDataModel.getProfilepic()));
                driverDataModel.setProfilepic(null);
            }

            if (PickedData != null) {


                // The crop becomes the pending profile picture, uploaded on the next save.
                result = CropImage.getActivityResult(PickedData);
                if (result.getUri() != null) {
                    AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.vector_act_drivers, circleImageView, 100, 100);

                }
            }
        }

        // Restores the country chosen before cropping began, as onActivityResult does.
        if (cc != null) {
            ccp.setCountryForNameCode(cc);

        }
    }

    /**
     * Attaches a listener that records a finished upload's URL under slot values, tracks progress,
     * and starts postingData when the last picture of the batch finishes, whether it succeeded or
     * failed.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final int values) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state counts as success; other states such as IN_PROGRESS
                // fall through unhandled.
                if (state.name().equals("COMPLETED")) {
                    // The public URL is built from the shared bucket path and this upload's key; a
                    // null URL means this upload never counts toward imgsize.
                    image = s3.getResourceUrl(bNameImages, key);
                    if (image != null) {
                        // Slot numbers come from sendImagedataToS3: 1 for the profile picture, and
                        // 1 or 2 for the licence.
                        map.put(values, image);
                        sendedImages++;
                        sendingImages++;
                        // With one picture, progress comes only from byte counts in
                        // onProgressChanged; with two, each completion sets the bar to a fixed
                        // step.
                        if (imgsize != 1) {
                            // Integer maths: with two uploads, each completion adds 100 / 2 = 50,
                            // so the first completion shows 50 and the second 100.
                            onProgressUpdate((100 / finalPostingImages) * sendedImages);
                        }
                        // Equality with imgsize is what makes postingData run once, from whichever
                        // upload or failure happens last.
                        if (sendingImages == imgsize) {
                            if (downloadProgress != null && downloadProgress.isShowing()) {
                                downloadProgress.dismiss();
                            }
                            // The compressed copies are no longer needed once every transfer has
                            // ended.
                            for (int k = 0; k < compressfilesList.size(); k++) {
                                File deletPath = compressfilesList.get(k);
                                deletPath.delete();
                            }

                            // The toast counts uploads started, not uploads that succeeded.
                            if(finalPostingImages==1){
                                AppController.getInstance().setToast( finalPostingImages +" file is uploaded");
                            }
                            else{
                                AppController.getInstance().setToast( finalPostingImages +" files are uploaded");

                            }
                            postingData();

                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // A zero total would divide by zero, so such progress events are skipped.
                if (bytesTotal != 0) {
                    // A single upload maps its bytes straight to the bar: 512 of 1024 bytes shows
                    // 50.
                    if (imgsize == 1) {

                        onProgressUpdate((int) ((float) bytesCurrent / (float) bytesTotal * 100.0f));
                    } else {
                        // With two uploads and one done, the base is 50 and the remaining 50 scale
                        // by bytes, so half of the second file shows 50 + 25 = 75.
                        int prgsstatus = (100 / finalPostingImages) * sendedImages;
                        int differ = (100 - prgsstatus);
                        // Before any upload completes the base is 0 and differ is 100, so bytes
                        // fill the whole bar.
                        int increment = (int) ((float) bytesCurrent / (float) bytesTotal * (differ));
                        // A full increment of 100 can only happen when the base is 0, and it is
                        // skipped; the bar then waits for the completion update.
                        if (increment != 100) {
                            onProgressUpdate(prgsstatus + increment);
                        }
                    }

                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload counts as finished but adds nothing to map, so postingData keeps
                // the model's stored URL for that slot.
                sendingImages++;
                // Same completion check as on success, so a batch whose last upload fails still
                // posts the edit.
                if (sendingImages == imgsize) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int k = 0; k < compressfilesList.size(); k++) {
                        File deletPath = compressfilesList.get(k);
                        deletPath.delete();
                    }

                    if(finalPostingImages==1){
                        AppController.getInstance().setToast( finalPostingImages +" file is uploaded");
                    }
                    else{
                        AppController.getInstance().setToast( finalPostingImages +" files are uploaded");

                    }
                    postingData();

                }
            }
        });


    }


    /**
     * True when any form field holds text; the name is trimmed first, while the mobile and licence
     * fields count spaces.
     */
    public boolean checkDataBefrOnBack() {
        return mName.getText().toString().trim().length() != 0 || mMobile.getText().toString().length() != 0 || mLicenseid.getText().toString().length() != 0;

    }

    /**
     * Builds the edit body from the form, the picture slots and the model's stored values, and
     * sends it as a PUT tagged "108". It runs directly when nothing needs uploading, or after the
     * last upload finishes.
     */
    public void postingData() {
        JSONObject object = new JSONObject();
        try {
            // Uppercases only the first character, so "ravi" becomes "Ravi"; savedata has already
            // checked that the trimmed name is not empty.
            object.put("driverName", mName.getText().toString().substring(0, 1).toUpperCase() + mName.getText().toString().substring(1));
            object.put("schoolid", currentSchool.getSchoolid());
            object.put("mobile", mMobile.getText().toString());
            object.put("licenseid", mLicenseid.getText().toString());
            // The password is sent back unchanged from the model, since the form has no field for
            // it.
            object.put("password",driverDataModel.getPassword());
            // The picker supplies three forms of the country: its name, the dialing code with a
            // plus, and the name code.
            object.put("country", ccp.getSelectedCountryName());
            object.put("countryCode", ccp.getSelectedCountryCodeWithPlus());
            object.put("country_name_code", ccp.getSelectedCountryNameCode());
            // With no pending picture, both stored URLs are resent, including any a Remove tap
            // nulled on the model.
            if (result == null && licenseresult == null && liscensegallery == null) {
                object.put("profilepic", driverDataModel.getProfilepic());
                object.put("licensepic", driverDataModel.getLicensepic());

            } else if (map.size() == 0) {
                object.put("profilepic", driverDataModel.getProfilepic());
                object.put("licensepic", driverDataModel.getLicensepic());

            } else if (map.size() == 1 && imgsize == 1) {
                // A one-picture batch uses slot 1 for either picture. When one of two uploads
                // failed, the branch below reads the slots instead.
                if (result != null) {
                    object.put("profilepic", map.get(1));
                    object.put("licensepic", driverDataModel.getLicensepic());
                } else {
                    object.put("licensepic",map.get(1));
                    object.put("profilepic", driverDataModel.getProfilepic());

                }
            } else {
                // A missing slot means that upload failed or never started, so the stored URL is
                // kept. For example, if both uploads start and only the licence completes,
                // profilepic keeps the model value and licensepic uses slot 2.
                if (map.containsKey(1)) {
                    object.put("profilepic", map.get(1));
                } else {
                    object.put("profilepic", driverDataModel.getProfilepic());

                }
                // Slot 2 is filled only when both pictures started uploading and the licence
                // upload completed.
                if (map.containsKey(2)) {
                    object.put("licensepic", map.get(2));
                } else {
                    object.put("licensepic", driverDataModel.getLicensepic());

                }
            }


            // Carries over the model's earlier update entries in order, so the history grows by
            // one entry per save.
            JSONArray jsonArray = new JSONArray();
            // A missing or empty history starts a new array.
            if (driverDataModel.getUpdated() != null && !driverDataModel.getUpdated().isEmpty()) {
                for (DriverDataModel.Updated updated : driverDataModel.getUpdated()) {
                    JSONObject updatedObject = new JSONObject();
                    updatedObject.put("updatedBy", updated.getUpdatedBy());
                    updatedObject.put("updatedTime", updated.getUpdatedTime());
                    jsonArray.put(updatedObject);
                }
            }
            // The new entry records the current school's _id and the time of this save in
            // milliseconds.
            JSONObject updatedObject = new JSONObject();
            updatedObject.put("updatedBy", currentSchool.get_id());
            updatedObject.put("updatedTime", new Date().getTime());
            jsonArray.put(updatedObject);
            object.put("updated", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Without a connection only the snackbar shows; the wait dialog opened in savedata
            // stays up.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                VolleyService mVolleyService = new VolleyService(this);
                // The driver's _id is appended to the EditDriver path; the reply comes back under
                // tag "108".
                mVolleyService.tokenBase(Request.Method.PUT, "https://api.school-app.example/Prod/api/EditDriver/" + driverDataModel.get_id(),
                        object, "108", userdata.getToken());

            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the model, but shows pending picks in place of stored picture URLs so
     * they survive a rebuild of the view.
     */
    private void setData(DriverDataModel ll) {

        // Pending crop first, otherwise the stored profile URL, with the driver vector as the
        // placeholder.
        if (result != null) {
            AppController.getInstance().setImageCircle(String.valueOf(result.getUri()), R.drawable.vector_act_drivers, circleImageView, 100, 100);

        } else {
            AppController.getInstance().setImageCircle(ll.getProfilepic(), R.drawable.vector_act_drivers, circleImageView, 100, 100);

        }

        // Licence preview order: camera photo, then gallery pick, then stored URL.
        if (licenseresult != null) {
            AppController.getInstance().setImage(String.valueOf(licenseresult), R.drawable.placeholder, licensepic);

        } else if (liscensegallery != null) {
            AppController.getInstance().setImage(String.valueOf(liscensegallery), R.drawable.placeholder, licensepic);
        } else {
            AppController.getInstance().setImage(ll.getLicensepic(), R.drawable.placeholder, licensepic);
        }

        mName.setText(ll.getDriverName());
        mLicenseid.setText(ll.getLicenseid());
        mMobile.setText(ll.getMobile());
        // Sets the picker from the stored name code, which also triggers the country listener's
        // length rule; onViewCreated may override it with cc afterwards.
        ccp.setCountryForNameCode(ll.getCountry_name_code());

    }


    /**
     * Checks the form and then either posts directly or uploads pending pictures first. The wait
     * dialog opens only after the checks pass.
     */
    private void savedata() {
        // The name must hold at least one non-space character; otherwise only a toast appears.
        if (mName.getText().toString().trim().length() != 0) {

            // An empty number gets a prompt worded for the school's country.
            if (mMobile.getText().toString().trim().length() == 0){
                if(currentSchool.getSchoolCountry().equals("India")){
                    AppController.getInstance().setToast("Enter a Mobile Number");
                }else{
                    AppController.getInstance().setToast("Enter a Phone Number");
                }
            }

            else if (!(ccp.getSelectedCountryNameCode().equals("IN") || ccp.getSelectedCountryNameCode().equals("US")) || (mMobile.getText().toString().trim().length() == 10 && !mMobile.getText().toString().startsWith("0"))) {
                // Numbers for countries other than IN and US pass with any length. For IN and US
                // the trimmed text must be 10 characters and the raw text must not start with "0":
                // "9876543210" passes, "0876543210" fails.
                MyProgressDialog.show(getActivity(), R.string.wait_message);

                // With no pending picture the upload step is skipped and the stored URLs are
                // resent.
                if (result == null && licenseresult == null && liscensegallery == null) {
                    postingData();

                } else {
                    // Two uploads only when a profile crop and a licence source are both pending;
                    // any single pending picture makes the batch size 1.
                    if (result != null && (licenseresult != null || liscensegallery != null)) {
                        imgsize = 2;
                    } else {
                        imgsize = 1;
                    }
                    // imgsize must be set before this call, since every completion path compares
                    // against it.
                    sendImagedataToS3();
                }
            } else {
                // A failed format check shows a message worded for the school's country and sends
                // nothing.
                if(currentSchool.getSchoolCountry().equals("India")){
                    AppController.getInstance().setToast("Enter a valid Mobile Number");
                }else{
                    AppController.getInstance().setToast("Enter a valid Phone Number");
                }
            }
        } else {
            AppController.getInstance().setToast("Add driver name");

        }
    }

    /**
     * Asks for confirmation, then queues the driver's pictures for S3 deletion and sends the
     * delete request tagged "5000". The pictures leave S3 only if the reply's status is true.
     */
    private void deletedata() {
        if (getActivity() != null) {
            // Reuses the shared confirmation layout, with its own ok and exit buttons.
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button ok = dialog.findViewById(R.id.buttonok);
            Button exit = dialog.findViewById(R.id.buttonexit);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Offline, only the snackbar shows and nothing is queued or sent.
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            // When the model has any picture, the queue is rebuilt from its
                            // current URLs, replacing anything queued by earlier edits.
                            if (driverDataModel.getLicensepic() != null || driverDataModel.getProfilepic() != null) {
                                deleteUris.clear();
                                if (driverDataModel.getLicensepic() != null && !driverDataModel.getLicensepic().isEmpty()) {
                                    deleteUris.add(Uri.parse(driverDataModel.getLicensepic()));
                                }
                                if (driverDataModel.getProfilepic() != null && !driverDataModel.getProfilepic().isEmpty()) {
                                    deleteUris.add(Uri.parse(driverDataModel.getProfilepic()));
                                }
                            }
                            // The delete reply comes back through notifySuccess or notifyError;
                            // this dialog closes at once either way.
                            VolleyService mVolleyService = new VolleyService(EditDriverFragment.this);
                            mVolleyService.tokenBase(Request.Method.DELETE, "https://api.school-app.example/Prod/api/delete_driver/" + driverDataModel.get_id(),
                                    null, "5000", userdata.getToken());

                        } else {
                            ((MainActivity) getActivity()).showSnack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog closes after every tap, whether or not a request went out.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            if (getActivity() != null&&!getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Reports the screen to Firebase Analytics with the host activity's class name.
     */
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "Edit driver ", getActivity().getClass().getSimpleName());

        }
    }

    public void onPause() {

        super.onPause();


    }

    /**
     * Dismisses every dialog this screen may have open, so none outlives the view: the wait
     * dialog, upload progress, delete confirm, picture chooser and invite prompt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (camera != null && camera.isShowing()) {
            camera.dismiss();
        }
        if (invitePopup != null && invitePopup.isShowing()) {
            invitePopup.dismiss();
        }

    }

    /**
     * Opens a determinate 0–100 progress dialog for uploads. It runs only when the first upload of
     * a batch starts, and onProgressUpdate needs it to have run.
     */
    private void showDialog() {
        if (getActivity() != null) {
            downloadProgress = new ProgressDialog(getActivity());
            downloadProgress.setMessage("Uploading");
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A null format hides the "n/100" counter, leaving only the bar and its percentage.
            downloadProgress.setProgressNumberFormat(null);
            // Not cancelable, so the user cannot leave mid-upload; the completion or failure paths
            // dismiss it.
            downloadProgress.setCancelable(false);
            if (getActivity() != null&&!getActivity().isFinishing()) {
                downloadProgress.show();
            }
        }

    }

    /**
     * Sets the bar on downloadProgress, which showDialog creates, so it is called only after the
     * first upload has started.
     */
    private void onProgressUpdate(int progressStatus) {
        downloadProgress.setProgress(progressStatus);
    }

    /**
     * Deletes the cropped and camera source files gathered during upload. It runs only after a
     * successful edit, and stops if the fragment detaches between files.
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
     * Asks the media scanner to index the photo at cameraOutputPath so it shows up in galleries;
     * the completion callback does nothing.
     */
    private void scanFile() {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Shown after an edit whose reply carries an empty "url" array. It reuses the delete-confirm
     * layout with new text: the exit button becomes "Invite Driver" and ok becomes "Skip".
     */
    private void showInvitepopup() {
        if (getActivity() != null) {
            invitePopup = new Dialog(getActivity());
            // Same layout as the delete confirmation; only the labels, colours and actions below
            // differ.
            invitePopup.setContentView(R.layout.alert_delete_program);
            invitePopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            invitePopup.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            invitePopup.getWindow().setGravity(Gravity.CENTER);
            invitePopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            invitePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The user must pick one of the two buttons; back presses and outside taps do not
            // close it.
            invitePopup.setCanceledOnTouchOutside(false);
            invitePopup.setCancelable(false);
            Button ok = (Button) invitePopup.findViewById(R.id.buttonok);
            Button exit = (Button) invitePopup.findViewById(R.id.buttonexit);
            exit.setAllCaps(false);
            TextView textView = (TextView) invitePopup.findViewById(R.id.txview);
            textView.setText("Driver details Updated");
            exit.setText("Invite Driver");
            exit.setTextColor(getActivity().getResources().getColor(R.color.link_color));
            ok.setText("Skip");
            ok.setTextColor(getActivity().getResources().getColor(R.color.not_in));


            // "Invite Driver" closes the prompt and asks the activity to pop with the
            // "goToInviteDriver" tag.
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (invitePopup != null) {
                        invitePopup.dismiss();
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("goToInviteDriver");

                    }
                }
            });

            // "Skip" closes the prompt and pops this screen the same way a normal successful save
            // does.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (invitePopup != null) {
                        invitePopup.dismiss();
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("Edit Driver");

                    }
                }
            });
            if (getActivity() != null&&!getActivity().isFinishing()) {
                invitePopup.show();
            }
        }
    }
}
