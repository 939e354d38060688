/*
 * Lets staff record a payment for one order, attach up to two photos or PDFs, upload them to S3,
 * and then send the order's paid status to the server. The view setup wires the form fields to
 * pickers and the save button to checkValidations, which leads either straight to postData or
 * first to sendImagedataToS3. Uploads are tracked by shared counters: each finished, failed or
 * skipped file lowers isPostData, and whichever step brings it to zero deletes the compressed
 * copies and calls postData with the collected S3 URLs in s3UriList. Camera, gallery and PDF
 * choices come back through onActivityResult with request codes 0, 1 and 2. Network replies come
 * back through notifySuccess and notifyError, keyed by a request tag.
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
 * Acts as the attachment-type callback for SelectAttachmentsClass and as the result sink for
 * VolleyService. The host activity must be MainActivity, since most methods cast getActivity() to
 * it.
 */
public class OrderMarkasPaidFragment extends Fragment implements SelectAttachmentsType, IResult {

    /**
     * Horizontal percentage dialog for uploads. showDialog creates it only when the first upload
     * starts, so it stays null when nothing is uploaded.
     */
    private ProgressDialog downloadProgress;
    private SelectItemsDialog selectItemsDialog;
    private Userdata userdata;
    private Userdata.Details currentUser;

    private TextView txPaymentRefHeader;
    private TextView txPaymentModeHeader;
    private TextView txPaymentDateHeader;
    private TextView txPaidByHeader;

    /**
     * Zero until the first onViewCreated of this instance raises it, so the default date and the
     * staff request are not repeated when the view is rebuilt.
     */
    private int i = 0;
    private TextInputEditText etPaymentReference;
    private TextInputEditText etPaymentMode;
    private TextInputEditText etPaymentDate;
    private Button btnSave;
    private TextInputEditText etPaidBy;
    private TextInputEditText etNotes;

    /**
     * HTML snippet appended to each required field's header so that header shows a colored
     * asterisk.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";
    private ImageView imgAttach;

    /**
     * Output URI handed to the camera app; on Q and above, onActivityResult turns it back into a
     * file path.
     */
    private Uri mCapturedImageURI;

    /**
     * Absolute path of the last camera photo. Older versions set it before the camera starts; on Q
     * and above it is set after the camera returns.
     */
    private String cameraOutputPath;

    /**
     * Album key mapped to selected image paths, sent to and received from the multiple-pick screen
     * so earlier choices stay checked. Camera photos are filed under one fixed key.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();

    String image;
    Uri myUri;
    private RecyclerView attachPhotosView;
    private AttachAdapter attachAdapter;
    private RecyclerView attachOthersView;

    /**
     * Local photos and PDFs chosen so far; every picker and the attach icon cap their combined
     * size at two.
     */
    private ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> attachPdfsList = new ArrayList<>();

    /**
     * Scratch object reused by loops and callbacks; each use assigns a fresh or listed item before
     * reading it.
     */
    private AttachModel attachModel;
    
    private NewSelectedPdfDisplayAdapter pdfNativeDisplayAdapter;
    
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Key of the most recent upload. Each upload passes its own key into its listener, so later
     * overwrites do not affect earlier transfers.
     */
    String imageKey;

    /**
     * Bucket paths for image and PDF uploads. The transfer listener compares its key with these to
     * decide whether a finished upload is an image or a PDF.
     */
    private String bNameImages;
    private String bNamePdfs;

    AWSUtility awsUtility = new AWSUtility();

    /**
     * Compressed image copies made for upload, deleted once all uploads have settled.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Remote URL and type of each upload that completed. postData sends this list as attachments,
     * so it must be filled before postData runs.
     */
    private ArrayList<AttachModel> s3UriList = new ArrayList<>();

    /**
     * Fixed choices for the payment-mode picker, filled in onCreate.
     */
    private ArrayList<String> paymentModesList;
    /**
     * Staff names for the paid-by picker, filled and sorted when the staff list reply arrives;
     * empty until then.
     */
    ArrayList<String> staffsList = new ArrayList<>();

    /**
     * Time of the last accepted save tap in milliseconds; starting at zero lets the first tap
     * through.
     */
    private long buttonClickedTime;
    /**
     * Uploads still pending. Each completion, failure or unusable file lowers it, and reaching
     * zero triggers postData.
     */
    int isPostData;
    /**
     * Total files in this save, used as the divisor when turning completed uploads into a
     * percentage.
     */
    private int finalImages;
    /**
     * Order ID and amount come from the fragment arguments and are sent unchanged in postData.
     */
    private String stOrderID, stAmountToPay;

    /**
     * Pattern shared with formatDate, timestampFollowup and openDateSelectionPopup. Locale.US
     * keeps the AM/PM marker and month names the same on every device, so text written by one
     * method can be parsed by another.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);

    /**
     * Reads the logged-in user and current school from shared preferences. It requires arguments
     * holding orderID and paidAmount; getArguments() is used without a null check, so starting the
     * fragment without arguments fails here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());

        stOrderID = getArguments().getString("orderID");
        stAmountToPay = getArguments().getString("paidAmount");

        paymentModesList = new ArrayList<>();
        paymentModesList.add("Cash");
        paymentModesList.add("Cheque");
        paymentModesList.add("Credit Card");
        paymentModesList.add("Debit Card");
        paymentModesList.add("Netbanking");
        paymentModesList.add("UPI");
        paymentModesList.add("Wallets");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.mark_as_paid_order_frag_lay, container, false);
    }

    /**
     * Takes over the host's toolbar and drawer, builds the S3 transfer utility, binds views and
     * attaches every listener. The S3 client must exist before any save, because sendImagedataToS3
     * and the transfer listener use s3 and transferUtility directly.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).lockDrawer();

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Payment Details");

        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();

        initView(view);

        // On a new instance the counter is zero, so the date field gets the current time and the
        // staff list is requested once.
        if(i == 0) {
            i++;
            String formattedDate = formatDate(System.currentTimeMillis());
            etPaymentDate.setText(formattedDate);
            callStaffList();
        }

        // Returning false leaves the touch to the field's own handling; on finger up this only
        // makes sure the cursor shows and the field can take focus.
        etPaymentReference.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        etPaymentReference.setCursorVisible(true);
                        etPaymentReference.setFocusable(true);
                        etPaymentReference.setFocusableInTouchMode(true);
                    }
                    return false;
                }
            });

        etPaymentReference.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION ignores option flags bundled into actionId, so only
                // the Done action itself is matched.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    etPaymentReference.setCursorVisible(false);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                    }

                    // Once the reference is entered, the mode picker opens next, moving the user
                    // along the form.
                    openPaymentModesPopup();
                }
                return false;
            }
        });

        etPaymentMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentModesPopup();
            }
        });

        // The date field opens a picker on click instead of taking typed text, so its content
        // keeps the mFormatter pattern that postData parses.
        etPaymentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateSelectionPopup();
            }
        });

        etPaidBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaidByOptionsPopup();
            }
        });


        etNotes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etNotes.setCursorVisible(true);
                    etNotes.setFocusable(true);
                    etNotes.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        etNotes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    etNotes.setCursorVisible(false);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                    }
                }
                return false;
            }
        });

        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    // Same two-attachment cap as the pickers, checked here before the type menu
                    // opens.
                    if (attachPhotosList.size() + attachPdfsList.size() < 2) {
                        SelectAttachmentsClass selectAttachmentsClass = new SelectAttachmentsClass();
                        // The 2 and this fragment are handed to SelectAttachmentsClass, which
                        // calls back pickFromCamera, pickFromGallery or pickFromPdf.
                        selectAttachmentsClass.setViewAt(getActivity(), v, 2, OrderMarkasPaidFragment.this);
                    } else {
                        AppController.getInstance().setToast("You reached maximum count of attachments limit.");
                    }
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than ten seconds after an accepted tap do nothing. For example, a tap
                // 5000 ms after the last one gives elapsedTime 5000, which is not above 10000. The
                // time is stored before validation, so a tap that fails validation also starts the
                // ten-second window.
                long elapsedTime = new Date().getTime() - buttonClickedTime;
                if(elapsedTime > 10000) {
                    buttonClickedTime = new Date().getTime();

                    if(checkValidations()) {
                        // When any attachment exists, the files are sent first, and postData then
                        // runs from the upload callbacks instead of here.
                        if(attachPhotosList.size() > 0 || attachPdfsList.size() > 0) {
                            sendImagedataToS3();
                        } else {
                            postData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts one S3 upload per attachment and relies on transferObserverListener to finish the
     * job; this method calls postData itself only for files that cannot be uploaded. isPostData
     * and finalImages both start at the attachment count, so one photo and one PDF gives 2. Every
     * completed, failed or unreadable file lowers isPostData by one until it reaches zero.
     */
    private void sendImagedataToS3() {
        // clear the compress file list
        compressfilesList.clear();
        s3UriList.clear();

        isPostData = attachPhotosList.size() +attachPdfsList.size();

        finalImages = attachPhotosList.size() + attachPdfsList.size();

        // counts started uploads; the progress dialog is shown once before the first one
        int totalCount = 0;

        // The save button already checks this, so here it only guards direct calls.
        if(attachPhotosList.size() <= 0 && attachPdfsList.size() <= 0) {
            postData();
        } else  {
            if(attachPhotosList.size()  > 0) {
                // Images are stored under a prefix built from the current school's ID.
                bNameImages = "lssplprod/"+currentUser.getSchoolid()+"/Orders/Images";

                for (int i = 0; i < attachPhotosList.size(); i++) {
                    attachModel = attachPhotosList.get(i);
                    FileUtils fileUtilsCompress = new FileUtils(getActivity());

                    if (attachModel.getPath() != null) {
                        // A compressed copy is made with 1200 and 1200 passed as FileUtils limits;
                        // that copy, not the original file, is what gets uploaded.
                        String imagePath = fileUtilsCompress.compressImage(attachModel.getPath(), 1200, 1200);
                        if (imagePath != null) {
                            long imageName = Calendar.getInstance().getTimeInMillis();

                            Uri uri = Uri.parse(attachModel.getPath());
                            String cacheOperationsName = uri.getLastPathSegment();
                            long timestamp = new Date().getTime();
                            // The key is "and_", then the current millisecond time, then the
                            // URL-encoded last path segment. URLEncoder turns spaces into plus
                            // signs, so a file named photo 1.jpg gives and_<millis>photo+1.jpg.
                            imageKey = "and_" + timestamp + URLEncoder.encode(cacheOperationsName);

                            File fileCompress = new File(imagePath);

                            TransferObserver transferObserver = transferUtility.upload(bNameImages,
                                    imageKey,
                                    fileCompress);

                            // The first upload shows the dialog at 1 percent. totalCount is raised
                            // an extra time here, so it is no longer zero for later files.
                            if (totalCount == 0) {
                                totalCount++;
                                showDialog();
                                onProgressUpdate(1); //initially 1 percent set it
                            }

                            // Kept so the compressed copy can be deleted after all uploads settle.
                            compressfilesList.add(fileCompress);
                            totalCount++;
                            transferObserverListener(transferObserver, bNameImages, imageKey, totalCount);

                        } else {
                            // A file that could not be compressed counts as settled and also
                            // lowers the divisor. If it was the last pending one, the settle steps
                            // run here instead of in a listener.
                            finalImages = finalImages - 1;
                            isPostData = isPostData - 1;
                            if (isPostData == 0) {
                                if(getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }

                                    for (int k = 0; k < compressfilesList.size(); k++) {
                                        File myFileDelete = compressfilesList.get(k);
                                        myFileDelete.delete();
                                    }

                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postData();
                                }
                            }
                        }
                    }
                }
            }
            
            if(attachPdfsList.size()  > 0) {

                // PDFs use a separate prefix built from the school ID; this value is what the
                // transfer listener matches to mark an upload as a PDF.
                bNamePdfs = "lssplprod/"+currentUser.getSchoolid()+"/ExpenseManagement/Pdfs";
                for(int i = 0; i < attachPdfsList.size(); i++) {
                    attachModel = attachPdfsList.get(i);
                    // The stored path is a content URI string from the document picker, and
                    // getTempFile turns it into a local file. A null result means the file could
                    // not be read, which counts as settled.
                    File myPdf = FileUtils.getTempFile(getContext(), attachModel.getPath());
                    if(myPdf == null) {
                        isPostData = isPostData - 1;
                        if (isPostData == 0) {
                            finalImages = finalImages - 1;
                            if(getActivity() != null) {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }

                                for (int k = 0; k < compressfilesList.size(); k++) {
                                    File myFileDelete = compressfilesList.get(k);
                                    myFileDelete.delete();
                                }

                                AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                postData();
                            }
                        }
                    } else {
                        long cTime = new Date().getTime();
                        // PDF keys put "CHECK" between the time and the file name, and the name is
                        // not URL-encoded.
                        imageKey = "and_" + cTime + "CHECK" + myPdf.getName();
                        TransferObserver transferObserver = transferUtility.upload(bNamePdfs,
                                imageKey,
                                myPdf);

                        if (totalCount == 0) {
                            totalCount++;
                            showDialog();
                            onProgressUpdate(1); //initially 1 percent set it
                        }

                        totalCount++;
                        transferObserverListener(transferObserver, bNamePdfs, imageKey, totalCount);
                    }
                }
            }
        }
    }

    /**
     * Builds the paid-status body and sends it with the user's token; nothing happens when the
     * fragment is detached or the device is offline. The reply arrives in notifySuccess under the
     * tag updateStatus.
     */
    private void postData() {
        if(getActivity() != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                String eDateE = null;

                // An empty date leaves eDateE null, and JSONObject.put with a null value removes
                // the key, so eventDate is left out of the body. A date that fails to parse sends
                // "0", since timestampFollowup returns 0 in that case.
                if (etPaymentDate.getText().toString().trim().length() != 0) {
                    long eDate = timestampFollowup(etPaymentDate.getText().toString());
                    eDateE = String.valueOf(eDate);
                }

                jsonObject.put("orderStatus", "Paid");
                jsonObject.put("Paid_Amount", stAmountToPay);
                jsonObject.put("Mode_Of_Payment", etPaymentMode.getText().toString().trim());
                jsonObject.put("eventDate", eDateE);
                jsonObject.put("ReferenceNumber", etPaymentReference.getText().toString());
                jsonObject.put("Notes", etNotes.getText().toString());

                JSONArray jsonArray = new JSONArray();

                // Only completed uploads appear here. A failed upload is left out, so the order
                // can be saved with fewer attachments than were picked.
                if (s3UriList.size() > 0) {
                    for (int i = 0; i < s3UriList.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("type", s3UriList.get(i).getType());
                        object.put("path", s3UriList.get(i).getPath());
                        jsonArray.put(object);
                    }
                }

                jsonObject.put("attachments", jsonArray);

                jsonObject.put("contactName", etPaidBy.getText().toString());
                
                jsonObject.put("staffName", currentUser.getFirstname());
                jsonObject.put("staffID", currentUser.get_id());

                // Offline, the save is skipped without a message here; the progress dialog is
                // shown only when the request is actually sent.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);

                    String url = "https://api.school-app.example/Prod/api/updateOrderStatus/" + stOrderID;

                    // The "updateStatus" tag must match the branch in notifySuccess that dismisses
                    // this progress dialog.
                    new VolleyService(OrderMarkasPaidFragment.this).tokenBase(2, url, jsonObject, "updateStatus", userdata.getToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses text in the mFormatter pattern into epoch milliseconds in the device's default time
     * zone. Text that does not match returns 0 instead of throwing.
     */
    public long timestampFollowup(String str_date) {
        long millisecond = 0;

        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
        try {
            Date date = formatter.parse(str_date);
            millisecond = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millisecond;
    }

    /**
     * Checks the required fields in screen order and shows a toast for the first empty one only;
     * notes and attachments are optional. Length is tested on untrimmed text, so a field holding
     * only spaces passes.
     */
    private boolean checkValidations() {
        if (etPaymentReference.getText().toString().length() > 0) {
                if (etPaymentMode.getText().toString().length() > 0) {
                        if (etPaymentDate.getText().toString().length() > 0) {
                            if(etPaidBy.getText().toString().length() > 0) {
                                return true;
                            } else {
                                AppController.getInstance().setToast("Enter Paid By");
                            }
                        } else {
                            AppController.getInstance().setToast("Enter Payment Date");
                        }
                } else {
                    AppController.getInstance().setToast("Enter Payment Mode");
                }
        } else {
            AppController.getInstance().setToast("Enter Payment Reference");
        }

        return false;
    }

    /**
     * Opens a picker over staffsList and writes the chosen String into the paid-by field. If the
     * staff reply has not arrived yet, the list is empty.
     */
    private void openPaidByOptionsPopup() {
        if(getActivity() != null) {
            selectItemsDialog = new SelectItemsDialog(getActivity(), staffsList, "paidByOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object o) {
                    if (getActivity() != null) {
                        String name = (String) o;
                        etPaidBy.setText(name);
                    }
                }
            });

            // The dialog is shown only while the activity is not finishing, and the title is set
            // after show().
            if (getActivity() != null && !getActivity().isFinishing()) {
                selectItemsDialog.show();
                selectItemsDialog.setTitle("Paid By");
            }
        }
    }

    /**
     * Opens the date-time picker preset to the field's current value, or with no initial date when
     * the field is empty. A value that fails to parse is logged and no picker opens.
     */
    private void openDateSelectionPopup() {
        if(getActivity() != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
            Date date = null;
            try {
                if (etPaymentDate.getText().toString().trim().length() != 0) {
                    date = formatter.parse(etPaymentDate.getText().toString().trim());
                } else {
                    date = null;
                }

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
     * Same picker as paid by, filled from the fixed payment-mode list and writing into the mode
     * field.
     */
    private void openPaymentModesPopup() {
        if(getActivity() != null) {
            selectItemsDialog = new SelectItemsDialog(getActivity(), paymentModesList, "paymentModeOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object o) {
                    if (getActivity() != null) {
                        String name = (String) o;
                        etPaymentMode.setText(name);
                    }
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                selectItemsDialog.show();
                selectItemsDialog.setTitle("Payment Mode");
            }
        }
    }

    /**
     * Requests the school's staff list with the user's token, and the reply is handled in
     * notifySuccess under the tag staffList. Offline, the host's snackbar is shown and the paid-by
     * list stays empty.
     */
    private void callStaffList() {
        if(getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                String requestUrl = "https://api.school-app.example/Prod/api/School_Staff_List/" + currentUser.getSchoolid();

                new VolleyService(this).tokenBase(0, requestUrl, null, "staffList", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }
    /**
     * Binds the form fields and sets up both attachment lists. The adapters hold the same list
     * objects the pickers fill, so calling notifyDataSetChanged after a pick is enough to show new
     * items.
     */
    private void initView(View view) {
        etPaymentReference = (TextInputEditText) view.findViewById(R.id.et_payment_reference);
        etPaymentMode = (TextInputEditText) view.findViewById(R.id.et_payment_mode);
        etPaymentDate = (TextInputEditText) view.findViewById(R.id.et_payment_date);
        etPaidBy = (TextInputEditText) view.findViewById(R.id.et_paid_by);
        etNotes = (TextInputEditText) view.findViewById(R.id.et_notes);

        imgAttach = (ImageView) view.findViewById(R.id.attach_icon);

        attachPhotosView = (RecyclerView) view.findViewById(R.id.attach_list_photos);
        attachOthersView = (RecyclerView) view.findViewById(R.id.attach_list_others);

        btnSave = (Button) view.findViewById(R.id.save_btn);

        txPaymentRefHeader = (TextView) view.findViewById(R.id.tx_reference_header);
        txPaymentModeHeader = (TextView) view.findViewById(R.id.tx_pay_mode_header);
        txPaymentDateHeader = (TextView) view.findViewById(R.id.tx_pay_date_header);
        txPaidByHeader = (TextView) view.findViewById(R.id.tx_paid_by_header);

        txPaymentRefHeader.setText(Html.fromHtml("Payment Reference" + stColoredStar));
        txPaymentModeHeader.setText(Html.fromHtml("Payment Mode" + stColoredStar));
        txPaymentDateHeader.setText(Html.fromHtml("Payment Date" + stColoredStar));
        txPaidByHeader.setText(Html.fromHtml("Paid By" + stColoredStar));

        //adding images path list to adapter

        attachPhotosView.setHasFixedSize(true);
        // Photos are shown in the "Non Edit" mode, and only the PDF list gets a delete callback
        // here.
        attachAdapter = new AttachAdapter(getActivity(), attachPhotosList, "Non Edit");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // Two-column grid in which any view type other than 0 occupies one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 takes the full row
                if (attachAdapter.getItemViewType(position) != 0) {
                    return 1;
                }
                return 2;
            }
        });

        attachPhotosView.setLayoutManager(gridLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);
        attachPhotosView.setVisibility(View.VISIBLE);

        attachOthersView.setVisibility(View.VISIBLE);

        attachOthersView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        attachOthersView.setLayoutManager(linearLayoutManager);

        pdfNativeDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), attachPdfsList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel event) {
                // Removing from attachPdfsList also frees a slot under the two-attachment cap.
                if (event != null) {
                    attachPdfsList.remove(event);
                    pdfNativeDisplayAdapter.notifyDataSetChanged();
                }
            }
        });

        attachOthersView.setAdapter(pdfNativeDisplayAdapter);
    }

    /**
     * Writes the picked date back in the mFormatter pattern so postData and openDateSelectionPopup
     * can parse it; cancelling leaves the field unchanged.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            String formattedDate = mFormatter.format((date));
            try {
                etPaymentDate.setText(formattedDate);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onDateTimeCancel() {
        }
    };

    /**
     * Formats epoch milliseconds with the same pattern as mFormatter, in the device's default time
     * zone.
     */
    private String formatDate(long timeinmilliseconds) {
        SimpleDateFormat mFormatter = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeinmilliseconds);

        return mFormatter.format(mCalendar.getTime());
    }

    
    /**
     * Routes replies by request tag. For updateStatus, a true status shows the server message and
     * pops this screen through the host, while a false status shows the message if present and
     * stays on the form. For staffList, names are read from details[].staffname and sorted
     * case-insensitively, so "bala" comes before "Chitra". The list is cleared first, so a false
     * status or a parse error leaves it empty.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("updateStatus")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                // getBoolean throws JSONException when status is missing; that lands in the catch
                // below and leaves the screen open.
                if (jsonObject.getBoolean("status")) {
                    String message = jsonObject.getString("message");
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                    
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("updateStatus");
                    }
                } else {
                    MyProgressDialog.dismiss();
                    if (jsonObject.has("message")) {
                        String lMessage = jsonObject.getString("message");
                        if (lMessage != null) {
                            AppController.getInstance().setToast(lMessage);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(requestType.equals("staffList")) {
            JSONObject jsonObject = (JSONObject) response;
            staffsList.clear();

            try {
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String staffname = jsonObject1.getString("staffname");

                            staffsList.add(staffname);
                        }

                        if (staffsList.size() > 1) {
                            Collections.sort(staffsList, new Comparator<String>() {
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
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


    /**
     * A NetworkError shows the host's offline snackbar. A ServerError reads the JSON body: status
     * 498 logs the user out through the host, and other codes toast the server message. The wait
     * dialog is dismissed in every case, including other error types and bodies that fail to
     * parse.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int scode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                if (scode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(OrderMarkasPaidFragment.this);
                    }
                } else if (message != null) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException error1) {
            }
        }

        MyProgressDialog.dismiss();
    }


    /**
     * Launches the camera with a prepared output location, or shows a toast when two attachments
     * are already chosen. On Q and above, a row is inserted into the shared Downloads collection
     * under a subfolder and its URI is the target. Below Q, a file is created in public Downloads,
     * exposed through the app's FileProvider, and its path saved in cameraOutputPath. Request code
     * 0 routes the photo to onActivityResult.
     */
    @Override
    public void pickFromCamera() {
        if(attachPhotosList.size() + attachPdfsList.size() < 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent capturePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();

                ContentValues contentValues = new ContentValues();
                // File names are "K_Img_" plus the current millisecond time, giving
                // K_Img_<millis>.jpg.
                String imageName = "K_" + "Img" + "_" + new Date().getTime() + ".jpg";
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");

                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                capturePhoto.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                // Write permission on the URI is granted so the camera app can store the photo
                // into it.
                capturePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                try {
                    startActivityForResult(capturePhoto, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent capturePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                String dir = sdCard.getAbsolutePath() + "/" + "Kriyo";
                File newdir = new File(dir);
                newdir.mkdirs();

                String file = dir + "/" + "KriyoImages";
                File newfile = new File(file);

                if (!newfile.exists()) {
                    newfile.mkdirs();
                }

                String timeStamp = "K_" + "Img" + "_" + new Date().getTime() + ".jpg";
                File imagePath = new File(newfile, timeStamp);
                cameraOutputPath = imagePath.getAbsolutePath();

                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", imagePath);
                capturePhoto.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                capturePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                try {
                    startActivityForResult(capturePhoto, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppController.getInstance().setToast("You reached maximum count of attachments limit.");
        }
    }

    @Override
    public void pickVideoFromGallery() {
    }

    /**
     * Opens the multi-image picker with request code 1. It first syncs selGalleryMap with
     * attachPhotosList so the picker sees only photos still attached; with no photos attached, the
     * map is simply cleared.
     */
    @Override
    public void pickFromGallery() {
        if(attachPhotosList.size() + attachPdfsList.size() < 2) {
            if (attachPhotosList.size() != 0) {
                ArrayList<String> unSelPath = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    // The loop iterates over a copy because entries are removed from the real list
                    // inside it. Album keys emptied this way are collected and removed after the
                    // map loop, since removing from a HashMap while iterating its entrySet throws
                    // ConcurrentModificationException.
                    ArrayList<String> ll = new ArrayList<>();
                    ll.addAll(entry.getValue());
                    for (int i = 0; i < ll.size(); i++) {
                        // A path is kept at the first matching attached photo, and reaching the
                        // last photo without a match removes it. For example, map {A: [p1, p2]}
                        // with attached [p1] keeps p1, drops p2, and A stays.
                        for (int m = 0; m < attachPhotosList.size(); m++) {
                            if (ll.get(i).equals(attachPhotosList.get(m).getPath())) {
                                break;
                            }
                            if (m == attachPhotosList.size() - 1) {
                                entry.getValue().remove(ll.get(i));
                                if (entry.getValue().size() == 0) {
                                    unSelPath.add(entry.getKey());
                                }
                            }
                        }
                    }
                }

                if (unSelPath.size() > 0) {
                    for (String key : unSelPath) {
                        selGalleryMap.remove(key);
                    }
                }
            } else {
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }

            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            intent.putExtra("selMap", selGalleryMap);
            intent.putExtra("maxLimit", 2);
            // maxLimit is the total cap, and alSelCount passes how many PDFs already count against
            // it.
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
    public void pickFromAudio() {
    }

    
    /**
     * Lets the user open one local PDF through the system document picker with request code 2. If
     * no picker app exists, a toast is shown instead of a crash.
     */
    @Override
    public void pickFromPdf() {
        if(attachPhotosList.size() + attachPdfsList.size() < 2) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        } else {
            AppController.getInstance().setToast("You reached maximum count of attachments limit.");
        }
    }

    @Override
    public void recordAudio() {
    }

    /**
     * Asks the media scanner to index the new photo so gallery apps can see it; the completion
     * callback does nothing.
     */
    private void scanFile(String filePath) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }
    
    /**
     * Handles picker and camera results. A cancelled result returns early, which matters because
     * the branches read data without null checks. Gallery results replace attachPhotosList with
     * every path in the returned map, camera results add one photo filed under the fixed album
     * key, and PDF results keep a persistable read grant and add the URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if(requestCode == 1) {
            // The returned map is the full selection, including earlier camera photos, so the
            // photo list is rebuilt from it rather than appended to.
            attachPhotosList.clear();
            selGalleryMap.clear();

            selGalleryMap.putAll((HashMap<String,
                    ArrayList<String>>) data.getSerializableExtra("selMap"));

            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> list = entry.getValue();

                    for (int i = 0; i < list.size(); i++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(list.get(i));

                        attachPhotosList.add(attachModel);
                    }
                }
            }
            attachAdapter.notifyDataSetChanged();
        } else if (requestCode == 0) {
            //this is to show in gallery

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                // On Q and above the camera wrote to a MediaStore URI, so the file path is
                // resolved from that URI; a null result skips adding the photo.
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }
            if (cameraOutputPath != null) {
                scanFile(cameraOutputPath);

                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> sArray = new ArrayList<String>();
                    sArray.add(cameraOutputPath);

                    // Camera photos are recorded in the gallery map too, so the multi-image picker
                    // shows them as selected next time.
                    selGalleryMap.put("KriyoImages", sArray);
                } else {
                    if (selGalleryMap.containsKey("KriyoImages")) {
                        ArrayList<String> sArray = selGalleryMap.get("KriyoImages");
                        sArray.add(cameraOutputPath);
                    } else {
                        ArrayList<String> sArray = new ArrayList<String>();
                        sArray.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", sArray);
                    }
                }

                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);

                attachPhotosList.add(attachModel);

                attachAdapter.notifyDataSetChanged();
            }
        } else if(requestCode == 2) {
            Uri uri = data.getData();

            if (uri != null) {
                // Only the read and write bits from the returned intent are kept, because
                // takePersistableUriPermission accepts no other flags. The grant keeps the URI
                // readable later, when the upload copies it.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                ContentResolver resolver = getActivity().getContentResolver();
                resolver.takePersistableUriPermission(uri, takeFlags);

                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(uri.toString());

                attachPdfsList.add(attachModel);
                pdfNativeDisplayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Attaches the callbacks that settle one upload: key is the bucket path used to tell images
     * from PDFs, and typeKey is the object key. On completion, the public URL from the S3 client
     * goes into s3UriList and the progress advances. On completion or error, isPostData drops by
     * one; the call that brings it to zero dismisses the dialog, deletes the compressed copies,
     * toasts the uploaded count and calls postData.
     */
    public void transferObserverListener(TransferObserver transferObserver, final String key, final String typeKey, final int sended) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Other states, such as in progress or paused, need no action; only COMPLETED and
                // onError settle a transfer.
                if (state.name().equals("COMPLETED")) {
                    if(key.equals(bNameImages)) {
                        image = s3.getResourceUrl(bNameImages, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);

                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("image");
                            s3UriList.add(attachModel);

                            // Progress is the settled share in integer steps. With two files, 100
                            // / 2 = 50, so one completion shows 50 and two show 100; with three
                            // files, each completion adds 33.
                            onProgressUpdate(100 / finalImages * s3UriList.size());

                            isPostData = isPostData - 1;
                            if (isPostData == 0) {
                                if(getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }

                                    for (int k = 0; k < compressfilesList.size(); k++) {
                                        File myFileDelete = compressfilesList.get(k);
                                        myFileDelete.delete();
                                    }

                                    AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                                    postData();
                                }
                            }
                        }
                    } else if(key.equals(bNamePdfs)) {
                        image = s3.getResourceUrl(bNamePdfs, typeKey);
                        if (image != null) {
                            myUri = Uri.parse(image);

                            attachModel = new AttachModel();
                            attachModel.setPath(image);
                            attachModel.setType("pdf");
                            s3UriList.add(attachModel);

                            onProgressUpdate(100 / finalImages * s3UriList.size());

                            isPostData = isPostData - 1;
                            if (isPostData == 0) {
                                if(getActivity() != null) {
                                    if (downloadProgress != null && downloadProgress.isShowing()) {
                                        downloadProgress.dismiss();
                                    }

                                    for (int k = 0; k < compressfilesList.size(); k++) {
                                        File myFileDelete = compressfilesList.get(k);
                                        myFileDelete.delete();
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
                    // Blends finished files with the current file's bytes. With two files, one
                    // done and half of the second sent, count = 50 and finalCount = 0.5 × 50 = 25,
                    // so the dialog shows 75.
                    int count = 100 / finalImages * s3UriList.size();
                    int finalCount = (int) (((float) bytesCurrent / (float) bytesTotal) * (100 - count));

                    if (finalCount != 100) {
                        onProgressUpdate((count + finalCount));
                    }
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload is not added to s3UriList, so it is left out of the attachments
                // and the uploaded count. It still lowers isPostData, so postData still runs.
                isPostData = isPostData - 1;
                if (isPostData == 0) {
                    if(getActivity() != null) {
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }

                        for (int k = 0; k < compressfilesList.size(); k++) {
                            File myFileDelete = compressfilesList.get(k);
                            myFileDelete.delete();
                        }

                        AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
                        postData();
                    }
                }
            }
        });
    }

    /**
     * Sets the upload dialog's percentage and expects showDialog to have run first.
     */
    private void onProgressUpdate(int val) {
        if(getActivity() != null) {
            downloadProgress.setProgress(val);
        }
    }

    /**
     * Builds a fresh 0-to-100 horizontal dialog each time an upload batch starts. Back dismisses
     * it but touches outside do not, and dismissing it does not stop the uploads.
     */
    private void showDialog() {
        if(getActivity() != null) {
            downloadProgress = new ProgressDialog(getActivity());
            downloadProgress.setMessage("Uploading");
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgress.setCancelable(true);
            downloadProgress.setCanceledOnTouchOutside(false);

            if (getActivity() != null && !getActivity().isFinishing()) {
                downloadProgress.show();
            }
        }
    }

    /**
     * Dismisses the upload dialog, the wait dialog and any open picker when the view goes, since
     * their windows belong to the activity and would leak if left showing. Uploads already started
     * keep running, and their settle steps check getActivity() before touching the screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadProgress != null && downloadProgress.isShowing()) {
            downloadProgress.dismiss();
        }

        MyProgressDialog.dismiss();

        if(selectItemsDialog != null && selectItemsDialog.isShowing()) {
            selectItemsDialog.dismiss();
        }
    }
}
