/*
 * Signs school staff in with a phone number and password, then opens the next screen. onCreate
 * picks the picker's country from the mobile network, then the device locale, and falls back to
 * India. It also wires the listeners that show the picker, switch the password eye icon and set
 * the phone length limit. The submit and forgot-password clicks check the input and send JSON
 * through VolleyService, tagged "123" or "125". The replies return through notifySuccess or
 * notifyError, which switch on that tag, store data through Shared and start the next activity.
 * The fields phoneNumber and passWord are set when a button is clicked and read again when the
 * reply arrives, so they must still hold the values that were sent.
 */
package com.lorrelix.kriyoschool.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.ccp.CCPCountry;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;
import com.lorrelix.kriyoschool.utils.UpdatePopUp;
import com.lorrelix.kriyoschool.utils.VersionCheck;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements IResult {

    EditText mPhoneNumber, mPassword;
    Button submit;
    TextView forgetpassword;
    /**
     * Set from the trimmed field text when a button is clicked. The login reply handler saves
     * these exact values later, and callForgetPasswordApi reads phoneNumber rather than the field.
     */
    String phoneNumber, passWord;
    Uri finalImageUri = null;
    /**
     * Created in onCreate before any listener can fire. Used by the click handlers and the reply
     * handlers to read and write stored values.
     */
    Shared sp;
    private CoordinatorLayout coordinatorLayout;
    private ConnectivityManager.NetworkCallback networkCallback;
    private NetworkRequest networkRequest;
    private CountryCodePicker loginCcp;
    private ImageView showHideImage;
    private View columnView;
    /**
     * Kept as a field so that its own OK callback and onStop can dismiss the update dialog.
     */
    UpdatePopUp updatePopUp;
    /**
     * Kept as a field because the popup's button listener dismisses it through this reference, and
     * onStop closes it if it is still showing.
     */
    private TextWithSingleButtonPopup emailAlertPopup;

    private TextWithSingleButtonPopup infoPopDialog;
    private LinearLayout signUpHintLay;
    /**
     * Static, so one listener is shared by every instance of this activity. Each
     * requestPermissions call replaces it, and onRequestPermissionsResult reads it when the system
     * returns the result later.
     */
    private static PermissionListener mPermissionListener;

    /**
     * This method used to hide keyboard
     *
     * @param activity pass the reference of activity
     */
    public static void hideKeyboard(Activity activity) {
        // Returns early when there is no activity, window or decor view, so callers may pass null
        // without checking.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token instead of the focused view, so the keyboard closes
        // whichever field has focus.
        View view = activity.getWindow().getDecorView();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * This method used to create components
     *
     * @param savedInstanceState bundle object where it represents saved components
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait on every API level except 26 (Android O), where the
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Clears the translucent flag and adds the draw-system-bar-backgrounds flag;
        // setStatusBarColor has no effect until both are done.
        Window window = this.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        setContentView(R.layout.new_act_login_login_lay);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        mPhoneNumber = (EditText) findViewById(R.id.et_mobile_number);
        mPassword = (EditText) findViewById(R.id.et_password);
        forgetpassword = (TextView) findViewById(R.id.forget_password);
        signUpHintLay = findViewById(R.id.signup_hint_lay);
        submit = (Button) findViewById(R.id.btn_login);
        showHideImage = findViewById(R.id.show_hide_image);
        columnView = findViewById(R.id.column_separate);

        loginCcp = findViewById(R.id.ccp);
        // Links the picker to the phone field. The picker and its separator start hidden and
        // appear once the field holds non-blank text, through the watcher below.
        loginCcp.registerCarrierNumberEditText(mPhoneNumber);
        loginCcp.setVisibility(View.GONE);
        columnView.setVisibility(View.GONE);
        // On each country change the phone length limit is reset: 10 for IN and US, 12 for any
        // other country. Only India gets the "Mobile Number" hint. Because setEditTextMaxLength
        // replaces the whole filter array, each call drops the previous limit.
        loginCcp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                if (loginCcp.getSelectedCountryNameCode().equals("IN")) {
                    setEditTextMaxLength(mPhoneNumber, 10);
                    mPhoneNumber.setHint("Mobile Number");
                } else {
                    mPhoneNumber.setHint("Phone Number");
                    if (loginCcp.getSelectedCountryNameCode().equals("US")) {
                        setEditTextMaxLength(mPhoneNumber, 10);
                    } else {
                        setEditTextMaxLength(mPhoneNumber, 12);
                    }
                }
            }
        });

        // Country detection order is the network's ISO country, then the first configured locale's
        // country (getLocales on N and later, the older locale field before). Any code the
        // picker's master list does not know, or an empty result, falls back to IN.
        String country;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        country = tm.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            Configuration configuration;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration = getResources().getConfiguration();
                country = configuration.getLocales().get(0).getCountry();
            } else {
                country = getResources().getConfiguration().locale.getCountry();
            }
        }
        if (country != null && !country.isEmpty()) {
            if (CCPCountry.getCountryForNameCodeFromLibraryMasterList(this, country) == null) {
                loginCcp.setCountryForNameCode("IN");
            } else {
                loginCcp.setCountryForNameCode(country);
            }
        } else {
            loginCcp.setCountryForNameCode("IN");
        }

        // Must be created before the submit, forgot-password and reply handlers run, since all of
        // them use sp.
        sp = new Shared();

        // The push token arrives asynchronously and is stored as the device id. The eye icon
        // starts disabled because the password field starts empty.
        subscribeToPushService();
        disableShowImage();

        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming makes a field holding only spaces count as empty, so the picker stays
                // hidden until a real character is typed.
                if (charSequence.toString().trim().length() == 0) {
                    loginCcp.setVisibility(View.GONE);
                    columnView.setVisibility(View.GONE);
                } else {
                    loginCcp.setVisibility(View.VISIBLE);
                    columnView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same blank test as the phone field. The eye icon can be tapped only while the
                // password has non-blank text.
                if (charSequence.toString().trim().length() == 0) {
                    disableShowImage();
                } else {
                    enableShowImage();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        showHideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null transformation means the password is currently visible. This branch masks
                // it again and shows the show icon; the other branch unmasks it and shows the hide
                // icon. In both branches the cursor is moved back to the end after the change and
                // the keyboard is closed.
                if (mPassword.getTransformationMethod() == null) {
                    mPassword.setTransformationMethod(new PasswordTransformationMethod());
                    showShowImage();
                    int position = mPassword.getText().length();
                    mPassword.setSelection(position);
                    hideKeyboard(LoginActivity.this);
                } else {
                    mPassword.setTransformationMethod(null);
                    showHideImage();
                    int position = mPassword.getText().length();
                    mPassword.setSelection(position);
                    hideKeyboard(LoginActivity.this);
                }
            }
        });

        signUpHintLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toSignUp = new Intent(LoginActivity.this, NewSignUpActivity.class);
                // Clears activities above the sign-up screen and finishes this one, so login is
                // not left behind it.
                toSignUp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toSignUp);
                finish();
            }
        });

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Masking with IME_MASK_ACTION compares only the action bits of actionId.
                // Returning false lets the default editor handling run as well.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(LoginActivity.this);
                }
                return false;
            }
        });

        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Next on the phone field always re-masks the password and sets the show
                // icon. The password field therefore starts masked, whatever an earlier toggle
                // left.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    showShowImage();
                    mPassword.setTransformationMethod(new PasswordTransformationMethod());
                    mPassword.setCursorVisible(true);
                }
                return false;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {// Submit button of login activity
            @Override
            public void onClick(View view) {
                // The checks run in order, and the first failure shows a toast and sends nothing.
                // The order is: empty phone; for IN or US, a length other than 10 or a leading 0;
                // empty password; password shorter than 6. For example, IN with "0987654321" has
                // 10 digits but starts with 0, so it is rejected. The password is trimmed first,
                // so "  abc12  " becomes "abc12", which has 5 characters and gets "Invalid
                // Password". For other countries only emptiness is checked here; the input filter
                // caps the length at 12.
                phoneNumber = mPhoneNumber.getText().toString().trim();
                passWord = mPassword.getText().toString().trim();
                if (phoneNumber.length() == 0) {
                    if (loginCcp.getSelectedCountryNameCode().equals("IN")) {
                        AppController.getInstance().setToast("Enter Mobile Number");
                    } else {
                        AppController.getInstance().setToast("Enter Phone Number");
                    }
                } else if ((loginCcp.getSelectedCountryNameCode().equals("IN") ||
                        loginCcp.getSelectedCountryNameCode().equals("US")) &&
                        (mPhoneNumber.getText().toString().trim().length() != 10 ||
                        mPhoneNumber.getText().toString().trim().startsWith("0"))) {
                    if (loginCcp.getSelectedCountryNameCode().equals("IN")) {
                        AppController.getInstance().setToast("Enter a valid Mobile Number");
                    } else {
                        AppController.getInstance().setToast("Enter a valid Phone Number");
                    }
                } else if (passWord.length() == 0) {
                    AppController.getInstance().setToast("Enter Password");
                } else if (passWord.length() < 6) {
                    AppController.getInstance().setToast("Invalid Password");
                } else {
                    // The device id is read from Shared, where subscribeToPushService stores the
                    // push token. The device string is brand plus model, for example "Brand
                    // Model".
                    String deviceID = sp.getDeviceId(LoginActivity.this);

                    String currentDevice = Build.BRAND + " " + Build.MODEL;
                    String currentAndroidOS = Build.VERSION.RELEASE;
                    // Stays null if the package lookup fails. JSONObject.put with a null value
                    // removes the key, so the request then has no Androidappversion field.
                    String currentAppVersion = null;
                    try {
                        currentAppVersion = getPackageManager()
                                .getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException nnfe) {
                        nnfe.printStackTrace();
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("countryCode",
                                loginCcp.getSelectedCountryCodeWithPlus());
                        object.put("mobile", phoneNumber);
                        object.put("password", passWord);
                        object.put("deviceid", deviceID);
                        object.put("platform", "android");
                        object.put("AndroidmodelName", currentDevice);
                        object.put("Androidappversion", currentAppVersion);
                        object.put("AndroidOS", currentAndroidOS);

                        hideKeyboard(LoginActivity.this);
                        // The progress dialog is shown only when a request is actually sent.
                        // notifySuccess or notifyError dismisses it, and onStop does as well. The
                        // tag "123" sends the reply to the login branch of those handlers.
                        if (haveNetworkConnection()) {
                            MyProgressDialog.show(LoginActivity.this, R.string.wait_message);
                            new VolleyService(LoginActivity.this).Login(Request.Method.POST,
                                    "https://api.login-service.example/Prod/api/Authenticating_School_Staff",
                                    object, "123");
                        } else {
                            showSnack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same phone checks as submit but never looks at the password.
                if (mPhoneNumber.getText().toString().trim().length() == 0) {
                    if (loginCcp.getSelectedCountryNameCode().equals("IN")) {
                        AppController.getInstance().setToast("Enter Mobile Number");
                    } else {
                        AppController.getInstance().setToast("Enter Phone Number");
                    }
                } else if ((loginCcp.getSelectedCountryNameCode().equals("IN") ||
                        loginCcp.getSelectedCountryNameCode().equals("US")) &&
                        (mPhoneNumber.getText().toString().trim().length() != 10 ||
                                mPhoneNumber.getText().toString().startsWith("0"))) {
                    if (loginCcp.getSelectedCountryNameCode().equals("IN")) {
                        AppController.getInstance().setToast("Enter a valid Mobile Number");
                    } else {
                        AppController.getInstance().setToast("Enter a valid Phone Number");
                    }
                } else {
                    // Saves the number and dial code to Shared before the request. It also sets
                    // phoneNumber, which callForgetPasswordApi reads for the body.
                    phoneNumber = mPhoneNumber.getText().toString().trim();
                    sp.savemobilenumber(LoginActivity.this, phoneNumber);
                    sp.saveCcp(LoginActivity.this, loginCcp.getSelectedCountryCodeWithPlus());
                    callForgetPasswordApi();
                }
            }
        });
    }

    /**
     * This method used to call api for forget password
     */
    private void callForgetPasswordApi() {
        // Builds the body from the picker's dial code, the phoneNumber field set by the caller
        // just before, and the role "staff". The request is tagged "125", so its reply goes to the
        // forgot-password branch. With no connection it shows the snackbar and sends nothing.
        JSONObject object = new JSONObject();
        try {
            object.put("countryCode", loginCcp.getSelectedCountryCodeWithPlus());
            object.put("mobile", phoneNumber);
            object.put("role", "staff");

            if (haveNetworkConnection()) {
                MyProgressDialog.show(LoginActivity.this, R.string.wait_message);
                new VolleyService(LoginActivity.this).tokenBase(Request.Method.POST,
                        "https://api.login-service.example/Prod/api/StaffForgotPassword",
                        object, "125", null);
            } else {
                showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method used to enable image after password field
     */
    private void enableShowImage() {
        // Toggles both clickable and enabled so the icon ignores taps while the password is blank.
        showHideImage.setClickable(true);
        showHideImage.setEnabled(true);
    }

    /**
     * This method used to disable image after password field
     */
    private void disableShowImage() {
        showHideImage.setClickable(false);
        showHideImage.setEnabled(false);
    }

    /**
     * This method used to set the "show password" eye icon
     */
    private void showShowImage() {
        // Shows the show icon, which is used while the password is masked.
        showHideImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_noun_show_password));
    }

    /**
     * This method used to set the "hide password" eye icon
     */
    private void showHideImage() {
        // Shows the hide icon while the password is visible. This method has the same name as the
        // showHideImage field; Java keeps the two apart, so the call sets the field's drawable.
        showHideImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_noun_hide_icon));
    }

    /**
     * This method uesd to receive response for api
     *
     * @param requestType request type to get from api calling method
     * @param response    response to receive from server
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        // Each case matches a tag passed when the request was sent. A tag with no case, such as
        // "126", is ignored here.
        switch (requestType) {
            case "123":// login details
                // The whole reply is mapped to Userdata with Gson. status and message are read
                // separately from the raw JSON. If either key is missing, the JSONException leaves
                // them null, and then the failure branch below shows no toast.
                MyProgressDialog.dismiss();
                Gson gson = new Gson();
                Type type = new TypeToken<Userdata>() {
                }.getType();
                Userdata userLoginData = gson.fromJson(response.toString(), type);
                Boolean status = null;
                String message = null;
                try {
                    status = ((JSONObject) response).getBoolean("status");
                    message = ((JSONObject) response).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On success the login flag and the raw reply are stored first. A school is then
                // chosen from the details list.
                if (userLoginData.getSuccess()) {
                    sp.saveKey(LoginActivity.this, true);
                    sp.saveUser(LoginActivity.this, response.toString());// Save the raw response as user data
                    List<Userdata.Details> usersList = userLoginData.getDetails();// Get the list of object from user data
                    Userdata.Details currentSelectedSchoolData = null;
                    // Get the favourite school
                    for (int i = 0; i < usersList.size(); i++) {
                        if (usersList.get(i).getFavouriteSchool() != null) {
                            if (usersList.get(i).getFavouriteSchool().equals("1")) {
                                currentSelectedSchoolData = usersList.get(i);
                                break;
                            }
                        }
                    }
                    // If favourite school is not found set the zeroth position of school list
                    if (currentSelectedSchoolData == null) {
                        currentSelectedSchoolData = usersList.get(0);
                    }
                    //saving current selected school of a user
                    sp.saveCurentSchool(this, currentSelectedSchoolData);

                    //Set details for crash report
                    FirebaseCrashlytics.getInstance()
                            .setCustomKey("Mobile Number", currentSelectedSchoolData.getCountryCode()
                                    + currentSelectedSchoolData.getMobile());
                    FirebaseCrashlytics.getInstance()
                            .setCustomKey("User Name", currentSelectedSchoolData.getFirstname());
                    FirebaseCrashlytics.getInstance()
                            .setCustomKey("School Name", currentSelectedSchoolData.getSchoolname());

                    // Stores the password and mobile exactly as entered at submit. The dial code
                    // is taken from the chosen school's record, not from the picker.
                    sp.savepassword(LoginActivity.this, passWord);
                    sp.saveUserMobile(LoginActivity.this, phoneNumber);
                    sp.saveCcp(LoginActivity.this, currentSelectedSchoolData.getCountryCode());

                    Intent toMain;

                    // A non-empty partner value opens CustomSplashActivity; null or empty opens
                    // MainActivity.
                    if (currentSelectedSchoolData.getPartner() != null &&
                            !currentSelectedSchoolData.getPartner().isEmpty()) {
                        toMain = new Intent(this, CustomSplashActivity.class);
                    } else {
                        toMain = new Intent(this, MainActivity.class);
                    }
                    toMain.addCategory(Intent.CATEGORY_HOME);
                    toMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Forwards at most one launch extra, checked in this order: sharedFilePath,
                    // then sharedFilePathList, then linkModule. If the launch intent carried both
                    // of the first two, the list is not passed on.
                    if (getIntent() != null) {
                        if (getIntent().hasExtra("sharedFilePath")) {
                            toMain.putExtra("sharedFilePath",
                                    getIntent().getStringExtra("sharedFilePath"));
                        } else if (getIntent().hasExtra("sharedFilePathList")) {
                            toMain.putStringArrayListExtra("sharedFilePathList",
                                    getIntent().getStringArrayListExtra("sharedFilePathList"));
                        } else if (getIntent().hasExtra("linkModule")) {
                            toMain.putExtra("linkModule",
                                    getIntent().getStringExtra("linkModule"));
                        }
                    }
                    startActivity(toMain);
                    finish();
                } else if (status != null && !status) {
                    AppController.getInstance().setToast(message);
                }
                break;
            case "125":// forget password details
                JSONObject jsonObject = ((JSONObject) response);
                try {
                    // When status is true, url is required; getString throws if it is missing, and
                    // the catch below only logs it. email is optional, and isNull covers both an
                    // absent key and a JSON null.
                    if (jsonObject.getBoolean("status")) {
                        String url = jsonObject.getString("url");
                        String email = null;
                        if (!jsonObject.isNull("email")) {
                            email = jsonObject.getString("email");
                        }

                        MyProgressDialog.dismiss();
                        // An empty url leads to one of two paths. With an email, CheckPinActivity
                        // opens with that email and isshowNo false. Without one, the alert popup
                        // opens with null arguments, and its button then only closes it. A
                        // non-empty url goes to goToOTPVerification instead.
                        if (url.isEmpty()) {
                            if (email != null && !email.isEmpty()) {
                                Intent toChecPin = new Intent(LoginActivity.this, CheckPinActivity.class);
                                toChecPin.putExtra("email", email);
                                toChecPin.putExtra("isshowNo", false);
                                startActivity(toChecPin);
                                finish();
                            } else {
                                showMailAlertPopup(null, null);
                            }
                        } else {
                            goToOTPVerification(email, url);
                        }
                    } else {
                        MyProgressDialog.dismiss();
                        // optString gives an empty string when message is absent, so the toast is
                        // never handed null here.
                        AppController.getInstance().setToast(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "update0":
                JSONObject data = (JSONObject) response;
                try {
                    // The latest version is saved whenever status is true, even when no dialog
                    // follows. The versions are compared as strings, so "1.2" and "1.2.0" count as
                    // different. The dialog opens only if forceUpdate or recommendUpdate is true,
                    // and both flags are passed to it.
                    if (data.getBoolean("status")) {
                        JSONObject details = data.getJSONObject("details");
                        String latestVersion = details.getString("version");
                        Boolean forceUpdate = details.getBoolean("forceUpdate");
                        Boolean recommendUpdate = details.getBoolean("recommendUpdate");
                        String currentVersion = new VersionCheck(this).getDeviceVersion();

                        sp.savePlayStoreVer(this, latestVersion);

                        if (!currentVersion.equals(latestVersion)) {
                            if (forceUpdate || recommendUpdate) {

                                String updateMessage = "You are using version " + currentVersion +
                                        "\n" + "Latest version available is " + latestVersion;

                                updatePopUp = new UpdatePopUp(this, new UpdatePopUp.OnClick() {
                                    @Override
                                    public void onClickOk() {//update code
                                        // Opens the store link with ACTION_VIEW. If no app can
                                        // handle it, a toast says so. The dialog is dismissed in
                                        // either case.
                                        try {

                                            Intent branchIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://store-link.example"));
                                            startActivity(branchIntent);
                                        } catch (ActivityNotFoundException anfe) {
                                            AppController.getInstance().setToast("No activity found");
                                        }
                                        if (updatePopUp != null) {
                                            updatePopUp.dismiss();
                                        }
                                    }
                                }, updateMessage, forceUpdate, recommendUpdate);
                                updatePopUp.setCanceledOnTouchOutside(false);

                                // Shows the dialog only while the activity is not finishing and
                                // the dialog is not already visible; a dialog shown on a finishing
                                // activity's window can fail.
                                if (!isFinishing() && updatePopUp != null && !updatePopUp.isShowing()) {
                                    updatePopUp.show();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * This method used to show email alert popup
     */
    private void showMailAlertPopup(String email, String url) {
        // The popup cannot be cancelled by a back press or an outside touch. Its button always
        // closes it, and continues to OTP verification only when both email and url are non-null.
        emailAlertPopup = new TextWithSingleButtonPopup(this,
                "Email isn't added in your profile to send OTP. Request the school admin to resend login credentials",
                new TextWithSingleButtonPopup.btnClickListener() {
                    @Override
                    public void onClickBtn() {
                        emailAlertPopup.dismiss();
                        if (email != null && url != null) {
                            goToOTPVerification(email, url);
                        }
                    }
                });
        emailAlertPopup.setCanceledOnTouchOutside(false);
        emailAlertPopup.setCancelable(false);
        if (emailAlertPopup != null && !emailAlertPopup.isShowing()) {
            emailAlertPopup.show();
        }
    }

    /**
     * This method used to navigate CheckPinActivity and pass required data to it
     */
    private void goToOTPVerification(String email, String url) {
        // Sends a GET to the url the server supplied, tagged "126", and opens CheckPinActivity at
        // once without waiting for that reply. isShowNo is always true, and email is added only
        // when non-null. With no connection it shows the snackbar and stays on this screen.
        if (haveNetworkConnection()) {
            new VolleyService(LoginActivity.this)
                    .Login(Request.Method.GET, url, null, "126");
            Intent checkPinIntent = new Intent(LoginActivity.this,
                    CheckPinActivity.class);
            if (email != null) {
                checkPinIntent.putExtra("email", email);
            }
            checkPinIntent.putExtra("isShowNo", true);
            startActivity(checkPinIntent);
            finish();
        } else {
            showSnack();
        }
    }

    /**
     * This method used to receive error response
     *
     * @param requestType request type to get from api calling method
     * @param response    response to receive from server
     */
    @Override
    public void notifyError(final String requestType, VolleyError response) {
        // The progress dialog is dismissed for every error. A NetworkError shows the no-internet
        // snackbar and stops there, whatever the tag.
        MyProgressDialog.dismiss();
        if (response instanceof NetworkError) {
            showSnack();
            return;
        }
        switch (requestType) {
            case "500":
            case "123":
                // For tags "500" and "123", a ServerError body is decoded as UTF-8 and parsed as
                // JSON; when its status is false, its message is toasted. Errors of other types,
                // and other tags apart from "125", show nothing.
                if (response instanceof ServerError) {
                    try {
                        String responseBody = new String(response.networkResponse.data,
                                "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (!jsonObject.getBoolean("status")) {
                            String message = jsonObject.getString("message");
                            AppController.getInstance().setToast(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "125":
                // Same handling for the forgot-password tag. StandardCharsets.UTF_8 means no
                // encoding exception has to be caught.
                if (response instanceof ServerError) {
                    try {
                        String responseBody = new String(response.networkResponse.data,
                                StandardCharsets.UTF_8);
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (!jsonObject.getBoolean("status")) {
                            String message = jsonObject.getString("message");
                            AppController.getInstance().setToast(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * This method used to hide keyboard when user clicks any where on screen other than keyboard
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reads the focus before calling super, because handling the touch may move it. The
        // keyboard is considered only when that earlier focus was an EditText.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            if (w != null) {
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the focused view's parent coordinates so it
                // can be compared with getLeft and getRight. For example, with left 20 in the
                // parent, 50 on screen and rawX 40, x is 40 + 20 - 50 = 10, which is less than 20,
                // so the touch is outside.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];
                // Closes the keyboard only on ACTION_UP outside the focused view. Touches inside
                // the field keep it open.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (inputManager != null) {
                        if (getWindow().getCurrentFocus() != null) {
                            inputManager.hideSoftInputFromWindow((null == getWindow().getCurrentFocus()) ? null :
                                    getWindow().getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
            }
        }
        // Returns the result from super, so normal touch handling is unchanged either way.
        return ret;
    }

    /**
     * This method is used to check network connectivity
     */
    public boolean haveNetworkConnection() {
        // Returns true when any network reported as WIFI or MOBILE is connected. Other types, such
        // as ethernet, are not counted, and a missing ConnectivityManager gives false.
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * This method will be called when get no internet connection
     */
    public void showSnack() {
        // Shows nothing unless the coordinator layout is attached to a parent. The bar's text is
        // white and centred, found through the Material snackbar_text id.
        if (coordinatorLayout != null && coordinatorLayout.getParent() != null) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG);
            View snakBarView = snackbar.getView();
            snakBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.not_in));
            TextView textView = snakBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            snackbar.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Asks VolleyService to cancel requests tagged "update0" and closes any open dialogs.
        // Login or forgot-password requests are not cancelled, so their replies can still arrive
        // after the activity stops.
        new VolleyService(LoginActivity.this).cancelRequest("update0");

        if (updatePopUp != null && updatePopUp.isShowing()) {
            updatePopUp.dismiss();
        }

        if (infoPopDialog != null && infoPopDialog.isShowing()) {
            infoPopDialog.dismiss();
        }
        if (emailAlertPopup != null && emailAlertPopup.isShowing()) {
            emailAlertPopup.dismiss();
        }
        MyProgressDialog.dismiss();
    }

    /**
     * This method will be called when subscribing push service.
     */
    private void subscribeToPushService() {

        // The token is fetched asynchronously and saved as the device id through a new Shared
        // instance. On failure it is only logged and nothing is saved, so submit sends whatever
        // sp.getDeviceId returns.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("LoginActivity ", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        new Shared().saveDeviceId(LoginActivity.this, token);
                    }
                });
    }

    /**
     * This method calls when resume the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * This method calls when pause the activity
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * This method used to set max length for edit text field
     *
     * @param editText  pass reference of EditText
     * @param maxLength maximum number of characters allowed
     */
    public void setEditTextMaxLength(EditText editText, int maxLength) {
        // Replaces every existing filter with a single length filter. Text already in the field is
        // not cut back; the limit applies only to later edits.
        InputFilter [] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(FilterArray);
    }

    /**
     * Returns without calling the listener when the activity is null. Only permissions not yet
     * granted are requested. For example, if CAMERA is granted and a storage permission is not,
     * only the storage permission is asked for.
     */
    public void requestPermissions(final Activity activity, String[] permissions, int requestCode,
                                          PermissionListener listener) {

        if (activity == null) {
            return;
        }

        mPermissionListener = listener;

        List<String> requestList = new ArrayList<>();

        for (String permission : permissions) {

            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                requestList.add(permission);
            }
        }

        // When nothing is missing, onGranted is called right away, with no system dialog.
        // Otherwise the result goes to the passed activity's onRequestPermissionsResult, and the
        // override below sees it only when that activity is this one.
        if (!requestList.isEmpty()) {

            ActivityCompat.requestPermissions(activity, requestList.toArray(new String[requestList.size()]),
                    requestCode);
        } else {

            mPermissionListener.onGranted(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which arrives when a request is interrupted, calls neither
        // listener method. Otherwise each result is matched to its permission by index.
        if (grantResults.length > 0) {

            List<String> deniedList = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    deniedList.add(permissions[i]);
                }
            }

            // Calls onGranted if every permission was granted. Otherwise onDenied receives only
            // the names that were refused. The static listener is kept after this call.
            if (deniedList.isEmpty()) {//permission allowed

                if (mPermissionListener != null) {
                    mPermissionListener.onGranted(requestCode);

                }
            } else {//permission denied

                if (mPermissionListener != null) {

                    mPermissionListener.onDenied(deniedList);
                }
            }
        }
    }
}
