/*
 * Holds one history entry that Gson decodes from JSON, and lets it travel between Android
 * components as a Parcelable. Each annotated field takes the value of the key named in its
 * SerializedName. Every field except the nested student list is a String, so counts, quantities
 * and times stay as text that callers must parse. writeToParcel and the Parcel constructor walk
 * the same fixed field order, and CREATOR links the two when Android unparcels the object. The
 * nested StdudentDetails class is a plain Gson holder for the per-student entries.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryModel implements Parcelable {
    @SerializedName("createdOn")
    private String createdOn;

    /**
     * Unlike the JSON fields around it, header has no SerializedName annotation and is
     * package-private. It is set with setHeader, and as the first string written it is kept across
     * parcelling.
     */
    String header;

    /**
     * Gson fills this list from the studentDetails JSON array, one StdudentDetails per element. It
     * stays null when the key is absent, so callers must check it before iterating.
     */
    @SerializedName("studentDetails")
    private List<StdudentDetails> stdudentDetails;

    @SerializedName("activityType")
    private String activityType;

    @SerializedName("totalStudents")
    private String totalStudents;

    @SerializedName("totalPrograms")
    private String totalPrograms;

    @SerializedName("_id")
    private String _id;

    @SerializedName("activityname")
    private String activityname;

    @SerializedName("count")
    private String count;

    @SerializedName("teachername")
    private String teachername;

    @SerializedName("typeOfCommunication")
    private String typeOfCommunication;

    @SerializedName("itemType")
    private String itemType;

    @SerializedName("quantity")
    private String quantity;

    @SerializedName("start")
    private String start;

    @SerializedName("stop")
    private String stop;

    @SerializedName("playactivities")
    private String playactivities;

    @SerializedName("diaperstate")
    private String diaperstate;

    @SerializedName("diapertype")
    private String diapertype;

    @SerializedName("startype")
    private String startype;

    @SerializedName("healthtype")
    private String healthtype;

    /**
     * name has no SerializedName annotation, so which JSON key, if any, fills it depends on the
     * Gson naming policy in use. It is parcelled between healthtype and eventtime.
     */
    private String name;

    @SerializedName("eventtime")
    private String eventtime;

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them, header first and
     * totalStudents last. Parcel strings carry no names, so adding, removing or moving a read
     * without the matching write shifts every later value into the wrong field without any error.
     * A null that was written comes back as null.
     */
    protected HistoryModel(Parcel in) {
        header = in.readString();
        _id = in.readString();
        activityname = in.readString();
        count = in.readString();
        createdOn = in.readString();
        teachername = in.readString();
        typeOfCommunication = in.readString();
        itemType = in.readString();
        quantity = in.readString();
        start = in.readString();
        stop = in.readString();
        playactivities = in.readString();
        diaperstate = in.readString();
        diapertype = in.readString();
        startype = in.readString();
        healthtype = in.readString();
        name = in.readString();
        eventtime = in.readString();
        totalPrograms = in.readString();
        activityType = in.readString();
        totalStudents = in.readString();
    }

    /**
     * String concatenation turns null fields into the text null. stdudentDetails is printed
     * through the list's own toString, and header is the only value printed without quotes.
     */
    @Override
    public String toString() {
        return "HistoryModel{" +
                "header=" + header +
                ", _id='" + _id + '\'' +
                ", stdudentDetails=" + stdudentDetails +
                ", activityname='" + activityname + '\'' +
                ", count='" + count + '\'' +
                ", createdOn='" + createdOn + '\'' +
                ", teachername='" + teachername + '\'' +
                ", typeOfCommunication='" + typeOfCommunication + '\'' +
                ", itemType='" + itemType + '\'' +
                ", quantity='" + quantity + '\'' +
                ", start='" + start + '\'' +
                ", stop='" + stop + '\'' +
                ", playactivities='" + playactivities + '\'' +
                ", diaperstate='" + diaperstate + '\'' +
                ", diapertype='" + diapertype + '\'' +
                ", startype='" + startype + '\'' +
                ", healthtype='" + healthtype + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Writes every String field as a sequence of 21 strings, in the order the Parcel constructor
     * reads them. The flags argument i is not consulted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(header);
        parcel.writeString(_id);
        parcel.writeString(activityname);
        parcel.writeString(count);
        parcel.writeString(createdOn);
        parcel.writeString(teachername);
        parcel.writeString(typeOfCommunication);
        parcel.writeString(itemType);
        parcel.writeString(quantity);
        parcel.writeString(start);
        parcel.writeString(stop);
        parcel.writeString(playactivities);
        parcel.writeString(diaperstate);
        parcel.writeString(diapertype);
        parcel.writeString(startype);
        parcel.writeString(healthtype);
        parcel.writeString(name);
        parcel.writeString(eventtime);
        parcel.writeString(totalPrograms);
        parcel.writeString(activityType);
        parcel.writeString(totalStudents);
    }

    /**
     * A public no-argument constructor that Gson or a caller can use to build an empty entry and
     * fill it with setters. Every field starts null.
     */
    public HistoryModel() {

    }

    /**
     * Returns 0 because no field holds a file descriptor, so no special-contents flag is reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static final field by name when unparcelling. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls for typed-array
     * reads.
     */
    public static final Creator<HistoryModel> CREATOR = new Creator<HistoryModel>() {
        @Override
        public HistoryModel createFromParcel(Parcel in) {
            return new HistoryModel(in);
        }

        @Override
        public HistoryModel[] newArray(int size) {
            return new HistoryModel[size];
        }
    };

    public String getActivityType() {
        return activityType;
    }

    public String getActivityname() {
        return activityname;
    }

    public String getCount() {
        return count;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDiaperstate() {
        return diaperstate;
    }

    public String getDiapertype() {
        return diapertype;
    }

    public String getEventtime() {
        return eventtime;
    }

    public String getHeader() {
        return header;
    }

    public String getHealthtype() {
        return healthtype;
    }

    public String getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public String getPlayactivities() {
        return playactivities;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getStart() {
        return start;
    }

    public String getStartype() {
        return startype;
    }

    /**
     * Returns the list object itself and not a copy, so changes a caller makes to it are seen
     * through this model.
     */
    public List<StdudentDetails> getStdudentDetails() {
        return stdudentDetails;
    }

    public String getStop() {
        return stop;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTotalPrograms() {
        return totalPrograms;
    }

    public String getTotalStudents() {
        return totalStudents;
    }

    public String getTypeOfCommunication() {
        return typeOfCommunication;
    }

    public String get_id() {
        return _id;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDiaperstate(String diaperstate) {
        this.diaperstate = diaperstate;
    }

    public void setDiapertype(String diapertype) {
        this.diapertype = diapertype;
    }

    public void setEventtime(String eventtime) {
        this.eventtime = eventtime;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHealthtype(String healthtype) {
        this.healthtype = healthtype;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayactivities(String playactivities) {
        this.playactivities = playactivities;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStartype(String startype) {
        this.startype = startype;
    }

    public void setStdudentDetails(List<StdudentDetails> stdudentDetails) {
        this.stdudentDetails = stdudentDetails;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public void setTotalPrograms(String totalPrograms) {
        this.totalPrograms = totalPrograms;
    }

    public void setTotalStudents(String totalStudents) {
        this.totalStudents = totalStudents;
    }

    public void setTypeOfCommunication(String typeOfCommunication) {
        this.typeOfCommunication = typeOfCommunication;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * A static nested class, so Gson can create each student entry without an enclosing
     * HistoryModel. Each of its four String fields maps to the JSON key named in its annotation,
     * and each starts null.
     */
    public static class StdudentDetails {
        @SerializedName("profilepic")
        private String profilepic;

        @SerializedName("name")
        private String name;

        @SerializedName("stdid")
        private String stdid;

        @SerializedName("program")
        private String program;

        public String getName() {
            return name;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public String getProgram() {
            return program;
        }

        public String getStdid() {
            return stdid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public void setProgram(String program) {
            this.program = program;
        }

        public void setStdid(String stdid) {
            this.stdid = stdid;
        }
    }
}
