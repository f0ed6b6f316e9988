/* Stand-in for the host platform's save service: updates a stored object, or inserts a new one with a new id. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

/**
 * Updates every non-id column of an object whose id is already stored; otherwise inserts all its
 * values, first giving a null id the table's highest id plus one, or 1 on an empty table.
 */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String table = object.getEntityName();
            Object id = object.getPkValue();
            if (id != null && !DB.query("select \"id\" from " + table + " where \"id\" = ?", List.of(id)).isEmpty()) {
                List<String> sets = new ArrayList<>();
                List<Object> params = new ArrayList<>();
                for (Map.Entry<String, Object> field : object.getValues().entrySet()) {
                    if (!"id".equalsIgnoreCase(field.getKey())) {
                        sets.add('"' + field.getKey() + "\" = ?");
                        params.add(field.getValue());
                    }
                }
                params.add(id);
                DB.execute("update " + table + " set " + String.join(", ", sets) + " where \"id\" = ?", params.toArray());
            } else {
                if (id == null) {
                    object.set("id", DB.query("select coalesce(max(\"id\"), 0) + 1 \"id\" from " + table, List.of()).get(0).get("id"));
                }
                List<String> columns = new ArrayList<>();
                for (String name : object.getValues().keySet()) {
                    columns.add('"' + name + '"');
                }
                DB.execute("insert into " + table + " (" + String.join(", ", columns) + ") values ("
                        + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", object.getValues().values().toArray());
            }
        }
        return objects;
    }
}
