/*
 * Collects a four-digit code typed one character per field, sends it with the stored mobile number
 * and country code, and opens SetPasswordActivity when the reply's status is true. Replies come
 * back through the IResult callbacks, told apart by the tags "FP_OTP_check" and "resend_OTP". A
 * two-minute countdown gates the resend link through isEnable. Each successful resend raises
 * count, and the third one switches to a one-hour countdown that later resets count. The field
 * that last changed focus is tracked so typing moves focus right and clearing moves it left. Back
 * and toolbar navigation both return to LoginActivity.
 */
package com.lorrelix.kriyoschool.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.LogoutUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPinActivity extends AppCompatActivity implements IResult {
    /**
     * Each of the four fields holds one character of the code, and makeOTP joins them in order
     * from this one to mOtpFourField.
     */
    private EditText mOtpOneField;

    private EditText mOtpTwoField;

    private EditText mOtpThreeField;

    private EditText mOtpFourField;

    /**
     * The text watcher reads this field instead of the edited Editable, so moving focus depends on
     * the focus listener having updated it.
     */
    private EditText mCurrentlyFocusedEditText;

    Button verify;

    TextView resend,phone,timer;
public Toolbar toolbar;
    Shared sp;

    String  name;

    /**
     * Gates resend clicks and is changed only by enableSendBtn and disableSendBtn, which also
     * recolor the link to match.
     */
    private boolean isEnable = false;

    private CoordinatorLayout coordinatorLayout;

    TextView title;

    private String ccp;



    /**
     * Points at whichever countdown is running: resendTimer, or the one-hour lockout timer. It is
     * cancelled when verification succeeds.
     */
    CountDownTimer counterThread;

    /**
     * The single two-minute timer, restarted on every resend below the limit.
     */
    private CountDownTimer resendTimer;

    /**
     * Successful resends since the screen opened or since the last lockout ended. A value of 3
     * triggers the lockout.
     */
    int count;

    /**
     * Stays null when the launching intent has no "email" extra.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chack_activity);
        // Portrait is locked on every API level except 26.
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// status bar color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));

        // setupToolbar must run first because initializeUi looks up the title view inside toolbar,
        // which would still be null otherwise.
        setupToolbar();
        initializeUi();
        if(getIntent().hasExtra("email")) {
            email = getIntent().getStringExtra("email");

        }
        // Defaults to true, so the phone number is shown unless the caller passes false.
        boolean isShowNo = getIntent().getBooleanExtra("isshowNo",true);

        // 120000 ms with 1000 ms ticks gives a two-minute countdown that shows whole seconds left,
        // for example 119500 ms displays "119". Both fields get the same instance, so later
        // restarts reuse it.
        counterThread = resendTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long l) {
                long second =  l/1000;
                timer.setText("" + String.valueOf(second));
            }

            @Override
            public void onFinish() {
                timer.setText(" ");
                enableSendBtn();
            }
        }.start();



        sp = new Shared();
         // Despite its name, name holds the stored mobile number read under key "mobile", and it
         // is sent as "mobile" in every request.
         name = sp.getmobilenumber(CheckPinActivity.this,"mobile");
       ccp = sp.getCcp(CheckPinActivity.this);
         // Shows the country code and number on one line with the email below. With isshowNo false
         // only the email appears, and with no email that part is empty.
         phone.setText((isShowNo?ccp+name+"\n":"")+(email!=null?email:""));
         title.setText("Enter Code");

        verify.setOnClickListener(view -> {



            // Does nothing until the four fields hold four characters in total, so the user gets
            // no prompt for a partial code.
            if(hasValidOTP()){
if(haveNetworkConnection()) {
    sendapi(name, getOTP());
}else
{
    showSnack();
}
            }

        });
        // Taps are ignored while isEnable is false. The link is disabled at once so repeat taps
        // cannot send duplicate requests while one is pending.
        resend.setOnClickListener(view -> {
            if(isEnable) {
disableSendBtn();
                // Asks for a new code for the staff role, and the reply is tagged "resend_OTP" for
                // notifySuccess.
                if(haveNetworkConnection()) { JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("mobile", name);
                        jsonObject.put("countryCode", ccp);
                        jsonObject.put("role", "staff");
                        new VolleyService(this).tokenBase(1, "https://api.example/Prod/api/StaffForgotPassword", jsonObject, "resend_OTP",null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else
                {
                    showSnack();
                    // Re-enabled after a failed connectivity check, because no timer will run to
                    // enable it.
                    enableSendBtn();
                }
            }


        });
    }

    /**
     * Sends mobile, otp and countryCode, and the reply is handled under "FP_OTP_check" in
     * notifySuccess or notifyError.
     */
    public void sendapi(String name, String otp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", name);
            jsonObject.put("otp", otp);
            jsonObject.put("countryCode",ccp);
            new VolleyService(CheckPinActivity.this).Login(1, "https://api.example/Prod/api/OTP_Checking_FPWD", jsonObject, "FP_OTP_check");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The resend link starts disabled until resendTimer finishes. Each field gets focus, key and
     * text listeners, and the first field is marked current so the watcher has a field to read
     * before any focus change.
     */
    private void initializeUi() {
        mOtpOneField = (EditText) findViewById(R.id.firstpin);
        mOtpTwoField = (EditText) findViewById(R.id.secondpin);
        mOtpThreeField = (EditText) findViewById(R.id.thirdpin);
        mOtpFourField = (EditText) findViewById(R.id.fourthpin);
        phone=(TextView)findViewById(R.id.phonenumber);
        resend = (TextView)findViewById(R.id.resend);
        disableSendBtn();
        verify=(Button)findViewById(R.id.verify);
        timer = (TextView)findViewById(R.id.timer);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        title = toolbar.findViewById(R.id.center_title);
        setFocusListener(mOtpOneField);
        setFocusListener(mOtpTwoField);
        setFocusListener(mOtpThreeField);
        setFocusListener(mOtpFourField);

        setKeyListener(mOtpOneField);
        setKeyListener(mOtpTwoField);
        setKeyListener(mOtpThreeField);
        setKeyListener(mOtpFourField);
        setOnTextChangeListener(mOtpOneField);
        setOnTextChangeListener(mOtpTwoField);
        setOnTextChangeListener(mOtpThreeField);
        setOnTextChangeListener(mOtpFourField);

        mCurrentlyFocusedEditText = mOtpOneField;
    }

    /**
     * A delete key press on the focused field clears all of it and consumes the event. The text
     * watcher then sees an empty field and moves focus left. Other keys, or a field without focus,
     * fall through to default handling.
     */
    private void setKeyListener(EditText mCurrentEditText) {
        mCurrentEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( (keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN) ){
                    if(mCurrentEditText.hasFocus()){
                        mCurrentEditText.setText("");
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
        });
    }
    private void disableSendBtn() {
        isEnable = false;
        resend.setTextColor(getResources().getColor(R.color.ash));

    }

    private void enableSendBtn() {
        isEnable = true;
        resend.setTextColor(getResources().getColor(R.color.colorPrimary));

    }



    /**
     * Up navigation goes to LoginActivity and finishes this screen, the same as onBackPressed,
     * instead of returning to the previous activity.
     */
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(v -> {
          startActivity(new Intent(this,LoginActivity.class));
          finish();
        });


    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        // When status is true, the email is forwarded if present and the running countdown is
        // cancelled so it stops updating the finished screen. When status is false nothing visible
        // happens.
        if (requestType.equals("FP_OTP_check")) {
            JSONObject jobj = (JSONObject) response;
            try {
                boolean status = jobj.getBoolean("status");

                if(status) {
                    Intent i =  new Intent(CheckPinActivity.this , (SetPasswordActivity.class));
                    if(email!=null)
                        i.putExtra("email",email);
                    startActivity(i);
                    counterThread.cancel();
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if (requestType.equals("resend_OTP")) {
                JSONObject jobj = (JSONObject) response;
                try {
                    boolean status = jobj.getBoolean("status");
                    if(status) {
                        String url = jobj.getString("url");

                        count = count + 1;

                        // With count at 1 or 2 the two-minute wait starts again. The third
                        // successful resend makes count 3, which takes the lockout branch.
                        if(count < 3) {
                            AppController.getInstance().setToast("Code resent");
                            // After a lockout, counterThread still points at the one-hour timer,
                            // so it is pointed back at resendTimer first. start() restarts from
                            // the full 120 seconds.
                            counterThread = resendTimer;
                            counterThread.start();



                            // A non-empty url is fetched with method 0 and tag "128". An empty url
                            // skips this step.
                            if(!url.isEmpty() ) {
                                if (haveNetworkConnection()) {
                                    new VolleyService(CheckPinActivity.this).tokenBase(0, url, null, "128",null);
                                } else {
                                    showSnack();
                                }
                            }


                        }
                        else
                        {
                            AppController.getInstance().setToast("Exceeded 3 Attempts . Try after one hour");
                            // 3600000 ms is one hour, shown in seconds starting near 3599. The
                            // link has stayed disabled since the click, and only this timer's
                            // onFinish clears count and enables it again.
                            counterThread = new CountDownTimer(3600000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    long second =  l/1000;
                                    timer.setText("" + String.valueOf(second));
                                }

                                @Override
                                public void onFinish() {
                                    count = 0;
                                    enableSendBtn();
                                }
                            }.start();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


    @Override
    public void notifyError(String requestType, VolleyError error) {
        // A NetworkError shows the snackbar for every tag. Other errors are acted on only for the
        // code check, and only when they are ServerErrors.
        if (error instanceof NetworkError) {
            showSnack();
        }
        else if (requestType.equals("FP_OTP_check")) {
            if (error instanceof ServerError) {
                try {
                    // The error body is decoded as UTF-8 JSON. If it has no "message" or isn't
                    // JSON, the exception is swallowed and the user sees nothing.
                    String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    int statuscode = error.networkResponse.statusCode;

                    JSONObject errorbody = new JSONObject(responseBody);
                    String errormsg = errorbody.getString("message");
                    // A 498 status goes to LogoutUtils.errorHandle. Any other status that reaches
                    // here shows "Incorrect OTP" whatever the message says.
                    if (statuscode == 498) {
                        LogoutUtils.errorHandle(CheckPinActivity.this);
                    } else if (errormsg != null) {
                        AppController.getInstance().setToast("Incorrect OTP");
                    }
                } catch (JSONException jsonException) {

                }
            }
        }
    }

    /**
     * Empty fields add nothing, so "1","2","","4" gives "124", which has length 3 and fails
     * hasValidOTP.
     */
    private String makeOTP() {
        return mOtpOneField.getText().toString() + mOtpTwoField.getText().toString() +
                mOtpThreeField.getText().toString() + mOtpFourField.getText().toString();
    }

    public boolean hasValidOTP() {
        return makeOTP().length() == 4;
    }

    public String getOTP(){
        return makeOTP();
    }

    private void setFocusListener(EditText et) {
        // The boolean is ignored, so the field is recorded both when it gains and when it loses
        // focus. The cursor is moved to the end of its text.
        et.setOnFocusChangeListener((view, b) -> {
            mCurrentlyFocusedEditText = (EditText) view;
            mCurrentlyFocusedEditText.setSelection(mCurrentlyFocusedEditText.getText().length());
        });
    }

    private void setOnTextChangeListener(EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            // There are three cases. A filled field that is not the last moves focus right. A
            // filled last field hides the keyboard once the code reaches four characters. An empty
            // field with the cursor at the start, other than the first, moves focus left.
            // focusSearch can return null at the edges, so it is checked before requestFocus.
            public void afterTextChanged(Editable s) {
                if (mCurrentlyFocusedEditText.getText().length() >= 1 &&
                        mCurrentlyFocusedEditText != mOtpFourField) {
                    if (mCurrentlyFocusedEditText.focusSearch(View.FOCUS_RIGHT) != null) {
                        mCurrentlyFocusedEditText.focusSearch(View.FOCUS_RIGHT).requestFocus();
                    }
                } else if (mCurrentlyFocusedEditText.getText().length() >= 1 &&
                        mCurrentlyFocusedEditText == mOtpFourField) {
                    if(hasValidOTP()){
                        hideKeyboard(CheckPinActivity.this);
                    }
                } else if (mCurrentlyFocusedEditText.getText().toString().length() <= 0 &&
                        mCurrentlyFocusedEditText.getSelectionStart() <= 0 &&
                        mCurrentlyFocusedEditText != mOtpOneField) {
                    if (mCurrentlyFocusedEditText.focusSearch(View.FOCUS_LEFT) != null) {
                        mCurrentlyFocusedEditText.focusSearch(View.FOCUS_LEFT).requestFocus();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }
    public  boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager)CheckPinActivity.this.getSystemService(CONNECTIVITY_SERVICE);
        // Only entries typed WIFI or MOBILE count, matched case-insensitively. Any other type,
        // such as ethernet, makes this return false.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    public void showSnack(){
        // Returns silently if the layout is missing or detached, so callers can show the snackbar
        // from any state.
        if(coordinatorLayout==null||coordinatorLayout.getParent() == null){
            return;
        }
        Snackbar snack = Snackbar.make(coordinatorLayout, "No internet connection!",
                Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.not_in));
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        // Centers the white text with text alignment on API 23 and later, and with gravity on
        // older versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snack.show();
    }

@Override
    public void onBackPressed(){
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    /**
     * Hides the keyboard using the decor view's token, so it works whichever field has focus. It
     * does nothing for a null activity or window.
     */
    public static void hideKeyboard(Activity activity) {
        if  (activity != null && activity.getWindow() != null) {
            InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View v= activity.getWindow().getDecorView();
            in.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }




}
