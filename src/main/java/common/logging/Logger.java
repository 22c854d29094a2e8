package common.logging;

import timber.log.Timber;

/**
 * Logging for classes that do not use Timber directly; hands every call on to Timber.
 */
public class Logger {

    public static void debug(String format, Object... args) {
        Timber.d(format, args);
    }
}
