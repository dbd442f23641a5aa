/*
 * Compares two dotted version strings field by field as integers, so that "1.10.0" is not ranked
 * below "1.9.0" as plain text comparison would rank it.
 */
package com.syvitor.common;

public class VersionUtils {
    /**
     * Returns true only when version1 is strictly lower, so equal versions give false. For
     * "1.10.0" against "1.9.5" the majors tie and 10 > 9, so the result is false. A third field is
     * read only when the first two tie, and it must exist then.
     */
    public static boolean isLower(String version1, String version2) {
        String[] array1 = version1.split("\\.");
        String[] array2 = version2.split("\\.");
        int a1 = Integer.parseInt(array1[0]);
        int a2 = Integer.parseInt(array2[0]);
        if (a1 == a2) {
            a1 = Integer.parseInt(array1[1]);
            a2 = Integer.parseInt(array2[1]);
            if (a1 == a2) {
                a1 = Integer.parseInt(array1[2]);
                a2 = Integer.parseInt(array2[2]);
                if (a1 < a2)
                    return true;
                else
                    return false;
            } else if (a1 < a2)
                return true;
            else
                return false;
        } else if (a1 < a2)
            return true;
        else
            return false;
    }
}
