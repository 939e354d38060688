/*
 * Shows a small menu of actions for one bill and routes each choice either to a MainActivity
 * fragment or to a fee reminder request. "View" and "Edit/Delete" are always offered. Remind and
 * mark-as-paid appear only for type 0, and refund only when the status is "Paid" or "Partly Paid".
 * Fragment options dismiss the dialog and pass the bill, the program name and usually prgMap in a
 * Bundle. The reminder asks for confirmation through DataLostPop, then POSTs through VolleyService
 * with this dialog as the IResult. Its outcome returns to notifySuccess or notifyError.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.EditNewInvoiceFrag;
import com.lorrelix.kriyoschool.fragments.MakeRefundFragment;
import com.lorrelix.kriyoschool.fragments.MarkAsPaidNewFrag;
import com.lorrelix.kriyoschool.fragments.ViewInvoiceFragment;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.BillingAndPayment;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click handler for every option row and the callback target for the reminder
 * request.
 */
public class BillOptionsDialog extends Dialog implements IResult, View.OnClickListener {

    private TextView edit, remind, markaspaid, view_item,refund;
    DataLostPop dataLostPop;
    BillingAndPayment billingAndPayment;
    Activity context;
    String programeName;
    /**
     * Value 0 enables the remind and mark-as-paid rows; any other value leaves them hidden.
     */
    private int type;
    /**
     * Separators shown and hidden together with the optional rows.
     */
    private View v3, v4,v5;
    private TextWithSingleButtonPopup feeTemplateDialog;
    private HashMap<String,String> prgMap;
    Shared sp;
    Userdata userdata;
    /**
     * Assigned only while reading a server error body, so it keeps its last value between errors.
     */
    int statuscode;
    Userdata.Details currentSchool;

    public BillOptionsDialog(Activity context, BillingAndPayment billingAndPayment, String programeName,int type, HashMap<String,String> prgMap) {
        super(context);
        this.context = context;
        this.billingAndPayment = billingAndPayment;
        this.programeName = programeName;
        this.type = type;
        this.prgMap = prgMap;
    }

    private static final String TAG = "FeeTagSelectDialog";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_option_layout);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Unlike a full-width dialog, this window wraps its content in both directions and stays
        // centred with a 0.7 dim.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount=0.7f;
        lp.flags  = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lp);
        init();
        // Loaded after init(), since only the reminder click uses the user token and current
        // school.
        sp = new Shared();
        userdata=sp.getuserData(context);
        currentSchool=sp.getCurrentSchool(context);
    }

    @Override
    public void show() {
        super.show();
    }


    public void init() {
        edit = findViewById(R.id.edit);
        view_item = findViewById(R.id.view_item);
        remind = findViewById(R.id.remind);
        markaspaid = findViewById(R.id.markaspaid);
        refund = findViewById(R.id.refund);
        v3 = findViewById(R.id.v3);
        v4 = findViewById(R.id.v4);
        v5 = findViewById(R.id.v5);
        // All optional rows start hidden; the checks below re-enable them, so setting visibility
        // here alone would not stick.
        remind.setVisibility(View.GONE);
        markaspaid.setVisibility(View.GONE);
        refund.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
        v4.setVisibility(View.GONE);
        v5.setVisibility(View.GONE);
        edit.setText("Edit/Delete");
        edit.setOnClickListener(this);
        view_item.setOnClickListener(this);

        if (type == 0){
            remind.setVisibility(View.VISIBLE);
            markaspaid.setVisibility(View.VISIBLE);
            v3.setVisibility(View.VISIBLE);
            v4.setVisibility(View.VISIBLE);
            remind.setOnClickListener(this);
            markaspaid.setOnClickListener(this);
        }

        if (billingAndPayment.getPaymentStatus().equals("Paid") || billingAndPayment.getPaymentStatus().equals("Partly Paid")){
            refund.setVisibility(View.VISIBLE);
            v5.setVisibility(View.VISIBLE);
            refund.setOnClickListener(this);
        }else {
            refund.setVisibility(View.GONE);
            v5.setVisibility(View.GONE);
        }

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        AppController.getInstance().setToast("Fee reminder sent for "+billingAndPayment.getChildname());
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if(error instanceof NoConnectionError) {
            if((MainActivity) context != null) {
                ((MainActivity) context).showSnack();
            }
        } else if (error instanceof NetworkError) {
            if((MainActivity) context != null) {
                ((MainActivity) context).showSnack();
            }
        } else if (error instanceof ServerError) {
            // If the body is not JSON or lacks "message", errorMsg stays null and no toast
            // appears.
            String errorMsg = null;
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                statuscode=error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                errorMsg = data.getString("message");

            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e1) {
            }
            if(context != null) {
                // A 498 status is handled before the message and leads to calAPILogout, so no
                // toast is shown in that case.
                if(statuscode==498){
                    ((MainActivity) context).calAPILogout(this); }
                else if (errorMsg != null) {
                    AppController.getInstance().setToast(errorMsg);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The request runs only after the user confirms in the popup and the activity reports a
        // network connection.
        if (v.getId() == R.id.remind) {
            dataLostPop = new DataLostPop(context, new DataLostPop.OnClick() {
                @Override
                public void onClickOk() {
                    dataLostPop.dismissDilog();
                    if (((MainActivity) context).haveNetworkConnection()) {
                        JSONObject object = new JSONObject();
                        try {
                            // The teacher id sent is the current school entry's _id, alongside its
                            // school id and the program name.
                            object.put("teacherid", currentSchool.get_id());
                            object.put("schoolid", currentSchool.getSchoolid());
                            object.put("programname", programeName);
                            // Dismissing first matters: dismiss() runs onStop, which closes
                            // MyProgressDialog, so showing the progress before this would hide it
                            // at once.
                            dismiss();
                            MyProgressDialog.show(context, R.string.wait_message);
                            // The URL path ends with the bill id and then the child id; the user's
                            // token is passed for authorisation.
                            new VolleyService(BillOptionsDialog.this).tokenBase(Request.Method.POST,
                                    "https://billing-api.example/Prod/api/Billing_Remind_In_Activities/"
                                            + billingAndPayment.get_id() + "/" + billingAndPayment.getChildid() , object, "remind",userdata.getToken()); }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ((MainActivity) context).showSnack();
                    }
                }

            }, true);
            dataLostPop.show();
            dataLostPop.setHeadeandMsg("Send Reminder", "Do you want to send a fee reminder", 0);
        } else if (v.getId() == R.id.markaspaid) {
            dismiss();
            MarkAsPaidNewFrag markAsPaidNewFrag = new MarkAsPaidNewFrag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("billDetails", billingAndPayment);
            bundle.putString("programename", programeName);
            bundle.putSerializable("prgMap",prgMap);
            markAsPaidNewFrag.setArguments(bundle);

            ((MainActivity) context).replaceFragment(markAsPaidNewFrag);

        } else if (v.getId() == R.id.edit) {
            dismiss();

            // A bill with a tax or pretax value other than "0" that is not fully paid cannot be
            // edited here. For example, tax "5" with status "Unpaid" shows the popup, while tax
            // "0", pretax null, or status "Paid" opens the editor.
            if (((billingAndPayment.getTax() != null && !billingAndPayment.getTax().equals("0")) || (billingAndPayment.getPretaxAmount() != null &&
                    !billingAndPayment.getPretaxAmount().equals("0"))) && !billingAndPayment.getPaymentStatus().equals("Paid")) {
                showAlertPopup();
            }
            else{
                EditNewInvoiceFrag editNewInvoice = new EditNewInvoiceFrag();
                Bundle bundle = new Bundle();
                bundle.putParcelable("billDetails", billingAndPayment);
                bundle.putString("program", programeName);
                bundle.putSerializable("prgMap",prgMap);
                editNewInvoice.setArguments(bundle);
                ((MainActivity) context).replaceFragment(editNewInvoice);
            }

        } else if (v.getId() == R.id.view_item) {
            dismiss();
            ViewInvoiceFragment viewInvoice = new ViewInvoiceFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("billDetails", billingAndPayment);
            bundle.putString("program", programeName);
            bundle.putSerializable("prgMap",prgMap);
            viewInvoice.setArguments(bundle);
            ((MainActivity) context).replaceFragment(viewInvoice);
        }
        else if (v.getId() == R.id.refund) {
            dismiss();
            MakeRefundFragment makeRefundFragment = new MakeRefundFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("billDetails", billingAndPayment);
            bundle.putString("programename", programeName);
            makeRefundFragment.setArguments(bundle);

            ((MainActivity) context).replaceFragment(makeRefundFragment);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyProgressDialog.dismiss();

    }

    /**
     * Shows an informational, non-cancellable popup whose button adds no action; it is not shown
     * once the activity is finishing.
     */
    private void showAlertPopup(){
        if (context != null) {

            feeTemplateDialog = new TextWithSingleButtonPopup(context, "This fee template has a tax component in it. You can edit it from the web login of Kriyo app at https://school-portal.example" , new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {
                }
            });
            feeTemplateDialog.setCanceledOnTouchOutside(false);
            feeTemplateDialog.setCancelable(false);
            if (context != null && !context.isFinishing()) {
                if (feeTemplateDialog != null && !feeTemplateDialog.isShowing()) {
                    feeTemplateDialog.show();
                }
            }
        }
    }
}
