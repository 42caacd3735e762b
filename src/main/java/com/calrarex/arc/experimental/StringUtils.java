/*
 * Null and the empty string both count as empty, but a string of spaces does not.
 */
package com.calrarex.arc.experimental;

public class StringUtils {
    public static boolean isNotEmpty(String val) {
        return !isEmpty(val);
    }
    public static boolean isEmpty(String val) {
        if(val == null) {
            return true;
        } else if(val.equals("")) {
            return true;
        }
        return false;
    }
}
