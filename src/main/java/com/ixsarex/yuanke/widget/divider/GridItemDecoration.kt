/*
 * Gives each cell of a RecyclerView the same gaps and, unless onlySpace is set, paints those gaps
 * light grey. getItemOffsets reads the cell's span index and row from a GridLayoutManager; any
 * other layout manager counts as one span with one row per position. onDraw fills each child's
 * decorated bounds outside the child itself. By default the Builder gives a 1 px gap with painting
 * on.
 */
package com.ixsarex.yuanke.widget.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing between the cells of a grid (or the rows of a list); the space is painted as a
 * divider unless it is "only space". Built with Builder(context, orientation).
 */
class GridItemDecoration private constructor(
    private val orientation: Int,
    private val dividerWidth: Int,
    private val onlySpace: Boolean
) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = Color.parseColor("#eeeeee") }
    private val bounds = Rect()

    class Builder(context: Context, private val orientation: Int) {
        private var dividerWidth = 1
        private var onlySpace = false

        fun setDividerWidthPx(px: Int) = apply { dividerWidth = px }
        fun setIsOnlySpace(onlySpace: Boolean) = apply { this.onlySpace = onlySpace }
        fun build() = GridItemDecoration(orientation, dividerWidth, onlySpace)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and gets no offsets.
        if (pos == RecyclerView.NO_POSITION) return
        val grid = parent.layoutManager as? GridLayoutManager
        val spans = grid?.spanCount ?: 1
        val index = grid?.spanSizeLookup?.getSpanIndex(pos, spans) ?: 0
        val group = grid?.spanSizeLookup?.getSpanGroupIndex(pos, spans) ?: pos
        // Each cell takes its share of the gaps on both sides, so all cells keep the same size.
        val start = index * dividerWidth / spans
        // With 3 spans and a width of 10, spans 0, 1 and 2 get start/end 0/7, 3/4 and 6/0, so each
        // inner gap adds up to 10 and the outer edges stay flush.
        val end = dividerWidth - (index + 1) * dividerWidth / spans
        // Only rows after the first get a leading gap, so the first row sits against the list's
        // edge.
        val before = if (group > 0) dividerWidth else 0
        // Horizontal lists swap the axes: the row gap goes on the left and the span share goes on
        // top and bottom.
        if (orientation == RecyclerView.VERTICAL) outRect.set(start, before, end, 0)
        else outRect.set(before, start, 0, end)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (onlySpace) return
        val lm = parent.layoutManager ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            lm.getDecoratedBoundsWithMargins(child, bounds)
            val l = bounds.left.toFloat(); val t = bounds.top.toFloat()
            val r = bounds.right.toFloat(); val b = bounds.bottom.toFloat()
            // The four rectangles cover the top, bottom, left and right strips between the child
            // and its decorated bounds.
            c.drawRect(l, t, r, child.top.toFloat(), paint)
            c.drawRect(l, child.bottom.toFloat(), r, b, paint)
            c.drawRect(l, child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), child.top.toFloat(), r, child.bottom.toFloat(), paint)
        }
    }
}
