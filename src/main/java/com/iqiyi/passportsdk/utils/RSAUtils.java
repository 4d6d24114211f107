/*
 * RSA with PKCS#1 v1.5 padding, built from decimal key parts in Constants: encryptData encrypts
 * the UTF-8 bytes and returns Base64 without line breaks, and decryptData reverses both steps. Any
 * exception while building the key or running the cipher is printed and the input string comes
 * back unchanged, so a caller gets a string either way.
 */
package com.iqiyi.passportsdk.utils;

import android.util.Base64;

import com.iqiyi.passportsdk.constants.Constants;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA over the key in Constants, for values PrefUtils keeps. Constants.privateExpont is a
 * placeholder, so decryptData fails and, like encryptData on failure, hands its input back.
 */
public class RSAUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encryptData(String data) {
        String ret = data;
        try {
            // The modulus and exponent are parsed with new BigInteger, so they must be base-10
            // digit strings.
            Key key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                    new BigInteger(Constants.modulus), new BigInteger(Constants.publicExponent)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // With PKCS#1 padding the input may be at most the key's byte length minus 11; longer
            // data throws and the plain text is returned.
            ret = Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String decryptData(String data) {
        String ret = data;
        try {
            Key key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(
                    new BigInteger(Constants.modulus), new BigInteger(Constants.privateExpont)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Base64.NO_WRAP matches the encoding encryptData produces.
            ret = new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
