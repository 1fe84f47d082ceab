/*
 * Drives the kindergarten choice screen after a real login through the app, then checks the
 * outcome in three places: the server's bind record for this device's auth code, the KID and KNAME
 * values kept in PrefsUtil, and the next screen. One test binds a listed kindergarten and follows
 * on to the card screen. The other two give the screen either a kindergarten the server refuses or
 * no list at all, and expect the server's refusal toast and no bind.
 */
package com.ralvodor.busattence;

import static com.ralvodor.busattence.AppTestSupport.authCode;
import static com.ralvodor.busattence.AppTestSupport.launchNext;
import static com.ralvodor.busattence.AppTestSupport.login;
import static com.ralvodor.busattence.AppTestSupport.server;
import static com.ralvodor.busattence.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.busattence.activity.BindSucessActivity;
import com.ralvodor.busattence.activity.KickCardActivity;
import com.ralvodor.busattence.activity.KindergartenSelectAct;
import com.ralvodor.busattence.bean.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.common.util.PrefsUtil;

/** Choosing and binding a kindergarten, then the bind-success screen. */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends ServerTestBase {

    @Test
    public void tappedKindergartenIsBoundAndShown() {
        // login returns the intent the login screen started; it carries the account's kindergarten
        // list as the extra "kindergarten".
        KindergartenSelectAct select = Robolectric.buildActivity(KindergartenSelectAct.class,
                login("13800000001", "123456")).setup().get();
        ListView list = select.findViewById(R.id.cardList);
        // The list makes no rows until it is measured and laid out, so getChildAt would find
        // nothing without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The first row starts checked; a tap on the second checks it alone.
        list.getChildAt(1).performClick();
        // The list is laid out again after the tap, so the check icons show the new choice before
        // the first row's icon is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById(R.id.check_icon).getVisibility());
        // rightBtn saves the choice. The screen finishes only once the server's answer has been
        // handled, so waitUntil idles the looper until then.
        select.findViewById(R.id.rightBtn).performClick();
        assertTrue(waitUntil(select::isFinishing));

        // The second row is kindergarten 2, Rainbow Kindergarten. The server records it against
        // this device's auth code, and the app stores it in prefs as KID and KNAME.
        assertEquals("2", server.boundKid(authCode()));
        assertEquals("Rainbow Kindergarten", PrefsUtil.get("KNAME", ""));
        assertEquals(2, PrefsUtil.get("KID", 0));
        // launchNext starts the activity the choice screen asked for, the bind-success screen that
        // shows the bound name. Its OK button leads on to the card screen.
        BindSucessActivity done = launchNext(select);
        assertEquals("Rainbow Kindergarten", ((TextView) done.findViewById(R.id.school)).getText().toString());
        done.findViewById(R.id.okButton).performClick();
        assertTrue(launchNext(done) instanceof KickCardActivity);
    }

    @Test
    public void refusedBindShowsTheServersMessageAndStoresNothing() {
        Intent intent = login("13800000001", "123456");
        // Replaces the login's list with a single kindergarten, kid 3, which the server refuses
        // for this account.
        LoginBean.KlistEntity other = new LoginBean.KlistEntity();
        other.kid = 3;
        other.kname = "Little Star Kindergarten";
        ArrayList<LoginBean.KlistEntity> list = new ArrayList<LoginBean.KlistEntity>();
        list.add(other);
        intent.putExtra("kindergarten", list);
        KindergartenSelectAct select = Robolectric.buildActivity(KindergartenSelectAct.class, intent).setup().get();
        select.findViewById(R.id.rightBtn).performClick();
        // The toast is read through Robolectric's shadow. waitUntil keeps idling until the
        // server's refusal text appears, or gives up after 10 s.
        assertTrue(waitUntil(() -> "This kindergarten is not in your account".equals(ShadowToast.getTextOfLatestToast())));

        assertNull(server.boundKid(authCode()));
        // KNAME still reads as the empty default, so nothing was saved, and the screen stays open
        // for another choice.
        assertEquals("", PrefsUtil.get("KNAME", ""));
        assertFalse(select.isFinishing());
    }

    @Test
    public void saveWithoutAKindergartenListIsRefusedByTheServer() {
        Intent intent = login("13800000001", "123456");
        // With the list extra removed, saving still reaches the server, which answers with the
        // same refusal.
        intent.removeExtra("kindergarten");
        KindergartenSelectAct select = Robolectric.buildActivity(KindergartenSelectAct.class, intent).setup().get();
        select.findViewById(R.id.rightBtn).performClick();
        assertTrue(waitUntil(() -> "This kindergarten is not in your account".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.boundKid(authCode()));
    }
}
