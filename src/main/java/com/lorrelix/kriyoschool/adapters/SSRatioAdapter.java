/*
 * Shows, for each program, its staff and student counts as "in / total" lines, colouring the in
 * count, the slash and the total separately. Missing counts become "0" before display. Each line
 * is built by setting the first coloured part and appending the other two to the same TextView.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.SSRatioModel;

import java.util.ArrayList;

public class SSRatioAdapter extends RecyclerView.Adapter<SSRatioAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<SSRatioModel> ssratioList;

    public SSRatioAdapter(Context context, ArrayList<SSRatioModel> ssratioList) {
        this.context = context;
        this.ssratioList = ssratioList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView programName;
        private TextView studentRatio, staffRatio;

        public MyViewHolder(View itemView) {
            super(itemView);

            programName = (TextView) itemView.findViewById(R.id.program_name);
            studentRatio = (TextView) itemView.findViewById(R.id.child_ratio);
            staffRatio = itemView.findViewById(R.id.staff_ratio);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ss_ratio_item_lay, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final SSRatioModel ratioItem = ssratioList.get(position);
        holder.programName.setText(ratioItem.getProgramname());

        // Counts arrive as strings; a null in any of the four is replaced by "0" so each line
        // always has both numbers.
        String totalStaff, totalStds, inStaff, inStds;
        if (ratioItem.getINStaff() == null) {
            inStaff = "0";
        } else {
            inStaff = ratioItem.getINStaff();
        }

        if (ratioItem.getINStds() == null) {
            inStds = "0";
        } else {
            inStds = ratioItem.getINStds();
        }

        if (ratioItem.getTotalstaff() == null) {
            totalStaff = "0";
        } else {
            totalStaff = ratioItem.getTotalstaff();
        }

        if (ratioItem.getTotalstds() == null) {
            totalStds = "0";
        } else {
            totalStds = ratioItem.getTotalstds();
        }

        /*Set Staff Ratio....*/
        Spannable spannableIn = new SpannableString(inStaff);
        // EXCLUSIVE_EXCLUSIVE spans do not grow over text inserted at their ends, so each appended
        // part keeps only its own colour.
        spannableIn.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.in)), 0, spannableIn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText comes before the appends so the text left from a recycled row is replaced, not
        // extended.
        holder.staffRatio.setText(spannableIn);

        Spannable spannableSlash = new SpannableString(" / ");
        spannableSlash.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_grey)), 0, spannableSlash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.staffRatio.append(spannableSlash);

        Spannable spannableTotal = new SpannableString(totalStaff);
        spannableTotal.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo)), 0, spannableTotal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // After this append, an in of "3" and a total of "10" read "3 / 10": 3 in the in colour,
        // the slash in dark grey and 10 in indigo.
        holder.staffRatio.append(spannableTotal);


        /*Set Std Ratio...*/
        Spannable spannableStdIn = new SpannableString(inStds);
        // The student line is built the same way from the student in and total counts.
        spannableStdIn.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.in)), 0, spannableStdIn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // As with the staff line, setText resets the recycled text before the slash and total are
        // appended.
        holder.studentRatio.setText(spannableStdIn);

        Spannable spannableStdSlash = new SpannableString(" / ");
        spannableStdSlash.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_grey)), 0, spannableStdSlash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.studentRatio.append(spannableStdSlash);

        Spannable spannableStdTotal = new SpannableString(totalStds);
        spannableStdTotal.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo)), 0, spannableStdTotal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.studentRatio.append(spannableStdTotal);


    }

    @Override
    public int getItemCount() {
        return ssratioList.size();
    }


}
