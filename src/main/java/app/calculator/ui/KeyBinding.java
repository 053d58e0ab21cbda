/*
 * Maps each keypad key to two commands kept in a per-constant array, index 0 for scientific and 1
 * for programmer mode, along with the name of the label key carrying its shifted function, whether
 * it can be pressed, its text sizing and its refresh groups. Because each enum constant is a
 * single instance, a command set through setCommand replaces that entry for every caller until it
 * is set again. Shifted names stay strings until getShifted turns them into constants.
 */
package app.calculator.ui;

import app.calculator.mode.ButtonSizing;

import com.valralor.calculator.core.CalculatorCommand;

/**
 * The keypad keys. A keypad button's android:tag names its constant. Each key has a command per
 * calculator mode (0 scientific, 1 programmer); a key with a shifted function names the label key
 * that shows it. Label keys are not pressable. ButtonStateUpdater rewrites the commands of the
 * parenthesis and cursor keys and their labels (ordinals 44, 45, 51, 52, 65, 66, 72 and 73) for
 * RPN input.
 */
public enum KeyBinding {
    /**
     * Constant order matters: the RPN rewriting works on fixed ordinals, and counting from B at 0
     * gives DUP 44, DROP 45, HOME 51, END 52, OPEN 65, CLOSE 66, LEFT 72 and RIGHT 73, so adding
     * or moving a constant above RIGHT shifts them.
     */
    B(CalculatorCommand.DEFAULT_FOCUS, CalculatorCommand.DEFAULT_FOCUS, null, true, ButtonSizing.KEY, new int[] {0}),
    DRG(CalculatorCommand.ANGLE_UNIT, CalculatorCommand.RADIX_BIN, "NOTATION", true, ButtonSizing.KEY, new int[] {0}),
    HYP(CalculatorCommand.HYPERBOLIC, CalculatorCommand.RADIX_OCT, "PRECISION", true, ButtonSizing.KEY, new int[] {0}),
    CONST(CalculatorCommand.INSERT_CONSTANT, CalculatorCommand.RADIX_DEC, "CONVERT", true, ButtonSizing.KEY, new int[] {0}),
    STAT(CalculatorCommand.STATISTIC_RECALL, CalculatorCommand.RADIX_HEX, "RAND", true, ButtonSizing.KEY, new int[] {0}),
    BACK(CalculatorCommand.BACKSPACE, CalculatorCommand.BACKSPACE, "UNDO", true, ButtonSizing.KEY, null),
    /**
     * The label keys from here to UNDO show the shifted functions of DRG, HYP, CONST, STAT and
     * BACK, and they still carry commands for both modes, such as INT_SIZE_S8 to INT_SIZE_S64 in
     * programmer mode.
     */
    NOTATION(CalculatorCommand.CYCLE_NOTATION, CalculatorCommand.INT_SIZE_S8, null, false, ButtonSizing.LABEL, new int[] {0}),
    PRECISION(CalculatorCommand.SET_PRECISION, CalculatorCommand.INT_SIZE_S16, null, false, ButtonSizing.LABEL, new int[] {0}),
    CONVERT(CalculatorCommand.UNIT_CONVERSION, CalculatorCommand.INT_SIZE_S32, null, false, ButtonSizing.LABEL, new int[] {0}),
    RAND(CalculatorCommand.RANDOM, CalculatorCommand.INT_SIZE_S64, null, false, ButtonSizing.LABEL, new int[] {0}),
    UNDO(CalculatorCommand.UNDO, CalculatorCommand.UNDO, null, false, ButtonSizing.LABEL, null),
    /**
     * SIN, COS and TAN and their labels ASIN, ACOS and ATAN are the only keys in both refresh
     * groups 0 and 2. In programmer mode SIN to SQRT give NUM_A to NUM_F, and ASIN to EXP_E give
     * INT_SIZE_U8 to INT_SIZE_U64.
     */
    SIN(CalculatorCommand.SIN, CalculatorCommand.NUM_A, "ASIN", true, ButtonSizing.KEY, new int[] {0, 2}),
    COS(CalculatorCommand.COS, CalculatorCommand.NUM_B, "ACOS", true, ButtonSizing.KEY, new int[] {0, 2}),
    TAN(CalculatorCommand.TAN, CalculatorCommand.NUM_C, "ATAN", true, ButtonSizing.KEY, new int[] {0, 2}),
    LN(CalculatorCommand.LN, CalculatorCommand.NUM_D, "EXP_E", true, ButtonSizing.KEY, new int[] {0}),
    LOG(CalculatorCommand.LOG10, CalculatorCommand.NUM_E, "TEN_X", true, ButtonSizing.KEY, new int[] {0}),
    SQRT(CalculatorCommand.SQUARE_ROOT, CalculatorCommand.NUM_F, "NROOT", true, ButtonSizing.KEY, new int[] {0}),
    ASIN(CalculatorCommand.ARCSIN, CalculatorCommand.INT_SIZE_U8, null, false, ButtonSizing.LABEL, new int[] {0, 2}),
    ACOS(CalculatorCommand.ARCCOS, CalculatorCommand.INT_SIZE_U16, null, false, ButtonSizing.LABEL, new int[] {0, 2}),
    ATAN(CalculatorCommand.ARCTAN, CalculatorCommand.INT_SIZE_U32, null, false, ButtonSizing.LABEL, new int[] {0, 2}),
    EXP_E(CalculatorCommand.POWER_OF_E, CalculatorCommand.INT_SIZE_U64, null, false, ButtonSizing.LABEL, new int[] {0}),
    TEN_X(CalculatorCommand.POWER_OF_TEN, CalculatorCommand.TOGGLE_BIT_PANEL, null, false, ButtonSizing.LABEL, null),
    /**
     * EMPTY marks a mode with no command for the key, as NROOT, FRAC, PCT and others have in
     * programmer mode.
     */
    NROOT(CalculatorCommand.ROOT, CalculatorCommand.EMPTY, null, false, ButtonSizing.LABEL, null),
    SQR(CalculatorCommand.SQUARE, CalculatorCommand.AND, "FACT", true, ButtonSizing.KEY, null),
    POW(CalculatorCommand.POWER, CalculatorCommand.OR, "INV", true, ButtonSizing.KEY, null),
    PI(CalculatorCommand.PI, CalculatorCommand.LEFT_SHIFT, "EULER", true, ButtonSizing.KEY, null),
    IMAG(CalculatorCommand.IMAGINARY, CalculatorCommand.RIGHT_SHIFT, "POLAR", true, ButtonSizing.KEY, null),
    FRAC(CalculatorCommand.FRACTION_BAR, CalculatorCommand.EMPTY, "DEG", true, ButtonSizing.KEY, null),
    PCT(CalculatorCommand.PERCENT, CalculatorCommand.EMPTY, "PCT_CHANGE", true, ButtonSizing.KEY, null),
    FACT(CalculatorCommand.FACTORIAL, CalculatorCommand.NOT, null, false, ButtonSizing.LABEL, null),
    INV(CalculatorCommand.RECIPROCAL, CalculatorCommand.XOR, null, false, ButtonSizing.LABEL, null),
    EULER(CalculatorCommand.EULER, CalculatorCommand.ROTATE_LEFT, null, false, ButtonSizing.LABEL, null),
    POLAR(CalculatorCommand.ANGLE, CalculatorCommand.ROTATE_RIGHT, null, false, ButtonSizing.LABEL, null),
    DEG(CalculatorCommand.DMS, CalculatorCommand.EMPTY, null, false, ButtonSizing.LABEL, null),
    PCT_CHANGE(CalculatorCommand.PERCENT_CHANGE, CalculatorCommand.EMPTY, null, false, ButtonSizing.LABEL, null),
    MS(CalculatorCommand.MEMORY_STORE, CalculatorCommand.MEMORY_STORE, "M_PLUS", true, ButtonSizing.KEY, new int[] {0}),
    MR(CalculatorCommand.MEMORY_RECALL, CalculatorCommand.MEMORY_RECALL, "M_MINUS", true, ButtonSizing.KEY, null),
    M_PLUS(CalculatorCommand.MEMORY_PLUS, CalculatorCommand.MEMORY_PLUS, null, false, ButtonSizing.LABEL, null),
    M_MINUS(CalculatorCommand.MEMORY_MINUS, CalculatorCommand.MEMORY_MINUS, null, false, ButtonSizing.LABEL, null),
    /**
     * Among the digit keys only N2 to N9 are in group 0; N0 and N1 have no update codes.
     */
    N7(CalculatorCommand.NUM_7, CalculatorCommand.NUM_7, null, true, ButtonSizing.KEY, new int[] {0}),
    N8(CalculatorCommand.NUM_8, CalculatorCommand.NUM_8, null, true, ButtonSizing.KEY, new int[] {0}),
    N9(CalculatorCommand.NUM_9, CalculatorCommand.NUM_9, null, true, ButtonSizing.KEY, new int[] {0}),
    DIV(CalculatorCommand.DIVIDE, CalculatorCommand.DIVIDE, null, true, ButtonSizing.KEY, null),
    CLEAR(CalculatorCommand.CLEAR_SCREEN, CalculatorCommand.CLEAR_SCREEN, "CLEAR_HIST", true, ButtonSizing.KEY, null),
    /**
     * The keys in group 3 are exactly the eight at the RPN ordinals: DUP, DROP, HOME, END, OPEN,
     * CLOSE, LEFT and RIGHT. DUP and DROP hold EMPTY in both modes here.
     */
    DUP(CalculatorCommand.EMPTY, CalculatorCommand.EMPTY, null, false, ButtonSizing.LABEL, new int[] {3}),
    DROP(CalculatorCommand.EMPTY, CalculatorCommand.EMPTY, null, false, ButtonSizing.LABEL, new int[] {3}),
    RESET(CalculatorCommand.RESET_INPUT, CalculatorCommand.RESET_INPUT, null, true, ButtonSizing.KEY, null),
    CLEAR_HIST(CalculatorCommand.CLEAR_HISTORY, CalculatorCommand.CLEAR_HISTORY, null, false, ButtonSizing.LABEL, null),
    N4(CalculatorCommand.NUM_4, CalculatorCommand.NUM_4, null, true, ButtonSizing.KEY, new int[] {0}),
    N5(CalculatorCommand.NUM_5, CalculatorCommand.NUM_5, null, true, ButtonSizing.KEY, new int[] {0}),
    N6(CalculatorCommand.NUM_6, CalculatorCommand.NUM_6, null, true, ButtonSizing.KEY, new int[] {0}),
    HOME(CalculatorCommand.CURSOR_HOME, CalculatorCommand.CURSOR_HOME, null, false, ButtonSizing.LABEL, new int[] {3}),
    END(CalculatorCommand.CURSOR_END, CalculatorCommand.CURSOR_END, null, false, ButtonSizing.LABEL, new int[] {3}),
    MUL(CalculatorCommand.MULTIPLY, CalculatorCommand.MULTIPLY, null, true, ButtonSizing.KEY, null),
    ABS(CalculatorCommand.ABSOLUTE, CalculatorCommand.ROTATE_LEFT_BY, "CEIL", true, ButtonSizing.KEY, null),
    MOD(CalculatorCommand.MODULO, CalculatorCommand.MODULO, "FLOOR", true, ButtonSizing.KEY, null),
    CEIL(CalculatorCommand.CEILING, CalculatorCommand.ROTATE_RIGHT_BY, null, false, ButtonSizing.LABEL, null),
    FLOOR(CalculatorCommand.FLOOR, CalculatorCommand.EMPTY, null, false, ButtonSizing.LABEL, null),
    N1(CalculatorCommand.NUM_1, CalculatorCommand.NUM_1, null, true, ButtonSizing.KEY, null),
    N2(CalculatorCommand.NUM_2, CalculatorCommand.NUM_2, null, true, ButtonSizing.KEY, new int[] {0}),
    N3(CalculatorCommand.NUM_3, CalculatorCommand.NUM_3, null, true, ButtonSizing.KEY, new int[] {0}),
    SUB(CalculatorCommand.SUBTRACT, CalculatorCommand.SUBTRACT, null, true, ButtonSizing.KEY, null),
    NPR(CalculatorCommand.PERMUTATIONS, CalculatorCommand.ONES_COMPLEMENT, "RE", true, ButtonSizing.KEY, null),
    NCR(CalculatorCommand.COMBINATIONS, CalculatorCommand.FLIP_BYTE, "IM", true, ButtonSizing.KEY, null),
    RE(CalculatorCommand.REAL_PART, CalculatorCommand.TWOS_COMPLEMENT, null, false, ButtonSizing.LABEL, null),
    /**
     * OPEN and CLOSE name DUP and DROP as their shifted labels, and LEFT and RIGHT name HOME and
     * END, so each group-3 key and its label come in pairs.
     */
    OPEN(CalculatorCommand.PARENTH_OPEN, CalculatorCommand.PARENTH_OPEN, "DUP", true, ButtonSizing.KEY, new int[] {3}),
    CLOSE(CalculatorCommand.PARENTH_CLOSE, CalculatorCommand.PARENTH_CLOSE, "DROP", true, ButtonSizing.KEY, new int[] {3}),
    IM(CalculatorCommand.IMAGINARY_PART, CalculatorCommand.FLIP_WORD, null, false, ButtonSizing.LABEL, null),
    N0(CalculatorCommand.NUM_0, CalculatorCommand.NUM_0, null, true, ButtonSizing.KEY, null),
    DOT(CalculatorCommand.DECIMAL_POINT, CalculatorCommand.EMPTY, "ARG", true, ButtonSizing.KEY, null),
    EXP(CalculatorCommand.EXPONENT, CalculatorCommand.EMPTY, "ANS", true, ButtonSizing.KEY, null),
    ADD(CalculatorCommand.ADD, CalculatorCommand.ADD, null, true, ButtonSizing.KEY, null),
    LEFT(CalculatorCommand.CURSOR_LEFT, CalculatorCommand.CURSOR_LEFT, "HOME", true, ButtonSizing.KEY, new int[] {3}),
    RIGHT(CalculatorCommand.CURSOR_RIGHT, CalculatorCommand.CURSOR_RIGHT, "END", true, ButtonSizing.KEY, new int[] {3}),
    NEG(CalculatorCommand.NEGATE, CalculatorCommand.NEGATE, "CONJ", true, ButtonSizing.KEY, null),
    EQ(CalculatorCommand.EQUALS, CalculatorCommand.EQUALS, null, true, ButtonSizing.KEY, null),
    ARG(CalculatorCommand.ARGUMENT, CalculatorCommand.EMPTY, null, false, ButtonSizing.LABEL, null),
    ANS(CalculatorCommand.LAST_X, CalculatorCommand.LAST_X, null, false, ButtonSizing.LABEL, null),
    CONJ(CalculatorCommand.CONJUGATE, CalculatorCommand.EMPTY, null, false, ButtonSizing.LABEL, null),
    /**
     * BITS is the one pressable key with EMPTY in scientific mode; its only command is BIT_GROUP
     * in programmer mode.
     */
    BITS(CalculatorCommand.EMPTY, CalculatorCommand.BIT_GROUP, null, true, ButtonSizing.KEY, null);

    /**
     * Two entries per constant; this is the only field written after construction.
     */
    private final CalculatorCommand[] commands;
    /**
     * Held as a name because most targets, such as ASIN for SIN, are declared later, and a later
     * constant is still uninitialized while earlier constants are being built.
     */
    private final String shifted;
    private final boolean pressable;
    private final ButtonSizing sizing;
    /**
     * Null means the key is in no refresh group; the groups used here are 0, 2 and 3.
     */
    private final int[] updateCodes;

    KeyBinding(CalculatorCommand scientific, CalculatorCommand programmer, String shifted, boolean pressable,
               ButtonSizing sizing, int[] updateCodes) {
        // Each constant gets its own array, so setCommand on one key never changes another.
        this.commands = new CalculatorCommand[] { scientific, programmer };
        this.shifted = shifted;
        this.pressable = pressable;
        this.sizing = sizing;
        this.updateCodes = updateCodes;
    }

    public CalculatorCommand getCommand(int mode) {
        // mode must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        // SIN.getCommand(1) gives NUM_A.
        return commands[mode];
    }

    public void setCommand(CalculatorCommand command, int mode) {
        // The old command is not kept, so a caller that swaps one in must save and write back the
        // earlier command to undo it.
        commands[mode] = command;
    }

    /** The label key holding this key's shifted function, or null. */
    public KeyBinding getShifted() {
        // valueOf runs on every call and throws IllegalArgumentException for a name with no
        // constant, so a misspelled shifted name fails only here, not when the enum loads. SIN
        // gives ASIN; B, N7 and every label key give null.
        return shifted == null ? null : valueOf(shifted);
    }

    public boolean isPressable() {
        // False for every LABEL-sized key and true for every KEY-sized one.
        return pressable;
    }

    public ButtonSizing getSizing() {
        return sizing;
    }

    /** The groups ButtonManager.selectKeys refreshes this key in, or null. */
    public int[] getUpdateCodes() {
        // Returns the stored array itself, so writes through it change this key's groups.
        return updateCodes;
    }
}
