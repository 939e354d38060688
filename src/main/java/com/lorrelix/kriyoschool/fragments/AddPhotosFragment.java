/*
 * Lets the user build a set of up to 20 image paths for an album, taken with the camera or chosen
 * in a multi-pick gallery screen, and then queues them for upload. Two structures hold the
 * selection: albumAttachList is the flat list of paths shown in the grid, and selGalleryMap groups
 * the same paths under folder keys and is passed to the picker and read back from it. A camera
 * result appends to both, and a gallery result replaces both from the returned map. A deletion
 * from the grid removes the path only from the flat list, and the map is brought back in line with
 * the list just before the next gallery pick. Saving builds a JSON post with one attachment model
 * per path, stores it in the Room database, starts FileUploadManager and pops this screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AddPhotosAdapter;
import com.lorrelix.kriyoschool.filesUploadTasks.FileUploadManager;
import com.lorrelix.kriyoschool.models.NewAttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's DeleteListener2 so that the grid can report a removed path back through
 * onDeleted.
 */
public class AddPhotosFragment extends Fragment implements AddPhotosAdapter.DeleteListener2 {


    private FloatingActionButton attachFab;
    /**
     * Paths displayed in the grid. The adapter is given this same list instance, so every change
     * here must be followed by notifyDataSetChanged to show up. Both pick methods refuse to add
     * more once it holds 20 entries.
     */
    private ArrayList<String> albumAttachList = new ArrayList<>();
    /**
     * Output target handed to the camera app as EXTRA_OUTPUT. On Android Q and later it is turned
     * into a file path only when the result arrives.
     */
    private Uri mCapturedImageURI;
    private Userdata.Details currentUser;
    private Dialog camera;
    private LinearLayout emptyContentLay;
    private TextView mDefaultText;
    private RelativeLayout photosDisplayLay;
    private AddPhotosAdapter addPhotosAdapter;
    private GridView mGridView;
    private Button doneBtn;
    /**
     * Folder key mapped to the selected paths in that folder. It is sent to the picker as "selMap"
     * so earlier choices can be shown there, and camera shots are filed under the "KriyoImages"
     * key.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    private String albumID;
    /**
     * Below Q this is set before the camera is launched. On Q and later it is filled in from
     * mCapturedImageURI in onActivityResult.
     */
    private String cameraOutputPath;
    private DatabasePostDB databasePostDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = new Shared().getCurrentSchool(getActivity());
        Bundle bundle = getArguments();
        // The arguments must carry "albumID", "photosList" and "galleryMap". The lists are cleared
        // before the copy so they hold exactly the incoming selection.
        albumID = bundle.getString("albumID");
        albumAttachList.clear();
        selGalleryMap.clear();
        albumAttachList.addAll(bundle.getParcelableArrayList("photosList"));
        // Raw cast: the serialized map is taken to be folder name mapped to an ArrayList of paths,
        // the same shape the picker returns.
        selGalleryMap.putAll((Map) bundle.getSerializable("galleryMap"));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_photo_frag_lay, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host activity is cast to MainActivity for its drawer, icon bar and title, so this
        // fragment only works inside that activity.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);

        ((MainActivity) getActivity()).center_title1.setText("Add Photos");

        initView(view);
    }

    private void initView(View view) {
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        photosDisplayLay = view.findViewById(R.id.photos_display_lay);
        mGridView = view.findViewById(R.id.galleryGridView);
        mDefaultText = view.findViewById(R.id.text_2);
        // Html.fromHtml renders the line break and the coloured word inside the empty-state hint.
        mDefaultText.setText(Html.fromHtml("Photos are yet to be added!<br />" +
                "To add photos click <font color='#ff4181'>'attach'</font> button " +
                "in the bottom right corner."));
        attachFab = view.findViewById(R.id.add_fab);
        doneBtn = view.findViewById(R.id.done_btn);
        doneBtn.setText("SAVE");

        // Passing this as the listener routes grid deletions to onDeleted below.
        addPhotosAdapter = new AddPhotosAdapter(getActivity(), albumAttachList, this);

        mGridView.setAdapter(addPhotosAdapter);
        addPhotosAdapter.notifyDataSetChanged();

        attachFab.show();
        attachFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopUp();
            }
        });


        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one path, otherwise only a toast is shown.
                if (albumAttachList.size() > 0) {
                    postGallery();
                } else {
                    AppController.getInstance().setToast("Select atleast one photo");
                }
            }
        });

        setViews();
    }

    /**
     * Shows the grid when there are paths and the empty-state hint otherwise. It is called after
     * each change to albumAttachList.
     */
    private void setViews() {
        if (albumAttachList.size() > 0) {
            photosDisplayLay.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        } else {
            photosDisplayLay.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the post and its attachments, saves them locally and starts the upload. The record is
     * inserted into Room before FileUploadManager.startUpload receives the same model.
     */
    private void postGallery() {
        JSONObject postObj = new JSONObject();
        try {
            // Only these metadata fields go into the JSON body. The photo paths travel separately
            // as attachment models.
            postObj.put("NotifyRecipients", false);

            postObj.put("createdByName", currentUser.getFirstname());
            postObj.put("createdByID", currentUser.get_id());
            postObj.put("createdSrc", "Android");

            postObj.put("album _id", albumID);

            ArrayList<NewAttachModel> attachModelArrayList = new ArrayList<>();
            // Each path becomes an "image" attachment whose bucket string includes the school id.
            // For example, school id "S1" gives "lssplprod/S1/Gallery/Images".
            for (int i = 0; i < albumAttachList.size(); i++) {
                NewAttachModel attModel = new NewAttachModel();
                attModel.setType("image");
                attModel.setPath(albumAttachList.get(i));
                attModel.setS3BucketName("lssplprod/" + currentUser.getSchoolid() + "/Gallery/Images");
                attachModelArrayList.add(attModel);
            }

            // Local unique id built from the user id and the current time in milliseconds. For
            // example, user "u7" at 1234567890123 ms gives "and_u7_1234567890123".
            String uniqueID = "and_" + currentUser.get_id() + "_" + String.valueOf(new Date().getTime());

            DatabasePostModel postModel = new DatabasePostModel();
            postModel.setUid(uniqueID);
            postModel.setJsonString(postObj.toString());
            postModel.setAttachments(attachModelArrayList);
            postModel.setActCount(1);
            // A separate Date call, so this value can differ by a few milliseconds from the
            // timestamp inside uniqueID.
            postModel.setNotiID(new Date().getTime());
            postModel.setActName("Gallery");
            postModel.setTeacherName(currentUser.getFirstname());

            databasePostDB = DatabasePostDB.getInstance(getActivity());
            databasePostDB.databasePostDuo().insertOnlySingleRecord(postModel);

            // Uses the application context so the upload is not tied to this fragment's lifetime.
            FileUploadManager.startUpload(postModel, getContext().getApplicationContext());

            if (attachModelArrayList.size() > 0) {
                AppController.getInstance().setToastLong("Uploading the photos in the background. Check back in a couple of minutes");
            }
            ((MainActivity) getActivity()).safelyPopUpTransact("AddPhotos2Gallery");

        } catch (JSONException e) {
            // A JSONException can only come from the put calls above. In that case nothing is
            // stored and no upload starts.
            e.printStackTrace();
        }
    }

    /**
     * Builds the camera/gallery chooser dialog. Each option dismisses the dialog, asks for the
     * permissions that fit the OS version, and only continues in onGranted.
     */
    private void initiatePopUp() {
        camera = new Dialog(getActivity());
        if (camera.getWindow() != null) {
            camera.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
        }
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is added.
        camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        camera.setCanceledOnTouchOutside(true);
        camera.setContentView(R.layout.photo_frag_dialog);
        camera.setCancelable(true);

        //Implementing Logic and click functionality for the popup
        LinearLayout galleryLl = camera.findViewById(R.id.attach_gallery_lay);
        LinearLayout cameraLl = camera.findViewById(R.id.attach_camera_lay);

        cameraLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.dismiss();
                // Q to S asks for CAMERA plus READ_EXTERNAL_STORAGE, and TIRAMISU and later use
                // READ_MEDIA_IMAGES instead. M to P also asks for WRITE_EXTERNAL_STORAGE, because
                // pickFromCamera writes straight into the public Downloads folder there. Below M,
                // permissions are granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]
                                {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                // Request code 100 marks the camera request, and 101 below marks
                                // the gallery request.
                                if (requset == 100) {
                                    pickFromCamera();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]
                                {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    pickFromCamera();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            }
                        });
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]
                            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                pickFromCamera();
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                        }
                    });
                } else {
                    pickFromCamera();
                }

            }
        });
        galleryLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.dismiss();
                // The gallery needs only read access: READ_MEDIA_IMAGES from TIRAMISU on,
                // READ_EXTERNAL_STORAGE from M up to S.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    pickFromGallery();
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
                                    pickFromGallery();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            }
                        });
                    }
                } else {
                    pickFromGallery();
                }
            }
        });
        // Showing a dialog on a finishing activity fails with a bad window token, so it is shown
        // only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            camera.show();
        }
    }

    private void pickFromCamera() {
        // The same limit of 20 used by pickFromGallery and sent to the picker as "maxLimit".
        if (albumAttachList.size() < 20) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // On Q and later a MediaStore Downloads row is created first, under
                // Download/Kriyo/KriyoImages with the name K_Img_ followed by the milliseconds and
                // .jpg. The camera writes into that row's URI.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");

                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                // Lets the camera app write to the URI it is given.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // Request code 0 is matched in onActivityResult. A failure to launch, such as
                    // having no camera app, is only logged.
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Before Q the file path is built directly in public storage. mkdirs creates Kriyo
                // and KriyoImages if they are missing and simply returns false if they already
                // exist.
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                File subdirectory1 = new File(root.getAbsolutePath(), "Kriyo");

                subdirectory1.mkdirs();

                File subdirectory2 = new File(subdirectory1.getAbsolutePath(), "KriyoImages");

                if (!subdirectory2.exists()) {
                    subdirectory2.mkdirs();
                }

                File file = new File(subdirectory2, "K_Img_" + new Date().getTime() + ".jpg");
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
        } else {
            AppController.getInstance().setToast("Maximum limit to each upload is 20 photos");
        }
    }

    private void pickFromGallery() {
        if (albumAttachList.size() < 20) {
            // Removes from the map any path that is no longer in albumAttachList, which can happen
            // after onDeleted. Each folder's list is iterated over a copy so removing from the
            // real list does not shift the index. For example, map {"A":[p1,p2]} with list [p1]
            // becomes {"A":[p1]}, and with list [p1] and map {"B":[p2]} folder B is emptied and
            // dropped.
            if (albumAttachList.size() != 0) {
                // Drop selected paths that are no longer in the attach list, and folders left empty
                ArrayList<String> folderRemoveList = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> selArrList = new ArrayList<>();
                    selArrList.addAll(entry.getValue());
                    for (int j = 0; j < selArrList.size(); j++) {
                        boolean found = false;
                        for (int i = 0; i < albumAttachList.size(); i++) {
                            if (selArrList.get(j).equals(albumAttachList.get(i))) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            entry.getValue().remove(selArrList.get(j));
                            if (entry.getValue().size() == 0) {
                                folderRemoveList.add(entry.getKey());
                            }
                        }
                    }
                }
                // Empty folders are removed after the loop, because removing map entries while
                // iterating entrySet would throw ConcurrentModificationException.
                if (folderRemoveList.size() > 0) {
                    for (String str : folderRemoveList) {
                        selGalleryMap.remove(str);
                    }
                }
            } else if (!selGalleryMap.isEmpty()) {
                // With no paths left in the list, no earlier selection is kept.
                selGalleryMap.clear();
            }

            // Custom pick action that receives the current map and the 20-photo cap. Its result
            // comes back under request code 1.
            Intent galleryMulIntent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            galleryMulIntent.putExtra("selMap", selGalleryMap);
            galleryMulIntent.putExtra("maxLimit", 20);
            try {
                startActivityForResult(galleryMulIntent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit to each upload is 20 photos");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker leaves both structures
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Turns the MediaStore URI string into a file path through FileUtils. If
                        // that yields null, the shot is not added to the selection.
                        cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedImageURI));
                    }
                    if (cameraOutputPath != null) {
                        // Asks the media scanner to index the new image.
                        scanFile();

                        ArrayList<String> pathList = null;
                        // Files the shot under "KriyoImages", creating that list when the key is
                        // absent. For example, {} becomes {"KriyoImages":[p]}, and {"A":[x]}
                        // becomes {"A":[x],"KriyoImages":[p]}.
                        if (!selGalleryMap.isEmpty()) {
                            if (selGalleryMap.containsKey("KriyoImages")) {
                                selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                            } else {
                                pathList = new ArrayList<>();
                                pathList.add(cameraOutputPath);
                                selGalleryMap.put("KriyoImages", pathList);
                            }
                        } else {
                            pathList = new ArrayList<>();
                            pathList.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", pathList);
                        }
                        albumAttachList.add(cameraOutputPath);
                        addPhotosAdapter.notifyDataSetChanged();
                        setViews();
                    }
                    break;
                case 1:
                    // The picker's map replaces the whole selection, and the flat list is rebuilt
                    // from it. Because HashMap iteration order is unspecified, the grid order
                    // follows that iteration order and not the pick order. data must carry
                    // "selMap" here.
                    albumAttachList.clear();
                    selGalleryMap.clear();
                    selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
                    if (!selGalleryMap.isEmpty()) {
                        for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                            ArrayList<String> attList = entry.getValue();
                            albumAttachList.addAll(attList);
                        }
                    }
                    addPhotosAdapter.notifyDataSetChanged();
                    setViews();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The scan completion callback does nothing. The scan is only requested.
     */
    private void scanFile() {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{cameraOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    @Override
    public void onDeleted(String path) {
        albumAttachList.remove(path);
        addPhotosAdapter.notifyDataSetChanged();
        setViews();
    }

    @Override
    public void onDestroyView() {
        // Dismisses the chooser dialog if it is still open, so it does not outlive the fragment's
        // view.
        super.onDestroyView();
        if (camera != null) {
            if (camera.isShowing()) {
                camera.dismiss();
            }
        }
    }

}
