/*
 * Represents one admission enquiry as read from JSON by Gson, with child, parent, contact,
 * assignment and status details, and lets it be passed between Android components as a Parcelable.
 * Nested LabelNames and EnqNote entries hold label objects and the note history. The Parcel
 * constructor and writeToParcel walk the same fixed order of values, but enqNote and labelNames
 * are not written, so an instance rebuilt from a Parcel has them null. The Parcel constructor is
 * the only one declared, so outside code gets instances from Gson or from CREATOR rather than from
 * new.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EnquiriesModel implements Parcelable {

    @SerializedName("academicYear")
    @Expose
    private String academicYear;
    @SerializedName("assignToName")
    @Expose
    private String assignToName;
    @SerializedName("assignedTo")
    @Expose
    private String assignedTo;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("childDOB")
    @Expose
    private String childDOB;
    @SerializedName("childname")
    @Expose
    private String childname;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    @SerializedName("country_name_code")
    @Expose
    private String country_name_code;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("dateofenquiry")
    @Expose
    private String dateofenquiry;
    @SerializedName("details")
    @Expose
    private String details;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Note history from the JSON; not written to the Parcel, so it is null after a round trip
     * through CREATOR.
     */
    @SerializedName("enqNote")
    @Expose
    private List<EnqNote> enqNote;
    /**
     * Boxed Boolean, so a missing "enrolled" key leaves it null; parcelling turns null into false
     * (see writeToParcel).
     */
    @SerializedName("enrolled")
    @Expose
    private Boolean enrolled;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("locality")
    @Expose
    private String locality;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("parentname")
    @Expose
    private String parentname;
    @SerializedName("priority")
    @Expose
    private String priority;
    /**
     * A single string, separate from the enquiriedPrograms list below; both are stored as sent.
     */
    @SerializedName("programs")
    @Expose
    private String programs;
    @SerializedName("relation")
    @Expose
    private String relation;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    @SerializedName("secodaryContact")
    @Expose
    private String secodaryContact;
    @SerializedName("secodaryCountry")
    @Expose
    private String secodaryCountry;
    @SerializedName("secodaryCountryCode")
    @Expose
    private String secodaryCountryCode;
    @SerializedName("secodarycountry_name_code")
    @Expose
    private String secodarycountry_name_code;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("statuscode")
    @Expose
    private String statuscode;
    @SerializedName("updatedOn")
    @Expose
    private String updatedOn;
    /**
     * Primitive int, so it is 0 when the key is missing; it is the first value written to and read
     * from the Parcel.
     */
    @SerializedName("__v")
    @Expose
    private int __v;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("followup")
    @Expose
    private String followup;
    @SerializedName("enquiriedPrograms")
    @Expose
    private List<String> enquiriedPrograms;
    /**
     * Label objects with name, type and colour code; like enqNote, they are not parcelled.
     */
    @SerializedName("labelNames")
    @Expose
    private List<LabelNames> labelNames;
    @SerializedName("updated")
    private List<Prog.Updated> updated;
    /**
     * Plain strings kept beside the labelNames objects; unlike labelNames, this list is parcelled.
     */
    @SerializedName("labels")
    @Expose
    private List<String> labels;

    /**
     * Reads values in the exact order writeToParcel writes them; most are strings, so a misplaced
     * read would not fail but would shift every later value into the wrong field.
     */
    protected EnquiriesModel(Parcel in) {
        __v = in.readInt();
        schoolid = in.readString();
        mobile = in.readString();
        parentname = in.readString();
        _id = in.readString();
        priority = in.readString();
        country_name_code = in.readString();
        countryCode = in.readString();
        country = in.readString();
        childDOB = in.readString();
        academicYear = in.readString();
        channel = in.readString();
        followup = in.readString();
        dateofenquiry = in.readString();
        details = in.readString();
        updatedOn = in.readString();
        enquiriedPrograms = in.createStringArrayList();
        labels = in.createStringArrayList();
        gender = in.readString();
        programs = in.readString();
        statuscode = in.readString();
        childname = in.readString();
        createdOn = in.readString();
        email = in.readString();
        relation = in.readString();
        secodaryContact = in.readString();
        secodaryCountry = in.readString();
        secodaryCountryCode = in.readString();
        secodarycountry_name_code = in.readString();
        locality = in.readString();
        city = in.readString();
        // Rebuilds the Boolean from one byte: any non-zero byte gives true and zero gives false,
        // so a null that was written comes back as false, never null.
        enrolled = in.readByte() != 0;
        state = in.readString();
        assignedTo = in.readString();
        assignToName = in.readString();
        // Relies on Prog.Updated being Parcelable with its own CREATOR to rebuild each item.
        updated = in.createTypedArrayList(Prog.Updated.CREATOR);
    }

    /**
     * Android looks up this field by the name CREATOR; it is the only way from a Parcel to this
     * class.
     */
    public static final Creator<EnquiriesModel> CREATOR = new Creator<EnquiriesModel>() {
        @Override
        public EnquiriesModel createFromParcel(Parcel in) {
            return new EnquiriesModel(in);
        }

        @Override
        public EnquiriesModel[] newArray(int size) {
            return new EnquiriesModel[size];
        }
    };

    public String getAcademicYear() {
        return academicYear;
    }

    public void setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
    }

    public String getAssignToName() {
        return assignToName;
    }

    public void setAssignToName(String assignToName) {
        this.assignToName = assignToName;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChildDOB() {
        return childDOB;
    }

    public void setChildDOB(String childDOB) {
        this.childDOB = childDOB;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry_name_code() {
        return country_name_code;
    }

    public void setCountry_name_code(String country_name_code) {
        this.country_name_code = country_name_code;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getDateofenquiry() {
        return dateofenquiry;
    }

    public void setDateofenquiry(String dateofenquiry) {
        this.dateofenquiry = dateofenquiry;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<EnqNote> getEnqNote() {
        return enqNote;
    }

    public void setEnqNote(List<EnqNote> enqNote) {
        this.enqNote = enqNote;
    }

    /**
     * May be null for JSON without the key, but never null after parcelling.
     */
    public Boolean getEnrolled() {
        return enrolled;
    }

    public void setEnrolled(Boolean enrolled) {
        this.enrolled = enrolled;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getParentname() {
        return parentname;
    }

    public void setParentname(String parentname) {
        this.parentname = parentname;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPrograms() {
        return programs;
    }

    public void setPrograms(String programs) {
        this.programs = programs;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getSecodaryContact() {
        return secodaryContact;
    }

    public void setSecodaryContact(String secodaryContact) {
        this.secodaryContact = secodaryContact;
    }

    public String getSecodaryCountry() {
        return secodaryCountry;
    }

    public void setSecodaryCountry(String secodaryCountry) {
        this.secodaryCountry = secodaryCountry;
    }

    public String getSecodaryCountryCode() {
        return secodaryCountryCode;
    }

    public void setSecodaryCountryCode(String secodaryCountryCode) {
        this.secodaryCountryCode = secodaryCountryCode;
    }

    public String getSecodarycountry_name_code() {
        return secodarycountry_name_code;
    }

    public void setSecodarycountry_name_code(String secodarycountry_name_code) {
        this.secodarycountry_name_code = secodarycountry_name_code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int get__v() {
        return __v;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFollowup() {
        return followup;
    }

    public void setFollowup(String followup) {
        this.followup = followup;
    }

    public List<String> getEnquiriedPrograms() {
        return enquiriedPrograms;
    }

    public void setEnquiriedPrograms(List<String> enquiriedPrograms) {
        this.enquiriedPrograms = enquiriedPrograms;
    }

    public List<LabelNames> getLabelNames() {
        return labelNames;
    }

    public void setLabelNames(List<LabelNames> labelNames) {
        this.labelNames = labelNames;
    }

    public List<Prog.Updated> getUpdated() {
        return updated;
    }

    public void setUpdated(List<Prog.Updated> updated) {
        this.updated = updated;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    /**
     * 0 because no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must stay in step with the Parcel constructor; enqNote and labelNames are skipped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(__v);
        dest.writeString(schoolid);
        dest.writeString(mobile);
        dest.writeString(parentname);
        dest.writeString(_id);
        dest.writeString(priority);
        dest.writeString(country_name_code);
        dest.writeString(countryCode);
        dest.writeString(country);
        dest.writeString(childDOB);
        dest.writeString(academicYear);
        dest.writeString(channel);
        dest.writeString(followup);
        dest.writeString(dateofenquiry);
        dest.writeString(details);
        dest.writeString(updatedOn);
        // writeStringList pairs with createStringArrayList on the reading side.
        dest.writeStringList(enquiriedPrograms);
        dest.writeStringList(labels);
        dest.writeString(gender);
        dest.writeString(programs);
        dest.writeString(statuscode);
        dest.writeString(childname);
        dest.writeString(createdOn);
        dest.writeString(email);
        dest.writeString(relation);
        dest.writeString(secodaryContact);
        dest.writeString(secodaryCountry);
        dest.writeString(secodaryCountryCode);
        dest.writeString(secodarycountry_name_code);
        dest.writeString(locality);
        dest.writeString(city);
        // Writes 1 only for a non-null true value; for example enrolled null gives 0, which is
        // read back as false.
        dest.writeByte((byte) (enrolled != null && enrolled.booleanValue() ? 1 : 0));
        dest.writeString(state);
        dest.writeString(assignedTo);
        dest.writeString(assignToName);
        // Each item goes through its own writeToParcel and is read back by createTypedArrayList
        // with Prog.Updated.CREATOR.
        dest.writeTypedList(updated);
    }

    /**
     * A label attached to the enquiry, with display name, type and colour code, filled only from
     * JSON.
     */
    public static class LabelNames {

        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("type")
        @Expose
        private String type;
        /**
         * Colour code kept as the raw string from the JSON; nothing here parses it.
         */
        @SerializedName("colourCode")
        @Expose
        private String colourCode;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getColourCode() {
            return colourCode;
        }

        public void setColourCode(String colourCode) {
            this.colourCode = colourCode;
        }
    }

    /**
     * One entry in the enquiry's note history: the staff member, the action, the note text and the
     * time.
     */
    public static class EnqNote {

        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("action")
        @Expose
        private String action;
        @SerializedName("note")
        @Expose
        private String note;
        @SerializedName("staffName")
        @Expose
        private String staffName;
        /**
         * Time kept as a string exactly as sent; no parsing or time-zone handling happens here.
         */
        @SerializedName("time")
        @Expose
        private String time;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getStaffName() {
            return staffName;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

}
