package com.valralor.calculator.core;

/**
 * The group a command belongs to. Both input handlers dispatch on these ordinals, so the order is
 * fixed: 0 and 1 enter digits, 9 applies functions, 10 combines two operands and 13 finishes an
 * entry.
 */
public enum CommandCategory {
    NUMBER,
    HEX_NUMBER,
    PARENTHESIS,
    CONSTANT,
    HISTORY,
    STACK,
    CLEAR,
    MODE,
    TOOL,
    FUNCTION,
    OPERATOR,
    MEMORY,
    CURSOR,
    EQUALS,
    NUMBER_BASE,
    INTEGER_SIZE,
    OTHER
}
