/*
 * Feeds NswAccessibilityService notification-state events from a fake chat package, whose content
 * views are built by TextViews. It then checks the row stored by NswDatabaseHelper, the service
 * starts queued, the events the host provider stores, and the intents sent to the host package.
 * Host plays the watch host, so registration and control resume are driven by its broadcasts. Time
 * is advanced on the paused main looper to test the one-minute repeat rule and the control's
 * screen timing.
 */
package com.alrilia.notifysmartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the app reads the clock that the paused looper advances.
@Config(instrumentedPackages = "com.alrilia.notifysmartwatch")
public class NotificationPathTest {
    static final String CHAT = "com.example.chat";

    NswAccessibilityService mAccessibility;
    NswDatabaseHelper mDatabase;

    /** A notification's content view as the notifying app builds it. */
    static class TextViews extends RemoteViews {
        final String mTitle;
        final String mText;

        TextViews(String title, String text) {
            // The layout id passed here goes unused, because apply is overridden to build the
            // views directly.
            super(CHAT, 0);
            mTitle = title;
            mText = text;
        }

        @Override
        public View apply(Context context, ViewGroup parent) {
            LinearLayout layout = new LinearLayout(context);
            // A null title leaves the title view out entirely, which the no-title case uses.
            if (mTitle != null) {
                layout.addView(text(context, "title", mTitle));
            }
            layout.addView(text(context, "text", mText));
            return layout;
        }

        static TextView text(Context context, String id, String text) {
            TextView view = new TextView(context);
            // The views get the platform's title and text ids, the ones whose contents show up as
            // the event's title and message.
            view.setId(Resources.getSystem().getIdentifier(id, "id", "android"));
            view.setText(text);
            return view;
        }
    }

    @Before
    public void setUp() {
        Host.install();
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        // This icon value only has to round-trip, since the event's profile image URI is built
        // from it.
        chat.applicationInfo.icon = 0x7f020001;
        shadowOf(Host.app().getPackageManager()).installPackage(chat);
        // setupService creates the service, so onAccessibilityEvent can be called on it directly.
        mAccessibility = Robolectric.setupService(NswAccessibilityService.class);
        mDatabase = new NswDatabaseHelper(Host.app());
    }

    void notifyFromChat(String title, String text) {
        Notification notification = new Notification();
        // The notification's icon becomes the event's imageUri, as the enabled test checks.
        notification.icon = 0x7f020002;
        notification.contentView = new TextViews(title, text);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(CHAT);
        event.setParcelableData(notification);
        mAccessibility.onAccessibilityEvent(event);
    }

    List<String> eventTitles() {
        List<String> titles = new ArrayList<String>();
        Cursor c = Host.events();
        while (c.moveToNext()) {
            // Each event is flattened to display name, title and message joined by bars, so it can
            // be compared as one string.
            titles.add(c.getString(c.getColumnIndex("display_name")) + "|" + c.getString(c.getColumnIndex("title"))
                    + "|" + c.getString(c.getColumnIndex("message")));
        }
        c.close();
        return titles;
    }

    List<Intent> toHost(String action) {
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            // Only broadcasts addressed to the host package count; Host's own register request,
            // which names no package, is left out.
            if (action.equals(intent.getAction()) && Host.PACKAGE.equals(intent.getPackage())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void captureStampsANewPackageDisabledAndForwardsNothing() {
        // A first notification from a package with no row adds one, stamped with a time and stored
        // disabled.
        notifyFromChat("Ann", "first");
        Cursor c = mDatabase.getCursor(CHAT);
        assertEquals(1, c.getCount());
        assertTrue(c.getLong(c.getColumnIndex(NswDatabaseHelper.KEY_NOTIFICATION_TIME)) > 0);
        assertEquals(NswDatabaseHelper.VALUE_FALSE, c.getInt(c.getColumnIndex(NswDatabaseHelper.KEY_ENABLED)));
        c.close();
        // A disabled package forwards nothing, so no service start is queued.
        assertNull(shadowOf(Host.app()).getNextStartedService());

        // An event with no parcelable notification is ignored and adds no row.
        AccessibilityEvent empty = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        empty.setPackageName("com.example.empty");
        mAccessibility.onAccessibilityEvent(empty);
        assertFalse(mDatabase.existsRow("com.example.empty"));
    }

    @Test
    public void enabledPackagePostsTheEventOnceAMinute() {
        // Registers first, so the host has a source to post under.
        Host.register();
        mDatabase.update(CHAT, true);
        notifyFromChat("Ann", "lunch?");
        // peek leaves the start queued for startNextService to run.
        Intent started = shadowOf(Host.app()).peekNextStartedService();
        assertEquals(NswExtensionService.ACTION_NOTIFICATION, started.getAction());
        assertEquals(CHAT, started.getStringExtra(NswExtensionService.EXTRA_PACKAGE_NAME));
        Host.startNextService();
        // The message is App: followed by the package's label.
        assertEquals(List.of("Ann|lunch?|App:Chat"), eventTitles());
        Cursor c = Host.events();
        c.moveToFirst();
        // The profile image comes from the package's application icon and the event image from the
        // notification's icon, both as android.resource URIs on the chat package.
        assertEquals("android.resource://" + CHAT + "/" + 0x7f020001, c.getString(c.getColumnIndex("profile_image_uri")));
        assertEquals("android.resource://" + CHAT + "/" + 0x7f020002, c.getString(c.getColumnIndex("imageUri")));
        c.close();

        // Same title and text within the minute: the service runs but posts nothing new.
        notifyFromChat("Ann", "lunch?");
        Host.startNextService();
        assertEquals(1, eventTitles().size());
        // Advancing the looper clock by one minute lets the identical event through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        notifyFromChat("Ann", "lunch?");
        Host.startNextService();
        assertEquals(2, eventTitles().size());

        // A notification without a title view is posted once and its repeat is skipped.
        notifyFromChat(null, "no title");
        Host.startNextService();
        notifyFromChat(null, "no title");
        Host.startNextService();
        assertEquals(3, eventTitles().size());
    }

    @Test
    public void withoutARegisteredSourceNothingIsPosted() {
        // Enabled but unregistered: the service runs, but with no source the event is dropped.
        mDatabase.update(CHAT, true);
        notifyFromChat("Bob", "unregistered");
        Host.startNextService();
        assertEquals(0, eventTitles().size());
        // The dropped event does not count as the last one posted.
        Host.register();
        // The same content straight after registering, with no clock advance, still posts.
        notifyFromChat("Bob", "unregistered");
        Host.startNextService();
        assertEquals(1, eventTitles().size());
    }

    @Test
    public void showOnWatchRunsTheControlWithTheStoredPattern() {
        Host.register();
        mDatabase.update(CHAT, true);
        // Show on watch with 2 repeats, 500 ms on and 300 ms off.
        mDatabase.update(CHAT, true, 2, 500, 300);
        notifyFromChat("Cid", "on the watch");
        Host.startNextService();
        // Posting also asks the host to start this extension's control, and the control image is
        // prepared 256 pixels wide.
        assertEquals(1, toHost(ControlExtension.ACTION_START_REQUEST).size());
        assertEquals(256, NswExtensionService.sCtrlImg.getWidth());

        // The host's resume broadcast reaches the receiver, which queues the service start that
        // runs the control.
        Host.broadcast(ExtensionService.ACTION_CONTROL_RESUME);
        ServiceController<NswExtensionService> service = Host.startNextService();
        // The vibration carries the stored pattern unchanged.
        Intent vibrate = toHost(ControlExtension.ACTION_START_VIBRATOR).get(0);
        assertEquals(500, vibrate.getIntExtra(ControlExtension.EXTRA_ON_DURATION, 0));
        assertEquals(300, vibrate.getIntExtra(ControlExtension.EXTRA_OFF_DURATION, 0));
        assertEquals(2, vibrate.getIntExtra(ControlExtension.EXTRA_REPEATS, 0));
        byte[] png = toHost(ControlExtension.ACTION_SHOW_IMAGE).get(0).getByteArrayExtra(ControlExtension.EXTRA_DATA);
        assertEquals(256, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        List<Intent> states = toHost(ControlExtension.ACTION_SCREEN_STATE);
        // Screen state 2 is sent first. At 4599 ms only that intent exists; at 4600 ms a second
        // one sends state 3.
        assertEquals(2, states.get(0).getIntExtra(ControlExtension.EXTRA_SCREEN_STATE, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4599));
        assertEquals(1, toHost(ControlExtension.ACTION_SCREEN_STATE).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(3, toHost(ControlExtension.ACTION_SCREEN_STATE).get(1).getIntExtra(ControlExtension.EXTRA_SCREEN_STATE, 0));

        // Pause goes to the same service instance so its running control receives it. It stops the
        // vibrator and clears the static sPkg and sCtrlImg.
        service.withIntent(new Intent(ExtensionService.ACTION_CONTROL_PAUSE)
                .putExtra(ExtensionService.EXTRA_HOST_PACKAGE, Host.PACKAGE)).startCommand(0, 2);
        assertEquals(1, toHost(ControlExtension.ACTION_STOP_VIBRATOR).size());
        assertNull(NswExtensionService.sPkg);
        assertNull(NswExtensionService.sCtrlImg);
    }

    @Test
    public void controlWithoutANotificationShowsAMessage() {
        // Resume with no posted notification gives no vibration, and the shown image is 128 pixels
        // wide instead of the 256-wide notification image.
        Host.broadcast(ExtensionService.ACTION_CONTROL_RESUME);
        Host.startNextService();
        assertTrue(toHost(ControlExtension.ACTION_START_VIBRATOR).isEmpty());
        byte[] png = toHost(ControlExtension.ACTION_SHOW_IMAGE).get(0).getByteArrayExtra(ControlExtension.EXTRA_DATA);
        assertEquals(128, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }
}
