/*
 * Wraps request parameters and unwraps responses for the encrypted API host. Outgoing, the params
 * become JSON and are gzipped, encrypted with AES/CBC/PKCS5 using the stored request key and a
 * fixed IV, then Base64-encoded and sent as the single field encrypt_data. Incoming, the
 * encrypt_data field is Base64-decoded, AES-decrypted, gunzipped and handed to Decompressor. Both
 * directions get their key from loadReqKey, which prefers the value saved in preferences and falls
 * back to RequestKey.
 */
package com.ralvodor.http;

import android.text.TextUtils;

import app.common.util.PrefsUtil;

import com.ralvodor.log.JsonUtil;
import com.ralvodor.log.LogManager;
import com.ralvodor.log.LogUtil;
import com.ralvodor.qncrc.codec.compress.Decompressor;
import com.ralvodor.reqkey.RequestKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class CryptoUtil {

    /**
     * Returns the preference value if it is non-empty, otherwise RequestKey's key. If RequestKey
     * throws, a constant is written to preferences and the exception is recorded, but this call
     * still returns the empty preference value; later calls read the stored constant instead.
     */
    private static String loadReqKey() {
        String pKey = PrefsUtil.getString("ralvodor_encrypt_data_key", "");
        if(TextUtils.isEmpty(pKey)) {
            try{
                pKey = RequestKey.getReqKey();
            }catch(Exception e) {
                PrefsUtil.putString("ralvodor_encrypt_data_key", "REPLACE_WITH_KEY");
                LogManager.getInstance().recordException(e, false);
            }
        }

        return pKey;
    }


    /**
     * The input comes back unchanged when it is empty or when any step throws. It also comes back
     * unchanged when the decoded text is empty. Failures are only logged at debug level and never
     * reach the caller.
     */
    public static String decryptResponse(String result) {
        String _result = result;
        String pKey = loadReqKey();
        try {
            if(!TextUtils.isEmpty(result)) {

				JSONObject json = new JSONObject(result);
                // getString throws when the field is missing, so a response without encrypt_data
                // ends in the catch and is returned as is.
                String result_json_str = json.getString("encrypt_data");

                LogUtil.debug("encrypt_data", "resp_jsonStr" + result_json_str);
                LogUtil.debug("encrypt_data", "reqKey***");
                //解密
                String reqData = Decompressor.decompress(CryptoUtil.gunzip(CryptoUtil.aesDecrypt(Base64.decode(result_json_str), pKey)));

                LogUtil.debug("encrypt_data", "resp_uncompressStr" + reqData);
                if(!TextUtils.isEmpty(reqData)) {
                    _result = reqData;
                }
            } else {
                LogUtil.debug("encrypt_data", "resp_empty" + result);
            }
        } catch (Exception e) {
            LogUtil.debug("encrypt_data", "resp_emptyerror" + e.getMessage());
            LogUtil.debug("encrypt_data", "resp_emptyerror" + result);
        }
        return _result;
    }

	/**
	 * Only URLs containing api3. are transformed; any other URL gets the caller's own map back.
	 * For api3 URLs the result holds only encrypt_data, so every parameter travels inside the
	 * ciphertext. A null url throws inside the try and yields the empty map.
	 */
	public static Map<String,String> encryptParams(String url,Map<String,String> params){
        Map<String,String> result = params;
        String pKey = loadReqKey();
        try {
            if (url.contains("api3.")) {
                Map<String, String> encryptedParams = new HashMap<String, String>();
                String jsonStr = JsonUtil.toJson(params);
                LogUtil.debug("encrypt_data", "reqjsonStr" + jsonStr);
                //先压缩
                byte[] bt = CryptoUtil.gzip(jsonStr.getBytes());
                //加密
                LogUtil.debug("encrypt_data", "reqKey***");
                String reqData = CryptoUtil.encodeToString(CryptoUtil.aesEncrypt(bt, pKey));
                encryptedParams.put("encrypt_data", reqData);
                LogUtil.debug("encrypt_data", "plain_data" + jsonStr);
                LogUtil.debug("encrypt_data", "reqencrypt_data" + reqData);
                result = encryptedParams;
            }
        } catch (Exception e) {
            // Nothing unencrypted goes to the encrypted host when encryption fails.
            LogManager.getInstance().recordException(e, false);
            result = new HashMap<String, String>();
        }
        return result;
    }


    /**
     * Null or empty input is returned as is, with no gzip header added. close() must come before
     * toByteArray, because closing writes the gzip trailer.
     */
    public static byte[] gzip(byte[] primData) throws IOException {
        byte[] output = null;
        if (primData == null || primData.length == 0) {
            output = primData;
        } else {
            ByteArrayOutputStream byteOutStr = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteOutStr);
            gzipOutputStream.write(primData);
            gzipOutputStream.close();
            output= byteOutStr.toByteArray();
        }
        return output;
    }


    /**
     * Returns null without throwing when the key is null or not exactly 16 characters. Otherwise
     * the key's bytes become the AES key, so a 16-character ASCII key gives AES-128.
     */
    public static byte[] aesEncrypt(byte[] cleartext, String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw;
        byte[] encrypted = null;
        if (key == null) {
            System.out.print("Key为空null");
        } else if (key.length() != 16) {
            System.out.print("Key长度不是16位");
        } else {
            raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            // The IV is a constant, so aesDecrypt must build the same IV for its output to match.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec("0102030405060708".getBytes()));
            encrypted = cipher.doFinal(cleartext);
        }

        return encrypted;
    }


    /**
     * Reads the stream in 256-byte chunks until read returns -1; null or empty input comes back
     * unchanged. Data that is not gzip makes the GZIPInputStream constructor throw an IOException.
     */
    public static byte[] gunzip(byte[] compressedStr) throws IOException{
        byte[] decompressed = null;
        if (compressedStr == null || compressedStr.length == 0) {
            decompressed = compressedStr;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(compressedStr);
            GZIPInputStream ginzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int offset = 0;
            while ((offset = ginzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
            decompressed = out.toByteArray();
        }
        return decompressed;
    }


    /**
     * Every failure is swallowed: a bad key length, bad padding or corrupt ciphertext all give
     * null, which gunzip then passes through unchanged.
     */
    public static byte[] aesDecrypt(byte[] encrypted , String key) {
        byte[] raw;
        byte[] cleartext = null;
        try {
            if (key == null) {
                System.out.print("Key为空null");
            } else if (key.length() != 16) {
                System.out.print("Key长度不是16位");
            } else {
                raw = key.getBytes("ASCII");
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec("0102030405060708".getBytes()));
                try {
                    cleartext = cipher.doFinal(encrypted);
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return cleartext;

    }


    /**
     * Thin wrapper over this package's Base64.encode.
     */
    public static String encodeToString(byte[] data){
        return Base64.encode(data);
    }
}
