package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import com.velnenor.flix.Scene;

import java.io.IOException;
import java.io.InputStream;

/**
 * A component that draws a nine-patch bitmap. The padding of the nine-patch is
 * read when loading such images, so it may be used when laying out the
 * containing component.
 *
 * @see Image
 * @see NinePatch
 */
public class NinePatchImage extends Component {

    protected Bitmap mBitmap;
    protected NinePatch mNinePatch;
    protected Rect mNinePatchPadding;
    protected RectF mRect;

    /**
     * Creates an empty image.
     *
     * @param scene The scene to create the image in.
     */
    public NinePatchImage(Scene scene) {
        this(scene, null, null);
    }

    /**
     * Creates a image with the supplied bitmap.
     *
     * @param scene The scene to create the image in.
     * @param bitmap The bitmap that defines this image.
     */
    public NinePatchImage(Scene scene, Bitmap bitmap) {
        this(scene, bitmap, null);
    }

    /**
     * Creates an image from a resource id.
     *
     * @param scene The scene to create the image in.
     * @param resId The resource id of the bitmap to use.
     */
    public NinePatchImage(Scene scene, int resId) {
        super(scene, null);
        Rect ninePatchPadding = new Rect();
        Resources resources = scene.getContext().getResources();
        // decodeNinePatch writes the padding into ninePatchPadding in place.
        Bitmap bitmap = decodeNinePatch(resources, resId, ninePatchPadding);
        init(bitmap, ninePatchPadding);
    }

    public NinePatchImage(Scene scene, Bitmap bitmap, Rect ninePatchPadding) {
        super(scene, null);
        init(bitmap, ninePatchPadding);
    }

    protected void init(Bitmap bitmap, Rect ninePatchPadding) {
        mRect = new RectF();
        if (ninePatchPadding != null) {
            // Use the nine-patch padding as margin
            setMargin(ninePatchPadding.left, ninePatchPadding.top, ninePatchPadding.right,
                    ninePatchPadding.bottom);
            // The caller's Rect is kept by reference, not copied, so later changes to it affect
            // setContentSize and getNinePatchPadding.
            mNinePatchPadding = ninePatchPadding;
        } else {
            mNinePatchPadding = new Rect();
        }
        if (bitmap != null) {
            // This throws IllegalArgumentException for a bitmap without a nine-patch chunk, so
            // construction fails for plain bitmaps.
            setNinePatchBitmap(bitmap);
            setSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setNinePatchBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                mNinePatch = new NinePatch(bitmap, chunk, null);
                // The nine-patch shares the component paint; setPaint applies it again when the
                // paint is replaced.
                mNinePatch.setPaint(mPaint);
            } else {
                throw new IllegalArgumentException("Bitmap is not a nine-patch");
            }
        }
    }

    public Bitmap getNinePatchBitmap() {
        return mBitmap;
    }

    public Rect getNinePatchPadding() {
        return getNinePatchPadding(null);
    }

    /**
     * Passing out avoids an allocation. Either way the caller gets a copy, so the stored padding
     * cannot be changed through the return value.
     */
    public Rect getNinePatchPadding(Rect out) {
        if (out != null) {
            out.set(mNinePatchPadding);
        } else {
            out = new Rect(mNinePatchPadding);
        }
        return out;
    }

    /**
     * Sets the size of this image based on the size of the content. This means
     * that the padding of the image will be added onto the size of the content
     * to set the final size. If padding is not found in the bitmap, padding
     * will be set to {@code (0,0,0,0)}.
     */
    public void setContentSize(float width, float height) {
        // For example, padding (10,5,10,5) and content 100x40 give a size of 120x50.
        setSize(mNinePatchPadding.left + width + mNinePatchPadding.right,
                mNinePatchPadding.top + height + mNinePatchPadding.bottom);
    }

    @Override
    public void setPaint(Paint paint) {
        super.setPaint(paint);
        if (mNinePatch != null) {
            mNinePatch.setPaint(mPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // The nine-patch is stretched to the current size on every draw.
            mRect.set(0, 0, getWidth(), getHeight());
            mNinePatch.draw(canvas, mRect);
        }
    }

    public static Bitmap decodeNinePatch(Resources resources, int resId, Rect ninePatchPadding) {
        return decodeNinePatch(resources, resId, ninePatchPadding, null);
    }

    public static Bitmap decodeNinePatch(Resources resources, int resId, Rect ninePatchPadding,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        TypedValue value = new TypedValue();
        // The TypedValue receives the resource's density, which decodeResourceStream uses for
        // scaling.
        InputStream inputStream = resources.openRawResource(resId, value);
        if (ninePatchPadding == null) {
            // BitmapFactory always gets a Rect to write the padding into; when the caller passed
            // null, that padding is discarded.
            ninePatchPadding = new Rect();
        }
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // Let BitmapFactory do the job of decoding the bitmap and return the
        // ninePatchPadding at the same time.
        bitmap = BitmapFactory.decodeResourceStream(resources, value, inputStream, ninePatchPadding,
                options);
        try {
            // A failure to close is ignored; the bitmap is already decoded by then.
            inputStream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

}
