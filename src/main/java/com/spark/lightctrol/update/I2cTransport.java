/*
 * Moves bytes between a host and a device over an I2cBus in 4-byte-aligned pieces of at most 8
 * bytes. sendCommandBlock is the main path: it stamps the request with a running block counter and
 * a checksum, then burstWrite puts the payload and control packet on the bus. The method then
 * polls the response header at address 0 until its done bit is set, and reads the full response.
 * Codes 119 and 124 mark transport failures; negative codes come from alignment checks, the bus or
 * loader errors. Without a bus, chunked transfers succeed without touching hardware, while
 * readWords and writeWords return -1.
 */
package com.spark.lightctrol.update;

public final class I2cTransport {

    public I2cBus bus = null;
    /**
     * Defaults to a logger that drops messages, so the null checks only matter after
     * setLogger(null).
     */
    printfLog logger = new NoOpLogger(this);

    /**
     * Block index stamped into each request; on the wire only its low 8 bits survive the header
     * packing.
     */
    private int counter = 0;
    
    
    /**
     * Returns -201 for a length and -202 for an address that is not a multiple of 4, the first
     * negative bus result, or 0.
     */
    private int i2cWrite(int outaddr,  int len, byte[] pData)
    {
    	int num;
    	final int packetLen=8;
    	byte[] packet = new byte[packetLen];
    	int offset = 0;
    	int cnt;
    	
    	if ((len&0x03)!=0)
    	{
    		if (logger != null) {
                logger.LogPrintf("CXERR_I2CWRITE_DATA_MISALIGNMENT");
			}
    		num = -201;
    		
    	}
    	else if ((outaddr&0x03)!=0)
    	{
    		if (logger != null) {
                logger.LogPrintf("CXERR_I2CWRITE_ADDR_MISALIGNEMNT");
			}
    		num  = -202; 
    	
    		
    	}
    	else
    	{
    		// A 20-byte write goes out as 8, 8 and 4 bytes at outaddr, outaddr+8 and outaddr+16.
    		while (len!=0)
    		{
    			if (len > (packetLen))
    			{
    				cnt=packetLen;
    			}
    			else
    			{
    				cnt=len;
    			}
    			
    			for (int i = 0; i < cnt; i++)
    			{
    				packet[i]=pData[i + offset];
    			}
    			
    			
    			// With no bus the loop still runs and ends with 0, so nothing is sent yet success
    			// is reported.
    			if (bus != null) {
    				num = bus.writeBytes(outaddr, packet, cnt);
    				if (num < 0) {
    					return num;
    				}
    			}

    			len -= cnt;
    			outaddr += cnt;
    			offset += cnt;
    		}
    		
    		num = 0;
    		
    	}
    	
    	
    	return num;
    	
    	
    }
 

    /**
     * Same checks and chunking as i2cWrite, with -0xcb for a bad length and -0xcc for a bad
     * address.
     */
    private int  i2cRead(int inaddr, int len, byte[] pData)    {
    	int num;
    	
    	final int packetLen=8;
    	byte[] packet = new byte[packetLen];
    	int offset = 0;
    	int cnt;
    	
    	
    	
    	if ((len&0x03)!=0)
    	{
            if (logger != null) {
                logger.LogPrintf("The data size for I2C read is NOT 4 bytes aligned ");
   
            }
    		num=-0xcb;
    	}
    	else if ((inaddr&0x03)!=0)
    	{
            if (logger != null) {
                logger.LogPrintf("The I2C read address is NOT 4 bytes align ");
    			
			}
    		
    		num=-0xcc;
    	}
    	else
    	{
    		while (len!=0)
    		{
    			if (len> packetLen)
    			{
    				cnt=packetLen;
    			}
    			else
    			{
    				cnt=len;
    			}
    			
    			
    			 // With no bus the packet array keeps its initial zeros, and those are copied into
    			 // pData.
    			 if (bus != null) {
    		         num = bus.readBytes(inaddr, packet, cnt);
    		         if (num < 0) {
    		             return num;
    		         }
    		      } 

    			
                for (int i = 0; i < cnt; i++) {
                    pData[i + offset] = packet[i];
                }
                
                len-=cnt;
                inaddr+=cnt;
                offset+=cnt;
                
    		}
		
    		num=0;
			
    	}
    	
    	
    	
    	
    	return num;
    	
    	
    };
    
   
    
    
    /**
     * The length argument is not passed on; the bus is always asked for 4.
     */
    public final int writeWords(int address, int[] result, int length) {
        if (bus == null) {
            return -1;
        }

        return bus.writeWords(address, result, 4);
    }


    /**
     * Returns -1 without a bus, otherwise whatever the bus returns.
     */
    public final int readWords(int address, int[] result, int length) {
        if (bus == null) {
            return -1;
        }

        return bus.readWords(address, result, length);
    }


    /**
     * responseLen must be a multiple of 4 and no larger than the response's buffer, since the
     * reads land in that array.
     */
    public final int sendCommandBlock(Packet request, int requestLen, Packet response, int responseLen, byte[] payload, int payloadLen, byte[] payload2, int payloadLen2) {
    	int offset;
    	int count;
    	int chunk_size;

        request.blockIndex = counter;
        request.size = requestLen;
        byte[] requestData;
        // The checksum field must be zero while the sum is taken, because those bytes are part of
        // the summed request.
        request.checksum = 0;
        requestData = request.toBytes();

        offset=0;

        // two running 16-bit sums over the request, folded every 359 words
        int sum1=0x0000ffff; 
        int sum2=0x0000ffff;
        // Sums requestLen/2 little-endian halves, so a 12-byte request gives six; an odd final
        // byte would be skipped.
        count=(requestLen/2);
        while (count!=0)
        {
        	chunk_size=(count>359?359:count);
        	count=count-chunk_size;
        	while (true)
        	{
        		sum1 = sum1 + (FirmwareUpdater.readShortLE(requestData, offset) & 0x0000FFFF);
        		sum2 = sum2 + sum1;
        		offset += 2;
        		chunk_size--;
        		if (chunk_size == 0)
        		{
        			break;
        		}
        	}

            // Folding the carry above bit 15 back into the low half keeps each sum near 16 bits
            // between batches.
            sum2 = (sum2 & 0x0000ffff) + ((sum2 >> 16) & 0x0000ffff);
            sum1 = (sum1 & 0x0000ffff) + ((sum1 >> 16) & 0x0000ffff);
        }
        // Final fold packs sum2 into the high half and sum1 into the low half.
        request.checksum = (((sum2 & 0x0000ffff) + ((sum2 >> 16) & 0x0000ffff)) << 16 |
                                   ((sum1 & 0x0000ffff) + ((sum1 >> 16) & 0x0000ffff)));

        // Serialized again so the bytes sent carry the checksum just computed.
        int return_code = burstWrite(request.toBytes(), requestLen, payload, payloadLen);
        if (return_code == 0) {
            do {
                // response.toBytes returns the response's own buffer, so the 4 header bytes read
                // land there and fromBytes decodes them.
                if (i2cRead(0, 4, response.toBytes()) != 0) {
                    if (logger != null) {
                        logger.LogPrintf("i2c_send err 4");
                    }
                    response.fromBytes();
                    return 119;
                }
                response.fromBytes();
            } while (response.done != 1);

            // Advances only after a completed exchange, whether or not the loader then reports an
            // error.
            counter++;

            if (response.errorFlag != 0) {
                // command is decoded as a signed 6-bit value, which is how these negative codes
                // arise.
                switch (response.command) {
                    case -1: {
                        if (logger != null) {
                            logger.LogPrintf(String.format("Got I2C message error: cmd = %d , block nr = %d", response.command, response.blockIndex));
                        }
                        // Adopts the device's block index so the next request carries the number
                        // it expects.
                        counter = response.blockIndex;
                        return -125;
                    }

                    case -5: {
                        if (logger != null) {
                            logger.LogPrintf(String.format("Unsupported flash memory!"));
                        }
                        return -128;
                    }

                    default: {
                        if (logger != null) {
                            logger.LogPrintf(String.format("Got an error message from bootload : num = %d %d", response.command, response.command));
                        }
                        return -126;
                    }
                }
            }

            // Re-reads from address 0 so the full response, header included, replaces what the
            // poll left.
            if (i2cRead(0, responseLen, response.toBytes()) != 0) {
                response.fromBytes();


                if (logger != null) {
                    logger.LogPrintf("define.ERROR_I2C_ERROR");
                }
                return 119;
            }
            response.fromBytes();
        }
        return return_code;
    };
    


    /**
     * Writes the payload first, at byte address controlPacketLen, directly after the control
     * packet.
     */
    public final int burstWrite(byte[] controlData, int controlPacketLen, byte[] payloadData, int payloadPacketLen) {
        int returnCode = 0;

        if (payloadPacketLen != 0) {
            if (payloadData == null) {
                // Payload length without payload data gives 124, but the control packet below is
                // still written.
                returnCode = 124;
            } else {
                if (logger != null) {
                    logger.LogPrintf(String.format("i2c_sub_burst_write %X -->%d", controlPacketLen, payloadPacketLen));
                }
                returnCode = i2cWrite(controlPacketLen, payloadPacketLen, payloadData);
            }
        }

        // Needs controlPacketLen to be a multiple of 4 and at least 4: a 12-byte packet sends 8
        // bytes at address 4 here.
        byte[] tempBuffer = new byte[controlPacketLen - 4];
        for (int i = 0; i < controlPacketLen - 4; ++i) {
            tempBuffer[i] = controlData[i + 4];
        }
        i2cWrite(4, controlPacketLen - 4, tempBuffer);
        // Word 0 goes last, so the header reaches address 0 only after the checksum, the other
        // fields and the payload.
        i2cWrite(0, 4, controlData);

        return returnCode;
    }

    
    public final void setLogger(printfLog logger) {
        this.logger = logger;
    }

    public final void setBusEnabled(boolean enabled) {
        if (bus != null) {
            bus.setEnabled(enabled);
        }
    }

   
}
