/*
 * Shows one bill's details alongside a form for recording a refund against it, then sends that
 * refund to the server. onCreate reads the bill and program name from the fragment arguments and
 * loads the user and current school. onViewCreated binds the views, starts two GET requests whose
 * tagged responses fill the lists behind the pickers, fills the screen and wires the listeners.
 * Save checks the fields in a fixed order before postData builds the JSON body, including the full
 * update history, and sends it as a PUT. VolleyService reports back through notifySuccess and
 * notifyError, and the request tag string decides which branch handles each response.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.dateandtimepicker.SlideDateTimeListener;
import com.lorrelix.kriyoschool.dateandtimepicker.SlideDateTimePicker;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.BillingAndPayment;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so each VolleyService created with this fragment can report back through
 * notifySuccess and notifyError, passing the tag string given to tokenBase.
 */
public class MakeRefundFragment extends Fragment implements IResult {

    /**
     * Bill taken from the arguments under "billDetails". It supplies the ids in every request URL,
     * the values shown on screen and the existing update history that postData sends back.
     */
    private BillingAndPayment billModel;
    private TextView txStatusVal, txChildNameVal, txPrgVal, txBillIDVal, txGateWayVal, txFeeTypeVal, txFeeTotalVal, txDueDateVal, txAmtPaidSofar;
    private LinearLayout feeBreakUpsLay, collectedByLay, upadatedDtLay, viewTaxesLay;
    private Button btnSave;
    private TextView txFeeDtHeader;
    private TextInputEditText etModeOfPayment, etCollectedBy, etPaidBy, etRefNo, etRefundingAmt, etReasonForRefund, etDateOfPayment;
    /**
     * Each picker dialog is built anew every time its field is tapped, so the current contents of
     * parents and staff are used at that moment.
     */
    private SelectItemsDialog collectedByOptiosnDilaog, paidByOptionsDialog, modeOfPaymentDialog;
    /**
     * Filled only by notifySuccess. Until those responses arrive, or when offline, both pickers
     * open with empty lists. parents feeds the "Collected by" picker and staff feeds the "Paid by"
     * picker.
     */
    private ArrayList<String> parents = new ArrayList<>(), staff = new ArrayList<>();
    private LinearLayout viewHistoryLay;
    private Userdata userdata;
    /**
     * Supplies the currency shown in the fee header and the first name used both as the default
     * "Paid by" value and in the update entry added on save.
     */
    private Userdata.Details currentSchool;
    public String stPrgName;
    private TextView txModeOfPaymentHeader, txPaidByheader, txDateofPaymenTHeader, txCollectedByHeader, txAmtRefundingHeader, txReasonHeader;
    /**
     * HTML for a coloured asterisk, appended to each required-field header in initView and
     * rendered with Html.fromHtml.
     */
    String stStarTextColoured = "<font color='#ff4181'>*</font>";
    private TextView txUpdatedDt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the caller must set arguments that contain "billDetails" and
        // "programename". Without them getArguments() or billModel is null and later calls fail.
        billModel = getArguments().getParcelable("billDetails");
        stPrgName = getArguments().getString("programename");
        Shared shared = new Shared();
        // The token from this user data authorises every request made by the fragment.
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_make_refunded_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Mark Refund");
        // Must come before setDataToView and before the listeners are set, because both
        // dereference the view fields that initView assigns.
        initView(view);
        // Both requests run asynchronously and return through notifySuccess with the tags
        // "parentsList" and "staffList". When offline only a snackbar is shown and both picker
        // lists stay empty.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            new VolleyService(MakeRefundFragment.this).tokenBase(Request.Method.GET, "https://api.school-portal.example/Prod/api/Specific_child_Details/" + billModel.getChildid(), null, "parentsList", userdata.getToken());
            new VolleyService(MakeRefundFragment.this).tokenBase(Request.Method.GET, "https://api.school-portal.example/Prod/api/School_Staff_List/" + billModel.getSchoolid(), null, "staffList", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
        // Runs at once, without waiting for the two list requests, since it only uses the bill and
        // the stored school data.
        setDataToView();
        viewHistoryLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHistoryLay();
            }
        });
        // Opens the picker on ACTION_UP only, so one tap opens it once. Returning false leaves the
        // touch to the field's normal handling.
        etDateOfPayment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Formatting the current time and parsing it back truncates it to the minute.
                    // For example, 10:42:37 becomes the text "... 10:42 AM" and then 10:42:00,
                    // which becomes the picker's maximum.
                    SimpleDateFormat sd = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
                    Date todaydate = null;
                    Date selectdate = null;
                    try {
                        Long currentTime = System.currentTimeMillis();
                        todaydate = sd.parse(formatDate(currentTime, "dd MMM yyyy hh:mm aa"));
                        // An empty field starts the picker at the current minute. Otherwise the
                        // field's text is parsed. That text comes from mFormatter, which uses the
                        // same pattern, so it parses back to the value it was written from.
                        selectdate = etDateOfPayment.getText().toString().trim().length() == 0 ? todaydate : sd.parse(etDateOfPayment.getText().toString().trim());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The chosen value goes to listener.onDateTimeSet, which checks it again
                    // against the current time before writing it to the field.
                    new SlideDateTimePicker.Builder(getFragmentManager())
                            .setListener(listener)
                            .setInitialDate(selectdate)
                            .setMaxDate(todaydate)
                            .build()
                            .show();
                }
                return false;
            }
        });
        etModeOfPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openModeOfPaymentOptions();
            }
        });
        etPaidBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPaidByOptions();
            }
        });
        etCollectedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCollectedByOptionsDilaog();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // The event is recorded on every tap, before any validation.
                    AppController.getInstance().trackEvent("Post Refund");
                    String stRefundAmt = etRefundingAmt.getText().toString().trim();
                    // Precondition: the bill's paid amount must be a whole-number string. This
                    // parse is outside the try below, so other text throws NumberFormatException
                    // here.
                    long paidamount = Long.parseLong(billModel.getPaid_Amount());
                    // Checks run in this order: amount, mode of payment, date, paid by, collected
                    // by, reason. The first failing check shows its toast and ends the tap.
                    // postData runs only when all of them pass.
                    if (!stRefundAmt.isEmpty()) {
                        // The upper bound is inclusive: a refund equal to the amount paid is
                        // accepted. Non-numeric input in the amount field shows a toast instead.
                        // Zero and negative values are not rejected.
                        long refundAmt;
                        try {
                            refundAmt = Long.parseLong(stRefundAmt);
                        } catch (NumberFormatException e) {
                            AppController.getInstance().setToast("Enter a valid Amount refunding");
                            return;
                        }
                        // For example, with 5000 paid, entering 5001 shows the toast, while 5000
                        // and below continue to the next check.
                        if (refundAmt > paidamount) {
                            AppController.getInstance().setToast("Amount refunding must be less than or equal to " + String.valueOf(paidamount));
                        } else if (!etModeOfPayment.getText().toString().isEmpty()) {
                            if (!etDateOfPayment.getText().toString().isEmpty()) {
                                if (!etPaidBy.getText().toString().isEmpty()) {
                                    // Only "Collected by" and the reason are trimmed before the
                                    // emptiness check. The mode, date and "Paid by" fields are
                                    // checked untrimmed, so a field holding only spaces passes
                                    // those three checks.
                                    if (etCollectedBy.getText().toString().trim().length() > 0) {
                                        if (etReasonForRefund.getText().toString().trim().length() > 0) {
                                            postData();
                                        } else {
                                            AppController.getInstance().setToast("Add Reason for Refund");
                                        }
                                    } else {
                                        AppController.getInstance().setToast("Select Collected by");
                                    }
                                } else {
                                    AppController.getInstance().setToast("Select Paid by");
                                }
                            } else {
                                AppController.getInstance().setToast("Enter date of payment");
                            }
                        } else {
                            AppController.getInstance().setToast("Enter mode of payment");
                        }
                    } else {
                        AppController.getInstance().setToast("Enter Amount refunding");
                    }
                }

            }
        });


    }

    /**
     * Builds the refund body from the form and the bill, then sends it as a PUT tagged
     * "makeRefund". A JSONException or a date ParseException is only printed, and in that case no
     * request is sent.
     */
    private void postData() {
        if (getActivity() != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!etCollectedBy.getText().toString().isEmpty()) {
                    // Picker entries look like "Name(Relation)". Replacing "(" with "," and
                    // removing ")" gives "Name,Relation", and splitting on commas leaves the name
                    // at index 0. For example, "ParentA(Father)" becomes ["ParentA", "Father"].
                    String[] splittedCollectedBy = etCollectedBy.getText().toString().replace("(", ",").replace(")", "").split(",");
                    // Turns the field text back into epoch milliseconds using the same pattern
                    // that mFormatter wrote it in.
                    jsonObject.put("paymentDate", getStartOfWeekDayInMillis1(etDateOfPayment.getText().toString()));
                    jsonObject.put("ReferenceNumber", etRefNo.getText().toString());
                    jsonObject.put("Paid_By_Name", etPaidBy.getText().toString().trim());
                    // The relation is always sent as "Staff" and the status as "Refunded",
                    // whatever entry was picked.
                    jsonObject.put("Paid_By_Relation", "Staff");
                    // The amount is sent as the trimmed string that was typed, not as the parsed
                    // number.
                    jsonObject.put("Paid_Amount", etRefundingAmt.getText().toString().trim());
                    jsonObject.put("Mode_Of_Payment", etModeOfPayment.getText().toString());
                    jsonObject.put("programid", billModel.getProgramid());
                    jsonObject.put("paymentStatus", "Refunded");
                    jsonObject.put("collectedBy", splittedCollectedBy[0]);
                    jsonObject.put("Reason", etReasonForRefund.getText().toString().trim());

                    // Copies every earlier update entry in order and then appends one for the
                    // current user, so the server receives the whole history rather than just the
                    // new entry.
                    JSONArray updatedArray = new JSONArray();
                    if (billModel.getUpdated() != null && !billModel.getUpdated().isEmpty()) {
                        for (Prog.Updated updated : billModel.getUpdated()) {
                            JSONObject updatejson = new JSONObject();
                            updatejson.put("updatedBy", updated.getUpdatedBy());
                            updatejson.put("updatedTime", updated.getUpdatedTime());
                            updatedArray.put(updatejson);
                        }
                    }
                    JSONObject updatejson = new JSONObject();
                    // The "_Staff" suffix matches setDataToView, which splits updatedBy on "_" and
                    // shows only the part before it.
                    updatejson.put("updatedBy", currentSchool.getFirstname() + "_Staff");
                    updatejson.put("updatedTime", new Date().getTime());
                    updatedArray.put(updatejson);
                    jsonObject.put("updated", updatedArray);

                    // The progress dialog opens just before the request. It is closed in
                    // notifySuccess for "makeRefund" or in notifyError.
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        // The path carries the child id and then the bill's _id.
                        new VolleyService(MakeRefundFragment.this).tokenBase(Request.Method.PUT, "https://api.school-portal.example/Prod/api/Mark_As_Paid_Edit/" + billModel.getChildid() + "/" + billModel.get_id(), jsonObject, "makeRefund", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else {
                    AppController.getInstance().setToast("Enter Paid by");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces this screen with the payment tracker list. The raw ArrayList cast requires
     * getPaymentsTrackers() to return an ArrayList whose items are Parcelable.
     */
    private void goToHistoryLay() {
        if (getActivity() != null) {
            PaymentDetailsTrackerFragment trackerFragment = new PaymentDetailsTrackerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", (ArrayList) billModel.getPaymentsTrackers());
            trackerFragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(trackerFragment);
        }
    }

    /**
     * Parses text in the pattern "dd MMM yyyy hh:mm aa" in the default time zone and returns its
     * epoch milliseconds. The Calendar only carries the parsed instant. Text in any other form
     * throws ParseException to postData.
     */
    private long getStartOfWeekDayInMillis1(String stDate) throws ParseException {
        SimpleDateFormat sd = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sd.parse(stDate));
        return calendar.getTimeInMillis();
    }

    /**
     * Lists parent entries in "Name(Relation)" form. The chosen entry is copied into the field
     * unchanged, and postData later strips the relation.
     */
    private void openCollectedByOptionsDilaog() {
        if (getActivity() != null) {
            // The dialog's callback passes the chosen item as an Object, which is cast to String
            // before being shown in the field.
            collectedByOptiosnDilaog = new SelectItemsDialog(getActivity(), parents, "collectedByOptions", new SelectItemsDialog.SelectTag() {

                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        String stCollectedBy = (String) tag;
                        etCollectedBy.setText(stCollectedBy);
                    }
                }
            });
            // show and setTitle are skipped while the activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                collectedByOptiosnDilaog.show();
                collectedByOptiosnDilaog.setTitle("Collected by");
            }
        }
    }

    /**
     * Lists staff names sorted case-insensitively, and writes the chosen name into "Paid by".
     */
    private void openPaidByOptions() {
        if (getActivity() != null) {
            paidByOptionsDialog = new SelectItemsDialog(getActivity(), staff, "paidByOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        String stPaidBy = (String) tag;
                        etPaidBy.setText(stPaidBy);
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                paidByOptionsDialog.show();
                paidByOptionsDialog.setTitle("Paid By");
            }
        }
    }

    /**
     * Offers a fixed list of seven payment modes. The chosen label is sent as-is as
     * Mode_Of_Payment.
     */
    private void openModeOfPaymentOptions() {
        if (getActivity() != null) {
            ArrayList<String> modeOfPayOptions = new ArrayList<>();
            modeOfPayOptions.add("Cash");
            modeOfPayOptions.add("Cheque");
            modeOfPayOptions.add("Credit Card");
            modeOfPayOptions.add("Debit Card");
            modeOfPayOptions.add("Netbanking");
            modeOfPayOptions.add("UPI");
            modeOfPayOptions.add("Mobile Wallets");

            modeOfPaymentDialog = new SelectItemsDialog(getActivity(), modeOfPayOptions, "paymentModeOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        String stOptionSelected = (String) tag;
                        etModeOfPayment.setText(stOptionSelected);
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                modeOfPaymentDialog.show();
            }
            // Unlike the other two pickers, the title is set outside the isFinishing guard.
            modeOfPaymentDialog.setTitle("Mode of payment");
        }
    }

    /**
     * Fills every read-only field from the bill and the school, builds the fee breakup rows, shows
     * or hides the history, tax and "updated" sections, and prefills the editable fields that are
     * still empty.
     */
    private void setDataToView() {
        // Only the first update entry is shown. The row stays hidden when the list is null or
        // empty, or when that entry has no author or time.
        if (billModel.getUpdated() != null && billModel.getUpdated().size() > 0) {
            if (billModel.getUpdated().get(0).getUpdatedBy() != null && billModel.getUpdated().get(0).getUpdatedTime() != null) {
                // For example, "Admin_Staff" splits to ["Admin", "Staff"], and only "Admin" is
                // displayed.
                String[] stFirstName = billModel.getUpdated().get(0).getUpdatedBy().split("_");
                String stName = stFirstName[0];
                // The stored time is a string of epoch milliseconds that must parse as a long.
                String stUpdatedTime = " at " + formatDate(Long.parseLong(billModel.getUpdated().get(0).getUpdatedTime()), "hh:mm aa, dd MMM yyyy");
                SpannableString string = new SpannableString("Updated by " + stName + stUpdatedTime);
                // The three spans cover the label, the name and the time. With the name "Admin",
                // they run over 0–11, 11–16 and 16 to the end of the text.
                string.setSpan(new StyleSpan(R.font.poppins), 0, "Updated by ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new StyleSpan(R.font.poppins_bold), "Updated by ".length(), stName.length() + "Updated by ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new StyleSpan(R.font.poppins), stName.length() + "Updated by ".length(), stName.length() + "Updated by ".length() + stUpdatedTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txUpdatedDt.setText(string);
                upadatedDtLay.setVisibility(View.VISIBLE);
            } else {
                upadatedDtLay.setVisibility(View.GONE);
            }
        } else {
            upadatedDtLay.setVisibility(View.GONE);
        }
        // Maps each known server status to a short label and a pale/dark colour pair. A status
        // outside these seven cases leaves the badge as the layout defines it.
        switch (billModel.getPaymentStatus()) {
            case "Subject to Clearance":
                txStatusVal.setText("Clearance");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.clearance_pale_blue_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.clearance_dark_blue_color));
                break;
            case "Pending for Approval":
                txStatusVal.setText("Pending");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.pending_pale_blue_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.pending_dark_blue_color));
                break;
            case "Due":
                txStatusVal.setText("Due");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.due_pale_red_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.due_dark_red_color));
                break;
            case "Paid":
                txStatusVal.setText("Paid");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.pale_green_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.dark_green_color));
                break;
            case "Rejected":
                txStatusVal.setText("Rejected");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.rejected_pale_brinjal_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.rejected_dark_brinjal_color));
                break;
            case "Refunded":
                txStatusVal.setText("Refunded");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.refunded_pale_grey_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.refunded_dark_grey_color));
                break;
            case "Partly Paid":
                txStatusVal.setText("Partially");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.partially_pale_biscuit_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.partially_dark_biscuit_color));
                break;
        }
        txChildNameVal.setText(billModel.getChildname());
        txPrgVal.setText(stPrgName);
        txBillIDVal.setText(billModel.getBillId());
        // A null value or the literal text "null" in either the gateway name or its id counts as
        // no gateway being chosen.
        if (billModel.getPGName() == null || billModel.getPGID() == null || billModel.getPGName().equals("null") || billModel.getPGID().equals("null")) {
            txGateWayVal.setText("Not Selected");
        } else {
            txGateWayVal.setText(billModel.getPGName());
        }
        txFeeDtHeader.setText(" (" + currentSchool.getCurrency() + ")");
        txFeeTypeVal.setText(billModel.getFeeType());
        txFeeTotalVal.setText(billModel.getTotalAmount());
        // The due date is stored as a string of epoch milliseconds and is shown without a time.
        txDueDateVal.setText(formatDate(Long.parseLong(billModel.getDueDate()), "dd MMM yyyy"));
        txAmtPaidSofar.setText(billModel.getPaid_Amount());
        // Prefills the refund with the full paid amount, which meets the inclusive upper bound
        // checked on save.
        etRefundingAmt.setText(billModel.getPaid_Amount());
        // The history link appears only when there is more than one tracker entry. INVISIBLE keeps
        // its space in the layout, whereas GONE would not.
        if (billModel.getPaymentsTrackers() != null && billModel.getPaymentsTrackers().size() > 1) {
            viewHistoryLay.setVisibility(View.VISIBLE);
        } else {
            viewHistoryLay.setVisibility(View.INVISIBLE);
        }
        // Clearing first means a second call rebuilds the breakup rows instead of adding
        // duplicates.
        feeBreakUpsLay.removeAllViews();
        if (billModel.getFeeDetails() != null && billModel.getFeeDetails().size() > 0) {
            feeBreakUpsLay.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < billModel.getFeeDetails().size(); i++) {
                // Inflates one row per fee detail, showing its tag and amount, and adds the rows
                // in list order.
                View inflateView = inflater.inflate(R.layout.fee_breakup_item_lay, null);
                TextView txFeeTypeBreakVal = inflateView.findViewById(R.id.break_up_type_val);
                TextView txFeeAmtBreakVal = inflateView.findViewById(R.id.break_up_amt_val);
                BillingAndPayment.FeeDetails feeDetails = billModel.getFeeDetails().get(i);
                txFeeTypeBreakVal.setText(feeDetails.getFeeTag());
                txFeeAmtBreakVal.setText(feeDetails.getFeeTag_amount());
                feeBreakUpsLay.addView(inflateView);
            }
        } else {
            feeBreakUpsLay.setVisibility(View.GONE);
        }
        // The tax link is hidden only when both the tax and the pre-tax amount are null or "0". If
        // either has another value, the link is shown.
        if ((billModel.getTax() == null || billModel.getTax().equals("0")) && (billModel.getPretaxAmount() == null || billModel.getPretaxAmount().equals("0"))) {
            viewTaxesLay.setVisibility(View.GONE);
        } else {
            viewTaxesLay.setVisibility(View.VISIBLE);
        }
        viewTaxesLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    goTOViewTaxDetail();
                }
            }
        });
        // Defaults are written only into empty fields, so text already entered is kept.
        if (etPaidBy.getText().toString().trim().isEmpty()) {
            etPaidBy.setText(currentSchool.getFirstname());
        }
        if (etDateOfPayment.getText().toString().trim().isEmpty()) {
            // The default date is the current time written by mFormatter, the pattern that both
            // the touch handler and postData parse.
            String date = mFormatter.format(new Date());
            etDateOfPayment.setText(date);
        }
    }

    /**
     * Opens the tax detail screen and passes the whole bill under "bill".
     */
    private void goTOViewTaxDetail() {
        ViewTaxesFrag viewTaxesFrag = new ViewTaxesFrag();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bill", billModel);
        viewTaxesFrag.setArguments(bundle);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(viewTaxesFrag);
        }
    }

    /**
     * Binds every view field used by the fragment and gives the six required-field headers the
     * coloured asterisk.
     */
    private void initView(View view) {
        upadatedDtLay = view.findViewById(R.id.update_details_lay);
        txUpdatedDt = view.findViewById(R.id.tx_updated_details);

        txStatusVal = view.findViewById(R.id.tx_status);
        txChildNameVal = view.findViewById(R.id.tx_child_name_val);
        txPrgVal = view.findViewById(R.id.tx_prg_val);
        txBillIDVal = view.findViewById(R.id.tx_bill_id_val);
        txGateWayVal = view.findViewById(R.id.tx_gate_way_val);
        txFeeDtHeader = view.findViewById(R.id.tx_fee_currency_header);
        txFeeTypeVal = view.findViewById(R.id.tx_fee_type_header);
        txFeeTotalVal = view.findViewById(R.id.tx_fee_total_val);
        txDueDateVal = view.findViewById(R.id.tx_due_date_val);
        etModeOfPayment = view.findViewById(R.id.et_mode_of_payment);
        etRefNo = view.findViewById(R.id.et_ref_no);
        etPaidBy = view.findViewById(R.id.et_paid_by_val);
        etDateOfPayment = view.findViewById(R.id.et_date_of_pay_val);
        etCollectedBy = view.findViewById(R.id.et_collected_by_val);
        btnSave = view.findViewById(R.id.btn_save);
        feeBreakUpsLay = view.findViewById(R.id.fee_break_ups_lay);
        txAmtPaidSofar = view.findViewById(R.id.tx_amt_paid_val);
        etRefundingAmt = view.findViewById(R.id.et_amt_refunding_val);
        etReasonForRefund = view.findViewById(R.id.et_reason);
        viewHistoryLay = view.findViewById(R.id.view_history_lay);
        collectedByLay = view.findViewById(R.id.collected_by_lay);
        txModeOfPaymentHeader = view.findViewById(R.id.tx_pay_mode_header);
        txPaidByheader = view.findViewById(R.id.tx_paid_by_header);
        txDateofPaymenTHeader = view.findViewById(R.id.tx_date_of_payment_header);
        txCollectedByHeader = view.findViewById(R.id.tx_collected_by_header);
        txAmtRefundingHeader = view.findViewById(R.id.tx_amount_paying_header);
        viewTaxesLay = view.findViewById(R.id.view_taxes_lay);
        txReasonHeader = view.findViewById(R.id.tx_reason_header);
        txModeOfPaymentHeader.setText(Html.fromHtml("Mode of Payment" + stStarTextColoured));
        txPaidByheader.setText(Html.fromHtml("Paid by" + stStarTextColoured));
        txDateofPaymenTHeader.setText(Html.fromHtml("Date of Payment" + stStarTextColoured));
        txCollectedByHeader.setText(Html.fromHtml("Collected by" + stStarTextColoured));
        txAmtRefundingHeader.setText(Html.fromHtml("Amount Refunding" + stStarTextColoured));
        txReasonHeader.setText(Html.fromHtml("Reason for Refund" + stStarTextColoured));
    }

    /**
     * Formats epoch milliseconds in the device's default time zone. Locale.US keeps month names
     * and AM/PM in English, which keeps the output parseable by the US-locale formatters used
     * elsewhere in the fragment.
     */
    private String formatDate(long millis, String format) {
        SimpleDateFormat smsTime = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        smsTime.setTimeZone(TimeZone.getDefault());
        return smsTime.format(calendar.getTime());
    }

    // Date and Time picker object
    private SimpleDateFormat mFormatter = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
    /**
     * Receives the date chosen in the picker and writes it to the field only if it is not after
     * the current minute.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            String output = mFormatter.format(date);
            try {
                // The current time is truncated to the minute, as in the touch handler. If now is
                // 10:42, picking 10:42 is equal and accepted, 10:41 is earlier and accepted, and
                // 10:43 is rejected with a toast. Any exception is swallowed and the field is left
                // unchanged.
                Date currentTime = mFormatter.parse(new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US).format(new Date()));
                if (currentTime.after(date)) {
                    etDateOfPayment.setText(output);
                } else if (currentTime.before(date)) {
                    AppController.getInstance().setToast("Cannot select Future time");
                } else {
                    etDateOfPayment.setText(output);
                }
            } catch (Exception e) {
            }
        }

        // Cancelling leaves the field as it was.
        @Override
        public void onDateTimeCancel() {
        }
    };

    /**
     * Routes each response by its tag. The two list responses refill the picker data, and
     * "makeRefund" ends the screen.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("parentsList")) {
            // Clearing first makes a repeated response replace the list instead of adding to it. A
            // false status leaves the list empty.
            parents.clear();
            JSONObject jsonObject = (JSONObject) response;
            try {
                if (jsonObject.getBoolean("status")) {
                    JSONArray dataArray = jsonObject.getJSONArray("details");
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            String stParentName = dataArray.getJSONObject(i).getString("ParentName");
                            String stParentRelation = dataArray.getJSONObject(i).getString("ParentRelation");
                            // Stored as "Name(Relation)", which is the form postData splits to
                            // recover the name.
                            parents.add(stParentName + "(" + stParentRelation + ")");
                        }
                    }
                    // Sorted case-insensitively, so "alex" and "Alex" sort next to each other.
                    if (parents.size() > 1) {
                        Collections.sort(parents, new Comparator<String>() {
                            @Override
                            public int compare(String s, String t1) {
                                return s.compareToIgnoreCase(t1);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("staffList")) {
            JSONObject jsonObject = (JSONObject) response;
            // Cleared before the status check, so a false status or a parse failure leaves the
            // staff picker empty.
            staff.clear();
            try {
                if (jsonObject.getBoolean("status")) {
                    JSONArray dataArray = jsonObject.getJSONArray("details");
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            String stFirstName = dataArray.getJSONObject(i).getString("staffname");
                            staff.add(stFirstName);
                        }
                        if (staff.size() > 1) {
                            Collections.sort(staff, new Comparator<String>() {
                                @Override
                                public int compare(String s, String t1) {
                                    return s.compareToIgnoreCase(t1);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("makeRefund")) {
            // Closes the progress dialog that postData opened and asks the activity to leave this
            // screen with the result "Refunded".
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Refunded");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Dismisses the progress dialog for every failure, whichever request caused it.
        MyProgressDialog.dismiss();
        // A NetworkError shows the offline snackbar and no message from the body.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // A ServerError body is read as UTF-8 JSON carrying a "message" field. A body that
                // is not JSON, or has no "message", throws and is ignored, so nothing is shown.
                String body = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(body);
                String stErrorMessage = data.getString("message");
                // Status 498 starts a logout through the activity in place of showing the message.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(MakeRefundFragment.this);
                    }
                } else {
                    if (stErrorMessage != null) {
                        // The message is not toasted for the tags "100" and "staffList", so a
                        // failed staff list stays silent, while failures of "parentsList" and
                        // "makeRefund" show the server's message.
                        if (!requestType.equals("100")) {
                            if (!requestType.equals("staffList")) {
                                AppController.getInstance().setToast(stErrorMessage);
                            }
                        }
                    }
                }
            } catch (JSONException | UnsupportedEncodingException exception) {
            }
        }
    }
}
