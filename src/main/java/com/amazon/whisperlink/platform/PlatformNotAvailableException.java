package com.amazon.whisperlink.platform;

/**
 * Exception for Platform Not Available Exception.
 */
@SuppressWarnings("serial")
public class PlatformNotAvailableException extends RuntimeException {
}
