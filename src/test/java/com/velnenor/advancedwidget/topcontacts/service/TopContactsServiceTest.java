/*
 * Checks the service's ranking through the same Messenger request the widget uses. It covers
 * scores by kind and age of each call or message, merging of one contact's numbers, extra weight
 * for starred contacts, and the cut to ten entries. It also covers starred contacts when the logs
 * are empty, replies deferred while data is stale, and stopping itself after idle time. Each test
 * seeds data, starts the service so it reads the providers, then asks for the list.
 */
package com.velnenor.advancedwidget.topcontacts.service;

import static com.velnenor.advancedwidget.topcontacts.LauncherExample.DAY;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.askList;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.call;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.contact;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.message;
import static com.velnenor.advancedwidget.topcontacts.LauncherExample.sService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;

import com.velnenor.advancedwidget.topcontacts.LauncherExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TopContactsServiceTest {

    @Before
    public void setUp() {
        LauncherExample.registerProviders();
        LauncherExample.registerService();
    }

    /**
     * Starts the service with id 1 so it reads the logs, then maps each number to its score from
     * the reply's parallel arrays.
     */
    private static Map<String, Integer> scores() throws Exception {
        sService.startCommand(0, 1);
        Bundle list = askList();
        String[] numbers = list.getStringArray(TopContactsService.CONTACTS_NUMBERS);
        int[] scores = list.getIntArray(TopContactsService.SCORES);
        Map<String, Integer> result = new HashMap<>();
        for (int i = 0; i < numbers.length; i++) {
            result.put(numbers[i], scores[i]);
        }
        return result;
    }

    @Test
    public void scoresDecayWithAgeByKind() throws Exception {
        call("1", CallLog.Calls.OUTGOING_TYPE, 3 * DAY);
        call("2", CallLog.Calls.MISSED_TYPE, DAY);
        call("3", CallLog.Calls.MISSED_TYPE, 16 * DAY);
        call("4", CallLog.Calls.INCOMING_TYPE, 20 * DAY);
        message("inbox", "5", DAY);
        message("sent", "6", 20 * DAY);
        // Entries dated three days in the future score 0, and a call forty days old is left out of
        // the list altogether.
        call("7", CallLog.Calls.INCOMING_TYPE, -3 * DAY);
        message("inbox", "8", -3 * DAY);
        call("9", CallLog.Calls.INCOMING_TYPE, 40 * DAY);
        Map<String, Integer> scores = scores();
        assertEquals(85, (int) scores.get("1"));
        assertEquals(65, (int) scores.get("2"));
        assertEquals(5, (int) scores.get("3"));
        assertEquals(25, (int) scores.get("4"));
        assertEquals(75, (int) scores.get("5"));
        assertEquals(15, (int) scores.get("6"));
        assertEquals(0, (int) scores.get("7"));
        assertEquals(0, (int) scores.get("8"));
        assertFalse(scores.containsKey("9"));
    }

    @Test
    public void starredWeighMoreNumbersOfOneContactMergeAndOddNumbersAreLeftOut()
            throws Exception {
        // Alice's two numbers merge into one entry, so two three-day-old incoming calls worth 85
        // each, as in bestTenComeFirst, add up to 170 under whichever number is reported. Bob is
        // starred, and his 85 becomes 102.
        contact("Alice", false, null, "111", "+46111");
        contact("Bob", true, null, "222");
        call("111", CallLog.Calls.INCOMING_TYPE, 3 * DAY);
        call("+46111", CallLog.Calls.INCOMING_TYPE, 3 * DAY);
        call("222", CallLog.Calls.INCOMING_TYPE, 3 * DAY);
        // A negative number, an empty one and an alphabetic sender are not counted, which leaves
        // two entries.
        call("-1", CallLog.Calls.INCOMING_TYPE, DAY);
        call("", CallLog.Calls.INCOMING_TYPE, DAY);
        message("inbox", "Bank", DAY);
        Map<String, Integer> scores = scores();
        assertEquals(2, scores.size());
        assertEquals(170, scores.containsKey("111") ? (int) scores.get("111")
                : (int) scores.get("+46111"));
        assertEquals(102, (int) scores.get("222"));
    }

    @Test
    public void bestTenComeFirst() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve numbers one day apart, each one second older still. Their scores fall by 5
            // per day from 100, and only the first ten come back, highest first.
            call("55500" + (10 + i), CallLog.Calls.INCOMING_TYPE, i * DAY + 1000);
        }
        sService.startCommand(0, 1);
        Bundle list = askList();
        assertEquals(10, list.getStringArray(TopContactsService.CONTACTS_NUMBERS).length);
        assertArrayEquals(new int[] { 100, 95, 90, 85, 80, 75, 70, 65, 60, 55 },
                list.getIntArray(TopContactsService.SCORES));
        assertEquals("5550010", list.getStringArray(TopContactsService.CONTACTS_NUMBERS)[0]);
    }

    @Test
    public void starredContactsWhenTheLogsAreEmpty() throws Exception {
        // With empty logs only starred Bob is listed, and his number slot is null.
        contact("Bob", true, null, "222");
        contact("Carol", false, null, "333");
        sService.startCommand(0, 1);
        Bundle list = askList();
        assertArrayEquals(new String[] { "Bob" },
                list.getStringArray(TopContactsService.CONTACTS_NAMES));
        assertNull(list.getStringArray(TopContactsService.CONTACTS_NUMBERS)[0]);
        // A starred contact with no numbers is added. After the main looper runs, start 2 rereads
        // the data and both starred contacts are listed.
        contact("Dave", true, null);
        shadowOf(Looper.getMainLooper()).idle();
        sService.startCommand(0, 2);
        assertEquals(2, askList().getStringArray(TopContactsService.CONTACTS_NAMES).length);
    }

    @Test
    public void aRequestOnStaleDataIsAnsweredWhenTheDataIsReady() throws Exception {
        call("111", CallLog.Calls.INCOMING_TYPE, DAY);
        assertEquals(1, scores().size());
        // The new call makes the service's data stale. Two requests sent before the next start
        // stay unanswered even after idling.
        call("222", CallLog.Calls.INCOMING_TYPE, DAY);
        Bundle[] reply = LauncherExample.request();
        Bundle[] other = LauncherExample.request();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reply[0]);
        // The next start refreshes the data, and both waiting requests are answered with the new
        // list of two.
        sService.startCommand(0, 2);
        LauncherExample.waitFor(() -> reply[0] != null && other[0] != null);
        assertEquals(2, reply[0].getStringArray(TopContactsService.CONTACTS_NUMBERS).length);
    }

    @Test
    public void stopsItselfFiveMinutesAfterTheLastStart() {
        sService.startCommand(0, 1);
        // The second start comes at four minutes. Eight minutes after the first start the service
        // is still running; at nine, five minutes after the last start, it has stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        sService.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(shadowOf(sService.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(sService.get()).isStoppedBySelf());
    }
}
