/*
 * Drives a block-by-block image transfer over an I2cTransport and holds the little-endian byte
 * helpers that every packet class uses. transferBlocks walks a range of blocks and picks
 * whole-sector or trimmed sends. exchangePacket wraps each send in an
 * AddressRangeRequest/WordResponse pair handed to transport.sendCommandBlock. waitForDevice polls
 * a status word with 1 ms sleeps. Logging goes through a logger copied from the transport when the
 * updater is built.
 */
package com.spark.lightctrol.update;

public class FirmwareUpdater {
    
	/**
	 * Each updater owns its transport, whose bus stays null until set, so until then no bytes
	 * reach any hardware.
	 */
	public I2cTransport transport = new I2cTransport();
	
    int state = 0;
    int errorCount = 0;
    int phase = 1;
    int flags = 0;
    
    public printfLog logger=null;
    
    
    public FirmwareUpdater()
    {
   
    	// Copies the reference once, so a later transport.setLogger does not change this field;
    	// waitForDevice reads transport.logger directly instead.
    	logger = transport.logger;
    }
    
    /**
     * Masks each byte after shifting to undo sign extension; bytes 0x78,0x56,0x34,0x12 give
     * 0x12345678.
     */
    public static int readIntLE(byte b[], int offset) {
        int v = 0;
        v |= (b[offset + 0] << 0) & 0x000000FF;
        v |= (b[offset + 1] << 8) & 0x0000FF00;
        v |= (b[offset + 2] << 16) & 0x00FF0000;
        v |= (b[offset + 3] << 24) & 0xFF000000;
        return v;
    }

    /**
     * The result is signed: bytes 0xFF,0xFF give -1, so callers needing 0..65535 mask with 0xFFFF,
     * as the checksum does.
     */
    public static short readShortLE(byte b[], int offset) {
        short v = 0;
        v |= ((short)b[offset + 0] << 0) & 0x00FF;
        v |= ((short)b[offset + 1] << 8) & 0xFF00;
        return v;
    }

    /**
     * Writes the lowest byte first, the exact inverse of readIntLE.
     */
    public static void writeIntLE(byte b[], int offset, int v) {
        b[offset + 0] = (byte)(v >> 0);
        b[offset + 1] = (byte)(v >> 8);
        b[offset + 2] = (byte)(v >> 16);
        b[offset + 3] = (byte)(v >>> 24);
    }

    /**
     * Only the low 16 bits of v are stored; higher bits are dropped.
     */
    public static void writeShortLE(byte b[], int offset, int v) {
        b[offset + 0] = (byte)(v >> 0);
        b[offset + 1] = (byte)(v >> 8);
    }
    
    // Scans a fixed 1024-word area for the last word that is not 0xffffffff
    static int countWords(int srcSize, byte srcData[], int offset) {
        // If words 0..9 hold data and 10..1023 are 0xffffffff, this returns 10; an all-erased area
        // also returns 1024. srcData needs 4096 bytes from offset.
        for (int i = 1023; i >= 0; --i) {
            if (readIntLE(srcData, offset + i*4) != 0xffffffff) {
                return i + 1;
            }
        }
        return 1024;
    }

	
    /**
     * Returns sendCommandBlock's code: 0 on success, 119 or 124 for transport failures, negative
     * for bus, alignment or loader errors.
     */
    private int exchangePacket(int address, int size, int isWrite, byte[] dataBuffer, int[] statusHolder) {
 
        AddressRangeRequest req = new AddressRangeRequest();
        WordResponse res = new WordResponse();
        
        if (isWrite != 0) {
            // 8 requests a write and 7 a read of the block named by address.
            req.command = 8;
        } else {
            req.command = 7;
        }
        req.errorFlag = 0;
        req.done = 0;
        // Both casts keep 16 bits; a 4096-byte sector fits.
        req.startAddress = (short)address;
        req.endAddress = (short)size;
        
        return transport.sendCommandBlock(req, req.getLength(), res, res.getLength(), dataBuffer, size, null, 0);
    }
    
    /**
     * An interrupt only ends the sleep early and is printed; the caller returns normally.
     */
    public static void sleepMs(int ms) {
        try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
            e.printStackTrace();
		}
    }
    
    
    
    public static boolean wordsEqual(int a[], int b[], int len) {
        for (int i = 0; i <= 0; ++i) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reads the word at address 0 up to 100 times, sleeping 1 ms after each miss; returns 0 once
     * it reads 128, else -0x7b.
     */
    public final int waitForDevice()
    {
    	int num;
    	final int WAIT_TIMES=100; 
    	
    	int[] status=new int[1];
    	
    	num=WAIT_TIMES;
    	
    	while (true)
    	{
    		transport.readWords(0, status, 4);
    		if (status[0]==128)
    		{
    	         if (transport.logger != null) {
                     transport.logger.LogPrintf(" aborting. timeout wating for device after " + (WAIT_TIMES - num) + " ms");
    			}
    			 
    			break;
    		}
    		
    		sleepMs(1);
    		
    		num--;
    		
    		if (num==0)
    		{
    			break;
    		}
    	}
    	
    	// num reaches 0 only when all 100 polls pass without reading 128.
    	if (num==0)
    	{
    		num=-0x7b;
    	}
    	else
    	{
    		num=0;
    	}
    	
    	
    	return num;
    }

    
    /**
     * Sends blocks startBlock up to, but not including, endBlock, and returns the first nonzero
     * code, or 0 if every block succeeds.
     */
    final int transferBlocks(int startBlock, int endBlock, byte[] binaryData, int runDelay) {
        int returnCode = 0;

        BlockHeader blkhdr = new BlockHeader();

        for (int k = startBlock; k < endBlock && returnCode == 0; ++k) {
        	
        	int blockOffset = ImageFormat.sectorOffset(k);
            blkhdr.word = readIntLE(binaryData, blockOffset);

            if (blkhdr.word == ImageFormat.MAGIC_K) { // a block starting with the magic word is sent as a whole sector
                if (logger != null) {
                	logger.LogPrintf("1");
                }
                // A magic block is copied as a full 4096 bytes, with no trimming of erased words.
                final int size = 4096;
                byte[] blockData = new byte[size];
                for (int i = 0; i < size; ++i) {
                	blockData[i] = binaryData[i + blockOffset];
                }
                // A failed magic-block send returns its error code.
                if ((returnCode = exchangePacket(k, size, 1, blockData, null)) != 0) {
                    return returnCode;
                }
                // The nonzero value fails the loop test, so a magic block that sends successfully
                // ends the transfer and 0x7f is returned.
                returnCode = 0x7f;
            } 
            else {
            	
                if (logger != null) {
                    logger.LogPrintf("bb->" + k);
                }
                // Trailing erased words are not sent: 10 used words give a 40-byte transfer.
                int size = countWords(1024, binaryData, ImageFormat.sectorOffset(k));
                if (logger != null) {
                	logger.LogPrintf("3");
                }
                int sizeInBytes = size << 2;
                byte[] blockData = new byte[sizeInBytes];
                for (int i = 0; i < sizeInBytes; ++i) {
                	blockData[i] = binaryData[i + blockOffset];
                }
                returnCode = exchangePacket(k, sizeInBytes, 1, blockData, null);
            }
            // Positive codes also stop the loop through its condition, but only negative ones are
            // logged here.
            if (returnCode < 0) {
            	
                if (logger != null) {
                    logger.LogPrintf("4->" + returnCode);
                }
                
            	break;
            }

        }
        return returnCode;

    }

    
    
}
