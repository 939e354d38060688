/*
 * Compresses a stored post's image attachments, uploads every attachment still lacking an S3 URL
 * through TransferUtility, and then sends the post, with the resulting URLs, to the activity API,
 * updating one notification throughout. The constructor runs the whole chain: it compresses the
 * images, saves the record, then calls startUpload or goes straight to postApi. Upload callbacks
 * share the counters with uploadImages. The request goes out once totalFilesProcessed reaches
 * totalAttachments. The record is saved after compression and after each finished upload, so a
 * later run skips the work already done. notifySuccess deletes the record, and notifyError reports
 * the failure on the notification.
 */
package com.lorrelix.kriyoschool.filesUploadTasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.NewAttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService reports back through notifySuccess and notifyError,
 * keyed by the request type string ("addAct" or "logout").
 */
public class CompressAndUploadWork implements IResult {

    private ArrayList<NewAttachModel> attachList = new ArrayList<>();

    AWSUtility awsUtility = new AWSUtility();
    private AmazonS3Client s3;
    private TransferUtility transferUtility;
    /**
     * totalAttachments counts every attachment. totalFilesProcessed counts attachments that are
     * finished, whether they succeeded, failed or had no file. totalFilesUploaded counts successes
     * plus attachments that already had a URL. totalFilesHaveToUpload is the size of the pending
     * list.
     */
    private int totalFilesUploaded = 0, totalFilesProcessed = 0, totalAttachments = 0, totalFilesHaveToUpload = 0;

    private Context context;
    DatabasePostDB databasePostDB;
    private NotificationCompat.Builder notiBuilder;
    private Notification notification;
    DatabasePostModel databasePostModel;


    /**
     * Compression runs on the calling thread before the constructor returns, but the S3 transfers
     * finish later through listener callbacks.
     */
    public CompressAndUploadWork(DatabasePostModel databasePostModel, Context context, NotificationCompat.Builder notiBuilder) {
        this.context = context;
        this.databasePostModel = databasePostModel;
        this.notiBuilder = notiBuilder;
        s3 = awsUtility.credentialsProvider(context);
        databasePostDB = DatabasePostDB.getInstance(context);
        transferUtility = TransferUtility.builder().s3Client(s3).context(context).build();
        notification = notiBuilder.build();
        // A percentage of -1 tells updateNotification to show no progress bar.
        updateNotification("Processing Files", -1);
        if (databasePostModel.getAttachments().size() > 0) {
            totalAttachments = databasePostModel.getAttachments().size();
            for (int i = 0; i < databasePostModel.getAttachments().size(); i++) {
                NewAttachModel attachModel = databasePostModel.getAttachments().get(i);
                if (attachModel.getType().equals("image")) {
                    // An image that already has a compressed path from an earlier run is not
                    // compressed again.
                    if (attachModel.getComressedPath() == null) {
                        //compress
                        FileUtils fileUtils = new FileUtils(context);
                        String compressedImagePath = fileUtils.compressImage(attachModel.getPath(), 1200, 1200);
                        attachModel.setComressedPath(compressedImagePath);
                        databasePostModel.getAttachments().set(i, attachModel);
                    }
                }
            }
            // The compressed paths are saved before any upload starts, so a later run reuses them.
            databasePostDB.databasePostDuo().updateRecord(databasePostModel);
            startUpload();
        } else {
            postApi();
        }

    }

    /**
     * Builds the pending list from attachments with no S3 URL. Images are added only if they have
     * a compressed path, while other types are added as they are.
     */
    private void startUpload() {
        ArrayList<NewAttachModel> attach_List = new ArrayList<>();

        for (int i = 0; i < databasePostModel.getAttachments().size(); i++) {
            NewAttachModel attachModel = databasePostModel.getAttachments().get(i);
            if (attachModel.getS3Url() == null) {
                if (!attachModel.getType().equals("image")) {
                    attach_List.add(attachModel);
                } else if (attachModel.getComressedPath() != null) {
                    attach_List.add(attachModel);
                }
            }
        }
        totalFilesHaveToUpload = attach_List.size();
        // When nothing is pending, for example because every attachment was uploaded in an earlier
        // run, the post is sent at once.
        if (attach_List.size() == 0) {
            postApi();
        } else {
            // Attachments left out of the list start as both processed and uploaded. With 5
            // attachments of which 2 already have URLs, 3 are pending and both counters start at
            // 2, so the post goes out when the count reaches 5.
            totalFilesProcessed = totalAttachments - attach_List.size();
            totalFilesUploaded = totalAttachments - attach_List.size();
            uploadImages(attach_List);
        }
    }

    /**
     * Starts one asynchronous transfer for each pending attachment and picks the file and key by
     * type. A pdf or audio attachment whose file cannot be resolved is counted as processed at
     * once, and it may be the last one that triggers postApi.
     */
    private void uploadImages(ArrayList<NewAttachModel> attach_List) {
        for (int i = 0; i < attach_List.size(); i++) {
            updateNotification("Uploading Files", -1);
            NewAttachModel attachModel = attach_List.get(i);
            if (attachModel.getType().equals("image")) {
                String imagePathToUpload = attachModel.getComressedPath();
                String bucketName = attachModel.getS3BucketName();
                Uri uri = Uri.parse(attachModel.getPath());
                String fileName = uri.getLastPathSegment();
                long random = new Date().getTime();
                // The key comes from the current time in milliseconds plus the position in the
                // list, so uploads started in the same millisecond get different keys.
                String keyName = "and_" + random + "_" + i + ".jpg";
                File file = new File(imagePathToUpload);
                // upload returns at once with an observer; the result arrives later in
                // transferObserverListener.
                TransferObserver observer = transferUtility.upload(bucketName, keyName, file);
                transferObserverListener(observer, bucketName, keyName, "image", attachModel);

            } else if (attachModel.getType().equals("pdf")) {
                String file_path = attachModel.getPath();
                // A null temp file means there is nothing to upload, so this attachment only
                // advances the processed count.
                File tempFile = FileUtils.getTempFile(context, file_path);
                if (tempFile == null) {
                    totalFilesProcessed++;
                    if (totalFilesProcessed == totalAttachments) {
                        if (totalFilesUploaded > 0) {
                            // The integer division happens first. With 3 attachments, 100 / 3 =
                            // 33, and 33 * 3 gives 99 rather than 100.
                            int percentage = (100 / totalAttachments) * totalFilesProcessed;
                            updateNotification(String.valueOf(totalFilesUploaded) + " files uploaded", percentage);
                        } else {
                            updateNotification("No files uploaded", 0);
                        }
                        postApi();
                    }
                } else {
                    String bucketName = attachModel.getS3BucketName();
                    long random = new Date().getTime();
                    String fileName = tempFile.getName();
                    // For pdfs, the key is the time in milliseconds, then "CHECK", then the temp
                    // file's name.
                    String keyName = "and_" + random + "CHECK" + fileName;
                    TransferObserver observer = transferUtility.upload(bucketName, keyName, tempFile);
                    transferObserverListener(observer, bucketName, keyName, "pdf", attachModel);
                }
            } else if (attachModel.getType().equals("audio")) {
                String path = attachModel.getPath();
                FileUtils fileUtils = new FileUtils(context);
                String realPathFromURI = fileUtils.getAudioRealPathFromURI(path);
                if (realPathFromURI == null) {
                    totalFilesProcessed++;
                    if (totalFilesProcessed == totalAttachments) {
                        if (totalFilesUploaded > 0) {
                            int percentage = (100 / totalAttachments) * totalFilesProcessed;
                            updateNotification(String.valueOf(totalFilesUploaded) + " files uploaded", percentage);
                        } else {
                            updateNotification("No files uploaded", 0);
                        }
                        postApi();
                    }
                } else {
                    File file = new File(realPathFromURI);
                    Uri uri = Uri.parse(realPathFromURI);
                    String fileName = uri.getLastPathSegment();
                    // Commas are removed from the audio file name before it becomes part of the S3
                    // key.
                    fileName = fileName.replace(",", "");
                    long random = new Date().getTime();
                    String keyName = "and_" + random + "CHECK" + fileName;
                    String bucketName = attachModel.getS3BucketName();
                    TransferObserver observer = transferUtility.upload(bucketName, keyName, file);
                    transferObserverListener(observer, bucketName, keyName, "audio", attachModel);
                }
            } else if (attachModel.getType().equals("video")) {
                // Videos are uploaded straight from the stored path, with no compression or temp
                // copy.
                String path = attachModel.getPath();
                String bucketName = attachModel.getS3BucketName();
                long random = new Date().getTime();
                String keyName = "and_" + random + "_" + i + ".mp4";
                File file = new File(path);
                TransferObserver observer = transferUtility.upload(bucketName, keyName, file);
                transferObserverListener(observer, bucketName, keyName, "video", attachModel);
            }
        }
    }

    /**
     * Attaches the callbacks that turn each transfer's outcome into counter updates, a saved URL
     * and, after the last attachment, the API call.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String bucketName, final String keyName, final String fileExt, final NewAttachModel attachModel) {
        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state is acted on; other state changes are ignored here.
                if (state.name().equals("COMPLETED")) {
                    String s3resourceUrl = s3.getResourceUrl(bucketName, keyName);
                    attachModel.setS3Url(s3resourceUrl);
                    for (int i = 0; i < databasePostModel.getAttachments().size(); i++) {
                        // The attachment is matched by its original path, and only the first
                        // matching entry in the record is replaced.
                        if (databasePostModel.getAttachments().get(i).getPath().equals(attachModel.getPath())) {
                            databasePostModel.getAttachments().set(i, attachModel);
                            break;
                        }
                    }
                    // Saving after every completion keeps the URLs already obtained if the process
                    // stops before the post is sent.
                    databasePostDB.databasePostDuo().updateRecord(databasePostModel);
                    totalFilesProcessed++;
                    totalFilesUploaded++;
                    // With 4 attachments, each completion adds 25, so after the second one the bar
                    // shows 50.
                    int percentage = (100 / totalAttachments) * totalFilesProcessed;
                    updateNotification(String.valueOf(totalFilesUploaded) + " files uploaded", percentage);
                    if (totalFilesProcessed == totalAttachments) {
                        postApi();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Progress shows the current file's fraction scaled into the room not yet used.
                // With 4 attachments and 2 processed, percentageDiff is 50, and a file half done
                // gives 0.5 * 50 = 25.
                if (bytesTotal != 0.0) {
                    int percentage = 0;
                    int percentageDiff = (totalFilesProcessed != 0) ? (100 / totalAttachments) * totalFilesProcessed : 0;
                    percentage = (int) ((bytesCurrent / (float) bytesTotal * (float) (100 - percentageDiff)));
                    // A value of 100 is not shown here; the completion handler sets the bar
                    // instead.
                    if (percentage != 100) {
                        updateNotification(String.valueOf(totalFilesUploaded) + " files uploaded", percentage);
                    }

                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed transfer counts as processed but not as uploaded, so the post is still
                // sent, without this attachment.
                totalFilesProcessed++;
                if (totalFilesProcessed == totalAttachments) {
                    if (totalFilesUploaded > 0) {
                        int percentage = (100 / totalAttachments) * totalFilesProcessed;
                        updateNotification(String.valueOf(totalFilesUploaded) + " files uploaded", percentage);
                    } else {
                        updateNotification("No files uploaded", 0);
                    }
                    postApi();
                }
            }

        });
    }

    /**
     * Parses the stored JSON body and appends a type/path object for each attachment that has an
     * S3 URL to any existing "attachments" array. It also adds the record uid as
     * BACKGROUND_TASK_ID. A "Diary update" goes to the edit endpoint with method code 2, and
     * anything else goes to the add endpoint with code 1, both tagged "addAct".
     */
    private void postApi() {
        updateNotification("Posting Activity", -1);
        Shared shared = new Shared();
        Userdata userdata = shared.getuserData(context);
        // Without stored user data, no request is sent and the record stays in the database.
        if (userdata != null) {
            try {
                JSONObject jsonObject = new JSONObject(databasePostModel.getJsonString());
                JSONArray attachmentsArray;
                if (jsonObject.has("attachments")) {
                    attachmentsArray = jsonObject.getJSONArray("attachments");
                } else {
                    attachmentsArray = new JSONArray();
                }

                for (int i = 0; i < databasePostModel.getAttachments().size(); i++) {
                    NewAttachModel newAttachModel = databasePostModel.getAttachments().get(i);
                    // Attachments without an S3 URL, because they failed or had no file, are not
                    // sent.
                    if (newAttachModel.getS3Url() != null) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("type", databasePostModel.getAttachments().get(i).getType());
                        jsonObject1.put("path", databasePostModel.getAttachments().get(i).getS3Url());
                        attachmentsArray.put(jsonObject1);
                    }
                }
                jsonObject.put("attachments", attachmentsArray);
                jsonObject.put("BACKGROUND_TASK_ID", databasePostModel.getUid());
                if (databasePostModel.getActName().equals("Diary update")) {
                    new VolleyService(CompressAndUploadWork.this).tokenBase(2, "https://api.school-app.example/Prod/api/edit_activity", jsonObject, "addAct", userdata.getToken());
                } else {
                    new VolleyService(CompressAndUploadWork.this).tokenBase(1, "https://api.school-app.example/Prod/api/Add_Activity", jsonObject, "addAct", userdata.getToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            updateNotification("Your session has expired", -1);
            if (notiBuilder != null) {
                notiBuilder.setOngoing(false);
            }
        }

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only "addAct" is handled; the "logout" request sent from notifyError gets no handling on
        // success.
        if (requestType.equals("addAct")) {
            // the post is sent, so drop its pending record
            databasePostDB.databasePostDuo().deleteByUserId(databasePostModel.getUid());
            updateNotification(databasePostModel.getActName() + " activity sent", -1);
            AppController.getInstance().setToast(databasePostModel.getActName() + " activity sent");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by the same tag and id pair that updateNotification posts with, which
            // removes this post's notification.
            notificationManager.cancel(String.valueOf(databasePostModel.getNotiID()), (int) databasePostModel.getNotiID());
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("addAct")) {
            // Connection and network failures leave the record in place and only change the
            // notification text.
            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                updateNotification("Check your network connection", -1);
            } else if (error instanceof ServerError) {
                try {
                    // The server's error body is read as UTF-8 JSON, and its "message" field is
                    // used.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    int statusCode = error.networkResponse.statusCode;
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String message = jsonObject.getString("message");
                    // Status 498 is treated as an expired session: a request carrying mobile,
                    // country code, device id, token and platform is sent to the
                    // Staff_Flag_Invalid endpoint, tagged "logout".
                    if (statusCode == 498) {
                        updateNotification("Your session has expired", -1);
                        Shared shared = new Shared();
                        Userdata user = shared.getuserData(context);
                        String device_id = shared.getDeviceId(context);
                        JSONObject requestParams = new JSONObject();
                        requestParams.put("mobile", shared.getUserMobile(context));
                        requestParams.put("countryCode", shared.getCcp(context));
                        requestParams.put("deviceid", device_id);
                        requestParams.put("token", user.getToken());
                        requestParams.put("platform", "android");
                        new VolleyService(CompressAndUploadWork.this).tokenBase(1, "https://api.school-app.example/Prod/api/Staff_Flag_Invalid", requestParams, "logout", null);
                    } else if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                } catch (JSONException | UnsupportedEncodingException e) {

                }
                // This runs after the try block in every ServerError case, so it replaces the
                // session-expired or message text on the notification.
                updateNotification("Error Occured", -1);
            } else {
                updateNotification("Error Occured", -1);
            }
            if (notiBuilder != null) {
                notiBuilder.setOngoing(false);
            }
        }
    }

    /**
     * Sets the title and info to the message and keeps the notification silent. The value -1
     * clears the bar, and any other value shows a fixed bar out of 100. Each call reposts under
     * the post's notiID, used both as tag and as id, so one notification per post is updated in
     * place. Any exception is printed and ignored.
     */
    private void updateNotification(String message, int uploaded_percentage) {
        try {
            if (notiBuilder != null) {
                notiBuilder.setContentTitle(message).setSilent(true).setContentInfo(message);
                if (uploaded_percentage != -1) {
                    notiBuilder.setProgress(100, uploaded_percentage, false);
                } else {
                    notiBuilder.setProgress(0, 0, false);
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(String.valueOf(databasePostModel.getNotiID()), (int) databasePostModel.getNotiID(), notiBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
