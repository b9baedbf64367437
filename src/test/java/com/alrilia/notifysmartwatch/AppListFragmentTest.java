/*
 * Robolectric tests for AppListFragment. Before each test, three fake packages with distinct
 * labels, APK modification times and system flags are installed, the settings activity is started,
 * and the app list is opened from its Application List row. Helpers wait for the list's loader by
 * pumping the main looper until the progress dialog closes. Other helpers read row fields through
 * the adapter and read stored values back through NswDatabaseHelper. The tests cover the filter
 * and sort dialogs, the row fields, the enabled checkbox, and the per-app dialog with its OK and
 * Cancel paths.
 */
package com.alrilia.notifysmartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {
    /**
     * Each test gets a fresh folder, so the dummy APK files never collide between tests.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    SettingsActivity mActivity;
    AppListFragment mFragment;

    /**
     * Creates an empty file as the package's APK and sets its modification time to updated. The
     * list's update-time column shows this value, as listShowsARowPerAppUnderItsLabel checks for
     * Notes.
     */
    void install(String packageName, String label, long updated, boolean system) throws Exception {
        File apk = mFolder.newFile(packageName + ".apk");
        apk.setLastModified(updated);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths point at the same file, so either one yields the same modification
        // time.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        // FLAG_SYSTEM marks a pre-installed package for the view filter: item 1 keeps only Clock,
        // item 2 keeps Mail and Notes.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(Host.app().getPackageManager()).installPackage(info);
    }

    /** Waits on the main looper until the loader's result has dismissed the progress dialog. */
    static void waitForList() throws InterruptedException {
        // Taken before looping, while the latest dialog is still the progress dialog shown during
        // the load.
        Dialog progress = ShadowDialog.getLatestDialog();
        // A ten-second cap keeps a stuck loader from hanging the test; the assertFalse below then
        // fails it.
        long deadline = System.currentTimeMillis() + 10000;
        while (progress.isShowing() && System.currentTimeMillis() < deadline) {
            // The sleep gives the background load time between idles; idling alone only runs what
            // is already queued on the main looper.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    @Before
    public void setUp() throws Exception {
        // Values are chosen so each sort gives a distinct order. By name the order is Clock, Mail,
        // Notes; by update time, newest first, it is Mail, Notes, Clock. Only Clock is a system
        // app.
        install("com.example.mail", "Mail", 3000000000000L, false);
        install("com.example.clock", "Clock", 1000000000000L, true);
        install("com.example.notes", "Notes", 2000000000000L, false);
        mActivity = SettingsActivityTest.start();
        setUpList();
    }

    void setUpList() throws InterruptedException {
        // The click makes SettingsActivity replace the fragment, and idling commits that
        // transaction so findFragmentById returns AppListFragment.
        mActivity.findViewById(R.id.appListView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mFragment = (AppListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitForList();
    }

    View row(int position) {
        // Builds a new row view from the adapter with no convertView, so it reflects database
        // changes made after the list loaded, which the Notes checks rely on.
        return mFragment.mAppListView.getAdapter().getView(position, null, mFragment.mAppListView);
    }

    List<String> rows() {
        ListView list = mFragment.mAppListView;
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((TextView) row(i).findViewById(R.id.appNameView)).getText().toString();
            // Rows labelled with this app's own name are skipped, so the lists compare only the
            // packages installed in setUp.
            if (!name.equals(mActivity.getString(R.string.app_name))) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void listShowsARowPerAppUnderItsLabel() throws Exception {
        // The label combines the view filter and the sort; the defaults are all apps and app name
        // ascending.
        assertEquals("all app ( Sort by:app name[asc] )", mFragment.mLabelView.getText().toString());
        assertEquals(List.of("Clock", "Mail", "Notes"), rows());

        NswDatabaseHelper database = new NswDatabaseHelper(mActivity);
        // The notification time and enabled flag are written after the list loaded, and row()
        // rebuilds the view, so the Notes row shows them.
        database.update("com.example.notes", 1700000000000L);
        database.update("com.example.notes", true);
        View notes = row(position("Notes"));
        // The expected strings use the same pattern and default time zone, so the checks hold in
        // any zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        assertEquals(format.format(new Date(2000000000000L)),
                ((TextView) notes.findViewById(R.id.updateTimeView)).getText().toString());
        assertEquals(format.format(new Date(1700000000000L)),
                ((TextView) notes.findViewById(R.id.notificationTimeView)).getText().toString());
        assertTrue(((CheckBox) notes.findViewById(R.id.enabledBox)).isChecked());
        assertNotNull(((ImageView) notes.findViewById(R.id.iconView)).getDrawable());

        // A second app under the same label gets its own row once the list is opened again.
        install("com.example.mail.lite", "Mail", 4000000000000L, false);
        // Back pops the AppListFragment; setUpList then opens a new one and waits for its own
        // load.
        mActivity.onBackPressed();
        setUpList();
        // Two Mail rows show that rows are per package, not per label.
        assertEquals(List.of("Clock", "Mail", "Mail", "Notes"), rows());
    }

    /**
     * Opens a button's choice dialog, checks that its title matches the button text, picks the
     * item at that index, and waits for the reload the choice starts.
     */
    void choose(Button button, int item) throws InterruptedException {
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(button.getText(), shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(item);
        waitForList();
    }

    @Test
    public void viewChangeFiltersPreInstalledApps() throws Exception {
        choose(mFragment.mViewChangeButton, 1);
        assertEquals("only pre install app ( Sort by:app name[asc] )", mFragment.mLabelView.getText().toString());
        assertEquals(List.of("Clock"), rows());
        choose(mFragment.mViewChangeButton, 2);
        assertEquals(List.of("Mail", "Notes"), rows());
    }

    @Test
    public void sortChangeOrdersByNameUpdateAndNotificationTime() throws Exception {
        // Sort item 1 reverses name order: Notes, Mail, Clock.
        choose(mFragment.mSortChangeButton, 1);
        assertEquals(List.of("Notes", "Mail", "Clock"), rows());
        // Item 2 sorts by APK modification time, newest first: Mail 3000000000000, Notes
        // 2000000000000, Clock 1000000000000.
        choose(mFragment.mSortChangeButton, 2);
        assertEquals("all app ( Sort by:update time[new] )", mFragment.mLabelView.getText().toString());
        assertEquals(List.of("Mail", "Notes", "Clock"), rows());

        NswDatabaseHelper database = new NswDatabaseHelper(mActivity);
        // Notes gets notification time 500 and Clock 900; Mail has no stored time.
        database.update("com.example.notes", 500L);
        database.update("com.example.clock", 900L);
        // Item 5 puts the smallest notification time first: Mail 0, Notes 500, Clock 900.
        choose(mFragment.mSortChangeButton, 5);
        // Mail has no row, so it counts as time 0.
        assertEquals(List.of("Mail", "Notes", "Clock"), rows());
        // Item 4 puts the largest first: Clock 900, Notes 500, Mail 0.
        choose(mFragment.mSortChangeButton, 4);
        assertEquals(List.of("Clock", "Notes", "Mail"), rows());
    }

    int position(String label) {
        for (int i = 0; i < mFragment.mAppListView.getAdapter().getCount(); i++) {
            if (label.equals(((TextView) row(i).findViewById(R.id.appNameView)).getText().toString())) {
                return i;
            }
        }
        // A missing label fails the test, with the label as the message.
        throw new AssertionError(label);
    }

    /**
     * Reads one integer column of a package's stored row. The cursor from getCursor is read
     * without moving it, which relies on it already sitting on that row.
     */
    int stored(String packageName, String column) {
        Cursor c = new NswDatabaseHelper(mActivity).getCursor(packageName);
        int value = c.getInt(c.getColumnIndex(column));
        c.close();
        return value;
    }

    @Test
    public void enabledBoxAndRowTapWriteEnabledAndOpenTheDialog() {
        CheckBox box = row(position("Mail")).findViewById(R.id.enabledBox);
        // Checking the box stores VALUE_TRUE at once and opens the per-app dialog titled with the
        // app label.
        box.performClick();
        assertEquals(NswDatabaseHelper.VALUE_TRUE, stored("com.example.mail", NswDatabaseHelper.KEY_ENABLED));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Mail", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        // Unchecking stores VALUE_FALSE and opens no dialog, so the dismissed dialog stays hidden.
        box.performClick();
        assertEquals(NswDatabaseHelper.VALUE_FALSE, stored("com.example.mail", NswDatabaseHelper.KEY_ENABLED));
        assertFalse(dialog.isShowing());

        View notes = row(position("Notes"));
        // Tapping the row's enabled layout, not the box, toggles the box too and follows the same
        // path: store true and open the dialog.
        notes.findViewById(R.id.enabledLayout).performClick();
        assertTrue(((CheckBox) notes.findViewById(R.id.enabledBox)).isChecked());
        assertEquals(NswDatabaseHelper.VALUE_TRUE, stored("com.example.notes", NswDatabaseHelper.KEY_ENABLED));
        assertEquals("Notes", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // A newly built row reads the stored value, so the checked state survives a rebind.
        assertTrue(((CheckBox) row(position("Notes")).findViewById(R.id.enabledBox)).isChecked());
    }

    @Test
    public void dialogSavesOnOkAndKeepsTheTableOnCancel() {
        // The row tap enables Mail and opens its settings dialog.
        row(position("Mail")).findViewById(R.id.enabledLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox show = dialog.findViewById(R.id.showCheckBox);
        SeekBar repeats = dialog.findViewById(R.id.vibratorRepeatsSeekBar);
        SeekBar on = dialog.findViewById(R.id.vibratorOnDurationSeekBar);
        SeekBar off = dialog.findViewById(R.id.vibratorOffDurationSeekBar);
        // The vibration seek bars stay disabled while show is unchecked; checking show enables all
        // three.
        assertFalse(repeats.isEnabled());
        show.performClick();
        assertTrue(repeats.isEnabled() && on.isEnabled() && off.isEnabled());
        repeats.setProgress(3);
        on.setProgress(7);
        off.setProgress(15);
        // Duration bars work in 100 ms steps: off progress 15 shows 1500, and on progress 7 is
        // stored as 700. Repeats store the raw progress, 3.
        assertEquals("1500", ((TextView) dialog.findViewById(R.id.vibratorOffDurationTextView)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(NswDatabaseHelper.VALUE_TRUE, stored("com.example.mail", NswDatabaseHelper.KEY_SHOW));
        assertEquals(3, stored("com.example.mail", NswDatabaseHelper.KEY_VIBRATOR_REPEATS));
        assertEquals(700, stored("com.example.mail", NswDatabaseHelper.KEY_VIBRATOR_ON_DURATION));
        assertEquals(1500, stored("com.example.mail", NswDatabaseHelper.KEY_VIBRATOR_OFF_DURATION));

        // Reopening Mail's dialog brings back the same instance refilled from the stored row, so
        // the earlier view references still show the saved values.
        row(position("Mail")).findViewById(R.id.enabledLayout).performClick();
        assertTrue(show.isChecked());
        assertEquals(7, on.getProgress());
        show.performClick();
        on.setProgress(2);
        // Cancel dismisses without writing, so the stored show flag and the 700 ms on duration
        // survive the edits above.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(NswDatabaseHelper.VALUE_TRUE, stored("com.example.mail", NswDatabaseHelper.KEY_SHOW));
        assertEquals(700, stored("com.example.mail", NswDatabaseHelper.KEY_VIBRATOR_ON_DURATION));
    }
}
