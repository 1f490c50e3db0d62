/*
 * Base for the app tests: before each one it resets the host process, gives the location client a
 * fixed Shanghai fix and grants coarse location, and afterwards it stops the main screen's timers.
 * A test calls launch to put a controller nearby and start the app, drives it with pair and step,
 * and reads results through topDialog, dialogText, writes and the exit-status helpers. The host
 * and controller fields are shared by these helpers, so launch has to run before the others.
 */
package aty;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import host.AppHost;
import host.Controller;
import host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host as the start does, with a location fix in Shanghai and the location
 * permission granted unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final AMapLocation SHANGHAI = new AMapLocation(121.47, 31.23, "中国", "上海市黄浦区", "上海市");
    AppHost host;
    Controller controller;

    @Before
    public void freshProcess() {
        AppHost.freshProcess();
        AMapLocationClient.setGivenLocation(SHANGHAI);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The app's timers run on threads of their own: they end with the test, as with the process. */
    @After
    public void endProcess() {
        // A test that never launched has no host and no timers to stop.
        if (host == null) return;
        host.main().cancelSearchTimer();
        host.main().cancelBlinkTimer();
    }

    /** A controller near by reporting this region flag (none for null), then the app started. */
    MainActivity launch(String flag) throws Exception {
        // With a null flag the field keeps any controller the test built itself beforehand.
        if (flag != null) controller = new Controller("AIR-FEEL 01", "123456", flag);
        host = AppHost.start();
        return host.main();
    }

    /** Lets the search show the list, picks the controller and enters the code. */
    void pair(String code) {
        // The list shows about two seconds into a search, so 2500 ms is enough for it.
        host.run(2500);
        step("pick");
        step("code:" + code);
    }

    /** A step of the start's, as a person takes it. */
    void step(String step) {
        Start.play(host, controller, step);
    }

    Dialog topDialog() {
        return AppHost.topDialog();
    }

    /** The texts of the top dialog. */
    String dialogText() {
        // Gives an empty string when no dialog is open, so contains checks simply fail.
        return topDialog() == null ? "" : String.join("|", texts(topDialog().getWindow().getDecorView()));
    }

    static List<String> texts(android.view.View view) {
        List<String> out = new ArrayList<>();
        // Buttons are TextViews as well, so their labels are collected too.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    /** Runs the action; the status it called System.exit with, or null when it did not. */
    static Integer exitStatus(Runnable action) {
        final Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        // checkExit throws instead of letting the JVM end; the empty checkPermission lets the old
        // manager be put back afterwards.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            // Restored even when the action throws, so other tests run with the usual manager.
            System.setSecurityManager(before);
        }
        // Stays null when the action returned without calling exit.
        return status[0];
    }

    /** Clicks the top dialog's button; the status the app called System.exit with, or null. */
    Integer exitStatusOfClick(int button) {
        AlertDialog dialog = (AlertDialog) topDialog();
        return exitStatus(() -> {
            dialog.getButton(button).performClick();
            // Gives the work posted by the click 50 ms to run before the manager is restored.
            host.run(50);
        });
    }

    /** What the app wrote to the controller, each write as hex. */
    List<String> writes() {
        List<String> out = new ArrayList<>();
        for (byte[] write : controller.written) {
            StringBuilder hex = new StringBuilder();
            // Masking keeps negative bytes to two digits, e.g. (byte) -86 gives "AA" and not a
            // sign-extended value.
            for (byte b : write) hex.append(String.format("%02X", b & 0xFF));
            out.add(hex.toString());
        }
        return out;
    }
}
