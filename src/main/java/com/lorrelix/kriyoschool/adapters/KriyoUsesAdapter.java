/*
 * Shows a list of text lines, each split at the first "- " so the lead-in before it is drawn bold
 * in one colour and the rest in a plain grey style. The caller supplies the strings and a Context
 * used to resolve the colours. Each row inflates one layout holding a single text view, and
 * binding rebuilds the styled text from the string every time.
 */
package com.lorrelix.kriyoschool.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class KriyoUsesAdapter extends RecyclerView.Adapter<KriyoUsesAdapter.RecyclerViewHolders> {

    private Context mContext;
    private ArrayList<String> usesList;

    public KriyoUsesAdapter(Context mContext, ArrayList<String> usesList) {
        this.mContext = mContext;
        this.usesList = usesList;
    }

    @NonNull
    @Override
    public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kriyo_uses_item_lay, parent, false);
        return new RecyclerViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolders holder, @SuppressLint("RecyclerView") final int position) {
        String usesStr = usesList.get(position);
        SpannableString ss = new SpannableString(usesStr);

        // indexOf finds only the first "- ", so any later hyphens stay in the grey part. Example:
        // "Reading - builds focus" gives 8, so indices 0 to 8 ("Reading -") get the pink bold
        // spans and index 9 onward (" builds focus") gets grey normal.
        int hiphenPos = usesStr.indexOf("- ");

        ForegroundColorSpan fcsKriyoColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_pink_color));
        ss.setSpan(fcsKriyoColor, 0, hiphenPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        ss.setSpan(bss, 0, hiphenPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color_grey_2));
        // The second pair of spans starts exactly where the first pair ends, so each character
        // gets one colour and one style.
        ss.setSpan(fcs, hiphenPos + 1, usesStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
        ss.setSpan(styleSpan, hiphenPos + 1, usesStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.txView.setText(ss, TextView.BufferType.SPANNABLE);

    }

    @Override
    public int getItemCount() {
        return usesList.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        private TextView txView;

        public RecyclerViewHolders(@NonNull View itemView) {
            super(itemView);
            txView = itemView.findViewById(R.id.txView);
        }
    }
}
