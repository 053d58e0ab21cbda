/*
 * Turns an activity result into a value whose form depends on the type set at construction. For
 * type 0 it reads the permission names and grant codes from the result intent's AndroidX
 * permission extras and pairs them in order into a map from name to granted flag. Any other type
 * returns the result code and intent as a Pair.
 */
package app.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Type 0 parses the result of a permission request; any other type wraps the raw result.
 */
public final class PermissionsContract {

    public final int type;

    public PermissionsContract(int type) {
        this.type = type;
    }

    /**
     * For type 0, a non-OK result code, a null intent or a missing extra returns an empty map
     * rather than null.
     */
    public final Object parseResult(int resultCode, Intent intent) {
        switch (type) {
            case 0: {
                Map emptyWithResult;
                Object result = null;

                emptyWithResult = Collections.emptyMap();

                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String[] perms = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                    int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

                    if (grantResults != null && perms != null) {
                        // One Boolean per grant code, true only for PERMISSION_GRANTED; a denied
                        // code or any other code gives false.
                        ArrayList<Boolean> granted = new ArrayList<>(grantResults.length);

                        for (int i : grantResults) {
                            granted.add(i == PackageManager.PERMISSION_GRANTED);
                        }

                        ArrayList<String> permsList = new ArrayList<>();

                        // Null names are skipped, so pairing is by position in the filtered list;
                        // e.g. names [A, null, B] with codes [0, -1, 0] give A→true, B→false.
                        for (String p : perms) {
                            if (p != null) {
                                permsList.add(p);
                            }
                        }

                        Iterator<String> permsIterator = permsList.iterator();
                        Iterator<Boolean> grantedIterator = granted.iterator();

                        // Sized to the shorter list. The zip stops at the shorter one, so extra
                        // names or codes are dropped. Insertion order follows the request, and a
                        // repeated name keeps its last flag.
                        Map<String, Boolean> list = new LinkedHashMap<>(Math.min(permsList.size(), granted.size()));

                        // zip
                        while (permsIterator.hasNext() && grantedIterator.hasNext()) {
                            list.put(permsIterator.next(), grantedIterator.next());
                        }

                        result = list;

                        return result;
                    }
                }

                return emptyWithResult;
            }
            default:
                // The Pair holds the result code boxed as an Integer and the intent, which may be
                // null.
                return new android.util.Pair<>(resultCode, intent);
        }
    }
}
