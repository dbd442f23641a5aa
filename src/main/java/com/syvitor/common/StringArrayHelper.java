package com.syvitor.common;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Maps between spinner positions and the strings of an option list or a string-array resource.
 */
public class StringArrayHelper {

    /**
     * Position of value in the list, or 0 (the first entry) when it is absent or null.
     */
    public static int getStringPos(Context context, List<String> strings, String value) {
        int pos = strings.indexOf(value);
        return pos >= 0 ? pos : 0;
    }

    public static int getStringPos(Context context, int arrayResId, String value) {
        return getStringPos(context, Arrays.asList(context.getResources().getStringArray(arrayResId)), value);
    }

    /**
     * The string at pos, or null when pos is outside the list (e.g. Spinner.INVALID_POSITION).
     */
    public static String getStringAtPos(Context context, List<String> strings, int pos) {
        return pos >= 0 && pos < strings.size() ? strings.get(pos) : null;
    }
}
