/*
 * Checks whether a package is installed by asking the app context's package manager for its info,
 * with no flags.
 */
package unnamed;

import android.content.pm.PackageManager;

/**
 * Looks packages up in the package manager.
 */
public class PackageUtils {
    public static boolean isInstalled(String packageName) {
        try {
            AppContext.Holder.INSTANCE.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The name when that package is installed, otherwise "".
     */
    public static String resolvePackageName(String packageName) {
        return isInstalled(packageName) ? packageName : "";
    }
}
