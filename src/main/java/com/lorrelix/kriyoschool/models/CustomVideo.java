/*
 * Holds the storage path of one video; no other state or behaviour.
 */
package com.lorrelix.kriyoschool.models;

public class CustomVideo {
    public String sdcardPath;
}
