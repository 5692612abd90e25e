/*
 * Tests cloud saves. commit uploads a named save, and update fills a save object from the server's
 * copy. A commit based on an outdated version is refused with the server's copy attached. Each
 * helper clears mDone, starts the call and waits with await until done has stored the save and
 * error its callback received.
 */
package com.my.mcgc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class MCGCSaveTest extends GameCenterTestBase {
    /**
     * Hold the last callback's results: a failed call stores a null save, and a successful call
     * stores a null error.
     */
    private final AtomicReference<MCGCSave> mSave = new AtomicReference<>();
    private final AtomicReference<MCGCException> mError = new AtomicReference<>();
    /**
     * Set by done and reset before each call, so that await waits for that call's own callback.
     */
    private boolean mDone;

    private MCGCSave save(String name, String description, String data) {
        MCGCSave save = new MCGCSave(name);
        save.setDescription(description);
        save.setData(data.getBytes(StandardCharsets.UTF_8));
        return save;
    }

    private void done(MCGCSave save, MCGCException ex) {
        mSave.set(save);
        mError.set(ex);
        mDone = true;
    }

    private void commit(MCGCSave save) throws InterruptedException {
        mDone = false;
        save.commit(this::done);
        await(() -> mDone);
    }

    private void update(MCGCSave save) throws InterruptedException {
        mDone = false;
        save.update(this::done);
        await(() -> mDone);
    }

    @Test
    public void aCommittedSaveIsReadBackByUpdate() throws Exception {
        startSession();
        MCGCSave committed = save("slot1", "Level 3", "{\"gold\":12}");
        commit(committed);
        assertNull(mError.get());
        // On success, the callback gets the very object that was committed or updated.
        assertSame(committed, mSave.get());

        MCGCSave fresh = new MCGCSave("slot1");
        update(fresh);
        assertNull(mError.get());
        assertSame(fresh, mSave.get());
        assertEquals("Level 3", fresh.description());
        assertArrayEquals("{\"gold\":12}".getBytes(StandardCharsets.UTF_8), fresh.data());

        // A name that was never committed gives error code 404 and a null save.
        update(new MCGCSave("slot2"));
        assertEquals(404, mError.get().code());
        assertNull(mSave.get());
    }

    @Test
    public void aCommitOnAnOlderVersionConflictsWithTheServersCopy() throws Exception {
        startSession();
        // Both saves are fresh objects, so the second is not based on the first's version and
        // conflicts with it.
        commit(save("slot1", "first", "1"));
        commit(save("slot1", "second", "2"));
        assertTrue(mError.get() instanceof MCGCSaveConflictException);
        assertNull(mSave.get());
        MCGCSave serverSave = ((MCGCSaveConflictException) mError.get()).serverSave();
        assertEquals("first", serverSave.description());

        // Committing the conflict's server copy with new data succeeds, because that copy carries
        // the server's current version.
        serverSave.setData("2".getBytes(StandardCharsets.UTF_8));
        commit(serverSave);
        assertNull(mError.get());
        // the committed copy is now the newest, so a commit based on it succeeds again
        commit(serverSave);
        assertNull(mError.get());
        MCGCSave fresh = new MCGCSave("slot1");
        update(fresh);
        assertArrayEquals("2".getBytes(StandardCharsets.UTF_8), fresh.data());
    }

    @Test
    public void withoutASessionSavesReportAnError() throws Exception {
        // With no startSession call, both commit and update fail with NOT_SIGNED_IN.
        commit(save("slot1", "first", "1"));
        assertEquals(MCGCException.NOT_SIGNED_IN, mError.get().code());
        update(new MCGCSave("slot1"));
        assertEquals(MCGCException.NOT_SIGNED_IN, mError.get().code());
    }
}
