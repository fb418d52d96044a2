/*
 * Keeps, per remote device id, the list of descriptions it can be reached by. The map exists only
 * between startHash and stopHash: outside that window addRoute returns -1, lookups find nothing
 * and removals do nothing. Every method copies the volatile table into a local once, so a
 * concurrent stopHash cannot null it halfway through a call.
 */
package sdk.base.core.port.network;

import android.content.Context;

import com.amazon.whisperlink.platform.RouteTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.base.core.data.Description;
import sdk.base.core.util.Logger;

/**
 * Routes to remote devices: the descriptions each device can be reached by, kept in a hash table
 * that lives from startHash to stopHash. Outside that time nothing is kept.
 */
public class AndroidRouteTable implements RouteTable {
    private final String packageName;
    private volatile Map<String, List<Description>> table;

    public AndroidRouteTable(Context context) {
        this.packageName = context.getPackageName();
    }

    public void startHash() {
        // A second startHash keeps the existing table and its routes.
        if (table == null) {
            table = new ConcurrentHashMap<String, List<Description>>();
        }
        Logger.debug("AndroidRouteTable", "Route table started for " + packageName);
    }

    public void stopHash() {
        table = null;
        Logger.debug("AndroidRouteTable", "Route table stopped for " + packageName);
    }

    /**
     * @return the number of routes now kept for the device, or -1 when the table is not started
     */
    @Override
    public long addRoute(String deviceId, List<Description> descriptions) {
        Map<String, List<Description>> t = table;
        if (t == null) {
            return -1;
        }
        // Copies the caller's list and replaces any routes stored earlier for the device; passing
        // three descriptions returns 3.
        List<Description> routes = new ArrayList<Description>(descriptions);
        t.put(deviceId, routes);
        return routes.size();
    }

    /**
     * Removes every route whose description names the given port.
     */
    @Override
    public void removeRoute(int transportId) {
        Map<String, List<Description>> t = table;
        if (t == null) {
            return;
        }
        for (Iterator<List<Description>> it = t.values().iterator(); it.hasNext(); ) {
            List<Description> routes = it.next();
            for (Iterator<Description> r = routes.iterator(); r.hasNext(); ) {
                Short port = r.next().getPort();
                // Descriptions without a port are never removed. Example: a device with ports 5
                // and 7 keeps only the port-7 description after removeRoute(5) and is dropped
                // entirely after removeRoute(7).
                if (port != null && port == transportId) {
                    r.remove();
                }
            }
            // An emptied device is removed, so hasRoute turns false for it.
            if (routes.isEmpty()) {
                it.remove();
            }
        }
    }

    @Override
    public boolean hasRoute(String deviceId) {
        Map<String, List<Description>> t = table;
        return t != null && t.containsKey(deviceId);
    }

    @Override
    public List<Description> getRoutes(String deviceId) {
        Map<String, List<Description>> t = table;
        List<Description> routes = t != null ? t.get(deviceId) : null;
        // Returns a copy, so callers cannot change the stored list; an unknown device or a stopped
        // table gives an empty list, never null.
        return routes != null ? new ArrayList<Description>(routes) : Collections.<Description>emptyList();
    }
}
