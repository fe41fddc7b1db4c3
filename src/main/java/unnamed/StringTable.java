/*
 * An identity lookup: the caller gets back the same reference it passed in.
 */
package unnamed;

/**
 * The table of the app's hidden strings. They stay hidden: get returns the string as it is given and decodes nothing.
 */
public class StringTable {
    public static String get(String s) {
        return s;
    }
}
