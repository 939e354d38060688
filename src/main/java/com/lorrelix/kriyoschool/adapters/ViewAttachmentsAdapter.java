/*
 * Shows a list of attachments as picture rows or document rows, picking the layout by whether the
 * model's type equals "image", ignoring case. Each row's label comes from one of three places: the
 * last URL segment for remote pictures, the text after "CHECK" for remote documents, or FileUtils
 * for local URIs. With no delete listener the list is read-only. Tapping a picture opens a gallery
 * fragment, and tapping a document runs setPdf, which makes a local file and its stream.
 * makePdfDownloadRequest then fetches the bytes with Volley, writes them, and opens the file. With
 * a listener, each row shows a delete icon that hands its model to that listener instead.
 */
package com.lorrelix.kriyoschool.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.lorrelix.kriyoschool.fragments.ImageExtractFragment;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.remote.FileOpen;
import com.lorrelix.kriyoschool.remote.InputStreamVolleyRequest;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.views.RoundRectCornerImageView;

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

/**
 * Adapter over a shared list of AttachModel items. It never adds or removes entries itself, so
 * whoever owns the list must notify it of changes.
 */
public class ViewAttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private ArrayList<AttachModel> attach_list;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder. Any type other
     * than "image" falls through to PDF_TYPE.
     */
    public static int IMAGE_TYPE = 0;
    public static int PDF_TYPE = 1;
    /**
     * Null means read-only mode. The holders use it to hide or show the delete icon, and
     * onBindViewHolder uses it to choose between the open handler and the delete handler.
     */
    private AttachmentsDeleteListener mListener;
    /**
     * Holds only the latest download request. Each call to makePdfDownloadRequest replaces it.
     */
    InputStreamVolleyRequest request;
    public ViewAttachmentsAdapter(Activity context,ArrayList<AttachModel> attach_list,AttachmentsDeleteListener mListener){
        this.context  = context;
        this.attach_list = attach_list;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Every view type other than IMAGE_TYPE, including unexpected ones, gets the document
        // layout.
        if(viewType == IMAGE_TYPE){
            View v = layoutInflater.inflate(R.layout.child_attach_photo_item_lay, parent, false);
            return new ImageViewHolder(v);

        }
        View v = layoutInflater.inflate(R.layout.child_attach_pdf_item_lay, parent, false);
        return new PdfViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AttachModel attachModel = this.attach_list.get(position);


        String path = attachModel.getPath();
        if(holder instanceof  ImageViewHolder){

            String photo_name = null;

            if(path.startsWith("https") || path.startsWith("http") ) {
                photo_name = path.substring(path.lastIndexOf('/') + 1);
                if(photo_name.startsWith("and_") || photo_name.startsWith("ios_")){
                    photo_name = photo_name.substring(4);
                }
            }else{
                // Non-http paths are parsed as URIs, and their display name is looked up by
                // FileUtils.
                photo_name = FileUtils.getFileName(Uri.parse(path) ,context);
            }


            if(photo_name != null)
                ((ImageViewHolder)holder).txPhotoname.setText(photo_name);
            AppController.getInstance().setImage(path, R.drawable.photos_background, ((ImageViewHolder) holder).imgPhoto);
            // In read-only mode the whole row is clickable, and the delete icon stays hidden by
            // the holder.
            if(this.mListener == null){
                ((ImageViewHolder) holder).v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the paths of all picture attachments in list order at click
                        // time. The gallery therefore gets every picture, not only the one tapped,
                        // and the tapped position is not passed on.
                        ArrayList<String> photos_url = new ArrayList<>();
                        for(AttachModel model: attach_list){
                            if(model.getType().equalsIgnoreCase("image")){
                                photos_url.add(model.getPath());
                            }
                        }
                        // Opening the gallery casts context to MainActivity, so this adapter
                        // expects to be hosted by that activity.
                        ImageExtractFragment fragment = new ImageExtractFragment();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images",photos_url);
                        fragment.setArguments(bundle);
                        ((MainActivity)context).replaceFragment(fragment);
                    }
                });
            }else {
                ((ImageViewHolder) holder).imgDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only reports the model. Removing it from the list and refreshing the
                        // adapter are left to the listener.
                        mListener.onDelete(attachModel);
                    }
                });
            }
        }else if(holder instanceof PdfViewHolder){

            String fileName;
            if(path.startsWith("https") || path.startsWith("http") ) {
                String decUrl = path.split("CHECK")[1];
                fileName = decUrl;
            }else{
                fileName = FileUtils.getFileName(Uri.parse(path) ,context);
            }
            if(fileName !=null)
                ((PdfViewHolder) holder).txPdfName.setText(fileName);
            if(this.mListener == null){
                ((PdfViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below API 29 the file is written straight into public Downloads, so on
                        // API 23 and later the storage permissions are asked for at runtime first.
                        // On API 29 and later MediaStore is used, which needs no such permission.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ((MainActivity) context).requestPermissions((MainActivity) context,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 181, new PermissionListener() {
                                            @Override
                                            public void onGranted(int statuscode) {
                                                setPdf(path);
                                            }
                                            @Override
                                            public void onDenied(List<String> deniedPermissions) {

                                            }
                                        });
                            } else {
                                // Before API 23 storage permissions are granted at install time,
                                // so the download starts directly.
                                setPdf(path);
                            }
                        }else{
                            setPdf(path);
                        }
                    }
                });

            }else {
                ((PdfViewHolder) holder).imgDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDelete(attachModel);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.attach_list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decides the layout per position. This must agree with the type check in the gallery
        // click handler, which also compares against "image".
        if(this.attach_list.get(position).getType().equalsIgnoreCase("image")){
            return IMAGE_TYPE;
        }else {
            return PDF_TYPE;
        }
    }



    /**
     * Holder for picture rows. The delete icon's visibility is fixed once here from mListener, so
     * a holder reflects the mode that was in force when it was created.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        RoundRectCornerImageView imgPhoto;
        ImageView imgDel;
        TextView txPhotoname;
        View v;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPhoto = (RoundRectCornerImageView) itemView.findViewById(R.id.pic);
            imgDel = (ImageView)itemView.findViewById(R.id.img_delete);
            txPhotoname = (TextView) itemView.findViewById(R.id.pic_name);
            if(ViewAttachmentsAdapter.this.mListener == null) {
                imgDel.setVisibility(View.GONE);
            }else {
                imgDel.setVisibility(View.VISIBLE);
            }
            this.v = itemView;
        }

    }

    /**
     * Holder for document rows. The row's label and its delete icon follow the same read-only rule
     * as picture rows.
     */
    public class PdfViewHolder extends RecyclerView.ViewHolder {

        private TextView txPdfName;
        private ImageView imgDel;
        View v;

        public PdfViewHolder(@NonNull View itemView) {
            super(itemView);
            txPdfName = (TextView)itemView.findViewById(R.id.pdf_name);
            imgDel = (ImageView)itemView.findViewById(R.id.img_delete);
            this.v = itemView;
            if(ViewAttachmentsAdapter.this.mListener == null){
                imgDel.setVisibility(View.GONE);
            }else{
                imgDel.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Downloads the document named in path and opens it. path must contain "CHECK": the part
     * before it is the request base and the part after it is the file path. A progress dialog is
     * shown here, and the callbacks in makePdfDownloadRequest dismiss it.
     */
    private void setPdf(final String path){
        MyProgressDialog.show(context,R.string.wait_message);
        String split[] = path.split("CHECK");
        // Decodes first so that already-encoded text is not encoded twice, then encodes again.
        // URLEncoder writes spaces as "+", which are changed to "%20". For example, "docs/a b.pdf"
        // becomes "docs%2Fa%20b.pdf", since '/' is encoded too.
        String encodedUrl = URLEncoder.encode(URLDecoder.decode(split[1])).replaceAll("\\+", "%20");

        // This is the bare file name used for the saved copy. For example, "docs/a%20b.pdf"
        // decodes to "docs/a b.pdf", and its name is "a b.pdf".
        String decUrl = new File(URLDecoder.decode(path.split("CHECK")[1])).getName();

        final OutputStream[] fos = {null};


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The current time in milliseconds is appended so that repeated downloads of the same
            // file get distinct names.
            String millis = String.valueOf(new Date().getTime());

            String decUrlEdt = "";
            // Anything from the last dot onward is dropped, and ".pdf" is always added below. For
            // example, "a b.pdf" becomes "a b_<millis>.pdf", and "notes" becomes
            // "notes_<millis>.pdf".
            if (decUrl.contains(".")) {
                decUrlEdt = decUrl.substring(0, decUrl.lastIndexOf("."));
                decUrlEdt = decUrlEdt + "_" + millis;
            } else {
                decUrlEdt = decUrl + "_" + millis;
            }

            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, decUrlEdt + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // Stored under a nested folder inside the public Downloads collection.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoDocuments");
            // This content URI is both the write target and the URI later handed to FileOpen.
            Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try {
                fos[0] = resolver.openOutputStream(imageUri);
                // Rebuilds the request URL from the original base, "CHECK", and the re-encoded
                // path.
                makePdfDownloadRequest(split[0]+"CHECK"+encodedUrl, fos[0],imageUri);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
            }

        }else {
            // The legacy branch writes a real file, which relies on the storage permission
            // requested in onBindViewHolder.
            File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File kriyoFolder = new File(downloadFolder.getAbsolutePath(), "Kriyo");
            kriyoFolder.mkdirs();

            File kriyoDocsFolder = new File(kriyoFolder.getAbsolutePath(), "KriyoDocuments");
            // mkdirs above already created the parent folder. This creates the inner documents
            // folder only when it is missing.
            if (!kriyoDocsFolder.exists()) {
                kriyoDocsFolder.mkdirs();
            }

            String millis = String.valueOf(new Date().getTime());

            String decUrlEdt = "";
            if (decUrl.contains(".")) {
                decUrlEdt = decUrl.substring(0, decUrl.lastIndexOf("."));
                decUrlEdt = decUrlEdt + "_" + millis;
            } else {
                decUrlEdt = decUrl + "_" + millis;
            }

            File pdf_file = new File(kriyoDocsFolder.getAbsolutePath(), decUrlEdt + ".pdf");
            Uri pdf_path = Uri.fromFile(pdf_file);

            // A FileProvider content URI lets the viewing app read the file. The authority string
            // must match a provider declared in the manifest, otherwise getUriForFile throws.
            Uri pdf_uri = FileProvider.getUriForFile(context, "com.lorrelix.kriyoschool.fileprovider", pdf_file);


            try {
                // Opening the stream before the request starts means a missing folder fails here
                // with a toast, before any network work.
                fos[0] = new FileOutputStream(pdf_file);
                makePdfDownloadRequest(split[0]+"CHECK"+encodedUrl, fos[0],pdf_uri);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
            }

        }
    }
    /**
     * imgName is the full request URL. fout receives the response body, and pdf_uri is opened once
     * writing ends. The stream is closed here only when the write succeeds.
     */
    private void makePdfDownloadRequest(String imgName , OutputStream fout, Uri pdf_uri) {

        final OutputStream fos = fout;
        request = new InputStreamVolleyRequest(Request.Method.GET, imgName,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        try {
                            // With a null body nothing is written, but the code still goes on to
                            // open the file.
                            if (response!=null) {
                                try {
                                    InputStream input = new ByteArrayInputStream(response);
                                    // Copies the bytes in 1024-byte chunks. Closing the buffered
                                    // stream also closes the wrapped fout.
                                    BufferedOutputStream output = new BufferedOutputStream(fos);
                                    byte[] buffer = new byte[1024];
                                    int bytesRead = 0;
                                    while ((bytesRead = input.read(buffer)) != -1) {
                                        output.write(buffer,0,bytesRead);
                                    }
                                    output.flush();
                                    output.close();
                                    input.close();
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                // The dialog is dismissed before the viewer is launched, so it is
                                // not left over the opened document.
                                MyProgressDialog.dismiss();
                                FileOpen.openFile(context,pdf_uri,"pdf");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            // Any other failure while writing or opening still clears the progress
                            // dialog.
                            MyProgressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is dismissed, and no message is shown.
                MyProgressDialog.dismiss();
            }
        }, null);

        //Getting the requestqueue
        RequestQueue mRequestQueue = Volley.newRequestQueue(context,new HurlStack());
        //Adding our request to the queue
        mRequestQueue.add(request);
    }

}
