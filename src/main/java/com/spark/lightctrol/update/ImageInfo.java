/*
 * Decodes seven 16-bit little-endian fields from a header at offset, reading bytes 12 to 27 and 44
 * to 45. Only entryPoint is exposed; the others are kept private, and every value is signed.
 */
package com.spark.lightctrol.update;

public final class ImageInfo {
    private short[] headerWords = new short[2];
    private short[] blockWords = new short[4];
    public short entryPoint;

    public final void parse(byte[] buffer, int offset) {
        headerWords[0] = FirmwareUpdater.readShortLE(buffer, offset + 12);
        headerWords[1] = FirmwareUpdater.readShortLE(buffer, offset + 14);
        blockWords[0] = FirmwareUpdater.readShortLE(buffer, offset + 20);
        blockWords[1] = FirmwareUpdater.readShortLE(buffer, offset + 22);
        blockWords[2] = FirmwareUpdater.readShortLE(buffer, offset + 24);
        blockWords[3] = FirmwareUpdater.readShortLE(buffer, offset + 26);
        entryPoint = FirmwareUpdater.readShortLE(buffer, offset + 44);
    }
}
