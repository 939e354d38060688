/*
 * Shows stock items in the same current-stock row layout as the bundle adapter. Name, quantity,
 * category, cost and price are copied straight from the model without any parsing. setData swaps
 * the list reference and rebinds.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.StockItemsModel;

import java.util.ArrayList;

public class CurrentStockItemsAdapter extends RecyclerView.Adapter<CurrentStockItemsAdapter.ViewHolder> {
	private Activity context;
    private ArrayList<StockItemsModel> stockItemsList;

	public CurrentStockItemsAdapter(Activity context, ArrayList<StockItemsModel> stockItemsList) {
		this.context = context;
		this.stockItemsList = stockItemsList;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_stock_item_lay, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		StockItemsModel model = stockItemsList.get(position);

		holder.txItemName.setText(model.getItem());
		holder.txItemQty.setText(model.getQuantity());
		holder.txItemCat.setText(model.getCategory());
		holder.txItemCost.setText(model.getCost());
		holder.txItemPrice.setText(model.getPrice());
	}

	@Override
	public int getItemCount() {
		return stockItemsList.size();
	}


	/**
	 * Stores the caller's list itself rather than a copy, so the caller's later edits reach the
	 * adapter.
	 */
	public void setData(ArrayList<StockItemsModel> adapterItemsList) {
    	stockItemsList = adapterItemsList;
    	notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView txItemName, txItemQty, txItemCat, txItemCost, txItemPrice;
		private ImageView imgSwap;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);

			txItemName = itemView.findViewById(R.id.item_name);
			txItemQty = itemView.findViewById(R.id.tx_qty_val);
			txItemCat = itemView.findViewById(R.id.tx_category_name);
			txItemCost = itemView.findViewById(R.id.tx_cost_val);
			txItemPrice = itemView.findViewById(R.id.tx_price_val);
			imgSwap = itemView.findViewById(R.id.swap);

			// The swap icon is hidden for plain items, while the bundle adapter that shares this
			// layout leaves it as the layout defines it.
			imgSwap.setVisibility(View.GONE);
		}
	}
}
