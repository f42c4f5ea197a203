/*
 * Trims surrounding whitespace and then matches against MOBILE. Null gives false, and inner spaces
 * or a country prefix make the match fail.
 */
package cn.landabex.houlai.common.utils.encrypt;

import java.util.regex.Pattern;

public class PhoneUtils {
    /** A mainland mobile number: 11 digits starting with 1 and a network digit 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }
}
