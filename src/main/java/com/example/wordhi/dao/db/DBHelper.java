/*
 * Wraps one shared SD-card database helper in static calls that each open the database, run a
 * statement or query inside a transaction, close the cursor and database, and pass any exception
 * to ThrowableHandle. exec writes, getCount reads the first column of the first row, havaData
 * tests that value, and query hands each row to an IQuery callback. Because every call closes the
 * database, the next call makes the helper reopen it.
 */
package com.example.wordhi.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.wordhi.tools.ThrowableHandle;

/**
 * 数据库操作的公共类
 */
public class DBHelper {

    /**
     * 查询
     * 
     */
    public static interface IQuery {
        /**
         * Called once per row while the cursor sits on that row; the cursor is closed after the
         * loop, so copy values out rather than keeping the cursor.
         */
        public void handle(Cursor mCursor);
    }

    /**
     * Built at class load with App.getApp(), so the application object must exist before DBHelper
     * is first used.
     */
    private static MeSqliteOpenHelper helper = new MeSqliteOpenHelper();

    /**
     * 执行SQL
     * 
     * @param sql
     * @param objects
     * @return 执行成功返回true
     */
    public static boolean exec(Context mContext, String sql, Object... objects) {

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            db.beginTransaction();
            db.execSQL(sql, objects);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            ThrowableHandle.handle(mContext, e);
            // Without setTransactionSuccessful, the endTransaction in the finally block rolls the
            // statement back.
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 返回查询结果中第一行第一列的数量，没有结果时为0
     * 
     * @param sql
     * @param args
     * @return
     */
    public static int getCount(Context mContext, String sql, String... args) {

        SQLiteDatabase db = null;
        Cursor mCursor = null;
        int count = 0;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            mCursor = db.rawQuery(sql, args);
            if (mCursor != null) {
                // Only the first row is read: SELECT COUNT(*) FROM ITEMS WHERE ADV_ID=? with "3"
                // yields that count, and a query with no rows leaves 0.
                if (mCursor.moveToNext()) {
                    count = mCursor.getInt(0);
                    db.setTransactionSuccessful();
                }
            }
            return count;
        } catch (Exception e) {
            ThrowableHandle.handle(mContext, e);
            // Any failure, including no database being available, lands here and returns 0.
            return count;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

    }

    /**
     * 判断是否有数据:true有数据 false=没有
     * 
     * @param sql
     * @param args
     * @return
     */
    public static boolean havaData(Context mContext, String sql, String... args) {

        return getCount(mContext, sql, args) > 0;
    }

    /**
     * SQL查询，IQuery 用来处理每一行 while(mCursor.moveToNext)
     * 
     * @param sql
     * @param handle
     * @param args
     */
    public static void query(Context mContext, String sql, IQuery handle, String... args) {
        SQLiteDatabase db = null;
        Cursor mCursor = null;
        try {
            db = helper.getWritableDatabase();
            if (db == null) {
                return;
            }
            db.beginTransaction();
            mCursor = db.rawQuery(sql, args);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    // An exception from the handler stops the loop and is reported, and the
                    // remaining rows are skipped.
                    handle.handle(mCursor);
                }
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            ThrowableHandle.handle(mContext, e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

}
