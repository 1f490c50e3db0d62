/*
 * Checks the device dialogs: when the list appears and what its rows say, the prompt to reconnect
 * to a stored last address and what declining it does, refusal of a name without the brand prefix,
 * refusal of an empty code, and the region picker, which opens from the version text only in a
 * non-release build.
 */
package aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.magicairsuspension.feelair.R;

import app.ui.PreferenceUtil;
import config.DataProtocol;
import config.GlobalStatic;
import devicedialog.ConnectLastDialog;
import devicedialog.DeviceListDialog;
import host.Controller;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DeviceDialogsTest extends AppTestBase {

    @Test
    public void aControllerNearShowsInTheListAfterTwoSecondsWithItsRssi() throws Exception {
        launch("EA");
        // Still hidden at 1000 ms and shown by 2500 ms, so the list opens between the two.
        host.run(1000);
        assertFalse(DeviceListDialog.isShowing());
        host.run(1500);
        assertTrue(DeviceListDialog.isShowing());
        // The row text follows DeviceEntry.toString, with two spaces between the name and the
        // RSSI.
        assertTrue(dialogText(), host.texts().contains("dialog list: AIR-FEEL 01  -60 dBm"));
    }

    /** The controller near by, stored as the last device of an earlier run. */
    MainActivity launchWithTheControllerStoredAsLast() throws Exception {
        controller = new Controller("AIR-FEEL 01", "123456", "EA");
        // Saved before launch so the start finds a last address and offers to reconnect.
        PreferenceUtil.save(RuntimeEnvironment.getApplication(), "Address_SharedKey", "Address_ValueKey", controller.address);
        MainActivity main = launch(null);
        host.run(500);
        return main;
    }

    @Test
    public void aStoredLastAddressBringsTheReconnectPromptAndConnectConnects() throws Exception {
        MainActivity main = launchWithTheControllerStoredAsLast();
        assertTrue(main.lastDeviceDialog.isShowing());
        assertFalse(DeviceListDialog.isShowing());
        step("connect");
        assertTrue(controller.isConnected());
    }

    @Test
    public void declineKeepsThePromptFromAskingAgain() throws Exception {
        MainActivity main = launchWithTheControllerStoredAsLast();
        step("decline");
        // Declining leaves ConnectLastDialog.mode at 1, and the next search then shows the plain
        // list instead of the prompt.
        assertEquals(1, ConnectLastDialog.mode);
        host.run(2500);
        assertFalse(main.lastDeviceDialog.isShowing());
        assertTrue(host.texts().toString(), DeviceListDialog.isShowing());
    }

    @Test
    public void aNameWithoutTheBrandPrefixCanNotBeConnected() throws Exception {
        MainActivity main = launch(null);
        Controller other = new Controller("AIR-BW 01", "123456", "EA");
        // Added straight to the static list without a scan; the list picks it up when it is
        // rebuilt.
        DeviceListDialog.scannedDevices.add(other.device);
        host.run(2500);
        // step acts on the controller field, so it is switched to make "pick" choose this device.
        controller = other;
        step("pick");
        assertEquals(main.getString(R.string.str_can_not_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(other.isConnected());
    }

    @Test
    public void anEmptyCodeIsRefusedWithThePairingErrorToast() throws Exception {
        MainActivity main = launch("EA");
        // An empty code must not reach the controller: the toast is shown and nothing is written.
        pair("");
        assertEquals(main.getString(R.string.str_pwd_err), ShadowToast.getTextOfLatestToast());
        assertTrue("nothing was sent", controller.written.isEmpty());
    }

    @Test
    public void theRegionPickerReconnectsAndChecksAgainInANonReleaseBuild() throws Exception {
        // isRelease is static and outlives the test, so the finally block sets it back for the
        // other tests.
        GlobalStatic.isRelease = false;
        try {
            MainActivity main = launch("E2");
            pair("123456");
            // The flag row stays invisible until a region has been picked.
            assertEquals("no region picked yet", View.INVISIBLE, main.llFlag.getVisibility());
            step("tap:app_version");
            step("region:泰国");
            assertEquals("泰国", DataProtocol.CURRENT_LOC_debug);
            host.run(2500);
            step("connect");
            host.run(1000);
            assertEquals(View.VISIBLE, main.llFlag.getVisibility());
            assertEquals("in TH", main.txtNation.getText().toString());
        } finally {
            GlobalStatic.isRelease = true;
        }
    }

    @Test
    public void theVersionOpensNoPickerInAReleaseBuild() throws Exception {
        launch(null);
        step("tap:app_version");
        assertFalse(dialogText().contains("区域切换"));
    }
}
