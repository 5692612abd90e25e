package com.my.mcsocial;

/**
 * Chooses the thread on which MCSocialCpp hands results to native code.
 */
public interface MCSocialThreadHelper {
    /**
     * Runs r on the thread that native callbacks must arrive on.
     */
    void runOnNecessaryThread(Runnable r);
}
