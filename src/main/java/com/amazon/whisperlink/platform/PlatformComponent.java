package com.amazon.whisperlink.platform;

/**
 * Marker interface for {@link PlatformManager} components.
 * 
 */
public interface PlatformComponent {
}
