/*
 * Shows posts stored in the local Room database as outbox rows. Each post's stored JSON string is
 * parsed for its details or comments text, and for a health subtype. The activity name picks the
 * icon. The row also shows the teacher name, a formatted time taken from getNotiID, and an
 * attachment icon when attachments exist. Binding happens inside one try block, so a JSON error
 * stops the rest of that row's updates.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OutboxAdapter extends RecyclerView.Adapter<OutboxAdapter.MyViewHolder>{

    /**
     * Read by index in onBindViewHolder and sized in getItemCount. Both must see the same list.
     */
    private ArrayList<DatabasePostModel> postModelsList;
    private Activity context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CustomFontTextView activityName, postedBy, postedOn, details;
        private ImageView activityImage, attachImage;
        public MyViewHolder(View itemView) {
            super(itemView);
            activityImage = (ImageView)itemView.findViewById(R.id.activity_image);
            activityName = (CustomFontTextView) itemView.findViewById(R.id.activity_name);
            details = (CustomFontTextView) itemView.findViewById(R.id.details);
            postedBy = (CustomFontTextView) itemView.findViewById(R.id.postedBy);
            postedOn = (CustomFontTextView) itemView.findViewById(R.id.postedOn);
            attachImage = itemView.findViewById(R.id.attach_icon);
        }
    }

    public OutboxAdapter(Activity context, ArrayList<DatabasePostModel> postModelsList){
        this.context= context;
        this.postModelsList = postModelsList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outbox_lay_item,parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        DatabasePostModel postModel = postModelsList.get(position);
        // Stays null when the JSON has neither key, which hides the details view below.
        String stdetails = null;
        // Every view update sits inside this try. If parsing or a getString fails, the exception
        // is printed and the row keeps whatever a reused holder showed before.
        try {
            JSONObject jsonObject = new JSONObject(postModel.getJsonString());
            // The notification id is used as a millisecond epoch timestamp for the posted-on text.
            long date = postModel.getNotiID();
            String teacherName = postModel.getTeacherName();
            String actName = postModel.getActName();

            // "details" wins when both keys are present. "comments" is used only as a fallback.
            if(jsonObject.has("details")){
                stdetails = jsonObject.getString("details");
            }else if(jsonObject.has("comments")){
                stdetails = jsonObject.getString("comments");
            }
            // Names not listed here leave activityImage unchanged, so a reused row can show the
            // previous post's icon.
            switch (actName){
                case "Star":
                    holder.activityImage.setImageResource(R.drawable.vector_act_star);
                    break;
                case "Food":
                    holder.activityImage.setImageResource(R.drawable.vector_act_food);
                    break;
                case "Sleep":
                    holder.activityImage.setImageResource(R.drawable.vector_act_sleep);
                    break;
                case "Potty":
                    holder.activityImage.setImageResource(R.drawable.vector_drawable_pottyicon1);
                    break;
                case "Play & Learn":
                    holder.activityImage.setImageResource(R.drawable.vector_act_play);
                    break;
                case "Video":
                    holder.activityImage.setImageResource(R.drawable.vector_act_video__);
                    break;
                case "Photos":
                    holder.activityImage.setImageResource(R.drawable.vector_act_photos);
                    break;
                case "Diary":
                // Both labels map to the diary icon, just as "Gallery" and "Share Media" share one
                // icon.
                case "Diary update":
                    holder.activityImage.setImageResource(R.drawable.vector_act_diary);
                    break;
                case "Gallery":
                case "Share Media":
                    holder.activityImage.setImageResource(R.drawable.ic_share_media);
                    break;
                case "Health":
                    // getString throws JSONException when "healthtype" is absent. The catch below
                    // then skips the name, details, author, time and attachment updates.
                    switch (jsonObject.getString("healthtype")) {
                        case "Medicine":
                            holder.activityImage.setImageResource(R.drawable.ic_medication);
                            break;
                        case "Sick":
                            holder.activityImage.setImageResource(R.drawable.ic_sickness);
                            break;
                        case "Incident":
                            holder.activityImage.setImageResource(R.drawable.ic_incident);
                            break;
                        case "Growth":
                            holder.activityImage.setImageResource(R.drawable.ic_growth);
                            break;
                    }
                    break;
            }
            holder.activityName.setText(actName);
            // Empty and missing details both collapse the view with GONE, so no blank line is
            // left.
            if(stdetails != null && !stdetails.isEmpty()){
                holder.details.setText(stdetails);
                holder.details.setVisibility(View.VISIBLE);
            }else{
                holder.details.setVisibility(View.GONE);
            }
            holder.postedBy.setText(teacherName);
            holder.postedOn.setText(formatDate(date));

            // A null list and an empty list both hide the attachment icon.
            if(postModel.getAttachments() != null && postModel.getAttachments().size()>0){
                holder.attachImage.setVisibility(View.VISIBLE);
            }else{
                holder.attachImage.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return postModelsList.size();
    }

    /**
     * Converts epoch milliseconds to a 12-hour time with an AM/PM marker, then day, short month
     * name and four-digit year. The US locale fixes month names and markers, and the device's
     * default time zone is applied.
     */
    private String formatDate(long millis){
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa, dd MMM yyyy", Locale.US);
        // The Calendar only turns the millisecond value into a Date for the formatter.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(calendar.getTime());
    }
}
