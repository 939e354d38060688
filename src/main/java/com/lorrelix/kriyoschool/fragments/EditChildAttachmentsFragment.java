/*
 * Screen for editing a child's attachment list: photos and PDFs already saved on the server can be
 * removed, and new ones can be added from the camera, a gallery picker or the document picker, up
 * to five of each. The kept server entries and the new local picks are tracked in separate lists,
 * which the adapter's delete callback and the activity results keep in step with the shown list.
 * On save, new files are first uploaded to S3 through TransferUtility, with a shared countdown
 * that calls postActivityData once every upload has completed, failed or been skipped. The full
 * list is then sent with a PUT request, and only after the server reports success are removed
 * remote files deleted from S3.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ViewAttachmentsAdapter;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Volley result callback (IResult) and as the attachment chooser callback
 * (SelectAttachmentsType), so network replies and picker choices both arrive in this fragment.
 */
public class EditChildAttachmentsFragment extends Fragment implements IResult, SelectAttachmentsType {

    /**
     * Shown instead of the grid when attachmentsList is empty; setAttachments switches between the
     * two.
     */
    private LinearLayout emptyContentLay;
    private TextView emptyText2;
    private RecyclerView attachView;
    private FloatingActionButton fabAdd;
    private Button btnSave;

    private String childID, childName;
    Shared sp;
    Userdata userdata;

    Uri myUri;
    private ViewAttachmentsAdapter childAttachmentsAdapter;
    String image;
    /**
     * Everything shown in the grid, server entries and new local picks mixed; the adapter holds
     * this same list object, so it must be changed in place and never replaced.
     */
    private ArrayList<AttachModel> attachmentsList = new ArrayList<>();
    /**
     * Local picks not yet uploaded; their paths are file paths or content URIs, not web URLs.
     */
    private ArrayList<AttachModel> newImagesList = new ArrayList<>();
    private ArrayList<AttachModel> newPdfsList = new ArrayList<>();
    /**
     * Attachments that came from the server and are still kept; they are sent back as they are in
     * postActivityData.
     */
    private ArrayList<AttachModel> dataBaseImagesList = new ArrayList<>();
    private ArrayList<AttachModel> dataBasePdfsList = new ArrayList<>();
    /**
     * Web URLs of server attachments the user removed; their S3 objects are deleted only after a
     * successful save.
     */
    private ArrayList<Uri> deleteFilesList = new ArrayList<>();

    /**
     * Bucket strings for the current upload; the transfer listener compares against them to tell
     * image uploads from PDF uploads.
     */
    private String bNameImages, bNamePdfs;
    private TransferUtility transferUtility;
    AmazonS3Client s3;
    /**
     * isPostData counts uploads still outstanding and reaching zero triggers the post; finalImages
     * is the total used to split the progress bar.
     */
    private int isPostData, finalImages;
    Userdata.Details currentSchool;
    /**
     * Temporary compressed image files, deleted once all uploads have finished.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * One entry per upload that completed, holding its S3 resource URL and type; appended to the
     * posted list.
     */
    ArrayList<AttachModel> s3UriList = new ArrayList<>();
    /**
     * Scratch reference reused by many methods and by transfer callbacks; it is reassigned before
     * each use and holds no lasting state.
     */
    private AttachModel attachModel;
    AWSUtility awsUtility = new AWSUtility();
    /**
     * Horizontal upload dialog made by showDialog; separate from MyProgressDialog, which covers
     * the whole save request.
     */
    private ProgressDialog downloadProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Splits the passed attachments by type: exactly "image" goes to the image list and any
        // other type to the PDF list. The S3 client and TransferUtility are built here so uploads
        // and deletes can use them later.
        super.onCreate(savedInstanceState);
        sp = new Shared();
        Bundle bundle = getArguments();
        if(bundle != null){
            childID = bundle.getString("childID");
            childName = bundle.getString("childName");
            ArrayList<AttachModel> dataList = bundle.getParcelableArrayList("attachments");
            attachmentsList.clear();
            if(dataList != null && dataList.size() > 0){
                attachmentsList.addAll(dataList);
                for( AttachModel attachModel : dataList) {
                    if(attachModel.getType().equals("image")){
                        dataBaseImagesList.add(attachModel);
                    }
                    else
                        dataBasePdfsList.add(attachModel);
                }
            }
        }
        s3UriList.clear();
        s3 = awsUtility.credentialsProvider(getActivity());
        // TransferUtility gets the application context, not the activity, to build its client.
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_child_attachments_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // User data supplies the request token; the current school supplies the school id used in
        // bucket paths and the URL, and the id sent as teacherid.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        if(getActivity() != null){
            // Locks the screen to portrait, sets the toolbar title, hides the toolbar icons and
            // locks the drawer; each needs the host to be MainActivity.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            Toolbar toolbar = ((MainActivity)getActivity()).toolbar;
            ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
            final TextView centerTitle = toolbar.findViewById(R.id.center_title);
            centerTitle.setText("Edit Attachments");
            ((MainActivity)getActivity()).lockDrawer();
        }

        initView(view);
        setAttachments();

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the attachment type chooser with this fragment as callback, so a choice
                // lands in pickFromCamera, pickFromGallery or pickFromPdf.
                new SelectAttachmentsClass().setViewAt(getActivity(), view, 2,  EditChildAttachmentsFragment.this);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs at least one attachment in any of the four lists. With new local
                // files the upload runs first and posts when it is done; otherwise the kept server
                // list is posted at once. The wait dialog shown here is dismissed in
                // notifySuccess, notifyError or the offline branch of postActivityData.
                if(dataBaseImagesList.size() > 0 || dataBasePdfsList.size() > 0 || newImagesList.size() > 0 || newPdfsList.size() > 0){
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    if(newImagesList.size()>0 || newPdfsList.size()>0){
                        sendImagedataToS3();
                    }else {
                        postActivityData();
                    }
                }else {
                    AppController.getInstance().setToast("Select atleast one attachment");
                }
            }
        });
    }

    private void initView(View view) {
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText2 = view.findViewById(R.id.text_2);

        attachView = view.findViewById(R.id.attach_view);
        fabAdd = view.findViewById(R.id.fabAdd);
        btnSave = view.findViewById(R.id.button_save);

        String attachText = "To add attachments, Click on <font color='#ff4181'>'+'</font> button in the bottom right corner of this screen";
        // Html.fromHtml renders the font tag, so the plus sign shows in its own color.
        emptyText2.setText(Html.fromHtml(attachText));

        attachView.setHasFixedSize(true);

        // The delete callback decides where an item came from by its path: a path starting with
        // "http" is a saved server file, queued in deleteFilesList and removed from the server
        // lists; any other path is a local pick and is only dropped from the new lists. In both
        // cases it leaves the shown list too.
        childAttachmentsAdapter = new ViewAttachmentsAdapter(getActivity(), attachmentsList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if(attachModel != null){
                    if(attachModel.getPath().startsWith("https") || attachModel.getPath().startsWith("http")){
                        deleteFilesList.add(Uri.parse(attachModel.getPath()));
                        if(attachModel.getType().equalsIgnoreCase("image"))
                            dataBaseImagesList.remove(attachModel);
                        else
                            dataBasePdfsList.remove(attachModel);
                    }else {
                        if(attachModel.getType().equalsIgnoreCase("image"))
                            newImagesList.remove(attachModel);
                        else
                            newPdfsList.remove(attachModel);
                    }
                    attachmentsList.remove(attachModel);
                    childAttachmentsAdapter.notifyDataSetChanged();
                }
            }
        });
        // Attachments are shown in a two-column grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        attachView.setLayoutManager(layoutManager);
        attachView.setAdapter(childAttachmentsAdapter);
        childAttachmentsAdapter.notifyDataSetChanged();
    }

    private void setAttachments(){
        // Called after each change to attachmentsList that adds items, so the empty hint and the
        // grid never both show.
        if(attachmentsList.size() > 0){
            attachView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        }else {
            attachView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    private void sendImagedataToS3() {
        // Resets the upload state from any earlier save. Both counters start at the number of new
        // files; for example, 2 photos and 1 PDF give isPostData = 3 and finalImages = 3.
        compressfilesList.clear();
        s3UriList.clear();
        isPostData = newImagesList.size() + newPdfsList.size();
        finalImages = newImagesList.size() + newPdfsList.size();
        int mark = 0;
        if(newImagesList.size()>0){
            // Images and PDFs go to different bucket paths under the current school id.
            bNameImages = "lssplprod/" + currentSchool.getSchoolid() + "/Activities/Images";
            for (int i = 0; i < newImagesList.size(); i++) {
                attachModel = newImagesList.get(i);
                FileUtils fileUtils = new FileUtils(getActivity());
                if (attachModel.getPath() != null) {
                    // Each image is compressed to at most 1200 by 1200 before upload; a null
                    // result means the file is skipped instead of uploaded.
                    String filePath = fileUtils.compressImage(attachModel.getPath(), 1200, 1200);
                    if (filePath != null) {
                        Uri uri = Uri.parse(attachModel.getPath());
                        String filename = uri.getLastPathSegment();
                        // The object key is made from the current millisecond time and the list
                        // position, so uploads started in the same millisecond get different keys.
                        String objKeyImages = "and_" + new Date().getTime() + "_" + i + ".jpg";
                        File fileToUpload = new File(filePath);
                        TransferObserver observer = transferUtility.upload(bNameImages, objKeyImages, fileToUpload);
                        // mark is zero only before the first upload starts, so the progress dialog
                        // is created once, at the first upload, and set to 1.
                        if (mark == 0) {
                            mark++;
                            showDialog();
                            onProgressUpdate(1);
                        }
                        // The compressed copy is kept so it can be deleted after every upload has
                        // finished.
                        compressfilesList.add(fileToUpload);
                        mark++;
                        transferObserverListener(observer, bNameImages, objKeyImages, mark);
                    } else {
                        // A skipped image still counts as finished. If it is the last outstanding
                        // file, this branch does the same cleanup and post as the transfer
                        // listener, so the save does not wait forever.
                        finalImages --;
                        isPostData--;
                        if (isPostData == 0) {
                            if (getActivity() != null) {
                                if (downloadProgress != null && downloadProgress.isShowing())
                                    downloadProgress.dismiss();
                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    compressfilesList.get(j).delete();
                                }
                                if (getActivity() != null) {
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    }
                }
            }
        }
        if(newPdfsList.size()>0){
            bNamePdfs = "lssplprod/" + currentSchool.getSchoolid() + "/Activities/Pdfs";
            for (int i = 0; i < newPdfsList.size(); i++) {
                attachModel = newPdfsList.get(i);
                // FileUtils.getTempFile yields a File to upload for the picked PDF URI; null means
                // the PDF is skipped.
                File pdfFile = FileUtils.getTempFile(getContext(), attachModel.getPath());
                if (pdfFile != null) {
                    // The PDF key joins the current millisecond time, a fixed marker and the
                    // file's own name.
                    String keyPdf = "and_" + new Date().getTime() + "CHECK" + pdfFile.getName();
                    TransferObserver observerPdf = transferUtility.upload(bNamePdfs, keyPdf, pdfFile);
                    if (mark == 0) {
                        mark++;
                        showDialog();
                        onProgressUpdate(1);
                    }
                    mark++;
                    transferObserverListener(observerPdf, bNamePdfs, keyPdf, mark);
                } else {
                    // A skipped PDF counts as finished; when it is the last outstanding file, the
                    // temp images are cleaned up and the list is posted.
                    isPostData--;
                    if (isPostData == 0) {
                        finalImages --;
                        if (getActivity() != null) {
                            if (downloadProgress != null && downloadProgress.isShowing())
                                downloadProgress.dismiss();
                            for (int j = 0; j < compressfilesList.size(); j++) {
                                compressfilesList.get(j).delete();
                            }
                            if (getActivity() != null) {
                                AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                postActivityData();
                            }
                        }
                    }
                }
            }
        }
    }

    private void postActivityData(){
        // The body is {"teacherid": id, "attachments": [{"type", "path"}, ...]} with kept server
        // images first, then kept server PDFs, then the URLs of files uploaded in this save. Files
        // whose upload failed or was skipped are not in s3UriList, so they are left out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("teacherid", currentSchool.get_id());
            JSONArray jsonArray = new JSONArray();
            if (dataBaseImagesList.size() > 0){
                for (int i = 0; i < dataBaseImagesList.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("type", dataBaseImagesList.get(i).getType());
                    obj.put("path", dataBaseImagesList.get(i).getPath());
                    jsonArray.put(obj);
                }
            }
            if (dataBasePdfsList.size() > 0){
                for (int i = 0; i < dataBasePdfsList.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("type", dataBasePdfsList.get(i).getType());
                    obj.put("path", dataBasePdfsList.get(i).getPath());
                    jsonArray.put(obj);
                }
            }
            if(s3UriList.size() > 0){
                for(int i=0; i<s3UriList.size(); i++){
                    JSONObject obj = new JSONObject();
                    obj.put("type", s3UriList.get(i).getType());
                    obj.put("path", s3UriList.get(i).getPath());
                    jsonArray.put(obj);
                }
            }
            jsonObject.put("attachments", jsonArray);
            // The whole list is sent with a PUT to the child attachments endpoint, with school id
            // and child id in the path. The "updateAttach" tag routes the reply to notifySuccess
            // or notifyError.
            if (AppController.getInstance().haveNetworkConnection()) {
                String url = "https://api.schoolapp.example/Prod/api/Update_Child_Profile_Attachments/" + currentSchool.getSchoolid() + "/" + childID;
                new VolleyService(this).tokenBase(Request.Method.PUT, url, jsonObject, "updateAttach", userdata.getToken());
            } else {
                // When offline the wait dialog is closed here, since no Volley callback will come
                // to do it.
                MyProgressDialog.dismiss();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifySuccess(String tag, Object obj) {
        // The wait dialog is dismissed before anything else, whatever the tag or status.
        MyProgressDialog.dismiss();
        if(tag.equals("updateAttach")){
            JSONObject object = (JSONObject) obj;
            try {
                boolean status = object.getBoolean("status");
                // Remote files are deleted from S3 only after the server accepts the new list.
                // When status is false, nothing else happens and the screen stays open.
                if(status){
                    deleteDataFromS3();
                    AppController.getInstance().setToast("Child Attachments are updated successfully");
                    if (getActivity() != null)
                        ((MainActivity)getActivity()).safelyPopUpTransact("updateChildAttach");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String tag, VolleyError error) {
        MyProgressDialog.dismiss();
        // Network errors show the activity's snackbar. Server errors read the JSON body's
        // "message": status 498 calls the activity's logout, and other codes show the message as a
        // toast. Other error types and unreadable bodies only close the dialog.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String errorR = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject object = new JSONObject(errorR);
                String message = object.getString("message");
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Counts shown attachments whose type is exactly "pdf"; pickFromPdf uses it to enforce the
     * five-PDF limit.
     */
    private int getPdfsCount() {
        int pdfCount = 0;
        for (AttachModel attachModel: attachmentsList) {
            if(attachModel.getType().equals("pdf"))
                pdfCount = pdfCount + 1;
        }
        return pdfCount;
    }

    /**
     * Counts shown attachments whose type is exactly "image", server and new together; the camera
     * and gallery pickers stop at five.
     */
    private int getPhotosCount() {
        int imageCount = 0;
        for (AttachModel attachModel: attachmentsList) {
            if(attachModel.getType().equals("image"))
                imageCount = imageCount + 1;
        }
        return imageCount;
    }

    /**
     * Kept in fields because the camera result comes back in onActivityResult, which needs the
     * output URI (Android Q and later) or path (earlier) chosen here.
     */
    private Uri mCapturedImageURI;
    private String cameraOutputPath;
    @Override
    public void pickFromCamera() {
        // From Android Q on, the photo target is a new MediaStore Downloads entry whose content
        // URI goes to the camera, and the file path is resolved later in onActivityResult. Before
        // Q, a file in public Downloads subfolders is created, its absolute path saved at once,
        // and it is shared through the FileProvider. Both use request code 0 and name the file
        // with the current millisecond time.
        if(getPhotosCount() < 5){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File videoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                String saveFolderName = "Kriyo", saveFolderImages = "KriyoImages", ImgName = "K_Img_" + new Date().getTime() + ".jpg";
                File folder = new File(videoDirectory.getAbsolutePath(), saveFolderName);
                // mkdirs creates any missing parent folders, so the subfolder exists before the
                // file path is built.
                folder.mkdirs();
                File folderImage = new File(folder.getAbsolutePath(), saveFolderImages);
                if (!folderImage.exists()) {
                    folderImage.mkdirs();
                }
                File file = new File(folderImage, ImgName);
                cameraOutputPath = file.getAbsolutePath();

                // The FileProvider URI plus the write-grant flag let the camera app write into
                // this app's file.
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(cameraIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Gallery selection state passed to and returned by the picker: a key mapped to the selected
     * paths. Camera shots are added under one fixed key, so the picker shows them as already
     * chosen.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    @Override
    public void pickFromGallery() {
        if(getPhotosCount() < 5){
            // Before reopening the picker, drops from the map each path no longer among the new
            // images, for example one removed in the grid. The inner loop walks a copy so the live
            // list can shrink during the walk. Keys left with no paths are gathered and removed
            // after the loop so the map is not changed while it is being walked. With no new
            // images the whole map is cleared.
            if(newImagesList.size() != 0){
                // Drop gallery selections that are no longer among the new images
                ArrayList<String> deleteAl = new ArrayList<String>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList alItems = new ArrayList<>();
                    alItems.addAll(entry.getValue());
                    for(int i=0; i<alItems.size(); i++){
                        boolean haveData = false;
                        for(int j=0; j<newImagesList.size(); j++){
                            if(alItems.get(i).equals(newImagesList.get(j).getPath())){
                                haveData = true;
                                break;
                            }
                        }
                        if(!haveData) {
                            entry.getValue().remove(alItems.get(i));
                            if (entry.getValue().size() == 0)
                                deleteAl.add(entry.getKey());
                        }
                    }
                }
                if(deleteAl.size() > 0){
                    for (String key : deleteAl) {
                        selGalleryMap.remove(key);
                    }
                }
            }else {
                if(!selGalleryMap.isEmpty())
                    selGalleryMap.clear();
            }
            // Opens the multi-image picker by action name with request code 1. It receives the
            // current selection, a limit of 5 and the count of kept server images, so that count
            // can be set against the limit.
            Intent galleryIntent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            galleryIntent.putExtra("selMap", selGalleryMap);
            galleryIntent.putExtra("maxLimit", 5);
            galleryIntent.putExtra("alSelCount", dataBaseImagesList.size());
            try {
                startActivityForResult(galleryIntent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Audio and video choices do nothing on this screen.
     */
    @Override
    public void pickFromAudio() {

    }

    @Override
    public void recordAudio() {

    }

    @Override
    public void pickFromPdf() {
        // Opens the system document picker for PDFs, local files only, with request code 2; a
        // toast shows when no app can handle it.
        if(getPdfsCount() < 5){
            Intent gpdfIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            gpdfIntent.setType("application/pdf");
            gpdfIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            gpdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityForResult(gpdfIntent, 2);
            }catch (ActivityNotFoundException e){
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        }else {
            AppController.getInstance().setToast("Maximum limit is 5 PDFs");
        }
    }

    @Override
    public void pickVideoFromGallery() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return early, so the branches below assume data was returned.
        if(resultCode == Activity.RESULT_CANCELED)
            return;
        if (requestCode == 2) {
            Uri uri = data.getData();
            if(uri != null){
                int flags = data.getFlags();
                // Only the read and write bits that the picker actually granted are kept, and made
                // persistent, so the URI can still be opened when the upload happens later.
                int takeFlags = (flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(uri.toString());
                attachmentsList.add(attachModel);
                newPdfsList.add(attachModel);

                setAttachments();
                childAttachmentsAdapter.notifyDataSetChanged();

            }
        }else if (requestCode == 1){
            // The gallery result is the whole new-image selection, not an addition. All images
            // leave the shown list, kept server images are put back, and every returned path is
            // added as a new image. For example, [server image A, PDF P, new image N] with result
            // paths N and M becomes [P, A, N, M].
            deleteImagesFromList();
            newImagesList.clear();
            attachmentsList.addAll(dataBaseImagesList);
            selGalleryMap.clear();
            selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
            if(!selGalleryMap.isEmpty()){
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> pathsList = entry.getValue();
                    for (int i = 0; i < pathsList.size(); i++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(pathsList.get(i));
                        attachmentsList.add(attachModel);
                        newImagesList.add(attachModel);
                    }
                }
            }
            setAttachments();
            childAttachmentsAdapter.notifyDataSetChanged();
        }else if (requestCode == 0) {
            // On Android Q and later, the file path is found only now, from the MediaStore URI
            // made in pickFromCamera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }
            if(cameraOutputPath != null){
                // The shot is scanned so it becomes visible to media apps, then added to the
                // selection map so the next gallery pick keeps it chosen.
                scanFile(cameraOutputPath);
                if(selGalleryMap.isEmpty()){
                    ArrayList<String> pathsList = new ArrayList<>();
                    pathsList.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", pathsList);
                }else {
                    if(selGalleryMap.containsKey("KriyoImages")){
                        selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                    }else {
                        ArrayList<String> pathsList = new ArrayList<>();
                        pathsList.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", pathsList);
                    }
                }
                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);
                attachmentsList.add(attachModel);
                newImagesList.add(attachModel);
                setAttachments();
                childAttachmentsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void deleteImagesFromList() {
        // Walks a copy so that removing from attachmentsList does not shift the indexes being
        // walked; each entry typed "image" (any case) is removed.
        ArrayList<AttachModel> tempList = new ArrayList<>();
        tempList.addAll(attachmentsList);
        for (int i=0; i<tempList.size(); i++){
            if(tempList.get(i).getType().equalsIgnoreCase("image")){
                attachmentsList.remove(tempList.get(i));
            }
        }
    }

    private void showDialog() {
        if (getActivity() != null) {
            // Determinate dialog from 0 to 100. It cannot be cancelled, and
            // setProgressNumberFormat(null) hides the count text under the bar. It is shown only
            // if the activity is not finishing.
            downloadProgress = new ProgressDialog(getActivity());
            downloadProgress.setMessage("Uploading");
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgress.setProgressNumberFormat(null);
            downloadProgress.setCancelable(false);
            if (!getActivity().isFinishing())
                downloadProgress.show();
        }
    }

    /**
     * Does nothing before showDialog has made the dialog.
     */
    private void onProgressUpdate(int progress) {
        if (downloadProgress != null)
            downloadProgress.setProgress(progress);
    }

    /**
     * key is the bucket string of the upload and typeKey its object key; comparing key with
     * bNameImages or bNamePdfs picks the attachment type. On completion, error or skip each upload
     * decrements isPostData once; the callback that brings it to zero closes the dialog, deletes
     * the compressed files and posts.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final String typeKey, final int sended) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    if (key.equals(bNameImages)) {
                        // The S3 resource URL of the finished object becomes the attachment path
                        // sent to the server.
                        image = s3.getResourceUrl(bNameImages, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("image");
                            s3UriList.add(attachModel);
                            // Progress moves in equal steps per finished file, with integer
                            // division: 3 files give 100/3 = 33, so 2 done shows 66.
                            onProgressUpdate(100/finalImages * s3UriList.size());
                            isPostData--;
                            if (isPostData==0 && getActivity() != null) {
                                if (downloadProgress != null && downloadProgress.isShowing())
                                    downloadProgress.dismiss();
                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    compressfilesList.get(j).delete();
                                }
                                AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                postActivityData();
                            }
                        }
                    }else if (key.equals(bNamePdfs)){
                        image = s3.getResourceUrl(bNamePdfs, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("pdf");
                            s3UriList.add(attachModel);
                            onProgressUpdate(100/finalImages * s3UriList.size());
                            isPostData--;
                            if (isPostData==0) {
                                if (downloadProgress != null && downloadProgress.isShowing())
                                    downloadProgress.dismiss();

                                for (int j = 0; j < compressfilesList.size(); j++) {
                                    compressfilesList.get(j).delete();
                                }
                                if (getActivity() != null) {
                                    AppController.getInstance().setToast(s3UriList.size() + " files uploaded");
                                    postActivityData();
                                }
                            }
                        }
                    }
                }
            }

            // Draws finished files as whole steps plus the share of the current file within what
            // is left. With 2 files, 1 done and the current file half sent: sliced = 50, file =
            // 0.5 * 50 = 25, shown = 75.
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if(bytesTotal != 0){
                    int slicedProgress = 100/finalImages * s3UriList.size();
                    int fileProgress = (int) ((float) bytesCurrent / bytesTotal * (100 - slicedProgress));
                    int pVal = fileProgress + slicedProgress;
                    if (fileProgress != 100)
                        onProgressUpdate(pVal);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload counts as finished but adds nothing to s3UriList, so the post
                // still goes out once the others end, without that file.
                isPostData--;
                if (isPostData==0 && getActivity() != null) {
                    if (downloadProgress != null && downloadProgress.isShowing())
                        downloadProgress.dismiss();

                    for (int j = 0; j < compressfilesList.size(); j++) {
                        compressfilesList.get(j).delete();
                    }
                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                    postActivityData();
                }
            }
        });
    }

    private void deleteDataFromS3() {
        // Each stored URL path is split into bucket and key: the leading slash is dropped,
        // everything before the last slash is the bucket and the rest is the key. For example,
        // "/a/b/c.jpg" gives bucket "a/b" and key "c.jpg".
        if(deleteFilesList != null && deleteFilesList.size() > 0) {
            // The deletes are blocking network calls, so they run on a background thread, over a
            // copy of the list.
            final ArrayList<Uri> files = new ArrayList<>(deleteFilesList);
            new Thread(() -> {
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).getPath() != null && !files.get(i).getPath().isEmpty()) {
                        String path = files.get(i).getPath().substring(1, files.get(i).getPath().length());
                        String bName = path.substring(0, path.lastIndexOf('/'));
                        String objKey = path.substring(path.lastIndexOf('/') + 1);
                        try {
                            s3.deleteObject(bName, objKey);
                        } catch (AmazonServiceException e) {
                            // A failed delete is only printed; the loop goes on with the other
                            // files.
                            System.err.println(e.getErrorMessage());
                        } catch (AmazonClientException e) {
                            System.err.println(e.getMessage());
                        }
                    }
                }
            }).start();
            // The list is cleared at once, while the thread still works on its own copy.
            deleteFilesList.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the upload dialog if it is still showing when the view goes away.
        if (downloadProgress != null && downloadProgress.isShowing())
            downloadProgress.dismiss();
    }

    /**
     * Asks the media scanner to index the new photo so gallery apps can list it; the completion
     * callback does nothing.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }
}
