/*
 * Shows a list of enquiry or staff contacts passed in through the fragment arguments, and lets the
 * user message all of them at once from two toolbar action views. onCreate copies the "smsList"
 * parcelables and the "isStaff" flag. onViewCreated binds that copy to a vertical list, and
 * onPrepareOptionsMenu wires up the SMS and email actions. Both send paths collect addresses from
 * the same list and pass them to an external app through an intent. When no usable address is
 * found, they show a non-cancelable notice whose wording depends on isStaff, and onDestroyView
 * closes that notice if it is still open.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EnquirySmsSendAdapter;
import com.lorrelix.kriyoschool.models.SmsModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.util.ArrayList;

public class EnquiryContactsFragment extends Fragment {

    private RecyclerView smsView;
    private EnquirySmsSendAdapter enquirySmsSendAdapter;
    /**
     * Filled once in onCreate and passed by reference to the adapter, so the adapter shows
     * whatever this list holds.
     */
    private ArrayList<SmsModel> contactsList = new ArrayList<>();
    private TextWithSingleButtonPopup feeTemplateDialog;
    /**
     * Only changes the wording of the empty-selection notice.
     */
    private Boolean isStaff = false;

    public EnquiryContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            ArrayList<SmsModel> smsList = getArguments().getParcelableArrayList("smsList");
            // Cleared before copying so that running onCreate again on the same instance does not
            // append the contacts a second time.
            contactsList.clear();
            contactsList.addAll(smsList);
            isStaff = getArguments().getBoolean("isStaff");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.enquiry_sms_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).center_title1.setText("Contacts");

        smsView = view.findViewById(R.id.sms_view);
        smsView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        smsView.setLayoutManager(linearLayoutManager);
        enquirySmsSendAdapter = new EnquirySmsSendAdapter(getContext(), contactsList);
        smsView.setAdapter(enquirySmsSendAdapter);
        enquirySmsSendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem SMS = menu.findItem(R.id.menu_sms);
        MenuItem Email = menu.findItem(R.id.menu_email);
        // Made visible on every menu preparation. The listeners are attached again each time, and
        // each call replaces the previous listener.
        SMS.setVisible(true);
        Email.setVisible(true);

        // Clicks are taken from the item's action view rather than through onOptionsItemSelected.
        SMS.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendSms();
            }
        });
        Email.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });
    }

    private void sendEmail() {
        ArrayList<String> emailIds = new ArrayList<>();
        // Skips null and empty emails. For example, contacts with emails "a@x", "" and null
        // produce a one-element array.
        for (int i = 0; i < contactsList.size(); i++) {
            if (contactsList.get(i).getEmail() != null && !contactsList.get(i).getEmail().isEmpty()) {
                emailIds.add(contactsList.get(i).getEmail());
            }
        }
        if (!emailIds.isEmpty()) {
            String[] mails = emailIds.toArray(new String[emailIds.size()]);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // Restricts the send intent to a single mail app package. If no matching activity
            // exists, startActivityForResult throws, and the catch below shows a toast instead.
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, mails);

            // The MIME type used for email messages.
            emailIntent.setType("message/rfc822");
            try {
                startActivityForResult(emailIntent, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppController.getInstance().setToast("No activity found to send mail.");
            }
        } else {
            // Reached whenever the filtered list is empty, including when contacts exist but none
            // of them has an email.
            renewalAlertPopup();
        }
    }

    private void sendSms() {
        // Created on the first contact, so it stays null only when the list is empty.
        StringBuilder bpNos = null;
        String separator = "; ";
        if (contactsList.size() > 0) {
            // Uses ", " as the separator on devices whose manufacturer matches this name (ignoring
            // case) and "; " everywhere else. For example, mobiles 111 and 222, where the second
            // contact also has mobile2 333, give "111; 222; 333".
            if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                separator = ", ";
            }
            for (int i = 0; i < contactsList.size(); i++) {
                if (i == 0) {
                    bpNos = new StringBuilder(contactsList.get(i).getMobile());
                    // The primary mobile is always added; the secondary one is added only when it
                    // is non-null and non-empty.
                    if (contactsList.get(i).getMobile2() != null && !contactsList.get(i).getMobile2().isEmpty()) {
                        bpNos.append(separator);
                        bpNos.append(contactsList.get(i).getMobile2());

                    }
                } else {
                    bpNos.append(separator);
                    bpNos.append(contactsList.get(i).getMobile());
                    if (contactsList.get(i).getMobile2() != null && !contactsList.get(i).getMobile2().isEmpty()) {
                        bpNos.append(separator);
                        bpNos.append(contactsList.get(i).getMobile2());
                    }
                }
            }
            if (bpNos != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // All numbers go into one sms: URI, so the messaging app opens with every
                // recipient already filled in.
                intent.setData(Uri.parse("sms:" + bpNos.toString()));
                try {
                    startActivityForResult(intent, 11);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppController.getInstance().setToast("Your default messaging app was not found!");
                    // Dismisses the shared progress dialog so no spinner stays on screen after the
                    // failure.
                    MyProgressDialog.dismiss();
                }
            }
        } else {
            renewalAlertPopup();
        }
    }

    /**
     * Builds a new notice on every call and stores it in a field so that onDestroyView can close
     * it.
     */
    private void renewalAlertPopup() {
        String paymentHint = "You have either not selected any enquiry or have't added any enquiry yet!";
        if (isStaff) {
            paymentHint = "You have either not selected any staff or have't added any staff yet!";
        }
        feeTemplateDialog = new TextWithSingleButtonPopup(getActivity(),
                paymentHint, new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {

            }
        });
        // Neither a touch outside the dialog nor the back key closes it.
        feeTemplateDialog.setCanceledOnTouchOutside(false);
        feeTemplateDialog.setCancelable(false);
        // Skipped when the fragment is detached or the activity is finishing, because a dialog
        // needs a live activity window.
        if (getActivity() != null && !getActivity().isFinishing()) {
            feeTemplateDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the notice so it does not outlive the fragment's view.
        if (feeTemplateDialog != null && feeTemplateDialog.isShowing()) {
            feeTemplateDialog.dismiss();
        }
    }
}
