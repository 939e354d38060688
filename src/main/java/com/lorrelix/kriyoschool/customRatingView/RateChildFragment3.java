/*
 * Final rating page for free-text feedback: it takes over the parent RatingDialogFragment's bottom
 * button as SUBMIT and sends rateCount, the option "Others" and the typed text through calApi. The
 * back row asks the parent to pop this page. Only the typed text varies between submissions from
 * this page; the option is always "Others" and the rating is whatever the previous page passed in.
 */
package com.lorrelix.kriyoschool.customRatingView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;

public class RateChildFragment3 extends Fragment {

    private LinearLayout backLay;
    /**
     * Star count carried over in the "rateCount" argument; 0 if none was given.
     */
    private int rateCount;
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            rateCount = bundle.getInt("rateCount");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_child_frag3_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editText = (EditText) view.findViewById(R.id.feedback_txt);
        backLay = (LinearLayout) view.findViewById(R.id.back_lay);

        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && getParentFragment() != null) {
                    ((RatingDialogFragment) getParentFragment()).popFragment();
                }
            }
        });

        if (getActivity() != null && getParentFragment() != null) {
            ((RatingDialogFragment) getParentFragment()).bottomBtn.setText("SUBMIT");

            ((RatingDialogFragment) getParentFragment()).bottomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rejects empty and whitespace-only input: three spaces pass the length check
                    // but trim to empty, so a toast asks for feedback. Accepted text is sent as
                    // typed, without trimming.
                    if (editText.getText().toString().length() > 0 && !(editText.getText().toString()).trim().isEmpty()) {
                        if (getActivity() != null && getParentFragment() != null) {
                            ((RatingDialogFragment) getParentFragment()).calApi(rateCount, "Others", editText.getText().toString());
                        }
                    }
                    else{
                        AppController.getInstance().setToast("Enter some feedback");
                    }
                }
            });
        }

    }

}
