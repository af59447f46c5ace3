package com.spark.lightctrol.update;

/**
 * Header followed by address at offset 8 and data at offset 12; 16 bytes.
 */
public final class DoubleWordPacket extends Packet {
    public int address;
    public int data;

    public DoubleWordPacket() {
        buffer = new byte[super.getLength() + 8];
    }

    @Override
    public final byte[] toBytes() {
        super.toBytes();
        FirmwareUpdater.writeIntLE(buffer, super.getLength(), address);
        FirmwareUpdater.writeIntLE(buffer, super.getLength() + 4, data);
        return buffer;
    }

    @Override
    public final int getLength() {
        return super.getLength() + 8;
    }

    @Override
    public final void fromBytes() {
        super.fromBytes();
        address = FirmwareUpdater.readIntLE(buffer, super.getLength());
        data = FirmwareUpdater.readIntLE(buffer, super.getLength() + 4);
    }
}
