/*
 * Serializable holder for an image file path and its selection flag.
 */
package com.lorrelix.kriyoschool.models;

import java.io.Serializable;

public class CustomGallery implements Serializable {

    public String sdcardPath;
    public boolean isSeleted = false;

}
