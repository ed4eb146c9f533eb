/*
 * A touchable contact tile in a flix Scene. At construction it composes one bitmap: the contact
 * picture scaled to cover the tile, a theme-tinted glow behind default pictures, an effect
 * overlay, a name bar and a label. It then adds a hidden nine-patch highlight. Pressing puts a
 * lighting filter on the picture's paint and releasing clears it. A click opens the contact when a
 * name exists, otherwise it offers to show or create a contact for the number.
 */
package com.velnenor.advancedwidget.topcontacts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.FloatMath;
import android.util.Log;

import com.quadania.advancedwidget.Themer;
import com.velnenor.flix.Scene;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.util.Layouter;

public class TopContactsButton extends Button {

    private final TopContactsInfo mTopContactsInfo;

    private Paint mButtonPaint;

    private NinePatchImage mHighlightImage;

    public TopContactsButton(Scene scene, TopContactsInfo topContactsInfo, Bitmap contactPicture,
            float width, float height, float labelHeight) {
        super(scene);
        // Both the info and the picture are required. The width and height are rounded up with
        // ceil, so 99.2 x 60.5 gives a 100 x 61 tile.
        if (topContactsInfo == null || contactPicture == null) {
            throw new NullPointerException("The input parameter must not be null");
        }
        mTopContactsInfo = topContactsInfo;
        // The filter keeps each channel (multiply 0xFF) and adds 0x4F to it, which brightens the
        // tile while pressed. It is assigned here because the final field is declared further
        // down.
        mLighting = new LightingColorFilter(0xFFFFFF, 0x4F4F4F);
        int buttonWidth = (int) FloatMath.ceil(width);
        int buttonHeight = (int) FloatMath.ceil(height);
        setSize(buttonWidth, buttonHeight);

        Image contactPictureImage = new Image(mScene);
        boolean isDefault = mTopContactsInfo.usingDefaultPicture();
        contactPictureImage.setBitmap(createButtonBitmap(contactPicture,
                isDefault,
                buttonWidth, buttonHeight,
                labelHeight));
        addChild(contactPictureImage);
        // The paint of the composed image is kept so that onPress and onRelease can swap its color
        // filter.
        mButtonPaint = contactPictureImage.getPaint();

        mHighlightImage = new NinePatchImage(mScene, R.drawable.focus_highlight);
        mHighlightImage.setContentSize(buttonWidth, buttonHeight);
        // The highlight starts hidden and only setHighlight changes its visibility.
        mHighlightImage.setVisible(false);
        addChild(mHighlightImage);
    }

    /**
     * Layers are added to a temporary Image in drawing order (glow, picture, effect, name bar,
     * label), then flattened into a single bitmap.
     */
    private Bitmap createButtonBitmap(Bitmap contactPicture, boolean isDefault, int buttonWidth,
            int buttonHeight, float labelHeight) {
        Resources res = mScene.getContext().getResources();
        Bitmap result = createScaledContactBitmap(contactPicture, buttonWidth, buttonHeight);

        Image temp = new Image(mScene);
        Image contact = new Image(mScene, result);
        if (isDefault) {
            // Create glow colored by theme color
            final NinePatchImage glowImage = new NinePatchImage(mScene, R.drawable.default_image_bg);
            glowImage.setSize(buttonWidth, buttonHeight);
            int sourceHue = 200; // hue of the source glow image
            final Context context = mScene.getContext();
            // Themer needs a context before TopContactsUtils.getThemeColor, which calls Themer,
            // can query the theme color; without one it returns its default color.
            Themer.setContext(context);
            int themeColor = TopContactsUtils.getThemeColor(context.getResources());
            ColorMatrixColorFilter themeFilter = new ColorMatrixColorFilter(
                    TopContactsUtils.calculateColorMatrix(sourceHue, themeColor));

            glowImage.getPaint().setColorFilter(themeFilter);
            temp.addChild(glowImage);
        }

        temp.addChild(contact);

        NinePatchImage effectScreen = new NinePatchImage(mScene, R.drawable.profile_effect);
        effectScreen.setContentSize(buttonWidth, buttonHeight);
        temp.addChild(effectScreen);

        // The group is fitted around the picture layers first so that the name bar can be pinned
        // to its bottom centre (anchors 0.5, 1.0 on both).
        Layouter.envelopDescendants(temp);

        Rectangle nameBackground = new Rectangle(mScene, buttonWidth, labelHeight);
        nameBackground.setColor(res.getColor(R.color.label_colorBackground));
        temp.addChild(nameBackground);
        Layouter.place(nameBackground, 0.5f, 1.0f, temp, 0.5f, 1.0f);

        // The label is limited to 88% of the tile width, so a 100 px tile allows 88 px of text.
        Image labelImage = new Image(mScene, createLabelBitmap(buttonWidth * 0.88f));
        temp.addChild(labelImage);
        Layouter.place(labelImage,
                0.5f, 0.5f,
                nameBackground,
                0.5f, 0.5f);

        // On layouts flagged is_small the label is lifted by one pixel inside the name bar.
        if (getScene().getContext().getResources().getBoolean(R.bool.is_small)) {
            labelImage.move(0.0f, -1.0f);
        }

        // The group is fitted again so the final bitmap covers the name bar and label as well.
        Layouter.envelopDescendants(temp);

        return temp.createBitmap();
    }

    private Bitmap createScaledContactBitmap(Bitmap contactPicture, int buttonWidth,
            int buttonHeight) {
        Image contactImage = new Image(mScene, contactPicture);
        float scaling;
        // Scales so the picture covers the button, by the width when the button is wider in
        // proportion than the picture, then centres it, and the bitmap bounds crop the overflow.
        // For example, a 120x100 button and a 60x80 picture give a scale of 2, so a 120x160 image
        // is drawn at (0, -30).
        if ((float) buttonWidth / buttonHeight
                > (float) contactPicture.getWidth() / contactPicture.getHeight()) {
            scaling = (float) buttonWidth / contactPicture.getWidth();
        } else {
            scaling = (float) buttonHeight / contactPicture.getHeight();
        }
        contactImage.setScaling(scaling);
        Bitmap result = Bitmap.createBitmap(buttonWidth, buttonHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        contactImage.drawAt(
                canvas,
                (buttonWidth - contactImage.getTransformedWidth()) / 2.0f,
                (buttonHeight - contactImage.getTransformedHeight()) / 2.0f);
        return result;
    }

    private Bitmap createLabelBitmap(float maxTextWidth) {
        String firstRowText = mTopContactsInfo.getContactName();
        // A null or blank name falls back to the call number for the label.
        if (firstRowText == null || firstRowText.trim().length() == 0) {
            firstRowText = mTopContactsInfo.getCallNumber();
        }

        final float textSize =
                getScene().getContext().getResources().getDimension(R.dimen.name_label_text_size);
        return TopContactsUtils.createLabelBitmap(getScene().getContext(), firstRowText, textSize,
                maxTextWidth, true);
    }

    private void openContact(TopContactsInfo topContactsInfo) {
        ContactsContract.QuickContact.showQuickContact(
                getScene().getContext(),
                mScene.getView(),
                Uri.parse(topContactsInfo.getContactUri()),
                ContactsContract.QuickContact.MODE_LARGE,
                null);
    }

    private void saveContact(TopContactsInfo topContactsInfo) {
        final Uri telUri = Uri.fromParts("tel", topContactsInfo.getCallNumber(), null);
        // SHOW_OR_CREATE_CONTACT with a tel: URI lets the contacts app show a matching contact or
        // offer to create one. NEW_TASK is needed when starting from a non-activity context, and
        // CLEAR_TASK clears any existing task for that activity.
        final Intent i = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, telUri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            getScene().getContext().startActivity(i);
        } catch (RuntimeException re) {
            Log.w(TopContactsButton.class.getPackage().getName(), "Could not save contact");
        }
    }

    private final LightingColorFilter mLighting;

    @Override
    public void onPress(float x, float y) {
        super.onPress(x, y);
        mButtonPaint.setColorFilter(mLighting);
        // invalidate makes the scene redraw with the changed filter.
        mScene.invalidate();
    }

    @Override
    public void onClick(float x, float y) {
        // Only a null name leads to saving the number; a non-null name, even a blank one, opens
        // the contact through its contact URI.
        if (mTopContactsInfo.getContactName() != null) {
            openContact(mTopContactsInfo);
        } else {
            saveContact(mTopContactsInfo);
        }
    }

    @Override
    public void onRelease(float x, float y) {
        super.onRelease(x, y);
        mButtonPaint.setColorFilter(null);
        mScene.invalidate();
    }

    /**
     * Set whether this button will shows its highlited state.
     *
     * @param shouldHighlight
     *            True if this button will show it self in highlighted state, false if it should not
     *            draw highlighted.
     */
    public void setHighlight(boolean shouldHighlight) {
        mHighlightImage.setVisible(shouldHighlight);
    }
}
