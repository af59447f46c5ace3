/*
 * Runs UpdateAPI.runUpdate on a worker thread and stores its result in updateResult. It then
 * clears the updating flag that blocks a second start and hides the progress listener.
 */
package com.spark.lightctrol.api;

final class BootloaderTask implements Runnable
{
	
	private UpdateAPI api;
	private final String firmwarePath;
	private final String imagePath;

	BootloaderTask(UpdateAPI api, String firmwarePath,
			String imagePath)
	{
		this.api = api;
		this.firmwarePath = firmwarePath;
		this.imagePath = imagePath;
	}

	@Override
	public final void run()
	{
		api.updateResult = api.runUpdate(firmwarePath, imagePath);
		api.updating = false;
		if (api.progressListener != null)
			api.progressListener.show(false);
	}
}
