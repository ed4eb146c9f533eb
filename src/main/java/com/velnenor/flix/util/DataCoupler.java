package com.velnenor.flix.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles coupling between a stream of data and a set of output items.
 * More about the purpose and nature of the data stream and output items
 * can be found in {@link #getDataIndex(int)}.
 */
public class DataCoupler {

    /**
     * Used whenever the direction is unknown. For example when no updates have yet been made.
     */
    public final static int DIRECTION_UNKNOWN = 0;

    /**
     * Direction when moving upwards (i.e. the data index increases).
     */
    public final static int DIRECTION_POSITIVE = 1;

    /**
     * Direction when moving downwards (i.e. the data index decreases).
     */
    public final static int DIRECTION_NEGATIVE = -1;

    /**
     * Defines invalid data. The input data stream is mapped to a limited range of output items.
     * In case the stream has no data for a specific position outside the bounds of the actual
     * input data, a proxy for data is used. This is that proxy constant.
     */
    public final static int NONE = -Integer.MAX_VALUE;

    /**
     * The maximum data index. Used as diff when all output items have to be updated.
     */
    public final static int INFINITE = Integer.MAX_VALUE;

    /**
     * Marks an uninitialized position or output item.
     */
    public final static int UNINITIALIZED = Integer.MIN_VALUE;

    private final List<Listener> mListeners;

    /**
     * Data index of every output item, starting with the top item and wrapping around the item
     * indexes. Size always equals mOutputItemCount. UNINITIALIZED marks an item that has never been
     * assigned.
     */
    private final LinkedList<Integer> mSortedOutputItems;
    private int mOutputItemCount;
    private int mTopItem;
    private int mTopData;
    private int mDiff;
    private int mInputMin;
    private int mInputMax;
    private float mPosition;

    /**
     * Defines the listener for updates to each item.
     */
    public static interface Listener {

        /**
         * Notification that an output item is now active and will continue to be
         * updated along the way. The only time it should not be expected to be
         * updated after onDataUpdate is in case the data coupler gets reset.
         * @param itemIndex The index of the item.
         */
        void onItemActive(int itemIndex);

        /**
         * Notification that an output item is now inactive, i.e. it is out of range meaning
         * it will not be useful in its current state and future updates for it are likely
         * to be unavailable.
         * @param itemIndex The index of the item.
         */
        void onItemInactive(int itemIndex);

        /**
         * Notification that an output item has been updated with a new data index.
         * @param itemIndex The index of the item.
         * @param oldDataIndex The previous data index.
         * @param newDataIndex The new data index.
         * @see #getDataIndex(int)
         */
        void onItemDataUpdated(int itemIndex, int oldDataIndex, int newDataIndex);
    }

    /**
     * Creates a new data coupler with no output items; give them with
     * {@link #setOutputItemCount(int)}.
     */
    public DataCoupler() {
        this(0);
    }

    /**
     * Creates a new data coupler with a maximum number of output items.
     * @param outputItemCount The maximum number of output items.
     */
    public DataCoupler(int outputItemCount) {
        mOutputItemCount = outputItemCount;
        mListeners = new ArrayList<Listener>();
        mSortedOutputItems = new LinkedList<Integer>();
        // NONE as top data makes the next moveTo() reassign every item.
        mTopData = NONE;
        // Keeps the reset() below from moving until a first position is given.
        mPosition = UNINITIALIZED;
        reset();
    }

    /**
     * Adds a listener.
     * @param listener The listener.
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes a listener.
     * @param listener The listener.
     */
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Clears listeners.
     * This should only be done when you no longer use the data coupler, as the items
     * will have unpredictable data indexes afterwards.
     */
    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * Specifies the range of available input data, in absolute levels.
     * @param inputDataMin The lowest absolute level.
     * @param inputDataCount The number of levels in the input data.
     * @see #setInputDataRange(int, int, boolean)
     */
    public void setInputDataRange(int inputDataMin, int inputDataCount) {
        setInputDataRange(inputDataMin, inputDataCount, true);
    }

    /**
     * Specifies the range of available input data, in absolute levels.
     * @param inputDataMin The lowest absolute level.
     * @param inputDataCount The number of levels in the input data.
     * @param refresh If current input should be removed and replaced by input from the new range.
     * @see #setInputDataRange(int, int)
     */
    public void setInputDataRange(int inputDataMin, int inputDataCount, boolean refresh) {
        mInputMin = inputDataMin;
        // The maximum is exclusive. For example, min 5 with count 3 makes 5, 6 and 7 valid and
        // gives a max of 8.
        mInputMax = inputDataMin + inputDataCount;
        // Without a refresh, items keep data indexes from the old range until the next move.
        if (refresh)
          refresh();
    }

    /**
     * Returns how many levels the input data set consists of. Note that at any given
     * position it is possible that only a subset of the input data is active. See #getPosition()
     * and #getTopItem().
     * @return The number of unique input levels.
     */
    public int getInputDataCount() {
        return mInputMax - mInputMin;
    }

    /**
     * Sets the output item count. This is the number of items getting linked with the data stream.
     * @param outputItemCount The number of items in the item set.
     */
    public void setOutputItemCount(int outputItemCount) {
        mOutputItemCount = outputItemCount;
        // The item list must match the new count, so every item is marked uninitialized again.
        reset();
    }

    /**
     * Returns how many output items this data coupler is bound to.
     * @return The number of items being linked to data.
     */
    public int getOutputItemCount() {
        return mOutputItemCount;
    }

    /**
     * <p>
     * Returns the data index for an item. The floating point position within this data set is the decimal
     * point muliplied by the number of available output items. Given an item count of 4 the position will
     * be 1.0 <= pos. < 1.25 at 1.0, 1.25 <= pos. < 1.5 at 1.25 and so on until 1.75 when it filps over to
     * 2.0. Each output item is indexed on it's own (0, 1, 2, 3). The data index is the index in the data
     * stream which the output item is currently representing. Each output item maps to one data index the
     * relation is one to one. This relation does not change when the position changes, but the data index
     * for an item may change.</p>
     * <p>
     * Under the assumption that we have a stream of data that can be walked from index 0 (or any number)
     * up until n steps and for each step new data is available from that source of data. In case the overall
     * position is 0 the first output item will be 'positioned' at data position 0, second item at 1 and so on.
     * Again assuming that each output item represents a value, in this case a color, the list of items can
     * be regarded as a gradient of colors. If the overall position starts changing simply fill in more
     * data items which have been walked around the cycle and keep overwriting the already filled in items
     * as applicable. At position 0.5 the first item will still be at data index 0 being part of the first
     * color gradient, however the second item has moved over into the next revolution and is now at data
     * index 4, that is a color of the next gradient (further to the right in the stream of data). Once
     * the position reaches 1.0 every item will have moved one revolution into the stream where the previous
     * color now is the colors to the left of that item, just like it was initially in the beginning.</p>
     * <p>
     * Going outside the 'known' gradient of colors and extending the range of the data set, the ability
     * to extend your knowledge of the color palette will obviously fail. This is where {@link #NONE}
     * comes in handy. The data can be brought to life again further along the way, but the space in
     * between, well need some sort of translation performed instead.</p>
     * @param itemIndex The index of the output item.
     * @return The data index for the item.
     * @see #getItemIndex(int)
     */
    public int getDataIndex(int itemIndex) {
        // Items whose index is below the top item have wrapped around and sit one full item count
        // further down the stream. For example, with 4 items, top item 2 and top data 10, items 2,
        // 3, 0 and 1 map to 10, 11, 12 and 13.
        int i = itemIndex < mTopItem ? mOutputItemCount : 0;
        int dataIndex = mTopData + i + itemIndex - mTopItem;
        // Indexes outside [mInputMin, mInputMax) have no data.
        if (dataIndex < mInputMin || dataIndex >= mInputMax) {
            dataIndex = NONE;
        }
        return dataIndex;
    }

    /**
     * Helper method for returning the local item index positioned at a specific data index limited
     * to the list of items controlled by this data coupler.
     * @param dataIndex The data index.
     * @return The local item index.
     * @see #getDataIndex(int)
     */
    public int getItemIndex(int dataIndex) {
        // Java's % keeps the sign of the dividend, so a negative result is shifted up. For
        // example, with 4 items, -1 maps to 3.
        int itemIndex = dataIndex % mOutputItemCount;
        return itemIndex < 0 ? itemIndex + mOutputItemCount : itemIndex;
    }

    /**
     * Returns the overall position in data index space. In case the value is 6.75, the data
     * index of the top visible item will be 6 and it will be fully visible. The second item
     * is somewhere between being completely outside and still fully occupying the top position
     * while in the middle log in progress. In all cases living items (i.e. not NONE) have a
     * data index which could be interpolated so the item index (0..n) is used.
     * @return The current position, in data index space.
     */
    public float getPosition() {
        return mPosition;
    }

    /**
     * Returns the item index of the item positioned at the top.
     * @return The top item index.
     */
    public int getTopItem() {
        return mTopItem;
    }

    /**
     * Returns the data index of (and probably not the same as) the item at the top.
     * @return The data index at top.
     */
    public int getTopData() {
        return mTopData;
    }

    /**
     * Returns which direction the last change went.
     * @return {@link #DIRECTION_UNKNOWN}, {@link #DIRECTION_POSITIVE} or {@link #DIRECTION_NEGATIVE}.
     */
    public int getCurrentDirection() {
        int direction = DIRECTION_UNKNOWN;
        // A full reassignment (INFINITE) or a jump of more than twice the item count has no
        // meaningful direction.
        if (mDiff != 0 && mDiff != INFINITE && Math.abs(mDiff) <= mOutputItemCount * 2) {
            direction = mDiff < 0 ? DIRECTION_NEGATIVE : DIRECTION_POSITIVE;
        }
        return direction;
    }

    /**
     * Resets the data coupler. All output items are marked as uninitialized and, if a position
     * has been set, are updated again for the current position.
     */
    public void reset() {
        mSortedOutputItems.clear();
        for (int i = 0; i < mOutputItemCount; i++) {
            // An item's first assignment from UNINITIALIZED reports onItemActive.
            mSortedOutputItems.addLast(UNINITIALIZED);
        }
        refresh();
    }

    /**
     * Refreshes the content of each stream item mapped to the output items.
     */
    public void refresh() {
        if (mPosition != UNINITIALIZED) {
            // Forces moveTo() down the full-reassignment path with mDiff INFINITE, even at an
            // unchanged position.
            mTopData = NONE;
            moveTo(mPosition);
        }
    }

    /**
     * Moves the coupler by increasing (or decreasing) the overall position.
     * Consider the input stream to the start a set of items from index 0 to n and each
     * index is mapped to an output item. As position moves the items will change.
     * @param step A relative step, to position, to move in the data/item space.
     */
    public void move(float step) {
        moveTo(mPosition + step);
    }

    /**
     * Moves the coupler by jumping to a position.
     * @param position The new position in item (and data index) space.
     */
    public void moveTo(float position) {
        // The top data index is the floor of the position. For example, 6.25 gives 6, whose item
        // is still partly shown. Each item k always holds a data index equal to k modulo the item
        // count, or NONE.
        int td = (int) Math.floor(position);
        if (td != mTopData) {
            int count = mOutputItemCount;
            // With no previous top data, INFINITE sends this call down the large-move branch.
            mDiff = mTopData == NONE ? INFINITE : td - mTopData;
            int dt = Math.abs(mDiff);
            // Negative moves shorter than the item count. INFINITE is positive, so it never takes
            // this branch.
            if (dt < count && !(mDiff > 0)) {
                // Do steps for small move in negative direction.
                for (int i = 0; i < dt; i++) {
                    // The last list entry belongs to the item cyclically above the top. That item
                    // becomes the new top, one data index lower.
                    Integer removed = mSortedOutputItems.removeLast();
                    // mTopData is updated only after the loops, so each step subtracts i.
                    int d = mTopData - 1 - i;
                    if (d < mInputMin || d >= mInputMax) {
                        d = NONE;
                    }
                    mSortedOutputItems.addFirst(d);
                    // An item that was NONE and stays NONE gets no notifications.
                    if (removed != NONE || d != NONE) {
                        updateData((mTopItem + count - 1) % count, removed, d);
                    }
                    if (--mTopItem < 0) {
                        mTopItem += count;
                    }
                }
            } else {
                // Also taken for positive moves of any size and for full refreshes.
                if (dt >= count) {
                    // Clear all for large move.
                    dt = count;
                    int oldTopItem = mTopItem;
                    // Set one item count back, so the positive loop below assigns td to td + count
                    // - 1. For example, with 4 items and td 10, items 2, 3, 0 and 1 receive 10 to
                    // 13.
                    mTopData = td - count;
                    // % can be negative for negative td, so it is corrected into 0..count-1.
                    mTopItem = td % count;
                    if (mTopItem < 0) {
                        mTopItem += count;
                    }
                    // Rotates the list so its head again belongs to the new top item. Each removed
                    // entry is then that item's own previous data.
                    for (; oldTopItem < mTopItem; oldTopItem++) {
                        mSortedOutputItems.addLast(mSortedOutputItems.removeFirst());
                    }
                    for (; oldTopItem > mTopItem; oldTopItem--) {
                        mSortedOutputItems.addFirst(mSortedOutputItems.removeLast());
                    }
                }
                // Do steps for small move in positive direction.
                for (int i = 0; i < dt; i++) {
                    Integer removed = mSortedOutputItems.removeFirst();
                    // The top item leaves and re-enters one item count further down. For example,
                    // with 4 items, moving top data 10 to 11 gives the item that held 10 the index
                    // 14.
                    int d = mTopData + count + i;
                    if (d < mInputMin || d >= mInputMax) {
                        d = NONE;
                    }
                    mSortedOutputItems.addLast(d);
                    if (removed != NONE || d != NONE) {
                        updateData(mTopItem, removed, d);
                    }
                    if (++mTopItem >= count) {
                        mTopItem -= count;
                    }
                }
            }
            // Set after both loops because the loops compute from the old top data.
            mTopData = td;
        }
        // Stored even when the top data is unchanged, since the fractional part may differ.
        mPosition = position;
    }

    private void updateData(int itemIndex, int old, int dataIndex) {
        int nbrListeners = mListeners.size();
        // Activity changes are reported before onItemDataUpdated. A change to NONE reports
        // inactive. A change from NONE or from uninitialized reports active.
        if (dataIndex == NONE){
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onItemInactive(itemIndex);
            }
        } else if (old == NONE || old == UNINITIALIZED) {
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onItemActive(itemIndex);
            }
        }
        for (int i = 0; i < nbrListeners; i++) {
            mListeners.get(i).onItemDataUpdated(itemIndex, old, dataIndex);
        }
    }
}
