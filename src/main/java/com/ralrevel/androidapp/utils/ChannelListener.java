/*
 * Callback that receives, on the UI thread, the channels one load newly added.
 */
package com.ralrevel.androidapp.utils;

import com.ralrevel.androidapp.Models.MediaChannel;

import java.util.List;

public interface ChannelListener {
  void onChannelsLoaded(List<MediaChannel> channels);
}
