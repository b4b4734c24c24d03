package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps the trace of an uncaught exception in the app's files (crash.txt), then hands the
 * exception on to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final File file;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        file = new File(context.getFilesDir(), "crash.txt");
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            error.printStackTrace(out);
        } catch (IOException ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
