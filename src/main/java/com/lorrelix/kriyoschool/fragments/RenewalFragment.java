/*
 * Shows a school's subscription renewal screen, prices a standard yearly renewal or a promotional
 * one for a chosen slot count, and completes the renewal either as a zero-payment record or
 * through a Razorpay checkout followed by a capture call. Arguments and the stored user are read
 * in onCreate, the package list is fetched in onViewCreated, and its reply reaches setData and
 * then setPay, which fills the prices. Every click, checkbox or slot edit sets selPromo and
 * selPayType and then calls setPromotionalPay before setSelectedPay. Computed amounts live only in
 * TextViews that later steps parse back, so amountPay is the figure charged. All server replies
 * come back through notifySuccess or notifyError, keyed by the tag given to each request.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.OffersDisplayAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PakageModel;
import com.lorrelix.kriyoschool.models.PromoModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;
import com.razorpay.Checkout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenewalFragment extends Fragment implements IResult, OffersDisplayAdapter.SelectItemListener {

    private Shared sp;
    private Userdata userdata;
    /**
     * Several of these views (renewalPrice, promotionalPrice, amountPay) act as the only store of
     * computed amounts; setSelectedPay, redeemCoinsNew and goToPay read their text back as
     * numbers.
     */
    private TextView currentPackage, expiryDate, currSlotPrice, renewalPrice, amountPay, nextRenewalday, standardPrice, promSlotPrice, promotionalPrice,primePriceVal,reducedAmount;
    private Userdata.Details currentUser;
    private EditText renewalSlots;
    private Button renewNow,applyBtn;
    /**
     * pkg is the package name as stored for the user, and curPkgSt is the same name without its
     * prefix, used to match entries in the fetched package list.
     */
    private String pkg, curPkgSt, pkgEXpSt;
    /**
     * Standard per-slot price passed in through the arguments; setRenewalPrice and the type "1"
     * renewal body both use it.
     */
    private double currentSlotprice;
    private RecyclerView offersView;
    private OffersDisplayAdapter offersDisplayAdapter;
    private LinearLayout promotionalLay, renewalLay,offersLay,primePriceLay,redeemCoinsLay,couponCodeLay;
    private CheckBox promoCheckBox,renewCheckBox;
    /**
     * Slot count requested for the renewal, kept as text; the slots watcher sets it to "0" when
     * the entry is empty or below slotsInUse.
     */
    private String intialSlots;
    private String totalSlotsSt;
    /**
     * Package from the fetched list whose name equals curPkgSt; it stays null until the "402"
     * reply is handled, and setPromotionalPay reads its prices.
     */
    private PakageModel selPkgModel;
    /**
     * Minimum slot count a renewal may cover; both the slots watcher and goToPay compare against
     * it.
     */
    private int slotsInUse;
    private ImageView comp2, exp2;
    private ArrayList<PromoModel> promosList = new ArrayList<>();
    /**
     * True while the offers list is shown; every tap on offersLay flips it.
     */
    private boolean isOffExp = true;
    private LinearLayout promo_slot_price_lay;
    private TextView promo_lay_header, rpHint, ppHint, tpHint, redeemCoinsText, couponCodeText, couponCodeHeader;
    private PromoModel selPromo;
    /**
     * currentPriceWithOffer is the per-slot price after the selected promo, amountToPay is the
     * charged amount in currency subunits once startPayment has run, and nextExpiry is the new
     * expiry in epoch millis sent with the renewal.
     */
    private long currentPriceWithOffer = 0L,amountToPay = 0L,nextExpiry = 0L;
    private BottomSheetDialog offerDialog;
    private TextWithSingleButtonPopup feeTemplateDialog;
    /**
     * "1" selects the standard 12-month renewal and "2" the promotional one; it starts on "2", so
     * promotional pricing shows first.
     */
    private String selPayType = "2";
    /**
     * Whole days between the current expiry and nextExpiry, as set by setSelectedPay and sent as
     * daysRemaining.
     */
    private int daysRemainVal;
    /**
     * Once true, each later call to setSelectedPay routes through redeemCoinsNew, so the coin
     * discount is applied again after every price change.
     */
    private boolean isCouponApplied = false;
    /**
     * coinsEarned and pointsForOneSlot come from the rewards reply, and coinsUsed is the number of
     * coins redeemedCoinsNew spends on the current amount.
     */
    private int coinsEarned = 0,coinsUsed = 0,pointsForOneSlot = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        pkg = currentUser.getPackage_();
        // Removing the prefix lets curPkgSt match the plain package names that the "402" reply
        // returns.
        if (pkg.contains("Kriyo ")) {
            curPkgSt = pkg.replace("Kriyo ", "");
        } else {
            curPkgSt = pkg;
        }
        pkgEXpSt = currentUser.getExpiryDate();

        // getArguments() must be non-null and carry these keys; the promo list must also be
        // present, because addAll on a null list throws.
        intialSlots = getArguments().getString("totalSlots");
        currentSlotprice = getArguments().getDouble("pricePerSlot");
        slotsInUse = getArguments().getInt("slotsinUse");
        // The slot field starts at the in-use count, so totalSlotsSt starts with the same value.
        totalSlotsSt = String.valueOf(slotsInUse);
        // Clearing first prevents duplicate offers if onCreate runs again on the same instance.
        promosList.clear();
        ArrayList<PromoModel> promoModels = getArguments().getParcelableArrayList("promos");
        promosList.addAll(promoModels);

    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.renewal_layout, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        intiView(view);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).center_title1.setText("Subscription Renewal");

        // Custom-style packages get only a blocking popup and no package fetch, so selPkgModel
        // stays null and setData never runs for them.
        if (pkg.equals("Kriyo Value") || pkg.equals("Kriyo Value + Enquiries") || pkg.equals("Custom")) {
            renewalAlertPopup();
        } else {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // The "402" tag sends the reply to the package-list branch of notifySuccess, which
                // picks selPkgModel and then calls setData.
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/Kriyo_Packages", null, "402",userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }



        // Each "Amount to pay" label shows INR for schools in India and USD for all others,
        // matching the currency startPayment sends.
        if (currentUser.getSchoolCountry().equals("India")) {
            rpHint.setText("Amount to pay (INR)");
            ppHint.setText("Amount to pay (INR)");
            tpHint.setText("Amount to pay (INR)");
        } else {
            rpHint.setText("Amount to pay (USD)");
            ppHint.setText("Amount to pay (USD)");
            tpHint.setText("Amount to pay (USD)");
        }

        currentPackage.setText(pkg);
        if (currentUser != null && currentUser.getExpiryDate() != null) {
            // The stored expiry is epoch millis kept as a string.
            expiryDate.setText(formatDate(Long.parseLong(currentUser.getExpiryDate())));
        } else {
            expiryDate.setText("-");
        }
        // Setting this text fires the slots watcher registered further down only for later edits,
        // because the watcher is attached after this line.
        renewalSlots.setText(String.valueOf(slotsInUse));
        currSlotPrice.setText(String.valueOf(currentSlotprice));

        if(currentUser.getCoupon() != null){
            couponCodeText.setText(currentUser.getCoupon());
            couponCodeHeader.setVisibility(View.VISIBLE);
            couponCodeLay.setVisibility(View.VISIBLE);
        }else{
            couponCodeHeader.setVisibility(View.GONE);
            couponCodeLay.setVisibility(View.GONE);
        }

        // selPromo is still null when the adapter is built, so the selected offer is pushed to the
        // adapter separately just below.
        offersDisplayAdapter = new OffersDisplayAdapter(getActivity(),promosList,this,selPromo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        offersView.setLayoutManager(linearLayoutManager);
        offersView.setAdapter(offersDisplayAdapter);
        offersDisplayAdapter.notifyDataSetChanged();
        // When offers exist, the first one is preselected, which matches the default selPayType of
        // "2".
        if(promosList.size() > 0){
            offersView.setVisibility(View.VISIBLE);
            offersLay.setVisibility(View.VISIBLE);
            selPromo = promosList.get(0);
            offersDisplayAdapter.setSelectedOffer(promosList.get(0));
        }else{
            selPromo = null;
            offersView.setVisibility(View.GONE);
            offersLay.setVisibility(View.GONE);
            offersDisplayAdapter.setSelectedOffer(null);
        }

        // getNextExpiry uses the promo picked just above, so the date shown reflects that promo's
        // duration in months, or 12 without one.
        nextRenewalday.setText(formatDate(getNextExpiry()));




        offersLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // The first tap hides the list, because isOffExp starts as true.
                if (isOffExp) {
                    comp2.setVisibility(View.GONE);
                    exp2.setVisibility(View.VISIBLE);
                    offersView.setVisibility(View.GONE);

                } else {
                    comp2.setVisibility(View.VISIBLE);
                    exp2.setVisibility(View.GONE);
                    offersView.setVisibility(View.VISIBLE);
                }
                isOffExp = !isOffExp;
            }
        });

        // Tapping the standard card switches to type "1" and clears any promo; setPromotionalPay
        // runs again so the promotional figures drop back to the standard slot price.
        renewalLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selPayType = "1";
                //Force unselect offers
                selPromo = null;
                offersDisplayAdapter.setSelectedOffer(null);
                setPromotionalPay();
                setSelectedPay();
                AppController.getInstance().setToast("You have an option to select the offer below to get a better price");
            }
        });

        // Tapping the promotional card reselects the first offer only when none is chosen, so an
        // offer picked earlier is kept.
        promotionalLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selPayType = "2";
                if(selPromo == null && promosList.size() > 0){
                    selPromo = promosList.get(0);
                    offersDisplayAdapter.setSelectedOffer(promosList.get(0));
                    setPromotionalPay();
                }
                setSelectedPay();
            }
        });

        // setSelectedPay calls setChecked on both boxes, and this can fire this listener and the
        // one below again; CompoundButton notifies only on a real state change, so the nested
        // calls stop after one round.
        renewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean b) {
                if(compoundButton.isChecked()){
                    selPayType = "1";
                    //Force unselect offers
                    selPromo = null;
                    offersDisplayAdapter.setSelectedOffer(null);
                    AppController.getInstance().setToast("You have an option to select the offer below to get a better price");
                }else{
                    selPayType = "2";
                    if(selPromo == null && promosList.size() > 0){
                        selPromo = promosList.get(0);
                        offersDisplayAdapter.setSelectedOffer(promosList.get(0));
                    }
                }
                setPromotionalPay();
                setSelectedPay();
            }
        });

        // Mirror of the renew checkbox: checking it selects type "2" and keeps or preselects an
        // offer, and unchecking it switches to the standard renewal with no offer.
        promoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean b) {
                if(compoundButton.isChecked()){
                    selPayType = "2";
                    if(selPromo == null){
                        if(promosList.size() > 0){
                            selPromo = promosList.get(0);
                            offersDisplayAdapter.setSelectedOffer(promosList.get(0));
                        }else{
                            offersDisplayAdapter.setSelectedOffer(null);
                        }
                    }
                }else{
                    selPayType = "1";
                    //Force unselect offers
                    selPromo = null;
                    offersDisplayAdapter.setSelectedOffer(null);
                    AppController.getInstance().setToast("You have an option to select the offer below to get a better price");
                }
                setPromotionalPay();
                setSelectedPay();
            }
        });

        renewalSlots.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    totalSlotsSt = editable.toString();
                    // The count must parse as an integer; any count below slotsInUse resets the
                    // amounts instead of pricing.
                    if (Integer.parseInt(totalSlotsSt) < slotsInUse) {
                        amountPay.setText("0");
                        renewalPrice.setText("0");
                        // With a prime-priced promo, the promotional total falls back to the prime
                        // price alone; otherwise it becomes 0.
                        if(selPromo != null && selPromo.getPrimePrice() != null && !selPromo.getPrimePrice().isEmpty() && !selPromo.getPrimePrice().equals("0")){
                            promotionalPrice.setText(selPromo.getPrimePrice());
                        }else{
                            promotionalPrice.setText("0");
                        }
                        // Setting "0" makes goToPay refuse the renewal while slotsInUse is above
                        // zero, until a valid count is typed.
                        totalSlotsSt = "0";
                        setSelectedPay();
                        AppController.getInstance().setToast("You can renew for a minimum of slots currently in use");
                    } else {
                        // For a valid count, all three prices are recomputed from the new slot
                        // number.
                        setPay();
                    }
                } else if (editable.length() == 0) {
                    amountPay.setText("0");
                    renewalPrice.setText("0");
                    if(selPromo != null && selPromo.getPrimePrice() != null && !selPromo.getPrimePrice().isEmpty() && !selPromo.getPrimePrice().equals("0")){
                        promotionalPrice.setText(selPromo.getPrimePrice());
                    }else{
                        promotionalPrice.setText("0");
                    }
                    totalSlotsSt = "0";
                    setSelectedPay();
                    AppController.getInstance().setToast("You can renew for a minimum of slots currently in use");
                }
            }
        });

        renewNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPay();
            }
        });
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the rewards request, so later price refreshes apply the
                // coin discount even if the request fails, since notifyError also calls
                // redeemCoinsNew.
                isCouponApplied = true;
                calGetPointsApi();

            }
        });

    }

    private void calGetPointsApi() {
        JSONObject jsonObject = new JSONObject();
        try {

            // The staff id is sent with an "s_" prefix in front of the user's id.
            jsonObject.put("staffId", "s_"+currentUser.get_id());
            jsonObject.put("firstname", currentUser.getFirstname());
            jsonObject.put("mobile", currentUser.getMobile());
            jsonObject.put("countryCode", currentUser.getCountryCode());
            jsonObject.put("coupon", currentUser.getCoupon());
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            // The reply arrives in notifySuccess under "rewardsNclaims", which stores coinsEarned
            // and pointsForOneSlot and recomputes amountPay.
            new VolleyService(this).tokenBase(Request.Method.POST, "https://api.schoolapp.example/Prod/api/RewardsNClaims/", jsonObject, "rewardsNclaims",userdata.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goToPay() {
        // totalSlotsSt must hold an integer; it holds "0" after an invalid slot entry.
        if (Integer.parseInt(totalSlotsSt) >= slotsInUse) {
            // A displayed amount of "0" (for example when coins cover the whole price) skips
            // checkout and records the renewal directly; any other amount opens Razorpay.
            if (amountPay.getText().toString().trim().equals("0")) {
                calRenewalApi();
            } else {
                startPayment();
            }

        }else {
            AppController.getInstance().setToast("You can renew for a minimum of slots currently in use");
        }
    }

    private void calRenewalApi() {
        JSONObject js = new JSONObject();
        try {
            js.put("schoolid", currentUser.getSchoolid());
            // selPkgModel must be set, so this path needs the "402" reply to have been handled.
            js.put("CurPackageName", "Kriyo " + selPkgModel.getPackage_());
            js.put("SlotsPayingFor", totalSlotsSt);
            // This body matches the one built after a captured payment, except that amountPaid is
            // "0", the reference and mode mark a zero payment, and paymentStatus is false.
            js.put("amountPaid", "0");
            js.put("CurExpiryDate", String.valueOf(nextExpiry));
            js.put("ReferenceNumber", "Zero Payment");
            js.put("Paid_By_Name", currentUser.getFirstname());
            js.put("Paid_By_id", currentUser.get_id());
            js.put("Mode_Of_Payment", "Kriyo Coins");
            js.put("paymentStatus", false);
            js.put("daysRemaining", daysRemainVal);
            // For type "2" the per-slot price after the offer is sent; without a promo the
            // duration defaults to "12", and a promo with no duration sends "0".
            if(selPayType.equals("2")){
                js.put("CurPrice", currentPriceWithOffer);
                if(selPromo != null){
                    js.put("promoid", selPromo.get_id());
                    js.put("promoCode", selPromo.getPromoCode());
                    js.put("promoName", selPromo.getPromoName());
                    if(selPromo.getPrimePrice() != null && !selPromo.getPrimePrice().isEmpty() && !selPromo.getPrimePrice().equals("0")){
                        js.put("payingFor", "Prime");
                    }else{
                        js.put("payingFor", "");
                    }
                    if(selPromo.getDuration() != null && !selPromo.getDuration().isEmpty()){
                        js.put("duration", selPromo.getDuration());
                    }else{
                        js.put("duration", "0");
                    }

                }else{
                    js.put("payingFor", "");
                    js.put("duration", "12");
                }
            }else{
                // For the standard renewal, the per-slot price is cast to long, which drops any
                // fractional part.
                js.put("CurPrice", (long)currentSlotprice);
                js.put("payingFor", "");
                js.put("duration", "12");
            }

            js.put("coupon", currentUser.getCoupon());
            // Coins spent are sent as a negative number, so 200 coins used is sent as -200.
            js.put("points", (coinsUsed*-1));


            js.put("school", currentUser.getSchoolname() + ", " + currentUser.getSchoollocality() + ", " + currentUser.getCity());

            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // The "500" tag makes notifySuccess show a success toast and leave this screen.
                new VolleyService(this).tokenBase(Request.Method.POST, "https://api.schoolapp.example/Prod/api/Renewal", js, "500",userdata.getToken());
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

    }

    private void startPayment() {
        /**
         * You need to pass current activity in order to let Razorpay create CheckoutActivity
         */
        Checkout razorpay = new Checkout();
        razorpay.setKeyID("YOUR_RAZORPAY_KEY_ID");

        try {
            // amountPay must hold a whole number; anything else throws, and the catch below turns
            // it into an error toast.
            amountToPay = Long.parseLong(amountPay.getText().toString().trim());
            // Checkout takes the amount in subunits, so 5600 becomes 560000; the same field is
            // sent again in the capture request.
            amountToPay = amountToPay * 100;
            JSONObject options = new JSONObject();
            options.put("name", "Payment to Kriyo App");
            if (currentUser.getSchoolCountry().equals("India")) {
                options.put("currency", "INR");
            } else {
                options.put("currency", "USD");
            }

            options.put("amount", amountToPay);//pass amount in currency subunits
            JSONObject prefill = new JSONObject();
            prefill.put("email", "");
            prefill.put("contact", currentUser.getCountryCode() + currentUser.getMobile());

            options.put("prefill", prefill);

            JSONObject theme = new JSONObject();
            theme.put("color", "#48CFAE");
            options.put("theme", theme);

            // Opening checkout needs the host activity, so this fragment must be attached when the
            // call is made.
            razorpay.open(getActivity(), options);

        } catch (Exception e) {
            AppController.getInstance().setToast("Error in payment: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * With the payment id, a capture request is sent for amountToPay in the school's currency; its
     * "200" reply then builds and posts the renewal record.
     */
    public void onPaymentSuccess(String razorpayPaymentID) {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        final JSONObject js = new JSONObject();
        try {
            js.put("amount",amountToPay);
            if (currentUser.getSchoolCountry().equals("India")) {
                js.put("currency", "INR");
            } else {
                js.put("currency", "USD");
            }

            if (AppController.getInstance().haveNetworkConnection()) {
                // The payment id is appended to the capture path, and the "200" tag makes
                // notifySuccess post the renewal with the captured details.
                new VolleyService(this).tokenBase(Request.Method.POST, "https://api.schoolapp.example/Prod/api/schoolBill_Capture/" + razorpayPaymentID, js, "200",userdata.getToken());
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
            AppController.getInstance().setToast("Payment Successful");

        } catch (Exception e) {
        }
    }

    /**
     * Maps the checkout error codes to toasts; any code not listed here shows nothing.
     */
    public void onPaymentError(int code, String response) {
        try {
            if (Checkout.NETWORK_ERROR == code) {
                AppController.getInstance().setToast("There was a network error");
            } else if (Checkout.INVALID_OPTIONS == code) {
                AppController.getInstance().setToast("Invalid options passed");
            } else if (Checkout.PAYMENT_CANCELED == code) {
                AppController.getInstance().setToast("User cancelled the payment");

            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the new expiry from the current one: it moves to hour 23, adds the promo duration in
     * months (12 without a promo), then sets the minute, second and millisecond to their
     * end-of-day values. A promo's duration must parse as an integer, for example "6" gives six
     * months.
     */
    private long getNextExpiry() {
        int duration = 12;
        if(selPromo != null){
            duration = Integer.parseInt(selPromo.getDuration());
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(currentUser.getExpiryDate()));
        c.set(Calendar.HOUR_OF_DAY,23);
        //add the promo duration in months (12 without a promo)
        c.add(Calendar.MONTH, duration);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);

        return c.getTimeInMillis();
    }

    private void setPay() {
        setRenewalPrice();
        setPromotionalPay();
        setSelectedPay();
    }

    /**
     * Applies the chosen pay type: it stores nextExpiry and daysRemainVal, syncs the two
     * checkboxes and card backgrounds, and copies the matching total into amountPay, or routes
     * through redeemCoinsNew once a coupon has been applied.
     */
    private void setSelectedPay() {
        if(selPayType.equals("2")){
            nextExpiry = getNextExpiry();
            // The millisecond gap divided by 86,400,000 and rounded gives whole days, so a gap of
            // 365.6 days becomes 366.
            daysRemainVal = (int) Math.round((nextExpiry-Long.parseLong(currentUser.getExpiryDate()))/( 60.0 * 60.0 * 24.0 * 1000.0));
            nextRenewalday.setText(formatDate(nextExpiry));
            renewCheckBox.setChecked(false);
            promoCheckBox.setChecked(true);
            promotionalLay.setBackground(getActivity().getResources().getDrawable(R.drawable.renewal_select_background));
            renewalLay.setBackground(getActivity().getResources().getDrawable(R.drawable.renewal_unselect_background));
            if(isCouponApplied){
                redeemCoinsNew();
            }else{
                amountPay.setText(promotionalPrice.getText().toString().trim());
            }

        }else{
            // The standard renewal always adds 12 months, whatever promo is selected.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Long.parseLong(currentUser.getExpiryDate()));
            c.set(Calendar.HOUR_OF_DAY,23);
            //add 1 year to the time
            c.add(Calendar.MONTH,12);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);

            nextExpiry = c.getTimeInMillis();
            daysRemainVal = (int) Math.round((nextExpiry-Long.parseLong(currentUser.getExpiryDate()))/( 60.0 * 60.0 * 24.0 * 1000.0));
            nextRenewalday.setText(formatDate(nextExpiry));
            promoCheckBox.setChecked(false);
            renewCheckBox.setChecked(true);
            promotionalLay.setBackground(getActivity().getResources().getDrawable(R.drawable.renewal_unselect_background));
            renewalLay.setBackground(getActivity().getResources().getDrawable(R.drawable.renewal_select_background));
            if(isCouponApplied){
                redeemCoinsNew();
            }else{
                amountPay.setText(renewalPrice.getText().toString().trim());
            }
        }
    }

    /**
     * Prorates the standard slot price over the span to a 12-month-later expiry: slots × price ×
     * days/365, rounded up. For example, 10 slots at 50 with days at 365 gives ceil(500.0) = 500,
     * and days at 366 gives ceil(501.37) = 502.
     */
    private void setRenewalPrice() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(currentUser.getExpiryDate()));
        c.set(Calendar.HOUR_OF_DAY,23);
        //add 1 year to the time
        c.add(Calendar.MONTH,12);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 99);

        int days = (int) Math.round((c.getTimeInMillis()-Long.parseLong(currentUser.getExpiryDate()))/( 60.0 * 60.0 * 24.0 * 1000.0));
        // The slot field must hold an integer here; the watcher calls this path only after
        // checking the count against slotsInUse.
        long rPriceSt = (long) Math.ceil(Integer.parseInt(renewalSlots.getText().toString().trim())*currentSlotprice*(days/365.0));
        renewalPrice.setText(String.valueOf(rPriceSt));
    }

    /**
     * Formats epoch millis as a two-digit day, an English three-letter month and a four-digit year
     * in the device time zone.
     */
    private String formatDate(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(timeStamp);

        return sdf.format(c1.getTime());
    }

    private void intiView(View view) {
        currentPackage = view.findViewById(R.id.cur_pkg);
        expiryDate = view.findViewById(R.id.exp_date);
        renewalSlots = view.findViewById(R.id.renewal_slots);
        currSlotPrice = view.findViewById(R.id.csp_value);
        renewalPrice = view.findViewById(R.id.rp_value);
        standardPrice = view.findViewById(R.id.stand_price_val);
        promSlotPrice = view.findViewById(R.id.promSlotPriceVal);
        promotionalPrice = view.findViewById(R.id.promPriceVal);
        offersView = view.findViewById(R.id.offers_view);
        offersLay = view.findViewById(R.id.offers_lay);
        amountPay = view.findViewById(R.id.amountPayVal);
        nextRenewalday = view.findViewById(R.id.nextRenewalVal);
        renewNow = view.findViewById(R.id.renew);
        promotionalLay = view.findViewById(R.id.promotional_lay);
        renewalLay = view.findViewById(R.id.renewal_lay);
        comp2 = view.findViewById(R.id.compress_symbol2);
        exp2 = view.findViewById(R.id.expand_symbol2);
        promo_slot_price_lay = view.findViewById(R.id.promo_slot_price_lay);
        promo_lay_header = view.findViewById(R.id.promo_lay_header);
        rpHint = view.findViewById(R.id.rp_hint);
        ppHint = view.findViewById(R.id.promPriceHeader);
        tpHint = view.findViewById(R.id.amountPayhint);
        primePriceLay = view.findViewById(R.id.prime_price_lay);
        primePriceVal = view.findViewById(R.id.prime_price_val);
        redeemCoinsLay = view.findViewById(R.id.redeem_coins_lay);
        couponCodeText = view.findViewById(R.id.coupon_code_val);
        applyBtn = view.findViewById(R.id.apply_btn);
        couponCodeLay = view.findViewById(R.id.coupon_code_lay);
        couponCodeHeader = view.findViewById(R.id.coupon_header);
        redeemCoinsText = view.findViewById(R.id.reduced_amount_hint);
        reducedAmount = view.findViewById(R.id.reducedAmountVal);
        renewCheckBox = view.findViewById(R.id.renew_checkbox);
        promoCheckBox = view.findViewById(R.id.promo_checkbox);

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        // The package list is a "details" array; the first entry whose name equals curPkgSt
        // becomes selPkgModel. With no match or a false status, nothing is priced.
        if (requestType.equals("402")) {
            JSONObject object = (JSONObject) response;
            try {
                Boolean success = object.getBoolean("status");
                if (success) {
                    JSONArray details = object.getJSONArray("details");
                    Gson gson = new Gson();
                    //Convert the Json Array into a list of packages
                    Type listType = new TypeToken<List<PakageModel>>() {
                    }.getType();
                    List<PakageModel> pList = gson.fromJson(details.toString(), listType);

                    for (PakageModel pkgModel : pList) {
                        if (pkgModel.getPackage_().equals(curPkgSt)) {
                            selPkgModel = pkgModel;
                            break;
                        }
                    }

                    setData();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("200")) {
            String email;
            JSONObject areaJs = (JSONObject) response;
            try {
                JSONObject detailsjS = areaJs.getJSONObject("details");

                long amountVal = Long.parseLong(detailsjS.getString("amount")) / 100;
                String modeOfPay = detailsjS.getString("method");
                String idS = detailsjS.getString("id");
                email = detailsjS.getString("email");

                JSONObject js = new JSONObject();
                try {
                    js.put("schoolid", currentUser.getSchoolid());
                    js.put("CurPackageName", "Kriyo " + selPkgModel.getPackage_());
                    js.put("SlotsPayingFor", totalSlotsSt);
                    js.put("amountPaid", String.valueOf(amountVal));
                    js.put("CurExpiryDate", String.valueOf(nextExpiry));
                    js.put("ReferenceNumber", idS);
                    js.put("Paid_By_Name", currentUser.getFirstname());
                    js.put("Paid_By_id", currentUser.get_id());
                    // The recorded mode joins a fixed prefix with the payment method from the
                    // capture reply.
                    js.put("Mode_Of_Payment", "Razorpay_" + modeOfPay);
                    js.put("paymentStatus", true);
                    js.put("daysRemaining", daysRemainVal);
                    if(selPayType.equals("2")){
                        js.put("CurPrice", currentPriceWithOffer);
                        if(selPromo != null){
                            js.put("promoid", selPromo.get_id());
                            js.put("promoCode", selPromo.getPromoCode());
                            js.put("promoName", selPromo.getPromoName());
                            if(selPromo.getPrimePrice() != null && !selPromo.getPrimePrice().isEmpty() && !selPromo.getPrimePrice().equals("0")){
                                js.put("payingFor", "Prime");
                            }else{
                                js.put("payingFor", "");
                            }
                            if(selPromo.getDuration() != null && !selPromo.getDuration().isEmpty()){
                                js.put("duration", selPromo.getDuration());
                            }else{
                                js.put("duration", "0");
                            }
                        }else{
                            js.put("payingFor", "");
                            js.put("duration", "12");
                        }
                    }else{
                        js.put("CurPrice", (long)currentSlotprice);
                        js.put("payingFor", "");
                        js.put("duration", "12");
                    }

                    js.put("coupon", currentUser.getCoupon());
                    js.put("points", (coinsUsed*-1));

                    js.put("school", currentUser.getSchoolname() + ", " + currentUser.getSchoollocality() + ", " + currentUser.getCity());
                    js.put("email", email);

                    if (AppController.getInstance().haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        new VolleyService(this).tokenBase(Request.Method.POST, "https://api.schoolapp.example/Prod/api/Renewal", js, "500",userdata.getToken());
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


        } else if (requestType.equals("500")) {

            AppController.getInstance().setToast("Package renewal done successfully");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Upgrade Frag");
            }
        }else if (requestType.equals("rewardsNclaims")) {
            JSONObject object = (JSONObject) response;

            try {
                JSONObject detailsjS = object.getJSONObject("details");
                JSONObject summ = detailsjS.getJSONObject("Summary");
                // Summary.rewards is the coin balance, and ProfileAddPoints is the coin value used
                // to convert coins into slot prices in redeemCoinsNew.
                coinsEarned = summ.getInt("rewards");
                pointsForOneSlot = detailsjS.getInt("ProfileAddPoints");
                redeemCoinsNew();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the standard per-slot price for the school's country, then computes all prices;
     * without a matched package, the screen is left unpriced.
     */
    private void setData() {
        if (selPkgModel != null) {
            if (currentUser.getSchoolCountry().equals("India")) {
                standardPrice.setText(selPkgModel.getIndianPrice());
            } else {
                standardPrice.setText(selPkgModel.getOtherPrice());
            }

            setPay();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // If the rewards request fails, the amount is still recomputed through redeemCoinsNew with
        // whatever coin data is already held.
        if(requestType.equals("rewardsNclaims")){
            redeemCoinsNew();
        }
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            AppController.getInstance().setToast("Network Error! Contact Kriyo Admin");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
            AppController.getInstance().setToast("Network Error! Contact Kriyo Admin");

        } else if (error instanceof ServerError) {

            try {
                // Server errors are expected to carry a JSON body with a "message" field; if the
                // body does not parse, the error is dropped without a toast.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;


                JSONObject data = new JSONObject(responseBody);
                String message = data.getString("message");
                // Status 498 sends the user through MainActivity's logout call instead of showing
                // a message.
                if (code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }


                } else if (requestType.equals("500") || requestType.equals("200")) {
                    AppController.getInstance().setToast("Error! Contact Kriyo Admin");
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }

                }

            } catch (JSONException e) {
            } catch (UnsupportedEncodingException errorr) {
            }
        }
    }

    @Override
    public void selectedOffer(PromoModel selPromo) {
        this.selPromo = selPromo;
        offersDisplayAdapter.setSelectedOffer(selPromo);
        selPayType = "2";
        setPromotionalPay();
        setSelectedPay();
    }

    /**
     * Works out currentPriceWithOffer from the package's country price and the promo value, whose
     * first character is the operator and whose rest is a number. For a slot price of 1000: "+100"
     * gives 1100, "-150" gives 850, "*0.9" gives 900, and "%20" gives 1000 − ceil(200) = 800. An
     * unrecognised operator leaves the price at 0.
     */
    private void setPromotionalPay() {
        currentPriceWithOffer = 0;
        long currentSlotPrice;
        if (currentUser.getSchoolCountry().equals("India")) {
            // selPkgModel must be non-null and its prices must be integer strings.
            currentSlotPrice = Long.parseLong(selPkgModel.getIndianPrice());
        } else {
            currentSlotPrice = Long.parseLong(selPkgModel.getOtherPrice());
        }
        if(selPromo != null){

            if(selPromo.getPromoValue() != null){
                double val = Double.parseDouble(selPromo.getPromoValue().substring(1,selPromo.getPromoValue().length()));
                char operatorStr = selPromo.getPromoValue().charAt(0);
                switch (operatorStr){
                    case '+':
                        currentPriceWithOffer = (long)Math.ceil(currentSlotPrice+val);
                        break;
                    case '-':
                        currentPriceWithOffer = (long)Math.ceil(currentSlotPrice-val);
                        break;
                    case '*':
                        currentPriceWithOffer = (long)Math.ceil(currentSlotPrice*val);
                        break;
                    case '%':
                        currentPriceWithOffer = (long)Math.ceil(currentSlotPrice*val/100.0);
                        currentPriceWithOffer = currentSlotPrice - currentPriceWithOffer;
                        break;
                }
            }else{
                currentPriceWithOffer = currentSlotPrice;
            }
        }else{
            currentPriceWithOffer = currentSlotPrice;
        }
        setPromotionalPrice();
    }

    /**
     * Shows the promotional total: slots × offer price × days/365, rounded up, plus any nonzero
     * prime price. For example, 10 slots at 800 over a span rounding to 365 days with prime 500
     * gives 8000 + 500 = 8500.
     */
    private void setPromotionalPrice() {
        long primePrice = 0;
        if (selPromo != null) {
            promo_lay_header.setText("Renewal with promotional price");
            promo_slot_price_lay.setVisibility(View.VISIBLE);
            if(selPromo.getPrimePrice() != null && !selPromo.getPrimePrice().isEmpty() &&!selPromo.getPrimePrice().equals("0")){
                primePrice = Long.parseLong(selPromo.getPrimePrice());
                primePriceVal.setText(selPromo.getPrimePrice());
                primePriceLay.setVisibility(View.VISIBLE);
            }else{
                //No Prime Value
                primePriceLay.setVisibility(View.GONE);
                primePrice = 0;
            }


        } else {
            promo_lay_header.setText("Renewal with standard price");
            promo_slot_price_lay.setVisibility(View.GONE);
            primePriceLay.setVisibility(View.GONE);
            primePrice = 0;
        }

        // Days are counted over the promo's own duration, so a 6-month promo prorates about half a
        // year.
        long nExpiry = getNextExpiry();
        int days = (int) Math.round((nExpiry-Long.parseLong(currentUser.getExpiryDate()))/(60.0 * 60.0 * 24.0 * 1000.0));
        promSlotPrice.setText(String.valueOf(currentPriceWithOffer));
        long pPriceSt = (long) Math.ceil(Integer.parseInt(renewalSlots.getText().toString().trim())*currentPriceWithOffer*(days/365.0)) +primePrice;
        promotionalPrice.setText(String.valueOf(pPriceSt));
    }

    /**
     * Fills and shows a bottom sheet with an offer's name, long description and expiry date; its
     * button only dismisses the sheet.
     */
    private void setOfferDialog(PromoModel promoModel) {
        offerDialog = new BottomSheetDialog(getActivity());
        offerDialog.setContentView(R.layout.offer_details_lay);
        offerDialog.setCanceledOnTouchOutside(true);
        TextView promoName = offerDialog.findViewById(R.id.promo_name);
        TextView expiryDate = offerDialog.findViewById(R.id.exp_date);
        TextView longDesc = offerDialog.findViewById(R.id.long_description);
        TextView gotItBtn = offerDialog.findViewById(R.id.got_it);

        promoName.setText(promoModel.getPromoName());
        longDesc.setText(promoModel.getLongDescription());
        // The promo's expiry must be epoch millis stored as a string.
        expiryDate.setText(formatDate(Long.parseLong(promoModel.getExpiryDate())));
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerDialog.dismiss();
            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) {
            offerDialog.show();
        }
    }
    /**
     * Shows a popup that cannot be cancelled by back or by an outside tap; its only button returns
     * control to MainActivity with the "SinglePop" tag.
     */
    private void renewalAlertPopup() {
        feeTemplateDialog = new TextWithSingleButtonPopup(getActivity(), "You are using a customised package from Kriyo. " +
                "Contact our team through " +
                "'Kriyo Support' option on your app homepage for Subscrption Renewal or Package Upgrade", new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        });

        feeTemplateDialog.setCanceledOnTouchOutside(false);
        feeTemplateDialog.setCancelable(false);

        if (getActivity() != null && !getActivity().isFinishing()) {
            feeTemplateDialog.show();
        }
    }

    /**
     * Dismisses any dialog still showing, so it does not outlive the view it was opened from.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(feeTemplateDialog != null){
            if(feeTemplateDialog.isShowing()){
                feeTemplateDialog.dismiss();
            }
        }
        if(offerDialog != null){
            if(offerDialog.isShowing()){
                offerDialog.dismiss();
            }
        }
    }

    /**
     * Turns coins into a discount on the current type's total and writes the result to amountPay.
     * Each coin is worth slotPrice / (2 × pointsForOneSlot): with 300 coins, 50 points per slot
     * and a slot price of 800, the coins are worth 2400. Against 8000 all 300 coins are used and
     * 5600 is due. Against 1600, floor(1600 × 100 / 800) = 200 coins are used and 0 is due.
     */
    private void redeemCoinsNew(){
        long payableAmount = 0,redemedAmount = 0;
        double slotPrice;
        if(selPayType.equals("2")){
            // Reads back the total already shown, so setPromotionalPay or setRenewalPrice must
            // have run first.
            payableAmount = Long.parseLong(promotionalPrice.getText().toString().trim());
            slotPrice = currentPriceWithOffer;
        }else{
            payableAmount = Long.parseLong(renewalPrice.getText().toString().trim());
            slotPrice = currentSlotprice;
        }

        // With no coins earned, the discount stays 0 and the full total is shown.
        if(coinsEarned != 0){

            redemedAmount = (long) Math.floor((coinsEarned/(2.0*pointsForOneSlot))*slotPrice);
            if(redemedAmount <= payableAmount){
                coinsUsed = coinsEarned;
            }else{
                coinsUsed = (int) Math.floor((payableAmount*2.0*pointsForOneSlot)/slotPrice);
                redemedAmount = payableAmount;
            }
            payableAmount = payableAmount - redemedAmount;
        }
        amountPay.setText(String.valueOf(payableAmount));
        // The coin count is wrapped in a colour tag and rendered with Html.fromHtml, so only the
        // number is coloured.
        String valS  = "<font color='#62aeff'>"+String.valueOf(coinsUsed)+"</font>";
        String txt = "Redeeming "+valS+" coins for ";
        redeemCoinsText.setText(Html.fromHtml(txt));
        reducedAmount.setText("-"+redemedAmount);
        redeemCoinsLay.setVisibility(View.VISIBLE);
    }
}
