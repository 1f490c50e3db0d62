/*
 * Keeps one non-cancelable progress dialog per context. It is reused while the same context asks,
 * and a new one is built when another context does. show updates the message and only shows a
 * hidden dialog; dismiss only acts on a showing one.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The activity's one loading dialog ("searching…", "connecting…").
 */
public class LoadingDialog {
    private static LoadingDialog instance;
    private final Context context;
    private final ProgressDialog dialog;

    private LoadingDialog(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public static LoadingDialog getInstance(Context context) {
        // Compared by identity, so a different context replaces the instance and its dialog.
        if (instance == null || instance.context != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public void show(String message) {
        dialog.setMessage(message);
        // A dialog already showing just gets the new message.
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public ProgressDialog getDialog() {
        return dialog;
    }
}
