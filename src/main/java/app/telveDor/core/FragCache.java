package app.telveDor.core;

import java.util.HashMap;
import java.util.Map;

/** Values a fragment keeps across a pause, by fragment and key. */
public class FragCache {
    private static final Map<String, String> cache = new HashMap<>();

    public static void put(String fragment, String key, String value) {
        if (value == null) {
            cache.remove(fragment + "/" + key);
        } else {
            cache.put(fragment + "/" + key, value);
        }
    }
}
