/*
 * Waits for an animation to end, then sets the finished drawable on the third bottom progress
 * item's image in the given BottomProgressView; start, repeat and cancel do nothing.
 */
package unnamed

import android.animation.Animator
import android.widget.ImageView
import com.gmiles.cleaner.R
import com.gmiles.cleaner.module.home.newfunction.view.BottomProgressView

/**
 * Shows the finished icon on the third bottom progress item once its animation ends.
 */
class BottomProgressAnimatorListener(val progressView: BottomProgressView) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator?) {
    }

    /**
     * A cancelled Animator also reports end, so the finished icon appears even after cancel.
     */
    override fun onAnimationEnd(animation: Animator?) {
        (progressView.findCachedViewById(R.id.iv_bottom_progress_item3) as ImageView).setImageResource(R.drawable.iv_power_rotation_finish)
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
