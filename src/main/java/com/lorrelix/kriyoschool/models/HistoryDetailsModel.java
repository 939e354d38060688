/*
 * Holds one history record that Gson decodes from the JSON keys in its @SerializedName
 * annotations, and makes it Parcelable so it can pass between Android components. The Parcel
 * constructor and writeToParcel share one fixed field order starting at _id. Typed lists go
 * through the CREATOR of Attachments and ActivityData.DiaryResponse, and plain string lists go
 * through the string-list calls. Two nested Parcelable classes, Students and StudentsInfo, model
 * the studentsInfo key, which groups students under a program name. Apart from the Parcelable
 * methods, the class offers only getters and setters.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryDetailsModel implements Parcelable {

    /**
     * Android finds this static field by name when unmarshalling. createFromParcel hands the
     * parcel to the protected constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<HistoryDetailsModel> CREATOR = new Creator<HistoryDetailsModel>() {
        @Override
        public HistoryDetailsModel createFromParcel(Parcel in) {
            return new HistoryDetailsModel(in);
        }

        @Override
        public HistoryDetailsModel[] newArray(int size) {
            return new HistoryDetailsModel[size];
        }
    };
    /**
     * Each element groups students under one program name, as modelled by the nested StudentsInfo
     * class.
     */
    @SerializedName("studentsInfo")
    private List<StudentsInfo> studentsInfo;
    @SerializedName("_id")
    private String _id;
    @SerializedName("activityname")
    private String activityname;
    @SerializedName("details")
    private String details;
    @SerializedName("teacherid")
    private String teacherid;
    @SerializedName("schoolid")
    private String schoolid;
    /**
     * Integer from the "__v" key, parcelled with writeInt and readInt, so it travels as a 32-bit
     * value.
     */
    @SerializedName("__v")
    private int __v;
    @SerializedName("createdOn")
    private String createdOn;
    /**
     * Elements are rebuilt with Attachments.CREATOR when read from a parcel, so that type must be
     * Parcelable.
     */
    @SerializedName("attachments")
    private List<Attachments> attachments;
    @SerializedName("itemname")
    private List<String> itemname;
    @SerializedName("subactivity")
    private List<String> subactivity;
    @SerializedName("typeofcommunication")
    private String typeofcommunication;
    @SerializedName("observationtype")
    private List<String> observationtype;
    @SerializedName("diaryTag")
    private List<String> diaryTag;
    @SerializedName("itemType")
    private String itemType;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("eventtime")
    private String eventtime;
    @SerializedName("healthtype")
    private String healthtype;
    @SerializedName("height")
    private String height;
    @SerializedName("weight")
    private String weight;
    @SerializedName("headcircumference")
    private String headcircumference;
    @SerializedName("fromtime")
    private String fromtime;
    @SerializedName("totime")
    private String totime;
    @SerializedName("playactivities")
    private String playactivities;
    @SerializedName("diaperstate")
    private String diaperstate;
    @SerializedName("diapertype")
    private String diapertype;
    @SerializedName("startype")
    private String startype;
    /**
     * diaryAction, diarySubAction and comments have package access instead of private, so other
     * classes in this package can read and write them without the accessors.
     */
    @SerializedName("diaryAction")
    String diaryAction;
    @SerializedName("diarySubAction")
    String diarySubAction;
    /**
     * Public, and also reachable through getDiaryResponse and setDiaryResponse. Elements cross the
     * parcel through ActivityData.DiaryResponse.CREATOR.
     */
    @SerializedName("diaryResponse")
    public List<ActivityData.DiaryResponse> diaryResponse;
    /**
     * The JSON key starts with a capital D while the Java field starts lower case, and only the
     * annotation links them. Renaming the field keeps the mapping, but changing the annotation
     * value breaks it.
     */
    @SerializedName("DiaryNotifyTeam")
    private String diaryNotifyTeam;
    @SerializedName("comments")
    String comments;
    @SerializedName("teachername")
    private String teachername;

    /**
     * Reads fields in the same order writeToParcel writes them, beginning with _id. A Parcel
     * stores values back to back with no names, so a field added, dropped or moved in only one of
     * the two methods makes every later read take a neighbour's value; for example, swapping
     * height and weight on one side would hand back the weight as the height.
     */
    protected HistoryDetailsModel(Parcel in) {
        _id = in.readString();
        activityname = in.readString();
        details = in.readString();
        teacherid = in.readString();
        schoolid = in.readString();
        __v = in.readInt();
        createdOn = in.readString();
        // createTypedArrayList builds each element through Attachments.CREATOR, and a list that
        // writeTypedList wrote as null comes back as null, not as an empty list.
        attachments = in.createTypedArrayList(Attachments.CREATOR);
        // String lists use createStringArrayList, the counterpart of writeStringList, and a list
        // written as null likewise comes back null.
        itemname = in.createStringArrayList();
        subactivity = in.createStringArrayList();
        typeofcommunication = in.readString();
        observationtype = in.createStringArrayList();
        diaryTag = in.createStringArrayList();
        itemType = in.readString();
        quantity = in.readString();
        eventtime = in.readString();
        healthtype = in.readString();
        height = in.readString();
        weight = in.readString();
        headcircumference = in.readString();
        fromtime = in.readString();
        totime = in.readString();
        playactivities = in.readString();
        diaperstate = in.readString();
        diapertype = in.readString();
        startype = in.readString();
        diaryAction = in.readString();
        diarySubAction = in.readString();
        // Must stay between diarySubAction and diaryNotifyTeam so it matches the position of
        // writeTypedList(diaryResponse) on the write side.
        diaryResponse = in.createTypedArrayList(ActivityData.DiaryResponse.CREATOR);
        diaryNotifyTeam = in.readString();
        comments = in.readString();
        teachername = in.readString();
    }

    /**
     * flags is ignored: every field is written unconditionally, in the order the Parcel
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(activityname);
        dest.writeString(details);
        dest.writeString(teacherid);
        dest.writeString(schoolid);
        dest.writeInt(__v);
        dest.writeString(createdOn);
        // writeTypedList writes a length and then each element's own writeToParcel output, so the
        // element classes must also keep their read and write orders matched.
        dest.writeTypedList(attachments);
        dest.writeStringList(itemname);
        dest.writeStringList(subactivity);
        dest.writeString(typeofcommunication);
        dest.writeStringList(observationtype);
        dest.writeStringList(diaryTag);
        dest.writeString(itemType);
        dest.writeString(quantity);
        dest.writeString(eventtime);
        dest.writeString(healthtype);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(headcircumference);
        dest.writeString(fromtime);
        dest.writeString(totime);
        dest.writeString(playactivities);
        dest.writeString(diaperstate);
        dest.writeString(diapertype);
        dest.writeString(startype);
        dest.writeString(diaryAction);
        dest.writeString(diarySubAction);
        dest.writeTypedList(diaryResponse);
        dest.writeString(diaryNotifyTeam);
        dest.writeString(comments);
        dest.writeString(teachername);
    }

    /**
     * Returns 0, the value for contents with no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getActivityname() {
        return activityname;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this model.
     */
    public List<Attachments> getAttachments() {
        return attachments;
    }

    public String getComments() {
        return comments;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDetails() {
        return details;
    }

    public String getDiaperstate() {
        return diaperstate;
    }

    public String getDiapertype() {
        return diapertype;
    }

    public String getDiaryAction() {
        return diaryAction;
    }

    public String getDiaryNotifyTeam() {
        return diaryNotifyTeam;
    }

    public List<ActivityData.DiaryResponse> getDiaryResponse() {
        return diaryResponse;
    }

    public String getDiarySubAction() {
        return diarySubAction;
    }

    public List<String> getDiaryTag() {
        return diaryTag;
    }

    public String getEventtime() {
        return eventtime;
    }

    public String getFromtime() {
        return fromtime;
    }

    public String getHeadcircumference() {
        return headcircumference;
    }

    public String getHealthtype() {
        return healthtype;
    }

    public String getHeight() {
        return height;
    }

    public String getItemType() {
        return itemType;
    }

    public List<String> getItemname() {
        return itemname;
    }

    public List<String> getObservationtype() {
        return observationtype;
    }

    public String getPlayactivities() {
        return playactivities;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getStartype() {
        return startype;
    }

    public List<StudentsInfo> getStudentsInfo() {
        return studentsInfo;
    }

    public List<String> getSubactivity() {
        return subactivity;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTotime() {
        return totime;
    }

    public String getTypeofcommunication() {
        return typeofcommunication;
    }

    public String getWeight() {
        return weight;
    }

    public int get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDiaperstate(String diaperstate) {
        this.diaperstate = diaperstate;
    }

    public void setDiapertype(String diapertype) {
        this.diapertype = diapertype;
    }

    public void setDiaryAction(String diaryAction) {
        this.diaryAction = diaryAction;
    }

    public void setDiaryNotifyTeam(String diaryNotifyTeam) {
        this.diaryNotifyTeam = diaryNotifyTeam;
    }

    public void setDiaryResponse(List<ActivityData.DiaryResponse> diaryResponse) {
        this.diaryResponse = diaryResponse;
    }

    public void setDiarySubAction(String diarySubAction) {
        this.diarySubAction = diarySubAction;
    }

    public void setDiaryTag(List<String> diaryTag) {
        this.diaryTag = diaryTag;
    }

    public void setEventtime(String eventtime) {
        this.eventtime = eventtime;
    }

    public void setFromtime(String fromtime) {
        this.fromtime = fromtime;
    }

    public void setHeadcircumference(String headcircumference) {
        this.headcircumference = headcircumference;
    }

    public void setHealthtype(String healthtype) {
        this.healthtype = healthtype;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setItemname(List<String> itemname) {
        this.itemname = itemname;
    }

    public void setObservationtype(List<String> observationtype) {
        this.observationtype = observationtype;
    }

    public void setPlayactivities(String playactivities) {
        this.playactivities = playactivities;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setStartype(String startype) {
        this.startype = startype;
    }

    /**
     * Stores the given list reference as-is, so later changes to that list show through
     * getStudentsInfo.
     */
    public void setStudentsInfo(List<StudentsInfo> studentsInfo) {
        this.studentsInfo = studentsInfo;
    }

    public void setSubactivity(List<String> subactivity) {
        this.subactivity = subactivity;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public void setTotime(String totime) {
        this.totime = totime;
    }

    public void setTypeofcommunication(String typeofcommunication) {
        this.typeofcommunication = typeofcommunication;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    /**
     * One student entry: picture, name and id as strings from the "profilepic", "name" and "id"
     * keys. It is Parcelable in its own right, writing and reading the three strings in that
     * order, and has a public empty constructor for Gson or callers.
     */
    public static class Students implements Parcelable {
        public static final Creator<Students> CREATOR = new Creator<Students>() {
            @Override
            public Students createFromParcel(Parcel in) {
                return new Students(in);
            }

            @Override
            public Students[] newArray(int size) {
                return new Students[size];
            }
        };
        @Expose
        @SerializedName("profilepic")
        private String profilepic;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("id")
        private String id;

        /**
         * Reads profilepic, name and id in the same order writeToParcel writes them; changing one
         * method means changing the other at the same position.
         */
        protected Students(Parcel in) {
            profilepic = in.readString();
            name = in.readString();
            id = in.readString();
        }

        /**
         * Lets Gson or callers create an empty entry with all three strings null.
         */
        public Students() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(profilepic);
            dest.writeString(name);
            dest.writeString(id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }
    }

    public static class StudentsInfo implements Parcelable {

        /**
         * Used for any parcel read of StudentsInfo; createFromParcel hands off to the protected
         * constructor.
         */
        public static final Creator<StudentsInfo> CREATOR = new Creator<StudentsInfo>() {
            @Override
            public StudentsInfo createFromParcel(Parcel in) {
                return new StudentsInfo(in);
            }

            @Override
            public StudentsInfo[] newArray(int size) {
                return new StudentsInfo[size];
            }
        };
        @Expose
        @SerializedName("students")
        private List<Students> students;
        @Expose
        @SerializedName("programname")
        private String programname;

        /**
         * Reads programname, matching the single writeString in writeToParcel. Any field added to
         * one method must be added to the other at the same position.
         */
        protected StudentsInfo(Parcel in) {
            programname = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(programname);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getProgramname() {
            return programname;
        }

        public List<Students> getStudents() {
            return students;
        }

        public void setProgramname(String programname) {
            this.programname = programname;
        }

        /**
         * Stores the given list reference as-is, so later changes to that list show through
         * getStudents.
         */
        public void setStudents(List<Students> students) {
            this.students = students;
        }
    }
}
