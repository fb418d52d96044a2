/*
 * A snapshot of a player's state and error, both fixed at construction, with optional volume and
 * mute that can be added afterwards.
 */
package com.amazon.whisperplay.fling.media.service;

/**
 * Player status: state, error, and volume and mute when the player reports them.
 */
public class PlayerStatus {

    /**
     * Error condition.
     */
    public enum ErrorCondition {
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
    public enum State {
        NoSource,
        PreparingMedia,
        ReadyToPlay,
        Playing,
        Paused,
        Seeking,
        Finished,
        Error
    }

    private final State state;
    private final ErrorCondition error;
    private double volume;
    private boolean mute;
    /**
     * The set flags tell an unreported value from its default: a new status gives isMute() false
     * and isMuteSet() false, while after setMute(false) isMuteSet() is true.
     */
    private boolean muteSet;
    private boolean volumeSet;

    public PlayerStatus(State state, ErrorCondition error) {
        this.state = state;
        this.error = error;
    }

    public void setVolume(double volume) {
        // The volume is stored as given, with no range check, and a set flag is never cleared once
        // set.
        this.volume = volume;
        volumeSet = true;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        muteSet = true;
    }

    /** Error condition. */
    public ErrorCondition getError() {
        return error;
    }

    /** Playback state. */
    public State getState() {
        return state;
    }

    /** Volume; meaningful when isVolumeSet() is true. */
    public double getVolume() {
        return volume;
    }

    /** Mute; meaningful when isMuteSet() is true. */
    public boolean isMute() {
        return mute;
    }

    /** Whether mute is reported. */
    public boolean isMuteSet() {
        return muteSet;
    }

    /** Whether volume is reported. */
    public boolean isVolumeSet() {
        return volumeSet;
    }
}
