/*
 * Represents a staff notification inbox entry, held as plain fields with a getter and a setter for
 * each. The fields carry no Gson annotations, so under Gson's default naming any JSON mapping uses
 * the field names themselves as keys, for example notificationtext in lower case. Beside the text,
 * action and type, an entry carries FAQ fields (faqCategory, faqQuestionID, faqQuestion) and a
 * list of attachments. The class is not Parcelable.
 */
package com.lorrelix.kriyoschool.models;

import java.util.List;

/**
 * An entry of the staff notification inbox.
 */
public class NotificationHistoryModel {

    private String _id;
    private String category;
    private String createdOn;
    private String notificationtext;
    private String notificationAction;
    private String notificationType;
    private String faqCategory;
    private String faqQuestionID;
    private String faqQuestion;
    /**
     * Stays null until setAttachments is called or a mapper fills it, so getAttachments can return
     * null.
     */
    private List<Attachments> attachments;

    /**
     * Lets code or a mapper build an empty entry and fill it through the setters.
     */
    public NotificationHistoryModel() {
    }

    public String get_id() {
        return _id;
    }

    public String getCategory() {
        return category;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getNotificationtext() {
        return notificationtext;
    }

    public String getNotificationAction() {
        return notificationAction;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getFaqCategory() {
        return faqCategory;
    }

    public String getFaqQuestionID() {
        return faqQuestionID;
    }

    public String getFaqQuestion() {
        return faqQuestion;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setNotificationtext(String notificationtext) {
        this.notificationtext = notificationtext;
    }

    public void setNotificationAction(String notificationAction) {
        this.notificationAction = notificationAction;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setFaqCategory(String faqCategory) {
        this.faqCategory = faqCategory;
    }

    public void setFaqQuestionID(String faqQuestionID) {
        this.faqQuestionID = faqQuestionID;
    }

    public void setFaqQuestion(String faqQuestion) {
        this.faqQuestion = faqQuestion;
    }

    /**
     * Stores the given list itself, so later changes to it show through getAttachments.
     */
    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }
}
