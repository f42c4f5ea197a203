/*
 * Maps message type codes to icons, maps a status to a friend-state code, and colors the first
 * occurrence of a keyword in a string. highlightKeyword loads its two color fields from resources
 * on demand, and both are read from the same color resource.
 */
package cn.landabex.houlai.common.utils.notice;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import cn.landabex.houlai.R;

public class SpanUtils {
	
    /**
     * Any value below zero makes highlightKeyword read the color resource again.
     */
    private static int cachedColorFirst = -1;
    private static int cachedColorSecond = -1;

    /**
     * Types 0 and 3 share the system icon, and 1 and 5 the friend icon. Type 4 gets the exchange
     * icon, and any other type gives 0, meaning no icon.
     */
    public static int messageIconForType(int type) {
        int iconResource = 0;
        switch (type) {
            case 0:
            case 3:
                iconResource = R.drawable.message_system_icon;
                break;
            case 1:
                iconResource = R.drawable.message_friend_icon;
                break;
            case 4:
                iconResource = R.drawable.message_exchange_icon;
                break;
            case 5:
                iconResource = R.drawable.message_friend_icon;
                break;
            default:
                iconResource = 0;
        }
        
        return iconResource;
    }

    public static int toFriendState(int status) {
        // Status 1 maps to 0, and every other value, negatives included, maps to 4.
        return status == 1 ? 0 : 4;
    }

    public static SpannableString highlightKeyword(int colorType, String keyword, Context context, final String origin) {
        if (cachedColorSecond < 0) {
            cachedColorSecond = context.getResources().getColor(R.color.blue_message_accept);
        }
        if (cachedColorFirst < 0) {
            cachedColorFirst = context.getResources().getColor(R.color.blue_message_accept);
        }
        
        SpannableString spanString = new SpannableString(origin);
        // Only the first occurrence is colored. If keyword is absent, the text is returned
        // uncolored.
        int start = origin.indexOf(keyword);
        // A null keyword or origin throws NullPointerException here or in the indexOf call just
        // above.
        int keywordLength = keyword.length();
        if (start < 0) {
            return spanString;
        }
        
        // colorType 2 takes cachedColorFirst and anything else takes cachedColorSecond.
        // INCLUSIVE_EXCLUSIVE extends the color to text inserted at the span's start but not at
        // its end.
        switch (colorType) {
            case 1: 
                spanString.setSpan(new ForegroundColorSpan(cachedColorSecond), start, start + keywordLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            case 2: 
                spanString.setSpan(new ForegroundColorSpan(cachedColorFirst), start, start + keywordLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            default:
                spanString.setSpan(new ForegroundColorSpan(cachedColorSecond), start, start + keywordLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
        }
        
        return spanString;
    }
	
}
