package com.lorrelix.kriyoschool.interfaces;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * This interface let create the definitive content that will be placed on the respective step
 */
public interface VerticalStepperForm {

    /**
     * This View will represent the content step you want to display depending on the step number
     *
     * @param stepNumber the position of the step in which your view should be placed
     * @return a {@link View} with the content step
     */
    View createStepContentView(int stepNumber);

    /**
     * This method will be called to set data to each step
     *
     * @param stepNumber the position of the step that is going to be filled
     */
    void changeData(int stepNumber, List<LinearLayout> contentViewList);

    /**
     * This method will be called to set data to each step
     *
     * @param stepNumber the position of the step that is going to be filled
     */
    void setTiming(int stepNumber, LinearLayout contentViewList);
}
