/*
 * Lets a user edit a child's authorised pickup people in a two-column grid and saves the whole
 * list to the server in one request. New entries come from an add dialog. A photo taken with the
 * camera or picked from the gallery goes through a crop screen and comes back through setImageData
 * as a local URI stored in nativePic. On save, unflagged entries are checked, and every entry with
 * a local picture is compressed and uploaded to S3. Each finished upload swaps that entry's pic
 * for the S3 URL, and once every upload has completed or failed, postData sends the PUT. A
 * successful reply deletes the local originals and the queued old S3 objects, then leaves the
 * screen.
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
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EditAuthorizedPickupsAdapter;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.AuthPickupCamPicListener;
import com.lorrelix.kriyoschool.interfaces.AuthorisedPickupChangeListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AuthorisedPickUpModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.AuthorisedPickUpDialog;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's AuthPickupCamPicListener, which delivers OnCamClicked and OnPicDeleted,
 * and as the IResult callback that VolleyService answers through notifySuccess and notifyError.
 */
public class EditAuthorisedPickupsFragment extends Fragment implements AuthPickupCamPicListener, IResult {
    private RecyclerView recyclerView;
    private FloatingActionButton addFab;
    private EditAuthorizedPickupsAdapter editAuthorizedPickupsAdapter;
    private Button save;
    /**
     * The same list instance is handed to the adapter, so the grid only reflects changes made here
     * after one of the notify calls.
     */
    private ArrayList<AuthorisedPickUpModel> authorisedPickUpModelsList = new ArrayList<>();
    /**
     * The entry whose photo is being chosen. It must be set by OnCamClicked or OnCamViewClicked
     * before the crop result reaches setImageData.
     */
    private AuthorisedPickUpModel selectedPickupModel;
    /**
     * Grid position of the entry being photographed. The value -1 means the photo belongs to the
     * entry open in the add dialog.
     */
    private int selectedPosition = -1;
    private String childID;

    private Shared sp;
    private Userdata userdata;
    private Userdata.Details currentUser;
    private AuthorisedPickUpDialog authPickDialog;
    /**
     * Built at save time from every list entry, keyed by list index, and read back by postData.
     * The upload listener writes the S3 URL into these same model objects.
     */
    private Map<Integer, AuthorisedPickUpModel> authPickMap;
    /**
     * Holds only the entries that carry a local nativePic. Its size is the number of upload
     * outcomes that must arrive before postData runs.
     */
    private Map<Integer, AuthorisedPickUpModel> newAuthpickMap;

    /**
     * Compressed temporary copies that were uploaded. They are deleted once all uploads have
     * finished.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Original local picture files. They are deleted only after the server confirms the save.
     */
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    /**
     * Picture URLs whose S3 objects are removed after a successful save. Entries come from the
     * adapter and from uploads that replace an existing picture.
     */
    private ArrayList<String> deleteImagesLsit = new ArrayList<>();

    /**
     * sendingImages counts finished attempts (uploaded, failed, or never started because
     * compression gave nothing). sendedImages counts successful uploads. finalImages counts
     * uploads started and is the divisor for the progress bar.
     */
    private int sendingImages, sendedImages, finalImages;
    private ProgressDialog downloadProgress;

    // AWS
    AmazonS3Client s3;
    /**
     * Uses the same s3 client that later builds resource URLs and deletes objects, so all three
     * use one set of credentials.
     */
    TransferUtility transferUtility;

    /**
     * Overwritten for each upload. Every upload passes its own key to its listener, so completion
     * does not depend on this field.
     */
    String imageKey;
    private Dialog camera;
    /**
     * Output URI given to the camera. On Android Q and later it is a MediaStore content URI, and
     * below Q it is a FileProvider URI.
     */
    private Uri mCapturedImageURI;

    /**
     * Request code for the camera intent. The gallery intent uses 1.
     */
    private static final int CAMERA_CAPTURE = 0;
    /**
     * Plain file path of the captured photo, used for media scanning and cropping. Below Q it is
     * set before launching the camera, and on Q and later it is resolved from mCapturedImageURI in
     * onActivityResult.
     */
    private String cameraOutputPath;

    /**
     * Reads the saved user and school, the child id and the starting list from the fragment
     * arguments, then builds the S3 client and the TransferUtility used for uploads.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        deleteImagesLsit.clear();
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            childID = bundle.getString("childID");
            authorisedPickUpModelsList.clear();
            // Clearing first keeps a re-run of onCreate from doubling the list. When arguments
            // exist they must carry a "list" entry, because addAll on a null list throws.
            authorisedPickUpModelsList.addAll(bundle.getParcelableArrayList("list"));
        }
        // credentials
        s3 = new AWSUtility().credentialsProvider(getActivity());
        transferUtility =
                TransferUtility.builder()
                        .s3Client(s3)
                        .context(getActivity().getApplicationContext())
                        .build();
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_authorised_pickup_lay, container, false);
    }

    /**
     * Fixes the host MainActivity in portrait with the drawer locked, wires the grid to the shared
     * list, and sets up the add and save buttons.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Edit Authorised Pickups");
        }
        addFab = view.findViewById(R.id.fab);
        save = view.findViewById(R.id.button_save);
        recyclerView = view.findViewById(R.id.recycler_lay);
        recyclerView.setHasFixedSize(true);
        // Passing this fragment lets camera taps on grid cells arrive at OnCamClicked with the
        // cell's position.
        editAuthorizedPickupsAdapter = new EditAuthorizedPickupsAdapter(getActivity(), authorisedPickUpModelsList, this);
        // Two cards per row.
        GridLayoutManager linearLM = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(linearLM);
        recyclerView.setAdapter(editAuthorizedPickupsAdapter);
        editAuthorizedPickupsAdapter.notifyDataSetChanged();
        addFab.show();
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorisedPickUpModel authorisedPickUpModel = new AuthorisedPickUpModel();
                // A new entry starts unflagged, so the save check validates it and postData sends
                // it.
                authorisedPickUpModel.setFlag(false);
                authPickDialog = new AuthorisedPickUpDialog(getActivity(), authorisedPickUpModel, new AuthorisedPickupChangeListener() {
                    @Override
                    public void OnAuthorisedPickupChange(AuthorisedPickUpModel cm) {
                        // Sorting by name ignoring case shifts positions. For example, adding
                        // "Alice" to ["bob"] gives ["Alice", "bob"]. compareToIgnoreCase needs
                        // every entry to have a non-null name.
                        authorisedPickUpModelsList.add(cm);
                        Collections.sort(authorisedPickUpModelsList, new Comparator<AuthorisedPickUpModel>() {
                            @Override
                            public int compare(AuthorisedPickUpModel s1,
                                               AuthorisedPickUpModel s2) {
                                return s1.getName().compareToIgnoreCase(s2.getName());
                            }
                        });
                        editAuthorizedPickupsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void OnCamViewClicked(AuthorisedPickUpModel av) {
                        // selectedPosition is not changed here, so while it is -1 setImageData
                        // routes the cropped photo back into this dialog.
                        selectedPickupModel = av;
                        initiatePopUp();
                    }
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    authPickDialog.show();
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the entries in list order and checks only unflagged ones. Each needs a pic
                // or a nativePic, a non-empty name, and, if a mobile is given with country IN or
                // US, exactly 10 trimmed characters not starting with 0. For example, "0123456789"
                // and "987654321" both fail. The first failure outlines that card, shows a toast
                // and stops the loop.
                boolean checkPic = true;
                for (int k = 0; k < authorisedPickUpModelsList.size(); k++) {
                    AuthorisedPickUpModel authorisedPickUpModel = authorisedPickUpModelsList.get(k);
                    if (!authorisedPickUpModel.getFlag()) {
                        if (authorisedPickUpModel.getPic() == null && authorisedPickUpModel.getNativePic()==null) {
                            checkPic = false;
                            showErrorAtTemplate(k);
                            AppController.getInstance().setToast("Select pic");
                            break;
                        }
                        if (authorisedPickUpModel.getName() == null || authorisedPickUpModel.getName().isEmpty()) {
                            checkPic = false;
                            showErrorAtTemplate(k);
                            AppController.getInstance().setToast("Enter First Name");
                            break;
                        }
                        if (authorisedPickUpModel.getMobile() == null || authorisedPickUpModel.getMobile().isEmpty()) {
                            // An empty mobile is allowed. checkPic can only be false after a
                            // break, so setting true here never overrides a failure.
                            checkPic = true;
                        } else {
                            // When a mobile is present, country_name_code must be non-null,
                            // because equals is called on it.
                            if (authorisedPickUpModel.getCountry_name_code().equals("IN") || authorisedPickUpModel.getCountry_name_code().equals("US")){
                                if (authorisedPickUpModel.getMobile().trim().length() != 10 || authorisedPickUpModel.getMobile().trim().startsWith("0")) {
                                    checkPic = false;
                                    showErrorAtTemplate(k);
                                    AppController.getInstance().setToast("Enter a valid Phone Number");
                                    break;
                                }
                            }
                        }
                    }

                }
                if (checkPic) {
                    // create authPickMap to execute image to s3 and service call
                    authPickMap = new HashMap<Integer, AuthorisedPickUpModel>();
                    newAuthpickMap = new HashMap<Integer, AuthorisedPickUpModel>();
                    for (int k = 0; k < authorisedPickUpModelsList.size(); k++) {
                        AuthorisedPickUpModel authorisedPickUpModel = authorisedPickUpModelsList.get(k);
                        authPickMap.put(k, authorisedPickUpModel);
                        if (authorisedPickUpModel.getNativePic() != null) {
                            newAuthpickMap.put(k, authorisedPickUpModel);
                        }

                    }
                    // This wait dialog stays up through the uploads. postData shows it again with
                    // the updating text before sending.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // Send images to s3 if new Map and size > 0
                    if (newAuthpickMap.size() > 0) {
                        sendImagesToS3();
                    }
                    // Else execute post request to server
                    else {
                        postData();
                    }
                }
            }
        });
    }

    /**
     * Only cards currently laid out have a ViewHolder. For an off-screen card this returns without
     * outlining, and only the caller's toast is shown.
     */
    private void showErrorAtTemplate(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        MaterialCardView cardView = holder.itemView.findViewById(R.id.card);
        // Gives the failing card a red stroke 2dp wide.
        cardView.setStrokeColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_red)));
        cardView.setStrokeWidth((int) convertDpToPx(2));
    }

    /**
     * Scales by screen density. For example, 2dp at density 3.0 gives 6px.
     */
    private float convertDpToPx(float dp) {
        return dp * getActivity().getResources().getDisplayMetrics().density;
    }


    /**
     * Builds the body with the teacher id and an AuthorisedPickups array of every unflagged entry,
     * then PUTs it under the request tag "updateAP". By this point uploaded entries already carry
     * their S3 URL in pic. Entries follow HashMap iteration order, which HashMap does not promise
     * to match list order.
     */
    private void postData() {
        JSONObject inputJson = new JSONObject();
        try {
            inputJson.put("teacherid", currentUser.get_id());
            JSONArray authAR = new JSONArray();
            for (Map.Entry<Integer, AuthorisedPickUpModel> entry : authPickMap.entrySet()) {
                AuthorisedPickUpModel authorisedPickUpModel = entry.getValue();
                if (!authorisedPickUpModel.getFlag()) {
                    JSONObject auhpick = new JSONObject();
                    auhpick.put("name", authorisedPickUpModel.getName());
                    auhpick.put("pic", authorisedPickUpModel.getPic());
                    auhpick.put("mobile", authorisedPickUpModel.getMobile());
                    auhpick.put("countryCode", authorisedPickUpModel.getCountryCode());
                    auhpick.put("country_name_code", authorisedPickUpModel.getCountry_name_code());
                    authAR.put(auhpick);
                }
            }
            inputJson.put("AuthorisedPickups", authAR);
            // The reply comes back through notifySuccess or notifyError. Without a connection, the
            // wait dialog is dismissed and the user sees a snackbar, or a toast if the activity is
            // gone.
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.updating);
                // The school id and child id form the path, and the user's token authorises the
                // call.
                new VolleyService(this)
                        .tokenBase(Request.Method.PUT, "https://api.schoolapp.example/Prod/api/Update_Child_AuthorisedPickups/" + currentUser.getSchoolid() + "/" + childID, inputJson, "updateAP", userdata.getToken());
            } else if (getActivity() != null) {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();
            } else {
                MyProgressDialog.dismiss();
                AppController.getInstance().setToast("Check your Internet Connection");
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Starts one upload per entry in newAuthpickMap after resetting the counters and file lists.
     * Each upload has its own listener that reports back with the entry's map key. Whichever
     * outcome brings sendingImages up to the map size closes the progress dialog, deletes the
     * compressed copies, shows the success count and calls postData.
     */
    private void sendImagesToS3() {
        finalImages = 0;
        sendingImages = 0;
        sendedImages = 0;
        compressfilesList.clear();
        croppedFilesList.clear();
        // One-based ordinal of the entry being processed, passed to the listener with each upload.
        int childCount = 0;
        for (Map.Entry<Integer, AuthorisedPickUpModel> entry : newAuthpickMap.entrySet()) {
            int key = entry.getKey();
            if (entry.getValue() != null) {
                // compress image
                AuthorisedPickUpModel authorisedPickUpModel = entry.getValue();
                childCount++;
                Uri fileUri = Uri.parse(authorisedPickUpModel.getNativePic());
                FileUtils fu = new FileUtils(getActivity());
                // Asks FileUtils for a compressed copy at 300 by 300. A null result means no file
                // to upload for this entry.
                String compressImage = fu.compressImage(String.valueOf(fileUri), 300, 300);
                String realPath = fu.getRealPathFromURI(String.valueOf(fileUri));
                File originalFile = new File(realPath);
                // The original is kept for deletion after a successful save, but only if it exists
                // on disk.
                if (originalFile.exists()) {
                    croppedFilesList.add(originalFile);
                }
                if (compressImage != null) {
                    fileUri = Uri.parse(compressImage);
                    String imageName = fileUri.getLastPathSegment();
                    // The key is "and_" plus the current milliseconds plus the URL-encoded file
                    // name, so an image named "img 1.jpg" becomes "and_<millis>img+1.jpg". The
                    // timestamp keeps repeated names apart.
                    imageKey = "and_" + new Date().getTime() + URLEncoder.encode(imageName);
                    File eventsFile = new File(compressImage);
                    TransferObserver transferObserver = transferUtility.upload(
                            "lssplprod/" + currentUser.getSchoolid() + "/AuthorisedPickups",
                            imageKey,
                            eventsFile);
                    // Checked before finalImages is incremented, so the progress dialog opens
                    // once, on the first upload, at 1 percent.
                    if (finalImages == 0) {
                        showDialog();
                        onProgressUpdate(1);
                    }
                    finalImages++;
                    compressfilesList.add(eventsFile);
                    transferObserverListener(transferObserver, imageKey, childCount, key);
                } else {
                    // A failed compression counts as a finished attempt without an upload, so the
                    // total can still reach the map size. If it is the last outstanding entry, the
                    // wrap-up runs here instead of in a listener.
                    sendingImages++;
                    if (sendingImages == newAuthpickMap.size()) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int j = 0; j < compressfilesList.size(); j++) {
                            compressfilesList.get(j).delete();
                        }
                        // The toast counts only successful uploads.
                        if (sendedImages == 1) {
                            AppController.getInstance().setToast("1 file is uploaded");
                        } else {
                            AppController.getInstance().setToast(sendedImages + " files are uploaded");
                        }
                        postData();
                    }
                }
            }
        }
    }

    /**
     * Shows a chooser with camera and gallery options. Each option closes the chooser, asks for
     * the permissions that fit the running SDK level, and starts an activity for result that
     * onActivityResult handles.
     */
    private void initiatePopUp() {
        if (getActivity() != null) {
            camera = new Dialog(getActivity());
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
            camera.setCanceledOnTouchOutside(true);
            camera.setContentView(R.layout.photo_frag_dialog);
            camera.setCancelable(true);
            camera.setCanceledOnTouchOutside(true);
            LinearLayout attachGallery = camera.findViewById(R.id.attach_gallery_lay);
            LinearLayout attachCope = camera.findViewById(R.id.attach_camera_lay);
            attachCope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    camera.dismiss();
                    if (getActivity() != null) {
                        // From Q on, the camera writes into a MediaStore Downloads entry. Below Q,
                        // it writes to a real file under the public Downloads folder shared
                        // through FileProvider.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // From Tiramisu on, image reading is requested as READ_MEDIA_IMAGES
                            // instead of READ_EXTERNAL_STORAGE.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                ((MainActivity) getActivity())
                                        .requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                                            @Override
                                            public void onGranted(int requset) {
                                                if (requset == 100) {
                                                    Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    ContentResolver resolver = getActivity().getContentResolver();
                                                    ContentValues cv = new ContentValues();
                                                    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                                    cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                                    cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                                    // insert creates the target row and returns its
                                                    // content URI. The file path is not known yet and is
                                                    // resolved after capture.
                                                    mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                                                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                                    // Grants the camera app write access to the output
                                                    // URI.
                                                    camera_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                    try {
                                                        startActivityForResult(camera_intent, CAMERA_CAPTURE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            // A denial does nothing and shows no message.
                                            @Override
                                            public void onDenied(List<String> permissions) {

                                            }
                                        });

                            } else {
                                ((MainActivity) getActivity())
                                        .requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                            @Override
                                            public void onGranted(int requset) {
                                                if (requset == 100) {
                                                    Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    ContentResolver resolver = getActivity().getContentResolver();
                                                    ContentValues cv = new ContentValues();
                                                    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                                    cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                                    cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                                    mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                                                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                                    camera_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                    try {
                                                        startActivityForResult(camera_intent, CAMERA_CAPTURE);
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
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((MainActivity) getActivity())
                                    .requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                        @Override
                                        public void onGranted(int requset) {
                                            if (requset == 100) {
                                                Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                                File dest = new File(sd.getAbsolutePath(), "Kriyo");
                                                // mkdirs creates the folder only if it is missing,
                                                // so it is harmless on later captures.
                                                dest.mkdirs();
                                                File kriyoDest = new File(dest.getAbsolutePath(), "KriyoImages");
                                                if (!kriyoDest.exists()) {
                                                    kriyoDest.mkdirs();
                                                }
                                                File output = new File(kriyoDest, "K_Img_" + new Date().getTime() + ".jpg");
                                                cameraOutputPath = output.getAbsolutePath();
                                                // The authority string must match a FileProvider
                                                // declared by the app, or getUriForFile throws.
                                                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", output);
                                                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                                camera_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                try {
                                                    startActivityForResult(camera_intent, CAMERA_CAPTURE);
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
                            // Below M, permissions are granted at install time, so the camera
                            // starts straight away.
                            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File dest = new File(sd.getAbsolutePath(), "Kriyo");
                            dest.mkdirs();
                            File kriyoDest = new File(dest.getAbsolutePath(), "KriyoImages");
                            if (!kriyoDest.exists()) {
                                kriyoDest.mkdirs();
                            }
                            File output = new File(kriyoDest, "K_Img_" + new Date().getTime() + ".jpg");
                            cameraOutputPath = output.getAbsolutePath();
                            mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", output);
                            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            camera_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                startActivityForResult(camera_intent, CAMERA_CAPTURE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
            attachGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    camera.dismiss();
                    if (getActivity() != null) {
                        // From M on, read permission is requested first. Tiramisu and later use
                        // READ_MEDIA_IMAGES.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                ((MainActivity) getActivity())
                                        .requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                                            @Override
                                            public void onGranted(int req) {
                                                if (req == 101) {
                                                    // Started with request code 1. onActivityResult
                                                    // expects the result to carry the picked file path
                                                    // in the "selImage" extra.
                                                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                                    try {
                                                        startActivityForResult(intent, 1);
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
                                ((MainActivity) getActivity())
                                        .requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                                            @Override
                                            public void onGranted(int req) {
                                                if (req == 101) {
                                                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                                                    try {
                                                        startActivityForResult(intent, 1);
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
                        } else {
                            // Below M there is no runtime permission step.
                            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            try {
                                startActivityForResult(intent, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                camera.show();
            }
        }
    }

    /**
     * Replaces this fragment with CropImageFragment for the given image, with shape 0.
     * setImageData reads a CropImage result, so the crop outcome is expected to arrive there.
     */
    private void startCropImageFragment(Uri fileUri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", fileUri);
        bundle.putInt("shape", 0);
        CropImageFragment fragment = new CropImageFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragment);
    }

    /**
     * Routes a picked or captured photo to cropping. For request code 1, data and its "selImage"
     * extra must be non-null, because new File(null) throws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED means nothing was picked or captured.
        if (resultCode == Activity.RESULT_CANCELED) {
        } else {
            if (requestCode == 1) {
                String filename = data.getStringExtra("selImage");
                Uri imageUri = Uri.fromFile(new File(filename));
                startCropImageFragment(imageUri);
            } else if (requestCode == CAMERA_CAPTURE) {
                // On Q and later the camera wrote to a content URI, so its file path is resolved
                // now. Below Q, cameraOutputPath was set before launching.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils fileUtils = new FileUtils(getActivity());
                    cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                }
                // A null path means the photo could not be located, and nothing happens.
                if (cameraOutputPath != null) {
                    //scan image
                    scanFile();
                    //crop image
                    File imgFilefinal = new File(cameraOutputPath);
                    Uri imageUri = Uri.fromFile(imgFilefinal);
                    startCropImageFragment(imageUri);
                }
            }
        }
    }

    /**
     * Registers the captured file with the media scanner so it appears in media listings. The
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

    /**
     * Stores the cropped URI as the entry's nativePic, which marks the entry for upload on save. A
     * grid entry is replaced in place and redrawn. A dialog entry is passed back to the add
     * dialog, which is shown again if it was hidden. Null data is ignored.
     */
    public void setImageData(Intent data, int requestCode) {
        if (data != null) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (result.getUri() != null) {
                selectedPickupModel.setNativePic(String.valueOf(result.getUri()));
                if (selectedPosition != -1) {
                    authorisedPickUpModelsList.set(selectedPosition, selectedPickupModel);
                    editAuthorizedPickupsAdapter.notifyItemChanged(selectedPosition);
                    // Reset so the next photo is routed to the dialog unless OnCamClicked sets a
                    // position again.
                    selectedPosition = -1;
                } else if (authPickDialog != null) {
                    authPickDialog.updatePic(selectedPickupModel);
                    // The dialog may have been hidden while the crop screen was open, so it is
                    // shown again here.
                    if (!authPickDialog.isShowing()) {
                        authPickDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void OnCamClicked(AuthorisedPickUpModel cm, int position) {
        selectedPickupModel = cm;
        selectedPosition = position;
        initiatePopUp();
    }

    @Override
    public void OnPicDeleted(String path) {
        deleteImagesLsit.add(path);
    }

    /**
     * A horizontal bar from 0 to 100 that cannot be cancelled. A null number format hides the
     * count text under the bar.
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

    private void onProgressUpdate(int progress) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(progress);
        }
    }

    /**
     * All upload listeners share the counters, so whichever outcome brings sendingImages up to the
     * size of newAuthpickMap runs the wrap-up once. mapKey ties each upload back to its entry in
     * authPickMap.
     */
    public void transferObserverListener(TransferObserver observer, final String mImageFileName, final int childCount, final int mapKey) {

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state is acted on. Other state changes are ignored here.
                if (state.name().equals("COMPLETED")) {
                    // Builds the object URL from the same bucket string and key used for the
                    // upload.
                    String url = s3.getResourceUrl("lssplprod/" + currentUser.getSchoolid() + "/AuthorisedPickups", mImageFileName);
                    if (url != null) {
                        sendedImages++;
                        sendingImages++;
                        // authPickMap holds the same objects as the list, so setPic below also
                        // updates the list entry that postData later reads through the map.
                        AuthorisedPickUpModel authorisedPickUpModel = authPickMap.get(mapKey);
                        // An existing remote picture that is being replaced by the uploaded one
                        // is queued for deletion from S3.
                        if (authorisedPickUpModel.getPic() != null && !authorisedPickUpModel.getFlag()) {
                            deleteImagesLsit.add(authorisedPickUpModel.getPic());
                        }
                        authorisedPickUpModel.setPic(url);
                        authPickMap.put(mapKey, authorisedPickUpModel);
                        // Integer division gives each upload an equal whole-number share. For
                        // example, with 3 uploads each share is 33, so after 2 completions the bar
                        // is at 66, and after all 3 it is at 99.
                        int progress = ((100 / finalImages) * sendedImages);
                        onProgressUpdate(progress);
                    }
                    // The same wrap-up as in sendImagesToS3 and onError, reached here when this
                    // upload is the last one outstanding.
                    if (sendingImages == newAuthpickMap.size()) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int j = 0; j < compressfilesList.size(); j++) {
                            compressfilesList.get(j).delete();
                        }
                        if (sendedImages == 1) {
                            AppController.getInstance().setToast("1 file is uploaded");
                        } else {
                            AppController.getInstance().setToast(sendedImages + " files are uploaded");
                        }
                        postData();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                if (total != 0) {
                    int sendedPer = (100 / finalImages) * sendedImages;
                    int perperImage = (int) ((float) current / (float) total * (100 - sendedPer));
                    // A value of 100 only occurs with no completed uploads and a finished
                    // transfer, and it is left for the completion path to report.
                    if (perperImage != 100) {
                        onProgressUpdate(sendedPer + perperImage);
                    }
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                sendingImages++;
                if (sendingImages == newAuthpickMap.size()) {
                    if (downloadProgress != null && downloadProgress.isShowing()) {
                        downloadProgress.dismiss();
                    }
                    for (int j = 0; j < compressfilesList.size(); j++) {
                        compressfilesList.get(j).delete();
                    }
                    if (sendedImages == 1) {
                        AppController.getInstance().setToast("1 file is uploaded");
                    } else {
                        AppController.getInstance().setToast(sendedImages + " files are uploaded");
                    }
                    postData();
                }
            }

        });
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("updateAP")) {
            MyProgressDialog.dismiss();
            deleteCroppedFiles();
            deleteDataFromS3();
            AppController.getInstance().setToast("Authorised Pickups are updated successfully");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("updateAP");
            }
        }
    }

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
                JSONObject errorObj = new JSONObject(responseBody);
                String msg = errorObj.getString("message");
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (msg != null) {
                    AppController.getInstance().setToast(msg);
                }
            } catch (JSONException err) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (authPickDialog != null && authPickDialog.isShowing()) {
            authPickDialog.dismiss();
        }
        MyProgressDialog.dismiss();
        if (camera != null && camera.isShowing()) {
            camera.dismiss();
        }
    }

    /**
     * Deletes every queued picture from S3, skipping null and empty entries. For a URL path
     * "/top/folder/pic.jpg", the leading slash is dropped, everything before the last slash
     * ("top/folder") is used as the bucket argument and "pic.jpg" as the key, which mirrors how
     * uploads pass a bucket string with a folder suffix. A path with no slash after its first
     * character would make substring throw.
     */
    private void deleteDataFromS3() {
        if (deleteImagesLsit != null && deleteImagesLsit.size() > 0) {
            // AWS
            for (int i = 0; i < deleteImagesLsit.size(); i++) {
                if (deleteImagesLsit.get(i) != null && !deleteImagesLsit.get(i).isEmpty()) {
                    String deleteS3Path = Uri.parse(deleteImagesLsit.get(i)).getPath().substring(1, Uri.parse(deleteImagesLsit.get(i)).getPath().length());
                    String bucketName = deleteS3Path.substring(0, deleteS3Path.lastIndexOf('/'));
                    String Key = deleteS3Path.substring(deleteS3Path.lastIndexOf('/') + 1);
                    // deleteObject is a blocking network call made on the calling thread. Allowing
                    // everything in the thread policy keeps StrictMode from rejecting that network
                    // access.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    try {
                        s3.deleteObject(bucketName, Key);
                    } catch (AmazonServiceException e) {
                        System.err.println(e.getErrorMessage());
                    } catch (AmazonClientException e) {
                        System.err.println(e.getMessage());
                    }
                }
            }
            // Cleared so a later save does not try to delete the same objects again.
            deleteImagesLsit.clear();
        }
    }

    /**
     * Deletes the original picture files recorded during the upload pass through FileUtils. The
     * list is only refilled when the next upload pass starts.
     */
    private void deleteCroppedFiles() {
        if (getActivity() != null) {
            if (croppedFilesList.size() > 0) {
                FileUtils fileUtils = new FileUtils(getActivity());
                for (int k = 0; k < croppedFilesList.size(); k++) {
                    if (getActivity() != null) {
                        fileUtils.deleteImage(croppedFilesList.get(k), getActivity());
                    }
                }
            }

        }
    }
}
