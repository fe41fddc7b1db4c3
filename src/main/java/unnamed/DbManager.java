/*
 * A singleton that opens a new session on each call, over the readable database of
 * DbLoader.instance, which must already be set.
 */
package unnamed;

/**
 * Opens sessions on the rule database that DbLoader.instance makes.
 */
public class DbManager {
    public DbSession getSession() {
        return new DbSession(DbLoader.instance.getReadableDatabase());
    }

    public static class Holder {
        public static final DbManager INSTANCE = new DbManager();
    }
}
