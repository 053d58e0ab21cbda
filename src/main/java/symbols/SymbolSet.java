package symbols;

import com.valralor.calculator.core.DecimalNotation;
import com.valralor.calculator.core.Radix;

import app.math.DecimalMath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Number formatting. The static fields hold the user's separators; an instance is a set of symbols
 * a text is written with: the user's separators for display, or '.' without grouping for text that
 * is read back as a number.
 */
public final class SymbolSet {

    /** The separator setting: the decimal point, then the grouping symbol ("X" for none). Part of
     * every cache key of formatted text (Calculator.getModeName), so it changes with them. */
    public static String symbols = ".,";
    public static String decimalSeparator = ".";
    public static String thousandsSeparator = ",";
    /** Whether digits are grouped. */
    public static boolean digitGrouping = true;

    private static final SymbolSet DISPLAY = new SymbolSet(true);
    private static final SymbolSet PLAIN = new SymbolSet(false);

    private final boolean userSeparators;

    private SymbolSet(boolean userSeparators) {
        this.userSeparators = userSeparators;
    }

    public static SymbolSet defaultFormat() {
        return DISPLAY;
    }

    public static SymbolSet markupSymbols() {
        return DISPLAY;
    }

    public static SymbolSet plainSymbols() {
        return PLAIN;
    }

    public static SymbolSet equationFormat() {
        return PLAIN;
    }

    /**
     * Formats a decimal. Precision is the number of decimals (at most, in NORMAL notation, where
     * trailing zeros go), maxDigits the number of significant digits that fit; a number that does
     * not fit, or would show as zero, is written with an exponent. Grouping applies to display
     * text only.
     */
    public static String formatNumber(BigDecimal value, DecimalNotation notation, int precision, int maxDigits,
                                      boolean grouping, boolean result, SymbolSet symbols) {
        String text;
        if (value.signum() == 0) {
            text = notation == DecimalNotation.FIXED ? BigDecimal.ZERO.setScale(precision).toPlainString() : "0";
        } else {
            int exponent = DecimalMath.exponent(value);
            switch (notation) {
                case FIXED: {
                    BigDecimal fixed = value.setScale(precision, RoundingMode.HALF_UP);
                    text = exponent >= maxDigits || fixed.signum() == 0
                            ? exponential(value, Math.min(precision, maxDigits - 1), 1, false)
                            : fixed.toPlainString();
                    break;
                }
                case SCIENTIFIC:
                    text = exponential(value, Math.min(precision, maxDigits - 1), 1, false);
                    break;
                case ENGINEERING:
                    text = exponential(value, Math.min(precision, maxDigits - 1), 3, false);
                    break;
                default: {
                    int decimals = Math.min(precision, maxDigits - 1 - Math.max(exponent, 0));
                    BigDecimal plain = decimals < 0 ? null : value.setScale(decimals, RoundingMode.HALF_UP);
                    text = plain == null || plain.signum() == 0 || exponent >= maxDigits
                            ? exponential(value, maxDigits - 1, 1, true)
                            : plain.stripTrailingZeros().toPlainString();
                    break;
                }
            }
        }
        return symbols.userSeparators ? localize(text, grouping) : text;
    }

    /** Mantissa and exponent, the exponent a multiple of step, e.g. 1.5E-7. */
    private static String exponential(BigDecimal value, int decimals, int step, boolean trim) {
        int exponent = DecimalMath.exponent(value);
        exponent = Math.floorDiv(exponent, step) * step;
        BigDecimal mantissa = value.movePointLeft(exponent);
        int integerDigits = DecimalMath.integerDigits(mantissa);
        mantissa = mantissa.round(new MathContext(Math.max(integerDigits, 1) + decimals, RoundingMode.HALF_UP));
        if (mantissa.abs().compareTo(BigDecimal.TEN.pow(step)) >= 0) {
            exponent += step;
            mantissa = mantissa.movePointLeft(step);
        }
        mantissa = mantissa.setScale(decimals, RoundingMode.HALF_UP);
        if (trim) {
            mantissa = mantissa.stripTrailingZeros();
        }
        return mantissa.toPlainString() + "E" + exponent;
    }

    /** Puts in the user's decimal separator and, when asked, groups the integer digits. */
    private static String localize(String text, boolean grouping) {
        String result = text.replace(".", "\u0000");
        if (grouping) {
            result = formatDigits(result, Radix.DECIMAL);
        }
        return result.replace("\u0000", decimalSeparator);
    }

    /**
     * Groups the leading digit run of a number: decimal digits in threes with the user's grouping
     * symbol, other bases in fours (octal in threes) with a space.
     */
    public static String formatDigits(String number, Radix radix) {
        int start = number.startsWith("-") ? 1 : 0;
        int end = start;
        while (end < number.length() && Character.digit(number.charAt(end), radix.getBase()) >= 0) {
            end++;
        }
        int size = radix == Radix.DECIMAL || radix == Radix.OCTAL ? 3 : 4;
        String separator = radix == Radix.DECIMAL ? thousandsSeparator : " ";
        StringBuilder grouped = new StringBuilder(number.substring(start, end));
        for (int i = grouped.length() - size; i > 0; i -= size) {
            grouped.insert(i, separator);
        }
        return number.substring(0, start) + grouped + number.substring(end);
    }

    /** The number of mantissa digits in a formatted number, markup and exponent left out. */
    public static int digitCount(String number) {
        String text = number.replaceAll("<[^>]*>", "");
        int exponent = text.indexOf('E');
        if (exponent >= 0) {
            text = text.substring(0, exponent);
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                count++;
            }
        }
        return count;
    }
}
