/*
 * Shared base for the calculator modes: it owns the memory registers, history and random source,
 * and answers settings queries by asking the CalculatorManager it was built with. Display text and
 * commands go to whichever InputHandler is current, and text beginning with "error" is localized
 * through the manager on the way out. execute handles the history and memory commands itself and
 * passes every other request, and some of these, on to the input handler. Unit conversion, binary
 * text and formula text throw IllegalStateException here unless a subclass overrides them.
 */
package com.valralor.calculator;

import com.valralor.calculator.conversions.ConversionResult;
import com.valralor.calculator.conversions.UnitConversion;
import com.valralor.calculator.core.AngleUnit;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.DecimalNotation;
import com.valralor.calculator.core.InputHandler;
import com.valralor.calculator.core.InputMethod;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.core.CommandRequest;
import com.valralor.calculator.equations.AlgebraicInputHandler;
import com.valralor.calculator.history.CalcHistory;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.memory.CalcMemory;
import com.valralor.calculator.memory.MemoryRequest;
import com.valralor.calculator.numbers.NumericValue;
import com.valralor.calculator.stack.RPNInputHandler;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

import control.CalculatorRequest;

import symbols.SymbolSet;

public abstract class Calculator implements ICalculator, Serializable {

    private static final long serialVersionUID = -2067147386426212863L;

    protected final Random random = new Random();

    //
    //  Modes
    //

    protected InputHandler inputHandler = null;

    /**
     * These are the two handlers that CalculatorManager.setInputMethod assigns to inputHandler
     * when the input method changes.
     */
    protected AlgebraicInputHandler algebraicHandler = null;

    protected RPNInputHandler rpnHandler = null;

    /**
     * The manager that created this calculator, used for localization, messages, clearing and the
     * decimal and input settings.
     */
    private final CalculatorManager manager;


    //
    //  History
    //
    protected final CalcHistory history;


    //
    //  Constructor
    //
    public Calculator(final CalculatorManager manager) {
        this.manager = manager;

        // Each calculator gets its own memory and history, so the two modes do not share registers
        // or records.
        calcMemory = new CalcMemory();
        history = new CalcHistory();
    }


    /**
     * Defaults from ICalculator; modes with their own integer size, angle unit or radix override
     * these.
     */
    public IntegerSize getIntegerSize() {
        return ICalculator.DEFAULT_INTEGER_SIZE;
    }

    public AngleUnit getAngleUnit() {
        return ICalculator.DEFAULT_ANGLE_UNIT;
    }

    public Radix getRadix() {
        return ICalculator.DEFAULT_RADIX;
    }

    /** Only scientific mode has hyperbolic functions. */
    public boolean isHyperbolic() {
        return false;
    }

    public final Random getRandom() {
        return random;
    }

    public List<String> getCompletions() {
        return null;
    }

    /**
     * Counts the visible RPN stack entries; needs rpnHandler to have been set, otherwise this
     * throws NullPointerException.
     */
    public final int getRpnCursor() {
        return rpnHandler.getVisibleStackSize();
    }

    /** The mode's zero. */
    public abstract NumericValue getDefaultValue();

    public abstract NumericValue getResultValue();

    public final CalcHistory getHistory() {
        return history;
    }


    //
    //
    //  Memory
    //
    protected final CalcMemory calcMemory;

    public final void storeMemory(int register, NumericValue value) {
        // Invalid values and error values are dropped without notice, so memory holds
        // only valid numbers.
        if (value != null && value.isNumeric() && !value.isError())
            calcMemory.store(register, value);
    }

    public final CalcMemory getCalcMemory() {
        return calcMemory;
    }


    //
    //
    //  Options
    //
    public final String getModeName() {
        return SymbolSet.symbols;
    }

    public final boolean isPrecisionMode() {
        return SymbolSet.digitGrouping;
    }



    public final void showMessage(final String message, Object...args) {
        manager.showMessage(message, args);
    }


    //
    //
    //
    public final String localizeError(String text) {
        // Only text starting with "error" is treated as a message key and sent to the manager;
        // null and ordinary number text are returned as they are.
        if (text != null && text.startsWith("error")) {
            text = manager.localize(text);
        }
        return text;
    }

    public final DecimalNotation getDecimalNotation() {
        return manager.getDecimalNotation();
    }

    public final int getDecimalPrecision() {
        return manager.getDecimalPrecision();
    }

    public final InputMethod getInputMethod() {
        return manager.getInputMethod();
    }

    public final boolean isRpnBuffered() {
        return manager.isRpnBuffered();
    }


    //
    //
    //  State
    //

    @Override
    public final String getDisplayText() {
        // Requires inputHandler to be set; the handler's text passes through localizeError so
        // error keys show translated.
        return localizeError(inputHandler.getDisplayText());
    }

    @Override
    public final String getRadixText(final Radix radix) {
        return localizeError(inputHandler.getRadixText(radix));
    }

    /**
     * Clears nothing itself; it only tells the manager, which notifies the listener with onCleared
     * followed by onStateChanged.
     */
    public final void clearState() {
        manager.onCleared();
    }


    //
    //
    //  Options Methods
    //

    /**
     * Whether the history entry at the index can be used in the current mode.
     *
     * @param historyIndex index of the history entry.
     * @return  Whether the entry is usable in the current mode.
     */
    public boolean isHistoryEntryUsable(int historyIndex) {
        return true;
    }

    /**
     * Whether this Calculator offers Unit Conversions.
     *
     * @return  Whether this Calculator mode offers Unit Conversions.
     */
    public boolean supportsConversions() {
        return false;
    }

    public List<ConversionResult> convertUnits(final UnitConversion conversion) {
        // Pairs with supportsConversions() returning false here; a mode that offers conversions
        // overrides both.
        throw new IllegalStateException("must_be_scientific_mode");
    }

    @Override
    public String getBinaryText() {
        throw new IllegalStateException("must_be_programmer_mode");
    }


    //
    //
    //  Mode Checks
    //

    /**
     * Determine whether the scientific mode is active.
     *
     * @return If the scientific mode is active.
     */
    public final boolean isScientificMode() {
        // Mode numbers match the keys CalculatorManager uses in its map: 0 for the scientific
        // calculator and 1 for the programmer one.
        return getMode() == 0;
    }

    /**
     * Determine whether the programmer mode is active.
     *
     * @return If the programmer mode is active.
     */
    public final boolean isProgrammerMode() {
        return getMode() == 1;
    }


    public String getFormulaText() {
        throw new IllegalStateException("must_be_scientific_mode");
    }


    @Override
    public void execute(final CalculatorRequest request) {
        CalculatorCommand command = request.getCommand();
        int ordinal = command.ordinal();
        // Command ordinals: 29 selects a history record, 44 stores to memory,
        // 46 and 47 clear memory, 48 and 49 add to or subtract from memory 0.
        // History selection and memory storing also pass the request on to the input handler.
        if (ordinal != 29) {
            // Register 0 is the fallback when the request is not a MemoryRequest and so carries no
            // memory location.
            int register = 0;
            if (ordinal != 44) {
                switch (ordinal) {
                    case 46:
                        {
                            int index = request instanceof MemoryRequest ? ((MemoryRequest) request).getMemLocation().intValue() : register;
                            calcMemory.removeRegister(index);
                            return;
                        }
                    case 47:
                        calcMemory.clear();
                        return;
                    case 48:
                    case 49:
                        {
                            // The current value is combined with register 0, starting from the
                            // mode's default value when the register is empty, and stored back
                            // through storeMemory. A command equal to MEMORY_PLUS adds; the other
                            // subtracts. For example, with an empty register and a value of 5,
                            // MEMORY_PLUS stores 0 + 5.
                            NumericValue value = inputHandler.getCurrentValue();
                            if (value != null) {
                                NumericValue stored = calcMemory.getRegister(0);
                                storeMemory(0, (stored == null ? getDefaultValue() : stored)
                                        .combine(command == CalculatorCommand.MEMORY_PLUS ? CalculatorCommand.ADD : CalculatorCommand.SUBTRACT,
                                        getModeData(), value));
                                // After the combine, break lets the request also reach the input
                                // handler; with no current value the method returns and nothing
                                // happens.
                                break;
                            }
                            return;
                        }
                    default:
                        break;
                }
            } else {
                // Stores the current value without returning, so the request continues to
                // inputHandler.execute below.
                storeMemory(request instanceof MemoryRequest ? ((MemoryRequest) request).getMemLocation().intValue() : register,
                        inputHandler.getCurrentValue());
            }
        } else {
            // History removal needs the index carried in a CommandRequest payload; other request
            // types are dropped.
            if (!(request instanceof CommandRequest)) {
                return;
            }
            Integer index = (Integer) ((CommandRequest) request).payload;
            // An index below history.size() removes that entry and stops here. For example, with 3
            // entries, index 2 is removed, while index 3 falls through to the input handler.
            if (index.intValue() < history.size()) {
                history.removeAt(index);
                return;
            }
        }
        // Reached by the default case, by memory arithmetic that had a value, by memory stores and
        // by out-of-range history indexes.
        inputHandler.execute(request);
    }

}
