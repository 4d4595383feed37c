/*
 * Opens and caches a writable SQLite database stored under external storage. getWritableDatabase
 * checks the SD card and reuses a cached instance if it is open and writable. Otherwise it opens
 * the file from getDatabasePath, runs onCreate for version 0 or onUpgrade for any other mismatch
 * inside one transaction, stamps the new version, calls onOpen and caches the result. It returns
 * null when no card is usable, when no path is set, when called again during its own
 * initialisation, or when opening fails.
 */
package com.example.wordhi.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.example.wordhi.R;
import com.example.wordhi.tools.FileUtils;
import com.example.wordhi.tools.ToastUtil;

import java.io.File;

/**
 * 
 * sd存储的数据库辅助工具类
 * 
 */
public abstract class SDSQLiteOpenHelper {

    private final String mPath;
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;
    private final Context mContext;

    private SQLiteDatabase mDatabase = null;
    /**
     * Set while a database is being opened; synchronized is reentrant, so a call from onCreate,
     * onUpgrade or onOpen on the same thread gets null instead of recursing.
     */
    private boolean mIsInitializing = false;

    public SDSQLiteOpenHelper(Context context, String path, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
        mPath = path;
    }

    synchronized public SQLiteDatabase getWritableDatabase() {
        // 判断是否有存储卡
        if (!FileUtils.isSdCardCanUse()) {
            // 没有sd卡的情况下
            ToastUtil.show(R.string.sdcard_unable_use);
            return null;
        }
        if (mDatabase != null && mDatabase.isOpen()
                && !mDatabase.isReadOnly()) {
            // A cached database closed by a caller, such as DBHelper after each operation, fails
            // isOpen and is reopened below.
            return mDatabase; // 注意这里的判断过程
        }

        if (mIsInitializing) {
            return null;
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            if (mName == null) {
                // With no name an in-memory database is created, and its contents vanish when it
                // is closed.
                db = SQLiteDatabase.create(null);
            } else {
                File dbFile = getDatabasePath(mName);
                if (dbFile != null && dbFile.getPath() != null) {
                    db = SQLiteDatabase.openOrCreateDatabase(dbFile, mFactory);// 注意这里的判断过程
                } else {
                    // The finally block still resets mIsInitializing; db is null, so nothing is
                    // closed.
                    return null;
                }

            }
            int version = db.getVersion();
            if (version != mNewVersion) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    // Setting the version inside the transaction means a failed onCreate leaves
                    // version 0, so the next open retries creation.
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            success = true;
        } catch (Exception e) {
            // 被弹出情况下的处理
            ToastUtil.show(R.string.unknown_error);
        } finally {
            mIsInitializing = false;
            if (success) {
                if (mDatabase != null) {
                    try {
                        mDatabase.close();
                    } catch (Exception e) {
                        // 关闭旧库失败时忽略
                    }
                }
                // Only a fully opened database replaces the cache, after the previous one is
                // closed.
                mDatabase = db;
            } else {
                if (db != null) {
                    db.close();
                    db = null;
                }
            }
        }
        return db;
    }

    /**
     * Does nothing during initialisation; otherwise it closes and forgets the cached database, so
     * the next getWritableDatabase reopens it.
     */
    synchronized public void close() {
        if (mIsInitializing)
            return;
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    public File getDatabasePath(String dbFullName) {

        File file = null;
        // Paths are joined by plain concatenation, so mPath needs leading and trailing slashes:
        // root /storage/x plus /dir/ plus a.db gives /storage/x/dir/a.db. A null or empty mPath
        // returns null.
        if (mPath != null && !"".equals(mPath)) {
            String EXTERN_PATH = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + mPath;// 获取数据库存储路径
            File f = new File(EXTERN_PATH);
            if (!f.exists()) {
                f.mkdirs();
            }
            file = new File(EXTERN_PATH + dbFullName);
        }

        return file;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion);

    /**
     * 打开数据库时候调用的。
     * 
     * @param db
     */
    public void onOpen(SQLiteDatabase db) {
    }
}
