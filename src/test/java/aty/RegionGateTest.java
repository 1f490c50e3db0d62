/*
 * Checks the gate after pairing. The controller's region flag, the location the stubbed
 * AMapLocationClient hands over and the address server's region name together decide between two
 * outcomes. Either AA01 is written and the app entered, or the limited dialog is shown.
 */
package aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.magicairsuspension.feelair.R;

import config.DataProtocol;

import org.junit.Test;

import java.util.Arrays;

public class RegionGateTest extends AppTestBase {

    @Test
    public void eaEntersAtOnceWithoutALocation() throws Exception {
        // With no given location the client never calls its listener, so CURRENT_LOC stays null,
        // and the EA flag enters all the same.
        AMapLocationClient.setGivenLocation(null);
        launch("EA");
        pair("123456");
        assertEquals(null, DataProtocol.CURRENT_LOC);
        assertTrue(DataProtocol.S_IS_LIMIT_ENTER);
        // There are exactly two writes, the pairing packet and then AA01, with nothing sent
        // between them.
        assertEquals(Arrays.asList("313233343536", "AA01"), writes());
    }

    @Test
    public void aFlagWhoseRegionsHoldTheLocationEntersAndShowsTheFlag() throws Exception {
        MainActivity main = launch("E2");
        pair("123456");
        assertEquals("中国大陆", DataProtocol.CURRENT_LOC);
        assertTrue(writes().contains("AA01"));
        assertEquals(View.VISIBLE, main.llFlag.getVisibility());
        assertEquals("in CN", main.txtNation.getText().toString());
        assertEquals(R.drawable.cn, shadowOf(main.imgFlag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFlagOutsideTheLocationShowsTheRegionLimitedDialog() throws Exception {
        MainActivity main = launch("E4");
        pair("123456");
        // The E4 flag's regions do not hold this location, so entry is refused. The limit fields
        // keep their fresh-process values, and the dialog's positive button exits with 0.
        assertTrue(dialogText().contains(main.getString(R.string.str_location_limited)));
        assertFalse(writes().contains("AA01"));
        assertFalse(DataProtocol.S_IS_LIMIT_ENTER);
        assertEquals("Default", DataProtocol.S_LIMIT_FLAG);
        assertEquals(Integer.valueOf(0), exitStatusOfClick(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aModeTapBeforeLearningShowsTheTipInTheControllersLanguage() throws Exception {
        MainActivity main = launch("EA");
        // This is set before pairing, so the controller reports this state after S_IN in place of
        // A1,A2,A5,B5.
        controller.state = "A1,B6";
        pair("123456");
        step("tap:btn3");
        assertEquals(View.VISIBLE, main.tipTxt.getVisibility());
        assertEquals(DataProtocol.TIP_FT, main.tipTxt.getText().toString());
        assertFalse(writes().contains("AA13"));
        host.run(2000);
        assertEquals(View.INVISIBLE, main.tipTxt.getVisibility());
    }
}
