/*
 * A static front to one shared LogSink. Each call puts the writer's simple class name and ": "
 * before the message and passes the level and throwable through, which gives lines such as
 * "I/HKEApi: initialize DEBUG".
 */
package cn.com.lorvatix.sdk.hke.log;

import android.util.Log;

/**
 * The SDK's log; each line names the class that wrote it.
 */
public final class Logger {

    public static final LogSink sink = new LogSink();

    private Logger() {
    }

    public static void info(Class<?> source, String message) {
        log(Log.INFO, source, message, null);
    }

    public static void error(Class<?> source, String message, Throwable throwable) {
        log(Log.ERROR, source, message, throwable);
    }

    private static void log(int level, Class<?> source, String message, Throwable throwable) {
        if (sink.isLoggable(level)) {
            sink.log(level, source.getSimpleName() + ": " + message, throwable);
        }
    }
}
