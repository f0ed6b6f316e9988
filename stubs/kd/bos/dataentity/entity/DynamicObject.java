/* Stand-in for the host platform: a business object of an entity, its fields held by name. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.Row;

public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject(String entityName, Map<String, Object> values) {
        this(entityName);
        this.values.putAll(values);
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Long value = Row.toLong(values.get(name));
        return value == null ? 0L : value;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = values.get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = values.get(name);
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public Object getPkValue() {
        return values.get("id");
    }
}
