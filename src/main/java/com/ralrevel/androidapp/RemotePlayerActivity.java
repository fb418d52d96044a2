/*
 * Shows one channel's cover, title and description and drives its playback on the connected cast
 * device, optionally playing an advert first. onCreate takes the device's capabilities through
 * setDevice, then plays either the advert URL or the channel URL through playMedia; a
 * Handler-posted runnable counts the advert seconds and then plays the channel. A successful
 * launch stores the session and calls updateControls, which enables buttons by device capability
 * and either subscribes to play-state reports or starts a one-second Timer that asks for position
 * and duration. The listeners write results back into the seek bar and time labels, and
 * resetControls or resetSession return the screen to its disabled state. The static currentUrl is
 * shared across instances, so a URL that already launched is not launched again.
 */
package com.ralrevel.androidapp;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.ViewCompat;

import com.TVCastLib.core.MediaInfo;
import com.TVCastLib.device.ConnectableDevice;
import com.TVCastLib.service.capability.Launcher;
import com.TVCastLib.service.capability.MediaControl;
import com.TVCastLib.service.capability.MediaPlayer;
import com.TVCastLib.service.capability.VolumeControl;
import com.TVCastLib.service.capability.listeners.ResponseListener;
import com.TVCastLib.service.command.ServiceCommandError;
import com.TVCastLib.service.command.ServiceSubscription;
import com.TVCastLib.service.sessions.LaunchSession;
import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.Models.MediaChannel;
import com.ralrevel.androidapp.utils.AppUtils;
import com.ralrevel.androidapp.utils.MediaHelper;
import com.ralrevel.androidapp.utils.Result;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RemotePlayerActivity extends AppCompatActivity {
    private ImageLoader imageLoader;
    private ImageView coverArtView;
    private TextView titleText;
    private TextView descriptionText;
    private ImageView playButton;
    private ImageView pauseButton;
    public TextView positionText;
    public TextView durationText;
    public SeekBar seekBar;
    public SeekBar volumeSeekBar;
    /**
     * Cleared in onPause and set in onResume; the advert runnable reads it so that the channel is
     * only started while the screen is in the foreground.
     */
    private boolean active = true;
    public ImageView rewindButton;
    public ImageView forwardButton;

    /**
     * Set when a launch succeeds; resetSession only clears the controls when this is non-null.
     */
    public LaunchSession launchSession;
    private Launcher launcher;
    private MediaPlayer mediaPlayer;
    private MediaControl mediaControl;
    private VolumeControl volumeControl;
    private ServiceSubscription<VolumeControl.VolumeListener> volumeSubscription;
    private ServiceSubscription<MediaControl.PlayStateListener> playStateSubscription;
    private Timer pollTimer;
    public boolean seeking;
    public boolean seekPending;
    /**
     * Media length in milliseconds as reported by the device; resetControls sets it to -1, and
     * polling asks for it again while it is at most zero.
     */
    public long duration;
    public ImageView mediaInfoImage;
    /**
     * Records the last command outcome; the click listeners overwrite it whether or not a command
     * was actually sent.
     */
    public Result playResult;

    /**
     * 1000 ms, the Timer period used for position polling.
     */
    public final int updateIntervalMs = (int) TimeUnit.SECONDS.toMillis(1);
    /**
     * True once a launch has succeeded or the URL was already the current one; onResume polls only
     * when it is set, and updateControls uses it to choose between subscribing and polling.
     */
    boolean launched = false;
    MediaChannel channel = null;
    /**
     * While true, updateControls keeps play and pause disabled.
     */
    boolean inAdvert = false;
    Runnable advertRunnable = null;
    Handler handler = null;
    /**
     * Static, so it outlives this activity: the URL of the last successful launch, compared in
     * playMedia to skip launching the same media again.
     */
    static String currentUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(getApplicationContext());
        setContentView(R.layout.remoteplayer_activity);

        coverArtView = (ImageView) findViewById(R.id.coverArtView);
        ViewCompat.setTransitionName(this.coverArtView, getString(R.string.transition_image));
        titleText = (TextView) findViewById(R.id.titleTextView);
        descriptionText = (TextView) findViewById(R.id.descriptionTextView);
        descriptionText.setMovementMethod(new ScrollingMovementMethod());
        playButton = (ImageView) findViewById(R.id.playImageView);
        pauseButton = (ImageView) findViewById(R.id.pauseImageView);
        rewindButton = (ImageView) findViewById(R.id.backwardImageView);
        forwardButton = (ImageView) findViewById(R.id.forwardImageView);
        positionText = ((TextView) findViewById(R.id.stream_position));
        durationText = ((TextView) findViewById(R.id.stream_duration));
        seekBar = ((SeekBar) findViewById(R.id.stream_seek_bar));
        volumeSeekBar = ((SeekBar) findViewById(R.id.volume_seek_bar));
        mediaInfoImage = ((ImageView) findViewById(R.id.mediaInfo_imageView));

        new Handler();
        // When a device is connected this runs before the extras are read, so launched is still
        // false and setupVolumeControls leaves the playback controls disabled until a launch
        // succeeds.
        setDevice(MainActivity.connectedDevice);

        Bundle extras = getIntent().getExtras();

        if(extras != null)
        {
            channel = (MediaChannel)extras.getSerializable("media");

            loadCoverImage(channel.Image);
            titleText.setText(channel.Name);
            descriptionText.setText(channel.Desc);

            setupToolbar();

            // An advert plays only when both an advert URL and a positive length in seconds are
            // given; otherwise the channel starts at once.
            if(channel.AdvUrl != null && channel.AdvSecond > 0) {
                // A one-element array lets the anonymous runnable update the count, which counts
                // whole seconds of advert.
                final int[] counter = {0};

                // Drops a countdown still queued on an earlier handler before a new handler is
                // created.
                if(this.handler != null && advertRunnable != null)
                    this.handler.removeCallbacks(advertRunnable);

                this.handler = new Handler();
                // Ticks once a second while the advert plays, then starts the channel itself
                this.advertRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // With AdvSecond 3 the runnable runs at about 0, 1, 2 and 3 seconds,
                        // taking the counter 0 to 1, 2 and 3; on the fourth run 3 >= 3 holds and
                        // the channel starts, so the advert gets roughly AdvSecond seconds.
                        if (counter[0] >= channel.AdvSecond)
                        {
                            inAdvert = false;
                            // If the activity is paused when the count ends, the runnable checks
                            // again each second and starts the channel once the screen is back.
                            if(active)
                            {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Same media info as the no-advert branch, so playMedia now sees
                                // the channel URL instead of AdvUrl.
                                playMedia(MediaHelper.buildMediaInfo(channel.Name, "", AppUtils.truncate(channel.Desc, 500),
                                        channel.Url, channel.MimeType, channel.Image, channel.Image));
                            }
                            else
                                handler.postDelayed(this, 1000);
                            // Returning without reposting ends the countdown once the channel has
                            // been started.
                            return;
                        }

                        counter[0]++;

                        handler.postDelayed(this, 1000);
                    }
                };

                // The advert URL and its MIME type are launched first, then the countdown is
                // posted with no delay.
                playMedia(MediaHelper.buildMediaInfo(channel.Name, "", AppUtils.truncate(channel.Desc, 500),
                        channel.AdvUrl, channel.AdvMimeType, channel.Image, channel.Image));
                inAdvert = true;

                handler.postDelayed(advertRunnable, 0);
            }
            else {
                inAdvert = false;
                playMedia(MediaHelper.buildMediaInfo(channel.Name, "", AppUtils.truncate(channel.Desc, 500),
                        channel.Url, channel.MimeType, channel.Image, channel.Image));
            }
        }
    }

    /**
     * Launches info on the device unless its URL equals currentUrl, in which case only the
     * controls are refreshed and launched is set. The route follows channel.MimeType: "youtube"
     * goes through the Launcher with channel.Url when the device offers either YouTube launch
     * capability, and nothing happens otherwise; every other type goes to MediaPlayer.playMedia.
     * On success the session is kept, polling is stopped and the controls are refreshed; on error
     * resetSession runs.
     */
    private void playMedia(final MediaInfo info)
    {
        if(currentUrl.equals(info.getUrl()))
        {
            stopPolling();

            updateControls();

            launched = true;
        }
        else {
            if (channel.MimeType.equalsIgnoreCase("youtube")) {

                if (getDevice().hasCapability("Launcher.YouTube")
                        || getDevice().hasCapability("Launcher.YouTube.Params")) {
                    launcher.launchYouTube(channel.Url, new Launcher.AppLaunchListener() {

                        @Override
                        public void onSuccess(LaunchSession object) {
                            launchSession = object;

                            playResult = new Result(true, 200, "VideoLaunched");

                            stopPolling();
                            // updateControls runs while launched is still false, so a device that
                            // supports play-state subscription gets a subscription here rather
                            // than a poll timer.
                            updateControls();

                            launched = true;
                            currentUrl = info.getUrl();
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            Log.e("Error", "Error playing video", error);

                            // Clears state only if an earlier launch left a session behind; see
                            // resetSession.
                            resetSession();
                        }
                    });
                }

            } else {
                mediaPlayer.playMedia(info, false, new MediaPlayer.LaunchListener() {

                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                        launchSession = object.launchSession;

                        playResult = new Result(true, 200, "VideoLaunched");

                        stopPolling();
                        updateControls();

                        launched = true;

                        currentUrl = info.getUrl();
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Log.e("Error", "Error playing video", error);

                        resetSession();
                    }
                });

            }
        }
    }

    private void loadCoverImage(String url) {
        if (url != null)
            imageLoader.displayImage(channel.Image, coverArtView);
    }

    /**
     * Titles the toolbar with the channel name and shows the Up arrow, which onOptionsItemSelected
     * handles.
     */
    private void setupToolbar()
    {

        // Set toolbar title
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(channel.Name);

        // Set Toolbar as the ActionBar (include the Back button)
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up goes to the parent activity in the same task; every item is reported as handled by
     * returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        {
            NavUtils.navigateUpFromSameTask(this);
        }

        return true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        // Set before super so the advert runnable can start the channel on its next tick; polling
        // restarts only after a successful launch.
        active = true;
        super.onResume();
        if (launched)
            startPositionPolling();
    }

    @Override
    public void onPause()
    {
        // Polling stops while the screen is hidden; onResume restarts it when launched is true.
        active = false;
        stopPolling();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Ends the advert countdown and the device's reports to this screen.
        if (handler != null)
            handler.removeCallbacks(advertRunnable);
        if (volumeSubscription != null)
            volumeSubscription.unsubscribe();
        if (playStateSubscription != null)
            playStateSubscription.unsubscribe();
        super.onDestroy();
    }

    public void disableControls() {
        resetControls();
    }

    public VolumeControl.VolumeListener volumeListener = new VolumeControl.VolumeListener() {

        // Volume arrives as a float and is scaled by 100 onto the seek bar, so 0.4 becomes
        // progress 40.
        public void onSuccess(Float object) {
            volumeSeekBar.setProgress((int) (object * 100));
        }

        public void onError(ServiceCommandError error) {
            Log.d("TVCastLib", "Error getting Volume: " + error);
        }
    };

    /**
     * The volume bar is enabled only with VolumeControl.Set; the current level is read once with
     * Get and kept current with Subscribe, both feeding volumeListener. The method ends by
     * disabling or refreshing the playback controls according to launched.
     */
    public void setupVolumeControls() {
        volumeSeekBar.setEnabled(getDevice().hasCapability("VolumeControl.Set"));
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);

        if (getDevice().hasCapability("VolumeControl.Get"))
            volumeControl.getVolume(volumeListener);

        if (getDevice().hasCapability("VolumeControl.Subscribe"))
            volumeSubscription = volumeControl.subscribeVolume(volumeListener);

        if (!launched)
            disableControls();
        else
            updateControls();
    }

    public SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags are sent, so progress set by volumeListener is not sent back to the
            // device; progress 40 sends 0.4.
            if (fromUser) {
                volumeControl.setVolume(volumeSeekBar.getProgress() / 100.0f, null);
            }
        }
    };

    /**
     * Enables and shows controls by device capability and attaches their listeners; rewind and
     * fast-forward are hidden rather than disabled when unsupported. When play-state subscription
     * is available and launched is false it subscribes; otherwise it asks for the duration and
     * starts polling.
     */
    public void updateControls() {
        if(inAdvert)
        {
            playButton.setEnabled(false);
            pauseButton.setEnabled(false);
        }
        else {
            playButton.setEnabled(getDevice().hasCapability("MediaControl.Play"));
            pauseButton.setEnabled(getDevice().hasCapability("MediaControl.Pause"));
        }

        rewindButton.setVisibility(getDevice().hasCapability("MediaControl.Rewind") ? View.VISIBLE : View.GONE);
        forwardButton.setVisibility(getDevice().hasCapability("MediaControl.FastForward") ? View.VISIBLE : View.GONE);

        seekBar.setEnabled(getDevice().hasCapability("MediaControl.Seek"));

        forwardButton.setOnClickListener(fastForwardClickListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        rewindButton.setOnClickListener(rewindClickListener);

        playButton.setOnClickListener(playClickListener);
        pauseButton.setOnClickListener(pauseClickListener);

        if (getDevice().hasCapability("MediaControl.PlayState.Subscribe") && !launched)
            playStateSubscription = mediaControl.subscribePlayState(playStateListener);
        else {
            if(mediaControl != null)
                mediaControl.getDuration(durationListener);

            // startPositionPolling cancels any running timer first, so repeated calls keep a
            // single timer.
            startPositionPolling();
        }
    }

    /**
     * Each transport button sends its command only when mediaControl exists, but records
     * playResult either way.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaControl != null) {
                mediaControl.play(null);
            }

            playResult = new Result(true, 200, "MediaPlayed");
        }
    };

    public View.OnClickListener fastForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaControl != null) {
                mediaControl.fastForward(null);
            }

            playResult = new Result(true, 200, "MediaFastForward");
        }
    };

    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaControl != null) {
                mediaControl.pause(null);
            }

            playResult = new Result(true, 200, "MediaPaused");
        }
    };

    public View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaControl != null) {
                mediaControl.rewind(null);
            }

            playResult = new Result(true, 200, "MediaRewind");
        }
    };

    /**
     * Reads MainActivity's static field on every call, so it reflects the current connection
     * rather than the device passed to setDevice.
     */
    public ConnectableDevice getDevice() {
        return MainActivity.connectedDevice;
    }

    /**
     * With no device it stops polling and drops every capability, which the click and seek
     * handlers then skip; with a device it looks up each capability and sets up the volume
     * controls.
     */
    public void setDevice(ConnectableDevice device) {
        if (device == null) {
            stopPolling();

            launcher = null;
            mediaPlayer = null;
            mediaControl = null;
            volumeControl = null;
        } else {
            launcher = device.getCapability(Launcher.class);

            mediaPlayer = device.getCapability(MediaPlayer.class);

            mediaControl = device.getCapability(MediaControl.class);

            volumeControl = device.getCapability(VolumeControl.class);

            setupVolumeControls();
        }
    }

    /**
     * Duration is in milliseconds and becomes the seek bar's maximum, so positions line up with
     * progress; errors are ignored and the old value stays.
     */
    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {
        @Override
        public void onSuccess(Long object) {
            duration = object;
            seekBar.setMax(object.intValue());
            durationText.setText(formatTime(object.intValue()));
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    };

    /**
     * Replaces any running Timer with a new one that fires at once and then every updateIntervalMs
     * on the Timer's own thread. Each tick requests the position when supported, and requests the
     * duration only while it is unknown (at most zero) and play-state subscription is absent,
     * since a Playing report fetches it otherwise.
     */
    private void startPositionPolling()
    {
        if (pollTimer != null)
        {
            pollTimer.cancel();
            pollTimer = null;
        }

        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask()
                 {
                     @Override
                     public void run() {
                         Log.d("TVCastLib", "Updating information");

                         if (mediaControl != null && getDevice() != null && getDevice().hasCapability("MediaControl.Position"))
                         {
                             mediaControl.getPosition(positionListener);
                         }

                         if (mediaControl != null && getDevice() != null && getDevice().hasCapability("MediaControl.Duration")
                                 && !getDevice().hasCapability("MediaControl.PlayState.Subscribe") && duration <= 0)
                         {
                             mediaControl.getDuration(durationListener);
                         }
                     }
                 }
                , 0, updateIntervalMs
        );
    }
    /**
     * Position is in milliseconds and is shown both as text and as seek bar progress against the
     * duration maximum.
     */
    private MediaControl.PositionListener positionListener = new MediaControl.PositionListener() {
        @Override
        public void onSuccess(Long object) {
            positionText.setText(formatTime(object.intValue()));
            seekBar.setProgress(object.intValue());
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    };

    /**
     * Dragging stops polling so ticks do not move the thumb, and the secondary progress marks
     * where the drag began; on release the chosen millisecond position is sent through seekTo.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            seeking = false;
            seekBar.setSecondaryProgress(0);

            seekTo(bar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            seekBar.setSecondaryProgress(bar.getProgress());
            stopPolling();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }
    };

    /**
     * Does nothing without mediaControl or the seek capability, which leaves polling stopped after
     * the drag; either response clears seekPending and restarts polling.
     */
    protected void seekTo(long position) {
        if (mediaControl != null && getDevice().hasCapability("MediaControl.Seek")) {
            mediaControl.seek(position, new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Log.w("TVCastLib", "Unable to seek: " + error.getCode());

                    seekPending = false;

                    startPositionPolling();
                }

                @Override
                public void onSuccess(Object response) {
                    Log.d("TVCastLib", "Success on Seeking");

                    seekPending = false;

                    startPositionPolling();
                }
            });
        }
    }

    /**
     * Playing restarts polling and refreshes the duration; Finished clears the times and progress,
     * then falls through to default, which stops polling for every other state.
     */
    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {
        @Override
        public void onSuccess(MediaControl.PlayStateStatus playState) {
            Log.d("TVCastLib", "Playstate changed | playState = " + playState);

            switch (playState) {
                case Playing:
                    startPositionPolling();

                    if (mediaControl != null && getDevice().hasCapability("MediaControl.Duration")) {
                        mediaControl.getDuration(durationListener);
                    }
                    break;
                case Finished:
                    positionText.setText("--:--");
                    durationText.setText("--:--");
                    seekBar.setProgress(0);
                default:
                    stopPolling();
                    break;
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.d("TVCastLib", "Playstate Listener error = " + error);
        }
    };

    /**
     * Disables every playback control, removes its listener and clears the times; setting duration
     * to -1 lets polling ask for it again.
     */
    public void resetControls() {
        playButton.setEnabled(false);
        playButton.setOnClickListener(null);
        pauseButton.setEnabled(false);
        pauseButton.setOnClickListener(null);
        rewindButton.setEnabled(false);
        rewindButton.setOnClickListener(null);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(null);
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(null);

        seekBar.setProgress(0);
        positionText.setText("--:--:--");
        durationText.setText("--:--:--");
        duration = -1;
    }

    /**
     * Acts only when a session exists: it drops the session, stops polling, disables the controls
     * and clears launched.
     */
    private void resetSession()
    {
        if (launchSession != null)
        {
            launchSession = null;

            stopPolling();
            disableControls();

            launched = false;
        }
    }

    /**
     * Returns at once when no timer is running, so repeated calls do no harm.
     */
    private void stopPolling() {
        if (pollTimer == null) return;

        pollTimer.cancel();
        pollTimer = null;
    }

    /**
     * Milliseconds to clock text, with hours shown only when nonzero: 3725000 gives 3725 s, 1 h, 2
     * min, 5 s and so "1:02:05", while 65000 gives "1:05".
     */
    private String formatTime(long millis)
    {
        int seconds = (int) (millis / 1000);
        int hours   = seconds / 3600;
        seconds     = seconds % 3600;
        int minutes = seconds / 60;
        seconds     = seconds % 60;

        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

}
