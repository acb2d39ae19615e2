/*
 * Stand-in for GSYVideoPlayer's exo2 ExoSourceManager: holds the app-wide
 * ExoMediaSourceInterceptListener. The stand-in engine (Exo2PlayerManager) plays through
 * MediaPlayer, which opens URLs itself, so the hook is kept but not consulted.
 */
package tv.danmaku.ijk.media.exo2;

public class ExoSourceManager {
    private static ExoMediaSourceInterceptListener sExoMediaSourceInterceptListener;

    public static void setExoMediaSourceInterceptListener(ExoMediaSourceInterceptListener listener) {
        sExoMediaSourceInterceptListener = listener;
    }
}
