package unnamed;

import com.squareup.okhttp.Route;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The set of routes that failed; a successful connection removes a route from it again.
 */
public final class RouteDatabase {
    private final Set<Route> failedRoutes = new LinkedHashSet<Route>();

    public synchronized void connected(Route route) {
        failedRoutes.remove(route);
    }

    public synchronized void failed(Route route) {
        failedRoutes.add(route);
    }

    /**
     * True while the last outcome recorded for the route is a failure.
     */
    public synchronized boolean shouldPostpone(Route route) {
        return failedRoutes.contains(route);
    }
}
