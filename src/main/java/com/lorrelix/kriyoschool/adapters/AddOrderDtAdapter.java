/*
 * Shows order entries as rows, each with a header giving a name plus " @INR " and a computed
 * total, an editable quantity box, a remove icon and, for bundles, a nested list of the bundle's
 * items. A row is treated as a bundle when its first item has a non-empty bundle ID. A single item
 * is priced as quantity times unit value, and a bundle as the sum of item quantity times unit
 * value, multiplied by the bundle quantity. Each holder has its own QuantityEditTextChnageListner.
 * Binding points it at the current row, it is attached only while the row is in the window, and it
 * writes typed quantities back into the list, redraws the header and calls onEdited.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;
import com.lorrelix.kriyoschool.models.ViewOrderModel;

import java.util.ArrayList;

public class AddOrderDtAdapter extends RecyclerView.Adapter<AddOrderDtAdapter.ViewHolder> {

    /**
     * This is the caller's list object, not a copy, so quantity edits made by the watcher change
     * these model objects in place; setData swaps the reference.
     */
    private ArrayList<OrderItemCustomModel> orderItemsList;
    private Activity mContext;
    /**
     * One pool is handed to every row's nested RecyclerView so child item views can be reused
     * across rows.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private OnOrderDeleteClickListener mListener;
    /**
     * 0 prices items by getCost() and any other value by getPrice(); it is also passed on to each
     * OrderItemsChildAdapter.
     */
    private int isFrom=0;

    public AddOrderDtAdapter(Activity context, ArrayList<OrderItemCustomModel> orderItemsList,int isFrom,OnOrderDeleteClickListener listener) {
        this.mContext = context;
        this.orderItemsList = orderItemsList;
        recycledViewPool = new RecyclerView.RecycledViewPool();
        this.mListener=listener;
        this.isFrom=isFrom;

    }

    @NonNull
    @Override
    public AddOrderDtAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_order_dt_item_lay, parent, false);
        // Each holder gets a new watcher instance, so rows never share a position or a header
        // reference.
        return new ViewHolder(view, new QuantityEditTextChnageListner());
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final OrderItemCustomModel itemModel = orderItemsList.get(position);
        // A new layout manager and child adapter are built on every bind. The child adapter is
        // created even for single items, because the watcher is given it either way.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        holder.childItemsView.setHasFixedSize(true);
        holder.childItemsView.setLayoutManager(layoutManager);
        OrderItemsChildAdapter orderItemsChildAdapter = new OrderItemsChildAdapter(mContext, itemModel.getItems(),isFrom,itemModel.getQuantity());
        // The first item decides the row type, so getItems() must hold at least one item. A single
        // item hides the nested list and clears its adapter, so a recycled bundle row leaves no
        // children behind.
        if(itemModel.getItems().get(0).getBundleID().isEmpty()){
            holder.childItemsView.setVisibility(View.GONE);
            holder.childItemsView.setAdapter(null);
        }else {
            holder.childItemsView.setAdapter(orderItemsChildAdapter);
            holder.childItemsView.setVisibility(View.VISIBLE);
        }
        // This runs before the setText calls below. If this holder's watcher is still attached, as
        // on a rebind of a visible row, setText fires it, so it must already point at this row,
        // its child adapter and its header.
        holder.quantityEditTextChnageListner.updatePosition(holder.getAdapterPosition(),orderItemsChildAdapter,holder.txHeaderName);
        if(itemModel.getItems().get(0).getBundleID().isEmpty()){
            //Not Bundle Item
            String itemName=itemModel.getItems().get(0).getItemName();
            long itemQuantity;
            float itemCost;
            // A single item shows its own quantity, while a bundle shows the bundle-level
            // quantity. These strings must parse as numbers or the parse calls throw
            // NumberFormatException.
            holder.etQuantity.setText(itemModel.getItems().get(0).getQuantity());
            if(isFrom==0){
                itemQuantity = Long.parseLong(itemModel.getItems().get(0).getQuantity());
                itemCost = Float.parseFloat(itemModel.getItems().get(0).getCost());
            }else {
                itemQuantity = Long.parseLong(itemModel.getItems().get(0).getQuantity());
                itemCost = Float.parseFloat(itemModel.getItems().get(0).getPrice());
            }

            // Example: quantity "3" and unit value "12.5" give 3 × 12.5 = 37.5, producing a header
            // such as "Pen @INR 37.5". The long times float product is a float, and String.valueOf
            // prints it.
            String costText = " @INR " + String.valueOf((itemQuantity * itemCost));
            SpannableString spannableString = new SpannableString(itemName + costText);
            // The name part is enlarged 1.2 times and black, and the cost part keeps normal size
            // in grey. The same four spans are built in every header branch.
            spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, itemName.length(), 0); // set size
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, itemName.length(),0);// set color
            spannableString.setSpan(new RelativeSizeSpan(1f), itemName.length(), itemName.length()+costText.length(), 0); // set size
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color_grey_2)), itemName.length(), itemName.length()+costText.length(),0);// set color
            holder.txHeaderName.setText(spannableString);
        }else {
            //Bundle Item
            holder.txHeaderName.setText(itemModel.getItems().get(0).getBundleName());
            String itemName=itemModel.getItems().get(0).getBundleName();
            holder.etQuantity.setText(itemModel.getQuantity());
            // The per-item sum is a float, but item quantities are still read with Long.parseLong,
            // so a decimal item quantity throws.
            float orgTotCost=0,itemQuantity,itemCost;
            if(isFrom==0){
                for(int j=0;j<itemModel.getItems().size();j++){
                    ViewOrderModel.Items items=itemModel.getItems().get(j);
                    itemQuantity = Long.parseLong(items.getQuantity());
                    itemCost = Float.parseFloat(items.getCost());
                    orgTotCost+=(itemQuantity * itemCost);
                }
            }else {
                for(int j=0;j<itemModel.getItems().size();j++) {
                    ViewOrderModel.Items items = itemModel.getItems().get(j);
                    itemQuantity = Long.parseLong(items.getQuantity());
                    itemCost = Float.parseFloat(items.getPrice());
                    orgTotCost+=(itemQuantity * itemCost);
                }
            }
            // Example: items 2 × 10 and 1 × 5 sum to 25, and a bundle quantity of "3" gives 75.0.
            // The bundle quantity is parsed as an int here.
            String costText = " @INR " + String.valueOf(( orgTotCost * Integer.parseInt(itemModel.getQuantity())));
            SpannableString spannableString = new SpannableString(itemName + costText);
            spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, itemName.length(), 0); // set size
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, itemName.length(),0);// set color
            spannableString.setSpan(new RelativeSizeSpan(1f), itemName.length(), itemName.length()+costText.length(), 0); // set size
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color_grey_2)), itemName.length(), itemName.length()+costText.length(),0);// set color
            holder.txHeaderName.setText(spannableString);
        }
        // This captures the model object of this bind, so the listener receives the entry itself
        // rather than a position.
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null)
                    mListener.onDeleted(itemModel);
            }
        });
        holder.childItemsView.setRecycledViewPool(recycledViewPool);
    }

    @Override
    public int getItemCount() {
        return orderItemsList.size();
    }

    /**
     * This replaces the list reference and redraws every row. Watchers read orderItemsList at edit
     * time, so they follow the new list from then on, using their last bound position.
     */
    public void setData(ArrayList<OrderItemCustomModel> selTotalOrderItemsList){
        orderItemsList = selTotalOrderItemsList;
        notifyDataSetChanged();
    }



    /**
     * Holds the row's views plus the watcher created with it. The watcher is not attached to the
     * box here, only when the row enters the window.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView txHeaderName;
        private TextInputEditText etQuantity;
        private RecyclerView childItemsView;
        private QuantityEditTextChnageListner quantityEditTextChnageListner;
        private ImageView imgRemove;

        public ViewHolder(@NonNull View itemView, QuantityEditTextChnageListner quantityEditTextChnageListner) {
            super(itemView);
            txHeaderName = itemView.findViewById(R.id.tx_header_name);
            etQuantity=itemView.findViewById(R.id.et_bundle_quantity_val);
            childItemsView = itemView.findViewById(R.id.bundle_items_child_view);
            this.quantityEditTextChnageListner=quantityEditTextChnageListner;
            imgRemove=itemView.findViewById(R.id.img_remove);
        }

        void enableTextWatcher() {
            etQuantity.addTextChangedListener(quantityEditTextChnageListner);
        }


        void disableTextWatcher() {
            etQuantity.removeTextChangedListener(quantityEditTextChnageListner);
        }
    }


    /**
     * This is paired with the detach callback below, so the watcher is on the box only while the
     * row is shown. A detached, recycled row therefore cannot write into the list.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.enableTextWatcher();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.disableTextWatcher();
    }

    private class QuantityEditTextChnageListner implements TextWatcher {

        /**
         * These are set by updatePosition on each bind. position indexes orderItemsList directly,
         * and txBundleCost is the row's header TextView, which is redrawn for single items as well
         * as bundles.
         */
        private int position;
        private OrderItemsChildAdapter childAdapter;
        private TextView txBundleCost;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // This work is done in onTextChanged, so the model changes on each keystroke. Here the
            // row type is read from the entry's own getBundleID(), while binding reads it from the
            // first item.
            String itemName;
            // Text that does not parse as an int, such as "-", "1." or a very long number, is
            // handled like an empty box, since saving reads the quantity as an int.
            if(isQuantity(charSequence.toString())){
                //Not Empty
                if(orderItemsList.get(position).getBundleID().isEmpty()){
                    //Not Bundle Item
                    orderItemsList.get(position).getItems().get(0).setQuantity(charSequence.toString());
                    // For a single item, the typed text is stored as the item's quantity first and
                    // the total is then recomputed from it, so the header shows the value just
                    // stored.
                    itemName=orderItemsList.get(position).getItems().get(0).getItemName();
                    long itemQuantity;
                    float itemCost;
                    if(isFrom==0){
                        itemQuantity = Long.parseLong(orderItemsList.get(position).getItems().get(0).getQuantity());
                        itemCost = Float.parseFloat(orderItemsList.get(position).getItems().get(0).getCost());
                    }else {
                        itemQuantity = Long.parseLong(orderItemsList.get(position).getItems().get(0).getQuantity());
                        itemCost = Float.parseFloat(orderItemsList.get(position).getItems().get(0).getPrice());
                    }

                    String costText = " @INR " + String.valueOf((itemQuantity * itemCost));
                    SpannableString spannableString = new SpannableString(itemName + costText);
                    spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, itemName.length(), 0); // set size
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, itemName.length(),0);// set color
                    spannableString.setSpan(new RelativeSizeSpan(1f), itemName.length(), itemName.length()+costText.length(), 0); // set size
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color_grey_2)), itemName.length(), itemName.length()+costText.length(),0);// set color
                    txBundleCost.setText(spannableString);
                }else {
                    //Bundle Item
                    orderItemsList.get(position).setQuantity(charSequence.toString());
                    // For a bundle, the typed text is the bundle quantity and item quantities stay
                    // as they are. The per-item sum is recomputed on each keystroke and then
                    // multiplied by it.
                    float orgTotCost=0,itemQuantity,itemCost;
                    if(isFrom==0){
                        for(int j=0;j<orderItemsList.get(position).getItems().size();j++){
                            ViewOrderModel.Items items=orderItemsList.get(position).getItems().get(j);
                            itemQuantity = Long.parseLong(items.getQuantity());
                            itemCost = Float.parseFloat(items.getCost());
                            orgTotCost+=(itemQuantity * itemCost);
                        }
                    }else {
                        for(int j=0;j<orderItemsList.get(position).getItems().size();j++) {
                            ViewOrderModel.Items items = orderItemsList.get(position).getItems().get(j);
                            itemQuantity = Long.parseLong(items.getQuantity());
                            itemCost = Float.parseFloat(items.getPrice());
                            orgTotCost+=(itemQuantity * itemCost);
                        }
                    }

                    String costText = " @INR " + String.valueOf(( orgTotCost * Integer.parseInt(orderItemsList.get(position).getQuantity())));
                    itemName=orderItemsList.get(position).getItems().get(0).getBundleName();
                    SpannableString spannableString = new SpannableString(itemName + costText);
                    spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, itemName.length(), 0); // set size
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, itemName.length(),0);// set color
                    spannableString.setSpan(new RelativeSizeSpan(1f), itemName.length(), itemName.length()+costText.length(), 0); // set size
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color_grey_2)), itemName.length(), itemName.length()+costText.length(),0);// set color
                    txBundleCost.setText(spannableString);
                    if(childAdapter!=null){
                        // Hands the new bundle quantity to the nested adapter of this row.
                        childAdapter.setBundleQuan(charSequence.toString());
                    }
                }

            }else {
                //Empty
                if(orderItemsList.get(position).getBundleID().isEmpty()){
                    // Text that is not a valid int stores "0", so the model keeps no unparseable
                    // quantity and the next bind computes the row as zero.
                    orderItemsList.get(position).getItems().get(0).setQuantity("0");
                    itemName=orderItemsList.get(position).getItems().get(0).getItemName();
                }else {
                    orderItemsList.get(position).setQuantity("0");
                    itemName=orderItemsList.get(position).getItems().get(0).getBundleName();
                    if(childAdapter!=null) {
                        childAdapter.setBundleQuan("0");
                    }
                }

                String costText =" @INR 0";
                SpannableString spannableString = new SpannableString(itemName + costText);
                spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, itemName.length(), 0); // set size
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, itemName.length(),0);// set color
                spannableString.setSpan(new RelativeSizeSpan(1f), itemName.length(), itemName.length()+costText.length(), 0); // set size
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_color_grey_2)), itemName.length(), itemName.length()+costText.length(),0);// set color
                txBundleCost.setText(spannableString);

            }
            // Called after every change, valid or not, so the owner hears of each keystroke.
            mListener.onEdited();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        /**
         * Returns true for any text Integer.parseInt accepts, including a signed value such as
         * "-3". Empty text and values beyond int range return false.
         */
        private boolean isQuantity(String text) {
            try {
                Integer.parseInt(text);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * Called on every bind, because a holder's watcher is reused when the holder is recycled
         * for another position.
         */
        public void updatePosition(int position,OrderItemsChildAdapter childAdapter,TextView txBundleCost) {
            this.position=position;
            this.childAdapter=childAdapter;
            this.txBundleCost=txBundleCost;
        }
    }

    /**
     * onDeleted receives the row's model when the remove icon is tapped. onEdited fires after each
     * quantity change has been written to the model.
     */
    public interface OnOrderDeleteClickListener{
        void onDeleted(OrderItemCustomModel orderItem);
        void onEdited();
    }

}
