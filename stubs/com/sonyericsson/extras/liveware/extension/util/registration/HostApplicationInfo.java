/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HostApplicationInfo {
    private final Context mContext;
    private final long mId;

    HostApplicationInfo(Context context, long id) {
        mContext = context;
        mId = id;
    }

    public List<DeviceInfo> getDevices() {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        for (long id : RegistrationAdapter.ids(mContext, RegistrationAdapter.DEVICE_URI, "hostAppId", mId)) {
            devices.add(new DeviceInfo(mContext, id));
        }
        return devices;
    }
}
