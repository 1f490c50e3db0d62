/*
 * Wraps a non-cancelable alert with connect and cancel buttons. The connect button calls the
 * connect listener. The cancel button first sets the static mode to 1 and then calls the cancel
 * listener. Listeners can be set after construction, as the buttons read the fields only when
 * clicked.
 */
package devicedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.magicairsuspension.feelair.R;

/**
 * Asks whether to connect to the last device again. It is built here and shown by the caller.
 */
public class ConnectLastDialog {
    /**
     * 0 while the prompt may come up; 1 once the user has declined it.
     */
    public static int mode = 0;

    private final AlertDialog dialog;
    private OnConnectListener onConnectListener;
    private DialogInterface.OnClickListener onCancelListener;

    public interface OnConnectListener {
        void onConnect();
    }

    public ConnectLastDialog(Context context) {
        // Not cancelable, so back and outside taps do not close it; only a button does, and the
        // alert dismisses itself after either click.
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.str_connect_last)
                .setCancelable(false)
                .setPositiveButton(R.string.str_connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Pressing connect leaves mode unchanged.
                        if (onConnectListener != null) onConnectListener.onConnect();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Static, so declining in one dialog holds for every instance until mode
                        // is set back to 0.
                        mode = 1;
                        // mode is set before the listener runs, so the listener already sees 1.
                        if (onCancelListener != null) onCancelListener.onClick(d, which);
                    }
                })
                .create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnConnectListener(OnConnectListener listener) {
        onConnectListener = listener;
    }

    /**
     * Called by the decline button.
     */
    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        onCancelListener = listener;
    }
}
