/*
 * An empty LocalRegistry implementation that adds nothing beyond the interface.
 */
package com.amazon.whisperlink.platform.registry;

public class DefaultLocalRegistry implements LocalRegistry {
}
