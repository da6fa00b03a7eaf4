package font

import android.content.Context
import android.graphics.Typeface

/**
 * The typeface of the app's own pages (titles, tips, labels): the system's bold sans-serif.
 */
object FontHelper {

    @JvmStatic
    fun getTypeface(context: Context): Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
}
