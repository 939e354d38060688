/*
 * Lists diary template phrases in expandable text views and reports user actions through
 * OnTemplateClickListener. Tapping a phrase's remaining text sends onTemplateClicked, and the
 * delete icon sends onDeleted, each with the phrase text. The adapter never changes its own list;
 * the caller applies any deletion and passes the new list to setTaskList.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.RemainedTextClickListener;
import com.lorrelix.kriyoschool.views.ReadMoreTextView;

import java.util.ArrayList;

public class DiaryTemplatesAdapter extends RecyclerView.Adapter<DiaryTemplatesAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<String> phrases;
    private OnTemplateClickListener mListener;


    public DiaryTemplatesAdapter(Context context, ArrayList<String> toolModels, OnTemplateClickListener mListener) {
        this.context = context;
        this.phrases = toolModels;
        this.mListener = mListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.diary_templates_item_lay, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both listeners capture this phrase and are installed anew on every bind. A recycled row
        // therefore reports its current phrase, not the one it showed before.
        String stPhrase = phrases.get(position);
        holder.phrase.setText(stPhrase);
        holder.phrase.makeNewListener(new RemainedTextClickListener() {
            @Override
            public void onRemainedTextClicked() {
                mListener.onTemplateClicked(stPhrase);
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the text, not the position, so two identical phrases cannot be told
                // apart by the listener.
                mListener.onDeleted(stPhrase);
            }
        });
    }


    @Override
    public int getItemCount() {
        return phrases.size();
    }


    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setTaskList(ArrayList<String> toolModels) {
        this.phrases = toolModels;
        notifyDataSetChanged();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ReadMoreTextView phrase;
        private ImageView deleteIcon;


        public MyViewHolder(View itemView) {
            super(itemView);
            phrase = itemView.findViewById(R.id.template_text);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
        }
    }

    /**
     * The listener must be non-null, because the adapter calls both callbacks without a check.
     */
    public interface OnTemplateClickListener {
        void onTemplateClicked(String stTemplate);
        void onDeleted(String stTemplate);
    }
}
