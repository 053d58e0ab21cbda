package control;

import com.valralor.calculator.core.CalculatorCommand;

import java.io.Serializable;

/**
 * Anything the calculator can execute: a bare command, or a command with data.
 */
public interface CalculatorRequest extends Serializable {
    CalculatorCommand getCommand();
}
