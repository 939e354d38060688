/*
 * Shows the first page of a rating dialog: a star bar whose whole-star value picks the texts and
 * emoji, and the label and visibility of the enclosing RatingDialogFragment's bottom button. The
 * fragment must be a child of RatingDialogFragment, because every access to the button, emoji,
 * calApi and replaceFragment casts getParentFragment() to that type. The starting rating comes
 * from the "rateCount" argument, and later changes arrive through the bar's listener and go
 * through updateUi. The button's label also acts as state: the five-star label opens an external
 * link, and any other label moves on to RateChildFragment2 with the current rating.
 */
package com.lorrelix.kriyoschool.customRatingView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.RotationRatingBar;

public class RateChildFragment1 extends Fragment {

    private LinearLayout rateBottomDefaultLay, rateFiveStarBottomLay;
    private TextView displayTxt1, displayTxt2, displayTxt3;
    /**
     * Starting star count from the "rateCount" argument; it stays 0 when there are no arguments or
     * no such key, since Bundle.getInt defaults to 0.
     */
    private int rateCount;
    private RotationRatingBar rotationRatingBar, smallRatingBar;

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
        View view = inflater.inflate(R.layout.rate_child_frag1_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // The bar is preset before the listener below is attached, so this value is shown only by
        // the branch that follows and never reaches onRatingChange.
        rotationRatingBar.setRating(rateCount);
        // A preset of 5 sets the five-star texts and button label but, unlike updateUi(5), does
        // not call calApi, change the emoji or show the five-star bottom layout; every other value
        // goes through updateUi.
        if (rateCount == 5) {
            displayTxt1.setText(getActivity().getResources().getString(R.string.rate_txt1_5));
            displayTxt2.setText(getActivity().getResources().getString(R.string.rate_txt2_5));
            ((RatingDialogFragment) getParentFragment()).bottomBtn.setText("Give 5 Star on Play Store");
            ((RatingDialogFragment) getParentFragment()).bottomBtn.setVisibility(View.VISIBLE);

            rateBottomDefaultLay.setVisibility(View.VISIBLE);
            rateFiveStarBottomLay.setVisibility(View.GONE);
        } else {
            updateUi(rateCount);
        }

        rotationRatingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar baseRatingBar, float rating, boolean fromUser) {
                // Truncates to a whole star, so 3.5 shows as 3; values outside 0 to 5 match no
                // case in updateUi and leave the screen unchanged.
                int selRate = (int) rating;
                updateUi(selRate);
            }
        });

        // Takes over the parent's shared bottom button; setOnClickListener replaces whatever
        // listener a child shown earlier left there.
        if (getActivity() != null && getParentFragment() != null) {
            ((RatingDialogFragment) getParentFragment()).bottomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null && getParentFragment() != null) {
                        // The label picks the action: updateUi sets the five-star text only for 5,
                        // sets "RATE" for 1 to 4 and hides the button at 0.
                        if(((RatingDialogFragment) getParentFragment()).bottomBtn.getText().toString().equals("Give 5 Star on Play Store")){
                            goToPlayStore();
                        }
                        else {
                            RateChildFragment2 childFragment2 = new RateChildFragment2();
                            Bundle bundle = new Bundle();
                            // The next page gets the bar's current rating, not the preset
                            // rateCount: a preset of 4 changed to 2 sends 2.
                            bundle.putInt("rateCount", (int) rotationRatingBar.getRating());
                            childFragment2.setArguments(bundle);
                            ((RatingDialogFragment) getParentFragment()).replaceFragment(childFragment2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the fixed URI with an ACTION_VIEW intent; when no installed activity handles it, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void goToPlayStore() {
        if(getActivity()!=null){
            Uri uri = Uri.parse("http://rating-app.example");

            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException anfe){
                AppController.getInstance().setToast("No activity found .");
            }

        }
    }

    /**
     * Applies the look for a whole-star rating to this page and to the parent's button and emoji,
     * and does nothing while the fragment has no activity or no parent. Ratings 1 and 2 share
     * texts and the crying emoji, 3 and 4 share texts but differ in emoji, and 0 hides the bottom
     * button so no next step is offered.
     */
    public void updateUi(int selRate) {
        if (getActivity() != null && getParentFragment() != null) {
            switch (selRate) {
                case 0:
                    displayTxt1.setText(getActivity().getResources().getString(R.string.rate_txt1_0));
                    displayTxt2.setText(getActivity().getResources().getString(R.string.rate_txt2_0));
                    displayTxt3.setText(getActivity().getResources().getString(R.string.rate_txt3));
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setVisibility(View.GONE);
                    ((RatingDialogFragment) getParentFragment()).emojiIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_emoji_cool));
                    rateBottomDefaultLay.setVisibility(View.VISIBLE);
                    rateFiveStarBottomLay.setVisibility(View.GONE);

                    break;

                case 1:
                    displayTxt1.setText(getActivity().getResources().getString(R.string.rate_txt1_12));
                    displayTxt2.setText("");
                    displayTxt3.setText(getActivity().getResources().getString(R.string.rate_txt3));
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setText("RATE");
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setVisibility(View.VISIBLE);
                    ((RatingDialogFragment) getParentFragment()).emojiIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_emoji_crying));
                    rateBottomDefaultLay.setVisibility(View.VISIBLE);
                    rateFiveStarBottomLay.setVisibility(View.GONE);
                    break;

                case 2:
                    displayTxt1.setText(getActivity().getResources().getString(R.string.rate_txt1_12));
                    displayTxt2.setText("");
                    displayTxt3.setText(getActivity().getResources().getString(R.string.rate_txt3));
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setText("RATE");
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setVisibility(View.VISIBLE);
                    ((RatingDialogFragment) getParentFragment()).emojiIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_emoji_crying));
                    rateBottomDefaultLay.setVisibility(View.VISIBLE);
                    rateFiveStarBottomLay.setVisibility(View.GONE);
                    break;

                case 3:
                    displayTxt1.setText(getActivity().getResources().getString(R.string.rate_txt1_34));
                    displayTxt2.setText("");
                    displayTxt3.setText(getActivity().getResources().getString(R.string.rate_txt3));
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setText("RATE");
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setVisibility(View.VISIBLE);
                    ((RatingDialogFragment) getParentFragment()).emojiIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_emoji_sad));
                    rateBottomDefaultLay.setVisibility(View.VISIBLE);
                    rateFiveStarBottomLay.setVisibility(View.GONE);
                    break;

                case 4:
                    displayTxt1.setText(getActivity().getResources().getString(R.string.rate_txt1_34));
                    displayTxt2.setText("");
                    displayTxt3.setText(getActivity().getResources().getString(R.string.rate_txt3));
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setText("RATE");
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setVisibility(View.VISIBLE);
                    ((RatingDialogFragment) getParentFragment()).emojiIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_emoji_kiss));
                    rateBottomDefaultLay.setVisibility(View.VISIBLE);
                    rateFiveStarBottomLay.setVisibility(View.GONE);
                    break;

                case 5:
                    ((RatingDialogFragment) getParentFragment()).calApi(5, "", "");
                    displayTxt1.setText(getActivity().getResources().getString(R.string.rate_txt1_5));
                    displayTxt2.setText(getActivity().getResources().getString(R.string.rate_txt2_5));
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setText("Give 5 Star on Play Store");
                    ((RatingDialogFragment) getParentFragment()).bottomBtn.setVisibility(View.VISIBLE);
                    ((RatingDialogFragment) getParentFragment()).emojiIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_emoji_love));
                    // Only the five-star case swaps the default bottom layout for the five-star
                    // one; every other case restores the default.
                    rateBottomDefaultLay.setVisibility(View.GONE);
                    rateFiveStarBottomLay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Binds the view fields; it must run before onViewCreated uses any of them, or those calls
     * reach null fields.
     */
    private void initView(View view) {
        displayTxt1 = (TextView) view.findViewById(R.id.txt_display1);
        displayTxt2 = (TextView) view.findViewById(R.id.txt_display2);
        displayTxt3 = (TextView) view.findViewById(R.id.txt_display3);
        rotationRatingBar = (RotationRatingBar) view.findViewById(R.id.rating_bar);
        rateBottomDefaultLay = (LinearLayout) view.findViewById(R.id.rate_def_bottom_lay);
        rateFiveStarBottomLay = (LinearLayout) view.findViewById(R.id.rate_fiveStar_bottom_lay);
        smallRatingBar = (RotationRatingBar) view.findViewById(R.id.rating_bar_small);

    }

}
