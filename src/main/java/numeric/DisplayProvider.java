package numeric;

import com.valralor.calculator.core.FractionDisplay;

/**
 * A value that may be shown as a fraction.
 */
public interface DisplayProvider {
    FractionDisplay getFractionDisplay();
}
