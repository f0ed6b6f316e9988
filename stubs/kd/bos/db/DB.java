/*
 * Stand-in for the host platform's database: one H2 in-memory database for every entity and route,
 * created from the project's schema.sql and the stand-in's own permission tables when first used.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;

public class DB {

    /** The permission data behind PermissionServiceHelper and AppMetadataCache; an org id of null means all orgs. */
    private static final String STAND_IN_TABLES = "create table perm_userorg (userid bigint, orgid bigint);"
            + "create table perm_userrole (userid bigint, roleid varchar(50));"
            + "create table perm_entityorg (userid bigint, appid varchar(50), entityid varchar(80), permitem varchar(50), orgid bigint);"
            + "create table bos_app (id varchar(50), number varchar(80));";

    private static Connection connection;

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:recclaim;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
            try (Statement statement = connection.createStatement()) {
                statement.execute("runscript from 'classpath:/schema.sql'");
                statement.execute(STAND_IN_TABLES);
            }
        }
        return connection;
    }

    /** Runs the given SQL as it is. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return new DataSet(query(sql, List.of()));
    }

    /** Runs a query with its values as parameters; each row's columns by label, case-insensitively. */
    public static List<Map<String, Object>> query(String sql, List<Object> params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), resultSet.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** Runs a statement, or several separated by semicolons, with its values as parameters. */
    public static void execute(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, List.of(params))) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private static PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }
}
