/*
 * Shows a list of fee or assessment templates by name, one text row each, with no click handling
 * of its own. The list's element type is left open, and onBindViewHolder picks the label by each
 * element's runtime type.
 */
package com.lorrelix.kriyoschool.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AssessmentTemplate;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;

import java.util.ArrayList;

public class SelectBillTemplatesAdapter extends RecyclerView.Adapter<SelectBillTemplatesAdapter.MyViewHolder> {

    private static final String TAG = "Tools Adapter";
    /**
     * Must not be null, because getItemCount reads its size directly.
     */
    private ArrayList<?> toolModels;
    private Context context;

    public SelectBillTemplatesAdapter(Context context, ArrayList<?> toolModels) {
        this.context = context;
        this.toolModels = toolModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fee_tem_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        Object model = toolModels.get(position);

        // ChiledFeeEdit rows show the template name and AssessmentTemplate rows the assessment
        // name. Any other element leaves the text untouched, so a recycled holder keeps the label
        // it last showed.
        if(model instanceof ChiledFeeEdit){
            ChiledFeeEdit toolsClass = (ChiledFeeEdit) toolModels.get(position);
            holder.toolName.setText(toolsClass.getTemplateName());
        }
        else if(model instanceof AssessmentTemplate){
            AssessmentTemplate toolsClass = (AssessmentTemplate) toolModels.get(position);
            holder.toolName.setText(toolsClass.getAssessmentName());
        }

    }

    @Override
    public int getItemCount() {
        return toolModels.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView toolName;

        public MyViewHolder(View itemView) {
            super(itemView);
            toolName = itemView.findViewById(R.id.tool_name);
        }
    }
}
