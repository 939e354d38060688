/*
 * Supplies city suggestions for an auto-complete field by finding the typed text inside city
 * names, limited to cities whose country code equals the selected code. A full copy of the list is
 * kept in tempItems at construction, and the filter searches that copy. publishResults refills the
 * list passed to the superclass, which getView reads through items. setData changes the country
 * code that the next filtering pass uses.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.SuggestCitiesModel;

import java.util.ArrayList;
import java.util.List;

public class SuggestCitiesAdapter extends ArrayAdapter<SuggestCitiesModel> {
    private Context context;
    List<SuggestCitiesModel> tempItems, suggestions;
    List<SuggestCitiesModel> items;
    private String stSelCCCode;

    public SuggestCitiesAdapter(Context context, int resource, int textViewResourceId, List<SuggestCitiesModel> objects, String selCCCode) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.tempItems = new ArrayList<SuggestCitiesModel>(items);
        this.suggestions = new ArrayList<SuggestCitiesModel>();
        this.stSelCCCode = selCCCode;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.suggest_city_item_lay, parent, false);
        }
        SuggestCitiesModel people = items.get(position);
        TextView lblName = (TextView) v.findViewById(R.id.tx_city_name);
        TextView lblState = (TextView) v.findViewById(R.id.tx_state_name);
        lblName.setText(people.getCityName());
        lblState.setText(people.getStateName());
        return v;
    }

    @Override
    public Filter getFilter() {
        return cityFilter;
    }

    /**
     * convertResultToString puts the city name, not the model's toString, into the field when a
     * suggestion is picked.
     */
    Filter cityFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((SuggestCitiesModel) resultValue).getCityName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread. Matching ignores case and finds a substring, so "pur"
            // matches "Nagpur" when its code equals stSelCCCode. A null constraint gives empty
            // results.
            if (constraint != null) {
                ArrayList<SuggestCitiesModel> suggestTempList = new ArrayList<>();
                for (SuggestCitiesModel citiesModel : tempItems) {
                    if (stSelCCCode.equals(citiesModel.getcCode())) {
                        if (citiesModel.getCityName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestTempList.add(citiesModel);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestTempList;
                filterResults.count = suggestTempList.size();
                return filterResults;
            } else {
                return new Filter.FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            // Empty results, including the null-constraint case, refill the list from the whole of
            // tempItems.
            if (results != null && results.count > 0) {
                addAll((ArrayList<SuggestCitiesModel>) results.values);
            } else {
                addAll(tempItems);
            }
            notifyDataSetChanged();
        }
    };

    public void setData(String selCCCode) {
        this.stSelCCCode = selCCCode;
    }
}
