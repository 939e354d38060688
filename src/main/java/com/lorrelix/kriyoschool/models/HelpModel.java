/*
 * Holds a help category and its FAQ entries, which Gson fills from JSON and which pass between
 * Android components as a Parcelable. The outer parcel holds the category string followed by the
 * typed list of Faq entries. Each Faq in that list is written as its question and then its answer.
 * Each Parcel constructor reads in the order its writeToParcel writes, so the two must change
 * together. A Faq can also be built empty and filled through its setters.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A help category with its questions and answers.
 */
public class HelpModel implements Parcelable {

    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("faq")
    @Expose
    private List<Faq> faq;

    protected HelpModel(Parcel in) {
        category = in.readString();
        // Rebuilds each question through Faq.CREATOR, which matches the writeTypedList call in
        // writeToParcel.
        faq = in.createTypedArrayList(Faq.CREATOR);
    }

    public static final Creator<HelpModel> CREATOR = new Creator<HelpModel>() {
        @Override
        public HelpModel createFromParcel(Parcel in) {
            return new HelpModel(in);
        }

        @Override
        public HelpModel[] newArray(int size) {
            return new HelpModel[size];
        }
    };

    public String getCategory() {
        return category;
    }

    public List<Faq> getFaq() {
        return faq;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        // writeTypedList calls each Faq's own writeToParcel, so the nested entries follow the
        // question-then-answer order.
        dest.writeTypedList(faq);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A question and its answer.
     */
    public static class Faq implements Parcelable {

        @SerializedName("question")
        @Expose
        private String question;
        @SerializedName("answer")
        @Expose
        private String answer;

        /**
         * Lets code build a Faq without JSON or a Parcel and fill it with the setters.
         */
        public Faq() {
        }

        /**
         * Reads question and then answer, the same order writeToParcel writes them.
         */
        protected Faq(Parcel in) {
            question = in.readString();
            answer = in.readString();
        }

        public static final Creator<Faq> CREATOR = new Creator<Faq>() {
            @Override
            public Faq createFromParcel(Parcel in) {
                return new Faq(in);
            }

            @Override
            public Faq[] newArray(int size) {
                return new Faq[size];
            }
        };

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(question);
            dest.writeString(answer);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
