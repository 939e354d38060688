/*
 * Two-way result callback keyed by a requestType string, where success carries an Object and
 * failure carries a VolleyError.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.android.volley.VolleyError;

public interface IResult {
    void notifySuccess(String requestType,Object response);
    void notifyError(String requestType,VolleyError error);
}
