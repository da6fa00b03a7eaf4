// Stand-in for the game engine's URL helper (host code of the engine's Java library).
package com.zentelio.miniworld.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Appends the params as an encoded query: after "?" when the url has no query yet, else after
     * "&"; a fragment stays at the end. Null or empty params give the url unchanged.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder builder = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : (url.endsWith("?") || url.endsWith("&") ? 0 : '&');
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sep != 0) {
                builder.append(sep);
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            sep = '&';
        }
        return builder.append(fragment).toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
