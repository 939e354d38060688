package com.lorrelix.kriyoschool.models;

/**
 * One filter tag shown in the activity log filter bar: its name and the kind of tag it is.
 */
public class ActLogFilterModel {

    /**
     * These fields are only filled by deserialization, since there are no setters or constructor.
     */
    private String tagName;
    private String tagType;

    public String getTagName() {
        return tagName;
    }

    public String getTagType() {
        return tagType;
    }
}
