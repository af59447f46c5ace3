/*
 * Opens the first attached USB device that matches a vendor and product ID and sends vendor-type
 * control transfers to it. These cover I2C reads and writes with a one-byte address, and memory
 * reads and writes of at most 0x1000 bytes. init() must return 0 before any transfer method is
 * called, because they all use the connection it opens; close() releases that connection.
 */
package com.realsil.alc4020;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class VendorReq {
    private UsbManager mUsbManager;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;

    private final static int VENDORID = 0x0BDA;
    private final static int PRODUCTID = 0x4040;
    /**
     * These default to the class constants; the three-argument constructor replaces them before
     * init() searches for the device.
     */
    private int VendorID = VENDORID;
    private int ProductID = PRODUCTID;



    public VendorReq(Context context) {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public VendorReq(Context context,int vid,int pid) {
        VendorID = vid;
        ProductID = pid;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }


    /**
     * Returns 0 once a matching device is open, and -1 when no devices are attached, none match,
     * or openDevice fails. A repeat call first closes the connection left by the earlier call.
     */
    public int init() {
        if (mConnection != null) {
            mConnection.close();
            mDevice = null;
            mConnection = null;
        }
        mDevice = null;

        HashMap < String, UsbDevice > deviceList = mUsbManager.getDeviceList();
        if (!deviceList.isEmpty()) {
            for (UsbDevice device : deviceList.values()) {
        		if (device.getVendorId() == VendorID && device.getProductId() == ProductID) {
                    mDevice = device;
                    break;
                }
            }

            if (mDevice == null) {
                return -1;
            }

            mConnection = mUsbManager.openDevice(mDevice);
            if (mConnection == null) {
                return -1;
            }
        } else {
            return -1;
        }

        return 0;
    }

    public void close() {

        if (mConnection != null) {
            mConnection.close();
        }
    }

    public int I2CNormalRead(int address, byte[] readbuffer, int length) {

        // 0xc0 is a device-to-host vendor request, and only the low byte of address is sent, as
        // wValue. The result is the byte count, or a negative error, with a 1000 ms timeout.
        return mConnection.controlTransfer(0xc0, 0x3D, address&0xff, 0, readbuffer, length, 1000);

    }

    public int I2CNormalWrite(int address, byte[] writebuffer, int length) {

        return mConnection.controlTransfer(0x40, 0x3E, address&0xff, 0, writebuffer, length, 1000);

    }


    public int ReadMem(int pAddr,byte[] readbuffer,int Len)
    {
    	if(Len>0x1000)
    	{
    		return -1;
    	}
    	// The local named request is passed as wValue and value as wIndex. Bit 12 of Len and bits
    	// 16-19 of the address go into the high byte of wValue. Example: pAddr 0x2FEA0 with Len
    	// 0x1000 gives wValue 0x1200 and wIndex 0xFEA0, while Len 16 gives wValue 0x0200.
    	int request = ((Len>>8) & 0xf0) | ((pAddr >>16) & 0x0f);
    	request = request << 8 ;
    	int value = 0x0000FFFF & pAddr;

        return mConnection.controlTransfer(0xc0,0x25,request,value,readbuffer,Len,1000);

        
    }

    public int WriteMem(int pAddr,byte[] writebuffer,int Len)
    {
    	if(Len>0x1000)
    	{
    		return -1;
    	}
    	int request = ((Len>>8) & 0xf0) | ((pAddr >>16) & 0x0f);
    	request = request << 8 ;
    	int value = 0x0000FFFF & pAddr;
        return mConnection.controlTransfer(0x40,0x24,request,value,writebuffer,Len,1000);

    }
}
