package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.razorpay.Checkout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * Buys more child slots on the school's current package (opened from the Kriyo account's "Add more
 * slots"): the number of slots times the price per slot, for the days left until the package
 * expires when the account is pro rata ("proRataFlag" "1"), paid through Razorpay, then captured and
 * recorded as a school bill.
 */
public class AddMoreSlotsFrag extends Fragment implements IResult {
    /**
     * Holds the stored sign-in data; the token from userdata goes with every request and
     * currentUser supplies the school and payer fields.
     */
    private final Shared sp = new Shared();
    private Userdata userdata;
    private Userdata.Details currentUser;
    private String curPkg, totalSlots, proRataFlag, stOrderID;
    private double pricePerSlot;
    private int slotsAdding;
    private long amount, amountToPay;
    private EditText etSlots;
    private TextView txAmount;
    private MaterialButton payBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            curPkg = bundle.getString("curPkg");
            totalSlots = bundle.getString("totalSlots");
            pricePerSlot = bundle.getDouble("price");
            proRataFlag = bundle.getString("proRataFlag");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_more_slots_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Add More Slots");
        ((TextView) view.findViewById(R.id.tx_cur_pkg_val)).setText(curPkg);
        ((TextView) view.findViewById(R.id.tx_cur_slots_val)).setText(totalSlots);
        ((TextView) view.findViewById(R.id.tx_price_per_slot_val)).setText("$" + pricePerSlot);
        etSlots = view.findViewById(R.id.et_slots);
        txAmount = view.findViewById(R.id.tx_final_amount);
        payBtn = view.findViewById(R.id.pay_btn);
        etSlots.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                doCalc();
            }
        });
        // Run once before any typing so the amount and the pay button show $0 rather than the
        // layout's text.
        doCalc();
        payBtn.setOnClickListener(v -> {
            // Empty input counts as zero slots (see doCalc), so this also stops an order for a
            // blank field.
            if (slotsAdding <= 0) {
                AppController.getInstance().setToast("Enter the number of slots to add");
            } else {
                callCreateOrderApi();
            }
        });
    }

    /** Slots times price; pro rata: times the days left until the package expires / 360. */
    private void doCalc() {
        String st = etSlots.getText().toString().trim();
        // Empty text is zero slots, which keeps the amount at 0 and makes the pay button refuse to
        // order.
        slotsAdding = st.isEmpty() ? 0 : Integer.parseInt(st);
        double total = slotsAdding * pricePerSlot;
        if ("1".equals(proRataFlag) && currentUser.getExpiryDate() != null && !currentUser.getExpiryDate().isEmpty()) {
            // The expiry date is read as epoch milliseconds, and it is compared with the device
            // clock.
            long left = Long.parseLong(currentUser.getExpiryDate()) - Calendar.getInstance().getTimeInMillis();
            // Days left are rounded to the nearest whole day. An expired package gives 0 days and
            // so a $0 amount.
            int daysLeft = left > 0 ? (int) Math.round((double) left / (1000 * 60 * 60 * 24)) : 0;
            // A 360-day year is used. For example, 3 slots at 10.0 with 90 days left gives 30 * 90
            // / 360 = 7.5.
            total = total * daysLeft / 360;
        }
        // Rounded up to whole dollars: 7.5 becomes 8. The order, the payment and the bill all
        // start from this value.
        amount = (long) Math.ceil(total);
        txAmount.setText("$" + amount);
        payBtn.setText("PAY   $ " + amount);
    }

    private void callCreateOrderApi() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            JSONObject jsonObject = new JSONObject();
            try {
                // Razorpay takes amounts in the smallest currency unit, so $8 is sent as 800
                // cents. The field keeps this value for the checkout and capture steps.
                amountToPay = amount * 100;
                jsonObject.put("schoolid", currentUser.getSchoolid());
                jsonObject.put("Paid_By_Name", currentUser.getFirstname());
                jsonObject.put("Paid_By_id", currentUser.get_id());
                // The order is still created when the account has no email, using this fallback
                // address.
                jsonObject.put("email", currentUser.getEmail() != null && !currentUser.getEmail().isEmpty() ? currentUser.getEmail() : "billing@payments.example");
                jsonObject.put("paymentFor", "Add Slots");
                jsonObject.put("paymentStatusSource", "Android");
                jsonObject.put("amount", String.valueOf(amountToPay));
                jsonObject.put("currency", "USD");
                jsonObject.put("gatewayName", "Razorpay");
                // The tag "createOrderRazorpay" routes the reply in notifySuccess, which opens the
                // checkout.
                new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/School_Bills_Orderid", jsonObject, "createOrderRazorpay", userdata.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void startPaymentRazorPay() {
        final Activity activity = getActivity();
        Checkout co = new Checkout();
        co.setKeyID("YOUR_RAZORPAY_KEY_ID");
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Payment to Kriyo App");
            options.put("description", "Add Slots");
            options.put("currency", "USD");
            // This must match the amount of the order created with stOrderID, because the order_id
            // ties the checkout to that order.
            options.put("amount", amountToPay);
            options.put("order_id", stOrderID);
            JSONObject preFill = new JSONObject();
            preFill.put("email", "");
            preFill.put("contact", currentUser.getCountryCode() + currentUser.getMobile());
            options.put("prefill", preFill);
            co.open(activity, options);
        } catch (Exception e) {
            AppController.getInstance().setToast("Error in payment: " + e.getMessage());
        }
    }

    /**
     * Captures the payment for the same cent amount that was ordered. Its reply is tagged "200"
     * and leads on to recording the bill.
     */
    public void onPaymentSuccess(String razorpayPaymentID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", amountToPay);
            jsonObject.put("currency", "USD");
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/schoolBill_Capture/" + razorpayPaymentID, jsonObject, "200", userdata.getToken());
            } else if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Error codes other than these three show no message.
     */
    public void onPaymentError(int code, String response) {
        if (code == Checkout.NETWORK_ERROR) {
            AppController.getInstance().setToast("There was a network error");
        } else if (code == Checkout.INVALID_OPTIONS) {
            AppController.getInstance().setToast("Invalid options passed");
        } else if (code == Checkout.PAYMENT_CANCELED) {
            AppController.getInstance().setToast("User cancelled the payment");
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The dialog is dismissed for every reply. The bill step shows it again for its own
        // request.
        MyProgressDialog.dismiss();
        try {
            switch (requestType) {
                case "createOrderRazorpay":
                    // A false status stops the flow here with no message, and no checkout opens.
                    if (((JSONObject) response).getBoolean("status")) {
                        stOrderID = ((JSONObject) response).getJSONObject("details").getString("id");
                        startPaymentRazorPay();
                    }
                    break;
                case "200":
                    JSONObject details = ((JSONObject) response).getJSONObject("details");
                    JSONObject obj = new JSONObject();
                    obj.put("schoolid", currentUser.getSchoolid());
                    obj.put("packageName", curPkg);
                    obj.put("SlotsPayingFor", String.valueOf(slotsAdding));
                    // The captured amount comes back in cents and is divided back to dollars. For
                    // example, 800 becomes 8.
                    obj.put("totalAmount", String.valueOf(Long.parseLong(details.getString("amount")) / 100L));
                    obj.put("ReferenceNumber", details.getString("id"));
                    obj.put("Mode_Of_Payment", "Razorpay_" + details.getString("method"));
                    obj.put("Paid_By_Name", currentUser.getFirstname());
                    obj.put("Paid_By_id", currentUser.get_id());
                    obj.put("paymentStatus", true);
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/Add_School_Bills", obj, "addBill", userdata.getToken());
                    break;
                case "addBill":
                    AppController.getInstance().setToast("Slots added");
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("Upgrade Frag");
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure at this step comes after the money was captured but before the bill
            // is recorded, so the user is told to contact the admin.
            if (requestType.equals("200"))
                AppController.getInstance().setToast("Error! Contact Kriyo Admin");
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError && error.networkResponse != null) {
            try {
                // The message is read before the status code is checked. A body without "message"
                // therefore ends in the catch, even for a 498, and nothing is shown.
                String message = new JSONObject(new String(error.networkResponse.data, "utf-8")).getString("message");
                // 498 is handled as an expired session and logs the user out through MainActivity.
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog that is still showing if a request is in flight when the view goes away.
        MyProgressDialog.dismiss();
    }
}
