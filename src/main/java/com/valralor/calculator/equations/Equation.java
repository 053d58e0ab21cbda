/*
 * Holds the calculator's current input as an ordered list of entries plus an insertion cursor, and
 * evaluates and renders that list. Most editing methods insert or remove at the cursor and then
 * call invalidateResults and clearPrintCache. That way a stored result, the evaluation tree, the
 * owning input handler's operand cache, the cached printouts and the highlighters set on entries
 * are all dropped once the entries they came from change. calculate evaluates through
 * EquationReducer and may replace the list with the evaluated entries. getPrintout marks brackets
 * and numbers directly on the entries and caches the printed form per settings key. The remaining
 * queries use EntryRanges to find operands and function groups around the cursor.
 */
package com.valralor.calculator.equations;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.equations.entries.CommandEntry;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.equations.entries.NumericEntry;
import com.valralor.calculator.equations.highlighters.ErrorHighlighter;
import com.valralor.calculator.equations.highlighters.TagReplaceHighlighter;
import com.valralor.calculator.equations.highlighters.TagWrapHighlighter;
import com.valralor.calculator.exceptions.InterruptException;
import com.valralor.calculator.history.HistoryEquation;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.ErrorValue;
import com.valralor.calculator.numbers.NumericValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.equation.parser.HighlightClearer;
import app.equation.parser.EntryRanges;
import app.equation.parser.EquationPrinter;
import app.equation.parser.EquationReducer;

import requests.EquationOwner;

import format.CacheKeyBuilder;

public class Equation implements Serializable {

    private static final long serialVersionUID = -9199201619743743114L;

    /**
     * Insertion point in the range 0..equation.size(); value k means new entries go before index
     * k, so size means "at the end".
     */
    private int cursor = 0;
    private List<EquationEntry> equation = new ArrayList<>();
    /**
     * Evaluation tree from the last successful calculate; null means not evaluated or invalidated
     * since.
     */
    private EquationEntry calculated = null;
    /**
     * Simplified result, or an ErrorValue after a failed evaluation; null means a calculation is
     * still pending.
     */
    private NumericValue result = null;

    private EquationOwner owner = null;
    /**
     * Printouts keyed by mode, precision and mode name; cursor moves clear it, so the key does not
     * need the cursor.
     */
    private final Map<String, EquationPrintout> printCache = new HashMap<>();

    /**
     * The handler is stored as the owner, and invalidateResults casts it back to
     * AlgebraicInputHandler to clear its operand cache.
     */
    public Equation(AlgebraicInputHandler owner){
        this.owner = owner;
    }

    /**
     * Pushes the index of each '(' before the cursor and pops on each ')', leaving only unclosed
     * groups; an extra ')' pops an empty stack harmlessly. The innermost unclosed group whose '('
     * follows a postfix function wins. Example: [sin, (, 2, +, (, 3] with cursor 6 leaves {1, 4};
     * index 4 follows '+', so index 1 is tried and 0 (sin) is returned. Returns -1 if no such
     * group exists.
     */
    public final int findEnclosingFunctionIndex(){
        List<EquationEntry> preCursor = equation.subList(0, cursor);
        LinkedList<Integer> parenthStack = new LinkedList<>();
        for(int i = 0; i < preCursor.size(); i++){
            EquationEntry entry = preCursor.get(i);
            if(entry.isOpenParenthesis()){
                parenthStack.addLast(i);
            }else if(entry.isCloseParenthesis()){
                // close our most recent open parenth/bracket
                parenthStack.pollLast();
            }
        }
        while(!parenthStack.isEmpty()){
            Integer open = parenthStack.removeLast();
            if(open > 0 && equation.get(open - 1).isPostfixFunction()){
                return open - 1;
            }
        }
        return -1;
    }
    public final int getCursor() {
        return cursor;
    }
    /**
     * Bounds-checked lookup that returns null instead of throwing, which the cursor helpers rely
     * on at index -1 or size.
     */
    public final EquationEntry getEntryAt(int index){
        if(index < 0 || index >= equation.size()){
            return null;
        }
        return equation.get(index);
    }
    public final List<EquationEntry> getEquation() {
        return equation;
    }
    /**
     * Prefers the stored evaluation tree and appends a fresh equals entry; before calculation it
     * groups the raw numeric entries instead.
     */
    public final HistoryEquation createHistoryEquation(ModeData modeData){
        final List<EquationEntry> history;
        if(calculated != null){
            // reuse evaluation tree
            history = calculated.flattenInto(new ArrayList<>(), true);
            history.add(new CommandEntry(CalculatorCommand.EQUALS, null));
        }else{
            // build by grouping equation's numerics
            history = EquationReducer.groupNumbers(equation, modeData, false);
        }
        return new HistoryEquation(history, result, modeData);
    }
    /**
     * Only for an equation ending in '='. Walks back from the last index and jumps over each
     * parenthesized group by moving i to that group's '(' (the loop then steps past it), stopping
     * at the first function call outside any group. Returns a copy from that call up to, but not
     * including, the '='. Returns null when there is no '=' or no such call.
     */
    public final ArrayList getLastGroupEntries() {
        if(endsWithEquals()){
            int start = -1;
            int offset = equation.size() - 1;
            for(int i = offset; i >= 0; i--) {
                EquationEntry entry = equation.get(i);
                if (entry.isFunctionCall()) {
                    start = i;
                    break;
                }
                if (entry.isCloseParenthesis()){
                    // calculate start of inner parenthesized group
                    i = EntryRanges.findOpenGroupStart(equation.subList(0, i));
                }
            }
            if(start >= 0){
                return new ArrayList(equation.subList(start, equation.size() - 1));
            }
        }
        return null;
    }
    public final EquationEntry getLastEntry(){
        return equation.isEmpty() ? null : equation.get(equation.size() - 1);
    }
    public final EquationEntry getEntryAtCursor(){
        return getEntryAt(cursor);
    }
    /**
     * Parses the operand ending right at the cursor. The entries given to NumericEntry are a
     * subList view over the equation, not a separate list. Returns null when no operand ends there
     * or it does not parse.
     */
    public final NumericEntry getNumericBeforeCursor(ModeData modeData){
        int numericOperandStart = EntryRanges.findTrailingExpressionStart(equation.subList(0, cursor), modeData);
        final List<EquationEntry> groupedEntries = numericOperandStart >= 0 ? equation.subList(numericOperandStart, cursor) : null;
        NumericValue parsedNumber = groupedEntries != null ?
                EquationReducer.parseNumber(groupedEntries, modeData) : null;
        return parsedNumber != null ? new NumericEntry(parsedNumber, groupedEntries) : null;
    }
    /**
     * Returns the operand that touches the cursor as a half-open range [start, end) together with
     * its parsed value.
     */
    public final EquationOperand getOperandAtCursor(ModeData modeData){
        // first check to see if cursor is in the middle of an entry that can be changed
        int[] operandBounds;
        int trailingOperandStart = EntryRanges.findTrailingExpressionStart(equation.subList(0, cursor), modeData);
        if(trailingOperandStart >= 0){
            // check entries starting from beginning of "operand"
            int trailingOperandLength = EntryRanges.findLeadingExpression(
                    equation.subList(trailingOperandStart, equation.size()), modeData);
            // The operand ending before the cursor counts only if it reaches at least to the
            // cursor. Example: entries "1 2 + 3" with cursor 1 give start 0 and length 2, and
            // since 2 >= 1 the bounds are {0, 2}.
            if(trailingOperandLength > 0 && (trailingOperandStart + trailingOperandLength) >= cursor){
                operandBounds = new int[] { trailingOperandStart, trailingOperandStart + trailingOperandLength };
            }else{
                operandBounds = null;
            }
        }else{
            operandBounds = null;
        }
        if(operandBounds == null){
            // no trailing operand - search for leading operand
            int leadingOperandLength = EntryRanges.findLeadingExpression(
                    equation.subList(cursor, equation.size()), modeData);
            if(leadingOperandLength > 0){
                // compute leading operand starting point
                int leadingOperandEnd = cursor + leadingOperandLength;
                // The end of the following operand is known, but it may begin before the cursor,
                // so its start is searched back from that end and must not lie past the cursor.
                int leadingOperandStart = EntryRanges.findTrailingExpressionStart(
                        equation.subList(0, leadingOperandEnd), modeData);
                if(leadingOperandStart >= 0 && leadingOperandStart <= cursor){
                    operandBounds = new int[] { leadingOperandStart, leadingOperandEnd };
                }else{
                    operandBounds = null;
                }
            }else{
                operandBounds = null;
            }
        }
        // used resolved start & end indices of operand to create grouped operand info
        if(operandBounds != null){
            final List<EquationEntry> groupedEntries = equation.subList(operandBounds[0], operandBounds[1]);
            NumericValue operand = EquationReducer.parseNumber(groupedEntries, modeData);
            return operand != null ? new EquationOperand(operandBounds, new NumericEntry(operand, groupedEntries)) : null;
        }else{
            return null;
        }
    }
    /**
     * Non-null only when the cursor sits right after "function(", and then returns that function
     * entry.
     */
    public final EquationEntry getFunctionBeforeCursor(){
        EquationEntry preCursor = getEntryAt(cursor - 1);
        EquationEntry prePreCursor = getEntryAt(cursor - 2);
        return preCursor != null && prePreCursor != null &&
                preCursor.isOpenParenthesis() && prePreCursor.isPostfixFunction() ? prePreCursor : null;
    }
    public final EquationEntry getEntryBeforeCursor(){
        return getEntryAt(cursor - 1);
    }
    public final boolean hasOpenGroup() {
        return EntryRanges.findOpenGroupStart(equation) >= 0;
    }
    public final void addCommand(CalculatorCommand command,
                                 ModeData modeData){
        // EQUALS always goes to the end whatever the cursor, is added at most once, and carries no
        // mode data; every other command is inserted at the cursor with mode data.
        switch (command) {
            case EQUALS:
                if(!endsWithEquals()){
                    equation.add(equation.size(), new CommandEntry(command, null)); // force at end
                    invalidateResults();
                    clearPrintCache();
                    cursor = equation.size(); // move cursor to end
                }
                break;
            default:
                equation.add(cursor, new CommandEntry(command, modeData)); // cursor position
                invalidateResults();
                clearPrintCache();
                cursor++;
                // function commands open their argument group
                if(command.ordinal() >= 68 && command.ordinal() <= 86){
                    addCommand(CalculatorCommand.PARENTH_OPEN, null);
                }
                break;
        }
    }
    /**
     * Inserts all entries at the cursor in order and leaves the cursor after the last one; an
     * empty list only invalidates.
     */
    public final void insertEntries(List<EquationEntry> entries){
        equation.addAll(cursor, entries);
        invalidateResults();
        clearPrintCache();
        cursor += entries.size();
    }
    public final void insertEntry(EquationEntry entry){
        equation.add(cursor, entry);
        invalidateResults();
        clearPrintCache();
        cursor++;
    }
    public final void insertNumber(NumericValue number){
        equation.add(cursor, new NumericEntry(number, null));
        invalidateResults();
        clearPrintCache();
        cursor++;
    }
    public final boolean endsWithEquals(){
        EquationEntry lastEntry = getLastEntry();
        return lastEntry != null && lastEntry.isEquals();
    }
    public final boolean isCursorAtEnd(){
        return cursor == equation.size();
    }
    public final boolean isEmpty() {
        return equation.isEmpty();
    }
    public final NumericValue getResult() {
        return result;
    }
    /**
     * True only when a result exists and is an error; false before any calculation.
     */
    public final boolean isResultError() {
        return result != null && result.isError();
    }
    /**
     * Removes the entry before the cursor; does nothing at index 0.
     */
    public final void backspace() {
        EquationEntry preCursor = getEntryBeforeCursor();
        if(preCursor != null){
            equation.remove(cursor - 1);
            cursor--;
            if(preCursor.isEquals()){
                // Removing '=' keeps the stored result and repositions the cursor rather than
                // leaving it at the end.
                int entryBeforeErrors = EntryRanges.removeMissing(equation);
                // index right after the first run of error-highlighted entries
                int firstErrorIdx = -1;
                for(int i = 0; i < equation.size(); i++){
                    if(equation.get(i).getHighlighter() instanceof ErrorHighlighter){
                        do{
                            i++;
                        }while(i < equation.size() && equation.get(i).getHighlighter() instanceof ErrorHighlighter);
                        firstErrorIdx = i;
                        break;
                    }
                }
                // Picks the smaller of the two indices when both are non-negative, otherwise
                // whichever is non-negative, otherwise the end. Example: removeMissing gives -1
                // and the error run ends at 3, so the min is -1, the max is 3, and the cursor goes
                // to 3.
                int pendingRemivalIdx = Math.min(entryBeforeErrors, firstErrorIdx);
                if(pendingRemivalIdx < 0) pendingRemivalIdx = Math.max(entryBeforeErrors, firstErrorIdx);
                cursor = pendingRemivalIdx >= 0 ? pendingRemivalIdx : equation.size();
            }else{
                invalidateResults();
                if(preCursor.isOpenParenthesis()){
                    preCursor = getEntryBeforeCursor(); // backspace a pre-'('
                    // Deleting a '(' that directly follows a postfix function recurses once more,
                    // so the function and its bracket go together.
                    if(preCursor != null && preCursor.isPostfixFunction()){
                        backspace();
                    }
                }
            }
            clearPrintCache();
        }
    }
    public final void moveCursorLeft() {
        if(cursor > 0){
            cursor--;
            clearPrintCache();
        }
    }
    public final void moveCursorRight() {
        if(cursor < equation.size()){
            cursor++;
            clearPrintCache();
        }
    }
    public final void moveCursorToEnd() {
        if(cursor != equation.size()){
            cursor = equation.size();
            clearPrintCache();
        }
    }
    /**
     * An ErrorValue result also counts as calculated, so a failed equation is not re-evaluated
     * until something invalidates it.
     */
    public final void calculate(Calculator calculator) {
        // no-op when already calculated or empty
        if(result == null && !equation.isEmpty()){
            // grab last entry before the equation is replaced
            EquationEntry lastEntry = getLastEntry();
            try{
                calculated = EquationReducer.evaluate(equation, calculator.getModeData());
                result = calculated.getResult().simplify();
                List<EquationEntry> evaluatedEntries = calculated.flattenInto(new ArrayList<>(), false);
                // With a trailing '=', the whole list becomes the evaluated entries plus the
                // original '=' entry, and the cursor moves to the end.
                if(lastEntry.isEquals()){
                    // evaluated equal sign
                    evaluatedEntries.add(lastEntry);
                    equation = evaluatedEntries;
                    clearPrintCache();
                    moveCursorToEnd();
                }else if(isCursorAtEnd()){
                    // keep evaluated entries up to the last entry
                    int lastEntryIdx = evaluatedEntries.indexOf(lastEntry);
                    if(lastEntryIdx >= 0){
                        equation = new ArrayList<>(evaluatedEntries.subList(0, ++lastEntryIdx));
                        clearPrintCache();
                        moveCursorToEnd();
                    }
                }
            }catch(InterruptException e){
                // interrupted - leave uncalculated
                this.calculated = null;
                // Resetting result to null keeps isPendingCalculation true, so a later calculate
                // call retries.
                result = null;
            }catch(Exception e){
                calculated = null;
                result = new ErrorValue(e);
                String errorMsg = e.getMessage();
                System.out.println("Unable to calculate equation: " + errorMsg);
            }
        }
    }
    /**
     * Example: -3 becomes 0 and size+5 becomes size; the cache is cleared only when the position
     * actually changes.
     */
    public final void setCursor(int newCursorIndex){
        // clamp to the equation's bounds
        if(newCursorIndex < 0) newCursorIndex = 0;
        else if(newCursorIndex > equation.size()) newCursorIndex = equation.size();
        if(cursor != newCursorIndex){
            cursor = newCursorIndex;
            clearPrintCache();
        }
    }
    /**
     * Acts only while the cursor sits between a postfix function and its '('. The argument is
     * added as a relative offset and is not clamped, so the caller keeps the sum within 0..size.
     */
    public final void moveCursorAcrossBoundary(int newCursorIndex){
        EquationEntry preCursor = getEntryBeforeCursor();
        EquationEntry atCursor = getEntryAtCursor();
        if(preCursor != null && atCursor != null &&
                preCursor.isPostfixFunction() && atCursor.isOpenParenthesis()) {
            cursor += newCursorIndex;
            clearPrintCache();
        }
    }
    public final void moveCursorToStart() {
        if(cursor != 0){
            cursor = 0;
            clearPrintCache();
        }
    }
    public final void clear() {
        equation.clear();
        invalidateResults();
        clearPrintCache();
        cursor = 0;
    }
    public final boolean isPendingCalculation(){
        return !equation.isEmpty() && result == null;
    }
    /**
     * Highlighters are set directly on the shared entries and stay until clearPrintCache runs its
     * HighlightClearer pass, so highlights and cached printouts are dropped together.
     */
    public final EquationPrintout getPrintout(Calculator calculator,
                                              ModeData modeData){
        String key = CacheKeyBuilder.build("equation", modeData,
                calculator.getDecimalPrecision(), calculator.getModeName());
        EquationPrintout printout = printCache.get(key);
        if(printout == null){
            boolean hasCalculated = endsWithEquals();
            List<EquationEntry> highlightableEquation = equation;
            int cursor = this.cursor;
            final String highlightErrorTag = "e";
            final String bracketTag = "hp";
            final String entryTag = "u";
            // highlight unbalanced parenthesis
            final TagReplaceHighlighter highlightError = new TagReplaceHighlighter(highlightErrorTag);
            // Running depth of brackets. Each ')' that drives it below zero has no opening partner
            // and gets the error tag, and a '(' after such a drop restarts the count at 1.
            // Example: ") ( )" marks only the first ')'. This pass runs even after '='.
            int[] error = new int[] { 0 };
            for(EquationEntry entry : highlightableEquation){
                if(entry.isOpenParenthesis()){
                    if(error[0] < 0){
                        error[0] = 1;
                    }else{
                        error[0]++;
                    }
                }else if(entry.isCloseParenthesis()){
                    error[0]--;
                    if(error[0] < 0){
                        entry.setHighlighter(highlightError);
                    }
                }
            }
            // Number underlining and bracket pairing apply only while the equation is still being
            // edited.
            if(!hasCalculated){
                // underline plain numeric entries
                TagWrapHighlighter underlineRegular = new TagWrapHighlighter(entryTag);
                for(int i = 0; i < highlightableEquation.size(); i++){
                    EquationEntry entry = highlightableEquation.get(i);
                    if(entry instanceof NumericEntry && !entry.isCompound() && !entry.isConstant()){
                        entry.setHighlighter(underlineRegular);
                    }
                }
                // highlight paired parenthesis
                TagReplaceHighlighter boldBrackets = new TagReplaceHighlighter(bracketTag);
                // look for open/close parenthesis/brackets left or right of cursor
                int highlightableBracketStart, highlightableBracketEnd;
                int bracketStackSize;
                EquationEntry preCursor = cursor > 0 ? highlightableEquation.get(cursor - 1) : null;
                EquationEntry postCursor = cursor >= 0 && cursor < highlightableEquation.size()
                        ? highlightableEquation.get(cursor) : null;
                EquationEntry openBracket;
                // Prefers a ')' after the cursor over one before it; the open bracket below
                // prefers the one before the cursor, so both may be highlighted.
                EquationEntry closeBracket = postCursor != null && postCursor.isCloseParenthesis() ? postCursor
                        : preCursor != null && preCursor.isCloseParenthesis() ? preCursor
                        : null;
                // look for open bracket, preferring the one behind the cursor
                if(preCursor != null && preCursor.isOpenParenthesis()){
                    openBracket = preCursor;
                }else if(postCursor != null && postCursor.isOpenParenthesis()){
                    openBracket = postCursor;
                }else{
                    openBracket = null;
                }
                // if cursor is next to a close parenth/bracket, highlight it and its pair
                if (closeBracket != null) {
                    highlightableBracketEnd = highlightableEquation.indexOf(closeBracket);
                    bracketStackSize = 1;
                    // Scans left counting nesting until the depth reaches zero. Example: "( ( 1 )
                    // )" with cursor at the end starts at index 4 and reaches zero at index 0, so
                    // 0 and 4 are bolded.
                    for (int i = highlightableBracketEnd - 1; i >= 0; i--) {
                        if (highlightableEquation.get(i).isCloseParenthesis()) {
                            // found inner nested parenth
                            bracketStackSize++;
                        } else if (highlightableEquation.get(i).isOpenParenthesis()) {
                            // closed inner nested parenth
                            bracketStackSize--;
                        }
                        if (bracketStackSize == 0) {
                            highlightableBracketStart = i;
                            highlightableEquation.get(highlightableBracketEnd).setHighlighter(boldBrackets);
                            highlightableEquation.get(highlightableBracketStart).setHighlighter(boldBrackets);
                            break;
                        }
                    }
                    // no highlighting for missing open parenthesis
                }
                if(openBracket != null){
                    // if cursor is next to an open parenth/bracket, highlight it and its pair
                    highlightableBracketStart = highlightableEquation.indexOf(openBracket);
                    bracketStackSize = 1;
                    // Mirror of the leftward scan; if the depth never reaches zero, nothing is
                    // bolded.
                    for(int i = highlightableBracketStart + 1; i < highlightableEquation.size(); i++){
                        if(highlightableEquation.get(i).isOpenParenthesis()){
                            // found inner nested parenth
                            bracketStackSize++;
                        }else if(highlightableEquation.get(i).isCloseParenthesis()){
                            // closed inner nested parenth
                            bracketStackSize--;
                        }
                        if(bracketStackSize == 0){
                            highlightableBracketEnd = i;
                            highlightableEquation.get(highlightableBracketStart).setHighlighter(boldBrackets);
                            highlightableEquation.get(highlightableBracketEnd).setHighlighter(boldBrackets);
                            break;
                        }
                    }
                    // no highlighting for missing close parenthesis
                }
            }
            List<EquationEntry> printableEquation;
            // After '=', the printout comes from the evaluation tree when one exists; otherwise
            // the numerics are regrouped, and the hasCalculated flag is passed on.
            if(hasCalculated && calculated != null){
                printableEquation = calculated.flattenInto(new ArrayList<>(), true);
                printableEquation.add(new CommandEntry(CalculatorCommand.EQUALS, null));
            }else{
                printableEquation = EquationReducer.groupNumbers(equation, modeData, hasCalculated);
            }
            // The printout takes the field cursor, and the result is cached under the settings key
            // until the next edit or cursor move.
            printout = EquationPrinter.buildPrintout(printableEquation, this.cursor, calculator, modeData);
            printCache.put(key, printout);
        }
        return printout;
    }
    /**
     * Replaces the half-open range [start, end) with values and returns a copy of the removed
     * entries. Clearing the subList view removes them from the equation itself, and inserting from
     * start leaves the cursor after the new values. Example: [1, +, 2] with {2, 3} and values [5,
     * 0] gives backup [2], equation [1, +, 5, 0] and cursor 4.
     */
    public final ArrayList replaceRange(List values, int[] replacementIndices) {
        int start = replacementIndices[0];
        int end = replacementIndices[1];
        // An empty range, a negative start, or an end outside 1..size is rejected before anything
        // is changed.
        if(start == end || start < 0 || end < 1 || end > equation.size()) {
            throw new IllegalArgumentException("Invalid equation replacement request. Indices: " +
                    Arrays.toString(replacementIndices) + ", Equation: " + equation);
        }
        // backup replaced range & remove it from the equation
        List<EquationEntry> replacedRange = equation.subList(start, end);
        ArrayList backup = new ArrayList(replacedRange);
        replacedRange.clear();
        cursor = start;
        insertEntries(values);
        return backup;
    }

    /**
     * Keeps the caller's list object as the equation and places the cursor at its end.
     */
    public final void setEquation(List equation) {
        this.equation = equation;
        cursor = equation.size();
        invalidateResults();
        clearPrintCache();
    }

    /**
     * Sets only the result; the evaluation tree and cached printouts are left as they are.
     */
    public final void setResult(NumericValue result) {
        this.result = result;
    }

    /**
     * With an empty cache, the per-entry HighlightClearer pass is skipped as well.
     */
    public final void clearPrintCache(){
        if(!printCache.isEmpty()){
            printCache.clear();
            equation.forEach(new HighlightClearer());
        }
    }
    /**
     * Besides this equation's own result and tree, clears the owning input handler's operand
     * cache, so the owner must be an AlgebraicInputHandler.
     */
    public final void invalidateResults(){
        ((AlgebraicInputHandler) owner).clearOperandCache();
        calculated = null;
        result = null;
    }
    public final int[] getOperandIndices(ModeData modeData){
        // indices of the operand around the cursor, searching the trailing operand first
        EquationEntry preCursor = getEntryBeforeCursor();
        EquationEntry atCursor = getEntryAt(cursor);
        // When the cursor sits between a unary entry and an infix entry, the search point moves
        // one position right, past the infix entry.
        boolean isPostfixFuncAroundCursor = preCursor != null && preCursor.isUnary() &&
                atCursor != null && atCursor.isInfix();
        int beforeStart = isPostfixFuncAroundCursor ? cursor + 1 : cursor;
        int trailingStart = EntryRanges.findTrailingOperand(equation.subList(0, beforeStart), modeData);
        if(trailingStart >= 0){
            int trailingLength = EntryRanges.findNumericOperand(equation.subList(trailingStart, equation.size()), modeData);
            if(trailingLength > 0){
                // Returns a half-open range [start, end); the trailing operand is tried first,
                // then the one starting at the search point, and null if neither is found.
                return new int[]{ trailingStart, trailingLength + trailingStart };
            }
        }
        int afterStart = beforeStart;
        int leadingLength = EntryRanges.findNumericOperand(equation.subList(afterStart, equation.size()), modeData);
        if(leadingLength > 0){
            int leadingEnd = leadingLength + afterStart;
            int leadingStart = EntryRanges.findTrailingOperand(equation.subList(0, leadingEnd), modeData);
            if(leadingStart >= 0){
                return new int[]{ leadingStart, leadingEnd };
            }
        }
        return null;
    }
}
