/*
 * Holds one route record as Gson decodes it from JSON through the @SerializedName keys: vehicle
 * number, route name, school id, type, an update history, a driver list and pickup points, each
 * with its students. The nested static classes Updated, DriverDetails, PickupPoints and Students
 * mirror the nested JSON arrays and only hold values. The Parcelable support lets a route move
 * between Android components, but only the five top-level strings are written, so a copy rebuilt
 * from a Parcel has null lists. writeToParcel and the Parcel constructor must handle those strings
 * in the same order.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteDataModel implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("vehicleNumber")
    private String vehicleNumber;
    @Expose
    @SerializedName("routeName")
    private String routeName;
    @Expose
    @SerializedName("schoolid")
    private String schoolid;
    @SerializedName("updated")
    private List<Updated> updated;
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("driverDetails")
    private List<DriverDetails> driverDetails;
    @Expose
    @SerializedName("pickupPoints")
    private List<PickupPoints> pickupPoints;

    /**
     * Reads the strings back in the order writeToParcel wrote them: vehicleNumber, routeName,
     * schoolid, type, _id. A Parcel stores bare values with no names, so reordering only one side
     * puts each value into the wrong field. updated, driverDetails and pickupPoints are not in the
     * parcel and stay null.
     */
    protected RouteDataModel(Parcel in) {
        vehicleNumber = in.readString();
        routeName = in.readString();
        schoolid = in.readString();
        type = in.readString();
        _id = in.readString();
    }

    /**
     * Android looks up this static field by name when it rebuilds a RouteDataModel from a Parcel
     * or Bundle; newArray supplies typed arrays for parceled arrays.
     */
    public static final Creator<RouteDataModel> CREATOR = new Creator<RouteDataModel>() {
        @Override
        public RouteDataModel createFromParcel(Parcel in) {
            return new RouteDataModel(in);
        }

        @Override
        public RouteDataModel[] newArray(int size) {
            return new RouteDataModel[size];
        }
    };

    /**
     * Returns the held list itself, not a copy; it is null when the JSON had no "driverDetails"
     * key or the object came from a Parcel.
     */
    public List<DriverDetails> getDriverDetails() {
        return driverDetails;
    }

    /**
     * Returns the held list, with the same null cases as getDriverDetails.
     */
    public List<PickupPoints> getPickupPoints() {
        return pickupPoints;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getType() {
        return type;
    }

    public List<Updated> getUpdated() {
        return updated;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String get_id() {
        return _id;
    }

    public void setDriverDetails(List<DriverDetails> driverDetails) {
        this.driverDetails = driverDetails;
    }

    public void setPickupPoints(List<PickupPoints> pickupPoints) {
        this.pickupPoints = pickupPoints;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated(List<Updated> updated) {
        this.updated = updated;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * One change record with _id, updatedBy and updatedTime kept as the raw strings sent, with no
     * time parsing. It is not Parcelable, and it is a separate type from SchoolModel.Updated even
     * though the keys match.
     */
    public static class Updated {
        @Expose
        @SerializedName("_id")
        private String _id;
        @Expose
        @SerializedName("updatedBy")
        private String updatedBy;
        @Expose
        @SerializedName("updatedTime")
        private String updatedTime;

        public String getUpdatedBy() {
            return updatedBy;
        }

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


    public static class DriverDetails {
        @Expose
        @SerializedName("driverid")
        private String driverId;
        @Expose
        @SerializedName("drivername")
        private String driverName;
        @SerializedName("drivernumber")
        private String drivernumber;
        @SerializedName("country_name_code")
        private String country_name_code;
        @SerializedName("country")
        private String country;
        @SerializedName("countryCode")
        private String countryCode;

        public String getCountry() {
            return country;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountry_name_code() {
            return country_name_code;
        }

        public String getDriverId() {
            return driverId;
        }

        public String getDriverName() {
            return driverName;
        }

        public String getDrivernumber() {
            return drivernumber;
        }

        /**
         * This field sits after the getters; Gson ignores declaration position and maps it from
         * "driverpic" like the others.
         */
        @Expose
        @SerializedName("driverpic")
        private String driverpic;

        public String getDriverpic() {
            return driverpic;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setCountry_name_code(String country_name_code) {
            this.country_name_code = country_name_code;
        }

        public void setDriverId(String driverId) {
            this.driverId = driverId;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public void setDrivernumber(String drivernumber) {
            this.drivernumber = drivernumber;
        }

        public void setDriverpic(String driverpic) {
            this.driverpic = driverpic;
        }
    }

    /**
     * One pickup stop. PickuppointTime, dropTime and arrivalTime stay strings exactly as sent, and
     * students is the nested list of the children at this stop.
     */
    public static class PickupPoints {
        @Expose
        @SerializedName("_id")
        private String _id;
        @Expose
        @SerializedName("PickuppointName")
        private String PickuppointName;
        @Expose
        @SerializedName("PickuppointTime")
        private String PickuppointTime;
        @Expose
        @SerializedName("preference")
        private String preference;
        @Expose
        @SerializedName("students")
        private List<Students> students;
        @Expose
        @SerializedName("dropTime")
        private String dropTime;
        @Expose
        @SerializedName("arrivalTime")
        private String arrivalTime;

        public String getArrivalTime() {
            return arrivalTime;
        }

        public String getDropTime() {
            return dropTime;
        }

        public String getPickuppointName() {
            return PickuppointName;
        }

        public String getPickuppointTime() {
            return PickuppointTime;
        }

        public String getPreference() {
            return preference;
        }

        public List<Students> getStudents() {
            return students;
        }

        public String get_id() {
            return _id;
        }

        public void setArrivalTime(String arrivalTime) {
            this.arrivalTime = arrivalTime;
        }

        public void setDropTime(String dropTime) {
            this.dropTime = dropTime;
        }

        /**
         * The parameter pickuppointName differs from the field PickuppointName only in case, so
         * the plain assignment writes the field without needing this.
         */
        public void setPickuppointName(String pickuppointName) {
            PickuppointName = pickuppointName;
        }

        public void setPickuppointTime(String pickuppointTime) {
            PickuppointTime = pickuppointTime;
        }

        public void setPreference(String preference) {
            this.preference = preference;
        }

        public void setStudents(List<Students> students) {
            this.students = students;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }


    public static class Students {
        @Expose
        @SerializedName("profilepic")
        private String profilepic;
        @Expose
        @SerializedName("_id")
        private String _id;
        @Expose
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("status")
        private String status;
        /**
         * A Boolean wrapper, so a missing "board" key leaves null rather than false; unboxing it
         * into a boolean without a null check throws NullPointerException.
         */
        @SerializedName("board")
        private Boolean board;


        public Boolean getBoard() {
            return board;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public String getStatus() {
            return status;
        }

        public String get_id() {
            return _id;
        }

        /**
         * Reads the same field as getBoard, so both return the identical value, null included.
         */
        public Boolean isBoard() {
            return board;
        }

        public void setBoard(Boolean board) {
            this.board = board;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * Zero declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the five strings, in the order the Parcel constructor reads them; the lists are
     * left out and flags is unused.
     */
    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeString(vehicleNumber);
        dest.writeString(routeName);
        dest.writeString(schoolid);
        dest.writeString(type);
        dest.writeString(_id);
    }
}
