/*
 * Caches the logged-in user's profile as a single row in a local SQLite database and serves single
 * fields or a whole User from it. addUserInfo empties the table and writes one row, reads always
 * take the row with the largest _id, and field updates match rows by the access token kept in
 * UserDataDBHelper. Schema changes are versioned: onCreate builds the full current table for new
 * installs, while onUpgrade adds the columns introduced since older versions. The static wrappers
 * share one lazily created helper, and every method opens and closes the database itself.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "chemi_app_user_info.db";  // 数据库名称
    private static final int DB_VERSION = 4;            // 数据库版本
    private static final String TABLE_NAME = "UserInfo";   // 表名称
    /**
     * Shared instance behind the static methods, created on first use.
     */
    private static UserInfoDBHelper mUserInfoDBHelper = null;

    public UserInfoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only for a fresh database, so it must declare every column that onUpgrade adds; this
     * keeps new installs and upgraded installs on the same table shape.
     */
    public void onCreate(SQLiteDatabase db) {
        // 创建表的SQL语句，注意字段的类型和约束要和User类吻合
        StringBuffer sql = new StringBuffer();
        sql.append("create table " + TABLE_NAME);
        sql.append(" (_id integer primary key autoincrement");
        sql.append(", mobile varchar");
        sql.append(", avatar varchar");
        sql.append(", gender integer");
        sql.append(", screenname varchar");
        sql.append(", accountId integer");
        sql.append(", citycode varchar");
        sql.append(", cityname varchar");
        sql.append(", sharecode varchar");
        sql.append(", birthday varchar");
        sql.append(", accessToken varchar");
        sql.append(", sn varchar");
        sql.append(", signature varchar");
        sql.append(", oil_card varchar");
        sql.append(", loaction_city_code varchar");
        sql.append(", loaction_city_name varchar");
        sql.append(", loaction_new_city_code varchar");
        sql.append(", acc_type varchar");
        sql.append(", drivinglicense_state varchar");
        sql.append(", drivinglicense varchar");
        sql.append(", drivinglicense_state_message varchar");
        sql.append(", carlicense_state varchar");
        sql.append(", carlicense varchar");
        sql.append(", carlicense_state_message varchar");
        sql.append(", level varchar");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    /**
     * Each block applies when the stored version is at or below its number, so an install at any
     * older version runs all later steps in order. For example, oldVersion 2 skips the first
     * block, adds the six license columns, then adds level with default '1', while oldVersion 1
     * runs all three blocks. The DEFAULT clauses give existing rows a value for the new NOT NULL
     * columns.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 1) {
            db.execSQL("alter table " + TABLE_NAME + " add acc_type varchar NOT NULL DEFAULT ('')");
        }
        if (oldVersion <= 2) {
            db.execSQL("alter table " + TABLE_NAME + " add drivinglicense_state varchar NOT NULL DEFAULT ('')");
            db.execSQL("alter table " + TABLE_NAME + " add drivinglicense varchar NOT NULL DEFAULT ('')");
            db.execSQL("alter table " + TABLE_NAME + " add drivinglicense_state_message varchar NOT NULL DEFAULT ('')");
            db.execSQL("alter table " + TABLE_NAME + " add carlicense_state varchar NOT NULL DEFAULT ('')");
            db.execSQL("alter table " + TABLE_NAME + " add carlicense varchar NOT NULL DEFAULT ('')");
            db.execSQL("alter table " + TABLE_NAME + " add carlicense_state_message varchar NOT NULL DEFAULT ('')");
        }
        if (oldVersion <= 3) {
            db.execSQL("alter table " + TABLE_NAME + " add level varchar NOT NULL DEFAULT ('1')");
        }
    }

    /**
     * Called by addUserInfo before each insert, and on its own to drop the cached profile.
     */
    public void clearAll() {
        String sql = "delete from " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Replaces the cached profile with one row built from user. Most strings are bound through ?
     * placeholders, gender and accountId are inlined as numbers, and screen name, signature,
     * account type and license image and message are inlined as quoted text passed through
     * StringUtil.sqliteEscape.
     */
    public void addUserInfo(User user) {
        clearAll();
        StringBuffer sql = new StringBuffer();
        sql.append("insert into " + TABLE_NAME);
        sql.append("(mobile");
        sql.append(",avatar");
        sql.append(",gender");
        sql.append(",screenname");
        sql.append(",accountId");
        sql.append(",citycode");
        sql.append(",sharecode");
        sql.append(",birthday");
        sql.append(",accessToken");
        sql.append(",sn");
        sql.append(",signature");
        sql.append(",cityname");
        sql.append(",acc_type");
        sql.append(",drivinglicense_state");
        sql.append(",drivinglicense");
        sql.append(",drivinglicense_state_message");
        sql.append(",carlicense_state");
        sql.append(",carlicense");
        sql.append(",carlicense_state_message");
        sql.append(",level");
        sql.append(" ) values ( ");
        // args must list the bound values in the same order as the ? marks appear in sql. With
        // both licenses absent there are nine: mobile, avatar, city code, share code, birthday,
        // token, sn, city name and level. Each license that is present adds its state, giving ten
        // or eleven.
        List<Object> args = new ArrayList<>();
        sql.append("?");
        // String.valueOf turns a null object into the text "null", so a getter that returns null
        // is stored as that word rather than as SQL NULL.
        args.add(String.valueOf(user.getMobile()));
        sql.append(",?");
        args.add(String.valueOf(user.getAvatar()));
        sql.append("," + user.getGender());
        sql.append(",'" + StringUtil.sqliteEscape(user.getScreenName()) + "'");
        sql.append("," + user.getAccountId());
        sql.append(",?");
        args.add(String.valueOf(user.getCityCode()));
        sql.append(",?");
        args.add(String.valueOf(user.getShareCode()));
        sql.append(",?");
        args.add(String.valueOf(user.getBirthday()));
        sql.append(",?");
        args.add(String.valueOf(user.getAccessToken()));
        sql.append(",?");
        args.add(String.valueOf(StringUtil.isNull(user.getSn())));
        sql.append(",'" + StringUtil.sqliteEscape(user.getSignature()) + "'");
        sql.append(",?");
        args.add(String.valueOf(user.getCityName()));
        sql.append(",'" + StringUtil.sqliteEscape(user.getAccType()) + "'");
        // An absent license still fills its three columns with empty strings, which keeps the
        // value count equal to the twenty columns listed above.
        if (user.getDrivingLicense() == null) {
            sql.append(",''");
            sql.append(",''");
            sql.append(",''");
        } else {
            sql.append(",?");
            args.add(String.valueOf(user.getDrivingLicense().getState()));
            sql.append(",'" + StringUtil.sqliteEscape(user.getDrivingLicense().getImage()) + "'");
            sql.append(",'" + StringUtil.sqliteEscape(user.getDrivingLicense().getMessage()) + "'");
        }

        if (user.getCarLicense() == null) {
            sql.append(",''");
            sql.append(",''");
            sql.append(",''");
        } else {
            sql.append(",?");
            args.add(String.valueOf(user.getCarLicense().getState()));
            sql.append(",'" + StringUtil.sqliteEscape(user.getCarLicense().getImage()) + "'");
            sql.append(",'" + StringUtil.sqliteEscape(user.getCarLicense().getMessage()) + "'");
        }
        sql.append(",?");
        args.add(String.valueOf(user.getLevel()));
        sql.append(")");

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql.toString(), args.toArray());
        db.close();
    }


    /**
     * Updates column key in rows whose accessToken equals token. key is placed into the SQL as a
     * column name, so it must name an existing column; the value is inlined as escaped quoted text
     * and only the token is bound. When no row carries that token, nothing changes.
     */
    public synchronized void setUserInfo(String key, String defaitValue, String token) {
        String sql = "update " + TABLE_NAME + " set " + key + " = '" + StringUtil.sqliteEscape(defaitValue) + "' where accessToken = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{token});
        db.close();
    }

    /**
     * Works like the text variant but writes the number unquoted.
     */
    public synchronized void setUserInfo(String key, int defaitValue, String token) {
        String sql = "update " + TABLE_NAME + " set " + key + " = " + defaitValue + " where accessToken = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, new Object[]{token});
        db.close();
    }

    /**
     * Reads one column from the newest row and returns defaitValue when there is no row or the
     * stored value is null or empty. An empty string therefore can never be read back through this
     * method.
     */
    public synchronized String getUserInfo(String key, String defaitValue) {
        String sql = "select " + key + " from " + TABLE_NAME + " where _id = (select max(_id) from " + TABLE_NAME + ")";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(key))))
                    defaitValue = cursor.getString(cursor.getColumnIndex(key));
            }
            cursor.close();
        }
        db.close();
        return defaitValue;
    }

    /**
     * Unlike the text variant there is no empty check: whenever a row exists, its column value
     * replaces defaitValue.
     */
    public synchronized int getUserInfo(String key, int defaitValue) {
        String sql = "select " + key + " from " + TABLE_NAME + " where _id = (select max(_id) from " + TABLE_NAME + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                defaitValue = cursor.getInt(cursor.getColumnIndex(key));
            }
            cursor.close();
        }
        db.close();
        return defaitValue;
    }

    /**
     * Builds a User from the newest row, or returns a fresh User when the table is empty. Only the
     * state of each license is restored; their image and message are not read back, and neither
     * are the city name and account type columns. Birthday is stored as text and parsed back as a
     * long.
     */
    public User getUserInfo() {
        User user = new User();
        String sql = "select * from " + TABLE_NAME + " where _id = (select max(_id) from " + TABLE_NAME + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                user.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                user.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                user.setScreenName(cursor.getString(cursor.getColumnIndex("screenname")));
                user.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                user.setCityCode(cursor.getString(cursor.getColumnIndex("citycode")));
                user.setShareCode(cursor.getString(cursor.getColumnIndex("sharecode")));
                user.setBirthday(Long.parseLong(cursor.getString(cursor.getColumnIndex("birthday"))));
                user.setAccessToken(cursor.getString(cursor.getColumnIndex("accessToken")));
                user.setSn(cursor.getString(cursor.getColumnIndex("sn")));
                user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                user.setLevel(cursor.getInt(cursor.getColumnIndex("level")));

                // User.License is an inner class, so it is created through the owning user
                // instance.
                User.License license = user.new License();
                license.setState(cursor.getInt(cursor.getColumnIndex("drivinglicense_state")));
                user.setDrivingLicense(license);

                User.License carlicense = user.new License();
                carlicense.setState(cursor.getInt(cursor.getColumnIndex("carlicense_state")));
                user.setCarLicense(carlicense);

                cursor.close();
                db.close();
                return user;
            }
            cursor.close();
        }
        db.close();
        user = new User();
        return user;
    }

    public static User getUserInfo(Context mContext) {
        return getUserInfoDBHelper(mContext).getUserInfo();
    }

    public static String getUserInfo(Context mContext, String key, String defaitValue) {
        UserInfoDBHelper userInfoDBHelper = getUserInfoDBHelper(mContext);
        return userInfoDBHelper.getUserInfo(key, defaitValue);
    }

    public static int getUserInfo(Context mContext, String key, int defaitValue) {
        UserInfoDBHelper userInfoDBHelper = getUserInfoDBHelper(mContext);
        return userInfoDBHelper.getUserInfo(key, defaitValue);
    }

    /**
     * The token comes from UserDataDBHelper, so the update reaches the cached row only when that
     * row's accessToken matches the currently stored login token.
     */
    public static void setUserInfo(Context mContext, String key, String defaitValue) {
        UserInfoDBHelper userInfoDBHelper = getUserInfoDBHelper(mContext);
        userInfoDBHelper.setUserInfo(key, defaitValue, UserDataDBHelper.getLoginToken(mContext));
    }

    public static void setUserInfo(Context mContext, String key, int defaitValue) {
        UserInfoDBHelper userInfoDBHelper = getUserInfoDBHelper(mContext);
        userInfoDBHelper.setUserInfo(key, defaitValue, UserDataDBHelper.getLoginToken(mContext));
    }

    public static void clearAll(Context mContext) {
        UserInfoDBHelper userInfoDBHelper = getUserInfoDBHelper(mContext);
        userInfoDBHelper.clearAll();
    }

    public static void setUserInfo(Context mContext, User user) {
        UserInfoDBHelper userInfoDBHelper = getUserInfoDBHelper(mContext);
        userInfoDBHelper.addUserInfo(user);
    }

    /**
     * The helper is created with the first Context it is given, and later calls reuse it.
     */
    public static UserInfoDBHelper getUserInfoDBHelper(Context mContext) {
        if (null == mUserInfoDBHelper)
            mUserInfoDBHelper = new UserInfoDBHelper(mContext);
        return mUserInfoDBHelper;
    }

    public static boolean isAuthenticateUser(Context mContext) {
        return getUserInfoDBHelper(mContext).isAuthenticateUser();
    }

    // 有设备号，或驾驶证/行驶证状态为3时视为已认证
    private synchronized boolean isAuthenticateUser() {
        // Returns true when sn is non-empty. Otherwise it checks the driving license state and
        // then the car license state, and returns true only if either one reads "3". For example,
        // sn "" with states "2" and "3" gives true, while states "0" and "0" give false. The
        // nested getUserInfo calls re-enter the same lock, and each one opens and closes the
        // database.
        String sn = getUserInfo("sn", "");
        if (TextUtils.isEmpty(sn)) {
            String drivinglicense_state = getUserInfo("drivinglicense_state", "0");
            if (!"3".equals(drivinglicense_state)) {
                String carlicense_state = getUserInfo("carlicense_state", "0");
                return "3".equals(carlicense_state);
            }
        }
        return true;
    }
}
