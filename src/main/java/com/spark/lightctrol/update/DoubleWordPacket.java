/*
 * Round-trips two ints after the Packet header through one 16-byte buffer. toBytes lets Packet
 * write the header, then appends both values; fromBytes parses the header and reads both back from
 * the same offsets.
 */
package com.spark.lightctrol.update;

/**
 * Header followed by bufferSize at offset 8 and imageLength at offset 12; 16 bytes.
 */
public final class DoubleWordPacket extends Packet {
    public int bufferSize;
    public int imageLength;

    public DoubleWordPacket() {
        // Must replace Packet's 8-byte array before use, because super.toBytes writes into this
        // same buffer.
        buffer = new byte[super.getLength() + 8];
    }

    @Override
    public final byte[] toBytes() {
        super.toBytes();
        FirmwareUpdater.writeIntLE(buffer, super.getLength(), bufferSize);
        FirmwareUpdater.writeIntLE(buffer, super.getLength() + 4, imageLength);
        return buffer;
    }

    @Override
    public final int getLength() {
        return super.getLength() + 8;
    }

    @Override
    public final void fromBytes() {
        super.fromBytes();
        bufferSize = FirmwareUpdater.readIntLE(buffer, super.getLength());
        imageLength = FirmwareUpdater.readIntLE(buffer, super.getLength() + 4);
    }
}
