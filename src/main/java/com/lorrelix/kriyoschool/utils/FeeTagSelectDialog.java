/*
 * Shows a centered, dimmed dialog that lists fee tag strings in a vertical RecyclerView and hands
 * the tapped string back through the SelectTag callback. onCreate inflates the layout and sets up
 * the window, then init binds the views and adapter. The same list is shared with the adapter and
 * read again on click.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Dialog;
import android.content.Context;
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
import com.lorrelix.kriyoschool.adapters.FeeTypeListAdapter;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class FeeTagSelectDialog extends Dialog {

    TextView selectAgeGroup;
    RecyclerView feeTag;

    FeeTypeListAdapter feeTypeListAdapter;
    /**
     * The adapter receives this same list, so a clicked adapter position indexes straight into it.
     */
    ArrayList<String> feeTagList;
    RecyclerView.LayoutManager layoutManager;

    SelectTag selectTag;
    Context context;
    Shared sp;

    public FeeTagSelectDialog(Context mContext, SelectTag selectTag, ArrayList<String> feeTagList) {
        super(mContext);
        this.context = mContext;
        this.selectTag = selectTag;
        this.feeTagList = feeTagList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feetag_dialog);

        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        window.setGravity(Gravity.CENTER);
        // Assigning flags replaces every flag already on the window with FLAG_DIM_BEHIND alone,
        // which makes the 0.7 dimAmount take effect.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = .7f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);

        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        init();

        sp = new Shared();

    }

    @Override
    public void show() {
        super.show();
    }

    public void init() {
        feeTag = findViewById(R.id.fee_tag);
        layoutManager = new LinearLayoutManager(context);
        feeTag.setLayoutManager(layoutManager);
        feeTag.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        selectAgeGroup = findViewById(R.id.select_age_group);

        feeTypeListAdapter = new FeeTypeListAdapter(context,feeTagList,feeTag);
        feeTag.setAdapter(feeTypeListAdapter);
        feeTypeListAdapter.notifyDataSetChanged();

        feeTag.addOnItemTouchListener(new RecyclerTouchListener(context, feeTag, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Skips touches that do not resolve to a bound row, which would otherwise make
                // get() throw.
                if (position != RecyclerView.NO_POSITION) {
                    // The dialog closes before the callback runs, so the caller receives the tag
                    // with the dialog already dismissed.
                    dismiss();
                    String tag = feeTagList.get(position);
                    selectTag.setTag(tag);

                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * selectAgeGroup is only assigned in init, so call this after show() has triggered onCreate.
     */
    public void setTitle(String text){
        selectAgeGroup.setText(text);
    }


    /**
     * Implemented by the caller to receive the chosen tag string.
     */
    public interface SelectTag {
        void setTag(String tag);
    }
}
