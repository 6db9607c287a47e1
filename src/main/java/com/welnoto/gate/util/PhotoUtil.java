/*
 * Starts the system camera so that it writes to a new file in the app's external Pictures
 * directory. Later it maps the returned Uri back to that file and decodes the image scaled to the
 * screen. Call camera first and keep its Uri. After the result arrives, pass that Uri to
 * getImageUrlFromActivityResult, then pass the path it returns to getScaleBitmap.
 */
package com.welnoto.gate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 拍照：照片存在应用外部文件目录的 Pictures 下，结果在 onActivityResult 的请求码 1024 里
 */
public class PhotoUtil {

    public static Uri camera(Activity activity) {
        // A millisecond timestamp as the name gives each shot its own file.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        // This authority must match the FileProvider the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, "com.welnoto.gate.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1024);
        return uri;
    }

    /**
     * camera 返回的 Uri 对应的文件路径；相机没有写出文件时为 null
     */
    public static String getImageUrlFromActivityResult(Context context, Uri uri) {
        // A FileProvider Uri ends in the file name, so its last segment rebuilds the path in the
        // same directory that camera used.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * 按屏幕大小缩小后的图片
     */
    public static Bitmap getScaleBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        // Doubles the power-of-two sample until both scaled sides fit the screen. A 4000x3000
        // photo on a 1920x1080 screen goes to 2 (2000 is still too wide), then to 4 (1000x750).
        // Bounds that can't be read leave outWidth non-positive, so the loop stops at 1.
        while (options.outWidth / sampleSize > dm.widthPixels || options.outHeight / sampleSize > dm.heightPixels) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
