/*
 * Renders the rating options as radio-button rows and checks the row whose text equals selOption,
 * tracking the choice both as text (selOption) and as a row index (selectedPosition). Binding
 * marks a row checked when its text matches. A click updates selOption, rebinds the old and new
 * rows, then reports the option to the listener.
 */
package com.lorrelix.kriyoschool.customRatingView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.RateOptionSelectedListener;

import java.util.ArrayList;

public class RateOptionsAdapter extends RecyclerView.Adapter<RateOptionsAdapter.ViewHolder> {

    private Context mcontext;
    /**
     * Filled with a copy of the caller's items, so later changes to the caller's list do not reach
     * this adapter.
     */
    private ArrayList<String> optionsList = new ArrayList<>();
    private RateOptionSelectedListener listener;
    /**
     * Starts unset and is learned during binding, when the row matching selOption is bound.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private String selOption;

    public RateOptionsAdapter(Context mcontext, ArrayList<String> itemList, String selOption,
                              RateOptionSelectedListener listener) {
        this.mcontext = mcontext;
        this.optionsList.clear();
        this.optionsList.addAll(itemList);
        this.selOption = selOption;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_option_item_lay, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.radioButton.setText(optionsList.get(position));

        if(optionsList.get(position).equals(selOption)) {
            holder.radioButton.setChecked(true);
            selectedPosition = position;
        }
        else
            holder.radioButton.setChecked(false);

        holder.rbOptionLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != RecyclerView.NO_POSITION) {
                    // Selecting a new row: with row 0 selected and a click on row 2, selOption
                    // becomes option 2, row 0 is rebound and unchecked because its text no longer
                    // matches, then row 2 is rebound checked.
                    if (selectedPosition != position) {
                        holder.radioButton.setChecked(true);
                        selOption = optionsList.get(position);
                        if (selectedPosition != RecyclerView.NO_POSITION) {
                            notifyItemChanged(selectedPosition);
                        }
                        selectedPosition = position ;
                        notifyItemChanged(position);

                    }
                    // Reported on every click, including a repeat click on the row already
                    // selected.
                    listener.onRateOptionClicked(selOption);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return optionsList.size() ;
    }


    /**
     * Clicks are taken on the whole row layout, not only on the radio button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        private LinearLayout rbOptionLay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            radioButton = (RadioButton) itemView.findViewById(R.id.rb_option);
            rbOptionLay = (LinearLayout) itemView.findViewById(R.id.rb_option_lay);
        }
    }
}
