/*
 * Shows one image or a list of image URLs in a swipeable pager, and lets the user share or save
 * them from a download menu item. The arguments read in onCreate choose between two modes: single
 * mode shows one URL with no thumbnail strip, and list mode keeps the pager in step with a
 * horizontal thumbnail list. The menu button checks storage permission below Android 10, then
 * opens a choice dialog whose pick calls goToDownload or goToShare. Those methods derive a file
 * name per URL, open an output stream into Downloads/Kriyo/KriyoImages and start one
 * DownloadFileFromURL task per image. The tasks share the static downloadedCount and
 * downloadedList, and the task that brings the count up to the batch size either posts a
 * notification or opens the share chooser.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ImageShowAdapter;
import com.lorrelix.kriyoschool.adapters.TouchImageAdapter;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ImageExtractFragment extends Fragment {
    private static final String TAG = ImageExtractFragment.class.getSimpleName();
    /**
     * Single image URL from the "image" argument; when it is non-null it takes precedence over the
     * list, both in onViewCreated and in the Share and Download picks.
     */
    String Url;
    String chiledname;
    RecyclerView recyclerView;
    /**
     * Image URLs from the "images" argument; non-null means list mode, which adds the "Share All"
     * and "Download All" choices and the thumbnail strip.
     */
    List<String> images;
    ImageShowAdapter imageShowAdapter;
    LinearLayoutManager linearLayoutManager;
    private ViewPager extendedViewPager;
    int status;
    private SelectItemsDialog dialog;
    /**
     * Static so the static DownloadFileFromURL tasks, which hold no fragment reference, can update
     * it; it counts finished tasks of the current batch, successful or not, and goToDownload and
     * goToShare reset it to zero.
     */
    private static int downloadedCount;
    /**
     * Cached once the channel is created, so later notifications reuse channel "0" instead of
     * creating it again.
     */
    private static NotificationChannel mChannel;
    private static NotificationManager notifManager;
    /**
     * Uris of the images written successfully in the current batch, filled by onPostExecute on the
     * main thread and handed to the notification or the share chooser when the batch completes.
     */
    private static ArrayList<Uri> downloadedList;

    /**
     * Reads the arguments before any view exists; getArguments must be non-null, so the fragment
     * has to be created with a Bundle. setHasOptionsMenu makes the host call the menu callbacks
     * for the download item.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Url = getArguments().getString("image");
        images = getArguments().getStringArrayList("images");
        chiledname = getArguments().getString("chiledName");

    }

    /**
     * Sets the host's toolbar title, hides its icons and locks portrait orientation; the casts
     * require the fragment to be hosted by MainActivity.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TextView tv = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        tv.setText("Attachments");
        recyclerView = view.findViewById(R.id.date_list);
        extendedViewPager = view.findViewById(R.id.pager);
        // Single mode: the pager gets one URL, and the thumbnail strip is hidden because there is
        // nothing to choose between.
        if (Url != null) {
            extendedViewPager.setAdapter(new TouchImageAdapter(Url, getActivity(), new TouchImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                }
            }));
            recyclerView.setVisibility(View.GONE);
        } else if (images != null) {
            extendedViewPager.setAdapter(new TouchImageAdapter((ArrayList<String>) images, getActivity(), new TouchImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                }
            }));
            // Keeps the thumbnail strip following the pager: selecting a page highlights the
            // matching thumbnail and scrolls the strip to it.
            extendedViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // imageShowAdapter is assigned a few lines below this listener; that works
                    // because the field is read only when a page is selected, after onViewCreated
                    // has finished.
                    imageShowAdapter.itemSelected(position);
                    imageShowAdapter.notifyDataSetChanged();
                    recyclerView.getLayoutManager().scrollToPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Horizontal and not reversed, so thumbnails run left to right in list order.
            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Thumbnail taps drive the pager the other way. Tapping thumbnail 3 moves the pager to
            // page 3, whose onPageSelected then marks thumbnail 3 selected, so both stay in sync.
            imageShowAdapter = new ImageShowAdapter(getActivity(), images, new ImageShowAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    extendedViewPager.setCurrentItem(position, true);
                }
            });
            recyclerView.setAdapter(imageShowAdapter);
        }

    // Starts on the first page in both modes.
    extendedViewPager.setCurrentItem(0,true);
    }

    /**
     * Inflates the layout holding the pager (R.id.pager) and the thumbnail list (R.id.date_list)
     * looked up in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_extract_fragment, container, false);
    }

    /**
     * Adds the download item from R.menu.download; its click handling is set in
     * onPrepareOptionsMenu on the item's action view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each time the menu is prepared, a click listener is set on the download item's action view;
     * this needs R.menu.download to define menu_download with an action view, or getActionView
     * returns null.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_download).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three paths by API level. From 23 to 28 the runtime read and write storage
                // permissions are requested first. Below 23 those permissions are granted at
                // install, so the popup opens directly. From 29 up files are written through
                // MediaStore, so no permission is requested.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    //Check whether the storage permissions are granted
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset == 106) {
                                        //Set Popup for download or share
                                        setOptionsPopup();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {

                                }
                            });
                        }
                    }
                    //API LEVEL is less than 23, No need to check Permissions and continue
                    else {
                        //Set Popup for download or share
                        setOptionsPopup();
                    }

                } else {//API LEVEL is 29 or above, No need to check Permissions and continue
                    //Set Popup for download or share
                    setOptionsPopup();
                }
            }
        });
    }

    //Pop-Up to select, download or share options
    private void setOptionsPopup() {
        // Labels double as the tags SelectItemsDialog hands back, so the switch below matches on
        // these exact strings; renaming a label means renaming its case too. In single mode the
        // list is just Share and Download.
        ArrayList<String> languageList = new ArrayList<>();
        languageList.add("Share");
        if (images != null) {
            languageList.add("Share All");
        }
        languageList.add("Download");
        if (images != null) {
            languageList.add("Download All");
        }
        // The callback runs after the user picks, and getActivity is checked because the fragment
        // may have been detached while the dialog was open.
        dialog = new SelectItemsDialog(getActivity(), languageList, "videShareOptions", new SelectItemsDialog.SelectTag() {
            @Override
            public void setTag(Object tag) {
                if (getActivity() != null) {
                    switch ((String) tag) {
                        case "Share":
                            List<String> imageSingle = new ArrayList<>();
                            if (images != null) {
                                // The current pager page picks the image: on page 2 of five URLs,
                                // images.get(2) is shared alone.
                                imageSingle.add(images.get(extendedViewPager.getCurrentItem()));
                            } else if (Url != null) {
                                imageSingle.add(Url);
                            }

                            goToShare(imageSingle);
                            break;
                        case "Share All":
                            // Share All and Download All are offered only when images is non-null,
                            // so these calls get a non-null list from this dialog.
                            goToShare(images);
                            break;
                        case "Download":
                            List<String> imageSingles = new ArrayList<>();
                            if (images != null) {
                                imageSingles.add(images.get(extendedViewPager.getCurrentItem()));
                            } else if (Url != null) {
                                imageSingles.add(Url);
                            }
                            goToDownload(imageSingles);
                            break;
                        case "Download All":
                            goToDownload(images);
                            break;
                    }
                }
            }
        });

        // The dialog needs a live window, so it is shown only while the activity exists and isn't
        // finishing; the title is set after show.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
            dialog.setTitle("Select");
        }
    }

    /*
     * To download Image with respect to IMAGE Link
     * */
    private void goToDownload(List<String> images) {
        // Both shared static fields are reset before any task of this batch starts, so the
        // completion check in onPostExecute counts against this batch.
        downloadedCount = 0;
        downloadedList = new ArrayList<>();
        // One task per URL, each with type 1 (download) and listCount equal to the list size, so
        // the last one to finish posts the notification. AsyncTask.execute runs the tasks one
        // after another on a background thread, while each output stream is opened here on the
        // main thread beforehand.
        for (int i = 0; i < images.size(); i++) {
            AtomicReference<OutputStream> outputStream = new AtomicReference<>();
            String str = images.get(i);
            //Check the path of image
            if (str.contains("image")) {
                str = str.trim().replaceAll(".*image/", "");
            } else if (str.contains("Drivers")) {
                str = str.trim().replaceAll(".*Drivers/", "");
            } else if (str.contains("driver")) {
                str = str.trim().replaceAll(".*driver/", "");
            } else {
                str = str.trim().replaceAll(".*Images/", "");
            }
            // Decoding turns "My%20Photo.png" into "My Photo.png", and lastPathSegment drops any
            // folders still left, so only a bare file name is used.
            str = lastPathSegment(URLDecoder.decode(str));
            //If API LEVEL is 29 or above, then file will be able to save with MediaStore class
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The name is the file name without its last extension, plus "_" and the current
                // epoch millis, so repeated saves of one URL don't collide: "My Photo.png" becomes
                // "My Photo_<millis>", and a dot-less "scan" becomes "scan_<millis>".
                String name = String.valueOf(new Date().getTime());
                if (str.contains(".")) {
                    String act = str.substring(0, str.lastIndexOf("."));
                    name = act + "_" + name;
                } else {
                    name = str + "_" + name;
                }
                //Get content resolver to insert the image with respective details
                //Get Uri to new insert
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The ".jpg" suffix and "image/jpg" type are applied whatever the source format;
                // the downloaded bytes are written unchanged.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                // Same Downloads/Kriyo/KriyoImages folder as the branch below API 29, given as a
                // MediaStore relative path.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                // Inserting creates the Downloads entry first; the returned content Uri is both
                // where the bytes go and what is later notified or shared.
                Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    //set outputstream with Uri
                    outputStream.set(resolver.openOutputStream(imageUri));
                    //Start Download task
                    new DownloadFileFromURL(getActivity(), 1, images.size(), outputStream.get(), imageUri).execute(images.get(i));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A failed open shows a toast and returns, so URLs after this one in the list
                    // are not started.
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }

            } else {
                //Get Default Download File to store
                File mainPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                //Create Kriyo Folder to store
                File folder = new File(mainPath.getAbsolutePath(), "Kriyo");
                // mkdirs creates Downloads/Kriyo, and then KriyoImages below if missing; neither
                // result is checked.
                folder.mkdirs();
                //Create Kriyo Images Folder to store
                File folder1 = new File(folder.getAbsolutePath(), "KriyoImages");
                if (!folder1.exists()) {
                    folder1.mkdirs();
                }
                //Set name of the image
                String name = String.valueOf(new Date().getTime());
                if (str.contains(".")) {
                    String act = str.substring(0, str.lastIndexOf("."));
                    name = act + "_" + name;
                } else {
                    name = str + "_" + name;
                }
                //Create image file to store the image from URL
                File file = new File(folder1.getAbsolutePath(), name + ".jpg");
                Uri imageUri = Uri.fromFile(file);
                try {
                    // FileOutputStream creates or truncates the file now, before the download
                    // starts.
                    outputStream.set(new FileOutputStream(file));
                    new DownloadFileFromURL(getActivity(), 1, images.size(), outputStream.get(), imageUri).execute(images.get(i));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }

            }
        }
    }

    //Keep only the part of the path after its last separator
    private static String lastPathSegment(String path) {
        // The index is the later of the last '/' and the last '\\'; with neither, -1 + 1 = 0 keeps
        // the whole string. Example: "a/b\\c.png" gives "c.png".
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /*
     * To share Image with respect to IMAGE Link
     * */
    private void goToShare(List<String> images) {
        // Same naming and storage as goToDownload, so shared images are also saved to KriyoImages.
        // Only the task type differs (2), which makes the last finished task open the share
        // chooser instead of notifying.
        downloadedCount = 0;
        downloadedList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            String str = images.get(i);
            AtomicReference<OutputStream> outputStream = new AtomicReference<>();

            if (str.contains("image")) {
                str = str.trim().replaceAll(".*image/", "");
            } else if (str.contains("Drivers")) {
                str = str.trim().replaceAll(".*Drivers/", "");
            } else if (str.contains("driver")) {
                str = str.trim().replaceAll(".*driver/", "");
            } else {
                str = str.trim().replaceAll(".*Images/", "");
            }
            str = lastPathSegment(URLDecoder.decode(str));
            //If API LEVEL is 29 or above, then file will be able to save with MediaStore class
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String name = String.valueOf(new Date().getTime());
                if (str.contains(".")) {
                    String act = str.substring(0, str.lastIndexOf("."));
                    name = act + "_" + name;
                } else {
                    name = str + "_" + name;
                }

                //Get content resolver to insert the image with respective details
                //Get Uri to new insert
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                //set outputstream with Uri

                try {
                    outputStream.set(resolver.openOutputStream(imageUri));
                    // Type 2 marks this batch as a share; listCount is again the full list size.
                    new DownloadFileFromURL(getActivity(), 2, images.size(), outputStream.get(), imageUri).execute(images.get(i));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }

            } else {
                //Get Default Download File to store
                File mainPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                //Create Kriyo Folder to store
                File folder = new File(mainPath.getAbsolutePath(), "Kriyo");
                folder.mkdirs();
                //Create Kriyo Images Folder to store
                File folder1 = new File(folder.getAbsolutePath(), "KriyoImages");
                if (!folder1.exists()) {
                    folder1.mkdirs();
                }
                //Set name of the image
                String name = String.valueOf(new Date().getTime());
                if (str.contains(".")) {
                    String act = str.substring(0, str.lastIndexOf("."));
                    name = act + "_" + name;
                } else {
                    name = str + "_" + name;
                }
                //Create image file to store the image from URL
                File file = new File(folder1.getAbsolutePath(), name + ".jpg");
                Uri imageUri = Uri.fromFile(file);
                try {
                    outputStream.set(new FileOutputStream(file));
                    new DownloadFileFromURL(getActivity(), 2, images.size(), outputStream.get(), imageUri).execute(images.get(i));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }

            }

        }
    }


    //To Send notification when the image is downloaded
    private void sendNotification(Uri uri) {
        // Builds an "open image" notification for a saved Uri; it needs getActivity for the icon
        // resources and does nothing when the fragment is detached.
        if (getActivity() != null) {
            //Intent to open the image file
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            // Tapping the notification sends ACTION_VIEW with the saved Uri and grants the viewing
            // app read and write access to it.
            notificationIntent.setDataAndType(uri, "image");
            notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists only from API 23. The request code taken from the current
                // time keeps PendingIntents for different downloads apart, so FLAG_UPDATE_CURRENT
                // does not overwrite an earlier notification's target.
                contentIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // From API 26 a notification needs a channel; the manager and channel "0" are kept
                // in static fields and created only while still null.
                if (notifManager == null) {
                    notifManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                if (mChannel == null) {
                    mChannel = new NotificationChannel("0", "Download Successful", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableVibration(true);
                    notifManager.createNotificationChannel(mChannel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppController.getInstance(), "0");
                notificationBuilder.setContentTitle("Download Successful")
                        .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_file_download_black_24dp))
                        .setContentIntent(contentIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                Notification r = notificationBuilder.build();
                // The notification id also comes from the truncated current time, so each
                // notification is shown separately instead of replacing the last one.
                notifManager.notify((int) System.currentTimeMillis(), r);

            } else {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppController.getInstance());
                mBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setAutoCancel(true);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_file_download_black_24dp));
                mBuilder.setContentTitle("Download Successful");
                NotificationManager mNotificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
            }
        }
    }

    //To Share the downloaded images with other apps
    private void shareToOtherApps(ArrayList<Uri> imageUris) {
        // Shares one or several Uris through a chooser; an empty list shows an error toast
        // instead.
        if (getActivity() != null) {
            if (imageUris.size() > 0) {
                Intent shareIntent = new Intent();
                // ACTION_SEND_MULTIPLE carries a list extra and ACTION_SEND a single Uri, both
                // under EXTRA_STREAM.
                if (imageUris.size() > 1) {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                }
                shareIntent.setType("image/*");
                getActivity().startActivity(Intent.createChooser(shareIntent, "Share Image(s)"));
            } else {
                AppController.getInstance().setToast("Sorry, some problem was occurred while sharing these file(s)");
            }
        }
    }

    /**
     * Logs a Firebase screen view event with a fixed screen name and class each time the screen
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Display images");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ImageExtractFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Dismisses the progress dialog shown through MyProgressDialog and the choice dialog, so
     * neither stays on screen once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //Download task to download the image from URL and write it to output stream
    private static class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Weak so a running task doesn't keep a finished activity alive; every later use goes
         * through context.get(), which can return null.
         */
        private WeakReference<Activity> context;
        /**
         * Opened by the caller before execute; the task writes to it and closes it.
         */
        private OutputStream os;
        private Uri imageUri;
        /**
         * type 1 means download and notify, type 2 means share; listCount is the batch size
         * compared with downloadedCount.
         */
        private int type, listCount;

        /**
         * Keeps the caller's open stream and target Uri; each instance runs once, for the single
         * URL given to execute.
         */
        DownloadFileFromURL(Activity activity, int type, int listCount, OutputStream os, Uri uri) {
            context = new WeakReference<>(activity);
            this.type = type;
            this.listCount = listCount;
            this.os = os;
            this.imageUri = uri;
        }

        /*Show progress bar
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every task in a batch calls show; the dialog is dismissed when the last task of the
            // batch finishes.
            MyProgressDialog.show(context.get(), R.string.downlod_msg);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // The length serves only to compute the percentage passed to publishProgress; the
                // copy loop below stops on end of stream, not on this value.
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                //Output Stream to write the input stream
                byte[] data = new byte[1024];

                long total = 0;

                // Copies in 1024-byte chunks until read returns -1. For a 3000-byte image that is
                // two full chunks and one of 952 bytes, and after the second the published
                // percentage is 2048*100/3000 = 68.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    os.write(data, 0, count);
                }

                // flushing output
                os.flush();

                // closing streams
                os.close();
                input.close();

            } catch (Exception e) {
                // Any exception, from opening the URL to writing, closes the output and returns
                // null, which onPostExecute treats as a failed item.
                try {
                    os.close();
                } catch (Exception ignored) {
                }
                return null;
            }
            // The Uri string is returned only when the copy succeeded. A failed copy returns null,
            // and onPostExecute counts it without recording the item.
            return String.valueOf(imageUri);
        }

        /**
         * Progress is not displayed
         */
        @Override
        protected void onProgressUpdate(String... progress) {
        }


        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (context.get() != null) {
                // Below Android 10 the file was written directly to disk, so its path is passed to
                // the media scanner to make it appear in gallery apps; from 10 up the MediaStore
                // insert already registered it.
                if (file_url != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String[] path = new String[]{Uri.parse(file_url).getPath()};
                    MediaScannerConnection.scanFile(context.get(), path, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri imageUri) {
                            //Added to gallery
                        }
                    });
                }

                // The count goes up even when the download failed, so completion is still reached.
                // A failed item returns null from doInBackground and is not added to
                // downloadedList.
                downloadedCount++;
                // file_url is null when the download failed. When imageUri is null,
                // String.valueOf gives the four-character string "null", not a null reference.
                if (file_url != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String str = Uri.parse(file_url).getPath();
                        Uri uri = FileProvider.getUriForFile(context.get(), "com.lorrelix.kriyoschool.fileprovider", new File(str));
                        downloadedList.add(uri);
                    } else {
                        downloadedList.add(Uri.parse(file_url));
                    }
                }

                // Only the task that brings downloadedCount to listCount finishes the batch: with
                // three images, tasks one and two just record their Uris, and the third dismisses
                // the dialog and notifies or shares.
                if (listCount == downloadedCount) {
                    MyProgressDialog.dismiss();
                    if (type == 1) {
                        // When every item of a download batch failed the list is empty, so a
                        // failure toast replaces the notification.
                        if (downloadedList.isEmpty()) {
                            AppController.getInstance().setToast("Failed to save image");
                            return;
                        }
                        // One notification for the whole batch, opening only the first saved
                        // image.
                        sendNotification(downloadedList.get(0));
                        if (listCount == downloadedCount) {
                            MyProgressDialog.dismiss();
                            AppController.getInstance().setToast("Image(s) downloaded to KriyoImages");
                        }
                    } else {
                        // Type 2 hands every saved Uri to the chooser; an empty list ends in the
                        // error toast inside shareToOtherApps.
                        shareToOtherApps(downloadedList);
                    }
                }
            }
        }


        //To Send notification when the image is downloaded
        private void sendNotification(Uri uri) {
            //Intent to open the image file
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            // Same notification as the fragment's method, but it reads resources through the weak
            // activity reference, which onPostExecute has just checked to be non-null.
            notificationIntent.setDataAndType(uri, "image");
            notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Shares the static manager and channel fields with the fragment's method, so
                // whichever runs first creates channel "0".
                if (notifManager == null) {
                    notifManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                if (mChannel == null) {
                    mChannel = new NotificationChannel("0", "Download Successful", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableVibration(true);
                    notifManager.createNotificationChannel(mChannel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppController.getInstance(), "0");
                notificationBuilder.setContentTitle("Download Successful")
                        .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.ic_file_download_black_24dp))
                        .setContentIntent(contentIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                Notification r = notificationBuilder.build();
                notifManager.notify((int) System.currentTimeMillis(), r);

            } else {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppController.getInstance());
                mBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setAutoCancel(true);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.ic_file_download_black_24dp));
                mBuilder.setContentTitle("Download Successful");
                NotificationManager mNotificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
            }
        }

        //To Share the downloaded images with other apps
        private void shareToOtherApps(ArrayList<Uri> imageUris) {
            if (imageUris.size() > 0) {
                Intent shareIntent = new Intent();
                if (imageUris.size() > 1) {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    // Read and write grants go with the intent so the chosen app can open the
                    // FileProvider or MediaStore Uris.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                }
                shareIntent.setType("image/*");
                // The chooser is started from the weakly held activity, which onPostExecute
                // checked before calling here.
                context.get().startActivity(Intent.createChooser(shareIntent, "Share Image(s)"));
            } else {
                AppController.getInstance().setToast("Sorry, some problem was occurred while sharing these file(s)");
            }
        }
    }


}
