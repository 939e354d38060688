package com.lorrelix.kriyoschool.swinnerLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

import java.util.List;

/**
 * A text field showing the selected entry of a list; tapping it drops down the other entries
 * (see {@link MaterialSpinnerAdapter} for which are listed in each mode) and picking one makes it
 * the selection.
 */
public class MaterialSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    private MaterialSpinnerAdapter adapter;
    private int mode;
    /**
     * Raw type: the item is handed on as it comes from the adapter, without a type check.
     */
    private OnItemSelectedListener listener;
    private ListPopupWindow popup;

    public MaterialSpinner(Context context) {
        super(context);
        init();
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });
    }

    /**
     * Shows the given entries with the first one selected. mode is the
     * {@link MaterialSpinnerAdapter} mode.
     */
    public <T> void setItems(List<T> items, int mode) {
        this.mode = mode;
        // 12dp of popup padding, for example 36px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        adapter = new MaterialSpinnerAdapter<>(getContext(), items, mode);
        adapter.setTextColor(getCurrentTextColor());
        adapter.setPopupPadding(padding, padding, padding, padding);
        // Every call selects entry 0, whatever was selected before.
        adapter.notifyItemSelected(0);
        // An empty list shows blank text and never reads adapter.get(0).
        setText(items.isEmpty() ? "" : String.valueOf(adapter.get(0)));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void expand() {
        // No popup is shown before setItems or for an empty list.
        if (adapter == null || adapter.getItems().isEmpty()) {
            return;
        }
        // A new popup is built on each tap, with the current adapter.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = listIndex(position);
                // The selection is updated first, so the next dropdown leaves out the new
                // selection.
                adapter.notifyItemSelected(index);
                Object item = adapter.get(index);
                setText(String.valueOf(item));
                popup.dismiss();
                if (listener != null) {
                    // The listener gets the list index, not the dropdown row.
                    listener.onItemSelected(MaterialSpinner.this, index, id, item);
                }
            }
        });
        popup.show();
    }

    /**
     * The list index of a dropdown row: outside mode 2 the selected entry is left out of the
     * dropdown, so rows at or after it stand one further on (see MaterialSpinnerAdapter.getItem).
     */
    private int listIndex(int row) {
        // For example, with entry 2 of 5 selected the dropdown shows 0, 1, 3 and 4, so row 2 maps
        // to index 3. A one-entry list and mode 2 are not shifted.
        if (mode != 2 && row >= adapter.getSelectedIndex() && adapter.getItems().size() != 1) {
            return row + 1;
        }
        return row;
    }
}
