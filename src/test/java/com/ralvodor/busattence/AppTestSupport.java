package com.ralvodor.busattence;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.busattence.activity.KindergartenSelectAct;
import com.ralvodor.busattence.activity.LoginActivity;
import com.ralvodor.busattence.activity.WelcomeActivity;
import com.ralvodor.busattence.util.SystemUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import attendance.AttendanceServer;

/**
 * Shared steps of the app tests: the stand-in server on the port the manifest names, the device
 * facts Robolectric leaves out, waiting for answers, and logging in and binding through the app.
 */
public final class AppTestSupport {
    public static AttendanceServer server;

    private AppTestSupport() {
    }

    public static void startServer() throws Exception {
        File state = File.createTempFile("attendance-state", ".txt");
        state.delete();
        server = AttendanceServer.start(18080, "stubs/server/attendance-data.txt", state.getPath());
    }

    /** A device has an ANDROID_ID; here the user has allowed the app's permissions. */
    public static void deviceReady(boolean permissionsAllowed) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a7be3d94c01");
        if (permissionsAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Starts the activity the given screen asked the system for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Boots like the launcher does: the splash, then the screen it moves on to after 3 s. */
    public static <T extends Activity> T startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return launchNext(welcome);
    }

    public static String authCode() {
        return SystemUtil.getDeviceUniqueId(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper while real time passes, until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    public static void type(View root, int containerId, String text) {
        ((EditText) root.findViewById(containerId).findViewById(R.id.et_content)).setText(text);
    }

    /** Logs in on the login screen and returns the intent that opens the kindergarten choice. */
    public static Intent login(String phone, String password) {
        deviceReady(true);
        LoginActivity login = startApp();
        type(login.getWindow().getDecorView(), R.id.phone_content, phone);
        type(login.getWindow().getDecorView(), R.id.pwd_content, password);
        login.findViewById(R.id.action_login).performClick();
        waitUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in with the first account and binds the device to the kindergarten at that row. */
    public static void loginAndBind(int row) {
        KindergartenSelectAct select = Robolectric.buildActivity(KindergartenSelectAct.class,
                login("13800000001", "123456")).setup().get();
        android.widget.ListView list = select.findViewById(R.id.cardList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(row).performClick();
        select.findViewById(R.id.rightBtn).performClick();
        waitUntil(select::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A card tap as the NFC reader hands it to the screen in front. */
    public static Intent cardTap(byte[] id) throws Exception {
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
    }
}
