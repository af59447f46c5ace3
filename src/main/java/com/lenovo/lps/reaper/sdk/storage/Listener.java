package com.lenovo.lps.reaper.sdk.storage;

/**
 * Listener a RecordStore is given (RecordStore.setListener); nothing in the SDK calls into it.
 */
public interface Listener {
}
