/*
 * Opens the app's SQLCipher-encrypted database, which holds the single orders table whose column
 * names OrderDao defines. Each instance opens the database in its constructor and keeps it in db
 * until cleanup closes it, so every DBHelper must be cleaned up by its user.
 */
package com.ralnovik.akuma.helper;

import android.content.Context;

import com.ralnovik.akuma.dao.OrderDao;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 暗号化 DB（SQLCipher）のヘルパー
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "akuma.db";
    private static final int DB_VERSION = 1;
    /** DB のパスワード */
    private static final String DB_PASSWORD = "ralnovik_akuma_db";

    public SQLiteDatabase db;

    /**
     * DB を開く
     * @param context コンテクスト
     * @param writable 書き込みするなら true
     */
    public DBHelper(Context context, boolean writable) {
        super(context, DB_NAME, null, DB_VERSION);
        // The native SQLCipher libraries must be loaded before the first database open below.
        SQLiteDatabase.loadLibs(context);
        db = writable ? getWritableDatabase(DB_PASSWORD) : getReadableDatabase(DB_PASSWORD);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String[] c = OrderDao.COLUMNS;
        // Columns are taken by position: index 0 becomes the autoincrement key, 1 to 3 become text
        // and 4 an integer. The order of OrderDao.COLUMNS must therefore match these types.
        db.execSQL("create table " + OrderDao.TABLE_NAME + " (" + c[0] + " integer primary key autoincrement, "
                + c[1] + " text, " + c[2] + " text, " + c[3] + " text, " + c[4] + " integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * DB を閉じる
     */
    public void cleanup() {
        // Setting db to null makes a second call do nothing.
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
