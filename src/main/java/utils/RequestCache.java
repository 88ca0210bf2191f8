package utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers what a Loader found for each key. A get for a key already loaded answers from memory;
 * gets that arrive while the key is loading wait for that one load. A failed load is not
 * remembered, so the next get tries again.
 */
public class RequestCache<K, V> {

    public interface Loader<K, V> {
        void load(K key, Callback<V> callback);
    }

    public interface Callback<V> {
        void onSuccess(V value);

        void onFailure();
    }

    private final Loader<K, V> loader;
    private final Map<K, V> values = new HashMap<>();
    private final Map<K, List<Callback<V>>> pending = new HashMap<>();

    public RequestCache(Loader<K, V> loader) {
        this.loader = loader;
    }

    public void get(final K key, Callback<V> callback) {
        synchronized (this) {
            if (values.containsKey(key)) {
                V value = values.get(key);
                callback.onSuccess(value);
                return;
            }
            List<Callback<V>> waiting = pending.get(key);
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(callback);
            pending.put(key, waiting);
        }
        loader.load(key, new Callback<V>() {
            @Override
            public void onSuccess(V value) {
                List<Callback<V>> waiting;
                synchronized (RequestCache.this) {
                    values.put(key, value);
                    waiting = pending.remove(key);
                }
                if (waiting != null) {
                    for (Callback<V> c : waiting) {
                        c.onSuccess(value);
                    }
                }
            }

            @Override
            public void onFailure() {
                List<Callback<V>> waiting;
                synchronized (RequestCache.this) {
                    waiting = pending.remove(key);
                }
                if (waiting != null) {
                    for (Callback<V> c : waiting) {
                        c.onFailure();
                    }
                }
            }
        });
    }
}
