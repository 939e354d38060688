/*
 * Lists attachments whose entries join a URL prefix and an encoded file name with the marker
 * "CHECK"; it shows the name and, on a tap, downloads the file and opens it as a PDF. The tap asks
 * for storage permission only on Android M through P. setPdf then writes to a MediaStore Downloads
 * entry on Q and later, or to a file in the public Downloads folder below Q, both under
 * Kriyo/KriyoDocuments with a timestamped name. makePdfDownloadRequest fetches the bytes with
 * Volley, copies them into the prepared stream and opens the result. A progress dialog spans the
 * chain from setPdf until a success or failure branch dismisses it.
 */
package com.lorrelix.kriyoschool.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.remote.FileOpen;
import com.lorrelix.kriyoschool.remote.InputStreamVolleyRequest;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DisplayPdfsAdapter extends RecyclerView.Adapter<DisplayPdfsAdapter.ViewHolder> {
    private Activity context;
    /**
     * Each entry must contain "CHECK" followed by a non-empty name; otherwise split(...)[1] throws
     * ArrayIndexOutOfBoundsException during binding or download.
     */
    private ArrayList<String> attachListPPdf;
    /**
     * Holds the most recent download request; each tap overwrites it.
     */
    InputStreamVolleyRequest request;

    public DisplayPdfsAdapter(Activity ct, ArrayList<String> attachlist) {
        context = ct;
        attachListPPdf = attachlist;
    }

    @Override
    public DisplayPdfsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdflayout, parent, false);
        return new DisplayPdfsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DisplayPdfsAdapter.ViewHolder holder, final int position) {
        final String path = attachListPPdf.get(position);
        // Only %20 is turned into a space for display, so "My%20Notes.pdf" shows as "My Notes.pdf"
        // while other escapes stay as they are.
        holder.pdf_text.setText(path.split("CHECK")[1].replace("%20"," "));

        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Below Q the file is written straight to shared storage. From M, the permission
                // is requested through MainActivity, so the context must be one; the download
                // starts only on grant, and a denial does nothing. From Q the MediaStore path asks
                // for nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((MainActivity) context).requestPermissions((MainActivity) context,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                181, new PermissionListener() {
                                    @Override
                                    public void onGranted(int statuscode) {
                                        setPdf(path);
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {

                                    }
                                });
                    }else {
                        setPdf(path);
                    }
                }else {
                    setPdf(path);
                }



            }
        });

    }

    private void setPdf(final String path) {

        // Every path out of this method must dismiss this dialog, or it stays up.
        MyProgressDialog.show(context, R.string.wait_message);

        String[] split = path.split("CHECK");
        String s1 = split[0];
        // Normalises the name's encoding. "My%20Notes.pdf" decodes to "My Notes.pdf", is encoded
        // as "My+Notes.pdf", and the '+' URLEncoder uses for spaces becomes %20 again. A literal
        // plus is encoded as %2B, so it is not touched.
        String s = URLEncoder.encode(URLDecoder.decode(split[1]));
        s = s.replaceAll("\\+","%20");
        // The fully decoded name is used only for the saved file, not for the URL.
        String s2 = URLDecoder.decode(path.split("CHECK")[1]);
        String[] dw = {s2};
        OutputStream fos = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            String time = String.valueOf(new Date().getTime());
            // Drops everything from the last dot and appends an underscore and the current
            // milliseconds; ".pdf" is added afterwards. So "Report.v2.docx" at time 12345 is saved
            // as "Report.v2_12345.pdf", and repeated downloads differ by their timestamp.
            if (dw[0].contains(".")) {
                dw[0] = dw[0].substring(0, dw[0].lastIndexOf("."));
                dw[0] = dw[0] +"_"+time;
            } else {
                dw[0] = dw[0] + "_" + time;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, dw[0] +".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // Places the entry in Download/Kriyo/KriyoDocuments on shared storage.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" +
                    File.separator + "KriyoDocuments");

            final Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                fos = resolver.openOutputStream(imageUri);


                // The URL is rebuilt from the untouched prefix, the marker and the re-encoded
                // name. The stream stays open for the response callback to write and close.
                makePdfDownloadRequest(s1 + "CHECK" + s, fos, imageUri);

            } catch (FileNotFoundException e) {
                MyProgressDialog.dismiss();
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
            }

        } else {
            File file = null;
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File folder = new File(file.getAbsolutePath(), "Kriyo");
            folder.mkdirs();
            File pdffolder = new File(folder.getAbsolutePath(), "KriyoDocuments");
            if (!pdffolder.exists()) {
                pdffolder.mkdirs();
            }

            String time = String.valueOf(new Date().getTime());
            if (dw[0].contains(".")) {
                dw[0] = dw[0].substring(0, dw[0].lastIndexOf("."));
                dw[0] = dw[0] +"_"+time;
            } else {
                dw[0] = dw[0] + "_" + time;
            }

            File file1 = new File(pdffolder.getAbsolutePath(), dw[0] + ".pdf");
            // A decoded name containing "../" segments or separators could point outside
            // KriyoDocuments. Any file whose canonical path leaves that folder is refused and the
            // dialog dismissed.
            if (!isInsideFolder(pdffolder, file1)) {
                MyProgressDialog.dismiss();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }
            Uri imageUri = Uri.fromFile(file1);
            imageUri = FileProvider.getUriForFile(context, "com.lorrelix.kriyoschool.fileprovider", file1);

            try {
                fos = new FileOutputStream(file1);
                makePdfDownloadRequest(s1 + "CHECK" + s, fos, imageUri);
            } catch (FileNotFoundException e) {
                MyProgressDialog.dismiss();
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
            }

        }

    }


    /**
     * The separator appended to the folder's canonical path stops a sibling such as
     * KriyoDocumentsOld from passing the prefix test. An IOException while resolving paths counts
     * as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return attachListPPdf.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView pdf_text;
        View v;

        public ViewHolder(View itemView) {
            super(itemView);
            this.pdf_text = itemView.findViewById(R.id.pdftext);
            this.v = itemView;
        }
    }

    /**
     * Sends a GET with Volley. On success, the body is copied into fos in 1024-byte chunks, the
     * streams are closed, the dialog is dismissed and imageUri is opened as a PDF. An IOException
     * while writing dismisses the dialog and shows a toast.
     */
    private void makePdfDownloadRequest(String s, final OutputStream fos, final Uri imageUri) {

        request = new InputStreamVolleyRequest(Request.Method.GET, s,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        try {
                            if (response != null) {
                                InputStream input = null;
                                input = new ByteArrayInputStream(response);
                                BufferedOutputStream output = null;
                                output = new BufferedOutputStream(fos);
                                byte data[] = new byte[1024];
                                int count;
                                try {
                                    while ((count = input.read(data)) != -1) {
                                        output.write(data, 0, count);
                                    }
                                    output.flush();
                                    // Closing the buffered stream also closes fos, so the entry or
                                    // file is complete before it is opened.
                                    output.close();
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    MyProgressDialog.dismiss();
                                    AppController.getInstance().setToast("Failed to save image");
                                    return;
                                }
                            }

                            try {
                                MyProgressDialog.dismiss();
                                FileOpen.openFile(context, imageUri, "pdf");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }



                        } catch (Exception e) {
                            MyProgressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only dismisses the dialog; no message is shown.
                MyProgressDialog.dismiss();
            }
        }, null);
        // A new request queue is built for each download, using HurlStack as its transport.
        RequestQueue queue1 = Volley.newRequestQueue(context, new HurlStack());
        queue1.add(request);
    }
}
