package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for CompressHelper: scales an image down
 * to fit 720x960 and writes it as a JPEG (quality 80) to a new file in the cache dir.
 */
public class CompressHelper {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;

    private final Context mContext;

    private CompressHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CompressHelper getDefault(Context context) {
        return new CompressHelper(context);
    }

    public File compressToFile(File file) {
        Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
        float scale = Math.min(1f, Math.min(MAX_WIDTH / (float) src.getWidth(), MAX_HEIGHT / (float) src.getHeight()));
        Bitmap dst = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
        try {
            File out = File.createTempFile("compress", ".jpg", mContext.getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                dst.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
