/*
 * prepareHost sets up what a device would offer before the activity exists. launch builds
 * MainActivity and pumps the main looper while the background scan and ad threads post back, and
 * start prints what resulted. The order matters: storage and installed packages must be in place
 * before setup runs onCreate, which starts the scan at once.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.gmiles.cleaner.R;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host would, under Robolectric: {@code mvn -q test -Dtest=AppLauncher -Dsdcard=DIR}.
 * It grants the storage permission, copies DIR (if given) into the emulated external storage, takes
 * each folder under DIR's android/data as an installed app, starts the launcher activity, runs the
 * main looper until the scan has finished, and prints what the activity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** The host's part: the storage permission, the storage and its installed apps. */
    static void prepareHost(String sdcard) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the early return, so the scan has storage permission even when no DIR is
        // given.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (sdcard == null || sdcard.isEmpty()) {
            return;
        }
        Path from = new File(sdcard).toPath();
        Path to = Environment.getExternalStorageDirectory().toPath();
        // Files.walk goes depth-first in pre-order, starting with DIR itself, so each folder is
        // created before the files in it. Existing files are overwritten.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // DIR itself relativizes to an empty path, which resolves to the storage root.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // listFiles returns null when the folder is missing, and that case is treated as no apps.
        File[] dataFolders = new File(sdcard, "android/data").listFiles(File::isDirectory);
        for (File folder : dataFolders == null ? new File[0] : dataFolders) {
            // A package record carrying only its name is enough for the shadow package manager to
            // list it as installed.
            PackageInfo info = new PackageInfo();
            info.packageName = folder.getName();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = folder.getName();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** Runs the main looper until the scan's result shows and the ad request has loaded, at most a minute. */
    static MainActivity launch() throws InterruptedException {
        // setup runs create, start and resume, so onCreate has already started the scan and the ad
        // request.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        long deadline = System.currentTimeMillis() + 60_000L;
        // Both conditions must hold: the text appears only after the scan posts its result, and
        // loadFinished only after the ad request is done. A scan that finds nothing leaves the
        // text empty, so the loop then runs until the one-minute deadline.
        while ((activity.resultView.getText().length() == 0 || !activity.adRequestTask.request.loadFinished)
                && System.currentTimeMillis() < deadline) {
            // idle runs what is due on the main looper, and the sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        }
        // Lets item 3's animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void start() throws Exception {
        prepareHost(System.getProperty("sdcard"));
        MainActivity activity = launch();
        ImageView item3 = (ImageView) activity.progressView.findCachedViewById(R.id.iv_bottom_progress_item3);
        System.out.println(activity.resultView.getText());
        StringBuilder chain = new StringBuilder();
        // Walks the loader chain through next, naming each source type and marking the loaded
        // ones.
        for (AdLoader loader = activity.adRequestTask.request.firstLoader; loader != null; loader = loader.next) {
            chain.append(' ').append(loader.getSource().getSourceType()).append(loader.isLoaded() ? " (loaded)" : "");
        }
        System.out.println("ad position " + activity.adRequestTask.request.adPositionId + ":" + chain);
        System.out.println("item 3 finished: "
                + (shadowOf(item3.getDrawable()).getCreatedFromResId() == R.drawable.iv_power_rotation_finish));
    }
}
