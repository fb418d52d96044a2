/*
 * Concrete provider that PlatformManager.createPlatform loads by name through its PlatformOptions
 * constructor. That constructor casts to PlatformContext, so any other options type fails inside
 * the reflective call and createPlatform reports it as IllegalArgumentException.
 */
package com.amazon.whisperlink.platform;

import java.util.HashMap;
import java.util.Map;

import sdk.base.core.app.platform.PlatformExtension;

/**
 * Default platform provider for the basic AndroidPlatform; {@link PlatformManager}
 * loads it by class name.
 */
public class o extends BasePlatformProvider {

    public o(PlatformContext options) {
        initializeConfig(options);
    }

    public o(PlatformOptions options) {
        this((PlatformContext) options);
    }

    @Override
    public <F extends PlatformComponent> F getComponent(Class<F> componentClass) {
        // Checked first so a missing component throws PlatformNotAvailableException, as
        // PlatformProvider documents.
        if (!super.hasComponent(componentClass)) {
            throw new PlatformNotAvailableException();
        }

        return super.getComponent(componentClass);
    }

    @Override
    public <F extends PlatformComponent> boolean hasComponent(Class<F> componentClass) {
        return super.hasComponent(componentClass);
    }

    @Override
    public Map<String, PlatformExtension> getExtensions() {
        // A fresh empty map on each call, so this provider offers no extensions.
        return new HashMap<String, PlatformExtension>();
    }
}
