/*
 * Wraps getting and sending an Android Handler message, so a caller posts an object and a code in
 * one call.
 */
package util;

import android.os.Handler;
import android.os.Message;

public class MessageHelper {

    /**
     * Posts a message with this code and object to the handler.
     */
    public static void send(Handler handler, Object obj, int what) {
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }
}
