/*
 * Each host keeps its id and display name in one Description, set from the constructor argument,
 * and a CallbackRegistry that addCallback fills only for the interfaces getInterfaces lists.
 * Delivery threads come from an ExecutorHandle, either set from outside with setExecutorHandle or
 * created by initExecutor; it stays null until one of them runs.
 */
package sdk.remote.link.service;

import app.player.Callback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TProcessor;
import org.apache.thrift.transport.TTransportException;

import sdk.base.core.data.Description;
import sdk.base.core.service.Service;

/**
 * A service hosted in the platform's registry under its name (its service id), served by
 * {@link #getProcessor()}, and holding the remote callbacks its clients register, per callback
 * interface. Callback deliveries run on the executor behind {@link #executorHandle}.
 */
public abstract class ServiceHost implements Service {

    /**
     * Runs callback deliveries for a host.
     */
    public interface ExecutorHandle {
        /**
         * @throws TTransportException when the executor is not running
         */
        void execute(Runnable runnable) throws TTransportException;

        /**
         * The executor behind this handle has stopped.
         */
        void shutdown();
    }

    /**
     * Callbacks per callback interface. getCallbacks returns a copy, so callers may iterate it
     * while callbacks are added or removed.
     */
    public static class CallbackRegistry {
        private final Map<Class<?>, Set<Callback>> callbacks = new HashMap<Class<?>, Set<Callback>>();

        /**
         * Creates the per-interface set on first use; a callback already present is not added
         * twice, going by the set's equals and hashCode.
         */
        synchronized void add(Class<?> intf, Callback cb) {
            Set<Callback> set = callbacks.get(intf);
            if (set == null) {
                set = new HashSet<Callback>();
                callbacks.put(intf, set);
            }
            set.add(cb);
        }

        public synchronized Set<Callback> getCallbacks(Class<?> intf) {
            Set<Callback> set = callbacks.get(intf);
            // An interface with no callbacks yields a new empty set, never null.
            return set == null ? new HashSet<Callback>() : new HashSet<Callback>(set);
        }

        public synchronized boolean contains(Class<?> intf, Callback cb) {
            Set<Callback> set = callbacks.get(intf);
            return set != null && set.contains(cb);
        }

        /**
         * Removing the last callback leaves an empty set in the map, which later adds reuse.
         */
        public synchronized void remove(Class<?> intf, Callback cb) {
            Set<Callback> set = callbacks.get(intf);
            if (set != null) {
                set.remove(cb);
            }
        }
    }

    protected final Description serviceDescription = new Description();
    protected final CallbackRegistry callbackRegistry = new CallbackRegistry();
    /**
     * Read by CallbackExecutor.stop, which shuts it down when the host is unhosted.
     */
    protected ExecutorHandle executorHandle;

    protected ServiceHost(String serviceName) {
        // Both fields start as the same string, so getId and getName return the same value unless
        // the description is changed.
        serviceDescription.setServiceId(serviceName);
        serviceDescription.setDescriptionName(serviceName);
    }

    /**
     * @return the processor that serves this service's calls
     */
    public abstract TProcessor getProcessor();

    /**
     * @return the object the processor hands the calls to
     */
    public abstract Object getHandler();

    /**
     * @return the callback interfaces clients may register callbacks for
     */
    protected abstract Class<?>[] getInterfaces();

    public void setExecutorHandle(ExecutorHandle handle) {
        executorHandle = handle;
    }

    /**
     * Gives the host an executor of its own, for a host that was not handed one.
     */
    protected void initExecutor() {
        // The executor has no services, so its stop only shuts the pool of 8 threads; it is never
        // started, and it does not need to be, since execute works from creation.
        final CallbackExecutor executor = new CallbackExecutor(new Service[0], 8);
        executorHandle = new ExecutorHandle() {
            @Override
            public void execute(Runnable runnable) throws TTransportException {
                executor.execute(runnable);
            }

            @Override
            public void shutdown() {
                executor.stop();
            }
        };
    }

    protected void addCallback(Class<?> intf, Callback cb) {
        // Rejects interfaces not listed by getInterfaces and names the service id in the message;
        // removeCallback makes no such check.
        if (!Arrays.asList(getInterfaces()).contains(intf)) {
            throw new IllegalArgumentException(getId() + " has no callback interface " + intf.getName());
        }
        callbackRegistry.add(intf, cb);
    }

    protected void removeCallback(Class<?> intf, Callback cb) {
        callbackRegistry.remove(intf, cb);
    }

    @Override
    public String getName() {
        return serviceDescription.getDescriptionName();
    }

    @Override
    public Description getDescription() {
        return serviceDescription;
    }

    @Override
    public String getId() {
        return serviceDescription.getServiceId();
    }
}
