/*
 * Tests the card screen, KickCardActivity, on a device that is logged in and bound to the first
 * kindergarten. openCardScreen waits until the start-up sync has stored Tom Li's card in the local
 * database. Taps arrive as NFC intents built by cardTap and delivered through
 * controller.newIntent. Results are read from the screen's views, the local Card and FailCard
 * tables, and the server's list of received kicks. Other tests stop and restart the server, fake
 * network loss through the shadow ConnectivityManager, and send the process to the background and
 * back to check that syncing runs again.
 */
package com.ralvodor.busattence;

import static com.ralvodor.busattence.AppTestSupport.cardTap;
import static com.ralvodor.busattence.AppTestSupport.loginAndBind;
import static com.ralvodor.busattence.AppTestSupport.server;
import static com.ralvodor.busattence.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.busattence.activity.KickCardActivity;
import com.ralvodor.busattence.greendao.Card;
import com.ralvodor.busattence.greendao.DaoSession;
import com.ralvodor.busattence.util.DaoManager;
import com.ralvodor.busattence.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/** The card screen: sync at start, taps, failed taps kept and resent, the network tip and clock. */
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest extends ServerTestBase {
    /**
     * TOM_LI_CARD is the same four bytes read as one unsigned number, 0xDEADBEEF = 3735928559. The
     * synced card is stored under that key, and the server records it as the card number.
     */
    private static final byte[] TOM_LI = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
    private static final long TOM_LI_CARD = 3735928559L;

    /**
     * The app's shared database session, so the tests read the same tables the screen writes.
     */
    private DaoSession db() {
        return DaoManager.getDaoSession();
    }

    /** Logged in and bound to Sunflower Kindergarten; the card screen has synced its children. */
    private ActivityController<KickCardActivity> openCardScreen() {
        // Row 0 is Sunflower Kindergarten, whose synced children include Tom Li.
        loginAndBind(0);
        ActivityController<KickCardActivity> screen = Robolectric.buildActivity(KickCardActivity.class).setup();
        // Syncing finishes later, not during setup, so the test polls the local Card table instead
        // of asserting at once.
        assertTrue(waitUntil(() -> db().getCardDao().load(TOM_LI_CARD) != null));
        return screen;
    }

    private String text(KickCardActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tapOfASyncedCardShowsTheChildAndReachesTheServer() throws Exception {
        ActivityController<KickCardActivity> controller = openCardScreen();
        KickCardActivity screen = controller.get();
        // newIntent delivers the tap the way it reaches a screen that is already in front.
        controller.newIntent(cardTap(TOM_LI));

        // The child's details are checked straight after the tap and come from the card synced
        // earlier.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cardInfoLayout).getVisibility());
        assertEquals("Tom Li", text(screen, R.id.childName));
        assertEquals("Class 1", text(screen, R.id.className));
        assertEquals("Sunflower Kindergarten", text(screen, R.id.school));
        // Each server kick entry starts with the card number and child name. A tap sent at once
        // ends in live, while a kept tap sent again later ends in resend.
        assertTrue(waitUntil(() -> server.kicks().stream().anyMatch(k -> k.startsWith("card=3735928559 child=Tom Li") && k.endsWith("live"))));
        // The child stays on screen for 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, screen.findViewById(R.id.cardInfoLayout).getVisibility());
        // The header clock: time in tv_time, date and weekday in tv_date, refreshed each minute.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the shape is checked, because the clock shows the current time: HH:mm in tv_time,
        // and in tv_date a four-digit year, then two-digit month and day with their 年, 月 and 日
        // markers, then 星期 and the weekday.
        assertTrue(text(screen, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(screen, R.id.tv_date).matches("\\d{4}年\\d\\d月\\d\\d日 星期.*"));
    }

    @Test
    public void cardTheServerDoesNotKnowIsDroppedThenShownAsUnregistered() throws Exception {
        ActivityController<KickCardActivity> controller = openCardScreen();
        KickCardActivity screen = controller.get();
        // A card kept on the device that the server does not know (respCode 10000) is deleted.
        db().getCardDao().insert(new Card(16909060L, "{\"child_name\":\"Old card\"}"));
        // Read as one number, {1, 2, 3, 4} is 16909060 (1·2^24 + 2·2^16 + 3·2^8 + 4). The tap
        // therefore finds the inserted card and shows its stored child_name.
        controller.newIntent(cardTap(new byte[]{1, 2, 3, 4}));
        assertEquals("Old card", text(screen, R.id.childName));
        // The server does not know the card, and the app then removes the local row; the test
        // polls until it is gone.
        assertTrue(waitUntil(() -> db().getCardDao().load(16909060L) == null));

        // The second tap finds no local card, so the result panel names it as unregistered. The
        // failed-tap table stays empty, meaning an unknown card is not kept for resending.
        controller.newIntent(cardTap(new byte[]{1, 2, 3, 4}));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resultLayout).getVisibility());
        assertEquals("Unregistered card: 16909060", text(screen, R.id.resultText));
        assertEquals(0, db().getFailCardDao().count());
    }

    @Test
    public void tapWhileTheServerIsDownIsKeptAndResent() throws Exception {
        ActivityController<KickCardActivity> controller = openCardScreen();
        // With the server down the kick cannot be delivered. It is kept as one FailCard row,
        // holding the card number as text.
        server.stop();
        controller.newIntent(cardTap(TOM_LI));
        assertTrue(waitUntil(() -> db().getFailCardDao().count() == 1));
        assertEquals("3735928559", db().getFailCardDao().loadAll().get(0).getCardNum());

        // A fresh card screen started after the restart sends the kept tap again. The table
        // empties, and the server logs a kick ending in resend.
        server.restart();
        Robolectric.buildActivity(KickCardActivity.class).setup();
        assertTrue(waitUntil(() -> db().getFailCardDao().count() == 0));
        assertTrue(server.kicks().stream().anyMatch(k -> k.startsWith("card=3735928559") && k.endsWith("resend")));
    }

    @Test
    public void networkChangesShowAndHideTheTip() {
        ActivityController<KickCardActivity> controller = openCardScreen();
        View tip = controller.get().findViewById(R.id.nfcTipLayout);
        // The test swaps the shadow ConnectivityManager's active network and broadcasts
        // CONNECTIVITY_ACTION, which the screen listens for. Idling the looper runs the receiver.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The connected network Robolectric starts with, kept so it can be restored later.
        NetworkInfo connected = cm.getActiveNetworkInfo();

        // With a disconnected Wi-Fi network as the active one, the tip appears with its no-network
        // text.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("No network connection, please check the network", ((TextView) controller.get().findViewById(R.id.nfcTipText)).getText().toString());

        // Restoring the original network and broadcasting again hides the tip.
        shadowOf(cm).setActiveNetworkInfo(connected);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void returnFromTheBackgroundSyncsAgain() {
        ActivityController<KickCardActivity> controller = openCardScreen();
        // The card table is emptied so that only a new sync can bring Tom Li's card back.
        db().getCardDao().deleteAll();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The test changes this process's importance in the shadow process list, and the two
        // asserts show that isAppInForeground follows it.
        ActivityManager.RunningAppProcessInfo process = am.getRunningAppProcesses().get(0);
        assertTrue(SystemUtil.isAppInForeground(controller.get()));
        // Setting IMPORTANCE_CACHED before pause and stop makes the app count as gone to the
        // background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        assertFalse(SystemUtil.isAppInForeground(controller.get()));

        // The importance goes back to foreground before the restart. Resuming is then treated as a
        // return from the background, and the new sync refills Tom Li's card.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().start().resume();
        assertTrue(waitUntil(() -> db().getCardDao().load(TOM_LI_CARD) != null));
    }
}
