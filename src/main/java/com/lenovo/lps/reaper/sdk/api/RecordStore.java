/*
 * Declares a store of Record entries that can be queried and counted up to a maximum EventLevel,
 * handled by time and priority, given a listener and filter, and closed.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.storage.Listener;
import com.lenovo.lps.reaper.sdk.storage.Filter;
import com.lenovo.lps.reaper.sdk.util.EventLevel;

public interface RecordStore {
	
	abstract public boolean handle(int crtime, EventLevel priority);
	
	abstract public void close();
	
	abstract public Record[] query(EventLevel maxPriority);
	
	abstract public int count(EventLevel maxPriority);
	
	abstract public void setListener(Listener listener);
	
	abstract public void setFilter(Filter filter);

}
