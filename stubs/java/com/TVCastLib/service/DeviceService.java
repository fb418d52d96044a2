// Stand-in for the TV-cast library: the service that talks to a stand-in TV and carries out its capabilities.
package com.TVCastLib.service;

import com.TVCastLib.core.MediaInfo;
import com.TVCastLib.device.ConnectableDevice;
import com.TVCastLib.device.StandInTv;
import com.TVCastLib.service.capability.Launcher;
import com.TVCastLib.service.capability.MediaControl;
import com.TVCastLib.service.capability.MediaPlayer;
import com.TVCastLib.service.capability.VolumeControl;
import com.TVCastLib.service.capability.listeners.ResponseListener;
import com.TVCastLib.service.command.ServiceCommandError;
import com.TVCastLib.service.command.ServiceSubscription;
import com.TVCastLib.service.sessions.LaunchSession;

import java.util.concurrent.Callable;

public class DeviceService implements Launcher, MediaPlayer, MediaControl, VolumeControl {
    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    /** How far rewind and fast-forward move, in ms. */
    static final long STEP = 10_000;

    private final ConnectableDevice device;
    private final StandInTv tv;

    public DeviceService(ConnectableDevice device, StandInTv tv) {
        this.device = device;
        this.tv = tv;
    }

    @Override
    public String toString() {
        return tv.serviceName;
    }

    @Override
    public void launchYouTube(String contentId, AppLaunchListener listener) {
        run("Launcher.YouTube", listener, () -> {
            tv.launchYouTube(contentId);
            return new LaunchSession();
        });
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        run("MediaPlayer.Play.Video", listener, () -> {
            tv.play(mediaInfo, shouldLoop);
            return new MediaLaunchObject(new LaunchSession());
        });
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        run("MediaPlayer.Display.Image", listener, () -> {
            tv.show(mediaInfo);
            return new MediaLaunchObject(new LaunchSession());
        });
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        run("MediaControl.Play", listener, () -> {
            tv.resume();
            return null;
        });
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        run("MediaControl.Pause", listener, () -> {
            tv.pause();
            return null;
        });
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        run("MediaControl.Stop", listener, () -> {
            tv.stop();
            return null;
        });
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        run("MediaControl.Rewind", listener, () -> {
            tv.seek(tv.getPosition() - STEP);
            return null;
        });
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        run("MediaControl.FastForward", listener, () -> {
            tv.seek(tv.getPosition() + STEP);
            return null;
        });
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        run("MediaControl.Seek", listener, () -> {
            tv.seek(position);
            return null;
        });
    }

    @Override
    public void getDuration(DurationListener listener) {
        run("MediaControl.Duration", listener, tv::getDuration);
    }

    @Override
    public void getPosition(PositionListener listener) {
        run("MediaControl.Position", listener, tv::getPosition);
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        run("MediaControl.PlayState.Subscribe", listener, () -> {
            tv.subscribe(listener);
            return tv.getPlayState();
        });
        return () -> tv.unsubscribe(listener);
    }

    @Override
    public void getVolume(VolumeListener listener) {
        run("VolumeControl.Get", listener, tv::getVolume);
    }

    @Override
    public ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener) {
        run("VolumeControl.Subscribe", listener, () -> {
            tv.subscribe(listener);
            return tv.getVolume();
        });
        return () -> tv.unsubscribe(listener);
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        run("VolumeControl.Set", listener, () -> {
            tv.setVolume(volume);
            return null;
        });
    }

    /** Carries out a command when connected and capable, and answers on the main looper. */
    private <T> void run(String capability, ResponseListener<T> listener, Callable<T> command) {
        T value = null;
        ServiceCommandError error = null;
        if (!device.isConnected()) error = new ServiceCommandError(500, "Not connected");
        else if (!device.hasCapability(capability)) error = new ServiceCommandError(503, "Not supported: " + capability);
        else try {
            value = command.call();
        } catch (Exception e) {
            error = new ServiceCommandError(500, e.getMessage());
        }
        if (listener == null) return;
        T v = value;
        ServiceCommandError e = error;
        StandInTv.onMain(() -> {
            if (e == null) listener.onSuccess(v);
            else listener.onError(e);
        });
    }
}
