/*
 * start must run before stop for any registration to be removed, because stop only walks what
 * start recorded; an executor that was never started only shuts its pool.
 */
package sdk.remote.link.service;

import android.util.Log;

import app.model.ServiceInfo;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.registry.ServiceUpdates;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.thrift.transport.TTransportException;

import sdk.base.core.service.Service;

/**
 * Hosts services in the platform's registry, where the routers of its channels find them, and
 * runs their callback deliveries on a pool of threads. The pool takes tasks from creation on;
 * start registers the services, stop removes them and ends the pool.
 */
public class CallbackExecutor {
    private final Service[] services;
    private final ExecutorService pool;
    /**
     * Keeps insertion order, so stop removes registrations in the order start made them.
     */
    private final Map<ServiceHost, ServiceInfo> hosted = new LinkedHashMap<ServiceHost, ServiceInfo>();
    private ServiceUpdates registry;

    public CallbackExecutor(Service[] services, int threads) {
        this.services = services;
        this.pool = Executors.newFixedThreadPool(threads);
    }

    public synchronized void start() throws TTransportException {
        registry = PlatformManager.getInstance().getComponent(ServiceUpdates.class);
        for (Service service : services) {
            // Services that are not ServiceHost instances are skipped and never registered.
            if (service instanceof ServiceHost) {
                ServiceHost host = (ServiceHost) service;
                ServiceInfo info = new ServiceInfo(host.getId(), host.getName(), 0, false, 0);
                registry.registerService(info, host.getProcessor());
                // Recorded only after registerService returns, so if a later registration throws,
                // the earlier ones are still removed by stop.
                hosted.put(host, info);
                Log.i("CallbackExecutor", "Hosting " + info);
            }
        }
    }

    public synchronized void stop() {
        for (Map.Entry<ServiceHost, ServiceInfo> e : hosted.entrySet()) {
            registry.removeService(e.getValue());
            // A host with no handle set is left as it is.
            if (e.getKey().executorHandle != null) {
                e.getKey().executorHandle.shutdown();
            }
        }
        hosted.clear();
        pool.shutdown();
    }

    /**
     * @throws TTransportException once the executor is stopped
     */
    public void execute(Runnable task) throws TTransportException {
        try {
            // After pool.shutdown the pool rejects new tasks, and that rejection becomes a
            // TTransportException; tasks queued before stop still run.
            pool.execute(task);
        } catch (RejectedExecutionException e) {
            throw new TTransportException("Executor stopped");
        }
    }
}
