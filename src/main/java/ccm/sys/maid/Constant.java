/*
 * Shared string constants used as preference keys and as codes. USERNAME, PASSWORD, TAG_URL and
 * TAG_STATUS name entries read and written through MyApplication.prefs. The numeric strings are
 * status, leave and task codes: the activities compare the stored status against them and pass
 * task codes to ScanFragment.
 */
package ccm.sys.maid;

public class Constant {

    public static final String TAG_TRACKING = "tracking";
    public static final String TAG_ANALOG_IN = "100";
    public static final String TAG_ANALOG_OUT = "200";
    public static final String TAG_ANALOG_TRACKING = "999";
    public static final String TAG_ANALOG_SICK = "300";
    public static final String TAG_ANALOG_LEAVE = "310";
    public static final String TAG_ANALOG_HOLIDAY = "320";
    public static final String TAG_ANALOG_QRCODE = "400";
    public static final String TAG_ANALOG_FLOOR = "402";
    public static final String TAG_ANALOG_WINDOWS = "403";
    public static final String TAG_ANALOG_FURNITURE = "404";
    public static final String TAG_ANALOG_TOOL = "405";
    public static final String TAG_ANALOG_TOILET = "401";
    public static final String TAG_ANALOG_IMAGE = "500";
    public static final String TAG_ANALOG_IMAGE_CLOSE = "511";
    public static final String TAG_ANALOG_SIGNATURE = "510";
    /**
     * All three button tags hold the same value "0", so a comparison against one of them also
     * matches the other two.
     */
    public static final String TAG_BUTTON_1 = "0";
    public static final String TAG_BUTTON_2 = "0";
    public static final String TAG_BUTTON_3 = "0";
    public static final String TAG_URL = "url";
    public static final String TAG_ANALOG_ADD_LOCATION = "600";
    /**
     * Key under which the last clock action is stored. MainActivity treats "100" (TAG_ANALOG_IN)
     * as clocked in, and treats "200" or an empty value as not clocked in.
     */
    public static final String TAG_STATUS = "status";
    public static final String TAG_TIME_INOUT = "timeinout";
    public static final String TAG_TIME_SICK = "timeinsick";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
}
