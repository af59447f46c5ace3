package com.lenovo.lps.reaper.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether init has finished, plus the session's counters: session start and timeout,
 * the current page and page count, per-page entry counts, the user action count and the
 * start times of timed actions.
 */
public final class ConfigLoader {

    private static final long SESSION_TIMEOUT = 30L * 60 * 1000;
    private static final ConfigLoader instance = new ConfigLoader();

    private volatile boolean initialized;
    private long lastActive;
    private String currentPage;
    private int pageQueueNo;
    private int userActionQueueNo;
    private final Map<String, Integer> pageEntries = new HashMap<String, Integer>();
    private final Map<String, Long> actionStarts = new HashMap<String, Long>();

    private ConfigLoader() {
    }

    public static ConfigLoader getInstance() {
        return instance;
    }

    /** Whether init has finished. */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized() {
        initialized = true;
    }

    /** A session starts: counters from zero. */
    public synchronized void startSession() {
        lastActive = System.currentTimeMillis();
        pageQueueNo = 0;
        userActionQueueNo = 0;
    }

    /** Whether the session timed out, so the next page view starts a new one. */
    public synchronized boolean isSessionTimedOut() {
        return System.currentTimeMillis() - lastActive > SESSION_TIMEOUT;
    }

    /** A page is shown. */
    public synchronized void showPage(String page) {
        currentPage = page;
        pageQueueNo++;
        lastActive = System.currentTimeMillis();
    }

    /** Number of pages shown in this session. */
    public synchronized int getPageQueueNo() {
        return pageQueueNo;
    }

    /** Number of user actions in this session. */
    public synchronized int getUserActionQueueNo() {
        return userActionQueueNo;
    }

    /** A user action happens. */
    public synchronized void countUserAction() {
        userActionQueueNo++;
        lastActive = System.currentTimeMillis();
    }

    /** How many times the page was entered, this entry included. */
    public synchronized int countPageEntry(String page) {
        Integer count = pageEntries.get(page);
        int entries = count == null ? 1 : count + 1;
        pageEntries.put(page, entries);
        return entries;
    }

    /** A timed action starts. */
    public synchronized void startAction(String action) {
        actionStarts.put(action, System.currentTimeMillis());
    }

    /** Milliseconds since the action started (and it ends); -1 if it never started. */
    public synchronized long endAction(String action) {
        Long start = actionStarts.remove(action);
        return start == null ? -1 : System.currentTimeMillis() - start;
    }
}
