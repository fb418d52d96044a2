/*
 * A platform provider that also reports its endpoints, its platform type and its extensions by
 * name.
 */
package sdk.base.core.app.platform;

import com.amazon.whisperlink.platform.Platform;
import com.amazon.whisperlink.platform.PlatformProvider;

import java.util.Map;

import sdk.base.core.service.Endpoint;

public interface ExtendedPlatformProvider<T extends Platform<?>> extends PlatformProvider<T> {

    /**
     * @return endpoint id to endpoint, for the local endpoint and every channel
     */
    Map<String, Endpoint> getEndpoints();

    String getPlatformType();

    /**
     * Keyed by extension name.
     */
    Map<String, PlatformExtension> getExtensions();
}
