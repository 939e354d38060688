/*
 * Binds a list of assessment sub-subjects to rows that each show a name and one value field chosen
 * by the sub-subject's type, and in edit mode writes the user's input back into the same list
 * objects the adapter was given. onBindViewHolder picks and configures the visible field and gives
 * the row's position to that row's TextWatcher. onViewAttachedToWindow adds the watcher only in
 * edit mode, and onViewDetachedFromWindow always removes it, so only rows on screen can write to
 * the list. For "Subjective Text" rows, tapping the field opens a popup of allowed strings through
 * showOptions, and the chosen string is put into the field, from which the watcher stores it.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AssessmentTemplate;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.util.ArrayList;

public class AssSubSubjAdapter extends RecyclerView.Adapter<AssSubSubjAdapter.MyViewHolder> {
    private Activity mContext;
    /**
     * Reassigned on every showOptions call; the item-click callback dismisses whatever popup this
     * field refers to when the tap happens.
     */
    private CustomPopupWindow customPopupWindow;
    /**
     * The constructor keeps the caller's list itself, so values typed in edit mode are set on
     * these same SubSubjects objects and the caller sees them without any callback.
     */
    private ArrayList<AssessmentTemplate.SubSubjects> subSubjectsList;
    /**
     * Fixed at construction; it decides whether fields are editable and whether text watchers are
     * ever added.
     */
    private boolean isEdit;

    /**
     * Each row has two input fields, the second used only for "Notes"; both share one watcher, so
     * whichever field is visible writes to the same list entry.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txSubSubjName;
        private TextInputEditText etSubSubjVal;
        private TextInputEditText etSubSubjVal2;
        private TextInputLayout textInputLayout;
        private TextInputLayout textInputLayout2;
        /**
         * Created once per holder in onCreateViewHolder and kept across rebinds; its index is
         * re-pointed on each edit-mode bind.
         */
        private SubjValEditTextListener subValEditTextListener;

        public MyViewHolder(View itemView, SubjValEditTextListener li) {
            super(itemView);
            txSubSubjName = itemView.findViewById(R.id.tx_sub_subj_name);
            etSubSubjVal = itemView.findViewById(R.id.et_sub_subj_val);
            etSubSubjVal2 = itemView.findViewById(R.id.et_sub_subj_val2);
            textInputLayout = itemView.findViewById(R.id.text_input_lay);
            textInputLayout2 = itemView.findViewById(R.id.text_input_lay2);
            subValEditTextListener = li;
        }

        /**
         * Called from onViewAttachedToWindow and paired with disableTextWatcher on detach, so the
         * same listener instance is added and removed.
         */
        void enableTextWatcher() {
            etSubSubjVal.addTextChangedListener(subValEditTextListener);
            etSubSubjVal2.addTextChangedListener(subValEditTextListener);
        }

        void disableTextWatcher() {
            etSubSubjVal.removeTextChangedListener(subValEditTextListener);
            etSubSubjVal2.removeTextChangedListener(subValEditTextListener);
        }
    }

    public AssSubSubjAdapter(Activity context, boolean isEdit,
                             ArrayList<AssessmentTemplate.SubSubjects> subSubjectsList) {
        mContext = context;
        this.subSubjectsList = subSubjectsList;
        this.isEdit = isEdit;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_ass_sub_subj_item_lay, parent, false);
        // One watcher per holder rather than per bind keeps the add and remove calls working on
        // the same instance.
        return new MyViewHolder(itemView, new SubjValEditTextListener());
    }

    @Override
    public void onBindViewHolder(@NonNull AssSubSubjAdapter.MyViewHolder holder, int position) {
        AssessmentTemplate.SubSubjects subSubject = subSubjectsList.get(position);
        holder.txSubSubjName.setText(subSubject.getSubSubjectName());
        // A null or empty type falls to the last branch, which hides both fields; "Notes" uses the
        // multi-line field, and any other type uses the single-line field.
        if (subSubject.getSubSubjectType() != null && !subSubject.getSubSubjectType().isEmpty()) {
            if (subSubject.getSubSubjectType().equals("Notes")) {
                holder.textInputLayout2.setVisibility(View.VISIBLE);
                holder.textInputLayout.setVisibility(View.GONE);
                // A null value shows as an empty field, because TextView treats null text as
                // empty.
                holder.etSubSubjVal2.setText(subSubject.getSubSubjectValue());
                if (isEdit) {
                    // Tells the shared watcher which list entry to write. This happens only in
                    // edit mode; in read-only mode the watcher keeps its old index, or 0 for a new
                    // holder, but it is never attached.
                    holder.subValEditTextListener.updatePosition(holder.getAdapterPosition());
                    holder.etSubSubjVal2.setEnabled(true);
                    holder.etSubSubjVal2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    holder.etSubSubjVal2.setFocusable(true);
                    holder.etSubSubjVal2.setFocusableInTouchMode(true);
                    holder.etSubSubjVal2.setCursorVisible(true);
                    holder.etSubSubjVal2.setClickable(false);

                } else {
                    // Read-only: the field is disabled and cannot take focus, so no keyboard
                    // opens.
                    holder.etSubSubjVal2.setFocusable(false);
                    holder.etSubSubjVal2.setFocusableInTouchMode(false);
                    holder.etSubSubjVal2.setCursorVisible(false);
                    holder.etSubSubjVal2.setClickable(false);
                    holder.etSubSubjVal2.setEnabled(false);
                }
            } else {
                holder.textInputLayout2.setVisibility(View.GONE);
                holder.textInputLayout.setVisibility(View.VISIBLE);
                holder.etSubSubjVal.setText(subSubject.getSubSubjectValue());
                if (isEdit) {
                    holder.subValEditTextListener.updatePosition(holder.getAdapterPosition());
                    holder.etSubSubjVal.setEnabled(true);
                    // Objective Scores takes typed input with a numeric keyboard.
                    if (subSubject.getSubSubjectType().equals("Objective Scores")) {
                        holder.etSubSubjVal.setInputType(InputType.TYPE_CLASS_NUMBER);
                        holder.etSubSubjVal.setFocusable(true);
                        holder.etSubSubjVal.setFocusableInTouchMode(true);
                        holder.etSubSubjVal.setCursorVisible(true);
                        holder.etSubSubjVal.setClickable(false);
                        holder.textInputLayout.setVisibility(View.VISIBLE);
                    } else if (subSubject.getSubSubjectType().equals("Subjective Text")) {
                        holder.etSubSubjVal.setInputType(InputType.TYPE_CLASS_TEXT);
                        holder.etSubSubjVal.setFocusable(false);
                        holder.etSubSubjVal.setFocusableInTouchMode(false);
                        holder.etSubSubjVal.setCursorVisible(false);
                        holder.etSubSubjVal.setClickable(true);
                        holder.textInputLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.etSubSubjVal.setFocusable(false);
                    holder.etSubSubjVal.setFocusableInTouchMode(false);
                    holder.etSubSubjVal.setCursorVisible(false);
                    holder.etSubSubjVal.setClickable(false);
                    holder.etSubSubjVal.setEnabled(false);
                }
            }
        } else {
            // Missing type: both fields are hidden, and the single-line text is cleared so a
            // recycled row does not keep showing an earlier value.
            holder.etSubSubjVal.setFocusable(false);
            holder.etSubSubjVal.setFocusableInTouchMode(false);
            holder.etSubSubjVal.setCursorVisible(false);
            holder.etSubSubjVal.setClickable(false);
            holder.textInputLayout.setVisibility(View.GONE);
            holder.etSubSubjVal2.setFocusable(false);
            holder.etSubSubjVal2.setFocusableInTouchMode(false);
            holder.etSubSubjVal2.setCursorVisible(false);
            holder.etSubSubjVal2.setClickable(false);
            holder.textInputLayout2.setVisibility(View.GONE);
            holder.etSubSubjVal.setText("");
        }

        // Set on every bind so the listener captures this row's current subSubject; it opens the
        // picker only when the type is Subjective Text.
        holder.etSubSubjVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext != null) {
                    if (subSubject.getSubSubjectType().equals("Subjective Text")) {
                        showOptions((ArrayList<String>) subSubject.getSubsubjectValueList(), holder.etSubSubjVal);
                    }
                }
            }
        });
    }

    /**
     * Builds a new popup anchored to the given field and lists the strings with
     * SelectItemsDialogAdapter. Tapping item n dismisses the popup and puts list[n] into the
     * field. If the row is attached in edit mode, that setText fires the row's watcher, which is
     * how the choice reaches the model. Example: for the list ["Good","Excellent"], tapping index
     * 1 makes the field show "Excellent" and sets the sub-subject value to "Excellent".
     */
    private void showOptions(ArrayList<String> subsubjectValueList, TextInputEditText etSubSubjVal) {
        if (mContext != null) {
            customPopupWindow = new CustomPopupWindow(mContext);
            customPopupWindow.initLayout(R.layout.select_items_popup_lay);
            RecyclerView view = (RecyclerView) customPopupWindow.getLayout().findViewById(R.id.select_items_view);
            view.setLayoutManager(new LinearLayoutManager(mContext));
            view.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
            SelectItemsDialogAdapter adapter = new SelectItemsDialogAdapter(mContext, subsubjectValueList, "subsubjValues");
            view.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            view.addOnItemTouchListener(new RecyclerTouchListener(mContext, view, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    customPopupWindow.dismiss();
                    String subSubjStr = subsubjectValueList.get(position);
                    etSubSubjVal.setText(subSubjStr);
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            customPopupWindow.showPopupWindow(etSubSubjVal);
        }
    }

    @Override
    public int getItemCount() {
        return subSubjectsList.size();
    }

    /**
     * Only edit mode registers watchers; the else branch removes any that are registered, so a
     * read-only adapter does not write to the list.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (isEdit) {
            holder.enableTextWatcher();
        } else {
            holder.disableTextWatcher();
        }
    }

    /**
     * Always unregisters, so a row that scrolls off screen and is later rebound for another
     * position does not write into the entry it held before.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.disableTextWatcher();
    }

    /**
     * Copies each text change into subSubjectsList at the stored index.
     */
    private class SubjValEditTextListener implements TextWatcher {
        private int position;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Trimming is used only for the emptiness test: "  " stores null, while " 7 " is
            // stored as " 7 " unchanged.
            if (charSequence.toString().trim().length() > 0) {
                subSubjectsList.get(position).setSubSubjectValue(charSequence.toString());
            } else {
                subSubjectsList.get(position).setSubSubjectValue(null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        /**
         * Must be called before the watcher is attached; otherwise edits go to whatever index it
         * held last, which is 0 for a new holder.
         */
        public void updatePosition(int position) {
            this.position = position;
        }
    }
}
