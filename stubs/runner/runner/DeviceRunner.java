/*
 * Stand-in for the device: the screen, touch, the NFC reader, the home screen's launcher icon, the
 * clock's minute tick, the network, the system's activity starts and its permission dialog, so that
 * the app can run under Robolectric (its host here). Not part of the app. Started by
 * stubs/start.sh; reads commands, one a line, from standard input (see README.md, "Start the app"):
 *   show | type ID TEXT | click ID | nfc HEX | back | launch | network off|on | wait SECONDS
 *   | png FILE | quit
 * ID is a view's id name; ID#N picks the N-th shown view with that id (from 0).
 * Each run is a fresh install: the app's files live in Robolectric's temporary folders.
 * The app's android.util.Log output is printed when the environment variable DEVICE_LOG is set.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;

// Real pixels for png; a phone screen of 360x640 dp at xhdpi (720x1280 px).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@SuppressWarnings("deprecation")
public class DeviceRunner {

    private static final String ANDROID_ID = "5f3c9a17e2b4d860";
    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final String PERMISSIONS_WHO_PREFIX = "@android:requestPermissions:";
    /** Device time passes in steps of this many ms, each after as much real time. */
    private static final int STEP_MS = 50;

    /** Runs the device until quit or the end of standard input; exit code 0 when all went well. */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(DeviceRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("runner stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A command the runner cannot carry out; reported, and the next command is read. */
    private static final class CommandError extends RuntimeException {
        CommandError(String message) {
            super(message);
        }
    }

    /** A screen on the back stack, with how far its lifecycle has gone. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        boolean resumed;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** An activity start the app asked for; who and source are known for permission requests. */
    private static final class Start {
        final Intent intent;
        final int requestCode;
        Activity source;
        String who;

        Start(Intent intent, int requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<Screen>();
    private final Deque<Start> starts = new ArrayDeque<Start>();
    private Application app;
    private int toastCount;
    private String lastScreen = "";
    /** The minute of the clock's last tick, on the wall clock that the app (not instrumented) reads. */
    private long tickMinute = System.currentTimeMillis() / 60000;

    @Test
    public void run() throws Exception {
        if (System.getenv("DEVICE_LOG") != null) {
            ShadowLog.stream = System.out;
        }
        app = RuntimeEnvironment.getApplication();
        // Device facts: an ANDROID_ID, and NFC hardware that is switched on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);

        launch(launcherIntent());
        settle();
        printScreen(true);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            String cmd = parts[0];
            if (cmd.equals("quit")) {
                break;
            }
            try {
                if (!command(cmd, parts)) {
                    continue;
                }
            } catch (CommandError e) {
                System.out.println("error: " + e.getMessage());
                continue;
            }
            settle();
            printScreen(false);
        }
    }

    /** Runs one command; true when the screen should be printed after it. */
    private boolean command(String cmd, String[] parts) throws Exception {
        switch (cmd) {
            case "show":
                printScreen(true);
                return false;
            case "type": {
                View view = findView(arg(parts, 1));
                if (!(view instanceof EditText)) {
                    throw new CommandError(parts[1] + " is not a text field");
                }
                String text = parts.length > 2 ? parts[2] : "";
                view.requestFocus();
                ((EditText) view).setText(text);
                ((EditText) view).setSelection(((EditText) view).getText().length());
                return true;
            }
            case "click":
                tap(findView(arg(parts, 1)));
                return true;
            case "nfc":
                nfc(arg(parts, 1));
                return true;
            case "back":
                if (top() == null) {
                    throw new CommandError("the home screen shows; launch starts the app");
                }
                top().activity().onBackPressed();
                return true;
            case "launch":
                if (top() != null) {
                    throw new CommandError("the app is already on the screen");
                }
                launch(launcherIntent());
                return true;
            case "network":
                network(arg(parts, 1));
                return true;
            case "wait": {
                double seconds;
                try {
                    seconds = Double.parseDouble(arg(parts, 1));
                } catch (NumberFormatException e) {
                    throw new CommandError("not a number of seconds: " + parts[1]);
                }
                pass((long) (seconds * 1000));
                return true;
            }
            case "png":
                png(arg(parts, 1));
                return false;
            default:
                throw new CommandError("unknown command: " + cmd);
        }
    }

    private static String arg(String[] parts, int i) {
        if (parts.length <= i) {
            throw new CommandError(parts[0] + " needs an argument");
        }
        return parts[i];
    }

    // ---- time and the system's part ----

    /** The home screen's launcher icon: the manifest's launcher activity in a new task. */
    private Intent launcherIntent() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Lets ms of device time pass, as much real time for the app's background threads. When the
     * clock has reached a new whole minute the system sends ACTION_TIME_TICK, as a phone's does.
     */
    private void pass(long ms) throws Exception {
        for (long done = 0; done < ms; done += STEP_MS) {
            Thread.sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            long now = System.currentTimeMillis();
            if (now / 60000 != tickMinute) {
                tickMinute = now / 60000;
                broadcast(new Intent(Intent.ACTION_TIME_TICK));
                System.out.println("system: time tick " + new SimpleDateFormat("HH:mm").format(new Date(now)));
            }
            settle();
        }
    }

    /** Sends a system broadcast; Robolectric's note of the matching receivers on stderr is left out. */
    private void broadcast(Intent intent) {
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            app.sendBroadcast(intent);
        } finally {
            System.setErr(err);
        }
    }

    /** Switches the device's active network off or on, and tells the apps, as the system does. */
    private void network(String state) {
        boolean on = state.equals("on");
        if (!on && !state.equals("off")) {
            throw new CommandError("network takes on or off");
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        System.out.println("system: network " + state);
    }

    /** Runs what is due on the main thread, then the activity starts and finishes it caused. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            collectStarts(null, null);
            if (starts.isEmpty() && !closeFinished()) {
                return;
            }
            while (!starts.isEmpty()) {
                Start start = starts.poll();
                if (ACTION_REQUEST_PERMISSIONS.equals(start.intent.getAction())) {
                    grant(start);
                } else if (start.intent.getComponent() != null
                        && app.getPackageName().equals(start.intent.getComponent().getPackageName())) {
                    launch(start.intent);
                } else {
                    System.out.println("system: would open " + start.intent.getAction() + " "
                            + start.intent.getDataString());
                }
            }
            closeFinished();
        }
    }

    /**
     * Moves the activity starts Robolectric recorded (newest first) into the queue in order. Called
     * right after a fragment's onCreate too, so a permission request is matched to its fragment.
     */
    private void collectStarts(Activity source, String who) {
        if (stack.isEmpty()) {
            return;
        }
        ShadowActivity shadow = shadowOf(stack.get(0).activity());
        List<Start> found = new ArrayList<Start>();
        ShadowActivity.IntentForResult next;
        while ((next = shadow.getNextStartedActivityForResult()) != null) {
            found.add(0, new Start(next.intent, next.requestCode));
        }
        shadow.clearNextStartedActivities();
        for (Start start : found) {
            if (source != null && ACTION_REQUEST_PERMISSIONS.equals(start.intent.getAction())) {
                start.source = source;
                start.who = who;
            }
            starts.add(start);
        }
    }

    /** The permission dialog, answered as a user tapping Allow. */
    private void grant(Start start) {
        String[] names = start.intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(app).grantPermissions(names);
        System.out.println("system: granted " + String.join(", ", names));
        Intent data = new Intent().putExtra(EXTRA_PERMISSION_NAMES, names).putExtra(EXTRA_PERMISSION_RESULTS, results);
        Screen screen = start.source != null ? find(start.source) : top();
        if (screen == null) {
            return;
        }
        boolean wasResumed = screen.resumed;
        pause(screen);
        if (start.who != null) {
            shadowOf(screen.activity()).internalCallDispatchActivityResult(start.who, start.requestCode, Activity.RESULT_OK, data);
        } else {
            shadowOf(screen.activity()).receiveResult(start.intent, Activity.RESULT_OK, data);
        }
        if (wasResumed) {
            resume(screen);
        }
    }

    /** Starts one of the app's activities, as the system would for this intent. */
    private void launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        Screen top = top();
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (singleTop && top != null && !top.activity().isFinishing()
                && top.activity().getClass().getName().equals(component.getClassName())) {
            boolean wasResumed = top.resumed;
            pause(top);
            top.controller.newIntent(intent);
            if (wasResumed) {
                resume(top);
            }
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent));
        watchFragments(screen.activity());
        if (top != null) {
            pause(top);
        }
        stack.add(screen);
        screen.controller.setup();
        screen.resumed = true;
        System.out.println("system: started " + cls.getSimpleName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen other : new ArrayList<Screen>(stack)) {
                if (other != screen) {
                    other.activity().finish();
                    close(other);
                }
            }
        } else if (top != null) {
            stop(top);
        }
    }

    /** Notes each fragment's onCreate, when the app's permission fragments ask the system. */
    private void watchFragments(final Activity activity) {
        activity.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                collectStarts(activity, PERMISSIONS_WHO_PREFIX + ReflectionHelpers.getField(f, "mWho"));
            }
        }, true);
    }

    /** Closes every finishing screen; the one below a finished top screen comes back. */
    private boolean closeFinished() {
        boolean any = false;
        for (Screen screen : new ArrayList<Screen>(stack)) {
            if (screen.activity().isFinishing()) {
                close(screen);
                any = true;
            }
        }
        return any;
    }

    private void close(Screen screen) {
        boolean wasTop = screen == top();
        pause(screen);
        stack.remove(screen);
        if (wasTop && top() != null) {
            resume(top());
        }
        stop(screen);
        screen.controller.destroy();
        System.out.println("system: closed " + screen.activity().getClass().getSimpleName());
        if (stack.isEmpty()) {
            System.out.println("system: the app closed its last screen (home screen)");
        }
    }

    private void pause(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
    }

    private void stop(Screen screen) {
        if (!screen.stopped) {
            screen.controller.stop();
            screen.stopped = true;
        }
    }

    private void resume(Screen screen) {
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        if (!screen.resumed) {
            screen.controller.resume();
            screen.resumed = true;
        }
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Screen find(Activity activity) {
        for (Screen screen : stack) {
            if (screen.activity() == activity) {
                return screen;
            }
        }
        return null;
    }

    // ---- touch and NFC ----

    /** A tap at the view's centre: DOWN, 100 ms, UP, then half a second for the screen to react. */
    private void tap(View view) throws Exception {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        pass(100);
        MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        pass(500);
    }

    /** A card with tag id hex is held to the reader: foreground dispatch sends it to the screen that asked. */
    private void nfc(String hex) throws Exception {
        if (!hex.matches("[0-9A-Fa-f]+")) {
            throw new CommandError("not a hex tag id: " + hex);
        }
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        byte[] id = new byte[hex.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        // Hidden in android-all 15: createMockTag(byte[] id, int[] techList, Bundle[] techListExtras, long cookie);
        // tech 1 is NfcA.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[]{1}, new Bundle[]{nfcA}, 0L);
        Screen top = top();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(app));
        if (top == null || !top.resumed || adapter.getEnabledActivity() != top.activity() || adapter.getIntent() == null) {
            System.out.println("system: no app takes the tag (this screen has no NFC foreground dispatch)");
            return;
        }
        Intent intent = new Intent(shadowOf(adapter.getIntent()).getSavedIntent());
        intent.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        launch(intent);
    }

    // ---- the screen ----

    /** The top activity's window and, after it, the window of a dialog it shows. */
    private List<View> windowRoots() {
        List<View> roots = new ArrayList<View>();
        Screen top = top();
        if (top == null) {
            return roots;
        }
        roots.add(top.activity().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == top.activity()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private View findView(String spec) {
        String name = spec;
        int index = 0;
        int hash = spec.indexOf('#');
        if (hash >= 0) {
            name = spec.substring(0, hash);
            try {
                index = Integer.parseInt(spec.substring(hash + 1));
            } catch (NumberFormatException e) {
                throw new CommandError("bad view number in " + spec);
            }
        }
        List<View> found = new ArrayList<View>();
        for (View root : windowRoots()) {
            ViewGroup content = content(root);
            for (int i = 0; i < content.getChildCount(); i++) {
                collect(content.getChildAt(i), name, found);
            }
        }
        if (index >= found.size()) {
            throw new CommandError("no view " + spec + " on the screen (" + found.size() + " shown with that id)");
        }
        return found.get(index);
    }

    private void collect(View view, String name, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (name.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), name, found);
            }
        }
    }

    /** The window's content frame, where the app's own views start. */
    private static ViewGroup content(View decor) {
        ViewGroup content = decor.findViewById(android.R.id.content);
        return content != null ? content : (ViewGroup) decor;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "-";
        }
    }

    private void printScreen(boolean always) {
        StringBuilder sb = new StringBuilder();
        Screen top = top();
        if (top == null) {
            sb.append("screen: (none)\n");
        } else {
            sb.append("screen: ").append(top.activity().getClass().getSimpleName())
                    .append(" \"").append(top.activity().getTitle()).append("\"\n");
        }
        List<View> roots = windowRoots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                sb.append("dialog:\n");
            }
            ViewGroup content = content(roots.get(i));
            for (int j = 0; j < content.getChildCount(); j++) {
                describe(content.getChildAt(j), 1, sb);
            }
        }
        String screen = sb.toString();
        int count = ShadowToast.shownToastCount();
        if (count != toastCount) {
            toastCount = count;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (always || !screen.equals(lastScreen)) {
            System.out.print(screen);
        } else {
            System.out.println("(screen unchanged)");
        }
        lastScreen = screen;
    }

    private void describe(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(idName(view)).append(' ').append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                boolean password = (text.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
                sb.append(" \"").append(password ? text.getText().toString().replaceAll(".", "*") : text.getText()).append('"');
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                sb.append(" [").append(text.getHint()).append(']');
            }
        }
        if (view instanceof WebView) {
            sb.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (!view.isEnabled()) {
            sb.append(" [disabled]");
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            sb.append(" [checked]");
        }
        sb.append('\n');
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** Draws the top window (and a showing dialog over it) into a PNG file. */
    private void png(String file) throws Exception {
        List<View> roots = windowRoots();
        if (roots.isEmpty()) {
            throw new CommandError("no screen to save");
        }
        View decor = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            root.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
