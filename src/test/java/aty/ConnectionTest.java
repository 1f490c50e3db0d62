/*
 * Checks the pairing and link flow with a controller that reports flag EA. A right code is stored
 * with the address and sent again on its own when reconnecting, and a wrong code shows the error
 * toast. Incoming packets fill the value fields and the RSSI sets the signal picture. A dropped
 * link turns the tint red and searches again, and a refused Bluetooth request finishes the screen.
 */
package aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;

import com.magicairsuspension.feelair.R;

import app.ui.PreferenceUtil;

import host.Controller;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ConnectionTest extends AppTestBase {

    @Test
    public void rightCodeIsStoredAndSentByItselfOnTheNextConnection() throws Exception {
        MainActivity main = launch("EA");
        pair("123456");
        assertEquals("123456", PreferenceUtil.load(main, "PairPWD_SharedName", "PairPWD_SharedKey", ""));
        assertEquals(controller.address, PreferenceUtil.load(main, "Address_SharedKey", "Address_ValueKey", ""));
        // "313233343536" is the typed code "123456" written as ASCII hex ('1' is 0x31), followed
        // by AA01.
        assertEquals(Arrays.asList("313233343536", "AA01"), writes());

        step("drop");
        host.run(2500);
        step("connect");
        host.run(1000);
        assertTrue(controller.isConnected());
        // The third write, after the two from pairing, is the stored code sent by itself.
        assertEquals("313233343536", writes().get(2));
        assertTrue(MainActivity.isConnected);
    }

    @Test
    public void wrongCodeShowsThePairingError() throws Exception {
        MainActivity main = launch("EA");
        pair("999");
        assertEquals(main.getString(R.string.str_pwd_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceUtil.load(main, "PairPWD_SharedName", "PairPWD_SharedKey", ""));
    }

    @Test
    public void packetsReachTheScreenAndTheSignalFollowsTheRssi() throws Exception {
        MainActivity main = launch("EA");
        pair("123456");
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) shown[i] = main.valueTxtView.get(i).getText().toString();
        assertEquals(Arrays.asList("100", "80", "81", "82", "83"), Arrays.asList(shown));
        assertEquals(Color.RED, main.flagTxt_FR.get(0).getCurrentTextColor());
        assertEquals(Color.WHITE, main.flagTxt_FR.get(1).getCurrentTextColor());
        assertEquals(Color.GREEN, main.currentTint);

        // Each reading gets 3000 ms to reach the screen: -95 gives tiao2, then -85 gives tiao1.
        step("rssi:-95");
        host.run(3000);
        assertEquals(R.drawable.tiao2, shadowOf(main.signalImg.getBackground()).getCreatedFromResId());
        step("rssi:-85");
        host.run(3000);
        assertEquals(R.drawable.tiao1, shadowOf(main.signalImg.getBackground()).getCreatedFromResId());
    }

    @Test
    public void droppedLinkTurnsTheSignalRedAndSearchesAgain() throws Exception {
        MainActivity main = launch("EA");
        pair("123456");
        step("drop");
        assertFalse(MainActivity.isConnected);
        assertEquals(Color.RED, main.currentTint);
        host.run(2500);
        assertTrue("a new search finds the last controller", main.lastDeviceDialog.isShowing());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndARefusalFinishes() throws Exception {
        // Built before launch(null), so launch keeps this controller with Bluetooth off.
        controller = new Controller("AIR-FEEL 01", "123456", "EA");
        controller.setBluetoothOn(false);
        MainActivity main = launch(null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(11, request.requestCode);

        // Refusing the enable request with RESULT_CANCELED must finish the activity.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
