package com.amazon.whisperlink.platform;

import android.content.Context;

import sdk.base.core.data.Description;
import sdk.base.core.data.Entry;
import sdk.base.core.data.Extra;
import sdk.base.core.data.ServiceEntry;
import sdk.base.core.service.Service;
import sdk.base.core.util.ArrayUtil;
import sdk.base.core.util.ObjectUtil;

import java.util.List;

/**
 * Base implementation of WhisperLink PlatformService to provide boilerplate for
 * implementers.
 */
public abstract class BasePlatformService implements Service {

    /**
     * The three lists are shared with the config, not copied, so later edits to them show up in
     * the next description. They must be non-null, because getDescription calls size() on each.
     */
    private final List<Entry> entries;
    private final List<ServiceEntry> services;
    private final List<Extra> extras;
    private final String label;
    private final Short port;
    private final String descriptionName;
    protected final String versionName;
    protected final String platformName;
    protected final Context context;
    protected final String name;

    /**
     * BasePlatformService constructor that copies the values of the given
     * service configuration.
     * 
     * @param config the service configuration.
     */
    public BasePlatformService(ServiceConfig config) {
        this.label = config.label;
        this.entries = config.entries;
        this.services = config.services;
        this.extras = config.extras;
        this.port = config.port;
        this.descriptionName = ObjectUtil.orDefault(config.descriptionName, "ServiceDescription");
        this.versionName = config.versionName;
        this.platformName = config.platformName;
        this.context = config.context;
        this.name = config.name;
    }

    /**
     * Returns name of the service.
     * 
     * @return Name of the service
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds a new description of the service out of all the entries added to
     * the service.
     * 
     * @return The current description of this service.
     */
    @Override
    public Description getDescription() {
        // Every call builds a new Description from the current fields. Changing the returned
        // object does not change this service.
        Description description = new Description();
        description.setLabel(this.label);
        // An empty list leaves that field unset on the description instead of setting an empty
        // array.
        if (this.entries.size() != 0) {
            description.setEntries(ArrayUtil.convert(this.entries.toArray(new Entry[this.entries.size()])));
        }
        if (this.services.size() != 0) {
            description.setServices(ArrayUtil.convert(this.services.toArray(new ServiceEntry[this.services.size()])));
        }
        if (this.extras.size() != 0) {
            description.setExtras(ArrayUtil.convert(this.extras.toArray(new Extra[this.extras.size()])));
        }
        // The port is a boxed Short so that null can mean no port. In that case the port is left
        // unset.
        if (port != null) {
            description.setPort(port);
        }
        description.setDescriptionName(descriptionName);
        description.setServiceId(name);
        return description;
    }

    /**
     * Returns ID of the whisperlink service
     * 
     * @return WhisperLink service ID
     */
    @Override
    public String getId() {
        // Builds a full description on every call just to read its service id.
        return getDescription().getServiceId();
    }

}
