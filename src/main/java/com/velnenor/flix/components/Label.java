package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.velnenor.flix.Scene;

/**
 * A component for drawing one line of text, using the SoMa typeface if
 * available or the default typeface otherwise. The default text size is 20
 * pixels, which is fairly small, so it is recommended to increase the text size
 * by using {@link #setTextSize(float)} or {@link #setTextSizeRes(int)}.
 */
public class Label extends Component implements Component.Textual {

    private static final float DEFAULT_FONT_SIZE = 20f;

    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    /**
     * If no SoMa family is installed, Typeface.create falls back to the default typeface.
     */
    private static final Typeface TYPEFACE_SOMA = Typeface.create("SoMa", Typeface.NORMAL);

    private String mText;
    private RectF mShadowPadding;
    private float mTopline;
    private float mAscent;
    private float mDescent;

    /**
     * Creates an empty label.
     *
     * @param scene The scene to create the label in.
     */
    public Label(Scene scene) {
        this(scene, (String)null);
    }

    /**
     * Creates a label with the given text.
     *
     * @param scene    The scene to create the label in.
     * @param text     The text to display.
     */
    public Label(Scene scene, String text) {
        super(scene);
        init(text);
    }

    public Label(Scene scene, int textRes) {
        super(scene);
        Resources resources = scene.getContext().getResources();
        init(resources.getString(textRes));
    }

    private void init(String text) {
        // The paint is copied into a TextPaint, so the text settings below change only this
        // label's paint.
        mPaint = new TextPaint(mPaint);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(TYPEFACE_SOMA);
        // After setText, mText is never null (null becomes ""). This must come before setTextSize,
        // because refreshBounds measures mText.
        setText(text);
        setTextSize(DEFAULT_FONT_SIZE);
        setTextColor(DEFAULT_TEXT_COLOR);
    }

    /**
     * Sets the text of the label.
     */
    public void setText(String text) {
        // Null is stored as "", so getText never returns null. Text equal to the current text
        // skips remeasuring.
        if (text == null && !"".equals(mText)) {
            mText = "";
            refreshBounds();
        }
        else if (text != null && !text.equals(mText)) {
            mText = text;
            refreshBounds();
        }
    }

    public void setText(Resources resources, int textRes) {
        setText(resources.getString(textRes));
    }

    /**
     * Returns the text that this label is currently displaying.
     */
    @Override
    public String getText() {
        return mText;
    }

    /**
     * Sets a custom text size. The default value is 20.
     */
    public void setTextSize(float size) {
        // Setting the current size again skips remeasuring.
        if (size != mPaint.getTextSize()) {
            mPaint.setTextSize(size);
            refreshBounds();
        }
    }

    public void setTextSizeRes(int textSizeRes) {
        Resources resources = mScene.getContext().getResources();
        setTextSize(resources.getDimension(textSizeRes));
    }

    /**
     * Returns the text size.
     */
    public float getTextSize() {
        return mPaint.getTextSize();
    }

    /**
     * Sets a custom text color. The default color is 0xffffffff.
     */
    public void setTextColor(int argb) {
        // Color does not affect bounds, so the size is not refreshed.
        mPaint.setColor(argb);
    }

    /**
     * Returns the text color.
     */
    public int getTextColor() {
        return mPaint.getColor();
    }

    /**
     * Sets the shadow radius and offset for the text. The default is no shadow.
     *
     * @param radius   The shadow radius.
     * @param dx       The shadow horizontal offset.
     * @param dy       The shadow vertical offset.
     * @param color    The shadow color.
     */
    public void setTextShadow(float radius, float dx, float dy, int color) {
        mPaint.setShadowLayer(radius, dx, dy, color);
        if (mShadowPadding == null) {
            mShadowPadding = new RectF();
        }
        // Padding uses half the radius, moved by the offset and clamped at 0. For example, radius
        // 4, dx 1, dy 3 gives half 2, so l=1, t=0, r=3, b=5. The width grows by 4, the ascent by 0
        // and the descent by 5.
        radius *= 0.5f;
        float l = radius - dx > 0f ? radius - dx : 0f;
        float t = radius - dy > 0f ? radius - dy : 0f;
        float r = radius + dx > 0f ? radius + dx : 0f;
        float b = radius + dy > 0f ? radius + dy : 0f;
        mShadowPadding.set(l, t, r, b);
        refreshBounds();
    }

    /**
     * Sets the typeface for this label.
     */
    public void setTextTypeface(Typeface typeface) {
        // The new font's metrics give a new size.
        mPaint.setTypeface(typeface);
        refreshBounds();
    }

    /**
     * Returns the typeface for this label, typically set with
     * {@link #setTextTypeface(Typeface)}.
     */
    public Typeface getTextTypeface() {
        return mPaint.getTypeface();
    }

    /**
     * Sets a scaling factor to use when drawing the text.
     */
    public void setTextWidthScaling(float scaling) {
        mPaint.setTextScaleX(scaling);
        refreshBounds();
    }

    /**
     * Returns the current width scaling for the text of this label.
     */
    public float getTextWidthScaling() {
        return mPaint.getTextScaleX();
    }

    /**
     * Sets the paint's mask filter (may be null).
     */
    public void setMaskFilter(MaskFilter maskFilter) {
        mPaint.setMaskFilter(maskFilter);
    }

    /**
     * Returns the paint's mask filter.
     */
    public MaskFilter getMaskFilter() {
        return mPaint.getMaskFilter();
    }

    /**
     * Gets the value of the y coordinate in pixels (from the top of the label)
     * if text is drawn through its baseline
     *
     * @return the y coordinate of the baseline
     */
    public float getBaselinePixels() {
        // The distance down from the top, which onDraw uses: the negated Paint.ascent() plus any
        // top shadow padding.
        return mAscent;
    }

    /**
     * Gets the y coordinate of the baseline, relative to the label's height.
     *
     * @return the y coordinate of the baseline relative to the label's height;
     *         the normal range is 0&ndash;1
     */
    public float getBaselinePivot() {
        return getBaselinePixels() / getHeight();
    }

    /**
     * Gets the value of the y coordinate in pixels (from the top of the label)
     * if text is drawn through its centerline, that is, halfway between the
     * topline and baseline.
     *
     * @return the y coordinate of the centerline in pixels from the top of the
     *         label
     */
    public float getCenterlinePixels() {
        // The centerline is halfway between the topline and the baseline
        return (getToplinePixels() + getBaselinePixels()) * 0.5f;
    }

    /**
     * Gets the y coordinate of the centerline, relative to the label's height.
     *
     * @return the y coordinate of the centerline relative to the label's height;
     *         the normal range is 0&ndash;1
     */
    public float getCenterlinePivot() {
        return getCenterlinePixels() / getHeight();
    }

    /**
     * Gets the y coordinate in pixels (from the top of the label) of the top
     * of capital letters without accents or other marks above them.
     *
     * @return the y coordinate of this label's topline in pixels from the top
     *         of the label
     */
    public float getToplinePixels() {
        // -1 marks the cached value as stale; refreshBounds resets it. Both bounds.top values are
        // negative, so the result is how far the plain capitals' top sits below the accented
        // capitals' top. For example, tops of -30 and -22 give 8.
        if (mTopline == -1f) {
            Rect bounds = new Rect();
            String accentedCapitals = "ÅÄỲÝỸĴ";
            mPaint.getTextBounds(accentedCapitals, 0, accentedCapitals.length(), bounds);
            int accentedTop = bounds.top;
            String plainCapitals = "AYJ";
            mPaint.getTextBounds(plainCapitals, 0, plainCapitals.length(), bounds);
            int plainTop = bounds.top;
            mTopline = plainTop - accentedTop;
        }
        return mTopline;
    }

    /**
     * Gets the y coordinate of the topline, relative to the label's height.
     *
     * @return the y coordinate of the topline relative to the label's height;
     *         the normal range is 0&ndash;1
     */
    public float getToplinePivot() {
        return getToplinePixels() / getHeight();
    }

    /**
     * Calculates bounds for drawing the text.
     */
    protected void refreshBounds() {
        // A text, size or font change moves the topline, so the cached value is cleared.
        mTopline = -1f;
        mAscent = -mPaint.ascent();
        mDescent = mPaint.descent();
        float width = mPaint.measureText(mText);
        if (mShadowPadding != null) {
            mAscent += mShadowPadding.top;
            mDescent += mShadowPadding.bottom;
            // The width gains the left and right shadow padding; the height gains the top and
            // bottom padding through mAscent and mDescent.
            width += mShadowPadding.left + mShadowPadding.right;
        }
        setSize(width, mAscent + mDescent);
    }

    /**
     * See {@link Component#onDraw(Canvas)}. Draws a single line of text.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mText != null && mText.length() > 0) {
            // The baseline sits at mAscent, which includes the top shadow padding, so a shadow
            // above the text stays inside the bounds.
            canvas.drawText(mText, 0, mAscent, mPaint);
        }
    }

}
