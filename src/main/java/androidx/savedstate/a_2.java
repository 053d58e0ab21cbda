package androidx.savedstate;

import U.c_2;

import android.os.Bundle;

public final class a_2 {
    public boolean b;
    public Bundle c;
    public boolean d;
    public final m.b_2<String, b_2> a = new m.b_2<>();

    public interface a_3 {
        void a(c_2 owner);
    }

    public a_2() {
    }

    /**
     * Returns the restored bundle for key once only. The key is then removed, and c is dropped
     * when it empties, so a second call for the same key gets null. Throws unless d is set.
     */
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
            if (c == null || c.isEmpty()) {
                c = null;
            }
        }
        return result;
    }

    /**
     * Registers provider under key. A key that already holds a non-null provider throws. A new key
     * is linked after the current tail a.i, or becomes both a.h and a.i when there is none.
     */
    public final void b(String key, b_2 provider) {
        Object prev = a.a(key);
        if (prev == null) {
            m.b_2.c_2<String, b_2> entry = new m.b_2.c_2<>(key, provider);
            a.k++;
            m.b_2.c_2<String, b_2> last = a.i;
            if (last == null) {
                a.h = entry;
                a.i = entry;
            } else {
                last.j = entry;
                entry.k = last;
                a.i = entry;
            }
            prev = null;
        } else {
            prev = ((m.b_2.c_2) prev).i;
        }
        if (prev != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is"
                    + " already registered");
        }
    }

    public interface b_2 {
        Bundle a();
    }

}
