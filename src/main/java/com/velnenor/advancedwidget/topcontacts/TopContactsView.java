/*
 * Shows the user's top contacts as a grid of buttons in a flix scene, fed by a bound service.
 * onFocus binds the service, and once connected getCallList sends a request whose reply reaches
 * handleContactsList through IncomingHandler. A non-empty list starts TopContactsAsyncTask to load
 * photos, and onPicturesFetched then builds the buttons in populateViews. mContacts,
 * mFetchedContacts, mPictureFetcher and mTimeStamp are shared by these steps and decide whether a
 * reply or a fetch result is used. onCreateScene must have run before onFocus, because binding and
 * label updates go through mScene.
 */
package com.velnenor.advancedwidget.topcontacts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.sonyericsson.bidi.BidiUtils;
import com.velnenor.advancedwidget.topcontacts.service.TopContactsService;
import com.velnenor.flix.Scene;
import com.velnenor.flix.SceneView;
import com.velnenor.flix.accessibility.KeyboardFocusManager;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.util.Layouter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TopContactsView extends SceneView implements TopContactsAsyncTask.InfoPreparedListener {
    /**
     * Turns D-pad and Enter key events into KeyboardFocusManager moves, and turns view focus
     * changes into setting or clearing keyboard focus.
     */
    protected class KeyboardFocusController implements OnFocusChangeListener, OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The event counts as consumed only when focus actually moved or a select happened, so
            // other keys pass on to the rest of the view system.
            boolean used = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // focusNext returns false when nothing lies in that direction, and then
                        // the key is not consumed.
                        if (mKeyboardFocusManager.focusNext(FOCUS_DOWN)) {
                            used = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (mKeyboardFocusManager.focusNext(FOCUS_UP)) {
                            used = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (mKeyboardFocusManager.focusNext(FOCUS_LEFT)) {
                            used = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (mKeyboardFocusManager.focusNext(FOCUS_RIGHT)) {
                            used = true;
                        }
                        break;
                    // Center and Enter select on key down and activate on key up. The key-up event
                    // is not reported as consumed.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        mKeyboardFocusManager.select();
                        used = true;
                        break;
                    default:
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        mKeyboardFocusManager.activate();
                        break;
                    default:
                        break;
                }
            }
            // Redraws only when the focus state changed.
            if (used) {
                invalidate();
            }
            return used;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Gaining view focus puts keyboard focus on the component registered by setFirst
                // in populateViews.
                mKeyboardFocusManager.focusFirst();
            } else {
                mKeyboardFocusManager.clearFocus();
            }
            TopContactsView.this.postInvalidate();
        }
    }

    /**
     * Static, and holds the view only weakly, so the Messenger built on it does not keep the view
     * alive. Replies that arrive after the view is collected are dropped.
     */
    private static class IncomingHandler extends Handler {
        private WeakReference<TopContactsView> mView;

        public IncomingHandler(TopContactsView view) {
            mView = new WeakReference<TopContactsView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TopContactsService.RESULT_COMMUNICATION_LIST: {
                    TopContactsView view = mView.get();
                    if (view != null) {
                        view.handleContactsList(msg);
                    }
                    break;
                }
                default:
                    // Any other message code goes to the default Handler handling.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Fraction of a button's height given to its label. For a 100 px button the label is 21 px in
     * portrait and 28 px in landscape.
     */
    private static final float LABEL_HEIGHT = 0.21f;

    private static final float LABEL_HEIGHT_LANDSCAPE = 0.28f;

    /**
     * Marks mTimeStamp as holding no accepted list, so the next reply is never equal to it.
     */
    private static final int INVALID_TIME = -1;

    /**
     * Gates both the handling of replies and the refetch of pictures; it is true only between
     * onFocus and onDefocus.
     */
    private boolean mHasFocus;

    private boolean mIsBound;

    /**
     * Null until the service connects and again after it disconnects.
     */
    private Messenger mService;

    private Component mContent;

    private Component mContactButtons;

    private Component mInfoContainer;

    private Image mInfoImage;

    private Image mInfoLabel;

    /**
     * Non-null while a picture fetch is outstanding; onPicturesFetched sets it back to null.
     */
    private AsyncTask<Void, Void, ArrayList<Bitmap>> mPictureFetcher = null;

    /**
     * Latest list taken from the service. It is compared by reference with mFetchedContacts, the
     * list the running fetch was started for, to tell whether the fetched pictures still apply.
     */
    private ArrayList<TopContactsInfo> mContacts = new ArrayList<TopContactsInfo>();

    private ArrayList<TopContactsInfo> mFetchedContacts;

    /**
     * Decoded once per fetch. Its width and height are passed to the task, and it replaces any
     * picture that comes back null.
     */
    private Bitmap mDefaultPicture;

    private int mNumberOfRows;

    private float mButtonLabelHeight;

    private float mInfoLabelWidth;

    private KeyboardFocusManager mKeyboardFocusManager;

    private boolean mIsBidi;

    private long mTimeStamp = INVALID_TIME;

    /**
     * A list is requested as soon as the connection exists, because getCallList needs mService to
     * be set.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            getCallList();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    public TopContactsView(Context context) {
        super(context);
        KeyboardFocusManager.FocusEventListener focusHandler = new KeyboardFocusManager.FocusEventListener() {
            @Override
            public void onKeyboardFocusEvent(KeyboardFocusManager focusManager,
                    int focusEventType, Component from, int direction) {
                // Only contact buttons react. Focus toggles their highlight, and selection acts as
                // a click at (0, 0).
                if (from instanceof TopContactsButton) {
                    switch (focusEventType) {
                        case KeyboardFocusManager.EVENT_COMPONENT_DEFOCUSED:
                            ((TopContactsButton)from).setHighlight(false);
                            break;
                        case KeyboardFocusManager.EVENT_COMPONENT_FOCUSED:
                            ((TopContactsButton)from).setHighlight(true);
                            break;
                        case KeyboardFocusManager.EVENT_COMPONENT_SELECTED:
                            ((TopContactsButton)from).onClick(0f, 0f);
                            break;
                    }
                }
            }
        };
        mKeyboardFocusManager = new KeyboardFocusManager();
        mKeyboardFocusManager.setDefaultFocusEventHandler(focusHandler);
        mKeyboardFocusManager.setAllowedAngle(60f);
        // Needed so the view can take focus and receive the key events handled above.
        setFocusable(true);
        KeyboardFocusController keyboardFocusController = new KeyboardFocusController();
        setOnFocusChangeListener(keyboardFocusController);
        setOnKeyListener(keyboardFocusController);
        // Right-to-left scripts mirror the info label and the button grid.
        mIsBidi = BidiUtils.isRtlAlphabet(context);
    }

    public void onFocus() {
        mHasFocus = true;
        // The reply arrives later through the connection callback and the handler.
        doBindService();
    }

    public void onDefocus() {
        mHasFocus = false;
        // Cancelling with false does not interrupt the task's background work if it is already
        // running.
        doUnbindService();
        cancelDataFetcher();
    }

    private void cancelDataFetcher() {
        if (mPictureFetcher != null && mPictureFetcher.getStatus() != AsyncTask.Status.FINISHED) {
            mPictureFetcher.cancel(false);
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {
        // Drops the handler so the focus manager no longer refers back into this view.
        mKeyboardFocusManager.setDefaultFocusEventHandler(null);
    }

    @Override
    protected void onRecreateScene(Scene scene, int width, int height) {
        mScene.clearAllDescendants();
        createScene(scene, width, height);
        int size = mContacts.size();
        updateInfoLabel(size);
        if (size != 0) {
            fetchContactPictures(mContacts);
        }
    }

    @Override
    protected void onCreateScene(Scene scene, int width, int height) {
        mScene = scene;
        Resources res = mScene.getContext().getResources();
        // Only part of the given width is used. For example, with a width of 480 and a fraction of
        // 0.9, the plate is 432 minus both margins wide.
        float widgetXScale = res.getFraction(R.dimen.widgetfillx, 1, 0);
        float widgetWidth = width * widgetXScale;
        float margin = res.getDimensionPixelSize(R.dimen.widget_margin);
        float padding = res.getDimensionPixelSize(R.dimen.padding);
        mContent = new Component(mScene);
        mContent.setMargin(margin);
        mNumberOfRows = TopContactsUtils.getNumberOfRows(res, height);

        // Create the background image
        NinePatchImage bg = new NinePatchImage(mScene, R.drawable.plate);
        bg.setContentSize(widgetWidth - 2f * margin, height - 2f * margin);
        mContent.addChild(bg);
        mScene.addChild(mContent);

        // Create the info image and label
        mInfoContainer = new Component(mScene);
        mInfoImage = new Image(mScene, R.drawable.empty_state_image);
        mInfoContainer.addChild(mInfoImage);
        mInfoLabel = new Image(mScene);
        // The label gets half the plate's width; the same width is reused when the label text is
        // replaced in updateInfoLabel.
        mInfoLabelWidth = bg.getWidth() * 0.5f;
        mInfoLabel.setBitmap(TopContactsUtils.createLabelBitmap(mScene.getContext(),
                        res.getString(R.string.loading),
                        res.getDimension(R.dimen.text_medium),
                        mInfoLabelWidth, false));
        Image infoLabelContainer = new Image(mScene);
        infoLabelContainer.setSize(mInfoLabelWidth, mInfoLabel.getHeight());
        infoLabelContainer.setPadding(2.5f * padding);
        infoLabelContainer.addChild(mInfoLabel);
        mInfoContainer.addChild(infoLabelContainer);
        // The two branches mirror the anchor values, so in right-to-left layouts the label sits on
        // the other side of the image.
        if (mIsBidi) {
            Layouter.place(infoLabelContainer, 1f, 0.5f, mInfoImage, 0f, 0.5f);
        } else {
            Layouter.place(infoLabelContainer, 0f, 0.5f, mInfoImage, 1f, 0.5f);
        }
        mContent.addChild(mInfoContainer);
        // Called before the container is placed, so the placement below works on the size that
        // encloses the image and the label.
        Layouter.envelopDescendants(mInfoContainer);
        if (mIsBidi) {
            Layouter.place(mInfoContainer, 0f, 0.5f, bg, 0f, 0.5f,
                    Layouter.EDGE_INNER);
        } else {
            Layouter.place(mInfoContainer, 1f, 0.5f, bg, 1f, 0.5f,
                    Layouter.EDGE_INNER);
        }
        Layouter.snapToPixel(mInfoContainer);
        // Create the empty top contact buttons
        mContactButtons = createTopContactButtons(mScene, bg, padding, mNumberOfRows);
        mContent.addChild(mContactButtons);
        Layouter.envelopDescendants(mContactButtons);
        Layouter.place(mContactButtons, 0.5f, 0.5f, bg, 0.5f, 0.5f, Layouter.EDGE_INNER);
        Layouter.snapToPixel(mContactButtons);
    }

    /**
     * Four rows give 3 columns, two or three rows give 4, and any other count keeps 5. With more
     * than two rows the top-left cell takes a 2x2 block, and cells (row 0, col 1), (row 1, col 0)
     * and (row 1, col 1) are skipped. For 3 rows by 4 columns this leaves 9 containers in
     * row-major order, with index 5 directly below the big cell. For 4 rows by 3 columns there are
     * also 9, with index 3 below it.
     */
    private Component createTopContactButtons(Scene scene, NinePatchImage bg, float padding,
            int numberOfRows) {
        int numberOfColumns = 5;
        switch (numberOfRows) {
            case 1:
                numberOfColumns = 5;
                break;
            case 2:
            case 3:
                numberOfColumns = 4;
                break;
            case 4:
                numberOfColumns = 3;
                break;
        }
        boolean isBigContact = false;
        if (numberOfRows > 2) {
            isBigContact = true;
        }
        Component contactButtons = new Component(scene);
        float paddingBetweenButtonsX = padding;
        // A single row has no vertical gap between buttons.
        float paddingBetweenButtonsY = (numberOfRows == 1) ? 0f : padding;

        // Example: an inner width of 400, padding of 10 and 4 columns gives (400 - 20 - 30) / 4 =
        // 87.5 per button.
        float buttonWidth = (bg.getWidth(Component.EDGE_INNER) - 2f * padding
                - (numberOfColumns - 1) * paddingBetweenButtonsX)
                / numberOfColumns;
        float buttonHeight = (bg.getHeight(Component.EDGE_INNER) - 2f * padding
                - (numberOfRows - 1) * paddingBetweenButtonsY)
                / numberOfRows;
        boolean isHorizontal = TopContactsUtils.isOrientationLandscape(scene.getContext());
        mButtonLabelHeight = isHorizontal ? buttonHeight * LABEL_HEIGHT_LANDSCAPE : buttonHeight
                * LABEL_HEIGHT;
        float dx = paddingBetweenButtonsX + buttonWidth;
        float dy = paddingBetweenButtonsY + buttonHeight;
        for (int row = 0; row < numberOfRows; row++) {
            for (int column = 0; column < numberOfColumns; column++) {
                if (!isBigContact || (column != 0 || row != 1) && (column != 1 || row != 0)
                        && (column != 1 || row != 1)) {
                    Component buttonContainer = new Component(scene);
                    if (isBigContact && column == 0 && row == 0) {
                        // The big cell spans two cells plus the gap between them, for example 2 *
                        // 87.5 + 10 = 185 wide.
                        buttonContainer.setSize(2f * buttonWidth + paddingBetweenButtonsX, 2f
                                * buttonHeight
                                + paddingBetweenButtonsY);
                    } else {
                        buttonContainer.setSize(buttonWidth, buttonHeight);
                    }
                    contactButtons.addChild(buttonContainer);
                    if (mIsBidi) {
                        // The right-to-left branch negates x and uses horizontal anchor 1, which
                        // lays the columns out mirrored.
                        buttonContainer.setPosition(-dx * column, dy * row, 1f, 0f);
                    } else {
                        buttonContainer.setPosition(dx * column, dy * row, 0f, 0f);
                    }
                }
            }
        }
        return contactButtons;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mScene.draw(canvas);
    }

    private void getCallList() {
        try {
            // replyTo routes the service's answer back to mMessenger, which handles it as
            // RESULT_COMMUNICATION_LIST.
            Message msg = Message.obtain(null, TopContactsService.GET_COMMUNICATION_LIST);
            msg.replyTo = mMessenger;
            // mService must be non-null here; a failed send shows the empty-state label.
            mService.send(msg);
        } catch (RemoteException e) {
            updateInfoLabel(0);
            Log.w(TopContactsView.class.getPackage().getName(), "Could not send message");
        }
    }

    private void handleContactsList(Message msg) {
        // Replies arriving while unfocused are dropped without touching mTimeStamp, so a later
        // reply is still processed.
        if (mHasFocus) {
            ArrayList<TopContactsInfo> contacts = new ArrayList<TopContactsInfo>();
            Bundle data = msg.getData();
            long timeStamp = data.getLong(TopContactsService.LAST_UPDATE);
            // Replies carrying the same LAST_UPDATE value are ignored. mTimeStamp is reset to
            // INVALID_TIME when a fetch fails, so the next reply is processed again.
            if (mTimeStamp != timeStamp) {
                mTimeStamp = timeStamp;
                String[] names = data.getStringArray(TopContactsService.CONTACTS_NAMES);
                String[] numbers = data.getStringArray(TopContactsService.CONTACTS_NUMBERS);
                String[] thumbs = data.getStringArray(TopContactsService.CONTACTS_THUMBS);
                String[] photos = data.getStringArray(TopContactsService.CONTACTS_PHOTOS);
                String[] uris = data.getStringArray(TopContactsService.CONTACTS_URI);
                int[] scores = data.getIntArray(TopContactsService.SCORES);
                // All arrays are indexed by position in names, so each must be at least as long as
                // names.
                for (int i = 0; i < names.length; i++) {
                    TopContactsInfo info = new TopContactsInfo(numbers[i], names[i], scores[i],
                            thumbs[i], photos[i], uris[i]);
                    contacts.add(info);
                }
                int size = contacts.size();
                // An empty list shows the empty-state label and clears every cell, including any
                // buttons from an earlier list.
                if (size == 0) {
                    updateInfoLabel(size);
                    for (int i = 0; i < mContactButtons.getNbrChildren(); i++) {
                        Component buttonContainer = mContactButtons.getChild(i);
                        buttonContainer.clearAllDescendants();
                    }
                } else {
                    fetchContactPictures(contacts);
                }
                // Set after fetchContactPictures, so a newly started fetch has mFetchedContacts
                // equal to this same list and its result passes the reference check. If a fetch
                // was already running, the lists differ and the new one is fetched when it ends.
                mContacts = contacts;
            }
        }
    }

    private void fetchContactPictures(ArrayList<TopContactsInfo> contacts) {
        // Only one fetch runs at a time. A list arriving meanwhile still replaces mContacts, and
        // its own fetch starts when the running one ends.
        if (mPictureFetcher == null) {
            mFetchedContacts = contacts;

            // Decoded again for each fetch because onPicturesFetched releases it.
            mDefaultPicture = BitmapFactory.decodeResource(mScene.getContext().getResources(),
                    R.drawable.default_contact);
            ArrayList<String> uris = new ArrayList<String>();
            for (TopContactsInfo info : contacts) {
                // URIs are in contact order, so the returned pictures can be matched to contacts
                // by index.
                uris.add(info.getPhotoUri());
            }

            mPictureFetcher = new TopContactsAsyncTask(mScene.getContext()
                    .getContentResolver(), this, uris, mDefaultPicture.getWidth(),
                    mDefaultPicture.getHeight());
            // Runs on the shared executor from AsyncTaskExecutor.
            mPictureFetcher.executeOnExecutor(AsyncTaskExecutor.getAsyncTaskExecutor());
        }
    }

    /**
     * A non-zero count hides the info area and releases its bitmaps. Zero shows the empty-list
     * text and decodes the image again only if it was released before.
     */
    private void updateInfoLabel(int numTopContacts) {
        if (numTopContacts != 0) {
            mInfoContainer.setVisible(false);
            mInfoImage.setBitmap(null);
            mInfoLabel.setBitmap(null);
        } else {
            Resources res = mScene.getContext().getResources();
            mInfoLabel.setBitmap(TopContactsUtils.createLabelBitmap(mScene.getContext(),
                    res.getString(R.string.empty_list),
                    res.getDimension(R.dimen.text_medium), mInfoLabelWidth, false));
            if (mInfoImage.getBitmap() == null) {
                mInfoImage.setBitmap(BitmapFactory.decodeResource(res,
                        R.drawable.empty_state_image));
            }
            mInfoContainer.setVisible(true);
        }
        invalidate();
    }

    public void doBindService() {
        Intent intent = new Intent();
        // Targets the service by an explicit package and class name. startService keeps the
        // service running beyond this binding.
        intent.setClassName("com.velnenor.advancedwidget.topcontactsx",
                TopContactsService.class.getName());
        mScene.getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mScene.getContext().startService(intent);
        // Set without checking the result of bindService.
        mIsBound = true;
    }

    public void doUnbindService() {
        if (mIsBound) {
            // Guarded by mIsBound so unbinding only happens after a bind.
            mScene.getContext().unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    public void onPicturesFetched(ArrayList<Bitmap> pictures) {
        // Cleared first so that the refetch below can start a new task.
        mPictureFetcher = null;
        if (pictures == null) {

            // A null result means the fetch failed. Resetting the time stamp makes the next reply
            // with the same LAST_UPDATE be processed again.
            mTimeStamp = INVALID_TIME;
            mDefaultPicture = null;

        } else {

            int size = pictures.size();
            // Pictures are matched to contacts by index, so they are used only for the list they
            // were fetched for.
            if (mFetchedContacts == mContacts && size == mContacts.size()) {
                for (int i = 0; i < size; i++) {
                    Bitmap picture = pictures.get(i);
                    if (picture == null) {
                        // The contact is flagged so it is known that it shows the default picture.
                        pictures.set(i, mDefaultPicture);
                        mContacts.get(i).setUsingDefaultPicture(true);
                    }
                }

                updateInfoLabel(size);
                populateViews(mContacts, pictures);
            }
            mDefaultPicture = null;
        }
        // Starts a fetch for a list that arrived while this one was running. After a failure on
        // the same list the two are equal, so no retry happens here.
        if (mHasFocus && mFetchedContacts != mContacts && mContacts.size() != 0) {
            fetchContactPictures(mContacts);
        }
    }

    /**
     * Rebuilds the focus order along with the buttons. The button count is the smaller of the
     * contact count and the number of cells: 12 contacts in 9 cells give 9 buttons, and 5 contacts
     * give 5 buttons and 4 placeholders.
     */
    private void populateViews(ArrayList<TopContactsInfo> contacts, ArrayList<Bitmap> pictures) {
        Component focused = mKeyboardFocusManager.getFocused();
        mKeyboardFocusManager.clear();
        int max = mContactButtons.getNbrChildren();
        int size = (max > contacts.size()) ? contacts.size() : max;
        for (int i = 0; i < size; i++) {
            Component buttonContainer = mContactButtons.getChild(i);
            buttonContainer.clearAllDescendants();
            TopContactsButton button = new TopContactsButton(mScene,
                    contacts.get(i), pictures.get(i),
                    buttonContainer.getWidth(), buttonContainer.getHeight(), mButtonLabelHeight);
            buttonContainer.addChild(button);
            mKeyboardFocusManager.add(button);
            if (i == 0) {
                mKeyboardFocusManager.setFirst(button);
            }
        }

        // Fill with placeholders if there are not enough top contacts.
        if (size < max) {
            for (int i = size; i < max; i++) {
                Component buttonContainer = mContactButtons.getChild(i);
                buttonContainer.clearAllDescendants();

                NinePatchImage empty = new NinePatchImage(mScene, R.drawable.empty_profile);
                empty.setContentSize(buttonContainer.getWidth(), buttonContainer.getHeight());
                buttonContainer.addChild(empty);
            }
        }

        // The old buttons were discarded, so if anything had keyboard focus it moves to the new
        // first button.
        if (focused != null) {
            mKeyboardFocusManager.focusFirst();
        }
        // Sends focus down from the big cell to the cell directly below it, which is container 5
        // in the 3-row grid and container 3 in the 4-row grid. The size check ensures that cell
        // holds a button.
        if (mNumberOfRows == 3 && size > 5) {
            Component left = mContactButtons.getChild(0).getChild(0);
            Component leftNext = mContactButtons.getChild(5).getChild(0);
            mKeyboardFocusManager.setNext(left, FOCUS_DOWN, leftNext);
        } else if (mNumberOfRows == 4 && size > 3) {
            Component left = mContactButtons.getChild(0).getChild(0);
            Component leftNext = mContactButtons.getChild(3).getChild(0);
            mKeyboardFocusManager.setNext(left, FOCUS_DOWN, leftNext);
        }
        invalidate();
    }
}
