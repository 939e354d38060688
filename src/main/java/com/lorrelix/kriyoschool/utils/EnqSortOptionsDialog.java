/*
 * Builds a dimmed, centred list dialog. onCreate inflates the layout, puts
 * EnqSortOptionsDialogAdapter over the caller's list into a RecyclerView, and adds a touch
 * listener that maps a tapped position back into that same list. The header view is kept in a
 * field during onCreate so that setTitle can reach it later.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.adapters.EnqSortOptionsDialogAdapter;

import java.util.ArrayList;

/**
 * A list of options (sort tags with counts, categories or plain texts, as EnqSortOptionsDialogAdapter
 * shows them for the type) of which the tapped one is passed unchanged to the listener, and the
 * dialog closes. setTitle works once the dialog is shown.
 */
public class EnqSortOptionsDialog extends Dialog {

    private final FragmentActivity activity;
    private final ArrayList<?> optionsList;
    private final String type;
    /**
     * Shares SelectItemsDialog's callback type, so the chosen element reaches it as a plain Object
     * that the caller casts to what it put in the list.
     */
    private final SelectItemsDialog.SelectTag listener;
    private TextView header;

    public EnqSortOptionsDialog(FragmentActivity activity, ArrayList<?> optionsList, String type,
                                SelectItemsDialog.SelectTag listener) {
        super(activity);
        this.activity = activity;
        this.optionsList = optionsList;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enq_sort_options_dialog);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The 0.7 dim only takes effect together with FLAG_DIM_BEHIND; assigning flags replaces
        // the window's existing flags rather than adding to them.
        wlp.dimAmount = 0.7f;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        header = findViewById(R.id.header);
        RecyclerView optionsView = findViewById(R.id.options_view);
        optionsView.setLayoutManager(new LinearLayoutManager(activity));
        optionsView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        optionsView.setAdapter(new EnqSortOptionsDialogAdapter(activity, optionsList, type));
        // Taps arrive through RecyclerTouchListener, not through the adapter, so the position is
        // used directly as an index into optionsList. The adapter must therefore show the items in
        // list order.
        optionsView.addOnItemTouchListener(new RecyclerTouchListener(activity, optionsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The dialog closes before the listener runs, so anything the listener shows
                // appears after this list has gone.
                if (position != RecyclerView.NO_POSITION) {
                    dismiss();
                    listener.setTag(optionsList.get(position));
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * A String argument selects this overload over Dialog's own setTitle. It needs show() to have
     * run onCreate first, because header is null until then.
     */
    public void setTitle(String title) {
        header.setText(title);
    }
}
