/*
 * Maps one JSON message record through Gson: a top-level message with its metadata plus three
 * lists, of Attachments, Response and Staff entries, where each Response entry carries its own
 * list of Replies. Gson walks this tree by the @SerializedName keys, builds the nested static
 * classes when it meets their keys, and sets fields by reflection rather than through the setters.
 * Each getter returns the stored value as is and each setter replaces it, so the class holds no
 * invariants of its own.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StaffComSummaryModel {

    /**
     * The key is matched with its capital letter, so a lowercase "action" in the payload would
     * leave this null; the same holds for "SubAction" and "Response".
     */
    @SerializedName("Action")
    @Expose
    private String Action;
    /**
     * A missing "attachments" key leaves this list null rather than empty, so callers that loop
     * over it need a null check first; the Response and staff lists behave the same way.
     */
    @SerializedName("attachments")
    @Expose
    private List<Attachments> attachments;
    /**
     * This timestamp and the two messageUpdated values are kept as the raw JSON text with no
     * parsing or time zone handling, so any ordering or date math needs the caller to parse them
     * first.
     */
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("mainMessage")
    @Expose
    private String mainMessage;
    @SerializedName("messageUpdatedBy")
    @Expose
    private String messageUpdatedBy;
    @SerializedName("messageUpdatedOn")
    @Expose
    private String messageUpdatedOn;
    /**
     * The field shares its name with the nested Response type; Java keeps type and variable names
     * apart, so List<Response> still names the class, but a bare Response used in an expression
     * inside this class refers to the field.
     */
    @SerializedName("Response")
    @Expose
    private List<Response> Response;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    @SerializedName("staff")
    @Expose
    private List<Staff> staff;
    @SerializedName("SubAction")
    @Expose
    private String SubAction;
    @SerializedName("teacherid")
    @Expose
    private String teacherid;
    @SerializedName("teachername")
    @Expose
    private String teachername;
    @SerializedName("typeofcommunication")
    @Expose
    private String typeofcommunication;
    /**
     * Gson fills this from the "_id" key; the underscore in the field and accessor names follows
     * that key, and the nested classes use the same pattern.
     */
    @SerializedName("_id")
    @Expose
    private String _id;

    public String getAction() {
        return Action;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this object's contents; getResponse and getStaff behave the same way.
     */
    public List<Attachments> getAttachments() {
        return attachments;
    }

    public String getCreatedOn() {
        return createdOn;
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

    public List<Response> getResponse() {
        return Response;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public List<Staff> getStaff() {
        return staff;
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

    public void setMainMessage(String mainMessage) {
        this.mainMessage = mainMessage;
    }

    public void setMessageUpdatedBy(String messageUpdatedBy) {
        this.messageUpdatedBy = messageUpdatedBy;
    }

    public void setMessageUpdatedOn(String messageUpdatedOn) {
        this.messageUpdatedOn = messageUpdatedOn;
    }

    /**
     * Replaces the whole list reference; passing null makes getResponse return null afterwards.
     */
    public void setResponse(List<Response> Response) {
        this.Response = Response;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setStaff(List<Staff> staff) {
        this.staff = staff;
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

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Static so Gson can create instances without an enclosing StaffComSummaryModel; Replies
     * objects sit in the replies list of each Response.
     */
    public static class Replies {
        @SerializedName("comment")
        @Expose
        private String comment;
        @SerializedName("commentid")
        @Expose
        private String commentid;
        /**
         * Three separate identifier keys bind in this class: "commentid", "id" and "_id" each go
         * to their own field, and nothing here relates or cross-checks them.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("repliedOn")
        @Expose
        private String repliedOn;
        @SerializedName("replyUpdatedOn")
        @Expose
        private String replyUpdatedOn;
        @SerializedName("replyingTo")
        @Expose
        private String replyingTo;
        /**
         * Status is free text; no set of allowed values is checked on read or in setStatus.
         */
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("_id")
        @Expose
        private String _id;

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
     * One entry of the top-level Response list; it nests a list of Replies, giving the three-level
     * shape message, response, reply, and is static so Gson can build it on its own.
     */
    public static class Response {
        @SerializedName("comment")
        @Expose
        private String comment;
        @SerializedName("commentUpdatedOn")
        @Expose
        private String commentUpdatedOn;
        /**
         * A Response object without a "replies" key ends up with a null list here, not an empty
         * one.
         */
        @SerializedName("replies")
        @Expose
        private List<Replies> replies;
        /**
         * staffId is a plain string with no link enforced to any Staff entry's _id; matching them
         * is left to the caller.
         */
        @SerializedName("staffId")
        @Expose
        private String staffId;
        @SerializedName("staffName")
        @Expose
        private String staffName;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("_id")
        @Expose
        private String _id;

        public String getComment() {
            return comment;
        }

        public String getCommentUpdatedOn() {
            return commentUpdatedOn;
        }

        public List<Replies> getReplies() {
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

        public void setCommentUpdatedOn(String commentUpdatedOn) {
            this.commentUpdatedOn = commentUpdatedOn;
        }

        public void setReplies(List<Replies> replies) {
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
     * Static nested type for the entries of the top-level staff list; it binds only firstname,
     * profilepic and _id, and Gson skips any other keys in those objects.
     */
    public static class Staff {
        @SerializedName("firstname")
        @Expose
        private String firstname;
        /**
         * The picture value is kept exactly as sent; no loading or format check happens in this
         * class.
         */
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        @SerializedName("_id")
        @Expose
        private String _id;

        public String getFirstname() {
            return firstname;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public String get_id() {
            return _id;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
