package com.valralor.calculator.conversions;

import com.valralor.calculator.exceptions.MathException;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.numbers.ErrorValue;
import com.valralor.calculator.numbers.FloatingPoint;
import com.valralor.calculator.numbers.NumericValue;

import app.math.DecimalMath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A unit of one {@link UnitCategory}, defined by its relation to the category's base unit:
 * base = (value + offset) × numerator / denominator, or, for an inverse unit,
 * base = numerator / (denominator × value). The offset serves temperatures and the inverse form
 * serves fuel consumption; all other units are a plain factor.
 */
public enum UnitConversion {

	// Distance, base metre
	MILLIMETRE(UnitCategory.DISTANCE, "mm", "0.001"),
	CENTIMETRE(UnitCategory.DISTANCE, "cm", "0.01"),
	METRE(UnitCategory.DISTANCE, "m", "1"),
	KILOMETRE(UnitCategory.DISTANCE, "km", "1000"),
	INCH(UnitCategory.DISTANCE, "in", "0.0254"),
	FOOT(UnitCategory.DISTANCE, "ft", "0.3048"),
	YARD(UnitCategory.DISTANCE, "yd", "0.9144"),
	MILE(UnitCategory.DISTANCE, "mi", "1609.344"),
	NAUTICAL_MILE(UnitCategory.DISTANCE, "nmi", "1852"),

	// Area, base square metre
	SQUARE_MILLIMETRE(UnitCategory.AREA, "mm²", "0.000001"),
	SQUARE_CENTIMETRE(UnitCategory.AREA, "cm²", "0.0001"),
	SQUARE_METRE(UnitCategory.AREA, "m²", "1"),
	HECTARE(UnitCategory.AREA, "ha", "10000"),
	SQUARE_KILOMETRE(UnitCategory.AREA, "km²", "1000000"),
	SQUARE_INCH(UnitCategory.AREA, "in²", "0.00064516"),
	SQUARE_FOOT(UnitCategory.AREA, "ft²", "0.09290304"),
	SQUARE_YARD(UnitCategory.AREA, "yd²", "0.83612736"),
	ACRE(UnitCategory.AREA, "ac", "4046.8564224"),
	SQUARE_MILE(UnitCategory.AREA, "mi²", "2589988.110336"),

	// Volume, base cubic metre (US customary and UK imperial measures marked)
	MILLILITRE(UnitCategory.VOLUME, "mL", "0.000001"),
	LITRE(UnitCategory.VOLUME, "L", "0.001"),
	CUBIC_METRE(UnitCategory.VOLUME, "m³", "1"),
	CUBIC_INCH(UnitCategory.VOLUME, "in³", "0.000016387064"),
	CUBIC_FOOT(UnitCategory.VOLUME, "ft³", "0.028316846592"),
	TEASPOON_US(UnitCategory.VOLUME, "tsp (US)", "0.00000492892159375"),
	TABLESPOON_US(UnitCategory.VOLUME, "tbsp (US)", "0.00001478676478125"),
	FLUID_OUNCE_US(UnitCategory.VOLUME, "fl oz (US)", "0.0000295735295625"),
	CUP_US(UnitCategory.VOLUME, "cup (US)", "0.0002365882365"),
	PINT_US(UnitCategory.VOLUME, "pt (US)", "0.000473176473"),
	QUART_US(UnitCategory.VOLUME, "qt (US)", "0.000946352946"),
	GALLON_US(UnitCategory.VOLUME, "gal (US)", "0.003785411784"),
	FLUID_OUNCE_UK(UnitCategory.VOLUME, "fl oz (UK)", "0.0000284130625"),
	PINT_UK(UnitCategory.VOLUME, "pt (UK)", "0.00056826125"),
	GALLON_UK(UnitCategory.VOLUME, "gal (UK)", "0.00454609"),

	// Mass, base kilogram (avoirdupois ounce and pound)
	MILLIGRAM(UnitCategory.MASS, "mg", "0.000001"),
	GRAM(UnitCategory.MASS, "g", "0.001"),
	KILOGRAM(UnitCategory.MASS, "kg", "1"),
	TONNE(UnitCategory.MASS, "t", "1000"),
	OUNCE(UnitCategory.MASS, "oz", "0.028349523125"),
	POUND(UnitCategory.MASS, "lb", "0.45359237"),
	STONE(UnitCategory.MASS, "st", "6.35029318"),
	SHORT_TON(UnitCategory.MASS, "ton (US)", "907.18474"),
	LONG_TON(UnitCategory.MASS, "ton (UK)", "1016.0469088"),

	// Density, base kilogram per cubic metre
	KILOGRAM_PER_CUBIC_METRE(UnitCategory.DENSITY, "kg/m³", "1"),
	GRAM_PER_LITRE(UnitCategory.DENSITY, "g/L", "1"),
	KILOGRAM_PER_LITRE(UnitCategory.DENSITY, "kg/L", "1000"),
	GRAM_PER_CUBIC_CENTIMETRE(UnitCategory.DENSITY, "g/cm³", "1000"),
	POUND_PER_CUBIC_FOOT(UnitCategory.DENSITY, "lb/ft³", "0.45359237", "0.028316846592"),
	POUND_PER_CUBIC_INCH(UnitCategory.DENSITY, "lb/in³", "0.45359237", "0.000016387064"),
	POUND_PER_GALLON_US(UnitCategory.DENSITY, "lb/gal (US)", "0.45359237", "0.003785411784"),

	// Velocity, base metre per second
	METRE_PER_SECOND(UnitCategory.VELOCITY, "m/s", "1"),
	KILOMETRE_PER_HOUR(UnitCategory.VELOCITY, "km/h", "1000", "3600"),
	MILE_PER_HOUR(UnitCategory.VELOCITY, "mph", "1609.344", "3600"),
	FOOT_PER_SECOND(UnitCategory.VELOCITY, "ft/s", "0.3048"),
	KNOT(UnitCategory.VELOCITY, "kn", "1852", "3600"),

	// Time, base second (the year is the Julian year of 365.25 days)
	NANOSECOND(UnitCategory.TIME, "ns", "0.000000001"),
	MICROSECOND(UnitCategory.TIME, "µs", "0.000001"),
	MILLISECOND(UnitCategory.TIME, "ms", "0.001"),
	SECOND(UnitCategory.TIME, "s", "1"),
	MINUTE(UnitCategory.TIME, "min", "60"),
	HOUR(UnitCategory.TIME, "h", "3600"),
	DAY(UnitCategory.TIME, "d", "86400"),
	WEEK(UnitCategory.TIME, "wk", "604800"),
	YEAR(UnitCategory.TIME, "yr", "31557600"),

	// Angle, base degree (a radian is 180/π degrees)
	DEGREE(UnitCategory.ANGLE, "°", "1"),
	RADIAN(UnitCategory.ANGLE, "rad", new BigDecimal("180"), piDigits(), BigDecimal.ZERO, false),
	GRAD(UnitCategory.ANGLE, "grad", "0.9"),
	TURN(UnitCategory.ANGLE, "turn", "360"),
	ARCMINUTE(UnitCategory.ANGLE, "arcmin", "1", "60"),
	ARCSECOND(UnitCategory.ANGLE, "arcsec", "1", "3600"),

	// Frequency, base hertz
	HERTZ(UnitCategory.FREQUENCY, "Hz", "1"),
	KILOHERTZ(UnitCategory.FREQUENCY, "kHz", "1000"),
	MEGAHERTZ(UnitCategory.FREQUENCY, "MHz", "1000000"),
	GIGAHERTZ(UnitCategory.FREQUENCY, "GHz", "1000000000"),
	REVOLUTION_PER_MINUTE(UnitCategory.FREQUENCY, "rpm", "1", "60"),

	// Force, base newton (kilogram-force and pound-force at standard gravity)
	NEWTON(UnitCategory.FORCE, "N", "1"),
	KILONEWTON(UnitCategory.FORCE, "kN", "1000"),
	DYNE(UnitCategory.FORCE, "dyn", "0.00001"),
	KILOGRAM_FORCE(UnitCategory.FORCE, "kgf", "9.80665"),
	POUND_FORCE(UnitCategory.FORCE, "lbf", "4.4482216152605"),
	POUNDAL(UnitCategory.FORCE, "pdl", "0.138254954376"),

	// Torque, base newton metre
	NEWTON_METRE(UnitCategory.TORQUE, "N·m", "1"),
	DYNE_CENTIMETRE(UnitCategory.TORQUE, "dyn·cm", "0.0000001"),
	KILOGRAM_FORCE_METRE(UnitCategory.TORQUE, "kgf·m", "9.80665"),
	POUND_FORCE_FOOT(UnitCategory.TORQUE, "lbf·ft", "1.3558179483314004"),
	POUND_FORCE_INCH(UnitCategory.TORQUE, "lbf·in", "0.112984829027616700"),

	// Pressure, base pascal (mmHg and inHg are the conventional values)
	PASCAL(UnitCategory.PRESSURE, "Pa", "1"),
	HECTOPASCAL(UnitCategory.PRESSURE, "hPa", "100"),
	KILOPASCAL(UnitCategory.PRESSURE, "kPa", "1000"),
	MEGAPASCAL(UnitCategory.PRESSURE, "MPa", "1000000"),
	MILLIBAR(UnitCategory.PRESSURE, "mbar", "100"),
	BAR(UnitCategory.PRESSURE, "bar", "100000"),
	ATMOSPHERE(UnitCategory.PRESSURE, "atm", "101325"),
	TORR(UnitCategory.PRESSURE, "Torr", "101325", "760"),
	MILLIMETRE_OF_MERCURY(UnitCategory.PRESSURE, "mmHg", "133.322387415"),
	INCH_OF_MERCURY(UnitCategory.PRESSURE, "inHg", "3386.388640341"),
	POUND_PER_SQUARE_INCH(UnitCategory.PRESSURE, "psi", "4.4482216152605", "0.00064516"),

	// Energy, base joule (thermochemical calorie, International Table BTU)
	JOULE(UnitCategory.ENERGY, "J", "1"),
	KILOJOULE(UnitCategory.ENERGY, "kJ", "1000"),
	CALORIE(UnitCategory.ENERGY, "cal", "4.184"),
	KILOCALORIE(UnitCategory.ENERGY, "kcal", "4184"),
	WATT_HOUR(UnitCategory.ENERGY, "Wh", "3600"),
	KILOWATT_HOUR(UnitCategory.ENERGY, "kWh", "3600000"),
	ELECTRON_VOLT(UnitCategory.ENERGY, "eV", "1.602176634E-19"),
	BRITISH_THERMAL_UNIT(UnitCategory.ENERGY, "BTU", "1055.05585262"),
	FOOT_POUND_FORCE(UnitCategory.ENERGY, "ft·lbf", "1.3558179483314004"),
	ERG(UnitCategory.ENERGY, "erg", "0.0000001"),

	// Power, base watt (mechanical and metric horsepower)
	WATT(UnitCategory.POWER, "W", "1"),
	KILOWATT(UnitCategory.POWER, "kW", "1000"),
	MEGAWATT(UnitCategory.POWER, "MW", "1000000"),
	HORSEPOWER(UnitCategory.POWER, "hp", "745.69987158227022"),
	METRIC_HORSEPOWER(UnitCategory.POWER, "PS", "735.49875"),
	BTU_PER_HOUR(UnitCategory.POWER, "BTU/h", "1055.05585262", "3600"),

	// Fuel consumption, base kilometre per litre; L/100 km is its inverse (100 / km per litre)
	LITRE_PER_100_KILOMETRES(UnitCategory.CONSUMPTION, "L/100 km", new BigDecimal("100"), BigDecimal.ONE,
			BigDecimal.ZERO, true),
	KILOMETRE_PER_LITRE(UnitCategory.CONSUMPTION, "km/L", "1"),
	MILE_PER_GALLON_US(UnitCategory.CONSUMPTION, "mpg (US)", "1.609344", "3.785411784"),
	MILE_PER_GALLON_UK(UnitCategory.CONSUMPTION, "mpg (UK)", "1.609344", "4.54609"),

	// Temperature, base kelvin: K = (value + offset) × factor
	CELSIUS(UnitCategory.TEMPERATURE, "°C", BigDecimal.ONE, BigDecimal.ONE, new BigDecimal("273.15"), false),
	FAHRENHEIT(UnitCategory.TEMPERATURE, "°F", new BigDecimal("5"), new BigDecimal("9"), new BigDecimal("459.67"),
			false),
	KELVIN(UnitCategory.TEMPERATURE, "K", "1"),
	RANKINE(UnitCategory.TEMPERATURE, "°R", "5", "9"),

	// Data sizes, base bit; kB, MB... are SI powers of 1000, KiB, MiB... binary powers of 1024
	BIT(UnitCategory.DATA_SIZES, "bit", "1"),
	BYTE(UnitCategory.DATA_SIZES, "B", "8"),
	KILOBYTE(UnitCategory.DATA_SIZES, "kB", "8000"),
	MEGABYTE(UnitCategory.DATA_SIZES, "MB", "8000000"),
	GIGABYTE(UnitCategory.DATA_SIZES, "GB", "8000000000"),
	TERABYTE(UnitCategory.DATA_SIZES, "TB", "8000000000000"),
	KIBIBYTE(UnitCategory.DATA_SIZES, "KiB", "8192"),
	MEBIBYTE(UnitCategory.DATA_SIZES, "MiB", "8388608"),
	GIBIBYTE(UnitCategory.DATA_SIZES, "GiB", "8589934592"),
	TEBIBYTE(UnitCategory.DATA_SIZES, "TiB", "8796093022208"),

	// Android screen sizes, base dp. One dp is one pixel at mdpi (160 dpi); a bucket with density
	// factor d (ldpi 0.75, mdpi 1, hdpi 1.5, xhdpi 2, xxhdpi 3, xxxhdpi 4) has d pixels per dp, so
	// one of its pixels is 1/d dp.
	PIXEL_LDPI(UnitCategory.ANDROID_DPI, "px (ldpi)", "4", "3"),
	PIXEL_MDPI(UnitCategory.ANDROID_DPI, "px (mdpi)", "1"),
	PIXEL_HDPI(UnitCategory.ANDROID_DPI, "px (hdpi)", "2", "3"),
	PIXEL_XHDPI(UnitCategory.ANDROID_DPI, "px (xhdpi)", "1", "2"),
	PIXEL_XXHDPI(UnitCategory.ANDROID_DPI, "px (xxhdpi)", "1", "3"),
	PIXEL_XXXHDPI(UnitCategory.ANDROID_DPI, "px (xxxhdpi)", "1", "4"),
	DENSITY_INDEPENDENT_PIXEL(UnitCategory.ANDROID_DPI, "dp", "1");

	/** Every unit, in declaration order (grouped by category) */
	public static final List<UnitConversion> ALL_UNITS = Collections.unmodifiableList(Arrays.asList(values()));

	/** Precision of the single rounded division in a conversion */
	private static final MathContext CONTEXT = ICalculator.MATH_CONTEXT;

	private final UnitCategory category;
	private final String symbol;

	/** The base value is (value + offset) × numerator / denominator, or its inverse form */
	private final BigDecimal numerator, denominator, offset;
	private final boolean inverse;

	/** A unit that is an exact decimal multiple of the base unit */
	private UnitConversion(UnitCategory category, String symbol, String factor) {
		this(category, symbol, new BigDecimal(factor), BigDecimal.ONE, BigDecimal.ZERO, false);
	}

	/** A unit that is an exact ratio of the base unit */
	private UnitConversion(UnitCategory category, String symbol, String numerator, String denominator) {
		this(category, symbol, new BigDecimal(numerator), new BigDecimal(denominator), BigDecimal.ZERO, false);
	}

	private UnitConversion(UnitCategory category, String symbol, BigDecimal numerator, BigDecimal denominator,
			BigDecimal offset, boolean inverse) {
		this.category = category;
		this.symbol = symbol;
		this.numerator = numerator;
		this.denominator = denominator;
		this.offset = offset;
		this.inverse = inverse;
	}

	/** π to 40 digits, enough for a 20-digit result */
	private static BigDecimal piDigits() {
		return DecimalMath.PI.round(new MathContext(40));
	}

	public UnitCategory getCategory() {
		return category;
	}

	/**
	 * Returns the short plain symbol shown in the app, e.g. "km" or "°C".
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * Converts a value from this unit to another unit of the same category. The relation is kept
	 * as an exact fraction and divided once, so the result is rounded only at the end.
	 *
	 * @param value the value in this unit
	 * @param to    the target unit
	 * @return the converted value, or an error value when the conversion is undefined or infinite
	 */
	public NumericValue convert(FloatingPoint value, UnitConversion to) {
		try {
			// The value in the base unit, as baseNumerator / baseDenominator
			BigDecimal shifted = value.getDecimal().add(offset);
			BigDecimal baseNumerator, baseDenominator;
			if (inverse) {
				baseNumerator = numerator;
				baseDenominator = denominator.multiply(shifted);
			} else {
				baseNumerator = shifted.multiply(numerator);
				baseDenominator = denominator;
			}

			// The base value in the target unit, before its offset is removed
			BigDecimal resultNumerator, resultDenominator;
			if (to.inverse) {
				resultNumerator = to.numerator.multiply(baseDenominator);
				resultDenominator = to.denominator.multiply(baseNumerator);
			} else {
				resultNumerator = baseNumerator.multiply(to.denominator);
				resultDenominator = baseDenominator.multiply(to.numerator);
			}
			resultNumerator = resultNumerator.subtract(to.offset.multiply(resultDenominator));

			// The engine divides, so x/0 (e.g. 0 L/100 km in mpg) gives its usual error
			return exact(resultNumerator).divide2(exact(resultDenominator), CONTEXT);
		} catch (MathException e) {
			return new ErrorValue(e);
		}
	}

	/** Wraps an intermediate without the near-integer rounding of computed values */
	private static FloatingPoint exact(BigDecimal decimal) {
		return new FloatingPoint(decimal, null, null);
	}
}
