/*
 * Lists the items inside one order row. Each name is drawn larger and in black, followed by a grey
 * " @INR" amount, and the quantity is multiplied by the bundle count. isFrom chooses whether the
 * amount comes from the item's cost or its price. setBundleQuan updates the multiplier and redraws
 * every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ViewOrderModel;

import java.util.ArrayList;

public class OrderItemsChildAdapter extends RecyclerView.Adapter<OrderItemsChildAdapter.ViewHolder>{

    private Activity mContext;
    private ArrayList<ViewOrderModel.Items> items;
    /**
     * 0 selects getCost. Any other value selects getPrice.
     */
    private int isFrom;
    /**
     * Kept as a string and parsed on every bind, so a non-integer value makes binding throw.
     */
    private String bundleQuan;

    public OrderItemsChildAdapter(Activity context, ArrayList<ViewOrderModel.Items> itemsList, int isFrom, String bundleQuan) {
        this.mContext = context;
        this.items = itemsList;
        this.isFrom = isFrom;
        this.bundleQuan= bundleQuan;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txItemName, txItemQuan;
        public ViewHolder(View itemView) {
            super(itemView);

            txItemName = itemView.findViewById(R.id.tx_item_name);
            txItemQuan = itemView.findViewById(R.id.tx_item_quantity);
        }
    }

    @NonNull
    @Override
    public OrderItemsChildAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order_item_child_lay,parent, false);
        return new OrderItemsChildAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderItemsChildAdapter.ViewHolder holder, int position) {

        ViewOrderModel.Items item = items.get(position);

        String stItemName = item.getItemName();
        // Overwritten by the branch below, so the empty default is never displayed.
        String stItemCost="";
        if(isFrom==0)
            stItemCost = " @INR "+item.getCost();
        else
            stItemCost = " @INR "+item.getPrice();

        // The name and the amount are one string. The spans below style the two ranges separately,
        // splitting at stItemName.length().
        Spannable mspan = new SpannableString(stItemName + stItemCost);

        // Example: for name "Pen" and cost " @INR 10", positions 0 to 3 are scaled to 1.2 and
        // black, and positions 3 to 11 stay at normal size in grey.
        mspan.setSpan(new RelativeSizeSpan(1.2f), 0, stItemName.length(), 0);
        mspan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, stItemName.length(), 0);
        mspan.setSpan(new RelativeSizeSpan(1.0f), stItemName.length(), stItemName.length() + stItemCost.length(), 0);
        mspan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color_grey_2)), stItemName.length(), stItemName.length() + stItemCost.length(), 0);

        holder.txItemName.setText(mspan);

        // Example: bundle "3" with item quantity "2" shows 6. Either string failing to parse as an
        // int throws.
        int totalQuan = Integer.parseInt(bundleQuan)*Integer.parseInt(item.getQuantity());
        holder.txItemQuan.setText(String.valueOf(totalQuan));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Changing the bundle count rescales every displayed quantity, hence the full notify.
     */
    public void setBundleQuan(String bundleQuan){
        this.bundleQuan = bundleQuan;
        notifyDataSetChanged();
    }
}
