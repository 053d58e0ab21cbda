/*
 * Front end over the calculator modes: it keeps one Calculator per mode number in calcMap (0
 * scientific, 1 programmer) and forwards display, history, stack and memory queries to the current
 * one. It also holds the settings shared by all modes: decimal notation, decimal precision and
 * input method. Changes to the input method, the RPN stack limit and the RPN undo option are
 * applied to every calculator in the map. The listener is reached only through a weak reference,
 * and execute, setMode and each setter that changes something call onStateChanged.
 */
package com.valralor.calculator;

import com.valralor.calculator.conversions.ConversionResult;
import com.valralor.calculator.conversions.UnitConversion;
import com.valralor.calculator.core.AngleUnit;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.DecimalNotation;
import com.valralor.calculator.core.InputMethod;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.equations.EquationPrintout;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.history.HistoryRecord;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.memory.MemoryRecord;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;
import com.valralor.calculator.statistics.StatisticValue;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.equation.parser.EquationReducer;
import app.equation.parser.EquationParser;
import app.equation.parser.EquationPrinter;

import control.CalculatorListener;
import control.CalculatorRequest;

public class CalculatorManager implements ICalculator, CalculatorListener {

    /**
     * Weak and transient, so the manager does not keep the listener alive and the listener is
     * excluded from serialization. Every notification first checks that both the reference and its
     * target are non-null.
     */
    public transient WeakReference<CalculatorListener> listenerRef = null;

    private static final long serialVersionUID = 3392148295775625100L;

    /**
     * Keys are mode numbers as returned by getMode(); setMode only switches to keys present here.
     */
    private Map<Integer, Calculator> calcMap = null;

    private Calculator currentCalc = null;

    private DecimalNotation decimalNotation = ICalculator.DEFAULT_DECIMAL_NOTATION;

    private InputMethod inputMethod = ICalculator.DEFAULT_INPUT_METHOD;

    /**
     * Kept within 0 to 12 by setDecimalPrecision; 12 is also the value reported when the listener
     * asks for default settings.
     */
    private int decimalPrecision = 12;

    public CalculatorManager() {
        calcMap = new HashMap<>();

        // Mode 0 is scientific, mode 1 is programmer
        calcMap.put(0, new ScientificCalculator(this));
        calcMap.put(1, new ProgrammersCalculator(this));

        // Scientific mode is active after construction.
        currentCalc = calcMap.get(0);
    }


    public final boolean isRpnBuffered() {
        return inputMethod == InputMethod.RPN_BUFFERED;
    }


    public final boolean isProgrammerMode() {
        return currentCalc.isProgrammerMode();
    }

    public final boolean isScientificMode() {
        return currentCalc.isScientificMode();
    }

    public final String getFormulaText() {
        return currentCalc.getFormulaText();
    }


    //
    //
    //  Consolidated ICalculator Calculator Interface.
    //


    @Override
    public final String getDisplayText() {
        return currentCalc.getDisplayText();
    }

    @Override public final String getRadixText(final Radix radix) {
        return currentCalc.getRadixText(radix);
    }

    @Override public final String getBinaryText() {
        return currentCalc.getBinaryText();
    }

    /**
     * Localizes the message through the attached listener, if any.
     * @param message   String to translate.
     * @return  The translated string, or the message itself without a listener.
     */
    @Override
    public final String localize(final String message) {
        String result = message;

        // The field is read once into a local, so the null checks and the call use the same
        // reference; with no live listener the key itself is returned.
        Reference<CalculatorListener> ref = listenerRef;
        if (ref != null) {
            CalculatorListener listener = ref.get();
            if (listener != null) {
                result = listener.localize(message);
            }
        }

        return result;
    }

    /**
     * Notifies the attached listener that the state changed.
     */
    @Override
    public final void onStateChanged() {
        Reference<CalculatorListener> ref = listenerRef;
        if (ref != null) {
            CalculatorListener listener = ref.get();
            if (listener != null) {
                listener.onStateChanged();
            }
        }
    }

    /**
     * Notifies the attached listener that the state was cleared.
     */
    @Override
    public final void onCleared() {
        Reference<CalculatorListener> ref = listenerRef;
        if (ref != null) {
            CalculatorListener listener = ref.get();
            if (listener != null) {
                // Listeners get onCleared and then onStateChanged, in that order.
                listener.onCleared();
                listener.onStateChanged();
            }
        }
    }

    /**
     * Passes a message to the attached listener.
     */
    @Override
    public final void showMessage(final String message, Object... args) {
        Reference<CalculatorListener> ref = listenerRef;
        if (ref != null) {
            CalculatorListener listener = ref.get();
            if (listener != null) {
                listener.showMessage(message, args);
            }
        }
    }
    @Override
    public final boolean useDefaultSettings() {
        Reference<CalculatorListener> ref = listenerRef;
        if (ref != null) {
            CalculatorListener listener = ref.get();
            if (listener != null) {
                return listener.useDefaultSettings();
            }
        }
        // Without a live listener the stored settings are used rather than the defaults.
        return false;
    }


    // methods that pass through to the current Calculator

    @Override
    public final int getMode() {
        // Pass-through methods read currentCalc on each call, so after setMode they follow the new
        // mode at once.
        return currentCalc.getMode();
    }

    public final boolean isEquationFinished() {
        return currentCalc.inputHandler.isEquationFinished();
    }

    public final boolean hasInput() {
        return currentCalc.inputHandler.isEquationActive();
    }

    public final boolean hasIncompleteEntry() {
        return currentCalc.inputHandler.hasIncompleteEntry();
    }

    /** An equation is being typed or a finished one is shown. */
    public final boolean hasCurrentEntry() {
        return hasIncompleteEntry() || hasInput();
    }

    public final String getInputText() {
        // Input text passes through localizeError, so error keys appear translated, as with
        // getDisplayText.
        return currentCalc.localizeError(currentCalc.inputHandler.getInputText());
    }

    public final boolean hasStatistics() {
        return currentCalc.inputHandler.isStatisticMode();
    }

    public final List<StatisticValue> getStatistics() {
        return currentCalc.inputHandler.getStatistics();
    }

    public final boolean isCommandDisabled(final CalculatorCommand command) {
        return currentCalc.inputHandler.isCommandDisabled(command);
    }

    @Override
    public final String getStatusText() {
        return currentCalc.getStatusText();
    }

    @Override
    public final void execute(final CalculatorRequest request) {
        // onStateChanged fires before the current calculator executes the request, not after it.
        onStateChanged();
        currentCalc.execute(request);
    }

    public final void setMode(int mode) {
        // Unknown modes and the already active mode are ignored without notification; for example,
        // setMode(2) does nothing because only 0 and 1 are mapped.
        if (mode != currentCalc.getMode() && calcMap.get(mode) != null) {
            currentCalc = calcMap.get(mode);

            // Notify listeners that the mode changed
            onStateChanged();
        }
    }

    @Override
    public final ModeData getModeData() {
        return currentCalc.getModeData();
    }

    public final EquationPrintout getPrintout() {
        return currentCalc.inputHandler.getPrintout();
    }

    public final List<String> getCompletions() {
        return currentCalc.getCompletions();
    }

    @Override
    public final List<MemoryRecord> getMemoryRecords() {
        return currentCalc.getMemoryRecords();
    }

    public final IntegerSize getIntegerSize() {
        return currentCalc.getIntegerSize();
    }

    public final AngleUnit getAngleUnit() {
        return currentCalc.getAngleUnit();
    }

    public final boolean isHyperbolic() {
        return currentCalc.isHyperbolic();
    }

    public final Radix getRadix() {
        return currentCalc.getRadix();
    }

    public final DecimalNotation getDecimalNotation() {
        // Fall back to the default when the listener asks for default settings.
        Reference<CalculatorListener> ref = listenerRef;
        if (ref != null) {
            CalculatorListener listener = ref.get();
            if (listener != null && listener.useDefaultSettings()) {
                return ICalculator.DEFAULT_DECIMAL_NOTATION;
            }
        }

        return decimalNotation;
    }

    public final void setDecimalNotation(final DecimalNotation decimalNotation) {
        // Setting the same notation again sends no notification.
        if (this.decimalNotation != decimalNotation) {
            this.decimalNotation = decimalNotation;

            onStateChanged();
        }
    }

    public final int getDecimalPrecision() {
        // Fall back to the default when the listener asks for default settings.
        Reference<CalculatorListener> ref = listenerRef;
        if (ref != null) {
            CalculatorListener listener = ref.get();
            if (listener != null && listener.useDefaultSettings()) {
                return 12;
            }
        }

        return decimalPrecision;
    }



    /**
     * getHistorySize uses the history's visible count, while getHistoryIndex returns its full
     * size(); the two can differ.
     */
    public final int getHistorySize() {
        return currentCalc.history.getVisible();
    }

    public final HistoryRecord getHistoryRecord(int index) {
        Calculator currentCalc = this.currentCalc;
        // Rebuilds the record from the stored equation on each call, formatted with the current
        // calculator and its mode data.
        return currentCalc.history.getEquation(index).getRecord(currentCalc, currentCalc.getModeData());
    }

    public final int getHistoryIndex() {
        return currentCalc.history.size();
    }

    public final HistoryRecord pasteEquation(final String equation) {
        Calculator currentCalc = this.currentCalc;
        if (equation != null) {
            try {
                ModeData data = currentCalc.getModeData();
                // Parses the text with the current mode data, evaluates it, then renders the
                // flattened equation and its result as display text.
                EquationEntry entry = EquationReducer.evaluate(EquationParser.parse(equation, data), data);
                String equationText = EquationPrinter.renderText(entry.flattenInto(new ArrayList<>(), true), currentCalc, data);
                String resultText = entry.getResult().toDisplayString(currentCalc, data);
                boolean isError = entry.getResult().isError();
                return new HistoryRecord(null, equationText, resultText, isError, true, entry.isCompound());
            } catch (Exception e) {
                System.out.println("PASTED EQUATION ERROR = " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public final String saveCurrentValue() {
        Calculator currentCalc = this.currentCalc;
        NumericValue value = currentCalc.inputHandler.getCurrentValue();
        if (value == null) {
            // Callers need a current value; without one this throws rather than returning null.
            throw new IllegalStateException("nothing_to_save");
        }
        return value.toSaveText(currentCalc, currentCalc.getModeData());
    }

    public final List<ConversionResult> convertUnits(final UnitConversion conversion) {
        return currentCalc.convertUnits(conversion);
    }

    public final int getRpnCursor() {
        // RPN stack queries need the current calculator's rpnHandler to be set, as
        // Calculator.getRpnCursor does.
        return currentCalc.rpnHandler.getVisibleStackSize();
    }

    public final int getStackLimit() {
        return currentCalc.rpnHandler.getStackLimit();
    }

    public final void setStackLimit(final int newLimit) {
        // Only the current calculator's limit is compared; then every calculator's stack is
        // resized, which keeps all modes on the same limit.
        if (currentCalc.rpnHandler.getStackLimit() != newLimit) {
            for (Calculator calc : calcMap.values()) {
                calc.rpnHandler.resizeStack(newLimit);
            }
            onStateChanged();
        }
    }

    public final String getStackEntry(final int entry) {
        Calculator currentCalc = this.currentCalc;
        // Stack entry text is localized, so an error held on the stack shows as translated text.
        return currentCalc.localizeError(currentCalc.rpnHandler.getStackText(entry));
    }

    public final int getStackCount() {
        return currentCalc.rpnHandler.getStackDepth();
    }

    public final boolean isHistoryEntryUsable(final int historyIndex) {
        return currentCalc.isHistoryEntryUsable(historyIndex);
    }

    public final boolean supportsConversions() {
        return currentCalc.supportsConversions();
    }

    /**
     * The separators in SymbolSet changed: formatted text is rebuilt, since every cache key holds
     * SymbolSet.symbols.
     */
    public final void onNumberFormatChanged() {
        onStateChanged();
    }

    public final void setDecimalPrecision(final int newPrecision) {
        if (decimalPrecision != newPrecision) {
            decimalPrecision = newPrecision;

            // The change check above uses the unclamped value: with precision 12, setting 20
            // passes the check, clamps back to 12 and still notifies.
            if (decimalPrecision > 12) {
                decimalPrecision = 12;
            } else if (decimalPrecision < 0) {
                decimalPrecision = 0;
            }

            onStateChanged();
        }
    }


    public final boolean hasMemory() {
        // hasMemory and hasStoredValues use two different emptiness checks on the current
        // calculator's memory; hasMultipleMemories needs a register count above 1.
        return !currentCalc.calcMemory.isZeroEmpty();
    }

    public final boolean hasStoredValues() {
        return !currentCalc.calcMemory.isEmpty();
    }

    public final boolean hasMultipleMemories() {
        return currentCalc.calcMemory.count() > 1;
    }

    public final boolean isAlgebraicInput() {
        // The InputMethod itself decides whether it counts as algebraic or RPN.
        return inputMethod.isAlgebraic();
    }


    public final InputMethod getInputMethod() {
        return inputMethod;
    }

    public final boolean isRpnInput() {
        return inputMethod.isRpn();
    }

    public final void setInputMethod(final InputMethod inputMethod) {

        final InputMethod last = this.inputMethod;

        // Switching affects every calculator, not just the current one, and is skipped when the
        // method is unchanged.
        if (last != inputMethod) {
            this.inputMethod = inputMethod;

            // Set the input handler accordingly across all Modes.
            for (Calculator calc : calcMap.values()) {

                if (inputMethod.isAlgebraic()) {
                    // For algebraic input, each calculator's active handler becomes its algebraic
                    // one.
                    calc.inputHandler = calc.algebraicHandler;

                    // Clear both handlers when leaving RPN input
                    if (last.isRpn()) {
                        // Coming from RPN, both handlers get CLEAR_SCREEN, so both start from a
                        // cleared screen after the switch.
                        calc.rpnHandler.execute(CalculatorCommand.CLEAR_SCREEN);
                        calc.algebraicHandler.execute(CalculatorCommand.CLEAR_SCREEN);
                    }
                } else {
                    calc.inputHandler = calc.rpnHandler;

                    // ALGEBRAIC Mode
                    if (last.isAlgebraic()) {
                        // An algebraic equation that has input but is not finished is completed
                        // with EQUALS and then reset before RESET_INPUT; a finished one only gets
                        // RESET_INPUT.
                        if (calc.algebraicHandler.hasIncompleteEntry()
                        && !calc.algebraicHandler.isEquationFinished() ) {
                            // Finish the current equation
                            calc.algebraicHandler.execute(CalculatorCommand.EQUALS);
                            calc.algebraicHandler.resetEquation();
                        }

                        calc.algebraicHandler.execute(CalculatorCommand.RESET_INPUT);
                    }

                    // ANY INPUT MODE
                    if (calc.rpnHandler.isOverwriting()) {
                        // This part runs whether or not the previous method was algebraic: an
                        // entry being overwritten is finished before the stack is resized.
                        calc.rpnHandler.execute(CalculatorCommand.FINISH_ENTRY);
                    }
                    calc.rpnHandler.resizeStack(null);
                }
            }

            // A single notification follows the loop over all calculators.
            onStateChanged();
        }
    }

    public final void setRpnOption(boolean isUndoRestoresEntry) {
        // As with setStackLimit, only the current calculator's option is compared before all
        // calculators are updated.
        if (currentCalc.rpnHandler.isUndoRestoresEntry() != isUndoRestoresEntry) {
            for (Calculator calc : calcMap.values()) {
                calc.rpnHandler.setUndoRestoresEntry(isUndoRestoresEntry);
            }
            onStateChanged();
        }
    }

    public final boolean isStackDimmed() {
        return currentCalc.rpnHandler.isStackDimmed();
    }

    public final boolean isEntryDimmed() {
        return currentCalc.rpnHandler.isEntryDimmed();
    }

}
