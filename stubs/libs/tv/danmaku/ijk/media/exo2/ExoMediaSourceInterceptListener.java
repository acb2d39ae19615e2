/*
 * Stand-in for GSYVideoPlayer's exo2 ExoMediaSourceInterceptListener: the app's hook for the
 * ExoPlayer media source and HTTP data-source factory (types from the served ExoPlayer 2.14.2).
 */
package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.File;

public interface ExoMediaSourceInterceptListener {
    /** A media source for dataSource, or null for the default one. */
    MediaSource getMediaSource(String dataSource, boolean preview, boolean cacheEnable, boolean isLooping, File cacheDir);

    /** The factory used for HTTP(S) data sources. */
    HttpDataSource.BaseFactory getHttpDataSourceFactory(String userAgent, TransferListener listener,
                                                        int connectTimeoutMillis, int readTimeoutMillis,
                                                        boolean allowCrossProtocolRedirects);
}
