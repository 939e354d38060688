/*
 * Shows selected program names in a list, one text row per string. The constructor and setData
 * copy the caller's strings into the adapter's own list, so later edits to the caller's list show
 * only after another setData call, which then redraws every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;

public class EnqSelProgramsAdapter extends RecyclerView.Adapter<EnqSelProgramsAdapter.MyViewHolder>{

    /**
     * The adapter's own copy. It is only cleared and refilled, never replaced, so the caller's
     * list and this one are separate objects.
     */
    private ArrayList<String> selPrgList = new ArrayList<>();

    public EnqSelProgramsAdapter(ArrayList<String> selProgramsList){
        selPrgList.clear();
        selPrgList.addAll(selProgramsList);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enq_sel_prg_lay, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.txSelPrg.setText(selPrgList.get(position));
    }

    @Override
    public int getItemCount() {
        return selPrgList.size();
    }

    public void setData(ArrayList<String> selProgramsList){
        selPrgList.clear();
        selPrgList.addAll(selProgramsList);
        // notifyDataSetChanged redraws every row, because the new contents may differ from the old
        // ones in both length and order.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView txSelPrg;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txSelPrg = itemView.findViewById(R.id.sel_prg_name);
        }
    }

}
