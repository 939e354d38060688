/*
 * Shows a list of expense splits, each with description, amount and tax inputs and a computed
 * total, and in edit mode writes every keystroke back into the matching ExpenseSplitViewModel. The
 * adapter holds the caller's list directly, so edits made through the rows reach whoever owns that
 * list, and getList returns the same object. When a listener is supplied, an amount or tax edit
 * recomputes the total through calculateTotalAmount, stores it in the model and sets it on the
 * total view. The total view's own watcher then calls OnTotalChanged, and the remove icon reports
 * a position through onItemRemoved. Without a listener all three inputs are read-only and only
 * show model values.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.ExpenseSplitViewModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ExpenseSplitViewAdapter extends RecyclerView.Adapter<ExpenseSplitViewAdapter.ViewHolder> {

    /**
     * Null means read-only mode; a non-null listener turns on editing, the watchers and the remove
     * action.
     */
    private OnTotalChangedListener mListener;
    private Activity context;
    /**
     * The caller's list, held without copying; setData swaps in a different list object.
     */
    private ArrayList<ExpenseSplitViewModel> expenseSplitViewsList;
    /**
     * Default currency code. The constructor replaces it with the current school's currency before
     * any ViewHolder builds its hints.
     */
    private String schoolCurrency = "INR";

    public ExpenseSplitViewAdapter(Activity context, ArrayList<ExpenseSplitViewModel> splitList, OnTotalChangedListener listener) {
        this.context = context;
        this.expenseSplitViewsList = splitList;
        this.mListener = listener;

        // The currency is read once here, so a later change to the current school does not reach
        // this adapter.
        Shared sp = new Shared();

        Userdata.Details currentSchool = sp.getCurrentSchool(context);

        schoolCurrency = currentSchool.getCurrency();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_split_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The watchers below capture this model and holder. Each bind removes the holder's
        // previous watchers before adding new ones.
        ExpenseSplitViewModel splitViewModel = expenseSplitViewsList.get(position);

        // editable only when a listener is given
        if (mListener != null) {

            // Turns focus, touch, long-press and cursor back on for all three inputs so the user
            // can type in them.
            makeEditable(holder.description);
            makeEditable(holder.tax);
            makeEditable(holder.amount);

            //amount
            holder.amount.removeTextChangedListener(holder.amountWatcher);
            holder.amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String amt = editable.toString();
                    // A lone "-", as typed at the start of a negative number, is stored as an
                    // empty amount.
                    if (!amt.isEmpty() && amt.equals("-")) {
                        amt = "";
                    }
                    splitViewModel.setAmount(amt.trim());
                    // The total combines this amount with whatever tax the row currently shows;
                    // for example, amount "100" and tax "18" give "118.00".
                    String expAmt = calculateTotalAmount(amt.trim(), holder.tax.getText().toString().trim());
                    splitViewModel.setExpenseAmt(expAmt);
                    // Setting the total text fires totalWatcher, which then calls OnTotalChanged.
                    holder.totalAmount.setText(expAmt);
                }
            };
            holder.amount.addTextChangedListener(holder.amountWatcher);

            //tax
            holder.tax.removeTextChangedListener(holder.taxWatcher);
            holder.taxWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String taxAmt = editable.toString();
                    if (!taxAmt.isEmpty() && taxAmt.equals("-")) {
                        taxAmt = "";
                    }
                    splitViewModel.setTax(taxAmt);
                    // The total is recomputed from the current amount text; with an empty amount
                    // the total is empty whatever the tax.
                    String expAmt = calculateTotalAmount(holder.amount.getText().toString().trim(), taxAmt.trim());

                    splitViewModel.setExpenseAmt(expAmt);
                    holder.totalAmount.setText(expAmt);
                }
            };
            holder.tax.addTextChangedListener(holder.taxWatcher);

            //description
            holder.description.removeTextChangedListener(holder.descriptionWatcher);
            holder.descriptionWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String desc = editable.toString();

                    // Any description edit replaces the input layout's background with the plain
                    // card colour.
                    splitViewModel.setDescription(desc.trim());
                    holder.tinputDescription.setBackground(null);
                    holder.tinputDescription.setBackgroundColor(context.getResources().getColor(R.color.card_view_color));
                }
            };
            holder.description.addTextChangedListener(holder.descriptionWatcher);

            holder.totalAmount.removeTextChangedListener(holder.totalWatcher);
            holder.totalWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A total change likewise resets the amount layout's background to the card
                    // colour, then notifies the owner.
                    holder.tinpLayAmount.setBackground(null);
                    holder.tinpLayAmount.setBackgroundColor(context.getResources().getColor(R.color.card_view_color));
                    // Runs for every total text change, including changes caused by binding.
                    mListener.OnTotalChanged();
                }

            };
            holder.totalAmount.addTextChangedListener(holder.totalWatcher);

            // Touching a field, or reaching it through the keyboard's Next action, shows its
            // cursor. Returning false lets normal touch handling such as focus and cursor
            // placement continue.
            holder.description.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.description.setCursorVisible(true);
                    return false;
                }
            });


            holder.description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Masking with IME_MASK_ACTION strips option flags from actionId, so only the
                    // action itself is compared.
                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        case EditorInfo.IME_ACTION_NEXT:
                            holder.amount.setCursorVisible(true);
                            break;
                    }
                    return false;
                }
            });


            holder.amount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.amount.setCursorVisible(true);
                    return false;
                }
            });


            holder.amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        case EditorInfo.IME_ACTION_NEXT:
                            holder.tax.setCursorVisible(true);
                            break;
                    }
                    return false;
                }
            });


            holder.tax.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.tax.setCursorVisible(true);
                    return false;
                }
            });


            holder.tax.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        // Done on the tax field, the last input, hides the keyboard through the
                        // host activity and hides the cursor; the cast requires the adapter's
                        // activity to be a MainActivity.
                        case EditorInfo.IME_ACTION_DONE:
                            ((MainActivity) context).hideKeyboard(context);
                            holder.tax.setCursorVisible(false);
                            break;
                    }
                    return false;
                }
            });

            holder.removeSplit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position this row had when it was bound.
                    mListener.onItemRemoved(position);
                }
            });

        } else {
            //non editable mode
            makeNonEditable(holder.description);
            // Read-only mode clears focus, click, long-press and cursor on the inputs, so they
            // only display model values.
            makeNonEditable(holder.tax);
            makeNonEditable(holder.amount);

        }

        //binding data from model class to UI
        if (splitViewModel.getAmount() != null) {
            // In edit mode these setText calls run after the new watchers are attached, so binding
            // itself fires them. The amount and tax watchers write the values back into this model
            // and recompute its total, and the total watcher calls OnTotalChanged.
            holder.amount.setText(splitViewModel.getAmount());
        } else {
            holder.amount.setText("");
        }
        if (splitViewModel.getTax() != null) {
            holder.tax.setText(splitViewModel.getTax());
        } else {
            holder.tax.setText("");
        }

        if (splitViewModel.getExpenseAmt() != null) {
            holder.totalAmount.setText(splitViewModel.getExpenseAmt());
        } else {
            holder.totalAmount.setText("");

        }
        if (splitViewModel.getDescription() != null) {
            holder.description.setText(splitViewModel.getDescription());
        } else {
            holder.description.setText("");
        }

    }

    /**
     * Clears focusability in both normal and touch modes and turns off long-press and cursor, so
     * the text can be neither selected nor edited.
     */
    private void makeNonEditable(EditText et) {
        et.setCursorVisible(false);
        et.setLongClickable(false);
        et.setClickable(false);
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        et.setSelected(false);
    }

    /**
     * Exact reverse of makeNonEditable, for the edit-mode bind.
     */
    private void makeEditable(EditText et) {
        et.setCursorVisible(true);
        et.setLongClickable(true);
        et.setClickable(true);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.setSelected(true);
    }

    /**
     * Returns "" when the amount is empty or only partial input; partial inputs "-", "." and "-."
     * in either field count as empty. An empty tax leaves the amount as the total, so "12.5" gives
     * "12.50", and "10.005" rounds half-up to "10.01".
     */
    private String calculateTotalAmount(String amt, String taxAmt) {
        String expAmt = "";
        if (!taxAmt.isEmpty() && (taxAmt.equals("-") || taxAmt.equals(".") || taxAmt.equals("-."))) {
            taxAmt = "";
        }
        if (!amt.isEmpty() && (amt.equals("-") || amt.equals(".") || amt.equals("-."))) {
            amt = "";
        }
        if (!amt.isEmpty() && !taxAmt.isEmpty()) {
            // Double addition can give binary noise, such as 0.1 + 0.2 = 0.30000000000000004; the
            // BigDecimal step below rounds it to "0.30".
            expAmt = String.valueOf(Double.parseDouble(amt) + Double.parseDouble(taxAmt));
        } else if (!amt.isEmpty()) {
            expAmt = amt;
        }

        if(!expAmt.isEmpty()){
            expAmt = new BigDecimal(expAmt).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }

        return expAmt;
    }

    @Override
    public int getItemCount() {
        return expenseSplitViewsList.size();
    }

    /**
     * Holds the given list object itself, with no copy, and rebinds every row.
     */
    public void setData(ArrayList<ExpenseSplitViewModel> expenseList) {
        expenseSplitViewsList = expenseList;
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself; the rows edit these same model objects.
     */
    public ArrayList<ExpenseSplitViewModel> getList() {
        return expenseSplitViewsList;
    }

    /**
     * OnTotalChanged fires after any row's total text changes, and onItemRemoved fires when a
     * row's remove icon is tapped in edit mode.
     */
    public interface OnTotalChangedListener {
        void OnTotalChanged();

        void onItemRemoved(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private EditText amount, tax, description;
        private TextView totalAmount, totalAmountHint;
        private TextInputLayout tinputDescription;
        private ImageView removeSplit;
        public RelativeLayout background;
        public LinearLayout foreground;
        private TextInputLayout tinpLayAmount, tinpLayTax;
        private TextView deleteText;
        /**
         * The watchers last attached to this holder's fields, kept so the next bind can detach
         * them; they are null until the first edit-mode bind.
         */
        private TextWatcher amountWatcher, taxWatcher, descriptionWatcher, totalWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            amount = (EditText) itemView.findViewById(R.id.et_amount);
            tax = (EditText) itemView.findViewById(R.id.et_tax);
            totalAmount = itemView.findViewById(R.id.tv_split_total);
            description = (EditText) itemView.findViewById(R.id.et_description);
            foreground = itemView.findViewById(R.id.foreground);
            tinpLayAmount = itemView.findViewById(R.id.tinput_amount_lay);
            tinpLayTax = itemView.findViewById(R.id.tinput_tax_lay);
            totalAmountHint = itemView.findViewById(R.id.tv_split_total_hint);

            // Hints are set once per holder, using the currency read in the adapter's constructor.
            tinpLayAmount.setHint("Split Amount (" + schoolCurrency + ")*");
            tinpLayTax.setHint("Tax Amount (" + schoolCurrency + ")");
            totalAmountHint.setHint("Expense amount (" + schoolCurrency + ")");

            tinputDescription = itemView.findViewById(R.id.tinput_description_lay);
            removeSplit = (ImageView) itemView.findViewById(R.id.remove_img);


        }

    }
}
