/*
 * Shows question-and-answer pairs with links in the answer made tappable by Linkify, and its
 * behavior is set by an integer mode. In every mode except 2, tapping a row toggles the answer and
 * swaps the expand and collapse arrows; in mode 2 the answer is always shown and no click handler
 * is set. Mode 1 also opens the first item and colors the questions with the link color. Mode 3
 * strips line breaks from both texts.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.HelpModel;

import java.util.ArrayList;

public class QueriesAdapter extends RecyclerView.Adapter<QueriesAdapter.ViewHolder> {

    private Context context;
    private ArrayList<HelpModel.Faq> queriesList;
    /**
     * Set only at construction; it is read both when binding and when view holders are created.
     */
    private int mode;

    public QueriesAdapter(Context context,ArrayList<HelpModel.Faq> queriesList,int mode) {
        this.context = context;
        this.queriesList = queriesList;
        this.mode = mode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.queries_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final HelpModel.Faq model = queriesList.get(position);
        if(mode==3){
            // Line breaks are removed, not replaced with spaces, so two words split across lines
            // are joined into one.
            holder.queryText.setText(model.getQuestion().replace("\n",""));
            holder.answerText.setText(model.getAnswer().replace("\n",""));
        }else{
            holder.queryText.setText(model.getQuestion());
            holder.answerText.setText(model.getAnswer());
        }
        // Opens position 0 in mode 1; this branch sets nothing for any other position.
        if (mode==1 && position==0) {
            holder.answerText.setVisibility(View.VISIBLE);
            holder.compressArrow.setVisibility(View.VISIBLE);
            holder.exapandArrow.setVisibility(View.GONE);
        }
        // Any exception while styling or linking the answer is logged to Crashlytics, and binding
        // then continues.
        try {
            holder.answerText.setLinksClickable(true);
            holder.answerText.setLinkTextColor(context.getResources().getColor(R.color.link_color));
            Linkify.addLinks(holder.answerText, Linkify.ALL);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        if (mode!=2) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer's current visibility serves as the toggle state, so no per-item
                    // flag is stored, and the arrows are swapped to match it.
                    if (holder.answerText.getVisibility() == View.VISIBLE) {
                        holder.answerText.setVisibility(View.GONE);
                        holder.exapandArrow.setVisibility(View.VISIBLE);
                        holder.compressArrow.setVisibility(View.GONE);
                    } else {
                        holder.answerText.setVisibility(View.VISIBLE);
                        holder.compressArrow.setVisibility(View.VISIBLE);
                        holder.exapandArrow.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            holder.answerText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return queriesList.size();
    }

    /**
     * Swaps the context and list references only. It makes no notify call, so the list on screen
     * changes once the adapter is notified or rebinds.
     */
    public void setData(Context context, ArrayList<HelpModel.Faq> faqList) {
        this.context = context;
        this.queriesList = faqList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView exapandArrow;
        private ImageView compressArrow;
        private TextView queryText;
        private TextView answerText;
        public ViewHolder(View view) {
            super(view);
            exapandArrow=(ImageView)itemView.findViewById(R.id.expand_symbol);
            compressArrow=(ImageView)itemView.findViewById(R.id.compress_symbol);
            queryText = (TextView) itemView.findViewById(R.id.query_text);
            answerText=itemView.findViewById(R.id.query_answer);
            // The question color depends only on the mode, so it is set once, when the holder is
            // created.
            if (mode==1){
                queryText.setTextColor(context.getResources().getColor(R.color.link_color));
            }

        }
    }
}
