package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.velnenor.flix.Scene;

/**
 * A component that can draw a bitmap.
 */
public class Image extends Component {

    protected Bitmap mBitmap;

    /**
     * Creates an empty image.
     *
     * @param scene The scene to create the image in.
     */
    public Image(Scene scene) {
        // With a null bitmap, setBitmap leaves the size untouched, because no earlier bitmap
        // exists.
        this(scene, (Bitmap)null);
    }

    /**
     * Creates a image with the supplied bitmap.
     *
     * @param scene    The scene to create the image in.
     * @param bitmap   The bitmap that defines this image.
     */
    public Image(Scene scene, Bitmap bitmap) {
        super(scene);
        init(bitmap);
    }

    /**
     * Creates an image from a resource id.
     *
     * @param scene  The scene to create the image in.
     * @param resId  The resource id of the bitmap to use.
     */
    public Image(Scene scene, int resId) {
        this(scene, resId, null);
    }

    /**
     * Creates an image from a resource id.
     *
     * @param scene   The scene to create the image in.
     * @param resId   The resource id of the bitmap to use.
     * @param opts    Decoding options for BitmapFactory, or null to disable
     *                them.
     */
    public Image(Scene scene, int resId, BitmapFactory.Options opts) {
        super(scene);
        Resources resources = scene.getContext().getResources();
        // decodeResource is overridable and is called during construction, before any subclass
        // fields are initialized. A decode that returns null gives an empty image.
        Bitmap bitmap = decodeResource(resources, resId, opts);
        init(bitmap);
    }

    private void init(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * Sets (and replaces) this image's bitmap. If bitmap is {@code null}, this
     * image will simply not draw anything.
     */
    public void setBitmap(Bitmap bitmap) {
        // The size always follows the bitmap. Clearing resets the size to 0x0 only if a bitmap was
        // set before, so a size given to an image that never had a bitmap is kept.
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        } else if (mBitmap != null) {
            setSize(0, 0);
        }
        mBitmap = bitmap;
    }

    /**
     * Gets this image's current bitmap.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /* (non-Javadoc)
     * @see com.velnenor.flix.components.Component#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // The bitmap is drawn at its own pixel size from the top-left corner and is not scaled
            // to the current width and height.
            canvas.drawBitmap(mBitmap, 0f, 0f, mPaint);
        }
    }

    protected Bitmap decodeResource(Resources resources, int resId, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(resources, resId, options);
    }

}
