/*
 * Shows the user's referral rewards: coin totals (earned, claimable, redeemed) and a list of
 * unclaimed referral entries, all loaded from a rewards endpoint. onCreate reads the user and
 * current school from Shared. onViewCreated binds the views and sends the first request, and
 * VolleyService reports back to notifySuccess or notifyError using the request tag. Sharing a
 * referral code may first fetch the coupon ("getReferral") and then call referApp again. Tapping a
 * row runs remindUser, then sendReminderForAdmin, then setSelection. SMS reminders are gated by a
 * stored consent flag that displayAlert sets.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ReferAndEarnAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ClaimItemModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.swinnerLib.MaterialSpinner;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so VolleyService can return both request tags, "rewardsNclaims" and
 * "getReferral", to this fragment's notifySuccess or notifyError.
 */
public class ReferAndEarnFragment  extends Fragment implements IResult {

    private Userdata userdata;
    private TextView tvCoinsEarned, tvClaimCoins, tvRedeemedCins;
    /**
     * Summary counts are stored as strings on the fragment so setData can refill a recreated view
     * without a new request. They stay null until the first successful response.
     */
    private String stCoinsEarned, stclaimCoins, stRedeemedCoins;
    private RecyclerView recyclerView;
    /**
     * Holds only unclaimed entries. The adapter receives this same list instance, so the list is
     * cleared and refilled in place and never replaced.
     */
    private ArrayList<ClaimItemModel> claimItemsList = new ArrayList<>();
    private ReferAndEarnAdapter referAndEarnAdapter;
    private Shared sp;
    private CardView referCardView;
    /**
     * A value of 0 means this fragment instance has not yet sent the rewards request. After the
     * first call it becomes 1, so a later view recreation redraws from the cached fields instead.
     */
    private int i = 0;
    private TextView claim_header, claimHint, goBtn;
    /**
     * dialog picks an admin and gendialog picks the reminder channel. Both are kept as fields so
     * onDestroyView can dismiss them.
     */
    private SelectItemsDialog dialog, gendialog;
    private Userdata.Details currentUser;
    private MaterialSpinner spinner;
    private RelativeLayout claimCoinsLay;
    /**
     * Sent to RewardsHistoryFragment as "selFilter". The spinner's item selection overwrites it.
     */
    private String selFilterValue = "Life Time";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        sp = new Shared();
        // User data and the current school are read once here. calApi, referApp and remindUser all
        // depend on them later.
        if (getActivity() != null) {
            userdata = sp.getuserData(getActivity());
            currentUser = sp.getCurrentSchool(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer_and_earn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each cast assumes the host activity is MainActivity, which also owns the drawer, title
        // and profile picture changed here.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity)getActivity()).lockDrawer();
            ((MainActivity)getActivity()).hideKeyboard(getActivity());
            ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity)getActivity()).center_title1.setText("Kriyo Rewards");
            ((MainActivity)getActivity()).center_title1.setVisibility(View.VISIBLE);
        }
        // initView must run first, because setData and every listener below use the view fields it
        // assigns.
        initView(view);
        // The first view creation fetches the data. Any later view creation for the same instance
        // reuses the cached strings and list.
        if(i == 0) {
            calApi();
            i++;
        }
        else {
            setData();
        }

        referCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referApp();
            }
        });

        // A row tap starts the reminder flow for that entry. The NO_POSITION check ignores taps
        // that do not land on a row.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                if (position != RecyclerView.NO_POSITION) {
                    remindUser(claimItemsList.get(position));
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Selecting an item only records the choice. Nothing is loaded until Go is pressed.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                selFilterValue = item;
            }
        });

        // Opens the rewards history screen with the currently recorded filter in its arguments.
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("selFilter", selFilterValue);
                RewardsHistoryFragment fragment = new RewardsHistoryFragment();
                fragment.setArguments(bundle);
                if (getActivity() != null)
                    ((MainActivity)getActivity()).replaceFragment(fragment);
            }
        });

    }

    /**
     * A scratch list of admin first names, rebuilt on each multi-admin tap. Index n here matches
     * index n in the item's admins list, which the picker callback depends on.
     */
    ArrayList<String> staff = new ArrayList<>();
    /**
     * Does nothing when the entry has no admins. With exactly one admin it goes straight to the
     * channel picker. With more, it first shows an admin picker.
     */
    private void remindUser(final ClaimItemModel claimItem) {
        if (claimItem.getAdmins().size() > 0) {
            // The school name is the text before the first comma, e.g. "Green Park, Delhi" becomes
            // "Green Park". Without a comma, the whole string is used.
            final String schoolName = claimItem.getSchool().split(",")[0];
            if (claimItem.getAdmins().size() > 1) {
                staff.clear();
                for (ClaimItemModel.Admins admin : claimItem.getAdmins())
                    staff.add(admin.getFirstname());

                dialog = new SelectItemsDialog(getActivity(), staff,
                        "referStaffOptions", new SelectItemsDialog.SelectTag() {
                    @Override
                    public void setTag(Object tag) {
                        if (getActivity() != null) {
                            String firstName = (String) tag;
                            // indexOf returns the first match, so two admins with the same first
                            // name both resolve to the earlier one. -1 (not found) sends nothing.
                            int seletedAdminIndex = staff.indexOf(firstName);
                            if (seletedAdminIndex != -1) {
                                ClaimItemModel.Admins selAdmin = claimItem.getAdmins().get(seletedAdminIndex);
                                sendReminderForAdmin(selAdmin, schoolName);
                            }
                        }
                    }
                });

                // The picker is not shown while the host activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing())
                    dialog.show();

                dialog.setTitle("Select Admin");
            }
            else {
                sendReminderForAdmin(claimItem.getAdmins().get(0), schoolName);
            }
        }
    }

    /**
     * SMS and WhatsApp are always offered. Email is added only when the admin has a non-empty
     * address, so the picker lists two or three items.
     */
    private void sendReminderForAdmin(final ClaimItemModel.Admins selAdmin, final String schoolName) {
        ArrayList<String> options = new ArrayList<>();
        options.add("SMS");
        options.add("Whatsapp");
        if (selAdmin.getEmail() != null && !selAdmin.getEmail().isEmpty())
            options.add("Email");

        gendialog = new SelectItemsDialog(getActivity(), options, "referRemindOptions", new SelectItemsDialog.SelectTag() {
            @Override
            public void setTag(Object tag) {

                if (getActivity() != null) {
                    String selectedOption = (String) tag;
                    setSelection(selectedOption, selAdmin, schoolName);
                }
            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) {
            gendialog.show();
            gendialog.setTitle("Remind via");
        }

    }
    /**
     * Builds a message with the admin's first name and school name, then launches the chosen
     * channel. An option string that matches no case does nothing.
     */
    private void setSelection(String selectedOption, final ClaimItemModel.Admins selAdmin, final String schoolName) {
        String msg = "\nHi "+selAdmin.getFirstname()+", am sure "+schoolName+" is also benefiting from the super useful features of Kriyo School App! Check out the great  discounts on offer and subscribe to the PRO plan!https://app.example\n.For any queries, reach out to 'Kriyo Support' from the app itself or on +00-0000000000.";

        switch (selectedOption) {

            case "SMS":
                // If SMS consent is not stored yet, displayAlert asks first. Accepting there saves
                // true and calls back into this method, which then passes this check.
                if(sp.getSMSAccess(getActivity())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The country code is joined directly before the mobile number, e.g. "91" and
                    // "9876543210" give "sms:919876543210".
                    intent.setData(Uri.parse("sms:" + selAdmin.getCountryCode() + selAdmin.getMobile()));
                    intent.putExtra("sms_body", msg);
                    try {
                        // Request codes 10, 11 and 12 tag the SMS, WhatsApp and email launches
                        // respectively. If no messaging app handles the intent, the catch shows a
                        // toast.
                        startActivityForResult(intent, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppController.getInstance().setToast("Your default messaging app was not found!");
                        MyProgressDialog.dismiss();
                    }
                }
                else
                    displayAlert(selectedOption, selAdmin, schoolName);

                break;
            case "Whatsapp":
                try {
                    // The message is URL-encoded so spaces, newlines and '&' stay inside the text
                    // parameter. The phone number is built the same way as for SMS.
                    Uri uri = Uri.parse("whatsapp://send?phone=" + selAdmin.getCountryCode() + selAdmin.getMobile() + "&text=" + URLEncoder.encode(msg));
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed app handles the whatsapp scheme, the launch throws and the
                    // catch below shows the not-installed toast.
                    startActivityForResult(sendIntent, 11);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Whatsapp is not installed in your device");
                }
                break;

            case "Email":
                Intent i = new Intent(Intent.ACTION_SEND);
                // Restricts the send to the Gmail package. If that app is missing, the launch
                // throws and the toast below is shown.
                i.setPackage("com.google.android.gm");
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{selAdmin.getEmail()});
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, "Reminder: Make the most of awesome features of Kriyo School App");
                i.putExtra(Intent.EXTRA_TEXT, msg);
                try {
                    startActivityForResult(i, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("No activity found to send mail.");
                }
                break;
        }

    }

    /**
     * Pushes the cached strings into the views. The claimable row is visible only when its value
     * is non-null, non-empty and not "0". The list section is visible only when unclaimed entries
     * exist.
     */
    private void setData() {
        if (stCoinsEarned != null)
            tvCoinsEarned.setText(stCoinsEarned);
        if (stRedeemedCoins != null)
            tvRedeemedCins.setText(stRedeemedCoins);
        if (stclaimCoins != null && !stclaimCoins.isEmpty() && !stclaimCoins.equals("0")) {
            tvClaimCoins.setText(stclaimCoins);
            claimCoinsLay.setVisibility(View.VISIBLE);
        }
        else
            claimCoinsLay.setVisibility(View.GONE);

        if (claimItemsList.size() > 0)
            showViews();
        else
            hideViews();

    }

    private void hideViews() {
        claim_header.setVisibility(View.GONE);
        claimHint.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showViews() {
        claim_header.setVisibility(View.VISIBLE);
        claimHint.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * POSTs the staff identity and coupon under the tag "rewardsNclaims". The progress dialog
     * shown here is dismissed in notifySuccess or notifyError.
     */
    private void calApi() {

        JSONObject obj = new JSONObject();
        try {
            // The school record id is prefixed with "s_", e.g. "abc" becomes "s_abc".
            obj.put("staffId", "s_"+currentUser.get_id());
            obj.put("firstname", currentUser.getFirstname());
            obj.put("mobile", currentUser.getMobile());
            obj.put("countryCode", currentUser.getCountryCode());
            obj.put("coupon", currentUser.getCoupon());

            // Shown after all the puts, so if a put throws JSONException, neither the dialog nor
            // the request happens.
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            new VolleyService(this).tokenBase(Request.Method.POST, "https://api.example/Prod/api/RewardsNClaims/", obj,
                    "rewardsNclaims", userdata.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initView(View view) {
        tvCoinsEarned = view.findViewById(R.id.value1);
        tvClaimCoins = view.findViewById(R.id.value2);
        tvRedeemedCins = view.findViewById(R.id.value3);
        recyclerView = view.findViewById(R.id.recycler_view);
        referCardView = view.findViewById(R.id.refer_card_view);
        claim_header = view.findViewById(R.id.claim_header);
        claimHint = view.findViewById(R.id.claim_hint);
        claimCoinsLay = view.findViewById(R.id.claim_coins_lay);
        spinner = view.findViewById(R.id.spinner);
        spinner.setItems(getSpinnerItemList(), 1);
        goBtn = view.findViewById(R.id.text_go);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter shares claimItemsList, so notifyDataSetChanged after a refill is enough to
        // show the new rows.
        referAndEarnAdapter = new ReferAndEarnAdapter(getActivity(), claimItemsList);
        recyclerView.setAdapter(referAndEarnAdapter);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        if (requestType.equals("rewardsNclaims")) {
            MyProgressDialog.dismiss();
            JSONObject result = (JSONObject) response;
            try {
                // When status is false, the cached values, the list and the views are all left as
                // they were.
                boolean status = result.getBoolean("status");
                if (status) {
                    JSONObject details = result.getJSONObject("details");
                    JSONObject summary = details.getJSONObject("Summary");
                    // Counts are read as ints and turned into strings, e.g. a claim of 0 becomes
                    // "0", and setData then hides the claimable row.
                    stCoinsEarned =  String.valueOf(summary.getInt("rewards"));
                    stclaimCoins =  String.valueOf(summary.getInt("claim"));
                    stRedeemedCoins = String.valueOf(summary.getInt("redeem"));
                    JSONArray claimThese = details.getJSONArray("claimThese");
                    Gson gson = new Gson();
                    Type dataType = new TypeToken<List<ClaimItemModel>>() {}.getType();
                    // Gson parses the whole array, then claimed entries are dropped, e.g. three
                    // entries with one claimed give two rows.
                    ArrayList<ClaimItemModel> l = gson.fromJson(claimThese.toString(), dataType);
                    claimItemsList.clear();
                    for (int i=0; i<l.size(); i++) {
                        if (!l.get(i).isClaimed())
                            claimItemsList.add(l.get(i));
                    }
                    // Visibility is decided from the refilled list before the adapter redraws.
                    setData();
                    referAndEarnAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(requestType.equals("getReferral")) {
            // Stores the fetched coupon on currentUser, then calls referApp again, which now takes
            // the share branch. Any parse failure is swallowed, so no share sheet appears.
            MyProgressDialog.dismiss();

            JSONObject result = (JSONObject) response;
            try {
                boolean status = result.getBoolean("status");
                if(status){
                    JSONObject details = result.getJSONObject("details");
                    String coupon = details.getString("coupon");
                    currentUser.setCoupon(coupon);
                    referApp();
                }
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Every error, for either tag, dismisses the progress dialog and hides the list section.
        // Error types other than network and server errors do nothing more.
        MyProgressDialog.dismiss();
        hideViews();
        String errorMessage;
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The body is decoded as UTF-8 and must be JSON with a "message" key. If parsing
                // fails, the catch swallows it, and because parsing comes before the status check,
                // the 498 logout path is not reached either.
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statusCode = error.networkResponse.statusCode;
                errorMessage = new JSONObject(responseBody).getString("message");
                if (getActivity() != null) {
                    // Status 498 hands control to MainActivity's logout call. Any other server
                    // status shows the server's message as a toast.
                    if(statusCode == 498)
                        ((MainActivity) getActivity()).calAPILogout(this);
                    else {
                        if (errorMessage != null)
                            AppController.getInstance().setToast(errorMessage);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Without a coupon, it requests one first and re-enters from notifySuccess. With a coupon, it
     * opens a share chooser containing the code.
     */
    private void referApp() {
        if (currentUser.getCoupon() == null) {

            try {
                // A connection check runs before the request. When offline, a snackbar is shown
                // and nothing is sent.
                if (((MainActivity)getActivity()).haveNetworkConnection()) {
                    Shared sp = new Shared();
                    String mobile = sp.getUserMobile(getActivity());
                    String ccp = sp.getCcp(getActivity());
                    // Clears any progress dialog still showing. None is shown for this request.
                    MyProgressDialog.dismiss();
                    // The stored mobile number and country code are appended as two path segments.
                    new VolleyService(this).tokenBase(Request.Method.GET, "https://api.example/Prod/api/myReferral_code/" + mobile+"/"+ccp, null,
                            "getReferral", userdata.getToken());
                } else {
                    ((MainActivity)getActivity()).showSnack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            try {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Happy to refer Kriyo - #1 App for School Management");
                String text = "\nHi, I am using the Kriyo app to efficiently manage my school & daycare and loving it. I think your school will also benefit from Kriyo!!!\n\nUse my referral code " + currentUser.getCoupon() + " to get upto 50% OFF on the subscription fee.\n";

                share.putExtra(Intent.EXTRA_TEXT, text + "http://app.example/\n\nPls check this 2 min video to know why thousands of educators and parents across 112 countries \u2764 Kriyo\nhttps://video.example/watch");

                try {
                    // A chooser is always shown, so the user picks the sharing app even if a
                    // default is set.
                    startActivity(Intent.createChooser(share, "choose one"));
                } catch (ActivityNotFoundException ex) {
                    AppController.getInstance().setToast("No activity found");
                }
            } catch (Exception e) {
            }
        }
    }

    private Dialog alertDialog;

    /**
     * Asks for consent to SMS charges. OK saves true and retries the same reminder. Cancel saves
     * false, so the next SMS choice shows this dialog again.
     */
    private void displayAlert(final String selectedOption, final ClaimItemModel.Admins selAdmin, final String schoolName) {

        alertDialog = new Dialog(getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(R.layout.sms_charge_alert);
        TextView hText = alertDialog.findViewById(R.id.headertext);
        hText.setText("Alert");
        TextView tView = alertDialog.findViewById(R.id.txview);
        tView.setText(getContext().getResources().getString(R.string.sms_alert_msg));
        Button bPositive = alertDialog.findViewById(R.id.buttonok);
        Button bNegative = alertDialog.findViewById(R.id.buttonexit);
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.saveSMSAccess(true, getActivity());
                setSelection(selectedOption, selAdmin, schoolName);
                alertDialog.dismiss();
            }
        });
        bNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.saveSMSAccess(false, getActivity());
                alertDialog.dismiss();
            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
            alertDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        if (gendialog != null && gendialog.isShowing())
            gendialog.dismiss();

        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

    }

    /**
     * The order is lifetime, this month, this year, and a spinner position maps to these entries
     * by index.
     */
    public List<String> getSpinnerItemList() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.lifeTime));
        list.add(getString(R.string.thismonth));
        list.add(getString(R.string.thisyear));
        return list;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Makes the menu_tc item visible for this screen. Taps on it are handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.menu_tc).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_tc is handled here. Every item, including this one, still falls through to the
        // superclass.
        if (item.getItemId() == R.id.menu_tc) {
            if (getActivity() != null) {
                goToWebView();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the referral terms page in WebviewFragment and passes portrait orientation in its
     * arguments.
     */
    private void goToWebView() {
        if (getActivity() != null) {
            WebviewFragment fragment = new WebviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://site.example/referral-t&c");
            bundle.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }
    }
}
