/*
 * Reports a permission request's outcome: granted by request code, or the denied permissions.
 */
package com.lorrelix.kriyoschool.utils;

import java.util.List;

public interface PermissionListener {
    void onGranted(int requestCode);
    void onDenied(List<String> deniedList);
}
