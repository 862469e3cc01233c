/*
 * Pads values 0 to 9 with a leading zero; 10 and above are returned unchanged.
 */
package com.cyvitro.control;

public class DateUtils {

    /**
     * 补足两位，如 5 -> "05"
     */
    public static String fillZero(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
