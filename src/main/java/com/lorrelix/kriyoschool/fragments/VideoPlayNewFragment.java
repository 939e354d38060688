/*
 * Streams a video from the "video" argument URL in a VideoView, and offers a menu action that
 * downloads the same URL to save it or share it. onViewCreated sets up playback behind a blocking
 * buffering dialog, which the prepared, error and exception paths dismiss. The menu's action view
 * runs a storage-permission check below Android Q and then calls setOptionsPopup. The user's
 * choice there calls goToDownload with type 1 for Download or 2 for Share. goToDownload opens an
 * output stream on either a MediaStore row (Q and later) or a file under
 * Download/Kriyo/KriyoVideos. It hands that stream to DownloadFileFromURL, which copies the bytes
 * off the main thread and then posts a notification or opens a share chooser.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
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

public class VideoPlayNewFragment extends Fragment {

    VideoView videoview;
    /**
     * Remote address read from the "video" argument; it is both the playback source and the URL
     * that a download fetches.
     */
    String videoUri;
    /**
     * Buffering dialog, shown from view creation until the player is prepared, reports an error,
     * or setup throws.
     */
    ProgressDialog pDialog;
    /**
     * Kept so onDestroyView can dismiss the Share/Download chooser if it is still showing.
     */
    private SelectItemsDialog dialog;
    /**
     * Only tested for null before the download action is offered; the downloaded content itself
     * comes from videoUri.
     */
    private String serverUrl;

    /**
     * Static, so every instance of this fragment shares one notification manager and one channel,
     * each created at most once while the class stays loaded.
     */
    private static NotificationManager notifManager;
    private static NotificationChannel mChannel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments() must be non-null here; a missing key leaves the field null, and a null
        // serverUrl turns the download tap into a no-op.
        videoUri = getArguments().getString("video");
        serverUrl = getArguments().getString("serverUrl");
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(R.layout.video_view_frag1, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity: the casts below lock the screen to portrait and adjust
        // its shared header and title before the player is built.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Attachments");
        videoview = (VideoView) view.findViewById(R.id.VideoView);
        // Shown before the URI is set, and not cancelable, so only the prepared or error callbacks
        // or the catch block below can close it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getResources().getString(R.string.wait_message));
        pDialog.setMessage("Buffering...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        try {
            //Start the MediaController
            MediaController mediacontroller = new MediaController(
                    getActivity());
            mediacontroller.setAnchorView(videoview);
            // Parse the video URI
            Uri video = Uri.parse(videoUri);
            videoview.setMediaController(mediacontroller);
            videoview.setVideoURI(video);

            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    pDialog.dismiss();
                    AppController.getInstance().setToast("Can't play this video");
                    // Returning true marks the error as handled, so VideoView neither shows its
                    // own error dialog nor calls the completion listener.
                    return true;
                }
            });

            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Close the progress bar and play the video
                    pDialog.dismiss();
                    // Playback starts automatically once the stream is prepared, with no user
                    // action needed.
                    mp.start();
                }
            });
            videoview.setFocusable(false);
            videoview.setClickable(false);

        } catch (Exception e) {
            // Any exception thrown during setup still closes the blocking dialog, so the screen is
            // not left covered.
            pDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the download menu; its item is wired in onPrepareOptionsMenu through the item's
        // action view.
        inflater.inflate(R.menu.download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_download);
        // The listener goes on the action view, so taps arrive here rather than through
        // onOptionsItemSelected; it is reattached each time the menu is prepared.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no serverUrl, the tap does nothing.
                if (serverUrl != null) {

                    // On Q and later the file is saved through MediaStore into Downloads, so no
                    // storage permission is requested. On M to P, READ and WRITE_EXTERNAL_STORAGE
                    // must be granted at runtime before writing into the public Downloads folder.
                    // Below M, those permissions are granted at install.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106, new PermissionListener() {
                                        @Override
                                        public void onGranted(int requset) {
                                            // 106 is the request code passed above; the popup
                                            // opens only when that same request is reported
                                            // granted.
                                            if (requset == 106) {
                                                setOptionsPopup();
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }
                                    });
                        } else {
                            setOptionsPopup();
                        }
                    } else {
                        setOptionsPopup();
                    }

                }
            }
        });
    }

    /**
     * Builds the two-entry chooser. The tag that comes back is matched against the same literals,
     * so the labels here and the switch cases must change together. Share maps to type 2 and
     * Download to type 1; DownloadFileFromURL.onPostExecute reads that value to pick sharing or a
     * notification.
     */
    private void setOptionsPopup() {
        ArrayList<String> optionsList = new ArrayList<>();
        optionsList.add("Share");
        optionsList.add("Download");

        dialog = new SelectItemsDialog(getActivity(), optionsList, "videShareOptions", new SelectItemsDialog.SelectTag() {
            @Override
            public void setTag(Object tag) {

                // The dialog can outlive the fragment's attachment, so a selection made after the
                // activity is gone is ignored.
                if (getActivity() != null) {
                    switch ((String) tag) {
                        case "Share": {
                            goToDownload(videoUri, 2);
                            break;
                        }
                        case "Download": {
                            goToDownload(videoUri, 1);
                            break;
                        }
                    }
                }

            }
        }
        );
        // The dialog is not shown on a finishing activity, whose window may no longer accept it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
        dialog.setTitle("Select");
    }

    /**
     * Creates the destination for the download and starts the copy. The name comes from the last
     * path segment of path, URL-decoded, with its extension replaced by "_" plus the current time
     * in milliseconds and ".mp4". For example, ".../videos/My%20Clip.mov" at time 123 gives
     * "My%20Clip.mov", then "My Clip.mov", then "My Clip_123.mp4". A name with no dot keeps all of
     * its text before the suffix. If the stream cannot be opened, a toast is shown and no task
     * starts.
     */
    private void goToDownload(String path, int type) {
        if (getActivity() != null) {
            String path1 = path.substring(path.lastIndexOf('/') + 1);
            String fileNameWithOutExt = URLDecoder.decode(path1);
            OutputStream outputStream = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH places the entry under Download/Kriyo/KriyoVideos; MediaStore
                // creates those folders, so this branch needs no mkdirs.
                String folderName = Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoVideos";
                Uri imageCollection = null;

                String timeStamp = String.valueOf(new Date().getTime());
                String fileName = "";
                if (fileNameWithOutExt.contains(".")) {
                    fileName = fileNameWithOutExt.substring(0,
                            fileNameWithOutExt.lastIndexOf(".")) + "_" + timeStamp;
                } else {
                    fileName = fileNameWithOutExt + "_" + timeStamp;
                }

                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".mp4");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);
                imageCollection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

                // insert creates the Downloads entry and returns its content URI; the task
                // receives that same URI so it can share or open the file once it is written.
                Uri uri = resolver.insert(imageCollection, contentValues);
                try {
                    outputStream = resolver.openOutputStream(uri);
                    // From here the task owns outputStream and closes it when the copy finishes;
                    // type travels with it to choose between a notification and a share.
                    new DownloadFileFromURL(getActivity(), type, outputStream, uri).execute(
                            path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save video");
                    return;
                }

            } else {
                // Below Q the file is written directly into the public Downloads directory, which
                // on M and later relies on the permission requested in onPrepareOptionsMenu.
                File downDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File newDir = new File(downDir.getAbsolutePath(), "Kriyo");
                // mkdirs does nothing when the folder already exists; if creation fails, opening
                // the stream below throws FileNotFoundException and the failure toast is shown.
                newDir.mkdirs();
                File textFileDir = new File(newDir.getAbsolutePath(), "KriyoVideos");
                if (!textFileDir.exists())
                    textFileDir.mkdirs();

                String timeStamp = String.valueOf(new Date().getTime());
                String fileName = "";
                if (fileNameWithOutExt.contains(".")) {
                    fileName = fileNameWithOutExt.substring(0,
                            fileNameWithOutExt.lastIndexOf(".")) + "_" + timeStamp;
                } else {
                    fileName = fileNameWithOutExt + "_" + timeStamp;
                }

                File videoFile = new File(textFileDir.getAbsolutePath(),
                        fileName + ".mp4");
                // This local videoUri is the file: URI of the target and shadows the field that
                // holds the remote address.
                Uri videoUri = Uri.fromFile(videoFile);
                try {
                    outputStream = new FileOutputStream(videoFile);
                    new DownloadFileFromURL(getActivity(), type, outputStream,
                            videoUri).execute(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save video");
                }
            }
        }
    }

    private void sendNotification(Uri pathUri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pathUri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent pending;

        // FLAG_IMMUTABLE exists from API 23, so older releases get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code is the current time cast to int, so successive notifications get
            // distinct PendingIntents and FLAG_UPDATE_CURRENT does not overwrite an earlier one's
            // URI.
            pending = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Channels are required from O. Channel id "0" is registered once through the static
        // fields, and the builder below must use the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notifManager == null) {
                notifManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            }

            String NOTIFICATION_CHANNEL_ID = "0";
            if (mChannel == null) {
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "Download Successful", NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }

            int icon = R.drawable.ic_file_download_black_24dp;
            Notification notification = null;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppController.getInstance(), NOTIFICATION_CHANNEL_ID);

            final NotificationCompat.Builder builder = mBuilder.setContentTitle("Download Successful")
                    .setSmallIcon(icon)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(),
                            R.drawable.ic_file_download_black_24dp))
                    .setContentIntent(pending)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            notification = builder.build();

            // Using the current time as the id keeps earlier download notifications rather than
            // replacing them.
            notifManager.notify((int) System.currentTimeMillis(), notification);
        } else {
            int icon = R.drawable.ic_file_download_black_24dp;
            Notification notification = null;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppController.getInstance());
            mBuilder.setSmallIcon(icon);
            mBuilder.setContentIntent(pending);
            mBuilder.setAutoCancel(true);

            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(),
                    R.drawable.ic_file_download_black_24dp));
            mBuilder.setContentTitle("Download Successful");
            notification = mBuilder.build();

            NotificationManager nm = (NotificationManager) AppController.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Below O the id is fixed at 123, so each new notification replaces the previous one.
            int idOne = 123;
            nm.notify(idOne, notification);
        }

        AppController.getInstance().setToast("Video downloaded to KriyoVideos");
    }

    /**
     * Static, so it holds no hidden reference to the fragment. The activity is held only weakly,
     * and onPostExecute does nothing once it has been collected. The parameter is the source URL,
     * progress is a percentage string, and the result is the output URI string, or null on
     * failure.
     */
    private static class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private WeakReference<Activity> context;
        private int type;
        private OutputStream fos;
        private Uri outputUri;
        /**
         * Per-task notification objects; unlike the fragment's static fields they are recreated
         * for every task, and registering channel "0" again updates the existing channel rather
         * than adding another.
         */
        private NotificationManager notifManager;
        private NotificationChannel mChannel;

        DownloadFileFromURL(Activity context, int type, OutputStream fos,
                            Uri outputUri) {
            this.context = new WeakReference<>(context);
            this.type = type;
            this.fos = fos;
            this.outputUri = outputUri;
        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the copy starts; it is dismissed in onPostExecute,
            // or by the fragment's onDestroyView if the view goes first.
            MyProgressDialog.show(context.get(), R.string.downlod_msg);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first URL argument is used.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // connect() is used here only to read the content length; the bytes come from a
                // separate stream opened by url.openStream().
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // fos was opened by goToDownload on the main thread; this task writes into it and
                // closes it after a full copy.
                OutputStream output = fos;

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total*100 does not overflow before the division; 512000
                    // of 1024000 bytes publishes "50".
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure returns null, which onPostExecute turns into a download or share
                // error toast, depending on type.
                e.printStackTrace();
                return null;
            }

            // The target URI is returned only when the copy above completed.
            return String.valueOf(outputUri);
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the main thread; if the activity has been collected, neither the dialog nor
            // any result is handled.
            if (context.get() != null) {
                MyProgressDialog.dismiss();
                if (file_url != null) {

                    // Below Q the file was written by path, so the media scanner is told about it,
                    // which lets media apps see it; on Q and later the MediaStore insert already
                    // registered it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String filePath = Uri.parse(file_url).getPath();
                        MediaScannerConnection.scanFile(context.get(), new String[]{filePath},
                                null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                }
                        );
                    }

                    // Below Q the file is wrapped in a FileProvider URI. On Q and later the
                    // MediaStore URI is used as is. Either way it is then notified or shared.
                    // The authority string must match the provider declared in the manifest.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // file_url came from Uri.fromFile, so getPath gives back the absolute file
                        // path that FileProvider needs.
                        String filePath = Uri.parse(file_url).getPath();
                        Uri newUri = FileProvider.getUriForFile(context.get(),
                                "com.lorrelix.kriyoschool.fileprovider",
                                new File(filePath));

                        AppController.getInstance().setToast("Video downloaded to Download/Kriyo");
                        // Type 1 (Download) posts a notification; any other type, which is 2 from
                        // the Share option, opens a chooser.
                        if (type == 1) {
                            sendNotification(newUri);
                        } else {
                            shareToOtherApps(newUri);
                        }
                    } else {
                        Uri newUri = Uri.parse(file_url);

                        AppController.getInstance().setToast("Video downloaded to Download/Kriyo");
                        if (type == 1) {
                            sendNotification(newUri);
                        } else {
                            shareToOtherApps(newUri);
                        }
                    }
                } else if (type == 1) {
                    AppController.getInstance().setToast("Sorry, some problem was occurred while downloading this file");
                } else {
                    AppController.getInstance().setToast("Sorry, some problem was occurred while sharing this file");
                }
            }
        }

        /**
         * Same notification flow as the fragment's method, but it takes resources from the weakly
         * held activity; it is reached only from onPostExecute after that reference was checked as
         * non-null.
         */
        private void sendNotification(Uri pathUri) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pathUri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PendingIntent pending;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The time-based request code keeps each notification's PendingIntent distinct, so
                // FLAG_UPDATE_CURRENT does not rewrite an earlier download's URI.
                pending = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pending = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // From O the notification must name a channel; this builder and the channel created
            // here both use id "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (notifManager == null) {
                    notifManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                }

                String NOTIFICATION_CHANNEL_ID = "0";
                if (mChannel == null) {
                    mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            "Download Successful", NotificationManager.IMPORTANCE_HIGH);

                    // Configure the notification channel.
                    mChannel.enableVibration(true);
                    notifManager.createNotificationChannel(mChannel);
                }

                int icon = R.drawable.ic_file_download_black_24dp;
                Notification notification = null;

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppController.getInstance(), NOTIFICATION_CHANNEL_ID);

                final NotificationCompat.Builder builder = mBuilder.setContentTitle("Download Successful")
                        .setSmallIcon(icon)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(),
                                R.drawable.ic_file_download_black_24dp))
                        .setContentIntent(pending)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                notification = builder.build();

                // The time-based id lets several download notifications stay visible together.
                notifManager.notify((int) System.currentTimeMillis(), notification);
            } else {
                int icon = R.drawable.ic_file_download_black_24dp;
                Notification notification = null;

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppController.getInstance());
                mBuilder.setSmallIcon(icon);
                mBuilder.setContentIntent(pending);
                mBuilder.setAutoCancel(true);

                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(),
                        R.drawable.ic_file_download_black_24dp));
                mBuilder.setContentTitle("Download Successful");
                notification = mBuilder.build();

                NotificationManager nm = (NotificationManager) AppController.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                int idOne = 123;
                // The fixed id 123 means that, below O, a newer download notification replaces the
                // previous one.
                nm.notify(idOne, notification);
            }

            AppController.getInstance().setToast("Video downloaded to KriyoVideos");

        }

        private void shareToOtherApps(Uri uri) {
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.setType("video/*");
            intentShare.putExtra(Intent.EXTRA_STREAM, uri);
            context.get().startActivity(Intent.createChooser(intentShare, "Share Video"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // Logs a screen view to Firebase Analytics on every resume, using fixed screen name
            // and class strings.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Video Play New");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"VideoPlayNewFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any download progress dialog and the option chooser, so neither stays attached
        // after the view is gone; a running task still finishes and reports its result if the
        // activity remains.
        MyProgressDialog.dismiss();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
