/*
 * Single-method callback through which a host retries loading a page.
 */
package com.lorrelix.kriyoschool.utils;

public interface PaginationAdapterCallback {
    void retryPageLoad();
}
