package app.adparams;

import java.util.LinkedHashMap;

/**
 * The parameters of an ad attribution request, in the order they were added. A null value is
 * not stored, so a missing identifier sends no key at all.
 */
public class BaseParams extends LinkedHashMap<String, String> {

    @Override
    public String putIfAbsent(String key, String value) {
        if (value == null) {
            return get(key);
        }
        return super.putIfAbsent(key, value);
    }
}
