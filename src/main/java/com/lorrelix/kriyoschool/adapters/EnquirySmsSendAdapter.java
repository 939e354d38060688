/*
 * Shows the recipients chosen for an SMS send. Each row has a name, one or two mobile numbers and
 * an optional email, and a delete icon removes that recipient. The list is the caller's own
 * object, held by reference, so a removal here also removes the contact from the list the caller
 * passed in. No copy is made, so the caller sees the shortened list directly.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.SmsModel;

import java.util.ArrayList;

public class EnquirySmsSendAdapter extends RecyclerView.Adapter<EnquirySmsSendAdapter.MyViewHolder>{

    private Context context;
    /**
     * Shared with the caller. The delete handler changes it in place.
     */
    private ArrayList<SmsModel> contactsList;

    public EnquirySmsSendAdapter(Context context, ArrayList<SmsModel> contactsList){
        this.context = context;
        this.contactsList = contactsList;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sms_send_item_lay, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final SmsModel contactModel = contactsList.get(position);
        holder.name.setText(contactModel.getName());
        // Mobile "98" with mobile2 "97" shows "98, 97". A null or empty mobile2 leaves just "98",
        // with no trailing comma.
        holder.mobile.setText(contactModel.getMobile() +
                ((contactModel.getMobile2() == null || contactModel.getMobile2().isEmpty()) ?
                        "" : ", " +contactModel.getMobile2()));
        // The email row is hidden when the address is null or empty. It is set visible again
        // explicitly because holders are recycled.
        if(((contactModel.getEmail() != null) && (!contactModel.getEmail().isEmpty()))){
            holder.mail.setText(contactModel.getEmail());
            holder.mail.setVisibility(View.VISIBLE);
        }else {
            holder.mail.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private TextView mobile;
        private TextView mail;
        private ImageView deleteIcon;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.parent_name);
            mobile = itemView.findViewById(R.id.mobiles);
            mail = itemView.findViewById(R.id.email);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read once before removing. A quick second tap during the
                    // removal animation can give NO_POSITION (-1), which is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The item is removed from the list first, then notifyItemRemoved is called
                    // with the same index. This keeps RecyclerView's positions in step with the
                    // list: later rows each move up one index, and the removal is animated without
                    // rebinding every row.
                    contactsList.remove(position);
                    notifyItemRemoved(position);
                }
            });
        }
    }
}
