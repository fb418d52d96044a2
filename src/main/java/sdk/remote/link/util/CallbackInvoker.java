/*
 * connect resolves the network channel's factory, builds a transport to the callback's device and
 * service, opens it and wraps it in a binary-protocol client from the given factory; close
 * releases that transport. Only one transport is held: the one from the latest connect.
 */
package sdk.remote.link.util;

import app.exception.ConnectionException;
import app.player.Callback;

import com.amazon.whisperlink.platform.PlatformManager;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import sdk.base.core.port.network.channel.NetworkChannel;

/**
 * Connects to a remote callback: the callback service named by a {@link Callback}, hosted on its
 * device and reached through the router at the device's network route.
 *
 * @param <N> the callback interface the client implements
 * @param <T> the client the factory builds
 */
public class CallbackInvoker<N, T extends TServiceClient> {

    /**
     * Delivers to a connected callback.
     */
    public interface ResultHandler<N> {
        void invoke(N client) throws TException;

        void onError(int code);
    }

    private final Callback callback;
    private final TServiceClientFactory<T> factory;
    private TTransport transport;

    public CallbackInvoker(Callback callback, TServiceClientFactory<T> factory) {
        this.callback = callback;
        this.factory = factory;
    }

    /**
     * @return the client of the callback
     * @throws ConnectionException the router's refusal code, or TTransportException.NOT_OPEN when
     *         the device has no network route or its router cannot be reached
     */
    @SuppressWarnings("unchecked")
    public N connect() throws TTransportException {
        try {
            transport = PlatformManager.getInstance().getChannelFactory(null, NetworkChannel.ID)
                    .createTransport(callback.deviceCallback.getDevice(), callback.deviceCallback.getCallbackService());
            transport.open();
        } catch (ConnectionException e) {
            throw e;
        } catch (TTransportException e) {
            throw new ConnectionException(e.getType(), e.getMessage());
        }
        // The cast is unchecked: the factory's client must implement N, or the caller fails when
        // it uses the result.
        return (N) factory.getClient(new TBinaryProtocol(transport));
    }

    public void close() {
        // Does nothing before the first connect; after a failed open, the transport built by
        // createTransport is still closed here.
        if (transport != null) {
            transport.close();
        }
    }
}
