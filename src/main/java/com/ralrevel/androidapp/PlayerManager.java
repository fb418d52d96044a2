/*
 * Plays one MediaChannel through ExoPlayer in a given player view. The source type is chosen from
 * the channel's MIME type, and a SubRip subtitle track is merged in when a subtitle URL is set.
 * startPlayback creates, prepares and starts a new player. savePositionAndRelease records the
 * current position and frees the player, and the next startPlayback seeks back to that position.
 * releasePlayer frees the player without touching the saved position, so a later start resumes
 * from the last saved point, or from 0 if none was saved.
 */
package com.ralrevel.androidapp;

import android.content.Context;
import android.net.Uri;

import com.almahditv.tvcast.chromecast.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.ralrevel.androidapp.Models.MediaChannel;

final class PlayerManager {

    private SimpleExoPlayer player;
    private MediaChannel channel;
    /**
     * Holds a position in milliseconds. It outlives each player, so playback can resume after a
     * release.
     */
    private long playbackPosition;

    public PlayerManager(Context context, MediaChannel channel) {
        this.channel = channel;
    }

    public void startPlayback(Context context, SimpleExoPlayerView playerView) {


        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection uses the bandwidth meter's estimates to choose among the available
        // video variants.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        player =
                ExoPlayerFactory.newSimpleInstance(context, trackSelector);

        playerView.setPlayer(player);

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));

        // This is the MediaSource representing the media to be played.

        String channelUrl = channel.Url;
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        MediaSource videoSource;
        // The check is a case-sensitive substring test. For example, "video/hls" takes the HLS
        // path, while "application/x-mpegURL" contains no "hls" and goes to the extractor path.
        if (channel.MimeType.contains("hls")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(channelUrl));
        } else {
            // The null handler and listener mean no source events are reported.
            videoSource = new ExtractorMediaSource(Uri.parse(channelUrl),
                    dataSourceFactory, extractorsFactory, null, null);
        }


        boolean haveSubtitle = false;
        MediaSource mediaSource;
        if (channel.SubtitleUrl != null && !channel.SubtitleUrl.isEmpty()) {
            // The subtitle track is declared as SubRip in English, with no selection flags.
            Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "en");
            // C.TIME_UNSET leaves the subtitle duration unknown.
            SingleSampleMediaSource textSource = new SingleSampleMediaSource(Uri.parse(channel.SubtitleUrl), dataSourceFactory, textFormat, C.TIME_UNSET);
            // The merged source plays the video and subtitle sources together, so the subtitles
            // appear as a text track of the same playback.
            mediaSource = new MergingMediaSource(videoSource, textSource);
            haveSubtitle = true;
        } else
            mediaSource = videoSource;


        // Without subtitles, mediaSource is the same object as videoSource, so both branches
        // prepare the source that was built.
        if (!haveSubtitle)
            player.prepare(videoSource);
        else
            player.prepare(mediaSource);
        // playbackPosition stays 0 until savePositionAndRelease stores a value. Preparing starts
        // at the source's default position, so the saved one is set after it.
        player.seekTo(playbackPosition);
        // Playback starts on its own once enough media has buffered.
        player.setPlayWhenReady(true);
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void savePositionAndRelease() {
        if (player != null) {
            // The position must be read before release, because the released player is discarded.
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }
}
