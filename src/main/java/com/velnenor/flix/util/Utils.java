package com.velnenor.flix.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

/**
 * This class provides various methods used internally in flix.
 */
public class Utils {
    /**
     * Sentinel sizes for measureView. INFINITE measures unbounded. UNSPECIFIED, zero and any other
     * non-positive value fall back to the layout params.
     */
    public static final int UNSPECIFIED = -1;
    public static final int INFINITE = -2;
    /**
     * Shared fallback that is only read, never attached to a view.
     */
    private static final LayoutParams LAYOUT_PARAMS_WRAP_CONTENT
            = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    /**
     * Creates and returns a bitmap of a view.
     *
     * @param view the view to create bitmap from
     */
    public static Bitmap createBitmapFromView(View view) {
        return createBitmapFromView(view, 0, 0);
    }

    /**
     * Creates and returns a bitmap of a view.
     *
     * @param view the view to create bitmap from
     * @param width max width
     * @param height max height
     */
    public static Bitmap createBitmapFromView(View view, int width, int height) {
        // Zero for both sizes means the view's own layout params decide the measured size.
        measureView(view, width, height);

        // Round up the size of the bitmap to nearest even number.
        width = roundUpToNearest(view.getMeasuredWidth(), 2);
        height = roundUpToNearest(view.getMeasuredHeight(), 2);

        // Leave a one pixel margin on each side of the view
        Bitmap bmp = Bitmap.createBitmap(width + 2, height + 2, Bitmap.Config.ARGB_8888);
        // A measured size of 101x50 becomes 102x50, giving a 104x52 bitmap once the one pixel
        // margin is added.
        Canvas c = new Canvas(bmp);

        // Draw the view inside the margin
        c.translate(1, 1);

        // Laid out at the even-rounded size, which can be one pixel larger than measured.
        view.layout(0, 0, width, height);
        view.draw(c);
        return bmp;
    }

    /**
     * Creates and returns a new padded bitmap.
     *
     * @param bitmap the bitmap to pad
     * @param padding the number of pixels to use for the padding
     */
    public static Bitmap createPaddedBitmap(Bitmap bitmap, int padding) {
        // A padding of 4 on a 100x50 bitmap gives 108x58, with the source drawn at (4, 4).
        Bitmap result = Bitmap.createBitmap(
                bitmap.getWidth() + padding * 2, bitmap.getHeight() + padding * 2, Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, padding, padding, null);
        return result;
    }

    /**
     * Makes sure that the view is measured with the correct dimensions.
     *
     * @param view the view to measure
     */
    public static void measureView(View view) {
        measureView(view, UNSPECIFIED, UNSPECIFIED);
    }

    /**
     * Makes sure that the view is measured with the correct dimensions.
     *
     * @param view the view to measure
     * @param maxWidth the maximum allowed width
     * @param maxHeight the maximum allowed height
     */
    public static void measureView(View view, int maxWidth, int maxHeight) {
        measureView(view, maxWidth, maxHeight, false);
    }

    /**
     * Makes sure that the view is measured with the correct dimensions.
     *
     * @param view the view to measure
     * @param maxWidth the maximum allowed width
     * @param maxHeight the maximum allowed height
     * @param forceMaxSize indicates whether the max size will be forced
     */
    public static void measureView(View view, int maxWidth, int maxHeight, boolean forceMaxSize) {
        LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = LAYOUT_PARAMS_WRAP_CONTENT;
        }

        int wSpec;
        // Only the width honours forceMaxSize. A positive height is always an upper limit.
        if (maxWidth > 0) {
            // Width specified
            if (forceMaxSize) {
                wSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            } else {
                wSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            }
        } else if (maxWidth == INFINITE) {
            // Unbounded width
            wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            // Use LayoutParams: a fixed size is exact, WRAP_CONTENT and MATCH_PARENT are unbounded
            wSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int hSpec;
        if (maxHeight > 0) {
            hSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else if (maxHeight == INFINITE) {
            // Unbounded height
            hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            // Use LayoutParams: a fixed size is exact, WRAP_CONTENT and MATCH_PARENT are unbounded
            hSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(wSpec, hSpec);
    }

    /**
     * Returns the nearest multiple.
     *
     * @param value the value to round
     * @param factor the factor to round to
     * @return the rounded value
     */
    public static int roundToNearest(float value, int factor) {
        // Math.round rounds ties up. A value of 5 with factor 2 gives 6, and -5 gives -4.
        return Math.round(value / (float) factor) * factor;
    }

    /**
     * Returns the nearest multiple.
     *
     * @param value the value to round
     * @param factor the factor to round to
     * @return the rounded value
     */
    public static float roundToNearest(float value, float factor) {
        return Math.round(value / factor) * factor;
    }

    /**
     * Returns the nearest higher multiple.
     *
     * @param value the value to round
     * @param factor the factor to round to
     * @return the rounded value
     */
    public static int roundUpToNearest(float value, int factor) {
        // Rounds away from zero. A value of 3 with factor 2 gives 4, and -3 gives -4.
        return (value >= 0) ? (int) Math.ceil(value / factor) * factor : (int) Math.floor(value / factor) * factor;
    }

    /**
     * Returns the nearest higher multiple.
     *
     * @param value the value to round
     * @param factor the factor to round to
     * @return the rounded value
     */
    public static float roundUpToNearest(float value, float factor) {
        return (value >= 0) ? (float) Math.ceil(value / factor) * factor
                : (float) Math.floor(value / factor) * factor;
    }

    /**
     * Returns the nearest lower multiple.
     *
     * @param value the value to round
     * @param factor the factor to round to
     * @return the rounded value
     */
    public static int roundDownToNearest(float value, int factor) {
        // Rounds toward zero. A value of 3 with factor 2 gives 2, and -3 gives -2.
        return (value >= 0) ? (int) Math.floor(value / factor) * factor : (int) Math.ceil(value / factor) * factor;
    }

    /**
     * Returns the nearest lower multiple.
     *
     * @param value the value to round
     * @param factor the factor to round to
     * @return the rounded value
     */
    public static float roundDownToNearest(float value, float factor) {
        return (value >= 0) ? (float) Math.floor(value / factor) * factor
                : (float) Math.ceil(value / factor) * factor;
    }
}
