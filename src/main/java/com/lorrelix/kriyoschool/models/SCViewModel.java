/*
 * Models a staff communication thread read from JSON. Its main message comes with type, action and
 * sub-action, school, teacher and franchisor ids, status, deletion fields and timestamps. It also
 * holds attachments, a list of StaffComSummaryModel.Staff, Updated entries and Response entries;
 * each Response carries its own attachments and Replies. Gson fills the whole tree. As a
 * Parcelable it carries the strings and attachments only, so a copy rebuilt through CREATOR has
 * null staff, updated and Response.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SCViewModel implements Parcelable {

    /**
     * "Action" and "SubAction" start with a capital letter, unlike most keys here. Gson matches
     * keys case-sensitively, so the annotation values must keep that spelling.
     */
    @SerializedName("Action")
    @Expose
    private String Action;
    /**
     * Reuses the Staff type nested in StaffComSummaryModel, so changes to that class change what
     * this list accepts from JSON. It is not parcelled.
     */
    @SerializedName("staff")
    @Expose
    private List<StaffComSummaryModel.Staff> staff;
    @SerializedName("SubAction")
    @Expose
    private String SubAction;
    @SerializedName("FranchisorId")
    @Expose
    private String FranchisorId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("deletedTime")
    @Expose
    private String deletedTime;
    @SerializedName("deletedBy")
    @Expose
    private String deletedBy;
    /**
     * createdOn, deletedTime and messageUpdatedOn are plain strings. Any parsing into a date, and
     * its time zone, is up to the caller.
     */
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    /**
     * Filled only from JSON and never parcelled, so it is null after unparcelling.
     */
    @SerializedName("updated")
    @Expose
    private List<Updated> updated;
    @SerializedName("teachername")
    @Expose
    private String teachername;
    @SerializedName("typeofcommunication")
    @Expose
    private String typeofcommunication;
    @SerializedName("mainMessage")
    @Expose
    private String mainMessage;
    @SerializedName("messageUpdatedBy")
    @Expose
    private String messageUpdatedBy;
    @SerializedName("messageUpdatedOn")
    @Expose
    private String messageUpdatedOn;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    @SerializedName("teacherid")
    @Expose
    private String teacherid;
    /**
     * The only list that survives parcelling. Its element type must be Parcelable, since
     * Attachments.CREATOR is passed to createTypedArrayList.
     */
    @SerializedName("attachments")
    @Expose
    private List<Attachments> attachments;
    @SerializedName("_id")
    @Expose
    private String _id;
    /**
     * The field and the nested class share the name Response. Java keeps variable and type names
     * apart, so `List<Response> Response` compiles, and getResponse spells out
     * SCViewModel.Response as its return type.
     */
    @SerializedName("Response")
    @Expose
    private List<Response> Response;

    /**
     * Reads sixteen values in order: schoolid, teacherid, the attachments list, then _id through
     * messageUpdatedOn. SubAction comes before Action here, unlike the field declarations. The
     * order shared with writeToParcel is what counts, not the declaration order.
     */
    protected SCViewModel(Parcel in) {
        schoolid = in.readString();
        teacherid = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null. A thread parcelled
        // without attachments therefore comes back with null rather than an empty list.
        attachments = in.createTypedArrayList(Attachments.CREATOR);
        _id = in.readString();
        SubAction = in.readString();
        Action = in.readString();
        FranchisorId = in.readString();
        status = in.readString();
        deletedTime = in.readString();
        deletedBy = in.readString();
        createdOn = in.readString();
        teachername = in.readString();
        typeofcommunication = in.readString();
        mainMessage = in.readString();
        messageUpdatedBy = in.readString();
        messageUpdatedOn = in.readString();
    }

    public static final Creator<SCViewModel> CREATOR = new Creator<SCViewModel>() {
        @Override
        public SCViewModel createFromParcel(Parcel in) {
            return new SCViewModel(in);
        }

        @Override
        public SCViewModel[] newArray(int size) {
            return new SCViewModel[size];
        }
    };

    /**
     * Writes in the same order the constructor reads. A new parcelled field needs a write here and
     * a read at the same position in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schoolid);
        dest.writeString(teacherid);
        // Each element goes through its own writeToParcel with no class name recorded. The reader
        // must therefore supply Attachments.CREATOR to rebuild the elements.
        dest.writeTypedList(attachments);
        dest.writeString(_id);
        dest.writeString(SubAction);
        dest.writeString(Action);
        dest.writeString(FranchisorId);
        dest.writeString(status);
        dest.writeString(deletedTime);
        dest.writeString(deletedBy);
        dest.writeString(createdOn);
        dest.writeString(teachername);
        dest.writeString(typeofcommunication);
        dest.writeString(mainMessage);
        dest.writeString(messageUpdatedBy);
        dest.writeString(messageUpdatedOn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAction() {
        return Action;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDeletedBy() {
        return deletedBy;
    }

    public String getDeletedTime() {
        return deletedTime;
    }

    public String getFranchisorId() {
        return FranchisorId;
    }

    public String getMainMessage() {
        return mainMessage;
    }

    public String getMessageUpdatedBy() {
        return messageUpdatedBy;
    }

    public String getMessageUpdatedOn() {
        return messageUpdatedOn;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<SCViewModel.Response> getResponse() {
        return Response;
    }

    public String getSchoolid() {
        return schoolid;
    }

    /**
     * Returns the stored list; after unparcelling it is null because staff is not in the parcel.
     */
    public List<StaffComSummaryModel.Staff> getStaff() {
        return staff;
    }

    public String getStatus() {
        return status;
    }

    public String getSubAction() {
        return SubAction;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTypeofcommunication() {
        return typeofcommunication;
    }

    public List<SCViewModel.Updated> getUpdated() {
        return updated;
    }

    public String get_id() {
        return _id;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setFranchisorId(String FranchisorId) {
        this.FranchisorId = FranchisorId;
    }

    public void setMainMessage(String mainMessage) {
        this.mainMessage = mainMessage;
    }

    public void setMessageUpdatedBy(String messageUpdatedBy) {
        this.messageUpdatedBy = messageUpdatedBy;
    }

    public void setMessageUpdatedOn(String messageUpdatedOn) {
        this.messageUpdatedOn = messageUpdatedOn;
    }

    public void setResponse(List<Response> Response) {
        this.Response = Response;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setStaff(List<StaffComSummaryModel.Staff> staff) {
        this.staff = staff;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubAction(String SubAction) {
        this.SubAction = SubAction;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public void setTypeofcommunication(String typeofcommunication) {
        this.typeofcommunication = typeofcommunication;
    }

    public void setUpdated(List<Updated> updated) {
        this.updated = updated;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    /**
     * One response to the main message: the staffId and staffName who made it, the comment text,
     * its update time, status, type, attachments and replies. It is filled only by Gson and is not
     * Parcelable.
     */
    public static class Response {

        @SerializedName("staffId")
        @Expose
        private String staffId;
        @SerializedName("comment")
        @Expose
        private String comment;
        @SerializedName("staffName")
        @Expose
        private String staffName;
        @SerializedName("commentUpdatedOn")
        @Expose
        private String commentUpdatedOn;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("type")
        @Expose
        private String type;
        /**
         * Uses the same Attachments type as the top-level list, so one element class serves both
         * levels.
         */
        @SerializedName("commentAttachments")
        @Expose
        private List<Attachments> commentAttachments;
        @SerializedName("_id")
        @Expose
        private String _id;
        /**
         * The second level of nesting: each Response holds its own list of Replies.
         */
        @SerializedName("replies")
        @Expose
        private List<Replies> replies;

        public String getComment() {
            return comment;
        }

        public List<Attachments> getCommentAttachments() {
            return commentAttachments;
        }

        public String getCommentUpdatedOn() {
            return commentUpdatedOn;
        }

        public List<SCViewModel.Replies> getReplies() {
            return replies;
        }

        public String getStaffId() {
            return staffId;
        }

        public String getStaffName() {
            return staffName;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public String get_id() {
            return _id;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setCommentAttachments(List<Attachments> commentAttachments) {
            this.commentAttachments = commentAttachments;
        }

        public void setCommentUpdatedOn(String commentUpdatedOn) {
            this.commentUpdatedOn = commentUpdatedOn;
        }

        public void setReplies(List<SCViewModel.Replies> replies) {
            this.replies = replies;
        }

        public void setStaffId(String staffId) {
            this.staffId = staffId;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void set_id(String _id) {
            this._id = _id;
        }


    }

    /**
     * One reply under a Response, with its own comment text, attachments, status and times, plus
     * name, id, commentid and replyingTo values kept as given. The separate keys "_id" and "id"
     * map to two different fields.
     */
    public static class Replies {

        @SerializedName("status")
        @Expose
        private String status;
        /**
         * The JSON key and the field both start with a capital R.
         */
        @SerializedName("ReplyAttachments")
        @Expose
        private List<Attachments> ReplyAttachments;
        @SerializedName("replyUpdatedOn")
        @Expose
        private String replyUpdatedOn;
        @SerializedName("replyingTo")
        @Expose
        private String replyingTo;
        @SerializedName("repliedOn")
        @Expose
        private String repliedOn;
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * Distinct from _id above; the two are filled from different JSON keys and are never
         * combined.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("commentid")
        @Expose
        private String commentid;
        @SerializedName("comment")
        @Expose
        private String comment;

        public String getComment() {
            return comment;
        }

        public String getCommentid() {
            return commentid;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRepliedOn() {
            return repliedOn;
        }

        public List<Attachments> getReplyAttachments() {
            return ReplyAttachments;
        }

        public String getReplyUpdatedOn() {
            return replyUpdatedOn;
        }

        public String getReplyingTo() {
            return replyingTo;
        }

        public String getStatus() {
            return status;
        }

        public String get_id() {
            return _id;
        }


        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setCommentid(String commentid) {
            this.commentid = commentid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRepliedOn(String repliedOn) {
            this.repliedOn = repliedOn;
        }

        /**
         * No `this.` is needed because the parameter's lowercase name differs from the capitalised
         * field name.
         */
        public void setReplyAttachments(List<Attachments> replyAttachments) {
            ReplyAttachments = replyAttachments;
        }

        public void setReplyUpdatedOn(String replyUpdatedOn) {
            this.replyUpdatedOn = replyUpdatedOn;
        }

        public void setReplyingTo(String replyingTo) {
            this.replyingTo = replyingTo;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * One updatedBy and updatedTime pair with its own _id. SCViewModel keeps a list of these,
     * filled only from JSON.
     */
    public static class Updated {

        @SerializedName("updatedBy")
        @Expose
        private String updatedBy;
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("updatedTime")
        @Expose
        private String updatedTime;

        public String getUpdatedBy() {
            return updatedBy;
        }

        /**
         * Returned exactly as received, as a string.
         */
        public String getUpdatedTime() {
            return updatedTime;
        }

        public String get_id() {
            return _id;
        }


        public void setUpdatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
        }

        public void setUpdatedTime(String updatedTime) {
            this.updatedTime = updatedTime;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

    }
}
