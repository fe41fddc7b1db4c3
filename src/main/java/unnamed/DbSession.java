/*
 * Wraps an open database and hands out table views; each table's name is its row class's simple
 * name, for example GarbageRecord.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open rule database.
 */
public class DbSession {
    public final SQLiteDatabase db;

    public DbSession(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The table that holds the rows of the class; it bears the class's simple name.
     */
    public <T> DbTable<T> table(Class<T> type) {
        return new DbTable<>(db, type);
    }
}
