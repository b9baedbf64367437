/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls:
 * reads the host apps, their watches and the watches' displays from the host's tables.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.notification.Notification;

import java.util.ArrayList;
import java.util.List;

public class RegistrationAdapter {
    public static final Uri EXTENSION_URI = Uri.parse("content://" + Notification.AUTHORITY + "/extension");
    public static final Uri HOST_APP_URI = Uri.parse("content://" + Notification.AUTHORITY + "/host_application");
    public static final Uri DEVICE_URI = Uri.parse("content://" + Notification.AUTHORITY + "/device");
    public static final Uri DISPLAY_URI = Uri.parse("content://" + Notification.AUTHORITY + "/display");

    /** The host app with this package; it has no devices when the host does not know it. */
    public static HostApplicationInfo getHostApplication(Context context, String hostAppPackageName) {
        List<Long> ids = ids(context, HOST_APP_URI, "packageName", hostAppPackageName);
        return new HostApplicationInfo(context, ids.isEmpty() ? -1 : ids.get(0));
    }

    /** The _ids of the rows in the table whose column holds the value. */
    static List<Long> ids(Context context, Uri table, String column, Object value) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = context.getContentResolver().query(table, new String[] {"_id"},
                column + " = ?", new String[] {String.valueOf(value)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }
}
