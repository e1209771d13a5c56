/*
 * Opens the yuyue_dingdan database for YuyueDao and creates its single table the first time the
 * file is opened.
 */
package com.lanlavo.momo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class YuyueDbHelper extends SQLiteOpenHelper {

    public YuyueDbHelper(Context context, String name, int version) {
        // Passing null as the cursor factory keeps the default cursors.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order fixes the cursor indices YuyueDao reads: _id 0, ID 1, DiZhi 2, through
        // KeHu_Tel 8.
        db.execSQL("create table yuyue_dingdan(_id integer primary key autoincrement,ID varchar(20),DiZhi varchar(40),JinEr varchar(10),AddTime varchar(40),OrderType varchar(10),PayStatus varchar(10),OrderPinLei varchar(10),KeHu_Tel varchar(15));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
