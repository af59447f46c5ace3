/*
 * Packet header followed by two 16-bit little-endian fields, start and end address, at bytes 8 and
 * 10, for 12 bytes in all. The constructor swaps in a 12-byte buffer, so Packet's header code and
 * these fields share one array.
 */
package com.spark.lightctrol.update;

public class AddressRangePacket extends Packet {
    public short startAddress;
    public short endAddress;

    public AddressRangePacket() {
        buffer = new byte[super.getLength() + 4];
    }

    @Override
    public final byte[] toBytes() {
        super.toBytes();
        // Only the low 16 bits are written. readShortLE gives them back signed, so a value of
        // 0x8000 or more returns negative.
        FirmwareUpdater.writeShortLE(buffer, super.getLength(), startAddress);
        FirmwareUpdater.writeShortLE(buffer, super.getLength() + 2, endAddress);
        return buffer;
    }

    @Override
    public final int getLength() {
        return super.getLength() + 4;
    }

    @Override
    public final void fromBytes() {
        super.fromBytes();
        startAddress = FirmwareUpdater.readShortLE(buffer, super.getLength());
        endAddress = FirmwareUpdater.readShortLE(buffer, super.getLength() + 2);
    }
}
