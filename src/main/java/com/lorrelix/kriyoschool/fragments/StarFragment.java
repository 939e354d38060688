/*
 * Builds and submits a "Star" activity post: the teacher picks a star type, one or more children
 * grouped by program, an optional note, and up to five photos, two PDFs and two audio clips
 * (picked or recorded). The star choice arrives through setData and the program-to-children map
 * through setDataChiled2, and onViewCreated redraws the screen from whatever the fields already
 * hold when a view is created. The attach icon hands this fragment to SelectAttachmentsClass as
 * its SelectAttachmentsType; the pick and record callbacks launch activities with request codes 0
 * to 3, and onActivityResult routes the results into the photo list or the other-attachment list.
 * On submit, postActivityData turns the form into JSON, stores it with its attachment list in the
 * Room post table, starts FileUploadManager and pops the fragment; with no network it only shows a
 * snackbar.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.ProgramChiledAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.filesUploadTasks.FileUploadManager;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.NewAttachModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarFragment extends Fragment implements IResult, SelectAttachmentsType {

    private TextView txStar, noobservationtext,tvSelChildCount;
    private EditText details;
    private Button submit;
    Userdata userdata;
    Userdata.Details currentSchool;
    /**
     * Star type chosen through setData; null means none chosen, which onViewCreated and setData
     * show as the "add" state and which checkData treats as no star input.
     */
    private String selectedStar = null;
    /**
     * Flat list of every selected child across all programs, with one entry per id, built by
     * setDataChiled2 from stdMap; it backs the child grid and its size gates submit.
     */
    private ArrayList<SummaryChiledModel> observedChildList = new ArrayList<>();
    /**
     * Program name to the children selected in it. It is sent to the child-selection screen so
     * that screen opens with the current picks, and postActivityData turns it into studentdetails,
     * one entry per program.
     */
    HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<String, ArrayList<SummaryChiledModel>>();
    ProgramChiledAdapter programChiledAdapter;
    /**
     * Trimmed copy of the note, kept current by the text watcher; postActivityData reads the
     * EditText directly instead.
     */
    String detailstext = null;
    private ImageView attachment, childArrow, selChildIcon;
    /**
     * Output URI handed to the camera app. On Android 10 and later onActivityResult turns it into
     * a file path, because cameraOutputPath is set at launch only on older versions.
     */
    Uri mCapturedImageURI;
    /**
     * Folder key to image paths, passed to and returned from the multi-image picker; camera shots
     * are filed under the key "KriyoImages". It has to stay in step with attachPhotosList, and
     * pickFromGallery enforces this before each launch.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    private RecyclerView attachPhotosView;
    /**
     * Chosen images, capped at five by the camera and gallery entry points; each entry has type
     * "image" and a file path.
     */
    ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    private RecyclerView attachOthersView;
    private MaterialButton childSelect, starselect;
    private RecyclerView starchildview;
    private TextView noChild, txStarTypeHeader, childText;
    private AudioRecordFloatingView audioRecordFloatingView;
    /**
     * Recorder and timer exist only between the recording panel's Start and Stop; Stop sets both
     * back to null.
     */
    private MediaRecorder mRecorder;
    private CountDownTimer timer;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    /**
     * Non-image attachments of type "pdf" or "audio"; the limit of two per type is counted from
     * this list by getPdfsCount and getAudiosCount.
     */
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    private String cameraOutputPath;
    private DatabasePostDB databasePostDB;

    /**
     * HTML for a colored asterisk added to the Children and Star Type headers, the two inputs that
     * submit requires.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Room database handle obtained once per fragment; postActivityData writes the outgoing
        // post through it before the upload starts.
        databasePostDB = DatabasePostDB.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.star_frag_new_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets up the host MainActivity for this screen: portrait only, drawer locked, header
        // icons and profile picture hidden, and the title set to Star.
        if (getActivity() != null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Star");
        }
        
        // The current school profile supplies the teacher id, school id and first name used in the
        // post.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());
        // init must run first, because it binds the views and creates the adapters that
        // setChildData and the restore steps below use.
        init(view);
        setChildData();
        // Rebuilds the star row from selectedStar, which already holds a value when a star was
        // chosen before this view was created.
        if (selectedStar != null) {
            txStar.setText(selectedStar);
            txStar.setVisibility(View.VISIBLE);
            noobservationtext.setVisibility(View.GONE);
            starselect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            starselect.setText("edit");
        } else {
            txStar.setVisibility(View.GONE);
            noobservationtext.setVisibility(View.VISIBLE);
            starselect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            starselect.setText("add");
        }
        details.addTextChangedListener(watch);
        // The attachment lists may already hold items from earlier in the fragment's life, so the
        // adapters are refreshed and each list's view is shown only when the list is non-empty.
        otherAttachDisplayAdapter.notifyDataSetChanged();
        attachAdapter.notifyDataSetChanged();
        if (attachPhotosList.size()>0) {
            attachPhotosView.setVisibility(View.VISIBLE);
        }
        else{
            attachPhotosView.setVisibility(View.GONE);
        }
        if (otherAttachList.size()>0) {
            attachOthersView.setVisibility(View.VISIBLE);
        }
        else{
            attachOthersView.setVisibility(View.GONE);
        }

        // Opens the tag selection screen with the current star text as a one-item list, or an
        // empty list when the text is blank, tagged with activity "Star".
        starselect.setOnClickListener(view1 -> {
            ArrayList<String> list = new ArrayList<>();
            if (!txStar.getText().toString().trim().isEmpty()){
                list.add(txStar.getText().toString());
            }
            ActivitiesTagsSelection trackActivitiesFrag = new ActivitiesTagsSelection();
            Bundle bundle2 = new Bundle();
            bundle2.putStringArrayList("itemsList", list);
            bundle2.putString("activity", "Star");
            trackActivitiesFrag.setArguments(bundle2);
            ((MainActivity) getActivity()).replaceFragment(trackActivitiesFrag);
        });

        // Opens child selection with the current program map so earlier picks show as selected
        // there.
        childSelect.setOnClickListener(view1 -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("stdMap", stdMap);
            ActivitiesSelChildParentFrag childFragment = new ActivitiesSelChildParentFrag();
            childFragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(childFragment);
        });

        // The icon, the header text and the arrow all toggle the child grid through the same
        // method.
        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        childText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        childArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseChildsView();
            }
        });

        // Shows the attachment type menu anchored to the icon; the chosen type calls back into one
        // of the pick or record methods below through the SelectAttachmentsType interface.
        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SelectAttachmentsClass obj = new SelectAttachmentsClass();
                    obj.setViewAt(getActivity(), v, 1, StarFragment.this);
                }
            }
        });

        // Checks run in order: at least one child, then a non-blank star type. Only after both
        // pass is the event tracked, the wait dialog shown and the post built. With no child the
        // star is not checked, so only the child message appears.
        submit.setOnClickListener(view1 -> {
            if (observedChildList.size()>0) {
                if (!txStar.getText().toString().trim().isEmpty()) {
                    AppController.getInstance().trackEvent("Star Activity Post");
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    postActivityData();
                } else {
                    AppController.getInstance().setToast("Select Star type");
                }
            }
            else{
                AppController.getInstance().setToast("Select atleast one Child");
            }
        });
        
    }

    private void init(View view) {
        childSelect = (MaterialButton) view.findViewById(R.id.btn_add_child);
        childText = (TextView) view.findViewById(R.id.child_header);
        starselect = (MaterialButton) view.findViewById(R.id.btn_add_star);
        selChildIcon = (ImageView) view.findViewById(R.id.child_icon);
        childArrow = (ImageView) view.findViewById(R.id.ic_arrow);
        // The arrow stays hidden until setChildData finds children.
        childArrow.setVisibility(View.INVISIBLE);
        tvSelChildCount = (TextView) view.findViewById(R.id.sel_child_count);
        starchildview = (RecyclerView) view.findViewById(R.id.sel_childs_view);
        noChild = (TextView) view.findViewById(R.id.no_child_text);
        txStar = (TextView) view.findViewById(R.id.star_type_text);
        noobservationtext = (TextView) view.findViewById(R.id.no_star_text);
        submit = (Button) view.findViewById(R.id.done_btn);
        details = (EditText) view.findViewById(R.id.message_txt);
        // The adapter is built on observedChildList itself, so later changes to that list only
        // need a notify call.
        programChiledAdapter = new ProgramChiledAdapter(getActivity(), observedChildList);
        attachment = view.findViewById(R.id.attach_icon);
        submit = view.findViewById(R.id.done_btn);
        txStarTypeHeader = view.findViewById(R.id.star_type_header);

        childText.setText(Html.fromHtml("Children" + stColoredStar));
        txStarTypeHeader.setText(Html.fromHtml("Star Type" + stColoredStar));
        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        // Deleting a photo here removes it only from attachPhotosList; selGalleryMap is brought
        // back in line the next time the gallery picker opens.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                attachPhotosList.remove(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachPhotosView.setVisibility(View.VISIBLE);
        attachPhotosView.setHasFixedSize(true);
        // The column count for the photo grid comes from Utility.calculateNoOfColumns, so the grid
        // adapts to the screen width.
        int noOfcoloums = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), noOfcoloums);
        attachPhotosView.setLayoutManager(mLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(linearLayoutManager);
        // PDFs and audio share one vertical list; the delete callback ignores a null model.
        otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if (attachModel!=null) {
                    otherAttachList.remove(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
            }
        });
        attachOthersView.setAdapter(otherAttachDisplayAdapter);

        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        // The recording panel stays hidden until recordAudio opens it.
        audioRecordFloatingView.setVisibility(View.GONE);
        
    }

    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            detailstext = details.getText().toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds the post body and queues it for upload. The JSON carries the activity name, trimmed
     * note, teacher and school ids, star type, an empty attachments array and studentdetails.
     * Files travel separately as NewAttachModel entries with a bucket path, and FileUploadManager
     * receives them together with the JSON inside the saved DatabasePostModel.
     */
    private void postActivityData(){

        JSONObject object = new JSONObject();
        try {
            object.put("activityname", "Star");
            object.put("details", details.getText().toString().trim());
            object.put("teacherid", currentSchool.get_id());
            object.put("schoolid", currentSchool.getSchoolid());
            object.put("startype", txStar.getText().toString());
            object.put("attachments", new JSONArray());

            JSONArray studentDetails = new JSONArray();

            // Each program becomes one object with its name and a list of ids, e.g.
            // {"Nursery":[a,b]} gives [{"programname":"Nursery","students":[idA,idB]}]. A child
            // listed under two programs appears under both here, although observedChildList holds
            // that child once.
            Iterator hmIterator = stdMap.entrySet().iterator();

            while (hmIterator.hasNext()){
                Map.Entry mapElement = (Map.Entry)hmIterator.next();
                JSONObject pr = new JSONObject();
                pr.put("programname",mapElement.getKey());
                JSONArray students = new JSONArray();
                ArrayList<SummaryChiledModel> stuList = (ArrayList<SummaryChiledModel>) mapElement.getValue();
                for (SummaryChiledModel stu: stuList){
                    students.put(stu.getId());
                }
                pr.put("students", students);
                studentDetails.put(pr);
            }
            object.put("studentdetails", studentDetails);

            ArrayList<NewAttachModel> newAttachList = new ArrayList<>();

            for (int i = 0; i < attachPhotosList.size(); i++) {
                AttachModel attachModel = attachPhotosList.get(i);
                NewAttachModel newAttachModel = new NewAttachModel();
                newAttachModel.setPath(attachModel.getPath());
                newAttachModel.setType(attachModel.getType());
                // Every photo goes to the Images folder under the school id, e.g. school "S1"
                // gives "lssplprod/S1/Activities/Images".
                String s3_Bucket_Type = "Images";
                String s3BucketName = "lssplprod"+"/"+currentSchool.getSchoolid()+"/"+"Activities"+"/"+s3_Bucket_Type;
                newAttachModel.setS3BucketName(s3BucketName);
                newAttachList.add(newAttachModel);
            }

            for (int j = 0; j < otherAttachList.size(); j++) {
                AttachModel otherAttachModel = otherAttachList.get(j);
                NewAttachModel newOtherAttachModel = new NewAttachModel();
                newOtherAttachModel.setType(otherAttachModel.getType());
                newOtherAttachModel.setPath(otherAttachModel.getPath());
                // Type "pdf" goes to Pdfs; every other type in this list, which here can only be
                // "audio", goes to Audios.
                if (otherAttachModel.getType().equals("pdf")){
                    String s3_Bucket_Type = "Pdfs";
                    String s3BucketName = "lssplprod"+"/"+currentSchool.getSchoolid()+"/"+"Activities"+"/"+s3_Bucket_Type;
                    newOtherAttachModel.setS3BucketName(s3BucketName);
                }
                else {
                    String s3_Bucket_Type = "Audios";
                    String s3BucketName = "lssplprod"+"/"+currentSchool.getSchoolid()+"/"+"Activities"+"/"+s3_Bucket_Type;
                    newOtherAttachModel.setS3BucketName(s3BucketName);
                }
                newAttachList.add(newOtherAttachModel);
            }

            // Without a connection nothing is stored: the wait dialog is closed, the snackbar is
            // shown and the form stays as it is.
            boolean isNetworkAvailable = ((MainActivity) getActivity()).haveNetworkConnection();
            if (isNetworkAvailable) {
                Date now = new Date();
                // The record id is "and_" plus the teacher id plus the current epoch milliseconds,
                // e.g. "and_T1_<millis>", and the same milliseconds become the notification id.
                // Two posts by one teacher therefore get different ids unless they are made in the
                // same millisecond.
                String uid = "and_" + currentSchool.get_id() + "_" + String.valueOf(now.getTime()) ;
                DatabasePostModel databasePostModel = new DatabasePostModel();
                databasePostModel.setUid(uid);
                databasePostModel.setJsonString(object.toString());
                databasePostModel.setAttachments(newAttachList);
                // The count of 1 and the name "Star" label the stored record; the teacher name is
                // the school profile's first name.
                databasePostModel.setActCount(1);
                databasePostModel.setNotiID(now.getTime());
                databasePostModel.setActName("Star");
                databasePostModel.setTeacherName(currentSchool.getFirstname());
                // The record is written before startUpload is called, so the upload starts from a
                // stored post. The uploader gets the application context, which outlives this
                // fragment; the fragment is popped right after.
                databasePostDB.databasePostDuo().insertOnlySingleRecord(databasePostModel);

                DatabasePostModel dbModel = databasePostModel;
                FileUploadManager.startUpload(dbModel, getContext().getApplicationContext());
                // Only posts with files get the background-upload notice. In both cases the screen
                // is popped, and onDestroyView then closes the wait dialog.
                if (newAttachList.size()>0) {
                    AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                }
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
            else {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            // On a JSON error nothing is stored or uploaded and the screen stays open.
            e.printStackTrace();
        }

    }

    /**
     * Redraws the child section from observedChildList. With children, it sorts them by first name
     * ignoring case (e.g. "amy", "Ben", "carl"), shows the four-column grid expanded with the
     * arrow at 270 degrees, and writes the count as "(3 selected)". With none, it hides the grid
     * and arrow and offers "add".
     */
    private void setChildData(){
        if (observedChildList.size()>0) {
            noChild.setVisibility(View.GONE);
            starchildview.setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            starchildview.setLayoutManager(layoutManager);
            starchildview.setAdapter(programChiledAdapter);
            starchildview.addItemDecoration(new GridItemDecoration1(getActivity()));
            Collections.sort(observedChildList, (c1, c2) -> c1.getFirstname().compareToIgnoreCase(c2.getFirstname()));
            programChiledAdapter.notifyDataSetChanged();
            childArrow.setRotation(270);
            childArrow.setVisibility(View.VISIBLE);
            
            // The adapter is given the same list after the sort, so it shows the alphabetical
            // order.
            programChiledAdapter.setData(observedChildList);
            tvSelChildCount.setText("(" + observedChildList.size() + " selected)");
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            childSelect.setText("edit");
        }
        else{
            childArrow.setVisibility(View.INVISIBLE);
            tvSelChildCount.setText("");
            starchildview.setVisibility(View.GONE);
            noChild.setVisibility(View.VISIBLE);
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            childSelect.setText("add");
            tvSelChildCount.setText("");
        }
    }

    /**
     * Handles only request type "24": it closes the wait dialog, confirms with a toast and pops
     * the screen while still attached. Other types are ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("24")){
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Star update sent");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    /**
     * Network errors show the host's snackbar. For server errors the response body is read as
     * UTF-8 JSON: status 498 calls MainActivity's logout with this fragment as the result
     * listener, and any other status shows the body's "message". Because "message" is read before
     * the status check, a body that is not JSON or lacks "message" ends in the silent catch, even
     * with 498. Other error types are ignored.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NetworkError){
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        }
        else if (error instanceof ServerError){
            try {
                final String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statusCode = error.networkResponse.statusCode;
                JSONObject object = null;
                object = new JSONObject(body);
                String message = object.getString("message");
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }
                else if(message != null){
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Copies the given map's entries into stdMap, so the lists themselves are shared, not copied.
     * It then rebuilds observedChildList as the union of all programs' children: a child is added
     * only when MainActivity's contains3 check on its id returns false, and the section is
     * redrawn. E.g. {P1:[a,b], P2:[b,c]} yields three children a, b and c before sorting.
     */
    public void setDataChiled2(HashMap<String, ArrayList<SummaryChiledModel>> stdDataMap){
        observedChildList.clear();
        stdMap.clear();
        stdMap.putAll(stdDataMap);
        Iterator hmIterator = stdMap.entrySet().iterator();
        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry)hmIterator.next();
            ArrayList<SummaryChiledModel> list = (ArrayList<SummaryChiledModel>) mapElement.getValue();
            for (SummaryChiledModel stu: list){
                if (observedChildList.isEmpty()){
                    observedChildList.add(stu);
                }
                else {
                    if (getActivity() != null) {
                        if (!((MainActivity) getActivity()).contains3(observedChildList, stu.getId())) {
                            observedChildList.add(stu);
                        }
                    }
                }
            }
        }
        setChildData();
    }

    /**
     * Both onDestroy and onDetach clear the stored star type and activity time from Shared, and
     * each does so only while an activity is still reachable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Shared shared = new Shared();
        if (getActivity() != null) {
            shared.removeStarType(getActivity());
            shared.removeActivityTime(getActivity());
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        Shared shared = new Shared();
        if (getActivity() != null) {
            shared.removeStarType(getActivity());
            shared.removeActivityTime(getActivity());
        }
    }

    /**
     * Logs a Firebase screen_view event each time the screen resumes, naming it "Add Star
     * Activity" with this class as the screen class.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add Star Activity");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, StarFragment.class.getSimpleName());
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reports whether the form holds any input: a child, a chosen star, or non-blank note text.
     * Attachments are not counted, so a form with only photos returns false.
     */
    public boolean checkData(){
        boolean checkMap = false;
        if (observedChildList.size()>0 || selectedStar != null
                || details.getText().toString().trim().length()!=0){
            checkMap = true;
        }
        return  checkMap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the wait dialog opened on submit whenever the view goes away, including after the
        // pop that follows a successful post.
        MyProgressDialog.dismiss();
    }


    /**
     * Applies the star selection. Only the first string is used, and a null or empty list clears
     * selectedStar and returns the row to its "add" state. It touches views, so it needs the views
     * bound by init.
     */
    public void setData(ArrayList<String> stringArrayList) {
        if (stringArrayList!= null && stringArrayList.size()>0){
            txStar.setText(stringArrayList.get(0));
            selectedStar = stringArrayList.get(0);
            txStar.setVisibility(View.VISIBLE);
            noobservationtext.setVisibility(View.GONE);
            starselect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            starselect.setText("edit");
        }
        else {
            selectedStar = null;
            txStar.setVisibility(View.GONE);
            noobservationtext.setVisibility(View.VISIBLE);
            starselect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            starselect.setText("add");
        }
    }
    
    /**
     * Toggles the child grid only when children exist. Expanded shows the arrow at 270 degrees and
     * collapsed at 0, which matches the expanded state setChildData leaves it in.
     */
    private void expandOrCollapseChildsView(){
        if (observedChildList.size()>0) {
            if (starchildview.getVisibility() == View.VISIBLE) {
                starchildview.setVisibility(View.GONE);
                childArrow.setRotation(0);
            } else {
                starchildview.setVisibility(View.VISIBLE);
                childArrow.setRotation(270);
            }
        }
    }

    /**
     * Launches the camera with request code 0 while fewer than five photos are attached. On
     * Android 10 and later the output is a new MediaStore Downloads entry under
     * Download/Kriyo/KriyoImages. Earlier versions create that folder under the public Downloads
     * directory and share the file through the app's FileProvider authority. Both name the file
     * "K_Img_" plus the current milliseconds.
     */
    @Override
    public void pickFromCamera() {
        if (attachPhotosList.size()<5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.DownloadColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                cv.put(MediaStore.DownloadColumns.MIME_TYPE, "image/jpg");
                cv.put(MediaStore.DownloadColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + File.separator
                                + "Kriyo" + File.separator
                                + "KriyoImages");
                // The inserted row exists before the camera writes to it; its file path is looked
                // up only after the result arrives.
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(takePicture, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                File kriyo = new File(pictureDir.getAbsolutePath(),"Kriyo");
                kriyo.mkdirs();
                File kImages = new File(kriyo.getAbsolutePath(),"KriyoImages");
                if (!kImages.exists()){
                    kImages.mkdirs();
                }

                File myFile = new File(kImages, "K_Img_" + new Date().getTime() + ".jpg");
                // Only on this branch is the path known before capture, and onActivityResult
                // relies on it being set.
                cameraOutputPath = myFile.getAbsolutePath();
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(),"com.lorrelix.kriyoschool.fileprovider", myFile);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(takePicture, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    @Override
    public void pickFromGallery() {
        // Before the picker opens, selGalleryMap is trimmed to the paths still present in
        // attachPhotosList, because deletions in the photo grid do not touch the map.
        if (attachPhotosList.size()<5) {
            if (attachPhotosList.size() != 0) {
                ArrayList<String> checkPaths = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    String key = entry.getKey();
                    ArrayList<String> value = entry.getValue();
                    ArrayList<String> temp = new ArrayList<>();
                    temp.addAll(value);
                    // The loop walks a copy of the key's paths so that removals from the live list
                    // do not disturb it. A path is dropped only when the inner loop reaches the
                    // last photo without a match, e.g. map {F:[p1,p2]} with photos [p1] drops p2.
                    // A key left with no paths is collected in checkPaths.
                    for (int i = 0; i < temp.size(); i++) {
                        for (int j = 0; j < attachPhotosList.size(); j++) {
                            if (temp.get(i).equals(attachPhotosList.get(j).getPath())) {
                                break;
                            } else {
                                if (j == attachPhotosList.size() - 1) {
                                    entry.getValue().remove(temp.get(i));
                                    if (entry.getValue().size() == 0) {
                                        checkPaths.add(key);
                                    }
                                }
                            }
                        }
                    }
                }
                // Empty keys are removed after the loop, because removing them from the map inside
                // the entry loop would break the iterator.
                if (checkPaths.size() > 0) {
                    for (String key : checkPaths) {
                        selGalleryMap.remove(key);
                    }
                }
            } else {
                // With no photos left, the whole map is emptied.
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }
            int noOfImages = 5; //Max number of images to be selected
            // Custom multi-pick action with request code 1. It receives the trimmed map, so
            // earlier picks show as selected, and a cap of five images.
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            intent.putExtra("selMap", selGalleryMap);
            intent.putExtra("maxLimit", noOfImages);
            try {
                startActivityForResult(intent, 1);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }

    }

    @Override
    public void pickFromPdf() {
        // A new PDF is allowed only while fewer than two are attached. ACTION_OPEN_DOCUMENT with
        // the read grant lets onActivityResult take a persistable permission on the returned URI;
        // the request code is 2.
        if (getPdfsCount()<2) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        }
        else {
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
        }
    }

    @Override
    public void pickFromAudio() {
        // The audio pick uses request code 3 and shares the two-clip limit with recordings, since
        // both add "audio" entries.
        if (getAudiosCount()<2){
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found");
            }
        }
        else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    @Override
    public void recordAudio() {
        // Prepares the output before showing the recorder panel. On Android 10 and later it is a
        // MediaStore Downloads entry under Download/Kriyo/KriyoAudios opened for writing; earlier
        // it is a file "K_Audio_<millis>.M4A" in that folder of the public Downloads directory.
        if (getAudiosCount()<2){
            ParcelFileDescriptor outFileDisc = null;
            File audioOutFile = null;
            Uri audioUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.DownloadColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
                cv.put(MediaStore.DownloadColumns.MIME_TYPE, "audio/M4A");
                cv.put(MediaStore.DownloadColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + File.separator
                                + "Kriyo" + File.separator
                                + "KriyoAudios");
                audioUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                try {
                    outFileDisc = getActivity().getContentResolver().openFileDescriptor(audioUri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                File audioDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                File kriyo = new File(audioDir.getAbsolutePath(),"Kriyo");
                kriyo.mkdirs();
                File kAudios = new File(kriyo.getAbsolutePath(),"KriyoAudios");
                if (!kAudios.exists()){
                    kAudios.mkdirs();
                }
                audioOutFile = new File(kAudios.getAbsolutePath(),"K_Audio_"+new Date().getTime()+".M4A");
                audioUri = Uri.fromFile(audioOutFile);

            }
            //set the layout visibility to visible and prepare for recording to save audio in the same file
            audioRecordFloatingView.setVisibility(View.VISIBLE);
            // Anonymous classes can only capture effectively final locals, hence these copies; one
            // opening of the panel records into one target.
            ParcelFileDescriptor finalOutFileDisc = outFileDisc;
            File finalAudioOutFile = audioOutFile;
            Uri finalAudioUri = audioUri;
            audioRecordFloatingView.setListener(new AudioRecordListener(){
                // Cancel hides the panel without touching the prepared output.
                @Override
                public void cancel() {
                    //Cancelling the Audio Recorder. So, simply hide the layout
                    audioRecordFloatingView.setVisibility(View.GONE);
                }
                @Override
                public void Start() {

                    // A single-element array lets the timer callback increment a counter declared
                    // in this enclosing method.
                    int[] count = {0};
                    mRecorder = new MediaRecorder();
                    //set the audio source that will be stored in the file
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    }
                    else {
                        mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
                    }

                    // The recorder stops accepting data at 10 MiB, which is 10*1024*1024 =
                    // 10,485,760 bytes.
                    mRecorder.setMaxFileSize(10*1024*1024);

                    try {
                        mRecorder.prepare();
                        // Long.MAX_VALUE makes the timer run until Stop cancels it. Each
                        // one-second tick shows the elapsed time, e.g. count 3725 gives 3725/3600
                        // = 1 hour with 125 seconds left, which is 2 minutes 5 seconds, shown as
                        // "1:02:05".
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            public void onTick(long millisUntilFinished) {
                                count[0]++;
                                long hours = count[0] / 3600;
                                long remainder = count[0] % 3600;
                                long minutes = remainder / 60;
                                long seconds = remainder % 60;
                                String strTime = String.format("%d:%02d:%02d", hours, minutes, seconds);
                                audioRecordFloatingView.updateText(strTime);
                            }
                            public void onFinish() {}
                        };
                        timer.start();
                        // If prepare or start fails, the control goes back to idle, and its Stop
                        // releases the recorder and attaches nothing.
                        mRecorder.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppController.getInstance().setToast("Unable to start recording");
                        audioRecordFloatingView.updateItems();
                    }

                }

                @Override
                public void Stop() {
                    // Stop first halts the timer and recorder, clears both fields so a later Start
                    // begins fresh, and hides the panel.
                    if (timer != null){
                        timer.cancel();
                    }
                    // recorded becomes false when stop() throws, which MediaRecorder does when no
                    // valid data was captured; the clip is then not attached.
                    boolean recorded = true;
                    if (mRecorder!= null) {

                        try {
                            // release() runs even if stop() throws.
                            mRecorder.stop();
                        }
                        catch (RuntimeException ex){
                            ex.printStackTrace();
                            recorded = false;
                        }
                        finally {
                            mRecorder.release();
                        }
                    }
                    mRecorder = null;
                    timer = null;
                    audioRecordFloatingView.setVisibility(View.GONE);
                    // Returning here skips the size check and the attachment; the prepared file or
                    // MediaStore entry is left as it is.
                    if (!recorded) return;
                    // Size is measured in whole MiB by integer division, so anything under 10 MiB
                    // passes: 10,485,759 bytes gives 9, while exactly 10,485,760 gives 10 and is
                    // refused.
                    int  fileSizeIn = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        fileSizeIn = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));
                    }
                    else {
                        fileSizeIn = Integer.parseInt(String.valueOf(finalAudioOutFile.length() / 1024 / 1024));
                    }
                    // The stored path is the URI string: a content URI on Android 10 and later, a
                    // file URI before that.
                    String path = String.valueOf(finalAudioUri);


                    if (fileSizeIn < 10) {
                        AttachModel attachModel = new AttachModel();
                        attachModel.setType("audio");
                        attachModel.setPath(path);
                        otherAttachList.add(attachModel);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }

                    if (otherAttachList.size()>0) {
                        attachOthersView.setVisibility(View.VISIBLE);
                    }
                    else{
                        attachOthersView.setVisibility(View.GONE);
                    }
                }
            });
        }
        else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }

    }

    @Override
    public void pickVideoFromGallery() {

    }

    /**
     * Counts attachments by their exact type string; getAudiosCount does the same for "audio".
     */
    private int getPdfsCount(){
        int count = 0;
        for (AttachModel attachModel: otherAttachList) {
            if (attachModel.getType().equals("pdf")) {
                count++;
            }
        }
        return count;
    }

    private int getAudiosCount(){
        int count = 0;
        for (AttachModel attachModel: otherAttachList) {
            if (attachModel.getType().equals("audio")) {
                count++;
            }

        }
        return count;
    }
    /**
     * Scratch holder that onActivityResult reuses for each attachment it builds.
     */
    AttachModel attachModel;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results other than RESULT_CANCELED are handled. The request code selects the
        // source: 0 camera, 1 gallery, 2 PDF, 3 audio pick.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 2) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Keeps only the read and write grant bits the result carries and makes them
                    // persistable, so the stored URI string stays readable after this session.
                    int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    ContentResolver cr = getActivity().getContentResolver();
                    cr.takePersistableUriPermission(uri, takeFlags);
                    attachModel = new AttachModel();
                    attachModel.setType("pdf");
                    attachModel.setPath(uri.toString());
                    otherAttachList.add(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
                if (otherAttachList.size()>0) {
                    attachOthersView.setVisibility(View.VISIBLE);
                }
                else{
                    attachOthersView.setVisibility(View.GONE);
                }
            } else if (requestCode == 1) {
                // A gallery result replaces all photos with a list rebuilt from the returned map,
                // so camera photos remain only if the picker returns them under their key.
                attachPhotosList.clear();
                selGalleryMap.clear();
                selGalleryMap.putAll((HashMap)data.getSerializableExtra("selMap"));
                if (!selGalleryMap.isEmpty()){
                    for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                        ArrayList<String> value = entry.getValue();
                        for (int i = 0; i < value.size(); i++) {
                            attachModel = new AttachModel();
                            attachModel.setType("image");
                            attachModel.setPath(value.get(i));
                            attachPhotosList.add(attachModel);
                        }
                    }
                }


                if (attachPhotosList.size()>0) {
                    attachPhotosView.setVisibility(View.VISIBLE);
                }
                else{
                    attachPhotosView.setVisibility(View.GONE);
                }
                attachAdapter.notifyDataSetChanged();
            }
            else if (requestCode == 0){
                // On Android 10 and later the path is resolved from the MediaStore URI through
                // FileUtils; on earlier versions it was set at launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedImageURI));
                }
                if (cameraOutputPath != null) {
                    scanFile(cameraOutputPath);
                    // The photo is also filed under "KriyoImages" in selGalleryMap, so it goes to
                    // the gallery picker in selMap and can survive the list rebuild on a gallery
                    // result. The branches differ only in whether that key already exists.
                    if (selGalleryMap.isEmpty()) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", list);
                    } else {
                        if (selGalleryMap.containsKey("KriyoImages")) {
                            ArrayList<String> values = selGalleryMap.get("KriyoImages");
                            values.add(cameraOutputPath);
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", list);
                        }
                    }
                    attachModel = new AttachModel();
                    attachModel.setType("image");
                    attachModel.setPath(cameraOutputPath);
                    attachPhotosList.add(attachModel);
                    attachAdapter.notifyDataSetChanged();
                    if (attachPhotosList.size()>0) {
                        attachPhotosView.setVisibility(View.VISIBLE);
                    }
                    else{
                        attachPhotosView.setVisibility(View.GONE);
                    }
                }
            }
            else if(requestCode == 3){
                Uri uri = data.getData();
                // The picked audio is copied to a temporary file through FileUtils only to measure
                // it, while the attachment stores the original URI string. Sizes follow the same
                // whole-MiB rule as recordings, so under 10 MiB passes.
                File audioTempFile = uri != null ? FileUtils.getTempFile(getContext(), uri.toString()) : null;
                if (audioTempFile!=null){
                    int fileSizeIn = Integer.parseInt(String.valueOf(audioTempFile.length() / 1024 / 1024));
                    if (fileSizeIn<10) {
                        attachModel = new AttachModel();
                        attachModel.setType("audio");
                        attachModel.setPath(uri.toString());
                        otherAttachList.add(attachModel);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    }
                        else{
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }
                }

                if (otherAttachList.size()>0) {
                    attachOthersView.setVisibility(View.VISIBLE);
                }
                else{
                    attachOthersView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Asks the media scanner to index the new photo so other apps can see it; the completion
     * callback does nothing.
     */
    private void scanFile(String cameraOutputPath) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{cameraOutputPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }
}
