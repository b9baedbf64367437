/*
 * Stands in for the watch host in the tests. It registers the host library's HostProvider under
 * the notification authority and sends the host's broadcasts carrying the host package. It also
 * turns service starts the app queued with Android into a created and started NswExtensionService.
 * Tests call install before anything that reads or writes the host's provider.
 */
package com.alrilia.notifysmartwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.smartwatch.HostProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Plays the watch host app in the tests: its provider, its broadcasts, and Android's service starts. */
class Host {
    /**
     * Host package sent with every broadcast; NotificationPathTest matches outgoing intents
     * against it.
     */
    static final String PACKAGE = "com.sonyericsson.extras.smartwatch";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install() {
        // Without this, queries on the notification URIs find no provider.
        Robolectric.setupContentProvider(HostProvider.class, Notification.AUTHORITY);
    }

    /** The host's broadcast, as the app's manifest receiver gets it. */
    static void broadcast(String action) {
        app().sendBroadcast(new Intent(action).putExtra(ExtensionService.EXTRA_HOST_PACKAGE, PACKAGE));
        // Idling delivers the broadcast to the manifest receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next service start that the app asked Android for in NswExtensionService. */
    static ServiceController<NswExtensionService> startNextService() {
        // Takes the oldest start the app requested off the queue, so each call consumes one start.
        Intent intent = shadowOf(app()).getNextStartedService();
        // The controller is returned so a test can send further commands to the same service
        // instance.
        return Robolectric.buildService(NswExtensionService.class, intent).create().startCommand(0, 1);
    }

    /** Registration as the host starts it: broadcast, receiver, service. */
    static void register() {
        broadcast(ExtensionService.ACTION_REGISTER_REQUEST);
        // The receiver only asks Android for a service start; running that start here performs the
        // registration.
        startNextService();
    }

    static Cursor events() {
        return app().getContentResolver().query(Notification.Event.URI, null, null, null, null);
    }
}
