// Stand-in for ExoPlayer 2 (media player): makes the extractors that read container formats.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
