/*
 * Callback contract passing a Userdata.Details to its single method, onSchoolSel.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.Userdata;

public interface SchoolSelListener {
    public void onSchoolSel(Userdata.Details model);
}
