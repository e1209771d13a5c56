/*
 * Stores DingdanBean.Dingdan records in a local SQLite table through one shared instance.
 * getInstance builds the object once, opening YuyueDbHelper on the file yuyue_dingdan.db at
 * version 1, and later calls return that same instance whatever Context they pass. addYuyueDingdan
 * inserts a row, deleteBlackNum removes rows by ID, getAllYuyueDingDan and getYuyueByPage read
 * rows back into beans, and getBlackNumCount counts them. Each method gets the database from the
 * helper itself, so no call order is needed.
 */
package com.lanlavo.momo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.provider.BaseColumns;

import com.lanlavo.momo.bean.DingdanBean;

import java.util.ArrayList;
import java.util.List;

public class YuyueDao {

    /**
     * Built lazily in getInstance; the helper it holds keeps the Context from the first call.
     */
    private static YuyueDao instance;
    private String table_yuyue_dingdan = "yuyue_dingdan";
    private YuyueDbHelper dbHepler;


    private YuyueDao(Context ctx) {
        dbHepler = new YuyueDbHelper(ctx, "yuyue_dingdan.db", 1);
    }

    /**
     * synchronized so two threads calling at once cannot both see null and build two helpers.
     */
    public static synchronized YuyueDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new YuyueDao(ctx);
        }
        return instance;
    }

    public void addYuyueDingdan(String ID, String DiZhi, String JinEr, String AddTime, String OrderType,
                                String PayStatus, String OrderPinLei, String keHu_Tel) {
        SQLiteDatabase db = dbHepler.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ID", ID);
        values.put("DiZhi", DiZhi);
        values.put("JinEr", JinEr);
        values.put("AddTime", AddTime);
        values.put("OrderType", OrderType);
        values.put("PayStatus", PayStatus);
        values.put("OrderPinLei", OrderPinLei);
        values.put("KeHu_Tel", keHu_Tel);
        // _id is named only as the column SQLite may fill with NULL if values were empty; its
        // autoincrement keeps rows in insert order. The schema has no unique rule on ID, so the
        // same ID can be stored twice.
        db.insert(table_yuyue_dingdan, BaseColumns._ID, values);
    }

    /**
     * 删除
     */
    public void deleteBlackNum(String ID) {
        SQLiteDatabase db = dbHepler.getWritableDatabase();
        // Removes every row whose ID column equals the argument, duplicates included; the ? binds
        // ID as a value, not as SQL text.
        db.delete(table_yuyue_dingdan, " ID = ?", new String[]{ID});
    }

    /**
     * 查询所有
     */
    public List<DingdanBean.Dingdan> getAllYuyueDingDan() {
        List<DingdanBean.Dingdan> yuyueList = new ArrayList<DingdanBean.Dingdan>();
        SQLiteDatabase db = dbHepler.getReadableDatabase();
        Cursor cursor = db.query(table_yuyue_dingdan, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String ID = cursor.getString(cursor.getColumnIndex("ID"));
            // The query selects all columns in table order, so index 0 is _id and 1 is ID; these
            // fixed indices 2 to 8 depend on the column order in YuyueDbHelper.onCreate.
            String DiZhi = cursor.getString(2);
            String JinEr = cursor.getString(3);
            String AddTime =cursor.getString(4);
            String OrderType = cursor.getString(5);
            String PayStatus = cursor.getString(6);
            String OrderPinLei = cursor.getString(7);
            String KeHu_Tel = cursor.getString(8);
            DingdanBean.Dingdan blackBean = new DingdanBean.Dingdan(ID, DiZhi, JinEr, AddTime, OrderType,
                    PayStatus, OrderPinLei, KeHu_Tel);
            yuyueList.add(blackBean);
        }
        cursor.close();
        // Pauses the calling thread for two seconds after the cursor is closed, so every call
        // takes at least that long.
        SystemClock.sleep(2000);
        return yuyueList;
    }


    /**
     * 分页查询
     */
    public List<DingdanBean.Dingdan> getYuyueByPage(int pageSize, int currPageIndex) {
        List<DingdanBean.Dingdan> yuyueList = new ArrayList<DingdanBean.Dingdan>();
        SQLiteDatabase db = dbHepler.getReadableDatabase();

        // Newest rows come first by _id. The offset is pageSize * currPageIndex, so pages start at
        // zero: pageSize 10 and currPageIndex 2 skip 20 rows and return rows 21 to 30. A page past
        // the end gives an empty list.
        Cursor cursor = db.rawQuery("select * from yuyue_dingdan order by _id desc limit ? offset ?;", new String[] {pageSize+"" , pageSize *currPageIndex +""});

        while (cursor.moveToNext()) {
            String ID = cursor.getString(cursor.getColumnIndex("ID"));
            String DiZhi = cursor.getString(2);
            String JinEr = cursor.getString(3);
            String AddTime =cursor.getString(4);
            String OrderType = cursor.getString(5);
            String PayStatus = cursor.getString(6);
            String OrderPinLei = cursor.getString(7);
            String KeHu_Tel = cursor.getString(8);

            DingdanBean.Dingdan blackBean = new DingdanBean.Dingdan(ID, DiZhi, JinEr, AddTime, OrderType,
                    PayStatus, OrderPinLei, KeHu_Tel);
            yuyueList.add(blackBean);
        }

        cursor.close();

        // Same two-second pause as in getAllYuyueDingDan, applied to every page.
        SystemClock.sleep(2000);

        return yuyueList;
    }

    /**
     * 查询共有多少记录
     */
    public int getBlackNumCount() {
        SQLiteDatabase db = dbHepler.getReadableDatabase();
        // count(*) returns exactly one row even on an empty table, so moveToNext and getInt(0)
        // always find it and yield 0 there.
        Cursor cursor = db.query(table_yuyue_dingdan, new String[] { "count(*)" }, null, null, null, null,
                null);
        cursor.moveToNext();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
