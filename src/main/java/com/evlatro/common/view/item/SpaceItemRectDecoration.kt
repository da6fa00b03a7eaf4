package com.evlatro.common.view.item

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表条目间距（像素）
 *
 * Every item gets [left], [top], [right] and [bottom]; items of the first row (or column) get
 * [firstSpace] more before them and items of the last row (or column) [lastSpace] more after
 * them. The first [headerCount] adapter positions (header views) get no space.
 *
 * @param vertical true when the list scrolls vertically, so first/last mean rows; otherwise
 * columns.
 */
class SpaceItemRectDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
    private val firstSpace: Int,
    private val lastSpace: Int,
    private val headerCount: Int,
    private val vertical: Boolean,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position < headerCount) {
            outRect.set(0, 0, 0, 0)
            return
        }
        outRect.set(left, top, right, bottom)
        val itemCount = (parent.adapter?.itemCount ?: state.itemCount) - headerCount
        val index = position - headerCount
        // 网格按行（列）计算，线性列表每行一个
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val line = index / spanCount
        val lastLine = (itemCount - 1) / spanCount
        if (line == 0) {
            if (vertical) outRect.top += firstSpace else outRect.left += firstSpace
        }
        if (line == lastLine) {
            if (vertical) outRect.bottom += lastSpace else outRect.right += lastSpace
        }
    }
}
