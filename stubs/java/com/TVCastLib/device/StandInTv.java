// Stand-in for the TVs the TV-cast library talks to: three TVs in this process, each keeping its screen, playback, volume and pairing prompt.
package com.TVCastLib.device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.TVCastLib.core.MediaInfo;
import com.TVCastLib.service.DeviceService.PairingType;
import com.TVCastLib.service.capability.MediaControl.PlayStateListener;
import com.TVCastLib.service.capability.MediaControl.PlayStateStatus;
import com.TVCastLib.service.capability.VolumeControl.VolumeListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StandInTv {
    private static final List<StandInTv> TVS = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        reset();
    }

    /** Puts back three fresh TVs, all off-line and idle. */
    public static synchronized void reset() {
        TVS.clear();
        TVS.add(new StandInTv("Living Room TV", "127.0.0.20", "Roku", PairingType.NONE,
                "Launcher.YouTube", "Launcher.YouTube.Params", "MediaControl.Rewind", "MediaControl.FastForward",
                "MediaControl.Position", "MediaControl.Duration"));
        TVS.add(new StandInTv("Bedroom TV", "127.0.0.21", "webOS TV", PairingType.FIRST_SCREEN,
                "Launcher.YouTube", "Launcher.YouTube.Params", "MediaControl.Rewind", "MediaControl.FastForward",
                "MediaControl.Seek", "MediaControl.Position", "MediaControl.Duration", "MediaControl.PlayState.Subscribe",
                "VolumeControl.Get", "VolumeControl.Set", "VolumeControl.Subscribe"));
        TVS.add(new StandInTv("Kitchen TV", "127.0.0.22", "NetCast TV", PairingType.PIN_CODE,
                "MediaControl.Seek", "MediaControl.Position", "MediaControl.Duration", "VolumeControl.Get", "VolumeControl.Set"));
    }

    public static synchronized List<StandInTv> all() {
        return new ArrayList<>(TVS);
    }

    public static synchronized StandInTv named(String name) {
        for (StandInTv tv : TVS) if (tv.name.equals(name)) return tv;
        return null;
    }

    /** Runs an answer or report on the main looper, as the library does. */
    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public final String name, ipAddress, serviceName;
    public final PairingType pairing;
    public final List<String> capabilities;
    public final ConnectableDevice device;
    /** How long what this TV plays lasts, in ms (a stand-in TV does not read the stream). */
    public volatile long mediaDuration = 600_000;

    private MediaInfo media, image;
    private String youTubeId;
    private boolean loop;
    private PlayStateStatus state = PlayStateStatus.Idle;
    /** Position at uptime `since`; it advances from there while playing. */
    private long base, since;
    private int generation;
    private float volume = 0.5f;
    private boolean asking;
    private String pin;
    private final List<PlayStateListener> playStateSubscribers = new ArrayList<>();
    private final List<VolumeListener> volumeSubscribers = new ArrayList<>();

    private StandInTv(String name, String ipAddress, String serviceName, PairingType pairing, String... capabilities) {
        this.name = name;
        this.ipAddress = ipAddress;
        this.serviceName = serviceName;
        this.pairing = pairing;
        List<String> all = new ArrayList<>(Arrays.asList("MediaPlayer.Play.Video", "MediaPlayer.Display.Image",
                "MediaControl.Play", "MediaControl.Pause", "MediaControl.Stop"));
        all.addAll(Arrays.asList(capabilities));
        this.capabilities = Collections.unmodifiableList(all);
        device = new ConnectableDevice(this);
    }

    // What the TV shows and plays.

    public synchronized MediaInfo getMedia() {
        return media;
    }

    public synchronized MediaInfo getImage() {
        return image;
    }

    public synchronized String getYouTubeId() {
        return youTubeId;
    }

    public synchronized float getVolume() {
        return volume;
    }

    public synchronized PlayStateStatus getPlayState() {
        return state == PlayStateStatus.Playing && !loop && position() >= mediaDuration ? PlayStateStatus.Finished : state;
    }

    public synchronized long getPosition() {
        loaded();
        return position();
    }

    public synchronized long getDuration() {
        loaded();
        return mediaDuration;
    }

    public synchronized void play(MediaInfo media, boolean loop) {
        this.media = media;
        this.loop = loop;
        image = null;
        youTubeId = null;
        setState(PlayStateStatus.Playing, 0);
    }

    public synchronized void launchYouTube(String videoId) {
        youTubeId = videoId;
        loop = false;
        media = image = null;
        setState(PlayStateStatus.Playing, 0);
    }

    public synchronized void show(MediaInfo image) {
        this.image = image;
        media = null;
        youTubeId = null;
        setState(PlayStateStatus.Idle, 0);
    }

    /** Plays on; from the start when it had finished. */
    public synchronized void resume() {
        long p = getPosition();
        setState(PlayStateStatus.Playing, p >= mediaDuration && !loop ? 0 : p);
    }

    public synchronized void pause() {
        setState(PlayStateStatus.Paused, getPosition());
    }

    public synchronized void stop() {
        loaded();
        media = null;
        youTubeId = null;
        setState(PlayStateStatus.Idle, 0);
    }

    public synchronized void seek(long position) {
        loaded();
        setState(state, Math.max(0, Math.min(position, mediaDuration)));
    }

    public synchronized void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        Float now = this.volume;
        for (VolumeListener l : new ArrayList<>(volumeSubscribers)) onMain(() -> l.onSuccess(now));
    }

    public synchronized void subscribe(PlayStateListener listener) {
        if (!playStateSubscribers.contains(listener)) playStateSubscribers.add(listener);
    }

    public synchronized void subscribe(VolumeListener listener) {
        if (!volumeSubscribers.contains(listener)) volumeSubscribers.add(listener);
    }

    public synchronized void unsubscribe(Object listener) {
        playStateSubscribers.remove(listener);
        volumeSubscribers.remove(listener);
    }

    synchronized void dropSubscribers() {
        playStateSubscribers.clear();
        volumeSubscribers.clear();
    }

    private void loaded() {
        if (media == null && youTubeId == null) throw new IllegalStateException("Nothing is playing");
    }

    private long position() {
        if (state != PlayStateStatus.Playing) return base;
        long p = base + SystemClock.uptimeMillis() - since;
        return loop && mediaDuration > 0 ? p % mediaDuration : Math.min(p, mediaDuration);
    }

    /** Sets the state and position, reports it, and reports Finished when the end is reached. */
    private void setState(PlayStateStatus state, long position) {
        this.state = state;
        base = position;
        since = SystemClock.uptimeMillis();
        int g = ++generation;
        reportPlayState();
        if (state == PlayStateStatus.Playing && !loop)
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                synchronized (this) {
                    if (g == generation) reportPlayState();
                }
            }, mediaDuration - position);
    }

    private void reportPlayState() {
        PlayStateStatus now = getPlayState();
        for (PlayStateListener l : new ArrayList<>(playStateSubscribers)) onMain(() -> l.onSuccess(now));
    }

    // Pairing, as the TV shows it.

    /** True while the TV asks its user to confirm a connection (FIRST_SCREEN pairing). */
    public synchronized boolean isAskingConfirmation() {
        return asking;
    }

    /** The PIN the TV shows while it waits for it (PIN_CODE pairing), else null. */
    public synchronized String getShownPin() {
        return pin;
    }

    /** The TV's user confirms the connection it asks about; the device becomes ready. */
    public void confirmPairing() {
        synchronized (this) {
            if (!asking) return;
            asking = false;
        }
        device.paired();
    }

    /** The TV drops the connection (switched off, out of the network); the device reports disconnected. */
    public void loseConnection() {
        device.disconnect();
    }

    synchronized void askConfirmation() {
        asking = true;
    }

    synchronized void showPin() {
        pin = String.format("%04d", RANDOM.nextInt(10000));
    }

    synchronized void endPairing() {
        asking = false;
        pin = null;
    }
}
