/*
 * Computes a file's MD5 digest as uppercase hex and compares it with an expected value. checkMD5
 * returns false for a null argument or when hashing fails, and otherwise matches ignoring case.
 */
package com.iqiyi.vr.assistant.update.net;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5checksum {

    /**
     * Feeds the file into the digest in 8 KB chunks. Any exception, such as a missing file, is
     * printed and makes the method return null.
     */
    public static String getM55(String filePath){
        String md5Value = null;
        byte[] buffer = new byte[8192];
        int len ;
        FileInputStream input = null;
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            input = new FileInputStream(filePath);
            while ((len = input.read(buffer)) != -1){
                digest.update(buffer, 0, len);
            }
            byte[] bytes = digest.digest();
            md5Value = toHexString(bytes); // 得到md5的值
        } catch (Exception e) {

            e.printStackTrace();

        } finally{

            try {
                if (input != null){

                    input.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return md5Value;
    }

    public static boolean checkMD5(String md5Value,String filePath){
        if (md5Value == null||filePath == null){
            return false;
        }
        String md5Value1 = getM55(filePath);
        if(null == md5Value1){
            return false;
        }else {
            if (md5Value.toLowerCase().equals(md5Value1.toLowerCase())){
                return true;
            }else {
                return false;
            }
        }
    }

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Each byte becomes two hex digits, high nibble first, so a 16-byte digest gives 32
     * characters. The masks keep negative bytes in range; for example, 0xFF maps to index 15
     * twice, giving "FF".
     */
    public static String toHexString(byte[] b) {  //32位md5
        StringBuffer buff = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            buff.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            buff.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return buff.toString();
    }
}
