/*
 * Serves several selection dialogs from one adapter. The type string fixes the leading icon in
 * each holder and how String rows are shown, while onBindViewHolder picks the label by the
 * element's runtime type. Payment gateways, activities, parents and staff each map to their own
 * text, and plain strings may be dimmed or masked depending on type. setType supplies the active
 * status used for dimming; rows bound before that call keep their alpha until they are rebound.
 */
package com.lorrelix.kriyoschool.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ActivitiesModel;
import com.lorrelix.kriyoschool.models.PaymentGateWaysModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;

import java.util.ArrayList;

public class SelectItemsDialogAdapter extends RecyclerView.Adapter<SelectItemsDialogAdapter.ViewHolder> {

    private Context context;
    private ArrayList<?> itemsList;
    /**
     * Must be non-null, since both the holder constructor and onBindViewHolder call equals on it.
     */
    private String type;
    /**
     * Defaults to 0, so child menu options show dimmed until setType passes a non-zero value.
     */
    private int actStatus;

    public SelectItemsDialogAdapter(Context context, @NonNull ArrayList<?> itemsList, String type){
        this.itemsList = new ArrayList<>();
        this.context = context;
        this.itemsList = itemsList;
        this.type = type;
    }

    @NonNull
    @Override
    public SelectItemsDialogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_listitem, parent, false);
        return new SelectItemsDialogAdapter.ViewHolder(v);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull SelectItemsDialogAdapter.ViewHolder holder, int position) {
        Object obj = itemsList.get(position);
        if (obj instanceof PaymentGateWaysModel) {
            PaymentGateWaysModel item = (PaymentGateWaysModel) obj;
            holder.wordName.setText(item.getGatewayDisplayName());
        }

        else if (obj instanceof String) {
            String option = (String) obj;
            holder.wordName.setText(option);
            String txt;
            if (type.equals("childMenuOptions") || type.equals("deActChildMenuOptions") ) {
                // A value of 0 dims the row to 40% opacity. Any other value restores full opacity,
                // which matters because holders are reused.
                if(actStatus == 0) {
                    holder.wordName.setAlpha(.4f);
                }
                else {
                    holder.wordName.setAlpha(1);
                }
            } else if (type.equals("enqCallOptions")) {
                // mask all but the last four characters
                txt = option.replaceAll(".(?=.{4})", "*");
                // Every character that still has at least four after it becomes a star, so
                // "12345678" gives "****5678". Strings of four characters or fewer stay as they
                // are.
                holder.wordName.setText(txt);
            }
        }

        else if (obj instanceof ActivitiesModel){
            ActivitiesModel item = (ActivitiesModel) obj;
            holder.wordName.setText(item.getName());
            // The photo shows only if the holder made the icon visible, which happens only for the
            // four icon types; for other types it stays GONE.
            holder.selectIcon.setImageResource(item.getPhoto());
        }
        else if (obj instanceof SummaryChiledModel.Parents) {
            SummaryChiledModel.Parents item = (SummaryChiledModel.Parents) obj;
            // Shows the first name followed by the relation in brackets, such as a name then "
            // (Mother)".
            holder.wordName.setText(item.getFirstname() + " (" + item.getRelation() + ")");
        }

        else if (obj instanceof StaffModel) {
            StaffModel item = (StaffModel) obj;
            holder.wordName.setText(item.getFirstname());
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public void setType(int val){
        actStatus = val;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView wordName;
        private ImageView selectIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            wordName = itemView.findViewById(R.id.programText);
            selectIcon = itemView.findViewById(R.id.icon_select);
            // The icon is chosen once per holder from type. callOptions and enqCallOptions get the
            // phone icon, and enqCallOptions is also tinted. childOptions and commentOptions keep
            // the layout's own drawable.
            if (type.equals("callOptions") || type.equals("childOptions") || type.equals("commentOptions")
                || type.equals("enqCallOptions")) {
                selectIcon.setVisibility(View.VISIBLE);
                if (type.equals("callOptions")) {
                    selectIcon.setImageResource(R.drawable.ic_phone_icon_new);
                }
                else if (type.equals("enqCallOptions")){
                    selectIcon.setImageResource(R.drawable.ic_phone_icon_new);
                    selectIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.home_blue_color)));
                }
            }
            else {
                // All other types hide the icon entirely, so it takes no space.
                selectIcon.setVisibility(View.GONE);
            }
        }
    }

}
