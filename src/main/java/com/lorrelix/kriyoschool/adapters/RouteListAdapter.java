/*
 * Shows each route as a single text row holding its route name. The list passed in is held by
 * reference, so the caller's later changes appear once the adapter is notified.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.RoutesModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.MyViewHolder> {
    private ArrayList<RoutesModel> routes;
    /**
     * Held through a WeakReference, so the adapter by itself does not keep the Context from being
     * garbage collected.
     */
    private WeakReference<Context> mWRContext;

    public RouteListAdapter(Context context, ArrayList<RoutesModel> routes) {
        this.routes = routes;
        mWRContext = new WeakReference<>(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView programName;
        View view;

        public MyViewHolder(View view) {
            super(view);
            programName = (CustomFontTextView) view.findViewById(R.id.programText);
            this.view = view;
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_notice_results, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Only the route name is bound; no click handling is attached to the row here.
        String routeName = routes.get(position).getRouteName();
        holder.programName.setText(routeName);

    }


    @Override
    public int getItemCount() {
        return routes.size();
    }

}
