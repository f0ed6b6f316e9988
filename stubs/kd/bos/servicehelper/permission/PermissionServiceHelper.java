/*
 * Stand-in for the host platform's permission service: reads the stand-in's own tables
 * perm_userorg, perm_userrole and perm_entityorg (a row whose orgid is null grants all orgs).
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    public static List<Long> getUserOrgs(long userId) {
        return DB.query("select orgid from perm_userorg where userid = ?", List.of(userId)).stream()
                .map(row -> Row.toLong(row.get("orgid"))).collect(Collectors.toList());
    }

    public static Set<String> getRolesByUser(long userId) {
        return DB.query("select roleid from perm_userrole where userid = ?", List.of(userId)).stream()
                .map(row -> (String) row.get("roleid")).collect(Collectors.toCollection(HashSet::new));
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityId, String permItem) {
        List<Object> params = new ArrayList<>(List.of(userId, entityId, permItem));
        String sql = "select orgid from perm_entityorg where userid = ? and entityid = ? and permitem = ?";
        if (appId != null) {
            sql += " and appid = ?";
            params.add(appId);
        }
        List<Map<String, Object>> rows = DB.query(sql, params);
        if (rows.stream().anyMatch(row -> row.get("orgid") == null)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        return new HasPermOrgResult(false, rows.stream().map(row -> Row.toLong(row.get("orgid"))).collect(Collectors.toList()));
    }
}
