/*
 * Shows a video or attachment URL in a WebView hosted by MainActivity and lets the user download
 * or share that file. onCreate reads the URL and an optional caption label from the arguments;
 * onViewCreated adjusts MainActivity's toolbar and drawer, configures the WebView and loads the
 * URL behind a progress dialog. The download menu item leads, after any storage-permission
 * request, to a Share/Download popup, and goToDownload then opens an output stream either in
 * MediaStore Downloads (Android Q and later) or in a file under the public Downloads folder.
 * DownloadFileFromURL copies the bytes on a background thread and, when done, posts a notification
 * or opens a share chooser. The static notification manager and channel are shared by the
 * fragment's and the task's notification code.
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
import android.graphics.Bitmap;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

/**
 * Two modes are chosen by the arguments: without "ccLabel" the title reads "Attachments" and the
 * download menu is shown; with it the label becomes the title and the download item is hidden.
 */
public class VideoPlayFragment extends Fragment {

    /**
     * Created in onViewCreated; the WebView lives in the fragment's layout, so it is only valid
     * while the view exists.
     */
    WebView mWebview;

    /**
     * Loaded into the WebView and also used as the download source, so both paths fetch the same
     * URL.
     */
    String videoUri;

    /**
     * Static so a single manager and channel serve every instance and the nested task; the channel
     * is created once per process and reused afterwards.
     */
    private static NotificationManager notifManager = null;
    private static NotificationChannel mChannel;
    /**
     * True unless the arguments carry "ccLabel"; read by onViewCreated and onPrepareOptionsMenu.
     */
    boolean isShow = true;
    /**
     * Kept so onDestroyView can dismiss the Share/Download popup if it is still showing.
     */
    private SelectItemsDialog dialog;
    private String ccLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The arguments must be present and hold "video"; a missing key leaves videoUri null,
        // which makes the download click do nothing.
        videoUri = getArguments().getString("video");
        if (getArguments().containsKey("ccLabel")){
            isShow = false;
            ccLabel = getArguments().getString("ccLabel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the inflated view is returned unattached, and the fragment manager adds
        // it to the container.
        return inflater.inflate(R.layout.video_view_frag1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The casts below require the host to be MainActivity; the orientation is unlocked so the
        // video can be watched in landscape, and the drawer, header icons and profile picture are
        // hidden while playing.
        super.onViewCreated(view, savedInstanceState);


        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        if (isShow) {
            ((MainActivity) getActivity()).center_title1.setText("Attachments");
        }else {
            // In caption mode the title is left unchanged when the label value itself is null.
            if (ccLabel!=null)
                ((MainActivity) getActivity()).center_title1.setText(ccLabel);

        }
        mWebview = (WebView) view.findViewById(R.id.webview);
        mWebview.setVisibility(View.VISIBLE);

        // The progress dialog shown before loadUrl is dismissed here once loading reaches 100, so
        // a page that never finishes keeps it on screen until onDestroyView.
        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {

                    MyProgressDialog.dismiss();

                }
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Falls back to a bundled poster image only when the WebView supplies none and the
                // fragment is still attached; otherwise the default result is returned unchanged.
                if (super.getDefaultVideoPoster() == null) {
                    if (getActivity() != null)
                        return BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.videofile);
                }
                return super.getDefaultVideoPoster();
            }
        } );

        // JavaScript and DOM storage are turned on because hosted video players commonly need
        // them; zoom controls let the user scale non-video attachments.
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDisplayZoomControls(true); // for ZoomIn and ZoomOut the webpage
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);

        int currentapiVersion = Build.VERSION.SDK_INT;
        // From Lollipop on, mixed content is allowed so an HTTPS page can still load HTTP media.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } else{
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Keeps every link opened inside this WebView instead of handing it to an external
        // browser.
        CustomWebViewClient client = new CustomWebViewClient();
        mWebview.setWebViewClient(client);

        // Must be shown before loadUrl so the progress callback has a dialog to dismiss.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        mWebview.loadUrl(videoUri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The download item exists in the menu resource; its visibility follows the mode fixed in
        // onCreate.
        if (isShow)
            menu.findItem(R.id.menu_download).setVisible(true);
        else
            menu.findItem(R.id.menu_download).setVisible(false);

        // The listener goes on the item's action view, so the menu resource must give the download
        // item an action layout, and taps on it bypass onOptionsItemSelected.
        menu.findItem(R.id.menu_download).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoUri != null) {
                    // Below Q the file is written to public storage, so runtime storage permission
                    // is requested on M and later; below M it is granted at install, and from Q on
                    // MediaStore writes need no permission, so the popup opens directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {

                                    // Request code 106 ties the grant back to this request so only
                                    // it opens the popup; a denial does nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            String name = "Video Play";
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VideoPlayFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Both the static progress dialog and the popup are dismissed here so neither stays on screen
     * after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MyProgressDialog.dismiss();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds the popup whose labels are matched by exact string in setTag, so renaming an item
     * requires changing the switch too.
     */
    private void setOptionsPopup() {
        ArrayList<String> itemsList = new ArrayList<>();
        itemsList.add("Share");
        itemsList.add("Download");
        dialog = new SelectItemsDialog(getActivity(), itemsList, "videShareOptions",
                new SelectItemsDialog.SelectTag() {
                    @Override
                    public void setTag(Object tag) {

                        if (getActivity() != null) {

                            // The selected label picks the action type passed on to the task: 1
                            // downloads and notifies, 2 downloads and opens a share chooser; both
                            // first save the file.
                            switch ((String) tag) {
                                case "Download":
                                    goToDownload(videoUri, 1);
                                    break;
                                case "Share":
                                    goToDownload(videoUri, 2);
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                });
        // The popup is only shown while the activity is alive and not finishing, since showing a
        // dialog on a finishing activity can fail.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                dialog.show();
                dialog.setTitle("Select");
            }
        }
    }

    /**
     * Both branches build the same file name and hand an open output stream plus its URI to
     * DownloadFileFromURL, which owns the stream from then on and closes it after copying.
     */
    private void goToDownload(String str, int type) {

        // Takes the last URL path segment and URL-decodes it, e.g. ".../my%20clip.mp4" becomes "my
        // clip.mp4".
        String filename = URLDecoder.decode(str.substring(str.lastIndexOf('/') + 1));

        OutputStream outputStream[] = {null};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {


            // A millisecond timestamp is appended so repeated downloads of the same URL do not
            // collide; with timestamp 12345, "lesson.mp4" becomes "lesson_12345" and "lesson" also
            // becomes "lesson_12345", and ".mp4" is always added, so "clip.webm" ends up as
            // "clip_12345.mp4".
            String date = String.valueOf(new Date().getTime());

            String fileName;
            if (filename.contains(".")) {
                fileName = filename.substring(0, filename.lastIndexOf(".")) + "_" + date;
            } else {
                fileName = filename + "_" + date;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".mp4");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // RELATIVE_PATH places the entry in a fixed subfolder under Downloads; MediaStore
            // creates the folders as needed.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo"
                    + File.separator + "KriyoVideos");

            ContentResolver resolver = getActivity().getContentResolver();
            Uri customUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            Uri outputUri = resolver.insert(customUri, values);

            // If the stream cannot be opened the task is never started and only a failure toast is
            // shown.
            try {
                OutputStream fos = resolver.openOutputStream(outputUri);
                outputStream[0] = fos;

                new DownloadFileFromURL(getActivity(), type, fos, outputUri)
                        .execute(str);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save video");
            }


        } else {

            // Pre-Q path: the file is written straight into the public Downloads folder, which is
            // why storage permission was requested earlier.
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            File cropDir = new File(root.getAbsolutePath(), "Kriyo");
            cropDir.mkdirs();

            File dir = new File(cropDir.getAbsolutePath(), "KriyoVideos");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            String date = String.valueOf(new Date().getTime());

            String fileName;
            if (filename.contains(".")) {
                fileName = filename.substring(0, filename.lastIndexOf(".")) + "_" + date;
            } else {
                fileName = filename + "_" + date;
            }

            // Same naming rule as the Q branch, so both produce "<name>_<millis>.mp4".
            File file = new File(dir.getAbsolutePath(), fileName + ".mp4");

            Uri outputUri = Uri.fromFile(file);

            try {
                OutputStream fos = new FileOutputStream(file);
                outputStream[0] = fos;

                new DownloadFileFromURL(getActivity(), type, fos, outputUri)
                        .execute(str);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save video");
            }

        }

    }

    /**
     * Opens the downloaded video when the notification is tapped; on Android O and later a channel
     * is required, so it is created once and kept in the static field.
     */
    private void sendNotification(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // The grant flags let the viewer app read the content URI without holding storage
        // permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from M, so older releases pass only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The current time as request code makes each PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the URI of an earlier notification.
            pendingIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            if (notifManager == null) {
                notifManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            int importance = NotificationManager.IMPORTANCE_HIGH;
            if (mChannel == null) {
                mChannel = new NotificationChannel("0", "Download Successful", importance);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance(), "0");

            builder.setContentTitle("Download Successful")
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp) // required
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_file_download_black_24dp))
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = builder.build();

            // Time-based ids keep each download's notification separate, whereas the pre-O branch
            // uses the fixed id 123, so a newer notification replaces the previous one.
            notifManager.notify((int) System.currentTimeMillis(), notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance());
            builder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_file_download_black_24dp));
            builder.setContentTitle("Download Successful");
            NotificationManager notificationManager = (NotificationManager) AppController.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(123, builder.build());
        }
        AppController.getInstance().setToast("Video downloaded to KriyoVideos");
    }

    /**
     * Requires the fragment to be attached, since it starts the chooser through getActivity().
     */
    private void shareToOtherApps(Uri uri) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        getActivity().startActivity(Intent.createChooser(share, "Share Video"));

    }

    /**
     * Both overloads load the requested URL in the same WebView and return true so the system does
     * not open another app; the remaining overrides only defer to the base class.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    /**
     * Static, holding the activity only through a WeakReference, so a running download does not
     * keep a destroyed activity alive; it therefore keeps its own notification and share helpers
     * but can still reach the outer static notification fields.
     */
    private static class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private WeakReference<Activity> context;

        private int type;
        /**
         * Opened by goToDownload and closed by doInBackground after a successful copy.
         */
        private OutputStream fos;
        private Uri outputUri;

        DownloadFileFromURL(Activity context, int type, OutputStream fos, Uri outputUri) {
            this.context = new WeakReference<>(context);
            this.type = type;
            this.fos = fos;
            this.outputUri = outputUri;
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the static progress dialog with the download message; it is dismissed in
            // onPostExecute only when the activity still exists.
            MyProgressDialog.show(context.get(), R.string.downlod_msg);

        }


        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                // connect() is called to read the content length; the body is then read through
                // url.openStream().
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = this.fos;

                // Copies in 1 KB chunks and posts a percentage after each one, e.g. 512 of 2048
                // bytes gives "25".
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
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
                // Any failure during connect, read or write returns null, which onPostExecute
                // turns into the download or share failure toast for the chosen type.
                return null;
            }

            // The URI string doubles as the success signal: non-null means the copy finished and
            // the stream was closed.
            return String.valueOf(this.outputUri);
        }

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
                // If the activity has gone, nothing further happens: no toast, notification or
                // share.
                MyProgressDialog.dismiss();

                if (file_url != null) {
                    // Only the pre-Q file is scanned so it appears in the media database;
                    // MediaStore entries from Q on are already indexed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        String filePath = Uri.parse(file_url).getPath();

                        //ask the Media Scanner to scan the file and add it to the database
                        MediaScannerConnection.scanFile(context.get(), new String[]{filePath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        String filePath = Uri.parse(file_url).getPath();
                        Uri uri = FileProvider.getUriForFile(context.get(), "com.lorrelix.kriyoschool.fileprovider",
                                new File(filePath));


                        // Type 1 shows a toast and a notification that opens the file; any other
                        // type goes to the share chooser.
                        if (type == 1) {
                            AppController.getInstance().setToast("Video downloaded to Download/Kriyo");
                            sendNotification(uri);
                        } else {
                            shareToOtherApps(uri);
                        }
                    } else {
                        if (type == 1) {
                            AppController.getInstance().setToast("Video downloaded to Download/Kriyo");
                            sendNotification(Uri.parse(file_url));
                        } else {
                            shareToOtherApps(Uri.parse(file_url));
                        }
                    }
                } else {

                    if (type == 1) {
                        AppController.getInstance().setToast("Sorry, some problem was occurred while downloading this file");
                    } else {
                        AppController.getInstance().setToast("Sorry, some problem was occurred while sharing this file");
                    }
                }
            }

        }

        /**
         * Same steps as the fragment's own method, but the large icon is decoded through the
         * weakly held activity, which onPostExecute has just checked to be non-null.
         */
        private void sendNotification(Uri uri) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PendingIntent pendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create a NotificationChannel
                if (notifManager == null) {
                    notifManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Shares the outer static channel with id "0", so whichever method runs first
                // creates it and the builder below must use the same id.
                if (mChannel == null) {
                    mChannel = new NotificationChannel("0", "Download Successful", importance);
                    mChannel.enableVibration(true);
                    notifManager.createNotificationChannel(mChannel);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance(), "0");

                builder.setContentTitle("Download Successful")
                        .setSmallIcon(R.drawable.ic_file_download_black_24dp) // required
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.ic_file_download_black_24dp))
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                Notification notification = builder.build();

                notifManager.notify((int) System.currentTimeMillis(), notification);
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance());
                builder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.ic_file_download_black_24dp));
                builder.setContentTitle("Download Successful");
                NotificationManager notificationManager = (NotificationManager) AppController.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Pre-O notifications all use id 123, so a newer notification replaces the
                // previous one.
                notificationManager.notify(123, builder.build());
            }
            AppController.getInstance().setToast("Video downloaded to KriyoVideos");
        }

        private void shareToOtherApps(Uri uri) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Started from the activity held by the weak reference; the chooser lets the user pick
            // the target app for the video stream.
            context.get().startActivity(Intent.createChooser(share, "Share Video"));

        }


    }

}
