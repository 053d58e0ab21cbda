/*
 * Pairs an operand's half-open index range within the equation with the numeric entry parsed from
 * those entries, as getOperandAtCursor builds it.
 */
package com.valralor.calculator.equations;

import com.valralor.calculator.equations.entries.EquationEntry;

import java.io.Serializable;

public class EquationOperand implements Serializable {
    private static final long serialVersionUID = 4856963148429084510L;
    public final int[] indices;
    public final EquationEntry entry;
    public EquationOperand(int[] indices, EquationEntry entry){
        this.indices = indices;
        this.entry = entry;
    }
}
