/*
 * Shows the recipient groups passed in the "smsList" argument and lets the user send all of their
 * contacts to an external app. onCreate copies the list into contactsList, onViewCreated binds it
 * to a RecyclerView through SMSsendAdapter, and onPrepareOptionsMenu wires the sms and email
 * action views to sendSms and sendEmail. Both senders walk every group's nested getSmsList
 * entries, build one set of recipients and start an activity. sendEmail falls back to a blocking
 * one-button popup when no address is found, while sendSms does so only when the group list itself
 * is empty; onDestroyView dismisses that popup if it is still showing.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SMSsendAdapter;
import com.lorrelix.kriyoschool.models.SMSListModel;
import com.lorrelix.kriyoschool.models.SmsModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.util.ArrayList;

public class SMSContactsFragment extends Fragment {

    private RecyclerView smsView;
    /**
     * Owned by the fragment and shared by reference with the adapter built in onViewCreated, so it
     * must be filled before the view exists, which onCreate does.
     */
    private ArrayList<SMSListModel> contactsList = new ArrayList<>();
    private SMSsendAdapter smsSendAdapter;
    private TextWithSingleButtonPopup feeTemplateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is never called for this fragment and the sms and
        // email actions stay unwired.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            ArrayList<SMSListModel> contactList = getArguments().getParcelableArrayList("smsList");
            // Clearing before addAll stops a recreated fragment from duplicating entries; once
            // arguments exist the "smsList" entry must be present, since addAll(null) throws.
            contactsList.clear();
            contactsList.addAll(contactList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.enquiry_sms_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) (getActivity())).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) (getActivity())).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) (getActivity())).hideKeyboard(getActivity());
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) (getActivity())).profilePic.setVisibility(View.GONE);
        ((MainActivity) (getActivity())).center_title1.setText("Contacts");

        smsView = view.findViewById(R.id.sms_view);
        smsView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        smsView.setLayoutManager(layoutManager);
        // The adapter keeps contactsList itself, so later changes to that list appear after a
        // notify call.
        smsSendAdapter = new SMSsendAdapter(getContext(), contactsList);
        smsView.setAdapter(smsSendAdapter);
        smsSendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_sms);
        MenuItem item1 = menu.findItem(R.id.menu_email);

        // Both items must exist in the activity's menu, because findItem returns null otherwise;
        // clicks are taken from getActionView, so each item needs an action view layout.
        item.setVisible(true);
        item1.setVisible(true);

        // The menu can be prepared many times, but setOnClickListener replaces the previous
        // listener, so handlers do not pile up.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });

        item1.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
    }

    /**
     * Collects every email that is not null and not empty from all groups, keeping duplicates. For
     * example, groups {a, ""} and {null, b} give [a, b].
     */
    private void sendEmail() {
        ArrayList<String> emailList = new ArrayList<>();
        for (int i = 0; i < contactsList.size(); i++) {
            for (int j = 0; j < contactsList.get(i).getSmsList().size(); j++) {
                if (contactsList.get(i).getSmsList().get(j).getEmail() != null &&
                        !contactsList.get(i).getSmsList().get(j).getEmail().isEmpty()) {
                    emailList.add(contactsList.get(i).getSmsList().get(j).getEmail());
                }
            }
        }

        if (!emailList.isEmpty()) {
            // toArray with a correctly sized array fills and returns that array, giving the
            // String[] form that EXTRA_EMAIL expects.
            String[] emails = emailList.toArray(new String[emailList.size()]);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Restricts the intent to one package; if that app is missing, startActivityForResult
            // throws and the catch turns the failure into a toast.
            intent.setPackage("com.google.android.gm");
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            // The mail MIME type ensures that only mail handlers match the intent.
            intent.setType("message/rfc822");
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
                AppController.getInstance().setToast("No activity found to send mail.");
            }
        } else {
            renewalAlertPopup();
        }
    }

    /**
     * Joins every mobile number from every group into a single sms: URI. For example, 111 and 222
     * give "sms:111; 222", or "sms:111, 222" with the comma separator.
     */
    private void sendSms() {
        if (contactsList.size() > 0) {
            // Recipient separator differs on Samsung devices
            String separator = Build.MANUFACTURER.equalsIgnoreCase("Samsung") ? ", " : "; ";
            // null means that no number has been added yet, so the first number goes in without a
            // leading separator.
            StringBuilder mobileNos = null;
            for (int i = 0; i < contactsList.size(); i++) {
                for (int j = 0; j < contactsList.get(i).getSmsList().size(); j++) {
                    if (mobileNos == null) {
                        mobileNos = new StringBuilder(contactsList.get(i).getSmsList().get(j).getMobile());
                    } else {
                        mobileNos.append(separator).append(contactsList.get(i).getSmsList().get(j).getMobile());
                    }
                }
            }

            // This stays null when every group's list is empty; in that case nothing starts and no
            // popup appears.
            if (mobileNos != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:" + mobileNos.toString()));
                try {
                    startActivityForResult(intent, 11);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Your default messaging app was not found!");
                    // Closes the shared progress dialog in case one is open when the launch fails.
                    MyProgressDialog.dismiss();
                }
            }
        } else {
            renewalAlertPopup();
        }
    }

    /**
     * Builds a non-cancelable popup whose button handler does nothing. It is kept in a field so
     * that onDestroyView can close it.
     */
    private void renewalAlertPopup() {
        feeTemplateDialog = new TextWithSingleButtonPopup(getActivity(), "You have either not selected any child's parent or " +
                "have't added any child yet!", new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {
            }
        });
        feeTemplateDialog.setCanceledOnTouchOutside(false);
        feeTemplateDialog.setCancelable(false);
        // Showing a dialog on a finishing or missing activity fails, so the popup is shown only
        // while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing())
            feeTemplateDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the popup together with the view stops its window from outliving the fragment's
        // view.
        if (feeTemplateDialog != null && feeTemplateDialog.isShowing()) {
            feeTemplateDialog.dismiss();
        }
    }
}
