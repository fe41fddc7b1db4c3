/*
 * Inflates view_bottom_progress into this LinearLayout when it is built, caches child lookups by
 * id and spins item 3 through one full turn on demand. The animator is returned so callers can
 * hold or cancel it, and the listener that gets this view handles the end.
 */
package com.gmiles.cleaner.module.home.newfunction.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.gmiles.cleaner.R
import unnamed.BottomProgressAnimatorListener

/**
 * The bottom progress bar of the home page. Item 3 shows the finished icon once its animation ends.
 */
class BottomProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Values may be null, but getOrPut treats a null value as absent, so an id not found in the
     * layout is searched again on every call.
     */
    private val cachedViews = HashMap<Int, View?>()

    init {
        // With attachToRoot true, the layout's views become children of this view, so findViewById
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_progress, this, true)
    }

    /** Looks the view up once and keeps it. */
    fun findCachedViewById(id: Int): View? = cachedViews.getOrPut(id) { findViewById(id) }

    /** Turns item 3 once round; the listener shows the finished icon when it ends or is cancelled. */
    fun startItem3Animation(): ObjectAnimator {
        // From 0 to 360 degrees in 1000 ms: one turn a second, ending where it started.
        val animator = ObjectAnimator.ofFloat(findCachedViewById(R.id.iv_bottom_progress_item3), View.ROTATION, 0f, 360f)
        animator.duration = 1000L
        animator.addListener(BottomProgressAnimatorListener(this))
        animator.start()
        return animator
    }
}
