/*
 * Shows one row per child with the child's name and round thumbnail, and nests a vertical list of
 * that child's parents inside each row. Each bind builds a fresh ParentReInviteItemAdapter from
 * the child's parents and passes it the shared listener and the child's name. A tap on any
 * parent's invite button therefore reaches the same callback, tagged with the right child. All
 * nested lists draw their row views from one pool owned by this adapter.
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
import com.lorrelix.kriyoschool.interfaces.OnParentReInviteSent;
import com.lorrelix.kriyoschool.models.ParentReInviteModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;
import java.util.List;

public class ParentReInviteAdapter extends RecyclerView.Adapter<ParentReInviteAdapter.ViewHolder> {

    /**
     * The adapter's own list: the constructor and setData clear it and copy the given items in, so
     * the caller's list object itself is not kept.
     */
    private ArrayList<ParentReInviteModel> list = new ArrayList<>();
    private Context context;
    private OnParentReInviteSent listener;
    private RecyclerView.RecycledViewPool recycledViewPool;


    public ParentReInviteAdapter(Context context, ArrayList<ParentReInviteModel> list, OnParentReInviteSent listener) {
        this.context = context;
        this.list.clear();
        this.list.addAll(list);
        // One pool shared by every nested RecyclerView lets a parent row that scrolls out under
        // one child be reused under another child instead of being inflated again.
        recycledViewPool = new RecyclerView.RecycledViewPool();
        this.listener = listener;
    }


    @Override
    public ParentReInviteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_parents_item_lay, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ParentReInviteAdapter.ViewHolder holder, int position) {
        ParentReInviteModel item = list.get(position);

        holder.txChildNameVal.setText(item.getChildname());
        AppController.getInstance().setImageThumbNailCircle(item.getChildprofile(), R.drawable.child_face_green,
                holder.imgChildPic, 40, 40);

        // A new inner adapter is made on each bind, so a recycled child row does not keep the
        // previous child's parents or name.
        List<ParentReInviteModel.Parents> parents = item.getParents();
        ParentReInviteItemAdapter parentsAdapter = new ParentReInviteItemAdapter(parents, context, listener, item.getChildname());
        holder.parentsView.setHasFixedSize(true);
        holder.parentsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        holder.parentsView.setAdapter(parentsAdapter);
        // Assigning the shared pool here means the inner list recycles into the same pool for
        // every child row, whichever holder it sits in.
        holder.parentsView.setRecycledViewPool(recycledViewPool);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txChildNameVal;
        private ImageView imgChildPic;
        private RecyclerView parentsView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txChildNameVal = (TextView) itemView.findViewById(R.id.tx_child_name_val);
            this.imgChildPic = (ImageView) itemView.findViewById(R.id.img_child_pic);
            this.parentsView = (RecyclerView) itemView.findViewById(R.id.parents_view);
        }

    }

    /**
     * Replaces all rows and the context used for later inner adapters, then redraws the whole
     * list, because the new search results have no item-level diff.
     */
    public void setData(Context context, ArrayList<ParentReInviteModel> searchList) {
        this.list.clear();
        this.list.addAll(searchList);
        this.context = context;
        notifyDataSetChanged();
    }

}
