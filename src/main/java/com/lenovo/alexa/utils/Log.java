/*
 * Wraps android.util.Log so every call writes to logcat under an "ALEXA_"-prefixed tag and then
 * hands each registered listener its own Log record of type, tag and message. Tag builds the
 * prefixed name once and truncates it to the 23-character tag limit. interval adds the seconds
 * elapsed since its previous call.
 */
package com.lenovo.alexa.utils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class Log {
    private Type type;
    private Tag tag;
    private String message;
    private static final String ALEXA_LOG_TAG_PREFIX = "ALEXA_";
    private static final Tag TAG = new Tag("Log");

    public Log(Type type, Tag tag, String message) {
        this.type = type;
        this.tag = tag;
        this.message = message;
    }

    public enum Type {
        /**
         * toString maps each level to logcat's one-letter code; INFO and any unmatched value give
         * "I".
         */
        ERROR, INFO, DEBUG, WARN;

        @Override
        public String toString() {
            switch (this) {
                case DEBUG:
                    return "D";
                case WARN:
                    return "W";
                case ERROR:
                    return "E";
                case INFO:
                default:
                    return "I";
            }
        }
    }

    public static final class Tag {
        /**
         * 23 minus the 6-character prefix leaves 17 characters for the caller's part.
         */
        private static final int MAX_TAG_LEN = 23 - ALEXA_LOG_TAG_PREFIX.length();

        final String mValue;

        public Tag(String tag) {
            // For example, "DockService" (11 characters) becomes "ALEXA_DockService", while a
            // 20-character tag gives lenDiff 3, logs a warning and keeps only its first 17
            // characters.
            final int lenDiff = tag.length() - MAX_TAG_LEN;
            if (lenDiff > 0) {
                w(TAG, "Tag " + tag + " is " + lenDiff + " chars longer than limit.");
            }
            mValue = ALEXA_LOG_TAG_PREFIX + (lenDiff > 0 ? tag.substring(0, MAX_TAG_LEN) : tag);
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public Type getType() {
        return type;
    }

    public Tag getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    private static final boolean debug = true;

    public static void i(Tag tag, String msg) {
        android.util.Log.i(tag.toString(), msg);
        onNewLog(Type.INFO, tag, msg);
    }

    public static void d(Tag tag, String msg) {
        android.util.Log.d(tag.toString(), msg);
        onNewLog(Type.DEBUG, tag, msg);
    }

    public static void e(Tag tag, String msg) {
        android.util.Log.e(tag.toString(), msg);
        onNewLog(Type.ERROR, tag, msg);
    }

    public static void w(Tag tag, String msg) {
        android.util.Log.w(tag.toString(), msg);
        onNewLog(Type.WARN, tag, msg);
    }

    public interface LogListener {
        public void onNewLog(Log log);
    }

    /**
     * Created on the first registration; copy-on-write lets onNewLog iterate while listeners are
     * added or removed.
     */
    private static List<LogListener> sListeners;

    public static void registerListener(LogListener listener) {
        if (null == sListeners) {
            sListeners = new CopyOnWriteArrayList<>();
        }
        sListeners.add(listener);
    }

    public static void deregisterListener(LogListener listener) {
        if (null != sListeners) {
            sListeners.remove(listener);
        }
    }

    /**
     * Logs that only runs on debug mode
     */
    public static void interval(Tag tag, String msg) {
        // debug is a constant true, so this branch always runs.
        if (debug) {
            if (null == sLastTime) {
                d(tag, "[first time]" + msg);
            } else {
                // The gap is measured from the last interval call of any tag; a gap of 1500 ms
                // prints "[1.50s]".
                d(tag, "[" + String.format(Locale.US, "%.2f", (System.currentTimeMillis() - sLastTime) / 1000.0) + "s]" + msg);
            }
            sLastTime = System.currentTimeMillis();
        }
    }

    private static Long sLastTime;

    private static void onNewLog(Type type, Tag tag, String msg) {
        if (null != sListeners) {
            for (LogListener l : sListeners) {
                // Each listener receives a fresh Log instance, not one shared record.
                l.onNewLog(new Log(type, tag, msg));
            }
        }
    }
}
