/*
 * Stores fuel history in two SQLite tables: DayList holds one row per day and DetailList one row
 * per fuel event, linked by the day_id value. addOilHistory writes each day and then that day's
 * details under its id. The readers load either every day or one LIMIT page of days, and for each
 * day call getDetailAll to attach its details. Fund, gain and fuel are scaled by 100 on write and
 * divided by 100 on read, while loss is stored unscaled. The static methods that take a Context
 * reuse one lazily created helper.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.DayDetail;

import java.util.ArrayList;
import java.util.List;

public class OilHistoryDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "chemi_app_oil_history.db";
	/**
	 * These table and column names are public, unlike the other helpers' constants, so code
	 * outside the class can refer to them.
	 */
	public static final String TABLE_NAME1 = "DayList";
	public static final String TABLE_NAME2 = "DetailList";
	private static final int DB_VERSION = 1;

	public static final String COL_ID = "day_id";
	public static final String COL_DATE = "date";
	public static final String COL_FUND = "fund";
	public static final String COL_GAIN = "gain";
	public static final String COL_LOSS = "loss";

	public static final String COL_TIME = "time";
	public static final String COL_FUEL = "fuel";
	public static final String COL_DESC = "desc";
	public static final String COL_ACTION = "action";

	/**
	 * Set by the first call to getOilHistoryDBHelper and reused by every static method afterwards.
	 */
	private static OilHistoryDBHelper mOilHistoryDBHelper = null;

	@Override
	public void onCreate(SQLiteDatabase dba) {
		// DayList declares day_id as integer; the scaled fund and gain and the unscaled loss are
		// integer columns too.
		String createTableSql = "create table " + TABLE_NAME1 + " ("
				+ "_id integer primary key autoincrement, " + COL_ID
				+ " integer, " + COL_DATE + " varchar, " + COL_FUND
				+ " integer, " + COL_GAIN + " integer, " + COL_LOSS
				+ " integer);";
		dba.execSQL(createTableSql);

		// In DetailList day_id is varchar, and both addOilHistory and getDetailAll pass the id as
		// a string, so the link between the tables is matched as text, for example "7".
		createTableSql = "create table " + TABLE_NAME2 + "("
				+ "_id integer primary key autoincrement, " + COL_TIME
				+ " varchar, " + COL_FUEL + " integer," + COL_DESC
				+ " varchar, " + COL_ACTION + " varchar, " + COL_ID
				+ " varchar);";
		dba.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	

	/**
	 * fund and gain are multiplied by 100 before storage, for example 12.5 becomes 1250, but loss
	 * is stored as given. The readers divide fund and gain by 100 again. Only date is bound as a parameter; the
	 * numbers are concatenated straight into the SQL.
	 */
	public synchronized void addDayDetail(DayDetail day) {

		String addSql = "insert into " + TABLE_NAME1 + " (" + COL_ID + ","
				+ COL_DATE + "," + COL_FUND + "," + COL_GAIN + "," + COL_LOSS
				+ ") values (" + day.getId() + ",?,"
				+ (day.getFund() * 100) + "," + (day.getGain() * 100) + ","
				+ (day.getLoss()) + ")";

		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(addSql, new Object[]{String.valueOf(day.getDate())});
		writeDB.close();
	}

	/**
	 * Only fuel is concatenated into the SQL, after scaling by 100; for example 3.25 is written as
	 * 325 and read back by getDetailAll as 3.25. The time, description, action and day id are
	 * bound as text.
	 */
	public synchronized void addDetailList(DayDetail.Detail detail, String id) {
		String addSql = "insert into " + TABLE_NAME2 + " (" + COL_TIME + ","
				+ COL_FUEL + "," + COL_DESC + "," + COL_ACTION + "," + COL_ID
				+ ") values (?," + detail.getFuel() * 100 + ",?,?,?)";

		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(addSql, new Object[]{
				String.valueOf(detail.getTime()),
				String.valueOf(detail.getDesc()),
				String.valueOf(detail.getAction()),
				String.valueOf(id)});
		writeDB.close();
	}

	/**
	 * For each day, the day row is written first, and then each of its details under the day's id
	 * turned into a string (7 becomes "7"). An empty list writes nothing. getDetailList() must not
	 * be null. Each insert opens and closes the database on its own, with no transaction around
	 * the batch.
	 */
	public void addOilHistory(List<DayDetail> days) {

		if (days.size() > 0) {

			for (int i = 0; i < days.size(); i++) {
				DayDetail dayTemp = days.get(i);
				addDayDetail(dayTemp);

				String idTemp = dayTemp.getId() + "";
				if (dayTemp.getDetailList().size() > 0) {
					for (int j = 0; j < dayTemp.getDetailList().size(); j++) {
						DayDetail.Detail detail = dayTemp.getDetailList()
								.get(j);
						addDetailList(detail, idTemp);

					}
				}
			}

		}
	}

	/**
	 * All detail rows for one day_id, in table order. The cursor is closed before returning.
	 */
	public synchronized List<DayDetail.Detail> getDetailAll(String id) {
		String queryDetailSql = "select * from " + TABLE_NAME2 + " where "
				+ COL_ID + " = ?";

		SQLiteDatabase readDB = getReadableDatabase();
		Cursor querySet = readDB.rawQuery(queryDetailSql, new String[]{String.valueOf(id)});
		List<DayDetail.Detail> de = new ArrayList<DayDetail.Detail>();
		while (querySet.moveToNext()) {
			DayDetail.Detail detail = new DayDetail().new Detail();
			// time was stored as decimal text and is read back with getLong.
			detail.setTime(querySet.getLong(querySet.getColumnIndex(COL_TIME)));
			// Reverses the ×100 scaling from addDetailList; for example a stored 325 gives 3.25f.
			detail.setFuel(querySet.getFloat(querySet.getColumnIndex(COL_FUEL)) / 100f);
			detail.setDesc(querySet.getString(querySet.getColumnIndex(COL_DESC)));
			detail.setAction(querySet.getString(querySet
					.getColumnIndex(COL_ACTION)));

			de.add(detail);
		}
		querySet.close();
		return de;

	}

	/**
	 * SQLite reads "limit begin_id, top" as skip begin_id rows and then return up to top rows; for
	 * example top 10 with begin_id 20 returns rows 21 to 30. With no ORDER BY, the rows come in
	 * SQLite's scan order.
	 */
	public List<DayDetail> getDatDetailPage(int top, int begin_id) {
		List<DayDetail> mlist = new ArrayList<DayDetail>();
		String querySql = "select * from " + TABLE_NAME1 + " limit " + begin_id
				+ " , " + top;
		SQLiteDatabase readDB = getReadableDatabase();
		Cursor querySet = readDB.rawQuery(querySql, null);

		while (querySet.moveToNext()) {

			DayDetail day = new DayDetail();
			day.setId(querySet.getInt(querySet.getColumnIndex(COL_ID)));
			// date is stored as text; Long.parseLong throws NumberFormatException if that text
			// isn't a whole number.
			day.setDate(Long.parseLong(querySet.getString(querySet
					.getColumnIndex(COL_DATE))));
			day.setFund(querySet.getFloat(querySet.getColumnIndex(COL_FUND)) / 100f);
			day.setGain(querySet.getFloat(querySet.getColumnIndex(COL_GAIN)) / 100f);
			// loss was never scaled, so it is read back as is, unlike fund and gain above.
			day.setLoss(querySet.getInt(querySet.getColumnIndex(COL_LOSS)));

			// The same day_id is read again as text so it matches DetailList's varchar column in
			// getDetailAll.
			String id = querySet.getString(querySet.getColumnIndex(COL_ID));
			// Runs a nested query per day on the helper's shared connection, which the nested
			// query leaves open.
			List<DayDetail.Detail> temp = getDetailAll(id);
			day.setDetailList(temp);

			mlist.add(day);
		}
		querySet.close();
		readDB.close();
		return mlist;
	}

	/**
	 * Does the same work as getDatDetailPage but with no LIMIT, so it loads every day and runs one
	 * detail query per day.
	 */
	public List<DayDetail> getDatDetailAll() {
		String queryDetailSql = "select * from " + TABLE_NAME1;

		SQLiteDatabase readDB = getReadableDatabase();
		Cursor querySet = readDB.rawQuery(queryDetailSql, null);
		List<DayDetail> de = new ArrayList<DayDetail>();
		while (querySet.moveToNext()) {
			DayDetail day = new DayDetail();
			day.setId(querySet.getInt(querySet.getColumnIndex(COL_ID)));
			day.setDate(Long.parseLong(querySet.getString(querySet
					.getColumnIndex(COL_DATE))));
			day.setFund(querySet.getFloat(querySet.getColumnIndex(COL_FUND)) / 100f);
			day.setGain(querySet.getFloat(querySet.getColumnIndex(COL_GAIN)) / 100f);
			day.setLoss(querySet.getInt(querySet.getColumnIndex(COL_LOSS)));

			String id = querySet.getString(querySet.getColumnIndex(COL_ID));
			List<DayDetail.Detail> temp = getDetailAll(id);
			day.setDetailList(temp);

			de.add(day);
		}
		querySet.close();
		readDB.close();
		return de;
	}

	public void clearDayList() {
		String clearDayListSql = "delete from " + TABLE_NAME1;
		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(clearDayListSql);
		writeDB.close();
	}

	public void clearDetailList() {
		String clearDetailListSql = "delete from " + TABLE_NAME2;
		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(clearDetailListSql);
		writeDB.close();
	}

	/**
	 * Day rows are deleted first and detail rows second, each in its own statement, so a failure
	 * in between leaves details whose day is gone.
	 */
	public void clearAll() {
		clearDayList();
		clearDetailList();
	}

	/**
	 * The static methods below fetch the shared helper and forward their arguments to the matching
	 * instance method.
	 */
	public static List<DayDetail> getOilHistoryAll(Context mContext) {

		OilHistoryDBHelper dbHelper = getOilHistoryDBHelper(mContext);

		return dbHelper.getDatDetailAll();
	}

	public static void addOilHistory(Context mContext, List<DayDetail> dayDetail) {
		OilHistoryDBHelper dbHelper = getOilHistoryDBHelper(mContext);

		dbHelper.addOilHistory(dayDetail);
	}

	public static List<DayDetail> getDatDetailPage(Context mContext,int top,int begin_id) {
		OilHistoryDBHelper dbHelper = getOilHistoryDBHelper(mContext);
		
		return dbHelper.getDatDetailPage(top,begin_id);
	}
	
	
	public static void clearAll(Context mContext){
		OilHistoryDBHelper dbHelper = getOilHistoryDBHelper(mContext);
		
		dbHelper.clearAll();
	}
	
	
	public OilHistoryDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Creates the helper on the first call only; later calls return that same object whatever
	 * Context they pass.
	 */
	public static OilHistoryDBHelper getOilHistoryDBHelper(Context mContext) {
		if (mOilHistoryDBHelper == null) {
			mOilHistoryDBHelper = new OilHistoryDBHelper(mContext);
		}
		return mOilHistoryDBHelper;
	}

	

}
