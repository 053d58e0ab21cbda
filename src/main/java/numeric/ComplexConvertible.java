package numeric;

import com.valralor.calculator.numbers.Complex;

/**
 * A value that can take part in a complex calculation.
 */
public interface ComplexConvertible {
    Complex toComplex();
}
