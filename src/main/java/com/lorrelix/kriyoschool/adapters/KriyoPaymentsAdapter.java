/*
 * Lists a school's billing records as rows showing the package name, the payment purpose, the slot
 * count, the amount prefixed by a currency code, and the creation date. The constructor fixes the
 * currency code once from the current school's country, read through Shared: "INR" for India and
 * "USD" otherwise. The bill list is kept by reference, and the adapter redraws only when it is
 * notified.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AdminBillModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class KriyoPaymentsAdapter extends RecyclerView.Adapter<KriyoPaymentsAdapter.RecyclerViewHolders> {

    private Context mContext;
    private ArrayList<AdminBillModel> billsList = new ArrayList<>();
    private Shared sp = new Shared();
    private Userdata.Details currentUser;
    private String stCurrency;

    public KriyoPaymentsAdapter(Context context,  ArrayList<AdminBillModel> billsList){
        this.mContext=context;
        this.billsList = billsList;
        currentUser = sp.getCurrentSchool(context);
        // The school returned by Shared and its country must be non-null, or this comparison
        // throws NullPointerException.
        if(currentUser.getSchoolCountry().equals("India")){
            stCurrency = "INR";
        }else{
            stCurrency = "USD";
        }
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kriyo_payments_item_lay, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        AdminBillModel model = billsList.get(position);
        holder.txPkgName.setText(model.getPackageName());
        holder.txPayType.setText(model.getPaymentFor());
        // The singular label is used only for exactly 1, so "3" shows "3 slots". A null or
        // non-numeric slot string throws NumberFormatException.
        if(Integer.parseInt(model.getSlotsPayingFor())==1){
            holder.txSlotsVal.setText(1+ " slot");
        }else{
            holder.txSlotsVal.setText(model.getSlotsPayingFor() + " slots");
        }
        // The stored amount is shown unformatted after the code and a space, for example "INR
        // 4999".
        holder.txPayVal.setText(stCurrency+" "+model.getTotalAmount());
        // A missing creation date shows "-" instead of being parsed.
        if(model.getCreatedOn()!=null){
            holder.txPayDate.setText(formatDate(Long.parseLong(model.getCreatedOn())));
        }else{
            holder.txPayDate.setText("-");
        }
    }

    @Override
    public int getItemCount() {
        return this.billsList.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        private TextView txPkgName, txPayType, txSlotsVal, txPayVal, txPayDate;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            txPkgName = itemView.findViewById(R.id.tx_pkg_name);
            txPayType = itemView.findViewById(R.id.tx_pay_type);
            txSlotsVal = itemView.findViewById(R.id.tx_slots_val);
            txPayVal = itemView.findViewById(R.id.tx_pay_val);
            txPayDate = itemView.findViewById(R.id.tx_pay_date);
        }
    }

    private String formatDate(long timeStamp){
        // Locale.US keeps month abbreviations in English whatever the device language, while the
        // time zone is still the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return sdf.format(calendar.getTime());
    }
}
