/*
 * Exercises the widget end to end: binding and starting the service around focus, cancelling and
 * redoing photo fetches, grid size and mirroring, the loading and empty labels, drawn pixels for
 * photos and default pictures, touch and key handling, and skipping an unchanged list. Each test
 * seeds the providers with the LauncherExample helpers, then shows the widget at a chosen size and
 * focuses it. It then waits on the scene tree, where a cell's first child turning into a
 * TopContactsButton marks that the list and photos have landed. Photo-fetch timing is controlled
 * by occupying the AsyncTaskExecutor's single thread with a task that blocks on a latch.
 */
package com.velnenor.advancedwidget.topcontacts;

import static com.velnenor.advancedwidget.topcontacts.LauncherExample.DAY;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.HEIGHT;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.WIDTH;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.call;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.contact;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.draw;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.registerProviders;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.registerService;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.showWidget;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.tile;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quadania.advancedwidget.Themer;
import com.velnenor.advancedwidget.topcontacts.service.TopContactsService;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.NinePatchImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopContactsWidgetTest {

    private Application mApp;

    @Before
    public void setUp() {
        // Every test registers a new provider and a new service instance before inserting its own
        // data.
        mApp = RuntimeEnvironment.getApplication();
        registerProviders();
        registerService();
    }

    /**
     * Shows the widget at the default size, focuses it, and returns only after the first tile is a
     * button.
     */
    private TopContactsWidget focusedWidget() {
        TopContactsWidget widget = showWidget(WIDTH, HEIGHT);
        widget.onFocus();
        waitFor(() -> tile(widget, 0) instanceof TopContactsButton);
        return widget;
    }

    private static Component cells(TopContactsWidget widget) {
        // In the layout, child 2 is the group of grid cells and child 1 is the information panel,
        // which holds a picture and a text label.
        return ((TopContactsView) widget.getContentView()).getScene().getChild(0).getChild(2);
    }

    private static Component info(TopContactsWidget widget) {
        return ((TopContactsView) widget.getContentView()).getScene().getChild(0).getChild(1);
    }

    private boolean showsText(TopContactsWidget widget, int text) {
        // The label's bitmap is compared pixel for pixel with one rendered freshly from the same
        // string, text size and parent width. A different string makes sameAs fail, and a hidden
        // panel counts as not showing the text.
        Image label = (Image) info(widget).getChild(1).getChild(0);
        Bitmap expected = TopContactsUtils.createLabelBitmap(mApp, mApp.getString(text),
                mApp.getResources().getDimension(R.dimen.text_medium),
                label.getParent().getWidth(), false);
        return info(widget).isVisible() && expected.sameAs(label.getBitmap());
    }

    private static void tap(TopContactsWidget widget, Component button, int action) {
        // The touch lands 10 pixels inside the drawn top-left corner. Drawn positions exist only
        // after a draw, so callers draw the view first.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                button.getDrawnLeft() + 10, button.getDrawnTop() + 10, 0);
        widget.getContentView().dispatchTouchEvent(event);
    }

    private static void key(TopContactsWidget widget, int keyCode) {
        widget.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        widget.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static boolean highlighted(TopContactsWidget widget, int cell) {
        // A tile's child 1 is its highlight, which is visible while that cell holds key focus.
        return tile(widget, cell).getChild(1).isVisible();
    }

    /** Keeps the executor's one thread busy, so a photo fetch waits, until the latch opens. */
    private static CountDownLatch holdPhotoFetches(AsyncTaskExecutor executor) {
        // The blocking task occupies the worker, so anything submitted after it stays in getQueue
        // until countDown runs.
        CountDownLatch busy = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return busy;
    }

    @Test
    public void lifecycleBindsStartsAndUnbindsTheService() {
        call("5550001", CallLog.Calls.INCOMING_TYPE, DAY);
        TopContactsWidget widget = showWidget(WIDTH, HEIGHT);
        ShadowApplication app = shadowOf(mApp);
        widget.onFocus();
        // Focus both binds and queues a start. The start stays pending until waitFor delivers it.
        assertEquals(1, app.getBoundServiceConnections().size());
        assertNotNull(app.peekNextStartedService());
        waitFor(() -> tile(widget, 0) instanceof TopContactsButton);

        // Defocus moves the connection from the bound list to the unbound one.
        widget.onDefocus();
        assertTrue(app.getBoundServiceConnections().isEmpty());
        assertEquals(1, app.getUnboundServiceConnections().size());

        TopContactsView view = (TopContactsView) widget.getContentView();
        // After onDestroy, taking focus no longer highlights cell 0, unlike
        // keysMoveTheHighlightAndClick, where it does.
        widget.onDestroy();
        view.requestFocusFromTouch();
        assertFalse(tile(view, 0).getChild(1).isVisible());
    }

    @Test
    public void defocusCancelsAPhotoFetchAndTheNextFocusFetchesAgain() throws Exception {
        call("5550001", CallLog.Calls.INCOMING_TYPE, DAY);
        AsyncTaskExecutor executor = AsyncTaskExecutor.getAsyncTaskExecutor();
        CountDownLatch busy = holdPhotoFetches(executor);
        TopContactsWidget widget = showWidget(WIDTH, HEIGHT);
        widget.onFocus();
        // One queued task means the list has arrived and the widget's photo fetch is waiting
        // behind the blocker.
        waitFor(() -> executor.getQueue().size() == 1);
        widget.onDefocus();
        busy.countDown();
        // The single worker takes tasks in order, so waiting on an empty task returns only after
        // the cancelled fetch has passed. Idling the looper then runs whatever that fetch posted.
        executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled fetch filled no tile, and the next focus has to start a fresh fetch to
        // fill one.
        assertNull(tile(widget, 0));
        widget.onFocus();
        waitFor(() -> tile(widget, 0) instanceof TopContactsButton);
    }

    @Test
    public void aListArrivingDuringAPhotoFetchGetsItsOwnPhotos() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        contact("Alice", false, photo, "5550001");
        call("5550001", CallLog.Calls.INCOMING_TYPE, DAY);
        // In the first list, Alice (called a day ago) ranks ahead of 5550002 (called two days
        // ago).
        call("5550002", CallLog.Calls.INCOMING_TYPE, 2 * DAY);
        AsyncTaskExecutor executor = AsyncTaskExecutor.getAsyncTaskExecutor();
        CountDownLatch busy = holdPhotoFetches(executor);
        TopContactsWidget widget = showWidget(WIDTH, HEIGHT);
        widget.onFocus();
        waitFor(() -> executor.getQueue().size() == 1);
        // A missed call half a day ago lifts 5550002 above Alice while the first photo fetch is
        // still blocked.
        call("5550002", CallLog.Calls.MISSED_TYPE, DAY / 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Start id 2 makes the service read the changed log.
        LauncherExample.sService.startCommand(0, 2);
        // The service comes back, as after its process was restarted, and the widget asks again.
        shadowOf(mApp).getBoundServiceConnections().get(0).onServiceConnected(null,
                LauncherExample.sService.get().onBind(null));
        // The test waits for a reply of its own, so the service has produced the new list before
        // the old fetch is released.
        LauncherExample.askList();
        busy.countDown();
        waitFor(() -> tile(widget, 0) instanceof TopContactsButton);
        Bitmap drawn = draw(widget.getContentView());
        Component number = tile(widget, 0), alice = tile(widget, 1);
        int glow = drawn.getPixel(number.getDrawnLeft() + 2, number.getDrawnTop() + 2);
        // Cell 0 now holds the uncontacted number, and its default picture shows more blue than
        // red at the edge. Cell 1 holds Alice with her red photo, so the photos follow the new
        // order and not the old one.
        assertTrue(Color.blue(glow) > Color.red(glow));
        int red = drawn.getPixel(alice.getDrawnLeft() + 5, alice.getDrawnTop() + 5);
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60);
    }

    @Test
    public void gridHasRowsByHeightAndColumnsByRows() {
        // Pairs of window height and expected cell count. Heights 300 and 400 both give nine
        // cells.
        int[][] sizes = { { 100, 5 }, { 200, 8 }, { 300, 9 }, { 400, 9 } };
        for (int[] size : sizes) {
            TopContactsWidget widget = showWidget(WIDTH, size[0]);
            assertEquals(size[1], cells(widget).getNbrChildren());
        }
        Component cells = cells(showWidget(WIDTH, 300));
        Component small = cells.getChild(1);
        // Cell 0 is the large tile: two small cells wide and two high, plus the 4-pixel gap
        // between them.
        assertEquals(2 * small.getWidth() + 4, cells.getChild(0).getWidth(), 0.01f);
        assertEquals(2 * small.getHeight() + 4, cells.getChild(0).getHeight(), 0.01f);
        assertTrue(cells.getChild(0).getX() < small.getX());
    }

    @Test
    @Config(qualifiers = "ar")
    public void gridIsMirroredRightToLeft() {
        Component cells = cells(showWidget(WIDTH, 300));
        assertTrue(cells.getChild(0).getX() > cells.getChild(1).getX());
    }

    @Test
    public void loadingTextShowsUntilTheListArrives() {
        call("5550001", CallLog.Calls.INCOMING_TYPE, DAY);
        TopContactsWidget widget = showWidget(WIDTH, HEIGHT);
        // Before focus nothing has asked the service for a list, so the panel shows the loading
        // text.
        assertTrue(showsText(widget, R.string.loading));
        widget.onFocus();
        waitFor(() -> tile(widget, 0) instanceof TopContactsButton);
        assertFalse(info(widget).isVisible());
    }

    @Test
    public void emptyListShowsTheEmptyState() {
        TopContactsWidget widget = showWidget(WIDTH, HEIGHT);
        widget.onFocus();
        // With no calls, no messages and no starred contacts, the list is empty. The panel shows
        // the empty text with its picture, and cell 0 stays empty.
        waitFor(() -> showsText(widget, R.string.empty_list));
        assertNotNull(((Image) info(widget).getChild(0)).getBitmap());
        assertEquals(0, cells(widget).getChild(0).getNbrChildren());
    }

    @Test
    public void tilesShowPhotosDefaultPictureOnGlowAndPlaceholders() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        contact("Alice", false, photo, "5550001");
        call("5550001", CallLog.Calls.INCOMING_TYPE, DAY);
        // 5550002 has no contact, so its tile gets the default picture. With only two entries,
        // cell 2 holds a nine-patch placeholder.
        call("5550002", CallLog.Calls.INCOMING_TYPE, 2 * DAY);
        TopContactsWidget widget = focusedWidget();
        Bitmap drawn = draw(widget.getContentView());
        Component alice = tile(widget, 0), other = tile(widget, 1);
        // The sample point is 5 pixels inside the tile, where Alice's solid red photo is drawn.
        int red = drawn.getPixel(alice.getDrawnLeft() + 5, alice.getDrawnTop() + 5);
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60);
        int glow = drawn.getPixel(other.getDrawnLeft() + 2, other.getDrawnTop() + 2);
        assertTrue(Color.blue(glow) > Color.red(glow));
        assertTrue(tile(widget, 2) instanceof NinePatchImage);
    }

    @Test
    public void photosAreDecodedSampledToTheDefaultPictureSize() throws Exception {
        // A 400-pixel square photo that must come back 100 pixels wide when decoded for the
        // default picture's size.
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        contact("Alice", false, photo, "5550001");
        call("5550001", CallLog.Calls.INCOMING_TYPE, DAY);
        LauncherExample.sService.startCommand(0, 1);
        ArrayList<String> uris = new ArrayList<>();
        // The photo URI comes from the service's list. The null entry next to it checks that a
        // missing URI yields a null bitmap in the same position.
        uris.add(LauncherExample.askList().getStringArray(TopContactsService.CONTACTS_PHOTOS)[0]);
        uris.add(null);
        Bitmap standard = BitmapFactory.decodeResource(mApp.getResources(),
                R.drawable.default_contact);
        ArrayList<Bitmap> result = new ArrayList<>();
        // The task hands the whole list of bitmaps to the callback at once, in URI order.
        new TopContactsAsyncTask(mApp.getContentResolver(), result::addAll, uris,
                standard.getWidth(), standard.getHeight())
                .executeOnExecutor(AsyncTaskExecutor.getAsyncTaskExecutor());
        waitFor(() -> result.size() == 2);
        assertEquals(100, result.get(0).getWidth());
        assertNull(result.get(1));
    }

    @Test
    public void tapTintsWhileHeldAndOpensTheQuickContact() {
        contact("Alice", false, null, "5550001");
        call("5550001", CallLog.Calls.INCOMING_TYPE, DAY);
        TopContactsWidget widget = focusedWidget();
        // Drawing sets the drawn positions that tap uses for coordinates and that the scene needs
        // for hit testing.
        draw(widget.getContentView());
        Component button = tile(widget, 0);
        tap(widget, button, MotionEvent.ACTION_DOWN);
        // While the press is held, the picture's paint carries a colour filter as a tint. Release
        // clears the filter and the click follows.
        assertNotNull(button.getChild(0).getPaint().getColorFilter());
        tap(widget, button, MotionEvent.ACTION_UP);
        assertNull(button.getChild(0).getPaint().getColorFilter());
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, started.getAction());
        // The quick-contact URI is built from Alice's lookup key and her contact id, which is 1
        // because she is the first contact inserted.
        assertEquals("content://com.android.contacts/contacts/lookup/key-Alice/1",
                started.getData().toString());
    }

    @Test
    public void tapOnANumberWithNoContactOffersToCreateOne() {
        call("5550002", CallLog.Calls.INCOMING_TYPE, DAY);
        TopContactsWidget widget = focusedWidget();
        draw(widget.getContentView());
        tap(widget, tile(widget, 0), MotionEvent.ACTION_DOWN);
        tap(widget, tile(widget, 0), MotionEvent.ACTION_UP);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, started.getAction());
        // A number with no contact opens show-or-create with a tel URI.
        assertEquals(Uri.fromParts("tel", "5550002", null), started.getData());
    }

    @Test
    public void keysMoveTheHighlightAndClick() {
        // Six calls aged one to six days, so cell i holds 555000i.
        for (int i = 0; i < 6; i++) {
            call("555000" + i, CallLog.Calls.INCOMING_TYPE, (i + 1) * DAY);
        }
        TopContactsWidget widget = focusedWidget();
        // Taking focus highlights cell 0. Right then moves the highlight to cell 1, which holds
        // 5550001; that number has no contact, so Enter starts a tel intent.
        widget.getContentView().requestFocusFromTouch();
        assertTrue(highlighted(widget, 0));
        key(widget, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(highlighted(widget, 0));
        assertTrue(highlighted(widget, 1));
        key(widget, KeyEvent.KEYCODE_ENTER);
        assertEquals(Uri.fromParts("tel", "5550001", null),
                shadowOf(mApp).getNextStartedActivity().getData());
        // Clearing focus hides the highlight again.
        widget.getContentView().clearFocus();
        assertFalse(highlighted(widget, 1));
    }

    @Test
    public void downFromTheLargeTileGoesToTheFirstCellOfRowThree() {
        // Seven entries at height 300 fill the large tile, the four small cells beside it, and
        // cells 5 and 6 of row three. Down from cell 0 lands on cell 5.
        for (int i = 0; i < 7; i++) {
            call("555000" + i, CallLog.Calls.INCOMING_TYPE, (i + 1) * DAY);
        }
        TopContactsWidget widget = focusedWidget();
        widget.getContentView().requestFocusFromTouch();
        key(widget, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(highlighted(widget, 5));
    }

    @Test
    public void themerFallsBackWithoutTheLauncher() {
        // With no launcher to ask, the asserted colour is the fallback.
        Themer.setContext(mApp);
        assertEquals(0xff33b5e5, Themer.getThemeColorFromLauncher());
    }

    @Test
    public void sameLastUpdateIsIgnored() throws Exception {
        call("5550001", CallLog.Calls.INCOMING_TYPE, DAY);
        TopContactsWidget widget = focusedWidget();
        Component button = tile(widget, 0);
        // Refocusing with no new data makes the service report the same list.
        widget.onDefocus();
        widget.onFocus();
        LauncherExample.deliverStarts();
        shadowOf(Looper.getMainLooper()).idle();
        // Draining the executor and the main looper lets any rebuild finish first. The same button
        // object afterwards shows the tiles were not rebuilt.
        AsyncTaskExecutor.getAsyncTaskExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(button, tile(widget, 0));
        // A new call changes the list, so the next focus must replace the tiles.
        call("5550002", CallLog.Calls.INCOMING_TYPE, 2 * DAY);
        widget.onDefocus();
        widget.onFocus();
        waitFor(() -> tile(widget, 0) != button && tile(widget, 1) instanceof TopContactsButton);
        assertNotSame(button, tile(widget, 0));
    }
}
