/*
 * Caches a list of ActivityEntity records, each with its Detail, in a local SQLite table and
 * rebuilds them on read. The static Context-taking methods go through one shared helper that
 * getRobOilDBHelper creates on first use. Saving a list clears the table and then inserts each
 * entity separately, and each insert opens and closes the writable database. Every column is
 * varchar, so the numeric fields travel as String.valueOf text and are parsed back with getInt,
 * getLong or getFloat when read.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.ActivityEntity;

import java.util.ArrayList;
import java.util.List;

public class RobOilDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chemi_app_rob_oil.db";
    /**
     * onUpgrade is empty, so any schema change made together with a higher version number also
     * needs its ALTER statements added there.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "RobOils";
    private static final String COL_TYPE = "type";
    private static final String COL_ACTIVITYID = "activityId";
    private static final String COL_BEGINTIME = "beginTime";
    private static final String COL_ENDTIME = "endTime";
    private static final String COL_TITLE = "title";
    private static final String COL_LEVEL = "level";
    private static final String COL_THUMBNAIL = "thumbnail";
    private static final String COL_SUMMARY = "summary";
    private static final String COL_REMAINING = "remaining";
    private static final String COL_WINNERS = "winners";
    private static final String COL_PARTICIPANTS = "participants";
    private static final String COL_URL = "url";
    private static final String COL_STARS = "stars";
    private static final String COL_TOTAL = "total";
    /**
     * Shared instance, set on the first getRobOilDBHelper call.
     */
    private static RobOilDBHelper dbHelper = null;

    public RobOilDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The type field lives on ActivityEntity itself, while every column after it maps to a
        // field of its Detail.
        String createDB_SQL = "create table " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TYPE + " varchar, "
                + COL_ACTIVITYID + " varchar, "
                + COL_BEGINTIME + " varchar, "
                + COL_ENDTIME + " varchar, "
                + COL_TITLE + " varchar, "
                + COL_LEVEL + " varchar, "
                + COL_THUMBNAIL + " varchar, "
                + COL_SUMMARY + " varchar, "
                + COL_REMAINING + " varchar, "
                + COL_WINNERS + " varchar, "
                + COL_PARTICIPANTS + " varchar, "
                + COL_URL + " varchar, "
                + COL_STARS + " varchar, "
                + COL_TOTAL + " varchar"
                + ");";

        db.execSQL(createDB_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns a new list, which is empty when the table has no rows or the cursor is null. Each
     * row becomes one ActivityEntity holding its own new Detail.
     */
    public List<ActivityEntity> getRobOil(){
        List<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
        String selectSQL = "select * from " + TABLE_NAME;
        SQLiteDatabase sqldb = this.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery(selectSQL, null);
        ActivityEntity activityEntity = null;
        ActivityEntity.Detail detail = null;
        if(null != cursor) {
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    activityEntity = new ActivityEntity();
                    activityEntity.setType(cursor.getInt(cursor.getColumnIndex(COL_TYPE)));
                    // Detail is an inner class, so building it needs an enclosing ActivityEntity.
                    // A throwaway instance supplies that, and the detail is then attached to
                    // activityEntity through setDetail.
                    detail =new ActivityEntity().new Detail();
                    detail.setActivityId(cursor.getString(cursor.getColumnIndex(COL_ACTIVITYID)));
                    // Times are stored as the decimal text of a long and read back with getLong;
                    // for example "1500" becomes 1500L.
                    detail.setBeginTime(cursor.getLong(cursor.getColumnIndex(COL_BEGINTIME)));
                    detail.setEndTime(cursor.getLong(cursor.getColumnIndex(COL_ENDTIME)));
                    detail.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                    detail.setLevel(cursor.getInt(cursor.getColumnIndex(COL_LEVEL)));
                    detail.setThumbnail(cursor.getString(cursor.getColumnIndex(COL_THUMBNAIL)));
                    detail.setSummary(cursor.getString(cursor.getColumnIndex(COL_SUMMARY)));
                    detail.setRemaining(cursor.getInt(cursor.getColumnIndex(COL_REMAINING)));
                    detail.setWinners(cursor.getInt(cursor.getColumnIndex(COL_WINNERS)));
                    detail.setParticipants(cursor.getInt(cursor.getColumnIndex(COL_PARTICIPANTS)));
                    detail.setUrl(cursor.getString(cursor.getColumnIndex(COL_URL)));
                    // Stars are written as the text of a float and read back as a float.
                    detail.setStars(cursor.getFloat(cursor.getColumnIndex(COL_STARS)));
                    detail.setTotal(cursor.getInt(cursor.getColumnIndex(COL_TOTAL)));
                    activityEntity.setDetail(detail);
                    activityList.add(activityEntity);
                }
            }
            cursor.close();
        }
        sqldb.close();
        return activityList;
    }

    /**
     * 抢油活动
     * @param activityEntity  抢油商品
     */
    synchronized public void setRobOil(ActivityEntity activityEntity){

        // There are fourteen placeholders, one per column in this order, which must match the
        // argument array below.
        String sql = "insert into " + TABLE_NAME + " ("
                + COL_TYPE + ", "
                + COL_ACTIVITYID + ", "
                + COL_BEGINTIME + ", "
                + COL_ENDTIME + ", "
                + COL_TITLE + ", "
                + COL_LEVEL + ", "
                + COL_THUMBNAIL + ", "
                + COL_SUMMARY + ", "
                + COL_REMAINING + ", "
                + COL_WINNERS + ", "
                + COL_PARTICIPANTS + ", "
                + COL_URL + ", "
                + COL_STARS + ", "
                + COL_TOTAL
                + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        SQLiteDatabase sqldb = this.getWritableDatabase();
        // getDetail() must not return null here. The url goes through String.valueOf, so a null
        // url is stored as the text "null", while a null title, thumbnail, summary or activityId
        // is stored as SQL NULL.
        sqldb.execSQL(sql, new Object[]{
                String.valueOf(activityEntity.getType()),
                activityEntity.getDetail().getActivityId(),
                String.valueOf(activityEntity.getDetail().getBeginTime()),
                String.valueOf(activityEntity.getDetail().getEndTime()),
                activityEntity.getDetail().getTitle(),
                String.valueOf(activityEntity.getDetail().getLevel()),
                activityEntity.getDetail().getThumbnail(),
                activityEntity.getDetail().getSummary(),
                String.valueOf(activityEntity.getDetail().getRemaining()),
                String.valueOf(activityEntity.getDetail().getWinners()),
                String.valueOf(activityEntity.getDetail().getParticipants()),
                String.valueOf(activityEntity.getDetail().getUrl()),
                String.valueOf(activityEntity.getDetail().getStars()),
                String.valueOf(activityEntity.getDetail().getTotal())
        });
        sqldb.close();
    }

    /**
     * An empty list leaves the table as it is. A non-empty list replaces every row, but the delete
     * and the inserts are separate statements, so a failing insert leaves the table partly filled.
     */
    public void setRobOil(List<ActivityEntity> activityEntitylist){
        if(activityEntitylist.size() > 0){
            clearAll();
            for (ActivityEntity activityEntity : activityEntitylist){
                setRobOil(activityEntity);
            }
        }
    }

    /**
     * 清空表的数据
     */
    public void clearAll(){
        // Removes every row but keeps the schema.
        String deleteSQL = "delete from " + TABLE_NAME;
        SQLiteDatabase sqldb = this.getWritableDatabase();
        sqldb.execSQL(deleteSQL);
        sqldb.close();
    }

        /**
         * 保存抢油活动
         * @param activittylist 抢油活动
         */
    public static void setRobOil(Context context, List<ActivityEntity> activittylist){
        // Goes through the shared helper, so this call and every other static call use the same
        // SQLiteOpenHelper.
        RobOilDBHelper robOilDBHelper = getRobOilDBHelper(context);
        robOilDBHelper.setRobOil(activittylist);
    }

    /**
     * 获取抢油活动
     */
    public static List<ActivityEntity> getRobOil(Context context){
        RobOilDBHelper robOilDBHelper = getRobOilDBHelper(context);
        List<ActivityEntity> activittylist = robOilDBHelper.getRobOil();
        return activittylist;
    }

    /**
     * 清空数据
     */
    public static void clearAll(Context context){
        RobOilDBHelper robOilDBHelper = getRobOilDBHelper(context);
        robOilDBHelper.clearAll();
    }

    /**
     * The helper is built from the first caller's context, and later calls return that same
     * instance.
     */
    public static RobOilDBHelper getRobOilDBHelper(Context context) {
        if(null == dbHelper){
            dbHelper = new RobOilDBHelper(context);
        }
        return dbHelper;
    }
}
