/*
 * SQLite helper that creates the table on first open and fills in its only row.
 */
package com.lorvazo.android.taxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvazo.android.taxi.util.Global;

/**
 * 数据库 Global.DB_NAME：表 dbObject 只用一行（_id = 1），DBManager 的所有更新都写这一行。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, Global.DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes the statement a no-op when the table is already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS dbObject (_id INTEGER PRIMARY KEY, name TEXT, gender INTEGER,"
				+ " phone_number TEXT, verification INTEGER, token TEXT, orderID TEXT, status INTEGER,"
				+ " sLa REAL, sLo REAL, startAddress TEXT, destination TEXT, dLa REAL, dLo REAL,"
				+ " taxiNumber TEXT, taxiLa REAL, taxiLo REAL, flashColor TEXT)");
		// Row 1 is inserted right after the table is created, so later updates keyed on _id 1
		// always find a row to change.
		db.execSQL("INSERT INTO dbObject (_id) VALUES (?)", new Object[] { 1 });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
