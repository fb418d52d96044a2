/*
 * A platform service made directly from a ServiceConfig; all of its behaviour comes from the base
 * class.
 */
package sdk.base.core.app.services;

import com.amazon.whisperlink.platform.BasePlatformService;
import com.amazon.whisperlink.platform.ServiceConfig;

/**
 * A service declared in the application's whisperplay XML; its id is the configured name.
 */
public class HostedService extends BasePlatformService {

    public HostedService(ServiceConfig config) {
        super(config);
    }
}
