/*
 * Looks up a region name over HTTP. Each call starts its own thread and sends the URL-encoded
 * location as one query parameter to the server from the string resource. It reads the whole body
 * and posts the trimmed text to the callback on the main thread. Any failure, including a timeout
 * or an error status, is only logged, and the callback is then never called.
 */
package config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ui.Logger;

import com.magicairsuspension.feelair.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the address server (R.string.address_server) for the region name of a point. The server
 * answers the name as plain UTF-8 text.
 */
public class GetAddressInfo {
    private final Context context;
    private final String location;

    private GetAddressInfo(Context context, String location) {
        this.context = context;
        this.location = location;
    }

    /**
     * @param location "longitude,latitude"
     */
    public static GetAddressInfo getInstance(Context context, String location) {
        // Returns a new object on every call, so lookups share nothing.
        return new GetAddressInfo(context, location);
    }

    /**
     * Asks off the main thread; the name reaches back on the main thread. A failed request is
     * logged and answers nothing.
     */
    public void getAddressInfoFromServer(final LocBack back) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Encoding turns the comma into %2C, so the whole pair travels as one
                    // parameter value.
                    URL url = new URL(context.getString(R.string.address_server) + "?location="
                            + URLEncoder.encode(location, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Five seconds to connect and five per read; a timeout lands in the catch
                    // below.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                    } finally {
                        // Runs even when reading fails, after the stream has been closed.
                        connection.disconnect();
                    }
                    // Surrounding whitespace and line breaks are trimmed. An empty body gives an
                    // empty name, which is still delivered.
                    final String name = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            back.loc(name);
                        }
                    });
                } catch (Exception e) {
                    Logger.error("GetAddressInfo", "address lookup failed: " + e);
                }
            }
        }).start();
    }

    public interface LocBack {
        void loc(String result);
    }
}
