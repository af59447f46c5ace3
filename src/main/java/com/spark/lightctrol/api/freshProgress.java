/*
 * Callback that runUpdate shows with true and BootloaderTask hides with false.
 */
package com.spark.lightctrol.api;

public interface freshProgress
{

	public void show(boolean flag);

}
