/*
 * Shows a player view, obtained from the host AppPlayBaseActivity, inside a full-size FrameLayout
 * and passes fragment lifecycle events on to it. onCreate checks the host type and stores it,
 * onCreateView builds the container, and onViewCreated then fetches the player and attaches it, so
 * this order must hold. onPause and onResume toggle window focus and pause or resume the player.
 * Configuration changes are forwarded to the player, and onDestroy destroys it and drops the
 * activity reference.
 */
package com.evlatro.syvatra.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.evlatro.api.AppPlayBaseActivity
import com.evlatro.common.util.DLog
import com.zentelio.player.AppPlayer

class AppPlayFragment : Fragment() {

    private val TAG = "AppPlayer"
    private var activity: AppPlayBaseActivity? = null

    private var container:FrameLayout? = null
    private var player:AppPlayer? = null

    private fun initAppPlayer() {
        DLog.d(TAG, "AppPlayFragment >> initAppPlayer...")
        // Relies on onCreate having set activity and onCreateView having set container; if either
        // is still null, the !! operators throw.
        player = this.activity!!.ensureEngine()
        if (player != null) {
            // The player is marked focused and keeps the screen on before it is placed in the
            // layout.
            player!!.windowFocusChanged(true)
            player!!.keepScreenOn = true

            player!!.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            (player!!.parent as? ViewGroup)?.removeView(player)
            // Index 0 places the player beneath any other children of the container.
            container!!.addView(player, 0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DLog.v(TAG, "AppPlayFragment >> onConfigurationChanged...")
        if (player != null) {
            player!!.configurationChanged(newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DLog.d(TAG, "AppPlayFragment >>>>>>>>>>>>>>>>>> onCreate")
        if (getActivity() is AppPlayBaseActivity) {
            this.activity = getActivity() as AppPlayBaseActivity
        } else {
            // Any other host type fails fast here, because initAppPlayer depends on the activity's
            // ensureEngine.
            throw IllegalStateException("AppPlayFragment must be attached AppPlayBaseActivity!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        DLog.v(TAG, "AppPlayFragment >>>>>>>>>>>>>>>>>> onCreateView")
        // The container is created once and kept across view recreation, so the same FrameLayout
        // is returned each time and the player is re-added to it in onViewCreated.
        if(this.container == null){
            this.container = FrameLayout(inflater.context)
        }
        return this.container
    }

    override fun onDestroy() {
        super.onDestroy()
        DLog.d(TAG, "AppPlayFragment >>>>>>>>>>>>>>>>>> onDestroy")
        if (player != null) {
            // The player is destroyed only here, not in onDestroyView, so it outlives view
            // recreation.
            player!!.destroy()
        }
        if (this.activity != null) {
            this.activity = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DLog.v(TAG, "AppPlayFragment >>>>>>>>>>>>>>>>>> onDestroyView")
    }

    override fun onPause() {
        super.onPause()
        DLog.v(TAG, "AppPlayFragment >>>>>>>>>>>>>>>>>> onPause")
        if (player != null) {
            player!!.windowFocusChanged(false)
            player!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        DLog.v(TAG, "AppPlayFragment >>>>>>>>>>>>>>>>>> onResume")
        if (player != null) {
            player!!.windowFocusChanged(true)
            player!!.resume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DLog.v(TAG, "AppPlayFragment >>>>>>>>>>>>>>>>>> onViewCreated")

        initAppPlayer()
    }

}
