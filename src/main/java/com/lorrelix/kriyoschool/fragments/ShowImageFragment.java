/*
 * Shows album images in a swipeable full-screen pager and offers a popup menu that either sets the
 * current image as the album cover through a token-authenticated PUT request or downloads it into
 * the public Downloads folder. onCreate splits each attachment's URLs into two lists, one for
 * "Medium" paths and one for all other paths; the pager's current index selects from the medium
 * list for downloads and from the other list for the cover request. A download runs in a
 * background task that copies the image into a MediaStore entry (Android Q and later) or a plain
 * file (earlier versions), then shows a notification that opens the saved image. Volley replies
 * come back through notifySuccess and notifyError, keyed by the "setCoverPhoto" request type.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.TouchImageAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AlbumAttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowImageFragment extends Fragment implements IResult {

    /**
     * Album id read from the arguments; it is appended to the cover-photo request path.
     */
    private String albumID;
    private ArrayList<AlbumAttachModel> albumAttachList = new ArrayList<>();
    /**
     * Paths whose size is exactly "Medium"; these feed the pager and the download.
     */
    private ArrayList<String> urlsList = new ArrayList<>();
    /**
     * Paths of every other size; the cover request reads this list at the pager index.
     */
    private ArrayList<String> smallUrlsList = new ArrayList<>();
    /**
     * Initial page index taken from the arguments and applied once the view exists.
     */
    private int position;
    private ViewPager imageViewPager;
    private Userdata userdata;
    private Userdata.Details currentUser;

    /**
     * Static, so one manager and one channel are cached per process; sendNotification creates them
     * lazily on Android O and later, which registers channel "0" only once.
     */
    private static NotificationManager notifManager;
    private static NotificationChannel mChannel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Clearing first means each pass over the arguments rebuilds the lists from scratch
        // instead of appending to earlier entries.
        albumAttachList.clear();
        urlsList.clear();
        smallUrlsList.clear();
        // The arguments must carry "albumAttachList", because ArrayList.addAll throws on a null
        // collection.
        albumAttachList.addAll(bundle.<AlbumAttachModel>getParcelableArrayList("albumAttachList"));
        for (int i = 0; i < albumAttachList.size(); i++){
            AlbumAttachModel model = albumAttachList.get(i);
            // Attachments with a null URL list contribute nothing to either list.
            if (model.getURLs() != null){
                for (int j = 0; j < model.getURLs().size(); j++){
                    // The size check is a case-sensitive equals. For an attachment with a "Medium"
                    // and a "Small" entry, the medium path goes to urlsList and the small one to
                    // smallUrlsList; any other label, such as "medium", also lands in
                    // smallUrlsList.
                    if (model.getURLs().get(j).getSize().equals("Medium")){
                        urlsList.add(model.getURLs().get(j).getPath());
                    } else {
                        smallUrlsList.add(model.getURLs().get(j).getPath());
                    }
                }
            }
        }
        albumID = bundle.getString("albumID");
        position = bundle.getInt("position");
        // Without this flag onPrepareOptionsMenu would not be called for this fragment, so the
        // three-dots item would stay hidden.
        setHasOptionsMenu(true);
        // The stored user data supplies the auth token, and the current school entry supplies the
        // first name sent with the cover request.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.specific_image_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity. The lines after this cast to it to lock portrait
        // orientation and the drawer, hide the header icons and profile picture, and set the
        // title.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Image");
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        imageViewPager = view.findViewById(R.id.image_pager);
        // A single URL uses the adapter's single-string constructor. Any other count, including
        // zero, uses the list constructor together with a page listener whose callbacks do
        // nothing.
        if (urlsList.size() == 1) {
            imageViewPager.setAdapter(new TouchImageAdapter(urlsList.get(0), getActivity(), new TouchImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {

                }
            }));
        } else {
            imageViewPager.setAdapter(new TouchImageAdapter(urlsList, getActivity(), new TouchImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {

                }
            }));
            imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Jumps to the page chosen by the caller with a smooth scroll; ViewPager clamps an index
        // that is out of range to the available pages.
        imageViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu must contain a three_dots item with an action view. Clicks on an action view
        // bypass onOptionsItemSelected, so the listener is attached to the view directly.
        final MenuItem item3 = menu.findItem(R.id.three_dots);
        item3.setVisible(true);
        item3.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionsPopUp(item3);
            }
        });
    }

    private void setOptionsPopUp(MenuItem item3) {
        PopupMenu popup = new PopupMenu(ShowImageFragment.this.getActivity(), item3.getActionView());
        // Reflection reaches PopupMenu's internal helper to force icons to show in the popup. Any
        // failure falls back to showing the popup without icons, with the item-click listener
        // below.
        popup.getMenuInflater().inflate(R.menu.specific_image_menu, popup.getMenu());
        // The helper's method is looked up on the runtime class of the private mPopup object, so
        // it keeps working whatever concrete helper the library uses.
        try {
            Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The popup is shown only while the activity is not finishing, which avoids attaching a
        // window to an activity that is closing. The click listener set afterwards still handles
        // every later item click.
        if (!getActivity().isFinishing())
            popup.show();//showing popup menu

        //closing the menu when an item is clicked
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The popup is dismissed before the chosen action runs, so any progress dialog the
                // action opens is not covered by the menu.
                popup.dismiss();
                switch (item.getItemId()) {
                    case R.id.action_cover_photo:
                        setAsCoverPhoto();
                        break;

                    case R.id.action_download:
                        goToDownload();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Does nothing if the fragment is detached. Without a network connection it shows the host's
     * snackbar and sends no request.
     */
    private void setAsCoverPhoto() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                JSONObject object = new JSONObject();
                // Uses the small-size path at the pager index. For example, on page 2 the cover
                // becomes smallUrlsList.get(2) while the pager shows urlsList.get(2).
                String url = smallUrlsList.get(imageViewPager.getCurrentItem());
                try {
                    object.put("FolderPic", url);
                    object.put("updatedByName", currentUser.getFirstname());
                    object.put("updatedSrc", "Android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog opened here is closed in notifySuccess or notifyError. The
                // "setCoverPhoto" tag routes the reply back to this fragment.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.PUT, "https://gateway.example/Prod/api/Set_Album_CoverPic/" + albumID, object, "setCoverPhoto", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void goToDownload() {

        // Below Q on M or later, storage permissions are requested at runtime under code 106, and
        // the download starts only when that code is granted. Below M, permissions come with the
        // install. From Q on, writing goes through MediaStore, so no permission is requested. A
        // denial does nothing, so no download starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ((MainActivity) getActivity()).requestPermissions(getActivity(), permissions, 106, new PermissionListener() {
                    @Override
                    public void onGranted(int requset) {
                        if (requset == 106) {
                            downloadImage();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            } else {
                downloadImage();
            }
        } else {
            downloadImage();
        }
    }

    private void downloadImage() {
        // Example: a URL ending in "/My%20Pic.png" gives the title "My%20Pic.png", which decodes
        // to "My Pic.png". The name becomes "My Pic_" plus the millisecond timestamp, then ".jpg".
        // The text after the last dot is always replaced, and a title without a dot keeps its full
        // text.
        String url = urlsList.get(imageViewPager.getCurrentItem());
        String title = url.substring(url.lastIndexOf('/') + 1);
        title = URLDecoder.decode(title);
        OutputStream fos = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri;
            String timestamp = String.valueOf(new Date().getTime());
            String imageName;
            if (title.contains(".")) {
                imageName = title.substring(0, title.lastIndexOf(".")) + "_" + timestamp;
            } else {
                imageName = title + "_" + timestamp;
            }
            ContentResolver resolver = getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
            // Inserting into the Downloads collection creates the entry in the nested subfolder
            // set by RELATIVE_PATH. The returned content URI is later used both for writing and
            // for the notification.
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                // The stream is handed to the task, which writes the image into it and closes it
                // when the copy finishes.
                fos = resolver.openOutputStream(uri);
                new ShowImageFragment.DownloadFileFromURL(getActivity(), fos, uri).execute(url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
            }
        } else {
            // On versions before Q the nested folders are created directly under the public
            // Downloads directory; mkdirs changes nothing when a folder already exists.
            File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File wallpaperDirectory = new File(direct.getAbsolutePath(), "Kriyo");
            wallpaperDirectory.mkdirs();
            wallpaperDirectory = new File(wallpaperDirectory.getAbsolutePath(), "KriyoImages");

            if (!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdirs();
            }
            String timestamp = String.valueOf(new Date().getTime());
            String imageName;
            if (title.contains(".")) {
                imageName = title.substring(0, title.lastIndexOf(".")) + "_" + timestamp;
            } else {
                imageName = title + "_" + timestamp;
            }

            File file = new File(wallpaperDirectory.getAbsolutePath(), imageName + ".jpg");
            Uri uri = Uri.fromFile(file);
            try {
                fos = new FileOutputStream(file);
                new ShowImageFragment.DownloadFileFromURL(getActivity(), fos, uri).execute(url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("setCoverPhoto")) {
            MyProgressDialog.dismiss();
            String msg = null;
            try {
                msg = ((JSONObject) response).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppController.getInstance().setToast(msg);
            ((MainActivity) getActivity()).safelyPopUpTransact("coverPhoto");
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The progress dialog is closed for every failed request. Network errors show the host's
        // snackbar. Server errors read the body as UTF-8 JSON: status 498 triggers the host's
        // logout call, and any other status toasts the "message" field. Parse failures are
        // ignored, and other error types only close the dialog.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if ((MainActivity) getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                String msg = data.getString("message");
                if (getActivity() != null) {
                    if (statusCode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    } else {
                        if (msg != null) {
                            AppController.getInstance().setToast(msg);
                        }
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e1) {

            }
        }
    }

    /**
     * A static nested task holding the activity through a WeakReference, so a running download
     * does not keep the activity alive. It owns the output stream passed in and closes it once the
     * copy succeeds.
     */
    private static class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private WeakReference<Activity> context;
        private Uri imageuri;

        DownloadFileFromURL(Activity context, OutputStream fos, Uri imageuri) {
            this.context = new WeakReference<>(context);
            this.fos = fos;
            this.imageuri = imageuri;
        }

        private OutputStream fos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work starts; the dialog is closed in
            // onPostExecute.
            MyProgressDialog.show(context.get(), R.string.downlod_msg);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // The first connection only reads the content length. url.openStream opens a second
            // request for the bytes, which are copied in 1024-byte chunks into the given stream.
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream
                OutputStream output = fos;
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // The progress percentage comes from the bytes read so far. For a 2048-byte
                    // file, the first 1024-byte read publishes "50"; onProgressUpdate ignores
                    // these values.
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
                // Any failure returns null, which onPostExecute turns into the error toast.
                return null;
            }
            // Success returns the target URI as a string: a content URI on Q and later, a file URI
            // before that.
            return String.valueOf(imageuri);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task Dismiss the progress dialog *
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Once the activity has been collected, all UI feedback is skipped, including closing
            // the dialog and showing the toast and notification.
            if (context.get() != null) {
                // dismiss the dialog after the file was downloaded
                MyProgressDialog.dismiss();
                if (file_url != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        MediaScannerConnection.scanFile(context.get(),
                                new String[]{Uri.parse(file_url).getPath()},
                                null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });

                        // share the saved file through the FileProvider
                        String imagePath = Uri.parse(file_url).getPath();
                        Uri fileuri = FileProvider.getUriForFile(context.get(), "com.lorrelix.kriyoschool.fileprovider", new File(imagePath));
                        AppController.getInstance().setToast("Image(s) downloaded to Download/Kriyo");
                        sendNotification(context.get(), fileuri);
                    } else {
                        AppController.getInstance().setToast("Image(s) downloaded to Download/Kriyo");
                        // On Q and later the URI returned by MediaStore is already a content URI,
                        // so it goes to the notification as it is.
                        sendNotification(context.get(), Uri.parse(file_url));
                    }
                } else {
                    AppController.getInstance().setToast("Some error occurred!Try again");
                }
            }
        }
    }

    /**
     * Builds a VIEW intent for the image with read and write URI grants. The millisecond clock,
     * cast to int, serves both as the PendingIntent request code and as the notification id, so
     * each download gets its own notification and tap target instead of replacing the last one.
     */
    private static void sendNotification(Context context, Uri imaguri) {
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setDataAndType(imaguri, "image");
        resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent resultPendingIntent;
        // FLAG_IMMUTABLE is added from M on, where the flag exists; FLAG_UPDATE_CURRENT is set on
        // both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            resultPendingIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            resultPendingIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Android O and later require a channel, so channel "0" is created on first use with high
        // importance and vibration, and the builder is bound to it. Earlier versions use the
        // builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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

            builder.setContentTitle("Download Successful")  // required
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)// required
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_file_download_black_24dp))
                    .setContentIntent(resultPendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = builder.build();
            notifManager.notify((int) System.currentTimeMillis(), notification);
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppController.getInstance());
            mBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_file_download_black_24dp));
            mBuilder.setContentTitle("Download Successful");
            ((NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) System.currentTimeMillis(), mBuilder.build());
        }
    }
}
