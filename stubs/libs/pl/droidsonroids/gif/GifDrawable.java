package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for android-gif-drawable's GifDrawable, decoding with Android's own classes instead of
 * native code: ImageDecoder's animated drawable from API 28, android.graphics.Movie before. The
 * animation starts at once and loops. Bytes that are no image throw IOException.
 */
public class GifDrawable extends Drawable implements Drawable.Callback {
    private final Drawable decoded;
    private final Movie movie;
    private long movieStart;

    public GifDrawable(byte[] bytes) throws IOException {
        if (bytes == null) throw new IOException("no GIF data");
        if (Build.VERSION.SDK_INT >= 28) {
            decoded = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            decoded.setCallback(this);
            if (decoded instanceof Animatable) ((Animatable) decoded).start();
            movie = null;
        } else {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
            if (movie == null || movie.width() <= 0) throw new IOException("not a GIF");
            decoded = null;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoded != null ? decoded.getIntrinsicWidth() : movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoded != null ? decoded.getIntrinsicHeight() : movie.height();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (decoded != null) decoded.setBounds(bounds);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (decoded != null) {
            decoded.draw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) movieStart = now;
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        Rect b = getBounds();
        int save = canvas.save();
        canvas.translate(b.left, b.top);
        canvas.scale(b.width() / (float) movie.width(), b.height() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Below API 28, where frames come from Movie, the alpha is dropped, unlike
        // android-gif-drawable, whose GifDrawable applies it to the paint it draws frames with.
        if (decoded != null) decoded.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Likewise, a colour filter has no effect below API 28 here, while the library's
        // GifDrawable sets it on its paint.
        if (decoded != null) decoded.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
