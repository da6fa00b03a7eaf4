package testsupport

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.os.Looper
import accountstore.AccountSpManager
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * Base of the tests that run the app against the server stand-in: the server starts before the
 * test class (so before Robolectric creates MainApplication) and the app's server setting points at it.
 */
abstract class ServerTest {
    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /** A phone as the app starts on it: GLES 2 (the engine view needs it; Robolectric's device has none), no saved session. */
    @Before
    fun freshPhone() {
        val am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        AccountSpManager.getInstance().clearSession()
    }

    /** Runs the main looper until [done] holds (background work and HTTP calls go on meanwhile). */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
