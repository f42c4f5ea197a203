/*
 * Hashes a string with MD5 and returns the 16-byte digest as a 32-character lowercase hex string,
 * or null when anything fails.
 */
package cn.landabex.houlai.common.utils.encrypt;

import java.security.MessageDigest;

/**
 * Md5加密工具类
 */
public class Md5Util {
    /**
     * @param str待加密字符串
     */
    public final static String md5(String str) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        try{
            // The bytes come from the platform default charset, so non-ASCII text hashes according
            // to the device's charset.
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char miStr[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                // Example: byte 0xA5 (-91) gives 'a' from the high nibble and '5' from the low
                // one; the & 0xf drops the sign-extended bits.
                byte digestByte = md[i];
                //>>>为逻辑右移，将符号位一起右移,此处未发现两种符号有何不同
                miStr[k++] = hexDigits[digestByte >>> 4 & 0xf];
                miStr[k++] = hexDigits[digestByte & 0xf];
            }
            return new String(miStr);
        }catch(Exception e){
            e.printStackTrace();
            // Any exception, including the NullPointerException from a null str, is printed and
            // turned into null.
            return null;
        }
    }
}
