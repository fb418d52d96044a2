package com.amazon.whisperlink.platform;

/**
 * Marker interface for platform options.
 */
public interface PlatformOptions {

}
