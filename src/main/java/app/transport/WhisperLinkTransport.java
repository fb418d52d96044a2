/*
 * Frames a TCP connection between a client and the router. The client end sends a header and waits
 * for a 4-byte status, while the router end parses that header from an accepted socket and owes
 * the client exactly one status. After that, bytes pass straight through an inner TSocket. The
 * router end sends status 0 on its first write or on markConnected, or its error code on close,
 * and statusSent lets only the first of these through. The associated stream and any end joined by
 * attachTo/attachFrom close together with this one.
 */
package app.transport;

import app.exception.ConnectionException;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.UUID;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * One WhisperLink connection to a router, from either end.
 * <p>
 * Header, client to router, in java.io.DataOutput encoding: UTF service id, UTF device id, UTF
 * connection id, UTF channel, UTF caller, byte direct (0 or 1), byte associated (0 none; 1 the
 * client's associated stream was opened just before, as a connection with the same connection
 * id; 2 this connection is such an associated stream). Null strings are sent empty.
 * <p>
 * Status, router to client, on every connection but an associated stream: int 0 once the
 * connection is bridged to the service, before any byte of it; otherwise the router's error code,
 * after which the router closes the connection.
 * <p>
 * The client end is made with the public constructor and connected by {@link #open()}, which
 * throws ConnectionException(code) when the router refuses. The router end is made by
 * {@link DirectSocketTransport} for each accepted socket.
 */
public class WhisperLinkTransport extends TTransport {

    /**
     * Values of the header's last byte; associated holds one of them.
     */
    static final byte NOT_ASSOCIATED = 0;
    static final byte HAS_ASSOCIATED = 1;
    static final byte ASSOCIATED_STREAM = 2;

    private static final int STATUS_CONNECTED = 0;

    /**
     * True for the end built from an accepted socket. It forbids open() and makes writes and close
     * send a status.
     */
    private final boolean routerEnd;
    private final String host;
    private final int port;
    private final String serviceName;
    private final String channelName;
    private final String callerChannel;
    /**
     * Not final because attachTo overwrites them before open() writes them into the header.
     */
    private String deviceId;
    private String connectionId;
    private String callerId;
    private boolean direct;
    final byte associated;

    private TSocket socket;
    TTransport associatedStream;
    private WhisperLinkTransport peer;
    /**
     * Zero means none: close sends a status only when this is non-zero.
     */
    private volatile int errorCode;
    /**
     * Guarded by this through sendStatus.
     */
    private boolean statusSent;
    private boolean closed;

    /**
     * The client end of a connection to the router at host:port, to be connected by open().
     *
     * @param connectionId null for a new random id
     * @param associated   whether open() also opens an associated stream, see getAssociated()
     */
    public WhisperLinkTransport(String host, int port, String serviceId, String deviceId,
                                String connectionId, String channel, String callerId,
                                boolean direct, boolean associated) {
        this.routerEnd = false;
        this.host = host;
        this.port = port;
        this.serviceName = serviceId;
        this.deviceId = deviceId;
        // The router pairs the associated stream with its main connection by this id, so both must
        // carry the same one.
        this.connectionId = connectionId != null ? connectionId : UUID.randomUUID().toString();
        this.channelName = channel;
        this.callerChannel = channel;
        this.callerId = callerId;
        this.direct = direct;
        this.associated = associated ? HAS_ASSOCIATED : NOT_ASSOCIATED;
    }

    /**
     * The router end of an accepted socket: reads the client's header.
     *
     * @throws ConnectionException 699 when the header does not arrive whole
     */
    WhisperLinkTransport(Socket accepted, String channel) throws TTransportException {
        this.routerEnd = true;
        this.host = null;
        this.port = 0;
        this.channelName = channel;
        try {
            // readUTF reads a 2-byte length and then modified UTF-8, so a null the client sent as
            // empty arrives as the empty string.
            DataInputStream in = new DataInputStream(accepted.getInputStream());
            serviceName = in.readUTF();
            deviceId = in.readUTF();
            connectionId = in.readUTF();
            callerChannel = in.readUTF();
            callerId = in.readUTF();
            direct = in.readByte() != 0;
            // The byte is stored unchecked. DirectSocketTransport treats any value other than 1 or
            // 2 as a plain connection.
            associated = in.readByte();
        } catch (IOException e) {
            try {
                // Closed here because no transport owns the socket yet; the caller only gets the
                // exception.
                accepted.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            throw new ConnectionException(699, "Remote side closed before its header: " + e);
        }
        // DataInputStream adds no buffering, so every byte after the header is still unread on the
        // socket TSocket now wraps.
        socket = new TSocket(accepted);
    }

    @Override
    public boolean isOpen() {
        return socket != null && socket.isOpen();
    }

    /**
     * Connects the client end: sends the header (after opening the associated stream when asked)
     * and reads the router's status.
     *
     * @throws TTransportException NOT_OPEN when the router cannot be reached
     * @throws ConnectionException the router's error code, or 699 when it closed without a status
     */
    @Override
    public void open() throws TTransportException {
        // A router end never opens, and a client end must be closed before it can open again.
        if (routerEnd || isOpen()) {
            throw new TTransportException(TTransportException.ALREADY_OPEN, "Already open");
        }
        synchronized (this) {
            // Reset so a transport closed earlier can be closed again after this open.
            closed = false;
        }
        if (associated == HAS_ASSOCIATED) {
            // Opened, with its header written, before the main connection, matching the order
            // DirectSocketTransport uses when it pairs the two by connection id.
            associatedStream = connect(ASSOCIATED_STREAM);
        }
        try {
            // role is the associated byte itself, 0 or 1 for the main connection. On failure,
            // close also shuts an associated stream already opened.
            socket = connect(associated);
        } catch (TTransportException e) {
            close();
            throw e;
        }
        byte[] status = new byte[4];
        try {
            socket.readAll(status, 0, 4);
        } catch (TTransportException e) {
            close();
            throw new ConnectionException(699, "Router closed before its status");
        }
        // Big-endian int, the inverse of sendStatus: bytes 0, 0, 2, 187 give 512 + 187 = 699.
        int code = ((status[0] & 0xff) << 24) | ((status[1] & 0xff) << 16)
                | ((status[2] & 0xff) << 8) | (status[3] & 0xff);
        if (code != STATUS_CONNECTED) {
            // Closed before throwing, so neither socket outlives the refusal.
            close();
            throw new ConnectionException(code, "Router refused connection to " + serviceName + ": " + code);
        }
    }

    private TSocket connect(byte role) throws TTransportException {
        TSocket s = new TSocket(host, port);
        s.open();
        // Built in memory and sent in one write and flush. writeUTF throws for a string over 65535
        // encoded bytes, which surfaces as TTransportException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(nonNull(serviceName));
            out.writeUTF(nonNull(deviceId));
            out.writeUTF(nonNull(connectionId));
            out.writeUTF(nonNull(callerChannel));
            out.writeUTF(nonNull(callerId));
            out.writeByte(direct ? 1 : 0);
            out.writeByte(role);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
        try {
            s.write(bytes.toByteArray());
            s.flush();
        } catch (TTransportException e) {
            // Closed so a failed header write does not leave the freshly opened socket behind.
            s.close();
            throw e;
        }
        return s;
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (socket == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Not open");
        }
        return socket.read(buf, off, len);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        if (socket == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Not open");
        }
        // The client reads 4 status bytes before any payload, so the router end's first write
        // sends status 0 ahead of the data; later writes find statusSent set.
        if (routerEnd) {
            sendStatus(STATUS_CONNECTED);
        }
        socket.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        if (socket == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Not open");
        }
        socket.flush();
    }

    /**
     * Closes the connection, its associated stream and the transport attached to it. At the
     * router end, a connection refused before it was bridged first gets its error code.
     */
    @Override
    public void close() {
        synchronized (this) {
            // On a joined pair, peer.close() calls back into this end; the flag ends the round
            // after one pass.
            if (closed) {
                return;
            }
            closed = true;
        }
        // The error code reaches the client only if no status went out yet, because sendStatus
        // returns early otherwise.
        if (routerEnd && errorCode != 0) {
            try {
                sendStatus(errorCode);
            } catch (TTransportException e) {
                // the client is gone; nothing left to tell it
            }
        }
        if (socket != null) {
            socket.close();
        }
        if (associatedStream != null) {
            associatedStream.close();
        }
        if (peer != null) {
            peer.close();
        }
    }

    /**
     * Synchronized with the flag, so a write on one thread and close on another cannot both send a
     * status.
     */
    private synchronized void sendStatus(int code) throws TTransportException {
        if (statusSent) {
            return;
        }
        statusSent = true;
        // Big-endian: code 699 becomes bytes 0, 0, 2, 187.
        socket.write(new byte[]{(byte) (code >>> 24), (byte) (code >>> 16), (byte) (code >>> 8), (byte) code});
        socket.flush();
    }

    /**
     * Sets the code the client gets if this connection is closed before it is bridged.
     */
    public void setErrorCode(int code) {
        errorCode = code;
    }

    /**
     * Tells the client its connection is bridged (status 0), unless data already told it.
     */
    public void markConnected() throws TTransportException {
        sendStatus(STATUS_CONNECTED);
    }

    /**
     * Joins this client end, before it is opened, to the incoming connection it continues: its
     * header then names the same device, connection, caller and direct flag, and closing either
     * closes both.
     */
    public void attachTo(WhisperLinkTransport incoming) {
        // These values go into the header that connect() writes, so this must run before open().
        deviceId = incoming.deviceId;
        connectionId = incoming.connectionId;
        callerId = incoming.callerId;
        direct = incoming.direct;
        // Only this side's link is set here; attachFrom on incoming sets the other direction.
        peer = incoming;
    }

    /**
     * Joins this incoming connection to the opened transport that continues it, so that closing
     * either closes both.
     */
    public void attachFrom(WhisperLinkTransport outgoing) {
        peer = outgoing;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * The channel of the router end that accepted the connection; at the client end, the
     * channel named in the header.
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * The channel named in the header: where the caller can be reached.
     */
    public String getCallerChannel() {
        return callerChannel;
    }

    public String getCallerId() {
        return callerId;
    }

    public boolean isDirect() {
        return direct;
    }

    public boolean isAssociated() {
        // True only for a main connection reporting 1; an associated stream itself (2) returns
        // false.
        return associated == HAS_ASSOCIATED;
    }

    /**
     * The associated stream: a second connection carrying data from the client to the service
     * alone. The client writes to it; the router reads it. Null when none arrived.
     */
    public TTransport getAssociated() {
        return associatedStream;
    }

    @Override
    public String toString() {
        return "WhisperLinkTransport[sid=" + serviceName + ", device=" + deviceId
                + ", connection=" + connectionId + ", channel=" + channelName + "]";
    }
}
