/*
 * Builds a vertical list of step rows from a Builder and keeps at most one row's content open.
 * Builder.init hands the builder to build, which clears the layout, inflates one row per title,
 * asks the form for each row's content view and timing, and optionally adds previous and next
 * buttons. Which steps are done and which one opens first come from the position of currentStep
 * among the titles; every step is done when isEndTrip is set. openStep is the one place that
 * changes the open row, and each time it opens one it passes the full list of content holders to
 * the form.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.VerticalStepperForm;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of numbered steps. Each step has a header (number and title), a timing area
 * filled by {@link VerticalStepperForm#setTiming} and a content view made by
 * {@link VerticalStepperForm#createStepContentView}. Steps before the current one are shown as
 * done, the current one is open; tapping a header opens that step, and the form fills the open
 * step's content through {@link VerticalStepperForm#changeData}.
 */
public class VerticalStepperFormLayout extends LinearLayout {

    /**
     * One content holder per step, in step order. The index is the step number the form receives.
     */
    private final List<LinearLayout> contentViews = new ArrayList<>();
    private final List<View> stepViews = new ArrayList<>();
    private Builder builder;
    /**
     * -1 means no step is open.
     */
    private int openStep = -1;
    private View bottomNavigation;

    public VerticalStepperFormLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VerticalStepperFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Removes every step, so the next init draws a new list.
     */
    public void clear() {
        removeAllViews();
        contentViews.clear();
        stepViews.clear();
        bottomNavigation = null;
        openStep = -1;
    }

    private void build(Builder b) {
        // Clearing first lets init run again on the same layout without leaving older rows behind.
        clear();
        builder = b;
        LayoutInflater inflater = LayoutInflater.from(b.fragment.getContext() != null ? b.fragment.getContext() : getContext());
        // Example with titles A, B, C: currentStep B gives 1 (A done, B open). isEndTrip gives 3
        // (all done, none opened). A title not in the list gives -1 (none done, none open).
        int current = b.isEndTrip != null && b.isEndTrip ? b.stepsTitles.size() : b.stepsTitles.indexOf(b.currentStep);
        for (int i = 0; i < b.stepsTitles.size(); i++) {
            final int step = i;
            View stepView = inflater.inflate(R.layout.vertical_stepper_form_layout_step, this, false);
            TextView circle = stepView.findViewById(R.id.stepper_circle);
            TextView title = stepView.findViewById(R.id.stepper_title);
            LinearLayout timing = stepView.findViewById(R.id.stepper_timing);
            LinearLayout content = stepView.findViewById(R.id.stepper_content);

            // A negative current marks no step done.
            boolean done = current >= 0 && i < current;
            GradientDrawable circleBg = new GradientDrawable();
            circleBg.setShape(GradientDrawable.OVAL);
            // Done steps use primaryColor, the current one primaryDarkColor, and later ones grey.
            circleBg.setColor(done ? b.primaryColor : (i == current ? b.primaryDarkColor : Color.GRAY));
            circle.setBackground(circleBg);
            circle.setText(done ? "\u2713" : String.valueOf(i + 1));
            title.setText(b.stepsTitles.get(i));
            title.setTextColor(i == current ? b.primaryDarkColor : Color.DKGRAY);

            View stepContent = b.form.createStepContentView(i);
            LinearLayout holder;
            // A LinearLayout content view is used as the holder itself. Anything else, including
            // null, goes into a new LinearLayout, so contentViews always holds LinearLayouts.
            if (stepContent instanceof LinearLayout) {
                holder = (LinearLayout) stepContent;
            } else {
                holder = new LinearLayout(getContext());
                if (stepContent != null) {
                    holder.addView(stepContent);
                }
            }
            content.addView(holder);
            // Content stays hidden until openStep shows it.
            content.setVisibility(GONE);
            contentViews.add(holder);
            b.form.setTiming(i, timing);

            stepView.findViewById(R.id.stepper_header).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open step's header closes it; tapping another header opens that
                    // step.
                    openStep(openStep == step ? -1 : step);
                }
            });
            stepViews.add(stepView);
            addView(stepView);
        }
        if (b.displayBottomNavigation) {
            bottomNavigation = inflater.inflate(R.layout.vertical_stepper_form_layout_navigation, this, false);
            bottomNavigation.findViewById(R.id.stepper_previous).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With step 0 or no step open, previous does nothing.
                    if (openStep > 0) {
                        openStep(openStep - 1);
                    }
                }
            });
            bottomNavigation.findViewById(R.id.stepper_next).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no step open (-1) this opens the first step; on the last step it does
                    // nothing.
                    if (openStep < stepViews.size() - 1) {
                        openStep(openStep + 1);
                    }
                }
            });
            addView(bottomNavigation);
        }
        // Only a current step inside the list is opened, so isEndTrip and an unknown currentStep
        // leave every row closed.
        if (current >= 0 && current < stepViews.size()) {
            openStep(current);
        }
    }

    /**
     * Shows the content of the given step only; -1 hides all of them.
     */
    private void openStep(int step) {
        for (int i = 0; i < stepViews.size(); i++) {
            stepViews.get(i).findViewById(R.id.stepper_content).setVisibility(i == step ? VISIBLE : GONE);
        }
        openStep = step;
        if (step >= 0) {
            // Called after openStep is updated and only for a real step, so closing every step
            // asks the form for nothing.
            builder.form.changeData(step, contentViews);
        }
    }

    public static class Builder {
        private final VerticalStepperFormLayout layout;
        private final ArrayList<String> stepsTitles;
        private final VerticalStepperForm form;
        private final Fragment fragment;
        private final String currentStep;
        private final Boolean isEndTrip;
        /**
         * Both colours are blue unless set.
         */
        private int primaryColor = Color.BLUE;
        private int primaryDarkColor = Color.BLUE;
        private boolean displayBottomNavigation;

        private Builder(VerticalStepperFormLayout layout, ArrayList<String> stepsTitles, VerticalStepperForm form,
                        Fragment fragment, String currentStep, Boolean isEndTrip) {
            this.layout = layout;
            // The titles are copied, so later changes to the caller's list do not change the steps
            // drawn.
            this.stepsTitles = new ArrayList<>(stepsTitles);
            this.form = form;
            this.fragment = fragment;
            this.currentStep = currentStep;
            this.isEndTrip = isEndTrip;
        }

        /**
         * The route type is part of the call; pickup and drop routes are drawn alike. currentStep
         * is the title of the step reached so far, and isEndTrip marks every step done.
         */
        public static Builder newInstance(VerticalStepperFormLayout layout, ArrayList<String> stepsTitles,
                                          VerticalStepperForm form, Fragment fragment, String type,
                                          String currentStep, Boolean isEndTrip) {
            return new Builder(layout, stepsTitles, form, fragment, currentStep, isEndTrip);
        }

        public Builder primaryColor(int primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        public Builder primaryDarkColor(int primaryDarkColor) {
            this.primaryDarkColor = primaryDarkColor;
            return this;
        }

        public Builder displayBottomNavigation(boolean displayBottomNavigation) {
            this.displayBottomNavigation = displayBottomNavigation;
            return this;
        }

        /**
         * Nothing is drawn until init is called.
         */
        public void init() {
            layout.build(this);
        }
    }
}
