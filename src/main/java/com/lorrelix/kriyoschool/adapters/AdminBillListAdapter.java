/*
 * Lists billing records under one header row. Position 0 is the header, and each later position
 * shows the bill at position minus one, so the count is the bill count plus one. Bill rows show
 * slots, package, amount and creation date, with all four texts green when paid and red otherwise.
 * The header labels the amount column INR or USD, using the current school read once in the
 * constructor.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AdminBillModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdminBillListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AdminBillModel> adminBillsList;
    private Context context;
    private Shared sp=new Shared();
    /**
     * This is read once here, so a later change of school is not seen by the header until the
     * adapter is rebuilt.
     */
    private Userdata.Details currentSchool;

    public AdminBillListAdapter(Context context, ArrayList<AdminBillModel> adminBillsList) {
        this.context=context;
        this.adminBillsList = adminBillsList;
        currentSchool = sp.getCurrentSchool(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_bill_list_header, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_bill_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header's labels are fixed in its constructor, so nothing is bound here.
        if(holder instanceof HeaderViewHolder){

        }
        else if(holder instanceof ViewHolder){
            // The index is offset by one for the header row, so adapter position 1 shows
            // adminBillsList index 0.
            AdminBillModel model = adminBillsList.get(position-1);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.slots.setText(model.getSlotsPayingFor());
            viewHolder.pkg.setText(model.getPackageName());
            viewHolder.amount.setText(model.getTotalAmount());
            // The creation time is a string of epoch milliseconds. A null shows "-", but a
            // non-numeric string throws NumberFormatException.
            if(model.getCreatedOn()!=null) {
                String date=formatDate(Long.parseLong(model.getCreatedOn()));
                viewHolder.date.setText(date);
            }else {
                viewHolder.date.setText("-");
            }
            // All four texts are recoloured in both branches, so a recycled row never keeps the
            // colour of the bill it showed before.
            if(model.getPaymentStatus()){
                viewHolder.slots.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.pkg.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.amount.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.date.setTextColor(context.getResources().getColor(R.color.green));
            }else {
                viewHolder.slots.setTextColor(context.getResources().getColor(R.color.red));
                viewHolder.pkg.setTextColor(context.getResources().getColor(R.color.red));
                viewHolder.amount.setTextColor(context.getResources().getColor(R.color.red));
                viewHolder.date.setTextColor(context.getResources().getColor(R.color.red));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is never zero; with no bills, the list still shows the header alone.
        return adminBillsList.size()+1;
    }

    private String formatDate(long milli){
        // Formats as day, short month name and four-digit year, in the device's default locale and
        // time zone. A new formatter is built on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milli);
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 has the header type, and onCreateViewHolder keys on the same value 0.
        if(position==0){
            return 0;
        }
        return 1;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView slotsT,pkgT,amountT,dateT;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            slotsT = itemView.findViewById(R.id.slotsT);
            pkgT = itemView.findViewById(R.id.pkgT);
            amountT = itemView.findViewById(R.id.amountT);
            dateT = itemView.findViewById(R.id.dateT);
            String text;
            // Any currency other than "INR" is labelled USD, and getCurrency() must not return
            // null.
            if(currentSchool.getCurrency().equals("INR")){
                text="Amount (INR)";
            }else {
                text="Amount (USD)";
            }
            SpannableString spannableString = new SpannableString(text);
            // In both labels, "Amount " takes indices 0 to 6 and the 12-character string ends
            // after ")". The span from 7 to 12 therefore shrinks only "(INR)" or "(USD)" to 0.7
            // size.
            spannableString.setSpan(new RelativeSizeSpan(0.7f), 7, 12, 0); // set size
            amountT.setText(spannableString);
        }
    }

   public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView slots,pkg,amount,date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            slots=itemView.findViewById(R.id.slots);
            pkg=itemView.findViewById(R.id.pkg);
            amount=itemView.findViewById(R.id.amount);
            date=itemView.findViewById(R.id.date);
        }
    }

}
