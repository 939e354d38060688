/*
 * Renders a table made of one header row followed by one row per HomepageDetailsModel, each
 * showing a program name and two counts. getItemViewType marks position 0 as the header and every
 * other position as an item, and onCreateViewHolder inflates the matching layout. onBindViewHolder
 * shifts positions by one to index the list. The header is not bound per position; its column
 * labels are set once, in the header holder's constructor, from the title passed in.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.HomepageDetailsModel;

import java.util.ArrayList;

public class HomePageDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private ArrayList<HomepageDetailsModel> list;
    private ArrayList<HomepageDetailsModel> itemList = new ArrayList<>();
    private String title;
    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder; the two values
     * must stay distinct.
     */
    private int HEADER = 0;
    private int ITEM = 1;

    public HomePageDetailsAdapter(Activity context, ArrayList<HomepageDetailsModel> list,String title) {
        this.context = context;
        this.list = list;
        this.title = title;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        if(viewType==HEADER){
            View view=inflater.inflate(R.layout.home_details_header_item,parent,false);
            return new HeaderViewHolder(view);
        }else{
            View view=inflater.inflate(R.layout.home_details_item_lay,parent,false);
            return new ItemViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            // Position 0 is the header, so row positions run one ahead of list indices. With 3
            // models there are 4 rows, and position 2 binds list.get(1).
            HomepageDetailsModel homepageDetailsModel = list.get(position -1);
            ItemViewHolder itemViewHolder=(ItemViewHolder)holder;
            itemViewHolder.prgName.setText(homepageDetailsModel.getPrgName());
            itemViewHolder.txCount1.setText(String.valueOf(homepageDetailsModel.getCount1()));
            itemViewHolder.txCount2.setText(String.valueOf(homepageDetailsModel.getCount2()));
        }
    }


    @Override
    public int getItemCount() {
        // The extra 1 is the header row, so an empty list still shows the header on its own.
        return list.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        } else return ITEM;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView header1,header2,header3;

        public HeaderViewHolder(View v)
        {

            super(v);
            header1 = (TextView)v.findViewById(R.id.header1);
            header2 = (TextView)v.findViewById(R.id.header2);
            header3 = (TextView)v.findViewById(R.id.header3);

            // Only the exact title "From Parents" relabels the second and third columns as
            // "Unanswered" and "Requests". Any other title, or null, keeps the labels from the
            // layout.
            if((title!=null) && (title.equals("From Parents"))){
                header2.setText("Unanswered");
                header3.setText("Requests");
            }

        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView prgName,txCount1,txCount2;


        public ItemViewHolder(View v) {

            super(v);
            prgName = (TextView)v.findViewById(R.id.program_name);
            txCount1 = (TextView)v.findViewById(R.id.tx_count1);
            txCount2 = (TextView)v.findViewById(R.id.tx_count2);

        }

    }
}
