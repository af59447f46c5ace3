/*
 * Single-method sink for the progress and error messages from I2cTransport and FirmwareUpdater.
 */
package com.spark.lightctrol.update;

public interface printfLog {

	 void LogPrintf(String msg);
}
