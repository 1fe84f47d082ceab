/*
 * Opens the settings screen after a login with a bound kindergarten. It then checks the rows, some
 * filled at once and some only after the server answers, and the web page screen one row opens. It
 * also checks the confirmation dialogs for unbind and clear, and the two browser links. Dialog
 * buttons are found through DialogHelper.dialog and pressed with a real down and up touch, so the
 * dialog's own click handling and closing run. server.boundKid(authCode()) reads which
 * kindergarten the server holds for this device, which lets a test see the server side of an
 * unbind.
 */
package com.ralvodor.busattence;

import static com.ralvodor.busattence.AppTestSupport.authCode;
import static com.ralvodor.busattence.AppTestSupport.launchNext;
import static com.ralvodor.busattence.AppTestSupport.loginAndBind;
import static com.ralvodor.busattence.AppTestSupport.server;
import static com.ralvodor.busattence.AppTestSupport.startApp;
import static com.ralvodor.busattence.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvodor.busattence.activity.LoginActivity;
import com.ralvodor.busattence.activity.SettingActivity;
import com.ralvodor.busattence.activity.WebViewActivity;
import com.ralvodor.busattence.util.DialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.common.util.PrefsUtil;

/** The settings screen and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {

    private SettingActivity openSettings() {
        loginAndBind(0);
        // setup takes the screen through create, start and resume, so its rows are filled and its
        // requests sent before the test reads them.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id inside the row is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger on a dialog button: down, up, then the tap check and the closing animation. */
    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        // Both events use the same point inside the button, so the up after 50 ms counts as a
        // short tap on it.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsTheKindergartenAndOpensItsPage() {
        SettingActivity screen = openSettings();
        View kidRow = screen.findViewById(R.id.layout_kid);
        assertEquals("Sunflower Kindergarten", text(screen.findViewById(R.id.layout_unbind), R.id.name));
        assertEquals("1.0", text(kidRow, R.id.name));
        // The kid row's name is there at once, but its title arrives with the server's answer,
        // hence the wait; the detail is read only after that.
        assertTrue(waitUntil(() -> text(kidRow, R.id.tv_title).equals("Sunflower Kindergarten")));
        assertEquals("3 children", text(kidRow, R.id.tv_detail));

        kidRow.performClick();
        // Clicking the kid row starts the web page screen, and launchNext returns it.
        WebViewActivity page = launchNext(screen);
        // The page address names kid 1, the kindergarten bound for this account.
        assertEquals("http://127.0.0.1:18080/page/kid?kid=1", page.getIntent().getStringExtra("url"));
        // The WebView loaded exactly the url passed in the intent.
        assertEquals(page.getIntent().getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void confirmedUnbindLogsOutAndStartsAtLoginAgain() {
        SettingActivity screen = openSettings();
        screen.findViewById(R.id.layout_unbind).performClick();
        tap(DialogHelper.dialog.findViewById(R.id.content_cacel));
        // Cancel leaves the server binding untouched.
        assertEquals("1", server.boundKid(authCode()));

        screen.findViewById(R.id.layout_unbind).performClick();
        tap(DialogHelper.dialog.findViewById(R.id.content_ok));
        // The server side is checked first, then the screen closing, then the local state.
        assertTrue(waitUntil(() -> server.boundKid(authCode()) == null));
        assertTrue(waitUntil(screen::isFinishing));
        // KID is reset to 0; StartTest shows that a stored KID sends the splash to the card
        // screen, so after this the app starts at login again.
        assertEquals(0, PrefsUtil.get("KID", 0));
        assertTrue(launchNext(screen) instanceof LoginActivity);
        assertTrue(startApp() instanceof LoginActivity);
    }

    @Test
    public void confirmedClearUnbindsTheStoredKindergarten() {
        SettingActivity screen = openSettings();
        screen.findViewById(R.id.layout_clear).performClick();
        tap(DialogHelper.dialog.findViewById(R.id.content_ok));
        // Clear triggers an unbind on the server as well as emptying the stored kindergarten name.
        assertTrue(waitUntil(() -> server.boundKid(authCode()) == null));
        // The server unbinds before its answer reaches the screen.
        assertTrue(waitUntil(() -> PrefsUtil.get("KNAME", "").isEmpty()));
    }

    @Test
    public void helpAndRulesOpenTheBrowser() {
        SettingActivity screen = openSettings();
        screen.findViewById(R.id.layout_help).performClick();
        // getNextStartedActivity consumes each recorded intent, so the rules link is read next and
        // the final null proves that only these two were started.
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.attendance.example/rules/cardhelp.html", help.getDataString());
        screen.findViewById(R.id.layout_rules).performClick();
        assertEquals("http://www.attendance.example/rules/cardrules.html", shadowOf(screen).getNextStartedActivity().getDataString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
