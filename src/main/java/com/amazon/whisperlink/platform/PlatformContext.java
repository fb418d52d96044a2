package com.amazon.whisperlink.platform;

import android.content.Context;

/**
 * Platform options holding the Android context.
 */
public class PlatformContext implements PlatformOptions {
    /**
     * Interface for PlatformListener.
     */
    public interface PlatformListener {
    }

    /**
     * Read directly by AndroidPlatform and BasePlatformProvider. It must be non-null before
     * initialization, because AndroidLogger reads its application info.
     */
    public Context context;

    /**
     * Constructor for PlatformContext.
     * 
     * @param context Instance of android context.
     */
    public PlatformContext(Context context) {
        this.context = context;
    }
}
