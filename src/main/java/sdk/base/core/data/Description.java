package sdk.base.core.data;

import java.util.List;

/**
 * Description of a service: its id, what it shows and what it holds. Unset fields are null.
 */
public class Description {
    private String serviceId;
    private String label;
    private List<Entry> entries;
    private List<ServiceEntry> services;
    private List<Extra> extras;
    private Short port;
    private String descriptionName;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public List<ServiceEntry> getServices() {
        return services;
    }

    public void setServices(List<ServiceEntry> services) {
        this.services = services;
    }

    public List<Extra> getExtras() {
        return extras;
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

    @Override
    public String toString() {
        return descriptionName + "{sid=" + serviceId + ", label=" + label + ", port=" + port + "}";
    }
}
