/*
 * Stand-in for the host platform: a query condition on an entity property. and/or join a
 * condition to the whole filter built so far, left to right; toSql writes it as a WHERE clause
 * with every value a parameter.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    /** The joined conditions in order: "and" or "or" with its filter. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The AND-ed parts of this filter; a filter that holds an OR is one part. */
    public QFilter[] recombine() {
        if (nests.stream().anyMatch(nest -> "or".equals(nest[0]))) {
            return toArray();
        }
        List<QFilter> parts = new ArrayList<>();
        parts.add(new QFilter(property, cp, value));
        for (Object[] nest : nests) {
            parts.addAll(Arrays.asList(((QFilter) nest[1]).recombine()));
        }
        return parts.toArray(new QFilter[0]);
    }

    /** This filter as SQL over the entity's table; its values are added to params. */
    public String toSql(List<Object> params) {
        String sql = conditionSql(params);
        for (Object[] nest : nests) {
            sql = "(" + sql + ") " + nest[0] + " (" + ((QFilter) nest[1]).toSql(params) + ")";
        }
        return sql;
    }

    private String conditionSql(List<Object> params) {
        String column = '"' + property + '"';
        if ("in".equals(cp) || "not in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            if (values.isEmpty()) {
                return "in".equals(cp) ? "1 = 0" : "1 = 1";
            }
            params.addAll(values);
            return column + " " + cp + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        }
        params.add(value);
        return column + ("!=".equals(cp) ? " <> " : " " + cp + " ") + "?";
    }
}
