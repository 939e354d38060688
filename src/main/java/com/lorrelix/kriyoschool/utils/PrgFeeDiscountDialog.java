/*
 * Shows a centered dialog for editing one program's fee entry for a student: the fee amount, its
 * billing period, and a discount given either as a percentage or as a flat amount. The widget
 * listeners keep the fields fee, offer and discountUnits in step with the copied model, and each
 * change ends in calNetFee, which recomputes the net fee shown on screen and stored on the copy.
 * Save checks the numbers, and calApi then sends the student's whole fee list with this entry
 * replaced. The reply arrives through IResult, and on success the copy goes to the listener. The
 * activity must be a MainActivity, because the dialog casts it for network checks, messages and
 * logout.
 */
package com.lorrelix.kriyoschool.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.onTemplateChangeListener;
import com.lorrelix.kriyoschool.models.ChildDiscountModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NonConstantResourceId")
public class PrgFeeDiscountDialog extends Dialog implements
        IResult {
    /**
     * Cast to MainActivity for connectivity checks, snackbars and logout, so the dialog must be
     * opened from one.
     */
    private Activity context;
    private Button save;
    private Button cancel;
    /**
     * Live values behind the form: fee and netfee are whole amounts, and offer is the percent or
     * flat discount as typed.
     */
    long fee = 0;
    long netfee = 0;
    float offer = 0f;
    private TextView programName;
    private Userdata userdata;
    private Userdata.Details currentUser;
    private Shared sp;
    private String stuId;
    private TextInputEditText prgFeeVal, discountVal;
    private TextView discountedFee, percentText, inrText;
    private Spinner spinner;
    /**
     * Default billing period when the model has none; any period the code does not recognise
     * selects the first spinner entry.
     */
    String feeUnits = "/yr";
    // "0" = percentage discount, "1" = flat amount discount
    String discountUnits = "0";
    private SwitchMaterial discountUnitsSwitch;
    /**
     * The student's full fee list, which calApi reads to build the request; this dialog does not
     * modify it.
     */
    private ArrayList<ChildDiscountModel.Fee> feeDetails;
    private ChildDiscountModel.Fee feeModel;
    /**
     * Receives the edited copy after a successful save.
     */
    private onTemplateChangeListener onTemplateChangeListener;
    private int position;

    /**
     * The listeners write to a copy of feeModel, so a cancelled dialog leaves the list's entry as it
     * was; the copy replaces that entry in the request and is handed back on success.
     */
    public PrgFeeDiscountDialog(Activity activity, ChildDiscountModel.Fee feeModel, int position, ArrayList<ChildDiscountModel.Fee> feeDetails, String stuId, onTemplateChangeListener onTemplateChangeListener) {
        super(activity);
        this.context = activity;
        this.feeModel = new Gson().fromJson(new Gson().toJson(feeModel), ChildDiscountModel.Fee.class);
        this.onTemplateChangeListener = onTemplateChangeListener;
        this.feeDetails = feeDetails;
        this.stuId = stuId;
        sp = new Shared();
        // The school and user data come from Shared; calApi uses the school id, the first name and
        // the token from them.
        this.currentUser = sp.getCurrentSchool(activity);
        this.userdata = sp.getuserData(activity);
        this.position = position;
    }

    /**
     * Sets the layout, sizes the window to full width with wrapped height, and dims what is behind
     * it; init runs last because findViewById needs the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prg_fee_details_edit_dialog_lay);

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.getAttributes().windowAnimations = R.style.DialogTheme;
        wlp.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f;
        // Assigning replaces the window's flags with FLAG_DIM_BEHIND alone, which makes the 0.7
        // dimAmount take effect.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lp);
        init();
    }

    /**
     * Wires the widgets, loads the copy's values into them, then adds the text watchers. The
     * watchers come after setText, so the initial fill does not trigger them, which is why
     * calNetFee is called once by hand.
     */
    private void init() {
        programName = findViewById(R.id.prg_header);
        prgFeeVal = findViewById(R.id.prg_fee_et);
        discountVal = findViewById(R.id.discount_et);
        discountedFee = findViewById(R.id.discounted_fee_tx);
        spinner = findViewById(R.id.spinner);
        discountUnitsSwitch = findViewById(R.id.switch1);
        cancel = findViewById(R.id.buttonexit);
        save = findViewById(R.id.buttonok);
        inrText = findViewById(R.id.inr);
        percentText = findViewById(R.id.percent);

        final ArrayAdapter<CharSequence> adapterListOptions = ArrayAdapter.createFromResource(context,
                R.array.string_array, R.layout.spinner_item_top);
        // Specify the layout to use when the list of choices appears
        adapterListOptions.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(adapterListOptions);
        // The callback fires after the setSelection below and on each user pick. It writes the
        // chosen label from the string array into the copy's feeUnits, so that label, not the
        // original string, is what gets saved.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                feeModel.setFeeUnits(adapterListOptions.getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Checked means percentage ("0") and highlights the percent label; unchecked means flat
        // amount ("1") and highlights the currency label; either way the net fee is recomputed.
        discountUnitsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                percentText.setTextColor(context.getResources().getColor(R.color.home_pink_color));
                inrText.setTextColor(context.getResources().getColor(R.color.black));
                feeModel.setDiscountUnits("0");
                discountUnits = "0";
            } else {
                inrText.setTextColor(context.getResources().getColor(R.color.home_pink_color));
                percentText.setTextColor(context.getResources().getColor(R.color.black));
                feeModel.setDiscountUnits("1");
                discountUnits = "1";
            }
            calNetFee();
        });

        if (feeModel != null) {
            programName.setText(feeModel.getProgramname());
            if (feeModel.getActualFee() != null) {
                // A null fee or discount keeps the field's starting value of 0.
                fee = Long.parseLong(feeModel.getActualFee());
            }
            if (feeModel.getFeeUnits() != null) {
                feeUnits = feeModel.getFeeUnits();
            }
            if (feeModel.getDiscount() != null) {
                offer = Float.parseFloat(feeModel.getDiscount());
            }
            if (feeModel.getDiscountUnits() != null) {
                discountUnits = feeModel.getDiscountUnits();
            }
            prgFeeVal.setText(String.valueOf(fee));
            discountVal.setText(String.valueOf(offer));
            calNetFee();
            // Periods compare ignoring case: /Month picks entry 1, /Week entry 2, and anything
            // else entry 0.
            if (feeUnits.equalsIgnoreCase("/Month")) {
                spinner.setSelection(1);
            } else if (feeUnits.equalsIgnoreCase("/Week")) {
                spinner.setSelection(2);
            } else {
                spinner.setSelection(0);
            }
            // Colors are set directly because setChecked fires the listener only when the state
            // actually changes, so a switch already in the wanted state would otherwise keep its
            // old colors.
            if (discountUnits.equals("0")) {
                inrText.setTextColor(context.getResources().getColor(R.color.black));
                percentText.setTextColor(context.getResources().getColor(R.color.home_pink_color));
                discountUnitsSwitch.setChecked(true);
            } else {
                inrText.setTextColor(context.getResources().getColor(R.color.home_pink_color));
                percentText.setTextColor(context.getResources().getColor(R.color.black));
                discountUnitsSwitch.setChecked(false);
            }
        }

        cancel.setOnClickListener(view -> {
            dismiss();
        });

        save.setOnClickListener(view -> {
            // The net fee exceeds the fee only when the discount is negative. The second check
            // keeps a percentage at 100 or below and a flat discount at the fee or below.
            if (fee < netfee) {
                AppController.getInstance().setToast("Actual fee must be greater than discounted fee ");
                return;
            }
            // Example: fee 500 with a flat discount of 600 gives netfee -100, which passes the
            // first check but fails here since 500 < 600; a 20 percent discount on 500 gives 400
            // and passes both.
            if (discountUnits.equals("0") ? offer > 100F : fee < offer) {
                AppController.getInstance().setToast("Actual fee must be greater than discount");
                return;
            }
            // A failed check only shows a toast; after passing, the dialog stays open until the
            // request succeeds.
            calApi();
        });

        prgFeeVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field counts as 0, and every edit updates both the copy and the net
                // fee.
                if (editable.length() > 0) {
                    fee = Long.parseLong(editable.toString());
                } else if (editable.length() == 0) {
                    fee = 0;
                }
                feeModel.setActualFee(String.valueOf(fee));
                calNetFee();
            }
        });


        discountVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Text that is not a number, such as a lone ".", counts as 0; the copy then stores
                // the float's text form, so 10 becomes "10.0".
                if (editable.length() > 0) {
                    try {

                        offer = Float.parseFloat(editable.toString());

                    } catch (NumberFormatException e) {
                        offer = 0F;
                    }
                } else if (editable.length() == 0) {
                    offer = 0F;
                }
                feeModel.setDiscount(String.valueOf(offer));
                calNetFee();
            }
        });

    }

    /**
     * Builds a body with an updated block, holding the current user's first name and the time in
     * epoch milliseconds, and a Fee array. It then sends the body with the user's token to an
     * address built from the school id and stuId.
     */
    private void calApi() {
        JSONObject params = new JSONObject();
        try {
            JSONObject updated = new JSONObject();
            updated.put("updatedBy", currentUser.getFirstname());
            updated.put("updatedTime", new Date().getTime());

            params.put("updated", updated);
            JSONArray Fee = new JSONArray();
            // The entry with the same program id is replaced by the edited model. Entries whose
            // actual fee is null or "0", or whose net fee is null, are left out of the request; a
            // net fee of "0" (a full discount) is sent.
            for (int i = 0; i < feeDetails.size(); i++) {
                ChildDiscountModel.Fee fee1 = feeDetails.get(i);
                // Matching is by program id alone, so the copy replaces every list entry that
                // shares its id.
                if (fee1.getProgramid().equals(feeModel.getProgramid()))
                    fee1 = feeModel;
                if (fee1.getActualFee() != null &&
                        !fee1.getActualFee().equals("0") && fee1.getNetFee() != null) {

                    JSONObject feeJsonObj = new JSONObject();
                    feeJsonObj.put("programname", fee1.getProgramname());
                    feeJsonObj.put("actualFee", fee1.getActualFee());
                    feeJsonObj.put("feeUnits", fee1.getFeeUnits());
                    feeJsonObj.put("discount", fee1.getDiscount());
                    feeJsonObj.put("discountUnits", fee1.getDiscountUnits());
                    feeJsonObj.put("netFee", fee1.getNetFee());
                    feeJsonObj.put("_id", fee1.get_id());
                    Fee.put(feeJsonObj);
                }
            }

            params.put("Fee", Fee);

            // Offline, nothing is sent and a snackbar is shown, and the dialog stays open so the
            // user can try again.
            if (((MainActivity) context).haveNetworkConnection()) {
                MyProgressDialog.show(((MainActivity) context).getParent(), R.string.wait_message);
                // This dialog receives the outcome through notifySuccess or notifyError, and both
                // of them dismiss the progress dialog shown above.
                IResult iResult = this;
                VolleyService mVolleyService = new VolleyService(iResult);

                mVolleyService.tokenBase(2, "https://api.school.example/Prod/api/UpdateChild_FeeDetails/" + currentUser.getSchoolid() + "/" + stuId, params, "105", userdata.getToken());
            } else {
                ((MainActivity) context).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a percentage, the deduction fee*offer/100 is rounded up before it is subtracted: fee 999
     * at 10 gives 99.9, rounded to 100, so the net is 899. For a flat amount, fee minus offer is
     * rounded up: 1000 minus 250.5 is 749.5, so the net is 750. Any other unit code leaves the fee
     * unchanged.
     */
    private void calNetFee() {
        switch (discountUnits) {
            case "0":
                float ded = fee * offer / 100F;

                netfee = fee - (long) Math.ceil(ded);
                break;
            case "1":
                netfee = (long) (Math.ceil(fee - offer));
                break;
            default:
                netfee = fee;
                break;
        }
        discountedFee.setText(String.valueOf(netfee));
        // Storing netFee on the copy lets calApi include this entry, since it skips entries with a
        // null net fee.
        feeModel.setNetFee(String.valueOf(netfee));
    }

    /**
     * Closes both dialogs, confirms with a toast, and hands the edited copy to the listener.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        dismiss();
        MyProgressDialog.dismiss();
        AppController.getInstance().setToast("Fee details updated");
        onTemplateChangeListener.SelectedTemplate(feeModel);
    }

    /**
     * Errors leave the dialog open. A network error shows the connectivity snackbar. For a server
     * error the body is parsed as JSON and its message read first, so a body without a message key
     * ends in the catch with nothing shown, even for status 498. With a message, 498 starts logout
     * through MainActivity and any other status shows the message as a toast. Other error types
     * only close the progress dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (context != null) {
                ((MainActivity) context).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String resObject = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int errorcode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(resObject);
                String msg = jsonObject.getString("message");
                if (errorcode == 498) {
                    if (context != null) {
                        ((MainActivity) context).calAPILogout(this);
                    }
                } else if (msg != null) {
                    AppController.getInstance().setToast(msg);
                }
            } catch (JSONException ignored) {
            }
        }

    }
}
