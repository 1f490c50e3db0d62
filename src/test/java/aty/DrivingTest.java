/*
 * Drives the main screen once paired with an EA controller and checks what is written and shown. A
 * tap sends a run command with a short vibration and blinks the mode until the controller's reply
 * selects it. A long press learns a mode with a longer vibration, and a handle press sends a move
 * while a release or a system cancel stops it. A manual sync reply outside the window clears a
 * learned mode. Results are read from the hex writes, the last vibration pattern, the blink timer
 * and the DataProtocol flags.
 */
package aty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.magicairsuspension.feelair.R;

import config.DataProtocol;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DrivingTest extends AppTestBase {

    long[] vibration() {
        // Only the pattern of the latest vibrate call is returned, so each check reads it right
        // after the step that vibrated.
        return shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    List<String> newWrites(int from) {
        // Writes from index from onward, so a check sees only what its own steps sent.
        return writes().subList(from, writes().size());
    }

    @Test
    public void aTapRunsALearnedModeThatBlinksThenStaysSelected() throws Exception {
        MainActivity main = launch("EA");
        pair("123456");
        assertTrue("the controller stands in mode 1", main.buttonList_MODE.get(0).isSelected());
        step("tap:btn2");
        // A tap on btn2 writes AA12 and vibrates for 50 ms.
        assertEquals("AA12", writes().get(writes().size() - 1));
        assertArrayEquals(new long[]{0, 50}, vibration());
        // The FE reply starts the blink timer, and the C1 reply that follows stops it and moves
        // the selection from mode 1 to mode 2.
        step("send:FE");
        assertNotNull("mode 2 blinks", main.modeBlinkTimer);
        step("send:C1");
        assertNull(main.modeBlinkTimer);
        assertTrue(main.buttonList_MODE.get(1).isSelected());
        assertFalse(main.buttonList_MODE.get(0).isSelected());
        assertEquals(DataProtocol.TIP_DEFAULT_RUN_SUCCESS, main.tipTxt.getText().toString());
    }

    @Test
    public void aLongPressLearnsAModeAndItsSaveSelectsIt() throws Exception {
        MainActivity main = launch("EA");
        pair("123456");
        assertEquals(0, DataProtocol.B_S3);
        step("long:btn3");
        // A long press on btn3 writes AA23 and vibrates for 300 ms; the B3 reply then sets B_S3
        // from 0 to 1 and selects the third button.
        assertEquals("AA23", writes().get(writes().size() - 1));
        assertArrayEquals(new long[]{0, 300}, vibration());
        step("send:B3");
        assertEquals(1, DataProtocol.B_S3);
        assertTrue(main.buttonList_MODE.get(2).isSelected());
        assertEquals(DataProtocol.TIP_SAVE_DEFAULT, main.tipTxt.getText().toString());
    }

    @Test
    public void aLongPressOnDownLearnsTheLowModeThatBlinksOnItsReply() throws Exception {
        MainActivity main = launch("EA");
        pair("123456");
        step("long:btnDown");
        // A long press on down writes AA24, and the low mode sits at index 3 of the mode buttons.
        assertEquals("AA24", writes().get(writes().size() - 1));
        step("send:FE");
        assertNotNull("the low mode blinks", main.modeBlinkTimer);
        step("send:C1");
        assertNull(main.modeBlinkTimer);
        assertTrue(main.buttonList_MODE.get(3).isSelected());
        // After the mode is selected, a D4 packet starts the blink again.
        step("send:D4");
        assertNotNull("the controller runs the low mode", main.modeBlinkTimer);
    }

    @Test
    public void handleButtonsMoveTheSelectedSidesAndReleaseCancels() throws Exception {
        MainActivity main = launch("EA");
        pair("123456");
        int from = writes().size();
        step("press:btnUp_L");
        step("release:btnUp_L");
        step("press:btnUp_A");
        // Up-left sends AA44, its release sends AA00, and then up-all sends AA42.
        assertEquals(Arrays.asList("AA44", "AA00", "AA42"), newWrites(from));
        step("release:btnUp_A");

        from = writes().size();
        step("press:btnUp_L");
        long now = SystemClock.uptimeMillis();
        // A cancel sent straight to the view, as the system sends it when it takes a gesture away,
        // must also write AA00.
        main.findViewById(R.id.btnUp_L).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        host.run(500);
        assertEquals("a move the system cancels stops too", Arrays.asList("AA44", "AA00"), newWrites(from));

        step("tap:btn_REAR");
        // Tapping btn_REAR vibrates for 100 ms and turns the rear label red.
        assertArrayEquals(new long[]{0, 100}, vibration());
        assertEquals(Color.RED, main.flagTxt_FR.get(1).getCurrentTextColor());
        from = writes().size();
        step("press:btnUp_L");
        step("press:btnDown_A");
        // With front and rear selected, up-left followed by down-all writes only AA51; the mixed
        // second press sends nothing.
        assertEquals("front and rear: only both up or down", Arrays.asList("AA51"), newWrites(from));
    }

    @Test
    public void aManualSyncOutsideTheWindowForgetsTheLearnedModes() throws Exception {
        MainActivity main = launch("EA");
        pair("123456");
        assertEquals(1, DataProtocol.B_S1);
        // BA clears B_S1 from 1 to 0 and deselects mode 1, so tapping btn1 then only shows the
        // default tip and never writes AA11.
        step("send:BA");
        assertEquals(0, DataProtocol.B_S1);
        assertFalse(main.buttonList_MODE.get(0).isSelected());
        step("tap:btn1");
        assertEquals(DataProtocol.TIP_DEFAULT, main.tipTxt.getText().toString());
        assertFalse(writes().contains("AA11"));
    }
}
