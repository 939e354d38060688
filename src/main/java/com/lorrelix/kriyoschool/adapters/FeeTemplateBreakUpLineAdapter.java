/*
 * Shows one editable row per fee split line (a tag and an amount) from a list of FeeDetails, in
 * one of two modes fixed at construction. In edit mode the delete icon is shown, typing in an
 * amount writes the value back into the shared list and reports it, and tag taps and deletes go to
 * the OnSplitChangeListener with the row position. In view mode both fields are locked and tapping
 * either opens a blocking popup. Each holder owns one TextWatcher created with it; binding points
 * it at the holder's position, and it is attached only while the row is on screen and removed on
 * detach.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.util.ArrayList;

public class FeeTemplateBreakUpLineAdapter extends RecyclerView.Adapter<FeeTemplateBreakUpLineAdapter.MyViewHolder> {

    /**
     * Callbacks for the owning screen, each keyed by the adapter position of the row that changed.
     */
    interface OnSplitChangeListener {
        void onSplitTagChanged(int position, String feeTagName);

        void onSplitAmountChanged(int position, String feeamount);

        void onSplitDeleted(int position);
    }

    private Activity mContext;
    private ArrayList<ChiledFeeEdit.FeeDetails> splitItemsList;
    private OnSplitChangeListener splitChangeListener;
    /**
     * Read by the holder constructor as well as at bind time, so a holder keeps the mode that was
     * current when it was created.
     */
    private boolean isEdit;
    private TextWithSingleButtonPopup feeTemplateDialog;

    public FeeTemplateBreakUpLineAdapter(Activity ctx, ArrayList<ChiledFeeEdit.FeeDetails> splitList, boolean isEdit, FeeTemplateBreakUpLineAdapter.OnSplitChangeListener listener) {
        this.mContext = ctx;
        splitItemsList = splitList;
        splitChangeListener = listener;
        this.isEdit = isEdit;
    }

    @Override
    public FeeTemplateBreakUpLineAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fee_template_inner_split_item_lay, parent, false);
        return new MyViewHolder(view, new TagAmountEditTextListener());
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // If the item is null the text fields are not reset and keep whatever the holder last
        // showed.
        final ChiledFeeEdit.FeeDetails splitItem = splitItemsList.get(position);
        if (isEdit) {
            // Only edit mode needs the watcher's position, because the watcher is never attached
            // in view mode.
            holder.tagAmountEditTextListener.updatePosition(holder.getAdapterPosition());
        }
        if (splitItem != null) {
            if (splitItem.getFeeTag() != null)
                holder.etSplitItemType.setText(splitItem.getFeeTag());
            else
                holder.etSplitItemType.setText("");
            if (splitItem.getFeeTag_amount() != null) {
                holder.etSplitItemAmount.setText(splitItem.getFeeTag_amount());
            } else {
                holder.etSplitItemAmount.setText("");

            }
        }
        // The position captured at bind time is what gets reported, so the owner must rebind after
        // removing a row for later rows to report the right index.
        holder.iconDeleteSplit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splitChangeListener.onSplitDeleted(position);
            }
        });
        holder.etSplitItemType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    splitChangeListener.onSplitTagChanged(position, splitItem.getFeeTag());
                } else
                    showAlertPopup();
            }
        });
    }

    @Override
    public int getItemCount() {
        return splitItemsList.size();
    }

    public void setData(ArrayList<ChiledFeeEdit.FeeDetails> splitList) {
        this.splitItemsList = splitList;
        this.notifyDataSetChanged();
    }

    /**
     * Removing the key listener stops typing, and clearing focusability keeps the keyboard from
     * opening. A click listener set afterwards makes the view clickable again, which is how taps
     * still reach the popup.
     */
    private void editTextDisableMode(EditText editText) {
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setClickable(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setSelected(false);
        editText.setKeyListener(null);
    }


    @Override
    public void onViewAttachedToWindow(MyViewHolder holder) {
        // The watcher is attached here, after binding, so setText calls made while binding a
        // detached view do not reach it and do not report spurious amount changes.
        super.onViewAttachedToWindow(holder);
        if (isEdit)
            holder.enableTextWatcher();
        else
            holder.disableTextWatcher();
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Removing the watcher on detach means one watcher is never added twice when the same
        // holder is attached again.
        holder.disableTextWatcher();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextInputEditText etSplitItemType, etSplitItemAmount;
        private ImageView iconDeleteSplit;
        private TagAmountEditTextListener tagAmountEditTextListener;

        public MyViewHolder(View view, TagAmountEditTextListener tagAmountEditText) {
            super(view);
            etSplitItemType = view.findViewById(R.id.et_split_type_val);
            etSplitItemAmount = view.findViewById(R.id.et_split_amount_val);
            iconDeleteSplit = view.findViewById(R.id.delete_line);
            this.tagAmountEditTextListener = tagAmountEditText;

            if (isEdit)
                iconDeleteSplit.setVisibility(View.VISIBLE);
            else {
                editTextDisableMode(etSplitItemType);
                editTextDisableMode(etSplitItemAmount);
                iconDeleteSplit.setVisibility(View.INVISIBLE);
                // In view mode a tap on the locked amount field opens the popup instead of
                // editing.
                etSplitItemAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isEdit)
                            showAlertPopup();
                    }
                });
            }
        }

        void enableTextWatcher() {
            etSplitItemAmount.addTextChangedListener(tagAmountEditTextListener);
        }

        void disableTextWatcher() {
            etSplitItemAmount.removeTextChangedListener(tagAmountEditTextListener);
        }
    }

    /**
     * One instance per holder. Its position must be refreshed on every bind, because holders are
     * recycled across rows.
     */
    private class TagAmountEditTextListener implements TextWatcher {

        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-blank text is stored exactly as typed, untrimmed, so " 50" stays " 50".
            // Empty or whitespace-only text such as "  " is stored and reported as null.
            if (s.toString().trim().length() > 0) {
                splitItemsList.get(position).setFeeTag_amount(s.toString());
                splitChangeListener.onSplitAmountChanged(position, s.toString());
            } else {
                splitItemsList.get(position).setFeeTag_amount(null);
                splitChangeListener.onSplitAmountChanged(position, null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public void updatePosition(int position) {
            this.position = position;
        }
    }

    /**
     * Builds a new popup on each call and makes it non-cancelable by back press or outside touch.
     * It is shown only while the activity is not finishing and the popup is not already visible.
     */
    private void showAlertPopup() {
        if (mContext != null) {
            feeTemplateDialog = new TextWithSingleButtonPopup(mContext, "This fee template has a tax component in it. You can edit it from the web login of SchoolDesk app at https://schooldesk.example", new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {
                }
            });
            feeTemplateDialog.setCanceledOnTouchOutside(false);
            feeTemplateDialog.setCancelable(false);
            if (!mContext.isFinishing()) {
                if (feeTemplateDialog != null && !feeTemplateDialog.isShowing())
                    feeTemplateDialog.show();
            }
        }
    }
}
