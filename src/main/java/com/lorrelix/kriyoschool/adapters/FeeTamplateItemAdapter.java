/*
 * Binds each ChiledFeeEdit.Templates in templatesList to a fee_tamplate_item_lay card and edits
 * that list in place; the caller reads the result through getList. Each ViewHolder wires its
 * listeners once in its constructor and looks up its line by adapter position on every tap. The
 * amount is written back by its AmountWatcher, the due date by a DatePickerDialog, and fee types
 * by the screen through onFeeTypeClickListener. Splits are handled by a nested
 * FeeTemplateBreakUpLineAdapter rebuilt on each bind over the line's feeDetails list. Deleting a
 * line rebinds everything; deleting the last one calls onTemplateDeleted.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One card per fee line of a template or invoice: fee type (picked through the listener), total
 * amount, due date (epoch milliseconds) and its splits, shown by FeeTemplateBreakUpLineAdapter. Read
 * only when isEdit is false (a line with tax): a tap then only explains why.
 */
public class FeeTamplateItemAdapter extends RecyclerView.Adapter<FeeTamplateItemAdapter.ViewHolder> {

    /**
     * Fee-type and split-type taps report the position and the current name so the screen can
     * offer a choice; the adapter never writes a chosen type itself.
     */
    public interface onFeeTypeClickListener {
        void onFeeTypeClicked(int adapterPosition, String selTag);

        void onSplitTypeClicked(int adapterPosition, int splitPos, String selTag);

        /** The last line was deleted: the screen starts over with one blank line. */
        void onTemplateDeleted();
    }

    private final FragmentActivity mContext;
    /**
     * Fixed for the adapter's lifetime; false makes every card read-only.
     */
    private final boolean isEdit;
    private final ArrayList<ChiledFeeEdit.Templates> templatesList;
    private final onFeeTypeClickListener listener;

    public FeeTamplateItemAdapter(FragmentActivity activity, boolean isEdit, ArrayList<ChiledFeeEdit.Templates> templatesList, onFeeTypeClickListener listener) {
        this.mContext = activity;
        this.isEdit = isEdit;
        this.templatesList = templatesList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_tamplate_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChiledFeeEdit.Templates item = templatesList.get(position);
        // the card may carry the red stroke of an earlier validation error
        holder.card.setStrokeWidth(0);
        // Errors are cleared because a recycled holder may still show another line's validation
        // error.
        holder.etFeeType.setError(null);
        holder.etAmount.setError(null);
        holder.etDueDate.setError(null);
        holder.etFeeType.setText(item.getFeeType() != null ? item.getFeeType() : "");
        holder.amountWatcher.position = -1;
        // A null total shows as an empty field; clearing the field writes null back through the
        // watcher.
        holder.etAmount.setText(item.getTotalAmount() != null ? item.getTotalAmount() : "");
        holder.amountWatcher.position = position;
        // dueDate is an epoch-milliseconds string; a null or empty value shows a blank field.
        if (item.getDueDate() != null && !item.getDueDate().isEmpty()) {
            holder.etDueDate.setText(formatDate(Long.parseLong(item.getDueDate())));
        } else {
            holder.etDueDate.setText("");
        }

        // Ensures feeDetails is an ArrayList stored on the line itself, so the split adapter and
        // the add-split button change the line's own list. A null value becomes an empty list and
        // any other list type is copied. The cast below relies on this step.
        if (!(item.getFeeDetails() instanceof ArrayList)) {
            item.setFeeDetails(item.getFeeDetails() == null ? new ArrayList<>() : new ArrayList<>(item.getFeeDetails()));
        }
        ArrayList<ChiledFeeEdit.FeeDetails> splits = (ArrayList<ChiledFeeEdit.FeeDetails>) item.getFeeDetails();
        // A fresh split adapter is built on each bind, and its callbacks capture this line's
        // splits list and this holder.
        holder.splitsView.setAdapter(new FeeTemplateBreakUpLineAdapter(mContext, splits, isEdit,
                new FeeTemplateBreakUpLineAdapter.OnSplitChangeListener() {
                    @Override
                    public void onSplitTagChanged(int splitPos, String feeTagName) {
                        // Passes the card's position as read at tap time, since lines may have
                        // moved since the bind.
                        listener.onSplitTypeClicked(holder.getAdapterPosition(), splitPos, feeTagName);
                    }

                    @Override
                    public void onSplitAmountChanged(int splitPos, String feeamount) {
                    }

                    @Override
                    public void onSplitDeleted(int splitPos) {
                        // The bounds check ignores a stale split position. Rebinding the card
                        // rebuilds the split adapter and hides the list once the last split is
                        // gone.
                        if (splitPos < splits.size()) {
                            splits.remove(splitPos);
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    }
                }));
        holder.splitsView.setVisibility(splits.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return templatesList.size();
    }

    /**
     * Returns the live list the adapter edits, not a copy.
     */
    public ArrayList<ChiledFeeEdit.Templates> getList() {
        return templatesList;
    }

    private String formatDate(long millis) {
        // Locale.US keeps month abbreviations in English; the device time zone converts the stored
        // milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }

    private void showTaxAlert() {
        // The popup only explains; it cannot be dismissed by back or an outside touch, and it is
        // not shown while the activity is finishing.
        TextWithSingleButtonPopup popup = new TextWithSingleButtonPopup(mContext, "This fee template has a tax component in it. You can edit it from the web login of Kriyo app at https://school-portal.example", new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {
            }
        });
        popup.setCanceledOnTouchOutside(false);
        popup.setCancelable(false);
        if (!mContext.isFinishing()) {
            popup.show();
        }
    }

    /**
     * The field cannot be typed into, focused or long-pressed, yet it still receives clicks, which
     * is how the fee-type and date fields open their pickers.
     */
    private static void readOnly(EditText editText) {
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setKeyListener(null);
    }

    /** Writes the typed total into the line the holder shows; -1 while the holder is being bound. */
    private class AmountWatcher implements TextWatcher {
        /**
         * Set on every bind; while it is -1, or outside the list after deletions, typed text is
         * not written anywhere.
         */
        int position = -1;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (position >= 0 && position < templatesList.size()) {
                // Stores the trimmed text, with blank text stored as null: "  250 " becomes "250"
                // and "   " becomes null.
                templatesList.get(position).setTotalAmount(s.toString().trim().isEmpty() ? null : s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView card;
        private final TextInputEditText etFeeType, etAmount, etDueDate;
        private final RecyclerView splitsView;
        private final TextView addSplit;
        private final ImageView deleteTemplate;
        /**
         * One watcher per holder, added once in the constructor. Rebinds only move its position,
         * so listeners never pile up on a recycled field.
         */
        private final AmountWatcher amountWatcher = new AmountWatcher();

        ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            etFeeType = view.findViewById(R.id.et_fee_type_val);
            etAmount = view.findViewById(R.id.et_fee_amount_val);
            etDueDate = view.findViewById(R.id.et_due_date_val);
            splitsView = view.findViewById(R.id.fee_break_ups_view);
            addSplit = view.findViewById(R.id.btn_add_split);
            deleteTemplate = view.findViewById(R.id.delete_template);
            splitsView.setLayoutManager(new LinearLayoutManager(mContext));
            splitsView.setNestedScrollingEnabled(false);
            // Fee type and due date are never typed; they are chosen through the listener and the
            // date dialog.
            readOnly(etFeeType);
            readOnly(etDueDate);

            // In read-only mode every field tap shows the tax popup. Add-split is removed from the
            // layout, while delete stays INVISIBLE and keeps its space. The early return also
            // means the amount watcher is never attached.
            if (!isEdit) {
                readOnly(etAmount);
                etAmount.setOnClickListener(v -> showTaxAlert());
                etFeeType.setOnClickListener(v -> showTaxAlert());
                etDueDate.setOnClickListener(v -> showTaxAlert());
                addSplit.setVisibility(View.GONE);
                deleteTemplate.setVisibility(View.INVISIBLE);
                return;
            }
            etAmount.addTextChangedListener(amountWatcher);
            etFeeType.setOnClickListener(v -> {
                // The position is read at tap time because lines shift after deletions.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onFeeTypeClicked(pos, templatesList.get(pos).getFeeType());
                }
            });
            etDueDate.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                ChiledFeeEdit.Templates item = templatesList.get(pos);
                // The picker opens on the stored due date, or on today when none is set.
                Calendar calendar = Calendar.getInstance();
                if (item.getDueDate() != null && !item.getDueDate().isEmpty()) {
                    calendar.setTimeInMillis(Long.parseLong(item.getDueDate()));
                }
                new DatePickerDialog(mContext, (picker, year, month, day) -> {
                    // clear() zeroes the time fields, so the stored value is local midnight of the
                    // picked day. Picker and Calendar months are both 0-based, so month 0 is
                    // January in each.
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    picked.set(year, month, day);
                    item.setDueDate(String.valueOf(picked.getTimeInMillis()));
                    // pos was captured when the dialog opened. The rebind makes the card show the
                    // new formatted date.
                    notifyItemChanged(pos);
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            });
            addSplit.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // A blank split is added to the line's own ArrayList, which the bind guaranteed.
                // Rebinding the card builds a new split adapter that shows it.
                templatesList.get(pos).getFeeDetails().add(new ChiledFeeEdit.FeeDetails());
                notifyItemChanged(pos);
            });
            deleteTemplate.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // When lines remain, every card is rebound because later positions have shifted
                // and each holder's AmountWatcher must get its new position.
                templatesList.remove(pos);
                if (templatesList.isEmpty()) {
                    listener.onTemplateDeleted();
                } else {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
