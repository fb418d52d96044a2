/*
 * A hostable service exposes its name, its description and the id the registry uses for it.
 */
package sdk.base.core.service;

import sdk.base.core.data.Description;

/**
 * A service the platform can host.
 */
public interface Service {

    String getName();

    Description getDescription();

    /**
     * @return the service id, under which the platform's registry knows it
     */
    String getId();
}
