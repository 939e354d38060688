/*
 * Shows a screen for upgrading a school's subscription to a chosen offer plan, works out the bill,
 * and takes payment. onCreate reads the stored user and school plus the fragment arguments.
 * onViewCreated binds the views and fills them through setData and setSelectedOfferData; after
 * that, every change to the slot field reruns doCalc, which hands off to redeemCoinsNew to set
 * finalAmountAfterCoins. The pay button either posts a zero-amount upgrade directly or creates a
 * gateway order, EaseBuzz for India and Razorpay otherwise. notifySuccess routes each Volley
 * response by its tag to the next step, and every successful path ends in an upgrade request
 * tagged 500. Fields such as amountToPay, stOrderID, stEBTnxID and coinsToPay carry values between
 * these asynchronous steps.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.PayChargesDtAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PromoModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.razorpay.Checkout;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IResult callback for every VolleyService call it starts; each call passes a tag
 * string that notifySuccess and notifyError switch on to choose the next step.
 */
public class UpgradeFragment extends Fragment implements IResult {

    /**
     * pkg is the current package name and pkgExpSt its expiry as epoch milliseconds in string
     * form, which setData parses with Long.parseLong.
     */
    private String pkg, pkgExpSt;
    /**
     * Offer plan passed in the arguments; pricing, plan length and every upgrade payload read from
     * it, and the pay button does nothing while it is null.
     */
    private PromoModel selPromo;
    /**
     * stOrderID and stEBTnxID are filled from the order-creation responses in notifySuccess and
     * read later by the checkout and mark-as-paid steps; stCurrency is set once in onCreate and
     * prefixes every displayed amount.
     */
    private String stActiveSlots, stSlotsPaid, stOrderID, stEBTnxID, stPricePerSlot, stCurrency;
    /**
     * slotsPaying follows the slot field; coinsUsed and coinsToPay are reset and recomputed on
     * each redeemCoinsNew call, and coinsToPay is sent negated as the points value of every
     * upgrade payload.
     */
    private int slotsPaying, coinsEarned = 0,coinsUsed=0,coinsToPay = 0,profileAddPointsVal = 0;
    /**
     * finalAmountAfterCoins is the whole-unit amount due after balance credit and coins;
     * amountToPay is that value times 100, set only when an order is created.
     */
    private long amountToPay=0l, finalAmountAfterCoins=0l;
    private TextView txPkgName, txDuration, txStrickedPrice, txStandPrice, txDiscount, txPromoSave, txShortDescr, txFeaturesNo,
            txCurrPlan, txExpiryDate, txSlotsInUse, txStrikedPPS, txOfPPS, txPlanDur, txDisCal, txtotal, txReducedPrice, txPromoSuggestion,txCheckBoxHint,txSavedCoinsHint,txGstHint,txPayingSlotsHint;
    private ImageView imgInfo;
    private RelativeLayout redeemCoinsLay;
    private MaterialButton btnDecrementor, btnIncrementor,payBtn,btnDecrementorDisabled;
    private EditText etSlotsNo;
    private CheckBox mCheckBox;
    /**
     * Per-slot prices; doCalc scales them by planDurMonths / 12, so they are read as the price of
     * one slot for twelve months.
     */
    private double currentPriceWithOffer = 0d, currentPrice = 0d;
    /**
     * Stays 12 until setSelectedOfferData reads the offer's duration.
     */
    private int planDurMonths = 12;
    /**
     * New expiry as an epoch-millisecond string, built in setData and sent as CurExpiryDate.
     */
    private String selPkgExpire;
    private Userdata.Details currentUser;
    private Userdata userdata;
    /**
     * Both are written by doCalc and read by redeemCoinsNew; totalAmountBeforeCoins can go
     * negative when the balance credit is larger than the new bill.
     */
    private long totalAmountBeforeCoins = 0l, totalDiscountGivenByOffers = 0l;
    /**
     * Kept as a field so onDestroyView can dismiss it if it is still showing.
     */
    private Dialog paymentChargesDialog;
    private Shared sp = new Shared();
    private LinearLayout balLay;
    private RelativeLayout balAdjLay;
    private TextView txBalVal, txBalAdjVal, txChangePlans;
    /**
     * Whole-unit credit for unused time on the current paid plan, set in setData and subtracted
     * from the bill in doCalc; 0 when no credit applies.
     */
    private long adjBalVal = 0l;
    /**
     * Days from the start of today to the new expiry, sent as daysRemaining.
     */
    private int daysRemainVal;

    private RadioButton rdSel;

    /**
     * Held so onDestroyView can close the slot info popup opened by openInfoPopup.
     */
    private CustomPopupWindow customPopupWindow;

    /**
     * Receives the result of the EaseBuzz payment activity started in startPaymentEaseBuzz.
     */
    private ActivityResultLauncher<Intent> pweActivityResultLauncher;

    /**
     * Loads the stored user and school, then reads the arguments before any view exists. When a
     * bundle is supplied, this lets setData and doCalc rely on stActiveSlots, stSlotsPaid,
     * stPricePerSlot and selPromo being set.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        pkg = currentUser.getPackage_();

        pkgExpSt = currentUser.getExpiryDate();

        Bundle bundle = getArguments();
        if (bundle != null) {
            stActiveSlots = bundle.getString("activeSlots");
            stSlotsPaid = bundle.getString("paidSlots");
            // Missing rewards or profileAddPoints entries default to 0.
            coinsEarned = bundle.getInt("rewards",0);

            selPromo = bundle.getParcelable("selPromo");
            stPricePerSlot = bundle.getString("pricePerSlot");
            profileAddPointsVal = bundle.getInt("profileAddPoints",0);

            // Integer.parseInt throws NumberFormatException when activeSlots is absent or not
            // numeric, so the caller has to pass it as a digit string.
            slotsPaying = Integer.parseInt(stActiveSlots);
            // The starting slot count is the number in use, raised to at least 10: 6 active slots
            // start at 10, and 14 start at 14.
            if (slotsPaying<10){
                slotsPaying = 10;
            }
        }


        // Only the exact string India selects the rupee resource; every other country gets "$",
        // and redeemCoinsNew uses that choice to pick the coin conversion.
        if (currentUser.getSchoolCountry().equals("India")){
            stCurrency = ""+ getActivity().getResources().getString(R.string.amount_with_rupees);
        }else {
            stCurrency = "$";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.renew_upgrade_lay, container, false);
    }

    /**
     * Sets up the host activity's chrome, binds views, fills the static fields, wires listeners
     * and registers the EaseBuzz result launcher. The MainActivity casts require this fragment to
     * be hosted by MainActivity.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Upgrade Plan");

        // Must run before setData, which writes into the views that this lookup assigns.
        initView(view);

        // Writes the current plan, the balance credit and the offer prices; currentPriceWithOffer
        // and planDurMonths are set only once this returns, so doCalc has to run after it.
        setData();

        etSlotsNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is ignored, so clearing it leaves slotsPaying and the totals at
                // their last values until a number is typed.
                if (s.length() > 0) {
                    slotsPaying = Integer.parseInt(s.toString());
                    doCalc();
                }

            }
        });

        // This setText fires afterTextChanged, which runs the first doCalc. The watcher therefore
        // has to be attached before this line, or the totals and pay button stay unset.
        etSlotsNo.setText(String.valueOf(slotsPaying));

        btnIncrementor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count changes only through setText, so the watcher recomputes the totals and
                // button states.
                slotsPaying = slotsPaying + 1;
                etSlotsNo.setText(String.valueOf(slotsPaying));

            }
        });
        btnDecrementor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No lower bound is checked here; doCalc swaps this button for the disabled one
                // once the count reaches the minimum, which stops further taps.
                slotsPaying = slotsPaying - 1;
                etSlotsNo.setText(String.valueOf(slotsPaying));

            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recomputes the coins and the payable amount from the totals stored by the last
                // doCalc, without recalculating the bill.
                redeemCoinsNew();

            }
        });

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInfoPopup(v);
            }
        });

        txChangePlans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check skips the back navigation if the fragment is already detached.
                if (getActivity() != null){
                    ((MainActivity) getActivity()).safelyPopUpTransact(null);
                }
            }
        });

        // Chooses one of three paths: reject the slot count, record a zero-amount upgrade
        // directly, or open a payment gateway.
        payBtn.setOnClickListener(v -> {


                if (selPromo != null) {
                    // Both minimums must hold. With 12 slots in use, 11 shows the slots-in-use
                    // toast; with 4 in use, 8 shows the 10-slot toast.
                    if (slotsPaying >= Integer.parseInt(stActiveSlots)) {
                        if (slotsPaying < 10){
                            AppController.getInstance().setToast("Need to buy atleast 10 slots");
                        }else {
                            // A zero amount results when the balance credit or coins cover the
                            // whole bill. The upgrade is then posted with amountPaid 0 and no
                            // gateway step.
                            if (finalAmountAfterCoins == 0l) {

                                // The payload shares most keys with the gateway paths and differs
                                // in amountPaid, ReferenceNumber, Mode_Of_Payment and
                                // paymentStatus.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("schoolid", currentUser.getSchoolid());
                                    jsonObject.put("CurPackageName", selPromo.getPackageName());
                                    // An offer that drives the price below zero is reported as
                                    // price 0.
                                    if (currentPriceWithOffer < 0d) {
                                        jsonObject.put("CurPrice", "0");
                                    } else {
                                        jsonObject.put("CurPrice", currentPriceWithOffer);
                                    }

                                    jsonObject.put("SlotsPayingFor", String.valueOf(slotsPaying));
                                    jsonObject.put("amountPaid", "0");
                                    jsonObject.put("CurExpiryDate", selPkgExpire);
                                    jsonObject.put("ReferenceNumber", "Zero Payment");
                                    jsonObject.put("Paid_By_Name", currentUser.getFirstname());
                                    jsonObject.put("Paid_By_id", currentUser.get_id());
                                    // The payment mode records whether coins were spent to reach
                                    // the zero total.
                                    if (coinsToPay > 0) {
                                        jsonObject.put("Mode_Of_Payment", "Kriyo Coins");
                                    }else {
                                        jsonObject.put("Mode_Of_Payment", "Zero");
                                    }

                                    // paymentStatus is false here, while the gateway paths send
                                    // true.
                                    jsonObject.put("paymentStatus", false);
                                    jsonObject.put("daysRemaining", String.valueOf(daysRemainVal));

                                    if (selPromo != null) {
                                        jsonObject.put("promoid", selPromo.get_id());
                                        jsonObject.put("promoCode", selPromo.getPromoCode());
                                        jsonObject.put("promoName", selPromo.getPromoName());
                                        jsonObject.put("payingFor", "");
                                        // A null or empty offer duration falls back to twelve
                                        // months.
                                        if (selPromo.getDuration() != null && !selPromo.getDuration().isEmpty()) {
                                            jsonObject.put("duration", selPromo.getDuration());
                                        } else {
                                            jsonObject.put("duration", "12");
                                        }
                                    } else {
                                        jsonObject.put("payingFor", "");
                                        jsonObject.put("duration", "12");
                                    }

                                    jsonObject.put("coupon", currentUser.getCoupon());
                                    // Spent coins are sent as a negative number, so 150 coins
                                    // become -150; the value is 0 when the checkbox is off.
                                    jsonObject.put("points", (coinsToPay * -1));
                                    jsonObject.put("school", currentUser.getSchoolname() + ", " + currentUser.getSchoollocality() + ", " + currentUser.getCity());
                                    if (AppController.getInstance().haveNetworkConnection()) {
                                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                                        // Tag 500 routes the response to the upgrade-finished
                                        // branch of notifySuccess.
                                        new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/Package_Upgrade", jsonObject, "500", userdata.getToken());
                                    } else {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).showSnack();
                                        } else {
                                            AppController.getInstance().setToast("Check your Internet Connection");
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //initiate payment
                                if (currentUser.getSchoolCountry().equals("India")) {
                                    // Indian schools first see the EaseBuzz charges dialog and
                                    // continue from its proceed button; all others go straight to
                                    // a Razorpay order.
                                    showPaymentChargespopup();
                                } else {
                                    callCreateOrderApi("Razorpay");
                                }

                            }
                        }

                    } else {
                        AppController.getInstance().setToast("Need to buy atleast the number of slots in use");
                    }

                }

        });

        // Registered during onViewCreated, before the fragment starts, as the Activity Result API
        // requires for a launcher that startPaymentEaseBuzz uses later.
        pweActivityResultLauncher =registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        if (data != null) {

                            // The payment activity reports its outcome in the result and
                            // payment_response extras.
                            String result1 = data.getStringExtra("result");
                            String payment_response = data.getStringExtra("payment_response");

                            // Handle the received result and payment response here
                            try {
                                // A missing result extra makes equals throw, and the surrounding
                                // catch absorbs it, so no message is shown and nothing is marked
                                // paid.
                                if (result1.equals("payment_successfull")) {
                                    AppController.getInstance().setToast("Payment Successfull");
                                    // Only this outcome continues to the upgrade call;
                                    // payment_response carries the gateway's JSON, which
                                    // callEaseBuzzMarkAsPaid reads.
                                    callEaseBuzzMarkAsPaid(payment_response);
                                } else {
                                    // Every other outcome only shows a toast, and unknown codes
                                    // show nothing.
                                    switch (result1) {
                                        case "payment_failed":
                                            AppController.getInstance().setToast("Payment Failed");
                                            break;
                                        case "txn_session_timeout":
                                            AppController.getInstance().setToast("Transaction Session Timed Out");
                                            break;
                                        case "back_pressed":
                                            AppController.getInstance().setToast("Back Pressed");
                                            break;
                                        case "user_cancelled":
                                            AppController.getInstance().setToast("User Cancelled");
                                            break;
                                        case "error_server_error":
                                            AppController.getInstance().setToast("Server Error");
                                            break;
                                        case "error_noretry":
                                            AppController.getInstance().setToast("No Retry Error");
                                            break;
                                        case "invalid_input_data":
                                            AppController.getInstance().setToast("Invalid Input Data");
                                            break;
                                        case "retry_fail_error":
                                            AppController.getInstance().setToast("Retry Fail Error");
                                            break;
                                        case "trxn_not_allowed":
                                            AppController.getInstance().setToast("Transaction Not Allowed");
                                            break;
                                        case "bank_back_pressed":
                                            AppController.getInstance().setToast("Bank Back Pressed");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                });
    }

    /**
     * Fills the current-plan section and works out the new expiry, daysRemainVal and the balance
     * credit, then leaves the offer section to setSelectedOfferData.
     */
    private void setData() {
        txCurrPlan.setText(pkg);
        // pkgExpSt must be a numeric epoch-millisecond string, or Long.parseLong throws.
        txExpiryDate.setText(formatDate1(Long.parseLong(pkgExpSt)));

        // Exactly one slot gets the singular label, so the text reads '1 slot' rather than, for
        // example, '12 slots'.
        if (Integer.parseInt(stActiveSlots) == 1) {
            txSlotsInUse.setText("1 slot");
        } else {
            txSlotsInUse.setText(stActiveSlots + " slots");
        }

        // The paying-slots hint appears only when more than 10 slots are in use.
        if (Integer.parseInt(stActiveSlots)>10){
            txPayingSlotsHint.setVisibility(View.VISIBLE);
        }else {
            txPayingSlotsHint.setVisibility(View.GONE);
        }

        //balance adjustment
        Calendar calendar = Calendar.getInstance();
        // startTime is now with HOUR, MINUTE, SECOND and MILLISECOND set to 0; it is the base for
        // both day counts below.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();

        Calendar calendarR = Calendar.getInstance();
        // The new expiry is planDurMonths months from now, moved to 23:59:59 of that day.
        // planDurMonths still holds its field value here, because setSelectedOfferData runs at the
        // end of this method.
        calendarR.add(Calendar.MONTH, planDurMonths);

        calendarR.set(Calendar.HOUR_OF_DAY, 23);
        calendarR.set(Calendar.MINUTE, 59);
        calendarR.set(Calendar.SECOND, 59);
        calendarR.set(Calendar.MILLISECOND, 99);
        long endTime = calendarR.getTimeInMillis();
        selPkgExpire = String.valueOf(endTime);
        // Milliseconds are divided by 86,400,000 and rounded, so a twelve-month span gives about
        // 365 or 366.
        daysRemainVal = (int) Math.round((double) (endTime - startTime) / (1000 * 60 * 60 * 24));
        // No credit is given when the current package is Free or Free Trial, or when the offer is
        // for the package already held; both balance rows are then hidden.
        if (pkg.equals("Free") || pkg.equals("Free Trial") || pkg.equals(selPromo.getPackageName())) {

            balLay.setVisibility(View.INVISIBLE);
            balAdjLay.setVisibility(View.GONE);

        } else {

            // Despite its name, this holds milliseconds until the current expiry; zero or less
            // means the plan has lapsed and no credit is given.
            long daysRemaining = Long.parseLong(currentUser.getExpiryDate()) - startTime;

            if (daysRemaining > 0) {
                //Old Balance = days remaining x number of paid student slots x website price per student /360
                int daysRemain = (int) Math.round((double) daysRemaining / (1000 * 60 * 60 * 24));
                // Worked example: 90 days, 20 paid slots and a price of 360 per slot give 90 × 20
                // × 360 / 360 = 1800.
                double balToAdj = (double) (daysRemain*Integer.parseInt(stSlotsPaid)*Double.parseDouble(stPricePerSlot))/360;
                if (balToAdj > 0) {
                    // Rounded up to a whole unit, so 1800.2 becomes 1801, and shown in both the
                    // balance row and the adjustment row.
                    adjBalVal = (long)Math.ceil(balToAdj);
                    txBalVal.setText(stCurrency+String.valueOf(adjBalVal));
                    txBalAdjVal.setText(stCurrency+String.valueOf(adjBalVal));

                    balLay.setVisibility(View.VISIBLE);
                    balAdjLay.setVisibility(View.VISIBLE);
                } else {
                    adjBalVal = 0l;
                    balLay.setVisibility(View.INVISIBLE);
                    balAdjLay.setVisibility(View.GONE);
                }
            } else {
                adjBalVal = 0l;
                balLay.setVisibility(View.INVISIBLE);
                balAdjLay.setVisibility(View.GONE);
            }

        }

        // Sets currentPrice, currentPriceWithOffer and planDurMonths, which doCalc reads on every
        // recalculation.
        setSelectedOfferData();

    }

    /**
     * Does nothing when selPromo is null, which leaves both prices at 0.
     */
    private void setSelectedOfferData() {
        if (selPromo != null) {
            // Package price and duration are parsed as numbers; a non-numeric value throws
            // NumberFormatException.
            currentPrice = Double.parseDouble(selPromo.getPackagePrice());
            planDurMonths = Integer.parseInt(selPromo.getDuration());
            if (planDurMonths == 1) {
                txPlanDur.setText("1 month");
            } else {
                txPlanDur.setText(String.valueOf(planDurMonths) + " months");
            }

            txFeaturesNo.setTextColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));
            txPkgName.setTextColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));
            txDuration.setTextColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));

            // Color.parseColor throws IllegalArgumentException for an unrecognised colour string,
            // so a label text needs valid text and background colour values.
            if (selPromo.getLabelText() != null && !selPromo.getLabelText().isEmpty()) {
                txPromoSuggestion.setText(selPromo.getLabelText());
                txPromoSuggestion.setTextColor(Color.parseColor(selPromo.getLabelTextColor()));
                txPromoSuggestion.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(selPromo.getLabelBGColor())));
                txPromoSuggestion.setVisibility(View.VISIBLE);
            } else {
                txPromoSuggestion.setText("");
                txPromoSuggestion.setVisibility(View.GONE);
            }

            txPkgName.setText(selPromo.getPackageName());

            // The feature count text depends only on an exact package-name match.
            if (selPromo.getPackageName().equals("Kriyo Pro")) {
                txFeaturesNo.setText("60+ features");
            } else {
                txFeaturesNo.setText("40+ features");
            }

            if (Integer.parseInt(selPromo.getDuration()) == 1) {
                txDuration.setText("- 1 month");
            } else {
                txDuration.setText("- " + selPromo.getDuration() + " months");
            }


            currentPriceWithOffer = 0d;
            String saveTextVal = null;
            // promo value is an operator followed by a number, e.g. "%10" or "*0.8"
            String offVal = selPromo.getPromoValue().substring(1, selPromo.getPromoValue().length());
            double offerValue = Double.parseDouble(offVal);

            // Worked examples with a price of 100: '+20' gives 120; '-20' gives 80 with a
            // fixed-amount save label; '%10' gives 90 with 'Save  10%'; '*0.8' gives 80. Any other
            // leading character leaves the offer price at 0 with no save label.
            switch (selPromo.getPromoValue().charAt(0)) {
                case '+':
                    currentPriceWithOffer = currentPrice + offerValue;
                    break;
                case '-':
                    currentPriceWithOffer = currentPrice - offerValue;
                    saveTextVal = "Save " + offVal + stCurrency;
                    break;
                case '%':
                    currentPriceWithOffer = currentPrice - ((offerValue * currentPrice) / 100);
                    saveTextVal = "Save  " + offVal + "%";
                    break;
                case '*':
                    currentPriceWithOffer = currentPrice * offerValue;
                    // Percent saved by a multiplier: 0.8 gives round(20.0) = 20, so the label
                    // reads 'Save  20%'.
                    double saveTextVal1 = (((1 - offerValue) * 100));
                    String savePercent = String.valueOf(Math.round(saveTextVal1));
                    saveTextVal = "Save  " + savePercent + "%";
                    break;
            }

            //show prices
            //if discounted, price is showing discounted value, else it is showing standard price
            txStandPrice.setText(stCurrency+round(currentPriceWithOffer));
            // The per-slot row repeats the offered price.
            txOfPPS.setText(stCurrency+round(currentPriceWithOffer));

            // The struck-through list price and the save label appear only when the offer lowers
            // the price, so a '+' offer shows a single price.
            if (currentPriceWithOffer < currentPrice) {
                txStrickedPrice.setText(stCurrency+round(currentPrice));
                // OR-ing keeps the view's existing paint flags while adding strike-through.
                txStrickedPrice.setPaintFlags(txStrickedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txStrickedPrice.setVisibility(View.VISIBLE);

                txStrikedPPS.setText(stCurrency+round(currentPrice));
                txStrikedPPS.setPaintFlags(txStrikedPPS.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txStrikedPPS.setVisibility(View.VISIBLE);

                if (saveTextVal != null) {
                    txPromoSave.setText(saveTextVal);
                    txPromoSave.setVisibility(View.VISIBLE);
                } else {
                    txPromoSave.setText("");
                    txPromoSave.setVisibility(View.GONE);
                }
            } else {
                txStrickedPrice.setVisibility(View.GONE);
                txStrikedPPS.setVisibility(View.GONE);
                txPromoSave.setText("");
                txPromoSave.setVisibility(View.GONE);
            }


            // When shortDescription contains longDescription, that part is drawn in
            // home_pink_color and the text around it in black; otherwise the whole short text is
            // black.
            if (selPromo.getLongDescription() != null && !selPromo.getLongDescription().isEmpty()) {
                String strGreyPart = selPromo.getLongDescription();
                // The contains check guarantees that indexOf below finds a match, so startIndex is
                // never -1.
                if (selPromo.getShortDescription().contains(selPromo.getLongDescription())) {
                    int startIndex = selPromo.getShortDescription().indexOf(strGreyPart);
                    int endIndex = startIndex + selPromo.getLongDescription().length();
                    ForegroundColorSpan fcsGrey = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.black));
                    ForegroundColorSpan fcsBlack = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.home_pink_color));
                    SpannableString spanTxt = new SpannableString(selPromo.getShortDescription());
                    // A match at index 0 has no leading text to colour.
                    if (startIndex != 0) {
                        spanTxt.setSpan(fcsGrey, 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    spanTxt.setSpan(fcsBlack, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A trailing span is added only when text follows the match; for example, a
                    // 30-character description with a match ending at 20 colours 20 to 30.
                    if ((endIndex - 1) < selPromo.getShortDescription().length() - 1) {
                        spanTxt.setSpan(fcsGrey, endIndex, selPromo.getShortDescription().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }


                    txShortDescr.setText(spanTxt);
                } else {
                    txShortDescr.setTextColor(getActivity().getResources().getColor(R.color.black));
                    txShortDescr.setText(selPromo.getShortDescription());
                }

            } else {
                txShortDescr.setTextColor(getActivity().getResources().getColor(R.color.black));
                txShortDescr.setText(selPromo.getShortDescription());
            }

        }
    }

    /**
     * Shows a dialog listing EaseBuzz fee rates; cancel only closes it, while proceed closes it
     * and creates the EaseBuzz order.
     */
    private void showPaymentChargespopup() {
        if (getActivity() != null) {
            paymentChargesDialog = new Dialog(getActivity());
            paymentChargesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (paymentChargesDialog.getWindow() != null) {
                paymentChargesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            paymentChargesDialog.setCanceledOnTouchOutside(true);
            paymentChargesDialog.setContentView(R.layout.payment_gateway_details_alert_lay);
            Button cancel = (Button) paymentChargesDialog.findViewById(R.id.cancel);
            Button proceed = (Button) paymentChargesDialog.findViewById(R.id.proceed);
            TextView header = (TextView) paymentChargesDialog.findViewById(R.id.header);
            RecyclerView recyclerView = (RecyclerView) paymentChargesDialog.findViewById(R.id.charges_dt_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            ArrayList<String> stringArrayList = new ArrayList<>();
            header.setText("EaseBuzz Rates");
            stringArrayList.add("<font color=\"#000000\">UPI:</font> NIL");
            stringArrayList.add("<font color=\"#000000\">RuPay Debit Card:</font> NIL");
            stringArrayList.add("<font color=\"#000000\">Net Banking(HDFC, SBI):</font> INR 23");
            stringArrayList.add("<font color=\"#000000\">Net Banking(Others):</font> INR 18");
            stringArrayList.add("<font color=\"#000000\">Debit Card:</font> 1%");
            stringArrayList.add("<font color=\"#000000\">Credit Card:</font> 1%");
            stringArrayList.add("<font color=\"#000000\">Mobile Wallets:</font> 2%");
            stringArrayList.add("<font color=\"#000000\">Diners/Amex Cards:</font> 3%");
            stringArrayList.add("<font color=\"#000000\">International Cards:</font> 3%");
            stringArrayList.add("<font color=\"#000000\">Cardless EMI:</font> 1.5%");
            stringArrayList.add("18% GST is applicable on the transaction charges");
            PayChargesDtAdapter chargesDtAdapter = new PayChargesDtAdapter(getActivity(), stringArrayList);
            recyclerView.setAdapter(chargesDtAdapter);
            chargesDtAdapter.notifyDataSetChanged();

            cancel.setOnClickListener(v -> {
                if (paymentChargesDialog != null) {
                    paymentChargesDialog.dismiss();
                }
            });

            proceed.setOnClickListener(v -> {

                if (paymentChargesDialog != null) {
                    paymentChargesDialog.dismiss();
                }
                //proceed with payment
                callCreateOrderApi("Easebuzz");

            });

            // Showing a dialog for a finishing activity would fail, so the dialog appears only
            // while the activity is still running.
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    paymentChargesDialog.show();
                }
            }
        }
    }

    /**
     * Creates a payment order on the backend for the given gateway. type has to be exactly
     * Razorpay or Easebuzz, because the response tag built from it must match a notifySuccess
     * case.
     */
    private void callCreateOrderApi(String type) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                JSONObject jsonObject = new JSONObject();
                try {
                    // Converts the whole-unit amount to hundredths, so 250 becomes 25000. The
                    // Razorpay checkout reuses this value, and it is divided back by 100 when an
                    // EaseBuzz payment is recorded.
                    amountToPay = finalAmountAfterCoins * 100;
                    jsonObject.put("schoolid", currentUser.getSchoolid());
                    jsonObject.put("Paid_By_Name", currentUser.getFirstname());
                    jsonObject.put("Paid_By_id", currentUser.get_id());
                    // Falls back to a fixed address when the user's email is null or empty.
                    jsonObject.put("email", currentUser.getEmail() != null && !currentUser.getEmail().isEmpty() ? currentUser.getEmail() : "billing@payments.example");
                    jsonObject.put("paymentFor", "Upgrade");
                    jsonObject.put("paymentStatusSource", "Android");
                    // Razorpay orders send the hundredths amount in USD. EaseBuzz orders send the
                    // whole amount as a float string in INR, so 250 becomes '250.0', together with
                    // phone and product info.
                    if (type.equals("Razorpay")) {
                        jsonObject.put("amount", String.valueOf(amountToPay));
                        jsonObject.put("currency", "USD");
                        jsonObject.put("gatewayName", "Razorpay");
                    } else {
                        Float floatVal = Float.parseFloat( String.valueOf(finalAmountAfterCoins));
                        jsonObject.put("phone", currentUser.getMobile());
                        jsonObject.put("amount", String.valueOf(floatVal));
                        jsonObject.put("productinfo", "Upgrade");
                        jsonObject.put("currency", "INR");
                        jsonObject.put("gatewayName", "EaseBuzz");
                    }
                    // The tag becomes createOrderRazorpay or createOrderEasebuzz, matching the two
                    // order cases in notifySuccess.
                    new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/School_Bills_Orderid", jsonObject, "createOrder" + type, userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Recomputes the decrement button state, the offer discount, the bill total and the
     * balance-adjusted amount for the current slot count, then hands off to redeemCoinsNew for the
     * payable amount. Called from the slot field's watcher after each non-empty change.
     */
    private void doCalc() {

        // The enabled decrement button shows only when the count is above both the slots in use
        // and 10. With 12 in use, 13 enables it and 12 disables it; with 4 in use, 10 disables it
        // and 11 enables it.
        if (slotsPaying > Integer.parseInt(stActiveSlots)){
            if (slotsPaying<=10){
                btnDecrementorDisabled.setVisibility(View.VISIBLE);
                btnDecrementor.setVisibility(View.GONE);
            }else {
                btnDecrementorDisabled.setVisibility(View.GONE);
                btnDecrementor.setVisibility(View.VISIBLE);
            }
        }else {
            btnDecrementorDisabled.setVisibility(View.VISIBLE);
            btnDecrementor.setVisibility(View.GONE);
        }

        //discount for 1 slot
        double discountPerSlot = (currentPrice - currentPriceWithOffer);
        // Displays the per-slot discount times the count, for example '($20*15)'.
        txDisCal.setText("(" +stCurrency+ round(discountPerSlot) + "*" + String.valueOf(slotsPaying)+")");


        //total discount=discount for 1 slot x slots x plan duration / 12
        long discountForAdditionalSlots = (long) Math.ceil(discountPerSlot * slotsPaying * ((double) planDurMonths / 12));
        totalDiscountGivenByOffers = discountForAdditionalSlots;
        //total bill amount = slots x price per slot x plan duration / 12
        long totalBillAmt = (long) Math.ceil(slotsPaying * currentPriceWithOffer * ((double) planDurMonths / 12));
        totalAmountBeforeCoins = totalBillAmt;
        txDiscount.setText(stCurrency+String.valueOf(discountForAdditionalSlots));



        // Reads the count from the field text, so this equals totalBillAmt when the field and
        // slotsPaying agree; the result replaces the value assigned just above.
        long newPriceVal = (long) Math.ceil(Integer.parseInt(etSlotsNo.getText().toString().trim()) *currentPriceWithOffer* planDurMonths / 12);

        // Balance credit is subtracted only when it is positive: 1200 minus a credit of 1801 gives
        // -601, which the next check treats as nothing to pay.
        if (adjBalVal>0l){
            totalAmountBeforeCoins = newPriceVal-adjBalVal;
        }else {
            totalAmountBeforeCoins = newPriceVal;
        }

        // A positive total shows the coin section; zero or less hides it and shows 0 on the total
        // and on the pay button.
        if (totalAmountBeforeCoins>0l){
            txtotal.setText(stCurrency+" "+String.valueOf(totalAmountBeforeCoins));
            redeemCoinsLay.setVisibility(View.VISIBLE);
        }else {
            txtotal.setText(stCurrency+" 0");
            finalAmountAfterCoins = 0l;
            redeemCoinsLay.setVisibility(View.GONE);
            payBtn.setText("PAY   "+stCurrency+" 0");
        }

        // Runs last and sets finalAmountAfterCoins and the pay button label from the totals stored
        // here, replacing the values set in the branch above.
        redeemCoinsNew();
    }

    /**
     * Looks up every view used later; it has to run before setData and doCalc, which write to
     * these fields without null checks.
     */
    private void initView(View view) {

        txCurrPlan = view.findViewById(R.id.tx_cur_pkg_val);
        txPayingSlotsHint = view.findViewById(R.id.paying_slots_hint);
        txExpiryDate = view.findViewById(R.id.tx_expiry_date_val);
        txSlotsInUse = view.findViewById(R.id.tx_cur_slots_val);
        txStrikedPPS = view.findViewById(R.id.tx_price_per_slot_val_striked2);
        txOfPPS = view.findViewById(R.id.tx_price_per_slot_final_val2);
        txPlanDur = view.findViewById(R.id.tx_plan_dur_val);
        imgInfo = view.findViewById(R.id.img_info);
        btnDecrementor = (MaterialButton) view.findViewById(R.id.num_decrementor2);
        btnDecrementorDisabled = (MaterialButton) view.findViewById(R.id.num_decrementor);
        btnIncrementor = (MaterialButton) view.findViewById(R.id.num_incrementor);
        etSlotsNo = (EditText) view.findViewById(R.id.et_slots);
        txDisCal = (TextView) view.findViewById(R.id.discount_cal_hint);
        txDiscount = (TextView) view.findViewById(R.id.tx_discount_val);
        txtotal = (TextView) view.findViewById(R.id.tx_final_amount);
        mCheckBox = (CheckBox) view.findViewById(R.id.coins_checkbox);
        txCheckBoxHint = (TextView) view.findViewById(R.id.tx_checkbox_hint);
        txReducedPrice = (TextView) view.findViewById(R.id.tx_discount_amount);
        payBtn = (MaterialButton) view.findViewById(R.id.pay_btn);
        txSavedCoinsHint = (TextView) view.findViewById(R.id.tx_saved_coins_hint);
        txGstHint = (TextView) view.findViewById(R.id.order_gst_hint_tx);

        // The GST hint shows only for India, compared ignoring case.
        if (currentUser.getSchoolCountry().equalsIgnoreCase("India")){
            txGstHint.setVisibility(View.VISIBLE);
        }else {
            txGstHint.setVisibility(View.GONE);
        }

        txPromoSuggestion = view.findViewById(R.id.is_promo_suggest_text);
        txPkgName = view.findViewById(R.id.tx_pkg_name);
        txDuration = view.findViewById(R.id.tx_duration);
        txStrickedPrice = view.findViewById(R.id.tx_price_per_slot_val_striked);
        txStandPrice = view.findViewById(R.id.tx_price_per_slot_final_val);
        txPromoSave = view.findViewById(R.id.is_save_text);
        txShortDescr = view.findViewById(R.id.offer_description);
        txFeaturesNo = view.findViewById(R.id.tx_features_no);

        rdSel = view.findViewById(R.id.rb_sel);
        // The radio button in this shared layout is hidden on this screen.
        rdSel.setVisibility(View.GONE);
        balLay = view.findViewById(R.id.balance_lay);
        txBalVal = view.findViewById(R.id.tx_bal_amount_val);
        balAdjLay = view.findViewById(R.id.re_lay5);
        txBalAdjVal = view.findViewById(R.id.tx_adj_bal_val);
        txChangePlans = view.findViewById(R.id.tx_change_plans);
        redeemCoinsLay = view.findViewById(R.id.redeem_coins_lay);
    }


    /**
     * Every response first closes the progress dialog, then the tag picks the step. 200 is a
     * Razorpay capture that leads to the upgrade call, 500 is the finished upgrade, and the two
     * createOrder tags start the matching checkout.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        switch (requestType) {
            case "200":
                try {
                    // Any missing key in the capture details lands in the outer catch and shows
                    // the admin error toast.
                    JSONObject details = ((JSONObject) response).getJSONObject("details");
                    String amt = details.getString("amount");
                    String mode = details.getString("method");
                    String id = details.getString("id");
                    String email = details.getString("email");
                    // The gateway amount is in hundredths, so '25000' records 250; integer
                    // division drops any remainder.
                    long actualAmt = Long.parseLong(amt) / 100l;

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("schoolid", currentUser.getSchoolid());
                        obj.put("CurPackageName", selPromo.getPackageName());
                        obj.put("CurPrice", currentPriceWithOffer);

                        obj.put("SlotsPayingFor", String.valueOf(slotsPaying));
                        obj.put("amountPaid", String.valueOf(actualAmt));
                        obj.put("CurExpiryDate", selPkgExpire);
                        obj.put("ReferenceNumber", id);
                        obj.put("Paid_By_Name", currentUser.getFirstname());
                        obj.put("Paid_By_id", currentUser.get_id());
                        // The mode is Razorpay_ followed by the payment method from the capture.
                        obj.put("Mode_Of_Payment", "Razorpay_" + mode);
                        obj.put("paymentStatus", true);
                        obj.put("daysRemaining", daysRemainVal);

                            if (selPromo != null) {
                                obj.put("promoid", selPromo.get_id());
                                obj.put("promoCode", selPromo.getPromoCode());
                                obj.put("promoName", selPromo.getPromoName());
                                obj.put("payingFor", "");
                                if (selPromo.getDuration() != null && !selPromo.getDuration().isEmpty()){
                                    obj.put("duration", selPromo.getDuration());
                                }else {
                                    obj.put("duration", "12");
                                }
                            }else {
                                obj.put("payingFor", "");
                                obj.put("duration", "12");
                            }

                            obj.put("coupon",currentUser.getCoupon());
                        obj.put("points", (coinsToPay * -1));
                        obj.put("school",currentUser.getSchoolname()+", "+currentUser.getSchoollocality()+", "+currentUser.getCity());
                        obj.put("email", email);
                        if (AppController.getInstance().haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            // Tag 500 sends the response back to this method's upgrade case.
                            new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/Package_Upgrade", obj, "500", userdata.getToken());
                        } else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).showSnack();
                            } else {
                                AppController.getInstance().setToast("Check your Internet Connection");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Error! Contact Kriyo Admin");
                }
                break;
            case "500":
                // The last step of each successful path: the upgrade is recorded and the activity
                // pops back through safelyPopUpTransact.
                AppController.getInstance().setToast("Package upgraded");
                if (getActivity() != null){
                    ((MainActivity) getActivity()).safelyPopUpTransact("Upgrade Frag");
                }
                break;
            case "createOrderRazorpay":
                try {
                    // Nothing happens when status is false; the progress dialog is already closed,
                    // so the user can tap pay again.
                    if (((JSONObject) response).getBoolean("status")) {
                        JSONObject details = ((JSONObject) response).getJSONObject("details");
                        stOrderID = details.getString("id");
                        // stOrderID has to be set before this call, because the checkout options
                        // read it.
                        startPaymentRazorPay();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "createOrderEasebuzz":
                try {
                    if (((JSONObject) response).getBoolean("status")) {
                        JSONObject details = ((JSONObject) response).getJSONObject("details");
                        stOrderID = details.getString("id");
                        // EBtxnid is kept for callEaseBuzzMarkAsPaid, and hashValue becomes the
                        // checkout's access key.
                        stEBTnxID = details.getString("EBtxnid");
                        startPaymentEaseBuzz(((JSONObject) response).getString("hashValue"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Starts the EaseBuzz checkout activity in production mode, with the server-issued hash as the
     * access key; its result returns to pweActivityResultLauncher.
     */
    private void startPaymentEaseBuzz(String stHash) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("view_logo", true);

            Intent intent = new Intent(getActivity(), PWECouponsActivity.class);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the checkout activity
            // forward instead of starting another.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("access_key", stHash);
            intent.putExtra("custom_options",jsonObject.toString());
            intent.putExtra("pay_mode", "production");

            pweActivityResultLauncher.launch(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the progress dialog, then reacts by error type; only NetworkError and ServerError
     * produce any message.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Network failures show both the activity's snackbar and a toast.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
            AppController.getInstance().setToast("Network Error! Contact Kriyo Admin");
        } else if (error instanceof ServerError) {
            try {
                // The body is read as UTF-8 JSON with a message key; a body that fails to parse or
                // lacks the key ends in the empty catch, with no feedback.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                // Status 498 triggers the activity's logout call instead of a message.
                if (code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    // Upgrade and capture failures show a fixed admin-contact toast; other
                    // requests, such as order creation, show the server's message.
                    if (requestType.equals("500") || requestType.equals("200")) {
                        AppController.getInstance().setToast("Error! Contact Kriyo Admin");
                    } else if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Formats epoch milliseconds as day, abbreviated month and four-digit year, using the device's
     * default locale and time zone.
     */
    private String formatDate1(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return sdf.format(calendar.getTime());

    }

    /**
     * Opens the Razorpay checkout for the order created in callCreateOrderApi, charging
     * amountToPay hundredths of a dollar. Any exception while building the options or opening the
     * checkout is shown as a toast.
     */
    public void startPaymentRazorPay() {
        final Activity activity = getActivity();

        final Checkout co = new Checkout();
        co.setKeyID("YOUR_RAZORPAY_KEY_ID");
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Payment to Kriyo App");
            options.put("description", "Upgrade");
            options.put("currency", "USD");
            options.put("amount", amountToPay);

            options.put("order_id", stOrderID);
            JSONObject preFill = new JSONObject();
            preFill.put("email", "");
            // The contact is the country code joined directly to the mobile number, with no
            // separator.
            preFill.put("contact", currentUser.getCountryCode() + currentUser.getMobile());

            options.put("prefill", preFill);

            JSONObject themeColour = new JSONObject();
            themeColour.put("color", "#3e4771");

            options.put("theme", themeColour);
            co.open(activity, options);
        } catch (Exception e) {
            AppController.getInstance().setToast("Error in payment: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends a capture request for the given payment id, using the same amount and currency as the
     * checkout; tag 200 leads notifySuccess to record the upgrade.
     */
    public void onPaymentSuccess(String razorpayPaymentID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", amountToPay);
            jsonObject.put("currency", "USD");

            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/schoolBill_Capture/" + razorpayPaymentID, jsonObject, "200", userdata.getToken());
            } else {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // This toast appears whether or not the capture request could be sent.
            AppController.getInstance().setToast("Payment Successful");
        } catch (Exception e) {
        }
    }

    /**
     * Only codes 0, 2 and 3 show a message; any other code is silent.
     */
    public void onPaymentError(int code, String response) {
        try {
            if (2 == code) {
                AppController.getInstance().setToast("There was a network error");
            } else if (3 == code) {
                AppController.getInstance().setToast("Invalid options passed");

            } else if (0 == code) {
                AppController.getInstance().setToast("User cancelled the payment");

            }
        } catch (Exception e) {
        }
    }


    /**
     * Closes the progress dialog, the info popup and the charges dialog, so none stays on screen
     * after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (customPopupWindow != null) {
            if (customPopupWindow.isShowing()) {
                customPopupWindow.dismiss();
            }
        }

        if (paymentChargesDialog != null && paymentChargesDialog.isShowing()) {
            paymentChargesDialog.dismiss();
        }
    }

    /**
     * Applies reward coins to totalAmountBeforeCoins, fills the redeem and savings texts, and sets
     * finalAmountAfterCoins and the pay button. coinsToPay is non-zero only while the checkbox is
     * checked.
     */
    private void redeemCoinsNew() {

        long totalAmount = totalAmountBeforeCoins,equivalentAmountLong=0l;
        // Both counters restart at 0 on each call, so unchecking the box or changing the count
        // drops any earlier value.
        coinsToPay = 0;
        coinsUsed=0;

        if (coinsEarned != 0) {

            // For dollar amounts, 80 coins count as one unit with integer division, so 400 coins
            // give 5 and 79 give 0; otherwise one coin is one unit.
            if (stCurrency.equalsIgnoreCase("$")){
                equivalentAmountLong = coinsEarned/80;
            }else {
                equivalentAmountLong = coinsEarned;
            }


            // When the coins' value fits in the bill, all coins are used; otherwise usage is
            // capped at the bill. Example in rupees: 500 coins against a bill of 300 give
            // coinsUsed 300, a value of 300 and a remaining total of 0.
            if (equivalentAmountLong <= totalAmountBeforeCoins){
                coinsUsed = coinsEarned;
            }else {
                coinsUsed = (int) Math.floor(totalAmountBeforeCoins);
                equivalentAmountLong = (long) totalAmountBeforeCoins;
            }

            totalAmount = totalAmountBeforeCoins - equivalentAmountLong;
        }
        // A negative bill, which the balance credit can produce, is raised to 0.
        if (totalAmount < 0l) {
            totalAmount = 0l;
        }

        // Checked: pay the reduced amount and spend coinsUsed. Unchecked: pay the full amount and
        // spend no coins.
        if (mCheckBox.isChecked()) {
            finalAmountAfterCoins = totalAmount;
            txReducedPrice.setText("-"+stCurrency + String.valueOf(equivalentAmountLong));
            coinsToPay = coinsUsed;

            String coinsStr = String.valueOf(coinsToPay);
            String wordToSpan = " out of " + String.valueOf(coinsEarned) + " Kriyo Coins";
            SpannableString spannableString = new SpannableString("Redeeming " + coinsStr + wordToSpan);
            StyleSpan myFont = new StyleSpan(R.font.poppins);
            // 'Redeeming ' is 10 characters, so with 150 coins the count is bold from 10 to 13 and
            // the suffix follows.
            spannableString.setSpan(myFont, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan mBoldFont = new StyleSpan(R.font.poppins_bold);
            spannableString.setSpan(mBoldFont, 10, 10 + coinsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan nFont = new StyleSpan(R.font.poppins);
            spannableString.setSpan(nFont, 10+coinsStr.length(), 10+coinsStr.length() + wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txCheckBoxHint.setText(spannableString);

        } else {
            String coinsStr = String.valueOf(coinsUsed);
            SpannableString spannableString = new SpannableString("Redeem " + coinsStr + " Kriyo Coins");
            StyleSpan myFont = new StyleSpan(R.font.poppins);
            // 'Redeem ' is 7 characters and the suffix after the count is 12 characters, matching
            // the spans' ranges.
            spannableString.setSpan(myFont, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan mBoldFont = new StyleSpan(R.font.poppins_bold);
            spannableString.setSpan(mBoldFont, 7, 7 + coinsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan nFont = new StyleSpan(R.font.poppins);
            spannableString.setSpan(nFont, 7+coinsStr.length(), 7+coinsStr.length() + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txCheckBoxHint.setText(spannableString);

            // Math.ceil keeps this a whole number; a negative total passes through here and is
            // cleared at the end of this method.
            finalAmountAfterCoins = (long) Math.ceil(totalAmountBeforeCoins);
            txReducedPrice.setText("-"+stCurrency + " 0");
            coinsToPay=0;

        }
        // The savings line covers offers and coins together, offers only or coins only, and is
        // hidden when neither saved anything.
        if (totalDiscountGivenByOffers > 0l) {
            if (coinsToPay > 0) {
                String coinsStr = stCurrency + " " + String.valueOf(totalDiscountGivenByOffers + equivalentAmountLong);
                SpannableString spannableString = new SpannableString("You saved " + coinsStr + " using Offers and Kriyo Coins");
                StyleSpan myFont = new StyleSpan(R.font.poppins);
                spannableString.setSpan(myFont, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan mBoldFont = new StyleSpan(R.font.poppins_bold);
                spannableString.setSpan(mBoldFont, 10, 10 + coinsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan nFont = new StyleSpan(R.font.poppins);
                // 29 is the length of the suffix after the amount, so the last span ends exactly
                // at the end of the string.
                spannableString.setSpan(nFont, 10+coinsStr.length(), 10+coinsStr.length() + 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txSavedCoinsHint.setText(spannableString);
                txSavedCoinsHint.setVisibility(View.VISIBLE);
            } else {
                String coinsStr = stCurrency + " " + String.valueOf(totalDiscountGivenByOffers);
                SpannableString spannableString = new SpannableString("You saved " + coinsStr + " using Offers");
                StyleSpan myFont = new StyleSpan(R.font.poppins);
                spannableString.setSpan(myFont, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan mBoldFont = new StyleSpan(R.font.poppins_bold);
                spannableString.setSpan(mBoldFont, 10, 10 + coinsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan nFont = new StyleSpan(R.font.poppins);
                // 13 is the length of ' using Offers'.
                spannableString.setSpan(nFont, 10+coinsStr.length(), 10+coinsStr.length() + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txSavedCoinsHint.setText(spannableString);
                txSavedCoinsHint.setVisibility(View.VISIBLE);
            }
        } else {
            if (coinsToPay > 0) {
                String coinsStr = stCurrency + " " + String.valueOf(equivalentAmountLong);
                SpannableString spannableString = new SpannableString("You saved " + coinsStr + " using Kriyo Coins");
                StyleSpan myFont = new StyleSpan(R.font.poppins);
                spannableString.setSpan(myFont, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan mBoldFont = new StyleSpan(R.font.poppins_bold);
                spannableString.setSpan(mBoldFont, 10, 10 + coinsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan nFont = new StyleSpan(R.font.poppins);
                // 18 is the length of the coins-only suffix.
                spannableString.setSpan(nFont, 10+coinsStr.length(), 10+coinsStr.length() + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txSavedCoinsHint.setText(spannableString);
                txSavedCoinsHint.setVisibility(View.VISIBLE);
            } else {
                txSavedCoinsHint.setText("");
                txSavedCoinsHint.setVisibility(View.GONE);
            }
        }

        // Clamped so that the pay button and the zero-payment check in the pay handler never see a
        // negative amount.
        if (finalAmountAfterCoins < 0l) {
            finalAmountAfterCoins = 0l;
        }
        payBtn.setText("PAY   "+stCurrency+" " + String.valueOf(finalAmountAfterCoins));
    }

    /**
     * Builds and anchors a popup explaining ways to free slots; the instance is kept in
     * customPopupWindow for onDestroyView.
     */
    private void openInfoPopup(View v){
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.no_of_slots_info_lay);
        ViewGroup layout = customPopupWindow.getLayout();

        TextView txt1=layout.findViewById(R.id.txt1);
        TextView txt2=layout.findViewById(R.id.txt2);
        TextView txt3=layout.findViewById(R.id.txt3);

        txt1.setText(getSpannableStringOutput("Graduate - if any student has left permanently to archive their info"));
        txt2.setText(getSpannableStringOutput("Deactivate - if a student has left temporarily. You can activate it back when required"));
        txt3.setText(getSpannableStringOutput("Delete - if a profile is a duplicate or redundant"));

        customPopupWindow.showPopupWindow(v);
    }

    /**
     * Bolds the text up to and including the hyphen and uses the regular font after it. 'Delete -
     * ...' has '- ' at 7, which gives bold from 0 to 8. Each caller's text contains '- '.
     */
    private SpannableString getSpannableStringOutput(String stOutput){
        SpannableString spanTxt = new SpannableString(stOutput);

        int pos = stOutput.indexOf("- ");

        StyleSpan mBoldFont = new StyleSpan(R.font.poppins_bold);
        spanTxt.setSpan(mBoldFont, 0, pos+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan myFont = new StyleSpan(R.font.poppins);
        spanTxt.setSpan(myFont, pos+1, stOutput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanTxt;
    }

    /**
     * Formats with at most one decimal and a dot separator regardless of locale: 12.34 gives
     * '12.3' and 80.0 gives '80'. DecimalFormat's default half-even rounding turns 12.25 into
     * '12.2'.
     */
    private String round(double value) {

        DecimalFormat df = new DecimalFormat("#.#");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(otherSymbols);
        return df.format(value);
    }

    /**
     * Records an EaseBuzz payment: reads the gateway's JSON response, then posts the upgrade
     * tagged 500 with the EaseBuzz transaction id kept from order creation. A missing addedon,
     * easepayid, email, phone or mode key throws and stops before any request.
     */
    private void callEaseBuzzMarkAsPaid(String response){
        try {
            JSONObject object = new JSONObject(response);
            // The value is discarded; the call only requires that the key exists.
            object.getString("addedon");
            String easepayid = object.getString("easepayid");
            String email = object.getString("email");
            String phone = object.getString("phone");
            String mode = object.getString("mode");

            JSONObject obj = new JSONObject();
            try {
                obj.put("schoolid", currentUser.getSchoolid());
                obj.put("CurPackageName", selPromo.getPackageName());
                obj.put("CurPrice", currentPriceWithOffer);
                obj.put("SlotsPayingFor", String.valueOf(slotsPaying));
                // amountToPay was stored in hundredths, so 25000 becomes 250 and EBamount is sent
                // as '250.0'.
                long actualAmountVal = amountToPay/100;
                Float amountFloat = Float.parseFloat(String.valueOf(actualAmountVal));
                obj.put("amountPaid", String.valueOf(actualAmountVal));
                obj.put("CurExpiryDate", selPkgExpire);
                obj.put("ReferenceNumber", easepayid);
                obj.put("Paid_By_Name", currentUser.getFirstname());
                obj.put("Paid_By_id", currentUser.get_id());
                // The mode is EaseBuzz_ followed by the mode from the response.
                obj.put("Mode_Of_Payment", "EaseBuzz_" + mode);
                obj.put("paymentStatus", true);
                obj.put("daysRemaining", daysRemainVal);

                if (selPromo != null) {
                    obj.put("promoid", selPromo.get_id());
                    obj.put("promoCode", selPromo.getPromoCode());
                    obj.put("promoName", selPromo.getPromoName());
                    obj.put("payingFor", "");
                    if (selPromo.getDuration() != null && !selPromo.getDuration().isEmpty()){
                        obj.put("duration", selPromo.getDuration());
                    }else {
                        obj.put("duration", "12");
                    }
                }else {
                    obj.put("payingFor", "");
                    obj.put("duration", "12");
                }

                obj.put("coupon",currentUser.getCoupon());
                obj.put("points", (coinsToPay * -1));
                obj.put("school",currentUser.getSchoolname()+", "+currentUser.getSchoollocality()+", "+currentUser.getCity());
                obj.put("email", email);
                obj.put("gatewayName", "EaseBuzz");
                obj.put("EBtxnid", stEBTnxID);
                obj.put("EBamount", String.valueOf(amountFloat));
                obj.put("phone", phone);
                if (AppController.getInstance().haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/Package_Upgrade", obj, "500", userdata.getToken());
                } else {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showSnack();
                    } else {
                        AppController.getInstance().setToast("Check your Internet Connection");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
