/*
 * Wraps the router's registry so the platform can later remove everything it registered. Each
 * accepted registration is also recorded by id in a local map, and each removal drops that record.
 * The lifecycle's stop walks the map and removes every entry through removeService.
 */
package com.amazon.whisperlink.platform.registry;

import android.content.Context;

import app.model.ServiceInfo;

import com.amazon.whisperlink.platform.Lifecycle;
import com.amazon.whisperlink.platform.ServiceRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TProcessor;
import org.apache.thrift.transport.TTransportException;

import sdk.base.core.app.platform.ServiceRegistryComponent;
import sdk.base.core.data.Description;
import sdk.base.core.data.Device;
import sdk.base.core.service.Service;
import sdk.base.core.util.Logger;

/**
 * The platform's registry, the one its channels' routers route through. Stopping its lifecycle
 * removes every service and callback registered with it.
 */
public class AndroidServiceRegistry extends app.router.ServiceRegistry
        implements ServiceRegistry, ServiceRegistryComponent {
    private final String packageName;
    private final Device device;
    /**
     * Keyed by sid, so registering again under the same id replaces the record; an entry is added
     * only after the router accepted the registration.
     */
    private final Map<String, ServiceInfo> registered = new ConcurrentHashMap<String, ServiceInfo>();
    private volatile boolean running;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void start() {
            running = true;
            Logger.debug("AndroidServiceRegistry", "Started for device " + device.uuid);
        }

        @Override
        public void stop() {
            running = false;
            // Removing entries while iterating is allowed, because ConcurrentHashMap iterators are
            // weakly consistent and never throw ConcurrentModificationException; entries
            // registered as callbacks also go through removeService here.
            for (ServiceInfo info : registered.values()) {
                removeService(info);
            }
            Logger.debug("AndroidServiceRegistry", "Stopped for device " + device.uuid);
        }
    };

    public AndroidServiceRegistry(Context context, Device device) {
        this.packageName = context.getPackageName();
        this.device = device;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Registers a hosted service that serves itself on the port its description names.
     */
    public void registerService(Service service) {
        Description description = service.getDescription();
        Short port = description.getPort();
        // A null port becomes 0; otherwise & 0xffff reads the short as unsigned, so a stored
        // -25536 becomes port 40000. The null processor below registers the service as serving
        // itself.
        ServiceInfo info = new ServiceInfo(description.getServiceId(), service.getName(), 0, false,
                port != null ? port & 0xffff : 0);
        try {
            // A TTransportException is only logged, so the caller cannot tell that nothing was
            // registered or recorded.
            registerService(info, null);
        } catch (TTransportException e) {
            Logger.error("AndroidServiceRegistry", "Could not register " + info + " of " + packageName, e);
        }
    }

    @Override
    public void registerService(ServiceInfo info, TProcessor processor) throws TTransportException {
        super.registerService(info, processor);
        registered.put(info.sid, info);
    }

    @Override
    public void registerCallback(ServiceInfo info, TProcessor processor) throws TTransportException {
        super.registerCallback(info, processor);
        registered.put(info.sid, info);
    }

    @Override
    public void removeService(ServiceInfo info) {
        super.removeService(info);
        // The two-argument remove drops the record only while the id still maps to an equal info,
        // so removing an old registration leaves a newer one under the same id in place.
        registered.remove(info.sid, info);
    }

    @Override
    public void removeCallback(String callbackId) {
        super.removeCallback(callbackId);
        ServiceInfo info = registered.get(callbackId);
        // Only a record with a callback id is dropped, so a service recorded under the same id
        // stays.
        if (info != null && info.getCallbackId() != null) {
            registered.remove(callbackId, info);
        }
    }
}
