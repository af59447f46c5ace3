package com.spark.lightctrol.update;

/**
 * This class provides firmware upgrade functionality for the driver.
 * 
 * @see FirmwareUpdater
 */
public final class ImageDownloader
{
	/**
	 * Every method but parseVersion uses device.transport, and the constructor does not check dev
	 * for null.
	 */
	private FirmwareUpdater		device	= null;
    
    /** Default constructor which takes associated device.
    * @param dev - associated device
    */
    public ImageDownloader(FirmwareUpdater dev)
    {
        this.device = dev;
    }

    /**
    * Returns version information from given image file.
    * @param bits - image file bits
    * @return 4-DWORD array with version information, or null if the image is missing or shorter than 96 bytes.
    */
    public static int [] parseVersion(byte [] bits)
    {
	    // The four version words sit at 0x40..0x4F, so any image of at least 96 bytes covers them.
	    if(bits == null || bits.length < 96) return null; 
	    // If the 0x43 test fails, all four returned words stay 0.
	    int [] result = new int[4];
	    // Word 0 spans 0x40 to 0x43 little-endian, so 0x43 is its top byte. 0xff there means no
	    // version is read.
	    if (bits[0x43] != (byte) 0xff)
	    {
		    for(int i=0; i<4; i++)
		    {
			    // Word i is read little-endian from 0x40 + 4*i, so i = 3 reads offset 0x4C.
			    result [i] = FirmwareUpdater.readIntLE(bits, 0x40 + (i << 2));
		    }
	    }
	    return result;
    }

    /**
    * Restarts the device, waits for it to report back and compares the firmware version
    * it reports with the version stored in the image.
    * @param image image file byte array
    * @return 0 on success, negative error code otherwise
    */
    private int verifyFirmware(byte [] image) 
    {
	    int	Error;
	    int[] ulFlashVer 	= new int[4];
	    // -1 cannot be a read value here. A first word of -1 needs byte 0x43 to be 0xff, and that
	    // skips the read.
	    int[] RecoveredExpected	= {-1, -1, -1, -1};

	    // The image must hold at least 0x50 bytes, or an ArrayIndexOutOfBoundsException is thrown
	    // before the restart.
	    if(image[0x43] != (byte) 0xff)
	    {
		    for(int i=0; i<4; i++)
		    {
			    // The expected version is read from the same offsets as parseVersion. If the 0x43
			    // test fails it stays -1, so the version is only read below, not compared.
			    RecoveredExpected[i] = FirmwareUpdater.readIntLE(image, 0x40 + (i << 2));
		    }
	    }

		// The bus is switched off and then on again, with 2 ms pauses, to restart the device
		// before its version is read back.
		device.transport.setBusEnabled(false);
        FirmwareUpdater.sleepMs(2);
        
        device.transport.setBusEnabled(true);
        FirmwareUpdater.sleepMs(2);
        
        int [] StatusData 	= new int[1];
        // Zero means the device is not back yet, so a poll that leaves the word unchanged keeps
        // waiting.
        StatusData[0]		= 0;
            
        // After a 1 s settle time, the loop below polls up to 1000 times, 10 ms apart, so the
        // device has roughly 11 s in total to report back.
        FirmwareUpdater.sleepMs(1000);
        
        for (int i=0; i < 1000; i++)
        {
        	FirmwareUpdater.sleepMs(10);
        	device.transport.readWords(0, StatusData, 4);
        	// The device counts as back once any of the upper 16 bits of the status word is set.
        	if((0xffff0000 & StatusData[0]) != 0)
        	{
        		break;
        	}
        }
        
        // the device did not report back within 1000 polls
            if((StatusData[0] & 0xffff0000) == 0)
            {
        	    if(device.logger!= null)
        			device.logger.LogPrintf("Failed to reboot! " + String.format("0x%08X", StatusData[0]));
                return -303;
            }

	    // An expected first word of -1 means no version to compare against. In that case the
	    // version is only read and logged, and the method returns the read result.
	    if (-1 != RecoveredExpected[0])
	    {
		    //
		    // Reading the loaded firmware version
		    //
		    if(device.logger!= null)
		    	device.logger.LogPrintf( "Verify firmware version....");

		    Error = readVersion(ulFlashVer);
		    // The device version must match the image version in all four words for the check to
		    // pass.
		    if ((Error == 0) && FirmwareUpdater.wordsEqual(ulFlashVer, RecoveredExpected, 4))
		    {
			    if(device.logger!= null)
			    	device.logger.LogPrintf("Good\n");   
		    }
		    else if (Error == 0)
		    {
			    if(device.logger!= null)
			    	device.logger.LogPrintf(String.format("Warning: Dev FW ver [%d.%d.%d.%d] != SFS FW ver [%d.%d.%d.%d]",
							    ulFlashVer[0],ulFlashVer[1],ulFlashVer[2],ulFlashVer[3],
							    RecoveredExpected[0],RecoveredExpected[1],RecoveredExpected[2],RecoveredExpected[3]));
			    // A readable but different version fails with -302. A failed read falls through
			    // and returns the read error instead.
			    return -302;
		    }
		    else 
		    {
			    if(device.logger!= null)
	    			device.logger.LogPrintf(String.format("Error: %d", Error));
		    }
	    }
	    else
	    {
		    //
		    // Reading the loaded firmware version
		    //
		    if(device.logger!= null)
		    	device.logger.LogPrintf("Read firmware version ....");
		    Error = readVersion(ulFlashVer);
		    if (Error == 0)
		    {
			    if(device.logger!= null)
			    	device.logger.LogPrintf(String.format("[%d.%d.%d.%d]",
					    ulFlashVer[0], ulFlashVer[1], ulFlashVer[2], ulFlashVer[3]));
		    }
		    else 
		    {
			    if(device.logger!= null)
		    		device.logger.LogPrintf(String.format("Error: %d", Error));
		    }

	    }

	    // On success this is 0. If reading the version failed, it is readVersion's error code.
	    return Error;
    }

    /**
    * Downloads given image to device through I2C interface, then restarts the device
    * and verifies its firmware version.

    * @param image image file byte array
    * @param iLen image file size
    * @return the first error of the download steps, else the result of the firmware
    * verification, 0 on success
    */
    public final int downloadImage(byte[] image, int iLen)
    {
        //
        // Variables
        //
        int[] ulDeviceID	= new int[1];
        int[] ulDeviceStatus= new int[1];
        int uiPartition = 0;
        
        int uiOperationResult;

        if(device.logger!= null)
        	device.logger.LogPrintf("i2c_download_image start");

        // Read SPI device ID
        BasicPacket idCommand = new BasicPacket();
        SimpleWordPacket idResponse = new SimpleWordPacket();
        if (ulDeviceID == null)
        {
            uiOperationResult = -124;
        }
        else
        {
            idCommand.command = 0;
            idCommand.errorFlag = 0;
            idCommand.done = 0;
            uiOperationResult = device.transport.sendCommandBlock(idCommand,
                    idCommand.getLength(),
                    idResponse,
                    idResponse.getLength(),
                    null,
                    0,
                    null,
                    0);
            if (uiOperationResult == 0)
                ulDeviceID[0] = idResponse.word;
        }

        // Each step runs only when the one before left uiOperationResult at 0. A failure skips the
        // rest but still reaches verifyFirmware.
        if (uiOperationResult == 0)
        {
        	if(device.logger!= null)
        		device.logger.LogPrintf(String.format("SPI memory has ID   : %08xh  ", ulDeviceID[0]));

            // Read SPI status
            EmptyPacket statusCommand = new EmptyPacket();
            ValuePacket statusResponse = new ValuePacket();
            if (ulDeviceStatus == null)
            {
                uiOperationResult = -124;
            }
            else
            {
                statusCommand.command = 1;
                statusCommand.errorFlag = 0;
                statusCommand.done = 0;
                uiOperationResult = device.transport.sendCommandBlock(statusCommand,
                        statusCommand.getLength(),
                        statusResponse,
                        statusResponse.getLength(),
                        null,
                        0,
                        null,
                        0);
                if (uiOperationResult == 0)
                    ulDeviceStatus[0] = statusResponse.payload;
            }

          if (uiOperationResult == 0)
          {
        	  if(device.logger!= null)
        		  device.logger.LogPrintf(String.format("SPI memory status   : %08xh", ulDeviceStatus[0]));
        	  // iLen is only logged. What is sent is bounded by the header's sector count.
        	  if(device.logger!= null)
        		  device.logger.LogPrintf(String.format("Image file size     : %xh bytes", iLen));

            //
              // Check if it is DFU encapsulated image
            //
              int uiImageBaseSector;

              // The header is always parsed from sector 0.
              uiImageBaseSector = 0;
              ImageInfo ParseImage = new ImageInfo();
                  // Parse header
                  ParseImage.parse(image,ImageFormat.sectorOffset(uiImageBaseSector));
              
              int Error;
              
    			int ulPartitionBase;
    			ChunkDescriptor chunk = new ChunkDescriptor();
                DataChunk pChunkHeader = new DataChunk();
    			
    			
    		    if(this.device.phase != 0)
    		    {
    				ImageInfo MainParseImage = new ImageInfo();
    					// Parse header
    					MainParseImage.parse(image,ImageFormat.sectorOffset(uiImageBaseSector));
    	
    					// The entry point minus one is used as the sector index of the partition
    					// header.
    					ulPartitionBase = MainParseImage.entryPoint-1;

                        this.device.flags = ParseImage.entryPoint - MainParseImage.entryPoint;
    		    }
    		    else
    		    {
    				// The entry point is treated as 1-based. For example, entry point 3 places the
    				// header in sector 2, at offset 0x2000.
    				ulPartitionBase = ParseImage.entryPoint - 1;
    				this.device.flags = 0;

    		    }
    		    

                // check padded header 
    				uiPartition = ImageFormat.sectorOffset(ulPartitionBase);
    	      
                    // The header starts with a 4-byte little-endian magic, followed by a 2-byte
                    // sector count at +4.
                    chunk.magic = FirmwareUpdater.readIntLE(image, uiPartition);
                    // uiPartition holds the header's byte offset here. The automode reply later
                    // replaces it with a partition number.
                    chunk.sectorCount = FirmwareUpdater.readShortLE(image, uiPartition + 4);

                    // verify padded header 
                    boolean bFound = false;
                    int i, ulEndSector;
                    int ulSectorOffset;
                    
    				ulSectorOffset = 0;

    				// Validate the header
    				ulEndSector = ulPartitionBase + chunk.sectorCount;
    				// A header with another magic is only logged. uiOperationResult stays 0, so
    				// verifyFirmware decides the result.
    				if (chunk.magic == ImageFormat.MAGIC_M)
    				{
    					// For example, with base 2 and count 3, sectors 2 to 5 are searched, count
    					// + 1 sectors in all.
    					bFound = false;

    					// The padded magic is searched from the header sector up to header +
    					// count, inclusive.
    					for (i=ulPartitionBase; i <= ulEndSector; i++)
    					{
    						// Compute pointer
    						ulSectorOffset = ImageFormat.sectorOffset(i);

    						// Unpack chunk header
    						pChunkHeader.data   = image;
    						pChunkHeader.offset = ulSectorOffset;

                            pChunkHeader.magic = FirmwareUpdater.readIntLE(image, ulSectorOffset);
                            // Check magic
                            
    						if (pChunkHeader.magic == ImageFormat.MAGIC_K)
    						{
    							bFound = true;
    							// ulEndSector becomes one past the sector holding the padded magic, so the
    							// transfer includes that sector.
    							ulEndSector = i + 1;
    							break;
    						}
    					}

    					// A missing padded magic is also only logged, with the same effect on the
    					// result.
    					if (!bFound)
    					{
	                        if(device.logger!= null)
	            				device.logger.LogPrintf("Padded magic id not found!");                            		
    					}
    					else
    					{
                            DoubleWordPacket automodeRequest;
                            WordResponse automodeResponse;

                            // This is the sector count including the padded-magic sector. For
                            // example, with base 2 and the magic in sector 5, ulEndSector is 6, giving 4
                            // sectors and iLen = 4 << 12 = 16384.
                            int ulImageSectors = ulEndSector - ulPartitionBase;
                            int ulPageWords = FirmwareUpdater.countWords(1024, image, 0);
                            // countWords gives a word count, and shifting by 2 turns it into a
                            // byte length.
                            int iPackEndPos = ulPageWords << 2;

                            automodeRequest = new DoubleWordPacket();
                            automodeResponse = new WordResponse();

                            // automatic mode transfer command
                            automodeRequest.command = 12;
                            automodeRequest.errorFlag = 0;
                            automodeRequest.done = 0;

                            // first page of the image followed by the first page of the next sector
                            byte[] arrayData = new byte[iPackEndPos*2];
                            // The image must hold sectorOffset(1) + iPackEndPos bytes for the
                            // second copy.
                            for (int ioffset = 0; ioffset < iPackEndPos; ioffset++)
                            {
                            	arrayData[ioffset] = image[ioffset];
                            	arrayData[iPackEndPos + ioffset] = image[ImageFormat.sectorOffset(uiImageBaseSector + 1) + ioffset];
                            }
                            
                            // For example, 40,000 bytes per page gives 80,000, and the mask below
                            // turns that into 14,464 (80,000 − 65,536). All 80,000 bytes are still
                            // passed as the payload.
                            automodeRequest.bufferSize = iPackEndPos*2;
                            // Only the low 16 bits of the buffer size are kept.
                            automodeRequest.bufferSize &= 0xffff;

                            automodeRequest.imageLength = (ulImageSectors<<12);

                            if(device.logger!= null)
                    			device.logger.LogPrintf("i2c_start_automode :" + ulPageWords + "," + ImageFormat.sectorOffset(uiImageBaseSector + 1));
                            
                        	Error = device.transport.sendCommandBlock(automodeRequest,
											automodeRequest.getLength(),
											automodeResponse,
											automodeResponse.getLength(), 
											arrayData, 
											iPackEndPos*2, 
											null, 
											0);
                            // Only the low byte of the reply is used as the partition number. The
                            // inactive partition is logged as 1 minus this value.
                            uiPartition = automodeResponse.word & 0x000000FF;

                            if(device.logger!= null)
                    			device.logger.LogPrintf(String.format("0 Updating partition [%d]:%X", uiPartition,ulEndSector-ulPartitionBase));
                            
                    		if (Error == 0)
                    		{
    		                    //
    		                    // Transfer image blocks
    		                    //
                    			Error = device.transferBlocks(ulPartitionBase, ulEndSector, image, 2);
                    		}
                    		// status 127 is not treated as a failure
                    		if(127 == Error)
                    			Error = 0;
                    		// A positive code other than 127 passes the check below and logs the
                    		// partition lines. It is still returned, because it is non-zero.
                    		uiOperationResult = Error;
                    		
                    		if (Error >= 0)
                    		{
                      			if(device.logger!= null)
                        			device.logger.LogPrintf(String.format("Verify CRC for partition %d...", uiPartition));	

	                			if(device.logger!= null)
	                    			device.logger.LogPrintf("Good");

                    			if(device.logger!= null)
                        			device.logger.LogPrintf(String.format("Mark partition %d as active...", uiPartition));	

            	      			if(device.logger!= null)
                        			device.logger.LogPrintf(String.format("Mark partition %d as inactive...", 1 - uiPartition));	

                    		}

    					}
    				}
    				else
    				{

                      if(device.logger!= null)
            				device.logger.LogPrintf("Invalid encapsulation header");
    		        }
    		
    		}
        }

        if(device.logger!= null)
			device.logger.LogPrintf("i2c_download_image end");

        // The device is restarted and checked even when an earlier step failed or was skipped;
        // the first error of the steps above comes before the check's result.
        int verifyResult = verifyFirmware(image);
        return uiOperationResult != 0 ? uiOperationResult : verifyResult;
    }

    /**
    * Retrieves full firmware version information for device. 
    * @param ulFlashVer caller allocated array for firmware version information
    * @return 0 on success, negative error code otherwise
    */
    public final int readVersion(int [] ulFlashVer)
    {
    	int[]			ulDeviceCounter = new int[1];
    	int 		Error	= 0;	
    	boolean 	bCountValid = false;
    	int			ulCount = 0;

    	int			i	= 0;

    	// A null output array gives -106, and nothing is sent to the device.
    	if(ulFlashVer == null)	Error = -106;

    	if (0 == Error)
    	{
    		// request the version, then poll for the word count it reports
    		ulDeviceCounter[0] = 0xB32D2300;
    		// ulDeviceCounter is scratch for both request words, each poll and each reply word.
    		// Offset 4 is written before offset 0.
    		device.transport.writeWords(4, ulDeviceCounter, 4);
    		ulDeviceCounter[0] = 0x0103000D;
    		device.transport.writeWords(0, ulDeviceCounter, 4);

    		for (i = 0; i < 100; i++)
    		{
    			FirmwareUpdater.sleepMs(1);
    			device.transport.readWords(0, ulDeviceCounter, 4);

        		int st = ulDeviceCounter[0];
        		ulCount = st & 0x0000ffff;
        		
                // The reply is ready only when bit 31 is set and the low 16 bits report exactly 4
                // words. The loop gives up after 100 polls of about 1 ms each, and the method then
                // returns -301.
                if ((ulCount == 4) && (st >> 31) != 0)
                {
                    bCountValid = true;
                    break;
                }

    		}

    		if(!bCountValid)
                Error = -301;
    	}

    	if (bCountValid)
    	{
    		// bCountValid is set only when ulCount is 4, so exactly four words are read.
    		for(i = 0; i < ulCount; i++)
    		{
    			// The version words are read from status offsets 8, 12, 16 and 20. ulFlashVer must
    			// therefore hold at least 4 entries.
    			device.transport.readWords(8+(i<<2), ulDeviceCounter, 4);
    			ulFlashVer[i] = ulDeviceCounter[0];
    		}
    	}

    	// The result is 0 once the four words were read, -106 for a null array and -301 when no
    	// reply came.
    	return Error;
    }

}
