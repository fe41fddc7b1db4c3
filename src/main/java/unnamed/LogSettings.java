/*
 * A shared flag, read and written from any thread; volatile makes a write visible to readers on
 * other threads.
 */
package unnamed;

/**
 * Whether the app logs its ad requests in debug mode: off unless set.
 */
public class LogSettings {
    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
