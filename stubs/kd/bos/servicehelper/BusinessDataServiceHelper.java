/* Stand-in for the host platform's business data service, over the stand-in database; its "cache" reads the table. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Reads rows of the table named by the entity as DynamicObjects, handing filtered reads to
 * QueryServiceHelper; loadFromCache keys each object by its primary key, in query order.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<Map<String, Object>> rows = DB.query("select * from " + entityName + " where \"id\" = ?", List.of(pk));
        return rows.isEmpty() ? null : new DynamicObject(entityName, rows.get(0));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        QueryServiceHelper.query(entityName, selectFields, filters).forEach(object -> objects.put(object.getPkValue(), object));
        return objects;
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectFields, filters);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.select(entityName, selectFields, filters, orderBy, top).stream()
                .map(row -> new DynamicObject(entityName, row)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
