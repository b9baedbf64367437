/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls.
 */
package com.sonyericsson.extras.liveware.extension.util.notification;

import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.extras.liveware.aef.notification.Notification;

public class NotificationUtil {
    /**
     * The host's id of this package's source registered under extensionSpecificId, or -1 when
     * there is none or no host answers.
     */
    public static long getSourceId(Context context, String extensionSpecificId) {
        Cursor cursor = context.getContentResolver().query(Notification.Source.URI,
                new String[] {"_id"}, "packageName = ? AND extension_specific_id = ?",
                new String[] {context.getPackageName(), extensionSpecificId}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
