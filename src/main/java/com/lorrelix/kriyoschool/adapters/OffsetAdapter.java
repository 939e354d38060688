/*
 * Renders OffsetModel entries as currency_item rows in an ArrayAdapter-backed list. The row whose
 * text equals the selected string gets the primary background with white text. Every other row is
 * white with ash text. setSeltedItem changes the selection and redraws, so the old highlight is
 * cleared.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.OffsetModel;

import java.util.List;

public class OffsetAdapter extends ArrayAdapter<OffsetModel> {

    public OffsetAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public OffsetAdapter(Context context, int resource,  List<OffsetModel> items, String selItem) {
        super(context, resource, items);
        this.selItem = selItem;
    }

    /**
     * Compared against each item's text with equals. It stays null with the two-argument
     * constructor, and then no row is highlighted.
     */
    private String selItem;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused as is. Its colors are always reset below for non-null items,
        // so an old highlight does not carry over.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.currency_item, null);

        OffsetModel offsetModel = getItem(position);

        TextView textViewCountry = (TextView) convertView.findViewById(R.id.textView_countryName);
        LinearLayout card=convertView.findViewById(R.id.card);

        // For a null item nothing is set, so a recycled view keeps the text and colors of the row
        // it showed before.
        if (offsetModel != null)
        {
            textViewCountry.setText(offsetModel.getText());
            if(selItem != null){
                if(selItem.equals(offsetModel.getText())){
                    card.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                    textViewCountry.setTextColor(getContext().getResources().getColor(R.color.white));
                }else{
                    card.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    textViewCountry.setTextColor(getContext().getResources().getColor(R.color.ash));
                }
            }else{
                card.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                textViewCountry.setTextColor(getContext().getResources().getColor(R.color.ash));
            }
        }

        return convertView;
    }

    /**
     * Stores the new selection text and notifies the adapter so all rows re-evaluate their
     * highlight.
     */
    public void setSeltedItem(String selectedoffset){
        this.selItem = selectedoffset;
        notifyDataSetChanged();
    }
}
