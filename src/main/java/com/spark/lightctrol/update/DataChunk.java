package com.spark.lightctrol.update;

/**
 * Starts with no data and zero offset.
 */
public final class DataChunk {
    public int magic;
    byte[] data;
    int offset;

    public DataChunk() {
        data = null;
        offset = 0;
    }
}
