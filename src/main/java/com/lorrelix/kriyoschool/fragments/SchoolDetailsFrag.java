/*
 * Runs inside NewSignUpActivity and reads the "user" and optional "school" parcelables from its
 * arguments. It prefills the form from the listed school and checks the required fields before
 * building the request. The body holds one school and one staff object and is posted with
 * VolleyService.Login under the tag "signUp". On a true status, the password from the reply is
 * written onto the same user object. That user and the new school's id then go to
 * KriyoWelcomeScreen through the activity's replaceFragment. Errors show the snack for network
 * failures or toast the server's message.
 */
package com.lorrelix.kriyoschool.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.NewSignUpActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SignUpSchoolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.CircularTextView;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last sign-up step: the new school's details. Registers the school with the verified user as its
 * admin (NewSignUp), then opens the welcome screen, which signs in with the credentials the reply
 * gives. A "school" argument (a Listing school chosen on the previous screen) fills the form and is
 * registered under its own id.
 */
public class SchoolDetailsFrag extends Fragment implements IResult {

    private LinearLayout backLay;
    private CircularTextView firstText, secondText, thirdText;
    private EditText etSchoolName, etLocality, etCity, etAddress, etState, etZipcode;
    private Button btnRegister;
    /**
     * Comes from the arguments. notifySuccess sets the password from the reply on this same object
     * before passing it on.
     */
    private Userdata.Details user;
    /**
     * Null when no listed school was chosen. In that case signUp sends no "_id" or "schoolType".
     */
    private SignUpSchoolModel listedSchool;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are required here, because "user" is read from them with no null check.
        Bundle bundle = getArguments();
        user = bundle.getParcelable("user");
        listedSchool = bundle.getParcelable("school");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_school_details_frag, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // Step three of three is the current one.
        firstText.setSolidColor(getActivity().getResources().getColor(R.color.new_ash_color));
        firstText.setStrokeColor(getActivity().getResources().getColor(R.color.new_ash_color));
        firstText.setTextColor(Color.WHITE);
        secondText.setSolidColor(getActivity().getResources().getColor(R.color.new_ash_color));
        secondText.setStrokeColor(getActivity().getResources().getColor(R.color.new_ash_color));
        secondText.setTextColor(Color.WHITE);
        // The current step is drawn in blue and the earlier steps in ash.
        thirdText.setSolidColor(getActivity().getResources().getColor(R.color.home_blue_color));
        thirdText.setStrokeColor(getActivity().getResources().getColor(R.color.home_blue_color));
        thirdText.setTextColor(Color.WHITE);

        // The form is prefilled only on first creation, so text the user typed and restored with
        // the view state is not overwritten.
        if (listedSchool != null && savedInstanceState == null) {
            etSchoolName.setText(listedSchool.getSchoolname());
            etLocality.setText(listedSchool.getLocality());
            etCity.setText(listedSchool.getCity());
            etAddress.setText(listedSchool.getAddress());
            etState.setText(listedSchool.getState());
            etZipcode.setText(listedSchool.getZipcode());
        }

        // Going back is handed to the host activity's safelyPopUpTransact with null.
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSignUpActivity) getActivity()).safelyPopUpTransact(null);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSignUpActivity) getActivity()).hideKeyboard(getActivity());
                // Only the name, locality and city are required, and they are checked in that
                // order with only the first empty one reported. Because of trim, a field holding
                // only "  " counts as empty.
                if (etSchoolName.getText().toString().trim().length() == 0) {
                    AppController.getInstance().setToast("Enter School Name");
                } else if (etLocality.getText().toString().trim().length() == 0) {
                    AppController.getInstance().setToast("Enter Locality");
                } else if (etCity.getText().toString().trim().length() == 0) {
                    AppController.getInstance().setToast("Enter City");
                } else {
                    signUp();
                }
            }
        });
    }

    private void signUp() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray school = new JSONArray();
            JSONObject schoolObj = new JSONObject();
            if (listedSchool != null) {
                // A listed school sends its own id and type so that it is registered under that
                // id.
                schoolObj.put("_id", listedSchool.get_id());
                schoolObj.put("schoolType", listedSchool.getSchoolType());
            }
            schoolObj.put("schoolname", etSchoolName.getText().toString().trim());
            schoolObj.put("locality", etLocality.getText().toString().trim());
            schoolObj.put("city", etCity.getText().toString().trim());
            schoolObj.put("address", etAddress.getText().toString().trim());
            schoolObj.put("state", etState.getText().toString().trim());
            schoolObj.put("zipcode", etZipcode.getText().toString().trim());
            // The country is taken from the user, because the form has no country field.
            schoolObj.put("country", user.getCountry());
            schoolObj.put("channel", "KriyoSchool-Android");
            // The school and the staff member each go into a one-element array.
            school.put(schoolObj);

            JSONArray staff = new JSONArray();
            JSONObject staffObj = new JSONObject();
            // The verified user is sent as the school's staff member.
            staffObj.put("firstname", user.getFirstname());
            staffObj.put("mobile", user.getMobile());
            staffObj.put("countryCode", user.getCountryCode());
            staffObj.put("country_name_code", user.getCountry_name_code());
            staffObj.put("email", user.getEmail());
            staff.put(staffObj);

            jsonObject.put("school", school);
            jsonObject.put("staff", staff);

            // The body is built first. When offline, only the snack is shown and nothing is sent.
            if (((NewSignUpActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // Login takes no token argument. The tag "signUp" is the only one notifySuccess
                // handles.
                new VolleyService(this).Login(Request.Method.POST, "https://signup-api.example/Prod/api/NewSignUp", jsonObject, "signUp");
            } else {
                ((NewSignUpActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        backLay = view.findViewById(R.id.back_lay);
        firstText = view.findViewById(R.id.first_text);
        secondText = view.findViewById(R.id.second_text);
        thirdText = view.findViewById(R.id.third_text);
        etSchoolName = view.findViewById(R.id.et_school_name_val);
        etLocality = view.findViewById(R.id.et_locality_val);
        etCity = view.findViewById(R.id.et_city_val);
        etAddress = view.findViewById(R.id.et_address_val);
        etState = view.findViewById(R.id.et_state_val);
        etZipcode = view.findViewById(R.id.et_zipcode_val);
        btnRegister = view.findViewById(R.id.btn_register);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("signUp")) {
            // The dialog is closed only for the "signUp" tag. Any other tag is ignored.
            MyProgressDialog.dismiss();
            JSONObject object = (JSONObject) response;
            try {
                // A false status or a detached activity leaves the user on this screen with
                // nothing more done.
                if (object.getBoolean("status") && getActivity() != null) {
                    JSONObject details = object.getJSONObject("details");
                    // The password from the reply is stored on the user object so that the next
                    // screen receives it with the rest of the user.
                    user.setPassword(details.getString("password"));
                    KriyoWelcomeScreen welcomeScreen = new KriyoWelcomeScreen();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("user", user);
                    // The new school's id from the reply goes to the welcome screen under
                    // "addedSchoolID".
                    bundle.putString("addedSchoolID", details.getString("schoolid"));
                    welcomeScreen.setArguments(bundle);
                    ((NewSignUpActivity) getActivity()).replaceFragment(welcomeScreen);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Errors that are neither network nor server errors only close the dialog.
        if (error instanceof NetworkError) {
            if (getActivity() != null) ((NewSignUpActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The body is decoded as UTF-8 JSON. A body with no "message" field only logs the
                // exception, so no toast appears.
                JSONObject errorObj = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                AppController.getInstance().setToast(errorObj.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
