/*
 * Packet header plus one little-endian int at byte 8, twelve bytes. SimpleWordPacket and
 * WordResponse use this layout unchanged, and sendCommandBlock decodes the loader's reply into it.
 */
package com.spark.lightctrol.update;

public class WordPacket extends Packet {
    public int word;

    public WordPacket() {
        buffer = new byte[super.getLength() + 4];
    }

    @Override
    public final byte[] toBytes() {
        super.toBytes();
        FirmwareUpdater.writeIntLE(buffer, super.getLength(), word);
        return buffer;
    }

    @Override
    public final int getLength() {
        return super.getLength() + 4;
    }

    @Override
    public final void fromBytes() {
        super.fromBytes();
        word = FirmwareUpdater.readIntLE(buffer, super.getLength());
    }
}
