package com.my.mcgc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class MCGCUtils {
    private MCGCUtils() {}

    /**
     * Current time as a unix timestamp in seconds.
     */
    static long unixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Returns the text of an application asset, or null when it is missing or can't be read.
     */
    static String getAssetsFile(String fileName) {
        try (InputStream stream = MCGC.appContext().getAssets().open(fileName)) {
            return readStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a stream to its end as UTF-8 text.
     */
    static String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
