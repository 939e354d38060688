/*
 * Second rating page: lists four fixed complaint options and sends the chosen one to the parent
 * RatingDialogFragment through calApi when the FEEDBACK button is pressed. Picking "Others"
 * replaces this page with RateChildFragment3 for free-text feedback and passes the same rateCount
 * along. Like the other child pages, it must be hosted by RatingDialogFragment, and it takes over
 * that dialog's shared bottom button when its view is created.
 */
package com.lorrelix.kriyoschool.customRatingView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.RateOptionSelectedListener;

import java.util.ArrayList;

public class RateChildFragment2 extends Fragment {

    private int rateCount;
    private RecyclerView optionsView;
    private String selOption;
    /**
     * Fixed option texts; "Others" is matched by exact string in both listeners, so renaming it
     * here breaks the hand-off to the text page.
     */
    ArrayList<String> optionsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        optionsList = new ArrayList<>();
        optionsList.add("It's not easy to use");
        optionsList.add("I don't like the interface");
        optionsList.add("Customer support not good");
        optionsList.add("Others");

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            rateCount = bundle.getInt("rateCount");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_child_frag2_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        optionsView = (RecyclerView) view.findViewById(R.id.options_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        optionsView.setLayoutManager(layoutManager);
        optionsView.setHasFixedSize(true);
        // Defaults to the first option, so pressing FEEDBACK without touching the list submits
        // "It's not easy to use" with the current rateCount.
        selOption = optionsList.get(0);

        RateOptionsAdapter adapter = new RateOptionsAdapter(getActivity(), optionsList, selOption, new RateOptionSelectedListener() {
            @Override
            public void onRateOptionClicked(String selString) {
                selOption = selString;

                // Every click on "Others" pushes a new text page, even when it was already
                // selected, because the adapter reports each click.
                if(selOption.equals("Others") && getActivity()!=null && getParentFragment()!=null){

                    RateChildFragment3 childFragment3 = new RateChildFragment3();
                    Bundle bundle = new Bundle();
                    bundle.putInt("rateCount", rateCount);
                    childFragment3.setArguments(bundle);

                    ((RatingDialogFragment)getParentFragment()).replaceFragment(childFragment3);
                }
            }
        });

        optionsView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        if(getActivity()!=null && getParentFragment()!=null){
            ((RatingDialogFragment)getParentFragment()).bottomBtn.setText("FEEDBACK");

            ((RatingDialogFragment) getParentFragment()).bottomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With "Others" selected the button does nothing; that choice is completed
                    // only on the text page.
                    if(!selOption.equals("Others") && getActivity() != null && getParentFragment() != null) {
                        ((RatingDialogFragment)getParentFragment()).calApi(rateCount, selOption, "");
                    }
                }
            });
        }
    }
}
