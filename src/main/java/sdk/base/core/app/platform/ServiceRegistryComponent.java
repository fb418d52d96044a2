/*
 * The key under which the platform's service registry is looked up; callers cast the result to a
 * concrete registry.
 */
package sdk.base.core.app.platform;

import com.amazon.whisperlink.platform.Lifecycle;
import com.amazon.whisperlink.platform.PlatformComponent;

/**
 * The platform's service registry, started and stopped with the platform.
 */
public interface ServiceRegistryComponent extends PlatformComponent {

    Lifecycle getLifecycle();
}
