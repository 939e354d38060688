/*
 * Renders plan offers as selectable cards and computes each card's final price from the package
 * price and a promo string whose first character chooses the rule. The selected offer, held in
 * selPromo and replaced through setSelectedOffer, gets a pink stroke, pink headings, a checked
 * radio button and a highlighted description. Every other card is reset to black, so recycled
 * holders lose the selected look. A tap on the details link calls goToViewPackages, and any other
 * tap on the card calls selectedOffer. Binding also writes the computed price back into the model
 * through setPrimePrice.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.PromoModel;
import com.lorrelix.kriyoschool.views.ShimmerTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class KriyoPlansAdapter extends RecyclerView.Adapter<KriyoPlansAdapter.RecyclerViewHolders> {

    private Context context;
    private ArrayList<PromoModel> promoModels;
    private String stCurrency;
    /**
     * The selection is compared to items by _id; null means no card is selected.
     */
    private PromoModel selPromo;
    private SelectItemListener listener;

    public KriyoPlansAdapter(Context context, ArrayList<PromoModel> promoModels, SelectItemListener listener, PromoModel selPromo, String currency){
        this.context = context;
        this.promoModels = promoModels;
        this.stCurrency = currency;
        this.selPromo = selPromo;
        this.listener = listener;

    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kriyo_plans_lay, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        PromoModel model = promoModels.get(position);
        // Label colors come from the model as strings and are parsed by Color.parseColor, which
        // throws IllegalArgumentException for unknown formats. The label is cleared when hidden so
        // a recycled card does not keep old text.
        if(model.getLabelText()!=null && !model.getLabelText().isEmpty()){
            holder.txPromoSuggestion.setText(model.getLabelText());
            holder.txPromoSuggestion.setTextColor(Color.parseColor(model.getLabelTextColor()));
            holder.txPromoSuggestion.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(model.getLabelBGColor())));
            holder.txPromoSuggestion.setVisibility(View.VISIBLE);
        }else{
            holder.txPromoSuggestion.setText("");
            holder.txPromoSuggestion.setVisibility(View.GONE);
        }

        holder.txPkgName.setText(model.getPackageName());
        // Only the exact name "Kriyo Pro" shows "60+ features"; every other name shows "40+
        // features".
        if (model.getPackageName().equals("Kriyo Pro")) {
            holder.txFeaturesNo.setText("60+ features");
        } else {
            holder.txFeaturesNo.setText("40+ features");
        }
        // The duration must be an integer string, or parseInt throws; 1 gives "- 1 month" and 6
        // gives "- 6 months".
        if (Integer.parseInt(model.getDuration())==1) {
            holder.txDuration.setText("- 1 month");
        } else {
            holder.txDuration.setText("- " + model.getDuration() + " months");
        }

        // The package price must parse as a double. The strike-through set here is applied again
        // below when a discount is shown.
        double originalPrice = Double.parseDouble(model.getPackagePrice());
        holder.txStrickedPrice.setText(stCurrency+round(originalPrice));
        holder.txStrickedPrice.setPaintFlags(holder.txStrickedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        double discountRate;
        double finalPrice=0.0;
        String str = null;
        // A promo value is one operator character followed by a number, for example "%20" or
        // "*0.8". The number is parsed before the switch so every rule can use it; an empty or
        // operator-only value throws.
        String saveData = model.getPromoValue().substring(1, model.getPromoValue().length());
        discountRate = Double.valueOf(saveData);
        // With a price of 1000: "%20" gives 800 and "Save  20%"; "-150" gives 850 and "Save 150"
        // followed by the currency; "+100" gives 1100 with no save text; "*0.8" gives 800 and
        // "Save  20%", since (1 - 0.8) * 100 is 20. Any other first character leaves finalPrice at
        // 0.0 and str at null.
        switch (model.getPromoValue().charAt(0)){
            case '%':
                finalPrice = originalPrice - (originalPrice*discountRate)/100;
                str = "Save  "+saveData+"%";
                break;
            case '-':
                finalPrice = originalPrice-discountRate;
                str = "Save "+saveData+stCurrency;
                break;
            case '+':
                finalPrice = originalPrice+discountRate;
                break;
            case '*':
                double percentage = (1.0-discountRate)*100;
                str = "Save  "+String.valueOf(Math.round(percentage))+"%";
                finalPrice = originalPrice*discountRate;
                break;
        }

        // The currency is prepended with no space, and round keeps at most one decimal digit.
        holder.txStandPrice.setText(stCurrency+round(finalPrice));
        // The model receives the display string with the currency included, not a number.
        model.setPrimePrice(stCurrency+round(finalPrice));

        // The struck original price and the save badge appear only when the final price is lower,
        // so "+" promos show only the final price. Inside this branch a null str, left by an
        // unrecognized operator, keeps the badge hidden.
        if(finalPrice<originalPrice){
            holder.txStrickedPrice.setText(stCurrency+round(originalPrice));
            holder.txStrickedPrice.setPaintFlags(holder.txStrickedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txStrickedPrice.setVisibility(View.VISIBLE);
            if(str!=null) {
                holder.txPromoSave.setText(str);
                holder.txPromoSave.setVisibility(View.VISIBLE);
            }else{
                holder.txPromoSave.setText("");
                holder.txPromoSave.setVisibility(View.GONE);
            }
        }else{
            holder.txStrickedPrice.setVisibility(View.GONE);
            holder.txPromoSave.setText("");
            holder.txPromoSave.setVisibility(View.GONE);
        }

        // Each styling path sets the colors, stroke, radio state and description explicitly,
        // because a recycled holder may still carry the selected styling.
        if(selPromo!=null) {
            if (selPromo.get_id().equals(model.get_id())) {
                holder.txFeaturesNo.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.home_pink_color)));
                holder.materialCardView.setStrokeColor(ColorStateList.valueOf(context.getResources().getColor(R.color.dilute_pink_color)));
                holder.materialCardView.setStrokeWidth((int) convertDpToPx(1.5f));
                holder.txPkgName.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.home_pink_color)));
                holder.txDuration.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.home_pink_color)));
                holder.rdSel.setChecked(true);
                if (model.getLongDescription() != null && !model.getLongDescription().isEmpty()) {
                    // When the long description appears inside the short one, that part turns pink
                    // and the rest stays black. For short "Get 2 months free today" and long "2
                    // months free", start is 4 and end is 17, so characters 0–4 are black, 4–17
                    // pink and 17–23 black.
                    if (model.getShortDescription().contains(model.getLongDescription())) {
                        int startCursorPos = model.getShortDescription().indexOf(model.getLongDescription());
                        int endCursorPos = startCursorPos + model.getLongDescription().length();
                        int checkEnd = endCursorPos - 1;
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
                        ForegroundColorSpan boldColor = new ForegroundColorSpan(context.getResources().getColor(R.color.home_pink_color));
                        final SpannableString sb = new SpannableString(model.getShortDescription());
                        if(startCursorPos!=0) {
                            // Text before the highlighted part stays black
                            sb.setSpan(foregroundColorSpan, 0, startCursorPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Highlight the long description inside the short one
                        sb.setSpan(boldColor, startCursorPos, endCursorPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // checkEnd < length - 1 is equivalent to endCursorPos < length, so the
                        // trailing black span is added only when text follows the match.
                        if (checkEnd<(model.getShortDescription().length()-1)) {
                            sb.setSpan(foregroundColorSpan, endCursorPos, model.getShortDescription().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        //set in text view description
                        holder.txShortDescr.setText(sb);
                    } else {
                        holder.txShortDescr.setTextColor(context.getResources().getColor(R.color.black));
                        holder.txShortDescr.setText(model.getShortDescription());
                    }
                } else {
                    holder.txShortDescr.setTextColor(context.getResources().getColor(R.color.black));
                    holder.txShortDescr.setText(model.getShortDescription());
                }
            } else {
                holder.txFeaturesNo.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
                // Zeroing the stroke width and color removes the outline a recycled card may have
                // had while selected.
                holder.materialCardView.setStrokeWidth(0);
                holder.materialCardView.setStrokeColor(0);
                holder.txPkgName.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
                holder.txDuration.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
                holder.rdSel.setChecked(false);
                holder.txShortDescr.setTextColor(context.getResources().getColor(R.color.black));
                holder.txShortDescr.setText(model.getShortDescription());
            }
        }else{
            holder.txFeaturesNo.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
            holder.materialCardView.setStrokeWidth(0);
            holder.materialCardView.setStrokeColor(0);
            holder.txPkgName.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
            holder.txDuration.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
            holder.rdSel.setChecked(false);
            holder.txShortDescr.setTextColor(context.getResources().getColor(R.color.black));
            holder.txShortDescr.setText(model.getShortDescription());
        }
    }

    @Override
    public int getItemCount() {
        return this.promoModels.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txPkgName, txPromoSuggestion;
        private TextView txDuration, txStrickedPrice, txStandPrice, txShortDescr, txFeaturesNo, txViewDt;
        private ShimmerTextView txPromoSave;
        private RadioButton rdSel;
        private MaterialCardView materialCardView;


        public RecyclerViewHolders(View itemView) {
            super(itemView);
            txPromoSuggestion = itemView.findViewById(R.id.is_promo_suggest_text);
            txPkgName = itemView.findViewById(R.id.tx_pkg_name);
            txDuration = itemView.findViewById(R.id.tx_duration);
            txStrickedPrice = itemView.findViewById(R.id.tx_price_per_slot_val_striked);
            txStandPrice = itemView.findViewById(R.id.tx_price_per_slot_final_val);
            txPromoSave = itemView.findViewById(R.id.is_save_text);
            txShortDescr = itemView.findViewById(R.id.offer_description);
            txFeaturesNo = itemView.findViewById(R.id.tx_features_no);
            txViewDt = itemView.findViewById(R.id.tx_view_dt);
            rdSel = itemView.findViewById(R.id.rb_sel);
            materialCardView = itemView.findViewById(R.id.material_card_view);

            txViewDt.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.tx_view_dt){
                // The position is read at click time, so it refers to the item currently bound to
                // this holder.
                listener.goToViewPackages(promoModels.get(getBindingAdapterPosition()));
            }else {
                listener.selectedOffer(promoModels.get(getBindingAdapterPosition()));
            }
        }
    }

    /**
     * Every card is rebound, because the old and the new selection can be anywhere in the list.
     */
    public void setSelectedOffer(PromoModel promoModel){
        this.selPromo = promoModel;
        notifyDataSetChanged();
    }

    /**
     * Formats with at most one decimal digit, drops trailing zeros and forces '.' as the separator
     * whatever the locale: 833.333 gives "833.3" and 800.0 gives "800".
     */
    private String round(double value) {
        DecimalFormat df = new DecimalFormat("#.#");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(value);
    }

    /**
     * Multiplies by the screen density, so 1.5 dp at density 2.0 gives 3.0 px, which the caller's
     * int cast truncates to 3.
     */
    private float convertDpToPx(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Implemented by the host to react to card taps; the adapter changes the highlighted card only
     * when setSelectedOffer is called.
     */
    public interface SelectItemListener{
        void selectedOffer(PromoModel promo);
        void goToViewPackages(PromoModel promo);
    }
}
