package config;

/**
 * Switches and state that the activities and BLEService share.
 */
public class GlobalStatic {
    /**
     * The pairing code last sent to the controller. BLEService stores it once the controller
     * accepts it.
     */
    public static String tempCode;
    /**
     * The release switch: the region picker and the debug location only work when it is false.
     */
    public static boolean isRelease = true;
    /**
     * Kept by BLEService: 0 connecting, 1 connected, any other value not connected.
     */
    public static int BleCurrentState = -1;
}
