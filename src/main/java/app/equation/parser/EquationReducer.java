/*
 * Turns a flat list of equation entries into one result entry. evaluate first runs groupNumbers,
 * which uses parseNumber to join runs of primary entries into NumericEntry values. It then
 * balances parentheses, inserts implicit multiplications and repeats three passes (parenthesis
 * groups, one-operand operations, two-operand operations) until one entry remains. When the list
 * ends incomplete, stops shrinking or yields no result, flagErrors picks an error key and, in
 * print mode, marks the offending entries. Print mode is set when the list ends in an equals
 * entry, and it controls highlighting, simplification and whether interrupts are honoured.
 */
package app.equation.parser;

import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.equations.entries.CalculationEntry;
import com.valralor.calculator.equations.entries.CommandEntry;
import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.equations.entries.ErrorEntry;
import com.valralor.calculator.equations.entries.MissingEntry;
import com.valralor.calculator.equations.entries.NumericEntry;
import com.valralor.calculator.equations.entries.OperationEntry;
import com.valralor.calculator.equations.entries.ParenthesisEntry;
import com.valralor.calculator.equations.highlighters.ErrorHighlighter;
import com.valralor.calculator.equations.highlighters.TagWrapHighlighter;
import com.valralor.calculator.exceptions.InterruptException;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.modedata.ScientificData;
import com.valralor.calculator.numbers.ErrorValue;
import com.valralor.calculator.numbers.NumericValue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Reduces a list of equation entries to an EquationEntry by performing the specified operations
 */
public final class EquationReducer {

    /**
     *
     * @param entries The list of EquationEntries to evaluate
     * @param modes The mode data points
     * @return An EquationEntry representing the result of the equation. This can be an ErrorEntry.
     */
    public static EquationEntry evaluate(List<EquationEntry> entries, final ModeData modes)
    {
        // Print mode means the entry list ends with an equals entry; an empty list throws here.
        boolean printReady = entries.get(entries.size()-1).isEquals();
        ArrayList<EquationEntry> copy = groupNumbers(entries, modes, printReady);
        if (!copy.isEmpty() && copy.get(copy.size()-1).isEquals()) {
            copy.remove(copy.size()-1);
        }
        // Spaces are dropped so the neighbour checks below compare operands and operators
        // directly.
        copy.removeIf(entry -> entry.isSpace());

        // Only counts are compared, not order: "(1+2))" leaves tally -1 and gets one open
        // parenthesis prepended, while "((1+2" leaves 2 and gets two closes appended.
        int tally = 0;
        for (EquationEntry e : copy) {
            if (e.isOpenParenthesis()) {
                tally++;
            } else if (e.isCloseParenthesis()) {
                tally--;
            }
        }

        if (tally < 0) {
            while (tally < 0) {
                copy.add(0, new CommandEntry(CalculatorCommand.PARENTH_OPEN, null));
                tally++;
            }
        } else if (tally > 0) {
            while (tally > 0) {
                copy.add(new CommandEntry(CalculatorCommand.PARENTH_CLOSE, null));
                tally--;
            }
        }

        // The regrouping works on the balanced, space-free list, so the added parentheses survive;
        // printReady keeps the value taken from the original last entry.
        if (copy.stream().anyMatch(entry -> entry.isScientificNumber())) {
            // Re-evaluate copies of the entry list without print highlights
            entries = copy.stream().map(e -> e.deepCopy()).collect(Collectors.toList());
            copy = groupNumbers(entries, modes, false);
        }

        for (int i = 0;i < copy.size();i++)
        {
            EquationEntry c = copy.get(i);
            EquationEntry next = null;
            if (i + 1 < copy.size())
            {
                next = copy.get(i + 1);
            }
            // Each remaining entry is flagged as needing print data before reduction; separator
            // entries may later replace this flag in the passes below.
            c.setNeedsPrintData(true);
            if (printReady && (c instanceof NumericEntry) && c.isCompound()) {
                NumericValue num = c.getResult();
                NumericValue ns = num.simplify();
                // If simplify returns the same object nothing changed, so the entry is only
                // rebuilt, with fresh display entries from the mode, when a new value comes back.
                if (ns != c.getResult()) {
                    c = new NumericEntry(ns, ns.toEquationEntries(modes));
                    copy.set(i, c);
                }
            }
            // A non-primary terminator directly followed by an initiator gets an explicit
            // IMPLICIT_MULTIPLY between them; the inserted command is the next element this loop
            // visits.
            if ((c.isTerminator() && !c.isPrimary()) && next != null && next.isInitiator())
            {
                copy.add(i + 1, new CommandEntry(CalculatorCommand.IMPLICIT_MULTIPLY, null));
            }
        }

        // Reduce the list
        ArrayList<EquationEntry> ret = new ArrayList<>(copy);
        // Do not reduce equations missing a closing element
        EquationEntry last = ret.get(ret.size()-1);
        // The returned error entry holds ret, which flagErrors may have extended with MissingEntry
        // markers in print mode.
        if (last.isFunctionCall() || last.isPostfix() || last.isExponent()) {
            ErrorValue ev = flagErrors(ret, copy, printReady);
            System.out.println("Equation is incomplete: " + ret + " = " + ev);
            return new ErrorEntry(ev, ret);
        }

        // Each round runs all three passes once; a round that does not shrink the list ends in an
        // error below, which bounds the loop.
        while (ret.size() > 1) {
            int retCount = ret.size();
            // Interrupts are not honoured while reducing for printing
            if (!printReady && Thread.interrupted()) {
                throw new InterruptException("Equation Calculator Interrupted");
            }

            // First pass: Get all parentheses groups
            for (int i = 0;i < ret.size();i++) {
                int rightIdx = i + 2;
                if (rightIdx >= ret.size()) {
                    continue;
                }

                EquationEntry left = ret.get(i);
                if (!left.isOpenParenthesis()) {
                    continue;
                }

                EquationEntry middle = ret.get(i+1);
                EquationEntry right = ret.get(rightIdx);
                if (!middle.isValue() || !right.isCloseParenthesis()) {
                    continue;
                }

                ret.remove(i);
                ret.remove(i);
                ret.remove(i);
                // In print mode an already wrapped value is reused and the outer pair is
                // discarded, so doubled parentheses are not kept in the printout.
                if (printReady && (middle instanceof ParenthesisEntry)) {
                    ret.add(i, middle);
                } else {
                    ret.add(i, new ParenthesisEntry(left, middle, right));
                }
            }

            // Second pass: Get all postfix, prefix and separators
            for (int i = 0;i < ret.size();i++)
            {
                EquationEntry e = ret.get(i);
                if (!e.isPlaceholder()) {
                    // Placeholder entries contain the operations we're looking for to simplify an entry
                    continue;
                }

                CalculatorCommand op = e.getCommand();
                // A prefix command acts on the value to its right; if that right neighbour is not
                // yet a value, the placeholder is skipped for this round without being tried as a
                // postfix.
                if (op.takesRightOperand())
                {
                    int rightIdx = i + 1;
                    if (rightIdx < ret.size())
                    {
                        EquationEntry right = ret.get(rightIdx);
                        if (!right.isValue()) {
                            continue;
                        }

                        int nextIdx = i + 2;
                        boolean waits = false;
                        if (nextIdx < ret.size()) {
                            EquationEntry next = ret.get(nextIdx);
                            CalculatorCommand op2 = next.getCommand();
                            if (op2 != null) {
                                int precedence = op2.comparePrecedence(op);
                                // The prefix waits when the command after its operand binds
                                // tighter, or binds equally and the prefix is right-associative,
                                // so that operator claims the operand first.
                                if (precedence > 0) {
                                    waits = true;
                                } else if (precedence == 0) {
                                    waits = op.isRightAssociative();
                                }
                            }
                        }

                        if (waits) {
                            continue;
                        }

                        // An entry carrying its own mode data overrides the evaluation-wide modes.
                        ModeData md = e.hasModeData() ? e.getModeData() : modes;
                        NumericValue num = right.getResult().applyUnary(op, md);
                        EquationEntry combo = new OperationEntry(num, e, right);
                        ret.set(i, combo);
                        ret.remove(rightIdx);
                        // Only errors that originate here are highlighted; an operand that was
                        // already an error keeps its own marking.
                        if (printReady && num.isError() && !right.isError()) {
                            combo.setHighlighter(new TagWrapHighlighter("err"));
                        }

                        // For separators, the print flag set earlier is replaced by whether the
                        // operand is complex for this command.
                        if (e.isSeparator()) {
                            e.setNeedsPrintData(right.getResult().isComplexFor(op, md));
                        }
                        continue;
                    }

                }

                if (op.takesLeftOperand() && i > 0)
                {
                    // Operations on the value to the left
                    int leftIdx = i - 1;
                    EquationEntry left = ret.get(leftIdx);
                    if (!left.isValue()) {
                        continue;
                    }

                    boolean sign = false;
                    // A right-associative postfix is skipped while its operand is itself preceded
                    // by a binary operator.
                    if (op.isRightAssociative() && leftIdx >= 1) {
                        EquationEntry next = ret.get(leftIdx - 1);
                        CalculatorCommand op2 = next.getCommand();
                        sign = op2 != null && op2.isBinaryOperator();
                    }

                    if (sign) {
                        continue;
                    }

                    ModeData md = e.hasModeData() ? e.getModeData() : modes;
                    NumericValue num = left.getResult().applyUnary(op, md);
                    EquationEntry combo = new OperationEntry(num, e, left);
                    ret.set(i, combo);
                    ret.remove(leftIdx);
                    // After the operand left of i is removed, the combined entry sits at i-1;
                    // decrementing lets the loop's increment land on the element right after it.
                    i--;
                    if (printReady && num.isError() && !left.isError()) {
                        combo.setHighlighter(new TagWrapHighlighter("err"));
                    }
                    if (e.isSeparator()) {
                        e.setNeedsPrintData(left.getResult().isComplexFor(op, md));
                    }
                }
            }

            // Third pass: parse any function calls
            for (int i = 0; i < ret.size(); i++) {
                EquationEntry e = ret.get(i);
                if (!e.isFunctionCall()) {
                    continue;
                }

                CalculatorCommand op = e.getCommand();

                // Entries reaching this pass combine a value on each side, and both neighbours
                // must already be values.
                if (i > 0) {
                    int rightIdx = i + 1;
                    if (rightIdx < ret.size()) {
                        int leftIdx = i - 1;
                        boolean validOp = true;
                        EquationEntry left = ret.get(leftIdx);
                        EquationEntry right = ret.get(rightIdx);
                        if (!left.isValue() || !right.isValue()) {
                            continue;
                        }

                        // Precedence is checked on both sides. In 2^3^2 with a right-associative
                        // ^, the first ^ is blocked by the equal operator after its right operand,
                        // while the second is not blocked by the equal one before it, so 3^2
                        // combines first. Left-associative operators of equal rank combine left to
                        // right.
                        if (rightIdx + 1 < ret.size()) {
                            EquationEntry after = ret.get(rightIdx+1);
                            CalculatorCommand op2 = after.getCommand();
                            if (op2 != null) {
                                int precedence = op2.comparePrecedence(op);
                                if (precedence > 0) {
                                    validOp = false;
                                } else if (precedence == 0) {
                                    validOp = !op.isRightAssociative();
                                }
                            }
                        }

                        if (i > 1) {
                            EquationEntry before = ret.get(i-2);
                            CalculatorCommand op2 = before.getCommand();
                            if (op2 != null) {
                                int precedence = op2.comparePrecedence(op);
                                if (precedence > 0) {
                                    validOp = false;
                                } else if (precedence == 0 && !op.isRightAssociative()) {
                                    validOp = false;
                                }
                            }
                        }

                        if (!validOp) {
                            continue;
                        }

                        ModeData md = e.hasModeData() ? e.getModeData() : modes;
                        NumericValue n1 = left.getResult();
                        NumericValue n2 = right.getResult();
                        // When the right operand is a percent entry under ADD or SUBTRACT, it is
                        // first multiplied by the left value, making the amount relative to that
                        // value.
                        if (n1.supportsPercent() && (right.getOperator() == CalculatorCommand.PERCENT) &&
                            (op == CalculatorCommand.ADD || op == CalculatorCommand.SUBTRACT)) {
                            n2 = n1.combine(CalculatorCommand.MULTIPLY, md, n2);
                        }

                        // ROOT is the only command whose operands are swapped: the right value is
                        // combined with the left one as argument.
                        NumericValue num = (op == CalculatorCommand.ROOT) ? n2.combine(op, md, n1) :
                                                                            n1.combine(op, md, n2);
                        EquationEntry combo = new CalculationEntry(num, e, left, right);
                        ret.set(i, combo);
                        // The right neighbour is removed before the left so rightIdx is still
                        // correct; the decrement then makes the next visited element the one after
                        // the combined entry.
                        ret.remove(rightIdx);
                        ret.remove(leftIdx);
                        i--;
                        if (printReady && num.isError() && !n1.isError() && !n2.isError()) {
                            combo.setHighlighter(new TagWrapHighlighter("err"));
                        }
                        if (e.isSeparator()) {
                            e.setNeedsPrintData(n2.isComplexFor(op, md));
                        }
                    }
                }
            }

            if (ret.size() >= retCount) {
                ErrorValue ev = flagErrors(ret, copy, printReady);
                System.out.println("Equation size did not reduce: " + ret + " = " + ev);
                return new ErrorEntry(ev, ret);
            }
        }

        EquationEntry e = ret.get(0);
        // A lone entry that is null or has no numeric result is also treated as a failed
        // reduction.
        if (e == null || e.getResult() == null) {
            ErrorValue ev = flagErrors(ret, copy, printReady);
            System.out.println("Equation did not reduce to a " + "number: " + ret + " = " + ev);
            return new ErrorEntry(ev, ret);
        }

        // Print mode unwraps a single outer parenthesis group and returns its operand.
        if (printReady && (e instanceof ParenthesisEntry)) {
            return e.getOperand();
        }
        return e;
    }

    /**
     * Walks the unreduced list and keeps the first error key found, defaulting to "error". Outside
     * print mode it stops at the first problem, since only the key is needed. In print mode it
     * continues, attaching one shared ErrorHighlighter to bad entries and inserting MissingEntry
     * markers into ret, which changes the caller's list.
     */
    public static ErrorValue flagErrors(
        ArrayList<EquationEntry> ret, ArrayList<EquationEntry> copy, boolean printReady) {

        EquationEntry prev, next;
        ErrorHighlighter eh = new ErrorHighlighter();
        String error = null;
        for (int i = 0; i < ret.size(); i++) {
            EquationEntry e = ret.get(i);
            prev = (i > 0) ? ret.get(i-1) : null;
            next = ((i + 1) < ret.size()) ? ret.get(i+1) : null;

            if (e.isExponent()) {

                if (error == null) {
                    error = "error_parse";
                }

                if (!printReady) {
                    break;
                }
                e.setHighlighter(eh);

                if (prev != null) {
                    // indexOf relies on equals; an exponent that is not found in copy, or that
                    // sits at its start, gets no neighbour highlight.
                    int idx = copy.indexOf(e);
                    if (idx > 0) {
                        EquationEntry sub = copy.get(idx-1);
                        if (sub instanceof NumericEntry) {
                            sub.setHighlighter(eh);
                        }
                    }
                }

            } else if (e.isUnary()) {

                // A unary entry is an error when an ungrouped primary precedes it or when nothing
                // usable follows it.
                if ((prev != null) && prev.isPrimary()) {
                    if (error == null) {
                        error = "error_parse";
                    }

                    if (!printReady) {
                        break;
                    }
                    e.setHighlighter(eh);

                } else if ((next == null) || next.isPrimary() || next.isCloseParenthesis() ||
                           next.isFunctionCall() || next.isPrefix()) {
                    if (error == null) {
                        error = "error_parse";
                    }

                    if (!printReady) {
                        break;
                    }
                    e.setHighlighter(eh);

                }

            } else if (e.isPrimary()) {

                // Any primary entry still present was never grouped into a number.
                if (error == null) {
                    error = "error_parse";
                }

                if (!printReady) {
                    break;
                }
                e.setHighlighter(eh);

            } else {

                if ((e.isPostfix() || e.isFunctionCall()) &&
                    ((next == null) || next.isCloseParenthesis() ||
                     next.isFunctionCall() || next.isPrefix())) {

                     if (error == null) {
                        error = "error_missing_operand";
                     }

                     if (!printReady) {
                        break;
                    }
                    // Missing correct operand
                    next = new MissingEntry(new ErrorValue("error_missing_operand"));
                    ret.add(i+1, next);
                }

                if ((e.isPrefix() || e.isFunctionCall()) &&
                    ((prev == null) || prev.isOpenParenthesis() ||
                     prev.isFunctionCall() || (prev.isPostfix() && !prev.isUnary()))) {

                     if (error == null) {
                        error = "error_missing_operand";
                     }

                     if (!printReady) {
                        break;
                    }
                    // Missing correct operand
                    ret.add(i, new MissingEntry(new ErrorValue("error_missing_operand")));
                    // The marker was inserted before e, so i moves forward to stay on e.
                    i++;
                }

                if (e.isOpenParenthesis() && (next != null) && next.isCloseParenthesis()) {

                     if (error == null) {
                        error = "error_missing_operand";
                     }

                     if (!printReady) {
                        break;
                    }
                    // Missing enclosed content
                    ret.add(i+1, new MissingEntry(new ErrorValue("error_missing_operand")));
                }
            }
        }

        if (error == null) {
            error = "error";
        }
        return new ErrorValue(error);
    }


    /**
     * Concatenates the command symbols of the grouped entries and parses the text in the given
     * mode; an empty parse result or any exception yields null, after the exception message is
     * printed.
     */
    public static NumericValue parseNumber(List<EquationEntry> entries, ModeData mode) {
        StringBuilder sb = new StringBuilder();

        for (EquationEntry entry : entries) {
            sb.append(entry.getCommand().getSymbol());
        }

        try {
            NumericValue ret = NumericValue.parse(sb.toString(), mode);
            return (ret.isEmpty() ? null : ret);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Copies entries into a new list. Each leading expression of primary entries, as measured by
     * EntryRanges.findLeadingExpression, becomes one NumericEntry when it parses to an error or an
     * entered value; otherwise its original entries are copied unchanged.
     */
    public static ArrayList<EquationEntry> groupNumbers(
        List<EquationEntry> entries, final ModeData mode, boolean printReady)
    {
        ArrayList<EquationEntry> ret = new ArrayList<>();

        for (int i=0;i < entries.size();)
        {
            EquationEntry c = entries.get(i);
            int range = 0;
            // range is only computed for primary entries because the || short-circuits; a
            // non-positive range means no number starts here.
            if (!c.isPrimary() || 
                    (range=EntryRanges.findLeadingExpression(entries.subList(i, entries.size()), mode)) <= 0)
            {
                ret.add(c);
                ++i;
                continue;

            } else
            {
                List<EquationEntry> grp = entries.subList(i, i+range);
                if (mode instanceof ScientificData && c.isUnary() &&
                        (i + grp.size() < entries.size()))
                {
                    // Skip this unary entry until after the next number is parsed (i.e. differentiate -x^-2 )
                    CalculatorCommand nc = entries.get(i + grp.size()).getCommand();
                    // The unary entry is emitted alone when the command after the group binds
                    // tighter, and grouping resumes at the next entry.
                    if (nc != null && !nc.isParenthesis() && nc.comparePrecedence(c.getCommand()) > 0)
                    {
                        ret.add(c);
                        ++i;
                        continue;
                    }
                }
                NumericValue val = EquationReducer.parseNumber(grp, mode);
                if (val != null && val.isError())
                {
                    // subList is a view backed by entries, so the group is copied before being
                    // stored.
                    c = new NumericEntry(val, new ArrayList<>(grp));
                    if (printReady) {
                        c.setHighlighter(new TagWrapHighlighter("err"));
                    }
                    ret.add(c);
                } else if (val != null && val.isEntered()) {
                    c = new NumericEntry(val, new ArrayList<>(grp));
                    // An entered value inherits the highlighter of the group's first entry.
                    c.setHighlighter(grp.get(0).getHighlighter());
                    ret.add(c);
                } else {
                    // A group that parsed to null, or to a value that is neither an error nor
                    // entered, stays as its separate entries.
                    ret.addAll(grp);
                }
                i += grp.size();
                continue;
            }
        }

        return ret;
    }
}
