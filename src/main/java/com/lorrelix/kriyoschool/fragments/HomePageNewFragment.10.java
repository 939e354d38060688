package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.Request;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.views.MovableFloatingActionButton;
import com.lorrelix.kriyoschool.views.autoscollviewpager.AutoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private float viewNewx, viewNewY;
    private MovableFloatingActionButton helpMovableFB;
    private ProgressDialog downloadProgress;
    AmazonS3Client s3;
    TransferUtility transferUtility;
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    private ArrayList<File> compressfilesList = new ArrayList<>();
    private Uri deleteFileUri;
    private CropImage.ActivityResult result;
    private Uri mCapturedImageURI;
    private String cameraOutputPath;
    private String displayStaffPicUri;

    private Dialog optionsDilaog;

    private Dialog subscribeAlertDialog;
    private Userdata userData;
    private Userdata.Details currentUser;
    private ImageView profileImage;
    private AutoScrollViewPager myPager;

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

            LinearLayout attach_gallery_lay = optionsDilaog.findViewById(R.id.attach_gallery_lay);
            LinearLayout attach_camera_lay = optionsDilaog.findViewById(R.id.attach_camera_lay);
            LinearLayout attach_remove_lay = optionsDilaog.findViewById(R.id.attach_remove_lay);
            // The remove option is shown only when there is a pending crop result or an already
            // uploaded picture to remove.
            if (result == null && displayStaffPicUri == null) {
                attach_remove_lay.setVisibility(View.GONE);
            } else {
                attach_remove_lay.setVisibility(View.VISIBLE);
            }

            attach_gallery_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    goToPickImageFromGallery();
                }
            });


            attach_camera_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    goToCaptureImageFromCamera();
                }
            });

            attach_remove_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    // Removing resets both local images to the default and sends a null picture to
                    // the server; the old S3 object's URI is kept in deleteFileUri for
                    // deletePicFromS3.
                    result = null;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).userProfilePic.setImageResource(R.drawable.staff_profile_image);
                        profileImage.setImageResource(R.drawable.staff_profile_image);
                    }
                    if (displayStaffPicUri != null && !displayStaffPicUri.isEmpty()) {
                        deleteFileUri = Uri.parse(displayStaffPicUri);
                        displayStaffPicUri = null;
                    }
                    postingStaffPic();
                }
            });
            // Avoids showing a dialog on an activity that is already finishing, which would fail
            // with a window token error.
            if (!getActivity().isFinishing()) {
                optionsDilaog.show();
            }
        }
    }


    /**
     * Request code 101 is used both for the permission request and for the picker result; on
     * Android 13 and later READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE.
     */
    private void goToPickImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int req) {
                        if (req == 101) {
                            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(intent, 101);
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
                            startActivityForResult(intent, 101);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            }
        } else {
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Request code 100 is the permission request and 102 the capture result. From Android 10 the
     * photo target is created through MediaStore in Downloads/Kriyo/KriyoImages; earlier versions
     * write a file in the same public folder and share it through the FileProvider, which also
     * sets cameraOutputPath.
     */
    private void goToCaptureImageFromCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                    @Override
                    public void onGranted(int requset) {
                        if (requset == 100) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            ContentResolver contentResolver = getActivity().getContentResolver();
                            ContentValues contentValues = new ContentValues();
                            // The millisecond timestamp keeps each capture file name distinct.
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                            // insert can return null, in which case the camera gets no output
                            // location.
                            mCapturedImageURI = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            // The camera app needs write access to the URI to store the full-size
                            // photo there.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                startActivityForResult(intent, 102);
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
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                    @Override
                    public void onGranted(int requset) {
                        if (requset == 100) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            ContentResolver contentResolver = getActivity().getContentResolver();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                            mCapturedImageURI = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                startActivityForResult(intent, 102);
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
            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {

                            if (requset == 100) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File dir_image = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File kriyoDir = new File(dir_image.getAbsolutePath(), "Kriyo");
                                kriyoDir.mkdirs();
                                File kriyoImagesDir = new File(kriyoDir.getAbsolutePath(), "KriyoImages");
                                if (!kriyoImagesDir.exists()) {
                                    kriyoImagesDir.mkdirs();
                                }
                                File photo = new File(kriyoImagesDir, "K_Img_" + new Date().getTime() + ".jpg");
                                cameraOutputPath = photo.getAbsolutePath();
                                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider",
                                        photo);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(intent, 102);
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
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir_image = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File kriyoDir = new File(dir_image.getAbsolutePath(), "Kriyo");
            kriyoDir.mkdirs();
            File kriyoImagesDir = new File(kriyoDir.getAbsolutePath(), "KriyoImages");
            if (!kriyoImagesDir.exists()) {
                kriyoImagesDir.mkdirs();
            }
            File photo = new File(kriyoImagesDir, "K_Img_" + new Date().getTime() + ".jpg");
            cameraOutputPath = photo.getAbsolutePath();
            mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider",
                    photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivityForResult(intent, 102);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a crop result with a URI starts an upload; a cancelled or empty crop leaves everything
     * as is.
     */
    public void setImageData(Intent data, int req) {
        result = CropImage.getActivityResult(data);
        if (result != null && result.getUri() != null) {
            goToUpdateProfilePic(result.getUri());
        }
    }

    private void deleteCroppedFiles() {
        if (croppedFilesList.size() > 0) {
            FileUtils fileUtils = new FileUtils(getActivity());
            for (int i = 0; i < croppedFilesList.size(); i++) {
                fileUtils.deleteImage(croppedFilesList.get(i), getActivity());
            }
        }
    }


    private void deletePicFromS3() {
        if (deleteFileUri != null) {
            String key = deleteFileUri.getPath().substring(1, deleteFileUri.getPath().length());
            String bucket = key.substring(0, key.lastIndexOf('/'));
            key = key.substring(key.lastIndexOf('/') + 1);
            // The S3 delete is a blocking network call made on the calling thread; relaxing the
            // thread policy keeps StrictMode from throwing for network access on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                s3.deleteObject(bucket, key);

            } catch (AmazonServiceException e) {
                System.err.println(e.getErrorMessage());
            }
            // Cleared whether or not the delete succeeded, so a failed delete is not retried on a
            // later call.
            deleteFileUri = null;
        }
    }

    /**
     * Both lists are cleared first so files from an earlier attempt are not deleted or reused by
     * this one. The cropped source file is tracked for deleteCroppedFiles; the compressed copy is
     * what gets uploaded.
     */
    private void goToUpdateProfilePic(Uri imageUri) {
        compressfilesList.clear();
        croppedFilesList.clear();
        if (imageUri != null) {
            FileUtils fileUtils = new FileUtils(getActivity());
            // The image is compressed with limits of 300 by 300 before upload; a null path means
            // compression failed and nothing is uploaded.
            String compressImagePath = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            String oldfilePath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));
            File sourceFile_crop = new File(oldfilePath);
            if (sourceFile_crop.exists()) {
                croppedFilesList.add(sourceFile_crop);
            }
            if (compressImagePath != null) {
                // A timestamp file name keeps each upload a new S3 object instead of overwriting
                // the old picture.
                String fileName = "and_" + new Date().getTime() + ".jpg";
                File uploadFile = new File(compressImagePath);
                TransferObserver transferObserver = transferUtility.upload("lssplprod/" + currentUser.getSchoolid() + "/Staff", fileName, uploadFile);
                // The dialog is created before the first progress update so that update has a
                // dialog to set.
                showDialog();
                onProgressUpdate(1);
                compressfilesList.add(uploadFile);
                transferObserverListener(transferObserver, fileName);
            } else {
                AppController.getInstance().setToast("Unable to upload profile pic");
                if (downloadProgress != null && downloadProgress.isShowing()) {
                    downloadProgress.dismiss();
                }
                // Runs on an empty list here, since the list was cleared above and nothing was
                // added on this path.
                for (int i = 0; i < compressfilesList.size(); i++) {
                    compressfilesList.get(i).delete();
                }
            }
        } else {
            AppController.getInstance().setToast("Unable to upload pic");
        }
    }

    /**
     * A horizontal bar with a maximum of 100 matches the percentage computed in onProgressChanged;
     * it is not cancelable, so the user cannot dismiss it mid-upload.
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


    public void transferObserverListener(TransferObserver transferObserver, String imageKey) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                // Only the completed state acts; other states such as in-progress or paused are
                // ignored here and handled by the progress and error callbacks.
                if (state.name().equals("COMPLETED")) {
                    // The bucket string must match the one passed to upload in
                    // goToUpdateProfilePic, or the URL will point at a different location from the
                    // uploaded object.
                    String URL = s3.getResourceUrl("lssplprod/" + currentUser.getSchoolid() + "/Staff", imageKey);
                    if (URL != null) {
                        displayStaffPicUri = URL;
                        // Clearing the crop result after a successful upload means the remove
                        // option in the photo dialog now depends on displayStaffPicUri alone.
                        result = null;
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int i = 0; i < compressfilesList.size(); i++) {
                            compressfilesList.get(i).delete();
                        }
                        AppController.getInstance().setToast("Profile pic uploaded");
                        // The server is only told about the new picture after the upload finishes,
                        // so the stored URL always refers to an object that exists.
                        postingStaffPic();
                    }

                }

            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // Guards the division below; a zero total would otherwise give NaN or infinity.
                if (total != 0) {
                    // Float division before scaling keeps the fraction, e.g. 512 of 2048 bytes
                    // gives 0.25 * 100 = 25; integer division would stay at 0 until complete.
                    int progress = (int) (((float) current / (float) total) * 100.0F);
                    onProgressUpdate(progress);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                AppController.getInstance().setToast("Unable to upload profile pic");
                if (downloadProgress != null && downloadProgress.isShowing()) {
                    downloadProgress.dismiss();
                }
                for (int i = 0; i < compressfilesList.size(); i++) {
                    compressfilesList.get(i).delete();
                }
                // On failure both the new URL and the crop result are dropped, so a later post
                // sends no stale picture.
                displayStaffPicUri = null;
                result = null;
            }

        });
    }

    /**
     * Sends the current picture URL, or JSON null when the picture was removed, as a PUT
     * authorised by the user's token; the reply comes back through IResult with the tag
     * "picUpdate". Without a network connection only a snackbar is shown and nothing is retried.
     */
    private void postingStaffPic() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (displayStaffPicUri != null) {
                jsonObject.put("profilepic", displayStaffPicUri);
            } else {
                jsonObject.put("profilepic", JSONObject.NULL);
            }
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.updating);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.PUT, "https://api.school.example/Prod/api/staff_PicUpdate/" + currentUser.get_id(), jsonObject,"picUpdate", userData.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void onProgressUpdate(int percentageDone) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(percentageDone);
        }
    }

    /**
     * Scales by screen density, e.g. 16 dp at density 2.0 gives 32 px.
     */
    public static float pxFromDp(final float dp, Context mContext) {
        return dp * mContext.getResources().getDisplayMetrics().density;
    }

    public void navigateToModule(String stUrlLastSegName) {
        selectedActivity(stUrlLastSegName);
    }

    /**
     * The button position is saved so it can be restored on return, and the pager's auto scroll is
     * paused while the fragment is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (helpMovableFB != null) {
            viewNewx = helpMovableFB.getX();
            viewNewY = helpMovableFB.getY();
        }
        // Called without a null check, so myPager must be set before the fragment is paused.
        myPager.onPause();
    }

    private void goToSubscribePopup(String message) {
        if (getActivity() != null) {
            subscribeAlertDialog = new Dialog(getActivity());
            subscribeAlertDialog.setContentView(R.layout.alert_delete_program);
            subscribeAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            subscribeAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            subscribeAlertDialog.getWindow().setGravity(Gravity.CENTER);
            subscribeAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            subscribeAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView messageTxtVw = (TextView) subscribeAlertDialog.findViewById(R.id.txview);
            Button buttonOK = (Button) subscribeAlertDialog.findViewById(R.id.buttonok);
            Button buttonExit = (Button) subscribeAlertDialog.findViewById(R.id.buttonexit);
            messageTxtVw.setText("Write to Kriyo Support to subscribe to Chrysalis Digital Library");
            buttonOK.setText("PROCEED");
            buttonExit.setText("CANCEL");
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeAlertDialog.dismiss();
                    goToWriteKriyoPage();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeAlertDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                subscribeAlertDialog.show();
            }
        }
    }

    private void goToWriteKriyoPage() {
        setChat(1);
    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return A float value to represent px equivalent to dp depending on device density
     */

    private float convertDpToPx(float dp) {
        return dp * getActivity().getResources().getDisplayMetrics().density;
    }

    private void goToOpenLink() {
    }


}
