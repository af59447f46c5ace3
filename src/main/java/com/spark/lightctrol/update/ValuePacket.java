/*
 * Packet header followed by one little-endian int at byte 8, twelve bytes in all. The constructor
 * swaps in a 12-byte buffer, so Packet's header code and payload share one array in both
 * directions.
 */
package com.spark.lightctrol.update;

public final class ValuePacket extends Packet {
    public int payload;

    public ValuePacket() {
        buffer = new byte[super.getLength() + 4];
    }

    @Override
    public final byte[] toBytes() {
        super.toBytes();
        FirmwareUpdater.writeIntLE(buffer, super.getLength(), payload);
        return buffer;
    }

    @Override
    public final int getLength() {
        return super.getLength() + 4;
    }

    @Override
    public final void fromBytes() {
        super.fromBytes();
        payload = FirmwareUpdater.readIntLE(buffer, super.getLength());
    }
}
