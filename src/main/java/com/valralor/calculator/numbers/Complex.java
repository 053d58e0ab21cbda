/*
 * Represents a complex number for the calculator as exact real and imaginary FloatingPoint parts,
 * plus an optional AngleUnit that marks it for polar display and a requested fraction display.
 * Binary operations arrive through combine or combineReversed, which either hand off to a
 * higher-priority operand or convert the operand with toComplex and dispatch by command ordinal in
 * calculateBinary. Unary commands go through applyUnary. Both rewrap the raw arithmetic result
 * with an angle unit and a fraction display. Magnitude and argument are cached lazily in mutable
 * fields. format fills the fractions array, which getFractionDisplay and applyMiscellaneous later
 * read. The save form written by format is what parseComplex and toEquationEntries read back.
 */
package com.valralor.calculator.numbers;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.AngleUnit;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.DecimalNotation;
import com.valralor.calculator.core.FractionDisplay;
import com.valralor.calculator.equations.entries.CommandEntry;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.equations.entries.NumericEntry;
import com.valralor.calculator.exceptions.InfiniteException;
import com.valralor.calculator.exceptions.InvalidException;
import com.valralor.calculator.exceptions.MathException;
import com.valralor.calculator.exceptions.ParseException;
import com.valralor.calculator.exceptions.UndefinedException;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ScientificData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import format.CacheKeyBuilder;
import symbols.SymbolSet;
import gamma.GammaConstants;
import app.math.DecimalMath;
import numeric.ComplexConvertible;
import numeric.DisplayProvider;
import app.equation.parser.EquationParser;
import text.TextFormatter;

/**
 * The two parts, angle unit and requested display are final, but magnitude, argument, fractions,
 * toStringCaches and completedCache can change after construction as results are computed and
 * cached.
 */
public final class Complex extends NumericValue implements ComplexConvertible, DisplayProvider {

    public static final Complex IMAGINARY_UNIT; //i
    public static final Complex ZERO;
    public static final Complex ONE;
    public static final Complex TWO;
    private static final long serialVersionUID = 1581505115848744724L;

    /**
     * Index 0 holds the real part or magnitude, and index 1 holds the imaginary part or angle.
     * Only format writes these, and it keeps only non-integer fractions, so both stay null until a
     * format call has produced fractions.
     */
    private final Fraction[] fractions = new Fraction[2];
    /**
     * Keyed by CacheKeyBuilder strings. Keys built with the "equation" prefix (format(engine,
     * mode)) and the "result" prefix (toDisplayString) share this one map. Entries are never
     * removed.
     */
    private final Map<String, String> toStringCaches = new HashMap<>();
    private final FloatingPoint real;
    private final FloatingPoint imaginary;
    /**
     * Null until getMagnitude computes it, except that the polar constructor sets it directly to
     * |r|. The first caller's MathContext decides the precision that is cached.
     */
    private FloatingPoint magnitude;
    private FloatingPoint argument; //Radians
    private final AngleUnit angleUnit; //non-null when displayed in polar form
    /**
     * Passed to the Fraction constructor in format to try showing each part as a fraction. Null
     * means no fraction is attempted.
     */
    private final FractionDisplay requestedFrac;

    /**
     * Memo for simplify, so the real-only collapse is computed at most once per instance.
     */
    private NumericValue completedCache = null;

    /**
     * Builds a rectangular value. Magnitude and argument are left to be computed on first use.
     */
    public Complex(FloatingPoint real, FloatingPoint imaginary, FractionDisplay argsF) {
        this.real = real;
        this.imaginary = imaginary;
        this.magnitude = null;
        this.argument = null;
        angleUnit = null; //rectangular
        requestedFrac = argsF;
    }

    /**
     * Copies base together with its own angle unit, so polar stays polar. Only the display
     * preference changes.
     */
    public Complex(Complex base, FractionDisplay argsF) {
        this(base, base.angleUnit, argsF);
    }

    /**
     * Re-labels base as polar (non-null units) or rectangular (null). Cached magnitude and
     * argument are carried over, so switching form never recomputes them.
     */
    public Complex(Complex base, AngleUnit units, FractionDisplay argsF) {
        real = base.real;
        imaginary = base.imaginary;
        magnitude = base.magnitude;
        argument = base.argument;
        angleUnit = units;
        requestedFrac = argsF;
    }

    /**
     * Converts r∠theta, with theta in units, to rectangular parts. Example: r=2 and theta=90 in
     * degree units give real≈0 and imaginary 2. Magnitude is stored as |r|, so a negative r still
     * caches a positive magnitude. Argument stays null and is later taken from atan2 of the
     * computed parts.
     */
    public Complex(AngleUnit units, FloatingPoint r, FloatingPoint theta, FractionDisplay argsF, MathContext mc) {
        real = r.multiplyPrecise(theta.cosOf(units, mc), mc);
        imaginary = r.multiplyPrecise(theta.sinOf(units, mc), mc);
        magnitude = r.abs2();
        argument = null;
        angleUnit = units; //polar
        requestedFrac = argsF;
    }

    static {
        // All four constants are rectangular with no fraction display.
        IMAGINARY_UNIT = new Complex(FloatingPoint.ZERO, FloatingPoint.ONE, null);
        ZERO = new Complex(FloatingPoint.ZERO, FloatingPoint.ZERO, null);
        ONE = new Complex(FloatingPoint.ONE, FloatingPoint.ZERO, null);
        TWO = new Complex(FloatingPoint.TWO, FloatingPoint.ZERO, null);
    }

    /**
     * Reads either polar "r∠theta" text, with the angle in restoreToUnits, or rectangular text
     * containing i. The Unicode minus (U+2212) separates the parts, so an ASCII '-' on a negative
     * real part does not split. Example: "3+4i" splits into "3" and "4i", the trailing i is
     * dropped, and the result is 3+4i. "3−i" gives imaginary "-1". Text with neither "∠" nor "i",
     * and rectangular text matching none of the patterns, throws ParseException.
     */
    public static Complex parseComplex(String value, AngleUnit restoreToUnits, MathContext mc) {
        String[] ary;
        FloatValue real, imag;
        if (value.contains("\u2220")) {
            // Whitespace around the angle sign is removed first, so the split yields exactly the
            // magnitude text and the angle text.
            ary = value.replaceFirst("\\s*\u2220\\s*", "\u2220").split("\u2220");
            real = FloatValue.parse(ary[0]);
            imag = FloatValue.parse(ary[1]);
            // The result keeps restoreToUnits as its angle unit, so it formats again in polar
            // form.
            return new Complex(restoreToUnits, real.toFloatingPoint(), imag.toFloatingPoint(), FractionDisplay.fromValues(real, imag), mc);
        } else if (value.contains("i")) {
            // Only the first "+" and the first Unicode minus lose their surrounding spaces. That
            // is enough for a single a±bi pair to split into numeric pieces.
            value = value.replaceFirst("\\s*\\+\\s*", "+").replaceFirst("\\s*\u2212\\s*", "\u2212");
            if (value.equals("i")) {
                return IMAGINARY_UNIT;
            } else if (value.equals("-i")) {
                return IMAGINARY_UNIT.negate();
            } else if (value.contains("+")) {
                ary = value.split("\\+");
                if (ary[1].equals("i")) {
                    ary[1] = "1";
                } else {
                    // Drops the trailing "i" so the remaining text parses as a number.
                    ary[1] = ary[1].substring(0, ary[1].length() - 1);
                }
                real = FloatValue.parse(ary[0]);
                imag = FloatValue.parse(ary[1]);
                return new Complex(real.toFloatingPoint(), imag.toFloatingPoint(), FractionDisplay.fromValues(real, imag));
            } else if (value.contains("\u2212")) {
                ary = value.split("\u2212");
                if (ary[1].equals("i")) {
                    ary[1] = "-1";
                } else {
                    // The separator becomes an ASCII '-' on the imaginary text, so
                    // FloatValue.parse yields a negative value, e.g. "3−4i" gives imaginary "-4".
                    ary[1] = "-" + ary[1].substring(0, ary[1].length() - 1);
                }
                real = FloatValue.parse(ary[0]);
                imag = FloatValue.parse(ary[1]);
                return new Complex(real.toFloatingPoint(), imag.toFloatingPoint(), FractionDisplay.fromValues(real, imag));
            } else if (value.endsWith("i")) {
                imag = FloatValue.parse(value.substring(0, value.length() - 1));
                return new Complex(FloatingPoint.ZERO, imag.toFloatingPoint(), FractionDisplay.fromValues(FloatingPoint.ZERO, imag));
            }
        }
        throw new ParseException("Could not parse Complex from string: " + value);
    }

    /**
     * If str is a fraction, or parses back to exactly num, its characters are re-parsed into
     * entries. Otherwise the full-precision num goes in as one NumericEntry, so digits lost to
     * display rounding are kept. The "/" test runs first, so FloatingPoint is never built from
     * fraction text.
     */
    public static void addEntries(ArrayList<EquationEntry> ary, String str, FloatingPoint num, ModeData mode) {
        if (str.contains("/") || new FloatingPoint(str).equals(num)) {
            ary.addAll(EquationParser.parseCharacters(str, mode));
        } else {
            ary.add(new NumericEntry(num, null));
        }
    }

    /**
     * Decimals go through SymbolSet with plain symbols when saving and markup symbols for display.
     * Fractions use their plain or markup string. Any other FloatValue type throws
     * IllegalArgumentException.
     */
    public static String formatValue(FloatValue num, DecimalNotation dnotation, int decimalDigits, int maxDigits,
                                     boolean trimZeros, boolean forSave) {
        if (num instanceof FloatingPoint) {
            FloatingPoint fp = (FloatingPoint)num;
            return forSave ? SymbolSet.formatNumber(fp.getDecimal(), dnotation, decimalDigits, maxDigits, trimZeros, false, SymbolSet.plainSymbols())
                           : SymbolSet.formatNumber(fp.getDecimal(), dnotation, decimalDigits, maxDigits, trimZeros, false, SymbolSet.markupSymbols());
        } else if (num instanceof Fraction) {
            Fraction f = (Fraction)num;
            return forSave ? f.toPlainString() : f.toMarkupString();
        } else {
            throw new IllegalArgumentException("Unknown number type for complex printing: " + num);
        }
    }

    /**
     * Each part is first formatted with at most 13 digits. When maxDigits is set and at least one
     * part is a FloatingPoint, the parts are re-laid out to share a budget of 14 digits. Example:
     * if real shows 3 digits and imaginary shows 12, imaginary is reformatted with 14−3=11. If
     * both show 7 or more, both are cut to 7, and a part that then shows fewer than 7 gives its
     * unused digits to the other.
     */
    public static String[] formatPair(FloatValue real, FloatValue imag, DecimalNotation dnotation, int decimalDigits,
                                      boolean trimZeros, boolean maxDigits, boolean forSave) {
        String[] results = { formatValue(real, dnotation, decimalDigits, 13, trimZeros, forSave),
                             formatValue(imag, dnotation, decimalDigits, 13, trimZeros, forSave) };
        if (!maxDigits || (!(real instanceof FloatingPoint) && !(imag instanceof FloatingPoint))) {
            return results;
        }
        int r, i;
        r = SymbolSet.digitCount(results[0]);
        i = SymbolSet.digitCount(results[1]);
        if (r < 7) {
            if (i > 7) {
                results[1] = formatValue(imag, dnotation, decimalDigits, 14 - r, trimZeros, forSave);
            }
        } else if (i < 7) {
            if (r > 7) {
                results[0] = formatValue(real, dnotation, decimalDigits, 14 - i, trimZeros, forSave);
            }
        } else {
            results[0] = formatValue(real, dnotation, decimalDigits, 7, trimZeros, forSave);
            results[1] = formatValue(imag, dnotation, decimalDigits, 7, trimZeros, forSave);
            r = SymbolSet.digitCount(results[0]);
            i = SymbolSet.digitCount(results[1]);
            if (r < 7) {
                results[1] = formatValue(imag, dnotation, decimalDigits, 14 - r, trimZeros, forSave);
            } else if (i < 7) {
                results[0] = formatValue(real, dnotation, decimalDigits, 14 - i, trimZeros, forSave);
            }
        }
        return results;
    }

    /**
     * An error in either operand is returned first as an ErrorValue. The switch then runs the
     * arithmetic on the command ordinal: 52 calls pow, 53 root, 54 and 55 multiply, 56 divide, 57
     * add and 58 subtract. Any MathException is turned into an ErrorValue.
     * IllegalArgumentException from the default case is not caught and reaches the caller.
     */
    public static NumericValue calculateBinary(CalculatorCommand command, Complex left, Complex rght) {
        if (left.isError()) return new ErrorValue(left.getErrorKey());
        if (rght.isError()) return new ErrorValue(rght.getErrorKey());
        final MathContext mc = ICalculator.MATH_CONTEXT;
        try {
            Complex result;
        // cases are CalculatorCommand ordinals
        switch (command.ordinal()) {
        case 52: result = left.pow(rght, mc); break;
        case 53: result = left.root(rght, mc); break;
        case 54:
        case 55: result = left.multiply(rght, mc); break;
        case 56: result = left.divide(rght, mc); break;
        case 57: result = left.add(rght); break;
        case 58: result = left.subtract(rght); break;
        case 59: result = left.permutations(rght, mc); break; //nPr
        case 60: result = left.combinations(rght, mc); break; //nCr
        case 61: result = left.mod(rght, mc); break; //mod
        case 62:
        case 100:
            throw new InvalidException("Invalid Complex Calculation: " + command);
        default:
            throw new IllegalArgumentException("Illegal Complex Calculation: " + command);
        }
        // The left operand's angle unit is kept when the right operand has zero imaginary part.
        // Example: a polar z times real 2 stays polar. Otherwise the right operand's unit
        // (possibly null, meaning rectangular) is used.
        final AngleUnit units = rght.imaginary.isZero() ? left.angleUnit : rght.angleUnit;
        return new Complex(result, units, FractionDisplay.fromValues(left, rght));
        } catch (MathException e) {
            return new ErrorValue(e);
        }
    }

    // principal square root: sqrt(r) at angle theta/2
    public Complex sqrt(MathContext mc) {
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        FloatingPoint r0 = getMagnitude(mc2).sqrt(mc2);
        FloatingPoint theta0 = getArgument(mc2).divide2(FloatingPoint.TWO, mc2);
        FloatingPoint real = r0.multiplyPrecise(theta0.cosRadians(mc2), mc);
        FloatingPoint imag = r0.multiplyPrecise(theta0.sinRadians(mc2), mc);
        return new Complex(real, imag, null);
    }

    @Override
    public NumericValue simplify() {
        if (completedCache == null) {
            completedCache = !imaginary.isZero() ? this : toFloatValue(real);
        }
        return completedCache;
    }

    /**
     * Works part by part with subtract, which takes no MathContext. The result is rectangular with
     * no display preference.
     */
    public Complex subtract(Complex other) {
        FloatingPoint real2 = real.subtract(other.real);
        FloatingPoint imag2 = imaginary.subtract(other.imaginary);
        return new Complex(real2, imag2, null);
    }

    @Override
    public String format(Calculator engine, ModeData mode) {
        String key = CacheKeyBuilder.build("equation", mode, engine.getDecimalPrecision(), engine.getModeName());
        String cache = toStringCaches.get(key);
        if (cache == null) {
            cache = format(ICalculator.DEFAULT_NOTATION, engine.getDecimalPrecision(), engine.isPrecisionMode(), true, false, mode);
            toStringCaches.put(key, cache);
        }
        return cache;
    }

    // subtracts the given value from the real part
    public Complex subtractReal(FloatingPoint real2) {
        FloatingPoint real3 = real.subtract(real2);
        return new Complex(real3, imaginary, null);
    }

    /**
     * 0 raised to an exponent with zero real part (including 0^0) is undefined, a negative real
     * part gives infinity, and any other exponent gives 0. The magnitude r^c·e^(−dθ) uses
     * (r²)^(c/2), so no square root is taken. The angle cθ + (d/2)·ln(r²) equals cθ + d·ln r.
     * Example: i^2 has r²=1 and θ=π/2, so the magnitude is 1 and the angle is π, giving ≈−1.
     */
    public Complex pow(Complex mn, MathContext mc) {
        if (imaginary.isZero() && real.isZero()) {
            if (mn.real.isZero()) throw new UndefinedException("Complex: 0^(bi)");
            if (mn.real.isNegative()) throw new InfiniteException("Complex: 0^(-a+bi)");
            return Complex.ZERO;
        }
        // (a+bi)^(c+di) == r^c*E^(-d*O)*cos(d*log(r)+c*O)+i*r^c*E^(-d*O)*sin(d*log(r)+c*O)
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        FloatingPoint rSqrd = real.multiplyPrecise(real, mc2)
            .add2(imaginary.multiplyPrecise(imaginary, mc2));
        FloatingPoint rNumer = rSqrd.power(mn.real.divide2(FloatingPoint.TWO, mc2), mc2)
            .multiplyPrecise(FloatingPoint.E.power(mn.imaginary.negate2().multiplyPrecise(getArgument(mc2), mc2), mc2), mc2);
        FloatingPoint theta2 = mn.real.multiplyPrecise(getArgument(mc2), mc2)
            .add2(mn.imaginary.divide2(FloatingPoint.TWO, mc2).multiplyPrecise(rSqrd.ln(mc2), mc2));
        // Unit vector at angle theta2, with cos and sin rounded at mc.
        Complex gN2D = new Complex(theta2.cosRadians(mc), theta2.sinRadians(mc), null);
        // This scales the unit vector by the magnitude computed above.
        return gN2D.multiplyByReal(rNumer, mc);
    }

    /**
     * Rectangular values format their parts. Polar values format magnitude and argument, with the
     * argument converted from radians to the mode's angle unit, not to this value's own angleUnit.
     * data must be ScientificData for the cast. Any exception while building a fraction leaves
     * that part as a decimal.
     */
    public String format(DecimalNotation notation, int precision, boolean trimZeros,
                         boolean maxDigits, boolean forSave, ModeData data) {
        final MathContext mc = ICalculator.MATH_CONTEXT;
        final AngleUnit units = ((ScientificData)data).angleUnit;
        final FloatingPoint r = isRectangular() ? real : getMagnitude(mc);
        final FloatingPoint i = isRectangular() ? imaginary : AngleUnit.RADIANS.convert(getArgument(mc), units, mc);
        // The array is shared state reused across calls, so the previous call's fractions are
        // cleared before getFractionDisplay or applyMiscellaneous can read stale ones.
        fractions[0] = fractions[1] = null;
        if (requestedFrac != null) {
            try {
                Fraction f = new Fraction(r, requestedFrac);
                if (f.isNonInteger()) fractions[0] = f;
            } catch (Exception e) {
            }
            try {
                Fraction f = new Fraction(i, requestedFrac);
                if (f.isNonInteger()) fractions[1] = f;
            } catch (Exception e) {
            }
        }
        final FloatValue real = fractions[0] != null ? fractions[0] : r; //format allows fracs
        final FloatValue imag = fractions[1] != null ? fractions[1] : i; //format allows fracs
        if (isPolar()) { //formats in its own unit
            String[] results = formatPair(real, imag, notation, precision, trimZeros, maxDigits, forSave);
            // For display, the markup wraps a space before the angle sign. The save form uses a
            // bare "∠", which is what parseComplex and toEquationEntries split on.
            String theta = forSave ? "\u2220" : "<zw> </zw>\u2220";
            return results[0] + theta + results[1];
        }
        FloatingPoint posIm = i.abs2();
        String sign;
        if (i.isPositive()) {
            sign = forSave ? "+" : "<zw> </zw>+";
        } else {
            sign = forSave ? "\u2212" : "<zw> </zw>\u2212";
        }
        // Purely imaginary values print without a sign separator. Unit values print as "i" or "-i"
        // (ASCII minus, matching the "-i" case in parseComplex). Any other value prints its signed
        // imaginary text followed by "i".
        if (r.isZero()) { //zero real
            if (i.isOne()) return "i";
            if (posIm.isOne()) return "-i";
            return TextFormatter.concat(formatValue(imag, notation, precision, 13, trimZeros, forSave), "i");
        } else if (posIm.isOne()) { //non-zero real
            return formatValue(real, notation, precision, 13, trimZeros, forSave) + sign + "i";
        } else {
            final Fraction imFrac = fractions[1];
            // The imaginary part is formatted as an absolute value because the sign was emitted
            // separately. Example: 3−4i formats "3" and "4" and joins them as "3" + sign + "4" +
            // "i".
            final String[] results = formatPair(real, imFrac != null ? imFrac.abs() : posIm, notation, precision,
                    trimZeros, maxDigits, forSave);
            return results[0] + sign + results[1] + "i";
        }
    }

    @Override
    public boolean accepts(CalculatorCommand command, CalcVariable var) {
        if (isPolar()) return CalculatorCommand.ANGLE.accepts(command, var);
        if (real.isZero()) {
            if (imaginary.isOne()) { //just i
                return false;
            } else if (imaginary.abs2().isOne()) {
                return CalculatorCommand.NEGATE.accepts(command, var);
            }
            return CalculatorCommand.MULTIPLY.accepts(command, var); //bi
        }
        if (command == CalculatorCommand.SUBTRACT && var == CalcVariable.X) return true;
        return CalculatorCommand.ADD.accepts(command, var); //has real & imag
    }

    public NumericValue asNumeric() {
        return this;
    }

    public boolean isComplex() {
        return true;
    }

    @Override
    public boolean isConstant() {
        return isRectangular() && real.isZero() && imaginary.isOne();
    }

    public boolean isComplexValue() {
        return true;
    }

    @Override
    public NumericValue applyMiscellaneous(CalculatorCommand command, ModeData data) {
        // cases are CalculatorCommand ordinals
        switch (command.ordinal()) {
            case 94:
                return new Complex(negate(), angleUnit, getFractionDisplay());
            case 101:
                return isRectangular() ? this : new Complex(this, null, getFractionDisplay());
            case 100:
                return isPolar() ? this : new Complex(this, AngleUnit.RADIANS, getFractionDisplay());
            case 102:
                Fraction f = null;
                // Prefers the imaginary fraction when both parts have one and it is improper,
                // otherwise whichever part has one. This is the same choice getFractionDisplay
                // makes, so it depends on the last format call. With none, COMMON is used.
                if (fractions[0] != null && fractions[1] != null && fractions[1].isImproper()) {
                    f = fractions[1];
                } else if (fractions[0] != null) {
                    f = fractions[0];
                } else if (fractions[1] != null) {
                    f = fractions[1];
                }
                FractionDisplay display = f != null ? f.getMixedDisplay() : FractionDisplay.COMMON;
                return new Complex(this, angleUnit, display);
        }
        throw new IllegalArgumentException("Illegal Complex Miscellaneous Command: "+command);
    }

    public String getLabel() {
        return null;
    }

    @Override
    public List<EquationEntry> toEquationEntries(ModeData mode) {
        if (isRectangular() && real.isZero() && imaginary.abs2().isOne()) {
            return imaginary.isNegative() ? Arrays.asList(new CommandEntry(CalculatorCommand.NEGATE, null), new NumericEntry(Complex.IMAGINARY_UNIT, null)) :
                Collections.singletonList(new NumericEntry(Complex.IMAGINARY_UNIT, null));
        }
        final MathContext mc = ICalculator.MATH_CONTEXT;
        final ArrayList<EquationEntry> ary = new ArrayList<>();
        final AngleUnit units = ((ScientificData)mode).angleUnit;
        final String num = format(ICalculator.DEFAULT_NOTATION, 12, false, false, true, mode);
        String[] results;
        if (isPolar()) {
            results = num.split("\u2220");
            FloatingPoint r = getMagnitude(mc);
            FloatingPoint theta = AngleUnit.RADIANS.convert(getArgument(mc), units, mc);
            addEntries(ary, results[0], r, mode);
            ary.add(new CommandEntry(CalculatorCommand.ANGLE, mode));
            addEntries(ary, results[1], theta, mode);
            return ary;
        } else {
            // Only "+" and the Unicode minus split, so an ASCII '-' stays with its number.
            // Examples: "3−4i" gives "3", SUBTRACT, "4", MULTIPLY, i. "3+i" leaves empty imaginary
            // text, so no MULTIPLY is added. "-2i" is one piece and is entered as -2 times i.
            results = num.split("[+\u2212]");
            String imag = results[results.length-1].replaceFirst("i", "");
            String posImag = imag.replaceFirst("-", "");
            boolean hasBoth = results.length > 1;
            if (hasBoth) {
                addEntries(ary, results[0], real, mode);
                ary.add(new CommandEntry(imaginary.isPositive() ? CalculatorCommand.ADD : CalculatorCommand.SUBTRACT, null));
            }
            if (posImag.length() > 0) {
                if (hasBoth) {
                    addEntries(ary, posImag, imaginary.abs2(), mode);
                } else {
                    addEntries(ary, imag, imaginary, mode);
                }
                ary.add(new CommandEntry(CalculatorCommand.MULTIPLY, null));
            }
            ary.add(new NumericEntry(Complex.IMAGINARY_UNIT, null));
            return ary;
        }
    }

    @Override
    public String toDisplayString(Calculator engine, ModeData data) {
        String key = CacheKeyBuilder.build("result", data, engine.getDecimalPrecision(), engine.getModeName(), engine.getDecimalNotation());
        String cache = toStringCaches.get(key);
        if (cache == null) {
            cache = format(engine.getDecimalNotation(), engine.getDecimalPrecision(), engine.isPrecisionMode(), false, false, data);
            toStringCaches.put(key, cache);
        }
        return cache;
    }

    /**
     * π/2 + i·ln(iz + √(1−z²)).
     */
    public Complex arccos(MathContext mc) {
        // Intermediates keep mc's precision with HALF_UP rounding. Only the final sum with π/2 is
        // rounded to mc. π/2 has zero imaginary part, so the result's imaginary part is that of
        // the i·ln term.
        final MathContext mc2 = DecimalMath.contextWithPrecision(mc.getPrecision(), RoundingMode.HALF_UP);
        final Complex piOver2 = FloatingPoint.pi(mc2).divide2(FloatingPoint.TWO, mc2).toComplex();
        final Complex iTimesX = Complex.IMAGINARY_UNIT.multiply(this, mc2);
        final Complex xSquared = multiply(this, mc2);
        final Complex oneMinusX2 = Complex.ONE.subtract(xSquared).sqrt(mc2);
        final Complex inside = Complex.IMAGINARY_UNIT.multiply(iTimesX.add(oneMinusX2).ln(mc2), mc2);
        final FloatingPoint real = piOver2.real.addPrecise(inside.real, mc);
        final FloatingPoint imag = piOver2.imaginary.addPrecise(inside.imaginary, mc);
        return new Complex(real, imag, null);
    }

    /**
     * Exact part-wise add2, with no MathContext rounding. The result is rectangular with no
     * display.
     */
    public Complex add(Complex other) {
        final FloatingPoint newReal = real.add2(other.real);
        final FloatingPoint newImaginary = imaginary.add2(other.imaginary);
        return new Complex(newReal, newImaginary, null);
    }

    public Complex addReal(FloatingPoint real2) {
        FloatingPoint real3 = real.add2(real2);
        return new Complex(real3, imaginary, null);
    }

    /**
     * atan2(imaginary, real) in radians, cached on first call. Later calls return the cached value
     * whatever mc they pass.
     */
    public FloatingPoint getArgument(MathContext mc) {
        if (argument == null) {
            argument = FloatingPoint.atan2(imaginary, real, mc);
        }
        return argument;
    }

    /**
     * -i·ln(iz + √(1−z²)).
     */
    public Complex arcsin(MathContext mc) {
        // Builds the logarithm at HALF_UP intermediate precision. Only the final multiplication by
        // −i is rounded to mc.
        final MathContext mc2 = DecimalMath.contextWithPrecision(mc.getPrecision(), RoundingMode.HALF_UP);
        final Complex negI = Complex.IMAGINARY_UNIT.negate();
        final Complex iTimesX = Complex.IMAGINARY_UNIT.multiply(this, mc2);
        final Complex xSquared = multiply(this, mc2);
        final Complex oneMinusX2 = Complex.ONE.subtract(xSquared).sqrt(mc2);
        final Complex inside = iTimesX.add(oneMinusX2).ln(mc2);
        return negI.multiply(inside, mc);
    }

    // inverse hyperbolic tangent: (ln(1+z) - ln(1-z)) / 2
    public Complex atanh(MathContext mc) {
        // Both logarithms use a HALF_UP copy of mc, and the difference is halved with rounding at
        // mc.
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        final Complex plus = Complex.ONE.add(this).ln(mc2);
        final Complex minus = Complex.ONE.subtract(this).ln(mc2);
        return plus.subtract(minus).divide(Complex.TWO, mc);
    }

    /**
     * cos(x+iy) = cos x·cosh y − i·sin x·sinh y. The hyperbolic factors use HALF_UP, and the
     * products are rounded to mc. Example: cos(i) ≈ cosh 1 ≈ 1.543.
     */
    public Complex cos(MathContext mc) {
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        FloatingPoint x = real.cosRadians(mc).multiplyPrecise(imaginary.cosh(mc2), mc);
        FloatingPoint y = real.sinRadians(mc).multiplyPrecise(imaginary.sinh(mc2), mc).negate2();
        return new Complex(x, y, null);
    }

    /**
     * cosh(x+iy) = cosh x·cos y + i·sinh x·sin y, using the same rounding split as cos.
     */
    public Complex cosh(MathContext mc) {
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        FloatingPoint x = real.cosh(mc2).multiplyPrecise(imaginary.cosRadians(mc), mc);
        FloatingPoint y = real.sinh(mc2).multiplyPrecise(imaginary.sinRadians(mc), mc);
        return new Complex(x, y, null);
    }

    /**
     * 0/0 is undefined, and any other value over 0 is infinite. Otherwise the code multiplies by
     * the divisor's conjugate and divides by |mn|². Example: (1+2i)/(3+4i) gives 11+2i over 25,
     * which is 0.44+0.08i. This also caches mn's magnitude.
     */
    public Complex divide(Complex mn, MathContext mc) {
        if (mn.imaginary.isZero() && mn.real.isZero()) {
            if (imaginary.isZero() && real.isZero()) throw new UndefinedException("Complex: 0/0");
            throw new InfiniteException("Complex: Z/0");
        }
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        Complex dividend = multiply(new Complex(mn.real, mn.imaginary.negate2(), null), mc2);
        FloatingPoint magnitude = mn.getMagnitude(mc2);
        FloatingPoint divisor = magnitude.multiplyPrecise(magnitude, mc2);
        return new Complex(dividend.real.divide2(divisor, mc), dividend.imaginary.divide2(divisor, mc), null);
    }

    // scales both parts by the given real factor
    public Complex multiplyByReal(FloatingPoint real2, MathContext mc) {
        FloatingPoint real3 = real.multiplyPrecise(real2, mc);
        FloatingPoint imag3 = imaginary.multiplyPrecise(real2, mc);
        return new Complex(real3, imag3, null);
    }

    @Override
    public FractionDisplay getFractionDisplay() {
        Fraction f = null;
        if (fractions[0] != null && fractions[1] != null && fractions[1].isImproper()) f = fractions[1];
        else if (fractions[0] != null) f = fractions[0];
        else if (fractions[1] != null) f = fractions[1];
        return f != null ? f.getFractionDisplay() : requestedFrac;
    }

    /**
     * Returns Γ(this+1), the factorial of this, from a series with GammaConstants coefficients: s
     * = p0 + Σ p[i]/(this+i), then s·√(2π)·t^(this+½)/e^t. combinations and permutations therefore
     * call it on n, k and n−k directly. All steps except the final division run in
     * GammaConstants.CONTEXT.
     */
    public Complex gamma(MathContext mc) {
        Complex z = addReal(FloatingPoint.ONE);
        final MathContext pcContext = GammaConstants.CONTEXT;
        final BigDecimal[] p = GammaConstants.COEFFICIENTS;
        final BigDecimal leftTerm = GammaConstants.G;
        final Complex z_1 = z.subtractReal(FloatingPoint.ONE);
        Complex s = new FloatingPoint(p[0]).toComplex(); // s = p[0]
        final Complex zHalf = z_1.addReal(FloatingPoint.HALF);
        // t = this + ½ + G, used both as the power base and in e^t.
        Complex t = zHalf.addReal(new FloatingPoint(leftTerm));
        FloatingPoint sqrt2pi = new FloatingPoint(DecimalMath.SQRT_TWO_PI.round(pcContext));
        // Reads p[1] through p[14], so COEFFICIENTS must hold at least 15 values.
        for (int i = 1; i < 15; i++) { // s += p[i]/(z_1+i); pcContext
            s = s.add(new FloatingPoint(p[i]).toComplex().divide(z_1.add(new FloatingPoint(i).toComplex()), pcContext));
        }
        s = s.multiplyByReal(sqrt2pi, pcContext); // s *= sqrt(2pi)
        s = s.multiply(t.pow(zHalf, pcContext), pcContext); // s *= t^(z_1+0.5)
        return s.divide(FloatingPoint.E.toComplex().pow(t, pcContext), mc); // s / e^t
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Complex) {
            Complex other = (Complex)o;
            return real.equals(other.real) && imaginary.equals(other.imaginary);
        } else {
            return imaginary.isZero() && real.equals(o);
        }
    }

    @Override
    public NumericValue combineReversed(CalculatorCommand command, ModeData data, NumericValue operand) {
        if (operand.getPriority() > PRIORITY_COMPLEX) return operand.combine(command, data, this);
        if (operand instanceof ComplexConvertible) {
            return calculateBinary(command, ((ComplexConvertible)operand).toComplex(), this);
        }
        throw new IllegalArgumentException("Invalid Argument for Complex Calculation");
    }

    @Override
    public NumericValue combine(CalculatorCommand command, ModeData data, NumericValue operand) {
        // Same hand-off as combineReversed, but this value is the left operand.
        if (operand.getPriority() > PRIORITY_COMPLEX) return operand.combineReversed(command, data, this);
        if (operand instanceof ComplexConvertible) {
            return calculateBinary(command, this, ((ComplexConvertible)operand).toComplex());
        }
        throw new IllegalArgumentException("Invalid Argument for Complex Calculation");
    }

    /**
     * Tries to express part as a Fraction under the current fraction display. Any exception, or a
     * null display, returns the decimal unchanged.
     */
    public FloatValue toFloatValue(FloatingPoint part) {
        FractionDisplay disp = getFractionDisplay();
        if (disp != null) {
            try {
                return new Fraction(part, disp);
            } catch (Exception ignored) { }
        }
        return part;
    }

    public FloatingPoint getImaginary() {
        return imaginary;
    }

    // natural logarithm: ln(r) + i*theta
    public Complex ln(MathContext mc) {
        // The magnitude is computed at HALF_UP and its logarithm rounded to mc. The argument is
        // fetched at mc but may already be cached at another precision.
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        FloatingPoint r = getMagnitude(mc2).ln(mc);
        FloatingPoint theta = getArgument(mc);
        return new Complex(r, theta, null);
    }

    // base-10 logarithm
    public Complex log10(MathContext mc) {
        // Both parts of ln are divided by ln 10 (rounded at the HALF_UP context), and the result
        // is rounded to mc.
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        FloatingPoint ln10 = new FloatingPoint(DecimalMath.LN_10.round(mc2));
        Complex a = ln(mc2);
        FloatingPoint real = a.real.divide2(ln10, mc);
        FloatingPoint imag = a.imaginary.divide2(ln10, mc);
        return new Complex(real, imag, null);
    }

    /**
     * hypot(real, imaginary), cached on first call like getArgument.
     */
    public FloatingPoint getMagnitude(MathContext mc) {
        if (magnitude == null) {
            magnitude = FloatingPoint.hypot(real, imaginary, mc);
        }
        return magnitude;
    }

    /**
     * A zero divisor is undefined. Otherwise the quotient is floored part by part, multiplied
     * back, and subtracted. Example: (7+3i) mod 2 has quotient 3.5+1.5i, floored to 3+i, times 2
     * gives 6+2i, leaving 1+i.
     */
    public Complex mod(Complex mn, MathContext mc) {
        if (mn.imaginary.isZero() && mn.real.isZero()) throw new UndefinedException("Complex: Z mod 0");
        // z - mn * floor(z / mn), floored per component
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        Complex floatingDiv = divide(mn, mc2);
        Complex floor = new Complex(floatingDiv.real.floor(), floatingDiv.imaginary.floor(), null);
        floor = floor.multiply(mn, mc2);
        FloatingPoint real2 = real.subtractPrecise(floor.real, mc);
        FloatingPoint imaginary2 = imaginary.subtractPrecise(floor.imaginary, mc);
        return new Complex(real2, imaginary2, null);
    }

    public Complex multiply(Complex mn, MathContext mc) {
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        // (a+bi)(c+di) = (ac−bd) + (ad+bc)i. The products use HALF_UP, and the sums are rounded to
        // mc.
        FloatingPoint real2 = real.multiplyPrecise(mn.real, mc2).subtractPrecise(imaginary.multiplyPrecise(mn.imaginary, mc2), mc);
        FloatingPoint imaginary2 = real.multiplyPrecise(mn.imaginary, mc2).addPrecise(imaginary.multiplyPrecise(mn.real, mc2), mc);
        return new Complex(real2, imaginary2, null);
    }

    @Override
    public NumericValue applyUnary(CalculatorCommand command, ModeData data) {
        if (isError()) return new ErrorValue(getErrorKey());
        final ScientificData mode = ((ScientificData)data);
        final MathContext mc = ICalculator.MATH_CONTEXT;
        final AngleUnit units = mode.angleUnit;
        final boolean hyperbolic = mode.hyperbolic;
        try {
            final Complex i = Complex.IMAGINARY_UNIT;
            Complex answer;
            // cases are CalculatorCommand ordinals
            switch (command.ordinal()) {
            case 68: return toFloatValue(getMagnitude(mc));
            case 69: return new Complex(new Complex(real.ceiling(), imaginary.ceiling(), null), angleUnit, null);
            case 70: return new Complex(new Complex(real.floor(), imaginary.floor(), null), angleUnit, null);
            case 71:
                answer = ln(mc);
                break;
            case 72:
                answer = log10(mc);
                break;
            case 73:
                if (hyperbolic) {
                    answer = sinh(mc);
                } else {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    // The input is converted from the mode's angle unit to radians first, because
                    // sin and cos work only in radians.
                    Complex angl = units == AngleUnit.RADIANS ? this : units.convertComplex(this, AngleUnit.RADIANS, mathContext);
                    answer = angl.sin(mc);
                }
                break;
            case 74:
                if (hyperbolic) {
                    answer = cosh(mc);
                } else {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    Complex angl = units == AngleUnit.RADIANS ? this : units.convertComplex(this, AngleUnit.RADIANS, mathContext);
                    answer = angl.cos(mc);
                }
                break;
            case 75:
                if (hyperbolic) {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    answer = sinh(mathContext).divide(cosh(mathContext), mc);
                } else {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    Complex angl = units == AngleUnit.RADIANS ? this : units.convertComplex(this, AngleUnit.RADIANS, mathContext);
                    mathContext = DecimalMath.contextWithPrecision(mc.getPrecision(), RoundingMode.HALF_UP);
                    answer = angl.sin(mathContext).divide(angl.cos(mathContext), mc);
                }
                break;
            case 76:
                if (hyperbolic) {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    // i·arcsin(−iz), which equals −i·arcsin(iz).
                    answer = i.multiply(i.multiply(this, mathContext).negate().arcsin(mathContext), mc);
                } else {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    // The inverse result is in radians and is converted back to the mode's angle
                    // unit. The same is done for the inverse cosine and tangent.
                    answer = AngleUnit.RADIANS.convertComplex(arcsin(mathContext), units, mc);
                }
                break;
            case 77:
                if (hyperbolic) {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    answer = i.multiply(arccos(mathContext), mc);
                } else {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    answer = AngleUnit.RADIANS.convertComplex(arccos(mathContext), units, mc);
                }
                break;
            case 78:
                if (hyperbolic) {
                    answer = atanh(mc);
                } else {
                    MathContext mathContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
                    MathContext mathContext2 = DecimalMath.contextWithPrecision(mathContext.getPrecision(), RoundingMode.HALF_UP);
                    // atan z = -i·atanh(iz).
                    answer = AngleUnit.RADIANS.convertComplex(i.negate().multiply(i.multiply(this, mathContext2).atanh(mathContext2), mathContext), units, mc);
                }
                break;
            // The argument as a real value in the mode's unit, possibly shown as a fraction.
            case 79: return toFloatValue(AngleUnit.RADIANS.convert(getArgument(mc), units, mc));
            case 80:
                answer = new Complex(real, imaginary.negate2(), null);
                break;
            case 81: return toFloatValue(real);
            // Ordinals 81 and 82 return the real part and imaginary part as real values.
            case 82: return toFloatValue(imaginary);
            case 87:
                // Γ(this+1), the factorial of this.
                answer = gamma(mc);
                break;
            case 88:
                answer = multiply(this, mc);
                break;
            case 89:
                answer = sqrt(mc);
                break;
            case 90:
                // 90 raises e to this value and 91 raises 10, both through pow.
                answer = FloatingPoint.E.toComplex().pow(this, mc);
                break;
            case 91:
                answer = FloatingPoint.TEN.toComplex().pow(this, mc);
                break;
            case 92:
                answer = Complex.ONE.divide(this, mc);
                break;
            case 93:
                throw new InvalidException("Invalid Complex Operation: "+command);
            case 94: return new Complex(negate(), angleUnit, getFractionDisplay());
            default: throw new IllegalArgumentException("Illegal Complex Operation: "+command);
            }
            return new Complex(answer, angleUnit, getFractionDisplay());
        } catch (MathException e) {
            return new ErrorValue(e);
        }
    }

    /**
     * this is n and mn is k. n equal to k, or an integer k of 0, gives 1. With integer n and
     * non-integer k, it computes (−1)^n·sin(πk)·n!/(π·k(k−1)…(k−n)). With integer k, it computes
     * n(n−1)…(n−k+1)/k!. Otherwise it uses gamma of n, k and n−k.
     */
    public Complex combinations(Complex mn, MathContext mc) {
        //n nCr r   (n factorial)/(r factorial (n-r) factorial)
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        MathContext pcContext = DecimalMath.contextWithPrecision(mc.getPrecision(), RoundingMode.HALF_EVEN);
        boolean rGood = imaginary.isZero() && real.isInteger();
        boolean kGood = mn.imaginary.isZero() && mn.real.isInteger();
        if (this.equals(mn) || (kGood && mn.real.isZero())) return Complex.ONE;
        Complex a = Complex.ONE;
        if (rGood && !kGood) {
            if (real.isNegative()) throw new InfiniteException("Complex: -Y nCr Z");
            FloatingPoint pi = FloatingPoint.pi(mc2);
            FloatingPoint sign2 = real.isEven() ? FloatingPoint.ONE : FloatingPoint.ONE.negate2();
            // This runs before the loop because the loop decrements mn.
            Complex sin = mn.multiplyByReal(pi, mc2).sin(mc2).multiplyByReal(real.factorial(mc2), mc2);
            int counter = 1;
            Complex rLoop = this;
            // Runs n+1 times (for n, n−1, …, 0), so a becomes k(k−1)…(k−n). Example: n=1 gives
            // k(k−1).
            for (; !rLoop.real.isNegative(); ) {
                DecimalMath.checkIterations(counter);
                a = a.multiply(mn, pcContext);
                rLoop = rLoop.subtractReal(FloatingPoint.ONE);
                mn = mn.subtractReal(FloatingPoint.ONE);
                ++counter;
            }
            Complex posR = sin.divide(a.multiplyByReal(pi, pcContext), mc);
            return new Complex(posR.real.multiply2(sign2), posR.imaginary.multiply2(sign2), null);
        } else if (kGood) {
            if (mn.real.isNegative()) return Complex.ZERO;
            int counter = 1;
            Complex b = Complex.ONE;
            Complex rLoop = this;
            // Runs k times. Example: 5 nCr 2 gives a=5·4=20 and b=2·1=2, so the result is 10.
            for (; mn.real.isPositive(); ) {
                DecimalMath.checkIterations(counter);
                a = a.multiply(rLoop, pcContext);
                b = b.multiply(mn, pcContext);
                rLoop = rLoop.subtractReal(FloatingPoint.ONE);
                mn = mn.subtractReal(FloatingPoint.ONE);
                ++counter;
            }
            // Note a is a factorial(r)/factorial(r-k) and b = factorial(k)
            return a.divide(b, mc);
        } else { // general formula for non-integer
            Complex rFactorial = gamma(mc2);
            Complex kFactorial = mn.gamma(mc2);
            Complex nkFactorial = subtract(mn).gamma(mc2);
            Complex denominator = kFactorial.multiply(nkFactorial, mc2);
            return rFactorial.divide(denominator, mc);
        }
    }

    /**
     * this is n and mn is k, for n!/(n−k)!. n equal to k gives gamma(n) = n!. A positive integer k
     * gives the product n(n−1)…(n−k+1), e.g. 5 nPr 2 = 20. A negative integer k gives
     * 1/((n+1)…(n−k)), e.g. 3 nPr −2 = 1/(4·5) = 1/20. A non-integer k uses a gamma ratio.
     */
    public Complex permutations(Complex mn, MathContext mc) {
        //n nPr r
        boolean rGood = imaginary.isZero() && real.isInteger();
        boolean kGood = mn.imaginary.isZero() && mn.real.isInteger();
        // A negative integer n is rejected before any other check.
        if (rGood && real.isNegative()) throw new InfiniteException("Complex: -Y nPr Z");
        if (this.equals(mn)) return gamma(mc);
        if (kGood) {
            if (mn.real.isZero()) return Complex.ONE;
            if (mn.real.isPositive()) {
                MathContext pcContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_EVEN);
                Complex a = Complex.ONE;
                int counter = 1;
                Complex mnLoop = mn;
                Complex n = this;
                while (mnLoop.real.isPositive()) {
                    DecimalMath.checkIterations(counter);
                    a = a.multiply(n, pcContext);
                    n = n.subtractReal(FloatingPoint.ONE);
                    mnLoop = mnLoop.subtractReal(FloatingPoint.ONE);
                    ++counter;
                }
                // The loop ran under HALF_EVEN at mc's settings. The result is rounded to mc once
                // at the end.
                return new Complex(a.real.round2(mc), a.imaginary.round2(mc), null);
            } else {
                MathContext pcContext = DecimalMath.contextWithMode(mc, RoundingMode.HALF_EVEN);
                Complex a = Complex.ONE;
                int counter = 1;
                Complex n = addReal(FloatingPoint.ONE);
                Complex mnLoop = mn;
                while (mnLoop.real.isNegative()) {
                    DecimalMath.checkIterations(counter);
                    a = a.multiply(n, pcContext);
                    n = n.addReal(FloatingPoint.ONE);
                    mnLoop = mnLoop.addReal(FloatingPoint.ONE);
                    ++counter;
                }
                return Complex.ONE.divide(a, mc);
            }
        } else {
            final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
            // the formula is n!/(n-r)!
            Complex nnk1Factorial = gamma(mc2);
            Complex k1Factorial = subtract(mn).gamma(mc2); // n-r
            return nnk1Factorial.divide(k1Factorial, mc);
        }
    }

    @Override
    public String getErrorKey() {
        // Returns the error key of the first part that carries one, checking the cached magnitude and
        // argument only if they have been computed.
        if (real.isError()) {
            return real.getErrorKey();
        } else if (imaginary.isError()) {
            return imaginary.getErrorKey();
        } else if (magnitude != null && magnitude.isError()) {
            return magnitude.getErrorKey();
        } else if (argument != null && argument.isError()) {
            return argument.getErrorKey();
        } else {
            return null;
        }
    }

    /**
     * The result is rectangular with no display, so callers that keep the form rewrap it, as
     * applyUnary ordinal 94 does.
     */
    public Complex negate() {
        return new Complex(real.negate2(), imaginary.negate2(), null);
    }

    public Complex root(Complex mn, MathContext mc) {
        // same as this^(1/mn)
        if (mn.imaginary.isZero() && mn.real.isZero()) throw new UndefinedException("Complex: 0 n√ Z");
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        // The reciprocal is taken at HALF_UP, then pow gives the principal value. Example: 8 root
        // 3 has magnitude 8 and argument 0, giving 2.
        return pow(Complex.ONE.divide(mn, mc2), mc);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!imaginary.isZero()) {
            builder.insert(0, "i");
            if (!imaginary.abs2().isOne()) {
                builder.insert(0, imaginary.abs2().toString());
            }
            if (imaginary.isNegative() || !real.isZero()) {
                builder.insert(0, imaginary.isNegative() ? "\u2212" : "+");
            }
        }
        if (!real.isZero()) {
            builder.insert(0, real.toString());
        }
        return builder.toString();
    }

    @Override
    public int getPriority() {
        // Operand types ranked above 4 take over mixed calculations in combine and
        // combineReversed.
        return PRIORITY_COMPLEX;
    }

    @Override
    public Complex toComplex() {
        return this;
    }

    /** A complex number is never typed digit by digit, so it has no entry text. */
    @Override
    public String getStringValue() {
        return null;
    }

    @Override
    public boolean isExact() {
        return true;
    }

    public FloatingPoint getReal() {
        return real;
    }

    public boolean isPolar() {
        return angleUnit != null;
    }

    public boolean isRectangular() {
        return angleUnit == null;
    }

    /**
     * sin(x+iy) = sin x·cosh y + i·cos x·sinh y, using the same rounding split as cos.
     */
    public Complex sin(MathContext mc) {
        MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        FloatingPoint x = real.sinRadians(mc).multiplyPrecise(imaginary.cosh(mc2), mc);
        FloatingPoint y = real.cosRadians(mc).multiplyPrecise(imaginary.sinh(mc2), mc);
        return new Complex(x, y, null);
    }

    /**
     * sinh(x+iy) = sinh x·cos y + i·cosh x·sin y.
     */
    public Complex sinh(MathContext mc) {
        final MathContext mc2 = DecimalMath.contextWithMode(mc, RoundingMode.HALF_UP);
        FloatingPoint x = real.sinh(mc2).multiplyPrecise(imaginary.cosRadians(mc), mc);
        FloatingPoint y = real.cosh(mc2).multiplyPrecise(imaginary.sinRadians(mc), mc);
        return new Complex(x, y, null);
    }

}
