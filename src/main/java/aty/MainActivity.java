/*
 * Runs the main control screen for a Bluetooth LE controller. It scans for matching devices,
 * connects, and pairs with a stored or typed code. It sends command bytes for button presses and
 * turns comma-separated hex replies into mode buttons, front/rear flags, five pressure readings
 * and a signal icon. Service broadcasts reach bleReceiver, which forwards them to messageHandler
 * on the main looper (what 1 connect, 2 data, -1 disconnect, 3 RSSI), so view updates run on the
 * UI thread. Replies get normal handling only after a region flag token has passed the location
 * check and S_IN has been sent; until the reply echoing that token arrives, replies are read as
 * the controller's stored state. State is shared through static fields of DataProtocol,
 * GlobalStatic and DeviceListDialog and the static bleService and bleSender, which stay null until
 * the service is bound.
 */
package aty;

import ViewEx.NumberAnimTextView;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import devicedialog.ConnectLastDialog;
import devicedialog.DeviceEntry;
import devicedialog.DeviceListDialog;
import devicedialog.LocationLimitedDialog;
import devicedialog.PairDialog;
import devicedialog.RegionDialog;

import ble.BLEService;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.magicairsuspension.feelair.R;

import config.DataProtocol;
import config.GlobalStatic;

import region.RegionTable;

import app.ui.LoadingDialog;
import app.ui.Logger;
import util.MessageHelper;
import app.ui.PreferenceUtil;
import app.ui.ScanController;
import app.ui.ToastUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends MainBaseActivity {
    private static String logTag = "FEELAIR-Main";
    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.img_flag)
    ImageView imgFlag;
    @BindView(R.id.app_version)
    public TextView appVersion;

    /**
     * Chosen once from DataProtocol.ISBOLDWORLD. Both the scan filter and the device list click
     * require the upper-cased device name to contain this prefix.
     */
    String deviceNamePrefix = DataProtocol.ISBOLDWORLD ? "BW" : "FEEL";

    /**
     * Counts consecutive 2-second search rounds that found no devices. The value -1 is set when
     * the user cancels the last-device dialog, and it makes showLastConnected return at once until
     * a connect or a round that finds devices puts it back to 0.
     */
    private int retryCount = 0;

    @BindViews({R.id.btnDown_A, R.id.btnUp_A, R.id.btnDown_L, R.id.btnDown_R, R.id.btnUp_L, R.id.btnUp_R})
    public List<ImageButton> buttonList_ACT;

    /**
     * Index i is mode i+1, so btnDown is mode 4. selectMode, blinkMode and resetModes depend on
     * this order.
     */
    @BindViews({R.id.btn1, R.id.btn2, R.id.btn3, R.id.btnDown})
    public List<ImageButton> buttonList_MODE;

    /**
     * View 0 shows the overall value and views 1 to 4 show the four corners. updateValueView maps
     * its own index 4 to view 0 and its indexes 0 to 3 to views 1 to 4.
     */
    @BindViews({R.id.pressValue, R.id.press_lf, R.id.press_rf, R.id.press_lr, R.id.press_rr})
    public List<NumberAnimTextView> valueTxtView;

    @BindViews({R.id.btn_FRONT, R.id.btn_REAR})
    public List<TextView> buttonList_FR;


    /**
     * Index 0 is front and index 1 is rear. Red means the matching DataProtocol.B_F or B_R is 1,
     * and white means it is 0. onFRClicked toggles the colour locally, and flag tokens in replies
     * set it again.
     */
    @BindViews({R.id.flagFRONT, R.id.flagREAR})
    public List<TextView> flagTxt_FR;

    /**
     * The background drawable is picked from the RSSI band in message case 3. The tint is set by
     * setSignalTint.
     */
    @BindView(R.id.signal)
    ImageView signalImg;
    /**
     * Holds the last tint applied, so repeated calls with the same colour do nothing. It starts at
     * 0, so the first call with any non-zero colour takes effect.
     */
    int currentTint = 0;

    /**
     * Once bound, this stores the shared service and sender and starts a fresh search through
     * restartSearch. Scan results are filtered here before they reach the device list.
     */
    private ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // This cast works only because the service returns its in-process LocalBinder. The
            // service and its sender are then kept in the static fields read by every send in this
            // class.
            bleService = ((BLEService.LocalBinder) binder).getService();
            bleSender = bleService.sender;
            restartSearch();
            bleService.setScanListener(new BLEService.ScanListener() {
                @Override
                public void onDeviceFound(BluetoothDevice device, int rssi) {
                    // The saved address of the last connected device, or a fixed default when none
                    // has been saved. It is compared with each found device's address.
                    String lastAddress = PreferenceUtil.load(getApplicationContext(), "Address_SharedKey", "Address_ValueKey", "01:09:5B:00:15:12");
                    PreferenceUtil.load(getApplicationContext(), "Address_SharedKey_New", "Address_ValueKey_New", "01:09:5B:00:15:10");
                    // A device joins the list only if its RSSI is above -89 dBm, it is not already
                    // listed, and its upper-cased name contains both the prefix and "AIR". For
                    // example, -88 passes and -89 is rejected.
                    if (rssi > -89 && !DeviceListDialog.scannedDevices.contains(device)
                            && device.getName() != null
                            && device.getName().toUpperCase().contains(deviceNamePrefix)
                            && device.getName().toUpperCase().contains("AIR")) {
                        DeviceListDialog.scannedDevices.add(device);
                        System.out.println("扫描信号到新设备添加：" + DeviceListDialog.scannedDevices.size());
                        // Reconnection to the remembered device is offered only while
                        // ConnectLastDialog.mode is 0 and the addresses match exactly.
                        if (ConnectLastDialog.mode == 0 && lastAddress.equals(device.getAddress())) {
                            showLastConnected(device);
                        }
                    }
                    // devices without a name are listed by their address
                    String key = TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName();
                    // The RSSI map is updated on every callback, including devices the filter
                    // above rejected. Devices that share a name share one entry.
                    DeviceListDialog.rssiMap.put(key, String.valueOf(rssi));
                    // The list is redrawn only while its dialog is visible.
                    if (DeviceListDialog.isShowing()) {
                        DeviceListDialog.refreshList();
                    }
                }
            });
            System.out.println("HHHHHHHHHHHHHHHHH主页服务开启并绑定了");
            Log.e("服务状态", "主页服务绑定!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("服务状态", "主页服务绑定解除!");
        }
    };
    /**
     * Non-null only while a mode button is blinking. cancelBlinkTimer sets it back to null.
     */
    Timer modeBlinkTimer;
    /**
     * Set after a long press sends a learn command. It blocks further long presses and the release
     * cancel in onModeTouch until a save reply or resetModes clears it.
     */
    private boolean longPressLock;
    /**
     * Holds at most one listener waiting for an S_IN_END reply. awaitReply sets it, and each
     * listener in this class clears it when called.
     */
    public ModeListener modeListener;
    /**
     * Static, so the service survives activity recreation. It is null until onServiceConnected,
     * which is why each use is null-checked.
     */
    public static BLEService bleService;
    public static BLEService.Sender bleSender;
    public static boolean reconnectPending;


    /**
     * Long-press learn requests for modes 1 to 4 that are still waiting for the controller's
     * reply.
     */
    boolean pressed1, pressed2, pressed3, pressed4;
    /**
     * Short-tap run requests for modes 1 to 3 that are still waiting for a run result.
     */
    boolean tap1Pending, tap2Pending, tap3Pending;
    boolean spareFlag;
    /**
     * Set by the front and rear buttons. Only onModeTouch clears them; resetModes leaves them
     * alone.
     */
    boolean frontSelected, rearSelected;

    /**
     * Collects the tokens of a pressure report spread over several replies. It is read once it
     * holds exactly 10 tokens.
     */
    List<String> dataBuffer;
    /**
     * Layout parameters of the logo. showFlag changes their weight to make room for the flag row.
     */
    LinearLayout.LayoutParams logoParams;
    @BindView(R.id.ll_flag)
    LinearLayout llFlag;

    @BindView(R.id.img_logo_left)
    View img_logo_left;

    @BindView(R.id.tipTxt)
    public TextView tipTxt;

    @BindString(R.string.str_tip_en)
    String strEN;
    @BindString(R.string.str_tip_ft)
    String strFT;
    @BindString(R.string.str_tip)
    String strJT;

    /**
     * Turns service broadcasts into handler messages. isConnected is updated here directly, before
     * the handler runs.
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null)
                Logger.debug("通知先后", action);

            if ("com.ma.ACTION_DATA_AVAILABLE".equals(action)) {
                // The raw comma-separated reply goes to message case 2 unchanged.
                MessageHelper.send(messageHandler, intent.getStringExtra("com.feelair.ble.EXTRA_DATA"), 2);
                Logger.info("获取数据回返", intent.getStringExtra("com.feelair.ble.EXTRA_DATA"));
            } else if ("com.ma.ACTION_GATT_CONNECTED".equals(action)) {
                isConnected = true;
                MessageHelper.send(messageHandler, "com.ma.ACTION_GATT_CONNECTED", 1);
                // Stops the device list refresh once connected, so the list no longer changes
                // under the user.
                DeviceListDialog.stopRefresh();
                LoadingDialog.getInstance(MainActivity.this).dismiss();
                Logger.info("更新重置", "链接成功执行");
            } else if ("com.ma.ACTION_GATT_DISCONNECTED".equals(action)) {
                isConnected = false;
                // Clearing the entered flag means the next connection must pass the region check
                // again before replies are handled normally.
                DataProtocol.S_IS_LIMIT_ENTER = false;
                MessageHelper.send(messageHandler, "com.ma.ACTION_GATT_DISCONNECTED", -1);
            } else if ("com.ma.ACTION_GATT_DISCONNECTED_NO_SER".equals(intent.getAction())
                    && PreferenceUtil.isAutoReconnect(MainActivity.this)) {
                Log.e("BROADCAST", "ACTION_GATT_DISCONNECTED_NEW--a");
                if (LoadingDialog.getInstance(MainActivity.this).getDialog() != null) {
                    reconnectPending = true;
                    Log.e("BROADCAST", "ACTION_GATT_DISCONNECTED_NEWbb");
                }
            } else if ("com.ma.ACTION_GATT_NEED_PAIR".equals(action)) {
                DeviceListDialog.stopRefresh();
            } else if ("com.ma.BROADCAST_RSSI".endsWith(intent.getAction())) {
                int rssi = intent.getIntExtra("device_rssi", 0);
                // A missing extra gives 0, which falls into the strongest band in message case 3.
                MessageHelper.send(messageHandler, rssi, 3);
            } else if ("com.ma.ACTION_GATT_CODE_ERROR".equals(action)) {
                // The toast goes through runOnUiThread so it is shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showCentered(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.str_pwd_error));
                    }
                });
            }
        }
    };

    public static boolean isConnected;

    String statusText = "NO";
    /**
     * Runs on the main looper, so the Handler objects created inside it also post to the main
     * thread. The codes are 1 for a connect event, 2 for reply data, -1 for a disconnect event and
     * 3 for RSSI.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj == null)
                        return;
                    switch (msg.obj.toString()) {
                        case "com.ma.ACTION_GATT_CONNECTED":
                            LoadingDialog.getInstance(MainActivity.this).dismiss();

                            // A saved pairing code is sent again 300 ms after connecting. With no
                            // saved code, a PairDialog asks the user for one.
                            final String pairPwd = PreferenceUtil.load(getApplicationContext(), "PairPWD_SharedName", "PairPWD_SharedKey", "");
                            if (!pairPwd.isEmpty()) {
                                GlobalStatic.tempCode = pairPwd;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // the pairing code is sent without being logged
                                        if (bleSender != null) {
                                            bleSender.write(pairPwd.getBytes(StandardCharsets.US_ASCII));
                                        }
                                    }
                                }, 300);
                            } else {
                                pairDialog = new PairDialog(MainActivity.this);
                                pairDialog.setOnPairListener(new PairDialog.OnPairListener() {
                                    @Override
                                    public void onCodeInput(String tempCode) {
                                        ToastUtil.showLong(MainActivity.this, tempCode);
                                        if (bleSender != null) {
                                            bleSender.write(tempCode.getBytes(StandardCharsets.US_ASCII));
                                        }
                                        GlobalStatic.tempCode = tempCode;
                                        LoadingDialog.getInstance(MainActivity.this).show(getString(R.string.progress_dialog_connecting));
                                    }

                                    @Override
                                    public void onFinish(boolean isToResearch) {
                                        restartSearch();
                                        if (isToResearch) ToastUtil.showCentered(MainActivity.this, getString(R.string.str_pwd_err));
                                        LoadingDialog.getInstance(MainActivity.this).dismiss();
                                    }
                                });
                                pairDialog.setOnCancelListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        restartSearch();
                                    }
                                });
                            }
                            break;
                    }
                    break;
                case 2:
                    // Any reply means the link is working, so a pending loading dialog is closed.
                    if (LoadingDialog.getInstance(MainActivity.this).getDialog().isShowing()) {
                        LoadingDialog.getInstance(MainActivity.this).dismiss();
                    }
                    Logger.debug("BleHandleDataType", msg.obj.toString());
                    // Tokens are compared whole, so contains("E4") matches the token "E4" but not
                    // a token such as "E45". For example, "EA,01" becomes ["EA", "01"].
                    List<String> dataList = Arrays.asList(msg.obj.toString().split(","));
                    // This is the region gate. Until S_IS_LIMIT_ENTER is true, a reply is only
                    // searched for a region flag token, and every path through this block returns,
                    // so nothing below runs.
                    if (!DataProtocol.S_IS_LIMIT_ENTER) {
                        // Flags are tried in a fixed order and the first match wins. A reply
                        // holding both "E4" and "E2" sets E4. EA skips the region lookup: S_IN is
                        // sent and the sync window opens right away.
                        if (dataList.contains("EA")) {
                            DataProtocol.S_LIMIT_FLAG = "EA";
                            DataProtocol.S_IS_LIMIT_ENTER = true;
                            DataProtocol.S_IN_END_FIRST = DataProtocol.S_LIMIT_FLAG;
                            if (bleSender != null) {
                                bleSender.write(DataProtocol.S_IN);
                            }
                            Logger.debug("BleHandleDataType-Global", msg.obj.toString());
                        } else if (dataList.contains("E4")) {
                            DataProtocol.S_LIMIT_FLAG = "E4";
                        } else if (dataList.contains("E3")) {
                            DataProtocol.S_LIMIT_FLAG = "E3";
                        } else if (dataList.contains("E2")) {
                            DataProtocol.S_LIMIT_FLAG = "E2";
                        } else if (dataList.contains("E7")) {
                            DataProtocol.S_LIMIT_FLAG = "E7";
                        } else if (dataList.contains("E5")) {
                            // E5 skips the lookup only when DataProtocol.ISBOLDWORLD is set.
                            // Otherwise it goes through the region check like the others.
                            DataProtocol.S_LIMIT_FLAG = "E5";
                            if (DataProtocol.ISBOLDWORLD) {
                                DataProtocol.S_IS_LIMIT_ENTER = true;
                                DataProtocol.S_IN_END_FIRST = DataProtocol.S_LIMIT_FLAG;
                                if (bleSender != null) bleSender.write(DataProtocol.S_IN);
                            }
                        } else if (dataList.contains("E6")) {
                            DataProtocol.S_LIMIT_FLAG = "E6";
                        } else if (dataList.contains("E8")) {
                            DataProtocol.S_LIMIT_FLAG = "E8";
                        } else if (dataList.contains("E9")) {
                            DataProtocol.S_LIMIT_FLAG = "E9";
                        }

                        // If no flag token matched, S_LIMIT_FLAG keeps its earlier value.
                        // "Default" means no flag is known yet, so there is nothing to check. Once
                        // entered, nothing more is needed.
                        if (DataProtocol.S_LIMIT_FLAG.equals("Default")) {
                            return;
                        } else if (DataProtocol.S_IS_LIMIT_ENTER) {
                            return;
                        }
                        Logger.debug("BleHandleDataType-", DataProtocol.S_LIMIT_FLAG + "-" + DataProtocol.S_IS_LIMIT_ENTER);

                        // Only one check thread runs per search cycle. restartSearch sets
                        // locationThread back to null so the next cycle can check again.
                        if (locationThread == null) {
                            // checks whether the controller's region flag allows the current location
                            locationThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // && binds tighter than ||, so the debug location and the EA
                                    // shortcut count only when the build is not a release. For
                                    // example, in a release build with flag E3 and a location
                                    // missing from E3's list, inRegion is false.
                                    boolean inRegion = RegionTable.Limits.Lookup.regionsOf(DataProtocol.S_LIMIT_FLAG).contains(DataProtocol.CURRENT_LOC)
                                            || !GlobalStatic.isRelease
                                            && (RegionTable.Limits.Lookup.regionsOf(DataProtocol.S_LIMIT_FLAG).contains(DataProtocol.CURRENT_LOC_debug)
                                            || DataProtocol.S_LIMIT_FLAG.equals("EA"));
                                    // This runs on the worker thread, so showFlag is posted to the
                                    // UI thread. S_IN_END_FIRST is set before S_IN goes out, which
                                    // opens the sync window for the replies that follow.
                                    if (inRegion) {
                                        DataProtocol.S_IN_END_FIRST = DataProtocol.S_LIMIT_FLAG;
                                        if (bleSender != null) {
                                            bleSender.write(DataProtocol.S_IN);
                                        }
                                        DataProtocol.S_IS_LIMIT_ENTER = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showFlag(GlobalStatic.isRelease ? DataProtocol.CURRENT_LOC : DataProtocol.CURRENT_LOC_debug);
                                            }
                                        });
                                    } else {
                                        // Resetting the flag to "Default" makes later replies stop
                                        // at the gate. The dialog's button ends the activity and
                                        // the process.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DataProtocol.S_LIMIT_FLAG = "Default";
                                                LocationLimitedDialog.show(MainActivity.this, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        MainActivity.this.onDestroy();
                                                        MainActivity.this.finish();
                                                        System.exit(0);
                                                    }
                                                });
                                            }
                                        });
                                    }

                                }
                            });
                            // With no CURRENT_LOC the thread is created but never started. It
                            // stays assigned, so no other check starts until restartSearch clears
                            // it.
                            if (DataProtocol.CURRENT_LOC != null)
                                locationThread.start();
                        }
                        // The reply that started the check is never handled as normal data, even
                        // when the check passes.
                        return;
                    }

                    // Only replies past the gate get here, so green marks an accepted, working
                    // link.
                    setSignalTint(Color.GREEN);
                    Logger.debug("BleHandleDataType_List", dataList.toString() + "/" + dataList.size());
                    // Mode availability (B_S1 to B_S3) is taken only during the sync window, while
                    // S_IN_END_FIRST still equals S_LIMIT_FLAG.
                    if (dataList.contains(DataProtocol.R_MOD1)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.B_S1 = 1;
                        }
                    }
                    if (dataList.contains(DataProtocol.R_MOD2)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.B_S2 = 1;
                        }
                    }
                    if (dataList.contains(DataProtocol.R_MOD3)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.B_S3 = 1;
                        }
                    }
                    // A save token confirms a learned mode. The matching mode is marked both
                    // learned (_D) and available, and its button is selected. Either the local
                    // long-press flag or that mode's own token is enough.
                    if (dataList.contains(DataProtocol.R_SAVE_FLAG) || dataList.contains(DataProtocol.R_SAVE_FLAG2) || dataList.contains(DataProtocol.R_SAVE_FLAG3)) {
                        longPressLock = false;
                        if (pressed1 || dataList.contains(DataProtocol.R_SAVE_FLAG)) {
                            DataProtocol.B_S1_D = 1;
                            DataProtocol.B_S1 = 1;
                            selectMode(1);
                        }
                        if (pressed2 || dataList.contains(DataProtocol.R_SAVE_FLAG2)) {
                            DataProtocol.B_S2_D = 1;
                            DataProtocol.B_S2 = 1;
                            selectMode(2);
                        }
                        if (pressed3 || dataList.contains(DataProtocol.R_SAVE_FLAG3)) {
                            DataProtocol.B_S3_D = 1;
                            DataProtocol.B_S3 = 1;
                            selectMode(3);
                        }
                        showTip(DataProtocol.TIP_SAVE_DEFAULT);
                    }
                    // The reply that echoes the flag token closes the sync window. The checks
                    // above run first, so that same reply still counts as stored state.
                    if (dataList.contains(DataProtocol.S_IN_END_FIRST)) {
                        DataProtocol.S_IN_END_FIRST = "Default";
                    }
                    // S_IN_END reaches the listener only if it arrives within 1 s of the press.
                    // After that, awaitReply's "0" call has already cleared modeListener.
                    if (dataList.contains(DataProtocol.S_IN_END)) {
                        // Each listener clears modeListener when called, so one reply reaches only
                        // the first matching case. With tap1Pending and frontSelected both true,
                        // only "1" is delivered.
                        if (tap1Pending || pressed1) {
                            if (modeListener != null) modeListener.onSelected("1");
                        }
                        if (tap2Pending || pressed2) {
                            if (modeListener != null) modeListener.onSelected("2");
                        }
                        if (tap3Pending || pressed3) {
                            if (modeListener != null) modeListener.onSelected("3");
                        }
                        if (pressed4) {
                            if (modeListener != null) modeListener.onSelected("4");
                        }
                        if (frontSelected) {
                            if (modeListener != null) modeListener.onSelected("FRONT");
                        }
                        if (rearSelected) {
                            if (modeListener != null) modeListener.onSelected("REAR");
                        }
                    }
                    // A run success selects the mode that was tapped or the mode the controller
                    // reported through blinkMode. selectMode clears the taps and R_FEEDBACK, so
                    // one reply selects at most one mode. For example, after R_MOD2_FEEDBACK sets
                    // R_FEEDBACK to 2, a later R_RUN_FLAG selects mode 2 with no tap pending.
                    if (dataList.contains(DataProtocol.R_RUN_FLAG)) {
                        showTip(DataProtocol.TIP_DEFAULT_RUN_SUCCESS);
                        if (tap1Pending || DataProtocol.R_FEEDBACK == 1) {
                            DataProtocol.B_S1_D = 1;
                            selectMode(1);
                            DataProtocol.IS_RUNNING_FLAG = false;
                        }
                        if (tap2Pending || DataProtocol.R_FEEDBACK == 2) {
                            DataProtocol.B_S2_D = 1;
                            selectMode(2);
                            DataProtocol.IS_RUNNING_FLAG = false;
                        }
                        if (tap3Pending || DataProtocol.R_FEEDBACK == 3) {
                            DataProtocol.B_S3_D = 1;
                            selectMode(3);
                            DataProtocol.IS_RUNNING_FLAG = false;
                        }
                        if (pressed4 || DataProtocol.R_FEEDBACK == 4) {
                            DataProtocol.B_S4_D = 1;
                            selectMode(4);
                            DataProtocol.IS_RUNNING_FLAG = false;
                        }
                    }
                    // Local state is reset only if a tap or down-learn request is pending. The
                    // failure tip is shown in every case.
                    if (dataList.contains(DataProtocol.R_RUN_FLAG_F)) {
                        if (tap1Pending || tap2Pending || tap3Pending || pressed4) {
                            resetState(false);
                            DataProtocol.IS_RUNNING_FLAG = false;
                        }
                        showTip(DataProtocol.TIP_DEFAULT_RUN_FAIL);
                    }

                    // Each feedback token resets state and starts blinking its button, with
                    // R_FEEDBACK set to that mode. If a reply holds several of them, each
                    // resetState cancels the earlier blink, so the last one wins.
                    if (dataList.contains(DataProtocol.R_MOD1_FEEDBACK)) {
                        resetState(false);
                        blinkMode(1, 1);
                    }
                    if (dataList.contains(DataProtocol.R_MOD2_FEEDBACK)) {
                        resetState(false);
                        blinkMode(2, 2);
                    }
                    if (dataList.contains(DataProtocol.R_MOD3_FEEDBACK)) {
                        resetState(false);
                        blinkMode(3, 3);
                    }
                    if (dataList.contains(DataProtocol.R_MOD4_FEEDBACK)) {
                        resetState(false);
                        blinkMode(4, 4);
                    }
                    // During the sync window these tokens mark stored modes as learned and select
                    // their buttons.
                    if (dataList.contains(DataProtocol.R_MOD1_P)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.B_S1_D = 1;
                            selectMode(1);
                        }
                    }
                    if (dataList.contains(DataProtocol.R_MOD2_P)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.B_S2_D = 1;
                            selectMode(2);
                        }
                    }
                    if (dataList.contains(DataProtocol.R_MOD3_P)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.B_S3_D = 1;
                            selectMode(3);
                        }
                    }
                    if (dataList.contains(DataProtocol.R_MOD4_P)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.B_S4_D = 1;
                            selectMode(4);
                        }
                    }
                    // During the sync window, language tokens switch all four tip strings
                    // together. If several are present, the last one in the order EN, FT, JT, JP
                    // wins.
                    if (dataList.contains(DataProtocol.R_LANG_EN)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.TIP_DEFAULT = DataProtocol.TIP_EN;
                            DataProtocol.TIP_SAVE_DEFAULT = DataProtocol.TIP_SAVE_EN;
                            DataProtocol.TIP_DEFAULT_RUN_FAIL = DataProtocol.TIP_EN_RUN_FAIL;
                            DataProtocol.TIP_DEFAULT_RUN_SUCCESS = DataProtocol.TIP_EN_RUN_SUCCESS;
                        }
                    }
                    if (dataList.contains(DataProtocol.R_LANG_FT)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.TIP_DEFAULT = DataProtocol.TIP_FT;
                            DataProtocol.TIP_SAVE_DEFAULT = DataProtocol.TIP_SAVE_FT;
                            DataProtocol.TIP_DEFAULT_RUN_FAIL = DataProtocol.TIP_FT_RUN_FAIL;
                            DataProtocol.TIP_DEFAULT_RUN_SUCCESS = DataProtocol.TIP_FT_RUN_SUCCESS;
                        }
                    }
                    if (dataList.contains(DataProtocol.R_LANG_JT)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.TIP_DEFAULT = DataProtocol.TIP_JT;
                            DataProtocol.TIP_SAVE_DEFAULT = DataProtocol.TIP_SAVE_JT;
                            DataProtocol.TIP_DEFAULT_RUN_FAIL = DataProtocol.TIP_JT_RUN_FAIL;
                            DataProtocol.TIP_DEFAULT_RUN_SUCCESS = DataProtocol.TIP_JT_RUN_SUCCESS;
                        }
                    }
                    if (dataList.contains(DataProtocol.R_LANG_JP)) {
                        if (DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            DataProtocol.TIP_DEFAULT = DataProtocol.TIP_JP;
                            DataProtocol.TIP_SAVE_DEFAULT = DataProtocol.TIP_SAVE_JP;
                            DataProtocol.TIP_DEFAULT_RUN_FAIL = DataProtocol.TIP_JP_RUN_FAIL;
                            DataProtocol.TIP_DEFAULT_RUN_SUCCESS = DataProtocol.TIP_JP_RUN_SUCCESS;
                        }
                    }

                    // Outside the sync window this token clears all local mode state, including
                    // learned flags, then calls DataProtocol.resetParams.
                    if (dataList.contains(DataProtocol.MANUAL_synch)) {
                        if (!DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                            resetState(true);
                            DataProtocol.resetParams();
                        }
                    }

                    // Front and rear flag tokens are applied at any time. When one reply holds
                    // both the 0 and 1 token for a side, the 1 token is handled last and wins.
                    if (dataList.contains(DataProtocol.R_F_FLAG0)) {
                        DataProtocol.B_F = 0;
                        flagTxt_FR.get(0).setTextColor(Color.WHITE);
                    }
                    if (dataList.contains(DataProtocol.R_F_FLAG1)) {
                        DataProtocol.B_F = 1;
                        flagTxt_FR.get(0).setTextColor(Color.RED);
                    }
                    if (dataList.contains(DataProtocol.R_R_FLAG0)) {
                        DataProtocol.B_R = 0;
                        flagTxt_FR.get(1).setTextColor(Color.WHITE);
                    }
                    if (dataList.contains(DataProtocol.R_R_FLAG1)) {
                        DataProtocol.B_R = 1;
                        flagTxt_FR.get(1).setTextColor(Color.RED);
                    }

                    // Pressure reports are collected only after the sync window has closed.
                    if (!DataProtocol.S_IN_END_FIRST.equals(DataProtocol.S_LIMIT_FLAG)) {
                        // An overall-pressure token starts a new buffer holding this reply's
                        // tokens.
                        if (dataList.contains(DataProtocol.R_PRESS_ALL)) {
                            dataBuffer = new ArrayList<>();
                            if (!dataBuffer.contains(DataProtocol.R_PRESS_ALL)) {
                                dataBuffer.addAll(dataList);
                            }
                        }
                        // A corner reply is added once, only after a buffer exists. Corner replies
                        // that arrive before the first overall reply are dropped.
                        if (dataList.contains(DataProtocol.R_PRESS_LF) && dataBuffer != null) {
                            if (!dataBuffer.contains(DataProtocol.R_PRESS_LF)) {
                                dataBuffer.addAll(dataList);
                            }
                        }
                        if (dataList.contains(DataProtocol.R_PRESS_RF) && dataBuffer != null) {
                            if (!dataBuffer.contains(DataProtocol.R_PRESS_RF)) {
                                dataBuffer.addAll(dataList);
                            }
                        }
                        if (dataList.contains(DataProtocol.R_PRESS_LR) && dataBuffer != null) {
                            if (!dataBuffer.contains(DataProtocol.R_PRESS_LR)) {
                                dataBuffer.addAll(dataList);
                            }
                        }
                        if (dataList.contains(DataProtocol.R_PRESS_RR) && dataBuffer != null) {
                            if (!dataBuffer.contains(DataProtocol.R_PRESS_RR)) {
                                dataBuffer.addAll(dataList);
                            }
                        }
                    }

                    if (dataBuffer != null) {
                        Logger.debug("数据串", dataBuffer.size() + "--" + dataBuffer.toString());
                        // Values sit at the odd indexes. For example, five replies of one marker
                        // and one value each give 10 tokens, with the overall value at index 1 and
                        // the corners at 3, 5, 7 and 9. Any other size is only logged.
                        if (dataBuffer.size() == 10) {
                            updateValueView(4, dataBuffer.get(1));
                            updateValueView(0, dataBuffer.get(3));
                            updateValueView(1, dataBuffer.get(5));
                            updateValueView(2, dataBuffer.get(7));
                            updateValueView(3, dataBuffer.get(9));
                        }
                    }

                    break;
                case -1:
                    if (msg.obj == null)
                        return;
                    switch (msg.obj.toString()) {
                        case "com.ma.ACTION_GATT_DISCONNECTED":
                            // Reopening the sync window here means the next connection's first
                            // report is treated as initial state. restartSearch then starts a new
                            // search.
                            DataProtocol.S_IN_END_FIRST = DataProtocol.S_LIMIT_FLAG;
                            // Red shows the link is down, and restartSearch begins a new scan with
                            // a fresh searching dialog.
                            setSignalTint(Color.RED);
                            restartSearch();
                            LoadingDialog.getInstance(MainActivity.this).dismiss();
                            // A pairing prompt left over from the lost connection is closed.
                            if (pairDialog != null && pairDialog.isShowing())
                                pairDialog.dismiss();
                            break;
                    }
                    break;

                case 3:
                    if (msg.obj != null) {
                        // Bands use the absolute RSSI. Below 80 picks the first drawable, 80 to 92
                        // the second, and 93 or more the third. For example, -85 picks the second.
                        int signal = (Integer) msg.obj;
                        Logger.log("信号" + signal);
                        if (Math.abs(signal) < 80)
                            signalImg.setBackgroundResource(R.drawable.tiao);
                        else if (Math.abs(signal) >= 80 && Math.abs(signal) < 93)
                            signalImg.setBackgroundResource(R.drawable.tiao1);
                        else
                            signalImg.setBackgroundResource(R.drawable.tiao2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    PairDialog pairDialog;
    ConnectLastDialog lastDeviceDialog;

    /**
     * Does nothing when no sender is bound. The log shows each byte in upper-case hex without
     * padding, so {0x05, 0xFF} logs as "5,FF,".
     */
    private void sendBytes(byte[] datas) {
        if (bleSender != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : datas) {
                int bin = b & 255;
                stringBuilder.append(Integer.toHexString(bin).toUpperCase());
                stringBuilder.append(",");
            }
            Logger.debug("sendWrapper", stringBuilder.toString());
            bleSender.write(datas);
        }
    }

    /**
     * Set by permissionCallback. While true, onResume starts no search and the device list is
     * opened in its denied state.
     */
    private boolean permissionDenied = false;

    /**
     * Closes the loading dialog before showing the list. Picking a device whose name lacks the
     * prefix only shows a toast. The quit button calls onDestroy, and the search-again button
     * calls restartSearch.
     */
    private void showDeviceList() {
        LoadingDialog.getInstance(MainActivity.this).dismiss();
        DeviceListDialog.show(MainActivity.this, permissionDenied, getString(R.string.dialog_title_device), getString(R.string.dialog_quit), getString(R.string.dialog_search_again), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = ((DeviceEntry) DeviceListDialog.listView.getAdapter().getItem(position)).getDevice();
                if (device.getName().toUpperCase().contains(deviceNamePrefix)) {
                    LoadingDialog.getInstance(MainActivity.this).show(getString(R.string.progress_dialog_connecting));
                    connectDevice(device);
                    if (DeviceListDialog.dialog != null) {
                        DeviceListDialog.dialog.dismiss();
                        DeviceListDialog.builder = null;
                    }
                } else {
                    ToastUtil.showShort(MainActivity.this, getString(R.string.str_can_not_connect));
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDestroy();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartSearch();
            }
        });
    }

    /**
     * After cancelling any current blink, a new timer flips the button's selected state every 300
     * ms, starting after 300 ms, on the UI thread. mode counts from 1. id goes into R_FEEDBACK,
     * and only a positive id, which the controller's feedback tokens pass, marks an action as
     * running. The -1 used by the reply listeners matches no R_FEEDBACK check.
     */
    void blinkMode(int mode, final int id) {
        cancelBlinkTimer();
        if (modeBlinkTimer == null) {
            modeBlinkTimer = new Timer();
            modeBlinkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonList_MODE.get(mode - 1).setSelected(!buttonList_MODE.get(mode - 1).isSelected());
                        }
                    });
                }
            }, 300, 300);
        }
        DataProtocol.R_FEEDBACK = id;
        if (id > 0) DataProtocol.IS_RUNNING_FLAG = true;
    }

    /**
     * The last value shown for each updateValueView index. It is used as the start of the next
     * animation.
     */
    int[] lastValues = new int[]{0, 0, 0, 0, 0};

    /**
     * The hex token is parsed base 16, so "1F" gives 31. A token that is not hex makes
     * Integer.valueOf throw NumberFormatException.
     */
    void updateValueView(int index, String hex) {
        int intValue = Integer.valueOf(hex, 16);
        switch (index) {
            case 0:
                valueTxtView.get(1).setDuration(0);
                valueTxtView.get(1).animateNumber(String.valueOf(lastValues[index]), String.valueOf(intValue));
                break;
            case 1:
                valueTxtView.get(2).setDuration(0);
                valueTxtView.get(2).animateNumber(String.valueOf(lastValues[index]), String.valueOf(intValue));
                break;
            case 2:
                valueTxtView.get(3).setDuration(0);
                valueTxtView.get(3).animateNumber(String.valueOf(lastValues[index]), String.valueOf(intValue));
                break;
            case 3:
                valueTxtView.get(4).setDuration(0);
                valueTxtView.get(4).animateNumber(String.valueOf(lastValues[index]), String.valueOf(intValue));
                break;
            case 4:
                valueTxtView.get(0).setDuration(0);
                valueTxtView.get(0).animateNumber(String.valueOf(lastValues[index]), String.valueOf(intValue));
                break;
        }
        lastValues[index] = intValue;
    }

    /**
     * Does nothing when the service is not bound yet. Otherwise it shows the connecting dialog,
     * and the connect result comes back through bleReceiver.
     */
    void connectDevice(BluetoothDevice device) {
        DeviceListDialog.dismiss();
        if (bleService != null) {
            LoadingDialog.getInstance(MainActivity.this).show(getString(R.string.progress_dialog_connecting));
            bleService.connect(device);
        }
    }

    /**
     * Stores the listener and calls it with "0" after 1000 ms, unless a later call has replaced it.
     * Every listener here clears modeListener on any call, so this gives a 1-second window for the
     * S_IN_END reply.
     */
    void awaitReply(ModeListener listener) {
        this.modeListener = listener;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The identity check stops a stale timeout from reaching a newer listener. If
                // FRONT is pressed at 0 s and REAR at 0.5 s, the first timeout at 1 s finds REAR's
                // listener and skips it, and REAR's own timeout fires at 1.5 s.
                if(modeListener!=null&&modeListener==listener)modeListener.onSelected("0");
            }
        },1000);
    }

    /**
     * With no region, or a region containing the first literal checked, the flag row is hidden and
     * the logo weight becomes 4. Otherwise the row is shown and the weight becomes 8. The other
     * literals are tested with literal.contains(region), so the region must be a substring of a
     * literal to match.
     */
    @SuppressLint("SetTextI18n")
    void showFlag(String region) {
        if (region == null || region.contains("全球")) {
            llFlag.setVisibility(View.INVISIBLE);
            if (logoParams != null) {
                logoParams.weight = 4f;
                llFlag.postInvalidate();
            }
            return;
        } else {
            llFlag.setVisibility(View.VISIBLE);
            if (logoParams != null) {
                logoParams.weight = 8f;
                llFlag.postInvalidate();
            }
        }

        if ("中国大陆".contains(region)) {
            imgFlag.setImageResource(R.drawable.cn);
            txtNation.setText("in CN");
        } else if ("中国香港澳门台湾".contains(region)) {
            imgFlag.setImageResource(R.drawable.cn);
            imgFlag.setAlpha(0);
            if (region.contains("香港")) {
                txtNation.setText("in HK");
            } else if (region.contains("澳门")) {
                txtNation.setText("in MO");
            } else if (region.contains("台湾")) {
                txtNation.setText("in TW");
            } else {
                return;
            }
        } else if ("泰国".contains(region)) {
            imgFlag.setImageResource(R.drawable.th);
            txtNation.setText("in TH");
        } else if ("菲律宾".contains(region)) {
            imgFlag.setImageResource(R.drawable.ph);
            txtNation.setText("in PH");
        } else if ("阿拉伯联合酋长国迪拜".contains(region)) {
            imgFlag.setImageResource(R.drawable.ae);
            txtNation.setText("in AE");
        } else if ("马来西亚/新加坡".contains(region)) {
            // The one-character test decides between the two codes that share this literal.
            if (region.contains("新")) {
                imgFlag.setImageResource(R.drawable.sg);
                txtNation.setText("in SG");
            } else {
                imgFlag.setImageResource(R.drawable.my);
                txtNation.setText("in MY");
            }
        } else if ("美国".contains(region)) {
            imgFlag.setImageResource(R.drawable.us);
            txtNation.setText("in US");
        } else if ("日本".contains(region)) {
            imgFlag.setImageResource(R.drawable.jp);
            txtNation.setText("in JP");
        }
    }

    /**
     * The full reset, which also deselects all mode buttons.
     */
    void resetState(boolean clearLearned) {
        resetModes(clearLearned, true);
    }

    /**
     * Clears all pending tap and learn flags, the long-press lock, the running flag and
     * R_FEEDBACK, and always stops blinking. clearLearned also clears the learned flags B_S1_D to
     * B_S4_D. controlUI false leaves the button visuals alone. frontSelected and rearSelected are
     * not touched.
     */
    void resetModes(boolean clearLearned, boolean controlUI) {
        pressed1 = false;
        pressed2 = false;
        pressed3 = false;
        pressed4 = false;
        tap1Pending = false;
        tap2Pending = false;
        tap3Pending = false;
        longPressLock = false;
        DataProtocol.IS_RUNNING_FLAG = false;
        DataProtocol.R_FEEDBACK = 0;
        if (clearLearned) {
            DataProtocol.B_S1_D = 0;
            DataProtocol.B_S2_D = 0;
            DataProtocol.B_S3_D = 0;
            DataProtocol.B_S4_D = 0;
        }
        cancelBlinkTimer();
        if (controlUI) {
            for (int i = 0; i < buttonList_MODE.size(); i++) {
                buttonList_MODE.get(i).setSelected(false);
            }
        }
    }

    /**
     * The same colour is given for the enabled and selected states, so the icon keeps one tint in
     * both.
     */
    void setSignalTint(int tint) {
        if (currentTint == tint) return;
        currentTint = tint;
        ColorStateList csl = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_selected}
        }, new int[]{
                tint,tint
        });
        signalImg.setBackgroundTintList(csl);
    }

    @BindView(R.id.txt_nation)
    TextView txtNation;

    /**
     * ButterKnife.bind must run before imgLogo's layout parameters are read, because the views are
     * null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮

        ButterKnife.bind(this);
        logoParams = (LinearLayout.LayoutParams) imgLogo.getLayoutParams();

        if (DataProtocol.ISBOLDWORLD) {
            img_logo_left.setVisibility(View.GONE);
            llFlag.setVisibility(View.GONE);
            imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgLogo.setImageResource(R.drawable.boldworld_txt);
            imgLogo.setScaleX(0.9f);
            logoParams.gravity = Gravity.CENTER;
        }


        Typeface typeface = ResourcesCompat.getFont(this, R.font.courier_bold);
        for (int i = 0; i < flagTxt_FR.size(); i++) {
            flagTxt_FR.get(i).setTypeface(typeface);
        }

        appVersion.setTypeface(typeface);
        appVersion.setText("v" + ScanController.getVersionName(this));

        // Region switching is possible only in non-release builds. Picking a region stores it in
        // CURRENT_LOC_debug and disconnects. The disconnect clears S_IS_LIMIT_ENTER and restarts
        // the search, so the region check runs again on the next connection.
        appVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalStatic.isRelease) return;
                RegionDialog.show(MainActivity.this, "区域切换", "确定", new RegionDialog.OnRegionSelectedListener() {
                    @Override
                    public void onSelected(String selectD) {
                        ToastUtil.showCentered(MainActivity.this, selectD);
                        DataProtocol.CURRENT_LOC_debug = selectD;
                        if (bleSender != null) {
                            LoadingDialog.getInstance(MainActivity.this).show("重连中...");
                            bleSender.disconnect();
                        }
                    }
                });
            }
        });

        // Binding leads to onServiceConnected, which starts the first search. The receiver is
        // registered together with the connection.
        BLEService.bind(MainActivity.this,
                new Intent(this, BLEService.class),
                bleConnection,
                bleReceiver);

        // A refused permission is remembered, so onResume will not search, and the bottom part of
        // the device list is shown.
        permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted) {

                if (granted) {
                    permissionDenied = false;
                    if (GlobalStatic.BleCurrentState == 1) return;
                } else {
                    permissionDenied = true;
                    DeviceListDialog.setBotVisibility(true, null);
                }
            }
        };
    }


    /**
     * Disconnects and unbinds before ending the process. The device list's quit button and the
     * region-fail dialog also call it directly.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleSender != null) {
            bleSender.disconnect();
        }
        isConnected = false;
        BLEService.unbind(MainActivity.this,
                bleConnection,
                bleReceiver);
        System.exit(0);
    }

    /**
     * The local B_F or B_R value and the text colour toggle at once, not on the reply. For
     * example, B_F 0 becomes 1 and the front text turns red. Later flag tokens in replies set both
     * again.
     */
    @OnClick
    public void onFRClicked(View v) {
        ScanController.vibrate(getApplicationContext(), new long[]{0, 100});
        switch (v.getId()) {
            case R.id.btn_FRONT:
                sendBytes(DataProtocol.S_FRONT);
                frontSelected = true;
                awaitReply(new ModeListener() {
                    @Override
                    public void onSelected(String selected) {
                        if (selected.equals("FRONT")) {
                        }
                        MainActivity.this.modeListener = null;
                    }
                });
                DataProtocol.B_F = DataProtocol.B_F == 1 ? 0 : 1;
                TextView txtF = flagTxt_FR.get(0);
                txtF.setTextColor(txtF.getCurrentTextColor() == Color.RED ? Color.WHITE : Color.RED);
                break;
            case R.id.btn_REAR:
                sendBytes(DataProtocol.S_REAR);
                rearSelected = true;
                awaitReply(new ModeListener() {
                    @Override
                    public void onSelected(String selected) {
                        if (selected.equals("REAR")) {
                        }
                        MainActivity.this.modeListener = null;
                    }
                });
                DataProtocol.B_R = DataProtocol.B_R == 1 ? 0 : 1;
                TextView txtR = flagTxt_FR.get(1);
                txtR.setTextColor(txtR.getCurrentTextColor() == Color.RED ? Color.WHITE : Color.RED);
                break;
        }
    }

    /**
     * On press, a manual command is chosen from the button id. On release or cancel, S_CANCEL is
     * sent. Returning false leaves the event unconsumed, so other handlers still see it.
     */
    @OnTouch
    public boolean onHandleTouched(View v, MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Ids not listed below keep this single zero byte, which is sent if the gate
                // allows it.
                byte[] cmd = new byte[]{0};
                switch (v.getId()) {
                    case R.id.btnUp_L:
                        Log.e("点击", "btnUp_L");
                        cmd = DataProtocol.order_LU();
                        break;
                    case R.id.btnUp_A:
                        Log.e("点击", "btnUp_A");
                        cmd = DataProtocol.order_U();
                        break;
                    case R.id.btnUp_R:
                        Log.e("点击", "btnUp_R");
                        cmd = DataProtocol.order_RU();
                        break;
                    case R.id.btnDown_L:
                        Log.e("点击", "btnDown_L");
                        cmd = DataProtocol.order_LD();
                        break;
                    case R.id.btnDown_A:
                        Log.e("点击", "btnDown_A");
                        cmd = DataProtocol.order_D();
                        break;
                    case R.id.btnDown_R:
                        Log.e("点击", "btnDown_R");
                        cmd = DataProtocol.order_RD();
                        break;
                }
                //start manual action
                if ((DataProtocol.B_F + DataProtocol.B_R == 2 && !Arrays.equals(cmd, DataProtocol.order_U()) && !Arrays.equals(cmd, DataProtocol.order_D()))//双选
                        || DataProtocol.B_F + DataProtocol.B_R == 0//不选
                ) {
                    resetModes(false, false);
                } else {
                    resetState(false);
                    sendBytes(cmd);
                }
                break;
            // Releasing the button, or a gesture that the system cancels, sends S_CANCEL, so the
            // manual action always stops.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // S_CANCEL is sent even when the press sent nothing.
                sendBytes(DataProtocol.S_CANCEL);
                break;
        }
        return false;
    }

    /**
     * resetState runs first, so any blink or pending request stops before a new one starts. A mode
     * runs only if the controller marked it available (B_Sn == 1); otherwise the default tip is
     * shown. A click on any other view only resets.
     */
    @OnClick
    public void onModeClick(View v) {
        ScanController.vibrate(getApplicationContext(), new long[]{0, 50});
        // stop current action
        resetState(false);
        switch (v.getId()) {
            case R.id.btn1:
                Log.e("点击", "btn1");
                if (DataProtocol.B_S1 == 1) {
                    tap1Pending = true;
                    sendBytes(DataProtocol.S_TAP_1);
                    DataProtocol.IS_RUNNING_FLAG = true;
                    awaitReply(new ModeListener() {
                        @Override
                        public void onSelected(String selected) {
                            if (selected.equals("1")) {
                                blinkMode(1, -1);
                            }
                            MainActivity.this.modeListener = null;
                        }
                    });
                } else {
                    showTip(DataProtocol.TIP_DEFAULT);
                }
                break;
            case R.id.btn2:
                Log.e("点击", "btn2");
                if (DataProtocol.B_S2 == 1) {
                    tap2Pending = true;
                    sendBytes(DataProtocol.S_TAP_2);
                    DataProtocol.IS_RUNNING_FLAG = true;
                    awaitReply(new ModeListener() {
                        @Override
                        public void onSelected(String selected) {
                            if (selected.equals("2")) {
                                blinkMode(2, -1);
                            }
                            MainActivity.this.modeListener = null;
                        }
                    });
                } else {
                    showTip(DataProtocol.TIP_DEFAULT);
                }
                break;
            case R.id.btn3:
                Log.e("点击", "btn3");
                if (DataProtocol.B_S3 == 1) {
                    tap3Pending = true;
                    sendBytes(DataProtocol.S_TAP_3);
                    DataProtocol.IS_RUNNING_FLAG = true;
                    awaitReply(new ModeListener() {
                        @Override
                        public void onSelected(String selected) {
                            if (selected.equals("3")) {
                                blinkMode(3, -1);
                            }
                            MainActivity.this.modeListener = null;
                        }
                    });
                } else {
                    showTip(DataProtocol.TIP_DEFAULT);
                }
                break;
        }

        // While connected, every click here marks an action as running, even when no command was
        // sent. This blocks long-press learning until a reply or a reset clears the flag.
        if (isConnected) DataProtocol.IS_RUNNING_FLAG = true;
    }

    /**
     * Returning true consumes the long press, so no click follows. Learning is refused while the
     * lock is held or an action is running. The lock is set after the switch for any view,
     * including ids not listed.
     */
    @OnLongClick
    public boolean longClick(View v) {
        if (longPressLock) return true;
        if (DataProtocol.IS_RUNNING_FLAG) return true;
        // start mode learning
        ScanController.vibrate(getApplicationContext(), new long[]{0, 300});
        resetState(false);
        switch (v.getId()) {
            case R.id.btn1:
                Log.e("长按", "btn1");

                sendBytes(DataProtocol.S_LONG_1);
                pressed1 = true;
                awaitReply(new ModeListener() {
                    @Override
                    public void onSelected(String selected) {
                        if (selected.equals("1")) {
                            blinkMode(1, -1);
                        }
                        MainActivity.this.modeListener = null;
                    }
                });
                break;
            case R.id.btn2:
                Log.e("长按", "btn2");

                sendBytes(DataProtocol.S_LONG_2);
                pressed2 = true;
                awaitReply(new ModeListener() {
                    @Override
                    public void onSelected(String selected) {
                        if (selected.equals("2")) {
                            blinkMode(2, -1);
                        }
                        MainActivity.this.modeListener = null;
                    }
                });
                break;
            case R.id.btn3:
                Log.e("长按", "btn3");

                sendBytes(DataProtocol.S_LONG_3);
                pressed3 = true;
                awaitReply(new ModeListener() {
                    @Override
                    public void onSelected(String selected) {
                        if (selected.equals("3")) {
                            blinkMode(3, -1);
                        }
                        MainActivity.this.modeListener = null;
                    }
                });
                break;
            case R.id.btnDown:
                Log.e("长按", "btnDown");

                sendBytes(DataProtocol.S_LONG_4);
                pressed4 = true;
                // Learning the down mode drops any pending tap, so a later run success or failure
                // is not credited to a tap.
                tap2Pending = false;
                tap1Pending = false;
                tap3Pending = false;
                awaitReply(new ModeListener() {
                    @Override
                    public void onSelected(String selected) {
                        if (selected.equals("4")) {
                            blinkMode(4, -1);
                        }
                        MainActivity.this.modeListener = null;
                    }
                });
                break;
        }
        longPressLock = true;

        return true;
    }

    @OnTouch
    public boolean onModeTouch(View v, MotionEvent ev) {
        int action = ev.getAction();

        // Only mode buttons 1 to 3 are handled. On release, unless a long press started or an
        // action is running, S_CANCEL is sent and pending taps and the front and rear selections
        // are cleared.
        if (v.getId() == R.id.btn1 || v.getId() == R.id.btn2 || v.getId() == R.id.btn3) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (longPressLock || DataProtocol.IS_RUNNING_FLAG)
                        return false;

                    sendBytes(DataProtocol.S_CANCEL);
                    tap2Pending = false;
                    tap1Pending = false;
                    tap3Pending = false;
                    frontSelected = false;
                    rearSelected = false;
                    break;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Searching is skipped when permission was refused, when a device is connected, or when
        // GlobalStatic.BleCurrentState is 1. The timer in startSearchTimer treats state 1 as
        // connected as well.
        if (permissionDenied || isConnected || GlobalStatic.BleCurrentState == 1) return;
        restartSearch();
        Logger.log(logTag, "onResume()-doSearchBle");
    }

    /**
     * Signals are "0" from the awaitReply timeout, or "1"–"4", "FRONT" and "REAR" from an
     * S_IN_END reply.
     */
    interface ModeListener {
        void onSelected(String signal);
    }

    /**
     * Each call posts its own 2-second hide, so an earlier call can hide a later tip early. A tip
     * shown at 0 s and another at 1.5 s are both hidden at 2 s.
     */
    void showTip(String text) {
        tipTxt.setText(text);
        tipTxt.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tipTxt.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * Clears pending taps and down-button learning, but not pressed1–3. A targetMode outside 1..4
     * deselects all four buttons and leaves the blink timer running.
     */
    void selectMode(int targetMode) {
        tap2Pending = false;
        tap1Pending = false;
        tap3Pending = false;
        pressed4 = false;
        // R_FEEDBACK is cleared so the remaining run-success checks in the same reply do not
        // select a second mode.
        DataProtocol.R_FEEDBACK = 0;
        for (int i = 0; i < buttonList_MODE.size(); i++) {
            if (targetMode - 1 == i) {
                cancelBlinkTimer();
                buttonList_MODE.get(i).setSelected(true);
            } else {
                buttonList_MODE.get(i).setSelected(false);
            }
        }
    }

    /**
     * Clearing locationThread lets the region check run again on the next connection, and clearing
     * the scanned list makes the next timer round count only fresh results. startSearchTimer shows
     * the searching dialog. Scanning starts only once the service is bound, which is why
     * onServiceConnected calls this method again.
     */
    void restartSearch() {
        DeviceListDialog.dismiss();
        locationThread = null;
        DeviceListDialog.scannedDevices.clear();
        startSearchTimer();
        if (bleService != null) {
            bleService.startScan(this);
        }
    }

    /**
     * One dialog is reused, and its listeners are replaced on every call, so Connect always uses
     * the latest target. Cancel sets retryCount to -1 to stop further offers, then restarts the
     * search.
     */
    void showLastConnected(BluetoothDevice target) {
        if (retryCount == -1) return;
        Logger.debug("showConnectedLastOne", "显示连接上一个" + target.getAddress());
        if (lastDeviceDialog == null) {
            lastDeviceDialog = new ConnectLastDialog(MainActivity.this);
        }
        if (!lastDeviceDialog.isShowing()) {
            lastDeviceDialog.getDialog().show();
        }
        lastDeviceDialog.setOnCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retryCount = -1;
                restartSearch();
            }
        });
        lastDeviceDialog.setOnConnectListener(new ConnectLastDialog.OnConnectListener() {

            @Override
            public void onConnect() {
                retryCount = 0;
                connectDevice(target);
            }
        });
    }

    /**
     * cancel stops future runs and purge drops the cancelled tasks. Setting the field to null is
     * what tells other code that no blink is active.
     */
    void cancelBlinkTimer() {
        if (modeBlinkTimer != null) {
            modeBlinkTimer.cancel();
            modeBlinkTimer.purge();
            modeBlinkTimer = null;
        }
    }

    private Timer searchTimer;

    /**
     * Each round is a one-shot task 2 seconds after the previous one, and any earlier task is
     * cancelled first. With no devices and no last-device dialog, rounds at 2 s and 4 s retry with
     * counts 1 and 2, and the round at 6 s reaches 3 and shows the list. If devices are found in a
     * round, the count drops to 0 and the list is shown at once.
     */
    void startSearchTimer() {
        LoadingDialog.getInstance(MainActivity.this).show(getString(R.string.progress_dialog_search));
        cancelSearchTimer();
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //连接上，0，1
                if (GlobalStatic.BleCurrentState == 0 || GlobalStatic.BleCurrentState == 1) {
                    // States 0 and 1 end the loop without rescheduling. The task cancels its own
                    // timer, which Timer allows.
                    cancelSearchTimer();
                    return;
                }
                // Read on the timer thread before switching to the UI thread. The same default
                // applies as in the scan filter.
                final String lastAddress = PreferenceUtil.load(MainActivity.this.getApplicationContext(), "Address_SharedKey", "Address_ValueKey", "01:09:5B:00:15:12");

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("没设备了-次数Top", "" + retryCount);
                        if (ConnectLastDialog.mode == 0) {
                            // A found remembered device ends the round by offering it. No new
                            // round is scheduled from this path.
                            for (int i = 0; i < DeviceListDialog.scannedDevices.size(); i++) {
                                if (lastAddress.equals(DeviceListDialog.scannedDevices.get(i).getAddress())) {
                                    showLastConnected(DeviceListDialog.scannedDevices.get(i));
                                    return;
                                }
                            }
                        }

                        if (DeviceListDialog.scannedDevices.size() > 0) {
                            permissionDenied = false;
                            retryCount = 0;
                        } else {
                            retryCount++;
                        }
                        Logger.debug("没设备了-次数", "" + retryCount);
                        // The search keeps going while the last-device dialog is open, so its
                        // offer can still lead to a connection.
                        if ((retryCount <= 2 && retryCount > 0) || (lastDeviceDialog != null && lastDeviceDialog.isShowing())) {
                            startSearchTimer();
                        } else {
                            showDeviceList();
                            retryCount = 0;
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * The field is set back to null so that a later call knows there is no pending round.
     */
    void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }
}
