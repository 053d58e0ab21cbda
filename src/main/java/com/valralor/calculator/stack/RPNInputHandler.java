/*
 * Turns calculator commands into changes to an entry value and a value stack beneath it, keeping
 * undo records and history as it goes. execute is the entry point: it clears the pending undo
 * record, sends the command to one handler by command category, drops the oldest value from a full
 * buffered stack, then stores the before and after states in an undo queue of at most two records.
 * The handlers share the entry, the stack, the three-way entry state and lastX. Each calls
 * saveUndoSnapshot before its first change, so the record holds the state from before the command.
 * Helpers such as enter, pushValue and the ENTER stack command are reused across handlers, so
 * their state rules carry over to their callers. The display and statistics getters read the same
 * fields, and dimming depends on RPN buffering and the entry state.
 */
package com.valralor.calculator.stack;

import text.TextFormatter;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.ProgrammersCalculator;
import com.valralor.calculator.constants.PhysicalConstant;
import com.valralor.calculator.conversions.ConversionResult;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandCategory;
import com.valralor.calculator.core.InputHandler;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.CommandRequest;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.equations.EquationPrintout;
import com.valralor.calculator.history.CalcHistory;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.memory.MemoryRequest;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ProgrammerData;
import com.valralor.calculator.numbers.Complex;
import com.valralor.calculator.numbers.DegreeMinuteSecond;
import com.valralor.calculator.numbers.ErrorValue;
import com.valralor.calculator.numbers.FloatValue;
import com.valralor.calculator.numbers.FloatingPoint;
import com.valralor.calculator.numbers.IntegerValue;
import com.valralor.calculator.numbers.NumericValue;
import com.valralor.calculator.statistics.Statistic;
import com.valralor.calculator.statistics.StatisticValue;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import control.CalculatorRequest;
import app.equation.parser.EquationParser;
import app.equation.parser.EquationReducer;
import undo.StackResizer;
import util.BitMath;

/**
 * The calculator supplies the mode, history, memory registers and random source; this class keeps
 * the stack, the entry, the entry state and the undo records.
 */
public class RPNInputHandler extends InputHandler {
    private static final long serialVersionUID = -5757482572589395148L;
    /**
     * Source of mode checks, mode data, history and memory; it is set once in the constructor.
     */
    private final Calculator calculator;
    /**
     * getAt(0) is the value just below the entry and appears as display level 1; restoring an undo
     * state replaces the whole stack object.
     */
    private CalcStack calcStack = new CalcStack();
    /**
     * Current entry, holding its value and the equation shown for it; restoring an undo state can
     * replace it with the snapshot's entry.
     */
    private UserEntry userEntry;
    /**
     * OVERWRITE means the next digit replaces the entry, PUSH means the next digit first pushes
     * the entry onto the stack, and CONTINUE means digits are appended to the entry being built.
     */
    private EntryState currentState = EntryState.OVERWRITE;
    
    /**
     * Normalized entry operand of the latest unary or binary operation, pushed again by the repeat
     * branch of handleConstantCommand; it is null until the first such operation.
     */
    private NumericValue lastX = null;
    /**
     * When true, undo restores the before-state of the latest command, including an entry still
     * being built. When false, a continuing entry survives the undo and other undos use the older
     * record's after-state.
     */
    private boolean undoRestoresEntry = true;
    /**
     * saveUndoSnapshot sets it at most once per command, so it holds the state from before the
     * command's first change.
     */
    private UndoData undoData = null; // Data to add to the queue at the end of this command.
    /**
     * Newest record first; execute cuts it back to two records after each recorded command.
     */
    private final LinkedList<UndoData> undoQueue = new LinkedList<>();
    
    /**
     * Initialise the entry from the calculator's result value.
     * 
     * @param calculator    a Calculator
     */
    public RPNInputHandler(final Calculator calculator) {
        // The entry starts from the calculator's result value, the same value resetEntry returns
        // to, over an empty stack in OVERWRITE state.
        this.calculator = calculator;
        this.userEntry = new UserEntry(calculator.getResultValue());
    }
    
    /*
     * 
     * ==========
     * Commands
     * ==========
     * 
     */
    
    /**
     * Handle a binary operation on the entry and the first stack value.
     * 
     * @param command   the command
     */
    public final void applyBinaryOperation(final CalculatorRequest command) {
        // A dimmed buffered entry is first passed to the ENTER stack command, so the operator
        // works on the entry as it is then shown.
        ensureEntryCommitted();
        
        // With no stack value to combine, the operator is dropped: the entry is only written to
        // history and a continuing entry is finalized, with undo recorded only if it was
        // continuing.
        if (calcStack.isEmpty()) {
            if (isContinuing()) {
                saveUndoSnapshot();
            }
            commitEntry();
            
            // Clear the operation display.
            commitContinuing();
            userEntry.clearEquation();
        }
        else {
            // The stack loses its first value y whatever the outcome. E.g. stack [7, 3] with entry
            // 2 leaves stack [3] and an entry computed from x = 2 and y = 7, while lastX keeps 2
            // for the repeat command.
            saveUndoSnapshot();
            lastX = userEntry.getValue().normalize();
            
            final CalculatorCommand calcCommand = command.getCommand();
            final NumericValue y = calcStack.popFirst();
            
            NumericValue result;
            
            try {
                result = lastX.combineReversed(calcCommand, calculator.getModeData(), y).simplify();
                // Only a successful result sets PUSH, so the next digit starts a new number; on
                // failure the state stays as it was and an ErrorValue becomes the entry.
                currentState = EntryState.PUSH;
            }
            catch (final Exception e) {
                result = new ErrorValue(e);
                System.out.println(e.getMessage());
            }
            
            // The entry records the operator, y and the result so the display and history can show
            // the whole calculation.
            userEntry.setCalculation(calcCommand, y, result, calculator.getModeData());
            userEntry.setValue(result);
        }
    }
    
    /**
     * Handle entry editing commands.
     * 
     * @param command   the command
     */
    public final void handleEditCommand(final CalculatorRequest command) {
        // Branches on command ordinals; an ordinal without a case leaves everything unchanged.
        switch (command.getCommand().ordinal()) {
            // Writes the entry to history, resets it to the result value and empties the stack,
            // all under one undo record.
            case 25:
                saveUndoSnapshot();
                commitEntry();
                resetEntry();
                calcStack.clear();
                break;
                
            case 26:
                // Undo is recorded only when the entry has a value or the stack is empty. Buffered
                // mode hands the work to the ENTER stack command; otherwise the entry is written
                // to history and reset.
                if (!userEntry.getValue().isEmpty() || calcStack.isEmpty()) {
                    saveUndoSnapshot();
                }
                
                if (calculator.isRpnBuffered()) {
                    handleStackCommand(CalculatorCommand.ENTER);
                }
                else {
                    commitEntry();
                    resetEntry();
                }
                break;
                
            case 27:
                // While an entry is being built, its last character is removed by reparsing the
                // entry text with one character fewer, e.g. text 125 is parsed again as 12.
                if (isContinuing()) {
                    final String text = userEntry.getValue().getStringValue();
                    final NumericValue newValue = NumericValue.parse(text.substring(0, text.length() - 1), calculator.getModeData());
                    if (newValue.isEmpty()) {
                        // Clear the operation display if the entry becomes empty.
                        userEntry.clearEquation();
                        userEntry.setValue(newValue);
                        
                        currentState = EntryState.OVERWRITE;
                    }
                    else {
                        userEntry.setEquationValue(newValue);
                        userEntry.setValue(newValue);
                    }
                    // Returns before the undo step, so deleting characters inside a continuing
                    // entry never saves an undo snapshot.
                    return;
                }
                
                // A finished entry in buffered mode goes to the ENTER stack command instead of
                // being reset.
                if (currentState == EntryState.PUSH && calculator.isRpnBuffered()) {
                    saveUndoSnapshot();
                    handleStackCommand(CalculatorCommand.ENTER);
                }
                else {
                    // Otherwise the entry is written to history and reset to the result value,
                    // with undo recorded only when the entry had a value.
                    if (!userEntry.getValue().isEmpty()) {
                        saveUndoSnapshot();
                    }
                    commitEntry();
                    resetEntry();
                }
                break;
        }
    }
    
    /**
     * Handle constant commands.
     * 
     * @param command   the command
     */
    public final void handleConstantCommand(final CalculatorRequest command) {
        // The three scientific-only constants are pushed with doPreserveX true, so pushValue shows
        // them as the equation and multiplies a continuing entry by them; the other values are
        // pushed plainly.
        switch (command.getCommand().ordinal()) {
            case 18:
                if (calculator.isScientificMode()) {
                    // The payload must be a PhysicalConstant carried by a CommandRequest; any
                    // other request throws a ClassCastException, which execute catches.
                    final Object parameter = ((CommandRequest) command).payload;
                    pushValue(((PhysicalConstant) parameter).getValue(), true);
                }
                break;
                
            case 19:
                if (calculator.isScientificMode()) {
                    pushValue(FloatingPoint.PI, true);
                }
                break;
                
            case 20:
                if (calculator.isScientificMode()) {
                    pushValue(FloatingPoint.E, true);
                }
                break;
                
            case 21:
                final Random random = calculator.getRandom();
                if (calculator.isScientificMode()) {
                    // Draws a random value at the precision of ICalculator.MATH_CONTEXT.
                    final FloatingPoint randomValue = FloatingPoint.random(random, ICalculator.MATH_CONTEXT.getPrecision());
                    
                    // A continuing real integer entry acts as a scale: e.g. random 0.4 times entry
                    // 10 gives 4.0, rounded at scale 0 to 4. That value replaces the entry without
                    // touching the stack.
                    if (isContinuing() && userEntry.getValue().isReal()) {
                        // Scale the random value by the entry and round it to an integer.
                        final FloatingPoint currentValue = ((FloatValue) userEntry.getValue()).toFloatingPoint();
                        if (currentValue.isInteger()) {
                            FloatingPoint newValue = randomValue.multiply2(currentValue);
                            newValue = newValue.roundToScale(0);
                            
                            saveUndoSnapshot();
                            
                            // Push the new starting value.
                            userEntry.clearEquation();
                            userEntry.setValue(newValue);
                            currentState = EntryState.PUSH;
                            // Leaves the switch so the plain push below is skipped.
                            break;
                        }
                    }
                    
                    // A non-integer or non-continuing entry keeps its place, and the raw random
                    // value is pushed above it.
                    pushValue(randomValue, false);
                }
                else if (calculator.isProgrammerMode()) {
                    final IntegerSize integerSize = calculator.getIntegerSize();
                    // The random long is drawn for the current integer size's bit count and
                    // wrapped in an IntegerValue of that size.
                    final long rawValue = BitMath.randomLong(random, integerSize.getBits());
                    final IntegerValue randomValue = new IntegerValue(rawValue, integerSize, null);
                    pushValue(randomValue, false);
                }
                break;
                
            case 22:
                // Pushes the last saved operand again; before any unary or binary operation has
                // run, lastX is null and nothing happens.
                final NumericValue repeatValue = lastX;
                if (repeatValue != null) {
                    pushValue(repeatValue.simplify(), false);
                }
                break;
                
            case 23:
                final ModeData modeData = calculator.getModeData();
                // The payload is the equation text; it is parsed and reduced with the current mode
                // data, and only a numeric result is pushed.
                final String equation = (String) ((CommandRequest) command).payload;
                final NumericValue equationResult = EquationReducer.evaluate(EquationParser.parse(equation, modeData), modeData).getResult();
                if (equationResult.isNumeric()) {
                    pushValue(equationResult.simplify(), false);
                }
                break;
        }
    }
    
    /**
     * Execute the ENTER command.
     */
    public final void enter() {
        // Buffered mode: an overwrite entry goes to the ENTER stack command, a continuing entry is
        // only finalized in place, and a finished entry is written to history and copied onto the
        // stack while staying as the entry.
        if (calculator.isRpnBuffered()) {
            if (isOverwriting()) {
                handleStackCommand(CalculatorCommand.ENTER);
            }
            else if (isContinuing()) {
                saveUndoSnapshot();
                commitContinuing();
            }
            else {
                saveUndoSnapshot();
                commitEntry();
                calcStack.pushFront(userEntry.getValue());
            }
        }
        else {
            // Unbuffered mode always copies the entry onto the stack and then sets OVERWRITE, so
            // the next digit replaces the shown copy instead of pushing it again.
            saveUndoSnapshot();
            commitEntry();
            
            commitContinuing();
            calcStack.pushFront(userEntry.getValue());
            
            currentState = EntryState.OVERWRITE;
        }
        
        // Every path ends with no equation shown for the entry.
        userEntry.clearEquation();
    }
    
    /**
     * Handle history commands.
     * 
     * @param command   the command
     */
    public final void handleHistoryCommand(final CalculatorRequest command) {
        final CalculatorCommand calcCommand = command.getCommand();
        
        final CalcHistory history = calculator.getHistory();
        switch (calcCommand.ordinal()) {
            case 28:
                // Only the history is emptied; the entry value and the stack stay as they are.
                history.clear();
                if (userEntry.isRepeatable()) {
                    // Clear the result history data without resetting the display.
                    userEntry.clearEquation();
                }
                break;
                
            case 30:
                // The payload is an Integer index into the history; an index at or above the
                // history size is ignored, and the stored equation's result is pushed as a plain
                // value.
                if (command instanceof CommandRequest) {
                    final Object parameter = ((CommandRequest) command).payload;
                    final Integer index = ((Integer) parameter);
                    if (index < history.size()) {
                        final NumericValue historyValue = history.getEquation(index).getResult();
                        pushValue(historyValue, false);
                    }
                }
                break;
        }
    }
    
    /**
     * Handles memory commands by ordinal: storing from the entry or a stack level, finalizing the
     * entry, and recalling a register.
     */
    public final void handleMemoryCommand(final CalculatorRequest command) {
        switch (command.getCommand().ordinal()) {
            case 42:
                final MemoryRequest storeRequest = (MemoryRequest) command;
                // otherLocation picks the source: 0 is the entry, and 1 to the stack size is a
                // display level read with getAt(level - 1), e.g. 2 stores the second stack value;
                // any other value stores nothing.
                final int storeOtherLocation = storeRequest.getOtherLocation();
                final int storeMemLocation = storeRequest.getMemLocation();
                
                if (storeOtherLocation == 0) {
                    // Store the current value.
                    calculator.storeMemory(storeMemLocation, userEntry.getValue().simplify());
                }
                else if (storeOtherLocation > 0 && storeOtherLocation <= calcStack.size()) {
                    // Store the value at the given stack level.
                    calculator.storeMemory(storeMemLocation, calcStack.getAt(storeOtherLocation - 1));
                }
                break;
                
            case 43:
                final MemoryRequest addRequest = (MemoryRequest) command;
                // Stores the simplified entry at the request's location, as the otherLocation 0
                // case of the store branch does.
                calculator.storeMemory(addRequest.getMemLocation(), userEntry.getValue().simplify());
                break;
                
            case 44:
            case 48:
            case 49:
                // These commands only finalize a continuing entry, and record undo only when there
                // is one to finalize.
                if (isContinuing()) {
                    saveUndoSnapshot();
                }
                
                commitContinuing();
                break;
                
            case 45:
                // Decide which register to recall.
                int memLocation = 0;
                if (command instanceof MemoryRequest) {
                    memLocation = ((MemoryRequest) command).getMemLocation();
                }
                
                final NumericValue memoryValue = calculator.getCalcMemory().getRegister(memLocation);
                if (memoryValue != null) {
                    pushValue(memoryValue, false);
                }
                break;
        }
    }
    
    /**
     * Handle operation commands.
     * 
     * @param command   the command
     */
    public final void handleOperatorCommand(final CalculatorRequest command) {
        final CalculatorCommand calcCommand = command.getCommand();
        final CommandCategory category = calcCommand.getCategory();
        
        // hasEquation is read before any change, so later branches see the entry as the command
        // found it.
        final boolean hasEquation = userEntry.hasEquation();
        final ModeData modeData = calculator.getModeData();
        
        switch (calcCommand.ordinal()) {
            case 94:
                // useMemory lets the command run on the default value when RPN mode has recall
                // enabled.
                final boolean useMemory = modeData.isRpnMode() && modeData.isRecallEnabled();
                
                final NumericValue originalValue = userEntry.getValue();
                // Nothing happens when the entry still equals the mode's zero, unless RPN recall
                // is enabled.
                if (useMemory || !originalValue.equals(calculator.getDefaultValue())) {
                    // applyMiscellaneous has three outcomes. An empty result clears the equation
                    // and leaves OVERWRITE. An inexact one keeps building as CONTINUE with no undo
                    // record. An exact one becomes PUSH with undo recorded.
                    EntryState entryState = EntryState.OVERWRITE;
                    
                    final NumericValue newValue = originalValue.applyMiscellaneous(calcCommand, modeData);
                    
                    if (newValue.isEmpty()) {
                        userEntry.clearEquation();
                    }
                    else if (!newValue.isExact()) {
                        // Not exact - display an equation.
                        entryState = EntryState.CONTINUE;
                        userEntry.setEquationValue(newValue);
                    }
                    else {
                        // With no equation, or a plain number that is not a constant, the new
                        // value simply becomes the equation. Otherwise RPN mode adds the command
                        // as an operation on the shown equation, while other modes write the old
                        // equation to history and start again from the new value.
                        if (!hasEquation || (userEntry.isPlainNumeric() && !originalValue.isConstant())) {
                            saveUndoSnapshot();
                            userEntry.setEquationValue(newValue);
                            entryState = EntryState.PUSH;
                        }
                        else {
                            if (modeData.isRpnMode()) {
                                saveUndoSnapshot();
                                userEntry.setOperation(calcCommand, modeData, newValue);
                                entryState = EntryState.PUSH;
                            }
                            else {
                                saveUndoSnapshot();
                                commitEntry();
                                userEntry.setEquationValue(newValue);
                                entryState = EntryState.PUSH;
                            }
                        }
                    }
                    
                    userEntry.setValue(newValue);
                    currentState = entryState;
                }
                break;
                
            case 102:
            case 103:
                if (calculator.isScientificMode()) {
                    final NumericValue oldValue = userEntry.getValue();
                    
                    NumericValue result;
                    try {
                        // A failure is printed and ends the command, leaving the entry unchanged
                        // and no undo record.
                        result = oldValue.applyMiscellaneous(calcCommand, modeData);
                    }
                    catch (final Exception e) {
                        System.out.println(e.getMessage());
                        return;
                    }
                    
                    // The same instance coming back means the command changed nothing; a result
                    // that is an error is also ignored.
                    if (result != oldValue && !result.isError()) {
                        // An exact result finishes the entry as PUSH and is undoable; an inexact
                        // one stays editable as CONTINUE and is shown as the equation.
                        final EntryState entryState = (result.isExact() ? EntryState.PUSH : EntryState.CONTINUE);
                        
                        if (entryState == EntryState.PUSH) {
                            saveUndoSnapshot();
                        }
                        
                        // Add the current entry to the history.
                        commitEntry();
                        
                        if (entryState == EntryState.CONTINUE) {
                            userEntry.setEquationValue(result);
                        }
                        else {
                            userEntry.clearEquation();
                        }
                        
                        userEntry.setValue(result);
                        currentState = entryState;
                        return;
                    }
                }
                break;
                
            case 100:
            case 101:
                if (calculator.isScientificMode()) {
                    final NumericValue oldValue = userEntry.getValue();
                    
                    // A complex entry in the wrong form is converted at once: IMAGINARY on a polar
                    // value, or a command needing a real value on a rectangular one, is applied to
                    // the entry after it is written to history.
                    if (oldValue instanceof Complex) {
                        final Complex complex = (Complex) oldValue;
                        if ((calcCommand == CalculatorCommand.IMAGINARY && complex.isPolar())
                                || (calcCommand.requiresReal() && complex.isRectangular())) {
                            saveUndoSnapshot();
                            commitEntry();
                            userEntry.clearEquation();
                            
                            final NumericValue result = oldValue.applyMiscellaneous(calcCommand, modeData);
                            userEntry.setValue(result);
                            return;
                        }
                    }
                    
                    // IMAGINARY on any other value pushes i with doPreserveX true, so a continuing
                    // entry is multiplied by i and an entry of just a minus sign becomes minus i.
                    // A DMS entry is finalized first, so it is pushed beneath i instead.
                    if (calcCommand == CalculatorCommand.IMAGINARY) {
                        saveUndoSnapshot();
                        
                        if (oldValue instanceof DegreeMinuteSecond) {
                            commitContinuing();
                        }
                        
                        // Push an imaginary unit, then continue the operation.
                        pushValue(Complex.IMAGINARY_UNIT, true);
                    }
                    else if (!(oldValue instanceof Complex)) {
                        // Apply as a binary operation for non-complex values.
                        applyBinaryOperation(calcCommand);
                    }
                }
                break;
                
            case 112:
                // The request itself must be a StatisticValue; its float value is pushed as a
                // plain entry.
                if (calculator.isScientificMode() && command instanceof StatisticValue) {
                    pushValue(((StatisticValue) command).getFloatValue(), false);
                }
                break;
                
            case 115:
                if (calculator.isProgrammerMode()) {
                    final CommandRequest flipCommand = (CommandRequest) command;
                    // The payload is the index of the bit to flip in the IntegerValue entry.
                    final Integer bit = (Integer) flipCommand.payload;
                    
                    final IntegerValue oldValue = (IntegerValue) userEntry.getValue();
                    
                    final IntegerValue newValue = oldValue.flipBit(bit);
                    // In unbuffered mode, a result equal to the mode's default value gets
                    // OVERWRITE so the next digit replaces it; every other result gets PUSH.
                    final EntryState entryState = (modeData.getDefaultValue().equals(newValue) && !calculator.isRpnBuffered()
                            ? EntryState.OVERWRITE
                            : EntryState.PUSH);
                    
                    // Commit the current entry.
                    saveUndoSnapshot();
                    commitEntry();
                    
                    userEntry.setValue(newValue);
                    userEntry.clearEquation();
                    currentState = entryState;
                }
                break;
                
            case 113:
                if (calculator.isScientificMode()) {
                    // The request is a ConversionResult; a null toValue means nothing changes.
                    // reset is called on the result before it is added to history.
                    final ConversionResult conversionResult = (ConversionResult) command;
                    if (conversionResult.toValue != null) {
                        saveUndoSnapshot();
                        commitEntry();
                        
                        // Add the conversion to the history.
                        final CalcHistory history = calculator.getHistory();
                        conversionResult.reset();
                        history.add(conversionResult);
                        
                        // Push the new value without displaying an equation.
                        userEntry.clearEquation();
                        userEntry.setValue(conversionResult.toValue);
                        currentState = EntryState.PUSH;
                    }
                }
                break;
                
            default:
                // In programmer mode, radix and integer-size commands build new mode data that
                // changes one of the two settings and keeps the other.
                if (calculator.isProgrammerMode()
                        && (category == CommandCategory.NUMBER_BASE || category == CommandCategory.INTEGER_SIZE)) {
                    final ProgrammersCalculator programmerCalc = (ProgrammersCalculator) calculator;
                    final ProgrammerData modeData1 = (ProgrammerData) modeData;
                    
                    final Radix newRadix = (category == CommandCategory.NUMBER_BASE
                            ? Radix.fromCommand(calcCommand)
                            : modeData1.radix);
                    final IntegerSize newSize = (category == CommandCategory.INTEGER_SIZE
                            ? IntegerSize.fromCommand(calcCommand)
                            : modeData1.integerSize);
                    final ProgrammerData newModeData = new ProgrammerData(newRadix, newSize);
                    
                    // A radix change only shows the entry in the new base and records no undo;
                    // restoreUndo also keeps the current radix.
                    if (newRadix != modeData1.radix) {
                        // Cannot be undone.
                        final IntegerValue oldValue = (IntegerValue) userEntry.getValue();
                        final IntegerValue newValue = oldValue.withRadix(newRadix);
                        userEntry.setValue(newValue);
                        programmerCalc.setCurrentData(newModeData);
                    }
                    else if (newSize != modeData1.integerSize) {
                        // A size change converts the entry and then every stack value by index,
                        // e.g. a three-value stack is rewritten at 0, 1 and 2. The new mode data
                        // is set only after all of them are converted.
                        saveUndoSnapshot();
                        commitEntry();
                        
                        // Convert the current entry.
                        final IntegerValue oldValue = (IntegerValue) userEntry.getValue();
                        final IntegerValue newValue = oldValue.convertToSize(newSize);
                        userEntry.setValue(newValue);
                        
                        userEntry.clearEquation();
                        
                        // Convert the stack values.
                        for (int i = 0; i < calcStack.size(); i++) {
                            final IntegerValue stackValue = (IntegerValue) calcStack.getAt(i);
                            final IntegerValue newStackValue = stackValue.convertToSize(newSize);
                            calcStack.replaceAt(i, newStackValue);
                        }
                        
                        programmerCalc.setCurrentData(newModeData);
                        // A continuing entry has just been replaced by its converted value, so it
                        // is marked finished.
                        if (isContinuing()) {
                            currentState = EntryState.PUSH;
                        }
                    }
                }
                break;
        }
    }
    
    /**
     * Handle number entry commands.
     * 
     * @param command   the command
     */
    public final void handleNumberEntry(final CalculatorRequest command) {
        // A finished entry is pushed onto the stack before new digits start. Undo is recorded for
        // this only in unbuffered mode when undo restores entries.
        if (currentState == EntryState.PUSH) {
            if (undoRestoresEntry && !calculator.isRpnBuffered()) {
                saveUndoSnapshot();
            }
            
            // Push the current entry on to the stack.
            commitEntry();
            
            calcStack.pushFront(userEntry.getValue());
            
            resetEntry();
        }
        else if (isOverwriting()) {
            // Clear the entry.
            resetEntry();
        }
        
        // Read after any reset, so in OVERWRITE and PUSH states the new symbol is added to the
        // reset value.
        final NumericValue currentValue = userEntry.getValue();
        
        final CalculatorCommand calcCommand = command.getCommand();
        String inputText = calcCommand.getSymbol();
        
        // In scientific mode, an exponent typed on an empty entry gets a leading 1. A symbol that
        // needs a leading zero gets 0 before it when the entry is empty or only a minus sign.
        if (calculator.isScientificMode()) {
            if (calcCommand == CalculatorCommand.EXPONENT && currentValue.isEmpty()) {
                inputText = "1" + inputText;
            }
            else if (calcCommand.needsLeadingZero() && (currentValue.isEmpty() || currentValue.isMinusSign())) {
                // Add a leading zero to an empty or minus-only entry.
                inputText = "0" + inputText;
            }
        }
        
        // Text that does not parse, or an error value, leaves the entry unchanged.
        try {
            // The whole entry text plus the new symbol is parsed again, so the parser decides what
            // is valid; e.g. text 12 and symbol 3 are parsed as 123.
            final NumericValue newValue = NumericValue.parse(currentValue.getStringValue() + inputText, calculator.getModeData());
            
            if (!newValue.isError()) {
                userEntry.setEquationValue(newValue);
                userEntry.setValue(newValue);
                
                // The new state comes from isExact: an exact value gives PUSH and an inexact one
                // gives CONTINUE, so more symbols are appended to it.
                currentState = (newValue.isExact() ? EntryState.PUSH : EntryState.CONTINUE);
            }
        }
        catch (final Exception e) {
            System.out.println(e.getMessage());
        }
    }
    
    /*
     * 
     * ==========
     * Other
     * ==========
     * 
     */
    
    /**
     * Handle unary operation commands.
     * 
     * @param command   the command
     */
    public final void handleUnaryCommand(final CalculatorRequest command) {
        // NEGATE is compared by identity with the request and handled by handleOperatorCommand
        // instead.
        if (command == CalculatorCommand.NEGATE) {
            handleOperatorCommand(command);
            return;
        }
        
        ensureEntryCommitted();
        
        // Skip when the RPN-buffered entry is empty.
        if (!calculator.isRpnBuffered() || !userEntry.getValue().isEmpty()) {
            // lastX holds the normalized operand for the repeat command.
            saveUndoSnapshot();
            lastX = userEntry.getValue().normalize();
            
            final CalculatorCommand calcCommand = command.getCommand();
            // A stack-only command leaves the entry's equation out of history, but PERCENT is
            // always written to history.
            boolean stackOnly = calcCommand.isStackOnly();
            
            NumericValue result;
            
            if (calcCommand == CalculatorCommand.PERCENT) {
                stackOnly = false;
            }
            if (!stackOnly) {
                commitEntry();
            }
            
            try {
                // Success sets PUSH; an exception keeps the state and makes an ErrorValue the
                // entry, which is still shown as the operation's result.
                result = lastX.applyUnary(calcCommand, calculator.getModeData()).simplify();
                currentState = EntryState.PUSH;
            }
            catch (final Exception e) {
                result = new ErrorValue(e);
                System.out.println(e.getMessage());
            }
            
            userEntry.setOperation(calcCommand, calculator.getModeData(), result);
            userEntry.setValue(result);
            
            // The first stack value is duplicated so that IMPLICIT_MULTIPLY consumes the copy and the
            // original stays on the stack beneath the result.
            if (calcCommand == CalculatorCommand.PERCENT && !calcStack.isEmpty()) {
                // Apply the result to a copy of the first stack value.
                calcStack.pushFront(calcStack.getAt(0));
                // If the unary step gave r and the stack's first value is t, the copy of t is
                // combined with r, e.g. r = 0.5 and t = 40 leave entry 20 above a stack that still
                // starts with 40. The product is then written to history.
                applyBinaryOperation(CalculatorCommand.IMPLICIT_MULTIPLY);
                
                commitEntry();
            }
        }
    }
    
    /**
     * Handle swap and roll commands.
     * 
     * @param command   the command
     */
    public final void handleStackCommand(final CalculatorRequest command) {
        final CalculatorCommand calcCommand = command.getCommand();
        
        // The first case group moves values between the entry and the stack by name:
        // STACK_ROLL_DOWN, STACK_ROLL_UP, or otherwise a swap with the stack's first value.
        switch (calcCommand.ordinal()) {
            case 32:
            case 34:
            case 35:
                ensureEntryCommitted();
                
                // Undo is recorded only when a continuing entry or a non-empty stack means
                // something will change.
                if (isContinuing() || !calcStack.isEmpty()) {
                    saveUndoSnapshot();
                }
                commitEntry();
                
                // With no stack values, the command only finalizes the entry.
                if (calcStack.isEmpty()) {
                    commitContinuing();
                    userEntry.clearEquation();
                    break;
                }
                
                final NumericValue result;
                // E.g. stack [a, b, c] with a first and entry x. Roll down gives entry c over [x,
                // a, b], roll up gives entry a over [b, c, x], and the other command gives entry a
                // over [x, b, c].
                if (calcCommand == CalculatorCommand.STACK_ROLL_DOWN) {
                    result = calcStack.popLast();
                }
                else {
                    result = calcStack.popFirst();
                }
                
                // Swap the top entry with the stack.
                final NumericValue original = userEntry.getValue();
                if (calcCommand == CalculatorCommand.STACK_ROLL_UP) {
                    calcStack.pushBack(original);
                }
                else {
                    calcStack.pushFront(original);
                }
                
                userEntry.clearEquation();
                userEntry.setValue(result);
                
                // The value moved into the entry counts as finished, so the next digit starts a
                // new number.
                currentState = EntryState.PUSH;
                break;
                
            case 33:
                // Writes the entry to history, resets it, then pops the stack's first value into
                // the entry as PUSH; no undo is recorded while the entry is dimmed.
                if (!isEntryDimmed()) {
                    saveUndoSnapshot();
                }
                
                commitEntry();
                resetEntry();
                if (!calcStack.isEmpty()) {
                    final NumericValue droppedValue = calcStack.popFirst();
                    userEntry.setValue(droppedValue);
                    currentState = EntryState.PUSH;
                }
                break;
                
            case 36:
                // The undo command saves its own snapshot first, so its record goes to the front
                // of the queue. A second undo in a row then reads that record's before-state and
                // returns to the state before the first undo.
                saveUndoSnapshot();
                
                // When entries are restored or one is being built, the front record's before-state
                // is used; otherwise, when two records exist, the back record's after-state is
                // used.
                if (undoRestoresEntry || isContinuing()) {
                    if (undoQueue.size() > 0) {
                        restoreUndo(undoQueue.peekFirst().getStateBefore());
                    }
                }
                else if (undoQueue.size() > 1) {
                    restoreUndo(undoQueue.peekLast().getStateAfter());
                }
                break;
                
            case 37:
                if (command instanceof CommandRequest) {
                    final CommandRequest stackValueCommand = (CommandRequest) command;
                    final Integer position = (Integer) stackValueCommand.payload;
                    
                    // Position 0 is the entry and goes to the ENTER case; 1 to the stack size
                    // removes getAt(position - 1). Null and larger positions are ignored.
                    if (position != null && position <= calcStack.size()) {
                        if (position == 0) {
                            handleStackCommand(CalculatorCommand.ENTER);
                        }
                        else {
                            saveUndoSnapshot();
                            
                            // Remove the stack value.
                            calcStack.removeAt(position - 1);
                        }
                    }
                }
                break;
                
            case 38:
                if (command instanceof CommandRequest) {
                    final CommandRequest recallCommand = (CommandRequest) command;
                    final Integer position = (Integer) recallCommand.payload;
                    // Position 0 copies the entry; setting PUSH makes pushValue push the entry
                    // onto the stack first, so the entry ends up duplicated.
                    final NumericValue copiedValue = (position == 0 ? userEntry.getValue() : calcStack.getAt(position - 1));
                    
                    saveUndoSnapshot();
                    if (position == 0) {
                        currentState = EntryState.PUSH;
                    }
                    
                    pushValue(copiedValue.simplify(), false);
                }
                break;
        }
    }
    
    /**
     * Clear the user entry.
     */
    public final void resetEntry() {
        // The entry goes back to the calculator's result value with no equation, and OVERWRITE
        // lets the next digit replace it.
        userEntry.clearEquation();
        userEntry.setValue(calculator.getResultValue());
        currentState = EntryState.OVERWRITE;
    }
    
    /**
     * Create a snapshot of the current calculator state to restore on Undo.
     */
    public final void saveUndoSnapshot() {
        // Only take a snapshot of the starting values.
        if (undoData == null) {
            // execute sets undoData to null before each command, so later calls in the same
            // command, including nested handler calls, keep the first snapshot.
            undoData = new UndoData(new UndoState(calcStack, userEntry, currentState,
                    lastX, calculator.getModeData()));
        }
    }
    
    
    /**
     * Resize the stack and the stacks held in the undo queue.
     * 
     * @param newSize   the maximum number of stack values to store
     */
    public final void resizeStack(final Integer newSize) {
        // Buffering and dimming are read once, so the live stack and every stack in the undo queue
        // are resized under the same rules; restored states then fit the new capacity.
        final boolean rpnBuffered = calculator.isRpnBuffered();
        final boolean stackDimmed = isStackDimmed();
        
        // Resize and clean the stack.
        calcStack.updateCapacity(newSize, rpnBuffered, stackDimmed);
        
        // Resize the stacks held in the undo queue.
        undoQueue.forEach(new StackResizer(newSize, rpnBuffered, stackDimmed));
    }
    
    /**
     * Perform the command and record the undo data if required.
     * 
     * @param command   the command
     */
    @Override
    public final void execute(final CalculatorRequest command) {
        // Runs in this order: clear undoData, dispatch, trim the stack, then record undo. Category
        // ordinals without a case go to handleOperatorCommand.
        final CalculatorCommand calcCommand = command.getCommand();
        
        try {
            // This will be overwritten if necessary.
            undoData = null;
            
            // Perform the action.
            final CommandCategory category = calcCommand.getCategory();
            switch (category.ordinal()) {
                case 0:
                case 1:
                    handleNumberEntry(command);
                    break;
                case 3:
                    handleConstantCommand(command);
                    break;
                case 4:
                    handleHistoryCommand(command);
                    break;
                case 5:
                    handleStackCommand(command);
                    break;
                case 6:
                    handleEditCommand(command);
                    break;
                case 9:
                    handleUnaryCommand(command);
                    break;
                case 10:
                    applyBinaryOperation(command);
                    break;
                case 11:
                    handleMemoryCommand(command);
                    break;
                case 13:
                    enter();
                    break;
                default:
                    handleOperatorCommand(command);
                    break;
            }
        }
        catch (Exception e) {
            // Any exception from a handler writes the entry to history, clears its equation and
            // sets OVERWRITE; an undo snapshot saved before the failure is still queued below.
            commitEntry();
            userEntry.clearEquation();
            currentState = EntryState.OVERWRITE;
            System.out.println(e.getMessage());
        }
        
        // Drop the last stack value when the stack is full.
        if (calculator.isRpnBuffered() && getVisibleStackSize() >= getMaxStackDepth()) {
            // E.g. capacity 3 gives a maximum depth of 4, so a PUSH entry over 3 buffered values
            // (visible 4) drops the last stack value, leaving 2.
            calcStack.popLast();
        }
        
        // Add the Undo data to the queue.
        if (undoData != null) {
            // The after-state is captured only for commands that saved a snapshot; the record goes
            // to the front, and the queue is then cut back to two records.
            undoData.setStateAfter(new UndoState(calcStack, userEntry, currentState,
                    lastX, calculator.getModeData()));
            
            undoQueue.addFirst(undoData);
            undoData = null;
            
            while (undoQueue.size() > 2) {
                undoQueue.removeLast();
            }
        }
    }
    
    /**
     * Check the command against an empty or error entry.
     * 
     * @param command   the command
     * @return          true if the entry is empty or an error and the command is one of those refused then
     */
    @Override
    public final boolean isCommandDisabled(final CalculatorCommand command) {
        // Only an error or empty entry disables anything. The listed ordinals are then always
        // refused; other commands are refused only when their category ordinal is 7 to 10, and
        // allowed otherwise.
        if (userEntry.isErrorOrEmpty()) {
            final int ordinal = command.ordinal();
            if (ordinal != 32 && ordinal != 100 && ordinal != 112 && ordinal != 115 && ordinal != 128 && ordinal != 34
                    && ordinal != 35 && ordinal != 102 && ordinal != 103) {
                switch (command.getCategory().ordinal()) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        break;
                        
                    default:
                        return false;
                }
            }
            return true;
        }
        
        return false;
    }
    
    @Override
    public final boolean isEquationActive() {
        return userEntry.hasEquation();
    }
    
    @Override
    public final NumericValue getResultValue() {
        final NumericValue value = userEntry.getValue();
        // A non-numeric entry reports FloatingPoint.ZERO instead of itself.
        return (value.isNumeric() ? value : FloatingPoint.ZERO);
    }
    
    @Override
    public final NumericValue getCurrentValue() {
        // A dimmed buffered entry is entered first, so reading this value can change the stack and
        // the entry state.
        ensureEntryCommitted();
        return getEditableValue();
    }
    
    @Override
    public final NumericValue getLastValue() {
        // Only scientific mode reports a last value; other modes get null.
        if (calculator.isScientificMode()) {
            ensureEntryCommitted();
            return getEditableValue();
        }
        else {
            return null;
        }
    }
    
    /**
     * Convert the currently displayed value to a binary string if the calculator is in programmer mode.
     * 
     * @return      the binary text, or null if the value type or calculator mode is incompatible
     */
    @Override
    public final String getBinaryString() {
        // Returns null outside programmer mode, or when the editable value is empty or an error;
        // in programmer mode the editable value is cast to IntegerValue.
        IntegerValue programmerValue = null;
        if (calculator.isProgrammerMode()) {
            programmerValue = (IntegerValue) getEditableValue();
        }
        
        if (programmerValue == null) {
            return null;
        }
        else {
            return programmerValue.toBinaryString();
        }
    }
    
    /**
     * 
     * @param radix radix base for the entry (not the result mode)
     * @return      the radix text
     */
    @Override
    public final String getRadixText(final Radix radix) {
        // Programmer mode pairs the requested radix with the current integer size so the entry can
        // be shown in any base; other modes ignore the radix argument.
        final ModeData modeData = (calculator.isProgrammerMode()
                ? new ProgrammerData(radix, calculator.getIntegerSize())
                : calculator.getModeData());
        return dimText(userEntry.getValue().toDisplayString(calculator, modeData));
    }
    
    /**
     * 
     * @return  the text for the entry row
     */
    @Override
    public final String getInputText() {
        // Unlike getRadixText and getStackText, this text is never dimmed or blanked.
        return userEntry.getValue().simplify().toDisplayString(calculator, calculator.getModeData());
    }
    
    @Override
    public final boolean isEquationFinished() {
        return userEntry.isErrorOrEmpty();
    }
    
    /**
     * The current stack size, including the entry value.
     * 
     * @return the stack depth
     */
    public final int getStackDepth() { return calcStack.size() + 1; }
    
    /**
     * Return the label identifying the stack's current size.
     * 
     * @return the stack label
     */
    @Override
    public final String getDisplayText() {
        // A zero-padded two-digit count in US locale, e.g. 3 visible levels give STACK:03.
        return String.format(Locale.US, "STACK:%02d", getVisibleStackSize());
    }
    
    /**
     * The stack's maximum size, including the entry value.
     * 
     * @return the stack depth
     */
    public final int getMaxStackDepth() { return calcStack.getCapacity() + 1; }
    
    /**
     * Passes on the stack's own limit, separate from the capacity that getMaxStackDepth uses.
     */
    public final int getStackLimit() { return calcStack.getStackLimit(); }
    
    public final boolean isContinuing() { return currentState == EntryState.CONTINUE; }
    
    public final boolean isOverwriting() { return currentState == EntryState.OVERWRITE; }
    
    @Override
    public final boolean hasIncompleteEntry() { return false; }
    
    /**
     * Uses the same error-or-empty test as isEquationFinished.
     */
    @Override
    public final boolean isStatisticMode() { return userEntry.isErrorOrEmpty(); }
    
    public final boolean isEntryDimmed() {
        // Dimmed means buffered mode is showing a finished value that the next digit replaces;
        // ensureEntryCommitted enters such a value before operations.
        return (calculator.isRpnBuffered() && isOverwriting() && !userEntry.isErrorOrEmpty());
    }
    
    /**
     * Whether the stack values are shown dimmed.
     * 
     * @return  true if the stack values are dimmed, false otherwise
     */
    public final boolean isStackDimmed() {
        // With a real entry in buffered mode, the stack is dimmed while an entry is being built,
        // or while an OVERWRITE entry sits over a non-empty stack.
        if (calculator.isRpnBuffered() && !userEntry.isErrorOrEmpty()) {
            return (isContinuing() || (isOverwriting() && !calcStack.isEmpty()));
        }
        return false;
    }
    
    public final String dimText(String text) {
        // An OVERWRITE entry with a value is blanked in buffered mode and wrapped in dim tags
        // otherwise; other states and error or empty entries return the text unchanged.
        if (isOverwriting() && !userEntry.isErrorOrEmpty()) {
            if (calculator.isRpnBuffered()) {
                // Hide the overwritten entry in RPN-buffered mode.
                text = "";
            }
            else {
                text = TextFormatter.concat("<dim>", text, "</dim>");
            }
        }
        return text;
    }
    
    /**
     * Sets whether undoing will restore the incomplete entry value.
     * 
     * @param undoRestoresEntry enable undoing to the incomplete entry
     */
    public final void setUndoRestoresEntry(final boolean undoRestoresEntry) {
        // Read by the undo case of handleStackCommand, by restoreUndo and by handleNumberEntry.
        this.undoRestoresEntry = undoRestoresEntry;
    }
    
    public final boolean isUndoRestoresEntry() {
        return undoRestoresEntry;
    }
    
    public final int getVisibleStackSize() {
        // In buffered mode, a non-PUSH entry with a value is not counted as a level; e.g. 2 stack
        // values show as 2 while overwriting and as 3 once the entry is PUSH.
        return (calculator.isRpnBuffered() &&
                currentState != EntryState.PUSH && !userEntry.isErrorOrEmpty()
                ? calcStack.size()
                : calcStack.size() + 1);
    }
    
    @Override
    public final ModeData getModeData() {
        throw new NullPointerException();
    }
    
    @Override
    public final EquationPrintout getPrintout() {
        return userEntry.buildPrintout(calculator, calculator.getModeData());
    }
    
    /**
     * 
     * @param index Displayed stack level, where level 0 is always the entry value
     * @return      The stack or entry value, or null if the index is too high
     */
    public final String getStackText(final int index) {
        // Index 0 is the dimmed entry, and 1 to the stack size map to getAt(index - 1); e.g. with
        // 2 stack values, indexes 0 to 2 return text and 3 returns null.
        if (index < 0 || index > calcStack.size()) {
            return null;
        }
        
        if (index == 0) {
            return dimText(userEntry.getValue().toDisplayString(calculator, calculator.getModeData()));
        }
        else {
            return calcStack.getAt(index - 1).toDisplayString(calculator, calculator.getModeData());
        }
    }
    
    /**
     * Return the statistics for the displayed stack.
     * 
     * @return          a list containing the statistical values.
     */
    @Override
    public final List<StatisticValue> getStatistics() {
        // The entry counts as a data point when it is finished (PUSH) or in unbuffered mode;
        // otherwise only the stack values are used.
        final boolean enterEntryValue = (currentState == EntryState.PUSH || !calculator.isRpnBuffered());
        if (calculator.isProgrammerMode()) {
            // Each failure throws an IllegalStateException whose message is a key.
            throw new IllegalStateException("must_be_scientific_mode");
        }
        else if (getStackDepth() <= 0) {
            throw new IllegalStateException("stack_is_empty");
        }
        
        int stackOffset = 0;
        
        if (enterEntryValue) {
            // The current entry takes the first position.
            stackOffset++;
        }
        
        // The array is sized by the visible stack size, and stackOffset moves stack values past
        // the entry's slot; e.g. entry 4 over [5, 6] gives [4, 5, 6].
        final FloatingPoint[] stackDoubles = new FloatingPoint[getVisibleStackSize()];
        
        if (enterEntryValue) {
            final NumericValue entryValue = userEntry.getValue().simplify();
            // Error values or complex values stop the calculation with an error key.
            if (entryValue.isError()) {
                throw new IllegalStateException("clear_error");
            }
            else if (entryValue instanceof Complex) {
                throw new IllegalStateException("stack_has_complex");
            }
            
            stackDoubles[0] = ((FloatValue) entryValue).toFloatingPoint();
        }
        
        // Each stack value must be a FloatValue that is neither an error nor complex; the first
        // bad value ends the call with its key.
        for (int i = 0; i < calcStack.size(); i++) {
            final NumericValue stackValue = calcStack.getAt(i);
            if (stackValue.isError()) {
                throw new IllegalStateException("clear_error");
            }
            else if (stackValue instanceof Complex) {
                throw new IllegalStateException("stack_has_complex");
            }
            
            stackDoubles[i + stackOffset] = ((FloatValue) stackValue).toFloatingPoint();
        }
        
        // The calculator is passed along with the array for the statistics calculation.
        return Statistic.calculate(stackDoubles, calculator);
    }
    
    /**
     * Return the current value for editing.
     * 
     * @return  the current entry value
     */
    public final NumericValue getEditableValue() {
        final NumericValue currentValue = userEntry.getValue();
        // Empty entries and error values return null.
        if (!currentValue.isEmpty() && !currentValue.isError()) {
            // A usable value is returned simplified.
            return currentValue.simplify();
        }
        return null;
    }
    
    /**
     * Push a new value as the entry. If not continuing an equation, the equation display will
     * be reset.
     * 
     * @param newValue     the new entry value to push
     * @param doPreserveX  keep the value as the equation, or multiply a continuing entry by it
     */
    public final void pushValue(NumericValue newValue, final boolean doPreserveX) {
        // Null values and error values are ignored, leaving entry, stack and undo data
        // unchanged.
        if (newValue != null && !newValue.isError()) {
            // The snapshot is taken before anything changes, so undo returns to the entry and
            // stack from before the push.
            saveUndoSnapshot();
            
            if (calculator.isProgrammerMode()) {
                // Programmer mode casts the value to IntegerValue and fits it to the current
                // integer size.
                newValue = ((ProgrammersCalculator) calculator).convertToCurrentSize((IntegerValue) newValue);
            }
            
            if (doPreserveX && isContinuing()) {
                // An entry of just a minus sign is replaced by the negated new value, shown as
                // NEGATE applied to it, instead of being multiplied.
                if (userEntry.getValue().isMinusSign()) {
                    // Apply the entered minus sign to the new value.
                    final NumericValue negatedValue = newValue.applyMiscellaneous(CalculatorCommand.NEGATE, calculator.getModeData());
                    
                    userEntry.setEquationValue(newValue);
                    userEntry.setOperation(CalculatorCommand.NEGATE, calculator.getModeData(), negatedValue);
                    userEntry.setValue(negatedValue);
                }
                else {
                    // Setting PUSH makes enter take its finished-entry path and copy the entry
                    // onto the stack, instead of only finalizing it.
                    currentState = EntryState.PUSH;
                    
                    enter();
                    
                    userEntry.setEquationValue(newValue);
                    userEntry.setValue(newValue);
                    // E.g. with continuing entry 2 and pi: enter copies 2 onto the stack, pi
                    // becomes the entry, and the multiplication pops the 2 to give 2 times pi.
                    applyBinaryOperation(CalculatorCommand.MULTIPLY);
                    return;
                }
            }
            else {
                // Any entry not in OVERWRITE is kept by pushing it onto the stack; an OVERWRITE
                // entry is simply replaced.
                if (!isOverwriting()) {
                    // Push the current entry.
                    commitEntry();
                    calcStack.pushFront(userEntry.getValue());
                }
                
                // doPreserveX decides whether the new value is shown as the equation or the
                // equation is cleared.
                if (doPreserveX) {
                    userEntry.setEquationValue(newValue);
                }
                else {
                    userEntry.clearEquation();
                }
                userEntry.setValue(newValue);
            }
            
            // Every accepted push ends in PUSH, so the next digit starts a new number.
            currentState = EntryState.PUSH;
        }
    }

    public final void commitContinuing() {
        // Normalizes a continuing entry in place and marks it PUSH; other states are left
        // unchanged.
        if (isContinuing()) {
            userEntry.normalizeValue();
            currentState = EntryState.PUSH;
        }
    }
    
    public final void ensureEntryCommitted() {
        // Runs the ENTER stack command only while the entry is dimmed, so callers can call it in
        // any state.
        if (isEntryDimmed()) {
            handleStackCommand(CalculatorCommand.ENTER);
        }
    }
    
    public final void commitEntry() {
        // History receives the entry's equation built with the current mode data; an entry that is
        // not repeatable adds nothing.
        if (userEntry.isRepeatable()) {
            calculator.getHistory().add(userEntry.toHistoryEquation(calculator.getModeData()));
            userEntry.clearEquation();
        }
    }
    
    
    public final void restoreUndo(final UndoState undoState) {
        // A snapshot with any null part is ignored and nothing changes.
        if (undoState.stack == null || undoState.entry == null || undoState.state == null || undoState.mData == null) {
            return;
        }
        
        // The mode and radix are read before restoring, because the current radix is kept rather
        // than the snapshot's.
        final boolean isProgrammer = calculator.isProgrammerMode();
        final Radix currentRadix = calculator.getRadix();
        
        // Add the current entry to the history.
        commitEntry();
        
        // The entry and state are replaced unless undo keeps entries and one is being built; this
        // test reads the state from before the restore.
        if (undoRestoresEntry || !isContinuing()) {
            userEntry = undoState.entry;
            
            currentState = undoState.state;
            
            // Update the undo entry's value to use the current radix.
            if (isProgrammer && isContinuing()) {
                final IntegerValue oldValue = (IntegerValue) userEntry.getValue();
                userEntry.setValue(oldValue.withRadix(currentRadix));
            }
        }
        
        // The stack and lastX are restored even when the entry is kept.
        calcStack = undoState.stack;
        lastX = undoState.lastX;
        
        // Only the integer size comes back from the snapshot, and the radix stays current, as
        // radix changes record no undo.
        if (isProgrammer && undoState.mData instanceof ProgrammerData) {
            final ProgrammersCalculator programmerCalc = (ProgrammersCalculator) calculator;
            
            final ProgrammerData oldData = (ProgrammerData) undoState.mData;
            final IntegerSize newSize = oldData.integerSize;
            final ProgrammerData modeData = new ProgrammerData(currentRadix, newSize);
            programmerCalc.setCurrentData(modeData);
        }
        
        if (!isContinuing()) {
            // Clear the equation unless an entry is continuing.
            userEntry.clearEquation();
        }
    }
}
