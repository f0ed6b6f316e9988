/*
 * Stand-in for the host platform's query service, over the stand-in database: an entity is the
 * table of that name, one row per entry line, an entry field the column named by its whole path.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Builds SQL over the table named by the entity and returns plain rows or DynamicObjects; filters
 * are joined with and, orderBy takes one column with an optional direction, and a top of zero or
 * less sets no limit.
 */
public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        // algoKey is ignored here, so the data set holds just the rows from select.
        return new DataSet(select(entityName, selectFields, filters, orderBy, -1));
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        select(entityName, selectFields, filters, null, -1).forEach(row -> objects.add(new DynamicObject(entityName, row)));
        return objects;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection objects = query(entityName, selectFields, filters);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<Object> params = new ArrayList<>();
        String sql = "select distinct \"id\" from " + entityName + where(filters, params) + orderAndTop(orderBy, top);
        return DB.query(sql, params).stream().map(row -> row.get("id")).collect(Collectors.toList());
    }

    /**
     * Each item of the select list is a field with an optional alias; a bare entry name selects
     * that entry's id. A row's values are keyed by the alias, or else by the field as written.
     */
    public static List<Map<String, Object>> select(String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<String> known = columnsOf(entityName);
        List<String> columns = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            String field = parts[0];
            if (!known.contains(field) && known.contains(field + ".id")) {
                field = field + ".id";
            }
            columns.add('"' + field + "\" \"" + parts[parts.length - 1] + '"');
        }
        List<Object> params = new ArrayList<>();
        String sql = "select " + String.join(", ", columns) + " from " + entityName + where(filters, params)
                + orderAndTop(orderBy, top);
        return DB.query(sql, params);
    }

    private static List<String> columnsOf(String entityName) {
        return DB.query("select column_name from information_schema.columns where table_name = ?", List.of(entityName))
                .stream().map(row -> (String) row.get("column_name")).collect(Collectors.toList());
    }

    private static String where(QFilter[] filters, List<Object> params) {
        List<String> conditions = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    conditions.add("(" + filter.toSql(params) + ")");
                }
            }
        }
        return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
    }

    private static String orderAndTop(String orderBy, int top) {
        String sql = "";
        if (orderBy != null && !orderBy.isBlank()) {
            String[] parts = orderBy.trim().split("\\s+");
            sql = " order by \"" + parts[0] + "\"" + (parts.length > 1 ? " " + parts[1] : "");
        }
        return top > 0 ? sql + " limit " + top : sql;
    }
}
