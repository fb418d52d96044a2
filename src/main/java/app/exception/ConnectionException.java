/*
 * Wraps a numeric connection failure code in Thrift's transport exception type, so any handler
 * that catches TTransportException also receives these; both constructors hand the code to the
 * superclass unchanged.
 */
package app.exception;

import org.apache.thrift.transport.TTransportException;

/**
 * A WhisperLink connection failure with its code, carried as the transport exception type. One
 * code space: the router's refusals (404, 500, 503, 504, 505, 506), 699 when the remote side closed
 * before its header or status arrived, 1001 when no bridge thread was free, 1002 reported as 503.
 */
public class ConnectionException extends TTransportException {

    public ConnectionException(int type) {
        super(type);
    }

    public ConnectionException(int type, String message) {
        super(type, message);
    }
}
