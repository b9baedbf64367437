/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls:
 * the service that the watch host's intents reach. It registers the extension and its
 * notification sources in the host's tables, hands the host's control resume and pause to the
 * control that createControlExtension gives (one per host), and asks the host to start a control.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ExtensionService extends Service {
    /** Sent by the host; the app's manifest routes them to its receiver. */
    public static final String ACTION_REGISTER_REQUEST = "com.sonyericsson.extras.liveware.host.REGISTER_REQUEST";
    public static final String ACTION_CONTROL_RESUME = "com.sonyericsson.extras.liveware.host.CONTROL_RESUME";
    public static final String ACTION_CONTROL_PAUSE = "com.sonyericsson.extras.liveware.host.CONTROL_PAUSE";
    public static final String EXTRA_HOST_PACKAGE = "host_package";

    protected final String mExtensionKey;

    private final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

    private final Set<String> mResumedHosts = new HashSet<String>();

    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract boolean keepRunningWhenConnected();

    public abstract ControlExtension createControlExtension(String hostAppPackageName);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        String host = intent == null ? null : intent.getStringExtra(EXTRA_HOST_PACKAGE);
        if (ACTION_REGISTER_REQUEST.equals(action)) {
            register();
            stopSelfCheck();
        } else if (ACTION_CONTROL_RESUME.equals(action)) {
            ControlExtension control = mControls.get(host);
            if (control == null) {
                control = createControlExtension(host);
                mControls.put(host, control);
            }
            mResumedHosts.add(host);
            control.onResume();
        } else if (ACTION_CONTROL_PAUSE.equals(action) && mResumedHosts.remove(host)) {
            mControls.get(host).onPause();
            stopSelfCheck();
        }
        return START_NOT_STICKY;
    }

    /** Writes the extension and its sources once; a registered extension is left as it is. */
    private void register() {
        ContentResolver resolver = getContentResolver();
        Cursor registered = resolver.query(RegistrationAdapter.EXTENSION_URI, null,
                "extension_key = ?", new String[] {mExtensionKey}, null);
        if (registered == null) {
            return;
        }
        boolean done = registered.getCount() > 0;
        registered.close();
        if (done) {
            return;
        }
        RegistrationInformation information = getRegistrationInformation();
        ContentValues extension = information.getExtensionRegistrationConfiguration();
        extension.put("packageName", getPackageName());
        long extensionId = ContentUris.parseId(resolver.insert(RegistrationAdapter.EXTENSION_URI, extension));
        for (ContentValues source : information.getSourceRegistrationConfigurations()) {
            source.put("packageName", getPackageName());
            source.put("extensionId", extensionId);
            resolver.insert(Notification.Source.URI, source);
        }
    }

    /** Asks the host to start this extension's control on its watch. */
    protected void controlStartRequest(String hostAppPackageName) {
        ControlExtension.sendToHostApp(this, hostAppPackageName,
                new Intent(ControlExtension.ACTION_START_REQUEST));
    }

    /** Stops the service unless it is to keep running or a control is on the watch's screen. */
    protected void stopSelfCheck() {
        if (!keepRunningWhenConnected() && mResumedHosts.isEmpty()) {
            stopSelf();
        }
    }
}
