/*
 * Reuses the event form of EventfragmentFragment to change or remove an existing calendar event:
 * it fills the form from the Parcelable event and swaps in edit and delete requests. onCreate
 * copies the event's programs, start and end times and attachments into the inherited state.
 * onViewCreated fills the form and builds two attachment lists, photos and other files, whose
 * remove buttons queue stored files in deleteFilesList. eventData adds the kept attachments to the
 * parent's JSON, postEvent sends it as an edit and confirmDelete sends a delete. On success,
 * notifySuccess deletes the queued S3 files on a background thread and closes the screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.Request;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.EventModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits or deletes a calendar event ("event" argument, from View_Event_fragment) on the form of
 * EventfragmentFragment: PUT Edit_Event/{id} or PUT Delete_Event/{id}. The event's stored
 * attachments are kept unless removed here; removed files are deleted from S3 once the server
 * has saved the change.
 */
public class EditEvent_Fragment extends EventfragmentFragment {
    /** The stored attachments still on the event. */
    public ArrayList<AttachModel> dataBaseImagesList = new ArrayList<>();
    /** Attachments added on this screen (none: this form adds no files). */
    public ArrayList<AttachModel> newImagesList = new ArrayList<>();
    /** S3 files of removed attachments, deleted after a successful save. */
    public ArrayList<Uri> deleteFilesList = new ArrayList<>();
    private ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> attachOthersList = new ArrayList<>();
    private EventModel event;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event must be in the arguments, because every later step reads it without a null
        // check.
        event = getArguments().getParcelable("event");
        selProgramsList.clear();
        if (event.getPrograms() != null) selProgramsList.addAll(event.getPrograms());
        // starts and ends hold epoch milliseconds as text; a value that is not a number throws
        // NumberFormatException here.
        startCal.setTimeInMillis(Long.parseLong(event.getStarts()));
        endCal.setTimeInMillis(Long.parseLong(event.getEnds()));
        dataBaseImagesList.clear();
        attachPhotosList.clear();
        attachOthersList.clear();
        // Each attachment goes into dataBaseImagesList and into one display list: type "image"
        // goes to photos, and any other or null type goes to the others list.
        if (event.getAttachments() != null) {
            for (AttachModel model : event.getAttachments()) {
                dataBaseImagesList.add(model);
                if ("image".equals(model.getType())) attachPhotosList.add(model);
                else attachOthersList.add(model);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).center_title1.setText("Edit Event");
        // Only the exact type "Holidays" checks the holiday option; every other type, null
        // included, shows as an event.
        radioHoliday.setChecked("Holidays".equals(event.getEventType()));
        radioEvent.setChecked(!"Holidays".equals(event.getEventType()));
        titleTxt.setText(event.getEventTitle());
        locationTxt.setText(event.getEventLocation());
        detailsTxt.setText(event.getEventDetails());
        allDayCheck.setChecked(event.isAllDay());
        notiCheck.setChecked(event.isNotifyme());
        setDateViews();

        attachPhotosView.setLayoutManager(new GridLayoutManager(getActivity(), Utility.calculateNoOfColumns(getActivity(), 91, 52)));
        // The one-element arrays let each remove lambda reach the adapter it is passed to, since a
        // local variable cannot be used inside its own initializer.
        final NewSelectPhotosDisplayAdapter[] photosAdapter = new NewSelectPhotosDisplayAdapter[1];
        photosAdapter[0] = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, attachModel -> {
            // removeAttachment runs first, while the model is still in dataBaseImagesList; then
            // the row leaves the display list, and the section hides if it is now empty.
            removeAttachment(attachModel);
            attachPhotosList.remove(attachModel);
            photosAdapter[0].notifyDataSetChanged();
            setAttachmentsView();
        });
        attachPhotosView.setAdapter(photosAdapter[0]);
        attachOthersView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final NewSelectedPdfDisplayAdapter[] othersAdapter = new NewSelectedPdfDisplayAdapter[1];
        othersAdapter[0] = new NewSelectedPdfDisplayAdapter(getActivity(), attachOthersList, attachModel -> {
            removeAttachment(attachModel);
            attachOthersList.remove(attachModel);
            othersAdapter[0].notifyDataSetChanged();
            setAttachmentsView();
        });
        attachOthersView.setAdapter(othersAdapter[0]);
        setAttachmentsView();

        // Made visible here so the shared form offers deletion of this existing event.
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(v -> confirmDelete());
    }

    private void removeAttachment(AttachModel attachModel) {
        // Only stored attachments are queued for S3 deletion; a model no longer in
        // dataBaseImagesList is ignored.
        if (dataBaseImagesList.contains(attachModel)) {
            deleteFilesList.add(Uri.parse(attachModel.getPath()));
            dataBaseImagesList.remove(attachModel);
        }
    }

    private void setAttachmentsView() {
        attachPhotosView.setVisibility(attachPhotosList.isEmpty() ? View.GONE : View.VISIBLE);
        attachOthersView.setVisibility(attachOthersList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected JSONObject eventData() throws JSONException {
        // Starts from the parent's event JSON and sets attachments to the stored ones still kept,
        // so a removed file drops out of the saved event.
        JSONObject object = super.eventData();
        JSONArray attachments = new JSONArray();
        for (AttachModel model : dataBaseImagesList) {
            JSONObject attachment = new JSONObject();
            attachment.put("type", model.getType());
            attachment.put("path", model.getPath());
            attachments.put(attachment);
        }
        object.put("attachments", attachments);
        return object;
    }

    @Override
    protected void postEvent() {
        // Overrides the parent's save: it sends the same eventData payload, but as a PUT to
        // Edit_Event with this event's _id and the "editEvent" tag that notifySuccess below
        // answers.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            try {
                AppController.getInstance().trackEvent("Edit Event");
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.PUT, "https://school-api.example/Prod/api/Edit_Event/"
                        + event.get_id(), eventData(), "editEvent", userdata.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void confirmDelete() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.alert_delete_program);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        TextView txView = dialog.findViewById(R.id.txview);
        txView.setText("Event would be deleted permanently");
        Button ok = dialog.findViewById(R.id.buttonok);
        Button exit = dialog.findViewById(R.id.buttonexit);
        // The dialog closes before the network check, so it is gone whether the request is sent or
        // the offline snackbar is shown.
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.PUT, "https://school-api.example/Prod/api/Delete_Event/"
                        + event.get_id(), null, "deleteEvent", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        });
        exit.setOnClickListener(v -> dialog.dismiss());
        // A dialog is not shown over an activity that is finishing.
        if (!getActivity().isFinishing()) dialog.show();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("editEvent") || requestType.equals("deleteEvent")) {
            MyProgressDialog.dismiss();
            // A deleted event takes all its remaining stored files with it; they join any files
            // already removed on this screen.
            if (requestType.equals("deleteEvent")) {
                for (AttachModel model : dataBaseImagesList) {
                    deleteFilesList.add(Uri.parse(model.getPath()));
                }
            }
            // Files are deleted only after the server accepts the change, so a failed save leaves
            // S3 matching what the event still lists.
            deleteDataFromS3();
            AppController.getInstance().setToast(requestType.equals("editEvent") ? "Event Updated" : "Event Deleted");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        } else {
            // Other request types are left to EventfragmentFragment.
            super.notifySuccess(requestType, response);
        }
    }

    /** The path /bucket/folders/key of each removed file gives its bucket and key. */
    private void deleteDataFromS3() {
        // When nothing is queued, no S3 client is created.
        if (deleteFilesList.isEmpty()) return;
        AmazonS3Client s3 = new AWSUtility().credentialsProvider(getActivity());
        // The thread works on a copy, because the queue is cleared right after start and must not
        // change under the loop.
        final ArrayList<Uri> files = new ArrayList<>(deleteFilesList);
        // S3 calls block on the network, which Android does not allow on the main thread.
        new Thread(() -> {
            for (Uri uri : files) {
                String path = uri.getPath();
                // Skips a null path and any path whose only slash is the leading one, such as
                // "/a.jpg", which has no part before the key.
                if (path == null || path.lastIndexOf('/') <= 0) continue;
                // Worked path: "/b/events/a.jpg" gives fullPath "b/events/a.jpg", so the first
                // argument is "b/events" and the key is "a.jpg".
                String fullPath = path.substring(1);
                try {
                    s3.deleteObject(fullPath.substring(0, fullPath.lastIndexOf('/')), fullPath.substring(fullPath.lastIndexOf('/') + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Cleared at once so the same files are not queued again by a later save.
        deleteFilesList.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a delete dialog that is still open so its window does not outlive the view.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
