/*
 * Shows the tax breakdown of one bill received as a "bill" parcel. Rows are built by hand inside a
 * LinearLayout: a header, a summary row for the whole bill, then one row per fee detail. In detail
 * rows, tax and pre-tax cells show "-" when the value is null, empty or exactly "0". The summary
 * row's tax cell is filled last, because its placeholder depends on whether any detail row showed
 * a tax or pre-tax value.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.BillingAndPayment;

public class ViewTaxesFrag extends Fragment {

    private LinearLayout taxDetailsLay;
    private BillingAndPayment billingAndPayment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // The "bill" key carries the BillingAndPayment parcel that every row is read from.
        if (bundle != null) {
            billingAndPayment = bundle.getParcelable("bill");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_taxes_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity. It is locked to portrait, its drawer is locked, its icons
        // and picture are hidden, and its title is set.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Tax Details");
        initView(view);
    }

    private void initView(View view) {
        taxDetailsLay = view.findViewById(R.id.tx_details_lay);
        // Clearing existing children keeps rows from being added twice if the view is built again.
        taxDetailsLay.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is inflated with a null parent and then added with addView.
        View headerView = inflater.inflate(R.layout.view_taxes_frag_header_item_lay, null);
        taxDetailsLay.addView(headerView);
        View firstView = inflater.inflate(R.layout.view_taxes_frag_first_item_lay, null);
        TextView firstTag = firstView.findViewById(R.id.first_tag);
        TextView firstTax = firstView.findViewById(R.id.first_tax);
        TextView firstPreTax = firstView.findViewById(R.id.first_pre_tax);
        TextView firstTotal = firstView.findViewById(R.id.first_total);
        // The summary tax cell is not set here; it waits until the loop has set isTaxAvailble.
        firstTag.setText(billingAndPayment.getFeeType());
        firstPreTax.setText(billingAndPayment.getPretaxAmount());
        firstTotal.setText(billingAndPayment.getTotalAmount());
        taxDetailsLay.addView(firstView);
        // This flag becomes true if any fee detail has a non-empty tax or pre-tax value other than
        // "0".
        boolean isTaxAvailble = false;
        for (int i = 0; i < billingAndPayment.getFeeDetails().size(); i++) {
            BillingAndPayment.FeeDetails feeDetails = billingAndPayment.getFeeDetails().get(i);
            View itemView = inflater.inflate(R.layout.view_taxes_frag_item_lay, null);
            TextView itemTag = itemView.findViewById(R.id.item_tag);
            TextView itemTax = itemView.findViewById(R.id.item_tax);
            TextView itemPreTax = itemView.findViewById(R.id.item_pre_tax);
            TextView itemTotal = itemView.findViewById(R.id.item_total);
            itemTag.setText(feeDetails.getFeeTag());
            // Only the exact string "0" counts as zero, so a value like "0.00" is still shown and
            // still sets the flag.
            if (feeDetails.getFeeTagTax() != null && !feeDetails.getFeeTagTax().isEmpty() && !feeDetails.getFeeTagTax().equals("0")) {
                itemTax.setText(feeDetails.getFeeTagTax());
                isTaxAvailble = true;
            } else {
                itemTax.setText("-");
            }
            if (feeDetails.getFeeTagPreTaxAmount() != null && !feeDetails.getFeeTagPreTaxAmount().isEmpty() && !feeDetails.getFeeTagPreTaxAmount().equals("0")) {
                itemPreTax.setText(feeDetails.getFeeTagPreTaxAmount());
                isTaxAvailble = true;
            } else {
                itemPreTax.setText("-");
            }
            // The detail total is shown as given, with no "-" fallback.
            itemTotal.setText(feeDetails.getFeeTag_amount());
            taxDetailsLay.addView(itemView);
        }
        // The bill's own tax is shown whenever it is set and not "0"; only the blank placeholder
        // differs. Example: a detail row has tax "18" and the bill tax is "0", so the summary cell
        // is left empty. If no detail had values and the bill tax were empty, the cell would show
        // "-".
        if (isTaxAvailble) {
            if (billingAndPayment.getTax() != null && !billingAndPayment.getTax().isEmpty() && !billingAndPayment.getTax().equals("0")) {
                firstTax.setText(billingAndPayment.getTax());
            } else {
                firstTax.setText("");
            }
        } else {
            if (billingAndPayment.getTax() != null && !billingAndPayment.getTax().isEmpty() && !billingAndPayment.getTax().equals("0")) {
                firstTax.setText(billingAndPayment.getTax());
            } else {
                firstTax.setText("-");
            }
        }
    }
}
