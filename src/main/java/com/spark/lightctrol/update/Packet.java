package com.spark.lightctrol.update;

/**
 * Eight-byte header: word 0 packs command(6 bits, read back signed as the loader's error codes
 * are negative), errorFlag, done, blockIndex(8) and size(16); word 1 is the checksum.
 */
public class Packet {
    public int command;
    public int errorFlag;
    public int done;
    public int blockIndex;
    public int size;
    public int checksum;
    byte[] buffer = new byte[8];

    /**
     * Fields wider than their bit slot are silently truncated, e.g. blockIndex 256 encodes as 0.
     */
    public byte[] toBytes() {
        int w1 = 0;
        w1 |= (command << 0) & 0x0000003F;
        w1 |= (errorFlag << 6) & 0x00000040;
        w1 |= (done << 7) & 0x00000080;
        w1 |= (blockIndex << 8) & 0x0000FF00;
        w1 |= (size << 16) & 0xFFFF0000;
        FirmwareUpdater.writeIntLE(buffer, 0, w1);
        FirmwareUpdater.writeIntLE(buffer, 4, checksum);
        return buffer;
    }

    public int getLength() {
        return 8;
    }

    public void fromBytes() {
        int w1 = FirmwareUpdater.readIntLE(buffer, 0);
        command = (w1 << 26) >> 26;
        errorFlag = (w1 >> 6) & 0x00000001;
        done = (w1 >> 7) & 0x00000001;
        blockIndex = (w1 >> 8) & 0x000000FF;
        size = (w1 >> 16) & 0x0000FFFF;

        checksum = FirmwareUpdater.readIntLE(buffer, 4);
    }
}
