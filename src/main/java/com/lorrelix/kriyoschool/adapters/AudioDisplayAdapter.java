/*
 * Lists audio attachments by file name and plays one when its icon or name is tapped. A path that
 * does not start with "http" is treated as local: it is resolved to a file, wrapped in a
 * FileProvider content URI and opened in AudioPlayDialog. A remote URL is first downloaded into
 * Downloads/Kriyo/KriyoAudios under a timestamped .M4A name. On Android 10 and above the target
 * comes from a MediaStore insert; below that a file is written directly. DownloadFileFromURL shows
 * a progress dialog, copies the stream off the main thread, then scans the file (below Android 10)
 * and opens the player. On Android 6 to 9 playback waits until MainActivity's storage permission
 * request with code 106 is granted.
 */
package com.lorrelix.kriyoschool.adapters;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.AudioPlayDialog;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioDisplayAdapter  extends RecyclerView.Adapter<AudioDisplayAdapter.MyViewHolder> {

    /**
     * Must be a MainActivity on Android 6 to 9, because the click handlers cast it to request
     * storage permissions.
     */
    private Activity context;
    private ArrayList<AttachModel>attachListAudio;

    public AudioDisplayAdapter(Activity context, ArrayList<AttachModel> attachListAudio) {
        this.context = context;
        this.attachListAudio = attachListAudio;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_select_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final AttachModel attModel = attachListAudio.get(position);
        String oldFileName;
        if (attModel.getPath().startsWith("https") || attModel.getPath().startsWith("http")) {
            oldFileName = attModel.getPath().split("CHECK")[1];
        } else {
            oldFileName = FileUtils.getFileName(Uri.parse(attModel.getPath()), context);
        }
        holder.pdf_text.setText(oldFileName);
        // The handler reads the item again at click time through the captured position, not
        // through attModel.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 6 no runtime permission is needed, and from Android 10 the
                // MediaStore path needs none, so only Android 6 to 9 asks before playing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((MainActivity) context).requestPermissions(context, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 106, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                // Playback starts only for request code 106, the code passed
                                // above.
                                if (requset == 106) {
                               goToPlayAudio(attachListAudio.get(position).getPath());
                                }
                            }

                            // A denial does nothing, so the audio is simply not played.
                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
                    } else {
                        goToPlayAudio(attachListAudio.get(position).getPath());
                    }
                } else {
                    goToPlayAudio(attachListAudio.get(position).getPath());
                }
            }
        });
        // The name text behaves the same as the icon, so the whole row is tappable.
        holder.pdf_text
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ((MainActivity) context).requestPermissions(context, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 106, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requset) {
                                        if (requset == 106) {
                                            goToPlayAudio(attachListAudio.get(position).getPath());
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {

                                    }
                                });
                            } else {
                                goToPlayAudio(attachListAudio.get(position).getPath());
                            }
                        } else {
                            goToPlayAudio(attachListAudio.get(position).getPath());
                        }
                    }
                });

        // The shared layout's delete button is hidden; this list only plays attachments.
        holder.delete.setVisibility(View.GONE);
    }

    /**
     * Turns the stored URI string into a real file path, then into a content URI through the
     * FileProvider authority, which must match the provider the app declares.
     */
    private void goToPlayNativeAudio(String audioPath) {
        FileUtils fileUtils = new FileUtils(context);
        String path = fileUtils.getAudioRealPathFromURI(audioPath);
        File selectedFile = new File(path);
        Uri uri = FileProvider.getUriForFile(context, "com.lorrelix.kriyoschool.fileprovider", selectedFile);
                AudioPlayDialog audioPlayDialog = new AudioPlayDialog(context, uri, selectedFile.getName());
                  audioPlayDialog.show();
    }

    /**
     * Non-static because the constructor needs the adapter's context to load the icon drawable.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView pdf_text;
        ImageView icon, delete;
        View rootView;

        public MyViewHolder(View view) {
            super(view);
            pdf_text = (TextView) view.findViewById(R.id.pdftext);
            icon = (ImageView) view.findViewById(R.id.pdfimage);
            delete = (ImageView) view.findViewById(R.id.delete_pdf);
            // The icon is set once per inflated view, so binding never has to reset it.
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach_files_new));
            this.rootView = view;
        }

    }

    @Override
    public int getItemCount() {
        return attachListAudio.size();
    }

    /**
     * Remote audio is always downloaded again before playing; the millisecond suffix gives each
     * download a new name, so earlier copies are not overwritten.
     */
    private void goToPlayAudio(String audioPath){
        if (!audioPath.startsWith("http")) {
            goToPlayNativeAudio(audioPath);
            return;
        }
        // Drops everything up to the last "Audios/" and keeps the text after "CHECK", e.g.
        // ".../Audios/9CHECKtalk.m4a" gives "talk.m4a".
        String fileName = audioPath.trim().replaceAll(".*Audios/", "").split("CHECK")[1];
        // One-element arrays so each branch can fill in the stream and URI it hands to the task.
        OutputStream output[] = {null};
        Uri downloadedToUri[] = {null};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Scoped storage on Android 10 and above
            String number = String.valueOf(new Date().getTime());
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName
                        .lastIndexOf("."))
                        + "_" + number;
            } else {
                fileName = fileName + "_" + number;
            }

            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues
                    .put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".M4A");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE,
                    "audio/M4A");
            contentValues
                    .put(MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DOWNLOADS + File.separator
                                    + "Kriyo" + File.separator + "KriyoAudios");
            // Inserting into MediaStore.Downloads with RELATIVE_PATH puts the entry under
            // Downloads/Kriyo/KriyoAudios without any file path access.
            Uri uri = resolver.insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    contentValues);

            try {
                downloadedToUri[0] = uri;
                // The task takes over this stream and closes it after a successful copy.
                output[0] = resolver
                        .openOutputStream(uri);
                DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(context, output[0], downloadedToUri[0]);
                downloadFileFromURL.execute(audioPath);

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }

        } else {
            //Below Android 10
            File directory = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File dir = new File(directory.getAbsolutePath(), "Kriyo");
            // mkdirs also creates the missing parent folders and does nothing when they already
            // exist.
            dir.mkdirs();
            File dirAudio = new File(dir.getAbsolutePath(), "KriyoAudios");
            if (!dirAudio.exists()) {
                dirAudio.mkdirs();
            }
            String number = String.valueOf(new Date().getTime());
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName
                        .lastIndexOf("."))
                        + "_" + number;
            } else {
                fileName = fileName + "_" + number;
            }

            File audioFile = new File(dirAudio.getAbsolutePath(), fileName + ".M4A");

            downloadedToUri[0] = Uri.fromFile(audioFile);
            try {
                output[0] = new FileOutputStream(audioFile);
                DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(context, output[0], downloadedToUri[0]);
                downloadFileFromURL.execute(audioPath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }
        }
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a running download does
     * not keep the adapter or activity alive.
     */
    private static class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private WeakReference<Activity> context;
        private Uri audioUri;
        private OutputStream fos;

        DownloadFileFromURL(Activity context, OutputStream output, Uri uri) {
            this.context = new WeakReference<>(context);
            fos = output;
            audioUri = uri;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is up while the copy
            // runs.
            MyProgressDialog.show(context.get(), R.string.downlod_msg);

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Connects once to read the content length, then opens a second stream on the same
                // URL for the data.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // Reads through an 8192-byte buffer in 1024-byte chunks.
                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);

                OutputStream output = fos;

                byte data[] = new byte[1024];
                long total = 0;
                // Progress is a percentage of the reported length, e.g. 512 of 2048 bytes
                // publishes "25"; onProgressUpdate ignores it.
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // Both streams are closed only on success; on any exception the task returns null.
                output.flush();
                output.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The target URI is returned only when the copy completes; on failure onPostExecute
            // receives null and shows an error.
            return String.valueOf(audioUri);
        }

        /**
         * Progress is not shown; the dialog stays indeterminate.
         */
        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * After completing background task Dismiss the progress dialog
         *
         * @param file_url
         **/
        @Override
        protected void onPostExecute(final String file_url) {
            // If the activity has been collected, nothing happens, including dismissing the
            // dialog.
            if (context.get() != null) {
                MyProgressDialog.dismiss();
                if (file_url != null) {
                    // Let the media scanner pick up the downloaded file
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String name = Uri.parse(file_url).getPath();
                        String[] contentUris = {name};
                        MediaScannerConnection.scanFile(context.get(), contentUris, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                    }
                    // Below Android 10 the file URI becomes a FileProvider content URI for the
                    // player; from Android 10 the MediaStore content URI is used as it is.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String filePath = Uri.parse(file_url).getPath();
                        String oldfileName = FileUtils.getFileName(Uri.parse(file_url), context.get());
                        Uri uri = FileProvider.getUriForFile(context.get(),
                                "com.lorrelix.kriyoschool.fileprovider", new File(filePath)
                        );
                        try {
                            AudioPlayDialog audioPlayDialog = new AudioPlayDialog(context.get(), uri, oldfileName);
                            audioPlayDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppController.getInstance().setToast("No app found to play this audio file");

                        }
                    } else {
                        String oldfileName = FileUtils.getFileName(Uri.parse(file_url), context.get());
                        try {
                            AudioPlayDialog audioPlayDialog = new AudioPlayDialog(context.get(), Uri.parse(file_url), oldfileName);
                                audioPlayDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppController.getInstance().setToast("No app found to play this audio file");

                        }
                    }
                } else {
                    // Reached when doInBackground returned null after any failure during the
                    // download.
                    AppController.getInstance().setToast("Sorry, some problem was occurred .Please try again!");
                }
            }
        }


    }
}
