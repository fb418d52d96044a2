package com.amazon.whisperlink.platform.registry;

import com.amazon.whisperlink.platform.PlatformComponent;

/**
 * Registry of what is local to this application.
 */
public interface LocalRegistry extends PlatformComponent {
}
