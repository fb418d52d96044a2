package com.amazon.whisperlink.platform;

import sdk.base.core.data.Description;

import java.util.List;

/**
 * Interface for RouteTable.
 */
public interface RouteTable {
    /**
     * Attempts to insert a device route into the route table.
     * 
     * @param deviceId Remote device identifier.
     * @param descriptions List of descriptions for the remote device.
     * @return Result of the insertion.
     */
    long addRoute(String deviceId, List<Description> descriptions);

    /**
     * Removes all routes with the specified transportId.
     * 
     * @param transportId ID of the route.
     */
    void removeRoute(int transportId);

    /**
     * Returns true if a route exists to the specified deviceId.
     * 
     * @param deviceId Id to search for.
     * @return true if the routes exists, false otherwise.
     */
    boolean hasRoute(String deviceId);

    /**
     * Returns the descriptions used to route to a remote device.
     * 
     * @param deviceId Id of the remote device
     * @return list of descriptions that can be used to route to a given device.
     */
    List<Description> getRoutes(String deviceId);
}
