/*
 * Stand-in for SQLCipher for Android's SQLiteStatement: the called members only, handed on to
 * android.database.sqlite.SQLiteStatement. Not encrypted.
 */
package net.sqlcipher.database;

/**
 * Each call goes straight to the wrapped Android statement, with no check of its own.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public void execute() {
        statement.execute();
    }
}
