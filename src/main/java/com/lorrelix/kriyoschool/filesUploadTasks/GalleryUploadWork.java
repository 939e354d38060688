/*
 * Compresses a saved post's attachments, uploads a medium and a small version of each to S3,
 * writes each resulting URL back into the stored Room record, then sends the post to the album
 * endpoint and handles the reply. The constructor starts all of this as soon as the object is
 * built. uploadImages starts one transfer per missing file, and the listener from
 * transferObserverListener counts each completion or failure. When the processed count reaches two
 * files per attachment, postApi runs, and VolleyService reports the outcome through notifySuccess
 * and notifyError. Every step reports its status through updateNotification on the same
 * notification.
 */
package com.lorrelix.kriyoschool.filesUploadTasks;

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
import com.android.volley.Request;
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
 * Implements IResult so that VolleyService can return the outcome of the album POST, and of any
 * follow-up logout request, through notifySuccess and notifyError.
 */
public class GalleryUploadWork implements IResult {
    private AmazonS3Client s3;
    private TransferUtility transferUtility;
    private NotificationCompat.Builder notiBuilder;
    private Context context;
    AWSUtility awsUtility = new AWSUtility();
    DatabasePostModel databasePostModel;
    DatabasePostDB databasePostDB;
    private ArrayList<NewAttachModel> attachList = new ArrayList<>();
    /**
     * Counts are in files, two per attachment (medium and small). totalFilesProcessed counts both
     * successes and failures, while totalFilesUploaded counts only successes. Both start at the
     * number of files that are already uploaded or were skipped.
     */
    private int totalFilesUploaded = 0, totalFilesProcessed = 0,  totalAttachments = 0;
    /**
     * Number of medium and small files that still lack an S3 URL, not counting images whose medium
     * compression failed.
     */
    private int totalFilesHaveToUpload = 0;

    /**
     * All the work starts here, so creating an instance immediately begins compression and
     * uploads. The context is used for compression, the Room database, the S3 client and
     * notifications.
     */
    public GalleryUploadWork(final DatabasePostModel model, Context applicationContext, NotificationCompat.Builder builder) {
        context = applicationContext;
        databasePostModel = model;
        this.notiBuilder = builder;
        s3 = awsUtility.credentialsProvider(context);
        databasePostDB = DatabasePostDB.getInstance(context);
        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(context)
                .build();

        // A progress of -1 makes updateNotification clear the progress bar instead of showing a
        // percentage.
        updateNotification("Processing Files", -1);
        int i = 0;

        // A post with no attachments skips compression and uploads and goes straight to postApi.
        if (model.getAttachments().size() > 0) {
            totalAttachments = model.getAttachments().size();
            for (i = 0; i < model.getAttachments().size(); i++) {
                NewAttachModel newAttachModel = databasePostModel.getAttachments().get(i);
                // Compression runs only when the stored path is null, so a retry of the same
                // record reuses files compressed on an earlier run. The medium version is limited
                // to 1200 by 1200 and the small one to 300 by 300.
                if (newAttachModel.getComressedPath() == null) {
                    FileUtils fil = new FileUtils(context);
                    newAttachModel.setComressedPath(fil.compressImage(newAttachModel.getPath(), 1200,
                            1200));
                }
                if (newAttachModel.getCompressedSmallPath() == null) {
                    FileUtils fil = new FileUtils(context);
                    newAttachModel.setCompressedSmallPath(fil.compressImage(newAttachModel.getPath(), 300,
                            300));
                }
                databasePostModel.getAttachments().set(i, newAttachModel);
            }
            // The record is saved before any upload starts, so the compressed paths survive if the
            // task stops partway.
            databasePostDB.databasePostDuo().updateRecord(databasePostModel);
            ArrayList<NewAttachModel> attachModels = new ArrayList<>();
            for (i = 0; i < model.getAttachments().size(); i++) {
                NewAttachModel newAttachModel = databasePostModel.getAttachments().get(i);
                // Only attachments missing at least one URL are queued. An image whose medium
                // compression gave null is left out, and its files are not counted in
                // totalFilesHaveToUpload.
                if (newAttachModel.getS3Url() == null || newAttachModel.getS3UrlSmall() == null) {
                    // An image is queued only if its medium compression succeeded. If only the
                    // small compression failed, the small upload reuses the medium file.
                    if (newAttachModel.getType().equals("image")) {
                        if (newAttachModel.getComressedPath() != null) {
                            if (newAttachModel.getCompressedSmallPath() == null)
                                newAttachModel.setCompressedSmallPath(newAttachModel.getComressedPath());
                            attachModels.add(newAttachModel);
                        }
                    } else {
                        attachModels.add(newAttachModel);
                    }
                }
            }
            // Saves again so that the small-path fallback set above is stored as well.
            databasePostDB.databasePostDuo().updateRecord(databasePostModel);


            // Uses the same skip rule as the queue loop above. For example, take three
            // attachments: one fully uploaded, one missing only its small URL and one missing
            // both. That gives 0 + 1 + 2 = 3 files to upload.
            for (i = 0; i < model.getAttachments().size(); i++) {
                NewAttachModel newAttachModel = databasePostModel.getAttachments().get(i);
                if (newAttachModel.getType().equals("image") && newAttachModel.getComressedPath() == null)
                    continue;
                if (newAttachModel.getS3Url() == null)
                    totalFilesHaveToUpload = totalFilesHaveToUpload + 1;
                if (newAttachModel.getS3UrlSmall() == null)
                    totalFilesHaveToUpload = totalFilesHaveToUpload + 1;
            }
            if (totalFilesHaveToUpload == 0)
                postApi();
            else {
                // Continuing the example, totalAttachments * 2 is 6, so both counters start at 6 -
                // 3 = 3. After three more callbacks they reach 6, which triggers postApi. A
                // skipped image is counted as already processed here.
                totalFilesProcessed = (totalAttachments * 2) - totalFilesHaveToUpload;
                totalFilesUploaded = (totalAttachments * 2) - totalFilesHaveToUpload;
                uploadImages(attachModels);
            }
        } else {
            postApi();
        }
    }

    /**
     * Starts one asynchronous S3 transfer for each missing size of each queued attachment. Results
     * arrive later through the listener and are not returned here.
     */
    private void uploadImages(ArrayList<NewAttachModel> attachModels) {
        for (int i = 0; i < attachModels.size(); i++) {
            final NewAttachModel newAttachModel = attachModels.get(i);
            if (newAttachModel.getS3Url() == null) {
                String path = newAttachModel.getComressedPath();
                String bucket = newAttachModel.getS3BucketName();
                Uri imagetoUpload = Uri.parse(newAttachModel.getPath());
                String last = imagetoUpload.getLastPathSegment();
                // The key is built from the current time in milliseconds and the queue index, so
                // uploads started in the same millisecond get different keys.
                final String key = "CHECKMEDIUM" + "android_" + new Date().getTime() + "_" + i + ".jpg";
                File file = new File(path);
                // The listener is attached immediately after upload returns, so every state change
                // of this transfer reaches the shared counters.
                TransferObserver observer = transferUtility.upload(bucket, key, file);
                transferObserverListener(observer, bucket, key, "imageM", newAttachModel);
            }
            if (newAttachModel.getS3UrlSmall() == null) {
                String pathSmall = newAttachModel.getCompressedSmallPath();
                String bucket = newAttachModel.getS3BucketName();
                Uri imagetoUpload = Uri.parse(newAttachModel.getPath());
                String last = imagetoUpload.getLastPathSegment();
                final String key = "CHECKSMALL" + "android_" + new Date().getTime() + "_" + i + ".jpg";
                File fileSmall = new File(pathSmall);
                TransferObserver observerSmall = transferUtility.upload(bucket, key, fileSmall);
                transferObserverListener(observerSmall, bucket, key, "imageS", newAttachModel);
            }
        }
    }

    /**
     * The type string decides which URL field a completed transfer fills: "imageM" fills the
     * medium URL and "imageS" fills the small one. bucket and key are captured so the final URL
     * can be built from them.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String bucket,
                                         final String key, final String type, final NewAttachModel newAttachModel) {
        transferObserver.setTransferListener(new TransferListener() {





            @Override

            public void onStateChanged(int id, TransferState state) {

                switch (state) {
                    case COMPLETED:
                        // The object's public resource URL is built from the same bucket and key
                        // the file was uploaded with.
                        String url = s3.getResourceUrl(bucket, key);
                        if (type.equals("imageS")) {
                            newAttachModel.setS3UrlSmall(url);
                        } else if (type.equals("imageM")) {
                            newAttachModel.setS3Url(url);
                        }
                        // The record's attachment is found by its original path and replaced with
                        // the updated model. If several attachments share a path, only the first
                        // is replaced.
                        for (int k = 0; k < databasePostModel.getAttachments().size(); k++) {
                            NewAttachModel newAttachModel1 = databasePostModel.getAttachments().get(k);
                            if (newAttachModel1.getPath().equals(newAttachModel.getPath())) {
                                databasePostModel.getAttachments().set(k, newAttachModel);
                                break;
                            }
                        }
                        // Saving after each file means a later run of the constructor queues only
                        // the sizes that still lack a URL.
                        databasePostDB.databasePostDuo().updateRecord(databasePostModel);
                        totalFilesProcessed = totalFilesProcessed + 1;
                        totalFilesUploaded = totalFilesUploaded + 1;
                        // With two attachments, each file is worth 100 / 4 = 25, so after three
                        // processed files the progress is 75.
                        int progress = (100 / (totalAttachments * 2)) * totalFilesProcessed;
                        // The count is divided by two because each attachment is made of two
                        // files.
                        updateNotification(String.valueOf(totalFilesUploaded / 2) + " files uploaded", progress);
                        // Only COMPLETED is acted on, and the post goes out only when this
                        // callback brings the processed count up to the full total.
                        if (totalFilesProcessed == (totalAttachments * 2)) {
                            postApi();
                        }
                        break;

                    default:
                }
            }



            @Override

            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                // A zero total is skipped, which avoids a division by zero before the size is
                // known.
                if (bytesTotal != 0) {
                    int progress = 0;
                    // The first file maps its byte fraction onto 0–100. Later files map it onto
                    // the share still left. For example, with two attachments and one file
                    // processed, the share left is 100 - 25 = 75, so half the bytes gives 37.
                    if (totalFilesProcessed == 0)
                        progress = (int) (((float) bytesCurrent / bytesTotal) * (100));
                    else
                        progress = (int) (((float) bytesCurrent / bytesTotal) * (100 - ((100 / (totalAttachments * 2)) * totalFilesProcessed)));
                    // A value of 100 is not shown here. The completion handler reports the final
                    // progress instead.
                    if (progress != 100)
                        updateNotification(String.valueOf(totalFilesUploaded / 2) + " files uploaded", progress);
                }
            }


            @Override

            public void onError(int id, Exception ex) {

                // A failure still counts as processed, so the post is sent even if some files
                // fail. postApi then leaves out any attachment that lacks either URL.
                totalFilesProcessed = totalFilesProcessed + 1;
                if (totalFilesProcessed == (totalAttachments * 2)) {
                    int progress = 0;
                    if (totalFilesUploaded > 0) {
                        progress = (100 / (totalAttachments * 2)) * totalFilesProcessed;
                        updateNotification(String.valueOf(totalFilesUploaded / 2) + " files uploaded", progress);
                    } else {
                        updateNotification("No files uploaded", 0);
                    }
                    postApi();
                }
            }
        });
    }

    /**
     * Builds the request from the stored JSON: it moves the album id into the request path, adds
     * the record uid as BACKGROUND_TASK_ID, and replaces "attachments" with the uploaded URLs. It
     * needs a stored user for the token.
     */
    private void postApi() {


        updateNotification("Posting Activity", -1);
        Shared shared = new Shared();
        Userdata user = shared.getuserData(context);
        if (user != null) {

            try {
                JSONObject jsonObject = new JSONObject(databasePostModel.getJsonString());


                final String albumId;

                if (jsonObject != null) {
                    // getString throws if the key is missing. The catch below then prints the
                    // error and sends nothing. The key, including its space, is used exactly as it
                    // is stored.
                    albumId = jsonObject.getString("album _id");
                    jsonObject.remove("album _id");
                    jsonObject.put("BACKGROUND_TASK_ID", databasePostModel.getUid());
                    JSONArray experiencesArray = new JSONArray();

                    for (int i = 0; i < databasePostModel.getAttachments().size(); i++) {
                        String urlLarge = databasePostModel.getAttachments().get(i).getS3Url();
                        String urlSmall = databasePostModel.getAttachments().get(i).getS3UrlSmall();
                        // Only attachments with both URLs are sent. Each one becomes an object
                        // whose URLs array holds a Medium entry and then a Small entry.
                        if (urlLarge != null && urlSmall != null) {
                            JSONObject experienceObject = new JSONObject();
                            JSONArray urlsArray = new JSONArray();
                            JSONObject thumb = new JSONObject();
                            thumb.put("type", "image");
                            thumb.put("size", "Medium");
                            thumb.put("path", urlLarge);
                            urlsArray.put(thumb);
                            JSONObject thumbSmall = new JSONObject();
                            thumbSmall.put("type", "image");
                            thumbSmall.put("size", "Small");
                            thumbSmall.put("path", urlSmall);
                            urlsArray.put(thumbSmall);
                            experienceObject.put("URLs", urlsArray);
                            experiencesArray.put(experienceObject);
                        }
                    }

                    jsonObject.put("attachments", experiencesArray);

                    VolleyService mVolleyService = new VolleyService(this);
                    // The tag "addAct" is what selects the handling branches in notifySuccess and
                    // notifyError.
                    mVolleyService.tokenBase(Request.Method.POST, "https://api.school-upload.example/Prod/api/add_pic_toAlbum/" + albumId, jsonObject, "addAct", user.getToken());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a stored user nothing is posted, and the record stays in the database.
            updateNotification("Your session has expired", -1);
            if (notiBuilder != null)
                notiBuilder.setOngoing(false);
        }

    }

    /**
     * When the album POST succeeds, the stored record is deleted by uid, so it will not be
     * uploaded again. The user is then told the activity was sent through both the notification
     * and a toast.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("addAct")) {
            databasePostDB.databasePostDuo().deleteByUserId(databasePostModel.getUid());
            updateNotification(databasePostModel.getActName() + " activity sent", -1);
            AppController.getInstance().setToast(databasePostModel.getActName() + " activity sent");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses the same tag (the string form of the id) and the same int id as
            // updateNotification, so the notification for this post is the one removed.
            notificationManager.cancel(String.valueOf(databasePostModel.getNotiID()), (int) databasePostModel.getNotiID());
        }
    }

    /**
     * Only the album POST is handled here. Errors from the "logout" request fall through with no
     * action.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("addAct")) {
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                updateNotification("Check your network connection", -1);
            } else if (error instanceof ServerError) {
                try {
                    // The error body is read as UTF-8 JSON, and a "message" field is required.
                    // Encoding or JSON failures are caught silently and end in the generic message
                    // below.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    int statusCode = error.networkResponse.statusCode;
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String message = jsonObject.getString("message");


                    // For status 498, a request is sent that reports this device and token, using
                    // the stored mobile number, country code and device id. Its reply is tagged
                    // "logout", which neither callback handles.
                    if (statusCode == 498) {
//                    Error with 498 status code needs to be logged out, current token invalid
                        updateNotification("Your session has expired", -1);
                        Shared shared = new Shared();
                        Userdata user = shared.getuserData(context);
                        String id = shared.getDeviceId(context);
                        JSONObject jsonObject1 = new JSONObject();

                        jsonObject1.put("mobile", shared.getUserMobile(context));
                        jsonObject1.put("countryCode", shared.getCcp(context));
                        jsonObject1.put("deviceid", id);
                        jsonObject1.put("token", user.getToken());
                        jsonObject1.put("platform", "android");



                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(Request.Method.POST, "https://api.school-upload.example/Prod/api/Staff_Flag_Invalid", jsonObject1, "logout", null);
                    } else {
//                    Other errors

                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException j) {
                }
                // This runs after every ServerError branch, so it replaces both the
                // session-expired text and any server message in the notification title.
                updateNotification("Error Occured", -1);

            } else {
                updateNotification("Error Occured", -1);
            }
            if (notiBuilder != null)
                notiBuilder.setOngoing(false);
        }
    }


    /**
     * Sets the title and info text silently. A progress of -1 clears the bar, and any other value
     * shows it out of 100. Nothing happens without a builder, and any exception is printed rather
     * than thrown. The tag and id come from the record, so each post keeps its own notification.
     */
    private void updateNotification(String text, int progress) {
        try {
            if (notiBuilder != null) {
                notiBuilder.setContentTitle(text)
                        .setSilent(true)
                        .setContentInfo(text);
                if (progress != -1)
                    notiBuilder.setProgress(100, progress, false);
                else
                    notiBuilder.setProgress(0, 0, false);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(String.valueOf(databasePostModel.getNotiID()), (int) databasePostModel.getNotiID(), notiBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
