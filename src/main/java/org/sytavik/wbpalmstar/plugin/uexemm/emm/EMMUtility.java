/*
 * Hands strings through unchanged, for callers that expect decoding.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

public class EMMUtility {

    /** No decoder is written here: the string is handed on as it is. */
    public static String decodeStr(String str) {
        return str;
    }
}
