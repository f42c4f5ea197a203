/*
 * Turns a numeric gender code into a display word.
 */
package cn.landabex.houlai.core;

/**
 * The user's gender code (1 man, 2 woman, as the register step stores it) as a word.
 */
public class GenderHelper {

    public static String genderName(int gender) {
        switch (gender) {
            case 1:
                return "男";
            case 2:
                return "女";
            // Every other code, 0 included, ends up here.
            default:
                return "未知";
        }
    }
}
