package app.service;

import app.model.ServiceInfo;

/**
 * The access rules of a service, read from the bits of {@link ServiceInfo#access}.
 */
public class ServiceDescriptor {

    /** Only devices this side knows may connect. */
    public static final int SYMMETRIC_DISCOVERY = 1;
    /** Only this device may use the service, so it is never routed. */
    public static final int LOCAL_ONLY = 2;
    /** The service is served only on secure channels. */
    public static final int SECURE = 4;

    private final ServiceInfo info;

    public ServiceDescriptor(ServiceInfo info) {
        this.info = info;
    }

    public String getName() {
        return info.name != null ? info.name : info.sid;
    }

    public boolean requiresSymmetricDiscovery() {
        return (info.access & SYMMETRIC_DISCOVERY) != 0;
    }

    public boolean isLocalOnly() {
        return (info.access & LOCAL_ONLY) != 0;
    }

    public boolean requiresSecure() {
        return (info.access & SECURE) != 0;
    }
}
