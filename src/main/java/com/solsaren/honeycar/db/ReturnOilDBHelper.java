/*
 * Caches a list of Goods in a local SQLite table so it can be read back later. A single shared
 * helper is created on first use by getReturnOilDBHelper, and the static Context-taking methods
 * pass through it to the instance methods. Saving a list first deletes every row and then inserts
 * the items one at a time, and each insert opens and closes the writable database. Reading maps
 * each row back to a Goods. Every column is varchar, so numbers are written as their
 * String.valueOf text and parsed back with getFloat or getInt.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * 返油产品数据库助手
 */
public class ReturnOilDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chemi_app_return_oil_goods.db";
    /**
     * onUpgrade adds price and maxFund to databases from version 1, so raising this number needs a
     * matching branch there.
     */
    private static final int DB_VERSION = 2;
    private static final String TABLE_NAME = "ReturnOilGoods";
    private static final String COL_GOODSID = "goodsId";
    private static final String COL_TITLE = "title";
    private static final String COL_THUMBNAIL = "thumbnail";
    private static final String COL_ACTIONIMAGE = "actionImage";
    private static final String COL_SUMMARY = "summary";
    private static final String COL_VALUE = "value";
    private static final String COL_PERCENTAGE = "percentage";
    private static final String COL_STARS = "stars";
    private static final String COL_URL = "url";
    private static final String COL_PRICE = "price";
    private static final String COL_MAXFUND = "maxFund";
    /**
     * Shared instance, set on the first getReturnOilDBHelper call and reused by every static
     * method afterwards.
     */
    private static ReturnOilDBHelper dbHelper = null;

    public ReturnOilDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The _id key is never read back; rows are told apart only by their position in the query
        // result.
        String createDB_SQL = "create table " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_GOODSID + " varchar, "
                + COL_TITLE + " varchar, "
                + COL_THUMBNAIL + " varchar, "
                + COL_ACTIONIMAGE + " varchar, "
                + COL_SUMMARY + " varchar, "
                + COL_VALUE + " varchar, "
                + COL_PERCENTAGE + " varchar, "
                + COL_STARS + " varchar, "
                + COL_URL + " varchar, "
                + COL_PRICE + " varchar, "
                + COL_MAXFUND + " varchar"
                + ");";

        db.execSQL(createDB_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases created at version 1 run this branch. Both columns are NOT NULL with
        // default '', so rows that already exist get empty text in the new columns.
        if(oldVersion <= 1){
            // The literal price is the same column name as COL_PRICE.
            String sql = "alter table "+TABLE_NAME+" add price varchar NOT NULL DEFAULT ('');";
            db.execSQL(sql);
            sql = "alter table " + TABLE_NAME + " add " + COL_MAXFUND + " varchar NOT NULL DEFAULT ('');";
            db.execSQL(sql);
        }
    }

    /**
     * Returns a new list that is empty when the table has no rows or the cursor is null. No ORDER
     * BY is given, so the list follows the query's natural row order.
     */
    public List<Goods> getReturnOilGoods(){
        List<Goods> goodsList = new ArrayList<Goods>();
        String selectSQL = "select * from " + TABLE_NAME;
        SQLiteDatabase sqldb = this.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery(selectSQL, null);
        Goods goods = null;
        if(null != cursor) {
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    goods = new Goods();
                    goods.setGoodsId(cursor.getString(cursor.getColumnIndex(COL_GOODSID)));
                    goods.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                    goods.setThumbnail(cursor.getString(cursor.getColumnIndex(COL_THUMBNAIL)));
                    goods.setActionImage(cursor.getString(cursor.getColumnIndex(COL_ACTIONIMAGE)));
                    goods.setSummary(cursor.getString(cursor.getColumnIndex(COL_SUMMARY)));
                    // The value is stored as text such as "12.5", and getFloat parses it back to
                    // 12.5f; price, percentage and maxFund work the same way.
                    goods.setValue(cursor.getFloat(cursor.getColumnIndex(COL_VALUE)));
                    goods.setPercentage(cursor.getFloat(cursor.getColumnIndex(COL_PERCENTAGE)));
                    goods.setStars(cursor.getInt(cursor.getColumnIndex(COL_STARS)));
                    goods.setUrl(cursor.getString(cursor.getColumnIndex(COL_URL)));
                    goods.setPrice(cursor.getFloat(cursor.getColumnIndex(COL_PRICE)));
                    goods.setMaxFund(cursor.getFloat(cursor.getColumnIndex(COL_MAXFUND)));
                    goodsList.add(goods);
                }
            }
            cursor.close();
        }
        // The database is closed even when the cursor was null.
        sqldb.close();
        return goodsList;
    }

    /**
     * 存入返油产品
     * @param goods  返款商品
     */
    synchronized public void setReturnOilGoods(Goods goods){

        // The eleven placeholders bind in this column order, so the argument array below must keep
        // the same order when a column is added.
        String sql = "insert into " + TABLE_NAME + " ("
                + COL_GOODSID + ", "
                + COL_TITLE + ", "
                + COL_THUMBNAIL + ", "
                + COL_ACTIONIMAGE + ", "
                + COL_SUMMARY + ", "
                + COL_VALUE + ", "
                + COL_PERCENTAGE + ", "
                + COL_STARS + ", "
                + COL_URL + ", "
                + COL_PRICE + ", "
                + COL_MAXFUND
                + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        SQLiteDatabase sqldb = this.getWritableDatabase();
        // Numeric arguments go through String.valueOf. Text fields are bound as they are, so a
        // null field is stored as SQL NULL.
        sqldb.execSQL(sql, new Object[]{
                goods.getGoodsId(),
                goods.getTitle(),
                goods.getThumbnail(),
                goods.getActionImage(),
                goods.getSummary(),
                String.valueOf(goods.getValue()),
                String.valueOf(goods.getPercentage()),
                String.valueOf(goods.getStars()),
                goods.getUrl(),
                String.valueOf(goods.getPrice()),
                String.valueOf(goods.getMaxFund())
        });
        // Closing after each insert means a list save opens and closes the database once per item.
        sqldb.close();
    }

    /**
     * An empty list does nothing and leaves the old rows in place, while a non-empty list replaces
     * the whole table. The delete and each insert run as separate statements, so if one insert
     * fails, the rows before it stay and the old rows are already gone.
     */
    public void setReturnOilGoods(List<Goods> goodsList){
        if(goodsList.size() > 0){
            clearAll();
            for (Goods goods : goodsList){
                // The Goods argument picks the synchronized single-item overload.
                setReturnOilGoods(goods);
            }
        }
    }

    /**
     * 清空表的数据
     */
    public void clearAll(){
        String deleteSQL = "delete from " + TABLE_NAME;
        SQLiteDatabase sqldb = this.getWritableDatabase();
        sqldb.execSQL(deleteSQL);
        sqldb.close();
    }

        /**
         * 保存返款商品
         * @param goodsList 返款商品
         */
    public static void setReturnOilGoods(Context context, List<Goods> goodsList){
        ReturnOilDBHelper returnOilDBHelper = getReturnOilDBHelper(context);
        returnOilDBHelper.setReturnOilGoods(goodsList);
    }

    /**
     * 获取返款商品
     */
    public static List<Goods> getReturnOilGoods(Context context){
        ReturnOilDBHelper returnOilDBHelper = getReturnOilDBHelper(context);
        List<Goods> goodsList = returnOilDBHelper.getReturnOilGoods();
        return goodsList;
    }

    /**
     * 清空数据
     */
    public static void clearAll(Context context){
        ReturnOilDBHelper returnOilDBHelper = getReturnOilDBHelper(context);
        returnOilDBHelper.clearAll();
    }

    /**
     * Created lazily with the context of the first caller; later calls return the same instance
     * and their context argument is ignored.
     */
    public static ReturnOilDBHelper getReturnOilDBHelper(Context context) {
        if(null == dbHelper){
            dbHelper = new ReturnOilDBHelper(context);
        }
        return dbHelper;
    }
}
