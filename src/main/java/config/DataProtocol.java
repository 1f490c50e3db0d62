/*
 * Holds the controller protocol as constants and the app-wide state that packets and buttons
 * change, all static. Incoming tokens are compared with the string constants. Outgoing commands
 * are fixed two-byte arrays, or are built by order and side from B_F and B_R. The TIP_*_DEFAULT
 * fields are the tips in use, and resetParams returns the packet-driven state to zeros and
 * English.
 */
package config;

/**
 * The controller protocol and the state its packets and the buttons set.
 * <p>
 * A packet reaches MainActivity as comma-separated tokens, one a byte in two-digit uppercase hex
 * ("A1,EA,00"). Every R_ constant, S_IN_END and MANUAL_synch is such a token, and so are the region
 * flags EA and E2 to E9. Commands written to the controller are two bytes: 0xAA, then the command.
 */
public class DataProtocol {
    /** The brand switch: true for the other brand. */
    public static boolean ISBOLDWORLD = false;

    // region gate
    /** The region flag the controller reported, "Default" until one is seen. */
    public static String S_LIMIT_FLAG = "Default";
    /** True once the controller has entered, after the region check. */
    public static boolean S_IS_LIMIT_ENTER = false;
    /** Equals S_LIMIT_FLAG while the sync window is open, else "Default". */
    public static String S_IN_END_FIRST = "Default";
    /** The region name that the address server gave, null until known. */
    public static String CURRENT_LOC = null;
    /** The region picked in a non-release build, null until picked. */
    public static String CURRENT_LOC_debug = null;

    // state that packets and buttons set
    public static int B_S1 = 0, B_S2 = 0, B_S3 = 0;
    /**
     * B_F and B_R pick the side for order and side, and only the value 1 counts as selected.
     */
    public static int B_S1_D = 0, B_S2_D = 0, B_S3_D = 0, B_S4_D = 0;
    public static int B_F = 0, B_R = 0;
    public static int R_FEEDBACK = 0;
    public static boolean IS_RUNNING_FLAG = false;

    // controller to app
    /** The controller's reply that ends a command. */
    public static final String S_IN_END = "FE";
    /** The controller was set by hand: every learned mode is gone. */
    public static final String MANUAL_synch = "BA";
    /** Modes 1 to 3 are learned (sync window). */
    public static final String R_MOD1 = "A1", R_MOD2 = "A2", R_MOD3 = "A3";
    /** The mode (1 to 4) the controller stands in (sync window). */
    public static final String R_MOD1_P = "A5", R_MOD2_P = "A6", R_MOD3_P = "A7", R_MOD4_P = "A8";
    /** Learning of mode 1, 2 or 3 saved. */
    public static final String R_SAVE_FLAG = "B1", R_SAVE_FLAG2 = "B2", R_SAVE_FLAG3 = "B3";
    /** The controller's language (sync window). */
    public static final String R_LANG_EN = "B5", R_LANG_FT = "B6", R_LANG_JT = "B7", R_LANG_JP = "B8";
    /** A run ended: success, failure. */
    public static final String R_RUN_FLAG = "C1", R_RUN_FLAG_F = "C0";
    /** The controller runs mode 1 to 4. */
    public static final String R_MOD1_FEEDBACK = "D1", R_MOD2_FEEDBACK = "D2", R_MOD3_FEEDBACK = "D3", R_MOD4_FEEDBACK = "D4";
    /** Front and rear side flags, off and on. */
    public static final String R_F_FLAG0 = "F2", R_F_FLAG1 = "F3", R_R_FLAG0 = "F4", R_R_FLAG1 = "F5";
    /** Reading labels: each is followed by its value; R_PRESS_ALL starts a set. */
    public static final String R_PRESS_ALL = "C5", R_PRESS_LF = "C6", R_PRESS_RF = "C7", R_PRESS_LR = "C8", R_PRESS_RR = "C9";

    // app to controller
    public static final byte[] S_IN = {(byte) 0xAA, 0x01};
    /**
     * These are shared array instances, so writing into one changes it for every later send.
     */
    public static final byte[] S_CANCEL = {(byte) 0xAA, 0x00};
    public static final byte[] S_TAP_1 = {(byte) 0xAA, 0x11};
    public static final byte[] S_TAP_2 = {(byte) 0xAA, 0x12};
    public static final byte[] S_TAP_3 = {(byte) 0xAA, 0x13};
    public static final byte[] S_LONG_1 = {(byte) 0xAA, 0x21};
    public static final byte[] S_LONG_2 = {(byte) 0xAA, 0x22};
    public static final byte[] S_LONG_3 = {(byte) 0xAA, 0x23};
    public static final byte[] S_LONG_4 = {(byte) 0xAA, 0x24};
    public static final byte[] S_FRONT = {(byte) 0xAA, 0x31};
    public static final byte[] S_REAR = {(byte) 0xAA, 0x32};

    // tips, switched by the controller's language token
    public static final String TIP_EN = "Not saved yet: long-press to save this height";
    public static final String TIP_SAVE_EN = "Saved";
    public static final String TIP_EN_RUN_FAIL = "Run failed";
    public static final String TIP_EN_RUN_SUCCESS = "Done";
    public static final String TIP_FT = "尚未保存：長按以保存當前高度";
    public static final String TIP_SAVE_FT = "已保存";
    public static final String TIP_FT_RUN_FAIL = "執行失敗";
    public static final String TIP_FT_RUN_SUCCESS = "執行完成";
    public static final String TIP_JT = "尚未保存：长按以保存当前高度";
    public static final String TIP_SAVE_JT = "已保存";
    public static final String TIP_JT_RUN_FAIL = "执行失败";
    public static final String TIP_JT_RUN_SUCCESS = "执行完成";
    public static final String TIP_JP = "未保存：長押しで現在の高さを保存";
    public static final String TIP_SAVE_JP = "保存しました";
    public static final String TIP_JP_RUN_FAIL = "実行に失敗しました";
    public static final String TIP_JP_RUN_SUCCESS = "完了しました";
    /**
     * The four tips in use start in English, and resetParams puts them back to English.
     */
    public static String TIP_DEFAULT = TIP_EN;
    public static String TIP_SAVE_DEFAULT = TIP_SAVE_EN;
    public static String TIP_DEFAULT_RUN_FAIL = TIP_EN_RUN_FAIL;
    public static String TIP_DEFAULT_RUN_SUCCESS = TIP_EN_RUN_SUCCESS;

    /** Both sides up, or the one side that B_F and B_R select. */
    public static byte[] order_U() {
        // Both sides selected gives AA 41 and front only gives AA 42. Every other case, including
        // neither side selected, gives AA 43.
        return order(0x41);
    }

    public static byte[] order_D() {
        return order(0x51);
    }

    /** The left wheel of the selected side up. */
    public static byte[] order_LU() {
        // side ignores B_R: front gives AA 44, otherwise AA 46.
        return side(0x44);
    }

    public static byte[] order_RU() {
        return side(0x45);
    }

    public static byte[] order_LD() {
        return side(0x54);
    }

    public static byte[] order_RD() {
        return side(0x55);
    }

    /** base for both sides, base + 1 for the front alone, base + 2 for the rear alone. */
    private static byte[] order(int base) {
        // base needs both B_F and B_R to be 1, and B_F alone gives base + 1. Any other case, even
        // both 0, falls to base + 2. For order_D with front only: 0x51 + 1 = 0x52.
        int command = B_F == 1 && B_R == 1 ? base : B_F == 1 ? base + 1 : base + 2;
        return new byte[]{(byte) 0xAA, (byte) command};
    }

    /** base for the front, base + 2 for the rear. */
    private static byte[] side(int base) {
        // B_F decides alone; for order_RD without the front: 0x55 + 2 = 0x57.
        return new byte[]{(byte) 0xAA, (byte) (B_F == 1 ? base : base + 2)};
    }

    /**
     * Puts what packets set (modes known, sides, tips) back to the start; the region state stays.
     */
    public static void resetParams() {
        // S_LIMIT_FLAG, S_IS_LIMIT_ENTER, S_IN_END_FIRST and both CURRENT_LOC fields are not
        // touched.
        B_S1 = B_S2 = B_S3 = 0;
        B_S1_D = B_S2_D = B_S3_D = B_S4_D = 0;
        B_F = B_R = 0;
        R_FEEDBACK = 0;
        IS_RUNNING_FLAG = false;
        // The tips go back to English whatever language was set before.
        TIP_DEFAULT = TIP_EN;
        TIP_SAVE_DEFAULT = TIP_SAVE_EN;
        TIP_DEFAULT_RUN_FAIL = TIP_EN_RUN_FAIL;
        TIP_DEFAULT_RUN_SUCCESS = TIP_EN_RUN_SUCCESS;
    }
}
