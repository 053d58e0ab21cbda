package com.valralor.calculator.constants;

import com.valralor.calculator.numbers.FloatingPoint;
import com.valralor.calculator.numbers.NumericValue;

import java.math.BigDecimal;

/**
 * The physical constants offered by the constants dialog and the equation parser, in SI units.
 * Values are the CODATA 2018 recommended values; constants that the 2019 SI defines exactly
 * (c, h, e, k, NA) and those derived only from them are exact or given to 20
 * significant digits. The declaration order is the order the constants dialog lists them.
 */
public enum PhysicalConstant {

	STANDARD_ATMOSPHERE("101325", "atm", "atm", "Standard atmosphere", "Pa"),
	BOHR_RADIUS("5.29177210903E-11", "a<sub>0</sub>", "a0", "Bohr radius", "m"),
	// b = hc / (k x), with x the root of x = 5(1 - e^-x)
	WIEN_WAVELENGTH_DISPLACEMENT("2.8977719551851726615E-3", "b", "b", "Wien wavelength displacement constant",
			"m K"),
	// b' = x k / h, with x the root of x = 3(1 - e^-x)
	WIEN_FREQUENCY_DISPLACEMENT("5.8789257576468249466E10", "b′", "b'", "Wien frequency displacement constant",
			"Hz K<sup>-1</sup>"),
	SPEED_OF_LIGHT("299792458", "c", "c", "Speed of light in vacuum", "m s<sup>-1</sup>"),
	ELECTRON_VOLT("1.602176634E-19", "eV", "eV", "Electron volt", "J"),
	HARTREE_ENERGY("4.3597447222071E-18", "E<sub>h</sub>", "Eh", "Hartree energy", "J"),
	ELEMENTARY_CHARGE("1.602176634E-19", "<i>e</i>", "\ud835\udc52", "Elementary charge", "C"),
	// F = N_A e, exact
	FARADAY_CONSTANT("96485.3321233100184", "F", "F", "Faraday constant", "C mol<sup>-1</sup>"),
	GRAVITATIONAL_CONSTANT("6.67430E-11", "G", "G", "Newtonian constant of gravitation",
			"m<sup>3</sup> kg<sup>-1</sup> s<sup>-2</sup>"),
	STANDARD_GRAVITY("9.80665", "g<sub>0</sub>", "g0", "Standard acceleration of gravity", "m s<sup>-2</sup>"),
	// G0 = 2e² / h
	CONDUCTANCE_QUANTUM("7.7480917298636506467E-5", "G<sub>0</sub>", "G0", "Conductance quantum", "S"),
	PLANCK_CONSTANT("6.62607015E-34", "h", "h", "Planck constant", "J s"),
	// ħ = h / 2π
	PLANCK_CONSTANT_REDUCED("1.0545718176461563913E-34", "ħ", "\u0127", "Reduced Planck constant", "J s"),
	BOLTZMANN_CONSTANT("1.380649E-23", "k", "k", "Boltzmann constant", "J K<sup>-1</sup>"),
	// K_J = 2e / h
	JOSEPHSON_CONSTANT("4.8359784841698363245E14", "K<sub>J</sub>", "KJ", "Josephson constant",
			"Hz V<sup>-1</sup>"),
	PLANCK_LENGTH("1.616255E-35", "l<sub>P</sub>", "lP", "Planck length", "m"),
	ALPHA_PARTICLE_MASS("6.6446573357E-27", "m<sub>α</sub>", "m\u03b1", "Alpha particle mass", "kg"),
	ELECTRON_MASS("9.1093837015E-31", "m<sub>e</sub>", "me", "Electron mass", "kg"),
	DEUTRON_MASS("3.3435837724E-27", "m<sub>d</sub>", "md", "Deuteron mass", "kg"),
	NEUTRON_MASS("1.67492749804E-27", "m<sub>n</sub>", "mn", "Neutron mass", "kg"),
	PLANCK_MASS("2.176434E-8", "m<sub>P</sub>", "mP", "Planck mass", "kg"),
	PROTON_MASS("1.67262192369E-27", "m<sub>p</sub>", "mp", "Proton mass", "kg"),
	TAU_MASS("3.16754E-27", "m<sub>τ</sub>", "m\u03c4", "Tau mass", "kg"),
	TRITON_MASS("5.0073567446E-27", "m<sub>t</sub>", "mt", "Triton mass", "kg"),
	MUON_MASS("1.883531627E-28", "m<sub>µ</sub>", "m\u00b5", "Muon mass", "kg"),
	AVOGADROS_NUMBER("6.02214076E23", "N<sub>A</sub>", "NA", "Avogadro constant", "mol<sup>-1</sup>"),
	// R = N_A k, exact
	MOLAR_GAS_CONSTANT("8.31446261815324", "R", "R", "Molar gas constant", "J mol<sup>-1</sup> K<sup>-1</sup>"),
	CLASSICAL_ELECTRON_RADIUS("2.8179403262E-15", "r<sub>e</sub>", "re", "Classical electron radius", "m"),
	// R_K = h / e²
	VON_KLITZING_CONSTANT("25812.80745930450666", "R<sub>K</sub>", "RK", "Von Klitzing constant", "Ω"),
	RYDBERG_CONSTANT("10973731.568160", "R<sub>∞</sub>", "R∞", "Rydberg constant", "m<sup>-1</sup>"),
	PLANCK_TEMPERATURE("1.416784E32", "T<sub>P</sub>", "TP", "Planck temperature", "K"),
	PLANCK_TIME("5.391247E-44", "t<sub>P</sub>", "tP", "Planck time", "s"),
	CHAR_IMPEDANCE_OF_VACUUM("376.730313668", "Z<sub>0</sub>", "Z0", "Characteristic impedance of vacuum", "Ω"),
	THOMSON_CROSS_SECTION("6.6524587321E-29", "σ<sub>e</sub>", "\u03c3e", "Thomson cross section",
			"m<sup>2</sup>"),
	// σ = 2π⁵k⁴ / (15h³c²)
	STEFAN_BOLTZMANN_CONSTANT("5.670374419184429454E-8", "σ", "\u03c3", "Stefan–Boltzmann constant",
			"W m<sup>-2</sup> K<sup>-4</sup>"),
	FINE_STRUCTURE_CONSTANT("7.2973525693E-3", "α", "\u03b1", "Fine-structure constant", ""),
	BOHR_MAGNETON("9.2740100783E-24", "µ<sub>B</sub>", "\u00b5B", "Bohr magneton", "J T<sup>-1</sup>"),
	NUCLEAR_MAGNETON("5.0507837461E-27", "µ<sub>N</sub>", "\u00b5N", "Nuclear magneton", "J T<sup>-1</sup>"),
	COMPTON_WAVELENGTH("2.42631023867E-12", "λ<sub>C</sub>", "\u03bbC", "Compton wavelength", "m"),
	MAGNETIC_CONSTANT("1.25663706212E-6", "µ<sub>0</sub>", "\u00b50", "Vacuum magnetic permeability",
			"N A<sup>-2</sup>"),
	// Φ0 = h / 2e
	MAGNETIC_FLUX_QUANTUM("2.0678338484619293231E-15", "Φ<sub>0</sub>", "\u03a60", "Magnetic flux quantum", "Wb"),
	// The parser spells ε with the look-alike letter Є (U+0404)
	ELECTRIC_CONSTANT("8.8541878128E-12", "ε<sub>0</sub>", "\u04040", "Vacuum electric permittivity",
			"F m<sup>-1</sup>"),
	ATOMIC_MASS_UNIT("1.66053906660E-27", "u", "u", "Atomic mass constant", "kg");

	/** Plain decimal text of the value, with '.' as the separator */
	private final String valueText;

	/** Symbol in HtmlSpanner markup */
	private final String label;

	/** English name */
	private final String description;

	/** SI unit in HtmlSpanner markup, empty when dimensionless */
	private final String unit;

	/** The engine value, a named constant that displays as the parser's symbol */
	private final FloatingPoint value;

	private PhysicalConstant(String valueText, String label, String symbol, String description, String unit) {
		this.valueText = valueText;
		this.label = label;
		this.description = description;
		this.unit = unit;
		this.value = new FloatingPoint(new BigDecimal(valueText), null, symbol);
	}

	/**
	 * Returns the constant as an engine value, kept exactly as listed.
	 */
	public NumericValue getValue() {
		return value;
	}

	/**
	 * Returns the value as plain decimal text with '.' as the separator.
	 */
	public String getValueText() {
		return valueText;
	}

	/**
	 * Returns the symbol in HtmlSpanner markup.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Returns the English name of the constant.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the SI unit in HtmlSpanner markup, empty when dimensionless.
	 */
	public String getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return description;
	}
}
