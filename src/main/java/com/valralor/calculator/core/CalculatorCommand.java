package com.valralor.calculator.core;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.interfaces.IEquationEntry;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ScientificData;

import control.CalculatorRequest;
import symbols.SymbolSet;

import static com.valralor.calculator.core.CommandCategory.*;

/**
 * Every key and action of the calculator. A command is itself a request, and an equation entry
 * when it stands in an equation.
 * <p>
 * The order is fixed: the engine and the screen switch on ordinals (0-17 number entry, 18-24
 * constants, 25-27 clearing, 28-31 history, 32-41 stack, 42-51 memory, 52-67 binary operators,
 * 68-86 functions, 87-99 unary operators, 100-106 complex, fraction and degree entry, 107-115
 * modes and tools, 116-127 programmer settings, 128-136 cursor and keypad). The names are used by
 * valueOf and by saved state.
 * <p>
 * The entry flags follow the equation code's own words: an INFIX entry is part of a number's body,
 * a PREFIX command takes the operand before it (x!), a POSTFIX command the operand after it
 * (sin x), and a FUNCTION_CALL command is a binary operator.
 */
public enum CalculatorCommand implements CalculatorRequest, IEquationEntry {
    NUM_0(NUMBER, "0", "0", F.DIGIT, 0),
    NUM_1(NUMBER, "1", "1", F.DIGIT, 0),
    NUM_2(NUMBER, "2", "2", F.DIGIT, 0),
    NUM_3(NUMBER, "3", "3", F.DIGIT, 0),
    NUM_4(NUMBER, "4", "4", F.DIGIT, 0),
    NUM_5(NUMBER, "5", "5", F.DIGIT, 0),
    NUM_6(NUMBER, "6", "6", F.DIGIT, 0),
    NUM_7(NUMBER, "7", "7", F.DIGIT, 0),
    NUM_8(NUMBER, "8", "8", F.DIGIT, 0),
    NUM_9(NUMBER, "9", "9", F.DIGIT, 0),
    DECIMAL_POINT(NUMBER, ".", ".", F.DIGIT | F.FUNCTION | F.LEADING_ZERO, 0),
    NUM_A(HEX_NUMBER, "A", "A", F.DIGIT, 0),
    NUM_B(HEX_NUMBER, "B", "B", F.DIGIT, 0),
    NUM_C(HEX_NUMBER, "C", "C", F.DIGIT, 0),
    NUM_D(HEX_NUMBER, "D", "D", F.DIGIT, 0),
    NUM_E(HEX_NUMBER, "E", "E", F.DIGIT, 0),
    NUM_F(HEX_NUMBER, "F", "F", F.DIGIT, 0),
    EXPONENT(NUMBER, "E", "E", F.PRIMARY, 0),

    INSERT_CONSTANT(CONSTANT, null, "const", 0, 0),
    PI(CONSTANT, null, "\u03c0", 0, 0),
    EULER(CONSTANT, null, "e", 0, 0),
    RANDOM(CONSTANT, null, "rand", 0, 0),
    LAST_X(CONSTANT, null, "ANS", 0, 0),
    PASTE_VALUE(CONSTANT, null, "paste", 0, 0),
    PASTE_EQUATION(CONSTANT, null, "paste", 0, 0),

    CLEAR_SCREEN(CLEAR, null, "AC", 0, 0),
    RESET_INPUT(CLEAR, null, "C", 0, 0),
    BACKSPACE(CLEAR, null, "\u232b", 0, 0),

    CLEAR_HISTORY(HISTORY, null, "clear", 0, 0),
    HISTORY_REMOVE(HISTORY, null, "del", 0, 0),
    HISTORY_SELECT(HISTORY, null, "sel", 0, 0),
    HISTORY_EDIT(HISTORY, null, "edit", 0, 0),

    STACK_SWAP(STACK, null, "x\u21c4y", 0, 0),
    STACK_DROP(STACK, null, "DROP", 0, 0),
    STACK_ROLL_DOWN(STACK, null, "R\u2193", 0, 0),
    STACK_ROLL_UP(STACK, null, "R\u2191", 0, 0),
    UNDO(STACK, null, "UNDO", 0, 0),
    STACK_REMOVE(STACK, null, "del", 0, 0),
    STACK_SELECT(STACK, null, "pick", 0, 0),
    STACK_SCROLL_UP(STACK, null, "\u25b2", 0, 0),
    STACK_SCROLL_DOWN(STACK, null, "\u25bc", 0, 0),
    FINISH_ENTRY(STACK, null, "", 0, 0),

    MEMORY_STORE_STACK(MEMORY, null, "MS", 0, 0),
    MEMORY_STORE_RESULT(MEMORY, null, "MS", 0, 0),
    MEMORY_STORE(MEMORY, null, "MS", 0, 0),
    MEMORY_RECALL(MEMORY, null, "MR", 0, 0),
    MEMORY_REMOVE(MEMORY, null, "MC", 0, 0),
    MEMORY_CLEAR(MEMORY, null, "MC", 0, 0),
    MEMORY_PLUS(MEMORY, null, "M+", 0, 0),
    MEMORY_MINUS(MEMORY, null, "M\u2212", 0, 0),
    MR_STORE(MEMORY, null, "MS", 0, 0),
    CONVERT_RESULT(MEMORY, null, "MS", 0, 0),

    POWER(OPERATOR, null, "^", F.BINARY | F.RIGHT_ASSOCIATIVE, 80),
    ROOT(OPERATOR, null, "n\u221a", F.BINARY | F.RIGHT_ASSOCIATIVE, 80),
    IMPLICIT_MULTIPLY(OPERATOR, null, "\u22c5", F.BINARY, 60),
    MULTIPLY(OPERATOR, null, "\u00d7", F.BINARY, 60),
    DIVIDE(OPERATOR, null, "\u00f7", F.BINARY, 60),
    ADD(OPERATOR, null, "+", F.BINARY, 50),
    SUBTRACT(OPERATOR, null, "\u2212", F.BINARY, 50),
    PERMUTATIONS(OPERATOR, null, "nPr", F.BINARY, 60),
    COMBINATIONS(OPERATOR, null, "nCr", F.BINARY, 60),
    MODULO(OPERATOR, null, " mod ", F.BINARY, 60),
    PERCENT_CHANGE(OPERATOR, null, "\u0394%", F.BINARY | F.REAL_ONLY, 60),
    ROTATE_LEFT_BY(OPERATOR, null, " rol ", F.BINARY, 40),
    ROTATE_RIGHT_BY(OPERATOR, null, " ror ", F.BINARY, 40),
    AND(OPERATOR, null, " and ", F.BINARY, 30),
    XOR(OPERATOR, null, " xor ", F.BINARY, 20),
    OR(OPERATOR, null, " or ", F.BINARY, 10),

    ABSOLUTE(FUNCTION, null, "abs", F.OPERAND_AFTER, 100),
    CEILING(FUNCTION, null, "ceil", F.OPERAND_AFTER, 100),
    FLOOR(FUNCTION, null, "floor", F.OPERAND_AFTER, 100),
    LN(FUNCTION, null, "ln", F.OPERAND_AFTER, 100),
    LOG10(FUNCTION, null, "log", F.OPERAND_AFTER, 100),
    SIN(FUNCTION, null, "sin", F.OPERAND_AFTER | F.VARIANT, 100),
    COS(FUNCTION, null, "cos", F.OPERAND_AFTER | F.VARIANT, 100),
    TAN(FUNCTION, null, "tan", F.OPERAND_AFTER | F.VARIANT, 100),
    ARCSIN(FUNCTION, null, "asin", F.OPERAND_AFTER | F.VARIANT, 100),
    ARCCOS(FUNCTION, null, "acos", F.OPERAND_AFTER | F.VARIANT, 100),
    ARCTAN(FUNCTION, null, "atan", F.OPERAND_AFTER | F.VARIANT, 100),
    ARGUMENT(FUNCTION, null, "arg", F.OPERAND_AFTER | F.VARIANT, 100),
    CONJUGATE(FUNCTION, null, "conj", F.OPERAND_AFTER, 100),
    REAL_PART(FUNCTION, null, "re", F.OPERAND_AFTER, 100),
    IMAGINARY_PART(FUNCTION, null, "im", F.OPERAND_AFTER, 100),
    ONES_COMPLEMENT(FUNCTION, null, "ones", F.OPERAND_AFTER, 100),
    TWOS_COMPLEMENT(FUNCTION, null, "twos", F.OPERAND_AFTER, 100),
    FLIP_BYTE(FUNCTION, null, "F08", F.OPERAND_AFTER, 100),
    FLIP_WORD(FUNCTION, null, "F16", F.OPERAND_AFTER, 100),

    FACTORIAL(FUNCTION, null, "!", F.OPERAND_BEFORE, 90),
    SQUARE(FUNCTION, null, "\u00b2", F.OPERAND_BEFORE, 90),
    SQUARE_ROOT(FUNCTION, null, "\u221a", F.OPERAND_AFTER, 85),
    POWER_OF_E(FUNCTION, null, "e^", F.OPERAND_AFTER, 85),
    POWER_OF_TEN(FUNCTION, null, "10^", F.OPERAND_AFTER, 85),
    RECIPROCAL(FUNCTION, null, "1/", F.OPERAND_AFTER, 85),
    PERCENT(FUNCTION, null, "%", F.OPERAND_BEFORE | F.STACK_ONLY, 90),
    NEGATE(FUNCTION, "-", "-", F.PRIMARY | F.OPERAND_AFTER | F.UNARY | F.MISC, 70),
    NOT(FUNCTION, null, "~", F.OPERAND_AFTER, 70),
    LEFT_SHIFT(FUNCTION, null, "<<", F.OPERAND_AFTER, 70),
    RIGHT_SHIFT(FUNCTION, null, ">>", F.OPERAND_AFTER, 70),
    ROTATE_LEFT(FUNCTION, null, "rol", F.OPERAND_AFTER, 70),
    ROTATE_RIGHT(FUNCTION, null, "ror", F.OPERAND_AFTER, 70),

    ANGLE(OTHER, null, "\u2220", F.BINARY | F.MISC | F.REAL_ONLY | F.VARIANT, 65),
    IMAGINARY(OTHER, null, "i", F.MISC, 0),
    FRACTION_BAR(OTHER, "/", "/", F.DIGIT | F.MISC, 60),
    DMS(OTHER, null, "\u00b0'\"", F.MISC, 0),
    DEGREES_MARK(OTHER, "\u00b0", "\u00b0", 0, 0),
    MINUTES_MARK(OTHER, "'", "'", 0, 0),
    SECONDS_MARK(OTHER, "\"", "\"", 0, 0),

    DEFAULT_FOCUS(OTHER, null, "2nd", 0, 0),
    HYPERBOLIC(MODE, null, "hyp", 0, 0),
    ANGLE_UNIT(MODE, null, "DRG", 0, 0),
    CYCLE_NOTATION(MODE, null, "FSE", 0, 0),
    SET_PRECISION(MODE, null, "P", 0, 0),
    STATISTIC_RECALL(OTHER, null, "stat", 0, 0),
    UNIT_CONVERSION(TOOL, null, "conv", 0, 0),
    TOGGLE_BIT_PANEL(TOOL, null, "bits", 0, 0),
    BIT_GROUP(OTHER, null, "", 0, 0),

    RADIX_BIN(NUMBER_BASE, null, "BIN", 0, 0),
    RADIX_OCT(NUMBER_BASE, null, "OCT", 0, 0),
    RADIX_DEC(NUMBER_BASE, null, "DEC", 0, 0),
    RADIX_HEX(NUMBER_BASE, null, "HEX", 0, 0),
    INT_SIZE_S8(INTEGER_SIZE, null, "S8", 0, 0),
    INT_SIZE_S16(INTEGER_SIZE, null, "S16", 0, 0),
    INT_SIZE_S32(INTEGER_SIZE, null, "S32", 0, 0),
    INT_SIZE_S64(INTEGER_SIZE, null, "S64", 0, 0),
    INT_SIZE_U8(INTEGER_SIZE, null, "U8", 0, 0),
    INT_SIZE_U16(INTEGER_SIZE, null, "U16", 0, 0),
    INT_SIZE_U32(INTEGER_SIZE, null, "U32", 0, 0),
    INT_SIZE_U64(INTEGER_SIZE, null, "U64", 0, 0),

    SCIENTIFIC_FUNCTIONS(OTHER, null, "f(x)", 0, 0),
    CURSOR_LEFT(CURSOR, null, "\u25c0", 0, 0),
    CURSOR_RIGHT(CURSOR, null, "\u25b6", 0, 0),
    CURSOR_HOME(CURSOR, null, "\u21e4", 0, 0),
    CURSOR_END(CURSOR, null, "\u21e5", 0, 0),
    CURSOR_POSITION(CURSOR, null, "", 0, 0),
    EMPTY(OTHER, null, "", 0, 0),
    SELECT_TO_HOME(CURSOR, null, "\u21e4", 0, 0),
    SELECT_TO_END(CURSOR, null, "\u21e5", 0, 0),

    PARENTH_OPEN(PARENTHESIS, null, "(", 0, 0),
    PARENTH_CLOSE(PARENTHESIS, null, ")", 0, 0),
    EQUALS(CommandCategory.EQUALS, null, " = ", 0, 0),
    ENTER(CommandCategory.EQUALS, null, "ENTER", 0, 0),
    INSERT_SEPARATOR(OTHER, null, "", 0, 0),
    IMPLICIT_POWER(OTHER, "1", "", F.DIGIT, 0),
    STATISTIC_RESULT(MEMORY, null, "MS", 0, 0),
    PRIMARY_ACTION(TOOL, null, "", 0, 0),
    SECONDARY_ACTION(TOOL, null, "", 0, 0),
    TERTIARY_ACTION(TOOL, null, "", 0, 0);

    /** The entry flags. */
    private static final class F {
        /** Part of a typed number (a digit run starts with one). */
        static final int PRIMARY = 1;
        /** Inside a number's body: digits, the point and the fraction bar. */
        static final int INFIX = 2;
        /** Allowed once in a number and never after its exponent: the decimal point. */
        static final int FUNCTION = 4;
        /** Takes the operand written after it. */
        static final int OPERAND_AFTER = 8;
        /** Takes the operand written before it. */
        static final int OPERAND_BEFORE = 16;
        static final int BINARY = 32;
        static final int UNARY = 64;
        static final int RIGHT_ASSOCIATIVE = 128;
        static final int MISC = 256;
        static final int REAL_ONLY = 512;
        /** Keeps the angle unit and hyperbolic flag it was entered with. */
        static final int VARIANT = 1024;
        static final int STACK_ONLY = 2048;
        static final int LEADING_ZERO = 4096;
        static final int DIGIT = PRIMARY | INFIX;
    }

    private final CommandCategory category;
    private final String symbol;
    private final String label;
    private final int flags;
    /** Binding strength as an operator; 0 for commands that are not operators. */
    private final int precedence;

    CalculatorCommand(CommandCategory category, String symbol, String label, int flags, int precedence) {
        this.category = category;
        this.symbol = symbol;
        this.label = label;
        this.flags = flags;
        this.precedence = precedence;
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }

    @Override
    public CalculatorCommand getCommand() {
        return this;
    }

    public CommandCategory getCategory() {
        return category;
    }

    /** The text this command adds to a typed number, e.g. "7", "." or "E". */
    public String getSymbol() {
        return symbol != null ? symbol : label;
    }

    /** The name shown for an operator or function before its operand is typed. */
    public String getName() {
        return label.trim();
    }

    /** The key text; in RPN input the equals key enters. */
    public String getLabel(boolean rpn) {
        return rpn && this == EQUALS ? ENTER.label : label;
    }

    /** The keypad font: digits in the monospaced face, functions and constant symbols in the serif ones. */
    public String getFontName(boolean rpn) {
        if (has(F.INFIX)) {
            return "MONO1";
        }
        if (category == CommandCategory.FUNCTION && has(F.OPERAND_AFTER) && precedence == 100) {
            return "SERI1";
        }
        if (category == CONSTANT && this != INSERT_CONSTANT) {
            return "SERI2";
        }
        return category == OPERATOR || category == CommandCategory.FUNCTION ? "SANS2" : "SANS1";
    }

    /**
     * The text in an equation: operators in operator colour and parentheses marked for bracket
     * highlighting. Trigonometric and angle entries add the angle unit they were entered with when
     * it is not the calculator's current one, or "h" when hyperbolic, as the parser reads them.
     */
    @Override
    public String format(Calculator calculator, ModeData modeData) {
        if (this == DECIMAL_POINT) {
            return SymbolSet.decimalSeparator;
        }
        if (this == PARENTH_OPEN || this == PARENTH_CLOSE) {
            return "<p>" + label + "</p>";
        }
        String text = label;
        if (has(F.VARIANT) && modeData instanceof ScientificData) {
            ScientificData data = (ScientificData) modeData;
            if (data.hyperbolic && this != ANGLE && this != ARGUMENT) {
                text = label + "h";
            } else if (calculator == null || data.angleUnit != calculator.getAngleUnit()) {
                text = label + data.angleUnit.getSuffix();
            }
        }
        return precedence > 0 && this != NEGATE ? "<o>" + text + "</o>" : text;
    }

    /**
     * Whether an operand whose outermost command is this one needs parentheses where it stands
     * beside the command outer: when this binds more loosely than outer, or equally on the side
     * that outer's associativity does not group.
     */
    @Override
    public boolean accepts(CalculatorCommand outer, CalcVariable variable) {
        if (precedence == 0 || outer.precedence == 0) {
            return false;
        }
        if (precedence != outer.precedence) {
            return precedence < outer.precedence;
        }
        if (!outer.has(F.BINARY)) {
            return true;
        }
        boolean leftOperand = variable == CalcVariable.Y || variable == CalcVariable.SECONDARY;
        return leftOperand == outer.has(F.RIGHT_ASSOCIATIVE);
    }

    /** The sign of how much more tightly this command binds than other. */
    public int comparePrecedence(CalculatorCommand other) {
        return Integer.compare(precedence, other.precedence);
    }

    public boolean isPrimary() {
        return has(F.PRIMARY);
    }

    public boolean isInfix() {
        return has(F.INFIX);
    }

    public boolean isFunction() {
        return has(F.FUNCTION);
    }

    public boolean isUnary() {
        return has(F.UNARY);
    }

    /** Takes the operand before it, like x! or x². */
    public boolean isPrefix() {
        return has(F.OPERAND_BEFORE);
    }

    /** Takes the operand after it, like sin x or -x. */
    public boolean isPostfix() {
        return has(F.OPERAND_AFTER);
    }

    /** A one-operand operation, applied in the reducer's second pass. */
    public boolean isPlaceholder() {
        return has(F.OPERAND_AFTER | F.OPERAND_BEFORE);
    }

    /** A binary operator, applied in the reducer's third pass. */
    public boolean isFunctionCall() {
        return has(F.BINARY);
    }

    public boolean isBinaryOperator() {
        return has(F.BINARY);
    }

    public boolean takesLeftOperand() {
        return has(F.OPERAND_BEFORE);
    }

    public boolean takesRightOperand() {
        return has(F.OPERAND_AFTER);
    }

    /** Written before its operand. */
    public boolean isPrefixOperator() {
        return has(F.OPERAND_AFTER);
    }

    /** Written after its operand, like x!. */
    public boolean isPostfixOperator() {
        return has(F.OPERAND_BEFORE);
    }

    public boolean isParenthesis() {
        return this == PARENTH_OPEN || this == PARENTH_CLOSE;
    }

    public boolean isRightAssociative() {
        return has(F.RIGHT_ASSOCIATIVE);
    }

    /** Applied through applyMiscellaneous: sign, polar and rectangular form, fraction, degrees. */
    public boolean isMiscellaneous() {
        return has(F.MISC);
    }

    /** Needs a real operand, so a complex value is converted or refused. */
    public boolean requiresReal() {
        return has(F.REAL_ONLY);
    }

    public boolean isVariant() {
        return has(F.VARIANT);
    }

    /** A one-operand operation that RPN records with its operand. */
    public boolean hasOperation() {
        return isPlaceholder();
    }

    public boolean isStackOnly() {
        return has(F.STACK_ONLY);
    }

    /** Typed first, it gets a zero before it: ".5" becomes "0.5". */
    public boolean needsLeadingZero() {
        return has(F.LEADING_ZERO);
    }
}
