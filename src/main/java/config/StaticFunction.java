/*
 * Two static helpers: one reads the device-wide locale and one makes an activity's window full
 * screen.
 */
package config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

import java.util.Locale;

public class StaticFunction {

    /**
     * The locale the system is set to.
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale(Context context) {
        // Resources.getSystem() gives the system configuration, not the app's own, and the context
        // argument is not used.
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * The window goes full screen; call it before the layout is set.
     */
    public static void fullScreenDisplay(Activity activity) {
        // Passing the flag as both value and mask sets FLAG_FULLSCREEN without changing other
        // window flags.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
