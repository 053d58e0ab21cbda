package com.valralor.calculator.numbers;

import util.BitMath;

import app.equation.parser.EquationParser;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.exceptions.InfiniteException;
import com.valralor.calculator.exceptions.MathException;
import com.valralor.calculator.exceptions.ParseException;
import com.valralor.calculator.exceptions.UndefinedException;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ProgrammerData;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import format.CacheKeyBuilder;

import symbols.SymbolSet;

/**
<p>An integer of a fixed IntegerSize, optionally keeping the string it was typed as.
<p>Call simplify() to get the value without its typed string.*/
public final class IntegerValue extends NumericValue {

	private static final long serialVersionUID = 5955718242945129332L;

	public static long wrapToSize(long value, IntegerSize integerSize) {
		// Ordinals 0 to 2 are narrowed by a cast that sign-extends back to long, so (byte) 200
		// gives -56. Ordinals 4 to 6 go through mask(), and any other ordinal keeps the full long.
		// Every constructor taking a long calls this, so stored values are always wrapped.
		switch (integerSize.ordinal()) {
			case 0:
				return (byte) value;
			case 1:
				return (short) value;
			case 2:
				return (int) value;

			case 4:
			case 5:
			case 6:
				return integerSize.mask(value);

			default:
				return value;
		}
	}

	/**
	 * Arithmetic runs on plain longs and relies on the constructor's wrapToSize, so overflow wraps
	 * silently. A MathException from power, divide or modulo becomes an ErrorValue, while an
	 * unknown command throws.
	 */
	public static NumericValue calculateBinary(CalculatorCommand command, IntegerValue x, IntegerValue y) {
		try {
			switch (command.ordinal()) {
				case 52: // power
					return x.power(y);
				case 54:
				case 55: // multiply
					return new IntegerValue(x.longValue * y.longValue, x.integerSize, null);
				case 56: // divide
					return x.divide(y);
				case 57: // add
					return new IntegerValue(x.longValue + y.longValue, x.integerSize, null);
				case 58: // subtract
					return new IntegerValue(x.longValue - y.longValue, x.integerSize, null);
				case 61: // modulo
					return x.modulo(y);

				case 63:
					return new IntegerValue(BitMath.rotateLeft(x.longValue, x.integerSize, y.longValue), x.integerSize, null);
				case 64:
					return new IntegerValue(BitMath.rotateRight(x.longValue, x.integerSize, y.longValue), x.integerSize, null);

				case 65: // bitwise and
					return new IntegerValue(x.longValue & y.longValue, x.integerSize, null);
				case 66: // bitwise xor
					return new IntegerValue(x.longValue ^ y.longValue, x.integerSize, null);
				case 67: // bitwise or
					return new IntegerValue(x.longValue | y.longValue, x.integerSize, null);
				default:
					throw new IllegalArgumentException("Illegal Integer Calculation: " + command);
			}
		} catch (MathException e) {
			return new ErrorValue(e); // Will put the error into the display.
		}
	}

	/**
	 * Non-decimal output shows the two's complement bits of the wrapped value and never a minus
	 * sign. In a 16-bit size, 255 is the bytes 00 FF; the zero byte is skipped, giving "FF".
	 */
	public static String toRadixString(long value, IntegerSize integerSize, Radix radix) {
		if (integerSize == IntegerSize.UNSIGNED_64_BIT) {
			// Treat the long as if it was an unsigned long so it does not print a minus sign
			BigInteger bigInt = integerSize.toUnsigned(BigInteger.valueOf(value));
			return bigInt.toString(radix.getBase()).toUpperCase(Locale.US);
		}
		if (radix == Radix.DECIMAL) {
			return Long.toString(wrapToSize(value, integerSize));
		}

		// The switch fills the buffer for 8, 16, 32 and 64 bits. ByteBuffer is big-endian by
		// default, so the most significant byte prints first.
		ByteBuffer bb = ByteBuffer.allocate(integerSize.getBits() / 8);
		value = wrapToSize(value, integerSize);
		switch (integerSize.getBits()) {
			case 8:
				bb.put((byte) value);
				break;
			case 16:
				bb.putShort((short) value);
				break;
			case 32:
				bb.putInt((int) value);
				break;
			case 64:
				bb.putLong(value);
				break;
		}

		byte[] longByteArray = bb.array();

		// Print the Byte Array
		if (radix == Radix.BINARY || radix == Radix.OCTAL) {
			StringBuilder printed = new StringBuilder();
			boolean hasStartedNumber = false;
			for (byte b : longByteArray) {
				// Leading zero bytes are skipped here, and zeros inside the first printed byte are
				// removed afterwards by the regex.
				if (hasStartedNumber || b != 0) {
					hasStartedNumber = true;
					// Convert byte to binary
					String binary = Integer.toBinaryString(b & 255);
					// Add padding to always have 8 characters
					StringBuilder buffPadding = new StringBuilder(binary);
					while (buffPadding.length() < 8)
						buffPadding.insert(0, "0");
					// Append byte string to print
					printed.append(buffPadding);
				}
			}
			if (!hasStartedNumber) { // Make sure there is at least one zero in the string
				printed.append("0");
			}

			if (radix == Radix.BINARY) {
				// The "(.+)" group keeps at least one character, so "0" survives.
				return printed.toString().replaceFirst("^(-?)0+(.+)", "$1$2");
			} else {
				// Octal example in an 8-bit size: 8 is "00001000", padded to "000001000", grouped
				// as 000 001 000 into "010", then stripped to "10". All eight bits set give "077",
				// then "77".
				while (printed.length() % 3 != 0) {
					printed.insert(0, "0");
				}
				// Split binary string into groups of 3 to give an octal
				int capacity = printed.length() / 3;
				StringBuilder printedOctal = new StringBuilder(capacity);
				for (int i = 0; i < printed.length(); i += 3) {
					String group3Bits = printed.substring(i, i + 3);
					int digit = Integer.parseInt(group3Bits, Radix.BINARY.getBase());
					printedOctal.append(digit);
				}

				return printedOctal.toString().replaceFirst("^(-?)0+(.+)", "$1$2");
			}
		} else if (radix == Radix.HEXADECIMAL) {
			StringBuilder printed = new StringBuilder();
			boolean hasStartedNumber = false;
			for (byte b : longByteArray) {
				if (hasStartedNumber || b != 0) { // Do not print leading zeros
					hasStartedNumber = true;

					int bInt = b & 0xFF;
					if (bInt < 16) {
						printed.append("0");
					}
					printed.append(Integer.toHexString(bInt));
				}
			}
			if (!hasStartedNumber) { // Make sure there is at least one zero in the string
				printed.append("0");
			}
			// Remove leading zeros
			String result = printed.toString().replaceFirst("^(-?)0+(.+)", "$1$2");
			return result.toUpperCase(Locale.US); // Capitalize all letters.
		} else {
			throw new IllegalArgumentException("Invalid Radix to print Byte Array");
		}
	}

	private final IntegerSize integerSize;

	/** The Long Value of this Number Object */
	private final long longValue;
	/** Stores the String Value used to Construct this Number Object. If null, then there is no String */
	private final String stringValue;

	// Cache
	private NumericValue completedCache = null;

	/**
	 * Filled lazily by toDisplayString and never cleared, which relies on the value fields being
	 * final.
	 */
	private final Map<String,String> toStringCaches = new HashMap<>(); // By Radix and mode

	/**
	 * A null radix builds a completed value with no typed string. Otherwise the string is
	 * regenerated from the wrapped value, not kept from the input.
	 */
	public IntegerValue(long value, IntegerSize integerSize, Radix radix) {
		super();
		this.integerSize = integerSize;
		value = wrapToSize(value, integerSize);
		longValue = value;
		stringValue = radix == null ? null : IntegerValue.toRadixString(longValue, integerSize, radix);
	}

	/**
	 * The empty typed entry: value 0 with string "", for which isEmpty() is true.
	 */
	public IntegerValue(IntegerSize integerSize) {
		super();
		this.integerSize = integerSize;
		longValue = 0;
		stringValue = "";
	}

	/**
	 * Parses a String to create a IntegerValue.
	 * This ensures that the String is correct for the Integer Size and Radix given.
	 * <p>
	 * <b>Leading zeros are removed</b>.
	 */
	public IntegerValue(String displayString, IntegerSize integerSize, Radix radix) {
		super();
		this.integerSize = integerSize;
		// Empty input gives the same state as the IntegerValue(IntegerSize) constructor.
		if (displayString.isEmpty()) {
			longValue = 0;
			stringValue = displayString;
			return;
		}
		/*
		 * In signed decimal, keep a lone minus sign or a negative zero as typed.
		 */
		if (integerSize.isSigned() && radix == Radix.DECIMAL && (displayString.equals("-0") || displayString.equals("-"))) {
			longValue = 0;
			stringValue = displayString;
			return;
		}

		// Remove leading zeros
		displayString = displayString.replaceFirst("^(-?)0+(.+)", "$1$2");

		// A lone "-" outside signed decimal, or a digit not valid in the radix, makes BigInteger
		// throw NumberFormatException rather than ParseException.
		BigInteger bigInt = new BigInteger(displayString, radix.getBase());
		long wrappedValue = wrapToSize(bigInt.longValue(), integerSize);
		String valueToString = toRadixString(wrappedValue, integerSize, radix);
		/*
		 * If toString of the Numeric Value is not .equals() to the Constructor String, then throw a Parse Exception.
		 */
		if (!displayString.equals(valueToString)) {
			throw new ParseException("Could not parse Integer: " + displayString + " for Size: " + integerSize.getSizeName() + " and Radix: "
					+ radix.getRadixName());
		}
		this.longValue = wrappedValue;
		this.stringValue = valueToString;
	}

	public final void checkCompatible(IntegerValue other) {
		if (integerSize != other.integerSize) {
			throw new IllegalStateException("This integer size: " + integerSize + " is not compatible with that integer size: "
					+ other.integerSize);
		}
	}

	/**
	 * Signed sizes use long division, which truncates toward zero: -7 / 2 gives -3. Long.MIN_VALUE
	 * / -1 does not throw and yields Long.MIN_VALUE before wrapping. 0/0 throws
	 * UndefinedException, and any other division by zero throws InfiniteException.
	 */
	public final IntegerValue divide(IntegerValue other) {
		if (integerSize == IntegerSize.UNSIGNED_64_BIT) {
			/* Do not divide the longs directly since this is UNSIGNED and the longValues are actually signed LONGS
			 * To Divide longs as if they represent an UNSIGNED LONG, use BigInteger
			 */
			BigInteger numerator = integerSize.toUnsigned(BigInteger.valueOf(longValue));
			BigInteger denominator = integerSize.toUnsigned(BigInteger.valueOf(other.longValue));
			if (denominator.signum() == 0) {
				if (numerator.signum() == 0) {
					throw new UndefinedException("IntegerValue: 0/0");
				} else {
					throw new InfiniteException("IntegerValue: Y/0");
				}
			}
			return new IntegerValue(numerator.divide(denominator).longValue(), integerSize, null);
		}

		if (other.longValue == 0L) {
			if (longValue == 0L) {
				throw new UndefinedException("IntegerValue: 0/0");
			} else {
				throw new InfiniteException("IntegerValue: Y/0");
			}
		}
		return new IntegerValue(longValue / other.longValue, integerSize, null);

	}

	@Override
	public final boolean accepts(CalculatorCommand command, CalcVariable variable) {
		if (command == CalculatorCommand.NEGATE) {
			return true;
		}

		// Other commands are only checked while the value is negative or typed with a leading minus
		if (integerSize.isSigned() && longValue < 0L || !isExact() && stringValue.startsWith("-")) {
			return CalculatorCommand.NEGATE.accepts(command, variable);
		}

		return false;
	}

	/**
	 * Flip Bit in the LongValue
	 * @param bitNumber Least Significant Bit goes Right to Left
	 */
	public final IntegerValue flipBit(int bitNumber) {
		// Java uses only the low 6 bits of the shift count, so bitNumber 64 flips bit 0. Bits
		// above the size are dropped by the constructor's wrap.
		return new IntegerValue(longValue ^ (1L << bitNumber), integerSize, null);
	}

	@Override
	public final NumericValue simplify() {
		// Built once, and a completed value is its own completion, so no copy is made.
		if (completedCache == null) {
			completedCache = isExact() ? this : new IntegerValue(longValue, integerSize, null);
		}
		return completedCache;
	}

	@Override
	public final NumericValue getCompleted() {
		return simplify();
	}

	public final IntegerSize getIntegerSize() {
		return integerSize;
	}

	@Override
	public final String getStringValue() {
		return stringValue;
	}

	@Override
	public final int getPriority() {
		return PRIORITY_INTEGER_VALUE;
	}

	@Override
	public final boolean isEntered() {
		if (isEmpty()) {
			return false;
		} else if (isExact()) {
			return true;
		}
		// A lone "-" has no digits yet.
		return !stringValue.equals("-");
	}

	@Override
	public final boolean isExact() {
		return stringValue == null;
	}

	@Override
	public final boolean isEmpty() {
		return "".equals(stringValue);
	}

	@Override
	public final boolean isMinusSign() {
		return "-".equals(stringValue);
	}

	@Override
	public final NumericValue applyMiscellaneous(CalculatorCommand command, ModeData modeData) {
		// modeData must be ProgrammerData; any other kind throws ClassCastException.
		Radix radix = ((ProgrammerData) modeData).radix;
		if (!command.isMiscellaneous()) {
			throw new IllegalArgumentException("Illegal Integer Miscellaneous Command: " + command);
		}

		// While typing a signed decimal zero, toggle the minus sign on the typed string
		if (radix == Radix.DECIMAL && integerSize.isSigned() && longValue == 0L && !isExact()) {
			if (isEmpty()) {
				return new IntegerValue("-", integerSize, radix);
			}
			if ("-".equals(stringValue)) {
				return new IntegerValue("", integerSize, radix);
			}
			if ("0".equals(stringValue)) {
				return new IntegerValue("-0", integerSize, radix);
			}
			if ("-0".equals(stringValue)) {
				return new IntegerValue("0", integerSize, radix);
			}
		}

		// Negating Long.MIN_VALUE gives itself. A typed value stays typed, with its string
		// regenerated in the current radix.
		return new IntegerValue(-longValue, integerSize, isExact() ? null : radix);
	}

	/**
	 * Signed sizes use %, whose result takes the dividend's sign: -7 % 2 gives -1. The
	 * UNSIGNED_64_BIT path uses BigInteger.mod, which is never negative. A zero divisor always
	 * throws UndefinedException.
	 */
	public final IntegerValue modulo(IntegerValue other) {
		if (integerSize == IntegerSize.UNSIGNED_64_BIT) {
			/* Do not divide the longs directly since this is UNSIGNED and the longValues are actually signed LONGS
			 * To Divide longs as if they represent an UNSIGNED LONG, use BigInteger
			 */
			BigInteger numerator = integerSize.toUnsigned(BigInteger.valueOf(longValue));
			BigInteger denominator = integerSize.toUnsigned(BigInteger.valueOf(other.longValue));
			if (denominator.signum() == 0) {
				throw new UndefinedException("IntegerValue: Y % 0");
			}

			return new IntegerValue(numerator.mod(denominator).longValue(), integerSize, null);
		}

		if (other.longValue == 0L) {
			throw new UndefinedException("IntegerValue: Y % 0");
		}
		return new IntegerValue(longValue % other.longValue, integerSize, null);
	}

	/**
	 * An empty entry stays empty in the new size. Anything else is rewrapped to the new size and
	 * loses its typed string.
	 */
	public final IntegerValue convertToSize(IntegerSize newSize) {
		if (integerSize == newSize)
			return this;

		if (isEmpty())
			return new IntegerValue(newSize);

		return new IntegerValue(longValue, newSize, null);
	}

	/**
	 * 0^0 throws, x^0 is 1, 0^y is 0, and a negative exponent in a signed size gives 0. Any other
	 * case comes from modPow modulo getMaxValue() + 1 and is then wrapped by the constructor.
	 */
	public final IntegerValue power(IntegerValue other) {
		long base = longValue;
		long exponent = other.longValue;

		long toReturn = 0L;
		if (exponent == 0L && base == 0L) {
			throw new UndefinedException("LongMath: 0^0");
		} else if (exponent == 0L) {
			return new IntegerValue(1L, integerSize, null);
		} else if (base == 0L) {
			return new IntegerValue(0L, integerSize, null);
		} else if (exponent < 0L && integerSize.isSigned()) { // If can be negative
			return new IntegerValue(0L, integerSize, null);
		} else {
			// BigInteger is the only way to represent an Unsigned Long
			BigInteger modulus = integerSize.getMaxValue().add(BigInteger.ONE);
			BigInteger baseBig = BigInteger.valueOf(base);
			BigInteger exponentBig = BigInteger.valueOf(exponent);
			if (integerSize == IntegerSize.UNSIGNED_64_BIT) {
				baseBig = integerSize.toUnsigned(baseBig);
				exponentBig = integerSize.toUnsigned(exponentBig);
			}
			toReturn = baseBig.modPow(exponentBig, modulus).longValue();
		}

		return new IntegerValue(toReturn, integerSize, null);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof IntegerValue) {
			IntegerValue integerValue2 = (IntegerValue) obj;
			// The typed string is ignored, so "-0" equals a completed 0. hashCode uses the same
			// two fields to stay consistent.
			return this.integerSize == integerValue2.integerSize && this.longValue == integerValue2.longValue;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (integerSize == null ? 0 : integerSize.hashCode());
		result = prime * result + (int) (longValue ^ (longValue >>> 32));
		return result;
	}

	@Override
	public final NumericValue combineReversed(CalculatorCommand command, ModeData modeData, NumericValue lhs) {
		/*
		 * If LHS is a Precedence over this Value
		 */
		if (lhs.getPriority() > getPriority()) {
			return lhs.combine(command, modeData, this);
		}
		// Equal priority means lhs is cast to IntegerValue. The sizes must match, or
		// checkCompatible throws IllegalStateException, which is not turned into an ErrorValue.
		IntegerValue lhsInteger = (IntegerValue) lhs;
		lhsInteger.checkCompatible(this);

		return calculateBinary(command, lhsInteger, this);
	}

	@Override
	public final NumericValue combine(CalculatorCommand command, ModeData modeData, NumericValue rhs) {
		/*
		 * If RHS is a Preceding Value
		 */
		if (rhs.getPriority() > getPriority()) {
			// Handing off keeps the operand order, with this value as the left-hand side.
			return rhs.combineReversed(command, modeData, this);
		}
		IntegerValue rhsInteger = (IntegerValue) rhs;
		checkCompatible(rhsInteger);

		return calculateBinary(command, this, rhsInteger);
	}

	@Override
	public final NumericValue applyUnary(CalculatorCommand command, ModeData modeData) {
		try {
			switch (command.ordinal()) {
				case 88: // square
					return new IntegerValue(longValue * longValue, integerSize, null);

				case 83:
				case 95: // complement
					return new IntegerValue(~longValue, integerSize, null);
				case 84:
				case 94: // negate
					return new IntegerValue(-longValue, integerSize, null);

				case 96: // shift left
					// Bits shifted past the size are dropped by the constructor's wrap.
					return new IntegerValue(longValue << 1, integerSize, null);
				case 97: // shift right
					// Signed sizes use an arithmetic shift that copies the sign bit, and unsigned
					// sizes use a logical shift that brings in zero.
					if (integerSize.isSigned()) { // If can be negative
						return new IntegerValue(longValue >> 1, integerSize, null);
					} else {
						return new IntegerValue(longValue >>> 1, integerSize, null);
					}
				case 98: // Shifts bits to the left, rotates the Most Significant Bit to the Least Significant Bit.
					// Bit getBits() - 1 is the top bit of the size. With 8 bits and low byte 0x81,
					// the top bit is set, the shift gives 0x102, or-ing 1 gives 0x103, and
					// wrapping to 8 bits leaves 0x03.
					long retainMSB = longValue & (1L << (integerSize.getBits() - 1)); // Retain the MSB
					long shifted = longValue << 1;
					long toReturn = (retainMSB != 0L) ? shifted | 1L : shifted;
					return new IntegerValue(toReturn, integerSize, null);
				case 99: // Shifts bits to the right, rotates the Least Significant Bit to the Most Significant Bit.
					boolean lastBit = ((longValue & 0x1L) != 0L);
					// The masked value is shifted, so that copies of the sign bit above getBits()
					// in a sign-extended negative cannot move down into the size.
					long longValue1_U = integerSize.mask(longValue);
					toReturn = longValue1_U >>> 1;
					if (lastBit)
						toReturn |= (1L << (integerSize.getBits() - 1));

					return new IntegerValue(toReturn, integerSize, null);

				case 85: // reverse byte order
					int destPos = 0;
					if (integerSize.getBits() / 8 > 1) { // Check if there are multiple bytes
						long reversedEndianness = 0L;
						// In a 16-bit size, 0x1234 becomes 0x3412. Only bytes within getBits() are
						// read, so the sign extension of a negative value is ignored. A
						// single-byte size returns the value unchanged.
						long toReverse = longValue;
						int bytes = integerSize.getBits() / 8;
						for (int i = 0; i < bytes; i++) {
							destPos = i * 8;
							// Move byte i to position (bytes - 1 - i)
							reversedEndianness |= ((toReverse & (0XFFL << destPos)) >>> destPos) << ((bytes - 1 - i) * 8);
						}
						return new IntegerValue(reversedEndianness, integerSize, null);
					} else {
						return new IntegerValue(longValue, integerSize, null);
					}
				case 86: // reverse word order
					destPos = 0;
					if (integerSize.getBits() / 16 > 1) { // Check if there are multiple words
						long reversedEndianness = 0L;
						// In a 32-bit size, 0x12345678 becomes 0x56781234. Sizes of 16 bits or
						// fewer return the value unchanged.
						long toReverse = longValue;
						int words = integerSize.getBits() / 16;
						for (int i = 0; i < words; i++) {
							destPos = i * 16;
							// Move word i to position (words - 1 - i)
							reversedEndianness |= ((toReverse & (0XFFFFL << destPos)) >>> destPos) << ((words - 1 - i) * 16);
						}
						return new IntegerValue(reversedEndianness, integerSize, null);
					} else {
						return new IntegerValue(longValue, integerSize, null);
					}
				default:
					throw new IllegalArgumentException("Illegal Integer Operation: " + command);
			}
		} catch (MathException e) {
			return new ErrorValue(e); // Will put the error into the display.
		}
	}

	/**
	 * Returning this keeps an empty entry empty. A typed value gets its string regenerated in the
	 * new radix.
	 */
	public final IntegerValue withRadix(Radix radix) {
		if (isExact() || isEmpty()) // Do not create a new IntegerValue because the string representation is always empty
			return this;

		return new IntegerValue(longValue, integerSize, radix);
	}

	public final String toBinaryString() {
		return IntegerValue.toRadixString(longValue, integerSize, Radix.BINARY);
	}

	@Override
	public final String toDisplayString(Calculator calc, ModeData modeData) {
		Radix radix = modeData.getRadix();

		// Signed decimal: a typed negative zero is shown as is, a lone minus sign shows a dimmed zero
		if (radix == Radix.DECIMAL && integerSize.isSigned()) {
			if ("-0".equals(stringValue)) {
				return stringValue;
			} else if ("-".equals(stringValue)) {
				return "-<dim>0</dim>";
			}
		}

		String key = CacheKeyBuilder.build(radix, calc.getModeName());
		String toStringValue = toStringCaches.get(key);
		if (toStringValue == null) {
			toStringValue = IntegerValue.toRadixString(longValue, integerSize, radix);
			if (calc.isPrecisionMode()) {
				toStringValue = SymbolSet.formatDigits(toStringValue, radix);
			}
			toStringCaches.put(key, toStringValue);
		}

		return toStringValue;
	}

	@Override
	public final List<EquationEntry> toEquationEntries(ModeData modeData) {
		Radix radix = modeData.getRadix();
		String stringToParse;

		// If the String is a special value:
		if (!isExact() && radix == Radix.DECIMAL && integerSize.isSigned() &&
				("-".equals(stringValue) || "-0".equals(stringValue))) {
			stringToParse = stringValue;
		} else {
			stringToParse = IntegerValue.toRadixString(longValue, integerSize, radix);
		}

		return EquationParser.parseCharacters(stringToParse, modeData);
	}

	@Override
	public final String toString() {
		// A completed value always prints in decimal, whatever the current radix.
		return isExact() ? toRadixString(longValue, integerSize, Radix.DECIMAL) : stringValue;
	}
}
