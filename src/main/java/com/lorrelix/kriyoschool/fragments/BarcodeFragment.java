/*
 * Runs a QR attendance scanner that checks children and staff in and out of the currently selected
 * school. The BarcodeReader child fragment reports each scan to onScanned, which pauses scanning
 * and splits the text into a school id plus a staff id, a student id or the "GPS" marker. A GPS
 * scan first takes one location fix and compares its distance to the school. Other scans go
 * through calApis. Both paths request details through VolleyService, and the replies return to
 * notifySuccess or notifyError, routed by the request-type string each call passes. From the
 * returned status, the code posts a check-in or a check-out, asks for confirmation first, or shows
 * a toast. Most outcomes end by resuming the scanner. The fields schoolid, studentid, teacherid,
 * isStaff, isGPS and staffName carry state from one step to the next, so a scan's values must not
 * be changed before its replies have been handled.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.QrcodeProgList;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.qrcode.googleqrcodescanner.barcode.BarcodeReader;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FeeTagSelectDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the scanner's listener and as the IResult target of every VolleyService call it
 * makes, so all request replies arrive in notifySuccess and notifyError.
 */
public class BarcodeFragment extends Fragment implements BarcodeReader.BarcodeReaderListener, IResult {
    private static final String TAG = "BarcodeFragment";
    /**
     * Child fragment found in onCreateView. It is paused at the start of each scan, and each
     * finished outcome must call resumeScanning or no further codes are read.
     */
    private BarcodeReader barcodeReader;
    FloatingActionButton cameraFlip;
    Userdata userdata;
    Shared sp;
    /**
     * Set for each scan by onScanned and by the GPS fix handler. calApis reads it to choose the
     * request, and notifyError reads it to choose its toast.
     */
    boolean isStaff = false;
    Userdata.Details currentSchool;
    /**
     * Parsed from the last scan. On the GPS path, teacherid is replaced by the current school
     * entry's _id before the staff details request is sent.
     */
    String studentid, schoolid, teacherid;
    /**
     * dialog is shared by the distance alert and the location-services alert. dialog1 holds the
     * child OUT confirmation and dialog2 the staff OUT confirmation, so onDestroyView can dismiss
     * them.
     */
    private Dialog dialog, dialog1,dialog2;
    /**
     * Toggled only by the two lock popups. onPrepareOptionsMenu reads it to decide which popup a
     * tap on the lock item opens.
     */
    public Boolean isLocked = false;
    private ImageView lockImageMenu;
    /**
     * Assigned in checkGPSStatus, which getLocationLtLng always calls before it uses this field in
     * requestSingleUpdate.
     */
    LocationManager locationManager;
    /**
     * Cleared at the start of every scan and set only for the "GPS" payload. giveAttendence2 uses
     * it to send "GPS QR" instead of "QR".
     */
    boolean isGPS = false;
    LocationListener locationListener;
    /**
     * Passed as the looper to requestSingleUpdate. A null looper means the fix is delivered on the
     * calling thread's looper.
     */
    Looper looper = null;
/**
 * Filled from the staff details reply so the later "7777" reply can build its checked-in or
 * checked-out toast.
 */
String staffName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user data supplies the token sent with every request, and the current school
        // supplies the school id, coordinates, maximum distance and the _id used as the acting
        // user.
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and the lock menu item is wired up.
        setHasOptionsMenu(true);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_barcode, container, false);
        // The scanner lives in the inflated layout as a child fragment. The listener must be set
        // here so that onScanned and the other callbacks reach this class.
        barcodeReader = (BarcodeReader) getChildFragmentManager().findFragmentById(R.id.barcode_fragment);
        barcodeReader.setListener(this);
        // The floating button switches the scanner between the front and back cameras.
        cameraFlip = rootView.findViewById(R.id.camera_flip_fab);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Scan QR");
        ((MainActivity) getActivity()).lockImage.setVisibility(View.GONE);
        cameraFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeReader.setCameraFacing();
            }
        });
        // Used only through requestSingleUpdate, so it receives one fix per GPS scan rather than a
        // stream of updates.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Closes the progress dialog opened in getLocationLtLng just before the fix was
                // requested.
                MyProgressDialog.dismiss();
                // Builds a Location holding the school's coordinates, so that distanceTo gives the
                // device-to-school distance in meters.
                Location crntLocation = new Location("gps");
                double scLt = currentSchool.getLocation().getLat();
                double scLng = currentSchool.getLocation().getLon();
                crntLocation.setLatitude(scLt);
                crntLocation.setLongitude(scLng);
                float distance = location.distanceTo(crntLocation);
                String mt = currentSchool.getMaxDistance();
                double latl = location.getLatitude();
                double lngl = location.getLongitude();
                // Truncated to whole meters. For example, 73.9 m becomes 73, and against the
                // default limit of 50 the check 73 > 50 shows the out-of-range alert.
                int dis = (int) distance;
                // The school's maximum distance is stored as a string and parsed. A null value
                // falls back to 50 meters.
                int maxDistance = (currentSchool.getMaxDistance() != null) ? Integer.parseInt(currentSchool.getMaxDistance()) : 50;
                // The comparison is strictly greater, so a device exactly at the limit counts as
                // inside the premises.
                if (dis > maxDistance) {
                    setDistanceAlertPopup(scLt, scLng);
                } else {
                    // A GPS QR marks the acting user's own attendance, so the staff id comes from
                    // the current school entry rather than from the code.
                    teacherid = currentSchool.get_id();
                    isStaff = true;
                    if (getActivity() != null) {
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            // Uses the same staff details request as calApis. The "67" tag sends
                            // the reply to the staff branch of notifySuccess.
                            new VolleyService(BarcodeFragment.this).tokenBase(0, "https://attendance-service.example/Prod/api/Individual_Staff_Details/" + schoolid + "/" + teacherid, null, "67", userdata.getToken());
                        } else {
                            ((MainActivity) getActivity()).showSnack();
                            // Without a connection nothing is sent, so the scanner is resumed here
                            // to accept the next code.
                            barcodeReader.resumeScanning();
                        }
                    }
                }
            }

            // Left empty because only the single fix in onLocationChanged matters. Provider
            // changes are checked through checkGPSStatus before each request.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        return rootView;
    }

    /**
     * Shows the out-of-range alert. The dialog is rebuilt on each call unless one is already
     * showing.
     */
    private void setDistanceAlertPopup(final double scLt, final double scLng) {
        // Returns early when the fragment is detached, because the dialog needs the activity as
        // its context.
        if (getActivity() == null) return;
        // The same field is shared with setLocationAlertPopup, so it is rebuilt with this popup's
        // text and buttons unless a popup is already showing.
        if (dialog == null || !dialog.isShowing()) {
            // The layout provides a message and two buttons, which are relabeled here for the
            // out-of-range case.
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                // Applies the DialogTheme animations. The transparent background lets the layout's
                // own rounded shape show.
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Button ok = dialog.findViewById(R.id.buttonok);
            Button cancel = dialog.findViewById(R.id.buttonexit);
            TextView txview = dialog.findViewById(R.id.txview);
            txview.setText("You can mark your attendance only when you are in the School premises");
            ok.setText("My Location");
            ok.setTextColor(getResources().getColor(R.color.blue));
            cancel.setText("Okay");
            cancel.setTextColor(getResources().getColor(R.color.not_in));
            // "My Location" closes the alert and opens directions to the school coordinates
            // captured for this popup.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openGoogleMap(scLt, scLng);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Any dismissal resumes scanning, whether by button or by back press, because the scan
            // that led here ended without a request.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    barcodeReader.resumeScanning();
                }
            });
            // The dialog is shown only while the activity is not finishing, because showing a
            // window on a finishing activity fails.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
        }

    }

    /**
     * Opens turn-by-turn directions with the school as the destination, through a maps URL
     * addressed to the maps app package.
     */
    private void openGoogleMap(double scLt, double scLng) {
        // A zero latitude or longitude is treated as unset coordinates, the same rule onScanned
        // applies before it requests a fix.
        if (scLt == 0 || scLng == 0) return;
        String uri = "http://maps.google.com/maps?daddr=" + scLt + "," + scLng;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Restricting the intent to the maps package makes startActivity throw when that app is
        // missing, which the catch turns into a toast.
        i.setPackage("com.google.android.apps.maps");
        try {
            startActivity(i);
        } catch (Exception e) {
            AppController.getInstance().setToast("No app found to open maps");
        }
    }

    @Override
    public void onScanned(final Barcode barcode) {
        // The handling runs on the UI thread because it shows toasts and dialogs and touches
        // views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset on every scan so that a previous GPS scan cannot make a later scan post
                // "GPS QR".
                isGPS = false;
                barcodeReader.playBeep();
                // Pausing keeps a second read from starting while this one's permission prompt,
                // location fix or network requests are pending.
                barcodeReader.pauseScanning();
                String res = barcode.displayValue;
                // Payloads are comma-separated. "S1,T9,x" has three parts and is read as staff T9.
                // "S1,GPS" selects the location check. "S1,C4" is read as student C4.
                if (res.contains(",")) {
                    String[] resl = res.split(",");
                    // String.split drops trailing empty strings, so "S1," yields one part and is
                    // rejected as invalid.
                    if (resl.length > 1) {
                        schoolid = resl[0];
                        // Only exactly three parts mean staff. Two parts, or four or more, fall
                        // through to the GPS or student test on the second part.
                        if (resl.length == 3) {
                            teacherid = resl[1];
                            isStaff = true;
                        } else {
                            if (resl[1].equals("GPS")) {
                                isGPS = true;
                                isStaff = true;
                            } else {
                                studentid = resl[1];
                                isStaff = false;
                            }
                        }
                        // The code's school must be the school currently selected in the app.
                        // Otherwise a "not in this school" toast explains the rejection.
                        if (currentSchool.getSchoolid().equals(schoolid)) {
                            if (isGPS) {
                                if (currentSchool.getLocation() != null) {
                                    double scLt = currentSchool.getLocation().getLat();
                                    double scLng = currentSchool.getLocation().getLon();
                                    // Zero coordinates mean the school has no usable location, so
                                    // distance cannot be checked and the scan ends with a toast.
                                    if (scLt == 0 || scLng == 0) {
                                        if (getActivity() != null) {
                                            AppController.getInstance().setToast(getActivity().getResources().getString(R.string.no_corordinates_alert));
                                            barcodeReader.resumeScanning();
                                        }
                                    } else {
                                        if (getActivity() != null) {
                                            // From Android M, location permission is requested at
                                            // runtime. The 101 code is passed in and checked again
                                            // in onGranted before the fix is requested.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101, new PermissionListener() {
                                                    @Override
                                                    public void onGranted(int code) {
                                                        if (code == 101) {
                                                            getLocationLtLng();
                                                        }
                                                    }

                                                    @Override
                                                    public void onDenied(List<String> deniedPermissions) {
                                                        // If permission is denied, the GPS check cannot run,
                                                        // so the scan ends and scanning resumes.
                                                        barcodeReader.resumeScanning();
                                                    }
                                                });
                                            } else {
                                                // Before M, permissions are granted at install, so
                                                // the fix is requested directly.
                                                getLocationLtLng();
                                            }
                                        }
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        AppController.getInstance().setToast(getActivity().getResources().getString(R.string.no_corordinates_alert));
                                        barcodeReader.resumeScanning();
                                    }
                                }
                            } else {
                                if (getActivity() != null) {
                                    // A normal scan needs the QR check-in permission that
                                    // MainActivity checks. calApis adds the staff attendance check
                                    // for staff codes.
                                    if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.QRCheckIn))) {
                                        calApis();
                                    } else {
                                        ((MainActivity) getActivity()).setpopUp(getActivity().getResources().getString(R.string.QRCheckIn));
                                        barcodeReader.resumeScanning();
                                    }
                                }
                            }
                        } else {
                            // isStaff was just set from the payload shape, so the message matches
                            // the kind of code scanned.
                            String info = isStaff ? "This staff is not in this school" : "This child is not in this school";
                            AppController.getInstance().setToast(info);
                            barcodeReader.resumeScanning();
                        }
                    } else {
                        AppController.getInstance().setToast("Scan a valid QR code");
                        barcodeReader.resumeScanning();
                    }
                } else {
                    AppController.getInstance().setToast("Scan a valid QR code");
                    barcodeReader.resumeScanning();
                }
            }
        });
    }

    /**
     * Starts the details lookup that notifySuccess later turns into an attendance post. Staff
     * lookups use tag "67" and child lookups use tag "100".
     */
    private void calApis() {
        if (getActivity() != null) {

            if (isStaff) {
                // Staff codes also need the staff attendance permission. Child codes reach this
                // point already cleared by the QR check-in check.
                if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.StaffAttendance))) {
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        // The progress dialog stays up until notifySuccess or notifyError
                        // dismisses it.
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        new VolleyService(BarcodeFragment.this).tokenBase(0, "https://attendance-service.example/Prod/api/Individual_Staff_Details/" + schoolid + "/" + teacherid, null, "67", userdata.getToken());
                    } else {
                        barcodeReader.resumeScanning();
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else {
                    ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.StaffAttendance));
                    barcodeReader.resumeScanning();
                }
            } else {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // Fetches the child's name and enrolled programs. The reply is handled in the
                    // "100" branch of notifySuccess.
                    new VolleyService(BarcodeFragment.this).tokenBase(0, "https://attendance-service.example/Prod/api/Child_Programs/" + schoolid + "/" + studentid, null, "100", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                    barcodeReader.resumeScanning();
                }
            }
        }
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
        String codes = "";
        for (Barcode barcode : barcodes) {
            codes += barcode.displayValue + ", ";
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String errorMessage) {
    }

    @Override
    public void onCameraPermissionDenied() {
        // Reports the missing camera permission with a toast. This callback does not resume
        // scanning.
        AppController.getInstance().setToast("Camera permission denied!");
    }

    /**
     * Routes each reply by the tag its request was sent with: "100" for child programs, "777" for
     * child attendance, "67" for staff details and "7777" for staff attendance.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        // Every reply closes the progress dialog, whatever its tag.
        MyProgressDialog.dismiss();
        if (requestType.equals("100")) {
            if (getActivity() != null) {
                JSONObject jsonObject = (JSONObject) response;
                try {

                    // Only a true status is acted on. A false status, or a JSON or cast error
                    // caught below, shows nothing.
                    Boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONObject details = jsonObject.getJSONObject("details");
                        final String studentName = details.getString("childname");
                        JSONArray programs = details.getJSONArray("programs");
                        Gson gson = new Gson();
                        // A TypeToken keeps the generic List<QrcodeProgList> type so that Gson can
                        // build the list from the programs array.
                        Type listType = new TypeToken<List<QrcodeProgList>>() {
                        }.getType();
                        List<QrcodeProgList> programsList = gson.fromJson(programs.toString(), listType);
                        // Sorts by program name, ignoring case. This order decides which element
                        // is at index 0 in the single-program case.
                        Collections.sort(programsList, new Comparator<QrcodeProgList>() {
                            @Override
                            public int compare(QrcodeProgList qrcodeProgList, QrcodeProgList t1) {
                                return qrcodeProgList.getProgramname().compareToIgnoreCase(t1.getProgramname());
                            }
                        });
                        // With no programs, nothing is shown or posted.
                        if (programsList.size() > 0) {
                            // With one program, attendance is posted straight away unless a recent
                            // IN needs confirmation first.
                            if (programsList.size() == 1) {
                                if (programsList.get(0).getStatus() != null) {
                                    if (programsList.get(0).getStatus().equals("IN")) {
                                        Date date = new Date();
                                        // updatedOn is parsed as epoch milliseconds. For example,
                                        // an IN marked 30 minutes ago gives diff = 1,800,000.
                                        long diff = date.getTime() - Long.parseLong(programsList.get(0).getUpdatedOn());
                                        // 1000 * 60 * 60 = 3,600,000 ms, which is one hour. An IN
                                        // less than an hour old asks before checking out, so a
                                        // repeat scan does not check the child out by accident.
                                        if (diff < 1000 * 60 * 60) {
                                            showAlert(programsList.get(0), programsList.get(0).getProgramname(), studentName);
                                        } else {
                                            // An IN older than an hour goes to giveAttendence,
                                            // which checks out without asking.
                                            giveAttendence(programsList.get(0), programsList.get(0).getProgramname(), studentName);
                                        }

                                    } else {
                                        // Statuses other than IN go to giveAttendence, which
                                        // either checks in or shows an "already" toast.
                                        giveAttendence(programsList.get(0), programsList.get(0).getProgramname(), studentName);
                                    }
                                } else {
                                    giveAttendence(programsList.get(0), programsList.get(0).getProgramname(), studentName);
                                }
                            } else if (programsList.size() > 1) {
                                // The TreeMap keys the programs by name for the picker. Its keys
                                // are in case-sensitive natural order, so "Zoo" sorts before
                                // "art", and programs with the same name collapse into the last
                                // one.
                                final Map<String, QrcodeProgList> m = new TreeMap<>();
                                for (int i = 0; i < programsList.size(); i++) {
                                    m.put(programsList.get(i).getProgramname(), programsList.get(i));
                                }
                                if (getActivity() != null) {
                                    // The flag lives in a one-element array so that the anonymous
                                    // callback can change it. The dismiss listener below reads it.
                                    final boolean[] chosen = {false};
                                    FeeTagSelectDialog dialogA = new FeeTagSelectDialog(getActivity(),
                                            new FeeTagSelectDialog.SelectTag() {
                                                @Override
                                                public void setTag(String tag) {
                                                    chosen[0] = true;
                                                    // Looks up the picked name in the map, then applies
                                                    // the same one-hour rule as the single-program case.
                                                    QrcodeProgList programsList1 = m.get(tag);
                                                    if (programsList1.getStatus() != null) {
                                                        if (programsList1.getStatus().equals("IN")) {
                                                            Date date = new Date();
                                                            long diff = date.getTime() - Long.parseLong(programsList1.getUpdatedOn());
                                                            if (diff < 1000 * 60 * 60) {
                                                                showAlert(programsList1, tag, studentName);
                                                            } else {
                                                                giveAttendence(programsList1, tag, studentName);
                                                            }

                                                        } else {
                                                            giveAttendence(programsList1, tag, studentName);
                                                        }
                                                    } else {
                                                        giveAttendence(programsList1, tag, studentName);
                                                    }
                                                }
                                            }, new ArrayList<String>(m.keySet()));
                                    // Closing the picker without choosing a program resumes
                                    // scanning.
                                    dialogA.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            if (!chosen[0])
                                                barcodeReader.resumeScanning();
                                        }
                                    });
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        // The dialog's title is set after show().
                                        dialogA.show();
                                        dialogA.setTitle(studentName);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception exception) {

                }
            }
        } else if (requestType.equals("777")) {
//            Attendance is given
            JSONObject jsonObject = (JSONObject) response;
            try {
                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray details = jsonObject.getJSONArray("details");
                    String message = details.getJSONObject(0).getString("notificationText");
                    AppController.getInstance().setToast(message);
                    barcodeReader.resumeScanning();
                }
            } catch (Exception we) {

            }
        }
        else if (requestType.equals("67")) {
            if (getActivity() != null) {
                try {
                    Boolean status = ((JSONObject) response).getBoolean("status");
                    if (status) {
                        JSONObject details = ((JSONObject) response).getJSONObject("details");
                        Gson gson = new Gson();
                        Type type = new TypeToken<StaffModel>() {
                        }.getType();
                        // Gson maps the details object onto StaffModel. The status and updatedOn
                        // fields drive the check-in or check-out choice below.
                        final StaffModel staff = gson.fromJson(details.toString(), type);
                        // Stored for the "7777" reply, which has no name of its own.
                        staffName=staff.getFirstname();
                        if (staff.getStatus() != null) {
                            if (staff.getStatus().equals("IN")) {
                                Date date = new Date();
                                // Same rule as for children. An IN marked 20 minutes ago gives
                                // diff = 1,200,000 < 3,600,000, so showAlert2 asks before checking
                                // out.
                                long diff = date.getTime() - Long.parseLong(staff.getUpdatedOn());
                                if (diff < 1000 * 60 * 60) {
                                    showAlert2(staff);
                                } else {
                                    giveAttendence2(staff);
                                }
                            } else {
                                giveAttendence2(staff);
                            }
                        } else {
                            giveAttendence2(staff);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestType.equals("7777")) {
//            Attendance is given
            JSONObject jsonObject = (JSONObject) response;
            try {
                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray details = jsonObject.getJSONArray("details");
                    String message = null;
                    String statusCode = details.getJSONObject(0).getString("statuscode");
                    // For example, statuscode "IN" gives "<first name> is checked in". Any other
                    // code gives no toast, but scanning still resumes.
                    if(statusCode.equals("IN")){
                        message=staffName+" is checked in";
                    }
                    else   if(statusCode.equals("OUT")){
                        message=staffName+" is checked out";
                    }

                    if (message != null)
                        AppController.getInstance().setToast(message);
                    barcodeReader.resumeScanning();
                }

            } catch (Exception we) {

            }
        }
    }

    /**
     * A new dialog is built for each call and stored in dialog2, so onDestroyView can close
     * whichever one is open.
     */
    private void showAlert2(final StaffModel staffModel) {
        if (getActivity() != null) {
            dialog2 = new Dialog(getActivity());
            dialog2.setContentView(R.layout.alert_logout_program);
            dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog2.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog2.getWindow().setGravity(Gravity.CENTER);
            dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txview = dialog2.findViewById(R.id.txview);
            TextView txheader = dialog2.findViewById(R.id.header);
            txheader.setText("Attendance");
            // The prompt uses the staff member's first name from the details reply.
            txview.setText("Do you want to mark " + staffModel.getFirstname() + "'s attendance as 'OUT'");
            Button btnOak = dialog2.findViewById(R.id.buttonok);
            Button btnExit = dialog2.findViewById(R.id.buttonexit);
            btnOak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming posts the check-out. Declining resumes scanning.
                    giveAttendence2( staffModel);
                    // The dialog is dismissed after the post starts. The post's reply resumes
                    // scanning in the "7777" branch.
                    if(dialog2!=null)
                        dialog2.dismiss();
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining means no request is sent, so the scan ends here.
                    barcodeReader.resumeScanning();
                    if(dialog2!=null)
                        dialog2.dismiss();
                }
            });
            if (!getActivity().isFinishing() && dialog2 != null) {
                dialog2.show();
            }
        }
    }

    /**
     * Builds {"check":[{...}]} for one staff member and posts it with tag "7777". The target
     * status depends on the current one: none or UNMARK goes to IN, and IN goes to OUT.
     */
    private void giveAttendence2(StaffModel staffModel) {
        if (getActivity() != null) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject innerObj = new JSONObject();
            try {
                Date date = new Date();
                long crntDateMillis = date.getTime();
                // Both timestamps are the time of day only. For example, 14:05 becomes "02:05 PM".
                String crntDate = formatToString(crntDateMillis);
                // The direction is carried by statuscode. activityname is the same in both request
                // branches.
                innerObj.put("activityname", "Checked-In");
                innerObj.put("teacherid", staffModel.get_id());
                innerObj.put("schoolid", currentSchool.getSchoolid());
                // attendanceBy records the acting user through the current school entry's _id.
                innerObj.put("attendanceBy", currentSchool.get_id());
                // isGPS is still set from the scan that led here, so GPS scans are labeled "GPS
                // QR".
                if (isGPS) {
                    innerObj.put("attendanceType", "GPS QR");
                } else {
                    innerObj.put("attendanceType", "QR");
                }
                innerObj.put("createdDateTime",crntDate);
                innerObj.put("eventDateTime",crntDate);

                // A missing status counts as UNMARK, so a staff member with no record for the day
                // is checked in.
                if (staffModel.getStatus() == null || staffModel.getStatus().equals("UNMARK")) {
                    //                UNMARK
                    innerObj.put("statuscode", "IN");
                    jsonArray.put(innerObj);
                    jsonObject.put("check", jsonArray);
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        new VolleyService(BarcodeFragment.this).tokenBase(1, "https://attendance-service.example/Prod/api/Staff_Attandance", jsonObject, "7777", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else if (staffModel.getStatus().equals("IN")) {
                    //    IN
                    innerObj.put("statuscode", "OUT");
                    jsonArray.put(innerObj);
                    jsonObject.put("check", jsonArray);
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        new VolleyService(BarcodeFragment.this).tokenBase(1, "https://attendance-service.example/Prod/api/Staff_Attandance", jsonObject, "7777", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else if (staffModel.getStatus().equals("OUT")) {
                    // OUT, LEAVE and ABSENT end with a toast and no request. Any other status
                    // string matches no branch and sends nothing.
                    AppController.getInstance().setToast(staffModel.getFirstname()+" is already Checked-out");
                    barcodeReader.resumeScanning();
                } else if (staffModel.getStatus().equals("LEAVE")) {
                    AppController.getInstance().setToast(staffModel.getFirstname()+" was marked as on Leave already");
                    barcodeReader.resumeScanning();
                } else if (staffModel.getStatus().equals("ABSENT")) {
                    AppController.getInstance().setToast(staffModel.getFirstname()+" was marked Absent already");
                    barcodeReader.resumeScanning();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The child version of showAlert2. It stores the dialog in dialog1, and its OK button runs
     * giveAttendence with the program and names it was given.
     */
    private void showAlert(final QrcodeProgList qrcodeProgList, final String progname, final String childName) {
        if (getActivity() != null) {
            dialog1 = new Dialog(getActivity());
            dialog1.setContentView(R.layout.alert_logout_program);
            dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog1.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog1.getWindow().setGravity(Gravity.CENTER);
            dialog1.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txview = dialog1.findViewById(R.id.txview);
            TextView txheader = dialog1.findViewById(R.id.header);
            txheader.setText("Attendance");
            txview.setText("Do you want to mark " + childName + "'s attendance as 'OUT'");
            Button btnOak = dialog1.findViewById(R.id.buttonok);
            Button btnExit = dialog1.findViewById(R.id.buttonexit);
            btnOak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The program's status is IN here, so giveAttendence posts the check-out. Its
                    // reply resumes scanning.
                    giveAttendence(qrcodeProgList, progname, childName);
                    if (dialog1 != null)
                        dialog1.dismiss();
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel sends nothing, so scanning resumes at once.
                    barcodeReader.resumeScanning();
                    if (dialog1 != null)
                        dialog1.dismiss();
                }
            });
            // Showing is skipped when the activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing() && dialog1 != null) {
                dialog1.show();
            }
        }
    }

    /**
     * Handles failures for all four request tags. Every path through here ends by resuming the
     * scanner.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Connectivity failures show MainActivity's snackbar instead of a toast.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The server's error body is read as UTF-8 JSON that is expected to contain a
                // "message" field.
                String string1 = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jObj1 = new JSONObject(string1);
                String message;
                message = jObj1.getString("message");
                // Status 498 hands control to MainActivity's logout call instead of showing a
                // message.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        // Staff requests show a fixed message. Child requests show the server's
                        // own message.
                        if (isStaff) {
                            AppController.getInstance().setToast("This staff is  deleted already");
                        } else {
                            AppController.getInstance().setToast(message);
                        }
                    }
                }
            } catch (JSONException ee) {
            } catch (UnsupportedEncodingException uee) {
            }
        }
        // Resumes after any error so that a failed request does not leave the camera paused.
        barcodeReader.resumeScanning();
        MyProgressDialog.dismiss();
    }


    /**
     * Posts a child's attendance for one program with tag "777". A null or UNMARK status checks
     * in, IN checks out, and OUT, LEAVE or ABSENT only shows a toast.
     */
    private void giveAttendence(QrcodeProgList qrcodeProgList, String progname, String chiledname) {
        if (getActivity() != null) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // A null status and "UNMARK" build identical bodies. Both are sent with prevstatus
            // "UNMARK".
            if (qrcodeProgList.getStatus() == null) {
//                UNMARK
                JSONObject innerObj = new JSONObject();
                try {
                    Date date = new Date();
                    long crntDateMillis = date.getTime();
                    String crntDate = formatToString(crntDateMillis);
                    innerObj.put("activityname", "Checked-In");
                    // The teacherid field carries the acting user, the current school entry's _id,
                    // while studentid comes from the scanned code.
                    innerObj.put("teacherid", currentSchool.get_id());
                    innerObj.put("schoolid", schoolid);
                    innerObj.put("prevstatus", "UNMARK");
                    innerObj.put("statuscode", "IN");
                    innerObj.put("reverse", "no");
                    // For example, for child "Sam" and program "Art" this is "Sam Checked-In to
                    // Art". The "777" reply shows the server's notificationText.
                    innerObj.put("notificationText", chiledname + " Checked-In to " + progname);
                    innerObj.put("studentid", studentid);
                    innerObj.put("programname", progname);
                    // Child posts are always labeled "QR", because the GPS path only serves staff.
                    innerObj.put("attendanceType","QR");
                    innerObj.put("createdDateTime",crntDate);
                    innerObj.put("eventDateTime",crntDate);
                    jsonArray.put(innerObj);
                    jsonObject.put("check", jsonArray);
                    // No progress dialog is shown for this post. notifySuccess and notifyError
                    // still dismiss any dialog that is open.
                    new VolleyService(BarcodeFragment.this).tokenBase(1, "https://attendance-service.example/Prod/api/Attandance", jsonObject, "777", userdata.getToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (qrcodeProgList.getStatus().equals("UNMARK")) {
//                UNMARK
                JSONObject innerObj = new JSONObject();
                try {
                    Date date = new Date();
                    long crntDateMillis = date.getTime();
                    String crntDate = formatToString(crntDateMillis);
                    innerObj.put("activityname", "Checked-In");
                    innerObj.put("teacherid", currentSchool.get_id());
                    innerObj.put("schoolid", schoolid);
                    innerObj.put("prevstatus", "UNMARK");
                    innerObj.put("statuscode", "IN");
                    innerObj.put("reverse", "no");
                    innerObj.put("notificationText", chiledname + " Checked-In to " + progname);
                    innerObj.put("studentid", studentid);
                    innerObj.put("programname", progname);
                    innerObj.put("attendanceType","QR");
                    innerObj.put("createdDateTime",crntDate);
                    innerObj.put("eventDateTime",crntDate);
                    jsonArray.put(innerObj);
                    jsonObject.put("check", jsonArray);
                    new VolleyService(BarcodeFragment.this).tokenBase(1, "https://attendance-service.example/Prod/api/Attandance", jsonObject, "777", userdata.getToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (qrcodeProgList.getStatus().equals("IN")) {
                //    IN
                JSONObject innerObj = new JSONObject();
                try {
                    Date date = new Date();
                    long crntDateMillis = date.getTime();
                    String crntDate = formatToString(crntDateMillis);
                    // The check-out body names IN as the previous status and OUT as the new one.
                    innerObj.put("activityname", "Checked-Out");
                    innerObj.put("teacherid", currentSchool.get_id());
                    innerObj.put("schoolid", schoolid);
                    innerObj.put("prevstatus", "IN");
                    innerObj.put("statuscode", "OUT");
                    innerObj.put("reverse", "no");
                    // For example, this becomes "Sam Checked-Out from Art".
                    innerObj.put("notificationText", chiledname + " Checked-Out from " + progname);
                    innerObj.put("studentid", studentid);
                    innerObj.put("programname", progname);
                    innerObj.put("attendanceType","QR");
                    innerObj.put("createdDateTime",crntDate);
                    innerObj.put("eventDateTime",crntDate);
                    jsonArray.put(innerObj);
                    jsonObject.put("check", jsonArray);
                    new VolleyService(BarcodeFragment.this).tokenBase(1, "https://attendance-service.example/Prod/api/Attandance", jsonObject, "777", userdata.getToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (qrcodeProgList.getStatus().equals("OUT")) {
                // Terminal statuses send nothing, so scanning resumes right after the toast.
                AppController.getInstance().setToast(chiledname + " is already Checked-out");
                barcodeReader.resumeScanning();
            } else if (qrcodeProgList.getStatus().equals("LEAVE")) {
                AppController.getInstance().setToast(chiledname + " was marked as on Leave already");
                barcodeReader.resumeScanning();
            } else if (qrcodeProgList.getStatus().equals("ABSENT")) {
                AppController.getInstance().setToast(chiledname + " was marked Absent already");
                barcodeReader.resumeScanning();
            }
        }
    }

    @Override
    public void onResume() {
        // Logs a screen view to Firebase Analytics and restarts scanning, pairing with the pause
        // in onPause.
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "QR Check in");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "BarcodeFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
            if (barcodeReader != null)
                barcodeReader.resumeScanning();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog and confirmation dialog so that none outlives the fragment's
        // view.
        MyProgressDialog.dismiss();
        if (dialog1 != null && dialog1.isShowing())
            dialog1.dismiss();
        if (dialog2 != null && dialog2.isShowing())
            dialog2.dismiss();
    }

    /**
     * Unlock popup. It compares the entered text with the password stored in Shared under
     * "password" and, on a match, shows the open-lock icon and clears isLocked.
     */
    private void openPopUp() {
        if (getContext() == null) return;
        final Dialog gendialog = new Dialog(getContext());
        gendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gendialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gendialog.setCanceledOnTouchOutside(true);
        gendialog.setContentView(R.layout.lock_screen_popup);
        final TextView header;
        Button cancel, ok;
        final EditText password;
        final ImageView hide, show;
        header = gendialog.findViewById(R.id.header);
        password = gendialog.findViewById(R.id.password);
        cancel = gendialog.findViewById(R.id.cancel);
        ok = gendialog.findViewById(R.id.ok);
        header.setText(getActivity().getResources().getString(R.string.unlock_header));
        password.setHint(getActivity().getResources().getString(R.string.enter_password_unlock));
        hide = gendialog.findViewById(R.id.invisible);
        show = gendialog.findViewById(R.id.visible);
        // The popup opens with the password masked, so only the icon that reveals the text is
        // shown.
        show.setVisibility(View.GONE);
        hide.setVisibility(View.VISIBLE);
        header.setText(getActivity().getResources().getString(R.string.unlock_header));
        password.setHint(getActivity().getResources().getString(R.string.enter_password_unlock));
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling visibility works only when the trimmed text is non-empty.
                if (password.getText().toString().trim().length() > 0) {
                    // A null transformation shows the password as plain text, and moving the
                    // selection keeps the cursor at the end.
                    password.setTransformationMethod(null);
                    hide.setVisibility(View.GONE);
                    show.setVisibility(View.VISIBLE);
                    password.setSelection(password.getText().length());
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                }
            }
        });
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (password.getText().toString().trim().length() > 0) {
                    // Restores masking and swaps the icons back.
                    password.setTransformationMethod(new PasswordTransformationMethod());
                    hide.setVisibility(View.VISIBLE);
                    show.setVisibility(View.GONE);
                    password.setSelection(password.getText().length());
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gendialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry gets an "Enter Password" toast. A wrong entry leaves the popup
                // open with an error toast.
                if (password.getText().toString().length() > 0) {
                    if (password.getText().toString().equals(sp.getpassword(getActivity(), "password"))) {
                        if (lockImageMenu != null)
                            lockImageMenu.setImageResource(R.drawable.ic_lock_open);
                        ((MainActivity) getActivity()).lockDrawer();
                        isLocked = false;
                        if (gendialog != null)
                            gendialog.dismiss();
                    } else {
                        AppController.getInstance().setToast("Incorrect Password");
                    }
                } else {
                    AppController.getInstance().setToast("Enter Password");
                }
            }

        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            gendialog.show();
        }
    }
    //    popup2

    private void openPopUp2() {
        if (getContext() == null) return;
        final Dialog gendialog = new Dialog(getContext());
        gendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gendialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gendialog.setCanceledOnTouchOutside(true);
        gendialog.setContentView(R.layout.to_lock_alert_popup);
        Button cancel, ok;

        cancel = gendialog.findViewById(R.id.cancel);
        ok = gendialog.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gendialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gendialog.dismiss();
                if (getActivity() != null && lockImageMenu != null) {
                    lockImageMenu.setImageResource(R.drawable.ic_lock_outline);
                }
                isLocked = true;
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            gendialog.show();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Keeps the lock item's image view so the popups can change its icon. The popups check for
        // null because it is set only here.
        MenuItem item = menu.findItem(R.id.menu_lock);
        lockImageMenu = item.getActionView().findViewById(R.id.lock_icon);
        item.setVisible(true);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current lock state decides the popup: locked asks for the password, and
                // unlocked asks to lock.
                if (isLocked) {
                    openPopUp();
                } else {
                    openPopUp2();
                }

            }
        });
    }

    /**
     * Requests one high-accuracy fix when GPS is on and either location permission is held. If GPS
     * is off, it shows the location-services alert instead.
     */
    private void getLocationLtLng() {
        if (getActivity() != null) {
            // checkGPSStatus also assigns locationManager, which the request below needs.
            if (checkGPSStatus()) {
                // Either fine or coarse permission is enough to request the fix.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Criteria crit = new android.location.Criteria();
                    crit.setAccuracy(Criteria.ACCURACY_FINE);
                    crit.setHorizontalAccuracy(android.location.Criteria.ACCURACY_HIGH);
                    crit.setVerticalAccuracy(android.location.Criteria.ACCURACY_HIGH);
                    // onLocationChanged dismisses this dialog when the fix arrives.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // Delivers a single fix to locationListener, which runs the distance check.
                    locationManager.requestSingleUpdate(crit, locationListener, looper);
                }
            } else {
                setLocationAlertPopup();
            }
        }
    }

    /**
     * Shares the dialog field with the distance alert, so while either alert is showing a second
     * one is not built.
     */
    private void setLocationAlertPopup() {
        if (getActivity() == null) return;
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Button ok = dialog.findViewById(R.id.buttonok);
            Button cancel = dialog.findViewById(R.id.buttonexit);
            TextView txview = dialog.findViewById(R.id.txview);
            txview.setText("Enable 'Location Services' in your device settings to scan the QR");
            ok.setText("Settings");
            ok.setTextColor(getResources().getColor(R.color.blue));
            cancel.setText("Cancel");
            cancel.setTextColor(getResources().getColor(R.color.not_in));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system location settings. Dismissing the alert resumes scanning,
                    // so the user scans again after turning GPS on.
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.dismiss();
                }
            });
            // Both buttons and the back press end here, so every way of closing the alert restarts
            // scanning.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    barcodeReader.resumeScanning();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Only the GPS provider is checked, so a device with only network location enabled is treated
     * as having location off.
     */
    private boolean checkGPSStatus() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Returns gps_enabled unchanged.
        return !gps_enabled ? false : true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera scanning while the fragment is not in the foreground. onResume starts
        // it again.
        if (barcodeReader != null)
            barcodeReader.pauseScanning();
    }

    /**
     * The argument is used as epoch milliseconds through setTimeInMillis. The output is a 12-hour
     * time of day such as "09:30 AM", with no date.
     */
    private String formatToString(long seconds) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("hh:mm aaa", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds);
        String timeDiff = sdf.format(cal.getTime());
        // Upper-cases any lower-case am or pm marker so the format stays "AM" or "PM".
        timeDiff = timeDiff.replace("am", "AM").replace("pm", "PM");
        return timeDiff;
    }

    /**
     * Writes text to a file named tag under Downloads/Kriyo/Logs. From Android Q it goes through a
     * MediaStore Downloads entry, and before Q through a direct file in the public Downloads
     * folder.
     */
    public static void appendLog(Context context, String text, String tag) {
        // The one-element array holds whichever stream each branch opens.
        OutputStream fos[] = {null};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, tag);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            // RELATIVE_PATH puts the new entry under Downloads/Kriyo/Logs without any direct file
            // access.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "Logs");
            // The insert creates a new Downloads entry and returns its URI, which openOutputStream
            // then writes to.
            Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                fos[0] = resolver.openOutputStream(imageUri);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                fos[0].write(text.getBytes());
                fos[0].close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save logs");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Before Q, the public Downloads folder is written directly, creating the Kriyo and
            // Logs folders when needed.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File kriyo = new File(path.getAbsolutePath(), "Kriyo");
            kriyo.mkdirs();
            File logs = new File(kriyo.getAbsolutePath(), "Logs");
            if (!logs.exists()) {
                logs.mkdirs();
            }
            File mFile = new File(logs.getAbsolutePath(), tag);
            Uri localUri = Uri.fromFile(mFile);
            Uri mPath = FileProvider.getUriForFile(context, "com.lorrelix.kriyoschool.fileprovider", mFile);

            try {
                // FileOutputStream replaces any existing file with the same tag name rather than
                // appending to it.
                fos[0] = new FileOutputStream(mFile);
                fos[0].write(text.getBytes());
                fos[0].close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Failed to save Logs");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
