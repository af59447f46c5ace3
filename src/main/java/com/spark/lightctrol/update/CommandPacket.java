package com.spark.lightctrol.update;

/**
 * Adds a fourth word, the block's word count, after TriplePacket's three.
 */
public final class CommandPacket extends TriplePacket {
    public int wordCount;

    /**
     * The buffer is resized to 16 bytes so the extra word fits.
     */
    public CommandPacket() {
        buffer = new byte[super.getLength() + 4];
    }

    @Override
    public final byte[] toBytes() {
        super.toBytes();
        FirmwareUpdater.writeIntLE(buffer, super.getLength(), wordCount);
        return buffer;
    }

    @Override
    public final int getLength() {
        return super.getLength() + 4;
    }
}
