package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.platform.registry.ServiceLookup;
import com.amazon.whisperlink.platform.registry.ServiceUpdates;

/**
 * The platform's registry of services and callbacks, as a provider hands it out.
 */
public interface ServiceRegistry extends ServiceLookup, ServiceUpdates {
}
