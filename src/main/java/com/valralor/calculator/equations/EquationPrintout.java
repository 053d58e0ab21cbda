/*
 * Holds one rendering of an equation: its full and plain strings, the cursor position and a list
 * of printed sizes. Equation caches these per settings key until an edit or cursor move clears the
 * cache.
 */
package com.valralor.calculator.equations;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EquationPrintout implements Serializable {

    private static final long serialVersionUID = -7699601489100637105L;

    public final String equationFull;
    public final String equationPlain;
    public final int cursorPosition;
    public final List<Integer> printedSizes;

    public EquationPrintout(String equationFull, String equationPlain, int cursorPosition, ArrayList printedSizes) {
        this.equationFull = equationFull;
        this.equationPlain = equationPlain;
        this.cursorPosition = cursorPosition;
        this.printedSizes = printedSizes;
    }

}
