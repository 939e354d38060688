/*
 * Shows a school's subscription package and payment history, and routes to the upgrade, renewal,
 * extra-slot and offer screens. When the view is created it sends a slots request tagged "402".
 * The success handler for that request fills the package counts, keeps the promos and per-slot
 * price in fields, and sets which buttons show. It then sends a bills request tagged "404", whose
 * handler merges plain bills with package-upgrade records, sorts them into the shared adapter list
 * and closes the progress dialog opened before the first request. The navigation buttons read the
 * fields filled by the "402" response. A separate "Prime2020" request, started from the offer
 * button, parses one offer and opens its detail screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AdminBillListAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AdminBillModel;
import com.lorrelix.kriyoschool.models.PromoModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IResult callback for every request it starts; the request-type string given to
 * VolleyService decides which branch of notifySuccess or notifyError handles the reply.
 */
public class PackageDetailsFragment extends Fragment implements IResult {

    Shared sp;
    Userdata.Details schoolModel;
    Userdata userdata;
    private RecyclerView billListView;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place on each bills
     * response, so the adapter keeps the same reference.
     */
    private ArrayList<AdminBillModel> adminBillsList = new ArrayList<>();
    /**
     * Promos from the slots response; the upgrade screen gets all of them, while renewal gets only
     * those matching the current package.
     */
    private ArrayList<PromoModel> promoModels = new ArrayList<>();
    private CustomFontTextView emptytext;
    private AdminBillListAdapter adminBillListAdapter;
    private CustomFontTextView text1,text2,text3,text5,text7,text9;
    private Button gotoUpgrade, addMoreSlots, renewalButton, kriyoPrimeButton;
    /**
     * Per-slot price from the slots response; it stays 0.0 until that response is parsed.
     */
    double pricePerSlot = 0.0;
    /**
     * Text for the empty view when there are no bills or upgrade records.
     */
    String first  = " No package upgrade or slots addition done yet";
    /**
     * Each of these is set from the first entry of the slots response's details array and is null
     * until then.
     */
    private String pkgNmae,totalSlots = null,slotsPaid,proRataFlag, offerExpiryDuration;
    /**
     * Slots still unpaid, TotalSlots minus slotsPaid; forced to 0 on free packages.
     */
    private int slotsHaveToPay ;
    private TextView text6;
    private RelativeLayout expiryLay;
    /**
     * Defaults to "0", the value that shows the expiry row; any other value from the response
     * hides it.
     */
    private String prime2020Flag = "0";
    private View expirySep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called to show or hide the info item.
        setHasOptionsMenu(true);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        schoolModel = sp.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.package_details_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity: the following lines cast it to lock portrait orientation
        // and the drawer, hide the keyboard, header icons and profile picture, and set the title.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Kriyo Account");
        kriyoPrimeButton = view.findViewById(R.id.kriyo_prime_button);
        text1 = view.findViewById(R.id.count1);
        text2 = view.findViewById(R.id.count2);
        text3 = view.findViewById(R.id.count3);
        text5 = view.findViewById(R.id.count5);
        text7 = view.findViewById(R.id.count7);
        text9 = view.findViewById(R.id.count9);
        text6 = view.findViewById(R.id.text6);
        expiryLay = view.findViewById(R.id.expiry_lay);
        expirySep = view.findViewById(R.id.exp_seperator);
        gotoUpgrade = view.findViewById(R.id.upgrade);
        addMoreSlots = view.findViewById(R.id.addMore);
        renewalButton = view.findViewById(R.id.renewal);
        // Read again here, not only in onCreate, so a recreated view uses the currently stored
        // school and token.
        userdata = sp.getuserData(getActivity());
        schoolModel = sp.getCurrentSchool(getActivity());
        // The offer button is shown only for India schools whose franchise flag is not "1"; a null
        // franchise flag counts as not part of a franchise.
        if(schoolModel.getSchoolCountry().equals("India"))
        {
            if(schoolModel.getPartOfFranchise() != null && schoolModel.getPartOfFranchise().equals("1") )
                kriyoPrimeButton.setVisibility(View.GONE);
            else
                kriyoPrimeButton.setVisibility(View.VISIBLE);
        }
        else
            kriyoPrimeButton.setVisibility(View.GONE);
        if (schoolModel != null) {
            // The stored expiry date is epoch milliseconds held as text; a non-numeric value makes
            // parseLong throw here.
            if (schoolModel.getExpiryDate() != null)
                text5.setText(formatDate1(Long.parseLong(schoolModel.getExpiryDate())));

        }
        billListView = view.findViewById(R.id.bill_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        billListView.setLayoutManager(layoutManager);
        emptytext = view.findViewById(R.id.text_empty);
        emptytext.setText(first);
        // The adapter is bound to the shared list once; later responses change the list's contents
        // and call notifyDataSetChanged.
        adminBillListAdapter = new AdminBillListAdapter(getActivity(), adminBillsList);
        billListView.setAdapter(adminBillListAdapter);
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            // The dialog opened here stays up through the chained bills request and is closed by
            // that request's handler. It closes earlier if the slots reply has a false status or
            // an empty details array.
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            VolleyService mVolleyService = new VolleyService(this);
            mVolleyService.tokenBase(Request.Method.GET, "https://api.backend.example/Prod/api/Slots_Info_promos_rewards/" + schoolModel.getSchoolid(),
                    null, "402", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
        kriyoPrimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calPrimeOfferApi();
            }
        });
        gotoUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KriyoPlansFragment upgrade = new KriyoPlansFragment();

                Bundle bundle = new Bundle();
                bundle.putString("isTo", "Upgrade");
                // Active slots are read back from the on-screen count, which holds the ActiveSlots
                // value once the slots response has been shown.
                bundle.putString("activeSlots", text3.getText().toString().trim());
                bundle.putString("paidSlots", slotsPaid);
                bundle.putString("totalSlots", totalSlots);
                bundle.putString("pricePerSlot", String.valueOf(pricePerSlot));
                bundle.putInt("slotsHaveToPay", slotsHaveToPay);
                // Unlike renewal, upgrade receives every promo regardless of package.
                bundle.putParcelableArrayList("promos", promoModels);

                upgrade.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(upgrade);
            }
        });
        addMoreSlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goToPayment();
            }
        });
        renewalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToRenewal();
            }
        });


    }
    /**
     * Requests the offer tagged "Prime2020". It does nothing if the fragment is detached, and
     * shows the offline snackbar when there is no connection.
     */
    private void calPrimeOfferApi()
    {
        if(getActivity() != null)
        {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.backend.example/Prod/api/Prime2020_Offer/" + schoolModel.getSchoolid(),
                        null, "Prime2020", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }
    /**
     * Opens the plans screen in renewal mode with the current slot counts, the price and the
     * promos for the current package.
     */
    private void goToRenewal() {
        KriyoPlansFragment renewal = new KriyoPlansFragment();

        // The package name comes from the stored school record, not from pkgNmae in the slots
        // response, so promo matching uses the stored value.
        String pName = schoolModel.getPackage_();
        Bundle bundle = new Bundle();
        bundle.putString("isTo", "Renew");
        bundle.putString("activeSlots", text3.getText().toString().trim());
        bundle.putString("totalSlots", totalSlots);
        bundle.putString("pricePerSlot", String.valueOf(pricePerSlot));
        bundle.putInt("slotsHaveToPay", slotsHaveToPay);
        // parseInt throws NumberFormatException if the displayed active count is not a plain
        // integer.
        bundle.putInt("slotsinUse", Integer.parseInt(text3.getText().toString().trim()));
        ArrayList<PromoModel> tempPromo = new ArrayList<>();

        // only promos for the school's current package
        if(promoModels.size() > 0)
        {
            for(int i = 0; i < promoModels.size(); i++)
            {
                // Exact, case-sensitive match on the promo's package name.
                if(promoModels.get(i).getPackageName().equals(pName))
                    tempPromo.add(promoModels.get(i));
            }
        }
        bundle.putParcelableArrayList("promos", tempPromo);

        renewal.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(renewal);
    }

    /**
     * Opens the add-slots screen with the package, slot total, price, pro-rata flag and offer
     * expiry taken from the slots response.
     */
    private void goToPayment() {
        AddMoreSlotsFrag addSlots = new AddMoreSlotsFrag();
        Bundle bundle = new Bundle();

        // Values come straight from the slots response fields, so tapping before it arrives sends
        // nulls and a 0.0 price.
        bundle.putString("curPkg", pkgNmae);
        bundle.putString("totalSlots", totalSlots);
        bundle.putDouble("price", pricePerSlot);
        bundle.putString("proRataFlag", proRataFlag);
        bundle.putString("expiryDur", offerExpiryDuration);

        addSlots.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(addSlots);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Slots-info reply: fills the summary and button states, then chains the bills request.
        if (requestType.equals("402")) {
            JSONObject obj = (JSONObject) response;
            try {
                if (obj.getBoolean("status")) {
                    JSONArray arrayObj = obj.getJSONArray("details");
                    JSONArray promoArr = obj.getJSONArray("promos");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PromoModel>>() {
                    }.getType();
                    // Promos are replaced, not appended, so repeated responses do not duplicate
                    // them.
                    promoModels.clear();
                    ArrayList<PromoModel> tempList = gson.fromJson(promoArr.toString(), type);
                    this.promoModels.addAll(tempList);

                    // With an empty details array nothing further is set, so the bill request is
                    // never sent and the progress dialog is dismissed instead.
                    if (arrayObj.length() > 0) {
                        JSONObject obj1 = (JSONObject) arrayObj.get(0);
                        pkgNmae = obj1.getString("packageName");
                        text1.setText(pkgNmae);
                        text2.setText(obj1.getString("TotalSlots"));
                        text3.setText(obj1.getString("ActiveSlots"));
                        text7.setText(obj1.getString("slotsPaid"));
                        text9.setText(obj1.getString("DeactiveSlots"));
                        // Parsed from a string field; a non-numeric PricePerSlot throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        pricePerSlot = Double.parseDouble(obj1.getString("PricePerSlot"));
                        slotsPaid = obj1.getString("slotsPaid");
                        totalSlots = obj1.getString("TotalSlots");
                        proRataFlag = obj1.getString("proRataFlag");
                        prime2020Flag = obj1.getString("prime2020");
                        offerExpiryDuration = obj1.getString("expiryDuration");
                        if(prime2020Flag.equals("0")) {
                            expiryLay.setVisibility(View.VISIBLE);
                            expirySep.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            expiryLay.setVisibility(View.GONE);
                            expirySep.setVisibility(View.GONE);
                        }
                        // Upgrade button: hidden for India, hidden when the package name equals
                        // the one checked below, and hidden for franchise schools ("1"). Otherwise
                        // it is shown, including when the franchise flag is null.
                        if (schoolModel.getSchoolCountry().equals("India")) {
                            gotoUpgrade.setVisibility(View.GONE);
                        }else if(obj1.getString("packageName").equals("Kriyo Pro"))
                        {
                            gotoUpgrade.setVisibility(View.GONE);
                        }
                        else {
                            if (schoolModel.getPartOfFranchise() != null)
                                if (schoolModel.getPartOfFranchise().equals("1")) {
                                    gotoUpgrade.setVisibility(View.GONE);
                                } else {
                                    gotoUpgrade.setVisibility(View.VISIBLE);
                                }
                            else {
                                gotoUpgrade.setVisibility(View.VISIBLE);
                            }
                        }
                        // Free and Free Trial packages hide the add-slots and renewal buttons, the
                        // bill heading, the list and the empty text, and owe no slots.
                        if (obj1.getString("packageName").equals("Free") || obj1.getString("packageName").equals("Free Trial")) {
                            addMoreSlots.setVisibility(View.GONE);
                            text6.setVisibility(View.GONE);
                            billListView.setVisibility(View.GONE);
                            emptytext.setVisibility(View.GONE);
                            renewalButton.setVisibility(View.GONE);
                            slotsHaveToPay = 0;
                        } else {
                            // Example: TotalSlots "50" and slotsPaid "42" give 8 slots to pay;
                            // both must be integer strings or parseInt throws.
                            slotsHaveToPay = Integer.parseInt(totalSlots) - Integer.parseInt(slotsPaid);
                            // Paid packages: add-slots and renewal follow the same India and
                            // franchise rules as the upgrade button, and the bill heading and list
                            // are shown.
                            if (schoolModel.getSchoolCountry().equals("India")) {
                                addMoreSlots.setVisibility(View.GONE);
                                renewalButton.setVisibility(View.GONE);
                            } else {
                                if (schoolModel.getPartOfFranchise() != null) {

                                    if (schoolModel.getPartOfFranchise().equals("1")) {
                                        addMoreSlots.setVisibility(View.GONE);
                                        renewalButton.setVisibility(View.GONE);

                                    } else {
                                        addMoreSlots.setVisibility(View.VISIBLE);
                                        renewalButton.setVisibility(View.VISIBLE);

                                    }
                                } else {
                                    addMoreSlots.setVisibility(View.VISIBLE);
                                    renewalButton.setVisibility(View.VISIBLE);

                                }
                            }
                            text6.setVisibility(View.VISIBLE);
                            billListView.setVisibility(View.VISIBLE);
                            emptytext.setVisibility(View.GONE);
                        }
                        // The bills request is sent only after the slots data is in place, and its
                        // handler closes the dialog.
                        if(getActivity() != null) {
                            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                VolleyService mVolleyService1 = new VolleyService(this);
                                mVolleyService1.tokenBase(Request.Method.GET, "https://api.backend.example/Prod/api/School_Bills/" + schoolModel.getSchoolid(),
                                        null, "404", userdata.getToken());
                            } else {
                                ((MainActivity) getActivity()).showSnack();
                            }
                        }
                    } else {
                        MyProgressDialog.dismiss();
                    }
                } else {
                    MyProgressDialog.dismiss();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("404")) {
            // Bills reply: merges plain bills with upgrade records into the shared list.
            JSONObject obj = (JSONObject) response;
            try {
                if (obj.getBoolean("status")) {
                    JSONArray arrayObj = obj.getJSONArray("details");
                    adminBillsList.clear();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<AdminBillModel>>() {
                    }.getType();
                    ArrayList<AdminBillModel> tempList = gson.fromJson(arrayObj.toString(), type);
                    if (tempList.size() > 0) {
                        adminBillsList.addAll(tempList);
                    }
                    // Each package upgrade becomes a synthetic bill whose slot count is the
                    // increase, floored at zero. PrevSlots 20 with SlotsPayingFor 35 gives 15;
                    // PrevSlots 40 with SlotsPayingFor 30 gives 0.
                    if(obj.has("package_upgrade"))
                    {
                        JSONArray upgrades = obj.getJSONArray("package_upgrade");
                        for(int i = 0; i < upgrades.length(); i++)
                        {
                            JSONObject jObj = upgrades.getJSONObject(i);
                            String postSlots = jObj.getString("SlotsPayingFor");
                            String prevSlots = jObj.getString("PrevSlots");
                            int preSlots = 0;
                            int postSlotsNum = 0;
                            if(postSlots != null)
                                postSlotsNum = Integer.parseInt(postSlots);
                            if(prevSlots != null)
                                preSlots = Integer.parseInt(prevSlots);
                            int changedSlots = postSlotsNum - preSlots;
                            if(changedSlots < 0)
                                changedSlots = 0;
                            AdminBillModel abm = new AdminBillModel();
                            abm.setSlotsPayingFor(String.valueOf(changedSlots));
                            abm.setPackageName(jObj.getString("CurPackageName"));
                            abm.setTotalAmount(jObj.getString("amountPaid"));
                            abm.setCreatedOn(jObj.getString("createdOn"));
                            // Upgrade records are always marked as paid.
                            abm.setPaymentStatus(true);
                            this.adminBillsList.add(abm);
                        }
                    }
                    // Sorting happens after the merge, so upgrade records and bills are
                    // interleaved by their createdOn text.
                    if (adminBillsList.size() > 0) {
                        setVisibleLayout(true);
                        if(adminBillsList.size() > 1)
                            Collections.sort(adminBillsList, new CustomComparator2());
                    } else
                        setVisibleLayout(false);
                    adminBillListAdapter.notifyDataSetChanged();
                    MyProgressDialog.dismiss();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs for every outcome, including a false status, which leaves the list as it
                // was.
                MyProgressDialog.dismiss();
            }
        }
        else if(requestType.equals("Prime2020"))
        {
            // Offer reply: only a true status opens the detail screen; otherwise the finally block
            // just closes the dialog.
            JSONObject jObj = (JSONObject) response;
            try {
                boolean status = jObj.getBoolean("status");
                if(status)
                {
                    JSONArray jArr = jObj.getJSONArray("details");
                    // Only the first offer in details is used; an empty array throws JSONException
                    // and the dialog is closed below.
                    JSONObject jobj1 = jArr.getJSONObject(0);
                    Gson gson = new Gson();
                    Type type = new TypeToken<PromoModel>() {}.getType();
                    // Maps the whole offer object onto PromoModel, which goes to the detail screen
                    // as a Parcelable.
                    PromoModel promoModel = gson.fromJson(jobj1.toString(), type);

                    MyProgressDialog.dismiss();
                    gotoPrimeDetailsFrag(promoModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                MyProgressDialog.dismiss();
            }
        }
    }

    /**
     * Opens the offer detail screen only while the fragment is attached to an activity.
     */
    private void gotoPrimeDetailsFrag(PromoModel promoModel) {
        if(getActivity() != null)
        {
            KriyoPrimeDetailsFragment frag = new KriyoPrimeDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("promoModel",promoModel);
            frag.setArguments(bundle);
            ((MainActivity)getActivity()).replaceFragment(frag);
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Closed first, so the dialog never stays open after a failed request of any type.
        MyProgressDialog.dismiss();
        // Errors that are neither network nor server errors only close the dialog.
        if (error instanceof NetworkError) {
            if(getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            String message = null;
            String res;
            try {
                // Decodes the server's body as UTF-8 JSON. If it is not JSON or has no message
                // field, the exception is swallowed before the status check, so neither logout nor
                // a toast happens.
                res = new String(error.networkResponse.data,
                        "utf-8");
                int statuscode = error.networkResponse.statusCode;
                JSONObject obj = new JSONObject(res);
                message = obj.getString("message");

                // Status 498 makes the host activity log out, with this fragment passed in.
                if (statuscode == 498) {
                    if(getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    // A failed bills request shows the empty text instead of a toast.
                    if (requestType.equals("404")) {
                        setVisibleLayout(false);
                    } else if (message != null)
                        AppController.getInstance().setToast(message);
                }
            } catch (JSONException e) {

            } catch (UnsupportedEncodingException e1) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen-view analytics event on every resume, skipped when the fragment is
        // detached.
        if(getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Package Details");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PackageDetailsFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes any dialog still open from a pending request, so it does not outlive the view.
        MyProgressDialog.dismiss();

    }
    // newest bills first
    public class CustomComparator2 implements Comparator<AdminBillModel> {
        @Override
        public int compare(AdminBillModel o1, AdminBillModel o2) {
            // Orders by the createdOn text, ignoring case, with the result reversed. This gives
            // newest-first only if the text's format sorts in time order, as a year-first numeric
            // format does.
            return (o1.getCreatedOn().compareToIgnoreCase(o2.getCreatedOn())*-1);
        }
    }

    /**
     * True shows the list and hides the empty text; false does the reverse.
     */
    public void setVisibleLayout(boolean check) {
        if (check) {

            emptytext.setVisibility(View.GONE);
            billListView.setVisibility(View.VISIBLE);

        } else
        {
            emptytext.setVisibility(View.VISIBLE);
            billListView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats epoch milliseconds as two-digit day, short English month and four-digit year, using
     * the device's default time zone that Calendar.getInstance picks up.
     */
    private String formatDate1(long timestampe) {
        String datetext = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampe);
        datetext = sdf.format(calendar.getTime());
        return datetext;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem infoItem = menu.findItem(R.id.menu_info_details);
        // The info item is shown only for India schools. Its click listener is attached to the
        // item's action view and opens the offer info screen while the fragment is attached.
        if(schoolModel.getSchoolCountry().equals("India"))
        {
            infoItem.setVisible(true);
            infoItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() != null)
                        ((MainActivity)getActivity()).replaceFragment(new KriyoPrimeInfoFragment());
                }
            });
        }
        else
        {
            infoItem.setVisible(false);
        }

    }
}
