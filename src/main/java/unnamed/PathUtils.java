/*
 * Builds paths by plain string appending and tests whether a path is a regular file.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * Joins and checks file paths.
 */
public class PathUtils {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends the parts as given, so each part brings its own separator where it needs one.
     */
    public static String concat(StringBuilder builder, String... parts) {
        // No separator is added. newBuilder("/sdcard") with "/Android" and "/data" gives
        // "/sdcard/Android/data". The builder is changed in place, so reusing it keeps the earlier
        // parts.
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * True when the path names an existing file.
     */
    public static boolean isValidFile(String path) {
        // Null or empty gives false without touching the disk; a directory also gives false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
