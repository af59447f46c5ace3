package com.lenovo.lps.reaper.sdk.util;

/**
 * Priority of a stored event: LV0 (crashes and other events that must not be lost) and LV1 (the
 * ordinary events). The queue is counted and sent per level.
 */
public enum EventLevel {
    LV0,
    LV1
}
