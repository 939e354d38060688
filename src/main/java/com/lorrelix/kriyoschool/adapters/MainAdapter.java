/*
 * Shows students grouped under history diary entries, each entry a header row followed by its
 * students' rows. The grouping map is flattened into one list on every call to getItemViewType,
 * onBindViewHolder, getItemCount and getSpanCount, so all four see the same order as long as the
 * map is not changed in between. getSpanCount gives the span size of each position: three for a
 * header and one for a student.
 */
package com.lorrelix.kriyoschool.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.HistoryDetailsModel;
import com.lorrelix.kriyoschool.models.HistoryDiaryM;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    HashMap<HistoryDiaryM, List<HistoryDetailsModel.Students>> map;
    Context context;

    public MainAdapter(Context context, HashMap<HistoryDiaryM, List<HistoryDetailsModel.Students>> aMap) {
        this.context = context;
        this.map = aMap;
    }

    private static final String TAG = "MainAdapter";
    int i=0;

    @Override
    public int getItemViewType(int position) {
        // View type 1 means a header (HistoryDiaryM) and 0 means a student; onCreateViewHolder
        // inflates the matching layout for each.
        if (getList(map).get(position) instanceof HistoryDiaryM) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_child_prg_header, parent, false);
            return new MainVH1(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_child_item_lay, parent, false);
            return new MainVH(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Object object = getList(map).get(position);

        // Binding checks the holder class and the item class together; on a mismatch the row is
        // left unbound.
        if (holder instanceof MainVH1) {
            if (object instanceof HistoryDiaryM) {
                ((MainVH1) holder).title.setText(((HistoryDiaryM)object).getName());
            }
        } else if (holder instanceof MainVH) {
            if (object instanceof HistoryDetailsModel.Students){

                ((MainVH)holder).childname.setText(((HistoryDetailsModel.Students) object).getName());
                // Loads the profile picture as a 70 by 70 circular thumbnail, also passing the
                // green child face drawable resource.
                AppController.getInstance().setImageThumbNailCircle(((HistoryDetailsModel.Students) object).getProfilepic(),R.drawable.child_face_green, ((MainVH)holder).childpic,70,70);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getList(map).size();
    }

    public int getSpanCount(int position) {
        if (getList(map).get(position) instanceof HistoryDiaryM) {
            return 3;
        }
        return 1;
    }


    /**
     * Each key is followed directly by its list. For a map of two entries with two students each,
     * the result is [entry, student, student, entry, student, student] and getItemCount is 6.
     * HashMap iteration order is not defined, so the order of the groups follows the map's
     * internal order rather than insertion order.
     */
    private List<Object> getList(HashMap<HistoryDiaryM, List<HistoryDetailsModel.Students>> map) {
        List<Object> list = new ArrayList<>();
        for (HistoryDiaryM category : map.keySet()) {
            list.add(category);
            list.addAll(map.get(category));
        }
        return list;
    }

    static class MainVH1 extends RecyclerView.ViewHolder{

        final TextView title;

        MainVH1(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tx_prg_name);
        }
    }

    static class MainVH extends RecyclerView.ViewHolder{

        final TextView childname;
        final ImageView childpic;

        MainVH(View v) {
            super(v);
            childname = (TextView) v.findViewById(R.id.tx_child_name);
            childpic =(ImageView) v.findViewById(R.id.child_image);
        }
    }
}
