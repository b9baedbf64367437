/*
 * Stores per-package settings in one SQLite table: the last notification time, the enabled
 * (forward) flag, the show (render to watch) flag, and the vibration repeat count and on/off
 * durations. Each update overload first inserts a default row when existsRow finds none, then
 * rewrites only its own columns, so callers never insert first. Each getCursor overload returns a
 * cursor already moved to its first row, which the caller closes.
 */
package com.alrilia.notifysmartwatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One row per package name. The schema has no unique constraint, so uniqueness relies on every
 * update method inserting only when existsRow finds no row.
 */
public class NswDatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "nsw.db";
	public static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "NswTable";
	public static final String KEY_ID = "_id";
	public static final String KEY_PACKAGE_NAME = "package_name";
	public static final String KEY_NOTIFICATION_TIME = "notification_time";
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_SHOW = "show";
	public static final String KEY_VIBRATOR_REPEATS = "vibrator_repeats";
	public static final String KEY_VIBRATOR_ON_DURATION = "vibrator_on_duration";
	public static final String KEY_VIBRATOR_OFF_DURATION = "vibrator_off_duration";
	public static final String[] COLUMNS = {
			KEY_ID, KEY_PACKAGE_NAME, KEY_NOTIFICATION_TIME, KEY_ENABLED, KEY_SHOW, KEY_VIBRATOR_REPEATS, KEY_VIBRATOR_ON_DURATION, KEY_VIBRATOR_OFF_DURATION
	};
	
	/**
	 * Flags are stored as the integers 1 and 0 because the columns are integer typed.
	 */
	public static final int VALUE_TRUE = 1;
	public static final int VALUE_FALSE = 0;
	
	public NswDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is not null, so insert has to supply a value for each one.
		String sql = "create table " +  TABLE_NAME + " ( ";
		sql += KEY_ID + " integer primary key autoincrement, ";
		sql += KEY_PACKAGE_NAME + " text not null, ";
		sql += KEY_NOTIFICATION_TIME + " integer not null, ";
		sql += KEY_ENABLED + " integer not null, ";
		sql += KEY_SHOW + " integer not null, ";
		sql += KEY_VIBRATOR_REPEATS + " integer not null, ";
		sql += KEY_VIBRATOR_ON_DURATION + " integer not null, ";
		sql += KEY_VIBRATOR_OFF_DURATION + " integer not null)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * New rows start with time 0, enabled and show off, and zero repeats and durations; the update
	 * methods write their own columns on top of this.
	 */
	public void insert(String packageName) {
		ContentValues values = new ContentValues();
		values.put(KEY_PACKAGE_NAME, packageName);
		values.put(KEY_NOTIFICATION_TIME, 0);
		values.put(KEY_ENABLED, VALUE_FALSE);
		values.put(KEY_SHOW, VALUE_FALSE);
		values.put(KEY_VIBRATOR_REPEATS, 0);
		values.put(KEY_VIBRATOR_ON_DURATION, 0);
		values.put(KEY_VIBRATOR_OFF_DURATION, 0);
		
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * A second call for the same package finds the existing row and only updates it, so one row
	 * remains; the package name is rewritten with its own value.
	 */
	public void update(String packageName, long time) {
		if (!existsRow(packageName))
			insert(packageName);
		
		ContentValues values = new ContentValues();
		values.put(KEY_PACKAGE_NAME, packageName);
		values.put(KEY_NOTIFICATION_TIME, time);
		
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME, values, KEY_PACKAGE_NAME + "=?", new String[]{packageName});
	}
	
	public void update(String packageName, boolean enabled) {
		if (!existsRow(packageName))
			insert(packageName);
		
		ContentValues values = new ContentValues();
		values.put(KEY_PACKAGE_NAME, packageName);
		if (enabled) {
			values.put(KEY_ENABLED, VALUE_TRUE);
		} else {
			values.put(KEY_ENABLED, VALUE_FALSE);
		}
		
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME, values, KEY_PACKAGE_NAME + "=?", new String[]{packageName});
	}
	
	/**
	 * The three ints are stored as given, with no range check.
	 */
	public void update(String packageName, boolean show, int vibrateCount, int vibrateOnInterval, int vibrateOffInterval) {
		if (!existsRow(packageName))
			insert(packageName);
		
		ContentValues values = new ContentValues();
		values.put(KEY_PACKAGE_NAME, packageName);
		if (show) {
			values.put(KEY_SHOW, VALUE_TRUE);
		} else {
			values.put(KEY_SHOW, VALUE_FALSE);
		}
		values.put(KEY_VIBRATOR_REPEATS, vibrateCount);
		values.put(KEY_VIBRATOR_ON_DURATION, vibrateOnInterval);
		values.put(KEY_VIBRATOR_OFF_DURATION, vibrateOffInterval);
		
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME, values, KEY_PACKAGE_NAME + "=?", new String[]{packageName});
	}
	
	/**
	 * Counts the rows matching the name; any count above zero gives true.
	 */
	public boolean existsRow(String packageName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, COLUMNS, KEY_PACKAGE_NAME + "=?", new String[]{packageName}, null, null, null);
		int count = c.getCount();
		c.close();
		return count != 0; 
	}
	
	/**
	 * Removes every row with this name; a later update recreates it with default values.
	 */
	public void delete(String packageName) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, KEY_PACKAGE_NAME + "=?", new String[]{packageName});
	}

	/**
	 * Cursor over all rows; on an empty table moveToFirst fails, and the cursor stays before the
	 * first row.
	 */
	public Cursor getCursor() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}	
	
	/**
	 * With no matching row the cursor is empty, and reading a column from it throws.
	 */
	public Cursor getCursor(String packageName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, COLUMNS, KEY_PACKAGE_NAME + "=?", new String[]{packageName}, null, null, null);
		c.moveToFirst();
		return c;
	}	
	
	/**
	 * Selects rows by enabled state, passing "1" or "0" as the where argument.
	 */
	public Cursor getCursor(boolean enabled) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		if (enabled) {
			c = db.query(TABLE_NAME, COLUMNS, KEY_ENABLED + "=?", new String[]{Integer.toString(NswDatabaseHelper.VALUE_TRUE)}, null, null, null);
		} else {
			c = db.query(TABLE_NAME, COLUMNS, KEY_ENABLED + "=?", new String[]{Integer.toString(NswDatabaseHelper.VALUE_FALSE)}, null, null, null);
		}
		c.moveToFirst();
		return c;
	}
}
