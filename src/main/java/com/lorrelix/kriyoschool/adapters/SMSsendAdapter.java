/*
 * Shows one row per child with the child's name and a nested list of contacts, and lets the user
 * delete a row. Each bind builds a fresh SMSToParentsInternalItemAdapter and LinearLayoutManager
 * for that child's SMS list. The delete icon removes the entry from the list passed in, which the
 * adapter holds by reference, so the caller sees the removal too.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.SMSListModel;

import java.util.ArrayList;

public class SMSsendAdapter extends RecyclerView.Adapter<SMSsendAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<SMSListModel> contactsList;

    public SMSsendAdapter(Context context, ArrayList<SMSListModel> contactsList) {
        this.context = context;
        this.contactsList = contactsList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView childName;
        private RecyclerView contactsView;
        private ImageView deleteIcon;

        public MyViewHolder(View itemView) {
            super(itemView);

            childName = (TextView) itemView.findViewById(R.id.child_name);
            contactsView = (RecyclerView) itemView.findViewById(R.id.contacts_view);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
            // Declares that adapter changes do not alter the nested list's own size, so it can
            // skip a full relayout of itself when they happen.
            contactsView.setHasFixedSize(true);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The position is NO_POSITION when the holder is no longer tied to a row, and
                    // removing at -1 from the list would throw.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    contactsList.remove(position);
                    // notifyItemRemoved, rather than a full refresh, shifts the later rows up so
                    // their adapter positions match the shortened list.
                    notifyItemRemoved(position);
                }
            });
        }
    }


    @Override
    public SMSsendAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sms_send_lay, parent, false);
        return new SMSsendAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final SMSsendAdapter.MyViewHolder holder, final int position) {

        final SMSListModel smsItem = contactsList.get(position);

        holder.childName.setText(smsItem.getChildName());


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // A new nested adapter on each bind means a recycled row never shows the previous child's
        // contacts.
        SMSToParentsInternalItemAdapter adapter = new SMSToParentsInternalItemAdapter(context, smsItem.getSmsList());
        holder.contactsView.setAdapter(adapter);
        holder.contactsView.setLayoutManager(linearLayoutManager);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

}
