/*
 * Carries one note thread about a student, both as Gson builds it from JSON and as a Parcel passed
 * between screens. A PreviousNoteModel holds a list of Note messages, and each Note holds a list
 * of Attachments. Parceling the outer object writes all three levels in turn through their own
 * writeToParcel methods, and their CREATOR fields rebuild them. At every level the fields are read
 * back in the order they are written, with the list last.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A parent note thread about one child, with its messages.
 */
public class PreviousNoteModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("studentid")
    @Expose
    private String studentid;
    @SerializedName("studentName")
    @Expose
    private String studentName;
    @SerializedName("studentProfilePic")
    @Expose
    private String studentProfilePic;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("note")
    @Expose
    private List<Note> note;

    /**
     * A public no-argument constructor, so an empty thread can be made in code; the nested types
     * have only the Parcel constructor.
     */
    public PreviousNoteModel() {
    }

    /**
     * Must mirror writeToParcel field for field. Swapping two readString calls would silently swap
     * the values, since all five are strings.
     */
    protected PreviousNoteModel(Parcel in) {
        _id = in.readString();
        studentid = in.readString();
        studentName = in.readString();
        studentProfilePic = in.readString();
        type = in.readString();
        // Builds each message through Note.CREATOR, which in turn rebuilds that message's
        // attachments. If writeTypedList wrote null, this gives null rather than an empty list.
        note = in.createTypedArrayList(Note.CREATOR);
    }

    /**
     * Android uses this static field to rebuild the thread from a Parcel, for example when it
     * arrives in an Intent extra.
     */
    public static final Creator<PreviousNoteModel> CREATOR = new Creator<PreviousNoteModel>() {
        @Override
        public PreviousNoteModel createFromParcel(Parcel in) {
            return new PreviousNoteModel(in);
        }

        @Override
        public PreviousNoteModel[] newArray(int size) {
            return new PreviousNoteModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getStudentid() {
        return studentid;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentProfilePic() {
        return studentProfilePic;
    }

    public String getType() {
        return type;
    }

    public List<Note> getNote() {
        return note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(studentid);
        dest.writeString(studentName);
        dest.writeString(studentProfilePic);
        dest.writeString(type);
        dest.writeTypedList(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One message of the thread. role is "Parent" or staff; statuscode is true once acknowledged.
     */
    public static class Note implements Parcelable {

        /**
         * Two separate keys, "_id" and "id", are kept as two fields. Neither is derived from the
         * other.
         */
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("noteText")
        @Expose
        private String noteText;
        @SerializedName("role")
        @Expose
        private String role;
        @SerializedName("from")
        @Expose
        private String from;
        @SerializedName("to")
        @Expose
        private String to;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("relation")
        @Expose
        private String relation;
        /**
         * A primitive boolean, so a message whose JSON lacks statuscode reads as false.
         */
        @SerializedName("statuscode")
        @Expose
        private boolean statuscode;
        @SerializedName("acknowledgedTime")
        @Expose
        private String acknowledgedTime;
        @SerializedName("attachment")
        @Expose
        private List<PreviousNoteModel.Attachments> attachment;

        protected Note(Parcel in) {
            _id = in.readString();
            id = in.readString();
            noteText = in.readString();
            role = in.readString();
            from = in.readString();
            to = in.readString();
            name = in.readString();
            relation = in.readString();
            // The flag travels as one byte. Any non-zero byte reads as true, and writeToParcel
            // writes only 1 or 0.
            statuscode = in.readByte() != 0;
            acknowledgedTime = in.readString();
            // Rebuilds the attachments with their own CREATOR. This must stay the last read, to
            // match the last write.
            attachment = in.createTypedArrayList(PreviousNoteModel.Attachments.CREATOR);
        }

        public static final Creator<Note> CREATOR = new Creator<Note>() {
            @Override
            public Note createFromParcel(Parcel in) {
                return new Note(in);
            }

            @Override
            public Note[] newArray(int size) {
                return new Note[size];
            }
        };

        public String get_id() {
            return _id;
        }

        public String getId() {
            return id;
        }

        public String getNoteText() {
            return noteText;
        }

        public String getRole() {
            return role;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getName() {
            return name;
        }

        public String getRelation() {
            return relation;
        }

        public boolean isStatuscode() {
            return statuscode;
        }

        public String getAcknowledgedTime() {
            return acknowledgedTime;
        }

        public List<PreviousNoteModel.Attachments> getAttachment() {
            return attachment;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(id);
            dest.writeString(noteText);
            dest.writeString(role);
            dest.writeString(from);
            dest.writeString(to);
            dest.writeString(name);
            dest.writeString(relation);
            // Writes true as 1 and false as 0 so the byte test in the constructor restores the
            // same value.
            dest.writeByte((byte) (statuscode ? 1 : 0));
            dest.writeString(acknowledgedTime);
            // The list goes last. If attachment is null, the constructor gets back null, not an
            // empty list.
            dest.writeTypedList(attachment);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A file attached to a message.
     */
    public static class Attachments implements Parcelable {

        /**
         * The kind of attachment as the server sends it. Nothing here checks it against path.
         */
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("path")
        @Expose
        private String path;

        /**
         * Reads type, then path, in the order writeToParcel writes them.
         */
        protected Attachments(Parcel in) {
            type = in.readString();
            path = in.readString();
        }

        public static final Creator<Attachments> CREATOR = new Creator<Attachments>() {
            @Override
            public Attachments createFromParcel(Parcel in) {
                return new Attachments(in);
            }

            @Override
            public Attachments[] newArray(int size) {
                return new Attachments[size];
            }
        };

        public String getType() {
            return type;
        }

        public String getPath() {
            return path;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(path);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
