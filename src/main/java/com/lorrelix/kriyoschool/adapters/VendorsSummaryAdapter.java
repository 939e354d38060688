/*
 * Lists vendors with a logo, a name, a phone line, and an optional email, and can act as a
 * single-choice picker. The isFromSel flag, fixed when the adapter is built, decides at holder
 * creation whether each row shows a navigation arrow or a radio button. In picker mode, binding
 * checks the radio of the row whose id matches the preselected vendor.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.VendorModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class VendorsSummaryAdapter extends RecyclerView.Adapter<VendorsSummaryAdapter.ViewHolder> {

    private ArrayList<VendorModel> mVendorsList;
    private Activity mContext;
    private boolean isFromSel;
    /**
     * The preselected vendor is matched by get_id equality, not by object identity, so a separate
     * copy with the same id still shows as selected. It is never updated here, so changing the
     * selection needs a new adapter or a new value set elsewhere.
     */
    private VendorModel selVendor;

    public VendorsSummaryAdapter(Activity context, ArrayList<VendorModel> vendorsList, boolean isFromSel, VendorModel selVendor) {
        mContext = context;
        this.mVendorsList = vendorsList;
        this.isFromSel = isFromSel;
        this.selVendor = selVendor;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vendors_summary_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VendorModel model = mVendorsList.get(position);
        if (model.getCompanyLogo() != null && !model.getCompanyLogo().isEmpty()) {
            // The logo is loaded as a 35 by 35 circle, with ic_vendors as the placeholder. A null
            // or empty logo sets ic_vendors directly, which also clears any image left from a
            // recycled row.
            AppController.getInstance().setImageCircle(model.getCompanyLogo(),R.drawable.ic_vendors, holder.imgVendorLogo,35, 35);
        } else {
            holder.imgVendorLogo.setImageResource(R.drawable.ic_vendors);
        }

        holder.txVendorName.setText(model.getCompanyName());
        // Worked case: code "44" and phone "123" display as "44 - 123". A null part is shown as
        // the text "null" by string concatenation.
        holder.txVendorMobile.setText(model.getCompanyCountryCode() + " - " + model.getCompanyPhone());

        // The email row is hidden when the email is missing and the text is cleared, so a recycled
        // row never shows another vendor's address.
        if (model.getCompanyEmail() != null && !model.getCompanyEmail().isEmpty()) {
            holder.txVendorMail.setText(model.getCompanyEmail());
            holder.layVendorEmail.setVisibility(View.VISIBLE);
        } else {
            holder.txVendorMail.setText("");
            holder.layVendorEmail.setVisibility(View.GONE);
        }

        if (isFromSel) {
            // The selection is compared on the stored vendor's id, so when selVendor is non-null
            // its get_id must be non-null.
            if (selVendor != null && selVendor.get_id().equals(model.get_id())) {
                holder.rb.setChecked(true);
            } else {
                holder.rb.setChecked(false);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mVendorsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgVendorLogo, imgArrow;
        private TextView txVendorName, txVendorMobile, txVendorMail;
        private LinearLayout layVendorEmail, rbLay;
        private RadioButton rb;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgVendorLogo = itemView.findViewById(R.id.vendor_logo);
            txVendorName = itemView.findViewById(R.id.vendor_name);
            txVendorMobile = itemView.findViewById(R.id.tx_mobile_no);
            txVendorMail = itemView.findViewById(R.id.tx_email);
            layVendorEmail = itemView.findViewById(R.id.email_lay);
            imgArrow = itemView.findViewById(R.id.right_arrow_icon);
            rbLay = itemView.findViewById(R.id.rb_lay);
            rb = itemView.findViewById(R.id.rb);

            // Arrow and radio visibility are set once per holder. This works only because
            // isFromSel does not change during the adapter's life.
            if (isFromSel) {
                imgArrow.setVisibility(View.GONE);
                rbLay.setVisibility(View.VISIBLE);
            } else {
                imgArrow.setVisibility(View.VISIBLE);
                rbLay.setVisibility(View.GONE);
            }
        }
    }

}
