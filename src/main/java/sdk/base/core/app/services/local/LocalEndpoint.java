/*
 * Names the local endpoint after the application's package, which is read once when the endpoint
 * is built.
 */
package sdk.base.core.app.services.local;

import android.content.Context;

import sdk.base.core.service.Endpoint;

/**
 * The endpoint of services hosted in this application, named by its package.
 */
public class LocalEndpoint implements Endpoint {
    private final String id;

    public LocalEndpoint(Context context) {
        this.id = context.getPackageName();
    }

    @Override
    public String getId() {
        return id;
    }
}
