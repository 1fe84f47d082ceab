/*
 * Converts between bytes and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding, and two lookup tables built once in the static block. encode walks the input three
 * bytes at a time and pads the final group. decode first strips spaces, tabs and line breaks in
 * place. It then requires a multiple of four characters and checks each one. It answers null for
 * malformed input rather than throwing.
 */
package com.ralvodor.http;

/**
 * Base64 编码与解码
 */
public final class Base64 {
    /**
     * Maps a 6-bit value from 0 to 63 to its Base64 character.
     */
    private static final char[] ENCODE_TABLE = new char[64];
    /**
     * Maps an ASCII character to its 6-bit value; every character outside the alphabet keeps -1,
     * which isBase64Char treats as invalid and which also excludes '='.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        // Example: 'Q' maps to 16, 'q' to 42 and '7' to 59.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isWhitespace(char ch) {
    	return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    private static boolean isPadding(char ch) {
    	return ch == '=';
    }

    private static boolean isBase64Char(char ch) {
    	// The ch < 128 check must come first so that non-ASCII characters never index past the
    	// 128-entry table.
    	return ch < 128 && DECODE_TABLE[ch] != -1;
    }

    /**
     * Encodes hex octets into Base64
     *
     * @param binaryData Array containing binaryData
     * @return Encoded Base64 string
     */
    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        // Output length is four characters per started 24-bit group; for example, 4 input bytes
        // give 32 bits, which is one full triplet plus 8 leftover bits, so 8 characters.
        int lengthDataBits = binaryData.length * 8;
        if (lengthDataBits == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        char encodedData[] = null;
        if (fewerThan24bits != 0) {
            encodedData = new char[(numberTriplets + 1) * 4];
        } else {
            encodedData = new char[numberTriplets * 4];
        }

        byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;

        int encodedIndex = 0;
        int dataIndex = 0;

        for (int i = 0; i < numberTriplets; i++) {

            b1 = binaryData[dataIndex++];
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];

            // For each triplet, l keeps the low four bits of the second byte and k keeps the low
            // two bits of the first byte; these become the high bits of the next 6-bit index.
            l = (byte)(b2 & 0x0f);
            k = (byte)(b1 & 0x03);

            // Java's >> sign-extends negative bytes, so the XOR clears the copied sign bits to
            // keep the index in 0–63; for example, byte 0xFF gives -1 >> 2 = -1, and XOR 0xC0 then
            // leaves 0x3F = 63.
            byte val1 = (b1 & ~0x7f) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xc0);
            byte val2 = (b2 & ~0x7f) == 0 ? (byte)(b2 >> 4) : (byte)(b2 >> 4 ^ 0xf0);
            byte val3 = (b3 & ~0x7f) == 0 ? (byte)(b3 >> 6) : (byte)(b3 >> 6 ^ 0xfc);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            // The second character combines the two low bits of b1, placed in bits 4–5, with the
            // top four bits of b2.
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            // The third character combines the low four bits of b2, shifted up by two, with the
            // top two bits of b3; the fourth is simply the low six bits of b3.
            encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];

        }

        // form integral number of 6-bit groups
        if (fewerThan24bits == 8) {
            // One leftover byte yields two characters, with its two low bits shifted into the top
            // of the second, followed by two '=' characters.
            b1 = binaryData[dataIndex];
            k = (byte)(b1 & 0x03);
            byte val1 = (b1 & ~0x7f) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xc0);
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
            encodedData[encodedIndex++] = '=';
            encodedData[encodedIndex++] = '=';
        } else if (fewerThan24bits == 16) {

            // Two leftover bytes yield three characters plus a single '='.
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l = (byte)(b2 & 0x0f);
            k = (byte)(b1 & 0x03);

            byte val1 = (b1 & ~0x7f) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xc0);
            byte val2 = (b2 & ~0x7f) == 0 ? (byte)(b2 >> 4) : (byte)(b2 >> 4 ^ 0xf0);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
            encodedData[encodedIndex++] = '=';
        }

        return new String(encodedData);
    }

    /**
     * Decodes Base64 data into octects
     *
     * @param base64Data String   containing Base64 data
     * @return a array containing the decoded data bytes
     */
    public static byte[] decode(String base64Data) {
        if (base64Data == null) {
            return null;
        }
        char[] base64Chars = base64Data.toCharArray();
        // stripWhitespace compacts the array in place, so only the first iLen entries are
        // meaningful afterward; the stale tail is never read.
        int iLen = stripWhitespace(base64Chars);
        // Input whose length without whitespace is not a multiple of four is rejected with null
        // instead of an exception.
        if (iLen % 4 != 0) {
        	return null;
        }
        int numberQuadruple = iLen / 4;
        // Empty or whitespace-only input decodes to an empty array, not null.
        if (numberQuadruple == 0) {
            return new byte[0];
        }
        // The buffer is sized for full groups; the padded cases below replace it with a shorter
        // copy.
        byte decodedData[] = new byte[numberQuadruple * 3];
        int dataIndex = 0;
        int encodedIndex = 0;
        // 处理除最后一组外的所有四字符组
        for (int i = 0; i < numberQuadruple - 1; i++) {
        	// Every group before the last must hold four alphabet characters, so any '=' here
        	// makes the whole result null.
        	char c0 = base64Chars[encodedIndex++];
        	if (!isBase64Char(c0)){
        		return null;
        	}
        	char c1 = base64Chars[encodedIndex++];
        	if (!isBase64Char(c1)){
        		return null;
        	}
        	char c2 = base64Chars[encodedIndex++];
        	if (!isBase64Char(c2)){
        		return null;
        	}
        	char c3 = base64Chars[encodedIndex++];
        	if (!isBase64Char(c3)){
        		return null;
        	}
            byte d0 = DECODE_TABLE[c0];
            byte d1 = DECODE_TABLE[c1];
            byte d2 = DECODE_TABLE[c2];
            byte d3 = DECODE_TABLE[c3];

            decodedData[dataIndex++] = (byte) ((d0 << 2) | (d1 >> 4));
            decodedData[dataIndex++] = (byte) (((d1 & 0xf) << 4) | ((d2 >> 2) & 0xf));
            decodedData[dataIndex++] = (byte) ((d2 << 6) | d3);
        }

        // 处理最后一组四位编码
        int byteVal = 0;
        // The first two characters of the final group must always be data; only the last two may
        // be '='.
        char c0 = base64Chars[encodedIndex++];
        if(!isBase64Char(c0)){
        	return null;
    	}
    	c0 = base64Chars[encodedIndex++];
        if(!isBase64Char(c0)){
        	return null;
    	}
        byte d0 = DECODE_TABLE[base64Chars[encodedIndex - 2]];
        byte d1 = DECODE_TABLE[base64Chars[encodedIndex - 1]];

        // The third and fourth characters select the case: four data characters give 3 bytes,
        // "xx==" gives 1 byte, "xxx=" gives 2 bytes, and any other mix gives null.
        c0 = base64Chars[encodedIndex++];
        char c1 = base64Chars[encodedIndex++];
        if (isBase64Char(c0) && isBase64Char(c1)) {
            byte d2 = DECODE_TABLE[c0];
            byte d3 = DECODE_TABLE[c1];

            decodedData[dataIndex++] = (byte) ((d0 << 2) | (d1 >> 4));
            decodedData[dataIndex++] = (byte) (((d1 & 0xf) << 4) | ((d2 >> 2) & 0xf));
            decodedData[dataIndex++] = (byte) ((d2 << 6) | d3);
        } else if (isPadding(c0) && isPadding(c1)) {
            // With "==", the low four bits of d1 must be zero because they carry no data; for
            // example, "QQ==" has d0 = d1 = 16, so it gives (16 << 2) | (16 >> 4) = 65.
            if ((d1 & 0xf) == 0) {
                byteVal = dataIndex + 1;
                byte decodedDataNew[] = new byte[byteVal];
                System.arraycopy(decodedData, 0, decodedDataNew, 0, dataIndex);
                decodedDataNew[dataIndex++] = (byte) ((d0 << 2) | (d1 >> 4));
                decodedData = decodedDataNew;
            } else {
                decodedData = null;
            }
        } else if (!isPadding(c0) && isPadding(c1)) {
            byte d2 = DECODE_TABLE[c0];
            // With a single '=', the low two bits of d2 must be zero for the same reason;
            // otherwise the input is rejected.
            if ((d2 & 3) == 0) {
                byteVal = dataIndex + 2;
                byte decodedDataNew[] = new byte[byteVal];
                System.arraycopy(decodedData, 0, decodedDataNew, 0, dataIndex);
                decodedDataNew[dataIndex++] = (byte) ((d0 << 2) | (d1 >> 4));
                decodedDataNew[dataIndex++] = (byte) (((d1 & 0xf) << 4) | ((d2 >> 2) & 0xf));
                decodedData = decodedDataNew;
            } else {
                decodedData = null;
            }
        }
        else {
        	decodedData = null;
        }
        return decodedData;
    }

    /**
     * 去除空白字符，剩余字符前移
     *
     * @param base64Data
     * @return 剩余字符数
     */
    private static int stripWhitespace(char[] base64Data) {
        // Shifts every non-whitespace character left and returns the count kept; null counts as
        // zero characters.
        if (base64Data == null) {
            return 0;
        }
        int newSize = 0;
        int len = base64Data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(base64Data[i])) {
                base64Data[newSize++] = base64Data[i];
            }
        }
        return newSize;
    }

}
