/*
 * Checks Component behaviour in a bare Scene given the application context: hierarchy and culling
 * listeners, Layouter placement, transformed and ordered drawing, clipping, Processor children,
 * bitmap export, images, nine-patches, labels and the bitmap cache. Native graphics mode makes
 * drawing produce real pixels. Most tests therefore draw into a fresh 100x100 ARGB bitmap through
 * the draw helper and read single pixels, where 0 means nothing was drawn there. Counting records
 * how often onDraw runs and the canvas save depth at that moment, for tests on draw counts and
 * canvas state.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.TextView;

import com.velnenor.advancedwidget.topcontacts.R;
import com.velnenor.flix.Scene;
import com.velnenor.flix.util.BitmapCache;
import com.velnenor.flix.util.Layouter;
import com.velnenor.flix.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentTest {

    private Context mContext;
    private Scene mScene;

    /** Counts its draws and records the canvas save count in each. */
    private static class Counting extends Component {
        int draws;
        int saveCount;

        Counting(Scene scene) {
            super(scene);
            // A nonzero size gives the component bounds, so the culling test can move it fully
            // outside the canvas.
            setSize(10, 10);
        }

        @Override
        public void onDraw(Canvas canvas) {
            draws++;
            saveCount = canvas.getSaveCount();
        }
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mScene = new Scene();
        mScene.setContext(mContext);
    }

    /**
     * Each call uses a new transparent bitmap, so pixels from an earlier draw never carry into the
     * next check.
     */
    private Bitmap draw(Component component) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        component.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void treeChangesReachTheChildAndTheListeners() {
        List<String> heard = new ArrayList<>();
        ComponentListeners listeners = mScene.getComponentListeners();
        // This listener removes itself from inside its first callback. The second listener must
        // still hear every change, so removal during dispatch must not skip or break the others.
        listeners.addHierarchyChangeListener(new ComponentListeners.HierarchyChangeListener() {
            @Override
            public void onChildAdded(Component child, Component group) {
                listeners.removeHierarchyChangeListener(this);
            }

            @Override
            public void onChildRemoved(Component child, Component group) {
            }
        });
        listeners.addHierarchyChangeListener(
                new ComponentListeners.HierarchyChangeListener() {
                    @Override
                    public void onChildAdded(Component child, Component group) {
                        heard.add("+" + child.getName());
                    }

                    @Override
                    public void onChildRemoved(Component child, Component group) {
                        heard.add("-" + child.getName());
                    }
                });
        Component a = new Component(mScene, "a"), b = new Component(mScene, "b");
        mScene.addChild(a);
        mScene.addChild(b);
        // removeChild returns the removed component and clears its parent; with a gone, b has
        // moved to index 0, which removeChildAt then takes.
        assertSame(a, mScene.removeChild(a));
        assertNull(a.getParent());
        assertSame(b, mScene.removeChildAt(0));
        assertNull(b.getParent());
        assertEquals(List.of("+a", "+b", "-a", "-b"), heard);
        // Removing a component that is no longer a child returns null instead of throwing.
        assertNull(mScene.removeChild(a));
    }

    @Test
    public void cullingListenersHearWhenAComponentLeavesTheCanvas() {
        List<Boolean> heard = new ArrayList<>();
        Counting c = new Counting(mScene);
        // The first draw happens with the component inside the canvas and sends no event. Moving
        // it to x = 200, past the 100-pixel bitmap, makes the next draw report culled = true once.
        // The third draw reports nothing new, and onDraw ran only in the first draw.
        c.setCullingEnabled(true);
        c.getComponentListeners().addCullingChangeListener((child, culled) -> heard.add(culled));
        mScene.addChild(c);
        draw(mScene);
        c.setPosition(200, 0);
        draw(mScene);
        draw(mScene);
        assertEquals(List.of(true), heard);
        assertEquals(1, c.draws);
    }

    @Test
    public void layouterPlacesAndEnvelops() {
        Rectangle a = new Rectangle(mScene, 20, 10), b = new Rectangle(mScene, 30, 30);
        mScene.addChild(a);
        mScene.addChild(b);
        b.setPosition(50, 50);
        // Positions refer to the pivot, here the centre. b is 30x30 at (50, 50), so its right and
        // bottom edges are at 65. a is 20x10, and putting its left and top edges there gives a
        // centre of 65 + 10 = 75 and 65 + 5 = 70.
        Layouter.place(a, Layouter.LEFT, Layouter.TOP, b, Layouter.RIGHT, Layouter.BOTTOM);
        assertEquals(75, a.getX(), 0.001f);
        assertEquals(70, a.getY(), 0.001f);
        Component box = new Component(mScene);
        mScene.addChild(box);
        Rectangle c = new Rectangle(mScene, 10, 10), d = new Rectangle(mScene, 10, 10);
        d.setPosition(30, 20);
        box.addChild(c);
        box.addChild(d);
        // c spans -5..5 on both axes. d, centred at (30, 20), spans 25..35 across and 15..25 down.
        // The envelope is therefore 35 - (-5) = 40 wide and 25 - (-5) = 30 high.
        Layouter.envelopDescendants(box);
        assertEquals(40, box.getWidth(), 0.001f);
        assertEquals(30, box.getHeight(), 0.001f);
    }

    @Test
    public void drawingAppliesPositionScalingRotationAlphaAndOrder() {
        Rectangle red = new Rectangle(mScene, 10, 10, Color.RED);
        Rectangle blue = new Rectangle(mScene, 10, 10, Color.BLUE);
        red.setPosition(10, 10);
        // Scaled by 2 about its centre, red covers 0..20, so (3, 3) is red. blue covers 15..25 and
        // is added later, so it paints over the overlap at (17, 17). Nothing reaches (27, 27).
        red.setScaling(2);
        blue.setPosition(20, 20);
        mScene.addChild(red);
        mScene.addChild(blue);
        Bitmap bitmap = draw(mScene);
        assertEquals(Color.RED, bitmap.getPixel(3, 3));
        assertEquals(Color.BLUE, bitmap.getPixel(17, 17));
        assertEquals(0, bitmap.getPixel(27, 27));

        // With sorting on, order 1 lifts red above blue, so the overlap pixel turns red. red has
        // no children, so its sorted list is empty.
        mScene.setSortingEnabled(true);
        red.setOrder(1);
        assertEquals(Color.RED, draw(mScene).getPixel(17, 17));
        assertTrue(red.getChildrenSorted().isEmpty());

        blue.setAlpha(0);
        // blue becomes invisible. red is a 40x4 bar centred at (50, 50), and turning it 90 degrees
        // about its centre makes it vertical. (50, 65) is then red while (65, 50) on the old
        // horizontal line is empty.
        red.setScaling(1);
        red.setPivotPoint(0.5f, 0.5f);
        red.setSize(40, 4);
        red.setPosition(50, 50);
        red.setRotation(90);
        bitmap = draw(mScene);
        assertEquals(Color.RED, bitmap.getPixel(50, 65));
        assertEquals(0, bitmap.getPixel(65, 50));
        assertEquals(0, bitmap.getPixel(23, 23));
    }

    @Test
    public void clipRectKeepsItsRightAndBottom() {
        Rectangle r = new Rectangle(mScene, 50, 50, Color.GREEN);
        // With pivot (0, 0) the 50x50 rectangle starts at the bitmap origin, so the local clip
        // 10..30 keeps (25, 25) and cuts (35, 35).
        r.setPivotPoint(0, 0);
        r.setClip(Component.CLIP_COMPONENT_LOCAL, new Rect(10, 10, 30, 30));
        Bitmap bitmap = draw(r);
        assertEquals(Color.GREEN, bitmap.getPixel(25, 25));
        assertEquals(0, bitmap.getPixel(35, 35));
        // The RectF clip reaches 40 on the right and bottom, so (35, 35) is drawn again.
        r.setClip(Component.CLIP_COMPONENT_LOCAL, new RectF(10, 10, 40, 40));
        assertEquals(Color.GREEN, draw(r).getPixel(35, 35));
    }

    @Test
    public void aChildOfAClipped3dComponentStartsFromTheCallersCanvas() {
        Component parent = new Component(mScene);
        parent.setSize(50, 50);
        parent.set3D(true);
        // A canvas starts with a save count of 1. The child seeing 2 means exactly one save is
        // outstanding when it draws under this clipped 3D parent.
        parent.setAutoClipping();
        Counting child = new Counting(mScene);
        parent.addChild(child);
        draw(parent);
        assertEquals(2, child.saveCount);
    }

    @Test
    public void processorDrawsItsChildrenOnceAtTheirPivotAndPadding() {
        Processor processor = new Processor(mScene);
        Counting child = new Counting(mScene);
        processor.addChild(child);
        Rectangle red = new Rectangle(mScene, 10, 10, Color.RED);
        red.setPivotPoint(0, 0);
        // With pivot (0, 0) and padding 20, the rectangle lands at 20..30 on both axes, so (25,
        // 25) is red and (5, 5) stays empty.
        red.setPadding(20);
        processor.addChild(red);
        Bitmap bitmap = draw(processor);
        // One processor draw must call the child's onDraw exactly once.
        assertEquals(1, child.draws);
        assertEquals(Color.RED, bitmap.getPixel(25, 25));
        assertEquals(0, bitmap.getPixel(5, 5));
    }

    @Test
    public void createBitmapAndDrawAtPlaceTheComponentAtTheOrigin() {
        Rectangle r = new Rectangle(mScene, 10, 6, Color.RED);
        r.setPosition(70, 70);
        r.setScaling(2);
        Bitmap bitmap = r.createBitmap();
        // The bitmap is sized by the scaled component, 10x6 times 2 giving 20x12. Its last pixel
        // (19, 11) is red, so the (70, 70) position is not applied.
        assertEquals(20, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(19, 11));
        Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        r.drawAt(new Canvas(target), 5, 5);
        // drawAt paints at the given point, but afterwards the component keeps its own x of 70.
        assertEquals(Color.RED, target.getPixel(6, 6));
        assertEquals(70, r.getX(), 0.001f);
    }

    @Test
    public void imagesNinePatchesAndLabelsDraw() {
        Bitmap pixels = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.BLUE);
        Image image = new Image(mScene, pixels);
        assertEquals(Color.BLUE, draw(image).getPixel(1, 1));

        NinePatchImage plate = new NinePatchImage(mScene, R.drawable.plate);
        plate.setContentSize(60, 40);
        plate.setPivotPoint(0, 0);
        // Content of 60 gives a width of 64, consistent with the left margin of 2 read back below.
        assertEquals(64, plate.getWidth(), 0.001f);
        assertEquals(2, plate.getMargin().left, 0.001f);
        // The alpha read inside the plate comes from the drawable resource's pixels.
        assertEquals(0xcc, Color.alpha(draw(plate).getPixel(50, 30)));

        Label label = new Label(mScene, "Hello");
        label.setTextColor(0x80ff0000);
        // The getter returns the colour as set, alpha included.
        assertEquals(0x80ff0000, label.getTextColor());
        label.setTextColor(Color.BLACK);
        label.setTextTypeface(Typeface.MONOSPACE);
        // Without a shadow the label is exactly as wide as the paint measures the text; the shadow
        // call below widens it by 4.
        assertEquals(label.getPaint().measureText("Hello"), label.getWidth(), 0.01f);
        float plain = label.getWidth();
        label.setTextShadow(4, 1, 3, Color.GRAY);
        assertEquals(plain + 4, label.getWidth(), 0.01f);
        Bitmap text = label.createBitmap();
        // Only checks that some pixel was inked, since exact glyph pixels vary with font
        // rendering.
        boolean inked = false;
        for (int x = 0; x < text.getWidth(); x++) {
            for (int y = 0; y < text.getHeight(); y++) {
                inked |= text.getPixel(x, y) != 0;
            }
        }
        assertTrue(inked);
    }

    @Test
    public void bitmapCacheAndViewBitmaps() {
        // The cache is cleared first so entries left by other tests cannot be returned by load.
        // The asserts then trace its cycle: load stores, get and a second load return the same
        // bitmap, and remove hands it back and drops it.
        BitmapCache.clear();
        Bitmap icon = BitmapCache.load(mContext.getResources(), R.drawable.icon);
        assertSame(icon, BitmapCache.get(R.drawable.icon));
        assertSame(icon, BitmapCache.load(mContext.getResources(), R.drawable.icon));
        assertSame(icon, BitmapCache.remove(R.drawable.icon));
        assertFalse(BitmapCache.contains(R.drawable.icon));

        TextView view = new TextView(mContext);
        view.setText("Hello");
        Utils.measureView(view);
        assertTrue(view.getMeasuredWidth() > 0 && view.getMeasuredWidth() < 1000);
        Bitmap bitmap = Utils.createBitmapFromView(view);
        // The exported bitmap is 2 pixels wider than Utils.roundUpToNearest gives for the measured
        // width and 2.
        assertEquals(Utils.roundUpToNearest(view.getMeasuredWidth(), 2) + 2, bitmap.getWidth());
    }
}
