/*
 * Robolectric tests of SettingsActivity and its settings rows. They cover the start screen texts
 * and a single restored fragment after recreation, and the Activate check that follows the
 * accessibility settings. They also cover opening the app list and returning with back, and the
 * Clear Events dialog with and without a registered host source. Static helpers start the
 * activity, advance the paused main looper and fill the host's event table; AppListFragmentTest
 * reuses start and waits through its helper.
 */
package com.alrilia.notifysmartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    static SettingsActivity start() {
        // setup drives create, start and resume, so the views are ready on return.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static void idle(long millis) {
        // Advances the looper clock so delayed callbacks posted by the screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsTheSettingsRows() {
        SettingsActivity activity = start();
        assertEquals("Activate", ((TextView) activity.findViewById(R.id.activateView)).getText().toString());
        assertEquals("Application List", ((TextView) activity.findViewById(R.id.appListView)).getText().toString());
        assertEquals("Clear Events", ((TextView) activity.findViewById(R.id.clearEventsView)).getText().toString());

        // Recreated, as on rotation, the activity restores one settings screen.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        assertTrue(activity.findViewById(R.id.activateView).isShown());
    }

    @Test
    public void activateIsCheckedOnlyWhileThisPackagesServiceIsEnabled() {
        SettingsActivity activity = start();
        CheckedTextView activate = activity.findViewById(R.id.activateView);
        // The manager reports enabled, but the secure setting lists only another package's
        // service, so Activate stays unchecked.
        shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services",
                "com.example.reader/.Reader");
        // 100 ms of looper time lets the screen pick up the setting change.
        idle(100);
        assertFalse(activate.isChecked());

        // Once this package's NswAccessibilityService is in the colon-separated list, Activate
        // becomes checked.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services",
                "com.example.reader/.Reader:" + activity.getPackageName() + "/.NswAccessibilityService");
        idle(100);
        assertTrue(activate.isChecked());

        // With accessibility switched off, the box clears even though the setting still names the
        // service.
        shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(false);
        idle(100);
        assertFalse(activate.isChecked());

        // Tapping Activate opens the system accessibility settings instead of toggling the box.
        activate.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void applicationListOpensAndBackReturns() throws Exception {
        SettingsActivity activity = start();
        activity.findViewById(R.id.appListView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list loads behind a progress dialog, so the test waits for it before checking the
        // fragment.
        AppListFragmentTest.waitForList();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AppListFragment);
        // Back pops the transaction that startAppListFragment put on the back stack.
        activity.onBackPressed();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        assertTrue(activity.findViewById(R.id.activateView).isShown());
    }

    static void addEvent(long sourceId) {
        ContentValues event = new ContentValues();
        // Only sourceId is set, the column the clear selects on.
        event.put("sourceId", sourceId);
        Host.app().getContentResolver().insert(Notification.Event.URI, event);
    }

    static void clearEvents(SettingsActivity activity) {
        activity.findViewById(R.id.clearEventsView).performClick();
        // The newest dialog is the confirmation built by onCreateDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.preference_option_clear_txt),
                shadowOf(dialog).getMessage().toString());
        // The positive button runs clearEvents and shows the result toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearEventsDeletesOnlyThisAppsEvents() {
        Host.install();
        Host.register();
        long sourceId = NotificationUtil.getSourceId(Host.app(), NswExtensionService.EXTENSION_SPECIFIC_ID);
        addEvent(sourceId);
        addEvent(sourceId);
        // An event under a different source id; it is the one row left after the clear.
        addEvent(sourceId + 100);
        SettingsActivity activity = start();
        clearEvents(activity);
        assertEquals(activity.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.events().getCount());
    }

    @Test
    public void clearEventsFailsWithoutAHost() {
        // With no host installed or registered, clearEvents fails and the failure toast shows.
        SettingsActivity activity = start();
        clearEvents(activity);
        assertEquals(activity.getString(R.string.clear_failure), ShadowToast.getTextOfLatestToast());
    }
}
