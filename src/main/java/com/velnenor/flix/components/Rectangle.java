package com.velnenor.flix.components;

import android.graphics.Canvas;

import com.velnenor.flix.Scene;

/**
 * Component which draws a solid rectangle with a certain color and alpha. The color can be set
 * in ARGB form at construction time or with {@link #setColor(int)}, or as an opaque RGB color
 * with {@link #setColorRgb(int)}.
 */
public class Rectangle extends Component {
    /**
     * Creates new rectangle.
     *
     * @param scene
     *            Scene which the component belongs to.
     */
    public Rectangle(Scene scene) {
        // Size and color are left at their defaults.
        super(scene);
    }

    /**
     * Creates new rectangle with the given size and opaque white color.
     *
     * @param scene
     *            Scene which the component belongs to.
     * @param width
     *            Initial width of the rectangle.
     * @param height
     *            Initial height of the rectangle.
     */
    public Rectangle(Scene scene, float width, float height) {
        // Defaults to opaque white.
        this(scene, width, height, 0xffffffff);
    }

    /**
     * Creates new rectangle with the given size and color.
     *
     * @param scene
     *            Scene which the component belongs to.
     * @param width
     *            Initial width of the rectangle.
     * @param height
     *            Initial height of the rectangle.
     * @param colorArgb
     *            Initial color of the rectangle, with alpha.
     */
    public Rectangle(Scene scene, float width, float height, int colorArgb) {
        super(scene);
        setSize(width, height);
        setColor(colorArgb);
    }

    /**
     * Sets the color of the rectangle. The color is given in ARGB form.
     *
     * @param colorArgb
     *            Color to set for the rectangle.
     */
    public void setColor(int colorArgb) {
        mPaint.setColor(colorArgb);
    }

    /**
     * Sets the color of the rectangle as an RGB color which will be rendered opaque.
     *
     * @param colorRgb
     *            Color to set for the rectangle.
     */
    public void setColorRgb(int colorRgb) {
        // The top byte is forced to 0xff, so any alpha bits in colorRgb are overwritten. Example:
        // 0x80123456 becomes 0xff123456.
        mPaint.setColor(0xff000000 | colorRgb);
    }

    /**
     * Draws the rectangle.
     *
     * @see Component#onDraw(Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Draws from the origin using the current size, so a later setSize takes effect on the
        // next draw.
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
    }
}
