package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Map builder (kotlin's mapOf): the pairs in order, a later pair replacing an earlier same key. */
public final class MapHelpers {
    private MapHelpers() {
    }

    public static Map mapOf(KeyValuePair... pairs) {
        LinkedHashMap map = new LinkedHashMap(pairs.length * 2);
        for (KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
