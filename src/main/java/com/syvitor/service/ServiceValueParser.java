/*
 * Converts named properties of a ksoap2 SoapObject into typed Java values. Every reader first goes
 * through readProperty, which yields null for a name the object lacks, and then works on the
 * property's trimmed toString text. List readers split that text on "|", and the matrix reader
 * also splits each row on ",". Missing and unparsable input give different results per type, for
 * example 0 versus -1 for integers, so callers must check which default each method returns.
 */
package com.syvitor.service;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.ksoap2.serialization.SoapObject;

public class ServiceValueParser {

    /**
     * Missing gives false; after trimming, "1", "true" or "yes" in any case give true, and
     * anything else gives false.
     */
    public static Boolean readBoolean(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return false;
        }

        value = propertyValue.toString().trim();

        return value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") ? true : false;
    }

    public static Boolean[] readBooleanList(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        value = propertyValue.toString().trim();

        // Items are not trimmed, so " yes" reads as false; split drops trailing empty items, so
        // "1|yes||" yields two values: true, true.
        String[] booleanTexts = value.split("\\|");

        Boolean[] rv = new Boolean[booleanTexts.length];

        for (int i = 0; i < rv.length; i++) {
            rv[i] = (booleanTexts[i].equalsIgnoreCase("1") ||
                    booleanTexts[i].equalsIgnoreCase("true") ||
                    booleanTexts[i].equalsIgnoreCase("yes")) ? true : false;
        }

        return rv;
    }

    public static Timestamp readTimestamp(SoapObject so, String name, String format) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        Timestamp rv = null;
        value = propertyValue.toString().trim();
        try {
            // The pattern follows SimpleDateFormat syntax, with the default locale and time zone;
            // a missing property or unparsable text both return null.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            rv = new Timestamp(sdf.parse(value).getTime());
        }
        catch (Exception e) {
            // No Timestamp
        }

        return rv;
    }

    public static Timestamp[] readTimestampList(SoapObject so, String name, String format) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        // One formatter is reused for every item; an item that fails to parse becomes null, and
        // the other items are still read.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        value = propertyValue.toString().trim();

        String[] timestampTexts = value.split("\\|");

        Timestamp[] rv = new Timestamp[timestampTexts.length];

        for (int i = 0; i < rv.length; i++) {
            try {
                rv[i] = new Timestamp(sdf.parse(timestampTexts[i]).getTime());
            }
            catch (Exception e) {
                // No Timestamp
                rv[i] = null;
            }
        }

        return rv;
    }

    public static Integer readInteger(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            // A missing property gives 0, but text that is present and not an integer gives -1;
            // for example, " 12 " is trimmed and gives 12, while "12a" gives -1.
            return 0;
        }

        int rv = -1;
        value = propertyValue.toString().trim();
        try {
            rv = Integer.parseInt(value);
        }
        catch (Exception e) {
            // No Integer
        }

        return rv;
    }

    public static Integer[] readIntegerList(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        value = propertyValue.toString().trim();

        String[] integerTexts = value.split("\\|");

        Integer[] rv = new Integer[integerTexts.length];

        for (int i = 0; i < rv.length; i++) {
            try {
                // Items are not trimmed and Integer.parseInt rejects spaces, so "1| 2" gives 1 and
                // -1.
                rv[i] = Integer.parseInt(integerTexts[i]);
            }
            catch (Exception e) {
                // No Integer
                rv[i] = -1;
            }
        }

        return rv;
    }

    public static Integer[][] readIntegerMatrix(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        value = propertyValue.toString().trim();

        String[] integerRowTexts = value.split("\\|");

        Integer[][] rv = new Integer[integerRowTexts.length][];

        for (int i = 0; i < rv.length; i++) {
            try {
                // Each row is trimmed before splitting on commas, but the items are not; "1,2|3,x"
                // gives [[1,2],[3,-1]], and a row that throws as a whole becomes an empty array.
                String[] integerTexts = integerRowTexts[i].trim().split(",");
                rv[i] = new Integer[integerTexts.length];
                for (int j = 0; j < rv[i].length; j++) {
                    try {
                        rv[i][j] = Integer.parseInt(integerTexts[j]);
                    }
                    catch (Exception e) {
                        // No Integer
                        rv[i][j] = -1;
                    }
                }
            }
            catch (Exception e) {
                // No Integers for this row
                rv[i] = new Integer[0];
            }
        }

        return rv;
    }

    public static Long readLong(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            // Unlike readInteger, both a missing property and unparsable text give null, while a
            // bad item in readLongList gives -1.
            return null;
        }

        Long rv = null;
        value = propertyValue.toString().trim();
        try {
            rv = Long.parseLong(value);
        }
        catch (Exception e) {
            // No Long
        }

        return rv;
    }

    public static Long[] readLongList(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        value = propertyValue.toString().trim();

        String[] longTexts = value.split("\\|");

        Long[] rv = new Long[longTexts.length];

        for (int i = 0; i < rv.length; i++) {
            try {
                rv[i] = Long.parseLong(longTexts[i]);
            }
            catch (Exception e) {
                // No Long
                rv[i] = -1l;
            }
        }

        return rv;
    }

    public static Float readFloat(final SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            // A missing property and unparsable text both give 0; Float.parseFloat itself ignores
            // surrounding whitespace.
            return 0.f;
        }

        Float rv = 0.f;
        value = propertyValue.toString().trim();
        try {
            rv = Float.parseFloat(value);
        }
        catch (Exception e) {
            // No Float
        }

        return rv;
    }

    public static Float[] readFloatList(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        value = propertyValue.toString().trim();

        String[] floatTexts = value.split("\\|");

        Float[] rv = new Float[floatTexts.length];

        for (int i = 0; i < rv.length; i++) {
            try {
                // A bad item becomes null here, unlike readDoubleList, which puts 0.0 in its
                // place.
                rv[i] = Float.parseFloat(floatTexts[i]);
            }
            catch (Exception e) {
                // No Float
                rv[i] = null;
            }
        }

        return rv;
    }

    public static Double readDouble(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return 0.0;
        }

        Double rv = 0.0;
        value = propertyValue.toString().trim();
        try {
            rv = Double.parseDouble(value);
        }
        catch (Exception e) {
            // No Double
        }

        return rv;
    }

    public static Double[] readDoubleList(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        value = propertyValue.toString().trim();

        String[] doubleTexts = value.split("\\|");

        Double[] rv = new Double[doubleTexts.length];

        for (int i = 0; i < rv.length; i++) {
            try {
                rv[i] = Double.parseDouble(doubleTexts[i]);
            }
            catch (Exception e) {
                // No Double
                rv[i] = 0.0;
            }
        }

        return rv;
    }

    public static String readString(SoapObject so, String name) {
        String value;
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            // A missing property gives an empty string, but a present value of "no", "null" or
            // "anyType{}" in any case gives null; other text is returned trimmed.
            return "";
        }

        value = propertyValue.toString().trim();

        return value.equalsIgnoreCase("no") ||
            value.equalsIgnoreCase("null") ||
            value.equalsIgnoreCase("anyType{}") ? null : value;
    }

    public static String[] readStringList(SoapObject so, String name) {
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        String[] stringTexts;

        // Appending a space after a trailing "|" keeps split from dropping the final empty item:
        // "a|b|" becomes "a|b| " and yields "a", "b", " ". Only the last empty item is kept this
        // way, so "a||" yields "a", "", " ".
        if (propertyValue.toString().trim().endsWith("|")) {
            StringBuilder sB = new StringBuilder();
            sB.append(propertyValue.toString().trim()).append(" ");
            stringTexts = sB.toString().split("\\|");
        }
        else {
            stringTexts = propertyValue.toString().trim().split("\\|");
        }

        for (int i = 0; i < stringTexts.length; i++) {
            // Items are compared untrimmed, so " null" stays as text and only exact matches in any
            // case become null.
            if (stringTexts[i].equalsIgnoreCase("no") ||
                    stringTexts[i].equalsIgnoreCase("null") ||
                    stringTexts[i].equalsIgnoreCase("anyType{}")) {
                stringTexts[i] = null;
            }
        }

        return stringTexts;
    }

    /**
     * Same splitting as readStringList, but "no" is kept as text; only "null" and "anyType{}"
     * become null.
     */
    public static String[] readStringListWithNo(SoapObject so, String name) {
        Object propertyValue = readProperty(so, name);

        if (propertyValue == null) {
            return null;
        }

        String[] stringTexts;

        if (propertyValue.toString().trim().endsWith("|")) {
            StringBuilder sB = new StringBuilder();
            sB.append(propertyValue.toString().trim()).append(" ");
            stringTexts = sB.toString().split("\\|");
        }
        else {
            stringTexts = propertyValue.toString().trim().split("\\|");
        }

        for (int i = 0; i < stringTexts.length; i++) {
            if (stringTexts[i].equalsIgnoreCase("null") ||
                    stringTexts[i].equalsIgnoreCase("anyType{}")) {
                stringTexts[i] = null;
            }
        }

        return stringTexts;
    }

    private static Object readProperty(SoapObject source, String name) {
        // Checking hasProperty first means a missing name returns null instead of being passed to
        // getProperty.
        return source.hasProperty(name) ? source.getProperty(name) : null;
    }
}
