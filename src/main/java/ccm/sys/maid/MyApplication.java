/*
 * Static helpers shared by the screens: the default preference store that the fragments and the
 * REST client read, the dialog typeface, the installed version name, and the password reversal
 * applied before credentials are sent.
 */
package ccm.sys.maid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

public class MyApplication extends Application {

    public static final String GATE_URL = "http://gate.example/";
    public static final String HELP_URL = GATE_URL + "help";

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Typeface font(Context context) {
        return Typeface.DEFAULT;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version is an empty string rather than an
            // exception.
            return "";
        }
    }

    /**
     * รหัสผ่านในรูปที่เซิฟเวอร์รับ (กลับลำดับตัวอักษร)
     */
    public static String m_InvertString(String text) {
        // For example, a stored "1234" is sent as "4321".
        return new StringBuilder(text).reverse().toString();
    }
}
