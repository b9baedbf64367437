/*
 * Builds a settings screen with three rows. The first shows whether this app's accessibility
 * service is enabled, and tapping it opens the system accessibility settings. The second asks the
 * hosting SettingsActivity to show its app list fragment, and the third asks the activity to show
 * its clear-events dialog. The first row's check mark is kept current by a runnable on the
 * handler: onResume posts it, each run posts itself again, and onPause removes it. The host
 * activity must be a SettingsActivity, because the app list click casts getActivity() to that
 * type.
 */
package com.alrilia.notifysmartwatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsFragment extends Fragment {
    CheckedTextView mActivateView;
    TextView mAppListView;
    TextView mClearEventsView;
    Handler mHandler;
    LinearLayout mLayout;
    // Polls the accessibility service state every 100 ms while the fragment is resumed
    Runnable mCheckActiveRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy before posting again keeps at most one pending, so a post
            // from onResume that lands while one is queued does not double the polling rate.
            mHandler.removeCallbacks(mCheckActiveRunnable);
            mActivateView.setChecked(isActive());
            mHandler.postDelayed(mCheckActiveRunnable, 100L);
        }
    };

    public SettingsFragment() {
        this(new Handler());
    }

    /**
     * The runnable always runs on this handler's looper; the no-argument constructor binds it to
     * the looper of the thread that creates the fragment.
     */
    public SettingsFragment(Handler handler) {
        mHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (LinearLayout) inflater.inflate(R.layout.settings, container, false);
        mActivateView = (CheckedTextView) mLayout.findViewById(R.id.activateView);
        mActivateView.setText("Activate");
        // The state is set right away, so the row is correct before the first poll runs.
        mActivateView.setChecked(isActive());
        mActivateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
            }
        });
        mActivateView.setBackgroundColor(0xff06000c);
        mAppListView = (TextView) mLayout.findViewById(R.id.appListView);
        mAppListView.setText("Application List");
        mAppListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsActivity) getActivity()).startAppListFragment();
            }
        });
        mAppListView.setBackgroundColor(0xff06000c);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These raw pixel margins put a small gap between the app list row and the rows above and
        // below it.
        params.topMargin = 2;
        params.bottomMargin = 2;
        mAppListView.setLayoutParams(params);
        mClearEventsView = (TextView) mLayout.findViewById(R.id.clearEventsView);
        mClearEventsView.setText("Clear Events");
        mClearEventsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity builds the dialog for this id; this fragment only requests it.
                getActivity().showDialog(SettingsActivity.DIALOG_CLEAR_EVENTS);
            }
        });
        mClearEventsView.setBackgroundColor(0xff06000c);
        return mLayout;
    }

    // True if this package's accessibility service is listed among the enabled ones
    private boolean isActive() {
        AccessibilityManager manager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // If accessibility is off as a whole, or the secure setting is null, the result is false
        // without any further parsing.
        if (manager.isEnabled()) {
            String servicesValue = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (servicesValue != null) {
                // The setting is a colon-separated list of flattened component names. For example,
                // "a.b/.X:c.d/.Y" yields "a.b/.X" and "c.d/.Y", and only each one's package is
                // compared with this app's package.
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(servicesValue);
                while (splitter.hasNext()) {
                    String serviceName = splitter.next();
                    // Empty segments, such as one after a trailing colon, are skipped, and names
                    // that unflattenFromString cannot parse (null) are ignored.
                    if (serviceName != null && serviceName.length() > 0) {
                        ComponentName enabledService = ComponentName.unflattenFromString(serviceName);
                        if (enabledService != null) {
                            String pkg = enabledService.getPackageName();
                            if (pkg.equals(getActivity().getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(mCheckActiveRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is paused, so isActive is never called on a hidden
        // screen.
        mHandler.removeCallbacks(mCheckActiveRunnable);
    }
}
