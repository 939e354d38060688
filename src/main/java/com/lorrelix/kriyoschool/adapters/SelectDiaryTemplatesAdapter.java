/*
 * Lists diary template phrases in ReadMoreTextView rows and reports a chosen phrase to
 * OnTemplateSelectedListener. Each bind gives the row's view a new RemainedTextClickListener that
 * captures that row's string. Because of this, a recycled holder reports the phrase it currently
 * shows. The context is held only through a WeakReference.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.fragments.ActivitiesTagsSelection;
import com.lorrelix.kriyoschool.interfaces.OnTemplateSelectedListener;
import com.lorrelix.kriyoschool.interfaces.RemainedTextClickListener;
import com.lorrelix.kriyoschool.views.ReadMoreTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectDiaryTemplatesAdapter extends RecyclerView.Adapter<SelectDiaryTemplatesAdapter.ViewHolder>{

    private WeakReference<Context> mWRContext;
    private OnTemplateSelectedListener mListener;
    private ArrayList<String> items;
    private ActivitiesTagsSelection frag;


    public SelectDiaryTemplatesAdapter(Context context, ArrayList<String> list, OnTemplateSelectedListener listener) {
        items = list;
        mWRContext = new WeakReference<>(context);
        mListener = listener;
    }

    @NonNull
    @Override
    public SelectDiaryTemplatesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_diary_templates_screen, parent, false);
        SelectDiaryTemplatesAdapter.ViewHolder mh = new SelectDiaryTemplatesAdapter.ViewHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectDiaryTemplatesAdapter.ViewHolder holder, int position) {
        String temp = items.get(position);
        holder.phrase.setText(temp);
        holder.phrase.makeNewListener(new RemainedTextClickListener() {
            @Override
            public void onRemainedTextClicked() {
                // Passes the phrase text itself rather than its position, so the listener needs no
                // access to the list.
                mListener.onTemplateselected(temp);
            }
        });
    }

    @Override
    public int getItemCount() {
        // items must be non-null; an empty list gives an empty view.
        return items.size();
    }

    /**
     * The tag argument is not read; the call only forces every row to rebind through
     * notifyDataSetChanged.
     */
    public void setSelectedTag(String tagSelected){
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ReadMoreTextView phrase;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            phrase = itemView.findViewById(R.id.template_text);
        }
    }

}
