/*
 * Converts between a post's attachment list and the JSON text Room stores for it, mapping a null
 * column or a JSON null to an empty list.
 */
package com.lorrelix.kriyoschool.roomDataBase;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.models.NewAttachModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Stores a post's attachment list in one text column as JSON.
 */
public class Converters {

    /**
     * A TypeToken keeps the element type that erasure would drop, so Gson builds NewAttachModel
     * objects rather than generic maps.
     */
    private static final Type ATTACH_LIST = new TypeToken<ArrayList<NewAttachModel>>() {
    }.getType();

    @TypeConverter
    public static ArrayList<NewAttachModel> fromString(String value) {
        if (value == null) {
            return new ArrayList<>();
        }
        ArrayList<NewAttachModel> list = new Gson().fromJson(value, ATTACH_LIST);
        return list != null ? list : new ArrayList<>();
    }

    @TypeConverter
    public static String fromArrayList(ArrayList<NewAttachModel> attachments) {
        return attachments == null ? null : new Gson().toJson(attachments);
    }
}
