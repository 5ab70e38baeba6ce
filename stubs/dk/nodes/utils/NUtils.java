// Stand-in for the nodes framework's dk.nodes.utils.NUtils (JSON-to-map and cache age helpers).
package dk.nodes.utils;

import dk.nodes.webservice.parser.NJSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class NUtils {

    /** Every top-level key with its value as text. */
    public static HashMap<String, String> jsonToHashMap(NJSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }

    /** True when more than cacheMillis have passed since lastLoadedMillis. */
    public static boolean isOutdated(long cacheMillis, long lastLoadedMillis) {
        return System.currentTimeMillis() - lastLoadedMillis > cacheMillis;
    }
}
