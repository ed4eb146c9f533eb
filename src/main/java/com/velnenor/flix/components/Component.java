package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.velnenor.flix.Scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A node in a tree drawn onto a Canvas. mX and mY place the pivot point in the parent's
 * pivot-relative space. mWidth by mHeight excludes the paddings, which lie outside it, and
 * includes the margins, which lie inside it. Children draw after the own content, in list order or
 * by mOrder when sorting is enabled.
 */
public class Component {

    /**
     * Constant for describing the left side of this component (or 0 in percent).
     */
    public static final float LEFT = 0.0f;
    /**
     * Constant for describing the top side of this component (or 0 in percent).
     */
    public static final float TOP = LEFT;
    /**
     * Constant for describing the right side of this component (or 100% of the width).
     */
    public static final float RIGHT = 1.0f;
    /**
     * Constant for describing the bottom side of this component (or 100% of the height).
     */
    public static final float BOTTOM = RIGHT;
    /**
     * Constant for describing the center of this component in any direction (or 50% of the size).
     */
    public static final float CENTER = 0.5f;

    /**
     * Constant for specifying that a side should point to the outer edge of the
     * component, meaning that paddings are included.
     */
    public static final int EDGE_OUTER = 0;
    /**
     * Constant for specifying that a side should point to the inner edge of the
     * component, meaning inside both paddings and margins.
     */
    public static final int EDGE_INNER = 2;
    /**
     * Constant for specifying that a side should point to the component's own edge,
     * meaning inside the paddings.
     */
    public static final int EDGE_OWN = 1;

    protected static final boolean DEVELOPER_MODE = false;
    protected static final int NO_ID = -1;

    protected static final int CLIP_NONE = 0;
    protected static final int CLIP_AUTO = 1;

    /**
     * Clip mode: the set clipping area is relative to the component's local coordinate system,
     * which means that the position (0, 0) is the component's top left corner. This clip mode
     * allows the component's content to not be clipped on repositioning, but only on resizing.
     *
     * @see #setClip(int, RectF)
     */
    public static final int CLIP_COMPONENT_LOCAL = 2;

    /**
     * Clip mode: the set clipping area is relative to the Scene's global coordinate system.
     * This clip mode forces the component to always be clipped to the specified clip area,
     * regardless of its position.
     *
     * @see #setClip(int, RectF)
     */
    public static final int CLIP_SCREEN_GLOBAL = 3;

    /**
     * Shared by the paints of all opaque components. With SRC the drawn pixels, alpha included,
     * replace the destination instead of blending with it.
     */
    protected static final PorterDuffXfermode SRC_MODE =
            new PorterDuffXfermode(PorterDuff.Mode.SRC);

    /**
     * Scratch matrix shared by all components. Each draw refills it and hands it to canvas.concat
     * before any child draws, so drawing must happen on one thread at a time.
     */
    protected static final Matrix sMatrix3d = new Matrix();

    protected static final Paint sDebugPaint = new Paint();
    protected static final boolean DEBUG_RENDER_BORDERS = false;

    protected int mId = NO_ID;
    protected String mName;

    protected Scene mScene;
    protected Component mParent;
    protected ArrayList<Component> mChildren;
    protected ComponentListeners mComponentListeners;
    protected HashMap<String, Object> mProperties;
    protected float mOrder;

    /**
     * Scratch copy of the children used only while sorting. It is nulled after each use, and its
     * length may exceed the child count.
     */
    protected Component[] mSorted;
    protected boolean mChildSortingEnabled;

    protected boolean mVisible;
    protected float mX;
    protected float mY;
    protected float mZ;

    protected float mWidth;
    protected float mHeight;
    protected RectF mPadding;
    protected RectF mMargin;

    protected Paint mPaint;
    protected Paint mBackgroundPaint;
    protected int mClipMode;
    protected RectF mClip;

    /**
     * Integer.MIN_VALUE until the first draw that gets past the visibility check.
     */
    protected int mDrawnLeft = Integer.MIN_VALUE;
    protected int mDrawnTop = Integer.MIN_VALUE;

    protected float mPivotX;
    protected float mPivotY;
    protected float mScalingX;
    protected float mScalingY;
    protected float mRotationX;
    protected float mRotationY;
    protected float mRotationZ;
    protected Camera mCamera3d;
    protected boolean mCulled;
    protected boolean mCullingEnabled;
    protected Rect mCullingArea;
    /**
     * Starts at 0. setCullingEnabled resets it to 1, so setCullingAreaScaling must be called after
     * enabling culling or its value is lost.
     */
    protected float mCullingAreaScaling;

    protected boolean mHighQuality;
    protected boolean mMirrored;
    protected boolean mPreventLayoutMirroring;

    /**
     * Cached flags kept in step by setScaling and setRotation. Writing the scaling or rotation
     * fields directly leaves them stale, and draw may then take the untransformed path.
     */
    protected boolean mScaled;
    protected boolean mRotated;

    public interface Textual {
        public CharSequence getText();
    }

    public Component(Scene scene) {
        init(scene);
    }

    public Component(Scene scene, int id) {
        setId(id);
        init(scene);
    }

    public Component(Scene scene, String tag) {
        setName(tag);
        init(scene);
    }

    /**
     * Runs from every constructor and calls overridable setters. An override therefore runs before
     * the subclass's own fields are initialized and must not rely on them. The default pivot is
     * the center, and scaling 1 leaves mScaled false.
     */
    private void init(Scene scene) {
        mScene = scene;
        mPadding = new RectF();
        mMargin = new RectF();

        setPaint(new Paint());
        setVisible(true);
        setPivotPoint(CENTER, CENTER);
        setScaling(1.0f, 1.0f);

        // Bitmap filtering is on by default from Honeycomb on; setHighQuality(false) turns it off
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPaint.setFilterBitmap(true);
        }
    }

    public final Scene getScene() {
        return mScene;
    }

    /**
     * Sets an arbitrary user defined name of this component.
     *
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Gets the arbitrary user defined name of this component.
     *
     */
    public final String getName() {
        return mName;
    }

    /**
     * Sets an arbitrary user defined ID of this component.
     * In addition to the name, this enables an ID for fast component lookup.
     *
     * @see #setName(String)
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Gets the arbitrary user defined ID of this component.
     *
     */
    public final int getId() {
        return mId;
    }

    /**
     * Finds the first child (or child's child, etc) with the
     * specified name that was added to this component. Direct children are searched
     * before deeper descendants. If there are several children with
     * the same name, the first found child will be returned.
     *
     * @param name the name to search for
     * @return the component with the specified name, or null if it was not found
     * @see #setName(String)
     */
    public Component findByName(String name) {
        // Searches all direct children first, then each child's whole subtree in turn. A
        // great-grandchild under the first child therefore wins over a grandchild under the
        // second. A null name matches nothing, and unnamed children never match.
        if (name != null) {
            final int nbrChildren = mChildren != null ? mChildren.size() : 0;

            Component result;
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i);
                if (name.equals(result.mName)) return result;
            }
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i).findByName(name);
                if (result != null) return result;
            }

            return null;

        } else return null;
    }

    /**
     * Finds the first child (or child's child, etc) with the
     * specified id that was added to this component. Direct children are searched
     * before deeper descendants. If there are several children with
     * the same id, the first found child will be returned.
     *
     * @param id the child's id to search for
     * @return the component with the specified id, or null if it was not found
     * @see #setId(int)
     */
    public Component findById(int id) {
        // Same search order as findByName. NO_ID is never searched for, so components without an
        // id never match.
        if (id != NO_ID) {
            final int nbrChildren = mChildren != null ? mChildren.size() : 0;

            Component result;
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i);
                if (id == result.mId) return result;
            }
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i).findById(id);
                if (result != null) return result;
            }

            return null;

        } else return null;
    }

    /**
     * Adds a user defined property to this component.
     *
     * @param property the property identifier
     * @param value the property value
     */
    public void setProperty(String property, Object value) {
        if (mProperties == null) mProperties = new HashMap<String, Object>();
        mProperties.put(property, value);
    }

    /**
     * Gets the value of a user defined property of this component.
     *
     * @param property the property identifier
     * @return the property value, or null if there is no such set property
     */
    public Object getProperty(String property) {
        return getProperty(property, null);
    }

    /**
     * Gets the value of a user defined property of this component.
     *
     * @param property the property identifier
     * @param defaultValue the value to return if the property is not set
     * @return the property value, or the default value if there is no such set property
     */
    public Object getProperty(String property, Object defaultValue) {
        // containsKey separates a stored null from an absent property, so a stored null is
        // returned instead of the default.
        return mProperties != null && mProperties.containsKey(property) ?
                mProperties.get(property) : defaultValue;
    }

    /**
     * Removes a user defined property from this component.
     *
     * @param property the property identifier
     * @return the property value, or null if there is no such set property
     */
    public Object removeProperty(String property) {
        return removeProperty(property, null);
    }

    /**
     * Removes a user defined property from this component.
     *
     * @param property the property identifier
     * @param defaultValue the value to return if the property is not set
     * @return the property value, or the default value if there is no such set property
     */
    public Object removeProperty(String property, Object defaultValue) {
        // Likewise, a stored null is removed and returned as null rather than the default.
        return mProperties != null && mProperties.containsKey(property) ?
                mProperties.remove(property) : defaultValue;
    }

    /**
     * Sets the order for this component, relative its siblings.
     * When the parent has sorting enabled, children with a higher order are drawn later.
     *
     * @param order the order relative the siblings
     */
    public final void setOrder(float order) {
        mOrder = order;
    }

    public final float getOrder() {
        return mOrder;
    }

    /**
     * Sets if this component's children should be sorted using {@link #setOrder(float)}.
     * If the children are already sorted, this option can be disabled for performance reasons.
     * By default, children ordering is disabled.
     *
     * @param enable indicates if the child components' order should be used
     */
    public void setSortingEnabled(boolean enable) {
        // Sorting reruns on every draw, so order changes apply on the next frame without further
        // calls.
        mChildSortingEnabled = enable;
    }

    /**
     * Sets whether this component can skip drawing itself and its children if it is
     * completely outside the view. Also resets the culling area scaling to 1.
     * <p>
     * If a component is culled, all its children are marked as culled as well.
     *
     * @param enable indicates if this component should be culled
     */
    public void setCullingEnabled(boolean enable) {
        mCullingEnabled = enable;
        mCullingAreaScaling = 1;
    }

    /**
     * Sets the rectangular area where this component should be visible, anything outside of this
     * area is culled. The culling rectangle is relative the canvas.
     * <p>
     * The specified area will override the default area which is the specified canvas for the
     * {@link #draw(Canvas, float, float, Camera)} call.
     * <p>
     * Culling must be enabled in order for this value to take effect.
     *
     * @param x the left coordinate of the area
     * @param y the top coordinate of the area
     * @param width the width of the area
     * @param height the height of the area
     * @see #setCullingEnabled(boolean)
     */
    public void setCullingArea(int x, int y, int width, int height) {
        if (mCullingArea == null) {
            mCullingArea = new Rect();
        }
        // Stored as edges in canvas coordinates: x 10 and width 100 give left 10 and right 110.
        mCullingArea.set(x, y, x + width, y + height);
    }

    /**
     * Sets the scaling of the specified culling area.
     * This will cause this component to be culled whenever it is outside of the area multiplied by
     * the specified scale.
     * A value of 1 will cause this component to be culled whenever it cannot be visible on screen.
     *
     * @param scale the scaling of the area
     */
    public void setCullingAreaScaling(float scale) {
        mCullingAreaScaling = scale;
    }

    /**
     * Gets whether this component is culled using the provide canvas to {@link #draw(Canvas, float,
     * float, Camera)} whenever it was called.
     * @return culled state
     */
    public boolean isCulled() {
        return mCulled;
    }

    /**
     * The own listener fires before the children change. Children are updated whether or not they
     * have culling enabled; a child already in the new state is skipped together with its subtree.
     */
    protected void cullingChanged (boolean culled) {
        mCulled = culled;
        if (mComponentListeners != null) mComponentListeners.onCullingChanged(this, culled);

        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            Component c = mChildren.get(i);
            if (culled != c.mCulled) c.cullingChanged(culled);
        }
    }

    /**
     * Sets this component's position X and Y coordinates.
     *
     * @param x new X coordinate of this component
     * @param y new Y coordinate of this component
     */
    public void setPosition(float x, float y) {
        mX = x;
        mY = y;
    }

    /**
     * Sets this component's X and Y coordinates so that an arbitrary point of the component's
     * dimensions will be located at the specified position.
     * E.g. setPosition(x, y, 0.5f, 0.5f) will position the component such that its center will be
     * at {@code (x, y)} on the parent component.
     * @param x the component X coordinate
     * @param y the component Y coordinate
     * @param pointX the 0-1 relative X coordinate on which the position will be set
     * @param pointY the 0-1 relative Y coordinate on which the position will be set
     */
    public void setPosition(float x, float y, float pointX, float pointY) {
        // Puts the given relative point at (x, y) while mX keeps pointing at the pivot. Example:
        // width 100 including paddings, pivot 0.5, pointX 0 and x 20 give mX = 20 - (0 - 0.5) *
        // 100 = 70, so the left edge lands at 20.
        mX = x - (pointX - mPivotX) * getWidth();
        mY = y - (pointY - mPivotY) * getHeight();
    }

    /**
     * Moves this component with the specified distance.
     *
     * @param dx horizontal moving distance of this component
     * @param dy vertical moving distance of this component
     */
    public void move(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    /**
     * Sets this component's position Z coordinate.
     *
     * @param z new Z coordinate of this component
     */
    public void setPositionZ(float z) {
        mZ = z;
    }

    /**
     * Moves this component with the specified Z distance.
     *
     * @param dz the moving distance along the Z axis
     */
    public void moveZ(float dz) {
        mZ += dz;
    }

    public void moveChildren(float dx, float dy) {
        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            mChildren.get(i).move(dx, dy);
        }
    }

    public void moveChildrenZ(float dz) {
        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            mChildren.get(i).moveZ(dz);
        }
    }

    /**
     * Sets the dimensions of this component.
     * These dimensions are defined as the size of this component, without taking paddings or
     * margins into account.
     * .
     * @param width the new width
     * @param height the new height
     */
    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Sets this component's size to the bounds of its descendants, without taking paddings
     * and margins into account.
     * This can be used to make this component always wrap any children at a certain time in the
     * draw cycle.
     *
     * @see #measureBounds()
     */
    public void setSizeToDescendants() {
        // Only visible children and their visible descendants are measured; this component's own
        // size is left out.
        RectF bounds = measureBounds(false, true);
        setSize(bounds.width(), bounds.height());
    }

    /**
     * Sets the size of this component to the parent's size including its paddings,
     * and optionally copies the parent's margins and paddings.
     * Has no effect if there is no parent set.
     *
     * @param copyMargins true if the margins and paddings should change as well
     * @see #setSizeTo(Component, boolean)
     */
    public void setSizeToParent(boolean copyMargins) {
        Component parent = getParent();
        if (parent != null) {
            setSizeTo(parent, copyMargins);
        }
    }

    /**
     * Sets the size of this component to the specified component's size including its paddings,
     * and optionally copies the specified component's margins and paddings.
     *
     * @param fromComponent the component to use to set this component's size
     * @param includeMargins true if the margins and paddings should be set to match as well
     */
    public void setSizeTo(Component fromComponent, boolean includeMargins) {
        setSize(fromComponent.getWidth(), fromComponent.getHeight());
        if (includeMargins) {
            // The margin and padding values are copied into this component's own rectangles, so
            // later changes to fromComponent do not follow.
            setMargin(fromComponent.getMargin());
            setPadding(fromComponent.getPadding());
        }
    }

    /**
     * Adds a child to this component.
     * The added child will inherit certain aspects of this component, such
     * as clipping strategy, scaling, translation, etc.
     * This method will invoke {@link #onAddedTo(Component)} on the child.
     *
     * @param child the child to add
     * @see #removeChild(Component)
     */
    public void addChild(Component child) {
        // The child is not taken out of a previous parent's list, and adding it twice lists it
        // twice. childAdded only repoints its parent to this component.
        if (mChildren == null) mChildren = new ArrayList<Component>();
        mChildren.add(child);
        childAdded(child);
    }

    /**
     * Adds a child as first in the list of children. Meain beeing drawn first and
     * thus lowest in order.
     *
     * @param child the child to be added as first
     */
    public void addChildFirst(Component child) {
        addChildAt(0, child);
    }

    /**
     * Adds a child before another child in the list of children. If the locator is not found or
     * is null, the child will be added first in the list.
     *
     * @param locator the child will be added before this component
     * @param child the child to add
     * @return True if the locator was found, otherwise false
     */
    public boolean addChildBefore(Component locator, Component child) {
        // indexOf compares with equals, which Component does not override, so it matches by
        // identity. A null locator is normally not found and falls through to the front.
        if (mChildren != null) {
            int index = mChildren.indexOf(locator);
            if (index != -1) {
                addChildAt(index, child);
                return true;
            }
        }

        addChildAt(0, child);
        return false;
    }

    /**
     * Adds a child after another child in the list of children. If the locator is not found or
     * is null, the child will be added to the back of the list.
     *
     * @param locator the child will be added after this component
     * @param child the child to add
     * @return True if the locator was found, otherwise false
     */
    public boolean addChildAfter(Component locator, Component child) {
        if (mChildren != null) {
            int index = mChildren.indexOf(locator);
            if (index != -1) {
                addChildAt(index + 1, child);
                return true;
            }
        }

        addChild(child);
        return false;
    }

    /**
     * Adds a child to this component at the specified position.
     * The added child will inherit certain aspects of this component, such
     * as clipping strategy, scaling, translation, etc.
     * This method will invoke {@link #onAddedTo(Component)} on the added child.
     *
     * @param child the child to add
     * @param index the index of the position to add the child
     * @see #removeChild(Component)
     */
    public void addChildAt(int index, Component child) {
        if (mChildren == null) mChildren = new ArrayList<Component>();
        // The index must be between 0 and the child count. ArrayList throws
        // IndexOutOfBoundsException otherwise, before childAdded runs.
        mChildren.add(index, child);
        childAdded(child);
    }

    /**
     * Removes a child at the specified position.
     * This method will invoke {@link #onRemovedFrom(Component)} on the removed child.
     *
     * @return the removed child, or null if no child was found at the given position
     * @see #addChild(Component)
     */
    public Component removeChildAt(int index) {
        if (mChildren != null) {
            // mParent is cleared before onRemovedFrom, so the callback already sees the child
            // detached.
            Component result = mChildren.remove(index);
            if (result != null) {
                childRemoved(result);
                return result;
            } else return null;
        } else return null;
    }

    /**
     * Removes a child from this component.
     *
     * @param child the child to remove
     * @return the removed child, or null if the specified child is not a child of this component
     * @see #addChild(Component)
     */
    public Component removeChild(Component child) {
        // Removes only the first occurrence.
        if (mChildren == null || !mChildren.remove(child)) return null;
        childRemoved(child);
        return child;
    }

    /**
     * Replaces a child in this component with another component.
     * If the locator is not found, the replacing component is added last.
     *
     * @return true if the locator was found and replaced, otherwise false
     */
    public boolean replaceChild(Component locator, Component replace) {
        if (mChildren != null) {
            int index = mChildren.indexOf(locator);
            if (index != -1) {
                // The replacement takes the locator's slot; removal callbacks run before addition
                // callbacks.
                mChildren.set(index, replace);
                childRemoved(locator);
                childAdded(replace);
                return true;
            }
        }
        addChild(replace);
        return false;
    }

    /**
     * Removes all direct children components from this component.
     * This method will invoke {@link #onRemovedFrom(Component)} on all
     * the removed children.
     *
     * @see #addChild(Component)
     */
    public void clear() {
        if (mChildren != null) {
            // Removes from the end, so each removal leaves the remaining indices unchanged and
            // needs no shifting.
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                Component child = mChildren.remove(i);
                childRemoved(child);
            }
        }
    }

    /**
     * Removes all descendants from this component.
     * This method will invoke {@link #onRemovedFrom(Component)} on all
     * the removed children.
     *
     * @see #addChild(Component)
     */
    public void clearAllDescendants() {
        if (mChildren != null) {
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                Component child = mChildren.remove(i);
                childRemoved(child);
                // Each child is detached and notified before its own subtree is emptied.
                child.clearAllDescendants(); // Recursively empty the children
            }
        }
    }

    /**
     * Gets the child at the given position.
     *
     * @param index the position of the child to get
     * @return the child component at the given position
     */
    public Component getChild(int index) {
        if (mChildren != null) return mChildren.get(index);
        else throw new IndexOutOfBoundsException("Component has no children.");
    }

    protected void childAdded (Component child) {
        // The parent is set before onAddedTo so the callback can use getParent. Listeners are
        // notified last, and only this component's listeners, not the child's.
        child.mParent = this;
        child.onAddedTo(this);
        if (mComponentListeners != null) mComponentListeners.onChildAdded(child, this);
    }

    protected void childRemoved (Component child) {
        child.mParent = null;
        child.onRemovedFrom(this);
        if (mComponentListeners != null) mComponentListeners.onChildRemoved(child, this);
    }

    /**
     * Gets the number of direct children of this component.
     *
     * @return the number of direct children
     */
    public int getNbrChildren() {
        return mChildren != null ? mChildren.size() : 0;
    }

    /**
     * Gets the parent of this component.
     *
     * @return the parent, or null if not set
     */
    public final Component getParent() {
        return mParent;
    }

    /**
     * Checks if this component is an ancestor (parent, parent's parent, etc) of the specified
     * component.
     *
     * @param descendant the component to check if it is a descendant of this component
     * @return true if this component is an ancestor of the specified component
     */
    public boolean isAncestorOf (Component descendant) {
        return descendant.isDescendantOf(this);
    }

    /**
     * Checks if this component is a descendant of the specified component.
     *
     * @param ancestor the component to check if it is an ancestor of this component
     * @return true if this component is a descendant of the specified component
     */
    public boolean isDescendantOf (Component ancestor) {
        // Starts from the parent, so a component is never its own descendant, and a null ancestor
        // never matches.
        Component c = mParent;
        while (c != null) {
            if (c == ancestor) return true;
            c = c.mParent;
        }
        return false;
    }

    /**
     * Returns the children list sorted such that a component with a higher order is positioned
     * later in the list.
     *
     * @return the list of children sorter using the order
     */
    public List<Component> getChildrenSorted() {
        // Returns a new list in draw order, with equal orders kept in insertion order. The scratch
        // array is nulled afterwards. A component that never had children gives an empty list.
        if (mChildren == null) return new ArrayList<Component>();
        sortChildren();
        final Component[] sorted = mSorted;
        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        final List<Component> result = new ArrayList<Component>(nbrChildren);
        for (int i = 0; i < nbrChildren; i++) result.add(sorted[i]);
        Arrays.fill(mSorted, null);
        return result;
    }

    /**
     * Sets whether this component and its children should be drawn.
     *
     * @param visible true if this component should be drawn
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Returns whether this component and its children should be drawn.
     *
     * @return true if this component and its children should be drawn
     */
    public final boolean isVisible() {
        return mVisible;
    }

    /**
     * Checks if this component is visible, by verifying that this and all
     * its parents are visible.
     *
     * @return true if this component and its parents are visible, otherwise false
     * @see #isVisible()
     * @see #setVisible(boolean)
     */
    public final boolean checkIfVisible() {
        // Walks every ancestor, so its cost grows with depth; isVisible checks only this
        // component.
        if (!mVisible) return false;
        Component c = mParent;
        while (c != null) {
            if (!c.mVisible) return false;
            c = c.mParent;
        }
        return true;
    }

    /**
     * Sets the opacity of this component.
     *
     * @param opacity the opacity of the component, from 0 (fully transparent) to 1 (fully opaque)
     */
    public void setAlphaf(float opacity) {
        // Rounded to the nearest step: 0.5 gives 128, and getAlphaf then returns about 0.502, so
        // values do not round-trip exactly. Values outside 0 to 1 are passed on unclamped.
        mPaint.setAlpha(Math.round(opacity * 255));
    }

    /**
     * Gets the opacity of this component.
     *
     * @return the opacity of the component, from 0 (fully transparent) to 1 (fully opaque)
     */
    public float getAlphaf() {
        return mPaint.getAlpha() * 0.003921569f; // 1/255
    }

    /**
     * Sets the alpha of this component.
     *
     * @param alpha the opacity of the component, from 0 (fully invisible) to 255 (fully opaque)
     */
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    /**
     * Gets the alpha of this component.
     *
     * @return the opacity of the component, from 0 (fully invisible) to 255 (fully opaque)
     */
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    /**
     * Sets the background color of this component, causing a rectangle covering the entire
     * component to be drawn behind any content drawn in onDraw().
     * A color of 0 removes the background.
     *
     * @param backgroundColor color -- use Color class to specify a color.
     */
    public void setBackgroundColor(int backgroundColor) {
        // Only the value 0 removes the background. Another fully transparent value such as
        // 0x00FFFFFF keeps a paint.
        if (backgroundColor == 0) {
            mBackgroundPaint = null;
        } else {
            if (mBackgroundPaint == null) mBackgroundPaint = new Paint();
            mBackgroundPaint.setColor(backgroundColor);
        }
    }

    /**
     * Gets the current horizontal position of this component's pivot point, relative its parent.
     * The pivot point is determined by the value of {@link #getPivotPointX()}, which, by default,
     * is in the center of this component.
     *
     * @return the current horizontal position
     */
    public float getX() {
        return mX;
    }

    /**
     * Gets the current vertical position of this component's pivot point, relative its parent.
     * The pivot point is determined by the value of {@link #getPivotPointY()}, which, by default,
     * is in the center of this component.
     *
     * @return the current vertical position
     */
    public float getY() {
        return mY;
    }

    /**
     * Gets the current depth of this component, using this component's local Z coordinate.
     *
     * @return the current Z position
     */
    public float getZ() {
        return mZ;
    }

    /**
     * Gets the horizontal position of the specified point of this component, given the
     * pivot point and including paddings, but without taking scaling or margins into account.
     *
     * @return the horizontal position
     * @see #getPivotPointX()
     * @see #setPivotPoint(float, float)
     */
    public float getX(float percentX) {
        // Measured across the width including paddings. Example: mX 100, width 60, pivot 0.5 and
        // percentX 1 give 100 + 0.5 * 60 = 130.
        return mX + (percentX - mPivotX) * getWidth();
    }

    /**
     * Gets the vertical position of the specified point of this component, given the
     * pivot point and including paddings, but without taking scaling or margins into account.
     *
     * @return the vertical position
     * @see #getPivotPointY()
     * @see #setPivotPoint(float, float)
     */
    public float getY(float percentY) {
        return mY + (percentY - mPivotY) * getHeight();
    }

    /**
     * Gets the horizontal position of the specified point of this component, measured between
     * the specified edges.
     *
     * @param percentX horizontal position in percentage between the edges,
     *                 from {@code LEFT} to {@code RIGHT}
     * @param edge horizontal side to point to, either {@code EDGE_OUTER} (outer edge),
     *             {@code EDGE_INNER} (inside paddings and margins) or {@code EDGE_OWN}
     *             (the component's own edge)
     * @return the horizontal position, in pixels
     */
    public float getX(float percentX, int edge) {
        // Starts from the outer left edge. Any edge value other than EDGE_INNER or EDGE_OWN is
        // treated as EDGE_OUTER. Example: mX 100, pivot 0.5, mWidth 80, paddings 10 and margins 5
        // on both sides give an outer left of 50, an own edge from 60 to 140 and an inner edge
        // from 65 to 135.
        float x = mX - mPivotX * getWidth();
        if (edge == EDGE_INNER) x += mPadding.left + mMargin.left + getWidth(EDGE_INNER) * percentX;
        else if (edge == EDGE_OWN) x += mPadding.left + getWidth(EDGE_OWN) * percentX;
        else x = getX(percentX); // EDGE_OUTER
        return x;
    }

    /**
     * Gets the vertical position of the specified point of this component, measured between
     * the specified edges.
     *
     * @param percentY vertical position in percentage between the edges,
     *                 from {@code TOP} to {@code BOTTOM}
     * @param edge vertical side to point to, either {@code EDGE_OUTER} (outer edge),
     *             {@code EDGE_INNER} (inside paddings and margins) or {@code EDGE_OWN}
     *             (the component's own edge)
     * @return the vertical position, in pixels
     */
    public float getY(float percentY, int edge) {
        float y = mY - mPivotY * getHeight();
        if (edge == EDGE_INNER) y += mPadding.top + mMargin.top + getHeight(EDGE_INNER) * percentY;
        else if (edge == EDGE_OWN) y += mPadding.top + getHeight(EDGE_OWN) * percentY;
        else y = getY(percentY); // EDGE_OUTER
        return y;
    }

    /**
     * Gets the absolute local origin of this component horizontally, meaning the horizontal
     * position relative the scene origin.
     * The absolute origin is the horizontal sum of all ancestor components of this component,
     * without taking paddings and margins into account.
     * Use this to get a component's horizontal placement in the screen.
     *
     * @see #getOriginY()
     * @return the parent absolute (screen) x position of this component's x origin
     */
    public float getOriginX() {
        // Sums only the ancestors' positions, which are pivot points. Ancestor paddings, scaling
        // and rotation are not applied, matching the parentX accumulation used while drawing.
        float pX = 0;
        Component parent = mParent;
        while (parent != null) {
            pX += parent.mX;
            parent = parent.mParent;
        }
        return pX;
    }

    /**
     * Gets the absolute local origin of this component vertically, meaning the vertical
     * position relative the scene origin.
     * The absolute origin is the vertical sum of all ancestor components of this component,
     * without taking paddings and margins into account.
     * Use this to get a component's vertical placement in the screen.
     *
     * @see #getOriginX()
     * @return the parent absolute (screen) y position of this component's y origin
     */
    public float getOriginY() {
        float pY = 0;
        Component parent = mParent;
        while (parent != null) {
            pY += parent.mY;
            parent = parent.mParent;
        }
        return pY;
    }

    /**
     * Gets the width of this component between the specified edges, without scaling.
     *
     * @param edge horizontal side to measure between: {@code EDGE_OUTER}, {@code EDGE_INNER}
     *             or {@code EDGE_OWN}
     * @return the width, in pixels
     */
    public float getWidth(int edge) {
        // Margins lie inside mWidth, so the inner width subtracts them. Paddings lie outside it
        // and are added only for the outer width.
        if (edge == EDGE_INNER) return mWidth - mMargin.left - mMargin.right;
        else if (edge == EDGE_OWN) return mWidth;
        else return getWidth(); // EDGE_OUTER
    }

    /**
     * Gets the height of this component between the specified edges, without scaling.
     *
     * @param edge vertical side to measure between: {@code EDGE_OUTER}, {@code EDGE_INNER}
     *             or {@code EDGE_OWN}
     * @return the height, in pixels
     */
    public float getHeight(int edge) {
        if (edge == EDGE_INNER) return mHeight - mMargin.top - mMargin.bottom;
        else if (edge == EDGE_OWN) return mHeight;
        else return getHeight(); // EDGE_OUTER
    }

    /**
     * Measures the dimensions of this this component and its visible children,
     * relative this component's position, without taking margins into account.
     *
     * @return a rectangular area that can wrap this component and its children
     * @see #measureBounds(RectF)
     */
    public RectF measureBounds() {
        return measureBounds(null);
    }

    /**
     * Measures the dimensions of this this component and its visible children,
     * relative this component's position, without taking margins into account.
     *
     * @param destination (optional) the RectF to use and which also will be returned,
     *                    a new will be allocated if null
     * @return a rectangular area that can wrap this component and its children
     */
    public RectF measureBounds(RectF destination) {
        return measureBounds(true, true, destination, -mX, -mY);
    }

    /**
     * Measures the dimensions of this this component and optionally its visible children,
     * relative this component's position, without taking margins into account.
     *
     * @param self true to include the dimensions of this component
     * @param children true to include the dimensions of this component's children, if any
     * @return a rectangular area that can wrap this component and optionally its children
     * @see #measureBounds(boolean, boolean, RectF)
     */
    public RectF measureBounds(boolean self, boolean children) {
        return measureBounds(self, children, null, -mX, -mY);
    }

    /**
     * Measures the dimensions of this this component and optionally its visible children,
     * relative this component's position, without taking margins into account.
     *
     * @param self true to include the dimensions of this component
     * @param children true to include the dimensions of this component's children, if any
     * @param destination (optional) the RectF to use and returned, a new will be allocated if null
     * @return a rectangular area that can wrap this component and optionally its children
     */
    public RectF measureBounds(boolean self, boolean children, RectF destination) {
        return measureBounds(self, children, destination, -mX, -mY);
    }

    /**
     * x and y map this component's parent coordinates into the result space. The public overloads
     * pass -mX and -mY, so results are relative to this component's pivot position. Scaling,
     * rotation, clipping and margins are ignored, and invisible children are skipped with their
     * subtrees. The own rectangle includes paddings: width 100 with pivot 0.5 gives left -50 and
     * right 50.
     */
    protected RectF measureBounds(boolean self, boolean children, RectF destination, float x, float y) {
        if (destination == null) destination = new RectF();
        float x0;
        float y0;
        float x1;
        float y1;
        if (self) {
            x0 = x + getX(LEFT);
            y0 = y + getY(TOP);
            x1 = x + getX(RIGHT);
            y1 = y + getY(BOTTOM);
        } else {
            // Extreme start values, so the first child replaces them. If self is false and no
            // child is visible, the result stays inverted, with left greater than right.
            x0 = Float.MAX_VALUE;
            y0 = Float.MAX_VALUE;
            x1 = -Float.MAX_VALUE;
            y1 = -Float.MAX_VALUE;
        }

        if (children) {
            // Child positions are relative to this component's pivot, so their offset adds this
            // component's position.
            x += mX;
            y += mY;
            final int nbrChildren = mChildren != null ? mChildren.size() : 0;
            float left;
            float top;
            float right;
            float bottom;
            for (int i = 0; i < nbrChildren; i++) {
                Component child = mChildren.get(i);
                if (!child.mVisible) continue; // Invisible children cannot affect the view

                if (child.getNbrChildren() != 0) {
                    // The recursion writes the child's union into destination, which is read
                    // straight back. The running bounds live in locals, so reusing destination as
                    // scratch does not disturb them.
                    child.measureBounds(true, true, destination, x, y);
                    left = destination.left;
                    top = destination.top;
                    right = destination.right;
                    bottom = destination.bottom;
                } else {
                    left = x + child.getX(LEFT);
                    top = y + child.getY(TOP);
                    right = x + child.getX(RIGHT);
                    bottom = y + child.getY(BOTTOM);
                }

                if (left < x0) x0 = left;
                if (top < y0) y0 = top;
                if (right > x1) x1 = right;
                if (bottom > y1) y1 = bottom;
            }
        }
        destination.set(x0, y0, x1, y1);
        return destination;
    }

    /**
     * Gets the horizontal position where this component was drawn during the last draw cycle
     * (x value with left padding included).
     *
     * @return the horizontal position in pixels of the left edge of this component including padding
     */
    public final int getDrawnLeft() {
        return mDrawnLeft;
    }

    /**
     * Gets the vertical position where this component was drawn during the last draw cycle
     * (y value with top padding included).
     *
     * @return the vertical position in pixels of the top edge of this component including padding
     */
    public final int getDrawnTop() {
        return mDrawnTop;
    }

    /**
     * Gets the horizontal position of this component's pivot point.
     *
     * @return the horizontal pivot point, 0 = left, 1 = right, etc
     */
    public final float getPivotPointX() {
        return mPivotX;
    }

    /**
     * Gets the vertical position of this component's pivot point.
     *
     * @return the vertical pivot point, 0 = top, 1 = bottom, etc
     */
    public final float getPivotPointY() {
        return mPivotY;
    }


    /**
     * Sets the vertical and horizontal position of this component's pivot point (in percent of size)
     * which will affect how the component will be scaled and rotated.
     * The default pivot point is in the center ({@code 0.5f, 0.5f}).
     *
     * @param x horizontal position of pivot point (0 = left, 1 = right, etc)
     * @param y vertical position of pivot point (0 = top, 1 = bottom, etc)
     */
    public void setPivotPoint(float x, float y) {
        mPivotX = x;
        mPivotY = y;
    }

    /**
     * Sets the value of how much this component should be scaled. The scaling takes the current
     * pivot point in consideration. Scaling 1.0f means that
     * the component will be drawn in the same size as it measures. Scaling 0.5f means that the
     * component will be drawn in half its measured size, and 2f means that it will be 200% of it's
     * real size.
     *
     * @param scale represents a percent value of it's measured size, 0.5 = 50%, etc
     */
    public void setScaling(float scale) {
        setScaling(scale, scale);
    }

    /**
     * Sets the value of how much this component should be scaled horizontally and vertically.
     * The scaling takes the current pivot point in consideration.
     * Scaling 1.0f means that the component will be drawn in the same size as it measures. Scaling
     * 0.5f means that the component will be drawn in half its measured size, and 2f means that it
     * will be 200% of it's real size.
     * <p>
     * Negative values will cause the drawn component to be mirrored.
     *
     * @param x represents a percent value of it's measured size, 0.5 = 50%, etc
     * @param y represents a percent value of it's measured size, 0.5 = 50%, etc
     */
    public void setScaling(float x, float y) {
        mScalingX = x;
        mScalingY = y;
        // Exact comparison: any value other than exactly 1 on either axis routes drawing through a
        // matrix.
        mScaled = x != 1 || y != 1;
    }

    /**
     * Sets the size which this view should be drawn in. This is achieved by settings the scaling
     * in percent of the width and height (including paddings) of this component. This value is not
     * stored; if the component changes size or the values set here will be overwritten if
     * setScaling(scale) or setScaling(scaleX, scaleY) is invoked.
     *
     * @param width is the actual width in pixels that this component should be drawn in.
     * @param height is the actual width in pixels that this component should be drawn in.
     */
    public void setScalingToSize(float width, float height) {
        setScaling(1.0f, 1.0f);
        // Divides by the size including paddings: a width of 200 and a target of 100 give scaling
        // 0.5. A zero size gives an infinite or NaN scaling.
        setScaling(width / getWidth(), height / getHeight());
    }

    /**
     * Gets the component's horizontal scaling. This is the scaling in respect to its real size,
     * so scaling is 1.0 unless manually set using setScaling().
     *
     * @return the current horizontal scaling, 0.5f = 50%, etc
     */
    public final float getScalingX() {
        return mScalingX;
    }

    /**
     * Gets the component's vertical scaling. This is the scaling in respect to its real size,
     * so scaling is 1.0 unless manually set using setScaling().
     *
     * @return the current vertical scaling, 0.5f = 50%, etc
     */
    public final float getScalingY() {
        return mScalingY;
    }

    /**
     * Sets the Z-axis rotation of this component, with the current pivot point in consideration.
     * Any X-axis and Y-axis rotation is reset.
     *
     * @param degrees the rotation angle around the Z-axis
     */
    public void setRotation(float degrees) {
        mRotationX = 0;
        mRotationY = 0;
        mRotationZ = degrees;
        mRotated = degrees != 0;
    }

    /**
     * Defines a 2D and 3D rotation of this component, with the current pivot point in consideration.
     *
     * @param pitch the rotation degrees around the X-axis
     * @param yaw the rotation degrees around the Y-axis
     * @param roll the rotation degrees around the Z-axis
     */
    public void setRotation(float pitch, float yaw, float roll) {
        mRotationX = pitch;
        mRotationY = yaw;
        mRotationZ = roll;
        // Without a camera only roll is drawn.
        mRotated = roll != 0 || yaw != 0 || pitch != 0;
    }

    public final float getRotationX() {
        return mRotationX;
    }

    public final float getRotationY() {
        return mRotationY;
    }

    public final float getRotationZ() {
        return mRotationZ;
    }

    /**
     * Sets the padding of this component, so that the component's paddings [leftPadding, topPadding,
     * rightPadding, bottomPadding] = [padding, padding, padding, padding].
     * <p>
     * The padding of this component will be included in the {@link #getWidth()} and
     * {@link #getHeight()} methods.
     *
     * @param padding represents all the paddings of this component: [left, top, right, bottom]
     */
    public void setPadding(float padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Sets the padding of this component, according to the Rect parameter values,
     * so that [leftPadding, topPadding, rightPadding, bottomPadding] = [rectLeft, rectTop,
     * rectRight, rectBottom]
     * <p>
     * This method will have the exact same effect as the other setPadding(float, float, float,
     * float), except that it accepts a Rect instead for storing padding values.
     *
     * @see #setPadding(float padding)
     *
     * @param rect represents the four paddings of this component: [left, top, right, bottom]
     */
    public void setPadding(Rect rect) {
        mPadding.set(rect);
    }

    /**
     * Sets the padding of this component, according to the RectF parameter values,
     * so that [leftPadding, topPadding, rightPadding, bottomPadding] = [rectLeft, rectTop,
     * rectRight, rectBottom]
     * <p>
     * This method will have the exact same effect as the other setPadding(float, float, float,
     * float), except that it accepts a RectF instead for storing padding values.
     *
     * @see #setPadding(float padding)
     *
     * @param rect represents the four paddings of this component: [left, top, right, bottom]
     */
    public void setPadding(RectF rect) {
        mPadding.set(rect);
    }

    /**
     * Sets the padding of this component, so that [leftPadding, topPadding, rightPadding,
     * bottomPadding] = [left, top, right, bottom]
     * <p>
     * The padding of this component will be included in the {@link #getWidth()} and
     * {@link #getHeight()} methods.
     *
     * @see #setPadding(float padding)
     *
     * @param left is the left padding in pixels
     * @param top is the top padding in pixels
     * @param right is the right padding in pixels
     * @param bottom is the bottom padding in pixels
     */
    public void setPadding(float left, float top, float right, float bottom) {
        mPadding.set(left, top, right, bottom);
    }

    /**
     * Gets the horizontal and vertical padding for this component.
     *
     * @return the padding, as a RectF in reusable instance with [leftPadding, topPadding, rightPadding, bottomPadding]
     */
    public final RectF getPadding() {
        // The live instance: changing it changes the padding without any setter.
        return mPadding;
    }

    /**
     * Sets the margin of this component.
     * This margin is not included in the component's dimensions, and should
     * be used as spacing between components--between the parent's paddings and
     * the child's margins, a gap will therefore manifest.
     *
     * @param margin represents the margin for every edge of the component, in the order
     *               {@code [left, top, right, bottom]}.
     */
    public void setMargin(float margin) {
        setMargin(margin, margin, margin, margin);
    }

    /**
     * Sets the margin of this component, according to the Rect parameter values,
     * so that [leftMargin, topMargin, rightMargin, bottomMargin] = [rectLeft, rectTop,
     * rectRight, rectBottom]
     * <p>
     * This method will have the exact same effect as the other setMargin(...), except that it
     * accepts a Rect instead for storing margin values.
     *
     * @see #setMargin(float margin)
     * @see #setMargin(RectF)
     * @see #setMargin(float, float, float, float)
     *
     * @param margin represents the four margins: {@code [left, top, right, bottom]}.
     */
    public void setMargin(Rect margin) {
        mMargin.set(margin);
    }

    /**
     * Sets the margin of this component, according to the RectF parameter values,
     * so that [leftMargin, topMargin, rightMargin, bottomMargin] = [rectLeft, rectTop,
     * rectRight, rectBottom]
     * <p>
     * This method will have the exact same effect as the other setMargin(...), except that it
     * accepts a RectF instead for storing margin values.
     *
     * @see #setMargin(float margin)
     * @see #setMargin(Rect)
     * @see #setMargin(float, float, float, float)
     *
     * @param margin represents the four margins: {@code [left, top, right, bottom]}.
     */
    public void setMargin(RectF margin) {
        mMargin.set(margin);
    }

    /**
     * Sets the margin of this component, so that
     * {@code [leftMargin, topMargin, rightMargin, bottomMargin] = [left, top, right, bottom]}.
     * <p>
     * Note: This value is not included in the {@link #getWidth()} and {@link #getHeight()}
     * methods.
     *
     * @see #setMargin(float margin)
     * @see #setMargin(Rect)
     * @see #setMargin(RectF)
     *
     * @param left is the left margin in pixels
     * @param top is the top margin in pixels
     * @param right is the right margin in pixels
     * @param bottom is the bottom margin in pixels
     */
    public void setMargin(float left, float top, float right, float bottom) {
        mMargin.set(left, top, right, bottom);
    }

    /**
     * Gets the horizontal and vertical margin for this component.
     *
     * @return the margin, as a RectF in reusable instance with {@code [leftMargin, topMargin,
     *         rightMargin, bottomMargin]}
     */
    public final RectF getMargin() {
        // The live instance: changing it changes the margin without any setter.
        return mMargin;
    }

    /**
     * Sets the Paint used when the component is drawn.
     *
     * @param paint the Paint for this component to use
     * @see #getPaint()
     */
    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    /**
     * Gets the Paint used when the component is drawn.
     *
     * @return the paint for this component
     * @see #setPaint(Paint)
     */
    public final Paint getPaint() {
        return mPaint;
    }

    /**
     * Defines how and where this component's content should be clipped.
     * Setting clip to null will result in clipping not being applied.
     *
     * @param mode the clip mode, any of {@link #CLIP_AUTO}, {@link #CLIP_COMPONENT_LOCAL},
     *             {@link #CLIP_SCREEN_GLOBAL} or {@link #CLIP_NONE}.
     * @param clip the clipping area to use
     * @see #setClip(int, float, float, float, float)
     * @see #setAutoClipping()
     * @see #setNoClipping()
     */
    public void setClip(int mode, Rect clip) {
        if (clip != null) setClip(mode, clip.left, clip.top, clip.right, clip.bottom);
        else setNoClipping();
    }

    /**
     * Defines how and where this component's content should be clipped.
     * Setting clip to null will result in clipping not being applied.
     *
     * @param mode the clip mode, any of {@link #CLIP_AUTO}, {@link #CLIP_COMPONENT_LOCAL},
     *             {@link #CLIP_SCREEN_GLOBAL} or {@link #CLIP_NONE}.
     * @param clip the clipping area to use
     * @see #setClip(int, Rect)
     * @see #setAutoClipping()
     * @see #setNoClipping()
     */
    public void setClip(int mode, RectF clip) {
        if (clip != null) setClip(mode, clip.left, clip.top, clip.right, clip.bottom);
        else setNoClipping();
    }

    /**
     * Defines how and where this component's content should be clipped.
     *
     * @param mode the clip mode, any of {@link #CLIP_AUTO}, {@link #CLIP_COMPONENT_LOCAL},
     *             {@link #CLIP_SCREEN_GLOBAL} or {@link #CLIP_NONE}.
     * @param left the left side of the clipping area
     * @param top the top side of the clipping area
     * @param right the right side of the clipping area
     * @param bottom the bottom side of the clipping area
     * @see #setClip(int, Rect)
     * @see #setClip(int, RectF)
     * @see #setAutoClipping()
     * @see #setNoClipping()
     */
    public void setClip(int mode, float left, float top, float right, float bottom) {
        // The mode is stored unchecked, and performDraw treats any value other than none, auto and
        // local as screen-global. The four values are stored as given.
        mClipMode = mode;
        if (mClip == null) mClip = new RectF(left, top, right, bottom);
        else mClip.set(left, top, right, bottom);
    }

    /**
     * Sets the clipping mode to {@link #CLIP_AUTO}, meaning that this component will be
     * clipped to its own size, excluding paddings.
     *
     * @see #setClip(int, float, float, float, float)
     * @see #setClip(int, Rect)
     * @see #setClip(int, RectF)
     * @see #setNoClipping()
     */
    public void setAutoClipping() {
        // A previously set area is kept but not used in this mode.
        mClipMode = CLIP_AUTO;
    }

    /**
     * Sets the clipping mode to {@link #CLIP_NONE}, meaning that this component will not be
     * clipped at any scenario.
     *
     * @see #setClip(int, float, float, float, float)
     * @see #setClip(int, Rect)
     * @see #setClip(int, RectF)
     * @see #setAutoClipping()
     */
    public void setNoClipping() {
        mClipMode = CLIP_NONE;
    }

    /**
     * Defines whether this component is opaque.
     * An opaque component is drawn with the SRC transfer mode, which disables alpha blending
     * for this component.
     * <p>
     * By default, components are non-opaque.
     *
     * @param opaque true if this component should be non-transparent.
     */
    public void setOpaque(boolean opaque) {
        // Changes the current paint only; a paint set later through setPaint does not carry this
        // setting.
        if (opaque) mPaint.setXfermode(SRC_MODE);
        else mPaint.setXfermode(null);
    }

    /**
     * Draws this component {@link #draw(Canvas)}, but with the diffrence of drawing it at the
     * given coordinates.
     *
     * @param canvas where to draw to
     * @param forcedX where to draw on the x-axis
     * @param forcedY where to draw on the y-axis
     * @see #draw(Canvas)
     */
    public final void drawAt (Canvas canvas, float forcedX, float forcedY) {
        // mX and mY are overwritten for the duration of the draw and then restored. The
        // transformed size is used because scaling happens around the pivot, so the scaled left
        // edge is mX - pivotX * width * scalingX. Example: transformed width 100, pivot 0.5 and
        // forcedX 0 give mX 50 and a left edge at 0. parentX 0 and the own camera mean no ancestor
        // offset or inherited camera applies.
        final float x = mX, y = mY;

        mX = forcedX + (mPivotX * getTransformedWidth());
        mY = forcedY + (mPivotY * getTransformedHeight());

        draw(canvas, 0, 0, mCamera3d);

        mX = x;
        mY = y;
    }

    /**
     * Draws this component and its children onto the canvas, using the current style, at
     * the current coordinates.
     *
     * @param canvas to be drawn on
     */
    public final void draw(Canvas canvas) {
        draw(canvas, 0, 0, mCamera3d);
    }

    /**
     * Draws this component and its subtree. parentX and parentY are the summed positions of all
     * ancestors' pivot points. They ignore ancestor scaling and rotation, so mDrawnLeft, culling
     * and screen-global clipping are exact only while ancestors are untransformed. Every canvas
     * save made here or in performDraw is matched by exactly one restore across the two methods.
     */
    protected void draw(Canvas canvas, float parentX, float parentY, Camera camera) {
        // Only draw visible elements
        if (!mVisible) return;

        final float width = getWidth();
        final float height = getHeight();
        final float originLeft = -mPivotX * width + mPadding.left;
        final float originTop = -mPivotY * height + mPadding.top;
        // The drawn position is the top-left of the area inside the paddings, truncated toward
        // zero to whole pixels. It is stored even when the component then turns out to be culled.
        // Example: mX 100, parentX 20, pivot 0.5, getWidth 60 and left padding 5 give 100 + 20 -
        // 30 + 5 = 95.
        final float drawnLeft = mDrawnLeft = (int) (mX + parentX + originLeft);
        final float drawnTop = mDrawnTop = (int) (mY + parentY + originTop);

        // Culling
        if (mCullingEnabled) {
            // Culling tests the unscaled, unrotated box in accumulated-translation coordinates.
            boolean culled = isCulled(canvas, drawnLeft, drawnTop, width, height);
            // Listeners and children are notified only when the state changes, not on every frame.
            if (culled != mCulled) {
                cullingChanged(culled);
            }
            if (culled) {
                // A culled component skips its own content and its whole subtree.
                return;
            }
        }

        // The own camera replaces any inherited one for this component and, because it is passed
        // down, for all its descendants.
        if (mCamera3d != null) camera = mCamera3d; // This component use its own camera

        final float posX = mX;
        final float posY = mY;
        if (camera != null) {
            // In 3D mode the hierarchy transform is carried by the Camera. This save is undone
            // only after the children have drawn, so their translations and rotations compound on
            // top of this one.
            camera.save();

            // Setting 3d camera position (special y and origin coordinate handling)
            camera.translate(posX, -posY, mZ);
            // Rotations apply Z first, then Y, then X; reordering changes the resulting
            // orientation. The Y translation above is negated because the Camera's Y axis points
            // up while the canvas's points down.
            if (mRotated) {
                camera.rotateZ(mRotationZ);
                camera.rotateY(-mRotationY); // Drawing is mirrored vertically
                camera.rotateX(mRotationX);
            }

            // Apply the 3D position and rotation
            camera.getMatrix(sMatrix3d);

            // Do a camera correction to a proper position relative the component,
            // also accounting for component's own scaling
            if (mScaled) {
                // preScale and preTranslate act on points before the camera matrix. A point is
                // first moved by the origin offset, which puts the pivot at (0, 0), then scaled,
                // then placed by the camera, so scaling happens around the pivot.
                sMatrix3d.preScale(
                    mScalingX,
                    mScalingY
                );
            }
            sMatrix3d.preTranslate(
                originLeft,
                originTop
            );
            // The matching restore for this save happens inside performDraw.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.concat(sMatrix3d);

            performDraw(canvas, parentX + posX, parentY + posY, originLeft, originTop, camera);

            // Undone only after performDraw has drawn the children, so the next sibling starts
            // again from the parent's camera state.
            camera.restore();

        // The component is drawn normally on the canvas, without any 3d effects
        } else {
            // This path makes no matrix save, so its translations must cancel exactly: this one,
            // the -origin in performDraw and the -pos below sum to zero. Only mRotationZ is
            // checked, so pitch and yaw have no effect without a camera.
            if (!mScaled && mRotationZ == 0) {
                canvas.translate(
                    posX + originLeft,
                    posY + originTop
                );
                if (mHighQuality) {
                    // Apply a near-identity scale while drawing in high quality
                    canvas.scale(1.00001f, 1.00001f);

                    performDraw(canvas, parentX + posX, parentY + posY, originLeft, originTop, null);

                    canvas.scale(0.99999f, 0.99999f);
                } else {
                    performDraw(canvas, parentX + posX, parentY + posY, originLeft, originTop, null);
                }
                // Only the position is undone here; performDraw already reversed the origin offset
                // before drawing the children.
                canvas.translate(-posX, -posY);
            } else {

                // Create the transformation matrix
                sMatrix3d.setTranslate(originLeft, originTop);
                // Net effect on a point: move by the origin so the pivot sits at (0, 0), scale and
                // rotate around it, then move to the component's position. The rotation is applied
                // as -mRotationZ.
                if (mScaled) {
                    sMatrix3d.postScale(
                        mScalingX,
                        mScalingY
                    );
                }
                if (mRotated) {
                    sMatrix3d.postRotate(-mRotationZ);
                }
                sMatrix3d.postTranslate(
                    posX,
                    posY
                );

                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.concat(sMatrix3d);

                // The restore below also discards the -origin translate that performDraw applies
                // when there is no camera.
                performDraw(canvas, parentX + posX, parentY + posY, originLeft, originTop, null);
                canvas.restore();
            }
        }
    }

    /**
     * Draws in local space, where (0, 0) is the top-left corner inside the paddings. The clip,
     * background and onDraw use that space. Children are drawn after moving back to the pivot
     * point, because child positions are relative to this component's pivot.
     */
    private final void performDraw (Canvas canvas, float parentX, float parentY,
            float originLeft, float originTop, Camera camera) {

        // Clipping the canvas according to this.mClip if it's not CLIP_NONE
        if (mClipMode != CLIP_NONE) {
            // Ensures a clip rectangle exists before any clip mode reads it; one never set is
            // empty at the origin.
            if (mClip == null) mClip = new RectF();

            // Save the canvas state before clipping it
            canvas.save(Canvas.CLIP_SAVE_FLAG);

            // Auto clipping covers only mWidth by mHeight, so paddings and anything at negative
            // local coordinates are clipped away.
            if (mClipMode == CLIP_AUTO) {
                canvas.clipRect(
                    0,
                    0,
                    mWidth,
                    mHeight
                );
            } else if (mClipMode == CLIP_COMPONENT_LOCAL) {
                canvas.clipRect(
                    mClip.left,
                    mClip.top,
                    mClip.right,
                    mClip.bottom
                );
            } else { // mClipMode == CLIP_SCREEN_GLOBAL
                // Any mode other than none, auto and local lands here. Subtracting the drawn
                // position turns canvas coordinates into local ones. This is exact only without
                // scaling, rotation or a camera on this component or its ancestors.
                canvas.clipRect(
                    -mDrawnLeft + mClip.left,
                    -mDrawnTop + mClip.top,
                    -mDrawnLeft + mClip.right,
                    -mDrawnTop + mClip.bottom
                );
            }
        }

        // Draw the background, if set
        if (mBackgroundPaint != null) {
            // The background also covers only the area inside the paddings.
            canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);
        }

        // Draw the actual content
        if (mPaint.getAlpha() != 0) {
            // A fully transparent paint skips onDraw only; the background and the children are
            // still drawn.
            onDraw(canvas);
        }

        if (camera != null) {
            // With a camera the clip save is popped first, then the matrix save made in draw, so the
            // children compound their camera matrices on the caller's canvas. Without one, the
            // origin offset is reversed by hand so the caller's own translate or restore stays
            // balanced.
            if (mClipMode != CLIP_NONE) canvas.restore();
            canvas.restore();
        } else {
            canvas.translate(-originLeft, -originTop);
        }

        // Draw all children (if any)
        if (mChildren != null && mChildren.size() != 0) {
            // Without a camera, children inherit this component's clip, since the clip save is
            // restored only after they are drawn.
            if (mChildSortingEnabled) drawChildrenSorted(canvas, parentX, parentY, camera);
            else drawChildren(canvas, parentX, parentY, camera);
        }

        // Restore the canvas state saved before clipping above
        if (mClipMode != CLIP_NONE && camera == null) {
            // Balances the clip save above and must stay after the children.
            canvas.restore();
        }
    }

    /**
     * Returns true if the component is culled with the specified parameters.
     * If a culling area is set, it is used instead of the canvas size.
     *
     * @param drawnLeft the component's drawn x coordinate
     * @param drawnTop the component's drawn y coordinate
     * @param width the component's visual width
     * @param height the component's visual height
     * @return indicates if the drawing area is culled from the specified canvas' size,
     *          or, if set, the specified culling area
     */
    protected boolean isCulled (Canvas canvas, float drawnLeft, float drawnTop, float width,
            float height) {
        // Overlap test in canvas coordinates. It uses strict comparisons, so a box that only
        // touches an edge of the area counts as visible; it is culled only when it lies entirely
        // to one side.
        float ax1, ay1;
        float ax2, ay2;
        boolean culled;

        // If culling area is set, use that. Otherwise use the size of the canvas
        if (mCullingArea != null) {
            // An explicit culling area replaces the canvas bounds.
            ax1 = mCullingArea.left;
            ay1 = mCullingArea.top;
            ax2 = mCullingArea.right;
            ay2 = mCullingArea.bottom;
        } else {
            ax1 = 0;
            ay1 = 0;
            ax2 = ax1 + canvas.getWidth();
            ay2 = ay1 + canvas.getHeight();
        }

        // If scaling should be respected, modify the culling area
        if (mCullingAreaScaling != 1) {
            // Scales the area about its center. Example: an area from 0 to 1000 with scaling 2 has
            // center 500 and new edges -500 and 1500; scaling 0.5 gives 250 and 750.
            final float acx = (ax1 + ax2) * 0.5f;
            ax1 = acx + (ax1 - acx) * mCullingAreaScaling;
            ax2 = acx + (ax2 - acx) * mCullingAreaScaling;
            final float acy = (ay1 + ay2) * 0.5f;
            ay1 = acy + (ay1 - acy) * mCullingAreaScaling;
            ay2 = acy + (ay2 - acy) * mCullingAreaScaling;
        }

        // Check if the box overlaps with the canvas
        culled = drawnLeft > ax2;
        culled = culled || drawnTop > ay2;
        culled = culled || drawnLeft + width < ax1;
        culled = culled || drawnTop + height < ay1;

        return culled;
    }

    /**
     * Fills the area inside the paddings, the four padding bands outside it and the margin bands
     * inside it in translucent colors, then outlines the area with a yellow hairline. It expects
     * the canvas origin at the top-left inside the paddings, as in onDraw.
     */
    private void debugRenderBorders (Canvas canvas) {
        final Paint p = sDebugPaint;

        p.setStyle(Paint.Style.FILL);
        p.setColor(0x1FFF0000);
        canvas.drawRect(0, 0, mWidth, mHeight, p);
        p.setColor(0x3F0000FF);
        canvas.drawRect(-mPadding.left, -mPadding.top, 0, mHeight + mPadding.bottom, p);
        canvas.drawRect(0, -mPadding.top, mWidth, 0, p);
        canvas.drawRect(mWidth, -mPadding.top, mWidth + mPadding.right, mHeight + mPadding.bottom, p);
        canvas.drawRect(0, mHeight, mWidth, mHeight + mPadding.bottom, p);

        p.setColor(0x3F00FF00);
        canvas.drawRect(0, 0, mMargin.left, mHeight, p);
        canvas.drawRect(mMargin.left, 0, mWidth - mMargin.right, mMargin.top, p);
        canvas.drawRect(mWidth - mMargin.right, 0, mWidth, mHeight, p);
        canvas.drawRect(mMargin.left, mHeight - mMargin.bottom, mWidth - mMargin.right, mHeight, p);

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(0f);
        p.setColor(Color.YELLOW);
        canvas.drawRect(0, 0, mWidth - 1, mHeight - 1, p);
    }

    /**
     * Draws the component's children components in a non-sorted manner.
     * Can be optionally overridden in order to implement any optimization
     * that begs for it. Note however that the draw parameters must be used
     * with care.
     *
     * @param canvas to be drawn on
     * @param parentX the accumulated x coordinate of the parent component
     * @param parentY the accumulated y coordinate of the parent component
     * @param camera the camera for depth effects
     */
    protected void drawChildren(Canvas canvas, float parentX, float parentY, Camera camera) {
        // The count is read once, so children must not be added or removed while this list is
        // drawn; otherwise indices shift or go out of range.
        final ArrayList<Component> children = mChildren;
        final int nbrChildren = children.size();
        for (int i = 0; i < nbrChildren; i++) {
            children.get(i).draw(canvas, parentX, parentY, camera);
        }
    }

    /**
     * Draws the component's children components in sorted manner according to
     * the order attribute value.
     *
     * @param canvas to be drawn on
     * @param parentX the accumulated x coordinate of the parent component
     * @param parentY the accumulated y coordinate of the parent component
     * @param camera the camera for depth effects
     */
    protected void drawChildrenSorted(Canvas canvas, float parentX, float parentY, Camera camera) {
        sortChildren();

        final int nbrChildren = mChildren.size();
        final Component[] sorted = mSorted;
        for (int i = 0; i < nbrChildren; i++) {
            sorted[i].draw(canvas, parentX, parentY, camera);
        }

        // Clears the scratch references so this array does not keep removed children reachable.
        Arrays.fill(mSorted, null);
    }

    /**
     * Copies the children into mSorted and insertion-sorts the copy by mOrder; mChildren keeps its
     * own order. A non-null child list is required; drawChildrenSorted is reached only after
     * performDraw has seen at least one child.
     */
    protected void sortChildren() {
        final ArrayList<Component> children = mChildren;
        final int nbrChildren = children.size();

        // Create or resize the workspace array to cache additional references to children
        if (mSorted == null || mSorted.length < nbrChildren || mSorted.length > nbrChildren * 4) {
            // Reallocates when the array is too small or more than four times too large, to bound
            // held memory. Example: 10 children and a 41-slot array give a new 10-slot array,
            // while a 40-slot array is kept.
            mSorted = new Component[nbrChildren];
        }
        // With room to spare, ArrayList.toArray fills the front and writes null at index
        // nbrChildren. The callers null the whole array after use so it holds no children between
        // draws.
        final Component[] sorted = mSorted = mChildren.toArray(mSorted);

        // Insertion sort (fast for a mostly sorted list)
        Component source; // Iterator
        float myOrder; // Iterator's order
        int x;

        for (int i = 1; i < nbrChildren; i++) {
            source = sorted[i];
            myOrder = source.mOrder;

            // Skips elements already at or after their predecessor's order, so an already sorted
            // list costs one comparison per child.
            if (myOrder < sorted[i - 1].mOrder) {
                sorted[i] = sorted[i - 1];
                x = i - 2;

                // Shifting stops at the first element with a lower or equal order, which keeps
                // children with equal orders in list order.
                while (x >= 0 && !(myOrder >= sorted[x].mOrder)) {
                    sorted[x + 1] = sorted[x];
                    x--;
                }

                sorted[x + 1] = source;
            }
        }
    }

    /**
     * Called when this component is added to a parent.
     *
     * @param parent the parent that this component was added to.
     */
    public void onAddedTo(Component parent) {}

    /**
     * Called when this component is removed from a parent.
     *
     * @param parent the parent that this component was removed from
     */
    public void onRemovedFrom(Component parent) {}

    /**
     * Gets the width of this component. The padding of this component is
     * included in the width as well, while margins are not.
     *
     * @see #getHeight()
     * @return the width, in pixels
     */
    public final float getWidth() {
        return mWidth + mPadding.left + mPadding.right;
    }

    /**
     * Gets the height of this component. The padding of this component is
     * included in the height as well, while margins are not.
     *
     * @see #getWidth()
     * @return the height, in pixels
     */
    public final float getHeight() {
        return mHeight + mPadding.top + mPadding.bottom;
    }

    /**
     * Gets the scaled width of the component if it was drawn using the current settings.
     *
     * @return the scaled width that the component would be drawn in
     */
    public final float getTransformedWidth() {
        return getWidth() * mScalingX;
    }

    /**
     * Gets the scaled height of the component if it was drawn using the current settings.
     *
     * @return the scaled height that the component would be drawn in
     */
    public final float getTransformedHeight() {
        return getHeight() * mScalingY;
    }

    /**
     * Subclasses may override this method to paint this component when it is drawn.
     *
     * @param canvas to paint with
     */
    public void onDraw(Canvas canvas) {}

    /**
     * Creates a bitmap with a zero based transparent alpha channel,
     * and draws this component to it.
     *
     * @return a transparent bitmap with the drawn component
     */
    public Bitmap createBitmap() {
        return createBitmap(null);
    }

    /**
     * If the specified bitmap is not null, it is cleared and the component is drawn to it.
     * If the bitmap is null, a new bitmap will be allocated of the component's transformed
     * dimensions (rounded up).
     *
     * @param bitmap (optional) are the bitmap to be drawn onto
     * @return the specified bitmap if it is not null, otherwise a newly allocated one
     */
    public Bitmap createBitmap(Bitmap bitmap) {
        // draw returns early for invisible components, so visibility is forced on for the capture
        // and restored after.
        boolean invisible = !mVisible;
        if (invisible) setVisible(true);

        // Sized from the transformed size, with abs so a mirrored, negative scaling does not give
        // a negative size. Example: 99.2 gives 100. A size of 0 makes Bitmap.createBitmap throw.
        final int width = (int) Math.abs(Math.ceil(getTransformedWidth()));
        final int height = (int) Math.abs(Math.ceil(getTransformedHeight()));
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            // A passed bitmap is cleared to transparent and must be mutable for the Canvas. Its
            // size is not checked against the component.
            bitmap.eraseColor(0x00000000);
        }

        final Canvas canvas = new Canvas(bitmap);
        drawAt(canvas, 0, 0);

        if (invisible) setVisible(false);

        return bitmap;
    }

    /**
     * Checks if this component contains a layout that is mirrored from a
     * left-to-right perspective.
     *
     * @return whether the layout of this component should be mirrored
     * @see #setPreventLayoutMirroring(boolean)
     */
    public boolean isMirrored() {
        return mMirrored;
    }

    /**
     * Mirrors the horizontal positions, pivot points and paddings of all the children
     * relative this component, recursively.
     * <p>
     * Invoking it again restores the original layout.
     * <p>
     * Components which has been marked for layout mirroring prevention will be
     * ignored.
     */
    public void mirrorLayout() {
        // A preventing component toggles nothing and leaves its children alone. Preventing
        // children are skipped by the parent and keep their position, pivot and paddings. Margins,
        // clip and rotation are never mirrored. Each call toggles mMirrored, so two calls return
        // to the starting layout.
        if (!isPreventingLayoutMirroring()) {
            mMirrored = !mMirrored;

            final int nbrChildren = mChildren != null ? mChildren.size() : 0;
            Component child;
            for (int i = 0; i < nbrChildren; i++) {
                child = mChildren.get(i);
                if (!child.isPreventingLayoutMirroring()) {
                    // getX(RIGHT, EDGE_INNER) equals getX(LEFT, EDGE_INNER) plus
                    // getWidth(EDGE_INNER), so this expression reduces to -child.mX. Children
                    // are therefore mirrored around this component's pivot. Example: a child at 30
                    // moves to -30, and back to 30 on a second call.
                    child.setPosition(getWidth(EDGE_INNER) + (getX(LEFT, EDGE_INNER) -
                            child.mX) - getX(RIGHT, EDGE_INNER),
                            child.mY);
                    // Flipping the pivot mirrors the child's box as well. With width 40 and pivot
                    // 0.25 at x 30 the edges are 20 and 60; after mirroring, x -30 and pivot 0.75
                    // give a left edge of -60.
                    child.setPivotPoint(1 - child.mPivotX, child.mPivotY);
                    RectF childPadding = child.mPadding;
                    child.setPadding(childPadding.right, childPadding.top,
                            childPadding.left, childPadding.bottom);

                    child.mirrorLayout();
                }
            }
        }
    }

    /**
     * Prevents this component from mirroring layout. In effect this makes
     * this an island component not taking part of any current or future
     * layout mirroring. If layout state is already mirrored this parameter
     * will have no effect until mirrorLayout is invoked.
     *
     * @param flag set to true to prevent layout mirroring
     * @see #mirrorLayout()
     */
    public void setPreventLayoutMirroring(boolean flag) {
        mPreventLayoutMirroring = flag;
    }

    /**
     * Checks if this component is prevented from mirroring its layout.
     * If this method returns true, invoking mirrorLayout will have no
     * effect for this component.
     *
     * @return whether this component is prevented from mirroring its layout
     * @see #setPreventLayoutMirroring(boolean)
     */
    public boolean isPreventingLayoutMirroring() {
        return mPreventLayoutMirroring;
    }

    @Override
    public String toString() {
        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        return toShortString() + " [x=" + mX
                + ", y=" + mY
                + ", w=" + mWidth
                + ", h=" + mHeight
                + ", visible=" + mVisible
                + ", left=" + mDrawnLeft
                + ", top=" + mDrawnTop

                + " order=" + mOrder
                + ", children=" + nbrChildren
                + ", parent=" + (mParent != null ? mParent.toShortString() : null)
                + "]";
    }

    public String toShortString() {
        // Simple class name plus hashCode, which Component does not override, prefixed with the
        // name when one is set.
        String name = getClass().getName();
        final int lastDot = name.lastIndexOf('.');
        if (lastDot != -1) name = name.substring(lastDot + 1);

        name += "@" + Integer.toHexString(hashCode());
        if (mName != null) name = mName + " (" + name + ") ";

        return name;
    }

    /**
     * Sets if this component should use a 3D camera or not.
     *
     * @param enable true if a 3D camera should be set
     */
    public void set3D(boolean enable) {
        // Enabling always creates a new Camera, discarding any earlier camera state, and then
        // resets the perspective. When disabling, set3DPerspective does nothing.
        mCamera3d = enable ? new Camera() : null;
        set3DPerspective(12.F);
    }

    /**
     * Defines how much the 3-dimensional space should be zoomed in in the z
     * direction. The camera is also used for 3-dimensional rotations.
     * This method will have no effect when using an Android version earlier
     * than 3.1, or if 3d is not yet enabled.
     *
     * @param zoom the camera's z location
     * @see #set3D(boolean)
     */
    public void set3DPerspective(float zoom) {
        // Camera.setLocation exists only from API level 12, so on older versions the camera keeps
        // its default location.
        if (mCamera3d != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 /* 12 */) {
            mCamera3d.setLocation(0, 0, zoom);
        }
    }

    /**
     * Sets this component to use high quality in all manners possible with this component's
     * resources, such as high quality bitmap scaling.
     *
     * @param enable true if this component should be rendered in high quality
     */
    public void setHighQuality(boolean enable) {
        mHighQuality = enable;
        // Also replaces the filtering set in init.
        mPaint.setFilterBitmap(enable);
    }

    /**
     * Gets whether this component uses high quality in all manners possible with resources,
     * such as high quality bitmap scaling.
     *
     * @return true if this component is rendered in high quality
     */
    public boolean isHighQuality() {
        return mHighQuality;
    }

    /**
     * Gets the listener container where this component's events can be listened to.
     *
     * @return the component listener container
     */
    public ComponentListeners getComponentListeners() {
        // Created on first request; until then no listener calls are made.
        if (mComponentListeners == null) mComponentListeners = new ComponentListeners();
        return mComponentListeners;
    }
}
