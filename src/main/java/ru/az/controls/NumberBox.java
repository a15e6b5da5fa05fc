/*
 * EditText for decimal numbers whose text is read and written as RefNumber values. Every read
 * parses the current text with the default locale. Every write formats through a DecimalFormat
 * pattern derived from the precision: grouped with fixed fractional digits when the box is
 * unfocused, and ungrouped with optional fractional digits while it has focus. allowNegative,
 * precision and scale are exposed for the input filter and text watcher in this package.
 */
package ru.az.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

public class NumberBox extends EditText {

    private boolean allowNegative = false;
    /**
     * Number of fractional digits in formatted output, and the fractional limit the input helpers
     * apply.
     */
    private int precision = 2;
    /**
     * Maximum total digits; integer digits are limited to scale minus precision, which is 10 by
     * default.
     */
    private int scale = 12;

    public NumberBox(Context context)
    {
        this(context, null);
    }

    public NumberBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public NumberBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("");
    }

    protected void reFormatValue(boolean isGroupingUsed)
    {
        reFormatValue(getNumberValue(), isGroupingUsed);
    }

    protected void reFormatValue(RefNumber newValue, boolean isGroupingUsed)
    {
        if (newValue != null) {
            // With precision 2 the pattern is #,##0.00 when grouped and 0.## when not; with
            // precision 0 it ends in a bare dot, which RefNumber.toString strips.
            StringBuilder format = new StringBuilder(isGroupingUsed ? "#,##0." : "0.");
            char symbol = isGroupingUsed ? '0' : '#';
            for (int i = 0; i < precision; i++) format.append(symbol);
            setText(newValue.toString(format.toString()));
        }
        else
            setText(null);
    }

    public boolean getAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
        // Turning negatives off replaces a negative value with its absolute value, reformatted for
        // the current focus state.
        if (!allowNegative) {
            RefNumber value = getNumberValue();
            if (value != null) {
                if (value.getValue().compareTo(BigDecimal.ZERO) < 0)
                    setNumberValue(new RefNumber(value.getValue().negate()));
            }
        }
    }

    public int getMaxScale() {
        return scale;
    }

    public void setMaxScale(int scale) {
        this.scale = scale;
    }

    public RefNumber getNumberValue() {
        CharSequence chars = getText();
        // Null when the text is empty, blank or not a number; grouped text such as 1,234.50 parses
        // back because grouping separators between integer digits are accepted.
        return RefNumber.parse((chars == null) ? null : chars.toString());
    }
    public void setNumberValue(RefNumber value)
    {
        reFormatValue(value, !isFocused());
    }

    public int getPrecision()
    {
        return precision;
    }

    public void setPrecision(int value)
    {
        // Negative precision throws, and an unchanged value skips reformatting, so the text is
        // rewritten only when precision actually changes.
        if (value < 0) throw new IllegalArgumentException("precision");
        if (precision != value)
        {
            precision = value;
            reFormatValue(!isFocused());
        }
    }

    public Object getValue() {
        return this.getNumberValue();
    }

    public void setValue(Object newValue) {
        // Anything other than a BigDecimal or a RefNumber, including null, clears the text.
        if (newValue instanceof BigDecimal)
            setNumberValue(new RefNumber((BigDecimal)newValue));
        else if (newValue instanceof RefNumber)
            setNumberValue((RefNumber)newValue);
        else {
            setNumberValue(null);
        }
    }

    private boolean processInput(String t) {
        if (!isEnabled())
            return true;
        if ("\b".equals(t))
            return false;
        String s = (getText() == null) ? "" : getText().toString();
        int sel1 = getSelectionStart();
        int sel2 = getSelectionEnd();
        DecimalFormatSymbols syms = DecimalFormatSymbols.getInstance();
        char minusChr = syms.getMinusSign();
        char separatorChr = syms.getDecimalSeparator();
        t = t.replace('.', separatorChr).replace(',', separatorChr);
        s = s.substring(0, sel1) + t + s.substring(sel2);
        boolean hasSeparator = false;
        int scaledDigits = 0;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == minusChr) {
                if (!(i == 0 && allowNegative))
                    return true;
            }
            else if (c == separatorChr) {
                if (hasSeparator)
                    return true; // проблема Paste - добавляется много точек
                if (scaledDigits > scale - precision)
                    return true; // нельзя вставить более (scale - precision) цифр до запятой
                if (precision == 0 || precision < s.length() - i - 1)
                    return true; // нельзя вставить более precision цифр после запятой
                hasSeparator = true;
            }
            // no digits
            else if (!Character.isDigit(c))
                return true;
            else if (!hasSeparator)
                scaledDigits++; // +1 before decimal
        }
        if (scaledDigits > scale - precision)
            return true; // нельзя вставить более (scale - precision) цифр до запятой
        setText(t);
        return true;
    }
}
