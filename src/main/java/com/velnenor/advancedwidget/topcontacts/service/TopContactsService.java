/*
 * Ranks the people the user has contacted over the last thirty days by scoring call-log and SMS
 * rows, and hands the top ten to clients over a Messenger. A start command posts a ServiceTask to
 * the Worker. The task collects calls, inbox messages and sent messages into one map keyed by
 * number, looks each new number up in the contacts provider, merges numbers that share a contact
 * lookup key and sorts by score. If no entries remain, it uses starred contacts instead. When the
 * task finishes, it copies the results into parallel arrays and sets the readiness flag.
 * GET_COMMUNICATION_LIST requests that arrive before then are queued and answered together.
 * Content observers clear readiness when calls, messages or contacts change, and the service stops
 * itself five minutes after the last start command.
 */
package com.velnenor.advancedwidget.topcontacts.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.velnenor.flix.util.Worker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TopContactsService extends Service {

    /**
     * The "what" code of every reply; clients send GET_COMMUNICATION_LIST with replyTo set and get
     * back a message with this code.
     */
    public static final int RESULT_COMMUNICATION_LIST = 2;

    public static final int GET_COMMUNICATION_LIST = 1;

    /**
     * Bundle keys for the reply. The array values are parallel: index i of each array describes
     * the same entry, ordered from the highest score down.
     */
    public static final String CONTACTS_NUMBERS = "numbers";

    /**
     * Holds mTimeStamp, the time in milliseconds at which the sent arrays were built.
     */
    public static final String LAST_UPDATE = "last update";

    public static final String CONTACTS_NAMES = "names";

    public static final String CONTACTS_THUMBS = "thumbs";

    public static final String CONTACTS_PHOTOS = "photos";

    public static final String CONTACTS_URI = "uri";

    public static final String SCORES = "scores";

    /**
     * Column names in the SMS provider's rows: the other party's address and the message time in
     * milliseconds.
     */
    private static final String MESSAGE_NUMBER = "address";

    private static final String MESSAGE_DATE = "date";

    private static final Uri MESSAGING_URI = Uri.parse("content://sms");

    private static final Uri MESSAGING_INBOX_URI = Uri.parse("content://sms/inbox");

    private static final Uri MESSAGING_SENT_URI = Uri.parse("content://sms/sent");

    /**
     * 86,400,000 ms. This is a long, so ONE_MONTH (30 days, 2,592,000,000 ms) is computed as a
     * long and does not overflow.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    private static final long ONE_MONTH = ONE_DAY * 30;

    private static final long HALF_HOUR = 30 * 60 * 1000;

    private static final long ONE_HOUR = HALF_HOUR * 2;

    /**
     * 300,000 ms of idle time after a start command before the service stops itself.
     */
    private static final int FIVE_MINUTES = 60 * 1000 * 5;

    private static final int RESULT_LIMIT = 10;

    /**
     * Marks that no read has completed yet, so onStartCommand's age check does not apply.
     */
    private static final int INVALID_TIME = -1;

    /**
     * Prefix for the ids of numbers that match no contact, giving "NO_ID" followed by the number.
     */
    private static final String NONE_CONTACT_ITEM = "NO_ID";

    /**
     * This array and the five that follow are replaced together only in ServiceTask.onFinish, and
     * all six have the same length, at most RESULT_LIMIT.
     */
    private String[] mNumbers;

    private String[] mNames;

    private String[] mThumbUris;

    private String[] mPhotoUris;

    private String[] mContactUris;

    private int[] mScores;

    /**
     * Set only when a task publishes its results. readLogData and any observed content change
     * clear it, and while it is false every request is queued.
     */
    private boolean mDataReady;

    private long mTimeStamp = INVALID_TIME;

    /**
     * readLogData cancels all earlier tasks before posting a new one. Both task steps check
     * isCanceled, so only the latest task publishes.
     */
    private Worker mWorker = new Worker();

    /**
     * Its binder is what onBind returns, so clients reach IncomingHandler through it.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    /**
     * Copies of requests that arrived while data was not ready, answered together when a task
     * finishes.
     */
    private ArrayList<Message> mPendingRequests = new ArrayList<Message>();

    /**
     * Built during field initialisation on the service's main thread, so the self-stop runnable
     * and observer callbacks run on that thread.
     */
    private Handler mHandler = new Handler();

    private ChangeObserver mChangeObserver = new ChangeObserver(mHandler);

    private Runnable mSelfKillRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        // notifyForDescendants is true, so changes to any URI under these roots also reach the
        // observer.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                mChangeObserver);
        getContentResolver().registerContentObserver(MESSAGING_URI, true, mChangeObserver);
        getContentResolver().registerContentObserver(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, true, mChangeObserver);
    }

    @Override
    public void onDestroy() {
        // One unregister call removes the observer from all three registrations made in onCreate.
        getContentResolver().unregisterContentObserver(mChangeObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels the pending stop, so each start command restarts the five-minute countdown.
        mHandler.removeCallbacks(mSelfKillRunnable);
        long timeStamp = System.currentTimeMillis();
        // A re-read happens when data is not ready, or when an earlier read exists and the clock
        // is either before it or more than half an hour past it. For a read at time T, a start at
        // T+20 min reuses the data and a start at T+31 min reads again. If a task is still
        // running, readLogData cancels it and starts a new one.
        if (!mDataReady || (mTimeStamp != INVALID_TIME && (timeStamp < mTimeStamp || timeStamp > mTimeStamp
                + HALF_HOUR))) {
            readLogData();
        }
        mHandler.postDelayed(mSelfKillRunnable, FIVE_MINUTES);
        // The system does not recreate the service after killing it; the next start command or
        // bind brings it back.
        return Service.START_NOT_STICKY;
    }

    private void readLogData() {
        // Cleared before posting, so requests arriving while the task runs are queued rather than
        // answered with old arrays.
        mDataReady = false;
        ServiceTask task = new ServiceTask();
        mWorker.cancelAll();
        mWorker.post(task);
    }

    /**
     * msg is a client request to answer or queue. A null msg means the queue should be flushed
     * with fresh data.
     */
    private void getCommunicationList(Message msg) {
        if (!mDataReady) {
            // The looper recycles the incoming message after handleMessage returns, so a copy is
            // kept to hold on to its replyTo.
            Message message = Message.obtain();
            message.copyFrom(msg);
            mPendingRequests.add(message);
        } else {
            try {
                // The arrays themselves go into the bundle. Later reads replace the fields with
                // new arrays rather than writing into these ones.
                Message message = Message.obtain(null, RESULT_COMMUNICATION_LIST);
                Bundle bundle = new Bundle();
                bundle.putStringArray(CONTACTS_NUMBERS, mNumbers);
                bundle.putStringArray(CONTACTS_NAMES, mNames);
                bundle.putStringArray(CONTACTS_THUMBS, mThumbUris);
                bundle.putStringArray(CONTACTS_PHOTOS, mPhotoUris);
                bundle.putStringArray(CONTACTS_URI, mContactUris);
                bundle.putIntArray(SCORES, mScores);
                bundle.putLong(LAST_UPDATE, mTimeStamp);
                message.setData(bundle);
                // A direct request gets an answer only for its sender; the queue is left alone in
                // this branch.
                if (msg != null) {
                    msg.replyTo.send(message);
                } else if (mPendingRequests.size() > 0) {
                    // Each client gets its own copy, and one that cannot be reached does not keep
                    // the reply from the others.
                    for (Message request : mPendingRequests) {
                        try {
                            request.replyTo.send(Message.obtain(message));
                        } catch (RemoteException e) {
                            Log.w(TopContactsService.class.getPackage().getName(),
                                    "Could not send message");
                        }
                    }
                    mPendingRequests.clear();
                }
            } catch (RemoteException e) {
                // A failed reply to a direct request is only logged; the request is not kept for a
                // retry.
                Log.w(TopContactsService.class.getPackage().getName(), "Could not send message");
            }
        }
    }

    /**
     * Adds a score for every call in the last thirty days to the item for its number. The contact
     * lookup runs only the first time a number string is seen. Unlike inbox addresses, call
     * numbers are not checked with isValidNumber.
     */
    private static void readCallLogItems(HashMap<String, LogItem> items, ContentResolver resolver) {
        Cursor c = null;
        try {
            c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
                    CallLog.Calls.DATE,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE
            }, "date >= " + (System.currentTimeMillis() - ONE_MONTH), null, "date DESC");
            // A null or empty cursor leaves the map unchanged.
            if (c == null || !c.moveToFirst()) {
                return;
            }

            while (!c.isAfterLast()) {
                String number = c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER));

                // Keys are raw number strings, so one person reached through differently formatted
                // numbers gets several items, which combineDuplicates merges by lookup key.
                if (!items.containsKey(number)) {
                    items.put(number, createLogItem(number, resolver));
                }
                items.get(number).addToScore(
                        getCallScore(c.getString(c.getColumnIndexOrThrow(CallLog.Calls.DATE)),
                                c.getString(c.getColumnIndexOrThrow(CallLog.Calls.TYPE))));
                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Both passes add to the same map, so a number's call, received and sent scores all build up
     * on one item.
     */
    private static void readMessageLogItems(HashMap<String, LogItem> items, ContentResolver resolver) {
        readIncomingMessageLogItems(items, resolver);
        readOutgoingMessageLogItems(items, resolver);
    }

    private static void readIncomingMessageLogItems(HashMap<String, LogItem> items,
            ContentResolver resolver) {
        Cursor c = null;
        try {
            c = resolver.query(MESSAGING_INBOX_URI, new String[] {
                    MESSAGE_DATE,
                    MESSAGE_NUMBER
            }, "date >= " + (System.currentTimeMillis() - ONE_MONTH), null, null);
            if (c == null || !c.moveToFirst()) {
                return;
            }

            while (!c.isAfterLast()) {
                String number = c.getString(c.getColumnIndexOrThrow(MESSAGE_NUMBER));
                // Only inbox addresses made solely of digits and '+' are counted. "+15551234"
                // passes; a sender name such as "Bank" or a number containing a space is skipped.
                if (isValidNumber(number)) {
                    if (!items.containsKey(number)) {
                        items.put(number, createLogItem(number, resolver));
                    }
                    items.get(number).addToScore(
                            getMessageScore(c.getString(c.getColumnIndexOrThrow(MESSAGE_DATE))));
                }
                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static void readOutgoingMessageLogItems(HashMap<String, LogItem> items,
            ContentResolver resolver) {
        Cursor c = null;
        try {
            c = resolver.query(MESSAGING_SENT_URI, new String[] {
                    MESSAGE_DATE,
                    MESSAGE_NUMBER
            }, "date >= " + (System.currentTimeMillis() - ONE_MONTH), null, null);
            if (c == null || !c.moveToFirst()) {
                return;
            }

            while (!c.isAfterLast()) {
                // Sent-message addresses are counted without the isValidNumber check.
                String number = c.getString(c.getColumnIndexOrThrow(MESSAGE_NUMBER));

                if (!items.containsKey(number)) {
                    items.put(number, createLogItem(number, resolver));
                }
                items.get(number).addToScore(
                        getMessageScore(c.getString(c.getColumnIndexOrThrow(MESSAGE_DATE))));
                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns true for the empty string, because the loop never runs.
     */
    private static boolean isValidNumber(String number) {
        boolean validNumber = true;
        for (char character : number.toCharArray()) {
            if (!Character.isDigit(character) && (character != '+')) {
                validNumber = false;
                break;
            }
        }
        return validNumber;
    }

    /**
     * The contact fields are read from the first matching row only. When nothing matches, the item
     * keeps just its number and gets the id NO_ID plus that number.
     */
    private static LogItem createLogItem(String number, ContentResolver resolver) {
        LogItem result = new LogItem(number);
        if (number.isEmpty()) {
            // An empty number, as a private or unknown caller has, has no contact to look up.
            result.setContactId(null);
            return result;
        }

        Cursor c = null;
        try {
            // Uri.encode escapes '+' and other reserved characters so the number forms a single
            // path segment.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            c = resolver.query(lookupUri, new String[] {
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Contacts.PHOTO_URI,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.Contacts._ID
            }, null, null, null);
            // No match, so setContactId(null) turns the id into NO_ID plus the number.
            if (c == null || !c.moveToFirst()) {
                result.setContactId(null);
                return result;
            }

            if (c.getCount() > 0) {
                result.setDisplayName(c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                result.setThumbUri(c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)));
                result.setPhotoUri(c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI)));
                result.setContactId(c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY)));
                long id = c.getLong(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                // Builds the contact's lookup URI from its row id and lookup key; it is sent to
                // clients as CONTACTS_URI.
                Uri contactUri = ContactsContract.Contacts.getLookupUri(id, result.getContactId());
                result.setContactUri(contactUri.toString());
                // Set before any score is added, so a starred contact's boost applies to every
                // later call and message.
                result.setStarred(c.getInt(c.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)) == 1);
            }
            return result;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // Missed calls score up to 120 and normal calls up to 100, decaying with the call's age.
    private static int getCallScore(String date, String type) {
        int score = 0;
        long timeStamp = 0;
        boolean missedCall = false;
        try {
            timeStamp = Long.valueOf(date);
            int typeNumber = Integer.parseInt(type);
            missedCall = (typeNumber == CallLog.Calls.MISSED_TYPE);
        } catch (NumberFormatException e) {
            return score;
        }

        // delta / ONE_DAY is long division and counts whole days only. A missed call one day old
        // scores 120 - (int)(110 * 0.5) = 65, one 16 days old scores 10 - (int)((5/14) * 14) = 5,
        // and one 30 days old scores 0. A normal call 3 days old scores 100 - 15 = 85, one 20 days
        // old scores 50 - 25 = 25, and one 30 days old scores 0.
        long delta = System.currentTimeMillis() - timeStamp;
        if (missedCall) {
            if (delta <= ONE_DAY * 2) {
                score = 120 - (int)(110 * (delta / (float)(ONE_DAY * 2)));
            } else {
                score = 10 - (int)((5 / 14f) * ((delta / ONE_DAY) - 2));
            }
        } else {
            if (delta <= ONE_DAY * 10) {
                score = 100 - (int)(5 * (delta / ONE_DAY));
            } else {
                score = 50 - (int)(2.5f * ((delta / ONE_DAY) - 10));
            }
        }
        // A negative result, or one above the maximum as a date far enough in the future produces,
        // becomes 0.
        if (score < 0 || (score > 100 && !missedCall) || (score > 120 && missedCall)) {
            score = 0;
        }
        return score;
    }

    // Messages score up to 80, decaying with the message's age.
    private static int getMessageScore(String date) {
        int score = 0;
        long timeStamp = 0;
        try {
            timeStamp = Long.valueOf(date);
        } catch (NumberFormatException e) {
            return score;
        }
        // Worked values: 3 days old scores 80 - 15 = 65, exactly 10 days old scores 30, 20 days
        // old scores 30 - 15 = 15, and 30 days old scores 0. The clamp below zeroes both negative
        // results and future dates more than a day ahead.
        long delta = System.currentTimeMillis() - timeStamp;
        if (delta <= ONE_DAY * 10) {
            score = 80 - (int)(5 * (delta / ONE_DAY));
        } else {
            score = 30 - (int)(1.5f * ((delta / ONE_DAY) - 10));
        }
        if (score < 0 || score > 80) {
            score = 0;
        }
        return score;
    }

    /**
     * The item that keeps a merged total, and so the number and name shown, is whichever the
     * HashMap iteration reaches first.
     */
    private static ArrayList<LogItem> combineDuplicates(HashMap<String, LogItem> logItems) {
        HashMap<String, LogItem> result = new HashMap<String, LogItem>();
        ArrayList<LogItem> items = new ArrayList<LogItem>(logItems.values());

        for (LogItem item : items) {
            // Empty numbers and numbers starting with '-' are left out of the result entirely.
            if (item.getNumber().isEmpty() || item.getNumber().charAt(0) == '-') {
                continue;
            }

            // A number with no matching contact gets the key NO_ID plus the number, so unmatched
            // numbers are never merged with each other. Numbers resolving to the same lookup key
            // have their scores summed into the first item seen, without boosting a starred
            // contact's already boosted score again.
            if (item.getContactId() == null) {
                result.put(NONE_CONTACT_ITEM + item.getNumber(), item);
            } else if (result.containsKey(item.getContactId())) {
                result.get(item.getContactId()).mScore += item.getScore();
            } else {
                result.put(item.getContactId(), item);
            }
        }

        // The list is unordered; ServiceTask sorts it.
        return new ArrayList<LogItem>(result.values());
    }

    /**
     * Builds score-zero items for every starred contact, used only when no scored entries remain.
     */
    private static ArrayList<LogItem> getStarredContacts(ContentResolver resolver) {
        Cursor c = null;
        ArrayList<LogItem> result = new ArrayList<LogItem>();
        try {
            c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Contacts.PHOTO_URI,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts._ID
            }, ContactsContract.Contacts.STARRED + " = ?", new String[] {
                    Integer.toString(1)
            }, null);

            if (c == null || !c.moveToFirst()) {
                return result;
            }

            while (!c.isAfterLast()) {
                // The no-argument constructor leaves the number null, so these entries send a null
                // number to clients.
                LogItem item = new LogItem();
                item.setDisplayName(c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                item.setThumbUri(c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)));
                item.setPhotoUri(c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI)));
                item.setContactId(c.getString(c
                        .getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY)));
                long id = c.getLong(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                Uri contactUri = ContactsContract.Contacts.getLookupUri(id, item.getContactId());
                item.setContactUri(contactUri.toString());

                result.add(item);
                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * One number or merged contact, carrying the contact details shown to clients and its
     * accumulated score.
     */
    public static class LogItem {

        private String mNumber;

        private String mDisplayName;

        private String mThumbUri;

        private String mPhotoUri;

        private String mContactUri;

        private String mContactId;

        private int mScore;

        private boolean mStarred;

        public LogItem() {
        }

        public LogItem(String number) {
            mNumber = number;
        }

        public void setDisplayName(String displayName) {
            mDisplayName = displayName;
        }

        public void setThumbUri(String thumbUri) {
            mThumbUri = thumbUri;
        }

        public void setPhotoUri(String photoUri) {
            mPhotoUri = photoUri;
        }

        public void setContactUri(String contactUri) {
            mContactUri = contactUri;
        }

        public void setContactId(String contactId) {
            // A null id becomes NO_ID plus the number, so the id is never null after this call.
            // The number must be set first, through the constructor.
            if (contactId != null) {
                mContactId = contactId;
            } else {
                mContactId = NONE_CONTACT_ITEM + mNumber;
            }
        }

        /**
         * Affects only the addToScore calls made after it; earlier scores are not boosted again.
         */
        public void setStarred(boolean starred) {
            mStarred = starred;
        }

        public void addToScore(int score) {
            if (mStarred) {
                // The compound assignment adds in float and truncates the whole sum to int. With
                // mScore 10, adding 33 gives (int)(10 + 39.6) = 49.
                mScore += score * 1.2f;
                return;
            }
            mScore += score;
        }

        public String getNumber() {
            return mNumber;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public String getThumbUri() {
            return mThumbUri;
        }

        public String getPhotoUri() {
            return mPhotoUri;
        }

        public String getContactUri() {
            return mContactUri;
        }

        public String getContactId() {
            return mContactId;
        }

        public int getScore() {
            return mScore;
        }

    }

    /**
     * onExecute builds and sorts mLogItems; onFinish copies up to RESULT_LIMIT of them into the
     * service's arrays and answers queued requests. It is an inner class because it writes those
     * service fields.
     */
    protected class ServiceTask extends Worker.Task {

        private ArrayList<LogItem> mLogItems;

        @Override
        public void onExecute() {
            HashMap<String, LogItem> items = new HashMap<String, LogItem>();
            ContentResolver resolver = getContentResolver();
            // Cancellation is checked between the provider reads, so a task replaced by
            // readLogData stops early and skips its remaining steps.
            if (isCanceled()) {
                return;
            }
            readCallLogItems(items, resolver);

            if (isCanceled()) {
                return;
            }
            readMessageLogItems(items, resolver);

            mLogItems = combineDuplicates(items);

            Collections.sort(mLogItems, new Comparator<LogItem>() {
                @Override
                public int compare(LogItem lhs, LogItem rhs) {
                    // Sorts by descending score, so the highest scores fill the first slots.
                    return rhs.getScore() - lhs.getScore();
                }
            });
            if (isCanceled()) {
                return;
            }

            // With no call or message entries left, starred contacts are listed instead, all with
            // score 0.
            if (mLogItems.size() == 0) {
                mLogItems = getStarredContacts(resolver);
            }
        }

        @Override
        public void onFinish() {
            // A task cancelled by a later readLogData leaves the published arrays and readiness
            // flag alone.
            if (isCanceled()) {
                return;
            }

            // Caps the result: 25 items give arrays of 10, and 4 items give arrays of 4.
            int numberOfSuggestions = RESULT_LIMIT;
            if (numberOfSuggestions > mLogItems.size()) {
                numberOfSuggestions = mLogItems.size();
            }

            mNumbers = new String[numberOfSuggestions];
            mNames = new String[numberOfSuggestions];
            mThumbUris = new String[numberOfSuggestions];
            mPhotoUris = new String[numberOfSuggestions];
            mContactUris = new String[numberOfSuggestions];
            mScores = new int[numberOfSuggestions];
            for (int i = 0; i < numberOfSuggestions; i++) {
                LogItem item = mLogItems.get(i);
                mNumbers[i] = item.getNumber();
                mNames[i] = item.getDisplayName();
                mThumbUris[i] = item.getThumbUri();
                mPhotoUris[i] = item.getPhotoUri();
                mContactUris[i] = item.getContactUri();
                mScores[i] = item.getScore();
            }
            // Read by onStartCommand's half-hour check and sent to clients as LAST_UPDATE.
            mTimeStamp = System.currentTimeMillis();
            mDataReady = true;

            if (mPendingRequests.size() > 0) {
                // A null argument makes getCommunicationList send the new data to every queued
                // request and then clear the queue.
                getCommunicationList(null);
            }

        }
    }

    /**
     * Only clears the readiness flag and does not start a read. Data is rebuilt on the next start
     * command, and requests arriving meanwhile wait in the queue.
     */
    private class ChangeObserver extends ContentObserver {

        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            mDataReady = false;
        }

    }

    /**
     * Static and holding the service weakly, so the handler behind the Messenger's binder does not
     * keep the service reachable. A request that arrives after the service is collected is
     * dropped.
     */
    private static class IncomingHandler extends Handler {

        private WeakReference<TopContactsService> mService;

        public IncomingHandler(TopContactsService service) {
            mService = new WeakReference<TopContactsService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case GET_COMMUNICATION_LIST:
                    TopContactsService service = mService.get();
                    if (service != null) {
                        service.getCommunicationList(msg);
                    }
                    break;
                // Other message codes are ignored.
                default:
            }
            // The base Handler.handleMessage does nothing, so this call has no effect on the
            // reply.
            super.handleMessage(msg);
        }

    }

}
