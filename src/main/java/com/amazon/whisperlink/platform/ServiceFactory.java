package com.amazon.whisperlink.platform;

import sdk.base.core.service.Service;

/**
 * Interface that defines the methods for creating a {@link Service}
 */
public interface ServiceFactory {

    /**
     * Creates a {@link Service} for the requested service.
     *
     * @param srvRequest a service configuration containing the description of the
     *                   requested service
     * @return an instance of the requested service
     */
    public Service createService(ServiceConfig srvRequest);

}
