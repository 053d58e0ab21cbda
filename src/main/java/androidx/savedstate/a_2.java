/*
 * Holds state providers by key and a Bundle of restored state that callers take out one key at a
 * time; reads are refused until d is set.
 */
package androidx.savedstate;

import android.os.Bundle;

public final class a_2 {
    public boolean b;
    public Bundle c;
    public boolean d;
    public final androidx.arch.core.internal.SafeIterableMap<String, b_2> a = new androidx.arch.core.internal.SafeIterableMap<>();

    public interface a_3 {
        void a(SavedStateRegistryOwner owner);
    }

    public a_2() {
    }

    public final Bundle a(String key) {
        if (!d) {
            throw new IllegalStateException("You can consumeRestoredStateForKey "
                    + "only after super.onCreate of corresponding component");
        }
        Bundle result = null;
        if (c != null) {
            result = c.getBundle(key);
            if (c != null) {
                c.remove(key);
            }
            // Each read removes its key, so a second read of the same key returns null; once the
            // Bundle is empty it is released and later calls return null without touching it.
            if (c == null || c.isEmpty()) {
                c = null;
            }
        }
        return result;
    }

    /**
     * Registers provider under key. A key that already holds a non-null provider throws.
     */
    public final void b(String key, b_2 provider) {
        Object prev = a.putIfAbsent(key, provider);
        if (prev != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is"
                    + " already registered");
        }
    }

    public interface b_2 {
        Bundle a();
    }

}
