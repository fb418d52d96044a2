package com.amazon.whisperlink.platform;

import sdk.base.core.app.services.HostedService;
import sdk.base.core.service.Service;

/**
 * Used by WhisperPlayXmlRegistry in AndroidPlatform.initialize. Every config becomes a
 * HostedService, whatever it contains.
 */
class DefaultServiceFactory implements ServiceFactory {
    /**
     * Creates an instance of a {@link HostedService}
     *
     * @param srvRequest a service configuration containing the description of the
     *                   service
     */
    @Override
    public Service createService(ServiceConfig srvRequest) {
        return new HostedService(srvRequest);
    }
}
