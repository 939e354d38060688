/*
 * Shows calendar events as list rows, styled by event type: birthdays get a gold mark, an avatar
 * and, for children, an ordinal age, while other events get a date or time range worked out from
 * their start and end millis. The host activity fills the adapter through setData, and
 * onBindViewHolder sorts each row into all-day, same-day time range or multi-day range by
 * comparing formatted start and end strings. Taps go back to the host through OnItemClickListener
 * with the row position and its model.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.EventModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewCalendarAdapter extends RecyclerView.Adapter<NewCalendarAdapter.ViewHolder> {
    private Activity context;
    /**
     * Owned by the adapter; setData copies the caller's elements into it, so later changes to the
     * caller's list show only after another setData call.
     */
    private ArrayList<EventModel> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public NewCalendarAdapter(Activity context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces every row at once, and notifyDataSetChanged makes RecyclerView rebind all visible
     * rows instead of animating changes.
     */
    public void setData(List<EventModel> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        view = inflater.inflate(R.layout.calendar_item_lay_new, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        EventModel model = list.get(position);

        // Only the exact string "Birthdays" takes this branch; any other or null event type falls
        // through to the ordinary event layout.
        if ("Birthdays".equals(model.getEventType())) {
            holder.calTypeView.setBackgroundColor(context.getResources().getColor(R.color.gold_star));
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_birthday_icon));
            holder.txTime.setText("all-day");
            // getStarts holds epoch millis as text; a non-numeric value makes Long.parseLong throw
            // NumberFormatException and the bind fails.
            String date = formatDate3(Long.parseLong(model.getStarts()));
            holder.txDate.setText(date);

            holder.childPic.setVisibility(View.VISIBLE);

            // Staff birthdays get a staff placeholder and the staff label but no age, since the
            // age needs the child's date of birth.
            if (model.staff) {
                AppController.getInstance().setImageCircle(model.getProfilepic(), R.drawable.staff_profile_image, holder.childPic, 24, 24);
                holder.txStaffLabel.setVisibility(View.VISIBLE);
                if (model.getFirstname() != null && !model.getFirstname().trim().equals(""))
                    holder.txName.setText(model.getFirstname() + "'s Birthday");
            } else {
                AppController.getInstance().setImageCircle(model.getProfilepic(), R.drawable.child_face_green, holder.childPic, 24, 24);
                holder.txStaffLabel.setVisibility(View.GONE);
                // The age is the event's year minus the birth year, for example a difference of 5
                // gives 5 and the label "5th".
                int birthCount = getBirthCount(Long.parseLong(model.getStarts()), model.getChildDob());
                String birthLabel;
                // Eleven, twelve and thirteen end in 1 to 3 yet take "th", so they are caught
                // before the last-digit switch; 12 gives "12th" while 22 goes on to give "22nd".
                if (birthCount == 11 || birthCount == 12 || birthCount == 13)
                    birthLabel = String.valueOf(birthCount) + "th";
                else {
                    char lastDigit = String.valueOf(birthCount).charAt(String.valueOf(birthCount).length() - 1);
                    switch (lastDigit) {
                        case '1':
                            birthLabel = String.valueOf(birthCount) + "st";
                            break;
                        case '2':
                            birthLabel = String.valueOf(birthCount) + "nd";
                            break;
                        case '3':
                            birthLabel = String.valueOf(birthCount) + "rd";
                            break;
                        default:
                            birthLabel = String.valueOf(birthCount) + "th";
                            break;
                    }
                }
                if (model.getFirstname() != null && !model.getFirstname().trim().equals(""))
                    holder.txName.setText(model.getFirstname() + "'s " + birthLabel + " Birthday");
            }
        } else {
            // Holidays get a pink mark and all other non-birthday types get the primary colour;
            // avatar and staff label are hidden because recycled rows may still show them from a
            // birthday.
            if ("Holidays".equals(model.getEventType()))
                holder.calTypeView.setBackgroundColor(context.getResources().getColor(R.color.home_pink_color));
            else
                holder.calTypeView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.childPic.setVisibility(View.GONE);
            holder.txStaffLabel.setVisibility(View.GONE);

            // The pin icon marks events that carry at least one attachment; a null or empty list
            // hides it.
            if (model.getAttachments() != null && model.getAttachments().size() > 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.attachpin));
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            holder.txName.setText(model.getEventTitle());

            // formatDate includes hour, minute and date, so equal strings mean start and end fall
            // in the same minute, which is shown as an all-day event with just the start date.
            if (formatDate(Long.parseLong(model.getStarts())).trim().equals(formatDate(Long.parseLong(model.getEnds())))) {
                holder.txTime.setText("all-day");
                holder.txDate.setText(formatDate3(Long.parseLong(model.getStarts())));

            } else {
                // Same calendar day but different times: the model's all-day flag chooses between
                // "all-day" and a time range such as "09:00 AM-10:30 AM".
                if (formatDate2(Long.parseLong(model.getStarts())).trim().equals(formatDate2(Long.parseLong(model.getEnds())))) {
                    if (model.isAllDay()) {
                        holder.txTime.setText("all-day");
                        holder.txDate.setText(formatDate3(Long.parseLong(model.getStarts())));

                    } else {
                        String time1 = formatDate1(Long.parseLong(model.getStarts()));
                        String time2 = formatDate1(Long.parseLong(model.getEnds()));
                        String time = time1 + "-" + time2;
                        holder.txTime.setText(time);

                        String date = formatDate3(Long.parseLong(model.getStarts()));
                        holder.txDate.setText(date);
                    }
                } else {
                    String date1 = formatDate3(Long.parseLong(model.getStarts()));
                    String date2 = formatDate3(Long.parseLong(model.getEnds()));
                    String date = date1 + "-" + date2;
                    holder.txDate.setText(date);

                    // Events spanning days show the start and end dates joined by "-" and a day
                    // count from daysCount.
                    int days = daysCount(Long.parseLong(model.getEnds()), Long.parseLong(model.getStarts()));
                    if (days == 1)
                        holder.txTime.setText("1 day");
                    else
                        holder.txTime.setText(String.valueOf(days) + " days");
                }
            }
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is RecyclerView's no-position value; position here is the one captured when
                // the row was bound.
                if (position != -1) {
                    onItemClickListener.onItemClick(position, model);
                }
            }
        });
    }

    /**
     * Takes the last four characters of dobStr as the birth year, so dobStr must end in a
     * four-digit year or parseInt throws.
     */
    private int getBirthCount(long millis, String dobStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        String dateStr = format.format(calendar.getTime());
        int birthCount = Integer.parseInt(dateStr) - Integer.parseInt(dobStr.substring(dobStr.length() - 4));
        return birthCount;

    }

    /**
     * Used only as a comparison key; the 24-hour hour plus the minute and full date make two
     * instants equal only within the same minute.
     */
    private String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm aa dd-MMM-yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }

    /**
     * Day-level key: two instants on the same calendar day in the device time zone give equal
     * strings.
     */
    private String formatDate2(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }

    /**
     * 12-hour clock with AM/PM marker, used for both ends of a same-day time range.
     */
    private String formatDate1(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }

    /**
     * Display form with weekday, used for every date the rows show.
     */
    private String formatDate3(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }

    /**
     * The whole-day count is truncated and then 1 is added, so 36 hours gives 1 + 1 = "2 days" and
     * 23 hours gives 0 + 1 = "1 day".
     */
    private int daysCount(long ends, long starts) {
        return (int) (TimeUnit.DAYS.convert(ends - starts, TimeUnit.MILLISECONDS) + 1);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row views once per inflated layout so binding reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView txDate, txTime, txName, txStaffLabel;
        private ImageView icon, childPic;
        private View calTypeView;

        public ViewHolder(View itemView) {
            super(itemView);
            txDate = itemView.findViewById(R.id.tx_date);
            txTime = itemView.findViewById(R.id.tx_time);
            txName = itemView.findViewById(R.id.tx_name);
            txStaffLabel = itemView.findViewById(R.id.text_staff);
            childPic = itemView.findViewById(R.id.child_pic);
            icon = itemView.findViewById(R.id.image_icon);
            calTypeView = itemView.findViewById(R.id.cal_type_mark);
            view = itemView;
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position, EventModel model);
    }
}
