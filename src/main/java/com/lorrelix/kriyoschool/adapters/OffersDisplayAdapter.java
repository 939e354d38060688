/*
 * Shows promotional offers as RecyclerView rows, each with a name, a description, a yearly price
 * and a banner. The constructor parses the base price once, and each bind adjusts it by the
 * offer's promo value. When a promo value exists, the base price is also shown struck through. The
 * selected offer is matched by id. Its radio button is checked and part of its description may be
 * highlighted. setSelectedOffer swaps the selection and asks the list to redraw, so the
 * highlighting follows the new choice.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.PromoModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class OffersDisplayAdapter extends RecyclerView.Adapter<OffersDisplayAdapter.MyViewHolder>{

    private Context context;
    private ArrayList<PromoModel> promoModels;
    private PromoModel selPromo;
    /**
     * Base price per year, shared by every row. Each row's displayed price is derived from this
     * single value.
     */
    private double currentPrice=0;
    private String stCurrency;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView mPromoName, mShortDescription, txFinalPPS, txStrikedPPS;
        private RadioButton radioButton;
        private ImageView bestBannerView;
        public MyViewHolder(View itemView) {
            super(itemView);
            mPromoName = itemView.findViewById(R.id.offer_name);
            radioButton = itemView.findViewById(R.id.offer_select_radio_btn);
            mShortDescription = itemView.findViewById(R.id.offer_description);
            txFinalPPS = itemView.findViewById(R.id.tx_price_per_slot_final_val);
            txStrikedPPS = itemView.findViewById(R.id.tx_price_per_slot_val_striked);
            bestBannerView=itemView.findViewById(R.id.img_banner);

            radioButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public OffersDisplayAdapter(Context context, ArrayList<PromoModel> promoModels, PromoModel selPromo, String stcurrentPrice, String stCurrency) {
        this.context = context;
        this.promoModels = promoModels;
        this.selPromo = selPromo;
        // Parsed immediately, so a non-numeric price string makes the constructor throw instead of
        // failing later during binding.
        this.currentPrice = Double.parseDouble(stcurrentPrice);
        this.stCurrency = stCurrency;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item_lay,parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        PromoModel mPromo = promoModels.get(position);
        holder.mPromoName.setText(mPromo.getPromoName());
        // Rows are compared by get_id rather than by object reference, so a selection taken from a
        // different list instance still matches.
        if(selPromo!=null){
            if(selPromo.get_id().equals(mPromo.get_id())){
                holder.radioButton.setChecked(true);

                // Highlighting happens only for the selected row, and only when the long
                // description is non-empty and appears inside the short description.
                if(mPromo.getLongDescription()!=null && !mPromo.getLongDescription().isEmpty()) {
                    if (mPromo.getShortDescription().contains(mPromo.getLongDescription())) {

                        // Example: short "Save 20% today" with long "20%" gives start 5 and end 8.
                        // Characters 5 to 7 turn pink, the prefix 0 to 4 is black, and the suffix
                        // 8 to 14 is black.
                        int start = mPromo.getShortDescription().indexOf(mPromo.getLongDescription());
                        int end = start + mPromo.getLongDescription().length();
                        int endPos = end-1;

                        ForegroundColorSpan fcsBlack = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
                        ForegroundColorSpan fcsRed = new ForegroundColorSpan(context.getResources().getColor(R.color.home_pink_color));
                        Spannable spannableText = new SpannableString(mPromo.getShortDescription());

                        // A match at index 0 has no prefix, so the black span would be empty and
                        // is skipped.
                        if( start != 0) {
                            spannableText.setSpan(fcsBlack, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        spannableText.setSpan(fcsRed, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The check endPos < length-1 is the same as end < length, so the black
                        // suffix is added only when text follows the match.
                        if(endPos < mPromo.getShortDescription().length()-1) {
                            spannableText.setSpan(fcsBlack, end, mPromo.getShortDescription().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.mShortDescription.setText(spannableText);
                    }else{
                        // Holders are reused, so every non-highlighted branch sets plain black
                        // text explicitly. This replaces any spanned text left from an earlier
                        // bind.
                        holder.mShortDescription.setTextColor(context.getResources().getColor(R.color.black));
                        holder.mShortDescription.setText(mPromo.getShortDescription());
                    }
                }else{
                    holder.mShortDescription.setTextColor(context.getResources().getColor(R.color.black));
                    holder.mShortDescription.setText(mPromo.getShortDescription());
                }

            }else{
                holder.radioButton.setChecked(false);
                holder.mShortDescription.setTextColor(context.getResources().getColor(R.color.black));
                holder.mShortDescription.setText(mPromo.getShortDescription());
            }
        }else{
            holder.radioButton.setChecked(false);
            holder.mShortDescription.setTextColor(context.getResources().getColor(R.color.black));
            holder.mShortDescription.setText(mPromo.getShortDescription());
        }
        double displayPrice;
        // The promo value is one operator character followed by a number. Example with base 500:
        // "+50" gives 550, "-50" gives 450, "*0.9" gives 450 and "%10" gives 500 - 50 = 450. Any
        // other leading character yields 0. A remainder that is not a number makes parseDouble
        // throw.
        if(mPromo.getPromoValue() != null){
            double promoVal = Double.parseDouble(mPromo.getPromoValue().substring(1,mPromo.getPromoValue().length()));
            switch (mPromo.getPromoValue().charAt(0)) {
                case '+':
                    displayPrice = currentPrice + promoVal;
                    break;
                case '-':
                    displayPrice = currentPrice - promoVal;
                    break;
                case '*':
                    displayPrice = currentPrice * promoVal;
                    break;
                case '%':
                    promoVal = (currentPrice * promoVal)/100;
                    displayPrice = currentPrice - promoVal;
                    break;
                default:
                    displayPrice = 0;
            }
            // The original price is shown only when a promo applies. With no promo value, the
            // struck-through view is hidden instead.
            holder.txStrikedPPS.setText(stCurrency+round(currentPrice));
            holder.txStrikedPPS.setPaintFlags(holder.txStrikedPPS.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txStrikedPPS.setVisibility(View.VISIBLE);
        }else{
            displayPrice = currentPrice;
            holder.txStrikedPPS.setVisibility(View.GONE);
        }
        holder.txFinalPPS.setText(stCurrency+round(displayPrice)+" / year");
        // Offers longer than 12 (compared with >) show the banner. A duration that is not an
        // integer makes parseInt throw during binding.
        if(Integer.parseInt(mPromo.getDuration()) > 12){
            holder.bestBannerView.setVisibility(View.VISIBLE);
        }else{
            holder.bestBannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return promoModels.size();
    }

    /**
     * Replaces the selection and triggers a full redraw, so the previously checked row gets
     * unchecked.
     */
    public void setSelectedOffer(PromoModel promoModel){
        this.selPromo = promoModel;
        notifyDataSetChanged();
    }

    /**
     * Formats with at most one decimal and drops a trailing zero: 450.0 becomes "450" and 12.34
     * becomes "12.3". The separator is forced to '.' whatever the device locale.
     */
    private String round(double value) {

        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        DecimalFormatSymbols symbol = new DecimalFormatSymbols();
        symbol.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbol);
        return decimalFormat.format(value);
    }
}
