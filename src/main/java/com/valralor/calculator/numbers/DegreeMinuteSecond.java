/*
 * Represents an angle typed in degrees, minutes and seconds, holding it as a FloatingPoint number
 * of degrees plus, while the entry is unfinished, the typed text. fromString parses that text, the
 * DMS key in applyMiscellaneous adds marks until the entry is finished, and toText rebuilds the
 * text from the value once it is exact. Arithmetic runs on the plain degree values, and only sums
 * and differences come back as angles.
 */
package com.valralor.calculator.numbers;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.DecimalNotation;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.exceptions.MathException;
import com.valralor.calculator.exceptions.ParseException;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.modedata.ModeData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.equation.parser.EquationParser;
import numeric.ComplexConvertible;
import symbols.SymbolSet;

/**
 * A number written in degrees, minutes and seconds, e.g. 12°30'45". Like a fraction it keeps the
 * text it was typed as until it is complete; its value is the decimal number of degrees.
 */
public final class DegreeMinuteSecond extends FloatValue implements ComplexConvertible {
    private static final long serialVersionUID = 1L;

    public static final MathContext MATH_CONTEXT = ICalculator.MATH_CONTEXT;

    private static final BigDecimal SIXTY = BigDecimal.valueOf(60);
    /**
     * Group 1 is the sign and group 2 the degrees; after the degree sign, either group 3 holds
     * minutes closed by an apostrophe, with optional group 4 seconds, or group 5 holds a bare
     * number. Every number may be empty.
     */
    private static final Pattern TEXT = Pattern.compile(
            "(-?)(\\d*\\.?\\d*)\u00b0(?:(\\d*\\.?\\d*)'(?:(\\d*\\.?\\d*)\"?)?|(\\d*\\.?\\d*))");

    private final FloatingPoint value;
    /** The typed text, or null once the value is exact. */
    private final String source;
    private NumericValue completedCache = null;

    public DegreeMinuteSecond(FloatingPoint value) {
        this(value, null);
    }

    private DegreeMinuteSecond(FloatingPoint value, String source) {
        this.value = value;
        this.source = source;
    }

    /**
     * Reads "[-]d°[m'[s"]]", where a trailing number without its mark is the next part being
     * typed. Typed text is kept unless userInput marks it as finished.
     */
    public static DegreeMinuteSecond fromString(String text, MathContext mc, boolean userInput) {
        Matcher matcher = TEXT.matcher(text);
        if (!matcher.matches()) {
            throw new ParseException("Could not parse degrees from: " + text);
        }
        // A bare number counts as minutes, so "12°30" and "12°30'" give the same value.
        String minutes = matcher.group(3) != null ? matcher.group(3) : matcher.group(5);
        // For "12°30'45" this is 12 + 30/60 + 45/3600 = 12.5125; the two divisions round to mc.
        BigDecimal degrees = part(matcher.group(2))
                .add(part(minutes).divide(SIXTY, mc))
                .add(part(matcher.group(4)).divide(SIXTY.multiply(SIXTY), mc), mc);
        // The sign applies to the whole sum, so "-12°30'" is -12.5, not -11.5.
        if (!matcher.group(1).isEmpty()) {
            degrees = degrees.negate();
        }
        return new DegreeMinuteSecond(new FloatingPoint(degrees), userInput ? null : text);
    }

    private static BigDecimal part(String digits) {
        // Missing or empty parts and a lone point read as zero, so a part just started still
        // parses, e.g. "12°." is 12 degrees.
        if (digits == null || digits.isEmpty() || digits.equals(".")) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(digits.startsWith(".") ? "0" + digits : digits);
    }

    @Override
    public FloatingPoint toFloatingPoint() {
        return value;
    }

    @Override
    public Complex toComplex() {
        return new Complex(value, FloatingPoint.ZERO, null);
    }

    @Override
    public int getPriority() {
        return PRIORITY_DMS;
    }

    @Override
    public String getErrorKey() {
        return value.getErrorKey();
    }

    @Override
    public String getStringValue() {
        return source;
    }

    @Override
    public boolean isExact() {
        return source == null;
    }

    @Override
    public boolean isMinusSign() {
        return "-".equals(source);
    }

    @Override
    public NumericValue simplify() {
        if (completedCache == null) {
            // Completing drops the typed text but keeps the value; the result is built once and
            // cached, and an exact angle is its own result.
            completedCache = isExact() ? this : new DegreeMinuteSecond(value);
        }
        return completedCache;
    }

    @Override
    public NumericValue normalize() {
        return simplify();
    }

    @Override
    public boolean accepts(CalculatorCommand command, CalcVariable variable) {
        return value.isNegative() && CalculatorCommand.NEGATE.accepts(command, variable);
    }

    /** Sums and differences of angles stay in degrees, minutes and seconds. */
    private static NumericValue calculate(CalculatorCommand command, ModeData modeData, FloatValue a, FloatValue b) {
        NumericValue result = FloatingPoint.calculate(modeData, command, a.toFloatingPoint(), b.toFloatingPoint());
        // Only a FloatingPoint result of ADD or SUBTRACT is wrapped as an exact angle, e.g. 10°30'
        // + 1°45' = 10.5 + 1.75 = 12.25, that is 12°15'; errors and other commands pass through
        // unchanged.
        if (result instanceof FloatingPoint && (command == CalculatorCommand.ADD || command == CalculatorCommand.SUBTRACT)) {
            return new DegreeMinuteSecond((FloatingPoint) result);
        }
        return result;
    }

    @Override
    public NumericValue combine(CalculatorCommand command, ModeData modeData, NumericValue rhs) {
        // The operand with the higher priority does the work, through combineReversed so the left
        // operand stays first; otherwise rhs must be a FloatValue for the cast.
        if (rhs.getPriority() > getPriority()) {
            return rhs.combineReversed(command, modeData, this);
        }
        return calculate(command, modeData, this, (FloatValue) rhs);
    }

    @Override
    public NumericValue combineReversed(CalculatorCommand command, ModeData modeData, NumericValue lhs) {
        if (lhs.getPriority() > getPriority()) {
            return lhs.combine(command, modeData, this);
        }
        return calculate(command, modeData, (FloatValue) lhs, this);
    }

    @Override
    public NumericValue applyUnary(CalculatorCommand command, ModeData modeData) {
        try {
            // The function acts on the plain degree value, so the result is not an angle; a
            // MathException becomes an ErrorValue instead of propagating.
            return value.applyUnary(command, modeData);
        } catch (MathException e) {
            return new ErrorValue(e);
        }
    }

    /**
     * The degree key marks the part just typed as minutes, then as seconds, which finishes the
     * entry; on a finished angle it gives the decimal number back. Sign changes keep the form.
     */
    @Override
    public NumericValue applyMiscellaneous(CalculatorCommand command, ModeData modeData) {
        switch (command) {
            case NEGATE:
                if (isExact()) {
                    return new DegreeMinuteSecond(value.negate2());
                }
                // Unfinished text has its leading minus toggled and is parsed again, staying
                // unfinished, e.g. "12°30" becomes "-12°30", value -12.5.
                return fromString(source.startsWith("-") ? source.substring(1) : "-" + source, MATH_CONTEXT, false);
            case DMS:
                if (isExact()) {
                    return value;
                }
                char last = source.charAt(source.length() - 1);
                // Text ending in a mark has nothing being typed, so it is finished as it stands,
                // e.g. "12°30'" becomes exact.
                if (!Character.isDigit(last) && last != '.') {
                    return fromString(source, MATH_CONTEXT, true);
                }
                // A trailing number after minutes is closed as seconds, finishing the entry;
                // otherwise it is closed as minutes and the entry stays open, e.g. "12°30" becomes
                // "12°30'".
                return source.contains("'") ? fromString(source + "\"", MATH_CONTEXT, true)
                        : fromString(source + "'", MATH_CONTEXT, false);
            case FRACTION_BAR:
                return new Fraction(value);
            case IMAGINARY:
                return new Complex(FloatingPoint.ZERO, value, null);
            default:
                throw new IllegalArgumentException("Illegal DMS Miscellaneous Command: " + command);
        }
    }

    /** The exact form, e.g. 12°30'45.5", with the seconds rounded to the given precision. */
    private String toText(int precision) {
        // Works on the magnitude, so each part is non-negative and the sign is added once in
        // front; 12.5125 gives 12 degrees, 30.75 exact minutes, 30 minutes and 45 seconds.
        BigDecimal magnitude = value.getDecimal().abs();
        BigDecimal degrees = magnitude.setScale(0, RoundingMode.DOWN);
        BigDecimal minutesExact = magnitude.subtract(degrees).multiply(SIXTY);
        BigDecimal minutes = minutesExact.setScale(0, RoundingMode.DOWN);
        BigDecimal seconds = minutesExact.subtract(minutes).multiply(SIXTY).setScale(precision, RoundingMode.HALF_UP);
        // Rounding can carry: 0.9999999 degrees at precision 2 gives 59 minutes and 59.99964
        // seconds, rounded to 60.00, so the seconds become 0 and the minutes 60, which the next
        // step carries into 1°0'.
        if (seconds.compareTo(SIXTY) >= 0) {
            seconds = seconds.subtract(SIXTY);
            minutes = minutes.add(BigDecimal.ONE);
        }
        if (minutes.compareTo(SIXTY) >= 0) {
            minutes = minutes.subtract(SIXTY);
            degrees = degrees.add(BigDecimal.ONE);
        }
        String secondsText = SymbolSet.formatNumber(seconds, DecimalNotation.NORMAL, precision, 13, false, true,
                SymbolSet.plainSymbols());
        return (value.isNegative() ? "-" : "") + degrees.toPlainString() + "\u00b0" + minutes.toPlainString() + "'"
                + secondsText + "\"";
    }

    @Override
    public String toDisplayString(Calculator calc, ModeData modeData) {
        if (isError()) {
            return getErrorKey();
        }
        // An exact angle is rebuilt at the calculator's precision and unfinished text is shown as
        // typed; either way the point becomes the configured decimal separator.
        String text = isExact() ? toText(calc.getDecimalPrecision()) : source;
        return text.replace(".", SymbolSet.decimalSeparator);
    }

    @Override
    public List<EquationEntry> toEquationEntries(ModeData modeData) {
        // A fixed ten-digit seconds precision keeps this text independent of the display setting.
        return EquationParser.parseCharacters(isExact() ? toText(10) : source, modeData);
    }

    @Override
    public String toString() {
        return isExact() ? toText(10) : source;
    }
}
