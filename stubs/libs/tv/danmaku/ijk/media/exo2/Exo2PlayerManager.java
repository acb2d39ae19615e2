/*
 * Stand-in for GSYVideoPlayer's exo2 engine (the library is not served here). It plays through
 * Android's MediaPlayer instead of ExoPlayer; setSeekParameter picks the matching MediaPlayer seek
 * mode.
 */
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.SeekParameters;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

import java.util.Map;

public class Exo2PlayerManager implements IPlayerManager {
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private int mSeekMode = MediaPlayer.SEEK_PREVIOUS_SYNC;

    @Override
    public void prepare(Context context, String url, Map<String, String> headers, final Callback callback) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                callback.onPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                callback.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPrepared = false;
                callback.onError(what, extra);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                callback.onBufferingUpdate(percent);
            }
        });
        try {
            player.setDataSource(context, Uri.parse(url == null ? "" : url), headers);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            callback.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** The seek mode used from now on: NEXT_SYNC lands on the first key frame after the target. */
    public void setSeekParameter(SeekParameters seekParameters) {
        if (SeekParameters.NEXT_SYNC.equals(seekParameters)) {
            mSeekMode = MediaPlayer.SEEK_NEXT_SYNC;
        } else if (SeekParameters.PREVIOUS_SYNC.equals(seekParameters)) {
            mSeekMode = MediaPlayer.SEEK_PREVIOUS_SYNC;
        } else if (SeekParameters.CLOSEST_SYNC.equals(seekParameters)) {
            mSeekMode = MediaPlayer.SEEK_CLOSEST_SYNC;
        } else {
            mSeekMode = MediaPlayer.SEEK_CLOSEST;
        }
    }

    @Override
    public void start() {
        if (mPrepared) mMediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    @Override
    public void seekTo(long positionMs) {
        if (mPrepared) mMediaPlayer.seekTo(positionMs, mSeekMode);
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mMediaPlayer != null) mMediaPlayer.setSurface(surface);
    }

    @Override
    public void release() {
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
