package com.ralvodor.qncrc.codec.compress;

import java.nio.charset.StandardCharsets;

/**
 * Turns the unzipped response bytes back into the response text.
 */
public class Decompressor {

    public static String decompress(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
