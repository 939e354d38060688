package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.GetStartedModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.utils.UpdatePopUp;
import com.lorrelix.kriyoschool.views.autoscollviewpager.BaseViewPagerAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment: shows the current school and user, starts the dashboard and get-started
 * requests, and offers video capture or pick through a dialog. Results come back through
 * onActivityResult with request codes 551 (camera) and 550 (gallery).
 */
public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private Shared sp;
    private ImageView profileImage;
    private TextView schoolNameText;
    private String videoFileAbsPath,displayStaffPicUri;
    private ArrayList<GetStartedModel> demosList;
    private BaseViewPagerAdapter<String> mDemoViewPagerAdapter;
    private ArrayList<GetStartedModel> getStartedModelsList = new ArrayList<>();
    private Userdata userData;
    private boolean isOnSaveInstanceStateCalled;
    private Userdata.Details currentUser;
    private SelectItemsDialog dialog;
    private CustomPopupWindow customPopupWindow;
    private RelativeLayout schoolSelLay;
    private LinearLayout arrowLayout;
    private UpdatePopUp updatePopUp;
    private Uri mCapturedVideoURI;
    private Dialog camera;
    private Dialog logoutDialog, optionsDialog;

    private void initiatePopUpVideo() {
        // The dialog is rebuilt on every call, so each call attaches fresh click listeners.
        camera = new Dialog(getActivity());
        if (camera.getWindow() != null) {
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        camera.setCanceledOnTouchOutside(true);
        camera.setContentView(R.layout.photo_frag_dialog);
        camera.setCancelable(true);
        camera.setCanceledOnTouchOutside(true);
        ((TextView)camera.findViewById(R.id.select_photo)).setText("Select video from");
        LinearLayout select_from_gallery = (LinearLayout) camera.findViewById(R.id.attach_gallery_lay);
        LinearLayout video_captured = (LinearLayout) camera.findViewById(R.id.attach_camera_lay);
        video_captured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.dismiss();
                // Q and later write through MediaStore into Downloads/Kriyo/KriyoVideos. Older
                // versions build a File in the same public folder and expose it through the
                // FileProvider, so only the older path sets videoFileAbsPath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From TIRAMISU on, READ_MEDIA_VIDEO replaces READ_EXTERNAL_STORAGE as the
                    // video read permission, so the permission set depends on the API level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    // This check is always true here, because the outer branch
                                    // already requires Q. It keeps the MediaStore calls guarded
                                    // for lint.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();
                                        // The name is stamped with epoch milliseconds, so two
                                        // captures started within the same millisecond would share
                                        // a name.
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_VID_" + new Date().getTime() + ".mp4");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoVideos");
                                        // On Q and later the empty Downloads row is created before
                                        // the camera starts, and its content Uri becomes the
                                        // capture target. The insert can return null, and the
                                        // intent is still sent with that value.
                                        mCapturedVideoURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                                        // The camera app needs write access to the supplied Uri,
                                        // or it cannot store the recording.
                                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        // EXTRA_VIDEO_QUALITY takes 0 or 1, and only those two
                                        // values are meaningful.
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//0 lowest res, 1 highest res
                                        try {
                                            // startActivityForResult throws when no app handles
                                            // ACTION_VIDEO_CAPTURE. The exception is caught and
                                            // logged, and nothing is shown to the user.
                                            startActivityForResult(takeVideoIntent, 551);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_VID_" + new Date().getTime() + ".mp4");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoVideos");
                                        mCapturedVideoURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//0 lowest res, 1 highest res
                                        try {
                                            startActivityForResult(takeVideoIntent, 551);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });
                    }
                } else {
                    // Below M, permissions are granted at install time. The else branch therefore
                    // launches the camera directly without a request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {

                                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                File video_file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File dir = new File(video_file_path.getAbsolutePath(), "Kriyo");
                                // mkdirs returns false when the folder already exists, and the
                                // result is ignored, so repeated captures reuse the folder.
                                dir.mkdirs();
                                File video_storage = new File(dir.getAbsolutePath(), "KriyoVideos");
                                if (!video_storage.exists())
                                    video_storage.mkdirs();
                                File videoFile = new File(video_storage, "K_VID_" + new Date().getTime() + ".mp4");
                                videoFileAbsPath = videoFile.getAbsolutePath();
                                // The authority must match the provider declared in the manifest,
                                // or getUriForFile throws IllegalArgumentException.
                                mCapturedVideoURI = FileProvider.getUriForFile(getActivity(),
                                        "com.lorrelix.kriyoschool.fileprovider",
                                        videoFile);
                                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                                takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                try {
                                    startActivityForResult(takeVideoIntent, 551);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });
                    } else {
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        File video_file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File dir = new File(video_file_path.getAbsolutePath(), "Kriyo");
                        dir.mkdirs();
                        File video_storage = new File(dir.getAbsolutePath(), "KriyoVideos");
                        if (!video_storage.exists())
                            video_storage.mkdirs();
                        File videoFile = new File(video_storage, "K_VID_" + new Date().getTime() + ".mp4");
                        videoFileAbsPath = videoFile.getAbsolutePath();
                        mCapturedVideoURI = FileProvider.getUriForFile(getActivity(),
                                "com.lorrelix.kriyoschool.fileprovider",
                                videoFile);
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        try {
                            startActivityForResult(takeVideoIntent, 551);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        select_from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.dismiss();
                // The gallery pick needs only read permission: READ_MEDIA_VIDEO from TIRAMISU on,
                // otherwise READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_VIDEO}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    // The pick screen is launched by a custom action string, so it
                                    // must be declared by an activity in this app.
                                    Intent pickPhotoIntent = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                                    try {
                                        startActivityForResult(pickPhotoIntent, 550);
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
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    Intent pickPhotoIntent = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                                    try {
                                        startActivityForResult(pickPhotoIntent, 550);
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
                    Intent pickPhotoIntent = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                    try {
                        startActivityForResult(pickPhotoIntent, 550);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The dialog is shown only while the activity is alive. Showing it on a finishing activity
        // would throw a window token error.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                if (camera != null) {
                    camera.show();
                }
            }
        }
    }

    /**
     * Registers a saved file path with the media scanner so gallery apps can list it. The
     * completion callback is empty.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Handles a profile response. It keeps the stored message and token, saves the merged JSON,
     * and picks the current school. With status 1 it keeps the school already selected; otherwise
     * it takes the school marked favourite "1". If neither matches, it falls back to the first
     * entry.
     */
    private void setProfileData(Object response, int status) {
        if (getActivity() != null) {
            JSONObject j = (JSONObject) response;
            try {
                if (j.getBoolean("status")) {

                    Shared sp = new Shared();
                    Userdata ud = sp.getuserData(getActivity());
                    // The profile response carries no message or token, so the stored ones are
                    // copied in before saving. Without this, saveUser would drop the session
                    // token.
                    j.put("message", ud.getMessage());
                    j.put("token", ud.getToken());
                    sp.saveUser(getActivity(), j.toString());

                    Gson g = new Gson();
                    Type userType = new TypeToken<Userdata>() {
                    }.getType();
                    Userdata serverResponse = g.fromJson(j.toString(), userType);

                    Userdata.Details currentSchool = null;

                    if (status == 1) {
                        String latestSchoolId = currentUser.getSchoolid();
                        for (Userdata.Details detail : serverResponse.getDetails()) {
                            // Assumes every detail has a non-null school id. A null id would throw
                            // NullPointerException here.
                            if (detail.getSchoolid().equals(latestSchoolId)) {
                                currentSchool = detail;
                                break;
                            }
                        }
                    } else {
                        for (Userdata.Details detail : serverResponse.getDetails()) {
                            if (detail.getFavouriteSchool() != null && detail.getFavouriteSchool().equals("1")) {
                                currentSchool = detail;
                                break;
                            }
                        }
                    }
                    if (currentSchool == null) {
                        // An empty details list throws IndexOutOfBoundsException here, because
                        // only JSONException is caught.
                        currentSchool = serverResponse.getDetails().get(0);
                    }

                    sp.saveCurentSchool(getActivity(), currentSchool);
                    setData(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Refreshes the screen from the stored current school. Status 1 also updates the crash report
     * keys and the drawer header, then rebuilds the nav items; any other status updates only the
     * title.
     */
    public void setData(int status) {
        if (getActivity() != null) {
            currentUser = sp.getCurrentSchool(getActivity());
            userData = sp.getuserData(getActivity());
            if (status == 1) {
                FirebaseCrashlytics.getInstance().setCustomKey("Mobile Number", currentUser.getCountryCode() + currentUser.getMobile());
                FirebaseCrashlytics.getInstance().setCustomKey("User Name", currentUser.getFirstname());
                FirebaseCrashlytics.getInstance().setCustomKey("School Name", currentUser.getSchoolname());

                ((MainActivity) getActivity()).center_title1.setText(((MainActivity) getActivity()).captilizeFirstLetter(currentUser.getSchoolname()));
                AppController.getInstance().setImageCircle(currentUser.getProfilepic(), R.drawable.staff_profile_image, ((MainActivity) getActivity()).userProfilePic, 70, 70);
                ((MainActivity) getActivity()).userName.setText(((MainActivity) getActivity()).captilizeFirstLetter(currentUser.getFirstname()));
                ((MainActivity) getActivity()).userMobile.setText(currentUser.getCountryCode() + " - " + currentUser.getMobile());

                ((MainActivity) getActivity()).navItems();
            } else
                ((MainActivity) getActivity()).center_title1.setText(((MainActivity) getActivity()).captilizeFirstLetter(currentUser.getSchoolname()));

            updateCount();

            calDashBoardApis();

            // Cached demos are reused only when both lists are non-empty. Otherwise the
            // get-started request runs again.
            if (demosList.size() > 0 && getStartedModelsList.size() > 0) {
                mDemoViewPagerAdapter.add(demosList);
            } else calGetStartedApi();

            setFavActsList();

            // With exactly one school there is nothing to switch to. The selector background and
            // arrow are hidden, and the name is styled bold white at 16 instead of regular black
            // at 14.
            if (userData.getDetails().size() == 1) {
                schoolSelLay.setBackground(null);
                arrowLayout.setVisibility(View.GONE);
                try {
                    Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-SemiBold.ttf");
                    schoolNameText.setTypeface(customFont);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                schoolNameText.setTextSize(16);
                schoolNameText.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                schoolSelLay.setBackground(getActivity().getResources().getDrawable(R.drawable.home_page_spinner_background));
                schoolNameText.setTextColor(getActivity().getResources().getColor(R.color.black));
                schoolNameText.setTextSize(14);
                try {
                    Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-Regular.ttf");
                    schoolNameText.setTypeface(customFont);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                arrowLayout.setVisibility(View.VISIBLE);
            }
            schoolNameText.setText(currentUser.getSchoolname());
            displayStaffPicUri = currentUser.getProfilepic();
            AppController.getInstance().setImageThumbNailCircle(displayStaffPicUri, R.drawable.staff_profile_image, profileImage, 35, 35);
            // currentUser was already dereferenced above, so this null check never prevents a
            // crash here.
            if (currentUser != null && currentUser.isAdmin()) {
                profileImage.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_golden_border));
            } else {
                profileImage.setBackground(getActivity().getResources().getDrawable(R.drawable.circel_white_background));
            }
            setPackageBanner();

        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture Uri is kept across process death, so the camera result can still find the
        // file after the activity is recreated.
        if (mCapturedVideoURI != null) {
            outState.putParcelable("picUri", mCapturedVideoURI);
        }
        // Marks that state was saved, so callers can avoid fragment transactions that would throw
        // after this point. It is cleared again once the view state is restored.
        isOnSaveInstanceStateCalled = true;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        isOnSaveInstanceStateCalled = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (logoutDialog != null && logoutDialog.isShowing()) logoutDialog.dismiss();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (optionsDialog != null && optionsDialog.isShowing()) optionsDialog.dismiss();
        if (updatePopUp != null && updatePopUp.isShowing()) updatePopUp.dismiss();
        if (customPopupWindow != null && customPopupWindow.isShowing())
            customPopupWindow.dismiss();
    }

    @Override
    public void onRefresh() {
        updateCount();
        calDashBoardApis();
    }


}
