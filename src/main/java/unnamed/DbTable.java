/*
 * Binds a database to a row class and uses the class's simple name as the table name, so renaming
 * the class changes which table is read.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table whose columns are the public fields of its row class.
 */
public class DbTable<T> {
    public final SQLiteDatabase db;
    public final Class<T> type;
    public final String name;

    public DbTable(SQLiteDatabase db, Class<T> type) {
        this.db = db;
        this.type = type;
        this.name = type.getSimpleName();
    }
}
