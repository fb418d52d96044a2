package sdk.base.core.port.network.api;

import com.amazon.whisperlink.platform.PlatformComponent;

/**
 * The platform itself, as a component.
 */
public interface PlatformAccess extends PlatformComponent {
}
