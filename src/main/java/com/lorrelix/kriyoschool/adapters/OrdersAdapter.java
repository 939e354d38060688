/*
 * Binds customer orders into rows showing the company logo, name, phone and email, the order id,
 * the amount and a colored status badge. A non-empty logo URL is loaded as a circular image
 * through AppController. Otherwise a placeholder drawable is used. The amount is formatted by the
 * hosting activity, so the adapter needs that activity to be a MainActivity.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.OrderModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.MyViewHolder> {

    private ArrayList<OrderModel> ordersList;
    /**
     * Cast to MainActivity when formatting amounts, so passing any other Activity fails with
     * ClassCastException during binding.
     */
    private Activity mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView txCompanyNameVal,txMobileVal, txMailVal;
        private ImageView imgCompanyLogo;
        private TextView txOrderId, txCostVal, txOrderStatus;
        public MyViewHolder(View itemView) {
            super(itemView);
            txCompanyNameVal = itemView.findViewById(R.id.tx_company_name_val);
            txMobileVal = itemView.findViewById(R.id.tx_mobile_no);
            txMailVal = itemView.findViewById(R.id.tx_email);
            imgCompanyLogo = itemView.findViewById(R.id.company_logo);
            txOrderId = itemView.findViewById(R.id.tx_order_id);
            txCostVal = itemView.findViewById(R.id.tx_cost_val);
            txOrderStatus = itemView.findViewById(R.id.tx_status);
        }
    }

    public OrdersAdapter(Activity context, ArrayList<OrderModel> ordersList) {
        this.mContext = context;
        this.ordersList = ordersList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_orders_item_lay,parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        OrderModel order = ordersList.get(position);
        // Both null and empty logo strings fall back to the vendor placeholder. Only a non-empty
        // value is handed to setImageCircle with a 35 by 35 size.
        if(order.getCompanyLogo() != null && !order.getCompanyLogo().isEmpty()){
            AppController.getInstance().setImageCircle(order.getCompanyLogo(), R.drawable.ic_vendors, holder.imgCompanyLogo, 35,35);
        }else{
            holder.imgCompanyLogo.setImageResource(R.drawable.ic_vendors);
        }
        holder.txCompanyNameVal.setText(order.getCompanyName());
        holder.txMobileVal.setText(order.getCompanyCountryCode()+" - "+order.getCompanyPhone());
        // A missing email is shown as "-" so the row never displays an empty field.
        if(order.getCompanyEmail() != null && !order.getCompanyEmail().isEmpty()){
            holder.txMailVal.setText(order.getCompanyEmail());
        }else{
            holder.txMailVal.setText("-");
        }
        // Target width for the displayed order id.
        int charNumber = 6;
        try {
            // Numeric ids are zero-padded on the left, for example "42" becomes "000042". Ids
            // already six or more digits long are printed unchanged.
            String stOrderId = String.format("%06d", Long.parseLong(order.getOrderNumber()));
            holder.txOrderId.setText("#id " + stOrderId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            String stOrderId;
            stOrderId = order.getOrderNumber();
            // Non-numeric ids are padded with zeros on the right up to six characters, for example
            // "AB12" becomes "AB1200".
            for(int i=order.getOrderNumber().length();i<charNumber ;i++){
                stOrderId = stOrderId+"0";
            }
            holder.txOrderId.setText("#id "+ stOrderId);
        }

        // Formatting of the amount is delegated to MainActivity.getFormatedNumber. Only the "INR "
        // prefix is added here.
        holder.txCostVal.setText("INR "+((MainActivity)mContext).getFormatedNumber(order.getAmountToPay()));
        holder.txOrderStatus.setText(order.getOrderStatus());
        // Only the five listed statuses set colors. Any other status sets neither tint nor text
        // color, so the badge keeps its layout defaults or the colors left by a reused row.
        switch (order.getOrderStatus()){
            case "Created":
                holder.txOrderStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.created_color)));
                holder.txOrderStatus.setTextColor(mContext.getResources().getColor(R.color.created_text_color));
                break;
            case "Paid":
                holder.txOrderStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.paid_color)));
                holder.txOrderStatus.setTextColor(mContext.getResources().getColor(R.color.paid_text_color));
                break;
            case "Fulfilled":
                holder.txOrderStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.fullfilled_color)));
                holder.txOrderStatus.setTextColor(mContext.getResources().getColor(R.color.fullfilled_text_color));
                break;
            case "Confirmed":
                holder.txOrderStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.confirmed_color)));
                holder.txOrderStatus.setTextColor(mContext.getResources().getColor(R.color.confirmed_text_color));
                break;
            case "Delivered":
                holder.txOrderStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.others_color)));
                holder.txOrderStatus.setTextColor(mContext.getResources().getColor(R.color.others_text_color));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }
}
