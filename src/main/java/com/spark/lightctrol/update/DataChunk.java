package com.spark.lightctrol.update;

/**
 * Starts with no data and zero length.
 */
public final class DataChunk {
    public int address;
    byte[] data;
    int length;

    public DataChunk() {
        data = null;
        length = 0;
    }
}
