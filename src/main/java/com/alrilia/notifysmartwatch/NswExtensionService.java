/*
 * Receives each forwarded notification as an ACTION_NOTIFICATION intent and handles it twice, in
 * order. First, show renders the notification's content view to a bitmap, stores the bitmap and
 * package in static fields, and asks the watch host to start the control, which reads them through
 * NswControlExtension. Then notify takes the title and text from the same view and inserts an
 * event into the host's notification provider. show acts only when the package's show flag is set;
 * notify drops a repeat of the last posted notification within a minute.
 */
package com.alrilia.notifysmartwatch;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

public class NswExtensionService extends ExtensionService {
	public static final String EXTENSION_KEY = "com.alrilia.notifysmartwatch.key";
	
	public static final String ACTION_NOTIFICATION = "com.alrilia.notifysmartwatch.action.notification";
	public static final String INTENT_ACTION_ADD = "com.alrilia.notifysmartwatch.action.add";
	public static final String EXTRA_PACKAGE_NAME = "com.alrilia.notifysmartwatch.extra.packagename";
	public static final String EXTRA_NOTIFICATION = "com.alrilia.notifysmartwatch.extra.notification";
	
	/**
	 * System ids of the standard notification views, looked up by name; getIdentifier returns 0
	 * for a name it cannot find.
	 */
	private static final int ID_ICON = Resources.getSystem().getIdentifier("icon", "id", "android");
	private static final int ID_TITLE = Resources.getSystem().getIdentifier("title", "id", "android");
	private static final int ID_TEXT = Resources.getSystem().getIdentifier("text", "id", "android");
	private static final int ID_TIME = Resources.getSystem().getIdentifier("time", "id", "android");
	
    public static final String EXTENSION_SPECIFIC_ID = "EXTENSION_SPECIFIC_ID_NOTIFY_SMARTWATCH";
 
    /**
     * Describes the last posted event and is kept across intents for the one-minute duplicate
     * check.
     */
    private static String sLastPkg = "";
    private static String sLastName = "";
    private static String sLastMsg = "";
    private static long sLastTime = 0L;
    
    /**
     * Written by show, then read and cleared by NswControlExtension, handing one rendered
     * notification from this service to the control.
     */
    public static Bitmap sCtrlImg = null;
    
    public static String sPkg = null;
    
	public NswExtensionService() {
		super(EXTENSION_KEY);
	}

	@Override
	protected RegistrationInformation getRegistrationInformation() {
		return new NswRegistrationInformation(this);
	}

	@Override
	protected boolean keepRunningWhenConnected() {
		return false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int retVal = super.onStartCommand(intent, flags, startId);
		
		// Other intents get only the base class handling.
		if (intent != null && ACTION_NOTIFICATION.equals(intent.getAction())) {
			show(intent);
			notify(intent);
			stopSelfCheck();
		}
		
		return retVal;
	}
	
	private void notify(Intent intent) {		
		String pkg = intent.getStringExtra(EXTRA_PACKAGE_NAME);
		Notification n = (Notification) intent.getParcelableExtra(EXTRA_NOTIFICATION);
		
		RemoteViews remoteViews;
		
		try {
			// A null Notification makes this throw, which ends notify.
			remoteViews = n.contentView;
		} catch (Exception e) {
			return;
		}
		
		View v = new View(this);
		v.setId(remoteViews.getLayoutId());
		
		LinearLayout root = new LinearLayout(this);
		root.addView(v);
		
		LinearLayout currentView = null;
		try {
			// The cast fails when the content view's root is not a LinearLayout; name and message
			// then stay empty.
			currentView = (LinearLayout) remoteViews.apply(this, root);
		} catch (Exception e) {
		}
		
		String name = "";
		String message = "";
		if (currentView != null) {
			try {
				// getText returns null when no view has the id, so name or message can be null,
				// which is why the comparisons below use TextUtils.equals.
				name = getText(ID_TITLE, currentView);
			} catch (Exception e) {
			}
			
			try {
				message = getText(ID_TEXT, currentView);
			} catch (Exception e) {
			}		
			
		}
		
		// A repeat 30 s after the last posted event is dropped, while one 61 s later goes through.
		// Skipped repeats do not update sLastTime, so the window counts from the last posted
		// event.
		long current = System.currentTimeMillis();
		
		// Skip the same notification repeated within one minute
		if (current < sLastTime + 60000 &&
				sLastPkg.equals(pkg) &&
				TextUtils.equals(sLastName, name) &&
				TextUtils.equals(sLastMsg, message)) {
			return;
		}
		
		final long sourceId = NotificationUtil.getSourceId(this, EXTENSION_SPECIFIC_ID);
		// -1 means no source is registered for this extension; returning here leaves the
		// last-event state unchanged.
		if (sourceId == -1) return;
		
		sLastPkg = pkg;
		sLastName = name;
		sLastMsg = message;
		sLastTime = current;
		
		int iconId = n.icon;
		String uriStr = null;
		if (iconId != 0) {
			// Builds an android.resource URI that names the icon inside the notifying package.
			uriStr = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + pkg + "/" + iconId).toString();
			System.out.println(uriStr);
		}
		
		String appName;
		ApplicationInfo ai;
		try {
			// An unknown package ends notify before the insert, although the last-event state has
			// already been updated.
			ai = getPackageManager().getApplicationInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		appName = (String) ai.loadLabel(getPackageManager());
		
		int appIconId = ai.icon;
		String appUriStr = null;
		if (appIconId != 0) {
			appUriStr = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + pkg + "/" + appIconId).toString();
		}
		
		ContentValues eventValues = new ContentValues();
		eventValues.put("readStatus", false);
		// The notification text goes to title, its title to display_name, and the app label to
		// message with an "App:" prefix.
		eventValues.put("title", message);
		eventValues.put("display_name", name);
		eventValues.put("message", "App:" + appName);
		eventValues.put("personal", 1);
		if (appIconId != 0) {
			eventValues.put("profile_image_uri", appUriStr);
		}
		if (iconId != 0) {
			eventValues.put("imageUri", uriStr);
		}
		eventValues.put("publishedTime", current);
		eventValues.put("sourceId", sourceId);
		
		// A rejected insert is swallowed, so a failure leaves no trace.
		try {
			this.getContentResolver().insert(
					com.sonyericsson.extras.liveware.aef.notification.Notification.Event.URI, eventValues);
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (SQLException e) {
		}
	}
	
	private void show(Intent intent) {
		String pkg = intent.getStringExtra(EXTRA_PACKAGE_NAME);
		
		NswDatabaseHelper databaseHelper = new NswDatabaseHelper(this);
		Cursor c = databaseHelper.getCursor(pkg);
		// Reads the first row without a count check; the accessibility service creates the row
		// before it starts this service.
		boolean show = c.getInt(c.getColumnIndex(NswDatabaseHelper.KEY_SHOW)) == NswDatabaseHelper.VALUE_TRUE;
		c.close();
		databaseHelper.close();
		
		if (show) {
			Notification n = (Notification) intent.getParcelableExtra(EXTRA_NOTIFICATION);
			RemoteViews remoteViews;
			try {
				remoteViews = n.contentView;
			} catch (Exception e) {
				return;
			}
			
			View v = new View(this);
			v.setId(remoteViews.getLayoutId());
			
			LinearLayout root = new LinearLayout(this);
			root.addView(v);
			
			LinearLayout currentView;
			try {
				currentView = (LinearLayout) remoteViews.apply(this, root);
			} catch (Exception e) {
				return;
			}
			
			// Set only after the view has rendered, and before the bitmap is built.
			sPkg = pkg;
			
			int width = NswControlExtension.getSupportedControlWidth(this);
	        int height = NswControlExtension.getSupportedControlHeight(this);
			
	        currentView.setBackgroundColor(Color.LTGRAY);
	        // The 150 px top padding pushes the content down, leaving the band where the app label
	        // is drawn at y 60.
	        currentView.setPadding(0, 150, 0, 0);
	        // layout fixes the view at twice the control size each way, so a 220x176 control gives
	        // a 440x352 image.
	        currentView.measure(width*2, height*2);
	        currentView.layout(0, 0, width*2, height*2);
	        currentView.setDrawingCacheEnabled(true);
	        sCtrlImg = Bitmap.createBitmap(currentView.getDrawingCache());
	        
	        Canvas canvas = new Canvas(sCtrlImg);
	        
	     		String appName;
	     		ApplicationInfo ai;
	     		try {
	     			ai = getPackageManager().getApplicationInfo(pkg, 0);
	     		} catch (PackageManager.NameNotFoundException e) {
	     			e.printStackTrace();
	     			// Returning here leaves sPkg and sCtrlImg set without calling
	     			// controlStartRequest.
	     			return;
	     		}
	     		appName = (String) ai.loadLabel(getPackageManager());
	     		
	     		TextPaint tp = new TextPaint();
			tp.setTextSize(24);
			// Draws the app label at 24 px, 15 px from the left, wrapped at three control widths.
			ExtensionUtils.drawText(canvas, appName, 15, 60, tp, width*3);
			
	        currentView.setDrawingCacheEnabled(false);
	        
	        // Asks the SmartWatch host to start this extension's control, whose onResume then
	        // shows sCtrlImg.
	        controlStartRequest("com.sonyericsson.extras.smartwatch");
		} 
	}
	
	@Override
	public ControlExtension createControlExtension(String hostAppPackageName) {
		int width = NswControlExtension.getSupportedControlWidth(this);
        int height = NswControlExtension.getSupportedControlHeight(this);
        // Returns a control for the first device display that exactly matches the supported size;
        // if none matches, the host gets an exception.
        for (DeviceInfo device : RegistrationAdapter.getHostApplication(this, hostAppPackageName).getDevices()) {
            for (DisplayInfo sonyDisplay : device.getDisplays()) {
                if (sonyDisplay.sizeEquals(width, height)) {
                    return new NswControlExtension(this, hostAppPackageName);
                }
            }
        }
        throw new IllegalArgumentException("No control for: " + hostAppPackageName);
	}
	
	/**
	 * Depth-first search that returns the text of the first non-group view with the id; groups are
	 * never matched themselves, and null means no match. A match that is not a TextView, or whose
	 * text is not a String, throws a ClassCastException, which notify catches.
	 */
	public String getText(int id, View v) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
		    int num = vg.getChildCount();
		    for (int i = 0; i < num; i++) {
		    	String ret = getText(id, vg.getChildAt(i));
		    	if (ret != null) {
		    		return ret;
		    	}
		    }
		} else if(v.getId() == id) {
			return (String) ((TextView) v).getText();
		}
		return null;
	}
}
