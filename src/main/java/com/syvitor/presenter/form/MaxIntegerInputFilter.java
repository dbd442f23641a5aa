package com.syvitor.presenter.form;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the digits before the decimal point to maxInteger. Minus signs and anything from the
 * first "." on do not count.
 */
public class MaxIntegerInputFilter implements InputFilter {

        private int maxInteger = 0;

        public MaxIntegerInputFilter(int maxInteger) {
            this.maxInteger = maxInteger;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // An empty source is a deletion. Returning null accepts it unchanged.
            if (source.length() == 0) {
                return null;
            }
            // Build the text as it would be after the edit
            String newVal;
            if (dest.toString().isEmpty()) {
                newVal = source.subSequence(start, end).toString();
            } else {
                // Example: dest "12.5" with "3" inserted at 1 gives "132.5".
                newVal = (dstart > 0 ? dest.subSequence(0, dstart).toString() : "") + source.subSequence(start, end) + ((dend < dest.length()) ? dest.subSequence(dend, dest.length()) : "");
            }

            String integer = integerPart(newVal);

            // Cut the inserted text so that the integer part stays within the limit
            if (integer.length() > maxInteger) {
                String old = integerPart(dest.toString());
                // Keeps only as many inserted characters as the limit leaves room for. With
                // maxInteger 3, old "12" and "45" typed, only "4" is kept.
                return source.subSequence(start, Math.max(start, maxInteger + start - old.length()));
            }
            return null;
        }

        // The decimal point "." is part of neither the integer nor the decimal part here.
        private String integerPart(String org) {
            String trimmed = org.replace("-", "");
            int iPoint = trimmed.indexOf(".");
            // A point at index 0 is not treated as a separator, so ".5" counts whole, as 2
            // characters.
            return iPoint > 0? trimmed.substring(0, iPoint) : trimmed;
        }

    }
