/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls:
 * the addresses of the watch host's tables. All of the host's tables sit under one authority,
 * served here by the host stand-in HostProvider.
 */
package com.sonyericsson.extras.liveware.aef.notification;

import android.net.Uri;

public class Notification {
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.host";

    public static class Event {
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/event");
    }

    public static class Source {
        public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/source");
    }
}
