/*
 * Shows the current school's staff in a three-column grid loaded from the server, lets the user
 * tick staff one by one or all at once, and on DOWNLOAD turns the selection into a PDF of QR
 * codes. The click handler copies selectedList into generateList, goToGenerate fills arrayList
 * with one bitmap per entry by index, and downloDQR lays those bitmaps out six to a page. It saves
 * the file under Downloads, posts a notification that opens it, and fetches the list again.
 * details and selectedList are shared with the adapter, and network replies come back through
 * notifySuccess and notifyError, keyed by the request-type tag passed to VolleyService.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.QrDownloadForStaffAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.QRStaffModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.QrCodeGenerator;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRDownloadforStaffFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    Bitmap bitmap;
    String image;
    /**
     * Created once per fragment instance on the first notification (Android O and up), then reused
     * by later downloads.
     */
    NotificationChannel mChannel;
    AWSUtility awsUtility = new AWSUtility();
    private NotificationManager notifManager;
    private String bNameQrs;
    ImageView check;
    /**
     * Backing list of the adapter; it is refilled in place with clear and addAll, so the adapter
     * keeps the same reference and grid positions index into the sorted contents.
     */
    public ArrayList<QRStaffModel> details;
    QrDownloadForStaffAdapter qrDownloadForStaffAdapter;
    FastScrollRecyclerView recycler_view;
    TextView fabAll;
    /**
     * Handed to the adapter at construction, so the adapter and this fragment read and write the
     * same selection; entries are the same objects held in details.
     */
    public ArrayList<QRStaffModel> selectedList = new ArrayList<>();
    /**
     * Drives the styling of the select-all button; true after the toggle or once every item has
     * been tapped on, false after any uncheck or a finished download.
     */
    boolean isAllSelected = false;
    Shared sp;
    Userdata userdata;
    Userdata.Details currentSchool;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Snapshot of selectedList taken when DOWNLOAD is pressed; downloDQR reads it by index and
     * clears it as its last step.
     */
    private ArrayList<QRStaffModel> generateList = new ArrayList<>();
    /**
     * Teacher id to QR string pairs that sendData serialises into the qrcodes array.
     */
    Map<String, String> mm = new HashMap<>();
    Button done;
    /**
     * Vertical drawing cursor for downloDQR, reset to 200 at the start and on each new PDF page.
     */
    int height = 200, height1 = 200;
    /**
     * QR bitmaps, where entry i belongs to generateList entry i; goToGenerate clears it before
     * filling it.
     */
    ArrayList<Bitmap> arrayList=new ArrayList<>();
    PdfDocument.PageInfo pageInfo1;
    /**
     * Set in onAttach, which throws unless the host implements AddProgramStaffFragment's listener.
     */
    private AddProgramStaffFragment.OnFragmentInteractionListener1 mListener;
    AmazonS3Client s3;
    TransferUtility transferUtility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Reuses the staff profile layout; every view lookup happens in onViewCreated.
        View view = layoutInflater.inflate(R.layout.fragment_staffprofile, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Builds the S3 client from AWSUtility's credentials provider and wraps it in a
        // TransferUtility that is given the application context rather than the activity.
        s3=awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(getActivity().getApplicationContext())
                .build();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // Fields outlive the view, so a view rebuilt from the back stack would otherwise start
        // with the previous selection still held.
        selectedList.clear();

        // A fresh list on each view creation; the adapter built below takes this new reference.
        details = new ArrayList<>();
        ((TextView)((MainActivity)getActivity()).toolbar. findViewById(R.id.center_title)).setText("QR Download for staff");
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        sp = new Shared();
        // The stored session supplies the token for every request, while currentSchool supplies
        // the school id and name used in URLs, QR payloads and the PDF title.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        swipeContainer = view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        done = view.findViewById(R.id.done);
        // The shared layout's done button is relabelled to start the QR download.
        done.setText("DOWNLOAD");
        fabAll = view.findViewById(R.id.fab);
        fabAll.setVisibility(View.VISIBLE);
        done.setVisibility(View.VISIBLE);
        // Copies the selection so the generation run works on a fixed list; for example, 7 ticked
        // staff give a generateList of 7 and a progress dialog. An empty selection only shows a
        // toast and never opens the dialog.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateList.clear();
                selectedList.forEach((staffData) -> {
                    generateList.add(staffData);
                });

                if (generateList.size() > 0) {


                    // The dialog is dismissed by downloDQR, by a permission denial, or in
                    // onDestroyView.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    goToGenerate(generateList);

                } else {
                    AppController.getInstance().setToast("Select atleast one child");
                }
            }
        });
        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When not everything is selected, the selection becomes every entry of details;
                // otherwise it is emptied. The flag flips only after the list and styling are
                // updated.
                if (isAllSelected == false) {

                    fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                    fabAll.setTextColor(getActivity().getResources().getColor(R.color.white));
                    selectedList.clear();
                    selectedList.addAll(details);
                    // The adapter redraws its check marks from the shared selectedList.
                    qrDownloadForStaffAdapter.notifyDataSetChanged();
                } else {
                    fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                    fabAll.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                    selectedList.clear();
                    qrDownloadForStaffAdapter.notifyDataSetChanged();
                }
                isAllSelected = !isAllSelected;

            }
        });
        recycler_view = view.findViewById(R.id.grid);
        recycler_view.addItemDecoration(new GridItemDecoration1(getActivity()));
        qrDownloadForStaffAdapter = new QrDownloadForStaffAdapter(getActivity(), details, selectedList);
        recycler_view.setThumbColor(getResources().getColor(R.color.appcolor));
        recycler_view.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.addItemDecoration(new EqualSpacingItemDecoration(20));
        recycler_view.setAdapter(qrDownloadForStaffAdapter);
        // Taps toggle one staff member, taking the visibility of the cell's check icon as its
        // current state rather than looking the member up in selectedList.
        recycler_view.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_view, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                check = (ImageView) view.findViewById(R.id.check);
                if (check.getVisibility() == View.VISIBLE) {
                    // Unchecking any single item means the grid is no longer fully selected.
                    isAllSelected = false;
                    check.setVisibility(View.GONE);
                    selectedList.remove(details.get(position));

                } else {
                    check.setVisibility(View.VISIBLE);
                    selectedList.add(details.get(position));
                }


                // The flag is set when the selection count matches the list size, for example 5 of
                // 5 staff ticked; with an empty list it is never set here.
                if (details.size() > 0) {
                    if (details.size() == selectedList.size()) {
                        isAllSelected = true;

                    }
                }
                if (isAllSelected) {

                    fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                    fabAll.setTextColor(getActivity().getResources().getColor(R.color.white));


                } else {
                    fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                    fabAll.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));


                }


            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));


        // Initial load: a token-authorised GET of the school's staff QR list, tagged "15" so
        // notifySuccess knows to parse it. When offline, only a snackbar is shown.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(QRDownloadforStaffFragment.this);
            mVolleyService.tokenBase(Request.Method.GET, "https://"+"api.schoolapp.example/Prod/api/StaffQrcodes/" + currentSchool.getSchoolid(), null, "15", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        // The refresh spinner stops for every reply, whichever request it answers.
        swipeContainer.setRefreshing(false);
        // Only the staff list tag is handled; a reply to sendData's "101" POST passes through
        // without any effect.
        if (requestType.equals("15")) {
            JSONObject object = (JSONObject) response;

            Boolean status;
            try {
                status = object.getBoolean("status");
                if (status) {
                    // Both status and details are read before details is cleared, so a reply
                    // missing either key throws into the catch and leaves the current list
                    // untouched.
                    JSONArray jsonArray = object.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listUserType = new TypeToken<List<QRStaffModel>>() {
                    }.getType();
                    details.clear();
                    details.addAll((ArrayList<QRStaffModel>) gson.fromJson(jsonArray.toString(), listUserType));
                    // Case-insensitive sort by first name, so "amy" comes before "Bob"; the grid
                    // and the tap positions follow this order.
                    Collections.sort(details, new Comparator<QRStaffModel>() {
                        public int compare(QRStaffModel sc, QRStaffModel sc1) {
                            return sc.getFirstname().compareToIgnoreCase(sc1.getFirstname());
                        }
                    });
                    if (qrDownloadForStaffAdapter != null) {
                        qrDownloadForStaffAdapter.notifyDataSetChanged();
                    }

                    // The activity is null once detached, so the button styling is skipped then.
                    if (getActivity() != null) {
                        if (isAllSelected) {

                            fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                            fabAll.setTextColor(getActivity().getResources().getColor(R.color.white));
                        } else {
                            fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                            fabAll.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                        }
                    }
                } else {
                    String message;
                    message = object.getString("message");

                }
            } catch (JSONException e) {
                // JSON errors are only logged; the spinner was already stopped above.
                e.printStackTrace();
            }
        }


    }


    @Override
    public void notifyError(String requestType, VolleyError error) {
        swipeContainer.setRefreshing(false);
        // Connection and network failures show the snackbar; other non-server errors, such as
        // timeouts, only stop the spinner.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String errorString = null;
                // The error body is decoded as UTF-8 JSON, and its message is read before the
                // status code is checked.
                String CurrentString = new String(error.networkResponse.data, "utf-8");
                int statuscode = error.networkResponse.statusCode;
                JSONObject err = new JSONObject(CurrentString);
                // getString throws when there is no message, so a body without one leads to
                // neither the logout nor a toast, even for status 498.
                errorString = err.getString("message");
                // Status 498 hands control to MainActivity's logout call; any other server status
                // shows the server's message.
                if (statuscode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(QRDownloadforStaffFragment.this);
                    }
                } else {
                    if (errorString != null) {
                        AppController.getInstance().setToast(errorString);
                    }
                }

            } catch (JSONException | UnsupportedEncodingException e) {

            }
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The required host type is AddProgramStaffFragment's listener, not the interface nested
        // in this class.
        if (context instanceof AddProgramStaffFragment.OnFragmentInteractionListener1) {
            mListener = (AddProgramStaffFragment.OnFragmentInteractionListener1) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Repeats the initial GET; the offline branch must stop the spinner itself, because no reply
     * will arrive to do it.
     */
    @Override
    public void onRefresh() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(QRDownloadforStaffFragment.this);
            mVolleyService.tokenBase(Request.Method.GET, "https://"+"api.schoolapp.example/Prod/api/StaffQrcodes/" + currentSchool.getSchoolid(), null, "15", userdata.getToken());
        } else {
            swipeContainer.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // Logs a screen_view analytics event on every resume with a fixed screen name and
            // class.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add staff for a program");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "QRDownloadforStaffFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public interface OnFragmentInteractionListener1 {
        void onFragmentInteraction1(ArrayList<StaffModel> studentDataArrayList, ArrayList<StaffModel> selectedList, int flag);
    }

    /**
     * The parameter is the same list object as the generateList field, so downloDQR's clear
     * empties this list too. From Android Q onward the PDF goes through MediaStore and no storage
     * permission is requested.
     */
    private void goToGenerate(ArrayList<QRStaffModel> generateList) {

        // Below Q, generation runs only inside the permission callback. If permission is denied,
        // nothing is generated, and the progress dialog shown by the caller is dismissed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {

            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101, (PermissionListener) new PermissionListener() {
                @Override
                public void onGranted(int stscode) {
                    // Records an analytics event before the QR codes are built.
                    AppController.getInstance().trackEvent("Generate QRs");
                    if (generateList.size() > 0) {
                        // bitmaps are matched to generateList by index
                        arrayList.clear();
                        for( QRStaffModel ss : generateList) {
                            // Each QR code encodes school id, teacher id and the word Staff,
                            // joined by commas, at 200 by 200; for example, school S1 and teacher
                            // T9 give "S1,T9,Staff".
                            Bitmap bitmap = QrCodeGenerator.encodeAsBitmap(currentSchool.getSchoolid() + "," + ss.getTeacherid()+","+"Staff", 200, 200);
                            arrayList.add(bitmap);

                            // Because arrayList was cleared first, the sizes match only after the
                            // final member's bitmap, so downloDQR runs once with every bitmap
                            // ready.
                            if (arrayList.size() == generateList.size()) {
                                // Continuing the for-each loop over the list that was just cleared
                                // would make the iterator throw ConcurrentModificationException,
                                // which the break below avoids.
                                downloDQR();
                                break; // downloDQR has cleared generateList
                            }
                        }
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    MyProgressDialog.dismiss();
                    AppController.getInstance().setToast("Storage permission is required to download QR codes");
                }
            });

        } else {
            AppController.getInstance().trackEvent("Generate QRs");
            if (generateList.size() > 0) {
                // bitmaps are matched to generateList by index
                arrayList.clear();
                for( QRStaffModel ss : generateList) {
                    // Same payload and size as the permission branch, so both paths yield
                    // identical PDFs.
                    Bitmap bitmap = QrCodeGenerator.encodeAsBitmap(currentSchool.getSchoolid() + "," + ss.getTeacherid()+","+"Staff", 200, 200);
                    arrayList.add(bitmap);

                    if (arrayList.size() == generateList.size()) {
                        downloDQR();
                        break; // downloDQR has cleared generateList
                    }
                }
            }
        }


    }


    /**
     * Sizes a bitmap exactly to one line of text: the width comes from measureText and the height
     * runs from ascent to descent. Text drawn at baseline equal to minus ascent keeps the tops of
     * the glyphs inside; with ascent -28 and descent 7, the height is 35 and the baseline is 28.
     * Empty text gives width 0, which Bitmap.createBitmap rejects with an
     * IllegalArgumentException.
     */
    public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.0f);
        int height = (int) (baseline + paint.descent() + 0.0f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    private void sendData() {

        // Builds {schoolid, generatedBy, qrcodes:[{teacherid, qrcode}, ...]} with one object per
        // map entry; entries follow the HashMap's iteration order, not any sorted order.
        JSONObject object = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            Set<String> keys = mm.keySet();
            ArrayList<String> keyList = new ArrayList<>(keys);
            for (int i = 0; i < keyList.size(); i++) {
                JSONObject object1 = new JSONObject();
                object1.put("teacherid", keyList.get(i));
                object1.put("qrcode", mm.get(keyList.get(i)));

                jsonArray.put(object1);
            }
            object.put("schoolid", currentSchool.getSchoolid());
            // generatedBy takes the _id of the current school record.
            object.put("generatedBy", currentSchool.get_id());
            object.put("qrcodes", jsonArray);

            if (getActivity() != null) {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    VolleyService mVolleyService = new VolleyService(QRDownloadforStaffFragment.this);
                    // Posted with tag "101", which notifySuccess does not act on.
                    mVolleyService.tokenBase(Request.Method.POST, "https://"+"api.schoolapp.example/Prod/api/Create_StaffQr", object, "101", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches a URL over HttpURLConnection and decodes it as a bitmap; any IOException returns
     * null, and BitmapFactory also returns null when the data is not an image.
     */
    private static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }
    public void downloDQR(){
        // create a new document
        PdfDocument document = new PdfDocument();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Page size in PDF units with the A4 aspect ratio; every layout coordinate below is in
        // this space.
        int pageHeight = 3508;
        int pageWidth = 2480;
        height = 200;
        // create a page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);
        // Page one gets a white fill, then the school name plus " - Staff", centred at x 1240 and
        // baseline 170, in bold black size 80; the earlier colour and size settings are
        // overwritten before the draw.
        Canvas canvas = page.getCanvas();
        Paint title = new Paint();
        title.setColor(Color.parseColor("#ffffff"));
        canvas.drawPaint(title);
        title.setColor(Color.BLUE);
        title.setTextAlign(Paint.Align.CENTER);
        title.setTextSize(60);
        title.setColor(Color.parseColor("#EBEBF1"));
        title.setColor(Color.BLACK);
        title.setTypeface(Typeface.create(title.getTypeface(), Typeface.BOLD));
        title.setTextSize(80);
        title.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(currentSchool.getSchoolname()+" - Staff", pageWidth / 2, 170, title);

        // Each entry advances the cursor by 30 + 130 + 300 = 460. Starting at 200, entry 0 draws
        // its QR at y 240, its label at 360 and its rule at 660; entry 5 draws its QR at 2540 and
        // its rule at 2960, still within 3508. Entry 6 then starts a fresh page with the cursor
        // reset, and later pages carry no title.
        for (int i=0;i<generateList.size();i++) {
            if(i>0) {

                // six QR codes per page
                if(i%6==0) {
                    // finish the page
                    document.finishPage(page);
                    // Every page reuses the same PageInfo, so all pages share the page-one size
                    // and number.
                    page = document.startPage(pageInfo);
                    canvas = page.getCanvas();
                    height = 200;
                }
            }
            QRStaffModel model=generateList.get(i);
            title.setTextAlign(Paint.Align.LEFT);


            // The 200 px bitmap at the same index is upscaled to 450 with filtering and placed at
            // x 1980, ending 50 units before the right edge.
            Bitmap scaled = arrayList.get(i);
            scaled = Bitmap.createScaledBitmap(scaled, 450, 450, true);

            canvas.drawBitmap(scaled, (pageWidth - 500), (height + 40), null);
            height = height + 30;

            title.setTextAlign(Paint.Align.LEFT);
            title.setTextSize(30);
            title.setColor(Color.BLACK);

            title.setTextSize(30);
            title.setColor(Color.BLACK);


            height = height +130;
            // The label sits at x 180 and the name at x 390, both on the current cursor line; the
            // subtractions reduce to those constants and to height.
            canvas.drawText("Staff Name", pageWidth - (pageWidth - 180), height, title);
            canvas.drawText(": "+model.getFirstname(), pageWidth - (pageWidth - 390), pageHeight - (pageHeight - height), title);
            height = height+300;

            int endX = pageWidth - 180;
            int startX=pageWidth-endX;
            int stopY=height;
            // The separator runs from x 180 to x 2300, which leaves equal 180-unit margins.
            canvas.drawLine(startX, stopY, endX, stopY, title);


        }

        // finish the page
        document.finishPage(page);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp goes down to the second, so two downloads within one second get the same
        // file name; on the file path branch, FileOutputStream overwrites the earlier file.
        String cc = sdf.format(cal.getTime());


        // A one-element holder, so either branch can assign the stream and the finally block can
        // close it.
        OutputStream[] pdfOutputStream = {null};
        Uri pdfUri;
        // From Android Q onward the PDF is inserted into MediaStore Downloads under a nested
        // relative path, which needs no storage permission; this matches goToGenerate requesting
        // permission only below Q.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            ContentResolver resolver = getActivity().getContentResolver();
            ContentValues pdfDetails = new ContentValues();
            pdfDetails.put(MediaStore.MediaColumns.DISPLAY_NAME,"QRcodes"+cc+".pdf");
            pdfDetails.put(MediaStore.MediaColumns.MIME_TYPE,"application/pdf");
            pdfDetails.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS+File.separator+"Kriyo"+File.separator+"KriyoQRCodes"+File.separator+"Staff");
            pdfUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,pdfDetails);
            try {
                pdfOutputStream[0] = resolver.openOutputStream(pdfUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }
        }else{
            // Below Q the nested folders are created under the public Downloads directory, and the
            // file is exposed through the app's FileProvider authority so the notification's
            // viewer can open it.
            final File mFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(mFile.getAbsolutePath(), "Kriyo");
            file.mkdirs();
            File mFile1 = new File(file.getAbsolutePath(), "KriyoQRCodes"+File.separator+"Staff");
            if (!mFile1.exists()){
                mFile1.mkdirs();
            }
            File exportFileQr = new File(mFile1.getAbsolutePath(),"QRcodes"+cc+".pdf");
            try {
                pdfOutputStream[0] = new FileOutputStream(exportFileQr);
                pdfUri = FileProvider.getUriForFile(getActivity(),"com.lorrelix.kriyoschool.fileprovider",exportFileQr);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save image");
                return;
            }
        }

        // write the document content
        try {
            // The stream is closed in the finally block whether or not the write succeeds.
            document.writeTo(pdfOutputStream[0]);
        } catch (IOException e) {
            e.printStackTrace();
            AppController.getInstance().setToast("Something wrong: " + e.toString());
        } finally {
            try {
                pdfOutputStream[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // close the document
        document.close();


        // Clearing the selection does not notify the adapter here; the refresh below reloads the
        // list, and notifySuccess then redraws the grid and restyles the select-all button from
        // the reset flag.
        MyProgressDialog.dismiss();
        selectedList.clear();
        isAllSelected = false;
        AppController.getInstance().setToast("QR codes file downloaded to Download/Kriyo/KriyoQRCodes/Staff");
        sendNotification(pdfUri);
        refresh();
        // Cleared last, after the PDF is written and the refresh is sent; goToGenerate's loop
        // depends on this clear having happened by the time downloDQR returns.
        generateList.clear();
    }

    private void refresh() {

        // Same staff list GET as the initial load, skipped when the fragment is no longer
        // attached.
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                VolleyService mVolleyService = new VolleyService(QRDownloadforStaffFragment.this);
                mVolleyService.tokenBase(Request.Method.GET, "https://"+"api.schoolapp.example/Prod/api/StaffQrcodes/" + currentSchool.getSchoolid(), null, "15", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();

            }
        }
    }

    private void sendNotification(Uri uri) {

        if (getActivity() != null) {

            // The viewer intent targets the saved PDF's URI, which is a MediaStore URI from Q
            // onward and a FileProvider URI below it; the grant flags let the opening app read it.
            Intent resultIntent = new Intent(Intent.ACTION_VIEW);

            resultIntent.setDataAndType(uri, "application/pdf");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            PendingIntent resultPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Using the current time as the request code gives each download its own
                // PendingIntent; FLAG_IMMUTABLE is added on M and later.
                resultPendingIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notifManager == null) {
                    notifManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

                }

                if (mChannel == null) {
                    // Channel "0" is created once with high importance and vibration; Android O
                    // and up require a channel before notifications can be posted.
                    mChannel = new NotificationChannel("0", "Download Successful", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableVibration(true);
                    notifManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "0");

                builder.setContentTitle("Download Successful")
                        .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_download_black_24dp))
                        .setContentIntent(resultPendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                Notification notification = builder.build();
                // A time-derived id keeps each download's notification separate.
                notifManager.notify((int) System.currentTimeMillis(), notification);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)

                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_download_black_24dp));
            mBuilder.setContentTitle("Download Successful");
            NotificationManager mNotificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

            // On every version a second notification is also posted with the fixed id 123, so each
            // new download replaces the previous one.
            mNotificationManager.notify(123, mBuilder.build());
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the progress dialog so it does not outlive the view, for example when the user
        // leaves while QR generation is still running.
        MyProgressDialog.dismiss();
    }
}
