/*
 * Adds a tag prefix only once: name "worker" with tag "Scan" gives "Scan#worker", and
 * "Scan#worker" stays as it is.
 */
package unnamed;

/**
 * Names threads after the class that starts them.
 */
public class ThreadNames {
    /**
     * Prefixes the name with the tag; a name that already carries it is returned as it is.
     */
    public static String makeName(String name, String tag) {
        return name.startsWith(tag) ? name : tag + "#" + name;
    }
}
