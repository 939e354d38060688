/*
 * Holds one calendar-style entry that Gson decodes from the JSON keys named in the @SerializedName
 * annotations, and makes it Parcelable so it can pass between Android components. Gson fills the
 * fields by key. The Parcel constructor and writeToParcel copy them in one fixed order that both
 * sides must share: header and the three person fields first, then the event fields, the two typed
 * lists, the staff flag, the program list, allDay and profilepic. CREATOR is what Android calls to
 * rebuild an instance from a parcel, and the plain getters and setters give the rest of the app
 * access to the fields.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventModel implements Parcelable {


    /**
     * Android looks up this static field by name to unmarshal the class. createFromParcel hands
     * off to the Parcel constructor, and newArray only allocates an array of the requested size
     * with every slot null.
     */
    public static final Creator<EventModel> CREATOR = new Creator<EventModel>() {
        @Override
        public EventModel createFromParcel(Parcel in) {
            return new EventModel(in);
        }

        @Override
        public EventModel[] newArray(int size) {
            return new EventModel[size];
        }
    };
    public int header;
    @SerializedName("_id")
    public String _id;
    @SerializedName("eventType")
    public String eventType;
    @SerializedName("eventTitle")
    public String eventTitle;
    @SerializedName("eventLocation")
    public String eventLocation;
    @SerializedName("starts")
    public String starts;
    @SerializedName("ends")
    public String ends;
    @SerializedName("eventDetails")
    public String eventDetails;
    @SerializedName("schoolid")
    public String schoolid;
    @SerializedName("__v")
    public int __v;
    @SerializedName("notifyme")
    public boolean notifyme;
    @SerializedName("createdOn")
    public String createdOn;
    /**
     * Private, unlike most fields here, so callers reach it through getUpdated and setUpdated.
     * Each element crosses the parcel through Prog.Updated.CREATOR, so that type must be
     * Parcelable.
     */
    @SerializedName("updated")
    private List<Prog.Updated> updated;
    @SerializedName("attachments")
    private List<AttachModel> attachments;

    @SerializedName("staff")
    public boolean staff;
    @SerializedName("programs")
    public List<String> programs;

    /**
     * Firstname, Lastname and Dob map from capitalised JSON keys, and the Java field names keep
     * the same capitals. Gson matches keys case-sensitively, so the annotation value must keep
     * that exact spelling.
     */
    @SerializedName("Firstname")
    public String Firstname;
    @SerializedName("Lastname")
    public String Lastname;
    @SerializedName("Dob")
    public String Dob;
    @SerializedName("allDay")
    public boolean allDay;

    @SerializedName("profilepic")
    public String profilepic;

    /**
     * Reads values back in exactly the order writeToParcel wrote them. A Parcel stores values back
     * to back with no names, so adding, dropping or moving a field on one side only shifts every
     * later read onto the wrong value; for example, if Dob were written before Lastname but read
     * after it, the two strings would swap.
     */
    protected EventModel(Parcel in) {
        header = in.readInt();
        Firstname = in.readString();
        Lastname = in.readString();
        Dob = in.readString();

        _id = in.readString();
        eventType = in.readString();
        eventTitle = in.readString();
        eventLocation = in.readString();
        starts = in.readString();
        ends = in.readString();
        eventDetails = in.readString();
        schoolid = in.readString();
        __v = in.readInt();
        // Booleans travel as one byte: true is written as 1 and read back through != 0, so any
        // nonzero byte becomes true, and 0 becomes false.
        notifyme = in.readByte() != 0;
        createdOn = in.readString();
        // createTypedArrayList rebuilds each element with the element type's CREATOR, and a list
        // that writeTypedList wrote as null comes back as null rather than empty.
        updated = in.createTypedArrayList(Prog.Updated.CREATOR);
        attachments = in.createTypedArrayList(AttachModel.CREATOR);
        staff = in.readByte() != 0;
        programs = in.createStringArrayList();
        allDay = in.readByte() != 0;
        profilepic = in.readString();
    }

    /**
     * flags is not consulted: every field is written unconditionally, in the same order the Parcel
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {


        dest.writeInt(header);
        dest.writeString(Firstname);
        dest.writeString(Lastname);
        dest.writeString(Dob);

        dest.writeString(_id);
        dest.writeString(eventType);
        dest.writeString(eventTitle);
        dest.writeString(eventLocation);
        dest.writeString(starts);
        dest.writeString(ends);
        dest.writeString(eventDetails);
        dest.writeString(schoolid);
        dest.writeInt(__v);
        dest.writeByte((byte) (notifyme ? 1 : 0));
        dest.writeString(createdOn);
        // writeTypedList calls writeToParcel on each element, so the element types must also keep
        // their own write and read orders in step.
        dest.writeTypedList(updated);
        dest.writeTypedList(attachments);
        dest.writeByte((byte) (staff ? 1 : 0));
        dest.writeStringList(programs);
        dest.writeByte((byte) (allDay ? 1 : 0));
        dest.writeString(profilepic);
    }

    /**
     * Builds a one-line debug string from most scalar fields and the program list; the updated and
     * attachments lists and profilepic are not included.
     */
    @Override
    public String toString() {
        return "EventModel{" +
                "header=" + header +
                ", Firstname='" + Firstname + '\'' +
                ", Lastname='" + Lastname + '\'' +
                ",Dob='" + Dob + '\'' +
                ", _id='" + _id + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventTitle='" + eventTitle + '\'' +
                ", eventLocation='" + eventLocation + '\'' +
                ", starts='" + starts + '\'' +
                ", ends='" + ends + '\'' +
                ", eventDetails='" + eventDetails + '\'' +
                ", schoolid='" + schoolid + '\'' +
                ", __v=" + __v +
                ", notifyme=" + notifyme +
                ", createdOn='" + createdOn + '\'' +
                ", programs=" + programs +
                ", staff=" + staff +
                ", allDay=" + allDay +
                '}';
    }

    /**
     * Lets Gson and callers create an empty instance: every reference field starts null, every int
     * starts at 0 and every boolean starts false.
     */
    public EventModel() {
    }

    /**
     * Returns 0, the value for contents with no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this model.
     */
    public List<AttachModel> getAttachments() {
        return attachments;
    }

    /**
     * Same result as getDob, because both return the one Dob field.
     */
    public String getChildDob() {
        return Dob;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDob() {
        return Dob;
    }

    public String getEnds() {
        return ends;
    }

    public String getEventDetails() {
        return eventDetails;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getEventType() {
        return eventType;
    }

    public String getFirstname() {
        return Firstname;
    }

    public int getHeader() {
        return header;
    }

    public String getLastname() {
        return Lastname;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public List<String> getPrograms() {
        return programs;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getStarts() {
        return starts;
    }

    public List<Prog.Updated> getUpdated() {
        return updated;
    }

    public int get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public boolean isNotifyme() {
        return notifyme;
    }

    public boolean isStaff() {
        return staff;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setAttachments(List<AttachModel> attachments) {
        this.attachments = attachments;
    }

    /**
     * Same effect as setDob, because both write Dob, so a value set through either is read back by
     * getChildDob and getDob alike.
     */
    public void setChildDob(String childDob) {
        Dob = childDob;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDob(String dob) {
        Dob = dob;
    }

    public void setEnds(String ends) {
        this.ends = ends;
    }

    public void setEventDetails(String eventDetails) {
        this.eventDetails = eventDetails;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setFirstname(String childFirstname) {
        Firstname = childFirstname;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public void setLastname(String lastname) {
        Lastname = lastname;
    }

    public void setNotifyme(boolean notifyme) {
        this.notifyme = notifyme;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public void setPrograms(List<String> programs) {
        this.programs = programs;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setStaff(boolean staff) {
        this.staff = staff;
    }

    public void setStarts(String starts) {
        this.starts = starts;
    }

    public void setUpdated(List<Prog.Updated> updated) {
        this.updated = updated;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Writes Lastname, the same field setLastname writes, so whichever of the two is called later
     * wins.
     */
    public void setname(String childLastname) {
        Lastname = childLastname;
    }
}
