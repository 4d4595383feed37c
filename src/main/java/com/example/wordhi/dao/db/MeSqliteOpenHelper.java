/*
 * Supplies the app's schema to SDSQLiteOpenHelper. The no-argument constructor opens wordhi.db at
 * version 1 in a fixed directory under external storage, onCreate builds all seven tables from
 * DBUtils, and onUpgrade reruns four of the create statements.
 */
package com.example.wordhi.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.wordhi.App;

public class MeSqliteOpenHelper extends SDSQLiteOpenHelper {
    public MeSqliteOpenHelper() {
        // The path starts and ends with a slash because getDatabasePath appends it to the external
        // storage root and then appends the name directly.
        super(App.getApp(), "/com.indigo.wordhi/", "wordhi.db",
                null, 1);
    }

    public MeSqliteOpenHelper(Context context, String path, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, path, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBUtils.DbContent_adventure.CREATETAB_ADVENTURE);
        db.execSQL(DBUtils.DbContent_Item.CREATETAB_ITEMS);
        db.execSQL(DBUtils.DbContent_Users.CREATETAB_USERS);// 用户表
        // 买下归属
        db.execSQL(DBUtils.DbContent_Item_Users.CREATETAB_IU);

        db.execSQL(DBUtils.READ_PROGRESS.TABLE_CREATE);
        db.execSQL(DBUtils.PLOT_PAGE.TABLE_CREATE);
        db.execSQL(DBUtils.FOOT.TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // IF NOT EXISTS makes these no-ops for tables that already exist, so an upgrade adds only
        // missing tables among these four.
        db.execSQL(DBUtils.DbContent_adventure.CREATETAB_ADVENTURE);
        // 道具表
        db.execSQL(DBUtils.DbContent_Item.CREATETAB_ITEMS);
        // 用户表
        db.execSQL(DBUtils.DbContent_Users.CREATETAB_USERS);
        // 买下归属
        db.execSQL(DBUtils.DbContent_Item_Users.CREATETAB_IU);
    }
}
