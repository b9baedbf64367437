/*
 * Forwards each broadcast it receives, action and extras unchanged, to NswExtensionService by
 * retargeting that same intent and starting the service.
 */
package com.alrilia.notifysmartwatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExtensionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, NswExtensionService.class);
		context.startService(intent);
	}
}
