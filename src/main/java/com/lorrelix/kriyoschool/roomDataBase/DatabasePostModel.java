/*
 * Room entity for one row of the databasePostList table that can also be passed through an Android
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must change together.
 */
package com.lorrelix.kriyoschool.roomDataBase;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.lorrelix.kriyoschool.models.NewAttachModel;

import java.util.ArrayList;

@Entity(tableName = "databasePostList")
public class DatabasePostModel implements Parcelable {


    /**
     * Left at 0 on new objects; the DAO insert turns 0 into NULL so SQLite picks the key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String jsonString;
    private ArrayList<NewAttachModel> attachments;
    private int actCount;
    private long notiID;
    private int state;

    private String actName;
    private String teacherName;

    public DatabasePostModel() {

    }

    /**
     * Reads the same sequence that writeToParcel writes: id, uid, jsonString, actCount, notiID,
     * state, attachments, actName, teacherName. Swapping any two reads would put values into the
     * wrong fields.
     */
    protected DatabasePostModel(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        jsonString = in.readString();
        actCount = in.readInt();
        notiID = in.readLong();
        state = in.readInt();
        // Attachments are rebuilt as a typed list using NewAttachModel's CREATOR, matching
        // writeTypedList on the writing side.
        attachments = in.createTypedArrayList(NewAttachModel.CREATOR);
        actName = in.readString();
        teacherName = in.readString();
    }

    public static final Creator<DatabasePostModel> CREATOR = new Creator<DatabasePostModel>() {
        @Override
        public DatabasePostModel createFromParcel(Parcel in) {
            return new DatabasePostModel(in);
        }

        @Override
        public DatabasePostModel[] newArray(int size) {
            return new DatabasePostModel[size];
        }
    };

    public int getActCount() {
        return actCount;
    }

    public String getActName() {
        return actName;
    }

    public ArrayList<NewAttachModel> getAttachments() {
        return attachments;
    }

    public int getId() {
        return id;
    }

    public String getJsonString() {
        return jsonString;
    }

    public long getNotiID() {
        return notiID;
    }

    public int getState() {
        return state;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setActCount(int actCount) {
        this.actCount = actCount;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public void setAttachments(ArrayList<NewAttachModel> attachments) {
        this.attachments = attachments;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public void setNotiID(long notiID) {
        this.notiID = notiID;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    /**
     * Unlike the other fields this one is public, yet the DAO still reads and writes it through
     * getUid and setUid.
     */
    public String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(jsonString);
        dest.writeInt(actCount);
        dest.writeLong(notiID);
        dest.writeInt(state);
        // Written in the same position the Parcel constructor reads it, between state and actName.
        dest.writeTypedList(attachments);
        dest.writeString(actName);
        dest.writeString(teacherName);
    }
}
