/*
 * Posts a sleep activity: the teacher picks one or more children, a start and/or end time,
 * optional notes, up to five photos, up to two PDFs and up to two audio clips, then submits.
 * Children arrive through setDataChiled as a program-to-children map, which is flattened for the
 * grid and kept grouped for the request body. Times go through openDialogDate, which checks each
 * pick against the current clock and against the other time. Attachments come back through the
 * SelectAttachmentsType callbacks, through onActivityResult by request code (0 camera, 1 gallery,
 * 2 PDF, 3 audio pick), or from the in-screen recorder. On submit, postActivityData builds the
 * JSON, stores it with the attachment list in the Room post table, hands it to FileUploadManager
 * and pops the screen. Selections live in fields rather than in views, so they survive the view
 * being recreated, and onViewCreated pushes them back into the widgets.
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.lorrelix.kriyoschool.utils.DialogTime;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult for network replies, which are keyed by request type strings in notifySuccess
 * and notifyError. Implements SelectAttachmentsType for the attachment chooser opened from the
 * clip icon. The host activity must be MainActivity, because most methods cast getActivity() to
 * it.
 */
public class SleepFragment extends Fragment implements IResult, SelectAttachmentsType {
    ProgramChiledAdapter programChiledAdapter;
    MaterialButton childSelect;
    RecyclerView child_recycler;
    TextView noChild;
    private TextView startTime, stopTime;
    ImageView attachment;
    Button submit;
    EditText details;
    Userdata.Details currentSchool;
    Userdata userdata;
    /**
     * Flattened list of selected children shown in the grid. Its size decides whether submit is
     * allowed and whether the child section shows the grid or the empty text.
     */
    ArrayList<SummaryChiledModel> chiledRecycler = new ArrayList<>();
    String detailstext = null;
    /**
     * Accepted start and end times as minutes since midnight. They are set only when a picked time
     * passes the checks in openDialogDate and stay 0 until then.
     */
    int startMinutes, endMinutes;
    /**
     * Selected children grouped by program name. Each key becomes programname in the posted
     * studentdetails, and the whole map is handed back to the child picker.
     */
    HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<>();
    /**
     * Scratch value for the last picked time in minutes, computed as hours * 60 + minutes; for
     * example, 14:30 gives 870.
     */
    int HourConvertIntegerValue;
    private DialogTime da;
    /**
     * Folder name to image paths, mirroring the gallery picker's selection. It is sent to the
     * picker with each launch, and camera shots are filed under the KriyoImages key.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    /**
     * 0 for AM and 1 for PM, parsed from the displayed label and passed to the time dialog.
     */
    int meridiem;
    /**
     * mCapturedImageURI is the output URI given to the camera app in pickFromCamera and read back
     * after the capture on Android 10 and above. myUri receives the path from a type 22 success
     * response.
     */
    Uri myUri, mCapturedImageURI;
    AttachModel attachModel;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    /**
     * dummytime holds the latest label from the dialog's timeChange callback, and it is the text
     * shown when a time is accepted. fromTimeString and toTimeString keep the accepted labels so
     * onViewCreated can restore them.
     */
    String dummytime, fromTimeString, toTimeString;
    private RecyclerView attachPhotosView, attachOthersView;

    private TextView selChildHeader;
    private ImageView selChildIcon, childArrow;
    private TextView tvSelChildCount, txTimeHeader;
    private MaterialButton btnStartTime, btnEndTime;
    private LinearLayout startDisplayLay, endDisplayLay;

    private AudioRecordFloatingView audioRecordFloatingView;
    private MediaRecorder mRecorder;
    /**
     * Elapsed-time ticker for the recording view. It is created in the recorder's Start and
     * cancelled in Stop or onPause.
     */
    private CountDownTimer timer;

    /**
     * Empty override: the options menu declared through setHasOptionsMenu in onCreate gets no
     * changes from this fragment.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    /**
     * HTML fragment appended to the Children and Time headers to show a colored asterisk marking
     * them as required.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.sleep_frag_new_lay, container, false);

    }


    /**
     * Locks the host to portrait, locks its drawer, hides its header icons and sets the title. It
     * then binds the views and restores times, children and attachments from the fields, which
     * outlive the view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Sleep");

        init(view);

        // A time accepted before the view was recreated is shown in place of its button; otherwise
        // the button is shown.
        if (fromTimeString != null && !fromTimeString.isEmpty()) {
            startTime.setText(fromTimeString);
            btnStartTime.setVisibility(View.GONE);
            startDisplayLay.setVisibility(View.VISIBLE);
        } else {
            startDisplayLay.setVisibility(View.GONE);
            btnStartTime.setVisibility(View.VISIBLE);
        }
        if (toTimeString != null && !toTimeString.isEmpty()) {
            stopTime.setText(toTimeString);
            btnEndTime.setVisibility(View.GONE);
            endDisplayLay.setVisibility(View.VISIBLE);
        } else {
            endDisplayLay.setVisibility(View.GONE);
            btnEndTime.setVisibility(View.VISIBLE);
        }

        details.addTextChangedListener(watch);

        // currentSchool must be loaded before any submit, since postActivityData takes the teacher
        // id, school id and teacher name from it.
        Shared sh = new Shared();
        userdata = sh.getuserData(getActivity());
        currentSchool = sh.getCurrentSchool(getActivity());

        recyc2();

        // init created new adapters over the existing lists, so this notify and the visibility
        // toggles show attachments picked before the view was recreated.
        otherAttachDisplayAdapter.notifyDataSetChanged();
        attachAdapter.notifyDataSetChanged();
        if (attachPhotosList.size() > 0) attachPhotosView.setVisibility(View.VISIBLE);
        else attachPhotosView.setVisibility(View.GONE);
        if (otherAttachList.size() > 0) attachOthersView.setVisibility(View.VISIBLE);
        else attachOthersView.setVisibility(View.GONE);

        // Opens the child picker with the current stdMap as a Serializable argument, replacing
        // this fragment. setDataChiled is the public entry that accepts a map of the same shape.
        childSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("stdMap", stdMap);
                ActivitiesSelChildParentFrag activitiesSelChildParentFrag = new ActivitiesSelChildParentFrag();
                activitiesSelChildParentFrag.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(activitiesSelChildParentFrag);
            }
        });

        // The icon, the header text and the arrow all toggle the child grid through the same
        // method.
        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        selChildHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        childArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        btnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startsleeptime();

            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startsleeptime();

            }
        });
        stopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopsleeptime();

            }
        });
        btnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopsleeptime();

            }
        });
        // Opens the attachment type chooser anchored at the tapped icon, with this fragment as the
        // callback for the pick and record methods below.
        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    new SelectAttachmentsClass().setViewAt(getActivity(), v, 1, SleepFragment.this);
            }
        });


        // Submit needs at least one child and at least one of the two times; empty notes and no
        // attachments are allowed. The progress dialog opened here is closed by postActivityData
        // when offline, by notifyError, or by onDestroyView when the screen is popped.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chiledRecycler.size() > 0) {
                    if (startTime.getText().toString().length() == 0 && stopTime.getText().toString().length() == 0)
                        AppController.getInstance().setToast("Select atleast one of 'Start' and 'End' timings");
                    else {
                        AppController.getInstance().trackEvent("Sleep Activity Post");
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        postActivityData();
                    }
                } else AppController.getInstance().setToast("Select atleast one Child");
            }
        });

    }

    /**
     * Opens the time dialog in end mode (status 1). It is seeded from the shown end time if there
     * is one, otherwise from the clock.
     */
    private void stopsleeptime() {
        if (stopTime.getText().toString().length() != 0) {

            // Parses the shown h:mm AM/PM label. For 09:45 PM, splitting on ':' gives 09 and '45
            // PM', then splitting on the space gives 45 and PM, so the dialog starts at 9, 45 with
            // meridiem 1. The label must keep this shape for the array indexes to hold.
            String[] inputArr = stopTime.getText().toString().split(":");
            int hour = Integer.parseInt(inputArr[0]);
            String[] inputArr1 = inputArr[1].split(" ");
            int minutes = Integer.parseInt(inputArr1[0]);
            String amORPM = inputArr1[1];
            if (amORPM.equals("AM")) {
                meridiem = 0;
            } else {
                meridiem = 1;
            }
            openDialogDate(1, hour, minutes, meridiem);

        } else {
            // Calendar.HOUR is the 12-hour field, 0 to 11, and AM_PM is 0 or 1, matching the form
            // parsed above.
            Calendar c = Calendar.getInstance();
            openDialogDate(1, c.get(Calendar.HOUR), c.get(Calendar.MINUTE), c.get(Calendar.AM_PM));

        }
    }

    /**
     * Same parsing as stopsleeptime, but opens the dialog in start mode (status 0).
     */
    private void startsleeptime() {
        if (startTime.getText().toString().length() != 0) {

            String[] inputArr = startTime.getText().toString().split(":");
            int hour = Integer.parseInt(inputArr[0]);
            String[] inputArr1 = inputArr[1].split(" ");
            int minutes = Integer.parseInt(inputArr1[0]);
            String amORPM = inputArr1[1];

            if (amORPM.equals("AM")) {
                meridiem = 0;
            } else {
                meridiem = 1;
            }
            openDialogDate(0, hour, minutes, meridiem);

        } else {
            Calendar c = Calendar.getInstance();
            openDialogDate(0, c.get(Calendar.HOUR), c.get(Calendar.MINUTE), c.get(Calendar.AM_PM));

        }
    }

    /**
     * Finds every view and builds both attachment adapters over the field lists. As a result,
     * deletions made through the adapters edit the same lists that submit reads.
     */
    private void init(View view) {

        selChildHeader = view.findViewById(R.id.child_header);
        childArrow = view.findViewById(R.id.ic_arrow);
        selChildIcon = view.findViewById(R.id.child_icon);
        tvSelChildCount = view.findViewById(R.id.sel_child_count);
        childSelect = view.findViewById(R.id.btn_add_child);
        child_recycler = view.findViewById(R.id.sel_childs_view);
        noChild = view.findViewById(R.id.no_child_text);
        startTime = view.findViewById(R.id.tx_start_time);
        stopTime = view.findViewById(R.id.tx_end_time);
        startDisplayLay = view.findViewById(R.id.start_time_display_lay);
        endDisplayLay = view.findViewById(R.id.end_time_display_lay);
        btnStartTime = view.findViewById(R.id.btn_start_time);
        btnEndTime = view.findViewById(R.id.btn_end_time);
        details = view.findViewById(R.id.message_txt);
        attachment = view.findViewById(R.id.attach_icon);
        submit = view.findViewById(R.id.done_btn);
        txTimeHeader = view.findViewById(R.id.tx_time_header);

        selChildHeader.setText(Html.fromHtml("Children" + stColoredStar));
        txTimeHeader.setText(Html.fromHtml("Time" + stColoredStar));

        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        audioRecordFloatingView.setVisibility(View.GONE);

        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        // Deleting a photo removes it only from attachPhotosList. selGalleryMap keeps the path
        // until pickFromGallery prunes it.
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                attachPhotosList.remove(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachPhotosView.setVisibility(View.VISIBLE);
        attachPhotosView.setHasFixedSize(true);
        int columns = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columns);
        attachPhotosView.setLayoutManager(gridLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(linearLayoutManager);
        // PDFs and audio clips share this list and this adapter; each entry's type tells them
        // apart for the caps and the upload folder.
        otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if (attachModel != null) {
                    otherAttachList.remove(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
            }
        });
        attachOthersView.setAdapter(otherAttachDisplayAdapter);

    }

    /**
     * Replaces the whole selection with sMap: stdMap becomes a copy of it, and chiledRecycler is
     * rebuilt by walking every program's children.
     */
    public void setDataChiled(HashMap<String, ArrayList<SummaryChiledModel>> sMap) {
        stdMap.clear();
        stdMap.putAll(sMap);
        chiledRecycler.clear();
        for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
            for (SummaryChiledModel dataItem : entry.getValue()) {
                // The first item is added directly. Later items are added only when
                // MainActivity.contains3 returns false for the current list and the item's id,
                // while stdMap keeps the per-program lists as given.
                if (chiledRecycler.isEmpty()) chiledRecycler.add(dataItem);
                else {
                    if (!((MainActivity) getActivity()).contains3(chiledRecycler, dataItem.getId()))
                        chiledRecycler.add(dataItem);
                }
            }
        }
        recyc2();
    }

    /**
     * Redraws the child section from chiledRecycler. With children, it builds a four-column grid
     * sorted by first name ignoring case, shows the count and turns the add button into edit. With
     * none, it shows the empty text and the add button.
     */
    public void recyc2() {

        if (chiledRecycler.size() > 0) {
            noChild.setVisibility(View.GONE);
            child_recycler.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            child_recycler.setLayoutManager(gridLayoutManager);
            programChiledAdapter = new ProgramChiledAdapter(getActivity(), chiledRecycler);
            child_recycler.setAdapter(programChiledAdapter);
            child_recycler.addItemDecoration(new GridItemDecoration1(getActivity()));
            // The sort runs after the adapter is built over the same list but before setData and
            // the notify, so the grid draws in sorted order.
            Collections.sort(chiledRecycler, new Comparator<SummaryChiledModel>() {
                @Override
                public int compare(SummaryChiledModel lhs, SummaryChiledModel rhs) {
                    return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                }
            });

            // 270 degrees is the expanded arrow angle, the same one expandOrCollapseChildsView
            // uses.
            childArrow.setRotation(270);
            childArrow.setVisibility(View.VISIBLE);
            programChiledAdapter.setData(chiledRecycler);
            tvSelChildCount.setText("(" + chiledRecycler.size() + " selected)");
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            childSelect.setText("edit");
            programChiledAdapter.notifyDataSetChanged();
        } else {
            childArrow.setVisibility(View.INVISIBLE);
            tvSelChildCount.setText("");
            child_recycler.setVisibility(View.GONE);
            noChild.setVisibility(View.VISIBLE);
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            childSelect.setText("add");
            tvSelChildCount.setText("");
        }
    }

    /**
     * status 0 edits the start time and any other value edits the end time. The listener gets the
     * picked time as hours and minutes through timechanged and the display label through
     * timeChange.
     */
    private void openDialogDate(final int status, int hours, int minutes, int meridiem) {

        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        da = new DialogTime(getActivity(), hours, minutes, meridiem, 0);
        if (status == 0) {
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int hours, int minutes) {
                    // The pick in minutes is compared with now as HOUR_OF_DAY * 60 + MINUTE, so a
                    // later time today is refused. Picking 14:30 (870) at 13:00 (780) shows the
                    // future-time toast and changes nothing.
                    HourConvertIntegerValue = hours * 60 + minutes;
                    int startMin = HourConvertIntegerValue;
                    Calendar c = Calendar.getInstance();
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int mints = c.get(Calendar.MINUTE);
                    if (startMin > (hour * 60) + mints)
                        AppController.getInstance().setToast("Cannot select Future time");
                    else {
                        // With no end time yet, any past start is accepted. Otherwise the start
                        // must be strictly before endMinutes: with an end of 660, a start of 600
                        // is kept and 660 is refused.
                        if (stopTime.getText().toString().length() == 0) {
                            startMinutes = startMin;
                            // The shown text is dummytime, the last label from timeChange, not a
                            // value formatted from hours and minutes.
                            startTime.setText(dummytime);
                            fromTimeString = startTime.getText().toString();
                            btnStartTime.setVisibility(View.GONE);
                            startDisplayLay.setVisibility(View.VISIBLE);

                        } else {
                            if (startMin < endMinutes) {
                                startMinutes = startMin;
                                startTime.setText(dummytime);
                                fromTimeString = startTime.getText().toString();
                                btnStartTime.setVisibility(View.GONE);
                                startDisplayLay.setVisibility(View.VISIBLE);

                            } else {
                                AppController.getInstance().setToast("'End' time cannot be lessthan 'Start' time");
                            }
                        }
                    }
                }

                @Override
                public void timeChange(String labelDate) {
                    dummytime = labelDate;
                }
            });
            // The dialog is shown only when the activity exists and is not finishing, since a
            // dialog cannot attach to a window that is going away.
            if (getActivity() != null && !getActivity().isFinishing()) da.show();
        } else {
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int hours, int minutes) {
                    HourConvertIntegerValue = hours * 60 + minutes;
                    int end = HourConvertIntegerValue;
                    Calendar c = Calendar.getInstance();
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int mints = c.get(Calendar.MINUTE);
                    if (end > (hour * 60) + mints)
                        AppController.getInstance().setToast("'Choose time less than current time'");
                    else {
                        // Mirror of the start check: with no start time, any past end is accepted;
                        // otherwise the end must be strictly after startMinutes. Both values are
                        // minutes within one day, so a start of 22:00 (1320) and an end of 06:00
                        // (360) is refused.
                        if (startTime.getText().toString().length() == 0) {
                            endMinutes = end;
                            stopTime.setText(dummytime);
                            toTimeString = stopTime.getText().toString();
                            btnEndTime.setVisibility(View.GONE);
                            endDisplayLay.setVisibility(View.VISIBLE);

                        } else {
                            if (startMinutes < end) {
                                endMinutes = end;
                                stopTime.setText(dummytime);
                                toTimeString = stopTime.getText().toString();
                                btnEndTime.setVisibility(View.GONE);
                                endDisplayLay.setVisibility(View.VISIBLE);

                            } else {
                                AppController.getInstance().setToast("'Start time' should be less than 'End time'");
                            }
                        }
                    }
                }

                @Override
                public void timeChange(String labelDate) {
                    dummytime = labelDate;
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) da.show();
        }

    }

    /**
     * Launches the camera with request code 0 while fewer than five photos are attached. The
     * output target is created first so the result handler can find it. On Android 10 and above, a
     * MediaStore Downloads row under Kriyo/KriyoImages is inserted and its URI is handed over.
     * Below that, a file in the public Downloads folder is exposed through the app's FileProvider.
     */
    @Override
    public void pickFromCamera() {
        if (attachPhotosList.size() < 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The millisecond timestamp makes names differ for captures taken in different
                // milliseconds.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                // The write grant lets the camera app write into a URI that this app owns.
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(captureIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File destDownloadDirectory = new File(downloadsDir.getAbsolutePath(), "Kriyo");
                destDownloadDirectory.mkdirs();//creating directory if not exists
                File destDownloadImgDirectory = new File(destDownloadDirectory.getAbsolutePath(), "KriyoImages");
                if (!destDownloadImgDirectory.exists())
                    destDownloadImgDirectory.mkdirs();//creating directory if not exists
                File destDownloadImagePath = new File(destDownloadImgDirectory, "K_Img_" + new Date().getTime() + ".jpg");
                // Only this branch sets cameraOutputPath before the capture; on Android 10 and
                // above, onActivityResult derives it from the URI.
                cameraOutputPath = destDownloadImagePath.getAbsolutePath();
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", destDownloadImagePath);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(captureIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Before the multi-picker opens with request code 1, selGalleryMap is brought in line with
     * attachPhotosList, so photos deleted on this screen are not sent back as selected.
     */
    @Override
    public void pickFromGallery() {
        if (attachPhotosList.size() < 5) {
            // Each path no longer in attachPhotosList is removed from its folder list, and emptied
            // folder keys are removed afterwards. The loop runs over a copy of each list, and keys
            // are removed only after the entrySet loop, because removing from a HashMap while
            // iterating its entrySet throws ConcurrentModificationException. For example, {Camera:
            // [a], Shots: [c]} with only a attached becomes {Camera: [a]}.
            if (attachPhotosList.size() != 0) {
                ArrayList<String> imgFlds = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> selParentImgArray = new ArrayList<>();
                    selParentImgArray.addAll(entry.getValue());
                    for (int i = 0; i < selParentImgArray.size(); i++) {
                        boolean imgDeleted = true;
                        for (int j = 0; j < attachPhotosList.size(); j++) {
                            if (selParentImgArray.get(i).equals(attachPhotosList.get(j).getPath())) {
                                imgDeleted = false;
                                break;
                            }
                        }
                        if (imgDeleted) {
                            entry.getValue().remove(selParentImgArray.get(i));
                            // A key can be collected more than once once its list is empty;
                            // removing it a second time does nothing.
                            if (entry.getValue().size() == 0) {
                                imgFlds.add(entry.getKey());
                            }
                        }
                    }
                }
                if (imgFlds.size() > 0) {
                    for (String folder : imgFlds) {
                        selGalleryMap.remove(folder);
                    }
                }
            } else {
                // With no photos attached, the whole selection map is cleared.
                if (!selGalleryMap.isEmpty()) selGalleryMap.clear();
            }
            // The picker is started by a custom action and gets the map under selMap and the cap
            // under maxLimit. The code 1 result handler reads the new map back from selMap.
            Intent pickIntent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            pickIntent.putExtra("selMap", selGalleryMap);
            pickIntent.putExtra("maxLimit", 5);
            try {
                startActivityForResult(pickIntent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Allows a PDF pick with request code 2 while fewer than two PDFs are attached.
     */
    @Override
    public void pickFromPdf() {
        if (getPdfsCount() < 2) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.setType("application/pdf");
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // Asks for read permission, since onActivityResult takes a persistable permission on
            // the returned URI.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityForResult(i, 2);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
        }
    }

    /**
     * Opens the system audio picker with request code 3 while fewer than two clips are attached;
     * picked and recorded clips count toward the same cap.
     */
    @Override
    public void pickFromAudio() {
        if (getAudiosCount() < 2) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found");
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    /**
     * Video is not offered on this screen; the callback does nothing.
     */
    @Override
    public void pickVideoFromGallery() {

    }

    /**
     * Absolute path of the last camera image. It is set before the capture below Android 10 and
     * after it, from the MediaStore URI, on 10 and above. A camera result is attached only while
     * it is non-null.
     */
    private String cameraOutputPath;

    /**
     * Prepares an output target, shows the floating recorder and installs its listener. Recording
     * starts only when the view calls Start, and the clip is attached when it calls Stop. On
     * Android 10 and above, the target is a new MediaStore Downloads row opened as a write
     * descriptor; below that, it is a file under Downloads/Kriyo/KriyoAudios.
     */
    @Override
    public void recordAudio() {
        if (getAudiosCount() < 2) {
            File audioOutFile = null;
            ParcelFileDescriptor outFileDisc = null;

            Uri audioUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                audioUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    outFileDisc = getActivity().getContentResolver().openFileDescriptor(audioUri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File destDownloadDirectory = new File(downloadsDir.getAbsolutePath(), "Kriyo");
                destDownloadDirectory.mkdirs();//creating directory if not exists
                File destDownloadAudioDirectory = new File(destDownloadDirectory.getAbsolutePath(), "KriyoAudios");
                if (!destDownloadAudioDirectory.exists())
                    destDownloadAudioDirectory.mkdirs();//creating directory if not exists
                audioOutFile = new File(destDownloadAudioDirectory.getAbsolutePath(), "K_Audio_" + new Date().getTime() + ".M4A");
                audioUri = Uri.fromFile(audioOutFile);
            }
            audioRecordFloatingView.setVisibility(View.VISIBLE);

            // Copied into final locals so the anonymous listener can capture them.
            ParcelFileDescriptor finalOutFileDisc = outFileDisc;
            File finalAudioOutFile = audioOutFile;
            Uri finalAudioUri = audioUri;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    // Cancel hides the view without touching mRecorder or timer.
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @Override
                public void Start() {
                    // A one-element array, so the anonymous timer can increment it; it holds the
                    // seconds elapsed since Start.
                    final int[] count = {0};
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    } else {
                        mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
                    }
                    // MediaRecorder caps the output at 10 MB.
                    mRecorder.setMaxFileSize(10 * 1024 * 1024);
                    try {
                        mRecorder.prepare();
                        // A CountDownTimer over Long.MAX_VALUE, ticking every second, acts as an
                        // open-ended elapsed clock; Stop and onPause cancel it.
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            private Integer sec = 0;

                            // This is called every interval. (Every second)
                            public void onTick(long millisUntilFinished) {
                                sec = ++count[0];
                                // For example, 3725 seconds splits into 1 hour, 2 minutes and 5
                                // seconds and shows as 1:02:05.
                                int hours = sec / 3600;
                                int minutes = (sec % 3600) / 60;
                                int seconds = sec % 60;
                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hours, minutes, seconds));
                            }

                            public void onFinish() {
                            }

                        }.start();
                        // The timer starts before the recorder. If prepare or start throws, the
                        // control goes back to idle, and its Stop cancels the timer, releases the
                        // recorder and attaches nothing.
                        mRecorder.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppController.getInstance().setToast("Unable to start recording");
                        audioRecordFloatingView.updateItems();
                    }

                }

                @Override
                public void Stop() {
                    // Cancels the timer, stops and releases the recorder, then attaches the clip
                    // if it recorded and is under 10 MB.
                    if (timer != null) timer.cancel();
                    boolean recorded = true;
                    if (mRecorder != null) {
                        try {
                            // stop throws a RuntimeException if recording never started or no
                            // data was captured; the file then holds no audio and is not
                            // attached. release runs after the try in every case.
                            mRecorder.stop();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            recorded = false;
                        }
                        mRecorder.release();
                    }
                    mRecorder = null;
                    timer = null;

                    audioRecordFloatingView.setVisibility(View.GONE);
                    if (!recorded) return;
                    int size;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Size is counted in whole megabytes by integer division, so a 9.9 MB file
                        // counts as 9 and is accepted, while 10 MB or more is refused with a
                        // toast.
                        size = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));
                    } else {
                        size = Integer.parseInt(String.valueOf(finalAudioOutFile.length() / 1024 / 1024));
                    }
                    // The stored path is the output URI as a string: a content URI on Android 10
                    // and above, a file URI below that.
                    String path = String.valueOf(finalAudioUri);
                    if (size < 10) {
                        AttachModel model = new AttachModel();
                        model.setType("audio");
                        model.setPath(path);
                        otherAttachList.add(model);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    } else {
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }
                    if (otherAttachList.size() > 0) attachOthersView.setVisibility(View.VISIBLE);
                    else attachOthersView.setVisibility(View.GONE);
                }
            });
        } else {
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    /**
     * Dispatches by request code. A cancelled result returns before any branch, so data is read
     * only for other result codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) { // cancelled, nothing to handle
            return;
        }
        if (requestCode == 2) {
            Uri uri = data.getData();
            if (uri != null) {
                // Only the read and write bits from the returned intent are kept, as
                // takePersistableUriPermission accepts; this keeps access to the PDF across
                // process restarts.
                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(uri.toString());
                otherAttachList.add(attachModel);
                otherAttachDisplayAdapter.notifyDataSetChanged();
                if (otherAttachList.size() > 0) attachOthersView.setVisibility(View.VISIBLE);
                else attachOthersView.setVisibility(View.GONE);
            }
        } else if (requestCode == 1) {
            // The photo list is rebuilt from the returned map alone, so any photo missing from it
            // is dropped from the screen.
            attachPhotosList.clear();
            selGalleryMap.clear();
            selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> selParentImgArray = entry.getValue();
                    for (int i = 0; i < selParentImgArray.size(); i++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(selParentImgArray.get(i));
                        attachPhotosList.add(attachModel);
                    }
                }
            }
            if (attachPhotosList.size() > 0) attachPhotosView.setVisibility(View.VISIBLE);
            else attachPhotosView.setVisibility(View.GONE);
            attachAdapter.notifyDataSetChanged();
        } else if (requestCode == 0) { // image camera
            // On Android 10 and above, the file path is recovered from the MediaStore URI given to
            // the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = mCapturedImageURI;
                cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(uri));
            }
            if (cameraOutputPath != null) {
                // Scanning lets media apps index the new image. The path is also filed under
                // KriyoImages in selGalleryMap, so it goes to the gallery picker with the rest of
                // the selection and pickFromGallery keeps it while it stays attached.
                scanFile(cameraOutputPath);
                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> imgPathList = new ArrayList<String>();
                    imgPathList.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", imgPathList);
                } else {
                    if (selGalleryMap.containsKey("KriyoImages"))
                        selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                    else {
                        ArrayList<String> imgPathList = new ArrayList<String>();
                        imgPathList.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", imgPathList);
                    }
                }
                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);
                attachPhotosList.add(attachModel);
                attachAdapter.notifyDataSetChanged();
                if (attachPhotosList.size() > 0) attachPhotosView.setVisibility(View.VISIBLE);
                else attachPhotosView.setVisibility(View.GONE);
            }
        } else if (requestCode == 3) {
            Uri uri = data.getData();
            // The file from FileUtils.getTempFile is used only to measure size; the stored path is
            // the original picked URI.
            File audioFile = uri != null ? FileUtils.getTempFile(getContext(), uri.toString()) : null;
            if (audioFile != null) {
                // Same whole-megabyte rule as recording: 9.x MB is accepted and 10 MB or more is
                // refused.
                int size = Integer.parseInt(String.valueOf(audioFile.length() / 1024 / 1024));
                if (size < 10) {
                    attachModel = new AttachModel();
                    attachModel.setType("audio");
                    attachModel.setPath(uri.toString());
                    otherAttachList.add(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                } else {
                    AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                }
            }
            if (otherAttachList.size() > 0) attachOthersView.setVisibility(View.VISIBLE);
            else attachOthersView.setVisibility(View.GONE);
        }
    }

    /**
     * Type 12 closes the dialog, shows the sent toast and pops the screen. Type 22 reads the path
     * field into myUri, and a body without it is logged and ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("22")) {
            try {
                JSONObject jsonobject = new JSONObject(response.toString());
                myUri = Uri.parse(jsonobject.getString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("12")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Sleep update sent");
            if (getActivity() != null) ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
        }
    }

    /**
     * Every error closes the dialog first. Network errors show the host's snackbar. Server errors
     * read message from the JSON body: status 498 calls the host's logout, and other codes toast
     * the message. Bodies that are not JSON are ignored, and other error types show nothing more.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                String errors = data.getString("message");
                if (code == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(SleepFragment.this);
                } else if (errors != null) {
                    AppController.getInstance().setToast(errors);
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Builds the request JSON and the attachment list. When online, it stores both as one
     * DatabasePostModel and passes that model to FileUploadManager.startUpload.
     */
    private void postActivityData() {
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("activityname", "Sleep");
            jsonobject.put("details", details.getText().toString().trim());
            jsonobject.put("teacherid", currentSchool.get_id());
            jsonobject.put("schoolid", currentSchool.getSchoolid());
            // Times are sent as the displayed labels, and one of them may be empty.
            jsonobject.put("fromtime", startTime.getText().toString().trim());
            jsonobject.put("totime", stopTime.getText().toString().trim());

            JSONArray students = new JSONArray();
            // Adds one object per program key, listing that program's student ids, for example
            // {programname: key, students: [id1, id2]}.
            for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : stdMap.entrySet()) {
                JSONObject childObject = new JSONObject();
                childObject.put("programname", entry.getKey());
                JSONArray chilArray = new JSONArray();
                for (SummaryChiledModel dataItem : entry.getValue()) {
                    chilArray.put(dataItem.getId());
                }
                childObject.put("students", chilArray);
                students.put(childObject);
            }
            jsonobject.put("studentdetails", students);

            ArrayList<NewAttachModel> attachmentsList = new ArrayList<>();
            for (int i = 0; i < attachPhotosList.size(); i++) {
                AttachModel deatilsModel = attachPhotosList.get(i);
                NewAttachModel attachModel = new NewAttachModel();
                attachModel.setPath(deatilsModel.getPath());
                attachModel.setType(deatilsModel.getType());
                // Each attachment carries a destination prefix built from the school id, split
                // into Images, Pdfs and Audios. Any entry in otherAttachList whose type is not pdf
                // goes to Audios.
                attachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Images");
                attachmentsList.add(attachModel);
            }
            // pdfs and audios
            for (int i = 0; i < otherAttachList.size(); i++) {
                AttachModel deatilsModel = otherAttachList.get(i);
                NewAttachModel attachModel = new NewAttachModel();
                attachModel.setType(deatilsModel.getType());
                attachModel.setPath(deatilsModel.getPath());
                if (deatilsModel.getType().equals("pdf")) {
                    attachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Pdfs");
                } else {
                    attachModel.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Audios");
                }
                attachmentsList.add(attachModel);
            }

            if (AppController.getInstance().haveNetworkConnection()) {

                // The uid joins a fixed prefix, the teacher id and the current milliseconds, so
                // uids from one teacher differ when made in different milliseconds.
                String postUid = "and_" + currentSchool.get_id() + "_" + String.valueOf(new Date().getTime());
                DatabasePostModel databasePostModel = new DatabasePostModel();
                databasePostModel.setUid(postUid);
                databasePostModel.setJsonString(jsonobject.toString());
                databasePostModel.setAttachments(attachmentsList);
                databasePostModel.setActCount(1);
                databasePostModel.setNotiID(new Date().getTime());
                databasePostModel.setActName("Sleep");
                databasePostModel.setTeacherName(currentSchool.getFirstname());
                // The record is saved before startUpload receives the same model.
                DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(databasePostModel);
                FileUploadManager.startUpload(databasePostModel, getContext().getApplicationContext());
                if (attachmentsList.size() > 0) {
                    AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                }
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");

            } else {
                // Offline, nothing is saved or queued and the entered data stays on screen. The
                // progress dialog opened at submit is closed here.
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add Sleep Activity");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SleepFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    /**
     * Keeps detailstext as the trimmed notes on every change; submit and checkData read the
     * EditText directly.
     */
    TextWatcher watch = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            detailstext = details.getText().toString().trim();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Ends any recording in progress and cancels the timer when the screen leaves the foreground,
     * so the microphone and ticker stop with it. An IllegalStateException from stop is caught, and
     * mRecorder is nulled either way.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mRecorder = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Reports whether anything has been entered: a child, notes, any attachment or either time. It
     * returns false only when all of them are empty.
     */
    public boolean checkData() {
        if (chiledRecycler.size() > 0 || details.getText().toString().trim().length() != 0 || attachPhotosList.size() > 0 || otherAttachList.size() > 0 || startTime.getText().toString().trim().length() != 0 || stopTime.getText().toString().trim().length() != 0)
            return true;
        else return false;
    }

    /**
     * Asks the media scanner to index one path; the completion callback does nothing.
     */
    private void scanFile(String path) {

        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Toggles the child grid only while children are selected, and the arrow follows: 270 degrees
     * open, 0 closed.
     */
    private void expandOrCollapseChildsView() {
        if (chiledRecycler.size() > 0) {
            if (child_recycler.getVisibility() == View.VISIBLE) {
                child_recycler.setVisibility(View.GONE);
                childArrow.setRotation(0);
            } else {
                child_recycler.setVisibility(View.VISIBLE);
                childArrow.setRotation(270);
            }
        }
    }

    /**
     * Closes the progress dialog and any open time dialog along with the view, so neither outlives
     * it after submit pops the screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MyProgressDialog.dismiss();

        if (da != null && da.isShowing()) {
            da.dismiss();
        }
    }

    /**
     * Counts pdf entries in otherAttachList for the two-PDF cap in pickFromPdf.
     */
    private int getPdfsCount() {
        int count = 0;
        for (AttachModel model : otherAttachList) {
            if (model.getType().equals("pdf")) count++;
        }
        return count;
    }

    /**
     * Counts audio entries, picked or recorded, for the two-clip cap in pickFromAudio and
     * recordAudio.
     */
    private int getAudiosCount() {
        int count = 0;
        for (AttachModel model : otherAttachList) {
            if (model.getType().equals("audio")) count++;
        }
        return count;
    }
}
