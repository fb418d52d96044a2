/*
 * Runs the TCP accept loop for a Thrift server. Each accepted socket becomes a
 * WhisperLinkTransport once its header is read. Associated-stream connections are parked in a map
 * under their connection id until the main connection naming that id picks them up. interrupt
 * closes the socket so the next accept failure reports NOT_OPEN, while listen clears that flag and
 * rebinds a closed socket.
 */
package app.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server transport accepting WhisperLink connections on a plain TCP socket. Each accepted
 * connection is a {@link WhisperLinkTransport} whose header has been read. An associated stream is
 * kept until the connection it belongs to arrives, and handed to it.
 * <p>
 * The socket is bound on construction, so {@link #getPort()} is known at once (port 0 picks a free
 * one); after {@link #interrupt()} a new {@link #listen()} binds the same address and port again.
 */
public class DirectSocketTransport extends TServerTransport {

    /**
     * Accept failure type of a server socket that broke on its own: it ends the router's serve().
     */
    public static final int SERVER_SOCKET_FAILED = 6;

    private final InetAddress address;
    private final String channel;
    private int port;
    private volatile ServerSocket serverSocket;
    private volatile boolean interrupted;
    /**
     * Keyed by connection id. An entry leaves only when a HAS_ASSOCIATED connection with that id
     * is accepted.
     */
    private final Map<String, TTransport> associatedStreams = new HashMap<>();

    /**
     * @param address the address to listen on, null for all interfaces
     * @param channel the channel name the accepted connections report
     */
    public DirectSocketTransport(InetAddress address, int port, String channel) throws TTransportException {
        this.address = address;
        this.port = port;
        this.channel = channel;
        bind();
    }

    private void bind() throws TTransportException {
        try {
            ServerSocket socket = new ServerSocket();
            // SO_REUSEADDR lets a rebind after interrupt() take the same port even while old
            // connections on it linger in TIME_WAIT.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, port));
            // Read back so a requested 0 becomes the real port, which getPort reports and any
            // rebind reuses.
            port = socket.getLocalPort();
            serverSocket = socket;
        } catch (IOException e) {
            throw new TTransportException(TTransportException.NOT_OPEN,
                    "Could not listen on " + address + ":" + port, e);
        }
    }

    /**
     * The port the socket is bound to.
     */
    public int getPort() {
        return port;
    }

    @Override
    public synchronized void listen() throws TTransportException {
        // Cleared first, so accept failures after a fresh listen are again reported as
        // SERVER_SOCKET_FAILED.
        interrupted = false;
        if (serverSocket.isClosed()) {
            bind();
        }
    }

    /**
     * @throws TTransportException NOT_OPEN after interrupt(), SERVER_SOCKET_FAILED when the socket
     *                             fails otherwise
     * @throws app.exception.ConnectionException 699 when a client closes before its header
     */
    @Override
    protected TTransport acceptImpl() throws TTransportException {
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                // Closing the socket from interrupt makes a blocked accept throw; this flag tells
                // that expected case apart from a real socket failure.
                if (interrupted) {
                    throw new TTransportException(TTransportException.NOT_OPEN, "Server transport interrupted");
                }
                throw new TTransportException(SERVER_SOCKET_FAILED, "Server socket failed", e);
            }
            // The header is read here, before the next accept. A header that breaks off throws
            // ConnectionException out of acceptImpl.
            WhisperLinkTransport client = new WhisperLinkTransport(socket, channel);
            // An associated stream is never returned to the server; the loop keeps accepting until
            // a main connection arrives.
            if (client.associated == WhisperLinkTransport.ASSOCIATED_STREAM) {
                associatedStreams.put(client.getConnectionId(), client);
                continue;
            }
            if (client.associated == WhisperLinkTransport.HAS_ASSOCIATED) {
                // remove yields null when no stream with that id was parked, leaving
                // associatedStream null.
                client.associatedStream = associatedStreams.remove(client.getConnectionId());
            }
            return client;
        }
    }

    @Override
    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already unusable
        }
    }

    @Override
    public void interrupt() {
        // Set before close, so the accept that close wakes already sees it.
        interrupted = true;
        close();
    }
}
