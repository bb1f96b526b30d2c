/*
 * Stand-in for SQLCipher for Android's SQLiteDatabase. Its native library is built for Android and
 * cannot load on the JVM, so this replacement keeps only the members the app calls and hands them
 * on to Android's own android.database.sqlite. It does NOT encrypt.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Every call goes to one wrapped Android database; CursorFactory here declares no method, unlike
 * SQLCipher's, which declares newCursor.
 */
public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; Android's SQLite needs nothing. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void close() {
        db.close();
    }
}
