/*
 * Writes three ints little-endian into one 12-byte buffer that toBytes fills and returns on every
 * call. There is no decoding method.
 */
package com.spark.lightctrol.update;

/**
 * Three little-endian words: commandId, blockIndex, checksum; not a Packet subtype.
 */
public class TriplePacket {
    public int commandId;
    public int blockIndex;
    public int checksum;

    /**
     * CommandPacket replaces this with a 16-byte array before use.
     */
    byte[] buffer = new byte[3 * 4];

    public byte[] toBytes() {
        FirmwareUpdater.writeIntLE(buffer, 0, commandId);
        FirmwareUpdater.writeIntLE(buffer, 4, blockIndex);
        FirmwareUpdater.writeIntLE(buffer, 8, checksum);
        return buffer;
    }

    public int getLength() {
        return 12;
    }
}
