/*
 * Groups the string encoders used by the SDK: URL encoding, MD5 hex digests, hex formatting, RSA
 * encryption of a password and request signing. When the class loads, the static block tries once
 * to load the native library passportsign and records the outcome in mLoadSuccess. newSign checks
 * that flag to choose between the native encodeQdSc and the unsigned parameter string. DeviceTools
 * relies on encodeMD5 to derive the device identifier.
 */
package com.iqiyi.passportsdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.passportsdk.constants.Constants;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Cipher;

public class EncoderUtils {
    private static final String TAG = "EncoderUtils";
    /**
     * Set only by the static block. newSign reads it so the native method is not called when the
     * library is absent, since that call would throw UnsatisfiedLinkError.
     */
    private static boolean mLoadSuccess = false;
    static{
        try {
            L.d(TAG, "load the library enter");
            System.loadLibrary("passportsign");
            L.d(TAG, "load the library finish");
            mLoadSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            mLoadSuccess = false;
            L.d(TAG, "Fail to load the library for the daemon process e = " + e);
            e.printStackTrace();

        }
    }

    public static String encodeURL(String url) {
        String ret = url;
        try {
            // Every Java platform must support UTF-8, so the catch branch, which returns the input
            // unencoded, is not expected to run. decodeURL follows the same rule.
            ret = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String decodeURL(String url) {
        String ret = url;
        try {
            ret = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Formats the 16-byte digest as 32 lowercase hex characters, zero-padding bytes below 0x10.
     * For example, byte -1 masks to 255 and gives "ff". Null content returns "" because
     * encodeMD5Byte then returns null.
     */
    public static String encodeMD5(String content) {
        byte[] buffBytes = encodeMD5Byte(content);
        if(buffBytes == null){
            return "";
        }
        StringBuilder encrypt = new StringBuilder();
        for (int i = 0; i < buffBytes.length; i++) {
            if ((buffBytes[i] & 0xff) < 0x10)
                encrypt.append("0");
            encrypt.append(Long.toString(buffBytes[i] & 0xff, 16));
        }

        return encrypt.toString();
    }

    public static String encode16BitMD5(String content){
        String md5Str = encodeMD5(content);
        // Keeps the middle 16 hex characters (indices 8 to 23) of the 32-character digest. For
        // null content, encodeMD5 returns "", so substring throws StringIndexOutOfBoundsException.
        return md5Str.substring(8, 24);
    }

    public static byte[] encodeMD5Byte(String content) {
        byte[] buffBytes = null;
        if (content != null) {
            // Uses the platform default charset, which is UTF-8 on Android, so non-ASCII text
            // hashes as its UTF-8 bytes there.
            byte[] contentBytes = content.getBytes();
            try {
                MessageDigest algorithem = MessageDigest.getInstance("MD5");
                algorithem.update(contentBytes);
                buffBytes = algorithem.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return buffBytes;
    }
    /**
     * Left-pads the hex form with zeros up to length and never truncates. For example,
     * toHexStr(255, 4) gives "00ff" and toHexStr(255, 1) gives "ff". A negative value prints as 16
     * hex digits of its two's complement.
     */
    public static String toHexStr(long s,int length) {
        String result = Long.toHexString(s);
        StringBuilder b = new StringBuilder(result);
        while(b.length() < length) {
            b.insert(0, '0');
        }
        return b.toString();
    }

    /**
     * Emits two hex characters per default-charset byte, so "A" gives "41" and "AB" gives "4142".
     */
    public static String encodeString2Hex(String str){
        byte[] buf = str.getBytes();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < buf.length; i++){
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if(hex.length() == 1){
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 使用RSA 加密密码
     */
    public static String encryptPassword(String password) {
        // Builds the key from the modulus and exponent constants, encrypts the raw UTF-8 bytes
        // without padding and Base64-encodes the result. Android's Base64.DEFAULT inserts line
        // breaks. Any exception makes the method return null, so callers must check for null.
        try {
            byte[] dataToEncrypt = password.getBytes("UTF8");
            BigInteger modulus = new BigInteger(Constants.PASSPORT_RSA_ANDROID_PUBLIC_KEY);
            BigInteger exponent = new BigInteger(Constants.PASSPORT_RSA_ANDROID_EXPONENT);
            RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus, exponent);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = fact.generatePrivate(rsaPrivateKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            byte[] encryptedData = cipher.doFinal(dataToEncrypt);
            password = new String(Base64.encode(encryptedData, Base64.DEFAULT), "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
            password = null;
        }
        L.i("encryptPassword", "encryptPassword finished");
        return password;
    }

    public static native String encodeQdSc(String keyString);

    /**
     * A TreeMap sorts the keys, so the signed string does not depend on map order. Pairs are
     * joined as key=value with "&", and null or empty values become empty strings; for example,
     * {b=2, a=1} gives "a=1&b=2". The trailing "&" is removed before signing. An empty map leaves
     * the builder empty, so deleteCharAt(-1) throws.
     */
    public static String newSign(Map<String, String> keyMap) {
        SortedMap<String, String> sortedParams = new TreeMap<String, String>(keyMap);
        Set<String> keys = sortedParams.keySet();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = sortedParams.get(key);
            sb.append(key).append("=").append(defaultIfEmpty(value, "")).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        // Without the native library, the unsigned parameter string is returned as it is.
        return mLoadSuccess ? encodeQdSc(sb.toString()) : sb.toString();
    }

    private static String defaultIfEmpty(String str, String defaultStr) {
        return !TextUtils.isEmpty(str)? str : defaultStr;
    }
}
