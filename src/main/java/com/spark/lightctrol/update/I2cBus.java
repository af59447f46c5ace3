package com.spark.lightctrol.update;

/**
 * Hardware access used by I2cTransport; addresses and lengths are in bytes, status calls fill int
 * words.
 */
public interface I2cBus {
    void setEnabled(boolean enabled);

    int readStatus(int address, int statusBuffer[], int statusLen);

    int readBytes(int address, byte[] data, int len);

    int writeBytes(int address, byte[] data, int len);

    int pollStatus(int address, int statusBuffer[], int statusLen);
}
