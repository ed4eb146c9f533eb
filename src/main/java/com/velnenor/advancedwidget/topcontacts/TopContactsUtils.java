package com.velnenor.advancedwidget.topcontacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.advancedwidget.Themer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds utility methods.
 */
public class TopContactsUtils {

    /**
     * Attempt to retrieve options for use when decoding image data. The target image size is the
     * smaller of <code>desiredWidth</code> and <code>desiredHeight</code>. The returned Options may
     * have inSampleSize set if a smaller image will yield a good enough result. The actual output
     * size is guaranteed to be no less than half of that target size in both dimensions.
     *
     * @param resolver
     *            ContentResolver to be used.
     * @param uri
     *            for the image data.
     * @param desiredWidth
     *            for the image.
     * @param desiredHeight
     *            for the image.
     * @return Options to use for decoding the image data, or null if the image could not be read.
     */
    public static BitmapFactory.Options getDecodeImageStreamOptions(ContentResolver resolver,
            Uri uri,
            int desiredWidth,
            int desiredHeight) {
        BitmapFactory.Options returnValue = null;
        // Both desired sizes must be positive, or the doubling loop below never ends.
        final int desiredImageSide = Math.min(desiredWidth, desiredHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream photoStream = null;
        try {
            photoStream = resolver.openInputStream(uri);
            // This pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(photoStream, null, options);
            String packageName = TopContactsUtils.class.getPackage().getName();
            // A value of -1 means the stream could not be decoded as an image.
            if (options.outHeight == -1 || options.outWidth == -1) {
                Log.w(packageName, "Error reading contact image.");
            } else {

                int imageSide = Math.min(options.outWidth, options.outHeight);
                int sampleSize = 1;
                // Finds the first power of two at which the sampled smaller side would drop to the
                // target or below, then steps back one. For a target side of 80 and a 1000x600
                // image, the loop stops at 8 and the result is 4, which decodes to 250x150.
                while (sampleSize * desiredImageSide < imageSide) {
                    sampleSize *= 2;
                }
                // When the image is already no larger than the target, this gives 0. BitmapFactory
                // treats that as 1.
                sampleSize /= 2;

                // This must be reset, or the caller's decode would return no bitmap.
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inSampleSize = sampleSize;
                // Turns off density scaling, so only inSampleSize changes the size.
                options.inScaled = false;

                returnValue = options;
            }
        } catch (FileNotFoundException e) {
            String packageName = TopContactsUtils.class.getPackage().getName();
            Log.w(packageName, "File not found");
        } finally {
            if (photoStream != null) {
                try {
                    photoStream.close();
                } catch (IOException e) {
                    Log.w(TopContactsUtils.class.getPackage().getName(),
                            "Error when closing stream.");
                }
            }
        }
        return returnValue;
    }

    public static Bitmap createLabelBitmap(Context context, String label, float textSize,
            float maxTextWidth, boolean singleLine) {
        Resources res = context.getResources();
        TextView labelView = new TextView(context);

        // Align text to the start
        labelView.setGravity(Gravity.START);

        labelView.setTextColor(res.getColor(R.color.label_colorText));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (singleLine) {
            labelView.setSingleLine();
            labelView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            labelView.setHorizontalFadingEdgeEnabled(true);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        labelView.setLayoutParams(lp);

        int firstRowDesiredWidth = (int) maxTextWidth;
        // AT_MOST lets a short label produce a narrower bitmap than maxTextWidth.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                firstRowDesiredWidth, View.MeasureSpec.AT_MOST);
        // An unspecified height lets the view take the height it needs for its text.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        labelView.setText(label);
        labelView.measure(widthSpec, heightSpec);

        Bitmap labelBitmap = Bitmap
                .createBitmap(labelView.getMeasuredWidth(), labelView.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas labelBitmapCanvas = new Canvas(labelBitmap);
        labelView.layout(0, 0, labelBitmapCanvas.getWidth(), labelBitmapCanvas.getHeight());
        if (singleLine) {
            final Layout layout = labelView.getLayout();
            // A negative paragraph direction means right-to-left text. The view is right-aligned,
            // scrolled to offset 0, and the canvas is shifted by that scroll so the visible window
            // is drawn.
            final boolean isBidi = layout.getParagraphDirection(0) < 0;
            if (isBidi) {
                labelView.setGravity(Gravity.RIGHT);

                // Paint TextView to the end of the marquee
                labelView.bringPointIntoView(0);

                // Consume manual scaling on X, Y - n.b. no rotation for now
                labelBitmapCanvas.scale(labelView.getScaleX(), labelView.getScaleY());
                labelBitmapCanvas.translate(-labelView.getScrollX(), -labelView.getScrollY());
            } else {
                labelView.setGravity(Gravity.LEFT);
            }
        }
        labelView.draw(labelBitmapCanvas);
        return labelBitmap;
    }

    public static boolean isOrientationLandscape(Context context) {
        final int configOrientation = context.getResources().getConfiguration().orientation;
        return configOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Integer division rounds down: 250 px with a 100 px cell gives 2 rows.
     */
    public static int getNumberOfRows(Resources res, int resultHeight) {
        int defaultWidgetHeight = res.getDimensionPixelSize(R.dimen.default_cellsize);
        return resultHeight / defaultWidgetHeight;
    }

    /**
     * res is not used. The colour comes from Themer, or its fallback.
     */
    public static int getThemeColor(Resources res) {

        return Themer.getThemeColorFromLauncher();
    }

    /*
     * Helper method used when creating the default contact picture.
     */
    public static ColorMatrix calculateColorMatrix(int sourceHue, int themeColor) {
        // The matrix is built in YUV space, so rotating about axis 0 turns the chroma and leaves
        // luma alone. The angle is sourceHue minus the theme hue: 200 and a theme hue of 30 give 170
        // degrees.
        float[] themeHsv = new float[3];

        Color.colorToHSV(themeColor, themeHsv);

        ColorMatrix rgb2yuv = new ColorMatrix();
        ColorMatrix tmpColorMatrix = new ColorMatrix();

        // rgb2yuv
        rgb2yuv.setRGB2YUV();

        // Apply hue
        tmpColorMatrix.setRotate(0, sourceHue - themeHsv[0]);
        rgb2yuv.postConcat(tmpColorMatrix);

        // Scale down the color channels
        tmpColorMatrix.setScale(0.9f, 0.9f, 0.9f, 1.0f);
        // Y, U and V are each scaled by 0.9, and alpha is left at 1.0.
        rgb2yuv.postConcat(tmpColorMatrix);

        // yuv2rgb
        tmpColorMatrix.setYUV2RGB();
        rgb2yuv.postConcat(tmpColorMatrix);
        return rgb2yuv;
    }

}
