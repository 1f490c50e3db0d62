/*
 * Builds and shows a single-line code prompt in its constructor, then sends each way out of it to
 * listeners the caller sets afterwards. OK passes a trimmed, non-empty code to onCodeInput, or
 * reports an empty one through onFinish(true). The back key reports onFinish(false), and the
 * cancel button goes only to its own click listener. Listeners set after the dialog is shown still
 * take effect, because the handlers read the fields only when they fire.
 */
package devicedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.magicairsuspension.feelair.R;

/**
 * Asks for the pairing code, shown as soon as it is built.
 */
public class PairDialog {
    private final AlertDialog dialog;
    private OnPairListener onPairListener;
    private DialogInterface.OnClickListener onCancelListener;

    public interface OnPairListener {
        /**
         * OK was pressed with a non-empty code.
         */
        void onCodeInput(String code);

        /**
         * The dialog closed without a code: isToResearch is true when OK was pressed with an empty
         * field, false when it was cancelled with the back key.
         */
        void onFinish(boolean isToResearch);
    }

    public PairDialog(Context context) {
        // Final so the OK handler can read the typed text when it runs.
        final EditText input = new EditText(context);
        input.setSingleLine();
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.str_pair_title)
                .setView(input)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Trimming first means a field holding only spaces counts as empty and
                        // goes to onFinish(true).
                        String code = input.getText().toString().trim();
                        // With no pair listener set, OK only closes the dialog.
                        if (onPairListener == null) return;
                        if (code.isEmpty()) onPairListener.onFinish(true);
                        else onPairListener.onCodeInput(code);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The cancel button dismisses rather than cancels, so onFinish is not
                        // called on this path.
                        if (onCancelListener != null) onCancelListener.onClick(d, which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (onPairListener != null) onPairListener.onFinish(false);
                    }
                })
                .show();
    }

    public void setOnPairListener(OnPairListener listener) {
        onPairListener = listener;
    }

    /**
     * Called by the cancel button.
     */
    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        onCancelListener = listener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
