/*
 * Collects a new user's name, phone number with country, and email as the first signup step,
 * checks them, and posts them as JSON to ask for a one-time password. onViewCreated binds the
 * views through initView, picks a starting country once per fragment instance from the network or
 * the locale, and adds text watchers that enable the send button only while all three fields hold
 * non-blank text. The send button's click handler checks the fields in a fixed order and, if they
 * pass, sends a request tagged "requestOtp" through VolleyService with this fragment as the
 * IResult callback. notifySuccess and notifyError handle that tag; on a true status the entered
 * data is passed to UserVerificationFragment through the hosting NewSignUpActivity.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.NewSignUpActivity;
import com.lorrelix.kriyoschool.ccp.CCPCountry;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.CircularTextView;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailsFragment extends Fragment implements IResult {

    private EditText etUserName, etUserMobile, etUserEmail;
    private CountryCodePicker userCCP;
    private Button btnSendOtp;
    /**
     * Counts how many times the starting country has been chosen. It starts at 0 and goes up once,
     * so the network/locale lookup runs only on the first onViewCreated of this fragment instance
     * and is skipped if the view is created again.
     */
    private int i = 0;
    private Dialog alertDialog;
    private final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    private LinearLayout backLay;
    private CircularTextView firstText, secondText, thirdText;
    private TextView txotpHint;
    private View ccpSeparator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.new_user_details_frag, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because every statement below uses the view fields that initView
        // assigns.
        initView(view);

        // Fills the first of the three step circles blue and leaves the other two white with grey
        // outlines and text.
        firstText.setSolidColor(getActivity().getResources().getColor(R.color.home_blue_color));
        firstText.setStrokeColor(getActivity().getResources().getColor(R.color.home_blue_color));
        firstText.setTextColor(Color.WHITE);

        secondText.setSolidColor(Color.WHITE);
        secondText.setStrokeColor(getActivity().getResources().getColor(R.color.new_ash_color));
        secondText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));

        thirdText.setSolidColor(Color.WHITE);
        thirdText.setStrokeColor(getActivity().getResources().getColor(R.color.new_ash_color));
        thirdText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));

        userCCP.registerCarrierNumberEditText(etUserMobile);

        // Back goes through the hosting NewSignUpActivity, so this fragment only works inside that
        // activity; the cast fails under any other host.
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSignUpActivity) getActivity()).safelyPopUpTransact(null);
            }
        });

        // Added before the starting country is set below, so the hint and length limit follow each
        // country chosen later.
        userCCP.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Only the "IN" selection is told that the OTP goes to both mobile and email.
                // Every other country is told it goes to email only.
                if (userCCP.getSelectedCountryNameCode().equals("IN")) {
                    etUserMobile.setHint("Mobile Number");
                    txotpHint.setText("OTP will be sent to mobile number and email id");
                } else {
                    etUserMobile.setHint("Phone Number");
                    txotpHint.setText("OTP will be sent to email id only");
                }

                // IN and US numbers are capped at 10 characters and all others at 12. The send
                // button applies its own exact-length check only to these two countries.
                if (userCCP.getSelectedCountryNameCode().equals("IN") || userCCP.getSelectedCountryNameCode().equals("US")) {
                    setEditTextMaxLength(etUserMobile, 10);
                } else {
                    setEditTextMaxLength(etUserMobile, 12);
                }

            }
        });

        if (i == 0) {
            String userCountry = null;
            final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            // The network country ISO from TelephonyManager is tried first. If it is null or
            // empty, the country of the device's configured locale is used instead.
            final String simCountry = tm.getNetworkCountryIso();
            if (simCountry != null && !simCountry.isEmpty()) {
                userCountry = simCountry;
            } else {
                userCountry = getResources().getConfiguration().locale.getCountry();
            }

            // An empty or null code falls through to India as the default.
            if (userCountry != null && !userCountry.isEmpty()) {
                CCPCountry country = CCPCountry.getCountryForNameCodeFromLibraryMasterList(getActivity(), userCountry);
                // A country missing from the picker's master list gets the alert, shown with the
                // country's display name from Locale, and the picker then falls back to "IN" so it
                // always holds a selection.
                if (country == null) {
                    Locale loc = new Locale("", userCountry);
                    String countryName = loc.getDisplayCountry();
                    setAlert(countryName);
                    userCCP.setCountryForNameCode("IN");
                } else {
                    userCCP.setCountryForNameCode(userCountry);
                }
            } else {
                userCCP.setCountryForNameCode("IN");
            }
            i++;
        }

        etUserName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etUserName.setCursorVisible(true);
                return false;
            }
        });

        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_MASK_ACTION strips the option flags from actionId, so only the action itself
                // is compared.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etUserMobile.setCursorVisible(true);
                }
                // Returning false leaves the event unconsumed, so the keyboard's default NEXT
                // handling still moves focus.
                return false;
            }
        });

        etUserMobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etUserMobile.setCursorVisible(true);
                return false;
            }
        });

        etUserMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etUserEmail.setCursorVisible(true);
                }
                return false;
            }
        });

        etUserMobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etUserMobile.setCursorVisible(true);
                return false;
            }
        });

        etUserEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE on the last field only hides the keyboard. It does not submit, so the user
                // still has to press the send button.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    ((NewSignUpActivity) getActivity()).hideKeyboard(getActivity());
                }
                return false;
            }
        });

        etUserEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etUserEmail.setCursorVisible(true);
                // Returning false lets the touch continue to the EditText, so focusing and cursor
                // placement still work.
                return false;
            }
        });

        etUserMobile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence,
                                      int start, int before, int count) {

                // Text that is only whitespace counts as empty after trim. An empty mobile field
                // hides the country picker and its separator and disables the button; any text
                // shows them again and re-checks all fields.
                if (charSequence.toString().trim().length() == 0) {
                    userCCP.setVisibility(View.GONE);
                    ccpSeparator.setVisibility(View.GONE);
                    disableContinueBtn();
                } else {
                    userCCP.setVisibility(View.VISIBLE);
                    ccpSeparator.setVisibility(View.VISIBLE);
                    checkAllData();
                }
            }
        });

        etUserName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The name and email watchers act like the mobile one. A blank field disables the
                // button, and otherwise checkAllData decides, because the other fields may still
                // be blank.
                if (s.toString().trim().length() == 0) {
                    disableContinueBtn();
                } else {
                    checkAllData();
                }
            }
        });

        etUserEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().trim().length() == 0) {
                    disableContinueBtn();
                } else {
                    checkAllData();
                }
            }
        });

        btnSendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: name, mobile, the IN/US length rule, then email presence
                // and format. Each failure shows one toast and stops, so only the first problem is
                // reported.
                if (etUserName.getText().toString().trim().length() > 0) {
                    if (etUserMobile.getText().toString().trim().length() > 0) {
                        if (userCCP.getSelectedCountryNameCode().equals("IN") || userCCP.getSelectedCountryNameCode().equals("US")) {
                            // For IN or US the number must be exactly 10 characters and must not
                            // start with "0". For example "0987654321" has length 10 but is
                            // rejected for its leading zero, and "98765" is rejected for its
                            // length. Other countries skip this check.
                            if (etUserMobile.getText().toString().trim().length() != 10 || (etUserMobile.getText().toString().startsWith("0"))){
                                if (userCCP.getSelectedCountryNameCode().equals("IN")) {
                                    AppController.getInstance().setToast("Enter a valid Mobile Number");
                                } else {
                                    AppController.getInstance().setToast("Enter a valid Phone Number");
                                }
                                return;
                            }
                        }

                        if (etUserEmail.getText().toString().trim().length() > 0) {
                            if (EMAIL_ADDRESS_PATTERN.matcher(etUserEmail.getText().toString().trim()).matches()) {

                                // These custom keys are set before the network check, so later
                                // crash reports carry the entered number, name and email even if
                                // no request is sent.
                                FirebaseCrashlytics.getInstance().setCustomKey("Mobile Number", userCCP.getSelectedCountryCodeWithPlus() + etUserMobile.getText().toString().trim());
                                FirebaseCrashlytics.getInstance().setCustomKey("User Name", etUserName.getText().toString().trim());
                                FirebaseCrashlytics.getInstance().setCustomKey("Email", etUserEmail.getText().toString().trim());

                                // Request body sent to the OTP endpoint. It holds the trimmed
                                // name, mobile and email, the picker's country name, dialing code
                                // with "+", and two-letter name code, plus a fixed channel value.
                                JSONObject object = new JSONObject();

                                try {
                                    object.put("name", etUserName.getText().toString().trim());
                                    object.put("country", userCCP.getSelectedCountryName());
                                    object.put("countryCode", userCCP.getSelectedCountryCodeWithPlus());
                                    object.put("country_name_code", userCCP.getSelectedCountryNameCode());
                                    object.put("mobile", etUserMobile.getText().toString().trim());
                                    object.put("email", etUserEmail.getText().toString().trim());
                                    object.put("channel", "KriyoSchool-Android");

                                    // With no connection only the activity's snackbar is shown.
                                    // The progress dialog opens only when a request actually
                                    // starts and is closed in notifySuccess or notifyError.
                                    if (((NewSignUpActivity) getActivity()).haveNetworkConnection()) {
                                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                                        // The "requestOtp" tag passed here is the value that
                                        // notifySuccess and notifyError match on.
                                        new VolleyService(GetUserDetailsFragment.this).Login(1, "https://api.signup.example/Prod/api/NewSignUp-OtpRequest", object, "requestOtp");
                                    } else {
                                        ((NewSignUpActivity) getActivity()).showSnack();
                                    }

                                } catch (JSONException e) {
                                    // A JSONException while building the body is only printed, so
                                    // nothing is sent and the user sees no message.
                                    e.printStackTrace();
                                }
                            } else {
                                AppController.getInstance().setToast("Enter valid Email");
                            }

                        } else {
                            AppController.getInstance().setToast("Enter Email Id");
                        }
                    } else {
                        if (userCCP.getSelectedCountryNameCode().equals("IN")) {
                            AppController.getInstance().setToast("Enter Mobile Number");
                        } else {
                            AppController.getInstance().setToast("Enter Phone Number");
                        }
                    }
                } else {
                    AppController.getInstance().setToast("Enter Your Name");
                }
            }
        });
    }

    /**
     * Enables the send button only when all three trimmed fields are non-empty. Format and length
     * are checked later, on click.
     */
    private void checkAllData() {
        if (etUserName.getText().toString().trim().length() > 0 &&
                etUserMobile.getText().toString().trim().length() > 0 &&
                etUserEmail.getText().toString().trim().length() > 0) {
            enableContinueBtn();
        } else {
            disableContinueBtn();
        }
    }

    /**
     * Dimming to 40% alpha, together with disabling, shows that the button cannot be used.
     */
    private void disableContinueBtn() {
        btnSendOtp.setClickable(false);
        btnSendOtp.setEnabled(false);
        btnSendOtp.setAlpha(0.4f);
    }

    private void enableContinueBtn() {
        btnSendOtp.setClickable(true);
        btnSendOtp.setEnabled(true);
        btnSendOtp.setAlpha(1f);
    }

    /**
     * set Not Supported dialog
     */
    private void setAlert(String countryName) {
        // Does nothing if the fragment is not attached, because the dialog needs an activity
        // context.
        if (getActivity() != null) {
            // Kept in a field so the OK listener below can dismiss this dialog instance.
            alertDialog = new Dialog(getActivity());
            alertDialog.setContentView(R.layout.permission_alert_popup);
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                alertDialog.getWindow().setGravity(Gravity.CENTER);
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Button okButton = alertDialog.findViewById(R.id.buttonok);
            TextView tvHeader = alertDialog.findViewById(R.id.header);
            TextView tvMessage = alertDialog.findViewById(R.id.txview);
            tvMessage.setTextSize(15f);
            tvHeader.setText("Alert");
            tvMessage.setText("Kriyo is not yet operational in " + countryName + ". Write to 'hello@school-app.example' to get us started there.");

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });

            // Shows the dialog only when the activity is not finishing and the dialog is not
            // already visible.
            if (!getActivity().isFinishing()) {
                if (alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Replaces all of the field's input filters with a single length filter. Text typed after this
     * is capped at the given length.
     */
    public void setEditTextMaxLength(EditText editText, int length) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    private void initView(View view) {
        backLay = view.findViewById(R.id.back_lay);
        firstText = view.findViewById(R.id.first_text);
        secondText = view.findViewById(R.id.second_text);
        thirdText = view.findViewById(R.id.third_text);
        etUserName = view.findViewById(R.id.et_name);
        etUserMobile = view.findViewById(R.id.et_mobile_number);
        etUserEmail = view.findViewById(R.id.et_email);
        userCCP = view.findViewById(R.id.ccp);
        ccpSeparator = view.findViewById(R.id.column_separate);
        btnSendOtp = view.findViewById(R.id.btn_send_otp);
        txotpHint = view.findViewById(R.id.otp_hint_txt);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Responses with any other tag are ignored. The progress dialog is closed before parsing,
        // so it closes even if the JSON is malformed.
        if (requestType.equals("requestOtp")) {
            MyProgressDialog.dismiss();
            JSONObject object = (JSONObject) response;
            try {
                // A false status ends here with no message and no navigation. A missing "status"
                // or "url" key throws and is caught below.
                if (object.getBoolean("status")) {
                    // Spaces in the returned URL are encoded as %20 before it is requested.
                    String url = object.getString("url").replaceAll(" ", "%20");
                    // A non-empty URL starts a second request tagged "sendsms". Neither callback
                    // here acts on that tag, so its result is not handled in this fragment.
                    if (!url.isEmpty()) {
                        new VolleyService(GetUserDetailsFragment.this).tokenBaseS(0, url, "sendsms", null);
                    } else {
                        String message = object.getString("message");
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                    // Navigation happens on every true status, whether the SMS URL was requested
                    // or only the server message was shown.
                    gotoUserVerificationFragment();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped when the fragment is detached, because the replacement goes through the hosting
     * activity.
     */
    private void gotoUserVerificationFragment() {
        if (getActivity() != null) {
            UserVerificationFragment userVerificationFragment = new UserVerificationFragment();
            Bundle bundle = new Bundle();
            // Built from the fields as they read when the response arrives. It goes into the
            // arguments under "user", which is the key UserVerificationFragment must read.
            Userdata.Details userdata = new Userdata.Details();
            userdata.setFirstname(etUserName.getText().toString().trim());
            userdata.setMobile(etUserMobile.getText().toString().trim());
            userdata.setCountry_name_code(userCCP.getSelectedCountryNameCode());
            userdata.setEmail(etUserEmail.getText().toString().trim());
            userdata.setCountry(userCCP.getSelectedCountryName());
            userdata.setCountryCode(userCCP.getSelectedCountryCodeWithPlus());
            bundle.putParcelable("user", userdata);
            userVerificationFragment.setArguments(bundle);
            ((NewSignUpActivity) getActivity()).replaceFragment(userVerificationFragment);
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // On a failed "requestOtp" request only the progress dialog is closed. No error message is
        // shown, and the user stays on this screen.
        if (requestType.equals("requestOtp")) {
            MyProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a "screen_view" analytics event with a fixed screen name and this class's simple
        // name each time the fragment resumes while attached.
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString("screen_name", "Signup User Details");
            params.putString("screen_class", GetUserDetailsFragment.class.getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("screen_view", params);
        }
    }
}
