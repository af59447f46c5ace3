/*
 * Controls one USB audio device through a VendorReq session, turning high-level commands into
 * fixed sequences of two-byte I2C writes, or single-byte memory reads and writes. The constructors
 * find the attached device by vendor and product ID, check USB permission, and only then open the
 * session. Every command first re-checks that the device is present and permitted, returning -1 if
 * not, and then that the session opened, returning -2 if not. Only after both checks does it touch
 * the hardware. Table-driven commands send every entry even after a failure and fold the failures
 * into one negative result. close() ends the session, so later commands that pass the device check
 * report -2.
 */
package com.spark.lightctrol.api;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.realsil.alc4020.VendorReq;

import java.util.HashMap;
import java.util.Iterator;

public class CtrlCmdAPI {
    private static final String TAG = "CtrlCmdAPI";

    /**
     * Device matched by getDevice(). It is null when nothing matched or the USB service was
     * unavailable, and then every command returns -1, or false for queryMuteStatus.
     */
    private UsbDevice usbDevice;
    private UsbManager usbManager;
    /**
     * Created only after the device is found and permitted, and null otherwise. Commands reach it
     * only once initialized is true.
     */
    private VendorReq vendorReq;
    /**
     * True only when vendorReq.init() returned 0. close() clears it again.
     */
    private boolean initialized = false;

    // Each entry below is an I2C {register, value} pair.
    private final static byte RESET_COMMAND[] = new byte[] { 0x7f, 0x00};

    /**
     * The eight PATTERN tables share their first four writes and differ only in the values sent to
     * registers 0x02 and 0x03. lightCtrl picks one by index, and BreathingCtrl mode 0 reuses
     * PATTERN_0.
     */
    private static final byte PATTERN_0[][] = new byte[][] {{0x14, 0x00}, {0x11, 0x12}, {0x12, 0x3f},
            {0x13, 0x0f}, {0x02, 0x00}, {0x03, 0x00}, {0x04, 0x00}, {0x05, 0x00}};

    private static final byte PATTERN_1[][] = new byte[][] {{0x14, 0x00}, {0x11, 0x12}, {0x12, 0x3f},
            {0x13, 0x0f}, {0x02, 0x30}, {0x03, 0x00}, {0x04, 0x00}, {0x05, 0x00}};

    private static final byte PATTERN_2[][] = new byte[][] {{0x14, 0x00}, {0x11, 0x12}, {0x12, 0x3f},
            {0x13, 0x0f}, {0x02, 0x23}, {0x03, 0x0e}, {0x04, 0x00}, {0x05, 0x00}};

    private static final byte PATTERN_3[][] = new byte[][] {{0x14, 0x00}, {0x11, 0x12}, {0x12, 0x3f},
            {0x13, 0x0f}, {0x02, 0x23}, {0x03, 0x0c}, {0x04, 0x00}, {0x05, 0x00}};

    private static final byte PATTERN_4[][] = new byte[][] {{0x14, 0x00}, {0x11, 0x12}, {0x12, 0x3f},
            {0x13, 0x0f}, {0x02, 0x23}, {0x03, 0x08}, {0x04, 0x00}, {0x05, 0x00}};

    private static final byte PATTERN_5[][] = new byte[][] {{0x14, 0x00}, {0x11, 0x12}, {0x12, 0x3f},
            {0x13, 0x0f}, {0x02, 0x23}, {0x03, 0x00}, {0x04, 0x00}, {0x05, 0x00}};

    private static final byte PATTERN_6[][] = new byte[][] {{0x14, 0x00}, {0x11, 0x12}, {0x12, 0x3f},
            {0x13, 0x0f}, {0x02, 0x22}, {0x03, 0x00}, {0x04, 0x00}, {0x05, 0x00}};

    private static final byte PATTERN_7[][] = new byte[][] {{0x14, 0x00}, {0x11, 0x12}, {0x12, 0x3f},
            {0x13, 0x0f}, {0x02, 0x20}, {0x03, 0x00}, {0x04, 0x00}, {0x05, 0x00}};

    /**
     * MIC_OUTPUT, REF_OUTPUT and PROCESSED_OUTPUT write the same sixteen registers in the same
     * order, 0x04 to 0x0f and then 0x00 to 0x03. They differ only in the values for registers
     * 0x0a, 0x0e and 0x0f.
     */
    private static final byte MIC_OUTPUT[][] = new byte[][] {{0x04, (byte)0xd3}, {0x05, 0x08},
            {0x06, 0x63}, {0x07, 0x2c}, {0x08, 0x00}, {0x09, 0x00}, {0x0a, 0x01}, {0x0b, (byte)0xc0},
            {0x0c, 0x00}, {0x0d, 0x00}, {0x0e, 0x01}, {0x0f, (byte)0xc1}, {0x00, 0x00}, {0x01, 0x40}, {0x02, 0x00},
            {0x03, 0x02}};

    private static final byte REF_OUTPUT[][] = new byte[][] {{0x04, (byte)0xd3}, {0x05, 0x08},
            {0x06, 0x63}, {0x07, 0x2c}, {0x08, 0x00}, {0x09, 0x00}, {0x0a, 0x01}, {0x0b, (byte)0xc0},
            {0x0c, 0x00}, {0x0d, 0x00}, {0x0e, 0x02}, {0x0f, (byte)0xc1}, {0x00, 0x00}, {0x01, 0x40}, {0x02, 0x00},
            {0x03, 0x02}};

    private static final byte PROCESSED_OUTPUT[][] = new byte[][] {{0x04, (byte)0xd3}, {0x05, 0x08},
            {0x06, 0x63}, {0x07, 0x2c}, {0x08, 0x00}, {0x09, 0x00}, {0x0a, 0x00}, {0x0b, (byte)0xc0},
            {0x0c, 0x00}, {0x0d, 0x00}, {0x0e, 0x00}, {0x0f, (byte)0xc0}, {0x00, 0x00}, {0x01, 0x40}, {0x02, 0x00},
            {0x03, 0x02}};

    /**
     * The breathing tables differ only in the value written to register 0x15. Register 0x02 is
     * written twice, first 0x00 and later 0x30, so entries must be sent in array order.
     */
    private static final byte BREATHING_1[][] = new byte[][] {{0x02, 0x00}, {0x12, 0x30}, {0x13, 0x00},
            {0x14, 0x3f}, {0x04, 0x03}, {0x05, 0x0f}, {0x02, 0x30}, {0x15, 0x1b}, {0x11, (byte)0x90}};

    private static final byte BREATHING_2[][] = new byte[][] {{0x02, 0x00}, {0x12, 0x30}, {0x13, 0x00},
            {0x14, 0x3f}, {0x04, 0x03}, {0x05, 0x0f}, {0x02, 0x30}, {0x15, 0x12}, {0x11, (byte)0x90}};

    private static final byte BREATHING_3[][] = new byte[][] {{0x02, 0x00}, {0x12, 0x30}, {0x13, 0x00},
            {0x14, 0x3f}, {0x04, 0x03}, {0x05, 0x0f}, {0x02, 0x30}, {0x15, 0x09}, {0x11, (byte)0x90}};

    /**
     * Text of every attached device, filled by getDevice(). It stays null when the USB service is
     * missing, because the constructor returns before calling getDevice(), so toString() can
     * return null.
     */
    private String deviceInfo;

    /**
     * Without permission this constructor just returns and leaves the instance uninitialized for
     * good. Nothing retries init later, so a caller must build a new instance once permission
     * exists.
     */
    public CtrlCmdAPI(Context context) {
        Log.v(TAG, "CtrlCmdAPI new->"+"CtrlCmdAPI init");
        initialized = false;
        usbManager = ((UsbManager)context.getSystemService(Context.USB_SERVICE));
        if (usbManager == null) {
            Log.v(TAG, "CtrlCmdAPI init mUsbManager = null");
            return;
        }
        // getDevice() reads usbManager, so usbManager must be assigned before this call.
        usbDevice = getDevice();
        if (usbDevice == null) {
            Log.v(TAG, "CtrlCmdAPI init mUsbDevice = null");
            return;
        }

        if (!usbManager.hasPermission(usbDevice)) {
            Log.v(TAG, "CtrlCmdAPI init mUsbDevice has not permission");
            return;
        }

        // These IDs are the same vendor and product IDs that getDevice() matches on.
        vendorReq = new VendorReq(context, 6127, 40980);
        int initResult = vendorReq.init();
        initialized = (initResult == 0);
        if (!initialized) {
            Log.v(TAG, "USB Audio devcie init failed,errcode =" + initResult);
        } else {
            Log.v(TAG, "USB Audio devcie init success");
        }
    }

    /**
     * Follows the same steps as the other constructor, but also asks for permission, with the
     * answer delivered through pendingIntent. The instance still returns uninitialized, so a new
     * one is needed after permission is granted.
     */
    public CtrlCmdAPI(Context context, PendingIntent pendingIntent) {
        Log.v(TAG, "CtrlCmdAPI new->"+"CtrlCmdAPI init");
        initialized = false;
        usbManager = ((UsbManager)context.getSystemService(Context.USB_SERVICE));
        if (usbManager == null) {
            Log.v(TAG, "CtrlCmdAPI init mUsbManager = null");
            return;
        }
        usbDevice = getDevice();
        if (usbDevice == null) {
            Log.v(TAG, "CtrlCmdAPI init mUsbDevice = null");
            return;
        }

        if (!usbManager.hasPermission(usbDevice)) {
            Log.v(TAG, "CtrlCmdAPI init mUsbDevice has not permission");
            usbManager.requestPermission(usbDevice, pendingIntent);
            return;
        }

        vendorReq = new VendorReq(context, 6127, 40980);
        int initResult = vendorReq.init();
        initialized = (initResult == 0);
        if (!initialized) {
            Log.v(TAG, "USB Audio devcie init failed,errcode =" + initResult);
        } else {
            Log.v(TAG, "USB Audio devcie init success");
        }
    }

    /**
     * Sends one of four write tables to 0xB0: mode 0 uses PATTERN_0 and modes 1 to 3 use
     * BREATHING_1 to BREATHING_3. It returns 0 on success, -1 or -2 from the guards, -4 for an
     * unknown mode, or a failure mask from the write loop.
     */
    public int BreathingCtrl(int intBreatheMode) {
        int error = 0;
        // Error bit for the current write, shifted left after each entry.
        int temp = -4;

        // The device and permission check runs before the init check, so a missing or unpermitted
        // device yields -1 even when the session never opened.
        if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
            return -1;
        }
        if (!initialized) {
            Log.e(TAG, "Device not init, BreathingCtrl failed.");
            // error is still 0 here, so this returns -2.
            error += -2;
            return error;
        }

        switch (intBreatheMode){
            case 0:
                for (int i = 0; i < PATTERN_0.length; i++) {
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_0[i], PATTERN_0[i].length);
                    if (result < 0 ){
                        Log.e(TAG, "0.BreathingCtrl I2CNormalWrite return "+result);
                        // At index k, temp equals -4 << k, whose set bits run from bit k+2 upward.
                        // ORing several such values keeps the one with the lowest k: if entries 2
                        // and 5 fail, error = -16 | -128 = -16. So only the first failing index
                        // can be recovered from the result.
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 1:
                for (int i = 0; i < BREATHING_1.length; i++) {
                    int result = vendorReq.I2CNormalWrite(0xB0, BREATHING_1[i], BREATHING_1[i].length);
                    if (result < 0 ){
                        Log.e(TAG, "1.BreathingCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 2:
                for (int i = 0; i < BREATHING_2.length; i++) {
                    int result = vendorReq.I2CNormalWrite(0xB0, BREATHING_2[i], BREATHING_2[i].length);
                    if (result < 0 ){
                        Log.e(TAG, "2.BreathingCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 3:
                for (int i = 0; i < BREATHING_3.length; i++) {
                    int result = vendorReq.I2CNormalWrite(0xB0, BREATHING_3[i], BREATHING_3[i].length);
                    if (result < 0 ){
                        Log.e(TAG, "3.BreathingCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            default:
                Log.e(TAG, "error select number, BreathingCtrl failed.");
                // The mode is rejected before any write, so the result is exactly -4.
                error = -4;
                break;
        }
        return error;
    }

    /**
     * Writes MIC_OUTPUT to 0x82 entry by entry, and returns -1 or -2 from the guards, else 0 or
     * the first-failure mask as in BreathingCtrl. With sixteen entries, temp only reaches -4 << 15
     * = -131072 on the last pass, well within int range.
     */
    public int SettingMicOutput() {
        int error = 0;
        int temp = -4;

        if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
            return -1;
        }
        if (!initialized) {
            error += -2;
            return error;
        }

        for (int i=0; i < MIC_OUTPUT.length; i++){
            int result = vendorReq.I2CNormalWrite(0x82, MIC_OUTPUT[i], MIC_OUTPUT[i].length);
            if (result < 0 ){
                Log.e(TAG, "SettingMicOutput I2CNormalWrite return "+result);
                error |= temp;
            }
            temp <<= 1;
        }
        return error;
    }

    /**
     * Follows the same flow as SettingMicOutput but sends PROCESSED_OUTPUT. The three output
     * setters differ only in which table they send.
     */
    public int SettingProcessedOutput() {
        int error = 0;
        int temp = -4;

        if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
            return -1;
        }
        if (!initialized) {
            error += -2;
            return error;
        }

        for (int i=0; i < PROCESSED_OUTPUT.length; i++){
            int result = vendorReq.I2CNormalWrite(0x82, PROCESSED_OUTPUT[i], PROCESSED_OUTPUT[i].length);
            if (result < 0 ){
                Log.e(TAG, "SettingProcessedOutput I2CNormalWrite return "+result);
                error |= temp;
            }
            temp <<= 1;
        }
        return error;
    }

    /**
     * Follows the same flow as SettingMicOutput but sends REF_OUTPUT, whose only difference from
     * MIC_OUTPUT is the value for register 0x0e.
     */
    public int SettingRefOutput() {
        int error = 0;
        int temp = -4;

        if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
            return -1;
        }
        if (!initialized) {
            error += -2;
            return error;
        }

        for (int i=0; i < REF_OUTPUT.length; i++){
            int result = vendorReq.I2CNormalWrite(0x82, REF_OUTPUT[i], REF_OUTPUT[i].length);
            if (result < 0 ){
                Log.e(TAG, "SettingRefOutput I2CNormalWrite return "+result);
                error |= temp;
            }
            temp <<= 1;
        }
        return error;
    }

    /**
     * Leaves usbDevice and usbManager set, so later commands still pass the device check and then
     * return -2.
     */
    public void close() {
        if (vendorReq != null)
            vendorReq.close();
        initialized = false;
        Log.v(TAG, "CtrlCmdAPI closed");
    }

    /**
     * Walks every attached device, appending each one's toString() to deviceInfo, and returns the
     * device with vendor ID 6127 and product ID 40980. The loop does not stop at a match, so if
     * several devices match, the last one the map's iterator yields wins. It returns null when
     * usbManager is null, the list is empty, or nothing matches.
     */
    public UsbDevice getDevice() {
        this.deviceInfo = "";
        UsbDevice theUsbDevice = null;
        if (this.usbManager != null) {
            HashMap<String, UsbDevice> localHashMap = this.usbManager.getDeviceList();
            if (!localHashMap.isEmpty()) {
                StringBuffer localStringBuffer = new StringBuffer();
                Iterator<UsbDevice> localIterator = localHashMap.values().iterator();
                while (localIterator.hasNext()) {
                    UsbDevice locUsbDevice = localIterator.next();
                    localStringBuffer.append(locUsbDevice.toString());
                    localStringBuffer.append("\n");
                    Log.d(TAG, "DeviceInfo: " + locUsbDevice.getVendorId() + " , " + locUsbDevice.getProductId());
                    if ((locUsbDevice.getVendorId() == 6127) && (locUsbDevice.getProductId() == 40980)) {
                        Log.d(TAG, "enumerate Device success");
                        theUsbDevice = locUsbDevice;
                    }
                    // Rewritten on every pass, so after the loop it holds all devices, one per
                    // line.
                    this.deviceInfo = localStringBuffer.toString();
                }
            }
        }
        return theUsbDevice;
    }

    public boolean isInit() {
        return initialized;
    }

    /**
     * Uses the same guards and result codes as BreathingCtrl, with eight patterns selected by
     * index 0 to 7. An index outside that range sends nothing and returns -4. Write failures here
     * are logged at verbose level rather than as errors.
     */
    public int lightCtrl(int intLightCtrl) {
        int error = 0;
        int temp = -4;

        if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
            Log.e(TAG, "lightCtrl return -1.");
            return -1;
        }
        if (!initialized) {
            Log.e(TAG, "Device not init, lightCtrl failed.");
            error = -2;
            return error;
        }

        switch (intLightCtrl){
            case 0:
                for (int i = 0; i < PATTERN_0.length; i++){
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_0[i], PATTERN_0[i].length);
                    if (result < 0 ){
                        Log.v(TAG, "0.lightCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 1:
                for (int i = 0; i < PATTERN_1.length; i++){
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_1[i], PATTERN_1[i].length);
                    if (result < 0 ){
                        Log.v(TAG, "1.lightCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 2:
                for (int i = 0; i < PATTERN_2.length; i++){
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_2[i], PATTERN_2[i].length);
                    if (result < 0 ){
                        Log.v(TAG, "2.lightCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 3:
                for (int i = 0; i < PATTERN_3.length; i++){
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_3[i], PATTERN_3[i].length);
                    if (result < 0 ){
                        Log.v(TAG, "3.lightCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 4:
                for (int i = 0; i < PATTERN_4.length; i++){
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_4[i], PATTERN_4[i].length);
                    if (result < 0 ){
                        Log.v(TAG, "4.lightCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 5:
                for (int i = 0; i < PATTERN_5.length; i++){
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_5[i], PATTERN_5[i].length);
                    if (result < 0 ){
                        Log.v(TAG, "5.lightCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 6:
                for (int i = 0; i < PATTERN_6.length; i++){
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_6[i], PATTERN_6[i].length);
                    if (result < 0 ){
                        Log.v(TAG, "6.lightCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            case 7:
                for (int i = 0; i < PATTERN_7.length; i++){
                    int result = vendorReq.I2CNormalWrite(0xB0, PATTERN_7[i], PATTERN_7[i].length);
                    if (result < 0 ){
                        Log.v(TAG, "7.lightCtrl I2CNormalWrite return "+result);
                        error |= temp;
                    }
                    temp <<= 1;
                }
                break;
            default:
                Log.v(TAG, "error bulk number, lightCtrl failed.");
                error = -4;
                break;
        }
        return error;
    }

    /**
     * Returns true only when the byte at 0xFEA6 is read and its top bit is set. A missing device,
     * a missing session, a failed read or a clear bit all return false, so the caller cannot tell
     * a failure from a clear bit.
     */
    public boolean queryMuteStatus() {

        boolean mute = false;
        int error = 0;

        if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
            Log.e(TAG, "0.queryMuteStatus return false");
            return mute;
        }
        if (!initialized) {
            Log.e(TAG, "1.queryMuteStatus return false");
            return mute;
        }

        byte buffer[] = new byte[1];
        int result = vendorReq.ReadMem(0xFEA6, buffer, buffer.length);
        if (result < 0) {
            Log.e(TAG, "queryMuteStatus ReadMem return "+result);
            error = -4;
        }else {
            // The mask keeps only bit 7, and casting 0x80 back to byte gives -128. For a read of
            // 0x93, b is -128; for 0x13, b is 0.
            byte b = (byte)(buffer[0] & 0x80);
            if (b == -128){
                Log.e(TAG, "queryMuteStatus return true");
            }else {
                Log.e(TAG, "queryMuteStatus result = " + b);
                error = -8;
            }
        }
        // error stays 0 only on the -128 path, so only that path sets mute.
        if (error >= 0){
            mute = true;
        }
        return mute;
    }

    /**
     * Sends the single RESET_COMMAND write to 0xB0. It returns 0 on success, -1 or -2 from the
     * guards, or -4 when the write fails.
     */
    public int reset(){
        int error = 0;

        if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
            return -1;
        }
        if (!initialized) {
            Log.e(TAG, "Device not init, reset failed.");
            error = -2;
            return error;
        }
        int result = vendorReq.I2CNormalWrite(0XB0, RESET_COMMAND, RESET_COMMAND.length);
        if (result < 0 ){
            Log.e(TAG, "reset I2CNormalWrite return "+result);
            error = -4;
        }
        return error;
    }

    /**
     * Read-modify-write of the byte at 0xFEA7 that changes only bits 3 and 5 (mask 0x28) and keeps
     * the rest. It returns 0, -1, -2, -4 if the read fails (nothing is written then), or -8 if the
     * write fails.
     */
    public int setRedLight(boolean enable) {
        int error = 0;

        if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
            return -1;
        }
        if (!initialized) {
            Log.e(TAG, "Device not init, could not set RedLight status.");
            error = -2;
            return error;
        }

        byte currentByte[] = new byte[1];
        byte targetByte[] = new byte[1];
        int result = vendorReq.ReadMem(0xFEA7, currentByte, currentByte.length);
        if (result < 0) {
            Log.e(TAG, "setRedLight ReadMem return "+result);
            error = -4;
            return error;
        }
        if (enable) {
            // 0xd7 clears bits 3 and 5 before 0x28 sets them. A current byte of 0x01 becomes 0x29,
            // and with enable false, 0xFF becomes 0xd7.
            targetByte[0] = (byte)((currentByte[0] & 0xd7) | 0x28);
        } else {
            targetByte[0] = ((byte)((currentByte[0] & 0xd7) | 0x0));
        }
        result = vendorReq.WriteMem(0xFEA7, targetByte, targetByte.length);
        if (result < 0) {
            Log.e(TAG, "setRedLight WriteMem return "+result);
            // error is still 0 after a successful read, so this yields exactly -8.
            error |= -8;
        }
        return error;
    }

    @Override
    public final String toString() {
        // Returns the device list captured by the last getDevice() call, or null if it never ran.
        return this.deviceInfo;
    }
}
