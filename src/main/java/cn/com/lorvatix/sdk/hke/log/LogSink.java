package cn.com.lorvatix.sdk.hke.log;

import android.util.Log;

/**
 * Keeps every SDK log line of this process as text, one line a message, led by the level's letter
 * as logcat shows it (levels are android.util.Log's, 2 is verbose).
 */
public class LogSink {

    private final StringBuilder text = new StringBuilder();

    public boolean isLoggable(int level) {
        return level >= Log.VERBOSE;
    }

    public synchronized void log(int level, String message, Throwable throwable) {
        text.append("VDIWEA".charAt(level - Log.VERBOSE)).append('/').append(message).append('\n');
        if (throwable != null) {
            text.append(Log.getStackTraceString(throwable));
        }
    }

    public synchronized String getText() {
        return text.toString();
    }
}
