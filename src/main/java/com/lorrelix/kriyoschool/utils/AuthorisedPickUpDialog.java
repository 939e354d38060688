/*
 * Shows a dialog for editing one authorised pickup person: name, photo, country code and mobile
 * number, all held in a single AuthorisedPickUpModel. The model is edited in place. Text watchers
 * and the country listener write each change into it as the user types, so no separate read step
 * is needed on save. onCreate sets up the window and calls init() to bind the views. It then fills
 * those views from any values the model already has. Save validates the model, closes the dialog
 * and passes the same object to AuthorisedPickupChangeListener. Photo picking is handed off
 * through OnCamViewClicked, and the caller returns the chosen image through updatePic.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.interfaces.AuthorisedPickupChangeListener;
import com.lorrelix.kriyoschool.models.AuthorisedPickUpModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

public class AuthorisedPickUpDialog extends Dialog {

    /**
     * Kept as an Activity so it can be cast to MainActivity for setEditTextMaxLength and passed to
     * Shared to read the current school.
     */
    private Activity context;
    private EditText name;
    private ImageView pic;
    private Button btnSave;
    private Button btnCancel;
    private LinearLayout picSelLay;
    private CountryCodePicker ccp;
    private EditText etMobile;
    /**
     * The same instance the listeners mutate and the one delivered to the listener on save, so the
     * caller sees every edit.
     */
    private AuthorisedPickUpModel authorisedPickUpModel;

    private AuthorisedPickupChangeListener listener;
    /**
     * Only stores references; views do not exist until onCreate runs on the first show().
     */
    public AuthorisedPickUpDialog(Activity context, AuthorisedPickUpModel authorisedPickUpModel, AuthorisedPickupChangeListener listener) {
        super(context);

        this.context = context;
        this.authorisedPickUpModel = authorisedPickUpModel;
        this.listener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.child_auth_pickup_dialog_lay);

        Window window = this.getWindow();
        // The transparent background lets the layout's own shape show; the dialog is full width,
        // wraps its height and dims what is behind it by 0.7.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.getAttributes().windowAnimations = R.style.DialogTheme;
        wlp.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f;
        // Plain assignment, so FLAG_DIM_BEHIND becomes the only window flag in these attributes.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);

        // Must run before the prefill below, which writes into the views that init() looks up.
        init();

        if(authorisedPickUpModel != null) {
            if(authorisedPickUpModel.getName() != null) {
                name.setText(authorisedPickUpModel.getName());
            }
            // A native picture takes precedence over the stored pic; with neither, the layout's
            // default image stays.
            if(authorisedPickUpModel.getNativePic() != null) {
                AppController.getInstance().setImageCircle(authorisedPickUpModel.getNativePic(), R.drawable.staff_profile_image, pic, 95, 95);
            } else if(authorisedPickUpModel.getPic() != null){
                AppController.getInstance().setImageCircle(authorisedPickUpModel.getPic(), R.drawable.staff_profile_image, pic, 95, 95);
            }
            if(authorisedPickUpModel.getCountry_name_code() != null) {
                ccp.setCountryForNameCode(authorisedPickUpModel.getCountry_name_code());
            }else {
                authorisedPickUpModel.setCountry_name_code(ccp.getSelectedCountryNameCode());
                authorisedPickUpModel.setCountryCode(ccp.getSelectedCountryCodeWithPlus());
            }
            if(authorisedPickUpModel.getMobile() != null) {
                etMobile.setText(authorisedPickUpModel.getMobile());
            }
        }
    }

    private void init(){

        pic = findViewById(R.id.imgPic);
        name = findViewById(R.id.name_et);
        picSelLay = findViewById(R.id.pic_sel_lay);
        ccp = findViewById(R.id.ccp);
        etMobile = findViewById(R.id.mobile_et);

        btnCancel = findViewById(R.id.buttonexit);
        btnSave = findViewById(R.id.buttonok);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input clears the name to null, which makes save show "Enter
                // First Name"; non-blank input is stored untrimmed.
                if (s.toString().trim().length() > 0){
                    authorisedPickUpModel.setName(String.valueOf(s));
                } else {
                    authorisedPickUpModel.setName(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Keeps the model's country fields in step with the picker and caps the mobile length:
        // "IN" or "US" allow 10 characters, any other code allows 12.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                authorisedPickUpModel.setCountry_name_code(ccp.getSelectedCountryNameCode());
                authorisedPickUpModel.setCountryCode(ccp.getSelectedCountryCodeWithPlus());
                if (ccp.getSelectedCountryNameCode().equals("IN")) {
                    ((MainActivity) context).setEditTextMaxLength(etMobile, 10);
                } else if (ccp.getSelectedCountryNameCode().equals("US")) {
                    ((MainActivity) context).setEditTextMaxLength(etMobile, 10);
                } else {
                    ((MainActivity) context).setEditTextMaxLength(etMobile, 12);
                }
            }
        });

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The country picker is visible only while a mobile number is entered; clearing
                // the field also nulls the model's mobile.
                if (s.toString().trim().length() > 0){
                    authorisedPickUpModel.setMobile(String.valueOf(s));
                    ccp.setVisibility(View.VISIBLE);
                } else {
                    authorisedPickUpModel.setMobile(null);
                    ccp.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Checks run in order: picture, then name, then phone. A missing mobile skips the phone
        // check. Codes other than "IN"/"US" accept any length. For example, code "US" with
        // "0123456789" has length 10 but starts with 0, so it is rejected.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read only to choose the error wording: a school country of "India" gets "Mobile
                // Number", any other gets "Phone Number".
                Userdata.Details currentSchool = new Shared().getCurrentSchool(context);

                if (authorisedPickUpModel.getPic() == null && authorisedPickUpModel.getNativePic() == null) {

                    AppController.getInstance().setToast("Select pic");

                }else {

                    if (authorisedPickUpModel.getName() != null) {
                        if (authorisedPickUpModel.getMobile() != null) {
                            if (authorisedPickUpModel.getCountry_name_code().equals("IN") || authorisedPickUpModel.getCountry_name_code().equals("US")) {
                                // Validates the trimmed field text rather than the model's
                                // untrimmed copy, so surrounding spaces do not change the length.
                                if (etMobile.getText().toString().trim().length() == 10 && !etMobile.getText().toString().trim().startsWith("0")) {

                                    // The dialog is closed before the listener runs, so the
                                    // listener works with a dismissed dialog.
                                    dismiss();
                                    listener.OnAuthorisedPickupChange(authorisedPickUpModel);

                                } else {
                                    if (currentSchool.getSchoolCountry().equals("India")){
                                        AppController.getInstance().setToast("Enter a valid Mobile Number");

                                    }else{
                                        AppController.getInstance().setToast("Enter a valid Phone Number");

                                    }
                                }
                            }else {

                                dismiss();
                                listener.OnAuthorisedPickupChange(authorisedPickUpModel);

                            }
                        } else {

                            dismiss();
                            listener.OnAuthorisedPickupChange(authorisedPickUpModel);

                        }
                    } else {

                        AppController.getInstance().setToast("Enter First Name");

                    }
                }
            }
        });

        picSelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo selection is delegated entirely to the listener, which receives the
                // current model.
                if (context != null) {
                    listener.OnCamViewClicked(authorisedPickUpModel);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Closes the dialog, adopts the caller's model as the one later edits write to, and draws its
     * native picture into the image view.
     */
    public void updatePic(AuthorisedPickUpModel selectedPickupModel){

        dismiss();

        this.authorisedPickUpModel = selectedPickupModel;

        AppController.getInstance().setImageCircle(authorisedPickUpModel.getNativePic(), R.drawable.staff_profile_image, pic, 95, 95);

    }

}
