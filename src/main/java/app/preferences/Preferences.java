/*
 * Static helpers that read the app's preference file, looking up string-resource keys through the
 * application context. A static initializer runs on first use of the class and wipes the file
 * whenever its stored version number differs from the one in code.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valralor.android.ValraLorApplication;

/**
 * All reads go through ValraLorApplication.instance, so the application object must exist before
 * any call.
 */
public final class Preferences
{
    // clear stored preferences when they were written by another preference version
    static
    {
        // A missing version key reads as 0, so a store without it is also cleared and stamped, and
        // raising v wipes every stored preference once. commit writes synchronously, before the
        // class is ready for use.
        final int v = 4;
        if(getInt(0, "PREFERENCE_VERSION_KEY") != v)
            getPreferences().edit().clear().putInt("PREFERENCE_VERSION_KEY", v).commit();
    }

    public static SharedPreferences getPreferences()
    {
        Context c = ValraLorApplication.instance.getApplicationContext();
        // packageName + "_preferences" is the file that androidx's default shared preferences use,
        // so values saved by the settings screen are read here.
        return c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanRes(int keyResId, boolean defValue)
    {
        String key = ValraLorApplication.instance.getApplicationContext().getString(keyResId);
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getIntRes(int keyResId, int defValue)
    {
        return getInt(defValue, ValraLorApplication.instance.getApplicationContext().getString(keyResId));
    }

    /**
     * Takes the default before the key, the reverse of SharedPreferences.getInt.
     */
    public static int getInt(int defValue, String key)
    {
        return getPreferences().getInt(key, defValue);
    }

    public static String getStringRes(int keyResId, String defValue)
    {
        String key = ValraLorApplication.instance.getApplicationContext().getString(keyResId);
        return getPreferences().getString(key, defValue);
    }
}
