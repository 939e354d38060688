/*
 * Shows one bill passed in through the fragment arguments and lets staff record a manual payment
 * against it, which is then sent to the backend as a PUT request. onCreate reads the bill, the
 * program map and the stored user and school data. onViewCreated starts two lookups, one for the
 * child's parents and one for the school's staff, then binds the views, fills them from the bill
 * and wires up the form controls. The remaining balance worked out in setDataToView caps the
 * amount the save button accepts, and the button's nested checks decide which fields each payment
 * mode needs before postData builds the request. Responses return through notifySuccess and
 * notifyError, told apart by their request tag, and for one gateway name a background task works
 * out whether a late-fee penalty applies.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService can call back with responses tagged "parentsList",
 * "staffList" or "markaspaid". The fragment relies on MainActivity as its host, since it casts
 * getActivity() to MainActivity in several places.
 */
public class MarkAsPaidNewFrag extends Fragment implements IResult {
    private LinearLayout upadatedDtLay;
    private TextView txUpdatedDt;
    private TextView txStatusVal;
    private TextInputEditText etPrg;
    private TextView txChildNameVal;
    private TextView txBillIDVal;
    private TextView txGateWayVal;
    private TextView txFeeDtHeader;
    private TextView txFeeTypeVal;
    private TextView txFeeTotalVal;
    private TextView txDueDateVal;
    private LinearLayout partPaymentChecklay;
    private CheckBox checkBoxPartPayment;
    private TextInputEditText etModeOfPayment;
    private TextInputEditText etPaidBy;
    private TextInputEditText etDateOfPayment;
    private TextInputEditText etCollectedBy;
    private TextInputEditText etReceiptNo;
    private TextInputEditText etRefNo;
    private LinearLayout clearanceLay;
    private LinearLayout encashedLay;
    private RadioButton rdBtnClearance;
    private RadioButton rddBtnEncashed;
    private LinearLayout chequelay;
    private TextInputEditText etPayingAmt;
    private Button btnSave;
    private LinearLayout feeBreakUpsLay;
    private TextView txAmtPaidSofar;
    /**
     * Bill read from the "billDetails" argument. It supplies every value shown on screen, the
     * child and bill ids used in the request URLs, and the earlier "updated" entries that postData
     * copies into the payload.
     */
    private BillingAndPayment billModel;
    /**
     * Name of the program shown in etPrg. It starts from the "programename" argument and is
     * replaced when a program is picked; postData uses it as a key into prgMap and falls back to
     * the bill's own program id when it is not a key.
     */
    public String stPrgName;
    private LinearLayout viewHistoryLay;
    /**
     * Program names mapped to the value sent as "programid". prgNames holds the same keys sorted
     * for the picker, and both stay empty when the arguments carry no "prgMap".
     */
    private HashMap<String, String> prgMap = new HashMap<>();
    private ArrayList<String> prgNames = new ArrayList<>();
    private LinearLayout collectedByLay;
    private TextView txRefHeader;
    private TextView txModeOfPaymentHeader;
    private TextView txPaidByheader;
    private TextView txDateofPaymenTHeader;
    private TextView txCollectedByHeader;
    private TextView txAmtPayingHeader;

    /**
     * Filled by the "parentsList" response with entries shaped like "Name(Relation)". postData
     * splits that shape back into a name and a relation, so the format must stay matched on both
     * sides.
     */
    private ArrayList<String> parents = new ArrayList<>();
    /**
     * Staff names from the "staffList" response, offered by the Collected by picker.
     */
    private ArrayList<String> staff = new ArrayList<>();
    private SelectItemsDialog paidByOptionsDialog;
    private SelectItemsDialog modeOfPaymentDialog;
    private SelectItemsDialog collectedByOptiosnDilaog;
    private TextWithSingleButtonPopup alertDialog;
    private Dialog cheqDialog;
    private SelectItemsDialog prgrmsDialog;
    private LinearLayout viewTaxesLay;
    /**
     * Remaining balance of the bill, set in setDataToView. The save button rejects any amount
     * above it, and postData compares against it to choose between "Paid" and "Partly Paid".
     */
    private long amtHaveToPay = 0;
    /**
     * HTML snippet for a coloured asterisk, appended through Html.fromHtml to the headers of
     * required fields.
     */
    String stStarTextColoured = "<font color='#ff4181'>*</font>";

    private Userdata userdata;
    private Userdata.Details currentSchool;
    /**
     * Penalty dialog built by openPenalityAlertPayment. It is kept as a field so that
     * onDestroyView can dismiss it.
     */
    private Dialog dialog;
    /**
     * Late-fee amount worked out by checkIfPenalityCharges. A value of zero means no penalty
     * dialog is shown.
     */
    private long penalityAmt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The arguments must contain "billDetails". Every later step reads billModel without a
        // null check.
        billModel = getArguments().getParcelable("billDetails");
        stPrgName = getArguments().getString("programename");
        if (getArguments().containsKey("prgMap")) {
            // Clears the list before refilling it so the names match the incoming map exactly.
            prgNames.clear();
            prgMap.putAll((HashMap<String, String>) getArguments().getSerializable("prgMap"));
            prgNames.addAll(prgMap.keySet());
            // Sorts the names case-insensitively, so "algebra" comes before "Biology", which a
            // plain compareTo would not do.
            Collections.sort(prgNames, new Comparator<String>() {
                @Override
                public int compare(String t1, String t2) {
                    return t1.compareToIgnoreCase(t2);
                }
            });
        }
        // userdata provides the token sent with every request. currentSchool provides the
        // currency, the staff first name and the penalty settings.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. View lookup and filling wait for onViewCreated, once the view
        // exists.
        return inflater.inflate(R.layout.mark_as_paid_new_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Mark as Paid");
        // The two lookups are started before initView. Their handlers only fill the parents and
        // staff lists and never touch the views, so they do not depend on the views being bound.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            new VolleyService(this).tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/Specific_child_Details/" + billModel.getChildid(), null, "parentsList", userdata.getToken());
            new VolleyService(this).tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/School_Staff_List/" + billModel.getSchoolid(), null, "staffList", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
        // initView must run before setDataToView and before the listeners below, because all of
        // them use the view fields it assigns.
        initView(view);
        setDataToView();
        viewHistoryLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHistoryLay();
            }
        });

        // Toggles the checkbox by hand from a click on the whole row. The cheque status row is
        // shown only when part payment ends up unchecked and the mode is "Cheque", in which case
        // Encashed is preselected; checking part payment always hides it.
        partPaymentChecklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBoxPartPayment.isChecked()) {
                    checkBoxPartPayment.setChecked(false);
                    if (etModeOfPayment.getText().toString().equals("Cheque")) {
                        chequelay.setVisibility(View.VISIBLE);
                        rddBtnEncashed.setChecked(true);
                    } else {
                        chequelay.setVisibility(View.GONE);
                    }
                } else {
                    checkBoxPartPayment.setChecked(true);
                    chequelay.setVisibility(View.GONE);
                }
            }
        });
        // Clearance and Encashed are kept exclusive by hand: selecting one clears the other.
        // Clicking the one already selected clears it, so both can end up unchecked.
        clearanceLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rdBtnClearance.isChecked()) {
                    rdBtnClearance.setChecked(false);
                } else {
                    rdBtnClearance.setChecked(true);
                    rddBtnEncashed.setChecked(false);
                }
            }
        });
        encashedLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rddBtnEncashed.isChecked()) {
                    rddBtnEncashed.setChecked(false);
                } else {
                    rddBtnEncashed.setChecked(true);
                    rdBtnClearance.setChecked(false);
                }
            }
        });
        etPrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPrgms();
            }
        });
        // Opens the picker only on ACTION_UP, so that a single tap does not open it twice.
        // Returning false lets the field handle the touch as well.
        etDateOfPayment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View viw, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Formatting the current time and then parsing it back drops the seconds,
                    // which truncates "now" to the minute in the same pattern the field uses.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm aa",
                            Locale.US);
                    Date cuurentdate = null;
                    Date initialdate = null;
                    try {

                        Long now = System.currentTimeMillis();
                        cuurentdate = sdf.parse(formatDate(now, "dd MMM yyyy hh:mm aa"));
                        // An existing entry becomes the picker's starting date. If parsing fails,
                        // the exception is only printed, and a date left unset stays null.
                        if (etDateOfPayment.getText().toString().trim().length() != 0) {
                            initialdate = sdf.parse(etDateOfPayment.getText().toString().trim());
                        } else {
                            initialdate = cuurentdate;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Setting the maximum date to the current minute keeps the picker from
                    // offering future times; the listener checks this again.
                    SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(getFragmentManager())
                            .setListener(listener)
                            .setInitialDate(initialdate)
                            .setMaxDate(cuurentdate);
                    builder.build().show();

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
                // The checks below run in order and stop at the first failure with a toast or an
                // alert. The amount is checked first, then mode of payment, date and payer, and
                // then the extra fields that depend on the mode.
                if (getActivity() != null) {
                    AppController.getInstance().trackEvent("Post Mark As Paid");
                    if (!etPayingAmt.getText().toString().trim().isEmpty()) {
                        // The amount may not exceed the remaining balance. For example, with a
                        // balance of 1000, an entry of 1200 shows "Amount paying must be less than
                        // or equal to 1000".
                        if (amtHaveToPay >= Long.parseLong(etPayingAmt.getText().toString().trim())) {
                            // An amount below the balance needs Part Payment to be checked. With a
                            // balance of 1000, entering 400 while it is unchecked shows the alert
                            // and stops.
                            if (amtHaveToPay > Long.parseLong(etPayingAmt.getText().toString().trim()) && !checkBoxPartPayment.isChecked()) {
                                unCheckPartPaymentAlert("If you want to make part payment, select the 'Part Payment' option");
                                return;
                            }
                            // This check compares against the full bill total, not the remaining
                            // balance. With a total of 1500 and nothing paid yet, entering 1500
                            // while Part Payment is checked shows the alert.
                            if ((Long.parseLong(billModel.getTotalAmount()) == Long.parseLong(etPayingAmt.getText().toString().trim())) && checkBoxPartPayment.isChecked()) {
                                unCheckPartPaymentAlert("You are making full payment. Uncheck 'Part Payment' option");
                            } else {

                                if (!etModeOfPayment.getText().toString().isEmpty()) {
                                    if (!etDateOfPayment.getText().toString().isEmpty()) {
                                        if (!etPaidBy.getText().toString().isEmpty()) {
                                            // Any mode other than "Cash" requires a reference
                                            // number. "Cheque" also requires Collected by, and
                                            // other non-cash modes post without it.
                                            if (!etModeOfPayment.getText().toString().equals("Cash")) {
                                                if (etRefNo.getText().toString().trim().length() > 0) {
                                                    if (etModeOfPayment.getText().toString().equals("Cheque")) {
                                                        if (etCollectedBy.getText().toString().trim().length() > 0) {
                                                            // A full cheque payment marked Encashed asks for
                                                            // confirmation through setAlert before posting. A
                                                            // cheque marked for clearance, or a part payment,
                                                            // posts straight away.
                                                            if (!checkBoxPartPayment.isChecked()) {
                                                                if (rddBtnEncashed.isChecked()) {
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
                                                // For "Cash", the reference number is optional but
                                                // Collected by is required.
                                                if (etCollectedBy.getText().toString().trim().length() > 0) {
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
                        } else {
                            AppController.getInstance().setToast("Amount paying must be less than or equal to " + amtHaveToPay);
                        }
                    } else {
                        AppController.getInstance().setToast("Enter Amount paying");
                    }

                }
            }
        });// end of btnsave

    }

    /**
     * Only bills whose gateway name matches one value, ignoring case, start the network time
     * lookup that drives the penalty check. Other gateways skip the penalty check altogether.
     */
    private void checkGateWay() {
        if (billModel.getGatewayName() != null && billModel.getGatewayName().equalsIgnoreCase("EaseBuzz")) {
            new GetServerTime(getActivity()).execute();
        }
    }

    /**
     * The popup's button listener is empty, so the popup only informs the user. Touching outside
     * it or pressing back does not close it.
     */
    private void unCheckPartPaymentAlert(String alertmsg) {
        if (getActivity() != null) {
            alertDialog = new TextWithSingleButtonPopup(getActivity(), alertmsg, new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {

                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            if (getActivity() != null && !getActivity().isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * A new picker is built on each tap from the sorted prgNames. A choice updates both the field
     * and stPrgName, which postData later uses to pick the program id.
     */
    private void setPrgms() {
        prgrmsDialog = new SelectItemsDialog(getActivity(), prgNames, "billPrgOptions", new SelectItemsDialog.SelectTag() {
            @Override
            public void setTag(Object o) {
                if (getActivity() != null) {
                    String stProgramname = (String) o;
                    etPrg.setText(stProgramname);
                    stPrgName = stProgramname;
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            prgrmsDialog.show();
            prgrmsDialog.setTitle("Select program");
        }

    }

    /**
     * Reuses a two-button layout for the "Cheque encashed ?" question. YES closes the dialog and
     * posts, and NO closes it without posting.
     */
    private void setAlert() {
        if (getActivity() != null) {
            cheqDialog = new Dialog(getActivity());
            cheqDialog.setContentView(R.layout.alert_delete_program);
            cheqDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            cheqDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            cheqDialog.getWindow().setGravity(Gravity.CENTER);
            cheqDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            cheqDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txtview = (TextView) cheqDialog.findViewById(R.id.txview);
            txtview.setText("Cheque encashed ?");
            Button buttonok = (Button) cheqDialog.findViewById(R.id.buttonok);
            Button buttonexit = (Button) cheqDialog.findViewById(R.id.buttonexit);
            buttonok.setText("YES");
            buttonexit.setText("NO");

            buttonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cheqDialog.dismiss();
                    postData();
                }
            });
            buttonexit.setOnClickListener(new View.OnClickListener() {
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
     * Builds the JSON body from the form and sends the PUT request to the Mark_As_Paid_Edit
     * endpoint, using the child id and the bill id. A JSON or date-parse error is printed and
     * nothing is sent.
     */
    private void postData() {
        JSONObject jsonObject = new JSONObject();
        try {
            String paidBy = "";
            if (!etPaidBy.getText().toString().isEmpty()) {
                // Turns the picker's "Name(Relation)" text into "Name,Relation" and splits it at
                // the comma. For example, "Parent(Mother)" becomes "Parent,Mother", which gives
                // "Parent" and "Mother".
                paidBy = etPaidBy.getText().toString().replace("(", ",").replace(")", "");
                String[] arrayPaid = paidBy.split(",", -1);
                // The payment date is sent as epoch milliseconds, parsed from the field text in
                // the device time zone.
                jsonObject.put("paymentDate", getStartOfWeekDayInMillis1(etDateOfPayment.getText().toString()));
                jsonObject.put("ReferenceNumber", etRefNo.getText().toString());
                jsonObject.put("Paid_By_Name", arrayPaid[0]);
                jsonObject.put("Paid_By_Relation", arrayPaid[1]);
                jsonObject.put("Paid_Amount", etPayingAmt.getText().toString().trim());
                jsonObject.put("Mode_Of_Payment", etModeOfPayment.getText().toString());
                // The status follows from the flags. With Part Payment checked, an amount equal to
                // the remaining balance sends "Paid" and anything less sends "Partly Paid". With
                // it unchecked, a cheque marked for clearance sends "Subject to Clearance", and
                // anything else sends "Paid".
                if (checkBoxPartPayment.isChecked()) {
                    if (amtHaveToPay == Long.parseLong(etPayingAmt.getText().toString().trim())) {
                        jsonObject.put("paymentStatus", "Paid");
                    } else {
                        jsonObject.put("paymentStatus", "Partly Paid");
                    }
                } else {
                    if (etModeOfPayment.getText().toString().equals("Cheque") && rdBtnClearance.isChecked()) {
                        jsonObject.put("paymentStatus", "Subject to Clearance");
                    } else {
                        jsonObject.put("paymentStatus", "Paid");
                    }
                }
                jsonObject.put("school_receiptno", etReceiptNo.getText().toString());
                // A program picked from the map sends its mapped id. Otherwise the bill's original
                // program id is kept.
                if (prgMap.containsKey(stPrgName)) {
                    jsonObject.put("programid", prgMap.get(stPrgName));
                } else {
                    jsonObject.put("programid", billModel.getProgramid());
                }
                // The collector is sent only for cash and cheque payments, matching where
                // collectedByLay is shown. Other modes send an empty string.
                if (etModeOfPayment.getText().toString().equals("Cash") || etModeOfPayment.getText().toString().equals("Cheque")) {
                    jsonObject.put("collectedBy", etCollectedBy.getText().toString().trim());

                } else {
                    jsonObject.put("collectedBy", "");
                }

                // Copies the bill's earlier update entries and appends one for this change, so the
                // server receives the whole history.
                JSONArray arrayupdated = new JSONArray();
                if (billModel.getUpdated() != null && !billModel.getUpdated().isEmpty()) {
                    for (Prog.Updated updatedModel : billModel.getUpdated()) {
                        JSONObject jsonObjectTransact = new JSONObject();
                        jsonObjectTransact.put("updatedBy", updatedModel.getUpdatedBy());

                        jsonObjectTransact.put("updatedTime", updatedModel.getUpdatedTime());
                        arrayupdated.put(jsonObjectTransact);
                    }
                }
                JSONObject jsonObjectTransact = new JSONObject();
                // The "_Staff" suffix is what setDataToView later removes by splitting on "_" when
                // it shows "Updated by".
                jsonObjectTransact.put("updatedBy", currentSchool.getFirstname() + "_Staff");
                jsonObjectTransact.put("updatedTime", new Date().getTime());
                arrayupdated.put(jsonObjectTransact);
                jsonObject.put("updated", arrayupdated);
                // The progress dialog shown here is dismissed in notifySuccess for "markaspaid" or
                // in notifyError.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(Request.Method.PUT, "https://api.schoolapp.example/Prod/api/Mark_As_Paid_Edit/" + billModel.getChildid() + "/" + billModel.get_id(), jsonObject, "markaspaid", userdata.getToken());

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

    /**
     * Parses the "dd MMM yyyy hh:mm aa" text back to epoch milliseconds in the device's default
     * time zone. The result is exact only to the minute, and text that does not match the pattern
     * throws ParseException.
     */
    private long getStartOfWeekDayInMillis1(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm aa",
                Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTime(sdf.parse(date));
        return c.getTimeInMillis();
    }

    /**
     * Offers the staff list as it stands when tapped. If "staffList" has not returned yet, the
     * list is empty.
     */
    private void openCollectedByOptionsDilaog() {
        if (getActivity() != null) {
            collectedByOptiosnDilaog = new SelectItemsDialog(getActivity(), staff, "collectedByOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object o) {
                    if (getActivity() != null) {
                        String stCollectedByOptionName = (String) o;
                        etCollectedBy.setText(stCollectedByOptionName);
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                collectedByOptiosnDilaog.show();
                collectedByOptiosnDilaog.setTitle("Collected by");
            }
        }
    }

    /**
     * Offers the parents list from the "parentsList" response. A choice is written as it is, in
     * the "Name(Relation)" shape that postData splits.
     */
    private void openPaidByOptions() {
        if (getActivity() != null) {
            paidByOptionsDialog = new SelectItemsDialog(getActivity(), parents, "paidByOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object o) {
                    if (getActivity() != null) {
                        String stPaidByOptionName = (String) o;
                        etPaidBy.setText(stPaidByOptionName);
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
     * Fixed list of payment modes. Choosing one updates the reference header, the Collected by row
     * and the cheque row before writing the mode into the field.
     */
    private void openModeOfPaymentOptions() {
        if (getActivity() != null) {
            ArrayList<String> newlist = new ArrayList<>();
            newlist.add("Cash");
            newlist.add("Cheque");
            newlist.add("Credit Card");
            newlist.add("Debit Card");
            newlist.add("Netbanking");
            newlist.add("UPI");
            newlist.add("Mobile Wallets");
            modeOfPaymentDialog = new SelectItemsDialog(getActivity(), newlist, "paymentModeOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object o) {
                    if (getActivity() != null) {
                        String stPaymentOptionName = (String) o;
                        // The asterisk marks the reference number as required for every mode
                        // except "Cash", matching the save button's checks.
                        if (!stPaymentOptionName.equals("Cash")) {
                            txRefHeader.setText(Html.fromHtml("Reference Number#" + stStarTextColoured));
                        } else {
                            txRefHeader.setText("Reference Number#");
                        }
                        // Collected by is shown only for "Cash" and "Cheque", the two modes for
                        // which postData sends it.
                        if (stPaymentOptionName.equals("Cash") || stPaymentOptionName.equals("Cheque")) {
                            collectedByLay.setVisibility(View.VISIBLE);
                        } else {
                            collectedByLay.setVisibility(View.GONE);
                        }
                        // The cheque status row is shown only for a full "Cheque" payment, with
                        // Encashed preselected. This matches the part payment row's own handling.
                        if (checkBoxPartPayment.isChecked()) {
                            chequelay.setVisibility(View.GONE);
                        } else {
                            if (stPaymentOptionName.equals("Cheque")) {
                                chequelay.setVisibility(View.VISIBLE);
                                rddBtnEncashed.setChecked(true);
                            } else {
                                chequelay.setVisibility(View.GONE);
                            }
                        }

                        etModeOfPayment.setText(stPaymentOptionName);
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                modeOfPaymentDialog.show();
            }
            modeOfPaymentDialog.setTitle("Mode of payment");
        }
    }

    /**
     * Opens the payment tracker screen with the bill's tracker list under the key "list".
     */
    private void goToHistoryLay() {
        if (getActivity() != null) {
            PaymentDetailsTrackerFragment paymentDetailsTrackerFragment = new PaymentDetailsTrackerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) billModel.getPaymentsTrackers());
            paymentDetailsTrackerFragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(paymentDetailsTrackerFragment);
        }
    }

    /**
     * Fills every display field from billModel, works out the remaining balance, sets the form
     * defaults, and finally starts the gateway-dependent penalty check. It expects initView to
     * have run.
     */
    private void setDataToView() {
        if (billModel.getUpdated() != null && billModel.getUpdated().size() > 0) {
            if (billModel.getUpdated().get(0).getUpdatedBy() != null && billModel.getUpdated().get(0).getUpdatedTime() != null) {
                // The updater is stored as "Name_Staff", so the text before the first "_" is
                // shown. For example, "Asha_Staff" becomes "Asha".
                String[] arrayStaffName = billModel.getUpdated().get(0).getUpdatedBy().split("_");
                String datetime = " at " + formatDate(Long.parseLong(billModel.getUpdated().get(0).getUpdatedTime()), "hh:mm aa, dd MMM yyyy");
                SpannableString str = new SpannableString("Updated by " + arrayStaffName[0] + datetime);
                // Offset 11 is the length of "Updated by ", so the three spans cover the prefix,
                // the name, and the " at …" time text that follows it.
                str.setSpan(new StyleSpan(R.font.poppins), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new StyleSpan(R.font.poppins_bold), 11, arrayStaffName[0].length() + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new StyleSpan(R.font.poppins), arrayStaffName[0].length() + 11, 11 + arrayStaffName[0].length() + datetime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txUpdatedDt.setText(str);
                upadatedDtLay.setVisibility(View.VISIBLE);
            } else {
                upadatedDtLay.setVisibility(View.GONE);
            }

        } else {
            upadatedDtLay.setVisibility(View.GONE);
        }
        // Maps the server status to a shorter label and a pale background with dark text. A status
        // not listed here leaves the badge as the layout defines it.
        switch (billModel.getPaymentStatus()) {
            case "Due":
                txStatusVal.setText("Due");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.due_pale_red_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.due_dark_red_color));
                break;
            case "Pending for Approval":
                txStatusVal.setText("Pending");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.pending_pale_blue_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.pending_dark_blue_color));
                break;
            case "Subject to Clearance":
                txStatusVal.setText("Clearance");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.clearance_pale_blue_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.clearance_dark_blue_color));
                break;

            case "Rejected":
                txStatusVal.setText("Rejected");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.rejected_pale_brinjal_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.rejected_dark_brinjal_color));
                break;
            case "Partly Paid":
                txStatusVal.setText("Partially");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.partially_pale_biscuit_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.partially_dark_biscuit_color));
                break;
            case "Paid":
                txStatusVal.setText("Paid");
                txStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.pale_green_color)));
                txStatusVal.setTextColor(getActivity().getResources().getColor(R.color.dark_green_color));
                break;

        }
        txChildNameVal.setText(billModel.getChildname());
        etPrg.setText(stPrgName);
        txBillIDVal.setText(billModel.getBillId());

        // The gateway is shown only when both name and id are present and neither is the literal
        // text "null". Otherwise "Not Selected" is shown.
        if ((billModel.getPGName() != null && billModel.getPGID() != null && !billModel.getPGName().equals("null") && !billModel.getPGID().equals("null"))) {
            txGateWayVal.setText(billModel.getPGName());
        } else {
            txGateWayVal.setText("Not Selected");
        }
        // The fee header shows the school's currency in parentheses after its label text.
        txFeeDtHeader.setText(" (" + currentSchool.getCurrency() + ")");
        txFeeTypeVal.setText(billModel.getFeeType());
        txFeeTotalVal.setText(billModel.getTotalAmount());
        txDueDateVal.setText(formatDate(Long.parseLong(billModel.getDueDate()), "dd MMM yyyy"));
        // The balance is the total minus the amount already paid, worked out in float and then
        // truncated. For example, "1500.5" minus "500" gives 1000.5, which is stored as 1000.
        if (billModel.getPaid_Amount() != null && !billModel.getPaid_Amount().isEmpty()) {
            txAmtPaidSofar.setText(billModel.getPaid_Amount());
            amtHaveToPay = (long) (Float.parseFloat(billModel.getTotalAmount()) - Float.parseFloat(billModel.getPaid_Amount()));
            // Any earlier payment other than exactly "0" prechecks Part Payment, since this entry
            // continues an instalment.
            if (billModel.getPaid_Amount().equals("0")) {
                checkBoxPartPayment.setChecked(false);
            } else {
                checkBoxPartPayment.setChecked(true);
            }

        } else {
            txAmtPaidSofar.setText("0");
            // With no paid amount recorded, the whole total is due. Here the total must parse as a
            // whole number.
            amtHaveToPay = Long.parseLong(billModel.getTotalAmount());
        }
        // Prefills the paying field with the full remaining balance, so the default entry passes
        // the save checks without Part Payment.
        etPayingAmt.setText(String.valueOf(amtHaveToPay));
        // History opens only when there is more than one tracker entry. INVISIBLE keeps the row's
        // space in the layout.
        if (billModel.getPaymentsTrackers() != null && billModel.getPaymentsTrackers().size() > 1) {
            viewHistoryLay.setVisibility(View.VISIBLE);
        } else {
            viewHistoryLay.setVisibility(View.INVISIBLE);
        }
        // Clears old rows first, so that calling this again does not add the fee breakup twice.
        feeBreakUpsLay.removeAllViews();
        if (billModel.getFeeDetails() != null && billModel.getFeeDetails().size() > 0) {
            feeBreakUpsLay.setVisibility(View.VISIBLE);
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < billModel.getFeeDetails().size(); i++) {
                View view = inflater1.inflate(R.layout.fee_breakup_item_lay, null);
                TextView txtType = (TextView) view.findViewById(R.id.break_up_type_val);
                TextView txtAmt = (TextView) view.findViewById(R.id.break_up_amt_val);
                BillingAndPayment.FeeDetails model = billModel.getFeeDetails().get(i);
                txtType.setText(model.getFeeTag());
                txtAmt.setText(model.getFeeTag_amount());
                feeBreakUpsLay.addView(view);
            }
        } else {
            feeBreakUpsLay.setVisibility(View.GONE);
        }
        // The tax link is shown when either the tax or the pre-tax amount is present and not the
        // text "0".
        if ((billModel.getTax() != null && !billModel.getTax().equals("0")) || (billModel.getPretaxAmount() != null && !billModel.getPretaxAmount().equals("0"))) {
            viewTaxesLay.setVisibility(View.VISIBLE);
        } else {
            viewTaxesLay.setVisibility(View.GONE);
        }
        // Defaults are applied only to empty fields, so existing entries are kept: Collected by
        // becomes the current staff first name, and the date becomes now.
        if (etCollectedBy.getText().toString().trim().isEmpty()) {
            etCollectedBy.setText(currentSchool.getFirstname());
        }
        if (etDateOfPayment.getText().toString().trim().isEmpty()) {
            String reportDate = mFormatter.format(new Date());
            etDateOfPayment.setText(reportDate);
        }
        viewTaxesLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    goTOViewTaxDetail();
                }
            }
        });
        // Runs last, so a penalty dialog shown from the background task appears over a fully
        // filled form.
        checkGateWay();

    }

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
     * Formats epoch milliseconds in the device's default time zone, using US month and AM/PM names
     * whatever the device locale.
     */
    private String formatDate(long date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, java.util.Locale.US);
        java.util.Calendar cal = java.util.Calendar.getInstance();

        cal.setTimeInMillis(date);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(cal.getTime());
    }

    /**
     * Binds every view field, then marks the always-required headers with the asterisk. The
     * reference header starts without it until a non-cash mode is chosen.
     */
    private void initView(View view) {
        upadatedDtLay = view.findViewById(R.id.update_details_lay);
        txUpdatedDt = view.findViewById(R.id.tx_updated_details);
        txStatusVal = view.findViewById(R.id.tx_status);
        txChildNameVal = view.findViewById(R.id.tx_child_name_val);
        etPrg = view.findViewById(R.id.et_program_val);
        txBillIDVal = view.findViewById(R.id.tx_bill_id_val);
        txGateWayVal = view.findViewById(R.id.tx_gate_way_val);
        txFeeDtHeader = view.findViewById(R.id.tx_fee_currency_header);
        txFeeTypeVal = view.findViewById(R.id.tx_fee_type_header);
        txFeeTotalVal = view.findViewById(R.id.tx_fee_total_val);
        txDueDateVal = view.findViewById(R.id.tx_due_date_val);
        partPaymentChecklay = view.findViewById(R.id.part_pay_check_lay);
        checkBoxPartPayment = view.findViewById(R.id.prg_all_check);
        etModeOfPayment = view.findViewById(R.id.et_mode_of_payment);
        etRefNo = view.findViewById(R.id.et_ref_no);
        etPaidBy = view.findViewById(R.id.et_paid_by_val);
        etDateOfPayment = view.findViewById(R.id.et_date_of_pay_val);
        etCollectedBy = view.findViewById(R.id.et_collected_by_val);
        etReceiptNo = view.findViewById(R.id.et_receipt_no_val);
        clearanceLay = view.findViewById(R.id.clearance_rb_lay);
        encashedLay = view.findViewById(R.id.encashed_rb_lay);
        rdBtnClearance = view.findViewById(R.id.rb_clearance);
        rddBtnEncashed = view.findViewById(R.id.rb_encashed);
        chequelay = view.findViewById(R.id.cheque_lay);
        btnSave = view.findViewById(R.id.btn_save);
        feeBreakUpsLay = view.findViewById(R.id.fee_break_ups_lay);
        txAmtPaidSofar = view.findViewById(R.id.tx_amt_paid_val);
        etPayingAmt = view.findViewById(R.id.et_amt_paying_val);
        viewHistoryLay = view.findViewById(R.id.view_history_lay);
        collectedByLay = view.findViewById(R.id.collected_by_lay);
        txRefHeader = view.findViewById(R.id.tx_ref_no_header);
        txModeOfPaymentHeader = view.findViewById(R.id.tx_pay_mode_header);
        txPaidByheader = view.findViewById(R.id.tx_paid_by_header);
        txDateofPaymenTHeader = view.findViewById(R.id.tx_date_of_payment_header);
        txCollectedByHeader = view.findViewById(R.id.tx_collected_by_header);
        txAmtPayingHeader = view.findViewById(R.id.tx_amount_paying_header);
        viewTaxesLay = view.findViewById(R.id.view_taxes_lay);

        txModeOfPaymentHeader.setText(Html.fromHtml("Mode of Payment" + stStarTextColoured));
        txPaidByheader.setText(Html.fromHtml("Paid by" + stStarTextColoured));
        txDateofPaymenTHeader.setText(Html.fromHtml("Date of Payment" + stStarTextColoured));
        txCollectedByHeader.setText(Html.fromHtml("Collected by" + stStarTextColoured));
        txAmtPayingHeader.setText(Html.fromHtml("Amount Paying" + stStarTextColoured));
        txRefHeader.setText("Reference Number#");

    }


    /**
     * Shared display format for the payment date. Default values and picked values use the same
     * pattern that getStartOfWeekDayInMillis1 parses, so the text converts back exactly.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("dd MMM yyyy hh:mm aa",
            Locale.US);
    /**
     * Receives the picked date and writes it only if it is not in the future. Any exception is
     * swallowed, and the field then keeps its previous text.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            String reportDate = mFormatter.format(date);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm aa",
                        Locale.US);

                // Formatting and parsing the current time again drops the seconds, so the
                // comparison works to the minute.
                Date datecreated = mFormatter.parse(sdf.format(new Date()));
                // A time in the past, or one in the same minute as now, is accepted. A later time
                // only shows a toast and leaves the field as it was.
                if (datecreated.after(date)) {
                    etDateOfPayment.setText(reportDate);
                } else if (datecreated.before(date)) {
                    AppController.getInstance().setToast("Cannot select Future time");
                } else {
                    etDateOfPayment.setText(reportDate);
                }
            } catch (Exception e) {

            }

        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel() {
        }
    };

    /**
     * Routes each response by its tag. The two list tags refill their lists for the pickers, and
     * "markaspaid" closes the progress dialog and pops this screen.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("parentsList")) {
            parents.clear();
            JSONObject jsonObject = (JSONObject) response;
            try {
                // The list is filled only when the response's "status" flag is true. Otherwise it
                // stays empty after the clear above.
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String parentName = jsonArray.getJSONObject(i).getString("ParentName");
                            String parentRelation = jsonArray.getJSONObject(i).getString("ParentRelation");
                            // Builds the "Name(Relation)" text that openPaidByOptions shows and
                            // postData splits apart again.
                            parents.add(parentName + "(" + parentRelation + ")");
                        }
                    }
                    // Sorts case-insensitively, as the program names are, and only when there is
                    // more than one entry.
                    if (parents.size() > 1) {
                        Collections.sort(parents, new Comparator<String>() {
                            @Override
                            public int compare(String t1, String t2) {
                                return t1.compareToIgnoreCase(t2);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (requestType.equals("staffList")) {
            // Refills the staff names, sorted the same way, for the Collected by picker.
            JSONObject jsonObject = (JSONObject) response;
            staff.clear();
            try {

                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String name = jsonArray.getJSONObject(i).getString("staffname");
                            staff.add(name);
                        }
                        if (staff.size() > 1) {
                            Collections.sort(staff, new Comparator<String>() {
                                @Override
                                public int compare(String t1, String t2) {
                                    return t1.compareToIgnoreCase(t2);
                                }
                            });
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("markaspaid")) {
            // The save succeeded, so the progress dialog from postData is closed and the activity
            // pops back with the tag "Mark as paid".
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Mark as paid");
            }
        }
    }

    /**
     * Handles failures for all three request tags. Other kinds of VolleyError only close the
     * progress dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Closes the dialog first, so that a failed save never leaves the spinner showing.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }

        } else if (error instanceof ServerError) {
            try {
                // Reads the error body as UTF-8 JSON and takes its "message". A body that fails to
                // parse is ignored silently.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String stMessage = jsonObject.getString("message");
                // Status 498 hands control to the activity's logout call instead of showing the
                // message.
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    // Messages are suppressed for the "staffList" tag and for the tag "100". Other
                    // tags, including the save and the parents lookup, show the server message.
                    if (stMessage != null && !requestType.equals("100") && !requestType.equals("staffList")) {
                        AppController.getInstance().setToast(stMessage);
                    }
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException errorr) {
            }
        }
    }
    /**
     * Closes the progress dialog and any picker, alert or penalty dialog still showing when the
     * view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (modeOfPaymentDialog != null && modeOfPaymentDialog.isShowing()) {
            modeOfPaymentDialog.dismiss();
        }
        if (paidByOptionsDialog != null && paidByOptionsDialog.isShowing()) {
            paidByOptionsDialog.dismiss();
        }
        if (collectedByOptiosnDilaog != null && collectedByOptiosnDilaog.isShowing()) {
            collectedByOptiosnDilaog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (cheqDialog != null && cheqDialog.isShowing()) {
            cheqDialog.dismiss();
        }
        if (prgrmsDialog != null && prgrmsDialog.isShowing()) {
            prgrmsDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * Works out the late fee from how many days the given time is past the due date, after the
     * grace period. For example, 5 days late with a grace period of 2 leaves 3 days: the
     * "increment" type charges 3 times the amount, and any other type charges the amount once. On
     * time, or within grace, it stays 0.
     */
    private void checkIfPenalityCharges(Long currentTime){
        penalityAmt =0;
        int days = daysCount(currentTime,Long.parseLong(billModel.getDueDate()));
        if(days>0){
            days = days-currentSchool.getFeePenalty_GracePeriod();
            if(days>0){
                if(currentSchool.getFeePenalty_Type().equalsIgnoreCase("increment")){
                    penalityAmt = days*Long.parseLong(currentSchool.getFeePenalty_Amount());
                }else {
                    penalityAmt = Long.parseLong(currentSchool.getFeePenalty_Amount());
                }
            }
        }
    }
    /**
     * Converts the millisecond gap to whole days, truncating toward zero. For example, 2.5 days
     * gives 2, and a due date still in the future gives 0 or a negative number.
     */
    private int daysCount(long now, long due) {
        long days_num = now-due;
        return ((int) TimeUnit.DAYS.convert(days_num, TimeUnit.MILLISECONDS));
    }
    /**
     * Tells the user about the penalty amount and currency. It reuses the two-button alert layout
     * with new labels.
     */
    private void openPenalityAlertPayment() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button buttonok = (Button) dialog.findViewById(R.id.buttonok);
            Button buttonexit = (Button) dialog.findViewById(R.id.buttonexit);
            TextView txtview = (TextView) dialog.findViewById(R.id.txview);
            txtview.setText(Html.fromHtml("Late fee penalty of <font color='#ED5564'>" + currentSchool.getCurrency() + " " + String.valueOf(penalityAmt) + "</font> is applicable for this invoice. Edit the invoice to add penalty before marking it as paid"));
            buttonexit.setText("Add Penality");
            buttonexit.setTextColor(getActivity().getResources().getColor(R.color.link_color));
            buttonok.setText("Waive & Proceed");
            buttonok.setTextColor(getActivity().getResources().getColor(R.color.not_in));
            // The "Add Penality" button pops this screen with the "AddPenality" tag, so the
            // invoice can be edited first.
            buttonexit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("AddPenality");
                    }

                }
            });
            // "Waive & Proceed" only closes the dialog and leaves the form as it is for saving.
            buttonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }

        }

    }
    /**
     * Fetches a time from the network, so that the penalty does not depend on the device clock,
     * and then runs the penalty check on the main thread.
     */
    private class GetServerTime extends AsyncTask<String, Void, Long> {
        /**
         * Holds the activity weakly, so that the running task does not keep it in memory.
         */
        private WeakReference<Activity> context;

        GetServerTime(Activity context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the download message while the network time is fetched. The dialog is closed
            // in onPostExecute.
            MyProgressDialog.show(context.get(), R.string.downlod_msg);
        }

        // Reads the current time from the Date header of a public server's response
        @Override
        protected Long doInBackground(String... f_url) {
            try {
                // The request goes to a fixed public host, and only its response headers are used.
                URL url = new URL("https://apple.com/");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-length", "0");
                urlConnection.setUseCaches(false);
                urlConnection.setAllowUserInteraction(false);
                // Both timeouts are 100000 ms, which is 100 seconds each, so a slow network can
                // hold the progress dialog for a long time.
                urlConnection.setConnectTimeout(100000);
                urlConnection.setReadTimeout(100000);
                urlConnection.connect();
                int status = urlConnection.getResponseCode();

                // Only an HTTP 200 response has its Date header parsed. Any other status, or any
                // exception, returns null.
                if (status == HttpURLConnection.HTTP_OK) {
                    String dateHeader = urlConnection.getHeaderField("Date");
                    try {
                        // Parses the header in the RFC 1123 style with US day and month names,
                        // giving epoch milliseconds.
                        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(dateHeader).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        /**
         * A null result falls back to the device clock, so the penalty check always runs once the
         * task ends.
         */
        @Override
        protected void onPostExecute(Long serverTime) {
            MyProgressDialog.dismiss();
            if (serverTime == null) {
                serverTime = new Date().getTime();

            }
            checkIfPenalityCharges(serverTime);
            if (penalityAmt > 0) {
                openPenalityAlertPayment();
            }
        }
    }

}
