package cn.cynelin.cms.ffmpegrecord;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates about the Y axis around (centerX, centerY) while moving along Z.
 */
class Rotate3DAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private Camera mCamera;

    /**
     * A no-op listener, so callers override only the callbacks they need.
     */
    public static class OnSimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Creates a new 3D rotation on the Y axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around a center point on the 2D space, defined by a pair
     * of X and Y coordinates, called centerX and centerY. When the animation
     * starts, a translation on the Z axis (depth) is performed. The length
     * of the translation can be specified, as well as whether the translation
     * should be reversed in time.
     *
     * @param fromDegrees the start angle of the 3D rotation
     * @param toDegrees the end angle of the 3D rotation
     * @param centerX the X center of the 3D rotation
     * @param centerY the Y center of the 3D rotation
     * @param depthZ the length of the translation on the Z axis
     * @param reverse true if the translation should be reversed, false otherwise
     */
    public Rotate3DAnimation(float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation relies on this Camera, so initialize must run first.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        // save/restore keeps each frame's translate and rotate from adding up on the shared
        // Camera.
        camera.save();
        // With reverse, depth goes from 0 to mDepthZ; otherwise it goes from mDepthZ to 0.
        if (mReverse) {
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the pivot to the origin before the rotation and back afterwards, so the view turns
        // about its center rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * Returns 2*nRadius+1 weights that add up to 1, so the constant factor before exp cancels out.
     */
    private static float[] makeGaussianBlur1DKernel(int nRadius, float fSigma) {
        float twoSigmaSquared = 2 * fSigma * fSigma;
        float total = 0;
        int index = 0;
        float[] data = new float[nRadius * 2 + 1];

        for (int i = -nRadius; i <= nRadius; i++) {
            float distance = i * i;
            data[index] = (float) (1.0 / (Math.sqrt(2 * Math.PI) * fSigma) * Math.exp(-distance / twoSigmaSquared));
            total += data[index];
            index++;
        }

        for (int i = 0; i < data.length; i++) {
            data[i] = data[i] / total;
        }

        return data;
    }

    /**
     * A separable blur: a horizontal pass, then a vertical pass over the same pixel array. radius
     * must be less than both the width and the height, or the mirrored indices fall outside the
     * array. proxy is recycled, so callers must not use it afterwards.
     */
    public static Bitmap gaussianBlur2(Bitmap proxy, int radius) {
        int bmpWidth = proxy.getWidth();
        int bmpHeight = proxy.getHeight();
        float[] colorTemplate = makeGaussianBlur1DKernel(radius, (float) radius / 2);
        Bitmap blur = Bitmap.createBitmap(proxy.getWidth(), proxy.getHeight(), proxy.getConfig());

        int[] rgb = new int[bmpWidth * bmpHeight];
        proxy.getPixels(rgb, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

        // x方向
        int[] src = rgb.clone();
        for (int row = 0; row < bmpHeight; row++) {
            for (int col = 0; col < bmpWidth; col++) {
                float red = 0, green = 0, blue = 0;
                int color = 0;
                int index = 0;
                for (int offset = -radius; offset <= radius; offset++) {
                    int curCol = col + offset;

                    // Mirrors past the edge. Example: width 10, curCol 11 becomes 8, and -1
                    // becomes 1.
                    if (curCol >= bmpWidth) {
                        curCol = bmpWidth - 1 - (curCol - bmpWidth);
                    }

                    if (curCol < 0) {
                        curCol = -curCol;
                    }

                    color = src[row * bmpWidth + curCol];
                    red += colorTemplate[index] * Color.red(color);
                    green += colorTemplate[index] * Color.green(color);
                    blue += colorTemplate[index] * Color.blue(color);
                    index++;
                }

                // Color.rgb sets alpha to 255, so the result is always opaque.
                rgb[row * bmpWidth + col] = Color.rgb((int) red, (int) green, (int) blue);
            }
        }

        // y方向
        src = rgb.clone();
        for (int col = 0; col < bmpWidth; col++) {
            for (int row = 0; row < bmpHeight; row++) {
                float red = 0, green = 0, blue = 0;
                int color = 0;
                int index = 0;
                for (int offset = -radius; offset <= radius; offset++) {
                    int curRow = row + offset;

                    if (curRow >= bmpHeight) {
                        curRow = bmpHeight - 1 - (curRow - bmpHeight);
                    }

                    if (curRow < 0) {
                        curRow = -curRow;
                    }

                    color = src[curRow * bmpWidth + col];
                    red += colorTemplate[index] * Color.red(color);
                    green += colorTemplate[index] * Color.green(color);
                    blue += colorTemplate[index] * Color.blue(color);
                    index++;
                }

                rgb[row * bmpWidth + col] = Color.rgb((int) red, (int) green, (int) blue);
            }
        }

        blur.setPixels(rgb, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

        // Runs after proxy's size and config have been read for blur, and after its pixels have
        // been copied.
        proxy.recycle();

        return blur;
    }
}
