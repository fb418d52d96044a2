// Stand-in for ExoPlayer 2 (media player): constants.
package com.google.android.exoplayer2;

public final class C {
    /** An unset time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
