package com.velnenor.flix.util;

import android.graphics.RectF;

import com.velnenor.flix.components.Component;

/**
 * Helper class when using components for layout. The placement helpers uses anchor points
 * of a component to place the component at the correct the position. An anchor point
 * specifies what point or side of a box should sit in a specific place.
 */
public class Layouter {
    /**
     * Anchor fractions of a box's width or height: 0 is the left or top side, 0.5 the middle, and
     * 1 the right or bottom side.
     */
    public static final float LEFT = 0.0f;
    public static final float CENTER = 0.5f;
    public static final float RIGHT = 1.0f;
    public static final float TOP = 0.0f;
    public static final float BOTTOM = 1.0f;

    /**
     * Special value meaning unchanged/the original value.
     */
    public static final float UNCHANGED = Float.MIN_VALUE; // Min positive float

    /**
     * For selecting placement edge outer of the component.
     */
    public static final int EDGE_OUTER = 0;

    /**
     * For selecting placement edge inner of the component.
     */
    public static final int EDGE_INNER = 2;

    /**
     * For selecting placement edge according to own position on the other component.
     */
    public static final int EDGE_OWN = 1;

    /**
     * This flag is static and shared by all callers, so once allowed it stays in effect for every
     * later layout until it is switched back.
     */
    private static boolean sAllowNonSceneComponents;

    private Layouter() {
    }

    /**
     * Allow the layouter to do layout when the components is not added to the scene.
     * (if you want to use to place on a free component)
     *
     * This is for the case when you can put things in the right place of an invisible
     * component and want to use the layouter to keep things aligned. (Probably special
     * cases only.)
     * @param allow If non scene components should be allowed.
     */
    public static void allowNonSceneComponents(boolean allow) {
        sAllowNonSceneComponents = allow;
    }

    /**
     * Place a component to the same anchor point as another component. This is used to keep
     * the components aligned. If the other component does not have the same pivot as
     * the one should be placed, it is better to use UNCHANGED as the setting in the method.
     * @param myComponent The component to be placed.
     * @param other The component this should be placed to.
     */
    public static void place(Component myComponent, Component other) {
        // Using each component's own pivot on both sides makes the two pivot points coincide. If
        // the pivots differ, the components are not aligned side to side.
        float myPivotX = myComponent.getPivotPointX();
        float myPivotY = myComponent.getPivotPointY();
        float otherPivotX = other.getPivotPointX();
        float otherPivotY = other.getPivotPointY();
        place(myComponent, myPivotX, myPivotY, other, otherPivotX, otherPivotY, EDGE_OUTER);
    }

    /**
     * Place a component relative the anchor point of another component. Note that the component
     * being placed will keep the same pivot point. Coordinates are relative to the visible
     * edge of the other component. (Not the absolute origin position).
     * @param myComponent The component that should be placed.
     * @param other The component it should be placed to.
     * @param otherPivotX The horizontal pivot point of the place to.
     * @param otherPivotY The vertical pivot point of the place to.
     */
    public static void place(Component myComponent, Component other, float otherPivotX,
            float otherPivotY) {
        float myPivotX = myComponent.getPivotPointX();
        float myPivotY = myComponent.getPivotPointY();
        place(myComponent, myPivotX, myPivotY, other, otherPivotX, otherPivotY, EDGE_OUTER);
    }

    /**
     * Place a component relative the anchor point of another component. Note that the component
     * being placed will keep the same pivot point. Coordinates are relative to the visible
     * edge of the other component. (Not the absolute origin position).
     * @param myComponent The component that should be placed.
     * @param myPivotX The horizontal pivot point of the component to be placed.
     * @param myPivotY The vertical pivot point of the component to be placed.
     * @param other The component it should be placed to.
     * @param otherPivotX The horizontal pivot point of the place to.
     * @param otherPivotY The vertical pivot point of the place to.
     */
    public static void place(Component myComponent, float myPivotX, float myPivotY,
            Component other, float otherPivotX, float otherPivotY) {
        place(myComponent, myPivotX, myPivotY, other, otherPivotX, otherPivotY, EDGE_OUTER);
    }

    /**
     * Place a component relative the anchor point of another component. Note that the component
     * being placed will keep the same pivot point. Coordinates are relative to the edge of the
     * other component, depending on EDGE_ parameter. (Not the absolute origin position).
     * @param myComponent The component that should be placed.
     * @param other The component it should be placed to.
     * @param otherPivotX The horizontal pivot point of the place to.
     * @param otherPivotY The vertical pivot point of the place to.
     * @param edge Which edge of the component to place against.
     */
    public static void place(Component myComponent, Component other, float otherPivotX,
            float otherPivotY, int edge) {
        float myPivotX = myComponent.getPivotPointX();
        float myPivotY = myComponent.getPivotPointY();
        place(myComponent, myPivotX, myPivotY, other, otherPivotX, otherPivotY, edge);
    }

    /**
     * Place a component relative the anchor point of another component. Coordinates are relative
     * to the edge of the other component, depending on EDGE_ parameter.
     * (Not the absolute origin position).
     * @param myComponent The component that should be placed.
     * @param myPivotX The horizontal pivot point of the component to be placed.
     * @param myPivotY The vertical pivot point of the component to be placed.
     * @param other The component it should be placed to.
     * @param otherPivotX The horizontal pivot point of the place to.
     * @param otherPivotY The vertical pivot point of the place to.
     * @param edge Which edge of the component to place against.
     */
    public static void place(Component myComponent, float myPivotX, float myPivotY,
            Component other, float otherPivotX, float otherPivotY, int edge) {
        // Throws IllegalStateException before anything is read if myComponent has no parent and
        // non-scene components are not allowed.
        assertAddedToScene(myComponent);

        float pivotX = myComponent.getPivotPointX();
        float pivotY = myComponent.getPivotPointY();
        float newX = myComponent.getX();
        float newY = myComponent.getY();

        // An axis is skipped when either pivot equals UNCHANGED exactly, so its current coordinate
        // is kept. The axes are independent, so one can be placed while the other stays.
        if (otherPivotX != UNCHANGED && myPivotX != UNCHANGED) {
            // Position of the anchor on the other component: its origin plus the edge-dependent
            // offset for the pivot.
            float againstX = other.getOriginX() + other.getX(otherPivotX, edge);
            // Makes origin plus x land on the anchor, then shifts by the distance from the
            // requested anchor to the component's own pivot in transformed width. With pivot 0.5,
            // myPivotX 1.0 and width 100, x moves 50 further left, so the point half a width right
            // of the pivot lands on the anchor.
            newX = againstX - myComponent.getOriginX()
                    - (myPivotX - pivotX) * myComponent.getTransformedWidth();
        }

        if (otherPivotY != UNCHANGED && myPivotY != UNCHANGED) {
            float againstY = other.getOriginY() + other.getY(otherPivotY, edge);
            newY = againstY - myComponent.getOriginY()
                    - (myPivotY - pivotY) * myComponent.getTransformedHeight();
        }

        // Both coordinates are set in one call, and a skipped axis is written back with its
        // current value.
        myComponent.setPosition(newX, newY);
    }

    /**
     * Move the children of a component so that they are are centered and placed at the pivot
     * point provided.
     * @param descendantsPivotX The horizontal pivot point for the centering the descendants.
     * @param descendantsPivotY The vertical pivot point for the centering of the descendants.
     * @param myComponent The component to place the children of.
     * @param myPivotX The horizontal pivot point of the component to place the descendants to.
     * @param myPivotY The vertical pivot point of the component to place the descendants to.
     */
    public static void placeDescendants(float descendantsPivotX, float descendantsPivotY,
            Component myComponent, float myPivotX, float myPivotY) {
        placeDescendants(descendantsPivotX, descendantsPivotY, myComponent,
                myPivotX, myPivotY, EDGE_OUTER);
    }

    /**
     * Move the children of a component so that they are are centered and placed at the pivot
     * point provided.
     * @param descendantsPivotX The horizontal pivot point for the centering the descendants.
     * @param descendantsPivotY The vertical pivot point for the centering of the descendants.
     * @param myComponent The component to place the children of.
     * @param myPivotX The horizontal pivot point of the component to place the descendants to.
     * @param myPivotY The vertical pivot point of the component to place the descendants to.
     * @param edge The edge of the component to place descendants to.
     */
    public static void placeDescendants(float descendantsPivotX, float descendantsPivotY,
            Component myComponent, float myPivotX, float myPivotY, int edge) {
        RectF descBounds = myComponent.measureBounds(false, true);
        // Negating left and top puts the bounds' corner at zero. Next the pivot fraction of the
        // bounds size is subtracted, and then the anchor offset on myComponent is added. With left
        // -30, width 60, pivot CENTER and anchor offset 40, the move is 30 - 30 + 40 = 40.
        float descOriginX = -descBounds.left;
        float descOriginY = -descBounds.top;
        float descOffsetX = -descendantsPivotX * descBounds.width();
        float descOffsetY = -descendantsPivotY * descBounds.height();
        // The anchor is taken relative to the component's own x, so the move does not depend on
        // where the component itself sits.
        float myOffsetX = myComponent.getX(myPivotX, edge) - myComponent.getX();
        float myOffsetY = myComponent.getY(myPivotY, edge) - myComponent.getY();
        float offsetX = descOriginX + descOffsetX + myOffsetX;
        float offsetY = descOriginY + descOffsetY + myOffsetY;

        myComponent.moveChildren(offsetX, offsetY);
    }

    /**
     * Make the component itself envelop the descendants and place the descendants in the middle
     * of the component.
     * @param myComponent The component to change size
     * @see #envelop(Component, Component)
     */
    public static void envelopDescendants(Component myComponent) {
        // The size must be set first, because the anchor on myComponent is computed from the new
        // size.
        myComponent.setSizeToDescendants();
        placeDescendants(CENTER, CENTER, myComponent, CENTER, CENTER, EDGE_OWN);
    }

    /**
     * Get one component to envelop the bounds of another one. This sets the size of the component
     * and the position so that it has the same size and position as the targeted component.
     * (If the targeted component are a descendant of the original, this will keep that position).
     * @param myComponent The component to change.
     * @param other The component whose size and position should be enveloped.
     */
    public static void envelop(Component myComponent, Component other) {
        // The size is copied before placing, since place uses the transformed width and height to
        // line up the centers.
        myComponent.setSizeTo(other, false);
        place(myComponent, CENTER, CENTER, other, CENTER, CENTER);
        // If other is a descendant of component, calculate an offset to correctly compensate for
        // the immediate effect descendant transforms have on their parent's position.
        if (other.isDescendantOf(myComponent)) {
            // World position is origin plus position here, as in snapToPixel. If myComponent ends
            // at 100 and other at 120, the children move by -20.
            float myWorldX = myComponent.getOriginX() + myComponent.getX();
            float myWorldY = myComponent.getOriginY() + myComponent.getY();
            float otherWorldX = other.getOriginX() + other.getX();
            float otherWorldY = other.getOriginY() + other.getY();
            myComponent.moveChildren(myWorldX - otherWorldX, myWorldY - otherWorldY);
        }
    }

    /**
     * Snap the origin of a component to the nearest integer pixel value.
     * If it is not done the component can be shown with blurry edges since the opengl draws
     * it as partly in two different pixels.
     * @param component The component origin to snap.
     */
    public static void snapToPixel(Component component) {
        // Moves only by the rounding remainder. A world x of 10.4 moves by -0.4, and 10.5 moves by
        // +0.5 because Math.round rounds halves up.
        float worldX = component.getOriginX() + component.getX();
        float worldY = component.getOriginY() + component.getY();
        component.move(Math.round(worldX) - worldX,
                Math.round(worldY) - worldY);
    }

    /**
     * Snaps all descendants of a Component to the nearest integer pixel value.
     * If it is not done components can be shown with blurry edges since OpenGL
     * draws it as partly in two different pixels.
     *
     * @param component The component whose descendants to snap.
     *
     * @see #snapToPixel(Component)
     */
    public static void snapDescendantsToPixel(final Component component) {
        // Each child is snapped before its own children, from the top of the tree down. The
        // component passed in is not snapped itself.
        final int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            final Component child = component.getChild(i);
            snapToPixel(child);
            snapDescendantsToPixel(child);
        }
    }

    /**
     * Only the component being placed is checked, and having no parent counts as not being in the
     * scene. The other component, placeDescendants and the snap helpers are not checked.
     */
    private static void assertAddedToScene(Component component) {
        if (component.getParent() == null && !sAllowNonSceneComponents) {
            throw new IllegalStateException("Component must be added to scene before layout.");
        }
    }
}
