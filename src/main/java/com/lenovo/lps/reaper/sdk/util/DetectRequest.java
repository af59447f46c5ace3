package com.lenovo.lps.reaper.sdk.util;

/**
 * Told the result of a trackDetectUrl probe: the HTTP status the URL answered (-1 when it could
 * not be reached) and how long the probe took.
 */
public interface DetectRequest {

    /**
     * Called from the detect task after its __DETECT__ event is queued.
     */
    void onResult(int statusCode, long elapsedMillis);
}
