/*
 * Callback contract passing an ArrayList of tag strings plus a Title string.
 */
package com.lorrelix.kriyoschool.interfaces;

import java.util.ArrayList;

public interface RetriveSelectedTags {


    public  void onTagsSelected(ArrayList<String> tags,String Title);
}
