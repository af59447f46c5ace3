/*
 * Finds the USB device with vendor 0x17ef and product 0xa014 and opens it through VendorCmd. It
 * connects a FirmwareUpdater, an ImageTransfer and an ImageDownloader to an I2cBridge, which sends
 * bus traffic back through that VendorCmd. Either constructor runs setupComponents and then opens
 * the device, but only when Android already grants permission; initialized records whether
 * VendorCmd.init returned 0. The output settings and the update's state check go through the
 * bridge. Package-private fields are shared directly with BootloaderTask and I2cBridge.
 */
package com.spark.lightctrol.api;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.realsil.alc4040.VendorCmd;
import com.spark.lightctrol.update.FirmwareUpdater;
import com.spark.lightctrol.update.I2cBus;
import com.spark.lightctrol.update.ImageDownloader;
import com.spark.lightctrol.update.ImageTransfer;
import com.spark.lightctrol.update.printfLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class UpdateAPI {
	private I2cBus transport;
	private UsbManager usbManager;
	private UsbDevice usbDevice;
	VendorCmd vendorCmd;
	private String deviceInfo;
	boolean initialized;
	boolean updating = false;
	boolean updateResult = false;
	freshProgress progressListener;

	FirmwareUpdater updateState = null;
	private ImageTransfer bootloaderLoader = null;
	private ImageDownloader imageDownloader = null;

	/**
	 * Reads the whole file into a new array in buf[0], sized by available(), and returns the count
	 * read. An empty file gives 0, and a file that cannot be opened gives 0 with buf[0] left null.
	 * setupComponents must have run first, because this method uses updateState.
	 */
	private int readFile(String file, byte[][] buf) {
		int result = 0;
		try {
			File fsFile = new File(file);
			FileInputStream fsInput = new FileInputStream(fsFile);
			if (updateState.logger != null) {
				updateState.logger.LogPrintf(fsInput + "");
			}

			result = fsInput.available();
			buf[0] = new byte[result];
			result = fsInput.read(buf[0]);

			fsInput.close();
		} catch ( Exception e) {
			e.printStackTrace();
        }
		return result;
    }

	/**
	 * Walks every attached device, logging each one and appending its description to deviceInfo
	 * for toString. The loop does not stop on a match, so with several matching devices the last
	 * one is returned; with none, null is returned.
	 */
	private UsbDevice findDevice() {
		UsbDevice ctrlDevice = null;
		deviceInfo = "";

		if (usbManager != null) {
			HashMap <String, UsbDevice> deviceList = usbManager.getDeviceList();

			if (!deviceList.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				for (UsbDevice device : deviceList.values()) {
					sb.append(device.toString());
					sb.append("\n");

					Log.d("CtrlCmdAPI", "DeviceInfo: " + device.getVendorId() + " , " +
						device.getProductId());

					if (device.getVendorId() == 0x17ef && device.getProductId() == 0xa014) {

						Log.d("CtrlCmdAPI", "enumerate Device success");
						ctrlDevice = device;
					}

					deviceInfo = sb.toString();
				}
			}
		}

		return ctrlDevice;
    }

	private void initWithIntent(Context context, PendingIntent intent, printfLog log) {

		// This must come first, because the logger is stored on the updater it creates.
		setupComponents();

		updateState.logger = log;
		updateState.transport.setLogger(log);

		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		usbDevice = findDevice();

		// Without a permission already granted, nothing is opened and initialized stays false.
		if (usbDevice != null && usbManager != null) {
			if (usbManager.hasPermission(usbDevice)) {
				vendorCmd = new VendorCmd(context, 0x17ef, 0xa014);
				int errcode = vendorCmd.init();

				if (errcode == -4) {
					if (usbDevice != null) {
						usbManager.requestPermission(usbDevice, intent);
                    }
                }

				// Any nonzero code from VendorCmd.init leaves the device unused; the bridge calls
				// and the setting methods then return early.
				initialized = (errcode == 0);
				if (!initialized) {
					Log.e("CtrlCmdAPI", "USB Audio devcie init failed,errcode =" + errcode);
					if (updateState.logger != null) {
						updateState.logger.LogPrintf("USB Audio devcie init failed,errcode =" +
							errcode);
                    }
				} else {
					Log.d("CtrlCmdAPI", "USB Audio devcie init success");
					if (updateState.logger != null) {
						updateState.logger.LogPrintf("USB Audio devcie init success");
                    }
                }
            }
        }
    }

	private void initWithLog(Context context, printfLog log) {

		// Same steps as initWithIntent, but no permission is requested; a missing grant shows only
		// as initialized staying false.
		setupComponents();

		updateState.logger = log;
		updateState.transport.setLogger(log);

		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		usbDevice = findDevice();

		if (usbDevice != null && usbDevice != null) {
			if (usbManager.hasPermission(usbDevice)) {
				vendorCmd = new VendorCmd(context, 0x17ef, 0xa014);
				int errcode = vendorCmd.init();

				if (errcode == -4) {
					if (usbDevice != null && updateState.logger != null) {
						updateState.logger.LogPrintf("no USB device access rights");
                    }
                }

				initialized = (errcode == 0);
				if (!initialized) {
					Log.e("CtrlCmdAPI", "USB Audio devcie init failed,errcode =" + errcode);
					if (updateState.logger != null) {
						updateState.logger.LogPrintf("USB Audio devcie init failed,errcode =" +
							errcode);
                    }
				} else {
					Log.d("CtrlCmdAPI", "USB Audio devcie init success");
					if (updateState.logger != null) {
						updateState.logger.LogPrintf("USB Audio devcie init success");
                    }
                }
            }
        }
    }

	/**
	 * Writes 0x20 to address 0xfea0 first, then writes 0x20 or 0x00 to 0xfea6 depending on
	 * enabled, one byte each time. Before init it only logs.
	 */
	final void setRedLight(boolean enabled) {
		if (!initialized) {
			Log.e("CtrlCmdAPI", "Device not init, could not set RedLight status.");
		} else {
			byte[] temp = {
				0x20 };
			vendorCmd.WriteMem(0xfea0, temp, temp.length);
			if (enabled) {
				temp[0] = 0x20;
			} else {
				temp[0] = 0x00;
            }

			vendorCmd.WriteMem(0xfea6, temp, temp.length);
        }
    }

	/**
	 * Runs on the BootloaderTask thread; returns false when a file cannot be read, and true when
	 * the device state is not 0x43, so true does not mean an image was written.
	 */
	boolean runUpdate(String boot, String sfs) {
		final byte[][] bootBuf = new byte[1][];
		final byte[][] sfsBuf = new byte[1][];

		if (progressListener != null) {
			progressListener.show(true);
        }

		// Both files are read first, so an unreadable file ends the run before the device is
		// touched. BootloaderTask hides the progress shown above on every return path.
		final int bootLength = readFile(boot, bootBuf);
		final int sfsLength = readFile(sfs, sfsBuf);
		if (bootLength <= 0 || sfsLength <= 0) {
			return false;
		}

		if (updateState.logger != null) {
			updateState.logger.LogPrintf("Open bootloader File Size->" + (bootLength / 1024) +
				"K");
        }

		final int[] state = {0 };

		// toggle the red light line off and on before reading the device state
		setRedLight(false);
		FirmwareUpdater.sleepMs(2);
		setRedLight(true);
		FirmwareUpdater.sleepMs(2);

		// size 4 reads a single word into state[0]; when the bridge refuses the call, state[0]
		// stays 0.
		transport.readWords(0x00, state, 4);
		if (updateState.logger != null) {
			updateState.logger.LogPrintf("state->" + String.format("%08X", state[0]));
        }

		if (state[0] == 0x00000043) {
			state[0] = 0x0;
			// writeWords sends the cleared word 0 to register 0.
			transport.writeWords(0x00, state, 4);

			//downloading bootloader
			if (bootloaderLoader.transferBlocks(bootBuf[0], bootLength) == 0) {
				// After the bootloader is sent, the device must come back before the image is
				// downloaded; a nonzero wait result ends the run with false.
				if (updateState.waitForDevice() != 0) {
					if (updateState.logger != null) {
						updateState.logger.LogPrintf("Stop ...loader");
					}

					return false;
				}

				if (updateState.logger != null) {
					updateState.logger.LogPrintf("Downloading image");
				}

				if (updateState.logger != null) {
					updateState.logger.LogPrintf("Open image File Size->" + (sfsLength / 1024) + "K");
				}

				if (imageDownloader.downloadImage(sfsBuf[0], sfsLength) != 0) {
					if (updateState.logger != null) {
						updateState.logger.LogPrintf("Downloading image Error!!!");
					}

					return false;
				} else {
					if (updateState.logger != null) {
						updateState.logger.LogPrintf("Downloading image Finish!!!");
					}
				}
			} else {
				return false;
			}
		}

		return true;
    }

	/**
	 * Builds new objects on each call, so each constructor gets its own updater. The updater's
	 * transport is pointed at the bridge, whose calls lead back to vendorCmd.
	 */
	private void setupComponents() {
		updateState = new FirmwareUpdater();
		imageDownloader = new ImageDownloader(updateState);
		bootloaderLoader = new ImageTransfer(updateState);
		transport = new I2cBridge(this);
		updateState.transport.bus = transport;
    }

	/**
	 * Each setting writes four words through writeWords, ending with register 0x00, which likely
	 * applies the three before it.
	 */
	public void SettingMicOutput() {
		// All three Setting methods do nothing unless permission is held and init succeeded. They
		// differ only in the words written to 0x08 and 0x0C.
		if (usbDevice != null && usbManager != null && usbManager.hasPermission(usbDevice)) {
			if (initialized) {
				final int[] temp = new int[1];

				int data = 0x2C6308D3;
				int addr = 0x4;
				temp[0] = data;
				// A size of 4 bytes sends the single word held in temp.
				transport.writeWords(addr, temp, 4);

				data = 0xC0010000;

				addr = 0x08;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);

				data = 0xC1010000;
				addr = 0x0C;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);

				data = 0x02004000;
				addr = 0x00;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);
            }
        }
    }

	public void SettingProcessedOutput() {
		if (usbDevice != null && usbManager != null && usbManager.hasPermission(usbDevice)) {
			if (initialized) {
				final int[] temp = new int[1];
				int data = 0x2C6308D3;
				int addr = 0x4;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);

				data = 0xC0000000;
				addr = 0x08;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);

				data = 0xC0000000;
				addr = 0x0C;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);

				data = 0x02004000;
				addr = 0x00;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);
            }
        }
    }

	public void SettingRefOutput() {
		if (usbDevice != null && usbManager != null && usbManager.hasPermission(usbDevice)) {
			if (initialized) {
				final int[] temp = new int[1];

				int data = 0x2C6308D3;
				int addr = 0x4;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);

				data = 0xC0010000;
				addr = 0x08;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);

				data = 0xC1020000;
				addr = 0x0C;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);

				data = 0x02004000;
				addr = 0x00;
				temp[0] = data;
				transport.writeWords(addr, temp, 4);
            }
        }
    }

	public boolean UpdateBootloader(String boot, String sfs) {

		if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
			return false;
        }

		// Only one update runs at a time: the flag is set here before the thread starts, and
		// BootloaderTask clears it once runUpdate returns.
		if (updating) {
			return false;
        }

		updating = true;
		new Thread(new BootloaderTask(this, boot, sfs)).start();
		return updateResult;
    }

	public void close()
	{
		if (vendorCmd != null) {
			vendorCmd.close();
        }

		// Clearing the flag makes I2cBridge calls, the settings and setRedLight refuse the device
		// afterwards; usbDevice and usbManager are kept.
		initialized = false;
		Log.d("CtrlCmdAPI", "CtrlCmdAPI closed");
    }

	@Override
	public final String toString() {
		return deviceInfo;
    }

	/**
	 * Returns the four numbers from readVersion joined by dashes, such as 1-2-0-5. It returns
	 * unknown when permission, init or the read fails.
	 */
	public String getHardwareVersion() {
		String version = "";

		if (usbDevice == null || usbManager == null || !usbManager.hasPermission(usbDevice)) {
			return version + "unknown";
        }

		if (!initialized) {
			if (updateState.logger != null) {
				updateState.logger.LogPrintf("Device not init, could not get Hardware Version.");
            }

			return version + "unknown";
		}

		int[] ver = new int [4];

		if (imageDownloader.readVersion(ver) == 0) {
			version += ver[0] + "-" + ver[1] + "-" + ver[2] + "-" + ver[3];
		} else {
			version += "unknown";
        }

		return version;
    }

	/**
	 * Files under 256 bytes, unreadable ones included, give unknown without parsing. Every result
	 * starts with the ", current sfs file version:" prefix.
	 */
	public String getSFSFileVersion(String path) {
		String version = "";
		byte[][] data = new byte [1][];
		int len = readFile(path, data);

		if (len < 256) {
			return version + ", current sfs file version:" + "unknown";
		}

		int[] ver = ImageDownloader.parseVersion(data[0]);
		if (ver != null) {
			version += ", current sfs file version:" + ver[0] + "-" + ver[1] + "-" + ver[2] +
				"-" + ver[3];
		} else {
			version += ", current sfs file version:" + "unknown";
        }

		return version;
    }

	public boolean isInit() {
		return initialized;
    }

	public void setmFreshProgress(freshProgress mFreshProgress) {
		this.progressListener = mFreshProgress;
    }

	/**
	 * Opens the device during construction; call isInit() afterwards to see whether it worked.
	 */
	public UpdateAPI(Context context, PendingIntent intent, printfLog log) {
		initWithIntent(context, intent, log);
    }

	public UpdateAPI(Context context, printfLog log) {
		initWithLog(context, log);
    }
}
