/*
 * Holds one registry entry as a plain record whose id, name, access bits and direct flag are fixed
 * at construction, while callbackId and port stay public and writable so they can be set after the
 * object exists.
 */
package app.model;

/**
 * A service or callback as the registry holds it: its id, its access rules (bits of
 * {@link app.service.ServiceDescriptor}), whether applications may connect to it directly, and the
 * loopback port it is served on. A callback also has a callback id, the same as its service id.
 */
public class ServiceInfo {

    public final String sid;
    public final String name;
    public final int access;
    public final boolean directAllowed;
    /**
     * No constructor assigns this field, so it stays null until code outside the class sets it; a
     * plain service keeps null here.
     */
    public String callbackId;
    /**
     * Not final, unlike the identity fields, so the port can be changed after construction;
     * toString reports whatever value it holds at the time.
     */
    public int port;

    /**
     * @param port the loopback port the service serves itself on, or 0 when it is registered
     *             with a processor that the registry serves
     */
    public ServiceInfo(String sid, String name, int access, boolean directAllowed, int port) {
        this.sid = sid;
        this.name = name;
        this.access = access;
        this.directAllowed = directAllowed;
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public String getCallbackId() {
        return callbackId;
    }

    @Override
    public String toString() {
        return "ServiceInfo[sid=" + sid + ", callbackId=" + callbackId + ", port=" + port
                + ", access=" + access + ", directAllowed=" + directAllowed + "]";
    }
}
