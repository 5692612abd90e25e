package com.my.mcgc;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work. One thread takes the tasks in order, so a request made after
 * {@link MCGCSession#start()} is sent once the sign-in is done.
 */
class MCGCThreadUtil {
    private static final Executor mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MCGC");
        thread.setDaemon(true);
        return thread;
    });

    private MCGCThreadUtil() {}

    static void invokeInBackground(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
