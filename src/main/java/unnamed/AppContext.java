/*
 * A singleton made through a holder class; its context stays null until
 * CleanerApplication.onCreate sets it, so readers must run after that.
 */
package unnamed;

import android.content.Context;

/**
 * The application context that the scanner and its tasks read. CleanerApplication sets it at start.
 */
public class AppContext {
    public Context context;

    public static class Holder {
        public static final AppContext INSTANCE = new AppContext();
    }
}
