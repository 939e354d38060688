/*
 * Binds assessment subjects to rows that show a name, one value field chosen by subject type, and
 * a nested list of the subject's sub-subjects drawn by AssSubSubjAdapter. In edit mode each row's
 * TextWatcher writes input back into the Subjects objects in templatesList, and the nested adapter
 * writes sub-subject input into that subject's own sub-subject list. Watchers are added on attach
 * only when editing and are removed on every detach. Subjective Text fields open a popup of
 * allowed values through showOptions instead of taking typed input.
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

public class AssessmentTemplateItemAdapter extends RecyclerView.Adapter<AssessmentTemplateItemAdapter.MyViewHolder> {
    private Activity mContext;
    private CustomPopupWindow customPopupWindow;
    /**
     * The constructor keeps the caller's list itself, so edits land on the caller's Subjects
     * objects.
     */
    private ArrayList<AssessmentTemplate.Subjects> templatesList;
    /**
     * One pool shared by every row's nested RecyclerView, so sub-subject item views released by
     * one subject's list can be reused by another's.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private boolean isEdit;

    /**
     * Like the sub-subject holder, but it also holds the nested RecyclerView; both value fields
     * share one watcher.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txAssSubName;
        private TextInputEditText etAssSubVal;
        private TextInputEditText etAsSubVal2;
        private RecyclerView subSubjView;
        private TextInputLayout textInputLayout;
        private TextInputLayout textInputLayout2;
        /**
         * Created once per holder and kept across rebinds; only its index changes.
         */
        private SubjValEditTextListener subValEditTextListener;

        public MyViewHolder(View view, SubjValEditTextListener li) {
            super(view);
            txAssSubName = view.findViewById(R.id.tx_subj_name);
            etAssSubVal = view.findViewById(R.id.et_subj_val);
            etAsSubVal2 = view.findViewById(R.id.et_subj_val2);
            subSubjView = view.findViewById(R.id.sub_subj_view);
            textInputLayout = view.findViewById(R.id.text_input_lay);
            textInputLayout2 = view.findViewById(R.id.text_input_lay2);
            subValEditTextListener = li;
        }

        /**
         * Called on attach in edit mode and undone on every detach, so a row writes to the model
         * only while it is on screen.
         */
        void enableTextWatcher() {
            etAssSubVal.addTextChangedListener(subValEditTextListener);
            etAsSubVal2.addTextChangedListener(subValEditTextListener);
        }

        void disableTextWatcher() {
            etAssSubVal.removeTextChangedListener(subValEditTextListener);
            etAsSubVal2.removeTextChangedListener(subValEditTextListener);
        }
    }

    public AssessmentTemplateItemAdapter(Activity context, boolean isEdit,
                                         ArrayList<AssessmentTemplate.Subjects> subjectsList) {
        mContext = context;
        templatesList = subjectsList;
        recycledViewPool = new RecyclerView.RecycledViewPool();
        this.isEdit = isEdit;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_ass_sub_header_lay, parent, false);
        // A watcher per holder rather than per bind keeps the add and remove calls on the same
        // instance.
        return new MyViewHolder(view, new SubjValEditTextListener());
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final AssessmentTemplate.Subjects subject = templatesList.get(position);
        // In edit mode this runs for every bind, whatever the type, and before any text is set, so
        // the watcher targets this row once onViewAttachedToWindow registers it.
        if (isEdit)
            holder.subValEditTextListener.updatePosition(holder.getAdapterPosition());
        holder.txAssSubName.setText(subject.getSubjectName());
        // A null or empty type takes the last branch and hides both fields; "Notes" uses the
        // multi-line field, and any other type uses the single-line field.
        if (subject.getSubjectType() != null && !subject.getSubjectType().isEmpty()) {
            if (subject.getSubjectType().equals("Notes")) {
                holder.textInputLayout.setVisibility(View.GONE);
                holder.textInputLayout2.setVisibility(View.VISIBLE);
                if (isEdit) {
                    // Notes in edit mode: a multi-line text keyboard with sentence capitalisation,
                    // focusable so it can be typed into.
                    holder.etAsSubVal2.setEnabled(true);
                    holder.etAsSubVal2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    holder.etAsSubVal2.setFocusable(true);
                    holder.etAsSubVal2.setFocusableInTouchMode(true);
                    holder.etAsSubVal2.setCursorVisible(true);
                    holder.etAsSubVal2.setClickable(false);
                } else {
                    holder.etAsSubVal2.setFocusable(false);
                    holder.etAsSubVal2.setFocusableInTouchMode(false);
                    holder.etAsSubVal2.setCursorVisible(false);
                    holder.etAsSubVal2.setClickable(false);
                    holder.etAsSubVal2.setEnabled(false);
                }
                // A null or empty value is shown as empty text, which clears whatever a recycled
                // row held.
                if (subject.getSubjectValue() != null && !subject.getSubjectValue().isEmpty()) {
                    holder.etAsSubVal2.setText(subject.getSubjectValue());
                } else {
                    holder.etAsSubVal2.setText("");
                }
            } else {
                holder.textInputLayout.setVisibility(View.VISIBLE);
                holder.textInputLayout2.setVisibility(View.GONE);
                if (isEdit) {
                    // Objective Scores takes typed input with a numeric keyboard.
                    if (subject.getSubjectType().equals("Objective Scores")) {
                        holder.etAssSubVal.setInputType(InputType.TYPE_CLASS_NUMBER);
                        holder.etAssSubVal.setFocusable(true);
                        holder.etAssSubVal.setFocusableInTouchMode(true);
                        holder.etAssSubVal.setCursorVisible(true);
                        holder.etAssSubVal.setClickable(false);
                        holder.textInputLayout.setVisibility(View.VISIBLE);
                    } else if (subject.getSubjectType().equals("Subjective Text")) {
                        holder.etAssSubVal.setInputType(InputType.TYPE_CLASS_TEXT);
                        holder.etAssSubVal.setFocusable(false);
                        holder.etAssSubVal.setFocusableInTouchMode(false);
                        holder.etAssSubVal.setCursorVisible(false);
                        holder.etAssSubVal.setClickable(true);
                        holder.textInputLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Read-only: the field is disabled and cannot take focus.
                    holder.etAssSubVal.setFocusable(false);
                    holder.etAssSubVal.setFocusableInTouchMode(false);
                    holder.etAssSubVal.setCursorVisible(false);
                    holder.etAssSubVal.setClickable(false);
                    holder.etAssSubVal.setEnabled(false);
                }
                if (subject.getSubjectValue() != null && !subject.getSubjectValue().isEmpty()) {
                    holder.etAssSubVal.setText(subject.getSubjectValue());
                } else {
                    holder.etAssSubVal.setText("");
                }
            }
        } else {
            // Missing type hides both fields; unlike the value branches, the field text is not
            // reset here.
            holder.etAssSubVal.setFocusable(false);
            holder.etAssSubVal.setFocusableInTouchMode(false);
            holder.etAssSubVal.setCursorVisible(false);
            holder.etAssSubVal.setClickable(false);
            holder.textInputLayout.setVisibility(View.GONE);
            holder.etAsSubVal2.setFocusable(false);
            holder.etAsSubVal2.setFocusableInTouchMode(false);
            holder.etAsSubVal2.setCursorVisible(false);
            holder.etAsSubVal2.setClickable(false);
            holder.textInputLayout2.setVisibility(View.GONE);
        }
        // A new nested adapter is made on each bind with the same isEdit. The cast does not copy
        // the list, so sub-subject edits land in this subject's own list.
        final AssSubSubjAdapter adapter = new AssSubSubjAdapter(mContext, isEdit, (ArrayList<AssessmentTemplate.SubSubjects>) subject.getSubSubjects());
        // Marks the nested list's size as not depending on its adapter contents, which lets
        // RecyclerView skip relayout of the nested list when its items change.
        holder.subSubjView.setHasFixedSize(true);
        holder.subSubjView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        holder.subSubjView.setAdapter(adapter);
        // Uses the adapter-wide pool, so nested item views are reused across subjects.
        holder.subSubjView.setRecycledViewPool(recycledViewPool);
        adapter.notifyDataSetChanged();

        // Set on every bind so the listener captures this row's subject; it opens the picker only
        // when the type is Subjective Text.
        holder.etAssSubVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext != null) {
                    if (subject.getSubjectType().equals("Subjective Text")) {
                        showOptions((ArrayList<String>) subject.getSubjectValueList(), holder.etAssSubVal);
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh popup anchored to the field and lists the subject's allowed values. Tapping
     * item n dismisses the popup and sets list[n] as the field text; if the row is attached in
     * edit mode, the row's watcher then stores that string as the subject value.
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
        return templatesList.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Watchers are added only in edit mode; in read-only mode any registered ones are removed,
        // so the list is not modified.
        if (isEdit) {
            holder.enableTextWatcher();
        } else {
            holder.disableTextWatcher();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        // Always unregisters, so an off-screen holder later rebound for another subject does not
        // write into the entry it held before.
        super.onViewDetachedFromWindow(holder);
        holder.disableTextWatcher();
    }

    /**
     * Copies each text change of either field into templatesList at the stored index.
     */
    private class SubjValEditTextListener implements TextWatcher {
        private int position;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Trimming is used only for the emptiness test: blank text stores null, and any other
            // text is stored unchanged.
            if (charSequence.toString().trim().length() > 0) {
                templatesList.get(position).setSubjectValue(charSequence.toString());
            } else {
                templatesList.get(position).setSubjectValue(null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        /**
         * Must run before the watcher is attached; until then edits go to the last index it held,
         * which is 0 for a new holder.
         */
        public void updatePosition(int position) {
            this.position = position;
        }
    }
}
