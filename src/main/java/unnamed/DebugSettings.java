/*
 * A volatile static flag, false by default, that any thread can read.
 */
package unnamed;

/**
 * Whether the app runs in debug mode: off unless set.
 */
public class DebugSettings {
    public static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }
}
