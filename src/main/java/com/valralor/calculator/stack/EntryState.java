package com.valralor.calculator.stack;

/**
 * What the next digit does to the RPN entry: replace it, push it first, or extend it.
 */
public enum EntryState {
    OVERWRITE,
    PUSH,
    CONTINUE
}
