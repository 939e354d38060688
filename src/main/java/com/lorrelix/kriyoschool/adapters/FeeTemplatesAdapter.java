/*
 * Lays out a fee template editor as a list whose adapter position 0 is a header, holding the
 * template title, a payment gateway picker and a refresh icon, followed by one card per fee
 * template. Card position p maps to index p - 1 of the shared template list, which is why the item
 * count is one more than the list size. Binding a card fills up to five fee-detail slots and pads
 * the template's own detail list to five entries. Tapping a card field opens FeeTemplateDialog;
 * its result replaces that template, and the list is re-sorted by due date and fully refreshed.
 * The delete button removes a card the same way. Title edits and gateway choices are held in
 * tempTitle and paymentGateWaysModel, so a rebound header shows them, and they are reported
 * through the two listener interfaces.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.SelectedGateWayType;
import com.lorrelix.kriyoschool.interfaces.TemplateEditListener;
import com.lorrelix.kriyoschool.interfaces.TemplateTitleListener;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
import com.lorrelix.kriyoschool.models.PaymentGateWaysModel;
import com.lorrelix.kriyoschool.utils.FeeTemplateDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FeeTemplatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ChiledFeeEdit.Templates> childFeeDetails;
    private Activity context;
    private String tempTitle;
    private TemplateTitleListener listener;
    private SelectedGateWayType listener2;
    /**
     * Filled by setData and passed to every FeeTemplateDialog as the choice of fee tags.
     */
    ArrayList<String> feeTagList = new ArrayList<>();
    /**
     * Filled by setGateWays. If it is still empty when the picker opens, a single "None" entry is
     * added to it.
     */
    private ArrayList<PaymentGateWaysModel> gateWaysList = new ArrayList<>();
    /**
     * Set either by setGateWay or by a picker choice, and shown in the header whenever it is
     * bound.
     */
    private PaymentGateWaysModel paymentGateWaysModel;

    public FeeTemplatesAdapter(Activity ctx, ArrayList<ChiledFeeEdit.Templates> templates, String templateTitle, TemplateTitleListener titlelistener, SelectedGateWayType listerner) {
        this.context = ctx;
        this.childFeeDetails = templates;
        this.tempTitle = templateTitle;
        this.listener = titlelistener;
        this.listener2 = listerner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 comes only from position 0 (see getItemViewType), so exactly one header is
        // created.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_title_lay, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fee_template_item_lay, parent, false);
            return new FeeTemplatesAdapter.ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            // A null title leaves the field unchanged. Setting text here also fires the header's
            // TextWatcher, so the title listener hears the current title again on each bind.
            if (tempTitle != null) ((HeaderViewHolder) holder).templateTitle.setText(tempTitle);
            if (paymentGateWaysModel != null)
                ((HeaderViewHolder) holder).mPayGateWayType.setText(paymentGateWaysModel.getGatewayDisplayName());
        } else {
            // position 0 is the header, so templates start at index position - 1
            ChiledFeeEdit.Templates template = childFeeDetails.get(position - 1);
            if (template != null) {
                if (template.getFeeType() != null)
                    ((ViewHolder) holder).feeterm.setText(template.getFeeType());
                if (template.getTotalAmount() != null)
                    ((ViewHolder) holder).feeAmount.setText(template.getTotalAmount());
                ((ViewHolder) holder).feeDate.setText("");
                // The date field was cleared first so a recycled card does not show another
                // template's date. A due date is read as epoch milliseconds, so a non-numeric
                // string makes Long.parseLong throw NumberFormatException.
                if (template.getDueDate() != null && !template.getDueDate().isEmpty())
                    ((ViewHolder) holder).feeDate.setText(formatDate(Long.parseLong(template.getDueDate())));
                else
                    ((ViewHolder) holder).feeDate.setHint("Due Date");
                ((ViewHolder) holder).feeType1.setText("");
                ((ViewHolder) holder).editFeeAmount1.setText("");
                ((ViewHolder) holder).feeType2.setText("");
                ((ViewHolder) holder).editFeeAmount2.setText("");
                ((ViewHolder) holder).feeType3.setText("");
                ((ViewHolder) holder).editFeeAmount3.setText("");
                ((ViewHolder) holder).feeType4.setText("");
                ((ViewHolder) holder).editFeeAmount4.setText("");
                ((ViewHolder) holder).feeType5.setText("");
                ((ViewHolder) holder).editFeeAmount5.setText("");
                // The five tag/amount slot pairs were blanked just above so a recycled card shows
                // nothing in unused slots. Each non-null detail at index 0 to 4 fills the matching
                // slot, and details past index 4 are not shown.
                if (template.getFeeDetails() != null) {
                    for (int i = 0; i < template.getFeeDetails().size(); i++) {
                        if (i == 0) {
                            if (template.getFeeDetails().get(0) != null) {
                                ((ViewHolder) holder).feeType1.setText(template.getFeeDetails().get(i).getFeeTag());
                                ((ViewHolder) holder).editFeeAmount1.setText(template.getFeeDetails().get(i).getFeeTag_amount());
                            }
                        } else if (i == 1) {
                            if (template.getFeeDetails().get(1) != null) {
                                ((ViewHolder) holder).feeType2.setText(template.getFeeDetails().get(i).getFeeTag());
                                ((ViewHolder) holder).editFeeAmount2.setText(template.getFeeDetails().get(i).getFeeTag_amount());
                            }

                        } else if (i == 2) {
                            if (template.getFeeDetails().get(2) != null) {
                                ((ViewHolder) holder).feeType3.setText(template.getFeeDetails().get(i).getFeeTag());
                                ((ViewHolder) holder).editFeeAmount3.setText(template.getFeeDetails().get(i).getFeeTag_amount());
                            }
                        } else if (i == 3) {
                            if (template.getFeeDetails().get(3) != null) {

                                ((ViewHolder) holder).feeType4.setText(template.getFeeDetails().get(i).getFeeTag());
                                ((ViewHolder) holder).editFeeAmount4.setText(template.getFeeDetails().get(i).getFeeTag_amount());
                            }
                        } else if (i == 4) {
                            if (template.getFeeDetails().get(4) != null) {
                                ((ViewHolder) holder).feeType5.setText(template.getFeeDetails().get(i).getFeeTag());
                                ((ViewHolder) holder).editFeeAmount5.setText(template.getFeeDetails().get(i).getFeeTag_amount());
                            }

                        }

                    }
                    // This pads the template's own list in place. For example, 2 details get 3
                    // empty ones added, giving 5. A list with 7 details is left as is, because the
                    // loop starts at 7 and 7 < 5 is false.
                    if (template.getFeeDetails().size() != 5) {
                        for (int i = template.getFeeDetails().size(); i < 5; i++) {
                            template.getFeeDetails().add(new ChiledFeeEdit.FeeDetails());
                        }
                    }
                } else {
                    // A template with no detail list gets five empty details, so after its first
                    // bind every template carries at least five, including the one handed to the
                    // dialog.
                    List<ChiledFeeEdit.FeeDetails> feeDetailsList = new ArrayList<>();
                    feeDetailsList.add(new ChiledFeeEdit.FeeDetails());
                    feeDetailsList.add(new ChiledFeeEdit.FeeDetails());
                    feeDetailsList.add(new ChiledFeeEdit.FeeDetails());
                    feeDetailsList.add(new ChiledFeeEdit.FeeDetails());
                    feeDetailsList.add(new ChiledFeeEdit.FeeDetails());
                    template.setFeeDetails(feeDetailsList);

                }

                // With a single template the delete button is hidden, so the cards alone cannot
                // empty the list.
                if (childFeeDetails.size() == 1) {
                    ((ViewHolder) holder).deleteAddView.hide();
                } else {
                    ((ViewHolder) holder).deleteAddView.show();
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // The extra item is the header at position 0.
        return childFeeDetails.size() + 1;
    }

    /**
     * Copies the tags into the adapter's own list, replacing earlier ones. It does not refresh the
     * view, since the tags are used only when a dialog opens.
     */
    public void setData(ArrayList<String> list) {
        feeTagList.clear();
        feeTagList.addAll(list);


    }

    /**
     * Replaces the stored gateways, including any "None" entry added by the picker. It does not
     * refresh the view.
     */
    public void setGateWays(ArrayList<PaymentGateWaysModel> gatelist) {
        gateWaysList.clear();
        gateWaysList.addAll(gatelist);
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private EditText templateTitle;
        private EditText mPayGateWayType;
        private ImageView refreshIcon;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            templateTitle = itemView.findViewById(R.id.temp_title);
            mPayGateWayType = itemView.findViewById(R.id.pgateway_type);
            refreshIcon = itemView.findViewById(R.id.refresh_icon);
            // The gateway field takes no typing and no touch focus, so the first tap goes straight
            // to its click listener and opens the picker.
            mPayGateWayType.setCursorVisible(false);
            mPayGateWayType.setLongClickable(false);
            mPayGateWayType.setFocusableInTouchMode(false);
            mPayGateWayType.setSelected(false);
            mPayGateWayType.setKeyListener(null);

            refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener2.onRefreshGateWays();
                }
            });
            // Focus and cursor are turned on only when the finger lifts. Returning false lets the
            // EditText still handle the touch itself.
            templateTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    templateTitle.setCursorVisible(true);
                    templateTitle.setFocusable(true);
                    templateTitle.setFocusableInTouchMode(true);
                    return false;
                }
            });
            mPayGateWayType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "None" is added only when no gateways are loaded, and it then stays in the
                    // list until the next setGateWays call.
                    if (gateWaysList.size() == 0) {
                        PaymentGateWaysModel gateWaysModel = new PaymentGateWaysModel();
                        gateWaysModel.setGatewayDisplayName("None");
                        gateWaysList.add(0, gateWaysModel);
                    }
                    SelectItemsDialog selectItemsDialog = new SelectItemsDialog(context, gateWaysList, "paygate", new SelectItemsDialog.SelectTag() {
                        @Override
                        public void setTag(Object tag) {
                            // A choice updates the field, the stored model and the listener
                            // together, so a later header rebind shows the same gateway.
                            if (tag instanceof PaymentGateWaysModel) {
                                mPayGateWayType.setText(((PaymentGateWaysModel) tag).getGatewayDisplayName());
                                paymentGateWaysModel = (PaymentGateWaysModel) tag;
                                listener2.onGateWayChanged(paymentGateWaysModel);


                            }
                        }
                    });
                    // The dialog is shown only while the activity is alive, and its title is set
                    // after show.
                    if (context != null && !context.isFinishing()) {
                        selectItemsDialog.show();
                        selectItemsDialog.setTitle("Select Payment Gateway");
                    }
                }
            });
            templateTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeping tempTitle in step with the field lets a rebound header restore what
                    // the user typed.
                    tempTitle = String.valueOf(s);
                    listener.onTemplateTitleChanged(String.valueOf(s));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            templateTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Masking with IME_MASK_ACTION compares only the action bits of actionId. The
                    // context must be a MainActivity, or the cast throws ClassCastException.
                    // Returning false leaves the default editor-action handling in place.
                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                        templateTitle.setCursorVisible(false);
                        ((MainActivity) context).hideKeyboard(((MainActivity) context).getParent());

                    }
                    return false;
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EditText feeterm, feeAmount, feeDate, editFeeAmount1, editFeeAmount2, editFeeAmount3, editFeeAmount4, editFeeAmount5;
        private TextView feeType1, feeType2, feeType3, feeType4, feeType5;
        private FloatingActionButton deleteAddView;

        public ViewHolder(View itemView) {
            super(itemView);
            deleteAddView = itemView.findViewById(R.id.delete_add_view);
            feeterm = itemView.findViewById(R.id.fee_tag);
            feeAmount = itemView.findViewById(R.id.fee_amount);
            feeDate = itemView.findViewById(R.id.fee_date);
            feeType1 = itemView.findViewById(R.id.fee_type1);
            editFeeAmount1 = itemView.findViewById(R.id.edit_fee_amount1);
            feeType2 = itemView.findViewById(R.id.fee_type2);
            editFeeAmount2 = itemView.findViewById(R.id.edit_fee_amount2);
            feeType3 = itemView.findViewById(R.id.fee_type3);
            editFeeAmount3 = itemView.findViewById(R.id.edit_fee_amount3);
            feeType4 = itemView.findViewById(R.id.fee_type4);
            editFeeAmount4 = itemView.findViewById(R.id.edit_fee_amount4);
            feeType5 = itemView.findViewById(R.id.fee_type5);
            editFeeAmount5 = itemView.findViewById(R.id.edit_fee_amount5);
            // The total and slot amounts are made non-focusable so a tap fires the click listener,
            // which opens the dialog, instead of opening the keyboard.
            feeAmount.setCursorVisible(false);
            editFeeAmount1.setCursorVisible(false);
            editFeeAmount2.setCursorVisible(false);
            editFeeAmount3.setCursorVisible(false);
            editFeeAmount4.setCursorVisible(false);
            editFeeAmount5.setCursorVisible(false);
            feeAmount.setFocusable(false);
            editFeeAmount1.setFocusable(false);
            editFeeAmount2.setFocusable(false);
            editFeeAmount3.setFocusable(false);
            editFeeAmount4.setFocusable(false);
            editFeeAmount5.setFocusable(false);
            feeterm.setOnClickListener(this);
            feeAmount.setOnClickListener(this);
            feeDate.setOnClickListener(this);
            editFeeAmount1.setOnClickListener(this);
            editFeeAmount2.setOnClickListener(this);
            editFeeAmount3.setOnClickListener(this);
            editFeeAmount4.setOnClickListener(this);
            editFeeAmount5.setOnClickListener(this);
            feeType1.setOnClickListener(this);
            feeType2.setOnClickListener(this);
            feeType3.setOnClickListener(this);
            feeType4.setOnClickListener(this);
            feeType5.setOnClickListener(this);
            deleteAddView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Every registered view except the delete button opens the editor for this card's
            // template at index getAdapterPosition() - 1.
            if (view.getId() != R.id.delete_add_view) {
                FeeTemplateDialog feeTemplateDialog = new FeeTemplateDialog(context, feeTagList, childFeeDetails.get(getAdapterPosition() - 1), new TemplateEditListener() {
                    @Override
                    public void onTemplateEdit(ChiledFeeEdit.Templates template) {
                        // The index is read again when the dialog returns, using the card's
                        // position at that moment. Sorting can move the template, so the whole
                        // list is refreshed instead of a single item.
                        childFeeDetails.set(getAdapterPosition() - 1, template);
                        Collections.sort(childFeeDetails, new CustomComparator());
                        notifyDataSetChanged();
                    }
                });
                if (context != null && !context.isFinishing()) {
                    feeTemplateDialog.show();
                }
            } else {
                // Removing shifts the cards after this one, so the list is sorted and refreshed as
                // a whole.
                childFeeDetails.remove(getAdapterPosition() - 1);
                Collections.sort(childFeeDetails, new CustomComparator());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Due dates are compared as strings, so millisecond values sort by number only when their
     * digit counts match; a null due date sorts as blank.
     */
    private class CustomComparator implements Comparator<ChiledFeeEdit.Templates> {
        @Override
        public int compare(ChiledFeeEdit.Templates o1, ChiledFeeEdit.Templates o2) {
            String d1 = o1.getDueDate() == null ? "" : o1.getDueDate();
            String d2 = o2.getDueDate() == null ? "" : o2.getDueDate();
            // Templates without a due date compare as "" and so sort ahead of every dated
            // template.
            return d1.compareToIgnoreCase(d2);
        }

    }

    /**
     * Formats in the device's default time zone as a two-digit day, an English short month name
     * and a four-digit year.
     */
    private String formatDate(long millis) {
        SimpleDateFormat readFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return readFormat.format(calendar.getTime());
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a template card.
        if (position == 0) return 0;
        return 1;
    }

    /**
     * Stores the gateway without refreshing the view, so it appears the next time the header is
     * bound.
     */
    public void setGateWay(PaymentGateWaysModel mGateWayType) {
        this.paymentGateWaysModel = mGateWayType;
    }

    /**
     * Stores the title without refreshing the view, so it appears the next time the header is
     * bound.
     */
    public void setTitle(String mTemplate) {
        this.tempTitle = mTemplate;
    }
}
