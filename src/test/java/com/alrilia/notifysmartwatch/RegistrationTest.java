/*
 * Checks registration against the HostProvider that Host installs. The host's register request
 * creates one source for this app's extension-specific id, and a second request reuses it.
 * NswExtensionService builds a control only for a host whose registered display size it accepts.
 */
package com.alrilia.notifysmartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Before
    public void setUp() {
        Host.install();
    }

    @Test
    public void hostBroadcastRegistersTheSourceOnce() {
        // getSourceId gives -1 while no source matches the id.
        assertEquals(-1, NotificationUtil.getSourceId(Host.app(), NswExtensionService.EXTENSION_SPECIFIC_ID));
        Host.register();
        long sourceId = NotificationUtil.getSourceId(Host.app(), NswExtensionService.EXTENSION_SPECIFIC_ID);
        assertNotEquals(-1, sourceId);
        // A repeated request keeps the same id instead of adding a second source.
        Host.register();
        assertEquals(sourceId, NotificationUtil.getSourceId(Host.app(), NswExtensionService.EXTENSION_SPECIFIC_ID));
        // Lookup is by id, so an unknown id still finds nothing.
        assertEquals(-1, NotificationUtil.getSourceId(Host.app(), "OTHER_ID"));
    }

    @Test
    public void controlOnlyForAHostWithTheWatchSize() {
        NswExtensionService service = Robolectric.setupService(NswExtensionService.class);
        // For Host.PACKAGE, with no display rows inserted by this test, a control is built.
        assertTrue(service.createControlExtension(Host.PACKAGE) instanceof NswControlExtension);

        // Builds the other host's records through the registration provider: the host app, then a
        // device pointing at its id, then a 220 by 176 display pointing at the device.
        ContentValues host = new ContentValues();
        host.put("packageName", "other.host");
        // Each new row's id is the last path segment of the URI that insert returns.
        long hostId = Long.parseLong(Host.app().getContentResolver()
                .insert(RegistrationAdapter.HOST_APP_URI, host).getLastPathSegment());
        ContentValues device = new ContentValues();
        device.put("hostAppId", hostId);
        ContentValues display = new ContentValues();
        display.put("deviceId", Long.parseLong(Host.app().getContentResolver()
                .insert(RegistrationAdapter.DEVICE_URI, device).getLastPathSegment()));
        display.put("width", 220);
        display.put("height", 176);
        Host.app().getContentResolver().insert(RegistrationAdapter.DISPLAY_URI, display);
        // A host with that display makes createControlExtension throw IllegalArgumentException.
        try {
            service.createControlExtension("other.host");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
