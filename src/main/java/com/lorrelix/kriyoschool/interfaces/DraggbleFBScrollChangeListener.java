/*
 * Callback contract passing two floats, scrollX and scrollY, to onFBScrollCahnged.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface DraggbleFBScrollChangeListener {

    public void onFBScrollCahnged(float scrollX, float scrollY);
}
