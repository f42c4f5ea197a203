/*
 * Converts between emoji numbers, their bracketed codes and drawable resources, and renders codes
 * in text as images.
 */
package cn.landabex.houlai.emchat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji codes in chat text: "[e01]" to "[e70]" stand for the drawables emoji_01 to emoji_70.
 */
public class SmileUtils {

    /**
     * Exactly two digits, so "[e5]" and "[e100]" never match.
     */
    private static final Pattern CODE = Pattern.compile("\\[e(\\d\\d)\\]");

    public static String emojiCode(int number) {
        // Zero-pads to two ASCII digits, so 7 gives "[e07]". Numbers above 99 give three digits,
        // which CODE rejects.
        return String.format(Locale.US, "[e%02d]", number);
    }

    /**
     * The drawable of an emoji code, or 0 for an unknown code.
     */
    public static int emojiRes(Context context, String code) {
        Matcher m = CODE.matcher(code);
        // matches requires the whole string to be one code, so extra text around it returns 0.
        if (!m.matches()) {
            return 0;
        }
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier("emoji_" + m.group(1), "drawable", context.getPackageName());
    }

    /**
     * The text with each known emoji code shown as its image.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            int res = emojiRes(context, m.group());
            // A code without a drawable stays plain text.
            if (res != 0) {
                spannable.setSpan(new ImageSpan(context, res), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
