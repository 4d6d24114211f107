package com.iqiyi.passportsdk.utils;

import org.apache.commons.codec.binary.Base32;

/**
 * Base32 (RFC 4648) text of bytes, by commons-codec.
 */
public class Base32String {

    public static String encode(byte[] data) {
        return new Base32().encodeAsString(data);
    }
}
