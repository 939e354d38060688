/*
 * Runs the sign-up step where the user enters a one-time code across four input fields. The user
 * record comes from the fragment arguments, and the same record supplies the request bodies. Field
 * listeners move focus and turn the verify button on or off. Verify and resend each post JSON
 * through VolleyService, and the replies come back through notifySuccess or notifyError, routed by
 * the tag strings "verifyOtp" and "requestOtp". A 120-second countdown, held in counterThread,
 * hides the resend link while it runs. A successful check cancels the countdown and replaces this
 * fragment with one of two next screens, chosen by whether the server returned any schools.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.NewSignUpActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SignUpSchoolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.CircularTextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVerificationFragment extends Fragment implements IResult{

    private LinearLayout backLay;
    private EditText mOtpOneField;
    private EditText mOtpTwoField;
    private EditText mOtpThreeField;
    private EditText mOtpFourField;
    /**
     * Tracks the code field that the text watcher acts on. Focus listeners update it, so every
     * watcher inspects this field, not necessarily the one that fired.
     */
    private EditText mCurrentlyFocusedEditText;
    private CircularTextView firstText;
    private CircularTextView secondText;
    private CircularTextView thirdText;

    private TextView reSendText;
    private TextView tvUserMobile;
    private TextView tvUserEmail;

    private ImageView mobileEdit;
    private ImageView emailEdit;

    private LinearLayout emailEditLay;
    private LinearLayout mobileEditLay;

    private TextView timerText;
    private Button btnVerify;

    /**
     * Fixed prefix of the countdown text; its length sets the boundary between the normal and the
     * bold spans.
     */
    private String hintStatMsg;

    /**
     * Current countdown; it is null after the view or fragment is destroyed, which is why callers
     * check it for null before cancelling.
     */
    private CountDownTimer counterThread;
    /**
     * Filled from the "schoolData" array of a successful verify reply and handed to the next
     * fragment.
     */
    private ArrayList<SignUpSchoolModel> schoolsList = new ArrayList<>();
    /**
     * Sign-up details parcelled in under the "user" key; they are shown on screen, sent in both
     * requests and forwarded to the next fragment.
     */
    private Userdata.Details userModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hintStatMsg = "Didn't receive? Resend in ";
        // Requires an arguments bundle; without one, getArguments() returns null and this line
        // throws.
        userModel = getArguments().getParcelable("user");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_user_verification_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // Paints the three circular step markers: the first filled grey, the second filled blue,
        // the third white with a grey outline.
        firstText.setSolidColor(getActivity().getResources().getColor(R.color.new_ash_color));
        firstText.setStrokeColor(getActivity().getResources().getColor(R.color.new_ash_color));
        firstText.setTextColor(Color.WHITE);

        secondText.setSolidColor(getActivity().getResources().getColor(R.color.home_blue_color));
        secondText.setStrokeColor(getActivity().getResources().getColor(R.color.home_blue_color));
        secondText.setTextColor(Color.WHITE);

        thirdText.setSolidColor(Color.WHITE);
        thirdText.setStrokeColor(getActivity().getResources().getColor(R.color.new_ash_color));
        thirdText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));

        // The mobile row is shown only when the country code is exactly "91" or "+91"; for any
        // other code the row is hidden and tvUserMobile keeps its layout text.
        if(userModel.getCountryCode().equals("91") || userModel.getCountryCode().equals("+91")) {
            tvUserMobile.setText(userModel.getCountryCode() + " " + userModel.getMobile());
            mobileEditLay.setVisibility(View.VISIBLE);
        } else {
            mobileEditLay.setVisibility(View.GONE);
        }

        tvUserEmail.setText(userModel.getEmail());

        // The back row, the email-edit row and the mobile-edit row all call the same activity
        // method with null.
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) ((NewSignUpActivity) getActivity()).safelyPopUpTransact(null);
            }
        });

        // Starts the countdown as soon as the screen appears, so the resend link stays hidden for
        // the first 120 seconds.
        startTimer();

        // Sets the initial button state; with all four fields empty the code length is 0, so the
        // button starts disabled.
        if(hasValidOTP()) {
            enableVerifyButton();
        } else {
            disableVerifyButton();
        }

        emailEditLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) ((NewSignUpActivity) getActivity()).safelyPopUpTransact(null);
            }
        });

        mobileEditLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NewSignUpActivity) getActivity()).safelyPopUpTransact(null);
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) {
                    ((NewSignUpActivity) getActivity()).hideKeyboard(getActivity());

                    // The button is already disabled unless the code is complete, so this check
                    // only matters if the click slips through.
                    if (hasValidOTP()) {
                        if (((NewSignUpActivity) getActivity()).haveNetworkConnection()) {
                            sendapi(getOTP());
                        } else {
                            ((NewSignUpActivity) getActivity()).showSnack();
                        }
                    } else {
                        AppController.getInstance().setToast("Enter valid OTP");
                    }
                }
            }
        });

        reSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) {
                    ((NewSignUpActivity) getActivity()).hideKeyboard(getActivity());
                    // Shown only after the countdown finishes, because onTick hides this link on
                    // every tick.
                    resendtOTP();
                }
            }
        });
    }

    /**
     * Posts the stored user details to the OTP request endpoint. The "requestOtp" tag makes
     * notifySuccess restart the countdown and possibly send the SMS request.
     */
    private void resendtOTP(){
        JSONObject object = new JSONObject();
        try {
            object.put("name",userModel.getFirstname());
            object.put("country", userModel.getCountry());
            object.put("countryCode", userModel.getCountryCode());
            object.put("country_name_code", userModel.getCountry_name_code());
            object.put("mobile", userModel.getMobile());
            object.put("email", userModel.getEmail());
            object.put("channel", "KriyoSchool-Android");

            if(((NewSignUpActivity) getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(), R.string.show);
                // The progress dialog shown here is dismissed in both notifySuccess and
                // notifyError for this tag.
                new VolleyService(this).Login(Request.Method.POST, "https://api.signup-service.example/Prod/api/NewSignUp-OtpRequest", object, "requestOtp");
            } else {
                ((NewSignUpActivity) getActivity()).showSnack();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the entered code with the country code and mobile number. The "verifyOtp" tag routes
     * the reply to the schools-loading branch of notifySuccess.
     */
    private void sendapi(String mOutText){
        JSONObject object = new JSONObject();
        try {

            object.put("countryCode", userModel.getCountryCode());
            // Trims surrounding whitespace before sending; the length check in hasValidOTP runs on
            // the untrimmed text.
            object.put("otp", mOutText.trim());
            object.put("mobile", userModel.getMobile());

            if(((NewSignUpActivity) getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).Login(Request.Method.POST, "https://api.signup-service.example/Prod/api/SignUp-OtpChecking", object, "verifyOtp");
            } else {
                ((NewSignUpActivity) getActivity()).showSnack();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view){
        backLay = (LinearLayout) view.findViewById(R.id.back_lay);
        firstText = (CircularTextView) view.findViewById(R.id.first_text);
        secondText = (CircularTextView) view.findViewById(R.id.second_text);
        thirdText = (CircularTextView) view.findViewById(R.id.third_text);

        mOtpOneField = (EditText) view.findViewById(R.id.firstpin);
        mOtpTwoField = (EditText) view.findViewById(R.id.secondpin);
        mOtpThreeField = (EditText) view.findViewById(R.id.thirdpin);
        mOtpFourField = (EditText) view.findViewById(R.id.fourthpin);

        mobileEdit = (ImageView) view.findViewById(R.id.mobile_edit);
        emailEdit = (ImageView) view.findViewById(R.id.email_edit);
        btnVerify = (Button) view.findViewById(R.id.btn_verify);

        timerText = (TextView) view.findViewById(R.id.timer_text);
        reSendText = (TextView) view.findViewById(R.id.resend_text);

        tvUserEmail = (TextView) view.findViewById(R.id.user_email);
        tvUserMobile = (TextView) view.findViewById(R.id.user_mobile);

        emailEditLay = (LinearLayout) view.findViewById(R.id.lay2);
        mobileEditLay = (LinearLayout) view.findViewById(R.id.lay1);

        // Focus, key and text listeners are attached to each of the four fields, so all four
        // fields share the same navigation behaviour.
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

        // Starts input at the first field and requests the soft keyboard with SHOW_FORCED; the
        // getContext() check skips the keyboard when the fragment is detached.
        mCurrentlyFocusedEditText = mOtpOneField;
        mCurrentlyFocusedEditText.requestFocus();
        if(getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mCurrentlyFocusedEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    private void setKeyListener(final EditText mCurrentEditText) {
        mCurrentEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On delete key down in a focused field, the whole field is cleared and the event
                // is consumed, so the default single-character delete does not run. Clearing the
                // field triggers afterTextChanged, which may move focus back one field.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (mCurrentEditText.hasFocus()) {
                        mCurrentEditText.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setFocusListener(final EditText et) {
        // Runs on both gaining and losing focus, so each call overwrites the tracked field with
        // whichever view just reported.
        et.setOnFocusChangeListener((view, hasFocus) -> {
            mCurrentlyFocusedEditText = (EditText) view;
            // Puts the cursor after any existing text, so typing appends rather than inserts
            // before it.
            mCurrentlyFocusedEditText.setSelection(mCurrentlyFocusedEditText.getText().length());
        });
    }

    private void setOnTextChangeListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Move focus to the next field, or back to the previous one when cleared
                if(mCurrentlyFocusedEditText.getText().length() >=1 && mCurrentlyFocusedEditText != mOtpFourField){
                    if (mCurrentlyFocusedEditText.focusSearch(View.FOCUS_RIGHT) != null) {
                        mCurrentlyFocusedEditText.focusSearch(View.FOCUS_RIGHT).requestFocus();
                    }
                } else if(mCurrentlyFocusedEditText.getText().length() >=1 && mCurrentlyFocusedEditText == mOtpFourField){
                    // The keyboard is hidden only when all four fields together form a 4-character
                    // code.
                    if(hasValidOTP()) ((NewSignUpActivity) getActivity()).hideKeyboard(getActivity());
                } else if (mCurrentlyFocusedEditText.getText().toString().length() <= 0
                        && mCurrentlyFocusedEditText.getSelectionStart() <= 0
                        && mCurrentlyFocusedEditText != mOtpOneField) {

                    if (mCurrentlyFocusedEditText.focusSearch(View.FOCUS_LEFT) != null) {
                        mCurrentlyFocusedEditText.focusSearch(View.FOCUS_LEFT).requestFocus();
                    }

                }


                // Re-evaluated after every edit in any field, so the button follows the combined
                // code length.
                if(hasValidOTP()) {
                    enableVerifyButton();
                } else {
                    disableVerifyButton();
                }
            }
        });
    }

    private void enableVerifyButton(){
        btnVerify.setClickable(true);
        btnVerify.setEnabled(true);
        btnVerify.setAlpha(1);
    }

    private void disableVerifyButton(){
        btnVerify.setClickable(false);
        btnVerify.setEnabled(false);
        // Dims the disabled button to 40% opacity as a visual cue.
        btnVerify.setAlpha((float) 0.4);
    }

    /**
     * Concatenates the fields in order; empty fields contribute nothing, so "1", "2", "", "4"
     * gives "124".
     */
    private String makeOTP() {
        return mOtpOneField.getText().toString() +
                mOtpTwoField.getText().toString() +
                mOtpThreeField.getText().toString()+
                mOtpFourField.getText().toString();
    }

    public boolean hasValidOTP() {
        final String text1 = makeOTP();
        // Valid means the combined text is exactly 4 characters long; the characters themselves
        // are not checked.
        return text1.length() == 4;
    }

    public String getOTP() {
        return makeOTP();
    }

    //RESPONSE
    @Override
    public void notifySuccess(String requestType, Object response) {

        // Only a reply whose "status" is true moves the flow on. A false status just dismisses the
        // dialog, with no message shown.
        if(requestType.equals("verifyOtp")){
            MyProgressDialog.dismiss();
            JSONObject object = (JSONObject) response;
            try {
                if(object.getBoolean("status")) {
                    JSONArray jsonArray = object.getJSONArray("schoolData");
                    Gson gson = new Gson();
                    // TypeToken captures the generic List type so that Gson can build
                    // SignUpSchoolModel elements.
                    Type listType = new TypeToken<List<SignUpSchoolModel>>() {}.getType();
                    // Clears the list before refilling it, so a repeated successful verify does
                    // not duplicate schools.
                    schoolsList.clear();
                    List<SignUpSchoolModel> list = gson.fromJson(jsonArray.toString(), listType);
                    schoolsList.addAll(list);
                    // Stops the countdown before leaving the screen, so its callbacks no longer
                    // touch this view.
                    if(counterThread != null) counterThread.cancel();
                    if(getActivity() != null) goToDisplayExistedSchools();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if(requestType.equals("requestOtp")) {
            MyProgressDialog.dismiss();
            JSONObject object = (JSONObject) response;
            try {
                if(object.getBoolean("status")) {
                    // Spaces are percent-encoded before the request, for example "a b" becomes
                    // "a%20b".
                    String url = object.getString("url").replaceAll(" ", "%20");
                    if(!url.isEmpty()){
                        // The reply to this GET arrives with the tag "sendsms", which matches
                        // neither branch above, so it is ignored.
                        new VolleyService(this).tokenBaseS(Request.Method.GET,url, "sendsms", null);
                    } else {
                        String message = object.getString("message");
                        if(message != null)
                            AppController.getInstance().setToast(message);
                    }
                    // Creates a fresh 120-second countdown and assigns it to counterThread, hiding
                    // the resend link again on the next tick.
                    startTimer();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void goToDisplayExistedSchools(){
        // A non-empty school list leads to the existing-schools screen with the user and the list.
        // An empty list leads to the school-details form with the user only.
        if(schoolsList.size()>0){
            DisplayExistedSchoolsFrag frag = new DisplayExistedSchoolsFrag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user",userModel);
            bundle.putParcelableArrayList("schoolsList", schoolsList);
            frag.setArguments(bundle);
            ((NewSignUpActivity) getActivity()).replaceFragment(frag);
        }else{
            SchoolDetailsFrag frag = new SchoolDetailsFrag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user",userModel);
            frag.setArguments(bundle);
            ((NewSignUpActivity) getActivity()).replaceFragment(frag);
        }
    }

    private void startTimer(){
        // Ticks every 1000 ms from 120000 ms. For example, 119000 ms remaining shows "119 sec";
        // the 26-character prefix gets normal grey spans on [0,26), and "119 sec" gets bold pink
        // spans on [26,33).
        counterThread = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skips the update when detached, because getActivity() is needed for the colour
                // resources.
                if(getActivity() != null) {
                    String elapsedTime = String.valueOf(millisUntilFinished / 1000L) + " sec";
                    SpannableString ss1 = new SpannableString(hintStatMsg + elapsedTime);
                    ss1.setSpan(new StyleSpan(Typeface.NORMAL), 0, hintStatMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss1.setSpan(new StyleSpan(Typeface.BOLD), hintStatMsg.length(), hintStatMsg.length() + elapsedTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.new_ash_color)), 0, hintStatMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.home_pink_color)), hintStatMsg.length(), hintStatMsg.length() + elapsedTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timerText.setText(ss1);
                    timerText.setVisibility(View.VISIBLE);
                    reSendText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the timer text is blanked and hidden and the resend
                // link is shown in its place.
                timerText.setText(" ");
                timerText.setVisibility(View.GONE);
                reSendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // A NetworkError shows the activity snack. A ServerError shows the "message" field of the
        // JSON body as a toast. Any other error type only dismisses the dialog.
        if (error instanceof NetworkError) {
            if((NewSignUpActivity) getActivity() != null) ((NewSignUpActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // Decodes the raw response body as UTF-8 before parsing it as JSON. A body that
                // fails to decode or parse is silently ignored.
                String errors = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(errors);
                String error_message = jsonObject.getString("message");
                if(getActivity() != null && error_message != null) AppController.getInstance().setToast(error_message);
            } catch (JSONException | UnsupportedEncodingException ex) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen_view analytics event each time the fragment resumes, not only the first
        // time.
        if(getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Signup User Verification");
            bundle.putString("screen_class", "UserVerificationFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the countdown when the view goes away, because its callbacks write into the
        // views of this fragment.
        if(counterThread != null){
            counterThread.cancel();
            counterThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the cancel for the case where the fragment is destroyed without onDestroyView
        // having cleared the timer; the null check makes a second cancel harmless.
        if(counterThread != null){
            counterThread.cancel();
            counterThread = null;
        }
    }
}
