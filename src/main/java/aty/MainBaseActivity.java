/*
 * Base activity that sets full-screen mode and the system locale, asks for a location, and reports
 * permission results to subclasses. On create, unless `DataProtocol.ISBOLDWORLD` is set, it starts
 * an AMap location request. A successful fix is resolved to an address through `GetAddressInfo`
 * and stored in `DataProtocol.CURRENT_LOC`, and `locationThread` is then started if one was
 * assigned. Each `onStart` runs a permission request chain for coarse location. That chain,
 * `onRequestPermissionsResult` and a follow-up `ScanController` scan all report through
 * `permissionCallback`, so it can be called several times per start. The back key goes through a
 * two-press exit with a 2000 ms window.
 */
package aty;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.magicairsuspension.feelair.R;

import config.DataProtocol;
import config.GetAddressInfo;
import config.StaticFunction;

import app.ui.Logger;
import app.ui.PreferenceUtil;
import app.ui.ScanController;
import app.ui.ToastUtil;

import ble.BLEService;

import c.a.a.a_2;
import c.a.a.b_2;
import c.a.a.c_2;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint warning for an activity class that is not declared in the manifest.
 */
@SuppressLint("Registered")
public class MainBaseActivity extends AppCompatActivity {
    private LocationCallback locationCallback;
    /**
     * Set by subclasses and null-checked at every use; unset means permission results are only
     * logged.
     */
    protected PermissionCallback permissionCallback;
    /**
     * Static, so every instance shares it; it stays true from the first back press until the timer
     * resets it 2000 ms later.
     */
    private static Boolean quitPending = false;
    /**
     * Started from `onAddressResolved` only if it is non-null by then. A `Thread` can be started
     * only once, so it must be an unstarted thread when the address arrives.
     */
    Thread locationThread;
    /** The latest location client, stopped when the activity is destroyed. */
    private AMapLocationClient locationClient;

    /**
     * Copies the system locale into the JVM default and the base context's resources, then flushes
     * cached layouts. Because it runs in `onCreate`, views inflated after that use the new locale.
     */
    private void reloadLanguage() {
        Locale locale = StaticFunction.getSystemLocale(MainBaseActivity.this);
        Logger.log("语言reloadLanguageAction", locale.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        this.getBaseContext().getResources().updateConfiguration(config, null);
        this.getBaseContext().getResources().flushLayoutCache();
    }

    /**
     * Each call builds a new client and replaces `locationClient`, so `onDestroy` stops only the
     * latest one. The listener uses the `callback` parameter directly rather than the stored
     * field.
     */
    public void requestLocation(final LocationCallback callback) {
        this.locationCallback = callback;
        locationClient = new AMapLocationClient(this.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
        option.a(true);
        option.b(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        option.c(true);
        locationClient.setLocationOption(option);
        locationClient.stopLocation();
        locationClient.startLocation();
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation location) {
                Logger.info("AmapLOC", "激活定位Amap" + location.g() + "国家" + location.getCountry() + "-lat:" + location.getLatitude() + "lon:" + location.getLongitude());
                // AMap reports a successful fix with error code 0; any other code takes the error
                // branch.
                if (location.getErrorCode() == 0) {
                    // The query is longitude first: for longitude 114.1 and latitude 22.3 it sends
                    // "114.1,22.3".
                    GetAddressInfo.getInstance(MainBaseActivity.this.getApplicationContext(),
                            (location.getLongitude() + "," + location.getLatitude()))
                            .getAddressInfoFromServer(new GetAddressInfo.LocBack() {
                                @Override
                                public void loc(String result) {
                                    // The server result is stored first. It is then replaced by
                                    // one combined label when location.getProvince() contains
                                    // the Chinese name of Hong Kong, Macau or Taiwan.
                                    DataProtocol.CURRENT_LOC = result;
                                    if (location.getProvince().contains("香港")
                                            || location.getProvince().contains("澳门")
                                            || location.getProvince().contains("台湾")) {
                                        DataProtocol.CURRENT_LOC = "中国香港澳门台湾";
                                    }
                                    if (callback != null)
                                        callback.onAddressResolved(DataProtocol.CURRENT_LOC);
                                }
                            });
                } else {
                    Logger.error("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                    if (callback != null) {
                        // AMap codes 4 and 13 map to 7, code 12 maps to 8, and any other nonzero
                        // code maps to 6. For example, error code 12 reaches `onLocationError(8)`.
                        int errCode = 6;
                        if (location.getErrorCode() == 4 || location.getErrorCode() == 13) {
                            errCode = 7;
                        } else if (location.getErrorCode() == 12) {
                            errCode = 8;
                        }
                        callback.onLocationError(errCode);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        StaticFunction.fullScreenDisplay(this);
        reloadLanguage();
        // When the flag is set, no location is requested, `CURRENT_LOC` is not updated here, and
        // `locationThread` is never started from this class.
        if (DataProtocol.ISBOLDWORLD) return;
        // Location errors are ignored here; only a resolved address leads to starting
        // `locationThread`.
        requestLocation(new LocationCallback() {
            @Override
            public void onLocationError(int resultCode) {
            }

            @Override
            public void onAddressResolved(String address) {
                Logger.info("getLocation", address);
                if (locationThread != null)
                    locationThread.start();
            }
        });
    }

    /**
     * The first press sets `quitPending`, shows a toast and schedules a `Timer` task that clears
     * the flag after 2000 ms. A second press inside that window calls `onDestroy` and `finish`,
     * then ends the process with `System.exit(0)`.
     */
    protected void exitApp() {
        if (!quitPending) {
            quitPending = true;
            Toast.makeText(MainBaseActivity.this, getString(R.string.press_again_to_quit), Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    quitPending = false;
                }
            };
            timer.schedule(task, 2000);
        } else {
            ToastUtil.showShort(this, getString(R.string.manual_to_shut_down_bluetooth));
            onDestroy();
            finish();
            System.exit(0);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on. `super.onKeyDown` is never called, and false is returned
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        System.out.println("777777777777777777777777777-在这儿执行了主页的onDestroy()-super前");
        PreferenceUtil.save(this.getApplicationContext(), "PASS_VERSION", "isHasNew", "latest");
        // Null when location was skipped in `onCreate`; otherwise this stops the client from the
        // most recent `requestLocation`.
        if (locationClient != null) locationClient.stopLocation();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult", "requestCode" + requestCode + "resultCode" + resultCode);
        // The "turn Bluetooth on" request ending with anything but RESULT_OK finishes the activity.
        if (requestCode == BLEService.REQUEST_ENABLE_BT && resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, this.getString(R.string.ble_not_open), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers an empty results array when the request is interrupted, and that case
        // returns before anything is reported.
        if (grantResults.length < 1) return;
        Logger.log("checkPermissionMix-Result", requestCode + "--" + grantResults[0] + "--" + grantResults.length);
        // Only request code 1 is handled, and only the first grant result is read; any other code
        // returns before the scan.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (permissionCallback != null) permissionCallback.onPermissionResult(false);
                Logger.log("checkPermissionMix-Result-", "PERMISSION_DENIED");
            } else {
                if (permissionCallback != null) permissionCallback.onPermissionResult(true);
                Logger.log("checkPermissionMix-Result-", "PERMISSION_GRANTED");
            }
        } else return;
        // After the grant result, a scan reports a second value: true from `onResult` is passed on
        // as false, and false as true. The scan is then stopped, so `permissionCallback` receives
        // two calls for one result.
        ScanController.scan(new ScanController.ScanCallback() {
            @Override
            public void onResult(boolean open) {
                Logger.log("checkPermissionMix-log-", "" + open);
                if (open) {
                    if (permissionCallback != null) permissionCallback.onPermissionResult(false);
                } else {
                    if (permissionCallback != null) permissionCallback.onPermissionResult(true);
                }
                ScanController.stop();
            }
        });

    }

    /**
     * The callback type behind `permissionCallback`; `granted` carries the value each caller
     * passes in.
     */
    interface PermissionCallback {
        void onPermissionResult(boolean granted);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("checkPermissionMix-onStart()", "回调" + permissionCallback);
        // The chain is rebuilt on every `onStart`. Both `b_2` handlers report false and the `c_2`
        // handler reports true, each only when `permissionCallback` is set.
        a_2.a(this)
                .a(1)
                .a(permission.ACCESS_COARSE_LOCATION)
                .a(new b_2<String>() {
                    @Override
                    public void a(String process, b_2.a_2 permissionRequest) {

                        Logger.log("checkPermissionMix-AnyPermission()", "回调-process" + process);
                        if (permissionCallback != null)
                            permissionCallback.onPermissionResult(false);
                    }
                })
                .b(new b_2<String>() {
                    @Override
                    public void a(String onGoSetting, b_2.a_2 permissionRequest) {
                        Logger.log("checkPermissionMix-AnyPermission()", "回调-onGoSetting" + onGoSetting);
                        if (permissionCallback != null)
                            permissionCallback.onPermissionResult(false);
                    }
                }).a(new c_2() {


            @Override
            public void a() {
                if (permissionCallback != null) permissionCallback.onPermissionResult(true);
                Logger.log("checkPermissionMix-onSuccess()", "回调-onSuccess");
            }
        });
    }

    /**
     * `onLocationError` receives 6, 7 or 8 from the mapping in `requestLocation`, and
     * `onAddressResolved` receives the final value of `DataProtocol.CURRENT_LOC`.
     */
    public interface LocationCallback {
        void onLocationError(int resultCode);

        void onAddressResolved(String address);
    }
}
