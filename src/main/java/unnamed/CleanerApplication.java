/*
 * Sets the shared AppContext in onCreate, after super, so code that runs once the app has started
 * finds the context set.
 */
package unnamed;

import android.app.Application;

/**
 * The app's Application: it hands its context to AppContext, which the scanner and its tasks read.
 */
public class CleanerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.Holder.INSTANCE.context = this;
    }
}
