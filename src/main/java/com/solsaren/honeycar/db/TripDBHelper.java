/*
 * Stores per-trip driving statistics in a local SQLite table so they can wait for upload.
 * keepTripRecord inserts a row tagged with the account id from the "login_user" preferences and
 * marked not uploaded. getTripRecord returns the oldest such rows for that account,
 * updateTripUploaded flags one row by id, and deleteTripUploaded purges the flagged rows. The
 * static methods share one lazily created helper, and each opens the database, does its work and
 * closes it again, so no connection is held between calls.
 */
package com.solsaren.honeycar.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.TripRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程记录数据库支持类
 */
public class TripDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "chemi_app_trip.db";  // 数据库名称
    private static final int DB_VERSION = 1;            // 数据库版本
    public static final String TABLE_NAME = "triprecord";   // 表名称
    /**
     * Shared instance returned by getInstance, created on first use and then reused.
     */
    private static TripDBHelper dbHelper = null;

    public TripDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist, on the first getReadableDatabase or
     * getWritableDatabase call. Every column except the id key is declared text, and getTripRecord
     * reads values back as long, float or int through SQLite's conversion of the stored value.
     */
    public void onCreate(SQLiteDatabase db) {
        // 创建表的SQL语句，注意字段的类型和约束要和TripRecord类吻合
        String sql = null;
        sql = "CREATE TABLE " + TABLE_NAME + " (" +
                "id  INTEGER primary key autoincrement," +
                "accountId text," +
                "tripStamp text," +
                "startTimestamp text," +
                "duration text," +
                "distance text," +
                "gallon text," +
                "avgVoltage text," +
                "PEAKECT text," +
                "peakVss text," +
                "idleDuration text," +
                "idleGallon text," +
                "mildAccel text," +
                "midAccel text," +
                "fastAccel text," +
                "mildDecel text," +
                "midDecel text,"
                + "fastDecel text," +
                "dtc text," +
                "isupload text);";
        db.execSQL(sql);
    }

    /**
     * Nothing to migrate while DB_VERSION is 1, so raising the version without filling this in
     * leaves the existing table unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 根据需要实现该方法。当数据库版本升级时，会调用这个方法
        return;
    }

    /**
     * Returns the new row id from insert, or -1 when the insert fails. When no account id has been
     * saved in preferences, the row is filed under account 0.
     */
    public static long keepTripRecord(Context mContext, TripRecord record) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user", Context.MODE_PRIVATE);
        int accountId = sp.getInt("accountId", 0);
        ContentValues values = new ContentValues();
        values.put("accountId", accountId);
        // New rows start as not uploaded, and getTripRecord selects only rows whose isupload
        // compares equal to 0, so this flag is what places the row in the upload queue.
        values.put("isupload", false);
        values.put("startTimestamp", record.startTimestamp);
        values.put("tripStamp", record.tripStamp);
        values.put("distance", record.distance);
        values.put("duration", record.duration);
        values.put("gallon", record.gallon);
        values.put("avgVoltage", record.avgVoltage);
        values.put("PEAKECT", record.peakEct);
        values.put("peakVss", record.peakVss);
        values.put("idleDuration", record.idleDuration);
        values.put("midAccel", record.midAccel);
        values.put("mildAccel", record.mildAccel);
        values.put("fastAccel", record.fastAccel);
        values.put("midDecel", record.midDecel);
        values.put("mildDecel", record.mildDecel);
        values.put("fastDecel", record.fastDecel);
        values.put("dtc", record.dtc);
        values.put("idleGallon", record.idleGallon);
        SQLiteDatabase handler = getInstance(mContext).getWritableDatabase();
        long ret = handler.insert(TABLE_NAME, null, values);
        handler.close();
        return ret;
    }

    /**
     * The helper is created on the first call with that Context, and later calls return it and
     * ignore their argument.
     */
    public static TripDBHelper getInstance(Context mContext) {
        if (dbHelper == null) {
            dbHelper = new TripDBHelper(mContext);
        }
        return dbHelper;
    }

    /**
     * Returns at most mAX_COUNT of the current account's rows that are not yet uploaded, lowest id
     * first, or an empty list when none match. For example, a count of 20 ends the query in "order
     * by id limit 0,20", which yields up to twenty of the oldest rows. The accountId and isupload
     * columns are not copied into the returned records.
     */
    public static List<TripRecord> getTripRecord(Context mContext, int mAX_COUNT) {
        List<TripRecord> list = new ArrayList<>();
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user", Context.MODE_PRIVATE);
        int accountId = sp.getInt("accountId", 0);
        String sql = "select * from " + TABLE_NAME + " where accountId = " + accountId + " and isupload = " + 0 + " order by id limit " + "0" + "," + mAX_COUNT;
        SQLiteDatabase handler = getInstance(mContext).getReadableDatabase();
        Cursor cursor = handler.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                TripRecord tripRecord = new TripRecord();
                tripRecord.id = cursor.getInt(cursor.getColumnIndex("id"));
                tripRecord.startTimestamp = cursor.getLong(cursor.getColumnIndex("startTimestamp"));
                tripRecord.tripStamp = cursor.getLong(cursor.getColumnIndex("tripStamp"));
                tripRecord.distance = cursor.getFloat(cursor.getColumnIndex("distance"));
                tripRecord.duration = cursor.getFloat(cursor.getColumnIndex("duration"));
                tripRecord.gallon = cursor.getFloat(cursor.getColumnIndex("gallon"));
                tripRecord.avgVoltage = cursor.getFloat(cursor.getColumnIndex("avgVoltage"));
                tripRecord.peakEct = cursor.getFloat(cursor.getColumnIndex("PEAKECT"));
                tripRecord.peakVss = cursor.getFloat(cursor.getColumnIndex("peakVss"));
                tripRecord.idleDuration = cursor.getFloat(cursor.getColumnIndex("idleDuration"));
                tripRecord.midAccel = cursor.getInt(cursor.getColumnIndex("midAccel"));
                tripRecord.mildAccel = cursor.getInt(cursor.getColumnIndex("mildAccel"));
                tripRecord.fastAccel = cursor.getInt(cursor.getColumnIndex("fastAccel"));
                tripRecord.midDecel = cursor.getInt(cursor.getColumnIndex("midDecel"));
                tripRecord.mildDecel = cursor.getInt(cursor.getColumnIndex("mildDecel"));
                tripRecord.fastDecel = cursor.getInt(cursor.getColumnIndex("fastDecel"));
                tripRecord.dtc = cursor.getString(cursor.getColumnIndex("dtc"));
                tripRecord.idleGallon = cursor.getFloat(cursor.getColumnIndex("idleGallon"));
                list.add(tripRecord);
            }
        }
        cursor.close();
        handler.close();
        return list;
    }

    /**
     * Marks one row as uploaded so that getTripRecord stops returning it; an id with no matching
     * row changes nothing.
     */
    public static void updateTripUploaded(Context mContext, int id) {
        SQLiteDatabase handler = getInstance(mContext).getWritableDatabase();
        String sql = "update " + TABLE_NAME + " set isupload = " + 1 + "  where id = " + id;
        handler.execSQL(sql);
        handler.close();
    }

    /**
     * Removes uploaded rows for every account, because the filter has no account condition; rows
     * still marked 0 stay queued.
     */
    public static void deleteTripUploaded(Context mContext) {
        SQLiteDatabase handler = getInstance(mContext).getWritableDatabase();
        String sql = "delete from " + TABLE_NAME + " where isupload = " + 1;
        handler.execSQL(sql);
        handler.close();
    }
}
