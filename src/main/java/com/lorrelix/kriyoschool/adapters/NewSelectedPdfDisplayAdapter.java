/*
 * Shows a list of attachments (video, audio or pdf), each as a row with a type icon, a file name
 * and an optional delete icon. Tapping the icon or the name opens the file. Whether a delete
 * listener was given decides the mode. With no listener, the paths are remote URLs: the file is
 * downloaded into a subfolder of the public Downloads area and then opened. With a listener, the
 * stored path is parsed as a local Uri and opened directly. Runtime permission requests go through
 * a cast of the context to MainActivity. The download runs in a background AsyncTask that writes
 * to an OutputStream prepared by the adapter and opens the result when it finishes.
 */
package com.lorrelix.kriyoschool.adapters;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.remote.FileOpen;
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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter keeps the caller's list object itself, not a copy. It never changes that list or
 * calls notify, so removing an item after onDelete is left to the caller.
 */
public class NewSelectedPdfDisplayAdapter extends RecyclerView.Adapter<NewSelectedPdfDisplayAdapter.ViewHolder> {

    /**
     * Must be a MainActivity whenever a permission branch in openFileFun runs, because those
     * branches cast it to call requestPermissions.
     */
    private Activity context;
    private ArrayList<AttachModel> attachList;
    /**
     * Null selects read-only remote mode, and non-null selects editable local mode. The choice
     * affects both the delete icon and how openFileFun opens a file.
     */
    private AttachmentsDeleteListener mListener;

    public NewSelectedPdfDisplayAdapter(Activity context,
                                        ArrayList<AttachModel> attachPdfList,
                                        AttachmentsDeleteListener listener) {
        this.context = context;
        this.attachList = attachPdfList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attach_pdf_sel_new_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This model is captured by the click listeners below, so each row opens or deletes the
        // item it was bound to.
        AttachModel model = attachList.get(position);
        // For a type other than the three cases below, no case matches and fname stays null. The
        // name view then keeps whatever text it had, and the icon is left unchanged.
        String fname = null;
        switch (model.getType()) {
            case "video":
                if (model.getPath().startsWith("https") || model.getPath().startsWith("http"))
                    fname = model.getPath().substring(model.getPath()
                            .lastIndexOf("/") + 1);
                else
                    fname = FileUtils.getFileName(Uri.parse(model.getPath()), context);
                holder.fileTypeIcon.setImageResource(R.drawable.ic_video_thumbnail_new);
            break;
            case "audio":
                if (model.getPath().startsWith("https") || model.getPath().startsWith("http"))
                    fname = model.getPath().split("CHECK")[1];
                else
                    fname = FileUtils.getFileName(Uri.parse(model.getPath()), context);
                holder.fileTypeIcon.setImageResource(R.drawable.ic_attach_files_new);
                break;
            case "pdf":
                if (model.getPath().startsWith("https") || model.getPath().startsWith("http"))
                    fname = model.getPath().split("CHECK")[1];
                else
                    fname = FileUtils.getFileName(Uri.parse(model.getPath()), context);
                holder.fileTypeIcon.setImageResource(R.drawable.ic_attach_pdf_new);
                break;
        }
        if (fname != null)
            holder.txFileName.setText(fname);
        // The listener is set again on every bind because holders are recycled and may carry a
        // listener for an earlier item.
        if (mListener == null) {
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDelete(model);
                }
            });
        }

        // The icon and the name both lead to the same open flow.
        holder.fileTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileFun(model);
            }
        });
        holder.txFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileFun(model);
            }
        });
    }

    /**
     * With no delete listener, the list is read-only and items are remote URLs that are downloaded
     * before opening. With a listener, items are local picks that are opened where they are. The
     * permissions requested depend on the API level: storage read and write below Q, and none
     * needed below M. From Q on, the remote path does no request, and local audio and video request
     * the media permission on Tiramisu and up (local pdf requests none there), and otherwise read
     * storage.
     */
    private void openFileFun(AttachModel model) {
        // Remote mode: every type takes the same permission path, and goToOpenFile chooses the
        // storage target by type.
        if (mListener == null) {
            //Open file by downloading
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Runtime permissions exist only from M. Below M, storage access is granted at
                // install, so the download starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) context).requestPermissions(context, new String[]{
                                    READ_EXTERNAL_STORAGE,
                                    WRITE_EXTERNAL_STORAGE},
                            106, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    // 106 is the request code passed to requestPermissions. Only a
                                    // grant for that code starts the download.
                                    if (requset == 106) {
                                        goToOpenFile(model);
                                    }
                                }

                                // On denial nothing happens: no download, no message.
                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }
                            });
                } else {
                    goToOpenFile(model);
                }
            } else {
                // From Q on, the download writes through MediaStore into Downloads, and that
                // branch requests no storage permission first.
                goToOpenFile(model);
            }
        } else {
            //open attach file from Storage(not downloading)
            if (model.getType().equals("audio")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((MainActivity) context).requestPermissions(context, new String[]{
                                        READ_EXTERNAL_STORAGE,
                                        WRITE_EXTERNAL_STORAGE},
                                106, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requset) {
                                        if (requset == 106) {
                                            goToOpennativeFile(model);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                    } else {
                        goToOpennativeFile(model);
                    }
                } else {
                    // Tiramisu and up use the per-media permission instead of
                    // READ_EXTERNAL_STORAGE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) context).requestPermissions(context, new String[]{
                                        READ_MEDIA_AUDIO},
                                106, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requset) {
                                        if (requset == 106) {
                                            goToOpennativeFile(model);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                    } else {
                        ((MainActivity) context).requestPermissions(context, new String[]{
                                        READ_EXTERNAL_STORAGE},
                                106, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requset) {
                                        if (requset == 106) {
                                            goToOpennativeFile(model);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                    }
                }
            } else if (model.getType().equals("video")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((MainActivity) context).requestPermissions(context, new String[]{
                                        READ_EXTERNAL_STORAGE,
                                        WRITE_EXTERNAL_STORAGE},
                                106, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requset) {
                                        if (requset == 106) {
                                            goToOpennativeFile(model);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                    } else {
                        goToOpennativeFile(model);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) context).requestPermissions(context, new String[]{
                                        READ_MEDIA_VIDEO},
                                106, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requset) {
                                        if (requset == 106) {
                                            goToOpennativeFile(model);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                    } else {
                        ((MainActivity) context).requestPermissions(context, new String[]{
                                        READ_EXTERNAL_STORAGE},
                                106, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requset) {
                                        if (requset == 106) {
                                            goToOpennativeFile(model);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                    }
                }
            } else if (model.getType().equals("pdf")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((MainActivity) context).requestPermissions(context, new String[]{
                                        READ_EXTERNAL_STORAGE,
                                        WRITE_EXTERNAL_STORAGE},
                                106, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requset) {
                                        if (requset == 106) {
                                            goToOpennativeFile(model);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                    } else {
                        goToOpennativeFile(model);
                    }
                } else {
                    // On Tiramisu and up, a local pdf opens with no request. The return keeps the
                    // READ_EXTERNAL_STORAGE request below from also running.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        goToOpennativeFile(model);
                        return;
                    }
                    ((MainActivity) context).requestPermissions(context, new String[]{
                                    READ_EXTERNAL_STORAGE},
                            106, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset == 106) {
                                        goToOpennativeFile(model);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }
                            });
                }
            }
        }
    }

    /**
     * The stored path is used as the Uri as it stands and handed to FileOpen.openFile with the
     * item's type. Any exception from that call ends in the toast rather than a crash.
     */
    private void goToOpennativeFile(AttachModel model) {
        Uri imgUri = Uri.parse(model.getPath());
        try {
            FileOpen.openFile(context, imgUri, model.getType());
        } catch (Exception e) {
            e.printStackTrace();
            AppController.getInstance().setToast("No app found to play this file");
        }

    }

    /**
     * Builds the download's file name from the remote path. It then creates the destination (a
     * MediaStore row from Q, a plain file below Q), opens an OutputStream on it and starts
     * DownloadFileFromURL with that stream and the destination Uri. For a type other than the
     * three, filename stays null.
     */
    private void goToOpenFile(AttachModel model) {
        OutputStream outputStream = null;
        String filename = null;
        if (model.getType().equals("audio")) {
            filename = model.getPath().trim().replaceAll(".*Audios/", "").split("CHECK")[1];
        } else if (model.getType().equals("video")) {
            // The last path segment is URL-decoded, so "my%20clip.mp4" becomes "my clip.mp4" and a
            // '+' also becomes a space.
            filename = URLDecoder.decode(model.getPath().substring(model.getPath()
                    .lastIndexOf('/') + 1));
        } else if (model.getType().equals("pdf")) {
            // The greedy ".*CHECK" removes everything up to the last "CHECK", then the rest is
            // decoded: ".../aCHECKmy%20notes.pdf" becomes "my notes.pdf".
            filename = URLDecoder.decode(model.getPath().replaceAll(".*CHECK", ""));
        }
        // From Q on, files go into shared Downloads through MediaStore rather than through a file
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final long dateTime = new Date().getTime();
            final String timeStamp = String.valueOf(dateTime);
            // The extension is dropped and the current epoch milliseconds are appended, so
            // repeated downloads get distinct names. For example, "talk.m4a" at time 12345 becomes
            // "talk_12345", and the type's fixed extension is added below.
            if (filename.contains("."))
                filename = filename.substring(0, filename.lastIndexOf("."));
            filename = filename + "_" + timeStamp;
            if (model.getType().equals("audio")) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The saved extension and MIME type are fixed per type (.M4A, .mp4 or .pdf),
                // whatever extension the source had.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                // RELATIVE_PATH places the row in a per-type subfolder under Downloads.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS +
                        File.separator + "Kriyo" + File.separator + "KriyoAudios");
                // insert returns the content Uri of the new row. That Uri is passed to the task,
                // returned on success and opened as it is.
                Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    outputStream = resolver.openOutputStream(imageUri);
                    new DownloadFileFromURL(context, outputStream, model.getType(), imageUri)
                            .execute(model.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }
            } else if (model.getType().equals("video")) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".mp4");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS +
                        File.separator + "Kriyo" + File.separator + "KriyoVideos");
                // Same steps as audio, in the video subfolder.
                Uri videoUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    outputStream = resolver.openOutputStream(videoUri);
                    new DownloadFileFromURL(context, outputStream, model.getType(), videoUri).execute(model.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save video");
                    return;
                }
            } else if (model.getType().equals("pdf")) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS +
                        File.separator + "Kriyo" + File.separator + "KriyoDocuments");
                // Same steps as audio, in the documents subfolder.
                Uri pdfUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    outputStream = resolver.openOutputStream(pdfUri);
                    new DownloadFileFromURL(context, outputStream, model.getType(), pdfUri).execute(model.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }
            }
        } else {
            // Below Q, the file is written by path into public Downloads. On M and up, openFileFun
            // has already requested write access for this.
            final long dateTime = new Date().getTime();
            final String timeStamp = String.valueOf(dateTime);
            if (filename.contains("."))
                filename = filename.substring(0, filename.lastIndexOf("."));
            filename = filename + "_" + timeStamp;
            //create storage directories, if they don't exist
            if (model.getType().equals("audio")) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "Kriyo");
                // Creates the parent folder. mkdirs returns false when it already exists, which is
                // fine here.
                file.mkdirs();
                file = new File(file.getAbsolutePath(), "KriyoAudios");
                if (!file.exists())
                    file.mkdirs();
                File image = new File(file.getAbsolutePath(),
                        filename + ".M4A");
                Uri imageUri = Uri.fromFile(image);
                try {
                    // FileOutputStream creates the file, or truncates it if it exists, before the
                    // download begins.
                    outputStream = new FileOutputStream(image);
                    new DownloadFileFromURL(context, outputStream, model.getType(), imageUri).execute(model.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }
            } else if (model.getType().equals("video")) {
                // Same steps as audio, in the videos folder.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "Kriyo");
                file.mkdirs();
                file = new File(file.getAbsolutePath(), "KriyoVideos");
                if (!file.exists())
                    file.mkdirs();
                File video = new File(file.getAbsolutePath(),
                        filename + ".mp4");
                Uri videoUri = Uri.fromFile(video);
                try {
                    outputStream = new FileOutputStream(video);
                    new DownloadFileFromURL(context, outputStream, model.getType(), videoUri).execute(model.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save video");
                    return;
                }
            } else if (model.getType().equals("pdf")) {
                // Same steps as audio, in the documents folder.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "Kriyo");
                file.mkdirs();
                file = new File(file.getAbsolutePath(), "KriyoDocuments");
                if (!file.exists())
                    file.mkdirs();
                File pdf = new File(file.getAbsolutePath(),
                        filename + ".pdf");
                Uri pdfUri = Uri.fromFile(pdf);
                try {
                    outputStream = new FileOutputStream(pdf);
                    new DownloadFileFromURL(context, outputStream, model.getType(), pdfUri).execute(model.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return attachList.size();
    }

    /**
     * Caches the three row views so binding does no repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView deleteIcon, fileTypeIcon;
        private TextView txFileName;

        public ViewHolder(View itemView) {
            super(itemView);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
            fileTypeIcon = itemView.findViewById(R.id.file_type_icon);
            txFileName = itemView.findViewById(R.id.file_name);
        }
    }

    /**
     * Static, so the task holds no reference to the adapter. It holds the activity only weakly, so
     * it does not keep a finished activity in memory. It takes over the given stream and closes it
     * after a full copy.
     */
    private static class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private WeakReference<Activity> context;
        private OutputStream os;
        private Uri imageUri;
        private String type;

        DownloadFileFromURL(Activity context, OutputStream fos, String type, Uri imgUri) {
            this.context = new WeakReference<>(context);
            os = fos;
            imageUri = imgUri;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the dialog is up for the whole
            // download.
            MyProgressDialog.show(context.get(), R.string.downlod_msg);
        }

        /**
         * Only the first URL is used. The body is copied into os in 1024-byte chunks. Success
         * returns the destination Uri as a string, and any exception returns null, which
         * onPostExecute reads as failure.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                OutputStream output = os;

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // The percentage is total*100/length, so 512000 of 1024000 bytes gives "50".
                    // onProgressUpdate is empty, so these values are not displayed.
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
                e.printStackTrace();
                // Null makes onPostExecute show the retry toast instead of opening anything.
                return null;
            }
            // Returns the Uri this task was built with, in its string form.
            return String.valueOf(imageUri);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // If the activity has been collected, everything below is skipped.
            if (context.get() != null) {
                // The dialog is dismissed before either the open or the error toast.
                MyProgressDialog.dismiss();
                Uri imgUri = null;
                if (file_url != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        File imgFile = new File(Uri.parse(file_url).getPath());
                        imgUri = FileProvider.getUriForFile(context.get(),
                                "com.lorrelix.kriyoschool.fileprovider", imgFile);
                    } else {
                        // From Q the result is already a MediaStore content Uri and is opened as
                        // it is.
                        imgUri = Uri.parse(file_url);
                    }
                    try {
                        // Opens the result with the type from the model. An exception, such as no
                        // app being able to handle it, becomes a toast.
                        FileOpen.openFile(context.get(), imgUri, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppController.getInstance().setToast("No app found to play this file");
                    }
                } else {
                    // A null result from doInBackground, meaning any failed download, ends here.
                    AppController.getInstance().setToast("Sorry, some problem was occurred .Please try again!");
                }
            }
        }
    }
}
