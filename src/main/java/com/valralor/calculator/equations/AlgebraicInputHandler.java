package com.valralor.calculator.equations;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.ProgrammersCalculator;
import com.valralor.calculator.constants.PhysicalConstant;
import com.valralor.calculator.conversions.ConversionResult;
import com.valralor.calculator.core.CalcVariable;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandCategory;
import com.valralor.calculator.core.InputHandler;
import com.valralor.calculator.core.InputMethod;
import com.valralor.calculator.core.IntegerSize;
import com.valralor.calculator.core.CommandRequest;
import com.valralor.calculator.core.Radix;
import com.valralor.calculator.equations.entries.CommandEntry;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.equations.entries.NumericEntry;
import com.valralor.calculator.equations.entries.OperationEntry;
import com.valralor.calculator.history.CalcHistory;
import com.valralor.calculator.history.HistoryEquation;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.interfaces.IHistoryEquation;
import com.valralor.calculator.memory.MemoryRequest;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ProgrammerData;
import com.valralor.calculator.numbers.Complex;
import com.valralor.calculator.numbers.DegreeMinuteSecond;
import com.valralor.calculator.numbers.FloatValue;
import com.valralor.calculator.numbers.FloatingPoint;
import com.valralor.calculator.numbers.IntegerValue;
import com.valralor.calculator.numbers.NumericValue;
import com.valralor.calculator.statistics.Statistic;
import com.valralor.calculator.statistics.StatisticValue;

import util.BitMath;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.equation.parser.EntryPredicate;
import app.equation.parser.EntryRanges;
import app.equation.parser.EquationParser;
import app.equation.parser.EquationReducer;

import control.CalculatorRequest;
import requests.EquationOwner;

public class AlgebraicInputHandler extends InputHandler implements Runnable, EquationOwner {

	private static final long serialVersionUID = -8485288866622265613L;

	/** The open equation being edited */
	private final Equation equation = new Equation(this);

	/** Cache of evaluated operands (maps span string to evaluation result) */
	private final Map<String, EquationEntry> operandCache = new HashMap<>();

	/** Reference to the parent Calculator instance */
	private final Calculator calculator;

	/** Thread for background equation processing (transient for serialization) */
	public transient Thread worker = null;

	/**
	 * Creates a new AlgebraicInputHandler for the given parent calculator.
	 *
	 * @param owner the parent calculator
	 */
	public AlgebraicInputHandler(Calculator owner) {
		this.calculator = owner;

		// Open a thread to process calculations.
		this.worker = new Thread(this);
		// The worker starts at construction and waits on this object's monitor until a calculation
		// is pending. As a daemon it does not keep the program from exiting.
		this.worker.setDaemon(true);
		this.worker.start();
	}

	/**
	 * Restores the handler state after deserialization.
	 * Also restarts the background worker thread if needed.
	 *
	 * @param in the input stream to read from
	 * @throws IOException if an I/O error occurs
	 * @throws ClassNotFoundException if a class is not found
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		// Restore the object state.
		in.defaultReadObject();

		// Open a thread to process calculations, if not already active.
		if (this.worker == null) {
			// worker is transient, so it is null after deserialization and the field initializer
			// does not run. A new thread is started here, just as the constructor does.
			this.worker = new Thread(this);
			this.worker.setDaemon(true);
			this.worker.start();
		}
	}

	/**
	 * Inserts a numeric value into the equation at the current cursor position.
	 *
	 * @param value the numeric value to enter
	 */
	public final void enterValue(NumericValue value) {
		synchronized (this) {
			insertValue(value, null);
		}
	}

	/**
	 * Inserts a numeric value into the equation at the current cursor position,
	 * optionally wrapping it in parentheses if the command requires it.
	 *
	 * @param value the numeric value to insert
	 * @param command the command about to be applied (or null)
	 */
	public final void insertValue(NumericValue value, CalculatorCommand command) {
		// In programmer mode the value must be an IntegerValue, and it is resized to the current
		// size before anything else. A null or error value is ignored.
		synchronized (this) {

			// Only need to process values without an error.
			if (value == null || value.isError()) return;

			// Convert to the current integer size.
			if (this.calculator.isProgrammerMode())
				value = ((ProgrammersCalculator) this.calculator).convertToCurrentSize((IntegerValue) value);

			// Ensure any previously ended equation is committed before modifying the equation.
			this.commitEquation();

			// Add a separator after an open operand, if needed.
			this.closeOpenOperation();

			// Retrieve active calculator mode data for the current number format settings.
			ModeData modeData = this.calculator.getModeData();

			if (modeData.isTextEntry()) {
				if (this.equation.isCursorAtEnd()) {

					// Retrieve the entry immediately before the cursor, if present.
					EquationEntry entryBeforeCursor = this.equation.getLastEntry();

					// Fold a preceding unary entry into the value where possible.
					if (entryBeforeCursor != null && entryBeforeCursor.isUnary() && !value.isConstant()) {
						// A rectangular complex with zero real part is simplified and absorbs the
						// unary entry. A polar or mixed complex leaves the unary entry in place. A
						// non-complex value always absorbs it.
						if (value instanceof Complex) {
							Complex result = (Complex) value;
							if (!result.isPolar() && result.getReal().isZero()) {
								value = value.applyMiscellaneous(CalculatorCommand.NEGATE, modeData);
								this.equation.backspace();
							}

						} else {
							value = value.applyMiscellaneous(CalculatorCommand.NEGATE, modeData);
							this.equation.backspace();
						}
					}
				}
			}

			// Determine the value variant, if any, based on the command.
			CalcVariable variant = CalcVariable.PRIMARY;

			// Otherwise take the command from the entry immediately before the cursor, if present.
			if (command != null) {
				// A variant command checks the SECONDARY form. Without a command, PRIMARY is used.
				if (command.isVariant())
					variant = CalcVariable.SECONDARY;

			} else if (this.equation.isCursorAtEnd()) {
				EquationEntry entryBeforeCursor = this.equation.getLastEntry();
				// With no explicit command, an operator call or a non-function postfix before the
				// cursor decides whether the value needs parentheses.
				if (entryBeforeCursor != null && (entryBeforeCursor.isFunctionCall() || (entryBeforeCursor.isPostfix() && !entryBeforeCursor.isFunctionCommand())))
					command = entryBeforeCursor.getCommand();
			}

			// Decide whether to wrap the value in parentheses.
			if (command != null && value.accepts(command, variant)) {

				// Open the argument range, add the value, and close it.
				this.equation.addCommand(CalculatorCommand.PARENTH_OPEN, null);
				// Parentheses keep the whole value as the argument of that command.
				this.equation.insertEntries(value.toEquationEntries(modeData));
				this.equation.addCommand(CalculatorCommand.PARENTH_CLOSE, null);

			} else {
				// Insert the value entries at the cursor.
				this.equation.insertEntries(value.toEquationEntries(modeData));
			}
		}
	}

	/**
	 * Inserts the last history result into the equation, if available.
	 *
	 * @param command the command about to be applied to the value, if any
	 * @return true if a value was inserted, false otherwise
	 */
	public final boolean useLastResult(CalculatorCommand command) {
		synchronized (this) {

			// Retrieve the last active history equation result, if any.
			IHistoryEquation lastEquation = this.calculator.getHistory().getLastVisible();
			if (lastEquation != null) {
				// command may be null only when the last result is not Complex, because
				// requiresReal is called on it in that case.
				NumericValue value = lastEquation.getResult();

				// Only need to insert values containing actual numbers.
				if (!value.isError()) {

					// Don't use complex results with commands that require real numbers.
					if (value instanceof Complex && command.requiresReal())
						return false;

					// Add the value to the equation and return.
					this.insertValue(value, command);
					return true;
				}
			}
			// Return false if the last history result was not used.
			return false;
		}
	}

	/**
	 * Clears the operand cache.
	 */
	public final void clearOperandCache() {
		this.operandCache.clear();
	}

	/**
	 * Handles a command that is added after an operand.
	 *
	 * @param request the request containing the command
	 */
	public final void handleOperatorCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();
			ModeData modeData = this.calculator.getModeData();

			// Open a new equation if needed to avoid accidentally modifying the previous result.
			this.commitEquation();

			// Entering an operator right after another operator replaces the earlier one.
			if (this.equation.isCursorAtEnd()) {

				// Replace a previous entry of the same kind with the new command.
				EquationEntry previous = this.equation.getLastEntry();
				if (previous != null && previous.isFunctionCall()) {
					this.equation.backspace();
					this.equation.addCommand(command, modeData);
					return;
				}

				// Use the last result to start the equation if it is empty.
				if (this.equation.isEmpty() && !this.useLastResult(command)) return;

				// Only continue if the cursor follows a terminating entry.
				previous = this.equation.getLastEntry();
				// Operators are only appended after a terminating entry. Otherwise the command is
				// dropped.
				if (previous == null || !previous.isTerminator()) return;

				// Wrap the operand before the cursor in parentheses if it requires it.
				EquationOperand operandBeforeCursor = this.getOperandAtCursor();
				if (operandBeforeCursor != null && operandBeforeCursor.entry.accepts(command, CalcVariable.SECONDARY)) {

					// Move the cursor to the operand start, add an open parenthesis, move the cursor to the end, and add a close parenthesis.
					this.equation.setCursor(operandBeforeCursor.indices[0]);
					this.equation.addCommand(CalculatorCommand.PARENTH_OPEN, null);
					this.equation.moveCursorToEnd();
					this.equation.addCommand(CalculatorCommand.PARENTH_CLOSE, null);
				}
			}

			// Add the command.
			this.equation.addCommand(command, modeData);
		}
	}

	/**
	 * Handles clear and backspace commands.
	 *
	 * @param request the request containing the command
	 */
	public final void handleClearCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();

			// Dispatch is by enum ordinal, so reordering the CalculatorCommand constants changes
			// which branch runs. The same applies to every ordinal switch in this class.
			switch (command.ordinal()) {
				// The active equation is recorded before clearing, and all history is made visible
				// again.
				case 25:
					this.recordEquation();
					this.equation.clear();

					// Make all history equations visible again.
					this.calculator.getHistory().showAll();
					break;

				// This is the same as the case above, but hidden history stays hidden.
				case 26:
					this.recordEquation();
					this.equation.clear();
					break;

				case 27:
				{
					// A second backspace removes an empty entry left at the end by the first, so
					// the user never has to delete an invisible entry.
					this.equation.backspace();

					// If the cursor is at end and the previous entry is empty, remove it as well.
					EquationEntry entry = this.equation.getLastEntry();
					if (this.equation.isCursorAtEnd() && entry != null && entry.isEmpty()) {
						this.equation.backspace();
					}
					break;
				}

				default: { }
			} // End command switch.
		} // End synchronized block.
	} // End method: handleClearCommand.

	/**
	 * Handles command keys representing constant values and random numbers.
	 *
	 * @param request the request containing the command and optional value payload
	 */
	public final void handleConstantCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();
			ModeData modeData = this.calculator.getModeData();

			switch (command.ordinal()) {

				case 18:
				{
					// Only available for scientific calculator at this time.
					if (this.calculator.isScientificMode()) {
						// This request must be a CommandRequest carrying a PhysicalConstant,
						// otherwise the cast throws.
						NumericValue constantValue = ((PhysicalConstant) ((CommandRequest) request).payload).getValue();
						this.enterValue(constantValue);
					}
					break;
				}

				case 19:
					if (this.calculator.isScientificMode())
						this.enterValue(FloatingPoint.PI);
					break;

				case 20:
					if (this.calculator.isScientificMode())
						this.enterValue(FloatingPoint.E);
					break;

				case 21:
				{
					Random random = this.calculator.getRandom();

					if (this.calculator.isScientificMode()) {
						// Open a new equation if needed to avoid accidentally modifying the previous result.
						this.commitEquation();

						// Generate a random value using the calculator precision.
						FloatingPoint randomDouble = FloatingPoint.random(random, ICalculator.MATH_CONTEXT.getPrecision());

						// Scale by the operand at the cursor when it is a whole entered value, and round to an integer.
						EquationOperand operandAtCursor = this.equation.getOperandAtCursor(modeData);
						// A whole entered FloatingPoint at the cursor acts as a range. The draw is
						// multiplied by it and rounded to 0 places. For example, a draw of 0.25
						// with 8 entered gives 2.
						if (operandAtCursor != null && operandAtCursor.entry.getResult() instanceof FloatingPoint) {
							FloatingPoint lastEntry = (FloatingPoint) operandAtCursor.entry.getResult();
							if (lastEntry.isInteger() && lastEntry.isEntered()) {
								FloatingPoint scaled = randomDouble.multiply2(lastEntry);
								List<EquationEntry> entries = scaled.roundToScale(0).toEquationEntries(modeData);

								// Replace the selected operand with the generated value.
								this.equation.replaceRange(entries, operandAtCursor.indices);
								// The operand is replaced in place, so the random value is not
								// entered separately.
								return;
							}
						}

						// Enter the random value.
						this.enterValue(randomDouble);

					} else if (this.calculator.isProgrammerMode()) {

						// Generate a random integer using the current bit size, then insert it.
						IntegerSize size = this.calculator.getIntegerSize();
						// The bit count comes from the current integer size.
						long randomValue = BitMath.randomLong(random, size.getBits());
						this.enterValue(new IntegerValue(randomValue, size, null));
					}
					break;
				}

				case 23:
				{
					// Evaluate the payload string and insert the result.
					List<EquationEntry> entries = EquationParser.parse((String) ((CommandRequest) request).payload, modeData);
					NumericValue result = EquationReducer.evaluate(entries, modeData).getResult();
					// A parsed result is inserted only when it counts as entered.
					if (result.isEntered())
						this.enterValue(result);
					break;
				}

				case 24:
				{
					// Parse the payload string into entries.
					List<EquationEntry> entries = EquationParser.parse((String) ((CommandRequest) request).payload, modeData);
					// Missing entries are stripped before insertion, and the equation is committed
					// first so the entries start a new one.
					EntryRanges.removeMissing(entries);

					// Insert the entries into the equation.
					this.commitEquation();
					this.equation.insertEntries(entries);
					break;
				}

				default: { }
			} // End command switch.
		} // End synchronized block.
	} // End method: handleConstantCommand.

	/**
	 * Handles the equals command, including repeat-last-operation.
	 *
	 * @param request the request containing the equals command
	 */
	public final void handleEqualsCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();
			ArrayList<EquationEntry> lastEntries;

			// Do nothing if there isn't an equation active.
			if (this.equation.isEmpty()) return;

			// Simply enter the equals command for equations in-progress.
			if (!this.equation.endsWithEquals()) {
				this.equation.addCommand(command, null);
				return;
			}

			if (this.equation.isResultError()) return;

			// Retrieve the last operation entries of the current equation.
			lastEntries = this.equation.getLastGroupEntries();
			if (lastEntries == null) return;

			// Commit the current equation to history.
			if (!this.commitEquation()) return;

			// Start a new equation with the last result.
			if (!this.useLastResult(((EquationEntry) lastEntries.get(0)).getCommand())) return;

			// Repeat the last operation entries in the new equation.
			for (EquationEntry entry : lastEntries) {
				if (entry instanceof CommandEntry) {
					this.equation.addCommand(entry.getCommand(), entry.getModeData());
				} else if (entry instanceof NumericEntry) {
					this.equation.insertNumber(entry.getResult());
				} else {
					// Only command and numeric entries can be replayed. Any other entry type
					// abandons the repeat and leaves an empty equation.
					this.equation.clear();
					return;
				}
			}
			// Calculate the result of the new equation.
			this.handleEqualsCommand(CalculatorCommand.EQUALS);
		}
	}

	/**
	 * Handles commands used to recall and manage history equations.
	 *
	 * @param request the request containing the command and optional history index payload
	 */
	public final void handleHistoryCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();
			CalcHistory history = this.calculator.getHistory();

			switch (command.ordinal()) {

				case 28: {

					// Clear the history.
					history.clear();

					// Clear the equation if needed.
					synchronized (this) {
						if (this.isEquationActive())
							this.equation.clear();
					}
					break;
				}

				case 29: {

					// Clear the equation if needed.
					synchronized (this) {
						if (this.isEquationActive())
							this.equation.clear();
					}
					break;
				}

				case 30: {
					if (request instanceof CommandRequest) {
						Integer index = (Integer) ((CommandRequest) request).payload;
						// An index equal to history.size() means the active equation. Committing
						// it adds it at that index. For example, with 4 stored equations, index 4
						// becomes valid and its result is entered.
						if (index.intValue() == history.size() && this.isEquationActive())
							this.commitEquation();

						// Insert the selected history result.
						if (index.intValue() < history.size())
							this.enterValue(history.getEquation(index).getResult());
					}
					break;
				}

				case 31:
				{
					if (request instanceof CommandRequest) {

						// Get the input history index.
						Integer index = (Integer) ((CommandRequest) request).payload;

						// Save any current equation and get the result of the selected history equation.
						this.commitEquation();
						if (index.intValue() >= history.size()) return;
						IHistoryEquation equation = history.getEquation(index);
						NumericValue result = equation.getResult();

						// Retrieve the equation entries.
						List<EquationEntry> entries = equation.getEntries(this.calculator.getModeData());
						EntryRanges.removeMissing(entries);

						if (entries == null) {
							return;
						}

						// Switch to the integer size of the history result if it differs.
						if (result instanceof IntegerValue) {
							IntegerValue integerResult = (IntegerValue) result;
							if (integerResult.getIntegerSize() != this.calculator.getIntegerSize()) {

								// Do not do anything if an equation is already in-progress.
								if (this.hasIncompleteEntry()) {
									return;
								}

								CalculatorCommand modeCommand;
								// The mapping depends on the declaration order of IntegerSize,
								// with ordinals 0 to 7. Any other ordinal throws.
								switch (integerResult.getIntegerSize().ordinal()) {
									case 0: modeCommand = CalculatorCommand.INT_SIZE_S8;  break;
									case 1: modeCommand = CalculatorCommand.INT_SIZE_S16; break;
									case 2: modeCommand = CalculatorCommand.INT_SIZE_S32; break;
									case 3: modeCommand = CalculatorCommand.INT_SIZE_S64; break;
									case 4: modeCommand = CalculatorCommand.INT_SIZE_U8;  break;
									case 5: modeCommand = CalculatorCommand.INT_SIZE_U16; break;
									case 6: modeCommand = CalculatorCommand.INT_SIZE_U32; break;
									case 7: modeCommand = CalculatorCommand.INT_SIZE_U64; break;
									default: throw new IllegalArgumentException("Invalid IntegerSize");
								}
								// The command itself is passed as the request. Its INTEGER_SIZE
								// category reaches the default branch, which clears the equation
								// before the history entries are inserted.
								this.handleGenericCommand(modeCommand);
							}
						}

						// Add the history equation entries to the equation.
						this.equation.insertEntries(entries);
					}
					break;
				}

				default: break;
			} // End switch.
		} // End synchronized block.
	} // End method: handleHistoryCommand.

	/**
	 * Handles memory store and recall commands.
	 *
	 * @param request the request containing memory command details
	 */
	public final void handleMemoryCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();

			switch (command.ordinal()) {

				case 43: {
					// This case requires a MemoryRequest. The completed operand value is stored,
					// otherwise the finished result. Nothing is stored when neither exists.
					MemoryRequest mRequest = (MemoryRequest) request;

					// Store the operand value if available, otherwise the equation result.
					EquationOperand operand = this.getOperandAtCursor();
					if (operand != null) {
						this.calculator.storeMemory(mRequest.getMemLocation(), operand.entry.getResult().simplify());
					} else {
						if (this.isEquationActive())
							this.calculator.storeMemory(mRequest.getMemLocation(), this.equation.getResult().simplify());
					}
					break;
				}

				case 45:
				{
					// Retrieve the memory index to use.
					int memoryIndex = (request instanceof MemoryRequest ? ((MemoryRequest) request).getMemLocation().intValue() : 0);

					// Get the memory value at the given index, if available.
					NumericValue memoryValue = this.calculator.getCalcMemory().getRegister(memoryIndex);
					if (memoryValue != null) {
						this.enterValue(memoryValue);
					}
					break;
				}

				default: break;
			}
		} // End synchronized block.
	} // End method: handleMemoryCommand.

	/**
	 * Handles the remaining commands.
	 *
	 * @param request the request containing the command
	 */
	public final void handleGenericCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();
			CommandCategory category = command.getCategory();

			switch (command.ordinal()) {

				case 94: {
					ModeData modeData = this.calculator.getModeData();

					// In postfix input, apply the command to the last result.
					if (this.commitEquation() && this.calculator.getInputMethod() == InputMethod.ALGEBRAIC_POSTFIX) {
						NumericValue value = this.calculator.getHistory().getLast().getResult();
						if (value instanceof Complex) {
							Complex complex = (Complex) value;
							if (complex.isRectangular() && complex.getReal().isZero()) {
								this.enterValue(value.applyMiscellaneous(command, modeData));
								return;
							}
						}
						this.useLastResult(command);
					}

					EquationEntry entry = this.equation.getLastEntry();
					if (entry != null && this.equation.isCursorAtEnd()) {

						// Remove a previous unary entry.
						if (entry.isUnary()) {
							this.equation.backspace();
							return;
						}

						// Toggle the command before a constant entry.
						if (entry.isConstant()) {
							this.equation.backspace();
							EquationEntry previous = this.equation.getLastEntry();
							if (previous != null && previous.isUnary()) {
								this.equation.backspace();
							} else {
								this.equation.addCommand(command, null);
							}
							this.equation.insertEntry(entry);
							return;
						}

						// Apply the command to a value entry directly.
						if (entry.isValue()) {
							NumericValue value = entry.getResult().applyMiscellaneous(command, modeData);
							this.equation.backspace();
							this.enterValue(value);
							return;
						}

						if (entry.isPrimary()) {

							// Replace the numeric entry before the cursor with the result.
							NumericEntry numericBeforeCursor = this.equation.getNumericBeforeCursor(modeData);
							if (numericBeforeCursor != null) {
								List<EquationEntry> resultEntries = numericBeforeCursor.getResult().applyMiscellaneous(command, modeData).toEquationEntries(modeData);
								// Clearing the children empties the numeric entry before the
								// rewritten value is appended at the end.
								numericBeforeCursor.getChildren().clear();
								this.equation.moveCursorToEnd();
								this.equation.insertEntries(resultEntries);
							}
							return;
						}

						// Wrap the operand at the cursor in an operation entry.
						if (modeData.isTextEntry()) {
							EquationOperand operand = this.getOperandAtCursor();
							if (operand != null) {
								EquationEntry operation = OperationEntry.create(operand.entry.getResult().applyMiscellaneous(command, modeData),
										new CommandEntry(command, null), operand.entry, false);
								this.equation.replaceRange(operation.flattenInto(new ArrayList<>(), false), operand.indices);
								return;
							}
						}
					}

					if (modeData.isTextEntry()) {
						this.equation.addCommand(command, null);
					} else {
						EquationOperand operand = this.equation.getOperandAtCursor(modeData);
						if (operand != null) {
							List<EquationEntry> resultEntries = operand.entry.getResult().applyMiscellaneous(command, modeData).toEquationEntries(modeData);
							this.equation.replaceRange(resultEntries, operand.indices);
							return;
						}
					}
					return;
				}

				case 115:
				{
					if (this.calculator.isProgrammerMode()) {
						Integer bitOffset = (Integer) ((CommandRequest) request).payload;
						ModeData modeData = this.calculator.getModeData();

						// When an operand is selected, flip the bit of the operand.
						EquationOperand selectedOperand = this.getOperandAtCursor();
						if (selectedOperand != null) {
							IntegerValue flipped = ((IntegerValue) selectedOperand.entry.getResult()).flipBit(bitOffset);
							// The replaced range goes to recordOperandHistory, which may log the
							// original operand.
							this.recordOperandHistory(this.equation.replaceRange(flipped.toEquationEntries(modeData), selectedOperand.indices), selectedOperand);

						// Otherwise if the equation is active, flip the bit of the result and start a new equation with it.
						} else if (this.isEquationActive()) {
							// The result is read before commitEquation, because committing clears
							// the equation and its result.
							IntegerValue flipped = ((IntegerValue) this.equation.getResult()).flipBit(bitOffset);
							this.commitEquation();
							this.equation.insertEntries(flipped.toEquationEntries(modeData));

						// Otherwise flip the bit of the default value.
						} else {
							IntegerValue flipped = ((IntegerValue) modeData.getDefaultValue()).flipBit(bitOffset);
							this.equation.insertEntries(flipped.toEquationEntries(modeData));
						}
					}
					return;
				}

				case 108:
				case 109:
				{
					if (this.calculator.isScientificMode() && this.equation.isCursorAtEnd()) {
						EquationEntry functionEntry = null;
						EquationEntry lastEntry = this.equation.getLastEntry();
						if (lastEntry != null && lastEntry.isFunctionCall()) {
							functionEntry = lastEntry;
						}

						// Re-enter the last command entry.
						if (functionEntry != null && (functionEntry.isGroupCommand() || functionEntry.isSeparator())) {
							this.equation.backspace();
							this.equation.addCommand(functionEntry.getCommand(), this.calculator.getModeData());
							return;
						}

						// Otherwise re-enter the command at the last command index.
						int index = this.equation.findEnclosingFunctionIndex();
						if (index >= 0) {
							EquationEntry commandEntry = this.equation.getEntryAt(index);
							if (commandEntry != null) {
								// The cursor is placed two past the last command entry for the
								// backspace. Afterwards it returns to the end.
								this.equation.setCursor(index + 2);
								this.equation.backspace();
								this.equation.addCommand(commandEntry.getCommand(), this.calculator.getModeData());
								this.equation.moveCursorToEnd();
								return;
							}
						}
					}
					return;
				}

				case 112:
					// The request itself must be a StatisticValue.
					if (this.calculator.isScientificMode() && request instanceof StatisticValue) {
						// Enter the selected statistic value.
						this.enterValue(((StatisticValue) request).getFloatValue());
					}
					return;

				case 113: {
					if (this.calculator.isScientificMode()) {
						ConversionResult conversion = (ConversionResult) request;
						if (conversion.toValue != null) {

							// Check if the selected operand should be replaced with the converted value.
							EquationOperand selectedOperand = this.getOperandAtCursor();
							if (!conversion.toValue.isError()) {
								// The operand is replaced only when it holds the converted-from
								// value. Otherwise the equation is recorded and restarted with the
								// converted value.
								if (selectedOperand != null && selectedOperand.entry.getResult().equals(conversion.fromValue)) {
									this.recordOperandHistory(this.equation.replaceRange(conversion.toValue.toEquationEntries(this.calculator.getModeData()), selectedOperand.indices), selectedOperand);

								} else {
									// Clear the equation and start a new one with the converted value.
									this.recordEquation();
									this.equation.clear();
									this.enterValue(conversion.toValue);
								}
							}

							// Add the conversion to the calculation history.
							CalcHistory history = this.calculator.getHistory();
							// The conversion is reset and added to history even when its result
							// is an error.
							conversion.reset();
							history.add(conversion);
						}
					}
					return;
				}

				case 100:
				case 101:
				{
					if (this.calculator.isScientificMode()) {
						ModeData modeData = this.calculator.getModeData();

						// Apply the command directly to a complex result.
						if (this.isEquationActive()) {
							NumericValue lastResult = this.equation.getResult();
							if (lastResult instanceof Complex) {
								Complex complex = (Complex) lastResult;
								// IMAGINARY acts on a polar result, and commands requiring reals
								// act on a rectangular one. An identical returned object means
								// nothing changed.
								if (command == CalculatorCommand.IMAGINARY && complex.isPolar()
										|| command.requiresReal() && complex.isRectangular()) {
									try {
										NumericValue resultValue = lastResult.applyMiscellaneous(command, modeData);
										if (resultValue != lastResult) {
											this.equation.setResult(resultValue);
										}
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}
									return;
								}
							}
						}

						if (command == CalculatorCommand.IMAGINARY) {
							this.enterValue(Complex.IMAGINARY_UNIT);
						} else {
							// The command itself is passed on as the operator request.
							this.handleOperatorCommand(command);
						}
					}
					return;
				}

				case 102:
				case 103:
				{
					if (this.calculator.isScientificMode()) {
						ModeData modeData = this.calculator.getModeData();

						// Apply the command directly to the last result.
						if (this.isEquationActive()) {
							try {
								NumericValue currentValue = this.equation.getResult();
								NumericValue resultValue = currentValue.applyMiscellaneous(command, modeData);
								if (resultValue != currentValue && !resultValue.isError()) {
									this.equation.setResult(resultValue);
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
							}
							return;
						}

						if (this.equation.isCursorAtEnd()) {
							EquationEntry entry = this.equation.getLastEntry();
							if (entry == null) {
								return;
							}

							// Handle value entries directly.
							if (entry.isValue()) {
								try {
									NumericValue lastResult = entry.getResult();
									NumericValue resultValue = lastResult.applyMiscellaneous(command, modeData);
									if (resultValue != lastResult && !resultValue.isError()) {
										this.equation.backspace();
										this.equation.insertEntries(resultValue.toEquationEntries(modeData));
									}
								} catch (Exception e) {
									System.out.println(e.getMessage());
								}
								return;
							}

							if (entry.isPrimary()) {
								// Get the last numeric entry before the cursor.
								NumericEntry numericBeforeCursor = this.equation.getNumericBeforeCursor(modeData);
								if (numericBeforeCursor != null) {
									try {
										NumericValue lastResult = numericBeforeCursor.getResult();
										NumericValue resultValue = lastResult.applyMiscellaneous(command, modeData);
										if (resultValue != lastResult && !resultValue.isError()) {
											numericBeforeCursor.getChildren().clear();
											this.equation.moveCursorToEnd();
											this.equation.insertEntries(resultValue.toEquationEntries(modeData));
										}
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}
								}
								return;
							}

							// Apply the command to the operand at the cursor, if present.
							EquationOperand operand = this.getOperandAtCursor();
							if (operand != null) {
								try {
									NumericValue value = operand.entry.getResult().simplify();
									NumericValue result = value.applyMiscellaneous(command, modeData);
									if (result != value && !result.isError()) {
										this.recordOperandHistory(this.equation.replaceRange(result.toEquationEntries(modeData), operand.indices), operand);
									}
								} catch (Exception e) {
									System.out.println(e.getMessage());
								}
								return;
							}

						} else if (command == CalculatorCommand.FRACTION_BAR) {
							this.equation.addCommand(command, null);

						} else {
							// If a DMS entry is just before the cursor, cycle it.
							EquationEntry previous = this.equation.getEntryBeforeCursor();
							if (previous != null && previous.isDmsMark()) {
								CalculatorCommand prevCommand = previous.getCommand();
								MathContext contextDMS = DegreeMinuteSecond.MATH_CONTEXT;
								CalculatorCommand nextCommand;

								// Ordinals 104, 105 and 106 move to minutes, seconds and degrees
								// in turn, wrapping around. Any other command throws, and
								// execute reports that as unknown_error.
								switch (prevCommand.ordinal()) {
									case 104: nextCommand = CalculatorCommand.MINUTES_MARK; break;
									case 105: nextCommand = CalculatorCommand.SECONDS_MARK; break;
									case 106: nextCommand = CalculatorCommand.DEGREES_MARK; break;
									default: throw new IllegalArgumentException("Invalid DMS command to cycle: ".concat(String.valueOf(prevCommand)));
								}
								this.equation.backspace();
								this.equation.addCommand(nextCommand, null);

							} else {
								// Enter the degree symbol.
								this.equation.addCommand(CalculatorCommand.DEGREES_MARK, null);
							}
						}
					}
					return;
				}

				default:
				{
					// Handle number base and integer size changes.
					if (this.calculator.isProgrammerMode() && (category == CommandCategory.NUMBER_BASE || category == CommandCategory.INTEGER_SIZE)) {

						ProgrammersCalculator equationChangedListener = (ProgrammersCalculator) this.calculator;
						ProgrammerData currentModeData = (ProgrammerData) equationChangedListener.getModeData();
						// A command changes either the radix or the size, never both, because its
						// category selects which one is taken from the command.
						Radix newRadix = (category == CommandCategory.NUMBER_BASE ? Radix.fromCommand(command) : currentModeData.radix);

						IntegerSize newIntegerSize = (category == CommandCategory.INTEGER_SIZE ? IntegerSize.fromCommand(command) : currentModeData.integerSize);

						// Create the updated ProgrammerData to use.
						ProgrammerData newModeData = new ProgrammerData(newRadix, newIntegerSize);

						// Only convert numeric entries if the radix has changed.
						if (newRadix != currentModeData.radix) {
							List<EquationEntry> innerEntries = new ArrayList<>();
							// Numbers are regrouped under the old mode data and re-rendered in the
							// new radix. The mode data is switched before the rebuilt entries are
							// set.
							for (EquationEntry entry : (List<EquationEntry>) EquationReducer.groupNumbers(this.equation.getEquation(), currentModeData, false)) {
								if (entry instanceof NumericEntry)
									innerEntries.addAll(entry.getResult().toEquationEntries(newModeData));
								else
									innerEntries.add(entry);
							}

							// Modify number bases for all numeric inputs in the current equation.
							equationChangedListener.setCurrentData(newModeData);
							this.equation.setEquation(innerEntries);

						} else if (newIntegerSize != currentModeData.integerSize) {
							this.recordEquation();

							// If there is an incomplete entry in the equation, evaluate it before switching modes.
							if (this.hasIncompleteEntry() && !this.isEquationFinished()) {
								this.handleEqualsCommand(CalculatorCommand.EQUALS);
								this.resetEquation();
								this.recordEquation();
							}
							equationChangedListener.setCurrentData(newModeData);
							this.equation.clear();
						}
					}
					break;
				} // End default.
			} // End switch.
		} // End synchronized block.
	} // End method: handleGenericCommand.

	/**
	 * Handles commands that move the cursor.
	 *
	 * @param request the request containing the command
	 */
	public final void handleExponentCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();

			switch (command.ordinal()) {
				// When the equation ends with equals, a backspace is used instead of cursor
				// movement.
				case 129:
					if (this.isEquationActive())
						this.equation.backspace();
					else {
						this.equation.moveCursorLeft();
						this.equation.moveCursorAcrossBoundary(-1);
					}
					break;

				case 130:
					if (this.isEquationActive()) {
						this.equation.backspace();
						this.equation.moveCursorToEnd();
					}
					else {
						this.equation.moveCursorRight();
						this.equation.moveCursorAcrossBoundary(1);
					}
					break;

				case 131:
					if (this.isEquationActive()) {
						this.equation.backspace();
					}
					this.equation.moveCursorToStart();
					break;

				case 132:
					if (this.isEquationActive()) {
						this.equation.backspace();
					}
					this.equation.moveCursorToEnd();
					break;

				case 133:
					// Only allow manually moving the cursor if a complete equation is not active.
					if (!this.isEquationActive()) {
						// The payload must be an Integer cursor position. It is ignored while a
						// finished equation is shown.
						this.equation.setCursor((Integer) ((CommandRequest) request).payload);
						this.equation.moveCursorAcrossBoundary(1);
					}
					break;

				default: break;
			}
		} // End synchronized block.
	} // End method: handleExponentCommand.

	/**
	 * Handles commands that are inserted into the operand at the cursor.
	 *
	 * @param request the request containing the command
	 */
	public final void handleBinaryOperator(CalculatorRequest request) {
		synchronized (this) {
			// Ensure any previously ended equation is committed before modifying the equation.
			this.commitEquation();

			CalculatorCommand command = request.getCommand();
			ModeData modeData = this.calculator.getModeData();

			// In programmer mode, insert the command directly before a unary entry at the cursor.
			if (this.calculator.isProgrammerMode() && !this.equation.isCursorAtEnd()) {
				EquationEntry previous = this.equation.getEntryBeforeCursor();
				EquationEntry current = this.equation.getEntryAtCursor();

				if (current != null && current.isUnary() && (previous == null || !previous.isPrimary())) {
					this.equation.addCommand(command, null);
					return;
				}
			}

			CalculatorCommand implicit = null;
			if (this.equation.isCursorAtEnd() || this.calculator.isProgrammerMode()) {

				EquationOperand operand = this.equation.getOperandAtCursor(modeData);
				if (operand != null) {
					// Insert the command into the operand entries at the cursor position.
					int cursorLocation = this.equation.getCursor() - operand.indices[0];
					List<EquationEntry> insertedEntries = operand.entry.flattenInto(new ArrayList<>(), false);

					// A prefix operator on a lone unary entry gets an implicit multiply first,
					// which shifts the command one slot right. In the example above, it goes to 3.
					if (command.isPrefixOperator() && insertedEntries.size() == 1 && insertedEntries.get(0).isUnary()) {
						implicit = CalculatorCommand.MULTIPLY;
						insertedEntries.add(cursorLocation++, new CommandEntry(implicit, null));
					}

					insertedEntries.add(cursorLocation++, new CommandEntry(command, null));

					// Recalculate the operand and replace it if the result is valid.
					NumericValue value = EquationReducer.parseNumber(insertedEntries, modeData);
					if (value != null && !value.isError()) {
						this.equation.replaceRange(value.toEquationEntries(modeData), operand.indices);

						// Place the cursor after the inserted command.
						this.equation.setCursor(operand.indices[0] + cursorLocation);
					}
					return;

				}
				this.closeOpenOperation();

				// Determine the implicit command to add before the command, if any.
				implicit = (command == CalculatorCommand.EXPONENT ?
						CalculatorCommand.IMPLICIT_POWER : command.isPrefixOperator() ?
								CalculatorCommand.MULTIPLY : null);
			}
			if (implicit != null) {
				this.equation.addCommand(implicit, null);
			}
			this.equation.addCommand(command, null);
		}
	}

	/**
	 * Handles function commands, applying them to the operand at the cursor where possible.
	 *
	 * @param request the request containing the command
	 */
	public final void handleFunctionCommand(CalculatorRequest request) {
		synchronized (this) {
			// This is an identity check against the NEGATE constant, which is forwarded
			// unchanged to handleGenericCommand.
			if (request != CalculatorCommand.NEGATE) {
				// committed records whether a finished equation was just moved to history. Later
				// steps use it to decide whether to work from the last result.
				boolean committed = this.commitEquation();
				CalculatorCommand command = request.getCommand();
				ModeData modeData = this.calculator.getModeData();

				if (command != CalculatorCommand.PERCENT && command.isPlaceholder()) {
					if (!this.equation.isCursorAtEnd()) {
						this.equation.addCommand(command, modeData);
						return;
					}

					if (command.isPostfixOperator()) {
						if (this.equation.isEmpty() && !this.useLastResult(command)) {
							return;
						}
						if (!this.equation.isEmpty() && this.equation.getLastEntry().isTerminator()) {

							// Wrap the operand before the cursor in parentheses if it requires it.
							EquationOperand operand = this.getOperandAtCursor();
							if (operand != null && operand.entry.accepts(command, CalcVariable.PRIMARY)) {
								this.equation.setCursor(operand.indices[0]);
								this.equation.addCommand(CalculatorCommand.PARENTH_OPEN, null);
								this.equation.moveCursorToEnd();
								this.equation.addCommand(CalculatorCommand.PARENTH_CLOSE, null);
							}
							this.equation.addCommand(command, modeData);
							return;
						}
						return;
					}

					// Outside postfix input, only ordinals 89 to 92, 94 and 95 fall through to
					// operand wrapping. All other functions are added as prefix entries.
					if (this.calculator.getInputMethod() != InputMethod.ALGEBRAIC_POSTFIX) {
						switch (command.ordinal()) {
							case 89:
							case 90:
							case 91:
							case 92:
							case 94:
							case 95:
								break;
							default:
								this.closeOpenOperation();
								this.equation.addCommand(command, modeData);
								return;
						}
					}

					if (committed && this.calculator.getInputMethod() == InputMethod.ALGEBRAIC_POSTFIX) {
						this.useLastResult(command);
					}

					// Wrap the operand at the cursor in an operation entry.
					EquationOperand operand = this.getOperandAtCursor();
					if (operand != null) {
						// The default value stands as the operation's result until the equation is
						// recalculated.
						EquationEntry operation = OperationEntry.create(modeData.getDefaultValue(), new CommandEntry(command, modeData), operand.entry, false);
						this.equation.replaceRange(operation.flattenInto(new ArrayList<>(), false), operand.indices);
						return;
					}
					this.closeOpenOperation();
					this.equation.addCommand(command, modeData);
					return;
				}

				EquationOperand operand = this.getOperandAtCursor();
				if (operand != null) {
					try {
						NumericValue value = operand.entry.getResult().simplify().applyUnary(command, modeData);

						// Take the percentage of the left operand when it follows plus or minus.
						if (!value.isError() && command == CalculatorCommand.PERCENT) {
							// For percent after plus or minus, the value becomes left operand
							// times the percent value. For example, a left operand of 200 and a
							// value of 0.1 give 20.
							int operatorIndex = operand.indices[0] - 1;
							EquationEntry entry = this.equation.getEntryAt(operatorIndex);
							if (entry != null && entry.isFunctionCall()) {
								CalculatorCommand operator = entry.getCommand();
								if (operator == CalculatorCommand.ADD || operator == CalculatorCommand.SUBTRACT) {
									// The cursor is moved onto the operator to find the left
									// operand, then restored to the end of the percent operand.
									this.equation.setCursor(operatorIndex);
									EquationOperand leftOperand = this.getOperandAtCursor();
									if (leftOperand != null) {
										value = leftOperand.entry.getResult().combine(CalculatorCommand.MULTIPLY, modeData, value);
									}
									this.equation.setCursor(operand.indices[1]);
								}
							}
						}
						if (!value.isError()) {
							this.recordOperandHistory(this.equation.replaceRange(value.toEquationEntries(modeData), operand.indices), operand);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				} else if (committed) {
					// Apply the function to the last result.
					NumericValue value = this.calculator.getHistory().getLast().getResult();
					if (!value.isError()) {
						this.equation.insertEntries(value.applyUnary(command, modeData).toEquationEntries(modeData));
					}
				}
				return;
			}
			this.handleGenericCommand(request);
		}
	}

	/**
	 * Handles the parenthesis commands.
	 *
	 * @param request the request containing the parenthesis command
	 */
	public final void handleParenthesisCommand(CalculatorRequest request) {
		synchronized (this) {
			CalculatorCommand command = request.getCommand();
			// previous is read before commitEquation. A close parenthesis on an empty or finished
			// equation has already returned, so in the close branch the equation is not committed
			// and previous is non-null.
			EquationEntry previous = this.equation.getLastEntry();

			// Ignore a close parenthesis on an empty or completed equation.
			if (command == CalculatorCommand.PARENTH_CLOSE && (this.equation.isEmpty() || this.equation.endsWithEquals()))
				return;

			// Open a new equation if needed to avoid accidentally modifying the previous result.
			this.commitEquation();

			// Insert the parenthesis directly if not at the end of an equation.
			if (!this.equation.isCursorAtEnd()) {
				this.equation.addCommand(command, null);

			} else if (command == CalculatorCommand.PARENTH_OPEN) {

				// Add a separator after an open operand before opening a new group.
				this.closeOpenOperation();
				this.equation.addCommand(command, null);

			} else {
				// Ignore the close parenthesis after an open parenthesis, postfix or operator entry.
				if (previous.isOpenParenthesis() || previous.isPostfix() || previous.isFunctionCall()) {
					return;
				}

				// Close an open group if there is one.
				if (this.equation.hasOpenGroup()) {
					this.equation.addCommand(command, null);

				} else {
					// Wrap the entire equation in parentheses.
					this.equation.moveCursorToStart();
					this.equation.addCommand(CalculatorCommand.PARENTH_OPEN, null);
					this.equation.moveCursorToEnd();
					this.equation.addCommand(CalculatorCommand.PARENTH_CLOSE, null);
				}
			}
		}
	}

	/**
	 * Commits the current equation to history (if it is active) and clears it.
	 *
	 * @return true if the equation was committed, false otherwise
	 */
	public final boolean commitEquation() {
		synchronized (this) {

			// Only an equation ending with equals is moved to history and cleared. True means the
			// equation is now empty.
			if (!this.isEquationActive()) {
				return false;
			}

			// Add a copy of the current equation to the calculation history.
			this.calculator.getHistory().add(this.equation.createHistoryEquation(this.calculator.getModeData()));

			// Clear the equation.
			this.equation.clear();
		}
		return true;
	}

	/**
	 * Records the current equation to history without clearing it.
	 */
	public final void recordEquation() {
		synchronized (this) {

			if (this.isEquationActive()) {
				// Add a copy of the current equation to the calculation history.
				this.calculator.getHistory().add(this.equation.createHistoryEquation(this.calculator.getModeData()));
			}
		}
	}

	/**
	 * Adds the replaced operand to the history when the replaced entries match the filter.
	 *
	 * @param replaced the entries replaced in the equation
	 * @param operand the operand that was replaced
	 */
	public final void recordOperandHistory(ArrayList<EquationEntry> replaced, EquationOperand operand) {
		// The entry is logged only when some replaced entry matches EntryPredicate(0). This method
		// is not synchronized, and the handlers here call it while holding this monitor.
		if (replaced.stream().anyMatch(new EntryPredicate(0))) {
			ModeData modeData = this.calculator.getModeData();
			NumericValue value = operand.entry.getResult().simplify();
			List<EquationEntry> entries = operand.entry.flattenInto(new ArrayList<>(), true);
			// The logged entry shows the operand entries followed by equals, with the completed
			// value.
			entries.add(new CommandEntry(CalculatorCommand.EQUALS, null));
			this.calculator.getHistory().add(new HistoryEquation(entries, value, modeData));
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public final void execute(CalculatorRequest request) {

		// Every command except equals interrupts the worker, which breaks it out of wait() and
		// sends it back to its outer loop to wait again. Equals leaves it alone so a calculation
		// the equals triggers is not cut short.
		CalculatorCommand command = request.getCommand();

		// Interrupt the worker thread for any command other than equals.
		if (command != CalculatorCommand.EQUALS)
			this.worker.interrupt();

		// Process the current command.
		synchronized (this) {

			// Handlers are dispatched by category ordinal, and unlisted categories go to the
			// generic handler. Any exception becomes the unknown_error message. The notifyAll
			// below then wakes the worker to check for a pending calculation.
			try {
				// Dispatch by the ordinal of the command category.
				switch (command.getCategory().ordinal()) {

					case 0:
					case 1:
						this.handleBinaryOperator(request);
						break;

					case 2:
						this.handleParenthesisCommand(request);
						break;

					case 3:
						this.handleConstantCommand(request);
						break;

					case 4:
						this.handleHistoryCommand(request);
						break;

					case 6:
						this.handleClearCommand(request);
						break;

					case 9:
						this.handleFunctionCommand(request);
						break;

					case 10:
						this.handleOperatorCommand(request);
						break;

					case 11:
						this.handleMemoryCommand(request);
						break;

					case 12:
						this.handleExponentCommand(request);
						break;

					case 13:
						this.handleEqualsCommand(request);
						break;

					default:
						this.handleGenericCommand(request);
				}

			} catch (Exception e) {
				// Show an error message.
				this.calculator.showMessage("unknown_error");
			}

			// Notify any waiting threads.
			this.notifyAll();
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public final boolean isEquationFinished() {
		synchronized (this) {
			return this.equation.isResultError();
		}
	}

	/**
	 * Determines whether the equation has a last entry that is not an equals entry.
	 *
	 * @return true if the last entry exists and is not an equals entry, false otherwise
	 */
	@Override
	public final boolean hasIncompleteEntry() {
		synchronized (this) {
			EquationEntry last = this.equation.getLastEntry();
			return (last != null && !last.isEquals());
		}
	}

	/**
	 * Determines the value of the operand at the cursor, or else the equation result.
	 *
	 * @return the value if it is no error and was entered, or null otherwise
	 */
	public final NumericValue getOperandValue() {
		synchronized (this){

			// Always use the current operand if it exists.
			EquationOperand operand = this.getOperandAtCursor();
			NumericValue lastValue = null;
			if (operand != null) {
				lastValue = operand.entry.getResult();
			} else {
				if (this.isEquationActive())
					lastValue = this.equation.getResult();
			}

			// Only entered values without an error count. Otherwise this returns null.
			if (lastValue != null && !lastValue.isError() && lastValue.isEntered()) {
				return lastValue;
			}
		}

		return null;
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public final NumericValue getLastValue() {
		synchronized (this) {
			if (this.calculator.isScientificMode()) {

				NumericValue lastEntry = this.getOperandValue();
				if (lastEntry != null) {
					return lastEntry;

				} else if (this.equation.isEmpty()) {
					// Retrieve the last active history result value.
					IHistoryEquation lastEquation = this.calculator.getHistory().getLastVisible();
					if (lastEquation != null) {
						return lastEquation.getResult();
					}
				}
			}
			return null;
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public final boolean isCommandDisabled(CalculatorCommand command) {
		synchronized (this) {
			if (this.isStatisticMode()) {
				int ordinal = command.ordinal();
				// Only ordinals 112 and 115 are disabled, and only while a finished error result is
				// shown. Everything else returns false.
				if (ordinal == 112 || ordinal == 115) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public final boolean isEquationActive() {
		synchronized (this) {
			return this.equation.endsWithEquals();
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public final NumericValue getResultValue() {

		// Retrieve the last result, or zero if there is none or it is not valid.
		NumericValue result;
		synchronized (this) {
			result = this.equation.getResult();
			// A missing, error or unentered result reads as zero.
			if (result == null) {
				result = FloatingPoint.ZERO;
			} else if (result.isError() || !result.isEntered()) {
				result = FloatingPoint.ZERO;
			}
		}
		return result;
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public final NumericValue getCurrentValue() {
		synchronized (this) {
			NumericValue operand = this.getOperandValue();
			if (operand == null) {
				return null;
			}
			return operand.simplify();
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public final String getBinaryString() {
		synchronized (this) {
			IntegerValue operand = (this.calculator.isProgrammerMode() ? (IntegerValue) this.getOperandValue() : null);
			return (operand == null ? null : operand.toBinaryString());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getDisplayText() {
		synchronized (this) {
			if (!this.isEquationActive()) {
				if (this.equation.isCursorAtEnd()) {

					// Show the name of an operator entry before the cursor.
					EquationEntry afterCursor = this.equation.getLastEntry();
					if (afterCursor == null || !afterCursor.isFunctionCall()) {
						afterCursor = null;
					}
					if (afterCursor != null) {
						String name = afterCursor.getCommand().getName();
						int ordinal = afterCursor.getCommand().ordinal();
						// Operator names are returned plain, except ordinals 55, 57 and 58, which
						// are wrapped in <lf> tags.
						if (ordinal != 55 && ordinal != 57 && ordinal != 58) {
							return name;
						}
						return "<lf>" + name + "</lf>";
					}

					EquationEntry beforeCursor = this.equation.getFunctionBeforeCursor();
					if (beforeCursor != null) {

						// Append an open parenthesis to show that the function requires an argument.
						return beforeCursor.getCommand().getName() + "(";
					}

					EquationEntry lastEntry = this.equation.getLastEntry();
					if (lastEntry != null) {

						if (lastEntry.isUnary()) {
							// Don't show the entry after an exponent.
							EquationEntry beforeEntry = this.equation.getEntryAt(this.equation.getCursor() - 2);
							if (beforeEntry == null || !beforeEntry.isExponent()) {
								return lastEntry.getCommand().getName();
							}

						} else if (lastEntry.isPostfix() || lastEntry.isOpenParenthesis()) {
							return lastEntry.getCommand().getName();
						}
					}
				}

				// Display the result of the operand at the cursor.
				EquationOperand operandAtCursor = this.getOperandAtCursor();
				if (operandAtCursor != null) {
					NumericValue value = operandAtCursor.entry.getResult();

					String errorKey = value.getErrorKey();
					// An error key other than the three input error keys is shown as a result string.
					// Those keys show nothing, and programmer mode shows the decimal form.
					if (errorKey != null && !errorKey.equals("error_parse") && !errorKey.equals("error_missing_operand") && !errorKey.equals("error")) {
						return value.toDisplayString(this.calculator, this.calculator.getModeData());
					}

					if (value.isError()) {
						return "";
					}
					if (this.calculator.isProgrammerMode()) {
						return "D: " + value.format(this.calculator, new ProgrammerData(Radix.DECIMAL, this.calculator.getIntegerSize()));
					}

					// For operation entries, show the complete value.
					if (operandAtCursor.entry.isOperation())
						value = value.simplify();
					return value.format(this.calculator, this.calculator.getModeData());
				}
			}
			return "";
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ModeData getModeData() {
		// This always throws. Within this class, mode data is read from calculator.getModeData()
		// instead.
		throw new NullPointerException();
	}

	/** {@inheritDoc} */
	@Override
	public final EquationPrintout getPrintout() {
		synchronized (this) {
			return this.equation.getPrintout(this.calculator, this.calculator.getModeData());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final String getRadixText(Radix radix) {
		synchronized (this) {

			// Use the current operand if it exists and is not an error.
			EquationOperand operand = this.getOperandAtCursor();
			NumericValue lastValue = null;
			if (operand != null) {
				NumericValue operandValue = operand.entry.getResult();
				boolean isError = false;
				if (operandValue.isError()) {
					String errorKey = operandValue.getErrorKey();
					// An input error leaves the text empty, not falling back to the result.
					isError = (errorKey == null || errorKey.equals("error_parse") || errorKey.equals("error_missing_operand") || errorKey.equals("error"));
				}
				if (!isError) {
					lastValue = operandValue;
				}
			} else {
				if (this.isEquationActive())
					lastValue = this.equation.getResult();
			}

			return (lastValue != null ? lastValue.toDisplayString(this.calculator, this.calculator.isProgrammerMode() ?
					new ProgrammerData(radix, this.calculator.getIntegerSize()) : this.calculator.getModeData()) : "");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isStatisticMode() {
		synchronized (this) {
			// This is true only for an error result ending with equals.
			return this.equation.isResultError() && this.equation.endsWithEquals();
		}
	}

	/** {@inheritDoc} */
	@Override
	public final List<StatisticValue> getStatistics() {
		synchronized (this) {

			// Use the visible history and any active equation result.
			CalcHistory history = this.calculator.getHistory();
			int overrideEquation = (this.isEquationActive() ? 1 : 0);
			int onScreenEntries = history.getVisible();
			// delta counts history from the first visible index plus any finished result. For
			// example, size 10, getVisible 7 and a finished equation give 4 values: history 7 to 9
			// in slots 0 to 2 and the result in slot 3.
			int delta = history.size() - onScreenEntries + overrideEquation;

			// Report an error if statistics cannot be calculated.
			if (this.calculator.isProgrammerMode())
				throw new IllegalStateException("must_be_scientific_mode");
			boolean pending;
			synchronized (this) {
				pending = this.equation.isPendingCalculation();
			}
			// The messages are keys. A pending calculation is reported before an empty history.
			if (pending)
				throw new IllegalStateException("wait_for_result");
			else if (delta == 0)
				throw new IllegalStateException("history_is_empty");

			// Add stored history results and the active equation result.
			FloatingPoint[] statLongs = new FloatingPoint[delta];
			NumericValue entryValue;
			for (int i = onScreenEntries; i < history.size(); i++) {
				entryValue = history.getEquation(i).getResult();
				if (entryValue.isError())
					throw new IllegalStateException("clear_error");
				else if (entryValue instanceof Complex)
					throw new IllegalStateException("history_has_complex");
				// Non-complex results without an error are assumed to be FloatValue.
				statLongs[i - onScreenEntries] = ((FloatValue) entryValue).toFloatingPoint();
			}
			if (overrideEquation != 0) {
				entryValue = this.equation.getResult();
				if (entryValue.isError())
					throw new IllegalStateException("clear_error");
				else if (entryValue instanceof Complex)
					throw new IllegalStateException("history_has_complex");
				statLongs[statLongs.length - overrideEquation] = ((FloatValue) entryValue).toFloatingPoint();
			}

			// Compute the statistics.
			return Statistic.calculate(statLongs, this.calculator);
		}
	}

	@Override
	/** {@inheritDoc} */
	public final String getInputText() {
		synchronized (this) {
			NumericValue value = this.equation.getResult();
			if (value != null) {
				return value.toDisplayString(this.calculator, this.calculator.getModeData());
			}
		}
		return "";
	}

	/** {@inheritDoc} */
	@Override
	public final void run() {

		// Process calculations when needed.
		while (true) {
			// An InterruptedException only ends the current wait. The outer while(true) then
			// re-enters the waiting loop.
			try {
				while (true) {
					synchronized (this) {
						// The loop guard is re-checked after every wake-up, so a notifyAll from
						// execute only starts a calculation when the equation reports one as
						// pending.
						while (!this.equation.isPendingCalculation()) {
							// wait() releases this monitor, which lets the synchronized handlers
							// run while the worker is idle.
							this.wait();
						}

						// Calculate the result.
						this.resetEquation();

						// The calculation and the notifyAll both run under the same monitor, so no
						// handler can see a half-calculated equation. Threads waiting on this
						// object are woken once the result is in place.
						this.calculator.clearState();

						// Notify other threads of the result.
						this.notifyAll();
					}
				}

			// Interrupts restart the wait.
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Calculates the equation result.
	 */
	public final synchronized void resetEquation() {
		this.equation.calculate(this.calculator);
	}

	/**
	 * Adds a separator when the equation ends with a terminating or exponent entry.
	 */
	public final void closeOpenOperation() {
		synchronized (this) {

			if (this.equation.isCursorAtEnd()) {
				EquationEntry lastEntry = this.equation.getLastEntry();
				// A separator after a terminator or exponent keeps the next value from merging
				// into the previous operand.
				if (lastEntry != null && (lastEntry.isTerminator() || lastEntry.isExponent()))
					this.equation.addCommand(CalculatorCommand.INSERT_SEPARATOR, null);
			}
		}
	}

	/**
	 * Determines the operand at the current cursor position, using cached evaluations.
	 *
	 * @return the EquationOperand at the cursor, or null if not found
	 */
	public final EquationOperand getOperandAtCursor() {
		synchronized (this) {
			try {
				// There is no operand when the equation is empty or ends with equals.
				if (!this.hasIncompleteEntry())
					return null;

				ModeData modeData = this.calculator.getModeData();
				int[] indices = this.equation.getOperandIndices(modeData);
				if (indices == null) {
					return null;
				}
				// The cache key holds only the span. For example, entries 3 to 7 give "3 - 7". A
				// cached result stays in use for that span, whatever entries it holds, until
				// clearOperandCache runs.
				String key = (indices[0] + " - " + indices[1]);
				EquationEntry entry = this.operandCache.get(key);
				if (entry == null) {
					// subList treats indices[1] as exclusive. The evaluated entry is computed once
					// per key.
					entry = EquationReducer.evaluate(this.equation.getEquation().subList(indices[0], indices[1]), modeData);
					this.operandCache.put(key, entry);
				}
				return new EquationOperand(indices, entry);

			} catch (Exception e) {
				// Any failure while finding or evaluating the operand is printed and reported as
				// no operand.
				System.out.println("Unable to get current operand: " + e.getMessage());
				return null;
			}
		}
	}
}
