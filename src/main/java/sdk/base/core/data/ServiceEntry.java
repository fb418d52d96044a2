package sdk.base.core.data;

/**
 * Another service, by id, that a service's description names.
 */
public class ServiceEntry {
    public final String serviceId;

    public ServiceEntry(String serviceId) {
        this.serviceId = serviceId;
    }
}
