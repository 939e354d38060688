/*
 * Lists a child's per-program fees as cards showing the list fee, the discount and the net fee
 * after the discount. The currency comes from the current school, read once from Shared when the
 * adapter is built. Tapping a card opens a PrgFeeDiscountDialog for that entry. When the dialog
 * reports an edited fee model, it replaces the list entry in place and the whole list rebinds, so
 * the caller's fee list is modified. Entries named "untagged" can't be edited and show a toast
 * instead, and cards alternate between the first two colors of a resource array.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.onTemplateChangeListener;
import com.lorrelix.kriyoschool.models.ChildDiscountModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.PrgFeeDiscountDialog;

import java.util.ArrayList;

public class ChildProgramFeeDetailsAdapter extends RecyclerView.Adapter<ChildProgramFeeDetailsAdapter.ViewHolder> {

    /**
     * Loaded from prg_fee_card_colors; onBindViewHolder reads indices 0 and 1, so the array needs
     * at least two entries.
     */
    private int[] cardColors;
    private Activity context;
    private ArrayList<ChildDiscountModel.Fee> feeDetails;
    private Shared sp;
    private Userdata.Details userDetails;
    private String stuId;

    public ChildProgramFeeDetailsAdapter(Activity context, ArrayList<ChildDiscountModel.Fee> feeDetails, String stuId) {
        this.context = context;
        this.feeDetails = feeDetails;
        cardColors = context.getResources().getIntArray(R.array.prg_fee_card_colors);
        sp = new Shared();
        userDetails = sp.getCurrentSchool(context);
        this.stuId = stuId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prg_fee_pager_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChildDiscountModel.Fee model = feeDetails.get(position);

        holder.prgName.setText(model.getProgramname());

        float discount;
        long programFee;
        String discountUnit;

        // A missing fee, discount or unit falls back to zero, a yearly suffix or a percentage
        // unit. A non-numeric fee or discount string makes Long.parseLong or Float.parseFloat
        // throw NumberFormatException.
        if (model.getActualFee() != null) {
            programFee = Long.parseLong(model.getActualFee());
        } else {
            programFee = 0;
        }
        String prgUnit ;

        // Fee units map to short suffixes, compared ignoring case: "/Year" becomes "/yr", "/Month"
        // becomes "/mo", and any other non-null value becomes "/wk".
        if (model.getFeeUnits() != null) {
            if (model.getFeeUnits().equalsIgnoreCase("/Year")) {
                prgUnit = "/yr";
            } else if (model.getFeeUnits().equalsIgnoreCase("/Month")) {
                prgUnit = "/mo";
            } else {
                prgUnit = "/wk";
            }
        }else {
            prgUnit = "/yr";
        }

        if (model.getDiscount() != null) {
            discount = Float.parseFloat(model.getDiscount());
        } else {
            discount = 0;
        }

        if (model.getDiscountUnits() != null) {
            discountUnit = model.getDiscountUnits();
        } else {
            discountUnit = "0";
        }


        holder.programFee.setText(programFee + " " + userDetails.getCurrency() + prgUnit);

        // Any unit other than "0" is labeled with the currency. Only "1" changes the net fee
        // below, so other codes leave the net fee equal to the list fee.
        if (discountUnit.equals("0")) {
            holder.discount.setText(discount + " %");
        } else {
            holder.discount.setText(discount + " " + userDetails.getCurrency());
        }

        // "0" is a percentage discount, "1" a fixed amount
        switch (discountUnit) {
            // For a percentage, the deducted amount is rounded up: fee 999 at 10 gives ceil(99.9)
            // = 100, for a net of 899.
            case "0" : {
                programFee = programFee - (long) Math.ceil((programFee * discount) / 100) ;
            }
            break;
            case "1" : {
                // For a fixed amount, the float subtraction is rounded up: fee 1000 less 12.5
                // gives ceil(987.5) = 988.
                programFee = (long) Math.ceil(programFee - discount);
            }
            break;
        }

        holder.discountedFee.setText(String.valueOf(programFee) + " " + userDetails.getCurrency() + prgUnit);

        // Even positions take the first card color and odd positions the second.
        switch (position % 2) {
            case 0:
                holder.cardView.setCardBackgroundColor(cardColors[0]);
                break;
            case 1:
                holder.cardView.setCardBackgroundColor(cardColors[1]);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return feeDetails.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView prgName, discount, discountedFee, programFee;
        private CardView cardView;
        private ImageView imgEdit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            prgName = itemView.findViewById(R.id.prg_name);
            cardView = itemView.findViewById(R.id.card);
            imgEdit = itemView.findViewById(R.id.img_edit);
            discountedFee = itemView.findViewById(R.id.net_fee_val);
            programFee = itemView.findViewById(R.id.prg_fee_val);
            discount = itemView.findViewById(R.id.discount_val);

            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {


            // getAdapterPosition is read at tap time, so the dialog gets the entry currently shown
            // in this holder rather than the one from its last bind.
            if (!feeDetails.get(getAdapterPosition()).getProgramname().equals("untagged")) {
                PrgFeeDiscountDialog prgFeeDiscountDialog = new PrgFeeDiscountDialog(context, feeDetails.get(getAdapterPosition()), getAdapterPosition(), feeDetails, stuId, new onTemplateChangeListener() {
                    @Override
                    public void SelectedTemplate(ChildDiscountModel.Fee model) {
                        // The position is read again when the dialog returns. If the row was
                        // removed in the meantime, the position is NO_POSITION and the edit is
                        // dropped.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            feeDetails.set(getAdapterPosition(), model);
                            notifyDataSetChanged();
                        }
                    }
                });
                prgFeeDiscountDialog.setCanceledOnTouchOutside(false);
                // The dialog is not shown once the activity is finishing, because its window is
                // going away.
                if (context != null && !context.isFinishing()) {
                    prgFeeDiscountDialog.show();
                }
            } else {
                AppController.getInstance().setToast("Add child to a valid program");
            }

        }
    }
}
