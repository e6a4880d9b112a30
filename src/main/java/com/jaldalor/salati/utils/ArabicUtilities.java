package com.jaldalor.salati.utils;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

/**
 * Joins Arabic letters into their contextual forms (ICU's Arabic shaping), for views that would
 * otherwise draw them separated.
 */
public class ArabicUtilities {

    public static String reshape(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
        } catch (ArabicShapingException e) {
            return text;
        }
    }
}
