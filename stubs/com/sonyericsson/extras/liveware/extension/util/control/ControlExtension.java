/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls:
 * a control on the watch's screen. Each output goes to the host app as a broadcast carrying its
 * values; the host's resume and pause reach onResume and onPause through ExtensionService.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class ControlExtension {
    public static final String ACTION_START_REQUEST = "com.sonyericsson.extras.liveware.extension.CONTROL_START_REQUEST";
    public static final String ACTION_SCREEN_STATE = "com.sonyericsson.extras.liveware.extension.SCREEN_STATE";
    public static final String ACTION_SHOW_IMAGE = "com.sonyericsson.extras.liveware.extension.SHOW_IMAGE";
    public static final String ACTION_START_VIBRATOR = "com.sonyericsson.extras.liveware.extension.START_VIBRATOR";
    public static final String ACTION_STOP_VIBRATOR = "com.sonyericsson.extras.liveware.extension.STOP_VIBRATOR";
    public static final String EXTRA_EXTENSION_PACKAGE = "extension_package";
    public static final String EXTRA_SCREEN_STATE = "screen_state";
    /** The image as PNG bytes. */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_ON_DURATION = "on_duration";
    public static final String EXTRA_OFF_DURATION = "off_duration";
    public static final String EXTRA_REPEATS = "repeats";

    protected final Context mContext;
    protected final String mHostAppPackageName;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    protected void setScreenState(int state) {
        send(new Intent(ACTION_SCREEN_STATE).putExtra(EXTRA_SCREEN_STATE, state));
    }

    protected void showBitmap(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        send(new Intent(ACTION_SHOW_IMAGE).putExtra(EXTRA_DATA, png.toByteArray()));
    }

    protected void startVibrator(int onDuration, int offDuration, int repeats) {
        send(new Intent(ACTION_START_VIBRATOR).putExtra(EXTRA_ON_DURATION, onDuration)
                .putExtra(EXTRA_OFF_DURATION, offDuration).putExtra(EXTRA_REPEATS, repeats));
    }

    protected void stopVibrator() {
        send(new Intent(ACTION_STOP_VIBRATOR));
    }

    private void send(Intent intent) {
        sendToHostApp(mContext, mHostAppPackageName, intent);
    }

    public static void sendToHostApp(Context context, String hostAppPackageName, Intent intent) {
        intent.setPackage(hostAppPackageName);
        intent.putExtra(EXTRA_EXTENSION_PACKAGE, context.getPackageName());
        context.sendBroadcast(intent);
    }
}
