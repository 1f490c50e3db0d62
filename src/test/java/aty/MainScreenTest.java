/*
 * Checks MainActivity's start screen, its device search and its two ways to quit, using
 * AppTestBase's launch, dialog and exit-status helpers, with host.run letting app time pass. The
 * last test sets the static DataProtocol.ISBOLDWORLD and puts it back in finally, because
 * AppHost.freshProcess does not reset that field, so a failure there would otherwise carry the
 * other brand into later tests.
 */
package aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.magicairsuspension.feelair.R;

import app.ui.LoadingDialog;
import config.DataProtocol;
import devicedialog.DeviceListDialog;
import host.Controller;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsTheScreenAndSearchesThenListsAfterSixSeconds() throws Exception {
        MainActivity main = launch(null);
        assertEquals("v1.0", main.appVersion.getText().toString());
        assertNotNull(main.appVersion.getTypeface());
        assertEquals(main.appVersion.getTypeface(), main.flagTxt_FR.get(0).getTypeface());
        assertEquals(4, main.buttonList_MODE.size());
        assertEquals(6, main.buttonList_ACT.size());
        assertTrue(LoadingDialog.getInstance(main).getDialog().isShowing());

        // host.run moves in 50 ms steps, so these two runs require the list to be absent at 4.5 s
        // of app time and present by 6.5 s.
        host.run(4500);
        assertFalse("no list before the third check", DeviceListDialog.isShowing());
        host.run(2000);
        assertTrue(DeviceListDialog.isShowing());
        assertTrue(dialogText().contains("Quit"));

        ((AlertDialog) topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertFalse(DeviceListDialog.isShowing());
        assertTrue("search again searches", LoadingDialog.getInstance(main).getDialog().isShowing());
        // After another 6.5 s the search shows the list again, and its negative button then ends
        // the app with status 0.
        host.run(6500);
        assertEquals(Integer.valueOf(0), exitStatusOfClick(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void backTwiceQuits() throws Exception {
        MainActivity main = launch(null);
        // With no app time passing between them, the first back press gives no exit (null) and
        // shows only the toast, and the second exits with status 0.
        assertEquals(null, exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
        assertEquals(main.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
    }

    @Test
    public void theOtherBrandFindsItsControllerAndHidesTheFlag() throws Exception {
        DataProtocol.ISBOLDWORLD = true;
        try {
            // This is set before launch, so this controller is the one that advertises in place of
            // the default. Its name carries the other brand's prefix.
            controller = new Controller("AIR-BW 01", "123456", "E5");
            MainActivity main = launch(null);
            assertEquals(View.GONE, main.img_logo_left.getVisibility());
            assertEquals(View.GONE, main.llFlag.getVisibility());
            // Here 2.5 s of app time is enough for the found name to be in the dialog, against the
            // 6.5 s needed above.
            host.run(2500);
            assertTrue(dialogText().contains("AIR-BW 01"));
        } finally {
            DataProtocol.ISBOLDWORLD = false;
        }
    }
}
