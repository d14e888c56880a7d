package com.ds.sm.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database; it keeps the user's friends, and is emptied on logout.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "app.db";
	private static final int DB_VERSION = 1;

	public SQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// user_id is the primary key, so there is one row per friend and a plain second insert of
		// the same id fails.
		db.execSQL("create table if not exists my_friends (user_id text primary key, nickname text, picture text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
