/*
 * Builds a centered toast whose custom view pairs an icon with a message. The constructor inflates
 * the layout and keeps its two child views, the setters write into those views, and the companion
 * factory returns a configured toast showing the success icon.
 */
package com.evlatro.common.view.toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.evlatro.common.CommonManager
import com.evlatro.common.R

/**
 * 带图标的 Toast
 */
class IconToast(context: Context) : Toast(context) {
    private var textView: TextView? = null
    private var iconView: ImageView? = null

    init {
        // The layout is inflated through CommonManager.applicationContext, not through the context
        // passed to the constructor.
        val view: View = LayoutInflater.from(
            CommonManager.applicationContext
        ).inflate(R.layout.toast_icon, null)
        textView = view.findViewById(R.id.text)
        iconView = view.findViewById(R.id.icon)
        setGravity(Gravity.CENTER, 0, 0)
        setView(view)
    }

    fun setIcon(resId: Int) {
        iconView?.setImageResource(resId)
    }

    /**
     * Overridden so the text goes into the custom layout's text view rather than the default toast
     * text; if R.id.text was not found, the call does nothing.
     */
    override fun setText(s: CharSequence?) {
        textView?.text = s
    }

    override fun setText(resId: Int) {
        textView?.setText(resId)
    }

    companion object {
        /**
         * Returns the toast without showing it, so the caller must call show(); duration is passed
         * straight to Toast.duration.
         */
        fun makeTextOk(context: Context, text: CharSequence?, duration: Int): IconToast {
            val toast = IconToast(context)
            toast.setIcon(R.drawable.ic_toast_ok)
            toast.setText(text)
            toast.duration = duration
            return toast
        }
    }
}
