/*
 * Downloads an image by URL and hands it to native code as a Base64 string. downloadImage runs its
 * work through MCSocialCpp.invokeUiThreadIfNeeded; Google Games URLs then go through Google Play
 * services' ImageManager with one shared listener, while every other network fetches raw bytes on
 * an AsyncTask. Both paths end by calling the native onImageDownloaded through the thread helper
 * with the network id, the URL, and either the encoded image or an empty string on failure.
 */
package com.my.mcsocial;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MCSocialImageLoader {
    /**
     * One listener serves every Google Games load; it recovers the URL from the callback's Uri
     * rather than keeping per-request state.
     */
    private final static LoadListener mListener = new LoadListener();

    private static String bytesToBase64(final byte[] bytes) {
        // NO_WRAP keeps the encoded output on a single line with no inserted line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static void downloadImage(final int socialId, final String url) {
        MCSocialCpp.invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // ImageManager needs the stored application context, so init must already have run
                // before a Google Games download.
                if (socialId == MCSocial.GOOGLE_GAMES) {
                    ImageManager manager = ImageManager.create(MCSocial.getAppContext());
                    manager.loadImage(mListener, Uri.parse(url));
                } else {
                    // A new task is created per call because an AsyncTask instance can be executed
                    // only once.
                    new DownloadImageTask(socialId).execute(url);
                }
            }
        });
    }

    /**
     * Implemented in native code and invoked here only through runOnNecessaryThread, never
     * directly from the loading thread.
     */
    private native static void onImageDownloaded(int socialId, String url, String base64Image);

    private static class LoadListener implements ImageManager.OnImageLoadedListener {
        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            final String url = uri.toString();
            // Only a BitmapDrawable that is the requested image gets encoded; any other result
            // reports an empty string for the URL.
            if (isRequestedDrawable && drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Re-encodes the bitmap as PNG, so Google Games images arrive as PNG whatever
                // their source format; the quality value of 100 has no effect on lossless PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                final String blob64 = bytesToBase64(byteArrayOutputStream.toByteArray());
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(MCSocial.GOOGLE_GAMES, url, blob64);
                    }
                });
            } else {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(MCSocial.GOOGLE_GAMES, url, "");
                    }
                });
            }
        }
    }

    private static class DownloadImageTask extends AsyncTask<String, Void, Void> {

        private final int mSocialId;

        public DownloadImageTask(int socialId) {
            mSocialId = socialId;
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Only the first URL is read; downloadImage always passes exactly one.
            final String url = urls[0];
            InputStream is = null;
            try {
                is = new URL(url).openStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] data = new byte[4096];
                int nRead;

                // Reads in 4096-byte chunks until read reports end of stream, holding the whole
                // image in memory; these bytes are encoded as downloaded, without re-compression.
                while ((nRead = is.read(data)) > 0) {
                    buffer.write(data, 0, nRead);
                }

                final String blob64 = bytesToBase64(buffer.toByteArray());
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(mSocialId, url, blob64);
                    }
                });
            } catch (final Exception e) {
                // Any exception, from a malformed URL to a network error, is logged and then
                // reported to native code with an empty image string.
                Log.e("MCSocialCpp.log", "Error while loading image '" + url + "': " + e.getMessage());
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(mSocialId, url, "");
                    }
                });
            } finally {
                // The stream is closed on both success and failure; an error while closing is only
                // printed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
