/*
 * Holds the table and column names plus CREATE TABLE IF NOT EXISTS and DROP TABLE IF EXISTS
 * statements for seven SQLite tables, one nested class per table. MeSqliteOpenHelper runs the
 * create strings when the database is first built, and the column constants give queries the same
 * names the schema uses. Every create statement uses IF NOT EXISTS, so running one against an
 * existing table leaves its columns and rows unchanged. A changed column list here therefore
 * reaches only freshly created tables.
 */
package com.example.wordhi.dao.db;

/**
 * 数据库表格工具类
 */
public class DBUtils {

    /**
     * 表格 名,列 名
     * 
     */
    public static class DbContent_Item {
        public static final String TABLENAME_ITEMS = "ITEMS";
        public static final String ADV_ID = "ADV_ID";
        public static final String FOOT_ID = "FOOT_ID";
        public static final String PLOT_ID = "PLOT_ID";
        /**
         * ID is the local autoincrement key; _ID is a separate NOT NULL integer column with no
         * default, so each insert must supply it.
         */
        public static final String item_id = "ID";
        public static final String item_NetId = "_ID";
        public static final String item_name = "NAME";
        public static final String item_type = "TYPE";
        public static final String item_abstract = "ABSTRACT";
        public static final String item_price = "PRICE";
        public static final String item_grade = "GRADE";
        public static final String IS_NEW = "IS_NEW";

        /**
         * Inserts must give _ID, ADV_ID, FOOT_ID, PLOT_ID and IS_NEW, which are NOT NULL without
         * defaults; NAME, TYPE, ABSTRACT, PRICE and GRADE may be left null.
         */
        public static String CREATETAB_ITEMS = "CREATE TABLE IF NOT EXISTS "
                + TABLENAME_ITEMS + "(" +
                item_id + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ," +
                item_NetId + " INTEGER NOT NULL ," +
                // 冒险ID
                ADV_ID + " INTEGER NOT NULL ," +
                // 足迹ID
                FOOT_ID + " INTEGER NOT NULL ," +
                // 片段ID
                PLOT_ID + " INTEGER NOT NULL ," +
                item_name + " " + " TEXT NULL ," +
                item_type + " INTEGER NULL ," +
                item_abstract + " TEXT  ," +
                item_price + " INTEGER NULL ," +
                item_grade + " INTEGER NULL ," +
                IS_NEW + " INTEGER NOT NULL );";

        /**
         * Drops the items table together with all its rows; IF EXISTS keeps this from failing when
         * the table is absent.
         */
        public static String DROPTB = "DROP TABLE IF EXISTS " + TABLENAME_ITEMS;
    }

    /**
     * Each row pairs an ITEM_ID with a USERS_ID, with an optional time and a quantity.
     */
    public static class DbContent_Item_Users {
        public static String TABLENAME_ITEMUSERS = "ITEM_IN_USERS";
        public static String IU_Id = "ID";
        public static String IU_ItemId = "ITEM_ID";
        public static String IU_UsersId = "USERS_ID";
        public static String IU_Time = "TIME";
        public static String IU_Count = "ITEM_QTY";

        /**
         * ITEM_QTY defaults to 1 when an insert omits it, so a plain insert records one unit; TIME
         * is free text and may be null.
         */
        public static String CREATETAB_IU = "CREATE TABLE IF NOT EXISTS "
                + TABLENAME_ITEMUSERS + "(" + IU_Id
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + IU_ItemId
                + " INTEGER NOT NULL," + IU_UsersId + " INTEGER NOT NULL,"
                + IU_Time + " TEXT," + IU_Count + " INTEGER NOT NULL DEFAULT 1 );";

        public static String DROPTB = "DROP TABLE IF EXISTS " + TABLENAME_ITEMUSERS;
    }

    public static class DbContent_Users {
        public static String TABLENAME_USERS = "USERS";
        public static String users_id = "ID";
        public static String users_netId = "_ID";
        public static String users_username = "USERNAME";
        public static String users_password = "PASSWORD";
        public static String users_email = "EMAIL";
        public static String users_gold = "GOLDCOUNT";
        public static String users_userimg = "USERIMG";
        public static String users_imei = "IMEI";
        public static String users_bag_num = "BAG_NUM";
        public static String users_hp_num = "HP_NUM";
        public static String users_exp_num = "EXP_NUM";
        public static String users_token = "TOKEN";
        /**
         * USERNAME, PASSWORD, GOLDCOUNT, IMEI and _ID must be supplied; BAG_NUM, HP_NUM and
         * EXP_NUM default to 1000, 100 and 0, so a user inserted with only the required columns
         * starts with those values. SQLite does not enforce the varchar lengths, so longer strings
         * are stored as given.
         */
        public static String CREATETAB_USERS = "CREATE TABLE IF NOT EXISTS "
                + TABLENAME_USERS + "(" +
                users_id + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL," +
                users_netId + " INTEGER NOT NULL ," +
                users_username + " varchar(20) NOT NULL ," +
                users_password + " varchar(20) NOT NULL ," +
                users_email + "  varchar(30) NULL ," +
                users_gold + "  INTEGER NOT NULL ," +
                users_userimg + " varchar(255) NULL ," +
                users_imei + " varchar(25) NOT NULL ," +
                users_bag_num + "  INTEGER NOT NULL DEFAULT 1000 ," +
                users_hp_num + "  INTEGER NOT NULL DEFAULT 100 ," +
                users_exp_num + "  INTEGER NOT NULL DEFAULT 0 ," +
                users_token + " text NULL );";

        public static String DROPTB = "DROP TABLE IF EXISTS " + TABLENAME_USERS;
    }

    public static final class DbContent_adventure {

        public static final String TABLENAME_ADVENTURE = "ADVENTURES";
        public static final String id = "ID";
        public static final String _id = "_ID";
        public static final String adventure_Name = "NAME";
        public static final String adventure_Img = "IMG";
        public static final String adventure_edited_author = "EDITED_AUTHOR";
        public static final String adventure_original_author = "ORIGINAL_AUTHOR";
        public static final String adventure_footprintNum = "FOOTPRINTNUM";
        public static final String adventure_price = "PRICE";
        public static final String adventure_nowprice = "NOWPRICE";
        public static final String adventure_abstracts = "ABSTRACTS";
        public static final String adventure_subscribeCount = "SUBSCRIBE_COUNT";
        public static final String adventure_categoryId = "CATEGORY_ID";
        public static final String IS_NEW = "IS_NEW";

        /**
         * Column names here are written as literals rather than through the constants above, apart
         * from IS_NEW, so renaming a constant would not rename the created column. Besides ID,
         * only _ID and PRICE are required.
         */
        public static final String CREATETAB_ADVENTURE = "CREATE TABLE IF NOT EXISTS "
                + TABLENAME_ADVENTURE
                + "("
                +
                // 本地ID
                "ID INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
                + "_ID INTEGER NOT NULL ,"
                + "NAME varchar(30) NULL ,"
                +
                // 图片
                "IMG varchar(255) NULL ,"
                + "EDITED_AUTHOR varchar(15) NULL ,"
                + "ORIGINAL_AUTHOR varchar(15) NULL ,"
                + "FOOTPRINTNUM  INTEGER NULL ,"
                + "PRICE  INTEGER NOT NULL ,"
                + "NOWPRICE  INTEGER NULL ,"
                + "ABSTRACTS text NULL ,"
                + "SUBSCRIBE_COUNT  INTEGER NULL ,"
                +
                // 目录ID
                "CATEGORY_ID INTEGER NULL ," + IS_NEW + " INTEGER NULL "
                + ");";
        public static final String DROPTB = "DROP TABLE IF EXISTS " + TABLENAME_ADVENTURE;

    }

    /**
     * 足迹表格属性
     */
    public static final class FOOT {
        public static final String TABLE_NAME = "FOOTPRINT";
        public static final String ID = "ID";
        public static final String ADV_ID = "ADV_ID";
        public static final String FOOT_ID = "FOOT_ID";
        public static final String NAME = "NAME";
        /**
         * The sequence column is created as FOOT_INDEX; there is no column called INDEX, so
         * queries must use this constant's value.
         */
        public static final String INDEX = "FOOT_INDEX";
        /** 价格 */
        public static final String PRICE = "PRICE";
        /** 定价 */
        public static final String SELL_PRICE = "SELL_PRICE";
        /** 出版日期 */
        public static final String PUBLISH_DATE = "PUBLISH_DATE";
        /** 片段总数 */
        public static final String PLOT_COUNT = "PLOT_COUNT";
        /** 字数 */
        public static final String WORD_COUNT = "WORD_COUNT";

        /** 是否正在阅读本冒险中的足迹：1正在，0不是 */
        public static final String IS_READING = "IS_READING";
        /** 是否读完：1 就是已经读完，0还未读完 */
        public static final String IS_FINISH = "IS_FINISH";

        public static final String DROPTB = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Every column is NOT NULL with no default, so each insert must supply all eleven non-key
         * columns, including the 0/1 flags IS_READING and IS_FINISH; PUBLISH_DATE is stored as
         * text.
         */
        public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + // 号
                ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + // 冒险数据库ID
                ADV_ID
                + " INTEGER NOT NULL,"
                + // 足迹网络ID
                FOOT_ID
                + " INTEGER NOT NULL,"
                + // 足迹名
                NAME
                + " varchar(50) NOT NULL,"
                + // 足迹顺序
                INDEX
                + " INTEGER NOT NULL,"
                +
                PRICE
                + " INTEGER NOT NULL,"
                +
                SELL_PRICE
                + " INTEGER NOT NULL,"
                +
                PUBLISH_DATE
                + " varchar(50) NOT NULL,"
                +
                PLOT_COUNT
                + " INTEGER NOT NULL,"
                +
                WORD_COUNT
                + " INTEGER NOT NULL,"
                +
                IS_READING
                + " INTEGER NOT NULL,"
                +
                IS_FINISH
                + " INTEGER NOT NULL"
                + ");";
    }

    /**
     * 阅读每一片段的阅读进度
     */
    public static final class PLOT_PAGE {
        /**
         * Column names here have no underscore (ADVID, FOOTID, PLOTID, SUBSTART), unlike
         * READ_PROGRESS, so the two tables' constants are not interchangeable.
         */
        public static final String TABLE_NAME = "PLOT_PAGE";
        public static final String ID = "ID";
        public static final String ADV_ID = "ADVID";
        public static final String FOOT_ID = "FOOTID";
        public static final String PLOT_ID = "PLOTID";
        /** 阅读的页码 */
        public static final String PLOT_PAGE = "PAGE";
        /** 子数据开始的位置 */
        public static final String SUB_START = "SUBSTART";
        /** 子数据的长度 */
        public static final String SUB_LEN = "SUBLEN";
        public static final String DROPTB = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Inside this class the simple name PLOT_PAGE resolves to the field, not the class, so the
         * column created is PAGE. All six non-key columns are required.
         */
        public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + ADV_ID + " INTEGER NOT NULL,"
                + FOOT_ID + " INTEGER NOT NULL,"
                + PLOT_ID + " INTEGER NOT NULL,"
                + PLOT_PAGE + " INTEGER NOT NULL,"
                + SUB_START + " INTEGER NOT NULL,"
                + SUB_LEN + " INTEGER NOT NULL"
                + ");";
    }

    /**
     * The schema does not limit how many rows carry IS_MAX_READ = 1; keeping that flag consistent
     * is left to the code writing the rows.
     */
    public static final class READ_PROGRESS {
        public static final String TABLE_NAME = "READ_PROGRESS";
        public static final String ID = "ID";
        // 冒险本地的ID
        public static final String ADV_ID = "ADV_ID";
        // 足迹本地的ID
        public static final String FOOT_ID = "FOOT_ID";
        // 读到某个章节
        public static final String PLOT_ID = "PLOT_ID";
        // 阅读到的对应的子数据位置
        public static final String SUB_START = "SUB_START";
        // 阅读的页码
        public static final String PLOT_PAGE = "PAGE";
        // 是否是最大的阅读记录：1 表示最大记录 0不是
        public static final String IS_MAX_READ = "IS_MAX_READ";

        public static final String DROPTB = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Uses ADV_ID, FOOT_ID and PLOT_ID like ITEMS and FOOTPRINT, and SUB_START where PLOT_PAGE
         * has SUBSTART; all six non-key columns are required.
         */
        public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + ADV_ID + " INTEGER NOT NULL,"
                + FOOT_ID + " INTEGER NOT NULL,"
                + PLOT_ID + " INTEGER NOT NULL,"
                + SUB_START + " INTEGER NOT NULL,"
                // 阅读到第几页
                + PLOT_PAGE + " INTEGER NOT NULL,"
                + IS_MAX_READ + " INTEGER NOT NULL" + ");";
    }

}
