/*
 * Shows the latest rendered notification on the watch. onResume takes the package and image that
 * NswExtensionService.show left in static fields, vibrates with that package's stored pattern,
 * shows the image and schedules the screen-state change; if the image or package is missing, it
 * draws a gray message screen instead. onPause stops the vibration, cancels the pending change and
 * clears both static fields, so a later resume finds no notification.
 */
package com.alrilia.notifysmartwatch;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

public class NswControlExtension extends ControlExtension {
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
	
	private Handler mHandler;
	
	private Runnable mAutoRunnable;
	
	private final int mWidth;
	
	private final int mHeight;

	/**
	 * Width and height come from the same dimension resources that NswExtensionService uses for
	 * rendering and for display matching.
	 */
	public NswControlExtension(final Context context, final String hostAppPackageName) {
	    super(context, hostAppPackageName);
	    mWidth = getSupportedControlWidth(context);
        mHeight = getSupportedControlHeight(context);
        
        mHandler = new Handler();
        
        // Turns the screen off once the notification has been shown long enough
        mAutoRunnable = new Runnable() {
			
			@Override
			public void run() {
				setScreenState(3);
			}
		};
	}
	
    public static int getSupportedControlWidth(final Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_control_width);
    }

    public static int getSupportedControlHeight(final Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_control_height);
    }

	@Override
	public void onResume() {
		super.onResume();
		
		String pkg = NswExtensionService.sPkg;
		Bitmap img = NswExtensionService.sCtrlImg;
		if (pkg != null) {
			NswDatabaseHelper databaseHelper = new NswDatabaseHelper(mContext);
			Cursor c = databaseHelper.getCursor(pkg);
		
			// Reads the first row without a count check; sPkg is set by show only after show has
			// read that package's row.
			int repeats = c.getInt(c.getColumnIndex(NswDatabaseHelper.KEY_VIBRATOR_REPEATS));
			int onDur = c.getInt(c.getColumnIndex(NswDatabaseHelper.KEY_VIBRATOR_ON_DURATION));
			int offDur = c.getInt(c.getColumnIndex(NswDatabaseHelper.KEY_VIBRATOR_OFF_DURATION));
		
			c.close();
			databaseHelper.close();
			
			startVibrator(onDur, offDur, repeats);
			if (img != null) {
				setScreenState(2);
				showBitmap(img);
				
				// The delay covers the whole vibration plus three seconds: 3 repeats of 500 ms on
				// and 300 ms off give 3000 + 800 * 3 = 5400 ms.
				mHandler.postDelayed(mAutoRunnable, 3000+(onDur+offDur)*repeats);
			} else {
				Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, BITMAP_CONFIG);
				final Canvas canvas = new Canvas(bmp);
				canvas.drawColor(Color.LTGRAY);
				// Reads "cannot display notification", drawn 10 px from the left and 50 px down.
				ExtensionUtils.drawText(canvas, "通知を表示できません", 10, 50, new TextPaint(), mWidth);
				showBitmap(bmp);
			}
		} else {
			Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, BITMAP_CONFIG);
			final Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.LTGRAY);
			// Reads "no notification exists".
			ExtensionUtils.drawText(canvas, "通知が存在しません", 10, 50, new TextPaint(), mWidth);
			showBitmap(bmp);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopVibrator();
		mHandler.removeCallbacks(mAutoRunnable);
		
		NswExtensionService.sPkg = null;
		NswExtensionService.sCtrlImg = null;
	}
}
