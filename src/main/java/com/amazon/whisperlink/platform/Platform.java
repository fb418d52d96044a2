/*
 * The contract the PlatformManager drives: start and stop, waiting until starting is allowed,
 * looking up typed components, and describing this device. Components are found by their class and
 * returned already typed as that class, so callers need no cast.
 */
package com.amazon.whisperlink.platform;

import sdk.base.core.data.Device;

/**
 * A platform the {@link PlatformManager} runs: its lifecycle, components and this device's
 * description.
 *
 * @param <T> options the platform is initialized with
 */
public interface Platform<T extends PlatformOptions> extends NamedComponent {

    void start();

    void stop();

    String getPackageName();

    /**
     * Blocks until the platform may be started.
     */
    void waitForStart();

    <F extends PlatformComponent> F getComponent(Class<F> componentClass);

    <F extends PlatformComponent> boolean hasComponent(Class<F> componentClass);

    String getPlatformId();

    /**
     * @param refresh whether routes of the ready channels are read again
     * @return a copy of this device's description
     */
    Device getDeviceDescription(boolean refresh);

    boolean isSameDevice(Device device);
}
