/*
 * Int predicate that matches only the value fixed at construction; isThemeUnlocked uses it to
 * search an array.
 */
package app.preferences;

import java.util.function.IntPredicate;

public final class ValueMatcher implements IntPredicate
{
    public final int value;

    public ValueMatcher(int val)
    {
        this.value = val;
    }

    @Override
    public final boolean test(int val)
    {
        return val == this.value;
    }
}
