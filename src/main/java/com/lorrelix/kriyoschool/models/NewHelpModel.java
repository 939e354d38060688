/*
 * Holds a help FAQ category as Gson reads it: an id, a name and a list of Questions. Code can also
 * build it empty and fill it through the setters. It is not Parcelable. Each Questions entry is a
 * read-only pair of a question id and the question text.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A help FAQ category with its questions.
 */
public class NewHelpModel {

    @SerializedName("categoryID")
    @Expose
    private String categoryID;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("questions")
    @Expose
    private List<Questions> questions;

    public NewHelpModel() {
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategory() {
        return category;
    }

    public List<Questions> getQuestions() {
        return questions;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getQuestions.
     */
    public void setQuestions(List<Questions> questions) {
        this.questions = questions;
    }

    /**
     * A question and the id of its help page.
     */
    public static class Questions {

        @SerializedName("questionID")
        @Expose
        private String questionID;
        @SerializedName("question")
        @Expose
        private String question;

        public String getQuestionID() {
            return questionID;
        }

        public String getQuestion() {
            return question;
        }
    }
}
