/*
 * Inflates a title bar layout into this frame and keeps its back image and title text views. The
 * page sets the title text and a listener, and a tap on the back image goes to that listener's
 * onBackClick. The listener may be set or replaced at any time after construction, because the
 * click handler reads the field on each tap.
 */
package com.evlatro.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evlatro.common.R

/**
 * 页面标题栏：返回按钮加居中标题
 *
 * Setters return this so a page can chain them.
 */
class PageTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val backView: ImageView
    private val titleView: TextView
    private var listener: OnPageTitleListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.page_title_view, this, true)
        backView = findViewById(R.id.page_title_back)
        titleView = findViewById(R.id.page_title_text)
        // With no listener set, a tap on the back image does nothing.
        backView.setOnClickListener { listener?.onBackClick() }
    }

    fun setTitle(title: CharSequence?): PageTitleView {
        titleView.text = title
        return this
    }

    fun setOnPageTitleListener(listener: OnPageTitleListener?): PageTitleView {
        this.listener = listener
        return this
    }

    interface OnPageTitleListener {
        /**
         * 点击返回按钮
         */
        fun onBackClick()
    }
}
