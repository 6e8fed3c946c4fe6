/*
 * Keeps a list of contacts, each a name and phone number, in a local SQLite table. clearAll
 * empties it, add appends one ContentEntity, and getAll reads every row back into new objects.
 * Unlike the other helpers there is no shared instance, and the database is left open after each
 * call.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.ContentEntity;


import java.util.ArrayList;
import java.util.List;

public class ContactDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "chemi_app_contant.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "contacts";
	public static final String COL_NAME = "name";
	/**
	 * The spelling moblie is what onCreate creates and getAll reads, so all three must change
	 * together.
	 */
	public static final String COL_MOBLIE = "moblie";

	public ContactDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + " ( "
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,  " + "name VARCHAR, " + "moblie    VARCHAR " + ");";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void clearAll() {
		String sql = "delete from  " + TABLE_NAME;
		getReadableDatabase().execSQL(sql);
	}

	public void add(ContentEntity entity) {
		try {
			String sql = "insert into  " + TABLE_NAME + "(" + COL_NAME + "," + COL_MOBLIE + " ) " + " values(?,?)";
			// The entity's tel goes into the moblie column; any failure is only printed, so a
			// caller cannot tell whether the row was added.
			getReadableDatabase().execSQL(sql, new Object[] { entity.getName(), entity.getTel() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<ContentEntity> getAll() {
		String sql = "select * from " + TABLE_NAME;
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		List<ContentEntity> list = new ArrayList<ContentEntity>();
		while (cursor.moveToNext()) {
			ContentEntity contentEntity = new ContentEntity();
			contentEntity.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
			contentEntity.setTel(cursor.getString(cursor.getColumnIndex(COL_MOBLIE)));
			list.add(contentEntity);
		}
		cursor.close();
		return list;
	}
}
