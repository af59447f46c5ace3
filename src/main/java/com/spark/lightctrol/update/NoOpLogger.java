/*
 * Default transport logger that discards every message; the transport argument is ignored.
 */
package com.spark.lightctrol.update;

final class NoOpLogger implements printfLog {
    NoOpLogger(I2cTransport transport) {
    }

    @Override
    public final void LogPrintf(String msg) {
        // do nothing
    }
}
