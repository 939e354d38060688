/*
 * Shows enquiry tracking history from TrackModel items. Each row has a time, a title, an optional
 * body and an icon picked by the action string. For "addnote" actions the note is split into title
 * and body; any other action shows the whole note as the title. The list is held by reference and
 * the adapter never notifies itself, so the caller must notify it after changing the list.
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
import com.lorrelix.kriyoschool.models.TrackModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.util.ArrayList;

public class EnquiryTrackAdapter extends RecyclerView.Adapter<EnquiryTrackAdapter.MyViewHolder> {

    Context context;
    /**
     * Package-private and not copied. The caller's list is the one indexed by position.
     */
    ArrayList<TrackModel> tracklist;

    public EnquiryTrackAdapter(Context context, ArrayList<TrackModel> tracklist) {
        this.context = context;
        this.tracklist = tracklist;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_track_item,parent,false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TrackModel model = tracklist.get(position);
        holder.time.setText(model.getTime());
        // getAction must not be null, both here and in the switch below.
        if(model.getAction().equals("addnote")){
            // Splits only at the first newline, and trim strips the space left over from "\n ". A
            // note with no newline shows only the title.
            String[] parts = model.getNote().split("\\n", 2);
            // "Follow up\n Parent called" gives title "Follow up" and body "Parent called".
            // "A\nB\nC" gives title "A" and body "B\nC", keeping the inner newline.
            holder.title.setText(parts[0].trim());
            if (parts.length > 1) {
                holder.text.setText(parts[1].trim());
                holder.text.setVisibility(View.VISIBLE);
            } else {
                // The body is hidden in both the no-newline case and for non-note actions, so a
                // recycled holder never shows stale text.
                holder.text.setVisibility(View.GONE);
            }
        }else {
            holder.title.setText(model.getNote());
            holder.text.setVisibility(View.GONE);
        }

        //Setting icons
        switch (model.getAction()) {
            case "addenquiry":
                holder.linkimage.setImageResource(R.drawable.addenquiry);
                break;
            case "labelchange":
                holder.linkimage.setImageResource(R.drawable.labeltool);
                break;
            case "labelassign":
                holder.linkimage.setImageResource(R.drawable.labeltool);
                break;
            case "call":
                holder.linkimage.setImageResource(R.drawable.callogo);
                break;
            case "message":
                holder.linkimage.setImageResource(R.drawable.message);
                break;
            case "watsapp":
                holder.linkimage.setImageResource(R.drawable.watsapp);
                break;
            case "email":
                holder.linkimage.setImageResource(R.drawable.misc);
                break;
            case "addnote":
                holder.linkimage.setImageResource(R.drawable.addnote);
                break;
            default:
                holder.linkimage.setImageResource(R.drawable.misc);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return tracklist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView linkimage;
        public CustomFontTextView time;
        public CustomFontTextView text;
        TextView title;
        public MyViewHolder(View v) {
            super(v);
            // These casts need the layout's views to have these types. A mismatch throws
            // ClassCastException when the holder is created, before any row is bound.
            linkimage=(ImageView)v.findViewById(R.id.linkimage);
            time = (CustomFontTextView)v.findViewById(R.id.time);
            text = (CustomFontTextView)v.findViewById(R.id.text);
            title=(TextView) v.findViewById(R.id.title);
        }
    }
}
