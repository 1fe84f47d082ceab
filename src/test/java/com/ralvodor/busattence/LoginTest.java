/*
 * Drives the login screen under Robolectric against the local test server, which ServerTestBase
 * starts once per class and restarts after each test. The first test goes through the shared login
 * helper and checks the intent it returns plus what ended up in PrefsUtil. The other tests start
 * the app themselves, fill the phone and password fields with type and click the login button.
 * They then read the latest toast, the button's enabled state and the progress bar. waitUntil
 * covers the gap between the click and the server's answer reaching the main thread.
 */
package com.ralvodor.busattence;

import static com.ralvodor.busattence.AppTestSupport.deviceReady;
import static com.ralvodor.busattence.AppTestSupport.login;
import static com.ralvodor.busattence.AppTestSupport.startApp;
import static com.ralvodor.busattence.AppTestSupport.type;
import static com.ralvodor.busattence.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralvodor.busattence.activity.KindergartenSelectAct;
import com.ralvodor.busattence.activity.LoginActivity;
import com.ralvodor.busattence.bean.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.common.util.PrefsUtil;

/** The login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void goodLoginOpensTheAccountsKindergartens() {
        // login returns the intent the login screen started: its component names the next screen
        // and its extras carry the account's kindergarten list.
        Intent next = login("13800000001", "123456");
        assertEquals(KindergartenSelectAct.class.getName(), next.getComponent().getClassName());
        // The list travels as a Serializable extra under "kindergarten", so the cast is unchecked,
        // which is why the method suppresses the warning.
        ArrayList<LoginBean.KlistEntity> list = (ArrayList<LoginBean.KlistEntity>) next.getSerializableExtra("kindergarten");
        assertEquals(2, list.size());
        // Index 1 is the second of the two entries; RequestLayerTest finds "Sunflower
        // Kindergarten" first for the same account.
        assertEquals("Rainbow Kindergarten", list.get(1).kname);
        assertEquals("13800000001", PrefsUtil.get("PHONE", ""));
        // The tokens come from the server, so only their presence is checked, not their values.
        assertFalse(PrefsUtil.get("accesstoken", "").isEmpty());
        assertFalse(PrefsUtil.get("machineToken", "").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEnablesLoginAgain() {
        deviceReady(true);
        LoginActivity screen = startApp();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.phone_content, "13800000001");
        type(root, R.id.pwd_content, "bad");
        View button = screen.findViewById(R.id.action_login);
        button.performClick();
        // Checked straight after the click, before waitUntil: the button is disabled while the
        // request is in flight, and this catches that state before the answer lands.
        assertFalse(button.isEnabled());
        // waitUntil reports whether the condition came true, so a button that never comes back
        // fails here instead of hanging.
        assertTrue(waitUntil(button::isEnabled));
        // The toast shows the server's message for the rejected password, not a locally built
        // string.
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.bar_progress).getVisibility());
        // No next screen was started, so a failed login stays on this screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void inputIsCheckedOnTheScreen() {
        deviceReady(true);
        LoginActivity screen = startApp();
        View root = screen.getWindow().getDecorView();
        View button = screen.findViewById(R.id.action_login);
        // Each row is phone, password, expected toast; the second phone has ten digits, one fewer
        // than the eleven of the good number.
        String[][] cases = {{"", "123456", "Please enter your phone number"},
                {"1380000000", "123456", "Please enter a valid phone number"},
                {"13800000001", "", "Please enter your password"}};
        for (String[] c : cases) {
            type(root, R.id.phone_content, c[0]);
            type(root, R.id.pwd_content, c[1]);
            button.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The check happens on the screen before any request, so the button is never disabled
            // for these cases.
            assertTrue(button.isEnabled());
        }
        // The clear button shows while its field has text, and empties it.
        View clear = root.findViewById(R.id.phone_content).findViewById(R.id.btn_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(View.GONE, clear.getVisibility());
    }
}
