/*
 * Stand-in for Play services' ImageManager, which is outside this project: the members the game
 * calls. It fetches and decodes an image off the main thread and hands it to the listener on the
 * main thread.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageManager {
    /** Takes a loaded image; on a failure the drawable is null and isRequestedDrawable false. */
    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context mContext;

    private ImageManager(Context context) {
        mContext = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context.getApplicationContext());
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(uri.toString()).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("ImageManager", "Cannot load " + uri + ": " + e);
            }
            Drawable drawable = bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null;
            main.post(() -> listener.onImageLoaded(uri, drawable, drawable != null));
        }, "ImageManager").start();
    }
}
