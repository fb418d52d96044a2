/*
 * Anything services are reached through, identified by a string id.
 */
package sdk.base.core.service;

/**
 * Something services are reached through.
 */
public interface Endpoint {

    String getId();
}
