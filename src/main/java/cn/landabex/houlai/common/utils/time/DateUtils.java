/*
 * Converts between dates, formatted text and Unix seconds, maps a gender word to a code, and
 * hashes a string to uppercase MD5 hex. Seconds come from millisecond values by cutting the last
 * three decimal digits. Any parse or conversion failure gives 0 instead of an exception.
 */
package cn.landabex.houlai.common.utils.time;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	
	/**
	 * SimpleDateFormat keeps mutable state, so these shared instances need outside synchronization
	 * when used from several threads.
	 */
	public static DateFormat usDateTimeFormat = new SimpleDateFormat("yyyy-MMM-dd-HH:mm", Locale.US);
    public static DateFormat chinaDateTimeFormat = new SimpleDateFormat("yyyy-MMM-dd-HH:mm", Locale.CHINA);
    /**
     * Uses the default locale and time zone.
     */
    public static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static DateFormat chinaMonthFormat = new SimpleDateFormat("MMM", Locale.CHINA);
    public static DateFormat usMonthDayYearFormat = new SimpleDateFormat("MMM.dd.yyyy", Locale.US);

    /**
     * Returns 32 uppercase hex characters. On any failure, including a null s, it returns an empty
     * string rather than null.
     */
    public static String md5Upper(String s) { 
        String result = new String();
        try {
            // MD5 yields 16 bytes, which become the 32 hex characters.
            MessageDigest algorithm = MessageDigest.getInstance("MD5"); 
            algorithm.update(s.getBytes());
            byte[] messageDigest = algorithm.digest(); 
            StringBuffer hexString = new StringBuffer("");
            
            for(int i=0; i<messageDigest.length; i++) {
            	int md = messageDigest[i];
                // Maps the signed byte to 0..255 (-1 becomes 255, "ff"); values below 16 get a
                // leading zero to keep two digits.
                if(md<0) {
                	md = 256 + md; 
                }
                if(md<16) {
                	hexString.append("0");
                }
                hexString.append(Integer.toHexString(md));
            }
            result = hexString.toString(); 
        } catch(Exception e) {
        	e.printStackTrace();
        } 
        
        return result.toUpperCase();
    } 
    
    public static int genderToCode(String gender) {
    	// Any value other than exactly "man" maps to 2; a null gender throws.
    	return (gender.equals("man")) ? 1 : 2;
    }
    
    /**
     * Parses in the default time zone and returns 0 when parsing fails.
     */
    public static long parseToUnixSeconds(String strDate) {
    	long utc = 0l;
    	 // The text must be day/month/year followed by 24-hour time. SimpleDateFormat is lenient
    	 // by default, so out-of-range fields roll over instead of failing. A null or differently
    	 // shaped string ends in the catch and returns 0.
    	 SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    	try {
    		long time = originalFormat.parse(strDate).getTime();
    		String utcString = new Long(time).toString();
        	// Dropping the last 3 digits divides by 1000 for any millisecond value, e.g.
        	// 1700000000123 gives 1700000000 and 946684800000 gives 946684800.
        	utcString = utcString.substring(0, utcString.length() - 3);
        	utc = Long.parseLong(utcString);
    	} catch(Exception e) { ; } 
    	    	
    	return utc;
    }
    
    /**
     * A null date and a millisecond value under 1000, where cutting three digits leaves an empty
     * string, both end in the catch and return 0.
     */
    public static long dateToUnixSeconds(Date date) {
    	long utc = 0l;
    	try {
    		long time = date.getTime();
    		String utcString = new Long(time).toString();
        	utcString = utcString.substring(0, utcString.length() - 3);
        	utc = Long.parseLong(utcString);
    	} catch(Exception e) { ; } 
    	    	
    	return utc;
    }
    
    public static Date unixSecondsToDate(long seconds) {
    	// The multiplication is done in long arithmetic; for example, 60 gives a Date 60000 ms
    	// after the epoch.
    	Long millTimes = seconds * 1000;
    	return new Date(millTimes);
    }
    
    public static long currentUnixSeconds() {
    	// Uses the same pattern as parseToUnixSeconds, so formatting and parsing agree. Both use
    	// the default time zone, so its offset cancels out.
    	SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date now = new Date();
        // The text round trip drops milliseconds, and the result is narrowed to int before
        // widening back to long.
        long unixTime = parseToUnixSeconds(originalFormat.format(now));
        return new Long(unixTime).intValue();
    }
    
}
