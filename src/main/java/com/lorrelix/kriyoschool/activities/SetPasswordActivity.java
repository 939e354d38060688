/*
 * Checks a new password and posts it, with the country code and mobile number from Shared, to
 * staff_set_Password through VolleyService. The result comes back through the IResult callbacks.
 * The submit handler tests in order (empty, shorter than 6, mismatch, offline) and only then shows
 * the progress dialog and sends the request tagged "setPassword". Both callbacks dismiss that
 * dialog first. A true status leads to LoginActivity, as do the back key and the toolbar arrow;
 * any failure keeps the screen open with a toast or the snackbar.
 */
package com.lorrelix.kriyoschool.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the forgotten-password flow: after CheckPinActivity verified the OTP, the user sets a
 * new password for the mobile number saved at login (staff_set_Password), then signs in with it on
 * the login screen.
 */
public class SetPasswordActivity extends AppCompatActivity implements IResult {

    private EditText mNewPassword, mConfirmPassword;
    private CoordinatorLayout coordinatorLayout;
    private Shared sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password_layout);
        // Android O (API 26) exactly keeps its default orientation; all other versions are locked
        // to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        sp = new Shared();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The arrow goes through onBackPressed, so it also lands on the login screen rather than
        // the previous activity.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((TextView) toolbar.findViewById(R.id.center_title)).setText(R.string.set_password_title);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        mNewPassword = findViewById(R.id.et_new_password);
        mConfirmPassword = findViewById(R.id.et_confirm_password);
        Button submit = findViewById(R.id.btn_set_password);

        submit.setOnClickListener(view -> {
            // Both fields are trimmed before the length check and the comparison. For example, "
            // ab12  " counts as 4 characters and is rejected, while "abc123 " matches "abc123".
            String password = mNewPassword.getText().toString().trim();
            String confirm = mConfirmPassword.getText().toString().trim();
            // Only the first failing check gives feedback. Connectivity is tested last, so no
            // request is sent until the input itself is valid.
            if (password.length() == 0) {
                AppController.getInstance().setToast("Enter Password");
            } else if (password.length() < 6) {
                AppController.getInstance().setToast("Password must have at least 6 characters");
            } else if (!password.equals(confirm)) {
                AppController.getInstance().setToast("Passwords do not match");
            } else if (!AppController.getInstance().haveNetworkConnection()) {
                showSnack();
            } else {
                JSONObject object = new JSONObject();
                try {
                    object.put("countryCode", sp.getCcp(this));
                    object.put("mobile", sp.getmobilenumber(this, "mobile"));
                    object.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog stays up until notifySuccess, notifyError or onStop dismisses it.
                MyProgressDialog.show(this, R.string.wait_message);
                // The last argument is the request type echoed back as requestType, which
                // notifySuccess compares with "setPassword".
                new VolleyService(this).Login(Request.Method.POST,
                        "https://api.example/Prod/api/staff_set_Password", object, "setPassword");
            }
        });
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dismissed before the request type is checked, so a response of any type clears the
        // dialog.
        MyProgressDialog.dismiss();
        if (requestType.equals("setPassword")) {
            try {
                JSONObject json = (JSONObject) response;
                // A false status shows the server's message and stays on this screen. A missing
                // "status" or "message" key throws JSONException, which is only logged, so no
                // toast appears.
                if (json.getBoolean("status")) {
                    AppController.getInstance().setToast("Password updated. Log in with your new password");
                    goToLogin();
                } else {
                    AppController.getInstance().setToast(json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // NetworkError, which covers having no connection, shows the snackbar. A ServerError with
        // a body shows the server's message. Any other error type only dismisses the dialog.
        if (error instanceof NetworkError) {
            showSnack();
        } else if (error instanceof ServerError && error.networkResponse != null) {
            try {
                // The error body is decoded as UTF-8 JSON and must carry a "message" field; a
                // non-JSON body or a missing field only logs the stack trace.
                JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                AppController.getInstance().setToast(body.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; back always ends this activity and opens the login screen instead
        // of returning to CheckPinActivity.
        goToLogin();
    }

    private void goToLogin() {
        Intent toLogin = new Intent(this, LoginActivity.class);
        toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toLogin);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is closed when the screen stops, so it does not outlive a screen left
        // mid-request; the later callback's dismiss then has nothing to close.
        MyProgressDialog.dismiss();
    }

    private void showSnack() {
        // Skips the snackbar when the layout is missing or detached from the window.
        if (coordinatorLayout == null || coordinatorLayout.getParent() == null) {
            return;
        }
        Snackbar snack = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.not_in));
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        snack.show();
    }
}
