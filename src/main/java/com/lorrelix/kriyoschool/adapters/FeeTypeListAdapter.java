package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

/**
 * The rows of FeeTagSelectDialog: one tag (a fee type, or a program of a child at the QR
 * check-in) per row. Taps are read by the dialog's touch listener on the list.
 */
public class FeeTypeListAdapter extends RecyclerView.Adapter<FeeTypeListAdapter.ViewHolder> {

    /**
     * Kept but not read by the shown code; taps are handled by the dialog's touch listener on the
     * list.
     */
    private Context context;
    /**
     * Kept by reference, so the caller's list and the rows stay the same list and a tap's position
     * indexes this list too.
     */
    private ArrayList<String> feeTagList;
    private RecyclerView feeTag;

    public FeeTypeListAdapter(Context context, ArrayList<String> feeTagList, RecyclerView feeTag) {
        this.context = context;
        this.feeTagList = feeTagList;
        this.feeTag = feeTag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_type_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row shows the tag string itself, unchanged.
        holder.tagName.setText(feeTagList.get(position));
    }

    @Override
    public int getItemCount() {
        return feeTagList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tagName;

        public ViewHolder(View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.tag_name);
        }
    }
}
