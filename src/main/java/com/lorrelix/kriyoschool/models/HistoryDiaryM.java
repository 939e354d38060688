package com.lorrelix.kriyoschool.models;

/**
 * A history group header: its name and the kind of group.
 */
public class HistoryDiaryM {

    private String name;
    private int type;

    /**
     * No-argument constructor. name stays null and type stays 0 until the setters are called.
     */
    public HistoryDiaryM() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
