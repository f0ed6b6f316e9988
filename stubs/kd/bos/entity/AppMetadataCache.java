/* Stand-in for the host platform's app metadata: an app's id by its number, from the stand-in's table bos_app. */
package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        List<Map<String, Object>> rows = DB.query("select id from bos_app where number = ?", List.of(appNumber));
        return rows.isEmpty() ? null : new AppInfo((String) rows.get(0).get("id"));
    }

    public static class AppInfo {

        private final String id;

        public AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
