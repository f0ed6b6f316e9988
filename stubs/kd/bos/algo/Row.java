/* Stand-in for the host platform: one row of a DataSet, its column names matched case-insensitively. */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String name) {
        return toLong(values.get(name));
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String name) {
        Long value = getLong(name);
        return value == null ? null : value.intValue();
    }

    /** A number, or a string that holds one, as a Long; null stays null. */
    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }
}
