package com.amazon.whisperplay.fling.media.service;

/**
 * Player status: state, error, and volume and mute when the player reports them.
 */
public class c_2 {

    /**
     * Error condition.
     */
    public enum a_2 {
        None,
        ErrorContent,
        WarningContent,
        WarningBandwidth,
        ErrorChannel,
        ErrorUnknown
    }

    /**
     * Playback state.
     */
    public enum b_2 {
        NoSource,
        PreparingMedia,
        ReadyToPlay,
        Playing,
        Paused,
        Seeking,
        Finished,
        Error
    }

    private final b_2 state;
    private final a_2 error;
    private double volume;
    private boolean mute;
    private boolean muteSet;
    private boolean volumeSet;

    public c_2(b_2 state, a_2 error) {
        this.state = state;
        this.error = error;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        volumeSet = true;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        muteSet = true;
    }

    /** Error condition. */
    public a_2 a() {
        return error;
    }

    /** Playback state. */
    public b_2 b() {
        return state;
    }

    /** Volume; meaningful when f() is true. */
    public double c() {
        return volume;
    }

    /** Mute; meaningful when e() is true. */
    public boolean d() {
        return mute;
    }

    /** Whether mute is reported. */
    public boolean e() {
        return muteSet;
    }

    /** Whether volume is reported. */
    public boolean f() {
        return volumeSet;
    }
}
