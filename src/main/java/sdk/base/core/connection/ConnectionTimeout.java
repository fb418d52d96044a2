/*
 * Supplies a connection timeout, in milliseconds, to whoever holds it.
 */
package sdk.base.core.connection;

public interface ConnectionTimeout {

    /**
     * @return the timeout in milliseconds
     */
    int getTimeout();
}
