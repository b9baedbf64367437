/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls:
 * what ExtensionService writes into the host's tables when the host asks it to register.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {
    /** The extension's row: name, extension_key, configuration_activity. */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    /** One row per notification source: name, enabled, extension_specific_id. */
    public abstract ContentValues[] getSourceRegistrationConfigurations();
}
