package region;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class RegionUtil {

    /**
     * 系统设置的国家/地区码（大写，如 "US"），from the context's configuration, else the default
     * locale; "" when neither has one.
     */
    public static String getSystemCountry(Context context) {
        Locale locale = null;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        }
        if (locale == null || locale.getCountry().isEmpty()) {
            locale = Locale.getDefault();
        }
        return locale.getCountry().toUpperCase(Locale.ROOT);
    }
}
