/*
 * Turns an equation string into a list of EquationEntry objects for a scientific or programmer
 * calculator mode. parse first cleans the text: it trims it, collapses whitespace runs, joins a
 * whole number and a following fraction with slashes, strips thousands separators and turns the
 * local decimal separator into '.'. It then repeatedly matches tokenPattern at the front of the
 * remaining text, passes each match to parseToken and removes it. parseToken appends entries
 * chosen by the token text, the previous entry, the text after the token and the runtime type of
 * modeData. parseCharacters expands fraction and hex tokens one character at a time.
 */
package app.equation.parser;

import com.valralor.calculator.constants.PhysicalConstant;
import com.valralor.calculator.core.AngleUnit;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.equations.entries.CommandEntry;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.equations.entries.MissingEntry;
import com.valralor.calculator.equations.entries.NumericEntry;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ProgrammerData;
import com.valralor.calculator.modedata.ScientificData;
import com.valralor.calculator.numbers.Complex;
import com.valralor.calculator.numbers.ErrorValue;
import com.valralor.calculator.numbers.FloatingPoint;
import symbols.SymbolSet;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members and keeps no state between calls, so every call works on its own lists;
 * the only outside values read are the SymbolSet separators.
 */
public final class EquationParser {
    /**
     * Alternatives are tried left to right and the first that fits wins, not the longest, so
     * longer spellings sit before their prefixes: sine before sin, modulo before mod, Δ% before %,
     * and 1/ before single digits. The fraction branch comes first, and its lookahead rejects a
     * denominator followed by a digit, '.' or E. So '3/4.5' falls through to the single digit 3,
     * then '/' and so on. CASE_INSENSITIVE lets 'SIN' or 'e' match, and [A-F] also takes a–f;
     * meanings that depend on case are chosen later by switching on the original text.
     */
    public final static Pattern tokenPattern = Pattern.compile(
        "(?<space> )?" +                                 // preceding space
        "(?<command>(?<whole>\\d+/)?(?<numer>\\d+)/(?<denom>\\d+)(?![.E\\d])|" +// mixed fraction pattern (and simple fraction pattern)
        "(?<arc>a|arc)?(?<trig>sine|sin|cosine|cos|tangent|tan)(?<drgh>[drgh])?|" + // (a|arc) + sine|sin|cosine|cos|tangent|tan + (d|r|g|h)
        "(∠|argument|arg)(?<drg>[drg])?|" +              // (∠|argument|arg) + (d|r|g)
        "npr|ncr|" +                                     // functions
        "modulo|mod|\u0394%|%|" +                        // modulo and percentages
        "absolute|abs|ceiling|ceil|floor|" +             // rounding
        "ln|logₑ|log₁₀|log|" +                           // logarithms
        "conjugate|conj|real|re|imaginary|im|" +         // complex functions
        "1/|" +                                          // reciprocal
        "&|and|xor|or|lsh|rsh|<<|>>|" +                  // bitwise functions
        "flip-word|flip-byte|~|not|ones|twos|" +         // bitwise functions
        "(?<size>S08|S16|S32|S64|U08|U16|U32|U64) :|" +  // modes
        "F08\\(|F16\\(|" +                               // flip prefixes
        "atm|a0|a₀|b'|eV|Eh|Eₕ|\u04040|\u0404₀|g0|g₀|G0|G₀|KJ|lP|" +   // Physical constants
        "m\u03b1|me|mₑ|md|mn|mₙ|mP|mₚ|m\u03c4|mt|mₜ|m\u00b5|NA|rₑ|RK|R∞|" +
        "TP|Z0|Z₀|\u03c3e|\u03c3ₑ|\u00b5B|\u00b50|\u00b5₀|\u00b5N|\u03a60|\u03a6₀|\u03bbC|" + // Physical constants
        "\u03b1|\ud835\udc52|G|h|\u0127|k|R|u|\u03c3|" +  // Physical constants
        "\\d|\\||\\(|\\)|\\^|\\.|\\+|\\*|\\?|" +         // single characters
        "n?√|×|x|\u22c5|/|\u00F7|-|\u2212|²|!|i|π|\u00b0|'|\"|" + // single characters
        "[A-F]|=(.*))", Pattern.CASE_INSENSITIVE);
    
    // ==========================================================================================
    // Token Parser.
    
    public static void parseToken(Matcher matcher, ArrayList<EquationEntry> entries, String postTokenString, ModeData modeData) {
        // Convenience variables for the matched command string.
        String precedingSpace = matcher.group("space");
        // Holds the token without its optional leading space, which the space group captures
        // separately and only the programmer '^' rule reads.
        String command = matcher.group("command");
        
        // Locale.US keeps case mapping independent of the default locale, where for example
        // Turkish rules would change how 'I' and 'i' map.
        String commandUp = command.toUpperCase(Locale.US);
        String commandLow = command.toLowerCase(Locale.US);
        
        // Last parsed entry, used to tell subtraction from negation.
        EquationEntry latestEntry = entries.isEmpty() ? null : entries.get(entries.size()-1);
        
        // ---- PATTERN MATCHING ----
        
        // Match single digit numbers.
        if (command.matches("\\d")) {
            // The \d alternative takes one digit at a time, so "42" arrives as two tokens and
            // becomes NUM_4 then NUM_2.
            entries.add(new CommandEntry(CalculatorCommand.valueOf("NUM_"+command), null));
            return;
        }
        
        // Match specific characters.
        // = is used as a delimiter to terminate parsing.
        if (command.startsWith("=") || command.equals(" ")) {
            // The '=' branch of the pattern consumes everything after it, so this return also ends
            // the parse loop with nothing left over.
            return;
        }
        
        // Match question mark.
        if (command.equals("?")) {
            // A '?' is kept as a placeholder entry that carries an error value, so a missing
            // operand appears in the list instead of stopping the parse.
            entries.add(new MissingEntry(new ErrorValue("error_missing_operand")));
            return;
        }
        
        // Match specific multi-character commands.
        switch (commandLow) {
            case "modulo":
            case "mod"      : entries.add(new CommandEntry(CalculatorCommand.MODULO, null)); return;
            case "("        : entries.add(new CommandEntry(CalculatorCommand.PARENTH_OPEN, null)); return;
            case ")"        : entries.add(new CommandEntry(CalculatorCommand.PARENTH_CLOSE, null)); return;
            case "*":
            case "x":
            case "×"        : entries.add(new CommandEntry(CalculatorCommand.MULTIPLY, null)); return;
            case "+"        : entries.add(new CommandEntry(CalculatorCommand.ADD, null)); return;
            case "-":
                // A '-' is subtraction only when the previous entry reports isTerminator();
                // otherwise it is negation. For example, "-2" at the start has no previous entry,
                // so it gives NEGATE then NUM_2.
                if (latestEntry != null && latestEntry.isTerminator())
                    entries.add(new CommandEntry(CalculatorCommand.SUBTRACT, null));
                else
                    entries.add(new CommandEntry(CalculatorCommand.NEGATE, null));
                return;
            case "/":
            case "\u00F7"   : entries.add(new CommandEntry(CalculatorCommand.DIVIDE, null)); return;
            case "²"        : entries.add(new CommandEntry(CalculatorCommand.SQUARE, null)); return;
            // Unlike '-', the Unicode minus sign gives SUBTRACT whatever the previous entry is.
            case "\u2212"   : entries.add(new CommandEntry(CalculatorCommand.SUBTRACT, null)); return;
            // The dot operator gives IMPLICIT_MULTIPLY, not MULTIPLY, so it is a separate command
            // from '*', 'x' and '×'.
            case "\u22c5"   : entries.add(new CommandEntry(CalculatorCommand.IMPLICIT_MULTIPLY, null)); return;
        }
        
        // Match entries that vary based on the current data mode.
        if (modeData instanceof ScientificData) {
            ScientificData scientificData = (ScientificData) modeData;
            
            // Fraction pattern.
            if (matcher.group("denom") != null) {
                // A cleaned mixed fraction such as "1/2/3" expands to NUM_1, FRACTION_BAR, NUM_2,
                // FRACTION_BAR, NUM_3, because parseCharacters maps '/' to FRACTION_BAR in
                // scientific mode.
                entries.addAll(parseCharacters(command, modeData));
                return;
            }
            
            // Trigonometric functions which can take an angle of arbitrary angle units.
            // This is calculated differently from the remaining functions.
            // sine + (d|r|g) h
            if (matcher.group("trig") != null) {
                // The pattern may match "sine", "cosine" or "tangent", and may match them in any
                // case, so lowercasing and keeping the first three letters reduces each to sin,
                // cos or tan.
                String function = matcher.group("trig").toLowerCase(Locale.US).substring(0, 3); // sin cos tan
                String drgh = matcher.group("drgh");
                String arc = matcher.group("arc");
                // An 'h' suffix can switch hyperbolic on for this call, but it cannot switch off a
                // hyperbolic mode that is already set.
                boolean hyperbolic = (drgh != null && drgh.matches("[hH]")) || scientificData.hyperbolic;
                AngleUnit angleUnit;
                // A d, r or g suffix overrides the angle unit for this function only; without one,
                // the mode's current unit is used.
                if (drgh != null && drgh.matches("[drgDRG]"))
                    angleUnit = switch (drgh.toLowerCase(Locale.US)) {
                        case "d" -> AngleUnit.DEGREES;
                        case "r" -> AngleUnit.RADIANS;
                        case "g" -> AngleUnit.GRADS;
                        default -> null;
                    };
                else angleUnit = scientificData.angleUnit;
                
                // A new ScientificData is built for each entry, so suffix overrides travel with
                // this entry and the caller's modeData is left as it was.
                ScientificData newData = new ScientificData(angleUnit, hyperbolic);
                
                switch (function) {
                    // The arc group picks the inverse function. For example, "asinh" matches arc
                    // "a", trig "sin" and suffix "h", giving ARCSIN with hyperbolic set.
                    case "sin" : entries.add(new CommandEntry(arc == null ? CalculatorCommand.SIN : CalculatorCommand.ARCSIN, newData)); return;
                    case "cos" : entries.add(new CommandEntry(arc == null ? CalculatorCommand.COS : CalculatorCommand.ARCCOS, newData)); return;
                    case "tan" : entries.add(new CommandEntry(arc == null ? CalculatorCommand.TAN : CalculatorCommand.ARCTAN, newData)); return;
                }
            }
            
            // Angle functions.
            // (∠|argument|arg) + (d|r|g)
            if (commandLow.matches("^(arg|∠).*")) {
                String drg = matcher.group("drg");
                AngleUnit angleUnit;
                if (drg != null && drg.matches("[drgDRG]"))
                    angleUnit = switch (drg.toLowerCase(Locale.US)) {
                        case "d" -> AngleUnit.DEGREES;
                        case "r" -> AngleUnit.RADIANS;
                        case "g" -> AngleUnit.GRADS;
                        default -> null;
                    };
                else angleUnit = scientificData.angleUnit;
                
                // Only the angle unit can be overridden here; the hyperbolic flag is copied from
                // the mode unchanged.
                ScientificData newData = new ScientificData(angleUnit, scientificData.hyperbolic);
                
                // For example, "argd" gives ARGUMENT carrying DEGREES, and "∠" gives ANGLE
                // carrying the mode's own unit.
                entries.add(new CommandEntry(commandLow.startsWith("arg") ? CalculatorCommand.ARGUMENT : CalculatorCommand.ANGLE, newData));
                
                return;
            }
            
            // Percentage change.
            if (command.equals("\u0394%")) {
                entries.add(new CommandEntry(CalculatorCommand.PERCENT_CHANGE, null));
                return;
            }
            
            // Match specific multi-character commands.
            switch (commandLow) {
                case "%"    : entries.add(new CommandEntry(CalculatorCommand.PERCENT, null)); return;
                case "!"    : entries.add(new CommandEntry(CalculatorCommand.FACTORIAL, null)); return;
                // By this point, any local decimal separator has already been turned into '.' by
                // parse.
                case "."    : entries.add(new CommandEntry(CalculatorCommand.DECIMAL_POINT, null)); return;
                case "√"    : entries.add(new CommandEntry(CalculatorCommand.SQUARE_ROOT, null)); return;
                // "n√" gives ROOT, and a bare "√" gives SQUARE_ROOT.
                case "n√"   : entries.add(new CommandEntry(CalculatorCommand.ROOT, null)); return;
                case "1/"   : entries.add(new CommandEntry(CalculatorCommand.RECIPROCAL, null)); return;
                
                case "∠"    : entries.add(new CommandEntry(CalculatorCommand.ANGLE, null)); return;
                case "\u00b0" : entries.add(new CommandEntry(CalculatorCommand.DEGREES_MARK, null)); return;
                case "^"    : entries.add(new CommandEntry(CalculatorCommand.POWER, null)); return;
                case "\""   : entries.add(new CommandEntry(CalculatorCommand.SECONDS_MARK, null)); return;
                case "'"    : entries.add(new CommandEntry(CalculatorCommand.MINUTES_MARK, null)); return;
                
                case "i"    : entries.add(new NumericEntry(Complex.IMAGINARY_UNIT, null)); return;
                case "π"    : entries.add(new NumericEntry(FloatingPoint.PI, null)); return;
                // "e" or "E" becomes EXPONENT only when there is a previous entry, that entry
                // reports isInfix(), and the text after it starts with an optional '-' and a
                // digit. Otherwise it becomes Euler's number. For example, "e" at the start, or
                // followed by "+", is always the constant.
                case "e"    : entries.add(entries.isEmpty() || !entries.get(entries.size()-1).isInfix() || !postTokenString.matches("^-?\\d.*") ? new NumericEntry(FloatingPoint.E, null) : new CommandEntry(CalculatorCommand.EXPONENT, null)); return;
            }
            
            // Match specific multi-character commands which are case-insensitive.
            switch (commandLow) {
                case "conjugate"    :
                case "conj"         : entries.add(new CommandEntry(CalculatorCommand.CONJUGATE, null)); return;
                
                case "imaginary"    :
                case "im"           : entries.add(new CommandEntry(CalculatorCommand.IMAGINARY_PART, null)); return;
                
                case "ln"           :
                case "logₑ"         : entries.add(new CommandEntry(CalculatorCommand.LN, null)); return;
                case "log"          :
                case "log₁₀"        : entries.add(new CommandEntry(CalculatorCommand.LOG10, null)); return;
                
                case "npr"          : entries.add(new CommandEntry(CalculatorCommand.PERMUTATIONS, null)); return;
                case "ncr"          : entries.add(new CommandEntry(CalculatorCommand.COMBINATIONS, null)); return;
                
                case "abs"          :
                case "absolute"     : entries.add(new CommandEntry(CalculatorCommand.ABSOLUTE, null)); return;
                
                case "ceil"         :
                case "ceiling"      : entries.add(new CommandEntry(CalculatorCommand.CEILING, null)); return;
                case "floor"        : entries.add(new CommandEntry(CalculatorCommand.FLOOR, null)); return;
                
                // "re" is the real part only when followed by a parenthesis, else the electron radius.
                case "re"           : if (postTokenString.startsWith("(")) {
                                          entries.add(new CommandEntry(CalculatorCommand.REAL_PART, null));
                                          return;
                                      }
                                      break;
                case "real"         : entries.add(new CommandEntry(CalculatorCommand.REAL_PART, null)); return;
            }
            
            // Match physical constants
            switch (command) {
                // Each constant becomes a NumericEntry holding its value, with no mode data
                // attached.
                case "atm":
                    entries.add(new NumericEntry(PhysicalConstant.STANDARD_ATMOSPHERE.getValue(), null));
                    return;
                case "a0":
                case "a₀":
                    entries.add(new NumericEntry(PhysicalConstant.BOHR_RADIUS.getValue(), null));
                    return;
                case "b":
                    entries.add(new NumericEntry(PhysicalConstant.WIEN_WAVELENGTH_DISPLACEMENT.getValue(), null));
                    return;
                case "b'":
                    entries.add(new NumericEntry(PhysicalConstant.WIEN_FREQUENCY_DISPLACEMENT.getValue(), null));
                    return;
                case "c":
                    entries.add(new NumericEntry(PhysicalConstant.SPEED_OF_LIGHT.getValue(), null));
                    return;
                case "eV":
                    entries.add(new NumericEntry(PhysicalConstant.ELECTRON_VOLT.getValue(), null));
                    return;
                case "Eh":
                case "Eₕ":
                    entries.add(new NumericEntry(PhysicalConstant.HARTREE_ENERGY.getValue(), null));
                    return;
                // This escape is a surrogate pair: one code point made of two Java chars. It is a
                // different token from the plain letter e handled above.
                case "\ud835\udc52":
                    entries.add(new NumericEntry(PhysicalConstant.ELEMENTARY_CHARGE.getValue(), null));
                    return;
                case "F":
                    entries.add(new NumericEntry(PhysicalConstant.FARADAY_CONSTANT.getValue(), null));
                    return;
                case "G":
                entries.add(new NumericEntry(PhysicalConstant.GRAVITATIONAL_CONSTANT.getValue(), null)); return;
                case "g0":
                case "g₀":
                    entries.add(new NumericEntry(PhysicalConstant.STANDARD_GRAVITY.getValue(), null));
                    return;
                
                case "G0":
                case "G₀":
                    entries.add(new NumericEntry(PhysicalConstant.CONDUCTANCE_QUANTUM.getValue(), null));
                    return;
                case "h":
                    entries.add(new NumericEntry(PhysicalConstant.PLANCK_CONSTANT.getValue(), null));
                    return;
                case "\u0127":
                    entries.add(new NumericEntry(PhysicalConstant.PLANCK_CONSTANT_REDUCED.getValue(), null));
                    return;
                case "k":
                    entries.add(new NumericEntry(PhysicalConstant.BOLTZMANN_CONSTANT.getValue(), null));
                    return;
                case "KJ":
                    entries.add(new NumericEntry(PhysicalConstant.JOSEPHSON_CONSTANT.getValue(), null));
                    return;
                case "lP":
                    entries.add(new NumericEntry(PhysicalConstant.PLANCK_LENGTH.getValue(), null));
                    return;
                case "m\u03b1":
                    entries.add(new NumericEntry(PhysicalConstant.ALPHA_PARTICLE_MASS.getValue(), null));
                    return;
                case "me":
                case "mₑ":
                    entries.add(new NumericEntry(PhysicalConstant.ELECTRON_MASS.getValue(), null));
                    return;
                case "md":
                    entries.add(new NumericEntry(PhysicalConstant.DEUTRON_MASS.getValue(), null));
                    return;
                case "mn":
                case "mₙ":
                    entries.add(new NumericEntry(PhysicalConstant.NEUTRON_MASS.getValue(), null));
                    return;
                case "mP":
                    entries.add(new NumericEntry(PhysicalConstant.PLANCK_MASS.getValue(), null));
                    return;
                case "mp":
                case "mₚ":
                    entries.add(new NumericEntry(PhysicalConstant.PROTON_MASS.getValue(), null));
                    return;
                case "m\u03c4":
                    entries.add(new NumericEntry(PhysicalConstant.TAU_MASS.getValue(), null));
                    return;
                case "mt":
                case "mₜ":
                    entries.add(new NumericEntry(PhysicalConstant.TRITON_MASS.getValue(), null));
                    return;
                case "m\u00b5":
                    entries.add(new NumericEntry(PhysicalConstant.MUON_MASS.getValue(), null));
                    return;
                
                case "NA":
                    entries.add(new NumericEntry(PhysicalConstant.AVOGADROS_NUMBER.getValue(), null));
                    return;
                
                case "R":
                    entries.add(new NumericEntry(PhysicalConstant.MOLAR_GAS_CONSTANT.getValue(), null));
                    return;
                // This is reached for "re" only when the real-part case above did not see a
                // following "(".
                case "re":
                case "rₑ":
                    entries.add(new NumericEntry(PhysicalConstant.CLASSICAL_ELECTRON_RADIUS.getValue(), null));
                    return;
                case "RK":
                    entries.add(new NumericEntry(PhysicalConstant.VON_KLITZING_CONSTANT.getValue(), null));
                    return;
                case "R∞":
                    entries.add(new NumericEntry(PhysicalConstant.RYDBERG_CONSTANT.getValue(), null));
                    return;
                case "TP":
                    entries.add(new NumericEntry(PhysicalConstant.PLANCK_TEMPERATURE.getValue(), null));
                    return;
                // Lowercase "tP" matches through the case-insensitive "TP" alternative, and only
                // this exact-text case tells the two apart.
                case "tP":
                    entries.add(new NumericEntry(PhysicalConstant.PLANCK_TIME.getValue(), null));
                    return;
                case "Z0":
                case "Z₀":
                    entries.add(new NumericEntry(PhysicalConstant.CHAR_IMPEDANCE_OF_VACUUM.getValue(), null));
                    return;
                case "\u03c3e":
                case "\u03c3ₑ":
                    entries.add(new NumericEntry(PhysicalConstant.THOMSON_CROSS_SECTION.getValue(), null));
                    return;
                case "\u03c3":
                    entries.add(new NumericEntry(PhysicalConstant.STEFAN_BOLTZMANN_CONSTANT.getValue(), null));
                    return;
                case "\u03b1":
                    entries.add(new NumericEntry(PhysicalConstant.FINE_STRUCTURE_CONSTANT.getValue(), null));
                    return;
                case "\u00b5B":
                    entries.add(new NumericEntry(PhysicalConstant.BOHR_MAGNETON.getValue(), null));
                    return;
                case "\u00b5N":
                    entries.add(new NumericEntry(PhysicalConstant.NUCLEAR_MAGNETON.getValue(), null));
                    return;
                case "\u03bbC":
                    entries.add(new NumericEntry(PhysicalConstant.COMPTON_WAVELENGTH.getValue(), null));
                    return;
                case "\u00b50":
                case "\u00b5₀":
                    entries.add(new NumericEntry(PhysicalConstant.MAGNETIC_CONSTANT.getValue(), null));
                    return;
                case "\u03a60":
                case "\u03a6₀":
                    entries.add(new NumericEntry(PhysicalConstant.MAGNETIC_FLUX_QUANTUM.getValue(), null));
                    return;
                case "\u04040":
                case "\u0404₀":
                    entries.add(new NumericEntry(PhysicalConstant.ELECTRIC_CONSTANT.getValue(), null));
                    return;
                case "u":
                    entries.add(new NumericEntry(PhysicalConstant.ATOMIC_MASS_UNIT.getValue(), null));
                    return;
            }
        }
        
        // Match entries that vary based on the current data mode.
        if (modeData instanceof ProgrammerData) {
            // Size modes are accepted without adding an entry.
            String size = matcher.group("size");
            // A size prefix such as "U32 :" is consumed and dropped; it adds no entry and does not
            // change modeData.
            if (size != null) {
                return;
            }
            
            // Hexadecimal numbers. "A0" comes whole, as the constant a0 is tried before [A-F].
            if (commandUp.matches("[A-F]0?")) {
                // commandUp lets lowercase input through, so "f" gives NUM_F, and "a0" gives NUM_A
                // then NUM_0.
                entries.addAll(parseCharacters(commandUp, modeData));
                return;
            }
            
            // A fraction token, or a "1/" before a hex digit, is a division of whole numbers here.
            if (matcher.group("denom") != null || command.equals("1/")) {
                // Here '/' becomes DIVIDE. For example, "3/4" gives NUM_3, DIVIDE, NUM_4, and
                // "1/F" gives NUM_1, DIVIDE from the "1/" token, then NUM_F.
                entries.addAll(parseCharacters(command, modeData));
                return;
            }
            
            // Match specific multi-character commands.
            switch (commandLow) {
                case "not":
                case "~":       entries.add(new CommandEntry(CalculatorCommand.NOT, null)); return;
                case "and":
                case "&":       entries.add(new CommandEntry(CalculatorCommand.AND, null)); return;
                case "xor":     entries.add(new CommandEntry(CalculatorCommand.XOR, null)); return;
                case "or":
                case "|":       entries.add(new CommandEntry(CalculatorCommand.OR, null)); return;
                case "lsh":     
                case "<<":      entries.add(new CommandEntry(CalculatorCommand.LEFT_SHIFT, null)); return;
                case "rsh":     
                case ">>":      entries.add(new CommandEntry(CalculatorCommand.RIGHT_SHIFT, null)); return;
                case "ones":    entries.add(new CommandEntry(CalculatorCommand.ONES_COMPLEMENT, null)); return;
                case "twos":    entries.add(new CommandEntry(CalculatorCommand.TWOS_COMPLEMENT, null)); return;
                case "flip-byte":    entries.add(new CommandEntry(CalculatorCommand.FLIP_BYTE, null)); return;
                case "flip-word":    entries.add(new CommandEntry(CalculatorCommand.FLIP_WORD, null)); return;
            }
            
            // Flip prefixes, and a caret that means xor after a space.
            switch (command) {
                // The flip prefix token already contains its '(', so an opening parenthesis entry
                // is added after the flip to pair with the later ')'.
                case "F08(": entries.add(new CommandEntry(CalculatorCommand.FLIP_BYTE, null)); entries.add(new CommandEntry(CalculatorCommand.PARENTH_OPEN, null)); return;
                case "F16(": entries.add(new CommandEntry(CalculatorCommand.FLIP_WORD, null)); entries.add(new CommandEntry(CalculatorCommand.PARENTH_OPEN, null)); return;
                
                // "3 ^ 5" gives XOR because the caret had a leading space, and "3^5" gives POWER.
                // If digit grouping strips every space because the thousands separator is " ", the
                // caret is always POWER.
                case "^": entries.add(new CommandEntry(" ".equals(precedingSpace) ? CalculatorCommand.XOR : CalculatorCommand.POWER, null)); return;
            }
        }
        
        // Arbitrary issue found, indicates improperly formatted input.
        throw new IllegalArgumentException("Unable to parse: '" + command + "'");
    }
    
    // ==========================================================================================
    // PATTERN MATCHER.
    
    public static ArrayList<EquationEntry> parse(String equation, ModeData modeData) {
        // The separators are read from SymbolSet on every call, so changing them affects the next
        // parse.
        String thousandsSeparator = SymbolSet.thousandsSeparator;
        String decimalSeparator = SymbolSet.decimalSeparator;
        
        // Data cleaning.
        String initString = equation
                .trim()
                .replaceAll("\\s{2,}", " ") // collapse groups of whitespace
                .replaceAll("(\\d+) (\\d+)/(\\d+)", "$1/$2/$3") // handle space before fraction entries
                ;
        
        // Separators are removed only after the mixed-fraction rewrite, so "1 2/3" has already
        // become "1/2/3" before a space thousands separator would erase the space.
        if (modeData.usesDigitGrouping()) {
            // Only the three listed separators are stripped; any other value leaves the text
            // unchanged.
            switch (thousandsSeparator) {
                case " ":
                    initString = initString.replaceAll(" ", "");
                    break;
                case ".":
                    initString = initString.replaceAll("\\.", "");
                    break;
                case ",":
                    initString = initString.replaceAll(",", "");
                    break;
            }
        }
        // For example, with thousands separator "." and decimal separator ",", "1.234,5" becomes
        // "1234,5" in the step above and then "1234.5" here.
        if (!decimalSeparator.equals(".")) {
            switch (decimalSeparator) {
                case " ":
                    initString = initString.replaceAll(" ", ".");
                    break;
                case ".":
                    initString = initString.replaceAll("\\.", ".");
                    break;
                case ",":
                    initString = initString.replaceAll(",", ".");
                    break;
            }
        }
            
        // For example, "12." becomes "12", while "12.5" keeps its point because a digit follows
        // it.
        initString = initString
                .replaceAll("(\\d+)\\.(?!\\d)", "$1") // remove trailing decimal point (retain decimal point with following fraction)
                ;
        
        // A StringBuilder lets each matched prefix be cut off in place, so the pattern always
        // tests the front of what is left.
        StringBuilder parseString = new StringBuilder(initString);
        ArrayList<EquationEntry> entries = new ArrayList<>();
        Matcher matcher = tokenPattern.matcher(parseString);
        try {
            // lookingAt anchors at the start but does not need to match the whole text, so the
            // loop stops at the first place where no token fits.
            while (matcher.lookingAt()) {
                // group() includes the optional leading space, so the space is consumed together
                // with its token.
                int length = matcher.group().length();
                // This is the text after the token, used for lookahead decisions. For example, for
                // "re(2)" it is "(2)", which turns "re" into REAL_PART.
                String postTokenString = parseString.substring(length);
                
                parseToken(matcher, entries, postTokenString, modeData);
                // Removal happens after parseToken, because Matcher.group reads the input by index
                // and would return wrong text if the builder changed first.
                parseString.replace(0, length, "");
                // reset points the matcher at the shortened text, so the next lookingAt starts
                // again at index 0.
                matcher.reset(parseString);
            }
            // Error occurred during parsing.
            if (parseString.length() > 0) {
                // Leftover text means some character matched no alternative of tokenPattern.
                throw new IllegalArgumentException("Remaining unparsed equation.");
            }
        }
        catch (Exception e) {
            // Prints the input, mode and partial entries for diagnosis, then rethrows the same
            // exception so the caller still sees the failure. The try body throws only unchecked
            // exceptions, so rethrowing without a throws clause compiles.
            System.out.println(e.getMessage());
            System.out.println("EQUATION-PARSER - DATA      = " + modeData);
            System.out.println("EQUATION-PARSER - STRING    = " + equation);
            System.out.println("EQUATION-PARSER - PARSED    = " + entries);
            System.out.println("EQUATION-PARSER - REMAINING = '" + parseString + "'");
            throw e;
        }
        
        // Returned only when the whole cleaned string was consumed.
        return entries;
    }
    
    /**
     * Maps each char of a fraction or hex token to one entry. Digits and '-' work in every mode,
     * while other characters are accepted only by the mode branch that lists them.
     */
    public static ArrayList<EquationEntry> parseCharacters(String string, ModeData modeData) {
        ArrayList<EquationEntry> entries = new ArrayList<>();
        // toCharArray splits into UTF-16 units, so each accepted symbol here is a single char.
        for (char currentChar : string.toCharArray()) {
            switch (currentChar) {
                // In this method, '-' is always negation; the terminator test from parseToken is
                // not applied.
                case '-' -> entries.add(new CommandEntry(CalculatorCommand.NEGATE, null));
                case '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' -> 
                    entries.add(new CommandEntry(CalculatorCommand.valueOf("NUM_" + currentChar), null));
                
                // Each accepted case ends with continue, which moves the enclosing for loop to the
                // next char; without it, control would fall through to the throw below.
                default -> {
                    if (modeData instanceof ScientificData) {
                        switch (currentChar) {
                            case '"' -> { entries.add(new CommandEntry(CalculatorCommand.SECONDS_MARK, null)); continue; }
                            case '\'' -> { entries.add(new CommandEntry(CalculatorCommand.MINUTES_MARK, null)); continue; }
                            case '+' -> { entries.add(new CommandEntry(CalculatorCommand.ADD, null)); continue; }
                            // Only uppercase 'E' becomes EXPONENT in scientific mode, and only
                            // lowercase 'i' becomes the imaginary unit.
                            case 'E' -> { entries.add(new CommandEntry(CalculatorCommand.EXPONENT, null)); continue; }
                            case 'i' -> { entries.add(new NumericEntry(Complex.IMAGINARY_UNIT, null)); continue; }
                            case '\u00b0' -> { entries.add(new CommandEntry(CalculatorCommand.DEGREES_MARK, null)); continue; }
                            case '\u2212' -> { entries.add(new CommandEntry(CalculatorCommand.SUBTRACT, null)); continue; }
                            // Only this case attaches modeData to its entry; the others pass null.
                            case '∠' -> { entries.add(new CommandEntry(CalculatorCommand.ANGLE, modeData)); continue; }
                            case '.' -> { entries.add(new CommandEntry(CalculatorCommand.DECIMAL_POINT, null)); continue; }
                            // Both '/' and ' ' become FRACTION_BAR, so "1/2/3" keeps its whole,
                            // numerator and denominator apart.
                            case '/', ' ' -> { entries.add(new CommandEntry(CalculatorCommand.FRACTION_BAR, null)); continue; }
                        }
                    }
                    if (modeData instanceof ProgrammerData) {
                        switch (currentChar) {
                            // Only uppercase letters are matched, which is why parseToken passes
                            // commandUp for hex tokens. In programmer mode, 'E' is the digit
                            // NUM_E, not an exponent.
                            case 'A', 'B', 'C', 'D', 'E', 'F' -> {
                                entries.add(new CommandEntry(CalculatorCommand.valueOf("NUM_" + currentChar), null));
                                continue;
                            }
                            // In programmer mode, '/' is plain division, so a fraction token
                            // becomes whole-number division.
                            case '/' -> { entries.add(new CommandEntry(CalculatorCommand.DIVIDE, null)); continue; }
                        }
                    }
                    // The message names both the full string and the rejected char, and the
                    // exception passes through parse's logging catch.
                    throw new IllegalArgumentException("Unable to parse number: '" + string + "' at: '" + currentChar + "'");
                }
            }
        }
        
        return entries;
    }
}
