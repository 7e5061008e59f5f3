package com.dalrilio.viz.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database ("RFDatabase", opened by Config.init).
 */
public class RFSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper opens or creates the named file on first use and calls onCreate or
	 * onUpgrade for the version given here.
	 */
	public RFSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No tables: nothing in the app reads or writes one.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No tables to upgrade: nothing in the app reads or writes one.
	}
}
