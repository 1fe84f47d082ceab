package com.ralvodor.busattence.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Build;

import com.ralvodor.busattence.activity.KickCardActivity;

import java.math.BigInteger;

/**
 * Reads NFC taps for all screens: keeps the last tapped tag and turns foreground dispatch on and
 * off. Foreground dispatch needs an adapter from setAdapter; until then enable and disable do
 * nothing.
 */
public class NfcManager {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static NfcAdapter nfcAdapter;

    /** Tag of the last NFC intent; null after any other intent. */
    private static Tag tag;

    /**
     * Keeps the tag of an NFC discovery intent.
     *
     * @return 1 when the activity is the card screen, -1 for ACTION_TECH_DISCOVERED on another
     * screen, -2 for ACTION_TAG_DISCOVERED or ACTION_NDEF_DISCOVERED on another screen, 0 for any
     * other intent or one without a tag (the kept tag is then cleared)
     */
    @SuppressWarnings("deprecation")
    public static int handleIntent(Intent intent, Activity activity) {
        tag = null;
        if (intent == null) {
            return 0;
        }
        String action = intent.getAction();
        boolean techDiscovered = NfcAdapter.ACTION_TECH_DISCOVERED.equals(action);
        if (!techDiscovered && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            return 0;
        }
        Tag found = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (found == null) {
            return 0;
        }
        tag = found;
        if (activity instanceof KickCardActivity) {
            return 1;
        }
        return techDiscovered ? -1 : -2;
    }

    public static Tag getTag() {
        return tag;
    }

    /**
     * Uppercase hex, two characters per byte, in byte order.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[v >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * The hex card id as an unsigned decimal number, e.g. "DEADBEEF" gives "3735928559".
     */
    public static String toCardNumber(String hex) {
        return new BigInteger(hex, 16).toString();
    }

    public static void setAdapter(NfcAdapter adapter) {
        nfcAdapter = adapter;
    }

    /**
     * Sends NFC taps to this activity while it is in front. Does nothing without an enabled adapter.
     */
    public static void enableForeground(Activity activity) {
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            return;
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The system fills the tag into the intent, so it must stay mutable (API 31 needs the flag).
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
        IntentFilter[] filters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        };
        String[][] techLists = new String[][]{
                new String[]{NfcA.class.getName()},
                new String[]{MifareClassic.class.getName()},
                new String[]{IsoDep.class.getName()}
        };
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, filters, techLists);
    }

    /**
     * Stops foreground dispatch for this activity. Does nothing without an adapter.
     */
    public static void disableForeground(Activity activity) {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }
}
