package app.logging

/** Logging hooks for callers; every call is a no-op in this build. */
public object Logger
{

    // Arguments are ignored, so any tag or text, including empty strings, has no effect.
    public fun logStatus(tag: String, info: String) {
    }
    public fun logEntry(tag: String, info: String) {
    }

    public fun logRecord(tag: String, info: String) {
    }

    public fun logEvent(tag: String, info: String) {
    }
}
