/*
 * Lists attendance events, one row per AttStatusModel, showing a coloured status code, the event
 * time, and who recorded the entry and when. onBindViewHolder sends both timestamps through
 * formatDate, which turns epoch-millisecond strings into 12-hour clock times in the device's time
 * zone.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AttStatusModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AttStatusAdapter extends RecyclerView.Adapter<AttStatusAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<AttStatusModel> attStatusList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView attStatusHeader;
        private TextView attStatusValue;
        private TextView teacherName;

        public MyViewHolder(View view) {
            super(view);
            attStatusHeader = view.findViewById(R.id.label1);
            attStatusValue = view.findViewById(R.id.label2);
            teacherName = view.findViewById(R.id.teachername);
        }
    }

    public AttStatusAdapter(Context context, ArrayList<AttStatusModel> attStatusList) {
        this.context = context;
        this.attStatusList = attStatusList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.att_status_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final AttStatusModel statusModel = attStatusList.get(position);
        holder.attStatusHeader.setText(statusModel.getStatuscode());
        // Five codes get a colour from resources; any other code keeps whatever text colour the
        // view already had.
        switch (statusModel.getStatuscode()) {
            case "IN":
                holder.attStatusHeader.setTextColor(context.getResources().getColor(R.color.in));
                break;
            case "OUT":
                holder.attStatusHeader.setTextColor(context.getResources().getColor(R.color.out));
                break;
            case "ABSENT":
                holder.attStatusHeader.setTextColor(context.getResources().getColor(R.color.not_in));
                break;
            case "LEAVE":
                holder.attStatusHeader.setTextColor(context.getResources().getColor(R.color.leave));
                break;
            case "UNMARK":
                holder.attStatusHeader.setTextColor(context.getResources().getColor(R.color.black));
                break;
        }
        // The event time must be a decimal millisecond string, because Long.parseLong throws
        // NumberFormatException on anything else, including an empty string.
        holder.attStatusValue.setText(formatDate(Long.parseLong(statusModel.getEventtime())));
        // Builds "by <name>\nat <time>", using "Staff" when no teacher name is set, and appends "
        // (<type>)" unless the attendance type is "AT". Example: a null name with type "X" gives
        // "by Staff\nat 09:15 AM (X)".
        if (statusModel.getTeacherName() != null){
            if (!statusModel.getAttendanceType().equals("AT"))
                holder.teacherName.setText("by " + statusModel.getTeacherName() + "\nat " + formatDate(Long.parseLong(statusModel.getCreatedOn())) + " (" + statusModel.getAttendanceType() + ")");
            else
                holder.teacherName.setText("by " + statusModel.getTeacherName() + "\nat " + formatDate(Long.parseLong(statusModel.getCreatedOn())));
        } else {
            if (!statusModel.getAttendanceType().equals("AT"))
                holder.teacherName.setText("by Staff\nat " + formatDate(Long.parseLong(statusModel.getCreatedOn())) + " (" + statusModel.getAttendanceType() + ")");
            else
                holder.teacherName.setText("by Staff\nat " + formatDate(Long.parseLong(statusModel.getCreatedOn())));
        }
    }

    @Override
    public int getItemCount() {
        return attStatusList.size();
    }

    /**
     * Formats milliseconds since the epoch as hours and minutes with AM/PM, in the US locale and
     * the device's default zone, making a new formatter on each call. Example: with the zone at
     * UTC, 3600000 gives "01:00 AM" and 46800000 gives "01:00 PM".
     */
    private String formatDate(long dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateStr);
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedTime = sdf.format(cal.getTime());
        return formattedTime;
    }
}
