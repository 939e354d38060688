/*
 * Builds a page of sections in which each outer row shows a title above its own nested
 * RecyclerView filled by a SectionListDataAdapter. The row index picks the view type handed to the
 * inner adapter. The index also decides whether the inner list is a four-column grid or a
 * horizontal list that snaps to the start. All inner lists share one RecycledViewPool, and the
 * OnHomePageItemSelected listener is passed down to every inner adapter so item selections reach
 * the caller.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration2;
import com.lorrelix.kriyoschool.interfaces.OnHomePageItemSelected;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.HomePageSectionsModel;

import java.util.ArrayList;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {
    private ArrayList<HomePageSectionsModel> dataList;
    private Context mContext;
    /**
     * One pool is shared by every nested list, so item views scrolled out of one section can be
     * reused by another instead of being inflated again.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private OnHomePageItemSelected listener;

    public RecyclerViewDataAdapter(ArrayList<HomePageSectionsModel> dataList, Context context, OnHomePageItemSelected listener) {
        this.dataList = dataList;
        this.mContext = context;
        recycledViewPool = new RecyclerView.RecycledViewPool();
        this.listener = listener;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
        ItemRowHolder mh = new ItemRowHolder(v);
        // Each holder gets its own snap helper, and bind attaches it to that holder's horizontal
        // list.
        mh.snapHelper = new GravitySnapHelper(Gravity.START);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {

        // getHeaderTitle() must not return null, because isEmpty() is called on it.
        final String sectionName = dataList.get(i).getHeaderTitle();
        // Row index maps to viewType: rows 4 and 5 give 1, rows 2 and 3 give 2, and all others
        // give 0. For example, row 3 takes the grid branch below, while row 4 passes 1 to its
        // inner adapter but still uses the horizontal branch.
        final int viewType;
        ArrayList<HomePageActsModel> singleSectionItems = dataList.get(i).getAllItemInSection();
        // Holders are recycled, so the else branch must set the title VISIBLE again after an
        // earlier empty-titled section hid it.
        if (sectionName.isEmpty()) {
            holder.itemTitle.setVisibility(View.GONE);
        } else {
            holder.itemTitle.setText(sectionName);
            holder.itemTitle.setVisibility(View.VISIBLE);
        }
        holder.itemTitle.setText(sectionName);
        // Sections 2 and 3 are shown as a grid, the others as horizontal lists
        if (i==5||i==4)
            viewType=1;
        else if (i==2||i==3)
            viewType=2;
        else
            viewType=0;
        // A recycled holder may come from a grid row that added a GridItemDecoration2, so all
        // decorations are cleared first; without this, spacing would stack up on each rebind.
        while (holder.recyclerView.getItemDecorationCount() > 0)
            holder.recyclerView.removeItemDecorationAt(0);
        if (viewType == 2) {
            // Four columns per row in grid sections.
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 4);
            // A new inner adapter is built on every bind, wrapping that section's items with the
            // row's viewType and the shared listener.
            SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(singleSectionItems, mContext, viewType, listener);
            holder.recyclerView.setHasFixedSize(true);
            holder.recyclerView.setLayoutManager(mGridLayoutManager);
            holder.recyclerView.addItemDecoration(new GridItemDecoration2(mContext));
            holder.recyclerView.setAdapter(itemListDataAdapter);
            holder.recyclerView.setRecycledViewPool(recycledViewPool);
        }else {
            SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(singleSectionItems, mContext, viewType, listener);
            holder.recyclerView.setHasFixedSize(true);
            // Horizontal and not reversed, so items start at the left edge, matching the START
            // gravity of the snap helper.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setAdapter(itemListDataAdapter);
            holder.recyclerView.setRecycledViewPool(recycledViewPool);
            holder.snapHelper.attachToRecyclerView(holder.recyclerView);
        }
    }

    @Override
    public int getItemCount() {
        // A null section list yields zero rows instead of throwing.
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Holds one section row: the title and nested list come from the layout, while snapHelper is
     * filled in by onCreateViewHolder.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected TextView itemTitle;
        protected RecyclerView recyclerView;
        protected SnapHelper snapHelper;


        public ItemRowHolder(View view) {
            super(view);
            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list);
        }

    }

    /**
     * Multiplies by the screen density; for example, 8dp at density 2.0 gives 16px.
     */
    private float convertDpToPx(float dp) {
        return dp * mContext.getResources().getDisplayMetrics().density;
    }
}
