/*
 * Serves a prebuilt region database shipped as an app asset. On first construction the asset file
 * is copied into the app's database directory, after which queries run against its r_city table.
 * Each row carries a code, name, level and parent code, so lookups walk from a code up to its
 * parents or down to its children. onCreate and onUpgrade do nothing because the schema comes
 * entirely from the copied file.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CityDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "chemi_app.db";
	private static final int DB_VERSION = 1;
	public static final String COL_CODE = "code";
	public static final String COL_NAME = "name";
	public static final String COL_SHORT_NAME = "shortName";
	public static final String COL_LEVEL = "level";
	public static final String COL_PARENT = "parent";

	private static CityDBHelper mCityDBHelper;
	/**
	 * Static but reassigned by every constructor, so it points at the database directory of the
	 * last Context used.
	 */
	private static String DATABASE_PATH = "";
	private SQLiteDatabase mDataBase;
	private Context mContext;

	public CityDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// 数据库存放路径
		DATABASE_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		this.mContext = context;

		try {
			// Runs in the constructor so the file is in place before any query; a failed copy
			// surfaces as an Error thrown from createDataBase, not as the IOException caught here.
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();

		// Copies only when the file cannot be opened, so an existing file is never replaced.
		if (!dbExist) {
			// 此处不能删除
			getReadableDatabase();

			try {
				copyDataBase();

			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			// Any open failure, not only a missing file, counts as the database being absent.
			checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY
					| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
			e.printStackTrace();
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	private void copyDataBase() throws IOException {
		InputStream myInput = mContext.getAssets().open(DB_NAME);
		// 获得数据库文件的输出流
		String outFileName = DATABASE_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		int length;
		byte[] buffer = new byte[1024];

		// 输出数据库文件
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// 关闭所有的流
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDataBase() throws SQLException {
		// 获得数据库连接
		mDataBase = SQLiteDatabase.openDatabase(DATABASE_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY
				| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public synchronized void close() {
		// Also closes the separate handle from openDataBase, which stays null until that method is
		// called.
		if (mDataBase != null) {
			mDataBase.close();
		}

		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String getAddress(String code, String split) {
		return setAddressText(code, split);
	}

	/**
	 * Builds the full name by recursion up the parent chain: level 1 returns the name alone, while
	 * levels 2 and 3 prefix the parent's text and split. For a level-3 row whose parent is level 2
	 * under a level-1 row, with split "-", the result is "P-C-D". An unknown code or any other
	 * level yields "".
	 */
	private String setAddressText(String code, String split) {
		String sql = "select * from r_city where code = " + code;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		String address = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int level = cursor.getInt(cursor.getColumnIndex(COL_LEVEL));
			switch (level) {
			case 1:
				address = cursor.getString(cursor.getColumnIndex(COL_NAME));
				break;
			case 2:
				address = setAddressText(cursor.getString(cursor.getColumnIndex(COL_PARENT)), split) + split
						+ cursor.getString(cursor.getColumnIndex(COL_NAME));
				break;
			case 3:
				address = setAddressText(cursor.getString(cursor.getColumnIndex(COL_PARENT)), split) + split
						+ cursor.getString(cursor.getColumnIndex(COL_NAME));
				break;
			default:
				break;
			}
		}
		return address;
	}

	public Cursor getCityByParentCode(String parent_code) {
		// Aliasing code as _id gives the cursor the _id column that CursorAdapter requires; the
		// caller owns the returned cursor and must close it.
		String sql = "select " + COL_CODE + " as _id" + ",* from r_city where " + COL_PARENT + " = "
				+ parent_code;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/** 根据父city_code 查询是否还有子分类 ,num 表示有多少个子分类 */
	public int getChileCityCount(String code) {
		String sql = "select count(*) as city_count from r_city where " + COL_PARENT + " = " + code;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) always yields exactly one row, so moveToFirst needs no check.
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex("city_count"));
		cursor.close();
		return count;
	}

	/** 根据city_code 找到对应的city_name */
	public String getCityNameByCode(String code) {
		String sql = "select name from r_city where " + COL_CODE + " = " + code;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		String city_name = "";
		// If several rows share the code the last one's name wins, and no match gives "".
		while (cursor.moveToNext()) {
			city_name = cursor.getString(cursor.getColumnIndex(COL_NAME));
		}
		cursor.close();
		return city_name;
	}

	public String getParentCode(String cityCode) {
		String sql = "select parent from r_city where " + COL_CODE + " = " + cityCode;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		// The code must exist: on an empty result the cursor is not on a row and reading the
		// column fails.
		cursor.moveToFirst();
		String parent_code = cursor.getString(cursor.getColumnIndex(COL_PARENT));
		cursor.close();
		return parent_code;
	}

	public static String getCityNameByCode(Context context, String code) {
		return getCityDBHelper(context).getCityNameByCode(code);
	}

	public static CityDBHelper getCityDBHelper(Context mContext) {
		if (mCityDBHelper == null) {
			mCityDBHelper = new CityDBHelper(mContext);
		}
		return mCityDBHelper;
	}
}
