/*
 * Builds a plain-text toast from a custom layout and places it above the screen center. The
 * constructor inflates the view and computes the vertical offset once. The setText overrides route
 * text into that view, and makeText returns a configured toast that has not been shown yet.
 */
package com.evlatro.common.view.toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.evlatro.common.CommonManager
import com.evlatro.common.R
import com.evlatro.common.util.ScreenHelper

/**
 * 纯文本 Toast
 */
class TextToast(context: Context) : Toast(context) {
    private var textView: TextView? = null

    init {
        val view: View = LayoutInflater.from(
            CommonManager.applicationContext
        ).inflate(R.layout.toast_text, null)
        textView = view.findViewById(R.id.text)
        // Worked example with integer division: heightPixels 2280 plus a status bar of 120 gives
        // 2400, and 2400/2 - 2400/3 = 1200 - 800 = 400, so the toast sits 400 px above center.
        val height: Int = context.resources.displayMetrics.heightPixels + ScreenHelper.getStatusBarHeight()
        val offsetVertical = height / 2 - height / 3

        // 从屏幕中心向上偏移约 1/6 屏幕高度
        setGravity(Gravity.CENTER, 0, -1 * offsetVertical)
        setView(view)
    }

    override fun setText(s: CharSequence?) {
        textView?.text = s
    }

    override fun setText(resId: Int) {
        textView?.setText(resId)
    }

    companion object {
        /**
         * The caller still has to call show(); text may be null and is stored as is.
         */
        fun makeText(context: Context, text: CharSequence?, duration: Int): TextToast {
            val toast = TextToast(context)
            toast.setText(text)
            toast.duration = duration
            return toast
        }
    }
}
