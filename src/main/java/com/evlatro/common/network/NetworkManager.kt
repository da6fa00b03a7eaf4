package com.evlatro.common.network

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.evlatro.common.CommonManager
import com.evlatro.common.util.DLog

/**
 * 网络状态监听：initNetworkListener 开始监听默认网络的连接变化并记录日志，onDestroy 停止监听
 */
class NetworkManager private constructor() {
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var receiver: BroadcastReceiver? = null

    /** 最近一次得知的连接状态，null 表示还不知道 */
    @Volatile
    private var connected: Boolean? = null

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun initNetworkListener() {
        if (networkCallback != null || receiver != null) {
            return
        }
        val context = CommonManager.applicationContext
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val callback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) = onChanged(true)
                    override fun onLost(network: Network) = onChanged(false)
                    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) =
                        onChanged(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                }
                manager.registerDefaultNetworkCallback(callback)
                networkCallback = callback
            } else {
                val broadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(c: Context, intent: Intent) {
                        onChanged(manager.activeNetworkInfo?.isConnected == true)
                    }
                }
                context.registerReceiver(broadcastReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                receiver = broadcastReceiver
            }
        } catch (e: RuntimeException) {
            // 缺少 ACCESS_NETWORK_STATE 权限等
            DLog.w(TAG, "initNetworkListener >> ${e.message}")
        }
    }

    fun onDestroy() {
        val context = try {
            CommonManager.applicationContext
        } catch (e: UninitializedPropertyAccessException) {
            return
        }
        networkCallback?.let {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            try {
                manager?.unregisterNetworkCallback(it)
            } catch (e: RuntimeException) {
                DLog.w(TAG, "onDestroy >> ${e.message}")
            }
        }
        receiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: RuntimeException) {
                DLog.w(TAG, "onDestroy >> ${e.message}")
            }
        }
        networkCallback = null
        receiver = null
        connected = null
    }

    private fun onChanged(isConnected: Boolean) {
        if (connected != isConnected) {
            connected = isConnected
            DLog.i(TAG, "network ${if (isConnected) "connected" else "disconnected"}")
        }
    }

    companion object {
        const val TAG: String = "NetworkManager"

        private val shared: NetworkManager by lazy { NetworkManager() }

        @JvmStatic
        fun getInstance(): NetworkManager = shared
    }
}
