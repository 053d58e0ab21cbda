package app.equation.parser;

import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.equations.entries.MissingEntry;
import com.valralor.calculator.equations.entries.NumericEntry;
import com.valralor.calculator.modedata.ModeData;
import com.valralor.calculator.numbers.NumericValue;

import java.util.List;

/**
 * Index scans over equation entries. Leading searches return an exclusive end index and trailing
 * searches return a start index. Both return -1 when nothing matches.
 */
public final class EntryRanges {

    /**
     * Finds the expression at the start of the group.
     *
     * @param group the search-space for the expression.
     * @param modeData the current <code>ModeData</code>, which decides whether
     *        unary entries may be part of the expression.
     * @return the index after the expression, or -1 if there is none.
     */
    public static int findLeadingExpression(final List<EquationEntry> group, final ModeData modeData)
    {
        boolean sawExponent = false,
                sawFunction = false;
        // i is declared outside the loop because its last value is the result: group.size() when
        // every entry fits, otherwise the index where the scan stopped or was cut back.
        int i, leadingDegreesIndex = -1, leadingMinutesIndex = -1;
        for (i = 0; i < group.size(); i ++) {
            final EquationEntry entry = group.get(i),
                    prev = i == 0 ? null : group.get(i - 1);
            if (entry.isExponent()) {
                // Only one exponent, and never directly after a unary entry.
                if (sawExponent || prev != null && prev.isUnary())
                    break;
                sawExponent = true;
            } else if (entry.isUnary()) {
                // Unary entries count only when the mode both allows and applies them, and only as
                // the first entry or directly after an exponent.
                if (!modeData.allowsUnaryEntries() || !modeData.appliesUnaryEntries() || prev != null && !prev.isExponent())
                    break;
            } else if (entry.isFunction()) {
                // At most one function per operand, and none after its exponent. A degrees or
                // minutes mark clears both flags for the next operand.
                if (sawFunction || sawExponent)
                    break;
                sawFunction = true;
            } else if (entry.isDegreesMark()) {
                // A second degrees mark, or one after a minutes mark, ends the expression after the
                // last mark seen.
                if (leadingDegreesIndex >= 0) {
                    // Cut just past the later mark already seen. For [P, D, P, D, P],
                    // with D a degrees mark, the second D sets i to 2, so the expression is [P, D].
                    i = Math.max(leadingDegreesIndex, leadingMinutesIndex) + 1;
                    break;
                }
                if (leadingMinutesIndex >= 0) {
                    i = leadingMinutesIndex + 1;
                    break;
                }
                sawFunction = sawExponent = false;
                leadingDegreesIndex = i;
            } else if (entry.isMinutesMark()) {
                if (leadingMinutesIndex >= 0) {
                    i = leadingMinutesIndex + 1;
                    break;
                }
                sawFunction = sawExponent = false;
                leadingMinutesIndex = i;
            } else if (entry.isSecondsMark()) {
                // A seconds mark is taken into the expression and ends it.
                i ++;
                break;
            } else if (!entry.isPrimary())
                break;
        }
        // An empty group, or a first entry that fails, leaves i at 0 and gives -1.
        return i > 0 ? i : -1;
    }

    /**
     * Finds the expression at the end of the group, searching backwards.
     *
     * @param group the search-space for the expression.
     * @param modeData the current <code>ModeData</code>, which decides whether
     *        unary entries may be part of the expression.
     * @return the index at which the expression starts, or -1 if there is none.
     */
    public static int findTrailingExpressionStart(final List<EquationEntry> group,
                                                  final ModeData modeData) {
        boolean sawExponent = false, sawFunction = false,
                sawDegrees = false, sawMinutes = false, sawSeconds = false;
        // Scans right to left, so every saw flag means an entry to the right of the current one.
        int i = group.size() - 1;
        for (; i >= 0; i --) {
            final EquationEntry entry = group.get(i),
                    next = i == group.size() - 1 ? null : group.get(i + 1);
            if (entry.isExponent()) {
                // Only one exponent, and none to the left of a function already seen.
                if (!sawExponent && !sawFunction)
                    sawExponent = true;
                else
                    break;
            } else if (entry.isFunction()) {
                if (!sawFunction && (next == null || !next.isUnary()))
                    sawFunction = true;
                else
                    break;
            } else if (entry.isDmsMark()) {
                // Degrees, minutes and seconds marks may each appear once, in that order from the left.
                if (entry.isDegreesMark()) {
                    if (!sawDegrees)
                        sawDegrees = true;
                    else
                        break;
                } else if (entry.isMinutesMark()) {
                    // Read left to right, the kept order is degrees, minutes, seconds. [D, P, M,
                    // P] keeps both marks, while [M, P, D, P] stops at M and returns 1.
                    if (!sawDegrees && !sawMinutes)
                        sawMinutes = true;
                    else
                        break;
                } else if (entry.isSecondsMark()) {
                    if (!sawDegrees && !sawMinutes && !sawSeconds)
                        sawSeconds = true;
                    else
                        break;
                }
                // Any unary operator starts a fresh operand to its left, so the exponent and
                // function limits are reset.
                sawExponent = sawFunction = false;
            } else if (entry.isInfix()) {
                if (next != null && next.isUnary())
                    break;
            } else if (entry.isUnary()) {
                if (!modeData.allowsUnaryEntries() || !modeData.appliesUnaryEntries() || next != null && next.isUnary())
                    break;
            } else if (entry.isPrimary())
                continue;
            else
                break;
        }
        // If the loop runs out, i is -1 and the start is 0. If the last entry fails at once, or
        // the group is empty, the result is -1.
        return i < group.size() - 1 ? i + 1 : -1;
    }

    /**
     * Finds the numeric operand at the start of the group.
     *
     * @param group the search-space for the operand.
     * @param modeData the current <code>ModeData</code>, used to evaluate
     *        expressions and to decide whether unary entries may be skipped.
     * @return the index after the operand, or -1 if there is none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int findNumericOperand(final List group, final ModeData modeData) {
        boolean sawNumber = false;
        int i = 0;
        while (i < group.size()) {
            final EquationEntry entry = (EquationEntry) group.get(i);
            // Before a number is seen, unary entries the mode does not apply and postfix entries
            // are skipped, and anything else must start an operand. After it, only prefix entries
            // are consumed, and any other entry ends the operand.
            if (!sawNumber) {
                if (entry instanceof NumericEntry)
                    sawNumber = true;
                else if (!entry.isUnary() || modeData.allowsUnaryEntries() && modeData.appliesUnaryEntries()) {
                    if (entry.isPrimary()) {
                        final List rest = group.subList(i, group.size());
                        final int len = findLeadingExpression(rest, modeData);
                        if (len > 0) {
                            // len counts entries from i, so the operand is group[i, i + len).
                            final List possibleOperand = group.subList(i, len + i);
                            final NumericValue value = EquationReducer.parseNumber(possibleOperand, modeData);
                            if (value != null) {
                                // Moves i to the operand's last entry; the i++ below steps past
                                // it.
                                i += possibleOperand.size() - 1;
                                // A value that is only a minus sign does not count as the number,
                                // so scanning goes on.
                                sawNumber = !value.isMinusSign();
                            } else
                                return -1;
                        } else
                            return -1;
                    } else if (entry.isOpenParenthesis()) {
                        // Skip to the matching closing parenthesis.
                        final List rest = group.subList(i + 1, group.size());
                        // balance drops below 0 only at the parenthesis matching the one at i. For
                        // [(, 2, ), x] with i at 0, j stops at 1, i becomes 2 and then 3.
                        int balance = 0, j = 0;
                        for (; j < rest.size(); j ++) {
                            final EquationEntry rem = (EquationEntry) rest.get(j);
                            if (rem.isOpenParenthesis())
                                balance ++;
                            else if (rem.isCloseParenthesis())
                                balance --;
                            if (balance < 0)
                                break;
                        }
                        // Without a matching close parenthesis there is no operand.
                        if (j < rest.size())
                            i += j + 1;
                        else
                            return -1;
                        sawNumber = true;
                    } else if (!entry.isPostfix())
                        return -1;
                }
            } else if (entry.isPrefix()) {
            } else
                break;
            i ++;
        }
        return sawNumber && i > 0 ? i : -1;
    }

    /**
     * Finds the numeric operand at the end of the group, searching backwards.
     *
     * @param group the search-space for the operand.
     * @param modeData the current <code>ModeData</code>, used to evaluate
     *        expressions.
     * @return the index at which the operand starts, or -1 if there is none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int findTrailingOperand(final List group, final ModeData modeData) {
        boolean sawNumber = false;
        int i = group.size() - 1;
        // Right to left: before the number only prefix entries are skipped; after it only postfix
        // entries are consumed.
        while (i >= 0) {
            final EquationEntry entry = (EquationEntry) group.get(i);
            if (!sawNumber) {
                if (entry instanceof NumericEntry) {
                    sawNumber = true;
                } else if (entry.isPrimary()) {
                    // rest starts at 0, so start is an index into group as well.
                    final List rest = group.subList(0, i + 1);
                    final int start = findTrailingExpressionStart(rest, modeData);
                    if (start >= 0) {
                        final List possibleOperand = group.subList(start, i + 1);
                        final NumericValue value = EquationReducer.parseNumber(possibleOperand, modeData);
                        // Unlike the leading search, a lone minus sign rejects the operand here.
                        if (value != null && !value.isMinusSign()) {
                            // Moves i to start; the i-- below steps left of the operand.
                            i -= possibleOperand.size() - 1;
                            sawNumber = true;
                        } else
                            return -1;
                    } else
                        return -1;
                } else if (entry.isCloseParenthesis()) {
                    // Leaves out the closing parenthesis itself, so the search stops at its
                    // matching opening one.
                    final List rest = group.subList(0, i);
                    final int start = findOpenGroupStart(rest);
                    if (start >= 0)
                        i = start;
                    else
                        return -1;
                    sawNumber = true;
                } else if (!entry.isPrefix())
                    return -1;
            } else if (entry.isPostfix()) {
            } else
                break;
            i --;
        }
        return sawNumber && i + 1 < group.size() ? i + 1 : -1;
    }

    /**
     * Searches the group backwards for an opening parenthesis that is not
     * closed within it.
     *
     * @param group the search-space for the opening parenthesis.
     * @return the index of that parenthesis, or -1 if there is none.
     */
    public static int findOpenGroupStart(final List<EquationEntry> group) {
        int balance = 0, i = group.size() - 1;
        for (; i >= 0; i --) {
            final EquationEntry entry = group.get(i);
            if (entry.isOpenParenthesis())
                balance ++;
            else if (entry.isCloseParenthesis())
                balance --;
            // balance turns positive only at an opening parenthesis with no closing one after it.
            // For [(, a, (, b, )] the inner pair cancels and 0 is returned; running out leaves -1.
            if (balance > 0)
                break;
        }
        return i;
    }

    /**
     * Removes every MissingEntry from the equation entries.
     *
     * @return the index of the first removed entry, or -1 if no entry was removed.
     */
    public static int removeMissing(final List<EquationEntry> entries) {
        int missingIndex = -1;
        // A null list gives -1.
        if (entries != null) {
            for (int i = 0; i < entries.size(); i ++) {
                final EquationEntry entry = entries.get(i);
                if (entry instanceof MissingEntry) {
                    missingIndex = i;
                    break;
                }
            }
            // Every MissingEntry goes, not only the first. For [a, M, b] the result is 1 and the
            // list becomes [a, b], so that index now holds b.
            entries.removeIf(e -> e instanceof MissingEntry);
        }
        return missingIndex;
    }
}
