package com.my.mcgc;

/**
 * The server refused a commit because its copy of the save is newer than the one the commit was
 * based on.
 */
public class MCGCSaveConflictException extends MCGCException {
    private final MCGCSave mServerSave;

    MCGCSaveConflictException(MCGCException error, MCGCSave serverSave) {
        super(error.code(), error.getMessage());
        mServerSave = serverSave;
    }

    /**
     * Returns the server's copy of the save; committing onto it succeeds unless the server's copy
     * changes again.
     *
     * @return the server's save.
     */
    public MCGCSave serverSave() {
        return mServerSave;
    }
}
