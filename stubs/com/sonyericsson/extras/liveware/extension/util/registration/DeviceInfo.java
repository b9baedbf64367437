/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls:
 * one watch of a host app.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
    private final Context mContext;
    private final long mId;

    DeviceInfo(Context context, long id) {
        mContext = context;
        mId = id;
    }

    public List<DisplayInfo> getDisplays() {
        List<DisplayInfo> displays = new ArrayList<DisplayInfo>();
        Cursor cursor = mContext.getContentResolver().query(RegistrationAdapter.DISPLAY_URI,
                new String[] {"width", "height"}, "deviceId = ?", new String[] {Long.toString(mId)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                displays.add(new DisplayInfo(cursor.getInt(0), cursor.getInt(1)));
            }
            cursor.close();
        }
        return displays;
    }
}
