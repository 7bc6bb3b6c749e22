/*
 * Static helpers that join lists and arrays into separator-delimited strings and test string-array
 * membership; a null collection yields an empty string.
 */
package com.tencent.kgvmp.util;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JoinUtils
{
    /**
     * Pattern .00 always prints two fraction digits and no forced integer digit, so 3.14159f
     * becomes "3.14" and 0.5f becomes ".50".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat(".00");
    
    public static String joinStrings(ArrayList<String> strings, String separator) {
        if (strings == null) {
            return "";
        }
        
        final StringBuilder b = new StringBuilder();
        boolean isFirst = true;
        // The separator goes before every element except the first: ["a","b"] with "," gives
        // "a,b", and an empty list gives "".
        for (final String s : strings) {
            if (!isFirst) {
                b.append(separator);
            }
            else {
                isFirst = false;
            }
            b.append(s);
        }
        return b.toString();
    }
    
    public static String joinFloats(float[] floats, String separator) {
        if (floats == null) {
            return "";
        }
        
        final StringBuilder b = new StringBuilder();
        boolean isFirst = true;
        for (float f : floats) {
            if (!isFirst) {
                b.append(separator);
            }
            else {
                isFirst = false;
            }
            b.append(decimalFormat.format(f));
        }
        return b.toString();
    }
    
    public static boolean containsString(String[] strings, String string) {
        // Both the array and its elements must be non-null, since either being null throws
        // NullPointerException.
        for (String str : strings){
            if (str.equals(string)){
                return true;
            }
        }
        return false;
    }
    
    public static String joinInts(ArrayList<Integer> ints, String separator) {
        if (ints == null) {
            return "";
        }
        
        final StringBuilder b = new StringBuilder();
        boolean isFirst = true;
        for (Integer i : ints) {
            if (!isFirst) {
                b.append(separator);
            }
            else {
                isFirst = false;
            }
            // A null element is appended as the text null.
            b.append(i);
        }
        return b.toString();
    }
}
