/*
 * Shows short or long toasts from the given context; one variant centers a short toast instead of
 * using the default position.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * A short toast in the middle of the screen.
     */
    public static void showCentered(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Zero x and y offsets keep it exactly centered.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
