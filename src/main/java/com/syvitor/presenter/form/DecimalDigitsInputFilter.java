package com.syvitor.presenter.form;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Rejects an edit when the resulting number would have more digits before or after the decimal
 * point than allowed. A null limit before the point means any number of digits.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(Integer digitsBeforePoint, int digitsAfterPoint) {
        String before = digitsBeforePoint == null ? "*" : "{0," + digitsBeforePoint + "}";
        pattern = Pattern.compile("-?[0-9]" + before + "(\\.[0-9]{0," + digitsAfterPoint + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit as typed; "" drops the inserted text.
        return pattern.matcher(newVal).matches() ? null : "";
    }
}
