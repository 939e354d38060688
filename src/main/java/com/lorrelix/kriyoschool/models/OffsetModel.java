package com.lorrelix.kriyoschool.models;

/**
 * A time zone offset choice, shown by its text.
 */
public class OffsetModel {

    private String text;

    /**
     * text has no setter. It is null unless the field is set reflectively.
     */
    public String getText() {
        return text;
    }
}
