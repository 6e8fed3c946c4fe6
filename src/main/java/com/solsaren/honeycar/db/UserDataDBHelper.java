/*
 * Keeps the login access token in its own SQLite database, in a table from which only the row with
 * the highest _id is read. When the database is first created, the table is seeded from the
 * "accessToken" preference if that value is non-empty. After that, updateToken replaces all rows
 * with a single new one and clearAll empties the table. The static wrappers route every call
 * through one shared helper, so its synchronized methods serialize token reads and writes on that
 * instance.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * 用户敏感数据缓存到数据库的结构
 *          存于chemi_app_user_data.db
 */
public class UserDataDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chemi_app_user_data.db";  // 数据库名称
    private static final int DB_VERSION = 1;            // 数据库版本
    public static final String TABLE_NAME = "loginUser";   // 表名称

    public static final String COL_ID = "_id";
    public static final String COL_ACCESSTOKEN = "accesstoken";
    private Context mContext;
    private static final String DB_KEY = "DB_KEY_PLACEHOLDER";
    /**
     * Shared instance behind the static wrappers, created on first call and then reused.
     */
    private static UserDataDBHelper mUserDataDBHelper = null;

    public UserDataDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Runs on the first database open after install rather than at construction, so the preference
     * is read at that moment. An empty or missing token leaves the table empty.
     */
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + " ( " +
                COL_ID + "     INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " " + COL_ACCESSTOKEN + " VARCHAR );";
        db.execSQL(sql);
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user", Context.MODE_MULTI_PROCESS);
        String accessToken = sp.getString("accessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {//如果accessToken不为空列表也不应该为空吧
            sql = "insert into  " + TABLE_NAME + "(" + COL_ACCESSTOKEN + ") values( ? )";
            db.execSQL(sql, new Object[]{accessToken});
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 根据需要实现该方法。当数据库版本升级时，会调用这个方法
    }

    /**
     * Reads the token from the newest row and returns "" when the table has no rows, so a state
     * with no login and a cleared token look the same to callers.
     */
    public synchronized String getToken() {
        String sql = "select " + COL_ACCESSTOKEN + " from " + TABLE_NAME + " where "
                + COL_ID + " = (select max(" + COL_ID + ") from "
                + TABLE_NAME
                + " )";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String accessToken = cursor.getString(cursor.getColumnIndex(COL_ACCESSTOKEN));
                cursor.close();
                db.close();
                return accessToken;
            }
            cursor.close();
        }
        db.close();
        return "";
    }

    public synchronized void clearAll() {
        String sql = "delete from   " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Deleting first leaves exactly one row afterwards. The lock is re-entrant, so the call to the
     * synchronized clearAll does not block here.
     */
    public synchronized void updateToken(String assesToken) {
        clearAll();
        String sql = "insert into   " + TABLE_NAME + "(" + COL_ACCESSTOKEN + ") values ( ? )";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{assesToken});
        db.close();
    }

    public static String getLoginToken(Context mContext) {
        UserDataDBHelper userDataDBHelper = getUserDataDBHelper(mContext);
        return userDataDBHelper.getToken();
    }

    public static void deleteToken(Context mContext) {
        UserDataDBHelper userDataDBHelper = UserDataDBHelper.getUserDataDBHelper(mContext);
        userDataDBHelper.clearAll();
    }

    public static void updateToken(Context mContext, String assesToken) {
        UserDataDBHelper userDataDBHelper = UserDataDBHelper.getUserDataDBHelper(mContext);
        userDataDBHelper.updateToken(assesToken);
    }

    public static UserDataDBHelper getUserDataDBHelper(Context mContext) {
        if (null == mUserDataDBHelper) {
            mUserDataDBHelper = new UserDataDBHelper(mContext);
        }
        return mUserDataDBHelper;
    }
}
