/*
 * Checks three small shared pieces under Robolectric, each built directly without an activity: two
 * animation effects whose animators are merged into one set, an input filter that drops emoji,
 * control characters and, on request, Chinese text, and a message bean's success test. The filter
 * test counts toasts, which Robolectric starts from zero for each test.
 */
package animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Application
import android.os.Looper
import android.text.SpannableString
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.evlatro.api.lite.bean.LiteMessageBean
import com.zentelio.player.EmojiAndChineseFilter
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedLibEffectsTest {

    @Test
    fun fadeAndScaleRunTogetherToFullSize() {
        val view = View(RuntimeEnvironment.getApplication()).apply { alpha = 0f; scaleX = 0f; scaleY = 0f }
        // The expected property order alpha, scaleX, scaleY follows the effect list, fade first;
        // all three are expected at 300 ms, with the fade linear and the last scale animator
        // decelerating.
        val effects: List<AnimationEffect> = listOf(FadeAnimation(0.2f), ScaleAnimation())
        val animators = effects.flatMap { it.createAnimators(view).toList() }
        assertEquals(listOf("alpha", "scaleX", "scaleY"), animators.map { (it as ObjectAnimator).propertyName })
        assertTrue(animators.all { it.duration == 300L })
        assertTrue(animators[0].interpolator is LinearInterpolator)
        assertTrue(animators[2].interpolator is DecelerateInterpolator)

        AnimatorSet().apply { playTogether(animators) }.start()
        // Idling the main looper for 400 ms, past the 300 ms duration, lets every animator finish,
        // so alpha and both scales end at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(listOf(1f, 1f, 1f), listOf(view.alpha, view.scaleX, view.scaleY))
    }

    @Test
    fun emojiDropsTheInsertWithToastAndChineseOnlyWhenAsked() {
        val filter = EmojiAndChineseFilter(RuntimeEnvironment.getApplication())
        // Mimics inserting the whole string into an empty field; a null return keeps the text as
        // typed, while an empty string drops the whole insert.
        fun insert(s: String) = filter.filter(s, 0, s.length, SpannableString(""), 0, 0)
        assertNull(insert("abc 123"))
        assertEquals("", insert("hi \uD83D\uDE00"))
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("", insert("a\u0001"))
        assertNull(insert("中文"))
        filter.setChinese(true)
        assertEquals("", insert("名字"))
        assertNull(insert("name"))
        // The count reaching 2 means only one of the later drops, the control character or the
        // Chinese text, also showed a toast.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun liteMessageIsOkOnlyForIntegerZeroCode() {
        val bean = LiteMessageBean()
        // Without data the bean is not OK; the code must be the Int 0, since a missing code, 1 and
        // Long 0 all fail.
        assertFalse(bean.isOK())
        bean.data = hashMapOf<String, Any>("msg" to "x")
        assertFalse(bean.isOK())
        bean.data = hashMapOf<String, Any>("code" to 0)
        assertTrue(bean.isOK())
        bean.data = hashMapOf<String, Any>("code" to 1)
        assertFalse(bean.isOK())
        bean.data = hashMapOf<String, Any>("code" to 0L)
        assertFalse(bean.isOK())
    }
}
