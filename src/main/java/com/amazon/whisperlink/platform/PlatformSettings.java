/*
 * Reads the network channel's port and bind address once, from the application's manifest
 * meta-data, and falls back to defaults when none is declared.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings of the platform, read from the application's meta-data:
 * <ul>
 * <li>{@value #PORT}: port the network channel serves on (0, the default, takes any free port)
 * <li>{@value #HOST}: address the network channel binds to (default: all interfaces)
 * </ul>
 */
public class PlatformSettings implements PlatformComponent {
    public static final String PORT = "whisperlink.port";
    public static final String HOST = "whisperlink.host";

    private final Bundle metaData;

    public PlatformSettings(Context context) {
        Bundle data = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            data = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: defaults apply
        }
        // A missing package entry and an app that declares no meta-data both leave an empty
        // Bundle, so the getters never meet null.
        metaData = data != null ? data : new Bundle();
    }

    public int getNetworkPort() {
        // Bundle.getInt also returns the default 0 when the value is not stored as an integer, for
        // example when it was declared as text.
        return metaData.getInt(PORT, 0);
    }

    /**
     * @return the address to bind to, or null for all interfaces
     */
    public String getNetworkHost() {
        return metaData.getString(HOST);
    }
}
