/*
 * A dialog that lists the given items in a vertical RecyclerView and, when a row is tapped, passes
 * that item to a SelectTag listener and closes. The four-argument constructor stores the list, a
 * type string for the adapter, and the listener. onCreate sets the layout and window look, and
 * then init wires the list. setTitle writes into the header that init finds, so it only works once
 * the dialog has been created, for example after show.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;

import java.util.ArrayList;

public class SelectItemsDialog extends Dialog {
    /**
     * The full constructor replaces this empty list with the caller's list itself. A tapped
     * position therefore indexes the same elements the adapter displays.
     */
    private ArrayList<?> itemsList = new ArrayList<>();
    private SelectItemsDialogAdapter selectItemsDialogAdapter;
    private Context context;
    private TextView header;
    private SelectTag listener;
    private String type;

    /**
     * Only this constructor sets context, type and listener; init and the tap handler depend on
     * all three.
     */
    public SelectItemsDialog(Context context, ArrayList<?> list, String type, SelectTag listener) {
        super(context);
        itemsList = new ArrayList<>();
        this.context = context;
        itemsList = list;
        this.listener = listener;
        this.type = type;
    }

    public SelectItemsDialog(Context context, int themeResId) {
        super(context, themeResId);
        itemsList = new ArrayList<>();
    }

    protected SelectItemsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        itemsList = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        Window window = getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.gravity = Gravity.CENTER;
        // This field is a fraction of the screen; no margin keeps the dialog centred.
        layout.verticalMargin = 0f;
        // A dim of 0.7 darkens the screen behind the dialog. It only takes effect because
        // FLAG_DIM_BEHIND is set on the next line.
        layout.dimAmount = 0.7f;
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // The edited attributes are written back so the gravity, margin and dim take effect.
        getWindow().setAttributes(layout);
        init();

    }

    /**
     * Must run after setContentView, because it looks up the list and header views inside the
     * dialog layout.
     */
    public void init() {
        RecyclerView dialoglist = (RecyclerView) findViewById(R.id.dialoglist);
        dialoglist.setLayoutManager(new LinearLayoutManager(context));
        header = (TextView) findViewById(R.id.select);
        dialoglist.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        selectItemsDialogAdapter = new SelectItemsDialogAdapter(context, itemsList, type);
        dialoglist.setAdapter(selectItemsDialogAdapter);
        selectItemsDialogAdapter.notifyDataSetChanged();


        // A tap reads the item at that position from itemsList, hands it to the listener, then
        // dismisses the dialog; long presses do nothing.
        dialoglist.addOnItemTouchListener(new RecyclerTouchListener(context, dialoglist, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Object tag = itemsList.get(position);
                listener.setTag(tag);
                dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * header is assigned in init, so calling this before the dialog has been created finds it
     * still null.
     */
    public void setTitle(String str) {
        header.setText(str);
    }

    public interface SelectTag {
        public void setTag(Object tag);
    }
}
