/*
 * Shows stock items as RecyclerView rows in one of two modes chosen by isFrom. When isFrom is -1,
 * the rows form a management view: cost and price both show, a delete icon appears, and only items
 * of type "School" can be edited or deleted, while other items raise a one-button popup. Any other
 * value makes the list a picker: a checkbox shows whether the item is already in selItemsList, and
 * 0 shows cost while other values show price. Clicks go to OnStockItemClickListener, and
 * setSelectedList swaps the selection and redraws.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;
import com.lorrelix.kriyoschool.models.StockItemsModel;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.util.ArrayList;

public class StockItemsAdapter extends RecyclerView.Adapter<StockItemsAdapter.ViewHolder> {
    private Activity context;
    /**
     * Held by reference. Changes the caller makes appear once the caller notifies the adapter.
     */
    private ArrayList<StockItemsModel> stockItemsList;
    private OnStockItemClickListener stockItemClickListener;
    private TextWithSingleButtonPopup textWithSingleButtonPopup;
    private ArrayList<OrderItemCustomModel> selItemsList;
    /**
     * -1 means management mode, 0 means picker showing cost, and any other value means picker
     * showing price. It is set only in the constructor, so the mode is fixed for the adapter's
     * life.
     */
    private int isFrom;

    /**
     * onStockItemClicked receives the whole tapped item; onDeleted receives only its id.
     */
    public interface OnStockItemClickListener {
        void onStockItemClicked(StockItemsModel selectedStockItem);

        void onDeleted(String itemID);
    }

    public StockItemsAdapter(Activity context, ArrayList<StockItemsModel> tagsModelList, ArrayList<OrderItemCustomModel> selItemsList, int isFromSel, OnStockItemClickListener stockItemClickListener) {
        this.context = context;
        this.stockItemsList = tagsModelList;
        this.stockItemClickListener = stockItemClickListener;
        this.selItemsList = selItemsList;
        this.isFrom = isFromSel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_item_item_lay, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StockItemsModel model = stockItemsList.get(position);
        holder.txStockItemVal.setText(model.getItem());
        holder.txCategoryVal.setText(model.getCategory());
        holder.txCostVal.setText(model.getCost());
        holder.txPriceVal.setText(model.getPrice());

        // In picker mode the check state is set on every bind, because recycled rows keep the
        // previous state. In management mode INVISIBLE hides the delete icon but keeps its space.
        if (isFrom != -1) {
            if (containsItem(model.get_id())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            if (model.getType().equals("School")) {
                holder.imgDelete.setVisibility(View.VISIBLE);
            } else
                holder.imgDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares itemID with the item id of the first entry in each selection, so each selection
     * must hold at least one entry. The linear scan runs once for every bound row.
     */
    private boolean containsItem(String itemID) {
        for (int i = 0; i < selItemsList.size(); i++) {
            if (selItemsList.get(i).getItems().get(0).getItemid().equals(itemID)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return stockItemsList.size();
    }

    /**
     * Handles taps on the whole row and, only in management mode, taps on the delete icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txStockItemVal, txCategoryVal, txCostVal, txPriceVal;
        private ImageView imgDelete;
        private LinearLayout itemCheckLay, priceLay, costLay;
        private MaterialCheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txStockItemVal = itemView.findViewById(R.id.item_name);
            txCategoryVal = itemView.findViewById(R.id.tx_category_name);
            txCostVal = itemView.findViewById(R.id.tx_cost_val);
            txPriceVal = itemView.findViewById(R.id.tx_price_val);
            imgDelete = itemView.findViewById(R.id.delete);
            itemCheckLay = itemView.findViewById(R.id.item_check_lay);
            checkBox = itemView.findViewById(R.id.item_check);
            priceLay = itemView.findViewById(R.id.price_lay);
            costLay = itemView.findViewById(R.id.cost_lay);

            itemView.setOnClickListener(this);

            // Visibility is set once per holder because isFrom cannot change after construction.
            if (isFrom != -1) {
                imgDelete.setVisibility(View.GONE);
                itemCheckLay.setVisibility(View.VISIBLE);

                if (isFrom == 0) {
                    priceLay.setVisibility(View.GONE);
                    costLay.setVisibility(View.VISIBLE);
                } else {
                    priceLay.setVisibility(View.VISIBLE);
                    costLay.setVisibility(View.GONE);
                }
            } else {
                imgDelete.setVisibility(View.VISIBLE);
                imgDelete.setOnClickListener(this);
                itemCheckLay.setVisibility(View.GONE);
                costLay.setVisibility(View.VISIBLE);
                priceLay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // A click can hit NO_POSITION while the row is being removed or rebound; it is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // A delete tap on a "School" item reports its id, and on any other item it only
                // shows the popup. A row tap in picker mode passes any item, but in management
                // mode only "School" items reach the listener.
                if (v.getId() == R.id.delete) {
                    if (stockItemsList.get(getAdapterPosition()).getType().equals("School"))
                        stockItemClickListener.onDeleted(stockItemsList.get(getAdapterPosition()).get_id());
                    else
                        setAlertPopup("You can’t delete stock added by Franchise Head Office");
                } else {
                    if (isFrom != -1) {
                        stockItemClickListener.onStockItemClicked(stockItemsList.get(getAdapterPosition()));
                    } else {
                        if (stockItemsList.get(getAdapterPosition()).getType().equals("School"))
                            stockItemClickListener.onStockItemClicked(stockItemsList.get(getAdapterPosition()));
                        else
                            setAlertPopup("You can’t edit stock added by Franchise Head Office");
                    }
                }
            }
        }
    }

    /**
     * Stores the given list by reference and redraws every row, so the checkboxes match the new
     * selection.
     */
    public void setSelectedList(ArrayList<OrderItemCustomModel> selItemsList) {
        this.selItemsList = selItemsList;
        notifyDataSetChanged();
    }

    /**
     * A new popup is built on each call and its button dismisses it. The popup is shown only when
     * the activity exists and is not finishing.
     */
    private void setAlertPopup(String msg) {
        textWithSingleButtonPopup = new TextWithSingleButtonPopup(context, msg, new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {
                if (textWithSingleButtonPopup != null) {
                    textWithSingleButtonPopup.dismiss();
                }
            }
        });
        if (context != null && !context.isFinishing()) {
            textWithSingleButtonPopup.show();
        }
    }
}
