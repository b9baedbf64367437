/*
 * Lists installed applications, filtered by whether they carry the system flag and sorted by
 * label, APK modification time or a notification time read from NswDatabaseHelper. Each row lets
 * the user turn an app on and edit its vibration settings in a dialog. onResume starts a loader
 * that fetches every installed app. A view or sort choice starts a loader that refilters the
 * cached list instead. Both loaders fill a TreeMap ordered by AppComparator and copy its values
 * into mAppList, the list behind the adapter. Row checkboxes and the dialog's OK button write
 * through the database helper.
 */
package com.alrilia.notifysmartwatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class AppListFragment extends Fragment {

	Handler mHandler = new Handler();

	LayoutInflater mInflater;

	ListView mAppListView;
	LinearLayout mLayout;
	LinearLayout mSwitchLayout;
	TextView mLabelView;

	Button mSortChangeButton; // sort0: name[asc], sort1: name[desc]
	// sort2: new update time, sort3: old update time
	// sort4: new notification time, sort5: old notification time
	public int mSortType;
	Button mViewChangeButton; // view0: all app, view1: only pre install app
	// view2: except pre install app
	public int mViewType;
	/**
	 * Every app from the last full load. View and sort changes refilter this list without asking
	 * PackageManager again.
	 */
	List<ApplicationInfo> mAllAppList;
	/**
	 * Ordered by mAppComparator. Its keys change type with the sort type, so it must be emptied
	 * before the comparator's type is switched.
	 */
	TreeMap<Object, ApplicationInfo> mAppTreeMap;
	AppListAdapter mAdapter;
	public static final String LABEL_VIEW_EXCEPT_PRE = "except an pre install app";
	public static final String LABEL_VIEW_ONLY_PRE = "only pre install app";
	public static final String LABEL_VIEW_ALL = "all app";
	/**
	 * Indexed by view type 0 to 2. The order must match the filter cases in the loaders.
	 */
	public static final String[] LABEL_VIEW_ARRAY = { LABEL_VIEW_ALL,
			LABEL_VIEW_ONLY_PRE, LABEL_VIEW_EXCEPT_PRE };
	public static final String LABEL_SORT_APPNAME_ASC = "app name[asc]";
	public static final String LABEL_SORT_APPNAME_DESC = "app name[desc]";
	public static final String LABEL_SORT_UPDATE_NEW = "update time[new]";
	public static final String LABEL_SORT_UPDATE_OLD = "update time[old]";
	public static final String LABEL_SORT_NOTIFICATION_NEW = "notification time[new]";
	public static final String LABEL_SORT_NOTIFICATION_OLD = "notification time[old]";
	/**
	 * Indexed by sort type 0 to 5. The order must match both AppComparator and putAppTreeMap.
	 */
	public static final String[] LABEL_SORT_ARRAY = { LABEL_SORT_APPNAME_ASC,
			LABEL_SORT_APPNAME_DESC, LABEL_SORT_UPDATE_NEW,
			LABEL_SORT_UPDATE_OLD, LABEL_SORT_NOTIFICATION_NEW,
			LABEL_SORT_NOTIFICATION_OLD };

	/**
	 * The list behind mAdapter. Its contents are replaced in place, and the ListView shows them
	 * only after update().
	 */
	ArrayList<ApplicationInfo> mAppList;

	PackageManager mPackageManager;

	private ProgressDialog mLoadDialog;

	private NswDatabaseHelper mDatabaseHelper;

	private AppComparator mAppComparator = new AppComparator();
	/**
	 * Created by the first showDialog call and reused for every later app. Its listeners are
	 * replaced on each show.
	 */
	private Dialog mDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mPackageManager = getActivity().getPackageManager();

		// Not attached here (false), because the fragment manager adds the returned view to the
		// container itself.
		mLayout = (LinearLayout) inflater.inflate(R.layout.fragment, container,
				false);

		mSwitchLayout = new LinearLayout(getActivity());
		mSwitchLayout.setOrientation(LinearLayout.HORIZONTAL);

		mViewChangeButton = new Button(getActivity());
		mViewChangeButton.setText("view change");
		mViewChangeButton.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		mViewChangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("view change");
				builder.setItems(LABEL_VIEW_ARRAY,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								selectViewType(which);
							}
						});
				builder.show();
			}
		});

		mSortChangeButton = new Button(getActivity());
		mSortChangeButton.setText("sort change");
		mSortChangeButton.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		mSortChangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("sort change");
				builder.setItems(LABEL_SORT_ARRAY,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								selectSortType(which);
							}
						});
				builder.show();
			}
		});

		mSwitchLayout.addView(mViewChangeButton);
		mSwitchLayout.addView(mSortChangeButton);

		// Children are added in display order: the button row, then the label, then the list.
		mLayout.addView(mSwitchLayout);

		mLabelView = createLabel();
		// Shows the default view and sort before any apps have loaded.
		setLabel(0, 0);
		mLayout.addView(mLabelView);

		mAllAppList = new ArrayList<ApplicationInfo>();
		// The comparator starts at sort 0. Callers set the real sort type after clearing the map.
		mAppTreeMap = new TreeMap<Object, ApplicationInfo>(mAppComparator);
		mAppList = new ArrayList<ApplicationInfo>();

		mDatabaseHelper = new NswDatabaseHelper(getActivity());

		mAppListView = new ListView(getActivity());
		// Must come after mAppList is created, because the adapter keeps that list as its data.
		mAdapter = new AppListAdapter();
		mAppListView.setAdapter(mAdapter);
		mLayout.addView(mAppListView);

		// Not cancelable, so it stays up until a loader's deliverResult dismisses it.
		mLoadDialog = new ProgressDialog(getActivity());
		mLoadDialog.setIndeterminate(true);
		mLoadDialog.setCancelable(false);
		mLoadDialog.setMessage("Loading...");

		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume resets to all apps sorted by name ascending and reloads the app list from
		// PackageManager.
		mViewType = 0;
		mSortType = 0;
		AsyncAllAppsLoader l = new AsyncAllAppsLoader(getActivity()
				.getApplicationContext());
		l.startLoading();
	}

	public TextView createLabel() {
		TextView labelView = new TextView(getActivity());
		labelView.setText("");
		labelView.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		labelView.setTextColor(0xff0099cc);
		labelView.setTypeface(Typeface.DEFAULT_BOLD);
		labelView.setEnabled(false);
		return labelView;
	}

	/**
	 * view must be 0 to 2 and sort 0 to 5, or the array lookup throws.
	 */
	public void setLabel(int view, int sort) {
		mLabelView.setText(LABEL_VIEW_ARRAY[view] + " ( Sort by:"
				+ LABEL_SORT_ARRAY[sort] + " )");
	}

	// view0: all app, view1: only pre install app, view2: except pre install app
	// sort0: name[asc], sort1: name[desc], sort2: new update time
	// sort3: old update time
	private void setupAppList(int view, int sort) {
		mViewType = view;
		mSortType = sort;
		// Clearing before setSortType keeps keys of the old type from being cast to the new one
		// when compared.
		mAppTreeMap.clear();
		mAppComparator.setSortType(sort);
		for (ApplicationInfo ai : mAllAppList) {
			switch (view) {
			case 0:
				putAppTreeMap(ai, sort);
				break;
			case 1:
				// Apps with FLAG_SYSTEM set are the preinstalled ones. Case 2 keeps only the
				// others. Any other view value adds nothing.
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					putAppTreeMap(ai, sort);
				}
				break;
			case 2:
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					putAppTreeMap(ai, sort);
				}
				break;
			}
		}
		mAppList.clear();
		// values() follows the map's order, so mAppList comes out already sorted.
		Collection<ApplicationInfo> aic = mAppTreeMap.values();
		for (ApplicationInfo ai : aic) {
			mAppList.add(ai);
		}
		setLabel(view, sort);
		update();
	}

	/**
	 * Keys are label strings for sorts 0 and 1, each followed by "\0" and the package name so that
	 * apps sharing a label keep a row each, and Long times for sorts 2 to 5, matching what
	 * AppComparator casts to, so the comparator's sort type must be set and the map cleared before
	 * any put. The map keeps one app per key; a time already taken is bumped by one millisecond
	 * until free, e.g. two apps modified at 1000 are stored under 1000 and 1001.
	 */
	private void putAppTreeMap(ApplicationInfo ai, int sortType) {
		switch (sortType) {
		case 0:
		case 1:
			mAppTreeMap.put(ai.loadLabel(mPackageManager) + "\0" + ai.packageName, ai);
			break;
		case 2:
		case 3:
			// File.lastModified returns 0 when the APK path cannot be read, so such apps sort as
			// oldest.
			long t = new File(ai.publicSourceDir).lastModified();
			while (mAppTreeMap.containsKey(t)) {
				t++;
			}
			mAppTreeMap.put(t, ai);
			break;
		case 4:
		case 5:
			long s;
			Cursor c = mDatabaseHelper.getCursor(ai.packageName);
			// An app with no database row gets time 0. Three such apps end up keyed 0, 1 and 2, in
			// iteration order.
			if (c.getCount() == 0) {
				s = 0;
			} else {
				s = c.getLong(c.getColumnIndex("notification_time"));
			}
			c.close();
			while (mAppTreeMap.containsKey(s)) {
				s++;
			}
			mAppTreeMap.put(s, ai);
			break;
		}
	}

	public void update() {
		mAdapter.notifyDataSetChanged();
		mAppListView.invalidate();
	}

	/**
	 * Formats in the default time zone. Every call builds a new formatter, since SimpleDateFormat
	 * instances are not shared across threads.
	 */
	private String longToTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return sdf.format(new Date(time));
	}

	/**
	 * Only the cached list is refiltered. The installed-app query runs again only from onResume.
	 */
	public void selectViewType(int type) {
		mViewType = type;
		AsyncAppListLoader l = new AsyncAppListLoader(getActivity()
				.getApplicationContext());
		l.startLoading();
	}

	public void selectSortType(int type) {
		mSortType = type;
		AsyncAppListLoader l = new AsyncAppListLoader(getActivity()
				.getApplicationContext());
		l.startLoading();
	}

	/**
	 * Fills the shared dialog from the app's database row and wires the Show toggle, the OK button
	 * and the Cancel button for this app.
	 */
	private void showDialog(ApplicationInfo ai) {
		if (mDialog == null) {
			mDialog = new Dialog(getActivity());
			mDialog.setContentView(R.layout.dialog);
		}
		mDialog.setTitle(ai.loadLabel(mPackageManager));
		Cursor c = mDatabaseHelper.getCursor(ai.packageName);
		CheckBox showCheckBox = (CheckBox) mDialog
				.findViewById(R.id.showCheckBox);
		showCheckBox
				.setChecked(c.getInt(c.getColumnIndex("show")) == 1);
		SeekBar repeatsSeekBar = (SeekBar) mDialog
				.findViewById(R.id.vibratorRepeatsSeekBar);
		repeatsSeekBar.setMax(10);
		// The listener is attached before setProgress, so setting the loaded value can update the
		// label next to the bar.
		repeatsSeekBar
				.setOnSeekBarChangeListener(new OnVibratorSeekBarChangeListener(
						(TextView) mDialog
								.findViewById(R.id.vibratorRepeatsTextView), 1));
		repeatsSeekBar
				.setProgress(c.getInt(c
						.getColumnIndex("vibrator_repeats")));
		repeatsSeekBar.setEnabled(showCheckBox.isChecked());
		SeekBar onSeekBar = (SeekBar) mDialog
				.findViewById(R.id.vibratorOnDurationSeekBar);
		// Durations are shown in steps of 100 ms, up to 20 × 100 = 2000. A stored 1500 loads as
		// progress 15.
		onSeekBar.setMax(20);
		onSeekBar
				.setOnSeekBarChangeListener(new OnVibratorSeekBarChangeListener(
						(TextView) mDialog
								.findViewById(R.id.vibratorOnDurationTextView),
						100));
		onSeekBar
				.setProgress(c.getInt(c
						.getColumnIndex("vibrator_on_duration")) / 100);
		onSeekBar.setEnabled(showCheckBox.isChecked());
		SeekBar offSeekBar = (SeekBar) mDialog
				.findViewById(R.id.vibratorOffDurationSeekBar);
		offSeekBar.setMax(20);
		offSeekBar
				.setOnSeekBarChangeListener(new OnVibratorSeekBarChangeListener(
						(TextView) mDialog
								.findViewById(R.id.vibratorOffDurationTextView),
						100));
		offSeekBar
				.setProgress(c.getInt(c
						.getColumnIndex("vibrator_off_duration")) / 100);
		offSeekBar.setEnabled(showCheckBox.isChecked());
		c.close();
		// Turning off Show disables the three seek bars. OK still saves whatever values they hold.
		showCheckBox.setOnClickListener(new OnShowButtonClickListener(ai,
				showCheckBox, repeatsSeekBar, onSeekBar, offSeekBar));
		Button okButton = (Button) mDialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new OnOkButtonClickListener(ai,
				showCheckBox, repeatsSeekBar, onSeekBar, offSeekBar));
		Button cancelButton = (Button) mDialog.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Keeps a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView iconView;
		TextView appNameView;
		TextView updateTimeView;
		TextView notificationTimeView;
		CheckBox enabledBox;
		LinearLayout enabledLayout;
	}

	/**
	 * Queries every installed application off the main thread, then filters and sorts it by the
	 * current mViewType and mSortType.
	 */
	class AsyncAllAppsLoader extends AsyncTaskLoader<Collection<ApplicationInfo>> {

		public AsyncAllAppsLoader(Context context) {
			super(context);
		}

		@Override
		public Collection<ApplicationInfo> loadInBackground() {
			mAllAppList = mPackageManager.getInstalledApplications(0);
			mAppTreeMap.clear();
			mAppComparator.setSortType(mSortType);
			for (ApplicationInfo ai : mAllAppList) {
				switch (mViewType) {
				case 0:
					putAppTreeMap(ai, mSortType);
					break;
				case 1:
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						putAppTreeMap(ai, mSortType);
					}
					break;
				case 2:
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						putAppTreeMap(ai, mSortType);
					}
					break;
				}
			}
			// This is a live view of the shared map, so deliverResult copies it into mAppList
			// before any later load clears the map.
			return mAppTreeMap.values();
		}

		@Override
		public void deliverResult(Collection<ApplicationInfo> data) {
			super.deliverResult(data);
			mAppList.clear();
			for (ApplicationInfo ai : data) {
				mAppList.add(ai);
			}
			setLabel(mViewType, mSortType);
			update();
			mLoadDialog.dismiss();
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			mLoadDialog.show();
			// Forces a fresh load every time, because each loader is built, used once and never
			// cached.
			forceLoad();
		}
	}

	/**
	 * Does the same as AsyncAllAppsLoader but reuses mAllAppList, so only filtering and sorting
	 * run again.
	 */
	class AsyncAppListLoader extends AsyncTaskLoader<Collection<ApplicationInfo>> {

		public AsyncAppListLoader(Context context) {
			super(context);
		}

		@Override
		public Collection<ApplicationInfo> loadInBackground() {
			mAppTreeMap.clear();
			mAppComparator.setSortType(mSortType);
			for (ApplicationInfo ai : mAllAppList) {
				switch (mViewType) {
				case 0:
					putAppTreeMap(ai, mSortType);
					break;
				case 1:
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						putAppTreeMap(ai, mSortType);
					}
					break;
				case 2:
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						putAppTreeMap(ai, mSortType);
					}
					break;
				}
			}
			return mAppTreeMap.values();
		}

		@Override
		public void deliverResult(Collection<ApplicationInfo> data) {
			super.deliverResult(data);
			mAppList.clear();
			for (ApplicationInfo ai : data) {
				mAppList.add(ai);
			}
			setLabel(mViewType, mSortType);
			update();
			mLoadDialog.dismiss();
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			mLoadDialog.show();
			forceLoad();
		}
	}

	/**
	 * Compares the map's keys. Sorts 0 and 1 cast them to String and sorts 2 to 5 cast them to
	 * Long, so every key must match the current sort type.
	 */
	class AppComparator implements Comparator<Object> {
		int mSortType;

		AppComparator() {
			mSortType = 0;
		}

		public void setSortType(int type) {
			mSortType = type;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			int ret = 0;
			switch (mSortType) {
			case 0:
				// Compares strings by character values, so with equal labels the package name
				// after the "\0" decides the order.
				ret = ((String) lhs).compareTo((String) rhs);
				break;
			case 1:
				ret = ((String) rhs).compareTo((String) lhs);
				break;
			case 2:
			case 4:
				// The operands are reversed so newer times come first: 2000 sorts before 1000.
				ret = ((Long) rhs).compareTo((Long) lhs);
				break;
			case 3:
			case 5:
				ret = ((Long) lhs).compareTo((Long) rhs);
				break;
			}
			return ret;
		}
	}

	class AppListAdapter extends ArrayAdapter<ApplicationInfo> {

		public AppListAdapter() {
			// Resource id 0 is never used, because getView inflates R.layout.item itself.
			super(getActivity(), 0, mAppList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when there is no recycled view to reuse.
				convertView = mInflater.inflate(R.layout.item, parent, false);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iconView);
				holder.appNameView = (TextView) convertView
						.findViewById(R.id.appNameView);
				holder.updateTimeView = (TextView) convertView
						.findViewById(R.id.updateTimeView);
				holder.notificationTimeView = (TextView) convertView
						.findViewById(R.id.notificationTimeView);
				holder.enabledBox = (CheckBox) convertView
						.findViewById(R.id.enabledBox);
				holder.enabledLayout = (LinearLayout) convertView
						.findViewById(R.id.enabledLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ApplicationInfo ai = getItem(position);
			holder.iconView.setImageDrawable(ai.loadIcon(mPackageManager));
			holder.appNameView.setText(ai.loadLabel(mPackageManager));
			// The update time shown is the modification time of the APK file.
			holder.updateTimeView.setText(longToTime(new File(ai.publicSourceDir)
					.lastModified()));
			// When the package has no row, the row shows time 0 formatted as a date and an
			// unchecked box.
			if (mDatabaseHelper.existsRow(ai.packageName)) {
				Cursor c = mDatabaseHelper.getCursor(ai.packageName);
				holder.notificationTimeView
						.setText(longToTime(c.getLong(c
								.getColumnIndex("notification_time"))));
				int enabled = c
						.getInt(c.getColumnIndex("enabled"));
				if (enabled == 1) {
					holder.enabledBox.setChecked(true);
				} else {
					holder.enabledBox.setChecked(false);
				}
				c.close();
			} else {
				holder.notificationTimeView.setText(longToTime(0));
				holder.enabledBox.setChecked(false);
			}
			// Listeners are replaced on every bind, because a recycled row may have shown a
			// different app.
			holder.enabledBox.setOnClickListener(new OnEnabledBoxClickListener(ai));
			holder.enabledLayout.setOnClickListener(new OnEnabledListener(ai,
					holder.enabledBox));
			return convertView;
		}

	}

	/**
	 * Tapping the row's enabled area turns the app on if it is off, then always opens its settings
	 * dialog.
	 */
	class OnEnabledListener implements View.OnClickListener {
		final ApplicationInfo mApplicationInfo;
		final CheckBox mEnabledBox;

		OnEnabledListener(ApplicationInfo info, CheckBox enabledBox) {
			mApplicationInfo = info;
			mEnabledBox = enabledBox;
		}

		@Override
		public void onClick(View v) {
			if (!mEnabledBox.isChecked()) {
				mEnabledBox.setChecked(true);
				mDatabaseHelper.update(mApplicationInfo.packageName, true);
			}
			showDialog(mApplicationInfo);
		}
	}

	class OnEnabledBoxClickListener implements View.OnClickListener {
		final ApplicationInfo mApplicationInfo;

		OnEnabledBoxClickListener(ApplicationInfo ai) {
			mApplicationInfo = ai;
		}

		@Override
		public void onClick(View v) {
			CheckBox enabled = (CheckBox) v;
			// Checking the box enables the app and opens its dialog; unchecking writes only when
			// existsRow reports the package.
			if (enabled.isChecked()) {
				mDatabaseHelper.update(mApplicationInfo.packageName, true);
				showDialog(mApplicationInfo);
			} else {
				if (mDatabaseHelper.existsRow(mApplicationInfo.packageName)) {
					mDatabaseHelper.update(mApplicationInfo.packageName, false);
				}
			}
		}
	}

	/**
	 * Only the seek bars are kept. The app and checkbox passed in go unused, and the clicked view
	 * is cast back to the checkbox.
	 */
	class OnShowButtonClickListener implements View.OnClickListener {
		SeekBar mRepeatsSeekBar;
		SeekBar mOnSeekBar;
		SeekBar mOffSeekBar;

		OnShowButtonClickListener(ApplicationInfo ai, CheckBox show,
				SeekBar repeats, SeekBar on, SeekBar off) {
			mRepeatsSeekBar = repeats;
			mOnSeekBar = on;
			mOffSeekBar = off;
		}

		@Override
		public void onClick(View v) {
			CheckBox show = (CheckBox) v;
			mRepeatsSeekBar.setEnabled(show.isChecked());
			mOnSeekBar.setEnabled(show.isChecked());
			mOffSeekBar.setEnabled(show.isChecked());
		}
	}

	class OnOkButtonClickListener implements View.OnClickListener {
		ApplicationInfo mApplicationInfo;
		CheckBox mShowCheckBox;
		SeekBar mRepeatsSeekBar;
		SeekBar mOnSeekBar;
		SeekBar mOffSeekBar;

		OnOkButtonClickListener(ApplicationInfo ai, CheckBox show,
				SeekBar repeats, SeekBar on, SeekBar off) {
			mApplicationInfo = ai;
			mShowCheckBox = show;
			mRepeatsSeekBar = repeats;
			mOnSeekBar = on;
			mOffSeekBar = off;
		}

		@Override
		public void onClick(View v) {
			// Repeats are saved as the raw progress. Durations are multiplied back to
			// milliseconds, so progress 7 is saved as 700.
			mDatabaseHelper.update(mApplicationInfo.packageName,
					mShowCheckBox.isChecked(), mRepeatsSeekBar.getProgress(),
					mOnSeekBar.getProgress() * 100, mOffSeekBar.getProgress() * 100);
			mDialog.dismiss();
		}
	}

	/**
	 * Shows progress × mScale in a text view: scale 1 for repeats, and 100 for durations, where
	 * progress 5 shows "500".
	 */
	class OnVibratorSeekBarChangeListener implements
			SeekBar.OnSeekBarChangeListener {
		TextView mTextView;
		int mScale;

		OnVibratorSeekBarChangeListener(TextView text, int scale) {
			mTextView = text;
			// A minimum width of two ems stops the layout shifting as the number of digits
			// changes.
			mTextView.setMinEms(2);
			mScale = scale;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			String str = Integer.toString(mScale * progress);
			mTextView.setText(str);
		}

		@Override
		public void onStartTrackingTouch(SeekBar s) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar s) {
		}
	}

}
