package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the category JSON onto this class by its SerializedName keys. Unlike the bundle model
 * it is not Parcelable, so it cannot be put in an Intent or Bundle as it is.
 */
public class InventoryCategoryModel {


    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    /**
     * The capitalised keys "Type" and "Name" must match the server JSON exactly, or Gson leaves
     * these fields null.
     */
    @SerializedName("Type")
    @Expose
    private String Type;
    @SerializedName("Name")
    @Expose
    private String Name;

    /**
     * No args constructor for use in serialization
     *
     */
    public InventoryCategoryModel() {
    }

    /**
     * Lets a caller build a category by hand without Gson. Arguments go in the order _id,
     * createdOn, schoolid, Type, Name.
     */
    public InventoryCategoryModel(String _id, String createdOn, String schoolid, String Type, String Name) {
        this._id = _id;
        this.createdOn = createdOn;
        this.schoolid = schoolid;
        this.Type = Type;
        this.Name = Name;
    }

    /**
     *
     * @return
     *     The _id
     */
    public String get_id() {
        return _id;
    }

    /**
     *
     * @param _id
     *     The _id
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     *
     * @return
     *     The createdOn
     */
    public String getCreatedOn() {
        return createdOn;
    }

    /**
     *
     * @param createdOn
     *     The createdOn
     */
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    /**
     *
     * @return
     *     The schoolid
     */
    public String getSchoolid() {
        return schoolid;
    }

    /**
     *
     * @param schoolid
     *     The schoolid
     */
    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    /**
     *
     * @return
     *     The Type
     */
    public String getType() {
        return Type;
    }

    /**
     *
     * @param Type
     *     The Type
     */
    public void setType(String Type) {
        this.Type = Type;
    }

    /**
     *
     * @return
     *     The Name
     */
    public String getName() {
        return Name;
    }

    /**
     *
     * @param Name
     *     The Name
     */
    public void setName(String Name) {
        this.Name = Name;
    }

}
