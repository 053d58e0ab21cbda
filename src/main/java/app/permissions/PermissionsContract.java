package app.permissions;

import A0.f;
import A0.h_2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import z0.c_2;

/**
 * Type 0 parses the result of a permission request; any other type wraps the raw result.
 */
public final class PermissionsContract extends P.a_2 {

    public final int type;

    public PermissionsContract(int type) {
        this.type = type;
    }

    /**
     * For type 0, a non-OK result code, a null intent or a missing extra returns f.h rather than
     * null.
     */
    @Override
    public final Object n(int resultCode, Intent intent) {
        switch (type) {
            case 0: {
                Map emptyWithResult;
                Object result = null;

                emptyWithResult = f.h;

                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String[] perms = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                    int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

                    if (grantResults != null && perms != null) {
                        ArrayList<Boolean> granted = new ArrayList<>(grantResults.length);

                        // Only PERMISSION_GRANTED (0) maps to true. Denied (-1) or any other code
                        // maps to false.
                        for (int i : grantResults) {
                            granted.add(i == PackageManager.PERMISSION_GRANTED);
                        }

                        ArrayList<String> permsList = new ArrayList<>();

                        // Null names are skipped. The pairing below goes purely by position in
                        // this filtered list.
                        for (String p : perms) {
                            if (p != null) {
                                permsList.add(p);
                            }
                        }

                        Iterator<String> permsIterator = permsList.iterator();
                        Iterator<Boolean> grantedIterator = granted.iterator();

                        // Pairs stop at the shorter list, so surplus names or flags are ignored.
                        // For example, 3 names and 2 results give 2 pairs.
                        List<c_2> list = new ArrayList<>(Math.min(permsList.size(), granted.size()));

                        // zip
                        while (permsIterator.hasNext() && grantedIterator.hasNext()) {
                            list.add(new c_2(permsIterator.next(), grantedIterator.next()));
                        }

                        result = h_2.c(list);

                        return result;
                    }
                }

                return emptyWithResult;
            }
            // Any other type returns the raw result code and intent wrapped together, unparsed.
            default:
                return new androidx.activity.result.a_2(resultCode, intent);
        }
    }
}
