/*
 * Exercises RequestUtil against the local server: answers delivered under their tag on the main
 * thread, a cached answer before the fresh one, connection failures, and a stale login sending the
 * app to the login screen. It also checks the helpers behind requests: HostResolver's lookup,
 * CryptoUtil's parameter encryption and Base64 decoding. Recorder collects what a listener
 * receives, and the tests poll it with waitUntil. ServerTestBase restarts the server after every
 * test, so the test that stops it does not affect the others.
 */
package com.ralvodor.http;

import static com.ralvodor.busattence.AppTestSupport.server;
import static com.ralvodor.busattence.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.ralvodor.busattence.R;
import com.ralvodor.busattence.ServerTestBase;
import com.ralvodor.busattence.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.common.util.PrefsUtil;

/** RequestUtil against the stand-in server: answers, the cache, failures, expired logins, HTTP DNS. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest extends ServerTestBase {

    /** Records what reaches a screen's listener, and on which thread. */
    static class Recorder extends AbstractRequestListener {
        /**
         * Parsed bodies in the order onSuccessParams received them.
         */
        final List<JSONObject> answers = new ArrayList<JSONObject>();
        /**
         * Tags from both success and error calls, in arrival order.
         */
        final List<Integer> tags = new ArrayList<Integer>();
        /**
         * Only the latest error is kept.
         */
        Throwable error;
        boolean offMainThread;

        @Override
        public void onSuccessParams(int tag, RequestParams params, String result) {
            // |= keeps the flag true once any answer arrived off the main thread, even if later
            // ones did not.
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            tags.add(tag);
            try {
                answers.add(new JSONObject(result));
            } catch (Exception e) {
                // JSONException is checked and this override cannot throw it, so it is wrapped in
                // an AssertionError.
                throw new AssertionError(e);
            }
        }

        @Override
        public void onErrorParams(int tag, RequestParams params, Throwable throwable) {
            tags.add(tag);
            error = throwable;
        }
    }

    private static RequestParams login(boolean loadCache) {
        RequestParams params = new RequestParams();
        // loadCache decides whether a stored answer is delivered before the network one.
        params.setLoadCache(loadCache);
        params.put("mobile", "13800000001");
        params.put("password", "123456");
        return params;
    }

    @Test
    public void answerReachesTheListenerOnTheMainThreadUnderItsTag() throws Exception {
        Recorder recorder = new Recorder();
        RequestUtil.getInstance().request(R.string.url_login, login(false), recorder);
        assertTrue(waitUntil(() -> !recorder.tags.isEmpty()));
        // The tag handed back is the url resource id passed to request.
        assertEquals(R.string.url_login, (int) recorder.tags.get(0));
        assertEquals(0, recorder.answers.get(0).getInt("errcode"));
        assertEquals("Sunflower Kindergarten", recorder.answers.get(0).getJSONArray("klist").getJSONObject(0).getString("kname"));
        // An answer straight from the network carries isFromCache false.
        assertFalse(recorder.answers.get(0).getBoolean("isFromCache"));
        assertFalse(recorder.offMainThread);
    }

    @Test
    public void cachedAnswerComesFirstWhenLoadCacheIsOn() throws Exception {
        Recorder first = new Recorder();
        RequestUtil.getInstance().request(R.string.url_login, login(true), first);
        // buildUrl with the same params gives the key under which the answer is kept in config, so
        // the wait ends once the first answer is stored.
        String key = RequestUtil.getInstance().buildUrl(R.string.url_login, login(true));
        assertTrue(waitUntil(() -> RequestUtil.getInstance().config.get(key) != null));
        assertFalse(first.answers.get(0).getBoolean("isFromCache"));

        Recorder second = new Recorder();
        RequestUtil.getInstance().request(R.string.url_login, login(true), second);
        // With a stored answer, the second request gets two answers: the cached one, then the
        // fresh one.
        assertTrue(waitUntil(() -> second.answers.size() == 2));
        assertTrue(second.answers.get(0).getBoolean("isFromCache"));
        assertFalse(second.answers.get(1).getBoolean("isFromCache"));
    }

    @Test
    public void failedRequestReachesOnErrorParams() {
        // With the server stopped the connection fails, and no response comes back.
        server.stop();
        Recorder recorder = new Recorder();
        RequestUtil.getInstance().request(R.string.url_login, login(false), recorder);
        assertTrue(waitUntil(() -> recorder.error != null));
        assertEquals(R.string.url_login, (int) recorder.tags.get(0));
        // HttpUtils reports code 0 when no response came back at all, unlike a status of 300 or
        // more.
        assertEquals(0, ((HttpException) recorder.error).getExceptionCode());
    }

    @Test
    public void unknownAccessTokenClearsTheLoginAndOpensLogin() {
        PrefsUtil.put("accesstoken", "stale");
        PrefsUtil.put("machineToken", "stale");
        // With both tokens stale, the server rejects get_settings; the listener does nothing, so
        // the reaction comes from RequestUtil itself.
        RequestUtil.getInstance().request(R.string.url_get_settings, new RequestParams(), new EmptyRequestListener());
        assertTrue(waitUntil(() -> PrefsUtil.get("accesstoken", "").isEmpty()));
        assertEquals("", PrefsUtil.get("machineToken", ""));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostIsLookedUpThroughTheHttpDnsSetting() {
        String url = "http://localhost:18080/api3/login";
        // The first call returns the very same string because nothing is cached for the host yet;
        // it starts the lookup in the background.
        assertSame(url, HostResolver.resolveUrl(url));
        assertTrue(waitUntil(() -> HostResolver.dnsCache.get("localhost") != null));
        assertEquals("127.0.0.1", HostResolver.dnsCache.get("localhost").value);
        // Once the cache holds the address, only the host is replaced; the port and path stay.
        assertEquals("http://127.0.0.1:18080/api3/login", HostResolver.resolveUrl(url));
    }

    @Test
    public void encryptedHostGetsNoPlainParameters() throws Exception {
        Map<String, String> params = login(false).getParams();
        // No request key yet: encryption fails, and nothing of the parameters is handed on.
        assertFalse(CryptoUtil.encryptParams("http://api3.example.com/login", params).containsValue("123456"));

        // A 16-character key gives a 16-byte AES key.
        PrefsUtil.putString("ralvodor_encrypt_data_key", "0123456789abcdef");
        Map<String, String> sent = CryptoUtil.encryptParams("http://api3.example.com/login", params);
        // The encrypted request sends a single field, encrypt_data, in place of the plain
        // parameters.
        assertEquals(Collections.singleton("encrypt_data"), sent.keySet());
        // Undoing Base64, then AES, then gzip gives back the JSON parameters, so encryption
        // applies gzip, AES and Base64 in that order.
        byte[] json = CryptoUtil.gunzip(CryptoUtil.aesDecrypt(Base64.decode(sent.get("encrypt_data")), "0123456789abcdef"));
        assertEquals("123456", new JSONObject(new String(json, StandardCharsets.UTF_8)).getString("password"));
    }

    @Test
    public void base64DecodesALastGroupWithPadding() {
        // One padding character ends a last group that carries two bytes, giving five bytes in
        // all.
        assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), Base64.decode("aGVsbG8="));
        // Two padding characters end a last group that carries one byte, giving four bytes.
        assertArrayEquals("hell".getBytes(StandardCharsets.US_ASCII), Base64.decode("aGVsbA=="));
    }
}
