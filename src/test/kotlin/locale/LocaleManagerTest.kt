/*
 * Checks LocaleManager's language choice on an en-US device. It covers wrapping the application
 * context, switching among supported languages, and how Traditional Chinese locales are matched. A
 * switch is saved and read back by the next wrap, so the first test's steps depend on their order.
 * restoreLocale puts back the JVM default locale after every test.
 */
package locale

import android.app.Activity
import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "en-rUS")
class LocaleManagerTest {
    /**
     * Captured when the test instance is built, so any change to the JVM default during the test
     * is undone afterwards.
     */
    private val defaultLocale = Locale.getDefault()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A singleton, so a choice saved by one step is seen by the steps after it.
     */
    private val manager = LocaleManager.getInstance()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun followsTheDeviceThenSavesASwitchAndSaysWhetherItChanged() {
        val supported = arrayOf(Language.ENGLISH, Language.JAPANESE)
        // English is supported: the device's locale is kept and the base needs no wrap.
        assertSame(app, manager.wrapApplicationContext(app, supported))
        assertEquals("en-US", manager.getAppLanguage())

        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // Returns true only when the language actually changes, so repeating the same switch
        // returns false.
        assertTrue(manager.switchLanguage(activity, Language.JAPANESE.id))
        assertFalse(manager.switchLanguage(activity, Language.JAPANESE.id))
        // Korean is not among the supported languages, 99 is no language at all.
        assertFalse(manager.switchLanguage(activity, Language.KOREAN.id))
        assertFalse(manager.switchLanguage(activity, 99))
        assertEquals("ja", manager.getLanguage())
        // The OS language stays en-US while the app language is Japanese.
        assertEquals("en-US", manager.getOsLanguage())

        // The choice is saved: a new start reads it and wraps contexts in Japanese.
        val wrapped = manager.wrapApplicationContext(app, supported)
        assertEquals("ja", wrapped.resources.configuration.locales[0].language)
    }

    @Test
    fun traditionalChineseIsToldApartFromSimplified() {
        // A zh-HK region and an explicit Hant script both match. zh-CN does not, and neither does
        // an explicit Hans script, even with a TW region.
        assertTrue(Language.CHINESE_TRADITIONAL.matches(Locale.forLanguageTag("zh-HK")))
        assertTrue(Language.CHINESE_TRADITIONAL.matches(Locale.forLanguageTag("zh-Hant-CN")))
        assertFalse(Language.CHINESE_TRADITIONAL.matches(Locale.forLanguageTag("zh-CN")))
        assertFalse(Language.CHINESE_TRADITIONAL.matches(Locale.forLanguageTag("zh-Hans-TW")))
    }
}
