/*
 * Checks the location requests: fixes in several countries resolve to their region names and set
 * DataProtocol.CURRENT_LOC, the client's error codes reach the callback as other codes, and a
 * denied coarse-location permission leads to the device list with its bottom section shown. Every
 * answer the callback gets, error or address, is appended to the shared answers list, which locate
 * waits on.
 */
package aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.magicairsuspension.feelair.R;

import config.DataProtocol;
import devicedialog.DeviceListDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationTest extends AppTestBase {
    /**
     * Errors are stored as "error N" and addresses as they are, so one list keeps every answer in
     * order.
     */
    final List<String> answers = new ArrayList<>();
    final MainBaseActivity.LocationCallback callback = new MainBaseActivity.LocationCallback() {
        @Override
        public void onLocationError(int resultCode) {
            answers.add("error " + resultCode);
        }

        @Override
        public void onAddressResolved(String address) {
            answers.add(address);
        }
    };

    /** Asks for the location with this fix given, and waits for the answer. */
    String locate(MainActivity main, AMapLocation fix) {
        AMapLocationClient.setGivenLocation(fix);
        int before = answers.size();
        main.requestLocation(callback);
        // Waits at most 60 steps of 50 ms (3 seconds) for a new answer to arrive.
        for (int i = 0; i < 60 && answers.size() == before; i++) host.run(50);
        return answers.get(answers.size() - 1);
    }

    @Test
    public void fixesResolveToTheirRegions() throws Exception {
        MainActivity main = launch(null);
        assertEquals("中国大陆", locate(main, SHANGHAI));
        assertEquals("泰国", locate(main, new AMapLocation(100.50, 13.75, "泰国", "曼谷", "曼谷")));
        assertEquals("新加坡", locate(main, new AMapLocation(103.82, 1.35, "新加坡", "新加坡", "新加坡")));
        // A fix in China with a Hong Kong city resolves to "中国香港澳门台湾", not "中国大陆", so the country
        // alone does not decide the region.
        assertEquals("中国香港澳门台湾", locate(main, new AMapLocation(113.40, 22.90, "中国", "香港九龙", "香港特别行政区")));
        assertEquals("中国香港澳门台湾", DataProtocol.CURRENT_LOC);
    }

    @Test
    public void locationErrorsReachTheCallbackAsSevenEightOrSix() throws Exception {
        MainActivity main = launch(null);
        List<String> codes = new ArrayList<>();
        for (int code : new int[]{4, 12, 13, 5}) codes.add(locate(main, new AMapLocation(code, "failed")));
        // Client codes 4, 12, 13 and 5 reach the callback as 7, 8, 7 and 6, so two different codes
        // can give the same one.
        assertEquals(Arrays.asList("error 7", "error 8", "error 7", "error 6"), codes);
    }

    @Test
    public void aDeniedPermissionShowsTheListsBottomSection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = launch(null);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is asked for with request code 1, and the test answers that request
        // itself.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // 6500 ms gives the search time to open the list after the refusal.
        host.run(6500);
        assertTrue(DeviceListDialog.isShowing());
        // No text was set through setBotVisibility, so the section shows the default
        // str_location_needed message.
        assertTrue(dialogText().contains(main.getString(R.string.str_location_needed)));
    }
}
