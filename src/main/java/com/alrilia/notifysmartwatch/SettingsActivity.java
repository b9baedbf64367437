/*
 * Hosts the settings screens in a single fragment container. SettingsFragment is added on first
 * creation, and AppListFragment replaces it when asked. The activity's dialog callback builds the
 * confirmation for clearing events. A confirmed clear looks up this app's source id in the host's
 * provider, deletes only events carrying that sourceId, and reports the outcome in a toast.
 */
package com.alrilia.notifysmartwatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;

/**
 * The launcher activity: shows SettingsFragment, swaps in AppListFragment on the back stack, and
 * owns the Clear Events dialog that SettingsFragment asks for.
 */
public class SettingsActivity extends FragmentActivity {
	/**
	 * The one dialog id that onCreateDialog answers with the clear-events confirmation.
	 */
	public static final int DIALOG_CLEAR_EVENTS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new SettingsFragment(new Handler()))
					.commit();
		}
	}

	/**
	 * Because the transaction is on the back stack, pressing back pops it and SettingsFragment
	 * returns to the container.
	 */
	public void startAppListFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new AppListFragment())
				.addToBackStack(null)
				.commit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id falls through to the platform's default handling.
		if (id != DIALOG_CLEAR_EVENTS) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
				.setTitle(R.string.preference_option_clear)
				.setMessage(R.string.preference_option_clear_txt)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on OK; Cancel has no listener, so it just dismisses without
						// touching the provider.
						Toast.makeText(SettingsActivity.this,
								clearEvents() ? R.string.clear_success : R.string.clear_failure,
								Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	/**
	 * Deletes the events posted under this app's source. Fails when the host has no source of
	 * this app or refuses the delete.
	 */
	private boolean clearEvents() {
		long sourceId = NotificationUtil.getSourceId(this, NswExtensionService.EXTENSION_SPECIFIC_ID);
		// -1 means no source is registered under this id, so nothing is deleted and the toast
		// reports failure.
		if (sourceId == -1) {
			return false;
		}
		try {
			// The id is bound as a selection argument, so only rows whose sourceId equals this
			// app's source go; events of other sources stay. The deleted count is not checked, so
			// deleting zero rows still counts as success.
			getContentResolver().delete(Notification.Event.URI, "sourceId = ?",
					new String[] {Long.toString(sourceId)});
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
