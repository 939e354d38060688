/*
 * Shows an enquiry's history notes as a timeline. Each row shows the note's time, its text and an
 * icon chosen by its action string. The adapter keeps its own copy of the notes, filled by the
 * constructor and refilled by setData. openOptionsPopup opens a popup listing "Edit" and "Delete"
 * and reports the chosen option, with the row position given when it opened, to the
 * OptionClickListener. It needs an Activity and an on-screen anchor view.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.EnquiriesModel;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.util.ArrayList;

public class EnqTimeLineAdapter extends RecyclerView.Adapter<EnqTimeLineAdapter.MyViewHolder>{

    /**
     * An Activity, used by CustomPopupWindow and by the popup list's layout manager.
     */
    private Activity mContext;
    private OptionClickListener mListener;
    /**
     * The adapter's own copy. It is only cleared and refilled, so the caller's list is never
     * changed here.
     */
    private ArrayList<EnquiriesModel.EnqNote> enqTrackList = new ArrayList<>();
    /**
     * The popup maps a tapped position back into this list. Its order, "Edit" then "Delete",
     * decides which option each popup row reports.
     */
    private ArrayList<String> optionsList;
    /**
     * Holds the most recently opened popup so the click callback can dismiss it. Each
     * openOptionsPopup call replaces it.
     */
    private CustomPopupWindow customPopupWindow;

    public EnqTimeLineAdapter(Activity context, ArrayList<EnquiriesModel.EnqNote> enqTrackList,
                              OptionClickListener listener){
        mContext = context;
        this.enqTrackList.clear();
        this.enqTrackList.addAll(enqTrackList);
        optionsList = new ArrayList<>();
        optionsList.add("Edit");
        optionsList.add("Delete");
        mListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enq_timeline_item_lay, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final EnquiriesModel.EnqNote enqNote = enqTrackList.get(position);
        holder.txUpdatedTime.setText(enqNote.getTime());
        // getAction must not be null: equals here and the switch below both throw on null.
        if(enqNote.getAction().equals("addnote")){
            // A note is split at its first newline followed by a space, giving the header and the
            // body. A note without that separator leaves only parts[0], shown with no body.
            String[] parts = enqNote.getNote().split("\\n ", 2);
            holder.txActionDt.setText(parts[0]);
            // "Follow up\n Parent asked fees" gives header "Follow up" and body "Parent asked
            // fees". "Follow up\nFees" has no space after the newline, so the whole string becomes
            // the header and the body is hidden.
            holder.txNotes.setText(parts.length > 1 ? parts[1] : "");
            // Visibility is set both ways because a recycled holder may have shown a body before.
            holder.txNotes.setVisibility(parts.length > 1 ? View.VISIBLE : View.GONE);
        }else {
            holder.txActionDt.setText(enqNote.getNote());
            holder.txNotes.setVisibility(View.GONE);
        }
        //Setting icons
        switch (enqNote.getAction()) {
            case "addenquiry":
                holder.iconAction.setImageResource(R.drawable.enquiries_logo);
                break;
            case "labelchange":
                holder.iconAction.setImageResource(R.drawable.ic_status_popup);
                break;
            case "labelassign":
                holder.iconAction.setImageResource(R.drawable.ic_status_popup);
                break;
            case "call":
                holder.iconAction.setImageResource(R.drawable.ic_call_popup);
                break;
            case "message":
                holder.iconAction.setImageResource(R.drawable.ic_message_popup);
                break;
            case "watsapp":
                holder.iconAction.setImageResource(R.drawable.ic_whatsapp_popup);
                break;
            case "email":
                holder.iconAction.setImageResource(R.drawable.ic_email_popup);
                break;
            case "addnote":
                holder.iconAction.setImageResource(R.drawable.ic_notes_popup);
                break;
            case "important":
                holder.iconAction.setImageResource(R.drawable.ic_important_popup);
                break;
            // Unlike the other cases, this one is capitalised, so "enroll" in lowercase gets the
            // default icon.
            case "Enroll":// enquiry
                holder.iconAction.setImageResource(R.drawable.ic_enquiry_popups);
                break;
            case "assignto":
                holder.iconAction.setImageResource(R.drawable.staff_profile_image);
                break;
            case "followup":
                holder.iconAction.setImageResource(R.drawable.ic_followup_popup);
                break;
            default:
                holder.iconAction.setImageResource(R.drawable.enquiries_logo);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return enqTrackList.size();
    }

    public void setData(ArrayList<EnquiriesModel.EnqNote> enqTrackList){
        this.enqTrackList.clear();
        this.enqTrackList.addAll(enqTrackList);
        notifyDataSetChanged();
    }

    /**
     * itemPos is fixed when the popup opens and reaches the listener unchanged, whatever happens
     * to the list while the popup is shown.
     */
    private void openOptionsPopup(View v, final int itemPos){
        customPopupWindow = new CustomPopupWindow(mContext);
        customPopupWindow.initLayout(R.layout.select_items_popup_lay);

        RecyclerView parentsView = customPopupWindow.getLayout().findViewById(R.id.select_items_view);
        parentsView.setLayoutManager(new LinearLayoutManager(mContext));
        parentsView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // The popup lists the same optionsList object, so a popup row's position indexes straight
        // into optionsList in the click callback.
        final SelectItemsDialogAdapter optionsAdapter = new SelectItemsDialogAdapter(mContext, optionsList, "timeLineOptions");
        parentsView.setAdapter(optionsAdapter);
        optionsAdapter.notifyDataSetChanged();

        //RecyclerView item click actions
        parentsView.addOnItemTouchListener(new RecyclerTouchListener(mContext, parentsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The popup is dismissed before the listener runs, so a listener that opens
                // another dialog does not sit under this popup.
                customPopupWindow.dismiss();
                String option = optionsList.get(position);
                mListener.onOptionSelected(option, itemPos);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        customPopupWindow.showPopupWindow(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconAction;
        private ImageView iconOptionsMenu;
        private TextView txUpdatedTime;
        private TextView txActionDt;
        private TextView txNotes;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iconAction = itemView.findViewById(R.id.icon_action);
            iconOptionsMenu = itemView.findViewById(R.id.icon_dots_menu);
            txActionDt = itemView.findViewById(R.id.tx_action_details);
            txUpdatedTime = itemView.findViewById(R.id.tx_updated_time);
            txNotes = itemView.findViewById(R.id.tx_notes);

            iconOptionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Receives "Edit" or "Delete" and the timeline position that was captured when the popup
     * opened.
     */
    public interface OptionClickListener{
        void onOptionSelected(String option, int pos);
    }
}
