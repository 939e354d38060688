/*
 * Callback contract for notification entries: a click passes the whole NotificationHistoryModel,
 * while status changes and deletions pass only an id string.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.NotificationHistoryModel;

public interface NotificationItemClickListener {
        void onItemClicked(NotificationHistoryModel dataModel);
            void   onStatusChanged(String id, String status);
                void   onDelete(String id);
}
