/*
 * Shows a centred, dimmed dialog listing the given options in a vertical list, and passes the
 * adapter the options, the selected one and the sort order so it can draw the tick and the
 * direction. RecyclerTouchListener turns a tap on a row into an adapter position. The dialog is
 * then dismissed, and the option text at that position goes to the listener's setTag. The same
 * list passed in is read again at tap time, so row positions must still match it.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.adapters.InvoicesSortByOptionsDialogAdapter;

import java.util.ArrayList;

/**
 * Sort-by (or group-by) options with the current one ticked and its direction shown (sortOrder
 * 0 none, 1 up, else down). The tapped option's text goes to the listener and the dialog closes;
 * the caller decides what a repeat choice means.
 */
public class InvoicesSortByOptionsDialog extends Dialog {

    private final FragmentActivity activity;
    private final ArrayList<String> optionsList;
    private final String selected;
    private final int sortOrder;
    /**
     * Reused from SelectItemsDialog; this dialog only calls setTag, once per chosen option.
     */
    private final SelectItemsDialog.SelectTag listener;

    public InvoicesSortByOptionsDialog(FragmentActivity activity, ArrayList<String> optionsList, String selected,
                                       int sortOrder, SelectItemsDialog.SelectTag listener) {
        super(activity);
        this.activity = activity;
        this.optionsList = optionsList;
        this.selected = selected;
        this.sortOrder = sortOrder;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoices_sort_by_options_dialog);
        Window window = getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        // dimAmount 0.7 only takes effect because FLAG_DIM_BEHIND is set on the window.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        RecyclerView optionsView = findViewById(R.id.options_view);
        optionsView.setLayoutManager(new LinearLayoutManager(activity));
        optionsView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        optionsView.setAdapter(new InvoicesSortByOptionsDialogAdapter(activity, optionsList, selected, sortOrder));
        optionsView.addOnItemTouchListener(new RecyclerTouchListener(activity, optionsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // getChildAdapterPosition gives NO_POSITION for a row being removed or not yet
                // laid out, so such taps are ignored instead of indexing the list with -1.
                if (position != RecyclerView.NO_POSITION) {
                    // The dialog is closed before the listener runs, so anything the listener
                    // shows appears after this dialog has gone.
                    dismiss();
                    listener.setTag(optionsList.get(position));
                }
            }

            // Long presses do nothing in this dialog.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }
}
