/*
 * Decimal value wrapped around a BigDecimal, with locale-aware parsing and formatting. Parsing
 * turns the input into a plain ASCII digit string using the locale's separators and minus sign,
 * then builds a BigDecimal from it. Formatting goes the other way, through toPlainString with
 * symbol substitution or through a DecimalFormat pattern. Equality, hashing and ordering are
 * numeric, so values that differ only in trailing zeros behave as the same value.
 */
package ru.az.controls;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RefNumber {

    private BigDecimal val = BigDecimal.ZERO;

    public RefNumber() {
    }

    public RefNumber(BigDecimal value) {
        // Whole numbers are stored at scale 0, so 5.00 becomes 5 while 5.50 keeps scale 2; a null
        // value throws.
        BigDecimal truncated = value.setScale(0, RoundingMode.DOWN);
        if (truncated.compareTo(value) == 0)
            val = truncated;
        else
            val = value;
    }

    public BigDecimal getValue() {
        return val;
    }

    public void setValue(BigDecimal value) {
        val = value;
    }

    public static RefNumber add(RefNumber a, BigDecimal b) {
        // A null a gives null; otherwise the sum is a new instance and a is left unchanged.
        return (a != null) ? new RefNumber(a.val.add(b)) : null;
    }

    public static RefNumber add(BigDecimal a, RefNumber b) {
        return add(b, a);
    }

    public static RefNumber increment(RefNumber a) {
        // Unlike add, this changes the given instance in place and returns it.
        if (a != null) a.val = a.val.add(BigDecimal.ONE);
        return a;
    }

    public static RefNumber parse(String s) {
        return parse(s, DecimalFormatSymbols.getInstance());
    }

    public static RefNumber parseInvariant(String s) {
        DecimalFormatSymbols invariantCulture = DecimalFormatSymbols.getInstance(Locale.ROOT);
        invariantCulture.setDecimalSeparator('.');
        invariantCulture.setGroupingSeparator(',');
        invariantCulture.setMinusSign('-');
        return parse(s, invariantCulture);
    }

    public static RefNumber parse(String s, Locale locale) {
        return (locale == null) ? null : parse(s, DecimalFormatSymbols.getInstance(locale));
    }

    public static RefNumber parse(String s, DecimalFormatSymbols formatInfo) {
        if (s == null || formatInfo == null) return null;
        try {
            boolean isNegative = false;
            boolean parseDecimal = false;
            boolean hasDigits = false;
            int lim = s.length();
            int i = 0;
            // Leading and trailing whitespace are skipped by moving i and lim inward; an all-blank
            // string yields null.
            for (; i < lim; i++) if (!Character.isWhitespace(s.charAt(i))) break;
            for (; lim > i; lim--) if (!Character.isWhitespace(s.charAt(lim - 1))) break;
            if (i >= lim) return null;
            char decimalPoint = formatInfo.getDecimalSeparator();
            char thousandsSeparator = formatInfo.getGroupingSeparator();
            char negativeSign = formatInfo.getMinusSign();
            StringBuilder answer = new StringBuilder(lim - i);
            char currentChar = s.charAt(i);
            // One leading sign is accepted: the locale minus or an ASCII minus negates the result,
            // and a plus is skipped; a lone sign yields null.
            if (currentChar == negativeSign || currentChar == '-' || currentChar == '+') {
                isNegative = (currentChar == negativeSign || currentChar == '-');
                i++;
            }
            if (i >= lim) return null;
            for (; i < lim; i++) {
                currentChar = s.charAt(i);
                // Only the locale separator counts as a decimal point and is written as a dot; a
                // second separator rejects the input.
                if (currentChar == decimalPoint) {
                    if (parseDecimal)
                        return null;
                    answer.append('.');
                    parseDecimal = true;
                }
                else if (currentChar == thousandsSeparator) {
                    // разделитель групп допустим только между цифрами целой части
                    if (!hasDigits || parseDecimal || i == lim - 1 || s.charAt(i + 1) == thousandsSeparator || s.charAt(i + 1) == decimalPoint)
                        return null;
                } else if (currentChar < '0' || currentChar > '9')
                    return null;
                else {
                    answer.append(currentChar);
                    hasDigits = true;
                }
            }
            if (!hasDigits) return null;
            // A trailing separator is refused, so 12. yields null, while a leading one is kept, so
            // .5 parses as 0.5.
            if (answer.charAt(answer.length() - 1) == '.') return null;
            // With dot and comma symbols, -1,234.50 builds 1234.50, which is negated and keeps
            // scale 2 because it is not a whole number.
            BigDecimal res = new BigDecimal(answer.toString());
            if (isNegative) res = res.negate();
            return new RefNumber(res);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RefNumber && ((RefNumber) obj).val.compareTo(val) == 0;
    }

    @Override
    public int hashCode() {
        // Stripping trailing zeros gives numerically equal values the same BigDecimal, which keeps
        // hashCode consistent with equals; a negative scale such as 1E+2 is brought back to 100 at
        // scale 0.
        BigDecimal stripped = val.stripTrailingZeros();
        if (stripped.scale() < 0)
            stripped = stripped.setScale(0, RoundingMode.UNNECESSARY);
        return stripped.hashCode();
    }

    private static String formatGeneral(BigDecimal val, DecimalFormatSymbols syms) {
        // toPlainString never uses exponent notation; the dot and the ASCII minus are then swapped
        // for the locale symbols, a step skipped when they already match.
        String plain = val.toPlainString();
        char decSep = syms.getDecimalSeparator();
        char neg = syms.getMinusSign();
        if (decSep == '.' && neg == '-') return plain;
        StringBuilder sb = new StringBuilder(plain.length());
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if (c == '.') sb.append(decSep);
            else if (c == '-') sb.append(neg);
            else sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return formatGeneral(val, DecimalFormatSymbols.getInstance());
    }

    public String toStringInvariant() {
        DecimalFormatSymbols s = DecimalFormatSymbols.getInstance(Locale.ROOT);
        s.setDecimalSeparator('.');
        s.setMinusSign('-');
        return RefNumber.formatGeneral(val, s);
    }

    public String toString(String format) {
        return toString(format, DecimalFormatSymbols.getInstance());
    }

    public String toString(String format, Locale locale) {
        return toString(format, DecimalFormatSymbols.getInstance((locale == null) ? Locale.getDefault() : locale));
    }

    public String toString(String format, DecimalFormatSymbols formatInfo) {
        if (format == null)
            throw new IllegalArgumentException("format");
        // Only the part before a semicolon is used, so any negative subpattern is ignored and
        // DecimalFormat prefixes negatives with the minus sign.
        int semi = format.indexOf(';');
        if (semi >= 0)
            format = format.substring(0, semi);
        // A trailing dot is dropped so the pattern NumberBox builds for precision 0 still formats;
        // an empty pattern falls back to plain formatting.
        if (format.endsWith("."))
            format = format.substring(0, format.length() - 1);
        if (format.length() == 0)
            return formatGeneral(val, formatInfo);
        DecimalFormat df = new DecimalFormat(format, formatInfo);
        // Half-even rounding: with 0.##, 2.345 gives 2.34 and 2.355 gives 2.36.
        df.setRoundingMode(RoundingMode.HALF_EVEN);
        return df.format(val);
    }

    public int compareTo(Object obj) {
        // Anything that is not a RefNumber, including null, sorts before this value.
        return (obj instanceof RefNumber) ? val.compareTo(((RefNumber) obj).val) : 1;
    }
}
