/*
 * The start: runs the app in its host, Robolectric, with the stand-ins of stubs/ in place (a
 * controller advertising, a location fix, the address server). It lets the app run for some
 * seconds of its own time, plays the steps a person would take, then writes a PNG of the screen
 * and prints the texts that the screen and any open dialog show.
 *
 * System properties: seconds (run time before the steps), boldworld (the other brand), release
 * (false: a non-release build), permission (denied: location refused), flag (the controller's
 * region flag, none for no controller), state (its report after S_IN), code (its pairing code),
 * location ("longitude,latitude,province" of the fix), screenshot (the PNG's path), and steps,
 * ';'-separated:
 *   wait:MS  pick (first device in the list)  connect / decline (the reconnect prompt)
 *   code:CODE (typed into the pair dialog, then OK)  tap:ID  long:ID  press:ID  release:ID
 *   region:NAME (picked in the region picker)  send:TOKENS (the controller sends a packet)
 *   rssi:N  drop (the controller drops the link)  bluetooth:off
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import config.DataProtocol;
import config.GlobalStatic;
import devicedialog.DeviceListDialog;
import region.RegionTable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public static class Run {
        @Test
        public void run() throws Exception {
            DataProtocol.ISBOLDWORLD = Boolean.getBoolean("boldworld");
            GlobalStatic.isRelease = !"false".equals(System.getProperty("release"));
            String[] fix = System.getProperty("location", "121.47,31.23,上海市").split(",");
            AMapLocationClient.setGivenLocation(new AMapLocation(Double.parseDouble(fix[0]),
                    Double.parseDouble(fix[1]), "中国", fix[2], fix[2]));
            AppHost.freshProcess();
            String flag = System.getProperty("flag", "E2");
            Controller controller = flag.equals("none") ? null : new Controller("AIR-"
                    + (DataProtocol.ISBOLDWORLD ? "BW" : "FEEL") + " 01", System.getProperty("code", "123456"), flag);
            if (controller != null) controller.state = System.getProperty("state", controller.state);
            boolean denied = "denied".equals(System.getProperty("permission"));
            if (!denied) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            AppHost host = AppHost.start();
            if (denied) {
                // the person refuses the permission request
                ShadowActivity.PermissionsRequest request = shadowOf(host.main()).getLastRequestedPermission();
                host.main().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_DENIED});
            }
            host.run(Long.getLong("seconds", 8) * 1000);
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) play(host, controller, step.trim());
            }
            File png = new File(System.getProperty("screenshot", "screen.png"));
            host.screenshot(png);
            System.out.println("screenshot: " + png.getAbsolutePath());
            for (String line : host.texts()) System.out.println(line);
            System.out.println("region: " + DataProtocol.CURRENT_LOC);
            View signal = view(host, "signal");
            System.out.println("signal: " + host.app.getResources().getResourceEntryName(
                    shadowOf(signal.getBackground()).getCreatedFromResId()) + (signal.getBackgroundTintList() == null
                    ? "" : String.format(", tint #%08X", signal.getBackgroundTintList().getDefaultColor())));
            Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
            if (shadowOf(vibrator).getPattern() != null) {
                System.out.println("last vibration: " + Arrays.toString(shadowOf(vibrator).getPattern()));
            }
            ShadowActivity.IntentForResult asked = shadowOf(host.main()).getNextStartedActivityForResult();
            if (asked != null) System.out.println("asks: " + asked.intent.getAction() + " (request code " + asked.requestCode + ")");
            if (controller != null) System.out.println("controller: " + (controller.isConnected() ? "connected" : "not connected")
                    + ", " + controller.written.size() + " writes");
        }
    }

    public static void play(AppHost host, Controller controller, String step) {
        System.out.println("step: " + step);
        String verb = step.split(":", 2)[0];
        String arg = step.contains(":") ? step.split(":", 2)[1] : "";
        Dialog top = AppHost.topDialog();
        switch (verb) {
            case "wait":
                host.run(Long.parseLong(arg));
                return;
            case "pick":
                ListView list = DeviceListDialog.listView;
                list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
                break;
            case "connect":
            case "decline":
                ((AlertDialog) top).getButton(verb.equals("connect") ? DialogInterface.BUTTON_POSITIVE
                        : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "code":
                EditText field = findEditText(top.getWindow().getDecorView());
                field.setText(arg);
                ((AlertDialog) top).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "region":
                AlertDialog picker = (AlertDialog) top;
                int index = RegionTable.REGIONS.indexOf(arg);
                picker.getListView().performItemClick(null, index, index);
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "tap":
                view(host, arg).performClick();
                break;
            case "long":
                view(host, arg).performLongClick();
                break;
            case "press":
            case "release":
                long now = SystemClock.uptimeMillis();
                view(host, arg).dispatchTouchEvent(MotionEvent.obtain(now, now,
                        verb.equals("press") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 0, 0, 0));
                break;
            case "send":
                controller.send(arg);
                break;
            case "rssi":
                controller.setRssi(Integer.parseInt(arg));
                break;
            case "drop":
                controller.dropLink();
                break;
            case "bluetooth":
                controller.setBluetoothOn(!arg.equals("off"));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        host.run(500);
    }

    static View view(AppHost host, String id) {
        return host.main().findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName()));
    }

    static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
