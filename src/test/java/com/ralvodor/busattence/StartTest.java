/*
 * Runs the splash, WelcomeActivity, and checks which screen follows it and when the device's
 * auth_code is stored. None of these tests starts a server. answerPhoneStateRequest drives the
 * runtime permission request by hand: it grants storage first, then reads the phone-state request
 * the splash started for a result. It optionally grants that permission, then feeds the result
 * back and idles the main looper so the splash can act on the answer.
 */
package com.ralvodor.busattence;

import static com.ralvodor.busattence.AppTestSupport.authCode;
import static com.ralvodor.busattence.AppTestSupport.deviceReady;
import static com.ralvodor.busattence.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralvodor.busattence.activity.KickCardActivity;
import com.ralvodor.busattence.activity.LoginActivity;
import com.ralvodor.busattence.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import app.common.util.PrefsUtil;

/** The splash: permission, the device's auth_code, and the screen after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensLoginAndStoresAuthCode() {
        deviceReady(true);
        Activity next = startApp();
        assertTrue(next instanceof LoginActivity);
        // The code stored by the splash equals the one the test helper derives for this device.
        assertEquals(authCode(), PrefsUtil.get("auth_code", ""));
    }

    @Test
    public void boundDeviceOpensCardScreen() {
        deviceReady(true);
        // PrefsUtil is initialised with the application before the put, since no screen has run
        // yet in this test.
        PrefsUtil.init(RuntimeEnvironment.getApplication());
        // A stored KID makes the splash open the card screen instead of login.
        PrefsUtil.put("KID", 1);
        assertTrue(startApp() instanceof KickCardActivity);
    }

    @Test
    public void authCodeWaitsForThePhoneStatePermission() {
        String stored = answerPhoneStateRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(authCode(), stored);
    }

    @Test
    public void deniedPermissionStoresNothing() {
        assertEquals("", answerPhoneStateRequest(PackageManager.PERMISSION_DENIED));
    }

    /** The user has allowed storage before; the splash asks for the phone state and gets this answer. */
    private String answerPhoneStateRequest(int answer) {
        deviceReady(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling runs the splash's posted work, so it has issued the permission request before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(welcome);
        // Robolectric records requestPermissions as a started-for-result intent whose extras hold
        // the permission names.
        ShadowActivity.IntentForResult ask = screen.getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.READ_PHONE_STATE, names[0]);
        // Nothing is stored while the request is unanswered, so the auth code depends on the
        // answer.
        assertEquals("", PrefsUtil.get("auth_code", ""));
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The permission is granted in the shadow application as well as reported in the
            // result, so a check of the grant state agrees with the answer.
            shadowOf(welcome.getApplication()).grantPermissions(names);
        }
        // The results array holds the single answer, matched to the first requested name.
        screen.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns "" when the splash stored nothing, as the denied test expects.
        return PrefsUtil.get("auth_code", "");
    }
}
