package com.velnenor.flix.components;

import android.graphics.Camera;
import android.graphics.Canvas;

import com.velnenor.flix.Scene;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scene graph component which draws itself and its children through a quick path, placing them
 * by pivot and padding and honoring visibility and culling.
 *
 * @see Component
 */
public class Processor extends Component {
    /**
     * Creates new processor.
     *
     * @param scene
     *            Scene which the processor belongs to.
     */
    public Processor(Scene scene) {
        super(scene);
    }

    /**
     * Creates new processor with an id.
     *
     * @param scene
     *            Scene which the processor belongs to.
     * @param id
     *            Id of the processor.
     */
    public Processor(Scene scene, int id) {
        super(scene, id);
    }

    /**
     * Creates new processor with a name.
     *
     * @param scene
     *            Scene which the processor belongs to.
     * @param name
     *            Name of the processor.
     */
    public Processor(Scene scene, String name) {
        super(scene, name);
    }

    /**
     * @see Component#draw(Canvas, float, float,
     *      Camera)
     */
    @Override
    protected void draw(Canvas canvas, float offsetX, float offsetY, Camera camera) {
        // drawQuick draws the children too.
        drawQuick(this, canvas, offsetX, offsetY, camera);
    }

    /**
     * @see Component#drawChildren(Canvas, float, float,
     *      android.graphics.Camera)
     */
    @Override
    protected void drawChildren(Canvas canvas, float offsetX, float offsetY, Camera camera) {
        ArrayList<Component> children = mChildren;
        int nbrChildren = children.size();

        for (int i = 0; i < nbrChildren; i++) {
            drawQuick(children.get(i), canvas, offsetX, offsetY, camera);
        }
    }

    /**
     * @see Component#drawChildrenSorted(Canvas,
     *      float, float, android.graphics.Camera)
     */
    @Override
    protected void drawChildrenSorted(Canvas canvas, float offsetX, float offsetY, Camera camera) {
        sortChildren();
        int nbrChildren = mChildren.size();
        // Uses the array filled by sortChildren. Only the first nbrChildren entries are valid.
        Component[] sorted = mSorted;

        for (int i = 0; i < nbrChildren; i++) {
            drawQuick(sorted[i], canvas, offsetX, offsetY, camera);
        }

        // Clear sorted array so it holds no references to components
        Arrays.fill(mSorted, null);
    }

    /**
     * The position is the offset minus pivot times size plus padding. Example: offsetX 200, pivot
     * 0.5, width 100, padding 4 gives mDrawnLeft 154. Children receive the same offset, not one
     * shifted by this component.
     */
    protected static void drawQuick(Component component, Canvas canvas, float offsetX,
            float offsetY, Camera camera) {

        if (component.mVisible) {
            float w = component.getWidth();
            float h = component.getHeight();
            float dx = -component.mPivotX * w + component.mPadding.left;
            float dy = -component.mPivotY * h + component.mPadding.top;
            // The int cast truncates toward zero, so -3.7 becomes -3.
            component.mDrawnLeft = (int) (offsetX + dx);
            component.mDrawnTop = (int) (offsetY + dy);

            // Check culling status if culling is enabled
            // Requires drawnLeft/Top to be set above here
            if(component.mCullingEnabled) {
                boolean culled = component.isCulled(canvas, component.mDrawnLeft, component.mDrawnTop, w, h);
                if (culled != component.mCulled) {
                    // The callback fires only when the culled state flips, not on every frame.
                    component.cullingChanged(culled);
                }

                // If it's culled we're done!
                if(culled){
                    // A culled component skips its own drawing and the drawing of its whole
                    // subtree.
                    return;
                }
            }

            // The canvas is at the offset, so onDraw gets it moved on to the drawn position.
            canvas.translate(dx, dy);
            component.onDraw(canvas);
            canvas.translate(-dx, -dy);

            if (component.mChildren != null && component.mChildren.size() != 0) {
                if (component.mChildSortingEnabled) {
                    component.drawChildrenSorted(canvas, offsetX, offsetY, camera);
                } else {
                    component.drawChildren(canvas, offsetX, offsetY, camera);
                }
            }
        }
    }
}
