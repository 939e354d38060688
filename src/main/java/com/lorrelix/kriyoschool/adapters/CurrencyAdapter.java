package com.lorrelix.kriyoschool.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrelix.kriyoschool.R;

/**
 * Renders currency strings from the currency_item layout. The entry equal to the selected item
 * gets the primary color with white text, and every other entry is drawn on white with ash text.
 * setSeltedItem moves the highlight and redraws the list.
 */
public class CurrencyAdapter extends ArrayAdapter<String> {

    private String selItem;

    /**
     * This form leaves selItem null, so no row is highlighted until setSeltedItem is called.
     */
    public CurrencyAdapter(Context context, int resource) {
        super(context,resource);
    }

    public CurrencyAdapter(Context context, int resource, String[] items, String selItem) {
        super(context,resource,items);
        this.selItem = selItem;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycled views are reused as they are, and every branch below resets both colors so no
        // highlight carries over from a previous row.
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.currency_item, null);
        }

        String item = getItem(position);
        if (item != null){

            TextView name = (TextView)convertView.findViewById(R.id.textView_countryName);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.card);

            name.setText(item);

            // A null or empty selection leaves every row unhighlighted.
            if (selItem != null && !selItem.equals("")) {
                if (selItem.equals(item)) {
                    linearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                    name.setTextColor(getContext().getResources().getColor(R.color.white));
                } else {
                    linearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    name.setTextColor(getContext().getResources().getColor(R.color.ash));
                }
            } else {
                linearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                name.setTextColor(getContext().getResources().getColor(R.color.ash));
            }

        }
        return convertView;
    }
    /**
     * Passing null or an empty string clears the highlight.
     */
    public void setSeltedItem(String selectedoffset) {
        this.selItem=selectedoffset;
        notifyDataSetChanged();
    }
}
