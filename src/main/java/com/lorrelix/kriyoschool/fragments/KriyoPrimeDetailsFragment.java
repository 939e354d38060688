/*
 * Shows one subscription offer, lets the user pick how many slots to buy, takes payment through
 * Razorpay Checkout, and then records the purchase with the backend in two chained requests. The
 * offer arrives as the "promoModel" argument. The slot options are multiples of its base slot
 * count, and the price scales in proportion to the chosen count. Once the terms checkbox is
 * ticked, startPayment opens Checkout. onPaymentSuccess then sends a "capture" request, and its
 * response in notifySuccess builds and sends a "regPay" record carrying the new expiry. Every
 * network result returns through the IResult callbacks, keyed by request tag.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PromoModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.razorpay.Checkout;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class KriyoPrimeDetailsFragment extends Fragment implements IResult {

    private Userdata.Details currentUser;
    private Dialog optionsDialog;
    /**
     * Slot count currently chosen. It starts at the offer's base count and is replaced from the
     * options popup.
     */
    private int slots;
    /**
     * Base slot count of the offer, used as the divisor when scaling the price. If it is zero, the
     * division in setData throws.
     */
    private int initialSlots;
    private Userdata userdata;
    /**
     * prefix, the slot count, suffix and suffix2 are joined into the HTML hint that also opens the
     * options popup when tapped.
     */
    private String prefix ="- You get ";
    private String suffix =" FREE slots with this. To get more ";
    private String suffix2 ="<font color='#ff4181'>Click here</font>";
    private ArrayList<String> optionsArray;
    private TextView freeSlotsText;
    private Button payBtn;
    /**
     * Amount in the smallest currency unit, set in startPayment. onPaymentSuccess sends it again,
     * so it must match what Checkout was opened with.
     */
    private long amountToPay=0;
    /**
     * Price in whole rupees for the current slot count, recomputed by setData.
     */
    private long totalAmount;
    private CheckBox checkBox;
    private TextView jsonText;
    private PromoModel primeModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp=new Shared();
        // The arguments must contain "promoModel", because every later step reads primeModel.
        primeModel=getArguments().getParcelable("promoModel");
        currentUser=sp.getCurrentSchool(getContext());
        userdata=sp.getuserData(getContext());
        slots=primeModel.getSlots();
        initialSlots=primeModel.getSlots();
        optionsArray=new ArrayList<>();
        if (primeModel.getMultiples() != null) {
            // Each option is the base count times a multiple. For example, 50 slots with multiples
            // [1, 2, 4] gives "50", "100" and "200". With no multiples the popup list is empty.
            for (Integer i:primeModel.getMultiples()) {
                optionsArray.add(String.valueOf(slots*i));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kriyo_prime_details_screen,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).lockDrawer();
        ((MainActivity)getActivity()).hideKeyboard(getActivity());
        ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).center_title1.setText("Kriyo Prime 2021");

        initView(view);
        // Starts the terms-text request. Its progress dialog is dismissed in notifySuccess or
        // notifyError.
        calDetailsTextApi();
        setData();
        // The returned expiry is not used here. The capture step computes it again.
        getNextExpiry();
        freeSlotsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionsPopUp();
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment opens only after the user ticks the terms checkbox.
                if(checkBox.isChecked())
                    startPayment();
                else
                    AppController.getInstance().setToast("Make sure you have read the offer details & FAQS");
            }
        });
    }

    private void startPayment() {

        final Checkout co = new Checkout();
        co.setKeyID("YOUR_RAZORPAY_KEY_ID");

        try {
            // Amount is sent in the smallest currency unit
            amountToPay=totalAmount*100;
            JSONObject options = new JSONObject();
            options.put("name","Payment to Kriyo App");
            options.put("currency","INR");
            options.put("amount", amountToPay);

            JSONObject prefill = new JSONObject();
            prefill.put("email","");
            // Prefills the contact as the country code joined directly to the mobile number.
            prefill.put("contact",currentUser.getCountryCode()+currentUser.getMobile());
            options.put("prefill",prefill);
            JSONObject data = new JSONObject();
            data.put("color","#3e4771");
            options.put("theme",data);
            co.open(getActivity(),options);
        } catch (Exception e) {
            // Any failure while building the options or opening Checkout is shown as a toast with
            // the exception message.
            AppController.getInstance().setToast("Error in payment: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void setData() {
        // The count is wrapped in a colour tag so that it stands out inside the hint text.
        String ss = "<font color='#ff4181'>" +String.valueOf(slots)+ "</font>";
        freeSlotsText.setText(Html.fromHtml(prefix+ss +suffix+suffix2));

        // Integer arithmetic: the price times the chosen slots, divided by the base slots, with
        // any remainder dropped. Example: promo value "5000", base 50 and chosen 100 give
        // 5000*100/50 = 10000. promoValue must be a plain integer string, or parseLong throws.
        totalAmount=(Long.parseLong(primeModel.getPromoValue())*slots)/initialSlots;
        payBtn.setText("Pay "+getContext().getResources().getString(R.string.amount_with_rupees)+" "+String.valueOf(totalAmount));
    }

    /**
     * Builds a fresh dialog on each tap, listing optionsArray. Picking a row stores that count and
     * recomputes the hint and price.
     */
    private void setOptionsPopUp() {
        if(getActivity()!=null) {
            optionsDialog = new Dialog(getActivity());
            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            optionsDialog.setCanceledOnTouchOutside(true);
            optionsDialog.setContentView(R.layout.dialog);
            RecyclerView rv = (RecyclerView) optionsDialog.findViewById(R.id.dialoglist);
            TextView selectText = optionsDialog.findViewById(R.id.select);
            selectText.setText("Select");

            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            SelectItemsDialogAdapter rvAdapter = new SelectItemsDialogAdapter(getActivity(), optionsArray, "slotOptions");
            rv.setAdapter(rvAdapter);
            rvAdapter.notifyDataSetChanged();
            rv.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), rv, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (optionsDialog != null)
                        optionsDialog.dismiss();
                    // The option strings were built from ints in onCreate, so they parse back to
                    // the chosen slot count.
                    slots = Integer.parseInt(optionsArray.get(position));
                    setData();
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (getActivity() != null)
                    optionsDialog.show();
            }
        }
    }

    /**
     * Fetches the offer's terms text under the tag "primetext", with no body and no token. Without
     * a connection it only shows the activity's snackbar.
     */
    private void calDetailsTextApi() {
        if(getActivity()!=null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(KriyoPrimeDetailsFragment.this).tokenBase(0,
                        "https://files.example/Help/PrimeTnC.json",
                        null, "primetext",null);
            } else
                ((MainActivity) getActivity()).showSnack();
        }
    }


    private void initView(View view) {
        jsonText=view.findViewById(R.id.json_text);
        checkBox=view.findViewById(R.id.checkBox);
        payBtn=view.findViewById(R.id.pay_btn);
        freeSlotsText=view.findViewById(R.id.free_slots_hint);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dispatches on request tag. The tags are "primetext" (terms text), "capture" (payment
        // captured) and "regPay" (purchase recorded).
        if(requestType.equals("primetext")){
            MyProgressDialog.dismiss();
            JSONObject jsonObject=(JSONObject)response;
            try {
                // A response without "Details" is only logged, so the text view keeps its layout
                // content.
                String primeText=jsonObject.getString("Details");
                jsonText.setText(primeText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        else if(requestType.equals("capture")){
            MyProgressDialog.dismiss();
            JSONObject jsonObject= (JSONObject)response;
            try {

                JSONObject details=jsonObject.getJSONObject("details");
                String amt=details.getString("amount");
                // The gateway amount comes back in the smallest unit and is divided back to whole
                // rupees. Example: "1000000" becomes 10000.
                long amount=Long.parseLong(amt)/100;
                String method=details.getString("method");
                String id=details.getString("id");
                String email=details.getString("email");
                // The new expiry adds the offer's duration to the school's current expiry, so
                // remaining time carries over.
                long newExpiry=getNextExpiry();
                long oldExpiry=Long.parseLong(currentUser.getExpiryDate());

                // Converts the gap in milliseconds to whole days, rounded to the nearest day.
                // Example: 31,579,200,000 ms is 365.5 days, which rounds to 366.
                int daysRemaining=(int)Math.round((newExpiry-oldExpiry)/86400000.0);
                JSONObject obj=new JSONObject();
                obj.put("schoolid",currentUser.getSchoolid());
                // Sends the slot count chosen on this screen together with the amount the gateway
                // reported.
                obj.put("SlotsPayingFor",String.valueOf(slots));
                obj.put("totalAmount",amount);
                obj.put("ReferenceNumber",id);
                obj.put("Paid_By_Name",currentUser.getFirstname());
                obj.put("Paid_By_id",currentUser.get_id());
                obj.put("Mode_Of_Payment","Razorpay_"+method);
                obj.put("paymentStatus",true);
                obj.put("expiryDate",newExpiry);
                obj.put("daysRemaining",daysRemaining);
                obj.put("email",email);

                // Without a connection the captured payment is not recorded. The user sees only a
                // snackbar, or a toast when the fragment is detached.
                if (!AppController.getInstance().haveNetworkConnection()) {
                    if(getActivity()!=null) {
                        ((MainActivity) getActivity()).showSnack();
                    }
                    else
                        AppController.getInstance().setToast("Check your Internet Connection");
                } else {
                    MyProgressDialog.show(getActivity(),R.string.wait_message);
                    new VolleyService(KriyoPrimeDetailsFragment.this).tokenBase(1,
                            "https://api.example/Prod/api/PayingFor_Prime2020",
                            obj ,"regPay",userdata.getToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A capture response missing any expected field is not recorded, and the user is
                // told to contact the admin.
                AppController.getInstance().setToast("Error! Contact Kriyo Admin");
            }
        }
        else if(requestType.equals("regPay")){
            MyProgressDialog.dismiss();
            JSONObject jsonObject = (JSONObject) response;
            try {
                JSONObject detailsObj = jsonObject.getJSONObject("details");
                // The backend's "paymentFor" value picks which success message the user sees.
                String purpose = detailsObj.getString("paymentFor");
                if (purpose.equals("Slots addition"))
                    AppController.getInstance().setToast("Slots addition is successful");
                else
                    AppController.getInstance().setToast("You are now Subscribed to PRIME 2021");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, so the screen is left after any "regPay" response.
            if(getActivity()!=null)
                ((MainActivity)getActivity()).safelyPopUpTransact("Upgrade Frag");
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Dismisses the progress dialog for every tag, because each request showed one.
        MyProgressDialog.dismiss();
        // Payment steps always report failures. A network error shows the snackbar and also a
        // toast.
        if (requestType.equals("regPay")||requestType.equals("capture")) {
            if (error instanceof NetworkError) {
                if(getActivity()!=null) {
                    ((MainActivity) getActivity()).showSnack();
                }
                AppController.getInstance().setToast("Network Error! Contact Kriyo Admin");
            } else
                AppController.getInstance().setToast("Error! Contact Kriyo Admin");
        }
        else if(requestType.equals("primetext")){
            // Only network errors are reported for the terms text. Other failures leave the text
            // unchanged without a message.
            if(error instanceof NetworkError){
                if(getActivity()!=null)
                    ((MainActivity)getActivity()).showSnack();
            }
        }
    }
    @SuppressWarnings("unused")
    public void onPaymentSuccess(String razorpayPaymentID) {
        JSONObject obj=new JSONObject();
        try {
            obj.put("amount", amountToPay);
            obj.put("currency", "INR");
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(),R.string.wait_message);
                new VolleyService(KriyoPrimeDetailsFragment.this).tokenBase(1,
                        "https://api.example/Prod/api/schoolBill_Capture/" + razorpayPaymentID, obj
                        , "capture",userdata.getToken());
            } else {
                if(getActivity()!=null) {
                    ((MainActivity) getActivity()).showSnack();
                }
                else
                    AppController.getInstance().setToast("Check your Internet Connection");
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // This toast appears whether or not the capture request could be sent.
            AppController.getInstance().setToast("Payment Successful");
        }
        catch (Exception e) {
        }
    }

    @SuppressWarnings("unused")
    public void onPaymentError(int code, String response) {
        try {
            if (Checkout.NETWORK_ERROR == code) {
                AppController.getInstance().setToast("There was a network error");
            } else if (Checkout.INVALID_OPTIONS == code) {
                AppController.getInstance().setToast("Invalid options passed");
            } else if (code == Checkout.PAYMENT_CANCELED) {
                AppController.getInstance().setToast("User cancelled the payment");
            }
        } catch (Exception e) {

        }
    }


    /**
     * The month count defaults to 12. Otherwise it is parsed from the offer's duration, which must
     * then be numeric. The result is the current expiry moved forward by that many months, at
     * 23:59:59.999 on that day. Calendar clamps the day, so a 31st becomes the last day of a
     * shorter target month.
     */
    private long getNextExpiry() {
        int howManyMonths =12;
        if(primeModel.getDuration()!=null)
            howManyMonths=Integer.parseInt(primeModel.getDuration());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(currentUser.getExpiryDate()));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.add(Calendar.MONTH, howManyMonths);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long expiry = cal.getTimeInMillis();
        return expiry;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes an open options dialog so that it does not outlive the fragment's view.
        if(optionsDialog!=null&& optionsDialog.isShowing())
            optionsDialog.dismiss();
    }
}
