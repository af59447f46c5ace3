package com.spark.lightctrol.update;

/**
 * Three little-endian words: commandId, address, length; not a Packet subtype.
 */
public class TriplePacket {
    public int commandId;
    public int address;
    public int length;

    byte[] buffer = new byte[3 * 4];

    public byte[] toBytes() {
        FirmwareUpdater.writeIntLE(buffer, 0, commandId);
        FirmwareUpdater.writeIntLE(buffer, 4, address);
        FirmwareUpdater.writeIntLE(buffer, 8, length);
        return buffer;
    }

    public int getLength() {
        return 12;
    }
}
