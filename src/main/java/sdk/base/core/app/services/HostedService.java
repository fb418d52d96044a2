package sdk.base.core.app.services;

import com.amazon.whisperlink.platform.BasePlatformService;
import com.amazon.whisperlink.platform.ServiceConfig;

import sdk.base.core.data.Description;

/**
 * A service declared in the application's whisperplay XML; its id is the configured name.
 */
public class HostedService extends BasePlatformService {

    public HostedService(ServiceConfig config) {
        super(config);
    }

    @Override
    public Description getDescription() {
        Description description = super.getDescription();
        description.setServiceId(name);
        return description;
    }
}
