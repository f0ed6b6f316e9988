/* Stand-in for the host platform: names the database a query goes to; here every route is the one H2 database. */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute workflow = new DBRoute("workflow");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
