package equations.apply;

import com.valralor.calculator.equations.entries.EquationEntry;
import com.valralor.calculator.modedata.ModeData;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Adds each entry that is not an equals entry to a list, using the given mode
 * data.
 */
public final class EntryApplier implements Consumer {
    public final ArrayList entries;
    public final ModeData modeData;

    public EntryApplier(final ArrayList entries, final ModeData modeData) {
        this.entries = entries;
        this.modeData = modeData;
    }

    @Override
    public final void accept(final Object o) {
        // The Consumer is raw, so an object that is not an EquationEntry fails this cast with
        // ClassCastException.
        final EquationEntry entry = (EquationEntry) o;
        // Equals entries are dropped; others add their copy in the order accept is called.
        if (!entry.isEquals())
            entry.addCopyTo(entries, modeData);
    }
}
