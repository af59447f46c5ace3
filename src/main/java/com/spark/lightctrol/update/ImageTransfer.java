package com.spark.lightctrol.update;

/**
* This class provides firmware upgrade functionality for the driver.
* 
* @see FirmwareUpdater
*/
public final class ImageTransfer
{
	private FirmwareUpdater		device	= null;
	
    public ImageTransfer(FirmwareUpdater dev)
    {
        this.device = dev;
    }

    /**
    * Transfers the image to the device in blocks of up to 4096 bytes, driven by the state word
    * the device reports. A block is resent on request; after three resends the transfer is aborted.
    *
    * @param src image file byte array
    * @param ulLength number of bytes to transfer
    * @return 0 on success, negative error code otherwise
    */
 	public final int transferBlocks(
   			byte[] src,
            int ulLength)
     {
   		int ulBlockResend = 0;
   		boolean bDone 	= false;
   		CommandPacket blockCommand = new CommandPacket();
   		int[] state 		= new int[1];
   		byte[] prefetchMemory = new byte[4096];
   		int uiOperationResult = 0;
   		int blockStart = 0;
   		int blockEnd = 0;
   		int ulBlockIndex = 0;
   		int ulRemainder = ulLength;
   		int ulBlockCheckSum;

   		do
   		{
   			// device state word
   			device.transport.readWords(0, state, 4); 
   			
   			// The device drives the transfer. 68 and 82 mean keep polling, 83 or 128 asks for the
   			// next block, 84 asks for a resend, 79 means finished, 70 is fatal (-117), and any
   			// other value aborts with -105.
   			switch(state[0])
   			{
   			   case 68:
   			   case 82:
   				    break;

   			   case 70:
   		   			if(device.logger!= null)
   	        			device.logger.LogPrintf("FATAL error happened. aborting. ");
   		   			uiOperationResult = -117;
   		   			break;

   			   case 79:
   		   			if(device.logger!= null)
   	        			device.logger.LogPrintf("Image transfer completed successfully. ");
   		   			bDone = true;
   		   			break;

   			   case 83:
   			   case 128:
   				    // Advance past the block sent last time
   				    if (blockEnd != 0)
   				    {
   				    	// blockEnd is the end offset of the block sent last. Once the device asks
   				    	// for more, that end becomes the start of the next block.
   				    	ulRemainder = ulLength - blockEnd;
   				    	ulBlockIndex++;
   				    	blockStart = blockEnd;
   				    }

   		   			if(device.logger!= null)
   	        			device.logger.LogPrintf("ts 1："+blockEnd+" /"+src.length+" /"+prefetchMemory.length);
   		   			
   					// With nothing left to send, 'D' is written to the status and polling
   					// continues until the device reports 79.
   					if (ulRemainder== 0)
   					{
   			   			if(device.logger!= null)
   		        			device.logger.LogPrintf("Image transfer completed successfully. ");

   		            state[0] = 'D';  // done
   		            device.transport.writeWords(0, state, 4);
   		            ulBlockResend = 0;
   		            break;
   					}
   			
    			   	if(device.logger!= null)
	        			device.logger.LogPrintf(" ulRemainder:"+ulRemainder+" pBlock:"+blockStart+" ulBlockIndex:"+ulBlockIndex);

    				if(device.logger!= null)
	        			device.logger.LogPrintf(String.format("state:  %X -> idx :%d", state[0], ulBlockIndex));

    				// Determine block size
    				if (ulRemainder > 4096)
    					blockEnd = 4096;
    				else
    					blockEnd = ulRemainder;
    				

    				ulBlockCheckSum = 0;
    		
    				// Figure out new block position
    				blockEnd = blockStart + blockEnd;
    				

    				for (int j = 0; j < blockEnd - blockStart; j++)
                         prefetchMemory[j] = src[blockStart + j];

                    // Update checksum
            		for(int tcs=0; tcs < (blockEnd-blockStart)/4; tcs++)
            		{
            			ulBlockCheckSum += FirmwareUpdater.readIntLE(prefetchMemory, tcs<<2);
            		}

                    // Setup header
                    blockCommand.commandId = 82;
                    blockCommand.blockIndex = ulBlockIndex;
                    blockCommand.checksum = 0;
                    blockCommand.wordCount = (blockEnd - blockStart)/4;

                    // Store 1's complement checksum
                    blockCommand.checksum = ~(ulBlockCheckSum + blockCommand.commandId + blockCommand.blockIndex + blockCommand.wordCount);
                    
	    			if(device.logger!= null)
	        			device.logger.LogPrintf("-ts 2:" + blockCommand.wordCount);
	        		device.transport.burstWrite(blockCommand.toBytes(), blockCommand.getLength(), prefetchMemory, blockEnd-blockStart);
	    			if(device.logger!= null)
	        			device.logger.LogPrintf("-ts 3");
	    			// The resend count restarts with every new block.
	    			ulBlockResend = 0;
	    			
		 			break;
					
			   case 84:
					// Three resends of the same block are allowed. A fourth request writes 'A' to
					// the status and fails with -116.
					if(ulBlockResend >= 3)
					{
	            		/*
	            		**If we need to retry for the 3rd time, abort the image giving up
	            		*/
			            state[0] = 'A';
	            		device.transport.writeWords(0, state, 4);
	            		if(device.logger!= null)
				        	device.logger.LogPrintf("aborting. exceeded max number of retries ");
	            		uiOperationResult = -116;
	            		break;
					}
		            		
		            //resend same block
					device.transport.burstWrite(blockCommand.toBytes(), blockCommand.getLength(), prefetchMemory, blockEnd-blockStart);
					ulBlockResend++;
					
					break;

			   default:
	       				uiOperationResult = -105;
	    				break;
    		}
		} while (uiOperationResult == 0 && !bDone);

		return uiOperationResult;
     }
}
