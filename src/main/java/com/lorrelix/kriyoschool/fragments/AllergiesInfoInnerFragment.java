/*
 * Shows a swipe-to-refresh list of children's allergy notes for one section title, and can export
 * that list as a PDF. onViewCreated, and later onRefresh, sends a token-authenticated GET through
 * VolleyService. notifySuccess parses the JSON details into infoList, which the adapter reads
 * directly, and switches between the list and an empty-state layout. Tapping the download button
 * clears arrayList, shows a progress dialog and, after any storage permission the Android version
 * needs, starts one DownloadFileFromURL task per child to fetch its photo. Once arrayList is as
 * long as infoList, download draws every child onto PDF pages, saves the file under Downloads, and
 * sendNotification posts a notification that opens it.
 */
package com.lorrelix.kriyoschool.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AllergiesInfoAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AllergiesInfo;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllergiesInfoInnerFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which newInstance stores the section title that onCreate reads back.
     */
    private static final String ARG_SECTION_TITLE = "section_title";
    /**
     * The adapter holds this same list object, so notifySuccess refills it in place with clear
     * then addAll and calls notifyDataSetChanged rather than replacing it.
     */
    private ArrayList<AllergiesInfo> infoList = new ArrayList<>();
    private TextView txEmptyText1, txEmptyText2;
    private AllergiesInfoAdapter allergiesInfoAdapter;
    private LinearLayout emptyContentLay;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton downloadInfo;
    private FastScrollRecyclerView allergiesInfoView;
    /**
     * Holds the bitmap most recently decoded by any DownloadFileFromURL task; the value each task
     * returns is what actually gets collected.
     */
    private Bitmap bitmap;
    /**
     * progName is the raw title, used in the PDF file name; progNoSpace is its encoded form, used
     * as a path segment of the request URL.
     */
    String progName, progNoSpace;
    Userdata data;
    Shared shared;
    Userdata.Details schoolData;
    /**
     * Counts fetches started from onViewCreated; after the first, a recreated view on the same
     * instance reuses infoList instead of requesting again.
     */
    int requestCount = 0;
    private NotificationManager notifManager;
    NotificationChannel mChannel;
    /**
     * Photos collected for the PDF, with one entry per finished task, including null for a failed
     * fetch; download runs when this size reaches infoList's size.
     */
    ArrayList<Bitmap> arrayList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            progName = getArguments().getString(ARG_SECTION_TITLE);
            // URLEncoder turns spaces into '+', so the next line rewrites them as %20 for use in a
            // path: "Grade 1" becomes "Grade+1" and then "Grade%201". A literal '+' in the title
            // is already encoded as %2B, so the replace leaves it alone.
            progNoSpace = URLEncoder.encode(progName);
            progNoSpace = progNoSpace.replaceAll("\\+", "%20");
        }

    }

    /**
     * Passes the title through arguments so that it survives the system recreating the fragment.
     */
    public static AllergiesInfoInnerFragment newInstance(String Title) {
        AllergiesInfoInnerFragment fragment = new AllergiesInfoInnerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, Title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.allergies_info_lay, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initView(rootView);
        // The school and user details come from stored preferences; both request paths need the
        // school id and the token they hold.
        shared = new Shared();
        schoolData = shared.getCurrentSchool(getActivity());
        data = shared.getuserData(getActivity());
        // Only the first view creation issues a request; the request count goes up whether or not
        // a network was available.
        if (requestCount == 0) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                VolleyService mVolleyService = new VolleyService(this);
                // The request type "101" goes to VolleyService and comes back to notifySuccess and
                // notifyError, which do not branch on it.
                String url = "https://api.school-app.example/Prod/api/Allergies_Info/" + schoolData.getSchoolid() + "/" + progNoSpace;
                mVolleyService.tokenBase(Request.Method.GET, url, null, "101", data.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
            requestCount++;
        } else {
            // Without a new request, the view is restored from the list kept on this instance, in
            // the same way notifySuccess would show it.
            if (infoList.size() > 0) {
                downloadInfo.show();
                allergiesInfoView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                allergiesInfoAdapter.notifyDataSetChanged();
            } else {
                downloadInfo.hide();
                allergiesInfoView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }
        downloadInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that the count check in onPostExecute compares only this run's photos
                // with infoList.
                arrayList.clear();
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                genarateBitmaps();
            }
        });
    }

    /**
     * Starts one photo download per child. Below Android Q it first asks for storage access
     * through MainActivity's permission helper. From Q on, the file is written through MediaStore,
     * so no permission is requested.
     */
    private void genarateBitmaps() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // From M, runtime grants for both write and read are requested; below M, the else
            // branch asks only for read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int statuscode) {
                        if (infoList.size() > 0) {
                            AppController.getInstance().trackEvent("Download QRs");
                            for (int i = 0; i < infoList.size(); i++) {
                                downloadQrcodes(infoList.get(i).getProfilePic(), i);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // A denial ends the run here, so the progress dialog is closed, since no
                        // task will ever reach download.
                        MyProgressDialog.dismiss();
                    }
                });
            } else {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                    @Override
                    public void onGranted(int statuscode) {
                        if (infoList.size() > 0) {
                            AppController.getInstance().trackEvent("Download QRs");
                            for (int i = 0; i < infoList.size(); i++) {
                                downloadQrcodes(infoList.get(i).getProfilePic(), i);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });

            }
        } else {
            for (int i = 0; i < infoList.size(); i++) {
                downloadQrcodes(infoList.get(i).getProfilePic(), i);
            }
        }
    }

    /**
     * Starts a background fetch of one photo; the child's position is kept on the task.
     */
    public void downloadQrcodes(String imageUrl, int index) {
        new DownloadFileFromURL(index).execute(imageUrl);
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, Bitmap> {

        /**
         * Position of the child whose photo this task fetches.
         */
        int index;

        DownloadFileFromURL(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... f_url) {
            // A null or empty URL skips the network and yields null, which download later draws as
            // the placeholder face.
            if (f_url[0] != null && !f_url[0].isEmpty()) {
                bitmap = getBitmapFromURL(f_url[0]);
                return bitmap;
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the main thread, so these appends do not race. A null result
            // is still appended so that the count can reach infoList's size. For example, with 3
            // children, whichever task finishes third triggers download.
            arrayList.add(result);
            if (arrayList.size() == infoList.size()) {
                download();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }
    }

    /**
     * Opens a plain HttpURLConnection and decodes the body straight into a Bitmap. An IOException
     * gives null, and BitmapFactory also returns null for data it cannot decode.
     */
    private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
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
     * Lays out each child in turn: the photo, or a placeholder, at the left; the name beside it;
     * the allergy text wrapped below; then a separator line. Pages are started as marginY fills
     * up. The document is then written to Downloads, and a notification is posted with the
     * resulting uri.
     */
    private void download() {
        if (getActivity() != null) {
            PdfDocument pdfDocument = new PdfDocument();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Pages are 2480 wide by 3508 high; the display metrics read above do not feed into
            // the layout.
            float height = 3508;
            float width = 2480;
            int pageHeight = (int) height;
            int pageWidth = (int) width;
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffffff"));

            int margin = 50;
            int marginY = margin;
            // Fills the first page with white before anything is drawn on it.
            canvas.drawPaint(paint);

            int i = 0;
            while (i < infoList.size()) {
                String about = "";
                if (infoList.get(i).getAllergies() != null && !infoList.get(i).getAllergies().isEmpty()) {
                    about = infoList.get(i).getAllergies();
                } else {
                    about = "Allergy info not added!";
                }
                // Starts a new page when fewer than 880 units remain. An entry with one line of
                // text uses 30 + 400 + 80 + 100 = 610, so from 50 the entries start at 660, 1270,
                // 1880, 2490 and 3100; the sixth entry, at 3100 + 880 >= 3508, moves to a new
                // page.
                if (i > 0 && (marginY + 880) >= pageHeight) {
                    pdfDocument.finishPage(page);
                    pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
                    page = pdfDocument.startPage(pageInfo);
                    canvas = page.getCanvas();
                    marginY = margin;
                }
                AllergiesInfo info = infoList.get(i);

                if (arrayList.get(i) != null) {
                    Bitmap icon = getCircleBitmap(arrayList.get(i));
                    // After the 30-unit step, the photo's top sits at marginY + 10 and it spans x
                    // 180 to 530.
                    marginY += 30;
                    canvas.drawBitmap(icon, 180, marginY + 10, null);
                } else {
                    // The placeholder drawable is rasterised at its intrinsic size, then scaled to
                    // 350 square to match getCircleBitmap's output; any failure is logged to
                    // Crashlytics, and the entry is drawn without an image.
                    if (getActivity() != null) {
                        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.child_face_green);
                        Bitmap icon = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas1 = new Canvas(icon);
                        d.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
                        d.draw(canvas1);
                        try {
                            Bitmap thumbImage = Bitmap.createScaledBitmap(icon, 350, 350, true);
                            marginY += 30;
                            canvas.drawBitmap(thumbImage, 180, marginY + 10, null);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                paint.setTextAlign(Paint.Align.LEFT);
                // Size 60 and black are left on paint for the rest of the document, so later
                // names, text and separator lines all use them.
                paint.setTextSize(60);
                paint.setColor(Color.parseColor("#000000"));
                int xPos = 800;
                // The name baseline is 230 below the entry's top, at x 800, to the right of the
                // photo.
                canvas.drawText(info.getChildName(), xPos, marginY + 230, paint);
                // Reserves room for the photo before the wrapped allergy lines start.
                marginY += 400;

                // wrap the allergy text into lines of 80 characters
                int start = 0;

                // Splits the text into 80-character slices, one per 80-unit line. A 170-character
                // note draws 0–80, then 80–160 (length falls to 10), then the else branch draws
                // 160–170, so marginY grows by 240.
                int length = about.length();
                while (true) {
                    if (length > 80) {
                        marginY += 80;
                        canvas.drawText(about, start, start + 80, 180, marginY, paint);
                        length -= 80;
                        start += 80;
                        if (length <= 0) {

                            break;
                        }

                    } else {
                        marginY += 80;
                        canvas.drawText(about, start, start + length, 180, marginY, paint);
                        break;
                    }
                }
                marginY += 100;
                // The separator runs from x 180 to 2300 (width minus 180), 100 below the last text
                // line.
                canvas.drawLine(180, marginY, width - 180, marginY, paint);

                i++;
            }

            // Finishes the last page, which is the only page when everything fits on one.
            pdfDocument.finishPage(page);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The timestamp, formatted in the US locale down to the second, goes into the file
            // name, so separate exports get distinct names.
            String formattedDate = df.format(c.getTime());
            OutputStream ops = null;
            Uri uri = null;
            // From Q, a Downloads row is inserted with the name, the MIME type and a relative
            // path, and the stream is opened on the returned uri; a FileNotFoundException shows a
            // toast and returns without writing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, schoolData.getSchoolname() + "-" + progName + "Allergies Info" + "-" + formattedDate + "" + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoQRCodes");

                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    ops = resolver.openOutputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }
            } else {
                // Below Q, the file is written directly into a public Downloads subfolder, which
                // relies on the permission granted in genarateBitmaps.
                File pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File dir = new File(pictureFile.getAbsolutePath(), "Kriyo");
                dir.mkdirs();

                File dir1 = new File(dir.getAbsolutePath(), "AllergiesInfo");
                if (!dir1.exists()) {
                    dir1.mkdirs();
                }

                File file = new File(dir1.getAbsolutePath(), schoolData.getSchoolname() + "-" + progName + "Allergies Info" + "-" + formattedDate + "" + ".pdf");

                try {
                    ops = new FileOutputStream(file);
                    // FileProvider throws IllegalArgumentException unless this authority matches a
                    // provider declared in the manifest.
                    uri = FileProvider.getUriForFile(getActivity(),
                            "com.lorrelix.kriyoschool.fileprovider",
                            file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }
            }
            try {
                // The document is closed only after writeTo succeeds; an IOException is reported
                // in a toast with its message.
                pdfDocument.writeTo(ops);
                pdfDocument.close();
                // show a notification as feedback to the user
                MyProgressDialog.dismiss();
                AppController.getInstance().setToast("Allergies Info file downloaded to Kriyo Media/Allergies Info");
                // The notification needs a uri to open, so without one only an error toast is
                // shown.
                if (uri != null) {
                    sendNotification(uri);
                } else {
                    AppController.getInstance().setToast("Something went wrong");
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Something wrong: " + e.toString());
            }
        }
    }

    /**
     * Builds a view intent for the saved PDF that grants read and write access to the uri, wraps
     * it in a PendingIntent and posts it as a tap target.
     */
    public void sendNotification(final Uri filepathh) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(filepathh, "application/pdf");
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        PendingIntent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request code taken from the current time keeps each PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not rewrite the intent of an earlier download's
            // notification; FLAG_IMMUTABLE is added from M on.
            intent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(),
                    target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(),
                    target, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The manager and channel are cached on fields, so channel "0" is created at most once
            // per fragment instance.
            if (notifManager == null) {
                notifManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (mChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String CHANNEL_ID = "0";
                mChannel = new NotificationChannel(CHANNEL_ID, "Download Successful", importance);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder b = new NotificationCompat.Builder(getActivity(), "0");
            b.setContentTitle("Download Successful")
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_file_download_black_24dp))
                    .setContentIntent(intent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = b.build();
            // The id comes from the current time, so successive downloads show separate entries.
            notifManager.notify((int) System.currentTimeMillis(), notification);
        }
        // This builder runs on every version, with no channel id, and posts under the fixed id
        // 123, so each later download replaces the previous one.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                        .setContentIntent(intent)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_file_download_black_24dp))
                        .setContentTitle("Download Successful");
        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(123, mBuilder.build());
        }
    }


    /**
     * Binds the views, attaches the adapter to infoList and fills the empty-state text. It must
     * run before anything touches these views, which is why onViewCreated calls it first.
     */
    private void initView(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        emptyContentLay = (LinearLayout) rootView.findViewById(R.id.empty_content_lay);
        txEmptyText1 = (TextView) rootView.findViewById(R.id.text_1);
        txEmptyText2 = (TextView) rootView.findViewById(R.id.text_2);
        downloadInfo = (FloatingActionButton) rootView.findViewById(R.id.fab_download);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);


        allergiesInfoView = (FastScrollRecyclerView) rootView.findViewById(R.id.grid);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        allergiesInfoView.setLayoutManager(mLayoutManager);
        allergiesInfoAdapter = new AllergiesInfoAdapter(getActivity(), infoList);
        allergiesInfoView.setAdapter(allergiesInfoAdapter);
        txEmptyText1.setText("Children are yet to be added!");
        // The flags overload of Html.fromHtml exists from N; older versions use the
        // single-argument form. The font tag colours the navigation hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children  in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner.", Html.FROM_HTML_MODE_LEGACY));
        } else {
            txEmptyText2.setText(Html.fromHtml("To send any activity update, add children  in <font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner."));
        }
    }


    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                VolleyService mVolleyService = new VolleyService(this);
                String url = "https://api.school-app.example/Prod/api/Allergies_Info/" + schoolData.getSchoolid() + "/" + progNoSpace;
                mVolleyService.tokenBase(Request.Method.GET, url, null, "101", data.getToken());
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Stops the pull-to-refresh spinner, whatever the response turns out to contain.
        mSwipeRefreshLayout.setRefreshing(false);
        JSONObject jsonobject = (JSONObject) response;
        try {
            // A false status leaves infoList and the visible state unchanged.
            if (jsonobject.getBoolean("status")) {
                JSONArray detailArray = jsonobject.getJSONArray("details");
                Gson gson = new Gson();
                Type founderSetType = new TypeToken<List<AllergiesInfo>>() {
                }.getType();
                infoList.clear();
                // Gson maps each object in details onto AllergiesInfo through the list TypeToken.
                ArrayList firebaseGets = gson.fromJson(detailArray.toString(), founderSetType);
                infoList.addAll(firebaseGets);

                // Sorts by child name, ignoring case, so the list and the PDF share the same
                // order.
                if (infoList.size() > 1) {
                    Collections.sort(infoList, new CustomComparator2());
                }
                allergiesInfoAdapter.notifyDataSetChanged();

                // An empty result hides the download button, so an export cannot start with no
                // children.
                if (infoList.size() > 0) {
                    downloadInfo.show();
                    allergiesInfoView.setVisibility(View.VISIBLE);
                    emptyContentLay.setVisibility(View.GONE);
                } else {
                    downloadInfo.hide();
                    emptyContentLay.setVisibility(View.VISIBLE);
                    allergiesInfoView.setVisibility(View.GONE);
                }

                MyProgressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyProgressDialog.dismiss();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // Status 498 sends the user through MainActivity's logout call; any other server error
            // shows the empty state.
            if (error.networkResponse.statusCode == 498) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).calAPILogout(this);
                }
            } else {
                downloadInfo.hide();
                allergiesInfoView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Returns a 350 by 350 round version of bmp, with transparent corners.
     */
    private Bitmap getCircleBitmap(Bitmap bmp) {
        int w = 350;
        int h = 350;
        int borderSize = 4;

        int min = Math.min(w, h);
        // extractThumbnail centre-crops to a square and scales it to 350, so the source matches
        // rect exactly; a 600 by 400 photo is cropped to its middle 400 square, then scaled down.
        bmp = ThumbnailUtils.extractThumbnail(bmp, min, min);
        Bitmap roundBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        // The filled oval only serves as a mask: with SRC_IN, the photo's pixels are kept only
        // where the oval was painted.
        canvas.drawOval(rectF, paint);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return roundBitmap;
    }


    /**
     * Orders children by name, ignoring case, so that "anya" sorts before "Ben".
     */
    private class CustomComparator2 implements Comparator<AllergiesInfo> {
        @Override
        public int compare(AllergiesInfo object1, AllergiesInfo object2) {
            return object1.getChildName().compareToIgnoreCase(object2.getChildName());
        }
    }
}
