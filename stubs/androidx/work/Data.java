/*
 * Stores ints only; WorkManager's Data also takes booleans, longs, strings and arrays.
 */
package androidx.work;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for WorkManager 1.0's Data (WorkManager 1.0 is not served): the key-value input of a
 * work request.
 */
public final class Data {
    private final Map<String, Object> values;

    private Data(Map<String, Object> values) {
        this.values = values;
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder putInt(String key, int value) {
            values.put(key, value);
            return this;
        }

        public Data build() {
            return new Data(new HashMap<>(values));
        }
    }
}
