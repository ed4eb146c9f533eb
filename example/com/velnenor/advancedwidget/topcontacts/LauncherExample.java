/*
 * Drives the widget the way a launcher and the Android system would, inside Robolectric with
 * native graphics so that drawing yields real pixels. Setup helpers fill the call log, the SMS
 * boxes and the contacts through one content provider. They then register the service so that a
 * bindService call from the widget reaches it, and create, resume and lay out the widget in an
 * activity window. The widget's startService calls and Messenger replies only queue up, so waitFor
 * keeps delivering pending starts and idling the main looper until a condition holds. The other
 * test classes reuse these static helpers and the shared sService controller, so registerProviders
 * and registerService must run before any data or widget step.
 */
package com.velnenor.advancedwidget.topcontacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velnenor.advancedwidget.topcontacts.service.TopContactsService;
import com.velnenor.flix.components.Component;
import com.velnenor.stubs.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The start: does the launcher's part for the widget under Robolectric, which stands in for the
 * phone. Run it with {@code mvn -q test -Dtest=LauncherExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    /**
     * Milliseconds in one day. Ages passed to call and message are subtracted from the current
     * time, so 2 * DAY dates a row two days back.
     */
    public static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Default window size in pixels for showWidget.
     */
    public static final int WIDTH = 400, HEIGHT = 300;

    /**
     * Shared controller of the current service instance. registerService replaces it, and
     * deliverStarts, request and every direct startCommand call act on whichever instance it holds
     * at that moment.
     */
    public static ServiceController<TopContactsService> sService;

    /** Registers the stand-in providers as the OS would. */
    public static void registerProviders() {
        // One ProviderInfo whose authority lists three names separated by semicolons, so the
        // single provider answers call_log, sms and contacts URIs alike.
        ProviderInfo info = new ProviderInfo();
        info.authority = "call_log;sms;com.android.contacts";
        Robolectric.buildContentProvider(PhoneProvider.class).create(info);
    }

    /**
     * Inserts one call log row dated age milliseconds ago. A negative age dates the call in the
     * future.
     */
    public static void call(String number, int type, long age) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - age);
        resolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    public static void message(String box, String address, long age) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", System.currentTimeMillis() - age);
        resolver().insert(android.net.Uri.parse("content://sms/" + box), v);
    }

    /** Adds a contact with its numbers; a non-null photo is stored as a PNG. */
    public static void contact(String name, boolean starred, Bitmap photo, String... numbers) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // The lookup key is built from the name, so Alice gets key-Alice, which the quick-contact
        // URI in the widget tests relies on.
        v.put(ContactsContract.Contacts.LOOKUP_KEY, "key-" + name);
        v.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        if (photo != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality value, so the stored photo decodes back to
            // the same pixels.
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            v.put(ContactsContract.CommonDataKinds.Photo.PHOTO, png.toByteArray());
        }
        // The new contact's id is the last segment of the returned URI. Each number below is
        // inserted as a phone row pointing at that id, which is how several numbers belong to one
        // contact.
        long id = Long.parseLong(resolver().insert(ContactsContract.Contacts.CONTENT_URI, v)
                .getLastPathSegment());
        for (String number : numbers) {
            ContentValues p = new ContentValues();
            p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, p);
        }
    }

    /** Lets bindService reach the service, as Android does. */
    public static void registerService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started. Starts arrive later through deliverStarts or
        // through direct startCommand calls.
        sService = Robolectric.buildService(TopContactsService.class).create();
        Intent intent = new Intent().setClassName("com.velnenor.advancedwidget.topcontactsx",
                TopContactsService.class.getName());
        // Robolectric hands the binder from onBind to any bindService call whose intent matches
        // this one, so the widget's bind reaches this exact instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, TopContactsService.class),
                sService.get().onBind(intent));
    }

    /** Delivers the start commands that the widget sent since the last call. */
    public static void deliverStarts() {
        Intent started;
        // Drains every queued startService intent and delivers each one with start id 1.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                != null) {
            sService.withIntent(started).startCommand(0, 1);
        }
    }

    /** Creates the widget and shows its view in a launcher window at the given size. */
    public static TopContactsWidget showWidget(int width, int height) {
        TopContactsWidget widget = new TopContactsWidget();
        // The lifecycle callbacks run in host order: create, start, then resume. Only after that
        // is the content view attached.
        widget.onCreate(RuntimeEnvironment.getApplication());
        widget.onStart();
        widget.onResume();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout home = new FrameLayout(launcher);
        // Exact layout params give the view exactly width by height, and that size fixes the grid
        // it builds.
        home.addView(widget.getContentView(), new FrameLayout.LayoutParams(width, height));
        launcher.setContentView(home);
        // Runs layout and any posted work, so the view has its size before the caller reads tiles
        // or draws.
        shadowOf(Looper.getMainLooper()).idle();
        return widget;
    }

    /** Runs the main looper until the condition holds, as background results come in. */
    public static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock limit, so a condition that never holds ends in AssertionError
        // instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass forwards any starts the widget requested, runs main-looper messages such
            // as Messenger replies and posted results, and sleeps briefly so background threads
            // can progress.
            deliverStarts();
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    /** The tiles' contact buttons, in the order of the grid's cells. */
    public static Component tile(TopContactsWidget widget, int index) {
        return tile((TopContactsView) widget.getContentView(), index);
    }

    public static Component tile(TopContactsView view, int index) {
        // Child 0 of the scene holds the layout. Its child 2 is the group of grid cells, whose
        // children are indexed in cell order.
        Component cells = view.getScene().getChild(0).getChild(2);
        Component cell = cells.getChild(index);
        // An empty cell yields null. Otherwise its first child is returned: a TopContactsButton
        // for a filled tile, or another component for a placeholder.
        return cell.getNbrChildren() == 0 ? null : cell.getChild(0);
    }

    public static Bitmap draw(View view) {
        // The bitmap is sized from the view's laid-out width and height, so the view must already
        // be laid out, as showWidget ensures.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asks the service for its list over a Messenger, as the widget does, and waits for it. */
    public static Bundle askList() throws RemoteException {
        Bundle[] reply = request();
        // The slot fills only when the main looper runs the reply handler, which happens on each
        // pass of waitFor.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Sends the request; the reply's data lands in the returned array. */
    public static Bundle[] request() throws RemoteException {
        // A one-slot array lets the anonymous handler store the reply where the caller can read it
        // after request returns.
        Bundle[] reply = new Bundle[1];
        Message msg = Message.obtain(null, TopContactsService.GET_COMMUNICATION_LIST);
        // The reply handler runs on the main looper, so nothing lands in the array until that
        // looper is idled.
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message answer) {
                reply[0] = answer.getData();
            }
        });
        // Sends straight to the binder returned by onBind, with null as the intent, without going
        // through bindService.
        new Messenger(sService.get().onBind(null)).send(msg);
        return reply;
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void run() throws Exception {
        registerProviders();
        // A solid-colour photo for Alice. Her two numbers give the service two log entries that
        // belong to one contact.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffe91e63);
        contact("Alice", false, photo, "5550001", "+465550001");
        contact("Bob", true, null, "5550002");
        contact("Carol", false, null, "5550003");
        // Calls of each kind at different ages, plus one number with no contact and Carol reached
        // only by SMS, so the list mixes named, unnamed and message-only entries.
        call("5550001", CallLog.Calls.OUTGOING_TYPE, DAY);
        call("+465550001", CallLog.Calls.INCOMING_TYPE, 2 * DAY);
        call("5550002", CallLog.Calls.MISSED_TYPE, DAY / 2);
        call("5559999", CallLog.Calls.INCOMING_TYPE, 3 * DAY);
        message("inbox", "5550003", 5 * DAY);
        message("sent", "5550003", 6 * DAY);
        registerService();

        TopContactsWidget widget = showWidget(WIDTH, HEIGHT);
        TopContactsView view = (TopContactsView) widget.getContentView();
        widget.onFocus();
        // Focusing binds and starts the service. Tiles turn into buttons only once the list and
        // its photos have arrived, so the test waits on the first tile.
        waitFor(() -> tile(widget, 0) instanceof TopContactsButton);

        File png = new File("target/widget.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
        Bundle list = askList();
        String[] names = list.getStringArray(TopContactsService.CONTACTS_NAMES);
        String[] numbers = list.getStringArray(TopContactsService.CONTACTS_NUMBERS);
        // Tiles are read up to the first cell that is not a button. names and numbers are parallel
        // arrays, and a null name means the number has no contact.
        for (int i = 0; tile(widget, i) instanceof TopContactsButton; i++) {
            System.out.println("Tile " + i + ": " + (names[i] != null ? names[i] : numbers[i]));
        }

        // A D-pad press takes the launcher out of touch mode and focuses the widget.
        view.requestFocusFromTouch();
        // Right moves the highlight from cell 0 to cell 1, and Enter clicks it, which starts an
        // activity that the shadow application records.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Started: " + started.getAction() + " " + started.getData());

        // Teardown runs the lifecycle in reverse order, starting with defocus.
        widget.onDefocus();
        widget.onPause();
        widget.onStop();
        widget.onDestroy();
    }
}
