/*
 * Forwards notifications from other apps to the watch extension. onServiceConnected subscribes the
 * service to notification-state events only. onAccessibilityEvent then records each notifying
 * package's time through NswDatabaseHelper and starts NswExtensionService with the Notification,
 * but only when that package's row is enabled. The helper is created in onCreate, before any event
 * arrives. The bitmap methods render RemoteViews, save a JPEG and pad to a square, apart from the
 * event path.
 */
package com.alrilia.notifysmartwatch;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class NswAccessibilityService extends AccessibilityService {
	
	/**
	 * Prefix of the private file that writeBitmap writes; the CURRENT preference value is
	 * appended, so an unset preference gives "NOTIFICATION_IMAGE_0".
	 */
	public static final String NOTIFICATION_IMAGE_NAME = "NOTIFICATION_IMAGE_";
	
	/**
	 * Passed as notificationTimeout: the least delay, in milliseconds, between two events of the
	 * same type delivered to this service.
	 */
	private static final int NOTIFICATION_TIMEOUT_MILLIS = 80;
	
    public static final int WIDTH = 256;
	
	public static final int HEIGHT = 192;
	
	public static String LIMITS = "LIMITS";
	
	/**
	 * Preference key whose int value becomes the file-name suffix in writeBitmap.
	 */
	public static String CURRENT = "CURRENT";

	
	private NswDatabaseHelper mDatabaseHelper;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		
		mDatabaseHelper = new NswDatabaseHelper(this);
		
	}

	@Override
	protected void onServiceConnected() {	
		// A fresh info object replaces the declared configuration, so the fields set here are the
		// whole subscription.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();	
		
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;	  
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.notificationTimeout = NOTIFICATION_TIMEOUT_MILLIS; 
		
		info.flags = AccessibilityServiceInfo.DEFAULT;
	  
		setServiceInfo(info);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		int eventType = event.getEventType();
		
		switch (eventType) {			
			case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED :
				Notification n;
				try {
					// A null result ends handling, and so does any exception while fetching or
					// casting the parcelable data, so only real Notification objects go further.
					n = (Notification) event.getParcelableData();
					if (n == null) break;
				} catch (Exception e) {
					break;
				}
				
				// Runs before the enabled check so that every notifying package gets a row. A
				// newly seen package is inserted with enabled false, so it is not forwarded until
				// its row is switched on.
				mDatabaseHelper.update((String) event.getPackageName(), System.currentTimeMillis());
			
				Cursor c = mDatabaseHelper.getCursor((String) event.getPackageName());
			
				// Reads the first row without a count check, relying on the row that update has
				// just made sure exists.
				boolean isEnabled = (c.getInt(c.getColumnIndex(NswDatabaseHelper.KEY_ENABLED)) == NswDatabaseHelper.VALUE_TRUE);
				
				c.close();
				
				if (isEnabled) {
					Intent intent = new Intent(this, NswExtensionService.class);
					intent.setAction(NswExtensionService.ACTION_NOTIFICATION);
					intent.putExtra(NswExtensionService.EXTRA_PACKAGE_NAME, (String) event.getPackageName());
					intent.putExtra(NswExtensionService.EXTRA_NOTIFICATION, n);
					startService(intent);
				}
				break;
		}
	}

	@Override
	public void onInterrupt() {
	}
	
	/**
	 * Width is measured EXACTLY at the display width, while a heightMS of 0 is an UNSPECIFIED
	 * spec, so the view takes the height its content asks for.
	 */
	private Bitmap getDrawingCache(RemoteViews remoteViews) {
		LinearLayout viewGroup = new LinearLayout(this);
		View view = new View(this);
		view.setId(remoteViews.getLayoutId());
		viewGroup.addView(view);
		View currentView = remoteViews.apply(this, viewGroup);
		currentView.setBackgroundColor(Color.LTGRAY);
	    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int widthMS = View.MeasureSpec.makeMeasureSpec(display.getWidth(),
	        View.MeasureSpec.EXACTLY);
	    int heightMS = 0;
	    currentView.measure(widthMS, heightMS);
	    currentView.layout(0, 0, currentView.getMeasuredWidth(),
	                currentView.getMeasuredHeight());
	    // Turning the cache off and then on again makes getDrawingCache rebuild it from the
	    // current layout.
	    currentView.setDrawingCacheEnabled(false);
	    currentView.setDrawingCacheEnabled(true);
	    
	    Bitmap bmp = Bitmap.createBitmap(currentView.getDrawingCache());
	    currentView.setDrawingCacheEnabled(false);
	    
	    return bmp;
	}
	
	public void writeBitmap(Bitmap bmp) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int cur = sp.getInt(NswAccessibilityService.CURRENT, 0);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		byte[] bytes = stream.toByteArray();
		
		OutputStream os = null;
		try {
			os = openFileOutput(NswAccessibilityService.NOTIFICATION_IMAGE_NAME + cur, MODE_PRIVATE);
			os.write(bytes, 0, bytes.length);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (os != null) {
				try {
					os.close();
				} catch (Exception e1) {}
			}
		}
	}
	
	/**
	 * Pads src onto a dark gray square whose side is src's longer edge, placed flush right and
	 * centered vertically. A 100x200 source lands at x 100, y 0; a 200x100 source lands at x 0, y
	 * 50.
	 */
	public Bitmap resizeBitmap(Bitmap src) {
		int width = src.getWidth() > src.getHeight() ? src.getWidth() : src.getHeight();
		
        Bitmap newBitmap = Bitmap.createBitmap(width, width, src.getConfig());
      
        Canvas canvas = new Canvas(newBitmap);
     
        Paint alphaPaint = new Paint();
        
        canvas.drawColor(Color.DKGRAY);
        
        canvas.drawBitmap(src, width-src.getWidth(), (width-src.getHeight())/2f, alphaPaint);
        
        return newBitmap;
	}
}
