/*
 * A plain holder of a service's description fields, set one at a time through setters. Only the
 * id, port and description name can be read back here.
 */
package sdk.base.core.data;

import java.util.List;

/**
 * Description of a service: its id, what it shows and what it holds. Unset fields are null.
 */
public class Description {
    private String serviceId;
    private String label;
    /**
     * The lists are stored as given, not copied.
     */
    private List<Entry> entries;
    private List<ServiceEntry> services;
    private List<Extra> extras;
    /**
     * A boxed Short, so an unset port stays null rather than 0. A short cannot hold values above
     * 32767, so such ports are stored as negative numbers.
     */
    private Short port;
    private String descriptionName;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public void setServices(List<ServiceEntry> services) {
        this.services = services;
    }

    public void setExtras(List<Extra> extras) {
        this.extras = extras;
    }

    public Short getPort() {
        return port;
    }

    public void setPort(Short port) {
        this.port = port;
    }

    public String getDescriptionName() {
        return descriptionName;
    }

    public void setDescriptionName(String descriptionName) {
        this.descriptionName = descriptionName;
    }
}
