/*
 * Opens garbage_rules.db at version 1 with the shared AppContext, and fills it from
 * assets/garbage_rules.tsv when the database is first created. Each rule line becomes one
 * GarbageRecord row and adds its package to PackageRecord only once. The static instance is the
 * one DbManager reads, so it must be set before any session opens.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The app's rule database. The first time it is opened, it is made from the rules file that ships
 * in assets: one GarbageRecord row per rule and one PackageRecord row per package.
 */
public class DbLoader extends SQLiteOpenHelper {
    public static volatile DbLoader instance;
    private final Context context;

    /**
     * AppContext must be set first: both the helper and the asset reader use that context.
     */
    public DbLoader() {
        super(AppContext.Holder.INSTANCE.context, "garbage_rules.db", null, 1);
        context = AppContext.Holder.INSTANCE.context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE GarbageRecord (packageName TEXT NOT NULL, folder TEXT NOT NULL, name TEXT)");
        db.execSQL("CREATE TABLE PackageRecord (packageName TEXT PRIMARY KEY)");
        // Each line of the file is package, folder and name, separated by tabs; "#" starts a comment.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("garbage_rules.tsv"),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] values = line.split("\t");
                // Lines with fewer than three tab fields are skipped, and extra fields are
                // ignored. split drops trailing empty strings, so "a\tb\t" gives two fields and is
                // skipped, while "a\tb\tc\td" stores a, b and c.
                if (line.startsWith("#") || values.length < 3) {
                    continue;
                }
                db.execSQL("INSERT INTO GarbageRecord (packageName, folder, name) VALUES (?, ?, ?)",
                        new Object[]{values[0], values[1], values[2]});
                // OR IGNORE keeps one row per package: a second rule for the same package hits the
                // primary key and is dropped without error.
                db.execSQL("INSERT OR IGNORE INTO PackageRecord (packageName) VALUES (?)", new Object[]{values[0]});
            }
        } catch (IOException e) {
            // Thrown inside onCreate's transaction, so no half-made database is kept.
            throw new IllegalStateException("cannot read the rules file", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
