/*
 * Shows the students of one program in a three-column grid, lets the user tick children, and turns
 * the ticked set into a PDF of QR code cards saved under Downloads. The student list comes from a
 * token-authenticated GET whose result arrives in notifySuccess or notifyError under request type
 * "100". Selections are not kept here: they live in the parent fragment's stdSelForMap, keyed by
 * program title, which the adapter also reads to draw check marks. A download flattens that whole
 * map into generateList, builds one QR bitmap per child into arrayList in the same order, and then
 * runs downloDQR. downloDQR draws, writes and announces the file, then clears the selection and
 * asks the parent to reset.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.QrcodeGenAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.QrcodeGenerate;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

/**
 * Must be hosted inside a QrcodeenerateMainFrament, because nearly every handler casts
 * getParentFragment() to it to reach the shared selection map. Network callbacks come back through
 * IResult, and pull-to-refresh comes back through onRefresh.
 */
public class QrcodeGenerateFrament extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read once in onCreate to load the stored user and current school; neither of these is
     * null-checked before use.
     */
    Shared sp;
    private static final String ARG_SECTION_TITLE = "section_title";
    /**
     * Its token authorizes every request this fragment sends.
     */
    Userdata userdata;

    /**
     * Supplies the school id used in request paths, in each QR payload and in sendData, and the
     * school name printed as the PDF title.
     */
    Userdata.Details currentSchool;

    private SwipeRefreshLayout swipeContainer;
    private LinearLayout emptyContentLay;
    private TextView txEmptyText1, txEmptyText2;
    private FastScrollRecyclerView grid;
    private QrcodeGenAdapter qrcodeGenAdapter;
    /**
     * progname is the raw section title and the key under which this fragment stores its picks in
     * the parent map; prgNoSpace is the same title made safe for a URL path segment.
     */
    String progname, prgNoSpace;
    TextView fabAll;
    /**
     * True until the first student fetch is sent; later calls to onViewCreated on the same
     * instance reuse the list already loaded.
     */
    boolean firsttimw = true;

    /**
     * Backing list for the grid adapter, which gets this same reference, so it is refilled in
     * place with clear and addAll and then notifyDataSetChanged.
     */
    ArrayList<QrcodeGenerate> qrcodeGenerates = new ArrayList<>();
    private Button btnDownlaod;
    AWSUtility awsUtility = new AWSUtility();
    AmazonS3Client s3;

    private NotificationManager notifManager;
    private NotificationChannel mChannel;

    /**
     * Children chosen for the current download, gathered from every program in the parent map, not
     * just this one.
     */
    private ArrayList<QrcodeGenerate> generateList = new ArrayList<>();
    /**
     * Child id to QR value pairs read only by sendData; nothing in this class puts entries into
     * it.
     */
    Map<String, String> mm = new HashMap<>();
    TransferUtility transferUtility;
    String image;
     Bitmap bitmap;

    /**
     * Running vertical offset in PDF page units used while drawing, shared across calls. downloDQR
     * resets it at the start of each run and whenever it starts a new page.
     */
    int height = 200;
    /**
     * Tracks whether the "All" control is in its filled state; any single untick sets it false,
     * and it becomes true again when this program's picks match the whole list.
     */
    boolean isAllSelected = false;
    private String bNameQrs;

    /**
     * QR bitmaps in the same order as generateList. downloDQR reads entry i for child i, so the
     * two lists have to stay index-aligned. It is cleared when each download starts.
     */
    ArrayList<Bitmap> arrayList = new ArrayList<>();

    public QrcodeGenerateFrament() {

    }

    /**
     * Puts the title in the arguments Bundle so it comes back in onCreate, including after the
     * platform recreates the fragment.
     */
    public static QrcodeGenerateFrament newInstance(String Title) {
        QrcodeGenerateFrament fragment = new QrcodeGenerateFrament();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, Title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        progname = getArguments().getString(ARG_SECTION_TITLE);

        // URLEncoder writes a space as "+", which a path segment would not read as a space, so
        // each "+" is swapped for "%20": "Play Group" becomes "Play+Group" and then
        // "Play%20Group".
        prgNoSpace = URLEncoder.encode(progname).replaceAll("\\+", "%20");

        // The S3 client and TransferUtility are built against the application context so they do
        // not hold the activity.
        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(getActivity().getApplicationContext())
                .build();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates a layout with a swipe container, an empty-state panel, the "All" text control,
        // the grid and a done button that initView relabels.
        return inflater.inflate(R.layout.act_sel_child_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Select all: children of this program that are not already in the map under any
                // key are added under progname, and the adapter redraws from the map.
                if (!isAllSelected) {
                    fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                    fabAll.setTextColor(getActivity().getResources().getColor(R.color.white));
                    checkcontainsChild(((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap);
                    qrcodeGenAdapter.notifyDataSetChanged();
                } else {
                    fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                    fabAll.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                    // Deselect all: each child of this program is removed by id from whichever map
                    // key holds it; when the map is already empty there is nothing to remove.
                    if (!((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.isEmpty()) {
                        for (QrcodeGenerate gen : qrcodeGenerates)
                            containsRemoveChild(gen.getChildid(), ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap);

                    }
                    qrcodeGenAdapter.notifyDataSetChanged();
                }

                // Flipped only after the branch runs, so the branch taken matches the state the
                // user saw when tapping.
                isAllSelected = !isAllSelected;

            }
        });

        btnDownlaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both lists are cleared first, so that each index i in arrayList matches child i
                // in generateList for this run.
                generateList.clear();
                arrayList.clear();

                // Every program's picks are flattened; with two ticked in one program and three in
                // another, five cards are produced.
                for (Map.Entry<String, ArrayList<QrcodeGenerate>> entry : ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.entrySet()) {

                    for (QrcodeGenerate qrcodeGenerate : entry.getValue())
                        generateList.add(qrcodeGenerate);
                }

                // The wait dialog opens before generation; it is closed in onDenied, at the end of
                // downloDQR, or in onDestroyView.
                if (generateList.size() > 0) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    goToGenerate(generateList);

                } else {
                    AppController.getInstance().setToast("Select atleast one child");
                }

            }
        });

        grid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                grid, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(final View view, final int position) {

                // The check image in the tapped cell serves as the toggle state: visible means
                // selected, so a tap on it undoes the selection.
                ImageView img = view.findViewById(R.id.check);
                if (img.getVisibility() == View.VISIBLE) {

                    img.setVisibility(View.GONE);
                    isAllSelected = false;

                    // Removal goes by child id across all keys, so a child selected under another
                    // program title is also removed.
                    if (!((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.isEmpty())
                        containsRemoveChild(qrcodeGenerates.get(position).getChildid(), ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap);


                } else {
                    img.setVisibility(View.VISIBLE);
                    // A child being selected is always stored under this fragment's progname key,
                    // and the key's list is created on first use.
                    if (((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.isEmpty()) {

                        ArrayList<QrcodeGenerate> childList = new ArrayList<>();
                        childList.add(qrcodeGenerates.get(position));

                        ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.put(progname, childList);
                    } else {
                        if (((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.containsKey(progname)) {
                            ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.get(progname).add(qrcodeGenerates.get(position));
                        } else {
                            ArrayList<QrcodeGenerate> childList = new ArrayList<>();
                            childList.add(qrcodeGenerates.get(position));

                            ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.put(progname, childList);
                        }
                    }
                }


                // The filled state returns when this program's key holds as many children as the
                // list; with 8 students and 8 under progname the control turns filled.
                if (qrcodeGenerates.size() > 0 && ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.containsKey(progname)
                        && qrcodeGenerates.size() == ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.get(progname).size()) {

                    isAllSelected = true;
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


        // Fetches once per instance; when the view is recreated from the back stack the else
        // branch rebuilds the views from the cached list instead.
        if (firsttimw) {
             if (getActivity() != null) {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    // The request type "100" is how notifySuccess and notifyError recognise the
                    // student list response.
                    new VolleyService(QrcodeGenerateFrament.this).tokenBase(Request.Method.GET, "https://api.school-portal.example/Prod/api/Students_List/" + currentSchool.getSchoolid() + "/" + prgNoSpace, null, "100", userdata.getToken());

                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
                // Set only once an activity exists, so a call made before attachment still fetches
                // on the next view creation.
                firsttimw = false;
            }
        } else {

            // The visibility rules here match the success handler, so a restored view looks the
            // same as a freshly loaded one.
            if (qrcodeGenerates.size() > 0) {
                grid.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                qrcodeGenAdapter.notifyDataSetChanged();
                fabAll.setVisibility(View.VISIBLE);
                btnDownlaod.setVisibility(View.VISIBLE);

            } else {
                btnDownlaod.setVisibility(View.GONE);
                fabAll.setVisibility(View.GONE);
                grid.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }

            // Recomputed here because another fragment sharing the map may have changed the picks
            // while this view was gone.
            if (qrcodeGenerates.size() > 0 && ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.containsKey(progname)
                    && qrcodeGenerates.size() == ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.get(progname).size()) {

                isAllSelected = true;
            }

            if (isAllSelected) {
                fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                fabAll.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                fabAll.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
            }

        }
    }

    /**
     * Wires up the views, the refresh colours and the adapter, and relabels the done button as
     * Download.
     */
    private void initView(View view) {
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        txEmptyText1 = (TextView) view.findViewById(R.id.text_1);
        txEmptyText2 = (TextView) view.findViewById(R.id.text_2);
        fabAll = (TextView) view.findViewById(R.id.all_fab);
        grid = (FastScrollRecyclerView) view.findViewById(R.id.grid);

        // Three cells per row, with 20 units of spacing applied by the item decoration.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        grid.setLayoutManager(mLayoutManager);
        grid.addItemDecoration(new EqualSpacingItemDecoration(20));
        // The adapter gets the live list and the parent's live map, not copies, so changes made
        // through either show up after a notify call.
        qrcodeGenAdapter = new QrcodeGenAdapter(getActivity(), qrcodeGenerates, ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap);
        grid.setAdapter(qrcodeGenAdapter);
        txEmptyText1.setText("Children are yet to be added!");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children  in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner.", Html.FROM_HTML_MODE_LEGACY));
        } else {
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children  in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner."));
        }


        btnDownlaod = view.findViewById(R.id.done_btn);
        btnDownlaod.setText("Download");

    }

    /**
     * For each child of this program, looks through every key of the map for a child with the same
     * id and adds it under progname only when none is found, so pressing select all twice adds
     * nothing the second time.
     */
    private void checkcontainsChild(HashMap<String, ArrayList<QrcodeGenerate>> mapmapList) {

        for (QrcodeGenerate gen : qrcodeGenerates) {
            String cId = gen.getChildid();
            boolean childfound = false;

            for (Map.Entry<String, ArrayList<QrcodeGenerate>> entry : mapmapList.entrySet()) {
                for (QrcodeGenerate g : entry.getValue()) {
                    // Matches by child id, so a different object with the same id still counts as
                    // already selected.
                    if (g.getChildid().equals(cId)) {
                        childfound = true;
                        break;
                    }

                }


                if (childfound)
                    break;
            }

            if (!childfound) {

                // Adds under progname, creating that key's list the first time a child is added to
                // it.
                if (((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.isEmpty()) {
                    ArrayList<QrcodeGenerate> qrcodeGenerateArrayList = new ArrayList<>();
                    qrcodeGenerateArrayList.add(gen);

                    ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.put(progname, qrcodeGenerateArrayList);

                } else {

                    if (((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.containsKey(progname)) {
                        ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.get(progname).add(gen);
                    } else {
                        ArrayList<QrcodeGenerate> qrcodeGenerateArrayList = new ArrayList<>();
                        qrcodeGenerateArrayList.add(gen);

                        ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.put(progname, qrcodeGenerateArrayList);
                    }

                }
            }

        }


    }


    /**
     * Finds the first map entry holding a child with the given id and removes that child; an id
     * that is not present leaves the map unchanged.
     */
    private void containsRemoveChild(String removeChid, HashMap<String, ArrayList<QrcodeGenerate>> mapmapList) {

        String pgName = null;

        QrcodeGenerate s = null;

        for (Map.Entry<String, ArrayList<QrcodeGenerate>> entry : mapmapList.entrySet()) {

            for (QrcodeGenerate g : entry.getValue()) {
                if (g.getChildid().equals(removeChid)) {
                    pgName = entry.getKey();
                    s = g;
                    break;
                }

            }

            if (pgName != null)
                break;
        }

        if (pgName != null) {
            // Removes the exact object found in the loop above, so QrcodeGenerate needs no equals
            // method for this to work.
            mapmapList.get(pgName).remove(s);

            // An emptied key is dropped, which keeps the isEmpty and containsKey checks elsewhere
            // accurate.
            if (mapmapList.get(pgName).size() == 0)
                mapmapList.remove(pgName);
        }

    }


    /**
     * Builds one QR bitmap per selected child in list order and then calls downloDQR. Below
     * Android Q the work waits for the storage permission callback, because the PDF is written
     * straight into the public Downloads folder there.
     */
    private void goToGenerate(final ArrayList<QrcodeGenerate> generateList) {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            ((MainActivity) getActivity()).requestPermissions(
                    getActivity(),
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 101, new PermissionListener() {
                        @Override
                        public void onGranted(int statuscode) {

                            AppController.getInstance().trackEvent("Generate QRs");

                            if (generateList.size() > 0) {

                                for (QrcodeGenerate gen : generateList) {

                                    // Each code encodes the school id, a comma and the child id as
                                    // a 200 by 200 bitmap; school "S1" and child "C9" give
                                    // "S1,C9".
                                    Bitmap bitmap = QrCodeGenerator.encodeAsBitmap(currentSchool.getSchoolid() + "," + gen.getChildid(), 200, 200);
                                    arrayList.add(bitmap);

                                    // arrayList was cleared on the download tap, so it reaches the
                                    // list size only after the last child's bitmap has been added.
                                    if (arrayList.size() == generateList.size()) {
                                        downloDQR();
                                        break; // downloDQR has cleared generateList
                                    }

                                }
                            }

                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            MyProgressDialog.dismiss();
                        }
                    });

        } else {

            // From Q on, MediaStore saves the file without the legacy storage permissions, so
            // generation starts at once.
            AppController.getInstance().trackEvent("Generate QRs");

            if (generateList.size() > 0) {

                for (QrcodeGenerate gen : generateList) {

                    Bitmap bitmap = QrCodeGenerator.encodeAsBitmap(currentSchool.getSchoolid() + "," + gen.getChildid(), 200, 200);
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
     * Draws one line of text into a bitmap sized to fit it exactly.
     */
    public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // Measurements come from the font: with an ascent of -28 and a descent of 7, the baseline
        // is 28 and the bitmap is 35 tall, and the width is the measured advance, truncated to an
        // int.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.0f);
        int height = (int) (baseline + paint.descent() + 0.0f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    @Override
    public void onRefresh() {

        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                new VolleyService(QrcodeGenerateFrament.this).tokenBase(Request.Method.GET, "https://api.school-portal.example/Prod/api/Students_List/" + currentSchool.getSchoolid() + "/" + prgNoSpace, null, "100", userdata.getToken());


            } else {
                // The spinner must be stopped by hand here, because no response will reach
                // notifySuccess or notifyError.
                swipeContainer.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        swipeContainer.setRefreshing(false);

        if (requestType.equals("100")) {

            // Dismissed before parsing, so a malformed response cannot leave the wait dialog open.
            MyProgressDialog.dismiss();
            JSONObject s = (JSONObject) response;

            try {
                boolean status = s.getBoolean("status");

                if (status) {

                    JSONArray jsonArray = s.getJSONArray("details");

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<QrcodeGenerate>>() {
                    }.getType();

                    // Gson turns the "details" array into a list of QrcodeGenerate objects; the
                    // cast depends on Gson producing an ArrayList for a List type.
                    ArrayList<QrcodeGenerate> qrcodeGenerates1 = (ArrayList<QrcodeGenerate>) gson.fromJson(jsonArray.toString(), type);
                    // Sorted by first name ignoring case, so "anu" comes before "Bala"; a null
                    // first name would throw, and that exception lands in the catch below.
                    Collections.sort(qrcodeGenerates1, new Comparator<QrcodeGenerate>() {
                        @Override
                        public int compare(QrcodeGenerate v1, QrcodeGenerate v2) {
                            return v1.getFirstname().compareToIgnoreCase(v2.getFirstname());
                        }
                    });

                    // An empty result switches to the empty-state panel and hides the Download and
                    // All controls.
                    if (qrcodeGenerates1.size() > 0) {
                        qrcodeGenerates.clear();
                        grid.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                        qrcodeGenerates.addAll(qrcodeGenerates1);

                        qrcodeGenAdapter.notifyDataSetChanged();
                        fabAll.setVisibility(View.VISIBLE);
                        btnDownlaod.setVisibility(View.VISIBLE);

                        // The filled state is set again for a program whose picks survived a
                        // reload, such as after a refresh.
                        if (qrcodeGenerates.size() > 0 && ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.containsKey(progname)
                                && qrcodeGenerates.size() == ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.get(progname).size()) {

                            isAllSelected = true;
                        }

                        if (isAllSelected) {
                            fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                            fabAll.setTextColor(getActivity().getResources().getColor(R.color.white));
                        } else {
                            fabAll.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                            fabAll.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                        }

                    } else {
                        btnDownlaod.setVisibility(View.GONE);
                        fabAll.setVisibility(View.GONE);
                        grid.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        swipeContainer.setRefreshing(false);

        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // networkResponse is dereferenced here, which assumes the server error carries a
                // response.
                String json = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statuscode = error.networkResponse.statusCode;

                JSONObject errorObj = new JSONObject(json);
                String message = errorObj.getString("message");

                // Status 498 is handled as an ended session: the activity runs its logout call
                // with this fragment as the listener.
                if (statuscode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(QrcodeGenerateFrament.this);
                    }


                } else {
                    // A failed student list shows the empty state; any other request type shows
                    // the server's message as a toast.
                    if (requestType.equals("100")) {

                        btnDownlaod.setVisibility(View.GONE);
                        fabAll.setVisibility(View.GONE);
                        grid.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);

                    } else {
                        if (message != null)
                            AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Sends the child id to QR value pairs in mm to the create endpoint as type "101", along with
     * the school id and the id of the current school record.
     */
    public void sendData() {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();

            // HashMap key order is not defined, so the entries in the array can come out in any
            // order.
            Set<String> keys = mm.keySet();
            List<String> list = new ArrayList<>(keys);

            for (int i = 0; i < list.size(); i++) {
                JSONObject childObj = new JSONObject();
                childObj.put("childid", list.get(i));
                childObj.put("qrcode", mm.get(list.get(i)));

                jsonArray.put(childObj);
            }

            jsonObject.put("schoolid", currentSchool.getSchoolid());
            jsonObject.put("teacherid", currentSchool.get_id());
            jsonObject.put("qrcodes", jsonArray);

            if (getActivity() != null) {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    new VolleyService(QrcodeGenerateFrament.this).tokenBase(Request.Method.POST, "https://api.school-portal.example/Prod/api/CreateQr", jsonObject, "101", userdata.getToken());


                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

        // Stops the spinner so it is not left running when the fragment comes back.
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }

        super.onPause();
    }

    /**
     * Opens a blocking HTTP connection, so it has to run off the main thread. It returns null on
     * any IOException, and decodeStream can also return null for data that is not an image.
     */
    private static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lays out a multi-page PDF from generateList and arrayList, saves it, then clears the
     * selection, asks the parent to reset and posts a notification. The shared height field
     * carries the vertical position through each card.
     */
    public void downloDQR() {

        // create a new document
        if (getActivity() != null) {
            PdfDocument document = new PdfDocument();

            DisplayMetrics metrics = new DisplayMetrics();
            // The display metrics are read here but not used in the layout; all page coordinates
            // below are fixed values.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


            // Every page is 2480 wide and 3508 tall in PDF units, and all x and y values below are
            // in those units.
            int height2 = (int) 3508.0f;
            int width2 = (int) 2480.0f;

            // create a page description
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width2, height2, 1).create();

            // start a page
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();

            paint.setColor(Color.parseColor("#ffffff"));

            // drawPaint fills the whole first page with white; pages started later are not filled
            // this way.
            canvas.drawPaint(paint);

            // Only the black colour, bold typeface, size 80 and centre alignment set last take
            // effect for the title; the earlier colour and size are replaced before anything is
            // drawn.
            paint.setColor(Color.BLUE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(60);
            paint.setColor(Color.parseColor("#EBEBF1"));

            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
            paint.setTextSize(80);
            paint.setTextAlign(Paint.Align.CENTER);
            // The school name is centred at x 1240 and baseline 170, and only on the first page.
            canvas.drawText(currentSchool.getSchoolname(), width2 / 2, 170, paint);

            // The first card starts at 200 so it sits below the title baseline at 170.
            height = 200;
            for (int i = 0; i < generateList.size(); i++) {
                if (i > 0) {
                    // A new page starts before every sixth card: with 13 children, pages begin at
                    // i = 0, 6 and 12, giving three pages. Each new page resets height to 200.
                    if (i % 6 == 0) {
                        // finish the page
                        document.finishPage(page);
                        pageInfo = new PdfDocument.PageInfo.Builder(width2, height2, 1).create();
                        page = document.startPage(pageInfo);

                        canvas = page.getCanvas();
                        height = 200;
                    }
                }

                QrcodeGenerate gen = generateList.get(i);

                // The 200-pixel QR is scaled up to 450 and placed with its left edge at x 1980,
                // 500 in from the right edge, and its top 40 below the card's start.
                Bitmap bmp = Bitmap.createScaledBitmap(arrayList.get(i), 450, 450, true);
                canvas.drawBitmap(bmp, width2 - 500, height + 40, null);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(30);
                paint.setColor(Color.BLACK);

                // Tracing one card from height 200: the name row is at 360, the program row at
                // 440, the parent row at 520, the mobile row at 600, and the registration row, if
                // present, at 680.
                height += 160;

                // width2 - (width2 - 180) works out to 180 and (height2) - (height2 - height) to
                // height, so labels sit at x 180 and values at x 390 on the current row.
                canvas.drawText("Child Name", width2 - (width2 - 180), (height2) - (height2 - height), paint);
                canvas.drawText(": " + gen.getFirstname(), width2 - (width2 - 390), (height2) - (height2 - height), paint);

                height += 80;

                canvas.drawText("Program Name", width2 - (width2 - 180), (height2) - (height2 - height), paint);

                // Joins the programs with commas and no spaces, so ["Nursery", "Art"] prints
                // "Nursery,Art"; an empty list leaves program null, and concatenation then prints
                // the word null.
                String program = null;
                for (String name : gen.getPrograms()) {
                    if (program != null) {
                        program = program + "," + name;
                    } else {
                        program = name;
                    }
                }

                canvas.drawText(": " + program, width2 - (width2 - 390), (height2) - (height2 - height), paint);
                height += 80;
                canvas.drawText("Parent Name", width2 - (width2 - 180), (height2) - (height2 - height), paint);
                canvas.drawText(": " + gen.getParentname(), width2 - (width2 - 390), (height2) - (height2 - height), paint);
                height += 80;
                canvas.drawText("Mobile No", width2 - (width2 - 180), (height2) - (height2 - height), paint);
                canvas.drawText(": " + gen.getMobile(), width2 - (width2 - 390), (height2) - (height2 - height), paint);

                height += 80;
                // The registration row and its extra 80 units appear only when the child has a
                // registration id, so cards are 480 or 560 units tall.
                if(gen.getRegId() != null){

                    canvas.drawText("Registration ID", width2 - (width2 - 180), (height2) - (height2 - height), paint);
                    canvas.drawText(": " + gen.getRegId(), width2 - (width2 - 390), (height2) - (height2 - height), paint);
                    height += 80;
                }


                // A separator runs from x 180 to x 2300 at the card's final height, for example
                // 760 when a registration id is present.
                canvas.drawLine(width2 - (width2 - 180), height, width2 - 180, height, paint);


            }
            // The last page is finished here, whether it is full or not; startPage cannot be
            // called again until this is done.
            document.finishPage(page);

            final ContentResolver resolver = getActivity().getContentResolver();
            OutputStream stream = null;
            Uri uri = null;

                // The timestamp makes each file name unique to the second; the pattern includes
                // colons, which go straight into the file name.
                Calendar calander = Calendar.getInstance();
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = simpledateformat.format(calander.getTime());

                try {
                    // From Q on, the file is inserted into MediaStore Downloads under a relative
                    // subfolder, and the returned content Uri is what the notification opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "QRcodes" + date + ".pdf");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoQRCodes");
                        uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                        stream = resolver.openOutputStream(uri);
                    } else {

                        // Below Q, the folders are created inside the public Downloads directory,
                        // and a FileProvider Uri is made so that other apps can be granted read
                        // access.
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File dir = new File(path.getAbsolutePath(), "Kriyo");
                        dir.mkdirs();
                        File dir1 = new File(dir.getAbsolutePath(), "KriyoQRCodes");
                        if (!dir1.exists()) {
                            dir1.mkdirs();
                        }
                        File targetFile = new File(dir1.getAbsolutePath(), "QRcodes" + date + ".pdf");
                        stream = new FileOutputStream(targetFile);

                        // The authority string must match a FileProvider entry in the manifest, or
                        // getUriForFile throws IllegalArgumentException.
                        uri = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", targetFile);
                    }
                } catch (FileNotFoundException e) {
                    // On failure the run ends here with a toast, before the dialog is dismissed or
                    // the selection is cleared.
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save QR Code");
                    return;
                }

            // write the document content
            try {
                // The document is written and the stream closed before anything else, so the file
                // is complete before the notification can open it.
                document.writeTo(stream);
                stream.close();
                // close the document
                document.close();

                // The selection is cleared only after a successful write; if writing fails, the
                // user's picks stay in place.
                MyProgressDialog.dismiss();

                    ((QrcodeenerateMainFrament) getParentFragment()).stdSelForMap.clear();

                    isAllSelected = false;

                // generateList is cleared here, which is why the loops in goToGenerate break right
                // after calling this method.
                generateList.clear();

                AppController.getInstance().setToast("QR codes file downloaded to KriyoQRCodes");



                    ((QrcodeenerateMainFrament) getParentFragment()).resetData(progname, true);

                    // The notification only needs a Uri; if none came back, a toast is shown after
                    // the success toast.
                    if (uri != null) {
                        sendNotification(uri);
                    } else {
                        AppController.getInstance().setToast("Something went wrong");
                    }

            } catch (IOException e) {
                // Write errors are shown with the exception text, and the selection is left as it
                // was.
                e.printStackTrace();
                AppController.getInstance().setToast("Something wrong: " + e.toString());
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Generate/Download QR code");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "QrcodeGenerateFrament");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }

        if (getActivity() != null)
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Generate/Download QR code", getActivity().getClass().getSimpleName());
    }

    /**
     * Posts a "Download Successful" notification whose tap opens the PDF in a viewer, with read
     * and write access granted to the Uri.
     */
    public void sendNotification(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent pIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Using the current time as the request code gives each PendingIntent its own slot, so
            // an earlier download's intent is not replaced by FLAG_UPDATE_CURRENT.
            pIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The manager and channel "0" are cached in fields, so the channel is registered once
            // per fragment instance.
            if (notifManager == null) {
                notifManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (mChannel == null) {
                mChannel = new NotificationChannel("0", "Download Successful", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "0");

            builder.setContentTitle("Download Successful")                            // required
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)   // required
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_file_download_black_24dp))
                    .setContentIntent(pIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Notification notification = builder.build();
            // A time-based id keeps each download's notification separate instead of replacing the
            // last one.
            notifManager.notify((int) System.currentTimeMillis(), notification);
        }
            // This block runs on every API level, so on O and later it posts in addition to the
            // channel notification above. It uses the fixed id 123, so each new one replaces the
            // last one posted here.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
            mBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
            mBuilder.setContentIntent(pIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_file_download_black_24dp));
            mBuilder.setContentTitle("Download Successful");

            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(123, mBuilder.build());
            }


    }

    /**
     * Writes a bitmap to the app's external cache as a JPEG named after the child id, on a
     * background thread.
     */
    public class fileFromBitmap extends AsyncTask<Void, Integer, File> {
        Bitmap bitmap;
        String path_external = Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg";
        Context context;
        QrcodeGenerate qrcodeGenerate;

        public fileFromBitmap(Bitmap bitmap, Context context, QrcodeGenerate qrcodeGenerate) {
            this.bitmap = bitmap;
            this.context = context;
            this.qrcodeGenerate = qrcodeGenerate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... unused) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The whole JPEG is encoded into memory at quality 100 first and then written out in a
            // single call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            File outputDir = context.getExternalCacheDir();
            outputDir.mkdirs();

            // The same child id always gives the same name, so writing again replaces that child's
            // earlier file.
            File file1 = new File(outputDir, "K_QR_" + qrcodeGenerate.getChildid() + ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(file1);
                fos.write(stream.toByteArray());

                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The File is returned even when the write failed, so the caller cannot assume it
            // exists or is complete.
            return file1;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
    }


}
