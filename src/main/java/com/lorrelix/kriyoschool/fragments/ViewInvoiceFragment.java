/*
 * Shows one fee bill and lets staff act on its current payment: approve or reject it, confirm a
 * cheque as encashed, mark it paid, edit it, view its taxes or payment history, download a
 * receipt, or send a fee reminder. onCreate reads the bill from the arguments and chooses
 * currentBillObject, which is either the last payment tracker after sorting or a tracker built
 * from the bill's own fields. onViewCreated requests the staff list, binds the views, fills them
 * through setDataToView and wires the buttons, so views must be bound before any data is written.
 * Approve, reject, remind and staff-list calls go through VolleyService with a string tag, and
 * replies come back to notifySuccess or notifyError, which branch on that tag. billModel,
 * currentBillObject, userdata and currentUser are shared by nearly every method, and every dialog
 * the fragment opens is closed again in onDestroyView.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.BillingAndPayment;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DataLostPop;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that it can be passed to VolleyService as the receiver of every request's
 * success or error callback.
 */
public class ViewInvoiceFragment extends Fragment implements IResult {
    /**
     * Bill received under the "billDetails" argument; its paymentStatus picks the toolbar title,
     * the status badge colours, the menu items and whether the edit button shows.
     */
    private BillingAndPayment billModel;
    private Userdata userdata;
    /**
     * Text views bound in initView and filled in setDataToView; several of them, such as the
     * collected-by and receipt values, are shown or hidden depending on the payment status.
     */
    private TextView txUpdatedDt, txDtHeader, txFeeDtHeader, txBillStatus, txChildName, txPrgName, txBillID, txPayGateWay
            , txFeeTypeVal, txFeeTotalVal, txDueDateVal, txFeeAmtPaidVal, txFeeAmtDueHeader,
            txFeeAmtDueVal, txModeOfPaymentVal, txRefNoVal, txPaidByVal, txDateOfPaymentVal, txCollectedByHeader,
            txCollectedByVal, txReceiptNoHeader, txReceiptNoVal, txreasonVal, txReasonHeader;
    /**
     * Containers whose visibility setDataToView switches per status, for example the payment
     * section hidden for "Due" and the tax link shown only for taxed bills.
     */
    private LinearLayout updateDtLay, bottomLay, doubelBtnLay, rejReasonLay, viewHistoryLay, feeBreakUpsLay
            , paymentDtLay, headerLay, valuesLay, collectedByValLay, receiptNoValLay,viewTaxesLay;
    private Button btnSingle;
    private Userdata.Details currentUser;
    /**
     * Program name from the "program" argument; it is displayed, forwarded to the edit and
     * mark-as-paid screens, and sent as "programname" in the reminder request.
     */
    public String stPrgName;
    private AppCompatButton btnDual1, btnDual2;
    private View sep2;
    private FloatingActionButton editFab;
    private SelectItemsDialog collectedByOptiosnDilaog;
    /**
     * Filled by the "staffList" reply and sorted without regard to case; the same list object is
     * handed to the collected-by picker, so it is empty until that reply arrives.
     */
    private ArrayList<String> staffList = new ArrayList<>();
    private TextInputEditText etCollectedBy, etReceiptNo;
    /**
     * Program map copied from the optional "prgMap" argument and passed on unchanged to the edit
     * and mark-as-paid screens.
     */
    private HashMap<String, String> prgMap = new HashMap<>();
    private TextInputLayout collectedByInputlay, receiptNoInputLay;
    /**
     * The payment whose mode, payer, date and status fill the payment section; its status decides
     * the action buttons and whether approval sends the clearance or the plain status string.
     */
    private BillingAndPayment.PaymentsTracker currentBillObject;
    private DataLostPop dataLostPop;
    private TextWithSingleButtonPopup feeTemplateDialog;
    private Dialog downloadPopup,reasonPopup;
    /**
     * Starts true and is cleared in onViewCreated when the bill has a nonzero tax or pretax
     * amount; false shows the taxes link and limits editing to bills already marked "Paid".
     */
    boolean isEdit = true;

    /**
     * Turns on the options menu so that onPrepareOptionsMenu runs, then derives all bill state
     * from the arguments; nothing is set when there are no arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Shared shared = new Shared();
        if (getArguments() != null) {
            // The calls that follow read billModel directly, so a "billDetails" Parcelable must
            // always come with the arguments.
            billModel = getArguments().getParcelable("billDetails");
            stPrgName = getArguments().getString("program");
            if (getArguments().containsKey("prgMap")) {
                // putAll copies the entries into this fragment's own map, which is later passed on
                // under the same key.
                prgMap.putAll((HashMap<String, String>) getArguments().getSerializable("prgMap"));
            }
            if (billModel.getPaymentsTrackers() != null && !billModel.getPaymentsTrackers().isEmpty()) {
                // Trackers are sorted only when every one of them has an update time
                boolean flag = false;
                for (int i = 0; i < billModel.getPaymentsTrackers().size(); i++) {
                    if (billModel.getPaymentsTrackers().get(i).getPaymentUpdatedTime() != null) {
                        continue;
                    } else {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    if (billModel.getPaymentsTrackers().size() > 1) {
                        // Sorts the bill's own tracker list in place, so the history screen later
                        // receives the trackers in this order as well.
                        Collections.sort(billModel.getPaymentsTrackers(), new CustomComparator());
                    }
                }
                // After the sort this is the tracker with the greatest update-time string; when
                // the sort was skipped it is simply the last tracker in the list as received.
                currentBillObject = billModel.getPaymentsTrackers().get(billModel.getPaymentsTrackers().size() - 1);

            } else {
                // With no trackers, a single tracker is built from the bill-level fields so the
                // rest of the code reads payment data from one shape only.
                currentBillObject = new BillingAndPayment.PaymentsTracker();
                currentBillObject.setSchool_receiptno(billModel.getSchool_receiptno());
                currentBillObject.setPaid_By_Relation(billModel.getPaid_By_Relation());
                currentBillObject.setPaid_By_Name(billModel.getPaid_By_Name());
                currentBillObject.setReferenceNumber(billModel.getReferenceNumber());
                currentBillObject.setPaymentDate(billModel.getPaymentDate());
                // Takes the time of the first "updated" entry, or null when that list is absent or
                // empty.
                currentBillObject.setPaymentUpdatedTime(billModel.getUpdated() != null && !billModel.getUpdated().isEmpty() ? billModel.getUpdated().get(0).getUpdatedTime() : null);
                currentBillObject.setPaymentStatus(billModel.getPaymentStatus());
                currentBillObject.setPaid_Amount(billModel.getPaid_Amount());
                currentBillObject.setMode_Of_Payment(billModel.getMode_Of_Payment());
                currentBillObject.setCollectedBy(billModel.getCollectedBy());
            }
            // userdata supplies the token sent with every request; currentUser supplies the
            // currency, the first name written into the update history, and the ids for the
            // reminder.
            userdata = shared.getuserData(getActivity());
            currentUser = shared.getCurrentSchool(getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_invoice_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Locks portrait orientation and the drawer and hides the activity's header icons and
        // profile picture while this screen is shown.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        // The staff list is requested every time the view is created; the reply is handled under
        // the "staffList" tag in notifySuccess, and without a network only a snackbar appears.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            new VolleyService(this).tokenBase(0, "https://api.school-fees.example/Prod/api/" +"School_Staff_List/" + billModel.getSchoolid(), null, "staffList", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }

        // initView must run first because setDataToView writes into the views it binds.
        initView(view);
        setDataToView();
        // Compares the tax and pretax strings as text, so tax "0" with a null pretax amount keeps
        // isEdit true, while a value such as "0.0" counts as nonzero and clears it.
        if((billModel.getTax() != null && !billModel.getTax().equals("0")) || (billModel.getPretaxAmount() != null && !billModel.getPretaxAmount().equals("0"))){
            isEdit = false;
        }
        if(isEdit==true){
            viewTaxesLay.setVisibility(View.GONE);
        }else {
            viewTaxesLay.setVisibility(View.VISIBLE);
        }
        // The edit button is hidden when the bill is pending approval or the current payment is
        // under clearance or refunded; the first check reads the bill's status and the others read
        // the tracker's.
        if (billModel.getPaymentStatus().equals("Pending for Approval") || currentBillObject.getPaymentStatus().equals("Subject to Clearance") || currentBillObject.getPaymentStatus().equals("Refunded")) {
            editFab.setVisibility(View.GONE);
        } else {
            editFab.setVisibility(View.VISIBLE);
        }

        // Opens the tax breakdown only while the fragment is still attached to an activity.
        viewTaxesLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    goTOViewTaxDetail();
                }
            }
        });
        // Tapping the collected-by field opens a picker instead of the keyboard; the chosen name
        // is what calApi sends as "collectedBy".
        etCollectedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollectedByOptionsDilaog();
            }
        });

        // The single button is shown only for statuses other than Paid, Refunded, clearance and
        // pending approval, and it leads to the mark-as-paid screen.
        btnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMarkAsPaid();
            }
        });
        // setDataToView always labels this button REJECT, and rejecting first asks for a reason.
        btnDual1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReasonForRejPopUp();
            }
        });
        // Labelled APPROVE or ENCASHED by setDataToView; both labels go through goToApprove, which
        // checks the collected-by rule first.
        btnDual2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToApprove();
            }
        });
        // The history link is visible only when the bill has more than one payment tracker.
        viewHistoryLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHistoryLay();
            }
        });
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Editing is allowed when the bill carries no tax, or when it is already "Paid";
                // in every other case a popup explains that the bill cannot be edited here.
                if (isEdit == true || billModel.getPaymentStatus().equals("Paid")) {
                    Fragment switchFragment = new EditNewInvoiceFrag();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("billDetails", billModel);
                    bundle.putString("program", stPrgName);
                    bundle.putSerializable("prgMap", prgMap);
                    switchFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(switchFragment);
                } else {
                    showAlertPopup();
                }

            }
        });
    }

    /**
     * The popup cannot be closed by touching outside or by the back key, and its button callback
     * is empty, so the text is all it shows.
     */
    private void showAlertPopup() {
        if(getActivity() != null){
            feeTemplateDialog = new TextWithSingleButtonPopup(getActivity(), "This fee invoice has a tax component in it. You can edit it from the web login of Schoolbook app at https://web.school-fees.example"
                    , new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {
                }
            });
            feeTemplateDialog.setCanceledOnTouchOutside(false);
            feeTemplateDialog.setCancelable(false);
            // Showing a dialog on a finishing activity would fail, so this guard and the isShowing
            // check keep a second tap from stacking another copy.
            if (!getActivity().isFinishing()) {
                if (feeTemplateDialog != null && !feeTemplateDialog.isShowing()) {
                    feeTemplateDialog.show();
                }
            }
        }
    }
    /**
     * Opens the tax screen with the whole bill under the "bill" key; the activity is checked
     * before the fragment is replaced.
     */
    private void goTOViewTaxDetail() {
        ViewTaxesFrag switchFrag = new ViewTaxesFrag();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bill",billModel);
        switchFrag.setArguments(bundle);
        if(getActivity() != null){
            ((MainActivity)getActivity()).replaceFragment(switchFrag);
        }
    }

    /**
     * A new picker is built on each tap over the current staffList, and its selection callback
     * writes back only while the fragment is still attached.
     */
    private void openCollectedByOptionsDilaog() {
        if (getActivity() != null) {
            collectedByOptiosnDilaog = new SelectItemsDialog(getActivity(), staffList, "collectedByOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object obj) {
                    if (getActivity() != null) {
                        String collectedBy = (String) obj;
                        // The name goes into both the editable field, which calApi reads, and the
                        // read-only text, so both agree whichever one is visible.
                        etCollectedBy.setText(collectedBy);
                        txCollectedByVal.setText(collectedBy);
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                collectedByOptiosnDilaog.show();
                // The title is set after show, on the dialog that is now visible.
                collectedByOptiosnDilaog.setTitle("Collected by");
            }
        }
    }

    /**
     * Passes the bill's tracker list, in the order left by onCreate, under the "list" key to the
     * payment history screen.
     */
    private void goToHistoryLay() {
        if (getActivity() != null) {
            Fragment fragment = new PaymentDetailsTrackerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) billModel.getPaymentsTrackers());
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }
    }

    /**
     * Builds the rejection dialog on each tap; the reason typed here is the only input to
     * goToRejection.
     */
    private void openReasonForRejPopUp() {
        if (getActivity() != null) {
            reasonPopup = new Dialog(getActivity());
            reasonPopup.setContentView(R.layout.add_reason_for_rej_popup_lay);
            reasonPopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            reasonPopup.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            reasonPopup.getWindow().setGravity(Gravity.CENTER);
            reasonPopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            reasonPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            EditText message = reasonPopup.findViewById(R.id.message_txt);
            Button add = reasonPopup.findViewById(R.id.add);
            Button cancel = reasonPopup.findViewById(R.id.cancel);
            add.setText("SEND");

            // SEND starts disabled and dimmed to alpha 0.2, because a rejection needs a reason
            // before it can be sent.
            add.setClickable(false);
            add.setFocusable(false);
            add.setEnabled(false);
            add.setAlpha(0.2F);

            message.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button is enabled only for text with something other than whitespace, so
                    // "   " leaves it disabled while " x " enables it.
                    if (s.length() > 0 && !s.toString().trim().isEmpty()) {
                        add.setClickable(true);
                        add.setFocusable(true);
                        add.setEnabled(true);
                        add.setAlpha(1.0F);
                    } else {
                        add.setClickable(false);
                        add.setFocusable(false);
                        add.setEnabled(false);
                        add.setAlpha(0.2F);
                    }
                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed length is checked again on click; the toast branch runs only if
                    // the button somehow fires with blank text.
                    if (message.getText().toString().trim().length() > 0) {
                        if (reasonPopup != null) {
                            // The dialog is closed before the request starts, so the progress
                            // dialog shown by goToRejection is not hidden behind it.
                            reasonPopup.dismiss();
                        }
                        goToRejection(message.getText().toString().trim());

                    } else {
                        AppController.getInstance().setToast("Add Reason for Rejection");
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reasonPopup != null) {
                        reasonPopup.dismiss();
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                reasonPopup.show();
            }
        }
    }

    private void goToMarkAsPaid() {
        if (getActivity() != null) {
            Fragment fragment = new MarkAsPaidNewFrag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("billDetails", billModel);
            bundle.putString("programename", stPrgName);
            bundle.putSerializable("prgMap", prgMap);
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }
    }

    /**
     * Sends the rejection: the bill's update history is resent with a new entry added, and the
     * status is chosen from the current tracker's status.
     */
    private void goToRejection(String stReasonForRej) {
        // The progress dialog is closed on a network-less exit here, or later in notifySuccess or
        // notifyError.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObjectItem = new JSONObject();
        try {
            if (billModel.getUpdated() != null && billModel.getUpdated().size()>0) {
                // Each existing history entry is copied with its updatedBy and updatedTime, so the
                // request carries the full history plus the new entry.
                for (Prog.Updated updated : billModel.getUpdated()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("updatedBy", updated.getUpdatedBy());
                    jsonObject.put("updatedTime", updated.getUpdatedTime());
                    jsonArray.put(jsonObject);
                }
            }
            JSONObject object = new JSONObject();
            // The new entry is the staff first name with "_Staff" appended, and setDataToView
            // later splits on "_" to display just the name, so "X_Staff" shows as "X".
            object.put("updatedBy", currentUser.getFirstname() + "_Staff");
            // Milliseconds since the epoch, the same form that setDataToView parses with
            // Long.parseLong.
            object.put("updatedTime", new Date().getTime());
            jsonArray.put(object);
            jsonObjectItem.put("updated", jsonArray);

            // The rejection sends the bill's stored receipt number, while approval sends whatever
            // is in the receipt input field.
            jsonObjectItem.put("school_receiptno", billModel.getSchool_receiptno());
            jsonObjectItem.put("programid", billModel.getProgramid());
            jsonObjectItem.put("Reason", stReasonForRej);
            // A payment under cheque clearance is rejected as "STCReject"; every other status
            // sends "Reject".
            if (currentBillObject.getPaymentStatus().equals("Subject to Clearance")) {
                jsonObjectItem.put("status", "STCReject");
            } else {
                jsonObjectItem.put("status", "Reject");
            }
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Request method code 2 tagged "Reject"; the URL carries the child id and the bill
                // id, and the reply returns to notifySuccess or notifyError under that tag.
                new VolleyService(this).tokenBase(2, "https://api.school-fees.example/Prod/api/" +"PaymentApproval_Edit/" + billModel.getChildid() + "/" + billModel.get_id(), jsonObjectItem, "Reject", userdata.getToken());
            } else {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goToApprove() {
        // Cash and cheque payments need a collected-by name before approval; for any other mode,
        // such as an online payment, calApi runs at once and sends an empty "collectedBy".
        if (currentBillObject.getMode_Of_Payment().equals("Cash") || currentBillObject.getMode_Of_Payment().equals("Cheque")) {
            if (etCollectedBy.getText().toString().length() > 0) {
                calApi();
            } else {
                AppController.getInstance().setToast("Select Collected by");
            }

        } else {
            calApi();
        }
    }

    /**
     * Sends the approval with the same history-building rule as goToRejection, but takes the
     * receipt number and collected-by from the editable fields.
     */
    private void calApi() {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObjectItem = new JSONObject();
        try {
            if (billModel.getUpdated() != null && billModel.getUpdated().size()>0) {
                for (Prog.Updated updated : billModel.getUpdated()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("updatedBy", updated.getUpdatedBy());
                    jsonObject.put("updatedTime", updated.getUpdatedTime());
                    jsonArray.put(jsonObject);
                }
            }
            JSONObject object = new JSONObject();
            object.put("updatedBy", currentUser.getFirstname() + "_Staff");
            object.put("updatedTime", new Date().getTime());
            jsonArray.put(object);
            jsonObjectItem.put("updated", jsonArray);

            // The receipt field is filled from the tracker in setDataToView and may have been
            // changed by the user, so the value typed last is the one sent.
            jsonObjectItem.put("school_receiptno", etReceiptNo.getText().toString());
            jsonObjectItem.put("programid", billModel.getProgramid());

            // A cheque under clearance is confirmed as "STCApprove"; every other status sends
            // "Approve".
            if (currentBillObject.getPaymentStatus().equals("Subject to Clearance")) {
                jsonObjectItem.put("status", "STCApprove");

            } else {
                jsonObjectItem.put("status", "Approve");
            }
            jsonObjectItem.put("collectedBy", etCollectedBy.getText().toString());
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Tagged "Approve", so notifySuccess treats it like a rejection and leaves this
                // screen through the activity.
                new VolleyService(this).tokenBase(2, "https://api.school-fees.example/Prod/api/" +"PaymentApproval_Edit/" + billModel.getChildid() + "/" + billModel.get_id(), jsonObjectItem, "Approve", userdata.getToken());
            } else {
                MyProgressDialog.dismiss();
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every section from billModel and currentBillObject and then sets which sections and
     * buttons are visible; it expects the views from initView to be bound.
     */
    private void setDataToView() {
        // Title by the bill's status; "Paid" appends " Receipt" to the fee type, and any status
        // not listed shows the fee type alone.
        if (billModel.getPaymentStatus().equals("Subject to Clearance")) {
            ((MainActivity) getActivity()).center_title1.setText("Cheque Clearance");
        } else if (billModel.getPaymentStatus().equals("Pending for Approval")) {
            ((MainActivity) getActivity()).center_title1.setText("Approve Payment");
        } else if (billModel.getPaymentStatus().equals("Paid")) {
            ((MainActivity) getActivity()).center_title1.setText(billModel.getFeeType() + " Receipt");
        } else {
            ((MainActivity) getActivity()).center_title1.setText(billModel.getFeeType());
        }

        if (billModel.getUpdated() != null && billModel.getUpdated().size()>0) {
            // Only the first history entry is shown, and only when both its name and its time are
            // present; otherwise the updated row is hidden.
            if (billModel.getUpdated().get(0).getUpdatedBy() != null && billModel.getUpdated().get(0).getUpdatedTime() != null) {
                // Keeps the text before the first underscore, so "X_Staff" becomes "X"; a name
                // without an underscore is kept whole.
                String updatedName = billModel.getUpdated().get(0).getUpdatedBy().split("_")[0];
                // The stored time must be a numeric millisecond string, because Long.parseLong
                // throws on anything else.
                String updatedDate = " at " + formatDate(Long.parseLong(billModel.getUpdated().get(0).getUpdatedTime()), "hh:mm aa, dd MMM yyyy");
                SpannableString spannableString = new SpannableString("Updated by " + updatedName + updatedDate);
                StyleSpan latobold = new StyleSpan(R.font.poppins);
                // 11 is the length of "Updated by ", so the first span covers that prefix; with
                // name "X" the second span covers 11 to 12 and the third runs from 12 to the end
                // of the date text.
                spannableString.setSpan(latobold, 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                latobold = new StyleSpan(R.font.poppins_bold);
                spannableString.setSpan(latobold, 11, 11 + updatedName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                latobold = new StyleSpan(R.font.poppins);
                spannableString.setSpan(latobold, 11 + updatedName.length(), 11 + updatedName.length() + updatedDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txUpdatedDt.setText(spannableString);
                updateDtLay.setVisibility(View.VISIBLE);
            } else {
                updateDtLay.setVisibility(View.GONE);
            }
        } else {
            updateDtLay.setVisibility(View.GONE);
        }
        // The badge shows the bill's raw status text; a status not matched below keeps the
        // layout's default colours.
        txBillStatus.setText(billModel.getPaymentStatus());
        switch (billModel.getPaymentStatus()) {
            case "Pending for Approval":
                txBillStatus.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.pending_pale_blue_color)));
                txBillStatus.setTextColor(getActivity().getResources().getColor(R.color.pending_dark_blue_color));
                break;
            case "Paid":
                txBillStatus.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.pale_green_color)));
                txBillStatus.setTextColor(getActivity().getResources().getColor(R.color.dark_green_color));
                break;
            case "Due":
                txBillStatus.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.due_pale_red_color)));
                txBillStatus.setTextColor(getActivity().getResources().getColor(R.color.due_dark_red_color));
                break;
            case "Partly Paid":
                txBillStatus.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.partially_pale_biscuit_color)));
                txBillStatus.setTextColor(getActivity().getResources().getColor(R.color.partially_dark_biscuit_color));
                break;
            case "Subject to Clearance":
                txBillStatus.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.clearance_pale_blue_color)));
                txBillStatus.setTextColor(getActivity().getResources().getColor(R.color.clearance_dark_blue_color));
                break;
            case "Rejected":
                txBillStatus.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.rejected_pale_brinjal_color)));
                txBillStatus.setTextColor(getActivity().getResources().getColor(R.color.rejected_dark_brinjal_color));
                break;
            case "Refunded":
                txBillStatus.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.refunded_pale_grey_color)));
                txBillStatus.setTextColor(getActivity().getResources().getColor(R.color.refunded_dark_grey_color));
                break;
            default:
        }
        txChildName.setText(billModel.getChildname());
        txPrgName.setText(stPrgName);
        txBillID.setText(billModel.getBillId());
        // The gateway name is shown only when both name and id exist and neither is the literal
        // text "null"; otherwise "Not Selected" is shown.
        if (billModel.getPGName() != null && billModel.getPGID() != null
                && !billModel.getPGName().equals("null") && !billModel.getPGID().equals("null")) {
            txPayGateWay.setText(billModel.getPGName());
        } else {
            txPayGateWay.setText("Not Selected");
        }

        // The currency from the current school is shown in brackets beside the fee header.
        txFeeDtHeader.setText(" (" + currentUser.getCurrency() + ")");
        txFeeTypeVal.setText(billModel.getFeeType());
        txFeeTotalVal.setText(billModel.getTotalAmount());

        // The due date is stored as a millisecond string and shown as day, short month and year.
        txDueDateVal.setText(formatDate(Long.parseLong(billModel.getDueDate()), "dd MMM yyyy"));

        // A "Due" bill has no payment yet, so the whole payment section and its separator are
        // hidden.
        if (billModel.getPaymentStatus().equals("Due")) {
            paymentDtLay.setVisibility(View.GONE);
            sep2.setVisibility(View.GONE);
        } else {
            sep2.setVisibility(View.VISIBLE);
            if (billModel.getPaid_Amount() != null && !billModel.getPaid_Amount().isEmpty()) {
                txFeeAmtPaidVal.setText(billModel.getPaid_Amount());
            } else {
                // A missing or empty paid amount is shown as "0", not left blank.
                txFeeAmtPaidVal.setText("0");
            }
            if (billModel.getPaymentStatus().equals("Refunded")) {
                txFeeAmtDueHeader.setText("Amount Refunded");
                // A refund shows the current tracker's paid amount with its fraction cut off by
                // the cast, so "1500.75" shows as 1500.
                long refundAmount = (long) Float.parseFloat(currentBillObject.getPaid_Amount());
                txFeeAmtDueVal.setText(String.valueOf(refundAmount));
            } else {
                txFeeAmtDueHeader.setText("Amount Due");
                String paidAmount = billModel.getPaid_Amount();
                float paid = (paidAmount != null && !paidAmount.isEmpty()) ? Float.parseFloat(paidAmount) : 0;
                // Amount due is total minus paid, cut to a whole number: total "2000" and paid
                // "750.5" give 1249.5, shown as 1249; a missing paid amount counts as 0.
                long amountDue = (long) (Float.parseFloat(billModel.getTotalAmount()) - paid);
                txFeeAmtDueVal.setText(String.valueOf(amountDue));
            }
            txModeOfPaymentVal.setText(currentBillObject.getMode_Of_Payment());
            // An empty or missing reference number is shown as "-".
            if (currentBillObject.getReferenceNumber() != null && !currentBillObject.getReferenceNumber().isEmpty()) {
                txRefNoVal.setText(currentBillObject.getReferenceNumber());
            } else {
                txRefNoVal.setText("-");
            }
            // Shows the payer's name trimmed, followed by the relation in brackets; the name must
            // not be null for trim to run.
            txPaidByVal.setText(currentBillObject.getPaid_By_Name().trim() + " (" + currentBillObject.getPaid_By_Relation() + ")");
            // The payment date must be a numeric millisecond string, like the due date.
            txDateOfPaymentVal.setText(formatDate(Long.parseLong(currentBillObject.getPaymentDate()), "hh:mm aa dd MMM yyyy"));

            // While approval or clearance is pending, collected-by and receipt number become
            // editable inputs prefilled from the tracker, and their read-only texts are hidden.
            if (billModel.getPaymentStatus().equals("Pending for Approval") || currentBillObject.getPaymentStatus().equals("Subject to Clearance")) {
                headerLay.setVisibility(View.VISIBLE);
                valuesLay.setVisibility(View.VISIBLE);
                txCollectedByVal.setVisibility(View.GONE);
                txReceiptNoVal.setVisibility(View.GONE);
                collectedByInputlay.setVisibility(View.VISIBLE);
                receiptNoInputLay.setVisibility(View.VISIBLE);
                collectedByValLay.setVisibility(View.VISIBLE);
                receiptNoValLay.setVisibility(View.VISIBLE);
                if (currentBillObject.getCollectedBy() != null && !currentBillObject.getCollectedBy().isEmpty()) {
                    txCollectedByVal.setText(currentBillObject.getCollectedBy());
                    etCollectedBy.setText(currentBillObject.getCollectedBy());
                }

                if (currentBillObject.getSchool_receiptno() != null && !currentBillObject.getSchool_receiptno().isEmpty()) {
                    txReceiptNoVal.setText(currentBillObject.getSchool_receiptno());
                    etReceiptNo.setText(currentBillObject.getSchool_receiptno());
                }
            } else {
                // In every other status both values are read-only, and each row appears only when
                // the tracker has a non-empty value for it.
                collectedByInputlay.setVisibility(View.GONE);
                receiptNoInputLay.setVisibility(View.GONE);

                if (currentBillObject.getCollectedBy() != null && !currentBillObject.getCollectedBy().isEmpty()) {
                    txCollectedByVal.setText(currentBillObject.getCollectedBy());
                    txCollectedByVal.setVisibility(View.VISIBLE);
                    collectedByValLay.setVisibility(View.VISIBLE);
                    txCollectedByHeader.setVisibility(View.VISIBLE);
                } else {
                    txCollectedByVal.setVisibility(View.GONE);
                    collectedByValLay.setVisibility(View.GONE);
                    txCollectedByHeader.setVisibility(View.GONE);

                }
                if (currentBillObject.getSchool_receiptno() != null && !currentBillObject.getSchool_receiptno().isEmpty()) {
                    txReceiptNoVal.setText(currentBillObject.getSchool_receiptno());
                    txReceiptNoHeader.setVisibility(View.VISIBLE);
                    txReceiptNoVal.setVisibility(View.VISIBLE);
                    receiptNoValLay.setVisibility(View.VISIBLE);
                    etReceiptNo.setText(currentBillObject.getSchool_receiptno());
                } else {
                    txReceiptNoHeader.setVisibility(View.GONE);
                    txReceiptNoVal.setVisibility(View.GONE);
                    receiptNoValLay.setVisibility(View.GONE);

                }
                // The shared header and value rows are dropped only when both the collected-by and
                // receipt rows are hidden, so a single present value keeps them visible.
                if(txReceiptNoHeader.getVisibility() == View.GONE && txCollectedByHeader.getVisibility() == View.GONE){
                    headerLay.setVisibility(View.GONE);
                    valuesLay.setVisibility(View.GONE);
                }else{
                    headerLay.setVisibility(View.VISIBLE);
                    valuesLay.setVisibility(View.VISIBLE);
                }
            }
            paymentDtLay.setVisibility(View.VISIBLE);
        }

        // The reason row is used only for rejected or refunded payments, with a heading to match,
        // and it is hidden when no reason text exists.
        if (currentBillObject.getPaymentStatus().equals("Rejected") || currentBillObject.getPaymentStatus().equals("Refunded")) {
            if (currentBillObject.getPaymentStatus().equals("Refunded")) {
                txReasonHeader.setText("Reason for Refund");
            } else {
                txReasonHeader.setText("Reason for Rejection");

            }
            if (currentBillObject.getReason() != null && !currentBillObject.getReason().isEmpty()) {
                txreasonVal.setText(currentBillObject.getReason());
                rejReasonLay.setVisibility(View.VISIBLE);
            } else {
                rejReasonLay.setVisibility(View.GONE);
            }
        } else {
            rejReasonLay.setVisibility(View.GONE);
        }

        // Paid and refunded payments get no action buttons; clearance and pending approval get the
        // two-button row; every other status gets the single mark-as-paid button.
        if (currentBillObject.getPaymentStatus().equals("Paid") || currentBillObject.getPaymentStatus().equals("Refunded")) {
            bottomLay.setVisibility(View.GONE);
        } else {
            if (currentBillObject.getPaymentStatus().equals("Subject to Clearance")) {
                btnDual1.setText("REJECT");
                btnDual2.setText("ENCASHED");
                doubelBtnLay.setVisibility(View.VISIBLE);
                btnSingle.setVisibility(View.GONE);
            } else if (currentBillObject.getPaymentStatus().equals("Pending for Approval")) {
                btnDual1.setText("REJECT");
                btnDual2.setText("APPROVE");
                doubelBtnLay.setVisibility(View.VISIBLE);
                btnSingle.setVisibility(View.GONE);
            } else {
                doubelBtnLay.setVisibility(View.GONE);
                if (currentBillObject.getPaymentStatus().equals("Partly Paid")) {
                    // Partly paid bills get their own label, since only the remaining amount is
                    // left to be marked.
                    btnSingle.setText("MARK DUE AMOUNT AS  PAID");
                } else {
                    btnSingle.setText("MARK AS PAID");
                }
                btnSingle.setVisibility(View.VISIBLE);
            }
            bottomLay.setVisibility(View.VISIBLE);
        }

        // Clears earlier breakup rows so that a repeated call does not add a second copy of each
        // fee line.
        feeBreakUpsLay.removeAllViews();

        if (billModel.getFeeDetails() != null && billModel.getFeeDetails().size() > 0) {
            feeBreakUpsLay.setVisibility(View.VISIBLE);
            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One inflated row per fee detail, showing its tag and amount in list order.
            for (int i = 0; i < billModel.getFeeDetails().size(); i++) {
                View view = inflater.inflate(R.layout.fee_breakup_item_lay, null);
                TextView txBreakUpsType = view.findViewById(R.id.break_up_type_val);
                TextView txBreakUpsAmt = view.findViewById(R.id.break_up_amt_val);
                BillingAndPayment.FeeDetails feeDetails = billModel.getFeeDetails().get(i);
                txBreakUpsType.setText(feeDetails.getFeeTag());
                txBreakUpsAmt.setText(feeDetails.getFeeTag_amount());
                feeBreakUpsLay.addView(view);
            }
        } else {
            feeBreakUpsLay.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the link's space in the layout, while the other sections here use GONE.
        if (billModel.getPaymentsTrackers() != null && billModel.getPaymentsTrackers().size() > 1) {
            viewHistoryLay.setVisibility(View.VISIBLE);
        } else {
            viewHistoryLay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds every view field from the inflated layout; onViewCreated calls it before setDataToView
     * and before any listener is attached.
     */
    private void initView(View view) {
        updateDtLay = view.findViewById(R.id.update_details_lay);
        paymentDtLay = view.findViewById(R.id.payment_dt_header_lay);
        headerLay = view.findViewById(R.id.header_lay);
        valuesLay = view.findViewById(R.id.values_lay);
        txUpdatedDt = view.findViewById(R.id.tx_updated_details);
        txDtHeader = view.findViewById(R.id.tx_dt_header);
        txBillStatus = view.findViewById(R.id.tx_status);
        txChildName = view.findViewById(R.id.tx_child_name_val);
        txPrgName = view.findViewById(R.id.tx_prg_val);
        txBillID = view.findViewById(R.id.tx_bill_id_val);
        txPayGateWay = view.findViewById(R.id.tx_gate_way_val);
        txFeeDtHeader = view.findViewById(R.id.tx_fee_currency_header);
        txFeeTypeVal = view.findViewById(R.id.tx_fee_type_header);
        txFeeTotalVal = view.findViewById(R.id.tx_fee_total_val);
        txDueDateVal = view.findViewById(R.id.tx_due_date_val);
        txFeeAmtPaidVal = view.findViewById(R.id.tx_amt_paid_val);
        txFeeAmtDueHeader = view.findViewById(R.id.tx_amt_due_header);
        txFeeAmtDueVal = view.findViewById(R.id.tx_amt_due_val);
        txModeOfPaymentVal = view.findViewById(R.id.tx_pay_mode_val);
        txRefNoVal = view.findViewById(R.id.tx_ref_no_val);
        txPaidByVal = view.findViewById(R.id.tx_paid_by_val);
        txDateOfPaymentVal = view.findViewById(R.id.tx_pay_date_val);
        txCollectedByVal = view.findViewById(R.id.tx_collected_by_val);
        txReceiptNoVal = view.findViewById(R.id.tx_rec_no_val);
        collectedByValLay = view.findViewById(R.id.collected_by_val_lay);
        receiptNoValLay = view.findViewById(R.id.rec_no_val_lay);
        txCollectedByHeader = view.findViewById(R.id.tx_collected_by_header);
        txReceiptNoHeader = view.findViewById(R.id.tx_rec_no_header);
        bottomLay = view.findViewById(R.id.bottom_lay);
        btnSingle = view.findViewById(R.id.single_btn);
        btnDual1 = view.findViewById(R.id.btn1);
        btnDual2 = view.findViewById(R.id.btn2);
        doubelBtnLay = view.findViewById(R.id.double_btn_lay);
        rejReasonLay = view.findViewById(R.id.reason_rej_lay);
        txreasonVal = view.findViewById(R.id.tx_reason_val);
        txReasonHeader = view.findViewById(R.id.tx_reason_header);
        viewHistoryLay = view.findViewById(R.id.view_history_lay);
        feeBreakUpsLay = view.findViewById(R.id.fee_break_ups_lay);
        sep2 = view.findViewById(R.id.sep2);
        editFab = view.findViewById(R.id.fab_edit);
        etCollectedBy = view.findViewById(R.id.et_collected_by_val);
        etReceiptNo = view.findViewById(R.id.et_receipt_no_val);
        collectedByInputlay = view.findViewById(R.id.collected_by_input_lay);
        receiptNoInputLay = view.findViewById(R.id.receipt_no_input_lay);
        viewTaxesLay = view.findViewById(R.id.view_taxes_lay);
    }

    /**
     * Turns epoch milliseconds into text in the given pattern, in the device's default time zone;
     * Locale.US keeps month names and the AM/PM marker in English whatever the device language.
     */
    private String formatDate(long stTime, String format) {
        SimpleDateFormat stDateFormat = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stTime);
        stDateFormat.setTimeZone(TimeZone.getDefault());
        return stDateFormat.format(calendar.getTime());
    }

    /**
     * Branches on the tag given when the request was sent; only the approve, reject and remind
     * branches close the progress dialog, which the staff-list request never opens.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("Approve") || requestType.equals("Reject")) {
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Edit Fee");
            }
        } else if (requestType.equals("remind")) {
            MyProgressDialog.dismiss();
            // The reminder toast names the child from the bill.
            AppController.getInstance().setToast("Fee reminder sent for " + billModel.getChildname());
        } else if (requestType.equals("staffList")) {
            JSONObject s = (JSONObject) response;
            JSONArray jsonArray;
            try {
                // Staff names are read only when the reply's "status" is true; each entry's
                // "staffname" is appended to staffList.
                if (s.getBoolean("status")) {
                    jsonArray = s.getJSONArray("details");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String teamName = jsonArray.getJSONObject(i).getString("staffname");
                            staffList.add(teamName);
                        }
                        if (staffList.size() > 1) {
                            // The sort ignores case, so "amal" and "Bina" sort as a, B rather than
                            // by character code.
                            Collections.sort(staffList, new Comparator<String>() {
                                @Override
                                public int compare(String obj1, String obj2) {
                                    return obj1.compareToIgnoreCase(obj2);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed reply leaves staffList with whatever names were added before the
                // exception.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Closes the progress dialog for every failed request, then reacts according to the error
        // type; error types other than network and server errors show nothing further.
        MyProgressDialog.dismiss();
        try {
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                int sCode = ((ServerError) error).networkResponse.statusCode;
                // The server body is decoded as UTF-8 and parsed as JSON, and its "message" is
                // read before the status code is checked, so a body that is not JSON or has no
                // "message" skips both branches below.
                String body = new String(error.networkResponse.data, "utf-8");
                JSONObject object = new JSONObject(body);
                String message = object.getString("message");
                // Status 498 triggers the activity's logout call; any other server code shows the
                // server's message as a toast.
                if (sCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets which menu items are visible from the bill's status; a status not listed leaves both
     * items as the menu defined them.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem downloadItem = menu.findItem(R.id.download_menu);
        MenuItem remindItem = menu.findItem(R.id.remind_menu);
        switch (billModel.getPaymentStatus()) {
            case "Pending for Approval":
            case "Subject to Clearance":
                // Receipts are offered only for refunded, paid and partly paid bills, and
                // reminders only for partly paid, due and rejected ones.
                downloadItem.setVisible(false);
                remindItem.setVisible(false);
                break;
            case "Refunded":
            case "Paid":
                downloadItem.setVisible(true);
                remindItem.setVisible(false);
                break;
            case "Partly Paid":
                downloadItem.setVisible(true);
                remindItem.setVisible(true);
                break;
            case "Due":
            case "Rejected":
                downloadItem.setVisible(false);
                remindItem.setVisible(true);
                break;
            default:
        }

        // The listeners go on the items' action views, so the menu layout must give both items an
        // action view.
        downloadItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadAlertPopup();
            }
        });
        remindItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRemindAlertPopup();
            }
        });
    }
    /**
     * Builds a confirmation dialog on each tap; pressing DOWNLOAD closes it and opens the receipt
     * link.
     */
    private void openDownloadAlertPopup() {
        if (getActivity() != null) {
            downloadPopup = new Dialog(getActivity());
            downloadPopup.setContentView(R.layout.text_with_single_button_lay);

            downloadPopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            downloadPopup.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            downloadPopup.getWindow().setGravity(Gravity.CENTER);
            downloadPopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            downloadPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView textView = downloadPopup.findViewById(R.id.txview);
            textView.setText("You can access this fee receipt pdf from 'Downloads' folder on your phone");
            Button update = downloadPopup.findViewById(R.id.update);
            update.setText("DOWNLOAD");
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPopup.dismiss();
                    if (getActivity() != null) {
                        goToLoadWeburl();
                    }
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                downloadPopup.show();
            }
        }
    }

    /**
     * Builds the receipt link from the school id with a "P_" prefix, the bill id and the session
     * token, and opens it as a view intent in a new task.
     */
    private void goToLoadWeburl() {
        if (getActivity() != null) {
            String url = "https://pdf-tools.example/pdf?schoolid=" + "P_" + billModel.getSchoolid() + "&objid=" + billModel.get_id() + "&token=" + userdata.getToken();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A specific browser package is tried first; if it is not installed,
            // ActivityNotFoundException is caught and the link goes to any app that can view it.
            intent.setPackage("com.android.chrome");

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));
                startActivity(intent1);
            }
        }
    }

    /**
     * Asks for confirmation before the reminder; the network check runs only after OK is pressed.
     */
    private void openRemindAlertPopup() {
        if(getActivity() != null){
            dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
                @Override
                public void onClickOk() {
                    dataLostPop.dismissDilog();
                    if(getActivity() != null){
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            try {
                                JSONObject object = new JSONObject();
                                // The reminder body carries the staff id, school id and program
                                // name, while the bill id and child id go in the URL.
                                object.put("teacherid", currentUser.get_id());
                                object.put("schoolid", currentUser.getSchoolid());
                                object.put("programname", stPrgName);
                                // The progress dialog is shown only after the body is built, so a
                                // JSONException here leaves no dialog open.
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                // Request method code 1 tagged "remind", answered in notifySuccess
                                // with a toast.
                                new VolleyService(ViewInvoiceFragment.this).tokenBase(1, "https://api.school-fees.example/Prod/api/" +"Billing_Remind_In_Activities/" + billModel.get_id() + "/" + billModel.getChildid(), object, "remind", userdata.getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ((MainActivity) getActivity()).showSnack();
                        }
                    }

                }
            }, true);
            if (!getActivity().isFinishing()) {
                dataLostPop.show();
                // The header and message are set after show, on the dialog that is now visible.
                dataLostPop.setHeadeandMsg("Send Reminder", "Do you want to send a fee reminder", 0);
            }
        }
    }

    /**
     * Orders trackers by their update-time strings, ignoring case; both times must be non-null,
     * which is why onCreate sorts only when every tracker has one.
     */
    private class CustomComparator implements Comparator<BillingAndPayment.PaymentsTracker> {
        @Override
        public int compare(BillingAndPayment.PaymentsTracker val1, BillingAndPayment.PaymentsTracker val2) {
            // The comparison goes character by character, so it matches numeric order only when
            // the strings have the same number of digits: "1699" sorts before "1700", but "999"
            // sorts after "1000".
            return val1.getPaymentUpdatedTime().compareToIgnoreCase(val2.getPaymentUpdatedTime());
        }
    }

    /**
     * Closes the progress dialog and any of the five dialogs still showing, so none of them stays
     * on screen after this view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (dataLostPop != null && dataLostPop.isShowing()) {
            dataLostPop.dismiss();
        }
        if (collectedByOptiosnDilaog != null && collectedByOptiosnDilaog.isShowing()) {
            collectedByOptiosnDilaog.dismiss();
        }
        if(downloadPopup != null && downloadPopup.isShowing()){
            downloadPopup.dismiss();
        }
        if(reasonPopup != null && reasonPopup.isShowing()){
            reasonPopup.dismiss();
        }
        if(feeTemplateDialog != null && feeTemplateDialog.isShowing()){
            feeTemplateDialog.dismiss();
        }
    }
}
