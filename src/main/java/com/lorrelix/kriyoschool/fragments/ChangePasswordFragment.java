/*
 * Lets a signed-in staff user change their password. The button handler checks the three fields
 * locally, including comparing the old password with the copy saved in preferences, and only then
 * sends country code, mobile, old and new password through VolleyService. Results come back
 * through the IResult callbacks. On success the new password is saved to preferences and the
 * screen is popped. On error, connection problems show a snackbar, server status 498 triggers
 * logout, and other server errors toast the server's message. The progress dialog shown before the
 * request is dismissed in both callbacks and in onDestroyView.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so the VolleyService built in the click handler can report back through
 * notifySuccess and notifyError.
 */
public class ChangePasswordFragment extends Fragment implements IResult {

    /**
     * The lookaheads require at least one digit, one lowercase letter, one uppercase letter and
     * one of @#$%, with a total length of 2 to 20 characters; onViewCreated compiles it into
     * pattern.
     */
    private static final String PASSWORD_PATTERN =
            "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{2,20})";
    private TextInputEditText oldpassword, newpassword, confirmpaswword;
    Button change;
    /**
     * Preference helper used to read the user, stored password, country code and mobile, and to
     * save the new password after success.
     */
    Shared sp = new Shared();
    Userdata userdata;
    Userdata.Details currentSchool;
    private Pattern pattern;

    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_password_new_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) Objects.requireNonNull(getActivity())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).showkeyboard();
        final TextView titletv = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        titletv.setText("Change Password");
        oldpassword = view.findViewById(R.id.et_old_password);
        // The token in userdata is sent with the change request.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        newpassword = view.findViewById(R.id.et_new_password);
        confirmpaswword = view.findViewById(R.id.et_retype_new_password);
        change = view.findViewById(R.id.reset_btn);
        pattern = Pattern.compile(PASSWORD_PATTERN);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are trimmed, so "  abc123 " is compared and sent as "abc123".
                String oldpass = oldpassword.getText().toString().trim();
                String newpass = newpassword.getText().toString().trim();
                String confirmnewpass = confirmpaswword.getText().toString().trim();
                // Checks run in a fixed order: old password empty, old password differs from the
                // stored one, new empty, confirm empty, new and confirm differ, new too short; the
                // first failure toasts and nothing is sent.
                if (oldpass.length() == 0) {
                    AppController.getInstance().setToast("Enter Old Password");
                } else {
                    String storedpass = sp.getpassword(getActivity(), "password");
                    // The old password is verified against the locally saved copy, so a wrong old
                    // password never reaches the server.
                    if (storedpass.equals(oldpass)) {
                        if (newpass.length() == 0) {
                            AppController.getInstance().setToast("Enter New Password");
                        } else {
                            if (confirmnewpass.length() == 0) {
                                AppController.getInstance().setToast("Enter Confirm New Password");
                            } else {
                                if (newpass.equals(confirmnewpass)) {
                                    // The length is counted after trimming, so "abc12" (5
                                    // characters) is rejected and "abc123" (6 characters) passes.
                                    if (newpass.length() < 6) {
                                        AppController.getInstance().setToast("New password should be of 6 characters or more");
                                    } else {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("countryCode", sp.getCcp(getActivity()));
                                            jsonObject.put("mobile", sp.getUserMobile(getActivity()));
                                            jsonObject.put("oldpassword", oldpass);
                                            jsonObject.put("newpassword", newpass);
                                            // Without a connection only the snackbar is shown, and
                                            // no dialog or request is started.
                                            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                                // Passing this fragment as the IResult routes the
                                                // response to notifySuccess or notifyError below,
                                                // tagged "125".
                                                IResult result = ChangePasswordFragment.this;
                                                VolleyService volleyService = new VolleyService(result);
                                                volleyService.tokenBase(2, "https://api.schoolapp.example/Prod/api/staff_Change_pwd", jsonObject, "125", userdata.getToken());
                                            } else
                                                ((MainActivity) getActivity()).showSnack();
                                        } catch (JSONException e) {
                                            // A JSONException while building the body is only
                                            // logged, and no request is sent.
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    AppController.getInstance().setToast("New password and Confirm New password are not matching");
                                }
                            }
                        }
                    } else {
                        AppController.getInstance().setToast("Incorrect Old Password");
                    }
                }
            }
        });
    }

    /**
     * Ignores requestType and response. It stores the confirm field's text, which equalled the new
     * password when the request passed validation.
     */
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        sp.savepassword(getContext(), confirmpaswword.getText().toString().trim());
        AppController.getInstance().setToast("Password Changed Successfully");
        // The response can arrive after the fragment has detached, so navigation is skipped when
        // there is no activity.
        if (getActivity() != null)
            ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Both connection failure types get the same snackbar and no toast.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The error body is parsed as UTF-8 JSON with a "message" field; if decoding or
                // parsing fails, the exception is swallowed and the user sees nothing beyond the
                // dismissed dialog.
                String errorResponse = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(errorResponse);
                String message = jsonObject.getString("message");
                // status 498 ends the session
                if (errorCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (message != null)
                    AppController.getInstance().setToast(message);
            } catch (JSONException | UnsupportedEncodingException ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a Firebase screen_view event each time the fragment resumes while attached.
        if (getActivity() != null) {
            Bundle simpleTask = new Bundle();
            simpleTask.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Change password");
            simpleTask.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ChangePasswordFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, simpleTask);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dismisses any dialog still showing from a pending request so it does not outlive the
        // view.
        MyProgressDialog.dismiss();
        super.onDestroyView();
    }
}
