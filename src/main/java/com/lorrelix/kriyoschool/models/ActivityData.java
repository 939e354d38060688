/*
 * Gson-mapped models of a daily-report post, its parent responses and their replies, each also
 * Parcelable so it can travel in a Bundle or Intent. Every class reads its parcel in the exact
 * order its writeToParcel writes, field by field. Adding, removing or reordering a field must
 * change both places alike, or later fields are read into the wrong slots. Nested lists are
 * written with writeTypedList and rebuilt with createTypedArrayList and the element type's
 * CREATOR: ActivityData nests Attachments and DiaryResponse, and DiaryResponse nests Replies. None
 * of the three classes has a public constructor or setters, so values are set from JSON or from a
 * parcel and read through getters.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A daily-report post with its parents' responses, as the comment and reaction endpoints return it
 * in "details". time is epoch milliseconds as a string.
 */
public class ActivityData implements Parcelable {

    /**
     * SerializedName ties each field to its JSON key; Expose only takes effect when the Gson
     * instance excludes fields without it, and every field here carries it.
     */
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("teachername")
    @Expose
    private String teachername;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("diaryAction")
    @Expose
    private String diaryAction;
    /**
     * Null when the JSON has no "attachments" key; the parcel keeps that null, as writeTypedList
     * marks a null list and createTypedArrayList returns null for it.
     */
    @SerializedName("attachments")
    @Expose
    private List<Attachments> attachments;
    @SerializedName("diaryResponse")
    @Expose
    private List<DiaryResponse> diaryResponse;

    /**
     * Eight reads, in the order of writeToParcel: six strings, then the attachments list, then the
     * responses list.
     */
    protected ActivityData(Parcel in) {
        _id = in.readString();
        title = in.readString();
        msg = in.readString();
        teachername = in.readString();
        time = in.readString();
        diaryAction = in.readString();
        attachments = in.createTypedArrayList(Attachments.CREATOR);
        diaryResponse = in.createTypedArrayList(DiaryResponse.CREATOR);
    }

    /**
     * Android finds this field by its name CREATOR when it rebuilds the object, so it must stay
     * public static final.
     */
    public static final Creator<ActivityData> CREATOR = new Creator<ActivityData>() {
        @Override
        public ActivityData createFromParcel(Parcel in) {
            return new ActivityData(in);
        }

        @Override
        public ActivityData[] newArray(int size) {
            // Sized array with every slot null, used when a Parcel reads an array of these.
            return new ActivityData[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTime() {
        return time;
    }

    public String getDiaryAction() {
        return diaryAction;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    /**
     * Returns the held list itself, so changes made through it change this post.
     */
    public List<DiaryResponse> getDiaryResponse() {
        return diaryResponse;
    }

    /**
     * writeTypedList calls each element's own writeToParcel, so Attachments and DiaryResponse must
     * keep their own read and write orders in step too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeString(teachername);
        dest.writeString(time);
        dest.writeString(diaryAction);
        dest.writeTypedList(attachments);
        dest.writeTypedList(diaryResponse);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parent reaction to a post: type is "Like" or "Comment"; status "2" marks it deleted and "1" hidden.
     */
    public static class DiaryResponse implements Parcelable {

        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("type")
        @Expose
        private String type;
        /**
         * Held as a string; Gson also fills a String field from a JSON number, so 2 arrives as
         * "2".
         */
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("comment")
        @Expose
        private String comment;
        @SerializedName("commentUpdatedOn")
        @Expose
        private String commentUpdatedOn;
        @SerializedName("parentName")
        @Expose
        private String parentName;
        @SerializedName("parentRelation")
        @Expose
        private String parentRelation;
        @SerializedName("childName")
        @Expose
        private String childName;
        @SerializedName("colorcode")
        @Expose
        private String colorcode;
        /**
         * Parcelled last, after the nine strings, using Replies.CREATOR.
         */
        @SerializedName("replies")
        @Expose
        private List<Replies> replies;

        /**
         * Reads the nine strings and then replies in the order writeToParcel writes them; a
         * mismatch would shift every later value.
         */
        protected DiaryResponse(Parcel in) {
            _id = in.readString();
            type = in.readString();
            status = in.readString();
            comment = in.readString();
            commentUpdatedOn = in.readString();
            parentName = in.readString();
            parentRelation = in.readString();
            childName = in.readString();
            colorcode = in.readString();
            replies = in.createTypedArrayList(Replies.CREATOR);
        }

        /**
         * Needed by the createTypedArrayList call in ActivityData's parcel constructor to rebuild
         * each response.
         */
        public static final Creator<DiaryResponse> CREATOR = new Creator<DiaryResponse>() {
            @Override
            public DiaryResponse createFromParcel(Parcel in) {
                return new DiaryResponse(in);
            }

            @Override
            public DiaryResponse[] newArray(int size) {
                return new DiaryResponse[size];
            }
        };

        public String get_id() {
            return _id;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getComment() {
            return comment;
        }

        public String getCommentUpdatedOn() {
            return commentUpdatedOn;
        }

        public String getParentName() {
            return parentName;
        }

        public String getParentRelation() {
            return parentRelation;
        }

        public String getChildName() {
            return childName;
        }

        public String getColorcode() {
            return colorcode;
        }

        /**
         * The held list itself, or null when the response had no "replies" key.
         */
        public List<Replies> getReplies() {
            return replies;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(type);
            dest.writeString(status);
            dest.writeString(comment);
            dest.writeString(commentUpdatedOn);
            dest.writeString(parentName);
            dest.writeString(parentRelation);
            dest.writeString(childName);
            dest.writeString(colorcode);
            dest.writeTypedList(replies);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A reply to a parent response. role is "Staff" or a parent role; status "2" marks a deleted reply.
     */
    public static class Replies implements Parcelable {

        /**
         * _id and id are separate JSON keys and are stored, parcelled and returned independently.
         */
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("comment")
        @Expose
        private String comment;
        @SerializedName("replyingTo")
        @Expose
        private String replyingTo;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("replyUpdatedOn")
        @Expose
        private String replyUpdatedOn;
        @SerializedName("role")
        @Expose
        private String role;
        @SerializedName("childName")
        @Expose
        private String childName;
        @SerializedName("relation")
        @Expose
        private String relation;
        @SerializedName("colorcode")
        @Expose
        private String colorcode;

        /**
         * Eleven string reads in writeToParcel's order; Replies nests no list, so it ends with
         * colorcode.
         */
        protected Replies(Parcel in) {
            _id = in.readString();
            id = in.readString();
            name = in.readString();
            comment = in.readString();
            replyingTo = in.readString();
            status = in.readString();
            replyUpdatedOn = in.readString();
            role = in.readString();
            childName = in.readString();
            relation = in.readString();
            colorcode = in.readString();
        }

        /**
         * Used by DiaryResponse's createTypedArrayList to rebuild each reply.
         */
        public static final Creator<Replies> CREATOR = new Creator<Replies>() {
            @Override
            public Replies createFromParcel(Parcel in) {
                return new Replies(in);
            }

            @Override
            public Replies[] newArray(int size) {
                return new Replies[size];
            }
        };

        public String get_id() {
            return _id;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public String getReplyingTo() {
            return replyingTo;
        }

        public String getStatus() {
            return status;
        }

        public String getReplyUpdatedOn() {
            return replyUpdatedOn;
        }

        public String getRole() {
            return role;
        }

        public String getChildName() {
            return childName;
        }

        public String getRelation() {
            return relation;
        }

        public String getColorcode() {
            return colorcode;
        }

        /**
         * Must list the same eleven fields in the same order as the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(comment);
            dest.writeString(replyingTo);
            dest.writeString(status);
            dest.writeString(replyUpdatedOn);
            dest.writeString(role);
            dest.writeString(childName);
            dest.writeString(relation);
            dest.writeString(colorcode);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
