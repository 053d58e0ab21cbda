package com.valralor.calculator.core;

/**
 * The place a value takes beside a command, used to decide whether it needs parentheses: X and Y
 * are the right and left operands of a binary command, PRIMARY and SECONDARY a value typed after
 * or before the command.
 */
public enum CalcVariable {
    PRIMARY,
    SECONDARY,
    X,
    Y
}
