package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Entry screen that starts photo and video capture or picking, and routes each result to a crop,
 * selected-photos or video-preview screen. Request codes: 0 camera photo, 1 gallery photos, 101
 * staff gallery image, 102 staff camera image, 550 gallery video, 551 camera video.
 */
public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through untouched, so no screen is opened and any URI
        // inserted before launch stays as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    AppController.getInstance().trackEvent("Camera Request");
                    selGalleryMap.clear();
                    // On Q and later the camera wrote into a MediaStore row, so the file path is
                    // resolved from the content URI here; on older versions cameraOutputPath was
                    // already set before the camera was launched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtils fileUtils = new FileUtils(getActivity());
                        cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                    }
                    // A null path means the URI could not be resolved or the fragment state was
                    // lost while the camera was open; nothing is opened in that case.
                    if (cameraOutputPath != null) {
                        // Scanning registers the new file so it shows up in the device gallery.
                        scanFile(cameraOutputPath);
                        // The map was cleared just above, so the first branch is the one that
                        // runs; the key "KriyoImages" groups the shot under the same folder name
                        // the camera file was written into.
                        if (selGalleryMap.isEmpty()) {
                            ArrayList<String> pathList = new ArrayList<>();
                            pathList.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", pathList);
                        } else if (selGalleryMap.containsKey("KriyoImages")) {
                            ArrayList<String> pathList = selGalleryMap.get("KriyoImages");
                            pathList.add(cameraOutputPath);
                        } else {
                            ArrayList<String> pathList = new ArrayList<>();
                            pathList.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", pathList);
                        }
                        startCropImageFragment();
                    }
                }
                break;
                case 1: {
                    AppController.getInstance().trackEvent("Gallery Request");
                    selGalleryMap.clear();

                    // The picker returns folder name to list of paths under "selMap"; this cast
                    // assumes that shape, and a missing extra makes putAll throw.
                    HashMap<String, ArrayList<String>> imageRelativePathMap = (HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap");
                    selGalleryMap.putAll(imageRelativePathMap);
                    startCropImageFragment();
                }
                break;
                case 101: {
                    // The result carries a plain file path under "selImage", which is turned into
                    // a file URI for the cropper.
                    String mCurrentPhotoPath = data.getStringExtra("selImage");
                    Uri staffImageUri = Uri.fromFile(new File(mCurrentPhotoPath));
                    startCropStaffImageFragment(staffImageUri);
                }
                break;
                case 102: {
                    // Same path resolution as request 0, but a single staff image goes straight to
                    // the cropper instead of the selected-photos list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtils fileUtils = new FileUtils(getActivity());
                        cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                    }
                    if (cameraOutputPath != null) {
                        scanFile(cameraOutputPath);
                        Uri staffImageUri = Uri.fromFile(new File(cameraOutputPath));
                        startCropStaffImageFragment(staffImageUri);
                    }
                }
                break;
                case 551: {
                    AppController.getInstance().trackEvent("Cam Video Request");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtils fileUtils = new FileUtils(getActivity());
                        // Resolves the path of the video the camera wrote into the MediaStore URI;
                        // below Q, videoFileAbsPath must already have been set before the camera
                        // was launched.
                        videoFileAbsPath = fileUtils.getRealVideoPathFromURI(String.valueOf(mCapturedVideoURI));
                    }
                    if (videoFileAbsPath!=null) {
                        scanFile(videoFileAbsPath);

                        // Integer division truncates twice, so the limit check is on whole
                        // megabytes. Example: 52,000,000 bytes gives 50781 KB and then 49 MB,
                        // which passes even though it is over 50,000,000 bytes.
                        long videoSizeKb = new File(videoFileAbsPath).length() / 1024;
                        int videoSizeMb = Integer.parseInt(String.valueOf((videoSizeKb / 1024)));
                        // Videos over 50 whole megabytes are refused with a toast and not
                        // previewed.
                        if (videoSizeMb <= 50) {
                            goToVideoViewFrag(videoFileAbsPath);
                        } else
                            AppController.getInstance().setToast("Video is too big to upload here. You can compress it and then upload");
                    }
                }
                break;
                case 550: {
                    AppController.getInstance().trackEvent("Gallery Video Request");
                    // The picked video arrives as a URI string under "selImage"; unlike the camera
                    // path, there is no null check before the file size is read.
                    String videoURI = Uri.parse(data.getStringExtra("selImage")).toString();

                    FileUtils fileUtils=new FileUtils(getActivity());
                    String videoPath=fileUtils.getRealVideoPathFromURI(String.valueOf(videoURI));

                    long videoSizeKb = new File(videoPath).length() / 1024;
                    int videoSizeMb = Integer.parseInt(String.valueOf((videoSizeKb / 1024)));
                    if (videoSizeMb <= 50) {
                        goToVideoViewFrag(videoPath);
                    } else
                        AppController.getInstance().setToast("Video is too big to upload here. You can compress it and then upload");
                }
                break;
            }
        }
    }

    private void startCropStaffImageFragment(Uri imageUri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
        // Shape 0 is passed to CropImageFragment as its "shape" argument; its meaning is defined
        // there.
        bundle.putInt("shape", 0);
        CropImageFragment fragment = new CropImageFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragment);
    }

    private void goToVideoViewFrag(String videoAbsPath) {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", videoAbsPath);
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragment);
    }

    private void startCropImageFragment() {
        Bundle args = new Bundle();
        // The map is passed by reference as a Serializable, so later changes to selGalleryMap
        // before the bundle is written may show up in the next screen.
        args.putSerializable("selMap", selGalleryMap);
        SelectedPhotosDisplayFragment cifrag = new SelectedPhotosDisplayFragment();
        cifrag.setArguments(args);
        ((MainActivity) getActivity()).replaceFragment(cifrag);
    }

    /**
     * Folder name to list of absolute image paths, rebuilt on every camera or gallery result.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();

    private Dialog camera;

    /**
     * Path of the photo the camera is expected to write. It is set before launch below Q and after
     * the result on Q and later.
     */
    private String cameraOutputPath;

    /**
     * Target URIs given to the camera app through EXTRA_OUTPUT; they are read back in
     * onActivityResult to find the written file.
     */
    private Uri mCapturedImageURI, mCapturedVideoURI;

    private String videoFileAbsPath;

    /**
     * Builds and shows the camera-or-gallery chooser dialog. It is shown only while the activity
     * is alive, because showing a dialog over a finishing activity fails.
     */
    private void initiatePopUp() {
        camera = new Dialog(getActivity());

        // A transparent window background lets the layout draw its own rounded or padded card.
        if (camera.getWindow() != null)
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or the platform throws.
        camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        camera.setCanceledOnTouchOutside(true);
        camera.setContentView(R.layout.photo_frag_dialog);
        camera.setCancelable(true);
        LinearLayout attachGallery = camera.findViewById(R.id.attach_gallery_lay);
        LinearLayout attachCamera = camera.findViewById(R.id.attach_camera_lay);

        attachCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                camera.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 13 replaced READ_EXTERNAL_STORAGE with READ_MEDIA_IMAGES, so the
                    // permission set differs per version while the capture code stays the same.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    ContentResolver resolver = getActivity().getContentResolver();
                                    ContentValues values = new ContentValues();
                                    // The epoch-millisecond timestamp keeps each display name
                                    // unique, for example K_Img_1700000000000.jpg.
                                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                    // On Q and later, files go in through MediaStore with a
                                    // relative path under Downloads, because scoped storage blocks
                                    // direct writes to public folders.
                                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                    // insert creates the empty row the camera app fills, and it
                                    // can return null. The URI is kept in a field so
                                    // onActivityResult can resolve the file.
                                    mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                    // Lets the camera app write to a URI it does not own.
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    try {
                                        // The catch covers devices with no camera app, where
                                        // startActivityForResult throws ActivityNotFoundException.
                                        startActivityForResult(intent, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {

                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    ContentResolver resolver = getActivity().getContentResolver();
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                    mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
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
                            public void onDenied(List<String> deniedPermission) {

                            }
                        });
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File urlpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File rootDir = new File(urlpath.getAbsolutePath(), "Kriyo");
                                // mkdirs returns false if the folder already exists, which is why
                                // its result is not checked.
                                rootDir.mkdirs();
                                File imagesDir = new File(rootDir.getAbsolutePath(), "KriyoImages");
                                if (!imagesDir.exists())
                                    imagesDir.mkdirs();
                                File output = new File(imagesDir, "K_Img_" + new Date().getTime() + ".jpg");
                                // The path is stored now because the camera result intent does not
                                // carry the path back when EXTRA_OUTPUT is used.
                                cameraOutputPath = output.getAbsolutePath();
                                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool" + ".fileprovider", output);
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
                        public void onDenied(List<String> deniedPermission) {

                        }
                    });
                } else {
                    // Before M, permissions are granted at install, so the camera launches right
                    // away.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File urlpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File rootDir = new File(urlpath.getAbsolutePath(), "Kriyo");
                    rootDir.mkdirs();
                    File imagesDir = new File(rootDir.getAbsolutePath(), "KriyoImages");
                    if (!imagesDir.exists())
                        imagesDir.mkdirs();
                    File output = new File(imagesDir, "K_Img_" + new Date().getTime() + ".jpg");
                    cameraOutputPath = output.getAbsolutePath();
                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool" + ".fileprovider", output);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        attachGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                camera.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    // A custom in-app multi-select picker; maxLimit caps the
                                    // selection at 50 images.
                                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                                    intent.putExtra("maxLimit", 50);
                                    try {
                                        startActivityForResult(intent, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {
                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                                    intent.putExtra("maxLimit", 50);
                                    try {
                                        startActivityForResult(intent, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {
                            }
                        });
                    }
                } else {
                    // Before M no runtime prompt exists, so the picker opens right away.
                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                    intent.putExtra("maxLimit", 50);
                    try {
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
            camera.show();
    }
}
