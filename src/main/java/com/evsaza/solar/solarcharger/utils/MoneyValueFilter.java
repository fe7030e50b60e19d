/*
 * Restricts input to an unsigned decimal. DigitsKeyListener first filters the characters. The full
 * text the edit would produce is then rebuilt, and the edit is refused if that text has more than
 * digits places after the point.
 */
package com.evsaza.solar.solarcharger.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Accepts an unsigned decimal number with at most the given number of decimals.
 */
public class MoneyValueFilter extends DigitsKeyListener {
    private int digits = 2;

    public MoneyValueFilter() {
        super(false, true);
    }

    public MoneyValueFilter setDigits(int d) {
        digits = d;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        // When the parent changed the input, the check must use its output rather than the raw
        // source.
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }
        String result = new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end).toString();
        int dot = result.indexOf('.');
        // With digits 2, typing 5 into 1.23 gives 1.235, which has three decimals, so returning an
        // empty string drops the edit.
        if (dot >= 0 && result.length() - dot - 1 > digits) {
            return "";
        }
        return out;
    }
}
