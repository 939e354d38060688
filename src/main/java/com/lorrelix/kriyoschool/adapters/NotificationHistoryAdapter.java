/*
 * Feeds notification history models to NotifiListItem rows, leaving all binding and click handling
 * to the row's bind method, which receives the activity and listener held here. The list is kept
 * by reference: setData swaps it and rebinds all rows, and getData returns that same list object,
 * so changes made through it appear only after a notify call.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.NotificationItemClickListener;
import com.lorrelix.kriyoschool.models.NotificationHistoryModel;

import java.util.ArrayList;

public class NotificationHistoryAdapter extends RecyclerView.Adapter {

    private ArrayList<NotificationHistoryModel> notificationsList = new ArrayList<>();
    private Activity context;
    private NotificationItemClickListener itemClickListener;

    /**
     * The constructor replaces the field's initial empty list with this argument, so passing null
     * makes getItemCount throw.
     */
    public NotificationHistoryAdapter(Activity context, ArrayList<NotificationHistoryModel> notificationsList, NotificationItemClickListener itemClickListener) {
        this.context = context;
        this.notificationsList = notificationsList;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_history_item_lay, parent, false);
        return new NotifiListItem(v);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates NotifiListItem, with a single
     * view type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotifiListItem item = ((NotifiListItem) holder);
        NotificationHistoryModel currentItem = notificationsList.get(position);
        item.bind(currentItem, context, itemClickListener);
    }


    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    public void setData(ArrayList<NotificationHistoryModel> fullList) {
        notificationsList = fullList;
        notifyDataSetChanged();
    }

    public ArrayList<NotificationHistoryModel> getData() {
        return notificationsList;
    }
}
