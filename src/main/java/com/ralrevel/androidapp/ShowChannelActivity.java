/*
 * Shows one channel's image, name and description, and plays the channel when the play button is
 * tapped. When MainActivity holds a connected device, handleClick sends the channel to
 * RemotePlayerActivity. Otherwise it plays the channel in this page's player view, through a
 * PlayerManager kept for the life of the activity. onPause releases that player after saving its
 * position.
 */
package com.ralrevel.androidapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.almahditv.tvcast.chromecast.R;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ralrevel.androidapp.Models.MediaChannel;

/**
 * Shows one channel (passed as "media") with a play control: on the connected TV through
 * RemotePlayerActivity, or on the phone with PlayerManager when no TV is connected.
 */
public class ShowChannelActivity extends AppCompatActivity {
    MediaChannel channel;
    SimpleExoPlayerView playerView;
    PlayerManager playerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_channel);
        // The channel must arrive as the serializable extra "media"; if the intent has no extras,
        // this line throws.
        channel = (MediaChannel) getIntent().getExtras().getSerializable("media");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(channel.Name);
        setSupportActionBar(toolbar);

        new ImageLoader(getApplicationContext()).displayImage(channel.Image, (ImageView) findViewById(R.id.channelImage));
        ((TextView) findViewById(R.id.channelName)).setText(channel.Name);
        ((TextView) findViewById(R.id.channelDesc)).setText(channel.Desc);
        playerView = findViewById(R.id.playerView);
        findViewById(R.id.btnPlay).setOnClickListener(new ClickListener(this));
    }

    void handleClick() {
        // This is checked on every tap, so connecting a TV while this page is open sends later
        // taps to the TV.
        if (MainActivity.connectedDevice != null) {
            Intent intent = new Intent(this, RemotePlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("media", channel);
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        // a second press (or a press after a pause) resumes where the last player stopped
        if (playerManager == null)
            playerManager = new PlayerManager(this, channel);
        else
            playerManager.savePositionAndRelease();
        // The player view stays hidden until the first local playback.
        playerView.setVisibility(View.VISIBLE);
        playerManager.startPlayback(this, playerView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here means the next tap takes the resume path in handleClick.
        if (playerManager != null)
            playerManager.savePositionAndRelease();
    }
}
