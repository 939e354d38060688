/*
 * Lets a user mark photos of one album in a grid and remove them from it. The arguments give the
 * album id, the cover picture's path and the photos. A tap on a photo toggles it in
 * deletePhotosList, a list the adapter also holds. REMOVE opens a confirm dialog, and its OK sends
 * a PUT of the marked ids through VolleyService, with this fragment as the IResult that gets the
 * reply. On success the marked photos' files are deleted from S3 on a background thread, the marks
 * are cleared, the server's message is toasted and the screen is popped; on error a snack, a
 * logout or the server's message is shown.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.RemovePhotosAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AlbumAttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The album's photos in a grid: tapping a photo marks or unmarks it, and REMOVE takes the marked
 * photos out of the album (and their files out of S3). Opened from SpecificAlbumFragment with the
 * album's id, its photos and its cover picture.
 */
public class RemovePhotosFragment extends Fragment implements IResult {

    /**
     * Ends the path of the remove request.
     */
    private String albumID;
    /**
     * Path of the album's cover picture; if any marked photo has a URL path equal to it, the
     * request sends an empty FolderPic.
     */
    private String coverPhoto;
    /**
     * The grid's items in grid order, so a click's position indexes it directly.
     */
    private ArrayList<AlbumAttachModel> photosList = new ArrayList<>();
    /**
     * Photos marked for removal, in tap order. The adapter is given this same list object, so
     * toggles here and the clear after a successful removal change what it reads. A second tap on
     * a photo unmarks it.
     */
    private ArrayList<AlbumAttachModel> deletePhotosList = new ArrayList<>();
    private RemovePhotosAdapter removePhotosAdapter;
    private GridView mGridView;
    private Button removeBtn;
    /**
     * Kept in a field so onDestroyView can dismiss it if it is still showing.
     */
    private Dialog deleteDialog;
    /**
     * userdata supplies the token for the request; currentUser supplies the first name sent as
     * updatedByName.
     */
    private Userdata userdata;
    private Userdata.Details currentUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding albumID, coverPhoto and the
        // attachList of parcelable photos.
        Bundle args = getArguments();
        albumID = args.getString("albumID");
        coverPhoto = args.getString("coverPhoto");
        // Cleared first so the list holds exactly the photos passed in the arguments.
        photosList.clear();
        photosList.addAll(args.<AlbumAttachModel>getParcelableArrayList("attachList"));
        // Reads the signed-in user's data and the current school's details through Shared.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remove_photos_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be a MainActivity. The steps that follow cast to it to lock portrait
        // orientation, lock the drawer, hide its icons and profile picture, and set the title.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Remove Photos");

        mGridView = view.findViewById(R.id.galleryGridView);
        removeBtn = view.findViewById(R.id.remove_btn);
        // The adapter gets the marked list as well as the photos, so it can tell which cells to
        // show as marked.
        removePhotosAdapter = new RemovePhotosAdapter(getActivity(), photosList, deletePhotosList);
        mGridView.setAdapter(removePhotosAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Toggles the tapped photo: it is removed from the marks if already there,
                // otherwise added.
                AlbumAttachModel photo = photosList.get(position);
                if (deletePhotosList.contains(photo)) {
                    deletePhotosList.remove(photo);
                } else {
                    deletePhotosList.add(photo);
                }
                // Hands the changed marks back to the adapter so the grid can reflect the tap.
                removePhotosAdapter.setSelDelList(deletePhotosList);
            }
        });

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing marked, only a toast is shown and no dialog opens.
                if (deletePhotosList.size() > 0) {
                    setAlertForRemove();
                } else {
                    AppController.getInstance().setToast("Select atleast one photo");
                }
            }
        });
    }

    private void setAlertForRemove() {
        // A new dialog is built on each press, and the field always points at the latest one.
        deleteDialog = new Dialog(getActivity());
        deleteDialog.setContentView(R.layout.alert_delete_program);
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.getWindow().setGravity(Gravity.CENTER);
        // The open and close animation comes from the DialogTheme style.
        deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txview = deleteDialog.findViewById(R.id.txview);
        txview.setText("Selected photos would be removed from this album");
        Button ok = deleteDialog.findViewById(R.id.buttonok);
        Button exit = deleteDialog.findViewById(R.id.buttonexit);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the request starts, so the confirm dialog and the progress dialog
                // never show together.
                deleteDialog.dismiss();
                calRemoveApi();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        // A dialog cannot be shown in the window of an activity that is gone or finishing, so in
        // that case it is built but never shown.
        if (getActivity() != null && !getActivity().isFinishing()) {
            deleteDialog.show();
        }
    }

    /**
     * Sends the ids of the marked photos; when the cover picture is one of them the album is left
     * without a cover.
     */
    private void calRemoveApi() {
        // Does nothing once the fragment is detached; without a connection, the activity's snack
        // is shown and nothing is sent.
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                JSONObject paramObject = new JSONObject();
                try {
                    JSONArray idsArray = new JSONArray();
                    // folderPic starts as the current cover and becomes "" if any URL of any
                    // marked photo has exactly that path. For example, with cover "albums/7/a.jpg"
                    // and a marked photo whose URL path is "albums/7/a.jpg", FolderPic is sent as
                    // "" and the album loses its cover.
                    String folderPic = coverPhoto;
                    for (AlbumAttachModel photo : deletePhotosList) {
                        idsArray.put(photo.get_id());
                        for (AlbumAttachModel.URLs url : photo.getURLs()) {
                            if (url.getPath() != null && url.getPath().equals(coverPhoto)) {
                                folderPic = "";
                            }
                        }
                    }
                    paramObject.put("attachments", idsArray);
                    // A null cover is also sent as an empty string.
                    paramObject.put("FolderPic", folderPic == null ? "" : folderPic);
                    paramObject.put("updatedByName", currentUser.getFirstname());
                    paramObject.put("updatedSrc", "Android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress dialog stays up until notifySuccess or notifyError dismisses it.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // The tag "removePhotos" comes back as requestType in notifySuccess; the user's
                // token authorises the PUT.
                mVolleyService.tokenBase(Request.Method.PUT, "https://school-api.example/Prod/api/Remove_Pics_FrmAlbum/" + albumID, paramObject, "removePhotos", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dismissed first, whatever the request type.
        MyProgressDialog.dismiss();
        if (requestType.equals("removePhotos")) {
            // Stays null if the reply has no "message".
            String successMsg = null;
            try {
                successMsg = ((JSONObject) response).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs before the toast and the pop. It copies the marks before clearing them, so the
            // background deletes still see every removed photo.
            deleteFilesFroms3();
            AppController.getInstance().setToast(successMsg);
            // Pops back to the previous screen only while the fragment is still attached.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    //Removes both sizes of each removed photo from its bucket, as SpecificAlbumFragment does for a deleted album:
    //deleteObject is a blocking network call, so the deletes run on a background thread, over a copy of the list
    private void deleteFilesFroms3() {
        // One client, built from AWSUtility's credentials, serves every delete in the loop.
        AmazonS3Client mClient = new AWSUtility().credentialsProvider(getActivity());
        // The clear at the end of this method runs right after the thread starts, so the thread
        // must not read deletePhotosList itself.
        final ArrayList<AlbumAttachModel> photos = new ArrayList<>(deletePhotosList);
        new Thread(() -> {
            for (AlbumAttachModel photo : photos) {
                for (AlbumAttachModel.URLs url : photo.getURLs()) {
                    // Keeps only the path part of each stored URL, which starts with a slash; a
                    // null path is skipped.
                    String path = url.getPath() == null ? null : Uri.parse(url.getPath()).getPath();
                    // Length above 1 skips an empty path and a bare "/".
                    if (path != null && path.length() > 1) {
                        // Drops the leading slash. Everything before the last '/' becomes the
                        // bucket argument and the rest becomes the key. For example,
                        // "/photos/albums/7/p.jpg" gives bucket "photos/albums/7" and key "p.jpg".
                        String filepath = path.substring(1);
                        // A delete that fails is passed over, so the remaining files are still
                        // attempted.
                        try {
                            mClient.deleteObject(filepath.substring(0, filepath.lastIndexOf('/')), filepath.substring(filepath.lastIndexOf('/') + 1));
                        } catch (AmazonServiceException e) {
                        } catch (AmazonClientException e) {
                        }
                    }
                }
            }
        }).start();
        // Clears the marks on the main thread; the adapter holds the same list, so it sees no
        // marks either.
        deletePhotosList.clear();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Any other kind of VolleyError only dismisses the progress dialog.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // A ServerError's body is read as UTF-8 JSON. If the body is not JSON, the
                // exception is caught and nothing is shown.
                String res = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(res);
                String message = jsonObject.has("message") ? jsonObject.getString("message") : null;
                if (getActivity() != null) {
                    // Status 498 signs the user out through the activity; any other status toasts
                    // the server's message when there is one.
                    if (statusCode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(RemovePhotosFragment.this);
                    } else if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a confirm dialog still open when the view goes away, so it does not outlive the
        // screen.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }
}
