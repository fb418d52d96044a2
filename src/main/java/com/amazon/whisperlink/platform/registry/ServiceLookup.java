package com.amazon.whisperlink.platform.registry;

import app.model.ServiceInfo;

import com.amazon.whisperlink.platform.PlatformComponent;

/**
 * Finding the services and callbacks registered with the platform.
 */
public interface ServiceLookup extends PlatformComponent {

    /**
     * @return the service or callback registered under the id, or null
     */
    ServiceInfo findService(String sid);
}
