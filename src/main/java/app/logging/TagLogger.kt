/*
 * Exposes a singleton with five log-level methods that take a tag and a message and have empty
 * bodies; instance simply returns the object itself.
 */
package app.logging

// 空实现，所有调用都不做任何事
object TagLogger {
    /** Callers reach the object as TagLogger.instance. */
    val instance: TagLogger get() = this

    fun logVerbose(tag: String, info: String) {
    }

    fun logDebug(tag: String, info: String) {
    }

    fun logInfo(tag: String, info: String) {
    }

    fun logWarn(tag: String, info: String) {
    }

    fun logError(tag: String, info: String) {
    }
}
