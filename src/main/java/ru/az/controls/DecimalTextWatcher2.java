/*
 * Text watcher for a NumberBox that, after each change, rewrites the text to a truncated form that
 * fits the box's decimal limits rather than refusing the edit. Dots and commas become the locale
 * decimal separator. The text is cut at the first non-digit or at a second separator, when it has
 * too many integer digits, or when it has one character too many after the separator. A short
 * toast is shown at each step of the scan. The text of an unfocused box is left as it is.
 */
package ru.az.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import java.text.DecimalFormatSymbols;

public class DecimalTextWatcher2 implements TextWatcher {

    private final NumberBox field;
    private final Context context;

    public DecimalTextWatcher2(Context c, NumberBox filterField) {
        field = filterField;
        context = c;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detaching first keeps the replace below from re-entering afterTextChanged; the watcher
        // is attached again once the text is rewritten.
        field.removeTextChangedListener(this);
        String t = s.toString();
        s.replace(0, s.length(), processInput(t));
        field.addTextChangedListener(this);
    }

    private String processInput(String t) {
        // An unfocused box holds the grouped text written by setNumberValue, which stays as it is.
        if (!field.isFocused())
            return t;
        char separatorChr = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        t = t.replace('.', separatorChr).replace(',', separatorChr);
        char[] chars = t.toCharArray();
        int scaledDigits = 0;
        int decimalDigits = 0;
        boolean hasSeparator = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // The minus sign has no branch of its own, so it counts as a non-digit and the text is
            // cut there.
            if (c == separatorChr) {
                Toast.makeText(context, "separator " + i, Toast.LENGTH_SHORT).show();
                if (hasSeparator)
                    return t.substring(0, i);
                else {
                    if (scaledDigits > field.getMaxScale() - field.getPrecision()) {
                        Toast.makeText(context, "separator 1 " + i, Toast.LENGTH_SHORT).show();
                        // Keeps the first getMaxScale() minus getPrecision() characters plus
                        // everything from the separator on: with 12 and 2, 12345678901.5 becomes
                        // 1234567890.5.
                        return t.substring(0, field.getMaxScale() - field.getPrecision()) + t.substring(t.indexOf(c));
                    }
                    if (field.getPrecision() == 0 || field.getPrecision() < t.length() - i - 1) {
                        Toast.makeText(context, "separator 2 " + i, Toast.LENGTH_SHORT).show();
                        // Drops only the last character, which is the one just typed when the text
                        // grows one character at a time.
                        return t.substring(0, t.length() - 1);
                    }
                    hasSeparator = true;
                }
            }

            // no digits
            else if (!Character.isDigit(c)) {
                Toast.makeText(context, "character", Toast.LENGTH_SHORT).show();
                return t.substring(0, i);
            }
            else if (!hasSeparator) {
                scaledDigits++; // +1 before decimal
                Toast.makeText(context, "scaleddigits++", Toast.LENGTH_SHORT).show();
            }
            else {
                decimalDigits++;
                Toast.makeText(context, "decimaldigits++", Toast.LENGTH_SHORT).show();
            }
        }
        if (scaledDigits > field.getMaxScale() - field.getPrecision()) {
            Toast.makeText(context, "last " + scaledDigits + " " + decimalDigits, Toast.LENGTH_SHORT).show();
            // With no separator, the integer part is cut to the allowed length, for example to 10
            // characters with scale 12 and precision 2.
            return t.substring(0, field.getMaxScale() - field.getPrecision());
        } else {
            Toast.makeText(context, "last2 " + scaledDigits + " " + decimalDigits, Toast.LENGTH_SHORT).show();
            return t;
        }
    }
}
