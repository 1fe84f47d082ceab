/*
 * Checks rules that need no server: the token digest in EncryptUtil, hex and decimal card numbers
 * in NfcManager, NfcManager's routing of card-tap intents, and TimeUtil's time-range test. The
 * class does not extend ServerTestBase, so nothing is listening during these tests.
 */
package com.ralvodor.busattence;

import static com.ralvodor.busattence.AppTestSupport.cardTap;
import static com.ralvodor.busattence.AppTestSupport.deviceReady;
import static com.ralvodor.busattence.AppTestSupport.launchNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvodor.busattence.activity.KickCardActivity;
import com.ralvodor.busattence.activity.LoginActivity;
import com.ralvodor.busattence.nfc.NfcManager;
import com.ralvodor.busattence.util.EncryptUtil;
import com.ralvodor.busattence.util.TimeUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** The rules the jobs rest on: the token digest, card numbers, NFC intents, the splash's time range. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void tokenDropsOddPrimeIndexesBeforeTheDigest() {
        // "abcdefgh" + "ijkl" + "m": indexes 1, 3, 5, 7 and 11 go; 0, the evens and 9 stay.
        assertEquals(DigestUtils.md5Hex("acegijkm"), EncryptUtil.buildToken("abcdefgh", "ijkl", "m"));
    }

    @Test
    public void tagIdBecomesADecimalCardNumber() {
        // Hex comes out in upper case with two digits per byte and leading zeros kept, as the
        // "0A01" case shows.
        assertEquals("DEADBEEF", NfcManager.bytesToHex(new byte[]{(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF}));
        // 0xDEADBEEF read unsigned is 3735928559, above Integer.MAX_VALUE (2147483647), so the
        // conversion cannot go through a signed int.
        assertEquals("3735928559", NfcManager.toCardNumber("DEADBEEF"));
        assertEquals("0A01", NfcManager.bytesToHex(new byte[]{10, 1}));
        // 0x0A01 is 10 × 256 + 1 = 2561.
        assertEquals("2561", NfcManager.toCardNumber("0A01"));
    }

    @Test
    public void cardTappedOnAnotherScreenOpensTheCardScreen() throws Exception {
        deviceReady(true);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // newIntent hands a card tap to the login screen that is already running, as when a tag is
        // read while another screen is in front.
        login.newIntent(cardTap(new byte[]{1, 2, 3, 4}));
        assertTrue(launchNext(login.get()) instanceof KickCardActivity);
        // For an intent that is not a card tap, handleIntent returns 0 and starts nothing.
        assertEquals(0, NfcManager.handleIntent(new Intent(Intent.ACTION_VIEW), login.get()));
        ActivityController<KickCardActivity> cardScreen = Robolectric.buildActivity(KickCardActivity.class);
        // The card screen is only built, not set up; handleIntent returns 1 for a tap when the
        // given screen is already the card screen.
        assertEquals(1, NfcManager.handleIntent(cardTap(new byte[]{1}), cardScreen.get()));
    }

    @Test
    public void splashMorningIsStrictlyBetweenMidnightAndNoon() {
        Calendar day = Calendar.getInstance();
        // 9:30 lies inside the range; Calendar.set leaves the milliseconds from getInstance, which
        // does not matter here.
        day.set(2026, Calendar.DECEMBER, 16, 9, 30, 0);
        assertTrue(TimeUtil.isInTimeRange(day.getTimeInMillis(), "00:00", "12:00"));
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        // Milliseconds are zeroed so the instant is exactly 12:00:00.000, which shows that the end
        // of the range is excluded.
        day.set(Calendar.MILLISECOND, 0);
        assertFalse(TimeUtil.isInTimeRange(day.getTimeInMillis(), "00:00", "12:00"));
        day.set(Calendar.HOUR_OF_DAY, 15);
        // At 15:00, past the end, the time is also outside the range.
        assertFalse(TimeUtil.isInTimeRange(day.getTimeInMillis(), "00:00", "12:00"));
    }
}
