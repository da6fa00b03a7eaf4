/*
 * String key/value store whose writes and tracking checks may throw IOException, also exposing its
 * keys and start and end times.
 */
package app.adparams;

import java.io.IOException;
import java.util.Set;

public interface KeyValueStore {
    public boolean isTracked(String key) throws IOException;

    public Set getKeys();

    public long getStartTime();

    public long getEndTime();

    public boolean putIfAbsent(String key, String value) throws IOException;

    public boolean put(String key, String value) throws IOException;
}
