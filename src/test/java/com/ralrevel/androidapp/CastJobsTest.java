/*
 * Runs the casting jobs under Robolectric. A channel is opened from a tile or search row and
 * played on the phone. StandInTv devices are connected from the toolbar, paired by confirmation or
 * PIN, and driven from the remote player screen. Each test stores MainActivity from run.main() in
 * main; later screens go through start, which pauses what is open, records the controller in
 * opened and settles tasks. StandInTv is reset and the player's static URL cleared before every
 * test. Position and duration texts are awaited with waitFor because they change on a timer, not
 * on the looper alone.
 */
package com.ralrevel.androidapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.TVCastLib.device.StandInTv;
import com.TVCastLib.service.capability.MediaControl.PlayStateStatus;
import com.almahditv.tvcast.chromecast.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ralrevel.androidapp.Models.MediaChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs A4 to A6: a channel played on the phone or on a stand-in TV connected from the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {
    /**
     * Base of the media addresses the app's data uses; the asserted URLs append a file name to it.
     */
    static final String MEDIA = "http://localhost:8080/media/";
    final AppRun run = new AppRun();
    /**
     * Controllers in the order start built them; the last entry is the screen on top.
     */
    final List<ActivityController<? extends AppCompatActivity>> opened = new ArrayList<>();
    MainActivity main;

    @Before
    public void freshTvs() {
        StandInTv.reset();
        // Cleared so no value from an earlier test's player carries into this one.
        RemotePlayerActivity.currentUrl = "";
    }

    /** Pauses what the tests opened, which ends the remote player's poll timer (MainActivity is never destroyed). */
    @After
    public void pauseScreens() {
        // The state check skips screens already paused or destroyed, such as the one a6 destroys
        // itself.
        for (ActivityController<? extends AppCompatActivity> c : opened)
            if (c.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) c.pause();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (in real time, for the poll timer) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 s of wall time, idling the looper each round so the
        // timer's posted updates reach the views; the final assert fails if the condition never
        // held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens a screen on top of the others, which pause as they do under it. */
    <T extends AppCompatActivity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Pausing first matches a real stack, where the screen underneath pauses before the new
        // one resumes.
        pauseScreens();
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        run.settle();
        return c;
    }

    static View tile(View view, String name) {
        // A tile is recognised by its tag, a MediaChannel whose Name matches; the search is
        // depth-first and returns the first match, or null.
        if (view.getTag() instanceof MediaChannel && ((MediaChannel) view.getTag()).Name.equals(name)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the channel's tile on the main screen and opens the screen it starts. */
    ActivityController<ShowChannelActivity> openTile(String name) {
        ListView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, and clicking a tile starts
            // ShowChannelActivity from main, so that intent is what start opens.
            View tile = tile(list.getAdapter().getView(i, null, list), name);
            if (tile != null) {
                tile.performClick();
                return start(ShowChannelActivity.class, shadowOf(main).getNextStartedActivity());
            }
        }
        throw new AssertionError("no tile " + name);
    }

    RemotePlayerActivity playOnTv(String name) {
        ShowChannelActivity show = openTile(name).get();
        // Once a TV is connected, Play starts RemotePlayerActivity instead of the phone's player.
        show.findViewById(R.id.btnPlay).performClick();
        return start(RemotePlayerActivity.class, shadowOf(show).getNextStartedActivity()).get();
    }

    void toolbarConnect() {
        // The same action toggles: it connects when no TV is connected and disconnects otherwise,
        // as a5 shows.
        assertTrue(AppJobsTest.options(main).performIdentifierAction(R.id.action_connect, 0));
        idle();
    }

    int icon() {
        // The drawable the connect icon was created from, either R.drawable.connect or
        // R.drawable.disconnect, which shows whether a TV is connected.
        return shadowOf(AppJobsTest.options(main).findItem(R.id.action_connect).getIcon()).getCreatedFromResId();
    }

    /** Toolbar connect, then the TV picked from the list; returns the dialog showing after it, if any. */
    AlertDialog pick(String name) {
        toolbarConnect();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        ListView list = picker.getListView();
        // List items are matched by identity against the TV's device object.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == StandInTv.named(name).device) shadowOf(picker).clickOnItem(i);
        idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog newer than the picker and still showing is the pairing prompt. Null means the
        // pick needed no prompt or the prompt has already closed.
        return shown != picker && shown.isShowing() ? shown : null;
    }

    static void enterPin(AlertDialog dialog, String pin) {
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Connects the TV through the toolbar, answering its pairing prompt as its user would. */
    StandInTv connect(String name) {
        StandInTv tv = StandInTv.named(name);
        AlertDialog dialog = pick(name);
        // Confirmation is answered on the TV itself. A PIN is answered by typing the TV's shown
        // PIN into the dialog pick returned.
        if (tv.isAskingConfirmation()) tv.confirmPairing();
        if (tv.getShownPin() != null) enterPin(dialog, tv.getShownPin());
        idle();
        assertTrue(tv.device.isConnected());
        return tv;
    }

    @Test
    public void a4_aTileOrAListRowOpensTheChannelAndPlaysItOnThePhone() {
        main = run.main();
        ShowChannelActivity show = openTile("World News").get();
        assertEquals("World News", AppRun.text(show, R.id.channelName));
        assertEquals("News from around the world, around the clock.", AppRun.text(show, R.id.channelDesc));
        assertEquals(show.getString(R.string.transition_image), show.findViewById(R.id.channelImage).getTransitionName());
        show.findViewById(R.id.btnPlay).performClick();
        SimpleExoPlayerView view = show.findViewById(R.id.playerView);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.getPlayer().getPlayWhenReady());
        // With subtitles, the player gets a MergingMediaSource: part 0 is the video and part 1 the
        // SubRip file sharing its base name.
        MediaSource[] parts = ((MergingMediaSource) view.getPlayer().getMediaSource()).mediaSources;
        assertEquals(MEDIA + "world-news.mp4", ((ExtractorMediaSource) parts[0]).uri.toString());
        SingleSampleMediaSource subtitles = (SingleSampleMediaSource) parts[1];
        assertEquals(MEDIA + "world-news.srt", subtitles.uri.toString());
        assertEquals("application/x-subrip", subtitles.format.sampleMimeType);

        // The search intent names no class because start builds SearchableActivity directly.
        SearchableActivity found = start(SearchableActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "business")).get();
        ListView list = found.findViewById(R.id.list);
        // A search result row opens its channel just as a tile does.
        list.getAdapter().getView(0, null, list).performClick();
        ShowChannelActivity row = start(ShowChannelActivity.class, shadowOf(found).getNextStartedActivity()).get();
        assertEquals("Business News", AppRun.text(row, R.id.channelName));
        row.findViewById(R.id.btnPlay).performClick();
        SimpleExoPlayer player = ((SimpleExoPlayerView) row.findViewById(R.id.playerView)).getPlayer();
        // Business News plays from a bare ExtractorMediaSource, with no subtitle merge.
        assertEquals(MEDIA + "business-news.mp4", ((ExtractorMediaSource) player.getMediaSource()).uri.toString());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void a5_connectFromTheToolbarWithEachPairingThenDisconnectOrLoseTheTv() {
        main = run.main();
        assertEquals(R.drawable.connect, icon());
        StandInTv living = StandInTv.named("Living Room TV");
        // Living Room TV pairs with no prompt: pick returns null, the device connects, it becomes
        // MainActivity.connectedDevice and it is shown the launch image.
        assertNull(pick("Living Room TV"));
        assertTrue(living.device.isConnected());
        assertSame(living.device, MainActivity.connectedDevice);
        assertEquals("http://localhost:8080/images/launch.png", living.getImage().getUrl());
        assertEquals(R.drawable.disconnect, icon());
        // Pressing the action again disconnects, clears connectedDevice and restores the connect
        // icon.
        toolbarConnect();
        assertFalse(living.device.isConnected());
        assertNull(MainActivity.connectedDevice);
        assertEquals(R.drawable.connect, icon());

        StandInTv bedroom = StandInTv.named("Bedroom TV");
        // Bedroom TV asks for confirmation on the TV; the app's dialog stays until the TV
        // confirms, then closes as the device connects.
        AlertDialog confirm = pick("Bedroom TV");
        assertTrue(bedroom.isAskingConfirmation());
        assertFalse(bedroom.device.isConnected());
        bedroom.confirmPairing();
        idle();
        assertFalse(confirm.isShowing());
        assertTrue(bedroom.device.isConnected());
        assertEquals("http://localhost:8080/images/launch.png", bedroom.getImage().getUrl());
        // A lost connection alone clears connectedDevice and restores the icon.
        bedroom.loseConnection();
        idle();
        assertNull(MainActivity.connectedDevice);
        assertEquals(R.drawable.connect, icon());

        StandInTv kitchen = StandInTv.named("Kitchen TV");
        // A wrong PIN, a 9 put before the shown one, fails: the TV drops its PIN and nothing
        // connects. A new pick shows a fresh prompt, which the right PIN passes.
        enterPin(pick("Kitchen TV"), "9" + kitchen.getShownPin());
        assertFalse(kitchen.device.isConnected());
        assertNull(kitchen.getShownPin());
        assertNull(MainActivity.connectedDevice);
        assertEquals(R.drawable.connect, icon());
        AlertDialog pin = pick("Kitchen TV");
        enterPin(pin, kitchen.getShownPin());
        assertFalse(pin.isShowing());
        assertTrue(kitchen.device.isConnected());
        assertEquals("http://localhost:8080/images/launch.png", kitchen.getImage().getUrl());
        assertEquals(R.drawable.disconnect, icon());
    }

    @Test
    public void a6_advertThenChannelOnTheTvWithEveryControlAndYouTubeThroughTheLauncher() throws Exception {
        main = run.main();
        StandInTv tv = connect("Bedroom TV");
        RemotePlayerActivity player = playOnTv("Football Live");
        // The advert plays first; after 10 000 ms of looper time the channel's own media replaces
        // it.
        assertEquals(MEDIA + "advert.mp4", tv.getMedia().getUrl());
        idleFor(10_000);
        assertEquals(MEDIA + "football.mp4", tv.getMedia().getUrl());
        assertEquals("Football Live", AppRun.text(player, R.id.titleTextView));

        player.findViewById(R.id.pauseImageView).performClick();
        idle();
        assertEquals(PlayStateStatus.Paused, tv.getPlayState());
        player.findViewById(R.id.playImageView).performClick();
        idle();
        assertEquals(PlayStateStatus.Playing, tv.getPlayState());
        // The TV's reported duration shows as 10:00; after a further 65 000 ms the position shows
        // as 1:05.
        waitFor(() -> AppRun.text(player, R.id.stream_duration).equals("10:00"));
        idleFor(65_000);
        waitFor(() -> AppRun.text(player, R.id.stream_position).equals("1:05"));

        long at = tv.getPosition();
        // Backward and forward each move the TV 10 000 ms, so the pair returns it to where it was.
        player.findViewById(R.id.backwardImageView).performClick();
        assertEquals(at - 10_000, tv.getPosition());
        player.findViewById(R.id.forwardImageView).performClick();
        assertEquals(at, tv.getPosition());
        SeekBar seekBar = player.findViewById(R.id.stream_seek_bar);
        // The drag is replayed as the listener would see it: start, then progress, then stop. The
        // progress is in ms, so the TV ends at 300 000 ms, shown as 5:00.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(300_000);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(300_000, tv.getPosition());
        waitFor(() -> AppRun.text(player, R.id.stream_position).equals("5:00"));

        SeekBar volume = player.findViewById(R.id.volume_seek_bar);
        // Volume bar progress runs out of 100 and maps to the TV volume as progress / 100, so 50
        // is 0.5.
        assertEquals(50, volume.getProgress());
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertTrue(volume.getProgress() > 50);
        assertEquals(volume.getProgress() / 100f, tv.getVolume(), 0.001f);
        int shown = volume.getProgress();
        // The player screen is destroyed before the TV's volume changes; the bar keeping its old
        // value shows that the closed screen stopped listening.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        tv.setVolume(0.1f);
        idle();
        assertEquals("a closed screen hears no more from the TV", shown, volume.getProgress());

        // Music Videos goes to this TV as a YouTube id through the launcher, not as a media URL.
        playOnTv("Music Videos");
        assertEquals("M7lc1UVf-VE", tv.getYouTubeId());
        assertEquals(PlayStateStatus.Playing, tv.getPlayState());
    }

    @Test
    public void phonePlayerIsReleasedWhenTheScreenPausesAndPlaysOnFromItsPosition() {
        main = run.main();
        ActivityController<ShowChannelActivity> show = openTile("Tennis Today");
        show.get().findViewById(R.id.btnPlay).performClick();
        SimpleExoPlayerView view = show.get().findViewById(R.id.playerView);
        SimpleExoPlayer first = view.getPlayer();
        assertEquals(MEDIA + "tennis.mp4", ((ExtractorMediaSource) first.getMediaSource()).uri.toString());
        // 30 000 ms of looper time puts the phone player at position 30 000.
        idleFor(30_000);
        // Pausing the screen releases its player.
        show.pause();
        assertTrue(first.isReleased());
        // After resume, Play builds a new player that starts from the saved 30 000 ms.
        show.resume();
        show.get().findViewById(R.id.btnPlay).performClick();
        assertNotSame(first, view.getPlayer());
        assertEquals(30_000, view.getPlayer().getCurrentPosition());
        // Destroying the screen releases the second player as well.
        show.pause().stop().destroy();
        assertTrue(view.getPlayer().isReleased());
    }

    @Test
    public void pairingPromptsShowPerTvAndCancellingEndsThem() {
        main = run.main();
        StandInTv bedroom = StandInTv.named("Bedroom TV");
        AlertDialog confirm = pick("Bedroom TV");
        assertEquals(main.pairingDialog, confirm);
        // Cancelling the confirmation prompt ends the TV's request and leaves nothing connected.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(bedroom.isAskingConfirmation());
        assertNull(MainActivity.connectedDevice);
        assertEquals(R.drawable.connect, icon());

        StandInTv kitchen = StandInTv.named("Kitchen TV");
        AlertDialog pin = pick("Kitchen TV");
        assertEquals(main.pinDialog, pin);
        // Kitchen TV shows a four-character PIN; cancelling its prompt clears the PIN and connects
        // nothing.
        assertEquals(4, kitchen.getShownPin().length());
        pin.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(kitchen.getShownPin());
        assertFalse(kitchen.device.isConnected());
        assertNull(MainActivity.connectedDevice);
        assertEquals(R.drawable.connect, icon());
    }

    @Test
    public void advertRunsAdvSecondsWithPlayAndPauseOffAndALostTvResetsTheControls() {
        main = run.main();
        StandInTv tv = connect("Living Room TV");
        RemotePlayerActivity player = playOnTv("Football Live");
        View play = player.findViewById(R.id.playImageView), pause = player.findViewById(R.id.pauseImageView);
        // Play and pause stay disabled while the advert runs.
        assertFalse(play.isEnabled());
        assertFalse(pause.isEnabled());
        idleFor(9_900); // the count started while the screen opened, up to a few frames (ms) ago
        assertEquals(MEDIA + "advert.mp4", tv.getMedia().getUrl());
        // The switch comes within the next 100 ms, so the advert lasts 10 000 ms and the controls
        // enable with it.
        idleFor(100);
        assertEquals(MEDIA + "football.mp4", tv.getMedia().getUrl());
        assertTrue(play.isEnabled());
        assertTrue(pause.isEnabled());

        playOnTv("Football Live");
        ActivityController<? extends AppCompatActivity> away = opened.get(opened.size() - 1);
        away.pause(); // the user leaves while the count ends
        // While the screen is paused, 11 000 ms pass and the advert is still on the TV; the
        // channel follows within a second of resuming.
        idleFor(11_000);
        assertEquals(MEDIA + "advert.mp4", tv.getMedia().getUrl());
        away.resume();
        idleFor(1_000);
        assertEquals(MEDIA + "football.mp4", tv.getMedia().getUrl());

        RemotePlayerActivity again = playOnTv("Football Live");
        play = again.findViewById(R.id.playImageView);
        pause = again.findViewById(R.id.pauseImageView);
        assertTrue(pause.hasOnClickListeners());
        // Losing the TV during the advert stops the switch: the advert stays, both controls are
        // disabled with their listeners removed, and the position shows --:--:--.
        tv.loseConnection();
        idleFor(10_000);
        assertEquals(MEDIA + "advert.mp4", tv.getMedia().getUrl());
        assertFalse(play.isEnabled() || pause.isEnabled());
        assertFalse(play.hasOnClickListeners() || pause.hasOnClickListeners());
        assertEquals("--:--:--", AppRun.text(again, R.id.stream_position));
    }

    @Test
    public void controlsFollowTheTvCapabilities() {
        main = run.main();
        connect("Living Room TV");
        RemotePlayerActivity player = playOnTv("Tennis Today");
        // Living Room TV gets skip buttons, but its seek and volume bars are disabled.
        assertEquals(View.VISIBLE, player.findViewById(R.id.backwardImageView).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.forwardImageView).getVisibility());
        assertFalse(player.findViewById(R.id.stream_seek_bar).isEnabled());
        assertFalse(player.findViewById(R.id.volume_seek_bar).isEnabled());
        // Disconnects before the next TV is connected.
        toolbarConnect();

        StandInTv kitchen = connect("Kitchen TV");
        player = playOnTv("Tennis Today");
        // Kitchen TV is the other way round: no skip buttons, and seek and volume enabled, with
        // volume at 50.
        assertEquals(View.GONE, player.findViewById(R.id.backwardImageView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.forwardImageView).getVisibility());
        assertTrue(player.findViewById(R.id.stream_seek_bar).isEnabled());
        assertTrue(player.findViewById(R.id.volume_seek_bar).isEnabled());
        assertEquals(50, ((SeekBar) player.findViewById(R.id.volume_seek_bar)).getProgress());
        playOnTv("Music Videos");
        // Kitchen TV takes no YouTube id, so it keeps playing the tennis media.
        assertNull(kitchen.getYouTubeId());
        assertEquals(MEDIA + "tennis.mp4", kitchen.getMedia().getUrl());
    }

    @Test
    public void timesShowMinutesAndSecondsWithHoursOnlyWhenThereAreAny() throws Exception {
        main = run.main();
        StandInTv tv = connect("Kitchen TV");
        // Set before playing so the TV reports it: 3 723 000 ms is 1 h 2 min 3 s, shown as
        // 1:02:03.
        tv.mediaDuration = 3_723_000;
        RemotePlayerActivity player = playOnTv("Tennis Today");
        waitFor(() -> AppRun.text(player, R.id.stream_duration).equals("1:02:03"));
        // Under an hour the hours field is left out and minutes have one digit: 0:00.
        waitFor(() -> AppRun.text(player, R.id.stream_position).equals("0:00"));
        // 3 605 000 ms is 1 h 0 min 5 s, so the hours field appears and the minutes get two
        // digits: 1:00:05.
        idleFor(3_605_000);
        waitFor(() -> AppRun.text(player, R.id.stream_position).equals("1:00:05"));
    }
}
