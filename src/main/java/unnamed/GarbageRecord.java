/*
 * A row class read by reflection; its field names are the column names.
 */
package unnamed;

/**
 * One rule: the folder, relative to external storage, where an app leaves junk, and a name for it.
 */
public class GarbageRecord {
    public String packageName;
    public String folder;
    public String name;
}
