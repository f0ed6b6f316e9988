/* Stand-in for the host platform: named caches held in this process's memory. */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, Map<String, Object>> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String name) {
        Map<String, Object> values = CACHES.computeIfAbsent(name, key -> new ConcurrentHashMap<>());
        return new IAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        };
    }
}
