/*
 * Screen that records an order's status change: confirmed, fulfilled or delivered, chosen by the
 * "type" argument. It collects a reference, a staff name picked from a list fetched from the
 * server, a date and notes, plus up to two image or PDF attachments. On save, it first uploads
 * attachments to S3 through TransferUtility, gathering their resource URLs in s3UriList while a
 * shared pending counter counts down. When every upload has finished, failed or been skipped,
 * postData sends one PUT with the status payload. Server replies come back through the IResult
 * callbacks, where the request tag picks the handler.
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AttachAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.dateandtimepicker.SlideDateTimeListener;
import com.lorrelix.kriyoschool.dateandtimepicker.SlideDateTimePicker;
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
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SelectAttachmentsType so the attachment chooser can call back into the pick methods,
 * and IResult so VolleyService can deliver responses tagged "staffList" or "updateStatus".
 */
public class ConfirmOrderFragment extends Fragment implements SelectAttachmentsType, IResult {
    /**
     * Horizontal upload progress dialog, created by showDialog on the first started upload;
     * onProgressUpdate assumes it already exists.
     */
    private ProgressDialog downloadProgress;
    private TextView txDateHeader, txReceivedByHeader, txReferenceHeader;
    private TextInputEditText etReference, etConfirmedBy, etDate, etNotes;
    private ImageView imgAttach;
    private Button btnSave;
    private RecyclerView attachPhotosView, attachOthersView;
    /**
     * Holds the auth token sent with every Volley request.
     */
    private Userdata userdata;
    /**
     * Supplies the school id used in request paths and S3 key prefixes, and the staff name and id
     * placed in the status payload.
     */
    private Userdata.Details currentUser;
    /**
     * Order id from the fragment arguments, appended to the status update request path.
     */
    private String stOrderID;
    /**
     * First-run guard. onViewCreated can run again for the same instance when its view is
     * recreated, and this keeps the default date and the staff list request from being redone.
     */
    private int i = 0;
    /**
     * Uses the same pattern as formatDate, timestampFollowup and openDateSelectionPopup, so text
     * written to etDate parses back without error.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
    private AttachAdapter attachAdapter;
    /**
     * Scratch reference reused by several methods and by the upload listener; it always points at
     * the most recently built or visited model.
     */
    private AttachModel attachModel;
    /**
     * Kept as a field so onDestroyView can dismiss it if still showing.
     */
    private SelectItemsDialog selectItemsDialog;
    /**
     * Selected images, shown in attachPhotosView; their count plus attachPdfsList's count is held
     * to at most two.
     */
    ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    ArrayList<AttachModel> attachPdfsList = new ArrayList<>();
    /**
     * Gallery selections grouped by a folder key. It is sent to the multi-pick screen and replaced
     * by its result, and camera shots are added under "KriyoImages".
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    private NewSelectedPdfDisplayAdapter pdfNativeDisplayAdapter;

    // number of uploads still pending; postData() runs once it drops to zero
    int isPostData;
    /**
     * Object key of the upload being started; it is overwritten for each file, so each listener
     * receives its own copy through the typeKey parameter.
     */
    String imageKey;
    String image;
    /**
     * Total number of attachments being uploaded, used as the divisor when splitting the progress
     * bar into equal shares per file.
     */
    private int finalImages;
    Uri myUri;
    AmazonS3Client s3;
    AWSUtility awsUtility = new AWSUtility();
    TransferUtility transferUtility;
    /**
     * Bucket path for images. The upload listener compares its key argument with this value to
     * label a finished upload as "image".
     */
    private String bNameImages;
    /**
     * Bucket path for PDFs, compared the same way to label an upload "pdf".
     */
    private String bNamePdfs;
    /**
     * Compressed temporary copies of images, deleted once the pending counter reaches zero.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Uploaded attachments as type and S3 URL pairs; postData turns these into the "attachments"
     * array.
     */
    private ArrayList<AttachModel> s3UriList = new ArrayList<>();
    /**
     * Time of the last accepted save tap; it starts at 0, so the first tap always passes the 10
     * second gap check.
     */
    private long buttonClickedTime;
    /**
     * Staff names from the "staffList" response, sorted case-insensitively, which feed the
     * confirmed-by picker.
     */
    ArrayList<String> staffsList = new ArrayList<>();
    /**
     * 0 is confirmation, 1 is fulfilled and 2 is delivered. It selects titles, hints, messages and
     * the orderStatus value, and any other value matches none of those branches.
     */
    private int type = 0;
    /**
     * HTML fragment appended to the three header labels so the fields that checkValidations
     * requires show a coloured asterisk.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";
    /**
     * Absolute path of the camera photo. Below Android Q it is set before launching the camera; on
     * Q and above it is resolved from the content URI when the result arrives.
     */
    private String cameraOutputPath;
    /**
     * Output URI handed to the camera app, read again in onActivityResult on Q and above.
     */
    private Uri mCapturedImageURI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session data is read once per fragment instance here rather than on each view creation.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
        // The fragment arguments must be set and carry "orderID"; a missing "type" reads as 0, the
        // confirmation mode.
        stOrderID = getArguments().getString("orderID");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.confirm_order_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // The toolbar title follows the mode; a type outside 0 to 2 leaves the current title
        // unchanged.
        if (type == 0) {
            ((MainActivity) getActivity()).center_title1.setText("Order Confirmation");
        } else if (type == 1) {
            ((MainActivity) getActivity()).center_title1.setText("Mark as Fulfilled");
        } else if (type == 2) {
            ((MainActivity) getActivity()).center_title1.setText("Mark as Delivered");
        }
        // initView must run before the default date is set below, because it assigns etDate.
        initView(view);
        // S3 client and TransferUtility are rebuilt with each view, and sendImagedataToS3 and the
        // transfer listeners use these instances.
        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();
        if (i == 0) {
            i++;
            // Prefills the date with the current time in the shared pattern, so the required date
            // field starts non-empty.
            String dt = formatDate(System.currentTimeMillis());
            etDate.setText(dt);
            // Loads the staff names asynchronously; the result arrives in notifySuccess under the
            // "staffList" tag.
            callStaffList();
        }

        // On finger-up, makes the cursor visible again after the Done action hid it. Returning
        // false lets the field still handle the touch normally.
        etReference.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    etReference.setCursorVisible(true);
                    etReference.setFocusable(true);
                    etReference.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etReference.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent keyEvent) {
                // Masks off IME option flags so only the action id is compared with Done.
                if (((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)) {
                    etReference.setCursorVisible(false);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                    }
                    // Finishing the reference field moves the user straight on to choosing the
                    // confirmed-by staff member.
                    openStaffListPopup();
                }
                return false;
            }
        });

        // Tapping the field opens the staff picker, so its value normally comes from staffsList.
        etConfirmedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStaffListPopup();
            }
        });

        // The date field is filled only through the date and time picker.
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateSelectionPopup();
            }
        });

        etNotes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    etNotes.setCursorVisible(true);
                    etNotes.setFocusable(true);
                    etNotes.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        etNotes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent keyEvent) {
                if (((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)) {
                    etNotes.setCursorVisible(false);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                    }
                }
                return false;
            }
        });
        // The chooser opens only while fewer than two attachments of any kind are held; the third
        // request shows the limit toast instead.
        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (attachPhotosList.size() + attachPdfsList.size() < 2) {
                        SelectAttachmentsClass selectAttachmentsClass = new SelectAttachmentsClass();
                        // The passed fragment receives the chosen source through the
                        // SelectAttachmentsType callbacks such as pickFromCamera and pickFromPdf.
                        selectAttachmentsClass.setViewAt(getActivity(), v, 2, ConfirmOrderFragment.this);
                    } else {
                        AppController.getInstance().setToast("You reached maximum count of attachments limit.");
                    }
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 10 seconds of the last accepted one, so a double tap cannot
                // start two uploads or two status updates. A rejected validation still resets the
                // timer.
                if (new Date().getTime() - buttonClickedTime > 10000) {
                    buttonClickedTime = new Date().getTime();
                    boolean check = checkValidations();
                    if (check) {
                        // With no attachments the status is posted at once; otherwise postData
                        // runs only after the upload callbacks bring the pending count to zero.
                        if (attachPhotosList.size() <= 0 && attachPdfsList.size() <= 0) {
                            postData();
                        } else {
                            sendImagedataToS3();
                        }
                    }
                }
            }
        });
    }

    private void openStaffListPopup() {
        if (getActivity() != null) {
            // Each call builds a new dialog over the current staffsList, so names that arrive
            // later are picked up on the next open. The chosen string is written into
            // etConfirmedBy.
            selectItemsDialog = new SelectItemsDialog(getActivity(), staffsList, "confirmedByOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object object) {
                    if (getActivity() != null) {
                        String thisobject = (String) object;
                        etConfirmedBy.setText(thisobject);
                    }
                }
            });
            // Shows the dialog only while the activity is alive, then titles it for the mode; the
            // title is set after show().
            if (getActivity() != null && !getActivity().isFinishing()) {
                selectItemsDialog.show();
                if (type == 0) {
                    selectItemsDialog.setTitle("Confirmed By");
                } else
                    if (type == 1) {
                    selectItemsDialog.setTitle("Sent By");
                } else
                     if (type == 2) {
                    selectItemsDialog.setTitle("Received By");
                }
            }
        }
    }


    private void callStaffList() {
        if (getActivity() != null) {
            // Without a connection nothing is requested and the activity shows its snackbar,
            // leaving staffsList empty.
            boolean networkStatus = ((MainActivity) getActivity()).haveNetworkConnection();
            if (networkStatus) {
                VolleyService mVolleyService;
                mVolleyService = new VolleyService(this);
                // The school id from currentUser completes the path; the "staffList" tag routes
                // the reply to the matching branch of notifySuccess.
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school-portal.example/Prod/api/School_Staff_List/" + currentUser.getSchoolid(), null, "staffList", userdata.getToken());

            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * check is never set to true, so the method returns true only from the innermost branch, when
     * reference, confirmed-by and date are all non-empty. Otherwise it toasts the first empty
     * field, in that order, with wording for the mode.
     */
    private boolean checkValidations() {
        boolean check = false;
        if (etReference.getText().toString().length() > 0) {
            if (etConfirmedBy.getText().toString().length() > 0) {
                if (etDate.getText().toString().length() > 0) {
                    return true;
                } else if (type == 0) {
                    AppController.getInstance().setToast("Enter Confirmed Date");
                } else if (type == 1) {
                    AppController.getInstance().setToast("Enter Sent Date");
                } else if (type == 2) {
                    AppController.getInstance().setToast("Enter Received Date");
                }
            } else if (type == 0) {
                AppController.getInstance().setToast("Enter Confirmed By");
            } else if (type == 1) {
                AppController.getInstance().setToast("Enter Sent By");
            } else if (type == 2) {
                AppController.getInstance().setToast("Enter Received By");
            }
        } else if (type == 0) {
            AppController.getInstance().setToast("Enter Confirmation Reference");
        } else if (type == 1) {
            AppController.getInstance().setToast("Enter Receipt Number");
        } else if (type == 2) {
            AppController.getInstance().setToast("Enter Reference Number");
        }

        return check;
    }

    private void postData() {

        if (getActivity() != null) {
            // Builds the status payload. orderStatus is chosen by type, and any other type leaves
            // that key out.
            JSONObject addData = new JSONObject();
            try {
                if (type == 0) {
                    addData.put("orderStatus", "Confirmed");
                } else if (type == 1) {
                    addData.put("orderStatus", "Fulfilled");
                } else if (type == 2) {
                    addData.put("orderStatus", "Delivered");
                }

                    addData.put("ReferenceNumber", etReference.getText().toString());
                    addData.put("Notes", etNotes.getText().toString());
                    JSONArray jsonArray = new JSONArray();
                    // s3UriList holds only uploads that completed, so failed or skipped
                    // attachments are not in the array; with none it is sent empty.
                    if (s3UriList.size() > 0) {
                        JSONObject file_json;
                        int x = 0;
                        while (x < s3UriList.size()) {
                            file_json = new JSONObject();
                            file_json.put("type", s3UriList.get(x).getType());
                            file_json.put("path", s3UriList.get(x).getPath());
                            jsonArray.put(file_json);
                            x++;
                        }
                    }
                    addData.put("attachments", jsonArray);
                    addData.put("contactName", etConfirmedBy.getText().toString());
                    // Sends the date as a string of epoch milliseconds, or JSON null when the
                    // field is blank. A text that fails to parse becomes "0", because
                    // timestampFollowup returns its default.
                    addData.put("eventDate", (etDate.getText().toString().trim().length() != 0 ? String.valueOf(timestampFollowup(etDate.getText().toString())) : null));
                    addData.put("staffName", currentUser.getFirstname());
                    addData.put("staffID", currentUser.get_id());

                // Without a network the payload is dropped silently here, and the progress dialog
                // never opens.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // PUT to the order's status path. The reply reaches notifySuccess as
                    // "updateStatus", which closes the wait dialog and on success pops this
                    // screen.
                    new VolleyService(this).tokenBase(Request.Method.PUT, "https://api.school-portal.example/Prod/api/updateOrderStatus/" + stOrderID, addData, "updateStatus", userdata.getToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses text in the shared pattern to epoch milliseconds in the device time zone, and returns
     * 0 when parsing fails.
     */
    public long timestampFollowup(String str_date) {
        long milliseconds = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);

        try {
            Date date = formatter.parse(str_date);
            milliseconds = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    private void sendImagedataToS3() {
        // Clears results of an earlier save attempt so a retry neither re-adds old URLs nor
        // deletes files twice.
        compressfilesList.clear();
        s3UriList.clear();
        // Every attachment starts as pending. Each successful upload, failed upload, failed
        // compression or unresolved PDF takes one off, and whichever path reaches zero dismisses
        // the dialog, deletes compressed copies, toasts the count and calls postData.
        isPostData = (attachPhotosList.size() + attachPdfsList.size());
        finalImages = attachPhotosList.size() + attachPdfsList.size();
        if (attachPhotosList.size() <= 0 && attachPdfsList.size() <= 0) {
            postData();
        } else {
            // dis is 0 until the first upload actually starts, so the progress dialog opens once,
            // and only when at least one transfer begins.
            int dis = 0;
            if (attachPhotosList.size() > 0) {
                File compressedfile = null;
                bNameImages = "lssplprod/" + currentUser.getSchoolid() + "/Orders/Images";
                for (int img = 0; img < attachPhotosList.size(); img++) {
                    attachModel = attachPhotosList.get(img);
                    FileUtils fileUtils = new FileUtils(getActivity());
                    // An image with a null path is neither uploaded nor counted down.
                    if (attachModel.getPath() != null) {
                        // Passes 1200 by 1200 to compressImage. A null result counts as a finished
                        // item so the pending count can still reach zero.
                        String compressed_path = fileUtils.compressImage(attachModel.getPath(), 1200, 1200);
                        if (compressed_path != null) {
                            Calendar cal = Calendar.getInstance();
                            long timeMili = cal.getTimeInMillis();
                            // Key is "and_", the current millis and the URL-encoded last path
                            // segment, which keeps two uploads of the same file name apart.
                            imageKey = "and_" + (new Date()).getTime() + URLEncoder.encode(Uri.parse(attachModel.getPath()).getLastPathSegment());
                            compressedfile = new File(compressed_path);
                            // Starts the transfer right away; the listener attached just after
                            // receives its state and progress events.
                            TransferObserver observer = transferUtility.upload(bNameImages, imageKey, compressedfile);
                            if (dis == 0) {
                                ++dis;
                                showDialog();
                                onProgressUpdate(1);
                            }
                            // The compressed copy is kept so it can be deleted once all uploads
                            // are done.
                            compressfilesList.add(compressedfile);
                            transferObserverListener(observer, bNameImages, imageKey, ++dis);
                        } else {
                            --finalImages;
                            isPostData = isPostData - 1;
                            // If this skipped image was the last pending item, the flow ends here
                            // and posts with whatever uploaded so far.
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }
                                    for (int com = 0; com < compressfilesList.size(); com++) {
                                        compressfilesList.get(com).delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postData();
                                }
                            }
                        }
                    }
                }
            }
            if (attachPdfsList.size() > 0) {
                bNamePdfs = "lssplprod/" + currentUser.getSchoolid() + "/ExpenseManagement/Pdfs";
                    for (int pd = 0; pd < attachPdfsList.size(); pd++) {
                    attachModel = attachPdfsList.get(pd);
                    File myfile = null;
                    // Resolves the stored document URI string to a File through FileUtils; null
                    // counts as a finished item.
                    myfile = FileUtils.getTempFile(getContext(), attachModel.getPath());
                    if (myfile != null) {
                        // PDF keys add a fixed marker before the file name, after the same "and_"
                        // and millis prefix.
                        imageKey = "and_" + (new Date()).getTime() + "CHECK" + myfile.getName();
                        TransferObserver observer = transferUtility.upload(bNamePdfs, imageKey, myfile);
                        if (dis == 0) {
                            ++dis;
                            showDialog();
                            onProgressUpdate(1);
                        }
                        transferObserverListener(observer, bNamePdfs, imageKey, ++dis);
                    } else {
                        isPostData = isPostData - 1;
                        if (isPostData == 0) {
                            --finalImages;
                            if (getActivity() != null) {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }

                                for (int com = 0; com < compressfilesList.size(); com++) {
                                    compressfilesList.get(com).delete();
                                }
                                AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                postData();
                            }
                        }
                    }
                }
            }
        }
    }


    private void openDateSelectionPopup() {
        if (getActivity() != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
            Date date = null;
            try {
                // Opens the picker at the field's current value, or with a null initial date when
                // the field is empty. A parse failure skips showing the picker.
                date = etDate.getText().toString().trim().length() != 0 ? formatter.parse(etDate.getText().toString().trim()) : null;
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listener)
                        .setInitialDate(date)
                        .setIndicatorColor(R.color.home_pink_color)
                        .build()
                        .show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the chosen moment back in the shared pattern. Cancelling leaves the field as it was.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            String seldate = mFormatter.format(date);
            try {
                etDate.setText(seldate);
            } catch (Exception e) {

            }
        }

        @Override
        public void onDateTimeCancel() {
        }
    };


    private void initView(View view) {
        etReference = (TextInputEditText) view.findViewById(R.id.et_confirm_reference);
        etDate = (TextInputEditText) view.findViewById(R.id.et_confirm_date);
        etConfirmedBy = (TextInputEditText) view.findViewById(R.id.et_confirm_by);
        etNotes = (TextInputEditText) view.findViewById(R.id.et_notes);
        imgAttach = (ImageView) view.findViewById(R.id.attach_icon);
        attachPhotosView = (RecyclerView) view.findViewById(R.id.attach_list_photos);
        attachOthersView = (RecyclerView) view.findViewById(R.id.attach_list_others);
        btnSave = (Button) view.findViewById(R.id.save_btn);
        txReferenceHeader = (TextView) view.findViewById(R.id.tx_reference_header);
        txReceivedByHeader = (TextView) view.findViewById(R.id.tx_received_by_header);
        txDateHeader = (TextView) view.findViewById(R.id.tx_date_header);

        // Header labels get the required asterisk and hints that match the mode; type values
        // outside 0 to 2 keep the layout's defaults.
        if (type == 0) {
            txReferenceHeader.setText(Html.fromHtml("Confirmation Reference" + stColoredStar));
            etReference.setHint("Confirmation Reference");
            txReceivedByHeader.setText(Html.fromHtml("Confirmed By" + stColoredStar));
            etConfirmedBy.setHint("Confirmed By");
            txDateHeader.setText(Html.fromHtml("Confirmed Date" + stColoredStar));
            etDate.setHint("Confirmed Date");
        } else if (type == 1) {
            txReferenceHeader.setText(Html.fromHtml("Reference Number" + stColoredStar));
            etReference.setHint("Reference Number");
            txReceivedByHeader.setText(Html.fromHtml("Sent By" + stColoredStar));
            etConfirmedBy.setHint("Sent By");
            txDateHeader.setText(Html.fromHtml("Sent Date" + stColoredStar));
            etDate.setHint("Sent Date");
        } else if (type == 2) {
            txReferenceHeader.setText(Html.fromHtml("Receipt Number" + stColoredStar));
            etReference.setHint("Receipt Number");
            txReceivedByHeader.setText(Html.fromHtml("Received By" + stColoredStar));
            etConfirmedBy.setHint("Received By");
            txDateHeader.setText(Html.fromHtml("Received Date" + stColoredStar));
            etDate.setHint("Received Date");
        }

        attachPhotosView.setHasFixedSize(true);
        // The adapter holds attachPhotosList itself, so changes to that list show after
        // notifyDataSetChanged.
        attachAdapter = new AttachAdapter(getActivity(), attachPhotosList, "Non Edit");
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 0 take both columns of the two-column grid, and all other
                // types take one.
                return (attachAdapter.getItemViewType(position) != 0 ? 1 : 2);
            }
        });
        attachPhotosView.setLayoutManager(mLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);
        attachPhotosView.setVisibility(View.VISIBLE);
        attachOthersView.setVisibility(View.VISIBLE);
        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(layoutManager);
        // Removing a PDF through its delete control frees a slot toward the two-attachment limit.
        pdfNativeDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), attachPdfsList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attach) {
                if (attach != null) {
                    attachPdfsList.remove(attach);
                    pdfNativeDisplayAdapter.notifyDataSetChanged();
                }
            }
        });
        attachOthersView.setAdapter(pdfNativeDisplayAdapter);
    }

    /**
     * Formats epoch milliseconds in the shared pattern and device time zone.
     */
    private String formatDate(long lDate1) {
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(lDate1);
        return formatter.format(cal1.getTime());
    }

    @Override
    public void pickFromCamera() {
        // Rechecks the limit because this callback can be reached apart from the click handler.
        if (attachPhotosList.size() + attachPdfsList.size() < 2) {
            // On Q and above, the photo goes into a MediaStore Downloads row whose URI comes from
            // insert. Older versions write a file in the public Downloads folder and share it
            // through FileProvider.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                ContentResolver resolver = getActivity().getContentResolver();
                // setup the metadata for the image
                ContentValues imageDet = new ContentValues();
                String fileName = "K_Img_" + (new Date()).getTime() + ".jpg";
                imageDet.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                imageDet.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                // Files the capture under Downloads/Kriyo/KriyoImages, the same folder the pre-Q
                // branch creates on disk.
                imageDet.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");

                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, imageDet);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                // Grants the camera app write access to the output URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // Request code 0 routes the result to the camera branch of onActivityResult.
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File subDirectory = new File(dir.getAbsolutePath(), "Kriyo");
                subDirectory.mkdirs();
                File subDirectory_img = new File(subDirectory.getAbsolutePath(), "KriyoImages");
                if (!subDirectory_img.exists()) {
                    subDirectory_img.mkdirs();
                }
                File newFile = new File(subDirectory_img, "K_Img_" + (new Date()).getTime() + ".jpg");
                // Saved now because the result intent for this branch carries no path;
                // onActivityResult reads this field.
                cameraOutputPath = newFile.getAbsolutePath();
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", newFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppController.getInstance().setToast("You reached maximum count of attachments limit.");
        }
    }

    @Override
    public void pickFromGallery() {
        // Before opening the picker, prunes selGalleryMap of paths no longer in attachPhotosList,
        // then drops keys left empty. If no photos remain, the map is simply cleared.
        if (attachPhotosList.size() + attachPdfsList.size() < 2) {
            if (attachPhotosList.size() != 0) {
                ArrayList<String> rem = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> alSelImages = new ArrayList<>();
                    alSelImages.addAll(entry.getValue());
                    for (int i = 0; i < alSelImages.size(); i++) {
                        for (int j = 0; j < attachPhotosList.size(); j++) {
                            // A path that matches any held photo is kept. One that reaches the
                            // last photo without a match is removed from its entry's list.
                            if (alSelImages.get(i).equals(attachPhotosList.get(j).getPath())) {
                                break;
                            }
                            if (j == attachPhotosList.size() - 1) {
                                entry.getValue().remove(alSelImages.get(i));
                                if (entry.getValue().size() == 0) {
                                    rem.add(entry.getKey());
                                }
                            }
                        }
                    }
                }
                if (rem.size() > 0) {
                    for (String al : rem) {
                        selGalleryMap.remove(al);
                    }
                }
            } else if (!selGalleryMap.isEmpty()) {
                selGalleryMap.clear();
            }
            // Request code 1. The picker receives the current selection map, a cap of two and the
            // number of PDFs already held.
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            intent.putExtra("selMap", selGalleryMap);
            intent.putExtra("maxLimit", 2);
            intent.putExtra("alSelCount", attachPdfsList.size());
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("You reached maximum count of attachments limit.");
        }
    }

    @Override
    public void recordAudio() {

    }

    @Override
    public void pickFromAudio() {

    }

    @Override
    public void pickFromPdf() {
        if (attachPhotosList.size() + attachPdfsList.size() < 2) {
            // ACTION_OPEN_DOCUMENT filtered to PDFs, so the returned URI can later be given a
            // persistable grant; request code 2.
            Intent pdfIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pdfIntent.setType("application/pdf");
            pdfIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityForResult(pdfIntent, 2);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        } else {
            AppController.getInstance().setToast("You reached maximum count of attachments limit.");
        }
    }

    @Override
    public void pickVideoFromGallery() {

    }

    /**
     * Asks the media scanner to index the captured photo; the completion callback does nothing.
     */
    private void scanFile(String photoPath) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{photoPath},
                null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == 1) {
            // The gallery result replaces the photo list. It is rebuilt from the returned map,
            // which still holds camera shots because the map was sent to the picker.
            attachPhotosList.clear();
            selGalleryMap.clear();
            selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> alImages = entry.getValue();
                    for (int i = 0; i < alImages.size(); i++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(alImages.get(i));
                        attachPhotosList.add(attachModel);
                    }
                }
            }
            attachAdapter.notifyDataSetChanged();
        } else if (requestCode == 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                // On Q and above, the camera wrote into the MediaStore row, so its file path is
                // recovered from mCapturedImageURI.
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }
            if (cameraOutputPath != null) {
                scanFile(cameraOutputPath);
                // Camera shots are recorded under "KriyoImages" in selGalleryMap, creating the
                // entry if needed, so the next gallery pick keeps them.
                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", paths);
                } else {
                    if (selGalleryMap.containsKey("KriyoImages")) {
                        selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                    } else {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", paths);
                    }
                }
                // adding image to arraylist
                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);
                attachPhotosList.add(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 2) {
            Uri uri = data.getData();
            if (uri != null) {
                // Keeps only the read and write grant bits from the result flags before persisting
                // the grant, so the PDF URI stays readable when it is uploaded later.
                int takeFlags = data.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(uri.toString());
                attachPdfsList.add(attachModel);
                pdfNativeDisplayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * key is the bucket path and typeKey the object key. The bucket path decides whether a
     * completed upload is recorded as "image" or "pdf".
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final String typeKey, final int sended) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                // Only the COMPLETED state is handled here; other states leave the pending count
                // untouched.
                if (state.name().equals("COMPLETED")) {
                    if (key.equals(bNameImages)) {
                        // Builds the object's URL from bucket and key; that URL is what postData
                        // sends as the attachment path.
                        image = s3.getResourceUrl(bNameImages, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("image");
                            s3UriList.add(attachModel);
                            // Moves the bar to whole shares. With finalImages 2 and one upload
                            // done, (100 / 2) * 1 gives 50. Integer division gives 33 per share
                            // with three files.
                            onProgressUpdate((100 / finalImages) * s3UriList.size());
                            isPostData = isPostData - 1;
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }

                                    for (int com = 0; com < compressfilesList.size(); com++) {
                                        compressfilesList.get(com).delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postData();
                                }
                            }
                        }
                    } else if (key.equals(bNamePdfs)) {
                        image = s3.getResourceUrl(bNamePdfs, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);
                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("pdf");
                            s3UriList.add(attachModel);
                            onProgressUpdate((100 / finalImages) * s3UriList.size());
                            isPostData = isPostData - 1;
                            if (isPostData == 0) {
                                if (getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }

                                    for (int com = 0; com < compressfilesList.size(); com++) {
                                        compressfilesList.get(com).delete();
                                    }
                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postData();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (bytesTotal != 0) {
                    // base is the share of the completed uploads, and the running file fills the
                    // rest in proportion to its bytes. With finalImages 2 and one done, base is
                    // 50, and half the bytes adds 25, showing 75.
                    int base = (100 / finalImages) * s3UriList.size();
                    int percentage = (int) ((bytesCurrent / (float) bytesTotal) * (100 - base));
                    // A report of 100 from this callback is skipped and left to the completion
                    // handler.
                    if (percentage != 100) {
                        onProgressUpdate(base + percentage);
                    }
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload still counts as finished. When it is the last pending item,
                // postData runs with only the successful uploads.
                isPostData = isPostData - 1;
                if (isPostData == 0) {
                    if (getActivity() != null) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }

                        for (int com = 0; com < compressfilesList.size(); com++) {
                            compressfilesList.get(com).delete();
                        }
                        AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                        postData();
                    }
                }
            }
        });
    }

    private void onProgressUpdate(int progress) {
        if (getActivity() != null) {
            // The dialog must already exist; sendImagedataToS3 calls showDialog before the first
            // progress update.
            downloadProgress.setProgress(progress);
        }
    }

    private void showDialog() {
        if (getActivity() != null) {
            downloadProgress = new ProgressDialog(getActivity());
            downloadProgress.setMessage("Uploading");
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog can be dismissed with back, but it has no cancel listener, so transfers
            // keep running.
            downloadProgress.setCancelable(true);
            downloadProgress.setCanceledOnTouchOutside(false);
            if (!getActivity().isFinishing()) {
                downloadProgress.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses every dialog this fragment may have open, so none outlives the view's window.
        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();
        }
        MyProgressDialog.dismiss();
        if (selectItemsDialog != null && selectItemsDialog.isShowing()) {
            selectItemsDialog.dismiss();
        }

    }


    @Override
    public void notifySuccess(String requestType, Object response) {
        // "updateStatus" replies are parsed from their string form, and the wait dialog from
        // postData is closed first.
        if (requestType.equals("updateStatus")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject resObject = new JSONObject(response.toString());
                // Only a true "status" leaves the screen. The server message is toasted in both
                // outcomes when present.
                if (resObject.getBoolean("status")) {
                    String message = resObject.getString("message");
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("updateStatus");
                    }
                } else {
                    MyProgressDialog.dismiss();
                    if (resObject.has("message")) {
                        String message = resObject.getString("message");
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("staffList")) {
            // The "staffList" reply arrives as a JSONObject and replaces staffsList. A false
            // status or a parse error leaves the list empty.
            JSONObject resObject = (JSONObject) response;
            staffsList.clear();
            try {
                if (resObject.getBoolean("status")) {
                    JSONArray headersArray = resObject.getJSONArray("details");
                    if (headersArray.length() > 0) {
                        for (int j = 0; j < headersArray.length(); j++) {
                            JSONObject userObject = headersArray.getJSONObject(j);
                            String stName = userObject.getString("staffname");
                            staffsList.add(stName);
                        }
                        // Sorts names case-insensitively, so "adam" and "Alice" sort by letters,
                        // not by case.
                        if (staffsList.size() > 1) {
                            Collections.sort(staffsList, new Comparator<String>() {
                                @Override
                                public int compare(final String o1, final String o2) {
                                    return o1.compareToIgnoreCase(o2);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Connectivity failures show the activity's snackbar; server errors read the JSON body for
        // a message.
        if (error instanceof NetworkError) {

            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {

                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject errObj = new JSONObject(responseBody);
                String message = errObj.getString("message");

                // Status code 498 triggers the activity's logout call instead of a toast.
                if (code == 498) {

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(ConfirmOrderFragment.this);

                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }

            } catch (JSONException | UnsupportedEncodingException e1) {

            }
        }

        // Runs for every error type, so a failed status update never leaves the wait dialog open.
        MyProgressDialog.dismiss();
    }
}
