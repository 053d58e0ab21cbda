/*
 * Holds one real calculator value as a BigDecimal, plus optional entry text, an optional constant
 * symbol and an overflow error key. The decimal constructor snaps near values and throws
 * OverflowException when the exponent's magnitude passes 999. The three-argument constructor keeps
 * typed text and records overflow as an error key instead. Two-operand commands reach calculate
 * through combine or combineReversed, which first hand the work to a value of higher priority.
 * Single-operand commands go through applyUnary and applyMiscellaneous, and MathExceptions caught
 * in those paths become ErrorValues. Formatted text is cached per instance in toStringCaches,
 * keyed by precision, mode and, for results, notation.
 */
package com.valralor.calculator.numbers;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.AngleUnit;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.equations.entries.NumericEntry;
import com.valralor.calculator.exceptions.InfiniteException;
import com.valralor.calculator.exceptions.MathException;
import com.valralor.calculator.exceptions.OverflowException;
import com.valralor.calculator.exceptions.UndefinedException;
import com.valralor.calculator.exceptions.UnsupportedException;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ScientificData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.equation.parser.EquationParser;

import numeric.ComplexConvertible;

import app.math.DecimalMath;

import format.CacheKeyBuilder;

import symbols.SymbolSet;

import text.TextFormatter;

/**
 * A real number in one of three forms: a computed decimal with no entry text, a typed entry that
 * keeps the text typed so far, or a named constant with a display symbol. All fields are final except the
 * completion cache and the formatted-text cache.
 */
public final class FloatingPoint extends FloatValue implements Comparable<FloatingPoint>, ComplexConvertible {
	private static final long serialVersionUID = 2098256275630248414L;

	// FloatingPoint Constants
	public static final FloatingPoint HALF = new FloatingPoint("0.5");
	/**
	 * These constants go through the decimal constructor, so they are computed values with null
	 * entry text, and isExact is true for them. Equality ignores scale, so ZERO equals any zero
	 * result, whatever its scale.
	 */
	public static final FloatingPoint ZERO = new FloatingPoint("0.0");
	public static final FloatingPoint ONE = new FloatingPoint("1.0");
	public static final FloatingPoint TWO = new FloatingPoint("2.0");
	public static final FloatingPoint FOUR = new FloatingPoint("4.0");
	public static final FloatingPoint TEN = new FloatingPoint("10.0");

	// Miscellaneous FloatingPoint Constants
	public static final FloatingPoint E = new FloatingPoint(DecimalMath.E.round(ICalculator.DEFAULT_CONTEXT), null, "e");
	/**
	 * E and PI use the three-argument constructor, so they skip near-value rounding. Their symbol
	 * is what toString and format show in place of the digits.
	 */
	public static final FloatingPoint PI = new FloatingPoint(DecimalMath.PI.round(ICalculator.DEFAULT_CONTEXT), null,
			"\u03c0");

	static {
		new FloatingPoint(DecimalMath.TAU.round(ICalculator.DEFAULT_CONTEXT), null, null);
		new FloatingPoint(new BigDecimal(Long.MAX_VALUE));
	}

	/**
	 * Upper bound on an integer exponent's absolute value. At or below it, power and the
	 * power-of-ten command switch to PRECISE_CONTEXT.
	 */
	public static final FloatingPoint MAX_INT = new FloatingPoint(Integer.MAX_VALUE);
	/**
	 * The entry text "" marks an entry with nothing typed; its value is zero.
	 */
	public static final FloatingPoint EMPTY = new FloatingPoint(BigDecimal.ZERO, "", null);

	// Value and String Fields
	private final BigDecimal decimalValue;
	/**
	 * Null stringValue means a computed value. constValue is a display symbol. errorValue is set
	 * only by the three-argument constructor, when the value or the entry text overflows.
	 */
	private final String stringValue, constValue, errorValue;

	// Cached result of simplify()
	private NumericValue completedCache = null;

	// String Cache with Decimal Precision and Calculator Mode as Keys
	private final Map<String, String> toStringCaches = new HashMap<>();

	// Standard FloatingPoint Constructors
	public FloatingPoint(final int integer) {
		// Delegates to the decimal constructor, so the value gets near-value rounding and the
		// exponent check.
		this(new BigDecimal(integer));
	}

	/**
	 * The text must be valid BigDecimal syntax; BigDecimal throws NumberFormatException otherwise.
	 * Entry text with partial forms goes through parse2 instead.
	 */
	public FloatingPoint(final String string) {
		this(new BigDecimal(string));
	}

	// Decimal Form Constructor (yields properly formatted FloatingPoint)
	public FloatingPoint(final BigDecimal decimal) {
		// Snaps the value to a nearby rounder value within tolerance(DEFAULT_CONTEXT). For
		// example, a precision of 20 gives 17 digits and a tolerance of 1E-17.
		this.decimalValue = DecimalMath.roundIfNear(decimal, tolerance(ICalculator.DEFAULT_CONTEXT));
		this.stringValue = null;
		this.constValue = null;
		this.errorValue = null;

		// The check runs on the rounded value. Unlike the three-argument constructor, this path
		// throws instead of storing an error key.
		if (Math.abs(DecimalMath.exponent(decimalValue)) > 999) {
			throw new OverflowException("FloatingPoint Max Size: " + decimal);
		}
	}

	// String Form Constructor (creates unformatted FloatingPoint - used for Entry
	// and Constants)
	public FloatingPoint(final BigDecimal decimal, final String string, final String constant) {
		// The value is stored as given, with no near-value rounding, so constants and entries keep
		// exactly what their callers built.
		this.decimalValue = decimal;
		this.stringValue = string;
		this.constValue = constant;

		// Overflow here never throws. Either a value exponent beyond 999 or more than 13 digits of
		// entry text sets the error key, and the value is still kept.
		if (Math.abs(DecimalMath.exponent(decimalValue)) > 999
				|| (stringValue != null && SymbolSet.digitCount(stringValue) > 13)) {
			this.errorValue = "error_overflow";
		} else {
			this.errorValue = null;
		}
	}

	public FloatingPoint(final BigInteger bigInteger) {
		this(new BigDecimal(bigInteger));
	}

	// Pi with Custom MathContext
	public static FloatingPoint pi(final MathContext context) {
		// Goes through the decimal constructor, so the rounded pi is also checked against the
		// tolerance of DEFAULT_CONTEXT.
		return new FloatingPoint(DecimalMath.PI.round(context));
	}

	// Random value in [0, 1) built from as many random bits as 10^digits needs
	public static FloatingPoint random(final Random random, final int digits) {
		// Works out how many random bits cover 10^digits, as log base 2 of the limit at 10 digits
		// of precision. For example, digits = 3 gives log10(1000)/log10(2) = 9.966, and intValue
		// truncates that to 9 bits.
		final RoundingMode mode = RoundingMode.HALF_UP;
		final MathContext context = new MathContext(10, mode);
		BigDecimal bits = BigDecimal.ONE;
		final BigDecimal limit = bits.movePointRight(digits);
		final BigDecimal base = DecimalMath.TWO;

		// Logarithm of the limit to the given base
		if (base.signum() == 0) {
			if (limit.signum() == 0) {
				throw new UndefinedException("BigMath: log0(0)");
			}

			bits = BigDecimal.ZERO;
		} else if (limit.compareTo(BigDecimal.ONE) == 0) {
			if (base.compareTo(BigDecimal.ONE) == 0) {
				throw new UndefinedException("BigMath: log1(1)");
			}

			if (base.signum() < 0) {
				bits = BigDecimal.ZERO;
			} else {
				final MathContext logContext = DecimalMath.contextWithMode(context, mode);
				// Reached when digits is 0 and the limit is 1, giving log10(1)/log10(2) = 0 bits.
				bits = DecimalMath.log10(limit, logContext).divide(DecimalMath.log10(base, logContext), context);
			}
		} else {
			if (base.compareTo(BigDecimal.ONE) == 0) {
				throw new InfiniteException("BigMath: log1(X)");
			}

			if (base.compareTo(limit) != 0) {
				if (base.compareTo(BigDecimal.TEN) == 0) {
					// Base 10 needs no division, since log10 of the limit is already the answer.
					// With base fixed at TWO, the division branch below is the one used.
					bits = DecimalMath.log10(limit, context);
				} else {
					final MathContext logContext = DecimalMath.contextWithMode(context, mode);
					bits = DecimalMath.log10(limit, logContext).divide(DecimalMath.log10(base, logContext), context);
				}
			}
		}

		// A uniform integer in [0, 2^bits). With 9 bits, that is 0 to 511.
		final BigInteger integer = new BigInteger(bits.intValue(), random);
		// The integer's decimal digits are placed after "0.", so 37 becomes 0.37 and 5 becomes
		// 0.5. The result always lies in [0, 1).
		return new FloatingPoint(new BigDecimal("0." + integer));
	}

	// Tolerance used to round values that are near a rounder value
	public static BigDecimal tolerance(final MathContext context) {
		// Keeps 85% of the precision, truncated. A precision of 34 gives 28.9, then 28 digits,
		// then a tolerance of 1E-28. A precision of 0 gives 0 digits and a tolerance of 1.
		final int digits = (int) (context.getPrecision() * 0.85);
		return BigDecimal.ONE.movePointLeft(digits);
	}

	// Parses an entered string (may be partial, i.e. "-" or "1E-")
	public static FloatingPoint parse2(final String string) {
		// Empty text returns the shared EMPTY instance, whose text is "" and whose value is zero.
		if (string.isEmpty()) {
			return EMPTY;
		}

		// The texts ".", "-" and "-." cannot be parsed as BigDecimal, so they skip parsing. They
		// get value zero with their text kept.
		if (!string.equals(".") && !string.equals("-") && !string.equals("-.")) {
			// A trailing "E" or "E-" cannot be parsed, so a zero exponent is appended for the
			// value only. The typed text is kept unchanged as the entry text: "1E-" has the value 1 and
			// keeps the text "1E-".
			final String complete = string.matches("^.*E-?$") ? string + "0" : string;
			// "1E" is parsed as "1E0" and "1E-" as "1E-0". Any other unparseable text makes
			// BigDecimal throw NumberFormatException.
			final BigDecimal decimal = DecimalMath.roundIfNear(new BigDecimal(complete),
					tolerance(ICalculator.DEFAULT_CONTEXT));
			// An overflowing entry does not throw here. The three-argument constructor sets the
			// error key instead.
			return new FloatingPoint(decimal, string, null);
		}

		return new FloatingPoint(BigDecimal.ZERO, string, null);
	}

	public Boolean isNegative() {
		return (decimalValue.signum() < 0);
	}

	public boolean isPositive() {
		return (decimalValue.signum() > 0);
	}

	public boolean isAtMost(final FloatingPoint floatingPoint) {
		// Compares the absolute value, so -1 isAtMost(ONE) is true and -1.5 is not.
		return (abs2().compareTo(floatingPoint) <= 0);
	}

	public boolean isOne() {
		// compareTo ignores scale, so 1.00 also counts as one.
		return (this.compareTo(ONE) == 0);
	}

	public boolean isZero() {
		return (decimalValue.signum()) == 0;
	}

	public boolean isEven() {
		// A non-integer leaves a nonzero remainder, so 2.5 is not even. 4.0 and -4 are even.
		return decimalValue.abs().remainder(DecimalMath.TWO).signum() == 0;
	}

	// Calculates Fractional Part of Value
	public FloatingPoint fractionalPart() {
		// BigDecimal.remainder keeps the dividend's sign, so -2.75 gives -0.75.
		return new FloatingPoint(decimalValue.remainder(BigDecimal.ONE));
	}

	// Calculates Reciprocal of Value (1/x)
	public FloatingPoint reciprocal(final MathContext context) {
		// Checked before dividing so that the error reads 1/0. divide2 would otherwise report Y/0.
		if (this.isZero()) {
			throw new InfiniteException("FloatingPoint: 1/0");
		}

		return ONE.divide2(this, context);
	}

	// Flat Calculation Methods

	public FloatingPoint negate2() {
		// Exact BigDecimal arithmetic with no context. Results pass through the decimal
		// constructor, so near-value rounding and the exponent check apply here and in add2,
		// subtract and multiply2.
		return new FloatingPoint(decimalValue.negate());
	}

	public FloatingPoint add2(final FloatingPoint floatingPoint) {
		return new FloatingPoint(decimalValue.add(floatingPoint.decimalValue));
	}

	public FloatingPoint subtract(final FloatingPoint floatingPoint) {
		return new FloatingPoint(decimalValue.subtract(floatingPoint.decimalValue));
	}

	public FloatingPoint multiply2(final FloatingPoint floatingPoint) {
		return new FloatingPoint(decimalValue.multiply(floatingPoint.decimalValue));
	}

	public FloatingPoint divide2(final FloatingPoint floatingPoint, final MathContext context) {
		if (floatingPoint.isZero()) {
			if (this.isZero()) {
				throw new UndefinedException("FloatingPoint: 0/0");
			}

			throw new InfiniteException("FloatingPoint: Y/0");
		}

		// An integral quotient is tried first. If it divides back exactly, it is returned without
		// context rounding. For 6/3, the quotient is 2 and 6 - 2×3 = 0, so 2 is returned. For 7/2,
		// 7 - 3×2 = 1, so the division falls through to the context and gives 3.5.
		final BigDecimal divide = decimalValue.divideToIntegralValue(floatingPoint.decimalValue);

		// Helps eliminate unnecessary rounding errors for integer division
		if (decimalValue.subtract(divide.multiply(floatingPoint.decimalValue)).signum() == 0) {
			return new FloatingPoint(divide);
		}

		return new FloatingPoint(decimalValue.divide(floatingPoint.decimalValue, context));
	}

	public int signum2() {
		return decimalValue.signum();
	}

	// Real-Complex Mixed Calculation
	public static NumericValue calculate(final ModeData modeData, final CalculatorCommand command, final FloatingPoint a,
			final FloatingPoint b) {
		// An operand already in error passes its key on unchanged, before any arithmetic.
		if (a.isError()) { return new ErrorValue(a.errorValue); }
		if (b.isError()) { return new ErrorValue(b.errorValue); }

		final MathContext context = ICalculator.DEFAULT_CONTEXT;
		// The cast applies to every command, even though only the polar case reads the angle unit.
		// modeData must therefore be ScientificData.
		final ScientificData scientificData = (ScientificData) modeData;

		try {
			switch (command.ordinal()) {
			case 52: // power
				// A negative base with a non-integer exponent has no real result, so (-8)^0.5 is
				// computed as a complex power. Integer exponents stay real.
				return (a.isNegative() && !DecimalMath.isInteger(b.decimalValue) //
						? a.toComplex().pow(b.toComplex(), context)
						: a.power(b, context));
			case 53: // root
				return a.root(b, context);
			case 54:
			case 55: // multiplication
				return a.multiply2(b);
			case 56:
				return a.divide2(b, context);
			case 57:
				return a.add2(b);
			case 58:
				return a.subtract(b);
			case 59: // permutations
				return new FloatingPoint(DecimalMath.permutation(a.decimalValue, b.decimalValue, context));
			case 60: // combinations
				return a.combination(b, context);
			case 61:
				return a.mod(b, context);
			case 62: // percent change
				// (b - a)/a, shifted two places. From 50 to 75 is 25/50 = 0.5, shown as 50. An a
				// of zero makes divide2 throw.
				final FloatingPoint x = b.subtract(a).divide2(a, context);
				return new FloatingPoint(x.getDecimal().movePointRight(2));
			case 100: // polar form
				// Uses a and b as the two polar components, interpreted in the current angle unit.
				return new Complex(scientificData.angleUnit, a, b, null, context);
			default:
				throw new IllegalArgumentException("Illegal FloatingPoint Calculation: " + command);
			}
		} catch (final MathException mathException) {
			return new ErrorValue(mathException);
		}
	}

	@Override
	public NumericValue combine(final CalculatorCommand command, final ModeData modeData,
			final NumericValue numericValue) {
		// A value of higher priority handles the mixed calculation. Handing it over through
		// combineReversed keeps this value as the left operand.
		if (numericValue.getPriority() > PRIORITY_FLOATING_POINT) {
			return numericValue.combineReversed(command, modeData, this);
		}

		// Values at or below this priority are cast to FloatingPoint and combined directly, with
		// this as the left operand.
		return calculate(modeData, command, this, (FloatingPoint) numericValue);
	}

	@Override
	public NumericValue combineReversed(final CalculatorCommand command, final ModeData modeData,
			final NumericValue numericValue) {
		// Handing over through combine keeps this value as the right operand.
		if (numericValue.getPriority() > PRIORITY_FLOATING_POINT) {
			return numericValue.combine(command, modeData, this);
		}

		return calculate(modeData, command, (FloatingPoint) numericValue, this);
	}

	// Operation Applications

	@Override
	public int getPriority() {
		return PRIORITY_FLOATING_POINT;
	}

	// Command Acceptance

	@Override
	public boolean accepts(final CalculatorCommand command, final CalcVariable calcVariable) {
		// Because && binds tighter than ||, the test reads: negative value, or an entry whose text
		// starts with "-". The isExact check keeps startsWith from running on null text. Command
		// 100 is always refused.
		return command.ordinal() != 100 && (isNegative() || !isExact() && getStringValue().startsWith("-"))
				&& CalculatorCommand.NEGATE.accepts(command, calcVariable);
	}

	@Override
	public String getStringValue() {
		return this.stringValue;
	}

	@Override
	public String getErrorKey() {
		return errorValue;
	}

	@Override
	public FloatingPoint toFloatingPoint() {
		return this;
	}

	// Form Conversion Methods

	// Complete FloatingPoint to Proper NumericValue Type
	@Override
	public NumericValue simplify() {
		if (completedCache == null) {
			// An entry is turned into a computed value through the decimal constructor, which can
			// throw OverflowException. Computed and error values return themselves. The cache
			// means later calls return the same instance.
			completedCache = !isExact() && !isError() ? new FloatingPoint(decimalValue) : this;
		}

		return completedCache;
	}

	// Padded FloatingPoint to Add a Zero to Incomplete Entries (i.e. "-" to "-0")
	@Override
	public NumericValue normalize() {
		// Computed values and entries that end in a digit or "." return themselves. Other entries
		// are completed with a 0: "" becomes "0", "-" becomes "-0", "1E" becomes "1E0" and "1E-"
		// becomes "1E-0".
		if (isExact() || (!isEmpty() && !getStringValue().endsWith("-") && !getStringValue().endsWith("E"))) { return this; }

		// Reparsing builds a new entry, so both the typed text and the value include the added
		// zero.
		return FloatingPoint.parse2(getStringValue() + "0");
	}

	@Override
	public boolean isEntered() {
		if (isEmpty()) {
			return false;
		}

		// Only "", "-", "." and "-." count as not entered. A partial exponent such as "1E-" counts
		// as entered.
		return isExact() || isConstant() || !getStringValue().matches("^(-|\\.|-\\.)$");
	}

	// Special NumericValue Type Identifiers

	@Override
	public boolean isConstant() {
		return this.constValue != null;
	}

	@Override
	public boolean isEmpty() {
		// Comparing from the literal side avoids null text, so computed values are never empty.
		return "".equals(getStringValue());
	}

	@Override
	public boolean isMinusSign() {
		return "-".equals(getStringValue());
	}

	@Override
	public boolean isExact() {
		// Null entry text marks a computed value; otherwise it holds the text typed so far.
		return getStringValue() == null;
	}

	@Override
	public List<EquationEntry> toEquationEntries(final ModeData modeData) {
		if (!isConstant()) {
			// Entries reuse their typed text. Computed values are formatted in equation format.
			final String string = !isExact() ? getStringValue()
					: SymbolSet.formatNumber(decimalValue, ICalculator.DEFAULT_NOTATION, 12, 13, false, false,
							SymbolSet.equationFormat());

			// Formatted decimals are only parsed when they keep their value
			if (!isExact() || equals(new FloatingPoint(string))) {
				// Typed text is always parsed into characters. A computed value is parsed only if
				// its formatted text reads back to an equal value; otherwise it stays one
				// NumericEntry, so no digits are lost. Constants always take the NumericEntry
				// path.
				return EquationParser.parseCharacters(string, modeData);
			}
		}

		// Constants reach this line directly, so their symbol is kept as one entry.
		return Collections.singletonList(new NumericEntry(this, null));
	}

	// Calculation Methods

	public FloatingPoint abs2() {
		return new FloatingPoint(decimalValue.abs());
	}

	public static FloatingPoint atan2(final FloatingPoint x, final FloatingPoint y, final MathContext context) {
		final BigDecimal a = x.decimalValue;
		final BigDecimal b = y.decimalValue;
		BigDecimal angle;

		// The angle is atan(a/b), with a taken from x and b from y. When a is 0, the angle is 0,
		// or π when b is negative. Both zero gives 0.
		if (a.signum() == 0) {
			angle = (b.signum() < 0 ? DecimalMath.PI.round(context) : BigDecimal.ZERO);
		} else if (b.signum() == 0) {
			angle = (a.signum() > 0 //
					? DecimalMath.HALF_PI.round(context)
					: DecimalMath.HALF_PI.round(context).negate());
		} else {
			final MathContext contextHalfUp = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
			// a/b is computed at HALF_UP before atan. The sign fix and the final rounding follow.
			angle = DecimalMath.atan(a.divide(b, contextHalfUp), contextHalfUp);

			if (b.signum() < 0) {
				// Moves the result out of atan's range when b is negative. For a = 1 and b = -1,
				// atan(-1) = -π/4, and adding π gives 3π/4. A negative a subtracts π instead.
				angle = (a.signum() >= 0 ? angle.add(DecimalMath.PI) : angle.subtract(DecimalMath.PI));
			}

			// Rounded once at the end, so the full-precision PI added above does not carry extra
			// digits.
			angle = angle.round(context);
		}

		return new FloatingPoint(angle);
	}

	public FloatingPoint combination(final FloatingPoint floatingPoint, final MathContext context) {
		BigDecimal x = decimalValue;
		BigDecimal y = floatingPoint.decimalValue;
		final MathContext safeContext = DecimalMath.contextWithMode(context, RoundingMode.HALF_EVEN);
		BigDecimal numerator, denominator;
		int iterations = 1;

		final boolean isInteger = DecimalMath.isInteger(x);
		final boolean floatingPointIsInteger = DecimalMath.isInteger(y);
		// C(x, 0) and C(x, x) are both 1, checked before any integer test.
		if (y.signum() == 0 || x.compareTo(y) == 0) {
			numerator = BigDecimal.ONE;
		} else if (floatingPointIsInteger) {
			// Zero choose a nonzero integer is 0.
			if (x.signum() == 0) {
				numerator = BigDecimal.ZERO;
			}
			// Negative integer R
			else if (y.signum() < 0) {
				// A negative integer y gives 0 unless x is an integer with y ≤ x ≤ 0.
				if (!isInteger || x.signum() > 0 || x.compareTo(y) < 0) {
					numerator = BigDecimal.ZERO;
				} else {
					// Multiplies x down over x - y steps and divides by (x - y)!. For x = -2 and y
					// = -3, one step gives -2/1 = -2.
					BigDecimal negR = x.subtract(y);
					BigDecimal denom = BigDecimal.ONE;
					numerator = BigDecimal.ONE;

					// The loop runs once per unit of x - y. checkIterations receives the pass
					// count each time.
					while (negR.signum() > 0) {
						DecimalMath.checkIterations(iterations);

						numerator = numerator.multiply(x, safeContext);
						denom = denom.multiply(negR, safeContext);

						x = x.subtract(BigDecimal.ONE);
						negR = negR.subtract(BigDecimal.ONE);

						iterations++;
					}

					numerator = numerator.divide(denom, context);
				}
			} else {
				// Calculate uCv Binomial Coefficient C(u, v) for v > 0
				// i.e. uCv = u!/((u-v)!v!)
				if (isInteger && x.signum() > 0) {
					// For positive integers with x < y, there is nothing to choose, and the result
					// is 0.
					if (x.compareTo(y) < 0) {
						numerator = BigDecimal.ZERO;
						return new FloatingPoint(numerator);
					}

					final BigDecimal negR = x.subtract(y);

					// Uses C(x, y) = C(x, x - y) to take the smaller count. For 10C8, x - y = 2 <
					// 8, so only two factors are multiplied.
					if (negR.compareTo(y) < 0) {
						y = negR;
					}
				}

				// A falling product over y!: numerator x(x-1)… and denominator y(y-1)…. For 10C2
				// this is 90/2 = 45. A non-integer x with integer y also works: 2.5C2 = 2.5×1.5/2
				// = 1.875.
				denominator = BigDecimal.ONE;
				numerator = BigDecimal.ONE;

				// Runs y times. A y of zero or less never reaches this loop, because y == 0 is
				// handled first and negative y takes the other branch.
				while (y.signum() > 0) {
					DecimalMath.checkIterations(iterations);

					numerator = numerator.multiply(x, safeContext);
					denominator = denominator.multiply(y, safeContext);

					x = x.subtract(BigDecimal.ONE);
					y = y.subtract(BigDecimal.ONE);

					iterations++;
				}

				numerator = numerator.divide(denominator, context);
			}
		} else {
			// Non-integer R: x! / r! / (x - r)!
			if (isInteger && x.signum() < 0) {
				// A non-integer y with a negative integer x is reported as infinite.
				throw new InfiniteException("BigMath: -N nCr R");
			}

			// x - y is computed under a context because either operand may be non-integer here.
			final BigDecimal negR = x.subtract(y, safeContext);

			// A negative integer x - y makes the result 0, and no factorials are computed.
			if (negR.signum() < 0 && DecimalMath.isInteger(negR)) {
				numerator = BigDecimal.ZERO;
			} else {
				// All three factorials are taken at HALF_EVEN, and only the last division is
				// rounded to the caller's context.
				final BigDecimal factorialX = DecimalMath.factorial(x, safeContext);
				final BigDecimal factorialY = DecimalMath.factorial(y, safeContext);
				final BigDecimal factorialNegR = DecimalMath.factorial(negR, safeContext);

				numerator = factorialX.divide(factorialY, safeContext).divide(factorialNegR, context);
			}
		}

		return new FloatingPoint(numerator);
	}

	public FloatingPoint cosh(final MathContext context) {
		return new FloatingPoint(DecimalMath.cosh(decimalValue, context));
	}

	public NumericValue acosh(final MathContext context) {
		// Values below one take the complex path, i × arccos(x). The real branch below therefore
		// only sees x ≥ 1.
		if (this.compareTo(ONE) < 0) {
			final Complex complexACOS = toComplex()
					.arccos(DecimalMath.contextWithMode(context, RoundingMode.HALF_UP));
			return Complex.IMAGINARY_UNIT.multiply(complexACOS, context);
		}

		BigDecimal result;
		final int compareValue = decimalValue.compareTo(BigDecimal.ONE);

		// acosh(1) is exactly 0, so 1 returns without calling ln.
		if (compareValue == 0) {
			result = BigDecimal.ZERO;
		} else if (compareValue < 0) {
			throw new UnsupportedException("BigMath: acosh(X) = Imaginary");
		} else {
			// When x is so large that its exponent exceeds the precision, x² - 1 cannot differ
			// from x², so ln(2x) is used.
			if (DecimalMath.exponent(decimalValue) > context.getPrecision()) {
				// For large x, assume x^2 - 1 == x^2
				result = DecimalMath.ln(decimalValue.multiply(DecimalMath.TWO), context);
			} else {
				// Use Sqrt(x-1)*Sqrt(x+1) for better potential precision when
				// very close to 1
				final MathContext contextHalfUp = DecimalMath.contextWithPrecision(context.getPrecision(),
						RoundingMode.HALF_UP);
				// sqrt(x-1)·sqrt(x+1) is used instead of sqrt(x²-1), so a value close to 1 does
				// not lose digits to cancellation.
				final BigDecimal sqrtXSubtract1 = DecimalMath.sqrt(decimalValue.subtract(BigDecimal.ONE), contextHalfUp);
				final BigDecimal sqrtXAdd1 = DecimalMath.sqrt(decimalValue.add(BigDecimal.ONE), contextHalfUp);
				// ln(x + sqrt(x²-1)), with the product and sum at HALF_UP and the logarithm at the
				// caller's context.
				result = DecimalMath.ln(sqrtXSubtract1.multiply(sqrtXAdd1, contextHalfUp).add(decimalValue), context);
			}
		}

		return new FloatingPoint(result);
	}

	public FloatingPoint cosOf(final AngleUnit angleUnit, final MathContext context) {
		final MathContext contextHalfUp = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
		// Non-radian inputs are converted at HALF_UP before the cosine. Radian inputs are used as
		// they are.
		FloatingPoint radians = (angleUnit == AngleUnit.RADIANS ? this
				: angleUnit.convert(this, AngleUnit.RADIANS, contextHalfUp));

		return radians.cosRadians(context);
	}

	public FloatingPoint cosRadians(final MathContext context) {
		// Passes the tolerance for this context to DecimalMath.cos.
		return new FloatingPoint(DecimalMath.cos(decimalValue, tolerance(context), context));
	}

	public FloatingPoint ceiling() {
		// CEILING rounds toward positive infinity, so -2.5 gives -2. floor gives -3 for the same
		// input.
		return new FloatingPoint(decimalValue.setScale(0, RoundingMode.CEILING));
	}

	public FloatingPoint floor() {
		return new FloatingPoint(decimalValue.setScale(0, RoundingMode.FLOOR));
	}

	public FloatingPoint scaledDown() {
		// Divides by 10^7 by moving the point, so 12345678 becomes 1.2345678 with no rounding.
		return new FloatingPoint(decimalValue.movePointLeft(7));
	}

	public FloatingPoint round2(final MathContext context) {
		return new FloatingPoint(decimalValue.round(context));
	}

	public FloatingPoint roundToScale(final int scale) {
		final RoundingMode mode = RoundingMode.HALF_UP;
		// HALF_UP at the given scale, so 2.345 at scale 2 gives 2.35.
		return new FloatingPoint(DecimalMath.roundToScale(decimalValue, scale, mode));
	}

	public FloatingPoint sqrt(final MathContext context) {
		return new FloatingPoint(DecimalMath.sqrt(decimalValue, context));
	}

	public FloatingPoint factorial(final MathContext context) {
		return new FloatingPoint(DecimalMath.factorial(decimalValue, context));
	}

	public FloatingPoint ln(final MathContext context) {
		return new FloatingPoint(DecimalMath.ln(decimalValue, context));
	}

	public FloatingPoint mod(final FloatingPoint floatingPoint, MathContext context) {
		// Floored modulo, so the result takes the divisor's sign. For operands of the same sign
		// with |this| smaller, the value is already the answer: 3 mod 5 = 3.
		if (signum2() == floatingPoint.signum2()) {
			if (abs2().compareTo(floatingPoint.abs2()) < 0) { return new FloatingPoint(this.decimalValue); }
		}

		final BigDecimal dy = this.decimalValue;
		final BigDecimal dx = floatingPoint.decimalValue;
		final MathContext preciseContext = ICalculator.PRECISE_CONTEXT;
		final BigDecimal epsilon = tolerance(context);
		BigDecimal xNum;

		// The early return above cannot hide a zero divisor. With a zero divisor, either the signs
		// differ or both values are zero, and 0 < 0 is false.
		if (dx.signum() == 0) {
			throw new UndefinedException("BigMath: X mod 0");
		} else if (dy.compareTo(dx) == 0) {
			xNum = BigDecimal.ZERO;
		} else if (dy.signum() == dx.signum() && dy.abs().compareTo(dx.abs()) < 0) {
			xNum = dy.round(preciseContext);
		} else {
			DecimalMath.checkPrecision(dy, dx);

			// The working precision is the sum of both exponents' magnitudes, or PRECISE_CONTEXT's
			// precision if that is larger. This keeps every integer digit of dy/dx for the floor.
			final int scaleOfX = Math.abs(DecimalMath.exponent(dy));
			final int scaleOfDX = Math.abs(DecimalMath.exponent(dx));
			final int intermediatePrecision = Math.max(scaleOfDX + scaleOfX, preciseContext.getPrecision());
			context = DecimalMath.contextWithPrecision(intermediatePrecision, RoundingMode.HALF_UP);
			BigDecimal n = dy.divide(dx, context);

			if (epsilon != null) {
				// A quotient within tolerance of an integer is snapped first. Otherwise a quotient
				// just under n would floor to n - 1 and leave a remainder equal to the whole
				// divisor.
				n = DecimalMath.roundIfNear(n, epsilon);
			}

			// FLOOR gives the floored result. For -7 mod 3, -2.33 floors to -3, and -7 - (-9) = 2.
			n = n.setScale(0, RoundingMode.FLOOR);
			xNum = n.multiply(dx);
			// The product and the difference are each snapped to tolerance, then rounded to
			// PRECISE_CONTEXT.
			xNum = dy.subtract(epsilon != null ? DecimalMath.roundIfNear(xNum, epsilon) : xNum);
			xNum = (epsilon != null ? DecimalMath.roundIfNear(xNum, epsilon) : xNum);
			xNum = xNum.round(preciseContext);
		}

		return new FloatingPoint(xNum);
	}

	// Remainder of truncated division (sign follows the dividend)
	public FloatingPoint remainder(final FloatingPoint floatingPoint, final MathContext context) {
		// The remainder of truncated division. Any |this| below |divisor| returns this unchanged,
		// whatever the signs, so -2 rem 5 = -2.
		if (abs2().compareTo(floatingPoint.abs2()) < 0) { return new FloatingPoint(this.decimalValue); }

		final BigDecimal dy = this.decimalValue;
		final BigDecimal dx = floatingPoint.decimalValue;
		final MathContext preciseContext = ICalculator.PRECISE_CONTEXT;
		final BigDecimal epsilon = tolerance(context);
		// Equal magnitudes give 0, and a smaller dividend is returned rounded. Only a larger
		// dividend reaches the division.
		final int compareValue = dy.abs().compareTo(dx.abs());
		BigDecimal xNum;

		if (dx.signum() == 0) {
			throw new UndefinedException("BigMath: X remainder 0");
		} else if (compareValue == 0) {
			xNum = BigDecimal.ZERO;
		} else if (compareValue < 0) {
			xNum = dy.round(preciseContext);
		} else {
			DecimalMath.checkPrecision(dy, dx);

			if (epsilon == null) {
				xNum = dy.remainder(dx, preciseContext);
			} else {
				// The same working precision as in mod: the sum of the exponent magnitudes, at
				// least PRECISE_CONTEXT's.
				final int scaleOfX = Math.abs(DecimalMath.exponent(dy));
				final int scaleOfDX = Math.abs(DecimalMath.exponent(dx));
				final int intermediatePrecision = Math.max(scaleOfDX + scaleOfX, preciseContext.getPrecision());
				BigDecimal n = dy.divide(dx,
						DecimalMath.contextWithPrecision(intermediatePrecision, RoundingMode.HALF_UP));

				// Rounds DOWN, toward zero. For -7 rem 3, -2.33 becomes -2, and -7 - (-6) gives
				// -1, where mod gives 2.
				n = DecimalMath.roundToScale(DecimalMath.roundIfNear(n, epsilon), 0, RoundingMode.DOWN);
				// n·dx is snapped before subtracting, and the difference is snapped again. A
				// result within tolerance of zero becomes zero.
				xNum = dy.subtract(DecimalMath.roundIfNear(n.multiply(dx), epsilon));
				xNum = DecimalMath.roundIfNear(xNum, epsilon).round(preciseContext);
			}
		}

		return new FloatingPoint(xNum);
	}

	public FloatingPoint multiplyPrecise(final FloatingPoint floatingPoint, final MathContext context) {
		// When either factor is an integer, the product is taken exactly with no context. Squaring
		// an integer therefore never rounds.
		if (DecimalMath.isInteger(decimalValue) || DecimalMath.isInteger(floatingPoint.decimalValue)) {
			return multiply2(floatingPoint);
		}

		// Only two non-integer factors are rounded to the given context.
		return new FloatingPoint(decimalValue.multiply(floatingPoint.decimalValue, context));
	}

	public FloatingPoint addPrecise(final FloatingPoint floatingPoint, final MathContext context) {
		return new FloatingPoint(decimalValue.add(floatingPoint.decimalValue, context));
	}

	public FloatingPoint subtractPrecise(final FloatingPoint floatingPoint, final MathContext context) {
		return new FloatingPoint(decimalValue.subtract(floatingPoint.decimalValue, context));
	}

	public FloatingPoint nthRoot(final FloatingPoint floatingPoint, final MathContext context) {
		// A zero index returns ZERO for a zero radicand and throws for any other value.
		if (floatingPoint.decimalValue.signum() == 0) {
			if (decimalValue.signum() != 0) {
				throw new UndefinedException("FloatingPoint: 0√X");
			}

			return ZERO;
		}

		// Computes this^(1/n), with the reciprocal taken at HALF_UP. 8 with index 3 is computed as
		// 8^(0.333…).
		return power(floatingPoint.reciprocal(DecimalMath.contextWithMode(context, RoundingMode.HALF_UP)), context);
	}

	public static FloatingPoint hypot(final FloatingPoint x, final FloatingPoint y, MathContext context) {
		final BigDecimal a = x.decimalValue;
		final BigDecimal b = y.decimalValue;

		BigDecimal result;
		// When the exponents differ by more than the precision, the smaller square cannot change
		// the sum's kept digits. For example, a precision of 34 with 1E40 and 1 gives a difference
		// of 40 and a result of 1E40.
		final int exponentA = DecimalMath.exponent(a);
		final int exponentB = DecimalMath.exponent(b);
		if (exponentB - exponentA > context.getPrecision()) {
			result = b.abs().round(context);
		} else if (exponentA - exponentB > context.getPrecision()) {
			result = a.abs().round(context);
		} else {
			final MathContext larger = DecimalMath.contextWithPrecision(context.getPrecision(), RoundingMode.HALF_UP);
			final BigDecimal aa = a.multiply(a, larger);
			final BigDecimal bb = b.multiply(b, larger);
			// The squares and their sum are kept at the context's precision with HALF_UP. Only the
			// square root uses the caller's rounding mode.
			result = DecimalMath.sqrt(aa.add(bb, larger), context);
		}

		return new FloatingPoint(result);
	}

	public int compareWithin(final FloatingPoint floatingPoint, MathContext context) {
		// Values of the same sign compare as equal when they differ by less than
		// tolerance(context). For example, with a tolerance of 1E-28, 1 and 1 + 1E-30 compare as
		// 0.
		if (decimalValue.signum() == floatingPoint.decimalValue.signum()) {
			if (decimalValue.signum() == 0) { return 0; }

			final BigDecimal epsilon = tolerance(context);
			final BigDecimal difference = decimalValue.subtract(floatingPoint.decimalValue);

			if (difference.abs().compareTo(epsilon) < 0) { return 0; }

			return decimalValue.compareTo(floatingPoint.decimalValue);
		} else if (decimalValue.signum() > floatingPoint.getDecimal().signum()) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public String format(final Calculator calcEngine, final ModeData modeData) {
		// Each instance caches its formatted text by precision and mode. The "equation" and
		// "result" prefixes keep these entries apart from toDisplayString's, whose key also
		// includes the notation.
		final String cacheKey = CacheKeyBuilder.build("equation",
				calcEngine.getDecimalPrecision(),
				calcEngine.getModeName());

		// A cache hit skips formatting. Instances are immutable apart from the caches, so cached
		// text stays valid for that key.
		String formattedString = this.toStringCaches.get(cacheKey);
		if (formattedString == null) {
			// Constants always show their symbol, such as "π".
			formattedString = constValue;

			if (formattedString == null) {
				// Computed values go through formatNumber. Entries keep their typed text,
				// including the empty entry, which formats as "".
				formattedString = (this.isExact() ? SymbolSet.formatNumber(decimalValue,
						ICalculator.DEFAULT_NOTATION, calcEngine.getDecimalPrecision(),
						13, calcEngine.isPrecisionMode(), false, SymbolSet.defaultFormat())
						: toFormattedString(calcEngine.isPrecisionMode()));
			}

			this.toStringCaches.put(cacheKey, formattedString);
		}

		return formattedString;
	}

	@Override
	public String toString() {
		// Constants give their symbol. Computed values give BigDecimal.toString, which may use
		// exponent notation. Entries give their text.
		if (isConstant()) {
			return constValue;
		}

		return (isExact() ? decimalValue.toString() : getStringValue());
	}

	@Override
	public String toDisplayString(final Calculator calculator, final ModeData modeData) {
		// The error key itself is returned as the display text.
		if (isError()) { return errorValue; }

		final String cacheKey = CacheKeyBuilder.build("result",
				calculator.getDecimalPrecision(),
				calculator.getModeName(),
				calculator.getDecimalNotation());

		String formattedString = this.toStringCaches.get(cacheKey);
		if (formattedString == null) {
			// The empty entry is formatted as its zero value here, unlike in format, where it
			// shows as "".
			formattedString = (isExact() || isEmpty() ? //
					SymbolSet.formatNumber(decimalValue,
							calculator.getDecimalNotation(),
							calculator.getDecimalPrecision(),
							13,
							calculator.isPrecisionMode(),
							true, SymbolSet.defaultFormat())
					: toFormattedString(calculator.isPrecisionMode()));

			this.toStringCaches.put(cacheKey, formattedString);
		}

		return formattedString;
	}

	/**
	 * The entry text must be non-null, so this applies only to entries. A trailing "-" or "E" gets a
	 * dimmed 0 placeholder.
	 */
	public String toFormattedString(final boolean precision) {
		// Requires entry text, since computed values have null text and would fail here. "." is
		// swapped for the locale's separator before digit grouping.
		String string = getStringValue().replace(".", SymbolSet.decimalSeparator);
		if (precision) {
			string = SymbolSet.formatDigits(string, Radix.DECIMAL);
		}

		// "-" shows as "-0" with the 0 dimmed, and "1E-" shows as "1E-0".
		if (string.endsWith("-") || string.endsWith("E")) {
			string += "<dim>0</dim>";
		}

		return string;
	}

	@Override
	public int compareTo(final FloatingPoint other) {
		// Orders by value only, ignoring scale, text and symbol. The entry "-" therefore compares
		// equal to ZERO.
		return decimalValue.compareTo(other.decimalValue);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof FloatingPoint) {
			final FloatingPoint floatingPoint = (FloatingPoint) obj;
			// Equality ignores scale and entry text, so 2.0 equals 2.00, and the entry "3" equals
			// the computed 3.
			return decimalValue.compareTo(floatingPoint.decimalValue) == 0;
		}

		// Any other type falls back to the superclass equality.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Stripping trailing zeros gives 2.0 and 2.00 the same hash, which matches the scale-free
		// equality above.
		return decimalValue.stripTrailingZeros().hashCode();
	}

	public FloatingPoint power(final FloatingPoint floatingPoint, final MathContext context) {
		MathContext powerContext = context;

		// Integer base with integer exponent up to MAX_INT uses PRECISE_CONTEXT. For example, 2^10
		// gives exactly 1024.
		if (DecimalMath.isInteger(decimalValue) //
				&& DecimalMath.isInteger(floatingPoint.decimalValue) //
				&& floatingPoint.isAtMost(MAX_INT)) {
			powerContext = ICalculator.PRECISE_CONTEXT;
		}

		return new FloatingPoint(DecimalMath.pow(decimalValue, floatingPoint.decimalValue, powerContext));
	}

	public NumericValue root(final FloatingPoint floatingPoint, final MathContext context) {
		// The receiver is the radicand. A positive radicand or a zero index goes straight to
		// nthRoot.
		if (floatingPoint.isZero() || isPositive()) {
			return nthRoot(floatingPoint, context);
		}

		// Odd integer roots of negative values stay real
		if (DecimalMath.isInteger(floatingPoint.decimalValue)
				&& floatingPoint.decimalValue.abs().remainder(DecimalMath.TWO).compareTo(BigDecimal.ONE) == 0) {

			// An odd integer index on a negative radicand is taken on the magnitude, and the sign
			// is restored. For example, -8 with index 3 gives -(8^(1/3)) = -2. A zero radicand
			// also passes through here and gives 0.
			FloatingPoint posInvValue = negate2();
			posInvValue = posInvValue.nthRoot(floatingPoint, context);
			return posInvValue.negate2();
		}

		// A negative radicand with an even or non-integer index has no real root, so -8 with index
		// 2 becomes complex.
		return toComplex().root(floatingPoint.toComplex(), context);
	}

	public boolean isInteger() {
		return DecimalMath.isInteger(decimalValue);
	}

	public FloatingPoint sinh(final MathContext context) {
		return new FloatingPoint(DecimalMath.sinh(decimalValue, context));
	}

	public FloatingPoint sinOf(final AngleUnit angleUnit, final MathContext context) {
		final MathContext contextHalfUp = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
		FloatingPoint radians = (angleUnit == AngleUnit.RADIANS ? this
				: angleUnit.convert(this, AngleUnit.RADIANS, contextHalfUp));

		return radians.sinRadians(context);
	}

	public FloatingPoint sinRadians(final MathContext context) {
		return new FloatingPoint(DecimalMath.sin(decimalValue, tolerance(context), context));
	}

	public FloatingPoint tanOf(final AngleUnit angleUnit, final MathContext context) {
		final MathContext contextHalfUp = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
		FloatingPoint radians = (angleUnit == AngleUnit.RADIANS ? this
				: angleUnit.convert(this, AngleUnit.RADIANS, contextHalfUp));

		final BigDecimal x = radians.decimalValue;
		BigDecimal result;

		final BigDecimal epsilon = tolerance(context);
		final MathContext contextTan = DecimalMath.contextWithPrecision(context.getPrecision(), RoundingMode.HALF_UP);

		// Sine and cosine are both computed at the caller's precision with HALF_UP, then divided
		// once at the caller's context.
		final BigDecimal sinX = DecimalMath.sin(x, epsilon, contextTan);
		final BigDecimal cosX = DecimalMath.cos(x, epsilon, contextTan);

		// A cosine of exactly zero is reported as infinite, not divided.
		if (cosX.signum() == 0) {
			throw new InfiniteException("BigMath: sin(X)/0");
		}

		result = sinX.divide(cosX, context);
		return new FloatingPoint(result);
	}

	public FloatingPoint tanh(final MathContext context) {
		BigDecimal result;
		final BigDecimal x = decimalValue;

		// tanh(0) is exactly 0, so zero skips sinh and cosh.
		if (x.signum() == 0) {
			result = BigDecimal.ZERO;
		} else if (x.abs().compareTo(new BigDecimal("10000")) >= 0) {
			// From |x| ≥ 10000, tanh equals ±1 to any practical precision. The sign alone decides,
			// and no sinh or cosh of a huge argument is computed.
			result = (x.signum() > 0 ? BigDecimal.ONE : BigDecimal.ONE.negate());
		} else {
			final MathContext contextHalfUp = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
			final BigDecimal sinh = DecimalMath.sinh(x, contextHalfUp);
			final BigDecimal cosh = DecimalMath.cosh(x, contextHalfUp);
			result = sinh.divide(cosh, context);
		}

		return new FloatingPoint(result);
	}

	@Override
	public Complex toComplex() {
		// The value becomes the real part, with ZERO as the imaginary part.
		return new Complex(this, ZERO, null);
	}

	public BigDecimal getDecimal() {
		return decimalValue;
	}

	public BigInteger toBigInteger() {
		// Truncates the fraction toward zero, so -2.7 gives -2.
		return decimalValue.toBigInteger();
	}

	@Override
	public NumericValue applyMiscellaneous(final CalculatorCommand command, final ModeData modeData) {
		final MathContext context = ICalculator.DEFAULT_CONTEXT;
		NumericValue numericValue;

		switch (command.ordinal()) {
		// Toggles the sign of the exponent once E has been typed, and the coefficient's sign
		// otherwise.
		case 94: // sign toggle (toggles the exponent sign once E is entered)
			// A computed value is simply negated.
			if (this.isExact()) {
				numericValue = negate2();
			} else if (this.isEmpty()) {
				// An empty entry becomes the entry "-".
				numericValue = parse2("-");
			} else {
				final String value = this.getStringValue();
				String newValue;

				if (value.contains("E")) {
					// Splits just after E. For "1E5", coeff is "1E" and exp is "5". For "1E", exp
					// is "" and the result is "1E-".
					final int idx = value.indexOf("E") + 1;
					final String coeff = value.substring(0, idx);
					final String exp = value.substring(idx);

					// For example, "1E5" becomes "1E-5", and "1E-5" joins back to "1E5".
					newValue = exp.startsWith("-") ? TextFormatter.concat(coeff, exp.substring(1))
							: coeff + "-" + exp;
				} else {
					// "12" becomes "-12" and "-12" becomes "12". "-" becomes "", which parse2
					// turns into EMPTY.
					newValue = value.startsWith("-") ? value.substring(1) : "-" + value;
				}

				numericValue = parse2(newValue);
			}
			break;
		case 101: // imaginary value
			// This value becomes the imaginary part, with a zero real part.
			numericValue = new Complex(ZERO, this, null);
			break;
		case 102: // fraction
			// A computed non-integer becomes a Fraction of its value. A computed integer is
			// returned unchanged.
			if (this.isExact()) {
				if (!DecimalMath.isInteger(decimalValue)) {
					numericValue = new Fraction(this);
				} else {
					numericValue = this;
				}
			} else if (this.isEmpty() || getStringValue().matches("^.*E-?$")) {
				// An empty entry, or one ending in E or E-, stays as it is.
				numericValue = this;
			} else if (getStringValue().equals("-")) {
				// A bare minus becomes the fraction text "-0/".
				numericValue = Fraction.parseFraction("-0/", false);
			} else if (getStringValue().contains("E")) {
				// With E in the text, an integer value stays as it is and a non-integer is
				// converted from its value.
				if (DecimalMath.isInteger(decimalValue)) {
					numericValue = this;
				} else {
					numericValue = new Fraction(this);
				}
			} else {
				if (DecimalMath.isInteger(decimalValue)) {
					// Plain integer text has "/" appended and is reparsed as fraction text, so "3"
					// becomes "3/".
					numericValue = Fraction.parseFraction(getStringValue() + "/", false);
				} else {
					numericValue = new Fraction(this);
				}
			}
			break;
		case 103: // degrees, minutes, seconds
			// A computed value is converted to degrees, minutes and seconds from its number.
			if (this.isExact()) {
				numericValue = new DegreeMinuteSecond(this);
			} else if (this.isEmpty() || getStringValue().matches("^.*E-?$")) {
				numericValue = this;
			} else if (getStringValue().equals("-")) {
				// A bare minus becomes "-0°".
				numericValue = DegreeMinuteSecond.fromString(getStringValue() + "0\u00b0", context, false);
			} else if (!getStringValue().contains("E") && DecimalMath.isInteger(decimalValue)) {
				// Plain integer text has "°" appended, so "45" becomes "45°".
				numericValue = DegreeMinuteSecond.fromString(getStringValue() + "\u00b0", context, false);
			} else {
				// Other entries, such as decimals or exponent forms, are converted from their
				// value.
				numericValue = new DegreeMinuteSecond(this);
			}
			break;
		default:
			throw new IllegalArgumentException("Illegal FloatingPoint Miscellaneous Command: " + command);
		}

		return numericValue;
	}

	@Override
	public NumericValue applyUnary(final CalculatorCommand command, final ModeData modeData) {
		// Don't operate on error state
		if (isError()) { return new ErrorValue(errorValue); }

		// The cast requires ScientificData, which supplies the angle unit and the hyperbolic flag.
		final ScientificData scientificData = (ScientificData) modeData;
		final MathContext context = ICalculator.DEFAULT_CONTEXT;
		final AngleUnit angleUnit = scientificData.angleUnit;
		// The hyperbolic flag switches the trigonometric cases below to their hyperbolic forms.
		final boolean hyperbolic = scientificData.hyperbolic;

		NumericValue numericValue;
		FloatingPoint floatingPoint;

		try {
			switch (command.ordinal()) {
			case 68:
				numericValue = abs2();
				break;
			case 69:
				numericValue = ceiling();
				break;
			case 70:
				numericValue = floor();
				break;
			case 71: // natural logarithm
				if (isNegative()) {
					// Negative values take the complex logarithm. Other values stay real.
					numericValue = toComplex().ln(context);
				} else {
					numericValue = ln(context);
				}
				break;
			case 72: // common logarithm
				if (isNegative()) {
					numericValue = toComplex().log10(context);
				} else {
					// Negative values go complex as with ln. Other values use the real base-10
					// logarithm at DEFAULT_CONTEXT.
					numericValue = new FloatingPoint(DecimalMath.log10(decimalValue, context));
				}
				break;
			case 73:
				// With the flag unset, sinOf converts the angle from the current unit first.
				numericValue = hyperbolic ? sinh(context) : sinOf(angleUnit, context);
				break;
			case 74:
				numericValue = (hyperbolic ? cosh(context) : cosOf(angleUnit, context));
				break;
			case 75:
				numericValue = (hyperbolic ? tanh(context) : tanOf(angleUnit, context));
				break;
			case 76: // arcsine
				if (hyperbolic) {
					numericValue = new FloatingPoint(DecimalMath.asinh(decimalValue, context));
				} else if (isAtMost(ONE)) {
					MathContext mathContext = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
					// Real arcsine for |x| ≤ 1. Its radian result is converted into the current
					// angle unit.
					numericValue = new FloatingPoint(DecimalMath.asin(decimalValue, mathContext));
					numericValue = AngleUnit.RADIANS.convert((FloatingPoint) numericValue, //
							angleUnit, context);
				} else {
					// Beyond ±1 there is no real arcsine, so the complex result is converted to
					// the angle unit instead.
					Complex complexNumber = toComplex();
					MathContext mathContext = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
					numericValue = complexNumber.arcsin(mathContext);
					numericValue = AngleUnit.RADIANS.convertComplex((Complex) numericValue, //
							angleUnit, context);
				}
				break;
			case 77: // arccosine
				if (hyperbolic) {
					numericValue = acosh(context);
				} else if (isAtMost(ONE)) {
					MathContext mathContext = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
					numericValue = new FloatingPoint(DecimalMath.acos(decimalValue, mathContext));
					numericValue = AngleUnit.RADIANS.convert((FloatingPoint) numericValue, //
							angleUnit, context);
				} else {
					Complex complexNumber = toComplex();
					MathContext mathContext = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
					numericValue = complexNumber.arccos(mathContext);
					numericValue = AngleUnit.RADIANS.convertComplex((Complex) numericValue, //
							angleUnit, context);
				}
				break;
			case 78: // arctangent
				if (hyperbolic) {
					if (isAtMost(ONE)) {
						// Real atanh is used for |x| ≤ 1, and the complex form is used beyond
						// that.
						numericValue = new FloatingPoint(DecimalMath.atanh(decimalValue, context));
					} else {
						Complex complexNumber = toComplex();
						numericValue = complexNumber.atanh(context);
					}
				} else {
					MathContext mathContext = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
					// Non-hyperbolic arctangent is always real, for any input, and is converted
					// from radians to the angle unit.
					numericValue = new FloatingPoint(DecimalMath.atan(decimalValue, mathContext));
					numericValue = AngleUnit.RADIANS.convert((FloatingPoint) numericValue, //
							angleUnit, context);
				}
				break;
			case 79: // angle of the real value
				final MathContext contextHalfUp = DecimalMath.contextWithMode(context, RoundingMode.HALF_UP);
				// The angle of a real value is π for negative values and 0 otherwise, including
				// zero, before conversion to the angle unit.
				floatingPoint = (isNegative() ? pi(contextHalfUp) : ZERO);
				numericValue = AngleUnit.RADIANS.convert(floatingPoint, //
						angleUnit, context);
				break;
			case 80:
			case 81:
				// Both commands return the completed value, so an entry becomes a computed number.
				numericValue = this.simplify();
				break;
			case 82:
				numericValue = ZERO;
				break;
			case 87:
				numericValue = factorial(context);
				break;
			case 88: // square
				// Uses multiplyPrecise, so squaring an integer is exact.
				numericValue = multiplyPrecise(this, context);
				break;
			case 89:
				if (isPositive()) {
					numericValue = sqrt(context);
				} else {
					// Zero also takes the complex path, because isPositive is false for it.
					numericValue = toComplex().sqrt(context);
				}
				break;
			case 90:
				numericValue = new FloatingPoint(DecimalMath.exp(decimalValue, context));
				break;
			case 91: // power of ten
				// An integer exponent up to MAX_INT uses PRECISE_CONTEXT, so 10^3 is exactly 1000.
				// Other exponents use DEFAULT_CONTEXT.
				numericValue =
						DecimalMath.isInteger(decimalValue) && isAtMost(MAX_INT) ? //
								new FloatingPoint(DecimalMath.pow(BigDecimal.TEN, //
										decimalValue, ICalculator.PRECISE_CONTEXT))
								: new FloatingPoint(DecimalMath.pow(BigDecimal.TEN, //
										decimalValue, context));
				break;
			case 92:
				numericValue = reciprocal(context);
				break;
			case 93: // percent
				// Moves the point two places left, so 25 becomes 0.25.
				numericValue = new FloatingPoint(decimalValue.movePointLeft(2));
				break;
			case 94:
				// Here an entry is also negated as a value, giving a computed result. The
				// text-toggling form is in applyMiscellaneous.
				numericValue = negate2();
				break;
			default:
				throw new IllegalArgumentException("Illegal FloatingPoint Operation: " + command);
			}
		} catch (final MathException mathException) {
			// A MathException thrown by any case becomes an ErrorValue, so the caller gets a value
			// back, not an exception.
			numericValue = new ErrorValue(mathException);
		}

		return numericValue;
	}
}
