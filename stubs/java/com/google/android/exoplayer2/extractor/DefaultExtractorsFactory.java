// Stand-in for ExoPlayer 2 (media player): the default container formats (the stand-in reads none).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
