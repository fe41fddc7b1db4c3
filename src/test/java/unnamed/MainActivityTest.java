/*
 * Starts the app against a temporary folder as external storage and checks that the main screen
 * lists a junk apk found by the scan.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    @Test
    public void launcherShowsTheScannedJunk() throws Exception {
        File apkFolder = sdcard.newFolder("GDTDOWNLOAD", "apk");
        Files.write(new File(apkFolder, "junk.apk").toPath(), new byte[2048]);
        AppLauncher.prepareHost(sdcard.getRoot().getPath());

        MainActivity activity = AppLauncher.launch();

        String text = activity.resultView.getText().toString();
        // 2048 bytes shown as 2.05 kB means decimal units: 2048 / 1000 = 2.048, rounded to two
        // places.
        assertTrue(text, text.contains("junk.apk  2.05 kB"));
    }
}
