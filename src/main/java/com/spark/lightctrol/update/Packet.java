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
        int header = 0;
        header |= (command << 0) & 0x0000003F;
        header |= (errorFlag << 6) & 0x00000040;
        header |= (done << 7) & 0x00000080;
        header |= (blockIndex << 8) & 0x0000FF00;
        header |= (size << 16) & 0xFFFF0000;
        FirmwareUpdater.writeIntLE(buffer, 0, header);
        FirmwareUpdater.writeIntLE(buffer, 4, checksum);
        return buffer;
    }

    public int getLength() {
        return 8;
    }

    public void fromBytes() {
        int header = FirmwareUpdater.readIntLE(buffer, 0);
        command = (header << 26) >> 26;
        errorFlag = (header >> 6) & 0x00000001;
        done = (header >> 7) & 0x00000001;
        blockIndex = (header >> 8) & 0x000000FF;
        size = (header >> 16) & 0x0000FFFF;

        checksum = FirmwareUpdater.readIntLE(buffer, 4);
    }
}
