/*
 * Shows a SeekBar standing upright. Measuring and sizing swap width and height, drawing turns the
 * canvas before the base class paints, and a touch's height becomes progress: max at the top, 0 at
 * the bottom.
 */
package daltevo.free.applications.utils

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

/**
 * A SeekBar turned upright: the top is max, the bottom 0.
 */
class VerticalSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90f)
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        onSizeChanged(width, height, 0, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // With max 100 and height 200, a touch at y 50 gives 100 - 25 = 75. A touch above
                // or below the view falls outside 0..max, and the clamp pulls it back into range.
                val progress = max - (max * event.y / height).toInt()
                setProgress(Math.max(0, Math.min(max, progress)))
            }
        }
        return true
    }
}
