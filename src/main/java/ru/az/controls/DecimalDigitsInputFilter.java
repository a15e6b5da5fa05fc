/*
 * Input filter for a NumberBox that builds the text an edit would produce and vetoes the edit
 * unless that text is a valid decimal within the box's limits. Dots and commas in the inserted
 * text become the locale decimal separator. A minus is allowed only first and only when the box
 * allows negatives, and only one separator is allowed. Integer digits are limited to getMaxScale()
 * minus getPrecision() and fractional digits to getPrecision(). Returning an empty string drops
 * the insertion; returning the normalized text inserts it. Text written while the box has no focus
 * is the box's own formatted value and passes unchanged.
 */
package ru.az.controls;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormatSymbols;

public class DecimalDigitsInputFilter implements InputFilter {

    private final NumberBox field;
    private final Context context;

    public DecimalDigitsInputFilter(Context c, NumberBox filterField) {
        field = filterField;
        context = c;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!field.isEnabled())
            return "";
        // An unfocused box is written by setNumberValue with grouped text, which is kept as it is.
        if (!field.isFocused())
            return null;
        String t = dest.toString();
        String s = source.toString();
        DecimalFormatSymbols syms = DecimalFormatSymbols.getInstance();
        char minusChr = syms.getMinusSign();
        char separatorChr = syms.getDecimalSeparator();
        s = s.replace('.', separatorChr).replace(',', separatorChr);
        // Candidate text: the current text with the replaced range swapped for the normalized
        // insertion.
        t = t.substring(0, dstart) + s + t.substring(dend);
        boolean hasSeparator = false;
        int scaledDigits = 0;
        char[] chars = t.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == minusChr) {
                if (!(i == 0 && field.getAllowNegative()))
                    return "";
            }
            else if (c == separatorChr) {
                if (hasSeparator)
                    return ""; // проблема Paste - добавляется много точек
                if (scaledDigits > field.getMaxScale() - field.getPrecision())
                    return ""; // нельзя вставить более (MaxScale - Precision) цифр до запятой
                // Every character after the separator is counted, so with precision 2 turning 1.23
                // into 1.234 gives 3 > 2 and is refused; precision 0 refuses any separator.
                if (field.getPrecision() == 0 || field.getPrecision() < t.length() - i - 1)
                    return ""; // нельзя вставить более field.getPrecision() цифр после запятой
                hasSeparator = true;
            }
            // no digits
            else if (!Character.isDigit(c))
                return "";
            else if (!hasSeparator)
                scaledDigits++; // +1 before decimal
        }
        if (scaledDigits > field.getMaxScale() - field.getPrecision()) {
            return "";
        }
        return s;
    }
}
