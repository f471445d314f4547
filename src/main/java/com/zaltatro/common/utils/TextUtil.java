/*
 * Offers one static helper that returns a constant string literal.
 */
package com.zaltatro.common.utils;

public class TextUtil {

    public static String emptyString(){
       return "";
    }
}
