/*
 * Shows one bill for a child and records a payment against it. The bill, program name and optional
 * program map come in through the fragment arguments. On view creation the outstanding amount is
 * worked out and prefilled, and two background requests load the parent and staff names that feed
 * the "Paid by" and "Collected by" pickers. Submit runs an ordered chain of checks and may ask for
 * a cheque confirmation before postData builds the JSON body and sends it. notifySuccess and
 * notifyError receive every response, routed by the request tag string, and the "markaspaid"
 * success pops this screen. The amountHaveToPay value is shared between setup, submit validation
 * and postData.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so this fragment is the callback target of each VolleyService it creates;
 * responses come back through notifySuccess or notifyError with the tag passed at request time.
 */
public class MarkAsPaidFragment extends Fragment implements IResult {
    private static final String TAG = "MarkAsPaidFragment";
    /**
     * Bill being paid, read from the "billDetails" argument in onCreate; supplies the child and
     * school ids, the totals, the fee rows, the payment trackers and the audit history.
     */
    BillingAndPayment billingAndPayment;
    private EditText dueDate, reference, collectedBy, amountPaying, previousPaidAmount;
    private TextView chiledname, childprogram, feeTag, feeTag1, feeTag2, feeTag3, feeTag4,
            feeTag5, bill, dueby, status, refHead, detailsHeader, collectedByHeader, paymentGatewayType;
    private EditText editfeeTag, editfeeTag1, editfeeTag2, editfeeTag3, editfeeTag4, editfeeTag5;
    private LinearLayout feeTagLatout, feeTagLatout1, feeTagLatout2, feeTagLatout3, feeTagLatout4,
            collectedByLay, partPayLay;
    private EditText modeofpayment, dateofpayment, paidby, schoolRecNo;
    private Button submit;
    private ImageView editicon, paidDetailsBtn;
    private TextWithSingleButtonPopup alertDialog;
    /**
     * Filled only by notifySuccess. Until the responses arrive these lists are empty, so a picker
     * opened early shows no items. Parent entries use the form "Name(Relation)", which postData
     * splits apart again.
     */
    ArrayList<String> parents = new ArrayList<>(), staff = new ArrayList<>();
    Userdata userdata;
    Userdata.Details currentSchool;
    public String programeName;
    private SelectItemsDialog dialog;
    Shared sp;
    /**
     * Maps a program's display name to its id; postData looks up the id by the text currently in
     * childprogram, and prgNames holds the same keys sorted for the program picker.
     */
    private HashMap<String, String> prgMap = new HashMap<>();
    private ArrayList<String> prgNames = new ArrayList<>();
    /**
     * Amount still owed, the total minus what was already paid, set once in onViewCreated. It is
     * the upper limit for amountPaying on submit and decides "Paid" versus "Partly Paid" in
     * postData.
     */
    private Long amountHaveToPay;
    private CheckBox isPartPayment;
    private RadioGroup radioGroup;
    private RadioButton encashSel, clearanceSel;
    private Dialog cheqDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments() must be non-null and carry "billDetails"; every later step reads
        // billingAndPayment without a null check.
        billingAndPayment = getArguments().getParcelable("billDetails");
        programeName = getArguments().getString("programename");
        // The program map is optional; without it prgNames stays empty and the program picker
        // opens with no choices.
        if (getArguments().containsKey("prgMap")) {
            prgNames.clear();
            prgMap.putAll((HashMap<String, String>) getArguments().getSerializable("prgMap"));
            //Add into arraylist
            prgNames.addAll(prgMap.keySet());
            //Sort the items in the arraylist
            Collections.sort(prgNames, new Comparator<String>() {
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
        }

        // The user data supplies the token sent with every request. The current school supplies
        // the currency label and the first name written into the audit entry.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.markaspaid_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Mark as Paid");


        // Both requests start in parallel and carry the tags "100" and "staffList"; those strings
        // are what notifySuccess and notifyError switch on. With no network, only a snackbar is
        // shown and both picker lists stay empty.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(this);
            mVolleyService.tokenBase(0, "https://api.schoolapp.example/Prod/api/Specific_child_Details/" + billingAndPayment.getChildid(), null, "100", userdata.getToken());

            new VolleyService(this).tokenBase(0, "https://api.schoolapp.example/Prod/api/School_Staff_List/" + billingAndPayment.getSchoolid(), null,
                    "staffList", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
        chiledname = (TextView) view.findViewById(R.id.chiledname);
        childprogram = (TextView) view.findViewById(R.id.childprogram);
        feeTag = (TextView) view.findViewById(R.id.fee_tag);
        editfeeTag = (EditText) view.findViewById(R.id.editfeeTag);
        feeTagLatout = (LinearLayout) view.findViewById(R.id.fee_tag_latout);
        feeTag1 = (TextView) view.findViewById(R.id.fee_tag1);
        editfeeTag1 = (EditText) view.findViewById(R.id.editfeeTag1);
        feeTagLatout1 = (LinearLayout) view.findViewById(R.id.fee_tag_latout1);
        feeTag2 = (TextView) view.findViewById(R.id.fee_tag2);
        editfeeTag2 = (EditText) view.findViewById(R.id.editfeeTag2);
        feeTagLatout2 = (LinearLayout) view.findViewById(R.id.fee_tag_latout2);
        feeTag3 = (TextView) view.findViewById(R.id.fee_tag3);
        editfeeTag3 = (EditText) view.findViewById(R.id.editfeeTag3);
        feeTagLatout3 = (LinearLayout) view.findViewById(R.id.fee_tag_latout3);
        feeTag4 = (TextView) view.findViewById(R.id.fee_tag4);
        editfeeTag4 = (EditText) view.findViewById(R.id.editfeeTag4);
        feeTagLatout4 = (LinearLayout) view.findViewById(R.id.fee_tag_latout4);
        feeTag5 = (TextView) view.findViewById(R.id.fee_tag5);
        editfeeTag5 = (EditText) view.findViewById(R.id.editfeeTag5);
        dueby = (TextView) view.findViewById(R.id.dueby);
        dueDate = (EditText) view.findViewById(R.id.due_date);
        // Grey text marks the due date as display only.
        dueDate.setTextColor(getResources().getColor(R.color.ash));
        modeofpayment = (EditText) view.findViewById(R.id.modeofpayment);
        dateofpayment = (EditText) view.findViewById(R.id.dateofpayment);
        paidby = (EditText) view.findViewById(R.id.paidby);
        reference = (EditText) view.findViewById(R.id.reference);
        submit = (Button) view.findViewById(R.id.submit);
        refHead = (TextView) view.findViewById(R.id.ref_head);
        editicon = (ImageView) view.findViewById(R.id.edit_icon);
        schoolRecNo = (EditText) view.findViewById(R.id.rec_no);
        detailsHeader = (TextView) view.findViewById(R.id.details_header);
        collectedBy = view.findViewById(R.id.collected_by);
        collectedByLay = view.findViewById(R.id.collected_by_lay);
        paymentGatewayType = view.findViewById(R.id.gate_way_type);
        encashSel = view.findViewById(R.id.encash_sel);
        clearanceSel = view.findViewById(R.id.clear_sel);
        radioGroup = view.findViewById(R.id.radioGroup);
        isPartPayment = (CheckBox) view.findViewById(R.id.checkbox);
        previousPaidAmount = (EditText) view.findViewById(R.id.previously_paid);
        amountPaying = (EditText) view.findViewById(R.id.amount_paying);
        partPayLay = view.findViewById(R.id.part_pay_lay);
        paidDetailsBtn = view.findViewById(R.id.paid_details_btn);
        chiledname.setText(billingAndPayment.getChildname());
        childprogram.setText(programeName);

        // The details button appears only when there are two or more tracker entries. With none or
        // one it is INVISIBLE, so it still keeps its space in the layout.
        if (billingAndPayment.getPaymentsTrackers() == null) {
            paidDetailsBtn.setVisibility(View.INVISIBLE);
        } else {
            if (billingAndPayment.getPaymentsTrackers().size() > 1) {
                paidDetailsBtn.setVisibility(View.VISIBLE);
            } else {
                paidDetailsBtn.setVisibility(View.INVISIBLE);
            }
        }
        paidDetailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new PaymentDetailsTrackerFragment();
                Bundle bundle = new Bundle();
                // The cast requires getPaymentsTrackers() to return an ArrayList of Parcelable
                // items for the bundle.
                bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) billingAndPayment.getPaymentsTrackers());
                f.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(f);
            }
        });

        // The encash/clearance radio group is shown only for a full (not part) payment by Cheque,
        // and it then defaults to encash. The mode picker applies the same rule, so the group
        // stays consistent whichever control changes last.
        isPartPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    radioGroup.setVisibility(View.GONE);
                } else {
                    if (modeofpayment.getText().toString().equals("Cheque")) {
                        radioGroup.setVisibility(View.VISIBLE);
                        encashSel.setChecked(true);
                    } else {
                        radioGroup.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Null or empty paid amount means nothing has been paid yet, so the whole total is owed.
        // Example: total "5000" and paid "2000" gives amountHaveToPay 3000; total "5000" and paid
        // "" gives 5000.
        if (billingAndPayment.getPaid_Amount() == null || billingAndPayment.getPaid_Amount().isEmpty()) {
            previousPaidAmount.setText("0");
            amountHaveToPay = (Long.parseLong(billingAndPayment.getTotalAmount()));
        } else {
            previousPaidAmount.setText(billingAndPayment.getPaid_Amount());
            amountHaveToPay = Long.parseLong(billingAndPayment.getTotalAmount()) - Long.parseLong(billingAndPayment.getPaid_Amount());
        }
        // The checkbox is preset to checked when an earlier payment exists. Its listener is
        // already registered, so a state change here runs it; the mode is still empty at this
        // point, so the radio group ends up hidden.
        if (previousPaidAmount.getText().toString().trim().equals("0")) {
            isPartPayment.setChecked(false);
        } else {
            isPartPayment.setChecked(true);
        }
        // Prefilling the outstanding amount makes the default submission a payment of the full
        // remainder.
        amountPaying.setText(String.valueOf(amountHaveToPay));
        detailsHeader.setText("Fee Details (" + currentSchool.getCurrency() + ")");
        // A gateway name is shown only when both name and id are non-null and neither is the
        // literal text "null"; otherwise "None" is shown.
        if (billingAndPayment.getPGName() != null && billingAndPayment.getPGID() != null && !billingAndPayment.getPGName().equals("null")
                && !billingAndPayment.getPGID().equals("null")) {
            paymentGatewayType.setText(billingAndPayment.getPGName());
        } else {
            paymentGatewayType.setText("None");
        }
        bill = (TextView) view.findViewById(R.id.billid);
        status = (TextView) view.findViewById(R.id.status);
        bill.setText(billingAndPayment.getBillId());
        status.setText(billingAndPayment.getPaymentStatus());
        // The top row pairs the fee type with the bill's total amount, and the detail rows below
        // break that total down.
        feeTag.setText(billingAndPayment.getFeeType());
        editfeeTag.setText(billingAndPayment.getTotalAmount());
        // Fee detail i fills row i+1, for example detail 0 goes to feeTag1/editfeeTag1 inside
        // feeTagLatout. Each filled row is made visible. Only five rows exist, so details past
        // index 4 are not shown.
        for (int i = 0; i < billingAndPayment.getFeeDetails().size(); i++) {

            if (i == 0) {
                feeTagLatout.setVisibility(View.VISIBLE);
                feeTag1.setText(billingAndPayment.getFeeDetails().get(0).getFeeTag());
                editfeeTag1.setText(billingAndPayment.getFeeDetails().get(0).getFeeTag_amount());
            } else if (i == 1) {
                feeTagLatout1.setVisibility(View.VISIBLE);
                feeTag2.setText(billingAndPayment.getFeeDetails().get(1).getFeeTag());
                editfeeTag2.setText(billingAndPayment.getFeeDetails().get(1).getFeeTag_amount());
            } else if (i == 2) {
                feeTagLatout2.setVisibility(View.VISIBLE);
                feeTag3.setText(billingAndPayment.getFeeDetails().get(2).getFeeTag());
                editfeeTag3.setText(billingAndPayment.getFeeDetails().get(2).getFeeTag_amount());
            } else if (i == 3) {
                feeTagLatout3.setVisibility(View.VISIBLE);
                feeTag4.setText(billingAndPayment.getFeeDetails().get(3).getFeeTag());
                editfeeTag4.setText(billingAndPayment.getFeeDetails().get(3).getFeeTag_amount());
            } else if (i == 4) {
                feeTagLatout4.setVisibility(View.VISIBLE);
                feeTag5.setText(billingAndPayment.getFeeDetails().get(4).getFeeTag());
                editfeeTag5.setText(billingAndPayment.getFeeDetails().get(4).getFeeTag_amount());
            }

        }


        // The due date is stored as an epoch-millisecond string and is shown as, for example, "05
        // Mar 2021".
        if (billingAndPayment.getDueDate() != null)
            dueDate.setText(formatDate(Long.parseLong(billingAndPayment.getDueDate()), "dd MMM yyyy"));
        dueby.setText("Due by");

        // All fee amount fields are turned into read-only text so the bill amounts cannot be
        // edited here.
        editastextvie(editfeeTag);
        editastextvie(editfeeTag1);
        editastextvie(editfeeTag2);
        editastextvie(editfeeTag3);
        editastextvie(editfeeTag4);
        editastextvie(editfeeTag5);

        // The picker opens on finger-up only, so a single tap does not open it twice (once for
        // down and once for up). Returning false lets the touch continue through normal view
        // handling.
        dateofpayment.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
                    Date maxDate = null;
                    Date initialDate = null;
                    try {
                        Long tsLong = System.currentTimeMillis();
                        // Formatting and re-parsing "now" drops the seconds. The maximum date is
                        // therefore the current minute, matching the precision of the field text.
                        String currentDatef = formatDate(tsLong, "dd MMM yyyy hh:mm aa");
                        maxDate = sdf.parse(currentDatef);
                        // Reopening the picker starts from the date already entered; an empty
                        // field starts from now. If parsing fails, the dates stay null and the
                        // picker is still shown.
                        if (!(dateofpayment.getText().toString().trim().length() == 0)) {
                            initialDate = sdf.parse(dateofpayment.getText().toString().trim());
                        } else {
                            initialDate = maxDate;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    new SlideDateTimePicker.Builder(getFragmentManager())
                            .setListener(listener)
                            .setInitialDate(initialDate)
                            .setMaxDate(maxDate)
                            .setIndicatorColor(R.color.home_pink_color)
                            .build()
                            .show();
                }
                return false;
            }
        });


        // The program name and the edit icon both open the same program picker.
        childprogram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setPrgms();
            }
        });
        editicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPrgms();
            }
        });

        modeofpayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fixed list of payment modes. The exact strings "Cash" and "Cheque" are
                // compared later in submit and postData, so renaming them here changes that logic.
                ArrayList<String> fees = new ArrayList<String>();
                fees.add("Cash");
                fees.add("Cheque");
                fees.add("Credit Card");
                fees.add("Debit Card");
                fees.add("Netbanking");
                fees.add("UPI");
                fees.add("Mobile Wallets");
                dialog = new SelectItemsDialog(getActivity(), fees, "paymentModeOptions", new SelectItemsDialog.SelectTag() {
                    @Override
                    public void setTag(Object itemStatus) {
                        // The selection can arrive after the fragment is detached; with no
                        // activity the choice is dropped.
                        if (getActivity() != null) {
                            // Every mode except Cash marks Reference as required with an asterisk.
                            // This matches submit, which demands a reference for any non-cash
                            // mode.
                            if (!((String) itemStatus).equals("Cash")) {
                                refHead.setText("Reference #*                ");
                            } else {
                                refHead.setText("Reference #                ");
                            }
                            // The "Collected by" row appears only for Cash and Cheque; postData
                            // sends a collector only for these two modes and an empty string
                            // otherwise.
                            if (((String) itemStatus).equals("Cash") || ((String) itemStatus).equals("Cheque")) {
                                collectedByLay.setVisibility(View.VISIBLE);
                            } else {
                                collectedByLay.setVisibility(View.GONE);
                            }
                            if (isPartPayment.isChecked()) {
                                radioGroup.setVisibility(View.GONE);
                            } else {
                                if (((String) itemStatus).equals("Cheque")) {
                                    radioGroup.setVisibility(View.VISIBLE);
                                    encashSel.setChecked(true);
                                } else {
                                    radioGroup.setVisibility(View.GONE);
                                }
                            }
                            // The chosen mode is written last, after the layout changes that
                            // depend on it.
                            modeofpayment.setText((String) itemStatus);
                        }
                    }
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dialog.show();
                }
                dialog.setTitle("Mode of payment");
            }
        });

        partPayLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row toggles the checkbox, which also runs its change
                // listener and updates the radio group.
                isPartPayment.setChecked(!isPartPayment.isChecked());
            }
        });

       paidby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers the parent names from the "100" response; the chosen "Name(Relation)"
                // text is split by postData.
                dialog = new SelectItemsDialog(getActivity(), parents, "paidByOptions", new SelectItemsDialog.SelectTag() {
                    @Override
                    public void setTag(Object itemStatus) {
                        if (getActivity() != null) {
                            paidby.setText((String) itemStatus);
                        }
                    }
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dialog.show();
                    dialog.setTitle("Paid By");
                }

            }
        });
        collectedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers the staff names from the "staffList" response.
                dialog = new SelectItemsDialog(getActivity(), staff, "collectedByOptions", new SelectItemsDialog.SelectTag() {
                    @Override
                    public void setTag(Object itemStatus) {
                        if (getActivity() != null) {
                            collectedBy.setText((String) itemStatus);
                        }
                    }
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dialog.show();
                    dialog.setTitle("Collected by");
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The event is tracked on every tap, before any validation, so rejected attempts
                // are counted too.
                AppController.getInstance().trackEvent("Post Mark As Paid");
                if (!amountPaying.getText().toString().trim().isEmpty()) {
                    // The amount may not exceed what is still owed. Example: owed 3000 and
                    // entering 3500 gives the "less than or equal to 3000" toast.
                    if (amountHaveToPay >= Long.parseLong(amountPaying.getText().toString().trim())) {
                        // Paying less than is owed requires "Part Payment" to be checked. Example:
                        // owed 3000, entering 2000 unchecked shows the alert and posts nothing.
                        if (amountHaveToPay > Long.parseLong(amountPaying.getText().toString().trim()) && !isPartPayment.isChecked()) {
                            unCheckPartPaymentAlert("If you want to make part payment, select the 'Part Payment' option");
                        } else {
                            // This compares against the bill total, not the remainder. Example:
                            // total 5000, nothing paid, entering 5000 with "Part Payment" checked
                            // is rejected as a full payment.
                            if (Long.parseLong(billingAndPayment.getTotalAmount()) == Long.parseLong(amountPaying.getText().toString().trim())
                                    && isPartPayment.isChecked()) {
                                unCheckPartPaymentAlert("You are making full payment. Uncheck 'Part Payment' option");
                            } else {
                                // The required fields are checked in this order: mode, date, paid
                                // by. The first empty one produces its own toast and stops the
                                // chain.
                                if (!modeofpayment.getText().toString().isEmpty()) {
                                    if (!dateofpayment.getText().toString().isEmpty()) {
                                        if (!paidby.getText().toString().isEmpty()) {
                                            // Non-cash modes need a reference. Cheque also needs a
                                            // collector, and a full cheque payment with encash
                                            // selected asks for confirmation first.
                                            if (!modeofpayment.getText().toString().equals("Cash")) {
                                                if (reference.getText().toString().trim().length() > 0) {
                                                    if (modeofpayment.getText().toString().equals("Cheque")) {
                                                        if (collectedBy.getText().toString().trim().length() > 0) {
                                                            if (!isPartPayment.isChecked()) {
                                                                // Only the encash choice shows the confirmation
                                                                // dialog; clearance posts at once and postData then
                                                                // marks it "Subject to Clearance".
                                                                if (encashSel.isChecked()) {
                                                                    setAlert();
                                                                } else {
                                                                    postData();
                                                                }
                                                            } else {
                                                                postData();
                                                            }
                                                        } else {
                                                            AppController.getInstance().setToast("Select Collected by");
                                                        }
                                                    } else {
                                                        postData();
                                                    }
                                                } else {
                                                    AppController.getInstance().setToast("Enter Reference");
                                                }
                                            } else {
                                                // Cash needs no reference but does need a collector.
                                                if (collectedBy.getText().toString().trim().length() > 0) {
                                                    postData();
                                                } else {
                                                    AppController.getInstance().setToast("Select Collected by");
                                                }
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
                            }
                        }
                    } else {
                        AppController.getInstance().setToast("Amount paying must be less than or equal to " + String.valueOf(amountHaveToPay));
                    }
                } else {
                    AppController.getInstance().setToast("Enter Amount paying");
                }
            }
        });

    }

    /**
     * Shows a one-button popup that cannot be dismissed by tapping outside or pressing back. Its
     * button callback is empty, so the form is left for the user to correct by hand.
     */
    private void unCheckPartPaymentAlert(String reason) {
        if (getActivity() != null) {
            alertDialog = new TextWithSingleButtonPopup(getActivity(), reason, new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {

                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            // Showing a dialog on a finishing activity would fail, so display is skipped in that
            // case.
            if (getActivity() != null && !getActivity().isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Asks "Cheque encashed ?" before a full cheque payment with encash selected. YES closes the
     * dialog and calls postData; NO only closes it, so nothing is sent.
     */
    private void setAlert() {
        if (getActivity() != null) {
            cheqDialog = new Dialog(getActivity());
            // Reuses a shared two-button alert layout and relabels its text and buttons for this
            // question.
            cheqDialog.setContentView(R.layout.alert_delete_program);
            Window window = cheqDialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            cheqDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            cheqDialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wlp = cheqDialog.getWindow().getAttributes();
            wlp.windowAnimations = R.style.DialogTheme;
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            cheqDialog.getWindow().setBackgroundDrawable(colorDrawable);
            TextView txtview = (TextView) cheqDialog.findViewById(R.id.txview);
            txtview.setText("Cheque encashed ?");
            Button ok = (Button) cheqDialog.findViewById(R.id.buttonok);
            Button exit = (Button) cheqDialog.findViewById(R.id.buttonexit);
            ok.setText("YES");
            exit.setText("NO");
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cheqDialog.dismiss();
                    postData();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cheqDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                cheqDialog.show();
            }
        }
    }


    /**
     * Opens a picker over the sorted program names; the choice replaces the program text that
     * postData uses to look up the program id.
     */
    private void setPrgms() {
        dialog = new SelectItemsDialog(getActivity(), prgNames, "billPrgOptions", new SelectItemsDialog.SelectTag() {
            @Override
            public void setTag(Object itemStatus) {
                if (getActivity() != null) {
                    childprogram.setText((String) itemStatus);
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
            dialog.setTitle("Select program");
        }
    }


    /**
     * Builds the request body from the form, then sends it only when a network connection is
     * available. The paid-by check is repeated here because postData is also reached from the
     * cheque dialog.
     */
    private void postData() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!paidby.getText().toString().isEmpty()) {
                // Splits "Name(Relation)" into its two parts: "Parent(Father)" becomes
                // "Parent,Father" and then ["Parent", "Father"]. The -1 limit keeps trailing empty
                // strings.
                String parentRelation[] = paidby.getText().toString().replace("(", ",").replace(")", "").split(",", -1);

                // The date is sent as epoch milliseconds, parsed from the field text in the
                // device's default time zone.
                jsonObject.put("paymentDate", getStartOfWeekDayInMillis1(dateofpayment.getText().toString()));
                jsonObject.put("ReferenceNumber", reference.getText().toString());
                jsonObject.put("Paid_By_Name", parentRelation[0]);
                jsonObject.put("Paid_By_Relation", parentRelation[1]);
                jsonObject.put("Paid_Amount", amountPaying.getText().toString().trim());
                jsonObject.put("Mode_Of_Payment", modeofpayment.getText().toString());
                // Part payment is "Paid" only when it clears the remainder exactly. Example: owed
                // 3000 and paying 3000 gives "Paid"; paying 1000 gives "Partly Paid".
                if (isPartPayment.isChecked()) {
                    if (amountHaveToPay == Long.parseLong(amountPaying.getText().toString().trim())) {
                        jsonObject.put("paymentStatus", "Paid");
                    } else {
                        jsonObject.put("paymentStatus", "Partly Paid");
                    }
                } else {
                    // For a full payment, only a Cheque marked for clearance gets "Subject to
                    // Clearance"; every other full payment is "Paid".
                    if (modeofpayment.getText().toString().equals("Cheque") && clearanceSel.isChecked()) {
                        jsonObject.put("paymentStatus", "Subject to Clearance");
                    } else {
                        jsonObject.put("paymentStatus", "Paid");
                    }
                }
                jsonObject.put("school_receiptno", schoolRecNo.getText().toString());
                // Looks up the program id by the displayed program name in prgMap.
                jsonObject.put("programid", prgMap.get(childprogram.getText().toString()));
                if (modeofpayment.getText().toString().equals("Cash") || modeofpayment.getText().toString().equals("Cheque")) {
                    jsonObject.put("collectedBy", collectedBy.getText().toString().trim());
                } else {
                    jsonObject.put("collectedBy", "");
                }

                // Existing audit entries are copied first and one new entry for this staff user is
                // appended. Each submission therefore grows the "updated" list by one, ordered
                // oldest first.
                JSONArray updatedArray = new JSONArray();
                if (billingAndPayment.getUpdated() != null && !billingAndPayment.getUpdated().isEmpty()) {
                    for (Prog.Updated updated : billingAndPayment.getUpdated()) {
                        JSONObject updatedObj = new JSONObject();
                        updatedObj.put("updatedBy", updated.getUpdatedBy());
                        updatedObj.put("updatedTime", updated.getUpdatedTime());
                        updatedArray.put(updatedObj);

                    }

                }

                JSONObject updatedObj2 = new JSONObject();
                updatedObj2.put("updatedBy", currentSchool.getFirstname() + "_Staff");
                // The time is recorded in epoch milliseconds, taken at the moment the body is
                // built.
                updatedObj2.put("updatedTime", new Date().getTime());
                updatedArray.put(updatedObj2);

                jsonObject.put("updated", updatedArray);

                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    // The progress dialog stays up until notifySuccess("markaspaid") or
                    // notifyError dismisses it.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(2, "https://api.schoolapp.example/Prod/api/Mark_As_Paid_Edit/" + billingAndPayment.getChildid() + "/" + billingAndPayment.get_id(),
                            jsonObject, "markaspaid", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else {
                AppController.getInstance().setToast("Enter Paid by");
            }
        } catch (
                JSONException e) {
            // A JSON or date-parse failure is only logged; no request is sent and the user sees no
            // message.
            e.printStackTrace();
        } catch (
                ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Formats with a US locale so month names and AM/PM markers stay in English, matching the
     * patterns used for parsing elsewhere in this fragment.
     */
    private String formatDate(long time, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    /**
     * Parses a "dd MMM yyyy hh:mm aa" string back into epoch milliseconds in the default time
     * zone. It makes no adjustment to any other day or week. An unparsable string throws
     * ParseException to the caller.
     */
    private long getStartOfWeekDayInMillis1(String date) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(formatter.parse(date));
        return calendar.getTimeInMillis();
    }

    /**
     * Routes each response by the tag given when the request was made. Tags not listed here are
     * ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        // The parent list is rebuilt from scratch on each response. A false status leaves it empty
        // because it was cleared first.
        if (requestType.equals("100")) {
            parents.clear();
            JSONObject jsonObject = (JSONObject) response;
            try {
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String parentName = jsonArray.getJSONObject(i).getString("ParentName");
                            String parentRelation = jsonArray.getJSONObject(i).getString("ParentRelation");
                            // Stored as "Name(Relation)", the exact shape that postData splits.
                            parents.add(parentName + "(" + parentRelation + ")");
                        }
                    }
                    if (parents.size() > 1) {
                        Collections.sort(parents, new Comparator<String>() {
                            public int compare(String s1, String s2) {
                                return s1.compareToIgnoreCase(s2);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("markaspaid")) {
            // A successful submission dismisses the progress dialog and pops this screen off the
            // back stack.
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Mark as paid");
            }
        } else if (requestType.equals("staffList")) {
            JSONObject jsonObject = (JSONObject) response;
            // The staff list is cleared before parsing, so a repeated response does not duplicate
            // names.
            staff.clear();
            try {
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String staffName = jsonArray.getJSONObject(i).getString("staffname");
                            staff.add(staffName);
                        }
                    }
                    if (staff.size() > 1) {
                        Collections.sort(staff, new Comparator<String>() {
                            public int compare(String s1, String s2) {
                                return s1.compareToIgnoreCase(s2);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The progress dialog is dismissed for every failure, including the background list loads,
     * which never showed it.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // Server errors are expected to carry a JSON body with a "message" field. A body
                // that cannot be decoded or parsed is ignored without any message.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                // Status 498 is handled by calling the activity's logout routine instead of
                // showing a message.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    // Messages from the parent and staff list loads are suppressed, so only
                    // submission errors reach the user as a toast.
                    if (message != null && !requestType.equals("100") && !requestType.equals("staffList")) {
                        AppController.getInstance().setToast(message);
                    }

                }
            } catch (JSONException | UnsupportedEncodingException jsonException) {

            }
        }
    }

    /**
     * Shared by the picker listener for both formatting and parsing. It is created with the
     * fragment instance, so it already exists before the picker can call back.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            // Compares the chosen time with "now" truncated to the minute (the variable named
            // dateSelected holds now). A later time is rejected with a toast, while an earlier
            // time or the same minute is accepted.
            String enteredTime = mFormatter.format(date);
            try {
                Date dateSelected = mFormatter.parse(new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US).format(new Date()));
                if (dateSelected.after(date)) {
                    dateofpayment.setText(enteredTime);
                } else if (dateSelected.before(date)) {
                    AppController.getInstance().setToast("Cannot select Future time");
                } else {
                    dateofpayment.setText(enteredTime);
                }
            } catch (Exception e) {

            }
        }

        // Cancelling the picker leaves the date field unchanged.
        @Override
        public void onDateTimeCancel() {

        }
    };


    /**
     * Logs a screen-view event each time the fragment resumes, including on return from the
     * payment details screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Mark as paid");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MarkAsPaidFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true when any of mode, date, paid by or reference has text. Amount, collector and
     * program are not checked, so a form with only those changed returns false.
     */
    public boolean ckeck() {
        if (!modeofpayment.getText().toString().isEmpty() || !dateofpayment.getText().toString().isEmpty() ||
                !paidby.getText().toString().isEmpty() || !reference.getText().toString().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Makes an EditText look and behave like plain text: no cursor, focus, long-press or key
     * input, and a transparent background.
     */
    public void editastextvie(EditText editText) {
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setClickable(false);
        editText.setFocusable(false);
        editText.setSelected(false);
        editText.setKeyListener(null);
        editText.setTextColor(getResources().getColor(R.color.defalttextview));
        editText.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Dismisses any dialog still showing so none remains attached to the activity after this view
     * is gone; the progress dialog is dismissed without a check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismiss popups if showing
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismissDilog();
        }
        MyProgressDialog.dismiss();
        if (cheqDialog != null && cheqDialog.isShowing()) {
            cheqDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
