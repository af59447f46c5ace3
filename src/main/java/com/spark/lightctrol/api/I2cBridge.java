/*
 * Provides the updater's I2C bus on top of VendorCmd's I2CSuper calls, always using I2C address
 * 130. Each access writes an 8-byte header: byte 0 is 1 for a read and 0 for a write, and bytes
 * 2-3 hold the register address, high byte first. Writes append their payload to that header,
 * while reads fetch the data in a second transfer. Every method returns -1 until UpdateAPI has set
 * initialized.
 */
package com.spark.lightctrol.api;

import com.spark.lightctrol.update.I2cBus;

final class I2cBridge implements I2cBus
{

	private UpdateAPI api;

    I2cBridge(UpdateAPI api)
    {
    	this.api = api;
    }

	@Override
	public final int readBytes(int address, byte[] data, int size)
	{
		if(!api.initialized)
		{
			if(api.updateState.logger   !=  null)
				api.updateState.logger.LogPrintf("Device not init, could not n_i2c_read.");
			return -1;
		}
		else
		{
			byte[] cmd = new byte[8];
			cmd[0] = 0x01;
			cmd[1] = 0x02;
			// Swaps the two low address bytes so that the little-endian store below puts the high
			// byte first: 0x1234 becomes dest 0x3412, so cmd[2] is 0x12 and cmd[3] is 0x34.
			int dest = (address >> 8) & 0xff;
			dest |= (address << 8 )&0xff00;
			
			cmd[2] = (byte)(dest &0xff);//address
			cmd[3] = (byte)((dest>>8)&0xff);

			// 130 is the I2C address passed on; a failed transfer returns its error code, else
			// size is returned.
			int ret = api.vendorCmd.I2CSuperWrite(130, cmd, cmd.length);
			
			if (ret == 0)
				ret = api.vendorCmd.I2CSuperRead(130, data, size);
			return ret < 0 ? ret : size;
		}
	}

	@Override
	public final int writeBytes(int address, byte[] data, int size)
	{
		if(!api.initialized)
		{
			if(api.updateState.logger   !=  null)
				api.updateState.logger.LogPrintf("Device not init, could not n_i2c_write.");
			return -1;
		}
		else
		{
			// The payload starts after the 8-byte header; size is a byte count, and data must hold
			// at least size bytes.
			byte[] cmd = new byte[size + 8];
			
			cmd[0] = 0x00;
			cmd[1] = 0x02;

			int dest = (address >> 8) & 0xff;
			dest |= (address << 8 )&0xff00;
			
			cmd[2] = (byte)(dest &0xff);
			cmd[3] = (byte)((dest>>8)&0xff);
			
			cmd[4] = 0x00;
			cmd[5] = 0x00;
			cmd[6] = 0x00;
			cmd[7] = 0x00;

			for(int i =0;i<size;i++)
			{
				cmd[i+8] = data[i];
			}
			
			int ret = api.vendorCmd.I2CSuperWrite(130, cmd, cmd.length);
			return ret < 0 ? ret : size;
		}
	}

	@Override
	public final int readWords(int addr, int[] pbuffer, int size)
	{
		if(!api.initialized)
		{
			if(api.updateState.logger   !=  null)
				api.updateState.logger.LogPrintf("Device not init, could not n_i2c_read.");
			return -1;
		}
		else
		{
			byte[] cmd = new byte[8];
			cmd[0] = 0x01;
			cmd[1] = 0x02;
			int dest = (addr >> 8) & 0xff;
			dest |= (addr << 8 )&0xff00;
			
			cmd[2] = (byte)(dest &0xff);//address
			cmd[3] = (byte)((dest>>8)&0xff);

			api.vendorCmd.I2CSuperWrite(130, cmd, cmd.length);
			
			byte[] data = new byte[size];
			api.vendorCmd.I2CSuperRead(130, data, size);
			
			// Builds each word from 4 received bytes, little-endian; size 4 gives one word, which
			// is how runUpdate reads the state.
			int count = size/4;
			for(int i = 0;i<count;i++)
			{
				pbuffer[i] = (data[4*i]&0x000000ff) | (data[4*i+1]<<8&0x0000ff00) | (data[4*i+2]<<16&0x00ff0000) | (data[4*i+3]<<24&0xff000000);
			}
			return count;
		}
	}

	@Override
	public final int writeWords(int addr, int[] pbuffer, int size)
	{
		if(!api.initialized)
		{
			if(api.updateState.logger   !=  null)
				api.updateState.logger.LogPrintf("Device not init, could not n_i2c_write.");
			return -1;
		}
		else
		{
			byte[] cmd = new byte[size + 8];
			
			cmd[0] = 0x00;
			cmd[1] = 0x02;
			
			int dest = (addr >> 8) & 0xff;
			dest |= (addr << 8 )&0xff00;
			
			cmd[2] = (byte)(dest &0xff);
			cmd[3] = (byte)((dest>>8)&0xff);
			
			cmd[4] = 0x00;
			cmd[5] = 0x00;
			cmd[6] = 0x00;
			cmd[7] = 0x00;
			
			// size is in bytes and only size/4 words are copied, so size 6 copies one word and
			// leaves the last 2 payload bytes zero.
			int count = size/4;
			
			for(int i = 0;i<count;i++)
			{
				cmd[i*4+8+0] = (byte)pbuffer[i];
				cmd[i*4+8+1] = (byte)(pbuffer[i]>>8);
				cmd[i*4+8+2] = (byte)(pbuffer[i]>>16);
				cmd[i*4+8+3] = (byte)(pbuffer[i]>>>24);
			}

			api.vendorCmd.I2CSuperWrite(130, cmd, cmd.length);
			// Returns size in bytes, while readWords returns a word count.
			return size;
		}
	}

	@Override
	public final void setEnabled(boolean en)
	{
		// Maps the bus enable line onto UpdateAPI.setRedLight.
		api.setRedLight(en);
	}


}
