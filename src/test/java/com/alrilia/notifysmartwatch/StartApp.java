/*
 * Starts the app the way a launcher would, inside a Robolectric run. The host tables are served
 * first. The package's launch intent then gives the activity class, which is built and set up. Its
 * window's decor view is walked for visible texts, then drawn into a bitmap saved as a PNG.
 */
package com.alrilia.notifysmartwatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.smartwatch.HostProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: launches the launcher activity under Robolectric with the watch
 * host stand-in registered, prints the texts on screen and writes target/start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // This must come before the activity is built, since the activity may query the host
        // tables while it is being set up.
        Robolectric.setupContentProvider(HostProvider.class, Notification.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next statement then throws a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View window = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        printTexts(window);
        // createBitmap throws IllegalArgumentException if set-up left the decor view with zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Wrote target/start.png");
    }

    /**
     * Depth-first walk that prints shown texts in child order, including those of TextView
     * subclasses such as buttons. Hidden ViewGroups are still descended, but their TextViews are
     * skipped, because isShown also checks every ancestor.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
