/*
 * Wraps SingularSdk initialization and event tracking behind one shared instance. Callers must
 * call configure with the API key and secret before initialize, because initialize reads both
 * lateinit fields to build the AppConfig. reportEvent forwards an event name to the SDK and logs
 * the result it returns.
 */
package singular

import android.content.Context
import app.logging.Logger
import sdk.AppConfig
import sdk.SingularSdk

class SingularManager private constructor() {

    private lateinit var apiKey: String
    private lateinit var secret: String

    /**
     * Holds the SDK's own init result, so a false return lets a later initialize call try again.
     */
    private var initialized = false

    // Singleton Implementation
    companion object {
        @JvmField val instance = InstanceHolder.getInstance()

        fun getInstance(): SingularManager {
            return instance
        }
    }

    private object InstanceHolder {
        private val instance = SingularManager()

        fun getInstance(): SingularManager {
            return instance
        }
    }


    fun initialize(context: Context) {
        // If configure was never called, reading the lateinit fields throws; this catch logs it
        // and initialized stays false.
        try {
            Logger.logStatus("SingularManager", "SDK initializing...")
            if (initialized) {
                Logger.logRecord("SingularManager", "SDK already initialized")
                return
            }

            // 执行初始化逻辑
            val config = AppConfig(apiKey, secret)
            initialized = SingularSdk.init(context, config)
            Logger.logEvent("SingularManager", "SDK initialized successfully # isInitialized = $initialized")
        } catch (e: Exception) {
            Logger.logEntry("SingularManager", "SDK initialization failed: ${e.message}")
        }

    }

    fun reportEvent(eventName: String) {
        val result = SingularSdk.trackEvent(eventName)
        Logger.logStatus("SingularManager", "reportEvent >> result: $result # event: $eventName")
    }

    /**
     * Returns this so configure and initialize can be chained.
     */
    fun configure(apiKey: String, secret: String): SingularManager {
        this.apiKey = apiKey
        this.secret = secret
        return this
    }
}
