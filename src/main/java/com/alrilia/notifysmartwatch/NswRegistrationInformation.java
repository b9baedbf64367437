/*
 * Supplies the ContentValues that the watch host's registration reads for this app. One set
 * describes the extension and names SettingsActivity as its configuration screen; an array holds a
 * single enabled notification source. Both are labelled with the app_name string.
 */
package com.alrilia.notifysmartwatch;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * What the watch host registers for this app: the extension and its one notification source.
 */
public class NswRegistrationInformation extends RegistrationInformation {
	private final Context mContext;

	public NswRegistrationInformation(Context context) {
		mContext = context;
	}

	@Override
	public ContentValues getExtensionRegistrationConfiguration() {
		ContentValues values = new ContentValues();
		values.put("name", mContext.getString(R.string.app_name));
		// The key and the source's extension-specific id come from NswExtensionService, so
		// registration and later lookups use the same constants.
		values.put("extension_key", NswExtensionService.EXTENSION_KEY);
		values.put("configuration_activity", SettingsActivity.class.getName());
		return values;
	}

	@Override
	public ContentValues[] getSourceRegistrationConfigurations() {
		ContentValues values = new ContentValues();
		values.put("name", mContext.getString(R.string.app_name));
		values.put("enabled", true);
		// SettingsActivity and the tests find this source again by this id through
		// NotificationUtil.getSourceId.
		values.put("extension_specific_id", NswExtensionService.EXTENSION_SPECIFIC_ID);
		// One element, so the host gets exactly one source for this app.
		return new ContentValues[] {values};
	}
}
