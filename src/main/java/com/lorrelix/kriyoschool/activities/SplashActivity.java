/*
 * Decides at launch whether a stored staff session can be resumed. When the stored key flag,
 * country code and user record all exist, it shows the current school's partner logo and reads an
 * optional notification payload from the launching intent. It then either posts a logout request
 * and clears the session, when the payload's activity is "logout", or posts an account refresh;
 * otherwise it goes straight to the login screen. Replies come back through the IResult callbacks:
 * a successful refresh saves the merged user record, picks the current school and opens the main
 * screen, while refresh errors clear the session, and a 498 status also flags the token and shows
 * an expiry popup. Share and view intents are forwarded to whichever screen opens, and mHandler
 * and mRunnable hold an offline retry that the lifecycle methods pause and re-arm.
 */
package com.lorrelix.kriyoschool.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.LogoutUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RealPathUtil;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements IResult {

    /**
     * Preference accessor behind every stored value read or written here: the user record, key
     * flag, country code, mobile, password, device id and current school.
     */
    private Shared sp = new Shared();
    private RelativeLayout layout;
    /**
     * Set by calLogoutApi or refreshAccount before their requests, then reused together with ccp
     * in the body of the 498 token-invalid request in notifyError.
     */
    private String mNo;
    /**
     * notiSchoolid and activityName come from the "jsonResult" extra in onCreate; activityName
     * picks logout over refresh, and notiSchoolid, when set, chooses the school that setData makes
     * current.
     */
    private String ccp, notiSchoolid, activityName;
    /**
     * Delay before each offline retry of refreshAccount; onResume also uses it when it re-posts a
     * pending retry.
     */
    private static final long SPLASH_DURATION = 2500; // 2.5 seconds
    /**
     * Non-null only while an offline retry is pending; refreshAccount sets it back to null once a
     * connection is found, so onResume and onPause then do nothing.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Loaded once in onCreate; its token is sent with the logout, refresh and token-invalid
     * requests.
     */
    private Userdata userdata;
    private TextWithSingleButtonPopup alertPopup;
    /**
     * Five-second timer that clears the session after the expiry popup appears; onStop cancels it.
     */
    private CountDownTimer counterThread;
    private LinearLayout patnerShipDtLay;
    private ImageView patnerShipIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // Portrait is locked on every version except API 26, where the requested orientation is
        // left unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Tags crash reports with an Environment key.
        FirebaseCrashlytics.getInstance().setCustomKey("Environment", "Prod");

        layout = findViewById(R.id.linear);
        patnerShipDtLay = findViewById(R.id.patnership_dt_lay);
        patnerShipIcon = findViewById(R.id.patrnership_logo);
        userdata = sp.getuserData(SplashActivity.this);
        Boolean bool = sp.getKey(SplashActivity.this);
        String ccpStr = sp.getCcp(SplashActivity.this);

        // A false key flag, or a missing country code or user record, skips all network calls and
        // opens the login screen.
        if (bool &&
                ccpStr != null
                && userdata != null) {

            // Hidden first, so the layout only shows when the current school has a non-empty
            // partner value, which is loaded as a 160 by 80 image with a placeholder.
            patnerShipDtLay.setVisibility(View.GONE);

            Userdata.Details details = sp.getCurrentSchool(SplashActivity.this);
            if (details != null && details.getPartner() != null && !details.getPartner().isEmpty()) {
                AppController.getInstance().setImageLogo(details.getPartner(),
                        R.drawable.placeholder, patnerShipIcon, 160, 80);
                patnerShipDtLay.setVisibility(View.VISIBLE);
            } else {
                patnerShipDtLay.setVisibility(View.GONE);
            }

            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("jsonResult")) {
                    try {
                        String data = getIntent().getExtras().getString("jsonResult");
                        JSONObject jsonObject = new JSONObject(data);
                        // A payload that isn't JSON, or one with schoolid but no activity, raises
                        // JSONException, which is only printed; any field already set keeps its
                        // value, and a null activityName leads to the refresh path.
                        if (jsonObject.has("schoolid")) {
                            notiSchoolid = jsonObject.getString("schoolid");
                            activityName = jsonObject.getString("activity");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The logout request is posted and the session is cleared at once, without waiting for
            // a reply; notifySuccess ignores request type "1001".
            if (activityName != null && activityName.equals("logout")) {
                calLogoutApi();
                LogoutUtils.errorHandle(SplashActivity.this);
            } else {
                refreshAccount();
            }

        } else {
            dismissSplash();
        }
    }

    /**
     * Sends the stored mobile, country code, device id and user token with platform "android"
     * under request type "1001", without a bearer token; when offline it only shows the snackbar
     * and does not retry.
     */
    private void calLogoutApi() {
        mNo = sp.getUserMobile(SplashActivity.this);
        ccp = sp.getCcp(SplashActivity.this);
        if (AppController.getInstance().haveNetworkConnection()) {
            String deviceToken = sp.getDeviceId(SplashActivity.this);

            JSONObject sendobj = new JSONObject();

            try {

                sendobj.put("mobile", mNo);
                sendobj.put("countryCode", ccp);
                sendobj.put("deviceid", deviceToken);
                sendobj.put("token", userdata.getToken());
                sendobj.put("platform", "android");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyService vservice = new VolleyService(SplashActivity.this);
            vservice.tokenBase(1, "https://api.schoolapp.example/Prod/api/School_Staff_logout", sendobj, "1001", null);
        } else {
            showSnack();
        }
    }

    /**
     * Removes any earlier post before re-posting, so at most one retry is queued, and each resume
     * starts a full 2.5-second wait.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, SPLASH_DURATION);
        }
    }

    /**
     * Stops the retry while the activity is not in front; onResume posts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }

    private void dismissSplash() {
        goToLoginActivity();
    }

    /**
     * Posts device brand and model, OS release, app version, stored password and device id, with
     * mobile and country code in the URL path and the user's token, as request type "refresh".
     * When offline it shows the snackbar and schedules itself again, so it repeats every 2.5
     * seconds until a connection is found.
     */
    private void refreshAccount() {
        mNo = sp.getUserMobile(SplashActivity.this);
        String password = sp.getpassword(SplashActivity.this, "password");
        ccp = sp.getCcp(SplashActivity.this);
        String deviceToken = sp.getDeviceId(SplashActivity.this);
        if (AppController.getInstance().haveNetworkConnection()) {
            // Dropping the handler here means onResume and onPause no longer touch the retry once
            // the request has gone out.
            mHandler = null;
            JSONObject sendobj = new JSONObject();
            String deviceName, deviceVersion;
            deviceName = android.os.Build.BRAND.concat(" ").concat(android.os.Build.MODEL);

            deviceVersion = android.os.Build.VERSION.RELEASE;

            PackageInfo pInfo = null;
            String versionName = null;
            try {
                // If the lookup fails, versionName stays null, and JSONObject.put with a null
                // value removes the key, so the field is left out of the body.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {

                sendobj.put("platform", "android");
                sendobj.put("AndroidmodelName", deviceName);
                sendobj.put("Androidappversion", versionName);
                sendobj.put("AndroidOS", deviceVersion);
                sendobj.put("password", password);
                sendobj.put("deviceid", deviceToken);

                VolleyService vservice = new VolleyService(SplashActivity.this);
                vservice.tokenBase(1, "https://api.schoolapp.example/Prod/api/Refreshing_Staff_Account/" + mNo + "/" + ccp, sendobj, "refresh", userdata.getToken());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showSnack();
            // tries again until the device is back online
            mHandler = new Handler();
            mRunnable = this::refreshAccount;
            mHandler.postDelayed(mRunnable, SPLASH_DURATION);
        }

    }

    /**
     * Shows a long, white-on-colour offline alert only while the root layout is attached to a
     * parent; text is centred with text alignment on API 23 and later and with gravity below that.
     */
    private void showSnack() {

        if (layout != null && layout.getParent() != null) {
            Snackbar snackbar = Snackbar.make(layout, R.string.internetAlert, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(SplashActivity.this, R.color.not_in));

            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            snackbar.show();
        }
    }

    /**
     * Only "refresh" replies are acted on, and the response is cast to JSONObject; a false status
     * leaves everything unchanged here.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        Boolean status;
        JSONObject json = (JSONObject) response;

        if (requestType.equals("refresh")) {
            try {
                status = json.getBoolean("status");
                if (status) {
                    setData(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connection and network errors only show the snackbar; server errors are examined for the 498
     * status below.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NoConnectionError) {
            showSnack();
        } else if (error instanceof NetworkError) {
            showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The body is decoded as UTF-8 and must parse as JSON; if it does not, the
                // JSONException skips all 498 handling.
                String req_error = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                // throws when the error body isn't JSON
                new JSONObject(req_error);

                // A 498 status reports the token as invalid, then shows a popup that cannot be
                // dismissed by touch or back and leads to logout either on tap or when the timer
                // ends.
                if (statusCode == 498) {
                    try {
                        if (AppController.getInstance().haveNetworkConnection()) {
                            String deviceToken = sp.getDeviceId(SplashActivity.this);

                            JSONObject sendobj = new JSONObject();

                            sendobj.put("mobile", mNo);
                            sendobj.put("countryCode", ccp);
                            sendobj.put("deviceid", deviceToken);
                            sendobj.put("token", userdata.getToken());
                            sendobj.put("platform", "android");

                            VolleyService vservice = new VolleyService(SplashActivity.this);
                            vservice.tokenBase(1, "https://api.schoolapp.example/Prod/api/Staff_Flag_Invalid", sendobj, "tokeninvalid", null);
                        } else {
                            showSnack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Popup and timer are created only while the activity is not finishing, so
                    // neither is attached to a closing screen.
                    if (!isFinishing()) {
                        alertPopup = new TextWithSingleButtonPopup(SplashActivity.this, "Your session has expired.\nPlease login again.", new TextWithSingleButtonPopup.btnClickListener() {
                            @Override
                            public void onClickBtn() {
                                LogoutUtils.errorHandle(SplashActivity.this);
                            }
                        });

                        alertPopup.setCanceledOnTouchOutside(false);
                        alertPopup.setCancelable(false);
                        if (!isFinishing() && alertPopup != null) {
                            alertPopup.show();
                        }

                        // Runs 5000 ms with unused 1000 ms ticks; onFinish dismisses the popup and
                        // clears the session, so the user is logged out even without tapping.
                        counterThread = new CountDownTimer(5000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (alertPopup != null && !isFinishing()) {
                                    alertPopup.dismiss();
                                }
                                LogoutUtils.errorHandle(SplashActivity.this);
                            }
                        }.start();
                    }

                }

            } catch (JSONException | UnsupportedEncodingException ignored) {
            }

        }

        // Any refresh error, whatever its type, clears the session and opens login; for a 498 this
        // runs right after the popup is set up, and the resulting finish leads onStop to dismiss
        // the popup and cancel the timer.
        if (requestType.equals("refresh")) {
            LogoutUtils.errorHandle(SplashActivity.this);
            dismissSplash();
        }
    }

    /**
     * A single shared stream becomes one temp file path under "sharedFilePath", several become
     * "sharedFilePathList", and a view link passes its last path segment as "linkModule"; finish
     * removes the splash from the back stack.
     */
    private void goToLoginActivity() {
        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals(Intent.ACTION_SEND)) {
                Uri imageUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                i.putExtra("sharedFilePath", new RealPathUtil(SplashActivity.this).createTempFileForGPhoto(imageUri));
            } else if (getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {

                ArrayList<String> fileList = new ArrayList<>();


                ArrayList<Uri> imageUris =
                        getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // One temp file is made per URI in order, so three shared images give a three-item
                // list.
                for (int j = 0; j < imageUris.size(); j++) {
                    fileList.add(new RealPathUtil(SplashActivity.this)
                            .createTempFileForGPhoto(imageUris.get(j)));
                }

                i.putStringArrayListExtra("sharedFilePathList", fileList);


            } else if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                final Uri data = getIntent().getData();
                if (data != null) {
                    final String linkModule = data.getLastPathSegment();
                    i.putExtra("linkModule", linkModule);
                }
            }
        }

        startActivity(i);
        finish();
    }

    /**
     * Copies message and token from the stored record into the reply before saving it, so the
     * saved record keeps both, then parses the merged JSON into a Userdata.
     */
    private void setData(Object response) {
        JSONObject json = (JSONObject) response;

        try {
            boolean status = json.getBoolean("status");
            if (status) {

                Userdata userdata = sp.getuserData(SplashActivity.this);
                json.put("message", userdata.getMessage());
                json.put("token", userdata.getToken());
                sp.saveUser(SplashActivity.this, json.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<Userdata>() {
                }.getType();
                Userdata restoredList = gson.fromJson(json.toString(), type);

                Userdata.Details favSchoolData = null;
                // A notification school id is matched first and then cleared; without one, the
                // first school whose favourite flag is "1" is chosen.
                if (notiSchoolid != null) {
                    for (Userdata.Details details : restoredList.getDetails()) {
                        if (details.getSchoolid().equals(notiSchoolid)) {
                            favSchoolData = details;
                            break;
                        }
                    }
                    notiSchoolid = null;

                } else {
                    for (Userdata.Details details : restoredList.getDetails()) {
                        if (details.getFavouriteSchool() != null && details.getFavouriteSchool().equals("1")) {
                            favSchoolData = details;
                            break;
                        }
                    }
                }


                // With no match, the first school is used; for example, no notification id and
                // schools A (flag "0") and B (flag "0") gives A, while an empty school list clears
                // the session and opens login instead.
                if (favSchoolData == null) {
                    if (restoredList.getDetails().isEmpty()) {
                        LogoutUtils.errorHandle(SplashActivity.this);
                        dismissSplash();
                        return;
                    }
                    favSchoolData = restoredList.getDetails().get(0);
                }

                sp.saveCurentSchool(SplashActivity.this, favSchoolData);
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                // The whole extras bundle is passed on only when it carries the notification
                // payload.
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("jsonResult")) {
                        i.putExtras(getIntent().getExtras());
                    }
                }
                i.addCategory(Intent.CATEGORY_HOME);
                // Opened with the home category and clear-top flag.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                // Shared content and view links are forwarded just as in goToLoginActivity.
                if (getIntent() != null && getIntent().getAction() != null) {
                    if (getIntent().getAction().equals(Intent.ACTION_SEND)) {
                        Uri imageUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        i.putExtra("sharedFilePath", new RealPathUtil(SplashActivity.this).createTempFileForGPhoto(imageUri));
                    } else if (getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {

                        ArrayList<String> fileList = new ArrayList<>();


                        ArrayList<Uri> imageUris =
                                getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        for (int j = 0; j < imageUris.size(); j++) {
                            fileList.add(new RealPathUtil(SplashActivity.this)
                                    .createTempFileForGPhoto(imageUris.get(j)));
                        }

                        i.putStringArrayListExtra("sharedFilePathList", fileList);


                    } else if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                        final Uri data = getIntent().getData();
                        if (data != null) {
                            final String linkModule = data.getLastPathSegment();
                            i.putExtra("linkModule", linkModule);
                        }
                    }

                }

                startActivity(i);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the popup, cancels the timer and closes any progress dialog, so no pending timer
     * logs out after the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (alertPopup != null && alertPopup.isShowing()) {
            alertPopup.dismiss();
            alertPopup = null;
        }
        if (counterThread != null) {
            counterThread.cancel();
            counterThread = null;
        }
        MyProgressDialog.dismiss();
    }

    /**
     * Rounds dp times screen density; for example, 10 dp at density 2.75 is 27.5, which rounds to
     * 28 px.
     */
    private int convertDpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Only the superclass runs; setIntent is not called, so getIntent() elsewhere still returns
     * the launching intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }
}
