// Replacement in stubs/ for the image slider library, which no registry here serves. Written from
// the app's calls alone: it shows one slide of a SliderViewAdapter at a time and, while
// auto-cycling, moves on to another every setScrollTimeInSec seconds.
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Slides for a SliderView: how many there are, and a view holder per shown slide.
 */
abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {

    open class ViewHolder(val itemView: View)

    abstract fun getCount(): Int

    abstract fun onCreateViewHolder(parent: ViewGroup): VH

    abstract fun onBindViewHolder(holder: VH, position: Int)

    internal fun slideView(parent: ViewGroup, position: Int): View =
        onCreateViewHolder(parent).also { onBindViewHolder(it, position) }.itemView
}

/**
 * This stub changes slides only by auto-cycling and handles no touch, unlike the library's slider,
 * which is built on a pager the user can also swipe between slides.
 */
class SliderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** 0 cycles toward the previous slide, 1 toward the next, 2 back and forth. */
    var autoCycleDirection = 0

    private var sliderAdapter: SliderViewAdapter<*>? = null
    /** Each slide's view, made and bound once, so a slide that comes round again is not rebound. */
    private val slides = HashMap<Int, View>()
    private var position = 0
    private var step = 1
    private var scrollTimeInSec = 2
    private var autoCycle = false
    private val cycle = Runnable {
        moveToNextSlide()
        startAutoCycle()
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        sliderAdapter = adapter
        slides.clear()
        show(0)
    }

    /** This replacement draws no page indicator, so there is none to show or hide. */
    fun setIndicatorVisibility(visible: Boolean) {
    }

    fun setScrollTimeInSec(time: Int) {
        scrollTimeInSec = time
    }

    fun setAutoCycle(autoCycle: Boolean) {
        this.autoCycle = autoCycle
        if (!autoCycle) removeCallbacks(cycle)
    }

    fun startAutoCycle() {
        removeCallbacks(cycle)
        if (autoCycle) postDelayed(cycle, scrollTimeInSec * 1000L)
    }

    private fun moveToNextSlide() {
        val count = sliderAdapter?.getCount() ?: 0
        if (count < 2) return
        when (autoCycleDirection) {
            0 -> step = -1
            1 -> step = 1
            else -> if (position + step !in 0 until count) step = -step
        }
        show((position + step + count) % count)
    }

    private fun show(position: Int) {
        this.position = position
        removeAllViews()
        val adapter = sliderAdapter ?: return
        if (position < adapter.getCount()) addView(slides.getOrPut(position) { adapter.slideView(this, position) })
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(cycle)
        super.onDetachedFromWindow()
    }
}
