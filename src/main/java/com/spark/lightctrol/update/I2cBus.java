package com.spark.lightctrol.update;

/**
 * Hardware access used by I2cTransport; addresses and lengths are in bytes, writeWords and
 * readWords take int words.
 */
public interface I2cBus {
    void setEnabled(boolean enabled);

    int writeWords(int address, int statusBuffer[], int statusLen);

    int readBytes(int address, byte[] data, int len);

    int writeBytes(int address, byte[] data, int len);

    int readWords(int address, int statusBuffer[], int statusLen);
}
