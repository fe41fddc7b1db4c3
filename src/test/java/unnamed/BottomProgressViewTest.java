/*
 * Checks that the bottom progress view's third item switches to the finished rotation icon once
 * its animation stops. This must hold both when the animation runs out and when it is cancelled
 * right away. Robolectric's shadows report the drawable's resource id, and advancing the main
 * looper's clock runs the animation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.os.Looper;
import android.widget.ImageView;

import com.gmiles.cleaner.R;
import com.gmiles.cleaner.module.home.newfunction.view.BottomProgressView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomProgressViewTest {

    private int item3Icon(BottomProgressView view) {
        ImageView item3 = (ImageView) view.findCachedViewById(R.id.iv_bottom_progress_item3);
        // The shadow records which resource the drawable was made from, so the icon is compared by
        // id.
        return shadowOf(item3.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void finishedIconShowsWhenAnimationEnds() {
        BottomProgressView view = new BottomProgressView(RuntimeEnvironment.getApplication());
        // Before the animation the item must show some other icon, so the later check proves a
        // switch.
        assertNotEquals(R.drawable.iv_power_rotation_finish, item3Icon(view));
        ObjectAnimator animator = view.startItem3Animation();
        // Two seconds of looper time let the animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(animator.isRunning());
        assertEquals(R.drawable.iv_power_rotation_finish, item3Icon(view));
    }

    @Test
    public void finishedIconShowsWhenAnimationIsCancelled() {
        BottomProgressView cancelled = new BottomProgressView(RuntimeEnvironment.getApplication());
        // Cancelling right after the start must still leave the finish icon.
        cancelled.startItem3Animation().cancel();
        assertEquals(R.drawable.iv_power_rotation_finish, item3Icon(cancelled));
    }
}
