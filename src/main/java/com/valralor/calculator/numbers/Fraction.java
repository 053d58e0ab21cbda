/*
 * Holds an exact rational number as a BigInteger numerator and denominator with a COMMON or MIXED
 * display choice. In-range values are reduced so the sign sits on the numerator; values past
 * MAX_COMPONENT are kept as given with an overflow key. A value may also carry a FractionString of
 * text still being typed. Such a value is not exact, and normalize, simplify and
 * applyMiscellaneous turn it into a finished fraction. Arithmetic goes through calculate: it works
 * on the components when both operands are Fractions, and otherwise computes in FloatingPoint and
 * converts the result back with the continued-fraction constructor.
 */
package com.valralor.calculator.numbers;

import text.TextFormatter;

import app.math.DecimalMath;

import app.equation.parser.EquationParser;

import numeric.ComplexConvertible;
import numeric.DisplayProvider;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.FractionDisplay;
import com.valralor.calculator.core.FractionString;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.exceptions.InfiniteException;
import com.valralor.calculator.exceptions.MathException;
import com.valralor.calculator.exceptions.OverflowException;
import com.valralor.calculator.exceptions.ParseException;
import com.valralor.calculator.exceptions.UndefinedException;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ScientificData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

/** Native fraction support */
public final class Fraction extends FloatValue implements ComplexConvertible, DisplayProvider {
	private static final long serialVersionUID = 720863711846825326L;
	private final BigInteger numerator, denominator;
	private final String errorValue;
	private final FractionDisplay display;
	private final FractionString fractionString;
	/**
	 * Filled lazily by toMarkupString and kept for the object's life, which holds because every
	 * field it reads is final.
	 */
	private String toStringCache = null;
	/**
	 * Filled once by simplify and returned on every later call.
	 */
	private NumericValue completedCache = null;
	
	/**
	 * Error operands are checked first, left before right. Two Fractions go through an exact
	 * switch on the command ordinal. A constructor failure there (an OverflowException past
	 * MAX_COMPONENT, or a zero denominator) is printed and leaves output null. The floating-point
	 * path below then runs, as it also does for any ordinal the switch does not handle.
	 */
	public static NumericValue calculate(ModeData modeData, CalculatorCommand command, FloatValue a, FloatValue b) {
		if(a.isError()) {
			return new ErrorValue(a.getErrorKey());
		} else if(b.isError()) {
			return new ErrorValue(b.getErrorKey());
		}
		if(a instanceof Fraction && b instanceof Fraction) {					// Exact calculation on numerators and denominators.
			Fraction output = null, a2 = (Fraction) a, b2 = (Fraction) b;
			try {
				switch(command.ordinal()) {
					case 57:
					case 58: {
						// Cross-multiplies over the product of denominators: 1/2 and 1/3 give n =
						// 1*3 + 1*2 = 5 over d = 6. Ordinal 58 recomputes n as 1*3 - 1*2 = 1,
						// giving 1/6, and the constructor reduces the result.
						BigInteger d = a2.denominator.multiply(b2.denominator);
						BigInteger n = a2.numerator.multiply(b2.denominator).add(b2.numerator.multiply(a2.denominator));
						if(command.ordinal() == 58) {
							n = a2.numerator.multiply(b2.denominator).subtract(b2.numerator.multiply(a2.denominator));
						}
						output = new Fraction(n, d, FractionDisplay.fromValues(a2, b2));
					} break;
					case 54: 
					case 55: {
						// Ordinals 54 and 55 both multiply straight across: 2/3 and 3/4 give 6/12,
						// which reduces to 1/2.
						output = new Fraction(
								a2.numerator.multiply(b2.numerator), 
								a2.denominator.multiply(b2.denominator), 
								FractionDisplay.fromValues(a2, b2));
					} break;
					case 56: {
						// Multiplies by the flipped right operand. A right numerator of zero makes
						// the denominator zero, so the constructor throws and the float path
						// handles it.
						output = new Fraction(a2.numerator.multiply(b2.denominator),
								a2.denominator.multiply(b2.numerator),
								FractionDisplay.fromValues(a2, b2));
					} break;
					default: {
					} break;
				}
			} catch (Exception e) {
				System.out.println("Could not do native fraction calculation. Reason: " + e.getMessage());
			}
			if(output != null) {
				return output;
			}
		}															// Fall back to a floating-point calculation.
		// The cast requires ScientificData here and throws ClassCastException otherwise; its
		// angleUnit is read only for ANGLE.
		ScientificData modeData2 = (ScientificData) modeData;
		FractionDisplay display2 = FractionDisplay.fromValues(a, b);
		FloatingPoint c = a.toFloatingPoint(), d = b.toFloatingPoint();
		if(command == CalculatorCommand.ANGLE) {
			return new Complex(modeData2.angleUnit, c, d, display2, ICalculator.MATH_CONTEXT);
		} else try {
			// A MathException from the float combine becomes an ErrorValue carrying that
			// exception's key.
			return wrapResult(c.combine(command, modeData, d), display2);	  
		} catch (MathException e) {
			return new ErrorValue(e);
		}
	}
	
	/**
	 * Turns a float result back into a Fraction, or a Complex that carries the display. Any
	 * exception is dropped and the unwrapped result returned, for example the OverflowException
	 * from a decimal whose convergents pass MAX_COMPONENT.
	 */
	public static NumericValue wrapResult(NumericValue result, FractionDisplay display) {
		try {
			if(result instanceof FloatingPoint) {
				return new Fraction((FloatingPoint) result, display);
			} else if(result instanceof Complex) {
				return new Complex((Complex) result, display);
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Folds a whole part into the numerator: whole 1, numer 2, denom 3 with the negative flag
	 * gives -(2 + 1*3)/3 = -5/3. Empty numer and denom stand for 0 and 1. User input drops the
	 * text so the result is exact; otherwise the text is kept for further editing. Overflow is
	 * allowed here and yields an error key rather than an exception.
	 */
	public static Fraction parseFraction(String string, boolean userInput) {
		FractionString fs = new FractionString(string);
		FractionDisplay display = (fs.whole == null) ? FractionDisplay.COMMON : FractionDisplay.MIXED;
		BigInteger sign = fs.isNegative ? 
				BigInteger.ONE.negate() : BigInteger.ONE;
		try {
			BigInteger whole = new BigInteger(fs.hasWholeDigits() ? fs.whole : "0");
			BigInteger numer = new BigInteger(fs.numer.length() > 0 ? fs.numer : "0");
			BigInteger denom = new BigInteger(fs.denom.length() > 0 ? fs.denom : "1");
			BigInteger numerNum = (!whole.equals(
					BigInteger.ZERO))?
					numer.add(whole.multiply(denom)) : numer;
			return new Fraction(sign.multiply(numerNum), denom, (userInput) ? null : fs, display, true);
		} catch (NumberFormatException e) {
			throw new ParseException("Could not parse Fraction from string: " + string, e);
		}
	}
	
	/**
	 * exceedsLimit is true when either component's absolute value is larger than this, so a
	 * component of 10^12 fails.
	 */
	public static final BigInteger MAX_COMPONENT = BigInteger.valueOf(999999999999L);
	public static boolean exceedsLimit(BigInteger a, BigInteger b) {
		return a.abs().compareTo(Fraction.MAX_COMPONENT) > 0 
				|| b.abs().compareTo(Fraction.MAX_COMPONENT) > 0;
	}
	
	public Fraction(FloatingPoint decimal) {
		this(decimal, FractionDisplay.COMMON);
	}
	
	@Override public final int getPriority() {
		return PRIORITY_FRACTION;
	}
	@Override public final FractionDisplay getFractionDisplay() {
		return display;
	}
	@Override public final String getErrorKey() {
		return errorValue;
	}
	@Override public final String getStringValue() {
		return (fractionString == null) ? null : this.fractionString.string;
	}
	@Override public final Complex toComplex() {
		return new Complex(this.toFloatingPoint(), FloatingPoint.ZERO, display);
	}
	@Override public final FloatingPoint toFloatingPoint() {
		return new FloatingPoint(this.numerator).divide2(
				new FloatingPoint(this.denominator), ICalculator.MATH_CONTEXT);
	}
	@Override public final boolean isNumeric() {
		return true;
	}
	/**
	 * Exact means no typed text is attached, so a value still being edited is never exact, even
	 * when its components are known.
	 */
	@Override public final boolean isExact() {
		return this.fractionString == null;
	}
	/**
	 * Text that already has a numerator, a denominator and, if a whole part was started, its
	 * digits is returned as is. Otherwise the missing pieces are filled with 0 and 1 and the
	 * string is parsed again, keeping its text.
	 */
	@Override public final NumericValue normalize() {
		FloatValue output = this;
		if(!this.isExact()) {
			FractionString fs = this.fractionString;
			if(fs.numer.length() > 0 && fs.denom.length() > 0
					&& (fs.whole == null || fs.hasWholeDigits())) {
				return this;	// Already conforms to standard.
			}
			// Rebuild a complete fraction string and parse it:
			return Fraction.parseFraction(
					(fs.isNegative ? "-" : "") + 
					((fs.whole != null) ? TextFormatter.concat(fs.hasWholeDigits()
							? fs.whole : "0", "/") : "") + 
					(fs.numer.length() > 0 ? fs.numer : "0") + 
					"/" + 
					(fs.denom.length() > 0 ? fs.denom : "1"),
					false);
		}
		return output;
	}
	/**
	 * Ordinals 59 to 62 and 100 are refused, 94 is accepted only while the value is negative, and
	 * 93 always. Everything else follows FRACTION_BAR's rule.
	 */
	@Override public final boolean accepts(CalculatorCommand command, CalcVariable vary) {
		switch(command.ordinal()) {
			case 59:
			case 60:
			case 61:
			case 62:
			case 100: { 
				return false; 
			}
			case 94: {
				return numerator.signum() < 0;
			}
			case 93: {
				return true;
			}
			default: {
				return CalculatorCommand.FRACTION_BAR.accepts(command, vary);
			}
		}
	}
	/**
	 * An overflowed fraction returns its key as an ErrorValue. Ordinals 68, 92, 88 and 94 are
	 * computed exactly. An exception there, or any other ordinal, falls through to the
	 * FloatingPoint version of the command, wrapped back into a Fraction when possible.
	 */
	@Override public final NumericValue applyUnary(CalculatorCommand command, ModeData modeData) {
		if(isError()) {
			return new ErrorValue(errorValue);
		} else try {
			switch(command.ordinal()) {
				case 68: return abs();
				case 92: {
					// Flips the fraction and moves the sign to the new numerator, so -2/3 gives
					// -3/2. For zero the new denominator is zero, so the constructor throws and
					// the float path runs.
					BigInteger sign = (this.numerator.signum() < 0) 
							? BigInteger.ONE.negate() : BigInteger.ONE;
					return new Fraction(sign.multiply(this.denominator), 
							this.numerator.abs(), this.display);
				}
				case 88: {
					return new Fraction(
							this.numerator.multiply(this.numerator), 
							this.denominator.multiply(this.denominator), 
							FractionDisplay.fromValues(this, this));
				}
				case 94: {
					return new Fraction(this.numerator.negate(), this.denominator, display);
				} 
			}
		} catch (Exception e) {
			System.out.println("Could not do native fraction calculation. Reason: " + e.getMessage());
		}
		try {
			return wrapResult(toFloatingPoint().applyUnary(command, modeData), display);	  
		} catch (MathException e) {
			return new ErrorValue(e);
		}
	}
	public final Fraction abs() {
		return new Fraction(numerator.abs(), denominator, this.display);
	}
	@Override public final NumericValue combine(CalculatorCommand command, ModeData modeData, NumericValue rightContainer) {
		// A value with a priority above 2 handles the mixed operation, so an ErrorValue (priority 5)
		// decides the result. Priorities 2 and below must be FloatValues for the cast to hold.
		if(rightContainer.getPriority() > PRIORITY_FRACTION) {
			return rightContainer.combineReversed(command, modeData, this);
		} else {
			return calculate(modeData, command, this, (FloatValue) rightContainer);
		}
	}
	/**
	 * Mirrors combine with this value on the right, and passes the operands to calculate in their
	 * original order so order-dependent commands keep it.
	 */
	@Override public final NumericValue combineReversed(CalculatorCommand command, ModeData modeData, NumericValue leftContainer) {
		if(leftContainer.getPriority() > PRIORITY_FRACTION) {
			return leftContainer.combine(command, modeData, this);
		} else {
			return calculate(modeData, command, (FloatValue) leftContainer, this);
		}
	}
	@Override public final NumericValue applyMiscellaneous(CalculatorCommand command, ModeData modeData) {
		switch(command.ordinal()) {
			case 94: {
				if(isExact()) {
					return new Fraction(numerator.negate(), denominator, this.display);
				} else {
					FractionString fs = this.fractionString;
					// Toggles a leading minus in the typed text and reparses it, so the value
					// stays editable text rather than becoming exact.
					String intermediate = (fs.isNegative ? fs.string.substring(1) 
							: ("-" + fs.string));
					return parseFraction(intermediate, false);
				}
			}
			case 102: {
				if(this.isExact()) {
					// An exact value switches to MIXED only when it is COMMON and improper. Any
					// other exact value, such as 1/2 or one already MIXED, is returned as a
					// FloatingPoint.
					FractionDisplay display = getMixedDisplay();
					if(display == null) {
						return this.toFloatingPoint();
					} else {
						return new Fraction(this, display);
					}
				} else if(fractionString.denom.length() > 0) {
					FractionString fs = this.fractionString;
					// A mixed entry whose whole, numerator and denominator all have digits is
					// parsed as user input, which drops its text and makes it exact. Otherwise "/"
					// is appended to the text and it stays editable.
					boolean isClosed = (fs.whole != null)
							&& fs.numer.length() > 0
							&& fs.denom.length() > 0
							&& (fs.whole == null || fs.hasWholeDigits());
					return (isClosed) ? // should we close off the Fraction?
						parseFraction(this.getStringValue(), true)
							: parseFraction(this.getStringValue() + "/", false);
				} else {
					// Denominator is empty, no edit necessary. 
					return this;
				}
			}
			case 101: return new Complex(FloatingPoint.ZERO, this.toFloatingPoint(), this.display);
			case 103: {
				try {
					// Any failure to build a DegreeMinuteSecond returns the simplified fraction
					// instead of an error.
					return new DegreeMinuteSecond(this.toFloatingPoint());
				} catch (Exception e) {
					return this.simplify();
				}
			}
			default: { // Invalid.
				throw new IllegalArgumentException("Illegal Fraction Miscellaneous Command: " + command);
			}
		}
	}
	/**
	 * Computed once and cached. A copy drops any typed text, and a denominator of 1 turns the
	 * result into a FloatingPoint, so 4/1 simplifies to 4.
	 */
	@Override public final NumericValue simplify() {
		if(this.completedCache == null) {
			FloatValue output = this;
			Fraction defaultCandidate = this;
			if(isExact() || isError()) {
				defaultCandidate = this;
			} else {
				defaultCandidate = new Fraction(this, this.display);
			}
			output = defaultCandidate;
			if(defaultCandidate.isExact()) {
				if(defaultCandidate.denominator.compareTo(BigInteger.ONE) == 0) {
					output = this.toFloatingPoint();
				}
			}
			this.completedCache = output;
		}
		return this.completedCache;
	}
	@Override public final String format(Calculator calculator, ModeData modeData) {
		return toMarkupString();
	}
	public final String toMarkupString() {
		if(toStringCache == null) {
			if(isExact()) {
				// Mixed form uses the truncated whole part and the absolute remainder, so -7/2
				// shows whole -3 with 1 over 2.
				boolean isMixed = display == FractionDisplay.MIXED && isImproper();
				toStringCache = 
						(isMixed ? (this.getWholePart() + "<hw> </hw>") : "")
						+ "<sup>" + (isMixed ? this.numerator.remainder(this.denominator).abs() : this.numerator) + "</sup>"
						+ "/<sf>" + this.denominator + "</sf>";
			} else {
				// Text still being typed is shown part by part, with dimmed placeholders 0 and 1
				// for empty parts. The minus goes before the whole part if there is one, otherwise
				// inside the numerator.
				FractionString fs = this.fractionString;
				StringBuilder sb = new StringBuilder();
				boolean hasWholeForm = fs.whole != null;
				if(hasWholeForm) {
					sb.append(fs.isNegative ? "-" : "");
					sb.append(fs.hasWholeDigits() ? fs.whole :  "<dim>0</dim>");
					sb.append("<hw> </hw>");
				}
				sb.append("<sup>");
				sb.append(!hasWholeForm 
						? ((fs.isNegative) ? "-" : "")
						: "");
				sb.append((fs.numer.length() > 0) ? fs.numer : "<dim>0</dim>");
				sb.append("</sup>").append("/<sf>");
				sb.append((fs.denom.length() > 0) ? fs.denom : "<dim>1</dim>");
				sb.append("</sf>");
				toStringCache = sb.toString();
			}
		}
		return toStringCache;
	}
	/**
	 * Same layout as toMarkupString without tags or caching; typed text is returned exactly as
	 * entered.
	 */
	public final String toPlainString() {
		if(isExact()) {
			boolean isMixed = display == FractionDisplay.MIXED && isImproper();
			return (isMixed ? (this.getWholePart() + " ") : "")
					+ ((isMixed ? this.numerator.remainder(this.denominator).abs() : this.numerator) + "/" + this.denominator);
		} else {
			return getStringValue();
		}
	}
	@Override public final String toDisplayString(Calculator calculator, ModeData modeData) {
		if(isError()) {
			return errorValue;
		} else {
			return toMarkupString();
		}
	}
	@Override public final String toString() {
		return toPlainString();
	}
	
	/**
	 * Non-null only when a COMMON fraction is improper; applyMiscellaneous uses this to decide
	 * whether it can switch to MIXED.
	 */
	public final FractionDisplay getMixedDisplay() {
		return (display == FractionDisplay.COMMON)
				&& isImproper()
				? FractionDisplay.MIXED : null;
	}
	public final BigInteger getWholePart() {
		if(this.denominator.signum() == 0) {
			return BigInteger.ZERO;
		} else {
			// BigInteger.divide truncates toward zero, so -7/2 gives -3 rather than -4.
			return this.numerator.divide(this.denominator);
		}
	}
	/**
	 * An integer stored over 1 is never improper. 7/2 is improper; 2/7 and -1/2 are not.
	 */
	public final boolean isImproper() {
		return this.denominator.compareTo(BigInteger.ONE) != 0
				&& this.numerator.abs().compareTo(this.denominator) > 0;
	}
	/**
	 * True for typed text or a denominator other than 1. Since 6/3 is reduced to 2/1, it counts as
	 * an integer.
	 */
	public final boolean isNonInteger() {
		return !isExact() || this.denominator.compareTo(BigInteger.ONE) != 0;
	}
	
	/**
	 * Two Fractions compare by stored components, which in-range values keep reduced, so 2/4 and
	 * 1/2 built by the constructor are equal. Other types go through the FloatingPoint comparison.
	 */
	@Override public final boolean equals(Object other) {
		if(other instanceof Fraction) {
			Fraction containerB = (Fraction) other;
			return this.numerator.equals(containerB.numerator)
					&& this.denominator.equals(containerB.denominator);
		} else {
			return super.equals(other);
		}
	}
	@Override public final List<EquationEntry> toEquationEntries(ModeData modeData) {
		return EquationParser.parseCharacters(toPlainString(), modeData);
	}
	
	/**
	 * A zero whole part or a denominator of 1 forces COMMON. So 1/2 and 4/1 stay COMMON, while 7/2
	 * keeps the requested display.
	 */
	public final FractionDisplay normalizeDisplay(FractionDisplay display) {
		boolean hasWholePart = getWholePart().signum() != 0,
				hasDenominatorGreaterThanOne = this.denominator.compareTo(BigInteger.ONE) != 0;
		if(!hasWholePart || !hasDenominatorGreaterThanOne) {
			return FractionDisplay.COMMON;
		} else {
			return display;
		}
	}
	/**
	 * Copies the components without the typed text, so the copy is exact, and reapplies the
	 * display rule.
	 */
	public Fraction(Fraction parent, FractionDisplay display) {
		this.fractionString = null;
		this.numerator = parent.numerator;
		this.denominator = parent.denominator;
		this.errorValue = parent.errorValue;
		this.display = normalizeDisplay(display);
	}
	public Fraction(FloatingPoint decimal, FractionDisplay display) {
		this.fractionString = null;
		// An integer is stored over 1, with COMMON display.
		if(decimal.isInteger()) {
			this.display = FractionDisplay.COMMON;
			this.numerator = decimal.toBigInteger();
			this.denominator = BigInteger.ONE;
			this.errorValue = null;
			if(exceedsLimit(numerator, denominator)) {
				throw new OverflowException(TextFormatter.concat("Fraction Max Size: ", String.valueOf(decimal), "/1"));
			}
			return;
		}
		BigInteger decimalSign = BigInteger.valueOf(decimal.isNegative() ? -1 : 1);
		BigDecimal decimalValue = decimal.getDecimal().abs();
		MathContext mathContext = new MathContext(50, RoundingMode.HALF_UP);
		// A convergent counts as the value once it differs from it by less than 10^-42, which is
		// inside the 50-digit working precision.
		BigDecimal decimalRoundingThreshold = BigDecimal.ONE.movePointLeft(42);
		// previous1 and c hold the last two convergent denominators; starting them at 0 and 1
		// makes the first pass's denominator equal the first partial quotient.
		BigInteger previous1 = BigInteger.ZERO, c = BigInteger.ONE,
				outputNumerator, outputDenominator;
		BigDecimal workingDecimal = decimalValue;
		int loopGoal = 100;
		
		// Continued-fraction expansion of the decimal value:
		for (int i = 0; i <= loopGoal; ++i) {
			BigDecimal integerPart = DecimalMath.roundToScale(
					workingDecimal, 0, RoundingMode.DOWN);
			// Replaces the working value with the reciprocal of its fractional part; the integer
			// part of that reciprocal is the next partial quotient.
			workingDecimal = 
					BigDecimal.ONE.divide(
							workingDecimal.subtract(
									integerPart, mathContext), mathContext);

			// Next denominator from the recurrence q = a*c + previous1. For 0.75 the passes give
			// 1, then about 3*1 + 1 = 4.
			outputDenominator = c.multiply(workingDecimal.toBigInteger())
					.add(previous1); 

			// The numerator is the value times that denominator, rounded half up. For 0.75: 0.75*4
			// + 0.5 truncates to 3, so the second pass stops at 3/4.
			outputNumerator = decimalValue
					.multiply(new BigDecimal(outputDenominator), mathContext)
					.add(DecimalMath.HALF, mathContext).toBigInteger();

			// Throws as soon as a convergent passes MAX_COMPONENT, so values that need larger
			// terms cannot be stored.
			if(exceedsLimit(outputNumerator, outputDenominator)) {
				throw new OverflowException("Fraction Max Size: " + 
						outputNumerator + "/" + outputDenominator);
			}

			// An integer working value means the expansion ended exactly. Returning here also
			// keeps the next pass from dividing by a zero fractional part.
			if(DecimalMath.isInteger(workingDecimal) || 
					decimalValue.subtract(
							new BigDecimal(outputNumerator).divide(
									new BigDecimal(outputDenominator), mathContext), mathContext)
							.abs().compareTo(decimalRoundingThreshold) < 0) {
				this.numerator = outputNumerator.multiply(decimalSign);
				this.denominator = outputDenominator;
				this.errorValue = null;
				this.display = normalizeDisplay(display);
				return; // Break out of the iteration.
			}

			previous1 = c;
			c = outputDenominator;
		}

		// Reached after 101 passes with no convergent close enough.
		throw new OverflowException("BigMath: Max Iterations");
	}
	public Fraction(BigInteger numerator, BigInteger denominator, 
			FractionDisplay display) {
		this(numerator, denominator, null, display, false);
	}
	/**
	 * Rejects a zero denominator: 0/0 is undefined, anything else over zero is infinite. In-range
	 * values are reduced by their gcd with the sign on the numerator, so 6/-4 has gcd 2 and
	 * becomes -3/2. Out-of-range values are stored as given, then either carry "error_overflow" or
	 * throw, depending on allowOverflow.
	 */
	public Fraction(BigInteger numerator, BigInteger denominator, 
			FractionString fractionString, FractionDisplay display, boolean allowOverflow) {
		if(denominator.signum() == 0) {
			if(numerator.signum() == 0) {
				throw new UndefinedException("Fraction Undefined: " + numerator + "/" + denominator);
			} else {
				throw new InfiniteException("Fraction Infinite: " + numerator + "/" + denominator);
			}
		}
		boolean isOverflow = Fraction.exceedsLimit(numerator, denominator);
		if(!isOverflow) {
			BigInteger gcd, outputNumerator, outputDenominator, 
					finalSign = (numerator.signum() == denominator.signum()) 
							? BigInteger.ONE : BigInteger.ONE.negate();
			outputNumerator = numerator.abs();
			outputDenominator = denominator.abs();
			// Euclid's algorithm for greatest common divisor:
			for(BigInteger a = outputNumerator, b = outputDenominator; ; ) {
				BigInteger temporary = a.mod(b);
				a = b;
				b = temporary;
				if(b.signum() == 0) {
					gcd = a;
					break;
				}
			}
			if(gcd.compareTo(BigInteger.ONE) == 0) {
				this.numerator = finalSign.multiply(outputNumerator);
				this.denominator = outputDenominator;
			} else {
				outputNumerator = outputNumerator.divide(gcd);
				outputDenominator = outputDenominator.divide(gcd);
				this.numerator = finalSign.multiply(outputNumerator);
				this.denominator = outputDenominator;
			}
		} else {
			this.numerator = numerator;
			this.denominator = denominator;
		}
		// Set after the components because normalizeDisplay reads them.
		this.display = normalizeDisplay(display);
		this.fractionString = fractionString;
		if(!isOverflow) {
			this.errorValue = null;
		} else if(allowOverflow) {
			this.errorValue = "error_overflow";
		} else {
			throw new OverflowException("Fraction Max Size: " + numerator + "/" + denominator);
		}
	}
}
