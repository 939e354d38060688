/*
 * Prices a plan renewal for the current school and carries the payment through to a renewal record
 * on the backend. onCreate reads the school, slot counts, coins and chosen promo. onViewCreated
 * binds the views and lets setData fix the per-slot prices and the new expiry; after that, every
 * change to the slot count or the coin checkbox runs doCalc and redeemCoinsNew. The pay button
 * goes through goToPay to one of three routes: a direct zero-amount renewal, an EaseBuzz checkout
 * for Indian schools, or a Razorpay checkout otherwise. Server replies come back through
 * notifySuccess, whose request-type tags chain order creation, capture and the final renewal post,
 * all sharing amountToPay, nextExpiry and the slot and coin fields.
 */
package com.lorrelix.kriyoschool.fragments;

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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the IResult listener to each VolleyService it creates, so every reply lands in
 * notifySuccess or notifyError. Replies are told apart only by the request-type string sent with
 * the call: "createOrderRazorpay", "createOrderEasebuzz", "200" for the Razorpay capture and "500"
 * for the renewal post.
 */
public class KriyoRenewalFragment extends Fragment implements IResult {

    /**
     * Raw strings from the fragment arguments; stActiveSlots is parsed again by doCalc, setData
     * and goToPay, so it has to hold an integer.
     */
    private String stActiveSlots, stTotalSlots, stPricePerSlot;
    Shared sp;
    Userdata.Details currentUser;
    Userdata userdata;
    private String pkg;
    private TextView txCurrPlan, txExpiryDate, txSlotsInUse, txStrikedPPS, txOfPPS,
            txPlanDur, txDisCal, txDiscount, txCheckBoxHint, txtotal;
    private MaterialButton btnDecrementor, btnDecrementorDisabled, btnIncrementor, payBtn;
    private int slotsPaying;
    private ImageView imgInfo;
    private EditText etSlotsNo;
    private CustomPopupWindow customPopupWindow;
    /**
     * Per-slot price after the promo operator is applied; stays 0.0 until setData runs with a
     * promo.
     */
    private double currentPriceWithOffer = 0.0;
    /**
     * Per-slot list price taken from the promo, before any offer.
     */
    private double currentPrice = 0.0;
    private String pkgEXpSt;
    private TextView txPkgName, txDuration, txStrickedPrice, txStandPrice,
            txShortDescr, txFeaturesNo, txPromoSuggestion, txReducedPrice, txGstHint,
    txPromoSave;
    private RadioButton rdSel;
    private TextView txChangePlans;
    private TextView txPayingSlotsHint;
    private CheckBox mCheckBox;
    private TextView txSavedCoinsHint;
    /**
     * Months the plan covers; 12 unless setData replaces it with the promo duration. Every total
     * scales the per-slot price by months / 12.
     */
    private int planDurMonths = 12;
    private int profileAddPointsVal;
    /**
     * Coins actually redeemed in the current quote: equal to coinsUsed while the checkbox is
     * ticked, else 0. Every renewal post sends it negated as "points".
     */
    private int coinsToPay;
    private Dialog paymentChargesDialog;
    /**
     * Coins the current total could absorb, computed whether or not the box is ticked so the
     * unticked label can offer them.
     */
    private int coinsUsed;
    /**
     * Coin balance from the "rewards" argument, 0 when absent.
     */
    private int coinsEarned;
    private String stCurrency;
    /**
     * Amount left to pay after coins, in whole currency units; 0 makes goToPay renew without any
     * gateway.
     */
    private long totalAmountAfterCoinsUsed;
    private RelativeLayout redeemCoinsLay;
    private int daysRemainVal;
    /**
     * New expiry in epoch millis from getNextExpiry, sent as CurExpiryDate in every renewal post.
     */
    private long nextExpiry = 0;
    /**
     * totalAmountAfterCoinsUsed times 100, set when an order is created. The Razorpay checkout and
     * the capture call reuse it, and the EaseBuzz record divides it by 100 again.
     */
    private long amountToPay = 0;
    /**
     * Promo savings across all slots and the plan length, rounded up by doCalc.
     */
    private long totalDiscountGivenByOffers = 0;
    /**
     * Offer-priced total before coins, rounded up to a whole unit.
     */
    private long totalAmountBeforeCoins;
    /**
     * Chosen plan from the "selPromo" argument; the price, duration, name, label and promo ids all
     * come from it.
     */
    private PromoModel selPromo;
    /**
     * Ids from the create-order reply; stEBTnxID is sent back as EBtxnid when an EaseBuzz payment
     * is recorded.
     */
    private String stOrderID, stEBTnxID;
    /**
     * Receives the EaseBuzz kit's result intent; startPaymentEaseBuzz launches it.
     */
    private ActivityResultLauncher<Intent> pweActivityResultLauncher;


    /**
     * Reads the stored login and the current school, then the arguments. The slot count to pay for
     * starts at the active count but never below 10: 7 active slots start the quote at 10, and 14
     * start it at 14. The currency becomes the rupee string resource when the school's country
     * equals "India" exactly, and "$" otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        // The school record supplies the package name and expiry timestamp shown on screen, plus
        // the ids, names and contact fields sent with every request.
        currentUser = sp.getCurrentSchool(getActivity());
        pkg = currentUser.getPackage_();
        pkgEXpSt = currentUser.getExpiryDate();
        Bundle args = getArguments();
        if (args != null) {
            stActiveSlots = args.getString("activeSlots");
            stTotalSlots = args.getString("totalSlots");
            slotsPaying = Integer.parseInt(stActiveSlots);
            selPromo = args.getParcelable("selPromo");
            // This floor of 10 matches goToPay, which refuses any count below 10, and doCalc,
            // which keeps the minus button disabled at 10 or below.
            if (slotsPaying < 10)
                slotsPaying = 10;
            stPricePerSlot = args.getString("pricePerSlot");
            profileAddPointsVal = args.getInt("profileAddPoints", 0);
            coinsEarned = args.getInt("rewards", 0);
        }
        // stCurrency is both a display prefix and a switch: redeemCoinsNew values coins
        // differently when it is exactly "$".
        if (currentUser.getSchoolCountry().equals("India"))
            stCurrency = this.getActivity().getResources().getString(R.string.amount_with_rupees);
        else
            stCurrency = "$";
    }

    /**
     * Inflates the renewal layout without attaching it; all binding happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.renew_upgrade_lay, container, false);
    }

    /**
     * Adjusts the hosting activity's chrome (portrait lock, locked drawer, hidden keyboard, hidden
     * profile picture and icons, title), so the host has to be a MainActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Plan Renewal");
        // initView must run before setData, and setData before the first doCalc. doCalc reads the
        // bound views and the prices and duration that setData derives from the promo.
        initView(view);
        setData();
        // Every slot-count change funnels through this watcher: typing, the plus and minus buttons
        // and the initial setText all end in doCalc. Empty text is skipped, so clearing the field
        // keeps the last slotsPaying and the last quote; any other text has to parse as an int.
        etSlotsNo.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {}
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    slotsPaying = Integer.parseInt(s.toString());
                    doCalc();
                }
            }
        });
        // Set only after the watcher is attached, so it triggers the first doCalc and the screen
        // opens with a full quote.
        etSlotsNo.setText(String.valueOf(slotsPaying));
        // Plus and minus only rewrite the text; the watcher then reads slotsPaying back from it
        // and recalculates. The minus button has no lower limit of its own; doCalc swaps it for
        // the disabled twin once the count reaches the floor.
        btnIncrementor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slotsPaying++;
                etSlotsNo.setText(String.valueOf(slotsPaying));
            }
        });
        btnDecrementor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slotsPaying--;
                etSlotsNo.setText(String.valueOf(slotsPaying));
            }
        });
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInfoPopup(view);
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPay();
            }
        });
        // Pops back through MainActivity's safelyPopUpTransact with a null argument, unlike the
        // "Upgrade Frag" tag used after a completed renewal.
        txChangePlans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).safelyPopUpTransact(null);
            }
        });
        // Ticking or unticking only reprices the coins; the pre-coin total from the last doCalc is
        // reused.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                redeemCoinsNew();
            }
        });
        // Handles the result of the EaseBuzz activity launched by startPaymentEaseBuzz. The
        // "result" extra picks a toast; only "payment_successfull" goes on, passing the
        // "payment_response" JSON along to record the renewal. An unlisted string shows nothing. A
        // null one makes the string switch throw, which the surrounding catch absorbs.
        pweActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();

                        if (data != null) {
                            String result_data = data.getStringExtra("result");
                            String payment_response = data.getStringExtra("payment_response");
                            try {
                                switch (result_data) {
                                    case "payment_successfull": {
                                        AppController.getInstance().setToast("Payment Successfull");
                                        callEaseBuzzMarkAsPaid(payment_response);
                                        break;
                                    }
                                    case "back_pressed": {
                                        AppController.getInstance().setToast("Back Pressed");
                                        break;
                                    }
                                    case "user_cancelled": {
                                        AppController.getInstance().setToast("User Cancelled");
                                        break;
                                    }
                                    case "txn_session_timeout": {
                                        AppController.getInstance().setToast("Transaction Session Timed Out");
                                        break;
                                    }
                                    case "error_server_error": {
                                        AppController.getInstance().setToast("Server Error");
                                        break;
                                    }
                                    case "error_noretry": {
                                        AppController.getInstance().setToast("No Retry Error");
                                        break;
                                    }
                                    case "payment_failed": {
                                        AppController.getInstance().setToast("Payment Failed");
                                        break;
                                    }
                                    case "invalid_input_data": {
                                        AppController.getInstance().setToast("Invalid Input Data");
                                        break;
                                    }
                                    case "retry_fail_error": {
                                        AppController.getInstance().setToast("Retry Fail Error");
                                        break;
                                    }
                                    case "bank_back_pressed": {
                                        AppController.getInstance().setToast("Bank Back Pressed");
                                        break;
                                    }
                                    case "trxn_not_allowed": {
                                        AppController.getInstance().setToast("Transaction Not Allowed");
                                        break;
                                    }
                                }
                            }catch (Exception e){

                            }
                        }
                    }


                });
    }

    /**
     * Recomputes the promo discount and the pre-coin total from the slot count, then hands off to
     * redeemCoinsNew for the coin deduction and the pay-button text.
     */
    private void doCalc() {
        //activate and deactivate btnDecrementorDisabled
        if (slotsPaying > Integer.parseInt(stActiveSlots)) {
            // The minus button is usable only when the count is above both the active slot count
            // and 10. With 12 active slots, 13 enables it and 12 disables it; with 5 active, 11
            // enables it and 10 disables it.
            if (slotsPaying <= 10) {
                btnDecrementorDisabled.setVisibility(View.VISIBLE);
                btnDecrementor.setVisibility(View.GONE);
            } else {
                btnDecrementorDisabled.setVisibility(View.GONE);
                btnDecrementor.setVisibility(View.VISIBLE);
            }
        } else {
            btnDecrementorDisabled.setVisibility(View.VISIBLE);
            btnDecrementor.setVisibility(View.GONE);
        }

        //discount calculation
        double priceDifference = currentPrice - currentPriceWithOffer;
        // The discount is the per-slot saving times the slot count, scaled by months / 12 and
        // rounded up. With price 100, offer 80, 15 slots and 6 months: 15 × 20 × 0.5 = 150.
        totalDiscountGivenByOffers = (long) Math.ceil((double) slotsPaying * priceDifference * ((double) planDurMonths / 12.0));
        txDiscount.setText(stCurrency + String.valueOf(totalDiscountGivenByOffers));
        // The hint shows only the per-slot saving and the slot count, without the duration factor.
        txDisCal.setText("(" + stCurrency +round(priceDifference) + "*" + String.valueOf(slotsPaying) + ")");
        // Applies the same scaling to the offer price, reading the count from the field text,
        // which equals slotsPaying after the watcher. 15 slots × 80 × 6 / 12 = 600. Fractions
        // round up: 7 × 80.5 × 12 / 12 = 563.5 becomes 564.
        totalAmountBeforeCoins = (long) Math.ceil((double) Integer.parseInt(etSlotsNo.getText().toString().trim())
                * currentPriceWithOffer * (double) planDurMonths / 12.0);
        // A zero total hides the coin section and zeroes the pay amount; redeemCoinsNew still runs
        // afterwards and rewrites the pay button from that same zero.
        if (totalAmountBeforeCoins > 0L) {
            txtotal.setText(stCurrency + " " + String.valueOf(totalAmountBeforeCoins));
            redeemCoinsLay.setVisibility(View.VISIBLE);
        } else {
            txtotal.setText(stCurrency + " " + "0");
            totalAmountAfterCoinsUsed = 0;
            redeemCoinsLay.setVisibility(View.GONE);
            payBtn.setText("PAY   " + stCurrency + " " + "0");
        }
        // Runs on every recalculation so the coin deduction and pay amount follow the new total.
        redeemCoinsNew();
    }

    /**
     * Fills the current-plan summary, then prices the promo if one was passed. That covers the
     * list price, duration, labels, next expiry and days gained, the offer price from the promo
     * operator, strike-through when the offer is cheaper, and the highlighted description. Without
     * a promo the prices stay 0.0 and planDurMonths stays 12.
     */
    private void setData() {
        txCurrPlan.setText(pkg);
        // The stored expiry is a millisecond timestamp held as a string; formatDate1 renders it.
        txExpiryDate.setText(formatDate1(Long.parseLong(pkgEXpSt)));

        if (Integer.parseInt(stActiveSlots) == 1)
            txSlotsInUse.setText("1 slot");
        else
            txSlotsInUse.setText(stActiveSlots + " slots");
        // The slot hint appears only above 10 active slots, the case where the quote starts at the
        // active count rather than the floor of 10.
        if (Integer.parseInt(stActiveSlots) > 10) {
            txPayingSlotsHint.setVisibility(View.VISIBLE);
        } else {
            txPayingSlotsHint.setVisibility(View.GONE);
        }

        // Everything priced below needs a promo whose price and duration parse as numbers.
        if (selPromo != null) {
            currentPrice = Double.parseDouble(selPromo.getPackagePrice());
            planDurMonths = Integer.parseInt(selPromo.getDuration());
            if (planDurMonths == 1)
                txPlanDur.setText("1 month");
            else
                txPlanDur.setText(String.valueOf(planDurMonths) + " months");

            txFeaturesNo.setTextColor(ColorStateList.valueOf(this.getActivity().getResources().getColor(R.color.home_pink_color)));
            txPkgName.setTextColor(ColorStateList.valueOf(this.getActivity().getResources().getColor(R.color.home_pink_color)));
            txDuration.setTextColor(ColorStateList.valueOf(this.getActivity().getResources().getColor(R.color.home_pink_color)));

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
            // The feature-count text depends only on an exact match of the package name; every
            // other name gets the smaller figure.
            if(selPromo.getPackageName().equals("Kriyo Pro")) {
                txFeaturesNo.setText("60+ features");
            }else{
                txFeaturesNo.setText("40+ features");
            }
            // Days gained is the gap from the current expiry to the new one, rounded to whole
            // days. Because getNextExpiry pins the time to 23:59:59.999, a current expiry at
            // midnight plus a 30-day month gives just under 31 days, which rounds to 31.
            long li = getNextExpiry();
            nextExpiry = li;
            double num = li - Long.parseLong(currentUser.getExpiryDate());
            int daysRemain = (int) Math.round(num / (24 * 3600L * 1000L));
            daysRemainVal = daysRemain;

            // first char of the promo value is the operator, the rest its operand
            String promoText = null;
            // Reset first, so a promo value whose first character matches no case leaves the offer
            // price at 0.0.
            currentPriceWithOffer = 0.0;
            // The operand is everything after the first character and has to parse as a double.
            String substring = selPromo.getPromoValue().substring(1, selPromo.getPromoValue().length());
            double numValue = Double.parseDouble(substring);
            // With a list price of 100, the four operators work out as follows. "%20" gives 80 and
            // "Save  20%". "*0.75" gives 75 and "Save  25%". "-15" gives 85 and "Save 15" followed
            // by the currency. "+10" gives 110 and no saving text.
            switch (selPromo.getPromoValue().charAt(0)) {
                case '%': {
                    currentPriceWithOffer = currentPrice - (((numValue * currentPrice) / 100));
                    promoText = "Save  " + substring + "%";
                }
                break;
                case '*': {
                    currentPriceWithOffer = currentPrice * numValue;
                    promoText = "Save  " + String.valueOf(Math.round((1 - numValue) * 100)) + "%";
                }
                break;
                case '-': {
                    currentPriceWithOffer = currentPrice - numValue;
                    promoText = "Save " + substring + stCurrency;
                }
                break;
                case '+': {
                    currentPriceWithOffer = currentPrice + numValue;
                }
                break;
            }
            txStandPrice.setText(stCurrency + round(currentPriceWithOffer));
            txOfPPS.setText(stCurrency + round(currentPriceWithOffer));
            // The struck-through list prices and the saving badge show only when the offer is
            // strictly cheaper; an equal or higher offer price hides all three.
            if (currentPriceWithOffer < currentPrice) {
                txStrickedPrice.setText(stCurrency + round(currentPrice));
                txStrickedPrice.setPaintFlags(txStrickedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txStrickedPrice.setVisibility(View.VISIBLE);
                txStrikedPPS.setText(stCurrency + round(currentPrice));
                txStrikedPPS.setPaintFlags(txStrikedPPS.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txStrikedPPS.setVisibility(View.VISIBLE);
                if (promoText != null) {
                    txPromoSave.setText(promoText);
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
            // When the long description occurs inside the short one, that part is colored pink and
            // the text before and after it black; otherwise the whole short text is plain black.
            // Example: "Get 3 months free now" containing "3 months free" gives pink from 4 to 17
            // and black from 0 to 4 and from 17 to 21.
            if (selPromo.getLongDescription() != null && !selPromo.getLongDescription().isEmpty()) {
                if (selPromo.getShortDescription().contains(selPromo.getLongDescription())) {
                    int startingStringIndex = selPromo.getShortDescription().indexOf(
                            selPromo.getLongDescription());
                    int endIndex = startingStringIndex + selPromo.getLongDescription().length();
                    int lastIndex = endIndex - 1;
                    // SET REMAINING TEXT COLOR BLACK
                    ForegroundColorSpan txColor1 =
                            new ForegroundColorSpan(this.getActivity().getResources().getColor(R.color.black));
                    // SET HIGHLIGHT TEXT COLOR HOME PINK
                    ForegroundColorSpan txColor2 =
                            new ForegroundColorSpan(this.getActivity().getResources().getColor(R.color.home_pink_color));
                    SpannableString sbcenter = new SpannableString(selPromo.getShortDescription());
                    // The leading black span is added only if the match does not start at 0, and
                    // the trailing one only if the match does not end on the last character.
                    if (startingStringIndex != 0)
                        sbcenter.setSpan(txColor1, 0, startingStringIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sbcenter.setSpan(txColor2, startingStringIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (lastIndex < selPromo.getShortDescription().length() - 1)
                        sbcenter.setSpan(txColor1, endIndex, selPromo.getShortDescription().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txShortDescr.setText(sbcenter);
                } else {
                    txShortDescr.setTextColor(this.getActivity().getResources().getColor(R.color.black));
                    txShortDescr.setText(selPromo.getShortDescription());
                }

            } else {
                txShortDescr.setTextColor(this.getActivity().getResources().getColor(R.color.black));
                txShortDescr.setText(selPromo.getShortDescription());
            }

        }
    }

    /**
     * Records an EaseBuzz payment. It reads the gateway reply JSON, then posts a renewal tagged
     * "500" with the paid amount, new expiry, promo, coins and gateway ids. A reply missing any of
     * the keys read here, "addedon" included, throws JSONException; that is caught and printed,
     * and no renewal is posted.
     */
    private void callEaseBuzzMarkAsPaid(String paymentInfo) {
        try {
            JSONObject jsonData = new JSONObject(paymentInfo);

            // Extract values
            jsonData.getString("addedon");
            String easePayId = jsonData.getString("easepayid");
            String email = jsonData.getString("email");
            String phone = jsonData.getString("phone");
            String mode = jsonData.getString("mode");

            JSONObject jsonObject = new JSONObject();
            // callCreateOrderApi set amountToPay to the whole amount times 100, so dividing by 100
            // restores it: 600 became 60000 and comes back as 600. EBamount then carries it as a
            // float string, "600.0".
            long renewAmount = amountToPay / 100;
            Float easeBuzzAmount = Float.parseFloat(String.valueOf(renewAmount));
            jsonObject.put("schoolid", currentUser.getSchoolid());
            jsonObject.put("CurPackageName", selPromo.getPackageName());
            jsonObject.put("SlotsPayingFor", String.valueOf(slotsPaying));
            jsonObject.put("amountPaid", String.valueOf(renewAmount));
            jsonObject.put("CurExpiryDate", String.valueOf(nextExpiry));
            jsonObject.put("ReferenceNumber", easePayId);
            jsonObject.put("Paid_By_Name", currentUser.getFirstname());
            jsonObject.put("Paid_By_id", currentUser.get_id());
            jsonObject.put("Mode_Of_Payment", "EaseBuzz_" + mode);
            jsonObject.put("paymentStatus", true);
            jsonObject.put("daysRemaining", daysRemainVal);
            jsonObject.put("CurPrice", String.valueOf(currentPriceWithOffer));
            if (selPromo != null) {
                jsonObject.put("promoid", selPromo.get_id());
                jsonObject.put("promoCode", selPromo.getPromoCode());
                jsonObject.put("promoName", selPromo.getPromoName());
                jsonObject.put("payingFor", "");
                if (selPromo.getDuration() != null && !selPromo.getDuration().isEmpty()) {
                    jsonObject.put("duration", selPromo.getDuration());
                } else {
                    jsonObject.put("duration", "0");
                }
            } else {
                jsonObject.put("payingFor", "");
                jsonObject.put("duration", "12");
            }
            jsonObject.put("coupon", currentUser.getCoupon());
            // Coins spent are sent as a negative points value: 250 coins become -250, and the
            // value is 0 when the checkbox is off.
            int pIntPoints = -1 * coinsToPay;
            jsonObject.put("points", pIntPoints);
            jsonObject.put("school", currentUser.getSchoolname() + ", "
                    + currentUser.getSchoollocality() + ", " + currentUser.getCity());
            jsonObject.put("email", email);
            jsonObject.put("gatewayName", "EaseBuzz");
            jsonObject.put("EBtxnid", stEBTnxID);
            jsonObject.put("EBamount", String.valueOf(easeBuzzAmount));
            jsonObject.put("phone", phone);
            // The progress dialog opened here is closed in notifySuccess or notifyError.
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(this.getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // Tagged "500" like the other renewal posts, so notifySuccess handles all of them
                // the same way.
                mVolleyService.tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/Renewal", jsonObject, "500", userdata.getToken());
            } else {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showSnack();
                else
                    AppController.getInstance().setToast("Check your Internet Connection");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the slot count against the active count, then against the floor of 10, and only then
     * picks a route. A zero amount renews directly without a gateway. An Indian school sees the
     * EaseBuzz charges dialog first. Any other school goes straight to a Razorpay order.
     */
    private void goToPay() {
        // Checked in this order, so with 12 active slots a count of 11 gets the slots-in-use
        // message even though it is above 10.
        if (slotsPaying >= Integer.parseInt(stActiveSlots)) {
            if (slotsPaying < 10) {
                AppController.getInstance().setToast("Need to buy atleast 10 slots");
            } else {
                // Uses the after-coins amount, so ticking the coin box can turn a paid renewal
                // into a direct one.
                if (totalAmountAfterCoinsUsed == 0) {
                    calRenewalApi();
                } else {
                    // The country is compared exactly here, while initView's GST hint compares it
                    // ignoring case.
                    if (currentUser.getSchoolCountry().equals("India")) {
                        //Do EaseBuzz Payment
                        showPaymentChargespopup();
                    } else {
                        //Do RazorPay Payment
                        callCreateOrderApi("Razorpay");
                    }
                }

            }
        } else {
            AppController.getInstance().setToast("Need to buy atleast the number of slots in use");
        }
    }

    /**
     * Builds a one-off dialog listing EaseBuzz charges. Only Proceed continues, by dismissing the
     * dialog and creating an EaseBuzz order; Cancel or a touch outside ends the flow with nothing
     * sent. The dialog is kept in a field so onDestroyView can dismiss it.
     */
    private void showPaymentChargespopup() {
        if (getActivity() != null) {
            paymentChargesDialog = new Dialog(getActivity());
            paymentChargesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (paymentChargesDialog.getWindow() != null)
                paymentChargesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            paymentChargesDialog.setCanceledOnTouchOutside(true);
            paymentChargesDialog.setContentView(R.layout.payment_gateway_details_alert_lay);
            Button cancelbtn = (Button) paymentChargesDialog.findViewById(R.id.cancel);
            Button proceedbtn = (Button) paymentChargesDialog.findViewById(R.id.proceed);
            TextView header = (TextView) paymentChargesDialog.findViewById(R.id.header);

            RecyclerView chargesDtView = (RecyclerView) paymentChargesDialog.findViewById(R.id.charges_dt_view);
            chargesDtView.setHasFixedSize(true);
            chargesDtView.setLayoutManager(new LinearLayoutManager(getActivity()));

            ArrayList<String> dataList = new ArrayList<>();
            header.setText("EaseBuzz Rates");
            // Each row is a string with an inline font tag, handed to PayChargesDtAdapter as is.
            dataList.add("<font color=\"#000000\">UPI:</font> NIL");
            dataList.add("<font color=\"#000000\">RuPay Debit Card:</font> NIL");
            dataList.add("<font color=\"#000000\">Net Banking(HDFC, SBI):</font> INR 23");
            dataList.add("<font color=\"#000000\">Net Banking(Others):</font> INR 18");
            dataList.add("<font color=\"#000000\">Debit Card:</font> 1%");
            dataList.add("<font color=\"#000000\">Credit Card:</font> 1%");
            dataList.add("<font color=\"#000000\">Mobile Wallets:</font> 2%");
            dataList.add("<font color=\"#000000\">Diners/Amex Cards:</font> 3%");
            dataList.add("<font color=\"#000000\">International Cards:</font> 3%");
            dataList.add("<font color=\"#000000\">Cardless EMI:</font> 1.5%");
            dataList.add("18% GST is applicable on the transaction charges");
            PayChargesDtAdapter chargesDtAdapter = new PayChargesDtAdapter(getActivity(), dataList);
            chargesDtView.setAdapter(chargesDtAdapter);
            chargesDtAdapter.notifyDataSetChanged();

            cancelbtn.setOnClickListener(v -> {
                if (paymentChargesDialog != null) {
                    paymentChargesDialog.dismiss();
                }
            });

            proceedbtn.setOnClickListener(v -> {
                if (paymentChargesDialog != null) {
                    paymentChargesDialog.dismiss();
                }
                callCreateOrderApi("Easebuzz");
            });
            // Skipped while the host activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                paymentChargesDialog.show();
            }
        }
    }

    /**
     * Asks the backend for a gateway order for the current amount. The request type is
     * "createOrder" plus gatewayName, so notifySuccess has to match the exact strings "Razorpay"
     * and "Easebuzz". amountToPay is captured here, and later steps read it rather than the live
     * quote.
     */
    private void callCreateOrderApi(String gatewayName) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(this.getActivity(), R.string.wait_message);
                JSONObject jsonObject = new JSONObject();
                try {
                    // Razorpay takes the amount in the smallest currency unit, so 25 dollars go as
                    // "2500"; EaseBuzz is sent the whole amount as a float string, "25.0".
                    amountToPay = totalAmountAfterCoinsUsed * 100;
                    jsonObject.put("schoolid", currentUser.getSchoolid());
                    jsonObject.put("Paid_By_Name", currentUser.getFirstname());
                    jsonObject.put("Paid_By_id", currentUser.get_id());
                    // Falls back to a fixed billing address when the school has no email.
                    jsonObject.put("email", (currentUser.getEmail() != null && !currentUser.getEmail().isEmpty()) ?
                            currentUser.getEmail() : "billing@school.example");
                    jsonObject.put("paymentFor", "Renewal");
                    jsonObject.put("paymentStatusSource", "Android");
                    // Only the Razorpay branch sends USD and cents; the EaseBuzz branch sends INR,
                    // the school's mobile number and a product info field.
                    if (gatewayName.equals("Razorpay")) {
                        jsonObject.put("amount", String.valueOf(amountToPay));
                        jsonObject.put("currency", "USD");
                        jsonObject.put("gatewayName", "Razorpay");
                    } else {
                        Float payAmount = Float.parseFloat(String.valueOf(totalAmountAfterCoinsUsed));
                        jsonObject.put("phone", currentUser.getMobile());
                        jsonObject.put("amount", String.valueOf(payAmount));
                        jsonObject.put("productinfo", "Renewal");
                        jsonObject.put("currency", "INR");
                        jsonObject.put("gatewayName", "EaseBuzz");
                    }

                    VolleyService mVolleyService = new VolleyService(this);
                    // The progress dialog shown above stays up until notifySuccess or notifyError
                    // dismisses it.
                    mVolleyService.tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/School_Bills_Orderid", jsonObject,
                            "createOrder" + gatewayName, userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Opens Razorpay Checkout for the order id that notifySuccess stored, in US dollars, with the
     * school's country code and mobile prefilled. Any failure while building the options or
     * opening checkout becomes a toast instead of propagating.
     */
    private void startPaymentRazorPay() {
        /**
         * Instantiate Checkout
         */
        Checkout checkout = new Checkout();

        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID");

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();

            options.put("name", "Payment to Kriyo App");
            options.put("description", "Renewal");
            options.put("currency", "USD");
            // The same cents value the order was created with in callCreateOrderApi.
            options.put("amount", amountToPay);
            options.put("order_id", stOrderID);
            JSONObject preFill = new JSONObject();
            preFill.put("email", "");
            preFill.put("contact", currentUser.getCountryCode() + currentUser.getMobile());

            options.put("prefill", preFill);

            JSONObject theme = new JSONObject();
            theme.put("color", "#3e4771");
            options.put("theme", theme);

            checkout.open(getActivity(), options);
        } catch (Exception e) {
            AppController.getInstance().setToast("Error in payment: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Takes the Razorpay payment id and posts a capture request tagged "200" for amountToPay in
     * USD; notifySuccess then turns the captured details into the renewal record. The success
     * toast appears at once, before the capture reply arrives.
     */
    public void onPaymentSuccess(String razorpayPaymentID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", amountToPay);
            jsonObject.put("currency", "USD");
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(this.getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/schoolBill_Capture/" + razorpayPaymentID,
                        jsonObject, "200", userdata.getToken());
            } else {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showSnack();
                else
                    AppController.getInstance().setToast("Check your Internet Connection");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            AppController.getInstance().setToast("Payment Successful");
        } catch (Exception e) {
        }
    }

    /**
     * Maps the three handled Checkout error codes to toasts; any other code shows nothing.
     */
    public void onPaymentError(int errorCode, String response) {
        try {
            switch (errorCode) {
                case Checkout.NETWORK_ERROR: {
                    AppController.getInstance().setToast("There was a network error");
                    break;
                }
                case Checkout.INVALID_OPTIONS: {
                    AppController.getInstance().setToast("Invalid options passed");
                    break;
                }
                case Checkout.PAYMENT_CANCELED: {
                    AppController.getInstance().setToast("User cancelled the payment");
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the renewal directly when nothing is left to pay, with amount "0" and a fixed
     * reference. The mode is the coins label if coins covered the amount and "Zero" otherwise.
     * paymentStatus is false here while the gateway paths send true. SlotsPayingFor goes as a
     * number here rather than a string.
     */
    private void calRenewalApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("schoolid", currentUser.getSchoolid());
            jsonObject.put("CurPackageName", selPromo.getPackageName());
            jsonObject.put("SlotsPayingFor", slotsPaying);
            jsonObject.put("amountPaid", "0");
            jsonObject.put("CurExpiryDate", String.valueOf(nextExpiry));
            jsonObject.put("ReferenceNumber", "Zero Payment");
            jsonObject.put("Paid_By_Name", currentUser.getFirstname());
            jsonObject.put("Paid_By_id", currentUser.get_id());
            // coinsToPay is positive only when the box was ticked and coins were available, as set
            // by redeemCoinsNew.
            if (coinsToPay > 0) {
                jsonObject.put("Mode_Of_Payment", "Kriyo Coins");
            } else {
                jsonObject.put("Mode_Of_Payment", "Zero");
            }
            jsonObject.put("paymentStatus", false);
            jsonObject.put("daysRemaining", daysRemainVal);
            jsonObject.put("CurPrice", String.valueOf(currentPriceWithOffer));
            if (selPromo != null) {
                jsonObject.put("promoid", selPromo.get_id());
                jsonObject.put("promoCode", selPromo.getPromoCode());
                jsonObject.put("promoName", selPromo.getPromoName());
                jsonObject.put("payingFor", "");
                if (selPromo.getDuration() != null && !selPromo.getDuration().isEmpty()) {
                    jsonObject.put("duration", selPromo.getDuration());
                } else {
                    jsonObject.put("duration", "0");
                }
            } else {
                jsonObject.put("payingFor", "");
                jsonObject.put("duration", "12");
            }
            jsonObject.put("coupon", currentUser.getCoupon());
            int pIntPoints = -1 * coinsToPay;
            jsonObject.put("points", pIntPoints);
            jsonObject.put("school", currentUser.getSchoolname() + ", "
                    + currentUser.getSchoollocality() + ", " + currentUser.getCity());
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(this.getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/Renewal", jsonObject, "500", userdata.getToken());
            } else {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showSnack();
                else
                    AppController.getInstance().setToast("Check your Internet Connection");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a popup anchored at the tapped info icon with three fixed explanation lines; it is
     * kept in a field so onDestroyView can close it.
     */
    private void openInfoPopup(View view) {
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.no_of_slots_info_lay);
        ViewGroup popupLayout = customPopupWindow.getLayout();
        TextView txpopup1 = (TextView) popupLayout.findViewById(R.id.txt1);
        TextView txpopup2 = (TextView) popupLayout.findViewById(R.id.txt2);
        TextView txpopup3 = (TextView) popupLayout.findViewById(R.id.txt3);
        txpopup1.setText(getSpannableStringOutput("Graduate - if any student has left permanently to archive their info"));
        txpopup2.setText(getSpannableStringOutput("Deactivate - if a student has left temporarily. You can activate it back when required"));
        txpopup3.setText(getSpannableStringOutput("Delete - if a profile is a duplicate or redundant"));
        customPopupWindow.showPopupWindow(view);
    }

    /**
     * Splits a line at the first "- ": one span runs from the start through the hyphen, the other
     * from there to the end. For "Delete - if ..." the hyphen is at index 7, so the spans are 0 to
     * 8 and 8 to the end. Text without "- " gets an empty first span and a second span over the
     * whole string.
     */
    private SpannableString getSpannableStringOutput(String cs) {
        SpannableString ss = new SpannableString(cs);
        int index = cs.indexOf("- ");
        ss.setSpan(new StyleSpan(R.font.poppins_bold), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(R.font.poppins), index + 1, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Formats epoch millis as day, short English month and four-digit year, in the device's
     * default time zone.
     */
    private String formatDate1(long timeMilli) {
        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMilli);
        return df2.format(cal.getTime());
    }

    /**
     * Binds every view used elsewhere, so it has to run before setData or doCalc touch them. The
     * GST hint shows for India, compared ignoring case, and the radio button in the layout is
     * hidden.
     */
    private void initView(View view) {
        txPayingSlotsHint = (TextView) view.findViewById(R.id.paying_slots_hint);
        txCurrPlan = (TextView) view.findViewById(R.id.tx_cur_pkg_val);
        txExpiryDate = (TextView) view.findViewById(R.id.tx_expiry_date_val);
        txSlotsInUse = (TextView) view.findViewById(R.id.tx_cur_slots_val);
        txStrikedPPS = (TextView) view.findViewById(R.id.tx_price_per_slot_val_striked2);
        txOfPPS = (TextView) view.findViewById(R.id.tx_price_per_slot_final_val2);
        txPlanDur = (TextView) view.findViewById(R.id.tx_plan_dur_val);
        imgInfo = (ImageView) view.findViewById(R.id.img_info);
        btnDecrementor = (MaterialButton) view.findViewById(R.id.num_decrementor2);
        btnDecrementorDisabled = (MaterialButton) view.findViewById(R.id.num_decrementor);
        btnIncrementor = (MaterialButton) view.findViewById(R.id.num_incrementor);
        etSlotsNo = (EditText) view.findViewById(R.id.et_slots);
        txDisCal = (TextView) view.findViewById(R.id.discount_cal_hint);
        txDiscount = (TextView) view.findViewById(R.id.tx_discount_val);
        mCheckBox = view.findViewById(R.id.coins_checkbox);
        txCheckBoxHint = view.findViewById(R.id.tx_checkbox_hint);
        txtotal = (TextView) view.findViewById(R.id.tx_final_amount);
        txCheckBoxHint = view.findViewById(R.id.tx_checkbox_hint);
        txReducedPrice = view.findViewById(R.id.tx_discount_amount);
        payBtn = (MaterialButton) view.findViewById(R.id.pay_btn);
        txSavedCoinsHint = (TextView) view.findViewById(R.id.tx_saved_coins_hint);
        txGstHint = view.findViewById(R.id.order_gst_hint_tx);
        if (currentUser.getSchoolCountry().equalsIgnoreCase("India")) {
            txGstHint.setVisibility(View.VISIBLE);
        } else {
            txGstHint.setVisibility(View.GONE);
        }
        txPromoSuggestion = (TextView) view.findViewById(R.id.is_promo_suggest_text);
        txPkgName = (TextView) view.findViewById(R.id.tx_pkg_name);
        txDuration = (TextView) view.findViewById(R.id.tx_duration);
        txStrickedPrice = (TextView) view.findViewById(R.id.tx_price_per_slot_val_striked);
        txStandPrice = (TextView) view.findViewById(R.id.tx_price_per_slot_final_val);
        txPromoSave = (TextView) view.findViewById(R.id.is_save_text);
        txShortDescr = (TextView) view.findViewById(R.id.offer_description);
        txFeaturesNo = (TextView) view.findViewById(R.id.tx_features_no);
        rdSel = (RadioButton) view.findViewById(R.id.rb_sel);
        rdSel.setVisibility(View.GONE);
        txChangePlans = (TextView) view.findViewById(R.id.tx_change_plans);
        redeemCoinsLay = view.findViewById(R.id.redeem_coins_lay);
    }

    /**
     * Dismisses the progress dialog first, then branches on the request tag.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {

        MyProgressDialog.dismiss();
        // "200" is the Razorpay capture reply. Its details give the amount in cents, divided by
        // 100 (60000 becomes 600), plus the method, id and email, which all go into a renewal post
        // tagged "500".
        if (requestType.equals("200")) {
            JSONObject callbackResponse = (JSONObject) response;
            try {
                JSONObject razorPayResponse = callbackResponse.getJSONObject("details");
                Long renewAmount = Long.parseLong(razorPayResponse.getString("amount")) / 100;
                String method = razorPayResponse.getString("method");
                String rpPayId = razorPayResponse.getString("id");
                String email = razorPayResponse.getString("email");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("schoolid", currentUser.getSchoolid());
                jsonObject.put("CurPackageName", selPromo.getPackageName());
                jsonObject.put("SlotsPayingFor", String.valueOf(slotsPaying));
                jsonObject.put("amountPaid", String.valueOf(renewAmount));
                jsonObject.put("CurExpiryDate", String.valueOf(nextExpiry));
                jsonObject.put("ReferenceNumber", rpPayId);
                jsonObject.put("Paid_By_Name", currentUser.getFirstname());
                jsonObject.put("Paid_By_id", currentUser.get_id());
                jsonObject.put("Mode_Of_Payment", "Razorpay_" + method);
                jsonObject.put("paymentStatus", true);
                jsonObject.put("daysRemaining", daysRemainVal);
                jsonObject.put("CurPrice", String.valueOf(currentPriceWithOffer));
                if (selPromo != null) {
                    jsonObject.put("promoid", selPromo.get_id());
                    jsonObject.put("promoCode", selPromo.getPromoCode());
                    jsonObject.put("promoName", selPromo.getPromoName());
                    jsonObject.put("payingFor", "");
                    if (selPromo.getDuration() != null && !selPromo.getDuration().isEmpty()) {
                        jsonObject.put("duration", selPromo.getDuration());
                    } else {
                        jsonObject.put("duration", "0");
                    }
                } else {
                    jsonObject.put("payingFor", "");
                    jsonObject.put("duration", "12");
                }
                jsonObject.put("coupon", currentUser.getCoupon());
                int pIntPoints = -1 * coinsToPay;
                jsonObject.put("points", pIntPoints);
                jsonObject.put("school", currentUser.getSchoolname() + ", "
                        + currentUser.getSchoollocality() + ", " + currentUser.getCity());
                jsonObject.put("email", email);
                if (AppController.getInstance().haveNetworkConnection()) {
                    // Reopened because the renewal post is a second request chained after the
                    // capture.
                    MyProgressDialog.show(this.getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/Renewal", jsonObject, "500", userdata.getToken());
                } else {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).showSnack();
                    else
                        AppController.getInstance().setToast("Check your Internet Connection");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppController.getInstance().setToast("Error! Contact Kriyo Admin");
            }
        } else if (requestType.equals("500")) {
            AppController.getInstance().setToast("Package renewed");
            if (getActivity() != null)
                ((MainActivity) getActivity()).safelyPopUpTransact("Upgrade Frag");
        } else if (requestType.equals("createOrderRazorpay")) {
            JSONObject callbackResponse = (JSONObject) response;
            try {
                // The checkout opens only when "status" is true; a false status ends silently, and
                // a reply without the key throws and is caught.
                if (callbackResponse.getBoolean("status")) {
                    JSONObject razorPayResponse = callbackResponse.getJSONObject("details");
                    stOrderID = razorPayResponse.getString("id");
                    startPaymentRazorPay();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("createOrderEasebuzz")) {
            JSONObject callbackResponse = (JSONObject) response;
            try {
                if (callbackResponse.getBoolean("status")) {
                    JSONObject easeBuzzResponse = callbackResponse.getJSONObject("details");
                    stOrderID = easeBuzzResponse.getString("id");
                    stEBTnxID = easeBuzzResponse.getString("EBtxnid");
                    // The hash value from the order reply is what the EaseBuzz kit receives as its
                    // access key.
                    String txnToken = callbackResponse.getString("hashValue");
                    startPaymentEaseBuzz(txnToken);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the EaseBuzz kit activity in production mode with the order's access key and a logo
     * option; its outcome arrives in the launcher callback set up in onViewCreated.
     */
    private void startPaymentEaseBuzz(String txnToken) {
        JSONObject custom_options_json = new JSONObject();
        try {
            custom_options_json.put("view_logo", true);
            Intent eAuthIntent = new Intent(getActivity(), PWECouponsActivity.class);
            // REORDER_TO_FRONT brings an existing instance of the kit activity forward instead of
            // stacking a new one.
            eAuthIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            eAuthIntent.putExtra("access_key",txnToken);
            eAuthIntent.putExtra("custom_options", custom_options_json.toString());
            eAuthIntent.putExtra("pay_mode", "production");
            pweActivityResultLauncher.launch(eAuthIntent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the current expiry forward by the promo duration in months and pins the time to
     * 23:59:59.999 of the resulting day. Calendar.add clamps the day to the end of a shorter
     * month, and all fields are set in the default time zone.
     */
    private long getNextExpiry() {
        int upgradeDur = Integer.parseInt(selPromo.getDuration());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(currentUser.getExpiryDate()));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.add(Calendar.MONTH, upgradeDur);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /**
     * Converts coins to money, caps them at the pre-coin total, then applies them only when the
     * checkbox is ticked. It also refreshes the coin label, the savings line and the pay button.
     * coinsToPay and coinsUsed are reset at the start, so each call reflects only the current
     * total and checkbox.
     */
    private void redeemCoinsNew() {
        long amountToReduce = 0;
        long amountAfterReducingOffer = totalAmountBeforeCoins;
        coinsToPay = 0;
        coinsUsed = 0;
        // With no coins, the after-coin amount stays at the pre-coin total and the reduction stays
        // 0.
        if (coinsEarned != 0) {
            if (stCurrency.equalsIgnoreCase("$")) {
                // For "$" the value is coins divided by 80 in integer division: 400 coins are
                // worth 5, and 79 coins nothing. Otherwise each coin is worth one unit.
                amountToReduce = coinsEarned / 80;
            } else {
                amountToReduce = coinsEarned;
            }
            // In rupees, 250 coins on a 600 total are all used and leave 350 to pay.
            if (amountToReduce <= totalAmountBeforeCoins) {
                coinsUsed = coinsEarned;
            } else {
                // When the coins are worth more than the total, only the total is used: 900 coins
                // on a 600 total use 600 and leave 0.
                coinsUsed = (int) Math.floor(totalAmountBeforeCoins);
                amountToReduce = totalAmountBeforeCoins;
            }
            amountAfterReducingOffer = totalAmountBeforeCoins - amountToReduce;
        }
        if (amountAfterReducingOffer < 0) {
            amountAfterReducingOffer = 0;
        }

        // The spans below start at the lengths of the fixed prefixes, 10 characters for "Redeeming
        // " and 7 for "Redeem ", so changing either word means moving these offsets.
        if (mCheckBox.isChecked()) {
            totalAmountAfterCoinsUsed = amountAfterReducingOffer;
            // Ticked: the pay amount drops by the reduction, and the label shows how many of the
            // balance are spent.
            txReducedPrice.setText("-" + stCurrency + String.valueOf(amountToReduce));
            coinsToPay = coinsUsed;
            String strToBold1 = String.valueOf(coinsToPay);
            String strToBold2 = " out of " + String.valueOf(coinsEarned) + " Kriyo Coins";
            SpannableString ss = new SpannableString("Redeeming " + strToBold1 +strToBold2);
            ss.setSpan(new StyleSpan(R.font.poppins), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(R.font.poppins_bold), 10, strToBold1.length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(R.font.poppins), strToBold1.length() + 10, strToBold1.length() + 10 + strToBold2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txCheckBoxHint.setText(ss);
        } else {
            // Unticked: nothing is deducted, and the label offers the coins that could be used.
            coinsToPay = 0;
            String strToBold1 = String.valueOf(coinsUsed);
            String strToBold2 = " Kriyo Coins";
            SpannableString ss = new SpannableString("Redeem " + strToBold1 + strToBold2);
            ss.setSpan(new StyleSpan(R.font.poppins), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(R.font.poppins_bold), 7, strToBold1.length()  + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(R.font.poppins), 7 + strToBold1.length() , 7 + strToBold1.length() + strToBold2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txCheckBoxHint.setText(ss);
            totalAmountAfterCoinsUsed = totalAmountBeforeCoins;
            txReducedPrice.setText("-" + stCurrency + "0");
        }
        // Offer and coin savings are summed when both apply, either one alone is named otherwise,
        // and the line is hidden when there is neither. Each last span ends at the prefix of 10
        // plus the amount text plus the fixed suffix length (29, 13 or 18 characters), so editing
        // a suffix means changing its number.
        if (totalDiscountGivenByOffers > 0) {
            if (coinsToPay > 0) {
                String strToBold1 = stCurrency + " " +  String.valueOf(totalDiscountGivenByOffers
                        + amountToReduce);
                SpannableString ss = new SpannableString("You saved " + strToBold1 + " using Offers and Kriyo Coins");
                ss.setSpan(new StyleSpan(R.font.poppins), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(R.font.poppins_bold), 10, strToBold1.length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(R.font.poppins), 10 + strToBold1.length() , 10 + strToBold1.length() + 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txSavedCoinsHint.setText(ss);
                txSavedCoinsHint.setVisibility(View.VISIBLE);
            } else {
                String strToBold1 = stCurrency + " " + String.valueOf(totalDiscountGivenByOffers);
                SpannableString ss = new SpannableString("You saved " + strToBold1 + " using Offers");
                ss.setSpan(new StyleSpan(R.font.poppins), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(R.font.poppins_bold), 10, strToBold1.length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(R.font.poppins), 10 + strToBold1.length() , 10 + strToBold1.length() + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txSavedCoinsHint.setText(ss);
                txSavedCoinsHint.setVisibility(View.VISIBLE);
            }

        } else {
            if (coinsToPay > 0) {
                String strToBold1 = stCurrency + " " + String.valueOf(amountToReduce);
                SpannableString ss = new SpannableString("You saved " + strToBold1 + " using Kriyo Coins");
                ss.setSpan(new StyleSpan(R.font.poppins), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(R.font.poppins_bold), 10, strToBold1.length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(R.font.poppins), 10 + strToBold1.length() , 10 + strToBold1.length() + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txSavedCoinsHint.setText(ss);
                txSavedCoinsHint.setVisibility(View.VISIBLE);
            } else {
                txSavedCoinsHint.setText("");
                txSavedCoinsHint.setVisibility(View.GONE);
            }
        }
        // Keeps the pay button and goToPay from ever seeing a negative amount.
        if (totalAmountAfterCoinsUsed < 0) {
            totalAmountAfterCoinsUsed = 0;
        }
        payBtn.setText("PAY   " + stCurrency + " " + String.valueOf(totalAmountAfterCoinsUsed));
    }

    /**
     * Always dismisses the progress dialog first. A NetworkError shows a toast and MainActivity's
     * snackbar. Other error types, and server bodies that are not JSON with a "message" key, show
     * nothing further.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();

        if (error instanceof NetworkError) {
            AppController.getInstance().setToast("Network Error! Contact Kriyo Admin");
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
            AppController.getInstance().setToast("Network Error! Contact Kriyo Admin");
        } else if (error instanceof ServerError) {
            try {
                // A ServerError body is decoded as UTF-8 JSON and its "message" read before the
                // status code is checked.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject data = new JSONObject(responseBody);
                int responseCode = error.networkResponse.statusCode;
                String message = data.getString("message");
                // 498 is checked before the tags, so any request can trigger logout through
                // MainActivity. The capture and renewal tags get a fixed contact-admin toast;
                // other tags show the server's message.
                if (responseCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (requestType.equals("500") || requestType.equals("200")) {
                    AppController.getInstance().setToast("Error! Contact Kriyo Admin");
                } else {
                    if (message != null)
                        AppController.getInstance().setToast(message);
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e1) {
            }
        }
    }

    /**
     * Closes the progress dialog, the info popup and the charges dialog so none stays on screen
     * once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (customPopupWindow != null && customPopupWindow.isShowing()) {
            customPopupWindow.dismiss();
        }
        if (paymentChargesDialog != null && paymentChargesDialog.isShowing())
            paymentChargesDialog.dismiss();
    }

    /**
     * Formats a price with at most one decimal and always a '.' separator, whatever the locale:
     * 80.0 becomes "80" and 83.333 becomes "83.3".
     */
    private String round(double d) {
        String fPrice;
        DecimalFormat decim = new DecimalFormat("#.#");
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');

        decim.setDecimalFormatSymbols(decimalFormatSymbols);
        fPrice = decim.format(d);
        return fPrice;
    }

}
