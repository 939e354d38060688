/*
 * Shows a grid of children for photo tagging, headed by one cell that holds an "all" toggle.
 * Position 0 is always the header, and item n is the child at index n - 1; that is why
 * getItemCount adds one and onBindViewHolder subtracts one. A child's check mark shows only when
 * the selection map has an entry under the current program name whose list contains that child's
 * id. The caller replaces the list, selection, program and all-state together through
 * setDataForAct, which redraws every cell.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoTagChildsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view types are returned by getItemViewType: TYPE_HEADER only for position 0, TYPE_ITEM
     * for every later position.
     */
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    private Context context;
    /**
     * The adapter's own map. Entries are copied in from the caller's map, but the id lists inside
     * are the same objects the caller holds.
     */
    private HashMap<String, ArrayList<String>> stdSelMap = new HashMap<>();
    private ArrayList<SummaryChiledModel> photoTagChilsList;
    private String programName;

    /**
     * Sets the header's look: 0 draws the outlined "all" badge with pink text, and any other value
     * draws the filled badge with white text.
     */
    int allType = 0;

    public PhotoTagChildsAdapter(Context context, ArrayList<SummaryChiledModel> photoTagChilsList,
                                 HashMap<String, ArrayList<String>> stdSelMap, String programName, int allType) {
        this.context = context;
        this.photoTagChilsList = photoTagChilsList;
        this.stdSelMap.clear();
        this.stdSelMap.putAll(stdSelMap);
        this.programName = programName;
        this.allType = allType;
    }

    /**
     * Swaps in all four values in one step and then calls notifyDataSetChanged, because the header
     * and every check mark depend on them.
     */
    public void setDataForAct(ArrayList<SummaryChiledModel> photoTagChilsList,
                              HashMap<String, ArrayList<String>> stdSelMap, String programName, int allType) {
        this.photoTagChilsList = photoTagChilsList;
        this.stdSelMap.clear();
        this.stdSelMap.putAll(stdSelMap);
        this.programName = programName;
        this.allType = allType;
        notifyDataSetChanged();
    }

    /**
     * Scans the list in order and returns true as soon as a child's get_id equals regNo. An empty
     * list returns false.
     */
    boolean contains(ArrayList<ChiledModel> list, String regNo) {
        for (ChiledModel student : list) {
            if (student.get_id().equals(regNo)) {
                return true;
            }
        }
        return false;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView allSel;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            allSel = itemView.findViewById(R.id.all_sel);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView chidImage;
        ImageView check;
        TextView childName;


        public ItemViewHolder(View itemView) {
            super(itemView);

            chidImage = itemView.findViewById(R.id.child_image);
            check = itemView.findViewById(R.id.check);
            childName = itemView.findViewById(R.id.grid_text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_child_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_tag_child_item, parent, false);
            return new PhotoTagChildsAdapter.ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoTagChildsAdapter.ItemViewHolder) {
            // Subtracts one from position because the header takes position 0. The first name is
            // cut to 13 characters before MainActivity's capitalising helper runs, so context must
            // be a MainActivity.
            SummaryChiledModel photoTagChild = photoTagChilsList.get(position - 1);
            AppController.getInstance().setImageThumbNailCircle(photoTagChild.getProfilepic(), R.drawable.child_face_green,
                    ((ItemViewHolder) holder).chidImage, 60, 60);
            ((ItemViewHolder) holder).childName.setText(((MainActivity) context)
                    .captilizeFirstLetter(getTenCharPerLineString(photoTagChilsList.get(position - 1)
                            .getFirstname())));

            if (this.photoTagChilsList.size() != 0) {


                // Every branch sets the check mark's visibility explicitly. This matters because a
                // reused holder could otherwise keep a previous child's mark.
                if (stdSelMap.isEmpty()) {
                    ((ItemViewHolder) holder).check.setVisibility(View.GONE);
                } else {

                    if (stdSelMap.containsKey(programName)) {

                        if (stdSelMap.get(programName).contains(photoTagChild.getId())) {
                            ((ItemViewHolder) holder).check.setVisibility(View.VISIBLE);
                        } else {
                            ((ItemViewHolder) holder).check.setVisibility(View.GONE);//available, but not the student
                        }
                    } else {
                        ((ItemViewHolder) holder).check.setVisibility(View.GONE);
                    }

                }
            } else {
                ((ItemViewHolder) holder).check.setVisibility(View.GONE);
            }

        } else if (holder instanceof HeaderViewHolder) {
            // A count of 1 means the child list is empty, so the header hides its "all" toggle.
            if (getItemCount() == 1) {
                ((HeaderViewHolder) holder).allSel.setVisibility(View.GONE);
            } else {


                if (allType == 0) {
                    ((HeaderViewHolder) holder).allSel.setBackground(context.getResources()
                            .getDrawable(R.drawable.circle_all_background));
                    ((HeaderViewHolder) holder).allSel.setTextColor(context.getResources()
                            .getColor(R.color.home_pink_color));

                } else {
                    ((HeaderViewHolder) holder).allSel.setBackground(context.getResources()
                            .getDrawable(R.drawable.circle_all_background_filled));
                    ((HeaderViewHolder) holder).allSel.setTextColor(context.getResources()
                            .getColor(R.color.white));

                }

                ((HeaderViewHolder) holder).allSel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the header, so an empty child list still yields one cell.
        return photoTagChilsList.size() + 1; //Increasing Array List size by 1 for Header to get accommodated in the List
    }

    /**
     * A string longer than 13 characters keeps its first 13 and gets "..", so a 16-character name
     * becomes 15 characters. Strings of 13 or fewer pass through unchanged.
     */
    public String getTenCharPerLineString(String stringForLineSplit) {
        if (stringForLineSplit.length() > 13)
            return stringForLineSplit.substring(0, 13) + "..";
        return stringForLineSplit;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }
}
