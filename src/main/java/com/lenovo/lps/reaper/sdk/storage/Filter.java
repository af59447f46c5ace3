package com.lenovo.lps.reaper.sdk.storage;

/**
 * Filter a RecordStore is given (RecordStore.setFilter); nothing in the SDK calls into it.
 */
public interface Filter {
}
