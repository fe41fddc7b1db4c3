/*
 * Maps rows to objects by reflection. Each row class needs a no-argument constructor and a public
 * String field for each column name, or list throws ReflectiveOperationException. Every value is
 * read as a string.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a table's rows as objects of its row class, each column into the field of that name.
 */
public class DbQuery<T> {
    public final DbTable<T> table;
    /**
     * The columns to read; null reads them all.
     */
    public String[] columns;

    public DbQuery(DbTable<T> table) {
        this.table = table;
    }

    /**
     * Makes the query read that column alone.
     */
    public void withProperty(String property) {
        columns = new String[]{property};
    }

    public List<T> list() throws ReflectiveOperationException {
        List<T> rows = new ArrayList<>();
        // No selection and no order, so every row of the table comes back in the database's order.
        try (Cursor cursor = table.db.query(table.name, columns, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                T row = table.type.getDeclaredConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getField sees only public fields, so each column needs a public String field
                    // with the same name.
                    table.type.getField(cursor.getColumnName(i)).set(row, cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
