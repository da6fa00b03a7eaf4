package font

import android.content.Context
import android.graphics.Typeface

/**
 * The typeface of the app's own pages (titles, tips, labels): a font shipped under
 * `assets/fonts/` when there is one, else the system's bold sans-serif. Made once.
 */
object FontHelper {
    private const val FONT_ASSET = "fonts/app_font.ttf"

    @Volatile
    private var typeface: Typeface? = null

    @JvmStatic
    fun getTypeface(context: Context): Typeface {
        typeface?.let { return it }
        val made = try {
            context.applicationContext.assets.open(FONT_ASSET).close()
            Typeface.createFromAsset(context.applicationContext.assets, FONT_ASSET)
        } catch (e: Exception) {
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        }
        typeface = made
        return made
    }
}
