/*
 * Drives CalculatorManager directly, as the screen does: sequences of commands go in and the shown
 * text comes out, with checks on history, the RPN stack, serialization and programmer mode. One
 * manager lives through each test, so state carries over from one press call to the next, for
 * example a result that a later operator continues from. Algebraic results are computed on a
 * worker thread, so every read goes through result, which polls getInputText until text appears or
 * ten seconds pass.
 */
package com.valralor.calculator;

import static com.valralor.calculator.core.CalculatorCommand.*;
import static org.junit.Assert.assertEquals;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.InputMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** The engine as the screen drives it: commands in, result text out. */
public class CalculatorManagerTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with a fresh
     * manager.
     */
    private final CalculatorManager calculator = new CalculatorManager();

    private String press(CalculatorCommand... commands) {
        for (CalculatorCommand command : commands) {
            calculator.execute(command);
        }
        return result(calculator);
    }

    /** The algebraic handler calculates on its worker thread; wait until the result text is there. */
    private static String result(CalculatorManager target) {
        long deadline = System.currentTimeMillis() + 10000;
        String text = target.getInputText();
        // Empty text means the worker is still running. Past the deadline the empty string is
        // returned and the assertion fails on it.
        while (text.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.yield();
            text = target.getInputText();
        }
        return text;
    }

    @Test
    public void algebraicEquationsRespectPrecedenceAndGoToHistory() {
        // 12+3×4 = 12+12 = 24, because multiplication binds tighter than addition.
        assertEquals("24", press(NUM_1, NUM_2, ADD, NUM_3, MULTIPLY, NUM_4, EQUALS));
        assertEquals("27.5", press(NUM_1, NUM_2, DECIMAL_POINT, NUM_5, ADD, NUM_7, DECIMAL_POINT, NUM_5, MULTIPLY, NUM_2, EQUALS));
        // (1+2)/4 = 0.75.
        assertEquals("0.75", press(PARENTH_OPEN, NUM_1, ADD, NUM_2, PARENTH_CLOSE, DIVIDE, NUM_4, EQUALS));
        assertEquals(2, calculator.getHistoryIndex());
        // The history text wraps each operator in <o> tags.
        assertEquals("12<o>+</o>3<o>\u00d7</o>4 = 24", calculator.getHistoryRecord(0).toString());
        // An operator pressed right after a result continues from that result and adds one more
        // history record.
        press(ADD, NUM_1, EQUALS);
        assertEquals(3, calculator.getHistoryIndex());
    }

    @Test
    public void survivesSerializationWithItsHistory() throws Exception {
        press(NUM_7, MULTIPLY, NUM_6, EQUALS);
        press(NUM_1, EQUALS);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(calculator);
        CalculatorManager restored = (CalculatorManager) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(1, restored.getHistoryIndex());
        assertEquals("42", restored.getHistoryRecord(0).result);
        // The restored manager continues from the last result, 1, so 1+2 gives 3.
        restored.execute(ADD);
        restored.execute(NUM_2);
        restored.execute(EQUALS);
        assertEquals("3", result(restored));
    }

    @Test
    public void powerIsRightAssociativeAndPercentIsOfTheLeftOperand() {
        // Right association gives 2^(3^2) = 2^9 = 512, not (2^3)^2 = 64.
        assertEquals("512", press(NUM_2, POWER, NUM_3, POWER, NUM_2, EQUALS));
        // 10% is taken of the left operand: 200 + 20 = 220.
        assertEquals("220", press(NUM_2, NUM_0, NUM_0, ADD, NUM_1, NUM_0, PERCENT, EQUALS));
    }

    @Test
    public void scientificFunctionsUseTheAngleUnitAndTheRightLogarithm() {
        // sin 30 = 0.5 holds in degrees, the starting unit. After ANGLE_UNIT, cos π = −1 holds in
        // radians.
        assertEquals("0.5", press(SIN, NUM_3, NUM_0, EQUALS));
        assertEquals("2", press(LOG10, NUM_1, NUM_0, NUM_0, EQUALS));
        assertEquals("1", press(LN, EULER, EQUALS));
        assertEquals("4", press(SQUARE_ROOT, NUM_1, NUM_6, EQUALS));
        assertEquals("3", press(REAL_PART, PARENTH_OPEN, NUM_3, ADD, NUM_4, IMAGINARY, PARENTH_CLOSE, EQUALS));
        calculator.execute(ANGLE_UNIT);
        assertEquals("-1", press(COS, PI, EQUALS));
        // The two imaginary parts cancel, leaving C(5,2) = 10.
        assertEquals("10", press(PARENTH_OPEN, NUM_5, ADD, IMAGINARY, SUBTRACT, IMAGINARY, PARENTH_CLOSE, COMBINATIONS, NUM_2, EQUALS));
    }

    @Test
    public void pastedEquationsReadDecimalDenominatorsHexDigitsAndIntegerDivision() {
        assertEquals("0.08", calculator.pasteEquation("1/12.5").result);
        calculator.setMode(1);
        // In mode 1 division is integral, so 7/2 gives 3.
        assertEquals("3", calculator.pasteEquation("7/2").result);
        calculator.execute(RADIX_HEX);
        assertEquals("A1", calculator.pasteEquation("A0+1").result);
        // Hex A1/A is 161/10 = 16, which is shown as 10.
        assertEquals("10", calculator.pasteEquation("A1/A").result);
    }

    @Test
    public void programmerPowersWrapWithinTheSignedSize() {
        calculator.setMode(1);
        calculator.execute(INT_SIZE_S8);
        // 3^5 = 243 wraps in signed 8 bits to 243 − 256 = −13.
        assertEquals("-13", press(NUM_3, POWER, NUM_5, EQUALS));
        assertEquals("-1", press(NOT, NUM_0, EQUALS));
        // The ones' complement of 5 is −6, just as NOT 0 is −1.
        assertEquals("-6", press(ONES_COMPLEMENT, NUM_5, EQUALS));
    }

    @Test
    public void rpnCombinesTheEntryWithTheStack() {
        calculator.setInputMethod(InputMethod.RPN);
        press(NUM_2, ENTER, NUM_3);
        // ADD combines the entry 3 with the stacked 2, leaving only 5.
        calculator.execute(ADD);
        assertEquals("5", calculator.getInputText());
        assertEquals(1, calculator.getStackCount());
    }

    @Test
    public void theRpnStackKeepsItsNewestValuesWithinItsLimit() {
        calculator.setInputMethod(InputMethod.RPN);
        calculator.setStackLimit(4);
        // Six values against a limit of 4 leave 6, 5, 4 and 3, newest first. The oldest, 1 and 2,
        // are dropped.
        press(NUM_1, ENTER, NUM_2, ENTER, NUM_3, ENTER, NUM_4, ENTER, NUM_5, ENTER, NUM_6);
        assertEquals(4, calculator.getStackCount());
        assertEquals("6", calculator.getStackEntry(0));
        assertEquals("3", calculator.getStackEntry(3));
    }

    @Test
    public void octalEntryRefusesEightAndNine() {
        calculator.setMode(1);
        calculator.execute(RADIX_OCT);
        // Octal entry ignores 8 and 9, so the next 1 extends 7 to 71.
        assertEquals("7", press(NUM_7, NUM_8, NUM_9));
        assertEquals("71", press(NUM_1));
    }
}
