/*
 * Static adaptor that connects the receiver to the link binder and hosts one ProxyPlayerService
 * for a configured player. Callers use configure for the name and player and register for the
 * context and listener; the first onConnected with no executor builds the service and starts a
 * callback executor on a background thread. Connection events are also passed on to the caller's
 * listener. The volatile executor field is shared by the start and stop tasks and by the handle
 * given to the service, which rejects work while it is null.
 */
package fling.proxy.player;

import android.content.Context;
import android.util.Log;

import com.amazon.whisperlink.services.android.ConnectionListener;
import com.amazon.whisperlink.services.android.WhisperLinkBinder;
import com.amazon.whisperplay.fling.media.service.LocalPlayer;

import sdk.remote.link.service.ServiceHost;
import sdk.base.core.service.Service;
import sdk.remote.link.service.CallbackExecutor;
import sdk.remote.link.util.Threads;
import sdk.remote.link.util.Utils;

import org.apache.thrift.transport.TTransportException;

public class WPReceiverAdaptor {

    private static LocalPlayer player;
    private static String serviceName;
    private static ConnectionListener whisperLinkListener;
    private static Context context;
    /**
     * Passes each event on to the caller's listener, if one is set, before doing any work of its
     * own.
     */
    private static final ConnectionListener whisperLinkCallback = new ConnectionListener() {
        @Override
        public void onConnected() {
            if (whisperLinkListener != null)
                whisperLinkListener.onConnected();

            // onDisconnected does not stop the executor, so a reconnect keeps the running service;
            // a new one is started only when none exists.
            if (executor == null) {
                startService();
            }
        }

        @Override
        public void onDisconnected() {
            if (whisperLinkListener != null)
                whisperLinkListener.onDisconnected();
        }

        @Override
        public void onConnectFailed(int errorCode) {
            if (whisperLinkListener != null)
                whisperLinkListener.onConnectFailed(errorCode);
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            if (whisperLinkListener != null)
                whisperLinkListener.onDisconnectFailed(errorCode);
        }
    };

    /**
     * Creates the proxy player service and starts its callback handlers.
     */
    private static final void startService() {
        // configure must have run before this point, because the service is built from player and
        // serviceName as they are now.
        Service[] services = new Service[]{
                new ProxyPlayerService(context, serviceName
                        , player)};
        for (Service service : services) {
            if (service instanceof ServiceHost) {
                ((ServiceHost) service).setExecutorHandle(executorHandle);
            }
        }

        executor = Utils.createCallbackExecutor(services, 8);
        // The executor is started off the connection-callback thread.
        Threads.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("WPReceiverAdaptor", "Starting callback handlers");
                    // A start failure is logged and clears executor, so the next onConnected
                    // starts the service again.
                    executor.start();
                } catch (Exception e) {
                    Log.e("WPReceiverAdaptor", "Exception: ", e);
                    executor = null;
                }
            }
        });
    }

    public static final void register(Context ctx, ConnectionListener whisperLinkListener) {
        WPReceiverAdaptor.whisperLinkListener = whisperLinkListener;
        context = ctx;
        WhisperLinkBinder.connect(ctx, whisperLinkCallback);
    }

    public static final void configure(String serviceName, LocalPlayer player) {
        WPReceiverAdaptor.serviceName = serviceName;
        WPReceiverAdaptor.player = player;
    }

    private static void stopService() {
        Threads.runAsync(new Runnable() {
            @Override
            public void run() {
                // Reads the volatile field once, so a concurrent clear cannot null it between the
                // check and stop().
                CallbackExecutor current = executor;
                if (current != null)
                    current.stop();
                executor = null;
            }
        });
    }

    public static final void shutdown() {
        stopService();
        WhisperLinkBinder.disconnect(whisperLinkCallback);
    }

    /**
     * Reads executor once per call. When it is null, the TTransportException is caught by
     * ProxyPlayerService.notifyCallback, which drops that notification.
     */
    private static ServiceHost.ExecutorHandle executorHandle = new ServiceHost.ExecutorHandle() {
        @Override
        public void execute(Runnable runnable) throws TTransportException {
            CallbackExecutor current = executor;
            if (current == null) {
                throw new TTransportException("Service not started!");
            }
            current.execute(runnable);
        }

        @Override
        public void shutdown() {
            // Only clears the reference; unlike stopService, it does not call stop() on the
            // executor.
            if (executor != null) {
                executor = null;
            }
        }
    };

    /**
     * Volatile because the connection callback, the background start/stop tasks and the callback
     * threads all read or write it.
     */
    private static volatile CallbackExecutor executor = null;
}
